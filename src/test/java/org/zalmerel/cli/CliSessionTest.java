/*
 * Checks that CliSession holds an editable, string-valued view of a parser's arguments. The
 * session starts from an argument array, lets actions be selected and values be set or appended by
 * name, and toArgs turns that state back into an argument array. probe and execute validate that
 * array with the parser, and execute passes it on to a CliCommand.
 */
package org.zalmerel.cli;

import static org.junit.jupiter.api.Assertions.*;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

class CliSessionTest {

	private final Operation _add = new Operation( "add", "Adds." );
	private final Operation _remove = new Operation( "remove", "Removes." );
	private final Option<String> _file = new Option<>( 'f', "file", String.class, "file", "The file." );
	private final Flag _verbose = new Flag( 'v', "verbose", "verbose", "Prints more." );
	private final ArrayOperand<String> _args = new ArrayOperand<>( new Operand<>( String.class, "args", "Further args." ) );
	/**
	 * Both XOR branches declare an option named "file", but each branch uses its own Option
	 * instance.
	 */
	private final CliArgsParser _parser = new CliArgsParser( new Condition( Condition.Kind.XOR, new Condition( Condition.Kind.REQUIRED, _add, _file, new Condition( Condition.Kind.ANY, _verbose, _args ) ), new Condition( Condition.Kind.REQUIRED, _remove, new Option<>( 'f', "file", String.class, "file", "The file." ) ) ) );

	private final List<String[]> _runs = new ArrayList<>();
	/**
	 * Records the argument arrays it receives, so a test can see whether execute reached the
	 * command and what it passed.
	 */
	private final CliCommand _command = ( aArgs, aContext ) -> _runs.add( aArgs );
	/**
	 * Prints to the standard streams and never reports a cancellation request.
	 */
	private final CliExecutionContext _context = new CliExecutionContext() {
		public PrintStream getStandardPrintStream() { return System.out; }
		public PrintStream getErrorPrintStream() { return System.err; }
		public boolean isCancellationRequested() { return false; }
	};

	@Test
	void testSession() throws Exception {
		final CliSession theSession = new CliSession( _parser, "add", "-v", "x", "-f", "a.txt" );
		assertEquals( Set.of( _add ), theSession.getSelectedActions() );
		assertEquals( "a.txt", theSession.getValues().get( _file ) );
		// A flag that is set appears as the text "true".
		assertEquals( "true", theSession.getValues().get( _verbose ) );
		theSession.appendValue( "args", "y" );
		// Appending to an array operand joins its values with a newline.
		assertEquals( "x\ny", theSession.getValues().get( _args ) );
		theSession.setValue( "verbose", "false" );
		// The flag set to "false" is left out, and the file is written in its long form after the
		// operation and before the operands.
		assertArrayEquals( new String[] { "add", "--file", "a.txt", "x", "y" }, theSession.toArgs() );
		_parser.evalArgs( theSession.toArgs() );
		assertArrayEquals( new String[] { "x", "y" }, _args.getValue() );
		assertEquals( "a.txt", _file.getValue() );
		assertFalse( _verbose.isEnabled() );

		theSession.selectAction( "remove" );
		assertEquals( Set.of( _remove ), theSession.getSelectedActions() );
		// Selecting "remove" replaces "add", and the file value is kept because the option in the
		// remove branch has the same name.
		assertArrayEquals( new String[] { "remove", "--file", "a.txt" }, theSession.toArgs() );
		assertTrue( theSession.probe().isExecutable() );
		theSession.execute( _command, _context );
		assertArrayEquals( new String[] { "remove", "--file", "a.txt" }, _runs.get( 0 ) );

		theSession.setValue( "file", null );
		assertEquals( CliErrorCode.OPTION_MISSING, theSession.probe().getException().getCliErrorCode() );
		// execute refuses to run while the probe fails, and the later check on _runs confirms that
		// the command was not called.
		assertThrows( IllegalStateException.class, () -> theSession.execute( _command, _context ) );
		theSession.deselectAction( "remove" );
		theSession.selectAction( _add );
		// Selecting an action that is already selected changes nothing.
		theSession.selectAction( _add );
		// The file value was cleared before, so the initial value is what toArgs writes.
		theSession.withInitialValue( "file", "b.txt" );
		assertArrayEquals( new String[] { "add", "--file", "b.txt", "x", "y" }, theSession.toArgs() );
		assertEquals( 1, _runs.size() );
	}

	@Test
	void testSessionErrors() {
		final CliSession theSession = new CliSession( _parser, "remove" );
		assertEquals( Set.of( _remove ), theSession.getSelectedActions() );
		assertTrue( theSession.getValues().isEmpty() );
		// Rejects a name that no argument of the parser has.
		assertThrows( IllegalArgumentException.class, () -> theSession.setValue( "nope", "x" ) );
		// A flag accepts only boolean text, so "yes" is refused.
		assertThrows( IllegalArgumentException.class, () -> theSession.setValue( "verbose", "yes" ) );
		// Only array operands take appended values, and "file" is a single option.
		assertThrows( IllegalArgumentException.class, () -> theSession.appendValue( "file", "x" ) );
		// Actions are selected rather than given values, and non-actions cannot be selected.
		assertThrows( IllegalArgumentException.class, () -> theSession.setValue( "add", "x" ) );
		assertThrows( IllegalArgumentException.class, () -> theSession.selectAction( "file" ) );
		// Toggling an action that is selected deselects it.
		theSession.toggleAction( _remove );
		assertTrue( theSession.getSelectedActions().isEmpty() );
	}
}
