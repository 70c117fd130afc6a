package jp.co.selletor.transferjet.jetctrl;

/**
 * This class represents the exceptions thrown during event access.
 */
public class JET_eventException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * INVALID_TYPE means the accessor does not match the event type. INVALID_INDEX means the data
	 * is absent. DATA_OVERFLOW means the data is shorter than requested.
	 */
	public static final int INVALID_TYPE = 1;
	public static final int INVALID_INDEX = 2;
	public static final int DATA_OVERFLOW = 3;

	private int status;	// simple int, private

	/**
	 * Initialize variables.
	 *
	 * @param status The status of the exception
	 */
	JET_eventException (int status) {
		super ("event access method error");
		this.status = status;
	}

	/**
	 * Initialize variables.
	 *
	 * @param message The exception message
	 */
	JET_eventException(String message){
		// This constructor leaves status at 0, which matches none of the codes above.
		super(message);
	}
	
	/**
	 * Initialize variables.
	 *
	 * @param status The status of the exception
	 * @param message The exception message
	 */
	JET_eventException (int status, String message) {
		super (message);
		this.status = status;
	}
	
	/**
	 * Return the status of the exception.
	 *
	 * @return The status of the exception
	 */
	public int getStatus() {
		return this.status;
	}
}
