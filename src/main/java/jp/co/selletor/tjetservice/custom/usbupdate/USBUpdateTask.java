package jp.co.selletor.tjetservice.custom.usbupdate;

import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.AsyncTask;
import android.os.PowerManager;
import android.util.Log;
import android.util.SparseArray;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Background task of USB FW updater.
 *
 */
public class USBUpdateTask extends AsyncTask<FirmwareImage, Integer, Integer>
{
	/**
	 * Negative so it cannot be confused with a device status word; utilityRequest and
	 * reqGetCNLState both return it when a control transfer fails.
	 */
	private static final int ERR_IO_USB							= -0x0100;
	private static final int CNL_SUCCESS						= 0x00;
	private static final int USB_RECIP_INTERFACE				= 0x01;
	private static final int CNL_GET_STATE						= 0x03;
	private static final int USB_DEFAULT_TIMEOUT				= 5000;

	@Override
	protected void onPostExecute(Integer result)
	{
        super.onPostExecute(result);
        if (_listener != null) _listener.onFinished(result);
	}

	@Override
	protected void onProgressUpdate(Integer... values)
	{
		super.onProgressUpdate(values);
        if (_listener != null) _listener.onUpdateProgress(values[0]);
	}

	@Override
	protected void onCancelled()
	{
		super.onCancelled();
		if (_listener != null) _listener.onCancelled();
	}

	private static final int CNL_GETPARAM						= 0x107;
	private static final int CNL_FWUP_START						= 0x109;
	private static final int CNL_FWUP_DATA						= 0x10a;
	private static final int CNL_FWUP_END						= 0x10b;

	private static final int CNL_ERR_FW_JET_USE					= -0x13;
	private static final int CNL_ERR_FW_CHKSUM_ERR				= -0x14;
	private static final int CNL_ERR_FW_ERASE_ERR				= -0x15;
	private static final int CNL_ERR_FW_PROGRAM_ERR				= -0x16;

	// vendor ID -> accepted product IDs
	private static final SparseArray<List<Integer>> DEVICES = new SparseArray<List<Integer>>()
	{
		{
			append(0x0930, new ArrayList<Integer>()
			{
				{
					add(0xa0c);
					add(0xa0d);
					add(0xa0e);
					add(0xa0f);
				}
			});
		}
	};

	public static boolean isAcceptableDevice(UsbDevice usbDevice)
	{
		// A null device or an unknown vendor gives false before the product list is read.
		return (usbDevice != null) &&
				(DEVICES.get(usbDevice.getVendorId()) != null) &&
				DEVICES.get(usbDevice.getVendorId()).contains(usbDevice.getProductId());
	}

	/**
	 * Find a connected USB device which can be updated by this class.
	 * @param umgr	UsbManager
	 * @return		choosed USB device
	 */
	private static UsbDevice findDevice(UsbManager umgr)
	{
		// HashMap order is unspecified, so if several acceptable devices are attached, any one of
		// them may be returned.
		HashMap<String, UsbDevice> devices = umgr.getDeviceList();
		for (UsbDevice device : devices.values())
		{
			if (isAcceptableDevice(device)) return device;
		}
		return null;
	}

	private static UsbInterface findInterface(UsbDevice usbDevice,
			int intfClass, int intfSubclass, int intfProtocol)
	{
		for (int i = 0; i < usbDevice.getInterfaceCount(); ++i)
		{
			UsbInterface ui = usbDevice.getInterface(i);
			if (ui.getInterfaceClass() == intfClass &&
					ui.getInterfaceSubclass() == intfSubclass &&
					ui.getInterfaceProtocol() == intfProtocol)
			{
				return ui;
			}
		}
		return null;
	}

	/**
	 * USBUpdateTask generator.
	 * @param context		context of the activity
	 * @param usbDevice		connected USB device. if null, this method find a proper connected USB device automatically
	 * @return				generated task
	 */
	@SuppressWarnings("unused")
	public static USBUpdateTask create(Context context, UsbDevice usbDevice)
	{
		UsbManager umgr = (UsbManager)context.getSystemService(Context.USB_SERVICE);
		if (usbDevice == null)
		{
			usbDevice = findDevice(umgr);
			// Returns null both when no acceptable device is attached and when permission is
			// missing; the constructor can still throw RuntimeException.
			if (usbDevice == null) return null;
		}
		if (umgr.hasPermission(usbDevice))
		{
			return new USBUpdateTask(umgr, usbDevice, (PowerManager)context.getSystemService(Context.POWER_SERVICE));
		}
		return null;
	}

	/**
	 * Getter of connected USB device.
	 * @param context	context of the activity
	 * @return			connected USB device
	 */
	public static UsbDevice getConnectedUsbDevice(Context context)
	{
		UsbManager umgr = (UsbManager)context.getSystemService(Context.USB_SERVICE);
		return findDevice(umgr);
	}

	private UsbManager _usbManager;
	private UsbDevice _usbDevice;
	private UsbDeviceConnection _usbConnection;
	private UsbInterface _usbInterface;
	private PowerManager.WakeLock _wakeLock;
	private Listener _listener;

	/**
	 * Constructor.
	 * @param usbManager	UsbManager
	 * @param usbDevice		choosed USB device
	 * @param powerManager	PowerManager
	 * @throws RuntimeException if the USB device cannot be opened or claimed, or F/W is running
	 */
	private USBUpdateTask(UsbManager usbManager, UsbDevice usbDevice, PowerManager powerManager) throws RuntimeException
	{
		super();
		_usbManager = usbManager;
		_usbDevice = usbDevice;
		_usbConnection = _usbManager.openDevice(_usbDevice);
		if (_usbConnection == null)
		{
			throw new RuntimeException("cannot open the USB device");
		}
		// The interface must be claimed before isCNLRunning is called, because that call sends a
		// request to this interface.
		// On any failure below no task is returned, so the connection is closed here.
		try
		{
			_usbInterface = findInterface(_usbDevice, UsbConstants.USB_CLASS_VENDOR_SPEC, 0x00, 0x00);
			if (_usbInterface == null)
			{
				throw new RuntimeException("cannot find the USB interface");
			}
			if (!_usbConnection.claimInterface(_usbInterface, false))
			{
				throw new RuntimeException("cannot claim the USB interface");
			}
			if (isCNLRunning())
			{
				throw new RuntimeException("F/W is running");
			}
		}
		catch (RuntimeException e)
		{
			finish();
			throw e;
		}
		// Created here but only acquired in doInBackground, which keeps the screen on for the
		// whole transfer.
		_wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "wakeLock");
	}

	/**
	 * Finish this updater.
	 */
	public void finish()
	{
		if (_wakeLock != null && _wakeLock.isHeld())
		{
			_wakeLock.release();
		}
		if (_usbConnection != null)
		{
			if (_usbInterface != null)
			{
				_usbConnection.releaseInterface(_usbInterface);
			}
			_usbConnection.close();
		}
	}

	/**
	 * Setter of event handler.
	 * @param listener	listener object
	 */
	public void setListener(Listener listener)
	{
		_listener = listener;
	}

	/**
	 * Called when the update task is started.
	 * @param firm		FW image object
	 * @return			length of sent bytes
	 * @see #update(FirmwareImage)
	 */
	@Override
	protected Integer doInBackground(FirmwareImage... firm)
	{
		int len = 0;
		// Returns 0 when no image is given and -1 on IOException; otherwise it returns the byte
		// count from update.
		_wakeLock.acquire();
		try
		{
			if (firm != null && firm.length > 0)
			{
				len = update(firm[0]);
			}
		}
		catch (IOException e)
		{
			len = -1;
			Log.e("USBUpdate", "I/O error occurred", e);
		}
		finally
		{
			_wakeLock.release();
			_usbConnection.releaseInterface(_usbInterface);
		}
		return len;
	}

	public boolean isCNLRunning()
	{
		// A negative value is ERR_IO_USB, because a successful read is 0..255.
		int state = reqGetCNLState();
		if (state < 0)
		{
			throw new RuntimeException("GET_CNL_STATE failed");
		}
		// Only the high nibble counts: 0x1A gives 0x10, which is not running; 0x2A is running.
		state &= 0xF0;
		return state != 0x00 && state != 0x10;
	}

	/**
	 * Get version of current FW.
	 * @return		version
	 */
	@SuppressWarnings("unused")
	public int version()
	{
		return reqGetFWVersion();
	}

	/**
	 * Implementation of FW update.
	 * @param firm	FW image to be sent to target device
	 * @return		length of sent bytes
	 * @throws IOException
	 */
	public int update(FirmwareImage firm) throws IOException
	{
		BufferedInputStream is = firm.getStream();
		// The image is sent in 64-byte FWUP_DATA requests. For a 130-byte image, three requests
		// are sent and the progress values are 64, 128 and 130.
		byte[] data = new byte[64];
		int tlen = 0;
		int r = reqStartFWUpdate();
		if (r != CNL_SUCCESS)
		{
			throw new IOException("FWUP_START failed with " + r);
		}
		else
		{
			while (true)
			{
				int nbytes = is.read(data, 0, data.length);
				if (nbytes <= 0)
				{
					r = reqEndFWUpdate();
					if (r != CNL_SUCCESS)
					{
						throw new IOException("FWUP_END failed with " + r);
					}
					return tlen;
				}
				// on cancel, the update is left without FWUP_END
				if (isCancelled()) break;
				// A short read, such as the image's last chunk, sends only the bytes read.
				r = reqDownloadFW((nbytes < data.length) ? Arrays.copyOf(data, nbytes) : data);
				if (r != CNL_SUCCESS)
				{
					throw new IOException("FWUP_DATA failed with " + r);
				}
				// Counts the bytes actually read, so progress is cumulative and the last value is
				// the image length.
				tlen += nbytes;
				publishProgress(tlen);
			}
		}
		return tlen;
	}

	private int reqGetFWVersion()
	{
		byte[] out = new byte[] { (byte)0x80, 0x00, 0x04, 0x00 };
		byte[] in = new byte[8];
		int r = utilityRequest(CNL_GETPARAM, out, in);
		if (r == CNL_SUCCESS)
		{
			// The version is little-endian in payload bytes 4-5, so 0x34, 0x12 gives 0x1234. On
			// failure the negative status is returned instead.
			r = (in[4] & 0xFF) | ((in[5] & 0xFF) << 8);
		}
		return r;
	}

	private int reqStartFWUpdate()
	{
		return utilityRequest(CNL_FWUP_START, null, null);
	}

	private int reqEndFWUpdate()
	{
		return utilityRequest(CNL_FWUP_END, null, null);
	}

	private int reqDownloadFW(byte[] data)
	{
		return utilityRequest(CNL_FWUP_DATA, data, null);
	}

	/**
	 * USB request handler..
	 * @param command	request command
	 * @param dataOut	request data
	 * @param dataIn	response data
	 * @return			response status taken from the first four bytes, or ERR_IO_USB on transfer failure
	 */
	private int utilityRequest(int command, byte[] dataOut, byte[] dataIn)
	{
		int r;

		// Each command is an OUT transfer that carries the command in wValue and the payload, then
		// an IN transfer on the same command.
		int len = _usbConnection.controlTransfer(
				UsbConstants.USB_TYPE_CLASS | USB_RECIP_INTERFACE | UsbConstants.USB_DIR_OUT,
				0xFF, command, _usbInterface.getId(), dataOut, (dataOut != null) ? dataOut.length : 0, USB_DEFAULT_TIMEOUT);
		if (len >= 0)
		{
			int rlen = (dataIn != null) ? dataIn.length : 0;
			// The reply always starts with a 4-byte status word, followed by dataIn.length bytes
			// of payload.
			rlen += 4;
			byte[] buf = new byte[rlen];

			len = _usbConnection.controlTransfer(
					UsbConstants.USB_TYPE_CLASS | USB_RECIP_INTERFACE | UsbConstants.USB_DIR_IN,
					0xFF, command, _usbInterface.getId(), buf, buf.length, USB_DEFAULT_TIMEOUT);
			if (len >= 0)
			{
				if (dataIn != null)
				{
					System.arraycopy(buf, 4, dataIn, 0, dataIn.length);
				}
				// Little-endian signed status: bytes EC FF FF FF give -0x14.
				r = (buf[0] & 0xFF) | ((buf[1] & 0xFF) << 8) |
					((buf[2] & 0xFF) << 16) | ((buf[3] & 0xFF) << 24);
			}
			else
			{
				r = ERR_IO_USB;
			}
		}
		else
		{
			r = ERR_IO_USB;
		}
		return r;
	}

	private int reqGetCNLState()
	{
		byte[] buf = new byte[1];
		if (_usbConnection.controlTransfer(
				UsbConstants.USB_TYPE_CLASS | USB_RECIP_INTERFACE | UsbConstants.USB_DIR_IN,
				CNL_GET_STATE, 0, _usbInterface.getId(), buf, buf.length, USB_DEFAULT_TIMEOUT) >= 0)
		{
			return buf[0] & 0xFF;
		}
		else
		{
			return ERR_IO_USB;
		}
	}

	/**
	 * Event handler of USBUpdateTask.<br>
	 * This listener is called in the UI thread.
	 */
	public interface Listener
	{
		void onUpdateProgress(int len);
		void onFinished(int result);
		void onCancelled();
	}
}
