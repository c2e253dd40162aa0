/*
 * Declares the format-neutral option keys that document factories read, with typed getters and a
 * self-typed builder that sets them. Subclasses add their own options through the varargs
 * constructor, which appends them to the shared list before handing everything to the Options
 * base. For the array-index, preserve-empty and envelope options, a system property that has a
 * value overrides the stored value, both in the untyped get and in resolve. The three limit
 * getters reject negative values each time they are called.
 */
package org.zalmerel.document;

import org.zalmerel.mixin.ArrayIndexAccessor;
import org.zalmerel.mixin.CommentAccessor;
import org.zalmerel.mixin.EncodingAccessor;
import org.zalmerel.mixin.EnvelopeAccessor;
import org.zalmerel.mixin.VersionAccessor;
import org.zalmerel.runtime.EnvironmentVariable;
import org.zalmerel.runtime.Option;
import org.zalmerel.runtime.OptionResolution;
import org.zalmerel.runtime.OptionValueSource;
import org.zalmerel.runtime.Options;
import org.zalmerel.runtime.SystemProperty;
import org.zalmerel.struct.SimpleType;

/**
 * {@link Options} collecting the format-neutral configuration keys shared by
 * document factories built on top of the zalmerel CanonicalTable machinery.
 */
public class DocumentOptions extends Options implements EnvelopeAccessor, ArrayIndexAccessor, CommentAccessor, EncodingAccessor<String>, VersionAccessor<String> {

	private static final long serialVersionUID = 1L;

	public static final int DEFAULT_DOCUMENT_LENGTH_LIMIT = 1_000_000;
	public static final int DEFAULT_NESTING_DEPTH_LIMIT = 50;
	public static final int DEFAULT_ALIASES_LIMIT = 20;
	/**
	 * The first three options also carry the matching SystemProperty key and an environment
	 * variable name derived from it. These same three are the only ones
	 * toPrioritizedSystemProperty maps, giving them system-property priority.
	 */
	public static final Option<Boolean> DOCUMENT_ARRAY_INDEX = new Option<>( "document.array.index", Boolean.class, "Controls whether array index information is represented explicitly.", SystemProperty.DOCUMENT_ARRAY_INDEX.getKey(), EnvironmentVariable.toEnvironmentVariableName( SystemProperty.DOCUMENT_ARRAY_INDEX.getKey() ) );
	public static final Option<Boolean> DOCUMENT_PRESERVE_EMPTY = new Option<>( "document.preserve.empty", Boolean.class, "Controls whether empty document elements are preserved.", SystemProperty.DOCUMENT_PRESERVE_EMPTY.getKey(), EnvironmentVariable.toEnvironmentVariableName( SystemProperty.DOCUMENT_PRESERVE_EMPTY.getKey() ) );
	public static final Option<Boolean> DOCUMENT_ENVELOPE = new Option<>( "document.envelope", Boolean.class, "Controls whether a syntactic root element is preserved.", SystemProperty.DOCUMENT_ENVELOPE.getKey(), EnvironmentVariable.toEnvironmentVariableName( SystemProperty.DOCUMENT_ENVELOPE.getKey() ) );
	public static final Option<String> DOCUMENT_BASE_URL = new Option<>( "document.base.url", String.class, "The URL against which relative references are resolved." );
	public static final Option<String> DOCUMENT_COMMENT = new Option<>( "document.comment", String.class, "The comment to include in a marshaled document." );
	public static final Option<String> DOCUMENT_ENCODING = new Option<>( "document.encoding", String.class, "The character encoding to use for the document." );
	public static final Option<String> DOCUMENT_ROOT_ELEMENT = new Option<>( "document.root.element", String.class, "The root element to use for a notation requiring one." );
	public static final Option<String> DOCUMENT_HEADER = new Option<>( "document.header", String.class, "The header to include in a marshaled document." );
	public static final Option<Boolean> DOCUMENT_STAND_ALONE = new Option<>( "document.stand.alone", Boolean.class, "Controls whether the document is declared as stand-alone." );
	public static final Option<String> DOCUMENT_VERSION = new Option<>( "document.version", String.class, "The document version to declare." );
	/**
	 * The three limit options take the DEFAULT_ constants above as an extra constructor argument,
	 * and the two key flags below take false; none of these five is given system-property or
	 * environment-variable keys.
	 */
	public static final Option<Integer> DOCUMENT_LENGTH_LIMIT = new Option<>( "document.length.limit", Integer.class, "The maximum accepted document length in parser input units.", DEFAULT_DOCUMENT_LENGTH_LIMIT );
	public static final Option<Integer> DOCUMENT_NESTING_DEPTH_LIMIT = new Option<>( "document.nesting.depth.limit", Integer.class, "The maximum accepted document nesting depth.", DEFAULT_NESTING_DEPTH_LIMIT );
	public static final Option<Integer> DOCUMENT_ALIASES_LIMIT = new Option<>( "document.aliases.limit", Integer.class, "The maximum accepted number of aliases.", DEFAULT_ALIASES_LIMIT );
	public static final Option<Boolean> DOCUMENT_ALLOW_DUPLICATE_KEYS = new Option<>( "document.allow.duplicate.keys", Boolean.class, "Controls whether duplicate keys are accepted.", false );
	public static final Option<Boolean> DOCUMENT_ALLOW_RECURSIVE_KEYS = new Option<>( "document.allow.recursive.keys", Boolean.class, "Controls whether recursive keys are accepted.", false );

	/**
	 * The shared option list that every instance is built with. A new shared option must be added
	 * here to be passed to the Options base.
	 */
	private static final Option<?>[] OPTIONS = {
		DOCUMENT_ARRAY_INDEX,
		DOCUMENT_PRESERVE_EMPTY,
		DOCUMENT_BASE_URL,
		DOCUMENT_COMMENT,
		DOCUMENT_ENCODING,
		DOCUMENT_ENVELOPE,
		DOCUMENT_ROOT_ELEMENT,
		DOCUMENT_HEADER,
		DOCUMENT_STAND_ALONE,
		DOCUMENT_VERSION,
		DOCUMENT_LENGTH_LIMIT,
		DOCUMENT_NESTING_DEPTH_LIMIT,
		DOCUMENT_ALIASES_LIMIT,
		DOCUMENT_ALLOW_DUPLICATE_KEYS,
		DOCUMENT_ALLOW_RECURSIVE_KEYS
	};

	protected DocumentOptions( Builder<?> aBuilder ) {
		// An empty array means no options beyond the shared list.
		this( aBuilder, new Option<?>[0] );
	}

	protected DocumentOptions( Builder<?> aBuilder, Option<?>... aAdditionalOptions ) {
		// The shared options come first in the concatenation, followed by those of the subclass.
		super( aBuilder, "org.zalmerel", toConcatenated( OPTIONS, aAdditionalOptions ) );
	}

	// /////////////////////////////////////////////////////////////////////////
	// OPTIONS:
	// /////////////////////////////////////////////////////////////////////////

	@Override
	public Object get( Object aKey ) {
		// Only the three prioritized option names map to a SystemProperty. For any other key, a
		// null key, or a property without a value, the lookup falls through to the stored options.
		// For example, with the envelope system property set, get("document.envelope") returns
		// that property's value even after withEnvelope(false).
		final SystemProperty theSystemProperty = toPrioritizedSystemProperty( aKey != null ? aKey.toString() : null );
		return theSystemProperty != null && theSystemProperty.hasValue() ? theSystemProperty.getValue() : super.get( aKey );
	}

	@Override
	public <T> OptionResolution<T> resolve( Option<T> aOption ) {
		// The base resolution is computed first and discarded when a prioritized system property
		// has a value. In that case the value is converted to the option's type by
		// SimpleType.toSimpleType and tagged with SYSTEM_PROPERTY as its source, so callers can
		// tell where it came from.
		final OptionResolution<T> theResolution = super.resolve( aOption );
		final SystemProperty theSystemProperty = toPrioritizedSystemProperty( aOption.getName() );
		if ( theSystemProperty != null && theSystemProperty.hasValue() ) {
			return new OptionResolution<>( SimpleType.toSimpleType( theSystemProperty.getValue(), aOption.getType(), null ), OptionValueSource.SYSTEM_PROPERTY );
		}
		return theResolution;
	}

	@Override
	public boolean hasArrayIndex() {
		// Unless a value is stored or a prioritized system property is set, array indexes count as
		// not represented.
		return hasArrayIndexOr( false );
	}

	public boolean hasArrayIndexOr( boolean hasArrayIndexDefault ) {
		return getOr( DOCUMENT_ARRAY_INDEX, hasArrayIndexDefault );
	}

	public boolean isPreserveEmpty() {
		return isPreserveEmptyOr( false );
	}

	public boolean isPreserveEmptyOr( boolean isPreserveEmptyDefault ) {
		return getOr( DOCUMENT_PRESERVE_EMPTY, isPreserveEmptyDefault );
	}

	public String getBaseUrl() {
		return get( DOCUMENT_BASE_URL );
	}

	public String getBaseUrlOr( String aDefaultUrl ) {
		return getOr( DOCUMENT_BASE_URL, aDefaultUrl );
	}

	@Override
	public boolean hasEnvelope() {
		// Unlike the other boolean options, the envelope has no Or variant; an unset value counts
		// as false.
		return getOr( DOCUMENT_ENVELOPE, false );
	}

	public boolean isStandAlone() {
		return isStandAloneOr( false );
	}

	public boolean isStandAloneOr( boolean isStandAloneDefault ) {
		return getOr( DOCUMENT_STAND_ALONE, isStandAloneDefault );
	}

	@Override
	public String getComment() {
		return get( DOCUMENT_COMMENT );
	}

	public String getCommentOr( String aCommentDefault ) {
		return getOr( DOCUMENT_COMMENT, aCommentDefault );
	}

	@Override
	public String getEncoding() {
		// Can return null; the toCharset helpers of the canonical table factories treat null or
		// blank as UTF-8.
		return get( DOCUMENT_ENCODING );
	}

	public String getEncodingOr( String aEncodingDefault ) {
		return getOr( DOCUMENT_ENCODING, aEncodingDefault );
	}

	public String getRootElement() {
		return get( DOCUMENT_ROOT_ELEMENT );
	}

	public String getRootElementOr( String aRootElementDefault ) {
		return getOr( DOCUMENT_ROOT_ELEMENT, aRootElementDefault );
	}

	public String getHeader() {
		return get( DOCUMENT_HEADER );
	}

	public String getHeaderOr( String aHeaderDefault ) {
		return getOr( DOCUMENT_HEADER, aHeaderDefault );
	}

	@Override
	public String getVersion() {
		return get( DOCUMENT_VERSION );
	}

	public int getDocumentLengthLimit() {
		// The non-negative check runs on every call to these getters, not in the builder setters.
		return toNonNegative( DOCUMENT_LENGTH_LIMIT );
	}

	public int getNestingDepthLimit() {
		return toNonNegative( DOCUMENT_NESTING_DEPTH_LIMIT );
	}

	public int getAliasesLimit() {
		return toNonNegative( DOCUMENT_ALIASES_LIMIT );
	}

	public boolean isDuplicateKeysAllowed() {
		// Unlike the other boolean getters, these two call get with no fallback argument and unbox
		// the result, so the outcome when nothing is set depends on how the option itself
		// resolves.
		return get( DOCUMENT_ALLOW_DUPLICATE_KEYS );
	}

	public boolean isRecursiveKeysAllowed() {
		return get( DOCUMENT_ALLOW_RECURSIVE_KEYS );
	}

	public static Builder<?> builder() {
		return new Builder<>();
	}

	private int toNonNegative( Option<Integer> aOption ) {
		// Zero passes, since only values below zero are rejected. For example,
		// withNestingDepthLimit(-1) makes getNestingDepthLimit throw an IllegalArgumentException
		// that names document.nesting.depth.limit.
		final int theValue = get( aOption );
		if ( theValue < 0 ) {
			throw new IllegalArgumentException( "The document option \"" + aOption.getName() + "\" must not be negative!" );
		}
		return theValue;
	}

	private static SystemProperty toPrioritizedSystemProperty( String aKey ) {
		// Maps only the array-index, preserve-empty and envelope option names to their
		// SystemProperty. Any other name, or a null key, matches none of the equals checks, so
		// null is returned and callers use the stored value.
		if ( DOCUMENT_ARRAY_INDEX.getName().equals( aKey ) ) {
			return SystemProperty.DOCUMENT_ARRAY_INDEX;
		}
		else if ( DOCUMENT_PRESERVE_EMPTY.getName().equals( aKey ) ) {
			return SystemProperty.DOCUMENT_PRESERVE_EMPTY;
		}
		else if ( DOCUMENT_ENVELOPE.getName().equals( aKey ) ) {
			return SystemProperty.DOCUMENT_ENVELOPE;
		}
		return null;
	}

	/**
	 * B is the concrete builder type, so each setter returns self(), and a subclass builder such
	 * as the canonical table options builder keeps its own type across chained calls. This build
	 * creates a plain DocumentOptions; subclass builders override it to create their own type.
	 */
	public static class Builder<B extends Builder<B>> extends Options.Builder<B> implements EnvelopeAccessor.EnvelopeBuilder<B>, ArrayIndexAccessor.ArrayIndexBuilder<B>, CommentAccessor.CommentBuilder<B>, EncodingAccessor.EncodingBuilder<String, B>, VersionAccessor.VersionBuilder<String, B> {

		@Override
		public B withArrayIndex( boolean hasArrayIndex ) {
			withProperty( DOCUMENT_ARRAY_INDEX, hasArrayIndex );
			return self();
		}

		public B withPreserveEmpty( boolean isPreserveEmpty ) {
			withProperty( DOCUMENT_PRESERVE_EMPTY, isPreserveEmpty );
			return self();
		}

		public B withBaseUrl( String aBaseUrl ) {
			withProperty( DOCUMENT_BASE_URL, aBaseUrl );
			return self();
		}

		public B withHeader( String aHeader ) {
			withProperty( DOCUMENT_HEADER, aHeader );
			return self();
		}

		public B withRootElement( String aRootElement ) {
			withProperty( DOCUMENT_ROOT_ELEMENT, aRootElement );
			return self();
		}

		public B withStandAlone( boolean isStandAlone ) {
			withProperty( DOCUMENT_STAND_ALONE, isStandAlone );
			return self();
		}

		@Override
		public B withComment( String aComment ) {
			withProperty( DOCUMENT_COMMENT, aComment );
			return self();
		}

		@Override
		public B withEnvelope( boolean hasEnvelope ) {
			withProperty( DOCUMENT_ENVELOPE, hasEnvelope );
			return self();
		}

		@Override
		public B withEncoding( String aEncoding ) {
			withProperty( DOCUMENT_ENCODING, aEncoding );
			return self();
		}

		@Override
		public B withVersion( String aVersion ) {
			withProperty( DOCUMENT_VERSION, aVersion );
			return self();
		}

		/**
		 * Limits are stored as given, even when negative; a negative value only fails when the
		 * matching getter is called.
		 */
		public B withDocumentLengthLimit( int aDocumentLengthLimit ) {
			withProperty( DOCUMENT_LENGTH_LIMIT, aDocumentLengthLimit );
			return self();
		}

		public B withNestingDepthLimit( int aNestingDepthLimit ) {
			withProperty( DOCUMENT_NESTING_DEPTH_LIMIT, aNestingDepthLimit );
			return self();
		}

		public B withAliasesLimit( int anAliasesLimit ) {
			withProperty( DOCUMENT_ALIASES_LIMIT, anAliasesLimit );
			return self();
		}

		public B withDuplicateKeysAllowed( boolean isDuplicateKeysAllowed ) {
			withProperty( DOCUMENT_ALLOW_DUPLICATE_KEYS, isDuplicateKeysAllowed );
			return self();
		}

		public B withRecursiveKeysAllowed( boolean isRecursiveKeysAllowed ) {
			withProperty( DOCUMENT_ALLOW_RECURSIVE_KEYS, isRecursiveKeysAllowed );
			return self();
		}

		@Override
		public DocumentOptions build() {
			return new DocumentOptions( this );
		}
	}
}
