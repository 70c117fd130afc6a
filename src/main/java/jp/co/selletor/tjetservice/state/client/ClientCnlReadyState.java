package jp.co.selletor.tjetservice.state.client;

import android.content.Context;

import jp.co.selletor.tjetservice.state.IAppNotify;
import jp.co.selletor.tjetservice.state.IJetCtrlRequest;
import jp.co.selletor.tjetservice.state.IJetObexRequest;
import jp.co.selletor.tjetservice.state.JetCtrlEventParam;
import jp.co.selletor.tjetservice.state.TjetDevInfo;
import jp.co.selletor.tjetservice.state.TjetLog;
import jp.co.selletor.tjetservice.state.TjetServiceConstants;
import jp.co.selletor.tjetservice.state.TjetState;
import jp.co.selletor.transferjet.jetctrl.JET_service;

/**
 * TransferJet client mode. ClientCnlReadyState state. Sub class of TjetState,
 * connectionless communication wait state class.
 * 
 */
public class ClientCnlReadyState extends TjetState {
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
  public ClientCnlReadyState(Context context, IAppNotify appNotify,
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
   * @see jp.co.selletor.tjetservice.state.TjetState#evtAuthStart(jp.co.selletor
   * .tjetservice.state.JetCtrlEventParam, byte[],
   * jp.co.selletor.tjetservice.state.TjetDevInfo)
   */
  @Override
  public int evtAuthStart(JetCtrlEventParam param, byte[] targetUid,
      TjetDevInfo targetDeviceInfo) {
    TjetLog.i(CLASSNAME,
        "evtAuthStart() start. JET_CBK_SUBTYPE_EVT_AUTH_START received.");
    /* Check the parameter. */
    if (param == null) {
      TjetLog.e(CLASSNAME, "evtAuthStart(): param == null.");
      // A null event ends the state machine (-99).
      return -99;
    }

    // targetUid and targetDeviceInfo may be null here. uidToString() prints "null", and string
    // concatenation does the same for the device info.
    String param_string = "param=" + param.toString() + ",targetUID="
        + uidToString(targetUid) + ",targetDevInfo=" + targetDeviceInfo;
    TjetLog.i(CLASSNAME, param_string);

    /* Get result code. param.getResult() */
    byte errorCode = param.getResult();
    // Only 0 forwards the request to the application through onAuthRequest and moves to 32, where
    // the answer arrives through responseAuthentication(). Other codes report reason 4 but stay in
    // this state (0), so a later request can still be handled.
    switch (errorCode) {
    case 0:
      /* Auth request from peer. application onAuthRequest(). */
      TjetLog.i(CLASSNAME, "OK, Auth request received.");

      this.getAppNotify().onAuthRequest(targetUid, targetDeviceInfo);
      /* state change to ClientAuthRequest. */
      return 32;

    default:
      /* Other result code. */
      TjetLog.w(CLASSNAME, "call App notify: onError(JET_ERR_AUTH_FAILED)");
      /* Notify application error & stay current state. */
      this.getAppNotify().onError(TjetServiceConstants.JET_ERR_AUTH_FAILED,
          CLASSNAME + " JET_CBK_SUBTYPE_EVT_AUTH_START result=0x"
              + Integer.toHexString(errorCode));

      return 0;
    }
  }

  /*
   * (非 Javadoc)
   * @see jp.co.selletor.tjetservice.state.TjetState#evtWaitStartAsHigh(jp.co
   * .toshiba.tjetservice.state.JetCtrlEventParam,
   * jp.co.selletor.transferjet.jetctrl.JET_service)
   */
  @Override
  public int evtWaitStartAsHigh(JetCtrlEventParam param, JET_service service) {
    TjetLog.i(CLASSNAME,
        "evtWaitStartAsHigh() start. JET_CBK_SUBTYPE_EVT_WAIT_START_AS_HIGH received.");
    /* Check the parameter. */
    if (param == null) {
      TjetLog.e(CLASSNAME, "evtWaitStartAsHigh(): param == null.");
      return -99;
    }

    TjetLog.i(CLASSNAME, "param=" + param.toString());

    /* Get result code. param.getResult() */
    byte errorCode = param.getResult();
    // 0 moves to the start service state (34) with no auth step. Failures stay here, as in
    // evtAuthStart.
    switch (errorCode) {
    case 0:
      /* Received JET_ERR_OK, transition to the start service state. */
      return 34;

    default:
      /* Other result code. */
      TjetLog.w(CLASSNAME, "call App notify: onError(JET_ERR_AUTH_FAILED)");
      /* Notify application error & stay current state. */
      this.getAppNotify().onError(TjetServiceConstants.JET_ERR_AUTH_FAILED,
          CLASSNAME + " JET_CBK_SUBTYPE_EVT_WAIT_START_AS_HIGH result=0x"
              + Integer.toHexString(errorCode));

      return 0;
    }
  }

  /**
   * Change byte array to string.
   * 
   * @param uid
   *          Byte array.
   * @return String change from byte array.
   */
  private String uidToString(byte[] uid) {
    // A null array is logged as the text null instead of failing.
    if (uid != null) {
      StringBuilder builder = new StringBuilder();
      for (byte data : uid) {
        // toHexString takes an int, so each byte is sign-extended and unpadded: 0x05 gives 5 and
        // 0x80 gives ffffff80. The result is only used in log text.
        builder.append(Integer.toHexString(data));
      }
      return builder.toString();
    }
    return "null";
  }
}
