/*
 * Wraps the JETOBEX request calls and turns the library's asynchronous event callbacks into calls
 * on an IJetObexEvent listener. startupSys must run first: it starts a HandlerThread and attaches
 * its looper to the shared JetObexCallback before starting the library, and start later hands that
 * same callback to JETOBEX_start. Each callback posts the raw event as a Message, and on the
 * handler thread handleEvent switches on its type, packs type, result and length into a
 * JetObexEventParam and forwards it with any kind-specific fields. Every request method logs and
 * swallows JETOBEX_requestException, so callers see no failure; stopSys quits the looper last.
 */
package jp.co.selletor.tjetservice.state;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

import jp.co.selletor.tjetservice.state.mime.TjetObjInfo;
import jp.co.selletor.transferjet.jetobex.JETOBEX_event;
import jp.co.selletor.transferjet.jetobex.JETOBEX_eventCbk;
import jp.co.selletor.transferjet.jetobex.JETOBEX_eventException;
import jp.co.selletor.transferjet.jetobex.JETOBEX_folderOpInfo;
import jp.co.selletor.transferjet.jetobex.JETOBEX_objInfo;
import jp.co.selletor.transferjet.jetobex.JETOBEX_request;
import jp.co.selletor.transferjet.jetobex.JETOBEX_requestException;

/**
 * <p>
 * JETOBEX_xxx 系APIファンクションをラップするユーティリティクラス
 * JETOBEX_request.JETOBEX_xxx()を呼び出し、JETOBEX_event.getXxx()の取得を行う
 * 一切の状態遷移の制御は行わない。
 * </p>
 *
 */
public class JetObex implements IJetObexRequest {
	/*
	 * イベントコードJETOBEX_EVENT_xxx
	 *
	 * JETOBEX_EVENT_ERROR_OCCURRED
	 * JETOBEX_EVENT_CONNECT_RECEIVED
	 * JETOBEX_EVENT_DISCONNECT_RECEIVED
	 * JETOBEX_EVENT_ABORT_RECEIVED
	 * JETOBEX_EVENT_FOLDER_OP_RECEIVED
	 *
	 * JETOBEX_EVENT_CONNECT_COMPLETED
	 * JETOBEX_EVENT_DISCONNECT_COMPLETED
	 * JETOBEX_EVENT_SET_OBJINFO_COMPLETED
	 * JETOBEX_EVENT_OBJINFO_RECEIVED
	 * JETOBEX_EVENT_SEND_COMPLETED
	 * JETOBEX_EVENT_RECEIVE_COMPLETED
	 * JETOBEX_EVENT_OBJECT_EXCHANGE_COMPLETED
	 * JETOBEX_EVENT_ABORT_COMPLETED
	 * JETOBEX_EVENT_FOLDER_OP_COMPLETED
	 */
	private final String CLASSNAME = this.getClass().getSimpleName();

	private static final String THREADTAG =	"JetObexHandlerThread";
	/**
	 * Created and started in startupSys; its looper runs every handleMessage call and is quit at
	 * the end of stopSys.
	 */
	private HandlerThread handlerThread;
	/**
	 * Listener for all translated events; since handleEvent is reached only from JetObexHandler,
	 * every call on it happens on the handler thread.
	 */
	private IJetObexEvent outEvent;
	/**
	 * One callback object kept for the instance's lifetime; startupSys gives it its handler, which
	 * must be set before the library delivers any event to it.
	 */
	private JetObexCallback obexCbk;

	/**
	 * @param outEvent
	 */
	public JetObex(IJetObexEvent outEvent) {
		this.outEvent = outEvent;
		// The callback exists from construction, but it has nowhere to post until startupSys
		// attaches a handler.
		obexCbk = new JetObexCallback();
	}

	@SuppressLint("HandlerLeak")
	@Override
	public void startupSys() {
		// The handler thread is started and attached to the callback before JETOBEX_startupSys, so
		// the callback has a target from the first event; if the library call throws, the thread
		// stays running and the failure is only logged.
		try {
			handlerThread = new HandlerThread(THREADTAG);
			// start() must come before getLooper(), which waits until the thread has created its
			// looper.
			handlerThread.start();
			TjetLog.d(CLASSNAME, "handlerThread start.");
			obexCbk.setHandler(new JetObexHandler(handlerThread.getLooper(), this));
			TjetLog.i(CLASSNAME, "JETOBEX_startupSys() start.");
			JETOBEX_request.JETOBEX_startupSys();
			TjetLog.i(CLASSNAME, "JETOBEX_startupSys() end.");
		} catch (JETOBEX_requestException e) {
			TjetLog.e(CLASSNAME, "JETOBEX_startupSys() failed. status=" + e.getStatus(), e);
		}
	}

	/* (非 Javadoc)
	 * @see jp.co.selletor.tjetservice.state.IJetObexRequest#stopSys()
	 */
	@Override
	public void stopSys() {
		try {
			TjetLog.i(CLASSNAME, "JETOBEX_stopSys() start.");
			JETOBEX_request.JETOBEX_stopSys();
			TjetLog.i(CLASSNAME, "JETOBEX_stopSys() end.");
		} catch (JETOBEX_requestException e) {
			TjetLog.e(CLASSNAME, "JETOBEX_stopSys() failed. status=" + e.getStatus(), e);
		} finally {
			// The looper is quit whether or not JETOBEX_stopSys returned normally. Looper.quit()
			// discards queued messages, so events not yet handled are dropped.
			handlerThread.getLooper().quit();
			TjetLog.d(CLASSNAME, "handlerThread shutdown.");
		}
	}

	@Override
	public void start(byte peerMode, byte connectionClass, byte srmParam) {
		try {
			TjetLog.i(CLASSNAME, "JETOBEX_start() start. mode=" + peerMode + ", cls=" + connectionClass + ",SRM param=" + srmParam);
			// Passes the callback prepared by startupSys, so events of this session are posted to
			// the handler thread; a request exception is logged and start returns normally.
			JETOBEX_request.JETOBEX_start(peerMode, connectionClass, srmParam, obexCbk);
			TjetLog.i(CLASSNAME, "JETOBEX_start() end.");
		} catch (JETOBEX_requestException e) {
			TjetLog.e(CLASSNAME, "JETOBEX_start() failed. status=" + e.getStatus(), e);
		}
	}

	@Override
	public void stop() {
		try {
			TjetLog.i(CLASSNAME, "JETOBEX_stop() start.");
			JETOBEX_request.JETOBEX_stop();
			TjetLog.i(CLASSNAME, "JETOBEX_stop() end.");
		} catch (JETOBEX_requestException e) {
			TjetLog.e(CLASSNAME, "JETOBEX_stop() failed. status=" + e.getStatus(), e);
		}
	}

	@Override
	public void setObjInfo(TjetObjInfo tjetObjInfo, int connId) {
		try {
			TjetLog.i(CLASSNAME, "JETOBEX_setObjInfo() start. connectionId=" + connId);
			// The TjetObjInfo is converted to the library type first and then sent with the
			// connection id; its Uri is not part of the conversion.
			JETOBEX_objInfo jetObjInfo = toJETOBEX_objInfo(tjetObjInfo);
			JETOBEX_request.JETOBEX_setObjInfo(jetObjInfo, connId);
			TjetLog.i(CLASSNAME, "JETOBEX_setObjInfo() end.");
		} catch (JETOBEX_requestException e) {
			TjetLog.e(CLASSNAME, "JETOBEX_setObjInfo() failed. status=" + e.getStatus(), e);
		}
	}

	@Override
	public void sendObjData(int length, byte[] data, int connId) {
		try {
			// Only failures are logged on the data path, so a successful chunk leaves no log line;
			// length, array and connection id go through unchanged.
			JETOBEX_request.JETOBEX_sendObjData(length, data, connId);
		} catch (JETOBEX_requestException e) {
			TjetLog.e(CLASSNAME, "JETOBEX_sendObjData() failed. status=" + e.getStatus(), e);
		}
	}

	@Override
	public void receiveObjData(int length, byte[] data, int connId) {
		try {
			// Same pass-through as sendObjData: no success log, and a request exception is logged
			// and swallowed.
			JETOBEX_request.JETOBEX_receiveObjData(length, data, connId);
		} catch (JETOBEX_requestException e) {
			TjetLog.e(CLASSNAME, "JETOBEX_receiveObjData() failed. status=" + e.getStatus(), e);
		}
	}

	@Override
	public void cancel(byte[] status) {
		try {
			TjetLog.i(CLASSNAME, "JETOBEX_cancel(" + status + ") start");
			JETOBEX_request.JETOBEX_cancel(status);
			TjetLog.i(CLASSNAME, "JETOBEX_cancel() end.");
		} catch (JETOBEX_requestException e) {
			TjetLog.e(CLASSNAME, "JETOBEX_cancel() failed. status=" + e.getStatus(), e);
		}
	}

	@Override
	public void connect() {
		try {
			TjetLog.i(CLASSNAME, "JETOBEX_connect() start");
			// Connect takes no connection id; the id used by later calls arrives with the
			// CONNECT_COMPLETED event and is forwarded by evtConnectCompleted.
			JETOBEX_request.JETOBEX_connect();
			TjetLog.i(CLASSNAME, "JETOBEX_connect() end.");
		} catch (JETOBEX_requestException e) {
			TjetLog.e(CLASSNAME, "JETOBEX_connect() failed. status=" + e.getStatus(), e);
		}
	}

	@Override
	public void disconnect(int connId) {
		try {
			TjetLog.i(CLASSNAME, "JETOBEX_disconnect() start");
			JETOBEX_request.JETOBEX_disconnect(connId);
			TjetLog.i(CLASSNAME, "JETOBEX_disconnect() end.");
		} catch (JETOBEX_requestException e) {
			TjetLog.e(CLASSNAME, "JETOBEX_disconnect() failed. status=" + e.getStatus(), e);
		}
	}

	@Override
	public void abort(int connId) {
		try {
			TjetLog.i(CLASSNAME, "JETOBEX_abort() start");
			JETOBEX_request.JETOBEX_abort(connId);
			TjetLog.i(CLASSNAME, "JETOBEX_abort() end.");
		} catch (JETOBEX_requestException e) {
			TjetLog.e(CLASSNAME, "JETOBEX_abort() failed. status=" + e.getStatus(), e);
		}
	}

	@Override
	public void response(byte status, int connId) {
		try {
			TjetLog.i(CLASSNAME, "JETOBEX_response() start. code=" + status + ", connection id=" + connId);
			JETOBEX_request.JETOBEX_response(status, connId);
			TjetLog.i(CLASSNAME, "JETOBEX_response() end.");
		} catch (JETOBEX_requestException e) {
			TjetLog.e(CLASSNAME, "JETOBEX_response() failed. status=" + e.getStatus(), e);
		}
	}

	@Override
	public void accept(byte status, int connId) {
		try {
			TjetLog.i(CLASSNAME, "JETOBEX_accept() start. code=" + status + ", connection id=" + connId);
			JETOBEX_request.JETOBEX_accept(status, connId);
			TjetLog.i(CLASSNAME, "JETOBEX_accept() end.");
		} catch (JETOBEX_requestException e) {
			TjetLog.e(CLASSNAME, "JETOBEX_accept() failed. status=" + e.getStatus(), e);
		}
	}


	/**
	 * JETOBEX_event をJetObexEventParamに変換
	 * @param jetobexEvent
	 * @return
	 */
	private static JetObexEventParam toJetObexEventParam(JETOBEX_event jetobexEvent) {

		// Copies only the common type, result and length; fields that depend on the event kind are
		// read separately by each evtXxx method.
		byte eventType = jetobexEvent.getType();
		byte eventResult = jetobexEvent.getResult();
		int length = jetobexEvent.getLength();

		return new JetObexEventParam(eventType, eventResult, length);
	}

	/**
	 * TjetObjInfo から JETOBEX_objInfo に変換
	 * @param tjetObjinfo
	 * @return 変換後の JETOBEX_objInfo
	 */
	private static JETOBEX_objInfo toJETOBEX_objInfo(TjetObjInfo tjetObjinfo) {

		// Request and size are always copied; setName and setType are called only for non-null
		// values, so they never receive null.
		byte request = tjetObjinfo.getRequest();
		long size = tjetObjinfo.getSize();
		String name = tjetObjinfo.getName();
		String type = tjetObjinfo.getType();

		JETOBEX_objInfo jetobexObjInfo = new JETOBEX_objInfo();
		jetobexObjInfo.setRequest(request);
		jetobexObjInfo.setSize(size);
		if (name != null) {
			jetobexObjInfo.setName(name);
		}
		if (type != null) {
			jetobexObjInfo.setType(type);
		}
		return jetobexObjInfo;
	}

	/**
	 * JETOBEX_objInfo から TjetObjInfo に変換
	 * @param jetobexObjInfo
	 * @return 変換後の TjetObjInfo (Uri は null)
	 */
	private static TjetObjInfo toTjetObjInfo(JETOBEX_objInfo jetobexObjInfo) {
		byte request = jetobexObjInfo.getRequest();
		long size = jetobexObjInfo.getSize();
		String name = jetobexObjInfo.getName();
		String type = jetobexObjInfo.getType();
		// JETOBEX_objInfo supplies no Uri, so the TjetObjInfo built here always has a null one.
		Uri uri = null;

		return new TjetObjInfo(request, size, name, type, uri);
	}

	/**
	 * <p>JETOBEX_eventCbk 実装クラス。受け取ったイベントをハンドラへメッセージとして転送する</p>
	 *
	 */
	static class JetObexCallback implements JETOBEX_eventCbk {
		/**
		 * Log tag of the nested class, separate from the outer class's CLASSNAME.
		 */
		private final String CLASSNAME = getClass().getSimpleName();
		private JetObexHandler handler;

		/**
		 * @param handler
		 */
		void setHandler(JetObexHandler handler) {
			// Set in startupSys; each startupSys call replaces it with a handler bound to a newly
			// started thread.
			this.handler = handler;
		}

		@Override
		public void cbkFunc(JETOBEX_event obexEvent) {
			// cbkFunc runs on the library's calling thread; posting the event hands all further
			// work to the handler thread, so this method returns without calling outEvent.
			Message msg = new Message();
			msg.what = obexEvent.getType();
			msg.obj = obexEvent; // リスナスレッドの持ち物
			// Handler.sendMessage returns false once the looper has quit, such as after stopSys;
			// the event is then dropped and only the logged result shows it.
			boolean result = handler.sendMessage(msg);
			TjetLog.i(CLASSNAME, "cbkFunc() type=" + msg.what + ", sendMessage result=" + result);
		}
	};

	/**
	 * <p>メッセージをイベント種別に分類してディスパッチャ</p>
	 *
	 */
	private static class JetObexHandler extends Handler {

		/**
		 * A weak reference lets the JetObex be collected while messages are still queued; once it
		 * is gone, handleMessage skips the remaining messages.
		 */
		WeakReference<JetObex> ref;

		/**
		 * <p>JetObex の eventCbk を処理するハンドラ</p>
		 * @param looper
		 * @param me
		 */
		JetObexHandler(Looper looper, JetObex me) {
			// Binding to the given looper makes handleMessage run on that looper's thread, here
			// the one created in startupSys.
			super(looper);
			ref = new WeakReference<JetObex>(me);
		}

		/* (非 Javadoc)
		 * @see android.os.Handler#handleMessage(android.os.Message)
		 */
		@Override
		public void handleMessage(Message msg) {
			JetObex me = ref.get();
			if (me != null) {
				// what was set from a byte type, so the cast restores it, e.g. 14 stays 14 and
				// reaches the error branch; obj is the original JETOBEX_event.
				me.handleEvent((byte)msg.what, (JETOBEX_event)msg.obj);
			}
		}
	}

	/**
	 * イベント種別ごとに処理に分岐
	 * @param eventType
	 * @param event
	 */
	synchronized private void handleEvent(byte eventType, JETOBEX_event event) {
		// The single handler thread calls this one message at a time, so outEvent sees events in
		// the order they were posted; codes outside 1 to 14 are logged as warnings and dropped.
		switch(eventType) {
		case 1:		// JETOBEX_EVENT_CONNECT_RECEIVED
			evtConnectReceived(event);
			break;
		case 2:		// JETOBEX_EVENT_CONNECT_COMPLETED
			evtConnectCompleted(event);
			break;
		case 3:		// JETOBEX_EVENT_DISCONNECT_RECEIVED
			evtDisconnectReceived(event);
			break;
		case 4:		// JETOBEX_EVENT_DISCONNECT_COMPLETED
			evtDisconnectCompleted(event);
			break;
		case 5:		// JETOBEX_EVENT_OBJINFO_RECEIVED
			evtObjinfoReceived(event);
			break;
		case 6:		// JETOBEX_EVENT_SET_OBJINFO_COMPLETED
			evtObjinfoCompleted(event);
			break;
		case 7:		// JETOBEX_EVENT_SEND_COMPLETED
			evtSendCompleted(event);
			break;
		case 8:		// JETOBEX_EVENT_RECEIVE_COMPLETED
			evtReceiveCompleted(event);
			break;
		case 9:		// JETOBEX_EVENT_OBJECT_EXCHANGE_COMPLETED
			evtObjectExchangeCompleted(event);
			break;
		case 10:	// JETOBEX_EVENT_ABORT_RECEIVED
			evtAbortReceived(event);
			break;
		case 11:	// JETOBEX_EVENT_ABORT_COMPLETED
			evtAbortCompleted(event);
			break;
		case 12:	// JETOBEX_EVENT_FOLDER_OP_RECEIVED
			evtFolderOpReceived(event);
			break;
		case 13:	// JETOBEX_EVENT_FOLDER_OP_COMPLETED
			evtFolderOpCompleted(event);
			break;
		case 14:	// JETOBEX_EVENT_ERROR_OCCURRED
			evtErrorOccurred(event);
			break;
		default:
			TjetLog.w(CLASSNAME, "unknown eventType=" + eventType);
		}
	}

	/**
	 * JETOBEX_EVENT_CONNECT_RECEIVED イベントを outEvent へ通知
	 * @param event
	 */
	private void evtConnectReceived(JETOBEX_event event) {
		// A received connect forwards only the common parameters, with no connection id.
		JetObexEventParam obexParams = toJetObexEventParam(event);
		TjetLog.i(CLASSNAME, "JETOBEX_EVENT_CONNECT_RECEIVED.");
		outEvent.evtObexConnectReceived(obexParams);
	}

	/**
	 * JETOBEX_EVENT_CONNECT_COMPLETED イベントを outEvent へ通知
	 * @param event
	 */
	private void evtConnectCompleted(JETOBEX_event event) {
		try {
			JetObexEventParam obexParams = toJetObexEventParam(event);
			// All three connection fields are read before notifying; if any getter throws, the
			// exception is logged and outEvent never learns of the completed connect.
			int maxPkt = event.getMaxPacket();
			byte peerSrm = event.getPeerSRM();
			int connectId = event.getConnectionId();
			TjetLog.i(CLASSNAME, "JETOBEX_EVENT_CONNECT_COMPLETED."
					+ " maxpacket=" + maxPkt
					+ ",peerSrm=" + peerSrm
					+ ",connectionId=" + connectId);
			outEvent.evtObexConnectCompleted(obexParams, maxPkt, peerSrm, connectId);
		} catch (JETOBEX_eventException e) {
			TjetLog.e(CLASSNAME, "evtConnectCompleted(): failed to getMaxPacket(),getPeerSRM() or getConnectionId()", e);
			e.printStackTrace();
		}
	}

	/**
	 * JETOBEX_EVENT_DISCONNECT_RECEIVED イベントを outEvent へ通知
	 * @param event
	 */
	private void evtDisconnectReceived(JETOBEX_event event) {
		// Disconnect and abort notifications, received or completed, likewise forward only the
		// common parameters.
		JetObexEventParam obexParams = toJetObexEventParam(event);
		TjetLog.i(CLASSNAME, "JETOBEX_EVENT_DISCONNECT_RECEIVED.");
		outEvent.evtObexDisconnectReceived(obexParams);
	}

	/**
	 * JETOBEX_EVENT_DISCONNECT_COMPLETED イベントを outEvent へ通知
	 * @param event
	 */
	private void evtDisconnectCompleted(JETOBEX_event event) {
		JetObexEventParam obexParams = toJetObexEventParam(event);
		TjetLog.i(CLASSNAME, "JETOBEX_EVENT_DISCONNECT_COMPLETED.");
		outEvent.evtObexDisconnectCompleted(obexParams);
	}

	/**
	 * JETOBEX_EVENT_OBJINFO_RECEIVED イベントを outEvent へ通知
	 * @param event
	 */
	private void evtObjinfoReceived(JETOBEX_event event) {
		try {
			JetObexEventParam obexParams = toJetObexEventParam(event);
			// If getObjInfo throws, no OBJINFO_RECEIVED notification is sent; otherwise the info
			// goes out converted, with a null Uri.
			JETOBEX_objInfo jetobexObjInfo = event.getObjInfo();
			TjetObjInfo objInfo = toTjetObjInfo(jetobexObjInfo);

			TjetLog.i(CLASSNAME, "JETOBEX_EVENT_OBJINFO_RECEIVED.");
			outEvent.evtObexObjinfoReceived(obexParams, objInfo);
		} catch (JETOBEX_eventException e) {
			TjetLog.e(CLASSNAME, "evtObjinfoReceived(): failed to getObjInfo()", e);
			e.printStackTrace();
		}
	}

	/**
	 * JETOBEX_EVENT_SET_OBJINFO_COMPLETED イベントを outEvent へ通知
	 * @param event
	 */
	private void evtObjinfoCompleted(JETOBEX_event event) {
		try {
			JetObexEventParam obexParams = toJetObexEventParam(event);
			// The setObjInfo completion also carries object info and is handled like the received
			// case: a getter failure suppresses the notification.
			JETOBEX_objInfo jetobexObjInfo = event.getObjInfo();
			TjetObjInfo objInfo = toTjetObjInfo(jetobexObjInfo);

			TjetLog.i(CLASSNAME, "JETOBEX_EVENT_SET_OBJINFO_COMPLETED.");
			outEvent.evtObexObjinfoCompleted(obexParams, objInfo);
		} catch (JETOBEX_eventException e) {
			TjetLog.e(CLASSNAME, "evtObjinfoCompleted(): failed to getObjInfo()", e);
			e.printStackTrace();
		}
	}

	/**
	 * JETOBEX_EVENT_SEND_COMPLETED イベントを outEvent へ通知
	 * @param event
	 */
	private void evtSendCompleted(JETOBEX_event event) {
		JetObexEventParam obexParams = toJetObexEventParam(event);
		// Data from getData is forwarded as returned, with no INFO log; obexParams supplies the
		// event's length alongside the array.
		byte[] data = event.getData();

		outEvent.evtObexSendCompleted(obexParams, data);
	}

	/**
	 * JETOBEX_EVENT_RECEIVE_COMPLETED イベントを outEvent へ通知
	 * @param event
	 */
	private void evtReceiveCompleted(JETOBEX_event event) {
		JetObexEventParam obexParams = toJetObexEventParam(event);
		// Mirrors evtSendCompleted: params and data array are passed on together, without logging.
		byte[] data = event.getData();

		outEvent.evtObexReceiveCompleted(obexParams, data);
	}

	/**
	 * JETOBEX_EVENT_OBJECT_EXCHANGE_COMPLETED イベントを outEvent へ通知
	 * @param event
	 */
	private void evtObjectExchangeCompleted(JETOBEX_event event) {
		JetObexEventParam obexParams = toJetObexEventParam(event);
		TjetLog.i(CLASSNAME, "JETOBEX_EVENT_OBJECT_EXCHANGE_COMPLETED.");
		outEvent.evtObexExchangeCompleted(obexParams);
	}

	/**
	 * JETOBEX_EVENT_ABORT_RECEIVED イベントを outEvent へ通知
	 * @param event
	 */
	private void evtAbortReceived(JETOBEX_event event) {
		JetObexEventParam obexParams = toJetObexEventParam(event);
		TjetLog.i(CLASSNAME, "JETOBEX_EVENT_ABORT_RECEIVED.");
		outEvent.evtObexAbortReceived(obexParams);
	}

	/**
	 * JETOBEX_EVENT_ABORT_COMPLETED イベントを outEvent へ通知
	 * @param event
	 */
	private void evtAbortCompleted(JETOBEX_event event) {
		JetObexEventParam obexParams = toJetObexEventParam(event);
		TjetLog.i(CLASSNAME, "JETOBEX_EVENT_ABORT_COMPLETED.");
		outEvent.evtObexAbortCompleted(obexParams);
	}

	/**
	 * JETOBEX_EVENT_FOLDER_OP_RECEIVED イベントを outEvent へ通知
	 * @param event
	 */
	private void evtFolderOpReceived(JETOBEX_event event) {
		JetObexEventParam obexParams = toJetObexEventParam(event);
		TjetLog.i(CLASSNAME, "JETOBEX_EVENT_FOLDER_OP_RECEIVED.");
		// The folder operation and name are only logged; outEvent receives just the common type,
		// result and length.
		dumpFolderOp(event);
		outEvent.evtObexFolderOpReceived(obexParams);
	}

	/**
	 * JETOBEX_EVENT_FOLDER_OP_COMPLETED イベントを outEvent へ通知
	 * @param event
	 */
	private void evtFolderOpCompleted(JETOBEX_event event) {
		JetObexEventParam obexParams = toJetObexEventParam(event);
		TjetLog.i(CLASSNAME, "JETOBEX_EVENT_FOLDER_OP_COMPLETED.");
		// dumpFolderOp catches its own exception, so a failed getFolderOpInfo never blocks this
		// notification.
		dumpFolderOp(event);
		outEvent.evtObexFolderOpCompleted(obexParams);
	}

	/**
	 * フォルダ操作情報をログ出力
	 * @param event
	 */
	private void dumpFolderOp(JETOBEX_event event) {

		try {
			JETOBEX_folderOpInfo folderOpInfo = event.getFolderOpInfo();

			byte folderOp = folderOpInfo.getOperation();	// フォルダ階層を移動するためのパラメータ

			// Codes 1 to 5 are logged by their label at debug level, and any other value is logged
			// as unknown.
			switch (folderOp) {
			case 1:
				TjetLog.d(CLASSNAME, " op=FOLDER_OP_CHANGE_TO_ROOT");
				break;
			case 2:
				TjetLog.d(CLASSNAME, " op=FOLDER_OP_CHANGE_TO_PARENT");
				break;
			case 3:
				TjetLog.d(CLASSNAME, " op=FOLDER_OP_CHANGE_TO_CHILD");
				break;
			case 4:
				TjetLog.d(CLASSNAME, " op=FOLDER_OP_CHANGE_TO_CHILD_AND_CREATE");
				break;
			case 5:
				TjetLog.d(CLASSNAME, " op=FOLDER_OP_UNKNOWN_OPERATION");
				break;
			default:
				TjetLog.d(CLASSNAME, " op=unknown value:");
				break;
			}
			// The folder name is logged at verbose level after the operation, whatever the code
			// was.
			TjetLog.v(CLASSNAME, " folder name=" + folderOpInfo.getName());
		} catch (JETOBEX_eventException e) {
			// The failure is only a warning; the calling evtXxx method still notifies outEvent
			// afterwards.
			TjetLog.w(CLASSNAME, "getFolderOpInfo() failed.", e);
		}
	}

	/**
	 * JETOBEX_EVENT_ERROR_OCCURRED イベントを outEvent へ通知
	 * @param event
	 */
	private void evtErrorOccurred(JETOBEX_event event) {
		// Error events forward no detail beyond the common type, result and length.
		JetObexEventParam obexParams = toJetObexEventParam(event);
		TjetLog.i(CLASSNAME, "JETOBEX_EVENT_ERROR_OCCURRED.");
		outEvent.evtObexErrorOccurred(obexParams);
	}

}
