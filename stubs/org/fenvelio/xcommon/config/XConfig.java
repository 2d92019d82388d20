// Stand-in for the missing org.fenvelio.xcommon library: only the members that org.fenvelio.xsql calls.
// Loads <name>.properties from the classpath.
package org.fenvelio.xcommon.config;

import java.io.InputStream;
import java.util.Properties;

public class XConfig {
	final String name;
	final Properties props = new Properties();

	public XConfig(String name) {
		this.name = name;
		String file = name + ".properties";
		try (InputStream in = XConfig.class.getClassLoader().getResourceAsStream(file)) {
			if (in == null) {
				throw new RuntimeException("Config not found on the classpath: " + file);
			}
			props.load(in);
		} catch (java.io.IOException ex) {
			throw new RuntimeException(ex);
		}
	}

	public String getName() {
		return name;
	}

	public String getStr(String key) {
		return props.getProperty(key);
	}

	public Integer getInt(String key, Integer def) {
		String value = getStr(key);
		return value == null ? def : Integer.valueOf(value.trim());
	}

	public Long getLong(String key, Long def) {
		String value = getStr(key);
		return value == null ? def : Long.valueOf(value.trim());
	}
}
