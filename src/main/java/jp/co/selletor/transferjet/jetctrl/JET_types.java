/*
 * Collects the byte codes used by the control layer: the success code, the error and event codes,
 * and the APC state and sub-state values. It holds only static constants and cannot be
 * instantiated.
 */
package jp.co.selletor.transferjet.jetctrl;

/**
 * エラーコードの制御をする.
 * 
 * 
 */
public class JET_types {

	/**
	 * Private, so the constants are reached only through the class name.
	 */
	private JET_types() {
	}

	// JETCTRLエラー、イベント定数を定義

	/*
	 * =================================================================
	 * 
	 * エラー値の定義
	 * 
	 * 
	 * =================================================================
	 */
	public static final byte JET_SUCCESS = 0x00;

	// システムエラー
	public static final byte JET_ERR_SYSTEM = (byte) 0x80;
	/**
	 * Each code from 0x80 up is cast to byte and is negative as a Java byte (0x80 is -128).
	 * Comparing one with an int value therefore needs that int cast to byte first, since 0x80 !=
	 * (byte)0x80.
	 */
	public static final byte JET_ERR_INVMSG = (byte) 0x81;
	public static final byte JET_ERR_TIMEOUT = (byte) 0x82;

	// JET_INST管理エラー
	public static final byte JET_INST_LIST_MAX = (byte) 0x87;
	/**
	 * Codes are grouped by meaning rather than by value, so they are not declared in numeric
	 * order. Within 0x80–0x9C, each value is used by exactly one constant.
	 */
	public static final byte JET_INST_UNMATCHED = (byte) 0x88;
	public static final byte JET_INST_ALREADY_CREATED = (byte) 0x86;
	public static final byte JET_INST_INVALID = (byte) 0x85;

	// 非同期リクエストエラー
	public static final byte JET_REQ_ILLEGAL = (byte) 0x84;
	public static final byte JET_REQ_INVALID_STATE = (byte) 0x83;

	// Service登録、使用エラー
	public static final byte JET_SERVICE_PARAM_LIST_MAX = (byte) 0x8b;
	public static final byte JET_SERVICE_PARAM_UNMATCHED = (byte) 0x8c;
	public static final byte JET_SERVICE_PARAM_ALREADY_ADDED = (byte) 0x8a;
	public static final byte JET_USE_UNMATCHED = (byte) 0x8e;
	public static final byte JET_USE_OTHER_APP_STARTED = (byte) 0x8d;

	// APC状態エラー
	public static final byte JET_SERVICE_PARAM_INVALID = (byte) 0x89;

	// サービス設定失敗
	public static final byte JET_SERVICE_SETTING_FAILURE = (byte) 0x96;

	// サービス開始・停止失敗
	public static final byte JET_SERVICE_START_FAILURE_ABORT = (byte) 0x9a;
	public static final byte JET_SERVICE_START_FAILURE_AUTH = (byte) 0x99;

	public static final byte JET_SERVICE_START_FAILURE_RELEASE = (byte) 0x9b;

	public static final byte JET_SERVICE_START_FAILURE_CONNECT = (byte) 0x98;

	public static final byte JET_SERVICE_START_STOP_FAILURE = (byte) 0x97;

	// サービスが割り当てられていないリクエスト
	public static final byte JET_SERVICE_UNMATCHED = (byte) 0x95;

	public static final byte JET_AUTH_IN_PEER_FAILURE = (byte) 0x94;
	public static final byte JET_AUTH_IN_OWN_SIDE_FAILURE = (byte) 0x93;

	// 自発的切断によるコネクションタイムアウト
	public static final byte JET_CONNECT_SELF_TIMEOUT = (byte) 0x92;
	public static final byte JET_CONNECT_UNEXPECTED_FAILURE = (byte) 0x91;

	// connectの接続先が一致しない場合のエラー
	public static final byte JET_CONNECT_DEV_MODE_CONFLICT = (byte) 0x90;

	// 中断エラー
	public static final byte JET_ABORT_FAILURE_RELEASE = (byte) 0x9c;

	/**
	 * These event codes sit at 0xA0 and above, past the 0x80–0x9C error range.
	 */
	public static final byte JET_OS_SUSPEND = (byte) 0xA0;
	public static final byte JET_OS_RESUME = (byte) 0xA1;

	// 通信エラー以外の失敗
	public static final byte JET_DEVICE_REMOVED = (byte) 0xA2;

	/*
	 * =================================================================
	 * 
	 * JETCTRL定数の定義
	 * 
	 * 
	 * =================================================================
	 */
	// APC状態
	public static final byte JET_APC_STATE_INACTIVE = 0x00;
	/**
	 * The three main states run from 0x00 to 0x02.
	 */
	public static final byte JET_APC_STATE_ACTIVATE_READY = 0x01;
	public static final byte JET_APC_STATE_ACTIVATED = 0x02;

	// APC状態(非稼働状態のサブ状態)
	public static final byte JET_APC_NO_SUB_STATE = (byte) 0xFF;

	// APC状態(稼働状態のサブ状態)
	public static final byte JET_APC_ACT_SUB_STATE_ACT_APP = 0;
	/**
	 * Sub-state values restart at 0 for each main state, so the same number means different things
	 * under ACTIVATED and ACTIVATE_READY; read the main state first. The 0xFF no-sub-state value
	 * is -1 as a byte.
	 */
	public static final byte JET_APC_ACT_SUB_STATE_EXE_APP = 1;
	public static final byte JET_APC_ACT_SUB_STATE_NONFUNC_APP = 2;

	// APC状態(起動準備状態のサブ状態)
	public static final byte JET_APC_ACTRDY_SUB_STATE_SELECT_APP = 0;
	public static final byte JET_APC_ACTRDY_SUB_STATE_WAIT_APP_START = 1;

}
