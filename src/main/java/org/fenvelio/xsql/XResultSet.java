package org.fenvelio.xsql;

import java.lang.reflect.Field;
import java.sql.ResultSet;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import lombok.NonNull;
import lombok.val;

import org.fenvelio.xcommon.cls.XCls;
import org.fenvelio.xcommon.entity.XObj;
import org.fenvelio.xcommon.exception.XEx;
import org.fenvelio.xcommon.format.XJson;
import org.fenvelio.xcommon.function.XFunction;
import org.fenvelio.xcommon.serialize.XSer;

/**
 * 封装了{@link ResultSet}类, 按字段名读取数据
 * 
 * @see XSql
 * @see XSqlParam
 * @see XSqlConn
 *
 */
public class XResultSet {
	
	/**
	 * 内部封装的{@link ResultSet}类
	 * 
	 */
	@NonNull
	final ResultSet resultSet;
	
	/**
	 * 根据字段名获取字段值
	 * 
	 * <p>
	 * 失败则返回null
	 * <p>
	 * 
	 * @param key The key
	 * 
	 * @return The value or null
	 * 
	 */
	public <V> V get(@NonNull String key) {
		return get(key, null);
	}
	
	/**
	 * 根据字段名获取字段值
	 * 
	 * <p>
	 * 失败则返回默认值
	 * <p>
	 * 
	 * @param key The key
	 * @param def The default value
	 * 
	 * @return The value or the default value
	 * 
	 */
	public <V> V get(@NonNull String key, V def) {
		try {
			// wasNull() only reports on the column read last, so it must come straight after
			// getObject with no other read in between.
			val value = resultSet.getObject(key);
			if(resultSet.wasNull()) {
				return def;
			}
			// XCls.cast runs inside the try, so a failure while casting here falls back to def
			// rather than reaching the caller.
			return XCls.cast(value);
		}catch(final Throwable e) {
			return def;
		}
	}
	
	/**
	 * 根据字段名获取字段值
	 * 
	 * <p>
	 * 失败则返回null
	 * <p>
	 * 
	 * @param key The key
	 * 
	 * @return The value or null
	 * 
	 */
	public Byte getByte(@NonNull String key) {
		return getByte(key, null);
	}
	
	/**
	 * 根据字段名获取字段值
	 * 
	 * <p>
	 * 失败则返回默认值
	 * <p>
	 * 
	 * @param key The key
	 * @param def The default value
	 * 
	 * @return The value or the default value
	 * 
	 */
	public Byte getByte(@NonNull String key, Byte def) {
		try {
			// getByte returns 0 for SQL NULL, so wasNull() is what tells a stored 0 apart from a
			// missing value. The other numeric getters rely on the same rule.
			val value = resultSet.getByte(key);
			if(!resultSet.wasNull()) {
				return value;
			}
			return def;
		}catch(final Throwable e) {
			return def;
		}
	}
	
	/**
	 * 根据字段名获取字段值
	 * 
	 * <p>
	 * 失败则返回null
	 * <p>
	 * 
	 * @param key The key
	 * 
	 * @return The value or null
	 * 
	 */
	public Short getShort(@NonNull String key) {
		return getShort(key, null);
	}
	
	/**
	 * 根据字段名获取字段值
	 * 
	 * <p>
	 * 失败则返回默认值
	 * <p>
	 * 
	 * @param key The key
	 * @param def The default value
	 * 
	 * @return The value or the default value
	 * 
	 */
	public Short getShort(@NonNull String key, Short def) {
		try {
			val value = resultSet.getShort(key);
			if(!resultSet.wasNull()) {
				return value;
			}
			return def;
		}catch(final Throwable e) {
			return def;
		}
	}
	
	/**
	 * 根据字段名获取字段值
	 * 
	 * <p>
	 * 失败则返回null
	 * <p>
	 * 
	 * @param key The key
	 * 
	 * @return The value or null
	 * 
	 */
	public Integer getInt(@NonNull String key) {
		return getInt(key, null);
	}
	
	/**
	 * 根据字段名获取字段值
	 * 
	 * <p>
	 * 失败则返回默认值
	 * <p>
	 * 
	 * @param key The key
	 * @param def The default value
	 * 
	 * @return The value or the default value
	 * 
	 */
	public Integer getInt(@NonNull String key, Integer def) {
		try {
			val value = resultSet.getInt(key);
			if(!resultSet.wasNull()) {
				return value;
			}
			return def;
		}catch(final Throwable e) {
			return def;
		}
	}
	
	/**
	 * 根据字段名获取字段值
	 * 
	 * <p>
	 * 失败则返回null
	 * <p>
	 * 
	 * @param key The key
	 * 
	 * @return The value or null
	 * 
	 */
	public Long getLong(@NonNull String key) {
		return getLong(key, null);
	}
	
	/**
	 * 根据字段名获取字段值
	 * 
	 * <p>
	 * 失败则返回默认值
	 * <p>
	 * 
	 * @param key The key
	 * @param def The default value
	 * 
	 * @return The value or the default value
	 * 
	 */
	public Long getLong(@NonNull String key, Long def) {
		try {
			val value = resultSet.getLong(key);
			if(!resultSet.wasNull()) {
				return value;
			}
			return def;
		}catch(final Throwable e) {
			return def;
		}
	}
	
	/**
	 * 根据字段名获取字段值
	 * 
	 * <p>
	 * 失败则返回null
	 * <p>
	 * 
	 * @param key The key
	 * 
	 * @return The value or null
	 * 
	 */
	public Float getFloat(@NonNull String key) {
		return getFloat(key, null);
	}
	
	/**
	 * 根据字段名获取字段值
	 * 
	 * <p>
	 * 失败则返回默认值
	 * <p>
	 * 
	 * @param key The key
	 * @param def The default value
	 * 
	 * @return The value or the default value
	 * 
	 */
	public Float getFloat(@NonNull String key, Float def) {
		try {
			val value = resultSet.getFloat(key);
			if(!resultSet.wasNull()) {
				return value;
			}
			return def;
		}catch(final Throwable e) {
			return def;
		}
	}
	
	/**
	 * 根据字段名获取字段值
	 * 
	 * <p>
	 * 失败则返回null
	 * <p>
	 * 
	 * @param key The key
	 * 
	 * @return The value or null
	 * 
	 */
	public Double getDouble(@NonNull String key) {
		return getDouble(key, null);
	}
	
	/**
	 * 根据字段名获取字段值
	 * 
	 * <p>
	 * 失败则返回默认值
	 * <p>
	 * 
	 * @param key The key
	 * @param def The default value
	 * 
	 * @return The value or the default value
	 * 
	 */
	public Double getDouble(@NonNull String key, Double def) {
		try {
			val value = resultSet.getDouble(key);
			if(!resultSet.wasNull()) {
				return value;
			}
			return def;
		}catch(final Throwable e) {
			return def;
		}
	}
	
	/**
	 * 根据字段名获取字段值
	 * 
	 * <p>
	 * 失败则返回null
	 * <p>
	 * 
	 * @param key The key
	 * 
	 * @return The value or null
	 * 
	 */
	public Boolean getBool(@NonNull String key) {
		return getBool(key, null);
	}
	
	/**
	 * 根据字段名获取字段值
	 * 
	 * <p>
	 * 失败则返回默认值
	 * <p>
	 * 
	 * @param key The key
	 * @param def The default value
	 * 
	 * @return The value or the default value
	 * 
	 */
	public Boolean getBool(@NonNull String key, Boolean def) {
		try {
			// getBoolean returns false for SQL NULL, so only wasNull() can tell a stored false
			// apart from NULL.
			val value = resultSet.getBoolean(key);
			if(resultSet.wasNull()) {
				return def;
			}
			return value;
		}catch(final Throwable e) {
			return def;
		}
	}
	
	/**
	 * 根据字段名获取字段值
	 * 
	 * <p>
	 * 失败则返回null
	 * <p>
	 * 
	 * @param key The key
	 * 
	 * @return The value or null
	 * 
	 */
	public int[] getArrInt(@NonNull String key) {
		return getArrInt(key, null);
	}
	
	/**
	 * 根据字段名获取字段值
	 * 
	 * <p>
	 * 失败则返回默认值
	 * <p>
	 * 
	 * @param key The key
	 * @param def The default value
	 * 
	 * @return The value or the default value
	 * 
	 */
	public int[] getArrInt(@NonNull String key, int[] def) {
		try {
			// Array fields are stored as binary columns and decoded by XSer, so the column must
			// hold bytes written in the matching XSer layout.
			val value = resultSet.getBytes(key);
			if(resultSet.wasNull()) {
				return def;
			}
			return XSer.toArrInt(value);
		}catch(final Throwable e) {
			return def;
		}
	}
	
	/**
	 * 根据字段名获取字段值
	 * 
	 * <p>
	 * 失败则返回null
	 * <p>
	 * 
	 * @param key The key
	 * 
	 * @return The value or null
	 * 
	 */
	public long[] getArrLong(@NonNull String key) {
		return getArrLong(key, null);
	}
	
	/**
	 * 根据字段名获取字段值
	 * 
	 * <p>
	 * 失败则返回默认值
	 * <p>
	 * 
	 * @param key The key
	 * @param def The default value
	 * 
	 * @return The value or the default value
	 * 
	 */
	public long[] getArrLong(@NonNull String key, long[] def) {
		try {
			val value = resultSet.getBytes(key);
			if(resultSet.wasNull()) {
				return def;
			}
			return XSer.toArrLong(value);
		}catch(final Throwable e) {
			return def;
		}
	}
	
	/**
	 * 根据字段名获取字段值
	 * 
	 * <p>
	 * 失败则返回null
	 * <p>
	 * 
	 * @param key The key
	 * 
	 * @return The value or null
	 * 
	 */
	public float[] getArrFloat(@NonNull String key) {
		return getArrFloat(key, null);
	}
	
	/**
	 * 根据字段名获取字段值
	 * 
	 * <p>
	 * 失败则返回默认值
	 * <p>
	 * 
	 * @param key The key
	 * @param def The default value
	 * 
	 * @return The value or the default value
	 * 
	 */
	public float[] getArrFloat(@NonNull String key, float[] def) {
		try {
			val value = resultSet.getBytes(key);
			if(resultSet.wasNull()) {
				return def;
			}
			return XSer.toArrFloat(value);
		}catch(final Throwable e) {
			return def;
		}
	}
	
	/**
	 * 根据字段名获取字段值
	 * 
	 * <p>
	 * 失败则返回null
	 * <p>
	 * 
	 * @param key The key
	 * 
	 * @return The value or null
	 * 
	 */
	public double[] getArrDouble(@NonNull String key) {
		return getArrDouble(key, null);
	}
	
	/**
	 * 根据字段名获取字段值
	 * 
	 * <p>
	 * 失败则返回默认值
	 * <p>
	 * 
	 * @param key The key
	 * @param def The default value
	 * 
	 * @return The value or the default value
	 * 
	 */
	public double[] getArrDouble(@NonNull String key, double[] def) {
		try {
			val value = resultSet.getBytes(key);
			if(resultSet.wasNull()) {
				return def;
			}
			return XSer.toArrDouble(value);
		}catch(final Throwable e) {
			return def;
		}
	}
	
	/**
	 * 根据字段名获取字段值
	 * 
	 * <p>
	 * 失败则返回null
	 * <p>
	 * 
	 * @param key The key
	 * 
	 * @return The value or null
	 * 
	 */
	public XObj getXObj(@NonNull String key) {
		return getXObj(key, null);
	}
	
	/**
	 * 根据字段名获取字段值
	 * 
	 * <p>
	 * 失败则返回默认值
	 * <p>
	 * 
	 * @param key The key
	 * @param def The default value
	 * 
	 * @return The value or the default value
	 * 
	 */
	public XObj getXObj(@NonNull String key, XObj def) {
		try {
			// The column is expected to hold JSON text. If it holds something other than a String,
			// the implicit cast on this assignment throws inside the try and def is returned.
			final String value = get(key);
			if(value == null) {
				return def;
			}
			return XJson.fromStr(value, XObj.class);
		}catch(final Throwable e) {
			return def;
		}
	}
	
	/**
	 * 根据字段名获取字段值
	 * 
	 * <p>
	 * 失败则返回null
	 * <p>
	 * 
	 * @param key The key
	 * 
	 * @return The value or null
	 * 
	 */
	public List<String> getLsStr(@NonNull String key) {
		return getLsStr(key, null);
	}
	
	/**
	 * 根据字段名获取字段值
	 * 
	 * <p>
	 * 失败则返回默认值
	 * <p>
	 * 
	 * @param key The key
	 * @param def The default value
	 * 
	 * @return The value or the default value
	 * 
	 */
	public List<String> getLsStr(@NonNull String key, List<String> def) {
		// get(key) passes null both for SQL NULL and for a failed read, so the conversion here
		// cannot tell those two cases apart.
		return XCls.toLsStr(get(key), def);
	}
	
	/**
	 * 根据字段名获取字段值
	 * 
	 * <p>
	 * 失败则返回null
	 * <p>
	 * 
	 * @param key The key
	 * 
	 * @return The value or null
	 * 
	 */
	public List<Integer> getLsInt(@NonNull String key) {
		return getLsInt(key, null);
	}
	
	/**
	 * 根据字段名获取字段值
	 * 
	 * <p>
	 * 失败则返回默认值
	 * <p>
	 * 
	 * @param key The key
	 * @param def The default value
	 * 
	 * @return The value or the default value
	 * 
	 */
	public List<Integer> getLsInt(@NonNull String key, List<Integer> def) {
		return XCls.toLsInt(get(key), def);
	}
	
	/**
	 * 根据字段名获取字段值
	 * 
	 * <p>
	 * 失败则返回null
	 * <p>
	 * 
	 * @param key The key
	 * 
	 * @return The value or null
	 * 
	 */
	public List<Long> getLsLong(@NonNull String key) {
		return getLsLong(key, null);
	}
	
	/**
	 * 根据字段名获取字段值
	 * 
	 * <p>
	 * 失败则返回默认值
	 * <p>
	 * 
	 * @param key The key
	 * @param def The default value
	 * 
	 * @return The value or the default value
	 * 
	 */
	public List<Long> getLsLong(@NonNull String key, List<Long> def) {
		return XCls.toLsLong(get(key), def);
	}
	
	/**
	 * 根据字段名获取字段值
	 * 
	 * <p>
	 * 失败则返回null
	 * <p>
	 * 
	 * @param key The key
	 * 
	 * @return The value or null
	 * 
	 */
	public List<Float> getLsFloat(@NonNull String key) {
		return getLsFloat(key, null);
	}
	
	/**
	 * 根据字段名获取字段值
	 * 
	 * <p>
	 * 失败则返回默认值
	 * <p>
	 * 
	 * @param key The key
	 * @param def The default value
	 * 
	 * @return The value or the default value
	 * 
	 */
	public List<Float> getLsFloat(@NonNull String key, List<Float> def) {
		return XCls.toLsFloat(get(key), def);
	}
	
	/**
	 * 根据字段名获取字段值
	 * 
	 * <p>
	 * 失败则返回null
	 * <p>
	 * 
	 * @param key The key
	 * 
	 * @return The value or null
	 * 
	 */
	public List<Double> getLsDouble(@NonNull String key) {
		return getLsDouble(key, null);
	}
	
	/**
	 * 根据字段名获取字段值
	 * 
	 * <p>
	 * 失败则返回默认值
	 * <p>
	 * 
	 * @param key The key
	 * @param def The default value
	 * 
	 * @return The value or the default value
	 * 
	 */
	public List<Double> getLsDouble(@NonNull String key, List<Double> def) {
		return XCls.toLsDouble(get(key), def);
	}
	
	/**
	 * 根据字段名获取字段值
	 * 
	 * <p>
	 * 失败则返回null
	 * <p>
	 * 
	 * @param key The key
	 * 
	 * @return The value or null
	 * 
	 */
	public Set<String> getSetStr(@NonNull String key) {
		return getSetStr(key, null);
	}
	
	/**
	 * 根据字段名获取字段值
	 * 
	 * <p>
	 * 失败则返回默认值
	 * <p>
	 * 
	 * @param key The key
	 * @param def The default value
	 * 
	 * @return The value or the default value
	 * 
	 */
	public Set<String> getSetStr(@NonNull String key, Set<String> def) {
		return XCls.toSetStr(get(key), def);
	}
	
	/**
	 * 根据字段名获取字段值
	 * 
	 * <p>
	 * 失败则返回null
	 * <p>
	 * 
	 * @param key The key
	 * 
	 * @return The value or null
	 * 
	 */
	public Set<Integer> getSetInt(@NonNull String key) {
		return getSetInt(key, null);
	}
	
	/**
	 * 根据字段名获取字段值
	 * 
	 * <p>
	 * 失败则返回默认值
	 * <p>
	 * 
	 * @param key The key
	 * @param def The default value
	 * 
	 * @return The value or the default value
	 * 
	 */
	public Set<Integer> getSetInt(@NonNull String key, Set<Integer> def) {
		return XCls.toSetInt(get(key), def);
	}
	
	/**
	 * 根据字段名获取字段值
	 * 
	 * <p>
	 * 失败则返回null
	 * <p>
	 * 
	 * @param key The key
	 * 
	 * @return The value or null
	 * 
	 */
	public Set<Long> getSetLong(@NonNull String key) {
		return getSetLong(key, null);
	}
	
	/**
	 * 根据字段名获取字段值
	 * 
	 * <p>
	 * 失败则返回默认值
	 * <p>
	 * 
	 * @param key The key
	 * @param def The default value
	 * 
	 * @return The value or the default value
	 * 
	 */
	public Set<Long> getSetLong(@NonNull String key, Set<Long> def) {
		return XCls.toSetLong(get(key), def);
	}
	
	/**
	 * 根据字段名获取字段值
	 * 
	 * <p>
	 * 失败则返回null
	 * <p>
	 * 
	 * @param key The key
	 * 
	 * @return The value or null
	 * 
	 */
	public Set<Float> getSetFloat(@NonNull String key) {
		return getSetFloat(key, null);
	}
	
	/**
	 * 根据字段名获取字段值
	 * 
	 * <p>
	 * 失败则返回默认值
	 * <p>
	 * 
	 * @param key The key
	 * @param def The default value
	 * 
	 * @return The value or the default value
	 * 
	 */
	public Set<Float> getSetFloat(@NonNull String key, Set<Float> def) {
		return XCls.toSetFloat(get(key), def);
	}
	
	/**
	 * 根据字段名获取字段值
	 * 
	 * <p>
	 * 失败则返回null
	 * <p>
	 * 
	 * @param key The key
	 * 
	 * @return The value or null
	 * 
	 */
	public Set<Double> getSetDouble(@NonNull String key) {
		return getSetDouble(key, null);
	}
	
	/**
	 * 根据字段名获取字段值
	 * 
	 * <p>
	 * 失败则返回默认值
	 * <p>
	 * 
	 * @param key The key
	 * @param def The default value
	 * 
	 * @return The value or the default value
	 * 
	 */
	public Set<Double> getSetDouble(@NonNull String key, Set<Double> def) {
		return XCls.toSetDouble(get(key), def);
	}
	
	/**
	 * 根据字段名获取字段值
	 * 
	 * <p>
	 * 失败则返回null; 不支持的元素类型则抛出异常
	 * <p>
	 * 
	 * @param key The key
	 * @param cls The element class
	 * 
	 * @return The value or null
	 * 
	 */
	List<?> getLs(@NonNull String key, @NonNull Class<?> cls) {
		// Only String, int, long, float and double elements are supported. Inside
		// getObjectByField, the exception thrown for any other element class is caught and turned
		// into the default.
		if(XCls.is(cls, String.class)) {
			return getLsStr(key);
		}
		if(XCls.isInt(cls)) {
			return getLsInt(key);
		}
		if(XCls.isLong(cls)) {
			return getLsLong(key);
		}
		if(XCls.isFloat(cls)) {
			return getLsFloat(key);
		}
		if(XCls.isDouble(cls)) {
			return getLsDouble(key);
		}
		throw XEx.createClassInvalid(cls);
	}
	
	/**
	 * 根据字段名获取字段值
	 * 
	 * <p>
	 * 失败则返回null
	 * <p>
	 * 
	 * @param field 字段对象
	 * @param key The key
	 * 
	 * @return The value or null
	 * 
	 */
	Object getObjectByField(@NonNull Field field, @NonNull String key) {
		return getObjectByField(field, key, null);
	}
	
	/**
	 * 根据字段名获取字段值
	 * 
	 * <p>
	 * 失败则返回默认值
	 * <p>
	 * 
	 * @param field 字段对象
	 * @param key The key
	 * @param def The default value
	 * 
	 * @return The value or the default value
	 * 
	 */
	Object getObjectByField(@NonNull Field field, @NonNull String key, Object def) {
		try {
			// This probe read only checks for NULL, so a NULL column gives def for every field
			// type. Each branch below then reads the column again with its own typed getter.
			resultSet.getObject(key);
			if(resultSet.wasNull()) {
				return def;
			}
			val cls = field.getType();
			if(XCls.isByte(cls)) {
				// The typed getters are called without a default, so a failed conversion yields
				// null rather than def.
				return getByte(key);
			}
			if(XCls.isShort(cls)) {
				return getShort(key);
			}
			if(XCls.isInt(cls)) {
				return getInt(key);
			}
			if(XCls.isLong(cls)) {
				return getLong(key);
			}
			if(XCls.isFloat(cls)) {
				return getFloat(key);
			}
			if(XCls.isDouble(cls)) {
				return getDouble(key);
			}
			if(XCls.isBool(cls)) {
				return getBool(key);
			}
			if(XCls.is(cls, int[].class)) {
				return getArrInt(key);
			}
			if(XCls.is(cls, long[].class)) {
				return getArrLong(key);
			}
			if(XCls.is(cls, float[].class)) {
				return getArrFloat(key);
			}
			if(XCls.is(cls, double[].class)) {
				return getArrDouble(key);
			}
			if(XCls.is(cls, XObj.class)) {
				return getXObj(key);
			}
			if(XCls.is(cls, Collection.class)) {
				val clsEle = XCls.getClassEle(field);
				val ls = getLs(key, clsEle);
				// A Collection field that is neither a List nor a Set falls through to the untyped
				// get(key) below.
				if(XCls.is(cls, List.class)) {
					return ls;
				}
				if(XCls.is(cls, Set.class)) {
					// Duplicate elements collapse into one here. If ls is null, the HashSet
					// constructor throws, and the catch turns that into def.
					return new HashSet<>(ls);
				}
			}
			return get(key);
		}catch(final Throwable e) {
			return def;
		}
	}
	
	/**
	 * 转换成对应class的对象
	 * 
	 * <p>
	 * 将{@link ResultSet}类的数据转换成指定class类的对象。
	 * <p>
	 * {@link ResultSet}类的字段名和class类的属性名相同时才会赋值。
	 * <p>
	 * 如果class类的属性中有数组类型时，则数据库中应使用二进制类型，详见{@link XSer}类。
	 * <p>
	 * 如果class类的属性中有{@link XObj}类型，则数据库中应使用字符串类型，并按json格式存放，详见{@link XJson}类。
	 * <p>
	 * 
	 * @param cls the class 
	 * 
	 * @return Object The object
	 * 
	 */
	public <V> V toObject(@NonNull Class<V> cls) {
		return toObject(cls, null);
	}
	
	/**
	 * 转换成对应class的对象
	 * 
	 * <p>
	 * 将{@link ResultSet}类的数据转换成指定class类的对象。
	 * <p>
	 * 首先需要建立class类的属性名称和{@link ResultSet}类的字段名的映射关系。原则是{@link ResultSet}类的字段名和class类的属性名相同则不需要映射;
	 * 如果不同，则需要手动指定。映射工作在自定义的convert类中定义。
	 * <p>
	 * 如果class类的属性中有数组类型时，则数据库中应使用二进制类型，详见{@link XSer}类。
	 * <p>
	 * 如果class类的属性中有{@link XObj}类型，则数据库中应使用字符串类型，并按json格式存放，详见{@link XJson}类。
	 * <p>
	 * 
	 * @param cls the class 
	 * @param convert the convert
	 * 
	 * @return Object The object
	 * 
	 */
	public <V> V toObject(@NonNull Class<V> cls, XFunction<String, String> convert) {
		try {
			// The key is the converted name, which must match a field name. The value is the
			// column label used for reading. If two columns convert to the same key, the later
			// column replaces the earlier one.
			final Map<String, String> mapName = new LinkedHashMap<>();
			val md = resultSet.getMetaData();
			val numCol = md.getColumnCount();
			for(int idxCol=1; idxCol<=numCol; idxCol++) {
				// getColumnLabel honours an SQL alias given with AS, and JDBC columns are numbered
				// from 1. For example, "SELECT user_id AS id" yields the label "id".
				val nameCol = md.getColumnLabel(idxCol);
				val key = convert == null ? nameCol : convert.apply(nameCol);
				mapName.put(key, nameCol);
			}
			// An XObj target is filled straight from the map, so its keys are the converted names
			// and no field lookup takes place.
			if(XCls.is(cls, XObj.class)) {
				val obj = new XObj();
				mapName.entrySet().forEach(entry -> {
					val objKey = entry.getKey();
					val colName = entry.getValue();
					val value = get(colName);
					// Columns that are NULL or cannot be read are left out, so the XObj has no
					// entry for them rather than a null value.
					if(value == null) {
						return;
					}
					obj.put(objKey, value);
				});
				return XCls.cast(obj);
			}
			// 取得所有字段
			val lsField = XCls.getLsField(cls);
			// 创建对象
			val constructor = cls.getDeclaredConstructor();
			// setAccessible lets a private no-arg constructor be used. A class without a no-arg
			// constructor fails here and the error surfaces as a RuntimeException.
			constructor.setAccessible(true);
			V data = constructor.newInstance();
			lsField.forEach(field -> {
				val fieldKey = mapName.get(field.getName());
				if(fieldKey == null) {
					return;  // 结果集中没有对应的列
				}
				val valueField = getObjectByField(field, fieldKey);
				// Null means the column was NULL or could not be read. The field then keeps
				// whatever value the constructor gave it.
				if(valueField == null) {
					return;
				}
				XCls.set(data, field, valueField);
			});
			return data;
		}catch(final Throwable ex) {
			// Every failure, including reflection errors, is rethrown unchecked with the original
			// as its cause.
			throw new RuntimeException(ex);
		}
	}
	
	/**
	 * 构造
	 * 
	 * @param resultSet {@link ResultSet} object
	 * 
	 */
	public XResultSet(@NonNull ResultSet resultSet) {
		this.resultSet = resultSet;
	}
	
	/**
	 * 获取内部的{@link ResultSet}类对象
	 * 
	 * @return resultSet {@link ResultSet} object
	 * 
	 */
	@NonNull
	public ResultSet getResultSet() {
		return resultSet;
	}
	
}
