package org.zalmerel.archetype;

import java.util.Objects;

import javafx.scene.Node;
import javafx.stage.Stage;

import org.zalmerel.cli.ext.gui.GuiFlag;
import org.zalmerel.mixin.ContentAccessor;

/**
 * GUI-posture runner: devolves command execution (and UI rendering) to JavaFX
 * through {@link GuiHelper}, while the command context handed to the command is
 * a {@link CtxHelper}. The root UI content is a {@link Node}.
 *
 * Whether to render the GUI or fall back to a console launch follows
 * {@link InteractiveRunner} with the {@link GuiFlag}.
 */
public class CtxGuiHelper extends CtxHelper {

	// /////////////////////////////////////////////////////////////////////////
	// CONSTRUCTOR:
	// /////////////////////////////////////////////////////////////////////////

	private CtxGuiHelper( CtxGuiHelper.Builder aBuilder ) {
		// The builder configures a GuiHelper, which is then handed to the CtxHelper constructor.
		super( new GuiHelper( aBuilder ) );
	}

	// /////////////////////////////////////////////////////////////////////////
	// BUILDER:
	// /////////////////////////////////////////////////////////////////////////

	/**
	 * Returns a new {@link CtxGuiHelper} builder.
	 *
	 * @return The {@link CtxGuiHelper} builder.
	 */
	public static CtxGuiHelper.Builder builder() {
		return new CtxGuiHelper.Builder();
	}

	/**
	 * Builder wiring a GUI run: the root UI {@link Node} is provided via
	 * {@link #withContent(Node)}, and the {@link GuiFlag} decides the launch
	 * posture at {@link #run(CliHelperCommand)} time.
	 */
	public static class Builder extends CtxHelper.Builder<CtxGuiHelper.Builder> implements ContentAccessor.ContentBuilder<Node, CtxGuiHelper.Builder> {

		/**
		 * Stays null when withContent(Node) is never called, and is passed to the GUI application
		 * as it is.
		 */
		private Node _content;

		/**
		 * {@inheritDoc}
		 */
		@Override
		public CtxGuiHelper.Builder withContent( Node aContent ) {
			_content = aContent;
			return this;
		}

		/**
		 * Runs the given command inside a GUI application shown on the
		 * caller-provided primary {@link Stage}.
		 * 
		 * @param aStage The primary stage of the application.
		 * @param aCommand The command to run.
		 */
		public void runGui( Stage aStage, CliHelperCommand<? super CtxHelper> aCommand ) {
			Objects.requireNonNull( aCommand, "The command must not be null." );
			// Shows the application on the caller's stage, whereas runGui(CliHelperCommand) calls
			// run() on the created application.
			GuiHelper.GuiRunner.createApplication( this, _content, aCommand ).show( aStage );
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public void run( CliHelperCommand<? super CtxHelper> aCommand ) {
			Objects.requireNonNull( aCommand, "The command must not be null." );
			// Passes false for both the interactive and the empty-arguments inputs of
			// InteractiveRunner.isLaunch, so only the GuiFlag outcome selects the GUI.
			if ( InteractiveRunner.isLaunch( this, GuiFlag.class, false, false ) ) {
				runGui( aCommand );
			}
			else {
				// Without the GUI posture, the command runs as a plain CtxHelper console command.
				super.run( aCommand );
			}
		}

		/**
		 * Runs the given command inside a GUI application. This method is
		 * called by {@link #run(CliHelperCommand)} when the GUI launch
		 * posture applies.
		 *
		 * @param aCommand The command to run inside the GUI application.
		 */
		public void runGui( CliHelperCommand<? super CtxHelper> aCommand ) {
			// Reached from run(CliHelperCommand) after the command has been checked for null
			// there.
			GuiHelper.GuiRunner.createApplication( this, _content, aCommand ).run();
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public CtxGuiHelper build() {
			return new CtxGuiHelper( this );
		}
	}
}
