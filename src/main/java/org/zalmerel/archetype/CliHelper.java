package org.zalmerel.archetype;

import java.io.ByteArrayOutputStream;
import java.io.Console;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.MessageFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.zalmerel.cli.ArgsProbe;
import org.zalmerel.cli.ArgsSyntaxException;
import org.zalmerel.cli.CliArgsParser;
import org.zalmerel.cli.Condition;
import org.zalmerel.cli.Flag;
import org.zalmerel.cli.Operand;
import org.zalmerel.cli.Option;
import org.zalmerel.cli.Term;
import org.zalmerel.data.ExitCode;
import org.zalmerel.document.CanonicalTableOptions;
import org.zalmerel.exception.MessageLocalizer;
import org.zalmerel.exception.UnmarshalException;
import org.zalmerel.logger.DefaultRuntimeLogger;
import org.zalmerel.logger.LogPriority;
import org.zalmerel.logger.RuntimeLogger;
import org.zalmerel.properties.ext.application.ApplicationProperties;
import org.zalmerel.properties.ext.application.CliApplicationProperties;
import org.zalmerel.runtime.Terminal;

/**
 * Command mode archetype: parses the args, loads the configuration, prints the
 * banner and runs a {@link CliHelperCommand} with this {@link CliSupport}.
 * A flag with alias "verbose", "quiet" or "debug" sets that mode; an option
 * with alias "config" names the configuration file. Without it, the
 * configuration is the builder's input stream, else the file or resource
 * "&lt;name&gt;.yaml", else there is none. Args that do not parse print the
 * error and the usage and exit with {@link ExitCode#INVALID_ARGS}.
 */
public class CliHelper implements CliSupport {

	// /////////////////////////////////////////////////////////////////////////
	// CONSTANTS:
	// /////////////////////////////////////////////////////////////////////////

	/**
	 * The default banner font: letters, digits, '-', '.' and ' ', three
	 * columns wide and five lines high.
	 */
	public static final BannerFontPalette DEFAULT_BANNER_FONT_PALETTE = new BannerFontPalette( "A25755B65656C34443D65556E74647F74644G34553H55755I72227J11152K55655L44447M57755N65555O25552P65644Q25563R65655S34216T72222U55557V55552W55775X55255Y55222Z71247075557126227261247361216455711574616634757771222875757975716-00700.00002 00000" );

	private static final String CONFIG = "config";
	private static final String CONFIG_SUFFIX = ".yaml";

	// /////////////////////////////////////////////////////////////////////////
	// VARIABLES:
	// /////////////////////////////////////////////////////////////////////////

	/**
	 * The properties of the configuration and the args.
	 */
	protected final CliApplicationProperties _properties;
	private final CliArgsParser _parser;
	private final CliReporter _reporter;
	private final RuntimeLogger _logger;
	private final CommandShutdown _shutDownHook;
	private final PrintStream _standardOut;
	private final PrintStream _statusOut;
	private final PrintStream _errorOut;
	private final Locale _locale;
	private final Class<?> _messageBundleAnchor;
	private final String _messageBundleName;
	private final Class<?> _resourceClass;
	private final Map<Character, String[]> _bannerFontPalette;
	private final boolean _isDebug;

	// /////////////////////////////////////////////////////////////////////////
	// CONSTRUCTORS:
	// /////////////////////////////////////////////////////////////////////////

	/**
	 * Parses the builder's args and loads the configuration; exits when
	 * either fails.
	 *
	 * @param aBuilder The builder with the application's settings.
	 */
	protected CliHelper( AbstractCliBuilder<?, ?> aBuilder ) {
		_parser = InteractiveRunner.createParser( aBuilder );
		_locale = _parser.getLocale();
		_messageBundleAnchor = aBuilder.messageBundleAnchor;
		_messageBundleName = aBuilder.messageBundleName;
		_resourceClass = toResourceLocator( aBuilder.resourceClass, CliHelper.class );
		_bannerFontPalette = aBuilder.bannerFontPalette;
		_shutDownHook = aBuilder.shutDownHook != null ? aBuilder.shutDownHook : new CommandShutdown( false );
		_standardOut = aBuilder.standardOut != null ? aBuilder.standardOut : System.out;
		_statusOut = aBuilder.statusOut != null ? aBuilder.statusOut : _standardOut;
		_errorOut = aBuilder.errorOut != null ? aBuilder.errorOut : System.err;
		final String[] theArgs = aBuilder.args != null ? aBuilder.args : new String[0];
		try {
			_parser.evalArgs( theArgs );
		}
		catch ( ArgsSyntaxException e ) {
			_errorOut.println( e.getLocalizedMessage( _locale ) );
			_errorOut.println( _parser.toUsage() );
			_shutDownHook.exit( ExitCode.INVALID_ARGS.getStatusCode() );
		}
		_isDebug = isEnabled( aBuilder.argsSyntax, "debug" );
		final OutputMode theMode = isEnabled( aBuilder.argsSyntax, "verbose" ) ? OutputMode.VERBOSE : isEnabled( aBuilder.argsSyntax, "quiet" ) ? OutputMode.QUIET : OutputMode.NORMAL;
		_logger = aBuilder.logger != null ? aBuilder.logger : new DefaultRuntimeLogger( aBuilder.name, new CliContextLogger( _statusOut::println, ( aMessage, aProgress ) -> _statusOut.println( aMessage + " " + Math.round( 100 * aProgress.getProgress() ) + "%" ) ), _isDebug ? LogPriority.TRACE : LogPriority.INFO );
		_reporter = new CliReporter( _logger, _statusOut, _standardOut, _errorOut, theMode, "Progress:", aBuilder.escCodesEnabled );
		_properties = new CliApplicationProperties( aBuilder.argsSyntax, CanonicalTableOptions.builder().withDelimiters( aBuilder.delimiters ).build() );
		_properties.setSyntaxMetrics( _parser.getSyntaxMetrics() );
		_properties.setShortOptionPrefix( _parser.getShortOptionPrefix() );
		_properties.setLongOptionPrefix( _parser.getLongOptionPrefix() );
		_properties.setPrintStream( _statusOut );
		try {
			loadConfigFile( _properties, aBuilder, _resourceClass, _locale, toConfigurationPath( _parser.probeArgs( theArgs ) ) );
		}
		catch ( IOException | ParseException e ) {
			exitOnException( e );
		}
		_properties.putIfAbsent( ApplicationProperties.NAME, aBuilder.name );
		_properties.putIfAbsent( ApplicationProperties.TITLE, aBuilder.title );
		_properties.putIfAbsent( ApplicationProperties.VERSION, _resourceClass.getPackage().getImplementationVersion() );
		_properties.putIfAbsent( ApplicationProperties.DESCRIPTION, aBuilder.description );
		_properties.putIfAbsent( ApplicationProperties.COPYRIGHT, aBuilder.copyright );
		_properties.putIfAbsent( ApplicationProperties.LICENSE, aBuilder.license );
	}

	// /////////////////////////////////////////////////////////////////////////
	// METHODS:
	// /////////////////////////////////////////////////////////////////////////

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void createResourceFile( String aResourcePath, File aTargetFile ) throws IOException {
		if ( aTargetFile.exists() ) {
			return;
		}
		try ( InputStream theResource = _resourceClass.getResourceAsStream( aResourcePath ) ) {
			if ( theResource == null ) {
				throw new FileNotFoundException( toText( "org.zalmerel.archetype.cli.resource.missing", "There is no resource <{0}>.", _locale, aResourcePath ) );
			}
			Files.createDirectories( aTargetFile.toPath().toAbsolutePath().getParent() );
			Files.copy( theResource, aTargetFile.toPath() );
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void createResourceFile( String aResourcePath, String aTargetPath ) throws IOException {
		createResourceFile( aResourcePath, new File( aTargetPath ) );
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void exit( ExitCode aExitCode ) {
		exit( aExitCode.getStatusCode() );
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void exit( int aExitCode ) {
		_reporter.finish();
		_shutDownHook.exit( aExitCode );
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void exitOnException( Throwable aThrowable ) {
		printException( aThrowable );
		exit( ExitCode.FAILURE );
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public ApplicationProperties getApplicationProperties() {
		return _properties;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public CliReporter getCliReporter() {
		return _reporter;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isEmbedded() {
		return _shutDownHook._isEmbedded;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Locale getLocale() {
		return _locale;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String toLocalizedMessage( String aBundleKey, String aDefaultMessage, Object... aArgs ) {
		return toFormatted( MessageLocalizer.toLocalizedMessage( _messageBundleAnchor, _messageBundleName, aBundleKey, aDefaultMessage, _locale ), _locale, aArgs );
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isVerbose() {
		return _reporter.isVerbose();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isQuiet() {
		return _reporter.isQuiet();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isDebug() {
		return _isDebug;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void printException( Throwable aThrowable ) {
		printException( null, aThrowable );
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void printException( String aMessage ) {
		_reporter.error( aMessage );
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void printException( String aMessage, Throwable aThrowable ) {
		if ( aMessage != null ) {
			_reporter.error( aMessage + " - " + aThrowable, aThrowable, _isDebug );
		}
		else {
			_reporter.error( aThrowable, _isDebug );
		}
	}

	/**
	 * Prints the Java, operating system and terminal facts as results.
	 */
	@Override
	public void printSysInfo() {
		for ( String eKey : new String[] { "java.version", "java.vendor", "java.home", "os.name", "os.version", "os.arch", "file.encoding", "user.dir" } ) {
			_reporter.result( eKey + ": " + System.getProperty( eKey ) );
		}
		_reporter.result( "locale: " + _locale );
		_reporter.result( "console: " + Terminal.isConsoleOutput() );
		_reporter.result( "terminal.width: " + Terminal.getTerminalWidth() );
	}

	/**
	 * Prints the name and the version (of the configuration, else of the
	 * resource class's package manifest) as a result.
	 */
	@Override
	public void printVersion() throws IOException {
		_reporter.result( Stream.of( _properties.get( ApplicationProperties.NAME ), _properties.get( ApplicationProperties.VERSION ) ).filter( Objects::nonNull ).collect( Collectors.joining( " " ) ) );
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public char[] readPassword() {
		return readPassword( null );
	}

	/**
	 * Reads the password from the console, else a line from standard input
	 * (the prompt then goes to the status stream).
	 */
	@Override
	public char[] readPassword( String aPrompt ) {
		final Console theConsole = System.console();
		if ( theConsole != null ) {
			return aPrompt != null ? theConsole.readPassword( "%s", aPrompt ) : theConsole.readPassword();
		}
		if ( aPrompt != null ) {
			_statusOut.print( aPrompt );
			_statusOut.flush();
		}
		final ByteArrayOutputStream theLine = new ByteArrayOutputStream();
		try {
			for ( int eByte = System.in.read(); eByte != -1 && eByte != '\n'; eByte = System.in.read() ) {
				if ( eByte != '\r' ) {
					theLine.write( eByte );
				}
			}
		}
		catch ( IOException e ) {
			throw new UncheckedIOException( e );
		}
		final byte[] theBytes = theLine.toByteArray();
		final CharBuffer theChars = Charset.defaultCharset().decode( ByteBuffer.wrap( theBytes ) );
		final char[] thePassword = Arrays.copyOfRange( theChars.array(), theChars.position(), theChars.limit() );
		Arrays.fill( theBytes, (byte) 0 );
		Arrays.fill( theChars.array(), '\0' );
		return thePassword;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String[] toOptions( Option<?> aOption ) {
		return _parser.toOptions( aOption );
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Class<?> getMessageBundleAnchor() {
		return _messageBundleAnchor;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public RuntimeLogger getRuntimeLogger() {
		return _logger;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public PrintStream getStandardPrintStream() {
		return _standardOut;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public PrintStream getErrorPrintStream() {
		return _errorOut;
	}

	/**
	 * Prints the title (else the name) drawn with the banner font palette,
	 * then the header, to the status stream.
	 */
	protected void printBanner() {
		final String theTitle = _properties.get( ApplicationProperties.TITLE ) != null ? _properties.get( ApplicationProperties.TITLE ) : _properties.get( ApplicationProperties.NAME );
		if ( _bannerFontPalette != null && theTitle != null ) {
			final List<StringBuilder> theLines = new ArrayList<>();
			for ( char eChar : theTitle.toCharArray() ) {
				final String[] theGlyph = _bannerFontPalette.getOrDefault( eChar, _bannerFontPalette.get( Character.toUpperCase( eChar ) ) );
				for ( int i = 0; theGlyph != null && i < theGlyph.length; i++ ) {
					if ( i == theLines.size() ) {
						theLines.add( new StringBuilder() );
					}
					theLines.get( i ).append( theGlyph[i] ).append( ' ' );
				}
			}
			theLines.forEach( e -> _statusOut.println( e.toString().stripTrailing() ) );
		}
		_properties.printHeader();
	}

	// /////////////////////////////////////////////////////////////////////////
	// STATIC:
	// /////////////////////////////////////////////////////////////////////////

	/**
	 * Prints the helper's banner (unless quiet) and runs the command; an
	 * exception of the command is printed and ends in a failure exit.
	 */
	static <R extends CliSupport> void executeCommand( R aHelper, CliHelperCommand<? super R> aCommand ) {
		final CliHelper theHelper = aHelper instanceof CtxHelper theContext ? theContext._cliHelper : (CliHelper) aHelper;
		if ( !theHelper.isQuiet() ) {
			theHelper.printBanner();
		}
		try {
			aCommand.execute( aHelper );
		}
		catch ( CommandExit e ) {
			throw e;
		}
		catch ( Exception e ) {
			aHelper.exitOnException( e );
		}
		aHelper.getCliReporter().finish();
	}

	/**
	 * Loads the configuration into the properties: the file of the path, else
	 * the builder's input stream, else the file or resource "&lt;name&gt;.yaml";
	 * nothing when there is none.
	 */
	static void loadConfigFile( ApplicationProperties aProperties, AbstractCliBuilder<?, ?> aBuilder, Class<?> aResourceLocator, Locale aLocale, String aConfigPath ) throws IOException, ParseException {
		if ( aConfigPath == null && aBuilder.inputStream != null ) {
			load( aProperties, aBuilder.inputStream, "-", aLocale );
		}
		else if ( aConfigPath != null || aBuilder.name != null ) {
			final Path theFile = Path.of( aConfigPath != null ? aConfigPath : aBuilder.name + CONFIG_SUFFIX );
			try ( InputStream theConfiguration = aConfigPath != null || Files.isRegularFile( theFile ) ? Files.newInputStream( theFile ) : aResourceLocator.getResourceAsStream( "/" + theFile ) ) {
				if ( theConfiguration != null ) {
					load( aProperties, theConfiguration, theFile.toString(), aLocale );
				}
			}
		}
	}

	/**
	 * Returns the class whose resources are read.
	 */
	static Class<?> toResourceLocator( Class<?> aResourceClass, Class<?> aDefaultClass ) {
		return aResourceClass != null ? aResourceClass : aDefaultClass;
	}

	/**
	 * Returns the value of the args' option with alias "config", else null.
	 */
	static String toConfigurationPath( ArgsProbe aProbe ) {
		for ( Operand<?> eOperand : aProbe.getOperands() ) {
			if ( CONFIG.equals( eOperand.getAlias() ) && eOperand.hasValue() ) {
				return eOperand.getValue().toString();
			}
		}
		return null;
	}

	/**
	 * Returns the text of the key from the bundle named after this class
	 * (else the default), filled with the arguments.
	 */
	static String toText( String aKey, String aDefault, Locale aLocale, Object... aArgs ) {
		return toFormatted( MessageLocalizer.toLocalizedMessage( CliHelper.class, CliHelper.class.getName(), aKey, aDefault, aLocale ), aLocale, aArgs );
	}

	private static String toFormatted( String aPattern, Locale aLocale, Object... aArgs ) {
		return aArgs == null || aArgs.length == 0 ? aPattern : new MessageFormat( aPattern, aLocale ).format( aArgs );
	}

	private static void load( ApplicationProperties aProperties, InputStream aConfiguration, String aSource, Locale aLocale ) throws ParseException {
		try {
			aProperties.load( aConfiguration );
		}
		catch ( UnmarshalException e ) {
			final ParseException theException = new ParseException( toText( "org.zalmerel.archetype.cli.config.invalid", "The configuration <{0}> is no valid YAML: {1}", aLocale, aSource, e.getMessage() ), 0 );
			theException.initCause( e );
			throw theException;
		}
	}

	private static boolean isEnabled( Term aArgsSyntax, String aAlias ) {
		final Operand<?>[] theOperands = aArgsSyntax instanceof Condition theCondition ? theCondition.toOperands() : aArgsSyntax instanceof Operand<?> theOperand ? new Operand<?>[] { theOperand } : new Operand<?>[0];
		return Arrays.stream( theOperands ).anyMatch( e -> e instanceof Flag theFlag && aAlias.equals( theFlag.getAlias() ) && theFlag.isEnabled() );
	}

	// /////////////////////////////////////////////////////////////////////////
	// INNER CLASSES:
	// /////////////////////////////////////////////////////////////////////////

	/**
	 * The builder of a {@link CliHelper}.
	 *
	 * @param <B> The builder's own type.
	 */
	public abstract static class Builder<B extends Builder<B>> extends AbstractCliBuilder<B, CliHelper> {

		/**
		 * {@inheritDoc}
		 */
		@Override
		public CliHelper build() {
			applyBannerDefaults();
			return new CliHelper( this );
		}
	}

	/**
	 * A banner font: the glyph lines of each character it draws.
	 */
	public static final class BannerFontPalette {

		private final Map<Character, String[]> _palette = new HashMap<>();

		private BannerFontPalette( String aGlyphs ) {
			// Each glyph is its character and five octal digits, one per line,
			// whose bits 4, 2 and 1 mark the inked columns.
			for ( int i = 0; i < aGlyphs.length(); i += 6 ) {
				final String[] theLines = new String[5];
				for ( int j = 0; j < theLines.length; j++ ) {
					final int theBits = aGlyphs.charAt( i + 1 + j ) - '0';
					theLines[j] = ( ( theBits & 4 ) != 0 ? "#" : " " ) + ( ( theBits & 2 ) != 0 ? "#" : " " ) + ( ( theBits & 1 ) != 0 ? "#" : " " );
				}
				_palette.put( aGlyphs.charAt( i ), theLines );
			}
		}

		/**
		 * Returns the glyph lines by character.
		 *
		 * @return The unmodifiable palette.
		 */
		public Map<Character, String[]> getPalette() {
			return Collections.unmodifiableMap( _palette );
		}
	}

	/**
	 * Decides how an exit ends: the JVM, or (embedded) a {@link CommandExit}
	 * thrown to the caller.
	 */
	public static class CommandShutdown {

		private final boolean _isEmbedded;

		/**
		 * @param isEmbedded True to throw a {@link CommandExit} instead of
		 *        ending the JVM.
		 */
		public CommandShutdown( boolean isEmbedded ) {
			_isEmbedded = isEmbedded;
		}

		void exit( int aStatusCode ) {
			if ( _isEmbedded ) {
				throw new CommandExit( aStatusCode );
			}
			System.exit( aStatusCode );
		}
	}

	/**
	 * Thrown by an embedded exit, carrying its status.
	 */
	public static class CommandExit extends RuntimeException {

		private static final long serialVersionUID = 1L;

		final int _statusCode;

		CommandExit( int aStatusCode ) {
			super( "Exit with status <" + aStatusCode + ">." );
			_statusCode = aStatusCode;
		}
	}
}
