/*
 * Hosts the media-file send screen by attaching one SendMediaFileFragment over
 * android.R.id.content and wiring its send callback. When the fragment reports the checked media
 * URIs, a non-empty list is handed to sendTjet and an empty one is only logged. getFragment
 * exposes the same instance that onCreate created or recovered, so it is only meaningful after
 * onCreate has run.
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

public class SendMediaFileActivity extends SendFileAbstractActivity {

	private static final String TAG = SendMediaFileActivity.class.getSimpleName();

	private SendFileAbstractFragment fragment = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		TjetLog.d(TAG, "START");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_send_media_file);

		FragmentManager fragmentManager = getSupportFragmentManager();
		// Reuse the fragment found under TAG after the activity is recreated, so a second copy is
		// not added on top of android.R.id.content. The listener is set every time.
		fragment = (SendFileAbstractFragment) fragmentManager.findFragmentByTag(TAG);
		if (fragment == null) {
			fragment = new SendMediaFileFragment();
			FragmentTransaction tr = fragmentManager.beginTransaction();
			tr.add(android.R.id.content, fragment, TAG).commit();
		}
		fragment.setOnSendListener(new SendFileAbstractFragment.OnSendListener() {
			@Override
			public void OnSend(List<Uri> checkedItems) {
				// An empty selection ends here with a log entry, so sendTjet is only ever called
				// with at least one URI.
				if (checkedItems.size() == 0) {
					TjetLog.d(TAG, "送信対象なし");
				} else {
					TjetLog.d(TAG, "送信対開始");
					sendTjet(checkedItems);
				}
			}
		});

		// The action bar is set up after the fragment and its listener are in place.
		initActionBar(R.layout.actionbar_send_media_file);
	}

	@Override
	public Fragment getFragment() {
		// Returns null until onCreate has assigned the fragment.
		return this.fragment;
	}

}
