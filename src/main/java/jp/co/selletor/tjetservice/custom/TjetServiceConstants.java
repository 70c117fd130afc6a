/*
 * Holds the string and number constants the custom package shares with the service side: the
 * service's package and class names used to find and bind it, the file name for the saved send-URI
 * list, intent action strings and extra keys, activity names and classes, error codes and a few UI
 * values. It has no methods; senders and receivers agree only by reading the same values from
 * here.
 */
package jp.co.selletor.tjetservice.custom;

import jp.co.selletor.tjetservice.custom.view.ErrorActivity;
import jp.co.selletor.tjetservice.custom.view.ReceiveWaitingActivity;
import jp.co.selletor.tjetservice.custom.view.ReceivingActivity;
import jp.co.selletor.tjetservice.custom.view.SendWaitingActivity;
import jp.co.selletor.tjetservice.custom.view.SendingActivity;
import jp.co.selletor.tjetservice.custom.view.menu.TopMenuActivity;

/**
 * Action strings fall into groups: notifications from the service (ACTION_NTF_*), requests from
 * the UI (ACTION_REQ_*), indirect intents (ACTION_IND_*) and one from the module updater
 * (ACTION_USBUPDATE_CONFIRM). All share the jp.co.selletor.tjet.intent.action. prefix, and the
 * firmware-version request and response differ only by their _REQ and _RSP suffixes. The
 * USBUPDATE_REPLY_* values -1, 0 and 1 are the replies defined for the updater request.
 */
public final class TjetServiceConstants {
	/** サービスのパッケージ名 */
	public static final String TJET_SERVICE_PKG = "jp.co.selletor.transferjetutility";
	/** サービスのクラス名 */
	public static final String TJET_SERVICE_CLASS = "jp.co.selletor.tjetservice.TjetService";

	/** 送信するファイル一覧を一時保存するファイル名 */
	public static final String TJET_SEND_URI_FILENAME = "tjet_send_uri_file.dat";

	//----------	サービスからの要求（Notification）
	// 認証チェック要求通知
	public static final String ACTION_NTF_AUTH_CHECK =
			"jp.co.selletor.tjet.intent.action.AUTH_CHECK";
	// 認証チェック(Local)要求通知
	public static final String ACTION_NTF_AUTH_CHECK_LOCAL =
			"jp.co.selletor.tjet.intent.action.AUTH_CHECK_LOCAL";
	// 受信待ち開始通知
	public static final String ACTION_NTF_NOTIFY_WAITSTART =
			"jp.co.selletor.tjet.intent.action.NOTIFY_WAITSTART";
	// 送受信開始通知
	public static final String ACTION_NTF_NOTIFY_PROGRESS =
			"jp.co.selletor.tjet.intent.action.NOTIFY_PROGRESS";
	// 送受信完了通知
	public static final String ACTION_NTF_NOTIFY_COMPLETED =
			"jp.co.selletor.tjet.intent.action.NOTIFY_COMPLETED";
	// 送受信エラー通知
	public static final String ACTION_NTF_NOTIFY_ERR =
			"jp.co.selletor.tjet.intent.action.NOTIFY_ERR";
	// FWバージョン応答通知
	public static final String ACTION_NTF_GET_FW_VERSION =
			"jp.co.selletor.tjet.intent.action.GET_FW_VERSION_RSP";

	//----------	UIからの要求
	// 送信処理要求(TOPMENUからの要求）
	public static final String ACTION_REQ_SEND_OBJECTS_TOP =
			"jp.co.selletor.tjet.intent.action.SEND_OBJECTS_TOP";
	// 送信処理要求（SendActivityからの要求）
	public static final String ACTION_REQ_SEND_OBJECTS =
			"jp.co.selletor.tjet.intent.action.SEND_OBJECTS";
	// 共通処理キャンセル要求
	public static final String ACTION_REQ_CANCEL =
			"jp.co.selletor.tjet.intent.action.CANCEL";
	// FWバージョン取得要求
	public static final String ACTION_REQ_GET_FW_VERSION =
			"jp.co.selletor.tjet.intent.action.GET_FW_VERSION_REQ";
	// 認証結果応答要求
	public static final String ACTION_REQ_AUTH_RESULT =
			"jp.co.selletor.tjet.intent.action.AUTH_RESULT";
	// 一時的起動要求（UIからの要求）
	public static final String ACTION_REQ_TEMPORARY_ACTIVATE =
			"jp.co.selletor.tjet.intent.action.TEMP_ACTIVATE";
	// 一時的終了要求（UIからの要求）
	public static final String ACTION_REQ_TEMPORARY_INACTIVATE =
			"jp.co.selletor.tjet.intent.action.TEMP_INACTIVE";

	//----------	インディレクトインテント
	// 本サービスの動的アクティブ状態起動要求
	public static final String ACTION_IND_SERVICE_START =
			"jp.co.selletor.tjet.intent.action.IND_SERVICE_START";
	// 本サービスの動的アクティブ状態終了要求
	public static final String ACTION_IND_SERVICE_DESTROY =
			"jp.co.selletor.tjet.intent.action.IND_SERVICE_DESTROY";
	// 各画面の終了要求
	public static final String ACTION_IND_CLOSE =
			"jp.co.selletor.tjet.intent.action.IND_CLOSE";

	//----------	モジュールアップデータからの要求
	// 通信シャットダウン要求
	public static final String ACTION_USBUPDATE_CONFIRM =
			"jp.co.selletor.tjet.intent.action.USBUPDATE_CONFIRM";

	//----------	操作モード定数
	//	 一時的終了モード
	public static final int USBUPDATE_REPLY_SHUTDOWN = -1;
	//	 送受信不許可モード
	public static final int USBUPDATE_REPLY_NO = 0;
	//	 送受信許可モード
	public static final int USBUPDATE_REPLY_OK = 1;

	//----------	各エクストラ(Data Name.)宣言
	// インテント（認証）
	public static final String EXTRA_URI                    = "URI";
	/**
	 * Extra keys are plain strings, so two constants with the same text address the same bundle
	 * entry; EXTRA_AUTH_RESPONSE here and EXTRA_AUTH_RESULT in TjetUtilityConstants are both
	 * "result".
	 */
	public static final String EXTRA_MIMETYPE               = "mimeType";
	public static final String EXTRA_AUTH_RESPONSE          = "result";
	public static final String EXTRA_ENABLE_CANCEL          = "enableCancel";
	// インテント（キャンセル）
	public static final String EXTRA_MODE                   = "mode";
	// インテント（送受信進捗）
	public static final String EXTRA_FILE_NAME              = "fileName";
	public static final String EXTRA_FILE_SIZE              = "fileSize";
	public static final String EXTRA_CURRENT_COUNT          = "currentCount";
	public static final String EXTRA_TOTAL_COUNT            = "totalCount";
	// インテント（送受信完了通知）
	public static final String EXTRA_TRANSFER_BYTES         = "transferBytes";
	public static final String EXTRA_PEER_DEVICE_NAME         = "peerDeviceName";
	// インテント（エラー通知）
	public static final String EXTRA_FUNCTION                = "function";
	public static final String EXTRA_ERR_TYPE               = "errType";
	public static final String EXTRA_UUID                   = "uuid";
	public static final String EXTRA_MESSAGE_ID             = "messageId";
	public static final String EXTRA_SESSION_ID             = "sessionId";
	public static final String EXTRA_OBJECTS                = "objects";
	// インテント（USB種別）
	public static final String EXTRA_PRODUCT_ID             = "productId";
	/**
	 * These keys are vendorId and productId, not the opt_VendorID and opt_ProductID keys in
	 * TjetUtilityConstants, so the two sets cannot be swapped.
	 */
	public static final String EXTRA_VENDOR_ID             = "vendorId";
	// インテント（ファームバージョン）
	public static final String EXTRA_FW_VERSION         	= "fwVersion";
	// インテント（モジュールアップデータ）
	public static final String EXTRA_USBUPDATE_REPLY        = "reply";
	/**
	 * FUNCTION_* values 0, 1 and 2 are distinct, so a receiver can switch on them to tell unknown,
	 * send and receive apart.
	 */
	public static final int FUNCTION_UNKNOWN           		= 0;
	public static final int FUNCTION_SEND              		= 1;
	public static final int FUNCTION_RECEIVE           		= 2;

	// 履歴用（TopMenuActivity）
	public static final String EXTRA_LAST_RECEIVED_URI		= "lastReceivedUri";
	public static final String EXTRA_LAST_RECEIVED_FILE_NAME	= "lastReceivedFileName";
	public static final String EXTRA_LAST_RECEIVED_MIME_TYPE	= "lastReceivedMimeType";

	//----------	アクティビティ名
	public static final String ACTIVITY_TOPMENU_NAME         	= "jp.co.selletor.tjetservice.custom.view.menu.TopMenuActivity";
	/**
	 * These fully qualified names repeat the Class constants below as strings; moving or renaming
	 * a view activity, such as TopMenuActivity in the view.menu subpackage, means changing both.
	 */
	public static final String ACTIVITY_RECEIVE_WAITING_NAME 	= "jp.co.selletor.tjetservice.custom.view.ReceiveWaitingActivity";
	public static final String ACTIVITY_SEND_WAITING_NAME    	= "jp.co.selletor.tjetservice.custom.view.SendWaitingActivity";
	public static final String ACTIVITY_RECEIVING_NAME       	= "jp.co.selletor.tjetservice.custom.view.ReceivingActivity";
	public static final String ACTIVITY_SENDING_NAME         	= "jp.co.selletor.tjetservice.custom.view.SendingActivity";
	public static final String ACTIVITY_ERROR_DIALOG_NAME    	= "jp.co.selletor.tjetservice.custom.view.ErrorActivity";
	// 各アクティビティ
	public static final Class<?> ACTIVITY_TOPMENU			= TopMenuActivity.class;
	public static final Class<?> ACTIVITY_RECEIVE_WAITING	= ReceiveWaitingActivity.class;
	public static final Class<?> ACTIVITY_SEND_WAITING		= SendWaitingActivity.class;
	public static final Class<?> ACTIVITY_RECEIVING			= ReceivingActivity.class;
	public static final Class<?> ACTIVITY_SENDING			= SendingActivity.class;
	public static final Class<?> ACTIVITY_ERROR_DIALOG		= ErrorActivity.class;
	// 送信Activityのパッケージ名とクラス名
	public static final String TJET_VIEW_PKG                 = "jp.co.selletor.transferjetutility";
	/**
	 * TJET_VIEW_PKG holds the same text as TJET_SERVICE_PKG, and SendActivity is named only by
	 * string, with no Class constant.
	 */
	public static final String TJET_VIEW_SEND_CLASS          = "jp.co.selletor.tjetservice.custom.view.SendActivity";

	//----------	エラー種別
	public static final int ERR_COMMON_BASE           = 0;

	// 送信
	public static final int ERR_SEND_BASE             = ERR_COMMON_BASE + 256;
	/**
	 * Send codes are ERR_SEND_BASE (256) plus 1 to 14, e.g. ERR_SEND_LINKDOWN is 256 + 6 = 262, so
	 * they lie in 257 to 270.
	 */
	public static final int ERR_SEND_WAITING_ERROR    = ERR_SEND_BASE + 1;
	public static final int ERR_SEND_WAITING_ADAPTOR_REMOVED   = ERR_SEND_BASE + 2;
	public static final int ERR_SEND_WAITING_CONNECT_FAILED = ERR_SEND_BASE + 3;
	public static final int ERR_SEND_WAITING_CONNECT_ERROR  = ERR_SEND_BASE + 4;
	public static final int ERR_SEND_ADAPTOR_REMOVED = ERR_SEND_BASE + 5;
	public static final int ERR_SEND_LINKDOWN           = ERR_SEND_BASE + 6;
	public static final int ERR_SEND_CANCEL           = ERR_SEND_BASE + 7;
	public static final int ERR_SEND_ERROR            = ERR_SEND_BASE + 8;
	public static final int ERR_SEND_UNSUPPORTFILE    = ERR_SEND_BASE + 9;
	public static final int ERR_SEND_INUSE_SEND_WAITING        = ERR_SEND_BASE + 10;
	public static final int ERR_SEND_INUSE_SEND          = ERR_SEND_BASE + 11;
	public static final int ERR_SEND_INUSE_RECEIVE          = ERR_SEND_BASE + 12;
	public static final int ERR_SEND_AUTH_BY_PEER= ERR_SEND_BASE + 13;
	public static final int ERR_SEND_AUTH_BY_SELF= ERR_SEND_BASE + 14;

	// 受信
	public static final int ERR_RECEIVE_BASE          = ERR_COMMON_BASE + 512;
	/**
	 * Receive codes are 512 plus 1 to 9, that is 513 to 521, e.g. ERR_RECEIVE_DISKFULL is 512 + 7
	 * = 519; none collides with the send range 257 to 270.
	 */
	public static final int ERR_RECEIVE_WAITING_ERROR = ERR_RECEIVE_BASE + 1;
	public static final int ERR_RECEIVE_WAITING_CONNECT_ERROR       = ERR_RECEIVE_BASE + 2;
	public static final int ERR_RECEIVE_ADAPTOR_REMOVED     = ERR_RECEIVE_BASE + 3;
	public static final int ERR_RECEIVE_LINKDOWN        = ERR_RECEIVE_BASE + 4;
	public static final int ERR_RECEIVE_CANCEL        = ERR_RECEIVE_BASE + 5;
	public static final int ERR_RECEIVE_ERROR         = ERR_RECEIVE_BASE + 6;
	public static final int ERR_RECEIVE_DISKFULL      = ERR_RECEIVE_BASE + 7;
	public static final int ERR_RECEIVE_AUTH_BY_PEER = ERR_RECEIVE_BASE + 8;
	public static final int ERR_RECEIVE_AUTH_BY_SELF = ERR_RECEIVE_BASE + 9;

	// 共通
	public static final int ERR_COMMON_ADAPTOR_NOTFOUND = ERR_COMMON_BASE + 1;
	/**
	 * Common codes sit just above ERR_COMMON_BASE (0): ERR_COMMON_ADAPTOR_NOTFOUND is 1 and
	 * ERR_COMMON_UNAUTH is 2, below both the send and receive ranges.
	 */
	public static final int ERR_COMMON_UNAUTH = ERR_COMMON_BASE + 2;

	//----------	バージョン未取得時表示文字列
	public static final String VERSION_UNACQUIRED_DISP		= "----";

	//----------	履歴の最大数
	public static final int HISTORY_MAX_COUNT = 50;

	//----------	項目の有効無効値(Data Name.)宣言
	public static final int DIALOG_ITEM_USED                   = 1;
	/**
	 * Used and unused are the ints 1 and -1 rather than a boolean; HISTORY_MAX_COUNT above is 50,
	 * and "----" is the text for a firmware version not yet obtained.
	 */
	public static final int DIALOG_ITEM_UNUSED                 = -1;

}
