package example;

import java.util.Objects;

import org.zalmerel.archetype.AppHelper;
import org.zalmerel.archetype.CliHelper;
import org.zalmerel.archetype.CliProgress;
import org.zalmerel.cli.Condition;
import org.zalmerel.cli.Flag;
import org.zalmerel.cli.Operation;
import org.zalmerel.cli.Option;

/**
 * A small command line application: "greet" greets the name of "--name"
 * (else of the configuration, else "World") with the configuration's
 * "greeting" (else "Hello"), showing its progress.
 * <p>
 * Example: {@code greet --name Ada --config greeter.yaml --verbose}
 */
public final class Greeter {

	private Greeter() {}

	/**
	 * Runs the application.
	 *
	 * @param aArgs The command line args.
	 */
	public static void main( String[] aArgs ) {
		builder().withArgs( aArgs ).run( Greeter::greet );
	}

	/**
	 * Returns the application's builder (name, title and syntax).
	 *
	 * @return The builder.
	 */
	public static AppHelper.Builder builder() {
		final Condition theOptions = new Condition( Condition.Kind.ANY, new Option<>( 'n', "name", String.class, "name", "The name to greet." ), new Flag( 'v', "verbose", "verbose", "Logs each step." ), new Option<>( 'c', "config", String.class, "config", "The configuration file (YAML)." ) );
		return AppHelper.builder().withName( "greeter" ).withTitle( "Greeter" ).withDescription( "Greets someone." ).withArgsSyntax( new Condition( Condition.Kind.REQUIRED, new Operation( "greet", "Greets someone." ), theOptions ) );
	}

	/**
	 * The command: greets letter by letter and reports the greeting.
	 *
	 * @param aHelper The application's helper.
	 */
	public static void greet( CliHelper aHelper ) {
		final String theName = Objects.requireNonNullElse( aHelper.getApplicationProperties().get( "name" ), "World" );
		try ( CliProgress theProgress = aHelper.getCliReporter().createProgress( "Greeting", theName.length() ) ) {
			for ( int i = 1; i <= theName.length(); i++ ) {
				theProgress.update( i );
			}
			theProgress.complete();
		}
		aHelper.getCliReporter().result( Objects.requireNonNullElse( aHelper.getApplicationProperties().get( "greeting" ), "Hello" ) + ", " + theName + "!" );
	}
}
