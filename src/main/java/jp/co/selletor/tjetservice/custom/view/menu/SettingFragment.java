/*
 * Builds the settings page with three switches: sound, auto preview and auto auth. Each switch is
 * first set from the value stored through Preferences, then gets a listener that writes every
 * change back through the matching onClick_ method. Values pass only through Preferences, and a
 * new Preferences object is made for each read or write.
 */
package jp.co.selletor.tjetservice.custom.view.menu;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;

import jp.co.selletor.tjetservice.TjetLog;
import jp.co.selletor.tjetservice.custom.view.common.Preferences;
import jp.co.selletor.transferjetutility.R;

public class SettingFragment extends Fragment {
	/**
	 * Uses SettingActivity's class name, so this fragment's logs appear under the activity's tag.
	 */
	private static final String TAG = SettingActivity.class.getSimpleName();
    Context context;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		TjetLog.d(TAG, "onCreateView()");

		// Valid here because the fragment is attached to its activity when onCreateView runs.
		Context context = getActivity();

		View rootView = inflater.inflate(R.layout.fragment_setting, container,
				false);

		Preferences pref = new Preferences();

		//音オンオフの設定
	    //SharedPreferenceからの音の設定を基に音オンオフを設定する
        boolean sound = pref.getPreference_SETTING_SOUND(context);
        Switch swtOnOff_sound = (Switch)rootView.findViewById(R.id.swich_setting_sound);
        // The stored value is applied before the listener is set, so the initial setChecked does
        // not trigger a write.
        swtOnOff_sound.setChecked(sound);
        // Called on each user toggle with the new state, which is passed straight to the
        // preference writer.
        swtOnOff_sound.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
      	  @Override
	      	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
      		  onClick_Setting_Sound(isChecked);
      	  }
        }
        );


		//自動プレビューオンオフの設定
	    //SharedPreferenceからの自動プレビューの設定を基に自動プレビューオンオフを設定する
        boolean autoPreview = pref.getPreference_SETTING_AUTOPREVIEW(context);
        Switch swtOnOff_autoPreview = (Switch)rootView.findViewById(R.id.swich_setting_auto_preview);
        // Same order as for sound: apply the stored value first, then listen for changes.
        swtOnOff_autoPreview.setChecked(autoPreview);
        swtOnOff_autoPreview.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
      	  @Override
	      	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
      		  onClick_Setting_auto_preview(isChecked);
      	  }
        }
        );


		//自動ペアリングオンオフの設定
	    //自動ペアリングの設定を取得し基に自動ペアリングオンオフを設定する
        boolean autoAuth = pref.getPreference_SETTING_AUTOAUTH(context);
        Switch swtOnOff_autoAuth = (Switch)rootView.findViewById(R.id.swich_setting_auto_auth);
        // Same order again for the auto auth switch.
        swtOnOff_autoAuth.setChecked(autoAuth);
        swtOnOff_autoAuth.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
      	  @Override
	      	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
      		  onClick_Setting_auto_auth(isChecked);
      	  }
        }
        );


		return rootView;
	}

	/**--------------------------------------------------------------------------
	 * 機能 : 音オンオフ切替
	 * 備考 :
	 * @param isChecked
	 * @return
	 */
	public void onClick_Setting_Sound(boolean isChecked) {
		TjetLog.d(TAG, "onClick_Setting_Sound()");

		// The context is fetched at toggle time rather than taken from the onCreateView local
		// variable.
		Context context = getActivity();
        Preferences pref = new Preferences();
        // Both branches store the same value as isChecked.
        if(isChecked == true){
            pref.putSettingPreference_SETTING_SOUND(context, true);
        }else{
            pref.putSettingPreference_SETTING_SOUND(context, false);
        }
		return;
	}

	/**--------------------------------------------------------------------------
	 * 機能   : 自動ペアリング
	 * 備考   :
	 * @param   isChecked
	 * @return  なし
	 */
	public void onClick_Setting_auto_auth(boolean isChecked) {
		TjetLog.d(TAG, "onClick_Setting_auto_auth()");

		Context context = getActivity();
        Preferences pref = new Preferences();
        // Stores the auto auth flag equal to isChecked.
        if(isChecked == true){
            pref.putSettingPreference_SETTING_AUTOAUTH(context, true);
        }else{
            pref.putSettingPreference_SETTING_AUTOAUTH(context, false);
        }
		return;
	}

	/**--------------------------------------------------------------------------
	 * 機能   : 自動プレビュー
	 * 備考   :
	 * @param   isChecked
	 * @return  なし
	 */
	public void onClick_Setting_auto_preview(boolean isChecked) {
		TjetLog.d(TAG, "onClick_Setting_auto_preview()");

		Context context = getActivity();
        Preferences pref = new Preferences();
        // Stores the auto preview flag equal to isChecked.
        if(isChecked == true){
            pref.putSettingPreference_SETTING_AUTOPREVIEW(context, true);
        }else{
            pref.putSettingPreference_SETTING_AUTOPREVIEW(context, false);
        }
		return;
	}

}
