package org.zalmerel.runtime;

import java.util.HexFormat;
import java.util.Objects;
import java.util.Optional;
import java.util.regex.Pattern;

public final class TraceParent {

	/**
	 * Only the traceparent version <code>00</code> is supported.
	 */
	public static final int SUPPORTED_VERSION = 0;

	/**
	 * Bit of the parent trace flags indicating whether the trace is sampled.
	 */
	public static final int SAMPLED_FLAG = 0b00000001;

	/**
	 * Bit of the parent trace flags indicating whether the least significant
	 * 56-bit part of the trace-id is a random value.
	 */
	public static final int RANDOM_TRACE_ID_FLAG = 0b00000010;

	/**
	 * W3C <code>traceparent</code> trace flags currently fit into one byte;
	 * only the two least significant bits are currently defined.
	 */
	public static final int SUPPORTED_FLAGS = SAMPLED_FLAG | RANDOM_TRACE_ID_FLAG;

	/**
	 * Version <code>00</code> with exactly 55 characters:
	 * <code>00-TRACEID-PARENTSPANID-FLAGS</code>.
	 */
	public static final int TEXT_LENGTH = 55;

	private static final Pattern BYTE_PATTERN = Pattern.compile( "[0-9a-f]{2}" );

	private final int _version;
	private final TraceId _traceId;
	private final SpanId _parentSpanId;
	private final int _traceFlags;
	private final String _additionalData;

	/**
	 * Creates an unsampled W3C trace-context.
	 * 
	 * @param aTraceId The trace ID identifying the distributed trace.
	 * @param aParentSpanId The span ID identifying the parent span of the
	 *        current span.
	 */
	public TraceParent( TraceId aTraceId, SpanId aParentSpanId ) {
		this( aTraceId, aParentSpanId, 0 );
	}

	/**
	 * Creates a W3C trace-context.
	 * 
	 * @param aTraceId The trace ID identifying the distributed trace.
	 * @param aParentSpanId The span ID identifying the parent span of the
	 *        current span.
	 * @param aTraceFlags The w3c trace-flags to be associated with the span.
	 */
	public TraceParent( TraceId aTraceId, SpanId aParentSpanId, int aTraceFlags ) {
		this( SUPPORTED_VERSION, aTraceId, aParentSpanId, normalizeTraceFlags( aTraceFlags ), null );
	}

	private TraceParent( int aVersion, TraceId aTraceId, SpanId aParentSpanId, int aTraceFlags, String aAdditionalData ) {
		_version = aVersion;
		_traceId = Objects.requireNonNull( aTraceId, "Trace ID must not be null!" );
		_parentSpanId = Objects.requireNonNull( aParentSpanId, "Parent Span ID must not be null!" );
		if ( aTraceFlags < 0 || aTraceFlags > 0xFF ) {
			throw new IllegalArgumentException( "Trace flags must fit into one unsigned byte!" );
		}
		_traceFlags = aTraceFlags;
		_additionalData = aAdditionalData;
	}

	/**
	 * The W3C traceparent version this trace-context carries.
	 * 
	 * @return The W3C traceparent version.
	 */
	public int getVersion() {
		return _version;
	}

	/**
	 * The ID which identifies the distributed trace.
	 * 
	 * @return The trace ID identifying the distributed trace.
	 */
	public TraceId getTraceId() {
		return _traceId;
	}

	/**
	 * The ID which identifies the span which is the parent span of the current
	 * (child) span.
	 * 
	 * @return The span ID identifying the parent span of the current span.
	 */
	public SpanId getParentSpanId() {
		return _parentSpanId;
	}

	/**
	 * The trace flags carried with this W3C trace-context.
	 * 
	 * @return The W3C trace-flags to be associated with the span.
	 */
	public int getTraceFlags() {
		return _traceFlags;
	}

	/**
	 * Any additional data carried with the traceparent after the mandatory
	 * fields.
	 * 
	 * @return The additional data, if any.
	 */
	public Optional<String> getAdditionalData() {
		return Optional.ofNullable( _additionalData );
	}

	/**
	 * Indicates whether the trace is selected by the W3C sampling decision.
	 * 
	 * @return True if the sampled flag is set.
	 */
	public boolean isSampled() {
		return ( _traceFlags & SAMPLED_FLAG ) != 0;
	}

	/**
	 * Indicates whether the least significant 56-bit part of the trace-id is a
	 * random value.
	 * 
	 * @return True if the random-trace-id flag is set.
	 */
	public boolean isRandomTraceId() {
		return ( _traceFlags & RANDOM_TRACE_ID_FLAG ) != 0;
	}

	@Override
	public boolean equals( Object aObject ) {
		return this == aObject || aObject instanceof TraceParent theTraceParent && ( _version == theTraceParent._version && _traceFlags == theTraceParent._traceFlags && _traceId.equals( theTraceParent._traceId ) && _parentSpanId.equals( theTraceParent._parentSpanId ) && Objects.equals( _additionalData, theTraceParent._additionalData ) );
	}

	@Override
	public int hashCode() {
		return Objects.hash( _version, _traceId, _parentSpanId, _traceFlags, _additionalData );
	}

	/**
	 * The textual representation of the w3c trace-context:
	 * <code>VERSION-TRACEID-PARENTSPANID-FLAGS</code>, followed by any
	 * additional data.
	 * 
	 * @return The <code>traceparent</code> header value.
	 */
	@Override
	public String toString() {
		final String theValue = HexFormat.of().toHexDigits( (byte) _version ) + "-" + _traceId + "-" + _parentSpanId + "-" + HexFormat.of().toHexDigits( (byte) _traceFlags );
		return _additionalData != null ? theValue + "-" + _additionalData : theValue;
	}

	/**
	 * Creates a W3C trace-context from its textual representation.
	 * 
	 * @param aValue The textual representation of the w3c trace-context:
	 *        <code>VERSION-TRACEID-PARENTSPANID-FLAGS</code>.
	 * 
	 * @return The parsed W3C trace-context.
	 */
	public static TraceParent from( String aValue ) {
		Objects.requireNonNull( aValue, "Trace parent must not be null!" );
		if ( aValue.length( ) < TEXT_LENGTH || aValue.charAt( 2 ) != '-' || aValue.charAt( 35 ) != '-' || aValue.charAt( 52 ) != '-' ) {
			throw new IllegalArgumentException( "Malformed W3C traceparent value <" + aValue + ">!" );
		}
		final String theVersion = aValue.substring( 0, 2 );
		if ( !BYTE_PATTERN.matcher( theVersion ).matches( ) || "ff".equals( theVersion ) ) {
			throw new IllegalArgumentException( "Invalid W3C traceparent version <" + theVersion + ">!" );
		}
		final int theVersionValue = Integer.parseInt( theVersion, 16 );
		if ( theVersionValue == SUPPORTED_VERSION && aValue.length( ) != TEXT_LENGTH ) {
			throw new IllegalArgumentException( "W3C traceparent version <00> must consist of exactly <" + TEXT_LENGTH + "> characters!" );
		}
		if ( aValue.length( ) > TEXT_LENGTH && aValue.charAt( TEXT_LENGTH ) != '-' ) {
			throw new IllegalArgumentException( "Malformed additional W3C traceparent data!" );
		}
		final String theFlags = aValue.substring( 53, TEXT_LENGTH );
		if ( !BYTE_PATTERN.matcher( theFlags ).matches( ) ) {
			throw new IllegalArgumentException( "Malformed W3C trace flags <" + theFlags + ">!" );
		}
		final String theAdditionalData = aValue.length( ) > TEXT_LENGTH ? aValue.substring( TEXT_LENGTH + 1 ) : null;
		if ( theAdditionalData != null && ( theAdditionalData.isEmpty( ) || theAdditionalData.indexOf( '\r' ) >= 0 || theAdditionalData.indexOf( '\n' ) >= 0 ) ) {
			throw new IllegalArgumentException( "Malformed additional W3C traceparent data!" );
		}
		return new TraceParent( theVersionValue, new TraceId( aValue.substring( 3, 35 ) ), new SpanId( aValue.substring( 36, 52 ) ), Integer.parseInt( theFlags, 16 ), theAdditionalData );
	}

	/**
	 * Validates and normalizes the w3c trace-flags of the traceparent: only
	 * the supported flags are kept, any other bits are dropped.
	 * 
	 * @param aTraceFlags trace flags to be normalized.
	 * 
	 * @return The normalized trace flags.
	 */
	private static int normalizeTraceFlags( int aTraceFlags ) {
		if ( aTraceFlags < 0 || aTraceFlags > 0xFF ) {
			throw new IllegalArgumentException( "Trace flags must fit into one unsigned byte!" );
		}
		return aTraceFlags & SUPPORTED_FLAGS;
	}
}
