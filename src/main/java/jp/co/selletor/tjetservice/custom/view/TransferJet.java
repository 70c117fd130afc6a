/*
 * Asks the service accessor for the current TransferJet state and acts on the launching intent's
 * action once that state comes back through onNotifyState. A main launch checks for an already
 * active transfer and, if there is none, forwards the intent with every stored option to
 * TjetService as a temporary-activate request. The cancel and auth-result actions are forwarded to
 * the same service only while the state is ACTIVE and the screen-off option is set. Every path
 * through onNotifyState ends by finishing the activity.
 */
package jp.co.selletor.tjetservice.custom.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import jp.co.selletor.tjetservice.TjetLog;
import jp.co.selletor.tjetservice.custom.ITjetServiceAccessor;
import jp.co.selletor.tjetservice.custom.ITjetServiceAccessor.State;
import jp.co.selletor.tjetservice.custom.ITjetServiceAccessor.StateCallback;
import jp.co.selletor.tjetservice.custom.TjetServiceAccessor;
import jp.co.selletor.tjetservice.custom.view.common.Preferences;
import jp.co.selletor.transferjetutility.R;

public class TransferJet extends Activity implements StateCallback {
    /**
     * An instance field built with getClass(), so a subclass logs under its own name.
     */
    private final String TAG = getClass().getSimpleName();
    private ITjetServiceAccessor mAccessor = new TjetServiceAccessor();
    
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A false return finishes the activity at once. Otherwise the work continues in
        // onNotifyState, which this object receives as the StateCallback.
        if (!mAccessor.getState(this, this)) {
            toast("Service Security Err!!");
            finish();
        }
    }


    @Override
    public void onNotifyState(State state) {

        // The launching intent must carry an action, because a null action makes action.equals
        // below throw.
        String action = getIntent().getAction();

        Preferences pref = new Preferences();


        TjetLog.i(TAG, "onNotifyState state=" + state);

        // Runs before dispatch, so anything putPreference stores is in place when StartErrCheck,
        // onCancel or startReceiving read Preferences. While the state is ACTIVE, the stored
        // values are left as they are.
        if (!State.ACTIVE.equals(state)) {
            pref.putPreference(this, getIntent());
        }

        TjetLog.i(TAG, "TransferJet Activity started by intent [" + action + "]\n");
        // Actions other than the three below only lead to finish.
        if (action.equals(Intent.ACTION_MAIN)) {
            if (StartErrCheck(state)) {
                onMain(state);
            }
        } else if (action.equals("jp.co.selletor.tjet.intent.action.APP_CANCEL")) {
            onCancel(state);
       } else if (action.equals("jp.co.selletor.tjet.intent.action.APP_AUTH_RESULT")) {
            onAuthResult(state);
        }

        TjetLog.d(TAG, state.toString() + " to Finish");
        // Reached on every branch, including a failed StartErrCheck.
        finish();
    }

    /**
     * Returns false only for ACTIVE, after reporting the clash in one of two ways chosen by the
     * stored mode. Mode 1 shows the duplicate-receiving toast, and any other mode broadcasts
     * TOL_ERROR with errorType 8. Every other state returns true.
     */
    public boolean StartErrCheck(State state) {
        boolean res = true;

        if (State.ACTIVE.equals(state)) {
            Preferences pref = new Preferences();
            // Mode comes from Preferences, which onNotifyState does not overwrite in this ACTIVE
            // case.
            if (pref.getPreference_INTENTOPT_MODE(this) == 1) {
                Toast.makeText(this, R.string.ERROR_MSG_RECEIVING_DUPLICATED, Toast.LENGTH_LONG).show();
            } else {
                Intent tolIntent = new Intent();
                tolIntent.setAction("jp.co.selletor.tjet.intent.action.TOL_ERROR");
                tolIntent.putExtra("errorType", 8);
                sendBroadcast(tolIntent);
            }
            res = false;
        }

        return res;
    }

    public void onMain(State state) {

        Intent intent = getIntent();

        startReceiving(intent);

    }

    /**
     * Acts only when the state is ACTIVE and the screen-off option is set; the launching intent,
     * with its extras, is then retargeted to TjetService as a CANCEL request. With the option off,
     * only a warning is logged, and in any non-ACTIVE state nothing happens.
     */
    public void onCancel(State state) {

        if (State.ACTIVE.equals(state)) {

            Preferences pref = new Preferences();

            if (pref.getPreference_INTENTOPT_SCREEN_OFF(this)) {

                Intent intent = getIntent();
                intent.setClassName("jp.co.selletor.transferjetutility", "jp.co.selletor.tjetservice.TjetService");
                intent.setAction("jp.co.selletor.tjet.intent.action.CANCEL");

                startService(intent);

            } else {

                TjetLog.w(TAG, "cancel called while running with UI.");

            }
        }

    }

    /**
     * Uses the same gate as onCancel, but forwards the launching intent as an AUTH_RESULT request.
     */
    public void onAuthResult(State state) {

        if (State.ACTIVE.equals(state)) {

            Preferences pref = new Preferences();

            if (pref.getPreference_INTENTOPT_SCREEN_OFF(this)) {

                Intent intent = getIntent();
                intent.setClassName("jp.co.selletor.transferjetutility", "jp.co.selletor.tjetservice.TjetService");
                intent.setAction("jp.co.selletor.tjet.intent.action.AUTH_RESULT");

                startService(intent);

            } else {

                TjetLog.w(TAG, "cancel called while running with UI.");

            }
        }

    }

    /**
     * Turns the launching intent itself into the TEMP_ACTIVATE request. The caller's extras stay
     * in it, and each stored INTENTOPT value is added under an opt_ key, so the service gets the
     * options as Preferences held them at this moment.
     */
    private void startReceiving(Intent intent) {
        Preferences pref = new Preferences();

        intent.setClassName("jp.co.selletor.transferjetutility", "jp.co.selletor.tjetservice.TjetService");
        intent.setAction("jp.co.selletor.tjet.intent.action.TEMP_ACTIVATE");
        intent.putExtra("opt_Mode", pref.getPreference_INTENTOPT_MODE(this));
        intent.putExtra("opt_ScreenOff", pref.getPreference_INTENTOPT_SCREEN_OFF(this));
        intent.putExtra("opt_AutoAuth", pref.getPreference_INTENTOPT_AUTOAUTH(this));
        intent.putExtra("opt_SaveFolder", pref.getPreference_INTENTOPT_SAVEFOLDER(this));
        intent.putExtra("opt_TransferBackground", pref.getPreference_INTENTOPT_TRANSFER_BACKGROUND(this));
        intent.putExtra("opt_TransferNotification", pref.getPreference_INTENTOPT_TRANSFER_NOTIFICATION(this));
        intent.putExtra("opt_ReceiveWaitTimeOut", pref.getPreference_INTENTOPT_RECEIVEWAIT_TIMEOUT(this));
        intent.putExtra("opt_SendWaitTimeOut", pref.getPreference_INTENTOPT_SENDWAIT_TIMEOUT(this));
        intent.putExtra("opt_AuthTimeOut", pref.getPreference_INTENTOPT_AUTH_TIMEOUT(this));
        intent.putExtra("opt_ReceiveWaitWakeLock", pref.getPreference_INTENTOPT_RECEIVE_WAIT_WAKELOCK(this));
        intent.putExtra("opt_SendWaitWakeLock", pref.getPreference_INTENTOPT_SEND_WAIT_WAKELOCK(this));
        intent.putExtra("opt_WaitScreenOnlyDisp", pref.getPreference_INTENTOPT_WAIT_SCREEN_ONLY_DISP(this));
        intent.putExtra("opt_ProductID", pref.getPreference_INTENTOPT_PRODUCT_ID(this));
        intent.putExtra("opt_ProductName", pref.getPreference_INTENTOPT_PRODUCT_NAME(this));
        intent.putExtra("opt_ProductClass", pref.getPreference_INTENTOPT_PRODUCT_CLASS(this));
        intent.putExtra("opt_VendorID", pref.getPreference_INTENTOPT_VENDOR_ID(this));
        intent.putExtra("opt_VendorName", pref.getPreference_INTENTOPT_VENDOR_NAME(this));

        // Each option is read again for logging, so every logged value comes from a separate
        // Preferences read.
        TjetLog.d(TAG, "intent option:KEY_INTENTOPT_MODE=" + pref.getPreference_INTENTOPT_MODE(this));
        TjetLog.d(TAG, "intent option:KEY_INTENTOPT_SCREEN_OFF=" + pref.getPreference_INTENTOPT_SCREEN_OFF(this));
        TjetLog.d(TAG, "intent option:KEY_INTENTOPT_AUTOAUTH=" + pref.getPreference_INTENTOPT_AUTOAUTH(this));
        TjetLog.d(TAG, "intent option:KEY_INTENTOPT_SAVEFOLDER=" + pref.getPreference_INTENTOPT_SAVEFOLDER(this));
        TjetLog.d(TAG, "intent option:KEY_INTENTOPT_TRANSFER_BACKGROUND=" + pref.getPreference_INTENTOPT_TRANSFER_BACKGROUND(this));
        TjetLog.d(TAG, "intent option:KEY_INTENTOPT_TRANSFER_NOTIFICATION=" + pref.getPreference_INTENTOPT_TRANSFER_NOTIFICATION(this));
        TjetLog.d(TAG, "intent option:KEY_INTENTOPT_RECEIVEWAIT_TIMEOUT=" + pref.getPreference_INTENTOPT_RECEIVEWAIT_TIMEOUT(this));
        TjetLog.d(TAG, "intent option:KEY_INTENTOPT_SENDWAIT_TIMEOUT=" + pref.getPreference_INTENTOPT_SENDWAIT_TIMEOUT(this));
        TjetLog.d(TAG, "intent option:KEY_INTENTOPT_AUTH_TIMEOUT=" + pref.getPreference_INTENTOPT_AUTH_TIMEOUT(this));
        TjetLog.d(TAG, "intent option:KEY_INTENTOPT_RECEIVE_WAIT_WAKELOCK=" + pref.getPreference_INTENTOPT_RECEIVE_WAIT_WAKELOCK(this));
        TjetLog.d(TAG, "intent option:KEY_INTENTOPT_SEND_WAIT_WAKELOCK=" + pref.getPreference_INTENTOPT_SEND_WAIT_WAKELOCK(this));
        TjetLog.d(TAG, "intent option:KEY_INTENTOPT_WAIT_SCREEN_ONLY_DISP=" + pref.getPreference_INTENTOPT_WAIT_SCREEN_ONLY_DISP(this));
        TjetLog.d(TAG, "intent option:KEY_INTENTOPT_PRODUCT_ID=" + pref.getPreference_INTENTOPT_PRODUCT_ID(this));
        TjetLog.d(TAG, "intent option:KEY_INTENTOPT_PRODUCT_NAME=" + pref.getPreference_INTENTOPT_PRODUCT_NAME(this));
        TjetLog.d(TAG, "intent option:KEY_INTENTOPT_PRODUCT_CLASS=" + pref.getPreference_INTENTOPT_PRODUCT_CLASS(this));
        TjetLog.d(TAG, "intent option:KEY_INTENTOPT_VENDOR_ID=" + pref.getPreference_INTENTOPT_VENDOR_ID(this));
        TjetLog.d(TAG, "intent option:KEY_INTENTOPT_VENDOR_NAME=" + pref.getPreference_INTENTOPT_VENDOR_NAME(this));

        // A failed start is logged and passed to toast, and onNotifyState still finishes the
        // activity afterwards.
        try {
            startService(intent);
        } catch (Exception e) {
            TjetLog.e(TAG, "startService Exception e=" + e);
            toast("Service Security Err!!");
        }
        TjetLog.d(TAG, "Send request TransferJet temporary activate");
    }

    protected void onDestroy() {
        TjetLog.d(TAG, "onDestroy()");
        mAccessor = null;
        super.onDestroy();
    }
    
    /**
     * Records the text in TjetLog at debug level under the class name.
     */
    private void toast(String text) {
        String TAG = this.getClass().getSimpleName();
        TjetLog.d(TAG, text);
    }



}
