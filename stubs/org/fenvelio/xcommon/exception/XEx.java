// Stand-in for the missing org.fenvelio.xcommon library: only the members that org.fenvelio.xsql calls.
package org.fenvelio.xcommon.exception;

import java.lang.reflect.Field;

import org.fenvelio.xcommon.cls.XCls;

public class XEx {
	public static RuntimeException createClassInvalid(Class<?> cls) {
		return new RuntimeException("Invalid class: " + cls.getName());
	}

	// Throws for the first named field of obj that is null.
	public static void checkFieldNotNull(Object obj, String... names) {
		for (String name : names) {
			for (Field field : XCls.getLsField(obj.getClass())) {
				if (!field.getName().equals(name)) {
					continue;
				}
				try {
					field.setAccessible(true);
					if (field.get(obj) == null) {
						throw new RuntimeException("Field is null: " + name);
					}
				} catch (IllegalAccessException ex) {
					throw new RuntimeException(ex);
				}
			}
		}
	}
}
