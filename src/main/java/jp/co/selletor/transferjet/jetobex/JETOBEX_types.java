package jp.co.selletor.transferjet.jetobex;

/**
 * Constant holder only. Error codes all have the high bit set, so as Java bytes they are negative
 * (0x80 is -128). Compare them with these constants, not int literals. They are not declared in
 * numeric order, so check every value before adding a code. Response codes 0x00 to 0x04 form a
 * separate range.
 */
public class JETOBEX_types
{
	/**
	 * やることなし
	 */
	private JETOBEX_types() {}
	
	/*! JETOBEX：　成功 */
	public static final byte JETOBEX_SUCCESS = 0;
	
	/*! JETOBEXエラー：　システムエラー */
	public static final byte JETOBEX_ERR_SYSTEM = (byte)0x80;
	
	/*! JETOBEXエラー：　無効なAPI呼び出し */
	public static final byte JETOBEX_ERR_INVALID_REQ = (byte)0x81;
	
	/*! JETOBEXエラー：　無効な状態 */
	public static final byte JETOBEX_ERR_INVALID_STATE = (byte)0x82;
	
	/*! JETOBEXエラー：　キャンセル */
	public static final byte JETOBEX_ERR_CANCELLED	= (byte)0x83;
	
	/*! JETOBEXエラー：　応答タイムアウト */
	public static final byte JETOBEX_ERR_TIMEOUTED	= (byte)0x84;
	
	/*! JETOBEXエラー：　オブジェクトなし */
	public static final byte JETOBEX_ERR_NO_OBJECT	= (byte)0x85;
	
	/*! JETOBEXエラー：　中断 */
	public static final byte JETOBEX_ERR_ABORTED = (byte)0x86;
	
	/*! JETOBEXエラー：　不正なコネクションIDの指定 */
	public static final byte JETOBEX_ERR_CONNECTION_ID = (byte)0x88;
	
	/*! JETOBEXエラー：　終了 */
	public static final byte JETOBEX_ERR_TERMINATED	= (byte)0x89;
	
	/*! JETOBEXエラー：　最大パケットサイズ超過 */
	public static final byte JETOBEX_ERR_MAXPACKET_OVR = (byte)0x87;
	
	/*! JETOBEXエラー：　不正な引数による要求の排除 */
	public static final byte JETOBEX_ERR_BADPARM = (byte)0x8b;
	
	/*! JETOBEXエラー：　メモリ割り当て失敗 */
	public static final byte JETOBEX_ERR_NOMEM = (byte)0x8a;
	
	/*! JETOBEX応答：成功 */
	public static final byte JETOBEX_RESP_SUCCESS = 0x00;
	
	/*! JETOBEX応答：未検出 */
	public static final byte JETOBEX_RESP_NOT_FOUND  = 0x01;
	
	/*! JETOBEX応答：禁止 */
	public static final byte JETOBEX_RESP_FORBIDDEN = 0x02;
	
	/*! JETOBEX応答：未変更 */
	public static final byte JETOBEX_RESP_NOT_MODIFIED = 0x03;
	
	/*! JETOBEX応答：サーバーエラー */
	public static final byte JETOBEX_RESP_SERVER_ERROR = 0x04;
}
