package jp.co.selletor.tjetservice.custom.usbupdate;

import android.content.Context;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * A readonly firmware image object.
 * The firmware images are read from the assets directory.
 * An image is picked up in construction of the instance
 * only if it has the same firmware type as the device and
 * a newer version than the firmware in the device.
 * 
 * The BCD-VERSION is stored to the binary file at a
 * fixed offset, LSB first. The version of an image can be
 * read with FirmwareImage.getVersion(context, String).
 *
 */
public class FirmwareImage {

	private final static String IMAGE_DIR = "fw";
	/**
	 * The version bytes sit at 0x1FFFC and 0x1FFFD, so an image must be at least 0x1FFFE bytes
	 * long.
	 */
	private static final int OFFSET_BCD_VERSION = 0x1FFFC;
	
	protected int _version;
	protected String _fileName;
	protected int _fileSize;
	protected BufferedInputStream _istream;
	
	public static FirmwareImage imageFromAssets(Context ctx, int currVersion) {
		try {
			String[] lists = ctx.getResources().getAssets().list(IMAGE_DIR);
			
			for (String file : lists) {
				try {
					// An empty IMAGE_DIR would mean the asset root, with no separator added.
					String path = ((IMAGE_DIR.length() > 0) ? (IMAGE_DIR + File.separator) : "") + file;
					int version = getVersion(ctx, path);
					// Thrown so the catch below logs it and the loop moves on to the next file.
					if (version < 0) throw new RuntimeException("cannot get version");
					// Only bits 8-11 are compared, e.g. 0x0312 and 0x0345 are both type 3.
					if (getType(version) != getType(currVersion)) continue;
					// The first file that passes both checks is returned, and later files are not
					// compared with it.
					if (version <= currVersion) continue;
					
					return new FirmwareImage(file, ctx.getResources().getAssets().open(path), version);
				}
				catch (Exception e) {
					Log.wtf(USBUpdate.TAG, "firmware image read failed: " + file, e);
				}
			}
		}
		catch (Exception e) {
			Log.wtf(USBUpdate.TAG, "cannot get firmware images", e);
		}
		// null when no image qualifies or the asset list cannot be read. The caller turns this
		// into version -1.
		return null;
	}

	/**
	 * Returns -1 if the asset cannot be opened or read, otherwise a value in 0..0xFFFF.
	 */
	public static int getVersion(Context ctx, String path) {
		int version;
		byte[] bcdVersion = new byte[2];
		try {
			// get a version of stream which actually firmware image.
			BufferedInputStream istream = new BufferedInputStream(
					ctx.getResources().getAssets().open(path));
		
			istream.skip(OFFSET_BCD_VERSION);
			istream.read(bcdVersion);
			istream.close();
		}
		catch (Exception e) {
			// non-read.
			return -1;
		}
		
		// LSB is first even if the system is big-endian.
		version = (((int)bcdVersion[0] & 0xFF) | (((int)bcdVersion[1] & 0xFF) << 8));
		
		// Example: bytes 0x12 then 0x03 give 0x0312.
		return version;
	}
	
	private FirmwareImage(String file, InputStream stream, int version) throws IOException {
		// remember them.
		_fileName = file;
		_istream = new BufferedInputStream(stream);
		try {
			// available() is taken as the file size. The stream is closed here on failure, since
			// the caller never receives it.
			_fileSize = _istream.available();
		}
		catch (IOException e) {
			_istream.close();
			throw e;
		}
		_version = version;
	}

	public void close() {
		if (_istream != null) {
			try {
				_istream.close();
			}
			catch (IOException e) {
				// nothing to do.
			}
		}
	}
	
	//
	// getters 
	//

	// firmware image version
	// Note: (type<<8)|ver
	public int version() { return _version; }
	// firmware image file
	public String fileName() { return _fileName; }
	// firmware image file size
	public int fileSize() { return _fileSize; }
	//
	// firmware image data
	public BufferedInputStream getStream() { return _istream; }
	
	// return a version code as the common string.
	public static String bcd2str(int bcdVer) {
		// Four zero-padded hex digits, e.g. 0x0312 gives "0312" and -1 gives "ffffffff".
		return String.format("%04x", bcdVer);
	}
	
	// get a firmware type from version code.
	public static int getType(int bcdVer) {
		// Example: 0x0312 >>> 8 is 0x03, masked to 3. Bits 12 and up are ignored.
		return (bcdVer >>> 8) & 0x0F;
	}
}
