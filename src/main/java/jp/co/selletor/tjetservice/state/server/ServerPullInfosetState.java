/*
 * Prepares the object that a PC pulls from this device and hands its description to the OBEX
 * layer. On entry it reads the shared SendingObjInfo singleton and branches three ways. A
 * capability type gets a freshly built Capability document, and the name telecom/pb/0.vcf gets the
 * owner vCard loaded through ContentLoader. Any other request is refused with RESP_FORBIDDEN.
 * After a successful setObjInfo the state waits for the set-objinfo-completed event, and a zero
 * result there moves to state 456. Failures report to the app, answer the peer with an OBEX
 * response code where one is sent, and move to state 452 or 48.
 */
package jp.co.selletor.tjetservice.state.server;

import android.content.Context;
import android.net.Uri;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import jp.co.selletor.tjetservice.state.Capability;
import jp.co.selletor.tjetservice.state.IAppNotify;
import jp.co.selletor.tjetservice.state.IJetCtrlRequest;
import jp.co.selletor.tjetservice.state.IJetObexRequest;
import jp.co.selletor.tjetservice.state.JetObexEventParam;
import jp.co.selletor.tjetservice.state.SendingObjInfo;
import jp.co.selletor.tjetservice.state.TjetLog;
import jp.co.selletor.tjetservice.state.TjetServiceConstants;
import jp.co.selletor.tjetservice.state.TjetState;
import jp.co.selletor.tjetservice.state.UnsupportedFileException;
import jp.co.selletor.tjetservice.state.mime.ContentLoader;
import jp.co.selletor.tjetservice.state.mime.TjetObjInfo;

/**
 * TJetService状態管理：サーバ側Pull送信対象準備完了状態
 * 
 */
public class ServerPullInfosetState extends TjetState {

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
    public ServerPullInfosetState(final Context context, final IAppNotify appNotify,
            final IJetCtrlRequest ctrlRequest, final IJetObexRequest obexRequest) {
        super(context, appNotify, ctrlRequest, obexRequest);
    }

    /**
     * ステートに入った際の処理を行う。PCから指定された同期対象をSetObjInfoに設定する。
     * 
     * @return 遷移先ステートID
     */
    @Override
    public int enterState() {

        TjetLog.i(CLASSNAME, "enter state.");
        // An unchecked exception from setSendObject is caught below and becomes JET_ERR_SYSTEM and
        // state 452; unlike the branches inside setSendObject, this path sends no OBEX response to
        // the peer.
        int nextState = 0;
        try {
            nextState = setSendObject();
        } catch (final Exception e) {
            TjetLog.e(CLASSNAME, "setSendObject() failed.", e);
            final String msg = CLASSNAME + " setSendObject() failed. " + e.getMessage();
            getAppNotify().onError(TjetServiceConstants.JET_ERR_SYSTEM, msg);
            nextState = 452;
        }
        return nextState;
    }

    /**
     * SetObjinfoに設定する。
     * 
     * @return 遷移先ステートID
     */
    private int setSendObject() {
        int nextState = 0;
        final SendingObjInfo sendInfo = SendingObjInfo.getInstance();
        // The capability check runs first, so a capability type is served whatever its name. The
        // vCard name is compared case-insensitively, so TELECOM/PB/0.VCF also matches.
        if (Capability.isCapability(sendInfo.getType())) {
            // capability.xmlの場合の処理
            nextState = setSendCapabilityObject(sendInfo);
        } else if ("telecom/pb/0.vcf".equalsIgnoreCase(sendInfo.getName())) {
            // 0.vCardの場合の処理
            nextState = setSendingOwnerVCardObject(sendInfo);
        } else {
            TjetLog.w(CLASSNAME, "GET avaiable only owner vCard or capability object.");
            // The peer gets RESP_FORBIDDEN, but this branch sends no onError to the app.
            getObexRequest().response(IJetObexRequest.RESP_FORBIDDEN, IJetObexRequest.OPP_CONNECTIONID);
            nextState = 452;
        }
        return nextState;
    }

    /**
     * SetObjinfoにオーナーvCardを設定する。
     * 
     * @param sendInfo
     *            送信オブジェクト情報
     * @return 遷移先ステートID
     */
    private int setSendingOwnerVCardObject(final SendingObjInfo sendInfo) {

        final ContentLoader loader = ContentLoader.getInstance();
        int nextState = 0;
        // A null URI means no owner vCard was found; that case drops to the outer else and answers
        // RESP_NOT_FOUND.
        final Uri ownerUri = loader.getOwnerVCardUri();
        if (ownerUri != null) {
            TjetObjInfo objInfo = null;
            try {
                // The early return below keeps a null objInfo from reaching initSendInfo when the
                // loader rejects the file type.
                objInfo = loader.getObjInfo(ownerUri);
            } catch (final UnsupportedFileException e) {
                TjetLog.e(CLASSNAME, "UnsupportedFileException", e);
                final String msg = CLASSNAME + " UnsupportedFileException " + e.getMessage();
                getAppNotify().onError(TjetServiceConstants.JET_ERR_FILE_NOT_SUPPORTED, msg);
                getObexRequest().response(IJetObexRequest.RESP_NOT_FOUND, IJetObexRequest.OPP_CONNECTIONID);
                nextState = 452;
                return nextState;
            }

            // A false result from initSendInfo is handled as an invalid owner vCard, with
            // JET_ERR_OBJECT_NOT_FOUND to the app and RESP_NOT_FOUND to the peer.
            if (sendInfo.initSendInfo(objInfo)) {
                sendInfo.setSourceUri(ownerUri);
                try {
                    // The source stream is stored in the shared info before setObjInfo, because
                    // ServerPullSendingState reads packets from it. Any failure here ends in state
                    // 452 after an OBEX error response.
                    final InputStream in = loader.getContent(ownerUri);
                    sendInfo.setSouceStream(in);

                    // With no trailing command, ServerPullSendingState reports progress to the app
                    // after every packet; the capability path sets true and so suppresses those
                    // reports.
                    sendInfo.setHasTrailingCommand(false);
                    getObexRequest().setObjInfo(objInfo, IJetObexRequest.OPP_CONNECTIONID);
                    TjetLog.i(CLASSNAME, "Send objInfo set. Waiting response.");
                    // This first progress report uses the sent size already held in the shared
                    // info, before any data has gone out.
                    getAppNotify().onProgress(sendInfo.getType(), sendInfo.getSourceUri(),
                            sendInfo.getTotalSize(), sendInfo.getSentSize(), sendInfo.getName());
                    TjetLog.i(CLASSNAME, "Send objInfo set. Waiting response.");
                    nextState = 0;
                } catch (final FileNotFoundException e) {
                    TjetLog.e(CLASSNAME, "FileNotFoundException", e);
                    final String msg = CLASSNAME + " FileNotFoundException " + e.getMessage();
                    getAppNotify().onError(TjetServiceConstants.JET_ERR_OBJECT_NOT_FOUND, msg);
                    // File-not-found maps to JET_ERR_OBJECT_NOT_FOUND and RESP_NOT_FOUND. Other
                    // I/O errors map to JET_ERR_SYSTEM and RESP_SERVER_ERROR.
                    getObexRequest().response(IJetObexRequest.RESP_NOT_FOUND, IJetObexRequest.OPP_CONNECTIONID);
                    nextState = 452;
                } catch (final IOException e) {
                    TjetLog.e(CLASSNAME, "IOException", e);
                    final String msg = CLASSNAME + " IOException " + e.getMessage();
                    getAppNotify().onError(TjetServiceConstants.JET_ERR_SYSTEM, msg);
                    getObexRequest().response(IJetObexRequest.RESP_SERVER_ERROR, IJetObexRequest.OPP_CONNECTIONID);
                    nextState = 452;
                } catch (final UnsupportedFileException e) {
                    TjetLog.e(CLASSNAME, "UnsupportedFileException", e);
                    final String msg = CLASSNAME + " UnsupportedFileException " + e.getMessage();
                    getAppNotify().onError(TjetServiceConstants.JET_ERR_FILE_NOT_SUPPORTED, msg);
                    getObexRequest().response(IJetObexRequest.RESP_NOT_FOUND, IJetObexRequest.OPP_CONNECTIONID);
                    nextState = 452;
                }

            } else {
                TjetLog.w(CLASSNAME, "Owner vCard is invalid.");
                final String msg = CLASSNAME + " cannot get Object Uri.";
                getAppNotify().onError(TjetServiceConstants.JET_ERR_OBJECT_NOT_FOUND, msg);
                getObexRequest().response(IJetObexRequest.RESP_NOT_FOUND, IJetObexRequest.OPP_CONNECTIONID);
                nextState = 452;
            }
        } else {
            TjetLog.w(CLASSNAME, "Owner vCard cannot found.");
            final String msg = CLASSNAME + " Thre is no object in Object list.";
            getAppNotify().onError(TjetServiceConstants.JET_ERR_OBJECT_NOT_FOUND, msg);
            getObexRequest().response(IJetObexRequest.RESP_NOT_FOUND, IJetObexRequest.OPP_CONNECTIONID);
            nextState = 452;
        }
        return nextState;
    }

    /**
     * Capabilityを設定する。
     * 
     * @param sendInfo
     *            送信オブジェクト情報
     * @return 遷移先ステートID
     */
    private int setSendCapabilityObject(final SendingObjInfo sendInfo) {
        // The document's length becomes the total size that ServerPullSendingState compares with
        // the sent size to decide when the last packet has gone.
        final Capability cap = new Capability();
        sendInfo.setName("capability.xml");
        sendInfo.setType("x-obex/capability");
        sendInfo.setTotalSize(cap.getLength());
        sendInfo.setSouceStream(cap.getStream());
        sendInfo.setHasTrailingCommand(true);
        // getSendInfo is called only after the name, type, size and stream above are set. Unlike
        // the vCard path, this path sends no onProgress.
        final TjetObjInfo objInfo = sendInfo.getSendInfo();
        getObexRequest().setObjInfo(objInfo, IJetObexRequest.OPP_CONNECTIONID);
        TjetLog.i(CLASSNAME, "Send objInfo set. Waiting response.");
        return 0;
    }

    /**
     * ステートを抜けた際の処理を行う。
     */
    @Override
    public void exitState() {
        TjetLog.i(CLASSNAME, "exit state.");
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
        // Reports the current totals from the shared send info and leaves the state unchanged.
        getAppNotify().onProgress(sendInfo.getType(), sendInfo.getSourceUri(),
                sendInfo.getTotalSize(), sendInfo.getSentSize(), sendInfo.getName());
        return 0;
    }

    /**
     * JETOBEX_EVENT_SET_OBJINFO_COMPLETEDイベントを契機に、ファイル送信状態に遷移する。
     * 
     * @param param
     *            イベント情報
     * @param objinfo
     *            SetObjInfoしたファイル情報
     * @return 遷移先ステートID
     */
    @Override
    public int evtObexObjinfoCompleted(final JetObexEventParam param,
            final TjetObjInfo objinfo) {
        TjetLog.i(CLASSNAME, "evtObexObjinfoCompleted() start. "
                + "JETOBEX_EVENT_SET_OBJINFO_COMPLETED received.");

        int nextState = 0;
        if (param == null) {
            TjetLog.e(CLASSNAME, "evtObexObjinfoCompleted(): param == null.");
            // A null event yields -99 without notifying the app.
            return -99;
        }
        TjetLog.i(CLASSNAME, "evtObexObjinfoCompleted() param=" + param.toString()
                + ", TjetObjInfo=" + objinfo.toString());
        final byte result = param.getResult();
        switch (result) {
            case 0:
                TjetLog.i(CLASSNAME, "objInfo set completed.");
                // A zero result moves to state 456. Any other result is converted by
                // obexErrToAppErr, reported with its hex value, and moves to state 48.
                nextState = 456;
                break;
            default:
                TjetLog.w(CLASSNAME, "JETOBEX_setObjInfo failed.");
                getAppNotify().onError(obexErrToAppErr(result),
                        CLASSNAME + " JETOBEX_EVENT_SET_OBJINFO_COMPLETED result=0x"
                                + Integer.toHexString(result));
                nextState = 48;
                break;
        }
        return nextState;
    }

    /**
     * 送信中止を実行する。
     * 
     * @return 遷移先ステートID
     */
    @Override
    public int cancel() {
        TjetLog.w(CLASSNAME, "cancel() received. Send Objects canceled.");
        // Cancel is confirmed and control released at once, because sendObjData is only called
        // later, in the sending state.
        getAppNotify().onCancelCompleted();
        getCtrlRequest().release();
        return 48;
    }

}
