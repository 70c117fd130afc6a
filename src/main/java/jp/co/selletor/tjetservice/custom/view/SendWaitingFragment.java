/*
 * Builds a waiting dialog whose settings travel in the fragment's argument Bundle and which serves
 * as its own click listener. newInstance fills the Bundle, onAttachCommon points mListener at the
 * fragment itself, and the negative-button and cancel callbacks then reach the host activity,
 * which must be an AbstractDialogActivity.
 */
package jp.co.selletor.tjetservice.custom.view;

import android.app.Activity;
import android.os.Bundle;

import jp.co.selletor.tjetservice.TjetLog;

public class SendWaitingFragment extends UtilDialogFragment implements UtilDialogFragment.UtilOnClickListener {
    private static final String TAG = SendWaitingFragment.class.getSimpleName();

    /**
     * Only the negative button gets a caller-supplied label. Positive and neutral are stored as
     * -1, and background is stored as 1.
     */
    public static SendWaitingFragment newInstance(final int id, final int icon, final int title,
            final int msg, final int negativeLabel) {
        
        SendWaitingFragment frg = new SendWaitingFragment();
        Bundle args = new Bundle();
        args.putInt("id", id);
        args.putInt("icon", icon);
        args.putInt("title", title);
        args.putInt("msg", msg);
        args.putInt("positive", -1);
        args.putInt("neutral", -1);
        args.putInt("negative", negativeLabel);
        args.putInt("background", 1);
        frg.setArguments(args);
        
        if (!(frg instanceof UtilOnClickListener)) {
            throw new RuntimeException("frg not instanceof UtilOnClickListener.");
        }

        TjetLog.i(TAG, "newInstance().");
        return frg;
    }

    public void onClickPositive(int id) {
        TjetLog.i(TAG, "onClickPositive().");
    }
    
    public void onClickNeutral(int id) {
        TjetLog.i(TAG, "onClickNeutral().");
    }
    
    public void onClickNegative(int id) {
        TjetLog.i(TAG, "onClickNegative().");
        
        AbstractDialogActivity activity;
        // The cast throws ClassCastException if the host is not an AbstractDialogActivity, and
        // getActivity() is null once the fragment is detached.
        activity = (AbstractDialogActivity) getActivity();
        activity.cancel();
    }
    
    public void onCancel(int id) {
        TjetLog.i(TAG, "onCancel().");
        
        AbstractDialogActivity activity;
        activity = (AbstractDialogActivity) getActivity();
        // Unlike the negative button, cancelling goes through the host's back handling rather than
        // its cancel().
        activity.onBackPressed();
    }

    @Override
    public void onAttachCommon(Activity activity) {
        TjetLog.i(TAG, "onAttachCommon().");
        if (this instanceof UtilOnClickListener) {
            // The inherited mListener is set on every attach, so it points at this fragment again
            // after recreation.
            mListener = this;
        } else {
            TjetLog.e(TAG, "onAttach() mListener=" + mListener + "." );
        }
    }
}
