/*
 * Translates broadcasts from the transfer service into TOL broadcasts, but only while the saved
 * intent option mode equals INTENTOPT_MODE_TOL; in any other mode it only logs. onReceive
 * dispatches on the action to one handler per event. Each handler builds a fresh Intent, copies
 * the incoming extras under the outgoing keys and sends it with sendBroadcast. Wait start,
 * progress and completion go out as TOL_PROGRESS with state 1, 3 and 4; failures go out as
 * TOL_ERROR with an errorType taken from convertTolError, or 3 when a completed file name is
 * unusable.
 */
package jp.co.selletor.tjetservice.custom.view.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.io.File;

import jp.co.selletor.tjetservice.TjetLog;

/**
 * Intentを受信するクラス.
 *
 */
public class TJetEventReceiver extends BroadcastReceiver {

    /** TAG */
    private final String TAG = this.getClass().getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {

        // The mode is read again for every broadcast, so a change to the preference applies to the
        // next intent.
        Preferences pref = new Preferences();
        if (pref.getPreference_INTENTOPT_MODE(context) != Preferences.INTENTOPT_MODE_TOL) {
            // TOLモードの場合のみ処理を行う
            TjetLog.i(TAG, "handle BroadcastIntent only TOL Mode [" + intent.getAction() + "]\n");
        } else {
            TjetLog.i(TAG, "TOLReceiver started by intent [" + intent.getAction() + "]\n");

            // Actions not listed here are ignored without any output.
            if ("jp.co.selletor.tjet.intent.action.NOTIFY_WAITSTART".equals(intent.getAction())) {
                onReceiveWaitStart(context, intent);
            } else if ("jp.co.selletor.tjet.intent.action.AUTH_CHECK".equals(intent.getAction())) {
                onReceiveAuthCheck(context, intent);
            } else if ("jp.co.selletor.tjet.intent.action.NOTIFY_PROGRESS".equals(intent.getAction())) {
                onReceiveProgress(context, intent);
            } else if ("jp.co.selletor.tjet.intent.action.NOTIFY_COMPLETED".equals(intent.getAction())) {
                onReceiveCompleted(context, intent);
            } else if ("jp.co.selletor.tjet.intent.action.NOTIFY_ERR".equals(intent.getAction())) {
                onReceiveError(context, intent);
            }
        }
    }

    /**
     * TransferJetPort を起動(受信待受開始)時に呼び出される処理.
     *
     * @param context
     *            コンテキスト
     * @param intent
     *          インテント
     */
    private void onReceiveWaitStart(Context context, Intent intent) {
        Intent tolIntent = new Intent();
        // Only function 2 is forwarded; any other value, including the default 0 when the extra is
        // missing, is logged and sends nothing.
        int func = intent.getIntExtra("function", 0);
        if (func != 2) {
            TjetLog.e(TAG, "Received WAITSTART as sender in TOL Mode ?? .\n");
        } else {
            //Intent送出
            tolIntent.setAction("jp.co.selletor.tjet.intent.action.TOL_PROGRESS");
            tolIntent.putExtra("state", 1);
            context.sendBroadcast(tolIntent);
        }
    }

    /**
     * 認証画面を表示するためのintentを受信したときに呼び出される処理.
     *
     * @param context
     *            コンテキスト
     * @param intent
     *            インテント
     */
    private void onReceiveAuthCheck(Context context, Intent intent) {

        Intent tolIntent = new Intent();

        // AUTH_REQUESTで必要なintentを設定
        tolIntent.setAction("jp.co.selletor.tjet.intent.action.TOL_AUTH_REQUEST");
        // productId arrives as a short extra and is widened to int for the outgoing intent; a
        // missing extra becomes 0.
        tolIntent.putExtra("opt_ProductID",
                (int) intent.getShortExtra("productId", (short) 0));
        tolIntent.putExtra("opt_ProductName",
                intent.getStringExtra("peerDeviceName"));
        tolIntent.putExtra("opt_VendorID",
                intent.getIntExtra("vendorId", 0));

        TjetLog.i(TAG, "TOL Auth Req : ProductID   "
                + tolIntent.getIntExtra("opt_ProductID", 0));
        TjetLog.i(TAG, "TOL Auth Req : ProductName "
                + tolIntent.getStringExtra("opt_ProductName"));
        TjetLog.i(TAG, "TOL Auth Req : VendorID    "
                + tolIntent.getIntExtra("opt_VendorID", 0));

        context.sendBroadcast(tolIntent);
    }

    /**
     * 受信処理進捗時に呼び出される処理.
     *
     * @param context
     *            コンテキスト
     * @param intent
     *            進捗状況及び受信ファイル情報
     */
    private void onReceiveProgress(Context context, Intent intent) {
        Intent tolIntent = new Intent();

        // The fileName extra must be present, because File(String) throws NullPointerException on
        // null; a base name equal to QUERY_FAILED marks a failed query.
        String name = toName(intent.getStringExtra("fileName"));
        if (name == null || name.equals("QUERY_FAILED")) {
            TjetLog.w(TAG, "TOL Content Query failed.\n");
        } else {
            tolIntent.setAction("jp.co.selletor.tjet.intent.action.TOL_PROGRESS");
            tolIntent.putExtra("state", 3);
            tolIntent.putExtra("contentName", name);
            // Missing size extras are sent as 0.
            tolIntent.putExtra("contentSize",
                    intent.getLongExtra("fileSize", 0));
            tolIntent.putExtra("receivedSize",
                    intent.getLongExtra("transferBytes", 0));
            context.sendBroadcast(tolIntent);
        }
    }

    /**
     * 受信完了時に呼び出される処理.
     *
     * @param context
     *            コンテキスト
     * @param intent
     *            現状況及び受信ファイル情報
     */
    private void onReceiveCompleted(Context context, Intent intent) {
        Intent tolIntent = new Intent();

        String name = toName(intent.getStringExtra("fileName"));
        if (name == null || name.equals("QUERY_FAILED")) {
            // Deletes the file at the full received path; a failed delete is logged and the error
            // broadcast is still sent.
            final File dcim_remove = new File(intent.getStringExtra("fileName"));
            if (!dcim_remove.delete()) {
                TjetLog.e(TAG, "delete query failed temporary file failed.\n");
                //delete失敗は無視して進む
            }

            tolIntent.setAction("jp.co.selletor.tjet.intent.action.TOL_ERROR");
            tolIntent.putExtra("errorType", 3);
            context.sendBroadcast(tolIntent);
        } else {
            tolIntent.setAction("jp.co.selletor.tjet.intent.action.TOL_PROGRESS");
            tolIntent.putExtra("state", 4);
            tolIntent.putExtra("contentName", name);
            tolIntent.putExtra("contentSize",
                    intent.getLongExtra("fileSize", 0));
            tolIntent.putExtra("receivedSize",
                    intent.getLongExtra("transferBytes", 0));
            context.sendBroadcast(tolIntent);
        }
    }

    /**
     * エラー通知を受信したときに TOL のエラーとして通知する.
     *
     * @param context
     *            コンテキスト
     * @param intent
     *            インテント
     */
    private void onReceiveError(Context context, Intent intent) {
        Intent tolIntent = new Intent();
        tolIntent.setAction("jp.co.selletor.tjet.intent.action.TOL_ERROR");
        // A missing errType defaults to 0, which convertTolError maps to 9.
        tolIntent.putExtra("errorType",
                convertTolError(intent.getIntExtra("errType", 0)));
        context.sendBroadcast(tolIntent);
    }

    /**
     * フルパスからファイル名だけを取り出す.
     *
     * @param fileNameFull
     *            フルパスのファイル名
     * @return ファイル名
     */
    private String toName(String fileNameFull) {
        // Returns the last path segment, for example "a.jpg" from "/sdcard/DCIM/a.jpg"; a name
        // with no separator comes back unchanged.
        File file = new File(fileNameFull);
        return file.getName();
    }

    /**
     * TransferJetService から来るエラーを TOLのエラーに変換する.
     * @param tjetServiceError TransferJetService から来るエラー
     * @return TOLのエラー
     */
    private int convertTolError(int tjetServiceError) {
        TjetLog.i(TAG, "TjetService Error is ["+ tjetServiceError + "]");
        int tolError;

        // Several service codes can share one TOL code: for example, 1, 2 and 515 all give 5, 520
        // gives 2, and any unlisted code gives 9.
        switch (tjetServiceError) {
        case 1:
        case 2:
        case 515:
            tolError = 5;
            break;
        case 514:
            tolError = 1;
            break;
        case 516:
            tolError = 4;
            break;
        case 517:
            tolError = 7;
            break;
        case 519:
            tolError = 6;
            break;
        case 520:
        case 521:
            tolError = 2;
            break;
        default:
            // その他のエラー
            tolError = 9;
            break;
        }
        return tolError;
    }
}
