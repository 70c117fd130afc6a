/*
 * Prepares the next object for a push send. It takes the current entry from the shared
 * ContentLoader list, builds its object info and opens its content stream. It stores both in the
 * SendingObjInfo singleton, then asks the transport to set the object info on the OPP connection.
 * The reply arrives in evtObexObjinfoCompleted, which returns 353 on success and otherwise closes
 * the stream, reports the error and returns 351. Each setup failure reports one error code to the
 * app and returns 351, while cancel and finishClientMode close the shared source stream.
 */
package jp.co.selletor.tjetservice.state.client;

import android.content.Context;
import android.net.Uri;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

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
 * PUSH送信クライアントの stateを定義します。.
 *
 */
public class ClientPushInfosetState extends TjetState {

    /** クラス名. */
    private final String CLASSNAME = this.getClass().getSimpleName();

    /**
     * コンストラクタ.
     * @param context context.
     * @param appNotify Appへの通知.
     * @param ctrlRequest JETCTRLへのリクエスト.
     * @param obexRequest JETOBEXへのリクエスト.
     */
    public ClientPushInfosetState(Context context,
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
        // next starts at 351, so an unchecked exception thrown from setSendObject also yields 351
        // after being reported as JET_ERR_SYSTEM.
        int next = 351;
        try {
            next = setSendObject();
        } catch (Exception e) {
            TjetLog.e(CLASSNAME, "setSendObject() failed.", e);
            getAppNotify().onError(
                    TjetServiceConstants.JET_ERR_SYSTEM, CLASSNAME + " setSendObject() failed. "
                            + e.getMessage());
        }
        return next;
    }

    /**
     * Returns 0 once the setObjInfo request is issued and the starting progress is reported, and
     * returns 351 on any failure. Failures map to these codes: an unsupported file gives
     * FILE_NOT_SUPPORTED; a null Uri, null object info or empty list gives OBJECT_NOT_FOUND; any
     * other IOException gives SYSTEM.
     */
    private int setSendObject() {
        // 格納されたオブジェクトを取得して送信
        ContentLoader loader = ContentLoader.getInstance();
        int objectNum = loader.getObjectNum();
        int next;
        if(objectNum > 0) {
            Uri uri = loader.getObjectUri();
            TjetObjInfo objinfo;
            try {
                objinfo = loader.getObjInfo(uri);
            } catch (UnsupportedFileException e) {
                TjetLog.e(CLASSNAME, "UnsupportedFileException", e);
                getAppNotify().onError(
                        TjetServiceConstants.JET_ERR_FILE_NOT_SUPPORTED, CLASSNAME + " "
                                + "UnsupportedFileException " + e.getMessage());
                return 351;
            }
            // This check runs after getObjInfo has already been called with the Uri. An
            // UnsupportedFileException from that call is handled above and never reaches this
            // point.
            if(uri == null || objinfo == null) {
                TjetLog.w(CLASSNAME, uri + " object not found. return to STATE_CLIENT_OBEX_READY.");
                getAppNotify().onError(
                        TjetServiceConstants.JET_ERR_OBJECT_NOT_FOUND, CLASSNAME + " "
                                + "cannot get Object Uri.");
                return 351;
            }
            // コンタクトに対するObjInfo.Name,Typeの指定
            SendingObjInfo sendInfo = SendingObjInfo.getInstance();
            // Exchange mode overrides the name and type before initSendInfo runs. The shared send
            // info and the transport request therefore both carry the fixed vCard name and type.
            if(sendInfo.isExchangeMode()) {
                // データ交換モードの場合はオブジェクトは自身のコンタクトとする。
                objinfo.setName("telecom/pb/0.vcf");
                objinfo.setType("text/x-vcard");
            }
            try {
                // The content is opened first. If getContent throws, the shared send info is left
                // untouched and no setObjInfo request is made. FileNotFoundException has to be
                // caught before IOException because it is a subclass.
                InputStream sourceStream = loader.getContent(uri);
                sendInfo.initSendInfo(objinfo);
                sendInfo.setSouceStream(sourceStream);
                sendInfo.setSourceUri(uri);
                // After this request the state waits for evtObexObjinfoCompleted, which decides
                // whether sending moves on.
                getObexRequest().setObjInfo(objinfo, IJetObexRequest.OPP_CONNECTIONID);
                TjetLog.i(CLASSNAME, "Send objInfo set. Waiting response.");
                getAppNotify().onProgress(sendInfo.getType(), sendInfo.getSourceUri(),
                        sendInfo.getTotalSize(), sendInfo.getSentSize(), sendInfo.getAbsolutePath());
                next = 0;
            } catch (FileNotFoundException e) {
                TjetLog.e(CLASSNAME, "FileNotFoundException", e);
                getAppNotify().onError(
                        TjetServiceConstants.JET_ERR_OBJECT_NOT_FOUND, CLASSNAME + " "
                                + "FileNotFoundException " + e.getMessage());
                return 351;
            } catch (IOException e) {
                TjetLog.e(CLASSNAME, "IOException", e);
                getAppNotify().onError(
                        TjetServiceConstants.JET_ERR_SYSTEM, CLASSNAME + " "
                                + "IOException " + e.getMessage());
                return 351;
            } catch (UnsupportedFileException e) {
                TjetLog.e(CLASSNAME, "UnsupportedFileException", e);
                getAppNotify().onError(
                        TjetServiceConstants.JET_ERR_FILE_NOT_SUPPORTED, CLASSNAME + " "
                                + "UnsupportedFileException " + e.getMessage());
                return 351;
            }
        } else {
            // すべてファイル送信完了
            TjetLog.w(CLASSNAME, "Thre is no object in Object list. return to STATE_CLIENT_OBEX_READY.");
            getAppNotify().onError(
                    TjetServiceConstants.JET_ERR_OBJECT_NOT_FOUND, CLASSNAME + " "
                            + "Thre is no object in Object list.");
            next = 351;
        }

        return next;
    }

    /**
     * State エグジット時処理.
     */
    @Override
    public void exitState() {
        TjetLog.i(CLASSNAME, "exit state.");
    }

    @Override
    public int finishClientMode() {
        // ファイルをクローズ
        SendingObjInfo.getInstance().closeStream();
        // Closes the source stream and returns 39. Unlike cancel, it leaves the ContentLoader
        // object list as it is.
        return 39;
    }

    /**
     * 進捗要求.
     * @return 次のstate.
     */
    @Override
    public int getProgress() {
        String sFunc = "getProgress()";
        TjetLog.w(CLASSNAME, sFunc + " start.");
        SendingObjInfo sendInfo = SendingObjInfo.getInstance();
        getAppNotify().onProgress(sendInfo.getType(), sendInfo.getSourceUri(),
                sendInfo.getTotalSize(), sendInfo.getSentSize(), sendInfo.getAbsolutePath());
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
        // Emptying the list means no later object is prepared. The app hears onCancelCompleted at
        // once, because no transport cancel is awaited here.
        ContentLoader.getInstance().clearObjectList();
        SendingObjInfo.getInstance().closeStream();

        getAppNotify().onCancelCompleted();

        return 356;
    }

    /**
     * JETOBEX Receive. JETOBEX_EVENT_SET_OBJINFO_COMPLETED
     * @param param OBEXイベント通知パラメータ
     * @param objinfo JetObjInfo.
     * @return 次のstate.
     */
    @Override
    public int evtObexObjinfoCompleted(JetObexEventParam param, TjetObjInfo objinfo) {
        String sFunc = "evtObexObjinfoCompleted()";
        TjetLog.i(CLASSNAME, sFunc + " start. JETOBEX_EVENT_SET_OBJINFO_COMPLETED received.");
        int nextState = 351;
        // A null param closes the stream and returns -99, which differs from the 351 used for a
        // failed result.
        if(param == null) {
            TjetLog.e( CLASSNAME, sFunc + ": param == null." );
            SendingObjInfo.getInstance().closeStream();
            return -99;
        }
        TjetLog.i(CLASSNAME, sFunc + " param=" + param.toString() + ", TjetObjInfo=" + objinfo.toString());

        byte ret = param.getResult();
        // Only result 0 moves on and returns 353. Any other result closes the source stream,
        // reports the code mapped by obexErrToAppErr and returns 351.
        switch (ret) {
        case 0:
            TjetLog.i(CLASSNAME, "objInfo set completed.");
            nextState = 353;
            break;
        default:
            TjetLog.w(CLASSNAME, "JETOBEX_setObjInfo failed.");
            SendingObjInfo.getInstance().closeStream();
            getAppNotify().onError(
                    obexErrToAppErr(ret),
                    CLASSNAME + " JETOBEX_EVENT_SET_OBJINFO_COMPLETED"
                            + " result=0x" + Integer.toHexString(ret));
            nextState = 351;
            break;
        }
        return nextState;
    }

}
