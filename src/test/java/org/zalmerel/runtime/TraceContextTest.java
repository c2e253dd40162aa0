/*
 * Checks how TraceParent parses and prints W3C traceparent text, and how TraceContext and its
 * scope helpers pass trace identity on. A child context keeps the trace ID and gets a new span ID.
 * The scope stack nests through autoTraceContext and closeTraceContext, and fork carries the
 * current context into another thread as a new context of the same trace.
 */
package org.zalmerel.runtime;

import static org.junit.jupiter.api.Assertions.*;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.Test;

class TraceContextTest {

	private static final String TRACE_PARENT = "00-4bf92f3577b34da6a3ce929d0e0e4736-00f067aa0ba902b7-01";

	@Test
	void testTraceParentText() {
		assertEquals( TRACE_PARENT, TraceParent.from( TRACE_PARENT ).toString() );
		// A version other than 00 may carry more data after the flags when it starts with "-".
		assertEquals( "01" + TRACE_PARENT.substring( 2 ) + "-more", TraceParent.from( "01" + TRACE_PARENT.substring( 2 ) + "-more" ).toString() );
		// Characters 2 to 52 span from the dash after the version through the dash before the
		// flags, so other versions and flags can be put around them.
		final String theIds = TRACE_PARENT.substring( 2, 53 );
		assertMalformed( "Malformed W3C traceparent value <00-4bf9>!", "00-4bf9" );
		assertMalformed( "Invalid W3C traceparent version <ff>!", "ff" + theIds + "01" );
		// Version 00 must be exactly 3 + 32 + 1 + 16 + 1 + 2 = 55 characters, so extra data is
		// refused.
		assertMalformed( "W3C traceparent version <00> must consist of exactly <55> characters!", TRACE_PARENT + "-more" );
		assertMalformed( "Malformed additional W3C traceparent data!", "01" + theIds + "01x" );
		// Extra data must start with "-" and must not be empty.
		assertMalformed( "Malformed additional W3C traceparent data!", "01" + theIds + "01-" );
		assertMalformed( "Malformed W3C trace flags <0g>!", "00" + theIds + "0g" );
		// Upper-casing the whole value makes the trace ID fail the lower-case hexadecimal rule.
		assertMalformed( "A Trace ID must consist of exactly <32> lowercase hexadecimal characters!", TRACE_PARENT.toUpperCase() );
		// The first 36 characters are the version, the trace ID and their dashes, so this changes
		// only the span ID.
		assertMalformed( "The all-zero Span ID is invalid!", TRACE_PARENT.substring( 0, 36 ) + "0000000000000000-01" );
	}

	@Test
	void testContextsScopesAndForks() throws InterruptedException {
		final TraceContext theParent = new TraceContext( TraceParent.from( TRACE_PARENT ) );
		final TraceParent theChild = theParent.child().getTraceParent();
		assertEquals( theParent.getTraceParent().getTraceId(), theChild.getTraceId() );
		assertNotEquals( theParent.getTraceParent().getParentSpanId(), theChild.getParentSpanId() );
		assertTrue( theChild.isSampled() );
		assertTrue( TraceContextScope.current().isEmpty() );
		final Runnable theAction = () -> {};
		// With no current context, fork returns the action unchanged.
		assertSame( theAction, TraceContextScope.fork( theAction ) );
		TraceContextSugar.autoTraceContext();
		try {
			final TraceContext theOuter = TraceContextScope.current().orElseThrow();
			assertTrue( TraceContextScope.claimCurrent( this ) );
			// Only the first claim of the current context succeeds.
			assertFalse( TraceContextScope.claimCurrent( this ) );
			// A nested call opens a child of the outer context with the same trace ID and a new
			// span.
			TraceContextSugar.autoTraceContext();
			final TraceContext theInner = TraceContextScope.current().orElseThrow();
			assertEquals( theOuter.getTraceParent().getTraceId(), theInner.getTraceParent().getTraceId() );
			assertNotEquals( theOuter.getTraceParent().getParentSpanId(), theInner.getTraceParent().getParentSpanId() );
			// Closing the inner context makes the outer one current again.
			TraceContextSugar.closeTraceContext();
			assertEquals( theOuter, TraceContextScope.current().orElseThrow() );
			final AtomicReference<TraceContext> theForked = new AtomicReference<>();
			// The forked action sees a context of the same trace that is not the outer context
			// itself.
			final Thread theThread = new Thread( TraceContextScope.fork( () -> theForked.set( TraceContextScope.current().orElse( null ) ) ) );
			theThread.start();
			theThread.join();
			assertEquals( theOuter.getTraceParent().getTraceId(), theForked.get().getTraceParent().getTraceId() );
			assertNotEquals( theOuter, theForked.get() );
		}
		finally {
			// Closing in finally empties the scope, which the check after the try block relies on.
			TraceContextSugar.closeTraceContext();
		}
		assertTrue( TraceContextScope.current().isEmpty() );
		// Without a current context, each establish call starts a separate trace.
		assertNotEquals( TraceContext.establish().getTraceParent().getTraceId(), TraceContext.establish().getTraceParent().getTraceId() );
	}

	private static void assertMalformed( String aMessage, String aTraceParent ) {
		assertEquals( aMessage, assertThrows( IllegalArgumentException.class, () -> TraceParent.from( aTraceParent ) ).getMessage() );
	}
}
