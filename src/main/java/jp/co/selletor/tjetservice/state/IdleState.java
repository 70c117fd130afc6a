package jp.co.selletor.tjetservice.state;

import android.content.Context;

/**
 * Idle State
 * 
 */
public class IdleState extends TjetState {
	private final String CLASSNAME = this.getClass().getSimpleName();

	/**
	 * Constructor
	 * @param p_context	Context
	 * @param p_appNotify	App Event Notify
	 * @param p_jetCtrlRequest	JetCtrl Request
	 * @param p_jetObexRequest	OBEX Request
	 */
	public IdleState(Context p_context, IAppNotify p_appNotify,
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
		// Notify Idle State to Application
		getAppNotify().onIdle();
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
		// Notify my State to Application 
		getAppNotify().onResponseServerState(TjetServiceConstants.STATE_IDLE);
		// Idle reports state code 1. DeinitState reports 4 for shutdown.
		return 0;
	}

	/**
	 * Start Server Mode Request
	 * 
	 * @return Next state
	 */
	@Override
	public int startServerMode() {
		TjetLog.i(CLASSNAME, "startServerMode()");
		// State goes Server Reg
		return 4;
	}

	/**
	 * Start Client Mode Request
	 * 
	 * @return Next state
	 */
	@Override
	public int startClientMode() {
		TjetLog.i(CLASSNAME, "startClientMode()");
		// State goes Client Reg
		return 3;
	}

	/**
	 * Stop Service  Request
	 * 
	 * @return Next state
	 */
	@Override
	public int stopService() {
		TjetLog.w(CLASSNAME, "receive stopService(). state goes shutdown.");
		// State goes Deinit
		return 5;
	}

	/**
	 * wait shutdown Request
	 * 
	 * @return Result code
	 */
	@Override
	public int evtWaitStop(JetCtrlEventParam p_param) {
		TjetLog.i(CLASSNAME, "evtWaitStop() start. "
				+ "JET_CBK_SUBTYPE_EVT_WAIT_STOP received.");

		// Always returns 0. A null parameter is only logged.
		int ret = 0;
		if(p_param == null){
			TjetLog.e(CLASSNAME, "evtWaitStop(): param == null.");
		}else{
			// Dump JET Parameter
			TjetLog.i(CLASSNAME, "param=" + p_param.toString());

			byte result = p_param.getResult();
			// Only JET_SERVICE_STOPPED stops the service. Every other result, including
			// JET_SERVICE_NOT_STOPPED, goes to onError with CTRLINSTID as the state.
			switch(result){
			case IJetCtrlEvent.JET_SERVICE_STOPPED:
				getCtrlRequest().appStopService(C.APPID);
				break;
			default:
				TjetLog.w(CLASSNAME,"call App notify: onError(unknown result)");
				// toHexString sign-extends negative bytes, so (byte)0x81 prints "ffffff81" while
				// 0x01 prints "1".
				getAppNotify().onError(TjetServiceConstants.JET_ERR_SYSTEM,
						CLASSNAME + " evtWaitStop() result=0x"
								+ Integer.toHexString(result));
				break;
			}
		}
		return ret;
	}

	/**
	 * Stop Service Request
	 * 
	 * @return Result code
	 */
	@Override
	public int evtServiceStop(JetCtrlEventParam p_param) {
		TjetLog.i(CLASSNAME, "evtServiceStop() start. "
				+ "JET_CBK_SUBTYPE_EVT_SERVICE_STOP received.");
		// Nothing to do here. The event is acknowledged with 0.
		return 0;
	}
}
