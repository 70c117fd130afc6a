package jp.co.selletor.tjetservice.state;

import android.net.Uri;

import java.util.ArrayList;

/**
 * 
 * IAppEvent Interface
 *
 */
public interface IAppEvent {
	/**
	 * Start System: TjetMgr.startService implement
	 * @return Result Code
	 */
	public int startServerMode();

	/**
	 * Start System: TjetMgr.startClient implement
	 * @return Result Code
	 */
	public int startClientMode();

	/**
	 * Set Device Name: TjetMgr.setDeviceName implement
	 * @param p_deviceName Device Name
	 * @return Result Code
	 */
	public int setDeviceName(String p_deviceName);

	/**
	 * Stop Service: TjetMgr.stopService implement
	 * @return Result Code
	 */
	public int stopService();

	/**
	 * Start Exchange: TjetMgr.startExchange implement
	 * @return Result Code
	 */
	public int startExchange();

	/**
	 * Cancel Send/Receive: TjetMgr.cancel implement
	 * @return Result Code
	 */
	public int cancel();

	/**
	 * Get State: TjetMgr.queryServiceState implement
	 * @return Result Code
	 */
	public int queryServiceState();

	/**
	 * Finish Server Mode: TjetMgr.finishServerMode implement
	 * @return Result Code
	 */
	public int finishServerMode();

	/**
	 * Send Object: TjetMgr.sendObjects implement
	 * @param p_objectUris	Object URI
	 * @return Result Code
	 */
	public int sendObjects(ArrayList<Uri> p_objectUris);

	/**
	 * Pull Object: TjetMgr.pullObject implement 
	 * @return Result Code
	 */
	public int pullObject(String p_MIMEType);

	/**
	 * Finish Client Mode: TjetMgr.finishClientMode implement 
	 * @return Result Code
	 */
	public int finishClientMode();

	/**
	 * Get send/receive Progress: TjetMgr.getProgress implement
	 * @return Result Code (Transfer Progress)
	 */
	public int getProgress();

	/**
	 * Authentication Response: TjetMgr.responseAuthentication implement
	 * @param p_allow Allow authentication
	 * @return Result Code
	 */
	public int responseAuthentication(boolean p_allow);

	/**
	 * Cancel Power On
	 * @return Result Code
	 */
	public int cnlPowerOn();

	/**
	 * Cancel Power Off
	 * @return Result Code
	 */
	public int cnlPowerOff();
}
