/*
 * Shows a waiting dialog until the service reports a send event, then hands off to the next
 * screen. When the wait-screen-only preference is on, every progress, error, cancellation or
 * authentication event just finishes the activity. Otherwise progress opens the sending activity,
 * error and cancellation open ErrorActivity, and authentication shows a confirmation dialog.
 * Completion events are ignored.
 */
package jp.co.selletor.tjetservice.custom.view;

import android.content.Intent;
import android.os.Bundle;

import jp.co.selletor.tjetservice.TjetLog;
import jp.co.selletor.tjetservice.custom.TjetServiceConstants;
import jp.co.selletor.transferjetutility.R;

/**
 * Sending wait screen.
 */
public class SendWaitingActivity extends AbstractDialogActivity {
	private static final String TAG = SendWaitingActivity.class.getSimpleName();
	/**
	 * Holds the waiting dialog, or the confirmation dialog after an authentication event.
	 */
	private UtilDialogFragment _fragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// After recreation the fragment manager restores the dialog itself, so only the reference
		// is looked up by the same tag.
		if (savedInstanceState == null) {
			_fragment = SendWaitingFragment.newInstance(0, android.R.drawable.ic_dialog_info, R.string.TITLE_SEND, R.string.MSG_SEARCHING_SEND, R.string.BUTTON_STOP);
			_fragment.show(getFragmentManager(), getClass().getSimpleName());
		} else {
			_fragment = (UtilDialogFragment) getFragmentManager().findFragmentByTag(getClass().getSimpleName());
		}
	}

	@Override
	public void onBackPressed() {
		cancel();
		finish();
	}

	@Override
	protected void onReceiveProgress(Intent intent) {
		if (_intentOpt_preferences.getPreference_INTENTOPT_WAIT_SCREEN_ONLY_DISP(this)) {
			finish();
        } else {
			Intent ni = new Intent(this, TjetServiceConstants.ACTIVITY_SENDING);
			// All progress extras are passed on to the sending screen unchanged.
			ni.putExtras(intent.getExtras());
			ni.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
			startActivity(ni);
			finish();
        }
	}

	@Override
	protected void onReceiveComplete(Intent intent) {
	}

	@Override
	protected void onReceiveError(Intent intent) {
		if (_intentOpt_preferences.getPreference_INTENTOPT_WAIT_SCREEN_ONLY_DISP(this)) {
			finish();
        } else {
			Intent ni = new Intent(this, ErrorActivity.class);
			ni.putExtras(intent);
			// Errors pass totalCount 1 and dialogType 1.
			ni.putExtra("totalCount", 1);
			ni.putExtra("dialogType", 1);
			ni.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
			startActivity(ni);
			finish();
        }
	}

	@Override
	protected void onReceiveCancelled(Intent intent) {
		if (_intentOpt_preferences.getPreference_INTENTOPT_WAIT_SCREEN_ONLY_DISP(this)) {
			finish();
        } else {
			Intent ni = new Intent(this, ErrorActivity.class);
			ni.putExtras(intent);
			// Cancellation uses dialogType 2 and strips the count, device and file-name extras, so
			// ErrorActivity does not see those values from the broadcast.
			ni.putExtra("dialogType", 2);
			ni.removeExtra("currentCount");
			ni.removeExtra("totalCount");
			ni.removeExtra("peerDeviceName");
			ni.removeExtra("fileName");
			ni.removeExtra("lastReceivedFileName");
			ni.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
			startActivity(ni);
			finish();
        }
	}

	@Override
	protected void onReceiveAuthentication(Intent intent) {
		if (_intentOpt_preferences.getPreference_INTENTOPT_WAIT_SCREEN_ONLY_DISP(this)) {
			finish();
        } else {
        	TjetLog.i( TAG, "onReceiveAuthentication().");
    		Bundle intentExtras = intent.getExtras();
    		String uuID = intentExtras
    				.getString("uuid");
    		String peerDeviceName = intentExtras
    				.getString("peerDeviceName");
    		// The message is formatted with uuid and peerDeviceName, either of which is null when
    		// the broadcast lacks it. The dialog is shown under the same tag that onCreate uses
    		// for lookup.
    		_fragment = AbstractAuthenticationFragment.newInstance(0, android.R.drawable.ic_dialog_info, R.string.TITLE_SEND, getString(R.string.MSG_CONFIRM_MACHINE_ID, uuID, peerDeviceName), R.string.BUTTON_OK, R.string.BUTTON_CANCEL);
    		_fragment.show(getFragmentManager(), getClass().getSimpleName());
        }
	}
}
