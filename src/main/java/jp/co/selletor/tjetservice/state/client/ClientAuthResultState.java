package jp.co.selletor.tjetservice.state.client;

import android.content.Context;

import jp.co.selletor.tjetservice.state.IAppNotify;
import jp.co.selletor.tjetservice.state.IJetCtrlRequest;
import jp.co.selletor.tjetservice.state.IJetObexRequest;
import jp.co.selletor.tjetservice.state.JetCtrlEventParam;
import jp.co.selletor.tjetservice.state.TjetLog;
import jp.co.selletor.tjetservice.state.TjetServiceConstants;
import jp.co.selletor.tjetservice.state.TjetState;
import jp.co.selletor.transferjet.jetctrl.JET_service;

/**
 * TransferJet client mode. ClientAuthResultState state. Sub class of TjetState.
 * Authentication state class.
 * 
 */
public class ClientAuthResultState extends TjetState {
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
  public ClientAuthResultState(Context context, IAppNotify appNotify,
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
    // No request is sent on entry; this state only waits for the auth result.
    return 0;
  }

  /* (非 Javadoc)
   * @see jp.co.selletor.tjetservice.state.TjetState#exitState()
   */
  @Override
  public void exitState() {
    TjetLog.i(CLASSNAME, "exit state.");
  }

  /*
   * (非 Javadoc)
   * @see jp.co.selletor.tjetservice.state.TjetState#evtAuthComp(jp.co.selletor
   * .tjetservice.state.JetCtrlEventParam)
   */
  @Override
  public int evtAuthComp(JetCtrlEventParam param) {
    TjetLog.i(CLASSNAME,
        "evtAuthComp() start. JET_CBK_SUBTYPE_EVT_AUTH_COMP received.");
    /* Check the parameter. */
    if (param == null) {
      TjetLog.e(CLASSNAME, "evtAuthComp(): param == null.");
      // A null event ends the state machine (-99) rather than staying here.
      return -99;
    }

    TjetLog.i(CLASSNAME, "param=" + param.toString());

    /* Get result code. param.getResult() */
    byte errorCode = param.getResult();
    // Only 0 continues to the start service state (34), and every failure returns to 31 after
    // onError. -109 (own side refused) is the one case reported with reason 17 instead of 4, which
    // keeps a local refusal distinguishable from a peer refusal.
    switch (errorCode) {
    case 0:
      /*
       * When receives JET_ERR_OK, transition to
       * JET_CLIENTMODE_START_SERVICE.
       */
      TjetLog.i(CLASSNAME, "OK, auth succeed.");
      return 34;

    case -126:
      /* Timeout code. */
      TjetLog.w(CLASSNAME, "Auth timeout.: onError(JET_ERR_AUTH_FAILED)");

      /* App error_reason. */
      byte errorReason = TjetServiceConstants.JET_ERR_AUTH_FAILED;
      String reason = CLASSNAME + ":JET_CBK_SUBTYPE_EVT_AUTH_COMP "
          + "result=JET_ERR_TIMEOUT.";
      /*
       * When Timeout, "onError(JET_ERR_AUTH_FAILED)" and transition.
       */
      this.getAppNotify().onError(errorReason, reason);
      return 31;

    case -109:
      TjetLog.w(CLASSNAME, "Auth denied by self.: onError(JET_ERR_AUTH_BY_SELF)");

      /* App error_reason. */
      byte errorReason2 = TjetServiceConstants.JET_ERR_AUTH_BY_SELF;
      String reason2 = CLASSNAME + ":JET_CBK_SUBTYPE_EVT_AUTH_COMP "
          + "result=JET_AUTH_IN_OWN_SIDE_FAILURE.";
      /* Notify application "onError()". */
      this.getAppNotify().onError(errorReason2, reason2);
      return 31;

    case -108:
      /* peer device deny auth. */
      TjetLog.w(CLASSNAME, "Auth denied in peer.: onError(JET_ERR_AUTH_FAILED)");
      /* App error_reason. */
      byte errorReason3 = TjetServiceConstants.JET_ERR_AUTH_FAILED;
      String reason3 = CLASSNAME
          + ":JET_CBK_SUBTYPE_EVT_AUTH_COMP result=JET_AUTH_IN_PEER_FAILURE.";
      /*
       * When peer deny the auth, "onError(JET_ERR_AUTH_FAILED)" and
       * transition.
       */
      this.getAppNotify().onError(errorReason3, reason3);
      return 31;

    default:
      /* Other result code. ("0x" is added.) */
      TjetLog.w(CLASSNAME, "call App notify: onError(unknown result)");
      /* App error_reason. */
      byte errorReason4 = TjetServiceConstants.JET_ERR_AUTH_FAILED;
      // Negative bytes widen to int before toHexString, so -1 prints as ffffffff.
      String reason4 = CLASSNAME + ":JET_CBK_SUBTYPE_EVT_AUTH_COMP result=0x"
          + Integer.toHexString(errorCode);
      /*
       * Others are unknown error. "onError(JET_ERR_AUTH_FAILED)" and
       * transition.
       */
      this.getAppNotify().onError(errorReason4, reason4);
      return 31;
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
    // Service start can also arrive in this state. 0 goes directly to service started (35), past
    // the start service state 34.
    switch (errorCode) {
    case 0:
      /*
       * When receives JET_ERR_OK, transition to the service started state.
       */
      return 35;

    case -126:
      /* Timeout code. */
      TjetLog.w(CLASSNAME, "Auth timeout.: onError(JET_ERR_AUTH_FAILED)");

      /* App error_reason. */
      byte errorReason = TjetServiceConstants.JET_ERR_AUTH_FAILED;
      String reason = CLASSNAME + ":JET_CBK_SUBTYPE_EVT_SERVICE_START "
          + "result=JET_ERR_TIMEOUT.";
      /*
       * When Timeout, "onError(JET_ERR_AUTH_FAILED)" and transition.
       */
      this.getAppNotify().onError(errorReason, reason);
      return 31;

    // -96 and -95 are handled as in ClientAuthRequestState, but no devAuth is sent from this
    // state.
    case -96:
      /* State is same with current. */
      return 0;

    case -95:
      /* State is JET_CLIENTMODE_MODEEND_RELEASE. */
      TjetLog.i(CLASSNAME, "transition to STATE_CLIENT_MODEENDRELEASE("
          + 37 + ").");
      return 37;

    // The reason comes from ctrlErrToAppErr(). In evtAuthComp, unknown codes always report 4.
    default:
      /* Other result code. */
      TjetLog.w(CLASSNAME, "call App notify: onError()");

      /* Application error_reason. */
      byte errorReason2 = ctrlErrToAppErr(errorCode);
      String reason2 = CLASSNAME
          + " JET_CBK_SUBTYPE_EVT_SERVICE_START result=0x"
          + Integer.toHexString(errorCode);
      /* Others are unknown error. "onError(XXX)" and transition. */
      this.getAppNotify().onError(errorReason2, reason2);
      return 31;
    }
  }
}
