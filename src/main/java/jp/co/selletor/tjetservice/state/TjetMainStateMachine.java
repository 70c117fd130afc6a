/*
 * Builds and drives the service's top-level state machine, which holds five child states keyed by
 * the STATE_* numbers 1 to 5. The constructor creates the control and OBEX request objects, with
 * this machine as their event callback, and stores them along with the app callback and service
 * context. enterState then builds every child state from those stored objects, so the constructor
 * must have run first. Each synchronized request method first asks the control object whether the
 * service is suspended: if so, it skips the request and returns JET_SUCCESS; otherwise it passes
 * the request to the base class.
 */
package jp.co.selletor.tjetservice.state;

import android.content.Context;
import android.net.Uri;

import java.util.ArrayList;

import jp.co.selletor.tjetservice.state.client.ClientModeStateMachine;
import jp.co.selletor.tjetservice.state.server.ServerModeStateMachine;

/**
 * TJetService メインステートクラス
 *
 */
public class TjetMainStateMachine extends TjetStateMachine {

    /** クラス名 */
    private final String CLASSNAME = this.getClass().getSimpleName();

    // 内部サーバ・クライアント・初期化中・停止中など各状態のステート番号です。
    /** ステート番号: 初期化中 */
    public static final int STATE_INIT          = 1;
    /** ステート番号: アイドルまたは再コネクション待ち */
    public static final int STATE_IDLE          = 2;
    /** ステート番号: クライアントモード */
    public static final int STATE_CLIENTMODE    = 3;
    /** ステート番号: サーバーモード */
    public static final int STATE_SERVERMODE    = 4;
    /** ステート番号: 停止中 */
    public static final int STATE_DEINIT        = 5;

    /**
     * コンストラクタ
     *
     * @param cxt Context (Service)
     * @param notify アプリ通知用コールバック
     */
    public TjetMainStateMachine(Context cxt, IAppNotify notify) {
        TjetLog.i(CLASSNAME, "TjetMainStateMachine(IAppNotify) started.");

        // JetCtrl, JetObex は、自身で生成するため、TjetMainStateMachineのコールバックになります。
        IJetCtrlRequest ctrlReq = setCtrlRequest(this);
        // Both factory calls pass this, so JetCtrl and JetObex report their events back to this
        // machine. Because they run inside the constructor, an override executes before a
        // subclass's own field initializers and must not rely on them.
        IJetObexRequest obexReq = setObexRequest(this);

        // enterState reads these objects back through the getters, and every request method calls
        // getCtrlRequest().isSuspend(), so all of them depend on this step.
        setAppNotify(notify);
        setCtrlRequest(ctrlReq);
        setObexRequest(obexReq);

        setServiceContext(cxt);

        TjetLog.i(CLASSNAME, "TjetMainStateMachine(IAppNotify) end.");
    }

    /**
     * CTRL IF を設定します.
     * もし、他のCTRL IFの実装クラスオブジェクトを生成・設定したい場合は、このメソッドを再定義してください。
     *
     * @param jetCtrl CTRL IF
     * @return CTRL IF
     */
    protected IJetCtrlRequest setCtrlRequest(IJetCtrlEvent jetCtrl) {
        // This is the default factory; the constructor is its caller and passes this machine as
        // the event callback.
        return new JetCtrl(jetCtrl);
    }

    /**
     * OBEX IF を設定します.
     * もし、他のOBEX IFの実装クラスオブジェクトを生成・設定したい場合は、このメソッドを再定義してください.
     *
     * @param jetObex OBEX IF
     * @return OBEX IF
     */
    protected IJetObexRequest setObexRequest(IJetObexEvent jetObex) {
        return new JetObex(jetObex);
    }

    /**
     * 内部機能開始
     */
    public int enterState() {
        TjetLog.i(CLASSNAME, "enterState() stated.");

        // All child states receive the same notify, ctrl and obex instances. All five must be
        // registered before init(STATE_INIT) selects the first one.
        IAppNotify notify      = getAppNotify();
        IJetCtrlRequest ctrl = getCtrlRequest();
        IJetObexRequest obex   = getObexRequest();

        // 初期化中
        addState(STATE_INIT      , new InitState      (getServiceContext(), notify, ctrl, obex));

        // アイドルまたは再コネクション待ち
        addState(STATE_IDLE      , new IdleState      (getServiceContext(), notify, ctrl, obex));

        // クライアントモード
        addState(STATE_CLIENTMODE, new ClientModeStateMachine(getServiceContext(), notify, ctrl, obex, STATE_IDLE));

        // サーバーモード
        addState(STATE_SERVERMODE, new ServerModeStateMachine(getServiceContext(), notify, ctrl, obex, STATE_IDLE));

        // 停止中
        addState(STATE_DEINIT    , new DeinitState    (getServiceContext(), notify, ctrl, obex));

        // TjetMainStateMachine 自身の初期状態(=STATE_INIT=1) をセットします。
        init(STATE_INIT);

        // 現在の内部状態をチェックします。
        int nextState = getCurrentState().enterState();
        // The init state's enterState result goes straight to transition, so the init state picks
        // the first real state; transition's result is only logged.
        TjetLog.i(CLASSNAME, "getCurrentState().enterstate(): checked next state=" + nextState);
        nextState = transition(nextState);
        TjetLog.i(CLASSNAME, "transition(): checked next state=" + nextState);

        // 遷移結果に関係なく成功を返します。
        return TjetServiceConstants.JET_SUCCESS;
    }

    @Override
    public void exitState() {
        TjetLog.i(CLASSNAME, "exit state.");

        clearState();
    }

    /**
     * サービスの状態を問い合わせます.
     *
     * SUSPEND状態なら、サービスを実際には呼ばず、アプリに[STATE_SUSPEND]を応答します。
     *
     * @return  JetErr
     */
    public synchronized int queryServiceState() {
        int res;

        // In suspend mode the current state is never consulted. The app gets STATE_SUSPEND (0xFF)
        // through onResponseServerState, and no transition happens.
        if (getCtrlRequest().isSuspend()) {
            TjetLog.i(CLASSNAME, "*** now in SUSPEND mode. return STATE_SUSPEND.");
            getAppNotify().onResponseServerState(TjetServiceConstants.STATE_SUSPEND); // アプリに SUSPEND 応答を送信

            res = TjetServiceConstants.JET_SUCCESS;
        }
        else {
            // Otherwise the current state answers, and whatever transition returns is the caller's
            // result.
            int nextState = getCurrentState().queryServiceState();
            res = transition(nextState);
        }

        return res;
    }

    /**
     * 内部サーバーモードを開始する
     * このメソッド自身の他のスレッドからの開始要求は、排他制御されます。
     *
     * @return JetErr
     */
    public synchronized int startServerMode() {
        // synchronized locks this instance, so this call also excludes every other synchronized
        // method of the object, not only concurrent calls to itself.
        int res;

        // While suspended, the request is dropped but still reported as JET_SUCCESS (0), so a
        // caller cannot tell an ignored request from a handled one.
        if (getCtrlRequest().isSuspend()) {
            TjetLog.i(CLASSNAME, "*** now in SUSPEND mode. ignore startServerMode().");
            res = TjetServiceConstants.JET_SUCCESS;
        }
        else {
            res = super.startServerMode();
        }

        return res;
    }

    /**
     * 内部サーバーモードを終了する
     * このメソッド自身の他のスレッドからの開始要求は、排他制御されます。
     *
     * @return JetErr
     */
    public synchronized int finishServerMode() {
        int res;

        // As with startServerMode, a suspended service skips the request and returns JET_SUCCESS.
        if (getCtrlRequest().isSuspend()) {
            TjetLog.i(CLASSNAME, "*** now in SUSPEND mode. ignore finishServerMode().");
            res = TjetServiceConstants.JET_SUCCESS;
        }
        else {
            res = super.finishServerMode();
        }

        return res;
    }

    /**
     * 内部クライアントモードを開始する
     * このメソッド自身の他のスレッドからの開始要求は、排他制御されます。
     *
     * @return JetErr
     */
    public synchronized int startClientMode() {
        int res;

        // The base class is never reached while suspended.
        if (getCtrlRequest().isSuspend()) {
            TjetLog.i(CLASSNAME, "*** now in SUSPEND mode. ignore startClientMode().");
            res = TjetServiceConstants.JET_SUCCESS;
        }
        else {
            res = super.startClientMode();
        }

        return res;
    }

    /**
     * 内部クライアントモードを終了する
     * このメソッド自身の他のスレッドからの開始要求は、排他制御されます。
     *
     * @return JetErr
     */
    public synchronized int finishClientMode() {
        int res;

        // While suspended, finishing client mode is skipped and JET_SUCCESS is returned.
        if (getCtrlRequest().isSuspend()) {
            TjetLog.i(CLASSNAME, "*** now in SUSPEND mode. ignore finishClientMode().");
            res = TjetServiceConstants.JET_SUCCESS;
        }
        else {
            res = super.finishClientMode();
        }

        return res;
    }

    /**
     * サーバ時、認証情報通知に対する応答を行う
     * このメソッド自身の他のスレッドからの開始要求は、排他制御されます。
     *
     * @param accept [true]ユーザが許可
     *               [false]ユーザが不許可
     * @return JetErr
     */
    public synchronized int responseAuthentication(boolean accept) {
        int res;

        // While suspended, the accept or reject decision is discarded rather than queued.
        if (getCtrlRequest().isSuspend()) {
            TjetLog.i(CLASSNAME, "*** now in SUSPEND mode. ignore responseAuthentication().");
            res = TjetServiceConstants.JET_SUCCESS;
        }
        else {
            res = super.responseAuthentication(accept);
        }

        return res;
    }

    /**
     * 現在の接続に対して１つ以上のオブジェクトを送信する
     * このメソッド自身の他のスレッドからの開始要求は、排他制御されます。
     *
     * @param objList 送信するオブジェクトのURI一覧
     * @return JetErr
     */
    public synchronized int sendObjects(ArrayList<Uri> objList) {
        int res;

        // While suspended, objList is never read, so a null or empty list still yields
        // JET_SUCCESS.
        if (getCtrlRequest().isSuspend()) {
            TjetLog.i(CLASSNAME, "*** now in SUSPEND mode. ignore sendObjects().");
            res = TjetServiceConstants.JET_SUCCESS;
        }
        else {
            res = super.sendObjects(objList);
        }

        return res;
    }

    /**
     * 現在の接続に対して1つのオブジェクトを取得する.
     * このメソッド自身の他のスレッドからの開始要求は、排他制御されます。
     *
     * @param name 取得する名前
     * @return 結果
     */
    public synchronized int pullObject(String name) {
        int res;

        // Likewise, name is unused while suspended, so any value, including null, returns
        // JET_SUCCESS.
        if (getCtrlRequest().isSuspend()) {
            TjetLog.i(CLASSNAME, "*** now in SUSPEND mode. ignore pullObject().");
            res = TjetServiceConstants.JET_SUCCESS;
        }
        else {
            res = super.pullObject(name);
        }

        return res;
    }

    /**
     * 接続先デバイスに対し交換開始通知を行う
     * このメソッド自身の他のスレッドからの開始要求は、排他制御されます。
     *
     * @return ステータス
     */
    public synchronized int startExchange() {
        int res;

        // While suspended, the base-class startExchange is not called.
        if (getCtrlRequest().isSuspend()) {
            TjetLog.i(CLASSNAME, "*** now in SUSPEND mode. ignore startExchange().");
            res = TjetServiceConstants.JET_SUCCESS;
        }
        else {
            res = super.startExchange();
        }

        return res;
    }

    /**
     * 交換処理をキャンセルする
     * このメソッド自身の他のスレッドからの開始要求は、排他制御されます。
     *
     * @return JetErr
     */
    public synchronized int cancel() {
        int res;

        // Cancel is ignored too, so while isSuspend returns true an exchange cannot be cancelled
        // through this method.
        if (getCtrlRequest().isSuspend()) {
            TjetLog.i(CLASSNAME, "*** now in SUSPEND mode. ignore cancel().");
            res = TjetServiceConstants.JET_SUCCESS;
        }
        else {
            res = super.cancel();
        }

        return res;
    }

}
