package jp.co.selletor.transferjet.jetctrl;

import java.io.UnsupportedEncodingException;

/**
 * This class represents information for TransferJet device/application with.
 */

public class JET_devInfo {
	/**
	 * Each name takes a fixed 256-byte slot after an 8-byte numeric header, so DEVINFO_BUFSIZE is
	 * 8 + 256 + 256 = 520. JET_event relies on this same 520-byte size.
	 */
	private static final int NAME_SIZE = 256;
	private static final int VENDOR_NAME_OFFSET = 8; // label offset
	private static final int PRODUCT_NAME_OFFSET = VENDOR_NAME_OFFSET + NAME_SIZE; //label offset
	private static final int DEVINFO_BUFSIZE = PRODUCT_NAME_OFFSET + NAME_SIZE; // buffer size

	private int vendorId;					// 4byte : [0-3]
	private short productClass;		// 2byte : [4-5]
	private short productId;			// 2byte : [6-7]
	private String vendorName;			// 256byte : [8-263]
	private String productName;		// 256byte : [264-519]

	/**
	 * Initialize variables.
	 *
	 * @param vendorID
	 * @param productClass
	 * @param productID
	 * @param vendorName
	 * @param productName
	 */
	public JET_devInfo (int vendorID, short productClass, short productID, String vendorName, String productName) {
		this.vendorId = vendorID;
		this.productClass = productClass;
		this. productId = productID;
		// new String(null) throws NullPointerException, so both names must be non-null here and in
		// the setters.
		this.vendorName = new String(vendorName);
		this.productName = new String(productName);
	}

	/**
	 * Initialize variables.
	 *
	 * @param origBuf Buffer used for initialization
	 */

	JET_devInfo (byte[] origBuf) {
		// The buffer layout is vendorId at [0-3], productClass at [4-5], productId at [6-7], then
		// the two name slots.
		setAllFieldsFromBuf(origBuf);
	}
	
	/**
	 * Set the vendor ID of the specified device info.
	 *
	 * @param vendorID The specified vendor ID
	 */
	public void setVendorId(int vendorID) {
		this.vendorId = vendorID;
	}

	/**
	 * Set the product class of the specified device info.
	 *
	 * @param productClass The specified product class
	 */
	public void setProductClass(short productClass) {
		this.productClass = productClass;
	}

	/**
	 * Set the product ID of the specified device info.
	 *
	 * @param productID The specified product ID
	 */
	public void setProductID(short productID) {
		this.productId = productID;
	}

	/**
	 * Set the vendor name of the specified device info.<br>
	 * The vendor name is in the 256 ASCII characters<br>
	 * @param vendorName The specified vedor name
	 */
	public void setVendorName(String vendorName) {
		this.vendorName = new String(vendorName);
	}

	/**
	 * Set the product name of the specified device info.<br>
	 * The product name is in the 256 ASCII characters<br>
	 * @param productName The specified product name
	 */
	public void setProductName(String productName) {
		this.productName = new String(productName);
	}
	
	/**
	 * Return the vendor ID of the device info.
	 *
	 * @return the vendor ID
	 */
	public int getVendorID() {
		return this.vendorId;
	}

	/**
	 * Return the product class of the device info.
	 * @return the product class
	 */
	public short getProductClass() {
		return this.productClass;
	}

	/**
	 * Return the product ID of the device info.
	 *
	 * @return the product ID
	 */
	public short getProductID() {
		return this.productId;
	}
	
	/**
	 * Return the vendor name of the device info.
	 *
	 * @return the vendor name
	 */
	public String getVendorName() {
		return this.vendorName;
	}

	/**
	 * Return the product name of the device info.
	 *
	 * @return the product name
	 */
	public String getProductName() {
		return this.productName;
	}
	
	/**
	 * The new array starts zeroed, so the byte after a name shorter than 256 is zero, and that is
	 * what the parser stops on.
	 */
	byte[] createDevInfoBuf() {	// package private
		byte[] newBuf = new byte[DEVINFO_BUFSIZE];
		fillDevInfoBuf(newBuf);

		return newBuf;
	}

	private void setAllFieldsFromBuf(byte[] origBuf) {
		// A buffer shorter than 520 bytes is only logged. The fields keep their current values,
		// which are 0 and null when called from the constructor.
		if (origBuf.length < DEVINFO_BUFSIZE) {
			System.out.println("short devinfo buffer");
		} else {
			// command base of JET_devInfo
		    this.vendorId = ((int)origBuf[0] & 0xff) | (((int)origBuf[1] << 8) & 0xff00) 			// vendorId 4byte
		    	 		| (((int)origBuf[2] << 16) & 0xff0000) | (( (int)origBuf[3] << 24) & 0xff000000);
		    
		    // All numbers are little-endian. Masking each shifted byte drops the sign extension of
		    // a negative Java byte. Example: bytes 0x34, 0x12 give 0x1234.
		    this.productClass = (short)(((int)origBuf[4] & 0xff) | (((int)origBuf[5] << 8) & 0xff00));			// prodClass 2byte
		    this.productId = (short)(((int)origBuf[6] & 0xff) | (((int)origBuf[7] << 8) & 0xff00));			// prodId 2byte
		    int nullPos;
	                try {
	                	// vendorName
			    for (nullPos = 0; nullPos < NAME_SIZE; nullPos++) {
				// The scan stops at the first zero byte. If a slot has none, nullPos ends at 256
				// and the whole slot becomes the name.
				if (origBuf[VENDOR_NAME_OFFSET + nullPos] == (byte)0) {
					break;
				}
			    }
			    // Bytes of 0x80 and above decode to the replacement character under US-ASCII.
			    this.vendorName = new String(origBuf, VENDOR_NAME_OFFSET, nullPos, "US-ASCII");
			    // prodName
			    for (nullPos = 0; nullPos < NAME_SIZE; nullPos++) {
				if (origBuf[PRODUCT_NAME_OFFSET + nullPos] == (byte)0) {
					break;
				}
			    }
	                    this.productName = new String(origBuf, PRODUCT_NAME_OFFSET, nullPos, "US-ASCII");
	        	    
	                } catch (UnsupportedEncodingException e){
	                	// US-ASCII is a charset every Java platform must support. If this branch
	                	// did run, any name already decoded would stay set.
	                	System.out.println(e.getMessage());
	                }
		}
	}

	private void fillDevInfoBuf(byte[] newBuf) {
		// As in parsing, a short buffer is logged and left untouched.
		if (newBuf.length < DEVINFO_BUFSIZE) {
			System.out.println("short devinfo buffer");
		} else {
			// command base
		    newBuf[0] = (byte)(this.vendorId & 0xff);			//vendorId 4byte
		    // This is the inverse of the parse, least significant byte first. Example: vendorId
		    // 0x12345678 is written as 78 56 34 12.
		    newBuf[1] = (byte)((this.vendorId >> 8) & 0xff);
		    newBuf[2] = (byte)((this.vendorId >> 16) & 0xff);
		    newBuf[3] = (byte)((this.vendorId >> 24) & 0xff);
		    
		    newBuf[4] = (byte)(this.productClass & 0xff);	//prodClass 2byte
		    newBuf[5] = (byte)((this.productClass >> 8) & 0xff);
		    
		    newBuf[6] = (byte)(this.productId & 0xff);			//prodId 2byte
		    newBuf[7] = (byte)((this.productId >> 8) & 0xff);
		    
	            try{
	    		    //vendorName 256byte
	                    byte[] nameChars = this.vendorName.getBytes("US-ASCII");
	                    // Names longer than 256 bytes are cut to 256. A name of exactly 256 bytes
	                    // fills its slot with no zero byte. getBytes encodes non-ASCII characters
	                    // as '?'.
	                    int nameLength = (NAME_SIZE > nameChars.length) ? nameChars.length : NAME_SIZE;
	                    for(int cnt = 0; cnt < nameLength; cnt++){
	                    	newBuf[cnt + VENDOR_NAME_OFFSET] = nameChars[cnt];
	                    }
	    		    //product name 256byte
	                    nameChars = this.productName.getBytes("US-ASCII");
	                    nameLength = (NAME_SIZE > nameChars.length) ? nameChars.length : NAME_SIZE;
	                    for(int cnt = 0; cnt < nameLength; cnt++){
	                    	newBuf[cnt + PRODUCT_NAME_OFFSET] = nameChars[cnt];
	                    }
	        	    
	                }catch(UnsupportedEncodingException e){
	                	System.out.println(e.getMessage());
	                }
		}
	}

	// for original dump
	private void dumpDevInfo() {
		// %x on a negative short prints the 16-bit unsigned form, so -1 shows as ffff.
		System.out.printf("vendorId     = 0x%08x\n", this.vendorId);
		System.out.printf("productClass = 0x%04x\n", this.productClass);
		System.out.printf("productId    = 0x%04x\n", this.productId);
		System.out.println("VendorName   : " + this.vendorName);
		System.out.println("ProdName     : " + this.productName);
    }

	// for getting devinfo-string
	private String getDevInfoString() {
		String devInfoStr = new String("");
		devInfoStr += String.format("vendorId     = 0x%08x\n", this.vendorId);
		devInfoStr += String.format("productClass = 0x%04x\n", this.productClass);
		devInfoStr += String.format("productId    = 0x%04x\n", this.productId);
		devInfoStr += "VendorName   : " + this.vendorName + "\n";
		devInfoStr += "ProdName     : " + this.productName + "\n";
		return devInfoStr;
    }
}
