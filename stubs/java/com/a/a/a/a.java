/*
 * Replacement for the obfuscated XML rule library com.a.a, which no registry serves. Written from
 * its callers in the app only. The base rule: subclasses override the callback of their kind.
 */
package com.a.a.a;

public class a implements b {
	private final c type;
	private final String locationPath;
	private final String[] attributeNames;

	public a(c type, String locationPath, String... attributeNames) {
		this.type = type;
		this.locationPath = locationPath;
		this.attributeNames = attributeNames;
	}

	@Override
	public c getType() {
		return type;
	}

	@Override
	public String getLocationPath() {
		return locationPath;
	}

	@Override
	public String[] getAttributeNames() {
		return attributeNames;
	}

	@Override
	public void a(boolean isStartTag, Object userObject) {
	}

	@Override
	public void a(int index, String value, Object userObject) {
	}

	@Override
	public void a(String text, Object userObject) {
	}
}
