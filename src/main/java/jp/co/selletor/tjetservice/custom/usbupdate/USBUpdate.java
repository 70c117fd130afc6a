package jp.co.selletor.tjetservice.custom.usbupdate;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import jp.co.selletor.tjetservice.TjetLog;

/**
 * Order of use: the constructor detects the device and picks an image, start() runs the update,
 * finish() waits for it, and clean() releases everything.
 */
public class USBUpdate {
	
	protected static final String TAG = "USBUpdate";
	protected static final String EXTRA_CURRENT_VER = "EXTRA_CURRENT_VER";
	protected static final String EXTRA_LATEST_VER = "EXTRA_LATEST_VER";
	protected static final String ACTION_USBUPDATE_STOP = "jp.co.selletor.tjet.usbupdate.action.STOP";
			
	Context context = null;
	USBUpdateTask updater = null; 
	Semaphore waitFinishSem = null;
	FirmwareImage firmware = null;
	
	// version information.
	int verLatest = 0;
	int verCurrent = 0;

	/**
	 * create the USBUpdate object.
	 * 
	 * Update necessity check performed internally at creation time
	 * because for check result, and confirmation message displays or not
	 * user must know before start the application program. Also, user
	 * may want to know the current firmware version in the device:
	 * note that shall refer to the return value of getCurrentFwVersion
	 * method of this USBUpdate class.
	 * 
	 * @param ctx
	 */
	public USBUpdate(Context ctx) {
		context = ctx;
		
		// Note: device detection performed, here.
		updater = USBUpdateTask.create(context, null);
		
		// Starts with no permits. Each onFinished or onCancelled callback adds one.
		waitFinishSem = new Semaphore(0);
		// -1 when the version is unknown.
		verCurrent = (updater != null) ? updater.version() : -1;
		// Note: firmware image pickup performed, here.
		firmware = FirmwareImage.imageFromAssets(ctx, verCurrent);
		// -1 when no newer image of the same type was found.
		verLatest = (firmware != null) ? firmware.version() : -1;
		Log.i(TAG, "CurrentVersion:" + verCurrent + ", LatestVersion:" + verLatest);
	}
	
	/**
	 * check the firmware to be updated is a latest version.
	 * 
	 * @return true if the current firmware version is latest.
	 */
	public boolean isLatest() {
		// With no image picked, verLatest is -1, so this is true whenever verCurrent is known.
		return (verCurrent >= verLatest);
	}
	
	/**
	 * return the BCD version which running in current device.
	 * 
	 * @return the current firmware version in device.
	 */
	public int getCurrentFwVersion() {
		
		return this.verCurrent;
	}
	
	/**
	 * start the USBUpdate thread to be update firmware in background.
	 */
	public void start() {
		TjetLog.d(TAG, "Start the USB firmware update");
		
		// The listener is set before execute, so the callbacks can release the semaphore that
		// finish() waits on.
		updater.setListener(new USBUpdateTask.Listener() {
			
			@Override 
			public void onUpdateProgress(int progress) {

				// ..nothing todo.
			}

			@Override
			public void onFinished(int result) {
				
				// The semaphore is null after clean(), so a late callback does nothing.
				if (waitFinishSem != null) {
					
					waitFinishSem.release();
				}
			}

			@Override
			public void onCancelled() {
				
				if (waitFinishSem != null) {
					
					waitFinishSem.release();
				}
			}
		});
		
		// start the updater asyncronously.
		updater.execute(firmware);
		
		// show the object which suggests a updating starts.
		showProgress();
	}
	
	/*
	 * wait finish the update thread to stop.
	 */
	public void finish() {
		TjetLog.d(TAG, "Finish the USB firmware update");
		
		try {
			
			// Waits at most 100 ms. On a timeout or an interrupt it only logs and then returns.
			if (!waitFinishSem.tryAcquire(100L, TimeUnit.MILLISECONDS)) {
				Log.e(TAG, "wait finish timeouted.");
			}
		}
		catch (InterruptedException e) {
			Log.e(TAG, "wait finish failed.");
		}
	}
	
	/**
	 * release all resources in USBUpdate object immediately.
	 */
	public void clean() {
		TjetLog.d(TAG, "Cleanup the resource in USBUpdate.");

		// dismiss all showing dialogs.
		dismissDialogs();
		
		// clear 
		waitFinishSem = null;
		
		// release firmware image.
		if (firmware != null) {
			firmware.close();
			firmware = null;
		}
		
		// release updater object.
		if (updater != null) {
			updater.finish();
			updater = null;
		}
	}
	
	public void confirm() {
		Intent confirm = new Intent();
		confirm.setClassName(context, 
				"jp.co.selletor.tjetservice.custom.usbupdate.USBUpdateConfirmActivity");
		// Needed because context need not be an Activity, and Android requires this flag to start
		// an activity from any other context.
		confirm.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(confirm);
	}
	
	private void showProgress() {
		Intent progress = new Intent();
		// The progress activity reads these with a default of 0 when they are absent.
		progress.putExtra(EXTRA_CURRENT_VER, verCurrent);
		progress.putExtra(EXTRA_LATEST_VER, verLatest);
		progress.setClassName(context, 
				"jp.co.selletor.tjetservice.custom.usbupdate.USBUpdateProgressActivity");
		progress.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(progress);
	}
	
	private void dismissDialogs() {
		
		TjetLog.d(TAG, "Send the broadcast intent(ACTION_USBUPDATE_STOP).");
		Intent broadcast = new Intent(ACTION_USBUPDATE_STOP);
		// Both dialog activities register for this action and finish when they receive it.
		context.sendBroadcast(broadcast);
	}
}
