/*
 * Builds the receive-complete dialog fragment and handles its button. The factory passes the
 * title, message, caller's arguments and a close label to the base class, with -1 in place of a
 * second label. For a 0-byte file it also writes transferBytes as 1 into the same Bundle. The
 * close button restarts waiting when continuous receive is on and then finishes the activity.
 * Cancelling goes through the activity's back handling.
 */
package jp.co.selletor.tjetservice.custom.view;

import android.content.DialogInterface;
import android.os.Bundle;

import jp.co.selletor.transferjetutility.R;

/**
 * 受信完了画面表示フラグメント.
 */
public class ReceivedProgressFragment extends AbstractProgressFragment implements DialogInterface.OnClickListener {

	/**
	 * ファクトリーメソッド.
	 *
	 * @param arguments
	 *            引数Bundle
	 * @return 本クラスのインスタンス
	 */
	public static ReceivedProgressFragment newInstance(Bundle arguments) {
		ReceivedProgressFragment fragment = new ReceivedProgressFragment();
		fragment.setArguments(
				R.string.TITLE_RECEIVE_COMPLETE, R.string.MSG_RECEIVED,
				arguments,
				R.string.BUTTON_CLOSE, -1,
				true);
		// ファイルサイズが0byteの場合は、転送バイト数を1とする.
		if(arguments.getLong("fileSize") == 0) {
			// This runs after setArguments, and it writes into the caller's Bundle object.
			arguments.putLong("transferBytes", 1);
		}
		return fragment;
	}

	/**
	 * @{inheritDoc}
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch(which){
		case DialogInterface.BUTTON_NEGATIVE:
			break;
		// The close label was passed as the positive label, so this case is the close button.
		case DialogInterface.BUTTON_POSITIVE:
			if (_activity._intentOpt_preferences.getPreference_INTENTOPT_RECEIVECONTINUE(_activity)) {
				_activity.active();
			}
			_activity.finish();
			break;
		default:
			// The dialog sets only the positive and negative buttons, so any other code throws.
			throw new RuntimeException("invalid 'which' code for "+getClass().getSimpleName()+"#DialogInterface.OnClickListener");
		}
	}

	/**
	 * @{inheritDoc}
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		// The activity's onBackPressed finishes it, so cancelling closes the whole screen without
		// restarting the wait.
		_activity.onBackPressed();
	}
}
