/*
 * Opens the OBEX connection for client mode and picks the next step from the connect result.
 * enterState() requests the connection and returns 0 to wait. On success,
 * evtObexConnectCompleted() tells the app the connection is complete, stores the peer's maximum
 * packet size in the shared SendingObjInfo, signals exchange start when exchange mode is on, and
 * returns 351. A failed connect, a null connect event or any OBEX error event returns -99; only
 * the null connect event skips onError().
 */
package jp.co.selletor.tjetservice.state.client;

import android.content.Context;

import jp.co.selletor.tjetservice.state.IAppNotify;
import jp.co.selletor.tjetservice.state.IJetCtrlRequest;
import jp.co.selletor.tjetservice.state.IJetObexRequest;
import jp.co.selletor.tjetservice.state.JetObexEventParam;
import jp.co.selletor.tjetservice.state.SendingObjInfo;
import jp.co.selletor.tjetservice.state.TjetLog;
import jp.co.selletor.tjetservice.state.TjetServiceConstants;
import jp.co.selletor.tjetservice.state.TjetState;

/**
 * 状態machineのステートの一つです。
 * この状態にて、JetObex接続要求を行い、コールバック結果により次状態を決定します。
 */
public class ClientObexConnectingState extends TjetState {
	/**
	 * Simple class name, used as the log tag and as the error-message prefix.
	 */
	private final String CLASSNAME = this.getClass().getSimpleName();
	
	public ClientObexConnectingState(Context context, IAppNotify appNotify, IJetCtrlRequest ctrlRequest, IJetObexRequest obexRequest) {
		super(context, appNotify, ctrlRequest, obexRequest);
	}

	/* (non Javadoc)
	 * enterState
	 * 自状態に遷移したタイミングで呼ばれるメソッドです。
	 * IJetObexRequestに対し、接続を要求します。非同期コールバックを受け取り次状態を決することになります。
	 * 
	 * @see jp.co.selletor.tjetservice.state.TjetState#enterState()
	 */
	@Override
	public int enterState() {		
		TjetLog.i(CLASSNAME, "enter state.");
		
		IJetObexRequest obex = getObexRequest();
		// The request is asynchronous. The result arrives through evtObexConnectCompleted() or
		// evtObexErrorOccurred().
		obex.connect();
		
		//用意するところまで。次状態への遷移はコールバックで行う。
		return 0;
	}

	/* (非 Javadoc)
	 * exitState()
	 * 自状態が遷移する際に呼ばれるメソッドです。
	 *  
	 */
	@Override
	public void exitState() {
		TjetLog.i(CLASSNAME, "exit state.");
	}
	
	/* (非 Javadoc)
	 * evtObexConnectCompleted
	 * JetOBEX_Connect コールバックを受けた場合に、呼ばれるメソッドです。
	 * コールバックの結果が正常の場合は接続完了を通知し、次状態に遷移します。
	 * それ以外の場合はonError()を通知します。
	 * @see jp.co.selletor.tjetservice.state.TjetState#evtObexConnectCompleted(jp.co.selletor.tjetservice.state.JetObexEventParam, int, byte, int)
	 */
	@Override
	public int evtObexConnectCompleted(JetObexEventParam param, int maxPacket, byte peerSrm, int connectionId) {
		TjetLog.i(CLASSNAME, "evtObexConnectCompleted() start. JETOBEX_EVENT_CONNECT_COMPLETED received.");
		int next_stateId;
		// A null event returns -99 without notifying the app.
		if (null == param) {
			TjetLog.e(CLASSNAME, "evtObexConnectCompleted(): param == null.");
			return -99;
		}
		TjetLog.w(CLASSNAME, "evtObexConnectCompleted() param=" + param.toString() + ", maxPacket=" + maxPacket + ", peerSrm=" + peerSrm + ", connectionId=" + connectionId );
		
		byte result = param.getResult();

		switch (result) {
		case 0: {
			TjetLog.d(CLASSNAME, "call App notify: onStartConnection()");
			// Both bytes passed to onConnectCompleted() are fixed at 0. The peerSrm and
			// connectionId arguments are only logged.
			getAppNotify().onConnectCompleted((byte) 0, (byte) 0);	
			SendingObjInfo sendInfo= SendingObjInfo.getInstance();
			// The size is saved in the shared SendingObjInfo singleton before the transition, so
			// it holds the value reported for this connection.
			sendInfo.setMaxPacketSize(maxPacket);
			// Exchange mode is switched on by ClientModeStateMachine.startExchange(). When it is
			// on, the app gets onExchangeStart() right after onConnectCompleted().
			if(sendInfo.isExchangeMode()){
				getAppNotify().onExchangeStart();
			}
			next_stateId = 351;
			break;
		}
		default:
			TjetLog.w(CLASSNAME, "call App notify: onError(JET_ERR_CONNECT_REJECTED)");
				// Every non-zero result is reported as JET_ERR_CONNECT_REJECTED rather than
				// mapped. The raw byte survives only in the message text.
				getAppNotify().onError(TjetServiceConstants.JET_ERR_CONNECT_REJECTED,
					CLASSNAME + " JETOBEX_EVENT_CONNECT_COMPLETED result=" + "0x" + Integer.toHexString(result));
				next_stateId = -99;
				break;
		}
		return next_stateId;
	}
	
	/* (非 Javadoc)
	 * evtObexErrorOccurred
	 * Obexからのコールバックにエラーを受け取った際に呼ばれるメソッドです。
	 * onError()を通知します。
	 * @see jp.co.selletor.tjetservice.state.TjetState#evtObexErrorOccurred(jp.co.selletor.tjetservice.state.JetObexEventParam)
	 */
	@Override
	public int evtObexErrorOccurred(JetObexEventParam param) {
		TjetLog.i(CLASSNAME, "evtObexErrorOccurred() start. JETOBEX_EVENT_ERROR_OCCURRED received.");
		// A null event skips the notification but still returns -99.
		if(null != param ){
			byte result = param.getResult();
			getAppNotify().onError(obexErrToAppErr(result),
				CLASSNAME + " JETOBEX_EVENT_ERROR_OCCURRED result=" + "0x" + Integer.toHexString(result));
		}
		return -99;
	} 

}
