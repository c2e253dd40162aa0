package org.zalmerel.runtime;

import java.util.Objects;

/**
 * An immutable W3C trace context of the current span, equal by its
 * {@link TraceParent}.
 */
public final class TraceContext {

	private final TraceParent _traceParent;

	/**
	 * Creates a trace context.
	 * 
	 * @param aTraceParent The trace parent identifying the trace and span.
	 */
	public TraceContext( TraceParent aTraceParent ) {
		_traceParent = Objects.requireNonNull( aTraceParent, "Trace parent must not be null!" );
	}

	/**
	 * Returns the trace parent of this context.
	 * 
	 * @return The trace parent.
	 */
	public TraceParent getTraceParent() {
		return _traceParent;
	}

	/**
	 * Creates a child context: same trace ID and flags, a new span ID.
	 * 
	 * @return The child context.
	 */
	public TraceContext child() {
		return new TraceContext( new TraceParent( _traceParent.getTraceId(), SpanId.random(), _traceParent.getTraceFlags() ) );
	}

	/**
	 * Establishes a trace context: a child of the current scope's context, else
	 * a new root context with random IDs.
	 * 
	 * @return The established context.
	 */
	public static TraceContext establish() {
		return TraceContextScope.current().map( TraceContext::child ).orElseGet( () -> new TraceContext( new TraceParent( TraceId.random(), SpanId.random() ) ) );
	}

	@Override
	public boolean equals( Object aObject ) {
		return this == aObject || aObject instanceof TraceContext theContext && _traceParent.equals( theContext._traceParent );
	}

	@Override
	public int hashCode() {
		return _traceParent.hashCode();
	}
}
