/*
 * Builds and drives the client-mode OBEX sub-machine. On entry it registers seven fresh state
 * objects under ids 350 to 356 and makes connecting the current state. It then starts the OBEX
 * stack in client mode, runs that state's enterState and hands the result to transition(). App
 * requests and JetCtrl/JetObex callbacks go to the current state first. When a state returns -1,
 * the machine applies its own fallback target and notifications before calling transition(). Exit
 * stops the OBEX stack and calls clearState(), and each later entry registers new state instances.
 */
package jp.co.selletor.tjetservice.state.client;

import android.content.Context;
import android.net.Uri;

import java.util.ArrayList;

import jp.co.selletor.tjetservice.state.C;
import jp.co.selletor.tjetservice.state.IAppNotify;
import jp.co.selletor.tjetservice.state.IJetCtrlRequest;
import jp.co.selletor.tjetservice.state.IJetObexRequest;
import jp.co.selletor.tjetservice.state.JetCtrlEventParam;
import jp.co.selletor.tjetservice.state.JetObexEventParam;
import jp.co.selletor.tjetservice.state.SendingObjInfo;
import jp.co.selletor.tjetservice.state.TjetLog;
import jp.co.selletor.tjetservice.state.TjetState;
import jp.co.selletor.tjetservice.state.TjetStateMachine;
import jp.co.selletor.tjetservice.state.mime.ContentLoader;

/**
 * OBEX client state machine class.
 */
public class ClientObexServiceStateMachine extends TjetStateMachine {

    /**
     * States return these ids from their handlers to ask for a move. For example,
     * ClientObexReadyState returns 352 when ContentLoader holds at least one object.
     */
    public static final int STATE_CLIENT_OBEX_CONNECTING    = 350;
    public static final int STATE_CLIENT_OBEX_READY         = 351;
    public static final int STATE_CLIENT_PUSH_INFOSET       = 352;
    public static final int STATE_CLIENT_PUSH_SENDING       = 353;
    public static final int STATE_CLIENT_PULL_INFOSET       = 354;
    public static final int STATE_CLIENT_PULL_RECEIVE       = 355;
    public static final int STATE_CLIENT_OBEX_DISCONNECTING = 356;

    /** @var CLASSNAME : class name */
    private final  String  CLASSNAME = getClass().getSimpleName();


    /**
     * constructor.
     * @param  context      : context.
     * @param  appNotify    : AppNotify instance.
     * @param  ctrlReq      : JetCtrl instance.
     * @param  obexReq      : JetObex instance.
     * @param  exitStateId  : state id when finish.
     */
    public ClientObexServiceStateMachine(Context context, IAppNotify appNotify, IJetCtrlRequest ctrlReq
        , IJetObexRequest obexReq, int exitStateId) {
        
        super(context, appNotify, ctrlReq, obexReq, exitStateId);
    }
    
    /**
     * enter to the state.
     * @return nextStateId
     */
    @Override
    public int enterState() {
        TjetLog.i(CLASSNAME, "enterState() stated.");

        // This is only a request to the JVM to collect garbage. Nothing below depends on it
        // running.
        System.gc();        // garbage collection for release memory.

        IAppNotify appNotify = this.getAppNotify();
        IJetCtrlRequest ctrlReq = this.getCtrlRequest();
        IJetObexRequest obexReq = this.getObexRequest();

        // New state objects are created on every entry, so per-state fields start from their
        // defaults each time the client mode runs.
        this.addState(STATE_CLIENT_OBEX_CONNECTING
                , new ClientObexConnectingState(this.getServiceContext(), appNotify, ctrlReq, obexReq));
        this.addState(STATE_CLIENT_OBEX_READY
                , new ClientObexReadyState(this.getServiceContext(), appNotify, ctrlReq, obexReq));
        this.addState(STATE_CLIENT_PUSH_INFOSET
                , new ClientPushInfosetState(this.getServiceContext(), appNotify, ctrlReq, obexReq));
        this.addState(STATE_CLIENT_PUSH_SENDING
                , new ClientPushSendingState(this.getServiceContext(), appNotify, ctrlReq, obexReq));
        this.addState(STATE_CLIENT_PULL_INFOSET
                , new ClientPullInfosetState(this.getServiceContext(), appNotify, ctrlReq, obexReq));
        this.addState(STATE_CLIENT_PULL_RECEIVE
                , new ClientPullReceiveState(this.getServiceContext(), appNotify, ctrlReq, obexReq));
        this.addState(STATE_CLIENT_OBEX_DISCONNECTING
                , new ClientObexDisconnectingState(this.getServiceContext(), appNotify, ctrlReq, obexReq));

        // The enterState call below runs on the state made current here, so connecting is the
        // first state to act.
        this.init(STATE_CLIENT_OBEX_CONNECTING);

        // The OBEX system is brought up before start(). exitState undoes this in reverse order,
        // calling stop() and then stopSys().
        getObexRequest().startupSys();
        getObexRequest().start(IJetObexRequest.MODE_CLIENT
                                , (byte) 1
                                , (byte) 2);

        // The connecting state's entry result is passed straight to transition(), so that state
        // can move on at once.
        int checkedNextStateId = this.getCurrentState().enterState();
        TjetLog.i(CLASSNAME, "getCurrentState().enterstate(): checked next state=" + checkedNextStateId);
        checkedNextStateId = this.transition(checkedNextStateId);
        TjetLog.i(CLASSNAME, "transition(): checked next state=" + checkedNextStateId);

        // Whatever transition() returns, the machine reports 0 to its own caller, the value the
        // states in this package use for no transition.
        return 0;
    }

    /**
     * exit the state.
     */
    @Override
    public void exitState() {
        TjetLog.i(CLASSNAME, "exit state.");

        // stop JetObex process.
        getObexRequest().stop();

        // stop sys
        getObexRequest().stopSys();

        this.clearState();
    }

    /**
     * sendObject requested from App.
     * @param  uri4SendObjects    : share Object.
     * @return nextStateId
     */
    @Override
    public int sendObjects(ArrayList<Uri> uri4SendObjects) {
        TjetLog.i(CLASSNAME, "sendObjects() called.");
        int nextState = 0;

        ContentLoader cl = ContentLoader.getInstance();
        // The caller's list is used as it is unless exchange mode forces a one-element copy below.
        ArrayList<Uri> sendUriList = uri4SendObjects;

        // exchange mode sends only the first object.
        if (SendingObjInfo.getInstance().isExchangeMode() && (1 < uri4SendObjects.size())) {
            sendUriList = new ArrayList<Uri>();
            sendUriList.add(uri4SendObjects.get(0));
        }
        // The objects are queued in ContentLoader before the current state is asked. In the ready
        // state this makes checkSendObject count more than 0 and return 352.
        cl.addObjectToList(sendUriList);

        TjetState curState = this.getCurrentState();

        // With no current state, nothing is forwarded and 0 is returned without calling
        // transition().
        if (null != curState) {
            nextState = curState.sendObjects(sendUriList);
            nextState = this.transition(nextState);
        } else {
            TjetLog.w(CLASSNAME, "currentState is now undefined.");
            nextState = 0;
        }

        return nextState;
    }

    /**
     * finishClientMode requested from App.
     * @return nextStateId
     */
    @Override
    public int finishClientMode() {
        TjetLog.i(CLASSNAME, "finishClientMode() called.");
        int nextState = this.getCurrentState().finishClientMode();

        // A current state that leaves this request to the machine (returns -1) ends in state 39,
        // the release state named in the code's comment.
        if (-1 == nextState) {
            nextState = 39;     // STATE_CLIENT_MODEENDSERVICERELEASE
        }
        nextState = this.transition(nextState);
        return nextState;
    }

    /**
     * stopService() requested from App.
     * @return nextStateId
     */
    @Override
    public int stopService() {
        // default implementation.
        TjetLog.w(CLASSNAME, "receive stopService().");

        int nextState = this.getCurrentState().stopService();

        // The fallback stops the app's service registration and releases JetCtrl right away, then
        // moves to state 5.
        if (-1 == nextState) {
            // release now
            IJetCtrlRequest ctrl = this.getCtrlRequest();
            ctrl.appStopService(C.APPID);
            ctrl.release();
            nextState = 5;
        }
        nextState = this.transition(nextState);

        return nextState;
    }

    /**
     * callback process. JET_CBK_SUBTYPE_EVT_RELEASE.
     * @param  param    : JetCtrlEventParam.
     * @param  origin   : Origin(OTHER/UI).
     * @param  stopped  : Stopped(BT/NFC/BTNFC).
     * @return nextStateId
     */
    @Override
    public int evtRelease(JetCtrlEventParam param, byte origin, byte stopped) {
        TjetLog.i(CLASSNAME, "evtRelease() start. JET_CBK_SUBTYPE_EVT_RELEASE received.");

        int nextState = this.getCurrentState().evtRelease(param, origin, stopped);

        // The fallback moves to 38, where the log says JET_CBK_SUBTYPE_EVT_WAIT_STOP is awaited,
        // and tells the app it is disconnected.
        if (-1 == nextState) {
            TjetLog.i(CLASSNAME, "Wait JET_CBK_SUBTYPE_EVT_WAIT_STOP.");
            nextState = 38;     // STATE_CLIENT_MODEENDSERVICESTOP

            TjetLog.d(CLASSNAME, "call App notify: onDisconnected()");
            getAppNotify().onDisconnected();
        }
        nextState = this.transition(nextState);

        return nextState;
    }

    /**
     * callback process. JET_CBK_SUBTYPE_EVT_ERROR.
     * @param  param    : JetCtrlEventParam.
     * @return nextStateId
     */
    @Override
    public int evtError(JetCtrlEventParam param) {
        TjetLog.i(CLASSNAME, "evtError() start. JET_CBK_SUBTYPE_EVT_ERROR received.");

        int nextState = this.getCurrentState().evtError(param);
        if (-1 == nextState) {
            byte result = param.getResult();

            // Results -96 and 0 leave nextState at -1 and send no notification. Result -95 goes to
            // 39 quietly. Any other result goes to 38 and is reported through ctrlErrToAppErr.
            switch(result) {
                case -96:
                case 0:
                    break;
                case -95: {
                    nextState = 39;
                    TjetLog.i(CLASSNAME, "transition to STATE_CLIENT_MODEENDSERVICERELEASE("
                            + nextState + ").");
                    break;
                }
                default: {
                    nextState = 38;
                    TjetLog.i(CLASSNAME, "transition overrides to STATE_CLIENT_MODEENDSERVICESTOP("
                            + nextState + ").");

                    getAppNotify().onError(ctrlErrToAppErr(result)
                                        , CLASSNAME + " JET_CBK_SUBTYPE_EVT_ERROR result=0x"
                                        + Integer.toHexString(result));
                    break;
                }
            }
        }
        nextState = this.transition(nextState);

        return nextState;
    }

    /**
     * callback process. JETOBEX_EVENT_ERROR_OCCURRED.
     * @param  param    : JetObexEventParam instance.
     * @return nextStateId
     */
    @Override
    public int evtObexErrorOccurred(JetObexEventParam param) {
        TjetLog.i(CLASSNAME, "evtObexErrorOccurred() start. JETOBEX_EVENT_ERROR_OCCURRED received.");

        int nextState = this.getCurrentState().evtObexErrorOccurred(param);

        // An OBEX error the current state does not handle returns the client to the ready state
        // and is reported to the app through obexErrToAppErr.
        if (-1 == nextState) {
            nextState = STATE_CLIENT_OBEX_READY;
            TjetLog.i(CLASSNAME, "transition overrides to STATE_CLIENT_OBEX_READY("
                                + nextState + ").");

            byte result = param.getResult();
            getAppNotify().onError(obexErrToAppErr(result)
                                    , CLASSNAME + " JETOBEX_EVENT_ERROR_OCCURRED result=0x"
                                    + Integer.toHexString(result));
        }
        nextState = this.transition(nextState);

        return nextState;
    }
}
