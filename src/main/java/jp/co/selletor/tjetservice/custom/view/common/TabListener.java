/*
 * Shows one fragment per action bar tab. The first time a tab is selected, its fragment is created
 * and added under mTag into the content view. Later selections re-attach the same instance, and
 * unselecting detaches it, so the fragment manager keeps its state. The constructor looks the tag
 * up first, so a recreated activity reuses the restored fragment instead of adding a second one.
 */
package jp.co.selletor.tjetservice.custom.view.common;

import android.app.ActionBar;
import android.app.ActionBar.Tab;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;

/**
 * アクションバーのタブ切替
 * 選択されたタブのフラグメントをタグ付きで追加、または再表示し、選択が外れたら外す
 */
public class TabListener<T extends Fragment> implements ActionBar.TabListener {
	private final Activity mActivity;
	private final String mTag;
	private final Class<T> mClass;
	private Fragment mFragment;

	public TabListener(Activity activity, String tag, Class<T> clz) {
		mActivity = activity;
		mTag = tag;
		mClass = clz;
		// 再生成時は残っているフラグメントを引き継ぐ
		mFragment = activity.getFragmentManager().findFragmentByTag(tag);
	}

	@Override
	public void onTabSelected(Tab tab, FragmentTransaction ft) {
		if (mFragment == null) {
			mFragment = Fragment.instantiate(mActivity, mClass.getName());
			ft.add(android.R.id.content, mFragment, mTag);
		} else {
			ft.attach(mFragment);
		}
	}

	@Override
	public void onTabUnselected(Tab tab, FragmentTransaction ft) {
		if (mFragment != null) {
			ft.detach(mFragment);
		}
	}

	@Override
	public void onTabReselected(Tab tab, FragmentTransaction ft) {
	}
}
