/*
 * Forwards messages to android.util.Log only when their level is at or below the fixed DBG_LVL,
 * and trace calls only when ENABLE_TRACE is set; both are constants, so filtering never changes at
 * run time.
 */
package jp.co.selletor.transferjet.jetusbdrv;

import android.util.Log;

/**
 * Log wrapper filtered by a compile-time debug level.
 */
public class CnlLog{
	
	private static final String TAG = "CnlLog";

	private static final int DBG_NONE	= 0;
	private static final int DBG_ERR	= 1;
	private static final int DBG_WARN	= 2;
	private static final int DBG_INFO	= 3;
	private static final int DBG_TRACE	= 4;
	
	/**
	 * With DBG_ERR only e() logs; w, i and t are dropped because their thresholds are higher.
	 */
	private static final int	DBG_LVL	= DBG_ERR;

	private static final boolean	ENABLE_TRACE	= false;

	public static void e(String tag, String msg) {
		if (DBG_LVL >= DBG_ERR) {
			Log.e(tag, msg);
		}
	}

	public static void w(String tag, String msg) {
		if (DBG_LVL >= DBG_WARN) {
			Log.w(tag, msg);
		}
	}

	public static void i(String tag, String msg) {
		if (DBG_LVL >= DBG_INFO) {
			Log.i(tag, msg);
		}
	}

	public static void t(String tag, String msg) {
		if (DBG_LVL >= DBG_TRACE) {
			// Trace-level text is written at Android info priority.
			Log.i(tag, msg);
		}
	}

	private static final String TRACE_TAG = "CnlUSBDrvTrace";
	
	public static void trace(String method) {
		if (ENABLE_TRACE) {
			Log.v(TRACE_TAG, method);
		}
	}

	public static void trace(String method, int id, int result) {
		if (ENABLE_TRACE) {
			// Id and result are turned into names through CnlTypes, and the string is built only
			// when tracing is on.
			Log.v(TRACE_TAG, method + "(" + CnlTypes.idToString(id) + ") return" + CnlTypes.statusToString(result));
		}
	}

	public static void trace(String method, int id, CnlEvt evt) {
		if (ENABLE_TRACE) {
			// evt must not be null while tracing is on, since its type is read for the message.
			Log.v(TRACE_TAG, method + "(" + CnlTypes.idToString(id) + ", CnlEvt) return" + CnlTypes.eventToString(evt.getType()));
		}
	}
	
	public static void trace(String method, int id, CnlDataReq req, int result) {
		if (ENABLE_TRACE) {
			Log.v(TRACE_TAG, method + "(" + CnlTypes.idToString(id) + ", CnlDataReq, " + CnlTypes.statusToString(result) + ") return" + CnlTypes.statusToString(req.getStatus()));
		}
	}
}
