/*
 * A dialog fragment that serves as its own button listener for the receive-waiting screen. The
 * factory stores the dialog's settings under fixed Bundle keys. Only the negative label gets a
 * real resource id; positive and neutral get -1. The negative button cancels and finishes the host
 * activity. Cancelling the dialog goes through the host's onBackPressed.
 */
package jp.co.selletor.tjetservice.custom.view;

import android.app.Activity;
import android.os.Bundle;

import jp.co.selletor.tjetservice.TjetLog;

public class ReceiveWaitingFragment extends UtilDialogFragment implements UtilDialogFragment.UtilOnClickListener {

	private static final String TAG = ReceiveWaitingFragment.class.getSimpleName();

	public static ReceiveWaitingFragment newInstance(int id, int iconId, int titleId, int messageId, int negativeLabelId) {
		ReceiveWaitingFragment frg = new ReceiveWaitingFragment();

		Bundle args = new Bundle();
		args.putInt("id", id);
		args.putInt("icon", iconId);
		args.putInt("title", titleId);
		args.putInt("msg", messageId);
		args.putInt("positive", -1);
		args.putInt("neutral", -1);
		args.putInt("negative", negativeLabelId);
		// Stores 1 under "background" with the other settings for the base dialog class to read.
		args.putInt("background", 1);

		frg.setArguments(args);
		if (frg instanceof UtilDialogFragment.UtilOnClickListener == false) {
			throw new RuntimeException("frg not instanceof UtilOnClickListener.");
		}
		TjetLog.i(TAG, "newInstance().");
		return frg;
	}

	@Override
	public void onClickPositive(int id) {
		TjetLog.i(TAG, "onClickPositive().");
	}

	@Override
	public void onClickNeutral(int id) {
		TjetLog.i(TAG, "onClickNeutral().");
	}

	@Override
	public void onClickNegative(int id) {
		TjetLog.i(TAG, "onClickNegative().");
		// The host must be an AbstractDialogActivity; the cast throws otherwise.
		AbstractDialogActivity activity = (AbstractDialogActivity)getActivity();
		activity.cancel();
		activity.finish();
	}

	@Override
	public void onCancel(int id) {
		TjetLog.i(TAG, "onCancel().");
		AbstractDialogActivity activity = (AbstractDialogActivity)getActivity();
		// Defers to the activity's back handling; in ReceiveWaitingActivity that cancels and
		// finishes, matching the stop button.
		activity.onBackPressed();
	}

	@Override
	public void onAttachCommon(Activity activity) {
		TjetLog.i(TAG, "onAttachCommon().");
		if (this instanceof UtilDialogFragment.UtilOnClickListener) {
			// Registers itself as mListener when attached, so the click callbacks above receive
			// the button presses.
			this.mListener = this;
		}
		else {
			TjetLog.e(TAG, "onAttach() mListener=" + this.mListener + ".");
		}
	}
}
