/*
 * Ends server mode while a service is still running. Entering the state calls release; the state
 * then waits for the control layer to request a stop, stops the service with appStopService, and
 * on the service-stop event releases use with appReleaseUse and returns -99. Errors -125 and -95
 * arriving through evtError also trigger appStopService, so the stop is requested even without a
 * wait-stop event. A release event with result 0 keeps the state and tells the app onDisconnected
 * when its category is 1. Unrecognised nonzero results go to onError and return -99.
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
 * 状態[ServerModeEndServiceStopState] <br>
 */
public class ServerModeEndServiceStopState extends TjetState {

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
	public ServerModeEndServiceStopState(final Context context, final IAppNotify appNotify, final IJetCtrlRequest ctrlRequest, final IJetObexRequest obexRequest) {
		super(context, appNotify, ctrlRequest, obexRequest);
	}

	/**
	 * @see TjetState#enterState()
	 */
	@Override
	public int enterState() {
		// The connection is released first. Stopping the service is left to evtWaitStop and
		// evtError once the control layer reports back.
		TjetLog.i(CLASSNAME, "enter state.");
		/* ReleaseサービスAPIを叩いて切断状態にする */
		getCtrlRequest().release();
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
		TjetLog.i(CLASSNAME, "finishServerMode() called.");
		TjetLog.i(CLASSNAME, "Now, already on exiting SERVER mode. So do nothing.");
		// Returning 0 keeps ServerModeStateMachine.finishServerMode from substituting
		// STATE_SERVER_MODEENDRELEASE, so a second end request does not abandon the pending
		// service stop.
		return 0;
	}

	/**
	 * @see TjetState#evtRelease(JetCtrlEventParam, byte, byte)
	 */
	@Override
	public int evtRelease(final JetCtrlEventParam param, final byte origin, final byte stopped) {
		int nextState = 0;

		TjetLog.i(CLASSNAME, "evtRelease() start. JET_CBK_SUBTYPE_EVT_RELEASE received.");
		if ( null == param ) {
			TjetLog.e(CLASSNAME, "evtRelease(): param == null.");
			nextState = -99;
			return nextState;
		}
		TjetLog.i(CLASSNAME, "param=" + param.toString() + ", origin=" + origin + ",stopped=" + stopped);

		byte result = param.getResult();
		switch ( result ) {
			case 0:
			{/* 何もせずステイ */
				TjetLog.i(CLASSNAME, "service is not stopped. Keep waiting stop request.");
				// Only category 1 triggers onDisconnected and other categories stay silent. Either
				// way the state keeps waiting with 0.
				if(param.getCategory() == 1) {
					// 切断をアプリに通知する
					getAppNotify().onDisconnected();
				}
				nextState = 0;
				break;
			}
			default:
			{
				TjetLog.w(CLASSNAME, "call App notify: onError(unknown result)");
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
				// nextState stays 0 here, so leaving the state waits for evtServiceStop.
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
		// Results -125, -95 and 0 are treated alike: each releases use and returns -99, so an
		// error during the stop still ends server mode. -96 alone keeps waiting with 0 and calls
		// nothing.
		switch( result ) {
			case -125:
			/* NO BREAK */
			case -95:
			/* NO BREAK */
			case 0:
			{
				/* サービスリリース要求 */
				TjetLog.d(CLASSNAME, "ServerMode End request is already come. So exit Server Mode.");
				getCtrlRequest().appReleaseUse(C.APPID);
				nextState = -99;
				break;
			}
			case -96:
			{
				nextState = 0;
				break;
			}
			default:
			{
				TjetLog.w(CLASSNAME, "call App notify: onError(unknown result)");
				getAppNotify().onError(ctrlErrToAppErr(result), CLASSNAME + " JET_CBK_SUBTYPE_EVT_SERVICE_STOP result=0x" + Integer.toHexString(result));

				// Use is released after onError as well, so appReleaseUse runs on every path in
				// this handler that returns -99, except the null-param check.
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
		// Unlike the disconnect-wait state, -125 and -95 here request appStopService and keep the
		// state with 0, leaving the exit to the service-stop event. -96 and 0 do nothing, and any
		// other result is reported and returns -99.
		switch( result ) {
			case -125:
			/* NO BREAK */
			case -95:
			{/* サービス停止要求 */
				getCtrlRequest().appStopService(C.APPID);
				break;
			}
			case -96:
			/* NO BREAK */
			case 0:
			{/* 何もせずステイ */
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
