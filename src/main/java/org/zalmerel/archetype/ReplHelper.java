package org.zalmerel.archetype;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Objects;

import org.zalmerel.cli.CliArgsParser;
import org.zalmerel.cli.ext.repl.ReplApplication;
import org.zalmerel.cli.ext.repl.ReplFlag;
import org.zalmerel.runtime.Terminal;

/**
 * Interactive command line archetype with built-in REPL support. The
 * interactive REPL is launched when the long option of the registered
 * {@link ReplFlag} is among the command-line arguments, or when no
 * command-line arguments have been given, the program runs on a console and
 * opening the REPL on empty arguments has been enabled. Otherwise the
 * command-line arguments are executed in command mode [CLI mode].
 */
public class ReplHelper extends CliHelper {

	// /////////////////////////////////////////////////////////////////////////
	// CONSTRUCTORS:
	// /////////////////////////////////////////////////////////////////////////

	private ReplHelper( AbstractCliBuilder<?, ?> aBuilder ) {
		super( aBuilder );
	}

	// /////////////////////////////////////////////////////////////////////////
	// METHODS:
	// /////////////////////////////////////////////////////////////////////////

	/**
	 * Creates an interactive REPL command line application builder.
	 *
	 * @return The builder to build the interactive command line application.
	 */
	public static Builder builder() {
		return new ReplHelper.Builder();
	}

	// /////////////////////////////////////////////////////////////////////////
	// INNER CLASS:
	// /////////////////////////////////////////////////////////////////////////

	/**
	 * The builder for building an interactive command line application.
	 */
	public static class Builder extends CliHelper.Builder<ReplHelper.Builder> {

		private boolean _isReplOnEmptyArgs;

		public Builder() {}

		/**
		 * Enables opening the REPL when no command-line arguments have been
		 * specified. Defaults to {@code false}.
		 *
		 * @param isEnabled True when entering the application without any
		 *        arguments shall open the REPL.
		 *
		 * @return The builder for chained operations.
		 */
		public Builder withReplOnEmptyArgs( boolean isEnabled ) {
			_isReplOnEmptyArgs = isEnabled;
			return this;
		}

		/** {@inheritDoc} */
		@Override
		public void run( CliHelperCommand<? super CliHelper> aCommand ) {
			Objects.requireNonNull( aCommand, "aCommand" );
			// The console check only matters for the empty-arguments rule; the REPL flag alone
			// opens the REPL.
			if ( isReplLaunch( Terminal.isConsoleOutput() ) ) {
				runRepl( aCommand );
			}
			else {
				super.run( aCommand );
			}
		}

		/**
		 * Runs the command line interface for your application by the provided
		 * command as an interactive REPL.
		 *
		 * @param aCommand The command to be applied for the command line
		 *        application.
		 */
		public void runRepl( CliHelperCommand<? super CliHelper> aCommand ) {
			ReplRunner.run( this, aCommand );
		}

		/**
		 * Creates a new interactive command line application instance based on
		 * the properties configured within this builder.
		 *
		 * @return The interactive command line application as configured by
		 *         this builder.
		 */
		@Override
		public ReplHelper build() {
			// Banner defaults must be applied before the instance is constructed, because the
			// constructor reads this builder.
			applyBannerDefaults();
			return new ReplHelper( this );
		}

		boolean isReplLaunch( boolean isInteractive ) {
			// True on the REPL flag's long option, or on null or empty arguments when interactive
			// and the REPL-on-empty-args option is enabled.
			return InteractiveRunner.isLaunch( this, ReplFlag.class, isInteractive, _isReplOnEmptyArgs );
		}
	}

	static final class ReplRunner {

		/**
		 * Runs the command line interface for your application by the
		 * provided command using a {@link ReplApplication}.
		 *
		 * @param aBuilder The builder providing the application's settings.
		 * @param aCommand The command to be applied for the command line
		 *        application.
		 */
		static <R extends CliSupport> void run( AbstractCliBuilder<?, R> aBuilder, CliHelperCommand<? super R> aCommand ) {
			try {
				createApplication( aBuilder, aCommand ).run();
			}
			catch ( IOException e ) {
				// IOException is wrapped so that callers of run need not handle checked
				// exceptions.
				throw new UncheckedIOException( "Unable to run the interactive command prompt.", e );
			}
		}

		static <R extends CliSupport> ReplApplication createApplication( AbstractCliBuilder<?, R> aBuilder, CliHelperCommand<? super R> aCommand ) {
			// The configuration is read once into bytes, shared by the command and the initial
			// properties.
			final byte[] theConfiguration = InteractiveRunner.toConfiguration( aBuilder );
			final CliArgsParser theParser = InteractiveRunner.createParser( aBuilder );
			// The REPL flag is removed from the initial arguments, so it does not appear among the
			// arguments the REPL starts with.
			final String[] theArgs = InteractiveRunner.toInitialArgs( aBuilder, theParser, ReplFlag.class );
			// The REPL title is the builder's name, not a localized title.
			final ReplApplication.Builder theApplicationBuilder = ReplApplication.builder( theParser, InteractiveRunner.createCommand( aBuilder, theConfiguration, aCommand ) ).withInitialArgs( theArgs ).withTitle( aBuilder.name );
			// Print streams are only set when configured; otherwise the REPL keeps its own.
			if ( aBuilder.standardOut != null ) {
				theApplicationBuilder.withStandardPrintStream( aBuilder.standardOut );
			}
			if ( aBuilder.errorOut != null ) {
				theApplicationBuilder.withErrorPrintStream( aBuilder.errorOut );
			}
			// Prefills initial values from the configuration file.
			InteractiveRunner.withInitialProperties( theApplicationBuilder::withInitialValue, aBuilder, theParser, theArgs, theConfiguration );
			return theApplicationBuilder.build();
		}
	}
}
