/*
 * Copies launch options carried as Intent extras into the app's default SharedPreferences, and
 * reads each one back through its own getter. putPreference puts a default in place of any missing
 * extra, forces the mode into the range 1 to 3, and replaces empty strings with defaults. It then
 * writes every value through one editor, commits it, and logs the values it stored. In TOL mode it
 * also hands the content-ID array to the TOLContentId singleton. Each getter falls back to the
 * same DEFVALUE constant, so before any putPreference call the getters return the defaults.
 */
package jp.co.selletor.tjetservice.custom;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import jp.co.selletor.tjetservice.TjetLog;
import jp.co.selletor.tjetservice.state.TOLContentId;

/**
 * プリファレンスの共通クラス
 */
public class Preferences {

    /**
     * ログで使用するTAG
     */
    private final String TAG = getClass().getSimpleName();


    /**
     * 動作モード
     */
    public static final int INTENTOPT_MODE_NORMAL = 1;
    /**
     * The three mode values form the range 1 to 3 that putPreference accepts; the TOL value 2 is
     * the same number as TOLConstants.MODE_TOL, and only this value makes putPreference store
     * content IDs.
     */
    public static final int INTENTOPT_MODE_TOL = 2;
    public static final int INTENTOPT_MODE_TOPMENU = 3;

    /**
     * KEY_SHOWDIALOG is neither read nor written by the methods of this class.
     */
    public static final String KEY_SHOWDIALOG = "showDialog";
    public static final boolean DEFVALUE_SHOWDIALOG = true;

    /**
     * putPreference overwrites this general auto-auth key with the intent's opt_AutoAuth value
     * each time it runs, so the two keys hold the same value right after a call.
     */
    public static final String KEY_AUTOAUTH = "autoAuth";
    public static final boolean DEFVALUE_AUTOAUTH = false;
    public static final String KEY_AUTOPREVIEW = "autoPreview";
    public static final boolean DEFVALUE_AUTOPREVIEW = false;
    public static final String KEY_AUTORECEIVE = "autoReceive";
    public static final boolean DEFVALUE_AUTORECEIVE = false;
    public static final String KEY_DEVICENAME = "deviceName";
    /**
     * Build.MODEL is read once when the class is initialised; the product-name default below uses
     * the same value.
     */
    public static final String DEFVALUE_DEVICENAME = android.os.Build.MODEL;

    /**
     * Each KEY_INTENTOPT_* string is used both as the Intent extra name and as the preference key.
     * TOLConstants declares the same strings, for example EXTRA_MODE is "opt_Mode", so the two
     * classes must be kept in step.
     */
    public static final String KEY_INTENTOPT_MODE = "opt_Mode";
    /**
     * This key is only read as an int array extra in TOL mode and is never written to preferences;
     * it matches TOLConstants.EXTRA_CONTENT_ID.
     */
    public static final String KEY_INTENTOPT_MODE_INT_DATA1 = "opt_Mode_Int_Data1";

    public static final String KEY_INTENTOPT_SCREEN_OFF = "opt_ScreenOff";
    public static final boolean DEFVALUE_INTENTOPT_SCREEN_OFF = false;

    public static final String KEY_INTENTOPT_AUTOAUTH = "opt_AutoAuth";
    public static final boolean DEFVALUE_INTENTOPT_AUTOAUTH = false;

    /**
     * Same string as TOLConstants.EXTRA_TEMPORARY_SAVE_PATH.
     */
    public static final String KEY_INTENTOPT_SAVEFOLDER = "opt_SaveFolder";

    public static final String KEY_INTENTOPT_TRANSFER_BACKGROUND = "opt_TransferBackground";
    public static final String KEY_INTENTOPT_TRANSFER_NOTIFICATION = "opt_TransferNotification";

    public static final String KEY_INTENTOPT_SENDWAIT_TIMEOUT = "opt_SendWaitTimeOut";
    public static final String KEY_INTENTOPT_RECEIVEWAIT_TIMEOUT = "opt_ReceiveWaitTimeOut";
    public static final String KEY_INTENTOPT_AUTH_TIMEOUT = "opt_AuthTimeOut";
    public static final String KEY_INTENTOPT_RECEIVE_WAIT_WAKELOCK = "opt_ReceiveWaitWakeLock";
    public static final String KEY_INTENTOPT_SEND_WAIT_WAKELOCK = "opt_SendWaitWakeLock";
    public static final String KEY_INTENTOPT_WAIT_SCREEN_ONLY_DISP = "opt_WaitScreenOnlyDisp";

    public static final String KEY_INTENTOPT_PRODUCT_ID = "opt_ProductID";
    public static final String KEY_INTENTOPT_PRODUCT_NAME = "opt_ProductName";
    public static final String KEY_INTENTOPT_PRODUCT_CLASS = "opt_ProductClass";
    public static final String KEY_INTENTOPT_VENDOR_ID = "opt_VendorID";
    public static final String KEY_INTENTOPT_VENDOR_NAME = "opt_VendorName";

    /**
     * Fallbacks used both when an extra is absent from the Intent and when a preference key has
     * never been written. Most boolean options default to true; screen-off, auto-auth and
     * wait-screen-only-display default to false.
     */
    public static final boolean DEFVALUE_INTENTOPT_SENDWAIT_TIMEOUT = true;
    public static final boolean DEFVALUE_INTENTOPT_RECEIVEWAIT_TIMEOUT = true;
    public static final boolean DEFVALUE_INTENTOPT_AUTH_TIMEOUT = true;
    public static final boolean DEFVALUE_INTENTOPT_TRANSFER_BACKGROUND = true;
    public static final int DEFVALUE_INTENTOPT_MODE = INTENTOPT_MODE_NORMAL;
    public static final String DEFVALUE_INTENTOPT_SAVEFOLDER = "transferjet";
    public static final boolean DEFVALUE_INTENTOPT_TRANSFER_NOTIFICATION = true;
    public static final boolean DEFVALUE_INTENTOPT_RECEIVE_WAIT_WAKELOCK = true;
    public static final boolean DEFVALUE_INTENTOPT_SEND_WAIT_WAKELOCK = true;
    public static final boolean DEFVALUE_INTENTOPT_WAIT_SCREEN_ONLY_DISP = false;
    public static final int DEFVALUE_INTENTOPT_PRODUCT_ID = 3;
    public static final String DEFVALUE_INTENTOPT_PRODUCT_NAME = Build.MODEL;
    public static final int DEFVALUE_INTENTOPT_PRODUCT_CLASS = 65535;
    public static final int DEFVALUE_INTENTOPT_VENDOR_ID = 18;
    public static final String DEFVALUE_INTENTOPT_VENDOR_NAME = "TOSHIBA";

    /**
     * preferenceにintentのパラメータの値をセット
     * @param context
     * @param intent
     */
    public void putPreference(Context context, Intent intent) {
        // Starts at NORMAL so that a missing opt_Mode extra yields mode 1.
        int tempOptMode = INTENTOPT_MODE_NORMAL;

        tempOptMode = intent.getIntExtra(KEY_INTENTOPT_MODE, tempOptMode);
        // Any value outside 1 to 3 falls back to NORMAL instead of being stored. For example,
        // opt_Mode=0 or opt_Mode=5 both end up as 1.
        if(tempOptMode < INTENTOPT_MODE_NORMAL || tempOptMode > INTENTOPT_MODE_TOPMENU) {
            tempOptMode = INTENTOPT_MODE_NORMAL;
        }
        boolean tempOptScreenOff = intent.getBooleanExtra(KEY_INTENTOPT_SCREEN_OFF, DEFVALUE_INTENTOPT_SCREEN_OFF);
        boolean tempOptAutoAuth = intent.getBooleanExtra(KEY_INTENTOPT_AUTOAUTH, Preferences.DEFVALUE_INTENTOPT_AUTOAUTH);
        // getStringExtra gives null when the extra is absent. Both null and "" are replaced by
        // "transferjet", so an empty folder name is never stored. A string of spaces is kept as it
        // is.
        String tempOptSaveFolder = intent.getStringExtra(KEY_INTENTOPT_SAVEFOLDER);
        if(tempOptSaveFolder==null || tempOptSaveFolder.equalsIgnoreCase("")) {
            tempOptSaveFolder = Preferences.DEFVALUE_INTENTOPT_SAVEFOLDER;
        }
        boolean tempOptTransferBackground = intent.getBooleanExtra(KEY_INTENTOPT_TRANSFER_BACKGROUND, Preferences.DEFVALUE_INTENTOPT_TRANSFER_BACKGROUND);
        boolean tempOptTransferNotification = intent.getBooleanExtra(KEY_INTENTOPT_TRANSFER_NOTIFICATION, Preferences.DEFVALUE_INTENTOPT_TRANSFER_NOTIFICATION);
        boolean tempOptSendWaitTimeOut = intent.getBooleanExtra(KEY_INTENTOPT_SENDWAIT_TIMEOUT, Preferences.DEFVALUE_INTENTOPT_SENDWAIT_TIMEOUT);
        boolean tempOptReceiveWaitTimeOut = intent.getBooleanExtra(KEY_INTENTOPT_RECEIVEWAIT_TIMEOUT, Preferences.DEFVALUE_INTENTOPT_RECEIVEWAIT_TIMEOUT);
        boolean tempOptAuthTimeOut = intent.getBooleanExtra(KEY_INTENTOPT_AUTH_TIMEOUT, Preferences.DEFVALUE_INTENTOPT_AUTH_TIMEOUT);
        boolean tempOptReceiveWaitWakeLock = intent.getBooleanExtra(KEY_INTENTOPT_RECEIVE_WAIT_WAKELOCK, Preferences.DEFVALUE_INTENTOPT_RECEIVE_WAIT_WAKELOCK);
        boolean tempOptSendWaitWakeLock = intent.getBooleanExtra(KEY_INTENTOPT_SEND_WAIT_WAKELOCK, Preferences.DEFVALUE_INTENTOPT_SEND_WAIT_WAKELOCK);
        boolean tempOptWaitScreenOnlyDisp = intent.getBooleanExtra(KEY_INTENTOPT_WAIT_SCREEN_ONLY_DISP, Preferences.DEFVALUE_INTENTOPT_WAIT_SCREEN_ONLY_DISP);
        // The int extras for product ID, product class and vendor ID are not range-checked;
        // whatever int the caller passes is stored unchanged.
        int tempOptProductId = intent.getIntExtra(KEY_INTENTOPT_PRODUCT_ID, Preferences.DEFVALUE_INTENTOPT_PRODUCT_ID);
        // Handled like the save folder: a null or empty product name becomes Build.MODEL.
        String tempOptProductName = intent.getStringExtra(KEY_INTENTOPT_PRODUCT_NAME);
        if(tempOptProductName==null || tempOptProductName.equalsIgnoreCase("")) {
            tempOptProductName = Preferences.DEFVALUE_INTENTOPT_PRODUCT_NAME;
        }
        int tempOptProductClass = intent.getIntExtra(KEY_INTENTOPT_PRODUCT_CLASS, Preferences.DEFVALUE_INTENTOPT_PRODUCT_CLASS);
        int tempOptVendorId = intent.getIntExtra(KEY_INTENTOPT_VENDOR_ID, Preferences.DEFVALUE_INTENTOPT_VENDOR_ID);
        // A null or empty vendor name becomes DEFVALUE_INTENTOPT_VENDOR_NAME.
        String tempOptVendorName = intent.getStringExtra(KEY_INTENTOPT_VENDOR_NAME);
        if(tempOptVendorName==null || tempOptVendorName.equalsIgnoreCase("")) {
            tempOptVendorName = Preferences.DEFVALUE_INTENTOPT_VENDOR_NAME;
        }

        // All values go into one editor, so the single commit below writes them together and a
        // getter never sees only some of them updated.
        SharedPreferences pref = PreferenceManager
                .getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = pref.edit();
        edit.putInt(Preferences.KEY_INTENTOPT_MODE, tempOptMode);
        edit.putBoolean(Preferences.KEY_INTENTOPT_SCREEN_OFF, tempOptScreenOff);
        edit.putString(Preferences.KEY_INTENTOPT_SAVEFOLDER, tempOptSaveFolder);
        edit.putBoolean(Preferences.KEY_INTENTOPT_AUTOAUTH, tempOptAutoAuth);
        // The same auto-auth flag is written under both the intent-option key and the general
        // KEY_AUTOAUTH key.
        edit.putBoolean(Preferences.KEY_AUTOAUTH, tempOptAutoAuth);
        edit.putBoolean(Preferences.KEY_INTENTOPT_TRANSFER_BACKGROUND, tempOptTransferBackground);
        edit.putBoolean(Preferences.KEY_INTENTOPT_TRANSFER_NOTIFICATION, tempOptTransferNotification);
        edit.putBoolean(Preferences.KEY_INTENTOPT_SENDWAIT_TIMEOUT, tempOptSendWaitTimeOut);
        edit.putBoolean(Preferences.KEY_INTENTOPT_RECEIVEWAIT_TIMEOUT, tempOptReceiveWaitTimeOut);
        edit.putBoolean(Preferences.KEY_INTENTOPT_AUTH_TIMEOUT, tempOptAuthTimeOut);
        edit.putBoolean(Preferences.KEY_INTENTOPT_RECEIVE_WAIT_WAKELOCK, tempOptReceiveWaitWakeLock);
        edit.putBoolean(Preferences.KEY_INTENTOPT_SEND_WAIT_WAKELOCK, tempOptSendWaitWakeLock);
        edit.putBoolean(Preferences.KEY_INTENTOPT_WAIT_SCREEN_ONLY_DISP, tempOptWaitScreenOnlyDisp);
        edit.putInt(Preferences.KEY_INTENTOPT_PRODUCT_ID, tempOptProductId);
        edit.putString(Preferences.KEY_INTENTOPT_PRODUCT_NAME, tempOptProductName);
        edit.putInt(Preferences.KEY_INTENTOPT_PRODUCT_CLASS, tempOptProductClass);
        edit.putInt(Preferences.KEY_INTENTOPT_VENDOR_ID, tempOptVendorId);
        edit.putString(Preferences.KEY_INTENTOPT_VENDOR_NAME, tempOptVendorName);

        // 実際に書き込み
        edit.commit();

        // Logged after the commit, so the log shows the values actually stored, with defaults and
        // the mode clamp already applied.
        TjetLog.d(TAG, "intent option:KEY_INTENTOPT_MODE=" + tempOptMode);
        TjetLog.d(TAG, "intent option:KEY_INTENTOPT_SCREEN_OFF=" + tempOptScreenOff);
        TjetLog.d(TAG, "intent option:KEY_INTENTOPT_SAVEFOLDER=" + tempOptSaveFolder);
        TjetLog.d(TAG, "intent option:KEY_INTENTOPT_AUTOAUTH=" + tempOptAutoAuth);
        TjetLog.d(TAG, "intent option:KEY_INTENTOPT_TRANSFER_BACKGROUND=" + tempOptTransferBackground);
        TjetLog.d(TAG, "intent option:KEY_INTENTOPT_TRANSFER_NOTIFICATION=" + tempOptTransferNotification);
        TjetLog.d(TAG, "intent option:KEY_INTENTOPT_SENDWAIT_TIMEOUT=" + tempOptSendWaitTimeOut);
        TjetLog.d(TAG, "intent option:KEY_INTENTOPT_RECEIVEWAIT_TIMEOUT=" + tempOptReceiveWaitTimeOut);
        TjetLog.d(TAG, "intent option:KEY_INTENTOPT_AUTH_TIMEOUT=" + tempOptAuthTimeOut);
        TjetLog.d(TAG, "intent option:KEY_INTENTOPT_RECEIVE_WAIT_WAKELOCK=" + tempOptReceiveWaitWakeLock);
        TjetLog.d(TAG, "intent option:KEY_INTENTOPT_SEND_WAIT_WAKELOCK=" + tempOptSendWaitWakeLock);
        TjetLog.d(TAG, "intent option:KEY_INTENTOPT_WAIT_SCREEN_ONLY_DISP=" + tempOptWaitScreenOnlyDisp);
        TjetLog.d(TAG, "intent option:KEY_INTENTOPT_PRODUCT_ID=" + tempOptProductId);
        TjetLog.d(TAG, "intent option:KEY_INTENTOPT_PRODUCT_NAME=" + tempOptProductName);
        TjetLog.d(TAG, "intent option:KEY_INTENTOPT_PRODUCT_CLASS=" + tempOptProductClass);
        TjetLog.d(TAG, "intent option:KEY_INTENTOPT_VENDOR_ID=" + tempOptVendorId);
        TjetLog.d(TAG, "intent option:KEY_INTENTOPT_VENDOR_NAME=" + tempOptVendorName);

        // intent option:KEY_INTENTOPT_MODEの値が「コンテント転送サービスモード」の場合はコンテントIDのリストも保持する
        if(tempOptMode == INTENTOPT_MODE_TOL) {
            // Content IDs are held in the TOLContentId singleton in memory, not in preferences. In
            // other modes this branch is skipped and the singleton is left untouched.
            TjetLog.d(TAG, "intent option:KEY_INTENTOPT_MODE_INT_DATA1 is ContentID List.");
            // getIntArrayExtra gives null when the extra is absent, and that result is passed on
            // as it is.
            TOLContentId.getInstance().setContentIDs(intent.getIntArrayExtra(KEY_INTENTOPT_MODE_INT_DATA1));
        }

    }

    /**
     * Each getter opens the default preferences again and reads one key. A mode written by
     * putPreference is always within 1 to 3; a key that was never written returns NORMAL.
     */
    public int getPreference_INTENTOPT_MODE(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        return pref.getInt(KEY_INTENTOPT_MODE, DEFVALUE_INTENTOPT_MODE);
    }

    /**
     * Returns false until putPreference has stored an opt_ScreenOff value.
     */
    public boolean getPreference_INTENTOPT_SCREEN_OFF(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        return pref.getBoolean(KEY_INTENTOPT_SCREEN_OFF, DEFVALUE_INTENTOPT_SCREEN_OFF);
    }

    /**
     * Reads only the intent-option auto-auth key, not KEY_AUTOAUTH, although putPreference writes
     * the same value to both.
     */
    public boolean getPreference_INTENTOPT_AUTOAUTH(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        return pref.getBoolean(KEY_INTENTOPT_AUTOAUTH, DEFVALUE_INTENTOPT_AUTOAUTH);
    }

    /**
     * putPreference never stores null or "", so this returns either a caller-supplied folder name
     * or "transferjet".
     */
    public String getPreference_INTENTOPT_SAVEFOLDER(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        return pref.getString(KEY_INTENTOPT_SAVEFOLDER, DEFVALUE_INTENTOPT_SAVEFOLDER);
    }

    /**
     * Defaults to true when the key is absent.
     */
    public boolean getPreference_INTENTOPT_TRANSFER_BACKGROUND(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        return pref.getBoolean(KEY_INTENTOPT_TRANSFER_BACKGROUND, DEFVALUE_INTENTOPT_TRANSFER_BACKGROUND);
    }

    public boolean getPreference_INTENTOPT_TRANSFER_NOTIFICATION(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        return pref.getBoolean(KEY_INTENTOPT_TRANSFER_NOTIFICATION, DEFVALUE_INTENTOPT_TRANSFER_NOTIFICATION);
    }

    /**
     * The three timeout getters default to true, matching the Intent fallbacks in putPreference.
     */
    public boolean getPreference_INTENTOPT_SENDWAIT_TIMEOUT(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        return pref.getBoolean(KEY_INTENTOPT_SENDWAIT_TIMEOUT, DEFVALUE_INTENTOPT_SENDWAIT_TIMEOUT);
    }

    public boolean getPreference_INTENTOPT_RECEIVEWAIT_TIMEOUT(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        return pref.getBoolean(KEY_INTENTOPT_RECEIVEWAIT_TIMEOUT, DEFVALUE_INTENTOPT_RECEIVEWAIT_TIMEOUT);
    }

    public boolean getPreference_INTENTOPT_AUTH_TIMEOUT(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        return pref.getBoolean(KEY_INTENTOPT_AUTH_TIMEOUT, DEFVALUE_INTENTOPT_AUTH_TIMEOUT);
    }

    /**
     * The two wake-lock getters also default to true.
     */
    public boolean getPreference_INTENTOPT_RECEIVE_WAIT_WAKELOCK(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        return pref.getBoolean(KEY_INTENTOPT_RECEIVE_WAIT_WAKELOCK, DEFVALUE_INTENTOPT_RECEIVE_WAIT_WAKELOCK);
    }

    public boolean getPreference_INTENTOPT_SEND_WAIT_WAKELOCK(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        return pref.getBoolean(KEY_INTENTOPT_SEND_WAIT_WAKELOCK, DEFVALUE_INTENTOPT_SEND_WAIT_WAKELOCK);
    }

    /**
     * Defaults to false, unlike the other wait options.
     */
    public boolean getPreference_INTENTOPT_WAIT_SCREEN_ONLY_DISP(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        return pref.getBoolean(KEY_INTENTOPT_WAIT_SCREEN_ONLY_DISP, DEFVALUE_INTENTOPT_WAIT_SCREEN_ONLY_DISP);
    }

    /**
     * Returns the stored int without validation; absent key gives 3.
     */
    public int getPreference_INTENTOPT_PRODUCT_ID(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        return pref.getInt(KEY_INTENTOPT_PRODUCT_ID, DEFVALUE_INTENTOPT_PRODUCT_ID);
    }

    /**
     * Absent key gives 65535, the same fallback putPreference uses for a missing extra.
     */
    public int getPreference_INTENTOPT_PRODUCT_CLASS(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        return pref.getInt(KEY_INTENTOPT_PRODUCT_CLASS, DEFVALUE_INTENTOPT_PRODUCT_CLASS);
    }

    /**
     * Stored names are never empty after putPreference; absent key gives Build.MODEL.
     */
    public String getPreference_INTENTOPT_PRODUCT_NAME(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        return pref.getString(KEY_INTENTOPT_PRODUCT_NAME, DEFVALUE_INTENTOPT_PRODUCT_NAME);
    }

    /**
     * Absent key gives 18; stored values are unchecked ints.
     */
    public int getPreference_INTENTOPT_VENDOR_ID(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        return pref.getInt(KEY_INTENTOPT_VENDOR_ID, DEFVALUE_INTENTOPT_VENDOR_ID);
    }

    /**
     * Absent key gives the default vendor name constant; putPreference has already replaced any
     * empty name before storing it.
     */
    public String getPreference_INTENTOPT_VENDOR_NAME(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        return pref.getString(KEY_INTENTOPT_VENDOR_NAME, DEFVALUE_INTENTOPT_VENDOR_NAME);
    }

}
