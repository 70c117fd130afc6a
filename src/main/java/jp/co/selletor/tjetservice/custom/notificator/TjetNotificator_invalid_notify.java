/*
 * Implements the notification interface with methods that each only write their own name to
 * TjetLog, under the class's simple name as the tag. None of them touches the builder, manager,
 * context or transfer data passed in. Choosing this implementation therefore turns every
 * notification step, from active through commonDestroy, into a log line with no visible
 * notification, while callers keep calling in the same order as with any other implementation.
 */
package jp.co.selletor.tjetservice.custom.notificator;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.support.v4.app.NotificationCompat;

import jp.co.selletor.tjetservice.TjetLog;

public class TjetNotificator_invalid_notify implements ITjetNotificator_notify {

	/**
	 * Computed per instance from the runtime class, so a subclass would log under its own name.
	 */
	private final String TAG = this.getClass().getSimpleName();
	@Override
	public void active(Notification.Builder builder, NotificationManager mNM, Context context) {
		TjetLog.i(TAG, "active");
	}

	@Override
	public void inactive(Notification.Builder builder, NotificationManager mNM, Context context) {
		TjetLog.i(TAG, "inactive");
	}

	@Override
	public void sendWait(Notification.Builder builder, NotificationManager mNM, int sessionId, Context context) {
		TjetLog.i(TAG, "sendWait");
	}

	@Override
	public void receiveProgress(Notification.Builder builder, NotificationManager mNM, int sessionId, Context context, TransferObject obj, long recieveBytes, int currentCount, int totalCount) {
		TjetLog.i(TAG, "receiveProgress");
	}

	@Override
	public void sendProgress(Notification.Builder builder, NotificationManager mNM, int sessionId, Context context, TransferObject obj, long sendBytes, int currentCount, int totalCount) {
		TjetLog.i(TAG, "sendProgress");
	}

	@Override
	public void progressComplete(NotificationManager mNM) {
		TjetLog.i(TAG, "progressComplete");
	}

	@Override
	public void disMiss(NotificationManager mNM) {
		TjetLog.i(TAG, "disMiss");
	}

	@Override
	public void received(NotificationCompat.Builder builder, NotificationManager mNM, Context context) {
		TjetLog.i(TAG, "received");
	}

	@Override
	public void sent(NotificationCompat.Builder builder, NotificationManager mNM, Context context) {
		TjetLog.i(TAG, "sent");
	}

	@Override
	public void error(int errType, NotificationCompat.Builder builder, NotificationManager mNM, Context context) {
		TjetLog.i(TAG, "error");
	}

	@Override
	public void commonDestroy(NotificationManager mNM) {
		TjetLog.i(TAG, "commonDestroy");
	}

}
