package org.zalmerel.cli;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.zalmerel.mixin.ErrorPrintStreamAccessor;
import org.zalmerel.mixin.StandardPrintStreamAccessor;

/**
 * Base of the interactive (REPL, TUI, GUI) applications: the parser, the
 * command and the {@link CliSession} edited interactively.
 */
public abstract class AbstractInteractiveCli implements ArgsParserAccessor, StandardPrintStreamAccessor, ErrorPrintStreamAccessor {

	// /////////////////////////////////////////////////////////////////////////
	// VARIABLES:
	// /////////////////////////////////////////////////////////////////////////

	private final CliArgsParser _argsParser;
	private final CliCommand _command;
	private final CliSession _session;
	private final String _title;
	private final PrintStream _standardPrintStream;
	private final PrintStream _errorPrintStream;

	// /////////////////////////////////////////////////////////////////////////
	// CONSTRUCTORS:
	// /////////////////////////////////////////////////////////////////////////

	/**
	 * Builds the session from the builder's initial args, then applies its
	 * initial values.
	 *
	 * @param aBuilder The builder providing the settings.
	 */
	protected AbstractInteractiveCli( Builder<?> aBuilder ) {
		_argsParser = Objects.requireNonNull( aBuilder._argsParser, "aParser" );
		_command = Objects.requireNonNull( aBuilder._command, "aCommand" );
		_session = new CliSession( _argsParser, aBuilder._initialArgs );
		for ( Map.Entry<String, Object> eValue : aBuilder._initialValues ) {
			_session.withInitialValue( eValue.getKey(), String.valueOf( eValue.getValue() ) );
		}
		_title = aBuilder._title != null ? aBuilder._title : _argsParser.getName();
		_standardPrintStream = aBuilder._standardPrintStream != null ? aBuilder._standardPrintStream : System.out;
		_errorPrintStream = aBuilder._errorPrintStream != null ? aBuilder._errorPrintStream : System.err;
	}

	// /////////////////////////////////////////////////////////////////////////
	// METHODS:
	// /////////////////////////////////////////////////////////////////////////

	/** {@inheritDoc} */
	@Override
	public CliArgsParser getArgsParser() {
		return _argsParser;
	}

	/**
	 * Returns the command run with the session's args.
	 *
	 * @return The command.
	 */
	public CliCommand getCommand() {
		return _command;
	}

	/**
	 * Returns the session edited interactively.
	 *
	 * @return The session.
	 */
	public CliSession getSession() {
		return _session;
	}

	/**
	 * Returns the title (default: the parser's name).
	 *
	 * @return The title.
	 */
	public String getTitle() {
		return _title;
	}

	/** {@inheritDoc} */
	@Override
	public PrintStream getStandardPrintStream() {
		return _standardPrintStream;
	}

	/** {@inheritDoc} */
	@Override
	public PrintStream getErrorPrintStream() {
		return _errorPrintStream;
	}

	/**
	 * Runs the command with the session's args in the given context.
	 *
	 * @param aContext The context the command runs in.
	 *
	 * @throws Exception When the session is not executable or the command
	 *         fails.
	 */
	protected void execute( CliExecutionContext aContext ) throws Exception {
		getSession().execute( getCommand(), aContext );
	}

	/**
	 * Runs the command (see {@link #execute(CliExecutionContext)}) in a daemon
	 * thread, so that a form stays responsive: the command's output, and the
	 * text of its failure, go to the output consumer as the output flushes.
	 *
	 * @param aOutput Receives the output text.
	 * @param aProgress Receives the progress, or null to print it as output.
	 * @param aCancellation Tells whether the command is to stop.
	 * @param aDone Runs once the command has ended.
	 */
	protected void executeInBackground( Consumer<String> aOutput, Consumer<Float> aProgress, BooleanSupplier aCancellation, Runnable aDone ) {
		final PrintStream theOut = new PrintStream( new ByteArrayOutputStream() {
			@Override
			public synchronized void flush() {
				final String theText = toString( StandardCharsets.UTF_8 );
				reset();
				if ( !theText.isEmpty() ) {
					aOutput.accept( theText );
				}
			}
		}, true, StandardCharsets.UTF_8 );
		final Thread theThread = new Thread( () -> {
			try {
				execute( new CliExecutionContext() {
					@Override
					public PrintStream getStandardPrintStream() {
						return theOut;
					}

					@Override
					public PrintStream getErrorPrintStream() {
						return theOut;
					}

					@Override
					public void reportProgress( String aMessage, float aValue ) {
						if ( aProgress != null ) {
							aProgress.accept( aValue );
						}
						else {
							CliExecutionContext.super.reportProgress( aMessage, aValue );
						}
					}

					@Override
					public boolean isCancellationRequested() {
						return aCancellation.getAsBoolean();
					}
				} );
			}
			catch ( Exception e ) {
				theOut.println( "The command failed: " + e.getMessage() );
			}
			theOut.flush();
			aDone.run();
		} );
		theThread.setDaemon( true );
		theThread.start();
	}

	// /////////////////////////////////////////////////////////////////////////
	// INNER CLASSES:
	// /////////////////////////////////////////////////////////////////////////

	/**
	 * Base builder of the interactive applications.
	 *
	 * @param <B> The builder's own type.
	 */
	public abstract static class Builder<B extends Builder<B>> {

		private final CliArgsParser _argsParser;
		private final CliCommand _command;
		private final List<Map.Entry<String, Object>> _initialValues = new ArrayList<>();
		private String[] _initialArgs;
		private String _title;
		private PrintStream _standardPrintStream;
		private PrintStream _errorPrintStream;

		/**
		 * Creates the builder.
		 *
		 * @param aParser The args parser.
		 * @param aCommand The command to run.
		 */
		protected Builder( CliArgsParser aParser, CliCommand aCommand ) {
			_argsParser = aParser;
			_command = aCommand;
		}

		/**
		 * Sets the args the session starts with.
		 *
		 * @param aArgs The initial args.
		 *
		 * @return This builder.
		 */
		public B withInitialArgs( String... aArgs ) {
			_initialArgs = aArgs;
			return self();
		}

		/**
		 * Sets the title.
		 *
		 * @param aTitle The title.
		 *
		 * @return This builder.
		 */
		public B withTitle( String aTitle ) {
			_title = aTitle;
			return self();
		}

		/**
		 * Sets the standard print stream.
		 *
		 * @param aPrintStream The standard print stream.
		 *
		 * @return This builder.
		 */
		public B withStandardPrintStream( PrintStream aPrintStream ) {
			_standardPrintStream = aPrintStream;
			return self();
		}

		/**
		 * Sets the error print stream.
		 *
		 * @param aPrintStream The error print stream.
		 *
		 * @return This builder.
		 */
		public B withErrorPrintStream( PrintStream aPrintStream ) {
			_errorPrintStream = aPrintStream;
			return self();
		}

		/**
		 * Adds an initial value, applied unless the initial args set it.
		 *
		 * @param aAlias The operand's alias.
		 * @param aValue The value.
		 *
		 * @return This builder.
		 */
		public B withInitialValue( String aAlias, Object aValue ) {
			_initialValues.add( Map.entry( aAlias, aValue ) );
			return self();
		}

		/**
		 * Builds the application.
		 *
		 * @return The application.
		 */
		public abstract AbstractInteractiveCli build();

		@SuppressWarnings("unchecked")
		private B self() {
			return (B) this;
		}
	}
}
