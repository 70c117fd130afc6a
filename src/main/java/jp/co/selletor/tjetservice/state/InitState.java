/*
 * Runs the service's startup sequence when this state is entered. It starts the system through the
 * control-request interface, obtains device info for the service context, creates app instance
 * C.APPID and registers service parameters for servID 1 and servID -1. If any of these calls
 * throws TjetServiceException, the steps after it are skipped. The exception is logged and
 * reported to the upper application as a system error, and the state returns 5 instead of 2.
 */
package jp.co.selletor.tjetservice.state;

import android.content.Context;

/**
 * サービスアプリの初期化処理を行う状態。
 */
public class InitState extends TjetState {

    /** クラス名（ログ用） */
    private final String CLASSNAME = getClass().getSimpleName();

    /**
     * コンストラクタ
     */
    public InitState(Context context, IAppNotify appNotify, IJetCtrlRequest ctrlRequest, IJetObexRequest obexRequest) {
        // Keeps no state of its own; the notify and request interfaces are held by the parent and
        // read back through getters.
        super(context, appNotify, ctrlRequest, obexRequest);
    }

    /**
     * 入状態遷移イベント。初期化処理を実施し、遷移先ステートを返す。
     *
     * @return 遷移先ステート（成功時 2、失敗時 5）
     */
    @Override
    public int enterState() {
        TjetLog.i(CLASSNAME, "enter state.");
        IJetCtrlRequest jetCtrlRequest = getCtrlRequest();
        int nextState;
        try {
            //
            // 標準サービス初期化処理実行
            //
            // システム起動処理
            jetCtrlRequest.startupSys();

            // デバイス情報取得
            final TjetDevInfo devinfo = DevInfoFactory.INSTANCE.getInstance(getServiceContext());

            // appインスタンス作成（appID=1）
            jetCtrlRequest.appCreateInst(C.APPID, devinfo);

            // サービスパラメータ登録（appID=1 に servID=1 と servID=-1）
            jetCtrlRequest.appAddServParam(C.APPID, (byte) 1, new ScorpioServiceInfo((byte) 1, (byte) 3));
            jetCtrlRequest.appAddServParam(C.APPID, (byte) -1, new ScorpioServiceInfo((byte) 1, (byte) 1));

            // 2 is reached only when every call above returned without throwing.
            nextState = 2;
        } catch (TjetServiceException e) {
            // The cause is logged rather than the exception itself, so the log shows the
            // underlying failure.
            TjetLog.e(CLASSNAME, e.getMessage(), e.getCause());
            // エラーを上位アプリケーションに通知
            getAppNotify().onError(TjetServiceConstants.JET_ERR_SYSTEM, CLASSNAME + ":enterState() TjetServiceException " + e.getMessage());
            // The error is sent to the upper application before 5 is returned, so the caller
            // learns of the failure before the state changes.
            nextState = 5;
        }

        return nextState;

    }

    /**
     * 出状態遷移イベント。
     */
    @Override
    public void exitState() {
        TjetLog.i(CLASSNAME, "exit state.");
    }

    /**
     * サービスアプリの状態を上位アプリケーションに通知（初期化中）。
     */
    @Override
    public int queryServiceState() {
        getAppNotify().onResponseServerState(TjetServiceConstants.STATE_INIT);

        // The state is delivered through the onResponseServerState callback; the return value is
        // always 0.
        return 0;
    }

}
