/*
 * Shows the sending-progress dialog with a stop button and passes the user's stop or cancel to the
 * host activity through _activity.
 */
package jp.co.selletor.tjetservice.custom.view;

import android.content.DialogInterface;
import android.os.Bundle;

import jp.co.selletor.transferjetutility.R;

public class SendingProgressFragment extends AbstractProgressFragment implements
        DialogInterface.OnClickListener {
    
    public static SendingProgressFragment newInstance(Bundle arguments) {
        // 生成時に呼び出す際に使うメソッド
        SendingProgressFragment fragment = new SendingProgressFragment();
        // -1 goes in the slot where SentProgressFragment puts its close label, and BUTTON_STOP
        // goes where that class passes -1.
        fragment.setArguments(R.string.TITLE_SENDING, R.string.MSG_SENDING, arguments, -1, R.string.BUTTON_STOP, true);
        return fragment;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
        case DialogInterface.BUTTON_NEGATIVE: // STOP
            _activity.cancel();
            break;
        case DialogInterface.BUTTON_POSITIVE:
            break;
        default:
            // Any other button, such as BUTTON_NEUTRAL, throws.
            throw new RuntimeException("invalid 'which' code for "
                    + this.getClass().getSimpleName()
                    + "#DialogInterface.OnClickListener");
        }
    }
    
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // In SendingActivity, onBackPressed calls cancel() and then finish().
        _activity.onBackPressed();
    }

}
