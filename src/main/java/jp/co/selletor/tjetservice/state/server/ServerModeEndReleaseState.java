/*
 * Drives the last release step when server mode is being ended. Entering the state calls release
 * on the control layer, and the state then waits for the resulting release event. A release event
 * with a non-null param tells the app onDisconnected and returns -99; a nonzero result is first
 * reported through onError. If a service-start event with result 0 comes in meanwhile, the state
 * hands over to STATE_SERVER_MODEENDSERVICESTOP so the started service can be stopped. Repeated
 * finishServerMode calls are ignored with 0.
 */
package jp.co.selletor.tjetservice.state.server;

import android.content.Context;

import jp.co.selletor.tjetservice.state.IAppNotify;
import jp.co.selletor.tjetservice.state.IJetCtrlRequest;
import jp.co.selletor.tjetservice.state.IJetObexRequest;
import jp.co.selletor.tjetservice.state.JetCtrlEventParam;
import jp.co.selletor.tjetservice.state.TjetLog;
import jp.co.selletor.tjetservice.state.TjetState;
import jp.co.selletor.transferjet.jetctrl.JET_service;

/** 
 * 状態[ServerModeEndReleaseState] <br>
 */
public class ServerModeEndReleaseState extends TjetState {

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
	public ServerModeEndReleaseState(final Context context, final IAppNotify appNotify, final IJetCtrlRequest ctrlRequest, final IJetObexRequest obexRequest) {
		super(context, appNotify, ctrlRequest, obexRequest);
	}

	/**
	 * @see TjetState#enterState()
	 */
	@Override
	public int enterState() {
		// The release request is issued on entry. The remaining handlers only react to the events
		// that follow it.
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
		// Returning 0 and not -1 matters here, because on -1 the parent would force a transition
		// to STATE_SERVER_MODEENDRELEASE, which is this same state.
		return 0;
	}

	/**
	 * @see TjetState#evtServiceStart(JetCtrlEventParam, JET_service)
	 */
	@Override
	public int evtServiceStart(final JetCtrlEventParam param, final JET_service service) {
		int nextState = 0;

		TjetLog.i(CLASSNAME, "evtServiceStart() start. JET_CBK_SUBTYPE_EVT_SERVICE_START received.");
		if ( null == param ) {
			TjetLog.e(CLASSNAME, "evtServiceStart(): param == null.");
			nextState = -99;
			return nextState;
		}
		TjetLog.i(CLASSNAME, "param=" + param.toString());

		byte result = param.getResult();
		// Only result 0 leaves this state. -96, -95 and every other value return 0 and keep
		// waiting for the release event, with no app notification.
		switch ( result ) {
			case 0:
			{/* 正常にサービス開始ができた */
				TjetLog.w(CLASSNAME, "Service now stated, so need to service stop before shutdown.");
				// A service that managed to start has to be stopped first.
				// STATE_SERVER_MODEENDSERVICESTOP calls release again on entry and then runs the
				// stop and release-use sequence.
				nextState = ServerModeStateMachine.STATE_SERVER_MODEENDSERVICESTOP;
				break;
			}
			case -96:
			/* NO BREAK */
			case -95:
			{
				nextState = 0;
				break;
			}
			default:
			{
				nextState = 0;
				break;
			}
		}
		return nextState;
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
			{/* 切断済みなのでサーバーモードを終了する */
				TjetLog.i(CLASSNAME, "service is already stopped. Exit server mode.");
				nextState = -99;
				TjetLog.d(CLASSNAME, "call App notify: onDisconnected()");
				// onDisconnected is sent on both branches, so the app learns of the disconnect
				// even when the release result is an error.
				getAppNotify().onDisconnected();
				break;
			}
			default:
			{
				TjetLog.w(CLASSNAME, "call App notify: onError(unknown result)");
				getAppNotify().onError(ctrlErrToAppErr(result), CLASSNAME + " JET_CBK_SUBTYPE_EVT_RELEASE result=0x" + Integer.toHexString(result));
				TjetLog.d(CLASSNAME, "call App notify: onDisconnected()");
				getAppNotify().onDisconnected();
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
		// This uses the same mapping as the disconnect-wait state. -96 and 0 stay, -125 and -95
		// return -99 silently, and any other result goes to onError and returns -99.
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
