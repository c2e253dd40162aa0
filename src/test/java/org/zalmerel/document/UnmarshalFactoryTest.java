/*
 * Checks that YamlUnmarshalFactory and XmlUnmarshalFactory turn text or streams into nested maps.
 * The DocumentOptions limits on length, nesting depth, aliases and duplicate keys are enforced on
 * both the string and the stream paths. A YAML scalar keeps its parsed type, while XML leaf text
 * stays a string and the root element adds no map level.
 */
package org.zalmerel.document;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.zalmerel.exception.UnmarshalException;

class UnmarshalFactoryTest {

	private final YamlUnmarshalFactory _yaml = new YamlUnmarshalFactory();
	private final XmlUnmarshalFactory _xml = new XmlUnmarshalFactory();

	@Test
	void testYamlAndXmlToMaps() throws Exception {
		assertEquals( Map.of( "a", Map.of( "b", 1 ) ), _yaml.toUnmarshaled( "a:\n  b: 1\n" ) );
		assertEquals( Map.of( "a", "x" ), _yaml.fromMarshaled( toStream( "a: x" ) ) );
		// The root <a> yields no key of its own, and the nested elements become nested maps with
		// string values.
		assertEquals( Map.of( "b", "1", "c", Map.of( "d", "x" ) ), _xml.toUnmarshaled( "<a><b>1</b><c><d>x</d></c></a>" ) );
		assertEquals( Map.of( "b", "1" ), _xml.fromMarshaled( toStream( "<?xml version=\"1.0\"?><a><b>1</b></a>" ) ) );
	}

	@Test
	void testLimitsAndUnsafeDocuments() throws Exception {
		// These small limits make short test documents exceed them.
		final DocumentOptions theOptions = DocumentOptions.builder().withDocumentLengthLimit( 40 ).withNestingDepthLimit( 3 ).withAliasesLimit( 1 ).build();
		// "a: " plus 40 characters gives 43 characters, which is over the length limit of 40.
		final String theLong = "a: " + "x".repeat( 40 );
		assertThrows( UnmarshalException.class, () -> _yaml.toUnmarshaled( theLong, theOptions ) );
		assertThrows( UnmarshalException.class, () -> _yaml.fromMarshaled( toStream( theLong ), theOptions ) );
		// Four nested mappings, from the top level down to the one holding d, exceed a depth limit
		// of 3, while the two levels checked next pass.
		assertThrows( UnmarshalException.class, () -> _yaml.toUnmarshaled( "a: {b: {c: {d: 1}}}", theOptions ) );
		assertEquals( Map.of( "a", Map.of( "b", 1 ) ), _yaml.toUnmarshaled( "a: {b: 1}", theOptions ) );
		// The anchor is referenced twice, which exceeds the alias limit of 1.
		assertThrows( UnmarshalException.class, () -> _yaml.toUnmarshaled( "a: &x [1]\nb: *x\nc: *x", theOptions ) );
		// With default options a repeated key is rejected.
		assertThrows( UnmarshalException.class, () -> _yaml.toUnmarshaled( "a: 1\na: 2" ) );
		// When duplicates are allowed, the later value 2 replaces the earlier one.
		assertEquals( Map.of( "a", 2 ), _yaml.toUnmarshaled( "a: 1\na: 2", DocumentOptions.builder().withDuplicateKeysAllowed( true ).build() ) );
		// The wrapping tags bring this to 47 characters, over the limit of 40.
		final String theLongXml = "<a>" + "x".repeat( 40 ) + "</a>";
		assertThrows( UnmarshalException.class, () -> _xml.toUnmarshaled( theLongXml, theOptions ) );
		assertThrows( UnmarshalException.class, () -> _xml.fromMarshaled( toStream( theLongXml ), theOptions ) );
		assertThrows( UnmarshalException.class, () -> _xml.toUnmarshaled( "<a><b><c><d><e>1</e></d></c></b></a>", theOptions ) );
		// A document that declares an entity in a DOCTYPE is rejected even with default options.
		assertThrows( UnmarshalException.class, () -> _xml.toUnmarshaled( "<!DOCTYPE a [<!ENTITY e \"x\">]><a>&e;</a>" ) );
	}

	private static InputStream toStream( String aDocument ) {
		return new ByteArrayInputStream( aDocument.getBytes( StandardCharsets.UTF_8 ) );
	}
}
