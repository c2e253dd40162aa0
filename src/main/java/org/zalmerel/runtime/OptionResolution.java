package org.zalmerel.runtime;

/**
 * The value of an {@link Option} together with its source.
 *
 * @param <T> The type of the value.
 * @param value The resolved value.
 * @param source Where the value came from.
 */
public record OptionResolution<T>( T value, OptionValueSource source ) {}
