package org.zalmerel.archetype;

/**
 * Functional interface to "run" and "execute" your business logic.
 * <p>
 * A {@link CliSupport} instance is passed to the implementation of the
 * {@link #execute(CliSupport)} method (with the scope to allow the
 * implementation to e.g. get the arguments from the {@link CliSupport}).
 * 
 * @param <H> The type of the {@link CliSupport} to be passed to this command.
 */
@FunctionalInterface
public interface CliHelperCommand<H extends CliSupport> {

	/**
	 * Executes a method passing an instance of the {@link CliSupport} to the
	 * method.
	 * 
	 * @param aCliHelper The {@link CliSupport} instance.
	 * 
	 * @throws Exception Your methods may throw an {@link Exception} which is
	 *         passed down to the caller.
	 */
	void execute( H aCliHelper ) throws Exception;
}
