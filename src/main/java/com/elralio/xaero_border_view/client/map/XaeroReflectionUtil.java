/*
 * Looks up classes, fields and methods by name through reflection and remembers both hits and
 * misses in concurrent maps, so repeated lookups skip the reflective search. Misses are stored as
 * private sentinel objects because ConcurrentHashMap cannot hold null values. Field and method
 * searches walk from the given class up through its superclasses, and found members are made
 * accessible before caching. The invoke, read and construct helpers return null when a member is
 * missing or a reflective call fails, so callers check for null.
 */
package com.elralio.xaero_border_view.client.map;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * Рефлексия с кэшированием найденных (и не найденных) классов, полей и методов.
 * Если ничего не нашли — сдаёмся молча и возвращаем null.
 */
public final class XaeroReflectionUtil {

    /**
     * Keyed by fully qualified name. Values are either a Class or the class-miss sentinel.
     */
    private static final ConcurrentMap<String, Object> CLASS_CACHE = new ConcurrentHashMap<>();
    private static final ConcurrentMap<MethodKey, Object> METHOD_CACHE = new ConcurrentHashMap<>();
    private static final ConcurrentMap<FieldKey, Object> FIELD_CACHE = new ConcurrentHashMap<>();

    private XaeroReflectionUtil() {}

    // --- Класс ---

    static Class<?> findClass(String... candidates) {
        for (String name : candidates) {
            Object cached = CLASS_CACHE.get(name);
            // A cached miss moves on to the next candidate name instead of retrying the class
            // load.
            if (cached == NullClassMarker.INSTANCE) continue;
            if (cached != null) return (Class<?>) cached;
            try {
                // Passing false loads the class without running its static initializers, so
                // probing for an optional class has no side effects.
                Class<?> clazz = Class.forName(name, false, XaeroReflectionUtil.class.getClassLoader());
                CLASS_CACHE.put(name, clazz);
                return clazz;
            } catch (ClassNotFoundException ignored) {
                CLASS_CACHE.put(name, NullClassMarker.INSTANCE);
            }
        }
        return null;
    }

    static boolean classPresent(String... candidates) {
        return findClass(candidates) != null;
    }

    // --- Поле ---

    static Field findField(Class<?> clazz, String... names) {
        if (clazz == null) return null;
        for (String name : names) {
            // Each class-and-name pair is cached separately, so a miss on the first alias does not
            // hide a later alias that exists.
            FieldKey key = new FieldKey(clazz, name);
            Object cached = FIELD_CACHE.get(key);
            if (cached == NullFieldMarker.INSTANCE) continue;
            if (cached != null) return (Field) cached;
            Field field = locateField(clazz, name);
            if (field != null) {
                // Made accessible once here, so later reads through getField also work on private
                // fields.
                field.setAccessible(true);
                FIELD_CACHE.put(key, field);
                return field;
            }
            FIELD_CACHE.put(key, NullFieldMarker.INSTANCE);
        }
        return null;
    }

    private static Field locateField(Class<?> clazz, String name) {
        for (Class<?> current = clazz; current != null; current = current.getSuperclass()) {
            try {
                // getDeclaredField sees private members, but only those of this exact class; this
                // is why the loop walks up the superclass chain.
                return current.getDeclaredField(name);
            } catch (NoSuchFieldException ignored) {
                // Идём выше по иерархии.
            }
        }
        return null;
    }

    // --- Метод ---

    static Method findMethod(Class<?> clazz, String name, Class<?>... paramTypes) {
        if (clazz == null) return null;
        MethodKey key = new MethodKey(clazz, name, paramTypes);
        Object cached = METHOD_CACHE.get(key);
        // Unlike findClass there is only one signature to try, so a cached miss returns null at
        // once.
        if (cached == NullMethodMarker.INSTANCE) return null;
        if (cached != null) return (Method) cached;
        Method method = locateMethod(clazz, name, paramTypes);
        if (method != null) {
            method.setAccessible(true);
            METHOD_CACHE.put(key, method);
            return method;
        }
        METHOD_CACHE.put(key, NullMethodMarker.INSTANCE);
        return null;
    }

    static Method findMethodByName(Class<?> clazz, String name, int argCount) {
        if (clazz == null) return null;
        // The name and count are folded into the key name, e.g. render#3 with no parameter types.
        // Because '#' cannot appear in a Java method name, this key never matches one made by
        // findMethod.
        MethodKey key = new MethodKey(clazz, name + "#" + argCount, new Class<?>[0]);
        Object cached = METHOD_CACHE.get(key);
        if (cached == NullMethodMarker.INSTANCE) return null;
        if (cached != null) return (Method) cached;
        Method method = locateMethodByName(clazz, name, argCount);
        if (method != null) {
            method.setAccessible(true);
            METHOD_CACHE.put(key, method);
            return method;
        }
        METHOD_CACHE.put(key, NullMethodMarker.INSTANCE);
        return null;
    }

    private static Method locateMethod(Class<?> clazz, String name, Class<?>[] paramTypes) {
        for (Class<?> current = clazz; current != null; current = current.getSuperclass()) {
            try {
                return current.getDeclaredMethod(name, paramTypes);
            } catch (NoSuchMethodException ignored) {
                // Идём выше по иерархии.
            }
        }
        return null;
    }

    private static Method locateMethodByName(Class<?> clazz, String name, int argCount) {
        for (Class<?> current = clazz; current != null; current = current.getSuperclass()) {
            for (Method method : current.getDeclaredMethods()) {
                // The first match wins. getDeclaredMethods returns methods in no particular order,
                // so among overloads of equal arity the choice is not fixed.
                if (method.getName().equals(name) && method.getParameterCount() == argCount) {
                    return method;
                }
            }
        }
        return null;
    }

    // --- Вызов ---

    @SuppressWarnings("unchecked")
    static <T> T invoke(Object target, Method method, Object... args) {
        if (method == null) return null;
        boolean isStatic = Modifier.isStatic(method.getModifiers());
        if (!isStatic && target == null) return null;
        try {
            // The cast is unchecked, so a wrong T surfaces as a ClassCastException at the caller's
            // assignment. A void method yields null.
            return (T) method.invoke(target, args);
        } catch (ReflectiveOperationException ignored) {
            // InvocationTargetException is also a ReflectiveOperationException, so an exception
            // thrown by the called method itself is swallowed here too.
            return null;
        }
    }

    @SuppressWarnings("unchecked")
    static <T> T getField(Object target, Field field) {
        if (field == null || target == null) return null;
        try {
            return (T) field.get(target);
        } catch (IllegalAccessException ignored) {
            return null;
        }
    }

    static Object getStaticField(Class<?> clazz, String... names) {
        Field field = findField(clazz, names);
        if (field == null) return null;
        try {
            return field.get(null);
        } catch (IllegalAccessException e) {
            return null;
        }
    }

    public static Double getDouble(Object target, String... names) {
        if (target == null) return null;
        // The field is looked up on the target's runtime class, so fields declared there and
        // inherited ones are both found.
        Field field = findField(target.getClass(), names);
        if (field == null) return null;
        Object v = getField(target, field);
        // A primitive double field comes back boxed as Double. A field of any other type gives
        // null rather than a converted value.
        return v instanceof Double ? (Double) v : null;
    }

    public static Integer getInt(Object target, String... names) {
        if (target == null) return null;
        Field field = findField(target.getClass(), names);
        if (field == null) return null;
        Object v = getField(target, field);
        return v instanceof Integer ? (Integer) v : null;
    }

    // --- Конструктор ---

    static Object tryConstruct(Class<?> clazz, Class<?>[] paramTypes, Object[] args) {
        if (clazz == null) return null;
        try {
            // Any reflective failure returns null, including an exception thrown by the
            // constructor itself.
            return clazz.getDeclaredConstructor(paramTypes).newInstance(args);
        } catch (ReflectiveOperationException ignored) {
            return null;
        }
    }

    // --- Внутреннее ---

    private record MethodKey(Class<?> clazz, String name, Class<?>[] paramTypes) {
        private MethodKey {
            Objects.requireNonNull(clazz);
            Objects.requireNonNull(name);
            // The array is copied so that a caller reusing its varargs array cannot change a key
            // already stored in the cache. Null is treated as no parameters.
            paramTypes = paramTypes == null ? new Class<?>[0] : paramTypes.clone();
        }

        // Arrays are compared by content, so equal lookups hit the same cache entry.
        @Override
        public boolean equals(Object o) {
            return o instanceof MethodKey k && clazz == k.clazz && name.equals(k.name)
                    && Arrays.equals(paramTypes, k.paramTypes);
        }

        @Override
        public int hashCode() {
            return Objects.hash(clazz, name, Arrays.hashCode(paramTypes));
        }
    }

    /**
     * Relies on the record's generated equals, which compares the Class objects by identity.
     */
    private record FieldKey(Class<?> clazz, String name) {
        private FieldKey {
            Objects.requireNonNull(clazz);
            Objects.requireNonNull(name);
        }
    }

    private static final class NullClassMarker { static final Object INSTANCE = new Object(); }
    private static final class NullFieldMarker { static final Object INSTANCE = new Object(); }
    private static final class NullMethodMarker { static final Object INSTANCE = new Object(); }
}
