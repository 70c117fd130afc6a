package jp.co.selletor.tjetservice.custom.view;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

/**
 * <p> Fragment for progress dialog </p>
 *
 * 
 */

public abstract class AbstractProgressFragment extends DialogFragment {
    /** 
     * A key to define whether back-button push is allowed or not on dialog initialization. 
     * Calls dialog.setCancelable(). Values can take true or false.
     */
    protected static final String KEY_ENABLES_BACK_KEY   = "dialogEnablesBackKey";
    
    /**
     * Key to define a transferred data size at the dialog display time. In Byte.
     */
    protected static final String KEY_TRANSFERED_BYTES       = "transferBytes";
    
    /**
     * Key to define dialog buttons such as being unable to tap. 
     * Still it can detect button tap but is unable to close the dialog. Values are int[].
     */
    protected static final String KEY_UNCLOSEABLE_BUTTONS = "dialogUncloseableButtons";
    
    protected AbstractDialogActivity _activity;
    
    /**
     * Sets the arguments required for construction. 
     * 
     * @param titleTextId Title text resource ID
     * @param messageTextId Resource ID of the message text
     * @param args Arguments bundle
     * @param positiveBtnTextId Label of positive dialog button.
     * @param negativeBtnTextId Label of negative dialog button.
     * @param enablesBackKey If true is set, back-button push is allowed.
     */
    public void setArguments( int titleTextId, int messageTextId, Bundle args
            , int positiveBtnTextId, int negativeBtnTextId, boolean enablesBackKey) {
        args.putInt("dialogTitleId", titleTextId);
        args.putInt("dialogMessageId", messageTextId);
        args.putInt("dialogPositiveLabelId", positiveBtnTextId);
        args.putInt("dialogNegativeLabelId", negativeBtnTextId);
        args.putBoolean(KEY_ENABLES_BACK_KEY, enablesBackKey);
        setArguments(args);
    }

    /**
     * Sets the arguments required for construction. 
     * 
     * @param titleTextId Title text resource ID
     * @param messageTextId Resource ID of the message text
     * @param args Arguments bundle
     * @param positiveBtnTextId Label of positive dialog button.
     * @param negativeBtnTextId Label of negative dialog button.
     * @param enablesBackKey If true is set, back-button push is allowed.
     * @param uncloseableButtons Dialog buttons such as being unable to tap. Still it can detect button tap but is unable to close the dialog.
     */
    public void setArguments( int titleTextId, int messageTextId, Bundle args
            , int positiveBtnTextId, int negativeBtnTextId, boolean enablesBackKey
            , int[] uncloseableButtons) {
        setArguments(titleTextId, messageTextId,  args
                , positiveBtnTextId, negativeBtnTextId, enablesBackKey);
        args.putIntArray(KEY_UNCLOSEABLE_BUTTONS, uncloseableButtons);
    }
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            _activity = (AbstractDialogActivity) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException(getActivity().toString()
                    + " must extend AbstractDialogActivity");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        ProgressDialog dialog = new ProgressDialog(this, args);
        
        setCancelable(args.getBoolean(KEY_ENABLES_BACK_KEY));
        
        return dialog;
    }
    
    @Override
    public void onStart() {
        super.onStart();
        
        ProgressDialog dialog = (ProgressDialog) getDialog();
        Bundle args = getArguments();
        if (dialog != null) {
            dialog.setProgress(args.getLong(KEY_TRANSFERED_BYTES));
            
            int[] uncloseableButtons = args.getIntArray(KEY_UNCLOSEABLE_BUTTONS);
            if (uncloseableButtons != null) {
                for (int button : uncloseableButtons) {
                    dialog.setButtonUncloseable(button);
                }
            }
        }
        
    }

    /**
     * Updates the progress bar.
     * @param args Intent extras holding the new progress values
     */
    public void update(Bundle args) {
        ProgressDialog dialog = (ProgressDialog) getDialog();
        boolean itemUpdated = updateArguments(args);
        if (dialog != null) {
            dialog.setProgress(getArguments().getLong(KEY_TRANSFERED_BYTES));
            if (itemUpdated) {
                dialog.update(getArguments());
            }
        }
    }
    
    private boolean updateArguments( Bundle args ) {
        boolean itemUpdated = 
                args.getInt("currentCount") 
                    != getArguments().getInt("currentCount");
        
        getArguments().putAll(args);
        return itemUpdated;
    }
}
