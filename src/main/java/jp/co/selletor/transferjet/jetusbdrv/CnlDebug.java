/*
 * Formats driver data as text, and its dump methods write it to the log at info level through
 * CnlLog. They cover control-transfer setup fields, the first 13 bytes of a data header, the first
 * 5 bytes of an event header, an event, and a completed request's results. Each byte formatter
 * reads fixed positions, so a shorter array throws ArrayIndexOutOfBoundsException.
 */
package jp.co.selletor.transferjet.jetusbdrv;

public class CnlDebug {
	private static final String TAG = "CnlDebug";
	
	/*-----------------------------------------------------
	 * コンストラクタ
	 *-----------------------------------------------------*/
	private CnlDebug() {
		
	}
	
	/*-----------------------------------------------------
	 * UIDのダンプ（Stringに変換）
	 * [引数]
	 *      byte[] uid
	 * [返値]
	 *      dump文字列
	 *-----------------------------------------------------*/
	private static String uidToString(byte[] uid) {
		// %02x given a Byte prints its unsigned value, so a byte of -1 appears as ff; at least
		// eight bytes are needed.
		return (String.format("%02x:%02x:%02x:%02x:%02x:%02x:%02x:%02x",
				uid[0],
				uid[1],
				uid[2],
				uid[3],
				uid[4],
				uid[5],
				uid[6],
				uid[7]));
	}
	/*-----------------------------------------------------
	 * PCLParamのダンプ（Stringに変換）
	 * [引数]
	 *      byte[] param
	 * [返値]
	 *      dump文字列
	 *-----------------------------------------------------*/
	private static String pclParamToString(byte[] param) {
		// Prints 20 bytes as two rows of ten, split by %n, the platform line separator.
		return (String.format("%02x:%02x:%02x:%02x:%02x:%02x:%02x:%02x:%02x:%02x%n"
				+ "%02x:%02x:%02x:%02x:%02x:%02x:%02x:%02x:%02x:%02x",
				param[0],
				param[1],
				param[2],
				param[3],
				param[4],
				param[5],
				param[6],
				param[7],
				param[8],
				param[9],
				param[10],
				param[11],
				param[12],
				param[13],
				param[14],
				param[15],
				param[16],
				param[17],
				param[18],
				param[19]));
	}

	/*-----------------------------------------------------
	 * コントロール転送のダンプ出力
	 * [引数]
	 *      bmRequestType, bRequest, wValue, wIndex, wLength
	 *-----------------------------------------------------*/
	static void dumpCtrlRequest(int bmRequestType, int bRequest, int wValue, int wIndex, int wLength) {
		CnlLog.i(TAG, "===== dump exec ControlTransfer =====");
		CnlLog.i(TAG, String.format("bmRequestType = 0x%02x", bmRequestType));
		CnlLog.i(TAG, String.format("bRequest      = 0x%02x", bRequest));
		// Padded to four hex digits, so 0x0106 prints as 0x0106 and 0 as 0x0000; wLength below
		// prints in decimal.
		CnlLog.i(TAG, String.format("wValue        = 0x%04x", wValue));
		// The label reads wInterface, but the value printed is the wIndex argument.
		CnlLog.i(TAG, String.format("wInterface    = 0x%04x", wIndex));
		CnlLog.i(TAG, String.format("wLength       = %1$d", wLength));
		CnlLog.i(TAG, "=== dump exec ControlTransfer end ===");
	}
	/*-----------------------------------------------------
	 * CNLデータヘッダのダンプ
	 * [引数]
	 *      byte[] buf
	 *-----------------------------------------------------*/
	static void dumpCnlDataHeader(byte[] buf) {
		// Masking with 0xff turns each byte into a non-negative int, so %02x prints exactly two
		// digits, e.g. -1 as ff.
		String msg = String.format("CnlDataHeader = [%02x %02x %02x %02x %02x %02x %02x %02x %02x %02x %02x %02x %02x",
				buf[0] & 0xff,
				buf[1] & 0xff,
				buf[2] & 0xff,
				buf[3] & 0xff,
				buf[4] & 0xff,
				buf[5] & 0xff,
				buf[6] & 0xff,
				buf[7] & 0xff,
				buf[8] & 0xff,
				buf[9] & 0xff,
				buf[10] & 0xff,
				buf[11] & 0xff,
				buf[12] & 0xff);
		
		CnlLog.i(TAG, msg);
	}
	/*-----------------------------------------------------
	 * イベントデータヘッダのダンプ
	 * [引数]
	 *      byte[] buf
	 *-----------------------------------------------------*/
	static void dumpEventDataHeader(byte[] buf) {
		String msg = String.format("EventDataHeader = [%02x %02x %02x %02x %02x]",
				buf[0] & 0xff,
				buf[1] & 0xff,
				buf[2] & 0xff,
				buf[3] & 0xff,
				buf[4] & 0xff);
		
		CnlLog.i(TAG, msg);
	}
	/*-----------------------------------------------------
	 * イベントタイプのダンプ
	 * [引数]
	 *      CnlEvt evt
	 *-----------------------------------------------------*/
	static void dumpEvent(CnlEvt evt) {
		CnlLog.i(TAG, "event type is [" + evt.toString() + "]");
	}
	/*-----------------------------------------------------
	 * 完了要求の出力
	 * [引数]
	 *      CnlDataReq req
	 *-----------------------------------------------------*/
	static void dumpCompletedRequest(CnlDataReq req) {
		// Reads only values already stored in the request; actLength is whatever setActLength last
		// stored, 0 for a freshly constructed request.
		CnlLog.i(TAG,
				String.format("request completed[len:%d,reqId:%d,pid:%d,dir:%d,st:%d]",
				req.getActLength(),
				req.getRequestId(),
				req.getProfileId(),
				req.getDir(),
				req.getStatus()));
	}
}
