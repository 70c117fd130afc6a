/*
 * Unchecked exception that the state machine throws for a null state, a reserved state ID, or an
 * unregistered initial state.
 */
package jp.co.selletor.tjetservice.custom.statemachine;

public class StateMachineException extends RuntimeException {

	private static final long serialVersionUID = -2074514196045512310L;

	public StateMachineException() {
	}

	public StateMachineException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public StateMachineException(String detailMessage) {
		super(detailMessage);
	}

	public StateMachineException(Throwable throwable) {
		super(throwable);
	}

}
