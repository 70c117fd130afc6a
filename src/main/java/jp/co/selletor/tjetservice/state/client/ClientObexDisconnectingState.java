/*
 * Runs the client's OBEX disconnect step. Entering the state asks the OBEX request object to
 * disconnect the OPP connection and then waits. The disconnect-completed callback then picks the
 * next state. Every non-null result leads to state 39, the mode-end service release named in the
 * code's own comment. A failure also reports an error to the app, and a success in exchange mode
 * tells the app that all receiving has completed.
 */
package jp.co.selletor.tjetservice.state.client;

import android.content.Context;

import jp.co.selletor.tjetservice.state.IAppNotify;
import jp.co.selletor.tjetservice.state.IJetCtrlRequest;
import jp.co.selletor.tjetservice.state.IJetObexRequest;
import jp.co.selletor.tjetservice.state.JetObexEventParam;
import jp.co.selletor.tjetservice.state.SendingObjInfo;
import jp.co.selletor.tjetservice.state.TjetLog;
import jp.co.selletor.tjetservice.state.TjetState;

/**
 * client mode state: OBEX disconnecting.
 */
public class ClientObexDisconnectingState extends TjetState {

    /** @var CLASSNAME : class name */
    private final  String  CLASSNAME = getClass().getSimpleName();

    /**
     * constructor.
     * @param  context    : context.
     * @param  appNotify  : AppNotify instance.
     * @param  ctrlReq    : JetCtrl instance.
     * @param  obexReq    : JetObex instance.
     */
    public ClientObexDisconnectingState(Context context, IAppNotify appNotify, IJetCtrlRequest ctrlReq
        , IJetObexRequest obexReq) {

        super(context, appNotify, ctrlReq, obexReq);
    }

    /**
     * enter to the state.
     * @return nextStateId
     */
    @Override
    public int enterState() {
        TjetLog.i(CLASSNAME, "enter state.");
        int nextState = 0;

        // The disconnect only starts here. Its outcome arrives later through
        // evtObexDisconnectCompleted, so enterState returns 0 and stays in this state until that
        // callback.
        getObexRequest().disconnect(IJetObexRequest.OPP_CONNECTIONID);
        
        return nextState;
    }

    /**
     * exit the state.
     */
    @Override
    public void exitState() {
        TjetLog.i(CLASSNAME, "exit state.");
    }
    

    /**
     * callback process. JETOBEX_EVENT_DISCONNECT_COMPLETED.
     * @param  param    : JetObexEventParam instance.
     * @return nextStateId
     */
    @Override
    public int evtObexDisconnectCompleted(JetObexEventParam param) {
        TjetLog.i(CLASSNAME, "evtObexDisconnectCompleted() start. "
                            + "JETOBEX_EVENT_DISCONNECT_COMPLETED received.");
        int nextState;

        // A null param cannot be inspected, so the callback returns -99 instead of one of the
        // state ids used below.
        if (null == param) {
            TjetLog.e(CLASSNAME, "evtObexDisconnectCompleted(): param or objinfo == null.");
            nextState = -99;
        } else {
            TjetLog.i(CLASSNAME, "evtObexDisconnectCompleted() param=" + param.toString());
            byte result = param.getResult();

            // Results -128 and 0 share the completion path. Any other byte value falls to the
            // default branch.
            switch(result) {
                case -128:
                case 0: {
                    TjetLog.i(CLASSNAME, "OBEX disconnect completed.");
                    // The exchange-mode flag lives in the shared SendingObjInfo singleton. The app
                    // is told that receiving is complete only in that mode, and only on the
                    // completion path.
                    if (SendingObjInfo.getInstance().isExchangeMode()) {
                        getAppNotify().onReceiveAllCompleted();
                    }
                    nextState = 39;     // STATE_CLIENT_MODEENDSERVICERELEASE
                    break;
                }
                default: {
                    TjetLog.w(CLASSNAME, "OBEX disconnect failed.");
                    // The byte is sign-extended before formatting. For example, result (byte) -2
                    // appears in the message as "0xfffffffe", not "0xfe".
                    getAppNotify().onError(obexErrToAppErr(result)
                                    , CLASSNAME + " JETOBEX_EVENT_DISCONNECT_COMPLETED result=0x"
                                    + Integer.toHexString(result));
                    // The failure branch moves to the same state as success, so the client-mode
                    // teardown goes on whether or not the disconnect succeeded.
                    nextState = 39;     // STATE_CLIENT_MODEENDSERVICERELEASE
                    break;
                }
            }
        }

        return nextState;
    }
}
