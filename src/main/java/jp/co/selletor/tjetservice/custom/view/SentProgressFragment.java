/*
 * Shows the transfer-complete dialog with a close button and ends the host activity when the
 * dialog is closed or cancelled.
 */
package jp.co.selletor.tjetservice.custom.view;

import android.content.DialogInterface;
import android.os.Bundle;

import jp.co.selletor.transferjetutility.R;

public class SentProgressFragment extends AbstractProgressFragment implements
        DialogInterface.OnClickListener {
    
    public static SentProgressFragment newInstance(Bundle arguments) {
        // 生成時に呼び出す際に使うメソッド
        SentProgressFragment fragment = new SentProgressFragment();
        fragment.setArguments(R.string.TITLE_SEND_COMPLETE, R.string.MSG_SENT, arguments, R.string.BUTTON_CLOSE, -1, true);
        // getLong returns 0 both for a zero size and for a missing key, and in either case
        // transferBytes becomes 1 in the passed bundle. For example, fileSize 0 gives
        // transferBytes 1, while fileSize 4096 leaves it unchanged. The bundle must be non-null.
        if (arguments.getLong("fileSize") == 0) {
            arguments.putLong("transferBytes", 1);
        }
        return fragment;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
        case DialogInterface.BUTTON_POSITIVE: // CLOSE
            dialog.dismiss();
            _activity.finish();
            break;
        case DialogInterface.BUTTON_NEGATIVE:
            break;
        default:
            throw new RuntimeException("invalid 'which' code for "
                    + this.getClass().getSimpleName()
                    + "#DialogInterface.OnClickListener");
        }
    }
    
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // SentActivity's onBackPressed only finishes.
        _activity.onBackPressed();
    }

}
