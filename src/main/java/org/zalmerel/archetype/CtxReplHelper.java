package org.zalmerel.archetype;

import java.util.Objects;

import org.zalmerel.cli.ext.repl.ReplFlag;
import org.zalmerel.runtime.Terminal;

/**
 * Console-REPL-posture runner: like {@link CtxHelper} additionally offering a
 * REPL - REad, Print, and Loop - mode.
 *
 * Whether the REPL is launched is decided by the {@link ReplFlag}, following
 * {@link InteractiveRunner}.
 */
public class CtxReplHelper extends CtxHelper {

	// /////////////////////////////////////////////////////////////////////////
	// CONSTRUCTOR:
	// /////////////////////////////////////////////////////////////////////////

	private CtxReplHelper( AbstractCliBuilder<?, ?> aBuilder ) {
		super( aBuilder );
	}

	// /////////////////////////////////////////////////////////////////////////
	// BUILDER:
	// /////////////////////////////////////////////////////////////////////////

	/**
	 * Returns a new {@link CtxReplHelper} builder.
	 *
	 * @return The {@link CtxReplHelper} builder.
	 */
	public static CtxReplHelper.Builder builder() {
		return new CtxReplHelper.Builder();
	}

	/**
	 * Builder for an interactive (console) run: like {@link CtxHelper.Builder}
	 * additionally offering a REPL - REad, Print, and Loop - mode.
	 *
	 * Whether the REPL is launched is decided by the {@link ReplFlag},
	 * following {@link InteractiveRunner}.
	 */
	public static class Builder extends CtxHelper.Builder<CtxReplHelper.Builder> {

		/**
		 * Defaults to false, so empty arguments alone do not start the REPL unless this is
		 * enabled.
		 */
		private boolean _isReplOnEmptyArgs;

		/**
		 * The provided flag determines whether the REPL - REad, Print, and
		 * Loop - mode is to be launched in case the input arguments are empty
		 * (ie. when there are no arguments passed at all).
		 * 
		 * @param isEnabled True in case the REPL - REad, Print, and Loop - mode
		 *        is to be launched in case the input arguments are empty.
		 * 
		 * @return This builder as of the Builder pattern.
		 */
		public CtxReplHelper.Builder withReplOnEmptyArgs( boolean isEnabled ) {
			_isReplOnEmptyArgs = isEnabled;
			return this;
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public void run( CliHelperCommand<? super CtxHelper> aCommand ) {
			Objects.requireNonNull( aCommand, "aCommand" );
			// Whether output goes to a console is passed as the interactive input for the REPL
			// decision.
			if ( isReplLaunch( Terminal.isConsoleOutput() ) ) {
				runRepl( aCommand );
			}
			else {
				super.run( aCommand );
			}
		}

		/**
		 * Runs the given command inside a REPL - REad, Print, and Loop -
		 * environment. This method is called by
		 * {@link #run(CliHelperCommand)} when the REPL posture applies.
		 *
		 * @param aCommand The command to run inside the REPL environment.
		 */
		public void runRepl( CliHelperCommand<? super CtxHelper> aCommand ) {
			// Delegates to the REPL runner of ReplHelper, which receives this builder's
			// configuration.
			ReplHelper.ReplRunner.run( this, aCommand );
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public CtxReplHelper build() {
			// Banner defaults are applied before construction, because the helper is created from
			// this builder's state.
			applyBannerDefaults();
			return new CtxReplHelper( this );
		}

		/**
		 * Whether a console launch should render the REPL rather than execute a
		 * CLI command in the main terminal.
		 * 
		 * @param isInteractive Whether this console launch runs interactively.
		 * 
		 * @return True in case the REPL front-end is to be launched.
		 */
		boolean isReplLaunch( boolean isInteractive ) {
			// Combines the ReplFlag, the interactive input and the empty-arguments setting through
			// InteractiveRunner.isLaunch.
			return InteractiveRunner.isLaunch( this, ReplFlag.class, isInteractive, _isReplOnEmptyArgs );
		}
	}
}
