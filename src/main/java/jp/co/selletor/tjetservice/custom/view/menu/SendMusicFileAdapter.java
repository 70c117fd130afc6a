/*
 * Shows a sectioned music list in which header rows and track rows share one layout and differ
 * only by which sub-layout is visible. Track rows show the title, plus the album or the artist
 * depending on the grouping type, a check overlay and a thumbnail. The thumbnail is loaded
 * asynchronously through a MusicBitmapLoader that getAsyncTaskEventItem creates. The constructor
 * registers a listener with AsyncTaskManager: onExecute produces the bitmap, onUpdate applies it
 * and refreshes the list on every fifth update, and onPostExecute refreshes once more. The check
 * helpers change only track rows, never headers, and collect the URIs of checked tracks.
 */
package jp.co.selletor.tjetservice.custom.view.menu;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.co.selletor.transferjetutility.R;

/**
 * 送信音楽ファイル画面のリストアダプタクラス.<br>
 */
public class SendMusicFileAdapter extends SendFileAdapterBase {
    /**
     * The same layout is passed to the base constructor and inflated for new rows in getView.
     */
    private static final int LAYOUT_ID = R.layout.item_send_music_file;// レイアウトのID
    private final Context context;
    /**
     * Sets the header text through getMomentString(type) and whether a track's second line shows
     * the album (ARTIST) or the artist (any other type).
     */
    private final SendMusicFileItem.MomentType type;
    /**
     * Minimum size in pixels for the thumbnail and check images on track rows; read once from
     * dimension resources, and the int cast drops any fraction.
     */
    private final int imageHeight,imageWidth;

    /**
     * Caches the child views of one inflated row; it is stored as the row view's tag and reused
     * whenever ListView hands back a convertView.
     */
    public static class ViewHolder {
        private ViewGroup layoutHeader;
        private ViewGroup layoutItem;
        private TextView textViewHeader;
        private ImageView imageviewThumbnail;
        private ImageView imageviewChecked;
        private TextView textViewItem1;
        private TextView textViewItem2;

        /**
         * チェック状態をトグル設定する.<br>
         */
        public void toggleCheckBox() {
            // Relies on getView having tagged the check image with the item bound to this row, so
            // the toggle hits the current position's item even in a recycled view; the caller
            // redraws the list afterwards.
            SendFileItemBase item = (SendFileItemBase) imageviewChecked.getTag();
            item.setChecked(!item.getChecked());
        }
    }

    /**
     * コンストラクタ.<br>
     *
     * @param context コンテキストオブジェクト
     * @param items アイテムリスト
     * @param type ソート種別
     */
    public SendMusicFileAdapter(Context context, List<SendFileItemBase> items,
            SendMusicFileItem.MomentType type) {
        super(context, LAYOUT_ID, items);
        this.context = context;
        this.type = type;
        // Registered in the constructor, so the listener is in place before any getView call
        // requests a bitmap.
        initEventListener();
        imageHeight = (int) context.getResources().getDimension(R.dimen.send_music_file_image_height);
        imageWidth = (int) context.getResources().getDimension(R.dimen.send_music_file_image_width);
    }

    /**
     * 非同期処理イベントリスナーを定義する.<br>
     */
    private void initEventListener() {
        AsyncTaskManager.setAsyncTaskEventListener(new AsyncTaskManager.AsyncTaskEventListener() {
            // Shared by all updates of this listener; it counts applied thumbnails.
            private int counter = 0;
            // 再描画する更新件数の間隔
            protected static final int INVALIDATE_VIEW = 5;

            @Override
            public void onUpdate(AsyncTaskManager.AsyncTaskEventItem eventItem) {
                BitmapLoaderBase ei = (BitmapLoaderBase) eventItem;
                ei.update();
                counter ++;
                // With 12 thumbnails the list refreshes after the 5th and the 10th; the last 2
                // appear through the refresh in onPostExecute.
                if (counter % INVALIDATE_VIEW == 0) {
                    notifyDataSetChanged();
                }
            }

            @Override
            public void onPreExecute() {
            }

            @Override
            public void onPostExecute() {
                notifyDataSetChanged();
            }

            @Override
            public Object onExecute(AsyncTaskManager.AsyncTaskEventItem eventItem) {
                MusicBitmapLoader ei = (MusicBitmapLoader) eventItem;
                // The bitmap comes from the item itself, through MusicBitmapLoader.execute.
                return ei.execute();
            }

            @Override
            public void onCancelled() {
            }
        });
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        SendMusicFileItem item = (SendMusicFileItem) getItem(position);
        if (convertView == null) {
            convertView = getLayoutInflater().inflate(LAYOUT_ID, null);
            holder = new ViewHolder();
            holder.layoutHeader = (ViewGroup) convertView.findViewById(R.id.layoutHeader);
            holder.layoutItem = (ViewGroup) convertView.findViewById(R.id.layoutItem);
            holder.textViewHeader = (TextView) convertView.findViewById(R.id.textviewHeader);
            holder.imageviewThumbnail = (ImageView) convertView.findViewById(R.id.imageviewThumbnail);
            holder.imageviewChecked = (ImageView) convertView.findViewById(R.id.imageviewChecked);
            holder.textViewItem1 = (TextView) convertView.findViewById(R.id.textviewItem1);
            holder.textViewItem2 = (TextView) convertView.findViewById(R.id.textviewItem2);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Set on every bind, headers included, so a reused row never keeps the tag of its previous
        // item.
        holder.imageviewChecked.setTag(item);
        // Called for every row, header or track, before the row is rebound.
        recycleImageView(holder.imageviewThumbnail, position);
        if (item.isHeader()) {
            holder.layoutHeader.setVisibility(View.VISIBLE);
            holder.layoutItem.setVisibility(View.GONE);
            // Header rows carry no thumbnail, so the tag is cleared.
            holder.imageviewThumbnail.setTag(null);
            SendMusicFileItem.SendMusicHeaderInfo header = (SendMusicFileItem.SendMusicHeaderInfo) item.getKey();
            holder.textViewHeader.setText(header.getMomentString(type));
            holder.imageviewChecked.setVisibility(View.GONE);
        }
        if (item.isItem()) {
            holder.layoutHeader.setVisibility(View.GONE);
            holder.layoutItem.setVisibility(View.VISIBLE);
            holder.textViewItem1.setText(item.getTitle());
            // When grouping by ARTIST the second line shows the album; for any other type it shows
            // the artist.
            holder.textViewItem2.setText((type == SendMusicFileItem.MomentType.ARTIST) ? item.getAlbum() : item.getArtist());
            holder.imageviewThumbnail.setMinimumHeight(imageHeight);
            holder.imageviewThumbnail.setMinimumWidth(imageWidth);
            holder.imageviewChecked.setMinimumHeight(imageHeight);
            holder.imageviewChecked.setMinimumWidth(imageWidth);
            holder.imageviewChecked.setVisibility(View.VISIBLE);
            boolean isChecked = item.getChecked();
            // The check image switches between the checked and the unchecked drawable; it is
            // redrawn after each toggle through notifyDataSetChanged.
            if (isChecked) {
                holder.imageviewChecked.setImageResource(R.drawable.img_list_thum_check_on);
            } else {
                holder.imageviewChecked.setImageResource(R.drawable.img_list_thum_focus);
            }

            // Thumbnails are requested only for track rows, after the row has been fully bound.
            requestBitmapLoad(holder.imageviewThumbnail, position);
        }
        return convertView;
    }

    @Override
    protected AsyncTaskManager.AsyncTaskEventItem getAsyncTaskEventItem(int position, SendFileItemBase item, ImageView view) {
        // Factory the base class uses when requesting a load; each loader carries the position,
        // the item and the target view.
        return new MusicBitmapLoader(context, position, item, view);
    }

    /**
     * アイテム全体をチェックまたは未チェックにする.<br>
     * ヘッダーは対象外とする.<br>
     *
     * @param checked チェック状態
     */
    @Override
    public void setCheckedAll(boolean checked) {
        // Headers are skipped; the list is redrawn once, after the loop.
        for (int i = 0; i < getCount(); i++) {
            SendMusicFileItem item = (SendMusicFileItem) getItem(i);
            if (item.isItem() == true) {
                item.setChecked(checked);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * ヘッダー一致のアイテムをチェックまたは未チェックにする.<br>
     *
     * @param key ヘッダーキー
     * @param checked チェック状態
     */
    @Override
    public void setCheckedByKey(Object key, boolean checked) {
        for (int i = 0; i < getCount(); i++) {
            SendMusicFileItem item = (SendMusicFileItem) getItem(i);
            // Matches only track rows whose key equals the header key, using the key type's
            // equals.
            if ((item.isItem() == true) &&
                    item.getKey().equals(key)) {
                item.setChecked(checked);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public List<Uri> getCheckedItem() {
        List<Uri> uris = new ArrayList<Uri>();
        for (int i = 0; i < getCount(); i++) {
            SendMusicFileItem item = (SendMusicFileItem) getItem(i);
            if ((item.isItem() == true) &&
                    (item.getChecked() == true)) {
                // getItem(i) is the same object as item, so this adds the checked track's file
                // URI.
                uris.add(getItem(i).getFileUri());
            }
        }
        return uris;
    }

    /**
     * 送信音楽ファイルのBitmapローダー.<br>
     */
    private static class MusicBitmapLoader extends BitmapLoaderBase {
        public MusicBitmapLoader(Context context, int position, SendFileItemBase item,
                ImageView view) {
            super(context, position, item, view);
        }

        /**
         * Bitmapを生成・取得する.<br>
         *
         * @return Bitmapオブジェクト
         */
        public Bitmap execute() {
            // Returns whatever bitmap the item supplies; no decoding happens here.
            return getItem().getBitmap();
        }
    }
}
