/*
 * Lists the receive history, where tapping a row looks that row up in the history content provider
 * and may open the received file. Only status 1 is acted on: if the stored path exists and a MIME
 * type is known, a viewer is started for a file URI of that path. If the path is missing, the
 * HistoryActivity shows an error dialog instead. getDirection returns 1 to the base history list.
 */
package jp.co.selletor.tjetservice.custom.view;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;

import java.io.File;

import jp.co.selletor.tjetservice.TjetLog;
import jp.co.selletor.tjetservice.custom.view.common.HistoryShare;

/**
 * 受取履歴画面
 *
 * @see HistoryFragment
 */
public class ReceiveHistoryFragment extends HistoryFragment {

	private final String TAG = getClass().getSimpleName();
	/**
	 * Column order sets the cursor indexes read below: 0 is the uri, 1 the type, 2 the status and
	 * 4 the hint, which holds the local file path.
	 */
	private final String[] PROJECTION = new String[] {
			"uri",
			"mimetype",
			"status",
			"scanned",
			"hint",
	};

	/**
	 * @{inheritDoc}
	 */
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		TjetLog.i(TAG, ".onListItemClick(position=" + position + ",id=" + id + ")+");
		Cursor cur = null;
		try {
			// Builds the single-row URI by appending the list item id to the provider URI, for
			// example ".../5" for id 5.
			Uri uri = Uri.withAppendedPath(
					HistoryShare.CONTENT_URI, String.valueOf(id));
			cur = getActivity().getContentResolver().query(uri, PROJECTION, null, null, null);
			if (cur != null && cur.moveToFirst()) {
				String uriPath = cur.getString(0);
				String type = cur.getString(1);
				int sts = cur.getInt(2);
				String name = cur.getString(4);
				TjetLog.i(TAG, "query result. uriPath=" + uriPath + ",type=" + type
						+ ",sts=" + sts + ",hint=" + name);

				// Only status 1 leads to an action; every other status falls through without
				// effect.
				switch (sts) {
				case 1:
					// The error dialog requires the host to be a HistoryActivity, since the
					// activity is cast to it.
					if (name == null || !new File(name).exists()) {
						((HistoryActivity)getActivity()).showDialog("ERROR_MSG_NO_OBJECT", 1);
						break;
					}

					// With no MIME type nothing is started, because a viewer cannot be matched
					// without it.
					if (type != null) {
						// 受信済ファイルを参照する
						Uri fileUri = Uri.parse("file://" + name);
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_VIEW);
						// NO_HISTORY keeps the viewer activity out of the back stack once the user
						// leaves it.
						intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
						intent.setDataAndType(fileUri, type);
						startActivity(intent);
					}
					break;
				default:
					break;
				}
			} else {
				TjetLog.e(TAG, "can not query execute.");
			}
		} catch (Exception e) {
			TjetLog.e(TAG, "ERROR", e);
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
		// The base click handling runs whatever the outcome above.
		super.onListItemClick(l, v, position, id);
		TjetLog.i(TAG, ".onListItemClick()-");
	}

	/**
	 * @{inheritDoc}
	 */
	@Override
	protected int getDirection() {
		return 1;
	}

	/**
	 * @{inheritDoc}
	 */
	@Override
	protected String getLogTag() {
		return TAG;
	}

	/**
	 * アプリが受け取れないURIをアプリで受け取れる形式に変換する.
	 * @param uriString	URI
	 * @param mime		MIME
	 * @return		変換後のURI（変換対象が無い場合はnull）
	 */
	private Uri convertUri(String uriString, String mime) {
		Uri uri = null;
		Cursor cur = null;
		try {
			String[] projection = new String[] {
					"_data"
			};
			uri = Uri.parse(uriString);
			cur = getActivity().getContentResolver().query(uri, projection, null, null, null);
			if (cur != null && cur.moveToFirst()) {
				String path = cur.getString(0);
				File f = new File(path);
				if (f.exists()) {
					if (mime.contains("pdf")) {
						// PDFの場合はファイルパスのURIにする.
						uri = Uri.parse("file://" + f.getAbsolutePath());
					}
				} else {
					uri = null;
				}
			} else {
				uri = null;
			}
		} catch (Exception e) {
			TjetLog.e(TAG, "ERROR", e);
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
		return uri;
	}
}
