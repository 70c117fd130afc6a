/*
 * Asks the user whether to run the firmware update in a dialog that cannot be dismissed. The
 * answer goes to TjetService through a USBUPDATE_CONFIRM intent with a "reply" extra: 1 accepted,
 * 0 declined, -1 when the user leaves. The activity also finishes itself on the
 * ACTION_USBUPDATE_STOP broadcast sent by USBUpdate. The receiver is registered in onCreate and
 * removed in onDestroy.
 */
package jp.co.selletor.tjetservice.custom.usbupdate;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import jp.co.selletor.tjetservice.TjetLog;
import jp.co.selletor.tjetservice.TjetService;
import jp.co.selletor.transferjetutility.R;

public class USBUpdateConfirmActivity extends Activity {
	
	private static final String TAG = "USBUpdateConfirmActivity";
	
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
			// Registered for the activity's lifetime so that USBUpdate.clean can close this dialog
			// from outside.
			registerReceiver(receiver, filter);
		}
		// Dialog 表示
		showDialog(0);
	}

	@Override
	public Dialog onCreateDialog(int id) {
		TjetLog.e(TAG, "onCreateDialog");
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.FWUPDATE_CONFIRM_TITLE));
		builder.setMessage(getString(R.string.FWUPDATE_CONFIRM_MSG));
		builder.setPositiveButton(getString(R.string.FWUPDATE_CONFIRM_OK), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				// reply: accepted.
				confirm(1);
			}
		});
		builder.setNegativeButton(getString(R.string.FWUPDATE_CONFIRM_NO), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				// reply: declined.
				confirm(0);
			}
		});
		// With cancel and outside touch disabled, the buttons and onUserLeaveHint are the only
		// ways out, and each sends a reply.
		builder.setCancelable(false);
		AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);
		
		return dialog;
	}
	
	@Override
	public void onDestroy() {
		TjetLog.d(TAG, "onDestroy"); 
		if (receiver != null) {
			// Unregistering here pairs with onCreate, so the receiver does not outlive the
			// activity.
			unregisterReceiver(receiver);
			receiver = null;
		}
		super.onDestroy();
	}
	
	//
	// Activity method
	//
	private void confirm(int reply) {
		
		TjetLog.d(TAG, "confirm(reply=" + reply + ")");
		
		Intent service = new Intent(this, TjetService.class);
		service.setAction("jp.co.selletor.tjet.intent.action.USBUPDATE_CONFIRM");
		service.putExtra("reply", reply);
		startService(service);
		
		// The activity finishes right after sending, so each dialog yields one reply.
		finish();
	}
	
	@Override
	protected void onUserLeaveHint() {
		// Called when the user navigates away, for example with Home. The service is then told -1,
		// so it is not left waiting for an answer.
		TjetLog.e(TAG, "onUserLeaveHint");
		super.onUserLeaveHint();
		// reply: cancelled.
		confirm(-1);
		finish();
	}
	
	// 停止要求を受けたら終了する.
	private class USBUpdateBroadcastReceiver extends BroadcastReceiver {
	
		@Override
		public void onReceive(Context context, Intent intent) {
			// The filter holds only this action; the check guards against any other intent
			// reaching the receiver.
			if (intent.getAction().equals(USBUpdate.ACTION_USBUPDATE_STOP)) {
				TjetLog.d(TAG, "Catch the ACTION_USBUPDATE_STOP");
				finish();
			}
		}
	}
}
