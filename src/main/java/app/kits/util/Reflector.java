/*
 * Loads a class by name and calls its methods by reflection. findMethod searches declared methods
 * of any visibility from the class up through its superclasses and makes the hit accessible, then
 * falls back to public methods of the directly implemented interfaces. invokeStatic takes explicit
 * (type, value) pairs; invokeInstance derives types from the arguments' runtime classes. target is
 * never assigned here, so both calls pass a null receiver, which Method.invoke accepts only for
 * static methods.
 */
package app.kits.util;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

/**
 * 反射包装调用
 */
public class Reflector
{
    private Object   target;
    private Class<?> targetClass;

    /**
     * Uses the thread's context class loader. A class that fails to load throws
     * IllegalArgumentException.
     */
    public Reflector(String className) {
        this(className, Thread.currentThread().getContextClassLoader());
    }

    public Reflector(String className, ClassLoader classLoader) {
        try {
            // initialize is true, so the class's static initializers run now.
            this.targetClass = Class.forName(className, true, classLoader);
        } catch (Exception e) {
            throw new IllegalArgumentException(className, e);
        }
    }

    /**
     * find method with name and argTypes
     */
    private Method findMethod(String method, Class<?> ... argTypes) {
        Class<?> claz = targetClass;
        while (claz != null) {
            try {
                Method m = claz.getDeclaredMethod(method, argTypes);
                if(!m.isAccessible()) {
                    m.setAccessible(true);
                }
                return m;
            } catch (NoSuchMethodException e) {

            }
            claz = claz.getSuperclass();
        }

        Method result = null;
        // If several interfaces declare the method, the last one found wins; null is returned when
        // none does.
        for(Class klass : targetClass.getInterfaces()) {
            try {
                result = klass.getMethod(method, argTypes);
            } catch (NoSuchMethodException e) {

            }
        }
        return result;
    }

    /**
     * Boxed values map to primitive classes so methods taking primitives match, e.g. Integer 0
     * gives int.class.
     */
    private static Class<?> primitiveClassOf(Object obj) {
        if (obj instanceof Boolean)   return boolean.class;
        if (obj instanceof Integer)   return int.class;
        if (obj instanceof Byte)      return byte.class;
        if (obj instanceof Character) return char.class;
        if (obj instanceof Long)      return long.class;
        if (obj instanceof Float)     return float.class;
        if (obj instanceof Double)    return double.class;
        return obj.getClass();
    }

    private Class<?>[] argTypes(Object ... args) {
        Class<?>[] argTypes = new Class[args.length];
        for (int i = 0; i < args.length; i++) argTypes[i] = primitiveClassOf(args[i]);
        return argTypes;
    }

    @SafeVarargs
    public final <T> T invokeStatic(String method, Pair<Class<?>, Object>... args)
            throws IllegalAccessException, InvocationTargetException {
        Pair<List<Class<?>>, List<Object>> unzipped = Pair.toPairOfLists(args);
        // Both arrays are built from the same pairs, so types and values stay aligned by position.
        return (T) findMethod(method, unzipped.key.toArray(new Class<?>[args.length]))
                .invoke(
                    null, unzipped.value.toArray()
                );
    }

    public final <T> T invokeInstance(String method, Object ... args)
            throws IllegalAccessException, InvocationTargetException {
        return (T) findMethod(method, argTypes(args)).invoke(target, args);
    }
}
