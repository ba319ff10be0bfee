/*
 * Stand-in for the maker's shared library: only the members the report service calls.
 */
package com.elvator.common.core.api.util;

import java.lang.reflect.Field;

/**
 * Reads fields that their class does not expose.
 */
public final class ReflectionUtils {

	private ReflectionUtils() {
	}

	/**
	 * The value of the named field, declared on the object's class or one of its superclasses.
	 */
	public static Object getFieldValue(Object target, String fieldName) throws NoSuchFieldException, IllegalAccessException {
		for (Class<?> type = target.getClass(); type != null; type = type.getSuperclass()) {
			try {
				Field field = type.getDeclaredField(fieldName);
				field.setAccessible(true);
				return field.get(target);
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		}
		throw new NoSuchFieldException(fieldName);
	}
}
