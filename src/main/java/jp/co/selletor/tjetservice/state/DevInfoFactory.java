/*
 * Keeps one shared device-information object for the process, reached through the single enum
 * constant. setDeviceName creates it or renames it, and getInstance creates it if absent, then on
 * each call rewrites its vendor and product fields from preferences in TOL mode or from the fixed
 * constants otherwise. Both methods lock the same instance, and every caller gets and changes the
 * same object.
 */
package jp.co.selletor.tjetservice.state;

import android.content.Context;
import android.os.Build;

import jp.co.selletor.tjetservice.custom.Preferences;

public enum DevInfoFactory {
	INSTANCE;

	private static final int    VENDORID     = 0x0012;
	private static final short  PRODUCTCLASS = (short)0xffff;
	private static final short  PRODUCTID    = 0x0003;
	private static final String VENDORNAME   = "TOSHIBA";

	public static final String DEFVALUE_DEVICENAME = Build.MODEL;

	private TjetDevInfo devInfo;

	public synchronized DevInfoFactory setDeviceName(String p_deviceName) {
		if (devInfo == null) {
			devInfo = newInstance(p_deviceName);
		} else {
			devInfo.setProductName(p_deviceName);
		}
		// Returning the singleton lets a caller chain getInstance after naming.
		return INSTANCE;
	}

	public synchronized TjetDevInfo getInstance(Context context) {
    	Preferences pref = new Preferences();
		if (devInfo == null) {
			devInfo = newInstance(DEFVALUE_DEVICENAME);
		}
		// Mode 2: TOL Mode
		if (pref.getPreference_INTENTOPT_MODE(context) == Preferences.INTENTOPT_MODE_TOL) {
			TjetLog.i("DevInfoFactory", "Use TOL Mode Device Information.\n");
			// Normal mode leaves the product name unchanged, so a name set here persists
			// afterwards.
			devInfo.setVendorId(pref.getPreference_INTENTOPT_VENDOR_ID(context));
			devInfo.setVendorName(pref.getPreference_INTENTOPT_VENDOR_NAME(context));
			// The short cast keeps only the low 16 bits, so 0x10003 becomes 0x0003.
			devInfo.setProductClass((short)pref.getPreference_INTENTOPT_PRODUCT_CLASS(context));
			devInfo.setProductId((short)pref.getPreference_INTENTOPT_PRODUCT_ID(context));
			devInfo.setProductName(pref.getPreference_INTENTOPT_PRODUCT_NAME(context));
		} else {
			TjetLog.i("DevInfoFactory", "Use Normal Mode Device Information.\n");
			devInfo.setVendorId(VENDORID);
			devInfo.setProductClass(PRODUCTCLASS);
			devInfo.setProductId(PRODUCTID);
			devInfo.setVendorName(VENDORNAME);
		}
		return devInfo;
	}

	private TjetDevInfo newInstance (String p_deviceName) {
		TjetDevInfo devInfo = new TjetDevInfo(VENDORID,
											  PRODUCTCLASS,
											  PRODUCTID,
											  VENDORNAME,
											  p_deviceName);

		return devInfo;
	}
}
