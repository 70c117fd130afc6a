package jp.co.selletor.tjetservice.custom.view.common;

import android.net.Uri;

/**
 * 転送履歴の共有定義
 * 一件ごとの行は CONTENT_URI/&lt;_id&gt; で参照する
 */
public class HistoryShare {
	/** 履歴のURI */
	public static final Uri CONTENT_URI = Uri.parse("content://jp.co.selletor.transferjetutility.history/history");

	/** 履歴一覧の列 */
	public static final String[] PROJECTION = new String[] {
		"_id", "status", "direction", "total_bytes", "hint", "destination", "timestamp"
	};
}
