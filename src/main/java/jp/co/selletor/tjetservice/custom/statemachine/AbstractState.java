/*
 * Base for one state: it keeps a fixed ID, and enterState and invoke answer with the next state
 * ID, where 0, -1 and -99 are reserved signals.
 */
package jp.co.selletor.tjetservice.custom.statemachine;

public abstract class AbstractState {
	/** 状態遷移無し. */
	public static final int STATE_NOTRANSITION = 0;
	/** イベントが未定義の場合の戻り値.
	 * 呼び出し側(親状態)にて、別途イベント処理の定義を要求する. */
	public static final int STATE_NOIMPL = -1;
	/** 親状態へ戻す場合. */
	public static final int STATE_EXITPARENT = -99;
	
	// 状態ID
	private final int stateId;
	
	protected AbstractState(int stateId){
		this.stateId = stateId;
	}
	
	/**
	 * 状態IDを返す。
	 * @return 状態ID
	 */
	public int getStateId(){
		return this.stateId;
	}
	
	public abstract int enterState();
	public abstract void exitState();
	/**
	 * Returns the next state ID, or STATE_NOIMPL to pass the event to the enclosing machine.
	 */
	public abstract int invoke(int eventId, Object userData);
	
}
