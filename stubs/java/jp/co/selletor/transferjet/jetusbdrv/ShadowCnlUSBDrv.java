/*
 * Stands in for the native library android-localusblib behind CnlUSBDrv (USB reset and clear-halt
 * on the device's file descriptor). There is no USB device file here, so both succeed.
 */
package jp.co.selletor.transferjet.jetusbdrv;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Shadow of CnlUSBDrv's natives, registered for every Robolectric run in robolectric.properties. */
@Implements(value = CnlUSBDrv.class, isInAndroidSdk = false)
public class ShadowCnlUSBDrv {

	@Implementation
	protected static int native_reset_device(int descriptor) {
		return 0;
	}

	@Implementation
	protected static int native_clear_halt(int descriptor, int endpoint_num) {
		return 0;
	}
}
