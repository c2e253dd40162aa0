/*
 * Checks that CliArgsParser matches command-line arguments against a tree of Condition nodes
 * (REQUIRED, ANY, XOR, OR) built from operations, options, flags and operands. Each successful
 * evalArgs call stores the parsed values in those same objects, and the assertions then read the
 * values back from them. probeArgs reports a failure in the returned ArgsProbe instead of
 * throwing. toUsage and toHelp render the same tree as text.
 */
package org.zalmerel.cli;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;

class CliArgsParserTest {

	private final Operation _add = new Operation( "add", "Adds the file." );
	private final Option<Path> _file = new Option<>( 'f', "file", Path.class, "file", "The file to add." );
	private final Flag _verbose = new Flag( 'v', "verbose", "verbose", "Prints more." );
	private final Option<Integer> _count = new Option<>( 'n', "count", Integer.class, "count", "How often." );
	private final ArrayOperand<String> _args = new ArrayOperand<>( new Operand<>( String.class, "args", "Further args." ) );
	/**
	 * The tree requires "add" and -f, while -v, -n and any number of trailing operands are each
	 * optional.
	 */
	private final CliArgsParser _parser = new CliArgsParser( new Condition( Condition.Kind.REQUIRED, _add, _file, new Condition( Condition.Kind.ANY, _verbose, _count, _args ) ) );

	private final Operation _start = new Operation( "start", "Starts." );
	private final Option<Integer> _port = new Option<>( 'p', "port", Integer.class, "port", "The port." );
	/**
	 * Either "start" with a required -p or the bare "stop" operation, optionally followed by
	 * exactly one of -q or -l.
	 */
	private final CliArgsParser _xorParser = new CliArgsParser( new Condition( Condition.Kind.REQUIRED, new Condition( Condition.Kind.XOR, new Condition( Condition.Kind.REQUIRED, _start, _port ), new Operation( "stop", "Stops." ) ), new Condition( Condition.Kind.ANY, new Condition( Condition.Kind.XOR, new Flag( 'q', "quiet", "quiet", null ), new Flag( 'l', "loud", "loud", null ) ) ) ) );

	@Test
	void testParse() throws ArgsSyntaxException {
		// The four matched arguments are add, -v, --file and the array operand that collects both
		// "x" and "y" even though other arguments come between them.
		assertEquals( 4, _parser.evalArgs( "add", "x", "-v", "--file", "a.txt", "y" ).size() );
		assertTrue( _add.isEnabled() && _verbose.isEnabled() );
		assertEquals( Path.of( "a.txt" ), _file.getValue() );
		assertArrayEquals( new String[] { "x", "y" }, _args.getValue() );
		assertFalse( _count.hasValue() );
		// "-3" is taken as the value of -n because it is not an option name, so the count becomes
		// the negative number.
		_parser.evalArgs( "add", "-f", "b", "-n", "-3" );
		assertEquals( -3, _count.getValue() );
		// A new evalArgs call clears the values left by the previous call, so -v and the array
		// operand are unset again.
		assertFalse( _verbose.hasValue() || _args.hasValue() );
		// Options may come before the operation they belong to.
		_xorParser.evalArgs( "-p", "80", "start", "-l" );
		assertEquals( 80, _port.getValue() );
		_xorParser.evalArgs( "stop", "-q" );
		// Choosing the "stop" branch leaves the "start" operation without a value.
		assertFalse( _start.hasValue() );
	}

	@Test
	void testErrors() {
		assertCode( CliErrorCode.OPTION_MISSING, _parser, "add", "x" );
		assertCode( CliErrorCode.MISSING_OPTION_VALUE, _parser, "add", "-f" );
		// A following argument that names a known option is not used as a value, so -n has none.
		assertCode( CliErrorCode.MISSING_OPTION_VALUE, _parser, "add", "-n", "-f", "a" );
		assertCode( CliErrorCode.OPERATION_MISSING, _parser, "-f", "a", "x" );
		// A misspelt long option is reported as unknown rather than as the missing -f.
		assertCode( CliErrorCode.ARGUMENTS_UNKNOWN, _parser, "add", "-f", "a", "--fiel", "b" );
		assertCode( CliErrorCode.ARGUMENT_CONVERSION_INTEGER, _parser, "add", "-f", "a", "-n", "ten" );
		assertCode( CliErrorCode.SUPERFLUOUS_ARGUMENT, _parser, "add", "-f", "a", "-v", "-v" );
		// The xor parser has no operands, so a positional "x" after "stop" is left over.
		assertCode( CliErrorCode.SUPERFLUOUS_ARGUMENT, _xorParser, "stop", "x" );
		// Both XOR branches are given, which leaves several arguments unmatched.
		assertCode( CliErrorCode.SUPERFLUOUS_ARGUMENTS, _xorParser, "start", "-p", "1", "stop", "x" );
		// "-q" alone fits neither XOR branch, because each branch needs an operation.
		assertCode( CliErrorCode.XOR_SYNTAX_BRANCH_MISMATCH, _xorParser, "-q" );
		assertCode( CliErrorCode.OPTION_MISSING, _xorParser, "start" );
		// Both flags of the inner XOR are present, so neither branch can be chosen.
		assertCode( CliErrorCode.XOR_SYNTAX_BRANCH_AMBIGUITY, _xorParser, "stop", "-q", "-l" );
		final Operand<String> theA = new Operand<>( String.class, "a", null );
		// Two bare String operands in an XOR both accept "x", so the choice between them is
		// ambiguous.
		assertCode( CliErrorCode.AMBIGUOUS_SYNTAX_BRANCHES, new CliArgsParser( new Condition( Condition.Kind.XOR, theA, new Operand<>( String.class, "b", null ) ) ), "x" );
		// With no arguments at all, neither side of the OR matches.
		assertCode( CliErrorCode.OR_SYNTAX_BRANCH_MISMATCH, new CliArgsParser( new Condition( Condition.Kind.OR, theA, _verbose ) ) );
	}

	@Test
	void testArrayBeforeOperand() throws ArgsSyntaxException {
		final ArrayOperand<String> theFiles = new ArrayOperand<>( new Operand<>( String.class, "files", "The files." ) );
		final Operand<String> theDir = new Operand<>( String.class, "dir", "The directory." );
		// The array operand comes before a single operand, so the parser has to keep the last
		// positional for <dir>.
		final CliArgsParser theParser = new CliArgsParser( new Condition( Condition.Kind.REQUIRED, new Operation( "copy", "Copies." ), theFiles, theDir, new Condition( Condition.Kind.ANY, _verbose ) ) );
		// "a" and "b" go to the array while "dest" is kept for the directory, and the flag between
		// them does not split the array.
		theParser.evalArgs( "copy", "a", "-v", "b", "dest" );
		assertArrayEquals( new String[] { "a", "b" }, theFiles.getValue() );
		assertEquals( "dest", theDir.getValue() );
		theParser.evalArgs( "copy", "a", "dest" );
		assertArrayEquals( new String[] { "a" }, theFiles.getValue() );
		assertEquals( "dest", theDir.getValue() );
		// With only "dest", the directory takes the sole positional and the array gets no element,
		// which the parser rejects and names in the message.
		final ArgsSyntaxException theException = assertThrows( ArgsSyntaxException.class, () -> theParser.evalArgs( "copy", "dest" ) );
		assertEquals( CliErrorCode.ARGUMENT_NOT_MATCHED, theException.getCliErrorCode() );
		assertTrue( theException.getMessage().contains( "<files>" ), theException.getMessage() );
	}

	@Test
	void testProbe() {
		// Probing does not throw: the failure is kept in the probe together with every argument
		// matched up to that point.
		ArgsProbe theProbe = _parser.probeArgs( "-v", "add", "-n", "2" );
		assertFalse( theProbe.isExecutable() );
		assertEquals( CliErrorCode.OPTION_MISSING, theProbe.getException().getCliErrorCode() );
		assertEquals( "org.zalmerel.cli.option.missing", theProbe.getException().getErrorCode() );
		assertTrue( theProbe.getOperands().containsAll( java.util.List.of( _add, _verbose, _count ) ) );
		// Even a failed probe stores the values it managed to parse, here the count 2.
		assertEquals( 2, _count.getValue() );
		theProbe = _xorParser.probeArgs( "start", "-p" );
		assertEquals( CliErrorCode.MISSING_OPTION_VALUE, theProbe.getException().getCliErrorCode() );
		// When -p has no value, only the operation counts as matched.
		assertEquals( java.util.List.of( _start ), theProbe.getOperands() );
		assertTrue( _parser.probeArgs( "add", "-f", "a" ).isExecutable() );
	}

	@Test
	void testUsageAndHelp() {
		// JUnit creates a new test instance for each test method, so this metadata set on the
		// shared parser does not reach other tests.
		_parser.withName( "tool" ).withTitle( "Tool" ).withDescription( "Adds files." ).withExamples( "tool add -f a.txt -v" ).withCopyright( "Copyright (c) me" ).withLicense( "Licensed under MIT" );
		// Optional parts appear in brackets, values as <name>, and an array operand as <name>...
		assertEquals( "tool add -f <file> [-v] [-n <count>] [<args>...]", _parser.toUsage() );
		// An XOR group renders in parentheses with its branches separated by "|".
		assertEquals( "( start -p <port> | stop ) [( -q | -l )]", _xorParser.toUsage() );
		final String theHelp = _parser.toHelp();
		for ( String eText : new String[] { "tool - Tool", "Adds files.", "Usage: tool add", "-v, --verbose", "Prints more.", "<args>...", "tool add -f a.txt -v", "Copyright (c) me", "Licensed under MIT" } ) {
			assertTrue( theHelp.contains( eText ), eText );
		}
		// Each option line in the help starts with two spaces, then the short and long form and
		// the value name, then at least one space before the description.
		assertTrue( theHelp.matches( "(?s).*\\n  -f, --file <file> +The file to add\\..*" ) );
		_parser.setSyntaxMetrics( SyntaxMetrics.UPPER_CASE );
		_parser.setShortOptionPrefix( "/" );
		// Upper-case metrics show values as upper-case names and put a space before the array
		// dots, and the changed prefix applies only to short options.
		assertEquals( "tool add /f FILE [/v] [/n COUNT] [ARGS ...]", _parser.toUsage() );
		_xorParser.setSyntaxMetrics( SyntaxMetrics.UPPER_CASE );
		// Upper-case metrics render XOR groups in braces.
		assertEquals( "{ start -p PORT | stop } [{ -q | -l }]", _xorParser.toUsage() );
		// The title loaded from the message bundle replaces the one set through withTitle, so the
		// getter also returns it afterwards.
		assertTrue( _parser.withMessageBundle( getClass(), "org.zalmerel.cli.help" ).toHelp().startsWith( "tool - Bundled Tool" ) );
		assertEquals( "Bundled Tool", _parser.getTitle() );
	}

	/**
	 * Runs evalArgs, expects it to fail with the given code, and shows the joined arguments when
	 * the assertion fails.
	 */
	private static void assertCode( CliErrorCode aCode, CliArgsParser aParser, String... aArgs ) {
		assertEquals( aCode, assertThrows( ArgsSyntaxException.class, () -> aParser.evalArgs( aArgs ) ).getCliErrorCode(), String.join( " ", aArgs ) );
	}
}
