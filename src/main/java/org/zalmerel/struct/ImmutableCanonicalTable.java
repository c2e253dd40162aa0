package org.zalmerel.struct;

/**
 * A path table of text values which can be nested back into the data
 * structure (maps and lists) it represents.
 */
public interface ImmutableCanonicalTable extends ImmutablePathTable<String> {

	/**
	 * Retrieves the annotator, the character which may prefix a path
	 * element to mark it as an attribute.
	 * 
	 * @return The annotator.
	 */
	char getAnnotator();

	/**
	 * Nests the paths into maps, path elements being keys; a map whose keys
	 * are the indexes 0 to n-1 becomes a list.
	 * 
	 * @return The data structure.
	 */
	Object toDataStructure();
}
