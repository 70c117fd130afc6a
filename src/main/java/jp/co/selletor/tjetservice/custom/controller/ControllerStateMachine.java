/*
 * Top-level state machine of the controller. On entry it creates and registers the eight
 * controller states, starts in the initialisation state, takes the id that state's enterState
 * returns and transitions to it straight away. On exit it clears the registered states and stops
 * the hosting Android Service if one is available. Events with no matching state go to
 * defaultInvoke, which only logs.
 */
package jp.co.selletor.tjetservice.custom.controller;

import android.app.Service;

import jp.co.selletor.tjetservice.TjetLog;
import jp.co.selletor.tjetservice.custom.statemachine.AbstractStateMachine;

/**
 * TJetController の本体ステートマシンを表すクラス。<br>
 * TJetController の本体であるステートマシンを内部で保有し、ステートマシンエンジンを起動する。<br>
 * 内部ステートマシンの開始／終了を TJetService の開始／終了に結びつける。<br>
 */
class ControllerStateMachine extends AbstractStateMachine {

    /** 親コンテキスト */
    private final ControllerContext context;
    /** 自身のクラス名. */
    private final String CLASSNAME = getClass().getSimpleName();

    /**
     * コンストラクタ
     * @param context 親コンテキスト
     */
    public ControllerStateMachine(ControllerContext context) {
        // Both values go to AbstractStateMachine. -99 is also the value CtrlDeinitState.onDeinit
        // returns when the controller finishes.
        super(0, -99);
        this.context = context;
    }

    @Override
    public int enterState() {
    	TjetLog.i(CLASSNAME, "enterState() stated.");

        // 各状態を生成してステートマシンに登録
        addState(new CtrlInitState(context, ControllerStateId.CTRLSTATE_INIT));
        addState(new CtrlIdleState(context, ControllerStateId.CTRLSTATE_IDLE));
        addState(new CtrlSendWaitState(context, ControllerStateId.CTRLSTATE_SENDWAIT));
        addState(new CtrlSendingState(context, ControllerStateId.CTRLSTATE_SENDING));
        addState(new CtrlReceiveWaitState(context, ControllerStateId.CTRLSTATE_RECEIVEWAIT));
        addState(new CtrlSwitchToSendState(context, ControllerStateId.CTRLSTATE_SWITCHSENDING));
        addState(new CtrlReceivingState(context, ControllerStateId.CTRLSTATE_RECEIVING));
        addState(new CtrlDeinitState(context, ControllerStateId.CTRLSTATE_DEINIT));

        // 初期状態を登録
        init(ControllerStateId.CTRLSTATE_INIT);
        // The initial state's enterState supplies the id of the first real state. transition below
        // moves there without waiting for an event.
        int nextState = getCurrentState().enterState();
        TjetLog.i(CLASSNAME, "getCurrentState().enterstate(): checked next state=" + nextState);

        /* すぐに次状態へ遷移 */
        nextState = transition(nextState);
        TjetLog.i(CLASSNAME, "transition(): checked next state=" + nextState);

        // Returns 0 whatever id the transition produced. That id is only logged.
        return 0;
    }

    @Override
    public void exitState() {
        // ステートをクリアしてから、このStateMachineが動作しているサービスを停止
        clearState();

        // The states are cleared first, so no state handles events while the service is being
        // stopped.
        Service service = context.getService();
        if(service != null) {
            // このサービスのライフサイクルを終了させる
            TjetLog.i(CLASSNAME, "Service stopSelf().");
            service.stopSelf();
        }

        // ステートマシンの終了を完了
        TjetLog.i(CLASSNAME, "state exit.");
    }

    @Override
    protected int defaultInvoke(int eventType, Object eventParams) {
        // Only logs. Returning 0 leaves the event unhandled.
        TjetLog.i(CLASSNAME, "defaultInvoke(eventType=" + eventType + ")");

        // 設定されていないステートに対するイベントは何もしない
        return 0;
    }

}
