/*
 * Waits for the application service to stop at the end of client mode, and picks the next state
 * from the JetLib events that arrive. A successful wait-stop result triggers appStopService(), and
 * that request's result arrives through evtServiceStop(). A service-start event always moves to
 * STATE_CLIENT_DISCONNECTMODEEND. A stop result of 0 or -95 does the same unless
 * ClientModeStateMachine's shared shutdown flag is set, in which case it returns -99. Release
 * events always return 0 and notify onDisconnected() only for category 1. finishClientMode()
 * issues another release without leaving the state.
 */
package jp.co.selletor.tjetservice.state.client;

import android.content.Context;

import jp.co.selletor.tjetservice.state.C;
import jp.co.selletor.tjetservice.state.IAppNotify;
import jp.co.selletor.tjetservice.state.IJetCtrlRequest;
import jp.co.selletor.tjetservice.state.IJetObexRequest;
import jp.co.selletor.tjetservice.state.JetCtrlEventParam;
import jp.co.selletor.tjetservice.state.TjetLog;
import jp.co.selletor.tjetservice.state.TjetState;
import jp.co.selletor.transferjet.jetctrl.JET_service;

/**
 * 状態machineのステートの一つです。
 * クライアントモード終了時に、サービスの停止結果を待ち受けるために利用されます。
 */
public class ClientModeEndServiceStopState extends TjetState {

	/**
	 * Simple class name, used as the log tag and as the error-message prefix.
	 */
	private final String CLASSNAME = this.getClass().getSimpleName();
	public ClientModeEndServiceStopState(Context context, IAppNotify appNotify, IJetCtrlRequest ctrlRequest, IJetObexRequest obexRequest) {
		super(context, appNotify, ctrlRequest, obexRequest);
	}

	/* (非 Javadoc)
	 * enterState
	 * 自状態(STATE_CLIENT_MODEENDSERVICESTOP)に遷移したタイミングで呼ばれるメソッドです。
	 * 
	 * @see jp.co.selletor.tjetservice.state.TjetState#enterState()
	 */
	@Override
	public int enterState() {
		// Nothing is requested on entry, so this state moves on only when a later event arrives.
		TjetLog.i(CLASSNAME, "enter state.");
		// 特に何もしない。
		return 0;
	}

	/* (非 Javadoc)
	 * exitState
	 * 自状態(STATE_CLIENT_MODEENDSERVICESTOP)から遷移するタイミングで呼ばれるメソッドです。
	 * @see jp.co.selletor.tjetservice.state.TjetState#exitState()
	 */
	@Override
	public void exitState() {
		TjetLog.i(CLASSNAME, "exit state.");
	}
	
	/* (非 Javadoc)
	 * finishClientMode
	 * 接続の解放を要求し、0を返します。
	 * @see jp.co.selletor.tjetservice.state.TjetState#finishClientMode()
	 */
	@Override
	public int finishClientMode() {
		TjetLog.i(CLASSNAME, "finishClientMode() called. release connection.");
		// A finish request here issues a release but returns 0, so the machine stays and keeps
		// waiting for the stop results.
		getCtrlRequest().release();
		return 0; 
	}

	/* (非 Javadoc)
	 * evtRelease
	 * このステートクラスでは、カテゴリが1のRelease通知の場合のみ
	 * onDisconnected()を通知し、それ以外は無視します。
	 * @see jp.co.selletor.tjetservice.state.TjetState#evtRelease(jp.co.selletor.tjetservice.state.JetCtrlEventParam, byte, byte)
	 */
	@Override
	public int evtRelease(JetCtrlEventParam param, byte origin, byte stopped) {
		TjetLog.i(CLASSNAME, "evtRelease():JET_CBK_SUBTYPE_EVT_RELEASE ignore now.");
		// Every release event returns 0, whatever its result code. The category only decides
		// whether the app is notified.
		if(param.getCategory()==1){
			TjetLog.d(CLASSNAME, "call App notify: onDisconnected()");
			getAppNotify().onDisconnected();
		}
		return 0;
	}

	/* (非 Javadoc)
	 * evtServiceStart
	 * JET_CBK_SUBTYPE_EVT_SERVICE_STARTが通知された時に呼ばれます。
	 * STATE_CLIENT_DISCONNECTMODEENDへ遷移します。
	 * @see jp.co.selletor.tjetservice.state.TjetState#evtServiceStart(jp.co.selletor.tjetservice.state.JetCtrlEventParam, jp.co.selletor.transferjet.jetctrl.JET_service)
	 */
	@Override
	public int evtServiceStart(JetCtrlEventParam param, JET_service service) {
		TjetLog.i(CLASSNAME, "evtServiceStart() start. JET_CBK_SUBTYPE_EVT_SERVICE_START received.");
		int next_stateId;
		if (null == param) {
			TjetLog.e(CLASSNAME, "evtServiceStart(): param == null.");
			return -99;
		}
		TjetLog.i(CLASSNAME, "param=" + param.toString());
		// No result code is checked here: any non-null service-start event leaves this state.
		next_stateId = ClientModeStateMachine.STATE_CLIENT_DISCONNECTMODEEND;
		return next_stateId;
	}
	/* (非 Javadoc)
	 * evtWaitStop
	 * JET_CBK_SUBTYPE_EVT_WAIT_STOPが通知された時に呼ばれます。
	 * 結果が正常であれば、サービス停止を要求します。
	 * @see jp.co.selletor.tjetservice.state.TjetState#evtWaitStop(jp.co.selletor.tjetservice.state.JetCtrlEventParam)
	 */
	@Override
	public int evtWaitStop(JetCtrlEventParam param) {
		TjetLog.i(CLASSNAME, "evtWaitStop() start. JET_CBK_SUBTYPE_EVT_WAIT_STOP received.");
		int next_stateId;
		if (null == param) {
			TjetLog.e(CLASSNAME, "evtWaitStop(): param == null.");
			return -99;
		}
		TjetLog.i(CLASSNAME, "param=" + param.toString());
		
		byte result = param.getResult();

		switch (result) {
		case 0:
			// Requests the stop of this app's service. Its answer comes back as a service-stop
			// event, and returning 0 keeps the state waiting for it.
			getCtrlRequest().appStopService(C.APPID);
			next_stateId = 0;
			break;
		default:
			TjetLog.w(CLASSNAME, "call App notify: onError(+" + result + ")");
			getAppNotify().onError(ctrlErrToAppErr(result),
					CLASSNAME + " JET_CBK_SUBTYPE_EVT_WAIT_STOP result=" + "0x" + Integer.toHexString(result));
			next_stateId = -99;
			break;
		}
		return next_stateId;
	}

	/* (非 Javadoc)
	 * evtServiceStop
	 * JET_CBK_SUBTYPE_EVT_SERVICE_STOPが通知された時に呼ばれます。
	 * 結果が0xA0の場合は0を返します。
	 * 結果が0または0xA1の場合、クライアントモード終了中であれば-99を、
	 * そうでなければSTATE_CLIENT_DISCONNECTMODEENDを返します。
	 * それ以外の結果の場合はonError()を通知し、-99を返します。
	 * @see jp.co.selletor.tjetservice.state.TjetState#evtServiceStop(jp.co.selletor.tjetservice.state.JetCtrlEventParam)
	 */
	@Override
	public int evtServiceStop(JetCtrlEventParam param) {
		TjetLog.i(CLASSNAME, "evtServiceStop() start. JET_CBK_SUBTYPE_EVT_SERVICE_STOP received.");
		int next_stateId;
		if (null == param) {
			TjetLog.e(CLASSNAME, "evtServiceStop(): param == null.");
			return -99;
		}
		TjetLog.i(CLASSNAME, "param=" + param.toString());
		
		byte result = param.getResult();

		switch (result) {
		// -96 is 0xA0 read as a signed byte (160 - 256). Such a result keeps the state waiting.
		case -96:
			next_stateId = 0;
			break;
		// -95 is 0xA1 as a signed byte, and it leads to the same choice as a 0 result.
		case -95:
			// While finishClientMode() or stopService() has set the shutdown flag, -99 is returned
			// instead of STATE_CLIENT_DISCONNECTMODEEND. For example, a 0 result after
			// finishClientMode() yields -99.
			next_stateId = ClientModeStateMachine.isClientModeShutdown() ? -99 : ClientModeStateMachine.STATE_CLIENT_DISCONNECTMODEEND;
			break;
		case 0:
			next_stateId = ClientModeStateMachine.isClientModeShutdown() ? -99 : ClientModeStateMachine.STATE_CLIENT_DISCONNECTMODEEND;
			break;
		default:
			TjetLog.w(CLASSNAME, "call App notify: onError(+" + result + ")");
			// Any other code is reported once and returns -99. The hex text shows the
			// sign-extended int, e.g. -1 prints as 0xffffffff.
			getAppNotify().onError(ctrlErrToAppErr(result),
					CLASSNAME + " JET_CBK_SUBTYPE_EVT_SERVICE_STOP result=" + "0x" + Integer.toHexString(result));
			next_stateId = -99;
			break;
		}
		return next_stateId;
	}
	
	/* (非 Javadoc)
	 * evtError
	 * このステートクラスでは、evtErrorコールバック時に
	 * 0x00、0xA0のコードを受けた時は0を返します。
	 * 0xA1のコードを受けた時は、クライアントモード終了中であれば-99を、
	 * そうでなければSTATE_CLIENT_DISCONNECTMODEENDを返します。
	 * それ以外のコードの場合はonError()を通知し、-99を返します。
	 * @see jp.co.selletor.tjetservice.state.TjetState#evtError(jp.co.selletor.tjetservice.state.JetCtrlEventParam)
	 */
	@Override
	public int evtError(JetCtrlEventParam param) {
		TjetLog.i(CLASSNAME, "evtError() start. JET_CBK_SUBTYPE_EVT_ERROR received.");
		int next_stateId;
		if (null == param) {
			TjetLog.e(CLASSNAME, "evtError(): param == null.");
			return -99;
		}
		TjetLog.i(CLASSNAME, "param=" + param.toString());
		
		byte result = param.getResult();

		switch (result) {
		case -96:
			next_stateId = 0;
			break;
		case -95:
			next_stateId = ClientModeStateMachine.isClientModeShutdown() ? -99 : ClientModeStateMachine.STATE_CLIENT_DISCONNECTMODEEND;
			break;
		// Unlike in evtServiceStop(), a 0 result here does not end the wait. It is treated like
		// -96 and returns 0.
		case 0: 
			next_stateId = 0;
			break;
		default:
			TjetLog.w(CLASSNAME, "call App notify: onError(+" + result + ")");
			getAppNotify().onError(ctrlErrToAppErr(result),
					CLASSNAME + " JET_CBK_SUBTYPE_EVT_ERROR result=" + "0x" + Integer.toHexString(result));
			next_stateId = -99;
			break;
		}
		return next_stateId;
	}
}
