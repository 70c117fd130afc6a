/*
 * Pulls a single vCard object, named "telecom/pb/0.vcf", from the server as a client. Entering the
 * state sends that object info on the OPP connection and seeds the ReceivingObjInfo singleton with
 * it. The set-objinfo completion either aborts, if the app cancelled in the meantime, or keeps
 * waiting for the server's object info. When that info arrives, the state asks ContentSaver for a
 * save path and output stream and stores both in ReceivingObjInfo. It then tells the app that
 * receiving has started with 0 bytes and moves to pull-receive. Failures return to ready with an
 * error, and a missing save path moves to disconnecting.
 */
package jp.co.selletor.tjetservice.state.client;

import android.content.Context;
import android.net.Uri;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;

import jp.co.selletor.tjetservice.state.IAppNotify;
import jp.co.selletor.tjetservice.state.IJetCtrlRequest;
import jp.co.selletor.tjetservice.state.IJetObexRequest;
import jp.co.selletor.tjetservice.state.JetObexEventParam;
import jp.co.selletor.tjetservice.state.ReceivingObjInfo;
import jp.co.selletor.tjetservice.state.TjetLog;
import jp.co.selletor.tjetservice.state.TjetServiceConstants;
import jp.co.selletor.tjetservice.state.TjetState;
import jp.co.selletor.tjetservice.state.mime.ContentSaver;
import jp.co.selletor.tjetservice.state.mime.TjetObjInfo;

/**
 * client mode state: pull object info set.
 */
public class ClientPullInfosetState extends TjetState {

    /** @var CLASSNAME : class name */
    private final  String  CLASSNAME = getClass().getSimpleName();
    /**
     * Reset to false on enter and exit, set true on cancel. When true at set-objinfo completion, the pull is
     * aborted instead of waiting for the reply.
     */
    private boolean isAborting;

    /**
     * constructor.
     * @param  context    : context.
     * @param  appNotify  : AppNotify instance.
     * @param  ctrlReq    : JetCtrl instance.
     * @param  obexReq    : JetObex instance.
     */
    public ClientPullInfosetState(Context context, IAppNotify appNotify, IJetCtrlRequest ctrlReq
        , IJetObexRequest obexReq) {

        super(context, appNotify, ctrlReq, obexReq);
    }

    /**
     * enter to the state.
     * @return nextStateId
     */
    @Override
    public int enterState() {
        int nextState = 0;

        TjetLog.i(CLASSNAME, "enter state.");
        // The flag is cleared on entry so that a cancel from an earlier pass cannot abort this new
        // request.
        isAborting = false;

        TjetObjInfo objInfo = new TjetObjInfo((byte) 1
                , 0L, "telecom/pb/0.vcf", "text/x-vcard", null);

        getObexRequest().setObjInfo(objInfo, IJetObexRequest.OPP_CONNECTIONID);

        // No Obex write or read for waiting receive.
        ReceivingObjInfo recvInfo = ReceivingObjInfo.getInstance();
        // The shared record is seeded with the requested info at once, so a getProgress call
        // before the server replies already reports this name and type. evtObexObjinfoReceived
        // replaces it with the server's info.
        recvInfo.initReceiveInfo(objInfo);

        TjetLog.i(CLASSNAME, "Receive objInfo set. Waiting response.");

        return nextState;
    }

    /**
     * exit the state.
     */
    @Override
    public void exitState() {
        TjetLog.i(CLASSNAME, "exit state.");
        isAborting = false;
    }
    
    /**
     * getProgress  requested from App.
     * @return nextStateId
     */
    @Override
    public int getProgress() {
        TjetLog.w(CLASSNAME, "getProgress() start.");

        // send to onProgress.
        ReceivingObjInfo recvInfo = ReceivingObjInfo.getInstance();
        // Progress is read from the shared ReceivingObjInfo record, whichever callback last filled
        // it. The call then returns 0 and stays in this state.
        getAppNotify().onProgress(recvInfo.getType(), recvInfo.getSaveUri(), recvInfo.getTotalSize()
                            , recvInfo.getReceivedSize(), recvInfo.getName());

        return 0; // no transition.
    }

    /**
     * cancel() requested from App.
     * @return nextStateId
     */
    @Override
    public int cancel() {
        TjetLog.w(CLASSNAME, "cancel() received. Receive Object canceled.");
        int nextState = 0;
        
        // Cancel only sets the flag and returns 0. The abort itself is sent when
        // JETOBEX_EVENT_SET_OBJINFO_COMPLETED arrives with result 0.
        isAborting = true;
        
        return nextState;
    }

    /**
     * callback process. JETOBEX_EVENT_SET_OBJINFO_COMPLETED.
     * @param  param     : JetObexEventParam instance.
     * @param  objinfo   : object info.
     * @return nextStateId
     */
    @Override
    public int evtObexObjinfoCompleted(JetObexEventParam param, TjetObjInfo objinfo) {
        TjetLog.i(CLASSNAME, "evtObexObjinfoCompleted() start. JETOBEX_EVENT_SET_OBJINFO_COMPLETED received.");
        int nextState;

        // A null param returns -99. Only param is checked here, not objinfo.
        if (null == param) {
            TjetLog.e(CLASSNAME, "evtObexObjinfoCompleted(): param == null.");
            nextState = -99;
        } else {
            TjetLog.i(CLASSNAME, "evtObexObjinfoCompleted() param=" + param.toString()
                            + ", TjetObjInfo=" + objinfo.toString());
            byte result = param.getResult();

            switch(result) {
                case 0: {
                    // objinfo is server reply success.
                    // abort if canceled during setObjInfo().
                    if (isAborting) {
                        // With a pending cancel, the pull is aborted and the state stays put (0).
                        // The following OBEX event is therefore handled by this state's callbacks.
                        getObexRequest().abort(1);
                        nextState = 0;
                        break;
                    }
                    
                    TjetLog.i(CLASSNAME, "objInfo set completed. waiting JETOBEX_EVENT_OBJINFO_RECEIVED.");
                    // On success without a cancel, no transition happens. The next step comes from
                    // JETOBEX_EVENT_OBJINFO_RECEIVED.
                    nextState = 0;
                    break;
                }
                default: {
                    TjetLog.w(CLASSNAME, "JETOBEX_setObjInfo failed.");
                    // A nonzero set-objinfo result returns to ready and reports the error mapped
                    // through obexErrToAppErr.
                    nextState = ClientObexServiceStateMachine.STATE_CLIENT_OBEX_READY;
                    getAppNotify().onError(obexErrToAppErr(result)
                                    , CLASSNAME + " JETOBEX_EVENT_SET_OBJINFO_COMPLETED result=0x"
                                    + Integer.toHexString(result));
                    break;
                }
            }
        }

        return nextState;
    }

    /**
     * callback process. JETOBEX_EVENT_OBJINFO_RECEIVED.
     * @param  param     : JetObexEventParam instance.
     * @param  objinfo   : object info.
     * @return nextStateId
     */
    @Override
    public int evtObexObjinfoReceived(JetObexEventParam param, TjetObjInfo objinfo) {
        TjetLog.i(CLASSNAME, "evtObexObjinfoReceived() start. JETOBEX_EVENT_OBJINFO_RECEIVED received.");
        int nextState;

        // Both the param and the server's object info are needed, because the info drives the file
        // name, type and size below.
        if ((null == param) || (null == objinfo)) {
            TjetLog.e(CLASSNAME, "evtObexObjinfoReceived(): param or objinfo == null.");
            nextState = -99;
        } else {
            TjetLog.i(CLASSNAME, "evtObexConnectCompleted() param=" + param.toString()
                            + ", objinfo=" + objinfo.toString());
            byte result = param.getResult();

            switch(result) {
                case 0: {
                    TjetLog.i(CLASSNAME, "objInfo set completed. waiting JETOBEX_EVENT_OBJINFO_RECEIVED.");
                    ReceivingObjInfo recvInfo = ReceivingObjInfo.getInstance();
                    // The record now holds the server's object info, replacing the requested info
                    // set on entry.
                    recvInfo.initReceiveInfo(objinfo);
                    String displayName = recvInfo.getName();
                    // start file open.
                    String shortName = displayName.substring(displayName.lastIndexOf('/') + 1);
                    ContentSaver saver = ContentSaver.getInstance();
                    String absolutePath = saver.getAbsolutePath(shortName, recvInfo.getType());
                    TjetLog.i(CLASSNAME, "absolutePath=" + absolutePath);
                    if (null != absolutePath) {
                        OutputStream saveStream = null;
                        // Both exceptions are only logged. The stream stays null, and that case is
                        // handled just below.
                        try {
                            saveStream = saver.getOutPutStream(absolutePath);
                        } catch (FileNotFoundException e) {
                            TjetLog.e(CLASSNAME, "saveStream File not found.", e);
                        } catch (IOException e) {
                            TjetLog.e(CLASSNAME, "saveStream IOException occured.", e);
                        }

                        if (null == saveStream) {
                            // send to App notify.
                            getAppNotify().onError(TjetServiceConstants.JET_ERR_OBJECT_NOT_FOUND
                                            , CLASSNAME + " evtObexObjinfoReceived()"
                                            + " cannot open stream.");
                            // This break leaves the switch with ready as the target. No path or
                            // stream is recorded, and the app gets JET_ERR_OBJECT_NOT_FOUND.
                            nextState = ClientObexServiceStateMachine.STATE_CLIENT_OBEX_READY;
                            break;
                        }
                        
                        // Path and stream are stored in the shared ReceivingObjInfo, where the
                        // state entered next can reach them.
                        recvInfo.setAbsolutePath(absolutePath);

                        recvInfo.setSaveStream(saveStream);
                        
                        // notify App received.
                        IAppNotify appNotify = getAppNotify();
                        String mimeType = recvInfo.getType();
                        Uri saveLocation = recvInfo.getSaveUri();
                        long totalSize = recvInfo.getTotalSize();
                        String fileName = recvInfo.getName();

                        // The app first gets the received notice, then a progress call with 0
                        // received bytes, which marks the start of the transfer.
                        appNotify.onReceived(mimeType, saveLocation, totalSize, fileName);
                        appNotify.onProgress(mimeType, saveLocation, totalSize, 0, fileName);

                        nextState = ClientObexServiceStateMachine.STATE_CLIENT_PULL_RECEIVE;
                    } else {
                        // no save path: disconnect.
                        nextState = ClientObexServiceStateMachine.STATE_CLIENT_OBEX_DISCONNECTING;
                    }
                    break;
                }
                // A nonzero objinfo-received result returns to ready and always reports
                // JET_ERR_OBJECT_NOT_FOUND, without mapping the OBEX result.
                default: {
                    TjetLog.w(CLASSNAME, "receive objInfo failed.");
                    // send to App notify.
                    nextState = ClientObexServiceStateMachine.STATE_CLIENT_OBEX_READY;
                    getAppNotify().onError(TjetServiceConstants.JET_ERR_OBJECT_NOT_FOUND
                                    , CLASSNAME + " JETOBEX_EVENT_ERROR_OCCURRED result=0x"
                                    + Integer.toHexString(result));
                    break;
                }
            }
        }

        return nextState;
    }

    /**
     * callback process. JETOBEX_EVENT_OBJECT_EXCHANGE_COMPLETED.
     * @param  param     : JetObexEventParam instance.
     * @return nextStateId
     */
    @Override
    public int evtObexExchangeCompleted(JetObexEventParam param) {
        TjetLog.i(CLASSNAME, "evtObexExchangeCompleted() start. JETOBEX_EVENT_OBJECT_EXCHANGE_COMPLETED received.");
        // Ready is the target for every path through this method, including a null param.
        int nextState = ClientObexServiceStateMachine.STATE_CLIENT_OBEX_READY;

        if (null == param) {
            TjetLog.e(CLASSNAME, "evtObexExchangeCompleted(): param == null.");
        } else {
            TjetLog.i(CLASSNAME, "evtObexExchangeCompleted() param=" + param.toString());
            byte result = param.getResult();
            
            // Whatever the result, 0 included, an exchange completion in this state is reported to
            // the app with JET_ERR_OBJECT_NOT_FOUND.
            getAppNotify().onError(TjetServiceConstants.JET_ERR_OBJECT_NOT_FOUND
                            , CLASSNAME + " JETOBEX_EVENT_OBJECT_EXCHANGE_COMPLETED result=0x"
                            + Integer.toHexString(result));
        }

        return nextState;
    }
}
