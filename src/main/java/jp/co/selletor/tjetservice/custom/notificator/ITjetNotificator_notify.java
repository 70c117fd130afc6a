/*
 * Contract for drawing transfer notifications through a NotificationManager. The wait, active,
 * inactive and progress calls build on a framework Notification.Builder, while sent, received and
 * error take a support NotificationCompat.Builder. The dismissal and cleanup calls need only the
 * manager.
 */
package jp.co.selletor.tjetservice.custom.notificator;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

/**
 * 通知表示処理のインターフェース
 *
 */

public interface ITjetNotificator_notify {
	
		public void sendWait(Notification.Builder notiBuilder ,NotificationManager notiManager, int jobPosition, Context context);
		
		public void active(Notification.Builder notiBuilder ,NotificationManager notiManager, Context context);
		
		public void inactive(Notification.Builder notiBuilder ,NotificationManager notiManager, Context context);
		
		/**
		 * sendProgress and receiveProgress share one parameter shape; the int after the manager is
		 * named jobPosition here and mNotiId there.
		 */
		public void sendProgress(Notification.Builder notiBuilder ,NotificationManager notiManager, int jobPosition, Context context, TransferObject transferObject, long totalSendByte, int Progress, int currentPrograss);

		public void	sent(android.support.v4.app.NotificationCompat.Builder compatBuilder ,NotificationManager notiManager, Context context);
		
		public void receiveProgress(Notification.Builder notiBuilder ,NotificationManager notiManager, int mNotiId, Context context, TransferObject transferObject, long totalSendByte, int Progress, int currentPrograss);

		public void	received(android.support.v4.app.NotificationCompat.Builder compatBuilder ,NotificationManager notiManager, Context context);
		
		/**
		 * error is the only call that takes an error code, passed ahead of the builder.
		 */
		public void error(int errorCode, android.support.v4.app.NotificationCompat.Builder compatBuilder, NotificationManager notiManager, Context context);

		public void	disMiss(NotificationManager notiManager);
		
		public void commonDestroy(NotificationManager notiManager);

		public void progressComplete(NotificationManager notiManager);
}
