/*
 * Loads classes by name and creates instances reflectively. When params is given, the public
 * constructor matching cons is called; otherwise the no-arg constructor is used. Any failure is
 * printed, logged and answered with null.
 */
package com.bridetra.platform.push;

import android.util.Log;

import java.lang.reflect.Constructor;

public class ReflectionHelper {

	public static Class<?> forName(String className) throws Exception {
		Class<?> cls = Class.forName(className);
		return cls;
	}

	public static Object createInstance(String className, Class<?>[] cons,
			Object[] params) {
		try {
			Class<?> cls = forName(className);
			if (null != params) {
				Constructor<?> ctor = cls.getConstructor(cons);
				return ctor.newInstance(params);
			} else {
				return cls.newInstance();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			Log.e("ClassLoadHelper", "create object failed for class:"
					+ className);
		}
		return null;
	}

}
