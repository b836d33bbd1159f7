// Stand-in for Firebase Firestore (not served here): an in-process database with the members this app calls.
package com.google.firebase.firestore;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Turns objects into the stored form and back. Stored values are null, String, Boolean, Long,
 * Double, Date, List and Map<String, Object>; objects are stored as maps of their bean
 * properties (public getX/isX) and public fields, and read back through setX and public fields.
 */
final class Mapper {
    /** What get() answers for a field the document does not have. */
    static final Object MISSING = new Object();

    private Mapper() {
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> encodeDocument(Object data) {
        return (Map<String, Object>) encode(data, new Date());
    }

    /** The stored form of a value; server timestamps become now. */
    static Object encode(Object v, Date now) {
        if (v == null || v instanceof String || v instanceof Boolean) return v;
        // Every FieldValue becomes the write time here, increments included: set() with
        // FieldValue.increment(5) stores a Date, while Firestore stores the number 5 (or adds 5 to
        // an existing number under merge).
        if (v instanceof FieldValue) return now;
        if (v instanceof Double || v instanceof Float) return ((Number) v).doubleValue();
        if (v instanceof Number) return ((Number) v).longValue();
        // Dates stay java.util.Date in the stored form, so getData() yields Date where Firestore
        // yields com.google.firebase.Timestamp.
        if (v instanceof Date) return new Date(((Date) v).getTime());
        if (v instanceof Collection) {
            List<Object> out = new ArrayList<>();
            for (Object o : (Collection<?>) v) out.add(encode(o, now));
            return out;
        }
        Map<String, Object> out = new LinkedHashMap<>();
        if (v instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) out.put(String.valueOf(e.getKey()), encode(e.getValue(), now));
            return out;
        }
        try {
            // Annotations such as @Exclude and @PropertyName are not read here, unlike Firestore,
            // which skips or renames such properties.
            for (Method m : v.getClass().getMethods()) {
                String name = m.getName();
                boolean getter = name.startsWith("get") && name.length() > 3 && !name.equals("getClass")
                        || name.startsWith("is") && name.length() > 2 && (m.getReturnType() == boolean.class || m.getReturnType() == Boolean.class);
                if (getter && m.getParameterCount() == 0 && !Modifier.isStatic(m.getModifiers())) {
                    m.setAccessible(true);
                    out.put(property(name), encode(m.invoke(v), now));
                }
            }
            for (Class<?> c = v.getClass(); c != Object.class; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    if (Modifier.isStatic(f.getModifiers()) || Modifier.isTransient(f.getModifiers())) continue;
                    boolean stamp = f.isAnnotationPresent(ServerTimestamp.class);
                    if (!Modifier.isPublic(f.getModifiers()) && !stamp) continue;
                    f.setAccessible(true);
                    Object value = encode(f.get(v), now);
                    if (stamp && out.get(f.getName()) == null) out.put(f.getName(), value == null ? now : value);
                    else if (!stamp) out.put(f.getName(), value);
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Could not write " + v.getClass().getName(), e);
        }
        return out;
    }

    /** The value as the declared type wants it, as a new object. */
    static Object decode(Object v, Type type) {
        Class<?> c = type instanceof Class ? (Class<?>) type
                : type instanceof ParameterizedType ? (Class<?>) ((ParameterizedType) type).getRawType() : Object.class;
        if (v == null || c == Object.class) return copy(v);
        if (v instanceof Number) {
            Number n = (Number) v;
            if (c == int.class || c == Integer.class) return n.intValue();
            if (c == long.class || c == Long.class) return n.longValue();
            if (c == double.class || c == Double.class) return n.doubleValue();
            if (c == float.class || c == Float.class) return n.floatValue();
            if (c == short.class || c == Short.class) return n.shortValue();
            if (c == byte.class || c == Byte.class) return n.byteValue();
            return v;
        }
        if (v instanceof List) {
            Type element = typeArgument(type, 0);
            List<Object> out = new ArrayList<>();
            for (Object o : (List<?>) v) out.add(decode(o, element));
            return out;
        }
        if (!(v instanceof Map)) return copy(v);
        Map<?, ?> data = (Map<?, ?>) v;
        if (Map.class.isAssignableFrom(c)) {
            Type value = typeArgument(type, 1);
            Map<String, Object> out = new LinkedHashMap<>();
            for (Map.Entry<?, ?> e : data.entrySet()) out.put((String) e.getKey(), decode(e.getValue(), value));
            return out;
        }
        try {
            java.lang.reflect.Constructor<?> constructor = c.getDeclaredConstructor();
            constructor.setAccessible(true);
            Object bean = constructor.newInstance();
            Map<String, Method> setters = new LinkedHashMap<>();
            for (Method m : c.getMethods()) {
                if (m.getName().startsWith("set") && m.getName().length() > 3 && m.getParameterCount() == 1
                        && !Modifier.isStatic(m.getModifiers())) setters.put(property(m.getName()), m);
            }
            for (Map.Entry<?, ?> e : data.entrySet()) {
                String key = (String) e.getKey();
                Method setter = setters.get(key);
                if (setter != null) {
                    Object value = decode(e.getValue(), setter.getGenericParameterTypes()[0]);
                    if (value == null && setter.getParameterTypes()[0].isPrimitive()) continue;
                    setter.setAccessible(true);
                    setter.invoke(bean, value);
                    continue;
                }
                Field f = publicField(c, key);
                if (f != null) {
                    Object value = decode(e.getValue(), f.getGenericType());
                    if (value != null || !f.getType().isPrimitive()) f.set(bean, value);
                }
            }
            return bean;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Could not read " + c.getName(), e);
        }
    }

    private static Type typeArgument(Type type, int i) {
        if (!(type instanceof ParameterizedType)) return Object.class;
        Type[] args = ((ParameterizedType) type).getActualTypeArguments();
        return i < args.length ? args[i] : Object.class;
    }

    private static Field publicField(Class<?> c, String name) {
        try {
            Field f = c.getField(name);
            return Modifier.isStatic(f.getModifiers()) ? null : f;
        } catch (NoSuchFieldException e) {
            return null;
        }
    }

    /** "getImg_url" -> "img_url", "isSeen" -> "seen", "setIdUser" -> "idUser". */
    private static String property(String method) {
        char[] chars = method.substring(method.startsWith("is") ? 2 : 3).toCharArray();
        for (int i = 0; i < chars.length && Character.isUpperCase(chars[i]); i++) chars[i] = Character.toLowerCase(chars[i]);
        return new String(chars);
    }

    /** A deep copy of a stored value. */
    static Object copy(Object v) {
        if (v instanceof Map) return copyMap((Map<?, ?>) v);
        if (v instanceof List) {
            List<Object> out = new ArrayList<>();
            for (Object o : (List<?>) v) out.add(copy(o));
            return out;
        }
        return v instanceof Date ? new Date(((Date) v).getTime()) : v;
    }

    static Map<String, Object> copyMap(Map<?, ?> map) {
        if (map == null) return null;
        Map<String, Object> out = new LinkedHashMap<>();
        for (Map.Entry<?, ?> e : map.entrySet()) out.put((String) e.getKey(), copy(e.getValue()));
        return out;
    }

    /** The value at a dotted path, or MISSING. */
    static Object get(Map<String, Object> data, String path) {
        Object v = data;
        for (String key : path.split("\\.")) {
            if (!(v instanceof Map) || !((Map<?, ?>) v).containsKey(key)) return MISSING;
            v = ((Map<?, ?>) v).get(key);
        }
        return v;
    }

    /** Sets the value at a dotted path, making the maps on the way. */
    @SuppressWarnings("unchecked")
    static void put(Map<String, Object> data, String path, Object value) {
        String[] keys = path.split("\\.");
        for (int i = 0; i < keys.length - 1; i++) {
            Object next = data.get(keys[i]);
            if (!(next instanceof Map)) {
                next = new LinkedHashMap<String, Object>();
                data.put(keys[i], next);
            }
            data = (Map<String, Object>) next;
        }
        data.put(keys[keys.length - 1], value);
    }

    @SuppressWarnings("unchecked")
    static void merge(Map<String, Object> into, Map<String, Object> from) {
        for (Map.Entry<String, Object> e : from.entrySet()) {
            Object old = into.get(e.getKey());
            if (old instanceof Map && e.getValue() instanceof Map) merge((Map<String, Object>) old, (Map<String, Object>) e.getValue());
            else into.put(e.getKey(), e.getValue());
        }
    }

    /** Firestore's order of types: null, booleans, numbers, dates, strings, the rest. */
    private static int rank(Object v) {
        if (v == null) return 0;
        if (v instanceof Boolean) return 1;
        if (v instanceof Number) return 2;
        if (v instanceof Date) return 3;
        return v instanceof String ? 4 : 5;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    static int compare(Object a, Object b) {
        int c = Integer.compare(rank(a), rank(b));
        if (c != 0 || a == null) return c;
        // NaN sorts after every number here through Double.compare, while Firestore orders NaN
        // before all other numbers.
        if (a instanceof Number) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        // Lists and maps share one rank and always compare equal here, whereas Firestore sorts
        // arrays before maps and compares them element by element.
        return a instanceof Comparable && rank(a) < 5 ? ((Comparable) a).compareTo(b) : 0;
    }

    static boolean same(Object a, Object b) {
        return rank(a) < 5 && rank(b) < 5 ? compare(a, b) == 0 : a != MISSING && java.util.Objects.equals(a, b);
    }
}
