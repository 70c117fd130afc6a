/*
 * Routes a transfer service's events to three channels: status-bar notifications through the
 * notify helper, broadcasts through the broadcast helper, and full-screen activities through the
 * activity helper. Preference flags are read on every call and decide which channels fire. In each
 * send and receive case the broadcast goes out whatever the flags say, while the status bar and
 * screens depend on the screen-off, transfer-notification and wait-screen-only flags. A progress
 * builder is shared across progress updates, and progressSessionId holds the session of the latest
 * progress call so a later error can be matched to it. Construct with a Service, then call
 * startNotify, progressNotify and completedNotify or transferErrorNotify in that order; release
 * nulls the helpers and preferences, so any later call throws NullPointerException.
 */
package jp.co.selletor.tjetservice.custom.notificator;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;

import jp.co.selletor.tjetservice.TjetLog;
import jp.co.selletor.tjetservice.custom.Preferences;

/**
 * <PRE>
 * ステータスバーに通知するためのラッパクラスです。
 * 各通知のインスタンスを保持し、各通知メソッドを呼び出します。
 * </PRE>
 */

public class TjetNotificator implements ITjetNotificator{

    static final int notifyActiveId = 1;

    static final int notifyProgressId = 2;

    //通信中のセッションID
    private int progressSessionId =0;
    /**
     * Queried on each call rather than cached, so a changed flag applies from the next event
     * onward.
     */
    private Preferences preferences;

    NotificationManager manager = null;
    Context context;
    Notification.Builder builder;
    /**
     * Shared by every progressNotify call; startNotify replaces it only for a send wait, and its
     * timestamp is reset when an update reports zero bytes.
     */
    Notification.Builder progressbuilder;
    Notification notification;

    /**
     * One compat builder per outcome kind, reused each time a received, sent or error notification
     * is shown.
     */
    NotificationCompat.Builder receivedBuilder;
    NotificationCompat.Builder sentBuilder;
    NotificationCompat.Builder errorBuilder;

    Service service = null;

    long progressWhen =0;

    /**
     * Helpers for the three output channels; they hold no reference back to this class and are
     * handed the context on each call.
     */
    private ITjetNotificator_notify notify;
    private TjetNotificator_broadcast broadcast;
    private TjetNotificator_activity activity;

    /**
     * 引数に取るServiceから ApplicationContext とServiceを保持します。
     * また、各通知クラスをインスタンス化します。
     * @param service
     */
    public TjetNotificator(Service service) {

        TjetLog.i("TjetNotificator:TjetNotificator", "start");

        if (service == null) {
            TjetLog.e("TjetNotificator:TjetNotificator", "service is null");
        }
        this.service = service;
        preferences = new Preferences();
        // All helpers get this application context; because it is not an Activity context, every
        // activity launch sets FLAG_ACTIVITY_NEW_TASK.
        context = service.getApplicationContext();

        builder = new Notification.Builder(context);
        progressbuilder = new Notification.Builder(context);
        notification = builder.getNotification();
        manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);

        notify = new TjetNotificator_notify();

        receivedBuilder = new NotificationCompat.Builder(context);
        sentBuilder = new NotificationCompat.Builder(context);
        errorBuilder = new NotificationCompat.Builder(context);

        broadcast = new TjetNotificator_broadcast();
        activity = new TjetNotificator_activity();

        TjetLog.i("TjetNotificator:TjetNotificator", "end");
    }

    /* (非 Javadoc)
     * Invalid Method.
     */
    public void setActiveStateNotify(ActiveType activeState) {
        // Kept only to satisfy the interface; it logs and shows nothing.
        TjetLog.i("TjetNotificator:setActiveStateNotify", "InValid");
    }

    public void release() {

        TjetLog.i("TjetNotificator:release", "start");

        manager.cancel(0);

        context = null;
        builder = null;
        progressbuilder = null;
        notification = null;
        manager = null;
        notify = null;
        broadcast = null;
        activity = null;
        preferences = null;

        // The service field is not cleared above, so this still runs; passing true also removes
        // the foreground notification.
        service.stopForeground(true);

        TjetLog.i("TjetNotificator:release", "end");
    }

    /* (非 Javadoc)
     *  SEND_WAIT : 送信待ち受け中のステータスバーと通知メニューを表示します。
     *  RECEIVE_WAIT : 受信待ち受け中のステータスバーと通知メニューを表示します。
     */
    public void startNotify(StartNotifyType startNotifyType, int sessionId, boolean popup) {
        TjetLog.i("TjetNotificator:startNotify", "start sessionId = "+sessionId);

        // Clears earlier transfer notifications before a new wait begins, but only when the
        // transfer-notification flag is on.
        if(preferences.getPreference_INTENTOPT_TRANSFER_NOTIFICATION(context)){
            notify.commonDestroy(manager);
        }

        switch (startNotifyType) {
        case SEND_WAIT:
            // Only the send path swaps in a fresh progress builder; a receive wait keeps the one
            // left by earlier calls.
            progressbuilder = new Notification.Builder(context);

            // The wait screen opens when screen-off is false, or when screen-off is true but
            // wait-screen-only display is true; with screen-off true and wait-screen-only false,
            // only a log line is written.
            if(popup){
                if(!preferences.getPreference_INTENTOPT_SCREEN_OFF(context)) {
                    // Broadcasts a dismiss for session 0 before the new wait screen is launched.
                    disMiss(0);
                    // Function code 1 marks a send; cancel is disabled on the wait screen.
                    activity.sendWait(context, sessionId, false, 1);
                }else{
                    if (preferences.getPreference_INTENTOPT_WAIT_SCREEN_ONLY_DISP(context)) {
                        disMiss(0);
                        activity.sendWait(context, sessionId, false, 1);
                    }else{
                        TjetLog.i("TjetNotificator:startNotify", "Send Wait Screen Off!!");
                    }
                }
            }
            // Sent even when popup is false or the screen was suppressed, so listeners always
            // learn that a wait started.
            broadcast.progressWaitStart(context, sessionId, 1);
            break;
        case RECEIVE_WAIT:       
            if(popup){
                if(!preferences.getPreference_INTENTOPT_SCREEN_OFF(context)) {
                    disMiss(0);
                    // Function code 2 marks a receive, matching the code passed to
                    // progressWaitStart below.
                    activity.receiveWait(context, sessionId, false, 2);
                }else {
                    if (preferences.getPreference_INTENTOPT_WAIT_SCREEN_ONLY_DISP(context)) {
                        disMiss(0);
                        activity.receiveWait(context, sessionId, false, 2);
                    }else{
                        TjetLog.i("TjetNotificator:startNotify", "Receive Wair Screen Off!!");
                    }
                }
            }
            broadcast.progressWaitStart(context, sessionId, 2);
            break;
        default:
            TjetLog.w("TjetNotificator:startNotify", "StartNotifyTypeに"
                    + "SEND_WAIT/RECEIVE_WAIT以外が指定されました");
        }
        TjetLog.i("TjetNotificator:startNotify", "end");
    }

    /* (非 Javadoc)
     *  送受信の進行状況を通知します。
     */
    public void progressNotify(ProgressNotifyType progressNotifyType, int sessionId, TransferObject transferObject,
            long sendBytes, int sentCount, int leftFiles) {

        TjetLog.i("TjetNotificator:progressNotify", "start sessionId = "+sessionId);

        // Remembered so transferErrorNotify shows a status-bar error only for the session that
        // last reported progress.
        progressSessionId = sessionId;

        // Zero bytes marks the first update; later calls keep that timestamp, so the status bar
        // shows time elapsed since the transfer began.
        if (sendBytes == 0) {
            //進行状況notification:初回通知時は経過時間をリセットする
            progressbuilder.setWhen(System.currentTimeMillis());

            TjetLog.i("TjetNotificator:progressNotify", "transferBytes = "+sendBytes);
        }

        switch (progressNotifyType) {
        //ステータスバーへの通知
        case SEND_PROGRESS:
            //ステータスバーへの通知をするかしないか
            if (!preferences.getPreference_INTENTOPT_SCREEN_OFF(context) && preferences.getPreference_INTENTOPT_TRANSFER_NOTIFICATION(context)){
                // The status-bar update needs screen-off off and transfer notification on; the
                // broadcast on the next line is sent either way.
                notify.sendProgress(progressbuilder, manager, sessionId, context, transferObject,
                        sendBytes, sentCount,leftFiles);
            }
            broadcast.sendProgress(context, sessionId, transferObject, sendBytes, sentCount, leftFiles);
            break;
        case RECEIVE_PROGRESS:
            if (!preferences.getPreference_INTENTOPT_SCREEN_OFF(context) && preferences.getPreference_INTENTOPT_TRANSFER_NOTIFICATION(context)){
                notify.receiveProgress(progressbuilder, manager, sessionId, context,
                        transferObject, sendBytes, sentCount, leftFiles);
            }
            broadcast.receiveProgress(context, sessionId, transferObject, sendBytes, sentCount, leftFiles);
            break;
        default:
            TjetLog.w("TjetNotificator:progressNotify", "ProgressNotifyTypeに"
                    + "SEND_PROGRESS/RECEIVE_PROGRESS以外が指定されました");
        }
        TjetLog.i("TjetNotificator:progressNotify", "end");
    }

    /* (非 Javadoc)
     *  ある送受信が完了した場合にステータスバーを表示します。
     */
    public void completedNotify(CompletedNotifyType completedNotifyType,
            int sessionId,  TransferObject transferObject, long sendBytes, int sentCount,int leftFiles) {

        TjetLog.i("TjetNotificator:completedNotify", "start sessionId = "+sessionId);

        switch (completedNotifyType) {
        case SEND_COMPLETE:
            // The progress notification is cleared when transfer notification is on even if
            // screen-off is set; the sent notice also needs screen-off off.
            if (preferences.getPreference_INTENTOPT_TRANSFER_NOTIFICATION(context)) {
                notify.progressComplete(manager);
            }
            if (!preferences.getPreference_INTENTOPT_SCREEN_OFF(context) && preferences.getPreference_INTENTOPT_TRANSFER_NOTIFICATION(context)){
                notify.sent(sentBuilder, manager, context);
            }
            // Function code 1 tells listeners the finished transfer was a send.
            broadcast.progressComplete(context, sessionId, 1,
                    transferObject, sendBytes, sentCount);
            break;
        case RECEIVE_COMPLETE:
            if (preferences.getPreference_INTENTOPT_TRANSFER_NOTIFICATION(context)) {
                notify.progressComplete(manager);
            }
            if (!preferences.getPreference_INTENTOPT_SCREEN_OFF(context) && preferences.getPreference_INTENTOPT_TRANSFER_NOTIFICATION(context)){
                notify.received(receivedBuilder, manager, context);
            }
            broadcast.progressComplete(context, sessionId, 2,
                    transferObject, sendBytes, sentCount);
            // autoPreview is read from the default SharedPreferences rather than the Preferences
            // helper, and counts as false when it is absent.
            SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
            if(preference.getBoolean("autoPreview", false)){
                // transferObject must be non-null here, since its URI and MIME type are read
                // without a check.
                Uri uri = transferObject.getUri();
                String mime = transferObject.getMimeType();
                playUri(uri, mime);
            }
            break;
        default:
            TjetLog.w("TjetNotificator:completedNotify", "CompletedNotifyTypeに"
                    + " SEND_COMPLETE/RECEIVE_COMPLETE 以外が指定されました");
        }
        TjetLog.i("TjetNotificator:completedNotify", "end");
    }

    //受信後再生
    private void playUri(Uri uri, String mime) {

        TjetLog.i("TjetNotificator:playUri", "start");

        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // Sets both data and type so the viewer is chosen by MIME type as well as by URI.
        intent.setDataAndType(uri, mime);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Both catches only log, so a missing viewer or any other launch failure does not stop
        // completedNotify.
        try {
            context.startActivity(intent);
        }
        catch (ActivityNotFoundException e) {
            //Not Found to Preference Application.
            TjetLog.e("TjetNotificator:playUri", "Content did not find.");
        }
        catch (Exception e) {
            //Unexpected Exception
            e.printStackTrace();
        }

        TjetLog.i("TjetNotificator:playUri", "end");

    }


    /* (非 Javadoc)
     *  エラー画面を出力します。
     */
    @Override
    public void startupErrorNotify(int errType, boolean forcePopup, int sessionId) {

        TjetLog.i("TjetNotificator:startupErrorNotify", "start sessionId = "+sessionId);

        // Any dismiss for this session is broadcast first, whether or not forcePopup is set.
        broadcast.disMiss(context, sessionId);

        // With forcePopup false nothing beyond the dismiss happens; with screen-off set, the error
        // goes out as a broadcast with null transfer objects instead of a screen.
        if (forcePopup){
            if(!preferences.getPreference_INTENTOPT_SCREEN_OFF(context)) {
                activity.startupError(context, errType);
            }else{
                TjetLog.i("TjetNotificator:startNotify", "Send Wait Screen Off!!");
                broadcast.transferError(context, sessionId, errType, null, null);
            }
        }
        TjetLog.i("TjetNotificator:startupErrorNotify", "end");
    }

    @Override
    public void transferErrorNotify(int errType, int sessionId, TransferObject currentTransferObject, TransferObject lastReceivedTransferObject) {

        TjetLog.i("TjetNotificator:transferErrorNotify", "start sessionId = "+sessionId);

        if (preferences.getPreference_INTENTOPT_TRANSFER_NOTIFICATION(context)) {
            // Runs for any session, so an error on a session that never reported progress still
            // clears the progress notification.
            notify.progressComplete(manager);
        }

        // For example, with progress last reported for session 5, an error for session 7 shows no
        // status-bar error and only broadcasts; progressSessionId starts at 0.
        if(!preferences.getPreference_INTENTOPT_SCREEN_OFF(context) && sessionId == progressSessionId){
            if (preferences.getPreference_INTENTOPT_TRANSFER_NOTIFICATION(context)){
                notify.error(errType, errorBuilder, manager, context);
            }
        }
        // Sent whatever the flags or session, carrying both the current and the last received
        // transfer objects.
        broadcast.transferError(context, sessionId, errType, currentTransferObject, lastReceivedTransferObject);
        TjetLog.i("TjetNotificator:transferErrorNotify", "end");
    }

    /* (非 Javadoc)
     * 送受信待ち受け中のステータスバーを消去します。
     */
    @Override
    public void disMiss(int sessionId) {
        TjetLog.i("TjetNotificator:disMiss", "start sessionId = "+sessionId);
        // Only broadcasts the dismiss; no NotificationManager notification is cancelled here.
        broadcast.disMiss(context, sessionId);
        TjetLog.i("TjetNotificator:disMiss", "end");
    }

    /* (非 Javadoc)
     * ユーザに許可を得るための画面を表示します。
     */
    @Override
    public void authNotify(int sessionId, int function, String uuid, String devname, 
            int vendorId, short productId) {

        TjetLog.i("TjetNotificator:authNotify", "start sessionId = "+sessionId);

        boolean screenOff = preferences.getPreference_INTENTOPT_SCREEN_OFF(context);

        // Screen-off picks between the two broadcast methods; neither branch opens a screen from
        // this class.
        if(screenOff) {
            broadcast.authNotify(context, sessionId, function, uuid, devname, vendorId, productId);
        }else{
            broadcast.authNotifyLocal(context, sessionId, function, uuid, devname, vendorId, productId);
        }
        TjetLog.i("TjetNotificator:authNotify", "end");
    }

}
