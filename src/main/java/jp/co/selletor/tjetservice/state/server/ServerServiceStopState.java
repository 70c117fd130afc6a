/*
 * Stops the server service on entry and, when the stop event arrives, picks the next state id from
 * its result. Success releases use of the application id and gives 41. Result -95 also releases
 * use but gives -99, the same id as a null parameter. -96 changes nothing. Any other result
 * reports an error to the app and gives 49, which its comment names the end-processing wait state.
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
 * サーバーサービス停止完了状態クラス
 */
public class ServerServiceStopState extends TjetState {

	private final String CLASSNAME = getClass().getSimpleName();

	/**
	 * コンストラクタ
	 * 
	 * param context
	 *            コンテキスト
	 * param appNotify
	 *            アプリ通知
	 * param ctrlRequest
	 *            制御リクエスト
	 * param obexRequest
	 *            OBEXリクエスト
	 */
	public ServerServiceStopState(Context context, IAppNotify appNotify,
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
		// The stop request goes out as soon as the state is entered; its reply arrives later in
		// evtServiceStop.
		getCtrlRequest().appStopService(C.APPID);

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
	 * サービス停止完了イベント
	 * 
	 * @param subtypeParam
	 *            制御イベントパラメータ
	 * @return 状態ID
	 */
	@Override
	public int evtServiceStop(JetCtrlEventParam subtypeParam) {
		TjetLog.i(CLASSNAME,
			"evtServiceStop() start. JET_CBK_SUBTYPE_EVT_SERVICE_STOP received.");

		int retState = 0;
		// パラメータチェック
		if (subtypeParam == null) {
			TjetLog.e(CLASSNAME, "evtServiceStop(): param == null.");
			retState = -99;
		} else {
			// パラメータ出力
			TjetLog.i(CLASSNAME, "param=" + subtypeParam.toString());
			byte result = subtypeParam.getResult();
			switch (result) {
			case 0:
				// リクエスト:appReleaseUseの呼び出し
				getCtrlRequest().appReleaseUse(C.APPID);
				retState = 41;
				break;
			case -96:
				// 何もしない
				retState = 0;
				break;
			// -95 releases use just as success does, yet returns -99 rather than 41.
			case -95:
				getCtrlRequest().appReleaseUse(C.APPID);
				retState = -99;
				break;
			default:
				// This path notifies the app but makes no appReleaseUse call before returning 49.
				TjetLog.w(CLASSNAME, "call App notify: onError(unknown result)");
				// Error Communication
				getAppNotify().onError(
						ctrlErrToAppErr(result),
						CLASSNAME + " JET_CBK_SUBTYPE_EVT_SERVICE_STOP result=0x"
						+ Integer.toHexString(result));
				// 終了処理待ち状態に遷移
				retState = 49;
				break;
			}
		}
		return retState;
	}

}
