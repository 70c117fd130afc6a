/*
 * Builds and posts Android status-bar notifications for a file-transfer session: an ongoing
 * progress notification while a file is sent or received, and a one-shot notice when a transfer
 * finishes or fails. The progress methods fill a caller-supplied builder with the file name, a
 * progress bar scaled to kilobytes and a tap action. The tap action opens the sending or receiving
 * screen, with the current transfer details as extras, and the result is posted under
 * notifyProgressId. Completion and error notices share notifyCommon_ID, so each new one replaces
 * the last. The caller removes them by cancelling those IDs through progressComplete, disMiss and
 * commonDestroy; the active, inactive and sendWait hooks only log.
 */
package jp.co.selletor.tjetservice.custom.notificator;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.support.v4.app.NotificationCompat;

import jp.co.selletor.tjetservice.TjetLog;
import jp.co.selletor.transferjetutility.R;

/** Notificator */
public class TjetNotificator_notify implements ITjetNotificator_notify {

    /**
     * These IDs are passed to NotificationManager.notify and cancel; posting with an ID that is
     * already showing replaces that notification instead of adding a second one.
     */
    static final int notifyActiveId = 1; // active notification ID
    /**
     * Shared by receiveProgress and sendProgress, so within this class only one progress
     * notification is visible at a time, whichever direction is running.
     */
    static final int notifyProgressId = 2; // progress bar notification ID
    /**
     * Shared by received, sent and error, so a newer completion or error notice replaces an older
     * one; commonDestroy cancels it.
     */
    static final int notifyCommon_ID = 10; // common notification ID

    /**
     * Called repeatedly while a file arrives, and each call rebuilds the same notification with
     * the latest byte count. The builder belongs to the caller and keeps any fields it had from
     * earlier calls, because only the fields below are overwritten.
     */
    @Override
    public void receiveProgress(final Notification.Builder pNotifyBuilder, NotificationManager nm,
            int pSessionId, Context context, TransferObject pObject, long pTransferBytes,
            int pCurrentCount, int pTotalCount)
    {

            TjetLog.i("TjetNotificator_notify:receiveProgress", "start");

            // A null transfer object ends the call before anything is posted, so any earlier
            // progress notification stays as it was.
            if (pObject == null) {
                TjetLog.e("TjetNotificator_activity:sendProgress", "object is null");
                return;
            }

            Intent intent = new Intent();

            // Targets the receiving screen by explicit package and class name, so a tap opens that
            // activity directly instead of resolving through intent filters.
            intent.setClassName(
                    "jp.co.selletor.transferjetutility",
                    "jp.co.selletor.tjetservice.custom.view.ReceivingActivity");

            // The extras carry the whole transfer state, so the opened screen can show it as
            // delivered. getUri never returns null, because TransferObject substitutes an empty
            // URI for a null one.
            intent.setAction("jp.co.selletor.tjet.intent.action.NOTIFY_PROGRESS");
            intent.putExtra("sessionId", pSessionId);
            intent.putExtra("peerDeviceName", pObject.getPeerDeviceName());
            intent.putExtra("URI", pObject.getUri().toString());
            intent.putExtra("mimeType", pObject.getMimeType());
            intent.putExtra("fileSize", pObject.getFileSize());
            intent.putExtra("transferBytes", pTransferBytes);
            intent.putExtra("fileName", pObject.getFileName());
            intent.putExtra("currentCount", pCurrentCount);
            intent.putExtra("totalCount", pTotalCount);

            // FLAG_ACTIVITY_NEW_TASK is needed because the activity is launched from a
            // notification rather than from within an existing activity task.
            int flags = 0;
            flags = flags | Intent.FLAG_ACTIVITY_NEW_TASK;
            intent.setFlags(flags);

            // Request code 0 with FLAG_UPDATE_CURRENT reuses the matching PendingIntent and
            // overwrites its extras, so a tap delivers the values from the latest update rather
            // than those from the first call.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            Resources r = context.getResources();
            pNotifyBuilder.setTicker(pObject.getFileName());
            pNotifyBuilder.setContentTitle(r.getString(R.string.NOTIF_RECEIVING));
            pNotifyBuilder.setContentText(pObject.getFileName());
            pNotifyBuilder.setSmallIcon(android.R.drawable.stat_sys_download);
            // Both maximum and progress are given in kilobytes so that byte counts fit the int
            // parameters. For example, fileSize 5,000,000 gives a maximum of 4882, and 2,048
            // transferred bytes give a progress of 2. The false argument keeps the bar
            // determinate.
            pNotifyBuilder.setProgress(ConvfileSize_KB(pObject.getFileSize()), ConvfileSize_KB(pTransferBytes),
                    false);
            pNotifyBuilder.setContentIntent(pendingIntent);

            Notification notification = pNotifyBuilder.getNotification();
            // The ongoing flag makes the notification one the user cannot swipe away, so it stays
            // until progressComplete or disMiss cancels notifyProgressId.
            notification.flags = Notification.FLAG_ONGOING_EVENT;
            nm.notify(notifyProgressId, notification);

            TjetLog.i("TjetNotificator_notify:receiveProgress", "putExtra sessionId=" + pSessionId);
            TjetLog.i("TjetNotificator_notify:receiveProgress", "putExtra peerDeviceName="
                    + pObject.getPeerDeviceName());
            TjetLog.i("TjetNotificator_notify:receiveProgress",
                    "putExtra uri=" + pObject.getUri().toString());
            TjetLog.i("TjetNotificator_notify:receiveProgress",
                    "putExtra mimeType=" + pObject.getMimeType());
            TjetLog.i("TjetNotificator_notify:receiveProgress",
                    "putExtra fileSize=" + pObject.getFileSize());
            TjetLog.i("TjetNotificator_notify:receiveProgress",
                    "putExtra transferBytes=" + pTransferBytes);
            TjetLog.i("TjetNotificator_notify:receiveProgress",
                    "putExtra fileName=" + pObject.getFileName());
            TjetLog.i("TjetNotificator_notify:receiveProgress",
                    "putExtra currentCount=" + pCurrentCount);
            TjetLog.i("TjetNotificator_notify:receiveProgress",
                    "putExtra totalCount=" + pTotalCount);
            TjetLog.i("TjetNotificator_notify:receiveProgress", "end");

    }

    /**
     * Follows the same steps as receiveProgress and differs only in the target activity, the title
     * string and the upload icon. Because both post under notifyProgressId, a send update replaces
     * a receive notification and the reverse.
     */
    @Override
    public void sendProgress(final Notification.Builder pNotifyBuilder, NotificationManager nm,
            int pSessionId, Context context, TransferObject pObject, long pTransferBytes,
            int pCurrentCount, int pTotalCount)
    {
        TjetLog.i("TjetNotificator_notify:sendProgress", "start");

        // As in receiveProgress, a null object returns early and the notification already on
        // screen is left unchanged.
        if (pObject == null) {
            TjetLog.e("TjetNotificator_activity:sendProgress", "object is null");
            return;
        }

        Intent intent = new Intent();

        // Points at the sending screen, so a tap during a send opens it instead of the receiving
        // screen.
        intent.setClassName(
                "jp.co.selletor.transferjetutility",
                "jp.co.selletor.tjetservice.custom.view.SendingActivity");

        intent.setAction("jp.co.selletor.tjet.intent.action.NOTIFY_PROGRESS");
        intent.putExtra("sessionId", pSessionId);
        intent.putExtra("peerDeviceName", pObject.getPeerDeviceName());
        intent.putExtra("URI", pObject.getUri().toString());
        intent.putExtra("mimeType", pObject.getMimeType());
        intent.putExtra("fileSize", pObject.getFileSize());
        intent.putExtra("transferBytes", pTransferBytes);
        intent.putExtra("fileName", pObject.getFileName());
        intent.putExtra("currentCount", pCurrentCount);
        intent.putExtra("totalCount", pTotalCount);

        int flags = 0;
        flags = flags | Intent.FLAG_ACTIVITY_NEW_TASK;
        intent.setFlags(flags);

        // Sending and receiving intents name different components, so they resolve to separate
        // PendingIntents even though both use request code 0.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        Resources r = context.getResources();
        pNotifyBuilder.setTicker(pObject.getFileName());
        pNotifyBuilder.setContentTitle(r.getString(R.string.NOTIF_SENDING));
        pNotifyBuilder.setContentText(pObject.getFileName());
        pNotifyBuilder.setSmallIcon(android.R.drawable.stat_sys_upload);
        pNotifyBuilder.setProgress(ConvfileSize_KB(pObject.getFileSize()), ConvfileSize_KB(pTransferBytes),
                false);
        pNotifyBuilder.setContentIntent(pendingIntent);

        Notification notification = pNotifyBuilder.getNotification();
        notification.flags = Notification.FLAG_ONGOING_EVENT;
        nm.notify(notifyProgressId, notification);

        TjetLog.i("TjetNotificator_notify:sendProgress", "putExtra sessionId=" + pSessionId);
        TjetLog.i("TjetNotificator_notify:sendProgress", "putExtra peerDeviceName="
                + pObject.getPeerDeviceName());
        TjetLog.i("TjetNotificator_notify:sendProgress",
                "putExtra uri=" + pObject.getUri().toString());
        TjetLog.i("TjetNotificator_notify:sendProgress",
                "putExtra mimeType=" + pObject.getMimeType());
        TjetLog.i("TjetNotificator_notify:sendProgress", "putExtra fileSize=" + pObject.getFileSize());
        TjetLog.i("TjetNotificator_notify:sendProgress", "putExtra transferBytes=" + pTransferBytes);
        TjetLog.i("TjetNotificator_notify:sendProgress", "putExtra fileName=" + pObject.getFileName());
        TjetLog.i("TjetNotificator_notify:sendProgress", "putExtra currentCount=" + pCurrentCount);
        TjetLog.i("TjetNotificator_notify:sendProgress", "putExtra totalCount=" + pTotalCount);
        TjetLog.i("TjetNotificator_notify:sendProgress", "end");

    }

    /**
     * Removes the progress notification after a transfer; cancelling an ID that has nothing
     * showing has no effect.
     */
    @Override
    public void progressComplete(final NotificationManager pNotifyManager) {
        TjetLog.i("TjetNotificator_notify:progressComplete", "start");
        pNotifyManager.cancel(notifyProgressId);
        TjetLog.i("TjetNotificator_notify:progressComplete", "end");
    }

    /**
     * Cancels the same notifyProgressId as progressComplete, so either call clears the progress
     * bar.
     */
    @Override
    public void disMiss(final NotificationManager pNotifyManager) {
        TjetLog.i("TjetNotificator_notify:disMiss", "start");
        pNotifyManager.cancel(notifyProgressId);
        TjetLog.i("TjetNotificator_notify:disMiss", "end");
    }

    /**
     * Converts bytes to whole kilobytes by integer division, which rounds down, with a floor of 1.
     * For example, 0 and 500 both give 1, 1,536 gives 1 and 10,240 gives 10. Because every value
     * under 1,024 maps to 1, a file smaller than 1 KB shows a full bar from its first update.
     */
    protected int ConvfileSize_KB(long fileSize) {
        int ret = 0;
        if (fileSize < 1024) {
            ret = 1;
        } else {
            ret = (int) (fileSize / 1024);
        }

        return ret;
    }

    //@formatter:off
    @Override
    public void inactive(
    //@formatter:on
            Notification.Builder pNotifyBuilder,
            NotificationManager pNotifyManager,
            Context context) {
        // Only logs; entering the inactive state neither posts nor changes any notification here.
        TjetLog.i("TjetNotificator_notify:inactive", "inactive");
    }

    //@formatter:off
    @Override
    public void active(
            Notification.Builder pNotifyBuilder,
            NotificationManager pNotifyManager,
            Context context) {
    //@formatter:on

        TjetLog.i("TjetNotificator_notify:active", "active");
    }

    //@formatter:off
    @Override
    public void received(
            NotificationCompat.Builder pNotifyBuilder,
            NotificationManager pNotifyManager,
            Context context) {
    //@formatter:on
        Resources r = context.getResources();
        // Posts a one-shot completion notice: setWhen stamps it with the current time, and
        // auto-cancel removes it once tapped. This method sets no content intent, so any tap
        // action comes from whatever the caller already put on the builder.
        pNotifyBuilder.setTicker(r.getString(R.string.MSG_RECEIVED));
        pNotifyBuilder.setSmallIcon(android.R.drawable.stat_sys_download_done);
        pNotifyBuilder.setContentTitle(r.getString(R.string.NOTIF_COMPLETED));
        pNotifyBuilder.setContentText(r.getString(R.string.MSG_RECEIVED));
        pNotifyBuilder.setWhen(System.currentTimeMillis());
        pNotifyBuilder.setAutoCancel(true);

        // Posting under notifyCommon_ID replaces any completion or error notice still showing.
        pNotifyManager.notify(notifyCommon_ID, pNotifyBuilder.getNotification());
    }

    //@formatter:off
    @Override
    public void sent(
            NotificationCompat.Builder pNotifyBuilder,
            NotificationManager pNotifyManager,
            Context context) {
    //@formatter:on
        Resources r = context.getResources();
        // Mirrors received, but uses the sent message and the upload-done icon; it posts under the
        // same shared ID.
        pNotifyBuilder.setTicker(r.getString(R.string.MSG_SENT));
        pNotifyBuilder.setSmallIcon(android.R.drawable.stat_sys_upload_done);
        pNotifyBuilder.setContentTitle(r.getString(R.string.NOTIF_COMPLETED));
        pNotifyBuilder.setContentText(r.getString(R.string.MSG_SENT));
        pNotifyBuilder.setWhen(System.currentTimeMillis());
        pNotifyBuilder.setAutoCancel(true);

        pNotifyManager.notify(notifyCommon_ID, pNotifyBuilder.getNotification());
    }

    //@formatter:off
    @Override
    public void error(int pTransferError,
            NotificationCompat.Builder pNotifyBuilder,
            NotificationManager pNotifyManager,
            Context context) {
    //@formatter:on

        Resources r = context.getResources();
        // The ticker and the body both come from the error-code mapping, while the title is always
        // the generic error string. For example, code 263 shows the send-canceled text and an
        // unlisted code shows the generic error text.
        pNotifyBuilder.setTicker(r.getString(getNotificationMessageId(pTransferError)));
        pNotifyBuilder.setContentTitle(r.getString(R.string.NOTIF_ERROR));
        pNotifyBuilder.setContentText(r.getString(getNotificationMessageId(pTransferError)));
        pNotifyBuilder.setSmallIcon(android.R.drawable.stat_notify_error);
        pNotifyBuilder.setWhen(System.currentTimeMillis());
        pNotifyBuilder.setAutoCancel(true);

        pNotifyManager.notify(notifyCommon_ID, pNotifyBuilder.getNotification());
    }

    //@formatter:off
    @Override
    public void sendWait(
            Notification.Builder pNotifyBuilder,
            NotificationManager pNotifyManager,
            int pSessionId,
            Context context) {
    //@formatter:on
         TjetLog.i("TjetNotificator_notify:inactive", "sendWait");
     }

    /**
     * Cancels only the shared completion or error notice; the progress notification needs
     * progressComplete or disMiss.
     */
    @Override
    public void commonDestroy(NotificationManager pNotifyManager) {
        TjetLog.i("TjetNotificator_notify:commonDestroy", "start");
        pNotifyManager.cancel(notifyCommon_ID);
        TjetLog.i("TjetNotificator_notify:commonDestroy", "end");
    }

    // Maps a transfer error code to the message resource shown in the notification
    private int getNotificationMessageId(int pTransferError) {
        int retValue;
        // Groups codes into send failure, send cancel, receive failure and receive cancel. Any
        // code not listed, including 0 or negative values, falls to the generic error text. For
        // example, 517 yields CONTEXT_RECEIVE_CANCELED and 300 yields NOTIF_ERROR.
        switch (pTransferError) {
            case 1:
            case 2:
            case 257:
            case 258:
            case 259:
            case 260:
            case 261:
            case 262:
            case 264:
            case 265:
            case 266:
            case 267:
            case 268:
            case 269:
            case 270:
                retValue = R.string.CONTEXT_SEND_FAILED;
                break;

            // 263 lies inside the 257 to 270 span but is handled apart from the failure cases
            // around it.
            case 263:
                retValue = R.string.CONTEXT_SEND_CANCELED;
                break;

            case 513:
            case 514:
            case 515:
            case 516:
            case 518:
            case 519:
            case 520:
            case 521:
                retValue = R.string.CONTEXT_RECEIVE_FAILED;
                break;

            // Likewise, 517 is taken out of the 513 to 521 span and gets the receive-cancel text.
            case 517:
                retValue = R.string.CONTEXT_RECEIVE_CANCELED;
                break;

            default:
                retValue = R.string.NOTIF_ERROR;
                break;
        }
        return retValue;
    }

}
