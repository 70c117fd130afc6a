package jp.co.selletor.tjetservice.state;

import android.os.Build;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/**
 * Capability File 
 * 
 */
public class Capability {

	/**
	 * isCapability compares against this type ignoring case, so "X-OBEX/Capability" also matches.
	 */
	public static final String TYPE = "x-obex/capability";
	public static final String NAME = "capability.xml";

	private String capability;

	/**
	 * Capability Constructor
	 */
	public Capability() {
		/* XML format character string for Capability Object transfer */
		StringBuilder stbCapability = new StringBuilder(500);
		stbCapability.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		stbCapability.append("<Capability Version=\"1.0\">\n");
		stbCapability.append("<General>\n");
		stbCapability.append("<SN>" + Build.ID + "</SN>\n");// Serial number
		stbCapability.append("<Manufacturer>" + Build.MANUFACTURER
				+ "</Manufacturer>\n");// Manufacturer name
		stbCapability.append("<Model>" + Build.MODEL + "</Model>\n");// Model name
		stbCapability.append("</General>\n");
		stbCapability.append("</Capability>\n");
		// The text is built once per instance, so getLength and getStream both read the same fixed
		// string.
		capability = stbCapability.toString();
		TjetLog.d("Capability", capability);
	}

	/**
	 * Get Capability Object length
	 * @return Capability length
	 */
	public int getLength() {
		return capability.getBytes().length;
	}

	/**
	 * Get Capability Object data stream
	 * @return Capability stream
	 */
	public InputStream getStream() {
		return new ByteArrayInputStream(capability.getBytes());
	}

	/**
	 * Judge MimeType is Capability
	 * @param p_type	MimeType
	 * @return true:Capability false:not Capability
	 */
	public static boolean isCapability(String p_type) {
		boolean bRet = false;
		TjetLog.i("Capability", "isCapability(\"" + p_type + "\") start.");

		// equalsIgnoreCase returns false for null, so a null MIME type is reported as not a
		// capability.
		if (TYPE.equalsIgnoreCase(p_type)) {
			bRet = true;
		}
		TjetLog.i("Capability", "isCapability(\"" + p_type + "\") returns "
				+ bRet);
		return bRet;
	}
}
