/*
 * Launches screens in another application package by explicit class name: a send-waiting screen, a
 * receive-waiting screen that becomes a top menu in mode 3, and an error screen. Each method
 * builds an explicit Intent, attaches session, cancel, function and mode extras, and starts it
 * with FLAG_ACTIVITY_NEW_TASK. Launch exceptions are caught and logged, so callers never see a
 * failure. The class holds no state and creates a fresh Preferences on each call to read the mode.
 */
package jp.co.selletor.tjetservice.custom.notificator;

import android.content.Context;
import android.content.Intent;

import jp.co.selletor.tjetservice.TjetLog;
import jp.co.selletor.tjetservice.custom.Preferences;

public class TjetNotificator_activity {

    /**
     * このメソッドでは送信待ち受け画面を表示します。
     *
     * @param context コンテキスト
     * @param sessionId 送信中からの処理のセッションID
     * @param enableCancel 送信待ち受けステータスバーのキャンセルボタンの有効性(否)
     * @param function 動作中の機能(送受信どちらか)
     */
    public void sendWait(Context context, int sessionId, boolean enableCancel, int function){

        TjetLog.i("TjetNotificator_activity:sendWait", "start");

        // インテントを定義
        Intent intent = new Intent();

        // インテントにクラス名と、アクション名を付加
        intent.setClassName("jp.co.selletor.transferjetutility",
                "jp.co.selletor.tjetservice.custom.view.SendWaitingActivity");
        // The receive-wait path uses the same action, so the target screens tell send from receive
        // by the function extra.
        intent.setAction("jp.co.selletor.tjet.intent.action.NOTIFY_WAITSTART");

        intent.putExtra("sessionId", sessionId);
        intent.putExtra("enableCancel", enableCancel);
        intent.putExtra("function", function);

        Preferences pref = new Preferences();
        // Read fresh on each call and forwarded as an extra, so the screen opens in the mode
        // currently stored.
        int mode = pref.getPreference_INTENTOPT_MODE(context);
        intent.putExtra("mode", mode);

        // Required because the context passed in is not an Activity, for example the application
        // context the notificator supplies.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        try {
            context.startActivity(intent);
            TjetLog.i("TjetNotificator_activity:startupSuccess", "");
        }
        // Unexpected Exception
        catch (Exception e) {
            TjetLog.e("TjetNotificator_activity:startupError", "ReceiveWaitingActivityが起動できませんでした");
        }

        TjetLog.i("TjetNotificator_activity:sendWait", "end");
    }

    /**
     * このメソッドでは受信待ち受け画面を表示します。
     *
     * @param context コンテキスト
     * @param sessionId 受信中からの処理のセッションID
     * @param enableCancel 受信待ち受けステータスバーのキャンセルボタンの有効性(否)
     * @param function 動作中の機能(送受信どちらか)
     */
    public void receiveWait(Context context, int sessionId, boolean enableCancel, int function){

        TjetLog.i("TjetNotificator_activity:receiveWait", "start");

        // インテントを定義
        Intent intent = new Intent();

        Preferences pref = new Preferences();
        // Read before choosing the target class, since the mode decides which screen opens.
        int mode = pref.getPreference_INTENTOPT_MODE(context);
        // インテントにクラス名と、アクション名を付加
        if(mode == 3){
            intent.setClassName("jp.co.selletor.transferjetutility",
                    "jp.co.selletor.tjetservice.custom.view.menu.TopMenuActivity");
        }else{
            intent.setClassName("jp.co.selletor.transferjetutility",
                    "jp.co.selletor.tjetservice.custom.view.ReceiveWaitingActivity");
        }
        intent.setAction("jp.co.selletor.tjet.intent.action.NOTIFY_WAITSTART");

        intent.putExtra("sessionId", sessionId);
        intent.putExtra("enableCancel", enableCancel);
        intent.putExtra("function", function);

        // Forwarded whichever of the two screens was chosen above.
        intent.putExtra("mode", mode);

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        try {
            context.startActivity(intent);
            TjetLog.i("TjetNotificator_activity:startupSuccess", "");
        }
        // Unexpected Exception
        catch (Exception e) {
            TjetLog.e("TjetNotificator_activity:startupError", "ReceiveWaitingActivityが起動できませんでした");
        }

        TjetLog.i("TjetNotificator_activity:receiveWait", "end");
    }

    /**
     * このメソッドではエラーを通知するブロードキャストを行い、エラー画面を表示します。
     *
     * @param context コンテキスト
     * @param errType エラーの種類
     */
    public void startupError(Context context, int errType) {

        TjetLog.i("TjetNotificator_activity:startupError", "start");

        // エラーを通知するブロードキャストを発行
        Intent errIntent = new Intent("jp.co.selletor.tjet.intent.action.NOTIFY_ERR");
        errIntent.putExtra("errType", errType);
        // Broadcast before the launch attempt, so receivers get the error even if the error screen
        // fails to start.
        context.sendBroadcast(errIntent);

        Intent intent = new Intent();
        
        // インテントにクラス名と、アクション名を付加
        intent.setClassName("jp.co.selletor.transferjetutility",
                "jp.co.selletor.tjetservice.custom.view.ErrorActivity");

        intent.setAction("jp.co.selletor.tjet.intent.action.NOTIFY_ERR");

        intent.putExtra("errType", errType);
        // Function 0 is sent here, unlike the 1 or 2 used by the wait screens.
        intent.putExtra("function", 0);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        try {
            // A failure is only logged with the exception text, so startupErrorNotify returns
            // normally either way.
            context.startActivity(intent);
        }
        // Unexpected Exception
        catch (Exception e) {
            TjetLog.e("TjetNotificator_activity:startupError", "ErrorActivityが起動できませんでした"
                    + " e=" + e);
        }

        TjetLog.i("TjetNotificator_activity:startupError", "end");
    }
}
