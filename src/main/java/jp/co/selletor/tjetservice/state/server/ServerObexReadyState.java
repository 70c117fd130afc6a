/*
 * Handles the peer's requests on the server side once a normal OBEX connection is up. An incoming
 * object header is routed by request kind. A GET for a capability type or the phonebook name
 * prepares the shared sending info and moves to the pull-infoset state. Other GETs and DEL are
 * answered forbidden, and the state stays. A PUT prepares the shared receiving info and moves to
 * the push-receive-info state, or fails with an app error and 48. Folder operations are
 * acknowledged in place, a peer disconnect moves to the disconnecting state, and a release
 * notifies the app and returns 47.
 */
package jp.co.selletor.tjetservice.state.server;

import android.content.Context;

import jp.co.selletor.tjetservice.state.Capability;
import jp.co.selletor.tjetservice.state.IAppNotify;
import jp.co.selletor.tjetservice.state.IJetCtrlRequest;
import jp.co.selletor.tjetservice.state.IJetObexRequest;
import jp.co.selletor.tjetservice.state.JetCtrlEventParam;
import jp.co.selletor.tjetservice.state.JetObexEventParam;
import jp.co.selletor.tjetservice.state.ReceivingObjInfo;
import jp.co.selletor.tjetservice.state.SendingObjInfo;
import jp.co.selletor.tjetservice.state.TjetLog;
import jp.co.selletor.tjetservice.state.TjetServiceConstants;
import jp.co.selletor.tjetservice.state.TjetState;
import jp.co.selletor.tjetservice.state.mime.TjetObjInfo;

/**
 * 自局サーバのOBEX接続認証以外が完了して受信可能な以降待ち状態
 *
 */
public class ServerObexReadyState extends TjetState {
	private final String CLASSNAME = this.getClass().getSimpleName();

	/**
	 * 初期化時に呼ばれる
	 * @param context コンテキスト
	 * @param appNotify アプリ通知インターフェース
	 * @param ctrlRequest 制御到着インターフェース
	 * @param obexRequest OBEX到着インターフェース
	 */
	public ServerObexReadyState(Context context,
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
		// Nothing is sent on entry; the state only reacts to the events handled below.
		TjetLog.i(CLASSNAME, "enter state. ...now server waiting OBEX request.");

		// 処理なし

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
			// A null event returns -99, and onDisconnected is sent only once param is present.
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
	 * OBEXオブジェクト情報が到着したときに呼ばれる
	 * @param param 詳細情報(JET_ERRORが返ればbyteで)
	 * @param objinfo OBEXオブジェクト情報
	 * @return 次の状態
	 */
	@Override
	public int evtObexObjinfoReceived(JetObexEventParam param, TjetObjInfo objinfo) {
		TjetLog.i(CLASSNAME, "evtObexObjinfoReceived() start. "
				+ "JETOBEX_EVENT_OBJINFO_RECEIVED received.");

		// Both the event and the object info must be non-null; otherwise -99 is returned and no
		// OBEX response is sent.
		if((param == null) || (objinfo == null)){
			TjetLog.e(CLASSNAME, "evtObexObjinfoReceived(): param or objinfo == null.");
			return -99;
		}

		TjetLog.i(CLASSNAME, "evtObexConnectCompleted() param="
				+ param.toString() + ", objinfo=" + objinfo.toString());

		// OBEX着信の成否判定
		byte result = param.getResult();
		// Both singletons are fetched before the switch, but only the GET and PUT branches use
		// them.
		ReceivingObjInfo recvInfo = ReceivingObjInfo.getInstance();
		SendingObjInfo sendInfo = SendingObjInfo.getInstance();
		switch (result) {
		case 0: // 正常に受信

			// 次に来るコマンドがGET(ファイル送信)かPUT(ファイル受信)か判定
			byte request = objinfo.getRequest();

			switch (request) {
			case 1: // リクエストがGET
				TjetLog.w(CLASSNAME, "GET request incoming.");

				// Capability要求または電話帳要求のときのみ送信する
				if (Capability.isCapability(objinfo.getType())
						|| "telecom/pb/0.vcf".equalsIgnoreCase(objinfo.getName())) {
					// The name match ignores case, so TELECOM/PB/0.VCF also sets exchange mode. A
					// capability GET under another name leaves exchange mode as it already was.
					if ("telecom/pb/0.vcf".equalsIgnoreCase(objinfo.getName())) {
						// 交換モード設定
						sendInfo.setExchangeMode(true);
					}

					// 送信ファイル情報等の初期化
					sendInfo.initSendInfo(objinfo);

					// Pull要求に対するInfoset送信状態
					return ServerObexServiceStateMachine.STATE_SERVER_PULL_INFOSET;

				} else {
					// Answering FORBIDDEN and returning 0 keeps the connection in this state, so
					// the peer may send another request.
					TjetLog.w(CLASSNAME, "GET request for general object is not found.");
					// 得られないファイルのGET要求に対しての拒否応答
					getObexRequest().response(IJetObexRequest.RESP_FORBIDDEN, IJetObexRequest.OPP_CONNECTIONID);
					return 0; // 状態遷移しない
				}

			case 2: // リクエストがPUT

				TjetLog.i(CLASSNAME, "PUT request incoming.");

				// 受信準備を行う
				if(recvInfo.initReceiveInfo(objinfo)) {
					// OBEX Push状態に移る
					return ServerObexServiceStateMachine.STATE_SERVER_PUSH_RECEIVEINFO;

				} else {
					// Reached only when initReceiveInfo returns false. The received-file count is
					// cleared before the error, so files taken earlier on this connection no
					// longer count.
					TjetLog.w(CLASSNAME, "Invalid PUT request, so cannot accept.");
					// 受信ファイル数をクリア
					ReceivingObjInfo.getInstance().resetReceivedFileCnt();
					// アプリにエラー通知
					getAppNotify().onError(TjetServiceConstants.JET_ERR_SAVE_FAILED,
							"Invalid PUT request, so cannot accept.");

					// サーバモード終了・サービス停止へ
					return 48;
				}

			case 3: // リクエストがDEL *現時点では未サポート

				TjetLog.w(CLASSNAME, "DEL request is not implemented.");

				// 非対応のため応答する
				getObexRequest().response(IJetObexRequest.RESP_FORBIDDEN, IJetObexRequest.OPP_CONNECTIONID);
				// 何もせずに同一状態に戻る
				return 0;

			// Unlike DEL, an unknown request code gets no OBEX response at all.
			default: // あり得ない
				TjetLog.w(CLASSNAME, "unknown request type " + request);
				// 何もせずに同一状態に戻る
				return 0;
			}

		// A nonzero result skips request dispatch entirely, and no response is sent.
		default: // 異常な着信
			TjetLog.w(CLASSNAME, "invalid result.　keep server waiting.");
			// OBEXの受信失敗時は何もせず待続ける
			return 0;
		}
	}

	/**
	 * サーバがフォルダ操作を受信したときに呼ばれる
	 * @param param 詳細情報(JET_ERRORが返ればbyteで)
	 * @return 次の状態
	 */
	@Override
	public int evtObexFolderOpReceived(JetObexEventParam param) {
		TjetLog.i(CLASSNAME, "evtObexFolderOpReceived() start. "
				+ "JETOBEX_EVENT_FOLDER_OP_RECEIVED received.");

		// param is never read, so every folder operation, even one with a null event, gets a
		// success response.
		IJetObexRequest obex = getObexRequest();

		// フォルダ操作要求に応答する
		obex.response(IJetObexRequest.RESP_SUCCESS, IJetObexRequest.OPP_CONNECTIONID);
		return 0; // 状態遷移しない
	}

	/**
	 * 相手局からOBEX切断要求を受信
	 * @param param 詳細情報(JET_ERRORが返ればbyteで)
	 * @return 次の状態
	 */
	@Override
	public int evtObexDisconnectReceived(JetObexEventParam param) {
		TjetLog.i(CLASSNAME, "evtObexDisconnectReceived() start. "
				+ "JETOBEX_EVENT_DISCONNECT_RECEIVED received.");

		if(param == null){
			TjetLog.e(CLASSNAME, "evtObexDisconnectReceived(): param == null.");
			return -99;
		}

		// No response is sent here; the disconnecting state sends the success response on entry.
		TjetLog.i(CLASSNAME, "evtObexDisconnectReceived() param="
				+ param.toString());

		// サーバー切断完了待ち状態に遷移
		return ServerObexServiceStateMachine.STATE_SERVER_OBEX_DISCONNECTING;
	}

}
