package org.zalmerel.properties.ext.application;

import java.io.InputStream;
import java.io.PrintStream;
import java.util.LinkedHashMap;
import java.util.Map;

import org.zalmerel.document.CanonicalTableOptions;
import org.zalmerel.document.YamlCanonicalTableFactorySingleton;
import org.zalmerel.exception.UnmarshalException;

/**
 * The application's properties by key, filled from its configuration document
 * (YAML). A key is accepted with any of the configured delimiters.
 */
public class ApplicationProperties {

	// /////////////////////////////////////////////////////////////////////////
	// CONSTANTS:
	// /////////////////////////////////////////////////////////////////////////

	/** The key of the application's name. */
	public static final String NAME = "application/name";
	/** The key of the application's title. */
	public static final String TITLE = "application/title";
	/** The key of the application's version. */
	public static final String VERSION = "application/version";
	/** The key of the application's description. */
	public static final String DESCRIPTION = "application/description";
	/** The key of the application's copyright. */
	public static final String COPYRIGHT = "application/copyright";
	/** The key of the application's license. */
	public static final String LICENSE = "application/license";

	// /////////////////////////////////////////////////////////////////////////
	// VARIABLES:
	// /////////////////////////////////////////////////////////////////////////

	private final Map<String, String> _properties = new LinkedHashMap<>();
	private final CanonicalTableOptions _options;
	private PrintStream _printStream = System.out;

	// /////////////////////////////////////////////////////////////////////////
	// CONSTRUCTORS:
	// /////////////////////////////////////////////////////////////////////////

	/**
	 * Creates empty properties.
	 *
	 * @param aOptions The options for reading the configuration document (its
	 *        path delimiter and the delimiters accepted in keys).
	 */
	public ApplicationProperties( CanonicalTableOptions aOptions ) {
		_options = aOptions;
	}

	// /////////////////////////////////////////////////////////////////////////
	// METHODS:
	// /////////////////////////////////////////////////////////////////////////

	/**
	 * Returns the property of the given key.
	 *
	 * @param aKey The key, a path with any of the configured delimiters.
	 *
	 * @return The value or null when there is none.
	 */
	public String get( String aKey ) {
		return _properties.get( toKey( aKey ) );
	}

	/**
	 * Sets a property unless it already has a value.
	 *
	 * @param aKey The key.
	 * @param aValue The value, ignored when null.
	 */
	public void putIfAbsent( String aKey, String aValue ) {
		if ( aValue != null ) {
			_properties.putIfAbsent( toKey( aKey ), aValue );
		}
	}

	/**
	 * Reads the properties from a YAML configuration document; its values
	 * replace those of the same keys.
	 *
	 * @param aConfiguration The YAML document.
	 *
	 * @throws UnmarshalException when the document is no valid YAML.
	 */
	public void load( InputStream aConfiguration ) throws UnmarshalException {
		YamlCanonicalTableFactorySingleton.getInstance().fromMarshaled( aConfiguration, _options ).forEach( ( aKey, aValue ) -> _properties.put( toKey( aKey ), aValue ) );
	}

	/**
	 * Sets the stream the header is printed to (default standard out).
	 *
	 * @param aPrintStream The stream.
	 */
	public void setPrintStream( PrintStream aPrintStream ) {
		_printStream = aPrintStream;
	}

	/**
	 * Prints the header: the title (else the name) with the version, then the
	 * description, the copyright and the license, each when present.
	 */
	public void printHeader() {
		final String theTitle = get( TITLE ) != null ? get( TITLE ) : get( NAME );
		final String theVersion = get( VERSION );
		final String theHead = theTitle != null && theVersion != null ? theTitle + " " + theVersion : theTitle != null ? theTitle : theVersion;
		for ( String eLine : new String[] { theHead, get( DESCRIPTION ), get( COPYRIGHT ), get( LICENSE ) } ) {
			if ( eLine != null ) {
				_printStream.println( eLine );
			}
		}
	}

	private String toKey( String aKey ) {
		String theKey = aKey;
		for ( char eDelimiter : _options.getDelimitersOr( new char[0] ) ) {
			theKey = theKey.replace( eDelimiter, _options.getDelimiter() );
		}
		return theKey;
	}
}
