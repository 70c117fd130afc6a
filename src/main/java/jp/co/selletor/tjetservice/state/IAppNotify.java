package jp.co.selletor.tjetservice.state;

import android.net.Uri;

import java.util.ArrayList;

/**
 * 
 * IAppNotify Interface
 *
 */
public interface IAppNotify {
	/**
	 * Idle State: Respuest to Client
	 */
	public void onIdle();

	/**
	 * Error Occured: Respuest to Client
	 * 
	 * @param p_state	State 
	 * @param p_cause	Error Cause
	 */
	public void onError(byte p_state, String p_cause) ;

	/**
	 * Connection Starting: Respuest to Client
	 * 
	 * @param p_appId		Transfer Application ID
	 * @param p_serviceId	Transfer Service ID
	 * @param p_mode		Transfer Mode (send/receive)
	 */
	public void onStartConnection(final byte p_appId, final byte p_serviceId, final byte p_mode);

	/**
	 * Connection Completed: Respuest to Client
	 * 
	 * @param p_appId		Transfer Application ID
	 * @param p_serviceId	Transfer Service ID
	 */
	public void onConnectCompleted(final byte p_appId, final byte p_serviceId);

	/**
	 * Sending/Receiving Data Starting Notification: Respuest to Client
	 */
	public void onExchangeStart();
	/**
	 * Sending/Receiving Data Completed Notification: Respuest to Client
	 */
	public void onExchangeCompleted();
	/**
	 * All Receiving Data Completed Notification: Respuest to Client
	 */
	public void onReceiveAllCompleted();

	/**
	 * 
	 * Get Cancel Completed Notification: Respuest to Client
	 */
	public void onCancelCompleted();

	/**
	 * My State Notification: Respuest to Client
	 * 
	 * @param p_state	State
	 */
	public void onResponseServerState(byte p_state);

	/**
	 * Shutdown State: Respuest to Client
	 */
	public void onDeinit();

	/**
	 * Disconnection Notification: Respuest to Client
	 */
	public void onDisconnected();

	/**
	 * Progress Notify: Respuest to Client
	 * @param p_name Object Name
	 * @param p_uri Enclosure URI
	 * @param p_size	Current Send/Receive Size
	 * @param p_objSize	Enclosure File Size
	 * @param p_objType Enclosure MimeType
	 */
	public void onProgress(String p_name, Uri p_uri, long p_size,
			long p_objSize, final String p_objType);

	/**
	 * Sending Data Completed Notify: Respuest to Client
	 * @param p_name Object Name
	 * @param p_uri Enclosure URI
	 * @param p_objSize Enclosure File Size
	 * @param p_objType Enclosure MimeType
	 * @param p_success Success
	 */
	public void onSendCompleted(String p_name, Uri p_uri, long p_objSize,
			final String p_objType, boolean p_success);

	/**
	 * Receving Data Completed Notify: Respuest to Client
	 * @param p_name Object Name
	 * @param p_uri Enclosure URI
	 * @param p_objSize Enclosure File Size
	 * @param p_objType Enclosure MimeType
	 * @param p_success Success
	 */
	public void onReceiveCompleted(String p_name, Uri p_uri, long p_objSize,
			final String p_objType, boolean p_success);

	/**
	 * pull Completed Notify: Respuest to Client
	 * @param p_name Object Name
	 * @param p_uri Enclosure URI
	 * @param p_objSize Enclosure File Size
	 * @param p_objType Enclosure MimeType
	 */
	public void onReceived(String p_name, Uri p_uri, long p_objSize,
			final String p_objType);

	/**
	 * Enclosure Notification to App: Respuest to Client
	 * @param p_objectUris Enclosure URI
	 */
	public void onNotifyObjects(ArrayList<Uri> p_objectUris, boolean p_onlyOne,
			int p_objectCount);

	/**
	 * Power On Cancel Timeout notification: Respuest to Client
	 */
	public void onCnlPowerOnTimer();


	/**
	 * Power Off Cancel Timeout notification: Respuest to Client
	 */
	public void onCnlPowerOffTimer();

	/**
	 * Auth Request notification: Respuest to Client
	 * 
	 * @param p_option	Option
	 * @param p_devInfo	peer Device Information
	 */
	public void onAuthRequest(byte[] p_option,TjetDevInfo p_devInfo);

}
