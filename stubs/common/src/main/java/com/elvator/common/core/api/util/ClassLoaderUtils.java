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
	 * The thread's context loader, else this library's; callers pass no class.
	 */
	public static ClassLoader getClassLoader(Class<?>... classes) {
		ClassLoader contextLoader = Thread.currentThread().getContextClassLoader();
		return contextLoader != null ? contextLoader : ClassLoaderUtils.class.getClassLoader();
	}

	public static Class<?> loadClass(String className) throws ClassNotFoundException {
		return Class.forName(className, true, getClassLoader());
	}
}
