package org.zalmerel.cli;

import org.zalmerel.mixin.Resetable;

/**
 * A node of an args syntax tree; {@link #reset()} clears the values parsed
 * into it.
 */
public interface Term extends Resetable {}
