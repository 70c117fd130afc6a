/*
 * A composite state machine for server mode. On entry it registers ten child states under ids 40
 * to 49, selects STATE_SERVER_CONNECT, creates the control instance, runs the first child and
 * enables suspend; on exit it disables suspend, removes the instance and clears the children.
 * finishServerMode, stopService, evtRelease and evtError first pass the call to the current child,
 * replace a -1 answer with a machine-level fallback, and feed the result to transition. A static
 * flag records that finishServerMode or stopService has been called. It can be read through
 * isServerModeShutdown and is reset by the constructor, enterState and exitState.
 */
package jp.co.selletor.tjetservice.state.server;

import android.content.Context;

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
import jp.co.selletor.tjetservice.state.TjetStateMachine;

/**
 * サーバーモード状態マシン<br>
 */
public class ServerModeStateMachine extends TjetStateMachine {
	// -----------------------------------------------------
	// 状態マシン
	// -----------------------------------------------------
	/** 状態:GUTサーバー接続イベント待ち状態 */
	public static final int STATE_SERVER_CONNECT = 40;/* leaf */
	/** 状態:GUTサーバー接続完了処理状態 */
	public static final int STATE_SERVER_CNL_READY = 41;/* leaf */
	/** 状態:GUTサーバー認証要求処理 */
	public static final int STATE_SERVER_AUTH_REQUEST = 42; /* leaf */
	/** 状態:GUTサーバー認証要求完了処理 */
	public static final int STATE_SERVER_AUTH_RESULT = 43; /* leaf */
	/** 状態:コネクション多重化サービス開始処理状態 */
	public static final int STATE_SERVER_SERVICESTART = 44; /* leaf */

	/** 状態:スレーブモードObex処理状態（親状態） */
	public static final int STATE_SERVER_OBEX_SERVICE = 45; /* nest */

	/** 状態:スレーブServiceStop待ち状態 */
	public static final int STATE_SERVER_SERVICESTOP = 46; /* leaf */
	/** 状態:スレーブモード切断処理状態 */
	public static final int STATE_SERVER_DISCONNECTSERVICESTOP = 47; /* leaf */
	/** 状態:スレーブモード終了処理状態 */
	public static final int STATE_SERVER_MODEENDSERVICESTOP = 48; /* leaf */
	/** 状態:スレーブモード終了Release処理状態 */
	public static final int STATE_SERVER_MODEENDRELEASE = 49; /* leaf */
	
	/** ServerModeShutdown状態遷移フラグ */
	private static boolean isServerModeShutdown = false;

	/** クラス名文字列 */
	private final String CLASSNAME = getClass().getSimpleName();

	/**
	 * コンストラクター<br>
	 * 
	 * @param context サービスコンテキスト
	 * @param appNotify アプリ通知クラス
	 * @param ctrlRequest jet_ctrlサービス要求クラス
	 * @param obexRequest Obexサービス要求クラス
	 * @param defaultExitStateId 終了時のデフォルト遷移先状態ID
	 */
	public ServerModeStateMachine(final Context context, final IAppNotify appNotify, final IJetCtrlRequest ctrlRequest, final IJetObexRequest obexRequest, final int defaultExitStateId) {
		super(context, appNotify, ctrlRequest, obexRequest, defaultExitStateId);
		// The flag is static, so it is shared by every instance. Resetting it here clears a
		// shutdown left over from an earlier machine.
		isServerModeShutdown = false;
	}

	/**
	 * @see TjetStateMachine#enterState()
	 */
	@Override
	public int enterState() {
		int nextState;

		TjetLog.i(CLASSNAME, "enter state.");

		/* 状態マシン構築
		 * リーフ登録 */
		final IAppNotify appNotify = getAppNotify();
		final IJetCtrlRequest ctrlRequest = getCtrlRequest();
		final IJetObexRequest obexRequest = getObexRequest();
		addState(STATE_SERVER_CONNECT, new ServerConnectState(getServiceContext(), appNotify, ctrlRequest, obexRequest));
		addState(STATE_SERVER_CNL_READY, new ServerCnlReadyState(getServiceContext(), appNotify, ctrlRequest, obexRequest));
		addState(STATE_SERVER_AUTH_REQUEST, new ServerAuthRequestState(getServiceContext(), appNotify, ctrlRequest, obexRequest));
		addState(STATE_SERVER_AUTH_RESULT, new ServerAuthResultState(getServiceContext(), appNotify, ctrlRequest, obexRequest));
		addState(STATE_SERVER_SERVICESTART, new ServerServiceStartState(getServiceContext(), appNotify, ctrlRequest, obexRequest));
		// The Obex child machine receives STATE_SERVER_SERVICESTOP as its default exit state id,
		// unlike the leaf children, which take no such argument.
		addState(STATE_SERVER_OBEX_SERVICE, new ServerObexServiceStateMachine(getServiceContext(), appNotify, ctrlRequest, obexRequest, STATE_SERVER_SERVICESTOP));
		addState(STATE_SERVER_SERVICESTOP, new ServerServiceStopState(getServiceContext(), appNotify, ctrlRequest, obexRequest));
		addState(STATE_SERVER_DISCONNECTSERVICESTOP, new ServerDisconnectServiceStopState(getServiceContext(), appNotify, ctrlRequest, obexRequest));
		addState(STATE_SERVER_MODEENDSERVICESTOP, new ServerModeEndServiceStopState(getServiceContext(), appNotify, ctrlRequest, obexRequest));
		addState(STATE_SERVER_MODEENDRELEASE, new ServerModeEndReleaseState(getServiceContext(), appNotify, ctrlRequest, obexRequest));
		// init selects STATE_SERVER_CONNECT as the current child. Its enterState is called only
		// further down, after the control instance has been created.
		init(STATE_SERVER_CONNECT);

		/* ServerModeShutdown状態遷移フラグを初期化 */
		isServerModeShutdown = false;
		
		/* jet_ctrl_instance作成 */
		IJetCtrlRequest ctrl = getCtrlRequest();
		TjetDevInfo devinfo = DevInfoFactory.INSTANCE.getInstance(getServiceContext());

		try {
			// The first child's enterState is reached only if instance creation succeeds. On
			// failure the app gets JET_ERR_SYSTEM and the method returns 2 without entering any
			// child.
			ctrl.createInst(IJetCtrlRequest.CTRLINSTID, (byte) 0, devinfo);
		} catch (TjetServiceException e) {
			TjetLog.e(CLASSNAME, e.getMessage(), e.getCause());
			getAppNotify().onError(TjetServiceConstants.JET_ERR_SYSTEM, CLASSNAME+":enterState() TjetServiceException " + e.getMessage());
			nextState = 2;
			return nextState;
		}

		/* 先頭の子状態開始処理へ */
		nextState = getCurrentState().enterState();
		TjetLog.i(CLASSNAME, "getCurrentState().enterstate(): checked next state=" + nextState);
		// The child's enterState result goes through transition, so a child that moves on at once
		// is followed. Whatever transition returns is then dropped, and the method returns 0.
		nextState = transition(nextState);
		TjetLog.i(CLASSNAME, "transition(): checked next state=" + nextState);

		/* Suspendを有効にする */
		getCtrlRequest().enableSuspend(true);

		nextState = 0;
		return nextState;
	}

	/**
	 * @see TjetStateMachine#exitState()
	 */
	@Override
	public void exitState() {
		// Teardown disables suspend, removes the control instance, resets the exchange mode in
		// SendingObjInfo, clears the shared flag and finally drops the child states, so a later
		// enterState rebuilds them from scratch.
		TjetLog.i(CLASSNAME, "exit state.");
		/* Suspendを無効にする */
		getCtrlRequest().enableSuspend(false);
		/* インスタンス削除にて完全に状態をクリア */
		getCtrlRequest().removeInst(IJetCtrlRequest.CTRLINSTID);
		
		// SendingObjInfoを初期化
		SendingObjInfo.getInstance().setExchangeMode(false);
		
		/* ServerModeShutdown状態遷移フラグを初期化 */
		isServerModeShutdown = false;
		
		/* 定義された状態を削除 */
		clearState();

	}

	/**
	 * @see TjetStateMachine#queryServiceState()
	 */
	@Override
	public int queryServiceState() {
		// This is answered without consulting the current child, so it reports STATE_SERVER
		// whichever child is active.
		int nextState;
		//Serverモードのステートを通知する
		getAppNotify().onResponseServerState(TjetServiceConstants.STATE_SERVER);
		nextState = 0;
		return nextState;
	}

	/**
	 * @see TjetStateMachine#finishServerMode()
	 */
	@Override
	public int finishServerMode() {
		int nextState;
		// The shared flag is raised before the child is asked, so isServerModeShutdown already
		// returns true while the child handles the request.
		TjetLog.i(CLASSNAME, "finishServerMode() called.");
		
		/* ServerModeShutdown状態遷移フラグを更新 */
		isServerModeShutdown = true;
		
		/* 主に子状態へ送信 */
		nextState = getCurrentState().finishServerMode();
		// A child that returns -1 gets a forced jump to STATE_SERVER_MODEENDRELEASE. The mode-end
		// and disconnect-wait states return 0 instead, so they are not interrupted.
		if ( -1 == nextState )
		{/* 子状態で未処理のときはモードエンドReleaseへ強制遷移 */
			nextState = STATE_SERVER_MODEENDRELEASE;
		}
		nextState = transition(nextState);

		return nextState;
	}

	/**
	 * @see TjetStateMachine#stopService()
	 */
	@Override
	public int stopService() {
		int nextState;
		TjetLog.i(CLASSNAME, "stopService() called.");

		/* ServerModeShutdown状態遷移フラグを更新 */
		isServerModeShutdown = true;

		/* 主に子状態へ送信 */
		nextState = getCurrentState().stopService();
		// When no child handles it, the machine itself stops the service, releases use for C.APPID
		// and releases the connection, in that order, then transitions to 5.
		if ( -1 == nextState )
		{/* 子状態で未処理のときはサービス停止・リリースして状態5へ遷移 */
			IJetCtrlRequest ctrl = getCtrlRequest();
			ctrl.appStopService(C.APPID);
			ctrl.appReleaseUse(C.APPID);
			ctrl.release();
			nextState = 5;
		}
		nextState = transition(nextState);

		return nextState;
	}

	/**
	 * @see TjetStateMachine#evtRelease(JetCtrlEventParam, byte, byte)
	 */
	@Override
	public int evtRelease(final JetCtrlEventParam param, final byte origin, final byte stopped) {
		int nextState;

		TjetLog.i(CLASSNAME, "evtRelease() start. JET_CBK_SUBTYPE_EVT_RELEASE received.");
		nextState = getCurrentState().evtRelease(param, origin, stopped);
		// Only this fallback calls onDisconnected from the machine. Handled releases leave that
		// call to the child.
		if ( -1 == nextState )
		{/* 子状態で未処理のときはサーバーモードを終了する */
			TjetLog.i(CLASSNAME, "transition overrides to exit server mode.");
			nextState = -99;
			TjetLog.d(CLASSNAME, "call App notify: onDisconnected()");
			getAppNotify().onDisconnected();
		}
		nextState = transition(nextState);
		return nextState;
	}

	/**
	 * @see TjetStateMachine#evtError(JetCtrlEventParam)
	 */
	@Override
	public int evtError(final JetCtrlEventParam param) {
		int nextState;

		TjetLog.i(CLASSNAME, "evtError() start. JET_CBK_SUBTYPE_EVT_ERROR received.");
		nextState = getCurrentState().evtError(param);
		// The result is read only when the child declines with -1. -96 and 0 keep -1 and pass it
		// to transition unchanged. -95 becomes STATE_SERVER_MODEENDRELEASE (49) silently, and any
		// other value becomes 49 after onError.
		if ( -1 == nextState ) {
			byte result = param.getResult();
			switch( result ) {
				case -96:
				/* NO BREAK */
				case 0:
				{/* 何もせずステイ */
					break;
				}
				case -95:
				{
					nextState = STATE_SERVER_MODEENDRELEASE;
					TjetLog.i(CLASSNAME, "transition to STATE_SERVER_MODEENDRELEASE(" + nextState+ ").");
					break;
				}
				default:
				{
					nextState = STATE_SERVER_MODEENDRELEASE;
					TjetLog.i(CLASSNAME, "transition overrides to STATE_SERVER_MODEENDRELEASE(" + nextState+ ").");
					getAppNotify().onError(ctrlErrToAppErr(result), CLASSNAME + " JET_CBK_SUBTYPE_EVT_ERROR result=0x" + Integer.toHexString(result));
					break;
				}
			}
		}
		nextState = transition(nextState);
		return nextState;
	}
	
	/**
	 * ServerModeShutdown状態遷移フラグ取得<br>
	 * @return フラグ値（ServerModeShutdown状態のときtrue、ServerModeShutdown状態でないときfalse）
	 */
	public static boolean isServerModeShutdown() {
		// Being static, this lets callers check the shutdown flag without a reference to the
		// machine. Each call also writes a debug log line.
		TjetLog.d("ServerModeStateMachine", "isServerModeShutdown=" + isServerModeShutdown);
		return isServerModeShutdown;
	}
}
