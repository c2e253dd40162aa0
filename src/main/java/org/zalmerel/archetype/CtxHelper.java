package org.zalmerel.archetype;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Locale;

import org.zalmerel.cli.Option;
import org.zalmerel.data.ExitCode;
import org.zalmerel.logger.RuntimeLogger;
import org.zalmerel.properties.ext.application.ApplicationProperties;

/**
 * The {@link CliSupport} handed to the commands of the context archetypes:
 * wraps a {@link CliHelper} and answers as it does.
 */
public class CtxHelper implements CliSupport {

	final CliHelper _cliHelper;

	// /////////////////////////////////////////////////////////////////////////
	// CONSTRUCTORS:
	// /////////////////////////////////////////////////////////////////////////

	/**
	 * Wraps a {@link CliHelper} made from the builder.
	 *
	 * @param aBuilder The builder with the application's settings.
	 */
	protected CtxHelper( AbstractCliBuilder<?, ?> aBuilder ) {
		this( new CliHelper( aBuilder ) );
	}

	/**
	 * Wraps the given {@link CliHelper}.
	 *
	 * @param aCliHelper The helper to wrap.
	 */
	protected CtxHelper( CliHelper aCliHelper ) {
		_cliHelper = aCliHelper;
	}

	// /////////////////////////////////////////////////////////////////////////
	// METHODS:
	// /////////////////////////////////////////////////////////////////////////

	/**
	 * Returns a new {@link CtxHelper} builder.
	 *
	 * @return The builder.
	 */
	public static Builder<?> builder() {
		return new Builder<>();
	}

	/** {@inheritDoc} */
	@Override
	public void createResourceFile( String aResourcePath, File aTargetFile ) throws IOException {
		_cliHelper.createResourceFile( aResourcePath, aTargetFile );
	}

	/** {@inheritDoc} */
	@Override
	public void createResourceFile( String aResourcePath, String aTargetPath ) throws IOException {
		_cliHelper.createResourceFile( aResourcePath, aTargetPath );
	}

	/** {@inheritDoc} */
	@Override
	public void exit( ExitCode aExitCode ) {
		_cliHelper.exit( aExitCode );
	}

	/** {@inheritDoc} */
	@Override
	public void exit( int aExitCode ) {
		_cliHelper.exit( aExitCode );
	}

	/** {@inheritDoc} */
	@Override
	public void exitOnException( Throwable aThrowable ) {
		_cliHelper.exitOnException( aThrowable );
	}

	/** {@inheritDoc} */
	@Override
	public ApplicationProperties getApplicationProperties() {
		return _cliHelper.getApplicationProperties();
	}

	/** {@inheritDoc} */
	@Override
	public CliReporter getCliReporter() {
		return _cliHelper.getCliReporter();
	}

	/** {@inheritDoc} */
	@Override
	public boolean isEmbedded() {
		return _cliHelper.isEmbedded();
	}

	/** {@inheritDoc} */
	@Override
	public Locale getLocale() {
		return _cliHelper.getLocale();
	}

	/** {@inheritDoc} */
	@Override
	public String toLocalizedMessage( String aBundleKey, String aDefaultMessage, Object... aArgs ) {
		return _cliHelper.toLocalizedMessage( aBundleKey, aDefaultMessage, aArgs );
	}

	/** {@inheritDoc} */
	@Override
	public boolean isVerbose() {
		return _cliHelper.isVerbose();
	}

	/** {@inheritDoc} */
	@Override
	public boolean isQuiet() {
		return _cliHelper.isQuiet();
	}

	/** {@inheritDoc} */
	@Override
	public boolean isDebug() {
		return _cliHelper.isDebug();
	}

	/** {@inheritDoc} */
	@Override
	public void printException( Throwable aThrowable ) {
		_cliHelper.printException( aThrowable );
	}

	/** {@inheritDoc} */
	@Override
	public void printException( String aMessage ) {
		_cliHelper.printException( aMessage );
	}

	/** {@inheritDoc} */
	@Override
	public void printException( String aMessage, Throwable aThrowable ) {
		_cliHelper.printException( aMessage, aThrowable );
	}

	/** {@inheritDoc} */
	@Override
	public void printSysInfo() {
		_cliHelper.printSysInfo();
	}

	/** {@inheritDoc} */
	@Override
	public void printVersion() throws IOException {
		_cliHelper.printVersion();
	}

	/** {@inheritDoc} */
	@Override
	public char[] readPassword() {
		return _cliHelper.readPassword();
	}

	/** {@inheritDoc} */
	@Override
	public char[] readPassword( String aPrompt ) {
		return _cliHelper.readPassword( aPrompt );
	}

	/** {@inheritDoc} */
	@Override
	public String[] toOptions( Option<?> aOption ) {
		return _cliHelper.toOptions( aOption );
	}

	/** {@inheritDoc} */
	@Override
	public Class<?> getMessageBundleAnchor() {
		return _cliHelper.getMessageBundleAnchor();
	}

	/** {@inheritDoc} */
	@Override
	public RuntimeLogger getRuntimeLogger() {
		return _cliHelper.getRuntimeLogger();
	}

	/** {@inheritDoc} */
	@Override
	public PrintStream getStandardPrintStream() {
		return _cliHelper.getStandardPrintStream();
	}

	/** {@inheritDoc} */
	@Override
	public PrintStream getErrorPrintStream() {
		return _cliHelper.getErrorPrintStream();
	}

	// /////////////////////////////////////////////////////////////////////////
	// INNER CLASS:
	// /////////////////////////////////////////////////////////////////////////

	/**
	 * The builder of a {@link CtxHelper}.
	 *
	 * @param <B> The builder's own type.
	 */
	public static class Builder<B extends Builder<B>> extends AbstractCliBuilder<B, CtxHelper> {

		/** {@inheritDoc} */
		@Override
		public CtxHelper build() {
			applyBannerDefaults();
			return new CtxHelper( this );
		}
	}
}
