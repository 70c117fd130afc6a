/*
 * Server-mode state that waits for a peer's connection. The connect event is forwarded to the
 * application through onStartConnection with a status byte. An error event is either ignored,
 * handled by restarting the wait through recreating the control instance, or ended with -99.
 * finishServerMode sends nothing to the control layer and returns -99. The restart path reads
 * device info from DevInfoFactory and uses the same fixed CTRLINSTID for both removeInst and
 * createInst.
 */
package jp.co.selletor.tjetservice.state.server;

import android.content.Context;

import jp.co.selletor.tjetservice.state.DevInfoFactory;
import jp.co.selletor.tjetservice.state.IAppNotify;
import jp.co.selletor.tjetservice.state.IJetCtrlRequest;
import jp.co.selletor.tjetservice.state.IJetObexRequest;
import jp.co.selletor.tjetservice.state.JetCtrlEventParam;
import jp.co.selletor.tjetservice.state.TjetDevInfo;
import jp.co.selletor.tjetservice.state.TjetLog;
import jp.co.selletor.tjetservice.state.TjetServiceConstants;
import jp.co.selletor.tjetservice.state.TjetServiceException;
import jp.co.selletor.tjetservice.state.TjetState;

public class ServerConnectState extends TjetState{

    private final String CLASSNAME = getClass().getSimpleName();

    /**
     * コンストラクタ
     * <p>
     * コンテキストと上位への通知インターフェースをスーパークラスに渡す。
     *
     * @param	context		コンテキスト
     * @param	appNotify	上位への通知インターフェース
     * @param	req			JetCtrl要求インターフェース
     */
    public ServerConnectState(Context context, IAppNotify appNotify, IJetCtrlRequest req, IJetObexRequest obex){
        super(context, appNotify, req, obex);
    }

    /* (非 Javadoc)
     * @see jp.co.selletor.tjetservice.state.TjetState#enterState()
     */
    @Override
    public int enterState() {
        TjetLog.i(CLASSNAME, "enter state.");
        return 0;
    }

    /* (非 Javadoc)
     * @see jp.co.selletor.tjetservice.state.TjetState#exitState()
     */
    @Override
    public void exitState() {
        TjetLog.i(CLASSNAME, "exit state.");
    }

    /* (非 Javadoc)
     * @see jp.co.selletor.tjetservice.state.TjetState#finishServerMode()
     */
    @Override
    public int finishServerMode() {
        /* 中断処理なし（接続要求通知はこなかったので、接続は開始されていない） */

        TjetLog.w(CLASSNAME, "finishServerMode() called.");

        /* ステータス変更のみ実施 */
        return -99;
    }

    @Override
    public int evtCnlConnect(JetCtrlEventParam param, byte priority, byte pclcVersion) {
        int retState = 0;
        byte result;

        TjetLog.i(CLASSNAME, "evtCnlConnect() start. JET_CBK_SUBTYPE_EVT_CONNECT received.");

        if (param == null) {
            TjetLog.e(CLASSNAME, "evtCnlConnect(): param == null.");
            retState = -99;
        } else {

            TjetLog.i(CLASSNAME, "param=" + param.toString() + ", priority=" + priority + ", PCLC Version=" + pclcVersion);

            result = param.getResult();

            // The first byte passed to onStartConnection encodes the outcome: 0 on success, which
            // then returns 41; 3 for -112; and 2 for -110. The latter two return 0 and stay in
            // this state. priority and pclcVersion are passed through unchanged in all three
            // cases.
            switch(result) {
            /* OK */
            case 0:
                TjetLog.d(CLASSNAME, "call App notify: onStartConnection()");
                getAppNotify().onStartConnection((byte) 0, priority, pclcVersion);
                /* モード遷移、接続完了待ちへ遷移 */
                retState = 41;
                break;

            /* 接続競合 */
            case -112:
                TjetLog.w(CLASSNAME, "call App notify: onStartConnection(conflict)");
                getAppNotify().onStartConnection((byte) 3, priority, pclcVersion);
                /* 接続処理なし */
                break;

            /* 接続タイムアウト */
            case -110:
                TjetLog.w(CLASSNAME, "call App notify: onStartConnection(timeout)");
                getAppNotify().onStartConnection((byte) 2, priority, pclcVersion);
                /* 接続処理なし */
                break;

            default:
                // Unrecognized results are translated by ctrlErrToAppErr and return -99;
                // onStartConnection is not called for them.
                TjetLog.w(CLASSNAME, "call App notify: onError(unknown result)");
                getAppNotify().onError(ctrlErrToAppErr(result),
                                        CLASSNAME + " JET_CBK_SUBTYPE_EVT_CONNECT result=0x" + Integer.toHexString(result));
                retState = -99;
                break;
            }
        }

        return retState;
    }

    @Override
    public int evtError(JetCtrlEventParam param) {
        int retState = 0;
        byte result;

        TjetLog.i(CLASSNAME, "evtError() start. JET_CBK_SUBTYPE_EVT_ERROR received.");

        result = param.getResult();

        switch(result) {
        // Results 0 and -96 return 0, leaving the state as it is.
        case 0:
        case -96:
            /* ステータス遷移はなし */
            break;

        // Both -125 and -95 restart the wait instead of ending the state; retState stays 0 unless
        // the restart throws.
        case -125:
        case -95:
            /* 接続待ち再開 */
            IJetCtrlRequest ctrl = getCtrlRequest();
            TjetDevInfo devinfo = DevInfoFactory.INSTANCE.getInstance(getServiceContext());
            try
            {
                /* 処理待ちクリア */
                TjetLog.i(CLASSNAME, "stop CNL waiting.");
                // The instance is removed before it is recreated under the same id. If removeInst
                // throws, createInst is skipped, and the catch reports JET_ERR_SYSTEM and returns
                // -99.
                ctrl.removeInst(IJetCtrlRequest.CTRLINSTID);

                /* 接続待ち再開 */
                TjetLog.i(CLASSNAME, "restart CNL waiting.");
                // The instance is recreated with the byte 0 and the device info fetched from the
                // factory with the service context before the try block.
                ctrl.createInst(IJetCtrlRequest.CTRLINSTID, (byte) 0, devinfo);
            } catch (TjetServiceException te) {
            	TjetLog.e(CLASSNAME, te.getMessage(), te.getCause());
                getAppNotify().onError(TjetServiceConstants.JET_ERR_SYSTEM,
                								CLASSNAME + "resume TjetServiceException " + te.getMessage());
            	retState = -99;
            }
            break;

        default:
            // Other error codes go through ctrlErrToAppErr and end with -99, logged as
            // sign-extended hex, e.g. -100 as 0xffffff9c.
            getAppNotify().onError(ctrlErrToAppErr(result),
                    CLASSNAME + " JET_CBK_SUBTYPE_EVT_ERROR result=0x" + Integer.toHexString(result));
            retState = -99;
            break;
        }

        return retState;
    }
}
