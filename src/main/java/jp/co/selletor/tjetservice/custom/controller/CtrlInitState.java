/*
 * Handles controller events during start-up, before the controller reaches the idle state. Send
 * requests made while start-up is healthy are forwarded to the context. The first engine error is
 * turned into a startup notification and latches hasError; after that, later errors are ignored
 * and any send request is reported as failed. onIdle creates the notificator and moves to IDLE,
 * while deinit and onDeinit tear down and return -99.
 */
package jp.co.selletor.tjetservice.custom.controller;

import android.net.Uri;

import java.util.ArrayList;

import jp.co.selletor.tjetservice.TjetLog;
import jp.co.selletor.tjetservice.custom.TjetServiceConstants;
import jp.co.selletor.tjetservice.custom.notificator.ITjetNotificator;

public class CtrlInitState extends ControllerState {

	private final String CLASSNAME = this.getClass().getSimpleName();
	/**
	 * Set by the first non-success onError and cleared only in enterState; while true, sends fail
	 * at once and further errors are skipped.
	 */
	private boolean hasError = false;
	
	protected CtrlInitState(ControllerContext context, int stateId) {
    	super(context, stateId);
    }

	@Override
	public int enterState() {    	
       super.enterState();
       ControllerContext cc = getContext();
       hasError = false;
       cc.setTemporaryActive(true);
       cc.setActive(false);
       return 0;
	}

	@Override
	public void exitState() {
        TjetLog.i(CLASSNAME, "exitState().");		
	}

	@Override
	public int startObjectSend(ArrayList<Uri> objs) {
		super.startObjectSend(objs);
	    ControllerContext cc = getContext();
		if(hasError)
		{
            TjetLog.w(CLASSNAME, "Now already waiting onDeinit, so all send objects marks unsent.");
			cc.failedSendSession(0, objs);			
		}
		else
		{
		    // An empty list is not passed through empty: a single null Uri is appended so
		    // startSendObjects still receives one entry.
		    if(objs.size() == 0) {
		        TjetLog.e(CLASSNAME, "Urilist does not exist.");
		        Uri null_uri = null;
		        objs.add(null_uri);
		    }
			//send request.
			getContext().startSendObjects(objs);
		}
	    return 0;
	}

	@Override
	public int deinit() {
	    super.deinit();
		ControllerContext cc = getContext();   
		cc.releaseSendSession();
    	cc.clearSendObjects();
    	ITjetNotificator notificator = cc.getNotificator();
		if (notificator != null) {
			notificator.release();
		}
	    return -99;
	}

	@Override
	public int onIdle() {
	    super.onIdle();
        TjetLog.d(CLASSNAME, "Now MainStateMachine ready. Go to IDLE State.");
	    ControllerContext cc = getContext();		
	    cc.createNotificator();
        return ControllerStateId.CTRLSTATE_IDLE;
	}
	
	@Override
	public int onDeinit() {
	    super.onDeinit();
        TjetLog.i(CLASSNAME, "OK, now Controller State Machine finished. Good bye!!");
        return -99;
	}
	
	@Override
	public int onError(byte code , String errorMsg) {
	    super.onError(code, errorMsg);
		if(hasError)
        {
            TjetLog.w(CLASSNAME, "error has already processed.");
            return 0;
        }
        
		ControllerContext cc = getContext();
		int type;
		switch(code) {
			case EngineError.JET_SUCCESS:
				//no need to notify.
				return 0;
			case EngineError.JET_ERR_DEVICE_NOT_FOUND:
				type = TjetServiceConstants.ERR_COMMON_ADAPTOR_NOTFOUND;
				break;
			case EngineError.JET_ERR_DEVICE_REMOVED:
				// Type 0 skips the notification below, so a removed device only releases the
				// session and latches the error.
				type = 0;
				break;
			case EngineError.JET_ERR_DEVICE_NOT_PERMITED:
				type = TjetServiceConstants.ERR_COMMON_UNAUTH;
				break;
			default:
				// Other codes are reported as a send error if objects were queued for sending,
				// otherwise as a receive error; this check must run before clearSendObjects below
				// empties the list.
				if(cc.getSendObjects().isEmpty()) {
					type = TjetServiceConstants.ERR_RECEIVE_WAITING_ERROR;
				} else {
					type = TjetServiceConstants.ERR_SEND_WAITING_ERROR;
				}
		}
		cc.releaseSendSession();
    	cc.clearSendObjects();
		if(type > 0) {
			// createNotificator is called before use because in this state the notificator is
			// otherwise created only in onIdle.
			cc.createNotificator();
			ITjetNotificator notificator = cc.getNotificator();
			notificator.startupErrorNotify(type, true, 0);
		}
		hasError = true;
		return 0;
	}

	@Override
	public int temporaryActivate() {
		super.temporaryActivate();
		ControllerContext cc = getContext();        
		cc.validTemporayReceiveActive();
		return 0;
	}

}
