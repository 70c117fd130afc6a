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
 * TransferJet client mode. ClientAuthRequestState state. Sub class of
 * TjetState. Authentication state class.
 * 
 */
public class ClientAuthRequestState extends TjetState {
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
  public ClientAuthRequestState(Context context, IAppNotify appNotify,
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
    // Entering only logs; the peer request was already passed to the application, and the answer
    // is expected through responseAuthentication().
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
    // A pending peer request is answered with deny (second argument 1) before moving to mode end
    // release (37), so finishing here does not leave the request unanswered.
    TjetLog.w(CLASSNAME, "finishClientMode() called.");
    /* Then, respond deny to peer. */
    this.getCtrlRequest().devAuth(IJetCtrlRequest.CTRLINSTID, IJetCtrlRequest.AUTH_DENIED);
    /* Transition to the mode end release state. */
    return 37;
  }

  /* (非 Javadoc)
   * @see jp.co.selletor.tjetservice.state.TjetState#responseAuthentication(boolean)
   */
  @Override
  public int responseAuthentication(boolean isAccept) {
    // Sends the user's answer and moves to 33 to wait for the auth result. The result is not
    // handled in this method.
    TjetLog.w(CLASSNAME, "responseAuthentication() start. result=" + isAccept
        + ".");
    /* Check the responseAuth value. 0: accept, 1: deny. */
    byte rc = 0;
    // Only true gives reply code 0 (accept); false gives 1 (deny).
    if (isAccept != true) {
      rc = 1;
    }
    /* Then, devAuth() */
    this.getCtrlRequest().devAuth(IJetCtrlRequest.CTRLINSTID, rc);

    /* Then change state to wait for the auth result. */
    return 33;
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
      // A null event ends the state machine (-99) instead of staying in this state. The other
      // handlers here treat null the same way.
      return -99;
    }

    TjetLog.i(CLASSNAME, "param=" + param.toString());

    /* Get result code. param.getResult() */
    byte errorCode = param.getResult();
    // Every result here, including -108 (peer refused), reports onError with reason 4 and returns
    // to 31. The branches differ only in log and reason text.
    switch (errorCode) {
    case -108:
      /* peer device deny auth. */
      TjetLog.w(CLASSNAME, "Auth denied in peer.: onError(JET_ERR_AUTH_FAILED)");
      /* App error_reason. */
      byte errorReason = TjetServiceConstants.JET_ERR_AUTH_FAILED;
      String reason = CLASSNAME
          + ":JET_CBK_SUBTYPE_EVT_AUTH_COMP result=JET_AUTH_IN_PEER_FAILURE.";
      /*
       * When peer deny the auth, "onError(JET_ERR_AUTH_FAILED)" and
       * transition.
       */
      this.getAppNotify().onError(errorReason, reason);
      return 31;
    default:
      /* Other result code. */
      TjetLog.w(CLASSNAME, "call App notify: onError(unknown result)");
      /* App error_reason. */
      byte errorReason2 = TjetServiceConstants.JET_ERR_AUTH_FAILED;
      // The byte is widened to int before toHexString, so a negative code such as -110 prints as
      // ffffff92, not 92.
      String reason2 = CLASSNAME + ":JET_CBK_SUBTYPE_EVT_AUTH_COMP result=0x"
          + Integer.toHexString(errorCode);
      /*
       * Others are unknown error. "onError(JET_ERR_AUTH_FAILED)" and
       * transition.
       */
      this.getAppNotify().onError(errorReason2, reason2);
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
    // Service start can arrive while the request is still unanswered. Branches that leave this
    // state send devAuth deny themselves, 0 sends accept, and -95 leaves for mode end release
    // without a reply.
    switch (errorCode) {
    case -126:
      /* Timeout code. */
      TjetLog.w(CLASSNAME, "Auth timeout.: onError(JET_ERR_AUTH_FAILED)");
      /* Response devAuth(Deny), then transition. */
      this.getCtrlRequest().devAuth(IJetCtrlRequest.CTRLINSTID, IJetCtrlRequest.AUTH_DENIED);

      /* App error_reason. */
      byte errorReason = TjetServiceConstants.JET_ERR_AUTH_FAILED;
      String reason = CLASSNAME + ":JET_CBK_SUBTYPE_EVT_SERVICE_START "
          + "result=JET_ERR_TIMEOUT.";
      /*
       * When Timeout, "onError(JET_ERR_AUTH_FAILED)" and transition.
       */
      this.getAppNotify().onError(errorReason, reason);
      return 31;

    // -96 means the requested state equals the current one, so nothing is sent and the request
    // stays pending.
    case -96:
      /* State is same with current. */
      return 0;

    case -95:
      /* State is JET_CLIENTMODE_MODEEND_RELEASE. */
      TjetLog.i(CLASSNAME, "transition to STATE_CLIENT_MODEENDRELEASE("
          + 37 + ").");
      return 37;

    // Accept is sent here without waiting for responseAuthentication(), and the state goes
    // straight to service started (35), skipping 33.
    case 0:
      /* Accept the auth request. */
      this.getCtrlRequest().devAuth(IJetCtrlRequest.CTRLINSTID, IJetCtrlRequest.AUTH_ALLOWED);
      return 35;

    default:
      /* Other result code. */
      TjetLog.w(CLASSNAME, "call App notify: onError()");
      /* Response DEV_REQ_AUTH with DECLINE. */
      this.getCtrlRequest().devAuth(IJetCtrlRequest.CTRLINSTID, IJetCtrlRequest.AUTH_DENIED);

      /* Application error_reason. */
      byte errorReason2 = ctrlErrToAppErr(errorCode);
      // Unlike the timeout branch, the application reason comes from ctrlErrToAppErr() rather than
      // the fixed value 4.
      String reason2 = CLASSNAME
          + " JET_CBK_SUBTYPE_EVT_SERVICE_START result=0x"
          + Integer.toHexString(errorCode);
      /* Others are unknown error. "onError(XXX)" and transition. */
      this.getAppNotify().onError(errorReason2, reason2);
      return 31;
    }
  }

  /* (非 Javadoc)
   * @see jp.co.selletor.tjetservice.state.TjetState#evtError(jp.co.selletor.tjetservice.state.JetCtrlEventParam)
   */
  @Override
  public int evtError(JetCtrlEventParam param) {
    TjetLog.i(CLASSNAME,
        "evtError() start. JET_CBK_SUBTYPE_EVT_ERROR received.");
    /* Check the parameter. */
    if (param == null) {
      TjetLog.e(CLASSNAME, "evtError(): param == null.");
      return -99;
    }

    TjetLog.i(CLASSNAME, "param=" + param.toString());

    /* Get result code. param.getResult() */
    byte errorCode = param.getResult();
    // 0 and -96 are ignored. -95 (disconnect by suspend) reports reason 4 and goes to mode end
    // release, and other codes go to 31 with a mapped reason. No devAuth reply is sent on any of
    // these paths.
    switch (errorCode) {
    case -96:
      /* Ignore this. */
      return 0;

    case -95:
      /* Disconnected by suspend. Notify application and transition. */
      this.getAppNotify().onError(TjetServiceConstants.JET_ERR_AUTH_FAILED,
          CLASSNAME + " disconnected by suspend.");
      return 37;

    case 0:
      /* OK, ignore this. */
      return 0;

    default:
      /* Other result code. Notify application error and transition. */
      this.getAppNotify().onError(ctrlErrToAppErr(errorCode),
          CLASSNAME + " JET_CBK_SUBTYPE_EVT_ERROR result=0x"
              + Integer.toHexString(errorCode));
      return 31;
    }
  }

}
