package org.zalmerel.cli.ext.gui;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import javafx.application.Platform;
import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressBar;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.control.TextInputControl;
import javafx.scene.control.ToggleButton;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

import org.zalmerel.cli.AbstractInteractiveCli;
import org.zalmerel.cli.ArrayOperand;
import org.zalmerel.cli.CliArgsParser;
import org.zalmerel.cli.CliCommand;
import org.zalmerel.cli.CliSession;
import org.zalmerel.cli.Flag;
import org.zalmerel.cli.Operand;
import org.zalmerel.mixin.ContentAccessor;

/**
 * A JavaFX window form editing the {@link CliSession}: a field per value
 * operand, a check box per flag, a toggle per action, the resulting command
 * line, a run button, the command's output and progress and the caller's
 * content.
 */
public class GuiCliApplication extends AbstractInteractiveCli {

	// /////////////////////////////////////////////////////////////////////////
	// VARIABLES:
	// /////////////////////////////////////////////////////////////////////////

	private final Node _content;
	private boolean _isRunning;

	// /////////////////////////////////////////////////////////////////////////
	// CONSTRUCTORS:
	// /////////////////////////////////////////////////////////////////////////

	private GuiCliApplication( Builder aBuilder ) {
		super( aBuilder );
		_content = aBuilder._content;
	}

	// /////////////////////////////////////////////////////////////////////////
	// METHODS:
	// /////////////////////////////////////////////////////////////////////////

	/**
	 * Creates a builder for a GUI application.
	 *
	 * @param aParser The args parser.
	 * @param aCommand The command to run.
	 *
	 * @return The builder.
	 */
	public static Builder builder( CliArgsParser aParser, CliCommand aCommand ) {
		return new Builder( aParser, aCommand );
	}

	/**
	 * Starts the JavaFX toolkit (or uses the running one) and shows the form on
	 * a new stage, returning when the window is closed.
	 */
	public void run() {
		final CountDownLatch theClosed = new CountDownLatch( 1 );
		final Runnable theShow = () -> {
			final Stage theStage = new Stage();
			theStage.setOnHidden( e -> theClosed.countDown() );
			show( theStage );
		};
		// The toolkit outlives the window, so that a later run can show another one.
		Platform.setImplicitExit( false );
		final FutureTask<Void> theStartup = new FutureTask<>( () -> {
			try {
				Platform.startup( theShow );
			}
			catch ( IllegalStateException e ) {
				// The toolkit is already running.
				Platform.runLater( theShow );
			}
		}, null );
		// The toolkit's thread takes the daemon state of the thread starting it, so it keeps no JVM alive.
		final Thread theThread = new Thread( theStartup );
		theThread.setDaemon( true );
		theThread.start();
		try {
			theStartup.get();
			theClosed.await();
		}
		catch ( ExecutionException e ) {
			throw new IllegalStateException( "Unable to start the JavaFX toolkit.", e.getCause() );
		}
		catch ( InterruptedException e ) {
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * Shows the form on the given stage; call it on the JavaFX application
	 * thread.
	 *
	 * @param aStage The stage to show the form on.
	 */
	public void show( Stage aStage ) {
		final CliSession theSession = getSession();
		final Label theCommandLine = new Label();
		final Button theRun = new Button( "Run" );
		final ProgressBar theProgress = new ProgressBar( 0 );
		final TextArea theOutput = new TextArea();
		theOutput.setEditable( false );
		final Runnable theRefresh = () -> {
			theCommandLine.setText( getArgsParser().getName() + " " + String.join( " ", theSession.toArgs() ) );
			theRun.setDisable( _isRunning || !theSession.probe().isExecutable() );
		};
		final GridPane theFields = new GridPane();
		theFields.setHgap( 8 );
		theFields.setVgap( 4 );
		for ( Operand<?> eOperand : theSession.getSyntaxModel().getValueOperands() ) {
			// The GUI flag only opened this window, so it gets no field.
			if ( !( eOperand instanceof GuiFlag ) ) {
				final String theValue = theSession.getValues().get( eOperand );
				final Node theField;
				if ( eOperand instanceof Flag ) {
					final CheckBox theBox = new CheckBox();
					theBox.setSelected( "true".equalsIgnoreCase( theValue ) );
					theBox.selectedProperty().addListener( ( aProperty, aOld, isSelected ) -> {
						theSession.setValue( eOperand, isSelected ? "true" : null );
						theRefresh.run();
					} );
					theField = theBox;
				}
				else {
					// An array operand's values are the lines of a text area.
					final TextInputControl theText = eOperand instanceof ArrayOperand ? new TextArea() : new TextField();
					theText.setText( Objects.toString( theValue, "" ) );
					theText.textProperty().addListener( ( aProperty, aOld, aText ) -> {
						theSession.setValue( eOperand, aText.isEmpty() ? null : aText );
						theRefresh.run();
					} );
					theField = theText;
				}
				theFields.addRow( theFields.getRowCount(), new Label( eOperand.getAlias() ), theField );
			}
		}
		final Map<Operand<?>, ToggleButton> theActions = new LinkedHashMap<>();
		for ( Operand<?> eAction : theSession.getSyntaxModel().getActions() ) {
			final ToggleButton theToggle = new ToggleButton( eAction.getAlias() );
			theToggle.setSelected( theSession.getSelectedActions().contains( eAction ) );
			theToggle.setOnAction( e -> {
				// Toggling deselects the actions excluding this one, so all toggles follow.
				theSession.toggleAction( eAction );
				theActions.forEach( ( aAction, aToggle ) -> aToggle.setSelected( theSession.getSelectedActions().contains( aAction ) ) );
				theRefresh.run();
			} );
			theActions.put( eAction, theToggle );
		}
		theRun.setOnAction( e -> runCommand( theRefresh, theProgress, theOutput, aStage ) );
		final VBox theForm = new VBox( 8, theFields, new FlowPane( 4, 4, theActions.values().toArray( Node[]::new ) ), theCommandLine );
		if ( _content != null ) {
			theForm.getChildren().add( _content );
		}
		theForm.getChildren().addAll( new HBox( 8, theRun, theProgress ), theOutput );
		theForm.setPadding( new Insets( 8 ) );
		theRefresh.run();
		aStage.setTitle( getTitle() );
		aStage.setScene( new Scene( theForm ) );
		aStage.show();
	}

	private void runCommand( Runnable aRefresh, ProgressBar aProgressBar, TextArea aOutput, Stage aStage ) {
		_isRunning = true;
		aRefresh.run();
		aProgressBar.setProgress( 0 );
		// The command runs in the background; its output and progress are handed to the application thread.
		executeInBackground( aText -> Platform.runLater( () -> aOutput.appendText( aText ) ), aValue -> Platform.runLater( () -> aProgressBar.setProgress( aValue ) ), () -> !aStage.isShowing(), () -> Platform.runLater( () -> {
			_isRunning = false;
			aRefresh.run();
		} ) );
	}

	// /////////////////////////////////////////////////////////////////////////
	// INNER CLASSES:
	// /////////////////////////////////////////////////////////////////////////

	/**
	 * The builder of a {@link GuiCliApplication}.
	 */
	public static class Builder extends AbstractInteractiveCli.Builder<Builder> implements ContentAccessor.ContentBuilder<Node, Builder> {

		private Node _content;

		private Builder( CliArgsParser aParser, CliCommand aCommand ) {
			super( aParser, aCommand );
		}

		/** {@inheritDoc} */
		@Override
		public Builder withContent( Node aContent ) {
			_content = aContent;
			return this;
		}

		/** {@inheritDoc} */
		@Override
		public GuiCliApplication build() {
			return new GuiCliApplication( this );
		}
	}
}
