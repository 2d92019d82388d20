/*
 * Wraps a JDBC ResultSet so each column of the current row can be read by label as a typed value
 * with a fallback default. Each scalar getter calls the matching ResultSet getter and then
 * wasNull, returning the default on SQL NULL or on any exception. List and set getters read the
 * column as text and pass it to the XCvt converters. getObjectByField chooses a getter from a
 * reflected field's type and XCodecAnnot annotation, and toObject uses it to fill a new instance.
 * Nothing here moves the cursor, so the caller must position it on a row first.
 */
package org.fenvelio.xsql;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.List;
import java.util.Set;
import java.util.function.Function;

import lombok.NonNull;

import org.fenvelio.xcommon.annot.XCodecAnnot;
import org.fenvelio.xcommon.codec.XCodec;
import org.fenvelio.xcommon.reflect.XReflect;
import org.fenvelio.xcommon.tool.XCls;
import org.fenvelio.xcommon.tool.XCvt;

public class XSqlResultSet {
    /**
     * Every read goes against whatever row this result set is currently positioned on.
     */
    private ResultSet rs;

    /**
     * Package-private, so instances can only be created from within this package.
     */
    XSqlResultSet(@NonNull ResultSet rs) {
        this.rs = rs;
    }

    public Object getObject(@NonNull String key) {
        return getObject(key, null);
    }

    /**
     * Returns def when the column is SQL NULL, when the label is unknown, or when the driver
     * throws; the exception is swallowed, so a misspelled label looks the same as a NULL value.
     */
    public Object getObject(@NonNull String key, Object def) {
        try {
            Object data = rs.getObject(key);
            // wasNull reports on the most recent getter call, so it must come right after the read
            // it checks.
            if (!rs.wasNull()) {
                return data;
            }
        } catch (Throwable e) {
        }
        return def;
    }

    public String getStr(@NonNull String key) {
        return getStr(key, null);
    }

    public String getStr(@NonNull String key, String def) {
        try {
            String data = rs.getString(key);
            if (!rs.wasNull()) {
                return data;
            }
        } catch (Throwable e) {
        }
        return def;
    }

    public Integer getInt(@NonNull String key) {
        return getInt(key, null);
    }

    public Integer getInt(@NonNull String key, Integer def) {
        try {
            // getInt yields 0 for SQL NULL, so wasNull is what tells the two apart: a NULL column
            // with def 5 returns 5, while a column holding 0 returns 0.
            Integer data = rs.getInt(key);
            if (!rs.wasNull()) {
                return data;
            }
        } catch (Throwable e) {
        }
        return def;
    }

    public Long getLong(@NonNull String key) {
        return getLong(key, null);
    }

    public Long getLong(@NonNull String key, Long def) {
        try {
            Long data = rs.getLong(key);
            if (!rs.wasNull()) {
                return data;
            }
        } catch (Throwable e) {
        }
        return def;
    }

    public Float getFloat(@NonNull String key) {
        return getFloat(key, null);
    }

    public Float getFloat(@NonNull String key, Float def) {
        try {
            Float data = rs.getFloat(key);
            if (!rs.wasNull()) {
                return data;
            }
        } catch (Throwable e) {
        }
        return def;
    }

    public Double getDouble(@NonNull String key) {
        return getDouble(key, null);
    }

    public Double getDouble(@NonNull String key, Double def) {
        try {
            Double data = rs.getDouble(key);
            if (!rs.wasNull()) {
                return data;
            }
        } catch (Throwable e) {
        }
        return def;
    }

    public Boolean getBool(@NonNull String key) {
        return getBool(key, null);
    }

    public Boolean getBool(@NonNull String key, Boolean def) {
        try {
            // The primitive result is false for SQL NULL, which is why wasNull is checked before
            // the value is boxed and returned.
            boolean data = rs.getBoolean(key);
            if (rs.wasNull()) {
                return def;
            }
            return data;
        } catch (Throwable e) {
            return def;
        }
    }

    public Timestamp getTimestamp(@NonNull String key) {
        return getTimestamp(key, null);
    }

    public Timestamp getTimestamp(@NonNull String key, Timestamp def) {
        try {
            Timestamp data = rs.getTimestamp(key);
            if (!rs.wasNull()) {
                return data;
            }
        } catch (Throwable e) {
        }
        return def;
    }

    public byte[] getArrayByte(@NonNull String key) {
        return getArrayByte(key, null);
    }

    public byte[] getArrayByte(@NonNull String key, byte[] def) {
        try {
            byte[] data = rs.getBytes(key);
            if (!rs.wasNull()) {
                return data;
            }
        } catch (Throwable e) {
        }
        return def;
    }

    public List<String> getLsStr(@NonNull String key) {
        return getLsStr(key, null);
    }

    public List<String> getLsStr(@NonNull String key, List<String> def) {
        // The column is read through getStr without a default, so XCvt receives null for a NULL or
        // unreadable column together with def; the text format and the parsing are defined by
        // XCvt.
        return XCvt.toLsStr(getStr(key), def);
    }

    public List<Integer> getLsInt(@NonNull String key) {
        return getLsInt(key, null);
    }

    public List<Integer> getLsInt(@NonNull String key, List<Integer> def) {
        return XCvt.toLsInt(getStr(key), def);
    }

    public List<Long> getLsLong(@NonNull String key) {
        return getLsLong(key, null);
    }

    public List<Long> getLsLong(@NonNull String key, List<Long> def) {
        return XCvt.toLsLong(getStr(key), def);
    }

    public List<Float> getLsFloat(@NonNull String key) {
        return getLsFloat(key, null);
    }

    public List<Float> getLsFloat(@NonNull String key, List<Float> def) {
        return XCvt.toLsFloat(getStr(key), def);
    }

    public List<Double> getLsDouble(@NonNull String key) {
        return getLsDouble(key, null);
    }

    public List<Double> getLsDouble(@NonNull String key, List<Double> def) {
        return XCvt.toLsDouble(getStr(key), def);
    }

    public Set<String> getSetStr(@NonNull String key) {
        return getSetStr(key, null);
    }

    public Set<String> getSetStr(@NonNull String key, Set<String> def) {
        return XCvt.toSetStr(getStr(key), def);
    }

    public Set<Integer> getSetInt(@NonNull String key) {
        return getSetInt(key, null);
    }

    public Set<Integer> getSetInt(@NonNull String key, Set<Integer> def) {
        return XCvt.toSetInt(getStr(key), def);
    }

    public Set<Long> getSetLong(@NonNull String key) {
        return getSetLong(key, null);
    }

    public Set<Long> getSetLong(@NonNull String key, Set<Long> def) {
        return XCvt.toSetLong(getStr(key), def);
    }

    public Set<Float> getSetFloat(@NonNull String key) {
        return getSetFloat(key, null);
    }

    public Set<Float> getSetFloat(@NonNull String key, Set<Float> def) {
        return XCvt.toSetFloat(getStr(key), def);
    }

    public Set<Double> getSetDouble(@NonNull String key) {
        return getSetDouble(key, null);
    }

    public Set<Double> getSetDouble(@NonNull String key, Set<Double> def) {
        return XCvt.toSetDouble(getStr(key), def);
    }

    /**
     * Maps a field to its column and reads it with the getter matching the field type; convert
     * turns the Java field name into the column label, and null keeps the name unchanged. A null
     * result means "no value" to toObject: static fields, unsupported types and NULL columns all
     * produce it.
     */
    public Object getObjectByField (@NonNull Field field, Function<String, String> convert) {
        int mod = field.getModifiers();
        if (Modifier.isStatic(mod)) return null;

        String nameField = field.getName();
        if (convert != null) nameField = convert.apply(nameField);

        XCodecAnnot annotCodec = field.getAnnotation(XCodecAnnot.class);
        Class<?> clsField = field.getType();

        //For List 
        if (clsField.isAssignableFrom(List.class) && clsField != Object.class) {
            // With the annotation, its cls gives the element type and its salt is passed to XCodec
            // along with the list read from the column; other annotated element types fall back to
            // the generic element type.
            if (annotCodec != null) {
                int offsetCodec = annotCodec.salt();
                Class<?> clsEleDecoded = annotCodec.cls();
                if (XCls.isInt(clsEleDecoded)) {
                    return XCodec.encodeIdInt(getLsInt(nameField), offsetCodec);
                } else if (XCls.isLong(clsEleDecoded)) {
                    return XCodec.encodeIdLong(getLsLong(nameField), offsetCodec);
                } 
            }

            // A raw List field is not a ParameterizedType, and a wildcard argument is not a Class,
            // so either cast throws; toObject then wraps that exception in a RuntimeException.
            ParameterizedType type = (ParameterizedType) field.getGenericType();
            Class<?> clsEle = (Class<?>) type.getActualTypeArguments()[0];

            // True for String, CharSequence or Object elements, so all of them are read as string
            // lists.
            if (clsEle.isAssignableFrom(String.class)) {
                return getLsStr(nameField);
            } else if (XCls.isInt(clsEle)) {
                return getLsInt(nameField);
            } else if (XCls.isLong(clsEle)) {
                return getLsLong(nameField);
            } else if (XCls.isFloat(clsEle)) {
                return getLsFloat(nameField);
            } else if (XCls.isDouble(clsEle)) {
                return getLsDouble(nameField);
            }
        }

        // Reached for annotated scalars, and for annotated lists that nothing above handled; the
        // column is read as int or long and passed with the salt to XCodec, while any other cls
        // gives null and the field stays unset.
        if (annotCodec != null) {
            int offsetCodec = annotCodec.salt();
            Class<?> clsFieldDecoded = annotCodec.cls();
            if (XCls.isInt(clsFieldDecoded)) {
                return XCodec.encodeIdInt(getInt(nameField), offsetCodec);
            } else if (XCls.isLong(clsFieldDecoded)) {
                return XCodec.encodeIdLong(getLong(nameField), offsetCodec);
            } 
            return null;
        }
        // Matches String and its supertypes such as Object and CharSequence, so those fields
        // receive the column's text.
        if (clsField.isAssignableFrom(String.class)) {
            return getStr(nameField);
        } else if (XCls.isInt(clsField)) {
            return getInt(nameField);
        } else if (XCls.isLong(clsField)) {
            return getLong(nameField);
        } else if (XCls.isFloat(clsField)) {
            return getFloat(nameField);
        } else if (XCls.isDouble(clsField)) {
            return getDouble(nameField);
        } else if (XCls.isBool(clsField)) {
            return getBool(nameField);
        } else if (clsField.isAssignableFrom(Timestamp.class)) {
            return getTimestamp(nameField);
        } else {
            // Unsupported field types keep whatever value the no-argument constructor gave them.
            return null;
        }
    }

    public <V> V toObject(@NonNull Class<V> cls) {
        return toObject(cls, null);
    }

    /**
     * Needs a no-argument constructor of any visibility, since setAccessible is applied. Fields
     * come from XReflect.getLsField, and any reflective or conversion failure is rethrown wrapped
     * in a RuntimeException.
     */
    public <V> V toObject(@NonNull Class<V> cls, Function<String, String> convert) {
        try {
            List<Field> lsField = XReflect.getLsField(cls);
            Constructor<V> constructor = cls.getDeclaredConstructor();

            constructor.setAccessible(true);
            V data = constructor.newInstance();
            
            for (Field field: lsField) {//For column name
                Object valueField = getObjectByField(field, convert);
                // Skipping nulls means a NULL column never overwrites a field initializer: a field
                // declared with value 10 keeps 10 when its column is NULL or missing.
                if (valueField == null) {
                    continue;
                }
                // Needed for private fields; the value is set as returned, so the field type must
                // accept it or set throws.
                field.setAccessible(true);
                field.set(data, valueField);
            }
             
            return data;
        } catch (Throwable ex) {
            throw new RuntimeException(ex);
        }
    }
}
