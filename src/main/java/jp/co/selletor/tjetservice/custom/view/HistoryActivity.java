/*
 * Hosts the receive and send history lists as two action-bar tabs and brokers the confirmation
 * dialogs their fragments request. The chosen tab is kept as a boot mode in mSelectedTab: read
 * from the Intent, saved and restored, applied to the action bar in onResume and read back from it
 * in onPause. Fragments call showDialog with a tag and a style; button callbacks are forwarded to
 * the fragment of whichever tab is selected. Every tag shown is remembered so cancelDialog can
 * dismiss open dialogs on a new Intent or when the user leaves.
 */
package jp.co.selletor.tjetservice.custom.view;

import android.app.ActionBar;
import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import jp.co.selletor.tjetservice.TjetLog;
import jp.co.selletor.tjetservice.custom.view.common.TabListener;
import jp.co.selletor.transferjetutility.R;

public class HistoryActivity extends Activity 
implements UtilDialogFragment.UtilOnClickListener
{
    /** ログ表示用タグ */
    private final String TAG = getClass().getSimpleName();

    /** 送信履歴から起動 */
    public static final int BOOT_MODE_SEND = 1001;
    /** 受信履歴から起動 */
    public static final int BOOT_MODE_RECV = 1002;
    /** 起動モードキー */
    public static final String BOOT_MODE_KEY = "jp.co.selletor.tjetservice.custom.view.BOOT_MODE";

    /** リストクリアダイアログ */
    public static final int STYLE_REMOVE_RECORD = 0x00;
    /** 処理実行不可ダイアログ */
    public static final int STYLE_CAN_NOT_OPEN = 0x01;
    
    /**
     * Rows are indexed by the STYLE_ constants and hold, in order, the five values showDialog
     * passes after the style; -1 entries mark values a style does not use.
     */
    private static final int[][] DIALOG_STYLE = {
        {-1, R.string.TITLE_CONFIRM_CLEAR_LIST, R.string.CONTEXT_CONFIRM_CLEAR_LIST, R.string.BUTTON_OK, R.string.BUTTON_CANCEL},
        {-1, R.string.TITLE_ERROR_NOFILE, R.string.ERROR_MSG_NO_OBJECT, -1, R.string.BUTTON_OK},
    };

    /** アクションバー */
    private ActionBar mActionBar = null;
    /** 選択中のタブ */
    private int mSelectedTab;

    /**
     * Tags are only ever added, so repeated dialogs leave duplicates; cancelDialog tolerates tags
     * whose fragment no longer exists.
     */
    private List<String> mDialogTags =new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        TjetLog.i(TAG, ".onCreate()+");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);

        // タブ選択情報取得
        mSelectedTab =getIntent().getIntExtra(BOOT_MODE_KEY, BOOT_MODE_RECV);
        // アクションバー設定
        mActionBar =getActionBar();
        // Receive is added first and gets index 0, send gets index 1; onResume, onPause and the
        // button routing all depend on this order.
        mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

        // 表示タブ追加
        mActionBar.addTab(mActionBar.newTab()
            .setText(R.string.TITLE_INBOUND_HISTORY)
            .setTabListener(new TabListener<>(
                this, "Receive", ReceiveHistoryFragment.class)
        ));
        mActionBar.addTab(mActionBar.newTab()
            .setText(R.string.TITLE_OUTBOUND_HISTORY)
            .setTabListener(new TabListener<>(
                this, "Send", SendHistoryFragment.class)
        ));
        TjetLog.i(TAG, ".onCreate()-");
    }

    @Override
    protected void onNewIntent(Intent intent) 
    {
        TjetLog.i(TAG, ".onNewIntent()+");
        super.onNewIntent(intent);
        // Replacing the intent and its boot mode lets the following onResume select that tab.
        setIntent(intent);
        // The following onResume applies this mode, so a new Intent switches the visible tab.
        mSelectedTab =intent.getIntExtra(BOOT_MODE_KEY, BOOT_MODE_RECV);
        
        // メニューを閉じる
        closeOptionsMenu();
        // ダイアログを閉じる
        cancelDialog();
        TjetLog.i(TAG, ".onNewIntent()-");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) 
    {
        TjetLog.i(TAG, ".onSaveInstanceState()+");
        super.onSaveInstanceState(outState);

        // 選択中のタブ保持
        outState.putInt("selected_tab", mSelectedTab);

        // ダイアログタグの保持
        String[] tags =mDialogTags.toArray(new String[0]);
        // Saved together with the selected tab so dialogs still open after recreation can be found
        // and cancelled.
        outState.putStringArray("dialog_list", tags);
        TjetLog.i(TAG, ".onSaveInstanceState()-");
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) 
    {
        TjetLog.i(TAG, ".onRestoreInstanceState()+");
        super.onRestoreInstanceState(savedInstanceState);

        // 選択中のタブ復帰
        mSelectedTab = savedInstanceState.getInt("selected_tab", BOOT_MODE_RECV);

        // ダイアログタグの復帰
        String[] tags =savedInstanceState.getStringArray("dialog_list");
        // Restored tags are appended to any already in the list.
        for (String tag :tags)
        {
            mDialogTags.add(tag);
        }
        TjetLog.i(TAG, ".onRestoreInstanceState()-");
    }

    @Override
    protected void onResume() 
    {
        TjetLog.i(TAG, ".onResume()+");
        super.onResume();
        // Any value other than BOOT_MODE_SEND selects the receive tab.
        if (mSelectedTab ==BOOT_MODE_SEND)
        {
            // 送信履歴選択
            mActionBar.getTabAt(1).select();
            TjetLog.d(TAG, "BOOT_MODE_SEND");
        }
        else
        {
            // 受信履歴選択
            mActionBar.getTabAt(0).select();
            TjetLog.d(TAG, "BOOT_MODE_RECV");
        }

        TjetLog.i(TAG, ".onResume()-");
    }

    @Override
    protected void onPause() 
    {
        super.onPause();
        // Turns the visible tab back into a boot mode: index 1 gives send, index 0 gives receive,
        // so the user's last choice survives a pause and resume.
        mSelectedTab =(mActionBar.getSelectedNavigationIndex() >0) ? BOOT_MODE_SEND : BOOT_MODE_RECV;
    }

    @Override
    protected void onUserLeaveHint() 
    {
        super.onUserLeaveHint();
        // ダイアログを閉じる
        cancelDialog();
    }

    /**
     * ダイアログを表示します。
     */
    public void showDialog(String tag, int style) 
    {
        // Recorded before showing so cancelDialog can find this dialog later.
        mDialogTags.add(tag);
        // The style is both the row index and the dialog id, which comes back to onClickPositive
        // and onClickNegative and on to the fragments' STYLE_ checks.
        UtilDialogFragment.newInstance(
            style,
            DIALOG_STYLE[style][0],
            DIALOG_STYLE[style][1],
            DIALOG_STYLE[style][2],
            DIALOG_STYLE[style][3],
            DIALOG_STYLE[style][4]
        ).show(getFragmentManager(), tag);
    }
    
    /**
     * ダイアログを閉じます。
     */
    public void cancelDialog() 
    {
        for (String tag :mDialogTags)
        {
            DialogFragment frg = (DialogFragment) getFragmentManager().findFragmentByTag(tag);

            // Tags whose fragment is gone or detached are skipped; only dialogs still added are
            // cancelled.
            if (frg == null || !frg.isAdded())
            {
                // 何もしない
            }
            else
            {
                // ダイアログは表示中なので消す
                frg.getDialog().cancel();
            }
        }
    }

    @Override
    public void onClickPositive(int id) 
    {
        FragmentManager mng =getFragmentManager();
        // The answer goes to the fragment of the tab selected now; the "Receive" and "Send" tags
        // match those given to TabListener in onCreate.
        int idx =getActionBar().getSelectedNavigationIndex();
        switch (idx)
        {
        case 0:
            ReceiveHistoryFragment recv = (ReceiveHistoryFragment) mng.findFragmentByTag("Receive");
            recv.notifyDialogPositive(id);
            break;
        case 1:
            SendHistoryFragment send = (SendHistoryFragment) mng.findFragmentByTag("Send");
            send.notifyDialogPositive(id);
            break;
        default:
            break;
        }
    }

    @Override
    public void onClickNeutral(int id) {
    }

    @Override
    public void onClickNegative(int id) 
    {
        FragmentManager mng =getFragmentManager();
        // Same routing as the positive button.
        int idx =getActionBar().getSelectedNavigationIndex();
        switch (idx)
        {
        case 0:
            ReceiveHistoryFragment recv = (ReceiveHistoryFragment) mng.findFragmentByTag("Receive");
            recv.notifyDialogNegative(id);
            break;
        case 1:
            SendHistoryFragment send = (SendHistoryFragment) mng.findFragmentByTag("Send");
            send.notifyDialogNegative(id);
            break;
        default:
            break;
        }
    }

    /**
     * Cancelling a dialog notifies no fragment.
     */
    @Override
    public void onCancel(int id) 
    {
    }
}
