/*
 * Shows the same file-selection list as the internal-storage screen, but rooted at
 * SendFileActivity.getExternalSdCardPath(), which is read once at class load. Checked items are
 * counted in SendFileItemBase under the key "SD", which getItemKey and the send-button icon share.
 * The sort dialog updates the inherited sortKey and sortOrder, then calls reflesh,
 * setActionBarTitle and putCurrentStatus. getContentDataId is not overridden here, so content ids
 * at the root also come from SendFileFragment.
 */
package jp.co.selletor.tjetservice.custom.view.menu;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RadioButton;

import jp.co.selletor.transferjetutility.R;

/**
 * 外部ストレージ - ファイル選択画面.
 */
public class SendFileSDCardFragment extends SendFileFragment {
	
	/** デフォルトパス */
	private static final String DEFAULT_PATH =
									SendFileActivity.getExternalSdCardPath();

	/** {@inheritDoc} */
	@Override
	protected String getDisplayFolderPath(final String path) {
		
		// Only an exact match with the root string shows "/". Any other path is cut to the text
		// after its last slash, so DEFAULT_PATH + "/Photos" gives "Photos", while DEFAULT_PATH +
		// "/" gives an empty name.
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
		
		// Counts checked items under "SD" only, so checks made on the internal-storage screen do
		// not enable this send icon; an unseen key is created with zero checks.
		boolean isChecked = SendFileItemBase.getCheckedCount("SD") > 0;
        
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
        // Positions the already-shown dialog at the top right, offset down by the action bar's
        // measured height, with its width taken from menu_sort_width.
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

		// Choosing an option unchecks the other three buttons and closes the dialog. sortKey,
		// sortOrder and the saved state change only when the choice differs from the active pair.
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


		// The initial state is set after wiring: only the button matching the current pair is
		// checked, and none is checked if sortKey is neither column name.
		radioDateAsc.setChecked("date_modified".equals(sortKey) && FileListViewFragment.SortOrder.ASC.equals(sortOrder));
		radioDateDesc.setChecked("date_modified".equals(sortKey) && FileListViewFragment.SortOrder.DESC.equals(sortOrder));
		radioNameAsc.setChecked("_data".equals(sortKey) && FileListViewFragment.SortOrder.ASC.equals(sortOrder));
		radioNameDesc.setChecked("_data".equals(sortKey) && FileListViewFragment.SortOrder.DESC.equals(sortOrder));

    }


	@Override
	protected String getItemKey() {
		// Matches the key passed to getCheckedCount in onInitActionBarItem, so the icon reflects
		// this screen's checks.
		return "SD";
	}


	@Override
	protected String getDefaultFolderPath(final Context context) {
		
		String defPath = DEFAULT_PATH;
		return defPath;
	}
}
