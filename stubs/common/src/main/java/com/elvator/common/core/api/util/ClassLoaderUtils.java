/*
 * Stand-in for the maker's shared library: only the members the report service calls.
 */
package com.elvator.common.core.api.util;

/**
 * Finds the class loader to load application classes with.
 */
public final class ClassLoaderUtils {

	private ClassLoaderUtils() {
	}

	/**
	 * The loader of the first class given, else the thread's context loader, else this library's.
	 */
	public static ClassLoader getClassLoader(Class<?>... classes) {
		if (classes.length > 0) {
			return classes[0].getClassLoader();
		}
		ClassLoader contextLoader = Thread.currentThread().getContextClassLoader();
		return contextLoader != null ? contextLoader : ClassLoaderUtils.class.getClassLoader();
	}

	public static Class<?> loadClass(String className) throws ClassNotFoundException {
		return Class.forName(className, true, getClassLoader());
	}
}
