/*
 * Closes out a TOL PUSH receive when the OBEX exchange completes, using the shared
 * ReceivingObjInfo singleton. Result 0 and codes -128, -124 and -122 are judged by byte count. A
 * full transfer closes the stream, increments the received-file count and reports completion to
 * the app. A short one deletes the partial file and clears the count, and both return 459. Other
 * codes delete the partial file and return 48; the cancel code also clears the count and notifies
 * the app.
 */
package jp.co.selletor.tjetservice.state.server.tol;

import android.content.Context;

import jp.co.selletor.tjetservice.state.IAppNotify;
import jp.co.selletor.tjetservice.state.IJetCtrlRequest;
import jp.co.selletor.tjetservice.state.IJetObexRequest;
import jp.co.selletor.tjetservice.state.JetObexEventParam;
import jp.co.selletor.tjetservice.state.ReceivingObjInfo;
import jp.co.selletor.tjetservice.state.TjetLog;
import jp.co.selletor.tjetservice.state.server.ServerPushReceiveState;

/**
 * TOLサーバのPUSH受信状態クラス
 * 
 */
public class ServerTolPushReceiveState extends ServerPushReceiveState {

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
    public ServerTolPushReceiveState(Context context, IAppNotify cbobj,
                                     IJetCtrlRequest ctrl, IJetObexRequest obex) {
        super(context, cbobj, ctrl, obex);
    }

	/**
     * JETOBEX_EVENT_OBJECT_EXCHANGE_COMPLETEDのイベント処理を行います。
     * @param param JetObex通信イベント情報オブジェクト
     * @return 遷移先状態のID
	 */
	@Override
    public int evtObexExchangeCompleted(JetObexEventParam param) {

		TjetLog.i(CLASSNAME, "evtObexExchangeCompleted() start. JETOBEX_EVENT_OBJECT_EXCHANGE_COMPLETED received.");

		// The null path fetches the singleton inside this branch, since the main lookup comes
		// after the null check. It closes the stream but does not call cleanupFailedFile.
		if (param == null) {
			TjetLog.e(CLASSNAME, "evtObexExchangeCompleted(): param == null.");
			ReceivingObjInfo recvinfo = ReceivingObjInfo.getInstance();
			recvinfo.closeStream();
			return -99;
		} else {
			TjetLog.i(CLASSNAME, "evtObexExchangeCompleted() param=" + param.toString());
		}
		
		int result = param.getResult();
		
		ReceivingObjInfo recvinfo = ReceivingObjInfo.getInstance();
	
		switch (result){
		case -128:
		case -124:
		case -122:
		case 0:
		{
			// 受信データサイズが規定に満たない場合には一時ファイルを削除する
			String type = recvinfo.getType();
			// These values are captured before the branch below, so the completion notice reports
			// them as they stood when the event arrived.
			long totalsize = recvinfo.getTotalSize();
			String path = recvinfo.getAbsolutePath();
			long receivedsize = recvinfo.getReceivedSize();

			// A short transfer is detected only by size. For example, a total of 1000 with 600
			// received deletes the file. A declared size of 0 with 0 received counts as complete
			// and is reported, which matches the empty PUT accepted in the PUT-ready state.
			if (totalsize > receivedsize) {
				// 受信データサイズ不足
				TjetLog.i(CLASSNAME, "received size=" + receivedsize + ". delete imcomplete file.");
				ReceivingObjInfo.getInstance().cleanupFailedFile();
				// 受信数をクリアする
				recvinfo.resetReceivedFileCnt();
			} else {
				recvinfo.closeStream();
				// 受信数を加算
				recvinfo.addReceivedFileCnt();

				// コンテンツ受信完了を通知
				getAppNotify().onReceiveCompleted(type, null, totalsize, path, false);
			}
			return 459;
		}
		case -126:
		case -123:
		case -121:
		{
			// 受信状態で異常な場合、ストリームを閉じ一時ファイルを削除する
			recvinfo.cleanupFailedFile();
			return 48;
		}
		case -125:
		{
			// 受信状態でキャンセルの場合、ストリームを閉じ一時ファイルを削除する
			recvinfo.cleanupFailedFile();
			// 受信数をクリア
			recvinfo.resetReceivedFileCnt();
			// キャンセル完了を通知
			getAppNotify().onCancelCompleted();
			return 48;
		}
		default:
		{
			// 受信状態で異常な場合、ストリームを閉じ一時ファイルを削除する
			TjetLog.w(CLASSNAME, "invalid result.");
			recvinfo.cleanupFailedFile();
			return 48;
		}
		}
	}
}
