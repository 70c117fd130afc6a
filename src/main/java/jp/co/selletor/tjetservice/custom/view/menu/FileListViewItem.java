/*
 * Wraps one media store row (id, full path, media type) as a selectable list entry, builds its
 * content URI from the id, and asks the filesystem each time whether the path exists or is a
 * directory. The constructor reads the cursor's current row and raises the shared per-key item
 * count only for existing regular files, so folders and vanished paths are not counted. getBitmap
 * picks an icon by folder state first, then media type, then a MIME type guessed from the file
 * extension.
 */
package jp.co.selletor.tjetservice.custom.view.menu;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.Arrays;
import java.util.Locale;

import jp.co.selletor.transferjetutility.R;

/**
 * ファイルリスト情報クラス
 *メディアDBから取得されたレコードセットとLocalStrageから取得されたレコード情報を持つ
 */
public class FileListViewItem extends SendFileItemBase {

	/** MS-WordのMIMEタイプ */
	private static final String[] WORD_MIME = {"application/msword",
			"application/vnd.openxmlformats-officedocument.wordprocessingml.document"};
	/** MS-ExcelのMIMEタイプ */
	private static final String[] EXCEL_MIME = {"application/vnd.ms-excel",
			"application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"};
	/** MS-PowerPointのMIMEタイプ */
	private static final String[] PPT_MIME = {"application/vnd.ms-powerpoint",
			"application/vnd.openxmlformats-officedocument.presentationml.presentation"};
	/** PDFのMIMEタイプ */
	private static final String[] PDF_MIME = {"application/pdf"};

	/** ID */
	private long id;

    /** URI */
    private Uri mUri;

    /** ファイルのフルパス */
    private String mFileName;

    /** メディアタイプ */
    private final int mediaType;

	/** Application Context */
	private Context context = null;

	/**
	 * コンストラクタ
	 */
	public FileListViewItem(Context context, Object itemKey, Cursor cursor){
        super(itemKey, false);

		this.context = context;

        // ID設定
		int cursor_id = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns._ID);
        // _ID must exist (getColumnIndexOrThrow); the other columns are read with getColumnIndex.
        id = cursor.getLong(cursor_id);

        // URI
        mUri = MediaStore.Files.getContentUri("external", id);
        if (null == mUri) {
            // Uri.EMPTY lets the fragment filter items with equals instead of a null check.
            mUri = Uri.EMPTY;
        }

        // ファイル名
        mFileName = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA));
        if (null == mFileName) {
        	// An empty path keeps the File checks from getting null; such an item counts as
        	// missing.
        	mFileName = "";
        }

        // メディアタイプ
        mediaType = cursor.getInt(cursor.getColumnIndex(MediaStore.Files.FileColumns.MEDIA_TYPE));

        Boolean result = isExistsItem();
        // Only existing regular files add to the count; folders and missing paths do not.
        if (Boolean.TRUE.equals(result)){
        	super.incItemCount(itemKey);
        }
    }

    @Override
    public Uri getUri() {
        return mUri;
    }

    @Override
    public long getId(){
    	return id;
    }

    /**
     * URIからMIMEタイプを取得する
     */
    public String getMimeType(){
		// Asks the content resolver for the type of the item's URI; getMimeType(String) below
		// guesses from the extension instead.
		return this.context.getContentResolver().getType(mUri);
    }

    /**
     * 対象が存在、かつフォルダ状態かどうかを取得する。
     * @return true : 対象が存在、かつフォルダ状態 / false : 対象が存在しないか、ファイル状態
     */
    public boolean isDirectory(){
		// Checked on disk at each call; a missing path gives false.
		File file = new File(mFileName);
		return file.isDirectory();
    }

    /**
     * 対象が存在、かつファイル状態かどうかを取得する。
     * @return null: 対象が存在しない true : 対象が存在、かつファイル状態 / false:対象が存在、かつフォルダ状態
     */
    public Boolean isExistsItem(){
		File file = new File(mFileName);
		boolean ex = file.exists();
		if (ex == false){
			return null;
		} else {
			// Reached only when the path exists, so FALSE means an existing directory.
			return !file.isDirectory();
		}
    }

    @Override
    public Bitmap getDefaultBitmap(int w, int h) {
        // Returns null here, so the last fallback in getBitmap can still leave the result null.
        return null;
    }

    @Override
    public Bitmap getNoImageBitmap(int w, int h) {
        return null;
    }

	@Override
	public String getFileName() {
		return mFileName;
	}

    @Override
    public Bitmap getBitmap() {

    	Bitmap bitmap = null;
    	// フォルダの場合
		if(isDirectory()){
	    	// Folder state is tested before media type, so a directory always gets the folder
	    	// icon.
	    	bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.img_list_thum_folder);

		// ファイルの場合
		} else if(mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE){
            //	画像のサムネイル
        	BitmapFactory.Options options = new BitmapFactory.Options();
        	// Sizes the decode from the list item width and height dimension resources.
        	options = getBitmapFactoryOptions(R.dimen.list_view_item_image_width, R.dimen.list_view_item_image_height);
			// A null thumbnail falls back to the generic icon.
			bitmap = getImageThumbnail(options);
			if (bitmap == null){
		    	bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.img_list_thum_other);
			}
		} else if(mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO){
            //	動画のサムネイル
        	BitmapFactory.Options options = new BitmapFactory.Options();
        	options = getBitmapFactoryOptions(R.dimen.list_view_item_image_width, R.dimen.list_view_item_image_height);
			bitmap = getVideoThumbnail(options);
			if (bitmap == null){
		    	bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.img_list_thum_other);
			}
		} else if(mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO){
	    	// 音楽ファイルのアートワーク
			bitmap = getAlbumArtwork();
			if (bitmap == null){
				bitmap =BitmapFactory.decodeResource(context.getResources(), R.drawable.img_list_thum_music);
			}
		} else {
			// Non-media files are matched by extension MIME type against the Word, Excel,
			// PowerPoint and PDF tables.
			String mime = getMimeType(mFileName);
			if (Arrays.asList(WORD_MIME).contains(mime)){
		    	bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.img_list_thum_document);
			} else if (Arrays.asList(EXCEL_MIME).contains(mime)){
		    	bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.img_list_thum_excel);
			} else if (Arrays.asList(PPT_MIME).contains(mime)){
		    	bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.img_list_thum_ppt);
			} else if (Arrays.asList(PDF_MIME).contains(mime)){
		    	bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.img_list_thum_pdf);
			} else{
		    	bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.img_list_thum_other);
			}
		}

        // Only reached if a decode returned null.
        if (bitmap == null) {
            // デフォルト画像をセット
            bitmap = getNoImageBitmap(0,0);
        }

        return bitmap;
    }

	/**
	 * ファイル名からMIMEタイプを取得する
	 * @param filePath ファイルパス
	 * @return MIMEタイプ
	 */
	public String getMimeType(String filePath) {
		String mimeType = null;
		String ext = null;
		int idx = filePath.lastIndexOf(".");
		// idx > 0 means a dot at index 0 yields no extension; a trailing dot yields an empty one,
		// and both give null. Example: "/sdcard/Report.DOCX" gives "DOCX", looked up as "docx".
		if (idx > 0){
			ext = filePath.substring(idx + 1);
		}

		if (ext != null && !ext.isEmpty()) {
			MimeTypeMap mime = MimeTypeMap.getSingleton();
			mimeType = mime.getMimeTypeFromExtension(ext.toLowerCase(Locale.ROOT));
		}
		return mimeType;
	}

    @Override
    public Context getContext() {
		return this.context;
    }
}
