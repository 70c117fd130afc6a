/*
 * Base class for every state of the service's state machine. Each state takes three kinds of input
 * as method calls: application requests (IAppEvent), controller events (IJetCtrlEvent) and OBEX
 * events (IJetObexEvent), and answers each with an int transition code. The default handlers log a
 * warning and return STATE_NOIMPL, so a subclass overrides only the events it reacts to, and any
 * event routed to the wrong state shows in the log. Before events arrive, a state needs its
 * context and its three outlets (application notification, controller requests, OBEX requests),
 * set by the four-argument constructor or by the setters. enterState and exitState bracket the
 * time a state is active, and two protected helpers turn lower-layer error bytes into application
 * error codes.
 */
package jp.co.selletor.tjetservice.state;

import android.content.Context;
import android.net.Uri;

import java.util.ArrayList;

import jp.co.selletor.tjetservice.state.mime.TjetObjInfo;
import jp.co.selletor.transferjet.jetctrl.JET_service;

/**
 *
 * TransferJetのアプリケーションサービス系のステート定義
 *
 */
public abstract class TjetState implements IAppEvent, IJetCtrlEvent,
		IJetObexEvent {

	/**
	 * 状態遷移しないことを示すステート
	 * ステート実行時に戻り値として返す
	 */
	public static final int STATE_NOTRANSITION = 0;

	/**
	 * 経由した親ステートの状態へ遷移することを示すステート
	 * 子ステートの状態遷移イベントで使用される
	 */
	public static final int STATE_EXITPARENT = -99;

	/**
	 * FatalErrorを示すステート
	 * 本来実装されるべきステートにイベントをわたしてしまった場合、この値が返される
	 * STATE_NOTRANSITIONを返すのと大して変わらないが、間違ったステートにわたっていることがエラーとして視覚化される
	 */
	public static final int STATE_NOIMPL = -1;


	/** 呼び出し元のクラス名 */
	private final String CLASSNAME = getClass().getSimpleName();

	/** アプリケーションへの通知先 */
	private IAppNotify appNotify;

	/** JetCntroller へのリクエスト */
	private IJetCtrlRequest ctrlRequest;

	/** JetObex通信系へのリクエスト */
	private IJetObexRequest obexRequest;

	/** アプリケーションコンテキスト */
	private Context context;

	/** ステートID */
	private int stateId;

	/**
	 * コンストラクタ
	 */
	protected TjetState() {

	}

	/**
	 * コンストラクタ
	 * @param context アプリケーションコンテキスト
	 * @param appNotify アプリケーション通知先
	 * @param ctrlRequest JetCtrlリクエスト送信先
	 * @param obexRequest JetObexリクエスト送信先
	 */
	protected TjetState(Context context, IAppNotify appNotify, IJetCtrlRequest ctrlRequest, IJetObexRequest obexRequest) {
		// The references are stored as given, with no null check. A state built with the
		// no-argument constructor keeps all four null until the matching setters are called, and a
		// subclass that reaches a null outlet through a getter will fail when it calls it.
		this.appNotify=appNotify;
		this.ctrlRequest=ctrlRequest;
		this.obexRequest=obexRequest;
		this.context = context;
	}

	/**
	 * アプリケーションへのデータ通知先を取得します.
	 * @return IAppNotify アプリケーションへのデータ通知先
	 */
	public IAppNotify getAppNotify() {
		// Subclasses reach the outlets only through these getters, because the fields are private
		// to this base class.
		return appNotify;
	}

	/**
	 * Ctrlへのデータ通知先を取得します.
	 * @return IJetCtrlRequest Ctrlへのデータ通知先
	 */
	public IJetCtrlRequest getCtrlRequest() {
		return ctrlRequest;
	}

	/**
	 * JetObex通信系へのデータ通知先を取得します.
	 * @return IJetObexRequest JetObex通信系へのデータ通知先
	 */
	public IJetObexRequest getObexRequest() {
		return obexRequest;
	}

	/**
	 * アプリケーションへのデータ通知先を設定します.
	 * @param appNotify IAppNotify
	 */
	public void setAppNotify(IAppNotify appNotify) {
		// The setters let a state built empty be wired after construction, or let its outlets be
		// replaced later. The new reference takes effect on the next getter call.
		this.appNotify=appNotify;
	}

	/**
	 * Ctrlへのデータ通知先を設定します.
	 * @param ctrlRequest IJetCtrlRequest
	 */
	public void setCtrlRequest(IJetCtrlRequest ctrlRequest) {
		this.ctrlRequest=ctrlRequest;
	}

	/**
	 * JetObex通信系へのデータ通知先を設定します.
	 * @param obexRequest IJetObexRequest
	 */
	public void setObexRequest(IJetObexRequest obexRequest) {
		this.obexRequest=obexRequest;
	}

	/**
	 * Context情報を設定します。
	 * @param context Context
	 */
	public void setServiceContext(Context context) {
		// This context is the same field the four-argument constructor fills; the setter
		// overwrites whatever that constructor stored.
		this.context = context;
	}

	/**
	 * Context情報を取得します。
	 * @return Context Context情報
	 */
	public Context getServiceContext() {
		return context;
	}
	/**
	 * ステート識別子を設定する。
	 *
	 * @param stateId ステート識別子。
	 */
	public void setStateId(int stateId) {
		// The identifier is never set by either constructor, so it reads 0 until this is called.
		this.stateId = stateId;
	}

	/**
	 * ステート識別子を取得する。
	 *
	 * @return ステート識別子
	 */
	public int getStateId() {
		return stateId;
	}

	/**
	 * ステートに入ったときの処理を記述する.
	 *
	 * @return ステート遷移識別子
	 * <ul>
	 * <li>{@link #STATE_NOTRANSITION}
	 * <li>{@link #STATE_EXITPARENT}
	 * </ul>
	 */
	public int enterState() {
		// The base version only logs and reports no transition. A subclass may override it to act
		// on entry and may return STATE_EXITPARENT to send control straight back to the parent
		// state.
		TjetLog.i(CLASSNAME, "enter state.");
		return STATE_NOTRANSITION;
	}

	/**
	 * ステートを離れるときの処理を記述する.
	 *
	 */
	public void exitState() {
		// Nothing is returned here, so leaving a state cannot itself request a further transition.
		TjetLog.i(CLASSNAME, "exit state.");
	}

	// ************************************************************
	// IAppEvent インターフェース
	// ************************************************************
	@Override
	public int queryServiceState() {
		// Every IAppEvent handler from here down has the same shape: it logs a warning naming the
		// method and returns STATE_NOIMPL. The caller should treat that value like "no
		// transition", but it marks the request as unexpected in this state.
		TjetLog.w(CLASSNAME, "queryServiceState() is not implemented.");
		return STATE_NOIMPL;
	}

	@Override
	public int startServerMode() {
		TjetLog.w(CLASSNAME, "startServerMode() is not implemented.");
		return STATE_NOIMPL;
	}

	@Override
	public int finishServerMode() {
		TjetLog.w(CLASSNAME, "finishServerMode() is not implemented.");
		return STATE_NOIMPL;
	}

	@Override
	public int startClientMode() {
		TjetLog.w(CLASSNAME, "startClientMode() is not implemented.");
		return STATE_NOIMPL;
	}

	@Override
	public int finishClientMode() {
		TjetLog.w(CLASSNAME, "finishClientMode() is not implemented.");
		return STATE_NOIMPL;
	}

	@Override
	public int responseAuthentication(boolean result) {
		// The boolean is included in the warning so that a misrouted authentication reply can
		// still be matched to its outcome in the log.
		TjetLog.w(CLASSNAME, "responseAuthentication() is not implemented. result=" + result + ".");
		return STATE_NOIMPL;
	}

	@Override
	public int sendObjects(ArrayList<Uri> objects) {
		// Only the method name is logged, not the list, so an unhandled send leaves no record of
		// which or how many URIs were passed.
		TjetLog.w(CLASSNAME, "sendObjects() is not implemented.");
		return STATE_NOIMPL;
	}

	@Override
	public int pullObject(String object) {
		// The object string is quoted in the log, which keeps an empty or space-padded name
		// visible.
		TjetLog.w(CLASSNAME, "pullObject() is not implemented. object=\"" + object + "\".");
		return STATE_NOIMPL;
	}

	@Override
	public int startExchange() {
		TjetLog.w(CLASSNAME, "startExchange() is not implemented.");
		return STATE_NOIMPL;
	}

	@Override
	public int getProgress() {
		// Even a progress query returns the transition code STATE_NOIMPL here. A state that can
		// report progress must override this handler.
		TjetLog.w(CLASSNAME, "getProgress() is not implemented.");
		return STATE_NOIMPL;
	}

	@Override
	public int cancel() {
		TjetLog.w(CLASSNAME, "cancel() is not implemented.");
		return STATE_NOIMPL;
	}

	@Override
	public int cnlPowerOff() {
		TjetLog.w(CLASSNAME, "cnlPowerOff() is not implemented.");
		return STATE_NOIMPL;
	}

	@Override
	public int cnlPowerOn() {
		TjetLog.w(CLASSNAME, "cnlPowerOn() is not implemented.");
		return STATE_NOIMPL;
	}

	@Override
	public int setDeviceName(String deviceName) {
		// The requested name is not logged and not stored, so an unhandled rename leaves the
		// device name as it was.
		TjetLog.w(CLASSNAME, "setDeviceName() is not implemented.");
		return STATE_NOIMPL;
	}

	@Override
	public int stopService() {
		TjetLog.w(CLASSNAME, "stopService() is not implemented.");
		return STATE_NOIMPL;
	}

	// ************************************************************
	// IJetCtrlEvent インターフェース
	// ************************************************************
	@Override
	public int evtCnlConnect(JetCtrlEventParam param, byte priority, byte pclcVersion) {
		// Every IJetCtrlEvent handler from here down logs its event parameter, and any scalar
		// arguments, before returning STATE_NOIMPL. This lets a controller event that reached a
		// state not expecting it be traced with its data.
		TjetLog.w(CLASSNAME, "evtCnlConnect() is not implemented. param=" + param + ",priority=" + priority + ",pclcVersion=" + pclcVersion);
	    return STATE_NOIMPL;
	}

	@Override
	public int evtAuthStart(JetCtrlEventParam param,
			byte[] targetUid, TjetDevInfo targetDeviceInfo) {
		// The warning is split over two lines, with the device information logged separately from
		// the event parameter and UID.
		TjetLog.w(CLASSNAME, "evtAuthStart() is not implemented. param=" + param + ",targetUid=" + targetUid);
		TjetLog.w(CLASSNAME, "targetDeviceInfo=" + targetDeviceInfo);
	    return STATE_NOIMPL;
	}

	@Override
	public int evtAuthComp(JetCtrlEventParam param) {
		TjetLog.w(CLASSNAME, "evtAuthComp() is not implemented. param=" + param);
	    return STATE_NOIMPL;
	}

	@Override
	public int evtSelectService(JetCtrlEventParam param,
			ServiceInfo[] availableServiceInfo) {
		// The offered service list is not logged, only the event parameter.
		TjetLog.w(CLASSNAME, "evtSelectService() is not implemented. param=" + param);
	    return STATE_NOIMPL;
	}

	@Override
	public int evtWaitStartAsHigh(JetCtrlEventParam param,
			JET_service service) {
		TjetLog.w(CLASSNAME, "evtWaitStartAsHigh() is not implemented. param=" + param);
	    return STATE_NOIMPL;
	}

	@Override
	public int evtWaitStartAsLow(JetCtrlEventParam param,
			JET_service service) {
		TjetLog.w(CLASSNAME, "evtWaitStartAsLow() is not implemented. param=" + param);
	    return STATE_NOIMPL;
	}

	@Override
	public int evtWaitStop(JetCtrlEventParam param) {
		TjetLog.w(CLASSNAME, "evtWaitStop() is not implemented. param=" + param);
	    return STATE_NOIMPL;
	}

	@Override
	public int evtServiceStart(JetCtrlEventParam param,
			JET_service service) {
		TjetLog.w(CLASSNAME, "evtServiceStart() is not implemented. param=" + param);
	    return STATE_NOIMPL;
	}

	@Override
	public int evtServiceStop(JetCtrlEventParam param) {
		TjetLog.w(CLASSNAME, "evtServiceStop() is not implemented. param=" + param);
	    return STATE_NOIMPL;
	}

	@Override
	public int evtAbort(JetCtrlEventParam param, byte origin, byte stopped) {
		// Abort and release both carry who started the stop (origin) and a stopped flag, and both
		// are logged in full, because they end a connection and are the most useful to trace.
		TjetLog.w(CLASSNAME, "evtAbort() is not implemented. param=" + param + ", origin=" + origin + ",stopped=" + stopped);
	    return STATE_NOIMPL;
	}

	@Override
	public int evtRelease(JetCtrlEventParam param, byte origin, byte stopped) {
		TjetLog.w(CLASSNAME, "evtRelease() is not implemented. param=" + param + ", origin=" + origin + ",stopped=" + stopped);
	    return STATE_NOIMPL;
	}

	@Override
	public int evtPending(JetCtrlEventParam param, byte pendingPeriod) {
		// pendingPeriod is a byte, so any value above 127 appears negative in this log line.
		TjetLog.w(CLASSNAME, "evtPending() is not implemented. param=" + param + ", pendingPeriod=" + pendingPeriod);
	    return STATE_NOIMPL;
	}

	@Override
	public int evtError(JetCtrlEventParam param) {
		TjetLog.w(CLASSNAME, "evtError() is not implemented. param=" + param);
	    return STATE_NOIMPL;
	}

	// ************************************************************
	// IJetObexEvent インターフェース
	// ************************************************************

	@Override
	public int evtObexConnectReceived(JetObexEventParam param) {
		// The IJetObexEvent handlers from here down follow the same pattern: log the parameter,
		// and objinfo or packet details where given, then return STATE_NOIMPL.
		TjetLog.w(CLASSNAME, "evtObexConnectReceived() is not implemented. param=" + param);
	    return STATE_NOIMPL;
	}

	@Override
	public int evtObexConnectCompleted(JetObexEventParam param, int maxPacket,
			byte peerSrm, int connectionId) {
		// The negotiated packet size, the peer's SRM byte and the connection id are logged so that
		// a connection completing in the wrong state can be compared with what was agreed.
		TjetLog.w(CLASSNAME, "evtObexConnectCompleted() is not implemented. param=" + param
				+ ", maxPacket=" + maxPacket + ", peerSrm=" + peerSrm + ", connectionId=" + connectionId);
	    return STATE_NOIMPL;
	}

	@Override
	public int evtObexDisconnectReceived(JetObexEventParam param) {
		TjetLog.w(CLASSNAME, "evtObexDisconnectReceived() is not implemented. param=" + param);
	    return STATE_NOIMPL;
	}

	@Override
	public int evtObexDisconnectCompleted(JetObexEventParam param) {
		TjetLog.w(CLASSNAME, "evtObexDisconnectCompleted() is not implemented. param=" + param);
	    return STATE_NOIMPL;
	}

	@Override
	public int evtObexObjinfoReceived(JetObexEventParam param,
			TjetObjInfo objinfo) {
		TjetLog.w(CLASSNAME, "evtObexObjinfoReceived() is not implemented. param=" + param + ",objinfo=" + objinfo);
	    return STATE_NOIMPL;
	}

	@Override
	public int evtObexObjinfoCompleted(JetObexEventParam param,
			TjetObjInfo objinfo) {
		TjetLog.w(CLASSNAME, "evtObexObjinfoCompleted() is not implemented. param=" + param + ",objinfo=" + objinfo);
	    return STATE_NOIMPL;
	}

	@Override
	public int evtObexSendCompleted(JetObexEventParam param, byte[] data) {
		// The data buffers of the send and receive completions are left out of the log; only the
		// event parameter is written.
		TjetLog.w(CLASSNAME, "evtObexSendCompleted() is not implemented. param=" + param);
	    return STATE_NOIMPL;
	}

	@Override
	public int evtObexReceiveCompleted(JetObexEventParam param, byte[] data) {
		TjetLog.w(CLASSNAME, "evtObexReceiveCompleted() is not implemented. param=" + param);
	    return STATE_NOIMPL;
	}

	@Override
	public int evtObexExchangeCompleted(JetObexEventParam param) {
		TjetLog.w(CLASSNAME, "evtObexExchangeCompleted() is not implemented. param=" + param);
	    return STATE_NOIMPL;
	}

	@Override
	public int evtObexAbortReceived(JetObexEventParam param) {
		TjetLog.w(CLASSNAME, "evtObexAbortReceived() is not implemented. param=" + param);
	    return STATE_NOIMPL;
	}

	@Override
	public int evtObexAbortCompleted(JetObexEventParam param) {
		TjetLog.w(CLASSNAME, "evtObexAbortCompleted() is not implemented. param=" + param);
	    return STATE_NOIMPL;
	}

	@Override
	public int evtObexFolderOpReceived(JetObexEventParam param) {
		TjetLog.w(CLASSNAME, "evtObexFolderOpReceived() is not implemented. param=" + param);
	    return STATE_NOIMPL;
	}

	@Override
	public int evtObexFolderOpCompleted(JetObexEventParam param) {
		TjetLog.w(CLASSNAME, "evtObexFolderOpCompleted() is not implemented. param=" + param);
	    return STATE_NOIMPL;
	}

	@Override
	public int evtObexErrorOccurred(JetObexEventParam param) {
		TjetLog.w(CLASSNAME, "evtObexErrorOccurred() is not implemented. param=" + param);
	    return STATE_NOIMPL;
	}

	// ************************************************************
	// ユーティリティ系
	// ************************************************************

    /**
     * JetCtrl層エラーをApp層のエラーコードへ変換します
     *
     * @param ctrlErrCode JetCtrl層エラーコード
     * @return AppEventエラー
     */
    protected byte ctrlErrToAppErr(byte ctrlErrCode) {
    	byte appErrCode;
    	// The controller code is read as a signed byte. Several codes can collapse onto one
    	// application code: 0, -96 and -95 all return 0, so the two OS suspend/resume events count
    	// as success. -103, -108 and -109 all return 4, and -110 and -126 both return 2. Example:
    	// -112 returns 3.
    	switch (ctrlErrCode) {
    		case 0:
    			appErrCode = 0;
    			TjetLog.d(CLASSNAME, "JET_SUCCESS -> JET_SUCCESS");
    			break;
    		// -96 and -95 are deliberately mapped to 0, so a caller that treats non-zero as
    		// failure will carry on through a suspend or resume notice.
    		case -96:
    			appErrCode = 0;
    			TjetLog.d(CLASSNAME, "JET_OS_SUSPEND -> JET_SUCCESS");
    			break;
    		case -95:
    			appErrCode = 0;
    			TjetLog.d(CLASSNAME, "JET_OS_RESUME -> JET_SUCCESS");
    			break;
    		case -100:
    			appErrCode = 7;
    			TjetLog.d(CLASSNAME, "JET_SERVICE_START_FAILURE_RELEASE -> JET_ERR_ABORTED");
    			break;
    		case -102:
    			appErrCode = 5;
    			TjetLog.d(CLASSNAME, "JET_SERVICE_START_FAILURE_ABORT -> JET_ERR_CONNECT_REJECTED");
    			break;
    		case -101:
    			appErrCode = 5;
    			TjetLog.d(CLASSNAME, "JET_SERVICE_START_FAILURE_RELEASE -> JET_ERR_CONNECT_REJECTED");
    			break;
    		case -103:
    			appErrCode = 4;
    			TjetLog.d(CLASSNAME, "JET_SERVICE_START_FAILURE_AUTH -> JET_ERR_AUTH_FAILED");
    			break;
    		case -104:
    			appErrCode = 5;
    			TjetLog.d(CLASSNAME, "JET_SERVICE_START_FAILURE_CONNECT -> JET_ERR_CONNECT_REJECTED");
    			break;
    		case -107:
    			appErrCode = 5;
    			TjetLog.d(CLASSNAME, "JET_SERVICE_UNMATCHED -> JET_ERR_CONNECT_REJECTED");
    			break;
    		case -108:
    			appErrCode = 4;
    			TjetLog.d(CLASSNAME, "JET_AUTH_IN_PEER_FAILURE -> JET_ERR_AUTH_FAILED");
    			break;
    		case -109:
    			appErrCode = 4;
    			TjetLog.d(CLASSNAME, "JET_AUTH_IN_OWN_SIDE_FAILURE -> JET_ERR_AUTH_FAILED");
    			break;
    		case -110:
    			appErrCode = 2;
    			TjetLog.d(CLASSNAME, "JET_CONNECT_SELF_TIMEOUT -> JET_ERR_TIMEOUT");
    			break;
    		case -111:
    			appErrCode = 5;
    			TjetLog.d(CLASSNAME, "JET_CONNECT_UNEXPECTED_FAILURE -> JET_ERR_CONNECT_REJECTED");
    			break;
    		case -112:
    			appErrCode = 3;
    			TjetLog.d(CLASSNAME, "JET_CONNECT_DEV_MODE_CONFLICT -> JET_ERR_CONFLICT");
    			break;
    		case -126:
    			appErrCode = 2;
    			TjetLog.d(CLASSNAME, "JET_ERR_TIMEOUT -> JET_ERR_TIMEOUT");
    			break;
    		// Any code not listed, such as -1 or 5, falls here and returns 1. The raw value is
    		// logged so the unmapped code can still be identified.
    		default:
    			appErrCode = 1;
    			TjetLog.d(CLASSNAME, "err code(" + ctrlErrCode + ") -> JET_ERR_SYSTEM");
    			break;
    	}
    	// Every branch assigns appErrCode before break, so the value returned is always one of 0,
    	// 1, 2, 3, 4, 5 or 7.
    	return appErrCode;
    }

    /**
     * OBEX層エラーをApp層のエラーコードへ変換します
     *
     * @param obexErrCode OBEX層エラーコード
     * @return AppEventエラー
     */
    protected byte obexErrToAppErr(byte obexErrCode) {
    	byte appErrCode;
    	// This table is separate from the controller one, and the same number can mean different
    	// things in each. -126 gives 1 here but 2 in ctrlErrToAppErr. The caller must therefore
    	// choose the helper that matches the layer the code came from.
    	switch (obexErrCode) {
    		case 0:
    			appErrCode = 0;
    			TjetLog.d(CLASSNAME, "ERR_SUCCESS -> JET_SUCCESS");
    			break;
    		// -128 is the smallest byte value, so the negative cases run from -128 to -117. All of
    		// them return 1 except -122 (7), -123 (8), -124 (2) and -125 (6).
    		case -128:
    			appErrCode = 1;
    			TjetLog.d(CLASSNAME, "ERR_SYSTEM -> JET_ERR_SYSTEM");
    			break;
    		case -117:
    			appErrCode = 1;
    			TjetLog.d(CLASSNAME, "ERR_BADPARM -> JET_ERR_SYSTEM");
    			break;
    		case -118:
    			appErrCode = 1;
    			TjetLog.d(CLASSNAME, "ERR_NOMEM -> JET_ERR_SYSTEM");
    			break;
    		case -119:
    			appErrCode = 1;
    			TjetLog.d(CLASSNAME, "ERR_TERMINATED -> JET_ERR_SYSTEM");
    			break;
    		case -120:
    			appErrCode = 1;
    			TjetLog.d(CLASSNAME, "ERR_CONNECTION_ID -> JET_ERR_SYSTEM");
    			break;
    		case -121:
    			appErrCode = 1;
    			TjetLog.d(CLASSNAME, "ERR_MAXPACKET_OVR -> JET_ERR_SYSTEM");
    			break;
    		case -122:
    			appErrCode = 7;
    			TjetLog.d(CLASSNAME, "ERR_ABORTED -> JET_ERR_ABORTED");
    			break;
    		case -123:
    			appErrCode = 8;
    			TjetLog.d(CLASSNAME, "ERR_NO_OBJECT -> JET_ERR_OBJECT_NOT_FOUND");
    			break;
    		case -124:
    			appErrCode = 2;
    			TjetLog.d(CLASSNAME, "ERR_TIMEOUTED -> JET_ERR_TIMEOUT");
    			break;
    		case -125:
    			appErrCode = 6;
    			TjetLog.d(CLASSNAME, "ERR_CANCELLED -> JET_ERR_CANCELED");
    			break;
    		case -126:
    			appErrCode = 1;
    			TjetLog.d(CLASSNAME, "ERR_INVALID_STATE -> JET_ERR_SYSTEM");
    			break;
    		case -127:
    			appErrCode = 1;
    			TjetLog.d(CLASSNAME, "ERR_INVALID_REQ -> JET_ERR_SYSTEM");
    			break;
    		// The positive values 1 to 4 form a second group, apart from the negative ones. 1
    		// returns 8, and 2, 3 and 4 all return 12. Example: obexErrToAppErr((byte) 3) returns
    		// 12.
    		case 2:
    			appErrCode = 12;
    			TjetLog.d(CLASSNAME, "RESP_FORBIDDEN -> JET_ERR_RECEIVE_REJECTED");
    			break;
    		case 1:
    			appErrCode = 8;
    			TjetLog.d(CLASSNAME, "RESP_NOT_FOUND -> JET_ERR_OBJECT_NOT_FOUND");
    			break;
    		case 3:
    			appErrCode = 12;
    			TjetLog.d(CLASSNAME, "RESP_NOT_MODIFIED -> JET_ERR_RECEIVE_REJECTED");
    			break;
    		case 4:
    			appErrCode = 12;
    			TjetLog.d(CLASSNAME, "RESP_NOT_MODIFIED -> JET_ERR_RECEIVE_REJECTED");
    			break;

    		// Any other value, including positive codes from 5 up and negatives between -116 and
    		// -1, returns 1 and is logged with its raw number.
    		default:
    			appErrCode = 1;
    			TjetLog.d(CLASSNAME, "unknown erro code(" + obexErrCode + " -> JET_ERR_SYSTEM");
    			break;
    	}
    	// The result is always one of 0, 1, 2, 6, 7, 8 or 12. The codes 3, 4 and 5 come only from
    	// ctrlErrToAppErr.
    	return appErrCode;
    }
}
