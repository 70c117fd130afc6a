/*
 * Runs a nested state machine that is itself a TjetState. Sub-states are registered under integer
 * ids, and init() picks the starting one. Every framework handler forwards its call to the current
 * sub-state and passes the id that sub-state returns to transition(). transition() exits the
 * current sub-state, switches to the registered target and calls its enterState(), and repeats
 * while each enterState() names another registered id. Ids 0 and -1 mean stay put, -99 means leave
 * for the default exit id, and an id not registered here is handed back so an enclosing machine
 * can act on it. The handlers, init() and transition() synchronize on the machine, so one call at
 * a time changes its state.
 */
package jp.co.selletor.tjetservice.state;

import android.content.Context;
import android.net.Uri;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import jp.co.selletor.tjetservice.state.mime.TjetObjInfo;
import jp.co.selletor.transferjet.jetctrl.JET_service;

public abstract class TjetStateMachine extends TjetState {
	
	/**
	 * getClass() resolves to the concrete subclass, so log lines carry the subclass name rather
	 * than TjetStateMachine.
	 */
	private final String CLASSNAME = this.getClass().getSimpleName();
	/**
	 * Null until init() runs. Every handler and getStateId() dereference it, so init() must be
	 * called first or they throw NullPointerException.
	 */
	private TjetState currentState;
	/**
	 * Starts at -1, a reserved id, so it never names a registered state before init().
	 */
	private int currentStateId = -1;
	/**
	 * Returned by transition() for -99. It stays 0 with the no-argument constructor, which the
	 * caller then treats as no change.
	 */
	private int defaultExitStateId = 0;
	/**
	 * Keyed by state id. addState() rejects the reserved ids 0, -1 and -99, so every key is a real
	 * transition target.
	 */
	private HashMap<Integer, TjetState> stateStore = new HashMap<Integer, TjetState>();
	
	protected TjetStateMachine() {
	}
	
	protected TjetStateMachine(
			Context context,
			IAppNotify appNotify,
			IJetCtrlRequest ctrlRequest,
			IJetObexRequest obexRequest,
			int defaultExitStateId) {
		super(context, appNotify, ctrlRequest, obexRequest);
		
		this.defaultExitStateId = defaultExitStateId;
	}

	/**
	 * 自分の内部Stateを追加する。
	 *
	 * @param newState	追加するState。
	 * @param stateId	新しいStateID(0, -1, -99以外)
	 * @throws TjetServiceException 引数が不正の時
	 */
	public void addState(int stateId, TjetState newState) throws TjetServiceException {
		// The assert is skipped unless JVM assertions are enabled; the explicit checks below run
		// regardless.
		assert(stateStore!=null);
		if(newState == null) {
			throw new TjetServiceException("TjetStateMachine#addState() newState=null.");
		}

		// 0, -1, -99 は予約済みStateのため追加禁止とする。
		if(stateId == 0 || -1 == stateId || -99 == stateId) {
			throw new TjetServiceException("TjetStateMachine#addState() invalid stateId="+stateId);
		}

		TjetLog.i(CLASSNAME, "addState(stateId="+stateId+", newState="+newState.getClass().getSimpleName());
		// put() silently replaces any state already stored under the same id. The id is also
		// written into the state so that getStateId() on this machine can report it once that
		// state is current.
		stateStore.put(stateId, newState);
		newState.setStateId(stateId);
	}

	/**
	 * StateIdでstateを取得する。
	 * @param stateId	取得するStateのStateId
	 * @return			取得されたState。ない場合は null。
	 */
	public TjetState getState(int stateId) {
		return stateStore.get(stateId);
	}
	
	/**
	 * StateＩｄを持つStateを全て削除する。
	 */
	public void clearState() {
		assert(stateStore != null);
		// Only the map is emptied; currentState and currentStateId still point at the last state.
		// Until states are added again, every id other than 0, -1 and -99 that reaches
		// transition() takes the not-registered branch.
		stateStore.clear();
		TjetLog.i(CLASSNAME, "clearState() stateStore cleared now.");

	}
	
	/**
	 * StateMachineを実行するときに、最初のstateIdの実行前に毎回実行する。
	 * @param initialStateId	実行開始時の最初のStateId
	 * @throws TjetServiceException 内部不正のときに発生。大抵登録stateID不正。
	 */
	protected synchronized void init(int initialStateId) throws TjetServiceException {

		assert(stateStore!=null);
		// 最初のState Idが登録済みでない場合は起動できない。
		if(stateStore.containsKey(initialStateId) == false) {
			// Reserved ids can never pass this check because addState() refuses them.
			throw new TjetServiceException("TjetStateMachine#init() invalid state.");
		}
		// The initial state becomes current without its enterState() being called; only later
		// transitions call enterState().
		currentStateId = initialStateId;

		// 現在のStateを取得する。
		currentState = stateStore.get(currentStateId);

		// Logs every registered id with its state class at debug level on each start.
		dumpStateMap();
		TjetLog.i(CLASSNAME, "init() initial state="+initialStateId);
	}
	
	/**
	 * 指定StateIdのStateに遷移する。
	 * @param nextStateId	遷移先のの状態。
	 * @return 遷移後に確定した次の状態。
	 *         登録されている状態なら遷移する。
	 *         0 または -1 の場合は現在のStateを変更しない。
	 *         -99 の場合は、exitStateが呼ばれ、default終了ステートに移行する。
	 *         登録されていない状態の場合は、exitStateが呼ばれ、そのまま返す。
	 * @throws TjetServiceException 実行時の想定外のエラーが発生した場合。
	 */
	protected synchronized int transition(int nextStateId) throws TjetServiceException {
		TjetLog.d(CLASSNAME, "transition(nextStateId="+nextStateId+").");
		assert(stateStore != null);

		// 0 and -1 leave the current state untouched and are returned as they are, which is also
		// what ends the recursion further down.
		if(nextStateId == 0) {
			// 状態遷移不可。何もしない。
			nextStateId = 0;
		} else if(-1 == nextStateId) {
			// 状態遷移不可。何もしない。
			nextStateId = -1;
		} else if(-99 == nextStateId) {
			// 終了遷移処理を行う
			currentState.exitState();
			
			// The current state is exited but not replaced, and the default exit id is returned so
			// the caller decides where to go. With defaultExitStateId 0 the caller sees no change.
			TjetLog.i(CLASSNAME, "exit to defaultExitStateId="+defaultExitStateId);
			nextStateId = defaultExitStateId;
		} else if (stateStore.containsKey(nextStateId)) {
			// このStateMachineに登録された次回遷移状態の場合は状態遷移を実施。
			// この中で再帰的に状態遷移を行う

			TjetLog.i(CLASSNAME, "transition(): "+currentStateId+"->"+nextStateId);
			
			
			// 状態遷移前処理を行う。
			currentState.exitState();

			// 状態遷移実施。
			currentStateId = nextStateId;
			// Order matters: the old state's exitState() runs before currentState is replaced, and
			// enterState() runs only after, so each callback reaches the right object.
			currentState =  stateStore.get(currentStateId);

			// 状態遷移後処理を行う。
			nextStateId = currentState.enterState();
			// Example: transition(5) with 5 and 7 registered, where state 5's enterState() returns
			// 7 and state 7's returns 0. The nested call exits 5, enters 7 and returns 0, so this
			// call returns 0 while currentStateId ends at 7. The chain must end at 0, -1, -99 or
			// an unregistered id, and each step adds a stack frame.
			TjetLog.d(CLASSNAME, "currentState.enterstate(): checked next state="+nextStateId);
			
			// 次回の状態がenterState()処理中に変わることがあるので、
			// それをチェックするため、再帰的にtransitionを呼び出す。
			nextStateId = transition(nextStateId);
			TjetLog.d(CLASSNAME, "transition(): checked next state="+nextStateId);

		} else {
			// 他のStateMachineで遷移すべきもの。
			TjetLog.i(CLASSNAME, "transition(): next state="+nextStateId+" is not found in this state machine.");

			// The current state is exited but stays current. The unknown id is returned unchanged
			// so an enclosing machine, which holds this one as one of its states, can transition
			// on it.
			currentState.exitState();

			// 再帰しない、次回の状態はこのメソッドの呼び出し元のStateMachineに委ねる。
		}

		// The result is the id at which the chain stopped, not necessarily currentStateId.
		return nextStateId;
	}

	/**
	 * 現在のStateを取得する。
	 * @return 現在の状態。
	 */
	protected TjetState getCurrentState() {
		return currentState;
	}


	/**
	 * 現在のStateのStateIdを返す
	 * @return 現在の実行StateのStateId
	 */
	@Override
	public int getStateId() {
		// Reports the active sub-state's id, not any id this machine was given as a state of a
		// parent. It throws NullPointerException before init().
		return currentState.getStateId();
	}

	/**
	 * loggerにデバグレベルで現在StateのHashMapを出力する。
	 */
	private void dumpStateMap() {
		Iterator<Map.Entry<Integer, TjetState>> entries = stateStore.entrySet().iterator();
		while (entries.hasNext()) {
			Map.Entry<Integer, TjetState> entry = entries.next();
			TjetLog.d(CLASSNAME, "Id: " + entry.getKey() + " state class:" + entry.getValue().getClass().getSimpleName());
		}
	}



	// 以下、TjetStateのhandlerメソッドオーバライド群である。


	@Override
	public synchronized int queryServiceState() {

		// currentStateからフレームワークインターフェースのメソッドを呼び出し、状態遷移を行う。
		int nextStateId = currentState.queryServiceState();

		// 状態が遷移したなら、遷移後のStateId値を返す。
		// 自分では遷移できないstateが返ってきた場合は、そのまま返すだけである。
		return transition(nextStateId);
	}

	/**
	 * Each handler from here on follows the same two steps: the current sub-state handles the call
	 * and returns an id, then transition() acts on it. The value returned is where that chain
	 * stopped, so a nested machine passes ids it cannot place up to its parent's own transition().
	 */
	@Override
	public synchronized int startServerMode() {
		int nextStateId = currentState.startServerMode();
		return transition(nextStateId);
	}

	@Override
	public synchronized int finishServerMode() {
		int nextStateId = currentState.finishServerMode();
		return transition(nextStateId);
	}

	@Override
	public synchronized int startClientMode() {
		int nextStateId = currentState.startClientMode();
		return transition(nextStateId);
	}

	@Override
	public synchronized int finishClientMode() {
		int nextStateId = currentState.finishClientMode();
		return transition(nextStateId);
	}

	@Override
	public synchronized int responseAuthentication(boolean result) {
		int nextStateId = currentState.responseAuthentication(result);
		return transition(nextStateId);
	}

	@Override
	public synchronized int sendObjects(ArrayList<Uri> objects) {
		int nextStateId = currentState.sendObjects(objects);
		return transition(nextStateId);
	}

	@Override
	public synchronized int pullObject(String object) {
		int nextStateId = currentState.pullObject(object);
		return transition(nextStateId);
	}

	@Override
	public synchronized int startExchange() {
		int nextStateId = currentState.startExchange();
		return transition(nextStateId);
	}

	@Override
	public synchronized int getProgress() {
		int nextStateId = currentState.getProgress();
		return transition(nextStateId);
	}

	@Override
	public synchronized int cancel() {
		int nextStateId = currentState.cancel();
		return transition(nextStateId);
	}

	@Override
	public synchronized int cnlPowerOff() {
		int nextStateId = currentState.cnlPowerOff();
		return transition(nextStateId);
	}

	@Override
	public synchronized int cnlPowerOn() {
		int nextStateId = currentState.cnlPowerOn();
		return transition(nextStateId);
	}

	@Override
	public synchronized int stopService() {
		int nextStateId = currentState.stopService();
		return transition(nextStateId);
	}

	@Override
	public synchronized int evtCnlConnect(JetCtrlEventParam param, byte priority, byte pclcVersion) {
		TjetLog.d(CLASSNAME, "evtCnlConnect() : start.");
		int nextStateId = currentState.evtCnlConnect(param, priority, pclcVersion);
		TjetLog.d(CLASSNAME, "evtCnlConnect() : nextStateId="+nextStateId);


		// The ids before and after transition() are logged separately, so the log shows both what
		// the state asked for and where the chain stopped.
		nextStateId = transition(nextStateId);
		TjetLog.d(CLASSNAME, "evtCnlConnect() : transitionStateId="+nextStateId);

		return nextStateId;
	}

	@Override
	public synchronized int evtAuthStart(JetCtrlEventParam param, byte[] targetUid, TjetDevInfo targetDeviceInfo) {
		int nextStateId = currentState.evtAuthStart(param, targetUid, targetDeviceInfo);
		return transition(nextStateId);
	}

	@Override
	public synchronized int evtAuthComp(JetCtrlEventParam param) {
		int nextStateId = currentState.evtAuthComp(param);
		return transition(nextStateId);
	}

	@Override
	public synchronized int evtSelectService(JetCtrlEventParam param, IJetCtrlEvent.ServiceInfo[] availableServiceInfo) {
		int nextStateId = currentState.evtSelectService(param, availableServiceInfo);
		return transition(nextStateId);
	}

	@Override
	public synchronized int evtWaitStartAsHigh(JetCtrlEventParam param, JET_service service) {
		int nextStateId = currentState.evtWaitStartAsHigh(param, service);
		return transition(nextStateId);
	}

	@Override
	public synchronized int evtWaitStartAsLow(JetCtrlEventParam param, JET_service service) {
		int nextStateId = currentState.evtWaitStartAsLow(param, service);
		return transition(nextStateId);
	}

	@Override
	public synchronized int evtWaitStop(JetCtrlEventParam param) {
		int nextStateId = currentState.evtWaitStop(param);
		return transition(nextStateId);
	}

	@Override
	public synchronized int evtServiceStart(JetCtrlEventParam param, JET_service service) {
		int nextStateId = currentState.evtServiceStart(param, service);
		return transition(nextStateId);
	}

	@Override
	public synchronized int evtServiceStop(JetCtrlEventParam param) {
		int nextStateId = currentState.evtServiceStop(param);
		return transition(nextStateId);
	}

	/**
	 * origin and stopped are passed straight through. This machine reads no argument itself; only
	 * the id the sub-state returns drives the transition.
	 */
	@Override
	public synchronized int evtAbort(JetCtrlEventParam param, byte origin, byte stopped) {
		int nextStateId = currentState.evtAbort(param, origin, stopped);
		return transition(nextStateId);
	}

	@Override
	public synchronized int evtRelease(JetCtrlEventParam param, byte origin, byte stopped) {
		int nextStateId = currentState.evtRelease(param, origin, stopped);
		return transition(nextStateId);
	}

	@Override
	public synchronized int evtPending(JetCtrlEventParam param, byte pendingPeriod) {
		int nextStateId = currentState.evtPending(param, pendingPeriod);
		return transition(nextStateId);
	}

	@Override
	public synchronized int evtError(JetCtrlEventParam param) {
		int nextStateId = currentState.evtError(param);
		return transition(nextStateId);
	}

	/**
	 * OBEX events go through the same delegate-then-transition path as the control events above.
	 * Whether a given state reacts to one is decided by that state's own override.
	 */
	@Override
	public synchronized int evtObexConnectReceived(JetObexEventParam param) {
		int nextStateId = currentState.evtObexConnectReceived(param);
		return transition(nextStateId);
	}

	@Override
	public synchronized int evtObexConnectCompleted(JetObexEventParam param, int maxPacket, byte peerSrm, int connectionId) {
		int nextStateId = currentState.evtObexConnectCompleted(param, maxPacket, peerSrm, connectionId);
		return transition(nextStateId);
	}

	@Override
	public synchronized int evtObexDisconnectReceived(JetObexEventParam param) {
		int nextStateId = currentState.evtObexDisconnectReceived(param);
		return transition(nextStateId);
	}

	@Override
	public synchronized int evtObexDisconnectCompleted(JetObexEventParam param) {
		int nextStateId = currentState.evtObexDisconnectCompleted(param);
		return transition(nextStateId);
	}

	@Override
	public synchronized int evtObexObjinfoReceived(JetObexEventParam param, TjetObjInfo objinfo) {
		int nextStateId = currentState.evtObexObjinfoReceived(param, objinfo);
		return transition(nextStateId);
	}

	@Override
	public synchronized int evtObexObjinfoCompleted(JetObexEventParam param, TjetObjInfo objinfo) {
		int nextStateId = currentState.evtObexObjinfoCompleted(param, objinfo);
		return transition(nextStateId);
	}

	@Override
	public synchronized int evtObexSendCompleted(JetObexEventParam param, byte[] data) {
		int nextStateId = currentState.evtObexSendCompleted(param, data);
		return transition(nextStateId);
	}

	@Override
	public synchronized int evtObexReceiveCompleted(JetObexEventParam param, byte[] data) {
		int nextStateId = currentState.evtObexReceiveCompleted(param, data);
		return transition(nextStateId);
	}

	@Override
	public synchronized int evtObexExchangeCompleted(JetObexEventParam param) {
		int nextStateId = currentState.evtObexExchangeCompleted(param);
		return transition(nextStateId);
	}

	@Override
	public synchronized int evtObexAbortReceived(JetObexEventParam param) {
		int nextStateId = currentState.evtObexAbortReceived(param);
		return transition(nextStateId);
	}

	@Override
	public synchronized int evtObexAbortCompleted(JetObexEventParam param) {
		int nextStateId = currentState.evtObexAbortCompleted(param);
		return transition(nextStateId);
	}

	@Override
	public synchronized int evtObexFolderOpReceived(JetObexEventParam param) {
		int nextStateId = currentState.evtObexFolderOpReceived(param);
		return transition(nextStateId);
	}

	@Override
	public synchronized int evtObexFolderOpCompleted(JetObexEventParam param) {
		int nextStateId = currentState.evtObexFolderOpCompleted(param);
		return transition(nextStateId);
	}

	@Override
	public synchronized int evtObexErrorOccurred(JetObexEventParam param) {
		int nextStateId = currentState.evtObexErrorOccurred(param);
		return transition(nextStateId);
	}

}
