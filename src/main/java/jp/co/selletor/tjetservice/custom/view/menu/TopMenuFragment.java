/*
 * Inflates the top menu layout into the container without attaching it, because the fragment
 * manager adds the view. The fragment holds no state or click logic of its own.
 */
package jp.co.selletor.tjetservice.custom.view.menu;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import jp.co.selletor.transferjetutility.R;

/**
 * トップメニュー画面
 * ボタンはレイアウトのonClickでTopMenuActivityのonClick_TopMenu_*を呼ぶ
 */
public class TopMenuFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_topmenu, container, false);
	}
}
