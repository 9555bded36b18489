/*
 * Replacement for the obfuscated XML rule library com.a.a, which no registry serves. Written from
 * its callers in the app only. The parse error: the input is not well-formed XML or can't be read.
 */
package com.a.a;

public class d extends Exception {
	public d(Throwable cause) {
		super(cause.getMessage(), cause);
	}
}
