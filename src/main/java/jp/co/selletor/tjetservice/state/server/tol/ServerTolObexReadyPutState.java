/*
 * Checks an incoming OBEX object-info event in the TOL server's PUT-ready state and picks the next
 * state ID. Only a successful event carrying request 2 (PUT) is accepted, and it then prepares the
 * shared ReceivingObjInfo singleton for the data that follows. Rejected requests and failed
 * results return 48, a null argument returns -99, and an accepted PUT returns 463. Folder
 * operations always return 48.
 */
package jp.co.selletor.tjetservice.state.server.tol;

import android.content.Context;

import jp.co.selletor.tjetservice.state.IAppNotify;
import jp.co.selletor.tjetservice.state.IJetCtrlRequest;
import jp.co.selletor.tjetservice.state.IJetObexRequest;
import jp.co.selletor.tjetservice.state.JetObexEventParam;
import jp.co.selletor.tjetservice.state.ReceivingObjInfo;
import jp.co.selletor.tjetservice.state.TjetLog;
import jp.co.selletor.tjetservice.state.mime.TjetObjInfo;
import jp.co.selletor.tjetservice.state.server.ServerObexReadyState;

/**
 * TOLサーバの接続後加工処理待機(PUT)状態クラス
 * 
 */
public class ServerTolObexReadyPutState extends ServerObexReadyState {

	/**
	 * クラス名
	 */
	private final String CLASSNAME = getClass().getSimpleName();
	
	/**
	 * 状態クラスを生成します。
	 * @param context コンテキスト情報
	 * @param cbobj コールバックオブジェクト
	 * @param ctrl IJetCtrlライフサイクルクラスのオブジェクト
	 * @param obex IJetObexライフサイクルクラスのオブジェクト
	 */
    public ServerTolObexReadyPutState(Context context, IAppNotify cbobj,
                                      IJetCtrlRequest ctrl, IJetObexRequest obex) {
        super(context, cbobj, ctrl, obex);
    }

	/**
     * JETOBEX_EVENT_OBJINFO_RECEIVEDのイベント処理を行います。
     * @param param JetObex通信イベント情報オブジェクト
     * @param objinfo TJETNAPI_ObjInfoオブジェクト
     * @return 遷移先状態のID
	 */
	@Override
    public int evtObexObjinfoReceived(JetObexEventParam param, TjetObjInfo objinfo) {
		
		TjetLog.i(CLASSNAME, "evtObexObjinfoReceived() start. JETOBEX_EVENT_OBJINFO_RECEIVED received.");

		// A null argument returns -99 before the shared receive singleton is used.
		if (param == null || objinfo == null) {
			TjetLog.e(CLASSNAME, "evtObexObjinfoReceived(): param or objinfo == null.");
			return -99;
		} else {
			TjetLog.i(CLASSNAME, "evtObexConnectCompleted() param=" + param.toString() + ", objinfo=" + objinfo.toString());
		}

		int result = param.getResult();

		ReceivingObjInfo recvinfo = ReceivingObjInfo.getInstance();
		
		// Any non-zero result from the OBEX layer returns 48 before the request header is
		// examined.
		switch(result){
		case 0:
			break;
		default:
			TjetLog.w(CLASSNAME, "invalid result, release immediately.");
			return 48;
		}
		
		// Validate received header (request).
		int request = objinfo.getRequest();
		// Requests 1 and 3 share one rejection, and only 2 goes on to the receive setup. For
		// example, request 3 returns 48 without reaching initReceiveInfo.
		switch (request){
		case 1:
		case 3:
			TjetLog.w(CLASSNAME, "Invalid request, release immediately.");
			return 48;
		case 2:
			TjetLog.i(CLASSNAME, "PUT request incoming.");
			break;
		default:
			// received unknown request.
			TjetLog.w(CLASSNAME, "unknown request type " + request + "release immediately.");
			return 48;
		}

		// Start to receive incoming data.
		if (recvinfo.initReceiveInfo(objinfo) == false) {
			// When initReceiveInfo returns false, the outcome depends on the singleton's name and
			// total size as they stand after that call. A null name with size 0 counts as an empty
			// PUT and still returns 463, the same ID as a normal setup; anything else returns 48.
			if(recvinfo.getName() == null && recvinfo.getTotalSize() == 0) {
				// ファイルなし／0バイトPUT要求は処理を実施する
				return 463;
			} else {
				TjetLog.w(CLASSNAME, "Invalid PUT request, release immediately.");
				return 48;
			}
		} else {
			return 463;
		}
	}

	/**
     * JETOBEX_EVENT_FOLDER_OPERATIONのイベント処理を行います。
     * @param param JetObex通信イベント情報オブジェクト
     * @return 遷移先状態のID
	 */
	@Override
    public int evtObexFolderOpReceived(JetObexEventParam param) {
		
		// TOL contents service does not support folder operations.
		return 48;
	}
}
