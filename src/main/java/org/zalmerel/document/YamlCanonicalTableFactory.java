/*
 * Converts between YAML text and CanonicalTable instances. On reading, the stream is decoded with
 * the charset from toCharset and loaded through YamlUnmarshalFactory.toYaml, so the same loader
 * limits apply. The loaded structure is then wrapped in a MapCanonicalTable and passed to
 * postProcess. Writing serialises the table's data structure with a shared Jackson YAML mapper,
 * optionally prefixed with comment lines. fromUnmarshaled turns that text into a stream.
 */
package org.zalmerel.document;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.dataformat.yaml.YAMLFactory;

import java.io.InputStream;
import java.io.InputStreamReader;

import org.zalmerel.exception.MarshalException;
import org.zalmerel.exception.UnmarshalException;
import org.zalmerel.struct.CanonicalTable;
import org.zalmerel.struct.ImmutableCanonicalTable;
import org.zalmerel.struct.ImmutablePathTable;
import org.zalmerel.struct.MapCanonicalTable;
import org.yaml.snakeyaml.error.MarkedYAMLException;

/**
 * The Class YamlCanonicalTableFactory.
 */
public class YamlCanonicalTableFactory extends AbstractCanonicalTableFactory {

	// /////////////////////////////////////////////////////////////////////////
	// CONSTANTS:
	// /////////////////////////////////////////////////////////////////////////

	public static final char COMMENT = '#';
	/**
	 * Shared by all instances and calls. It is only used for writing, never for reading.
	 */
	private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper(new YAMLFactory());

	// /////////////////////////////////////////////////////////////////////////
	// METHODS:
	// /////////////////////////////////////////////////////////////////////////

	/**
	 * {@inheritDoc}
	 */
	@Override
	public CanonicalTable fromMarshaled(InputStream aMarshaled, CanonicalTableOptions aOptions) throws UnmarshalException {
		// Normalize delimiter :
		final char theDelimiter = aOptions != null ? aOptions.getDelimiterOr(ImmutablePathTable.DELIMITER) : ImmutablePathTable.DELIMITER;
		try {
			final Object theDataStructure = YamlUnmarshalFactory.toYaml(aOptions).load(new InputStreamReader(toNonClosingInputStream(aMarshaled), toCharset(aOptions)));
			CanonicalTable theResult = new MapCanonicalTable(theDataStructure, theDelimiter);
			postProcess(theResult);
			return theResult;
		}
		catch (MarkedYAMLException e) {
			// SnakeYAML problem marks count columns from zero, so a mark at column 4 is reported
			// as column 5. When there is no mark, -1 is reported.
			final long theColumn = (e.getProblemMark() != null ? e.getProblemMark().getColumn() + 1L : -1);
			throw new UnmarshalException("Unable to unmarshal the external representation from stream <" + aMarshaled + "> at column <" + theColumn + ">!", e);
		} catch (Exception e) {
			throw new UnmarshalException("Unable to unmarshal the external representation from stream <" + aMarshaled + ">!", e);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String toMarshaled(ImmutableCanonicalTable aUnmarshaled, CanonicalTableOptions aOptions) throws MarshalException {
		final Object theDataStructure = aUnmarshaled.toDataStructure();
		try {
			final String theYaml = OBJECT_MAPPER.writerWithDefaultPrettyPrinter().writeValueAsString(theDataStructure);
			String theHead = "";
			final String theComment = aOptions != null ? aOptions.getComment() : null;
			if(theComment != null && theComment.length() > 0) {
				// Each line of the comment becomes "# " plus the line, followed by the platform
				// line separator. For example, "a\r\nb" yields the lines "# a" and "# b". A
				// trailing newline adds no empty comment line, because split drops trailing empty
				// strings.
				final String[] theLines = theComment.split("\\r?\\n");
				for(String eLine : theLines) {
					theHead += COMMENT + " " + eLine + System.lineSeparator();
				}
			}
			return theHead + theYaml;
		}
		catch (JsonProcessingException e) {
			throw new MarshalException("A problem occurred marshaling an object of type <" + ImmutableCanonicalTable.class.getName() + ">.", e);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public InputStream fromUnmarshaled(ImmutableCanonicalTable aUnmarshaled, CanonicalTableOptions aOptions) throws MarshalException {
		try {
			return toInputStream(toMarshaled(aUnmarshaled, aOptions), aOptions);
		}
		catch (IllegalArgumentException e) {
			throw new MarshalException("Unsupported document encoding!", e);
		}
	}
}
