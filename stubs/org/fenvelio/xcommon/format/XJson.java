// Stand-in for the missing org.fenvelio.xcommon library: only the members that org.fenvelio.xsql calls.
package org.fenvelio.xcommon.format;

import com.fasterxml.jackson.databind.ObjectMapper;

public class XJson {
	static final ObjectMapper mapper = new ObjectMapper();

	public static <T> T fromStr(String str, Class<T> cls) {
		try {
			return mapper.readValue(str, cls);
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}
	}
}
