package com.baidu.bdgame.sdk.pay;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * Calls the static methods of a class that may be absent at run time, by name. A missing class or
 * method, or a call that throws, becomes an SdkRuntimeException.
 */
public final class ReflectionHelper {

    private final Class<?> type;
    private final Object value;

    private ReflectionHelper(Class<?> type, Object value) {
        this.type = type;
        this.value = value;
    }

    public static ReflectionHelper on(String className) {
        try {
            return new ReflectionHelper(Class.forName(className), null);
        } catch (ClassNotFoundException e) {
            throw new SdkRuntimeException(e);
        }
    }

    /**
     * Calls the method of that name whose parameters take the given arguments; a static method is
     * called on the class, another one on the value this helper holds.
     */
    public ReflectionHelper call(String name, Object[] args) {
        for (Method method : type.getMethods()) {
            if (method.getName().equals(name) && accepts(method.getParameterTypes(), args)) {
                try {
                    Object target = Modifier.isStatic(method.getModifiers()) ? null : value;
                    Object result = method.invoke(target, args);
                    return new ReflectionHelper(result != null ? result.getClass() : Object.class, result);
                } catch (Exception e) {
                    throw new SdkRuntimeException(e);
                }
            }
        }
        throw new SdkRuntimeException("no method " + name + " in " + type.getName());
    }

    public Object get() {
        return value;
    }

    private static boolean accepts(Class<?>[] types, Object[] args) {
        if (types.length != args.length) {
            return false;
        }
        for (int i = 0; i < types.length; i++) {
            if (args[i] != null && !box(types[i]).isInstance(args[i])) {
                return false;
            }
        }
        return true;
    }

    private static Class<?> box(Class<?> type) {
        if (type == boolean.class) {
            return Boolean.class;
        } else if (type == int.class) {
            return Integer.class;
        } else if (type == long.class) {
            return Long.class;
        }
        return type;
    }
}
