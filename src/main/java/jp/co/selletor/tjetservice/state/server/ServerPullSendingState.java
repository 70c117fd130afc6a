/*
 * Streams the pulled object to the peer packet by packet and then closes the exchange. Entry sends
 * the first packet read from the source stream held in the shared SendingObjInfo. Each
 * send-completed event with result 0 adds the reported length to the sent size and sends the next
 * packet, until the total is reached. The state then waits for the exchange-completed event, which
 * closes the stream, reports onSendCompleted, and moves to state 452. A waiting flag on the shared
 * buffer records whether a packet is still with OBEX, so cancel and exitState only call the OBEX
 * cancel when one is outstanding.
 */
package jp.co.selletor.tjetservice.state.server;

import android.content.Context;
import android.net.Uri;

import java.io.EOFException;
import java.io.InputStream;

import jp.co.selletor.tjetservice.state.IAppNotify;
import jp.co.selletor.tjetservice.state.IJetCtrlRequest;
import jp.co.selletor.tjetservice.state.IJetObexRequest;
import jp.co.selletor.tjetservice.state.JetObexEventParam;
import jp.co.selletor.tjetservice.state.SendingObjInfo;
import jp.co.selletor.tjetservice.state.TjetLog;
import jp.co.selletor.tjetservice.state.TjetServiceConstants;
import jp.co.selletor.tjetservice.state.TjetState;

/**
 * TJetService状態管理：サーバ側Pull送信状態
 * 
 */
public class ServerPullSendingState extends TjetState {

    /** クラス名称 */
    private final String CLASSNAME = this.getClass().getSimpleName();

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
    public ServerPullSendingState(final Context context, final IAppNotify appNotify,
            final IJetCtrlRequest ctrlRequest, final IJetObexRequest obexRequest) {
        super(context, appNotify, ctrlRequest, obexRequest);
    }

    /**
     * ステートに入った際の処理を行う。最初のパケットの送信を開始する。
     * 
     * @return 遷移先ステートID
     */
    @Override
    public int enterState() {
        TjetLog.i(CLASSNAME, "enter state.");

        return sendPacketObject();
    }

    /**
     * オブジェクト送信要求を実行する。
     * 
     * @return 遷移先ステートID
     */
    private int sendPacketObject() {
        int nextState = 0;
        final SendingObjInfo sendInfo = SendingObjInfo.getInstance();
        // Packets are capped at this size, and the last packet shrinks to what remains. For
        // example, a total of 10000 with 0 sent gives one packet of 10000 bytes.
        int packetSize = 4193946;
        final long totalSize = sendInfo.getTotalSize();
        final long sentSize = sendInfo.getSentSize();
        // The difference is compared as a long before the cast, so the int cast only receives a
        // value below the cap.
        if ((totalSize - sentSize) < packetSize) {
            packetSize = (int)(totalSize - sentSize);
        }
        TjetLog.d(CLASSNAME, "totalSize=" + totalSize + ",sentSize=" + sentSize + ",packetSize = "
                + packetSize);
        final InputStream sourceStream = sendInfo.getSourceStream();
        final byte[] buf = sendInfo.getBuffer();
        try {
            int readSize = 0;
            // read may return fewer bytes than requested, so the loop fills the buffer until a
            // full packet is in. A -1 before that means the source ended early and is raised as
            // EOFException.
            while (readSize < packetSize) {
                final int n = sourceStream.read(buf, readSize, packetSize - readSize);
                if (n < 0) {
                    throw new EOFException();
                }
                readSize += n;
            }
            TjetLog.d(CLASSNAME, "Sending obj data. length =" + packetSize);
            getObexRequest().sendObjData(packetSize, buf, IJetObexRequest.OPP_CONNECTIONID);
            // The buffer is marked as in flight only after sendObjData returns; doCancel and the
            // send-completed handler rely on this flag.
            sendInfo.setWaiting(buf, true);
            nextState = 0;
        } catch (final Exception e) {
            // A read or send failure closes the stream, reports JET_ERR_SYSTEM and moves to state
            // 48 without marking the buffer as waiting.
            TjetLog.w(CLASSNAME, "sourceStream.read() failed.");
            sendInfo.closeStream();
            getAppNotify().onError(TjetServiceConstants.JET_ERR_SYSTEM, CLASSNAME
                    + " send file loading failed.");
            nextState = 48;
        }
        return nextState;
    }

    /**
     * ステートを抜けた際の処理を行う。送信待ちのデータがあれば中止する。
     */
    @Override
    public void exitState() {
        TjetLog.i(CLASSNAME, "exit state.");

        // Leaving the state for any reason cancels a packet that OBEX still holds.
        doCancel();
    }

    /**
     * 進捗確認機能を実行する。
     * 
     * @return 遷移先ステートID
     */
    @Override
    public int getProgress() {
        TjetLog.w(CLASSNAME, "getProgress() start.");

        final SendingObjInfo sendInfo = SendingObjInfo.getInstance();
        getAppNotify().onProgress(sendInfo.getType(), sendInfo.getSourceUri(),
                sendInfo.getTotalSize(), sendInfo.getSentSize(), sendInfo.getName());
        return 0;
    }

    /**
     * 送信中止を実行する。
     * 
     * @return 遷移先ステートID
     */
    @Override
    public int cancel() {
        TjetLog.w(CLASSNAME, "cancel() received. Send Objects canceled.");
        doCancel();
        // Returns 0 after asking OBEX to cancel. The -125 result, logged as cancelled, is handled
        // in the completion events, which report onCancelCompleted and move to state 48.
        return 0;
    }

    /**
     * 中止処理を実行する。JETOBEXに中止指示を出す。
     */
    private void doCancel() {
        final SendingObjInfo sendInfo = SendingObjInfo.getInstance();
        final byte[] data = sendInfo.getBuffer();
        // Cancel is sent only when a packet is outstanding, and the flag is cleared so that a
        // second call does nothing.
        if (sendInfo.isWaiting(data)) {
            getObexRequest().cancel(data);
            sendInfo.setWaiting(data, false);
        }
    }

    /**
     * ファイル送信完了通知。 未送信のパケットがあれば続けて送信し、すべて送信し終えた場合は
     * JETOBEX_EVENT_OBJECT_EXCHANGE_COMPLETEDを待つ。
     * 
     * @param param
     *            イベント情報
     * @param data
     *            送信データ
     * @return 遷移先ステートID
     */
    @Override
    public int evtObexSendCompleted(final JetObexEventParam param, final byte[] data) {
        final SendingObjInfo sendInfo = SendingObjInfo.getInstance();

        TjetLog.i(CLASSNAME, "evtObexSendCompleted() start. JETOBEX_EVENT_SEND_COMPLETED received.");

        int nextState = 0;
        if (param == null) {
            TjetLog.e(CLASSNAME, "evtObexSendCompleted(): param == null.");
            sendInfo.closeStream();
            return 452;
        }
        TjetLog.i(CLASSNAME, "evtObexObjinfoCompleted() param=" + param.toString() + ", data="
                + data);
        // The flag is cleared before the result is examined, so a later doCancel does not cancel
        // this buffer whatever the outcome.
        sendInfo.setWaiting(data, false);
        final byte result = param.getResult();
        switch (result) {
            case -125:
                TjetLog.w(CLASSNAME, "JETOBEX_sendObj gets JETOBEX_ERR_CANCELLED.");
                sendInfo.closeStream();
                getAppNotify().onCancelCompleted();
                nextState = 48;
                break;
            case -128:
            case -124:
                TjetLog.w(CLASSNAME, "JETOBEX_sendObj gets JETOBEX_ERR_SYSTEM/TIMEOUTED.");
                // After a result logged as system error or timeout, the stream is closed but the
                // state is kept, and the exchange-completed event decides the next state.
                sendInfo.closeStream();
                // JETOBEX_EVENT_OBJECT_EXCHANGE_COMPLETEDを待つので何もしない
                TjetLog.d(CLASSNAME, "waiting JETOBEX_EVENT_OBJECT_EXCHANGE_COMPLETED.");
                break;
            case -126:
            case -123:
            case -121:
                // These results leave the state unchanged and send no further packet.
                nextState = 0;
                break;
            case 0:
                final int len = param.getLength();
                // Progress follows the length OBEX reports in the event, not the packet size that
                // was requested.
                sendInfo.addSentSize(len);

                if (!sendInfo.getHasTrailingCommand()) {
                    getAppNotify().onProgress(sendInfo.getType(), sendInfo.getSourceUri(),
                            sendInfo.getTotalSize(), sendInfo.getSentSize(), sendInfo.getName());
                }
                // With <= an overshoot also counts as done. For example, a total of 5000 after one
                // 5000-byte packet waits for exchange completion instead of reading again.
                if (sendInfo.getTotalSize() <= sendInfo.getSentSize()) {
                    TjetLog.d(CLASSNAME, "1file send completed. waiting "
                            + "JETOBEX_EVENT_OBJECT_EXCHANGE_COMPLETED.");
                    nextState = 0;
                } else {
                    // 未送信パケットがある場合
                    TjetLog.d(CLASSNAME, "more paket to send.");
                    // The next packet's outcome becomes this event's result, so a read failure
                    // there moves to state 48.
                    nextState = sendPacketObject();
                }
                break;
            default:
                TjetLog.w(CLASSNAME, "JETOBEX_sendObj failed.");
                sendInfo.closeStream();
                getAppNotify().onError(obexErrToAppErr(result),
                        CLASSNAME + " JETOBEX_EVENT_SEND_COMPLETED result=0x"
                                + Integer.toHexString(result));
                nextState = 48;
                break;
        }
        return nextState;
    }

    /**
     * 送信終了通知処理を実行する。送信終了をアプリに通知する。
     * 
     * @param param
     *            イベント情報
     * @return 遷移先ステートID
     */
    @Override
    public int evtObexExchangeCompleted(final JetObexEventParam param) {
        final SendingObjInfo sendInfo = SendingObjInfo.getInstance();
        final IAppNotify appNotify = getAppNotify();
        TjetLog.i(CLASSNAME, "evtObexExchangeCompleted() start. "
                + "JETOBEX_EVENT_OBJECT_EXCHANGE_COMPLETED received.");

        int nextState = 0;
        if (param == null) {
            TjetLog.e(CLASSNAME, "evtObexExchangeCompleted(): param == null.");
            sendInfo.closeStream();
            return 452;
        }
        TjetLog.i(CLASSNAME, "evtObexExchangeCompleted() param=" + param.toString());

        final byte result = param.getResult();

        switch (result) {
            case -125:
                TjetLog.w(CLASSNAME, "JETOBEX_sendObj gets JETOBEX_ERR_CANCELLED.");
                sendInfo.closeStream();

                appNotify.onCancelCompleted();
                nextState = 48;
                break;
            case -128:
            case -124:
                TjetLog.w(CLASSNAME, "JETOBEX_sendObj returns JETOBEX_ERR_SYSTEM/TIMEOUTED.");
                sendInfo.closeStream();

                // Unlike the send-completed handler, a system error or timeout here ends with -99.
                nextState = -99;
                break;
            case -126:
            case -123:
            case -121:
                nextState = 0;
                break;
            case 0:

                // The stream is closed first, and the notifications use only the stored type, URI,
                // size and name.
                sendInfo.closeStream();
                final String type = sendInfo.getType();
                final Uri uri = sendInfo.getSourceUri();
                final long size = sendInfo.getTotalSize();
                final String name = sendInfo.getName();
                appNotify.onSendCompleted(type, uri, size, name, true);
                // Exchange mode is set by ServerPushReceiveInfoState when the received name is
                // telecom/pb/0.vcf, and then onExchangeCompleted follows the send report.
                if (sendInfo.isExchangeMode()) {
                    appNotify.onExchangeCompleted();
                }
                nextState = 452;
                break;

            default:
                sendInfo.closeStream();
                appNotify.onError(obexErrToAppErr(result),
                        CLASSNAME + " JETOBEX_EVENT_OBJECT_EXCHANGE_COMPLETED result=0x"
                                + Integer.toHexString(result));
                nextState = 48;
                break;
        }
        return nextState;
    }
}
