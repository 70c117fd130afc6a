/*
 * Prepares the outgoing object for a TOL PULL (GET) when the state is entered, provided the type
 * already held by the SendingObjInfo singleton is a TOL content ID. It fills that singleton with
 * the content-ID name, type, length and stream, passes the resulting object info to the OBEX
 * layer, advances the content ID and stays in this state. The later set-object-info completion
 * event returns 462 on success, or reports the failure to the app callback and returns 48. Any
 * other stored type returns 48 directly from entry.
 */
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
import jp.co.selletor.tjetservice.state.server.ServerPullInfosetState;

/**
 * TOLサーバのPULL用オブジェクト（ContentID）設定状態クラス
 * 
 */
public class ServerTolPullInfosetState extends ServerPullInfosetState {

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
    public ServerTolPullInfosetState(Context context, IAppNotify cbobj,
                                     IJetCtrlRequest ctrl, IJetObexRequest obex) {
        super(context, cbobj, ctrl, obex);
        // do nothing.
    }
	
	/**
     * 送信オブジェクトを設定します。
     * @return 遷移先状態のID
	 */
	@Override
    public int enterState() {
    	TjetLog.i(CLASSNAME, "enter state.");
		return setSendObject();
	}
	
	/**
     * PULL（GET）要求受信時の送信オブジェクト設定処理を行います。
     * @return 遷移先状態のID
	 */
	private int setSendObject() {
		// set object info at second time. 
		SendingObjInfo sendinfo = SendingObjInfo.getInstance();

		// The type checked here is whatever the shared singleton already holds from the incoming
		// request. This state does not set it before the check.
		if (TOLContentId.isTOLContentId(sendinfo.getType())) {
			  return setContentIdObject(sendinfo);
		} else {
			// not a content-id object, release immediately.
			TjetLog.w(CLASSNAME, "GET vCard or capability object, release immediately.");	
			return 48;
		}
	}
	
	/**
	 * オブジェクト設定情報をセットする
	 * 
	 * @param sendinfo 送信対象オブジェクトの管理クラス
	 * @return int 遷移なし(0)
	 */
	private int setContentIdObject(SendingObjInfo sendinfo){

		TOLContentId cid = TOLContentId.getInstance();

			// All fields are set before getSendInfo is read. The result is then passed to the OBEX
			// layer with the connection-ID option.
			sendinfo.setName(TOLContentId.NAME);
			sendinfo.setType("x-tol/content_id");
			sendinfo.setTotalSize(cid.getLength());
			sendinfo.setSouceStream(cid.getStream());
			sendinfo.setHasTrailingCommand(true);
			
			TjetObjInfo objinfo = sendinfo.getSendInfo();
			getObexRequest().setObjInfo(objinfo, IJetObexRequest.OPP_CONNECTIONID);

    		TjetLog.i(CLASSNAME, "Send objInfo set. Waiting response.");

			// contentID更新
			cid.setNextID();
			
			// Returning 0 keeps this state; the next step comes from evtObexObjinfoCompleted. The
			// content ID advances once per entry, after setObjInfo has been called.
			return 0;
	}
	
	/**
     * JETOBEX_EVENT_SET_OBJINFO_COMPLETEDのイベント処理を行います。
     * @param param JetObex通信イベント情報オブジェクト
     * @param objinfo TJETNAPI_ObjInfoオブジェクト
     * @return 遷移先状態のID
	 */
	@Override
    public int evtObexObjinfoCompleted(JetObexEventParam param, TjetObjInfo objinfo) {

		TjetLog.i(CLASSNAME, "evtObexObjinfoCompleted() start. JETOBEX_EVENT_SET_OBJINFO_COMPLETED received.");

		if (param == null) {
			TjetLog.e(CLASSNAME, "evtObexObjinfoCompleted(): param == null.");
			return -99;
		} else {
			TjetLog.i(CLASSNAME, "evtObexObjinfoCompleted() param=" + param.toString() + ", TjetObjInfo=" + objinfo.toString());
		}

		// The result is held as a byte and widened to int for the hex error text, so a result of
		// -124 prints as ffffff84.
		byte result = param.getResult();
		
		switch (result){
		case 0:
			TjetLog.i(CLASSNAME, "objInfo set completed.");
	        return 462;
		default:
			TjetLog.w(CLASSNAME, "JETOBEX_setObjInfo failed.");
			getAppNotify().onError(obexErrToAppErr(result), CLASSNAME + " JETOBEX_EVENT_SET_OBJINFO_COMPLETED result=0x" + Integer.toHexString(result));
			return 48;
		}
	}
	
}
