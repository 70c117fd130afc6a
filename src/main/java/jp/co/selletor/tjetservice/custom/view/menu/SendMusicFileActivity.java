/*
 * Hosts the music-file picker: it sets its layout, attaches a SendMusicFileFragment to the content
 * area under this class's tag, and hands the URIs the fragment reports on send to sendTjet.
 */
package jp.co.selletor.tjetservice.custom.view.menu;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import java.util.List;

import jp.co.selletor.tjetservice.TjetLog;
import jp.co.selletor.transferjetutility.R;

public class SendMusicFileActivity extends SendFileAbstractActivity {
    /** TAG. */
    private static final String TAG = SendMusicFileActivity.class.getSimpleName();

    /** フラグメント. */
    private SendFileAbstractFragment fragment = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        TjetLog.d(TAG, "START");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_music_file);

        FragmentManager manager = getSupportFragmentManager();
        // After recreation, the fragment found by tag is reused. The listener is set every time;
        // only a newly made fragment is added.
        fragment = (SendFileAbstractFragment) manager.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new SendMusicFileFragment();
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.add(android.R.id.content, fragment, TAG).commit();
        }
        // The fragment calls back with the chosen URIs; an empty list is only logged, and any
        // other list goes to sendTjet.
        fragment.setOnSendListener(new SendFileAbstractFragment.OnSendListener() {
            @Override
            public void OnSend(List<Uri> uris) {
                if (uris.size() == 0) {
                    TjetLog.d(TAG, "送信対象なし");
                } else {
                    TjetLog.d(TAG, "送信対開始");
                    sendTjet(uris);
                }
            }
        });
        // The action bar is set up after the fragment is attached or found.
        initActionBar(R.layout.actionbar_send_music_file);
    }

    /**
     * Returns the same instance that onCreate found or created, or null before onCreate runs.
     */
    @Override
    public Fragment getFragment() {
        return fragment;
    }
}
