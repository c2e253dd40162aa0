package org.zalmerel.ontology;

/**
 * Marks a setting which weakens a safety measure when applied.
 */
public interface UnsafeSetting {}
