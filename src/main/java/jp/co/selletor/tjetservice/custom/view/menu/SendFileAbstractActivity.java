/*
 * Base activity for the send-file browsers that starts a transfer from a list of URIs. It encodes
 * each URI and hands the list over through TjetServiceAccessor.saveTjetSendUriFile instead of
 * placing it in the intent. It then starts a fixed activity component, named by package and class,
 * with option extras read from Preferences. An empty list, a failed save or a failed launch each
 * end in the same failure toast and an error log. onCreate and onDestroy only delegate to the
 * superclass.
 */
package jp.co.selletor.tjetservice.custom.view.menu;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import jp.co.selletor.tjetservice.TjetLog;
import jp.co.selletor.tjetservice.custom.ITjetServiceAccessor;
import jp.co.selletor.tjetservice.custom.TjetServiceAccessor;
import jp.co.selletor.tjetservice.custom.view.common.Preferences;
import jp.co.selletor.transferjetutility.R;

/**
 * 送信ファイルブラウザで共通の送信処理を行う。<br>
 * 
 */
public abstract class SendFileAbstractActivity extends AbstractFragmentActivity {
    /** ログ出力用タグ */
    private static final String TAG = SendFileAbstractActivity.class.getSimpleName();

    /**
     * オンクリエイト処理<br>
     *
     * @param savedInstanceState アクティビティが再起動させる場合、直前にこのアクティビティが保持していた状態を保持
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * 送信ファイルチェックリストの送信処理<br>
     */
    public void sendTjet(List<Uri> sendUriArrayList) {
        TjetLog.d(getClass().getSimpleName(), "sendTjet");

        Intent intent = new Intent();
        ITjetServiceAccessor mAccessor = new TjetServiceAccessor();
        Preferences pref = new Preferences();
        // Collects the encoded strings that saveTjetSendUriFile stores.
        ArrayList<String> sendArrayList = new ArrayList<String>();

        // An empty list stops here with a toast and a log; nothing is saved and no activity is
        // started.
        if (sendUriArrayList.size() <= 0) {
            Toast.makeText(this, R.string.CONTEXT_SEND_FAILED, Toast.LENGTH_LONG).show();
            TjetLog.e(TAG, "startTjet Err! no select");
        } else {
            // The one-item branch gives the same result as the loop run once; both encode each URI
            // with SendFileUtility.fileNameToUriEncode.
            if (sendUriArrayList.size() == 1) {
                sendArrayList.add(SendFileUtility.fileNameToUriEncode(sendUriArrayList.get(0).toString()));
            } else {
                for (int i = 0; i < sendUriArrayList.size(); i++) {
                    sendArrayList.add(SendFileUtility.fileNameToUriEncode(sendUriArrayList.get(i).toString()));
                }
            }
            // The send activity is started only after saveTjetSendUriFile reports success; a false
            // result ends with the same failure toast.
            if (!mAccessor.saveTjetSendUriFile(this, sendArrayList)) {
                Toast.makeText(this, R.string.CONTEXT_SEND_FAILED, Toast.LENGTH_LONG).show();
                TjetLog.e(TAG, "startTjet Err! no select");
            } else {
                // The target is set by both an action string and an explicit package and class
                // name, so only that component receives the intent.
                intent.setAction("jp.co.selletor.tjet.intent.action.SEND_OBJECTS_TOP");
                intent.setClassName("jp.co.selletor.transferjetutility",
                        "jp.co.selletor.tjetservice.custom.view.SendActivity");
                // Because putExtra replaces a value stored under the same key, this 3 is
                // overwritten below by the stored INTENTOPT_MODE value. In the same way,
                // opt_AutoAuth ends up holding INTENTOPT_AUTOAUTH, not SETTING_AUTOAUTH.
                intent.putExtra("opt_Mode", 3);

                intent.putExtra("opt_Sound", pref.getPreference_SETTING_SOUND(this));
                intent.putExtra("opt_AutoAuth",
                        pref.getPreference_SETTING_AUTOAUTH(this));
                intent.putExtra("opt_AutoPreview",
                        pref.getPreference_SETTING_AUTOPREVIEW(this));

                // Preferences.putPreference receives the intent at this point, after the sound,
                // auto-auth and auto-preview extras are set and before the intent option extras
                // below are added.
                pref.putPreference(this, intent);

                // アプリ側からのintent時利用情報取得
                intent.putExtra("opt_Mode",
                    pref.getPreference_INTENTOPT_MODE(this));
                intent.putExtra("opt_ScreenOff",
                    pref.getPreference_INTENTOPT_SCREEN_OFF(this));
                intent.putExtra("opt_AutoAuth",
                    pref.getPreference_INTENTOPT_AUTOAUTH(this));
                // This is the same save-folder preference that ReceiveFolderViewerFlagment
                // resolves to open its folder.
                intent.putExtra("opt_SaveFolder",
                    pref.getPreference_INTENTOPT_SAVEFOLDER(this));
                intent.putExtra("opt_TransferBackground", 
                    pref.getPreference_INTENTOPT_TRANSFER_BACKGROUND(this));
                intent.putExtra("opt_TransferNotification", 
                    pref.getPreference_INTENTOPT_TRANSFER_NOTIFICATION(this));
                intent.putExtra("opt_ReceiveWaitTimeOut",
                    pref.getPreference_INTENTOPT_RECEIVEWAIT_TIMEOUT(this));
                intent.putExtra("opt_SendWaitTimeOut",
                    pref.getPreference_INTENTOPT_SENDWAIT_TIMEOUT(this));
                intent.putExtra("opt_AuthTimeOut",
                    pref.getPreference_INTENTOPT_AUTH_TIMEOUT(this));
                intent.putExtra("opt_ReceiveWaitWakeLock",
                    pref.getPreference_INTENTOPT_RECEIVE_WAIT_WAKELOCK(this));
                intent.putExtra("opt_SendWaitWakeLock",
                    pref.getPreference_INTENTOPT_SEND_WAIT_WAKELOCK(this));
                intent.putExtra("opt_WaitScreenOnlyDisp",
                    pref.getPreference_INTENTOPT_WAIT_SCREEN_ONLY_DISP(this));

                // 認証結果取得intent時利用情報取得
                intent.putExtra("opt_ProductID",
                    pref.getPreference_INTENTOPT_PRODUCT_ID(this));
                intent.putExtra("opt_ProductName",
                    pref.getPreference_INTENTOPT_PRODUCT_NAME(this));
                intent.putExtra("opt_ProductClass",
                    pref.getPreference_INTENTOPT_PRODUCT_CLASS(this));
                intent.putExtra("opt_VendorID",
                    pref.getPreference_INTENTOPT_VENDOR_ID(this));
                intent.putExtra("opt_VendorName",
                    pref.getPreference_INTENTOPT_VENDOR_NAME(this));

                // Each value is read from Preferences again for logging, separately from the value
                // already put in the intent.
                TjetLog.d(TAG, "intent option:KEY_INTENTOPT_MODE="
                        + pref.getPreference_INTENTOPT_MODE(this));
                TjetLog.d(TAG, "intent option:KEY_INTENTOPT_SCREEN_OFF="
                        + pref.getPreference_INTENTOPT_SCREEN_OFF(this));
                TjetLog.d(TAG, "intent option:KEY_INTENTOPT_AUTOAUTH="
                        + pref.getPreference_INTENTOPT_AUTOAUTH(this));
                TjetLog.d(TAG, "intent option:KEY_INTENTOPT_SAVEFOLDER="
                        + pref.getPreference_INTENTOPT_SAVEFOLDER(this));
                TjetLog.d(TAG, "intent option:KEY_INTENTOPT_TRANSFER_BACKGROUND="
                        + pref.getPreference_INTENTOPT_TRANSFER_BACKGROUND(this));
                TjetLog.d(TAG, "intent option:KEY_INTENTOPT_TRANSFER_NOTIFICATION="
                        + pref.getPreference_INTENTOPT_TRANSFER_NOTIFICATION(this));
                TjetLog.d(TAG, "intent option:KEY_INTENTOPT_RECEIVEWAIT_TIMEOUT="
                        + pref.getPreference_INTENTOPT_RECEIVEWAIT_TIMEOUT(this));
                TjetLog.d(TAG, "intent option:KEY_INTENTOPT_SENDWAIT_TIMEOUT="
                        + pref.getPreference_INTENTOPT_SENDWAIT_TIMEOUT(this));
                TjetLog.d(TAG, "intent option:KEY_INTENTOPT_AUTH_TIMEOUT="
                        + pref.getPreference_INTENTOPT_AUTH_TIMEOUT(this));
                TjetLog.d(TAG, "intent option:KEY_INTENTOPT_RECEIVE_WAIT_WAKELOCK="
                        + pref.getPreference_INTENTOPT_RECEIVE_WAIT_WAKELOCK(this));
                TjetLog.d(TAG, "intent option:KEY_INTENTOPT_SEND_WAIT_WAKELOCK="
                        + pref.getPreference_INTENTOPT_SEND_WAIT_WAKELOCK(this));
                TjetLog.d(TAG, "intent option:KEY_INTENTOPT_WAIT_SCREEN_ONLY_DISP="
                        + pref.getPreference_INTENTOPT_WAIT_SCREEN_ONLY_DISP(this));
                TjetLog.d(TAG, "intent option:KEY_INTENTOPT_PRODUCT_ID="
                        + pref.getPreference_INTENTOPT_PRODUCT_ID(this));
                TjetLog.d(TAG, "intent option:KEY_INTENTOPT_PRODUCT_NAME="
                        + pref.getPreference_INTENTOPT_PRODUCT_NAME(this));
                TjetLog.d(TAG, "intent option:KEY_INTENTOPT_PRODUCT_CLASS="
                        + pref.getPreference_INTENTOPT_PRODUCT_CLASS(this));
                TjetLog.d(TAG, "intent option:KEY_INTENTOPT_VENDOR_ID="
                        + pref.getPreference_INTENTOPT_VENDOR_ID(this));
                TjetLog.d(TAG, "intent option:KEY_INTENTOPT_VENDOR_NAME="
                        + pref.getPreference_INTENTOPT_VENDOR_NAME(this));

                // A failed launch, for example when the component can't be found, gives the same
                // failure toast plus a log entry with the exception.
                try {
                    startActivity(intent);
                } catch (Exception e) {
                    Toast.makeText(this, R.string.CONTEXT_SEND_FAILED, Toast.LENGTH_LONG).show();
                    TjetLog.e(TAG, "startActivity error! e=" + e);
                }
            }
        }
    }

    /**
     * アクティビティ破棄そのときの処理<br>
     * 
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
