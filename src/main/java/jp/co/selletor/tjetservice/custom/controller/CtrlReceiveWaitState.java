/*
 * Waits for an incoming connection after enabling the receiver, with an optional wake lock and an
 * optional connect timeout chosen from Preferences. A peer connection moves to RECEIVING, a send
 * request switches to sending, and onIdle moves to IDLE. Cancel, suspend, temporary inactivation,
 * auto-receive off, disconnect, errors and the connect timeout set isWaitingIdle instead of
 * changing state. After that, events other than deinit and onIdle are only logged, and send
 * requests are failed.
 */
package jp.co.selletor.tjetservice.custom.controller;

import android.net.Uri;

import java.util.ArrayList;

import jp.co.selletor.tjetservice.TjetLog;
import jp.co.selletor.tjetservice.TjetWakeLock;
import jp.co.selletor.tjetservice.custom.Preferences;
import jp.co.selletor.tjetservice.custom.TjetServiceConstants;

public class CtrlReceiveWaitState extends ControllerState {

	private final String CLASSNAME = this.getClass().getSimpleName();
	/**
	 * Becomes true once a teardown has been started here; reset only by enterState.
	 */
	private boolean isWaitingIdle = false;
    private Preferences preferences;
	
	protected CtrlReceiveWaitState(ControllerContext context, int stateId) {
    	super(context, stateId);
    }

	@Override
	public int enterState() {
       super.enterState();
       isWaitingIdle = false;
       ControllerContext cc = getContext();
       // A fresh Preferences object is made on each entry; exitState reads it again and then nulls
       // it, so exitState must follow an enterState.
       preferences = new Preferences();
       
       if(preferences.getPreference_INTENTOPT_RECEIVE_WAIT_WAKELOCK(cc.getService())){
    	   TjetWakeLock.getInstance().acquire();
       }
       cc.setActive(true);
       cc.startWaitReceiving();
       if(preferences.getPreference_INTENTOPT_RECEIVEWAIT_TIMEOUT(cc.getService())){
           scheduleTimeOut(ControllerSettings.TimeOutId.TO_RECV_CONNECT, ControllerSettings.getTimeOutSetting(ControllerSettings.TimeOutId.TO_RECV_CONNECT));
       }
	   return 0;

	}

	@Override
	public void exitState() {
        TjetLog.i(CLASSNAME, "exitState().");

        // Uses the same preference as enterState, so a timeout is released only when one was
        // scheduled.
        if(preferences.getPreference_INTENTOPT_RECEIVEWAIT_TIMEOUT(getContext().getService())){
		    releaseScheduledTimeOut();
        }
        preferences = null;
	}

	@Override
	public int temporaryInactivate() {
		super.temporaryInactivate();		
		if (isWaitingIdle) {
            TjetLog.w(CLASSNAME, "Now already waiting onIdle, so do nothing.");
			return 0;
		}
		ControllerContext cc = getContext();  
		TjetWakeLock.getInstance().acquirePartial();
		cc.getNotificator().disMiss(cc.getSessionId());
		cc.cancelReceiving();
		isWaitingIdle = true;
		return 0;
	}

	@Override
	public int startObjectSend(ArrayList<Uri> objs) {
	    super.startObjectSend(objs);
		ControllerContext cc = getContext();		
		if (isWaitingIdle) {
			cc.failedSendSession(TjetServiceConstants.ERR_SEND_INUSE_RECEIVE, objs);
		} else {
			try {
				// Unsupported objects, and a NullPointerException raised while checking them, fail
				// the send with ERR_SEND_UNSUPPORTFILE and leave this state waiting.
				if(!cc.isSupportedObjs(objs)) {
					cc.failedSendSession(TjetServiceConstants.ERR_SEND_UNSUPPORTFILE, objs);
					return 0;					
				}
			} catch (NullPointerException e) {
				cc.failedSendSession(TjetServiceConstants.ERR_SEND_UNSUPPORTFILE, objs);
				return 0;
			}
			// Server mode is finished before startSendObjects, and SWITCHSENDING is returned as
			// the next state id.
			cc.getNotificator().disMiss(cc.getSessionId());
			cc.getAppEvent().finishServerMode();
			cc.startSendObjects(objs);
			TjetLog.d(CLASSNAME, "Stop server mode, then go to client mode.");
			return ControllerStateId.CTRLSTATE_SWITCHSENDING; //return to start send
		}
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
		TjetLog.d(CLASSNAME, "Stop server mode, wait to idle state.");
	    TjetWakeLock.getInstance().acquirePartial();	
		// Unlike temporaryInactivate, the waiting notification is not dismissed here.
		cc.cancelReceiving();
		isWaitingIdle = true;
		return 0;
	}
	
	/*
	 * Invoke when switching automatic receiving "OFF".
	 */
	@Override
	public int onTurnOffAutoReceive() {
		super.onTurnOffAutoReceive();		
		if (isWaitingIdle) {
            TjetLog.w(CLASSNAME, "Now already waiting onIdle, so do nothing.");
			return 0;
		}
		TjetLog.d(CLASSNAME, "Auto receive turn off. wait to idle state.");
	    TjetWakeLock.getInstance().acquirePartial();	
		ControllerContext cc = getContext();
		// Finishes server mode instead of calling cancelReceiving.
		cc.getAppEvent().finishServerMode();
		isWaitingIdle = true;
		return 0;
	}
	
	@Override
	public int onSuspend() {
		super.onSuspend();		
	    // Acquired before the isWaitingIdle check, so a repeated suspend still takes the partial
	    // wake lock.
	    TjetWakeLock.getInstance().acquirePartial();	

		if (isWaitingIdle) {
            TjetLog.w(CLASSNAME, "Now already waiting onIdle, so do nothing.");
			return 0;
		}
		
		ControllerContext cc = getContext();
		
		// Only a temporary activation sets the resume flag; a permanent one leaves it unchanged.
		if ( cc.isTemporaryActive() ) {
			cc.setActivatesOnResume(true);
		} 	
		
		cc.cancelReceiving();
		isWaitingIdle = true;

		cc.getNotificator().disMiss(cc.getSessionId());
		
		return 0;
	}

	@Override
	public int deinit() {
	    super.deinit();
	    ControllerContext cc = getContext();
        cc.getAppEvent().stopService();
	    return ControllerStateId.CTRLSTATE_DEINIT;
	}
	
	@Override
	public int onStartConnection() {
	    super.onStartConnection();
		if (isWaitingIdle) {
            TjetLog.w(CLASSNAME, "Now already waiting onIdle, so do nothing.");
			return 0;
		} else {
			return ControllerStateId.CTRLSTATE_RECEIVING;
		}
	}
	
	@Override
	public int onDisconnected() {
	    super.onDisconnected();
		if (isWaitingIdle) {
            TjetLog.w(CLASSNAME, "Now already waiting onIdle, so do nothing.");
			return 0;
		}
		ControllerContext cc = getContext();

        TjetLog.i(CLASSNAME, "onDisconnected().LINKDOWN");
		// A link drop before any connection is reported as ERR_RECEIVE_LINKDOWN, and the state
		// then waits for onIdle.
		cc.notifyReceiveError(TjetServiceConstants.ERR_RECEIVE_LINKDOWN);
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
		ControllerContext cc = getContext();
		
		switch(code) {
			// A success code returns early without setting isWaitingIdle, so later events are
			// still handled.
			case EngineError.JET_SUCCESS:
				//no need to notify.
				return 0;
			case EngineError.JET_ERR_DEVICE_REMOVED:
				// A removed adaptor goes through notifyReceiveError; every other code gets a
				// startup error notification tied to the current session id.
				cc.notifyReceiveError(TjetServiceConstants.ERR_RECEIVE_ADAPTOR_REMOVED);
				break;
			default:
				cc.getNotificator().startupErrorNotify(TjetServiceConstants.ERR_RECEIVE_WAITING_CONNECT_ERROR, true, cc.getSessionId());
		}
		
		TjetWakeLock.getInstance().acquirePartial();	
		// Of the teardown paths in this state, only the error path clears temporaryActive.
		cc.setTemporaryActive(false);
		isWaitingIdle = true;
		return 0;
	}

	@Override
	public int onTimeOut(ControllerSettings.TimeOutId id) {
		// Only the TO_RECV_CONNECT timeout scheduled in enterState is acted on; it cancels
		// receiving and waits for onIdle, as cancel does.
		if(ControllerSettings.TimeOutId.TO_RECV_CONNECT != id)
		{
            TjetLog.e(CLASSNAME, "Missmatch, so do nothing in onTimeOut().");
			return 0;
		}
		
		if (isWaitingIdle) {
            TjetLog.w(CLASSNAME, "Now already waiting onIdle, so do nothing in onTimeOut().");
			return 0;
		}

        TjetLog.d(CLASSNAME, "onTimeOut(id=TO_RECV_CONNECT)");
		ControllerContext cc = getContext();
		TjetWakeLock.getInstance().acquirePartial();
		cc.cancelReceiving();
		isWaitingIdle = true;
		return 0;
	}
}
