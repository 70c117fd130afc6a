package jp.co.selletor.tjetservice.state;

import jp.co.selletor.tjetservice.state.mime.TjetObjInfo;

/**
 * jetobex Request
 * 
 */
public interface IJetObexRequest {
	// Profile constants
	/** Connection mode : client       */
	public static final byte MODE_CLIENT  = (byte)0x01;
	/** Connection mode : server       */
	public static final byte MODE_SERVER  = (byte)0x02;

	/** Support class (PUSH)    */
	public static final byte PUSH_CLS     = (byte)0x01;
	/** Support class (FTP)     */
	public static final byte FTP_CLS      = (byte)0x02;

	/** Single Response Mode Support   */
	public static final byte SRM_ONE_RESPONSE = (byte)0x02;
	/** All Response Mode Support      */
	public static final byte SRM_ALL_RESPONSE = (byte)0x03;

	/** Success     */
	public static final byte RESP_SUCCESS       = (byte)0x00;
	/** Not Found   */
	public static final byte RESP_NOT_FOUND     = (byte)0x01;
	/** Forbidden   */
	public static final byte RESP_FORBIDDEN     = (byte)0x02;
	/** Not Modified*/
	public static final byte RESP_NOT_MODIFIED  = (byte)0x03;
	/** Server Error*/
	public static final byte RESP_SERVER_ERROR  = (byte)0x04;

	/** ConnectionID is unused      */
	public static final int  OPP_CONNECTIONID = 0x00000000;

	/** No response support mode    */
	public static final byte SRM_NO_RESPONSE = (byte)0x01;

	/**
	 * Send/Receive Cancel
	 * 
	 * @param p_objInfo Object Information
	 */
	public void cancel(byte[] p_objInfo);

	/**
	 * Set Object Information Request
	 * 
	 * @param p_objInfo Object Information
	 * @param p_connectionID Connection ID
	 */
	public void setObjInfo(TjetObjInfo p_objInfo, int p_connectionID);

	/**
	 * Start up System
	 */
	public void startupSys();

	/**
	 * Shutdown System
	 */
	public void stopSys();

	/** 
	 * Connect Reequest
	 */
	public void connect();

	/**
	 * Accept Request
	 * 
	 * @param p_status Status
	 * @param p_connectionID Connection ID
	 */
	public void accept(byte p_status, int p_connectionID);

	/**
	 * Disconnect Request
	 * 
	 * @param p_connectionID Connection ID
	 */
	public void disconnect(int p_connectionID);

	/**
	 * Send Data Request
	 * 
	 * @param p_connectionID Connection ID
	 * @param p_buf Data
	 * @param p_leng Data Length
	 */
	public void sendObjData(int p_connectionID, byte[] p_buf, int p_leng);

	/**
	 * Receive Data Requeest
	 * 
	 * @param p_connectionID		Connection ID
	 * @param p_buf			Receive Buffer
	 * @param p_leng	Receive Buffer Size
	 */
	public void receiveObjData(int p_connectionID, byte[] p_buf, int p_leng);

	/**
	 * Response Request
	 * 
	 * @param p_response Response Data
	 * @param p_connectionID Connection ID
	 */
	public void response(byte p_response, int p_connectionID);

	/**
	 * Abort Request
	 * 
	 * @param p_connectionID Connection ID
	 */
	public void abort(int p_connectionID);

	/**
	 * Start Application
	 * 
	 * @param p_profile Profile
	 * @param p_supportClass Support Class
	 * @param p_depth Stack Depth
	 */
	public void start(byte p_profile, byte p_supportClass, byte p_depth);

	/**
	 * Stop Application
	 */
	public void stop();
}
