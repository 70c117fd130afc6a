/*
 * Handles controller events while a single push send waits for its connection to start. enterState
 * arms the wait: it may take the wake lock, marks the context active, calls startWaitSending and
 * may schedule a TO_SEND_CONNECT timer. onStartConnection then returns CTRLSTATE_SENDING. Cancel,
 * inactivate, suspend, timeout, link-down and error paths each tear the wait down and set
 * isWaitingIdle, after which most handlers return 0 without acting. onIdle then releases the send
 * session and returns CTRLSTATE_IDLE. exitState reads the Preferences created in enterState, so
 * enterState must run first.
 */
package jp.co.selletor.tjetservice.custom.controller;

import android.net.Uri;

import java.util.ArrayList;

import jp.co.selletor.tjetservice.TjetLog;
import jp.co.selletor.tjetservice.TjetWakeLock;
import jp.co.selletor.tjetservice.custom.Preferences;
import jp.co.selletor.tjetservice.custom.TjetServiceConstants;

/**
 * This class provides "Send Wait state" functionality for class-CtrlContext.<br>
 * Serial processing is worked in this class by IControllerEventHandler API call.<br>
 * <p>This state is only for single-push-sending.
 */
public class CtrlSendWaitState extends ControllerState {
    private final String CLASSNAME = this.getClass().getSimpleName();
    /**
     * Set once a teardown has been requested, so each teardown is requested only once per entry.
     * While true, the cancel-style handlers, onDisconnected, onError, onTimeOut and
     * onStartConnection return 0. Cleared in enterState.
     */
    private boolean isWaitingIdle = false;
    private Preferences preferences;

    /**
     * Create CtrlSendWaitState instance. By using ControllerContext instance.
     * @param context Context instance for this object.
     * @param stateId Value of this state.
     */
    protected CtrlSendWaitState(ControllerContext context, int stateId) {
        super(context, stateId);
    }

    @Override
    public int enterState() {
        super.enterState();
        isWaitingIdle = false;
        ControllerContext cc = getContext();

        // A fresh Preferences object is made on each entry and kept for exitState, which must test
        // the same timeout preference.
        preferences = new Preferences();
        if (preferences.getPreference_INTENTOPT_SEND_WAIT_WAKELOCK(cc.getService())) {
            TjetWakeLock.getInstance().acquire();
        }

        cc.setActive(true);
        cc.startWaitSending();

        // onTimeOut treats the expiry of this timer like a cancel.
        if (preferences.getPreference_INTENTOPT_SENDWAIT_TIMEOUT(cc.getService())) {
            scheduleTimeOut(ControllerSettings.TimeOutId.TO_SEND_CONNECT,
                    ControllerSettings.getTimeOutSetting(ControllerSettings.TimeOutId.TO_SEND_CONNECT));
        }
        return 0;
    }

    @Override
    public void exitState() {
        TjetLog.i(CLASSNAME, "exitState().");
        getContext().setWaitingDisplayed(true);
        // Mirrors the test in enterState, so a timer is released only when one could have been
        // scheduled.
        if(preferences.getPreference_INTENTOPT_SENDWAIT_TIMEOUT(getContext().getService())) {
            releaseScheduledTimeOut();
        }
        preferences = null;
    }

    @Override
    public int temporaryInactivate() {
        super.temporaryInactivate();

        // Dropping repeats here keeps cancelSendWaiting from being called a second time.
        if (isWaitingIdle == true) {
            TjetLog.w(CLASSNAME, "Now already waiting onIdle, so do nothing.");
            return 0;
        }

        ControllerContext cc = getContext();

        // The same three steps (partial wake lock, cancelSendWaiting, set flag) appear in cancel
        // and onTimeOut.
        TjetWakeLock.getInstance().acquirePartial();
        cc.cancelSendWaiting();
        isWaitingIdle = true;

        return 0;
    }

    @Override
    public int startObjectSend(ArrayList<Uri> objs) {
        // A second send cannot start while this one waits, so it is failed at once with
        // ERR_SEND_INUSE_SEND_WAITING and the given objs; the state is unchanged.
        super.startObjectSend(objs);
        // cancel sending request.
        getContext().failedSendSession(TjetServiceConstants.ERR_SEND_INUSE_SEND_WAITING, objs);

        return 0;
    }

    @Override
    public int cancel() {
        super.cancel();
        if (isWaitingIdle == true) {
            TjetLog.w(CLASSNAME, "Now already waiting onIdle, so do nothing.");
            return 0;
        }
        ControllerContext cc = getContext();

        TjetWakeLock.getInstance().acquirePartial();
        cc.cancelSendWaiting();
        isWaitingIdle = true;

        return 0;
    }

    @Override
    public int onSuspend() {
        super.onSuspend();

        // Unlike temporaryInactivate and cancel, the partial wake lock is taken before the guard,
        // so it is acquired even when teardown has already begun.
        TjetWakeLock.getInstance().acquirePartial();
        if (isWaitingIdle == true) {
            TjetLog.w(CLASSNAME, "Now already waiting onIdle, so do nothing.");
            return 0;
        }

        ControllerContext cc = getContext();

        cc.cancelSendWaiting();
        isWaitingIdle = true;

        return 0;
    }

    @Override
    public int deinit() {
        // deinit ignores isWaitingIdle: it always frees the send session and objects and stops the
        // service before returning CTRLSTATE_DEINIT.
        super.deinit();

        ControllerContext cc = getContext();

        // de-initialize sendSession.
        cc.releaseSendSession();
        cc.clearSendObjects();

        cc.getAppEvent().stopService();

        return ControllerStateId.CTRLSTATE_DEINIT;
    }

    /**
     * After teardown has begun, a late connection start must not move the controller into Sending,
     * so super.onStartConnection is skipped as well.
     */
    @Override
    public int onStartConnection() {
        // Guard for abnormal transition.
        if (isWaitingIdle == true) {
            TjetLog.w(CLASSNAME, "Now already waiting onIdle, so do nothing.");
            return 0;
        }
        super.onStartConnection();
        return ControllerStateId.CTRLSTATE_SENDING;
    }

    @Override
    public int onDisconnected() {
        super.onDisconnected();

        if (isWaitingIdle == true) {
            TjetLog.w(CLASSNAME, "Now already waiting onIdle, so do nothing.");
            return 0;
        }

        ControllerContext cc = getContext();

        TjetLog.i(CLASSNAME, "onDisconnected().LINKDOWN");
        // A disconnect before sending began is reported as ERR_SEND_LINKDOWN, and then client mode
        // is finished.
        cc.notifySendError(TjetServiceConstants.ERR_SEND_LINKDOWN);
        cc.getAppEvent().finishClientMode();
        isWaitingIdle = true;

        return 0;
    }

    @Override
    public int onIdle() {
        // onIdle is accepted whether or not isWaitingIdle is set and is where every teardown path
        // ends.
        super.onIdle();

        ControllerContext cc = getContext();
        // initialize sendSession.
        cc.releaseSendSession();
        cc.clearSendObjects();
        return ControllerStateId.CTRLSTATE_IDLE;
    }

    @Override
    public int onError(byte errCode, String errorString) {
        super.onError(errCode, errorString);

        if (isWaitingIdle == true) {
            TjetLog.w(CLASSNAME, "Now already waiting onIdle, so do nothing.");
            return 0;
        }

        ControllerContext cc = getContext();

        int errCodeOrg = 0;
        // Example: JET_ERR_AUTH_FAILED (4) maps to ERR_SEND_WAITING_CONNECT_FAILED and
        // JET_ERR_DEVICE_REMOVED (14) to ERR_SEND_WAITING_ADAPTOR_REMOVED, both reported through
        // notifySendError. JET_SUCCESS returns with no teardown. JET_ERR_TIMEOUT (2) takes the
        // default branch.
        switch (errCode) {
            case EngineError.JET_SUCCESS:
                return 0;
            case EngineError.JET_ERR_CONFLICT:
            case EngineError.JET_ERR_AUTH_FAILED:
            case EngineError.JET_ERR_CONNECT_REJECTED:
                errCodeOrg = TjetServiceConstants.ERR_SEND_WAITING_CONNECT_FAILED;
                cc.notifySendError(errCodeOrg);
                break;

            case EngineError.JET_ERR_DEVICE_REMOVED:
                errCodeOrg = TjetServiceConstants.ERR_SEND_WAITING_ADAPTOR_REMOVED;
                cc.notifySendError(errCodeOrg);
                break;

            default:
                // The default branch does not call notifySendError: it dismisses the session's
                // notification and raises a startup error notification.
                cc.getNotificator().disMiss(cc.getSessionId());
                errCodeOrg = TjetServiceConstants.ERR_SEND_WAITING_CONNECT_ERROR;
                cc.getNotificator().startupErrorNotify(errCodeOrg, true, cc.getSessionId());
                break;
        }

        TjetWakeLock.getInstance().acquirePartial();

        // Only the error path clears the temporary-active flag before finishing client mode.
        cc.setTemporaryActive(false);

        cc.getAppEvent().finishClientMode();

        isWaitingIdle = true;

        return 0;
    }

    @Override
    public int onTimeOut(ControllerSettings.TimeOutId id) {
        // The id is checked before the flag, so an id other than TO_SEND_CONNECT is logged as an
        // error even during teardown. A matching expiry runs the same teardown as cancel.
        if(ControllerSettings.TimeOutId.TO_SEND_CONNECT != id) {
            TjetLog.e(CLASSNAME,"Missmatch, so do nothing in onTimeOut().");
        } else if(isWaitingIdle == true) {
            TjetLog.w(CLASSNAME, "Now already waiting onIdle, so do nothing in onTimeOut().");
        } else {
            TjetLog.d(CLASSNAME, "onTimeOut(id=TO_SEND_CONNECT)");
            ControllerContext cc = getContext();
            TjetWakeLock.getInstance().acquirePartial();
            cc.cancelSendWaiting();
            isWaitingIdle = true;
        }
        return 0;
    }

}
