package jp.co.selletor.tjetservice.custom.usbupdate;

/**
 * Compile-time switches. As static final constants they are inlined into any code that reads them.
 */
public interface Config {
	// update the firmware with always.
	static final boolean FORCE_UPDATE = false;
	// should check the firmware version.
	static final boolean CHECK_FIRMWARE_ID = true;
	// should poll to confirm the firmware update can be start.
	static final boolean POLL_USB_CONNECTION = true;
	
}
