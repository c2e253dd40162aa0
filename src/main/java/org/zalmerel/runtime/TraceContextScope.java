package org.zalmerel.runtime;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.Callable;

public final class TraceContextScope implements AutoCloseable {

	private static final ThreadLocal<TraceContextScope> CURRENT_SCOPE = new ThreadLocal<>();

	private final Thread _owner;
	private final TraceContext _traceContext;
	private final TraceContextScope _previousScope;
	private final Set<Object> _claimants;

	private boolean _isClosed;

	private TraceContextScope( TraceContext aTraceContext ) {
		_owner = Thread.currentThread();
		_traceContext = Objects.requireNonNull( aTraceContext, "Trace context must not be null!" );
		_previousScope = CURRENT_SCOPE.get();
		_claimants = _previousScope != null && _traceContext.equals( _previousScope._traceContext ) ? _previousScope._claimants : Collections.newSetFromMap( new IdentityHashMap<>() );
		CURRENT_SCOPE.set( this );
	}

	public TraceContext getTraceContext() {
		return _traceContext;
	}

	@Override
	public void close() {
		if ( _isClosed ) {
			return;
		}
		if ( Thread.currentThread() != _owner ) {
			throw new IllegalStateException( "A trace-context scope must be closed by the thread which opened it!" );
		}
		if ( CURRENT_SCOPE.get() != this ) {
			throw new IllegalStateException( "Nested trace-context scopes must be closed in reverse order!" );
		}
		_isClosed = true;
		if ( _previousScope != null ) {
			CURRENT_SCOPE.set( _previousScope );
		}
		else {
			CURRENT_SCOPE.remove();
		}
	}

	public static TraceContextScope open( TraceContext aTraceContext ) {
		return new TraceContextScope( aTraceContext );
	}

	public static Optional<TraceContext> current() {
		TraceContextScope theScope = CURRENT_SCOPE.get();
		return theScope != null ? Optional.of( theScope._traceContext ) : Optional.empty();
	}

	/**
	 * Claims the current trace-context scope for the given owner. Nested
	 * scopes with an equal trace context share their claims.
	 * 
	 * @param aOwner The owner claiming the scope.
	 * 
	 * @return True in case there is a current scope which has not yet been
	 *         claimed by the given owner.
	 */
	public static boolean claimCurrent( Object aOwner ) {
		Object theOwner = Objects.requireNonNull( aOwner, "Scope owner must not be null!" );
		TraceContextScope theScope = CURRENT_SCOPE.get();
		return theScope != null && theScope._claimants.add( theOwner );
	}

	/**
	 * Binds the given action to a new trace context. The new context is a W3C
	 * child context of the trace context current at the time this method is
	 * called. In case there is no current scope, the action is returned as is.
	 *
	 * @param aAction The action to be run within the new trace context.
	 * 
	 * @return A {@link Runnable} bound to the new trace context.
	 */
	public static Runnable fork( Runnable aAction ) {
		Runnable theAction = Objects.requireNonNull( aAction, "Forked action must not be null!" );
		TraceContext theParentContext = current().orElse( null );
		if ( theParentContext == null ) {
			return theAction;
		}
		return () -> {
			try ( TraceContextScope scope = open( theParentContext.child( ) ) ) {
				theAction.run( );
			}
		};
	}

	/**
	 * Binds the given action to a new trace context. The new context is a W3C
	 * child context of the trace context current at the time this method is
	 * called. In case there is no current scope, the action is returned as is.
	 *
	 * @param aAction The action to be run within the new trace context.
	 * 
	 * @return A {@link Callable} bound to the new trace context.
	 */
	public static <T> Callable<T> fork( Callable<T> aAction ) {
		Callable<T> theAction = Objects.requireNonNull( aAction, "Forked action must not be null!" );
		TraceContext theParentContext = current().orElse( null );
		if ( theParentContext == null ) {
			return theAction;
		}
		return ( ) -> {
			try ( TraceContextScope scope = open( theParentContext.child( ) ) ) {
				return theAction.call( );
			}
		};
	}
}
