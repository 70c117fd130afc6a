/*
 * Runs one incoming transfer from the peer's authentication request to the end of the session.
 * onAuthRequest either accepts at once (auto-auth or a UUID saved earlier) or asks for a check,
 * with optional TO_AUTH_CONFIRM and TO_AUTH_COMPLETE timeouts bounding each step.
 * onConnectCompleted then creates the receive session manager, which onStartReceive, onProgress,
 * onReceiveCompleted and onReceiveAllCompleted feed in that order. Cancel, suspend, temporary
 * inactivation, disconnect, errors and the auth-complete timeout set isWaitingIdle; after that
 * these events are only logged until onIdle moves to IDLE. exitState releases the receive session
 * and any pending timeout.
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
import jp.co.selletor.tjetservice.custom.session.ITjetReceiveSessionManager;

public class CtrlReceivingState extends ControllerState {

	private final String CLASSNAME = this.getClass().getSimpleName();
	private boolean isWaitingIdle = false;
	/**
	 * Set by onReceiveAllCompleted so that a disconnect after a finished transfer is not reported
	 * as a link drop.
	 */
	private boolean isCompleted = false;
	private Preferences preferences;
	/**
	 * UUID of the requesting peer, set by onAuthRequest and used as both key and value when it is
	 * saved as accepted; onAuthRequestResponse sends no response while it is empty.
	 */
	String stringUuid = "";
	/**
	 * Set by the first onProgress, even while waiting for idle; with the background-transfer
	 * preference it makes onSuspend a no-op.
	 */
	private boolean isProgressStart = false;
	/**
	 * Once set, later timeouts are ignored. It is reset in enterState.
	 */
	private boolean isConnectionCompleted = false;
	
	protected CtrlReceivingState(ControllerContext context, int stateId) {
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

       // The test is inverted compared with CtrlReceiveWaitState.enterState, which acquires the
       // wake lock when this preference is true.
       if(!preferences.getPreference_INTENTOPT_RECEIVE_WAIT_WAKELOCK(cc.getService())){
    	   TjetWakeLock.getInstance().acquire();
       }

	   return 0;

	}

	@Override
	public void exitState() {
        TjetLog.i(CLASSNAME, "exitState().");

		// Every exit path releases the receive session and marks the waiting display as shown,
		// whether or not a transfer completed.
		getContext().setWaitingDisplayed(true);
		getContext().releaseReceiveSession();

		// Timeouts are scheduled only under the AUTH_TIMEOUT preference, so the release is checked
		// against the same preference.
		if(preferences.getPreference_INTENTOPT_AUTH_TIMEOUT(getContext().getService())){
		    releaseScheduledTimeOut();
		}
        preferences = null;

	}

	@Override
	public int temporaryActivate() {
		super.temporaryActivate();
		TjetLog.w(CLASSNAME, "temporaryActivate");		
		ControllerContext cc = getContext();
		cc.validTemporayReceiveActive();
		return 0;
	}	
	

	@Override
	public int temporaryInactivate() {
		super.temporaryInactivate();		
		if(isWaitingIdle) {
            TjetLog.w(CLASSNAME, "Now already waiting onIdle, so do nothing.");
			return 0;
		}
		ControllerContext cc = getContext();
		cc.cancelReceiving();
		isWaitingIdle = true;
		return 0;
	}

	@Override
	public int startObjectSend(ArrayList<Uri> objs) {
		super.startObjectSend(objs);
		// A send is refused while a receive is in progress, regardless of isWaitingIdle.
		getContext().failedSendSession(TjetServiceConstants.ERR_SEND_INUSE_RECEIVE, objs);
	    return 0;
	}

	@Override
	public int cancel() {
        super.cancel();
		if (isWaitingIdle) {
            TjetLog.w(CLASSNAME, "Now already waiting onIdle, so do nothing.");
			return 0;
		}
		ControllerContext cc = getContext();
		cc.cancelReceiving();
		isWaitingIdle = true;
		return 0;
	}
	
	@Override
	public int onSuspend() {
		ControllerContext cc = getContext();
		// Keep receiving in the background once the transfer has started.
		if (preferences.getPreference_INTENTOPT_TRANSFER_BACKGROUND(cc.getService()) &&
			isProgressStart) {
            TjetLog.w(CLASSNAME, "onSuspend Invalid.");
			return 0;
		}

		super.onSuspend();		
		if (isWaitingIdle) {
            TjetLog.w(CLASSNAME, "Now already waiting onIdle, so do nothing.");
			return 0;
		}
		
		cc.cancelReceiving();
		isWaitingIdle = true;
		
		return 0;
	}
	
    @Override
	public int onAuthRequest(AuthInfo authInfo) {
		int nextStateId = 0;
		
		// Converted once and kept in stringUuid, which onAuthRequestResponse later checks.
		stringUuid = AppNotifyRecepter.uuidToString(authInfo.getUuid());
		
		ControllerContext cc = getContext();
		// There are four outcomes. Auto-auth saves the UUID and accepts. TOL mode asks authCheck
		// and schedules no timeout. An unknown UUID asks authCheck under TO_AUTH_CONFIRM. A UUID
		// found by loadPrefs is accepted. Both accepting paths arm TO_AUTH_COMPLETE and return the
		// state id from responseAuthentication, while the authCheck paths return 0 and wait for
		// onAuthRequestResponse.
		if (cc.isEnableAutoAuth()) {
            TjetLog.i(CLASSNAME, "onAuthRequest() isEnableAutoAuth=true NoAuthDialog and savePref().");
			savePrefs(stringUuid,stringUuid);
			nextStateId = cc.responseAuthentication(true);
	    	if(preferences.getPreference_INTENTOPT_AUTH_TIMEOUT(cc.getService())){
	    	    scheduleTimeOut(ControllerSettings.TimeOutId.TO_AUTH_COMPLETE, ControllerSettings.getTimeOutSetting(ControllerSettings.TimeOutId.TO_AUTH_COMPLETE));
	    	}
		}
		else if(preferences.getPreference_INTENTOPT_MODE(cc.getService()) == Preferences.INTENTOPT_MODE_TOL)
		{
			cc.authCheck(TjetServiceConstants.FUNCTION_RECEIVE,stringUuid,authInfo.getDevInfo().getProductName(),authInfo.getDevInfo().getVendorId(),authInfo.getDevInfo().getProductId());
		}
		else if(!loadPrefs(stringUuid))
		{
            TjetLog.i(CLASSNAME, "onAuthRequest() isEnableAutoAuth=false loadPref()=false. Start AuthDialog.");
			cc.authCheck(TjetServiceConstants.FUNCTION_RECEIVE,stringUuid,authInfo.getDevInfo().getProductName(),authInfo.getDevInfo().getVendorId(),authInfo.getDevInfo().getProductId());
			if(preferences.getPreference_INTENTOPT_AUTH_TIMEOUT(cc.getService())){
			    scheduleTimeOut(ControllerSettings.TimeOutId.TO_AUTH_CONFIRM, ControllerSettings.getTimeOutSetting(ControllerSettings.TimeOutId.TO_AUTH_CONFIRM));
			}
		}
		else {
            TjetLog.i(CLASSNAME, "onAuthRequest() isEnableAutoAuth=false loadPref()=true. NoAuthDialog.");
			nextStateId = cc.responseAuthentication(true);
	    	if(preferences.getPreference_INTENTOPT_AUTH_TIMEOUT(cc.getService())){
	    	    scheduleTimeOut(ControllerSettings.TimeOutId.TO_AUTH_COMPLETE, ControllerSettings.getTimeOutSetting(ControllerSettings.TimeOutId.TO_AUTH_COMPLETE));
	    	}
		}
		
		return nextStateId;
		
	}
	
	
	
	@Override
	public int onAuthRequestResponse(AuthResponseInfo authResponseInfo) {
	    super.onAuthRequestResponse(authResponseInfo);
		int nextStateId = 0;
		ControllerContext cc = getContext();

		// Cancels any TO_AUTH_CONFIRM wait armed by onAuthRequest before the answer is processed.
		if(preferences.getPreference_INTENTOPT_AUTH_TIMEOUT(cc.getService())){
		    releaseScheduledTimeOut();
		}
		
			if( !TextUtils.isEmpty(stringUuid) ){
				if ( authResponseInfo.getResponse() ) {
					// In TOL mode the acceptance is not stored with savePrefs; in the other mode
					// the UUID is saved, so later requests from that peer pass loadPrefs without a
					// check.
					if(preferences.getPreference_INTENTOPT_MODE(cc.getService()) == Preferences.INTENTOPT_MODE_TOL){
						nextStateId = cc.responseAuthentication(true);
					}else{
						savePrefs(stringUuid,stringUuid);
						nextStateId = cc.responseAuthentication(true);
					}
				}else{
					nextStateId = cc.responseAuthentication(false);
				}
				
			}
	    	// TO_AUTH_COMPLETE is armed after every response, including a rejection or an empty
	    	// UUID; onConnectCompleted releases it.
	    	if(preferences.getPreference_INTENTOPT_AUTH_TIMEOUT(cc.getService())){
	    	    scheduleTimeOut(ControllerSettings.TimeOutId.TO_AUTH_COMPLETE, ControllerSettings.getTimeOutSetting(ControllerSettings.TimeOutId.TO_AUTH_COMPLETE));
	    	}
			
		
		return nextStateId;
	}
	
	
	@Override
	public int deinit() {
	    super.deinit();
	    ControllerContext cc = getContext();
        cc.getAppEvent().stopService();
	    return ControllerStateId.CTRLSTATE_DEINIT;
	}

	@Override
	public int onConnectCompleted(String peerDeviceName) {
	    super.onConnectCompleted(peerDeviceName);
		ControllerContext cc = getContext();
		// Connection completion ends the authentication wait; when not waiting for idle,
		// isConnectionCompleted also makes any timeout that still fires be ignored.
		if(preferences.getPreference_INTENTOPT_AUTH_TIMEOUT(cc.getService())){
		    releaseScheduledTimeOut();
		}
		if (isWaitingIdle) {
            TjetLog.w(CLASSNAME, "Now already waiting onIdle, so do nothing.");
		} else {
			// The receive session manager must exist before the transfer callbacks below call
			// getReceiveSessionManager.
			cc.createReceiveSessionManager(peerDeviceName);
			isConnectionCompleted = true;
		}
		return 0;
	}
	
	@Override
	public int onStartReceive(TransferObjInfo info) {
	    super.onStartReceive(info);
		if (isWaitingIdle) {
            TjetLog.w(CLASSNAME, "Now already waiting onIdle, so do nothing.");
		} else {
			ControllerContext cc = getContext();
			// Each started object is recorded on the context and appended to the session's file
			// list.
			cc.setCurrentObjInfo(info);
			ITjetReceiveSessionManager session = cc.getReceiveSessionManager();
			session.addTransferFileInfo(info.getFileName(), info.getMimeType(), info.getFileSize());
		}
		return 0;
	}

	@Override
	public int onProgress(TransferObjInfo info) {
	    super.onProgress(info);
		isProgressStart = true;
		if (isWaitingIdle) {
            TjetLog.w(CLASSNAME, "Now already waiting onIdle, so do nothing.");
			return 0;
		}
		
		ControllerContext cc= getContext();
		ITjetNotificator notificator = cc.getNotificator();
		// The session's current index is passed as both count arguments of the progress
		// notification.
		int currentCount = cc.getReceiveSessionManager().getCurrentIndex();
	    notificator.progressNotify(ITjetNotificator.ProgressNotifyType.RECEIVE_PROGRESS,
	        		cc.getSessionId(),
	        	    info.asReceiveTransferObject(),
	        	    info.getTransferBytes(),
	        	    currentCount,
	        	    currentCount);
	    return 0;
	}
	
	@Override
	public int onReceiveCompleted(TransferObjInfo receiveInfo) {
	    super.onReceiveCompleted(receiveInfo);
		if (isWaitingIdle) {
            TjetLog.w(CLASSNAME, "Now already waiting onIdle, so do nothing.");
			return 0;
		}
		ControllerContext cc = getContext();
		// Marks the current file done at its saved location and keeps its info for the final
		// notification in onReceiveAllCompleted.
		cc.getReceiveSessionManager().completeTransfer(receiveInfo.getLocation(), true);
		cc.setLastObjInfo(receiveInfo);
		return 0;
	}

	@Override
	public int onReceiveAllCompleted() {
	    super.onReceiveAllCompleted();
		if (isWaitingIdle) {
            TjetLog.w(CLASSNAME, "Now already waiting onIdle, so do nothing.");
			return 0;
		}
		ControllerContext cc = getContext();
		// Relies on setLastObjInfo from onReceiveCompleted; the completion notice reports that
		// last file and its size.
		TransferObjInfo lastObjInfo = cc.getLastObjInfo();		
		ITjetNotificator notificator = cc.getNotificator();
		int currentCount = cc.getReceiveSessionManager().getCurrentIndex();
		notificator.completedNotify(ITjetNotificator.CompletedNotifyType.RECEIVE_COMPLETE,
									cc.getSessionId(),
									lastObjInfo.asReceiveTransferObject(),
									lastObjInfo.getFileSize(),
									currentCount,
									currentCount);
		isCompleted = true;
		return 0;
	}
	
	@Override
	public int onDisconnected() {
	    super.onDisconnected();
		if (isWaitingIdle) {
            TjetLog.w(CLASSNAME, "Now already waiting onIdle, so do nothing.");
			return 0;
		}
		ControllerContext cc = getContext();
		// A link drop is reported only if onReceiveAllCompleted has not run; either way the state
		// then waits for onIdle.
		if (!isCompleted) {
            TjetLog.i(CLASSNAME, "onDisconnected().LINKDOWN");
			cc.notifyReceiveError(TjetServiceConstants.ERR_RECEIVE_LINKDOWN);			
		}
		isWaitingIdle = true;
		return 0;
	}

	@Override
	public int onIdle() {
	    super.onIdle();
		return ControllerStateId.CTRLSTATE_IDLE;
	}
	
	@Override
	public int onError(byte code , String errorMsg) {
		super.onError(code, errorMsg);
		if (isWaitingIdle) {
            TjetLog.w(CLASSNAME, "Now already waiting onIdle, so do nothing.");
			return 0;
		}
	
		int error;
		// Engine codes map to receive error constants, and unknown ones to ERR_RECEIVE_ERROR;
		// success returns before isWaitingIdle is set.
		switch(code) {
			case EngineError.JET_SUCCESS:
				//no need to notify.
				return 0;
			case EngineError.JET_ERR_AUTH_FAILED:
				error = TjetServiceConstants.ERR_RECEIVE_AUTH_BY_PEER;
				break;
			case EngineError.JET_ERR_STORAGE_FULL:
				error = TjetServiceConstants.ERR_RECEIVE_DISKFULL;
				break;
			case EngineError.JET_ERR_DEVICE_REMOVED:
				error = TjetServiceConstants.ERR_RECEIVE_ADAPTOR_REMOVED;
				break;
			case EngineError.JET_ERR_AUTH_BY_SELF:
				error = TjetServiceConstants.ERR_RECEIVE_AUTH_BY_SELF;
				break;
			default:
				error = TjetServiceConstants.ERR_RECEIVE_ERROR;
		}

		ControllerContext cc = getContext();
		cc.notifyReceiveError(error);
		
		isWaitingIdle = true;
		return 0;
	}

	@Override
	public int onTimeOut(ControllerSettings.TimeOutId id) {
		int nextStateId = 0;
		ControllerContext cc = getContext();

		// The guards run in order: already tearing down, connection already completed, then an id
		// that differs from the one the base class reports as scheduled. Any of these drops the
		// event.
		if (isWaitingIdle) {
            TjetLog.w(CLASSNAME, "Now already waiting onIdle, so do nothing in onTimeOut().");
			return 0;
		}
		else if (isConnectionCompleted) {
            TjetLog.d(CLASSNAME, "Now already connection completed. Ignore TimeOut-event.");
			return nextStateId;
		}
		else if ( this.getScheduledTimeOutId() != id ) {
            TjetLog.d(CLASSNAME, "TimeOutId mismatch. Ignore TimeOut-event.");
			return nextStateId;
		}
		
		// A TO_AUTH_CONFIRM expiry rejects the peer with the same call a negative auth response
		// makes, and returns the resulting state id. A TO_AUTH_COMPLETE expiry cancels the
		// receive, reports ERR_RECEIVE_AUTH_BY_PEER and waits for onIdle.
		if (ControllerSettings.TimeOutId.TO_AUTH_CONFIRM == id) {
            TjetLog.d(CLASSNAME, "onTimeOut(id=TO_AUTH_CONFIRM)");
			nextStateId = cc.responseAuthentication(false);
		}
		else if (ControllerSettings.TimeOutId.TO_AUTH_COMPLETE == id) {
            TjetLog.d(CLASSNAME, "onTimeOut(id=TO_AUTH_COMPLETE)");
			cc.cancelReceiving();
			cc.notifyReceiveError(TjetServiceConstants.ERR_RECEIVE_AUTH_BY_PEER);
			isWaitingIdle = true;
		}
		
		return nextStateId;
	}
}
