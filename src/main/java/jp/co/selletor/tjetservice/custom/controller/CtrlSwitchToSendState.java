/*
 * Tracks the switch into send mode and waits for onIdle before entering CTRLSTATE_SENDWAIT. Cancel
 * and suspend only set isCanceled, temporaryInactivate also calls cancelSendWaiting, and an engine
 * error sets isWaitingDeinit after reporting. Either flag makes onIdle release the send session
 * and return CTRLSTATE_IDLE instead, without loading shared preferences. New send requests are
 * refused with ERR_SEND_INUSE_SEND_WAITING, and deinit always cleans up and returns
 * CTRLSTATE_DEINIT.
 */
package jp.co.selletor.tjetservice.custom.controller;

import android.net.Uri;

import java.util.ArrayList;

import jp.co.selletor.tjetservice.TjetLog;
import jp.co.selletor.tjetservice.TjetWakeLock;
import jp.co.selletor.tjetservice.custom.TjetServiceConstants;

/**
 * This class provides "Switching To Send" functionality for class-CtrlContext class.
 * Serial processing is worked in this class by IControllerEventHandler API call.
 */
public class CtrlSwitchToSendState extends ControllerState {

    private final String CLASSNAME = this.getClass().getSimpleName();
    /**
     * Set by temporaryInactivate, cancel or onSuspend; onIdle then abandons the switch.
     */
    private boolean isCanceled = false;
    /**
     * Set once onError has reported a failure. cancel, onSuspend, onIdle and onError treat it like
     * isCanceled.
     */
    private boolean isWaitingDeinit = false;

    /**
     * Create CtrlSwitchToSendState instance. By using ControllerContext instance.
     * @param context Context instance for this object.
     * @param stateId Value of this state.
     */
    protected CtrlSwitchToSendState(ControllerContext context, int stateId) {
        super(context, stateId);
    }

    @Override
    public int enterState() {
        super.enterState();
        isCanceled = false;
        isWaitingDeinit = false;

        return 0;
    }

    @Override
    public void exitState() {
        getContext().setWaitingDisplayed(true);

        TjetLog.i(CLASSNAME, "exitState().");
    }

    @Override
    public int temporaryInactivate() {
        super.temporaryInactivate();

        // The partial wake lock is taken before the guard, so repeated calls still acquire it.
        TjetWakeLock.getInstance().acquirePartial();
        // Only isCanceled is checked here, so after an error this still calls cancelSendWaiting.
        if (isCanceled == true) {
            TjetLog.w(CLASSNAME, "Now already canceled, so do nothing.");
            return 0;
        }

        ControllerContext cc = getContext();

        // service-cancel
        cc.cancelSendWaiting();
        isCanceled = true;

        return 0;
    }

    @Override
    public int startObjectSend(ArrayList<Uri> objs) {
        super.startObjectSend(objs);

        // cancel sending request.
        getContext().failedSendSession(TjetServiceConstants.ERR_SEND_INUSE_SEND_WAITING, objs);

        return 0;
    }

    @Override
    public int cancel() {
        super.cancel();

        TjetWakeLock.getInstance().acquirePartial();
        // Nothing is cancelled in the context here; the effect comes when onIdle sees the flag and
        // returns CTRLSTATE_IDLE.
        if ((isCanceled == true) || (isWaitingDeinit == true)) {
            TjetLog.w(CLASSNAME, "Now already canceled, so do nothing.");
            return 0;
        }

        isCanceled = true;
        return 0;
    }

    @Override
    public int onSuspend() {
        super.onSuspend();

        TjetWakeLock.getInstance().acquirePartial();
        if ((isCanceled == true) || (isWaitingDeinit == true)) {
            TjetLog.w(CLASSNAME, "Now already canceled, so do nothing.");
            return 0;
        }

        isCanceled = true;
        return 0;
    }

    @Override
    public int deinit() {
        super.deinit();

        ControllerContext cc = getContext();
        // de-initialize sendSession.
        cc.releaseSendSession();
        cc.clearSendObjects();

        cc.getAppEvent().stopService();
        return ControllerStateId.CTRLSTATE_DEINIT;
    }

    @Override
    public int onIdle() {
        super.onIdle();
        ControllerContext cc = getContext();
        if ((isCanceled == true) || (isWaitingDeinit == true)) {
            // un-intentional switching.
            // Note: receiver is not waiting, so don't set Temporary-Activate-Flag.
            TjetLog.d(CLASSNAME, "Switching to Sending is canceled. So go back to IDLE.");
            cc.releaseSendSession();
            cc.clearSendObjects();

            return ControllerStateId.CTRLSTATE_IDLE;
        }

        // A switch that was not cancelled reloads shared preferences before the send-wait state is
        // entered.
        cc.loadSharedPreference();

        return ControllerStateId.CTRLSTATE_SENDWAIT;
    }


    @Override
    public int onError(byte errCode, String errorString) {
        super.onError(errCode, errorString);

        if ((isCanceled == true) || (isWaitingDeinit == true)) {
            // already canceled.
            TjetLog.w(CLASSNAME, "Now already canceled, so do nothing.");
            return 0;
        }

        int errCodeOrg = 0;
        // JET_ERR_DEVICE_REMOVED is reported as ERR_SEND_WAITING_ADAPTOR_REMOVED and any other
        // non-success code as ERR_SEND_WAITING_ERROR. JET_SUCCESS changes nothing.
        switch (errCode){
            case EngineError.JET_SUCCESS:
                return 0;
            case EngineError.JET_ERR_DEVICE_REMOVED:
                errCodeOrg = TjetServiceConstants.ERR_SEND_WAITING_ADAPTOR_REMOVED;
                break;
            default:
                errCodeOrg = TjetServiceConstants.ERR_SEND_WAITING_ERROR;
                break;
        }
        TjetWakeLock.getInstance().acquirePartial();

        ControllerContext cc = getContext();

        cc.notifySwitchToSendError(errCodeOrg);

        isWaitingDeinit = true;

        return 0;
    }

}
