package com.wellebex.medutilities;

import android.view.View;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Reflection and measuring helpers. The reflection methods look through the whole class
 * hierarchy, including private members, and give null instead of throwing.
 */
public class BaseUtil {

	/**
	 * Reads the field named fieldName from target, searching its class and then each superclass.
	 * Returns null when target is null, no such field exists or it cannot be read.
	 */
	public static Object getFieldValue(Object target, String fieldName) {
		if (target == null || fieldName == null) {
			return null;
		}
		// Walks up to Object. A field in a subclass hides a superclass field of the same name.
		for (Class<?> cls = target.getClass(); cls != null; cls = cls.getSuperclass()) {
			try {
				Field field = cls.getDeclaredField(fieldName);
				// Needed to read private and protected fields.
				field.setAccessible(true);
				return field.get(target);
			} catch (NoSuchFieldException e) {
				// look in the superclass
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}
		return null;
	}

	/**
	 * Calls the method named methodName on target with args (null means no arguments). The first
	 * method up the class hierarchy with that name and that number of parameters is used.
	 * Returns what the method returns, or null when target is null, nothing matches or the call
	 * throws.
	 */
	public static Object involkeMethod(Object target, String methodName, Object[] args) {
		if (target == null || methodName == null) {
			return null;
		}
		Object[] params = args == null ? new Object[0] : args;
		for (Class<?> cls = target.getClass(); cls != null; cls = cls.getSuperclass()) {
			for (Method method : cls.getDeclaredMethods()) {
				// Only the name and the parameter count are compared, not the types. Among
				// overloads with equal counts, the first one getDeclaredMethods lists is called.
				if (method.getName().equals(methodName) && method.getParameterTypes().length == params.length) {
					try {
						method.setAccessible(true);
						// A void method also returns null, the same as a failed call.
						return method.invoke(target, params);
					} catch (Exception e) {
						e.printStackTrace();
						return null;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Measures v with no size limit and returns {measured width, measured height}.
	 */
	public static int[] measure(View v) {
		// UNSPECIFIED with size 0 gives the view's own wanted size, not a size any parent would
		// allow.
		int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		v.measure(spec, spec);
		return new int[] { v.getMeasuredWidth(), v.getMeasuredHeight() };
	}
}
