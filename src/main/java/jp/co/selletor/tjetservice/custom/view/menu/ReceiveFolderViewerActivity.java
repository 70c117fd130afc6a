/*
 * Hosts the received-folder browser: it creates a ReceiveFolderViewerFlagment once, adds it under
 * its log tag, and reuses the one found by that tag when the activity is recreated. It then sets
 * up the action bar with the received-file layout, and getFragment hands the hosted fragment to
 * the base activity.
 */
package jp.co.selletor.tjetservice.custom.view.menu;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import jp.co.selletor.tjetservice.TjetLog;
import jp.co.selletor.transferjetutility.R;

/**
 * 受信フォルダのビューアアクティビティ
 */
public class ReceiveFolderViewerActivity extends AbstractFragmentActivity{

    /** ログ用タグ名 */
    private static final String TAG = ReceiveFolderViewerActivity.class.getSimpleName();

    /** フラグメントのインスタンス */
    private SendFileAbstractFragment fragment = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        TjetLog.d(TAG, "START");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_received_file);

        FragmentManager fragmentManager = this.getSupportFragmentManager();
        // Looking the fragment up by tag first avoids adding a second copy when the activity is
        // recreated.
        fragment = (SendFileAbstractFragment)fragmentManager.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new ReceiveFolderViewerFlagment();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            // Added to android.R.id.content, the window's content root, not to a container inside
            // the layout.
            transaction.add(android.R.id.content, fragment, TAG).commit();
        }

        //アクションバーの初期化
        initActionBar(R.layout.actionbar_received_file);
    }

    @Override
    public Fragment getFragment() {
        return fragment;
    }

}
