/*
 * Turns raw event packets, finished data requests or locally raised releases into one event object
 * whose type code tells which fields hold meaning. The byte-array constructor reads a five-byte
 * header and dispatches on bEvent to the indication, confirmation or error parser. Each parser
 * picks the type from the selector or error attribute, and some then copy the UID and PCL
 * parameter out at fixed offsets. Fields a path does not set keep their defaults: indexId stays
 * 0xff and the arrays stay null.
 */
package jp.co.selletor.transferjet.jetusbdrv;

public class CnlEvt {
	private static final String TAG = "CnlEvt";

	/**
	 * Type 0 matches no CnlTypes event code (those are -1, 1 to 10 and 128 to 134), so an empty
	 * event cannot be mistaken for a decoded one; toString prints it as "UNKNOWN Event0".
	 */
	static final int CNL_EVT_TYPE_EMPTY = 0;

	private int type;
	/**
	 * 0xff means no index; only indications, confirmations and control-attribute errors overwrite
	 * it, so data-request completions and vendor or data errors keep 0xff.
	 */
	private int indexId = 0xff;
	private int status;
	private long requestId;
	private int profileId;
	private int direction;
	private int fragmented;
	private long length;
	
	private byte[] targetUid;
	private byte[] pclParam;
	private int causeOrigin;
	private int causeCode;
	
	private int dormantPeriod;
	private int awakePeriod;

	CnlEvt(int type) {
		this.type = type;
	}

	/**
	 * Builds a completion event by copying the request's id, profile, direction, fragment flag,
	 * actual length and status; indexId stays 0xff and both arrays stay null.
	 */
	CnlEvt(CnlDataReq req) {
		this.type = CnlTypes.CNL_EVT_TYPE_DATA_REQ_COMP;
		this.requestId = req.getRequestId();
		this.profileId = req.getProfileId();
		this.direction = req.getDir();
		this.fragmented = req.getFragment();
		this.length = req.getActLength();
		this.status = req.getStatus();
	}

	/**
	 * Builds an event from a raw event packet:
	 * byte 0 bEvent, byte 1 index id, byte 2 selector, bytes 3-4 wLength (little endian).
	 */
	CnlEvt(byte[] evt) {
		int bEvent = evt[0] & 0xff;
		int bSelector = evt[2] & 0xff;
		int bIndexId = evt[1] & 0xff;
		// Little-endian 16-bit length, e.g. bytes 0x1c, 0x00 give 28; the parsers receive it but
		// read fixed offsets instead, and a packet shorter than 5 bytes throws
		// ArrayIndexOutOfBoundsException here.
		int bLength = (evt[3] & 0xff)
			| (evt[4] & 0xff) << 8;

		// At CnlLog's fixed DBG_ERR level this info line is dropped; only the CnlLog.e calls below
		// reach the log.
		CnlLog.i(TAG, "CreateEvent:bEvent=[" + bEvent + "] selector=[" + bSelector
				+ "] IndexId=[" + bIndexId + "] wLength=[" + bLength + "]");
		
		switch (bEvent) {
		case TjbcTypes.CNL_INDICATION:
			parseIndication(bIndexId, bSelector, bLength, evt);
			break;
		case TjbcTypes.CNL_CONFIRMATION:
			parseConfirmation(bIndexId, bSelector, bLength, evt);
			break;
		case TjbcTypes.CNL_ERROR_NOTIFY:
			parseError(bIndexId, bLength, evt);
			break;
		default:
			CnlLog.e(TAG, String.format("unsupported bEvent 0x%x", bEvent));
			type = CnlTypes.CNL_EVT_TYPE_UNKNOWN;
			break;
		}
		
	}

	private void parseIndication(int bIndexId, int bSelector, int bLength, byte[] evt) {
		indexId = bIndexId;
		
		switch (bSelector) {
		case TjbcTypes.CNL_CONNECT:
			type = CnlTypes.CNL_EVT_TYPE_CONNECT_IND;
			parseConnectInd(evt);
			break;
		case TjbcTypes.CNL_ACCEPT:
			type = CnlTypes.CNL_EVT_TYPE_ACCEPT_IND;
			parseAcceptInd(evt);
			break;
		case TjbcTypes.CNL_RELEASE:
			type = CnlTypes.CNL_EVT_TYPE_RELEASE_IND;
			// A release decoded from a packet is stamped with PCL origin, while setCnlReleaseInd
			// stamps CNL origin; causeCode stays 0 on this path.
			causeOrigin = CnlTypes.CNL_RELEASE_ORIGIN_PCL;
			parseReleaseInd(evt);
			break;
		default:
			CnlLog.e(TAG, String.format("unsupported Selector 0x%x for Indication", bSelector));
			type = CnlTypes.CNL_EVT_TYPE_UNKNOWN;
			break;			
		}
	}


	private void parseConfirmation(int bIndexId, int bSelector, int bLength, byte[] evt) {
		indexId = bIndexId;
	
		// Connect and release confirmations carry nothing parsed here; only the accept
		// confirmation copies a UID.
		switch (bSelector) {
		case TjbcTypes.CNL_CONNECT:
			type = CnlTypes.CNL_EVT_TYPE_CONNECT_COMP;
			break;
		case TjbcTypes.CNL_ACCEPT:
			type = CnlTypes.CNL_EVT_TYPE_ACCEPT_CNF;
			parseAcceptCnf(evt);
			break;
		case TjbcTypes.CNL_RELEASE:
			type = CnlTypes.CNL_EVT_TYPE_RELEASE_COMP;
			break;
		default:
			CnlLog.e(TAG, String.format("unsupported Selector 0x%x for Confirmation", bSelector));
			type = CnlTypes.CNL_EVT_TYPE_UNKNOWN;
			break;			
		}
	}

	/**
	 * Error notify: byte 5 bAttribute, byte 6 bParam, byte 7 bCode.
	 */
	private void parseError(int bIndexIdFromEvt, int bLength, byte[] evt) {
		// The packet must hold at least 8 bytes to reach bCode at index 7.
		int bAttributeFromEvt = evt[5] & 0xff;
		int bParamFromEvt = evt[6] & 0xff;
		int bCodeFromEvt = evt[7] & 0xff;
		
		// ERR is the default; the cases below may replace it with a more specific type, and then
		// status stays 0.
		type = CnlTypes.CNL_EVT_TYPE_ERR;
		
		switch (bAttributeFromEvt) {
		case TjbcTypes.ERROR_ATTR_VENDOR:
			// Vendor codes pass through as read, so status is 0 to 255, never a negative CNL_ERR
			// code; indexId keeps 0xff.
			status = bCodeFromEvt;
			break;
		case TjbcTypes.ERROR_ATTR_CTRL:
			indexId = bIndexIdFromEvt;
			switch(bCodeFromEvt) {
			case TjbcTypes.ERROR_REASON_INV_STAT:
				// Invalid state keeps type ERR with status CNL_ERR_INVSTAT (-2); the next four
				// cases change the type instead and leave status 0.
				status = CnlTypes.CNL_ERR_INVSTAT;
				break;
			case TjbcTypes.ERROR_REASON_CONNECT_TIMEOUT:
				type = CnlTypes.CNL_EVT_TYPE_CONNECT_TIMEOUT;
				break;
			case TjbcTypes.ERROR_REASON_INV_TIMER_EXPIRE:
				type = CnlTypes.CNL_EVT_TYPE_INV_TIMER_EXPIRE;
				break;
			case TjbcTypes.ERROR_REASON_CONNECT_CONFLICT:
				type = CnlTypes.CNL_EVT_TYPE_CONNECT_CONFLICT;
				break;
			case TjbcTypes.ERROR_REASON_CONNECT_ABORT:
				type = CnlTypes.CNL_EVT_TYPE_CONNECT_ABORT;
				break;
			default:
				// Any other control reason, e.g. code 1 or 2, becomes the generic CNL_ERR (-1).
				status = CnlTypes.CNL_ERR;
				break;
			}
			break;
		case TjbcTypes.ERROR_ATTR_DATA:
			type = CnlTypes.CNL_EVT_TYPE_DATA_ERROR;
			break;
		default:
			CnlLog.e(TAG, String.format("unsupported Attribute 0x%x for ErrorNotify", bAttributeFromEvt));
			type = CnlTypes.CNL_EVT_TYPE_UNKNOWN;
			break;			
		}
	}

	/**
	 * parse Byte data for ConnectIndication
	 * 
	 * @param evt target UID at offset 5, PCL parameter at offset 13
	 */
	private void parseConnectInd(byte[] evt) {
		targetUid = new byte[CnlTypes.CNL_UID_SIZE];
		pclParam = new byte[CnlTypes.CNL_PCL_PARAM_SIZE];
		
		// Bytes 5 to 12 become the UID and bytes 13 to 32 the PCL parameter, so the packet needs
		// at least 33 bytes or arraycopy throws IndexOutOfBoundsException.
		System.arraycopy(evt, 5,
				         targetUid, 0,
				         CnlTypes.CNL_UID_SIZE);
		System.arraycopy(evt, 13,
				         pclParam, 0,
				         CnlTypes.CNL_PCL_PARAM_SIZE);
	}

	/**
	 * parse Byte data for AcceptIndication
	 * 
	 * @param evt target UID at offset 5, PCL parameter at offset 13
	 */
	private void parseAcceptInd(byte[] evt) {
		targetUid = new byte[CnlTypes.CNL_UID_SIZE];
		pclParam = new byte[CnlTypes.CNL_PCL_PARAM_SIZE];
		
		// Same layout and 33-byte minimum as the connect indication.
		System.arraycopy(evt, 5,
				         targetUid, 0,
				         CnlTypes.CNL_UID_SIZE);
		System.arraycopy(evt, 13,
				         pclParam, 0,
				         CnlTypes.CNL_PCL_PARAM_SIZE);
	}

	
	private void parseAcceptCnf(byte[] evt) {
		targetUid = new byte[CnlTypes.CNL_UID_SIZE];
		
		// Only the UID, bytes 5 to 12, so at least 13 bytes are needed.
		System.arraycopy(evt, 5,
                		 targetUid, 0,
                		 CnlTypes.CNL_UID_SIZE);
	}
	
	/**
	 * parse Byte data for ReleaseIndication
	 * 
	 * @param evt PCL parameter at offset 5
	 */
	private void parseReleaseInd(byte[] evt) {
		pclParam = new byte[CnlTypes.CNL_PCL_PARAM_SIZE];
		
		// Bytes 5 to 24, so at least 25 bytes are needed.
		System.arraycopy(evt, 5,
						 pclParam, 0,
						 CnlTypes.CNL_PCL_PARAM_SIZE);

	}

	/**
	 * Restamps this event as a locally raised release with the given cause; indexId, UID and PCL
	 * parameter keep whatever they held.
	 */
	void setCnlReleaseInd(int code) {
		type = CnlTypes.CNL_EVT_TYPE_RELEASE_IND;
		causeOrigin = CnlTypes.CNL_RELEASE_ORIGIN_CNL;
		causeCode = code;
	}
	
	int getIndexId() {
		return this.indexId;
	}
	
	public int getType() {
		return this.type;
	}

	public int getStatus() {
		return this.status;
	}

	/**
	 * Returns the internal array itself, so a caller's changes show in this event; null unless a
	 * connect or accept indication or accept confirmation filled it.
	 */
	public byte[] getTargetUid() {
		return this.targetUid;
	}

	/**
	 * Internal array as well; null unless a connect, accept or release indication filled it.
	 */
	public byte[] getPclParam() {
		return this.pclParam;
	}

	public int getCauseOrigin() {
		return this.causeOrigin;
	}

	public int getCauseCode() {
		return this.causeCode;
	}

	public int getDormantPeriod() {
		return this.dormantPeriod;
	}
	
	public int getAwakePeriod() {
		return this.awakePeriod;
	}
		
	public long getRequestId() {
		return requestId;
	}
	
	public int getProfileId() {
		return profileId;
	}
	
	public int getDirection() {
		return direction;
	}
	
	public int getFragmented() {
		return fragmented;
	}
	
	public long getLength() {
		return length;
	}
	
	@Override
	public String toString() {
		String name;
		// Types without a case fall to the default with the number appended, e.g.
		// CNL_EVT_TYPE_UNKNOWN prints "UNKNOWN Event-1".
		switch (type) {
		case CnlTypes.CNL_EVT_TYPE_ERR:
	        name = "CNL Event ERR";
	        break;
        case CnlTypes.CNL_EVT_TYPE_CONNECT_COMP:
            name = "CNL_EVENT CONNECT_COMP";
            break;
        case CnlTypes.CNL_EVT_TYPE_CONNECT_CONFLICT:
            name = "CNL_EVENT CONNECT_CONFLICT";
            break;
        case CnlTypes.CNL_EVT_TYPE_CONNECT_TIMEOUT:
            name = "CNL_EVENT CONNECT_TIMEOUT";
            break;
        case CnlTypes.CNL_EVT_TYPE_CONNECT_ABORT:
            name = "CNL_EVENT CONNECT_ABORT";
            break;
        case CnlTypes.CNL_EVT_TYPE_CONNECT_IND:
            name = "CNL_EVENT CONNECT_IND";
            break;
        case CnlTypes.CNL_EVT_TYPE_ACCEPT_IND:
            name = "CNL_EVENT ACCEPT_IND";
            break;
        case CnlTypes.CNL_EVT_TYPE_ACCEPT_CNF:
            name = "CNL_EVENT ACCEPT_CNF";
            break;
        case CnlTypes.CNL_EVT_TYPE_RELEASE_IND:
            name = "CNL_EVENT RELEASE_IND";
            break;
        case CnlTypes.CNL_EVT_TYPE_RELEASE_COMP:
            name = "CNL_EVENT RELEASE_COMP";
            break;
        case CnlTypes.CNL_EVT_TYPE_POWERSAVE_IND:
            name = "CNL_EVENT POWERSAVE_IND";
            break;
        case CnlTypes.CNL_EVT_TYPE_DATA_IND:
            name = "CNL_EVENT DATA_IND";
            break;
        case CnlTypes.CNL_EVT_TYPE_DATA_REQ_COMP:
            name = "CNL_EVENT DATA_REQ_COMP";
            break;
        case CnlTypes.CNL_EVT_TYPE_INV_TIMER_EXPIRE:
            name = "CNL_EVENT INVALID_TIMER_EXPIRE";
            break;
        case CnlTypes.CNL_EVT_TYPE_SUSPEND_PORT:
            name = "CNL_EVENT SUSPEND_PORT";
            break;
        case CnlTypes.CNL_EVT_TYPE_SUSPEND_PORT_COMP:
           	name = "CNL_EVENT SUSPEND_PORT_COMP";
           	break;
        default:
        	name = "UNKNOWN Event" + type;
        	break;
		}
		return name;
	}
}
