package jp.co.selletor.tjetservice.custom.controller;

import android.net.Uri;

import java.util.ArrayList;

/**
 * This class provides interface definition for controlling Controlling-App for Intent-transfer.
 */
public interface IControllerEventHandler {
    // event-types
    /** Send files. */
    public final static int START_OBJECTSEND         = 0x04;
    /** Activate(resume) controller.(for Receiving.) */
    public final static int TEMPORARY_ACTIVATE       = 0x02;
    /** Inactivate(pause) controller.(for Sending.) */
    public final static int TEMPORARY_INACTIVATE     = 0x03;
    /** Stop controller. */
    public final static int CANCEL                   = 0x05;
    /** Start auto-receiving. */
    public final static int TURNON_AUTORECEIVE       = 0x06;
    /** Stop auto-receiving. */
    public final static int TURNOFF_AUTORECEIVE      = 0x07;
    /** Deinitialize controller. */
    public final static int DEINIT                   = 0x08;
    /** Notify connection starting for Sending. */
    public final static int START_CONNECTION         = 0x0A;
    /** Notify connected for Sending. */
    public final static int CONNECT_COMPLETED        = 0x0B;
    /** Notify object-receive starting. */
    public final static int START_RECEIVE            = 0x0C;
    /** Notify object-receive progress. */
    public final static int PROGRESS                 = 0x0D;
    /** Notify object-receive complete. */
    public final static int RECEIVE_COMPLETED        = 0x0E;
    /** Notify object-send complete. */
    public final static int SEND_COMPLETED           = 0x0F;
    /** Notify every object-receive complete. */
    public final static int RECEIVE_ALL_COMPLETED    = 0x10;
    /** Notify connection disconnected by engine. */
    public final static int DISCONNECTED             = 0x11;
    /** Deinitialized controller. */
    public final static int ONIDLE                   = 0x12;
    /** Deinitialize service. */
    public final static int ONDEINIT                 = 0x13;
    /** Suspend controller. */
    public final static int SUSPEND                  = 0x14;
    /** Resume controller. */
    public final static int RESUME                   = 0x15;
    /** Request authentication. */
    public final static int AUTH_REQUEST             = 0x16;
    /** Respond for authentication. */
    public final static int AUTH_REQUEST_RESPONSE    = 0x17;
    /** Occurred timeout. */
    public final static int ONTIMEOUT                = 0x62;
    /** Error occurred in engine. */
    public final static int ONERROR                  = 0x63;

    /**
     * Temporary activate for this app.
     * @return event-type.
     */
    public int temporaryActivate();

    /**
     * Temporary inactivate for this app.
     * @return event-type.
     */
    public int temporaryInactivate();

    /**
     * Cancel send reservation.
     * @return event-type.
     */
    public int cancel();

    /**
     * Start object send.
     * @param objs object-list.
     * @return event-type.
     */
    public int startObjectSend(ArrayList<Uri> objs);

    /**
     * Start auto-receive-service.
     * @return event-type.
     */
    public int onTurnOnAutoReceive();

    /**
     * Stop auto-receive-service.
     * @return event-type.
     */
    public int onTurnOffAutoReceive();

    /**
     * Deinitialize engine and stop service.
     * @return event-type.
     */
    public int deinit();

    /**
     * Deinitialize service.
     * @return event-type.
     */
    public int onDeinit();

    /**
     * Start connection for object-send.
     * @return event-type.
     */
    public int onStartConnection();

    /**
     * Complete connection for object-send.
     * @param peerDeviceName Peer device name.
     * @return event-type.
     */
    public int onConnectCompleted(String peerDeviceName);

    /**
     * Start connection for object-receive.
     * @param transferInfo Transfer object information.
     * @return event-type.
     */
    public int onStartReceive(TransferObjInfo transferInfo);

    /**
     * Go on object-transfer progress.
     * @param progressInfo Transfer object information.
     * @return event-type.
     */
    public int onProgress(TransferObjInfo progressInfo);

    /**
     * Complete connection for object-receive.
     * @param recvInfo Transfer object information.
     * @return event-type.
     */
    public int onReceiveCompleted(TransferObjInfo recvInfo);

    /**
     * Complete connection for object-sent.
     * @param sendInfo Transfer object information.
     * @return event-type.
     */
    public int onSendCompleted(TransferObjInfo sendInfo);

    /**
     * Complete every object-receive.
     * @return event-type.
     */
    public int onReceiveAllCompleted();

    /**
     * Disconnect this app.
     * @return event-type.
     */
    public int onDisconnected();

    /**
     * Idle state.
     * @return event-type.
     */
    public int onIdle();

    /**
     * Suspend this app.
     * @return event-type.
     */
    public int onSuspend();

    /**
     * Resume this app.
     * @return event-type.
     */
    public int onResume();

    /**
     * Request authentication to user.
     * @return event-type.
     */
    public int onAuthRequest(AuthInfo info);

    /**
     * Respond for authentication result.
     * @return event-type.
     */
    public int onAuthRequestResponse(AuthResponseInfo info);

    /**
     * Time out event in this app.
     * @param id Time out-id.
     * @return event-type.
     */
    public int onTimeOut(ControllerSettings.TimeOutId id);

    /**
     * Error occurred in this app.
     * @param errCode Error code.
     * @param errorString Error string.
     * @return event-type.
     */
    public int onError(byte errCode, String errorString);

}
