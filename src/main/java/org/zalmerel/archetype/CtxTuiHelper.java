package org.zalmerel.archetype;

import com.googlecode.lanterna.gui2.Component;

import java.util.Objects;

import org.zalmerel.cli.Term;
import org.zalmerel.cli.ext.tui.TuiColorConfiguration;
import org.zalmerel.cli.ext.tui.TuiColorMetrics;
import org.zalmerel.cli.ext.tui.TuiColorMetricsAccessor;
import org.zalmerel.cli.ext.tui.TuiColorScheme;
import org.zalmerel.cli.ext.tui.TuiFlag;
import org.zalmerel.mixin.ContentAccessor;
import org.zalmerel.runtime.Terminal;

/**
 * Interactive context archetype with built-in TUI support. The interactive TUI
 * window is launched when the long option of the registered {@link TuiFlag} is
 * among the command-line arguments, or when no command-line arguments have
 * been given, the program runs on a console and opening the TUI on empty
 * arguments has been enabled. Otherwise the command-line arguments are
 * executed in command mode [CLI mode].
 */
public class CtxTuiHelper extends CtxHelper {

	// /////////////////////////////////////////////////////////////////////////
	// CONSTRUCTORS:
	// /////////////////////////////////////////////////////////////////////////

	private CtxTuiHelper( AbstractCliBuilder<?, ?> aBuilder ) {
		super( aBuilder );
	}

	// /////////////////////////////////////////////////////////////////////////
	// METHODS:
	// /////////////////////////////////////////////////////////////////////////

	/**
	 * Creates an interactive context TUI command line application builder.
	 *
	 * @return The builder to build the interactive command line application.
	 */
	public static Builder builder() {
		return new CtxTuiHelper.Builder();
	}

	// /////////////////////////////////////////////////////////////////////////
	// INNER CLASS:
	// /////////////////////////////////////////////////////////////////////////

	/**
	 * The builder for building an interactive command line application.
	 */
	public static class Builder extends CtxHelper.Builder<CtxTuiHelper.Builder> implements TuiColorMetricsAccessor.TuiColorMetricsBuilder<CtxTuiHelper.Builder>, ContentAccessor.ContentBuilder<Component, CtxTuiHelper.Builder> {

		/**
		 * False by default, so empty arguments run command mode unless enabled.
		 */
		private boolean _isTuiOnEmptyArgs;
		private TuiColorConfiguration _colorMetrics;
		private Component _content;

		public Builder() {}

		/** {@inheritDoc} */
		@Override
		public Builder withContent( Component aContent ) {
			_content = aContent;
			return this;
		}

		/**
		 * Enables opening the TUI window when no command-line arguments have
		 * been specified. Defaults to {@code false}.
		 *
		 * @param isEnabled True when entering the application without any
		 *        arguments shall open the TUI window.
		 *
		 * @return The builder for chained operations.
		 */
		public Builder withTuiOnEmptyArgs( boolean isEnabled ) {
			_isTuiOnEmptyArgs = isEnabled;
			return this;
		}

		/**
		 * {@inheritDoc}
		 * <p>
		 * The syntax is prepared for TUI usage before being applied.
		 * </p>
		 */
		@Override
		public Builder withArgsSyntax( Term aArgsSyntax ) {
			// Every syntax set through this builder is first prepared by the TUI runner, so the
			// parent only ever stores the prepared term that isTuiLaunch later searches for the
			// flag.
			return super.withArgsSyntax( TuiHelper.TuiRunner.toArgsSyntax( aArgsSyntax ) );
		}

		/**
		 * Returns the color metrics set via {@link #withColorMetrics(TuiColorMetrics)}
		 * or the default color scheme if none has been set.
		 *
		 * @return The {@link TuiColorMetrics} to be used.
		 */
		public TuiColorMetrics getColorMetrics() {
			// Null means no color metrics were set, so the default scheme stands in.
			return _colorMetrics != null ? _colorMetrics : TuiColorScheme.DEFAULT;
		}

		/**
		 * Sets the color metrics to be applied via
		 * {@link #getColorMetrics()}.
		 *
		 * @param aColorMetrics The {@link TuiColorMetrics} to be set.
		 *
		 * @return This builder instance for applying multiple build
		 *         operations.
		 */
		@Override
		public Builder withColorMetrics( TuiColorMetrics aColorMetrics ) {
			// Stored as a TuiColorConfiguration, a copy of the given colors taken at this call.
			_colorMetrics = new TuiColorConfiguration( aColorMetrics );
			return this;
		}

		/** {@inheritDoc} */
		@Override
		public void run( CliHelperCommand<? super CtxHelper> aCommand ) {
			Objects.requireNonNull( aCommand, "The command must not be null." );
			// The console check only matters for the empty-arguments rule; the flag alone opens
			// the TUI even when output is not a console.
			if ( isTuiLaunch( Terminal.isConsoleOutput() ) ) {
				runTui( aCommand );
			}
			else {
				super.run( aCommand );
			}
		}

		/**
		 * Runs the command line interface for your application by the
		 * provided command using the standard
		 * {@link com.googlecode.lanterna.terminal.Terminal}.
		 *
		 * @param aCommand The command to be applied for the command line
		 *        application.
		 */
		public void runTui( CliHelperCommand<? super CtxHelper> aCommand ) {
			// Passes the field as it is, which is null when withColorMetrics was never called,
			// rather than the default that getColorMetrics() returns.
			TuiHelper.TuiRunner.run( this, _colorMetrics, aCommand, _content );
		}

		/**
		 * Runs the command line interface for your application by the
		 * provided command using the provided terminal.
		 *
		 * @param aTerminal The {@link com.googlecode.lanterna.terminal.Terminal} to
		 *        use.
		 * @param aCommand The command to be applied for the command line
		 *        application.
		 */
		public void runTui( com.googlecode.lanterna.terminal.Terminal aTerminal, CliHelperCommand<? super CtxHelper> aCommand ) {
			// A null terminal is rejected here, before the runner is entered.
			TuiHelper.TuiRunner.run( this, _colorMetrics, aCommand, _content, Objects.requireNonNull( aTerminal, "The terminal must not be null." ) );
		}

		/**
		 * Creates a new interactive command line application instance based on
		 * the properties configured within this builder.
		 *
		 * @return The interactive command line application as configured by
		 *         this builder.
		 */
		@Override
		public CtxTuiHelper build() {
			// Banner defaults must be applied before the instance is constructed, because the
			// constructor reads this builder.
			applyBannerDefaults();
			return new CtxTuiHelper( this );
		}

		boolean isTuiLaunch( boolean isInteractive ) {
			// True when the TUI flag's long option is among the arguments, or when arguments are
			// null or empty, the output is interactive and the TUI-on-empty-args option is
			// enabled.
			return InteractiveRunner.isLaunch( this, TuiFlag.class, isInteractive, _isTuiOnEmptyArgs );
		}
	}
}
