/*
 * Holds the state that the controller state machine shares between its states. It keeps weak
 * references to the Service and the IAppEvent, settings loaded from shared preferences at
 * construction, a SessionContext that owns the send and receive session managers and transfer
 * info, the notificator, and flags that decide whether to wait for incoming transfers. Most
 * session operations delegate to SessionContext, passing in the notificator, the AppEvent or the
 * settings. setAppEvent, setNotificator or createNotificator, and setHandler must be called before
 * the methods that use them, since those fields start null. File sizes are checked against
 * MAX_FILE_SIZE before a send starts.
 */
package jp.co.selletor.tjetservice.custom.controller;

import android.app.Service;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import jp.co.selletor.tjetservice.TjetLog;
import jp.co.selletor.tjetservice.custom.TjetServiceConstants;
import jp.co.selletor.tjetservice.custom.notificator.ITjetNotificator;
import jp.co.selletor.tjetservice.custom.notificator.TjetNotificator;
import jp.co.selletor.tjetservice.custom.session.ITjetReceiveSessionManager;
import jp.co.selletor.tjetservice.custom.session.ITjetSendSessionManager;
import jp.co.selletor.tjetservice.state.IAppEvent;

/**
 * コントローラクラスのコンテキストクラス
 * <pre>
 * ステートマシンのコンテキストとして情報保持し、ステート間で共有する。
 * </pre>
 */
/*package*/ class ControllerContext {
	/**	クラス名*/
	private final String CLASSNAME = getClass().getSimpleName();

	/** ファイルサイズの最大値(単位:バイト)*/
	public static final long MAX_FILE_SIZE = 0xffffffffL;

	/** 最大値を超えたファイルサイズとして扱う値*/
	public static final long MAX_FILE_SIZE_OVER = 0x100000000l;

	/** コンテントのサイズをそのまま扱える上限値*/
	public static final long MAX_NETWORK_FILE_SIZE = 0x7fffffff;

	/** サービスクラスへの参照 */
	private WeakReference<Service> refService;
	/** AppEventへの参照 */
	private WeakReference<IAppEvent> refAppEvent;

	/** Notificator */
	private ITjetNotificator notificator;

	/**
	 * 一時受信有効フラグ<br>
	 * true ：次回の自動受信チェックで受信待ち受けを開始する
	 */
	private boolean temporayReceiveActive = false;

	/**
	 * 一時的有効フラグ<br>
	 * false にすると自動受信の待ち受けを行わない
	 */
	private boolean temporaryActive = true;

	/**
	 * サービスの有効/無効
	 */
	private volatile boolean isActive = false;

	/** サービス停止フラグ*/
	private boolean isSuspend = false;

	/** Resume時のActiviteフラグ */
	private boolean activateOnResume = false;

	/** 設定情報 */
	private ControllerSettings settings = newControllerSettings();

	/** セッションコンテキスト */
	private SessionContext sessionContext = newSessionContext();

	/** Handler */
	private Handler mHandler;

	/**
	 * コンストラクタ<br>
	 * 生成と同時にSharedPreferenceの読み込みを行う。
	 * @param service サービスクラスへの参照
	 */
	/*package*/ ControllerContext(Service service) {
		// Only a weak reference is kept, so getService and the methods built on it return or use
		// null once the Service is collected. Loading the settings uses the strong constructor
		// argument instead.
		this.refService = new WeakReference<Service>(service);

		// 設定情報読み込み
		settings.loadSharedPreference(service);
	}

	/**
	 * ControllerSettingsのファクトリーメソッド<br>
	 * UTテストのモック用に動作切り替えのため、<br>
	 * フィールド生成はコンストラクタでなく、メソッド内に実装する
	 * @return 生成したインスタンス
	 */
	protected ControllerSettings newControllerSettings() {
		// Called from a field initializer, which runs before the constructor body, so settings
		// exists when the constructor loads preferences. A subclass override runs before that
		// subclass's own fields are initialized.
		return new ControllerSettings();
	}

	/**
	 * SessionContextのファクトリーメソッド<br>
	 * UTテストのモック用に動作切り替えのため、<br>
	 * フィールド生成はコンストラクタでなく、メソッド内に実装する
	 * @return 生成したインスタンス
	 */
	protected SessionContext newSessionContext() {
		return new SessionContext();
	}

	/**
	 * コントローラ設定値読み込み<br>
	 * コンテキスト生成後に利用する場合に読み込む
	 */
	/*package*/ void loadSharedPreference() {
		// Reloads the settings after construction. It silently does nothing if the Service has
		// already been collected.
		Service service = refService.get();
		if (service != null){
			// 設定情報読み込み
			settings.loadSharedPreference(service);
		}
	}

	/**
	 * サービス取得
	 * @return サービス
	 */
	/*package*/ Service getService(){
		return refService.get();
	}

	/**
	 * @param appEvent AppEvent設定
	 */
	/*package*/void setAppEvent(IAppEvent appEvent) {
		// refAppEvent starts null, so getAppEvent throws NullPointerException until this has been
		// called.
		this.refAppEvent = new WeakReference<IAppEvent>(appEvent);
	}

	/**
	 * WeakReferenceで管理しているAppEventを取得する。<br>
	 * GCされていればnullが返る。
	 * @return AppEvent
	 */
	IAppEvent getAppEvent(){
		return refAppEvent.get();
	}

	/**
	 * Notificatorを設定する
	 * @param notificator 設定するNotificator
	 */
	void setNotificator(ITjetNotificator notificator) {
		this.notificator = notificator;
	}

	/**
	 * TJETNotificatorの生成
	 */
	void createNotificator(){
		// Needs the Service still alive. This or setNotificator must run before any path that
		// notifies.
		this.notificator = new TjetNotificator(this.getService());
	}

	/**
	 * TJETNotificator取得
	 */
	ITjetNotificator getNotificator(){
		return this.notificator;
	}

	/**
	 * セッションID取得
	 */
	int getSessionId(){
		return this.sessionContext.getSessionId();
	}

	/**
	 * セッションID作成
	 */
	synchronized void newSessionId() {
		// Synchronized so that id creation through this context is serialized. newLocalSessionId
		// is handled the same way.
		sessionContext.newSessionId();
	}

	/**
	 * セッションID＠local作成
	 */
	synchronized int newLocalSessionId() {
		return sessionContext.newLocalSessionId();
	}

	/**
	 * 自動受信設定が有効ならtrue
	 * @return true：AutoReceive可能
	 */
	/*package*/ boolean isEnableAutoReceive(){
		return settings.isEnableAutoReceive();
	}

	/**
	 * 自動認可ならtrue、手動認可ならfalse
	 * @return 現在の接続設定
	 */
	/*package*/ boolean isEnableAutoAuth(){
		return settings.isEnableAutoAuth();
	}

	/**
	 * 一時的有効フラグ取得
	 * @return temporaryActive
	 */
	/*package*/ boolean isTemporaryActive(){
		return temporaryActive;
	}

	/**
	 * 一時的有効フラグ設定
	 * @param isTempraryActive temporaryActiveの値
	 */
	/*package*/ void setTemporaryActive(boolean isTempraryActive){
		// checkStartAutoReceiveWaiting also clears this flag when auto receive is off.
		// canResumeReceiveWaiting reads it.
		this.temporaryActive = isTempraryActive;
		TjetLog.i(CLASSNAME,
				"Set temporaryActive=" + temporaryActive);
	}

	/**
	 * 現在のサービスの有効/無効を返す
	 * @return サービス状態
	 */
	/*package*/ boolean isActive(){
		return isActive;
	}

	/**
	 * サービスの有効/無効を設定する
	 * @param isActive サービス状態
	 */
	/*package*/ void setActive(boolean isActive){
		// isActive is volatile, so a value set on one thread is seen by reads on other threads.
		this.isActive = isActive;
	}

	/**
	 * ダイアログ表示設定ならtrue
	 * @return ダイアログ表示設定
	 */
	/*package*/ boolean isShowDialog(){
		return settings.isShowDialog();
	}

	/**
	 * 待ち受け表示フラグを設定する。
	 * @param hasDisplayed 待ち受け表示フラグ
	 */
	/*package*/ void setWaitingDisplayed(boolean hasDisplayed){
		sessionContext.setHasWaitingDisplayed(hasDisplayed);
		TjetLog.i(CLASSNAME,
				"Set hasDisplayed=" + hasDisplayed);
	}

	/**
	 * サービス停止中か否かを返す<br>
	 * @return true ：停止中<br>
	 * 　　　　 false：停止状態でない
	 */
	/*package*/ boolean isSuspend(){
		return isSuspend;
	}

	/**
	 * サービス停止状態を設定する
	 * @param isSuspend サービス停止状態フラグ
	 */
	/*package*/ void setSuspend(boolean isSuspend){
		this.isSuspend = isSuspend;
		TjetLog.i(CLASSNAME,
				"Set isSuspend=" + isSuspend);
	}

	/**
	 * Resume時に受信待ち受けを再開させるかを設定する
	 * @param activate Resume時に強制Activeにする場合true
	 */
	/*package*/ void setActivatesOnResume(boolean activate){
		activateOnResume = activate;
	}

	/**
	 * 自端末名を返す
	 * @return 自端末名
	 */
	/*package*/ String getMyDeviceName(){
		return settings.getMyDeviceName();
	}

	/**
	 * 送信データオブジェクトを取得する。
	 * @return 送信データオブジェクト
	 */
	/*package*/ ArrayList<Uri> getSendObjects(){
		return this.sessionContext.getSendObjects();
	}

	/**
	 * 送信データオブジェクトをクリアする。
	 */
	/*package*/ void clearSendObjects(){
		// Empties the list held by the session context in place rather than replacing it.
		this.sessionContext.getSendObjects().clear();
	}

	/**
	 * 送信データオブジェクトを設定する。
	 * @param sendObjects 送信データオブジェクト
	 */
	/*package*/ void setSendObjects(ArrayList<Uri> sendObjects){
		this.sessionContext.setSendObjects(sendObjects);
	}

	/* ==================================================================
	 * 受信処理
	 * ================================================================== */
	/**
	 * 受信セッション生成
	 * @param name 接続先の端末名
	 */
	/*package*/ void createReceiveSessionManager(String name){
		this.sessionContext.createReceiveSessionManager(refService.get(), name);
	}

	/**
	 * 受信セッション取得
	 * @return 受信セッションマネージャ
	 */
	/*package*/ ITjetReceiveSessionManager getReceiveSessionManager(){
		return this.sessionContext.getReceiveSession();
	}

	/**
	 * 受信セッションのリソース解放
	 */
	/*package*/ void releaseReceiveSession(){
		// Releases the session only if one was created. Otherwise it only logs a warning.
		ITjetReceiveSessionManager receiveSession = this.sessionContext.getReceiveSession();
		if (receiveSession != null) {
			receiveSession.release();
		} else {
			TjetLog.w(CLASSNAME,
					"releaseReceiveSession: receiveSession is not created.");
		}
	}

	/* ==================================================================
	 * 送信処理
	 * ================================================================== */
	/**
	 * 送信セッション開始
	 */
	/*package*/ void createSendSessionManager(){
		this.sessionContext.createSendSessionManager(refService.get());
	}

	/**
	 * 送信セッション取得
	 * @return 送信セッションマネージャ
	 */
	/*package*/ ITjetSendSessionManager getSendSessionManager(){
		return this.sessionContext.getSendSession();
	}

	/**
	 * 送信セッションのリソース解放
	 */
	/*package*/ void releaseSendSession(){
		ITjetSendSessionManager sendSession = this.sessionContext.getSendSession();
		if (sendSession != null) {
			sendSession.release();
		} else {
			TjetLog.w(CLASSNAME,
					"releaseSendSession: sendSession is not created.");
		}
	}

	/* ==================================================================
	 * 各セッション共通データ操作
	 * ================================================================== */
	/**
	 * 現在処理中のTransferObject情報取得
	 */
	TransferObjInfo getCurrentObjInfo(){
		return this.sessionContext.getCurrentObjInfo();
	}

	/**
	 * 現在処理中のTransferObject情報設定
	 * @param current 処理中のTransferObject情報
	 */
	void setCurrentObjInfo(TransferObjInfo current){
		this.sessionContext.setCurrentObjInfo(current);
	}

	/**
	 * 直前に処理したTransferObject情報取得
	 */
	TransferObjInfo getLastObjInfo(){
		return this.sessionContext.getLastObjInfo();
	}

	/**
	 * 直前に処理したTransferObject情報設定
	 * @param last 直前に処理したTransferObject情報
	 */
	void setLastObjInfo(TransferObjInfo last){
		this.sessionContext.setLastObjInfo(last);
	}

	/**
	 * 送信開始条件をチェックする。<br>
	 * 送信ファイルが対応していない場合はエラーを通知する。<br>
	 * @return true：送信条件OK、false：送信条件NG
	 */
	boolean checkStartSendWaiting(){
		TjetLog.i(CLASSNAME, "checkStartSendWaiting() start.");
		boolean raiseSession = false;
		ArrayList<Uri> objs = getSendObjects();

		// サービス停止中は送信せず、お知らせ通知もしない
		if (!isSuspend()){
			int sessionId = sessionContext.getSessionId();
			boolean supported = false;
			// A NullPointerException from the size lookup, such as one from a null send list,
			// counts as unsupported. An empty list also comes back unsupported, and both cases
			// raise the unsupported-file notice.
			try {
				supported = isSupportedObjs(objs);
			} catch (NullPointerException e) {
				supported = false;
			}
			if (!supported) {
	            notificator.startupErrorNotify(TjetServiceConstants.ERR_SEND_UNSUPPORTFILE, true, sessionId);
			} else {
				raiseSession = true;
				TjetLog.i(CLASSNAME, "checkStartSendWaiting() succeed. return true.");
			}
		}

		return raiseSession;
	}

	/**
	 * 自動受信の待ち受けを開始するかチェックする。<br>
	 * 自動受信がOFFの場合は一時的有効フラグをfalseにする。<br>
	 * @return true：受信待ち受け開始、false：待ち受けしない
	 */
	boolean checkStartAutoReceiveWaiting(){
		TjetLog.i(CLASSNAME, "checkStartAutoReceiveWaiting() start.");
		boolean startServerProcess = true;

		// Checks run in priority order. The one-shot temporary receive flag wins even when
		// suspended or when auto receive is off, and it is consumed here. Otherwise auto receive
		// being off clears temporaryActive and refuses. Otherwise, if temporaryActive is false or
		// the service is suspended, the method refuses; the non-short-circuit | gives the same
		// result as ||, because both operands are plain fields.
		if (temporayReceiveActive){
			TjetLog.d(CLASSNAME, "Now, TemporaryReceive is enabled. " +
					"Start waiting receive.");
			temporayReceiveActive = false;
			TjetLog.i(CLASSNAME,
					"Set temporayReceiveActive=" + temporayReceiveActive);
		// AutoReceiveがOFF設定の場合、待ち受けしない
		}else if (!settings.isEnableAutoReceive()){
			TjetLog.d(CLASSNAME, "Now, AutoReceive is OFF, so TJET make temporary disable.");
			temporaryActive = false;
			startServerProcess = false;
		}else if ((!temporaryActive) | isSuspend){
			TjetLog.d(CLASSNAME, "Now, AutoReceive is disabled. Keep still idle. " +
					"isSuspend=" + isSuspend);
			startServerProcess = false;
		}else{
			TjetLog.d(CLASSNAME, "Now, AutoReceive is enabled. Start waiting receive.");
		}
		return startServerProcess;
	}

	/**
	 * 受信待ち受けを再開できるかどうかチェックする。<br>
	 * @return true：受信待ち受け再開、false：Idleのまま
	 */
	boolean canResumeReceiveWaiting(){
		TjetLog.i(CLASSNAME, "canResumeReceiveWaiting() start.");
		boolean canResume = false;

		// Waiting resumes unless both flags are false. For example, temporaryActive=false with
		// activateOnResume=true still resumes.
		if ( (!temporaryActive) && (!activateOnResume)){
			TjetLog.i(CLASSNAME, "keep idle now.");
			canResume = false;
		}else{
			TjetLog.i(CLASSNAME, "resume receive Waiting.");
			canResume = true;
		}
		return canResume;
	}

	/**
	 * 受信待ち受け開始<br>
	 */
	void startWaitReceiving(){
		TjetLog.i(CLASSNAME, "startWaitReceiving() start.");
		// Passes the current AppEvent, which may be null if it has been collected.
		sessionContext.startWaitReceiving(notificator, getAppEvent(), settings);
		TjetLog.i(CLASSNAME, "startWaitReceiving() end.");
	}

	/**
	 * 認可要求ハンドリング。<br>
	 * @param function 機能
	 * @param uuid 要求元のuuid
	 * @param devname 要求元の端末名
	 * @param vendorId ベンダーID
	 * @param productId プロダクトID
	 */
    void authCheck(int function, String uuid, String devname, int vendorId, short productId) {
		TjetLog.i(CLASSNAME, "authCheck() start.");
		sessionContext.authChaeck(notificator, function, uuid, devname, vendorId, productId);
		TjetLog.i(CLASSNAME, "authCheck() end.");
    }

	/**
	 * 受信キャンセル。<br>
	 */
	void cancelReceiving(){
		TjetLog.i(CLASSNAME, "cancelReceiving() start.");
		// The cancel notice goes out through the session context before the AppEvent leaves server
		// mode. getAppEvent must be non-null here.
		sessionContext.notifyReceiveError(notificator, TjetServiceConstants.ERR_RECEIVE_CANCEL);
		// 実行順注意
		getAppEvent().finishServerMode();
		TjetLog.i(CLASSNAME, "cancelReceiving() end.");
	}

	/**
	 * 受信エラーを通知する。
	 */
	/*package*/ void notifyReceiveError(int statusNo){
		sessionContext.notifyReceiveError(notificator, statusNo);
	}

	/**
	 * 送信ファイル設定。<br>
	 * @param sendObjs 送信ファイル
	 */
	void startSendObjects(ArrayList<Uri> sendObjs){
		TjetLog.i(CLASSNAME, "startSendObjects() start.");
		sessionContext.startSendObjects(getService(), sendObjs);
		TjetLog.i(CLASSNAME, "startSendObjects() end.");
	}

	/**
	 * 送信接続待ち受け開始<br>
	 */
	void startWaitSending(){
		TjetLog.i(CLASSNAME, "startWaitSending() start.");
		sessionContext.startWaitSending(notificator, getAppEvent(), settings);
		TjetLog.i(CLASSNAME, "startWaitSending() end.");
	}

	/**
	 * 送信待ち受けキャンセル。<br>
	 */
	void cancelSendWaiting(){
		TjetLog.i(CLASSNAME, "cancelSendWaiting() start.");
		// Unlike cancelSending, no transfer is marked complete, so only the notice and the mode
		// change happen.
		sessionContext.notifySendError(notificator, TjetServiceConstants.ERR_SEND_CANCEL);
		// 実行順注意
		getAppEvent().finishClientMode();
		TjetLog.i(CLASSNAME, "cancelSendWaiting() end.");
	}
	/**
	 * 送信キャンセル。<br>
	 */
	void cancelSending(){
		TjetLog.i(CLASSNAME, "cancelSending() start.");
		// The current transfer is marked unsuccessful first, then the cancel notice is sent, and
		// then client mode ends.
		sessionContext.completeSendTransfer(false);
		sessionContext.notifySendError(notificator, TjetServiceConstants.ERR_SEND_CANCEL);
		// 実行順注意
		getAppEvent().finishClientMode();
		TjetLog.i(CLASSNAME, "cancelSending() end.");
	}

	/**
	 * 送信セッション初期化。<br>
	 */
	void deinitSending(){
		TjetLog.i(CLASSNAME, "deinitSending() start.");
		// 通知ポイントは不要
		sessionContext.completeSendTransfer(false);
		TjetLog.i(CLASSNAME, "deinitSending() end.");
	}

	/**
	 * 送信TransferObjInfo完了。<br>
	 */
	/*package*/ void completeSendTransfer(boolean success){
		sessionContext.completeSendTransfer(success);
	}

	/**
	 * 送信への切り替えでエラーを通知。<br>
	 */
	/*package*/ void notifySwitchToSendError(int statusNo){
		sessionContext.notifySwitchToSendError(notificator, statusNo);
	}

	/**
	 * 送信エラーを通知する。
	 */
	/*package*/ void notifySendError(int statusNo){
		sessionContext.notifySendError(notificator, statusNo);
	}

	/**
	 * 接続失敗。<br>
	 * @param failedKind 失敗種別
	 * @param objs 送信ファイル
	 */
	void failedSendSession(int failedKind, ArrayList<Uri> objs){
		TjetLog.i(CLASSNAME, "failedSendSession() start.");
		sessionContext.failedSendSession(failedKind, getService(), notificator, objs);
		TjetLog.i(CLASSNAME, "failedSendSession() end.");
	}

	/**
	 * コンテントUriからサイズを取得する。<br>
	 * パスが取得できない場合は、登録されたサイズを利用する。<br>
	 *
	 * @param uri メディアコンテントのUri
	 * @return メディアコンテントのサイズ。取得できない場合は-1
	 */
	long getObjectSizeFromContentUri(Uri uri){
		// Returns -1 when the Service, resolver or query fails or the cursor has no rows. A null
		// cursor throws in moveToFirst and again in close, and the outer catch turns that into -1.
		long fileSize = -1;
		try {
			ContentResolver cr = getService().getContentResolver();
			Cursor cursor = cr.query(uri, null, null, null, null);
			try {
			if (cursor.moveToFirst()){
				String path = null;
				// A missing DATA column makes getColumnIndex return -1. Reading that index raises
				// IllegalStateException, which switches to the DISPLAY_NAME and SIZE columns, as a
				// null DATA value does by making new File throw.
				try {
					// ファイルパスの取得
					path = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA));
					File file = new File(path);
					// File.length returns 0 for a missing file, so a DATA path that points at
					// nothing gives size 0 rather than using the fallback.
					fileSize = file.length();
				} catch (IllegalStateException | NullPointerException e) {
					TjetLog.e(CLASSNAME, "getObjectSizeFromContentUri() " +
							"IllegalStateException:", e);
					// ファイル名を取得
					path = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME));
					// ファイルサイズを取得
					fileSize = cursor.getLong(cursor.getColumnIndex(MediaStore.MediaColumns.SIZE));
					// 上限を超えたサイズは最大値超えとして扱う
					if (MAX_NETWORK_FILE_SIZE < fileSize){
						fileSize = MAX_FILE_SIZE_OVER;
					}
				}
				TjetLog.i(CLASSNAME, "getObjectSizeFromContentUri() path=" + path + " size=" + fileSize);
			}
			} finally {
				// Closing in finally releases the cursor even when the column reads throw.
				cursor.close();
			}
		} catch (Exception e){
			TjetLog.e(CLASSNAME, "getObjectSizeFromContentUri() Exception =" + e);
		}

		return fileSize;
	}

	/**
	 * ファイルサイズ取得。<br>
	 * 
	 * @param uri ファイルUri
	 * @return ファイルサイズ(byte)。取得できない場合は-1が返る。
	 * @throws NullPointerException 取得に失敗した場合スローする
	 */
	long getObjectSize(Uri uri) throws NullPointerException{
		long fileSize = -1;
		try {
			// Only content and file schemes are measured; any other scheme leaves -1, which never
			// exceeds MAX_FILE_SIZE and so counts as supported. A null uri, or a file uri with a
			// null path, throws NullPointerException to the caller.
			String scheme = uri.getScheme();
			if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
				fileSize = getObjectSizeFromContentUri(uri);
			} else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
				File target = new File(uri.getPath());
				fileSize = target.length();
			}
		} catch (NullPointerException e){
			throw e;	// NullPointer Throw
		}
		return fileSize;
	}

	/**
	 * 送信ファイルのサイズが対応しているかどうかを返す。<br>
	 * 最大サイズを超えるファイルが1つでもあればfalseを返す。<br>
	 * 
	 * @param fileList 送信ファイルリスト。
	 * @return 対応している:true   対応していない、またはリストが空: false
	 * @throws NullPointerException サイズ取得に失敗したとき。
	 */
	boolean isSupportedObjs(ArrayList<Uri> fileList) throws NullPointerException{
		boolean result = false;
		try {
			// Stops at the first file larger than 4,294,967,295 bytes and returns false, calling
			// getObjectSize a second time only for the log. An empty list never sets result and
			// returns false. A NullPointerException propagates; any other exception prints its
			// stack trace and returns the result accumulated so far.
			for (Uri uri : fileList) {
				if (MAX_FILE_SIZE < getObjectSize(uri)){
					TjetLog.w(CLASSNAME, "file size over MAX SIZE:" + getObjectSize(uri));
					return false;
				}else{
					result = true;
				}
			}
			return result;
		}catch (NullPointerException e){
			// NullPointerException発生時のみスローする。
			throw e;
		}catch (Exception e){
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 一時受信有効フラグをtrueにする。<br>
	 */
	void validTemporayReceiveActive(){
		// One-shot: the next checkStartAutoReceiveWaiting consumes this flag and starts waiting
		// whatever the other flags say.
		this.temporayReceiveActive = true;
		TjetLog.i(CLASSNAME,
				"Set temporayReceiveActive=" + temporayReceiveActive);
	}

	/**
	 * onAuthRequestへのユーザー応答を返す
	 * @param response true:認可を許可 ,false:認可を不許可
	 * @return 応答結果
	 */
    public int responseAuthentication(boolean response) {
    	// Passes the user's answer straight to the AppEvent and returns its result code unchanged.
    	int ret = getAppEvent().responseAuthentication(response);

    	return ret;
    }

	/**
	 * handlerセット
	 * @param h handler
	 */
	void setHandler(Handler h) {
		mHandler = h;
	}

	/**
	 * タイムアウトをHandlerに通知する
	 * @param id TimeOutId
	 */
	void postTimeOut(ControllerSettings.TimeOutId id) {
		TjetLog.d(CLASSNAME, "postTimeOut(id=" + id.toString() + ")");
		// Code 98 carries the TimeOutId, and mHandler must be set through setHandler before this
		// is called.
		Message m = Message.obtain(
				mHandler,
				98,
				id);
		mHandler.sendMessage(m);
	}

	/**
	 * Notificatorをdismissする
	 */
	void notifyDisMiss() {
		sessionContext.notifyDisMiss(notificator);
	}

}
