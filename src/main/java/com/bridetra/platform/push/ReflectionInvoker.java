package com.bridetra.platform.push;

import android.util.Log;

import java.lang.reflect.Method;

public class ReflectionInvoker {

	private Object target;

	private ReflectionInvoker(Object target) {
		this.target = target;
	}

	public static ReflectionInvoker on(Object target) {
		return new ReflectionInvoker(target);
	}

	public Object invoke(String methodName) {
		return invoke(methodName, new Class<?>[0], new Object[0]);
	}

	/**
	 * The parameter type is the argument's own class.
	 */
	public Object invoke(String methodName, Object arg) {
		return invoke(methodName, new Class<?>[] { arg.getClass() },
				new Object[] { arg });
	}

	public Object invoke(String methodName, Class<?> paramType, Object arg) {
		return invoke(methodName, new Class<?>[] { paramType },
				new Object[] { arg });
	}

	/**
	 * Calls a public method of the target. A failed call is logged and returns null.
	 */
	public Object invoke(String methodName, Class<?>[] paramTypes,
			Object[] args) {
		try {
			Method method = target.getClass().getMethod(methodName, paramTypes);
			return method.invoke(target, args);
		} catch (Exception ex) {
			ex.printStackTrace();
			Log.e("ReflectionInvoker", "invoke failed for method:" + methodName);
		}
		return null;
	}
}
