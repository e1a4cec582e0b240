package com.amazon.alta.h2shared.helpers;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Reaches fields, methods and constructors by name, hidden platform members included. Members are
 * looked up on the target's class and then on each superclass. Any reflective failure, including
 * an exception thrown by the invoked member, is rethrown unchecked.
 */
public class ReflectionHelper {

    private static final Class<?>[] NO_TYPES = new Class<?>[0];

    public ReflectionHelper() {
        // No-op
    }

    /**
     * @return The value of the named field of target.
     */
    public Object getField(final Object target, final String name) {
        try {
            return findField(target.getClass(), name).get(target);
        } catch (final ReflectiveOperationException e) {
            throw new RuntimeException("Cannot read field " + name, e);
        }
    }

    /**
     * Calls the named no-argument method on target.
     *
     * @return What the method returned (null for void).
     */
    public Object invoke(final String method, final Object target) {
        return invoke(method, target, NO_TYPES);
    }

    /**
     * Calls the method on target with the given parameter types.
     *
     * @return What the method returned (null for void).
     */
    public Object invoke(final String method, final Object target, final Class<?>[] types, final Object... args) {
        try {
            return call(findMethod(target.getClass(), method, types), target, args);
        } catch (final NoSuchMethodException e) {
            throw new RuntimeException("Cannot find method " + method, e);
        }
    }

    /**
     * Calls the static method of the class named className (binary name, e.g. "a.b.Outer$Inner").
     *
     * @return What the method returned (null for void).
     */
    public Object invokeStatic(final String method, final String className, final Class<?>[] types,
                               final Object... args) {
        try {
            return call(findMethod(Class.forName(className), method, types), null, args);
        } catch (final ClassNotFoundException | NoSuchMethodException e) {
            throw new RuntimeException("Cannot find method " + className + "." + method, e);
        }
    }

    /**
     * Creates an instance of type through its constructor with the given parameter types.
     */
    public <T> T createInstance(final Class<T> type, final Class<?>[] types, final Object... args) {
        try {
            final Constructor<T> constructor = type.getDeclaredConstructor(types);
            constructor.setAccessible(true);
            return constructor.newInstance(args);
        } catch (final InvocationTargetException e) {
            throw new RuntimeException("Constructor of " + type.getName() + " failed", e.getCause());
        } catch (final ReflectiveOperationException e) {
            throw new RuntimeException("Cannot create " + type.getName(), e);
        }
    }

    private static Object call(final Method method, final Object target, final Object[] args) {
        try {
            return method.invoke(target, args);
        } catch (final InvocationTargetException e) {
            throw new RuntimeException(method.getName() + " failed", e.getCause());
        } catch (final IllegalAccessException e) {
            throw new RuntimeException("Cannot call " + method.getName(), e);
        }
    }

    private static Field findField(final Class<?> type, final String name) throws NoSuchFieldException {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            try {
                final Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (final NoSuchFieldException e) {
                // Try the superclass.
            }
        }
        throw new NoSuchFieldException(type.getName() + "." + name);
    }

    private static Method findMethod(final Class<?> type, final String name, final Class<?>[] types)
            throws NoSuchMethodException {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            try {
                final Method method = c.getDeclaredMethod(name, types);
                method.setAccessible(true);
                return method;
            } catch (final NoSuchMethodException e) {
                // Try the superclass.
            }
        }
        throw new NoSuchMethodException(type.getName() + "." + name);
    }
}
