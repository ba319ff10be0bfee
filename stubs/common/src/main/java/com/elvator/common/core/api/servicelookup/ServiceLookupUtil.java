/*
 * Stand-in for the maker's shared library: only the members the report service calls.
 */
package com.elvator.common.core.api.servicelookup;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The service registry: one instance of each type, made with its public no-argument constructor
 * on first lookup.
 */
public final class ServiceLookupUtil {

	private static final Map<Class<?>, Object> services = new ConcurrentHashMap<Class<?>, Object>();

	private ServiceLookupUtil() {
	}

	public static <T> T lookup(Class<T> type) {
		return type.cast(services.computeIfAbsent(type, ServiceLookupUtil::create));
	}

	private static Object create(Class<?> type) {
		try {
			return type.getConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("Cannot create service " + type.getName(), e);
		}
	}
}
