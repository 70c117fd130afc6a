/*
 * Handles the object info received from a pushing client. It chooses a save location, opens an
 * output stream, and announces the incoming object to the app. Entry asks ContentSaver for an
 * absolute path and checks free space before the first byte has been received. It stores the path
 * and stream in the shared ReceivingObjInfo and moves to state 454. Each failure on entry resets
 * the received-file count, reports onReceived with a null URI followed by JET_ERR_STORAGE_FULL,
 * and moves to state 48. A received name of telecom/pb/0.vcf also puts the shared SendingObjInfo
 * into exchange mode.
 */
package jp.co.selletor.tjetservice.state.server;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;

import jp.co.selletor.tjetservice.state.IAppNotify;
import jp.co.selletor.tjetservice.state.IJetCtrlRequest;
import jp.co.selletor.tjetservice.state.IJetObexRequest;
import jp.co.selletor.tjetservice.state.JetObexEventParam;
import jp.co.selletor.tjetservice.state.ReceivingObjInfo;
import jp.co.selletor.tjetservice.state.SendingObjInfo;
import jp.co.selletor.tjetservice.state.TjetLog;
import jp.co.selletor.tjetservice.state.TjetServiceConstants;
import jp.co.selletor.tjetservice.state.TjetState;
import jp.co.selletor.tjetservice.state.mime.ContentSaver;

/**
 * TJetService状態管理：サーバ側Push受信情報受信完了状態
 * 
 */
public class ServerPushReceiveInfoState extends TjetState {

    /** クラス名称 */
    private final String CLASSNAME = this.getClass().getSimpleName();

    /** 空き容量最低条件 */
    private final long minimumFreeSpace = 52428800L;

    /**
     * コンストラクタ
     * 
     * @param context
     *            アプリコンテキスト
     * @param appNotify
     *            アプリ通知クラス
     * @param ctrlRequest
     *            本サービス要求クラス
     * @param obexRequest
     *            OBEXライブラリ要求クラス
     */
    public ServerPushReceiveInfoState(final Context context, final IAppNotify appNotify,
            final IJetCtrlRequest ctrlRequest, final IJetObexRequest obexRequest) {
        super(context, appNotify, ctrlRequest, obexRequest);
    }

    /**
     * ステートに入った際の処理を行う。クライアントから受信したオブジェクト情報をアプリに通知する。
     * 
     * @return 遷移先ステートID
     */
    @Override
    public int enterState() {

        TjetLog.i(CLASSNAME, "enter state.");

        final ReceivingObjInfo recvInfo = ReceivingObjInfo.getInstance();
        boolean isExchangeMode = false;
        // The name is matched case-insensitively and then shortened to 0.vcf, so the save path is
        // built from the short name.
        if ("telecom/pb/0.vcf".equalsIgnoreCase(recvInfo.getName())) {
            final SendingObjInfo sendInfo = SendingObjInfo.getInstance();
            // ServerPullSendingState reads this flag and reports onExchangeCompleted once its send
            // finishes.
            sendInfo.setExchangeMode(true);
            isExchangeMode = true;
            recvInfo.setName("0.vcf");

        }
        final IAppNotify appNotify = getAppNotify();
        final String type = recvInfo.getType();
        final long size = recvInfo.getTotalSize();

        final ContentSaver saver = ContentSaver.getInstance();
        final String absolutePath = saver.getAbsolutePath(recvInfo.getName(), recvInfo.getType());

        TjetLog.i(CLASSNAME, "absolutePath=" + absolutePath);
        if (absolutePath != null) {

            final File file = new File(absolutePath);
            // Free space is checked on the parent directory of the target file.
            final String savePath = file.getParent();

            // The check runs only while nothing has been received yet. For example, a 10 MB object
            // needs more than 60 MB free.
            if (recvInfo.getReceivedSize() == 0
                    && !checkFreeDiskSpace(savePath, size)) {
                TjetLog.w(CLASSNAME, "saveStream No free space.");
                ReceivingObjInfo.getInstance().resetReceivedFileCnt();

                appNotify.onReceived(type, null, size, absolutePath);
                appNotify.onError(TjetServiceConstants.JET_ERR_STORAGE_FULL, absolutePath + " save failed.");
                return 48;
            }

            OutputStream saveStream = null;
            try {
                // Both open failures leave saveStream null, so the single branch below handles
                // them.
                saveStream = saver.getOutPutStream(absolutePath);
            } catch (final FileNotFoundException e) {
                TjetLog.e(CLASSNAME, "saveStream File not found.", e);
                saveStream = null;
            } catch (final IOException e) {
                TjetLog.e(CLASSNAME, "saveStream IOException occured.", e);
                saveStream = null;
            }
            if (saveStream == null) {
                TjetLog.w(CLASSNAME, "saveStream=null");
                ReceivingObjInfo.getInstance().resetReceivedFileCnt();

                appNotify.onReceived(type, null, size, absolutePath);
                appNotify.onError(TjetServiceConstants.JET_ERR_STORAGE_FULL, absolutePath
                        + " save failed.");
                return 48;
            }
            // getSaveUri and getAbsolutePath are read only after the path and stream are stored.
            recvInfo.setAbsolutePath(absolutePath);
            recvInfo.setSaveStream(saveStream);
            final Uri saveLocation = recvInfo.getSaveUri();
            final String fileName = recvInfo.getAbsolutePath();

            if (isExchangeMode) {
                // onExchangeStart comes before onReceived only for the owner vCard name.
                appNotify.onExchangeStart();
            }
            appNotify.onReceived(type, saveLocation, size, fileName);
            // The first progress report shows 0 bytes of the announced total.
            appNotify.onProgress(type, saveLocation, size, 0, fileName);
            return 454;
        }
        TjetLog.w(CLASSNAME, "absolutePath=null");
        ReceivingObjInfo.getInstance().resetReceivedFileCnt();

        // No save path could be made, and this case is reported the same way as the other
        // failures.
        appNotify.onReceived(type, null, size, absolutePath);
        appNotify.onError(TjetServiceConstants.JET_ERR_STORAGE_FULL, absolutePath + " save failed.");
        return 48;
    }

    /**
     * ステートを抜けた際の処理を行う。
     */
    @Override
    public void exitState() {
        TjetLog.i(CLASSNAME, "exit state.");
    }

    /**
     * 受信中止を実行する。
     * 
     * @return 遷移先ステートID
     */
    @Override
    public int cancel() {
        TjetLog.w(CLASSNAME, "cancel() received. Receive Objects canceled.");

        ReceivingObjInfo.getInstance().resetReceivedFileCnt();

        getAppNotify().onCancelCompleted();
        // Cancel resets the received-file count, confirms to the app and releases control before
        // moving to state 48.
        getCtrlRequest().release();
        return 48;
    }

    /**
     * 接続断要求時の処理を行う。 保存ファイルをクローズする。
     * 
     * @param param
     *            イベント情報
     * @return 遷移先ステートID
     */
    @Override
    public int evtObexDisconnectReceived(final JetObexEventParam param) {
        TjetLog.w(CLASSNAME, "evtObexDisconnectReceived() start. "
                + "JETOBEX_EVENT_DISCONNECT_RECEIVED received.");
        final ReceivingObjInfo recvInfo = ReceivingObjInfo.getInstance();
        // The save stream opened on entry is closed before moving to state 458.
        recvInfo.closeStream();
        return 458;
    }

    /**
     * 保存先フォルダ空き容量のチェックを行う。（50MBの余裕を持つ）
     * 
     * 
     * @param savePath
     *            保存先パス
     * @param fileSize
     *            保存ファイルサイズ
     * @return true:空き容量あり false:空き容量なし
     */

    private boolean checkFreeDiskSpace(final String savePath, final long fileSize) {
        boolean result = true;
        final File path = new File(savePath);
        final long freeSpace = path.getUsableSpace();
        TjetLog.w(CLASSNAME, "checkFreeDiskSpace(). path =" + savePath + ",fileSize ="
                + fileSize + "bytes,free space =" + freeSpace + "bytes.");

        // Free space must be strictly greater. With a 1,000,000-byte file, exactly 53,428,800
        // bytes free fails the check.
        if ((minimumFreeSpace + fileSize) < freeSpace) {
            result = true;
        } else {
            result = false;
        }
        return result;
    }
}
