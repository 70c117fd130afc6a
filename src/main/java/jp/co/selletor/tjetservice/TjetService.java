/*
 * Runs as an Android Service that owns a device driver and routes driver events, start intents and
 * preference changes to a controller. onCreate builds the controller first, then the wake-lock
 * singleton and the driver. The driver's setup receives the USB filter pairs read from a resource,
 * along with mDrvListener. That listener passes readiness, suspend and resume to the controller;
 * on any failure it reports an error code and stops the service. onStartCommand maps each intent
 * action to a controller call, and the bound AIDL stub answers isActive from the same controller.
 * onDestroy unregisters the preference listener, deinitialises the controller and releases the
 * driver.
 */
package jp.co.selletor.tjetservice;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.IBinder;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import jp.co.selletor.tjetservice.custom.ITjetServiceAccessor;
import jp.co.selletor.tjetservice.custom.Preferences;
import jp.co.selletor.tjetservice.custom.TjetServiceAccessor;
import jp.co.selletor.tjetservice.custom.controller.ITjetServiceController;
import jp.co.selletor.tjetservice.custom.controller.TjetServiceController;
import jp.co.selletor.transferjet.common.ITransferJetDrv;
import jp.co.selletor.transferjet.jetusbmgr.UsbDrvInitializer;
import jp.co.selletor.transferjetutility.R;

/**
 * TransferJet Service実装.
 */
public class TjetService extends Service
{
	
	final String CLASSNAME = this.getClass().getSimpleName();
	
	/** TransferJetドライバを参照するインスタンス. */
	ITransferJetDrv mDrv;
	
	/** コントローラインスタンス. */
	ITjetServiceController cont;
	
	/** TransferJetドライバリスナー. */	
	private ITransferJetDrv.DriverReadyListener mDrvListener = new ITransferJetDrv.DriverReadyListener() {
		/** アダプターの初期化が完了した時に呼び出される. */
		@Override
		public void drvReady() {
			TjetLog.i(CLASSNAME, "DrvReady()");
			// 初期化完了イベント引き渡し
			cont.onAdapterReady(false);
		}
		
		/** デバイスが取り外された時に呼び出される. */
		@Override
		public void drvRemoved() {
			// 異常発生イベント返却
			cont.onError((byte) 14, "TransferJet device is removed.");
			// Each failure callback reports its own code to the controller before calling
			// stopSelf. Once no client is still bound, onDestroy then runs and releases the
			// driver.
			stopSelf();
		}
		
		/** アダプター初期化でエラーがあった時に呼び出される. */
		@Override
		public void drvSysError() {
			// 異常発生イベント返却
			cont.onError((byte) 1, "TransferJet driver initialize failed.");
			stopSelf();
		}
		
		/** デバイスが検出されなかった時に呼び出される. */
		@Override
		public void drvNotFound() {
			// 装置異常イベント返却
			cont.onError((byte) 13, "TransferJet device is not found.");
			stopSelf();
		}
		
		/** 権限が許可されなかった時に呼び出される. */
		@Override
		public void drvDenied() {
			// 異常発生イベント返却
			cont.onError((byte) 15, "TransferJet device permission is denied.");
			stopSelf();
		}
		
		/** ドライバがサスペンドモードに遷移した時に呼び出される. */
		@Override
		public void drvSuspend() {
			TjetLog.i(CLASSNAME, "drvSuspend()");
			cont.onSuspend();
		}
		
		/** ドライバがレジューム状態に遷移してきた時に呼び出される. */
		@Override
		public void drvResume() {
			TjetLog.i(CLASSNAME, "drvResume()");
			cont.onResume();
		}
	};
	
	/** 設定変更リスナー. */
	private SharedPreferences.OnSharedPreferenceChangeListener prefListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
		
		@Override
		public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
			TjetLog.i(CLASSNAME, "onSharedPreferenceChanged(key=" + key + ")");
			
			// Only the autoReceive key is acted on. Its new value chooses between turning
			// automatic receive on or off, and it reads as false if the key was removed.
			if ("autoReceive".equals(key)) {
				boolean isAutoReceive = sharedPreferences.getBoolean(key, false);
				if (isAutoReceive) {
					cont.onTurnOnAutoReceive();
				}
				else {
					cont.onTurnOffAutoReceive();
				}
			}
		}
	};
	
	/** AIDLインターフェース. */
	private ITjetService.Stub isvc = new ITjetService.Stub() {

		/* (non Javadoc)
		 * @see jp.co.selletor.tjetservice.ITjetService#isActive()
		 */
		@Override
		public boolean isActive() throws RemoteException {
			// Answers binder callers from the same controller that the start intents drive.
			boolean isActive = TjetService.this.cont.isActive();
			TjetLog.e(CLASSNAME, "Remote isActive=" + isActive);
			return isActive;
		}
	};

	/**
	 * onCreate()時にコントローラーを作成する.
	 * {@link android.app.Service#onCreate()}
	 */
	@Override
	public void onCreate()
	{
		TjetLog.i(CLASSNAME, "start onCreate()");
		super.onCreate();
		
		dumpPackageInfo();
		
		// The controller must exist before the driver is set up or the preference listener is
		// registered, because both listeners call it.
		cont = newController();
		
		// Only the first call creates the wake-lock holder; later service instances reuse that
		// one.
		TjetWakeLock.createFirstInstance(this);
		mDrv = newTransferJetDrv();
		// A bad filter resource throws the unchecked UsbDeviceFilterException here, which aborts
		// onCreate before the driver is set up.
		int[][] devfilters = newUsbDeviceFilter().getFilterArray();
		mDrv.setupDriver(this, mDrvListener, devfilters);

		// サービス開始通知
		sendBroadcast(new Intent("jp.co.selletor.tjet.intent.action.IND_SERVICE_START"));
		
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		// SharedPreferences keeps listeners only weakly, so the prefListener field is what keeps
		// this one alive until onDestroy unregisters it.
		pref.registerOnSharedPreferenceChangeListener(prefListener);
		
		TjetLog.i(CLASSNAME, "end onCreate()");
	}
	
	/**
	 * 制御クラス生成.
	 */
	protected ITjetServiceController newController() {
		// This and the next two factory methods let a subclass substitute the controller, the
		// driver or the filter source.
		return new TjetServiceController(this);
	}

	/**
	 * Transferjetドライバー生成.
	 */
	protected ITransferJetDrv newTransferJetDrv() {
		return new UsbDrvInitializer();
	}
	
	protected IUsbDeviceFilter newUsbDeviceFilter()
	{
		return new TjetResourceUsbDeviceFilter(this, R.xml.device_filter);
	}
	
	/**
	 * サービス処理.
	 * 以下の処理を行う.<br>
	 * ・コントローラへイベントを渡す.<br>
	 * ・フレームワークに対してのレスポンス実行.<br>
	 * @param intent Activityからの要求
	 * @return start()の種類
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		TjetLog.i(CLASSNAME, "start onStartCommand(flags=" + flags + ",startId=" + startId + ")");
		
		// A restarted service can receive a null intent. It is skipped, but the default start mode
		// from Service is still returned.
		if (intent != null) {
			parseIntent(intent);
		}
		
		int ret = super.onStartCommand(intent, flags, startId);
		TjetLog.i(CLASSNAME, "end onStartCommand(): return = " + ret);
		return ret;
	}
	
	/**
	 * Dispatches on the intent action. Unknown or missing actions fall through with no effect.
	 */
	private void parseIntent(Intent intent)
	{
		String action = intent.getAction();
		TjetLog.i(CLASSNAME, "intent action=" + action);
		
		if ("jp.co.selletor.tjet.intent.action.SEND_OBJECTS".equals(action)) {
			// The intent is handed to Preferences only while the controller is inactive; the send
			// starts either way.
			if (!isActive()) {
    			Preferences pref = new Preferences();
    			pref.putPreference(this, intent);
			}
			// If the objects extra is missing, null is passed to the controller.
			ArrayList<Uri> objects = intent.getParcelableArrayListExtra("objects");
			cont.startObjectSend(objects);
		}
		else if ("jp.co.selletor.tjet.intent.action.CANCEL".equals(action)) {
			cont.cancel();
		}
		else if ("jp.co.selletor.tjet.intent.action.TEMP_ACTIVATE".equals(action)) {
			// 未アクティブ時のみ値を保存する
			if (!isActive()) {
    			Preferences pref = new Preferences();
    			pref.putPreference(this, intent);
			}
			cont.temporaryActivate();
		}
		else if ("jp.co.selletor.tjet.intent.action.TEMP_INACTIVE".equals(action)) {
			cont.temporaryInactivate();
		}
		else if ("jp.co.selletor.tjet.intent.action.AUTH_RESULT".equals(action)) {
			cont.authResponse(intent.getBooleanExtra("result", false));
		}
		else if ("jp.co.selletor.tjet.intent.action.USBUPDATE_CONFIRM".equals(action))
		{
			int reply = intent.getIntExtra("reply", 0);
			// A true result from the controller shuts the service down. A missing reply extra is
			// sent as 0.
			if (cont.replyUSBUpdate(reply))
			{
				TjetLog.d(CLASSNAME, "go to the shutdown");
				stopSelf();
			}
		}
		else if ("jp.co.selletor.tjet.intent.action.GET_FW_VERSION_REQ".equals(action))
		{
			// The answer goes out as a broadcast, with the version under the fwVersion extra, not
			// as a return value.
			String fwVersion = cont.getCurrentFwVersion();
			
			Intent rsp_intent = new Intent("jp.co.selletor.tjet.intent.action.GET_FW_VERSION_RSP");
			rsp_intent.putExtra("fwVersion", fwVersion);
			sendBroadcast(rsp_intent);
		}
		else if ("jp.co.selletor.tjet.intent.action.SEND_OBJECTS_TOP".equals(action)) {
			// 未アクティブ時のみ値を保存する
			if (!isActive()) {
    			Preferences pref = new Preferences();
    			pref.putPreference(this, intent);
			}
			ITjetServiceAccessor mAccessor = new TjetServiceAccessor();
			// On a null list the user sees a toast and nothing is sent. Otherwise each stored
			// string is parsed as a Uri, in order.
			List <String> sendArrayList = mAccessor.restoreTjetSendUriFile(this);
			if (sendArrayList != null) {
				ArrayList<Uri> objects = new ArrayList<Uri>();
				for (int i=0;i<sendArrayList.size();i++) {
					objects.add(Uri.parse(sendArrayList.get(i)));
				}
				cont.startObjectSend(objects);
				
			} else {
				Toast.makeText(this, "Send Err!", Toast.LENGTH_LONG).show();
			}
		}
	}
	
	@Override
	public void onDestroy()
	{
		TjetLog.i(CLASSNAME, "start onDestroy()");
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		// Unregistering first means no preference change reaches the controller during or after
		// deinit.
		pref.unregisterOnSharedPreferenceChangeListener(prefListener);

		// システムをデアクティベートする
		cont.deinit();
		
		// TransferJetドライバ解放
		mDrv.releaseDriver(this);
		
		// サービス終了通知
		sendBroadcast(new Intent("jp.co.selletor.tjet.intent.action.IND_SERVICE_DESTROY"));

		super.onDestroy();
		
		TjetLog.i(CLASSNAME, "end onDestroy()");
	}
	
	
	
	@Override
	public IBinder onBind(Intent intent)
	{
		TjetLog.i(CLASSNAME, "onBind() intent=" + intent);
		// Every bind returns the same stub instance.
		return isvc;
	}
	
	/**
	 * サービスがアクティブ状態かを返す.
	 * @return サービス開始している場合はtrue
	 */
	public boolean isActive()
	{
		TjetLog.i(CLASSNAME, "isActive() start.");
		// Local callers such as parseIntent use this method, while the AIDL stub queries the
		// controller directly.
		boolean isActive = cont.isActive();
		
		TjetLog.i(CLASSNAME, "isActive() return " + isActive);
		return isActive;
	}
	
	/**
	 * PackageInfoダンプ.
	 * パッケージバージョンを取得して表示する
	 */
	private void dumpPackageInfo()
	{
		String packegeName = getPackageName();
	    PackageInfo packageInfo;
		try
		{
			// Used only to log the version name. A failed lookup is logged and onCreate continues.
			packageInfo = getPackageManager().getPackageInfo(packegeName, PackageManager.GET_META_DATA);
			TjetLog.i(CLASSNAME, "packegeName=" + packegeName + ",versionName=" + packageInfo.versionName);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			TjetLog.e(CLASSNAME, "package can not be found", e);
		}
	}
}
