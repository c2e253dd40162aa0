package org.zalmerel.exception;

/**
 * The {@link LockedException} is used when trying to write data into a data
 * structure which is actually read.
 *
 */
public class LockedException extends AbstractException {
	/**
	 * Checked variant. LockedRuntimeException below is the unchecked one and shares the same
	 * default code.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Instantiates a new locked exception.
	 *
	 * @param aMessage the message
	 * @param aErrorCode the error code
	 */
	public LockedException(String aMessage, String aErrorCode) {
		super(aMessage, aErrorCode);
	}

	/**
	 * Instantiates a new locked exception.
	 *
	 * @param aMessage the message
	 * @param aCause the cause
	 * @param aErrorCode the error code
	 */
	public LockedException(String aMessage, Throwable aCause, String aErrorCode) {
		super(aMessage, aCause, aErrorCode);
	}

	/**
	 * Instantiates a new locked exception.
	 *
	 * @param aMessage the message
	 * @param aCause the cause
	 */
	public LockedException(String aMessage, Throwable aCause) {
		super(aMessage, aCause);
	}

	/**
	 * Instantiates a new locked exception.
	 *
	 * @param aMessage the message
	 */
	public LockedException(String aMessage) {
		super(aMessage);
	}

	/**
	 * Instantiates a new locked exception.
	 *
	 * @param aCause the cause
	 * @param aErrorCode the error code
	 */
	public LockedException(Throwable aCause, String aErrorCode) {
		super(aCause, aErrorCode);
	}

	/**
	 * Instantiates a new locked exception.
	 *
	 * @param aCause the cause
	 */
	public LockedException(Throwable aCause) {
		super(aCause);
	}

	/**
	 * Gets the error code.
	 *
	 * @return the error code
	 * @see org.zalmerel.exception.AbstractException#getErrorCode()
	 */
	@Override
	public String getErrorCode() {
		final String theErrorCode = super.getErrorCode();
		// Falls back to the LOCKED code, so this never returns null.
		return theErrorCode != null ? theErrorCode : ExceptionErrorCode.LOCKED.getCode();
	}

	/**
	 * The {@link LockedRuntimeException} is used when trying to write data into
	 * a data structure which is actually read.
	 *
	 */
	public static class LockedRuntimeException extends AbstractRuntimeException {
		/**
		 * Unchecked twin of the outer class for callers that cannot declare a checked exception.
		 */
		private static final long serialVersionUID = 1L;

		/**
		 * Instantiates a new locked runtime exception.
		 *
		 * @param aMessage the message
		 * @param aErrorCode the error code
		 */
		public LockedRuntimeException(String aMessage, String aErrorCode) {
			super(aMessage, aErrorCode);
		}

		/**
		 * Instantiates a new locked runtime exception.
		 *
		 * @param aMessage the message
		 * @param aCause the cause
		 * @param aErrorCode the error code
		 */
		public LockedRuntimeException(String aMessage, Throwable aCause, String aErrorCode) {
			super(aMessage, aCause, aErrorCode);
		}

		/**
		 * Instantiates a new locked runtime exception.
		 *
		 * @param aMessage the message
		 * @param aCause the cause
		 */
		public LockedRuntimeException(String aMessage, Throwable aCause) {
			super(aMessage, aCause);
		}

		/**
		 * Instantiates a new locked runtime exception.
		 *
		 * @param aMessage the message
		 */
		public LockedRuntimeException(String aMessage) {
			super(aMessage);
		}

		/**
		 * Instantiates a new locked runtime exception.
		 *
		 * @param aCause the cause
		 * @param aErrorCode the error code
		 */
		public LockedRuntimeException(Throwable aCause, String aErrorCode) {
			super(aCause, aErrorCode);
		}

		/**
		 * Instantiates a new locked runtime exception.
		 *
		 * @param aCause the cause
		 */
		public LockedRuntimeException(Throwable aCause) {
			super(aCause);
		}

		/**
		 * Gets the error code.
		 *
		 * @return the error code
		 * @see org.zalmerel.exception.AbstractRuntimeException#getErrorCode()
		 */
		@Override
		public String getErrorCode() {
			final String theErrorCode = super.getErrorCode();
			// Same LOCKED fallback as the outer class, so both report the same code when none is
			// given.
			return theErrorCode != null ? theErrorCode : ExceptionErrorCode.LOCKED.getCode();
		}
	}
}
