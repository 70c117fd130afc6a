/*
 * Base for fragments that pass a list of file URIs to a registered OnSendListener. Subclasses
 * build the list in getUriList and call send, and must also handle action-bar item clicks.
 */
package jp.co.selletor.tjetservice.custom.view.menu;

import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;

import java.util.List;

/**
 * 送信するファイルを送る抽象フラグメント
 */
public abstract class SendFileAbstractFragment extends Fragment implements
        OnActionBarEventListener {

    /**
     * 送信開始のリスナー
     */
    public interface OnSendListener {
        /**
         * 送信開始
         */
        void OnSend(List<Uri> list);
    }

    public abstract List<Uri> getUriList();

    private OnSendListener onSendListener = null;

    /**
     * 送信開始要求
     */
    protected void send() {
        // With no listener registered, send does nothing and getUriList is not even called.
        // Calling setOnSendListener again replaces the earlier listener.
        if (onSendListener != null) {
            List<Uri> uris = getUriList();
            onSendListener.OnSend(uris);
        }
    }

    /**
     * 送信開始のリスナーを登録する
     */
    public void setOnSendListener(OnSendListener onSendListener) {
        this.onSendListener = onSendListener;
    }

    @Override
    public abstract boolean onClickActionBarItem(OnActionBarEventListener.EventCode eventCode, View view);

}
