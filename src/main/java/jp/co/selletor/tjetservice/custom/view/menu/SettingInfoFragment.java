/*
 * Fills the information page: the app version name read from the package manager, a firmware
 * version string read through Preferences, and two underlined privacy-policy buttons. Each button
 * opens the URL from its string resource with an ACTION_VIEW intent. Failures to open a link are
 * logged and otherwise ignored.
 */
package jp.co.selletor.tjetservice.custom.view.menu;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.util.List;

import jp.co.selletor.tjetservice.TjetLog;
import jp.co.selletor.tjetservice.custom.view.common.Preferences;
import jp.co.selletor.transferjetutility.R;

public class SettingInfoFragment extends Fragment {
	private static final String TAG = SettingInfoFragment.class.getSimpleName();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		TjetLog.d(TAG, "onCreateView()");

		Context context = getActivity();

		View rootView = inflater.inflate(R.layout.fragment_setting_info, container,
				false);

		//アプリバージョンの設定
        TextView info_apl_version = (TextView)rootView.findViewById(R.id.data_apl_version);
        // Shows "----" when the package's version cannot be read.
        info_apl_version.setText(getTransferJetAppVersionName(context));

		//ファームバージョンの設定
        TextView info_fw_version = (TextView)rootView.findViewById(R.id.data_fw_version);
        Preferences pref = new Preferences();
        // The firmware version is only read here, from whatever was last stored through
        // Preferences.
        String fwVersionName = pref.getPreference_KEY_SETTING_FW_VERSION(context);
        info_fw_version.setText(fwVersionName);

        //プライバシーポリシー
        Button button_policy_site_1 = (Button)rootView.findViewById(R.id.button_policy_site_1);
        // Guarded so that a layout without this button skips the setup instead of throwing.
        if(button_policy_site_1 != null){
            button_policy_site_1.setAllCaps(false);
            // ORs the underline flag into the existing paint flags, so the other flags are kept.
            button_policy_site_1.setPaintFlags(button_policy_site_1.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            button_policy_site_1.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
            button_policy_site_1.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    TjetLog.d(TAG, "Privacy Policy Site onClick()");
                    try{
                        String siteUrl =  getString(R.string.PRIVACY_POLICY_URL_1);
                        // An empty URL resource leaves the click with no effect.
                        if(siteUrl != null && !(siteUrl.equals("")) ){
                            /* 文字列 URI 解析 */
                            Uri uri = Uri.parse(siteUrl);
                            /* インテント生成 */
                            final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            // If no app handles the URL, the exception is caught below and only
                            // logged.
                            startActivity(intent);
                        }
                    }catch(Exception e){
                        TjetLog.d(TAG, "Privacy Policy Site Url startActivity err!");
                    }
                }
            });
        }

        //プライバシーポリシー(2)
        Button button_policy_site_2 = (Button)rootView.findViewById(R.id.button_policy_site_2);
        // Same guard and setup as the first policy button, using the second URL resource.
        if(button_policy_site_2 != null){
            button_policy_site_2.setAllCaps(false);
            button_policy_site_2.setPaintFlags(button_policy_site_2.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            button_policy_site_2.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
            button_policy_site_2.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    TjetLog.d(TAG, "Privacy Policy Site onClick()");
                    try{
                        String siteUrl =  getString(R.string.PRIVACY_POLICY_URL_2);
                        // An empty second URL also leaves the click with no effect.
                        if(siteUrl != null && !(siteUrl.equals("")) ){

                            /* 文字列 URI 解析 */
                            Uri uri = Uri.parse(siteUrl);
                            /* インテント生成 */
                            final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(intent);
                        }
                    }catch(Exception e){
                        TjetLog.d(TAG, "Privacy Policy Site Url startActivity err!");
                    }
                }
            });
        }

		return rootView;
	}


	/**
	 * アプリのパッケージバージョン名を取得する<br />
	 *
	 * @param context
	 *            コンテキスト
	 * @return パッケージバージョン名（取得できなかった場合は"----"）
	 */
	public String getTransferJetAppVersionName(Context context) {

		// The version code is used only in logs; the method returns the name.
		int retVersionCode = -1;
		String retVersionName = "----";

		// パッケージ一覧よりアプリのパッケージ情報を取得する
		PackageManager pm = context.getPackageManager();
		// Scans the installed applications for this package name before asking for its package
		// info.
		List<ApplicationInfo> list = pm.getInstalledApplications(0);
		String serviceTjetPackage = "jp.co.selletor.transferjetutility";
		for (ApplicationInfo ai : list) {
			// Equivalent to equals: compareTo returns 0 only for identical strings.
			if (ai.packageName.compareTo(serviceTjetPackage) == 0) {
				PackageInfo info;
				try {
					info = pm.getPackageInfo(serviceTjetPackage,
							PackageManager.GET_META_DATA);
					retVersionCode = info.versionCode;
					retVersionName = info.versionName;
					TjetLog.d(TAG,
							"Get TjetService VersionCode Done " + retVersionCode);
					TjetLog.d(TAG,
							"Get TjetService VersionName Done " + retVersionName);
					// Returns at the first successful lookup. After an exception the loop breaks
					// and "----" is returned.
					return retVersionName;
				} catch (Exception e) {
					TjetLog.e(TAG, "getPackageInfo Exception=" + e);
				}
				// 該当パッケージは1件のみなのでブレイクする
				break;
			}
		}
		// Reached when the package is not found or its info cannot be read.
		TjetLog.d(TAG, "Get TjetService VersionCode Err " + retVersionCode);
		return retVersionName;
	}

}
