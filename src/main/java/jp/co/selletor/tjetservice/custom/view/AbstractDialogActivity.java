/*
 * Base activity for dialog screens that follow one transfer session of a background service: it
 * listens for that service's broadcasts and sends commands back to it. onCreate registers a
 * receiver for six actions, and onStart takes the session ID from the launching intent. The
 * receiver forwards broadcasts whose session ID matches to hooks the subclass implements, and
 * splits error notices into error or cancel by their code. Cancel, authentication answers and
 * temporary activation go out as startService intents aimed at one fixed component. Helpers open
 * content in viewer apps or open the history screen.
 */
package jp.co.selletor.tjetservice.custom.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;

import java.util.List;

import jp.co.selletor.tjetservice.TjetLog;
import jp.co.selletor.tjetservice.custom.view.common.Preferences;

/**
 * <p>Generic Dialog Activity</p>
 * 
 *
 */
public abstract class AbstractDialogActivity extends Activity {
    
    /** This Activity's tag */
    private final String                   TAG = getClass().getSimpleName();
    
    /** SharedPreferences */
    protected SharedPreferences _preferences;

    /** Intent option preferences */
    protected Preferences        _intentOpt_preferences;
    
    /** Invalid service ID */
    protected static final int             INVALID_SESSION_ID = -1;

    /** Invalid error code */
    protected static final int             INVALID_ERR_CODE = -1;

    /** Service session ID */
    protected int                          _sessionId;
    
    /** TjetService Receiver for notification */
    private TjetServiceReceiver            _broadcastReceiver;
    
    /** Broadcast notify handler */
    protected abstract void onReceiveProgress(Intent intent);
    /**
     * The receiver calls these hooks, and onReceiveProgress above, on the main thread for
     * broadcasts whose sessionId equals _sessionId; each hook gets the whole broadcast intent.
     */
    protected abstract void onReceiveComplete(Intent intent);
    protected abstract void onReceiveError(Intent intent);
    protected abstract void onReceiveCancelled(Intent intent);
    protected abstract void onReceiveAuthentication(Intent intent);
    /**
     * Hook for close broadcasts carrying session ID 0, whereas a close that matches this session
     * finishes the activity directly; here it only logs, so a subclass overrides it to react.
     */
    protected void onIndClose( Intent intent ){
        TjetLog.d( TAG, "onIndClose" );
        
    }
    
    /**
     * Cancel
     */
    protected void cancel(){
        TjetLog.d( TAG, "cancel" );
        
        // The intent names the service by package and class, so it reaches that component in
        // another package; it carries only the action and no session ID.
        Intent intent = new Intent();
        // packageName + intent action
        intent.setClassName("jp.co.selletor.transferjetutility",
                "jp.co.selletor.tjetservice.TjetService");
        intent.setAction("jp.co.selletor.tjet.intent.action.CANCEL");
        startService(intent);
    }
    
    /**
     * Set transfer authentication result
     * @param result authentication result
     */
    protected void authResult( boolean result ){
        TjetLog.d( TAG, "authResult=" + result );
        
        Intent intent = new Intent();
        // packageName + intent action
        intent.setClassName("jp.co.selletor.transferjetutility",
                "jp.co.selletor.tjetservice.TjetService");
        intent.setAction("jp.co.selletor.tjet.intent.action.AUTH_RESULT");
        // The answer travels under the extra key "result", to the same component as cancel(); only
        // the action and this extra differ.
        intent.putExtra("result", result);
        startService(intent);
    }
    
    /**
     * <p>This receives intents caused by the service ongoing service </p>
     * 
     *
     */
    private class TjetServiceReceiver extends BroadcastReceiver {
        
        /**
         * Check error type
         * @param errorCode error type
         * @return Transfer cancel is true, other is false
         */
        private boolean isCancelError(int errorCode){
            // Only codes 263 and 517 count as cancellation; any other value, including
            // INVALID_ERR_CODE when errType is absent, is treated as an error.
            if ((errorCode == 263)
                    || (errorCode == 517)) {
                return true;
            }
            return false;
        }
        
        /**
         * (non-Javadoc)
         * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
         */
        @Override
        public void onReceive(Context context, Intent intent) {

                // A broadcast without a sessionId extra reads as INVALID_SESSION_ID, so it matches
                // when the activity was also launched without one; before onStart runs, _sessionId
                // still holds the int default 0.
                if (intent.getIntExtra("sessionId",
                INVALID_SESSION_ID) == _sessionId){
                String action = intent.getAction();

                // Actions are compared as literal strings against those in the filter built in
                // onCreate; an action added there needs a branch here or it is ignored.
                if (action.equals("jp.co.selletor.tjet.intent.action.NOTIFY_PROGRESS")) {
                    onReceiveProgress(intent);

                } else if (action.equals("jp.co.selletor.tjet.intent.action.NOTIFY_COMPLETED")) {
                    TjetLog.d(TAG, "Catch the ACTION_NTF_NOTIFY_COMPLETED");
                    onReceiveComplete(intent);

                } else if (action.equals("jp.co.selletor.tjet.intent.action.NOTIFY_ERR")) {
                    TjetLog.d(TAG, "Catch the ACTION_NTF_NOTIFY_ERR");
                    // Example: errType 517 leads to onReceiveCancelled, while errType 12 or a
                    // missing extra leads to onReceiveError.
                    int errorType = intent.getIntExtra("errType",
                            INVALID_ERR_CODE);

                    if (!isCancelError(errorType)) {
                        onReceiveError(intent);

                    } else {
                        onReceiveCancelled(intent);
                    }
                }else if (action.equals("jp.co.selletor.tjet.intent.action.IND_CLOSE")) {
                    // A close aimed at this session ends the activity without calling onIndClose;
                    // finish() also unregisters this receiver, so no later broadcasts reach it.
                    finish();
                }else if (action.equals("jp.co.selletor.tjet.intent.action.AUTH_CHECK")) {
                    TjetLog.d(TAG, "Catch the ACTION_NTF_AUTH_CHECK");
                    // Both the remote and the local authentication check use this hook; the
                    // intent's action tells them apart, and the answer goes back through
                    // authResult.
                    onReceiveAuthentication(intent);
                }else if (action.equals("jp.co.selletor.tjet.intent.action.AUTH_CHECK_LOCAL")) {
                    TjetLog.d(TAG, "Catch the ACTION_NTF_AUTH_CHECK_LOCAL");
                    onReceiveAuthentication(intent);
                }
            } else if (intent.getIntExtra("sessionId",
                    INVALID_SESSION_ID) == 0) {
                // Session ID 0 is handled apart from any session, but only when _sessionId is not
                // 0, since the first branch is tested first; only a close action acts here, and
                // the rest are dropped.
                String action = intent.getAction();

                if ("jp.co.selletor.tjet.intent.action.IND_CLOSE".equals(action)) {
                    TjetLog.d(TAG, "Catch the ACTION_IND_CLOSE");
                    onIndClose(intent);
                }

            }

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        TjetLog.d(TAG, "onCreate");
        
        super.onCreate(savedInstanceState);
        
        // Both preference fields are set up here for subclasses; onDestroy clears
        // _intentOpt_preferences, so it is null after that.
        _preferences = PreferenceManager.getDefaultSharedPreferences(this);

        _intentOpt_preferences = new Preferences();

        // broadcast intent filter
        if (_broadcastReceiver == null) {
            // The null check keeps a single receiver per instance; it stays registered until
            // finish() or onDestroy(), whichever runs first.
            IntentFilter filter = new IntentFilter();
            filter.addAction("jp.co.selletor.tjet.intent.action.NOTIFY_PROGRESS");
            filter.addAction("jp.co.selletor.tjet.intent.action.NOTIFY_COMPLETED");
            filter.addAction("jp.co.selletor.tjet.intent.action.NOTIFY_ERR");
            filter.addAction("jp.co.selletor.tjet.intent.action.IND_CLOSE");
            filter.addAction("jp.co.selletor.tjet.intent.action.AUTH_CHECK");
            filter.addAction("jp.co.selletor.tjet.intent.action.AUTH_CHECK_LOCAL");

            _broadcastReceiver = new TjetServiceReceiver();
            // Because registration happens in onCreate, broadcasts can arrive before onStart has
            // set _sessionId.
            registerReceiver(_broadcastReceiver, filter);
        }
    }

    @Override
    protected void onStart() {
       
        TjetLog.d(TAG, "onStart");

        super.onStart();

        // _sessionId = peek intent parameter
        Intent intent = getIntent();
        // Re-read on every onStart from getIntent(), so a subclass that calls setIntent changes
        // which session is followed; a missing extra gives -1.
        _sessionId = intent
                .getIntExtra("sessionId", INVALID_SESSION_ID);
        
    }

    protected void openHistory( boolean outbound ){
        
        // outbound true opens history in send mode and false in receive mode, chosen through the
        // BOOT_MODE_KEY extra.
        startActivity(new Intent(this, HistoryActivity.class).putExtra(HistoryActivity.BOOT_MODE_KEY,
                outbound ? HistoryActivity.BOOT_MODE_SEND : HistoryActivity.BOOT_MODE_RECV));
    }
  
    
    /**
     * Launch of application passed the path to the content to the key path
     * @param contentUri the uri of the content
     */
    protected boolean openContent(String contentUri) {
        boolean rc = false;
        // A null string returns false at once without launching anything.
        if( null != contentUri) {
            Uri uri = Uri.parse(contentUri);
            Intent intent = new Intent (Intent.ACTION_VIEW, uri);
            // The MIME type comes from the ContentResolver; when it knows none, getType returns
            // null and the intent carries the data with no type.
            String mimetype = getApplicationContext().getContentResolver().getType(uri);
            intent.setDataAndType(uri, mimetype);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
            // Any exception from startActivity, such as no app handling the view intent, is logged
            // and leaves rc false, so callers learn of failure only from the return value.
            try {
                startActivity(intent);
                rc = true;
                
            } catch (Exception e) {
                TjetLog.e(TAG, "Can not play ");
            }
        }
        
        return rc;
    }
    /**
     * Launch of application passed the path to the content to the key mime type 
     * @param  uri Contents uri
     * @param  mimeType mime type
     */
    protected boolean openContent(Uri uri, String mimeType) {

        boolean result = false;

        // Both arguments must be non-null, or false is returned; unlike the string overload, the
        // caller supplies the MIME type and the intent also starts a new task.
        if (null != uri && null != mimeType) {

            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, mimeType);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            try {
                startActivity(intent);
                result = true;

            } catch (Exception e) {
                // The URI is logged and failure is reported only through the false return.
                TjetLog.e(TAG, "Can not play " + uri );
            }
        }

        return result;
    }

    /**
     * Can open content or not
     * @param  uri Contents uri
     * @param  mimeType mime type
     * @return Can open is true, other is false
     */
    protected boolean canOpenContent(Uri uri, String mimeType) {

        boolean result = false;

        if (null !=  uri && null != mimeType) {

            // Nothing is launched: the PackageManager is asked which activities would take the
            // same ACTION_VIEW with this data and type.
            PackageManager pm = getPackageManager();
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, mimeType);
            List<ResolveInfo> list = pm.queryIntentActivities(intent, 0);

            // Example: a null list or zero entries gives false, and one or more entries give true.
            result = (null != list && 0 != list.size() ) ? true : false; 
        }
        
        return result;
    }
    

    
    @Override
    protected void onUserLeaveHint() {

        TjetLog.d(TAG, "onUserLeaveHint");
        super.onUserLeaveHint();
        // Leaving by Home is treated like Back; unless a subclass overrides onBackPressed, the
        // activity finishes, which also unregisters the receiver.
        onBackPressed();
    }
    
    @Override
    protected void onDestroy() {

        TjetLog.d(TAG, "onDestroy");

        // release
        _intentOpt_preferences = null;

        // finish() may already have unregistered the receiver; the null check and reset stop a
        // second unregisterReceiver, which would throw IllegalArgumentException.
        if (null != _broadcastReceiver) {
            unregisterReceiver(_broadcastReceiver);
            _broadcastReceiver = null;
        }

        super.onDestroy();
    }
    
    @Override
    public void finish() {

        // Unregistering before super.finish() stops broadcasts arriving while the activity winds
        // down and before onDestroy runs.
        if (null != _broadcastReceiver){
            unregisterReceiver(_broadcastReceiver);
            _broadcastReceiver = null;
        }
        super.finish();
    }
  
    @Override
    protected void onPause() {

        TjetLog.d(TAG, "onPause");

        super.onPause();
    }
    
    @Override
    protected void onResume() {

        TjetLog.d(TAG, "onResume");

        super.onResume();
    }

    /**
     * Temporary activate the service.
     */
    protected void active(){
        
        // Each of the 17 options is read from stored preferences through this context and put
        // under its own "opt_" key for the service.
        Intent intent = new Intent();
        // A new Preferences instance is used, so this method does not depend on
        // _intentOpt_preferences, which onDestroy sets to null.
        Preferences preferences = new Preferences();

        // Intent option - Mode
        intent.putExtra( 
                "opt_Mode",
                preferences.getPreference_INTENTOPT_MODE(this) );
        // Intent option - Screen off
        intent.putExtra( 
                "opt_ScreenOff",
                preferences.getPreference_INTENTOPT_SCREEN_OFF(this) );
        // Intent option - Auto authentication
        intent.putExtra( 
                "opt_AutoAuth",
                preferences.getPreference_INTENTOPT_AUTOAUTH(this) );
        // Intent option - Save location 
        intent.putExtra( 
                "opt_SaveFolder",
                preferences.getPreference_INTENTOPT_SAVEFOLDER(this) );
        // Intent option - Continue transfer in background
        intent.putExtra( 
                "opt_TransferBackground",
                preferences.getPreference_INTENTOPT_TRANSFER_BACKGROUND(this) );
        // Intent option - Transfer notification
        intent.putExtra( 
                "opt_TransferNotification",
                preferences.getPreference_INTENTOPT_TRANSFER_NOTIFICATION(this) );
        // Intend option  Receive-wait dialog timeout
        intent.putExtra( 
                "opt_ReceiveWaitTimeOut",
                preferences.getPreference_INTENTOPT_RECEIVEWAIT_TIMEOUT(this) );
        // Intend option  Send-wait dialog timeout
        intent.putExtra( 
                "opt_SendWaitTimeOut",
                preferences.getPreference_INTENTOPT_SENDWAIT_TIMEOUT(this) );
        // IntentOption  Authentication dialog timeout
        intent.putExtra( 
                "opt_AuthTimeOut",
                preferences.getPreference_INTENTOPT_AUTH_TIMEOUT(this) );
        // IntentOption  Receive wait wake lock
        intent.putExtra( 
                "opt_ReceiveWaitWakeLock",
                preferences.getPreference_INTENTOPT_RECEIVE_WAIT_WAKELOCK(this) );
        // IntentOption  Send wait wake lock
        intent.putExtra( 
                "opt_SendWaitWakeLock",
                preferences.getPreference_INTENTOPT_SEND_WAIT_WAKELOCK(this) );
        // IntentOption  Only when the screen display the wait screen or not
        intent.putExtra( 
                "opt_WaitScreenOnlyDisp",
                preferences.getPreference_INTENTOPT_WAIT_SCREEN_ONLY_DISP(this) );
        // Product ID
        intent.putExtra( 
                "opt_ProductID",
                preferences.getPreference_INTENTOPT_PRODUCT_ID(this) );
        // Product name
        intent.putExtra( 
                "opt_ProductName",
                preferences.getPreference_INTENTOPT_PRODUCT_NAME(this) );
        // Product class
        intent.putExtra( 
                "opt_ProductClass",
                preferences.getPreference_INTENTOPT_PRODUCT_CLASS(this) );
        // Vendor ID
        intent.putExtra( 
                "opt_VendorID",
                preferences.getPreference_INTENTOPT_VENDOR_ID(this) );
        // Vendor name
        intent.putExtra( 
                "opt_VendorName",
                preferences.getPreference_INTENTOPT_VENDOR_NAME(this) );

        // The options are read again for logging, so each getter runs twice per call.
        TjetLog.d( TAG, "intent option:KEY_INTENTOPT_MODE=" + preferences.getPreference_INTENTOPT_MODE(this) );
        TjetLog.d( TAG, "intent option:KEY_INTENTOPT_SCREEN_OFF=" + preferences.getPreference_INTENTOPT_SCREEN_OFF(this) );
        TjetLog.d( TAG, "intent option:KEY_INTENTOPT_AUTOAUTH=" + preferences.getPreference_INTENTOPT_AUTOAUTH(this) );
        TjetLog.d( TAG, "intent option:KEY_INTENTOPT_SAVEFOLDER=" + preferences.getPreference_INTENTOPT_SAVEFOLDER(this) );
        TjetLog.d( TAG, "intent option:KEY_INTENTOPT_TRANSFER_BACKGROUND=" + preferences.getPreference_INTENTOPT_TRANSFER_BACKGROUND(this) );
        TjetLog.d( TAG, "intent option:KEY_INTENTOPT_TRANSFER_NOTIFICATION=" + preferences.getPreference_INTENTOPT_TRANSFER_NOTIFICATION(this) );
        TjetLog.d( TAG, "intent option:KEY_INTENTOPT_RECEIVEWAIT_TIMEOUT=" + preferences.getPreference_INTENTOPT_RECEIVEWAIT_TIMEOUT(this) );
        TjetLog.d( TAG, "intent option:KEY_INTENTOPT_SENDWAIT_TIMEOUT=" + preferences.getPreference_INTENTOPT_SENDWAIT_TIMEOUT(this) );
        TjetLog.d( TAG, "intent option:KEY_INTENTOPT_AUTH_TIMEOUT=" + preferences.getPreference_INTENTOPT_AUTH_TIMEOUT(this) );
        TjetLog.d( TAG, "intent option:KEY_INTENTOPT_RECEIVE_WAIT_WAKELOCK=" + preferences.getPreference_INTENTOPT_RECEIVE_WAIT_WAKELOCK(this) );
        TjetLog.d( TAG, "intent option:KEY_INTENTOPT_SEND_WAIT_WAKELOCK=" + preferences.getPreference_INTENTOPT_SEND_WAIT_WAKELOCK(this) );
        TjetLog.d( TAG, "intent option:KEY_INTENTOPT_WAIT_SCREEN_ONLY_DISP=" + preferences.getPreference_INTENTOPT_WAIT_SCREEN_ONLY_DISP(this) );
        TjetLog.d( TAG, "intent option:KEY_INTENTOPT_PRODUCT_ID=" + preferences.getPreference_INTENTOPT_PRODUCT_ID(this) );
        TjetLog.d( TAG, "intent option:KEY_INTENTOPT_PRODUCT_NAME=" + preferences.getPreference_INTENTOPT_PRODUCT_NAME(this) );
        TjetLog.d( TAG, "intent option:KEY_INTENTOPT_PRODUCT_CLASS=" + preferences.getPreference_INTENTOPT_PRODUCT_CLASS(this) );
        TjetLog.d( TAG, "intent option:KEY_INTENTOPT_VENDOR_ID=" + preferences.getPreference_INTENTOPT_VENDOR_ID(this) );
        TjetLog.d( TAG, "intent option:KEY_INTENTOPT_VENDOR_NAME=" + preferences.getPreference_INTENTOPT_VENDOR_NAME(this) );
        
        // packageName + intent action
        intent.setClassName("jp.co.selletor.transferjetutility",
                "jp.co.selletor.tjetservice.TjetService");
        // The activation command goes to the same explicit component as cancel and authResult,
        // with the options above as extras.
        intent.setAction("jp.co.selletor.tjet.intent.action.TEMP_ACTIVATE");
        startService(intent);
    }

}
