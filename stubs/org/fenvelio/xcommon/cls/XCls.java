// Stand-in for the missing org.fenvelio.xcommon library: only the members that org.fenvelio.xsql calls.
package org.fenvelio.xcommon.cls;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Function;

public class XCls {
	@SuppressWarnings("unchecked")
	public static <T> T cast(Object obj) {
		return (T) obj;
	}

	// True when cls is type or a subtype of it.
	public static boolean is(Class<?> cls, Class<?> type) {
		return type.isAssignableFrom(cls);
	}

	public static boolean isByte(Class<?> cls) {
		return cls == byte.class || cls == Byte.class;
	}

	public static boolean isShort(Class<?> cls) {
		return cls == short.class || cls == Short.class;
	}

	public static boolean isInt(Class<?> cls) {
		return cls == int.class || cls == Integer.class;
	}

	public static boolean isLong(Class<?> cls) {
		return cls == long.class || cls == Long.class;
	}

	public static boolean isFloat(Class<?> cls) {
		return cls == float.class || cls == Float.class;
	}

	public static boolean isDouble(Class<?> cls) {
		return cls == double.class || cls == Double.class;
	}

	public static boolean isBool(Class<?> cls) {
		return cls == boolean.class || cls == Boolean.class;
	}

	// The element class of a field such as List<Integer>.
	public static Class<?> getClassEle(Field field) {
		return (Class<?>) ((ParameterizedType) field.getGenericType()).getActualTypeArguments()[0];
	}

	// The instance fields of cls and of its superclasses.
	public static List<Field> getLsField(Class<?> cls) {
		List<Field> lsField = new ArrayList<>();
		for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				if (!Modifier.isStatic(field.getModifiers())) {
					lsField.add(field);
				}
			}
		}
		return lsField;
	}

	public static void set(Object obj, Field field, Object value) {
		try {
			field.setAccessible(true);
			field.set(obj, value);
		} catch (IllegalAccessException ex) {
			throw new RuntimeException(ex);
		}
	}

	// The value's text split on commas, each part trimmed and parsed; def when the value is null
	// or a part does not parse.
	static <T> List<T> toLs(Object value, List<T> def, Function<String, T> parse) {
		if (value == null) {
			return def;
		}
		List<T> ls = new ArrayList<>();
		try {
			for (String part : value.toString().split(",")) {
				ls.add(parse.apply(part.trim()));
			}
		} catch (RuntimeException ex) {
			return def;
		}
		return ls;
	}

	static <T> Set<T> toSet(Object value, Set<T> def, Function<String, T> parse) {
		List<T> ls = toLs(value, null, parse);
		return ls == null ? def : new LinkedHashSet<>(ls);
	}

	public static List<String> toLsStr(Object value, List<String> def) {
		return toLs(value, def, String::valueOf);
	}

	public static List<Integer> toLsInt(Object value, List<Integer> def) {
		return toLs(value, def, Integer::valueOf);
	}

	public static List<Long> toLsLong(Object value, List<Long> def) {
		return toLs(value, def, Long::valueOf);
	}

	public static List<Float> toLsFloat(Object value, List<Float> def) {
		return toLs(value, def, Float::valueOf);
	}

	public static List<Double> toLsDouble(Object value, List<Double> def) {
		return toLs(value, def, Double::valueOf);
	}

	public static Set<String> toSetStr(Object value, Set<String> def) {
		return toSet(value, def, String::valueOf);
	}

	public static Set<Integer> toSetInt(Object value, Set<Integer> def) {
		return toSet(value, def, Integer::valueOf);
	}

	public static Set<Long> toSetLong(Object value, Set<Long> def) {
		return toSet(value, def, Long::valueOf);
	}

	public static Set<Float> toSetFloat(Object value, Set<Float> def) {
		return toSet(value, def, Float::valueOf);
	}

	public static Set<Double> toSetDouble(Object value, Set<Double> def) {
		return toSet(value, def, Double::valueOf);
	}
}
