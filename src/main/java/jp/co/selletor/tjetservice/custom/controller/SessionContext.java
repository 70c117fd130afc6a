/*
 * Holds the shared state of one controller's transfer sessions: a running session id counter, the
 * current send and receive session managers, the current and previous transfer object info, and
 * the list of URIs to send. The receive flow is startWaitReceiving, then
 * createReceiveSessionManager, then completeReceiveTransfer. The send flow is startSendObjects,
 * then startWaitSending, then completeSendTransfer. Managers are built with whatever sessionId
 * holds when they are created, so a new id must be taken first. The notification helpers forward
 * to the given notificator, tagged with the current id.
 */
package jp.co.selletor.tjetservice.custom.controller;

import android.content.Context;
import android.net.Uri;

import java.util.ArrayList;

import jp.co.selletor.tjetservice.TjetLog;
import jp.co.selletor.tjetservice.custom.notificator.ITjetNotificator;
import jp.co.selletor.tjetservice.custom.session.ITjetReceiveSessionManager;
import jp.co.selletor.tjetservice.custom.session.ITjetSendSessionManager;
import jp.co.selletor.tjetservice.custom.session.TjetReceiveSessionManager;
import jp.co.selletor.tjetservice.custom.session.TjetSendSessionManager;
import jp.co.selletor.tjetservice.state.IAppEvent;

/**
 * Transferjet のセッション管理を行うためのフィールドを保持するクラス。
 */
public class SessionContext {

	private final String CLASSNAME = this.getClass().getSimpleName();

	private ITjetReceiveSessionManager receiveSession;
	private ITjetSendSessionManager sendSession;
	private TransferObjInfo currentObjInfo;
	private TransferObjInfo lastObjInfo;
	/**
	 * A single counter feeds both controller session ids and local ids, so the two draw from one
	 * sequence.
	 */
	private int sessionIdSource = 0;
	private int sessionId = 0;
	/**
	 * Stops the receive-wait dialog from being requested again on later waits once it has
	 * appeared; setHasWaitingDisplayed(false) resets it.
	 */
	private boolean hasWaitingDisplayed = false;

	// サービスコントローラのクライアントから送信対象として送られてきたobj
	private ArrayList<Uri> sendObjects = new ArrayList<Uri>(0);

	int getSessionId() {
		return sessionId;
	}

	// 新しいセッションIDを生成する。一つのコントローラ処理の単位ごとに呼び出すこと。
	synchronized void newSessionId() {
		// Pre-increment: with the counter at 3, the session id becomes 4.
		sessionId = ++sessionIdSource;
		TjetLog.d(CLASSNAME, "Now New Session ID=" + sessionId);
	}

	// サービス内部だけでセッションIDを生成する。未処理や特殊な一部の場合だけ対応するためのメソッドであり、通常は newSessionId()を使うこと。
	int newLocalSessionId() {
		// Takes the next number without changing sessionId: with the counter at 4 this returns 5,
		// and the next newSessionId gives 6.
		int localId = ++sessionIdSource;
		TjetLog.d(CLASSNAME, "Now New Local Session ID=" + localId);
		return localId;
	}

	// 受信待ち表示の表示済みフラグの設定
	void setHasWaitingDisplayed(boolean flag) {
		hasWaitingDisplayed = flag;
	}

	// クライアントから送信コントローラへ送られた送信対象URIのリスト
	ArrayList<Uri> getSendObjects() {
		return sendObjects;
	}

	void setSendObjects(ArrayList<Uri> objs) {
		this.sendObjects = objs;
	}

	// 受信セッションのセッションマネージャ
	ITjetReceiveSessionManager getReceiveSession() {
		return receiveSession;
	}

	// 送信セッションのセッションマネージャ
	ITjetSendSessionManager getSendSession() {
		return sendSession;
	}

	// 処理中のファイル転送対象の情報
	TransferObjInfo getCurrentObjInfo() {
		return currentObjInfo;
	}

	void setCurrentObjInfo(TransferObjInfo info) {
		this.currentObjInfo = info;
	}

	// 直前のファイル転送対象の情報
	TransferObjInfo getLastObjInfo() {
		return lastObjInfo;
	}

	void setLastObjInfo(TransferObjInfo info) {
		this.lastObjInfo = info;
	}

	public SessionContext() {
		super();
	}

	void createReceiveSessionManager(Context context, String myDeviceName) {
		// Uses the id already held in sessionId, so newSessionId must be called first for the
		// manager to carry the new id.
		receiveSession = newTjetReceiveSessionManager(sessionId, context, myDeviceName);
	}

	/**
	 * An overridable factory, so a subclass can supply a different manager.
	 */
	protected ITjetReceiveSessionManager newTjetReceiveSessionManager(int sessionId, Context context, String myDeviceName) {
		return new TjetReceiveSessionManager(sessionId, context, myDeviceName);
	}

	void startWaitReceiving(ITjetNotificator notificator, IAppEvent appEvent, ControllerSettings settings) {
		TjetLog.i(CLASSNAME, "startWaitReceiving() start.");

		newSessionId();
		// Fresh empty infos replace any left from an earlier session, so the complete and error
		// calls below do not read stale data.
		currentObjInfo = new TransferObjInfo();
		lastObjInfo = new TransferObjInfo();

		notificator.setActiveStateNotify(ITjetNotificator.ActiveType.ACTIVE);
		// The last argument asks for a dialog only when settings allow it and none has been shown
		// yet; the flag is then set, so later waits pass false.
		notificator.startNotify(ITjetNotificator.StartNotifyType.RECEIVE_WAIT, getSessionId(), settings.isShowDialog() && !hasWaitingDisplayed);
		hasWaitingDisplayed = true;

		appEvent.setDeviceName(settings.getMyDeviceName());
		appEvent.startServerMode();

		TjetLog.i(CLASSNAME, "startWaitReceiving() end.");
	}

	void createSendSessionManager(Context context) {
		sendSession = newTjetSendSessionManager(sessionId, context);
	}

	protected ITjetSendSessionManager newTjetSendSessionManager(int sessionId, Context context) {
		return new TjetSendSessionManager(sessionId, context);
	}

	void completeReceiveTransfer(boolean isFinal) {
		TjetLog.i(CLASSNAME, "completeReceiveTransfer() start. result=" + isFinal);

		// Needs a receive manager and current info in place; it completes by the object's
		// location, while the send side completes by file name.
		receiveSession.completeTransfer(currentObjInfo.getLocation(), isFinal);

		TjetLog.i(CLASSNAME, "completeReceiveTransfer() end.");
	}

	void notifyReceiveError(ITjetNotificator notificator, int errType) {
		TjetLog.i(CLASSNAME, "notifyReceiveError() start.");

		notificator.transferErrorNotify(errType, sessionId, currentObjInfo.asReceiveTransferObject(), lastObjInfo.asReceiveTransferObject());

		TjetLog.i(CLASSNAME, "notifyReceiveError() end.");
	}

	void startSendObjects(Context context, ArrayList<Uri> objs) {
		TjetLog.i(CLASSNAME, "startSendObjects() start.");

		setSendObjects(objs);
		// The id is taken before the manager is created so the send manager carries this session's
		// new id; startWaitSending then reuses it without creating another.
		newSessionId();
		createSendSessionManager(context);
		sendSession.addTransferFileInfo(objs);

		TjetLog.i(CLASSNAME, "startSendObjects() end.");
	}

	void startWaitSending(ITjetNotificator notificator, IAppEvent appEvent, ControllerSettings settings) {
		TjetLog.i(CLASSNAME, "startWaitSending() start.");

		currentObjInfo = new TransferObjInfo();
		lastObjInfo = new TransferObjInfo();

		notificator.setActiveStateNotify(ITjetNotificator.ActiveType.ACTIVE);
		// Unlike the receive wait, the send wait always asks for the dialog.
		notificator.startNotify(ITjetNotificator.StartNotifyType.SEND_WAIT, getSessionId(), true);

		appEvent.setDeviceName(settings.getMyDeviceName());
		appEvent.startClientMode();

		TjetLog.i(CLASSNAME, "startWaitSending() end.");
	}

	void completeSendTransfer(boolean isFinal) {
		TjetLog.i(CLASSNAME, "completeSendTransfer() start. result=" + isFinal);

		sendSession.completeTransfer(currentObjInfo.getFileName(), isFinal);

		TjetLog.i(CLASSNAME, "completeSendTransfer() end.");
	}

	void notifySwitchToSendError(ITjetNotificator notificator, int errType) {
		TjetLog.i(CLASSNAME, "notifySwitchToSendError() start.");

		notificator.startupErrorNotify(errType, true, getSessionId());

		TjetLog.i(CLASSNAME, "notifySwitchToSendError() end.");
	}

	void notifySendError(ITjetNotificator notificator, int errType) {
		TjetLog.i(CLASSNAME, "notifySendError() start.");

		notificator.transferErrorNotify(errType, sessionId, currentObjInfo.asSendTransferObject(), lastObjInfo.asSendTransferObject());

		TjetLog.i(CLASSNAME, "notifySendError() end.");
	}

	void failedSendSession(int errorToNotify, Context context, ITjetNotificator notificator, ArrayList<Uri> sendObjs) {
		TjetLog.i(CLASSNAME, "failedSendSession() start. errType=" + errorToNotify);

		// Builds a separate manager under a local id, so the failed object list is handed over and
		// released without replacing sendSession or changing sessionId.
		int localId = newLocalSessionId();
		ITjetSendSessionManager localSendSession = newTjetSendSessionManager(localId, context);
		localSendSession.addTransferFileInfo(sendObjs);
		localSendSession.release();

		// Only a positive error code is reported; 0 or a negative value means release without a
		// notification.
		if (errorToNotify > 0) {
			notificator.startupErrorNotify(errorToNotify, true, localId);
		}

		TjetLog.i(CLASSNAME, "failedSendSession() end.");
	}

	void authChaeck(ITjetNotificator notificator, int function, String type, String deviceName, int vendorId, short productId) {
		TjetLog.i(CLASSNAME, "authChaeck() start.");

		notificator.authNotify(sessionId, function, type, deviceName, vendorId, productId);

		TjetLog.i(CLASSNAME, "authChaeck() end.");
	}

	void notifyDisMiss(ITjetNotificator notificator) {
		TjetLog.i(CLASSNAME, "notifyDisMiss() start.");

		notificator.disMiss(0);

		TjetLog.i(CLASSNAME, "notifyDisMiss() end.");
	}
}
