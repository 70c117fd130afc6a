package jp.co.selletor.tjetservice.custom;

/**
 * TOLの定数クラス
 *
 */
public final class TOLConstants {


    /** TOLステータス 待受け中 */
    public static final int TOL_STATE_WAITING_CONNECT = 1;

    /** TOLステータス 問い合わせ */
    public static final int TOL_STATE_QUERYING_CONTENT = 2;

    /** TOLステータス コンテンツ受信中 */
    public static final int TOL_STATE_RECEIVING_CONTENT = 3;

    /** TOLステータス 完了 */
    public static final int TOL_STATE_COMPLETEED = 4;



    /** 成功 */
    public static final int TOL_SUCCESS = 0;

    /** コネクションエラー */
    public static final int TOL_ERR_CONNECTION = 1;

    /** 認証エラー */
    public static final int TOL_ERR_AUTHENTICATION = 2;

    /** コンテントが見つからない */
    public static final int TOL_ERR_NOTFOUND_CONTENT = 3;

    /** リンクダウン */
    public static final int TOL_ERR_LINKDOWN = 4;

    /** デバイス取り外し */
    public static final int TOL_ERR_DEVICE_REMOVED = 5;

    /** 空き容量なし */
    public static final int TOL_ERR_DISK_FULL = 6;

    /** キャンセル */
    public static final int TOL_ERR_CANCELLED = 7;

    /** 重複コンテントIDあり */
    public static final int TOL_ERR_DUPLICATED = 8;

    /** その他のエラー */
    public static final int TOL_ERR_UNKNOWN = 9;


    /** TOLモードを示すIntent Extra Data */
    public static final int MODE_TOL = 2;

    /** コンテントID */
    public static final String EXTRA_CONTENT_ID = "opt_Mode_Int_Data1";

    /** コンテント名 */
    public static final String EXTRA_CONTENT_NAME = "contentName";

    /** 転送処理中のステータス */
    public static final String EXTRA_STATE = "state";

    /** コンテント容量 */
    public static final String EXTRA_CONTENT_SIZE = "contentSize";

    /** 受信済み容量　*/
    public static final String EXTRA_RECEIVED_SIZE = "receivedSize";

    /** 処理結果 */
    public static final String EXTRA_ERROR_TYPE = "errorType";

    /** 家電から送信要求するアクション */
    public static final String ACTION_REQ_TOL_START = "android.intent.action.MAIN";

    /** キャンセル要求するアクション */
    public static final String ACTION_REQ_TOL_CANCEL = "jp.co.selletor.tjet.intent.action.APP_CANCEL";

    /** 認証結果アクション */
    public static final String ACTION_REQ_TOL_AUTH_RESULT = "jp.co.selletor.tjet.intent.action.APP_AUTH_RESULT";

    /** 認証結果　Extra Data */
    public static final String EXTRA_AUTH_RESULT = "result";


    /** 認証要求通知アクション */
    public static final String ACTION_NTF_TOL_AUTH_REQUEST = "jp.co.selletor.tjet.intent.action.TOL_AUTH_REQUEST";

    /** 転送状態通知アクション */
    public static final String ACTION_NTF_TOL_PROGRESS = "jp.co.selletor.tjet.intent.action.TOL_PROGRESS";

    /** エラー通知アクション */
    public static final String ACTION_NTF_TOL_ERROR = "jp.co.selletor.tjet.intent.action.TOL_ERROR";


    /** intent option:KEY_INTENTOPT_SAVEFOLDER 一時的な保存先 */
    public static final String EXTRA_TEMPORARY_SAVE_PATH = "opt_SaveFolder";


    /** intent option:KEY_INTENTOPT_MODE */
    public static final String EXTRA_MODE = "opt_Mode";

    /** intent option:KEY_INTENTOPT_PRODUCT_ID */
    public static final String EXTRA_PRODUCT_ID = "opt_ProductID";

    /** intent option:KEY_INTENTOPT_PRODUCT_NAME */
    public static final String EXTRA_PRODUCT_NAME = "opt_ProductName";

    /** intent option:KEY_INTENTOPT_PRODUCT_CLASS */
    public static final String EXTRA_PRODUCT_CLASS = "opt_ProductClass";

    /** intent option:KEY_INTENTOPT_VENDOR_ID */
    public static final String EXTRA_VENDOR_ID = "opt_VendorID";

    /** intent option:KEY_INTENTOPT_VENDOR_NAME */
    public static final String EXTRA_VENDOR_NAME = "opt_VendorName";
    
    
}
