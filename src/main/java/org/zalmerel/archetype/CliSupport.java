package org.zalmerel.archetype;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

import org.zalmerel.cli.Option;
import org.zalmerel.cli.Optionable;
import org.zalmerel.data.ExitCode;
import org.zalmerel.logger.RuntimeLoggerAccessor;
import org.zalmerel.mixin.DebugAccessor;
import org.zalmerel.mixin.ErrorPrintStreamAccessor;
import org.zalmerel.mixin.MessageBundleAnchorAccessor;
import org.zalmerel.mixin.StandardPrintStreamAccessor;
import org.zalmerel.mixin.VerboseAccessor;
import org.zalmerel.properties.ext.application.ApplicationProperties;
import org.zalmerel.properties.ext.application.ApplicationPropertiesAccessor;

/**
 * Interface for CLI support, providing access to the CLI's arguments, command
 * implementations and much more.
 */
public interface CliSupport extends VerboseAccessor, DebugAccessor, Optionable, ApplicationPropertiesAccessor, MessageBundleAnchorAccessor, RuntimeLoggerAccessor, StandardPrintStreamAccessor, ErrorPrintStreamAccessor {

	/**
	 * Creates a resource file, if not already existing, and copies its content
	 * from resources in the project's JAR file.
	 * 
	 * @param aResourcePath The resource path from which to retrieve the content
	 *        to write to the file to be created if not already existing.
	 * @param aTargetFile The file to which to write the content
	 * 
	 * @throws IOException thrown in case accessing a resource or creating a
	 *         file failed
	 */
	void createResourceFile( String aResourcePath, File aTargetFile ) throws IOException;

	/**
	 * Creates a resource file, if not already existing, and copies its content
	 * from resources in the project's JAR file.
	 * 
	 * @param aResourcePath The resource path from which to retrieve the content
	 *        to write to the file to be created if not already existing.
	 * @param aTargetPath The path to which to write the content
	 * 
	 * @throws IOException thrown in case accessing a resource or creating a
	 *         file failed
	 */
	void createResourceFile( String aResourcePath, String aTargetPath ) throws IOException;

	/**
	 * Exits with the given exit code.
	 * 
	 * @param aExitCode The code for which to exit.
	 */
	void exit( ExitCode aExitCode );

	/**
	 * Exits with the given exit code.
	 * 
	 * @param aExitCode The code for which to exit.
	 */
	void exit( int aExitCode );

	/**
	 * Handles an exception and exits.
	 * 
	 * @param aThrowable The throwable to be handled.
	 */
	void exitOnException( Throwable aThrowable );

	/**
	 * Returns the accessor for accessing the application's properties.
	 * 
	 * @return The {@link ApplicationProperties} (e.g. for getting the
	 *         application name or version).
	 */
	@Override
	ApplicationProperties getApplicationProperties();

	/**
	 * Returns the reporter used by this CLI helper.
	 *
	 * @return The CLI reporter.
	 */
	CliReporter getCliReporter();

	/**
	 * Checks whether this {@link CliSupport} instance wraps an embedded command
	 * runtime without process ownership.
	 * 
	 * @return True in case of an embedded runner.
	 */
	boolean isEmbedded();

	/**
	 * Gets the locale to be used for output of infos, warn messages, errors and
	 * usage instructions (this is not the locale of the input arguments passed
	 * to this {@link CliSupport} instance).
	 * 
	 * @return the locale to be used for console output.
	 */
	Locale getLocale();

	/**
	 * Resolves a localized message using the message bundles which have been
	 * configured for this {@link CliSupport} instance.
	 * 
	 * @param aBundleKey The key of the message to be resolved.
	 * @param aDefaultMessage The default message used in case the key cannot be
	 *        resolved.
	 * @param aArgs Optional arguments used for message formatting.
	 * 
	 * @return The localized message, or the default message in case it could not
	 *         be resolved.
	 */
	String toLocalizedMessage( String aBundleKey, String aDefaultMessage, Object... aArgs );

	/**
	 * {@inheritDoc}
	 */
	@Override
	boolean isVerbose();

	/**
	 * Queries whether quiet mode is enabled, in which statuses, progress, and
	 * verbose logging are suppressed.
	 *
	 * @return True if quiet mode is enabled.
	 */
	boolean isQuiet();

	/**
	 * Prints the given exception message. See
	 * {@link #printException(String, Throwable)}.
	 *
	 * @param aThrowable The exception to be printed
	 */
	void printException( Throwable aThrowable );

	/**
	 * Prints the given message as an error.
	 * See {@link #printException(String, Throwable)}.
	 *
	 * @param aMessage The message to be printed.
	 */
	void printException( String aMessage );

	/**
	 * Prints the exception message to the err stream. If debug mode is enabled,
	 * then the stack trace is printed.
	 *
	 * @param aMessage an additional message (can be <code>null</code>)
	 * @param aThrowable The exception to be handled.
	 */
	void printException( String aMessage, Throwable aThrowable );

	/**
	 * Prints system information.
	 */
	void printSysInfo();

	/**
	 * Prints version information.
	 * 
	 * @throws IOException if the version information could not be read.
	 */
	void printVersion() throws IOException;

	/**
	 * Reads a password without showing the password.
	 * 
	 * @return The password entered by the user as a character array (Having the
	 *         password in a character array allows overwriting the
	 *         array/password after usage).
	 */
	char[] readPassword();

	/**
	 * Read password without showing the password; first print the provided
	 * prompt message before the password input.
	 * 
	 * @param aPrompt The prompt printed before reading the password.
	 * 
	 * @return The password entered by the user as a character array (Having the
	 *         password in a character array allows overwriting the
	 *         array/password after usage).
	 */
	char[] readPassword( String aPrompt );

	/**
	 * Create command-line options for the given {@link Option} type.
	 * 
	 * @param aOption The option for which to create the option array.
	 * 
	 * @return The command-line options.
	 */
	@Override
	String[] toOptions( Option<?> aOption );

}
