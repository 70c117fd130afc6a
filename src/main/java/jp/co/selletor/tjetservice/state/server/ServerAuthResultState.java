/*
 * Server-mode state after the local authentication answer was sent, handling the
 * authentication-complete and wait-start-as-low events from the control layer. evtAuthComp reports
 * each failed result to the application with an auth error code, but it returns a new state only
 * for timeout and unrecognized codes. evtWaitStartAsLow returns 44 on success. Both handlers
 * return 0 when they request no change, and -99 without calling onError when param is null.
 */
package jp.co.selletor.tjetservice.state.server;

import android.content.Context;

import jp.co.selletor.tjetservice.state.IAppNotify;
import jp.co.selletor.tjetservice.state.IJetCtrlRequest;
import jp.co.selletor.tjetservice.state.IJetObexRequest;
import jp.co.selletor.tjetservice.state.JetCtrlEventParam;
import jp.co.selletor.tjetservice.state.TjetLog;
import jp.co.selletor.tjetservice.state.TjetServiceConstants;
import jp.co.selletor.tjetservice.state.TjetState;
import jp.co.selletor.transferjet.jetctrl.JET_service;

public class ServerAuthResultState extends TjetState{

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
    public ServerAuthResultState(Context context, IAppNotify appNotify, IJetCtrlRequest req, IJetObexRequest obex){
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

    @Override
    public int evtAuthComp(JetCtrlEventParam param) {
        int retState = 0;
        byte result;

        TjetLog.i(CLASSNAME, "evtAuthComp() start. JET_CBK_SUBTYPE_EVT_AUTH_COMP received.");

        if (param == null) {
            TjetLog.e(CLASSNAME, "evtAuthComp(): param == null.");
            retState = -99;
        } else {
            TjetLog.i(CLASSNAME, "param=" + param.toString());

            result = param.getResult();

            // Only 0, -108 and -109 keep retState at 0. -108 and -109 still notify the
            // application, with JET_ERR_AUTH_FAILED and JET_ERR_AUTH_BY_SELF respectively, so the
            // caller stays in this state after a peer or own-side refusal.
            switch(result) {
            /* OK */
            case 0:
                TjetLog.i(CLASSNAME, "OK, auth succeed.");
                /* ステータス遷移はなし、ログ出力のみ実施 */
                break;
            case -108:
                TjetLog.w(CLASSNAME, "Auth denied in peer.: onError(JET_ERR_AUTH_FAILED)");
                getAppNotify().onError(TjetServiceConstants.JET_ERR_AUTH_FAILED,
                                    CLASSNAME + " JET_CBK_SUBTYPE_EVT_AUTH_COMP result=JET_AUTH_IN_PEER_FAILURE");
                /* ステータス遷移はなし */
                break;

            case -109:
                TjetLog.w(CLASSNAME, "Auth denied in own.: onError(JET_ERR_AUTH_BY_SELF)");
                getAppNotify().onError(TjetServiceConstants.JET_ERR_AUTH_BY_SELF,
                                    CLASSNAME + " JET_CBK_SUBTYPE_EVT_AUTH_COMP result=JET_AUTH_IN_OWN_SIDE_FAILURE");
                /* ステータス遷移はなし */
                break;
            // A timeout result returns 49 like an unrecognized code. Both cases report
            // JET_ERR_AUTH_FAILED instead of going through ctrlErrToAppErr, so every failure here
            // reaches the application as an auth error.
            case -126:
                TjetLog.w(CLASSNAME, "Auth timeout.: onError(JET_ERR_AUTH_FAILED)");
                getAppNotify().onError(TjetServiceConstants.JET_ERR_AUTH_FAILED,
                                    CLASSNAME + ":JET_CBK_SUBTYPE_EVT_AUTH_COMP result=JET_ERR_TIMEOUT.");
                retState = 49;
                break;
            default:
              /* NG if other error */
                TjetLog.w(CLASSNAME, "call App notify: onError(unknown result)");
                getAppNotify().onError(TjetServiceConstants.JET_ERR_AUTH_FAILED,
                                    CLASSNAME + " JET_CBK_SUBTYPE_EVT_AUTH_COMP result=0x" + Integer.toHexString(result));
                retState = 49;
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

            // Result 0 returns 44. Any nonzero result notifies JET_ERR_AUTH_FAILED and returns 49,
            // the same value evtAuthComp returns for its ending cases.
            switch(result) {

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


}
