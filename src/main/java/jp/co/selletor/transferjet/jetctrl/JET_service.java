/*
 * Holds one service registration record (vendor flags, vendor ID, protocol and protocol class with
 * their versions, and an extension length plus byte array) and converts it to and from a fixed
 * 16-byte parameter buffer. Callers build it with a public constructor or the setters, then
 * createServParamBuf allocates the buffer and fillServParamBuf writes the fields with multi-byte
 * values low byte first. The package-private byte[] constructor reads the same layout back. The
 * buffer carries only the extension length and never the extension bytes, so a record read from a
 * buffer has a length but a null extension.
 */
package jp.co.selletor.transferjet.jetctrl;

//--------------------------------------------------------------------
// サービス予約定義クラス
//
//--------------------------------------------------------------------
/**
 * JETサービス予約制御.
 * <p>
 * サービスごとの登録情報を保持するクラス
 * </p>
 *
 */
public class JET_service {

	//-------------------------------------------------------------------
	// public定数宣言
	// vendorFlagsで使用する定数 
	// JET_SCSI_TARGET, JET_SCSI_INITIATOR
	//-------------------------------------------------------------------
	public static final byte JET_OBEX_PUSH_SERVER = 0x01;
	public static final byte JET_OBEX_PUSH_CLIENT = 0x03;
	public static final byte JET_OBEX_FTP_SERVER = 0X02;
	public static final byte JET_OBEX_FTP_CLIENT = 0x04;
	
	/**
	 * The SCSI and protocol-group values reuse 0x01 and 0x02 from the OBEX group, so a flag byte
	 * alone does not tell which group it came from.
	 */
	public static final byte JET_SCSI_TARGET = 0x01;
	public static final byte JET_SCSI_INITIATOR = 0x02;
	
	public static final byte JET_OBEX = 0x01;
	public static final byte JET_SCSI = 0x02;
	
	//-------------------------------------------------------------------
	// private定数宣言
	// JETCTRL動作設定クラスのフィールドindex、長さ
	//-------------------------------------------------------------------
	private static final int SERVICE_PARAM_BUFSIZE = 16;
	
	//-------------------------------------------------------------------
	// private変数宣言
	// JETCTRLサービス動作定義クラスのフィールド
    //-------------------------------------------------------------------
	private byte vendorFlags;
	/**
	 * Carried in the buffer as four bytes at offsets 4–7, low byte first.
	 */
	private int vendorId;
	private byte protocol;
	private byte protocolVersion;
	private byte protocolClass;
	private byte protocolClassVersion;
	/**
	 * Carried in the buffer as only two bytes at offsets 12–13, so values above 0xFFFF lose their
	 * high bits on the way out.
	 */
	private int protocolExtLength;
	/**
	 * Never written into the parameter buffer. It lives only in this object and may be null.
	 */
	private byte[] extension;
	
	
	/**
	 * Builds a record with no extension, meaning length 0 and a null array.
	 */
	public JET_service(byte vendorFlags, int vendorId, byte protocol, 
			byte protocolVersion, byte protocolClass, byte protocolClassVersion){
		this.vendorFlags         = vendorFlags;
		this.vendorId            = vendorId;
		this.protocol            = protocol;
		this.protocolVersion     = protocolVersion;
		this.protocolClass       = protocolClass;
		this.protocolClassVersion= protocolClassVersion;
		this.protocolExtLength   = 0;
		this.extension           = null;
	}
	
	public JET_service(byte vendorFlags, int vendorId, byte protocol, 
			byte protocolVersion, byte protocolClass, byte protocolClassVersion,
			int protocolExtLength, byte[] extension){
		this.vendorFlags          = vendorFlags;
        this.vendorId             = vendorId;
        this.protocol             = protocol;
        this.protocolVersion      = protocolVersion;
        this.protocolClass        = protocolClass;
        this.protocolClassVersion = protocolClassVersion;
        this.protocolExtLength    = protocolExtLength;
        // The array is cloned only when the length is non-zero. With length 0 it is ignored and
        // the field stays null, while a non-zero length with a null array throws
        // NullPointerException at clone(). The length is not checked against the array's size.
        if(protocolExtLength != 0)
        	this.extension = extension.clone();
	}
	
	/**
	 * Rebuilds a record from a parameter buffer of at least 14 bytes in the layout
	 * fillServParamBuf writes. A shorter array throws ArrayIndexOutOfBoundsException, and the
	 * extension stays null.
	 */
	JET_service(byte[] buf){
		setAllFieldsFromBuf(buf);
	}
	
	public void setVendorFlags(byte vendorFlags){
		this.vendorFlags = vendorFlags;
	}
	
	public void setVendorID(int vendorId){
		this.vendorId = vendorId;
	}
	
	public void setProtocol(byte protocol){
		this.protocol = protocol;
	}
	
	public void setProtocolVersion(byte protocolVersion){
		this.protocolVersion = protocolVersion;
	}
	
	public void setProtocolClass(byte protocolClass){
		this.protocolClass = protocolClass;
	}
	
	public void setProtocolClassVersion(byte protocolClassVersion){
		this.protocolClassVersion = protocolClassVersion;
	}
	
	public void setProtocolExtension(int protocolExtLength, byte[] extension){
		this.protocolExtLength = protocolExtLength;
		// Unlike the constructor, this clones whatever the length is, so a null extension throws
		// NullPointerException here.
		this.extension         = extension.clone();
	}
	
	public byte getVendorFlags(){
		return this.vendorFlags;
	}
	
	public int getVendorID(){
		return this.vendorId;
	}
	
	public byte getProtocol(){
		return this.protocol;
	}
	
	public byte getProtocolVersion(){
		return this.protocolVersion;
	}
	
	public byte getProtocolClass(){
		return this.protocolClass;
	}

	public byte getProtocolClassVersion(){
		return this.protocolClassVersion;
	}
	
	public int getProtocolExtLength(){
		return this.protocolExtLength;
	}
	
	public byte[] getExtension(){
		// Returns the stored array itself rather than a copy, so changes the caller makes show up
		// in this record.
		return this.extension;
	}
	
	byte[] createServParamBuf(){
    	// The buffer is freshly allocated, so every byte fillServParamBuf does not set is already
    	// zero.
    	byte[] buf = new byte[SERVICE_PARAM_BUFSIZE];
    	fillServParamBuf(buf);
    	return buf;
    }
	
	/**
	 * server to obj
	 * @param buf
	 */
	private void setAllFieldsFromBuf(byte[] buf){
		this.vendorFlags = buf[0];
		// Each shifted byte is masked to undo sign extension. For buf[5] = (byte)0x80, buf[5] << 8
		// is 0xFFFF8000 and & 0xFF00 keeps 0x8000. Bytes 78 56 34 12 at offsets 4–7 give
		// 0x12345678.
		this.vendorId = (buf[4] & 0xFF) | (buf[5] << 8 & 0xFF00) |
		 (buf[6] << 16 & 0xFF0000) | ( buf[7] << 24 & 0xFF000000);
		this.protocol = buf[8];
		this.protocolVersion = buf[9];
		this.protocolClass = buf[10];
		this.protocolClassVersion = buf[11];
		// Two bytes, low first, so 0x23 then 0x01 gives 0x0123. The result always lies in
		// 0..0xFFFF.
		this.protocolExtLength = (buf[12] & 0xFF) | (buf[13] << 8 & 0xFF00);
	} 
	
	//param to byte[] is method fillServParamBuf()
	protected void fillServParamBuf(byte[] buf){
		// buf must hold at least 16 bytes. The layout is flags at 0, zeros at 1–3, vendor ID at
		// 4–7, the four protocol bytes at 8–11, extension length at 12–13, and zeros at 14–15.
		buf[0] = this.vendorFlags;
		buf[3] = 0;
		buf[2] = 0;
		buf[1] = 0;
		// Low byte first: 0x12345678 is written as 78 56 34 12.
		buf[4] = (byte)(this.vendorId & 0x000000FF);
		buf[5] = (byte)(this.vendorId >> 8 & 0x000000FF);
		buf[6] = (byte)(this.vendorId >> 16 &0x000000FF);
		buf[7] = (byte)(this.vendorId >> 24 &0x000000FF);
		buf[8] = this.protocol;
		buf[9] = this.protocolVersion;
		buf[10]= this.protocolClass;
		buf[11]= this.protocolClassVersion;
		buf[12]= (byte)(this.protocolExtLength & 0x000000FF);
		buf[13]= (byte)(this.protocolExtLength >> 8 & 0x000000FF);
		buf[15]= 0;
		buf[14]= 0;
	}
	
	private void dumpService(){
		System.out.printf( "vendor flags         = 0x%02x\n", vendorFlags );
		System.out.printf( "vendor ID            = 0x%08x\n", vendorId );
		System.out.printf( "protocol             = 0x%02x\n", protocol );
		System.out.printf( "protocolVersion      = 0x%02x\n", protocolVersion );
		System.out.printf( "protocolClass        = 0x%02x\n", protocolClass );
		System.out.printf( "protocolClassVersion = 0x%02x\n", protocolClassVersion );
		System.out.printf( "protocolExtLength    = 0x%04x\n", protocolExtLength );
		// Prints only the first two extension bytes, as signed decimal values.
		if(protocolExtLength > 0){
			System.out.println( "extension          ="+extension[0]+" "+extension[1]+"..."
					);
		}
	}
	
	/**
	 * Builds the same text as dumpService, but into a String instead of printing it.
	 */
	private String getServiceString(){
		String str = new String("");
		str += String.format( "vendor flags         = 0x%02x\n", vendorFlags );
		str += String.format( "vendor ID            = 0x%08x\n", vendorId );
		str += String.format( "protocol             = 0x%02x\n", protocol );
		str += String.format( "protocolVersion      = 0x%02x\n", protocolVersion );
		str += String.format( "protocolClass        = 0x%02x\n", protocolClass );
		str += String.format( "protocolClassVersion = 0x%02x\n", protocolClassVersion );
		str += String.format( "protocolExtLength    = 0x%04x\n", protocolExtLength );
		if(protocolExtLength > 0){
			str += String.format( "extension          ="+extension[0]+" "+extension[1]+"..."
					);
		}
		return str;
	}
}
