package jp.co.selletor.tjetservice.state.client;

import android.content.Context;

import jp.co.selletor.tjetservice.state.C;
import jp.co.selletor.tjetservice.state.IAppNotify;
import jp.co.selletor.tjetservice.state.IJetCtrlRequest;
import jp.co.selletor.tjetservice.state.IJetObexRequest;
import jp.co.selletor.tjetservice.state.JetCtrlEventParam;
import jp.co.selletor.tjetservice.state.TjetLog;
import jp.co.selletor.tjetservice.state.TjetState;

/**
 * TransferJet client mode. ClientDisconnectModeEndState state.
 * 
 */
public class ClientDisconnectModeEndState extends TjetState {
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
  public ClientDisconnectModeEndState(Context context, IAppNotify appNotify,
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
    /* Check mode shut down flag. */
    if (ClientModeStateMachine.isClientModeShutdown()) {
      return -99;
    }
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
    // Ends the machine unconditionally (-99), whether or not service stop has arrived.
    TjetLog.i(CLASSNAME, "finishClientMode() called.");
    /* Mode end finished state machine. */
    return -99;
  }

  /* (非 Javadoc)
   * @see jp.co.selletor.tjetservice.state.TjetState#evtWaitStop(jp.co.selletor.tjetservice.state.JetCtrlEventParam)
   */
  @Override
  public int evtWaitStop(JetCtrlEventParam param) {
    TjetLog.i(CLASSNAME,
        "evtWaitStop() start. JET_CBK_SUBTYPE_EVT_WAIT_STOP received.");
    /* Check the parameter. */
    if (param == null) {
      TjetLog.e(CLASSNAME, "evtWaitStop(): param == null.");
      // A null event ends the state machine (-99).
      return -99;
    }

    TjetLog.i(CLASSNAME, "param=" + param.toString());

    /* Get result code. param.getResult() */
    byte errorCode = param.getResult();
    switch (errorCode) {
    // A successful wait stop is followed by appStopService. The state stays (0) until
    // evtServiceStop reports the outcome.
    case 0:
      /* send stop service event. */
      this.getCtrlRequest().appStopService(C.APPID);
      return 0;

    default:
      /* Other result code. */
      TjetLog.w(CLASSNAME, "call App notify: onError(+" + errorCode + ")");
      /* Notify application error. */
      this.getAppNotify().onError(ctrlErrToAppErr(errorCode),
          CLASSNAME + " JET_CBK_SUBTYPE_EVT_WAIT_STOP result=0x"
              + Integer.toHexString(errorCode));

      /* Don't wait for the service stop event. */
      return -99;
    }
  }

  /*
   * (非 Javadoc)
   * @see
   * jp.co.selletor.tjetservice.state.TjetState#evtServiceStop(jp.co.selletor
   * .tjetservice.state.JetCtrlEventParam)
   */
  @Override
  public int evtServiceStop(JetCtrlEventParam param) {
    TjetLog.i(CLASSNAME,
        "evtServiceStop() start. JET_CBK_SUBTYPE_EVT_SERVICE_STOP received.");
    /* Check the parameter. */
    if (param == null) {
      TjetLog.e(CLASSNAME, "evtServiceStop(): param == null.");
      return -99;
    }

    TjetLog.i(CLASSNAME, "param=" + param.toString());

    /* Get result code. param.getResult() */
    byte errorCode = param.getResult();
    // A successful stop ends the machine only when shutdown was requested; otherwise the state
    // stays.
    switch (errorCode) {
    case 0:
      /* service stop finished. */
      /* Check mode shut down flag. */
      if (ClientModeStateMachine.isClientModeShutdown()) {
        return -99;
      }
      return 0;

    case -96:
      /* Ignore this. Wait for the service stop event. */
      return 0;

    // -95 ends the machine even without the shutdown flag, while -96 keeps waiting.
    case -95:
      /* Finish the state machine. */
      return -99;

    default:
      /* Other result code. */
      TjetLog.w(CLASSNAME, "call App notify: onError(+" + errorCode + ")");
      /* Notify application error. */
      this.getAppNotify().onError(ctrlErrToAppErr(errorCode),
          CLASSNAME + " JET_CBK_SUBTYPE_EVT_SERVICE_STOP result=0x"
              + Integer.toHexString(errorCode));

      /* Don't wait for the service stop event. */
      return -99;
    }
  }

  /*
   * (非 Javadoc)
   * @see
   * jp.co.selletor.tjetservice.state.TjetState#evtRelease(jp.co.selletor.tjetservice
   * .state.JetCtrlEventParam, byte, byte)
   */
  @Override
  public int evtRelease(JetCtrlEventParam param, byte reason,
      byte mode_rel_flag) {
    // Release is ignored. Leaving this state depends on the wait stop and service stop events, the
    // shutdown flag, or finishClientMode().
    TjetLog.i(CLASSNAME,
        "evtRelease():JET_CBK_SUBTYPE_EVT_RELEASE ignore now.");

    /* pass through now. */
    return 0;
  }

  /* (非 Javadoc)
   * @see jp.co.selletor.tjetservice.state.TjetState#evtError(jp.co.selletor.tjetservice.state.JetCtrlEventParam)
   */
  @Override
  public int evtError(JetCtrlEventParam param) {
    // Errors are ignored as well, so an error event never moves the machine out of this state.
    TjetLog.i(CLASSNAME,
        "evtError() start. JET_CBK_SUBTYPE_EVT_ERROR received. do nothing.");
    return 0;

  }
}
