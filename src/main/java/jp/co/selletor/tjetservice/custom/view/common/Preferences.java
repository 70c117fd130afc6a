/*
 * Copies launch options from an Intent and values from the settings screen into the app's default
 * SharedPreferences, and reads them back with fixed fallbacks. putPreference is the one method
 * with logic: it takes the operating mode from the Intent, keeps it within 1..3, reads every
 * option with fallbacks that depend on the mode, and then forces some flags depending on whether
 * the screen is off. It also sets the country check from whether a marker file exists, commits all
 * keys through one editor, and logs the final values. Every other method reads or writes one key
 * and opens the default SharedPreferences from the Context it is given. The getters return the
 * matching DEFVALUE constant only while a key is absent, so the Intent-driven values appear only
 * after putPreference has run. Apart from its log tag the class holds no instance state, so
 * instances can be created freely.
 */
package jp.co.selletor.tjetservice.custom.view.common;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import java.io.File;

import jp.co.selletor.tjetservice.TjetLog;

/**
 * 設定のアプリ内格納・読み出し
 *
 */
public class Preferences {

	/**
	 * タグ
	 */
	private final String TAG = getClass().getSimpleName();
	
    /**
     * WiFi表示ダイアログを表示するキー
     */
    public static final String KEY_SHOWDIALOG = "showDialog";
    /**
     * WiFi表示ダイアログを表示する 規定値
     */
    public static final boolean DEFVALUE_SHOWDIALOG = true;
    /**
     * 受信を自動で受け入れるキー
     */
    public static final String KEY_AUTORECEIVE = "autoReceive";
    /**
     * 受信を自動で受け入れる 規定値
     */
    public static final boolean DEFVALUE_AUTORECEIVE = false;
    /**
     * プレビューを自動受信するキー
     */
    public static final String KEY_AUTOPREVIEW = "autoPreview";
    /**
     * プレビューを自動受信する 規定値
     */
    public static final boolean DEFVALUE_AUTOPREVIEW = false;
    
    /**
     * 自動認証設定のキー
     */
    public static final String KEY_AUTOAUTH = "autoAuth";
    /**
     * 自動認証設定の規定値
     */
    public static final boolean DEFVALUE_AUTOAUTH = false;
    
    /**
     * デバイス名
     */
    public static final String KEY_DEVICENAME = "deviceName";
    /**
     * デバイス名 規定値
     */
    public static final String DEFVALUE_DEVICENAME = Build.MODEL;
    
    /*-----------インテントオプション用データ定義-----------------*/
    /**
     * Intentオプション：動作モード キー
     */
    public static final String KEY_INTENTOPT_MODE = "opt_Mode";
    /**
     * Intentオプション：動作モード 内部制御用　【キー】
     */
    public static final String KEY_INTENTOPT_MODE_INT_DATA1 = "opt_Mode_Int_Data1";
    /**
     * Intentオプション：動作モード　　通常モード
     */
    public static final int INTENTOPT_MODE_NORMAL = 1;
    /**
     * Intentオプション：動作モード　　TOLモード
     */
    public static final int INTENTOPT_MODE_TOL = 2;
    /**
     * Intentオプション：動作モード　　トップメニューモード
     */
    public static final int INTENTOPT_MODE_TOPMENU = 3;
    /**
     * Intentオプション：モード 規定値
     */
    public static final int DEFVALUE_INTENTOPT_MODE = INTENTOPT_MODE_NORMAL;
    /**
     * Intentオプション：スクリーンオフ キー
     */
    public static final String KEY_INTENTOPT_SCREEN_OFF = "opt_ScreenOff";
    /**
     * Intentオプション：スクリーンオフ 規定値
     */
    public static final boolean DEFVALUE_INTENTOPT_SCREEN_OFF = false;
    /**
     * Intentオプション：自動プレビュー キー
     */
    public static final String KEY_INTENTOPT_AUTOPREVIEW = "opt_AutoPreview";
    /**
     * Intentオプション：自動プレビュー 規定値
     */
    public static final boolean DEFVALUE_INTENTOPT_AUTOPREVIEW = true;
    /**
     * Intentオプション：音 キー
     */
    public static final String KEY_INTENTOPT_SOUND = "opt_Sound";
    /**
     * Intentオプション：音 規定値
     */
    public static final boolean DEFVALUE_INTENTOPT_SOUND = true;
    /**
     * Intentオプション：自動認証 キー
     */
    public static final String KEY_INTENTOPT_AUTOAUTH = "opt_AutoAuth";
    /**
     * Intentオプション：自動認証値 規定値
     */
    public static final boolean DEFVALUE_INTENTOPT_AUTOAUTH = false;
    /**
     * Intentオプション：連続受信 キー
     */
    public static final String KEY_INTENTOPT_RECEIVECONTINUE = "opt_ReceiveContinue";
    /**
     * Intentオプション：連続受信値 規定値
     */
    public static final boolean DEFVALUE_INTENTOPT_RECEIVECONTINUE = true;
    /**
     * Intentオプション：保存フォルダ キー
     */
    public static final String KEY_INTENTOPT_SAVEFOLDER = "opt_SaveFolder";
    /**
     * Intentオプション：保存フォルダ規定値
     */
    public static final String DEFVALUE_INTENTOPT_SAVEFOLDER = "transferjet";
    /**
     * Intentオプション：転送をバックグランドでさせる　キー
     */
    public static final String KEY_INTENTOPT_TRANSFER_BACKGROUND = "opt_TransferBackground";
    /**
     * Intentオプション：転送をバックグランドでさせる　規定値
     */
    public static final boolean DEFVALUE_INTENTOPT_TRANSFER_BACKGROUND = true;
    /**
     * Intentオプション：転送中通知 キー
     */
    public static final String KEY_INTENTOPT_TRANSFER_NOTIFICATION = "opt_TransferNotification";
    /**
     * Intentオプション：転送中通知 規定値
     */
    public static final boolean DEFVALUE_INTENTOPT_TRANSFER_NOTIFICATION = true;
    /**
     * Intentオプション：送信待ちタイムアウト　キー
     */
    public static final String KEY_INTENTOPT_SENDWAIT_TIMEOUT = "opt_SendWaitTimeOut";
    /**
     * Intentオプション：送信待ちタイムアウト　規定値
     */
    public static final boolean DEFVALUE_INTENTOPT_SENDWAIT_TIMEOUT = true;
    /**
     * Intentオプション：受信待ちタイムアウト　キー
     */
    public static final String KEY_INTENTOPT_RECEIVEWAIT_TIMEOUT = "opt_ReceiveWaitTimeOut";
    /**
     * Intentオプション：受信待ちタイムアウト　規定値
     */
    public static final boolean DEFVALUE_INTENTOPT_RECEIVEWAIT_TIMEOUT = true;
    /**
     * Intentオプション：認証待ちタイムアウト　キー
     */
    public static final String KEY_INTENTOPT_AUTH_TIMEOUT = "opt_AuthTimeOut";
    /**
     * Intentオプション：認証待ちタイムアウト　規定値
     */
    public static final boolean DEFVALUE_INTENTOPT_AUTH_TIMEOUT = true;
    /**
     * Intentオプション：受信待ち待機WakeLock　キー
     */
    public static final String KEY_INTENTOPT_RECEIVE_WAIT_WAKELOCK = "opt_ReceiveWaitWakeLock";
    /**
     * Intentオプション：受信待ち待機WakeLock　規定値
     */
    public static final boolean DEFVALUE_INTENTOPT_RECEIVE_WAIT_WAKELOCK = true;
    /**
     * Intentオプション：送信待ち待機WakeLock　キー
     */
    public static final String KEY_INTENTOPT_SEND_WAIT_WAKELOCK = "opt_SendWaitWakeLock";
    /**
     * Intentオプション：送信待ち待機WakeLock　規定値
     */
    public static final boolean DEFVALUE_INTENTOPT_SEND_WAIT_WAKELOCK = true;
    /**
     * Intentオプション：国チェック（日本かそれ以外か）　キー
     */
    public static final String KEY_INTENTOPT_COUNTRY_CHECK_JP = "opt_CountryCheckJp";
    /**
     * Intentオプション：国チェック（日本かそれ以外か）　規定値
     */
    public static final boolean DEFVALUE_INTENTOPT_COUNTRY_CHECK_JP = true;
    /**
     * Intentオプション：スクリーンオフ待ち待機画面表示のみ　キー
     */
    public static final String KEY_INTENTOPT_WAIT_SCREEN_ONLY_DISP = "opt_WaitScreenOnlyDisp";
    /**
     * Intentオプション：スクリーンオフ待ち待機画面表示のみ　規定値
     */
    public static final boolean DEFVALUE_INTENTOPT_WAIT_SCREEN_ONLY_DISP = false;
    /**
     * Intentオプション：ドングルのプロダクトID キー
     */
    public static final String KEY_INTENTOPT_PRODUCT_ID = "opt_ProductID";
    /**
     * Intentオプション：ドングルのプロダクトID 規定値
     */
    public static final int DEFVALUE_INTENTOPT_PRODUCT_ID = 3;
    /**
     * Intentオプション：ドングルのプロダクト名 キー
     */
    public static final String KEY_INTENTOPT_PRODUCT_NAME = "opt_ProductName";
    /**
     * Intentオプション：ドングルのプロダクト名 規定値
     */
    public static final String DEFVALUE_INTENTOPT_PRODUCT_NAME = android.os.Build.MODEL;
    /**
     * Intentオプション：ドングルのクラス キー
     */
    public static final String KEY_INTENTOPT_PRODUCT_CLASS = "opt_ProductClass";
    /**
     * Intentオプション：ドングルのクラス 規定値
     */
    public static final int DEFVALUE_INTENTOPT_PRODUCT_CLASS = 0xFFFF;
    /**
     * Intentオプション：ドングルベンダID キー
     */
    public static final String KEY_INTENTOPT_VENDOR_ID = "opt_VendorID";
    /**
     * Intentオプション：ドングルベンダID 規定値
     */
    public static final int DEFVALUE_INTENTOPT_VENDOR_ID = 18;
    /**
     * Intentオプション：ドングルベンダ名 キー
     */
    public static final String KEY_INTENTOPT_VENDOR_NAME = "opt_VendorName";
    /**
     * Intentオプション：ドングルベンダ名 規定値
     */
    public static final String DEFVALUE_INTENTOPT_VENDOR_NAME = "TOSHIBA";
    
    
    /*---------------------------設定画面 関連-----------------------*/
    /**
     * 設定画面用　受信音を鳴らすか キー
     */
    public static final String KEY_SETTING_SOUND = "setting_sound";
    /**
     * 設定画面用　受信音を鳴らすか 規定値
     */
    public static final boolean DEFVALUE_SETTING_SOUND = true;
    /**
     * 設定画面用　自動認証の有効・無効 キー
     */
    public static final String KEY_SETTING_AUTOAUTH = "setting_autoAuth";
    /**
     * 設定画面用　自動認証の有効・無効 規定値
     */
    public static final boolean DEFVALUE_SETTING_AUTOAUTH = false;
    /**
     * 設定画面用　自動プレビューの有効・無効 キー
     */
    public static final String KEY_SETTING_AUTOPREVIEW = "setting_autoPreview";
    /**
     * 設定画面用　自動プレビューの有効・無効 規定値
     */
    public static final boolean DEFVALUE_SETTING_AUTOPREVIEW = true;
    /**
     * 設定画面用　ファームウェアのバージョン キー
     */
    public static final String KEY_SETTING_FW_VERSION= "setting_fw_version";
    
    /*------------設定画面の画面遷移時の情報保持用（テンポラリ）---------*/
    /**
     * 設定画面用　テンポラリ フォルダ送信の並び順 キー
     */
    public static final String KEY_SETTING_TEMP_MEDIASEND_SORT = "setting_temp_mediasend_sort";
    /**
     * テンポラリ フォルダ送信の並び順 :
     * アップ、日付順
     */
    public static final int SETTING_TEMP_MEDIASEND_SORT_UP = 1;
    /**
     * テンポラリ フォルダ送信の並び順 :
     * ダウン、日付順
     */
    public static final int SETTING_TEMP_MEDIASEND_SORT_DOWN = 2;
    /**
     * テンポラリ フォルダ送信の並び順 :
     * フォルダ送信時の並び順 規定値
     */
    public static final int DEFVALUE_SETTING_TEMP_MEDIASEND_SORT = SETTING_TEMP_MEDIASEND_SORT_DOWN;
    
    /**
     * 設定画面用　テンポラリ フォルダ送信でのカテゴリ キー
     */
    public static final String KEY_SETTING_TEMP_MEDIASEND_CATEGORY = "setting_temp_mediasend_category";
    /**
     * テンポラリ フォルダ送信でのカテゴリ :
     * 日付順
     */
    public static final int SETTING_TEMP_MEDIASEND_CATEGORY_DATE = 1;
    /**
     * テンポラリ フォルダ送信でのカテゴリ :
     * 月順
     */
    public static final int SETTING_TEMP_MEDIASEND_CATEGORY_MONTH = 2;
    /**
     * テンポラリ フォルダ送信でのカテゴリ :
     * フォルダ送信時のカテゴリ 規定値
     */
    public static final int DEFVALUE_SETTING_TEMP_MEDIASEND_CATEGORY = SETTING_TEMP_MEDIASEND_CATEGORY_DATE;

    
    /**
     * 設定画面用　テンポラリ ミュージック送信の並び順 キー
     */
    public static final String KEY_SETTING_TEMP_MUSICSEND_SORT = "setting_temp_musicsend_sort";
    /**
     * テンポラリ ミュージック送信の並び順 :
     * アップ
     */
    public static final int SETTING_TEMP_MUSICSEND_SORT_UP = 1;
    /**
     * テンポラリ ミュージック送信の並び順 :
     * ダウン
     */
    public static final int SETTING_TEMP_MUSICSEND_SORT_DOWN = 2;
    /**
     * テンポラリ ミュージック送信の並び順 :
     * ミュージック送信時の並び順 規定値
     */
    public static final int DEFVALUE_SETTING_TEMP_MUSICSEND_SORT = SETTING_TEMP_MUSICSEND_SORT_UP;
    
    /**
     * 設定画面用　テンポラリ ミュージック送信でのカテゴリ キー
     */
    public static final String KEY_SETTING_TEMP_MUSICSEND_CATEGORY = "setting_temp_musicsend_category";
    /**
     * テンポラリ ミュージック送信でのカテゴリ :
     * アルバム順
     */
    public static final int SETTING_TEMP_MUSICSEND_CATEGORY_ALBUM = 1;
    /**
     * テンポラリ ミュージック送信でのカテゴリ :
     * アーティスト順
     */
    public static final int SETTING_TEMP_MUSICSEND_CATEGORY_ARTIST = 2;
    /**
     * テンポラリ ミュージック送信でのカテゴリ :
     * ミュージック送信時のカテゴリ 規定値
     */
    public static final int DEFVALUE_SETTING_TEMP_MUSICSEND_CATEGORY = SETTING_TEMP_MUSICSEND_CATEGORY_ARTIST;
    
    /**
     * 設定画面用　テンポラリ ファイル送信の並び順 キー
     */
    public static final String KEY_SETTING_TEMP_FILESEND_SORT = "setting_temp_filesend_sort";
    /**
     * テンポラリ ファイル送信の並び順 :
     * 日付アップ
     */
    public static final int SETTING_TEMP_FILESEND_SORT_DATE_UP = 1;
    /**
     * テンポラリ ファイル送信の並び順 :
     * 日付ダウン
     */
    public static final int SETTING_TEMP_FILESEND_SORT_DATE_DOWN = 2;
    /**
     * テンポラリ ファイル送信の並び順 :
     * 名前アップ
     */
    public static final int SETTING_TEMP_FILESEND_SORT_NAME_UP = 3;
    /**
     * テンポラリ ファイル送信の並び順 :
     * 名前ダウン
     */
    public static final int SETTING_TEMP_FILESEND_SORT_NAME_DOWN = 4;
    /**
     * テンポラリ ファイル送信の並び順 :
     * ファイル送信時の並び順 規定値
     */
    public static final int DEFVALUE_SETTING_TEMP_FILESEND_SORT = SETTING_TEMP_FILESEND_SORT_NAME_UP;
    
    /**
     * 設定画面用　テンポラリ 受信フォルダの並び順 キー
     */
    public static final String KEY_SETTING_TEMP_RECEIVED_SORT = "setting_temp_received_sort";
    /**
     * テンポラリ 受信フォルダの並び順 :
     * 日付アップ
     */
    public static final int SETTING_TEMP_RECEIVED_SORT_DATE_UP = 1;
    /**
     * テンポラリ 受信フォルダの並び順 :
     * 日付ダウン
     */
    public static final int SETTING_TEMP_RECEIVED_SORT_DATE_DOWN = 2;
    /**
     * テンポラリ 受信フォルダの並び順 :
     * 名前アップ
     */
    public static final int SETTING_TEMP_RECEIVED_SORT_NAME_UP = 3;
    /**
     * テンポラリ 受信フォルダの並び順 :
     * 名前ダウン
     */
    public static final int SETTING_TEMP_RECEIVED_SORT_NAME_DOWN = 4;
    /**
     * テンポラリ 受信フォルダの並び順 :
     * 受信フォルダの並び順 規定値
     */
    public static final int DEFVALUE_SETTING_TEMP_RECEIVED_SORT = SETTING_TEMP_RECEIVED_SORT_DATE_DOWN;
    
    //--------------------------Inetentオプション用--------------------------------//
    /**
     * Intentオプションを状態設定ファイルに記述
     */
    public void putPreference(Context context, Intent intent) {
        //Intentオプション変数定義
        int opt_Mode;
        // These locals start at the DEFVALUE constants, but each mode branch below reassigns most
        // of them. A starting value survives only where a branch does not assign it: in TOL mode,
        // transfer background and notification keep these values, and the screen-off rules then
        // set both to false anyway.
        boolean opt_ScreenOff = DEFVALUE_INTENTOPT_SCREEN_OFF;
        boolean opt_AutoPreview = DEFVALUE_INTENTOPT_AUTOPREVIEW;
        boolean opt_Sound = DEFVALUE_INTENTOPT_SOUND;
        boolean opt_AutoAuth = DEFVALUE_INTENTOPT_AUTOAUTH;
        boolean opt_ReseiveContinue = DEFVALUE_INTENTOPT_RECEIVECONTINUE;
        // The three String locals start empty, but every mode branch replaces each of them with
        // either the Intent extra or its default constant before anything is stored.
        String opt_SaveFoldor = "";
        boolean opt_TransferBackground = DEFVALUE_INTENTOPT_TRANSFER_BACKGROUND;
        boolean opt_TransferNotification = DEFVALUE_INTENTOPT_TRANSFER_NOTIFICATION;
        boolean opt_SendWaitTimeOut = DEFVALUE_INTENTOPT_SENDWAIT_TIMEOUT;
        boolean opt_ReceiveWaitTimeOut = DEFVALUE_INTENTOPT_RECEIVEWAIT_TIMEOUT;
        boolean opt_AuthTimeOut = DEFVALUE_INTENTOPT_AUTH_TIMEOUT;
        boolean opt_ReceiveWaitWakeLock = DEFVALUE_INTENTOPT_RECEIVE_WAIT_WAKELOCK;
        boolean opt_SendWaitWakeLock = DEFVALUE_INTENTOPT_SEND_WAIT_WAKELOCK;
        boolean opt_WaitScreenOnlyDisp = DEFVALUE_INTENTOPT_WAIT_SCREEN_ONLY_DISP;
        int opt_ProductId = DEFVALUE_INTENTOPT_PRODUCT_ID;
        String opt_ProductName = "";
        int opt_ProductClass = DEFVALUE_INTENTOPT_PRODUCT_CLASS;
        int opt_VendorId = DEFVALUE_INTENTOPT_VENDOR_ID;
        String opt_VendorName = "";
        // The Intent is never consulted for this option. It starts true and can only be turned off
        // by the marker-file check near the end of the method.
        boolean opt_CountryCheckJp = DEFVALUE_INTENTOPT_COUNTRY_CHECK_JP;
        
        //動作モード
        opt_Mode = intent.getIntExtra(KEY_INTENTOPT_MODE, DEFVALUE_INTENTOPT_MODE);
        //動作モードを規定値の範囲内に入れる（范囲外なら規定値）
        if (opt_Mode < INTENTOPT_MODE_NORMAL || opt_Mode > INTENTOPT_MODE_TOPMENU) {
            // Any mode outside 1..3 falls back to normal mode. For example, an extra of 0 or 7 is
            // stored as 1, and an Intent with no mode extra also yields 1 through getIntExtra's
            // default argument.
            opt_Mode = DEFVALUE_INTENTOPT_MODE;
        }

        // The three branches read the same keys but use different fallbacks when an extra is
        // missing. TOL defaults screen off to true and auto preview, sound and continuous receive
        // to false. Top-menu defaults screen off to false, auto preview and sound to true, and
        // continuous receive to false. Normal mode matches top-menu except that continuous receive
        // defaults to true. Auto auth defaults to false in all three.
        if (opt_Mode == INTENTOPT_MODE_TOL) {
            //スクリーンオフ値を取得
            opt_ScreenOff = intent.getBooleanExtra(KEY_INTENTOPT_SCREEN_OFF, true);
            //自動プレビュー値を取得
            opt_AutoPreview = intent.getBooleanExtra(KEY_INTENTOPT_AUTOPREVIEW, false);
            //音値を取得
            opt_Sound = intent.getBooleanExtra(KEY_INTENTOPT_SOUND, false);
            //連続受信値を取得
            opt_ReseiveContinue = intent.getBooleanExtra(KEY_INTENTOPT_RECEIVECONTINUE,
                    false);
            //自動認証値を取得
            opt_AutoAuth = intent.getBooleanExtra(KEY_INTENTOPT_AUTOAUTH,
                    false);
            //保存先フォルダを取得（デフォルトはtransferjet）
            String sf = intent.getStringExtra(KEY_INTENTOPT_SAVEFOLDER);
            // An absent extra (null) and an empty string both fall back to the default folder
            // name. equalsIgnoreCase against "" matches only the empty string, so a value made of
            // spaces is kept as given.
            if (sf != null
                    && !sf.equalsIgnoreCase("")) {
                // The caller's folder name is stored without trimming or validation.
                opt_SaveFoldor = sf;
            } else {
                opt_SaveFoldor = DEFVALUE_INTENTOPT_SAVEFOLDER;
            }
            //転送をバックグランドでさせるかを取得 これは何もせずｔトップメニューモードと合わせる
            intent.getBooleanExtra(
                    KEY_INTENTOPT_TRANSFER_BACKGROUND, DEFVALUE_INTENTOPT_TRANSFER_BACKGROUND);
            //転送中通知を取得 これは何もせずｔトップメニューモードと合わせる
            intent.getBooleanExtra(
                    KEY_INTENTOPT_TRANSFER_NOTIFICATION, false);
            //送信待ちタイムアウトを取得
            opt_SendWaitTimeOut = intent.getBooleanExtra(KEY_INTENTOPT_SENDWAIT_TIMEOUT,
                    DEFVALUE_INTENTOPT_SENDWAIT_TIMEOUT);
            //受信待ちタイムアウトを取得
            opt_ReceiveWaitTimeOut = intent.getBooleanExtra(KEY_INTENTOPT_RECEIVEWAIT_TIMEOUT,
                    DEFVALUE_INTENTOPT_RECEIVEWAIT_TIMEOUT);
            //認証待ちタイムアウトを取得
            opt_AuthTimeOut = intent.getBooleanExtra(
                    KEY_INTENTOPT_AUTH_TIMEOUT, DEFVALUE_INTENTOPT_AUTH_TIMEOUT);
            //受信待ち待機WakeLockを取得
            opt_ReceiveWaitWakeLock =
                    intent.getBooleanExtra(
                            KEY_INTENTOPT_RECEIVE_WAIT_WAKELOCK,
                            DEFVALUE_INTENTOPT_RECEIVE_WAIT_WAKELOCK);
            //送信待ち待機WakeLockを取得
            opt_SendWaitWakeLock =
                    intent.getBooleanExtra(
                            KEY_INTENTOPT_SEND_WAIT_WAKELOCK,
                            DEFVALUE_INTENTOPT_SEND_WAIT_WAKELOCK);
            
            //スクリーンオフ待ち待機画面表示のみ（処理なし）を取得
            opt_WaitScreenOnlyDisp = intent.getBooleanExtra(
                            KEY_INTENTOPT_WAIT_SCREEN_ONLY_DISP,
                            DEFVALUE_INTENTOPT_WAIT_SCREEN_ONLY_DISP);
            
            //ドングルプロダクトIDを取得
            opt_ProductId = intent.getIntExtra(
                    KEY_INTENTOPT_PRODUCT_ID, DEFVALUE_INTENTOPT_PRODUCT_ID);
            //ドングルプロダクト名を取得
            String pn = intent.getStringExtra(KEY_INTENTOPT_PRODUCT_NAME);
            // The product name uses the same null-or-empty rule as the save folder. A missing or
            // empty name becomes Build.MODEL, the device's model string.
            if (pn != null
                    && !pn.equalsIgnoreCase("")) {
                // A non-empty product name from the Intent is kept exactly as sent.
                opt_ProductName = pn;
            } else {
                opt_ProductName = DEFVALUE_INTENTOPT_PRODUCT_NAME;
            }
            //ドングルのクラスを取得
            opt_ProductClass = intent.getIntExtra(
                    KEY_INTENTOPT_PRODUCT_CLASS, DEFVALUE_INTENTOPT_PRODUCT_CLASS);
            //ドングルベンダIDを取得
            opt_VendorId = intent.getIntExtra(
                    KEY_INTENTOPT_VENDOR_ID, DEFVALUE_INTENTOPT_VENDOR_ID);
            //ドングルベンダ名を取得
            String vn = intent.getStringExtra(KEY_INTENTOPT_VENDOR_NAME);
            // A missing or empty vendor name falls back to DEFVALUE_INTENTOPT_VENDOR_NAME by the
            // same rule.
            if (vn != null
                    && !vn.equalsIgnoreCase("")) {
                opt_VendorName = vn;
            } else {
                opt_VendorName = DEFVALUE_INTENTOPT_VENDOR_NAME;
            }
         
        } else if (opt_Mode == INTENTOPT_MODE_TOPMENU) {
            //スクリーンオフ値を取得
            opt_ScreenOff = intent.getBooleanExtra(KEY_INTENTOPT_SCREEN_OFF, false);
            //自動プレビュー値を取得
            opt_AutoPreview = intent.getBooleanExtra(KEY_INTENTOPT_AUTOPREVIEW, true);
            //音値を取得
            opt_Sound = intent.getBooleanExtra(KEY_INTENTOPT_SOUND, true);
            //連続受信値を取得
            opt_ReseiveContinue = intent.getBooleanExtra(KEY_INTENTOPT_RECEIVECONTINUE,
                    false);
            //自動認証値を取得
            opt_AutoAuth = intent.getBooleanExtra(KEY_INTENTOPT_AUTOAUTH,
                    false);
            //保存先フォルダを取得（デフォルトはtransferjet）
            String sf = intent.getStringExtra(KEY_INTENTOPT_SAVEFOLDER);
            // This branch applies the same null-or-empty fallback as the TOL branch. Unlike TOL,
            // it also assigns the transfer background and notification flags from the Intent, both
            // defaulting to true.
            if (sf != null
                    && !sf.equalsIgnoreCase("")) {
                opt_SaveFoldor = sf;
            } else {
                opt_SaveFoldor = DEFVALUE_INTENTOPT_SAVEFOLDER;
            }
            //転送をバックグランドでさせるかを取得
            opt_TransferBackground = intent.getBooleanExtra(
                    KEY_INTENTOPT_TRANSFER_BACKGROUND, true);
            //転送中通知を取得
            opt_TransferNotification = intent.getBooleanExtra(
                    KEY_INTENTOPT_TRANSFER_NOTIFICATION, true);
            //送信待ちタイムアウトを取得
            opt_SendWaitTimeOut = intent.getBooleanExtra(KEY_INTENTOPT_SENDWAIT_TIMEOUT,
                    DEFVALUE_INTENTOPT_SENDWAIT_TIMEOUT);
            //受信待ちタイムアウトを取得
            opt_ReceiveWaitTimeOut = intent.getBooleanExtra(KEY_INTENTOPT_RECEIVEWAIT_TIMEOUT,
                    DEFVALUE_INTENTOPT_RECEIVEWAIT_TIMEOUT);
            //認証待ちタイムアウトを取得
            opt_AuthTimeOut = intent.getBooleanExtra(
                    KEY_INTENTOPT_AUTH_TIMEOUT, DEFVALUE_INTENTOPT_AUTH_TIMEOUT);
            //受信待ち待機WakeLockを取得
            opt_ReceiveWaitWakeLock =
                    intent.getBooleanExtra(
                            KEY_INTENTOPT_RECEIVE_WAIT_WAKELOCK,
                            DEFVALUE_INTENTOPT_RECEIVE_WAIT_WAKELOCK);
            //送信待ち待機WakeLockを取得
            opt_SendWaitWakeLock =
                    intent.getBooleanExtra(
                            KEY_INTENTOPT_SEND_WAIT_WAKELOCK,
                            DEFVALUE_INTENTOPT_SEND_WAIT_WAKELOCK);
            
            //スクリーンオフ待ち待機画面表示のみ（処理なし）を取得
            opt_WaitScreenOnlyDisp = intent.getBooleanExtra(
                            KEY_INTENTOPT_WAIT_SCREEN_ONLY_DISP,
                            DEFVALUE_INTENTOPT_WAIT_SCREEN_ONLY_DISP);
            //ドングルプロダクトIDを取得
            opt_ProductId = intent.getIntExtra(
                    KEY_INTENTOPT_PRODUCT_ID, DEFVALUE_INTENTOPT_PRODUCT_ID);
            //ドングルプロダクト名を取得
            String pn = intent.getStringExtra(KEY_INTENTOPT_PRODUCT_NAME);
            // The product name fallback here is identical to the TOL branch.
            if (pn != null
                    && !pn.equalsIgnoreCase("")) {
                opt_ProductName = pn;
            } else {
                opt_ProductName = DEFVALUE_INTENTOPT_PRODUCT_NAME;
            }
            //ドングルのクラスを取得
            opt_ProductClass = intent.getIntExtra(
                    KEY_INTENTOPT_PRODUCT_CLASS, DEFVALUE_INTENTOPT_PRODUCT_CLASS);
            //ドングルベンダIDを取得
            opt_VendorId = intent.getIntExtra(
                    KEY_INTENTOPT_VENDOR_ID, DEFVALUE_INTENTOPT_VENDOR_ID);
            //ドングルベンダ名を取得
            String vn = intent.getStringExtra(KEY_INTENTOPT_VENDOR_NAME);
            // The vendor name fallback here is identical to the TOL branch.
            if (vn != null
                    && !vn.equalsIgnoreCase("")) {
                opt_VendorName = vn;
            } else {
                opt_VendorName = DEFVALUE_INTENTOPT_VENDOR_NAME;
            }
            
        } else {
            //スクリーンオフ値を取得
            opt_ScreenOff = intent.getBooleanExtra(KEY_INTENTOPT_SCREEN_OFF, false);
            //自動プレビュー値を取得
            opt_AutoPreview = intent.getBooleanExtra(KEY_INTENTOPT_AUTOPREVIEW, true);
            //音値を取得
            opt_Sound = intent.getBooleanExtra(KEY_INTENTOPT_SOUND, true);
            //連続受信値を取得
            opt_ReseiveContinue = intent.getBooleanExtra(KEY_INTENTOPT_RECEIVECONTINUE,
                    true);
            //自動認証値を取得
            opt_AutoAuth = intent.getBooleanExtra(KEY_INTENTOPT_AUTOAUTH,
                    false);
            //保存先フォルダを取得（デフォルトはtransferjet）
            String sf = intent.getStringExtra(KEY_INTENTOPT_SAVEFOLDER);
            // This branch is taken for normal mode, which includes any out-of-range mode clamped
            // above. It reads the same keys as the top-menu branch, and continuous receive is the
            // only fallback that differs.
            if (sf != null
                    && !sf.equalsIgnoreCase("")) {
                opt_SaveFoldor = sf;
            } else {
                opt_SaveFoldor = DEFVALUE_INTENTOPT_SAVEFOLDER;
            }
            //転送をバックグランドでさせるかを取得
            opt_TransferBackground = intent.getBooleanExtra(
                    KEY_INTENTOPT_TRANSFER_BACKGROUND, true);
            //転送中通知を取得
            opt_TransferNotification = intent.getBooleanExtra(
                    KEY_INTENTOPT_TRANSFER_NOTIFICATION, true);
            //送信待ちタイムアウトを取得
            opt_SendWaitTimeOut = intent.getBooleanExtra(KEY_INTENTOPT_SENDWAIT_TIMEOUT,
                    DEFVALUE_INTENTOPT_SENDWAIT_TIMEOUT);
            //受信待ちタイムアウトを取得
            opt_ReceiveWaitTimeOut = intent.getBooleanExtra(KEY_INTENTOPT_RECEIVEWAIT_TIMEOUT,
                    DEFVALUE_INTENTOPT_RECEIVEWAIT_TIMEOUT);
            //認証待ちタイムアウトを取得
            opt_AuthTimeOut = intent.getBooleanExtra(
                    KEY_INTENTOPT_AUTH_TIMEOUT, DEFVALUE_INTENTOPT_AUTH_TIMEOUT);
            //受信待ち待機WakeLockを取得
            opt_ReceiveWaitWakeLock =
                    intent.getBooleanExtra(
                            KEY_INTENTOPT_RECEIVE_WAIT_WAKELOCK,
                            DEFVALUE_INTENTOPT_RECEIVE_WAIT_WAKELOCK);
            //送信待ち待機WakeLockを取得
            opt_SendWaitWakeLock =
                    intent.getBooleanExtra(
                            KEY_INTENTOPT_SEND_WAIT_WAKELOCK,
                            DEFVALUE_INTENTOPT_SEND_WAIT_WAKELOCK);
            
            //スクリーンオフ待ち待機画面表示のみ（処理なし）を取得
            opt_WaitScreenOnlyDisp = intent.getBooleanExtra(
                            KEY_INTENTOPT_WAIT_SCREEN_ONLY_DISP,
                            DEFVALUE_INTENTOPT_WAIT_SCREEN_ONLY_DISP);
            
            //ドングルプロダクトIDを取得
            opt_ProductId = intent.getIntExtra(
                    KEY_INTENTOPT_PRODUCT_ID, DEFVALUE_INTENTOPT_PRODUCT_ID);
            //ドングルプロダクト名を取得
            String pn = intent.getStringExtra(KEY_INTENTOPT_PRODUCT_NAME);
            // The product name fallback here is identical to the other two branches.
            if (pn != null
                    && !pn.equalsIgnoreCase("")) {
                opt_ProductName = pn;
            } else {
                opt_ProductName = DEFVALUE_INTENTOPT_PRODUCT_NAME;
            }
            //ドングルのクラスを取得
            opt_ProductClass = intent.getIntExtra(
                    KEY_INTENTOPT_PRODUCT_CLASS, DEFVALUE_INTENTOPT_PRODUCT_CLASS);
            //ドングルベンダIDを取得
            opt_VendorId = intent.getIntExtra(
                    KEY_INTENTOPT_VENDOR_ID, DEFVALUE_INTENTOPT_VENDOR_ID);
            //ドングルベンダ名を取得
            String vn = intent.getStringExtra(KEY_INTENTOPT_VENDOR_NAME);
            // The vendor name fallback here is identical to the other two branches.
            if (vn != null
                    && !vn.equalsIgnoreCase("")) {
                opt_VendorName = vn;
            } else {
                opt_VendorName = DEFVALUE_INTENTOPT_VENDOR_NAME;
            }
        }

        // スクリーンオフ=trueの場合は自動プレビュー・音・連続受信・バック・通知はfalseとする
        // スクリーンオフ=falseの場合はスクリーンオフ待ち待機画面表示のみは無効
        // バック・通知はどちらの場合もfalseとする
        if (opt_ScreenOff) {
            // With the screen off, auto preview, sound, continuous receive, background transfer
            // and notification are forced off whatever the Intent asked for. Timeouts, both wake
            // locks and the wait-screen-only flag keep the values read above. Example: TOL mode
            // with no extras gives screen off true, so auto preview is false, all three timeouts
            // are true and both wake locks are true.
            opt_AutoPreview = false;
            opt_Sound = false;
            opt_ReseiveContinue = false;
            // Background transfer and notification are cleared in both branches of this if. After
            // putPreference, therefore, these two keys always hold false, whatever the mode or
            // extras were.
            opt_TransferBackground = false;
            opt_TransferNotification = false;
        } else {
            // With the screen on, the wait-screen-only flag, the receive wake lock and all three
            // timeouts are forced false. The send wake lock is not touched, so it keeps the Intent
            // value (default true). Example: normal mode with no extras stores auto preview, sound
            // and continuous receive as true, every timeout as false, the receive wake lock as
            // false and the send wake lock as true.
            opt_WaitScreenOnlyDisp = false;
            opt_TransferBackground = false;
            opt_TransferNotification = false;
            // 待ち待機でのWakeLockは無効とする
            opt_ReceiveWaitWakeLock = false;
            // スクリーンオンモードでの送信・受信待ちは無効とする
            opt_SendWaitTimeOut = false;
            opt_ReceiveWaitTimeOut = false;
            // スクリーンオンモードでの認証待ちは無効とする
            opt_AuthTimeOut = false;
        }
        
        //ファイル存在チェックにより最終的なopt_CountryCheckJp値を決める
        //ここだけIntentからの設定を無視
        File file = new File("/system/Transferjet/no_sim_debug");
        // Whether this fixed-path file exists is the only input that can turn the country check
        // off. If the file is absent, the stored value stays true. File.exists also returns false
        // when the path cannot be read.
        if (file.exists()) {
            opt_CountryCheckJp = false;
            TjetLog.e("TAG", "opt_CountryCheckJp no_sim_debug --> false.");
        }
        
        // Everything is written to the app's default SharedPreferences, the same store that every
        // getter below reads from.
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(
                context);
        // One editor collects every key, so the single commit below applies the whole set together
        // instead of one key per write.
        SharedPreferences.Editor ed = pref.edit();
        //Intentオプションを状態設定ファイルに記述
        ed.putInt(KEY_INTENTOPT_MODE, opt_Mode);
        // The screen-off flag stored here is the value after the mode fallback, and the overrides
        // above decide which other flags it forced.
        ed.putBoolean(KEY_INTENTOPT_SCREEN_OFF, opt_ScreenOff);
        ed.putBoolean(KEY_INTENTOPT_AUTOPREVIEW, opt_AutoPreview);
        ed.putBoolean(KEY_INTENTOPT_SOUND, opt_Sound);
        ed.putBoolean(KEY_INTENTOPT_RECEIVECONTINUE, opt_ReseiveContinue);
        // The stored folder is never null: it is either the non-empty extra or
        // DEFVALUE_INTENTOPT_SAVEFOLDER.
        ed.putString(KEY_INTENTOPT_SAVEFOLDER, opt_SaveFoldor);
        ed.putBoolean(KEY_INTENTOPT_AUTOAUTH, opt_AutoAuth);
        // Auto auth is written under two keys with the same value, the Intent-option key and the
        // general KEY_AUTOAUTH, so code reading either key gets the same result after this call.
        ed.putBoolean(KEY_AUTOAUTH, opt_AutoAuth);
        ed.putBoolean(KEY_INTENTOPT_TRANSFER_BACKGROUND, opt_TransferBackground);
        ed.putBoolean(KEY_INTENTOPT_TRANSFER_NOTIFICATION, opt_TransferNotification);
        ed.putBoolean(KEY_INTENTOPT_SENDWAIT_TIMEOUT, opt_SendWaitTimeOut);
        ed.putBoolean(KEY_INTENTOPT_RECEIVEWAIT_TIMEOUT, opt_ReceiveWaitTimeOut);
        ed.putBoolean(KEY_INTENTOPT_AUTH_TIMEOUT, opt_AuthTimeOut);
        ed.putBoolean(KEY_INTENTOPT_RECEIVE_WAIT_WAKELOCK, opt_ReceiveWaitWakeLock);
        ed.putBoolean(KEY_INTENTOPT_SEND_WAIT_WAKELOCK, opt_SendWaitWakeLock);
        // This stores the result of the marker-file check, not anything from the Intent.
        ed.putBoolean(KEY_INTENTOPT_COUNTRY_CHECK_JP, opt_CountryCheckJp);
        ed.putBoolean(KEY_INTENTOPT_WAIT_SCREEN_ONLY_DISP, opt_WaitScreenOnlyDisp);
        // Product ID, product class and vendor ID are stored exactly as received. Any int passes,
        // since no range check is applied to them.
        ed.putInt(KEY_INTENTOPT_PRODUCT_ID, opt_ProductId);
        ed.putString(KEY_INTENTOPT_PRODUCT_NAME, opt_ProductName);
        ed.putInt(KEY_INTENTOPT_PRODUCT_CLASS, opt_ProductClass);
        ed.putInt(KEY_INTENTOPT_VENDOR_ID, opt_VendorId);
        ed.putString(KEY_INTENTOPT_VENDOR_NAME, opt_VendorName);
        // commit writes to storage synchronously on the calling thread before returning. Its
        // boolean result is not used here.
        ed.commit();
        
        //Intenntオプション取得値ログ出力
        TjetLog.d(TAG, "intent option:KEY_INTENTOPT_MODE="
                + opt_Mode);
        // The log lines run after the commit and print the final values after clamping and the
        // screen-off overrides, not the raw extras.
        TjetLog.d(TAG, "intent option:KEY_INTENTOPT_SCREEN_OFF="
                + opt_ScreenOff);
        TjetLog.d(TAG, "intent option:KEY_INTENTOPT_AUTOPREVIEW="
                + opt_AutoPreview);
        TjetLog.d(TAG, "intent option:KEY_INTENTOPT_SOUND="
                + opt_Sound);
        TjetLog.d(TAG, "intent option:KEY_INTENTOPT_RECEIVECONTINUE="
                + opt_ReseiveContinue);
        TjetLog.d(TAG, "intent option:KEY_INTENTOPT_SAVEFOLDER="
                + opt_SaveFoldor);
        TjetLog.d(TAG, "intent option:KEY_INTENTOPT_AUTOAUTH="
                + opt_AutoAuth);
        TjetLog.d(TAG, "intent option:KEY_INTENTOPT_TRANSFER_BACKGROUND="
                + opt_TransferBackground);
        TjetLog.d(TAG, "intent option:KEY_INTENTOPT_TRANSFER_NOTIFICATION="
                + opt_TransferNotification);
        TjetLog.d(TAG, "intent option:KEY_INTENTOPT_SENDWAIT_TIMEOUT="
                + opt_SendWaitTimeOut);
        TjetLog.d(TAG, "intent option:KEY_INTENTOPT_RECEIVEWAIT_TIMEOUT="
                + opt_ReceiveWaitTimeOut);
        TjetLog.d(TAG, "intent option:KEY_INTENTOPT_AUTH_TIMEOUT="
                + opt_AuthTimeOut);
        TjetLog.d(TAG, "intent option:KEY_INTENTOPT_RECEIVE_WAIT_WAKELOCK="
                + opt_ReceiveWaitWakeLock);
        TjetLog.d(TAG, "intent option:KEY_INTENTOPT_SEND_WAIT_WAKELOCK="
                + opt_SendWaitWakeLock);
        TjetLog.d(TAG, "intent option:KEY_INTENTOPT_COUNTRY_CHECK_JP="
                + opt_CountryCheckJp);
        TjetLog.d(TAG, "intent option:KEY_INTENTOPT_WAIT_SCREEN_ONLY_DISP="
                + opt_WaitScreenOnlyDisp);
        TjetLog.d(TAG, "intent option:KEY_INTENTOPT_PRODUCT_ID="
                + opt_ProductId);
        TjetLog.d(TAG, "intent option:KEY_INTENTOPT_PRODUCT_NAME="
                + opt_ProductName);
        TjetLog.d(TAG, "intent option:KEY_INTENTOPT_PRODUCT_CLASS="
                + opt_ProductClass);
        TjetLog.d(TAG, "intent option:KEY_INTENTOPT_VENDOR_ID="
                + opt_VendorId);
        TjetLog.d(TAG, "intent option:KEY_INTENTOPT_VENDOR_NAME="
                + opt_VendorName);
    }

    //取得用
    //動作モード取得
    public int getPreference_INTENTOPT_MODE(Context context) {
        // The mode getter reads the stored mode back from the default preferences.
        int value;
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(
                context);
        // Values written by putPreference are always 1, 2 or 3 because of the clamp there. 1 is
        // returned while the key is absent. getInt throws ClassCastException if the key holds a
        // non-int value.
        value = pref.getInt(KEY_INTENTOPT_MODE, DEFVALUE_INTENTOPT_MODE);
        return value;
    }

    //スクリーンオフ取得
    public boolean getPreference_INTENTOPT_SCREEN_OFF(Context context) {
        boolean value;
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(
                context);
        // The fallback of false applies only while the key is absent. Once putPreference has run,
        // TOL mode without an explicit extra will have stored true.
        value = pref.getBoolean(KEY_INTENTOPT_SCREEN_OFF, DEFVALUE_INTENTOPT_SCREEN_OFF);
        return value;
    }

    //自動プレビュー取得
    public boolean getPreference_INTENTOPT_AUTOPREVIEW(Context context) {
        boolean value;
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(
                context);
        // The fallback of true applies only while the key is absent. When the screen was off at
        // the last putPreference call, false is stored here.
        value = pref.getBoolean(KEY_INTENTOPT_AUTOPREVIEW, DEFVALUE_INTENTOPT_AUTOPREVIEW);
        return value;
    }

    //音値取得
    public boolean getPreference_INTENTOPT_SOUND(Context context) {
        boolean value;
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(
                context);
        value = pref.getBoolean(KEY_INTENTOPT_SOUND, DEFVALUE_INTENTOPT_SOUND);
        return value;
    }

    //自動認証取得
    public boolean getPreference_INTENTOPT_AUTOAUTH(Context context) {
        boolean value;
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(
                context);
        // This getter reads only the Intent-option key. KEY_AUTOAUTH, which putPreference writes
        // with the same value, is not read by any method in this class.
        value = pref.getBoolean(KEY_INTENTOPT_AUTOAUTH, DEFVALUE_INTENTOPT_AUTOAUTH);
        return value;
    }

    //連続受信取得
    public boolean getPreference_INTENTOPT_RECEIVECONTINUE(Context context) {
        boolean value;
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(
                context);
        // When the screen was off at the last putPreference call, false was stored here regardless
        // of the Intent. The fallback of true applies only while the key is absent.
        value = pref.getBoolean(KEY_INTENTOPT_RECEIVECONTINUE, DEFVALUE_INTENTOPT_RECEIVECONTINUE);
        return value;
    }

    //保存先取得
    public String getPreference_INTENTOPT_SAVEFOLDER(Context context) {
        String value;
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(
                context);
        // The fallback matches the default that putPreference itself uses, so the result is the
        // same folder name whether or not putPreference has run without a folder extra.
        value = pref.getString(KEY_INTENTOPT_SAVEFOLDER, DEFVALUE_INTENTOPT_SAVEFOLDER);
        return value;
    }

    //バックグランド取得
    public boolean getPreference_INTENTOPT_TRANSFER_BACKGROUND(Context context) {
        boolean value;
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(
                context);
        // Right after any putPreference call this returns false, because that method always stores
        // false for this key. The fallback of true appears only while the key is absent.
        value = pref.getBoolean(KEY_INTENTOPT_TRANSFER_BACKGROUND, DEFVALUE_INTENTOPT_TRANSFER_BACKGROUND);
        return value;
    }

    //転送中通知取得
    public boolean getPreference_INTENTOPT_TRANSFER_NOTIFICATION(Context context) {
        boolean value;
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(
                context);
        // This behaves like the background getter: putPreference always stores false here, and
        // true is only the fallback for an absent key.
        value = pref.getBoolean(KEY_INTENTOPT_TRANSFER_NOTIFICATION, DEFVALUE_INTENTOPT_TRANSFER_NOTIFICATION);
        return value;
    }

    //送信待ちタイムアウト取得
    public boolean getPreference_INTENTOPT_SENDWAIT_TIMEOUT(Context context) {
        boolean value;
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(
                context);
        // This holds false whenever the screen was on at the last putPreference call, because the
        // screen-on rules clear all three timeouts.
        value = pref.getBoolean(KEY_INTENTOPT_SENDWAIT_TIMEOUT, DEFVALUE_INTENTOPT_SENDWAIT_TIMEOUT);
        return value;
    }

    //受信待ちタイムアウト取得
    public boolean getPreference_INTENTOPT_RECEIVEWAIT_TIMEOUT(Context context) {
        boolean value;
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(
                context);
        // Like the send-wait timeout, this holds false whenever the screen was on at the last
        // putPreference call.
        value = pref.getBoolean(KEY_INTENTOPT_RECEIVEWAIT_TIMEOUT, DEFVALUE_INTENTOPT_RECEIVEWAIT_TIMEOUT);
        return value;
    }

    //認証待ちタイムアウト取得
    public boolean getPreference_INTENTOPT_AUTH_TIMEOUT(Context context) {
        boolean value;
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(
                context);
        // Like the other two timeouts, this holds false whenever the screen was on at the last
        // putPreference call.
        value = pref.getBoolean(KEY_INTENTOPT_AUTH_TIMEOUT, DEFVALUE_INTENTOPT_AUTH_TIMEOUT);
        return value;
    }

    //受信待ち待機WakeLock取得
    public boolean getPreference_INTENTOPT_RECEIVE_WAIT_WAKELOCK(Context context) {
        boolean value;
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(
                context);
        // The screen-on rules clear this wake lock, so it can be true after putPreference only in
        // screen-off mode.
        value = pref.getBoolean(KEY_INTENTOPT_RECEIVE_WAIT_WAKELOCK, DEFVALUE_INTENTOPT_RECEIVE_WAIT_WAKELOCK);
        return value;
    }

    //送信待ち待機WakeLock取得
    public boolean getPreference_INTENTOPT_SEND_WAIT_WAKELOCK(Context context) {
        boolean value;
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(
                context);
        // Unlike the receive wake lock, this value is not cleared by the screen-on rules, so it
        // keeps the Intent value (default true) in both screen modes.
        value = pref.getBoolean(KEY_INTENTOPT_SEND_WAIT_WAKELOCK, DEFVALUE_INTENTOPT_SEND_WAIT_WAKELOCK);
        return value;
    }

    //国チェック（日本かそれ以外か）判定取得
    public boolean getPreference_INTENTOPT_COUNTRY_CHECK_JP(Context context) {
        boolean value;
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(
                context);
        // This reflects the marker-file check in putPreference. It is false only when the file
        // existed at that call, and true otherwise or while the key is absent.
        value = pref.getBoolean(KEY_INTENTOPT_COUNTRY_CHECK_JP, DEFVALUE_INTENTOPT_COUNTRY_CHECK_JP);
        return value;
    }
    
    //スクリーンオフ待ち待機画面表示のみ（処理なし） 取得
    public boolean getPreference_INTENTOPT_WAIT_SCREEN_ONLY_DISP(Context context) {
        boolean value;
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(
                context);
        // This can be true only if the screen was off at the last putPreference call and the
        // Intent set it, because the screen-on rules clear it.
        value = pref.getBoolean(KEY_INTENTOPT_WAIT_SCREEN_ONLY_DISP, DEFVALUE_INTENTOPT_WAIT_SCREEN_ONLY_DISP);
        return value;
    }
    
    //ドングルのプロダクトID 取得
    public int getPreference_INTENTOPT_PRODUCT_ID(Context context) {
        int value;
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(
                context);
        // The value is returned as stored with no range check. DEFVALUE_INTENTOPT_PRODUCT_ID is
        // used while the key is absent.
        value = pref.getInt(KEY_INTENTOPT_PRODUCT_ID, DEFVALUE_INTENTOPT_PRODUCT_ID);
        return value;
    }
    
    //ドングルのプロダクトクラス 取得
    public int getPreference_INTENTOPT_PRODUCT_CLASS(Context context) {
        int value;
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(
                context);
        // The value is returned as stored. DEFVALUE_INTENTOPT_PRODUCT_CLASS is used while the key
        // is absent.
        value = pref.getInt(KEY_INTENTOPT_PRODUCT_CLASS, DEFVALUE_INTENTOPT_PRODUCT_CLASS);
        return value;
    }
    
    //ドングルのプロダクト名 取得
    public String getPreference_INTENTOPT_PRODUCT_NAME(Context context) {
        String value;
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(
                context);
        // While the key is absent this returns Build.MODEL, the same fallback putPreference uses
        // for a missing or empty name.
        value = pref.getString(KEY_INTENTOPT_PRODUCT_NAME, DEFVALUE_INTENTOPT_PRODUCT_NAME);
        return value;
    }
    
    //ドングルベンダID 取得
    public int getPreference_INTENTOPT_VENDOR_ID(Context context) {
        int value;
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(
                context);
        // The value is returned as stored. DEFVALUE_INTENTOPT_VENDOR_ID is used while the key is
        // absent.
        value = pref.getInt(KEY_INTENTOPT_VENDOR_ID, DEFVALUE_INTENTOPT_VENDOR_ID);
        return value;
    }
    
    //ドングルベンダ名 取得
    public String getPreference_INTENTOPT_VENDOR_NAME(Context context) {
        String value;
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(
                context);
        // The value is returned as stored. DEFVALUE_INTENTOPT_VENDOR_NAME is used while the key is
        // absent.
        value = pref.getString(KEY_INTENTOPT_VENDOR_NAME, DEFVALUE_INTENTOPT_VENDOR_NAME);
        return value;
    }
    
    //---------------------------設定画面用-----------------------//
    //設定・受信音の記録処理
    public void putSettingPreference_SETTING_SOUND(Context context, boolean sound) {
        // Settings-screen values use their own setting_ keys, separate from the opt_ keys that
        // putPreference writes. Changing the sound setting here does not change
        // KEY_INTENTOPT_SOUND, and the reverse also holds.
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(
                context);
        SharedPreferences.Editor ed = pref.edit();
        //設定・受信音を状態設定ファイルに記述
        ed.putBoolean(KEY_SETTING_SOUND, sound);
        // Each settings setter opens its own editor and commits a single key synchronously.
        ed.commit();
    }
    //設定・自動認証の記録処理
    public void putSettingPreference_SETTING_AUTOAUTH(Context context, boolean autoAuth) {
        // This key is separate from both auto-auth keys written by putPreference, so the three
        // keys can hold different values.
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(
                context);
        SharedPreferences.Editor ed = pref.edit();
        //設定・自動認証を状態設定ファイルに記述
        ed.putBoolean(KEY_SETTING_AUTOAUTH, autoAuth);
        ed.commit();
    }
    //設定・自動プレビューの記録処理
    public void putSettingPreference_SETTING_AUTOPREVIEW(Context context, boolean autoPreview) {
        // This key is separate from KEY_INTENTOPT_AUTOPREVIEW and has its own default of true.
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(
                context);
        SharedPreferences.Editor ed = pref.edit();
        //設定・自動プレビューを状態設定ファイルに記述
        ed.putBoolean(KEY_SETTING_AUTOPREVIEW, autoPreview);
        ed.commit();
    }
    //設定・ファームウェアバージョンの記録処理
    public void putSettingPreference_KEY_SETTING_FW_VERSION(Context context, String fwVersion) {
        // The version string is stored as given. In Android, passing null to putString removes the
        // key, after which the getter returns its placeholder.
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(
                context);
        SharedPreferences.Editor ed = pref.edit();
        //設定・ファームウェアバージョンを状態設定ファイルに記述
        ed.putString(KEY_SETTING_FW_VERSION, fwVersion);
        ed.commit();
    }
    //設定・受信音の読み込み処理
    public boolean getPreference_SETTING_SOUND(Context context) {
        boolean value;
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(
                context);
        // The fallback of true applies until the settings screen stores a value.
        value = pref.getBoolean(KEY_SETTING_SOUND, DEFVALUE_SETTING_SOUND);
        return value;
    }
    //設定・自動プレビューの読み込み処理
    public boolean getPreference_SETTING_AUTOPREVIEW(Context context) {
        boolean value;
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(
                context);
        // The fallback of true applies until the settings screen stores a value.
        value = pref.getBoolean(KEY_SETTING_AUTOPREVIEW, DEFVALUE_SETTING_AUTOPREVIEW);
        return value;
    }
    //設定・自動認証の読み込み処理
    public boolean getPreference_SETTING_AUTOAUTH(Context context) {
        boolean value;
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(
                context);
        // The fallback of false applies until the settings screen stores a value.
        value = pref.getBoolean(KEY_SETTING_AUTOAUTH, DEFVALUE_SETTING_AUTOAUTH);
        return value;
    }
    //設定・ファームウェアバージョンの読み込み処理
    public String getPreference_KEY_SETTING_FW_VERSION(Context context) {
        String fwVersion;
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(
                context);
        // "----" is returned while no version is stored, for example before the first call to the
        // version setter or after null was stored.
        fwVersion = pref.getString(KEY_SETTING_FW_VERSION, "----");
        return fwVersion;
    }
    
    //-----------------設定画面遷移時テンポラリ挿入・取得処理--------------//
    //フォルダ送信時の並び順
    public void putSettingPreference_SETTING_TEMP_MEDIASEND_SORT(Context context, int sort) {
        // The sort value is not range-checked. Any int is stored, including one outside the
        // SORT_UP and SORT_DOWN pair, and the getter returns it unchanged.
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(
                context);
        SharedPreferences.Editor ed = pref.edit();
        //フォルダ送信時の並び順を状態設定ファイルに記述
        ed.putInt(KEY_SETTING_TEMP_MEDIASEND_SORT, sort);
        ed.commit();
    }
    /**
     * The media category is stored without a range check, the same way as the sort value.
     */
    public void putSettingPreference_SETTING_TEMP_MEDIASEND_CATEGORY(Context context, int category) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(
                context);
        SharedPreferences.Editor ed = pref.edit();
        //フォルダ送信時のカテゴリを状態設定ファイルに記述
        ed.putInt(KEY_SETTING_TEMP_MEDIASEND_CATEGORY, category);
        ed.commit();
    }
    //ミュージック送信時の並び順
    public void putSettingPreference_SETTING_TEMP_MUSICSEND_SORT(Context context, int sort) {
        // The music sort value is stored without a range check.
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(
                context);
        SharedPreferences.Editor ed = pref.edit();
        //ミュージック送信時の並び順を状態設定ファイルに記述
        ed.putInt(KEY_SETTING_TEMP_MUSICSEND_SORT, sort);
        ed.commit();
    }
    /**
     * The music category is stored without a range check.
     */
    public void putSettingPreference_SETTING_TEMP_MUSICSEND_CATEGORY(Context context, int category) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(
                context);
        SharedPreferences.Editor ed = pref.edit();
        //ミュージック送信時のカテゴリを状態設定ファイルに記述
        ed.putInt(KEY_SETTING_TEMP_MUSICSEND_CATEGORY, category);
        ed.commit();
    }

    //ファイル送信時の並び順
    public void putSettingPreference_SETTING_TEMP_FILESEND_SORT(Context context, int sort) {
        // The file sort value accepts any int, not only the four FILESEND_SORT values 1..4.
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(
                context);
        SharedPreferences.Editor ed = pref.edit();
        //ファイル送信時の並び順を状態設定ファイルに記述
        ed.putInt(KEY_SETTING_TEMP_FILESEND_SORT, sort);
        ed.commit();
    }
    //受信フォルダの並び順
    public void putSettingPreference_SETTING_TEMP_RECEIVED_SORT(Context context, int sort) {
        // The received-folder sort value accepts any int, not only the four RECEIVED_SORT values
        // 1..4.
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(
                context);
        SharedPreferences.Editor ed = pref.edit();
        //受信フォルダの並び順を状態設定ファイルに記述
        ed.putInt(KEY_SETTING_TEMP_RECEIVED_SORT, sort);
        ed.commit();
    }

    //フォルダ送信時の並び順
    public int getPreference_SETTING_TEMP_MEDIASEND_SORT(Context context) {
        int value;
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(
                context);
        // While nothing is stored this returns 2, SETTING_TEMP_MEDIASEND_SORT_DOWN.
        value = pref.getInt(KEY_SETTING_TEMP_MEDIASEND_SORT,
                DEFVALUE_SETTING_TEMP_MEDIASEND_SORT);
        return value;
    }
    public int getPreference_SETTING_TEMP_MEDIASEND_CATEGORY(Context context) {
        int value;
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(
                context);
        // While nothing is stored this returns 1, SETTING_TEMP_MEDIASEND_CATEGORY_DATE.
        value = pref.getInt(KEY_SETTING_TEMP_MEDIASEND_CATEGORY,
                DEFVALUE_SETTING_TEMP_MEDIASEND_CATEGORY);
        return value;
    }
    //ミュージック送信時の並び順
    public int getPreference_SETTING_TEMP_MUSICSEND_SORT(Context context) {
        int value;
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(
                context);
        // While nothing is stored this returns 1, SETTING_TEMP_MUSICSEND_SORT_UP, unlike the media
        // sort, which defaults to 2.
        value = pref.getInt(KEY_SETTING_TEMP_MUSICSEND_SORT,
                DEFVALUE_SETTING_TEMP_MUSICSEND_SORT);
        return value;
    }
    public int getPreference_SETTING_TEMP_MUSICSEND_CATEGORY(Context context) {
        int value;
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(
                context);
        // While nothing is stored this returns 2, SETTING_TEMP_MUSICSEND_CATEGORY_ARTIST.
        value = pref.getInt(KEY_SETTING_TEMP_MUSICSEND_CATEGORY,
                DEFVALUE_SETTING_TEMP_MUSICSEND_CATEGORY);
        return value;
    }
    
    //ファイル送信時の並び順
    public int getPreference_SETTING_TEMP_FILESEND_SORT(Context context) {
        int value;
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(
                context);
        // While nothing is stored this returns 3, SETTING_TEMP_FILESEND_SORT_NAME_UP.
        value = pref.getInt(KEY_SETTING_TEMP_FILESEND_SORT,
                DEFVALUE_SETTING_TEMP_FILESEND_SORT);
        return value;
    }
    //受信フォルダの並び順
    public int getPreference_SETTING_TEMP_RECEIVED_SORT(Context context) {
        int value;
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(
                context);
        // While nothing is stored this returns 2, SETTING_TEMP_RECEIVED_SORT_DATE_DOWN.
        value = pref.getInt(KEY_SETTING_TEMP_RECEIVED_SORT,
                DEFVALUE_SETTING_TEMP_RECEIVED_SORT);
        return value;
    }
}
