/*
 * Converts between org.json values and model objects by reflection. Each parsing entry point hands
 * its parsed value to convert, which picks a branch by the target class. Scalars and dates are
 * read directly. Collections and maps recurse using the element type taken from the generic
 * signature. Any other class is built by newInstance and filled through its one-argument setters.
 * beanToJson goes the other way through toJson by reading getters. Any exception is logged and
 * turned into null.
 */
package com.beldanor.appv2.utils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Maps the server's JSON to the models by bean property: each key goes through the setter of the
 * same name, keys without a setter are skipped. A model without a no-argument constructor is
 * built with its first constructor on default values, then filled the same way. Whatever does not
 * parse gives null.
 */
public class JsonUtils {

    /** False for null, blank, "null" and an empty array or object. */
    public static boolean isValid(String json) {
        // Null is tested before trim is called.
        if (json == null) {
            return false;
        }
        String s = json.trim();
        // Whitespace is stripped before the check, so "[ ]" and "{\n}" also count as empty.
        return !(s.isEmpty() || s.equals("null") || s.replaceAll("\\s", "").equals("[]")
                || s.replaceAll("\\s", "").equals("{}"));
    }

    /**
     * nextValue returns an object, an array or a bare scalar, so the text "42" with Integer.class
     * gives 42.
     */
    public static <T> T jsonToBean(String json, Class<T> cls) {
        if (json == null || json.trim().isEmpty()) {
            return null;
        }
        try {
            return cls.cast(convert(new JSONTokener(json.trim()).nextValue(), cls, cls));
        } catch (Exception e) {
            LogUtils.printStack(e);
            return null;
        }
    }

    /**
     * The map is wrapped in a JSONObject so it follows the same path as parsed text.
     */
    public static <T> T jsonToBean(Map map, Class<T> cls) {
        if (map == null) {
            return null;
        }
        try {
            return cls.cast(convert(new JSONObject(map), cls, cls));
        } catch (Exception e) {
            LogUtils.printStack(e);
            return null;
        }
    }

    /**
     * Each element is converted on its own, and null entries become null for reference types. A
     * single element that fails discards the whole list and returns null.
     */
    public static <T> List<T> jsonToBean(JSONArray array, Class<T> cls) {
        if (array == null) {
            return null;
        }
        try {
            List<T> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(cls.cast(convert(array.opt(i), cls, cls)));
            }
            return list;
        } catch (Exception e) {
            LogUtils.printStack(e);
            return null;
        }
    }

    /**
     * Text that is not a JSON array gives null. Numbers become their text, so [1,"a"] gives "1"
     * and "a".
     */
    public static List<String> jsonToStringList(String json) {
        try {
            return jsonToBean(new JSONArray(json), String.class);
        } catch (Exception e) {
            LogUtils.printStack(e);
            return null;
        }
    }

    /**
     * The result is the compact JSON text of the tree. A null bean gives the text "null".
     */
    public static String beanToJson(Object bean) {
        try {
            return String.valueOf(toJson(bean));
        } catch (Exception e) {
            LogUtils.printStack(e);
            return null;
        }
    }

    /**
     * Dates are written as epoch milliseconds, which convert reads back through its Number branch.
     */
    private static Object toJson(Object o) throws Exception {
        if (o == null) {
            return JSONObject.NULL;
        }
        if (o instanceof String || o instanceof Number || o instanceof Boolean) {
            return o;
        }
        if (o instanceof Date) {
            return ((Date) o).getTime();
        }
        if (o instanceof Map) {
            JSONObject obj = new JSONObject();
            for (Object e : ((Map) o).entrySet()) {
                Map.Entry entry = (Map.Entry) e;
                obj.put(String.valueOf(entry.getKey()), toJson(entry.getValue()));
            }
            return obj;
        }
        if (o instanceof Collection) {
            JSONArray arr = new JSONArray();
            for (Object item : (Collection) o) {
                arr.put(toJson(item));
            }
            return arr;
        }
        // Any other object becomes one key per public, non-static, no-argument get or is method.
        // For example, getBuildingName becomes the key buildingName. getClass is excluded so that
        // no "class" key appears.
        JSONObject obj = new JSONObject();
        for (Method m : o.getClass().getMethods()) {
            String n = m.getName();
            if (m.getParameterTypes().length > 0 || Modifier.isStatic(m.getModifiers()) || n.equals("getClass")) {
                continue;
            }
            String prop = n.startsWith("get") ? n.substring(3) : n.startsWith("is") ? n.substring(2) : null;
            if (prop != null && !prop.isEmpty()) {
                obj.put(Character.toLowerCase(prop.charAt(0)) + prop.substring(1), toJson(m.invoke(o)));
            }
        }
        return obj;
    }

    /**
     * cls is the raw class to build. type keeps any generic arguments so that collections and maps
     * can convert their elements.
     */
    private static Object convert(Object v, Class<?> cls, Type type) throws Exception {
        if (v == null || v == JSONObject.NULL) {
            // A JSON null given to a primitive becomes zero or false, because a primitive setter
            // cannot take null.
            return cls.isPrimitive() ? defaultValue(cls) : null;
        }
        // Object targets keep the plain map, list and scalar structure.
        if (cls == Object.class) {
            return plain(v);
        }
        if (cls == String.class) {
            return v.toString();
        }
        if (cls == Boolean.class || cls == boolean.class) {
            // Text gives true only for "true" in any letter case. Anything else gives false.
            return v instanceof Boolean ? v : Boolean.valueOf(v.toString());
        }
        // Reading through BigDecimal accepts both 12 and "12.50". Narrowing truncates, so "12.9"
        // becomes 12 for an int. Empty text gives zero, or null for a boxed type.
        if (Number.class.isAssignableFrom(cls) || (cls.isPrimitive() && cls != char.class)) {
            String s = v.toString().trim();
            if (s.isEmpty()) {
                return cls.isPrimitive() ? defaultValue(cls) : null;
            }
            BigDecimal n = new BigDecimal(s);
            if (cls == Integer.class || cls == int.class) return n.intValue();
            if (cls == Long.class || cls == long.class) return n.longValue();
            if (cls == Double.class || cls == double.class) return n.doubleValue();
            if (cls == Float.class || cls == float.class) return n.floatValue();
            if (cls == Short.class || cls == short.class) return n.shortValue();
            if (cls == Byte.class || cls == byte.class) return n.byteValue();
            // Other Number targets receive the BigDecimal itself.
            return n;
        }
        if (Date.class.isAssignableFrom(cls)) {
            // A number is taken as epoch milliseconds. Text longer than ten characters is parsed
            // with a time of day, and shorter text is parsed as a date only.
            long time = v instanceof Number ? ((Number) v).longValue()
                    : new SimpleDateFormat(v.toString().length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd")
                    .parse(v.toString()).getTime();
            return cls == Timestamp.class ? new Timestamp(time) : new Date(time);
        }
        // args is set only when the declared type is generic. A List<BuildingInfo> setter gives
        // BuildingInfo, while a raw List gives null and its elements stay plain.
        Type[] args = type instanceof ParameterizedType ? ((ParameterizedType) type).getActualTypeArguments() : null;
        if (Collection.class.isAssignableFrom(cls)) {
            JSONArray arr = (JSONArray) v;
            // An interface gets an ArrayList. A concrete class needs an accessible no-argument
            // constructor.
            Collection<Object> list = cls.isInterface() ? new ArrayList<>() : (Collection<Object>) cls.newInstance();
            for (int i = 0; i < arr.length(); i++) {
                list.add(args == null ? plain(arr.opt(i)) : convert(arr.opt(i), rawClass(args[0]), args[0]));
            }
            return list;
        }
        // A bean or map target must receive a JSON object here. An array throws
        // ClassCastException, and the caller turns that into null.
        JSONObject obj = (JSONObject) v;
        if (Map.class.isAssignableFrom(cls)) {
            // For a map, args[1] is the value type. A LinkedHashMap keeps the keys in the order
            // the iterator gives them.
            Map<String, Object> map = cls.isInterface() ? new LinkedHashMap<String, Object>() : (Map<String, Object>) cls.newInstance();
            for (Iterator<String> it = obj.keys(); it.hasNext(); ) {
                String key = it.next();
                map.put(key, args == null ? plain(obj.opt(key)) : convert(obj.opt(key), rawClass(args[1]), args[1]));
            }
            return map;
        }
        Object bean = newInstance(cls);
        for (Method m : cls.getMethods()) {
            if (m.getName().length() > 3 && m.getName().startsWith("set") && m.getParameterTypes().length == 1) {
                // The key is the setter name without "set", with its first letter lowered:
                // setBuildingName reads buildingName. A key that is absent leaves the value the
                // constructor set.
                String key = Character.toLowerCase(m.getName().charAt(3)) + m.getName().substring(4);
                if (obj.has(key)) {
                    m.invoke(bean, convert(obj.opt(key), m.getParameterTypes()[0], m.getGenericParameterTypes()[0]));
                }
            }
        }
        return bean;
    }

    /** JSON objects become maps, arrays lists, the rest stays as parsed. */
    private static Object plain(Object v) throws Exception {
        // plain is used where no target type is known.
        if (v instanceof JSONObject) {
            return convert(v, Map.class, Map.class);
        }
        if (v instanceof JSONArray) {
            return convert(v, List.class, List.class);
        }
        return v == JSONObject.NULL ? null : v;
    }

    /**
     * Wildcards and type variables fall back to Object, which makes convert use plain.
     */
    private static Class<?> rawClass(Type type) {
        if (type instanceof Class) {
            return (Class<?>) type;
        }
        if (type instanceof ParameterizedType) {
            return (Class<?>) ((ParameterizedType) type).getRawType();
        }
        return Object.class;
    }

    /**
     * A no-argument constructor is preferred; otherwise the first declared one is used.
     * setAccessible lets private constructors be called too.
     */
    private static Object newInstance(Class<?> cls) throws Exception {
        Constructor<?>[] ctors = cls.getDeclaredConstructors();
        Constructor<?> ctor = ctors[0];
        for (Constructor<?> c : ctors) {
            if (c.getParameterTypes().length == 0) {
                ctor = c;
            }
        }
        ctor.setAccessible(true);
        Class<?>[] types = ctor.getParameterTypes();
        Object[] values = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            // Parameters get zero or false for primitives and null otherwise.
            values[i] = types[i].isPrimitive() ? defaultValue(types[i]) : null;
        }
        return ctor.newInstance(values);
    }

    private static Object defaultValue(Class<?> cls) {
        if (cls == boolean.class) return false;
        if (cls == long.class) return 0L;
        if (cls == double.class) return 0d;
        if (cls == float.class) return 0f;
        if (cls == short.class) return (short) 0;
        if (cls == byte.class) return (byte) 0;
        if (cls == char.class) return (char) 0;
        // Only int reaches this line among the callers' types, so its zero is a boxed Integer.
        return 0;
    }
}
