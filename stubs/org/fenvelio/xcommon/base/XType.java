// Stand-in for the missing org.fenvelio.xcommon library: only the members that org.fenvelio.xsql calls.
package org.fenvelio.xcommon.base;

public class XType extends XObject {
	private static final long serialVersionUID = 1L;
}
