package org.zalmerel.archetype;

import java.io.IOException;
import java.io.UncheckedIOException;

import com.googlecode.lanterna.gui2.Component;
import com.googlecode.lanterna.terminal.DefaultTerminalFactory;
import com.googlecode.lanterna.terminal.Terminal;

import org.zalmerel.cli.CliArgsParser;
import org.zalmerel.cli.Condition;
import org.zalmerel.cli.Term;
import org.zalmerel.cli.ext.tui.TuiCliApplication;
import org.zalmerel.cli.ext.tui.TuiColorMetrics;
import org.zalmerel.cli.ext.tui.TuiColorScheme;
import org.zalmerel.cli.ext.tui.TuiFlag;

/**
 * Holds the {@link TuiRunner} of the TUI archetypes.
 */
final class TuiHelper {

	private TuiHelper() {}

	/**
	 * Builds the text UI window form from a builder's settings and runs it.
	 */
	static final class TuiRunner {

		private TuiRunner() {}

		/**
		 * Runs the window form on Lanterna's default terminal.
		 *
		 * @param aBuilder The builder providing the application's settings.
		 * @param aColorMetrics The colors, null for {@link TuiColorScheme#DEFAULT}.
		 * @param aCommand The command run from the form.
		 * @param aContent The caller's extra component or null.
		 */
		static <R extends CliSupport> void run( AbstractCliBuilder<?, R> aBuilder, TuiColorMetrics aColorMetrics, CliHelperCommand<? super R> aCommand, Component aContent ) {
			try ( Terminal theTerminal = new DefaultTerminalFactory().createTerminal() ) {
				run( aBuilder, aColorMetrics, aCommand, aContent, theTerminal );
			}
			catch ( IOException e ) {
				throw new UncheckedIOException( "Unable to open the terminal.", e );
			}
		}

		/**
		 * Runs the window form on the given terminal.
		 *
		 * @param aBuilder The builder providing the application's settings.
		 * @param aColorMetrics The colors, null for {@link TuiColorScheme#DEFAULT}.
		 * @param aCommand The command run from the form.
		 * @param aContent The caller's extra component or null.
		 * @param aTerminal The terminal to draw on.
		 */
		static <R extends CliSupport> void run( AbstractCliBuilder<?, R> aBuilder, TuiColorMetrics aColorMetrics, CliHelperCommand<? super R> aCommand, Component aContent, Terminal aTerminal ) {
			// The configuration is read once into bytes, shared by the command and the initial
			// properties.
			final byte[] theConfiguration = InteractiveRunner.toConfiguration( aBuilder );
			final CliArgsParser theParser = InteractiveRunner.createParser( aBuilder );
			final String[] theArgs = InteractiveRunner.toInitialArgs( aBuilder, theParser, TuiFlag.class );
			final TuiCliApplication.Builder theApplicationBuilder = TuiCliApplication.builder( theParser, InteractiveRunner.createCommand( aBuilder, theConfiguration, aCommand ) ).withInitialArgs( theArgs ).withTitle( aBuilder.name ).withContent( aContent ).withColorMetrics( aColorMetrics != null ? aColorMetrics : TuiColorScheme.DEFAULT );
			InteractiveRunner.withInitialProperties( theApplicationBuilder::withInitialValue, aBuilder, theParser, theArgs, theConfiguration );
			try {
				theApplicationBuilder.build().run( aTerminal );
			}
			catch ( IOException e ) {
				throw new UncheckedIOException( "Unable to run the text UI.", e );
			}
		}

		/**
		 * Returns the syntax as it is when it holds a {@link TuiFlag}, else the
		 * syntax with an optional {@link TuiFlag} beside it, or that alone for
		 * no syntax.
		 *
		 * @param aArgsSyntax The syntax or null.
		 *
		 * @return The syntax accepting the TUI flag.
		 */
		static Term toArgsSyntax( Term aArgsSyntax ) {
			if ( aArgsSyntax instanceof TuiFlag || ( aArgsSyntax instanceof Condition theCondition && theCondition.toOperand( TuiFlag.class ) != null ) ) {
				return aArgsSyntax;
			}
			final Term theFlag = new Condition( Condition.Kind.ANY, new TuiFlag() );
			return aArgsSyntax != null ? new Condition( Condition.Kind.REQUIRED, aArgsSyntax, theFlag ) : theFlag;
		}
	}
}
