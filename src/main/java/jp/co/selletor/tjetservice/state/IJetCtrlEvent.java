package jp.co.selletor.tjetservice.state;

import jp.co.selletor.transferjet.jetctrl.JET_service;

/**
 * jetctrl Event
 * 
 */
public interface IJetCtrlEvent {
	//// CBK_CATEGORY
	public static final byte JET_CBK_CAT_CTRL_INST              = (byte)0x01;     /**Control Instance              */

	// SubType
	public static final byte JET_CBK_CAT_APP_INST               = (byte)0x02;     /**Application Instance          */

	//// PRIORITY------------------------------------------------------------------//
	public static final byte JET_LOW_PRIORITY                   = (byte)0x02;     /** Low Priority              */
	/**
	 * The numeric order is the reverse of the priority: HIGH is 0x01 and LOW is 0x02.
	 */
	public static final byte JET_HIGH_PRIORITY                  = (byte)0x01;     /** High Priority             */

	//// ORIGIN--------------------------------------------------------------------//
	public static final byte JET_ORIGIN_BY_INTENT               = (byte)0x01;     /**Origin: Intent             */
	public static final byte JET_ORIGIN_BY_PEER                 = (byte)0x02;     /**Origin: Peer               */
	public static final byte JET_ORIGIN_BY_TIMEOUT              = (byte)0x03;     /**Origin: Timeout            */

	//// RESULT--------------------------------------------------------------------//
	public static final byte JET_SUCCESS                        = (byte)0x00;     /**Success	                */

	//// SERVICE_NOTIFY------------------------------------------------------------//
	public static final byte JET_SERVICE_STOPPED                = (byte)0x00;     /**Service Stop Completed	*/
	/**
	 * JET_SERVICE_STOPPED has the same value as JET_SUCCESS, 0x00. IdleState.evtWaitStop acts only
	 * on STOPPED and passes every other result, this one included, to onError.
	 */
	public static final byte JET_SERVICE_NOT_STOPPED            = (byte)0x01;     /**Service NotStop	*/

	//// Notify List---------------------------------------------------------------//

	// Group System Error
	public static final byte JET_ERR_SYSTEM                     = (byte)0x80;     /**System Error                                   	*/
	/**
	 * Every code from 0x80 up has its top bit set, so it is negative as a Java byte. Compare
	 * against the byte constants, not int literals. Integer.toHexString of (byte)0x82 gives
	 * "ffffff82".
	 */
	public static final byte JET_ERR_TIMEOUT                    = (byte)0x82;     /**Left <Received Message> Queue for timeout(App)	*/
	public static final byte JET_ERR_INVMSG                     = (byte)0x81;     /**Invalid Message type */
	// Group Service Start/Error Notification
	public static final byte JET_SERVICE_START_FAILURE_RELEASE  = (byte)0x9B;     /**FW Release [Start Service]                     */
	/**
	 * Start-service failures run from 0x95 to 0x9B. The matching abort code 0x9C is declared
	 * further down.
	 */
	public static final byte JET_SERVICE_START_FAILURE_ABORT    = (byte)0x9A;     /**Abort Call [Start Service]                     */
	public static final byte JET_SERVICE_START_FAILURE_AUTH     = (byte)0x99;     /**Authorization Miss [Start]                     */
	public static final byte JET_SERVICE_START_FAILURE_CONNECT  = (byte)0x98;     /**Connection Miss [Start Service]      		    */
	public static final byte JET_SERVICE_START_STOP_FAILURE     = (byte)0x97;     /**JetSystem Call Miss [Start Service]      		*/
	public static final byte JET_SERVICE_SETTING_FAILURE        = (byte)0x96;     /**Service Param Miss [Start Service]              */
	public static final byte JET_SERVICE_UNMATCHED              = (byte)0x95;     /**Service Auth/Connect Request Miss*/

	// Group Abort Error Notification
	public static final byte JET_ABORT_FAILURE_RELEASE          = (byte)0x9C;     /**FW Release [Abort]*/
	/**
	 * Abort-group codes run from 0x90 to 0x94, directly below the start-service failures.
	 */
	public static final byte JET_AUTH_IN_PEER_FAILURE           = (byte)0x94;     /**Miss Result in Peer	 [Abort] */
	public static final byte JET_AUTH_IN_OWN_SIDE_FAILURE       = (byte)0x93;     /**Miss Result in own side [Abort] */
	public static final byte JET_CONNECT_SELF_TIMEOUT           = (byte)0x92;     /**Connect Timeout in own side [Abort]*/
	public static final byte JET_CONNECT_UNEXPECTED_FAILURE     = (byte)0x91;     /**Unknown Connect Err[Abort]	*/
	public static final byte JET_CONNECT_DEV_MODE_CONFLICT      = (byte)0x90;     /**Conflict Mode in both path [Abort]     */

	/**
	 * Suspend and resume are 0xA0 and 0xA1, above the error codes 0x80 to 0x9C.
	 */
	public static final byte JET_OS_RESUME                      = (byte)0xA1;     /**JetLib callback function	meaning os resume     */
	public static final byte JET_OS_SUSPEND                     = (byte)0xA0;     /**JetLib callback function	meaning os suspend    */

	// Group CTRLINST Error Notification
	public static final byte JET_USE_OTHER_APP_STARTED          = (byte)0x8D;     /**Another Application Already Start Service*/
	public static final byte JET_USE_UNMATCHED                  = (byte)0x8E;     /**StartService Miss*/
	// Group Application Instance List Related Notification
	public static final byte JET_SERVICE_PARAM_INVALID          = (byte)0x89;     /**Service param is not added                           */
	/**
	 * The groups are not contiguous ranges. 0x86 to 0x8C are spread over the instance-list and
	 * request groups, and 0x87 sits in the request group. Check the whole 0x80 to 0x9C set before
	 * adding a value.
	 */
	public static final byte JET_SERVICE_PARAM_UNMATCHED        = (byte)0x8C;     /**Param unmatched                                      */
	public static final byte JET_SERVICE_PARAM_ALREADY_ADDED    = (byte)0x8A;     /**Param already Added                                  */
	public static final byte JET_SERVICE_PARAM_LIST_MAX         = (byte)0x8B;     /**Param number Maximum                                 */
	public static final byte JET_INST_UNMATCHED                 = (byte)0x88;     /**Application is not Exist	 */
	public static final byte JET_INST_ALREADY_CREATED           = (byte)0x86;     /**Application ID already exist	 */
	// Group REQUEST Error Notification
	public static final byte JET_INST_LIST_MAX                  = (byte)0x87;     /**Instance List Maximum 			*/
	public static final byte JET_INST_INVALID                   = (byte)0x85;     /**Application ID is NULL	                            */
	public static final byte JET_REQ_ILLEGAL                    = (byte)0x84;     /**(Request) undefined           Request                */
	/**
	 * 0x83 to 0x85 belong to the request group. 0x80 to 0x82 belong to the system-error group.
	 */
	public static final byte JET_REQ_INVALID_STATE              = (byte)0x83;     /**(Request) invalid state requested Request            */

	/**
	 * Abort Notification
	 * 
	 * @param p_param	Event Parameter
	 * @param p_origin	Origin
	 * @param p_cause	Cause
	 * @return Result Code
	 */
	public int evtAbort(JetCtrlEventParam p_param, byte p_origin, byte p_cause);

	/**
	 * Authentication Complete Notification
	 * 
	 * @param p_param	Event Parameter
	 * @return Result Code
	 */
	public int evtAuthComp(JetCtrlEventParam p_param);

	/**
	 * Authentication Start Notification
	 * 
	 * @param p_param	Event Parameter
	 * @param p_option	Option
	 * @param p_devInfo	peer Device Information
	 * @return Result Code
	 */
	public int evtAuthStart(JetCtrlEventParam p_param, byte[] p_option, TjetDevInfo p_devInfo);

	/**
	 * Cancel Connect Notification
	 * 
	 * @param p_param	Event Parameter
	 * @param p_origin	Origin
	 * @param p_cause	Cause
	 * @return Result Code
	 */
	public int evtCnlConnect(JetCtrlEventParam p_param, byte p_origin, byte p_cause);

	/**
	 * Error Notification
	 * 
	 * @param p_param	Event Parameter
	 * @return Result Code
	 */
	public int evtError(JetCtrlEventParam p_param);

	/**
	 * Pending Notification
	 * 
	 * @param p_param	Event Parameter
	 * @param p_status	Status
	 * @return Result Code
	 */
	public int evtPending(JetCtrlEventParam p_param, byte p_status);

	/**
	 * Release Notification
	 * 
	 * @param p_param	Event Parameter
	 * @param p_origin	Origin
	 * @param p_cause	Cause
	 * @return Result Code
	 */
	public int evtRelease(JetCtrlEventParam p_param, byte p_origin, byte p_cause);

	/**
	 * Select Service Notification
	 * 
	 * @param p_param	Event Parameter
	 * @param p_serviceInfos	Service Information list
	 * @return Result Code
	 */
	public int evtSelectService(JetCtrlEventParam p_param, ServiceInfo[] p_serviceInfos);

	/**
	 * Service Start Notification
	 * 
	 * @param p_param	Event Parameter
	 * @param p_service	Service
	 * @return Result Code
	 */
	public int evtServiceStart(JetCtrlEventParam p_param, JET_service p_service);

	/**
	 * Service Stop Notification
	 * 
	 * @param p_param	Event Parameter
	 * @return Result Code
	 */
	public int evtServiceStop(JetCtrlEventParam p_param);

	/**
	 * Wait Start as High Priority Notification
	 * 
	 * @param p_param	Event Parameter
	 * @param p_service	Service
	 * @return Result Code
	 */
	public int evtWaitStartAsHigh(JetCtrlEventParam p_param, JET_service p_service);

	/**
	 * Wait Start as Low Priority Notification
	 * 
	 * @param p_param	Event Parameter
	 * @param p_service	Service
	 * @return Result Code
	 */
	public int evtWaitStartAsLow(JetCtrlEventParam p_param, JET_service p_service);

	/**
	 * Wait Stop Notification
	 * 
	 * @param p_param	Event Parameter
	 * @return Result Code
	 */
	public int evtWaitStop(JetCtrlEventParam p_param);

	/**
	 * Service Information
	 */
	public static class ServiceInfo {
		/**
		 * Fields are assigned only in the constructor and there are no setters. The references
		 * passed in are stored as they are.
		 */
		private byte        applicationId;
		private byte        serviceId;
		private TjetDevInfo serviceDevInfo;
		private JET_service service;

		/**
		 * No argument is checked, so any of them may be null.
		 */
		public ServiceInfo(byte p_applicationId, byte p_serviceId,
				TjetDevInfo p_serviceDevInfo, JET_service p_service) {
			applicationId  = p_applicationId;
			serviceId      = p_serviceId;
			serviceDevInfo = p_serviceDevInfo;
			service        = p_service;
		}

		public byte getApplicationId() {
			return applicationId;
		}

		public byte getServiceId() {
			return serviceId;
		}

		public TjetDevInfo getServiceDevInfo() {
			return serviceDevInfo;
		}

		public JET_service getService() {
			return service;
		}
	}
}
