/*
 * Finishes a TOL PULL send when the OBEX object exchange completes. Every path closes the
 * SendingObjInfo stream once and maps the result code to the next state ID. Success returns 460.
 * The cancel code also notifies the app through onCancelCompleted and returns 48. Codes -128 and
 * -124 return -99, and every other code returns 48.
 */
package jp.co.selletor.tjetservice.state.server.tol;

import android.content.Context;

import jp.co.selletor.tjetservice.state.IAppNotify;
import jp.co.selletor.tjetservice.state.IJetCtrlRequest;
import jp.co.selletor.tjetservice.state.IJetObexRequest;
import jp.co.selletor.tjetservice.state.JetObexEventParam;
import jp.co.selletor.tjetservice.state.SendingObjInfo;
import jp.co.selletor.tjetservice.state.TjetLog;
import jp.co.selletor.tjetservice.state.server.ServerPullSendingState;

/**
 * TOLサーバのPULL送信状態クラス
 * 
 */
public class ServerTolPullSendingState extends ServerPullSendingState {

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
    public ServerTolPullSendingState(Context context, IAppNotify cbobj,
                                     IJetCtrlRequest ctrl, IJetObexRequest obex) {
        super(context, cbobj, ctrl, obex);
        // do nothing.
    }
	
	/**
     * JETOBEX_EVENT_OBJECT_EXCHANGE_COMPLETEDのイベント処理を行います。
     * @param param JetObex通信イベント情報オブジェクト
     * @return 遷移先状態のID
	 */
	@Override
    public int evtObexExchangeCompleted(JetObexEventParam param) {

		SendingObjInfo sendinfo = SendingObjInfo.getInstance();
    	IAppNotify cbobj = getAppNotify();

		TjetLog.i(CLASSNAME, "evtObexExchangeCompleted() start. JETOBEX_EVENT_OBJECT_EXCHANGE_COMPLETED received.");

		// A null event still closes the send stream before returning -99, the same ID returned for
		// -128 and -124.
		if (param == null) {
			TjetLog.e(CLASSNAME, "evtObexExchangeCompleted(): param == null.");
			sendinfo.closeStream();
			return -99;
		} else {
			TjetLog.i(CLASSNAME, "evtObexExchangeCompleted() param=" + param.toString());
		}
		
		int result = param.getResult();

		switch (result){
		case 0:
			sendinfo.closeStream();
			return 460;
			
		case -125:
			TjetLog.w(CLASSNAME, "JETOBEX_sendObj gets JETOBEX_ERR_CANCELLED.");
			sendinfo.closeStream();
			cbobj.onCancelCompleted();
			return 48;

		case -126:
		case -123:
		case -121:
		// The default label sits in the middle of the switch, but Java matches cases by value
		// regardless of order. So -128 and -124 below still reach their own branch, while -126,
		// -123 and -121 behave exactly like default.
		default:
			sendinfo.closeStream();
			return 48;

		case -128:
		case -124:
			TjetLog.w(CLASSNAME, "JETOBEX_sendObj returns JETOBEX_ERR_SYSTEM/TIMEOUTED.");
			sendinfo.closeStream();
			return -99;
		}
	}
}
