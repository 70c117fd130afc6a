/*
 * Binds a sectioned media grid of headers, media items and invisible filler cells to recycled
 * views, keeping each cell's widgets in a ViewHolder stored as the view's tag. Each item stores
 * its own checked flag: toggleCheckBox, setCheckedAll and setCheckedByKey change it, getView draws
 * it, and getCheckedItem collects the URIs of checked items. Thumbnails load asynchronously:
 * getView requests a load, getAsyncTaskEventItem wraps the item in a MediaBitmapLoader, and the
 * listener registered in the constructor runs it and refreshes the grid. The listener is
 * registered through a static call on AsyncTaskManager.
 */
package jp.co.selletor.tjetservice.custom.view.menu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.co.selletor.transferjetutility.R;

/**
 * メディアファイルグリッド表示アダプタ
 */
public class SendMediaFileAdapter extends SendFileAdapterBase {

	/**
	 * 画像チェックボックス
	 */
	private final Bitmap imageCheckedOn;
	/**
	 * Shown for unchecked items; both indicator bitmaps are decoded once in the constructor and
	 * shared by every cell.
	 */
	private final Bitmap imageCheckedFocus;

	/**
	 * LayoutInflater
	 */
	private final LayoutInflater inflater;
	
	/**
	 * Context
	 */
	private final Context context;
	
	/**
	 * ViewHolder
	 * 
	 */
	public static class ViewHolder {
		
		/**
		 * 背景（ヘッダ兼用）
		 */
		private ViewGroup layout;
		/**
		 * セクションヘッダー表示用
		 */
		private TextView textViewHeader;
		/**
		 * 画像表示用
		 */
		private ImageView imageView;

		/**
		 * ビデオアイテムレイアウト
		 */
		private ViewGroup layoutVideo;

		/**
		 * ビデオアイテムアイコン
		 */
		private ImageView videoicon;

		/**
		 * ビデオ再生時間
		 */
		private TextView textViewDuration;

		/**
		 * メディアファイルチェック済表示用
		 */
		private ImageView media_checked_imageView;

		/**
		 * チェック切り替え
		 */
		public void toggleCheckBox() {
			// The item comes from the tag that getView puts on the check image at each bind, so it
			// always follows the current position; header and filler cells leave their state
			// unchanged.
			final SendFileItemBase item = (SendFileItemBase) media_checked_imageView.getTag();
			if (((SectionGridItem) item).isItem()) {
				item.setChecked(!item.getChecked());
			}
		}

		/**
		 * Video overlay is hidden for images, headers and filler cells so a recycled video cell
		 * does not keep its play icon.
		 */
		public void hideVideoItem() {
			layoutVideo.setVisibility(View.GONE);
		}

		/**
		 * Shows the play icon and duration text over a video thumbnail.
		 */
		public void setVideoItem(int resId, String duration) {
			layoutVideo.setVisibility(View.VISIBLE);
			videoicon.setImageResource(resId);
			textViewDuration.setText(duration);
		}

		
	}

	/**
	 * LAYOUT ID
	 */
	private static final int LAYOUT_ID = R.layout.item_send_media_file;

	/**
	 * 高さ保存用（非表示部品用）
	 */
	private int heightBackup = 0;

	/**
	 * コンストラクタ
	 * @param context Context
	 * @param listItems リストアイテムリスト
	 */
	public SendMediaFileAdapter(Context context, List<SendFileItemBase> listItems) {
		// The row layout passed to the superclass is the same one getView inflates itself.
		super(context, R.layout.item_send_media_file, listItems);
		this.context = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// リソースの取得
		imageCheckedOn = BitmapFactory.decodeResource(context.getResources(), R.drawable.img_grid_thum_check_on);
		imageCheckedFocus = BitmapFactory.decodeResource(context.getResources(), R.drawable.img_list_thum_focus);

		// Must run after context is set, because the listener's callbacks refresh this adapter.
		initEventListener();
	}

	/**
	 * AsyncTaskイベントリスナをセットする
	 */
	private void initEventListener() {
		// NormalTask後の処理
		AsyncTaskManager.setAsyncTaskEventListener(new AsyncTaskManager.AsyncTaskEventListener() {
			
			/**
			 * Viewを更新する間隔
			 */
			protected static final int INVALIDATE_VIEW = 5;
			
			// Counts update callbacks across all loads; with INVALIDATE_VIEW at 5, refreshes
			// happen on the 5th, 10th, 15th update and so on.
			private int counter = 0;
			
			@Override
			public void onUpdate(AsyncTaskManager.AsyncTaskEventItem item) {
				((BitmapLoaderBase)item).update();
				
				// 数回の１回だけViewをinvalidateする
				counter++;
				// Batches redraws so each finished thumbnail does not rebuild the whole grid.
				if (counter%INVALIDATE_VIEW == 0) {
					// 描画更新(Setterの実行をトリガーに再描画)
					SendMediaFileAdapter.this.notifyDataSetChanged();
				}
			}

			@Override
			public void onPreExecute() {
			}

			// Refreshes unconditionally so updates past the last multiple of five, e.g. the 6th
			// and 7th of 7, still appear.
			@Override
			public void onPostExecute() {
				// 描画更新(Setterの実行をトリガーに再描画)
				SendMediaFileAdapter.this.notifyDataSetChanged();
			}

			@Override
			public Object onExecute(AsyncTaskManager.AsyncTaskEventItem item) {
				// The cast holds because getAsyncTaskEventItem only creates MediaBitmapLoader
				// instances.
				return ((MediaBitmapLoader) item).execute();
			}

			@Override
			public void onCancelled() {
			}
		});
	}

	/* (非 Javadoc)
	 * @see android.widget.ArrayAdapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SectionGridItem gridItem = (SectionGridItem) getItem(position);

		// 新規作成
		ViewHolder viewHolder = null;
		// New cells are wrapped in a frame layout forced to the grid's width, and their widgets
		// are looked up once and kept in the holder.
		if (convertView == null) {
			View innerView = inflater.inflate(R.layout.item_send_media_file, null);
			// Viewがフレームレイアウトに包まれるので、強制的にgridviewの幅にする
			convertView = SectionGridView.newFrameLayout(context, parent, innerView);
			viewHolder = new ViewHolder();
			viewHolder.layout = (ViewGroup) convertView.findViewById(R.id.relative_layout);
			viewHolder.imageView = (ImageView) convertView.findViewById(R.id.imageview);
			viewHolder.layoutVideo = (ViewGroup) convertView.findViewById(R.id.layoutVideo);
			viewHolder.videoicon = (ImageView) convertView.findViewById(R.id.videoicon);
			viewHolder.textViewDuration = (TextView) convertView.findViewById(R.id.textviewDuration);
			viewHolder.media_checked_imageView = (ImageView) convertView.findViewById(R.id.media_checked_imageView);
			viewHolder.textViewHeader = (TextView) convertView.findViewById(R.id.textviewHeader);
			convertView.setTag(viewHolder);

		// 既存View
		} else {
			// Recycled cells reuse the holder from the tag; every branch below resets visibility
			// so no state leaks from the previous position.
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// 幅の固定
		SectionGridView.setFullWidthFixed(convertView, gridItem.isHeader());
		
		// Lets toggleCheckBox find the item bound to this cell.
		viewHolder.media_checked_imageView.setTag(gridItem);

		// 不要なビットマップの解放
		recycleImageView(viewHolder.imageView, position);
		
		/**
		 * ヘッダ専用
		 */
		if (gridItem.isHeader()) {
			// Header cells clear the image tag and bitmap so an earlier thumbnail or pending load
			// is not shown under the header text.
			int color = context.getResources().getColor(R.color.send_media_file_header_bg_color);

			viewHolder.layout.setBackgroundColor(color);
			viewHolder.textViewHeader.setText(gridItem.toString());
			viewHolder.textViewHeader.setVisibility(View.VISIBLE);
			viewHolder.imageView.setTag(null);
			viewHolder.imageView.setImageBitmap(null);
			viewHolder.imageView.setVisibility(View.GONE);
			viewHolder.media_checked_imageView.setVisibility(View.GONE);
			viewHolder.hideVideoItem();
			convertView.setMinimumHeight(0);
			convertView.setVisibility(View.VISIBLE);
		}
		
		/**
		 * アイテム専用
		 */
		if (gridItem.isItem()) {
			int color = context.getResources().getColor(R.color.send_media_file_item_image_bg_color);

			viewHolder.layout.setBackgroundColor(color);
			viewHolder.textViewHeader.setText(null);
			viewHolder.textViewHeader.setVisibility(View.GONE);
			viewHolder.imageView.setVisibility(View.VISIBLE);

			String typePath = ((SendFileItemBase)gridItem).getUri().getPathSegments().get(1);
			if (typePath.equals("images")) {
				viewHolder.hideVideoItem();
			} else
			if (typePath.equals("video")) {
				String s = ((SendMediaFileItem)gridItem).getDurationString();
				viewHolder.setVideoItem(R.drawable.ic_play, s);
			}

			// ImageViewの正方形化(高さ自動かつimageViewにはwrap_contentと仮定)
			int size = getImageSize(parent, viewHolder.imageView);
			viewHolder.imageView.setMinimumHeight(size);
			viewHolder.imageView.setMinimumWidth(size);

			// チェックボックスの状態
			boolean isChecked = ((SendFileItemBase)gridItem).getChecked();
			viewHolder.media_checked_imageView.setVisibility(View.VISIBLE);
			Bitmap bitmap = null;
			// Checked items show the check-on image, others the focus frame.
			if (isChecked) {
				bitmap = imageCheckedOn;
			} else {
				bitmap = imageCheckedFocus;
			}
			viewHolder.media_checked_imageView.setImageBitmap(bitmap);

			convertView.setMinimumHeight(0);
			convertView.setVisibility(View.VISIBLE);
			// Requested only after the image view is visible and sized.
			requestBitmapLoad(viewHolder.imageView, position);
		}

		// 非表示Viewのセットアップ
		if (gridItem.isHeaderEmpty()) {
			viewHolder.textViewHeader.setText(null);
			viewHolder.textViewHeader.setVisibility(View.GONE);
			viewHolder.imageView.setTag(null);
			viewHolder.imageView.setImageBitmap(null);
			viewHolder.imageView.setVisibility(View.GONE);
			viewHolder.media_checked_imageView.setVisibility(View.GONE);
			viewHolder.hideVideoItem();
			convertView.setMinimumHeight(heightBackup);
			convertView.setVisibility(View.INVISIBLE);
		}

		if (gridItem.isItemEmpty()) {
			viewHolder.textViewHeader.setText(null);
			viewHolder.textViewHeader.setVisibility(View.GONE);
			viewHolder.imageView.setTag(null);
			viewHolder.imageView.setImageBitmap(null);
			viewHolder.imageView.setVisibility(View.GONE);
			viewHolder.media_checked_imageView.setVisibility(View.GONE);
			viewHolder.hideVideoItem();
			convertView.setMinimumHeight(heightBackup);
			convertView.setVisibility(View.INVISIBLE);
		}

		// 幅、高さの測定
		convertView.measure(
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
		);

		// バックアップの更新
		heightBackup = convertView.getMeasuredHeight();

		// Every non-null view returned carries a ViewHolder tag, which the reuse path relies on.
		return convertView;
	}

	/**
	 * ImageViewの正方形サイズを取得
	 * @param gridView GridView
	 * @param imageView ImageView
	 * @return サイズ
	 */
	private int getImageSize(View gridView, View imageView) {
		// Example: measured width 1080, no padding, 3 columns, spacing 10 gives hSpace 3*10-10 =
		// 20 and (1080-20)/3 = 353 by integer division; image padding 4+4 leaves 345. The result
		// depends on the grid already having been measured.
		final GridView grid = (GridView) gridView;
		final int numColumns = grid.getNumColumns();

		// 水平スペースを算出（列と列の間のみ）
		final int hSpace = (numColumns) * (int)context.getResources().getDimension(R.dimen.send_media_file_image_horizontal_spacing) - (int)context.getResources().getDimension(R.dimen.send_media_file_image_horizontal_spacing);

		final int size = (grid.getMeasuredWidth() - grid.getPaddingLeft() - grid.getPaddingRight() - hSpace) / numColumns;

		// ImageViewのパディング補正
		return size - imageView.getPaddingLeft() - imageView.getPaddingRight();
	}

	/**
	 * BitmapLoaderの取得
	 *
	 * @param position position
	 * @param item アイテム
	 * @param imageView 更新対象（ImageView）
	 */
	@Override
	protected AsyncTaskManager.AsyncTaskEventItem getAsyncTaskEventItem(int position, SendFileItemBase item, ImageView imageView) {
		// Each thumbnail request gets a loader tied to its position and target view.
		return new MediaBitmapLoader(context, position, item, imageView);
	}

	/**
	 * リストの全体のチェック状態を変更する
	 *
	 * @param checked Checked
	 */
	@Override
	public void setCheckedAll(boolean checked) {
		// Only item entries change; headers and fillers are skipped, and one refresh follows the
		// whole loop.
		for (int i = 0; i < getCount(); i++) {
			SectionGridItem item = (SectionGridItem)getItem(i);
			if (item.isItem()) {
				((SendFileItemBase)item).setChecked(checked);
			}
		}
		this.notifyDataSetChanged();
	}

	/**
	 * キーを指定してチェック状態を変更
	 */
	@Override
	public void setCheckedByKey(final Object key, final boolean checked) {
		for (int i = 0; i < getCount(); i++) {
			SectionGridItem item = (SectionGridItem)getItem(i);
			// Every item whose key equals the given key is updated, not just the first; a null key
			// matches nothing.
			if (item.isItem() && ((SendFileItemBase)item).getKey().equals(key)) {
				((SendFileItemBase)item).setChecked(checked);
			}
		}
		this.notifyDataSetChanged();
	}

	/**
	 * リストのチェック済みアイテムを取得
	 *
	 * @return Checked Items
	 */
	@Override
	public List<Uri> getCheckedItem() {
		// URIs follow adapter order; with nothing checked the list is empty, which the activity
		// treats as no send.
		final List<Uri> uris = new ArrayList<Uri>();
		for (int i = 0; i < getCount(); i++) {
			SectionGridItem item = (SectionGridItem)getItem(i);
			if (item.isItem() && ((SendFileItemBase)item).getChecked()) {
				uris.add(getItem(i).getFileUri());
			}
		}
		return uris;
	}

	/**
	 * メディアファイル用BitmapLoader
	 */
	private static class MediaBitmapLoader extends BitmapLoaderBase {
		public MediaBitmapLoader(Context context, int position, SendFileItemBase item, ImageView imageView) {
			super(context, position, item, imageView);
			// The placeholder colour stays visible behind the view until the thumbnail bitmap
			// arrives.
			imageView.setBackgroundColor(context.getResources().getColor(R.color.thumbnail_base_color));
		}

		public Bitmap execute() {
			// Runs from the listener's onExecute and returns the item's own bitmap.
			return getItem().getBitmap();
		}
	}

}
