/*
 * Hosts the sending-progress dialog for one transfer and turns the progress, complete, error and
 * cancelled callbacks into the next screen. onResume creates the dialog and the optional sound
 * once. The fragment is saved and restored across recreation so it is not shown twice.
 * isBackground, set by onUserLeaveHint and cleared by onResume, decides whether a result opens
 * SentActivity or ErrorActivity or simply finishes.
 */
package jp.co.selletor.tjetservice.custom.view;

import android.content.Intent;
import android.os.Bundle;

import jp.co.selletor.tjetservice.TjetLog;
import jp.co.selletor.tjetservice.custom.view.common.TransferJetSound;

public class SendingActivity extends AbstractDialogActivity {

    private final static String KEY_FRAGMENT = "fragment";
    private final static String PROGRESS_TAG = "ProgressDialog";
    
    /**
     * Null until the first onResume creates the dialog or onRestoreInstanceState brings back the
     * saved one. While it is non-null, onResume creates no other dialog.
     */
    private AbstractProgressFragment _fragment;
    
    TransferJetSound mSound = null;
    /**
     * True only between a user-initiated leave with background transfer enabled and the next
     * onResume.
     */
    boolean isBackground = false;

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
        isBackground = false;
        
        if (_fragment == null) {
            _fragment = SendingProgressFragment.newInstance(getIntent().getExtras());
            _fragment.show(getFragmentManager(), PROGRESS_TAG);
            
            // Sound is created only together with the dialog, so a recreated activity whose
            // fragment was restored gets no new TransferJetSound.
            if (_intentOpt_preferences.getPreference_INTENTOPT_SOUND(this)) {
                mSound = new TransferJetSound(this, 0);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        
        // putFragment throws IllegalStateException for a fragment that is not in the manager, so
        // the fragment is saved only while the tagged dialog is still there.
        if (getFragmentManager().findFragmentByTag(PROGRESS_TAG) != null) {
            getFragmentManager().putFragment(outState, KEY_FRAGMENT, _fragment);
        }
    }
    
    @Override
    protected void onUserLeaveHint() {
        TjetLog.d(getClass().getSimpleName(), "onUserLeaveHint @Override");
        // With background transfer enabled, the screen is only marked as left and nothing is
        // cancelled here; later results then just finish the activity.
        if (!_intentOpt_preferences.getPreference_INTENTOPT_TRANSFER_BACKGROUND(this)) {
            TjetLog.d(getClass().getSimpleName(), "onUserLeaveHint super");
            super.onUserLeaveHint();
        } else {
            TjetLog.w(getClass().getSimpleName(), "onUserLeaveHint Background");
            isBackground = true;
        }
    }

    @Override
    public void onBackPressed() {
        cancel();
        finish();
    }

    @Override
    protected void onReceiveProgress(Intent intent) {
        // Progress that arrives before the dialog exists is dropped.
        if (_fragment != null) {
            _fragment.update(intent.getExtras());
        }
    }

    @Override
    protected void onReceiveComplete(Intent intent) {
        if (isBackground) {
            TjetLog.w(getClass().getSimpleName(), "onReceiveComplete Background");
            finish();
        } else {
            Intent ni = new Intent(this, SentActivity.class);
            ni.putExtras(intent);
            // FLAG_ACTIVITY_NO_USER_ACTION stops this launch from triggering onUserLeaveHint, so
            // handing over to the next screen is not mistaken for the user leaving.
            ni.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
            startActivity(ni);
    
            finish();
        }
    }

    @Override
    protected void onReceiveError(Intent intent) {
        if (isBackground) {
            TjetLog.w(getClass().getSimpleName(), "onReceiveError Background");
            finish();
        } else {
            Intent ni = new Intent(this, ErrorActivity.class);
            ni.putExtras(intent);
            // dialogType 1 here and 2 in onReceiveCancelled are the only difference between the
            // two ErrorActivity launches.
            ni.putExtra("totalCount", 1);
            ni.putExtra("dialogType", 1);
            ni.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
            startActivity(ni);
            finish();
        }
    }

    @Override
    protected void onReceiveAuthentication(Intent intent) {
    }

    @Override
    protected void onReceiveCancelled(Intent intent) {
        if (isBackground) {
            TjetLog.w(getClass().getSimpleName(), "onReceiveCancelled Background");
            finish();
        } else {
            Intent ni = new Intent(this, ErrorActivity.class);
            ni.putExtras(intent);
            ni.putExtra("totalCount", 1);
            ni.putExtra("dialogType", 2);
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
        // Releases the sound created in onResume before the base teardown runs.
        if (mSound != null) {
            mSound.release();
            mSound = null;
        }
        super.onDestroy();
    }

}
