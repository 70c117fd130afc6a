/*
 * Shows a spinner dialog, which cannot be cancelled, while the firmware update runs, with the
 * current and new versions that USBUpdate passed as extras. It has no progress value and no
 * buttons; it closes only when the ACTION_USBUPDATE_STOP broadcast finishes the activity.
 */
package jp.co.selletor.tjetservice.custom.usbupdate;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import jp.co.selletor.tjetservice.TjetLog;
import jp.co.selletor.transferjetutility.R;

public class USBUpdateProgressActivity extends Activity {

	private static final String TAG = "USBUpdateProgressActivity";
	
	private ProgressDialog dialog = null;
	private BroadcastReceiver receiver = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// register to the broadcast receiver
		// reason: this may be stop ocassionally.
		if (receiver == null) {
			IntentFilter filter = new IntentFilter();
			filter.addAction(USBUpdate.ACTION_USBUPDATE_STOP);
			receiver = new USBUpdateBroadcastReceiver();
			registerReceiver(receiver, filter);
		}
		// Dialog 表示
		showDialog(0);		
	}

	@Override
	public Dialog onCreateDialog(int id) {
		
		// A missing extra reads as 0 and is shown as "0000". USBUpdate sends -1 for an unknown
		// version, which %04x prints as "ffffffff".
		int verCurrent = getIntent().getIntExtra(USBUpdate.EXTRA_CURRENT_VER, 0);
		int verLatest = getIntent().getIntExtra(USBUpdate.EXTRA_LATEST_VER, 0);
		
		String msg = getString(R.string.FWUPDATE_PROGRESS_MSG) + "\n";
		// For example, 0x0312 and 0x0313 give "0312 ----> 0313".
		msg += FirmwareImage.bcd2str(verCurrent) + " ----> " + FirmwareImage.bcd2str(verLatest);
		
        dialog = new ProgressDialog(this);
        dialog.setTitle(getString(R.string.FWUPDATE_PROGRESS_TITLE));
        dialog.setMessage(msg);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // No cancel path here, so the stop broadcast is what ends the dialog.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        
        return dialog;
	}
	
	@Override
	public void onDestroy() {
		
		if (receiver != null) {
			
			// Paired with the registration in onCreate, so the receiver is dropped when the
			// activity goes away.
			unregisterReceiver(receiver);
			receiver = null;
		}
		super.onDestroy();
	}
	
	// 停止要求を受けたら終了する.
	private class USBUpdateBroadcastReceiver extends BroadcastReceiver {
	
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(USBUpdate.ACTION_USBUPDATE_STOP)) {
				TjetLog.d(TAG, "Catch the ACTION_USBUPDATE_STOP");
				finish();
			}
		}
	}
}
