package jp.co.selletor.tjetservice.state.server.tol;

import android.content.Context;

import jp.co.selletor.tjetservice.state.IAppNotify;
import jp.co.selletor.tjetservice.state.IJetCtrlRequest;
import jp.co.selletor.tjetservice.state.IJetObexRequest;
import jp.co.selletor.tjetservice.state.JetObexEventParam;
import jp.co.selletor.tjetservice.state.SendingObjInfo;
import jp.co.selletor.tjetservice.state.TOLContentId;
import jp.co.selletor.tjetservice.state.TjetLog;
import jp.co.selletor.tjetservice.state.mime.TjetObjInfo;
import jp.co.selletor.tjetservice.state.server.ServerObexReadyState;

/**
 * TOLサーバの接続後加工処理待機(GET)状態クラス
 * 
 */
public class ServerTolObexReadyGetState extends ServerObexReadyState {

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
    public ServerTolObexReadyGetState(Context context, IAppNotify cbobj,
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

		// A null event or object info returns -99 before any field is read, so the steps below can
		// use both without checks.
		if (param == null || objinfo == null) {
			TjetLog.e(CLASSNAME, "evtObexObjinfoReceived(): param or objinfo == null.");
			return -99;
		} else {
			TjetLog.i(CLASSNAME, "evtObexConnectCompleted() param=" + param.toString() + ", objinfo=" + objinfo.toString());
		}

		int result = param.getResult();

		SendingObjInfo sendinfo = SendingObjInfo.getInstance();
		
		// Any non-zero result ends the exchange with state 48 before the request header is looked
		// at.
		switch(result){
		case 0:
			break;
		default:
			TjetLog.w(CLASSNAME, "invalid result. release immediately.");
			return 48;
		}
		
		int request = objinfo.getRequest();
		
		// Validate received header (request).
		switch (request){
		// Only GET (1) is served in this state; PUT, DEL and unknown requests all release with 48.
		case 1:
			TjetLog.w(CLASSNAME, "GET request incoming.");

			// Only a TOL content ID type is answered; any other GET type is released with 48.
			if (TOLContentId.isTOLContentId(objinfo.getType())) {
				
				TOLContentId tolid = TOLContentId.getInstance();
				
				// With a content ID available, the object info goes into the shared
				// SendingObjInfo, where the next state reads its type, and the machine moves to
				// 461.
				if (tolid.existContentID() == true) {
					// set ObjInfo
                    sendinfo.initSendInfo(objinfo);
                    return 461;
				} else {
                    // 未使用ContentIDなし、削除禁止
                    getObexRequest().response(IJetObexRequest.RESP_NOT_FOUND, IJetObexRequest.OPP_CONNECTIONID);
                    return 0;
				}
				
			} else {
				// GET request not for TOL content, release immediately.
				TjetLog.w(CLASSNAME, "GET request for general object is not found, release immediately.");			
				return 48;
			}
		case 2:
			// received PUT request in this state.
			TjetLog.i(CLASSNAME, "PUT request incoming at invalid state, release immediately.");
			return 48;
		case 3:
			// DEL request, now not implemented.
			TjetLog.w(CLASSNAME, "DEL request is not implemented, release immediately.");			
			return 48;
		default:
			// received unknown request.
			TjetLog.w(CLASSNAME, "unknown request type " + request + " release immediately.");
			return 48;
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
