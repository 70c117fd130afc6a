/*
 * Base class for every controller state. invoke maps each numeric event type to one handler and
 * casts the event parameter to the type that handler expects. The handlers here only log, reload
 * preferences or flip flags on the shared ControllerContext, then return -1, so a subclass
 * overrides just the events it reacts to. Each state can also own one pending timeout:
 * scheduleTimeOut starts a single-thread scheduled executor whose task shuts that executor down
 * and hands the timeout id to the context, and releaseScheduledTimeOut cancels it and clears the
 * id. loadPrefs and savePrefs keep a per-device record of approved peers.
 */
package jp.co.selletor.tjetservice.custom.controller;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import jp.co.selletor.tjetservice.TjetLog;
import jp.co.selletor.tjetservice.custom.statemachine.AbstractState;

/**
 * TJetController が持つ状態のための基幹実装クラス。<br>
 * 実際の状態機能の実装は、このクラスを継承している各サブクラスでの実装である。<br>
 */
public abstract class ControllerState
extends AbstractState
implements IControllerEventHandler {
    /** TJetController 本体 */
    private final ControllerContext context;
    /** 自身のクラス名  */
    private final String CLASSNAME = this.getClass().getSimpleName();
    /** 現在タイムアウト状態 */
    private ControllerSettings.TimeOutId mCurrentScheduledTimeOutId = ControllerSettings.TimeOutId.TO_UNDEF;
    /** 対応タイムアウト時間を実行するためのスレッドプール */
    private ScheduledExecutorService mScheduledTimeOutSVC = null;

    /**
     * コンストラクタ
     * 具象クラス（サブクラス）は、このコンストラクタを呼び出して、当クラスのフィールドの初期化を行う。
     * @param context TJetController
     * @param id 状態ID
     */
    protected ControllerState(ControllerContext context, int id) {
        super(id);
        this.context = context;
    }

    /**
     * TJetController を取得する
     * @return TJetController
     */
    protected ControllerContext getContext() {
        return context;
    }

    @Override
    public int enterState() {
    	TjetLog.i(CLASSNAME, "enterState() start.");
    	// Only logs. Subclasses call super.enterState() to log and then return their own next
    	// state.
    	return -1;
    }

    /**
     * イベントの種別を判定し、イベント処理を行う。
     * 各サブクラスで実装されているイベントハンドラーを呼び出すのみ
     * @param eventType イベントID
     * @param eventParams イベントパラメータ
     * @return イベント処理後の次遷移ステートID (-1の場合は遷移なし)
     */
    @Override
    public final int invoke(int eventType, Object eventParams) {
        // invoke is final, so every state shares this dispatch, and a subclass changes behaviour
        // only by overriding the handler methods.
        int nextStateID;

        switch(eventType) {
        case 2:
            nextStateID = temporaryActivate();
            break;
        case 3:
            nextStateID = temporaryInactivate();
            break;
        case 4:
            // Each cast assumes the sender passed the matching parameter type for that event
            // number. A wrong type throws ClassCastException before the handler runs.
            nextStateID = startObjectSend((ArrayList<Uri>) eventParams);
            break;
        case 5:
            nextStateID = cancel();
            break;
        case 6:
            nextStateID = onTurnOnAutoReceive();
            break;
        case 7:
            nextStateID = onTurnOffAutoReceive();
            break;
        case 8:
            nextStateID = deinit();
            break;
        case 10:
            nextStateID = onStartConnection();
            break;
        case 11:
            nextStateID = onConnectCompleted((String) eventParams);
            break;
        case 12:
            nextStateID = onStartReceive((TransferObjInfo) eventParams);
            break;
        case 13:
            nextStateID = onProgress((TransferObjInfo) eventParams);
            break;
        case 14:
            nextStateID = onReceiveCompleted((TransferObjInfo) eventParams);
            break;
        case 15:
            nextStateID = onSendCompleted((TransferObjInfo) eventParams);
            break;
        case 16:
            nextStateID = onReceiveAllCompleted();
            break;
        case 17:
            nextStateID = onDisconnected();
            break;
        case 18:
            nextStateID = onIdle();
            break;
        case 19:
            nextStateID = onDeinit();
            break;
        case 20:
            nextStateID = onSuspend();
            break;
        case 21:
            nextStateID = onResume();
            break;
        case 22:
            nextStateID = onAuthRequest((AuthInfo) eventParams);
            break;
        case 23:
            nextStateID = onAuthRequestResponse((AuthResponseInfo) eventParams);
            break;
        case 99:
            // Event 99 must carry an ErrorEventInfo. Its code and message are unpacked here so
            // that onError receives plain values.
            ErrorEventInfo errInfo = (ErrorEventInfo) eventParams;
            nextStateID = onError(errInfo.getCode(), errInfo.getMessage());
            break;
        case 98:
            nextStateID = onTimeOut((ControllerSettings.TimeOutId) eventParams);
            break;
        default:
            // Unknown event types are logged and cause no transition.
            TjetLog.e(CLASSNAME, "invalid event Type:" + eventType);
            nextStateID = -1;
        }

        return nextStateID;
    }

    @Override
    public int temporaryActivate() {
    	TjetLog.i(CLASSNAME, "temporaryActivate() start.");
    	//何もステータス変更は無い。
    	getContext().setTemporaryActive(true);
        return -1;
    }

    @Override
    public int temporaryInactivate() {
    	TjetLog.i(CLASSNAME, "temporaryInactivate() start.");
        // inactive時は状態をリセット
        getContext().setTemporaryActive(false);
        // Both flags are cleared together, so a later activation starts without the waiting
        // display marked as shown.
        getContext().setWaitingDisplayed(false);
        return -1;
    }

    @Override
    public int startObjectSend(ArrayList<Uri> objs) {
    	TjetLog.i(CLASSNAME, "startObjectSend() start. objs=" + objs);
    	return -1;
    }

    @Override
    public int cancel() {
        TjetLog.i(CLASSNAME, "cancel() start.");
        // NOP
        return -1;
    }

    @Override
    public int onTurnOnAutoReceive() {
    	TjetLog.i(CLASSNAME, "onTurnOnAutoReceive() start.");
    	ControllerContext cc = getContext();
    	// Preferences are reloaded before the flag is set, so a changed "autoReceive" value is
    	// already in memory when the subclass decides whether to start waiting.
    	cc.loadSharedPreference();
    	cc.setTemporaryActive(true);
    	return -1;
    }

    @Override
    public int onTurnOffAutoReceive() {
    	TjetLog.i(CLASSNAME, "onTurnOffAutoReceive() start.");
    	getContext().loadSharedPreference();
    	getContext().setWaitingDisplayed(false);
        return -1;
    }

    @Override
    public int onSuspend() {
    	TjetLog.i(CLASSNAME, "onSuspend() start.");
    	// Only records the flag. States such as CtrlIdleState read isSuspend() to refuse new
    	// receive waits and sends.
    	getContext().setSuspend(true);
    	return -1;
    }

    @Override
    public int onResume() {
    	TjetLog.i(CLASSNAME, "onResume() start.");
    	getContext().setSuspend(false);
    	return -1;
    }

    @Override
    public int onAuthRequest(AuthInfo authInfo) {
    	TjetLog.i(CLASSNAME, "onAuthRequest() start.");
    	return -1;
    }

    @Override
    public int onAuthRequestResponse(AuthResponseInfo authResponseInfo) {
    	TjetLog.i(CLASSNAME, "onAuthRequestResponse() start.");
    	return -1;
    }

    @Override
    public int deinit() {
    	TjetLog.i(CLASSNAME, "deinit() start.");
    	return -1;
    }

    @Override
    public int onStartConnection() {
    	TjetLog.i(CLASSNAME, "onStartConnection() start.");
        return -1;
    }

    @Override
    public int onConnectCompleted(String peerDeviceName) {
    	TjetLog.i(CLASSNAME, "onConnectCompleted(peerDeviceName=" + peerDeviceName + ") start.");
    	return -1;
    }

    /**
     * ファイル送信に対する受信側の受信開始通知を行う。<br>
     * @param  receiveInfo  メタ情報。
     * @return int          次状態のID
     *
     */
    @Override
    public int onStartReceive(TransferObjInfo receiveInfo) {
    	TjetLog.i(CLASSNAME, "onStartReceive() start.");
    	TjetLog.d(CLASSNAME, receiveInfo.toString());
        return -1;
    }

    @Override
    public int onProgress(TransferObjInfo info) {
    	TjetLog.i(CLASSNAME, "onProgress() start.");
    	TjetLog.d(CLASSNAME, info.toString());
    	return -1;
    }

    /**
     * ファイル受信完了通知を行う。<br>
     * @param  receiveInfo  メタ情報。
     * @return int          次状態のID
     */
    @Override
    public int onReceiveCompleted(TransferObjInfo receiveInfo) {
    	TjetLog.i(CLASSNAME, "onReceiveCompleted() start.");
    	TjetLog.d(CLASSNAME, receiveInfo.toString());
        return -1;
    }

    @Override
    public int onSendCompleted(TransferObjInfo sendInfo) {
    	TjetLog.i(CLASSNAME, "onSendCompleted() start.");
    	TjetLog.d(CLASSNAME, sendInfo.toString());
    	return -1;
    }

    /**
     * 全ファイルの受信完了通知を行う。<br>
     * @return int          次状態のID
     */
    @Override
    public int onReceiveAllCompleted() {
    	TjetLog.i(CLASSNAME, "onReceiveAllCompleted() start.");
    	return -1;
    }

    @Override
    public int onDisconnected() {
    	TjetLog.i(CLASSNAME, "onDisconnected() start.");
    	return -1;
    }

    @Override
    public int onIdle() {
    	TjetLog.i(CLASSNAME, "onIdle() start.");
    	return -1;
    }

    @Override
    public int onDeinit() {
    	TjetLog.i(CLASSNAME, "onDeinit() start.");
    	return -1;
    }

    @Override
    public int onError(byte code, String message) {
    	TjetLog.i(CLASSNAME, "onError() start. code=" + code + ", message=" + message);
    	//デフォルトではエラーによるステータス変更は無い。
    	return -1;
    }

    /**
     * 認証確認のために利用する。
     * 既に承認済みのデバイスとダイアログ表示したいデバイスかを確認する。
     * @return true:既にある false:初回利用(ダイアログ表示)
     */
    protected final boolean loadPrefs(String deviceName) {
        boolean rc = false;
        // Uses a separate private file, "AuthPrefList", not the default preferences that
        // ControllerSettings reads. The key is the peer device name.
        SharedPreferences sp = getContext().getService().getSharedPreferences("AuthPrefList", Context.MODE_PRIVATE);
        // Only the presence of a value matters. Any stored string, including the access time
        // written by savePrefs, counts as already approved.
        if (sp.getString(deviceName, null) != null) {
        	TjetLog.i(CLASSNAME, "loadPrefs(" + deviceName + ") = true.");
            rc = true;
        } else {
        	TjetLog.i(CLASSNAME, "loadPrefs(" + deviceName + ") = false.");
        }
        return rc;
    }

    /**
     * 認証確認のために利用する。
     * 承認済みデバイスを保存する
     */
    protected final void savePrefs(String deviceName, String accessTime) {
        TjetLog.i(CLASSNAME, "savePrefs() start. key=" + deviceName + ", value=" + accessTime);
        SharedPreferences sp = getContext().getService().getSharedPreferences("AuthPrefList", Context.MODE_PRIVATE);
        SharedPreferences.Editor e = sp.edit();
        e.putString(deviceName, accessTime);
        // commit writes synchronously, so a loadPrefs call made right after this sees the new
        // entry.
        e.commit();
    }

	@Override
	public int onTimeOut(ControllerSettings.TimeOutId timeOutId) {
        TjetLog.d(CLASSNAME, "onTimeOut(id=" + timeOutId.toString() + ")");
		return -1;
	}

    /**
     * タイムアウト方式のIDを取得する
     *
     * @return    TIMEOUT方式のID。無ければTO_UNDEF
     */
    ControllerSettings.TimeOutId getScheduledTimeOutId() {
        return mCurrentScheduledTimeOutId;
    }

    /**
     * タイムアウト方式を実行する
     * @param scheduledTimeOutId  ScheduledTimeOutとしての種別を指定
     * @return   true:スケジューリング成功、false:既に実行中または失敗
     */
    boolean scheduleTimeOut(ControllerSettings.TimeOutId scheduledTimeOutId, long millSec) {
        boolean isSuccess = false;
        TjetLog.d(CLASSNAME, "scheduleTimeOut(id=" + scheduledTimeOutId.toString() + ",delay=" + millSec + ")");

        // The id is recorded only when no other timeout is pending, so getScheduledTimeOutId
        // reports the pending id.
        // すでに他のTimeOutが設定されている場合は何もしない
        if (mScheduledTimeOutSVC == null) {
            mCurrentScheduledTimeOutId = scheduledTimeOutId;
            // The executor must be assigned before PostTimeOutCommand is built, because the
            // command copies this field into mOwnerSVC when it is constructed.
            mScheduledTimeOutSVC = Executors.newSingleThreadScheduledExecutor();
            //Scheduleスレッドを動作させる。
            try {
                //タイムアウト通知をポストするためだけのスレッドを動かす。
                mScheduledTimeOutSVC.schedule(new PostTimeOutCommand(scheduledTimeOutId),
                                              millSec , TimeUnit.MILLISECONDS);
                //無事スタートできた
                isSuccess = true;
            } catch (Exception e) {
            	// If schedule throws, the executor and id stay set, so later scheduleTimeOut calls
            	// report a pending timeout until releaseScheduledTimeOut runs.
            	TjetLog.e(CLASSNAME, e.toString());
                e.printStackTrace();
            }
        } else {
            // The log names the id that is already pending, not the one just requested.
            TjetLog.e(CLASSNAME, "scheduleTimeOut(id="
            		+ mCurrentScheduledTimeOutId.toString() + ") is alived, yet!");
        }
        // Returns true only when a new executor was created and the task was accepted.
        return isSuccess;
    }

    /**
     * 構築したスレッド解放
     */
    void releaseScheduledTimeOut() {
        TjetLog.d(CLASSNAME, "releaseScheduledTimeOut()");

        // The field stays non-null even after the timeout has fired. A state must call this method
        // before it can schedule another timeout.
        if(mScheduledTimeOutSVC != null) {
            TjetLog.d(CLASSNAME, "scheduledTimeOut(id="
            		+ mCurrentScheduledTimeOutId.toString() + ") shutdown");

            // shutdownNow interrupts the worker and returns tasks that never started. A non-empty
            // list means the timeout was still pending and is now cancelled.
            List<Runnable> unTreatedCommands = mScheduledTimeOutSVC.shutdownNow();
            if (!unTreatedCommands.isEmpty()) {
                TjetLog.d(CLASSNAME, "scheduledTimeOut(id="
                		+ mCurrentScheduledTimeOutId.toString() + ") execute canceled");
            }
            mScheduledTimeOutSVC = null;
        }
        // The id is reset even when no executor exists, so getScheduledTimeOutId always reports
        // TO_UNDEF after this call.
        mCurrentScheduledTimeOutId = ControllerSettings.TimeOutId.TO_UNDEF;
    }

    /**
     * TimeOutスレッドがタイムアウトを検出したときに動作するクラス
     */
    class PostTimeOutCommand implements Runnable {

        /** タイムアウトが発生したタイムアウトID */
        private ControllerSettings.TimeOutId mScheduledTimeOutId;
        /** このコマンドを実行するスレッドプール */
        private final ScheduledExecutorService mOwnerSVC = mScheduledTimeOutSVC;

        /**
         * コンストラクタ
         *
         * @param scheduledTimeOutId  タイムアウトID
         */
        protected PostTimeOutCommand(ControllerSettings.TimeOutId scheduledTimeOutId) {
            mScheduledTimeOutId = scheduledTimeOutId;
        }

        @Override
        public void run() {
            // Shuts down the executor that ran this task, taken from the captured mOwnerSVC rather
            // than the current field, so its thread ends once the post is made.
            mOwnerSVC.shutdownNow();
            // Hands the id to the context instead of calling onTimeOut on this executor thread.
            getContext().postTimeOut(mScheduledTimeOutId);
        }
    }
}
