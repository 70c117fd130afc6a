/*
 * Represents one cell of the media grid: either a date header that carries only a key, or an image
 * or video item read from the current row of a MediaStore cursor. The item constructor copies the
 * id, path, modification time in seconds and media type, and builds a content URI under the image
 * or video collection; any other media type leaves Uri.EMPTY, which the fragment uses to skip the
 * row. Thumbnails and video duration are loaded lazily in getBitmap, and getDurationString formats
 * the stored duration. The SectionGridItem checks let the grid tell headers from items.
 */
package jp.co.selletor.tjetservice.custom.view.menu;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.util.Locale;

import jp.co.selletor.tjetservice.TjetLog;
import jp.co.selletor.transferjetutility.R;

public class SendMediaFileItem extends SendFileItemBase implements SectionGridItem {
    /** TAG. */
    private static final String TAG = SendMediaFileItem.class.getSimpleName();
    /** 再生時間未取得時表示. */
    private static final String STRING_EMPTY_TIME = "--:--:--";
    /** デフォルトのビットマップ. */
    private Bitmap bitmapDefault = null;

    /** 画像なし時のビットマップ. */
    private Bitmap bitmapNoImage = null;

    /** タイプ. */
    private final ItemType type;

    /** ID. */
    private long id;

    /** ファイル名（パス付き）. */
    private String filename;

    /** 更新日. */
    private long modified;

    /** 再生時間. */
    private Long durationVideo;

    /** ビットマップ（画像用）. */
    private static Bitmap bitmapDefaultImage = null;

    /** ビットマップ（動画用）. */
    private static Bitmap bitmapDefaultVideo = null;

    /** 画像なし時のビットマップ（画像用）. */
    private static Bitmap bitmapNoImageImage = null;

    /** 画像なし時のビットマップ（動画用）. */
    private static Bitmap bitmapNoImageVideo = null;

    /** メディアタイプ. */
    private final int mediaType;

    /** URI. */
    private Uri uri;

    /** コンテキスト. */
    private Context context = null;

    /**
     * コンストラクタ. ヘッダ用
     * @param context コンテキスト
     * @param key キー
     */
    public SendMediaFileItem(Context context, Object key) {
        // Headers have media type 0, modification time 0 and no duration, and unlike items they
        // are not counted under their key.
        super(key, false);
        this.type = ItemType.HEADER;
        this.context = context;
        mediaType = 0;
        durationVideo = null;
        modified = 0;
    }

    /**
     * コンストラクタ. アイテム用
     * @param context コンテキスト
     * @param key キー
     * @param cursor カーソル
     */
    public SendMediaFileItem(Context context, Object key, Cursor cursor) {
        super(key, false);
        // Counts this item under its key in the base class before any cursor column is read.
        incItemCount(key);
        this.type = ItemType.ITEM;
        this.context = context;

        int indexId = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns._ID);
        int indexPath = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
        int indexModifiedDt = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATE_MODIFIED);
        int indexMediaType = cursor.getColumnIndex(MediaStore.Files.FileColumns.MEDIA_TYPE);

        // ID取得
        id = cursor.getLong(indexId);

        // ファイル名取得
        filename = cursor.getString(indexPath);
        // A null path becomes an empty string, so getFileName and getSimpleFilename do not return
        // null.
        if (filename == null) {
            filename = "";
        }

        // 更新日時取得
        modified = cursor.getLong(indexModifiedDt);

        // URI作成
        uri = null;
        mediaType = cursor.getInt(indexMediaType);
        if (mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE) {
            uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
            // Images get a duration of 0 right away; videos keep null until getBitmap looks it up.
            durationVideo = 0L;
        } else if (mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) {
            uri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id);
            TjetLog.d(TAG, "uri=" + uri + ", filename=" + filename);
        }
        // Neither image nor video leaves the URI as Uri.EMPTY rather than null.
        if (uri == null) {
            uri = Uri.EMPTY;
        }

        TjetLog.d(TAG, "コンストラクタ : uri=" + uri.toString());
    }

    /*
     * デフォルトビットマップ取得. ヘッダ/画像ロード前
     */
    @Override
    public Bitmap getDefaultBitmap(int height, int width) {

        if (bitmapDefault == null) {
            if (mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE) {
                if (bitmapDefaultImage == null) {
                    bitmapDefaultImage = null;
                }
                bitmapDefault = bitmapDefaultImage;
            } else if (mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) {
                if (bitmapDefaultVideo == null) {
                    bitmapDefaultVideo = null;
                }
                bitmapDefault = bitmapDefaultVideo;
            }
        }

        return null;
    }

    /*
     * デフォルトビットマップ取得. ヘッダ/画像ロード失敗時
     */
    @Override
    public Bitmap getNoImageBitmap(int height, int width) {

        if (bitmapNoImage == null) {
            if (mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE) {
                if (bitmapNoImageImage == null) {
                    bitmapNoImageImage = null;
                }
                bitmapNoImage = bitmapNoImageImage;
            } else if (mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) {
                if (bitmapNoImageVideo == null) {
                    bitmapNoImageVideo = null;
                }
                bitmapNoImage = bitmapNoImageVideo;
            }
        }

        return null;
    }

    @Override
    public Bitmap getBitmap() {
        Bitmap bmp = null;

        BitmapFactory.Options options = new BitmapFactory.Options();
        options = getBitmapFactoryOptions(R.dimen.send_media_file_image_width, R.dimen.send_media_file_image_height);

        if (mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE) {
            bmp = getImageThumbnail(options);
            // The duration is filled in only while it is still null, so repeated thumbnail loads
            // look up a video's duration once.
            if (durationVideo == null) {
                durationVideo = 0L;
            }
        } else if (mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) {
            bmp = getVideoThumbnail(options);
            if (durationVideo == null) {
                durationVideo = getDuration();
            }
        }

        return bmp;
    }

    @Override
    public String getFileName() {
        return filename;
    }

    @Override
    public Uri getUri() {
        return uri;
    }

    @Override
    public long getId() {
        return id;
    }

    /**
     * アイテムタイプ取得.
     * @return アイテムタイプ
     */
    @Override
    public ItemType getType() {
        return type;
    }

    /**
     * ヘッダーか.
     * @return true:はい
     */
    @Override
    public boolean isHeader() {
        return ItemType.HEADER == type;
    }

    /**
     * ヘッダー無いか.
     * @return true:ヘッダー無い
     */
    @Override
    public boolean isHeaderEmpty() {
        return ItemType.HEADER_EMPTY == type;
    }

    /**
     * アイテムか.
     * @return true:アイテム
     */
    @Override
    public boolean isItem() {
        return ItemType.ITEM == type;
    }

    /**
     * アイテム無いか.
     * @return true:アイテム無い
     */
    @Override
    public boolean isItemEmpty() {
        return ItemType.ITEM_EMPTY == type;
    }

    @Override
    public String toString() {
        // Headers display their key, the formatted date label; items display only the last part of
        // their path.
        return (type == ItemType.HEADER) ? getKey().toString() : getSimpleFilename();
    }

    /** ファイル名のみを返却. */
    public String getSimpleFilename() {
        // File.getName returns the part after the last separator; an empty path gives an empty
        // name.
        return new File(filename).getName();
    }

    /**
     * 更新日を取得.
     * @return 更新日
     */
    public long getModified() {
        return modified;
    }

    /** 再生時間を文字列で返却. */
    public String getDurationString() {
        String temp;
        // Null or negative shows the placeholder. Otherwise milliseconds become h:m:s, e.g.
        // 3725000 ms gives 3725 s, that is 5 s, 62 min, which is 2 min and 1 h, so "01:02:05".
        if (durationVideo == null || durationVideo < 0) {
            temp = STRING_EMPTY_TIME;
        } else {
            long tmp = durationVideo / 1000;
            long seconds = tmp % 60;
            tmp = tmp / 60;
            long minutes = tmp % 60;
            long hours = tmp / 60;
            temp = String.format(Locale.ROOT, "%02d:%02d:%02d", hours, minutes, seconds);
        }

        return temp;
    }

    /**
     * コンテキストを取得.
     * @return コンテキスト
     */
    @Override
    public Context getContext() {
        return context;
    }
}
