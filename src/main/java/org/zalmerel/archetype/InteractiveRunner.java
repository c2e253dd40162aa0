/*
 * Shared plumbing for the REPL, TUI and GUI launchers: it decides whether an interactive front end
 * was requested, builds the argument parser from a builder's settings, and wraps a helper command
 * as a CliCommand the front end can run again and again. The configuration stream is read once
 * into bytes by toConfiguration, and createCommand and withInitialProperties each wrap those bytes
 * in a fresh ByteArrayInputStream, so every reader starts at the beginning. Each execution sets
 * its arguments, output streams and logger on a copy of the builder rather than on the builder
 * passed in.
 */
package org.zalmerel.archetype;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.BiConsumer;

import org.zalmerel.cli.ArgsProbe;
import org.zalmerel.cli.CliArgsParser;
import org.zalmerel.cli.CliCommand;
import org.zalmerel.cli.CliExecutionContext;
import org.zalmerel.cli.Condition;
import org.zalmerel.cli.Flag;
import org.zalmerel.cli.Operand;
import org.zalmerel.cli.Operation;
import org.zalmerel.cli.Term;
import org.zalmerel.document.CanonicalTableOptions;
import org.zalmerel.exception.MessageLocale;
import org.zalmerel.logger.DefaultRuntimeLogger;
import org.zalmerel.logger.LogPriority;
import org.zalmerel.properties.ext.application.CliApplicationProperties;

final class InteractiveRunner {

	private InteractiveRunner() {}

	static boolean isLaunch( AbstractCliBuilder<?, ?> aBuilder, Class<? extends Flag> aFlagType, boolean isInteractive, boolean isOnEmptyArgs ) {
		final Flag theFlag = toFlag( aBuilder.argsSyntax, aFlagType );
		// True when the flag's long option appears verbatim among the arguments, or when the
		// arguments are null or empty, the caller runs interactively and launching on empty
		// arguments is enabled; e.g. a flag with long option "repl" and no long option prefix set
		// is matched as "--repl".
		return ( theFlag != null && aBuilder.args != null && List.of( aBuilder.args ).contains( ( aBuilder.longOptionPrefix != null ? aBuilder.longOptionPrefix : "--" ) + theFlag.getLongOption() ) ) || ( isOnEmptyArgs && isInteractive && ( aBuilder.args == null || aBuilder.args.length == 0 ) );
	}

	/**
	 * Returns the arguments with the launch flag taken out, so the front end does not see its own
	 * trigger as an argument.
	 */
	static String[] toInitialArgs( AbstractCliBuilder<?, ?> aBuilder, CliArgsParser aParser, Class<? extends Flag> aFlagType ) {
		final List<String> theArgs = new ArrayList<>( aBuilder.args != null ? List.of( aBuilder.args ) : List.of() );
		final Flag theFlag = toFlag( aBuilder.argsSyntax, aFlagType );
		if ( theFlag != null ) {
			// List.remove(Object) removes only the first occurrence, so a flag given twice leaves
			// one copy behind.
			theArgs.remove( aParser.getLongOptionPrefix() + theFlag.getLongOption() );
		}
		return theArgs.toArray( String[]::new );
	}

	static CliArgsParser createParser( AbstractCliBuilder<?, ?> aBuilder ) {
		CliArgsParser theParser = new CliArgsParser( aBuilder.argsSyntax );
		theParser.withName( aBuilder.name ).withTitle( aBuilder.title ).withDescription( aBuilder.description ).withCopyright( aBuilder.copyright ).withLicense( aBuilder.license ).withExamples( aBuilder.examples ).withLocale( aBuilder.locale != null ? aBuilder.locale : MessageLocale.toLocale() ).withMessageBundle( aBuilder.messageBundleAnchor, aBuilder.messageBundleName );
		// Metrics and prefixes are only overridden when set, so otherwise the parser keeps its own
		// defaults.
		if ( aBuilder.syntaxMetrics != null ) {
			theParser.setSyntaxMetrics( aBuilder.syntaxMetrics );
		}
		if ( aBuilder.shortOptionPrefix != null ) {
			theParser.setShortOptionPrefix( aBuilder.shortOptionPrefix );
		}
		if ( aBuilder.longOptionPrefix != null ) {
			theParser.setLongOptionPrefix( aBuilder.longOptionPrefix );
		}
		return theParser;
	}

	/**
	 * The builder is copied once when the command is created, and that copy is shared by every
	 * later invocation of the returned command.
	 */
	static <R extends CliSupport> CliCommand createCommand( AbstractCliBuilder<?, R> aBuilder, byte[] aConfiguration, CliHelperCommand<? super R> aCommand ) {
		final AbstractCliBuilder<?, R> theSession = aBuilder.copy();
		return ( aArgs, aContext ) -> {
			if ( aConfiguration != null ) {
				// A new stream per invocation is needed because a stream read by one run would be
				// exhausted for the next.
				theSession.inputStream = new ByteArrayInputStream( aConfiguration );
			}
			executeCommand( theSession, aArgs, aContext, aCommand );
		};
	}

	static <R extends CliSupport> CliCommand createCommand( AbstractCliBuilder<?, R> aBuilder, CliHelperCommand<? super R> aCommand ) {
		return createCommand( aBuilder, toConfiguration( aBuilder ), aCommand );
	}

	/**
	 * Reads the configuration stream to its end, which consumes it; returns null when the builder
	 * has no stream.
	 */
	static byte[] toConfiguration( AbstractCliBuilder<?, ?> aBuilder ) {
		try {
			return aBuilder.inputStream != null ? aBuilder.inputStream.readAllBytes() : null;
		}
		catch ( IOException e ) {
			throw new UncheckedIOException( "Unable to read the application configuration.", e );
		}
	}

	static void withInitialProperties( BiConsumer<String, Object> aInitialValueConsumer, AbstractCliBuilder<?, ?> aBuilder, CliArgsParser aParser, String[] aArgs, byte[] aConfiguration ) {
		// The properties get the parser's syntax metrics and option prefixes so configuration keys
		// are resolved the same way the parser reads arguments.
		final CliApplicationProperties theProperties = new CliApplicationProperties( aBuilder.argsSyntax, CanonicalTableOptions.builder().withDelimiters( aBuilder.delimiters ).build() );
		theProperties.setSyntaxMetrics( aParser.getSyntaxMetrics() );
		theProperties.setShortOptionPrefix( aParser.getShortOptionPrefix() );
		theProperties.setLongOptionPrefix( aParser.getLongOptionPrefix() );
		final AbstractCliBuilder<?, ?> theConfigurationBuilder = aBuilder.copy();
		theConfigurationBuilder.inputStream = aConfiguration != null ? new ByteArrayInputStream( aConfiguration ) : null;
		// The arguments are probed so a configuration path given on the command line is honoured
		// when loading the file.
		final ArgsProbe theProbe = aParser.probeArgs( aArgs );
		try {
			CliHelper.loadConfigFile( theProperties, theConfigurationBuilder, CliHelper.toResourceLocator( aBuilder.resourceClass, CliHelper.class ), aParser.getLocale(), CliHelper.toConfigurationPath( theProbe ) );
		}
		catch ( IOException e ) {
			throw new UncheckedIOException( "Unable to load the application configuration.", e );
		}
		catch ( ParseException e ) {
			throw new IllegalArgumentException( "Unable to parse the application configuration.", e );
		}
		// Collects candidate operands from a Condition, a single Operand, or none for any other
		// syntax.
		final Operand<?>[] theOperands = ( aBuilder.argsSyntax instanceof Condition theCondition ) ? theCondition.toOperands() : ( aBuilder.argsSyntax instanceof Operand<?> theOperand ) ? new Operand<?>[] { theOperand } : new Operand<?>[] {};
		for ( Operand<?> eOperand : theOperands ) {
			// Flags, operations and operands without an alias are skipped; for an operand with
			// alias "file" and a property file=a.txt, the consumer receives ("file", "a.txt").
			if ( eOperand.getAlias() == null || eOperand instanceof Flag || eOperand instanceof Operation ) {
				continue;
			}
			final String theValue = theProperties.get( eOperand.getAlias() );
			if ( theValue != null ) {
				aInitialValueConsumer.accept( eOperand.getAlias(), theValue );
			}
		}
	}

	private static Flag toFlag( Term aSyntax, Class<? extends Flag> aFlagType ) {
		// Yields the syntax itself when it is of the flag type, otherwise searches a Condition for
		// it, and null in every other case, including a null syntax.
		return aFlagType.isInstance( aSyntax ) ? aFlagType.cast( aSyntax ) : aSyntax instanceof Condition theCondition ? theCondition.toOperand( aFlagType ) : null;
	}

	private static <R extends CliSupport> void executeCommand( AbstractCliBuilder<?, R> aBuilder, String[] aArgs, CliExecutionContext aContext, CliHelperCommand<? super R> aCommand ) {
		// A second copy per invocation keeps this run's arguments, streams and logger off the
		// shared session builder.
		final AbstractCliBuilder<?, R> theBuilder = aBuilder.copy();
		if ( theBuilder.argsSyntax != null ) {
			theBuilder.argsSyntax.reset();
		}
		theBuilder.args = aArgs;
		// A blank progress message is replaced by the progress id, or an empty string when the id
		// is null.
		theBuilder.logger = new DefaultRuntimeLogger( aBuilder.name, new CliContextLogger( aContext::log, ( aMessage, aProgress ) -> aContext.reportProgress( ( aMessage != null && !aMessage.isBlank() ) ? aMessage : Objects.toString( aProgress.id(), "" ), aProgress.getProgress() ) ), LogPriority.TRACE );
		theBuilder.standardOut = aContext.getStandardPrintStream();
		theBuilder.statusOut = aContext.getStandardPrintStream();
		theBuilder.errorOut = aContext.getErrorPrintStream();
		// Escape codes are disabled because output goes to the front end's print streams rather
		// than to a terminal.
		theBuilder.escCodesEnabled = false;
		theBuilder.shutDownHook = new CliHelper.CommandShutdown( true );
		try {
			final R theHelper = theBuilder.build();
			theHelper.getCliReporter().withProgressConsumer( ( aMessage, aProgress ) -> aContext.reportProgress( aMessage, aProgress.getProgress() ) );
			CliHelper.executeCommand( theHelper, aCommand );
		}
		catch ( CliHelper.CommandExit e ) {
			// An exit with status 0 counts as success and is swallowed; any other status surfaces
			// as an IllegalStateException with a localized message.
			if ( e._statusCode != 0 ) {
				throw new IllegalStateException( CliHelper.toText( "org.zalmerel.archetype.cli.command.failed", "The command ended with exit status <{0}>.", aBuilder.locale != null ? aBuilder.locale : MessageLocale.toLocale(), e._statusCode ) );
			}
		}
	}
}
