/*
 * Final controller state. On entry it releases the wake lock, marks the controller inactive and
 * releases the notifier. The notifier is released only when both a notifier and a service exist.
 * An onDeinit event then returns -99, which matches the value ControllerStateMachine passes to its
 * base constructor. exitState does nothing beyond logging.
 */
package jp.co.selletor.tjetservice.custom.controller;

import android.app.Service;

import jp.co.selletor.tjetservice.TjetLog;
import jp.co.selletor.tjetservice.TjetWakeLock;
import jp.co.selletor.tjetservice.custom.notificator.ITjetNotificator;

/**
 * TJetController 内の状態・終了処理状態。<br>
 * TJetController 内の状態・終了処理状態を実現する。<br>
 * (状態IDは ControllerStateId クラス参照)<br>
 */
public class CtrlDeinitState
extends ControllerState {

    /** 自身のクラス名 */
    private final String CLASSNAME = this.getClass().getSimpleName();

    /**
     * コンストラクタ
     * 終了処理状態オブジェクトを生成する。<br>
     * @param context TJetController本体
     * @param id 本状態の状態ID
     */
    protected CtrlDeinitState(ControllerContext context, int id) {
        super(context, id);
    }

    @Override
    public int enterState() {
    	super.enterState();
    	//ロック解放
        TjetWakeLock.getInstance().release();
    	ControllerContext cc = getContext();
    	cc.setActive(false);
    	ITjetNotificator notificator = cc.getNotificator();
    	Service service = cc.getService();
        // Both the notifier and the service must be present before release is called. With either
        // one null, the notifier is left as it is.
        if(notificator != null && service != null) {
            notificator.release();
        }
        return 0;
    }

    @Override
    public void exitState() {
    	TjetLog.i(CLASSNAME, "exitState().");

        // NOP
    }

    @Override
    public int onDeinit() {
    	super.onDeinit();
    	TjetLog.i(CLASSNAME, "OK, now Controller State Machine finished. Good bye!!");
    	//終わり。
    	return  -99;
    }
}
