package jp.co.selletor.tjetservice.state.client;

import android.content.Context;
import android.net.Uri;

import java.util.ArrayList;

import jp.co.selletor.tjetservice.state.IAppNotify;
import jp.co.selletor.tjetservice.state.IJetCtrlRequest;
import jp.co.selletor.tjetservice.state.IJetObexRequest;
import jp.co.selletor.tjetservice.state.ReceivingObjInfo;
import jp.co.selletor.tjetservice.state.TjetLog;
import jp.co.selletor.tjetservice.state.TjetState;
import jp.co.selletor.tjetservice.state.mime.ContentLoader;
import jp.co.selletor.tjetservice.state.mime.TjetObjInfo;

/**
 * client mode state: OBEX ready.
 */
public class ClientObexReadyState extends TjetState {

    /** @var CLASSNAME : class name */
    private final  String  CLASSNAME = getClass().getSimpleName();

    /**
     * constructor.
     * @param  context    : context.
     * @param  appNotify  : AppNotify instance.
     * @param  ctrlReq    : JetCtrl instance.
     * @param  obexReq    : JetObex instance.
     */
    public ClientObexReadyState(Context context, IAppNotify appNotify, IJetCtrlRequest ctrlReq
        , IJetObexRequest obexReq) {

        super(context, appNotify, ctrlReq, obexReq);
    }

    /**
     * enter to the state.
     * @return nextStateId
     */
    @Override
    public int enterState() {
        // Entering ready checks ContentLoader at once, so objects queued before this state was
        // reached start sending without another app call.
        TjetLog.i(CLASSNAME, "enter state.");
        int nextState = 0;

        nextState = checkSendObject();

        return nextState;
    }

    /**
     * exit the state.
     */
    @Override
    public void exitState() {
        TjetLog.i(CLASSNAME, "exit state.");
    }

    /**
     * pull object requested.
     * @param  object     : Object Name. if null, do nothing.
     * @return nextStateId
     */
    @Override
    public int pullObject(String object) {
        TjetLog.i(CLASSNAME, "pullObject() start. object=\"" + object + "\".");

        // A null name is ignored. Otherwise the receive info is reset with size 0 and a MIME type
        // taken from the file name. No transition is made here.
        if (null == object) {
            TjetLog.w(CLASSNAME, "object=null. do nothing");
        } else {
            ReceivingObjInfo recvInfo = ReceivingObjInfo.getInstance();
            TjetObjInfo objinfo = new TjetObjInfo((byte) 1
                    , 0L, object, ReceivingObjInfo.getMimeTypeFromFilename(object), null);
            recvInfo.initReceiveInfo(objinfo);
        }
        return 0; // no transition.
    }

    /**
     * sendObject requested from App.
     * @param  uri4SendObjects    : share Object. No use.
     * @return nextStateId
     */
    @Override
    public int sendObjects(ArrayList<Uri> uri4SendObjects) {
        TjetLog.i(CLASSNAME, "sendObjects() start.");
        int nextState = 0;

        // The URI list is not read. The state machine adds it to ContentLoader before forwarding,
        // so the count checked below already includes it.
        nextState = checkSendObject();

        return nextState;
    }

    // private method
    private int checkSendObject() {
        int nextState = 0;        // default is no transition, waiting App command.

        int sendObjNum;
        
        ContentLoader loader = ContentLoader.getInstance();
        sendObjNum = loader.getObjectNum();
        
        // Only a positive object count starts push mode. A count of 0 keeps this state waiting for
        // the next app command.
        if (sendObjNum > 0) {
            nextState = ClientObexServiceStateMachine.STATE_CLIENT_PUSH_INFOSET;
        } 
        
        if (ClientObexServiceStateMachine.STATE_CLIENT_PUSH_INFOSET == nextState) {
            TjetLog.i(CLASSNAME, "send Object=" + sendObjNum + ".start send mode.");
        } else {
            TjetLog.i(CLASSNAME, "No any send Objects. Waiting App command now.");
        }

        return nextState;
    }
}
