/*
 * Fills one transfer-history list row per cursor row: it picks an icon and a summary text from the
 * direction and status columns, then shows the file name, the peer device and a completion time.
 * ResourceCursorAdapter inflates the given layout and calls bindView for each visible row. The
 * cursor must contain the status, direction, total_bytes, hint, destination and timestamp columns,
 * or getColumnIndexOrThrow throws IllegalArgumentException.
 */
package jp.co.selletor.tjetservice.custom.view.common;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.text.format.Formatter;
import android.view.View;
import android.widget.ImageView;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import java.util.Date;

import jp.co.selletor.tjetservice.TjetLog;
import jp.co.selletor.transferjetutility.R;

/**
 * Transfer History Adapter クラス. DBから情報を取得しリストへ表示を行う.
 */
public class HistoryItemAdapter extends ResourceCursorAdapter {
	/** TAG */
	private final String TAG = this.getClass().getSimpleName();

	/** コンテキスト */
	private Context mContext;

	/**
	 * コンストラクタ.
	 *
	 * @param context
	 *            コンテキスト
	 * @param layout
	 *            レイアウト
	 * @param c
	 *            カーソル
	 * @param autoRequery
	 *            自動再クエリ
	 */
	public HistoryItemAdapter(Context context, int layout, Cursor c,
			boolean autoRequery) {
		// The superclass inflates layout for new rows; the context is kept for size and date
		// formatting.
		super(context, layout, c, autoRequery);
		mContext = context;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		TjetLog.i(TAG, ".bindView()+");

		// 成功・失敗に関する情報を取得
		int status = cursor.getInt(cursor
				.getColumnIndexOrThrow("status"));

		int dir = cursor.getInt(cursor
				.getColumnIndexOrThrow("direction"));

		long total_bytes = cursor
				.getLong(cursor
						.getColumnIndexOrThrow("total_bytes"));

		Resources r = null;

		// DBの値をもとに画面に値を表示する
		// direction: 0=送信, 1=受信 / status: 0=未完了, 1=成功, 2=失敗
		int icon = -1;
		// -1 for icon or text means nothing to show for that part.
		int text = -1;

		// Any combination not listed below, such as a direction of 2, leaves both at -1, just like
		// a pending receive but without the warning.
		if (dir == 1 && status == 1) {
			icon = android.R.drawable.stat_sys_download_done;
			text = R.string.CONTEXT_RECEIVE_SUCCESS;
		} else if (dir == 1 && status == 2) {
			icon = android.R.drawable.stat_notify_error;
			text = R.string.CONTEXT_RECEIVE_FAILED;
		} else if (dir == 0 && status == 1) {
			icon = android.R.drawable.stat_sys_upload_done;
			text = R.string.CONTEXT_SEND_SUCCESS;
		} else if (dir == 0 && status == 2) {
			icon = android.R.drawable.stat_notify_error;
			text = R.string.CONTEXT_SEND_FAILED;
		} else if (dir == 1 && status == 0) {
			// 未完了の受信は表示対象外として警告のみ出力する
			icon = -1;
			text = -1;
			TjetLog.w(TAG, "unkown status & direction.");
		} else if (dir == 0 && status == 0) {
			// 送信失敗情報が入る
			icon = android.R.drawable.stat_notify_error;
			text = R.string.CONTEXT_SEND_NOT_SEND;
		}

		// ImageViewへアイコン情報を設定
		if (icon != -1) {
			((ImageView) view.findViewById(R.id.transfer_icon))
					.setImageResource(icon);
		} else {
			((ImageView) view.findViewById(R.id.transfer_icon))
					.setImageDrawable(null);
		}

		// TextViewへリストに表示するテキストを設定（本文）
		if (text != -1) {
			// 表示文字列を定義
			r = context.getResources();
			((TextView) view.findViewById(R.id.complete_text))
					.setVisibility(View.VISIBLE);
			// The string resource takes the human-readable size as its format argument, so a
			// success or failure line carries the transfer size in units such as KB or MB.
			String textString = r.getString(text, Formatter.formatFileSize(
					mContext, total_bytes));

			((TextView) view.findViewById(R.id.complete_text))
					.setText(textString);
		} else {
			// Both branches set visibility and the icon explicitly because views are recycled, and
			// a previous row may have left text hidden or an icon set.
			view.findViewById(R.id.complete_text)
					.setVisibility(View.GONE);
		}

		// ファイル名を取得
		String title = cursor
				.getString(cursor
						.getColumnIndexOrThrow("hint"));
		//タイトルは1行固定にしてみる
		((TextView) view.findViewById(R.id.transfer_title))
				.setSingleLine();
		((TextView) view.findViewById(R.id.transfer_title))
				.setHorizontallyScrolling(true);
		((TextView) view.findViewById(R.id.transfer_title))
				.setEllipsize(null);
		((TextView) view.findViewById(R.id.transfer_title)).setText(title);

		// 接続先の設定
		int i = cursor.getColumnIndexOrThrow("destination");
		// The device name is shown as stored; a null value leaves the view empty.
		String dstName = cursor.getString(i);
		((TextView) view.findViewById(R.id.targetdevice)).setText(dstName);

		// 完了時刻のカラム番号を取得。
		i = cursor.getColumnIndexOrThrow("timestamp");
		// Read as milliseconds since the epoch, as Date(long) expects.
		long tempTime = cursor.getLong(i);
		Date cTime = new Date(tempTime);
		String cTimeString;
		// A transfer from today shows only its time, an older one only its date, each in the
		// device's locale format.
		final boolean isToday = DateUtils.isToday(tempTime);
		if (isToday) {
			java.text.DateFormat tdf = DateFormat
					.getTimeFormat(mContext);
			cTimeString = tdf.format(cTime);
		} else {
			// 日付表示
			java.text.DateFormat tdf = DateFormat
					.getDateFormat(mContext);
			cTimeString = tdf.format(cTime);
		}
		((TextView) view.findViewById(R.id.complete_date))
				.setVisibility(View.VISIBLE);
		((TextView) view.findViewById(R.id.complete_date))
				.setText(cTimeString);

		TjetLog.i(TAG, ".bindView()-");
	}
}
