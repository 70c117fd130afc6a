/*
 * Drives one send session through authentication, connection, transfer and disconnect.
 * onAuthRequest either answers the peer at once or opens a user dialog. It arms a TO_AUTH_COMPLETE
 * or TO_AUTH_CONFIRM timer, which onAuthRequestResponse, onConnectCompleted and onTimeOut release
 * or act on. After onConnectCompleted hands the send objects to the app, onProgress and
 * onSendCompleted update the session manager and notifications. onDisconnected then reports either
 * completion or link-down. Wind-down paths set isWaitingIdle so that later events are ignored
 * until onIdle returns CTRLSTATE_IDLE; exitState releases the send session.
 */
package jp.co.selletor.tjetservice.custom.controller;

import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;

import jp.co.selletor.tjetservice.TjetLog;
import jp.co.selletor.tjetservice.TjetWakeLock;
import jp.co.selletor.tjetservice.custom.Preferences;
import jp.co.selletor.tjetservice.custom.TjetServiceConstants;
import jp.co.selletor.tjetservice.custom.notificator.ITjetNotificator;
import jp.co.selletor.tjetservice.custom.session.ITjetSendSessionManager;

/**
 * This class provides "Sending" functionality for class-CtrlContext class.
 * Serial processing is worked in this class by IControllerEventHandler API call.
 */
public class CtrlSendingState extends ControllerState {

    private final String CLASSNAME = this.getClass().getSimpleName();
    /**
     * True once cancel, inactivate, suspend, disconnect, an error or a TO_AUTH_COMPLETE timeout
     * has begun ending the session; most handlers then return 0 without acting.
     */
    private boolean isWaitingIdle = false;
    /**
     * Set when onSendCompleted reports the final object; onDisconnected uses it to tell a finished
     * transfer from a dropped link.
     */
    private boolean isCompleted = false;
    /**
     * Uuid text of the peer from the last onAuthRequest. onAuthRequestResponse replies to the
     * engine only when this is non-empty. enterState does not reset it.
     */
    String stringUuid = "";
    /**
     * Set by every onProgress, even during teardown. With the background-transfer preference on,
     * it makes onSuspend return 0 early.
     */
    private boolean isProgressStart = false;
    private Preferences preferences;
    /**
     * Set by onConnectCompleted and cleared in enterState. Once true, onTimeOut ignores every
     * timeout.
     */
    private boolean isConnectionCompleted = false;

    /**
     * Create CtrlSendingState instance. By using ControllerContext instance.
     * @param context Context instance for this object.
     * @param stateId Value of this state.
     */
    protected CtrlSendingState(ControllerContext context, int stateId) {
        super(context, stateId);
    }

    @Override
    public int enterState() {
        super.enterState();
        isWaitingIdle = false;
        isCompleted = false;
        isProgressStart = false;
        isConnectionCompleted = false;

        ControllerContext cc = getContext();

        preferences = new Preferences();
        // The opposite test from CtrlSendWaitState.enterState: with the send-wait wake lock
        // preference off, the wake lock is acquired here instead, once sending starts.
        if (!preferences.getPreference_INTENTOPT_SEND_WAIT_WAKELOCK(cc.getService())) {
            TjetWakeLock.getInstance().acquire();
        }

        return 0;
    }

    @Override
    public void exitState() {
        TjetLog.i(CLASSNAME, "exitState().");

        // Send-session cleanup runs here on every exit, so onIdle only returns the next state.
        ControllerContext cc = getContext();
        getContext().setWaitingDisplayed(true);

        // de-initialize sendSession.
        cc.releaseSendSession();
        cc.clearSendObjects();

        // All timers scheduled in this state are auth timers, so release depends on the auth
        // timeout preference. This reads preferences, so enterState must have run.
        if(preferences.getPreference_INTENTOPT_AUTH_TIMEOUT(getContext().getService())) {
            releaseScheduledTimeOut();
        }
        preferences = null;
    }

    @Override
    public int temporaryInactivate() {
        super.temporaryInactivate();

        if (isWaitingIdle == true) {
            TjetLog.w(CLASSNAME, "Now already waiting onIdle, so do nothing.");
            return 0;
        }

        ControllerContext cc = getContext();

        // Unlike the send-wait state, no partial wake lock is taken here. cancelSending is
        // requested once.
        cc.cancelSending();
        isWaitingIdle = true;

        return 0;
    }

    /**
     * A new send request is refused with ERR_SEND_INUSE_SEND while this session is active.
     */
    @Override
    public int startObjectSend(ArrayList<Uri> objs) {
        super.startObjectSend(objs);
        // cancel sending request.
        getContext().failedSendSession(TjetServiceConstants.ERR_SEND_INUSE_SEND, objs);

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
        cc.cancelSending();
        isWaitingIdle = true;
        return 0;
    }

    @Override
    public int onSuspend() {
        // Example: with background transfer on and at least one onProgress seen, onSuspend returns
        // 0 before super.onSuspend and the transfer carries on. Before any progress, or with the
        // preference off, suspending cancels the send.
        ControllerContext cc = getContext();
        // Keep transferring in background once progress has started.
        if (preferences.getPreference_INTENTOPT_TRANSFER_BACKGROUND(cc.getService())) {
            if(isProgressStart == true) {
                TjetLog.w(CLASSNAME, "onSuspend Invalid.");
                return 0;
            }
        }
        super.onSuspend();

        if (isWaitingIdle == true) {
            TjetLog.w(CLASSNAME, "Now already waiting onIdle, so do nothing.");
            return 0;
        }

        cc.cancelSending();
        isWaitingIdle = true;

        return 0;
    }

    @Override
    public int onAuthRequest(AuthInfo info) {
        super.onAuthRequest(info);

        int mev = 0;
        // Kept in a field so onAuthRequestResponse, which gets only the user's answer, can save
        // and reply for the same peer.
        stringUuid = AppNotifyRecepter.uuidToString(info.getUuid());
        ControllerContext cc = getContext();

        // Three outcomes: auto-auth saves the uuid and accepts; a uuid that passes loadPrefs is
        // accepted with no dialog; any other uuid opens the auth dialog. Both accepting paths arm
        // TO_AUTH_COMPLETE.
        if (cc.isEnableAutoAuth() == true) {
            TjetLog.i(CLASSNAME, "onAuthRequest() isEnableAutoAuth=true NoAuthDialog and savePref().");
            savePrefs(stringUuid, stringUuid);

            mev = cc.responseAuthentication(true);

            if (preferences.getPreference_INTENTOPT_AUTH_TIMEOUT(cc.getService())) {
                scheduleTimeOut(ControllerSettings.TimeOutId.TO_AUTH_COMPLETE,
                        ControllerSettings.getTimeOutSetting(ControllerSettings.TimeOutId.TO_AUTH_COMPLETE));
            }
        } else if(loadPrefs(stringUuid)) {
            TjetLog.i(CLASSNAME, "onAuthRequest() isEnableAutoAuth=false loadPref()=true. NoAuthDialog.");

            mev = cc.responseAuthentication(true);

            if (preferences.getPreference_INTENTOPT_AUTH_TIMEOUT(cc.getService())) {
                scheduleTimeOut(ControllerSettings.TimeOutId.TO_AUTH_COMPLETE,
                        ControllerSettings.getTimeOutSetting(ControllerSettings.TimeOutId.TO_AUTH_COMPLETE));
            }
        } else {
            TjetLog.i(CLASSNAME, "onAuthRequest() isEnableAutoAuth=false loadPref()=false. Start AuthDialog.");

            // start auth-dialog.
            cc.authCheck(TjetServiceConstants.FUNCTION_SEND, stringUuid,
                    info.getDevInfo().getProductName(),
                    info.getDevInfo().getVendorId(),
                    info.getDevInfo().getProductId());

            // On the dialog path nothing has been sent to the engine, so mev stays 0. The reply
            // comes later from onAuthRequestResponse or a TO_AUTH_CONFIRM timeout, and this timer
            // bounds the user's answer.
            if (preferences.getPreference_INTENTOPT_AUTH_TIMEOUT(cc.getService())) {
                scheduleTimeOut(ControllerSettings.TimeOutId.TO_AUTH_CONFIRM,
                        ControllerSettings.getTimeOutSetting(ControllerSettings.TimeOutId.TO_AUTH_CONFIRM));
            }
        }
        return mev;
    }

    @Override
    public int onAuthRequestResponse(AuthResponseInfo info) {
        super.onAuthRequestResponse(info);
        ControllerContext cc = getContext();
        // Releases the TO_AUTH_CONFIRM timer armed when the dialog opened, so it cannot fire after
        // the user has answered.
        if (preferences.getPreference_INTENTOPT_AUTH_TIMEOUT(cc.getService())) {
            releaseScheduledTimeOut();
        }

        int mev = 0;
        if (!TextUtils.isEmpty(stringUuid)) {
            if (info.getResponse() == true) {
                // An accepted uuid is saved with savePrefs, as on the auto-auth path; a rejection
                // saves nothing.
                savePrefs(stringUuid, stringUuid);
                mev = cc.responseAuthentication(true);
            }
            else {
                mev = cc.responseAuthentication(false);
            }
        }

        // TO_AUTH_COMPLETE is armed after either answer, even when stringUuid was empty and no
        // reply was sent.
        if (preferences.getPreference_INTENTOPT_AUTH_TIMEOUT(cc.getService())) {
            scheduleTimeOut(ControllerSettings.TimeOutId.TO_AUTH_COMPLETE,
                    ControllerSettings.getTimeOutSetting(ControllerSettings.TimeOutId.TO_AUTH_COMPLETE));
        }
        return mev;
    }

    @Override
    public int deinit() {
        super.deinit();

        ControllerContext cc = getContext();

        cc.getAppEvent().stopService();
        return ControllerStateId.CTRLSTATE_DEINIT;
    }

    @Override
    public int onConnectCompleted(String peerDevName) {
        super.onConnectCompleted(peerDevName);

        ControllerContext cc = getContext();

        // Timers are released before the isWaitingIdle guard, so a connection that completes
        // during teardown still stops a pending auth timeout.
        if(preferences.getPreference_INTENTOPT_AUTH_TIMEOUT(cc.getService())) {
            releaseScheduledTimeOut();
        }
        if(isWaitingIdle == true) {
            TjetLog.w(CLASSNAME, "Now already waiting onIdle, so do nothing.");
            return 0;
        }

        // The context's send objects reach the app only after connection; isConnectionCompleted
        // then makes onTimeOut ignore later expiries.
        cc.getAppEvent().sendObjects(cc.getSendObjects());
        isConnectionCompleted = true;

        return 0;
    }

    @Override
    public int onProgress(TransferObjInfo progInfo) {
        super.onProgress(progInfo);
        // Set before the guard, so a suspend after teardown still sees that progress had begun.
        isProgressStart = true;
        if (isWaitingIdle == true) {
            TjetLog.w(CLASSNAME, "Now already waiting onIdle, so do nothing.");
            return 0;
        }

        ControllerContext cc = getContext();

        ITjetSendSessionManager sessionMgr = cc.getSendSessionManager();
        // A report with zero bytes transferred marks the start of an object. That object becomes
        // the current one, and the session manager starts tracking it by file name, size and peer.
        if (progInfo.getTransferBytes() == 0) {
            cc.setCurrentObjInfo(progInfo);

            sessionMgr.startTransfer(progInfo.getFileName(), progInfo.getFileSize(), progInfo.getPeerDevice());
        }

        // The notification carries the bytes sent so far for the current object plus the manager's
        // current index and total count.
        cc.getNotificator().progressNotify(ITjetNotificator.ProgressNotifyType.SEND_PROGRESS, cc.getSessionId(),
                progInfo.asSendTransferObject(), progInfo.getTransferBytes(),
                sessionMgr.getCurrentIndex(),
                sessionMgr.getTotalCount());

        return 0;
    }

    @Override
    public int onSendCompleted(TransferObjInfo sendInfo) {
        super.onSendCompleted(sendInfo);

        if (isWaitingIdle == true) {
            TjetLog.w(CLASSNAME, "Now already waiting onIdle, so do nothing.");
            return 0;
        }

        ControllerContext cc = getContext();

        // set status of object-send.
        ITjetSendSessionManager sessionMgr = cc.getSendSessionManager();
        // Each completed object is marked successful by file name; only the final one flags the
        // session as complete.
        sessionMgr.completeTransfer(sendInfo.getFileName(), true);

        if (sendInfo.isFinal() == true) {
            // wait for up-coming DISCONNECTED.
            cc.setLastObjInfo(sendInfo);
            // The final object's info is saved in the context for the completion notification
            // built in onDisconnected.
            isCompleted = true;
        }

        return 0;
    }

    @Override
    public int onDisconnected() {
        super.onDisconnected();

        if (isWaitingIdle == true) {
            TjetLog.w(CLASSNAME, "Now already waiting onIdle, so do nothing.");
            return 0;
        }

        ControllerContext cc = getContext();

        // Example: a disconnect after the final onSendCompleted posts SEND_COMPLETE for the last
        // object, passing the total count as both index and total, e.g. 3 of 3. A disconnect
        // before it is reported as ERR_SEND_LINKDOWN.
        if (isCompleted == false) {
            // treat as error.
            TjetLog.i(CLASSNAME, "onDisconnected().LINKDOWN");
            cc.notifySendError(TjetServiceConstants.ERR_SEND_LINKDOWN);
        } else {

            ITjetSendSessionManager sessionMgr = cc.getSendSessionManager();
            TransferObjInfo tempObjInfo = cc.getLastObjInfo();
            cc.getNotificator().completedNotify(ITjetNotificator.CompletedNotifyType.SEND_COMPLETE,
                    cc.getSessionId(),
                    tempObjInfo.asSendTransferObject(),
                    tempObjInfo.getFileSize(),
                    sessionMgr.getTotalCount(),
                    sessionMgr.getTotalCount());
        }



        // Both outcomes finish client mode and set isWaitingIdle, leaving onIdle to return
        // CTRLSTATE_IDLE.
        cc.getAppEvent().finishClientMode();
        isWaitingIdle = true;

        return 0;
    }

    @Override
    public int onIdle() {
        // No cleanup here because exitState already releases the send session and clears the
        // objects.
        super.onIdle();
        return ControllerStateId.CTRLSTATE_IDLE;
    }

    @Override
    public int onError(byte errCode, String errorString) {
        super.onError(errCode, errorString);
        if (isWaitingIdle == true) {
            TjetLog.w(CLASSNAME, "Now already waiting onIdle, so do nothing.");
            return 0;
        }

        int errCodeOrg = 0;
        // Example: JET_ERR_FILE_NOT_SUPPORTED (16) becomes ERR_SEND_UNSUPPORTFILE and
        // JET_ERR_AUTH_BY_SELF (17) becomes ERR_SEND_AUTH_BY_SELF. JET_SUCCESS returns with no
        // action, and JET_ERR_CONNECT_REJECTED (5) falls to ERR_SEND_ERROR.
        switch (errCode) {
            case EngineError.JET_SUCCESS:
                return 0;
            case EngineError.JET_ERR_AUTH_FAILED:
                errCodeOrg = TjetServiceConstants.ERR_SEND_AUTH_BY_PEER;
                break;
            case EngineError.JET_ERR_DEVICE_REMOVED:
                errCodeOrg = TjetServiceConstants.ERR_SEND_ADAPTOR_REMOVED;
                break;
            case EngineError.JET_ERR_FILE_NOT_SUPPORTED:
                errCodeOrg = TjetServiceConstants.ERR_SEND_UNSUPPORTFILE;
                break;
            case EngineError.JET_ERR_AUTH_BY_SELF:
                errCodeOrg = TjetServiceConstants.ERR_SEND_AUTH_BY_SELF;
                break;
            default:
                errCodeOrg = TjetServiceConstants.ERR_SEND_ERROR;
                break;
        }

        ControllerContext cc = getContext();

        // The current transfer is closed as failed before the error is reported and client mode is
        // finished.
        cc.completeSendTransfer(false);

        cc.notifySendError(errCodeOrg);

        cc.getAppEvent().finishClientMode();
        isWaitingIdle = true;

        return 0;
    }

    @Override
    public int onTimeOut(ControllerSettings.TimeOutId id) {
        int mev = 0;
        ControllerContext cc = getContext();

        // The guards run in order: teardown begun, then connection completed, then the id must
        // equal the last scheduled one. A timer replaced by a later scheduleTimeOut is therefore
        // ignored.
        if (isWaitingIdle == true) {
            TjetLog.w(CLASSNAME, "Now already waiting onIdle, so do nothing in onTimeOut().");
            return mev;
        }
        else if (isConnectionCompleted) {
            TjetLog.d(CLASSNAME, "Now already connection completed. Ignore TimeOut-event.");
            return mev;
        }
        else if(getScheduledTimeOutId() != id) {
            TjetLog.d(CLASSNAME, "TimeOutId mismatch. Ignore TimeOut-event.");
            return mev;
        } else {
            if(ControllerSettings.TimeOutId.TO_AUTH_CONFIRM == id) {
                TjetLog.d(CLASSNAME, "onTimeOut(id=TO_AUTH_CONFIRM)");
                // An unanswered dialog counts as a rejection. isWaitingIdle stays false, and ids
                // other than these two are ignored.
                mev = cc.responseAuthentication(false);
            } else if(ControllerSettings.TimeOutId.TO_AUTH_COMPLETE == id) {
                TjetLog.d(CLASSNAME, "onTimeOut(id=TO_AUTH_COMPLETE)");
    
                // No connection arrived in time after authentication, so the send is cancelled and
                // reported as ERR_SEND_AUTH_BY_PEER.
                cc.cancelSending();
    
                cc.notifySendError(TjetServiceConstants.ERR_SEND_AUTH_BY_PEER);
    
                isWaitingIdle = true;
            }
        }
        return mev;
    }

}
