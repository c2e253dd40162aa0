package org.zalmerel.archetype;

import java.util.Objects;

import javafx.scene.Node;
import javafx.stage.Stage;

import org.zalmerel.cli.CliArgsParser;
import org.zalmerel.cli.ext.gui.GuiCliApplication;
import org.zalmerel.cli.ext.gui.GuiFlag;
import org.zalmerel.exception.MessageLocalizer;
import org.zalmerel.mixin.ContentAccessor;

/**
 * Command line archetype with built-in GUI support. The GUI is launched when
 * the long option of the registered {@link GuiFlag} is among the command-line
 * arguments; otherwise the command-line arguments are executed in command
 * mode [CLI mode].
 */
public class GuiHelper extends CliHelper {

	// /////////////////////////////////////////////////////////////////////////
	// CONSTRUCTORS:
	// /////////////////////////////////////////////////////////////////////////

	GuiHelper( AbstractCliBuilder<?, ?> aBuilder ) {
		super( aBuilder );
	}

	// /////////////////////////////////////////////////////////////////////////
	// METHODS:
	// /////////////////////////////////////////////////////////////////////////

	/**
	 * Creates an interactive command line application builder.
	 * 
	 * @return The builder to build the interactive command line application.
	 */

	public static Builder builder() {
		return new GuiHelper.Builder();
	}

	/**
	 * Prints only the header of the application properties.
	 */
	@Override
	protected void printBanner() {
		// Overrides the full banner so that only the header is printed.
		_properties.printHeader();
	}

	// /////////////////////////////////////////////////////////////////////////
	// INNER CLASS:
	// /////////////////////////////////////////////////////////////////////////

	/**
	 * The builder for building an interactive command line application.
	 */
	public static class Builder extends CliHelper.Builder<Builder> implements ContentAccessor.ContentBuilder<Node, Builder> {

		private Node _content;

		public Builder() {}

		/** {@inheritDoc} */
		@Override
		public Builder withContent( Node aContent ) {
			_content = aContent;
			return this;
		}

		/**
		 * Runs the command line interface for your application by the provided
		 * command using the provided {@link Stage}.
		 *
		 * @param aStage The frame to be used by the application.
		 * @param aCommand The command to be applied for the command line
		 *        application.
		 */
		public void runGui( Stage aStage, CliHelperCommand<? super CliHelper> aCommand ) {
			Objects.requireNonNull( aCommand, "The command must not be null." );
			// Rejects a null command before the application is created.
			GuiRunner.createApplication( this, _content, aCommand ).show( aStage );
		}

		/** {@inheritDoc} */
		@Override
		public void run( CliHelperCommand<? super CliHelper> aCommand ) {
			Objects.requireNonNull( aCommand, "The command must not be null." );
			// Both the interactive and empty-args inputs are false, so only the GUI flag opens the
			// GUI, and empty arguments always run command mode.
			if ( InteractiveRunner.isLaunch( this, GuiFlag.class, false, false ) ) {
				runGui( aCommand );
			}
			else {
				super.run( aCommand );
			}
		}

		/**
		 * Runs the command line interface for your application by the provided
		 * command as a GUI application.
		 *
		 * @param aCommand The command to be applied for the command line
		 *        application.
		 */
		public void runGui( CliHelperCommand<? super CliHelper> aCommand ) {
			// No null check here; run() checks the command before calling this.
			GuiRunner.createApplication( this, _content, aCommand ).run();
		}

		/**
		 * Creates a new interactive command line application instance based on
		 * the properties configured within this builder.
		 *
		 * @return The interactive command line application as configured by
		 *         this builder.
		 */
		@Override
		public GuiHelper build() {
			return new GuiHelper( this );
		}
	}

	/**
	 * Builds the GUI application shared by the GUI archetypes from a builder's settings.
	 */
	static class GuiRunner {

		static <R extends CliSupport> GuiCliApplication createApplication( AbstractCliBuilder<?, R> aBuilder, Node aContent, CliHelperCommand<? super R> aCommand ) {
			// The configuration stream is read once into bytes here, so that both the command and
			// the initial properties can each read the same content from their own stream.
			final byte[] theConfiguration = InteractiveRunner.toConfiguration( aBuilder );
			final CliArgsParser theParser = InteractiveRunner.createParser( aBuilder );
			// The GUI flag is removed from the initial arguments, so it does not appear among the
			// arguments the GUI starts with.
			final String[] theArgs = InteractiveRunner.toInitialArgs( aBuilder, theParser, GuiFlag.class );
			// The title is looked up under "application.title", falling back to the builder's
			// title, and to its name when no title was set.
			final String theTitle = MessageLocalizer.toLocalizedMessage( aBuilder.messageBundleAnchor, aBuilder.messageBundleName, "application.title", (aBuilder.title != null ? aBuilder.title : aBuilder.name), theParser.getLocale() );
			final GuiCliApplication.Builder theApplicationBuilder = GuiCliApplication.builder( theParser, InteractiveRunner.createCommand( aBuilder, theConfiguration, aCommand ) ).withInitialArgs( theArgs ).withTitle( theTitle ).withContent( aContent );
			// Prefills the GUI fields with values found in the configuration file.
			InteractiveRunner.withInitialProperties( theApplicationBuilder::withInitialValue, aBuilder, theParser, theArgs, theConfiguration );
			return theApplicationBuilder.build();
		}
	}
}
