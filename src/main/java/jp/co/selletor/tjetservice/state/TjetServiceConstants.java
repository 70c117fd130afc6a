package jp.co.selletor.tjetservice.state;

/**
 * サービスの定数
 */
public interface TjetServiceConstants {
	
	// リターンまたは状態設定に共通の定数
	/** 成功 */
	public static final byte JET_SUCCESS              = 0x00;
	/** システムエラー */
	public static final byte JET_ERR_SYSTEM           = 0x01;
	/** タイムアウト */
	public static final byte JET_ERR_TIMEOUT          = 0x02;
	/** 競合状態で実行できないコマンド */
	public static final byte JET_ERR_CONFLICT         = 0x03;
	/** 認証失敗またはユーザ不許可 */
	public static final byte JET_ERR_AUTH_FAILED      = 0x04;
	/** 相手が接続を拒否 */
	public static final byte JET_ERR_CONNECT_REJECTED = 0x05;
	/** ユーザ中止 */
	public static final byte JET_ERR_CANCELED         = 0x06;
	/** 接続相手が中止 */
	public static final byte JET_ERR_ABORTED          = 0x07;
	/** オブジェクトが存在しない */
	public static final byte JET_ERR_OBJECT_NOT_FOUND = 0x08;
	/** ストレージ容量不足 */
	public static final byte JET_ERR_STORAGE_FULL     = 0x09;
	/** ファイルへの書き込みに失敗 */
	public static final byte JET_ERR_SAVE_FAILED      = 0x0A;
	/** 現在間違ったモードであって、この操作は実行できない */
	public static final byte JET_ERR_INVALID_MODE     = 0x0B;
	/** 相手が受信拒否した */
	public static final byte JET_ERR_RECEIVE_REJECTED = 0x0C;
	/** 送信オブジェクトが常駐していない */
	public static final byte JET_ERR_DEVICE_NOT_READY = 0x0D;
	/** 送信オブジェクトが抜去された */
	public static final byte JET_ERR_DEVICE_REMOVED   = 0x0E;
	/** 未対応のファイル形式 */
	public static final byte JET_ERR_FILE_NOT_SUPPORTED = 0x10;
	/** 自己IDと同じUID */
	public static final byte JET_ERR_AUTH_BY_SELF       = 0x11;

	// 連携動作用状態定数
	/** サービス状態:初期化中 */
	public static final byte STATE_INIT               = 0x00;
	/** サービス状態:アイドル状態 */
	public static final byte STATE_IDLE               = 0x01;
	/** サービス状態:クライアント接続中 */
	public static final byte STATE_CLIENT             = 0x02;
	/** サービス状態:サーバ接続中 */
	public static final byte STATE_SERVER             = 0x03;
	/** サービス状態:停止中 */
	public static final byte STATE_DEINIT             = 0x04;
	/** サービス動作停止 */
	public static final byte STATE_SUSPEND            = (byte)0xFF;

	// 連携動作用定数
	/** サービスはサーバーモードになる */
	public static final byte JET_MODE_SERVER           = 0x01;
	/** サービスはクライアントモードになる */
	public static final byte JET_MODE_CLIENT           = 0x00;

	/** 接続優先度:高 */
	public static final byte JET_HIGH_PRIORITY         = 0x01;
	/** 接続優先度:低 */
	public static final byte JET_LOW_PRIORITY          = 0x02;

	// サービス消費イベント

	/** 送信クライアントモード開始の要求 */
	public static final String ACTION_REQ_CLIENT_START =
		            "jp.co.selletor.tjet.intent.action.CLIENT_START";

	/** 送信クライアントモード終了の要求 */
	public static final String ACTION_REQ_CLIENT_END =
		            "jp.co.selletor.tjet.intent.action.CLIENT_END";

	/** 受信サーバモード開始の要求 */
	public static final String ACTION_REQ_SERVER_START =
	                "jp.co.selletor.tjet.intent.action.SERVER_START";

	/** 受信サーバモード終了の要求 */
	public static final String ACTION_REQ_SERVER_END  =
	                "jp.co.selletor.tjet.intent.action.SERVER_END";

	/** サービス動作状態問い合わせ要求 */
	public static final String ACTION_REQ_QUERY_STATE  =
	                "jp.co.selletor.tjet.intent.action.QUERY_STATE";

	/** サーバモードでの受信前の認証問い合わせの応答(許可/不許可) */
	public static final String ACTION_REQ_AUTH_RESPONSE  =
					"jp.co.selletor.tjet.intent.action.AUTH_RESPONSE";
	
	/** クライアントモードでの送信オブジェクト送信要求 */
	public static final String ACTION_REQ_SEND_OBJECTS  =
				    "jp.co.selletor.tjet.intent.action.SEND_OBJECTS";

	/** クライアントモードでの受信オブジェクト取得要求 */
	public static final String ACTION_REQ_PULL_OBJECT =
			        "jp.co.selletor.tjet.intent.action.PULL_OBJECT";

	/** サーバ/クライアントモードでの交換開始要求 */
	public static final String ACTION_REQ_START_EXCHANGE =
			        "jp.co.selletor.tjet.intent.action.START_EXCHANGE";

	/** サーバ/クライアントモードでの交換中断要求 */
	public static final String ACTION_REQ_CANCEL  =
				    "jp.co.selletor.tjet.intent.action.CANCEL";
	
	/** サーバ/クライアントモードでの交換中の進捗状況問い合わせ */
	public static final String ACTION_REQ_GET_PROGRESS =
			        "jp.co.selletor.tjet.intent.action.GET_PROGRESS";
	
	// サービス発信イベント

	/** クライアントモードを開始した */
    public static final String ACTION_NTF_NOTIFY_CONNECT  =
	            "jp.co.selletor.tjet.intent.action.NOTIFY_CONNECT";

	/** 相手からの受信クライアントモードを開始した */
	public static final String ACTION_NTF_CONNECT_COMPLETE =
			    "jp.co.selletor.tjet.intent.action.CONNECT_COMPLETE";

	/** 相手からの切断を通知する */
	public static final String ACTION_NTF_DISCONNECTED    =
			    "jp.co.selletor.tjet.intent.action.DISCONNECTED";

	/** サーバモードでの相手の識別情報を通知する */
	public static final String ACTION_NTF_AUTH_REQUEST   =
		        "jp.co.selletor.tjet.intent.action.AUTH_REQUEST";

	/** 相手からの送信情報を通知する */
	public static final String ACTION_NTF_NOTIFY_OBJECTS   =
	            "jp.co.selletor.tjet.intent.action.NOTIFY_OBJECTS";

	/** 自身からの送信情報を確認する */
	public static final String ACTION_NTF_NOTIFY_RECEIVE   =
	            "jp.co.selletor.tjet.intent.action.NOTIFY_RECEIVE";

	/** 交換の開始通知 */
	public static final String ACTION_NTF_EXCHANGE_START     =
	            "jp.co.selletor.tjet.intent.action.NOTIFY_EXCHANGE_START";

	/** 交換の終了通知 */
	public static final String ACTION_NTF_EXCHANGE_COMPLETED  =
	            "jp.co.selletor.tjet.intent.action.NOTIFY_EXCHANGE_COMPLETED";

	/** 送信時処理通知 */
	public static final String ACTION_NTF_NOTIFY_PROGRESS =
	            "jp.co.selletor.tjet.intent.action.NOTIFY_PROGRESS";

	/** 送信完了通知 */
	public static final String ACTION_NTF_SEND_COMPLETED    =
	            "jp.co.selletor.tjet.intent.action.SEND_COMPLETED";
	
	/** 受信完了通知 */
	public static final String ACTION_NTF_RECEIVE_COMPLETED =
	            "jp.co.selletor.tjet.intent.action.RECEIVE_COMPLETED";

	/** 一括受信完了通知（クライアントからの pullObject()） */
	public static final String ACTION_NTF_RECEIVE_ALL_COMPLETED =
			        "jp.co.selletor.tjet.intent.action.RECEIVE_ALL_COMPLETED";

	/** 交換中のエラー通知 */
	public static final String ACTION_NTF_ERROR           =
		            "jp.co.selletor.tjet.intent.action.ERROR";

	/** 交換中のキャンセル完了 */
	public static final String ACTION_NTF_CANCEL_COMPLETED =
	            	"jp.co.selletor.tjet.intent.action.CANCEL_COMPLETED";

	/** サービス動作状態の問い合わせ応答 */
	public static final String ACTION_NTF_RESPONSE_STATE  =
            	"jp.co.selletor.tjet.intent.action.RESPONSE_STATE";


	// ACTION_NTF_NOTIFY_CONNECT通知時のパラメータ
	/** JETのバージョン情報 */
	public static final String EXTRA_CONNECT_VERSION  = "version";

	// ACTION_NTF_NOTIFY_CONNECT通知時のパラメータ
	/** 接続の優先度：高または低 */
	public static final String EXTRA_CONNECT_PRIORITY = "priority";

	// ACTION_NTF_NOTIFY_CONNECT通知時のパラメータ
	/** 内部動作のモード指定 */
	public static final String EXTRA_CONNECT_MODE     = "mode";

	// ACTION_NTF_NOTIFY_CONNECT通知時のパラメータ
	/** 接続結果 */
	public static final String EXTRA_CONNECT_RESULT    = "result";

	// ACTION_REQ_AUTH_RESPONSE の認証結果
	/** 認証結果パラメータ */
	public static final String EXTRA_AUTH_RESULT = "result";

	/** 認証時の相手のUID */
	public static final String EXTRA_AUTH_UID = "uid";

	// ACTION_REQ_SEND_OBJECTS の要求データの一覧
	/** 送信対象となるオブジェクトの一覧(Uri[]) */
	public static final String EXTRA_SEND_OBJECTS = "objects";

	// ACTION_NTF_NOTIFY_OBJECTS 通知データの一覧
	/** 送信対象となるオブジェクトの一覧(Uri[]) */
	public static final String EXTRA_CURRENT_OBJECTS = "objects";

	// ACTION_NTF_NOTIFY_OBJECTS 通知データの一覧
	/** オブジェクトの現在の処理対象番号 */
	public static final String EXTRA_CURRENT_INDEX = "indecx";

	// ACTION_NTF_NOTIFY_OBJECTS 通知データの一覧
	/** 受信オブジェクトの形式 */
	public static final String EXTRA_MIMETYPE = "mimeType";

	// ACTION_NTF_NOTIFY_OBJECTS 通知データの一覧
	/** 受信オブジェクトのサイズ */
	public static final String EXTRA_FILESIZE = "fileSize";

	// ACTION_NTF_NOTIFY_OBJECTS 通知データの一覧
	/** 受信オブジェクトのファイル名 */
	public static final String EXTRA_FILENAME = "fileName";

	// ACTION_REQ_SEND_OBJECTS の要求データ
	/** 送信対象となるオブジェクトのUri一覧 */
	public static final String EXTRA_URI      = "URI";

	// ACTION_REQ_PULL_OBJECT の取得要求データ
	/** 取得するオブジェクトの名前 */
	public static final String EXTRA_PULL_OBJECT = "object";
	
	// ACTION_NTF_RESPONSE_STATE 通知時のパラメータ
	/** サービス動作状態 */
	public static final String EXTRA_SERVICE_STATE = "state";
	
	// ACTION_NTF_NOTIFY_PROGRESS 通知時のパラメータ
	/** 交換先デバイスの処理中であることを返す */
	public static final String EXTRA_ISSENDING = "isSending";

	/** 送信受信オブジェクトのサイズ */
	public static final String EXTRA_TRANSFER_BYTES = "transferBytes";

	/** オブジェクトの処理終了の通知 */
	public static final String EXTRA_TRANSFER_ISFINAL = "isFinal";

	// ACTION_NTF_ERROR 通知時のパラメータ
	/** エラーコード */
	public static final String EXTRA_ERROR_CODE = "code";

	/** エラーメッセージ */
	public static final String EXTRA_ERROR_MESSAGE = "message";
	
	/** 認証時の相手のvendorId */
	public static final String EXTRA_AUTH_VENDORID = "vendorId";

	/** 認証時の相手のproductClass */
	public static final String EXTRA_AUTH_PRODUCTCLASS = "productClass";

	/** 認証時の相手のproductId */
	public static final String EXTRA_AUTH_PRODUCTID = "productId";

	/** 認証時の相手のvendorName */
	public static final String EXTRA_AUTH_VENDORNAME = "vendorName";
	
	// その他の定数
	public static final String TARGET_OWNER_VCARD_NAME = "telecom/pb/0.vcf";

}
