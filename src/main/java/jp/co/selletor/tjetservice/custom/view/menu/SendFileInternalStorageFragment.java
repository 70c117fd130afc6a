/*
 * Shows a file-selection list rooted at the directory returned by
 * Environment.getExternalStorageDirectory(), filling in the hooks that SendFileFragment leaves
 * open. The root folder is displayed as "/" and any other folder by its last path segment. Checked
 * items are counted in SendFileItemBase under the key "INTERNAL", which both getItemKey and the
 * send-button icon use. A top-right sort dialog offers date or name in either order; a new choice
 * updates the inherited sortKey and sortOrder, then calls reflesh, setActionBarTitle and
 * putCurrentStatus in that order. While the root folder is shown, content data ids resolve to "0"
 * without asking the superclass.
 */
package jp.co.selletor.tjetservice.custom.view.menu;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RadioButton;

import jp.co.selletor.tjetservice.TjetLog;
import jp.co.selletor.transferjetutility.R;

/**
 * 内部ストレージ - ファイル選択画面.
 *
 */
public class SendFileInternalStorageFragment extends SendFileFragment {
	
	/** TAG */
    private static final String TAG =
        					SendFileInternalStorageFragment.class.getSimpleName();
	
    /** デフォルトパス */
	private static final String DEFAULT_PATH =
						Environment.getExternalStorageDirectory().getPath();
    
	/** {@inheritDoc} */
	@Override
	protected String getDisplayFolderPath(final String path) {
		
		// The root is matched by exact string equality. Any other path keeps only what follows its
		// last slash, because the greedy ".*\\/" swallows every earlier segment; for example
		// DEFAULT_PATH + "/Music/Live" becomes "Live". A null path throws NullPointerException at
		// the replaceFirst call.
		String result = "";
		if (DEFAULT_PATH.equals(path)) {
			result = "/";
		} else {
			result = path.replaceFirst(".*\\/", "");
		}
		
		return result;
	}

	/** {@inheritDoc} */
	@Override
	public void onInitActionBarItem(View v) {
		
		// getCheckedCount creates an empty counter for "INTERNAL" if none exists yet, so before
		// any item is registered the send icon shows its false state.
		boolean isChecked = SendFileItemBase.getCheckedCount("INTERNAL") > 0;
        
		ImageView menuBtn = (ImageView) v.findViewById(R.id.menu_button);
		menuBtn.setImageResource(R.drawable.ic_menu);
		
		ImageView allBtn  = (ImageView) v.findViewById(R.id.select_all_button);
		allBtn.setImageResource(
				R.drawable.ic_actbr_all_select_toggle);
		
		ImageView sendBtn = (ImageView) v.findViewById(R.id.send_file_button);
		sendBtn.setImageResource((isChecked) 
				? R.drawable.ic_actbr_send_true : R.drawable.ic_actbr_send_false);
	}
	
    /** {@inheritDoc} */
    @SuppressLint("RtlHardcoded")
	@Override
    protected void showMenuDialog() {
        final Activity activity = getActivity();
        LayoutInflater inflater = (LayoutInflater) activity
                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.menu_send_file,
                (ViewGroup) null);
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("");
        builder.setView(layout);
        final AlertDialog dialog = builder.create();
        dialog.show();
        // The dialog is shown before its window attributes are read and changed. A y offset equal
        // to the action bar's measured height, with TOP|RIGHT gravity, places the menu just under
        // the action bar at the right edge.
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = (int) getResources().getDimension(
                R.dimen.menu_sort_width);
		// ソートメニューの表示位置の調整
        lp.y = ((AbstractFragmentActivity) activity).getActionBarView()
				.getMeasuredHeight();
        lp.gravity = Gravity.TOP | Gravity.RIGHT;
        dialog.getWindow().setAttributes(lp);

		RadioButton radioDateAsc = (RadioButton) layout.findViewById(R.id.radioDateAsc);
		RadioButton radioDateDesc = (RadioButton) layout.findViewById(R.id.radioDateDesc);
		RadioButton radioNameAsc = (RadioButton) layout.findViewById(R.id.radioNameAsc);
		RadioButton radioNameDesc = (RadioButton) layout.findViewById(R.id.radioNameDesc);

		// Each listener unchecks the other three buttons by hand and closes the dialog. The sort
		// is rebuilt and saved only when the pick differs from the current sortKey and sortOrder
		// pair, so choosing the active option just closes the menu.
		radioDateAsc.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				radioDateDesc.setChecked(false);
				radioNameAsc.setChecked(false);
				radioNameDesc.setChecked(false);
				dialog.dismiss();
				if (!("date_modified".equals(sortKey) && FileListViewFragment.SortOrder.ASC
						.equals(sortOrder))) {
					sortKey = "date_modified";
					sortOrder = FileListViewFragment.SortOrder.ASC;
					reflesh();
					setActionBarTitle();
					putCurrentStatus(context);
				}
			}
		});

		radioDateDesc.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				radioDateAsc.setChecked(false);
				radioNameAsc.setChecked(false);
				radioNameDesc.setChecked(false);
				dialog.dismiss();
				if (!("date_modified".equals(sortKey) && FileListViewFragment.SortOrder.DESC
						.equals(sortOrder))) {
					sortKey = "date_modified";
					sortOrder = FileListViewFragment.SortOrder.DESC;
					reflesh();
					setActionBarTitle();
					putCurrentStatus(context);
				}
			}
		});

		radioNameAsc.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				radioDateAsc.setChecked(false);
				radioDateDesc.setChecked(false);
				radioNameDesc.setChecked(false);
				dialog.dismiss();
				if (!("_data".equals(sortKey) && FileListViewFragment.SortOrder.ASC
						.equals(sortOrder))) {
					sortKey = "_data";
					sortOrder = FileListViewFragment.SortOrder.ASC;
					reflesh();
					setActionBarTitle();
					putCurrentStatus(context);
				}
			}
		});

		radioNameDesc.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				radioDateAsc.setChecked(false);
				radioDateDesc.setChecked(false);
				radioNameAsc.setChecked(false);
				dialog.dismiss();
				if (!("_data".equals(sortKey) && FileListViewFragment.SortOrder.DESC
						.equals(sortOrder))) {
					sortKey = "_data";
					sortOrder = FileListViewFragment.SortOrder.DESC;
					reflesh();
					setActionBarTitle();
					putCurrentStatus(context);
				}
			}
		});


		// These run after the listeners are attached, so only the button matching the current pair
		// starts checked; a sortKey other than "date_modified" or "_data" leaves all four
		// unchecked.
		radioDateAsc.setChecked("date_modified".equals(sortKey) && FileListViewFragment.SortOrder.ASC.equals(sortOrder));
		radioDateDesc.setChecked("date_modified".equals(sortKey) && FileListViewFragment.SortOrder.DESC.equals(sortOrder));
		radioNameAsc.setChecked("_data".equals(sortKey) && FileListViewFragment.SortOrder.ASC.equals(sortOrder));
		radioNameDesc.setChecked("_data".equals(sortKey) && FileListViewFragment.SortOrder.DESC.equals(sortOrder));

    }

	@Override
	protected String getItemKey() {
		return "INTERNAL";
	}


	@Override
	protected String getDefaultFolderPath(final Context context) {
		
		String defPath = DEFAULT_PATH;
		return defPath;
	}
	
	/**
	 * 指定したパスのデータIDを取得する。
	 * @param fileMediaUri URI
	 * @param path パス
	 * @return データID
	 */
	@Override
    protected String getContentDataId(final Uri fileMediaUri,
    										final String path) {
    	
    	// The root test uses the folderPath field, which is the folder being shown, and not the
    	// path argument, so every lookup made while the root is shown yields "0". In any other
    	// folder the superclass resolves the id from fileMediaUri and path.
    	String result = null;
		String nameal = getDisplayFolderPath(folderPath);
    	if ("/".equals(nameal)) {
			result = "0";
    		TjetLog.d(TAG, "内部ストレージのルートディレクトリは id=0");
    	} else {
    		result = super.getContentDataId(fileMediaUri, path);
    	}
    	
    	return result;
    }
	
}
