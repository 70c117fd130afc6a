package jp.co.selletor.tjetservice.state;

import jp.co.selletor.transferjet.jetctrl.JET_service;

/**
 * jetctrl Request
 * 
 */
public interface IJetCtrlRequest {
	//// Control Instance
	/** Control Instance ID*/
	public static final byte CTRLINSTID              = 1;
	/** Data for Authroization              :Authorization*/
	public static final byte AUTH_ALLOWED = 0;
	/** Data for Authroization              :Connection Request*/
	public static final byte AUTH_DENIED  = 1;

	/** Data for Request			Priority*/
	public static final byte JET_START_SERVICE_LOW = -1;

	// Application Instance List Related Request                     //
	/** Data for Service Parameter Registration **/
	public static final byte TJET_REACTIVE = 0;
	/** Data for Service Parameter Registration **/
	public static final byte TJET_FLEXIBLE = 1;
	/** Data for Service Parameter Registration **/
	public static final byte TJET_PROACTIVE = 2;

	/* for [jet_ctrl_appCreateInst].... APP delete Instance List   */
	public void appCreateInst(byte id, TjetDevInfo devinfo) throws TjetServiceException;
	/**
	 * Unlike appCreateInst, this declares no checked exception. DeinitState calls it after
	 * deleting the service parameters for the same ID.
	 */
	public void appRemoveInst(byte id);
	public void appAddServParam(byte id, byte serviceType, JET_service service);
	/**
	 * DeinitState passes both C.SERVICEID_OBEXCLIENT and JET_START_SERVICE_LOW here. The latter is
	 * -1, which is 0xFF as a byte.
	 */
	public void appDelServParam(byte id, byte serviceType);
	public void appGetUse( byte id);
	public void appReleaseUse( byte id);
	public void appAbort( byte id);

	/* for [jet_ctrl_ctrlCreateInst]  */
	public void createInst(byte id, byte appID, TjetDevInfo ownDevInfo) throws TjetServiceException;
	public void removeInst(byte id);
	public void release();
	public void startupSys() throws TjetServiceException;

	/* for [jet_ctrl_ctrlSelectServ]                                            */
	public void selectServ(byte id, byte selServID);
	/**
	 * AUTH_ALLOWED is 0 and AUTH_DENIED is 1.
	 */
	public void devAuth(byte id, byte permitDeny);

	public void enableSuspend(boolean flag);
	public boolean isSuspend();
	/**
	 * DeinitState catches this exception and only logs it.
	 */
	public void stopSys() throws TjetServiceException;

	public void appStartService( byte id, byte priority);
	/**
	 * IdleState calls this when a wait-stop result is JET_SERVICE_STOPPED.
	 */
	public void appStopService( byte id);

}
