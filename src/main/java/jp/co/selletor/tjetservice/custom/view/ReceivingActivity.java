/*
 * Shows a progress dialog while data is received, then routes the outcome to a follow-up screen.
 * onResume creates and shows the progress fragment only when none was restored, and
 * onReceiveProgress forwards each progress broadcast into it. onUserLeaveHint sets isBackground
 * when the transfer-in-background preference is on. With that flag set, completion, error or
 * cancellation only close the activity; otherwise each outcome starts ReceivedActivity or
 * ErrorActivity with the broadcast's extras and then finishes. A sound object is created with the
 * dialog when the sound preference is on, and onDestroy releases it.
 */
package jp.co.selletor.tjetservice.custom.view;

import android.content.Intent;
import android.os.Bundle;

import jp.co.selletor.tjetservice.TjetLog;
import jp.co.selletor.tjetservice.custom.view.common.TransferJetSound;

/**
 * Progress screen at the time of TransferJet data reception.
 */
public class ReceivingActivity extends AbstractDialogActivity {
	/**
	 * Bundle key under which onSaveInstanceState stores the progress fragment and
	 * onRestoreInstanceState reads it back.
	 */
	private static final String KEY_FRAGMENT = "fragment";
	/**
	 * The same tag is used to show the dialog and to check that it is still attached before saving
	 * it.
	 */
	private static final String PROGRESS_TAG = "ProgressDialog";
	private AbstractProgressFragment _fragment;

	/** Holds the instance of TransferJetSound. */
	TransferJetSound mSound = null;
	/**
	 * Cleared on every onResume and set only in onUserLeaveHint; when true, the outcome handlers
	 * finish without opening another screen.
	 */
	boolean isBackground = false;

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Restoring the reference here, before onResume runs, stops onResume from creating and
		// showing a second progress dialog after the activity is recreated.
		if (getFragmentManager().getFragment(savedInstanceState, KEY_FRAGMENT) != null) {
			_fragment = (AbstractProgressFragment)getFragmentManager().getFragment(savedInstanceState, KEY_FRAGMENT);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		isBackground = false;
		if (_fragment == null) {
			// totalCount is forced to 0 on the activity's intent before its extras become the
			// fragment arguments; every intent forwarded below gets the same 0.
			getIntent().putExtra("totalCount", 0);
			_fragment = ReceivingProgressFragment.newInstance(getIntent().getExtras());
			_fragment.show(getFragmentManager(), PROGRESS_TAG);
			// The sound is created only on the first show, so later resumes do not create another
			// one.
			if (_intentOpt_preferences.getPreference_INTENTOPT_SOUND(this)) {
				mSound = new TransferJetSound(this, 0);
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (getFragmentManager().findFragmentByTag(PROGRESS_TAG) != null) {
			getFragmentManager().putFragment(outState, KEY_FRAGMENT, _fragment);
		}
	}

	@Override
	protected void onUserLeaveHint() {
		TjetLog.d( getClass().getSimpleName(),"onUserLeaveHint @Override");
		// With the background preference off, the superclass handles leaving; with it on, the flag
		// changes how the outcome handlers below behave.
		if (false == _intentOpt_preferences.getPreference_INTENTOPT_TRANSFER_BACKGROUND(this)) {
			TjetLog.d( getClass().getSimpleName(),"onUserLeaveHint super");
			super.onUserLeaveHint();
		} else {
			TjetLog.w( getClass().getSimpleName(),"onUserLeaveHint Background");
			isBackground = true;
		}
	}
	@Override
	public void onBackPressed() {
		// ReceivingProgressFragment.onCancel also routes here, so cancelling the dialog both calls
		// cancel() and closes the screen.
		cancel();
		finish();
	}

	@Override
	protected void onReceiveAuthentication(Intent intent) {
	}

	@Override
	protected void onReceiveProgress(Intent intent) {
		intent.putExtra("totalCount", 0);
		// Progress that arrives before the fragment exists is dropped.
		if (_fragment != null)
			_fragment.update(intent.getExtras());
	}

	@Override
	protected void onReceiveComplete(Intent intent) {
		if (isBackground) {
			TjetLog.w( getClass().getSimpleName(),"onReceiveComplete Background");
			finish();
		} else {
			Intent ni = new Intent(this, ReceivedActivity.class);
			ni.putExtras(intent);
			ni.putExtra("totalCount", 0);
			// FLAG_ACTIVITY_NO_USER_ACTION stops this launch from triggering onUserLeaveHint here,
			// so starting the next screen does not set isBackground.
			ni.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
			startActivity(ni);
			finish();
       }

	}

	@Override
	protected void onReceiveError(Intent intent) {
		if (isBackground) {
			TjetLog.w( getClass().getSimpleName(),"onReceiveError Background");
			finish();
		} else {
			Intent ni = new Intent(this, ErrorActivity.class);
			ni.putExtras(intent);
			ni.putExtra("totalCount", 0);
			// Errors pass dialogType 1 to ErrorActivity, while cancellation below passes 3.
			ni.putExtra("dialogType", 1);
			ni.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
			startActivity(ni);
			finish();
		}
	}

	@Override
	protected void onReceiveCancelled(Intent intent) {
		if (isBackground) {
			TjetLog.w( getClass().getSimpleName(),"onReceiveCancelled Background");
			finish();
		} else {
			Intent ni = new Intent(this, ErrorActivity.class);
			ni.putExtras(intent);
			ni.putExtra("totalCount", 0);
			ni.putExtra("dialogType", 3);
			ni.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
			startActivity(ni);
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		if (mSound != null) {
			mSound.release();
			// Nulling the field after release makes a repeated onDestroy skip the release.
			mSound = null;
		}
		super.onDestroy();
	}

}
