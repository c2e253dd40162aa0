/*
 * Tests the JavaFX form of GuiHelper and CtxGuiHelper. Method-name order makes guiFormRunsCommand
 * run first; it starts the toolkit by running the builder on its own thread and finds the stage by
 * title. Controls are driven through fx, which runs a Callable on the FX thread and waits up to 10
 * s. The command blocks on a latch while holding a progress at 1 of 2, so the bar at 0.5 and the
 * disabled Run button can be seen before it is released. stageAndCommandMode runs CtxGuiHelper
 * once in command mode, then shows its form on a fresh Stage via runGui.
 */
package org.zalmerel.archetype;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressBar;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleButton;
import javafx.scene.text.Text;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.zalmerel.cli.Condition;
import org.zalmerel.cli.Condition.Kind;
import org.zalmerel.cli.Flag;
import org.zalmerel.cli.Operation;
import org.zalmerel.cli.Option;
import org.zalmerel.cli.Term;
import org.zalmerel.cli.ext.gui.GuiFlag;

// The first test starts the toolkit through the application's own run path.
@TestMethodOrder( MethodOrderer.MethodName.class )
class GuiHelperTest {

	@Test
	void guiFormRunsCommand() throws Exception {
		// Held by the command until the test has seen the progress bar.
		final CountDownLatch theRelease = new CountDownLatch( 1 );
		final Text theExtra = new Text( "extra" );
		// "a.txt" comes from the args, "Bob" for name from the input stream, and the extra Text is
		// added to the window.
		final GuiHelper.Builder theBuilder = GuiHelper.builder().withArgs( "--gui", "--file", "a.txt" ).withArgsSyntax( toSyntax() ).withName( "mover" ).withTitle( "Mover" ).withInputStream( new ByteArrayInputStream( "name: Bob\n".getBytes( StandardCharsets.UTF_8 ) ) ).withContent( theExtra );
		final Thread theGui = new Thread( () -> theBuilder.run( aHelper -> {
			try ( CliProgress theProgress = aHelper.getCliReporter().createProgress( "Moving", 2 ) ) {
				theProgress.update( 1 );
				theRelease.await();
				aHelper.getStandardPrintStream().println( "moved " + aHelper.getApplicationProperties().get( "file" ) + " for " + aHelper.getApplicationProperties().get( "name" ) );
			}
		} ) );
		theGui.start();
		// await keeps polling while the lookup yields null, that is until the window exists.
		final Stage theStage = await( () -> Window.getWindows().stream().filter( aWindow -> aWindow instanceof Stage theWindow && "Mover".equals( theWindow.getTitle() ) ).map( Stage.class::cast ).findFirst().orElse( null ) );
		final Button theRun = fx( () -> {
			// Text fields in lookup order: file first, then name.
			assertEquals( List.of( "a.txt", "Bob" ), nodes( theStage, ".text-field", TextField.class ).stream().map( TextField::getText ).toList() );
			// A check box for the flag, none for the GUI flag.
			final List<CheckBox> theFlags = nodes( theStage, ".check-box", CheckBox.class );
			assertEquals( 1, theFlags.size() );
			final List<ToggleButton> theActions = nodes( theStage, ".toggle-button", ToggleButton.class );
			final Button theButton = nodes( theStage, ".button", Button.class ).get( 0 );
			// Run stays disabled until an action is selected.
			assertTrue( theButton.isDisabled() );
			theActions.get( 0 ).fire();
			assertFalse( theButton.isDisabled() );
			// The actions exclude each other, so firing "move" deselects "copy".
			theActions.get( 1 ).fire();
			assertFalse( theActions.get( 0 ).isSelected() );
			theFlags.get( 0 ).setSelected( true );
			assertSame( theStage.getScene(), theExtra.getScene() );
			final String theLine = nodes( theStage, ".label", Label.class ).stream().map( Label::getText ).filter( aText -> aText.startsWith( "mover " ) ).findFirst().get();
			// The toggles stand in the syntax's order, and "move" excluded "copy".
			assertEquals( List.of( "copy", "move" ), theActions.stream().map( ToggleButton::getText ).toList() );
			// The preview lists options, then the flag, then the selected action.
			assertEquals( "mover --file a.txt --name Bob --force move", theLine );
			theButton.fire();
			// Run is disabled for as long as the command is running.
			assertTrue( theButton.isDisabled() );
			return theButton;
		} );
		// The command blocks while the window answers.
		await( () -> nodes( theStage, ".progress-bar", ProgressBar.class ).get( 0 ).getProgress() == 0.5 ? true : null );
		theRelease.countDown();
		// After release, the output area is expected to show the printed line and Run to be
		// enabled again. The window stays open, so the thread is still alive.
		await( () -> output( theStage ).contains( "moved a.txt for Bob" ) && !theRun.isDisabled() ? true : null );
		assertTrue( theGui.isAlive() );
		fx( () -> {
			// Hiding the stage is expected to end run, letting the thread finish.
			theStage.hide();
			return null;
		} );
		theGui.join( 5000 );
		assertFalse( theGui.isAlive() );
	}

	@Test
	void stageAndCommandMode() throws Exception {
		final List<String> theFiles = new CopyOnWriteArrayList<>();
		final CtxGuiHelper.Builder theBuilder = CtxGuiHelper.builder().withArgs( "--file", "b.txt", "copy" ).withArgsSyntax( toSyntax() ).withName( "mover" ).withTitle( "Mover" );
		// Without --gui, the command runs in command mode on this thread.
		theBuilder.run( aHelper -> theFiles.add( aHelper.getApplicationProperties().get( "file" ) ) );
		assertEquals( List.of( "b.txt" ), theFiles );
		try {
			// Platform.startup throws IllegalStateException when the toolkit is already running,
			// as it is after guiFormRunsCommand.
			Platform.startup( () -> {} );
		}
		catch ( IllegalStateException e ) { /* already running */ }
		final Stage theStage = fx( () -> {
			final Stage theNew = new Stage();
			// runGui is called on the FX thread. With "move" preselected by the args, the first
			// button can be fired at once.
			theBuilder.withArgs( "--file", "c.txt", "move" ).runGui( theNew, aHelper -> theFiles.add( aHelper.getApplicationProperties().get( "file" ) ) );
			assertTrue( theNew.isShowing() );
			assertEquals( "Mover", theNew.getTitle() );
			nodes( theNew, ".button", Button.class ).get( 0 ).fire();
			return theNew;
		} );
		// The command completes asynchronously after the button fires, so the file is polled for.
		await( () -> theFiles.contains( "c.txt" ) ? true : null );
		fx( () -> {
			theStage.hide();
			return null;
		} );
	}

	private static Term toSyntax() {
		return new Condition( Kind.REQUIRED, new Option<>( 'f', "file", String.class, "file", "The file." ), new Condition( Kind.ANY, new Option<>( 'n', "name", String.class, "name", "The name." ), new Flag( null, "force", "force", "Forces." ), new GuiFlag() ), new Condition( Kind.XOR, new Operation( "copy", "Copies." ), new Operation( "move", "Moves." ) ) );
	}

	private static String output( Stage aStage ) {
		return nodes( aStage, ".text-area", TextArea.class ).get( 0 ).getText();
	}

	private static <T extends Node> List<T> nodes( Stage aStage, String aSelector, Class<T> aType ) {
		// The selectors are CSS style classes, and each match is cast to the requested control
		// type.
		return aStage.getScene().getRoot().lookupAll( aSelector ).stream().map( aType::cast ).toList();
	}

	private static <T> T fx( Callable<T> aTask ) throws Exception {
		final FutureTask<T> theTask = new FutureTask<>( aTask );
		Platform.runLater( theTask );
		// FutureTask.get rethrows any failure of the Callable wrapped in an ExecutionException, so
		// assertions inside fx still fail the test.
		return theTask.get( 10, TimeUnit.SECONDS );
	}

	private static <T> T await( Callable<T> aProbe ) throws Exception {
		// Up to 300 probes at 100 ms; a null result means "not yet".
		for ( int i = 0; i < 300; i++ ) {
			try {
				final T theValue = fx( aProbe );
				if ( theValue != null ) {
					return theValue;
				}
			}
			catch ( IllegalStateException e ) { /* the toolkit is not up yet */ }
			Thread.sleep( 100 );
		}
		throw new AssertionError( "Timed out." );
	}
}
