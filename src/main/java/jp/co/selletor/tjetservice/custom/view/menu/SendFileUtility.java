/*
 * Holds one static FragmentActivity reference that screens set, clear and read. It uses that
 * activity to open TopMenuActivity and finish itself, and it turns file paths into file URIs with
 * hyphens and plus signs replaced.
 */
package jp.co.selletor.tjetservice.custom.view.menu;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;

import java.io.File;

import jp.co.selletor.tjetservice.TjetLog;

/**
 * ファイル送信画面 ユーティリティ.
 */
public class SendFileUtility {
	
	/** TAG */
    private static final String TAG =
        					SendFileUtility.class.getSimpleName();

	/** Current Activity */
	private static FragmentActivity CURRENT_ACTIVITY = null;
	
	/**
	 * Current Activity を設定する。
	 */
	public static void setCurrentActivity(final FragmentActivity activity) {
		
		// activity must be non-null, since its task id is read for the log.
		TjetLog.d(TAG, "set current activity [" + activity.getTaskId() + "]");
		CURRENT_ACTIVITY = activity;
	}
	
	/**
	 * Current Activity をクリアする。
	 */
	public static void resetCurrentActivity() {
		
		if (null == CURRENT_ACTIVITY) {
			TjetLog.d(TAG, "error: current activity is null.");
		} else {
			TjetLog.d(TAG, "reset current activity [" + CURRENT_ACTIVITY.getTaskId() + "]");
			CURRENT_ACTIVITY = null;
		}
	}
	
	/**
	 * Current Activity を取得する。
	 */
	public static FragmentActivity getCurrentActivity() {
		
		return CURRENT_ACTIVITY;
	}

	/**
	 * Top Menu に戻る。
	 */
	public static void returnTopMenu() {
		
		if (CURRENT_ACTIVITY == null) {
			TjetLog.d(TAG, "error: return top menu.");
		} else {
			TjetLog.d(TAG, "return top menu.");
			// Afterwards the field still refers to the finished activity until
			// resetCurrentActivity is called.
			final Intent intent = new Intent(CURRENT_ACTIVITY, TopMenuActivity.class);
			CURRENT_ACTIVITY.startActivity(intent);
			CURRENT_ACTIVITY.finish();
		}
	}
	
	/**
	 * ファイルパス をエンコードする。
	 * ＜＜＜ 『-』 『+』 を変換 ＞＞＞
	 * 
	 * 
	 *     変換対象
	 * +-------+--------+
	 * | 文字  | コード |
	 * +-------+--------+
	 * |-      | %2d    |
	 * |+      | %20    |
	 * +-------+--------+
	 * 
	 * @param orgPath エンコード前のパス
	 * @return エンコード後のパス
	 */
	public static String fileNameToUriEncode(final String orgPath) {
		
		//
		// パラメータをファイルに変換する。
		//
		File file = new File(orgPath);
		
		//
		// ファイルから URI(file) を作成する。
		//
		Uri uri = Uri.fromFile(file);
		
		//
		// URI から文字列に変換する。
		//
		String path = uri.toString();
		
		//
		// -  → %2d
		// +  → %20
		//
		String retStr = path.replace("-", "%2d").replace("+", "%20");
		
		return retStr;
	}
}
