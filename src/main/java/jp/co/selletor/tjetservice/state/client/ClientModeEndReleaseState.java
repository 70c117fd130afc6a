/*
 * Releases JetLib resources when client mode ends, then waits for the release results to decide
 * the next step. enterState() issues release() without waiting for it. evtRelease() then handles
 * each asynchronous result: a success whose category is not 1 keeps the state waiting (0), and a
 * category-1 success notifies onDisconnected() and returns -99. finishClientMode() and evtError()
 * both return 0 here, so once this state is entered only a release result or a null release event
 * returns anything else.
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
public class ClientModeEndReleaseState extends TjetState {
	/**
	 * Runtime simple name of the class, used as the log tag and as the prefix of the messages
	 * passed to onError().
	 */
	private final String CLASSNAME = this.getClass().getSimpleName();
	
	public ClientModeEndReleaseState(Context context, IAppNotify appNotify, IJetCtrlRequest ctrlRequest, IJetObexRequest obexRequest) {
		super(context, appNotify, ctrlRequest, obexRequest);
	}

	/* (非 Javadoc)
	 * enterState
	 * 自状態(STATE_CLIENT_MODEENDRELEASE)に遷移したタイミングで呼ばれるメソッドです。
	 * JetLib層 JET_release()を呼び出し、本状態から離れる準備を整えます。
	 * 
	 * @see jp.co.selletor.tjetservice.state.TjetState#enterState()
	 */
	@Override
	public int enterState() {
		TjetLog.i(CLASSNAME, "enter state.");
		IJetCtrlRequest ctrl = getCtrlRequest();
		// The request is asynchronous. Its outcome arrives later through evtRelease(), so 0 is
		// returned to stay in this state meanwhile.
		ctrl.release();
		return 0;
	}

	/* (非 Javadoc)
	 * exitState
	 * 自状態(STATE_CLIENT_MODEENDRELEASE)から遷移するタイミングで呼ばれるメソッドです。
	 * 本状態では、状態クラスに対する後処理はありません。
	 * @see jp.co.selletor.tjetservice.state.TjetState#exitState()
	 */
	@Override
	public void exitState() {
		TjetLog.i(CLASSNAME, "exit state.");

	}

	/* (非 Javadoc)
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

	/* (非 Javadoc)
	 * evtRelease 
	 * JetLib層 JET_release()に対する処理結果通知を受けた際に、呼び出される
	 * メソッドです。
	 * カテゴリが1のRelease結果を受けた場合は、onDisconnected()を通知します。
	 * それ以外のカテゴリのRelease結果の場合は、続くReleaseを待ちます。
	 * エラーの場合は、onError()を通知します。
	 * @see jp.co.selletor.tjetservice.state.TjetState#evtRelease(jp.co.selletor.tjetservice.state.JetCtrlEventParam, byte, byte)
	 */
	@Override
	public int evtRelease(JetCtrlEventParam param, byte origin, byte stopped) {
		TjetLog.i(CLASSNAME, "evtRelease() start. JET_CBK_SUBTYPE_EVT_RELEASE received.");
		int next_stateId;
		// A null event returns -99 before getResult() or getCategory() is reached, and no app
		// notification is sent.
		if (null == param) {
			TjetLog.e(CLASSNAME, "evtWaitStop(): param == null.");
			return -99;
		}
		TjetLog.i(CLASSNAME, "param=" + param.toString() + ", origin=" + origin + ",stopped=" + stopped);
		
		byte result = param.getResult();

		switch (result) {
		case 0: 
			// Example: a successful result with category 2 returns 0 and notifies nothing. Only a
			// successful category-1 result reaches onDisconnected().
			if(param.getCategory()!=1) {
				TjetLog.d(CLASSNAME,"App instance Release received, so wait also Ctrl release.");
				next_stateId = 0;
				break;
			}
			next_stateId = -99;
			TjetLog.d(CLASSNAME, "call App notify: onDisconnected()");
			getAppNotify().onDisconnected();
			break;

		default:
			next_stateId = -99;

			TjetLog.w(CLASSNAME, "call App notify: onError(" + result + ")");
			// The app receives the code mapped by ctrlErrToAppErr(), while the message keeps the
			// raw byte in hex. The byte is sign-extended to an int first, so a result of -96
			// prints as 0xffffffa0.
			getAppNotify().onError(ctrlErrToAppErr(result),
					CLASSNAME + " JET_CBK_SUBTYPE_EVT_RELEASE result=" + "0x" + Integer.toHexString(result));
			break;
		}

		return next_stateId;
	}

	/* (非 Javadoc)
	 * evtError
	 * 本状態では、エラー発生イベントを受けても何もしません。
	 * 
	 * @see jp.co.selletor.tjetservice.state.TjetState#evtError(jp.co.selletor.tjetservice.state.JetCtrlEventParam)
	 */
	@Override
	public int evtError(JetCtrlEventParam param) {
		TjetLog.i(CLASSNAME, "evtError() start. JET_CBK_SUBTYPE_EVT_ERROR received.　do nothing.");
		return 0;
	}
}
