// Stand-in for the missing org.fenvelio.xcommon library: only the members that org.fenvelio.xsql calls.
package org.fenvelio.xcommon.sequence;

public class XSeq {
	@SafeVarargs
	public static <T> T[] newArr(T... arr) {
		return arr;
	}
}
