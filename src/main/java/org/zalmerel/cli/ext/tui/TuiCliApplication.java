package org.zalmerel.cli.ext.tui;

import java.io.IOException;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Objects;

import com.googlecode.lanterna.TerminalSize;
import com.googlecode.lanterna.graphics.SimpleTheme;
import com.googlecode.lanterna.gui2.BasicWindow;
import com.googlecode.lanterna.gui2.Button;
import com.googlecode.lanterna.gui2.CheckBox;
import com.googlecode.lanterna.gui2.Component;
import com.googlecode.lanterna.gui2.Direction;
import com.googlecode.lanterna.gui2.GridLayout;
import com.googlecode.lanterna.gui2.Label;
import com.googlecode.lanterna.gui2.LinearLayout;
import com.googlecode.lanterna.gui2.MultiWindowTextGUI;
import com.googlecode.lanterna.gui2.Panel;
import com.googlecode.lanterna.gui2.TextBox;
import com.googlecode.lanterna.screen.Screen;
import com.googlecode.lanterna.screen.TerminalScreen;
import com.googlecode.lanterna.terminal.Terminal;

import org.zalmerel.cli.AbstractInteractiveCli;
import org.zalmerel.cli.ArgsProbe;
import org.zalmerel.cli.ArrayOperand;
import org.zalmerel.cli.CliArgsParser;
import org.zalmerel.cli.CliCommand;
import org.zalmerel.cli.CliSession;
import org.zalmerel.cli.Flag;
import org.zalmerel.cli.Operand;
import org.zalmerel.mixin.ContentAccessor;

/**
 * A Lanterna window form editing the {@link CliSession}: a field per value
 * operand, a check box per flag and per action, the resulting command line, a
 * run button, the command's output and progress, the caller's content and a
 * quit button.
 */
public class TuiCliApplication extends AbstractInteractiveCli {

	// /////////////////////////////////////////////////////////////////////////
	// VARIABLES:
	// /////////////////////////////////////////////////////////////////////////

	private final TuiColorMetrics _colorMetrics;
	private final Component _content;
	private final Label _commandLine = new Label( "" );
	private final TextBox _output = new TextBox( new TerminalSize( 60, 8 ) );
	private boolean _isRunning;

	// /////////////////////////////////////////////////////////////////////////
	// CONSTRUCTORS:
	// /////////////////////////////////////////////////////////////////////////

	private TuiCliApplication( Builder aBuilder ) {
		super( aBuilder );
		_colorMetrics = aBuilder._colorMetrics;
		_content = aBuilder._content;
	}

	// /////////////////////////////////////////////////////////////////////////
	// METHODS:
	// /////////////////////////////////////////////////////////////////////////

	/**
	 * Creates a builder for a text UI application.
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
	 * Shows the window form on the given terminal until it is quit.
	 *
	 * @param aTerminal The terminal to draw on.
	 *
	 * @throws IOException When the terminal fails.
	 */
	public void run( Terminal aTerminal ) throws IOException {
		final Screen theScreen = new TerminalScreen( aTerminal );
		theScreen.startScreen();
		try {
			final MultiWindowTextGUI theGui = new MultiWindowTextGUI( theScreen );
			theGui.setTheme( SimpleTheme.makeTheme( true, _colorMetrics.getForegroundColor(), _colorMetrics.getBackgroundColor(), _colorMetrics.getBackgroundColor(), _colorMetrics.getForegroundColor(), _colorMetrics.getBackgroundColor(), _colorMetrics.getAccentColor(), _colorMetrics.getBackgroundColor() ) );
			final BasicWindow theWindow = new BasicWindow( getTitle() );
			final CliSession theSession = getSession();
			final Panel theFields = new Panel( new GridLayout( 2 ) );
			for ( Operand<?> eOperand : theSession.getSyntaxModel().getValueOperands() ) {
				// The TUI flag only opened this window, so it gets no field.
				if ( !( eOperand instanceof TuiFlag ) ) {
					theFields.addComponent( new Label( eOperand.getAlias() ) );
					if ( eOperand instanceof Flag ) {
						theFields.addComponent( new CheckBox().setChecked( "true".equalsIgnoreCase( theSession.getValues().get( eOperand ) ) ).addListener( isChecked -> edit( () -> theSession.setValue( eOperand, isChecked ? "true" : null ) ) ) );
					}
					else {
						// An array operand's values are lines of a multi-line box.
						theFields.addComponent( new TextBox( new TerminalSize( 40, eOperand instanceof ArrayOperand ? 3 : 1 ), Objects.toString( theSession.getValues().get( eOperand ), "" ) ).setTextChangeListener( ( aText, isUser ) -> edit( () -> theSession.setValue( eOperand, aText.isEmpty() ? null : aText ) ) ) );
					}
				}
			}
			final Map<Operand<?>, CheckBox> theActions = new IdentityHashMap<>();
			for ( Operand<?> eAction : theSession.getSyntaxModel().getActions() ) {
				final CheckBox theBox = new CheckBox().setChecked( theSession.getSelectedActions().contains( eAction ) ).addListener( isChecked -> edit( () -> {
					if ( isChecked != theSession.getSelectedActions().contains( eAction ) ) {
						// Toggling deselects the actions excluding this one, so all boxes follow.
						theSession.toggleAction( eAction );
						theActions.forEach( ( aAction, aBox ) -> aBox.setChecked( theSession.getSelectedActions().contains( aAction ) ) );
					}
				} ) );
				theActions.put( eAction, theBox );
				theFields.addComponent( new Label( eAction.getAlias() ) ).addComponent( theBox );
			}
			final Panel theForm = new Panel( new LinearLayout( Direction.VERTICAL ) ).addComponent( theFields ).addComponent( _commandLine ).addComponent( _output );
			if ( _content != null ) {
				theForm.addComponent( _content );
			}
			theForm.addComponent( new Panel( new LinearLayout( Direction.HORIZONTAL ) ).addComponent( new Button( "Run", () -> runCommand( theGui ) ) ).addComponent( new Button( "Quit", theWindow::close ) ) );
			theWindow.setComponent( theForm );
			edit( () -> {} );
			theGui.addWindowAndWait( theWindow );
		}
		finally {
			theScreen.stopScreen();
		}
	}

	private void edit( Runnable aEdit ) {
		aEdit.run();
		_commandLine.setText( getArgsParser().getName() + " " + String.join( " ", getSession().toArgs() ) );
	}

	private void runCommand( MultiWindowTextGUI aGui ) {
		final ArgsProbe theProbe = getSession().probe();
		if ( !theProbe.isExecutable() ) {
			print( theProbe.getException().getMessage() );
		}
		else if ( !_isRunning ) {
			_isRunning = true;
			// The command runs in the background; its output is handed to the GUI thread, and closing the window stops it.
			executeInBackground( aText -> aGui.getGUIThread().invokeLater( () -> print( aText.stripTrailing() ) ), null, () -> aGui.getWindows().isEmpty(), () -> aGui.getGUIThread().invokeLater( () -> _isRunning = false ) );
		}
	}

	private void print( String aText ) {
		_output.setText( _output.getText().isEmpty() ? aText : _output.getText() + "\n" + aText );
		// The caret at the end scrolls the latest output into view (a read-only box would not).
		_output.setCaretPosition( Integer.MAX_VALUE, 0 );
	}

	// /////////////////////////////////////////////////////////////////////////
	// INNER CLASSES:
	// /////////////////////////////////////////////////////////////////////////

	/**
	 * The builder of a {@link TuiCliApplication}.
	 */
	public static class Builder extends AbstractInteractiveCli.Builder<Builder> implements TuiColorMetricsAccessor.TuiColorMetricsBuilder<Builder>, ContentAccessor.ContentBuilder<Component, Builder> {

		private TuiColorMetrics _colorMetrics = TuiColorScheme.DEFAULT;
		private Component _content;

		private Builder( CliArgsParser aParser, CliCommand aCommand ) {
			super( aParser, aCommand );
		}

		/** {@inheritDoc} */
		@Override
		public Builder withColorMetrics( TuiColorMetrics aColorMetrics ) {
			_colorMetrics = aColorMetrics;
			return this;
		}

		/** {@inheritDoc} */
		@Override
		public Builder withContent( Component aContent ) {
			_content = aContent;
			return this;
		}

		/** {@inheritDoc} */
		@Override
		public TuiCliApplication build() {
			return new TuiCliApplication( this );
		}
	}
}
