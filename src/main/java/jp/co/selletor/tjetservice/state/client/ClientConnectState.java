package jp.co.selletor.tjetservice.state.client;

import android.content.Context;

import jp.co.selletor.tjetservice.state.C;
import jp.co.selletor.tjetservice.state.IAppNotify;
import jp.co.selletor.tjetservice.state.IJetCtrlRequest;
import jp.co.selletor.tjetservice.state.IJetObexRequest;
import jp.co.selletor.tjetservice.state.JetCtrlEventParam;
import jp.co.selletor.tjetservice.state.TjetLog;
import jp.co.selletor.tjetservice.state.TjetState;
import jp.co.selletor.transferjet.jetctrl.JET_service;

/**
 * TransferJet client mode. ClientConnectState state. Sub class of TjetState,
 * connection state class for client mode.
 * 
 */
public class ClientConnectState extends TjetState {
  /** Class name. */
  private final String CLASSNAME = this.getClass().getSimpleName();

  /**
   * Constructor.
   * 
   * @param context
   *          Context instance.
   * @param appNotify
   *          Application status notification interface.
   * @param ctrlHandle
   *          TjetCtrl request interface.
   * @param obexHandle
   *          TjetObex request interface.
   */
  public ClientConnectState(Context context, IAppNotify appNotify,
      IJetCtrlRequest ctrlHandle, IJetObexRequest obexHandle) {
    super(context, appNotify, ctrlHandle, obexHandle);

    // do nothing.
  }

  /* (非 Javadoc)
   * @see jp.co.selletor.tjetservice.state.TjetState#enterState()
   */
  @Override
  public int enterState() {
    TjetLog.i(CLASSNAME, "enter state.");
    /* Start the service. */
    this.getCtrlRequest().appStartService(C.APPID, (byte) 1);
    return 0;
  }

  /* (非 Javadoc)
   * @see jp.co.selletor.tjetservice.state.TjetState#exitState()
   */
  @Override
  public void exitState() {
    TjetLog.i(CLASSNAME, "exit state.");
  }

  /* (非 Javadoc)
   * @see jp.co.selletor.tjetservice.state.TjetState#finishClientMode()
   */
  @Override
  public int finishClientMode() {
    // Finishing here exits the machine directly (-99) without passing through mode end release
    // (37).
    TjetLog.i(CLASSNAME, "finishClientMode() called. Exit client mode.");
    /* Exit machine. */
    return -99;
  }

  /*
   * (非 Javadoc)
   * @see jp.co.selletor.tjetservice.state.TjetState#evtCnlConnect(jp.co.selletor
   * .tjetservice.state.JetCtrlEventParam, byte, byte)
   */
  @Override
  public int evtCnlConnect(JetCtrlEventParam param, byte priority,
      byte pclcVersion) {
    TjetLog.i(CLASSNAME,
        "evtCnlConnect() start. JET_CBK_SUBTYPE_EVT_CONNECT received.");
    /* Check the parameter. */
    if (param == null) {
      TjetLog.e(CLASSNAME, "evtCnlConnect(): param == null.");
      // A null event ends the state machine (-99).
      return -99;
    }

    TjetLog.i(CLASSNAME, "param=" + param.toString() + ", priority="
        + priority + ", PCLC Version=" + pclcVersion);

    /* Get result code. param.getResult() */
    byte errorCode = param.getResult();
    // The first argument of onStartConnection carries the outcome: 0 success, 3 conflict, 2
    // timeout. priority and pclcVersion are passed through from the event in each case. Success
    // moves to 31 (connectionless ready), and all failures move to 36.
    switch (errorCode) {
    case 0:
      /*
       * JET_ERR_OK. notify application "onStartConnection()". Change state to
       * JET_CLIENTMODE_CNL_READY.
       */
      TjetLog.d(CLASSNAME, "call App notify: onStartConnection()");
      IAppNotify appNotify = this.getAppNotify();
      /* Use param in evtCnlConnect event. */
      appNotify.onStartConnection((byte) 0, priority,
          pclcVersion);
      return 31;

    case -112:
      /* Connection conflict. */
      TjetLog.w(CLASSNAME, "call App notify: onStartConnection(conflict)");
      /* Returns onStartConnection(conflict). */
      this.getAppNotify().onStartConnection(
          (byte) 3, priority, pclcVersion);
      return 36;

    case -110:
      /* Connection timeout. */
      TjetLog.w(CLASSNAME, "call App notify: onStartConnection(timeout)");
      /* Use param in evtCnlConnect event. */
      this.getAppNotify().onStartConnection((byte) 2, priority,
          pclcVersion);
      return 36;

    // An unknown code is reported only through onError, with no onStartConnection call.
    default:
      /* Other result code. */
      TjetLog.w(CLASSNAME, "call App notify: onError(+" + errorCode + ")");
      /* Notify application error. */
      this.getAppNotify().onError(ctrlErrToAppErr(errorCode),
          CLASSNAME + " JET_CBK_SUBTYPE_EVT_CONNECT result=0x"
              + Integer.toHexString(errorCode));

      return 36;

    }
  }

  /*
   * (非 Javadoc)
   * @see jp.co.selletor.tjetservice.state.TjetState#evtServiceStart(jp.co.
   * toshiba.tjetservice.state.JetCtrlEventParam,
   * jp.co.selletor.transferjet.jetctrl.JET_service)
   */
  @Override
  public int evtServiceStart(JetCtrlEventParam param, JET_service service) {
    TjetLog.i(CLASSNAME,
        "evtServiceStart() start. JET_CBK_SUBTYPE_EVT_SERVICE_START received.");
    /* Check the parameter. */
    if (param == null) {
      TjetLog.e(CLASSNAME, "evtServiceStart(): param == null.");
      return -99;
    }

    TjetLog.i(CLASSNAME, "param=" + param.toString());

    /* Get result code. param.getResult() */
    byte errorCode = param.getResult();
    // 0 skips the connectionless ready state and goes straight to service started (35).
    switch (errorCode) {
    case 0:
      /*
       * Receives JET_ERR_OK. Then, State change to
       * JET_CLIENTMODE_SERVICE_STARTED
       */
      return 35;

    case -96:
      /* Ignore this. Stay in current state. */
      return 0;

    // -95 does not leave the state; a later timeout event is expected to move it on.
    case -95:
      /* Ignore this. Application waits for Timeout event. */
      TjetLog.i(CLASSNAME, "resume received. wait for Timeout.");
      /* Stay in current state. */
      return 0;

    default:
      /* Other result code. */
      TjetLog.w(CLASSNAME, "call App notify: onError(+" + errorCode + ")");
      /* Notify application error. */
      this.getAppNotify().onError(ctrlErrToAppErr(errorCode),
          CLASSNAME + " JET_CBK_SUBTYPE_EVT_SERVICE_START result=0x"
              + Integer.toHexString(errorCode));
      return 36;
    }
  }

  /* (非 Javadoc)
   * @see jp.co.selletor.tjetservice.state.TjetState#evtError(jp.co.selletor.tjetservice.state.JetCtrlEventParam)
   */
  @Override
  public int evtError(JetCtrlEventParam param) {
    // Starts at 0, so the ignored codes 0, -95 and -96 stay in this state. Only the default branch
    // sets 36.
    int returnState = 0;
    TjetLog.i(CLASSNAME,
        "evtError() start. JET_CBK_SUBTYPE_EVT_ERROR received.");
    /* Get result code. param.getResult() */
    byte errorCode = param.getResult();
    switch (errorCode) {
    case 0:
      /* OK, ignore this. */
      break;

    case -95:
      /* Ignore this. */
      TjetLog.i(CLASSNAME, "resume received. wait for Timeout.");
      /* Stay in current state. */
      break;

    case -96:
      /* Ignore this. Stays in current state. */
      break;

    default:
      /* Other result code. */
      /* Notify application error & leave this state. */
      this.getAppNotify().onError(ctrlErrToAppErr(errorCode),
          CLASSNAME + " JET_CBK_SUBTYPE_EVT_ERROR result=0x"
              + Integer.toHexString(errorCode));
      returnState = 36;
      break;
    }

    return returnState;
  }

}
