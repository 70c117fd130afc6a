/*
 * Shows the transfer-complete dialog from the result extras that SendingActivity forwards, with an
 * optional completion sound. It uses SendingActivity's pattern of creating the dialog once in
 * onResume and saving and restoring the fragment across recreation. It ignores all further
 * transfer callbacks and closes on back, on the dialog's close button or on onIndClose.
 */
package jp.co.selletor.tjetservice.custom.view;

import android.content.Intent;
import android.os.Bundle;

import jp.co.selletor.tjetservice.custom.view.common.TransferJetSound;

public class SentActivity extends AbstractDialogActivity {
    
    private final static String KEY_FRAGMENT = "fragment";
    private final static String COMPLETE_TAG = "CompleteDialog";
    
    private AbstractProgressFragment _fragment;
    
    TransferJetSound mSound = null;
    
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        if (getFragmentManager().getFragment(savedInstanceState, KEY_FRAGMENT) != null) {
            _fragment = (AbstractProgressFragment) getFragmentManager().getFragment(savedInstanceState, KEY_FRAGMENT);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        
        if (_fragment == null) {
            _fragment = SentProgressFragment.newInstance(getIntent().getExtras());
            _fragment.show(getFragmentManager(), COMPLETE_TAG);
            
            if (_intentOpt_preferences.getPreference_INTENTOPT_SOUND(this)) {
                mSound = new TransferJetSound(this, 1);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        
        // Same guard as in SendingActivity, because putFragment rejects a fragment the manager no
        // longer holds.
        if (getFragmentManager().findFragmentByTag(COMPLETE_TAG) != null) {
            getFragmentManager().putFragment(outState, KEY_FRAGMENT, _fragment);
        }
    }

    @Override
    public void onBackPressed() {
        // Unlike SendingActivity, there is no cancel() call here, so back only finishes.
        finish();
    }

    /**
     * Progress and result callbacks that arrive on this screen change nothing.
     */
    @Override
    protected void onReceiveProgress(Intent intent) {
    }

    @Override
    protected void onReceiveComplete(Intent intent) {
    }

    @Override
    protected void onReceiveError(Intent intent) {
    }

    @Override
    protected void onReceiveAuthentication(Intent intent) {
    }

    @Override
    protected void onReceiveCancelled(Intent intent) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // Releases the sound created in onResume.
        if (mSound != null) {
            mSound.release();
            mSound = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onIndClose(Intent intent) {
        super.onIndClose(intent);
        // Reuses the back path, so this close finishes the activity.
        onBackPressed();
    }
}
