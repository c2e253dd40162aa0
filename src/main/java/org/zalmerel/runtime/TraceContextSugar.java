package org.zalmerel.runtime;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Sugar for opening and closing W3C trace-context scopes:
 * <ul>
 * <li>{@link #closeTraceContext()} closes the newest auto-opened W3C trace.
 * <li>{@link #autoTraceContext()} opens a W3C trace for the current thread.
 * <li>{@link #openAutoTraceContext()} opens a W3C trace for the current thread:
 * the caller is responsible for closing it.
 * </ul>
 */
public final class TraceContextSugar {

	private static final ThreadLocal<Deque<TraceContextScope>> TRACE_CONTEXT_SCOPES = new ThreadLocal<>();

	private TraceContextSugar() {}

	/**
	 * Opens a W3C trace for the current thread; the caller is responsible for
	 * closing the opened scope.
	 * 
	 * @return The opened trace-context scope.
	 */
	public static TraceContextScope openAutoTraceContext() {
		return TraceContextScope.open( TraceContext.establish() );
	}

	/**
	 * Opens a W3C trace for the current thread.
	 */
	public static void autoTraceContext() {
		Deque<TraceContextScope> theScopes = TRACE_CONTEXT_SCOPES.get();
		if ( theScopes == null ) {
			theScopes = new ArrayDeque<>();
			TRACE_CONTEXT_SCOPES.set( theScopes );
		}
		theScopes.push( openAutoTraceContext() );
	}

	/**
	 * Closes the newest W3C trace for the current thread.
	 */
	public static void closeTraceContext() {
		Deque<TraceContextScope> theScopes = TRACE_CONTEXT_SCOPES.get();
		if ( theScopes == null || theScopes.isEmpty() ) {
			return;
		}
		theScopes.peek().close();
		theScopes.pop();
		if ( theScopes.isEmpty() ) {
			TRACE_CONTEXT_SCOPES.remove();
		}
	}
}
