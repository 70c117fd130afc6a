/*
 * Gathers the integer codes used across the driver: event types, request options, sizes, release
 * origins and causes, status results and connection states. It also turns each group back into a
 * readable name for logs. Each *ToString method switches over one group, and for any value outside
 * it returns a fixed prefix with the number appended and no separator. The codes are plain ints,
 * so a value from one group can be passed to another group's method, where it falls to the
 * default.
 */
package jp.co.selletor.transferjet.jetusbdrv;

/**
 * defines status code of CNL API return value and CnlReq parameters
 *
 */
public class CnlTypes {
	
	/**
	 * -1 is also CNL_ERR, so a type and a status of -1 are told apart only by which field holds
	 * them.
	 */
	public static final int CNL_EVT_TYPE_UNKNOWN = (-1);
	/* CNL Evt Type */
	public static final int CNL_EVT_TYPE_ERR = 1;
	public static final int CNL_EVT_TYPE_CONNECT_IND = 2;
	public static final int CNL_EVT_TYPE_ACCEPT_IND = 3;
	public static final int CNL_EVT_TYPE_ACCEPT_CNF = 4;
	public static final int CNL_EVT_TYPE_RELEASE_IND = 5;
	public static final int CNL_EVT_TYPE_POWERSAVE_IND = 6;
	public static final int CNL_EVT_TYPE_DATA_IND = 7;
	public static final int CNL_EVT_TYPE_DATA_REQ_COMP = 8;
	public static final int CNL_EVT_TYPE_SUSPEND_PORT = 9;
	public static final int CNL_EVT_TYPE_SUSPEND_PORT_COMP = 10;

	/**
	 * Types from 128 (0x80) up are package-private and set by CnlEvt when decoding confirmations
	 * and errors; starting at 128 keeps them apart from the public 1 to 10.
	 */
	static final int CNL_EVT_TYPE_CONNECT_COMP = 128;		/* 0x080 */
	static final int CNL_EVT_TYPE_RELEASE_COMP = 129;		/* 0x081 */
	static final int CNL_EVT_TYPE_INV_TIMER_EXPIRE = 130;	/* 0x082 */
	static final int CNL_EVT_TYPE_CONNECT_TIMEOUT = 131;	/* 0x083 */
	static final int CNL_EVT_TYPE_CONNECT_CONFLICT = 132;	/* 0x084 */
	static final int CNL_EVT_TYPE_CONNECT_ABORT = 133;		/* 0x085 */
	static final int CNL_EVT_TYPE_DATA_ERROR = 134;			/* 0x086 */
	
	public static final int CNL_ASYNC_REQUEST = 0;
	public static final int CNL_SYNC_REQUEST = 1;

	/**
	 * IN is 1 and OUT is 0; CnlEvt copies a data request's direction into its completion event.
	 */
	public static final int CNL_DIRECTION_IN = 1;
	public static final int CNL_DIRECTION_OUT = 0;
	
	public static final int CNL_PROFILE_ID_0 = 0; 
	public static final int CNL_PROFILE_ID_1 = 1;

	public static final int CNL_TARGET_SPECIFIED = 0;
	public static final int CNL_TARGET_UNSPECIFIED = 1;
	
	/**
	 * CnlEvt copies UIDs of this many bytes from packet offset 5; the 8 matches
	 * TjbcTypes.CNL_GET_UID_LEN and CNL_ACCEPTRES_LEN.
	 */
	public static final int CNL_UID_SIZE = 8;
	/**
	 * The parameter starts at offset 13 after a UID, or at offset 5 alone; UID plus parameter
	 * gives the 28 of TjbcTypes.CNL_CONNECT_LEN, and the parameter alone the 20 of
	 * CNL_RELEASE_LEN.
	 */
	public static final int CNL_PCL_PARAM_SIZE = 20;
	
	/**
	 * RxCache.isFragment treats only 1 as fragmented; any other value, e.g. 2, reads as not
	 * fragmented.
	 */
	public static final int CNL_FRAGMENTED = 1;
	public static final int CNL_NOT_FRAGMENTED = 0;
	
	/**
	 * CnlEvt stamps PCL origin on releases decoded from a packet and CNL origin in
	 * setCnlReleaseInd.
	 */
	public static final int CNL_RELEASE_ORIGIN_CNL = 1;
	public static final int CNL_RELEASE_ORIGIN_PCL = 2;

	/**
	 * Only setCnlReleaseInd stores a cause; decoded releases keep cause 0, which causeToString
	 * prints as "Unknown release cause code0".
	 */
	public static final int CNL_RELEASE_CAUSE_CONNECT_TIMEOUT = 1;
	public static final int CNL_RELEASE_CAUSE_ACCEPT_TIMEOUT = 2;
	public static final int CNL_RELEASE_CAUSE_RETRY_TIMEOUT = 3;

	/**
	 * Non-negative values are results and negative values errors; CnlEvt also stores raw vendor
	 * codes 0 to 255 in status, so vendor code 1 reads the same as CNL_PENDING.
	 */
	public static final int CNL_SUCCESS = 0;
	public static final int CNL_PENDING = 1;
	public static final int CNL_CANCELLED = 2;

	public static final int CNL_ERR = (-1);
	public static final int CNL_ERR_INVSTAT = (-2);
	public static final int CNL_ERR_BADPARM = (-3);
	
	public static final int CNL_ERR_NOOBJ = (-4);
	public static final int CNL_ERR_QOVR = (-5);
	public static final int CNL_ERR_TIMEOUT = (-6);
	public static final int CNL_ERR_HOST_IO = (-7);
	public static final int CNL_ERR_HW_PROT = (-8);
	public static final int CNL_ERR_CANCELLED = (-9);
	
	public static final int CNL_ERR_LINKDOWN = (-10);
	public static final int CNL_ERR_DEVICE_REMOVED = (-11);

    /**
     * -12 has no constant, so statusToString(-12) returns "Unknown status code-12".
     */
    public static final int	CNL_ERR_UNEXP_EVENT = (-13);
    public static final int	CNL_ERR_HW_ERROR1 = (-14);
    public static final int	CNL_ERR_HW_ERROR2 = (-15);
    public static final int	CNL_ERR_HW_ERROR3 = (-16);
    public static final int	CNL_ERR_HW_SUSPEND = (-17); /* TransferJet host suspend */
    public static final int	CNL_ERR_HW_RESUME = (-18); /* TransferJet host resume */

	/**
	 * Ids that idToString names in trace output.
	 */
	public static final int CNL_USB_CTRL_ID = 0x01;
	public static final int CNL_USB_ADPT_ID = 0x02;

	/**
	 * Private constructor: the class holds only constants and static helpers and cannot be
	 * instantiated from outside.
	 */
	private CnlTypes(){};

	/**
	 * @param status for debug tool
	 * @return descriptor of status code
	 */
	public static String statusToString(int status) {
		String name;
		switch(status) {
		case CnlTypes.CNL_SUCCESS:
			name = "CNL_SUCCESS";
			break;
		case CnlTypes.CNL_PENDING:
			name = "CNL_PENDING";
			break;
		case CnlTypes.CNL_CANCELLED:
			name = "CNL_CANCELLED";
			break;
		case CnlTypes.CNL_ERR:
			name = "CNL_ERR";
			break;
		case CnlTypes.CNL_ERR_INVSTAT:
			name = "CNL_ERR_INVSTAT";
			break;
		case CnlTypes.CNL_ERR_BADPARM:
			name = "CNL_ERR_BADPARM";
			break;
		case CnlTypes.CNL_ERR_NOOBJ:
			name = "CNL_ERR_NOOBJ";
			break;
		case CnlTypes.CNL_ERR_QOVR:
			name = "CNL_ERR_QOVR";
			break;
		case CnlTypes.CNL_ERR_TIMEOUT:
			name = "CNL_ERR_TIMEOUT";
			break;
		case CnlTypes.CNL_ERR_HOST_IO:
			name = "CNL_ERR_HOST_IO";
			break;
		case CnlTypes.CNL_ERR_HW_PROT:
			name = "CNL_ERR_HW_PROT";
			break;
		case CnlTypes.CNL_ERR_CANCELLED:
			name = "CNL_ERR_CANCELLED";
			break;
		case CnlTypes.CNL_ERR_LINKDOWN:
			name = "CNL_ERR_LINKDOWN";
			break;
		case CnlTypes.CNL_ERR_DEVICE_REMOVED:
			name = "CNL_ERR_DEVICE_REMOVED";
			break;
		case CnlTypes.CNL_ERR_UNEXP_EVENT:
			name = "CNL_ERR_UNEXP_EVENT";
			break;
		case CnlTypes.CNL_ERR_HW_ERROR1:
			name = "CNL_ERR_HW_ERROR1";
			break;
		case CnlTypes.CNL_ERR_HW_ERROR2:
			name = "CNL_ERR_HW_ERROR2";
			break;
		case CnlTypes.CNL_ERR_HW_ERROR3:
			name = "CNL_ERR_HW_ERROR3";
			break;
		case CnlTypes.CNL_ERR_HW_SUSPEND:
			name = "CNL_ERR_HW_SUSPEND";
			break;
		case CnlTypes.CNL_ERR_HW_RESUME:
			name = "CNL_ERR_HW_RESUME";
			break;
		default:
			name = "Unknown status code" + status;
			break;
		}
		return name;
	}

	/**
	 * @param cnlId for debug tool
	 * @return descriptor of CNL Id
	 */
	public static String idToString(int cnlId) {
		String name;
		switch(cnlId) {
		case CNL_USB_CTRL_ID:
			name = "Controller ID";
			break;
		case CNL_USB_ADPT_ID:
			name = "Adapter ID";
			break;
		default:
			name = "Unknown ID" + cnlId;
			break;
		}
		return name;
	}

	/**
	 * @param profileId for debug tool
	 * @return descriptor of ProfileId
	 */
	public static String profileIdToString(int profileId) {
		String name;
		switch (profileId) {
		case CNL_PROFILE_ID_0:
			name = "ProfileID 0";
			break;
		case CNL_PROFILE_ID_1:
			name = "ProfileID 1";
			break;
		default:
			name = "Unknown ProfileID" + profileId;
			break;
		}
		return name;
	}

	/**
	 * @param fragment for debug tool
	 * @return descriptor of fragment for DataReq
	 */
	public static String fragmentToString(int fragment) {
		String name;
		switch (fragment) {
		case CNL_NOT_FRAGMENTED:
			name = "NOT_FRAGMENTED";
			break;
		case CNL_FRAGMENTED:
			name = "FRAGMENTED";
			break;
		default:
			name = "Unknown fragment code" + fragment;
			break;
		}
		return name;
	}

	/**
	 * @param sync type for debug tool
	 * @return descriptor of sync code
	 */
	public static String syncToString(int sync) {
		String name;
		switch (sync) {
		case CNL_ASYNC_REQUEST:
			name = "Asynchrounous request";
			break;
		case CNL_SYNC_REQUEST:
			name = "Synchrounous request";
			break;
		default:
			name = "Unknown sync code" + sync;
			break;
		}
		return name;
	}

	/**
	 * @param event related function call for debug tool
	 * @return descriptor of code
	 */
	public static String eventToString(int event) {
		String name;
		// Covers both ranges, public 1 to 10 and internal 128 to 134; CNL_EVT_TYPE_UNKNOWN (-1)
		// has no case and prints "Unknown event code-1".
		switch (event) {
		case CNL_EVT_TYPE_ERR:
			name = "CNL_EVT_TYPE_ERR";
			break;
		case CNL_EVT_TYPE_CONNECT_IND:
			name = "CNL_EVT_TYPE_CONNECT_IND";
			break;
		case CNL_EVT_TYPE_ACCEPT_IND:
			name = "CNL_EVT_TYPE_ACCEPT_IND";
			break;
		case CNL_EVT_TYPE_ACCEPT_CNF:
			name = "CNL_EVT_TYPE_ACCEPT_CNF";
			break;
		case CNL_EVT_TYPE_RELEASE_IND:
			name = "CNL_EVT_TYPE_RELEASE_IND";
			break;
		case CNL_EVT_TYPE_POWERSAVE_IND:
			name = "CNL_EVT_TYPE_POWERSAVE_IND";
			break;
		case CNL_EVT_TYPE_DATA_IND:
			name = "CNL_EVT_TYPE_DATA_IND";
			break;
		case CNL_EVT_TYPE_DATA_REQ_COMP:
			name = "CNL_EVT_TYPE_DATA_REQ_COMP";
			break;
		case CNL_EVT_TYPE_SUSPEND_PORT:
			name = "CNL_EVT_TYPE_SUSPEND_PORT";
			break;
		case CNL_EVT_TYPE_SUSPEND_PORT_COMP:
			name = "CNL_EVT_TYPE_SUSPEND_PORT_COMP";
			break;

		case CNL_EVT_TYPE_CONNECT_COMP:
			name = "CNL_EVT_TYPE_CONNECT_COMP";
			break;
		case CNL_EVT_TYPE_RELEASE_COMP:
			name = "CNL_EVT_TYPE_RELEASE_COMP";
			break;
		case CNL_EVT_TYPE_INV_TIMER_EXPIRE:
			name = "CNL_EVT_TYPE_INV_TIMER_EXPIRE";
			break;
		case CNL_EVT_TYPE_CONNECT_TIMEOUT:
			name = "CNL_EVT_TYPE_CONNECT_TIMEOUT";
			break;
		case CNL_EVT_TYPE_CONNECT_CONFLICT:
			name = "CNL_EVT_TYPE_CONNECT_CONFLICT";
			break;
		case CNL_EVT_TYPE_CONNECT_ABORT:
			name = "CNL_EVT_TYPE_CONNECT_ABORT";
			break;
		case CNL_EVT_TYPE_DATA_ERROR:
			name = "CNL_EVT_TYPE_DATA_ERROR";
			break;
		default:
			name = "Unknown event code" + event;
			break;
		}
		return name;
	}

	/**
	 * @param origin of release indication for debug tool
	 * @return descriptor of Release Origin
	 */
	public static String originToString(int origin) {
		String name;
		switch (origin) {
		case CNL_RELEASE_ORIGIN_CNL:
			name = "ORIGIN CNL";
			break;
		case CNL_RELEASE_ORIGIN_PCL:
			name = "ORIGIN PCL";
			break;
		default:
			name = "Unknown release origin code" + origin;
			break;
		}
		return name;
	}
	
	/**
	 * @param cause of release indication for debug tool
	 * @return descriptor of release cause
	 */
	public static String causeToString(int cause) {
		String name;
		switch (cause) {
		case CnlTypes.CNL_RELEASE_CAUSE_CONNECT_TIMEOUT:
			name = "CAUSE Connect Timeout";
			break;
		case CnlTypes.CNL_RELEASE_CAUSE_ACCEPT_TIMEOUT:
			name = "CAUSE Accept Timeout";
			break;
		case CnlTypes.CNL_RELEASE_CAUSE_RETRY_TIMEOUT:
			name = "CAUSE Retry Timeout";
			break;
		default:
			name = "Unknown release cause code" + cause;
			break;
		}
		return name;
	}

	/**
	 * @param direction of DataReq
	 * @return descriptor of direction
	 */
	public static String directionToString(int direction) {
		String name;
		switch (direction) {
		case CNL_DIRECTION_OUT:
			name = "OUT Request";
			break;
		case CNL_DIRECTION_IN:
			name = "IN Request";
			break;
		default:
			name = "Unknown request direction code" + direction;
			break;
		}
		return name;
	}

	/**
	 * @param state code of A connection
	 * @return descriptor of connection state
	 */
	public static String stateToString(int state) {
		String name;
		// Takes one state value; a combined mask such as 0x03 (CLOSE and SEARCH) has no case and
		// prints "Unknown CNL main state code3".
		switch (state) {
		case CnlTypes.CNL_STATE_CLOSE:
			name = "CNL_STATE_CLOSE";
			break;
		case CnlTypes.CNL_STATE_SEARCH:
			name = "CNL_STATE_SEARCH";
			break;
		case CnlTypes.CNL_STATE_CONNECTION_REQUEST:
			name = "CNL_STATE_CONNECTION_REQUEST";
			break;
		case CnlTypes.CNL_STATE_ACCEPT_WAITING:
			name = "CNL_STATE_ACCEPT_WAITING";
			break;
		case CnlTypes.CNL_STATE_RESPONSE_WAITING:
			name = "CNL_STATE_RESPONSE_WAITING";
			break;
		case CnlTypes.CNL_STATE_RESPONDER_RESPONSE:
			name = "CNL_STATE_RESPONDER_RESPONSE";
			break;
		case CnlTypes.CNL_STATE_INITIATOR_CONNECTED:
			name = "CNL_STATE_INITIATOR_CONNECTED";
			break;
		case CnlTypes.CNL_STATE_RESPONDER_CONNECTED:
			name = "CNL_STATE_RESPONDER_CONNECTED";
			break;
		default:
			name = "Unknown CNL main state code" + state;
			break;
		}
		return name;
	}

	/**
	 * @param state code of A connection
	 * @return descriptor of connection sub-state
	 */
	public static String substateToString(int state) {
		String name;
		switch (state) {
		case CnlTypes.CNL_SUBSTATE_CONNECTED:
			name = "CNL_SUBSTATE_CONNECTED";
			break;
		case CnlTypes.CNL_SUBSTATE_TARGET_SLEEP:
			name = "CNL_SUBSTATE_TARGET_SLEEP";
			break;
		case CnlTypes.CNL_SUBSTATE_LOCAL_HIBERNATE:
			name = "CNL_SUBSTATE_LOCAL_HIBERNATE";
			break;
		default:
			name = "Unknown CNL sub state code" + state;
			break;
		}
		return name;
	}

	/**
	 * Main states are single bits 0x01 to 0x80, unlike the sequential TjbcTypes STATE_* values,
	 * e.g. initiator connected is 0x40 here but 7 there, so one set cannot stand in for the other.
	 */
	public static final int CNL_STATE_CLOSE					= 0x01;
	public static final int CNL_STATE_SEARCH				= 0x02;
	public static final int CNL_STATE_CONNECTION_REQUEST	= 0x04;
	public static final int CNL_STATE_ACCEPT_WAITING		= 0x08;
	public static final int CNL_STATE_RESPONSE_WAITING		= 0x10;
	public static final int CNL_STATE_RESPONDER_RESPONSE	= 0x20;
	public static final int CNL_STATE_INITIATOR_CONNECTED	= 0x40;
	public static final int CNL_STATE_RESPONDER_CONNECTED	= 0x80;
	
	/**
	 * Substate values differ from TjbcTypes SUBSTATE_*: connected is 0x1 here but 0 there, and
	 * local hibernate 0x4 here but 0x01 there, so 0x1 names different substates in the two sets.
	 */
	public static final int CNL_SUBSTATE_CONNECTED			= 0x1;
	public static final int CNL_SUBSTATE_TARGET_SLEEP		= 0x2;
	public static final int CNL_SUBSTATE_LOCAL_HIBERNATE	= 0x4;
}
