/*
 * Server-side state for the point at which OBEX has started: it only logs entry and exit, and
 * picks the next state when the connect-received event arrives. A zero result in that event moves
 * to state 451. Any other result reports JET_ERR_CONNECT_REJECTED to the app with the result in
 * hex and moves to state 48.
 */
package jp.co.selletor.tjetservice.state.server;

import android.content.Context;

import jp.co.selletor.tjetservice.state.IAppNotify;
import jp.co.selletor.tjetservice.state.IJetCtrlRequest;
import jp.co.selletor.tjetservice.state.IJetObexRequest;
import jp.co.selletor.tjetservice.state.JetObexEventParam;
import jp.co.selletor.tjetservice.state.TjetLog;
import jp.co.selletor.tjetservice.state.TjetServiceConstants;
import jp.co.selletor.tjetservice.state.TjetState;

/**
 * TJetService状態管理：サーバ側OBEX開始完了状態
 * 
 */
public class ServerObexStartState extends TjetState {

    /** クラス名称 */
    private final String CLASSNAME = this.getClass().getSimpleName();

    /**
     * コンストラクタ
     * 
     * @param context
     *            アプリコンテキスト
     * @param appNotify
     *            アプリ通知クラス
     * @param ctrlRequest
     *            本サービス要求クラス
     * @param obexRequest
     *            OBEXライブラリ要求クラス
     */
    public ServerObexStartState(final Context context, final IAppNotify appNotify,
            final IJetCtrlRequest ctrlRequest, final IJetObexRequest obexRequest) {
        super(context, appNotify, ctrlRequest, obexRequest);
    }

    /**
     * ステートに入った際の処理を行う。
     * 
     * @return 遷移先ステートID
     */
    @Override
    public int enterState() {
        TjetLog.i(CLASSNAME, "enter state.");
        // Returns 0, the same value the other handlers return while they keep waiting for the next
        // event.
        return 0;
    }

    /**
     * ステートを抜けた際の処理を行う。
     */
    @Override
    public void exitState() {
        TjetLog.i(CLASSNAME, "exit state.");
    }

    /**
     * JETOBEX接続受信イベントを契機に、PC側からのSend要求を待つ。
     * 
     * @param param
     *            イベント情報
     * @return 遷移先ステートID
     */
    @Override
    public int evtObexConnectReceived(final JetObexEventParam param) {
        TjetLog.i(CLASSNAME, "evtObexConnectReceived() start. JETOBEX_EVENT_CONNECT_RECEIVED received.");

        int nextState = 0;
        if (param == null) {
            TjetLog.e(CLASSNAME, "evtObexConnectReceived(): param == null.");
            // A null parameter is answered with -99 before any notify call, so the app gets no
            // error report from this path.
            return -99;
        }
        TjetLog.w(CLASSNAME, "evtObexConnectReceived() param=" + param.toString());
        final byte result = param.getResult();
        switch (result) {
            case 0:
                nextState = 451;
                break;
            default:
                TjetLog.w(CLASSNAME, "call App notify: onError(JET_ERR_CONNECT_REJECTED)");
                // Integer.toHexString widens the byte to int first, so a result of -1 appears in
                // the message as ffffffff.
                getAppNotify().onError(TjetServiceConstants.JET_ERR_CONNECT_REJECTED,
                        CLASSNAME + " JETOBEX_EVENT_CONNECT_RECEIVED result=0x"
                                + Integer.toHexString(result));
                nextState = 48;
                break;
        }

        return nextState;
    }

}
