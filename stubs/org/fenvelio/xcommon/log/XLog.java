// Stand-in for the missing org.fenvelio.xcommon library: only the members that org.fenvelio.xsql calls.
package org.fenvelio.xcommon.log;

public class XLog {
	public static void error(Throwable ex) {
		ex.printStackTrace();
	}
}
