/*
 * Owns the server-mode states and routes control and OBEX events to whichever one is current.
 * Entering it registers each server state, normal and TOL, under the ids declared here, and sets
 * the start state. It then starts the system port and OBEX in server mode, enters the start state
 * and applies the transition it returns. Exiting stops OBEX and the system port before clearing
 * the states. Each event handler first asks the current state and treats -1 as not handled. In
 * that case the machine applies its own fallback, such as notifying the app, sending a response or
 * choosing a fixed next id.
 */
package jp.co.selletor.tjetservice.state.server;

import android.content.Context;

import jp.co.selletor.tjetservice.state.C;
import jp.co.selletor.tjetservice.state.IAppNotify;
import jp.co.selletor.tjetservice.state.IJetCtrlRequest;
import jp.co.selletor.tjetservice.state.IJetObexRequest;
import jp.co.selletor.tjetservice.state.JetCtrlEventParam;
import jp.co.selletor.tjetservice.state.JetObexEventParam;
import jp.co.selletor.tjetservice.state.TjetLog;
import jp.co.selletor.tjetservice.state.TjetStateMachine;
import jp.co.selletor.tjetservice.state.server.tol.ServerTolObexReadyGetState;
import jp.co.selletor.tjetservice.state.server.tol.ServerTolObexReadyPutState;
import jp.co.selletor.tjetservice.state.server.tol.ServerTolPullInfosetState;
import jp.co.selletor.tjetservice.state.server.tol.ServerTolPullSendingState;
import jp.co.selletor.tjetservice.state.server.tol.ServerTolPushReceiveInfoState;
import jp.co.selletor.tjetservice.state.server.tol.ServerTolPushReceiveState;

/**
 * サーバサービス起動の状態遷移（ステートマシン）クラス
 *
 */
public class ServerObexServiceStateMachine extends TjetStateMachine {
		private final String CLASSNAME = this.getClass().getSimpleName();

		/**
		 * サービス起動状態
		 */
		static public final int STATE_SERVER_OBEX_START = 450;
		/**
		 * OBEX接続中状態
		 */
		static public final int STATE_SERVER_OBEX_CONNECTING = 451;
		/**
		 * OBEX確立状態
		 */
		static public final int STATE_SERVER_OBEX_READY = 452;
		/**
		 * データ受信準備状態
		 */
		static public final int STATE_SERVER_PUSH_RECEIVEINFO = 453;
		/**
		 * PUTデータ受信中状態
		 */
		static public final int STATE_SERVER_PUSH_RECEIVE = 454;
		/**
		 * GET命令を処理して、INFOSETを送信状態
		 */
		static public final int STATE_SERVER_PULL_INFOSET = 455;
		/**
		 * INFOSETに基づいた送信状態
		 */
		static public final int STATE_SERVER_PULL_SENDING = 456;
		/**
		 * OBEX切断処理中状態
		 */
		static public final int STATE_SERVER_OBEX_DISCONNECTING = 458;

		/**
		 * TOL状態
		 */
		static public final int STATE_SERVER_TOL_OBEX_READY_GET = 459;
		/**
		 * The TOL ids continue after the disconnecting id, and enterState registers each one with
		 * the Tol state class of the same stage.
		 */
		static public final int STATE_SERVER_TOL_OBEX_READY_PUT = 460;
		static public final int STATE_SERVER_TOL_PULL_INFOSET = 461;
		static public final int STATE_SERVER_TOL_PULL_SENDING = 462;
		static public final int STATE_SERVER_TOL_PUSH_RECEIVEINFO = 463;
		static public final int STATE_SERVER_TOL_PUSH_RECEIVE = 464;

		/**
		 * 初期化時に呼ばれる
		 * @param context コンテキスト
		 * @param appNotify アプリ通知インターフェース
		 * @param ctrlRequest 制御到着インターフェース
		 * @param obexRequest OBEX到着インターフェース
		 * @param defaultExitStateId ステートマシン終了時の状態ID
		 */
	public ServerObexServiceStateMachine(Context context,
											IAppNotify appNotify,
											IJetCtrlRequest ctrlRequest,
											IJetObexRequest obexRequest,
											int defaultExitStateId){
		// defaultExitStateId is handed to the base machine unchanged.
		super(context, appNotify, ctrlRequest, obexRequest, defaultExitStateId);
	}

	/**
	 * 状態に入ったときに呼び出される
	 * @return 次の状態
	 */
	@Override
	public int enterState(){
		TjetLog.i(CLASSNAME, "enterState() stated.");

		//ガべージコレクション処理を呼び出す
		System.gc();

		/* アプリ制御で使用するインタフェースを取得する */
		IAppNotify appNotify = this.getAppNotify();
		// The three interfaces are fetched once and handed to every state, so all states issue
		// requests through the same objects.
		IJetCtrlRequest ctrlRequest = this.getCtrlRequest();
		IJetObexRequest obexRequest = this.getObexRequest();
		/* ステートを追加する ***************************** */
		// サーバモード サービス起動(OBEX接続待ち)
		addState(STATE_SERVER_OBEX_START, new ServerObexStartState(
				this.getServiceContext(), appNotify, ctrlRequest, obexRequest));
		// サーバモード OBEX接続中(相手接続中)
		addState(STATE_SERVER_OBEX_CONNECTING, new ServerObexConnectingState(
				this.getServiceContext(), appNotify, ctrlRequest, obexRequest));
		// サーバモード OBEX確立状態(接続済み)
		addState(STATE_SERVER_OBEX_READY, new ServerObexReadyState(
				this.getServiceContext(), appNotify, ctrlRequest, obexRequest));
		// サーバモード PUTデータ受信準備状態
		addState(STATE_SERVER_PUSH_RECEIVEINFO, new ServerPushReceiveInfoState(
				this.getServiceContext(), appNotify, ctrlRequest, obexRequest));
		// サーバモード PUTデータ受信中状態
		addState(STATE_SERVER_PUSH_RECEIVE, new ServerPushReceiveState(
				this.getServiceContext(), appNotify, ctrlRequest, obexRequest));
		// サーバモード GET命令を処理して、INFOSETを送信状態
		addState(STATE_SERVER_PULL_INFOSET, new ServerPullInfosetState(
				this.getServiceContext(), appNotify, ctrlRequest, obexRequest));
		// サーバモード INFOSETに基づいた送信状態
		addState(STATE_SERVER_PULL_SENDING, new ServerPullSendingState(
				this.getServiceContext(), appNotify, ctrlRequest, obexRequest));
		// サーバモード OBEX切断処理中状態
		addState(STATE_SERVER_OBEX_DISCONNECTING, new ServerObexDisconnectingState(
				this.getServiceContext(), appNotify, ctrlRequest, obexRequest));
		// サーバモード TOL GET要求待ち状態
		addState(STATE_SERVER_TOL_OBEX_READY_GET, new ServerTolObexReadyGetState(
				this.getServiceContext(), appNotify, ctrlRequest, obexRequest));
		// サーバモード TOL PUT要求待ち状態
		addState(STATE_SERVER_TOL_OBEX_READY_PUT, new ServerTolObexReadyPutState(
				this.getServiceContext(), appNotify, ctrlRequest, obexRequest));
		// サーバモード TOL GET命令を処理して、INFOSETを送信状態
		addState(STATE_SERVER_TOL_PULL_INFOSET, new ServerTolPullInfosetState(
				this.getServiceContext(), appNotify, ctrlRequest, obexRequest));
		// サーバモード TOL INFOSETに基づいた送信状態
		addState(STATE_SERVER_TOL_PULL_SENDING, new ServerTolPullSendingState(
				this.getServiceContext(), appNotify, ctrlRequest, obexRequest));
		// サーバモード TOL PUTデータ受信準備状態
		addState(STATE_SERVER_TOL_PUSH_RECEIVEINFO, new ServerTolPushReceiveInfoState(
				this.getServiceContext(), appNotify, ctrlRequest, obexRequest));
		// サーバモード TOL PUTデータ受信中状態
		addState(STATE_SERVER_TOL_PUSH_RECEIVE, new ServerTolPushReceiveState(
				this.getServiceContext(), appNotify, ctrlRequest, obexRequest));

		// 初期状態を設定する
		init(STATE_SERVER_OBEX_START);

		/* JET SYSTEM PORT を起動する ************************************************ */
		getObexRequest().startupSys();// SYS開始

		// OBEXを開始する
		getObexRequest().start(IJetObexRequest.MODE_SERVER, (byte) 1, (byte) 1);

		// The start state is entered only after every state is registered, the initial state is
		// set, and SYS and OBEX are started; the id it returns goes straight into transition.
		int checkNextStateId = getCurrentState().enterState();
		TjetLog.i(CLASSNAME, "getCurrentState().enterstate(): checked next state=" + checkNextStateId);

		// The transition result is only logged; enterState itself returns 0 whatever the start
		// state chose.
		checkNextStateId = this.transition(checkNextStateId);
		TjetLog.i(CLASSNAME, "transition(): checked next state=" + checkNextStateId);

		return 0;
	}

	/**
	 * 状態から抜けるときに呼び出される
	 */
	@Override
	public void exitState(){
		TjetLog.i(CLASSNAME, "exit state.");

		/* OBEXを停止 */
		getObexRequest().stop(); // ストップ

		/* SYSを停止 */
		getObexRequest().stopSys();

		// States are cleared after OBEX and SYS are stopped, the reverse of the start order, and a
		// later enterState registers fresh instances.
		clearState();
	}

    /**
     * サーバモードを終了する
     * @return 次の状態
     */
	@Override
   	public int finishServerMode(){
   		TjetLog.i(CLASSNAME, "finishServerMode() called.");

   		int checkNextStateId = this.getCurrentState().finishServerMode();
	   	// -1 means the current state has no handling of its own. The fallback then picks 48 and,
	   	// unlike evtRelease, tells the app nothing.
	   	if (-1 == checkNextStateId) {
   		// 本クラスでイベント独自の処理必要な場合は、本クラスの内容に従う。
   		checkNextStateId = 48;
   	}
   	// Whether chosen by the state or by the fallback, the id passes through transition before it
   	// is returned.
   	return this.transition(checkNextStateId);
   }

 /**
	 * stopService()が呼ばれたときに呼び出される
	 * @return 次の状態
	 */
	@Override
	public int stopService(){
		TjetLog.i(CLASSNAME, "stopService() called.");

		int checkNextStateId = this.getCurrentState().stopService();
		// The three control calls run only in this fallback; a state returning any other id skips
		// them.
		if(-1 == checkNextStateId) {
			// 本クラスでイベント独自の処理必要な場合は、本クラスの内容に従う。
			IJetCtrlRequest ctrl = getCtrlRequest();
			ctrl.appStopService(C.APPID); // 本体サービス停止
			ctrl.appReleaseUse(C.APPID); // 接続解除
			ctrl.release(); // サービス停止
			checkNextStateId = 5;
		}
		return this.transition(checkNextStateId); 
	}

	/**
	 * RELEASE受信時に呼び出される
	 *
	 * @param param 詳細情報(JET_ERRORが返ればbyteで)
	 * @param origin origin
	 * @param stopped stopped
	 * @return 次の状態
	 */
	@Override
	public int evtRelease(JetCtrlEventParam param, byte origin, byte stopped) {
		TjetLog.i(CLASSNAME, "evtRelease() start. JET_CBK_SUBTYPE_EVT_RELEASE received.");

	   	// ServerObexReadyState and ServerObexDisconnectingState notify onDisconnected and return
	   	// 47 themselves, so the app hears of the release once either way.
	   	int checkNextStateId = this.getCurrentState().evtRelease(param, origin, stopped);
	   	if (-1 == checkNextStateId) {
     		checkNextStateId = 47;
     		TjetLog.d(CLASSNAME, "call App notify: onDisconnected()");
			// アプリに接続解除を通知する
			getAppNotify().onDisconnected();
   	}
	   	// Unlike the error and stop handlers, the chosen id is returned without calling
	   	// transition.
	   	return checkNextStateId;
	}

	/**
	 * 待ち停止イベント受信時に呼ばれる
	 * @param param 詳細情報(JET_ERRORが返ればbyteで)
	 * @return 次の状態
	 */
	@Override
	public int evtWaitStop(JetCtrlEventParam param) {
	   	int checkNextStateId = this.getCurrentState().evtWaitStop(param);
	   	// Example: the disconnecting state returns 0 on a successful wait-stop, so no override
	   	// happens. Only a state returning -1 gets 46, which the log names
	   	// STATE_SERVER_SERVICESTOP. As in evtRelease, the id is returned without calling
	   	// transition.
	   	if (-1 == checkNextStateId) {
		   	// 本クラスでイベント独自の処理必要な場合は、本クラスの内容に従う。
		   	checkNextStateId = 46;
		   	TjetLog.i(CLASSNAME, "transition overrides to " + "STATE_SERVER_SERVICESTOP" + "(" + checkNextStateId + ").");   		
	   	}
	   	return checkNextStateId;
	}

	/**
	 * 制御関係のエラー発生時に呼び出される
	 * @param param 詳細情報(JET_ERRORが返ればbyteで)
	 * @return 次の状態
	 */
	@Override
	public int evtError(JetCtrlEventParam param) {
		TjetLog.i(CLASSNAME, "evtError() start. JET_CBK_SUBTYPE_EVT_ERROR received.");

		// param must be non-null whenever the current state returns -1, since the fallback reads
		// its result.
		int checkNextStateId = this.getCurrentState().evtError(param);

		if(-1 == checkNextStateId){

	        // エラー種別を取得
	        byte errorcode = param.getResult();
	        switch(errorcode) {

	        // -96 and 0 leave checkNextStateId at -1, and that -1 is passed to transition
	        // unchanged.
	        case -96:
            case 0:
	        	// 何もしない
	        	break;

	        // -95 moves to 48 as the default does, but sends no error to the app.
	        case -95:
		        checkNextStateId = 48;
		        TjetLog.i(CLASSNAME, "transition to " + "STATE_SERVER_MODEENDSERVICESTOP" + "(" + checkNextStateId + ").");
		        break;

	        // Any other code reaches the app with its hex text; for example, -1 is reported as
	        // ffffffff, and the next id becomes 48.
	        default: // それ以外のエラー
	           	// 本クラスでイベント独自の処理必要な場合は、本クラスの内容に従う。
	           	checkNextStateId = 48;
	           	TjetLog.i(CLASSNAME, "transition overrides to " + "STATE_SERVER_MODEENDSERVICESTOP" + "(" + checkNextStateId + ").");
	        	// 異常イベントをアプリへ通知
		        getAppNotify().onError(ctrlErrToAppErr(errorcode), // byte型のJETERRORCODEをintのERRORCODEへ変換して返す。
		        					CLASSNAME + " JET_CBK_SUBTYPE_EVT_ERROR result=0x" + Integer.toHexString(errorcode));
			}
		}

		return this.transition(checkNextStateId);
	}

	/**
	 * OBEXエラー発生時に呼び出される
	 * @param param 詳細情報(JET_ERRORが返ればbyteで)
	 * @return 次の状態
	 */
	@Override
	public int evtObexErrorOccurred(JetObexEventParam param) {
		TjetLog.i(CLASSNAME, "evtObexErrorOccurred() start. "
				+ "JETOBEX_EVENT_ERROR_OCCURRED received.");

		int checkNextStateId = this.getCurrentState().evtObexErrorOccurred(param);

		// Every unhandled OBEX error, result 0 included, becomes 48 with an app error, so param
		// must be non-null here.
		if(-1 == checkNextStateId){
	        // 本クラスでイベント独自の処理必要な場合は、本クラスの内容に従う。
	        checkNextStateId = 48;
	        TjetLog.i(CLASSNAME, "transition overrides to " + "STATE_SERVER_MODEENDSERVICESTOP" + "(" + checkNextStateId + ").");
	        byte errorcode = param.getResult();
	        // 異常イベントをアプリへ通知
	        getAppNotify().onError(obexErrToAppErr(errorcode),
					CLASSNAME + " JETOBEX_EVENT_ERROR_OCCURRED result=0x" + Integer.toHexString(errorcode));
		}

		return this.transition(checkNextStateId);
	}

	/**
	 * 相手からのOBEX ABORT要求が到着したときに呼び出される
	 * @param param 詳細情報(JET_ERRORが返ればbyteで)
	 * @return 次の状態
	 */
	@Override
	public int evtObexAbortReceived(JetObexEventParam param) {
		TjetLog.i(CLASSNAME, "evtObexAbortReceived() start. "
				+ "JETOBEX_EVENT_ABORT_RECEIVED received.");

		int checkNextStateId = this.getCurrentState().evtObexAbortReceived(param);
		// The success response to the ABORT is sent only when the current state returns -1.
		if (-1 == checkNextStateId) {
			// ABORTレスポンスを返す
			getObexRequest().response(IJetObexRequest.RESP_SUCCESS, IJetObexRequest.OPP_CONNECTIONID);
		}
		// 0 is returned whatever the state chose, and transition is not called, so any id returned
		// by the state is not applied here.
		return 0;
	}
}
