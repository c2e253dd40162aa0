package org.zalmerel.struct;

import java.util.Map;

import org.zalmerel.mixin.DelimiterAccessor;

/**
 * A table whose keys are paths, their elements separated by the delimiter.
 *
 * @param <T> The type of the values.
 */
public interface ImmutablePathTable<T> extends Map<String, T>, DelimiterAccessor {

	/**
	 * The default path delimiter.
	 */
	char DELIMITER = '/';
}
