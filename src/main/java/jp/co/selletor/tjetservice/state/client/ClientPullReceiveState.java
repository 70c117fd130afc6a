/*
 * Receives one object pulled from the remote side over the OPP connection, one packet at a time,
 * into the save stream of the shared ReceivingObjInfo singleton. enterState asks for the first
 * packet. Each receive-completed event writes the data and asks for another packet while the
 * received count is below the total size. The exchange-completed event closes the stream, then
 * either deletes a short file or saves it through ContentSaver and tells the app. Cancel and exit
 * cancel every buffer still marked waiting, while release and error events delete the partial file
 * and tell the app; every handler returns an int that the caller takes as the next state.
 */
package jp.co.selletor.tjetservice.state.client;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;
import java.io.OutputStream;

import jp.co.selletor.tjetservice.state.IAppNotify;
import jp.co.selletor.tjetservice.state.IJetCtrlRequest;
import jp.co.selletor.tjetservice.state.IJetObexRequest;
import jp.co.selletor.tjetservice.state.JetCtrlEventParam;
import jp.co.selletor.tjetservice.state.JetObexEventParam;
import jp.co.selletor.tjetservice.state.ReceivingObjInfo;
import jp.co.selletor.tjetservice.state.SendingObjInfo;
import jp.co.selletor.tjetservice.state.TjetLog;
import jp.co.selletor.tjetservice.state.TjetServiceConstants;
import jp.co.selletor.tjetservice.state.TjetState;
import jp.co.selletor.tjetservice.state.mime.ContentSaver;

/**
 * PULL受信クライアントの stateを定義します。.
 *
 */
public class ClientPullReceiveState extends TjetState {

    /** クラス名. */
    private final String CLASSNAME = this.getClass().getSimpleName();

    /**
     * コンストラクタ.
     * @param context context.
     * @param appNotify Appへの通知.
     * @param ctrlRequest JETCTRLへのリクエスト.
     * @param obexRequest JETOBEXへのリクエスト.
     */
    public ClientPullReceiveState(Context context,
                        IAppNotify appNotify,
                        IJetCtrlRequest ctrlRequest,
                        IJetObexRequest obexRequest) {
        super(context, appNotify, ctrlRequest, obexRequest);
    }

    /**
     * State突入時処理
     */
    @Override
    public int enterState() {
        TjetLog.i(CLASSNAME, "enter state.");

        // オプジェクトの受信
        ReceivingObjInfo recvInfo = ReceivingObjInfo.getInstance();
        // The buffer comes from the shared ReceivingObjInfo and is marked waiting once the request
        // is issued. doCancel and evtObexReceiveCompleted use that mark to tell which buffers
        // still have a receive pending.
        byte[] buf = recvInfo.getBuffer();
        // The request size 4193946 is the same bound that saveReceivedPacket uses to reject
        // lengths, so the two values have to change together.
        getObexRequest().receiveObjData(4193946, buf, IJetObexRequest.OPP_CONNECTIONID);
        recvInfo.setWaiting(buf, true);

        return 0;
    }

    /**
     * State エグジット時処理.
     */
    @Override
    public void exitState() {
        TjetLog.i(CLASSNAME, "exit state.");
        // Leaving the state cancels any receive still marked waiting, so no buffer is left pending
        // with the transport after a state change.
        doCancel();
    }

    /**
     * 進捗要求.
     * @return 次のstate.
     */
    @Override
    public int getProgress() {
        String sFunc = "getProgress()";
        TjetLog.w(CLASSNAME, sFunc + " start.");
        ReceivingObjInfo recvInfo = ReceivingObjInfo.getInstance();

        // Reports the current counters without changing them. saveReceivedPacket makes the same
        // call after a write when isProgressRequest is set.
        getAppNotify().onProgress(recvInfo.getType(), recvInfo.getSaveUri(),
                recvInfo.getTotalSize(), recvInfo.getReceivedSize(), recvInfo.getName());

        return 0;
    }

    /**
     * キャンセル要求
     * @return 次のstate.
     */
    @Override
    public int cancel() {
        String sFunc = "cancel()";
        TjetLog.w(CLASSNAME, sFunc + " received. Send Objects canceled.");
        // Only issues the cancel and returns 0. The outcome arrives later as a receive-completed
        // or exchange-completed event with result -125, and that event deletes the file and calls
        // onCancelCompleted.
        doCancel();
        return 0;
    }


    /**
     * 受信してるオブジェクトのキャンセル処理
     */
    private void doCancel() {
        ReceivingObjInfo recvInfo = ReceivingObjInfo.getInstance();
        byte[][] bufs = recvInfo.getBuffers();
        // Only buffers still marked waiting are cancelled and then unmarked. Calling cancel and
        // then exitState therefore cancels each buffer once.
        for (byte[] b : bufs) {
            if(recvInfo.isWaiting(b)) {
                getObexRequest().cancel(b);
                recvInfo.setWaiting(b, false);
            }
        }
    }

    /**
     * Event Receive. JET_CBK_SUBTYPE_EVT_RELEASE
     * @param param CTRLイベント通知パラメータ
     * @param origin 切断元
     * @param stopped 停止情報
     * @return 次のstate.
     */
    @Override
    public int evtRelease(JetCtrlEventParam param, byte origin, byte stopped) {
        String sFunc = "evtRelease()";
        TjetLog.i(CLASSNAME, sFunc + " start. JET_CBK_SUBTYPE_EVT_RELEASE received.");
        // 失敗イベント。受信サーバーServerPull送信ステート時は失敗ファイルは削除する。
        ReceivingObjInfo recvInfo = ReceivingObjInfo.getInstance();
        // The partly written file is deleted before the app is told of the disconnect, and then 38
        // is returned.
        recvInfo.cleanupFailedFile();
        TjetLog.d(CLASSNAME, "call App notify: onDisconnected()");
        getAppNotify().onDisconnected();
        return 38;
    }

    /**
     * Event Receive. JET_CBK_SUBTYPE_EVT_ERROR
     * @param param CTRLイベント通知パラメータ
     * @return 次のstate.
     */
    @Override
    public int evtError(JetCtrlEventParam param) {
        int next = 0;
        String sFunc = "evtError()";
        TjetLog.i(CLASSNAME, sFunc + " start. JET_CBK_SUBTYPE_EVT_ERROR received.");

        // 失敗イベント。受信サーバーServerPush,ServerPull送信ステート時は失敗ファイルは削除する。
        byte ret = param.getResult();
        // Results 0 and -96 change nothing and return 0. Result -95 deletes the partial file
        // without telling the app and returns -99. Any other result deletes the file, reports the
        // code mapped by ctrlErrToAppErr and returns 351.
        switch (ret) {
        case -96:
        case 0:
            break;
        case -95:
            ReceivingObjInfo recvInfo = ReceivingObjInfo.getInstance();
            recvInfo.cleanupFailedFile();
            next = -99;
            break;
        default:
            ReceivingObjInfo.getInstance().cleanupFailedFile();
            // The negative byte is widened to int before hex formatting, so a result of -2 appears
            // as "fffffffe".
            getAppNotify().onError(
                    ctrlErrToAppErr(ret),
                    CLASSNAME + " JET_CBK_SUBTYPE_EVT_ERROR"
                            + " result=0x" + Integer.toHexString(ret));
            next = 351;
            break;
        }
        return next;
    }

    /**
     * Event Receive. JETOBEX_EVENT_RECEIVE_COMPLETED
     * @param param OBEXイベント通知パラメータ
     * @param data 受信データ
     * @return 次のstate.
     */
    @Override
    public int evtObexReceiveCompleted(JetObexEventParam param, byte[] data) {
        String sFunc = "evtObexReceiveCompleted()";
        int nextState = 0;
        TjetLog.i(CLASSNAME, sFunc + " start. JETOBEX_EVENT_RECEIVE_COMPLETED received.");
        if(param == null) {
            TjetLog.e( CLASSNAME, "evtObexObjinfoReceived(): param == null." );
            return nextState;
        }
        TjetLog.i(CLASSNAME, sFunc + " param=" + param.toString() + ", data=" + data);
        ReceivingObjInfo recvInfo = ReceivingObjInfo.getInstance();
        // The waiting mark is cleared before the result is checked, so a later doCancel skips this
        // buffer whatever the result was.
        recvInfo.setWaiting(data, false);

        // パラメータ確認
        byte ret = param.getResult();
        // Result 0 saves the packet. Result -125 is the finished cancel, which deletes the file,
        // calls onCancelCompleted and returns 356. Any other result returns 0 without asking for
        // another packet.
        switch (ret) {
        case 0:
            //受信データの保存
            nextState = saveReceivedPacket(param, data);
            break;
        case -125:
            TjetLog.w(CLASSNAME, "JETOBEX_receiveObj returns JETOBEX_ERR_CANCELLED. Successfully canceled.");
            recvInfo.cleanupFailedFile();
            getAppNotify().onCancelCompleted();
            nextState = 356;
            break;
        default:
            // 何もしない。
            TjetLog.w(CLASSNAME, "invalid result.　keep server waiting.");
            nextState = 0;
            break;
        }
        return nextState;
    }

    /**
     * Writes the first getLength() bytes of data to the save stream, and requests the next packet
     * while bytes remain. Lengths below 0 or above 4193946 are dropped without writing anything.
     * On an IOException nothing further is requested, the app is told and 351 is returned. On a
     * missing stream, nothing further is requested and 0 is returned.
     * Completion is judged by received size, not by the event. Example: with a total of 10000
     * bytes and 4000 received, a 4000-byte packet brings the count to 8000 and another receive is
     * issued. A following 2000-byte packet reaches 10000, so no request is made and the file is
     * finished on the exchange-completed event.
     */
    private int saveReceivedPacket(JetObexEventParam param, byte[] data) {
        int nextState = 0;
        byte ret = param.getResult();

        int numsend = param.getLength();
        if(numsend < 0 || numsend > 4193946) {
            TjetLog.w(CLASSNAME, "invalid receive length=" + numsend);
            return nextState;
        }
        OutputStream saveStream = null;
        ReceivingObjInfo recvInfo = ReceivingObjInfo.getInstance();
        saveStream = recvInfo.getSaveStream();
        if(saveStream != null) {
            try {
                saveStream.write(data, 0, numsend);
                // The length is recorded against the buffer that carried it. It is also added to
                // the running total that both this method and evtObexExchangeCompleted compare
                // with getTotalSize.
                recvInfo.setReceivedLength(data, numsend);
                recvInfo.addReceivedSize(numsend);
                if(recvInfo.isProgressRequest()) {
                    getAppNotify().onProgress(recvInfo.getType(), recvInfo.getSaveUri(),
                            recvInfo.getTotalSize(), recvInfo.getReceivedSize(), recvInfo.getName());
                }
                // 完了もしくは次の受信を準備する（受信したサイズをチェック）
                if(recvInfo.getTotalSize() > recvInfo.getReceivedSize()) {
                    if(ret == 0) {
                        // 残サイズがあり、結果がOKのときは次の受信
                        TjetLog.i(CLASSNAME, "get next packet.");
                        byte[] buf = recvInfo.getBuffer();
                        getObexRequest().receiveObjData(4193946, buf, IJetObexRequest.OPP_CONNECTIONID);
                        recvInfo.setWaiting(buf, true);
                        nextState = 0;
                    } else {
                        // 結果がOK以外のときは失敗ファイルを削除する。
                        TjetLog.i(CLASSNAME, "CNL disconnected. Delete failed file.");
                        ReceivingObjInfo.getInstance().cleanupFailedFile();
                        nextState = 0;
                    }
                } else {
                    // 受信が終わっているので、処理を抜ける
                    TjetLog.i(CLASSNAME, "1 object receive completed. wait EXCHANGE_COMPLETE.");
                    nextState = 0;
                }
            } catch (IOException e) {
                // 失敗時は削除しない
                TjetLog.e(CLASSNAME, "failed to write receive data to stream.", e);
                // The stream is closed so that no further writes go to it, but the file stays in
                // place. The app gets JET_ERR_SAVE_FAILED with the object name.
                recvInfo.closeStream();
                getAppNotify().onError(
                        TjetServiceConstants.JET_ERR_SAVE_FAILED,
                        recvInfo.getName() + " save failed.");
                nextState = 351;
            }
        } else {
            TjetLog.e(CLASSNAME, "failed to get saveStream.");
        }
        return nextState;
    }

    /**
     * Event Receive. JETOBEX_EVENT_OBJECT_EXCHANGE_COMPLETED
     * @param param OBEXイベント通知パラメータ
     * @return 次のstate.
     */
    @Override
    public int evtObexExchangeCompleted(JetObexEventParam param) {
        ReceivingObjInfo recvInfo = ReceivingObjInfo.getInstance();
        IAppNotify appNotify = getAppNotify();
        String sFunc = "evtObexExchangeCompleted()";
        TjetLog.i(CLASSNAME, sFunc + " start. JETOBEX_EVENT_OBJECT_EXCHANGE_COMPLETED received.");
        if(param == null) {
            TjetLog.e( CLASSNAME, sFunc + ": param == null." );
            return 351;
        }
        TjetLog.i(CLASSNAME, sFunc + " param=" + param.toString());
        int next = 0;

        byte ret = param.getResult();
        // Results 0, -128 and -124 all finish the object in the same way and return 356. For
        // example, with a total of 10000 bytes and only 8000 received, the file is deleted and the
        // app gets no notice. When the received count reaches the total, the content is saved
        // instead.
        switch (ret) {
        case 0:
        case -128:
        case -124:
            recvInfo.closeStream();
            String type = recvInfo.getType();
            long totalSize = recvInfo.getTotalSize();
            String name = recvInfo.getName();
            long recvSize = recvInfo.getReceivedSize();

            if(totalSize > recvSize) {
                TjetLog.i(CLASSNAME, "received size=" + recvSize + ". delete imcomplete file.");
                ReceivingObjInfo.getInstance().cleanupFailedFile();
            } else {
                // A null Uri from saveContent counts as a failed save. The app gets
                // JET_ERR_SAVE_FAILED, and 356 is still returned.
                Uri saveUri = ContentSaver.getInstance().saveContent(recvInfo.getReceiveInfo(), recvInfo.getAbsolutePath());
                TjetLog.i(CLASSNAME, "saveContent(recvInfo.getReceiveInfo())=" + saveUri);
                if(saveUri != null) {
                    recvInfo.setSaveUri(saveUri);
                    appNotify.onReceiveCompleted(type, saveUri, totalSize, name, true);
                    SendingObjInfo sendInfo = SendingObjInfo.getInstance();
                    // In exchange mode the app gets onExchangeCompleted, and it comes after
                    // onReceiveCompleted.
                    if(sendInfo.isExchangeMode()) {
                        appNotify.onExchangeCompleted();
                    }
                } else {
                    getAppNotify().onError(
                            TjetServiceConstants.JET_ERR_SAVE_FAILED,
                            name + " save failed.");
                }
            }
           next = 356;
           break;
        case -125:
            TjetLog.w(CLASSNAME, "JETOBEX_receiveObj returns JETOBEX_ERR_CANCELLED. Successfully canceled.");
            ReceivingObjInfo.getInstance().cleanupFailedFile();
            getAppNotify().onCancelCompleted();
            next = 356;
            break;
        // Other results report the code mapped by obexErrToAppErr and return 351. This branch
        // neither closes the stream nor deletes the partial file.
        default:
            TjetLog.w(CLASSNAME, "JETOBEX_sendObj failed.");
            appNotify.onError(
                    obexErrToAppErr(ret),
                    CLASSNAME + " JETOBEX_EVENT_OBJECT_EXCHANGE_COMPLETED"
                            + " result=0x" + Integer.toHexString(ret));
            next = 351;
            break;
        }
        return next;
    }

    /**
     * Event Receive. JETOBEX_EVENT_ERROR_OCCURRED
     * @param param OBEXイベント通知パラメータ
     * @return 次のstate.
     */
    @Override
    public int evtObexErrorOccurred(JetObexEventParam param) {

        String sFunc = "evtObexErrorOccurred()";
        TjetLog.i(CLASSNAME, sFunc + " start. JETOBEX_EVENT_ERROR_OCCURRED received.");
        // The partial file is deleted before the report. The app always gets
        // JET_ERR_OBJECT_NOT_FOUND, and the raw result appears only in the message text.
        ReceivingObjInfo.getInstance().cleanupFailedFile();

        byte ret = param.getResult();
        getAppNotify().onError(
                TjetServiceConstants.JET_ERR_OBJECT_NOT_FOUND,
                CLASSNAME + " JETOBEX_EVENT_OBJECT_EXCHANGE_COMPLETED"
                        + " result=0x" + Integer.toHexString(ret));
        return 351;
    }

}
