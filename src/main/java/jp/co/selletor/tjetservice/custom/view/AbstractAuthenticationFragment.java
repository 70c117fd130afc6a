/*
 * Shows a dialog whose text, icon and buttons are packed into arguments by newInstance. The
 * positive and negative buttons report true or false to the host AbstractDialogActivity through
 * authResult, and a cancel runs the host's back-press handling instead. onAttachCommon stores the
 * fragment itself in the inherited mListener field.
 */
package jp.co.selletor.tjetservice.custom.view;

import android.app.Activity;
import android.os.Bundle;

import jp.co.selletor.tjetservice.TjetLog;

public class AbstractAuthenticationFragment extends UtilDialogFragment implements UtilDialogFragment.UtilOnClickListener {

    private static final String TAG = AbstractAuthenticationFragment.class.getSimpleName();

    /**
     * FragmentのnewInstance.
     * @param id ID
     * @param icon アイコンリソースID
     * @param title タイトルテキストリソースID
     * @param messageString メッセージテキスト
     * @param textPositive Positiveボタンに設定するテキストリソース
     * @param textNegative Negativeボタンに設定するテキストリソース
     * @return Fragmentオブジェクト
     */
    public static AbstractAuthenticationFragment newInstance(int id, int icon,
                                                             int title, String messageString, int textPositive, int textNegative) {
        AbstractAuthenticationFragment frg = new AbstractAuthenticationFragment();
        Bundle args = new Bundle();
        args.putInt("id", id);
        args.putInt("icon", icon);
        args.putInt("title", title);
        // The message travels as text in messageString, not as a resource ID in msg, which is set
        // to -1, as are the neutral button and the background.
        args.putInt("msg", -1);
        args.putString("messageString", messageString);
        args.putInt("positive", textPositive);
        args.putInt("neutral", -1);
        args.putInt("negative", textNegative);
        args.putInt("background", -1);
        frg.setArguments(args);
        if( !(frg instanceof UtilOnClickListener) ){
            throw new RuntimeException("frg not instanceof UtilOnClickListener.");
        }
        TjetLog.i(TAG, "newInstance().");
        return frg;
    }

    /**
     * PositiveButton押下時処理.
     *  - okが押されたことをコールバックする
     *  @param id ID
     */
    @Override
    public void onClickPositive(int id) {
        // The host activity must be an AbstractDialogActivity, or the cast throws
        // ClassCastException; a positive click passes true to authResult.
        TjetLog.i(TAG, "onClickPositive().");
        ((AbstractDialogActivity) getActivity()).authResult(true);
    }

    /**
     * NeutralButton押下時処理.
     *  - 無し
     *  @param id ID
     */
    @Override
    public void onClickNeutral(int id) {
        // The neutral button calls nothing on the host; only positive, negative and cancel do.
        TjetLog.i(TAG, "onClickNeutral().");
    }

    /**
     * NegativeButton押下時処理.
     *  - キャンセルが押されたことをコールバックする
     * @param id ID
     */
    @Override
    public void onClickNegative(int id) {
        // Same cast precondition as onClickPositive; a negative click passes false.
        TjetLog.i(TAG, "onClickNegative().");
        ((AbstractDialogActivity) getActivity()).authResult(false);
    }

    /**
     * cancel時処理.
     * @param id ID
     */
    @Override
    public void onCancel(int id) {
        TjetLog.i(TAG, "onCancel().");
        // A cancel gives no authResult call, so the host's onBackPressed decides what happens
        // next.
        Activity activity = (AbstractDialogActivity) getActivity();
        activity.onBackPressed();
    }

    @Override
    public void onAttachCommon(Activity activity) {
        TjetLog.i(TAG, "onAttachCommon().");

        if (this instanceof UtilDialogFragment.UtilOnClickListener) {
            // The fragment implements the click handlers itself, so it acts as the listener for
            // its own buttons.
            mListener = this;
        } else {
            TjetLog.e(TAG, "onAttach() mListener=" + mListener + ".");
        }
    }

}
