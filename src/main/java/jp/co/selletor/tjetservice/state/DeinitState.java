package jp.co.selletor.tjetservice.state;

import android.content.Context;

/**
 * Shutdown State
 * 
 */
public class DeinitState extends TjetState {

	private final String CLASSNAME = this.getClass().getSimpleName();

	/**
	 * Constructor
	 * @param p_context	Context
	 * @param p_appNotify	App Event Notify
	 * @param p_jetCtrlRequest	JetCtrl Request
	 * @param p_jetObexRequest	OBEX Request
	 */
	public DeinitState(Context p_context, IAppNotify p_appNotify,
			IJetCtrlRequest p_jetCtrlRequest, IJetObexRequest p_jetObexRequest) {
		super(p_context, p_appNotify, p_jetCtrlRequest, p_jetObexRequest);
	}

	/**
	 * Enter State
	 * 
	 * @return Result code
	 */
	@Override
	public int enterState() {
		TjetLog.i(CLASSNAME, "enter state.");

		// Service parameters for C.APPID are released before the application instance with that ID
		// is removed.
		IJetCtrlRequest req = getCtrlRequest();
		// Release addition of Service Parameter for OBEX Client
		req.appDelServParam(C.APPID, C.SERVICEID_OBEXCLIENT);
		// Release addition of Service Parameter (service type 0xFF)
		req.appDelServParam(C.APPID, IJetCtrlRequest.JET_START_SERVICE_LOW);
		// Remove Application
		req.appRemoveInst(C.APPID);
		// Stop JetLib System Service
		try {
			req.stopSys();
		} catch (TjetServiceException tse) {
			// A failed system stop is only logged. onDeinit is still sent and the method still
			// returns 0.
			TjetLog.e(CLASSNAME, tse.getMessage(), tse.getCause());
		}
		getAppNotify().onDeinit();

		return 0;
	}

	/**
	 * Exit State
	 */
	@Override
	public void exitState() {
		TjetLog.i(CLASSNAME, "exit state.");
	}

	/**
	 * Notify State to App
	 * 
	 * @return Result code
	 */
	@Override
	public int queryServiceState() {
		// Notify shutdown state to Application 
		getAppNotify().onResponseServerState(TjetServiceConstants.STATE_DEINIT);
		// Shutdown reports state code 4 to the application. IdleState reports 1 for the same
		// query.
		return 0;
	}
}
