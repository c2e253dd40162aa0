/*
 * Parses XML from a byte stream or a string into a generic Java object with Jackson's XmlMapper,
 * using the length and nesting limits in DocumentOptions, which fall back to DEFAULT_OPTIONS when
 * null. Both entry points build a StAX reader from a freshly configured input factory and pass it
 * to the private toUnmarshaled, which skips to the root element and lets the mapper read from
 * there. The stream path counts bytes through BoundedInputStream, while the string path checks the
 * character count before parsing.
 */
package org.zalmerel.document;

import com.fasterxml.jackson.core.StreamReadConstraints;
import com.fasterxml.jackson.dataformat.xml.XmlFactory;
import com.fasterxml.jackson.dataformat.xml.XmlMapper;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.Objects;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import org.zalmerel.exception.UnmarshalException;
import org.zalmerel.factory.UnmarshalTypeFactory;

/**
 * Unmarshals XML documents using a bounded Jackson XML parser.
 */
public final class XmlUnmarshalFactory implements UnmarshalTypeFactory.UnmarshalTypeFactoryComposite.ConfigurableUnmarshalTypeFactoryComposite<Object, String, InputStream, DocumentOptions> {

	private static final DocumentOptions DEFAULT_OPTIONS = DocumentOptions.builder().build();

	@Override
	public Object fromMarshaled(InputStream aDocumentStream, DocumentOptions aOptions) throws UnmarshalException {
		try {
			DocumentOptions theOptions = aOptions != null ? aOptions : DEFAULT_OPTIONS;
			// The caller's stream is wrapped before the reader sees it, so the count covers every
			// byte the parser pulls.
			final XMLStreamReader theReader = toInputFactory().createXMLStreamReader(toBoundedInputStream(Objects.requireNonNull(aDocumentStream, "documentStream"), theOptions.getDocumentLengthLimit()));
			return toUnmarshaled(theReader, toObjectMapper(theOptions));
		}
		catch (IOException | XMLStreamException e) {
			throw new UnmarshalException("Cannot unmarshal XML document!", e);
		}
	}

	@Override
	public Object toUnmarshaled(String aDocument, DocumentOptions aOptions) throws UnmarshalException {
		try {
			DocumentOptions theOptions = aOptions != null ? aOptions : DEFAULT_OPTIONS;
			Objects.requireNonNull(aDocument, "document");
			// String.length counts UTF-16 units: with a limit of 10, a ten-character document
			// passes and an eleven-character one is rejected before parsing. It throws
			// XMLStreamException so the catch below wraps it like a parser error.
			if(aDocument.length() > theOptions.getDocumentLengthLimit()) {
				throw new XMLStreamException("The XML document exceeds the configured length limit of <" + theOptions.getDocumentLengthLimit() + "> characters.");
			}
			final XMLStreamReader theReader = toInputFactory().createXMLStreamReader(new StringReader(aDocument));
			return toUnmarshaled(theReader, toObjectMapper(theOptions));
		}
		catch (IOException | XMLStreamException e) {
			throw new UnmarshalException("Cannot unmarshal XML document!", e);
		}
	}

	/**
	 * A new factory is built on each call, and it has DTD processing, external entities and entity
	 * replacement turned off.
	 */
	private static XMLInputFactory toInputFactory() {
		final XMLInputFactory theInputFactory = XMLInputFactory.newFactory();
		theInputFactory.setProperty("javax.xml.stream.supportDTD", false);
		theInputFactory.setProperty("javax.xml.stream.isSupportingExternalEntities", false);
		theInputFactory.setProperty("javax.xml.stream.isReplacingEntityReferences", false);
		return theInputFactory;
	}

	static InputStream toBoundedInputStream(InputStream aInputStream, long aLengthLimit) {
		return new BoundedInputStream(aInputStream, aLengthLimit);
	}

	private static XmlMapper toObjectMapper(DocumentOptions aOptions) {
		final XmlFactory theFactory = new XmlFactory(toInputFactory());
		// The same limits go into Jackson's StreamReadConstraints, so the mapper also enforces the
		// nesting depth and document length.
		theFactory.setStreamReadConstraints(StreamReadConstraints.builder().maxNestingDepth(aOptions.getNestingDepthLimit()).maxDocumentLength(aOptions.getDocumentLengthLimit()).build());
		return new XmlMapper(theFactory);
	}

	private static Object toUnmarshaled(XMLStreamReader aReader, XmlMapper aObjectMapper) throws IOException, XMLStreamException {
		while(aReader.hasNext()) {
			final int theEvent = aReader.next();
			// A DTD event seen before the root element ends parsing with an error.
			if(theEvent == XMLStreamConstants.DTD) {
				throw new XMLStreamException("Document type declarations are not supported.");
			}
			// readValue starts from the root START_ELEMENT, where the reader is now positioned.
			// Comments and processing instructions before it are skipped.
			if(theEvent == XMLStreamConstants.START_ELEMENT) {
				return aObjectMapper.readValue(aReader, Object.class);
			}
		}
		// Reached when the events run out without a start element, for example in an empty or
		// comment-only document.
		throw new XMLStreamException("The XML document does not contain a root element.");
	}

	private static final class BoundedInputStream extends FilterInputStream {

		private final long _lengthLimit;
		private long _length;

		private BoundedInputStream(InputStream aInputStream, long aLengthLimit) {
			super(aInputStream);
			_lengthLimit = aLengthLimit;
		}

		@Override
		public int read() throws IOException {
			final int theValue = super.read();
			if(theValue != -1) {
				validateLength(1);
			}
			return theValue;
		}

		@Override
		public int read(byte[] aBuffer, int aOffset, int aLength) throws IOException {
			final int theLength = super.read(aBuffer, aOffset, aLength);
			if(theLength > 0) {
				validateLength(theLength);
			}
			return theLength;
		}

		/**
		 * The running total is checked after each read. With a limit of 10, exactly 10 bytes pass,
		 * but reads of 8 and then 4 bytes fail on the second read at a total of 12.
		 */
		private void validateLength(int aLength) throws IOException {
			_length += aLength;
			if(_length > _lengthLimit) {
				throw new IOException("The XML document exceeds the configured length limit of <" + _lengthLimit + "> bytes!");
			}
		}
	}
}
