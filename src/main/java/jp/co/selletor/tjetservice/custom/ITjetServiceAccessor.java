package jp.co.selletor.tjetservice.custom;

import android.content.Context;

import java.util.List;

/**
 * TjetServiceが提供する IF を使う場合のラッパーインターフェースです。
 *
 */
public interface ITjetServiceAccessor {

    /**
     * 送信バッファの永続化を行う
     *
     * @param context
     * @param sendUriFileList
     */
    boolean saveTjetSendUriFile(Context context, List<String> sendUriFileList);

    /**
     * 保存された送信データを復元する
     *
     * @param context
     * @return
     */
    List<String> restoreTjetSendUriFile(Context context);

    /**
     * Receives the State computed by getState. The boolean returned by getState says nothing about
     * which State is delivered here.
     */
    interface StateCallback {
        void onNotifyState(State state);
    }

    /**
     * StateCallbackを設定する場合
     *
     * @param callback
     */
    boolean getState(Context context, StateCallback callback);

    /**
     * TransferJetアダプタが接続されているか取得する
     * @param context
     * @return
     */
    boolean isTransferJetAdapterAttached(Context context);

    /**
     * Stateの定義
     */
    public enum State {
        /**
         * The values that StateCallback can report, from not started through active.
         */
        NOT_STARTED,
        NO_DEVICE,
        INACTIVE,
        ACTIVE,
    }

}
