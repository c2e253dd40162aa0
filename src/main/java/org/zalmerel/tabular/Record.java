package org.zalmerel.tabular;

import java.util.LinkedHashMap;

/**
 * A row of a table: its values by column name, in insertion order.
 *
 * @param <T> The type of the values.
 */
public class Record<T> extends LinkedHashMap<String, T> {

	private static final long serialVersionUID = 1L;
}
