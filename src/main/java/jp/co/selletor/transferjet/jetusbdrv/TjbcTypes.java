/*
 * Wire-level codes for the device's control transfers and event packets: request types, request
 * and selector codes, event kinds, states, error attributes and reasons, and payload lengths.
 * CnlEvt matches event packet bytes against these values, while CnlTypes holds the separate
 * driver-side codes.
 */
package jp.co.selletor.transferjet.jetusbdrv;

public interface TjbcTypes {
	/**
	 * Standard USB bmRequestType bytes: 0xa1 is device-to-host, class request, interface
	 * recipient, and 0x21 is the same for host-to-device.
	 */
	public static final int bmRequestTypeIn	= 0xa1;
	public static final int bmRequestTypeOut	= 0x21;

	public static final int GET_UID = 0;
	public static final int GET_STATE = 0;
	public static final int GET_OWN_UID = 2;
	public static final int GET_CNL_STATE = 3;
	
	public static final int CNL_INIT = 0;
	/**
	 * Also the selector values CnlEvt reads from byte 2 of an event packet.
	 */
	public static final int CNL_CONNECT = 1;
	public static final int CNL_ACCEPT = 2;
	public static final int CNL_RELEASE = 3;
	public static final int CNL_POWERSAVE = 4;
	public static final int CNL_WAKE = 5;
	public static final int CNL_CLOSE = 6;

	/**
	 * bEvent values at byte 0 of an event packet; CnlEvt logs any other value and marks the event
	 * unknown.
	 */
	public static final int CNL_INDICATION = 0;
	public static final int CNL_CONFIRMATION = 1;
	public static final int CNL_ERROR_NOTIFY = 2;

	public static final int CTRL_INDEX_MAX = 0x7f;

	public static final int SUBSTATE_CONNECTED = 0;
	public static final int SUBSTATE_LOCAL_HIBERNATE = 0x01;
	public static final int SUBSTATE_TARGET_SLEEP = 0x02;
	
	public static final int STATE_OUT_OF_SERVICE      = 0;
	public static final int STATE_CLOSE               = 1;
	public static final int STATE_SEARCH              = 2;
	public static final int STATE_CONNECTION_REQUEST  = 3;
	public static final int STATE_ACCEPT_WAITING      = 4;
	public static final int STATE_RESPONSE_WAITING    = 5;
	public static final int STATE_RESPONDER_RESPONSE  = 6;
	public static final int STATE_INITIATOR_CONNECTED = 7;
	public static final int STATE_RESPONDER_CONNECTED = 8;

	/**
	 * Attribute at byte 5 of an error notify; under the vendor attribute CnlEvt copies the code
	 * byte straight into status.
	 */
	public static final int ERROR_ATTR_CTRL = 0;
	public static final int ERROR_ATTR_DATA = 1;
	public static final int ERROR_ATTR_VENDOR = 0xf0;
	public static final int ERROR_ATTR_UNKNOWN = 0xff;

	/**
	 * Reason values repeat across groups, e.g. 3 is both CONNECT_TIMEOUT and BAD_DATA_HEADER;
	 * CnlEvt reads reasons only under ERROR_ATTR_CTRL.
	 */
	public static final int ERROR_REASON_INV_STAT = 0;
	public static final int ERROR_REASON_PROTOCOL = 1;
	public static final int ERROR_REASON_SEQUENCE = 2;
	public static final int ERROR_REASON_SEND_TIMEOUT = 1;
	public static final int ERROR_REASON_CONNECT_TIMEOUT = 3;
	public static final int ERROR_REASON_INV_TIMER_EXPIRE = 4;
	public static final int ERROR_REASON_CONNECT_CONFLICT = 5;
	public static final int ERROR_REASON_CONNECT_ABORT = 6;
	public static final int ERROR_REASON_BAD_DATA_HEADER = 3;
	public static final int ERROR_REASON_DATA_HEADER_SIZE = 2;
	public static final int ERROR_REASON_DATA_SIZE = 4;	

	public static final int CNL_CTRL_REQUEST = 0;
	public static final int CNL_CTRL_RESPONSE = 1;


	/* TJBC Frame size on the byte */
	public static final int CNL_HEADER_SIZE	= 13;

	public static final int CNL_GET_UID_LEN = 8;
	public static final int CNL_GET_STATE_LEN = 1;
	public static final int CNL_INIT_LEN = 0;
	/**
	 * 28 is an 8-byte UID plus a 20-byte PCL parameter, matching CnlTypes.CNL_UID_SIZE and
	 * CNL_PCL_PARAM_SIZE.
	 */
	public static final int CNL_CONNECT_LEN = 28;
	public static final int CNL_ACCEPT_LEN = 28;
	public static final int CNL_RELEASE_LEN = 20;
	public static final int CNL_POWERSAVE_LEN = 4;
	public static final int CNL_WAKE_LEN = 0;
	public static final int CNL_CLOSE_LEN = 0;
	public static final int CNL_ACCEPTRES_LEN = 8;

	// Signature bytes "TJBC"
	public static final byte[] CNL_SIGNATURE = {0x54, 0x4a, 0x42, 0x43};
}
