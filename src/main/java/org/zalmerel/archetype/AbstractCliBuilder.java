package org.zalmerel.archetype;

import java.io.InputStream;
import java.io.PrintStream;
import java.util.Locale;
import java.util.Map;

import org.zalmerel.cli.SyntaxMetrics;
import org.zalmerel.cli.Term;
import org.zalmerel.logger.RuntimeLogger;
import org.zalmerel.runtime.Terminal;

/**
 * The settings of a command line application shared by the archetypes'
 * builders; {@link #build()} makes the {@link CliSupport} and
 * {@link #run(CliHelperCommand)} runs a command with it.
 *
 * @param <B> The builder's own type.
 * @param <R> The type of the {@link CliSupport} built.
 */
@SuppressWarnings( "unchecked" )
public abstract class AbstractCliBuilder<B extends AbstractCliBuilder<B, R>, R extends CliSupport> implements Cloneable {

	// /////////////////////////////////////////////////////////////////////////
	// VARIABLES:
	// /////////////////////////////////////////////////////////////////////////

	String[] args;
	Term argsSyntax;
	String name;
	String title;
	String description;
	String copyright;
	String license;
	String[] examples;
	Locale locale;
	Class<?> messageBundleAnchor;
	String messageBundleName;
	SyntaxMetrics syntaxMetrics;
	String shortOptionPrefix;
	String longOptionPrefix;
	InputStream inputStream;
	char[] delimiters;
	Class<?> resourceClass;
	PrintStream standardOut;
	PrintStream statusOut;
	PrintStream errorOut;
	boolean escCodesEnabled = Terminal.isConsoleOutput();
	CliHelper.CommandShutdown shutDownHook;
	RuntimeLogger logger;
	Map<Character, String[]> bannerFontPalette;

	// /////////////////////////////////////////////////////////////////////////
	// BUILDER:
	// /////////////////////////////////////////////////////////////////////////

	/**
	 * @param aArgs The command line args.
	 * @return This builder.
	 */
	public B withArgs( String... aArgs ) {
		args = aArgs;
		return (B) this;
	}

	/**
	 * @param aArgsSyntax The syntax the args are parsed with.
	 * @return This builder.
	 */
	public B withArgsSyntax( Term aArgsSyntax ) {
		argsSyntax = aArgsSyntax;
		return (B) this;
	}

	/**
	 * @param aName The application's name (its command, its configuration
	 *        file's base name).
	 * @return This builder.
	 */
	public B withName( String aName ) {
		name = aName;
		return (B) this;
	}

	/**
	 * @param aTitle The application's title.
	 * @return This builder.
	 */
	public B withTitle( String aTitle ) {
		title = aTitle;
		return (B) this;
	}

	/**
	 * @param aDescription The application's description.
	 * @return This builder.
	 */
	public B withDescription( String aDescription ) {
		description = aDescription;
		return (B) this;
	}

	/**
	 * @param aCopyright The application's copyright.
	 * @return This builder.
	 */
	public B withCopyright( String aCopyright ) {
		copyright = aCopyright;
		return (B) this;
	}

	/**
	 * @param aLicense The application's license.
	 * @return This builder.
	 */
	public B withLicense( String aLicense ) {
		license = aLicense;
		return (B) this;
	}

	/**
	 * @param aExamples Example command lines for the help text.
	 * @return This builder.
	 */
	public B withExamples( String... aExamples ) {
		examples = aExamples;
		return (B) this;
	}

	/**
	 * @param aLocale The locale of the messages (default
	 *        {@link org.zalmerel.exception.MessageLocale#toLocale()}).
	 * @return This builder.
	 */
	public B withLocale( Locale aLocale ) {
		locale = aLocale;
		return (B) this;
	}

	/**
	 * @param aAnchor The class whose class loader finds the message bundle.
	 * @param aBundleName The message bundle's name.
	 * @return This builder.
	 */
	public B withMessageBundle( Class<?> aAnchor, String aBundleName ) {
		messageBundleAnchor = aAnchor;
		messageBundleName = aBundleName;
		return (B) this;
	}

	/**
	 * @param aSyntaxMetrics The notation of the usage text.
	 * @return This builder.
	 */
	public B withSyntaxMetrics( SyntaxMetrics aSyntaxMetrics ) {
		syntaxMetrics = aSyntaxMetrics;
		return (B) this;
	}

	/**
	 * @param aShortOptionPrefix The prefix of short options (default "-").
	 * @return This builder.
	 */
	public B withShortOptionPrefix( String aShortOptionPrefix ) {
		shortOptionPrefix = aShortOptionPrefix;
		return (B) this;
	}

	/**
	 * @param aLongOptionPrefix The prefix of long options (default "--").
	 * @return This builder.
	 */
	public B withLongOptionPrefix( String aLongOptionPrefix ) {
		longOptionPrefix = aLongOptionPrefix;
		return (B) this;
	}

	/**
	 * @param aInputStream The configuration (YAML), used when no option with
	 *        alias "config" is given.
	 * @return This builder.
	 */
	public B withInputStream( InputStream aInputStream ) {
		inputStream = aInputStream;
		return (B) this;
	}

	/**
	 * @param aDelimiters The delimiters accepted in configuration keys.
	 * @return This builder.
	 */
	public B withDelimiters( char... aDelimiters ) {
		delimiters = aDelimiters;
		return (B) this;
	}

	/**
	 * @param aResourceClass The class whose resources are read.
	 * @return This builder.
	 */
	public B withResourceClass( Class<?> aResourceClass ) {
		resourceClass = aResourceClass;
		return (B) this;
	}

	/**
	 * @param aStandardOut The stream for results (default standard out).
	 * @return This builder.
	 */
	public B withStandardOut( PrintStream aStandardOut ) {
		standardOut = aStandardOut;
		return (B) this;
	}

	/**
	 * @param aStatusOut The stream for the banner, statuses and progress
	 *        (default the standard out set).
	 * @return This builder.
	 */
	public B withStatusOut( PrintStream aStatusOut ) {
		statusOut = aStatusOut;
		return (B) this;
	}

	/**
	 * @param aErrorOut The stream for errors (default standard error).
	 * @return This builder.
	 */
	public B withErrorOut( PrintStream aErrorOut ) {
		errorOut = aErrorOut;
		return (B) this;
	}

	/**
	 * @param isEscCodesEnabled Whether escape codes may be printed (default:
	 *        when on a console).
	 * @return This builder.
	 */
	public B withEscCodesEnabled( boolean isEscCodesEnabled ) {
		escCodesEnabled = isEscCodesEnabled;
		return (B) this;
	}

	/**
	 * @param aShutDownHook How exits end (default: ending the JVM).
	 * @return This builder.
	 */
	public B withShutDownHook( CliHelper.CommandShutdown aShutDownHook ) {
		shutDownHook = aShutDownHook;
		return (B) this;
	}

	/**
	 * @param aLogger The logger of verbose mode (default: lines on the status
	 *        stream).
	 * @return This builder.
	 */
	public B withLogger( RuntimeLogger aLogger ) {
		logger = aLogger;
		return (B) this;
	}

	/**
	 * @param aBannerFontPalette The glyph lines of each character the banner's
	 *        title is drawn with.
	 * @return This builder.
	 */
	public B withBannerFontPalette( Map<Character, String[]> aBannerFontPalette ) {
		bannerFontPalette = aBannerFontPalette;
		return (B) this;
	}

	// /////////////////////////////////////////////////////////////////////////
	// METHODS:
	// /////////////////////////////////////////////////////////////////////////

	/**
	 * Returns a shallow copy of this builder (of the same class).
	 *
	 * @return The copy.
	 */
	public B copy() {
		try {
			return (B) clone();
		}
		catch ( CloneNotSupportedException e ) {
			throw new IllegalStateException( e );
		}
	}

	/**
	 * Sets the default banner font when none is set.
	 */
	protected void applyBannerDefaults() {
		if ( bannerFontPalette == null ) {
			bannerFontPalette = CliHelper.DEFAULT_BANNER_FONT_PALETTE.getPalette();
		}
	}

	/**
	 * Builds the {@link CliSupport}: parses the args and loads the
	 * configuration; exits on failure.
	 *
	 * @return The {@link CliSupport}.
	 */
	public abstract R build();

	/**
	 * Builds the {@link CliSupport}, prints the banner and runs the command;
	 * an exception of the command is printed and ends in a failure exit.
	 *
	 * @param aCommand The command.
	 */
	public void run( CliHelperCommand<? super R> aCommand ) {
		CliHelper.executeCommand( build(), aCommand );
	}
}
