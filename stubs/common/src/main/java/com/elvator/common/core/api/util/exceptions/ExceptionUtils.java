/*
 * Stand-in for the maker's shared library: only the members the report service calls.
 */
package com.elvator.common.core.api.util.exceptions;

/**
 * Walks an exception's cause chain.
 */
public final class ExceptionUtils {

	private ExceptionUtils() {
	}

	/**
	 * The last throwable in the cause chain; the throwable itself when it has no cause.
	 */
	public static Throwable getRootCause(Throwable throwable) {
		Throwable result = throwable;
		while (result.getCause() != null && result.getCause() != result) {
			result = result.getCause();
		}
		return result;
	}

	/**
	 * The first throwable in the cause chain, starting with the throwable itself, that is of the
	 * given type; null when there is none.
	 */
	public static <T extends Throwable> T getRootCause(Throwable throwable, Class<T> type) {
		for (Throwable current = throwable; current != null; current = current.getCause() == current ? null : current.getCause()) {
			if (type.isInstance(current)) {
				return type.cast(current);
			}
		}
		return null;
	}
}
