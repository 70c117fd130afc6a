package jp.co.selletor.transferjet.jetctrl;

import java.io.ByteArrayInputStream;

/**
 *  This class has a variable that passes the event to event listener.
 */
public class JET_event {
	public static final byte JET_CBK_CAT_CTRL_INST = 1;
	public static final byte JET_CBK_CAT_APP_INST = 2;
	public static final byte JET_CBK_PRI_IND = 1;
	public static final byte JET_CBK_PRI_CNF = 3;

	public static final byte JET_SERVICE_STOPPED = 0;
	public static final byte JET_SERVICE_NOT_STOPPED = 1;
	public static final byte JET_HIGH_PRIORITY = 1;
	public static final byte JET_LOW_PRIORITY = 2;
	public static final byte JET_ORIGIN_BY_INTENT = 1;
	public static final byte JET_ORIGIN_BY_PEER = 2;
	public static final byte JET_ORIGIN_BY_TIMEOUT = 3;
	
	public static final byte JET_CBK_SUBTYPE_EVT_CONNECT = (byte)0x01;
	public static final byte JET_CBK_SUBTYPE_EVT_AUTH_START = (byte)0x02;
	public static final byte JET_CBK_SUBTYPE_EVT_AUTH_COMP = (byte)0x03;
	public static final byte JET_CBK_SUBTYPE_EVT_SELECT_SERVICE = (byte)0x04;
	public static final byte JET_CBK_SUBTYPE_EVT_WAIT_START_AS_HIGH = (byte)0x05;
	public static final byte JET_CBK_SUBTYPE_EVT_WAIT_START_AS_LOW = (byte)0x06;
	public static final byte JET_CBK_SUBTYPE_EVT_WAIT_STOP = (byte)0x07;
	public static final byte JET_CBK_SUBTYPE_EVT_SERVICE_START = (byte)0x08;
	public static final byte JET_CBK_SUBTYPE_EVT_SERVICE_STOP = (byte)0x09;
	public static final byte JET_CBK_SUBTYPE_EVT_ABORT = (byte)0x0a;
	public static final byte JET_CBK_SUBTYPE_EVT_RELEASE = (byte)0x0b;
	public static final byte JET_CBK_SUBTYPE_EVT_PENDING = (byte)0x0c;
	public static final byte JET_CBK_SUBTYPE_EVT_ERROR = (byte)0x0d;

	/**
	 * One available-service entry is 540 bytes: app ID, service ID and two more bytes (4), then a
	 * 520-byte devInfo, then a 16-byte service parameter.
	 */
	private static final int AVAILSERV_BUFSIZE = 540;
	/**
	 * This must equal the buffer size JET_devInfo parses (8 + 256 + 256), or its constructor only
	 * logs and leaves the names null.
	 */
	private static final int DEVINFO_BUFSIZE = 520;
	private static final int SERVPARAM_BUFSIZE = 16;

	/**
	 * AUTH_START data is an 8-byte UID followed by a 520-byte devInfo, so it needs at least 528
	 * bytes.
	 */
	private static final int UID_SIZE = 8;
	private static final int SELECT_HEAD_SIZE = 4;
	private static final int AVAIL_HEAD_SIZE = 4;

	private byte category;
	private byte index;
	private byte type;
	private byte result;
	private int length;
	private byte eventData[];

	/**
	 * Initialize variables.
	 *
	 * @param category The category
	 * @param index The index
	 * @param type The event type
	 * @param result The result of event
	 * @param length The length
	 * @param embeddedData Data that is contained in events (if any)
	 */
	JET_event(byte category, byte index, byte type, byte result, int length, byte[] embeddedData) {
		this.category = category;
		this.index = index;
		this.type = type;
		this.result = result;
		this.length = length;
		// eventData stays null when length is 0 or less, or when no data is given. Every data
		// accessor then throws INVALID_INDEX. The clone keeps later changes to the caller's array
		// out of this event. Bounds checks use the array's own length, not this length field.
		if (0 < length) {
			if(null != embeddedData)
				{
				this.eventData = embeddedData.clone();
				}
			}
	}

	/**
	 * Return the category that indicates to which TransferJet system (the control or application) an acquired event belongs.
	 *
	 * @return The category
	 */
	public byte getCategory() {
		return category;
	}

	/**
	 * Return the byte value indicating the index of the TransferJet system which the event belongs to.  The range of the value is 0-255.
	 *
	 * @return The index of the TransferJet system which the event belongs to
	 */
	public byte getIndex() {
		return this.index;
	}

	/**
	 * Return the byte value indicating the code of the event type.
	 *
	 * @return The code of event type
	 */
	public byte getTypeCode() {
		// The type byte packs a 6-bit code in bits 0-5 and a 2-bit primitive in bits 6-7. Example:
		// 0xC1 gives code 0x01 (CONNECT).
		return (byte)(type & 63);
	}

	/**
	 * Return the byte value indicating the primitive of the event type.
	 *
	 * @return The primitive of event type
	 */
	public byte getTypePrimitive() {
		// Masking with 3 after the shift removes the sign bits that a negative byte brings in.
		// Example: 0xC1 gives 3 (JET_CBK_PRI_CNF).
		return (byte)((type >> 6) & 3);
	}

	/**
	 * Return the result of event.
	 *
	 * @return The result of event
	 */
	public byte getResult() {
		return this.result;
	}

	/**
	 * Return the length.
	 *
	 * @return the length
	 */
	private int getLength() {
		return this.length;
	}

	/*
	 * get event specific data
	 */

	/* for CONNECT Event(0x01) */
	/**
	 * Return the priority that is used when the control system starts the connection to the peer device.
	 * This value is valid only when the type of an event is EVT_CONNECT
	 *
	 * @return JET_HIGH_PRIORITY : High priority, JET_LOW_PRIORITY : Low priority
	 * @throws JET_eventException : The data is invalid
	 */
	public byte getPriority() throws JET_eventException {
		// Every event-specific accessor checks the type code first, so a call on the wrong event
		// throws INVALID_TYPE before any data is read.
		if (this.getTypeCode() != JET_CBK_SUBTYPE_EVT_CONNECT) {
			throw new JET_eventException(JET_eventException.INVALID_TYPE);
		}
		return get1stByte();
	}

	/**
	 * Return the byte value of the TransferJet Class Protocol version, which the control system supports.<br/>
	 * This value is valid only when an event type is EVT_CONNECT
	 *
	 * @return The TransferJet Class Protocol version
	 * @throws JET_eventException : The data is invalid
	 */
	public byte getPclcVersion() throws JET_eventException {
		if (this.getTypeCode() != JET_CBK_SUBTYPE_EVT_CONNECT) {
			throw new JET_eventException(JET_eventException.INVALID_TYPE);
		}
		return get2ndByte();
	}

	/* for AUTH_START Event (0x02)*/
	/**
	 * Return the 8-byte array which indicates the UID (Unique ID) of the TransferJet application that attemps the authentication.
	 * This value is valid only when an event type is EVT_AUTH_START
	 *
	 * @return The 8-byte array which indicates the UID of the TransferJet application
	 * @throws JET_eventException : The data is invalid
	 */
	public byte[] getTargetUID() throws JET_eventException {
		if (this.getTypeCode() != JET_CBK_SUBTYPE_EVT_AUTH_START) {
			throw new JET_eventException(JET_eventException.INVALID_TYPE);
		}
		return getRangedData(0, UID_SIZE);
	}

	/**
	 * Return the JET_devInfo object of the TransferJet application which requested for the authentication.
	 * This value is valid only when an event type is EVT_AUTH_START.
	 *
	 * @return The JET_devInfo object of the TransferJet application
	 * @throws JET_eventException : The data is invalid
	 */
	public JET_devInfo getTargetDevInfo() throws JET_eventException {
		if (this.getTypeCode() != JET_CBK_SUBTYPE_EVT_AUTH_START) {
			throw new JET_eventException(JET_eventException.INVALID_TYPE);
		}
		// The devInfo starts right after the UID at offset 8. Less than 528 bytes of data throws
		// DATA_OVERFLOW.
		return new JET_devInfo(getRangedData(UID_SIZE, DEVINFO_BUFSIZE));
	}

	/* for SELECT_SERVICE Event (0x04)*/
	/**
	 * Return the number of available services provided by the peer device.
	 * This value is valid only when an event type is EVT_SELECT_SERVICE.
	 *
	 * @return The number of available services
	 * @throws JET_eventException : The data is invalid
	 */
	public byte getAvailableServiceNum() throws JET_eventException {
		if (this.getTypeCode() != JET_CBK_SUBTYPE_EVT_SELECT_SERVICE) {
			throw new JET_eventException(JET_eventException.INVALID_TYPE);
		}
		return get1stByte();
	}
	/**
	 * Return the byte value indicating the application ID in the event type: select service
	 * @param index The specified order
	 * @return The application ID
	 * @throws JET_eventException : The data is invalid
	 */
	public byte getAvailableAppId(byte index) throws JET_eventException {
		if (this.getTypeCode() != JET_CBK_SUBTYPE_EVT_SELECT_SERVICE) {
			throw new JET_eventException(JET_eventException.INVALID_TYPE);
		}
		if (index < 0 || this.getAvailableServiceNum() <= index) {
			throw new JET_eventException(JET_eventException.INVALID_INDEX);
		}
		// Entries follow a 4-byte header, and entry n starts at n * 540 + 4. Example: for index 2
		// the app ID is byte 1084.
		return getNthByte(index * AVAILSERV_BUFSIZE + SELECT_HEAD_SIZE);
	}
	/**
	 * Return the byte value indicating the Service ID type: select service
	 * @param index The specified order
	 * @return The Service ID type.
	 * @throws JET_eventException : The data is invalid
	 */
	public byte getAvailableServId(byte index) throws JET_eventException {
		if (this.getTypeCode() != JET_CBK_SUBTYPE_EVT_SELECT_SERVICE) {
			throw new JET_eventException(JET_eventException.INVALID_TYPE);
		}
		if (index < 0 || this.getAvailableServiceNum() <= index) {
			throw new JET_eventException(JET_eventException.INVALID_INDEX);
		}
		// The service ID is the byte after the app ID. For index 0 that is byte 5.
		return getNthByte((index * AVAILSERV_BUFSIZE) + SELECT_HEAD_SIZE + 1);
	}
	/**
	 * Return the JET_devInfo object of the TransferJet application who provides the available service.
	 * @param index The specified order
	 * @return the JET_devInfo object of the TransferJet application who provides the available service
	 * @throws JET_eventException : The data is invalid
	 */
	public JET_devInfo getAvailableServDevInfo(byte index) throws JET_eventException {
		if (this.getTypeCode() != JET_CBK_SUBTYPE_EVT_SELECT_SERVICE) {
			throw new JET_eventException(JET_eventException.INVALID_TYPE);
		}
		if (index < 0 || this.getAvailableServiceNum() <= index) {
			throw new JET_eventException(JET_eventException.INVALID_INDEX);
		}
		// The devInfo sits 4 bytes into the entry. For index 0 it spans bytes 8 to 527.
		return new JET_devInfo(getRangedData((index * AVAILSERV_BUFSIZE) + SELECT_HEAD_SIZE + 4, DEVINFO_BUFSIZE));
	}
	/**
	 * Return the JET_service object that contains the parameter of the available service.
	 * @param index The specified order
	 * @return The JET_service object that contains the parameter of the available service
	 * @throws JET_eventException : The data is invalid
	 */
	public JET_service getAvailableServ(byte index) throws JET_eventException {
		if (this.getTypeCode() != JET_CBK_SUBTYPE_EVT_SELECT_SERVICE) {
			throw new JET_eventException(JET_eventException.INVALID_TYPE);
		}
		if (index < 0 || this.getAvailableServiceNum() <= index) {
			throw new JET_eventException(JET_eventException.INVALID_INDEX);
		}
		// The service parameter follows the devInfo. For index 0 it spans bytes 528 to 543, ending
		// where entry 1 begins at 544.
		return new JET_service(getRangedData((index * AVAILSERV_BUFSIZE) + SELECT_HEAD_SIZE + 4 + DEVINFO_BUFSIZE, SERVPARAM_BUFSIZE));
	}

	/* for WAIT_START as High(0x05), as Low(0x06), SERVICE_START (0x08) */
	/**
	 * Return the JET_service object that contains the parameter of the selected service.
	 * @return The JET_service object that contains the parameter of the selected service
	 * @throws JET_eventException : The data is invalid
	 */
	public JET_service getService() throws JET_eventException {
		if ((this.getTypeCode() != JET_CBK_SUBTYPE_EVT_WAIT_START_AS_HIGH) &&
			 (this.getTypeCode() != JET_CBK_SUBTYPE_EVT_WAIT_START_AS_LOW) &&
			 (this.getTypeCode() != JET_CBK_SUBTYPE_EVT_SERVICE_START)) {
			throw new JET_eventException(JET_eventException.INVALID_TYPE);
		}
		// The 16-byte parameter comes first. Its protocol extension length decides how many
		// following bytes are read as the extension.
		JET_service newService = new JET_service(getRangedData(0, SERVPARAM_BUFSIZE));
		int protExtLength = newService.getProtocolExtLength();
		if ( protExtLength != 0) {
			// The extension is read from offset 16, so the data must hold 16 + protExtLength
			// bytes. Example: an extension length of 10 needs 26 bytes.
			newService.setProtocolExtension((short)protExtLength, getRangedData(SERVPARAM_BUFSIZE, protExtLength));
		}
		return newService;
	}

	/* for EVT_ABORT (0x0a), RELEASE (0x0b)*/
	/**
	 * Return the byte value indicating where a service stop request is issued.
	 * This value is valid if an event type is EVT_ABORT or EVT_RELEASE.
	 * @return JET_ORIGIN_BY_INTENT : The service stop request is issued with the APIs/messages specified by the generic specification.
	 *			JET_ORIGIN_BY_PEER : The service stop request is issued from the peer device.
	 *			JET_ORIGIN_BY_TIMEOUT : The service stop request is issued depending on communication timeout.
	 * @throws JET_eventException : The data is invalid
	 */
	public byte getOrigin() throws JET_eventException {
		if ((this.getTypeCode() != JET_CBK_SUBTYPE_EVT_ABORT) &&
		     (this.getTypeCode() != JET_CBK_SUBTYPE_EVT_RELEASE)) {
			throw new JET_eventException(JET_eventException.INVALID_TYPE);
		}
		return get1stByte();
	}

	/**
	 * Return the byte value indicating whether the service started has been stopped.
	 * This value is valid if an event type is EVT_ABORT or EVT_RELEASE.
	 *
	 * @return JET_SERVICE_STOPPED(0) : The service has already been stopped. JET_SERVICE_NOT_STOPPED(1) : The service has not been stopped.
	 * @throws JET_eventException : The data is invalid
	 */
	public byte getServiceStopped() throws JET_eventException {
		if ((this.getTypeCode() != JET_CBK_SUBTYPE_EVT_ABORT) &&
		     (this.getTypeCode() != JET_CBK_SUBTYPE_EVT_RELEASE)) {
			throw new JET_eventException(JET_eventException.INVALID_TYPE);
		}
		return get2ndByte();
	}

	/* for EVT_PENDING (0x0c)*/
	/**
	 * Return the byte value indicating the length of the pending duration in Second Unit.
	 * @return The length of the pending duration
	 * @throws JET_eventException : The data is invalid
	 */
	public byte getPendingPeriod() throws JET_eventException {
		if (this.getTypeCode() != JET_CBK_SUBTYPE_EVT_PENDING) {
			throw new JET_eventException(JET_eventException.INVALID_TYPE);
		}
		return get1stByte();
	}

	/*
	 *  private method
	 *  (if custom data is byte type single element, directly access)
	 */
	private byte get1stByte() throws JET_eventException {
		// Missing data throws INVALID_INDEX and data that is too short throws DATA_OVERFLOW. The
		// two other helpers below keep the same split.
		if (this.eventData == null) {
			throw new JET_eventException(JET_eventException.INVALID_INDEX, "get1stByte(): this.eventData==null");
		}
		if (this.eventData.length < 1) {
			throw new JET_eventException(JET_eventException.DATA_OVERFLOW);
		}
		return this.eventData[0];
	 }
	private byte get2ndByte() throws JET_eventException {
		if (this.eventData == null) {
			throw new JET_eventException(JET_eventException.INVALID_INDEX, "get2ndByte(): this.eventData==null");
		}
		if (this.eventData.length < 2) {
			throw new JET_eventException(JET_eventException.DATA_OVERFLOW);
		}
		return this.eventData[1];
	}
	private byte getNthByte(int index) throws JET_eventException {
		if (this.eventData == null) {
			throw new JET_eventException(JET_eventException.INVALID_INDEX, "getNthByte(): this.eventData==null");
		}
		// A valid index is strictly less than the data length.
		if (this.eventData.length <= index) {
			throw new JET_eventException(JET_eventException.DATA_OVERFLOW);
		}
		return this.eventData[index];
	}
	/*
	 * private method
	 * (if custom data is byte type range, get copy)
	 */
	private byte[] getRangedData(int offset, int length) throws JET_eventException {
		if (this.eventData == null) {
			throw new JET_eventException(JET_eventException.INVALID_INDEX, "getRangedData(): this.eventData==null");
		}
		// The whole range offset..offset+length must lie inside eventData. Past this check, the
		// stream read below can fill all length bytes.
		if (this.eventData.length < offset + length) {
			throw new JET_eventException(JET_eventException.DATA_OVERFLOW);
		}
		// The caller gets a new array, so changing it cannot alter this event's data.
		ByteArrayInputStream bais = new ByteArrayInputStream(this.eventData, offset, length);
		byte[] copyBuf = new byte[length];
		bais.read(copyBuf, 0, length);
		return copyBuf;
	}
}
