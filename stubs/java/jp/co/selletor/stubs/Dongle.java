/*
 * Stands in for the USB radio adapter (vendor 0x0930, product 0x1048): a UsbDevice plugged
 * into Robolectric's UsbManager with the app's permission granted. Its I/O is the natives'
 * business, which the shadows of JET_request, JETOBEX_request and CnlUSBDrv take over.
 */
package jp.co.selletor.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

/** The stand-in USB adapter, attached by the start and by tests. */
public final class Dongle {

	public static final int VENDOR_ID = 0x0930;
	public static final int PRODUCT_ID = 0x1048;

	private Dongle() {
	}

	/** Plugs the dongle in, permission granted, and returns it. */
	public static UsbDevice attach(Context context) {
		return attach(context, PRODUCT_ID);
	}

	/** Plugs in a dongle of the given product; 0x0A0C-0x0A0F take firmware updates on their vendor interface. */
	public static UsbDevice attach(Context context, int productId) {
		UsbInterface vendor = new UsbInterface(0, 0, "", UsbConstants.USB_CLASS_VENDOR_SPEC, 0, 0);
		vendor.setEndpoints(new UsbEndpoint[0]);
		UsbConfiguration config = new UsbConfiguration(1, "", 0x80, 250);
		config.setInterfaces(new UsbInterface[] { vendor });
		UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/002", VENDOR_ID, productId, 0, 0, 0,
				"Vendor", "USB radio adapter", "1.00", new UsbConfiguration[] { config }, "0001",
				false, false, false, false, false).build(new IUsbSerialReader.Stub() {
					@Override
					public String getSerial(String packageName) {
						return "0001";
					}
				});
		shadowOf(context.getSystemService(UsbManager.class)).addOrUpdateUsbDevice(device, true);
		return device;
	}
}
