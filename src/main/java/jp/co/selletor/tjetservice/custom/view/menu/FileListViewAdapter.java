/*
 * List adapter for file rows that picks a send or received row layout and loads thumbnails in the
 * background. Its constructor registers a listener with the shared AsyncTaskManager, replacing any
 * earlier one. Each row's thumbnail load becomes a SendFileBitmapLoader whose execute runs on the
 * worker thread; finished items are drawn through update. The list is refreshed after every fifth
 * item and once more at the end. Of the checking methods, only getCheckedItem is supported, and
 * the other two throw.
 */
package jp.co.selletor.tjetservice.custom.view.menu;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.co.selletor.transferjetutility.R;

public class FileListViewAdapter extends SendFileAdapterBase{


	private static final int LAYOUT_ID_SEND = R.layout.item_send_file;
	private static final int LAYOUT_ID_RECEIVED = R.layout.item_received_file;
	/**
	 * Per instance, so each adapter keeps the layout chosen at its construction.
	 */
	private int layoutId;
	/**
	 * Compared with the inheritedClass name passed to the constructor; any other value, including
	 * null, selects the send layout.
	 */
	private static String receiveFoldeClass = "ReceiveFolderViewerActivity";

	private Context mContext;
	private LayoutInflater mInflater;

	public FileListViewAdapter(final Context context, final List<SendFileItemBase> objects, final String inheritedClass) {
		// The layout passed to the base class matches the layoutId chosen just below.
		super(context, receiveFoldeClass.equals(inheritedClass) ? R.layout.item_received_file : R.layout.item_send_file, objects);
		if ( receiveFoldeClass.equals(inheritedClass) ) {
			layoutId = LAYOUT_ID_RECEIVED;
		} else {
			layoutId = LAYOUT_ID_SEND;
		}
		
		
		this.mContext = context;
		this.mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.initEventListener();

	}

	private void initEventListener() {

		AsyncTaskManager.setAsyncTaskEventListener(
			new AsyncTaskManager.AsyncTaskEventListener() {

				// Refresh period: with 12 thumbnails loaded, the list refreshes after the 5th and
				// 10th updates, then again in onPostExecute.
				protected static final int INVALIDATE_VIEW = 5;
				private int counter = 0;

				@Override
				public void onPreExecute() {
				}

				@Override
				public Object onExecute(final AsyncTaskManager.AsyncTaskEventItem param) {
					// Each item must be a SendFileBitmapLoader, as built by getAsyncTaskEventItem;
					// the load runs on the worker thread.
					final SendFileBitmapLoader loader = ((SendFileBitmapLoader)param);
					final Bitmap bitmap = loader.execute();
					return bitmap;
				}

				@Override
				public void onPostExecute() {
					// Runs after a worker drains its queue without being cancelled, which covers
					// the items after the last multiple of five.
					FileListViewAdapter.this.notifyDataSetChanged();
				}

				@Override
				public void onUpdate(final AsyncTaskManager.AsyncTaskEventItem param) {

					((BitmapLoaderBase)param).update();

					++this.counter;
					if (0 == this.counter % INVALIDATE_VIEW) {
						FileListViewAdapter.this.notifyDataSetChanged();
					}

				}

				@Override
				public void onCancelled() {
				}
			}
		);
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {

		final FileListViewItem item = (FileListViewItem) this.getItem(position);
		ViewHolder viewHolder;

		if(convertView == null) {
			convertView = this.mInflater.inflate(layoutId, null);

			viewHolder = new ViewHolder();
			viewHolder.imageview = (ImageView) convertView.findViewById(R.id.media_imageView);
			viewHolder.textview = (TextView) convertView.findViewById(R.id.media_textview);
			// The received row layout has no check mark view, so this field stays null and is only
			// used with the send layout.
			if ( layoutId != LAYOUT_ID_RECEIVED ) {
			viewHolder.media_checked_imageView = (ImageView) convertView.findViewById(R.id.media_checked_imageView);
			}
			
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}

		this.recycleImageView(viewHolder.imageview, position);

		if ( layoutId != LAYOUT_ID_RECEIVED ) {
			Boolean isExist = item.isExistsItem();
			// Rows whose file is missing, and rows where isExistsItem returns null, always show
			// the unchecked frame.
			if ( Boolean.TRUE.equals( isExist ) ) {
				final boolean isChecked = item.getChecked();
				if (isChecked) {
					viewHolder.media_checked_imageView.setImageResource(R.drawable.img_list_thum_check_on);
				} else {
					viewHolder.media_checked_imageView.setImageResource(R.drawable.img_list_thum_focus);
				}
			} else {
				viewHolder.media_checked_imageView.setImageResource(R.drawable.img_list_thum_focus);
			}
		}	
		viewHolder.textview.setText(item.getFileName());

		viewHolder.imageview.setMinimumHeight(130);
		viewHolder.imageview.setMinimumWidth(130);

		this.requestBitmapLoad(viewHolder.imageview, position);

		final String string = item.getFileName();
		// Replaces the text set above with the part after the last slash: "DCIM/a.jpg" shows
		// "a.jpg". A name with no slash is shown whole, because lastIndexOf returns -1 and the
		// substring starts at 0.
		viewHolder.textview.setText(string.substring(string.lastIndexOf("/") + 1));

		return convertView;
	}

	@Override
	public void setCheckedAll(final boolean isChecked) {
		// Select-all and keyed checking are unsupported here and throw if called.
		throw new RuntimeException("unexpected call");
	}

	@Override
	public void setCheckedByKey(final Object key, final boolean isChecked) {
		throw new RuntimeException("unexpected call");
	}

	@Override
	public List<Uri> getCheckedItem() {

		// Collects the file URI of each checked row in list order; an empty list means no row is
		// checked.
		final List<Uri> lstItem = new ArrayList<Uri>();

		for(int i = 0; i < this.getCount(); i++) {
			if (this.getItem(i).getChecked()) {
				lstItem.add(this.getItem(i).getFileUri());
			}
		}
		return lstItem;
	}

	@Override
	protected AsyncTaskManager.AsyncTaskEventItem getAsyncTaskEventItem(final int position, final SendFileItemBase item, final ImageView view) {
		return new SendFileBitmapLoader(this.mContext, position, item, view);
	}

	private static class ViewHolder {
		ImageView imageview = null;
		ImageView media_checked_imageView = null;
		TextView textview = null;
	}

	private static class SendFileBitmapLoader extends BitmapLoaderBase {

		public SendFileBitmapLoader(final Context context, final int position, final SendFileItemBase item, final ImageView view) {
			super(context, position, item, view);
		}

		/**
		 * Called from the listener's onExecute on the worker thread; the returned bitmap, possibly
		 * null, becomes the loader's result.
		 */
		public Bitmap execute() {

			final Bitmap bitmap = this.getItem().getBitmap();
			return bitmap;
		}

	}
}
