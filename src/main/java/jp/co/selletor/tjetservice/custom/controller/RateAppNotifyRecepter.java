/*
 * Adds transfer timing to the base notify receiver: a progress report at byte 0 starts a
 * measurement, a completed send or receive stops it, and an error clears it. The start and the
 * result are announced through broadcast intents sent with the context given at construction, and
 * each event is then passed on to the base class.
 */
package jp.co.selletor.tjetservice.custom.controller;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * 送受信にかかる時間を計測する処理を組み込んだクラス。
 */
public class RateAppNotifyRecepter extends AppNotifyRecepter {

	private static final String ACTION_NOTIFY_MEASUREMENT_START = "jp.co.selletor.tjet.intent.action.NOTIFY_MEASUREMENT_START";
	private static final String ACTION_NOTIFY_RATE = "jp.co.selletor.tjet.intent.action.NOTIFY_RATE";

	private static final String EXTRA_FILE_SIZE = "fileSize";
	private static final String EXTRA_START_TIME = "startTime";
	private static final String EXTRA_STOP_TIME = "stopTime";

	/**
	 * With a null context both broadcast helpers do nothing, while the timing fields still update.
	 */
	private Context mContext = null;

	private long mStartTime = 0;
	private long mStopTime = 0;
	private long mFileSize = 0;

	public RateAppNotifyRecepter(Context aContext) {

		mContext = aContext;
	}

	@Override
	public void onProgress(String aMimeType, Uri aLocation, long aFileSize, long aCurrentSize, String aFileName) {
		// Only the first progress report of an object, at current size 0, restarts the timer;
		// later reports just pass through.
		if (0 == aCurrentSize) {
			broadcastStartNotify();

			mFileSize = aFileSize;
			mStopTime = 0; // Clear Stop Time
			mStartTime = System.currentTimeMillis();
		}

		super.onProgress(aMimeType, aLocation, aFileSize, aCurrentSize, aFileName);
	}

	@Override
	public void onError(byte aErrorType, String aErrorMsg) {
		// Clear time stamp
		mStartTime = 0;
		mStopTime = 0;
		mFileSize = 0;

		super.onError(aErrorType, aErrorMsg);
	}

	@Override
	public void onReceiveCompleted(String aMime, Uri aLocation, long aTransferSize, String aTransferId, boolean aIsFinal) {

		mStopTime = System.currentTimeMillis();

		// The result carries whatever the fields hold, so after an error with no new start it
		// sends size 0 and start 0; otherwise stop minus start, for example 3000 minus 1000, gives
		// 2000 ms.
		broadcastResultNotify();

		super.onReceiveCompleted(aMime, aLocation, aTransferSize, aTransferId, aIsFinal);
	}

	@Override
	public void onSendCompleted(String aMime, Uri aLocation, long aTotalSize, String aTransferId, boolean aIsFinal) {

		mStopTime = System.currentTimeMillis();

		broadcastResultNotify();

		super.onSendCompleted(aMime, aLocation, aTotalSize, aTransferId, aIsFinal);
	}


	private void broadcastResultNotify() {
		if (null != mContext) {
			Intent intent = new Intent(ACTION_NOTIFY_RATE);
			intent.putExtra(EXTRA_FILE_SIZE, mFileSize);
			intent.putExtra(EXTRA_START_TIME, mStartTime);
			intent.putExtra(EXTRA_STOP_TIME, mStopTime);

			mContext.sendBroadcast(intent);
		}
	}

	private void broadcastStartNotify() {
		if (null != mContext) {
			Intent intent = new Intent(ACTION_NOTIFY_MEASUREMENT_START);
			mContext.sendBroadcast(intent);
		}
	}
}
