/*
 * Handles jet_ctrl events for the server-mode state that waits for the service to stop after a
 * release, turning each event's result byte into the next state number for the enclosing machine.
 * A wait-stop event with result 0 requests appStopService, and the service-stop event that follows
 * calls appReleaseUse and returns -99. Any unexpected nonzero result is reported to the app
 * through onError and also returns -99. finishServerMode is absorbed with 0, so an end request
 * does not interrupt this wait.
 */
package jp.co.selletor.tjetservice.state.server;

import android.content.Context;

import jp.co.selletor.tjetservice.state.C;
import jp.co.selletor.tjetservice.state.IAppNotify;
import jp.co.selletor.tjetservice.state.IJetCtrlRequest;
import jp.co.selletor.tjetservice.state.IJetObexRequest;
import jp.co.selletor.tjetservice.state.JetCtrlEventParam;
import jp.co.selletor.tjetservice.state.TjetLog;
import jp.co.selletor.tjetservice.state.TjetState;

/** 
 * 状態[ServerDisconnectServiceStopState] <br>
 * 接続をリリースした後を示し、SERVICE停止待ちのとき
 *   JET_CBK_SUBTYPE_EVT_RELEASE
 *   JET_CBK_SUBTYPE_EVT_WAIT_STOP
 *   JET_CBK_SUBTYPE_EVT_SERVICE_STOP
 *   JET_CBK_SUBTYPE_EVT_ERROR
 * を受け取る。<br>
 */
public class ServerDisconnectServiceStopState extends TjetState {

	/** クラス名文字列 */
	private final String CLASSNAME = getClass().getSimpleName();

	/**
	 * コンストラクター<br>
	 * 
	 * @param context サービスコンテキスト
	 * @param appNotify アプリ通知クラス
	 * @param ctrlRequest jet_ctrlサービス要求クラス
	 * @param obexRequest Obexサービス要求クラス
	 */
	public ServerDisconnectServiceStopState(final Context context, final IAppNotify appNotify, final IJetCtrlRequest ctrlRequest, final IJetObexRequest obexRequest) {
		super(context, appNotify, ctrlRequest, obexRequest);
	}

	/**
	 * @see TjetState#enterState()
	 */
	@Override
	public int enterState() {
		TjetLog.i(CLASSNAME, "enter state.");
		/* 状態維持 */
		return 0;
	}

	/**
	 * @see TjetState#exitState()
	 */
	@Override
	public void exitState() {
		TjetLog.i(CLASSNAME, "exit state.");
		return;
	}

	/**
	 * @see TjetState#finishServerMode()
	 */
	@Override
	public int finishServerMode() {
		// Returning 0 rather than -1 keeps ServerModeStateMachine.finishServerMode from forcing a
		// jump to STATE_SERVER_MODEENDRELEASE while this state is active.
		TjetLog.i(CLASSNAME, "finishServerMode() called.  Keep waiting stop request.");
		return 0;
	}

	/**
	 * @see TjetState#evtRelease(JetCtrlEventParam, byte, byte)
	 */
	@Override
	public int evtRelease(final JetCtrlEventParam param, final byte origin, final byte stopped) {
		int nextState = 0;

		TjetLog.i(CLASSNAME, "evtRelease() start. JET_CBK_SUBTYPE_EVT_RELEASE received.");
		// A null param returns -99 without calling onError, so the app is not told about this
		// case.
		if ( null == param ) {
			TjetLog.e(CLASSNAME, "evtRelease(): param == null.");
			nextState = -99;
			return nextState;
		}
		TjetLog.i(CLASSNAME, "param=" + param.toString() + ", origin=" + origin + ",stopped=" + stopped);

		byte result = param.getResult();
		// Only result 0 keeps the state. A release arriving here does not itself stop or release
		// the service.
		switch ( result ) {
			case 0:
			{/* 何もせずステイ */
				TjetLog.i(CLASSNAME, "service is not stopped. Keep waiting stop request.");
				nextState = 0;
				break;
			}
			default:
			{
				TjetLog.w(CLASSNAME, "call App notify: onError(unknown result)");
				// ctrlErrToAppErr maps the control-layer byte to the app's error code. The hex
				// string is built from the sign-extended int, so a result of -1 prints as
				// 0xffffffff.
				getAppNotify().onError(ctrlErrToAppErr(result), CLASSNAME + " JET_CBK_SUBTYPE_EVT_RELEASE result=0x" + Integer.toHexString(result));
				nextState = -99;
				break;
			}
		}
		return nextState;
	}

	/**
	 * @see TjetState#evtWaitStop(JetCtrlEventParam)
	 */
	@Override
	public int evtWaitStop(final JetCtrlEventParam param) {
		int nextState = 0;

		TjetLog.i(CLASSNAME, "evtWaitStop() start. JET_CBK_SUBTYPE_EVT_WAIT_STOP received.");
		if ( null == param ) {
			TjetLog.e(CLASSNAME, "evtWaitStop(): param == null.");
			nextState = -99;
			return nextState;
		}
		TjetLog.i(CLASSNAME, "param=" + param.toString());

		byte result = param.getResult();
		switch ( result)
		{
			case 0:
			{ /* サービス停止要求 */
				// Stopping is only requested here and nextState stays 0. The move out of this
				// state happens when the matching service-stop event reaches evtServiceStop.
				getCtrlRequest().appStopService(C.APPID);
				break;
			}
			default:
			{
				TjetLog.w(CLASSNAME, "call App notify: onError(unknown result)");
				getAppNotify().onError(ctrlErrToAppErr(result), CLASSNAME + " JET_CBK_SUBTYPE_EVT_WAIT_STOP result=0x" + Integer.toHexString(result));
				nextState = -99;
				break;
			}
		}
		return nextState;
	}

	/**
	 * @see TjetState#evtServiceStop(JetCtrlEventParam)
	 */
	@Override
	public int evtServiceStop(final JetCtrlEventParam param) {
		int nextState = 0;

		TjetLog.i(CLASSNAME, "evtServiceStop() start. JET_CBK_SUBTYPE_EVT_SERVICE_STOP received.");
		if ( null == param ) {
			TjetLog.e(CLASSNAME, "evtServiceStop(): param == null.");
			nextState = -99;
			return nextState;
		}
		TjetLog.i(CLASSNAME, "param=" + param.toString());

		byte result = param.getResult();
		switch ( result) {
			// Both branches call appReleaseUse for C.APPID before returning -99, so use is
			// released whether the stop succeeded or failed. Only the failure branch also notifies
			// the app.
			case 0:
			{ /* 正常にサービス停止ができた */
				/* サービスリリース要求 */
				getCtrlRequest().appReleaseUse(C.APPID);
				TjetLog.d(CLASSNAME, "exit ServerMode.");
				nextState = -99;
				break;
			}

			default:
			{
				TjetLog.w(CLASSNAME, "call App notify: onError(unknown result)");
				getAppNotify().onError(ctrlErrToAppErr(result), CLASSNAME + " JET_CBK_SUBTYPE_EVT_SERVICE_STOP result=0x" + Integer.toHexString(result));

				getCtrlRequest().appReleaseUse(C.APPID);
				nextState = -99;
				break;
			}
		}
		return nextState;
	}

	/**
	 * @see TjetState#evtError(JetCtrlEventParam)
	 */
	@Override
	public int evtError(final JetCtrlEventParam param) {
		int nextState = 0;

		TjetLog.i(CLASSNAME, "evtError() start. JET_CBK_SUBTYPE_EVT_ERROR received.");
		byte result = param.getResult();
		// Results -96 and 0 keep the state. -125 and -95 return -99 without notifying the app. Any
		// other value is reported via onError and then returns -99.
		switch( result ) {
			case -96:
			/* NO BREAK */
			case 0:
			{/* 何もせずステイ */
				break;
			}
			case -125:
			{
				nextState = -99;
				break;
			}
			case -95:
			{
				nextState = -99;
				break;
			}
			default:
			{
				getAppNotify().onError(ctrlErrToAppErr(result), CLASSNAME + " JET_CBK_SUBTYPE_EVT_ERROR result=0x" + Integer.toHexString(result));
				nextState = -99;
				break;
			}
		}
		return nextState;
	}
}
