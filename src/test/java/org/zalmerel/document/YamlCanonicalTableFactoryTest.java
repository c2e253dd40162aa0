/*
 * Checks that the YAML canonical table factory flattens a document into path keys with string
 * values, for example "a/list/0" for the first element of a list. It writes the table back to YAML
 * with optional header comments and rebuilds nested maps and lists through toDataStructure. The
 * tests also cover attributes that merge into their parent path, round trips through strings and
 * streams in other encodings, and parse errors that give a column.
 */
package org.zalmerel.document;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.zalmerel.exception.UnmarshalException;
import org.zalmerel.struct.CanonicalTable;

class YamlCanonicalTableFactoryTest {

	private static final String YAML = "a:\n  b: 1\n  list: [x, y]\n";

	@Test
	void testUnmarshalAndMarshalWithComment() throws Exception {
		final YamlCanonicalTableFactory theFactory = YamlCanonicalTableFactorySingleton.getInstance();
		final CanonicalTable theTable = theFactory.toUnmarshaled( YAML );
		// List elements become index segments, and the number 1 is stored as the string "1".
		assertEquals( Map.of( "a/b", "1", "a/list/0", "x", "a/list/1", "y" ), theTable );
		final String theYaml = theFactory.toMarshaled( theTable, CanonicalTableOptions.builder().withComment( "one\ntwo" ).build() );
		// Each line of a multi-line comment becomes its own "# " line, separated by the platform
		// line separator, and the comment does not change what is read back.
		assertTrue( theYaml.startsWith( "# one" + System.lineSeparator() + "# two" + System.lineSeparator() ), theYaml );
		assertEquals( theTable, theFactory.toUnmarshaled( theYaml ) );
	}

	@Test
	void testDelimiterAndDataStructure() throws Exception {
		final CanonicalTable theTable = YamlCanonicalTableFactorySingleton.getInstance().toUnmarshaled( YAML, CanonicalTableOptions.builder().withDelimiter( '.' ).build() );
		assertEquals( Map.of( "a.b", "1", "a.list.0", "x", "a.list.1", "y" ), theTable );
		// The contiguous indices 0 and 1 are turned back into a List.
		assertEquals( Map.of( "a", Map.of( "b", "1", "list", List.of( "x", "y" ) ) ), theTable.toDataStructure() );
		theTable.put( "a.list.5", "z" );
		// Adding index 5 leaves a gap after 1, so "list" is rebuilt as a map with string keys
		// instead of a list.
		assertEquals( Map.of( "0", "x", "1", "y", "5", "z" ), ( (Map<?, ?>) ( (Map<?, ?>) theTable.toDataStructure() ).get( "a" ) ).get( "list" ) );
	}

	@Test
	void testThisAttributesMerge() throws Exception {
		final YamlCanonicalTableFactory theFactory = YamlCanonicalTableFactorySingleton.getInstance();
		// The value of a "this" key is stored under the parent path "a" itself.
		assertEquals( Map.of( "a", "v" ), theFactory.toUnmarshaled( "a:\n  this: v\n" ) );
		final CanonicalTable theTable = theFactory.toUnmarshaled( "a:\n  '@_': v\n  b: w\nc:\n  .: ''\n" );
		// "@_" also merges into "a" next to the child "a/b", while a "." key is kept as a literal
		// path segment.
		assertEquals( Map.of( "a", "v", "a/b", "w", "c/.", "" ), theTable );
		assertEquals( theTable, theFactory.toUnmarshaled( theFactory.toMarshaled( theTable ) ) );
	}

	@Test
	void testStreamEncodingAndErrors() throws Exception {
		final YamlCanonicalTableFactory theFactory = YamlCanonicalTableFactorySingleton.getInstance();
		// A stream with no encoding set is read as UTF-8.
		assertEquals( Map.of( "a", "ä" ), theFactory.fromMarshaled( new ByteArrayInputStream( "a: ä".getBytes( StandardCharsets.UTF_8 ) ) ) );
		final CanonicalTableOptions theUtf16 = CanonicalTableOptions.builder().withEncoding( "UTF-16" ).build();
		assertEquals( Map.of( "a", "ä" ), theFactory.toUnmarshaled( "a: ä", theUtf16 ) );
		// The table is written to a UTF-16 stream and read back with the same encoding, so the
		// non-ASCII value survives.
		assertEquals( Map.of( "a", "ä" ), theFactory.fromMarshaled( theFactory.fromUnmarshaled( theFactory.toUnmarshaled( "a: ä" ), theUtf16 ), theUtf16 ) );
		// An unknown encoding name fails as an UnmarshalException.
		assertThrows( UnmarshalException.class, () -> theFactory.toUnmarshaled( "a: b", CanonicalTableOptions.builder().withEncoding( "no-such" ).build() ) );
		final UnmarshalException theException = assertThrows( UnmarshalException.class, () -> theFactory.toUnmarshaled( "a: b: c" ) );
		// The second colon is at index 4 of "a: b: c", which is column 5 when counting from one.
		assertTrue( theException.getMessage().contains( "at column <5>" ), theException.getMessage() );
	}
}
