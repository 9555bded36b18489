/*
 * Replacement for the obfuscated XML rule library com.a.a, which no registry serves. Written from
 * its callers in the app only. The kind of a rule.
 */
package com.a.a.a;

public enum c {
	TAG, ATTRIBUTE, CHARACTER
}
