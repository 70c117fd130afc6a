/*
 * Confirmation dialog fragment for authentication. newInstance stores icon, title, message and
 * button labels in the arguments Bundle, where -1 marks a resource left unset, and onCreateDialog
 * builds an AlertDialog from them. Button clicks and cancellation are forwarded to the host, which
 * must be a TopMenuActivity: positive and negative call authResult, and cancel calls
 * onBackPressed.
 */
package jp.co.selletor.tjetservice.custom.view.menu;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import jp.co.selletor.tjetservice.TjetLog;

/**------------------------------------------------------------------------------
 * 機能    ：認証確認ダイアログフラグメントクラス
 * 備考    ：なし
 *-------------------------------------------------------------------------------
 */
public class TopMenuAuthFragment extends DialogFragment implements
		DialogInterface.OnClickListener {

	private static final String TAG = TopMenuAuthFragment.class.getSimpleName();

	/**--------------------------------------------------------------------------
	 * 機能 : 認証確認ダイアログを生成する
	 * 備考 :
	 * @param id
	 * @param icon
	 * @param title
	 * @param msgString
	 * @param positiveLabel
	 * @param negativeLabel
	 * @return
	 */
	public static TopMenuAuthFragment newInstance(int id, int icon,
			int title, String msgString, int positiveLabel, int negativeLabel) {
		// Configuration goes into the arguments Bundle instead of fields, so the dialog can be
		// rebuilt after the fragment is recreated.
		TopMenuAuthFragment frg = new TopMenuAuthFragment();
		Bundle args = new Bundle();
		args.putInt("id", id);
		args.putInt("icon", icon);
		args.putInt("title", title);
		// The message resource, neutral button and background are always -1 here, so only the
		// message string sets the text and no neutral button appears.
		args.putInt("msg", -1);
		args.putString("messageString", msgString);
		args.putInt("positive", positiveLabel);
		args.putInt("neutral", -1);
		args.putInt("negative", negativeLabel);
		args.putInt("background", -1);
		frg.setArguments(args);

		return frg;
	}

	/* (非 Javadoc)
	 * @see android.app.DialogFragment#onCreateDialog(android.os.Bundle)
	 */
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		Bundle bundle = getArguments();
		int icon = bundle.getInt("icon");
		int title = bundle.getInt("title");
		// newInstance never puts "titleString", so this is null unless the arguments come from
		// elsewhere.
		String titleString = bundle.getString("titleString");
		int msg = bundle.getInt("msg");
		String msgString = bundle.getString("messageString");
		int positive = bundle.getInt("positive");
		int neutral = bundle.getInt("neutral");
		int negative = bundle.getInt("negative");

		/* ダイアログの生成 */
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		/* 　アイコンの設定　*/
		if (icon != -1) {
			builder.setIcon(icon);
		}
		/* 　タイトルの設定　*/
		if (title != -1) {
			builder.setTitle(title);
		}
		/* 　タイトルの設定　*/
		if (titleString != null) {
			// Set after the resource title, so a title string would take its place.
			builder.setTitle(titleString);
		}
		/* 　表示テキストの設定　*/
		if (msg != -1) {
			builder.setMessage(msg);
		}
		/* 　表示テキストの設定　*/
		if (msgString != null) {
			// Set after the resource message, so msgString wins whenever it is non-null.
			builder.setMessage(msgString);
		}
		/* 　ボタン概要の設定　*/
		/* 　→ボタン（ポジティブ）　*/
		if (positive != -1) {
			// Registers this fragment as the click listener, so presses arrive in onClick with
			// their button constant.
			builder.setPositiveButton(positive, this);
		}
		/* 　→ボタン（ニュートラル）　*/
		if (neutral != -1) {
			builder.setNeutralButton(neutral, this);
		}
		/* 　→ボタン（ネガティブ）　*/
		if (negative != -1) {
			builder.setNegativeButton(negative, this);
		}
		/* 　キャンセル可能に設定　*/
		builder.setCancelable(true);
		/* ダイアログの生成 */
		Dialog dialog = builder.create();

		/* ダイアログの外をタッチしたときは反応しないように設定 */
		dialog.setCanceledOnTouchOutside(false);
		// Because the dialog stays cancelable, the back key cancels it and reaches onCancel. A
		// touch outside does nothing because of setCanceledOnTouchOutside(false).
		return dialog;
	}

	/**--------------------------------------------------------------------------
	 * 機能    ：ダイアログキャンセル時に呼ばれるリスナー
	 * 備考    ：なし
	 * @param	dialog	ダイアログ
	 * @return 	なし
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
		TjetLog.i(TAG, "onCancel().");
		super.onCancel(dialog);

		// タブレットのバックキーを押した場合前の画面に戻る
		TopMenuActivity activity = ((TopMenuActivity) getActivity());
		// Cancelling acts like pressing back in the host activity; the cast fails if the host is
		// not a TopMenuActivity.
		activity.onBackPressed();
	}

	/**--------------------------------------------------------------------------
	 * 機能    ：ユーザ操作時に呼ばれるリスナー
	 * 備考    ：ボタン押下時呼ばれる
	 *        ポジティブ      → onClickPositive（）
	 *       ニュートラル    → onClickNeutral（）
	 *       ネガティブ     → onClickNegative（）
	 * @param	dialog	ダイアログ
	 * @param	which	選択されたボタン
	 * @return 	なし
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		TopMenuActivity activity = ((TopMenuActivity) getActivity());
		switch (which) {
		case AlertDialog.BUTTON_POSITIVE:
			TjetLog.i(TAG, "onClickPositive().");
			// A positive press reports success through authResult(true).
			activity.authResult(true);
			break;
		case AlertDialog.BUTTON_NEUTRAL:
			TjetLog.i(TAG, "onClickNeutral().");
			// The neutral press is only logged; newInstance never adds a neutral button.
			break;
		case AlertDialog.BUTTON_NEGATIVE:
			TjetLog.i(TAG, "onClickNegative().");
			// A negative press reports refusal through authResult(false).
			activity.authResult(false);
			break;
		default:
			// Any value other than the three AlertDialog button constants throws.
			throw new RuntimeException("unknown value.[which]");
		}
	}

}
