/*
 * Issues the JetLib release after the OBEX service ends, and on the release result reports the
 * outcome to the app and moves to the service-stop wait state. enterState() starts the
 * asynchronous release, and evtRelease() sends every non-null result to
 * STATE_CLIENT_MODEENDSERVICESTOP. finishClientMode() returns 0, so a finish request leaves the
 * machine here until the release answers. Unlike ClientModeEndReleaseState, this state does not
 * examine the result's category.
 */
package jp.co.selletor.tjetservice.state.client;

import android.content.Context;

import jp.co.selletor.tjetservice.state.IAppNotify;
import jp.co.selletor.tjetservice.state.IJetCtrlRequest;
import jp.co.selletor.tjetservice.state.IJetObexRequest;
import jp.co.selletor.tjetservice.state.JetCtrlEventParam;
import jp.co.selletor.tjetservice.state.TjetLog;
import jp.co.selletor.tjetservice.state.TjetState;

/**
 * 状態machineのステートの一つです。
 * クライアントモード終了時に利用されます。
 * JetLib層へのリソース解放要求をします。
 * Jetlib層から呼び出されるコールバック関数に従い、結果を通知します。
 *
 */
public class ClientModeEndServiceReleaseState extends TjetState {
	/**
	 * Simple class name, used as the log tag and as the error-message prefix.
	 */
	private final String CLASSNAME = this.getClass().getSimpleName();
	
	public ClientModeEndServiceReleaseState(Context context, IAppNotify appNotify, IJetCtrlRequest ctrlRequest, IJetObexRequest obexRequest) {
		super(context, appNotify, ctrlRequest, obexRequest);
	}

	/*
	 * (非 Javadoc)
	 * enterState
	 * 自状態(STATE_CLIENT_MODEENDSERVICERELEASE)に遷移したタイミングで呼ばれるメソッドです。
	 * JetLib層 JET_release()を呼び出し、本状態から離れる準備を整えます。
	 * 
	 * @see jp.co.selletor.tjetservice.state.TjetState#enterState()
	 */
	@Override
	public int enterState() {
		TjetLog.i(CLASSNAME, "enter state.");
		IJetCtrlRequest ctrl = getCtrlRequest();
		// The result comes back through evtRelease(), and returning 0 keeps the machine in this
		// state until then.
		ctrl.release();
		return 0;
	}

	/*
	 * (非 Javadoc)
	 * exitState
	 * 自状態(STATE_CLIENT_MODEENDSERVICERELEASE)から遷移するタイミングで呼ばれるメソッドです。
	 * 本状態では、状態クラスに対する後処理はありません。
	 * @see jp.co.selletor.tjetservice.state.TjetState#exitState()
	 */
	@Override
	public void exitState() {
		TjetLog.i(CLASSNAME, "exit state.");

	}

	/*
	 * (非 Javadoc)
	 * finishClientMode
	 * このステートクラスでは、finishClientMode()による遷移処理は行いません。
	 * 常に0を返します。
	 * @see jp.co.selletor.tjetservice.state.TjetState#finishClientMode()
	 */
	@Override
	public int finishClientMode() {
		TjetLog.i(CLASSNAME, "finishClientMode() called. No transition");
		return 0;
	}

	/*
	 * (非 Javadoc)
	 * evtRelease 
	 * JetLib層 JET_release()に対する処理結果通知を受けた際に、呼び出される
	 * メソッドです。
	 * 正常時はonDisconnected()、エラー時はonError()を通知し、
	 * いずれの場合もSTATE_CLIENT_MODEENDSERVICESTOPへ遷移します。
	 * @see jp.co.selletor.tjetservice.state.TjetState#evtRelease(jp.co.selletor.tjetservice.state.JetCtrlEventParam, byte, byte)
	 */
	@Override
	public int evtRelease(JetCtrlEventParam param, byte origin, byte stopped) {
		TjetLog.i(CLASSNAME, "evtRelease() start. JET_CBK_SUBTYPE_EVT_RELEASE received.");
		int next_stateId;
		// A null event returns -99 before any notification, so neither onDisconnected() nor
		// onError() is sent and the move to the stop state does not happen.
		if (null == param) {
			TjetLog.e(CLASSNAME, "evtWaitStop(): param == null.");
			return -99;
		}
		TjetLog.i(CLASSNAME, "param=" + param.toString() + ", origin=" + origin + ",stopped=" + stopped);
		
		byte result = param.getResult();

		switch (result) {
		case 0: 
			// The app hears onDisconnected() as soon as the release succeeds, before the service
			// stop has been handled by ClientModeEndServiceStopState.
			next_stateId = ClientModeStateMachine.STATE_CLIENT_MODEENDSERVICESTOP;
			TjetLog.d(CLASSNAME, "call App notify: onDisconnected()");
			getAppNotify().onDisconnected();
			break;

		default:
			TjetLog.w(CLASSNAME, "call App notify: onError(" + result + ")");
			// The app gets the mapped code, and the hex text shows the sign-extended byte, e.g. -1
			// prints as 0xffffffff. The next state is the same as on success.
			getAppNotify().onError(ctrlErrToAppErr(result),
					CLASSNAME + " JET_CBK_SUBTYPE_EVT_RELEASE result=" + "0x" + Integer.toHexString(result));
			next_stateId = ClientModeStateMachine.STATE_CLIENT_MODEENDSERVICESTOP;
			break;
		}

		return next_stateId;
	}

}
