/*
 * Checks the error codes and message handling of the exception types built on Trap. Each type has
 * a default code, which a constructor argument can replace. {0} placeholders are filled from the
 * arguments only when arguments are given, and localized messages fall back to the raw text when
 * no translation is found.
 */
package org.zalmerel.exception;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Locale;

import org.junit.jupiter.api.Test;

class TrapTest {

	@Test
	void testDefaultCodesAndPatternArguments() {
		assertEquals( "org.zalmerel.exception.locked", new LockedException( "Locked!" ).getErrorCode() );
		assertEquals( "org.zalmerel.exception.unmarshal.failed", new UnmarshalException( "Failed!" ).getErrorCode() );
		// BugException has no default error code.
		assertNull( new BugException( "Bug!" ).getErrorCode() );
		assertEquals( "org.zalmerel.exception.unhandledEnum", new UnhandledEnumBugException( "Unhandled <{0}>!", Thread.State.NEW ).getErrorCode() );
		assertEquals( "org.zalmerel.exception.unhandledValue", new UnhandledValueBugException( "Unhandled <{0}>!", "x" ).getErrorCode() );
		// The second constructor argument replaces the default code.
		assertEquals( "my.code", new LockedException( "Locked!", "my.code" ).getErrorCode() );
		final UnhandledEnumBugException theException = new UnhandledEnumBugException( "Unhandled <{0}>!", Thread.State.NEW );
		assertEquals( "Unhandled <NEW>!", theException.getMessage() );
		// toString is the class name, a colon and the formatted message.
		assertEquals( UnhandledEnumBugException.class.getName() + ": Unhandled <NEW>!", theException.toString() );
	}

	@Test
	void testMessagesWithoutArgumentsAndLocalized() {
		// Without arguments the pattern is returned exactly as given, so the apostrophe and {0}
		// stay in the text.
		assertEquals( "It's {0}", Trap.asMessage( "It's {0}" ) );
		assertEquals( "It's {0}", new LockedException( "It's {0}" ).getMessage() );
		assertNull( Trap.asMessage( null, 1 ) );
		// A German translation exists for this exception, and the argument is inserted into it.
		assertEquals( "Wert <x> nicht behandelt!", new UnhandledValueBugException( "Unhandled <{0}>!", "x" ).getLocalizedMessage( Locale.GERMAN ) );
		// With no translation, the localized message is the plain message.
		assertEquals( "Locked!", new LockedException( "Locked!" ).getLocalizedMessage( Locale.GERMAN ) );
		assertEquals( "Bug!", new BugException( "Bug!" ).getLocalizedMessage( Locale.GERMAN ) );
		// A bundle that cannot be found yields the given default text.
		assertEquals( "Default", MessageLocalizer.toLocalizedMessage( TrapTest.class, "no.such.Bundle", "key", "Default", Locale.GERMAN ) );
	}
}
