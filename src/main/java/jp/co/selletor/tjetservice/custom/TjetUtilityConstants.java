/*
 * Names the intent actions and extra keys on the UI side: app-level auth-result and cancel
 * actions, the standard android.intent.action.MAIN for starting the app, and opt_-prefixed extras
 * carried with that start.
 */
package jp.co.selletor.tjetservice.custom;

public final class TjetUtilityConstants {

	//----------	UIへの要求（Receive）
	// 認証結果応答要求
	public static final String ACTION_REQ_APP_AUTH_RESULT =
			"jp.co.selletor.tjet.intent.action.APP_AUTH_RESULT";
	// キャンセル要求
	public static final String ACTION_REQ_APP_CANCEL =
			"jp.co.selletor.tjet.intent.action.APP_CANCEL";
	// アプリ起動要求
	public static final String ACTION_REQ_APP_START =
			"android.intent.action.MAIN";

	//----------	各エクストラ(Data Name.)宣言
	// インテント（アプリ起動要求）
	public static final String EXTRA_VENDOR_NAME            = "opt_VendorName";
	public static final String EXTRA_VENDOR_ID              = "opt_VendorID";
	public static final String EXTRA_PRODUCT_NAME           = "opt_ProductName";
	public static final String EXTRA_PRODUCT_ID             = "opt_ProductID";
	public static final String EXTRA_PRODUCT_CLASS          = "opt_ProductClass";
	public static final String EXTRA_SAVEFOLDER             = "opt_SaveFolder";
	public static final String EXTRA_MODE             		= "opt_Mode";
	/**
	 * EXTRA_MODE carries MODE_NORMAL (1) or MODE_TOL (2) below.
	 */
	public static final String EXTRA_MODE_INT_DATA1		= "opt_Mode_Int_Data1";

	// 動作種別
	public static final int MODE_NORMAL            = 1;		// 通常モード
	public static final int MODE_TOL               = 2;		// TOLモード
	// インテント（認証結果応答要求）
	public static final String EXTRA_AUTH_RESULT            = "result";

}
