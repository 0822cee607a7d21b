package com.bravidor.speedtestmaster.swipe2finish;

import android.app.Activity;

import java.lang.reflect.Method;

public class Utils {

	private Utils(){}
	
	/**
	 * Convert a translucent themed Activity
	 * {@link android.R.attr#windowIsTranslucent} to a fullscreen opaque
	 * Activity by calling the hidden platform method via reflection.
	 * Any failure is ignored.
	 */
	@SuppressWarnings("unused")
	public static void convertActivityFromTranslucent(Activity activity) {
		try {
			// This finds the method only if Activity itself declares it. If it is absent, the call
			// throws and the catch swallows the exception.
			Method method = Activity.class
					.getDeclaredMethod("convertFromTranslucent");
			// Required because the method is not public API.
			method.setAccessible(true);
			method.invoke(activity);
		} catch (Throwable t) {
		}
	}

	/**
	 * Convert a translucent themed Activity
	 * {@link android.R.attr#windowIsTranslucent} back from opaque to
	 * translucent following a call to {@link #convertActivityFromTranslucent}.
	 * The hidden platform method is called via reflection with a null
	 * listener; any failure is ignored.
	 */
	@SuppressWarnings("unused")
	public static void convertActivityToTranslucent(final Activity activity) {
		try {
			Class<?>[] classes = Activity.class.getDeclaredClasses();
			Class<?> translucentConversionListenerClazz = null;
			// There is no break, so the last matching class wins. If none matches, the class stays
			// null, and any resulting failure is caught below.
			for (Class<?> clazz : classes) {
				if (clazz.getSimpleName().contains("TranslucentConversionListener")) {
					translucentConversionListenerClazz = clazz;
				}
			}

			Method method = Activity.class.getDeclaredMethod(
					"convertToTranslucent", translucentConversionListenerClazz);
			method.setAccessible(true);
			// Wrapping null in an array passes it as the single listener argument rather than as
			// an empty argument list.
			method.invoke(activity, new Object[]{null});
		} catch (Throwable t) {
		}

	}
}
