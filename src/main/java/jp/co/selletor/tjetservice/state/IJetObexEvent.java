package jp.co.selletor.tjetservice.state;

import jp.co.selletor.tjetservice.state.mime.TjetObjInfo;

/**
 * jetobex Event
 * 
 */
public interface IJetObexEvent {
	// Respone
	public static final byte RESP_SUCCESS       = (byte)0x00;   /**Success Response     */
	/**
	 * RESP_* values are the same as IJetObexRequest.RESP_* one for one, 0x00 to 0x04. Change them
	 * together.
	 */
	public static final byte RESP_NOT_FOUND     = (byte)0x01;   /**Not Found Response   */
	public static final byte RESP_FORBIDDEN     = (byte)0x02;   /**Forbidden Response   */
	public static final byte RESP_NOT_MODIFIED  = (byte)0x03;   /**Not Modified Response*/
	public static final byte RESP_SERVER_ERROR  = (byte)0x04;   /**Server Error Response*/

	/// Error system
	public static final byte ERR_SUCCESS         = (byte)0x00;  /**Success         */
	/**
	 * ERR_* codes other than success have the top bit set, so they are negative as Java bytes.
	 * ERR_SUCCESS shares 0x00 with RESP_SUCCESS.
	 */
	public static final byte ERR_SYSTEM          = (byte)0x80;  /**ERROR ID        */
	/**
	 * These values overlap IJetCtrlEvent codes with other meanings. For example, 0x81 is
	 * JET_ERR_INVMSG there. A code means something only together with the interface that reported
	 * it.
	 */
	public static final byte ERR_INVALID_REQ     = (byte)0x81;  /**Invalid Request */
	public static final byte ERR_INVALID_STATE   = (byte)0x82;  /**Invalid State   */
	public static final byte ERR_CANCELLED       = (byte)0x83;  /**Cancel received */
	public static final byte ERR_TIMEOUTED       = (byte)0x84;  /**Timeout         */
	public static final byte ERR_NO_OBJECT       = (byte)0x85;  /**No Object       */
	public static final byte ERR_ABORTED         = (byte)0x86;  /**Aborted         */
	public static final byte ERR_MAXPACKET_OVR   = (byte)0x87;  /**Packet Max size */
	public static final byte ERR_CONNECTION_ID   = (byte)0x88;  /**No Connection ID*/
	public static final byte ERR_TERMINATED      = (byte)0x89;  /**Terminated      */
	/**
	 * 0x8B is declared before 0x8A. Declaration order does not follow the numbers.
	 */
	public static final byte ERR_BADPARM         = (byte)0x8B;  /**Invval Parameter*/
	public static final byte ERR_NOMEM           = (byte)0x8A;  /**NO Memory       */


	/**
	 * OBEX Transfer Completion Notification
	 * 
	 * @param p_param		Event Parameter
	 * @return Result Code
	 */
	public int evtObexExchangeCompleted(JetObexEventParam p_param);

	/**
	 * OBEX Connection Request Notification
	 * 
	 * @param p_param	Event Parameter
	 * @return Result Code
	 */
	public int evtObexConnectReceived(JetObexEventParam p_param);

	/**
	 * OBEX Connection Completion Notification
	 * 
	 * @param p_param			Event Parameter
	 * @param p_connectionID	Connection ID
	 * @param p_status			Result Code
	 * @param p_maxPacketLength	Maximum Length
	 * @return Result Code
	 */
	public int evtObexConnectCompleted(JetObexEventParam p_param,
			int p_connectionID, byte p_status, int p_maxPacketLength);

	/**
	 * OBEX Disconnection Request Notification
	 * 
	 * @param p_param	Event Parameter
	 * @return Result Code
	 */
	public int evtObexDisconnectReceived(JetObexEventParam p_param);

	/**
	 * OBEX Disconnection Completion Notification
	 * 
	 * @param p_param	Event Parameter
	 * @return Result Code
	 */
	public int evtObexDisconnectCompleted(JetObexEventParam p_param);

	/**
	 * ObjInfo Received Notification
	 * 
	 * @param p_param	Event Parameter
	 * @param p_objinfo	Object Information
	 * @return Result Code
	 */
	public int evtObexObjinfoReceived(JetObexEventParam p_param,TjetObjInfo p_objinfo);

	/**
	 * ObjInfo Complete Notification
	 * 
	 * @param p_param		Event Parameter
	 * @param p_objinfo		Object Information
	 * @return Result Code
	 */
	public int evtObexObjinfoCompleted(JetObexEventParam p_param,TjetObjInfo p_objinfo);

	/**
	 * Receive Data Complete Notification
	 * 
	 * @param p_param		Event Parameter
	 * @param p_buf			Data Buffer
	 * @return Result Code
	 */
	public int evtObexReceiveCompleted(JetObexEventParam p_param, byte[] p_buf);


	/**
	 * Send Data Complete Notification
	 * 
	 * @param p_param		Event Parameter
	 * @param p_buf			Data Buffer
	 * @return Result Code
	 */
	public int evtObexSendCompleted(JetObexEventParam p_param, byte[] p_buf);

	/**
	 * Constructing Folder Requested Notification
	 * 
	 * @param p_param	Event Parameter
	 * @return Result Code
	 */
	public int evtObexFolderOpReceived(JetObexEventParam p_param);

	/**
	 * Constructing Folder Complete Notification
	 * 
	 * @param p_param	Event Parameter
	 * @return Result Code
	 */
	public int evtObexFolderOpCompleted(JetObexEventParam p_param);


	/**
	 * OBEX Abort Received
	 * 
	 * @param p_param	Event Parameter
	 * @return Result Code
	 */
	public int evtObexAbortReceived(JetObexEventParam p_param);

	/**
	 * OBEX Abort Complete
	 * 
	 * @param p_param	Event Parameter
	 * @return Result Code
	 */
	public int evtObexAbortCompleted(JetObexEventParam p_param);

	/**
	 * Error Notification from OBEX
	 * 
	 * @param p_param	Event Parameter
	 * @return Result Code
	 */
	public int evtObexErrorOccurred(JetObexEventParam p_param);
}
