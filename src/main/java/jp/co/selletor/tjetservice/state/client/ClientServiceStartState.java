/*
 * Handles the control events that bring up the OBEX client service in client mode. A successful
 * select-service event looks for service ID 1 in the offered list and asks to select its index,
 * and a successful wait-start-as-high event asks to start the service for C.APPID. The
 * service-start event then chooses the next state from its result: 35 on success, 37 or 0 for two
 * specific codes, and 31 after an app error otherwise. Every handler returns -99 for a null param
 * without notifying the app.
 */
package jp.co.selletor.tjetservice.state.client;

import android.content.Context;

import jp.co.selletor.tjetservice.state.C;
import jp.co.selletor.tjetservice.state.IAppNotify;
import jp.co.selletor.tjetservice.state.IJetCtrlEvent;
import jp.co.selletor.tjetservice.state.IJetCtrlRequest;
import jp.co.selletor.tjetservice.state.IJetObexRequest;
import jp.co.selletor.tjetservice.state.JetCtrlEventParam;
import jp.co.selletor.tjetservice.state.TjetLog;
import jp.co.selletor.tjetservice.state.TjetServiceConstants;
import jp.co.selletor.tjetservice.state.TjetState;
import jp.co.selletor.transferjet.jetctrl.JET_service;

/**
 * クライアントモードでOBEXクライアントサービスを開始する状態.<br>
 */
public class ClientServiceStartState extends TjetState {

	private final String CLASSNAME = this.getClass().getSimpleName();

	public ClientServiceStartState(Context context, IAppNotify appNotify, IJetCtrlRequest ctrlRequest,
			IJetObexRequest obexRequest) {
		super(context, appNotify, ctrlRequest, obexRequest);
	}

	@Override
	public int enterState() {
		// Entering and leaving only log; the work is driven by the three control events.
		TjetLog.i(CLASSNAME, "enter state.");
		return 0;
	}

	@Override
	public void exitState() {
		TjetLog.i(CLASSNAME, "exit state.");
	}

	@Override
	public int evtSelectService(JetCtrlEventParam param, IJetCtrlEvent.ServiceInfo[] availableServiceInfo) {
		int nextState = 0;

		TjetLog.i(CLASSNAME, "evtSelectService() start. JET_CBK_SUBTYPE_EVT_SELECT_SERVICE received.");

		// パラメータチェック
		if (param == null) {
			TjetLog.e(CLASSNAME, "evtSelectService(): param == null.");
			return -99;
		}
		TjetLog.i(CLASSNAME, "param=" + param.toString());

		// Success selects service ID 1 by its array index; if it is absent the app gets
		// JET_ERR_CONNECT_REJECTED and 31 is returned. Any other result is mapped through
		// ctrlErrToAppErr and also returns 31.
		switch (param.getResult()) {
		case 0:
			// serviceIdが0x01のIndexを取得、取得できなければエラー通知
			byte serviceIndex = getServiceIndex(availableServiceInfo, (byte) 1);
			if (serviceIndex >= 0) {
				getCtrlRequest().selectServ(IJetCtrlRequest.CTRLINSTID, serviceIndex);
				nextState = 0;
			} else {
				TjetLog.w(CLASSNAME, "call App notify: onError()");
				getAppNotify().onError(TjetServiceConstants.JET_ERR_CONNECT_REJECTED, CLASSNAME + " Cannot found OBEX Client Service.");
				nextState = 31;
			}
			break;
		default:
			// 上記以外は、イベント通知(err_host)を上げる
			TjetLog.w(CLASSNAME, "call App notify: onError()");
			getAppNotify().onError(ctrlErrToAppErr(param.getResult()),
					CLASSNAME + " JET_CBK_SUBTYPE_EVT_SELECT_SERVICE result="
							+ "0x" + Integer.toHexString(param.getResult()));
			nextState = 31;
		}

		return nextState;
	}

	@Override
	public int evtWaitStartAsHigh(JetCtrlEventParam param, JET_service availableServiceInfo) {
		int nextState = 0;

		TjetLog.i(CLASSNAME, "evtWaitStartAsHigh() start. JET_CBK_SUBTYPE_EVT_WAIT_START_AS_HIGH received.");

		// パラメータチェック
		if (param == null) {
			TjetLog.e(CLASSNAME, "evtWaitStartAsHigh(): param == null.");
			return -99;
		}
		TjetLog.i(CLASSNAME, "param=" + param.toString());

		switch (param.getResult()) {
		case 0:
			// On success the service start is requested with C.APPID and the value 1, and the
			// state returns 0.
			getCtrlRequest().appStartService(C.APPID, (byte) 1);
			nextState = 0;
			break;
		default:
			// 上記以外は、イベント通知(err_host)を上げる
			TjetLog.w(CLASSNAME, "call App notify: onError()");
			getAppNotify().onError(ctrlErrToAppErr(param.getResult()),
					CLASSNAME + " JET_CBK_SUBTYPE_EVT_WAIT_START_AS_HIGH result="
							+ "0x" + Integer.toHexString(param.getResult()));
			nextState = 31;
		}

		return nextState;
	}

	@Override
	public int evtServiceStart(JetCtrlEventParam param, JET_service availableServiceInfo) {
		int nextState = 0;

		TjetLog.i(CLASSNAME, "evtServiceStart() start. JET_CBK_SUBTYPE_EVT_SERVICE_START received.");

		// パラメータチェック
		if (param == null) {
			TjetLog.e(CLASSNAME, "evtServiceStart(): param == null.");
			return -99;
		}
		TjetLog.i(CLASSNAME, "param=" + param.toString());

		// -96 returns 0, -95 returns 37, the state the log names as mode-end release, 0 returns 35
		// with no app event, and any other result notifies the app and returns 31.
		switch (param.getResult()) {
		case -96:
			nextState = 0;
			break;
		case -95:
			nextState = 37;
			TjetLog.i(CLASSNAME, "transition to STATE_CLIENT_MODEENDRELEASE(" + nextState + ").");
			break;
		case 0:
			// イベントを上げる必要はなし
			nextState = 35;
			break;
		default:
			// それ以外は、イベント通知(err_host)を上げる
			TjetLog.w(CLASSNAME, "call App notify: onError()");
			getAppNotify().onError(ctrlErrToAppErr(param.getResult()),
					CLASSNAME + " JET_CBK_SUBTYPE_EVT_SERVICE_START result="
							+ "0x" + Integer.toHexString(param.getResult()));
			nextState = 31;
		}
		return nextState;
	}

	/**
	 * Returns the index of the first entry whose service ID equals serviceId, or -1 when the array
	 * is null or has no match; e.g. IDs {3, 1, 1} with serviceId 1 give 1.
	 */
	private byte getServiceIndex(IJetCtrlEvent.ServiceInfo[] availableServiceInfo, byte serviceId) {

		byte serviceIndex = -1;

		if (availableServiceInfo == null) {
			return serviceIndex;
		}

		int len = availableServiceInfo.length;
		for (byte i = 0; i < len; i++) {
			if (availableServiceInfo[i].getServiceId() == serviceId) {
				serviceIndex = i;
				TjetLog.w(CLASSNAME, "found serviceId=" + serviceId + " on availableServiceInfo[" + serviceIndex + "].");
				break;
			}
		}

		return serviceIndex;
	}
}
