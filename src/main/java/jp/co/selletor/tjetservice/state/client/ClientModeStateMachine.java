/*
 * Drives client mode: it registers the client states, creates the JetLib control instance, and
 * routes each app request and JetLib event to the current state. The id that state returns goes to
 * transition(). When the current state answers -1, several handlers substitute a fixed next state
 * of their own. A static shutdown flag is set by finishClientMode() and stopService() and cleared
 * on construction, entry and exit. It is shared with ClientModeEndServiceStopState, which reads it
 * to tell whether ending client mode was requested. The send list and exchange mode live in the
 * ContentLoader and SendingObjInfo singletons rather than in this object.
 */
package jp.co.selletor.tjetservice.state.client;

import android.content.Context;
import android.net.Uri;

import java.util.ArrayList;

import jp.co.selletor.tjetservice.state.C;
import jp.co.selletor.tjetservice.state.DevInfoFactory;
import jp.co.selletor.tjetservice.state.IAppNotify;
import jp.co.selletor.tjetservice.state.IJetCtrlRequest;
import jp.co.selletor.tjetservice.state.IJetObexRequest;
import jp.co.selletor.tjetservice.state.JetCtrlEventParam;
import jp.co.selletor.tjetservice.state.SendingObjInfo;
import jp.co.selletor.tjetservice.state.TjetDevInfo;
import jp.co.selletor.tjetservice.state.TjetLog;
import jp.co.selletor.tjetservice.state.TjetServiceConstants;
import jp.co.selletor.tjetservice.state.TjetServiceException;
import jp.co.selletor.tjetservice.state.TjetState;
import jp.co.selletor.tjetservice.state.TjetStateMachine;
import jp.co.selletor.tjetservice.state.mime.ContentLoader;

/**
 * クライアントモードの状態マシンを表すクラスです。
 * 保持する状態の入れ物と、外部へ非同期リクエストを発行するIJetCtrlRequest／IJetObexRequest、ApplicationServiceへの
 * IAppNotifyインターフェースを保持します。
 * 本クラスは要求に対する状態遷移を行い、イベント受信の内容に従った状態遷移を行います。
 */
public class ClientModeStateMachine extends TjetStateMachine {
	/**
	 * Simple class name, used as the log tag and as the error-message prefix.
	 */
	private final String CLASSNAME = this.getClass().getSimpleName();

	//----------------------------
	//状態定数
	//----------------------------
	/*
	 * CNL準備中の状態を表すステートです。
	 */
	public static final int STATE_CLIENT_CNL_READY = 31;
	
	/*
	 * OBEXサービス中の状態を表すステートです。
	 * 状態machineクラス(ClientObexServiceStateMachine)で処理を行います。
	 */
	public static final int STATE_CLIENT_OBEX_SERVICE = 35;

	/*
	 * Jet接続の状態を表すステートです。
	 */
	public static final int STATE_CLIENT_CONNECT = 30;
	
	/*
	 * 認証要求・認証結果の状態を表すステートです。
	 */
	public static final int STATE_CLIENT_AUTH_REQUEST = 32;
	/**
	 * Id of the authentication-result state, registered with ClientAuthResultState.
	 */
	public static final int STATE_CLIENT_AUTH_RESULT = 33;

	/*
	 * サービス開始の状態を表すステートです。
	 */
	public static final int STATE_CLIENT_SERVICESTART = 34;

	
	//--------------------------------
	//------ClientMode終了遷移
	//--------------------------------
	/*
	 * 切断後、クライアントモード終了を待つ状態を示すステートです。
	 */
	public static final int STATE_CLIENT_DISCONNECTMODEEND = 36;
	/*
	 * クライアントモード終了時に、リソースの解放APIを発行中の状態を示すステートです。
	 */
	public static final int STATE_CLIENT_MODEENDRELEASE = 37;
	/*
	 * クライアントモード終了時に、サービスの停止を待ち受ける状態を示すステートです。
	 */
	public static final int STATE_CLIENT_MODEENDSERVICESTOP = 38;
	
	/*
	 *  OBEXサービス終了後に、リソースの解放APIを発行中の状態を示すステートです。
	 */
	public static final int STATE_CLIENT_MODEENDSERVICERELEASE = 39;

	/*
	 * finishClientMode()/stopService()によりクライアントモードの終了要求を
	 * 受け付けたことを示すフラグです。
	 */
	private static boolean isClientModeShutdown = false;
	
	/**
	 * The field is static, so this reports the flag as last written by any instance. Each call
	 * also logs the value at debug level.
	 */
	public static boolean isClientModeShutdown(){
		TjetLog.d("ClientModeStateMachine","isClientModeShutdown="+ClientModeStateMachine.isClientModeShutdown);
		return ClientModeStateMachine.isClientModeShutdown;
	}
	
	public ClientModeStateMachine(Context context, IAppNotify appNotify,
			IJetCtrlRequest ctrlRequest, IJetObexRequest obexRequest, int defaultExitStateId) {
		super(context, appNotify, ctrlRequest, obexRequest, defaultExitStateId);
		// The field is static, so clearing it here keeps a flag left set by an earlier machine
		// from affecting the new one.
		ClientModeStateMachine.isClientModeShutdown = false;
	}
	
	/* (非 Javadoc)
	 * enterState
	 * ClientモードStateMachineを起動するためのメソッドです。
	 * 各ステートを登録し、初期状態(STATE_CLIENT_CONNECT)を設定します。
	 * 
	 * JetCtrlRequestへの呼出し（createInst, appGetUse）を行います。
	 */
	@Override
	public int enterState() {
		TjetLog.i(CLASSNAME, "enterState() stated.");
			
		IAppNotify appNotify = getAppNotify();
		IJetCtrlRequest ctrlRequest = getCtrlRequest();
		IJetObexRequest obexRequest = getObexRequest();

		// All ten ids declared above are registered here, and this happens before init() selects
		// STATE_CLIENT_CONNECT as the initial state.
		addState(STATE_CLIENT_CONNECT, new ClientConnectState(this.getServiceContext(), appNotify, ctrlRequest, obexRequest));
		addState(STATE_CLIENT_CNL_READY, new ClientCnlReadyState(this.getServiceContext(), appNotify, ctrlRequest, obexRequest));
		addState(STATE_CLIENT_AUTH_REQUEST,  new ClientAuthRequestState(this.getServiceContext(), appNotify, ctrlRequest, obexRequest));
		addState(STATE_CLIENT_AUTH_RESULT,  new ClientAuthResultState(this.getServiceContext(), appNotify, ctrlRequest, obexRequest));
		addState(STATE_CLIENT_SERVICESTART,  new ClientServiceStartState(this.getServiceContext(), appNotify, ctrlRequest, obexRequest));
		// The nested OBEX machine receives STATE_CLIENT_MODEENDSERVICERELEASE as its
		// defaultExitStateId constructor argument.
		addState(STATE_CLIENT_OBEX_SERVICE, new ClientObexServiceStateMachine(getServiceContext(), appNotify, ctrlRequest, obexRequest, STATE_CLIENT_MODEENDSERVICERELEASE));
		addState(STATE_CLIENT_DISCONNECTMODEEND, new ClientDisconnectModeEndState(this.getServiceContext(), appNotify, ctrlRequest, obexRequest));
		addState(STATE_CLIENT_MODEENDRELEASE,  new ClientModeEndReleaseState(this.getServiceContext(), appNotify, ctrlRequest, obexRequest));
		addState(STATE_CLIENT_MODEENDSERVICESTOP, new ClientModeEndServiceStopState(this.getServiceContext(), appNotify, ctrlRequest, obexRequest));
		addState(STATE_CLIENT_MODEENDSERVICERELEASE, new ClientModeEndServiceReleaseState(this.getServiceContext(), appNotify, ctrlRequest, obexRequest));

		init(STATE_CLIENT_CONNECT);
		ClientModeStateMachine.isClientModeShutdown = false;

		IJetCtrlRequest ctrl = getCtrlRequest();
		
		// JetDevInfoの組み立て。
		TjetDevInfo devinfo = DevInfoFactory.INSTANCE.getInstance(this.getServiceContext());
		// createInst() runs before appGetUse(). If either throws, onError(JET_ERR_SYSTEM) is sent
		// and 2 is returned before the initial state is entered or suspend is enabled.
		try {
			ctrl.createInst(IJetCtrlRequest.CTRLINSTID, (byte) 2, devinfo );
			ctrl.appGetUse(C.APPID);
		} catch (TjetServiceException tsee) {
			TjetLog.e(CLASSNAME, tsee.getMessage(), tsee.getCause());
			getAppNotify().onError(TjetServiceConstants.JET_ERR_SYSTEM,
					CLASSNAME + ":enterState() TjetServiceException " + tsee.getMessage());
			return 2;
		}
		
		// The initial state's entry result is fed straight into transition(). The id finally
		// reached is only logged, and 0 is returned either way.
		int checkedNextStateId = getCurrentState().enterState();
		TjetLog.i(CLASSNAME, "getCurrentState().enterstate(): checked next state=" + checkedNextStateId);
		
		checkedNextStateId = transition(checkedNextStateId);
		TjetLog.i(CLASSNAME, "transition(): checked next state=" + checkedNextStateId);
		getCtrlRequest().enableSuspend(true);
		return 0;
	}
	
	/* (非 Javadoc)
	 * exitState
	 * クライアントモードStateMachineを停止するためのメソッドです。
	 * Jetインスタンスの使用権解放・削除を行い、送信対象リストと保持している各ステートを破棄します。
	 */
	@Override
	public void exitState() {
		TjetLog.i(CLASSNAME, "exit state.");
		IJetCtrlRequest ctrl = getCtrlRequest();
		// Teardown runs in the reverse order of enterState(): suspend is disabled, then the app's
		// use is released, then the instance created with CTRLINSTID is removed.
		getCtrlRequest().enableSuspend(false);
		ctrl.appReleaseUse(C.APPID);
		ctrl.removeInst(IJetCtrlRequest.CTRLINSTID);
		// Empties the shared send list and turns exchange mode off, so the next client mode starts
		// with neither.
		ContentLoader cl = ContentLoader.getInstance();
		cl.clearObjectList();
		SendingObjInfo.getInstance().setExchangeMode(false);
		ClientModeStateMachine.isClientModeShutdown = false;
		// Drops the registered states. A later enterState() registers new instances.
		clearState();
	}

	@Override
	public int queryServiceState()
	{
		// Answers synchronously through the app callback with STATE_CLIENT and requests no
		// transition.
		getAppNotify().onResponseServerState(TjetServiceConstants.STATE_CLIENT);
		return 0;
	}

	@Override
	public int sendObjects(ArrayList<Uri> objects) {
		int nextStateId;
		TjetLog.i(CLASSNAME, "sendObjects() called.");

		//送信ListにURIを格納する。交換モードでは先頭の1件のみとする。
		ContentLoader cl = ContentLoader.getInstance();
		SendingObjInfo obj_info = SendingObjInfo.getInstance();
		// Example: in exchange mode a list of three URIs becomes a one-element list holding the
		// first. That reduced list goes both to the ContentLoader and to the current state.
		if (obj_info.isExchangeMode() && 1 < objects.size()) {
			ArrayList<Uri> newUriList = new ArrayList<Uri>();
			newUriList.add(objects.get(0));
			objects = newUriList;
		}
		// Objects are queued even when the request is then ignored because there is no current
		// state.
		cl.addObjectToList(objects);
	
		//実際の処理はCurrentステートクラスに要求し、次状態を決定する。
		TjetState curState = getCurrentState();
		if (curState != null) {
			nextStateId = curState.sendObjects(objects);
			nextStateId = transition(nextStateId);
		} else {
			//カレントstate未定義の時は要求を無視する。
			TjetLog.w(CLASSNAME, "currentState is now undefined.");
			nextStateId = 0;
		}
		return nextStateId;
	}
	

	/* (非 Javadoc)
	 * finishClientMode
	 * ClientModeを終了させるための要求を受け取ります。
	 * カレントステートが-1を返した場合は、STATE_CLIENT_MODEENDRELEASEへ遷移します。
	 */
	@Override
	public int finishClientMode() {
		TjetLog.i(CLASSNAME, "finishClientMode() called.");
		// The flag is set before delegating, so the current state, and any end state reached from
		// it, already sees that shutdown is in progress.
		ClientModeStateMachine.isClientModeShutdown = true;
		int nextStateId = getCurrentState().finishClientMode();
		// -1 from the current state is replaced by the release state for ending client mode.
		if (-1 == nextStateId) {
			nextStateId = ClientModeStateMachine.STATE_CLIENT_MODEENDRELEASE;
		}
		return transition(nextStateId);

	}

	@Override
	public int startExchange() {
		int nextStateId;
		TjetLog.i(CLASSNAME, "receive startExchange(). set exchange mode.");
		SendingObjInfo obj_info = SendingObjInfo.getInstance();
		// Exchange mode is set before the current state handles the request, so that state and
		// later sendObjects() calls see it. It stays on until exitState().
		obj_info.setExchangeMode(true);

		nextStateId = getCurrentState().startExchange();
		return transition(nextStateId);
	}

	@Override
	public int stopService() {
		int nextStateId;
		TjetLog.w(CLASSNAME, "receive stopService().");
		// The flag is also set here, so after a stop request ClientModeEndServiceStopState's flag
		// checks behave as they do after finishClientMode().
		ClientModeStateMachine.isClientModeShutdown = true;
		nextStateId = getCurrentState().stopService();
		if (-1 == nextStateId) {
			// When the current state returns -1, the machine itself requests the service stop and
			// then a release, in that order, and asks for state id 5.
			IJetCtrlRequest ctrl = getCtrlRequest();
			ctrl.appStopService(C.APPID);
			ctrl.release();
			nextStateId = 5;
		}
		return transition(nextStateId);
	}
	
	
	/* (非 Javadoc)
	 * evtRelease
	 * Release処理完了通知を受けた際に呼ばれます。
	 * カレントステートが-1を返した場合は、onDisconnected()を通知し、
	 * STATE_CLIENT_DISCONNECTMODEENDへ遷移します。
	 */
	@Override
	public int evtRelease(JetCtrlEventParam param, byte origin, byte stopped) {
		
		TjetLog.i(CLASSNAME, "evtRelease() start. JET_CBK_SUBTYPE_EVT_RELEASE received.");
		// When the current state returns -1, the machine reports the disconnect itself and waits
		// in STATE_CLIENT_DISCONNECTMODEEND.
		int nextStateId = getCurrentState().evtRelease(param, origin, stopped);
		if (-1 == nextStateId) {
			TjetLog.i(CLASSNAME,"service is already stopped. Wait CLIENT_END command.");
			nextStateId = ClientModeStateMachine.STATE_CLIENT_DISCONNECTMODEEND;
			TjetLog.d(CLASSNAME, "call App notify: onDisconnected()");
			getAppNotify().onDisconnected();
		}
		return transition(nextStateId);
	}

	@Override
	public int evtError(JetCtrlEventParam param) {
		TjetLog.i(CLASSNAME, "evtError() start. JET_CBK_SUBTYPE_EVT_ERROR received.");
		
		int nextStateId = getCurrentState().evtError(param);
		
		if (-1 == nextStateId) {
			// The result is read only when the current state returned -1.
			byte result = param.getResult();

			switch (result) {
			// -96 (0xA0) and 0 leave nextStateId at -1, which is passed unchanged to transition().
			case -96:
			case 0:
				//特に無視。
				break;
				
			case -95:
				// -95 (0xA1) moves to the release state silently. Any other code makes the same
				// move but reports onError() first.
				nextStateId = ClientModeStateMachine.STATE_CLIENT_MODEENDRELEASE;
				TjetLog.i(CLASSNAME, "transition to STATE_CLIENT_MODEENDRELEASE("+nextStateId+").");
				break;
				
			default:
				nextStateId = ClientModeStateMachine.STATE_CLIENT_MODEENDRELEASE;
				
				TjetLog.i(CLASSNAME, "transition overrides to STATE_CLIENT_MODEENDRELEASE("+nextStateId+").");
				
				getAppNotify().onError(ctrlErrToAppErr(result),
						CLASSNAME + " JET_CBK_SUBTYPE_EVT_ERROR result=" + "0x" + Integer.toHexString(result));
				break;
			}
		}
		return transition(nextStateId);
	}

}
