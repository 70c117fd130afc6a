/*
 * Receives requests from the application layer and turns most of them into messages for a handler
 * running on its own HandlerThread, so they are handled in order on that one thread. Startup is
 * the exception: onAdapterReady runs on the caller's thread, optionally checks the USB firmware,
 * and creates the engine that reports back through the notify receiver. While a firmware update
 * object exists, replyUSBUpdate drives it, and onError ends it instead of forwarding the error.
 * deinit posts a final message and waits for the thread to end.
 */
package jp.co.selletor.tjetservice.custom.controller;

import android.app.Service;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import java.util.ArrayList;

import jp.co.selletor.tjetservice.TjetLog;
import jp.co.selletor.tjetservice.custom.Preferences;
import jp.co.selletor.tjetservice.custom.TjetServiceConstants;
import jp.co.selletor.tjetservice.custom.usbupdate.USBUpdate;
import jp.co.selletor.tjetservice.state.IAppEvent;
import jp.co.selletor.tjetservice.state.IAppNotify;
import jp.co.selletor.tjetservice.state.TjetEngine;
import jp.co.selletor.transferjetutility.R;

/**
 * Application層からの要求処理の受付、イベント転送を行うクラス。<br>
 */
public class TjetServiceController implements ITjetServiceController {

	private final String CLASSNAME = this.getClass().getSimpleName();

	private ControllerContext context;
	private Handler handler;
	/**
	 * Started in the constructor; every message this class posts is processed on its looper.
	 */
	private volatile HandlerThread thread = new HandlerThread("TjetServiceController");
	private Service service;
	private AppNotifyRecepter notifyRecepter = new AppNotifyRecepter();
	private IAppEvent engine = null;
	private USBUpdate usbupdate = null;
	/**
	 * Read only when the update check runs in onAdapterReady; it stays 0 when the check was
	 * skipped from the start.
	 */
	private int mCurrentFwVersion = 0;
	private Preferences pref = new Preferences();

	public TjetServiceController(Service service) {
		this.service = service;
		this.context = newControllerContext(service);

		thread.start();
		// getLooper waits until the started thread has its looper, so the handler can be built
		// right after start.
		handler = newHandler(thread.getLooper(), this.context);
		this.context.setHandler(handler);
		this.notifyRecepter = null;
		// The measuring receiver replaces the default one before the engine exists, so the engine
		// created later receives this instance.
		this.notifyRecepter = new RateAppNotifyRecepter(service);
		this.notifyRecepter.setHandler(handler);
	}

	protected ControllerContext newControllerContext(Service service) {
		return new ControllerContext(service);
	}

	protected Handler newHandler(Looper looper, ControllerContext context) {
		return new ControllerHandler(looper, context);
	}

	@Override
	public void onAdapterReady(boolean skipUpdate) {
		String deviceName = "";

		if (skipUpdate == false) {
			usbupdate = new USBUpdate(this.context.getService());
			mCurrentFwVersion = usbupdate.getCurrentFwVersion();
			// When an update is needed, the method stops here without creating the engine;
			// replyUSBUpdate later calls onAdapterReady(true) for any answer other than OK and
			// shutdown.
			if (usbupdate.isLatest() == false) {
				usbupdate.confirm();
				return;
			} else {
				TjetLog.i(CLASSNAME, "USB FW update was unnecessary");
			}
		} else {
			TjetLog.i(CLASSNAME, "USB FW update refused");
		}
		if (usbupdate != null) {
			usbupdate.clean();
			usbupdate = null;
			TjetLog.d(CLASSNAME, "usbupdate instance was deleted");
		}
		Toast.makeText(this.context.getService(), R.string.TOAST_PLEASE_REMOVE, Toast.LENGTH_LONG).show();

		this.context.loadSharedPreference();
		deviceName = this.context.getMyDeviceName();
		// The engine is created once; later calls only reload preferences and show the toast
		// again.
		if (engine == null) {
			TjetLog.i(CLASSNAME, "TjetEngine new");
			engine = newTjetEngine(context.getService(), notifyRecepter, deviceName);
			context.setAppEvent(engine);
			// The receiver is given the engine only after construction, because the engine itself
			// takes the receiver as an argument.
			notifyRecepter.setMainStateMachineRequest(engine);
		}
	}

	protected IAppEvent newTjetEngine(Context context, IAppNotify outEvent, String devName) {
		return new TjetEngine(context, outEvent, devName);
	}

	@Override
	public void temporaryActivate() {
		handler.sendEmptyMessage(2);
	}

	@Override
	public void temporaryInactivate() {
		handler.sendEmptyMessage(3);
	}

	@Override
	public void startObjectSend(ArrayList<Uri> obj) {
		// The URI list travels as the message object and is handled later on the handler thread.
		Message msg = Message.obtain(handler, 4, obj);
		handler.sendMessage(msg);
	}

	@Override
	public void cancel() {
		handler.sendEmptyMessage(5);
	}

	@Override
	public void onTurnOnAutoReceive() {
		handler.sendEmptyMessage(6);
	}
	@Override
	public void onTurnOffAutoReceive() {
		handler.sendEmptyMessage(7);
	}
	@Override
	public void onSuspend() {
		handler.sendEmptyMessage(20);
	}
	@Override
	public void onResume() {
		handler.sendEmptyMessage(21);
	}

	@Override
	public void deinit() {
		pref = null;
		if (thread.isAlive() == true){
			handler.sendEmptyMessage(8);

			TjetLog.i(CLASSNAME, "Now, HandlerThread is shutting down...");

			try {
				// join returns only once the handler thread has ended, so deinit blocks its caller
				// until then.
				thread.join();
			} catch (InterruptedException e) {
				TjetLog.e(CLASSNAME, "HandlerThread has interrupted.");
				e.printStackTrace();
			}

			TjetLog.i(CLASSNAME, "HandlerThread has shutting down. Good bye!");
		} else {
			TjetLog.i(CLASSNAME, "HandlerThread is not running now. So long!");
		}
	}

	/* ( 非 Javadoc)
	 * @see jp.co.selletor.tjetservice.custom.controller.ITjetServiceController#replyUSBUpdate(int)
	 */
	@Override
	public boolean replyUSBUpdate(int reply) {

		TjetLog.d(CLASSNAME, "replyUSBUpdate reply=" + reply);

		// OK starts the update, and shutdown ends it, returning true only when an update object
		// existed; any other reply skips the update and continues startup, returning false.
		if (reply == TjetServiceConstants.USBUPDATE_REPLY_OK) {
			if (usbupdate != null) usbupdate.start();
		} else if (reply == TjetServiceConstants.USBUPDATE_REPLY_SHUTDOWN) {
			if (usbupdate != null) {
				usbupdate.finish();
				usbupdate.clean();
				usbupdate = null;
				TjetLog.e(CLASSNAME, "usbupdate:onHomeKey shutting down!");
				return true;
			}
		} else {
			onAdapterReady(true);
		}
		return false;
	}


	/* (非 Javadoc)
	 * @see jp.co.selletor.tjetservice.custom.controller.ITjetServiceController#onError(byte, java.lang.String)
	 */
	@Override
	public void onError(byte aErrorType, String aErrorMsg) {
		// During a firmware update an error ends the update and is not posted to the handler.
		if (usbupdate != null) {
			usbupdate.finish();
			usbupdate.clean();
			usbupdate = null;
		} else {
			ErrorEventInfo errInfo = new ErrorEventInfo(aErrorType, aErrorMsg);
			Message msg = Message.obtain(handler, 99, errInfo);
			handler.sendMessage(msg);
		}
	}

	/* (非 Javadoc)
	 * @see jp.co.selletor.tjetservice.custom.controller.ITjetServiceController#isActive()
	 */
	@Override
	public boolean isActive() {
		return context.isActive();
	}

	/* (非 Javadoc)
	 * @see jp.co.selletor.tjetservice.custom.controller.ITjetServiceController#authResponse(boolean)
	 */
	@Override
	public void authResponse(boolean response) {
		TjetLog.d(CLASSNAME, "authResponse response=" + (response ? "true" : "false"));
		AuthResponseInfo ari = new AuthResponseInfo(response);
		Message msg = Message.obtain(handler, 23, ari);
		handler.sendMessage(msg);
	}

	/* (非 Javadoc)
	 * @see jp.co.selletor.tjetservice.custom.controller.ITjetServiceController#getCurrentFwVersion()
	 */
	@Override
	public String getCurrentFwVersion() {
		String fwVersionString = "";
		// 0 (update check skipped) or USBUpdate's -1 (version unknown) means no version was read and
		// gives an empty string. Otherwise lowercase hex, e.g. 418 gives "1a2".
		if (mCurrentFwVersion > 0) {
			fwVersionString = Integer.toHexString(mCurrentFwVersion);
		}
		return fwVersionString;
	}

}
