package org.zalmerel.struct;

/**
 * The mutable {@link ImmutableCanonicalTable}.
 */
public interface CanonicalTable extends ImmutableCanonicalTable {}
