// Stand-in for the missing org.fenvelio.xcommon library: only the members that org.fenvelio.xsql calls.
package org.fenvelio.xcommon.entity;

import java.util.LinkedHashMap;

public class XObj extends LinkedHashMap<String, Object> {
	private static final long serialVersionUID = 1L;
}
