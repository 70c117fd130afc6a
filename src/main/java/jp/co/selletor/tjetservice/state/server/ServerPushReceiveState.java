package jp.co.selletor.tjetservice.state.server;

import android.content.Context;
import android.net.Uri;

import jp.co.selletor.tjetservice.state.C;
import jp.co.selletor.tjetservice.state.IAppNotify;
import jp.co.selletor.tjetservice.state.IJetCtrlRequest;
import jp.co.selletor.tjetservice.state.IJetObexRequest;
import jp.co.selletor.tjetservice.state.JetCtrlEventParam;
import jp.co.selletor.tjetservice.state.JetObexEventParam;
import jp.co.selletor.tjetservice.state.ReceivingObjInfo;
import jp.co.selletor.tjetservice.state.TjetLog;
import jp.co.selletor.tjetservice.state.TjetServiceConstants;
import jp.co.selletor.tjetservice.state.TjetState;
import jp.co.selletor.tjetservice.state.mime.ContentSaver;

/**
 * サーバープッシュ受信中状態のクラス
 */
public class ServerPushReceiveState extends TjetState {

	private final String CLASSNAME = getClass().getSimpleName();

	/**
	 * コンストラクタ
	 * 
	 * @param context
	 *            コンテキスト
	 * @param appNotify
	 *            アプリ通知
	 * @param ctrlRequest
	 *            制御リクエスト
	 * @param obexRequest
	 *            OBEXリクエスト
	 */
	public ServerPushReceiveState(Context context, IAppNotify appNotify,
			IJetCtrlRequest ctrlRequest, IJetObexRequest obexRequest) {
		super(context, appNotify, ctrlRequest, obexRequest);
	}

	/*
	 * (非 Javadoc)
	 *
	 * @see
	 * jp.co.selletor.tjetservice.state.TjetState#enterState()
	 */
	@Override
	public int enterState() {
		TjetLog.i(CLASSNAME, "enter state.");

		requestReceive(true);

		return 0;
	}

	/*
	 * (非 Javadoc)
	 *
	 * @see
	 * jp.co.selletor.tjetservice.state.TjetState#exitState()
	 */
	@Override
	public void exitState() {
		TjetLog.i(CLASSNAME, "exit state.");

		doCancel();
	}

	/*
	 * (非 Javadoc)
	 *
	 * @see
	 * jp.co.selletor.tjetservice.state.TjetState#getProgress()
	 */
	@Override
	public int getProgress() {
		ReceivingObjInfo recvInfo = ReceivingObjInfo.getInstance();
		getAppNotify().onProgress(recvInfo.getType(), recvInfo.getSaveUri(),
				recvInfo.getTotalSize(), recvInfo.getSavedSize(),
				recvInfo.getAbsolutePath());
		return 0;
	}

	/*
	 * (非 Javadoc)
	 *
	 * @see jp.co.selletor.tjetservice.state.TjetState#cancel()
	 */
	@Override
	public int cancel() {
		TjetLog.w(CLASSNAME, "cancel() received. Receive Objects canceled.");

		doCancel();
		return 0;
	}

	/**
	 * キャンセル処理
	 */
	private void doCancel() {
		ReceivingObjInfo recvInfo = ReceivingObjInfo.getInstance();
		for (byte[] buf : recvInfo.getBuffers()) {
			if (recvInfo.isWaiting(buf)) {
				// cancel request
				getObexRequest().cancel(buf);
				// set do not wait receive response
				recvInfo.setWaiting(buf, false);
			}
		}
	}

	/*
	 * (非 Javadoc)
	 *
	 * @see
	 * jp.co.selletor.tjetservice.state.TjetState#finishServerMode()
	 */
	@Override
	public int finishServerMode() {
		TjetLog.i(CLASSNAME, "finishServerMode() called.");

		ReceivingObjInfo recvInfo = ReceivingObjInfo.getInstance();
		recvInfo.cleanupFailedFile();
		recvInfo.resetReceivedFileCnt();

		return 48;
	}

	/**
	 * 終了処理
	 * 
	 * @return 状態番号
	 */
	@Override
	public int stopService() {
		TjetLog.w(CLASSNAME, "receive stopService().");

		finishServerMode();
		IJetCtrlRequest request = getCtrlRequest();
		request.appStopService(C.APPID);
		request.appReleaseUse(C.APPID);
		request.release();

		return 5;
	}

	/*
	 * (非 Javadoc)
	 *
	 * @see
	 * jp.co.selletor.tjetservice.state.TjetState#evtRelease(jp.co.selletor.
	 * tjetservice.state.JetCtrlEventParam, byte, byte)
	 */
	@Override
	public int evtRelease(JetCtrlEventParam subtypeParam, byte result,
			byte contents) {
		TjetLog.i(CLASSNAME,
				"evtRelease() start. JET_CBK_SUBTYPE_EVT_RELEASE received.");

		ReceivingObjInfo recvInfo = ReceivingObjInfo.getInstance();
		recvInfo.cleanupFailedFile();
		recvInfo.resetReceivedFileCnt();

		TjetLog.d(CLASSNAME, "call App notify: onDisconnected()");
		getAppNotify().onDisconnected();
		return 47;
	}

	/*
	 * (非 Javadoc)
	 *
	 * @see
	 * jp.co.selletor.tjetservice.state.TjetState#evtError(jp.co.selletor.tjetservice
	 * .state.JetCtrlEventParam)
	 */
	@Override
	public int evtError(JetCtrlEventParam subtypeParam) {
		int retState = 48;
		byte result = subtypeParam.getResult();

		TjetLog.i(
				CLASSNAME,
				"evtError() start. JET_CBK_SUBTYPE_EVT_ERROR(result=0x"
						+ Integer.toHexString(result) + ")received.");

		switch (result) {
		case -96:
		case 0: // no problem
			retState = 0;
			break;
		case -95: // notification from JetService
			ReceivingObjInfo.getInstance().cleanupFailedFile();
			break;
		default: // other
			ReceivingObjInfo.getInstance().cleanupFailedFile();

			// Error Communication
			getAppNotify().onError(ctrlErrToAppErr(result),
					CLASSNAME + " JET_CBK_SUBTYPE_EVT_ERROR result=0x"
							+ Integer.toHexString(result));
			break;
		}

		return retState;
	}

	/*
	 * (非 Javadoc)
	 *
	 * @see
	 * jp.co.selletor.tjetservice.state.TjetState#evtObexReceiveCompleted(jp.co
	 * .toshiba.tjetservice.state.JetObexEventParam, byte[])
	 */
	@Override
	public int evtObexReceiveCompleted(JetObexEventParam obexParam, byte[] data) {
		int retState = 0;

		TjetLog.i(CLASSNAME,
				"evtObexReceiveCompleted() start. JETOBEX_EVENT_RECEIVE_COMPLETED received.");

		// parameter check
		if (obexParam == null) {
			TjetLog.e(CLASSNAME, "evtObexObjinfoReceived(): param == null.");
			getObexRequest().response(IJetObexRequest.RESP_SERVER_ERROR, IJetObexRequest.OPP_CONNECTIONID);
		} else {
			TjetLog.i(CLASSNAME, "evtObexReceiveCompleted() param="
					+ obexParam.toString() + ", data=" + data);

			ReceivingObjInfo recvInfo = ReceivingObjInfo.getInstance();
			// set do not wait receive request
			recvInfo.setWaiting(data, false);

			// if result is success, save buffer to FIle
			byte result = obexParam.getResult();
			switch (result) {

			// success or partial success
			case -128:
			case -124:
			case 0:
				retState = saveReceivedPacket(obexParam, data);
				break;

			// Error Communication
			case -126:
			case -123:
			case -121:
				retState = 0;
				break;

			// Cancel Complete
			case -125:
				// cancel() is request, this event is received
				recvInfo.cleanupFailedFile();
				recvInfo.resetReceivedFileCnt();
				getAppNotify().onCancelCompleted();
				// release
				getCtrlRequest().release();
				retState = 48;
				break;

			// Fatal system error
			// and other
			default:
				TjetLog.w(CLASSNAME, "to Apl Error Massage, and keep server waiting.");
				getAppNotify().onError(obexErrToAppErr(result),
						CLASSNAME + " JETOBEX_EVENT_RECEIVE_COMPLETED result=0x"
								+ Integer.toHexString(result));
				retState = 0;
				break;
			}
		}

		return retState;
	}

	/**
	 * 受信要求処理
	 *
	 * @param isFirst
	 *            isFirst
	 */
	private void requestReceive(boolean isFirst) {
		// get request IFs
		IJetObexRequest obex = getObexRequest();
		// get state info.
		ReceivingObjInfo recvInfo = ReceivingObjInfo.getInstance();

		// get buffer array
		byte[][] bufs = recvInfo.getBuffers();

		// get object total size
		long totalSize = recvInfo.getTotalSize();

		// if object size is 0 and first receive request
		if (totalSize == 0 && isFirst) {
			TjetLog.v(CLASSNAME, "JETOBEX_receiveObjData() bufs[0] request Size= 0.");
			// call receive API
			obex.receiveObjData(0, bufs[0], IJetObexRequest.OPP_CONNECTIONID);
			// set request size for add received data size
			recvInfo.addRequestedSize(0);
			// set to wait receive response.
			recvInfo.setWaiting(bufs[0], true);

		}

		// all of buffer request to receive
		else {
			for (byte[] buf : bufs) {
				// calculate remain object size
				long rsz = totalSize - recvInfo.getRequestedSize();

				// if remain
				if (rsz > 0) {

					// get receive size
					int req = 0;
					if (rsz < buf.length) {
						// remain size can store in this buffer
						req = (int) rsz;
					} else {
						// remain size is over this buffer size
						req = buf.length;
					}

					TjetLog.v(CLASSNAME, "JETOBEX_receiveObjData() buf=" + buf
							+ " request Size=" + req);
					// call receive API
					obex.receiveObjData(req, buf, IJetObexRequest.OPP_CONNECTIONID);
					// set request size for add received data size
					recvInfo.addRequestedSize(req);
					// set to wait receive response.
					recvInfo.setWaiting(buf, true);
				} else {
					TjetLog.v(CLASSNAME, "no need to more receive request.");
					recvInfo.setReceivedLength(buf, 0);
				}
			}
		}
	}

	/**
	 * 受信パケット保存処理
	 * 
	 * @param param
	 *            OBEXイベントパラメータ
	 * @param data
	 *            受信したデータ
	 * @return 状態ID
	 */
	private int saveReceivedPacket(JetObexEventParam param, byte[] data) {
		int retState = 0;

		byte result = param.getResult();
		int length = param.getLength();

		// check response length
		if (length < 0 || length > 4193946) {
			TjetLog.w(CLASSNAME, "invalid receive length=" + length);
			getObexRequest().response(IJetObexRequest.RESP_SERVER_ERROR, IJetObexRequest.OPP_CONNECTIONID);
		} else {
			// get state info.
			ReceivingObjInfo recvInfo = ReceivingObjInfo.getInstance();
			// set response length
			recvInfo.setReceivedLength(data, length);
			// add received length
			recvInfo.addReceivedSize(length);

			// if receive is completed
			if (recvInfo.getRequestedSize() > recvInfo.getReceivedSize()) {
				// wait receive. don't need delayed write.
				TjetLog.v(CLASSNAME, "wait more receive repsponce.");
			} else {
				// flip to other buffer(bank)
				recvInfo.flipBank();
				// request to receive more data
				requestReceive(false);
				// delayed write
				long wsz = recvInfo.delayWrite();
				if (0 <= wsz) {
					if (recvInfo.isProgressRequest()) {
						getAppNotify().onProgress(recvInfo.getType(),
								recvInfo.getSaveUri(), recvInfo.getTotalSize(),
								recvInfo.getSavedSize(),
								recvInfo.getAbsolutePath());
					}

					if (recvInfo.getTotalSize() > recvInfo.getReceivedSize()) {
						if (result == 0) {
							// do nothing
						} else {
							// not complete, cancel or disconnect
							TjetLog.i(CLASSNAME,
									"CNL disconnected. Delete failed file.");
							// delete failed file
							ReceivingObjInfo.getInstance().cleanupFailedFile();
						}
					} else {
						TjetLog.i(CLASSNAME,
								"1 object receive completed. wait EXCHANGE_COMPLETE.");
						// don't close streams here.
						// wait for result of EVT_OBEX_EXCHANGE_COMPLETED.
					}
				} else {
					TjetLog.w(CLASSNAME, "write failed file.");
					// unrecoverable
					recvInfo.cleanupFailedFile();
					recvInfo.resetReceivedFileCnt();

					getAppNotify().onError(
							TjetServiceConstants.JET_ERR_SAVE_FAILED,
							recvInfo.getAbsolutePath() + " save failed.");

					retState = 48;
				}
			}
		}
		return retState;
	}

	/**
	 * evtObexExchangeCompleted
	 *
	 * @param obexParam
	 *            obexParam
	 * @return state id
	 */
	@Override
	public int evtObexExchangeCompleted(JetObexEventParam obexParam) {
		int retState = 0;

		TjetLog.i(CLASSNAME, "evtObexExchangeCompleted() start. "
				+ "JETOBEX_EVENT_OBJECT_EXCHANGE_COMPLETED received.");

		// parameter check
		if (obexParam == null) {
			TjetLog.e(CLASSNAME, "evtObexExchangeCompleted(): param == null.");
			// close Stream
			ReceivingObjInfo.getInstance().closeStream();
			retState = 458;
		} else {
			TjetLog.i(CLASSNAME, "evtObexExchangeCompleted() param="
					+ obexParam.toString());

			byte result = obexParam.getResult();
			// get received object info.
			ReceivingObjInfo recvInfo = ReceivingObjInfo.getInstance();
			switch (result) {

			// success, partial success or incomplete data
			case -128:
			case -124:
			case -122:
			case 0:

				String mimeString = recvInfo.getType();
				long total = recvInfo.getTotalSize();
				String receivedFile = recvInfo.getAbsolutePath();

				long receivedSize = recvInfo.getReceivedSize();
				// if receive object size is less than total object size.
				if (total > receivedSize) {
					TjetLog.i(CLASSNAME, "received size=" + receivedSize
							+ ". delete imcomplete file.");
					// delete imcomplete file.
					ReceivingObjInfo.getInstance().cleanupFailedFile();
					recvInfo.resetReceivedFileCnt();
				} else {
					// if receive all data of an object, close stream.
					recvInfo.closeStream();
					// save content
					Uri saveUri = ContentSaver.getInstance().saveContent(
							recvInfo.getReceiveInfo(),
							recvInfo.getAbsolutePath());
					TjetLog.i(CLASSNAME, "saveContent(recvInfo.getReceiveInfo())="
							+ saveUri);
					if (null != saveUri) {
						recvInfo.setSaveUri(saveUri);
						recvInfo.addReceivedFileCnt();
						getAppNotify().onReceiveCompleted(mimeString, saveUri,
								total, receivedFile, false);
					} else {
						getAppNotify().onError(
								TjetServiceConstants.JET_ERR_SAVE_FAILED,
								receivedFile + " save failed.");
					}

				}
				retState = 452;
				break;

			// Error Communication
			case -126:
			case -123:
			case -121:
				retState = 0;
				break;

			// Cancel Complete
			case -125:
				// cancel() is request, this event is received
				recvInfo.cleanupFailedFile();
				recvInfo.resetReceivedFileCnt();
				getAppNotify().onCancelCompleted();
				retState = 48;
				break;

			// Fatal system error
			// and other
			default:
				TjetLog.w(CLASSNAME, "invalid result.");
				recvInfo.cleanupFailedFile();
				getAppNotify().onError(obexErrToAppErr(result),
						CLASSNAME
								+ " JETOBEX_EVENT_OBJECT_EXCHANGE_COMPLETED result=0x"
								+ Integer.toHexString(result));
				retState = 0;
				break;
			}
		}
		return retState;
	}

	/**
	 * evtObexDisconnectReceived メソッド。
	 *
	 * @param obexParam
	 *            JetObexEventParam
	 * @return 状態 ID
	 */
	@Override
	public int evtObexDisconnectReceived(JetObexEventParam obexParam) {
		int retState = 458;
		TjetLog.w(CLASSNAME, "evtObexDisconnectReceived() start. "
				+ "JETOBEX_EVENT_DISCONNECT_RECEIVED received.");

		// delete failed file
		ReceivingObjInfo.getInstance().cleanupFailedFile();

		return retState;
	}

	/*
	 * (非 Javadoc)
	 *
	 * @see
	 * jp.co.selletor.tjetservice.state.TjetState#evtObexErrorOccurred(jp.co.
	 * toshiba.tjetservice.state.JetObexEventParam)
	 */
	@Override
	public int evtObexErrorOccurred(JetObexEventParam obexParam) {
		int retState = 48;

		byte result = obexParam.getResult();
		TjetLog.i(CLASSNAME,
				"evtObexErrorOccurred() start. JETOBEX_EVENT_ERROR_OCCURRED(result="
						+ Integer.toHexString(result) + ") received.");

		// get received object info.
		ReceivingObjInfo recvInfo = ReceivingObjInfo.getInstance();
		// delete imcomplete file
		recvInfo.cleanupFailedFile();

		switch (result) {
		// Error Communication
		case -126:
		case -123:
		case -121:
			break;
		default:
			TjetLog.w(CLASSNAME, "unknown OBEX error.");
			getAppNotify().onError(obexErrToAppErr(result),
					CLASSNAME + " JETOBEX_EVENT_ERROR_OCCURRED result=0x"
							+ Integer.toHexString(result));
			break;
		}

		return retState;
	}

}
