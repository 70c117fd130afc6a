/*
 * Builds an alert dialog from resource IDs or strings stored in the fragment's arguments, and
 * forwards each button press or cancel to the hosting activity, tagged with the caller's id. The
 * static factories pack the values into a Bundle and use -1 to mark an absent element;
 * onCreateDialog reads them back and skips each -1 entry. onAttach must run before any click or
 * cancel, because it takes the listener from the activity and throws if the activity lacks the
 * callback interface. onStart then replaces the handlers of the buttons listed as uncloseable, so
 * that pressing them still reaches onClick but no longer dismisses the dialog.
 */
package jp.co.selletor.tjetservice.custom.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import jp.co.selletor.tjetservice.TjetLog;

/**
 * Dialog をフレームワークが管理する Dialog を利用するためのユーティリティクラス.
 */
public class UtilDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {

    private static final String TAG = UtilDialogFragment.class.getSimpleName();

    /**
     * Callback that the hosting activity must implement; each method receives the id passed to
     * newInstance, so one activity can tell several dialogs apart.
     */
    public interface UtilOnClickListener {
        public void onCancel(int id);
        public void onClickPositive(int id);
        public void onClickNegative(int id);
        public void onClickNeutral(int id);
    }

    /**
     * Stays null until onAttachCommon runs; onCancel and onClick dereference it without a check.
     */
    protected UtilOnClickListener mListener = null;

    /**
     * 初期化処理.
     * 任意のタイプのボタン設定が可能.
     * @param id 　　　　　ダイアログ判別用ID
     * @param title 　 ダイアログタイトル
     * @param msg        ダイアログメッセージ
     * @param positive   押下肯定時ラベル
     * @param negative   押下否定時ラベル
     * @return  インスタンス
     */
    public static UtilDialogFragment newInstance(int id, int title, int msg, int positive, int negative){
        // Always uses the system alert icon and leaves the neutral button absent (-1).
        UtilDialogFragment f = new UtilDialogFragment();

        // データ指定
        Bundle args = new Bundle();
        args.putInt("id", id);
        args.putInt("icon", android.R.drawable.ic_dialog_alert);
        args.putInt("title", title);
        args.putInt("msg", msg);
        args.putInt("positive", positive);
        args.putInt("neutral", -1);
        args.putInt("negative", negative);
        args.putInt("background", -1);
        f.setArguments(args);

        return f;
    }

    /**
     * Same as the factory above but with a caller-chosen icon; passing -1 shows no icon.
     */
    public static UtilDialogFragment newInstance(int id, int icon, int title, int msg, int positive, int negative){
        UtilDialogFragment f = new UtilDialogFragment();

        // データ指定
        Bundle args = new Bundle();
        args.putInt("id", id);
        args.putInt("icon", icon);
        args.putInt("title", title);
        args.putInt("msg", msg);
        args.putInt("positive", positive);
        args.putInt("neutral", -1);
        args.putInt("negative", negative);
        args.putInt("background", -1);
        f.setArguments(args);

        return f;
    }

    /**
     * 
     * @param id
     * @param icon
     * @param title
     * @param msg
     * @param positive
     * @param negative
     * @param uncloseable ボタンを押下しても閉じないボタンを指定
     * @return UtilDialogFragment
     */
    public static UtilDialogFragment newInstance(int id, int icon, String title, String msg, int positive, int negative, int[] uncloseable){
        // The title and msg ints are set to -1 so that only the strings are applied; a null
        // uncloseable array leaves every button with its default closing behaviour.
        UtilDialogFragment f = new UtilDialogFragment();

        // データ指定
        Bundle args = new Bundle();
        args.putInt("id", id);
        args.putInt("icon", icon);
        args.putInt("title", -1);
        args.putString("titleString", title);
        args.putInt("msg", -1);
        args.putString("messageString", msg);
        args.putInt("positive", positive);
        args.putInt("neutral", -1);
        args.putInt("negative", negative);
        args.putIntArray("uncloseableButtons", uncloseable);
        args.putInt("background", -1);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onAttach(Activity activity) {
        TjetLog.i(TAG, "onAttach().");
        super.onAttach(activity);

        onAttachCommon(activity);
    }

    public void onAttachCommon(Activity activity) {
        TjetLog.i(TAG, "onAttachCommon().");

        // コールバックリスナー設定
        if (!(activity instanceof UtilOnClickListener)) {
            // Failing here, during attach, surfaces a host that lacks the interface at once, not
            // at the first click.
            throw new RuntimeException("not implement callback listener.");
        } else {
            mListener = (UtilOnClickListener)activity;
        }
    }

    /** ダイアログ判別用ID */
    private int mId = -1;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState){

        // Assumes the fragment was created through a newInstance factory; without arguments this
        // Bundle is null.
        Bundle bundle = getArguments();

        // 初期値
        mId = bundle.getInt("id");
        int icon = bundle.getInt("icon");
        int title      = bundle.getInt("title");
        String titleString = bundle.getString("titleString");
        int msg        = bundle.getInt("msg");
        String msgString = bundle.getString("messageString");
        int positive   = bundle.getInt("positive");
        int neutral    = bundle.getInt("neutral");
        int negative   = bundle.getInt("negative");

        // ビルダー作成
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        if (icon != -1) {
            builder.setIcon(icon);
        }

        // タイトル設定
        if (title != -1) {
            builder.setTitle(title);
        }

        // Applied after the resource title, so a string title wins if both were set; each factory
        // sets only one of the two.
        if (titleString != null){
            builder.setTitle(titleString);
        }

        // メッセージ設定
        if (msg != -1) {
            builder.setMessage(msg);
        }
        if (msgString != null){
            builder.setMessage(msgString);
        }

        // ボタン(肯定・保留・否定)設定
        if (positive != -1) {
            // Passing this routes every button press to onClick below.
            builder.setPositiveButton(positive, this);
        }
        if (neutral != -1) {
            builder.setNeutralButton(neutral, this);
        }
        if (negative != -1) {
            builder.setNegativeButton(negative, this);
        }

        // Back key still cancels, which ends in onCancel; only outside touches are blocked below.
        builder.setCancelable(true);

        // ダイアログ作成
        final Dialog dialog = builder.create();

        // ダイアログの背景部分押下ではダイアログをキャンセルしない。
        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
     // Set OnClickListener
        final AlertDialog alertDialog = (AlertDialog)  getDialog();
        int [] buttons = getArguments().getIntArray("uncloseableButtons");
        if (buttons != null) {
            // Each entry must be an AlertDialog.BUTTON_* constant for a button that was added;
            // getButton returns null for any other.
            for (final int whichButton : buttons) {
                // A View listener replaces AlertDialog's own handler, which would dismiss after
                // notifying; this one only calls onClick, so the dialog stays open.
                alertDialog.getButton(whichButton).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        UtilDialogFragment.this.onClick(getDialog(), whichButton);
                    }
                });
            }
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // mId was read from the arguments in onCreateDialog.
        mListener.onCancel(mId);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The which value is one of the three BUTTON_* constants; any other value, such as a list
        // item index, throws.
        switch(which){
        case AlertDialog.BUTTON_POSITIVE:
            mListener.onClickPositive(mId);
            break;
        case AlertDialog.BUTTON_NEUTRAL:
            mListener.onClickNeutral(mId);
            break;
        case AlertDialog.BUTTON_NEGATIVE:
            mListener.onClickNegative(mId);
            break;
        default:
            throw new RuntimeException("unknown value.[which]");
        }

    }
}
