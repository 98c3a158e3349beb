/*
 * Reflection and Xposed access for hooks that work on classes they cannot compile against.
 * findField and findMethod walk up from the target's runtime class and make the member accessible.
 * getField, setField and callMethod use them on one instance, and hookMethod and hookConstructor
 * hand members to XposedBridge. Nothing is cached, so every call repeats the search.
 */
package de.peldevel.apk.hook.util;

import de.robv.android.xposed.XC_MethodHook;
import de.robv.android.xposed.XposedBridge;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Reflection helpers of the hooks. Fields and methods are searched in the class and its
 * superclasses, non-public ones included. Without parameter types a method is found by name and
 * by argument fit (boxed values fit primitive parameters, null fits any reference). Failures throw
 * unchecked errors, which the hooks catch.
 */
public class Reflect {

	private static Field findField(Class<?> cls, String name) {
		// The subclass is searched first, so a field that hides another of the same name in a
		// superclass wins.
		for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
			try {
				Field field = c.getDeclaredField(name);
				field.setAccessible(true);
				return field;
			} catch (NoSuchFieldException e) {
			}
		}
		throw new NoSuchFieldError(cls.getName() + "#" + name);
	}

	public static Object getField(Object target, String name) {
		try {
			// The lookup starts from target.getClass(), so static members of other classes cannot
			// be reached, and a null target throws NullPointerException.
			return findField(target.getClass(), name).get(target);
		} catch (IllegalAccessException e) {
			throw new IllegalAccessError(e.getMessage());
		}
	}

	public static void setField(Object target, String name, Object value) {
		try {
			findField(target.getClass(), name).set(target, value);
		} catch (IllegalAccessException e) {
			throw new IllegalAccessError(e.getMessage());
		}
	}

	private static Class<?> boxed(Class<?> type) {
		if (!type.isPrimitive()) return type;
		if (type == int.class) return Integer.class;
		if (type == boolean.class) return Boolean.class;
		if (type == long.class) return Long.class;
		if (type == float.class) return Float.class;
		if (type == double.class) return Double.class;
		if (type == byte.class) return Byte.class;
		if (type == short.class) return Short.class;
		// Char is the only primitive left at this point. Void is never passed, because only
		// parameter types come here.
		return Character.class;
	}

	private static boolean fits(Class<?>[] params, Object[] args) {
		if (params.length != args.length) return false;
		for (int i = 0; i < params.length; i++) {
			// There is no widening: an Integer argument matches an int parameter but not a long
			// one, so passing 5 to f(long) fails and 5L is needed.
			if (args[i] == null ? params[i].isPrimitive() : !boxed(params[i]).isInstance(args[i])) return false;
		}
		return true;
	}

	private static Method findMethod(Class<?> cls, String name, Class<?>[] types, Object[] args) {
		for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
			for (Method method : c.getDeclaredMethods()) {
				if (method.getName().equals(name)
						&& (types != null ? java.util.Arrays.equals(method.getParameterTypes(), types) : fits(method.getParameterTypes(), args))) {
					method.setAccessible(true);
					return method;
				}
			}
		}
		throw new NoSuchMethodError(cls.getName() + "#" + name);
	}

	public static Object callMethod(Object target, String name, Class<?>[] types, Object... args) {
		// A null array, which an explicit null for args produces, is treated as a call with no
		// arguments.
		if (args == null) args = new Object[0];
		try {
			return findMethod(target.getClass(), name, types, args).invoke(target, args);
		} catch (InvocationTargetException e) {
			// The wrapper is removed so hooks see the exception the target threw. Checked causes
			// are wrapped in RuntimeException so the method needs no throws clause.
			Throwable cause = e.getCause();
			if (cause instanceof RuntimeException) throw (RuntimeException) cause;
			if (cause instanceof Error) throw (Error) cause;
			throw new RuntimeException(cause);
		} catch (IllegalAccessException e) {
			throw new IllegalAccessError(e.getMessage());
		}
	}

	public static Object callMethod(Object target, String name, Object... args) {
		// Passes null types so the method is chosen by argument fit: callMethod(view, "setAlpha",
		// 0.5f) finds setAlpha(float), because the Float fits after boxed(float).
		return callMethod(target, name, null, args);
	}

	/**
	 * Hooks every method of that name declared by the class, which is loaded through the given
	 * loader.
	 */
	public static void hookMethod(String className, ClassLoader loader, String name, XC_MethodHook callback) {
		boolean found = false;
		try {
			// initialize false loads the class without running its static initializer. Only
			// methods the class declares itself are seen, not inherited ones.
			for (Method method : Class.forName(className, false, loader).getDeclaredMethods()) {
				if (method.getName().equals(name)) {
					XposedBridge.hookMethod(method, callback);
					found = true;
				}
			}
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(className);
		}
		// Throws only when no method of that name was declared at all; otherwise every overload is
		// hooked with the same callback.
		if (!found) throw new NoSuchMethodError(className + "#" + name);
	}

	public static void hookConstructor(Constructor<?> constructor, XC_MethodHook callback) {
		XposedBridge.hookMethod(constructor, callback);
	}

	public static void log(Throwable t) {
		XposedBridge.log(t);
	}
}
