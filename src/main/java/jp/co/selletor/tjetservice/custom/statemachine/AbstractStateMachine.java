/*
 * A state machine that is itself a state, so machines can nest. States are registered by ID with
 * addState, and init picks the current one. invoke hands each event to the current state and falls
 * back to defaultInvoke on STATE_NOIMPL. It then runs transition on the result. transition follows
 * the chain of enterState answers recursively until it reaches no transition, an unknown ID or an
 * exit, and returns the last code for the parent to act on.
 */
package jp.co.selletor.tjetservice.custom.statemachine;

import android.util.SparseArray;

import jp.co.selletor.tjetservice.TjetLog;

public abstract class AbstractStateMachine extends AbstractState {
	
	/**
	 * Taken from getClass, so logs and exception messages show the concrete subclass name.
	 */
	private final String CLASSNAME = getClass().getSimpleName();
	// 状態ID vs 状態 格納用
	private SparseArray<AbstractState> stateStore;
	// スーパークラスまで、落ちたくない側でセット
	private int defaultExitStateId = STATE_NOTRANSITION;
	
	// 現在の状態
	private AbstractState currentState;
	

	/**
	 * ステートマシン初期化
	 * @param stateId
	 * @param defaultExitStateId
	 */
	protected AbstractStateMachine(int stateId, int defaultExitStateId) {
		super(stateId);
		
		this.defaultExitStateId = defaultExitStateId;
		this.stateStore = new SparseArray<AbstractState>();
	}
	
	/**
	 * ステートマシンに状態を登録
	 * @param newState
	 */
	public void addState(AbstractState newState){
		assert stateStore != null;

		if (newState == null){
			// error
			throw new StateMachineException(CLASSNAME + "#addState() newState=null.");
		}
		
		// 予約されている値は、割り振り禁止
		int stateId = newState.getStateId();
		// Reserved IDs would be read by transition as signals, so a state stored under one could
		// never be entered.
		if ( (stateId == STATE_NOTRANSITION) ||
				(STATE_NOIMPL == stateId) ||
				(STATE_EXITPARENT == stateId) ){
			throw new StateMachineException(CLASSNAME + "#addState() invalid stateId=" + stateId);
		}
		
		TjetLog.i(CLASSNAME, "addState(stateId=" + stateId + ", newState=" + newState.getClass().getSimpleName() + ")");
				
		// put replaces any state already stored under the same ID.
		stateStore.put(stateId, newState);			
	}
	
	/**
	 * ステート取得
	 * @param stateId
	 * @return
	 */
	public AbstractState getState(int stateId){
		return stateStore.get(stateId);
	}
	
	/**
	 * ステートストアをクリアする。
	 */
	public void clearState() {
		assert stateStore != null;
		
		stateStore.clear();
		
		TjetLog.i(CLASSNAME, "clearState() stateStore cleared now.");
	}
	
	/**
	 * 初期状態を明示する。未登録の状態IDの場合は例外とする。
	 * @param initialStateId
	 */
	protected void init(int initialStateId){
		assert stateStore != null;
		
		// The ID must already be registered. init must run before invoke or transition, because
		// both dereference currentState.
		if (stateStore.indexOfKey(initialStateId) < 0){
			throw new StateMachineException(CLASSNAME + "#init() invalid state.");							
		}
		
		currentState = stateStore.get(initialStateId);
		dumpStateStore();
		TjetLog.i(CLASSNAME, "init() initial state=" + initialStateId);
	}
	
	/**
	 * ステートとステート遷移させる。
	 * ベースクラスなので、済んだら戻ってくる。
	 * ※再帰呼び出しされる可能性あり。
	 * ※戻り値は最終的に遷移したステートとなる。
	 * @param nextStateId
	 * @return 最終的な遷移先
	 */
	protected int transition(int nextStateId){
		TjetLog.d(CLASSNAME, "transition(nextStateId=" + nextStateId + ").");
		assert stateStore != null;
		final int currentStateId = currentState.getStateId();
		
		// STATE_NOTRANSITION/STATE_NOIMPLは無視
		if (nextStateId == STATE_NOTRANSITION){			
			// 現状態継続
			TjetLog.d(CLASSNAME, "No Transition. still curretState=" + currentStateId);
			
			return STATE_NOTRANSITION;			
		} else if (STATE_NOIMPL == nextStateId) {
			// 現状態継続
			TjetLog.d(CLASSNAME, "No Implement. still curretState=" + currentStateId);

			return STATE_NOIMPL;			
		}
		
		// 上位のステートに切り替える
		if (STATE_EXITPARENT == nextStateId){
			// 親ステートへ通知
			currentState.exitState();
			
			TjetLog.i(CLASSNAME, "exit to defaultExitStateId=" + defaultExitStateId);
			
			// currentState is left pointing at the state just exited; the parent receives
			// defaultExitStateId.
			return defaultExitStateId;			
		}
		
		// ステートマシンにセットされたステートorそのステート内のサブステートに
		// 入るように再起呼び出し、エラーの場合は親ステートへ
		if (stateStore.indexOfKey(nextStateId) >= 0){

			TjetLog.i(CLASSNAME, "transition(): " + currentStateId + "->" + nextStateId);				
			currentState.exitState();
			currentState = stateStore.get(nextStateId);
			
			// 初期の遷移先を取得
			nextStateId = currentState.enterState();
			TjetLog.d(CLASSNAME, "currentState.enterstate(): checked next state=" + nextStateId);
			
			// 再帰する。その結果がそのタイミングを支配する。
			nextStateId = transition(nextStateId);
			TjetLog.d(CLASSNAME, "transition(): checked next state=" + nextStateId);
			
		} else {
			// 上位へ任す
			TjetLog.i(CLASSNAME, "transition(): next state=" + nextStateId + " is not found in this state machine.");
		
			// An unknown ID exits the current state but keeps it as currentState, and the ID is
			// returned unchanged for the parent to resolve.
			currentState.exitState();
		}
		return nextStateId;
	}
	
	/**
	 * 現在設定された状態のメッソドを実行
	 * @return
	 */
	@Override
	public int invoke(int eventId, Object userData){
		int newStateId = getCurrentState().invoke(eventId, userData);
		if (newStateId == STATE_NOIMPL){
			// The fallback's answer goes through transition just like the state's own answer.
			newStateId = defaultInvoke(eventId, userData);
		}
		
		// このステートマシン遷移を実行、最終結果のステートを取得
		newStateId = transition(newStateId);

		return newStateId;
	}

	/**
	 * 上位へ連絡するメッソド
	 * @param eventId
	 * @param userData
	 * @return
	 */
	protected abstract int defaultInvoke(int eventId, Object userData);

	/**
	 * 現在のステートを取得
	 * @return
	 */
	protected AbstractState getCurrentState(){
		return currentState;
	}
	
	/**
	 * 現在のステートIDを取得
	 * @return
	 */
	@Override
	public int getStateId(){
		// Reports the current child's ID rather than the constructor's ID, and fails before init
		// because currentState is still null.
		return currentState.getStateId();
	}
	
	private void dumpStateStore(){
		
		int size = stateStore.size();
		for (int i=0;i<size;i++){
			TjetLog.d(CLASSNAME, 
					"Id: " + stateStore.keyAt(i) + " state class:" + stateStore.valueAt(i).getClass().getSimpleName());
		}
	}
}
