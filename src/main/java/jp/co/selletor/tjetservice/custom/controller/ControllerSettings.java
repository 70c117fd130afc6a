/*
 * Keeps the controller's runtime settings and its fixed timeout table. The flag and device-name
 * fields start at built-in defaults and are replaced from the default SharedPreferences only when
 * loadSharedPreference runs. Until then they hold the defaults, and a later load overwrites any
 * value a setter wrote. getTimeOutSetting is static and needs no instance: it maps each TimeOutId
 * to a constant delay in milliseconds, and any id without its own case gets zero.
 */
package jp.co.selletor.tjetservice.custom.controller;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import jp.co.selletor.tjetservice.TjetLog;
import jp.co.selletor.tjetservice.custom.Preferences;

/**
 * TJet Controller の持つパラメータの管理を担うクラス.<br>
 * プリファレンス及び、各種タイムアウト設定値。<br>
 */
public class ControllerSettings {
    /** 自身のクラス名  */
    private final String CLASSNAME = this.getClass().getSimpleName();

    /**
     * タイムアウトイベント通知のためのIDリスト
     */
    public enum TimeOutId {
        /** 未定義TimeOutID */
        TO_UNDEF,
        /** ファイル送信接続確立タイムアウト */
        TO_SEND_CONNECT,
        /** ファイル受信接続確立タイムアウト */
        TO_RECV_CONNECT,
        /** TAgent によるセキュリティチェックタイムアウト */
        TO_AUTH_CONFIRM,
        /** セキュリティチェック完了タイムアウト */
        TO_AUTH_COMPLETE,
        /** TJetServiceフレームワークstop待ちタイムアウト */
        TO_STOP_TJETSERVICE,
    };

    /** 接続待機タイムアウト値[ms]: ファイル送信時接続エラー発生までの時間 */
    private static final long TO_SEND_CONNECT_TIME  	= 60 * 1000;
    /** 接続待機タイムアウト値[ms]: ファイル受信時接続エラー発生までの時間 */
    private static final long TO_RECV_CONNECT_TIME  	= 60 * 1000;
    /** 接続待機タイムアウト値[ms]: TAgent による接続・名称セキュリティチェックのタイムアウト */
    private static final long TO_AUTH_CONFIRM_TIME  	= 60 * 1000;
    /** 接続待機タイムアウト値[ms]: セキュリティチェック完了のタイムアウト */
    private static final long TO_AUTH_COMPLETE_TIME  	= 60 * 1000;
    /** 接続待機タイムアウト値[ms]: TJetServiceフレームワークの終了待ち時間 */
    private static final long TO_STOP_TJETSERVICE_TIME  = 10 * 1000;
    /** 接続待機タイムアウト値[ms]: 未定義状態*/
    private static final long TO_UNDEF_TIME  			= 0;

    /** AutoReceive設定 */
    private boolean enableAutoReceive = false;
    /** 受信完了時のダイアログ表示 */
    private boolean showDialog = true;

    /** デバイス名 */
    private String myDeviceName = Preferences.DEFVALUE_DEVICENAME;
    /**
     * Auto-approval flag, read from the "autoAuth" key. It stays false until loadSharedPreference
     * runs.
     */
    private boolean enableAutoAuth = false;

    /**
     * AutoReceive設定かどうかの取得
     * @return AutoReceive設定の場合はtrue
     */
    boolean isEnableAutoReceive() {
        return enableAutoReceive;
    }

    /**
     * AutoReceive設定変更
     * @param enableAutoReceive AutoReceive設定
     */
    void setEnableAutoReceive(boolean enableAutoReceive) {
        // Changes only the in-memory value and writes nothing to preferences, so the next
        // loadSharedPreference call replaces it with the stored "autoReceive" value. The other
        // setters work the same way.
        this.enableAutoReceive = enableAutoReceive;
    }

    /**
     * ダイアログの表示設定の取得
     * @return ダイアログの表示する場合はtrue
     */
    boolean isShowDialog() {
        return showDialog;
    }

    /**
     * ダイアログの表示設定
     * @param showDialog ダイアログの表示
     */
    void setShowDialog(boolean showDialog) {
        this.showDialog = showDialog;
    }

    /**
     * 自動承認設定の取得
     * @return 設定
     */
    boolean isEnableAutoAuth() {
        return enableAutoAuth;
    }

    /**
     * 自動承認設定変更
     * @param enableAutoAuth
     */
    void setEnableAutoAuth(boolean enableAutoAuth) {
        this.enableAutoAuth = enableAutoAuth;
    }

    /**
     * デバイス名取得
     * @return デバイス名
     */
    String getMyDeviceName() {
        return myDeviceName;
    }

    /**
     * デバイス名変更
     * @param myDeviceName デバイス名
     */
    void setMyDeviceName(String myDeviceName) {
        this.myDeviceName = myDeviceName;
    }

    /**
     * プリファレンスから設定値のロード
     * @param context コンテキスト
     */
    protected void loadSharedPreference(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        // AutoReceive設定読み込み
        enableAutoReceive = pref.getBoolean("autoReceive", false);
        // ダイアログ表示設定読み込み
        showDialog = pref.getBoolean("showDialog", true);

        // getString returns the default only when the key is absent. A key stored with an empty
        // string comes back empty, so the check below also maps that case to the default name.
        myDeviceName = pref.getString("deviceName", Preferences.DEFVALUE_DEVICENAME);
        if(myDeviceName.isEmpty()) {
            myDeviceName = Preferences.DEFVALUE_DEVICENAME;
        }

        // 自動承認設定読み込み
        enableAutoAuth = pref.getBoolean("autoAuth", false);

        // Logs all four loaded values together, so one log line shows the settings a state acted
        // on.
        TjetLog.i(CLASSNAME, "loadSharedPreference: enableAutoReceive=" + enableAutoReceive
                + ", showDialog=" + showDialog + ", myDeviceName=" + myDeviceName
                + ", enableAutoAuth = " + enableAutoAuth);
    }

    /**
     * タイムアウトIDに対応するタイムアウト値[ms]を取得する
     * @param tID タイムアウトID
     * @return タイムアウト値[ms]
     */
    public static long getTimeOutSetting(TimeOutId tID)
    {
        // Starts at TO_UNDEF_TIME (0) so that unmatched ids fall through to zero. For example,
        // TO_SEND_CONNECT gives 60 * 1000 = 60000 ms, TO_STOP_TJETSERVICE gives 10000 ms, and
        // TO_UNDEF reaches the default branch and gives 0.
        long result = TO_UNDEF_TIME;

        // Switching on an enum dereferences it, so a null tID throws NullPointerException here
        // instead of returning 0.
        switch(tID)
        {
            case TO_SEND_CONNECT:
                result = TO_SEND_CONNECT_TIME;
                break;
            case TO_RECV_CONNECT:
                result = TO_RECV_CONNECT_TIME;
                break;
            case TO_AUTH_CONFIRM:
                result = TO_AUTH_CONFIRM_TIME;
                break;
            case TO_AUTH_COMPLETE:
                result = TO_AUTH_COMPLETE_TIME;
                break;
            case TO_STOP_TJETSERVICE:
                result = TO_STOP_TJETSERVICE_TIME;
                break;
            default:
                result = TO_UNDEF_TIME;
        }

        return result;
    }

}
