/*
 * Runs the first state of server mode. On entry it asks control for use of the application id and
 * starts its service, then waits for the service-start event to choose the next state id. Success
 * gives 45, which its comment names the service-started state. Result -95 and any unknown result
 * release use and give 49, which the log names STATE_SERVER_MODEENDRELEASE; an unknown result is
 * also reported to the app first. Control errors are handled the same way, except that result 0
 * there does not advance, and finishServerMode releases use directly.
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
import jp.co.selletor.transferjet.jetctrl.JET_service;

/**
 * サービス開始状態クラス。
 * サーバー待機開始の時、最初に入る状態
 */
public class ServerServiceStartState extends TjetState {

	/**
	 * TAG
	 */
	private final String CLASSNAME = getClass().getSimpleName();

	/**
	 * コンストラクタ
	 * 
	 * @param context
	 *            コンテキスト
	 * @param appNotify
	 *            アプリ通知
	 * @param ctrlRequest
	 *            制御リクエスト
	 * @param obexRequest
	 *            OBEXリクエスト
	 */
	public ServerServiceStartState(Context context, IAppNotify appNotify,
			IJetCtrlRequest ctrlRequest, IJetObexRequest obexRequest) {
		super(context, appNotify, ctrlRequest, obexRequest);
	}

	/*
	 * (非 Javadoc)
	 *
	 * @see
	 * jp.co.selletor.tjetservice.state.TjetState#enterState()
	 */
	@Override
	public int enterState() {
		TjetLog.i(CLASSNAME, "enter state.");

		// request get use
		IJetCtrlRequest request = getCtrlRequest();
		// Use is taken before the service is started; the failure paths and finishServerMode below
		// give it back with appReleaseUse for the same C.APPID.
		request.appGetUse(C.APPID);

		// request start service
		// ACTIONは-1で固定
		request.appStartService(C.APPID, (byte) -1);

		// Nothing else happens on entry; the next state is chosen only when evtServiceStart
		// receives the start result.
		return 0;
	}

	/*
	 * (非 Javadoc)
	 *
	 * @see
	 * jp.co.selletor.tjetservice.state.TjetState#exitState()
	 */
	@Override
	public void exitState() {
		TjetLog.i(CLASSNAME, "exit state.");

	}

	/**
	 * サーバー待機終了処理
	 * 
	 * @return 状態ID
	 */
	@Override
	public int finishServerMode() {
		TjetLog.w(CLASSNAME, "finishServerMode() start.");

		// リクエスト
		getCtrlRequest().appReleaseUse(C.APPID);

		// 終了処理待ち状態に遷移
		return 49;
	}

	/**
	 * サービス開始完了イベント
	 * 
	 * @param subtypeParam
	 *            制御イベントパラメータ
	 * @param service
	 *            JET_service：サービス ID
	 * @return 状態ID
	 */
	@Override
	public int evtServiceStart(JetCtrlEventParam subtypeParam,
			JET_service service) {
		TjetLog.i(CLASSNAME,
				"evtServiceStart() start. JET_CBK_SUBTYPE_EVT_SERVICE_START received.");

		int retState = 0;
		// パラメータチェック
		if (subtypeParam == null) {
			TjetLog.e(CLASSNAME, "evtServiceStart(): param == null.");
			// A null parameter returns -99 without calling control or notifying the app.
			retState = -99;
		} else {
			// パラメータの出力
			TjetLog.i(CLASSNAME, "param=" + subtypeParam.toString());

			byte result = subtypeParam.getResult();
			switch (result) {
			// Success
			case 0:
				// サービス開始済状態に遷移
				retState = 45;
				break;
			// release(resume)
			case -95:
				// A -95 result releases use before returning 49, so the state that follows does
				// not hold use.
				getCtrlRequest().appReleaseUse(C.APPID);
				retState = 49;
				TjetLog.i(
						CLASSNAME,
						"transition to STATE_SERVER_MODEENDRELEASE("
								+ retState + ").");
				break;
			// -96 takes no action and returns the same 0 as the other non-moving cases.
			case -96:
				// 何もしない
				retState = 0;
				break;
			// Others
			default:
				TjetLog.w(CLASSNAME, "call App notify: onError(JET_ERR_SYSTEM)");
				// Error Communication
				getAppNotify().onError(ctrlErrToAppErr(result),
						CLASSNAME + " JET_CBK_SUBTYPE_EVT_SERVICE_START result=0x"
								+ Integer.toHexString(result));

				// release use
				getCtrlRequest().appReleaseUse(C.APPID);
				// 終了処理待ち状態に遷移
				retState = 49;
				TjetLog.i(
						CLASSNAME,
						"transition to STATE_SERVER_MODEENDRELEASE("
								+ retState + ").");
				break;
			}
		}

		return retState;
	}

	/**
	 * 制御エラーイベント
	 * 
	 * @param subtypeParam
	 *            制御イベントパラメータ
	 * @return 状態ID
	 */
	@Override
	public int evtError(JetCtrlEventParam subtypeParam) {
		TjetLog.i(CLASSNAME,
				"evtError() start. JET_CBK_SUBTYPE_EVT_ERROR received.");

		int retState = 0;
		// パラメータチェック
		if (subtypeParam == null) {
			TjetLog.e(CLASSNAME, "evtError(): param == null.");
			retState = -99;
		} else {
			// パラメータ出力
			TjetLog.i(CLASSNAME, "param=" + subtypeParam.toString());

			byte result = subtypeParam.getResult();
			switch (result) {
			// Unlike evtServiceStart, a 0 result here does not move to 45; it returns 0 just as
			// -96 does.
			case 0:
				retState = 0;
				break;
			// release(resume)
			case -95:
				getCtrlRequest().appReleaseUse(C.APPID);
				retState = 49;
				TjetLog.i(
						CLASSNAME,
						"transition to STATE_SERVER_MODEENDRELEASE("
								+ retState + ").");
				break;

			case -96:
				retState = 0;
				break;

			default:
				// Error Communication
				// サービス開始前のシステムエラー通知の場合は、サービス開始失敗とする
				getAppNotify().onError(ctrlErrToAppErr(result),
						CLASSNAME + " JET_CBK_SUBTYPE_EVT_ERROR result=0x"
								+ Integer.toHexString(result));
				// release use
				getCtrlRequest().appReleaseUse(C.APPID);
				// Ends the same way as evtServiceStart's failure path: error reported, use
				// released, 49 returned.
				retState = 49;
				TjetLog.i(
						CLASSNAME,
						"transition overrides to STATE_SERVER_MODEENDRELEASE("
								+ retState + ").");
				break;
			}
		}

		return retState;
	}
}
