/*
 * Server-mode state entered while a peer's authentication request awaits the local answer. It
 * passes the accept or deny decision to the control layer and handles error and
 * authentication-complete events. Every handler returns an int state number to its caller. Calls
 * to the control layer go through getCtrlRequest().devAuth with the fixed CTRLINSTID, and error
 * results are reported upward through getAppNotify().onError.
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

public class ServerAuthRequestState extends TjetState{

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
    public ServerAuthRequestState(Context context, IAppNotify appNotify, IJetCtrlRequest req, IJetObexRequest obex){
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

        TjetLog.w(CLASSNAME, "finishServerMode() called.");

        //認証始まっているはずなので、Auth中断
        getCtrlRequest().devAuth(IJetCtrlRequest.CTRLINSTID, IJetCtrlRequest.AUTH_DENIED);

        return 49;
    }

    /* (非 Javadoc)
     * @see jp.co.selletor.tjetservice.state.TjetState#responseAuthentication(boolean)
     */
    @Override
    public int responseAuthentication(boolean resp) {
        int retState = 0;
        byte result  = 0;

        TjetLog.w(CLASSNAME, "responseAuthentication() start. result=" + resp + ".");

        // The boolean is mapped to the byte devAuth receives: true sends 0 and false sends 1.
        // Either way the method returns 43, so the next state does not depend on the answer.
        if (resp == true) {
          /* OKの場合 */
          result = 0;
        } else {
          /* NGの場合 */
          result = 1;
        }

        /* CTRLに認証結果送信 */
        getCtrlRequest().devAuth(IJetCtrlRequest.CTRLINSTID, result);

        /* 結果待ちへ移行 */
        retState = 43;

        return retState;
    }

    /**
     * CTRL契機の下位通知処理
     * <p>
     * JET_CBK_SUBTYPE_EVT_ERROR
     *
     * @param	param	JET_CBK_SUBTYPEに応じたパラメータ
     * @return	int		遷移先ステータス
     */
    @Override
    public int evtError(JetCtrlEventParam param) {
        int retState = 0;
        byte result;

        TjetLog.i(CLASSNAME, "evtError() start. JET_CBK_SUBTYPE_EVT_ERROR received.");

        // A null param is only logged and yields -99; onError is not called on this path.
        if (param == null) {
            TjetLog.e(CLASSNAME, "evtError(): param == null.");
            retState = -99;
        } else {

            TjetLog.i(CLASSNAME, "param=" + param.toString());

            result = param.getResult();

            // Results 0 and -96 leave retState at 0, the value returned on the paths marked as
            // having no transition.
            switch(result) {
            case 0:
            case -96:
                /* ステータス遷移はなし */
                break;

            // -95 is reported as JET_ERR_AUTH_FAILED directly instead of being translated by
            // ctrlErrToAppErr.
            case -95:
                /* サスペンドによる切断 */
                getAppNotify().onError(TjetServiceConstants.JET_ERR_AUTH_FAILED, CLASSNAME + " disconnected by suspend.");
                retState = 49;
                break;

            default:
                // Other codes are translated by ctrlErrToAppErr. The hex text comes from the
                // sign-extended byte, so a result of -100 is logged as 0xffffff9c.
                getAppNotify().onError(ctrlErrToAppErr(result),
                            CLASSNAME + " JET_CBK_SUBTYPE_EVT_ERROR result=0x" + Integer.toHexString(result));
                retState = 49;
                break;
            }
        }

        return retState;
    }

    @Override
    public int evtAuthComp(JetCtrlEventParam param) {
        int retState = 0;
        byte result;

        TjetLog.i(CLASSNAME, "evtAuthComp() start. JET_CBK_SUBTYPE_EVT_AUTH_COMP received.");

        if (param == null) {
            TjetLog.e(CLASSNAME, "evtRelease(): param == null.");
            retState = -99;
        } else {

            TjetLog.i(CLASSNAME, "param=" + param.toString());

            result = param.getResult();

            // Every non-null result reports an error to the application. -108 returns 49, and any
            // other value, 0 included, returns -99.
            switch(result) {

            /* 相手側キャンセル */
            case -108:
                TjetLog.i(CLASSNAME, "peer is cansel. Keep waiting stop request.");
                getAppNotify().onError(ctrlErrToAppErr(result),
                                    CLASSNAME + " JET_CBK_SUBTYPE_EVT_RELEASE result=0x" + Integer.toHexString(result));
                retState = 49;
                break;
            /* それ以外 */
            default:
                /* 警告ログ出力 */
                TjetLog.w(CLASSNAME, "call App notify: onError(unknown result)");
                getAppNotify().onError(ctrlErrToAppErr(result),
                                    CLASSNAME + " JET_CBK_SUBTYPE_EVT_RELEASE result=0x" + Integer.toHexString(result));
                retState = -99;
                break;
            }
        }

        return retState;
    }
}
