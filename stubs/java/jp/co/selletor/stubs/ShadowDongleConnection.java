/*
 * Stands in for the firmware loader of the USB radio dongle (vendor 0x0930, products 0x0A0C-0x0A0F):
 * it answers the control transfers USBUpdateTask sends on the connection UsbManager.openDevice returns.
 * Setting: system property "dongle.fwVersion", the BCD version (hex, default 0110) in the dongle's flash
 * when it is plugged in.
 */
package jp.co.selletor.stubs;

import android.content.Intent;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;

import java.util.Arrays;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowUsbDeviceConnection;
import org.robolectric.util.ReflectionHelpers;

/**
 * The dongle keeps a 128 KiB flash: the firmware's BCD version at 0x1FFFC and, at 0x1FFFE, the 16-bit sum
 * of all little-endian words before it. Each utility command (request 0xFF, command in wValue) is an OUT
 * transfer that runs it and an IN transfer that reads its 4-byte status and payload.
 */
@Implements(UsbDeviceConnection.class)
public class ShadowDongleConnection extends ShadowUsbDeviceConnection {

	private static final int FLASH_SIZE = 0x20000;
	private static final int OFFSET_VERSION = 0x1FFFC;
	private static final int OFFSET_CHECKSUM = 0x1FFFE;

	private static final int REQ_UTILITY = 0xFF;
	private static final int REQ_GET_STATE = 0x03;
	private static final int CNL_GETPARAM = 0x107;
	private static final int CNL_FWUP_START = 0x109;
	private static final int CNL_FWUP_DATA = 0x10a;
	private static final int CNL_FWUP_END = 0x10b;
	private static final int PARAM_FW_VERSION = 0x80;

	private static final int ERR_PARAM = -0x01;
	private static final int ERR_CHKSUM = -0x14;
	private static final int ERR_PROGRAM = -0x16;

	/** The loader of the dongle last plugged in; a new UsbDevice is a new dongle. */
	private static Loader loader;

	@RealObject
	private UsbDeviceConnection real;

	@Implementation
	protected int controlTransfer(int requestType, int request, int value, int index, byte[] buffer, int length,
			int timeout) {
		UsbDevice device = ReflectionHelpers.getField(real, "mDevice");
		if (device.getVendorId() != Dongle.VENDOR_ID || device.getProductId() < 0x0A0C || device.getProductId() > 0x0A0F) {
			return super.controlTransfer(requestType, request, value, index, buffer, length, timeout);
		}
		return loader(device).transfer(requestType, request, value, index, buffer, length);
	}

	private static synchronized Loader loader(UsbDevice device) {
		if (loader == null || loader.device != device) {
			loader = new Loader(device, Integer.parseInt(System.getProperty("dongle.fwVersion", "0110"), 16));
		}
		return loader;
	}

	private static final class Loader {
		final UsbDevice device;
		final byte[] flash = new byte[FLASH_SIZE];
		/** Bytes programmed since FWUP_START; -1 outside an update. */
		int written = -1;
		int replyCommand = -1;
		byte[] reply;

		Loader(UsbDevice device, int version) {
			this.device = device;
			Arrays.fill(flash, (byte) 0xFF);
			putWord(OFFSET_VERSION, version);
			putWord(OFFSET_CHECKSUM, checksum());
		}

		synchronized int transfer(int requestType, int request, int value, int index, byte[] buffer, int length) {
			int type = requestType & ~UsbConstants.USB_DIR_IN;
			if (type != (UsbConstants.USB_TYPE_CLASS | 0x01) || index != device.getInterface(0).getId()) {
				return -1;
			}
			boolean in = (requestType & UsbConstants.USB_DIR_IN) != 0;
			if (in && request == REQ_GET_STATE && length >= 1) {
				// 0x10: loader idle over a good firmware; 0x00: no good firmware.
				buffer[0] = (byte) (checksum() == word(OFFSET_CHECKSUM) ? 0x10 : 0x00);
				return 1;
			}
			if (request != REQ_UTILITY) {
				return -1;
			}
			if (!in) {
				return run(value, (buffer != null) ? Arrays.copyOf(buffer, length) : new byte[0]) ? length : -1;
			}
			if (value != replyCommand) {
				return -1;
			}
			int n = Math.min(length, reply.length);
			System.arraycopy(reply, 0, buffer, 0, n);
			boolean restart = replyCommand == CNL_FWUP_END && reply[0] == 0;
			replyCommand = -1;
			if (restart) {
				// The new firmware starts: the dongle leaves the bus and enumerates again.
				RuntimeEnvironment.getApplication().sendBroadcast(
						new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE, device));
			}
			return n;
		}

		/** Runs a command and keeps its reply; false for a command the loader does not know. */
		private boolean run(int command, byte[] data) {
			int status = 0;
			byte[] payload = new byte[0];
			switch (command) {
			case CNL_GETPARAM:
				int id = (data.length == 4) ? (data[0] & 0xFF) | ((data[1] & 0xFF) << 8) : -1;
				if (id == PARAM_FW_VERSION && data[2] == 4 && data[3] == 0) {
					int version = word(OFFSET_VERSION);
					payload = new byte[] { data[0], data[1], data[2], data[3], (byte) version, (byte) (version >> 8), 0, 0 };
				} else {
					status = ERR_PARAM;
				}
				break;
			case CNL_FWUP_START:
				Arrays.fill(flash, (byte) 0xFF);
				written = 0;
				break;
			case CNL_FWUP_DATA:
				if (written < 0 || written + data.length > FLASH_SIZE) {
					status = ERR_PROGRAM;
				} else {
					System.arraycopy(data, 0, flash, written, data.length);
					written += data.length;
				}
				break;
			case CNL_FWUP_END:
				status = (written >= 0 && checksum() == word(OFFSET_CHECKSUM)) ? 0 : ERR_CHKSUM;
				written = -1;
				break;
			default:
				return false;
			}
			reply = new byte[4 + payload.length];
			for (int i = 0; i < 4; i++) {
				reply[i] = (byte) (status >> (8 * i));
			}
			System.arraycopy(payload, 0, reply, 4, payload.length);
			replyCommand = command;
			return true;
		}

		private int word(int offset) {
			return (flash[offset] & 0xFF) | ((flash[offset + 1] & 0xFF) << 8);
		}

		private void putWord(int offset, int value) {
			flash[offset] = (byte) value;
			flash[offset + 1] = (byte) (value >> 8);
		}

		/** The 16-bit sum of the little-endian words before the checksum word. */
		private int checksum() {
			int sum = 0;
			for (int i = 0; i < OFFSET_CHECKSUM; i += 2) {
				sum += word(i);
			}
			return sum & 0xFFFF;
		}
	}
}
