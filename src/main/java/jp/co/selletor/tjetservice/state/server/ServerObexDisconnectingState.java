/*
 * Answers a peer's OBEX disconnect on the server side and decides what follows. Entry sends the
 * success response, and the state then waits for a disconnect-completed, release or wait-stop
 * event. A clean disconnect (result 0) reports receive completion and returns to the listening
 * start state. Result -128 reports completion and returns 48, and any other result goes to the app
 * as an error with 48. Receive completion depends on the shared received-file count and the
 * trailing-command flag, which notifyReceiveAllCompleted reads and then resets.
 */
package jp.co.selletor.tjetservice.state.server;

import android.content.Context;

import jp.co.selletor.tjetservice.state.IAppNotify;
import jp.co.selletor.tjetservice.state.IJetCtrlRequest;
import jp.co.selletor.tjetservice.state.IJetObexRequest;
import jp.co.selletor.tjetservice.state.JetCtrlEventParam;
import jp.co.selletor.tjetservice.state.JetObexEventParam;
import jp.co.selletor.tjetservice.state.ReceivingObjInfo;
import jp.co.selletor.tjetservice.state.SendingObjInfo;
import jp.co.selletor.tjetservice.state.TjetLog;
import jp.co.selletor.tjetservice.state.TjetState;

/**
 * 自局からのOBEX切断応答返送待ち状態
 *
 */
public class ServerObexDisconnectingState extends TjetState {
	private final String CLASSNAME = this.getClass().getSimpleName();

	/**
	 * 初期化時に呼ばれる
	 * @param context コンテキスト
	 * @param appNotify アプリ通知インターフェース
	 * @param ctrlRequest 制御到着インターフェース
	 * @param obexRequest OBEX到着インターフェース
	 */
	public ServerObexDisconnectingState(Context context,
			IAppNotify appNotify,
			IJetCtrlRequest ctrlRequest,
			IJetObexRequest obexRequest) {
		super(context, appNotify, ctrlRequest, obexRequest);
	}

	/**
	 * 状態に入ったときに呼び出される
	 * @return 次の状態
	 */
	@Override
	public int enterState() {
		TjetLog.i(CLASSNAME, "enter state.");

		IJetObexRequest obex = getObexRequest();

		// OBEXの切断応答を応答する
		obex.response(IJetObexRequest.RESP_SUCCESS, IJetObexRequest.OPP_CONNECTIONID);

		// Returning 0 keeps this state until a release, wait-stop or disconnect-completed event
		// decides the next one.
		return 0;
	}

	/**
	 * 状態から抜けるときに呼び出される
	 */
	@Override
	public void exitState() {
		TjetLog.i(CLASSNAME, "exit state.");
	}

	/**
	 * RELEASE受信時に呼び出される
	 * @param param 詳細情報(JET_ERRORが返ればbyteで)
	 * @param origin origin
	 * @param stopped stopped
	 * @return 次の状態
	 */
	@Override
	public int evtRelease(JetCtrlEventParam param, byte origin, byte stopped) {
		TjetLog.i(CLASSNAME, "evtRelease() start. "
				+ "JET_CBK_SUBTYPE_EVT_RELEASE received.");

		if((param == null)){
			TjetLog.e(CLASSNAME, "evtRelease(): param or objinfo == null.");
			// A null event returns -99, and the app gets no disconnect notice.
			return -99;
		}

		TjetLog.i(CLASSNAME, "evtRelease() param="
				+ param.toString() + ", origin=" + origin + ", stopped=" + stopped);

		// アプリにOBEX接続解除通知
		getAppNotify().onDisconnected();

		// 接続解除後の状態に遷移する
		return 47;
	}

	/**
	 * OBEX切断が完了したときに呼ばれる
	 * @param param 詳細情報(JET_ERRORが返ればbyteで)
	 * @return 次の状態
	 */
	@Override
	public int evtObexDisconnectCompleted(JetObexEventParam param) {
		TjetLog.i(CLASSNAME, "evtObexDisconnectCompleted() start. " +
				"JETOBEX_EVENT_DISCONNECT_COMPLETED received.");

		if(param == null){
			TjetLog.e(CLASSNAME, "evtObexDisconnectCompleted(): param == null.");
			return -99;
		}

		TjetLog.i(CLASSNAME, "param=" + param.toString());

		// OBEX切断が正常に終わったか判別
		byte result = param.getResult();
		switch(result) {
		case 0: // OBEX正常切断

			// 受信終了通知
			notifyReceiveAllCompleted();

			TjetLog.i(CLASSNAME, "OBEX disconnect completed.");

			// サーバ待ち受けモードに戻る
			return ServerObexServiceStateMachine.STATE_SERVER_OBEX_START;

		// -128 still runs the receive-complete notice as case 0 does. It ends at 48 instead of
		// returning to listening, and no error reaches the app.
		case -128:

			// 受信終了通知
			notifyReceiveAllCompleted();

			// サーバモード終了・サービス停止へ
			return 48;

		default:

			TjetLog.w(CLASSNAME, "call App notify: onError()");
			// エラーをアプリに通知
			getAppNotify().onError(obexErrToAppErr(result),
					CLASSNAME + " JETOBEX_EVENT_DISCONNECT_COMPLETED result=0x" + Integer.toHexString(result));
			// Like -128 this ends at 48, but it skips the receive-complete notice, so the
			// received-file count and the trailing-command flag keep their values.
			return 48;
		}
	}

	/**
	 * 待ち停止イベント受信時に呼ばれる
	 * @param param 詳細情報(JET_ERRORが返ればbyteで)
	 * @return 次の状態
	 */
	@Override
	public int evtWaitStop(JetCtrlEventParam param) {
		TjetLog.i(CLASSNAME, "evtWaitStop() start. "
				+ "JET_CBK_SUBTYPE_EVT_WAIT_STOP received.");

		if(param == null){
			TjetLog.e(CLASSNAME, "evtWaitStop(): param == null.");
			return -99;
		}

		TjetLog.i(CLASSNAME, "param=" + param.toString());

		// 待ち停止が正常に終わったか判別
		byte result = param.getResult();
		switch(result) {
		// Success leaves the state unchanged, so the pending disconnect-completed event still
		// decides the next state.
		case 0: // 待ち停止完了

			// 状態遷移しない
			return 0;

		default: // エラー

			TjetLog.w(CLASSNAME, "call App notify: onError(unknown result)");
			// エラー内容をアプリに通知
			getAppNotify().onError(ctrlErrToAppErr(result),
					CLASSNAME + " JET_CBK_SUBTYPE_EVT_WAIT_STOP result=0x" + Integer.toHexString(result));
			return 48;
		}
	}

	/**
	 * 受信終了通知を行う
	 */
	private void notifyReceiveAllCompleted(){
		// Both singletons are shared with the ready and push states, so the count and flag reflect
		// the whole connection, not this state alone.
		SendingObjInfo sendInfo = SendingObjInfo.getInstance();
		ReceivingObjInfo recvInfo = ReceivingObjInfo.getInstance();

		// Example: with two files received, the app is notified and the count is cleared. With
		// zero files and the trailing-command flag set, the notice is skipped and the count is
		// kept. With zero files and the flag clear, the app is still notified. The flag is reset
		// in every case, so it only ever applies to one disconnect.
		if((recvInfo.getReceivedFileCnt() > 0) || !sendInfo.getHasTrailingCommand()){
			// 受信ファイルが存在する場合、もしくは追加命令が続かない場合に通知する
			getAppNotify().onReceiveAllCompleted();
			// ファイル受信カウントクリア
			recvInfo.resetReceivedFileCnt();
		}
		// 追加命令があるかどうかフラグをリセット
		sendInfo.setHasTrailingCommand(false);
	}

}
