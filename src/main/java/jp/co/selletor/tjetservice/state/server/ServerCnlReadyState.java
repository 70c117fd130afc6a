/*
 * Server-mode state that waits for a peer to start authentication or for the wait-start-as-low
 * event. An auth-start event with result 0 hands the peer's UID and device info to the application
 * through onAuthRequest and returns 42; any other result reports JET_ERR_AUTH_FAILED and returns
 * 49. finishServerMode sends nothing to the control layer and just returns 49. uidToString turns
 * the raw UID into hex text, used only in the log.
 */
package jp.co.selletor.tjetservice.state.server;

import android.content.Context;

import jp.co.selletor.tjetservice.state.IAppNotify;
import jp.co.selletor.tjetservice.state.IJetCtrlRequest;
import jp.co.selletor.tjetservice.state.IJetObexRequest;
import jp.co.selletor.tjetservice.state.JetCtrlEventParam;
import jp.co.selletor.tjetservice.state.TjetDevInfo;
import jp.co.selletor.tjetservice.state.TjetLog;
import jp.co.selletor.tjetservice.state.TjetServiceConstants;
import jp.co.selletor.tjetservice.state.TjetState;
import jp.co.selletor.transferjet.jetctrl.JET_service;

public class ServerCnlReadyState extends TjetState{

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
    public ServerCnlReadyState(Context context, IAppNotify appNotify, IJetCtrlRequest req, IJetObexRequest obex){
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
        /* 中断処理なし（認証要求通知はこなかったので、認証は開始されていない） */

        TjetLog.w(CLASSNAME, "finishServerMode() called.");

        return 49;
    }

    @Override
    public int evtAuthStart(JetCtrlEventParam param, byte[] targetUid, TjetDevInfo targetDeviceInfo) {
        int retState = 0;
        byte result;

        TjetLog.i(CLASSNAME, "evtAuthStart() start. JET_CBK_SUBTYPE_EVT_AUTH_START received.");

        if (param == null) {
            TjetLog.e(CLASSNAME, "evtAuthStart(): param == null.");
            retState = -99;
        } else {

            // The UID and device info are logged before the result is checked, so they appear for
            // failed events too; a null UID is logged as the text null.
            TjetLog.i(CLASSNAME, "param=" + param.toString() + "," +
                                 "targetUID=" + uidToString(targetUid) + "," +
                                 "targetDevInfo=" + targetDeviceInfo);
            result = param.getResult();

            switch(result) {

            // onAuthRequest is called before 42 is returned, so the application receives the
            // peer's UID and device info while this state is still current.
            case 0:
                /* 認証要求あり */
                TjetLog.i(CLASSNAME, "OK, Auth request received.");

                /* AppNotify：認証要求（受信）通知 */
                getAppNotify().onAuthRequest(targetUid, targetDeviceInfo);

                /* モード遷移、認証要求（受信）へ遷移 */
                retState = 42;
                break;

            // Unrecognized results also report JET_ERR_AUTH_FAILED rather than a translated code,
            // and return 49.
            default:
                /* 想定外エラーは待受け停止処理へ */
                TjetLog.w(CLASSNAME, "call App notify: onError(unknown result)");
                getAppNotify().onError(TjetServiceConstants.JET_ERR_AUTH_FAILED,
                                    CLASSNAME + " JET_CBK_SUBTYPE_EVT_AUTH_START result=0x" + Integer.toHexString(result));
                retState = 49;
                break;
            }
        }

        return retState;
    }


    @Override
    public int evtWaitStartAsLow(JetCtrlEventParam param, JET_service service) {
        int retState = 0;
        byte result;

        TjetLog.i(CLASSNAME, "evtWaitStartAsLow() start. JET_CBK_SUBTYPE_EVT_WAIT_START_AS_LOW received.");

        if (param == null) {
            TjetLog.e(CLASSNAME, "evtWaitStartAsLow(): param == null.");
            retState = -99;
        } else {

            TjetLog.i(CLASSNAME, "param=" + param.toString());

            result = param.getResult();

            switch(result) {

            // Result 0 returns 44. Anything else reports JET_ERR_AUTH_FAILED and returns 49, the
            // same handling as the wait-start-as-low event in the auth-result state.
            case 0:
                /* モード遷移、待受け開始完了待ちへ */
                retState = 44;
                break;

            default:
                /* 想定外エラーは待受け停止を試みる */
                TjetLog.w(CLASSNAME, "call App notify: onError(JET_ERR_AUTH_FAILED)");
                getAppNotify().onError(TjetServiceConstants.JET_ERR_AUTH_FAILED,
                        CLASSNAME + " JET_CBK_SUBTYPE_EVT_WAIT_START_AS_LOW result=0x" + Integer.toHexString(result));
                retState = 49;
            }
        }

        return retState;
    }

    /**
     * Each byte is converted on its own, with sign extension and no zero padding. For example, the
     * bytes 0x05 and (byte) 0x80 become 5ffffff80. A null array gives the text null.
     */
    private String uidToString(byte[] targetUid) {

        String uid = "null";

        if(targetUid != null){
            StringBuilder builder = new StringBuilder();
            for(byte oneByte: targetUid){
                builder.append(Integer.toHexString(oneByte));
            }
            uid = builder.toString();
        }

        return uid;
    }
}
