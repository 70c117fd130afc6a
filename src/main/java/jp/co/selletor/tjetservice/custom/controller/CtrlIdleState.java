/*
 * Idle state, where the controller rests between transfers. On entry it releases the wake lock,
 * marks the controller inactive, reloads preferences and then picks a next state. Pending send
 * objects lead to send-wait, or are dropped if sending cannot start. With nothing to send,
 * auto-receive leads to receive-wait. Activation, send, auto-receive and resume requests move to
 * receive-wait or send-wait unless the controller is suspended or isWaitingDeinit is set. Most
 * non-success errors set isWaitingDeinit, which blocks those requests until this state is entered
 * again. deinit always stops the service and moves to the deinit state. Handlers return 0 when
 * they pick no next state.
 */
package jp.co.selletor.tjetservice.custom.controller;

import android.net.Uri;

import java.util.ArrayList;

import jp.co.selletor.tjetservice.TjetLog;
import jp.co.selletor.tjetservice.TjetWakeLock;
import jp.co.selletor.tjetservice.custom.TjetServiceConstants;
import jp.co.selletor.tjetservice.custom.notificator.ITjetNotificator;

/**
 * TJetController 内の状態・アイドル状態。<br>
 * TJetController 内の状態・アイドル状態を実現する。<br>
 * (状態IDは ControllerStateId クラス参照)<br>
 */
public class CtrlIdleState
        extends ControllerState {

    /** 自身のクラス名  */
    private final String CLASSNAME = this.getClass().getSimpleName();

    /** 終了処理待ちフラグ */
    private boolean isWaitingDeinit = false;

    /**
     * コンストラクタ
     * アイドル状態オブジェクトを生成する。<br>
     * @param context TJetController本体
     * @param id 本状態の状態ID
     */
    protected CtrlIdleState(ControllerContext context, int id) {
        super(context, id);
    }

    @Override
    public int enterState() {
        int nextstate = 0;
        super.enterState();
        // isWaitingDeinit is cleared only here, so entering idle again is the only way to accept
        // requests after an error has blocked them.
        isWaitingDeinit = false;
        //ロック解放
        TjetWakeLock.getInstance().release();
        ControllerContext cc = getContext();
        cc.setActive(false);
        //設定再読み込み
        cc.loadSharedPreference();

        /* ファイル送信待ち合わせがある場合 */
        if (!cc.getSendObjects().isEmpty()) {
            // Send objects are left over from an earlier request. When sending cannot start now,
            // the session is released and the list is cleared, so they are not retried on the next
            // entry.
            if (cc.checkStartSendWaiting()) {
                nextstate = ControllerStateId.CTRLSTATE_SENDWAIT;
            } else {
                cc.releaseSendSession();
                cc.clearSendObjects();
                cc.getNotificator().setActiveStateNotify(
                        ITjetNotificator.ActiveType.INACTIVE);
            }
        }
        else {
            /* Android端末での自動受信待ち受け */
            if (cc.checkStartAutoReceiveWaiting()) {
                // The waiting-display flag is cleared on both receive branches, so the
                // receive-wait state starts without it set.
                cc.setWaitingDisplayed(false);
                nextstate = ControllerStateId.CTRLSTATE_RECEIVEWAIT;
            } else {
                cc.setWaitingDisplayed(false);
                cc.getNotificator().setActiveStateNotify(
                        ITjetNotificator.ActiveType.INACTIVE);
                //ここで終わり
            }
        }

        return nextstate;
    }

    @Override
    public void exitState() {
    	TjetLog.i(CLASSNAME, "exitState().");
        // Cleared on every exit from idle, so the flag set for one idle period does not carry into
        // the next.
        getContext().setActivatesOnResume(false);
    }

    @Override
    public int temporaryActivate() {
        int nextState = 0;
    	// super sets temporary-active before the checks below, so the flag is set even when the
    	// request is refused.
    	super.temporaryActivate();
        /* 終了処理中の場合 */
        if (isWaitingDeinit) {
        	TjetLog.w(CLASSNAME, "Now already waiting deinit, so do nothing.");
        } else {
            TjetLog.d(CLASSNAME, "Now, Start waiting receive requested.");
            //サスペンド中は受け付けない。
            ControllerContext cc = getContext();
            if(!cc.isSuspend()) {
                cc.loadSharedPreference();
                // Preferences are reloaded just before moving, so the receive-wait state sees the
                // current stored settings.
                nextState = ControllerStateId.CTRLSTATE_RECEIVEWAIT;
            }
        }

        return nextState;
    }

    @Override
    public int startObjectSend(ArrayList<Uri> objs) {
        int nextState = 0;
    	super.startObjectSend(objs);
        ControllerContext cc = getContext();

        /* 終了処理中の場合 */
        if (isWaitingDeinit) {
        	TjetLog.w(CLASSNAME, "Now already waiting deinit, so do nothing.");
            // While waiting for deinit, the send fails with code 0. When suspended, it fails with
            // ERR_SEND_ERROR. For an unsupported format, it fails with ERR_SEND_UNSUPPORTFILE. In
            // every failure case the state stays idle.
            cc.failedSendSession(0, objs);
        } else {
        	TjetLog.d(CLASSNAME, "Now, Start send connection request.");
            /* suspendに飛んでいる場合はエラー返す */
            if(cc.isSuspend()) {
                cc.failedSendSession(TjetServiceConstants.ERR_SEND_ERROR, objs);
            } else {
                /* 対応可能ファイル形式をチェックする */
                try {
                    if (!cc.isSupportedObjs(objs)) {
                        //対応フォーマットでない。
                        cc.failedSendSession(TjetServiceConstants.ERR_SEND_UNSUPPORTFILE, objs);
                        return nextState;
                    }
                } catch(NullPointerException ne)
                {
                    //objs == null
                    cc.failedSendSession(TjetServiceConstants.ERR_SEND_UNSUPPORTFILE, objs);
                    return nextState;
                }

                cc.loadSharedPreference();
                // The objects are registered with the context before the move, so send-wait finds
                // them already queued.
                cc.startSendObjects(objs);
                //送信待機へ遷移
                nextState = ControllerStateId.CTRLSTATE_SENDWAIT;
            }
        }

        return nextState;
    }

    @Override
    public int onTurnOnAutoReceive() {
        int nextState = 0;
    	// super has already reloaded preferences and set temporary-active. This override only
    	// decides whether to move to receive-wait.
    	super.onTurnOnAutoReceive();

        if (isWaitingDeinit) {
        	TjetLog.w(CLASSNAME, "Now already waiting deinit, so do nothing.");
        } else {
            TjetLog.d(CLASSNAME, "Now, AutoReceive turned on. Start waiting receive.");
            //サスペンド中は受け付けない。
            ControllerContext cc = getContext();
            if(!cc.isSuspend()) {
                //自動受信待機。
                nextState = ControllerStateId.CTRLSTATE_RECEIVEWAIT;
            }
        }
        return nextState;
    }

    /**
     * 復帰指示
     */
    @Override
    public int onResume() {
        int nextState = 0;
        // super clears the suspend flag before the check below, so canResumeReceiveWaiting is
        // asked after suspension has ended.
        super.onResume();

        if (isWaitingDeinit) {
        	TjetLog.w(CLASSNAME, "Now already waiting deinit, so do nothing.");
        } else if (getContext().canResumeReceiveWaiting()) {
            nextState = ControllerStateId.CTRLSTATE_RECEIVEWAIT;
        }

        return nextState;
    }

    @Override
    public int deinit() {
        int nextState = 0;
        super.deinit();

        ControllerContext cc = getContext();

        // Not gated by isWaitingDeinit: deinit always asks the app to stop the service and moves
        // to the deinit state.
        cc.getAppEvent().stopService();
        //TJetServiceにstop依頼。
        TjetLog.d(CLASSNAME, "Now, TjetEngine is shutting down.");
        nextState = ControllerStateId.CTRLSTATE_DEINIT;

        return nextState;
    }

    @Override
    public int onError(byte code, String message) {
        int nextState = 0;
        super.onError(code, message);

        if (isWaitingDeinit) {
        	TjetLog.w(CLASSNAME, "error has already processed.");
        } else {

            switch (code) {
            // Success and device-removed codes leave the state unchanged. Every other code takes
            // the default branch.
            case EngineError.JET_SUCCESS:
            case EngineError.JET_ERR_DEVICE_REMOVED:
                //なにもしない。
                break;
            default:
                /* 終了処理を開始する */
                //NG表記を出す。
                final int type = TjetServiceConstants.ERR_COMMON_ADAPTOR_NOTFOUND;
                ControllerContext cc = getContext();
                ITjetNotificator notificator = cc.getNotificator();
                notificator.startupErrorNotify(type,
                                               true,
                                               0);
                //終了待ち受けモードに移行する。
                isWaitingDeinit = true;
                break;
            }
        }

        return nextState;
    }

}
