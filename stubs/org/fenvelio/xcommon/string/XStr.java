// Stand-in for the missing org.fenvelio.xcommon library: only the members that org.fenvelio.xsql calls.
package org.fenvelio.xcommon.string;

public class XStr {
	public static boolean isEmpty(String str) {
		return str == null || str.isEmpty();
	}
}
