/*
 * Shows an error dialog chosen by the integer error code in the launching Intent's "errType"
 * extra. onResume merges the Intent extras into a bundle kept across recreation, maps the code's
 * upper byte to a title string and the whole code to a message string, then builds one of four
 * dialog layouts and shows it once. The extras and the attached dialog fragment are saved and
 * restored, so a recreated screen reuses the existing dialog instead of stacking a second one.
 * Receive-side disconnect and cancel codes set a flag that onDestroy reads to restart receiving,
 * while back, cancel and close clear it first.
 */
package jp.co.selletor.tjetservice.custom.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import jp.co.selletor.tjetservice.TjetLog;
import jp.co.selletor.tjetservice.custom.view.common.TransferJetSound;
import jp.co.selletor.transferjetutility.R;

/**
 * エラーダイアログの表示を行います。
 */
public class ErrorActivity
extends AbstractDialogActivity
implements UtilDialogFragment.UtilOnClickListener
{
    /**
     * ダイアログの種別（利用側定義）：標準ダイアログを表示します。
     */
    public static final int DIALOG_TYPE_STANDARD = 0;

    /**
     * ダイアログの種別（利用側定義）：転送ダイアログを表示します。
     */
    public static final int DIALOG_TYPE_TRANSFER = 1;

    /**
     * ダイアログの種別（利用側定義）：送信エラーダイアログを表示します。
     */
    public static final int DIALOG_TYPE_SEND_CANCELLED = 2;

    /**
     * ダイアログの種別（利用側定義）：受信エラーダイアログを表示します。
     */
    public static final int DIALOG_TYPE_RECV_CANCELLED = 3;

    /**
     * Intentのパラメータ：ダイアログの種別
     * @see #DIALOG_TYPE_STANDARD
     * @see #DIALOG_TYPE_TRANSFER
     * @see #DIALOG_TYPE_SEND_CANCELLED
     * @see #DIALOG_TYPE_RECV_CANCELLED
     */
    public static final String EXTRA_DIALOG_TYPE ="dialogType";

    /**
     * Tag under which the dialog fragment is shown; onSaveInstanceState looks it up to decide
     * whether the fragment can be saved.
     */
    private static final String DIALOG_TAG ="ErrorDialog";

    /**
     * Taken from the parent class, so this screen's log lines appear under
     * AbstractDialogActivity's simple name.
     */
    private static final String TAG = AbstractDialogActivity.class.getSimpleName();

    /**
     * Extras kept across recreation; each onResume merges the current Intent's extras over
     * whatever was restored here.
     */
    private Bundle _extras;

    /**
     * Non-null means a dialog has already been built for this screen, so onResume skips building
     * and showing another.
     */
    private UtilDialogFragment _fragment;

    /**
     * Set only by adjustRevitalization, cleared only by cancelRevitalization, and read in
     * onDestroy to decide whether to call active().
     */
    private boolean _revitalization = false;

    /**
     * Created only when the sound preference is on and a new dialog is built; released and nulled
     * in onDestroy.
     */
    TransferJetSound mSound = null;


    private static final String KEY_EXTRAS ="extras";

    private static final String KEY_FRAGMENT ="fragment";

    /* (非 Javadoc)
     * @see android.app.Activity#onRestoreInstanceState(android.os.Bundle)
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores the bundle written by onSaveInstanceState, so data from earlier Intents
        // survives and onResume merges the new Intent on top.
        _extras =savedInstanceState.getBundle(KEY_EXTRAS);

        // The fragment is saved only when it was attached at save time, so this lookup can return
        // null; the same lookup is repeated for the cast.
        if (getFragmentManager().getFragment(savedInstanceState, KEY_FRAGMENT) != null)
        {
            _fragment =(UtilDialogFragment)getFragmentManager().getFragment(savedInstanceState, KEY_FRAGMENT);
        }
    }

    /*
     * (非 Javadoc)
     * @see android.app.Activity#onResume()
     */
    @Override
    protected void onResume()
    {
        TjetLog.i(TAG, "onResume().");
        super.onResume();

        if (_extras ==null)
        {
            // Init
            _extras =new Bundle();
        }

        // IntentからのExtras取得
        _extras.putAll(getIntent().getExtras());

        // A missing code reads as -1, which means no error and closes the screen without a dialog.
        int errorCode =_extras.getInt("errType", -1);
        TjetLog.i(TAG, "onResume() errorCode=" +errorCode + ".");
        // Runs before the -1 check; for -1 the switch falls to default and leaves the flag as it
        // was.
        adjustRevitalization(errorCode);

        if (errorCode !=-1)
        {
            // ダイアログ表示文字列ID
            int titleStringID =getTitleId(errorCode);
            // Both lookups throw RuntimeException for codes outside their tables, so an unknown
            // code other than -1 ends here with an exception rather than a finish.
            int messageStringID =getMessageId(errorCode);
            // A missing type falls back to the standard dialog.
            int dtype = _extras.getInt(EXTRA_DIALOG_TYPE, DIALOG_TYPE_STANDARD);


            // A fragment restored in onRestoreInstanceState is put back on screen by the fragment
            // manager, so nothing is rebuilt or shown again here.
            if (_fragment ==null)
            {
                // 表示するダイアログ分岐
                switch (dtype)
                {
                    case DIALOG_TYPE_STANDARD:
                    // Standard and transfer dialogs share one layout built from resource IDs, with
                    // the type passed as the dialog id.
                    case DIALOG_TYPE_TRANSFER:
                        // 標準ダイアログ表示
                        _fragment =UtilDialogFragment.newInstance(dtype, titleStringID, messageStringID, R.string.BUTTON_OK, -1);
                        _fragment.setCancelable(true);
                        break;
                    case DIALOG_TYPE_SEND_CANCELLED:
                    {
                        // 送信ステータスダイアログ表示
                        String title = getString(titleStringID);
                       // The progress suffix is added only when both counts are present;
                       // currentCount 3 and totalCount 5 turn "Title" into "Title (3/5)".
                       if (_extras.getInt("currentCount", -1) != -1 && _extras.getInt("totalCount", -1) != -1)
                        {
                            title += " (" +String.valueOf(_extras.getInt("currentCount")) +"/" +String.valueOf(_extras.getInt("totalCount")) +")";
                        }
                       StringBuilder sb = new StringBuilder();
                       // Every optional line below begins with its own "\n", so the body is the
                       // message, a blank line, then the destination and file name lines when
                       // present.
                       sb.append(getString(messageStringID)).append("\n");
                       String target =_extras.getString("peerDeviceName");
                       if (!TextUtils.isEmpty(target))
                       {
                           sb.append("\n").append(getString(R.string.ITEM_DESTINATION, target));
                       }
                       String fileName =_extras.getString("fileName");
                       if (!TextUtils.isEmpty(fileName))
                       {
                           sb.append("\n").append(getString(R.string.ITEM_FILENAME, fileName));
                       }
                       // This overload takes built strings and a platform alert icon instead of
                       // resource IDs.
                       _fragment =UtilDialogFragment.newInstance(dtype,
                                                                 android.R.drawable.ic_dialog_alert,
                                                                 title,
                                                                 sb.toString(),
                                                                 R.string.BUTTON_OK, -1, null);
                       _fragment.setCancelable(true);

                        break;
                    }
                    case DIALOG_TYPE_RECV_CANCELLED:
                    {
                        String title = getString(titleStringID);
                        StringBuilder sb = new StringBuilder();
                        sb.append(getString(messageStringID)).append("\n");
                        String target =_extras.getString("peerDeviceName");
                        if (!TextUtils.isEmpty(target))
                        {
                            sb.append("\n").append(getString(R.string.ITEM_SOURCE, target));
                        }
                        String fileName =_extras.getString("fileName");
                        if (!TextUtils.isEmpty(fileName))
                        {
                            sb.append("\n").append(getString(R.string.ITEM_FILENAME, fileName));
                        }
                       // Same shape as the send case but with the source label, no progress suffix
                       // and an int array argument in place of null.
                       _fragment =UtilDialogFragment.newInstance(dtype,
                                                                 android.R.drawable.ic_dialog_alert,
                                                                 title,
                                                                 sb.toString(), R.string.BUTTON_OK, -1, new int[]{-1});
                       _fragment.setCancelable(true);

                        break;
                    }
                    // An unrecognised dialog type closes the screen without showing anything or
                    // creating the sound.
                    default:
                        finish();
                        return;
                }

                // サウンド生成
                if (_intentOpt_preferences.getPreference_INTENTOPT_SOUND(this))
                {
                    // Placed after the switch so a finish from the default branch never allocates
                    // a sound.
                    mSound = new TransferJetSound(this, 2);
                }

                // ダイアログ表示
                _fragment.show(getFragmentManager(), DIALOG_TAG);
            }
        }
        else
        {
            // エラーなし
            finish();
        }
    }

    /*
     * (非 Javadoc)
     * @see android.app.Activity#onSaveInstanceState(android.os.Bundle)
     */
    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Saved every time, even when empty, so the restore side always finds the key.
        outState.putBundle(KEY_EXTRAS, _extras);

        // putFragment requires the fragment to be added to this manager, so it is saved only while
        // the dialog is attached under its tag.
        if (getFragmentManager().findFragmentByTag(DIALOG_TAG) !=null)
        {
            getFragmentManager().putFragment(outState, KEY_FRAGMENT, _fragment);
        }

        return;
    }

    /* (非 Javadoc)
     * @see android.app.Activity#onBackPressed()
     */
    @Override
    public void onBackPressed()
    {
        // Clearing the flag first means leaving by back, cancel or close never restarts receiving
        // in onDestroy.
        cancelRevitalization();
        finish();
    }

    /* (非 Javadoc)
     * @see
     * UtilDialogFragment.UtilOnClickListener#onClickPositive
     * (int)
     */
    @Override
    public void onClickPositive(int id)
    {
        // Finishes without clearing the flag, so a receive disconnect or cancel code can still
        // restart receiving on destroy.
        finish();
    }

    /* (非 Javadoc)
     * @see
     * UtilDialogFragment.UtilOnClickListener#onClickNeutral
     * (int)
     */
    @Override
    public void onClickNeutral(int id)
    {
        // 処理なし
    }

    /* (非 Javadoc)
     * @see
     * UtilDialogFragment.UtilOnClickListener#onClickNegative
     * (int)
     */
    @Override
    public void onClickNegative(int id)
    {
        // 処理なし
    }

    /* (非 Javadoc)
     * @see
     * UtilDialogFragment.UtilOnClickListener#onCancel
     * (int)
     */
    @Override
    public void onCancel(int id)
    {
        // A cancelled dialog follows the back path, clearing the restart flag before finishing.
        onBackPressed();
    }

    /**
     * This screen ignores receive progress, completion, error and cancel notices; only the close
     * notice below is acted on.
     */
    @Override
    protected void onReceiveProgress(Intent intent){}// 受信コンテンツ処理（進捗）
    @Override
    protected void onReceiveComplete(Intent intent){}// 受信コンテンツ処理（完了）
    @Override
    protected void onReceiveError(Intent intent){}// 受信コンテンツ処理（エラー）
    @Override
    protected void onReceiveCancelled(Intent intent){}// 受信コンテンツ処理（キャンセル）

    /**
     * エラータイトルの文字列ID取得
     * @param errorCode エラーコード
     * @return 文字列ID
     */
    private int getTitleId(int errorCode)
    {
        // エラーコードに対応するタイトル文字列の定義されたIDを設定
        int resourceId;

        // bit8〜bit15で処理判定
        switch (errorCode & 0xff00)
        {
            // Only bits 8 to 15 choose the title: 0x0205 & 0xff00 is 0x0200, the receive title;
            // 0x0305 masks to 0x0300 and reaches the default branch.
            case 0x0000:
                // TJET基盤
                resourceId =R.string.TITLE_ERROR_TJET;
                break;
            case 0x0100:
                // 送信サービス
                resourceId =R.string.TITLE_ERROR_SEND;
                break;
            case 0x0200:
                // 受信サービス
                resourceId =R.string.TITLE_ERROR_RECEIVE;
                break;
            // The code is printed as four hex digits, so 0x0305 gives "invalid error code: 0305".
            default:
                // それ以外（アサートエラー）
                throw new RuntimeException(String.format("invalid error code: %04x", errorCode));
        }

        return resourceId;
    }

    /**
     * エラーメッセージの文字列ID取得
     * @param errorCode エラーコード
     * @return 文字列ID
     */
    private int getMessageId(int errorCode)
    {
        // エラーコードに対応する文字列の定義されたIDを設定
        int resourceId;

        // Matched on the whole code, so a code whose title resolves, such as 0x0110, can still
        // throw here.
        switch (errorCode)
        {
            case 0x0001:
                // TJETデバイスなし
                resourceId =R.string.ERROR_MSG_NO_USB_DEVICE;
                break;
            case 0x0002:
                // パーミッションなし
                resourceId =R.string.ERROR_MSG_NO_USB_PERMISSION;
                break;
            case 0x0101:
                // 送信サービス：探索開始エラー
                resourceId =R.string.ERROR_MSG_SEARCH_START_OTHER;
                break;
            case 0x0102:
                // 送信サービス：USBデバイス取り外し
                resourceId =R.string.ERROR_MSG_SEARCH_REMOVED;
                break;
            case 0x0103:
                // 送信サービス：相手デバイス探索失敗
                resourceId =R.string.ERROR_MSG_SEARCH_FAILED;
                break;
            case 0x0104:
                // 送信サービス：その他通信エラー
                resourceId =R.string.ERROR_MSG_SEARCH_OTHER;
                break;
            case 0x0105:
                // 送信サービス：USBデバイス取り外し
                resourceId =R.string.ERROR_MSG_SENDING_REMOVED;
                break;
            case 0x0106:
                // 送信サービス：接続解除
                resourceId =R.string.ERROR_MSG_SENDING_DISCONNECTED;
                break;
            case 0x0107:
                // 送信サービス：キャンセル
                resourceId =R.string.CONTEXT_SEND_CANCELED;
                break;
            case 0x0108:
                // 送信サービス：その他通信エラー
                resourceId =R.string.ERROR_MSG_SENDING_OTHER;
                break;
            case 0x0109:
                // 送信サービス：未サポート
                resourceId =R.string.ERROR_MSG_NOT_SUPPORT;
                break;
            case 0x010a:
                // 送信サービス：探索重複
                resourceId =R.string.ERROR_MSG_SEARCH_DUPLICATED;
                break;
            case 0x010b:
                // 送信サービス：送信重複
                resourceId =R.string.ERROR_MSG_SENDING_DUPLICATED;
                break;
            case 0x010c:
                // 送信サービス：受信処理重複
                resourceId =R.string.ERROR_MSG_RECEIVING_DUPLICATED;
                break;
            case 0x010d:
            // A peer-side stop on send (0x010d) and on receive (0x0208) share one message, as do
            // the self-side stops 0x010e and 0x0209 further down.
            case 0x0208:
                // 相手側による中断
                resourceId =R.string.ERROR_CONFIRM_CANCEL_BY_PEER;
                break;
            case 0x010e:
                // 送信サービス：中断
                resourceId =R.string.ERROR_CONFIRM_CANCEL_BY_SELF;
                break;
            case 0x0201:
                // 受信サービス：開始エラー
                resourceId =R.string.ERROR_MSG_START;
                break;
            case 0x0202:
                // 受信サービス：その他探索エラー
                resourceId =R.string.ERROR_MSG_RECEIVE_SEARCH_OTHER;
                break;
            case 0x0203:
                // 受信サービス：USBデバイス取り外し
                resourceId =R.string.ERROR_MSG_RECEIVING_REMOVED;
                break;
            case 0x0204:
                // 受信サービス：接続解除
                resourceId =R.string.ERROR_MSG_RECEIVING_DISCONNECTED;
                break;
            case 0x0205:
                // 受信サービス：キャンセル
                resourceId =R.string.CONTEXT_RECEIVE_CANCELED;
                break;
            case 0x0206:
                // 受信サービス：その他通信エラー
                resourceId =R.string.ERROR_MSG_RECEIVING_OTHER;
                break;
            case 0x0207:
                // 受信サービス：指定領域無し
                resourceId =R.string.ERROR_MSG_NO_AREA;
                break;
            case 0x0209:
                // 受信サービス：中断
                resourceId =R.string.ERROR_CONFIRM_CANCEL_BY_SELF;
                break;
            default:
                // それ以外（アサートエラー）
                throw new RuntimeException(String.format("invalid error code: %04x", errorCode));
        }

        return resourceId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Only delegates; the dialog is built in onResume so that Intents delivered later are also
        // read.
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // Released before the restart check so the sound is freed on every destroy, including
        // recreation.
        if (mSound != null) {
            mSound.release();
            mSound = null;
        }
        // Receiving restarts only when the flag survived (positive button) and the
        // continue-receiving preference is on. A screen recreated for a configuration change is
        // not finishing, so it restarts nothing.
        if (isRevitalization() && isFinishing())
        {
            // The restart also depends on the continue-receiving preference read at destroy time,
            // not when the code arrived.
            if (_intentOpt_preferences.getPreference_INTENTOPT_RECEIVECONTINUE(this))
            {
                active();
            }
        }
        // Called last so active() still runs before the parent tears down.
        super.onDestroy();
    }

    @Override
    protected void onReceiveAuthentication(Intent intent){}// 受信コンテンツ処理（認証）

    /**
     * Only receive disconnect (0x0204) and receive cancel (0x0205) mark a restart; this never
     * clears the flag, so a mark from an earlier onResume stays until back or cancel.
     */
    private void adjustRevitalization(int errorCode)
    {
        // 受信の接続解除・キャンセル時は終了時に受信を再開する
        switch (errorCode)
        {
        	case 0x0204:
        	case 0x0205:
        		_revitalization = true;
        		break;
        	default:
        		break;
        }
    }

    private boolean isRevitalization()
    {
    	return _revitalization;
    }

    private void cancelRevitalization()
    {
    	_revitalization = false;
    }

    @Override
    protected void onIndClose(Intent intent)
    {
    	// A close notice is handled like back: the restart flag is cleared and the screen
    	// finishes.
    	super.onIndClose(intent);
    	onBackPressed();
    }
}
