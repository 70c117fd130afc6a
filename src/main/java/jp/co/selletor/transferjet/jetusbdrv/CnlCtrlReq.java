/*
 * Supplies the setup fields of a USB control transfer for ten control commands, IDs 0 through 9,
 * by indexing fixed tables with the command ID. Out-of-range IDs are logged and answered with -3
 * instead of a field value. getValue also advances a shared static index ID and embeds it in
 * wValue. The ID sent with a command is therefore read back with getCtrlIndexId after getValue,
 * and each getValue call for an indexed command consumes one ID.
 */
package jp.co.selletor.transferjet.jetusbdrv;

/*
 * 制御コマンド要求管理
 */
public class CnlCtrlReq {
	private static final String		TAG = "CnlCtrlReq";
	static final int CNL_CTRL_INIT = 0;
	static final int CNL_CTRL_CLOSE = 1;
	static final int CNL_CTRL_CONNECT = 2;
	static final int CNL_CTRL_ACCEPT = 3;
	static final int CNL_CTRL_CONFIRM = 4;
	static final int CNL_CTRL_RELEASE = 5;
	static final int CNL_CTRL_POWERSAVE = 6;
	static final int CNL_CTRL_WAKE = 7;
	static final int CNL_CTRL_GET_UID = 8;
	static final int CNL_CTRL_GET_STATE = 9;
	/**
	 * Shared by all callers; starts at 1, and only incCtrlIndexId changes it, keeping it within
	 * 1..127.
	 */
	private static int ctrlIndexId = 1;
	
	/* コンストラクタ */
	private CnlCtrlReq() {
		
	}
	
	/*-----------------------------------------------------
	 * bmRequestTypeの取得
	 *-----------------------------------------------------*/
	static int getRequestType( int commandId ) {
		int requestType;
		// In USB setup terms 0x21 is host-to-device, class request, interface recipient. 0xA1
		// differs only in the direction bit, device-to-host, and is used by GET_UID and GET_STATE.
		final int[] bmRequestType = {
				0x21,
				0x21,
				0x21,
				0x21,
				0x21,
				0x21,
				0x21,
				0x21,
				0xA1,
				0xA1
		};
		
		if( commandId < 0 || commandId > 9 ) {
			CnlLog.e(TAG, "unsupporeted command ID[" + commandId + "]");
			requestType = -3;
		} else {
			requestType = bmRequestType[commandId];
		}
		return requestType;
	}

	/*-----------------------------------------------------
	 * bRequestの取得
	 *-----------------------------------------------------*/
	static int getRequest( int commandId ) {
		int request;
		final int[] bRequest = {
				0,
				0,
				0,
				0,
				1,
				0,
				0,
				0,
				2,
				3
		};
		
		if( commandId < 0 || commandId > 9 ) {
			CnlLog.e(TAG, "unsupporeted command ID[" + commandId + "]");
			request = -3;
		} else {
			request = bRequest[commandId];
		}
		return request;
	}

	/*-----------------------------------------------------
	 * wValueの取得
	 *-----------------------------------------------------*/
	static int getValue( int commandId ) {
		int value;
		final int[] wValue = {
				0,
				6,
				1,
				2,
				2,
				3,
				4,
				5,
				0,
				0,				
		};
		
		if( commandId < 0 || commandId > 9 ) {
			CnlLog.e(TAG, "unsupporeted command ID[" + commandId + "]");
			value = -3;
		} else {
			switch(commandId) {
			case CNL_CTRL_INIT:
				value = (wValue[commandId] & 0xff) << 8;
				break;
			case CNL_CTRL_CLOSE:
			case CNL_CTRL_CONNECT:
			case CNL_CTRL_ACCEPT:
			case CNL_CTRL_CONFIRM:
			case CNL_CTRL_RELEASE:
			case CNL_CTRL_POWERSAVE:
			case CNL_CTRL_WAKE:
				// Example: CONNECT with ctrlIndexId at 5 increments it to 6 and yields (1 << 8) |
				// 6 = 0x0106.
				value = ((wValue[commandId] & 0xff) << 8) | (incCtrlIndexId() & 0xff);
				break;
			case CNL_CTRL_GET_UID:
			case CNL_CTRL_GET_STATE:
				value = 0;
				break;
			default:
				CnlLog.e(TAG, "unsupporeted command ID[" + commandId + "]");
				value = -3;
				break;
			}
		}
		return value;
	}
	/*-----------------------------------------------------
	 * wLengthの取得
	 *-----------------------------------------------------*/
	static int getLength( int commandId ) {
		int wLength;
		// Data-stage byte counts: GET_UID asks for 8, the same count CnlDebug formats for a UID,
		// while INIT, CLOSE and WAKE carry none.
		final int[] lWLength = {
				0,
				0,
				28,
				28,
				8,
				20,
				4,
				0,
				8,
				1,
		};
		
		if( commandId < 0 || commandId > 9 ) {
			CnlLog.e(TAG, "unsupporeted command ID[" + commandId + "]");
			wLength = -3;
		} else {
			wLength = lWLength[commandId];
		}
		return wLength;
	}
	
	/*-----------------------------------------------------
	 * 制御コマンドインデックスIDの取得
	 *-----------------------------------------------------*/
	static int getCtrlIndexId() {
		return ctrlIndexId;
	}

	/*-----------------------------------------------------
	 * 制御コマンドインデックスIDのインクリメント
	 *-----------------------------------------------------*/
	private static int incCtrlIndexId() {
		// Wraps 127 back to 1, so 0 is never issued; the first call after class load returns 2,
		// not 1.
		if (ctrlIndexId >= 127) {
			ctrlIndexId = 1;
		} else {
			ctrlIndexId++;
		}
		return ctrlIndexId;
	}
}
