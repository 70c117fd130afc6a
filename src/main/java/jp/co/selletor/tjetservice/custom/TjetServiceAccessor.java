/*
 * Reports the TransferJet adapter and service state to a caller through a StateCallback, and saves
 * and restores a serialized list of URI strings in app-private storage. getState checks in order:
 * first a USB device matching a vendor/product pair from the device_filter XML resource, then
 * whether the service named in TjetServiceConstants is among the running services, and only then
 * binds to it. The ACTIVE or INACTIVE answer arrives later in the ServiceConnection callback,
 * which unbinds right after. mContext and mCallback are set by getState and read by that callback.
 * The save and restore methods share one static lock.
 */
package jp.co.selletor.tjetservice.custom;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.IBinder;
import android.os.RemoteException;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import jp.co.selletor.tjetservice.ITjetService;
import jp.co.selletor.tjetservice.IUsbDeviceFilter;
import jp.co.selletor.tjetservice.TjetLog;
import jp.co.selletor.tjetservice.TjetResourceUsbDeviceFilter;
import jp.co.selletor.transferjetutility.R;

public class TjetServiceAccessor implements ITjetServiceAccessor {
	private final String CLASSNAME = this.getClass().getSimpleName();
	private Context mContext;
	private StateCallback mCallback;
	/**
	 * Static, so every instance uses the same lock and a save and a restore in this process never
	 * interleave on the one file.
	 */
	private static Object mTjetSendUrifile_lock = new Object();

	@Override
	public boolean getState(Context context, StateCallback callback) {
		TjetLog.i(CLASSNAME, "getState() start.");
		boolean ret = true;
		// Kept in fields because onServiceConnected runs later and needs the context to unbind and
		// the callback to report; a second getState call before the first answer overwrites both.
		mContext = context;
		mCallback = callback;
		// USB TransferJet Adapter のアタッチ有無をチェックする。
		if (!isTransferJetAdapterAttached(context)) {
			TjetLog.e(CLASSNAME, "getState() returns NO_DEVICE.");
			// NO_DEVICE and NOT_STARTED still return true; only a failed bind makes getState
			// return false, so the state itself comes only through the callback.
			callback(State.NO_DEVICE);
		// TJetService が起動しているかをチェックする。
		} else if (!isTjetServiceRunning(context)) {
			TjetLog.e(CLASSNAME, "getState() returns NOT_STARTED.");
			callback(State.NOT_STARTED);
		// TJetService がアクティブかをチェックする。
		} else {
			// The result here only says whether binding started; ACTIVE or INACTIVE is reported
			// asynchronously from onServiceConnected.
			ret = queryTjetServiceActive(context);
		}
		return ret;
	}

	/**
	 * With a null callback the state is dropped without notice.
	 */
	private void callback(State state) {
		if (mCallback != null) {
			mCallback.onNotifyState(state);
		}
	}

	/**
	 * USB TransferJet Adapter のアタッチを確認する。
	 * @param context コンテキスト
	 */
	@Override
	public boolean isTransferJetAdapterAttached(Context context) {
		boolean usbAttach = false;

		IUsbDeviceFilter filter = new TjetResourceUsbDeviceFilter(context,R.xml.device_filter);
		// Each row holds the vendor ID at [0] and the product ID at [1], as the comparison below
		// reads them.
		int[][] devfilters  = filter.getFilterArray();

		UsbManager mgr = (UsbManager)context.getSystemService(Context.USB_SERVICE);
		HashMap<String, UsbDevice> devlist = mgr.getDeviceList();

		Iterator<UsbDevice> iter = devlist.values().iterator();
		while (iter.hasNext()) {
			UsbDevice udev = iter.next();
			int vid = udev.getVendorId();
			int pid = udev.getProductId();
			TjetLog.i(CLASSNAME, "Check : Device[" + udev.toString() + "],VID[" + vid + "],PID[" + pid + "]");
			boolean find = false;
			for (int i = 0; i < devfilters.length; i++) {
				// Both IDs must match the same row: with rows {100, 200} and {100, 300}, a device
				// with VID 100 and PID 300 matches the second row, while VID 100 and PID 400
				// matches none.
				if(devfilters[i][0] == vid && devfilters[i][1] == pid) {
					find = true;
					usbAttach = true;
					break;
				}
			}
			// Stops at the first matching device, so later devices are not logged; an empty device
			// list leaves usbAttach false.
			if (find) {
				TjetLog.i(CLASSNAME, "found TJet USB Adaptor device:" + udev.getDeviceName());
				break;
			}
		}
		if (!usbAttach) {
			TjetLog.w(CLASSNAME, "not found TJet USB Adaptor device");
		}
		return usbAttach;
	}

    /**
     * TjetService が実行中かチェックする。
     * @param context
     * @return true(実行中)/false(未実行)
     */
    public boolean isTjetServiceRunning(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Integer.MAX_VALUE as the limit so the list is not cut short before the service appears.
		List<ActivityManager.RunningServiceInfo> lst = am.getRunningServices(Integer.MAX_VALUE);
		for (ActivityManager.RunningServiceInfo info : lst) {
			// Package and class must both equal the constants; another service from the same
			// package does not count.
			if (TjetServiceConstants.TJET_SERVICE_PKG.equals(info.service.getPackageName())) {
				if (TjetServiceConstants.TJET_SERVICE_CLASS.equals(info.service.getClassName())) {
					TjetLog.i(CLASSNAME, TjetServiceConstants.TJET_SERVICE_CLASS + " is running.");
					return true;
				}
			}
		}
		TjetLog.i(CLASSNAME, TjetServiceConstants.TJET_SERVICE_CLASS + " is not running.");
		return false;
    }

    /**
     * TjetService のアクティブ状態を問い合わせて、現在のアクティブ状態を取得する
     * @param context
     */
    private boolean queryTjetServiceActive(Context context) {
    	TjetLog.i(CLASSNAME, "isTjetServiceActive() start");
		boolean bRet = true;

		// Serviceに接続されるとコールバックメソッドが呼ばれる
		Intent intent = new Intent();
		intent.setClassName(TjetServiceConstants.TJET_SERVICE_PKG, TjetServiceConstants.TJET_SERVICE_CLASS);

		//Serviceに接続
		TjetLog.i(CLASSNAME, "call bindService() start, intent=" + intent);
		try {
			boolean result = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
			if (!result) {
				TjetLog.e(CLASSNAME, "call bindService() failed.");
				// On this path, and in the catch below, false is returned and no state callback is
				// sent.
				context.unbindService(connection);
				connection = null;
				bRet = false;
			}
		} catch (Exception e) {
			TjetLog.e(CLASSNAME, "bindService Exception e=" + e);
			if (connection != null) {
				context.unbindService(connection);
			}
			connection = null;
			bRet = false;
		}
		TjetLog.i(CLASSNAME, "isTjetServiceActive() end.");
    	return bRet;
    }

    private ServiceConnection connection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			TjetLog.i(CLASSNAME, "onServiceConnected()");
			// A RemoteException leaves isActive false, so a failing service is reported as
			// INACTIVE.
			ITjetService tjetService = ITjetService.Stub.asInterface(service);

			boolean isActive = false;
			try {
				isActive = tjetService.isActive();
			} catch (RemoteException e) {
				TjetLog.e(CLASSNAME, "Service isActive RemoteException e=" + e);
			}
			TjetLog.i(CLASSNAME, "Service isActive=" + isActive);
			if (isActive) {
				TjetLog.i(CLASSNAME, "getState() returns ACTIVE.");
				callback(State.ACTIVE);
			} else {
				TjetLog.i(CLASSNAME, "getState() returns INACTIVE.");
				callback(State.INACTIVE);
			}
			// Unbinds after the single query; mContext is the same context getState passed to
			// bindService.
			mContext.unbindService(connection);
			return ;
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			TjetLog.i(CLASSNAME, "onServiceDisconnected()");
		}
	};

    /**
     * 送信するファイル一覧をファイルに保存する。
     * @param context
     * return 処理結果
     *    true : 正常  false : 異常
     */
	@Override
	public boolean saveTjetSendUriFile(Context context, List<String> lUri) {
		boolean ret = true;
		TjetLog.i(CLASSNAME, "saveTjetSendUriFile() Start");

		synchronized (mTjetSendUrifile_lock) {
			FileOutputStream outFile = null;
			try {
				// Fileの生成
				outFile = context.openFileOutput(TjetServiceConstants.TJET_SEND_URI_FILENAME, Context.MODE_PRIVATE);
				// ObjectOutputStreamの生成
				ObjectOutputStream objStream = new ObjectOutputStream(outFile);

				// オブジェクト出力
				objStream.writeObject(lUri);

				objStream.close();
				outFile.close();

			} catch (Exception e) {
				TjetLog.i(CLASSNAME, "saveTjetSendUriFile() Err! " + e);
				ret = false;
				return ret;
			} finally {
				// Closes the stream on the exception path, where the close inside try was skipped;
				// this finally also runs after the early return in the catch.
				if (outFile != null) {
					try {
						outFile.close();
					} catch (Exception e) {
					}
				}
			}
		}
		TjetLog.i(CLASSNAME, "saveTjetSendUriFile() End");
		return ret;
	}

	@Override
	public List<String> restoreTjetSendUriFile(Context context) {
		TjetLog.i(CLASSNAME, "restoreTjetSendUriFile() Start");

		// This empty list is never returned: success replaces it and any failure returns null, so
		// callers must handle null rather than an empty list.
		List<String> inputList = new ArrayList<String>();
		synchronized (mTjetSendUrifile_lock) {
			FileInputStream inFile = null;
			try {
				// Fileの生成
				inFile = context.openFileInput(TjetServiceConstants.TJET_SEND_URI_FILENAME);

				// ObjectInputStreamの生成
				ObjectInputStream inObject = new ObjectInputStream(inFile);
				// Unchecked cast: only being a List is checked, not the element type; a missing
				// file, unreadable data or a non-List object all end in the catch and give null.
				inputList = (List<String>)inObject.readObject();
				inObject.close();
				inFile.close();

			} catch (Exception e) {
				TjetLog.i(CLASSNAME, "restoreTjetSendUriFile() Err! " + e);
				return null;
			} finally {
				if (inFile != null) {
					try {
						inFile.close();
					} catch (Exception e) {
					}
				}
			}
		}
		TjetLog.i(CLASSNAME, "restoreTjetSendUriFile() End");
		return inputList;
	}

}
