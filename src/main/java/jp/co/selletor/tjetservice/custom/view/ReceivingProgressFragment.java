/*
 * Progress dialog for receiving, built with the receiving title and message and a stop button. Its
 * button and cancel events are passed back to the owning activity.
 */
package jp.co.selletor.tjetservice.custom.view;

import android.content.DialogInterface;
import android.os.Bundle;

import jp.co.selletor.transferjetutility.R;

public class ReceivingProgressFragment extends AbstractProgressFragment implements DialogInterface.OnClickListener {
	public static ReceivingProgressFragment newInstance(Bundle arguments) {
		ReceivingProgressFragment f = new ReceivingProgressFragment();
		f.setArguments(R.string.TITLE_RECEIVING, R.string.MSG_RECEIVING, arguments, -1, R.string.BUTTON_STOP, true);
		return f;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (which) {
			// The positive button does nothing.
			case DialogInterface.BUTTON_POSITIVE : {
				break;
			}
			case DialogInterface.BUTTON_NEGATIVE : {
				// The stop button asks the activity to cancel without finishing it.
				_activity.cancel();
				break;
			}
			default : {
				// Any button code other than positive or negative throws.
				throw new RuntimeException("invalid 'which' code for " + getClass().getSimpleName()
						+ "#DialogInterface.OnClickListener");
			}
		}
	}
	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		// Cancelling the dialog, for example with back, goes through the activity's onBackPressed,
		// which cancels and finishes.
		_activity.onBackPressed();
	}
}
