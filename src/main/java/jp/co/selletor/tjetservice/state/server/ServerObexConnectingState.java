/*
 * Runs while a peer's OBEX connect is in progress on the server side. On entry it accepts the
 * connection without waiting. When the connect-completed event arrives, it picks the next state.
 * On success it notifies the app, clears the shared received-file count and stores the negotiated
 * maximum packet size in the shared sending info. It then moves to the TOL GET-wait state or the
 * ordinary ready state, depending on the saved mode preference. Any nonzero result is reported to
 * the app as an error, and 48 is returned.
 */
package jp.co.selletor.tjetservice.state.server;

import android.content.Context;

import jp.co.selletor.tjetservice.custom.Preferences;
import jp.co.selletor.tjetservice.state.IAppNotify;
import jp.co.selletor.tjetservice.state.IJetCtrlRequest;
import jp.co.selletor.tjetservice.state.IJetObexRequest;
import jp.co.selletor.tjetservice.state.JetObexEventParam;
import jp.co.selletor.tjetservice.state.ReceivingObjInfo;
import jp.co.selletor.tjetservice.state.SendingObjInfo;
import jp.co.selletor.tjetservice.state.TjetLog;
import jp.co.selletor.tjetservice.state.TjetState;

/**
 * 自局サーバのOBEX接続(認証処理を含む)開始待ち状態
 *
 */
public class ServerObexConnectingState extends TjetState {
	/**
	 * getClass() is evaluated at runtime, so log lines carry the concrete class name.
	 */
	private final String CLASSNAME = this.getClass().getSimpleName();

	/**
	 * 初期化時に呼ばれる
	 * @param context コンテキスト
	 * @param appNotify アプリ通知インターフェース
	 * @param ctrlRequest 制御到着インターフェース
	 * @param obexRequest OBEX到着インターフェース
	 */
	public ServerObexConnectingState(Context context,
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

		// 待たずに受諾応答を発行
		obex.accept(IJetObexRequest.RESP_SUCCESS, IJetObexRequest.OPP_CONNECTIONID);

		// Returning 0 leaves the machine in this state; the next move comes from
		// evtObexConnectCompleted.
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
	 * 相手局からOBEX接続要求が到着して接続が完了したときに呼び出される
	 * @param param 詳細情報(JET_ERRORが返ればbyteで)
	 * @param maxPacket 最大パケットサイズ
	 * @param peerSrm 相手局にSRMがあるかどうか
	 * @param connectionId connection ID
	 * @return 次の状態
	 */
	@Override
	public int evtObexConnectCompleted(JetObexEventParam param, int maxPacket,
			byte peerSrm, int connectionId) {

		// The mode preference is read again on each completion rather than cached, so the value
		// stored when the connection completes decides the path: 2 selects TOL, and anything else
		// selects the normal ready state.
		Preferences pref = new Preferences();
		// モード設定が2のときTOLモード
		boolean isTolMode = (pref.getPreference_INTENTOPT_MODE(getServiceContext()) == 2);

		TjetLog.i(CLASSNAME, "evtObexConnectCompleted() start. "
				+ "JETOBEX_EVENT_CONNECT_COMPLETED received.");

		if(param == null){
			TjetLog.e(CLASSNAME, "evtObexConnectCompleted(): param == null.");
			// A null event returns -99 before the app, the received-file count or the packet size
			// is touched.
			return -99;

		}

		TjetLog.w(CLASSNAME, "evtObexConnectCompleted() param="
				+ param.toString() + ", maxPacket=" + maxPacket
				+ ", peerSrm=" + peerSrm + ", connectionId=" + connectionId);

		// OBEX接続完了かどうか判定
		byte result = param.getResult();
		switch(result) {
		case 0: // OBEX接続開始OK

			TjetLog.d(CLASSNAME, "call App notify: onStartConnection()");
			// アプリにOBEX接続通知、送受信可能状態に入った
			getAppNotify().onConnectCompleted((byte) 0, (byte) 1);

			// 受信ファイル数をクリア
			ReceivingObjInfo.getInstance().resetReceivedFileCnt();

			// 送信管理情報に最大パケットサイズ設定
			SendingObjInfo.getInstance().setMaxPacketSize(maxPacket);

			// OBEXの受信準備状態に入る
			if(isTolMode){
				// TOLモード時はTOLのGET要求待ち状態に入る
				return ServerObexServiceStateMachine.STATE_SERVER_TOL_OBEX_READY_GET;
			}

			// OBEX確立状態に入る
			return ServerObexServiceStateMachine.STATE_SERVER_OBEX_READY;

		// Every nonzero result, negative ones included, lands here. The message shows the byte
		// sign-extended to int, so a result of -1 prints as 0xffffffff.
		default: // OBEX接続認証エラー

			TjetLog.w(CLASSNAME, "call App notify: onError(JET_ERR_CONNECT_REJECTED)");
			// エラーをアプリに通知
			getAppNotify().onError(ctrlErrToAppErr(result),
					CLASSNAME + " JETOBEX_EVENT_CONNECT_COMPLETED result=0x" + Integer.toHexString(result));
			// サーバモード終了・サービス停止へ
			return 48;
		}
	}

}
