/*
 * Base for send-list entries; each holds a key, a checked flag and a change listener, and the
 * class also supplies media helpers for album art, duration, thumbnails and decode options. A
 * static map shared by every instance keeps, per key, how many items exist and how many are
 * checked, and the fragments query it with keys such as "INTERNAL" and "SD". Items are counted
 * through incItemCount(key) or setKey, not by the constructors, and must be counted before
 * setChecked(true), because ItemCounter throws once checked exceeds items. The static totals sum
 * over all keys so that isCheckedAll can compare them.
 */
package jp.co.selletor.tjetservice.custom.view.menu;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.HashMap;
import java.util.Map;

import jp.co.selletor.tjetservice.TjetLog;

/**
 * ファイル一覧アイテム基底クラス.
 */
public abstract class SendFileItemBase {
	
	/** TAG */
    private static final String TAG = SendFileItemBase.class.getSimpleName();

    /** 画像サムネイルサイズ (横) */
	private static final int MINI_KIND_WIDTH  = 512;
	/** 画像サムネイルサイズ (縦) */
	private static final int MINI_KIND_HEIGHT = 384;
    
	/** チェック変更通知インターフェース */
    public interface OnCheckedChangeListener {
        
        /**
         * チェック変更通知
         */
        void onCheckedChanged(final boolean isChecked);
    }

 	/** アイテムカウンタ */
    private static class ItemCounter {
    	/** アイテムカウント */
    	private int itemCount;
    	/** チェック済みアイテムカウント */
    	private int checkedItemCount;
    	
    	/**
    	 * コンストラクタ
    	 */
    	public ItemCounter() {
    		init();
    	}
    	
    	/**
    	 * 初期化
    	 */
    	public void init() {
    		itemCount        = 0;
    		checkedItemCount = 0;
    	}
    	
    	/**
    	 * アイテムカウント
    	 * @return アイテムカウント
    	 */
    	public int getItemCount() {
    		return this.itemCount;
    	}
    	
    	/**
    	 * アイテムカウント＋１
    	 */
    	public void incItemCount() {
    		this.itemCount++;
    	}
    	
    	/**
    	 * アイテムカウント－１
    	 */
    	public void decItemCount() {
    		// Counts may not drop below zero; decrementing from 0 throws with -1 already stored in
    		// the field.
    		this.itemCount--;
    		if (this.itemCount < 0) {
    			throw new RuntimeException("itemCount=" + this.itemCount);
    		}
    	}
    	
    	/**
    	 * チェック済みアイテムカウント
    	 * @return チェック済みアイテムカウント
    	 */
    	public int getCheckedItemCount() {
    		return this.checkedItemCount;
    	}
    	
    	/**
    	 * チェック済みアイテムカウント＋１
    	 */
    	public void incCheckedItemCount() {
    		this.checkedItemCount++;
    		// Keeps checkedItemCount no greater than itemCount. With 2 items and 2 checked, one
    		// more increment makes 3 > 2 and throws, with the field already holding 3.
    		if (this.itemCount < this.checkedItemCount) {
    			throw new RuntimeException(
    					"itemCount=" + this.itemCount 
    					+ ", checkedItemCount=" + this.checkedItemCount);
    		}
    	}
    	
    	/**
    	 * チェック済みアイテムカウント－１
    	 */
    	public void decCheckedItemCount() {
    		this.checkedItemCount--;
    		if (this.checkedItemCount < 0) {
    			throw new RuntimeException(
    					"checkedItemCount=" + this.checkedItemCount);
    		}
    	}
    }
    
    /** MediaMetadataRetriever */
    private static final MediaMetadataRetriever MMR
    									= new MediaMetadataRetriever();
    
    /** キー情報 */
    private Object key;
    
    /** チェック状態 */
    private boolean checked = false;
        
    /** チェック変更通知インターフェース */
    private OnCheckedChangeListener onCheckedChangeListener;
    
	/**
	 * コンストラクタ
	 */
	public SendFileItemBase(final Object key, final boolean checked) {
		
		this.key     = key;
		this.checked = checked;
	}
    
	/**
	 * コンストラクタ
	 */
	public SendFileItemBase(final boolean checked) {
		
		this.key     = null;
		this.checked = checked;
	}
    
	/**
	 * キー情報を取得する。
	 */
    public Object getKey() {
    	return this.key;
    }

    /**
	 * キー情報を設定する。
	 */
    public void setKey(final Object key) {
    	
    	//
    	// 参照が同じ または キー名が同じ場合は処理しない
    	//
    	if (key == this.key || key.equals(this.key)) {
    		return;
    	}
    	
    	//
    	// キー情報を一時保持する。
    	//
    	Object temp = this.key;
    	
    	//
    	// キー情報を設定する。
    	//
    	this.key = key;
    	
    	//
    	// カウントする。
    	//
    	decItemCount(temp);
    	// The item count, and the checked count when checked, move from the old key to the new one.
    	if (this.checked) {
    		// temp's counter is present because decItemCount(temp) just looked it up or created
    		// it; if the old key had no counted items, that call has already thrown. Example: a
    		// checked item moving from A (3 items, 2 checked) to B (1, 0) leaves A at (2, 1) and B
    		// at (2, 1).
    		counter.get(temp).decCheckedItemCount();
    	}
    	// incItemCount registers the new key when it is absent, so the lookup below finds a
    	// counter. Raising the item count first keeps the checked increment within range.
    	incItemCount(key);
    	if (this.checked) {
    		counter.get(key).incCheckedItemCount();
    	}
    }

	/**
     * ID 取得.
     * @return ID
     */
    public abstract long getId();
    
	/**
     * ファイル名 取得.
     * @return ファイル名
     */
    public abstract String getFileName();
    
	/**
     * ファイル URI 取得.
     * @return ファイル URI
     */
    public Uri getFileUri() {
    	
    	//
    	// ファイル名を取得する。
    	//
    	String fileName = getFileName();
    	
    	//
    	// Uri に変換する。
    	//
    	final Uri uri = Uri.parse(fileName);
    	
    	// Uri.parse reads the file name as a URI string without encoding it, so a plain path
    	// becomes a scheme-less relative URI.
    	return uri;
    }
    
    /**
     * コンテキスト取得.
     * @return コンテキスト
     */
    public abstract Context getContext();
    
	/**
     * URI 取得.
     * @return URI
     */
    public abstract Uri getUri();
    
    /**
     * アイテム初期化.
     */
    public static void init() {

    	// Resets every registered key to zero without removing any. init(key) puts onto a key the
    	// map already holds, which does not change the map's structure, so iterating the entry set
    	// while it runs does not throw ConcurrentModificationException.
    	for (Map.Entry<Object, ItemCounter> cnt : counter.entrySet()) {
    		
    		init(cnt.getKey());
    	}
    }
    
    /**
     * アイテム初期化.
     */
    public static void init(final Object key) {

    	//
    	// アイテムカウンタを取得する。
    	//
    	ItemCounter cnt = counter.get(key);
    	// A key already mapped to a counter reuses it, and an absent key gets a new one. Either
    	// way the counter is zeroed and stored, so after this call the key is present with 0 items
    	// and 0 checked.
    	if (null == cnt && !counter.containsKey(key)) {
    		
    		//
    		// アイテムカウンタ作成
    		//
    		cnt = new ItemCounter();
    	}
    	
    	//
    	// 初期化
    	//
    	cnt.init();
    	
    	//
    	// アイテムカウンタ更新
    	//
    	counter.put(key, cnt);
    }
    
    /** キーごとのアイテムカウンタ */
    private static Map<Object, ItemCounter> counter = new HashMap<Object, ItemCounter>();
    
    /**
     * チェック状態 取得.
     * @return チェック状態
     */
    public boolean getChecked() {
    	
    	return this.checked;
    }

    /**
     * チェック状態 設定.
     * @param isChecked チェック状態
     */
    public void setChecked(final boolean isChecked) {
    	
    	// Counters move and the listener fires only on a real change, while the flag at the end is
    	// assigned either way. This path needs a non-null key with a counter already stored,
    	// because the log strings call toString() on the key. It also needs a listener set through
    	// setOnCheckedChangeListener; otherwise a NullPointerException results.
    	if (this.checked != isChecked) {
    		
    		//
    		// アイテムカウンタ取得
    		//
    		ItemCounter cnt = counter.get(this.key);
    		
    		//
    		// アイテムカウンタ設定
    		//
    		if (isChecked) {
    			TjetLog.d(TAG, "inc counter ("
    					+ cnt.getCheckedItemCount() 
    					+ ") HeaderInfo=" + this.key.toString());
    			cnt.incCheckedItemCount();
    		} else {
    			TjetLog.d(TAG, "dec counter ("
    					+ cnt.getCheckedItemCount() 
    					+ ") HeaderInfo=" + this.key.toString());
    			cnt.decCheckedItemCount();
    		}
    		
        	//
        	// アイテムカウンタ更新
        	//
    		counter.put(this.key, cnt);
    		
    		//
    		// チェック済みアイテムカウンタ設定
    		//
    		TjetLog.d(TAG, getCheckedCount(this.key) + "件、チェックされています");
    		
    		//
    		// チェック変更通知
    		//
    		this.onCheckedChangeListener.onCheckedChanged(isChecked);
    	}
    	
        //
        // チェック状態設定
        //
    	this.checked = isChecked;
    }
    
    /**
     * チェック済みアイテムカウント 取得 (全キー合計).
     */
    public static int getCheckedCount() {
    	
    	// Sums checked counts over every key; for example, INTERNAL with 2 checked and SD with 1
    	// gives 3.
    	int result = 0;
    	
    	for (Map.Entry<Object, ItemCounter> cnt : counter.entrySet()) {
    		result += cnt.getValue().getCheckedItemCount();
    	}
    	
    	return result;
    }
    
    /**
     * チェック済みアイテムカウント 取得.
     */
    public static int getCheckedCount(final Object key) {
    	
		//----------------------------------
		// アイテムカウンタ取得
		//----------------------------------
    	ItemCounter cnt = counter.get(key);
		// A query for an unknown key stores a new empty counter, so merely asking adds the key to
		// the map and, at zero, to later totals.
		if (null == cnt && !counter.containsKey(key)) {
			
			//----------------------------------
			// アイテムカウンタ作成
			//----------------------------------
			cnt = new ItemCounter();
			
			//----------------------------------
			// アイテムカウンタ更新
			//----------------------------------
	    	counter.put(key, cnt);
		}
    	
    	return cnt.getCheckedItemCount();
    }
    
    /**
     * アイテムカウント＋１.
     * @param key ヘッダ情報
     */
    public static void incItemCount(final Object key) {
    	
		//----------------------------------
		// アイテムカウンタ取得
		//----------------------------------
    	ItemCounter cnt = counter.get(key);
		// This is the same lookup-or-create step as in getCheckedCount(key), so the first item
		// counted under a key also registers that key.
		if (null == cnt && !counter.containsKey(key)) {
			
			//----------------------------------
			// アイテムカウンタ作成
			//----------------------------------
			cnt = new ItemCounter();
			
			//----------------------------------
			// アイテムカウンタ更新
			//----------------------------------
	    	counter.put(key, cnt);
		}
    	
		//----------------------------------
		// アイテムカウント＋１
		//----------------------------------
    	cnt.incItemCount();
    }
    
    /**
     * アイテムカウント－１.
     * @param key ヘッダ情報
     */
    public static void decItemCount(final Object key) {
    	
		//----------------------------------
		// アイテムカウンタ取得
		//----------------------------------
    	ItemCounter cnt = counter.get(key);
		// An unknown key gets a fresh counter here; the decrement below then takes it to -1 and
		// throws, and that counter stays stored.
		if (null == cnt && !counter.containsKey(key)) {
			
			//----------------------------------
			// アイテムカウンタ作成
			//----------------------------------
			cnt = new ItemCounter();
			
			//----------------------------------
			// アイテムカウンタ更新
			//----------------------------------
	    	counter.put(key, cnt);
		}
    	
		//----------------------------------
		// アイテムカウント－１
		//----------------------------------
    	cnt.decItemCount();
    }

    /**
     * アイテムカウント.
     * @return アイテムカウント
     */
    public static int getItemCount() {
    	
    	int result = 0;
    	
    	for (Map.Entry<Object, ItemCounter> cnt : counter.entrySet()) {
    		result += cnt.getValue().getItemCount();
    	}
    	
    	return result;
    }
    
    /**
     * すべて選択.
     * @return true:すべて選択
     */
    public static boolean isCheckedAll() {
    	
    	// Compares totals across all keys, not per key. With INTERNAL at 3 of 3 checked and SD at
    	// 0 of 2, the sums are 3 against 5, so the result is false. With nothing registered both
    	// sums are 0 and the result is true.
    	int checked = getCheckedCount();
    	int all     = getItemCount();
    	boolean result = (checked == all);
    	
    	return result;
    }
    
    /**
     * チェック変更通知インターフェース 設定
     * @param listener チェック変更通知インターフェース
     */
    public void setOnCheckedChangeListener(
    								final OnCheckedChangeListener listener) {
    	
    	this.onCheckedChangeListener = listener;
    }
    
	/**
     * アルバムアートワーク 取得.
     * @return アルバムアートワーク
     */
	public Bitmap getAlbumArtwork() {
		Bitmap result = null;
    	
		// Uses the single static MMR shared by all items, pointing it at this item's URI before
		// reading. A null embedded picture, or any RuntimeException from the retriever or the
		// decoder, yields null.
		try {
			final Context context    = getContext();
			final Uri     uri        = getUri();
	    	MMR.setDataSource(context, uri);
	    	byte[] mArtwork = MMR.getEmbeddedPicture();
			if (mArtwork != null) {
				result = BitmapFactory.decodeByteArray(
										mArtwork, 0, mArtwork.length);
			}
		} catch(RuntimeException e) {
			String fileName = getFileName(); 
			TjetLog.d(TAG, "album artwork error. [" + fileName + "]");
			result = null;
		}
		
		return result;
	}
	
	/**
     * 再生時間 取得.
     * @return ミリ秒
     */
	public Long getDuration() {
    	
		// -1 marks a missing duration. extractMetadata returns null when the key is absent, and
		// Long.parseLong(null) throws NumberFormatException, a RuntimeException, so that case also
		// ends at -1.
		Long result = -1L;
		
	    try {
			final Context context    = getContext();
			final Uri     uri        = getUri();
			MMR.setDataSource(context, uri);
	    	String duration = MMR.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
			result = Long.parseLong(duration);
	    } catch(RuntimeException e) {
			String fileName = getFileName(); 
			TjetLog.d(TAG, "duration error. [" + fileName + "]");
			result = -1L;
	    }
    	
    	return result;
	}

	/**
     * 画像サムネイル取得.
     * @param options 画像情報
     * @return サムネイル
     */
	public Bitmap getImageThumbnail(final BitmapFactory.Options options) {

		//
		// パラメータを取得
		//
		final long              id   = getId();
		// Looks up the MediaStore MINI_KIND thumbnail for the id from getId and passes the
		// caller's decode options through unchanged.
		final Context           ctx  = getContext();
		final ContentResolver   cr   = ctx.getContentResolver();
		
		//
		// サムネイルを取得
		//
		Bitmap result = MediaStore.Images.Thumbnails.getThumbnail(
				cr,
				id,
				MediaStore.Images.Thumbnails.MINI_KIND,
				options);
		
		return result;
	}

	/**
     * ビデオサムネイル取得.
     * @param options 画像情報
     * @return サムネイル
     */
	public Bitmap getVideoThumbnail(final BitmapFactory.Options options) {

		//
		// パラメータを取得
		//
		final long              id   = getId();
		// Same lookup as getImageThumbnail, but in the video thumbnail table.
		final Context           ctx  = getContext();
		final ContentResolver   cr   = ctx.getContentResolver();
		
		//
		// サムネイルを取得
		//
		Bitmap result = MediaStore.Video.Thumbnails.getThumbnail(
				cr,
				id,
				MediaStore.Video.Thumbnails.MINI_KIND,
				options);
		
		return result;
	}

    /**
	 * 縮尺値 計算.
	 *
	 * @param options ビットマップ設定
	 * @param originalW 横幅
	 * @param originalH 縦幅
	 * @return 縮尺率
	 */
	private static int calculateInSampleSize(final BitmapFactory.Options options,
			final int originalW, final int originalH) {
		
		// Returns 1 when the source already fits inside the target box. Otherwise the factor is
		// the fixed 384 height (landscape sources) or the fixed 512 width (portrait or square
		// sources) divided by the matching target side, so the source size only picks the branch.
		// Example: a 128 by 96 px target with a 4000 by 3000 source is landscape and gives
		// floor(384 / 96) = 4. A target height above 384 gives 0, which BitmapFactory treats as 1.
		final int srcH = options.outHeight;
		final int srcW = options.outWidth;
		final int inSampleSize;
		
		//
		// 指定サイズ以下の場合は画像はそのまま
		//
		if (srcH <= originalH && srcW <= originalW) {
			inSampleSize = 1;
			
		//
		// 横長画像：横長画像の縮尺値を設定する。
		//
		} else if (srcW > srcH) {
			inSampleSize = (int) Math.floor((float) MINI_KIND_HEIGHT / originalH);
			
		//
		// 縦長画像：縦長画像の縮尺値を設定する。
		//
		} else {
			inSampleSize = (int) Math.floor((float) MINI_KIND_WIDTH / originalW);
		}

		return inSampleSize;
	}
	
	/**
	 * ビットマップ設定 取得.
	 * @param idResW 画像横幅
	 * @param idResH 画像縦幅
	 * @return ビットマップ設定
	 */
	public BitmapFactory.Options getBitmapFactoryOptions(
					final int idResW, final int idResH) {

		final BitmapFactory.Options options =
				new BitmapFactory.Options();
		// The first pass with inJustDecodeBounds fills outWidth and outHeight without allocating
		// pixels; if the file cannot be decoded they are -1, and the sample size falls to 1. The
		// dimen ids are resolved to pixels as the target box. Clearing the flag at the end makes
		// the returned options ready for a real decode. getFileName is used here as a filesystem
		// path.
		options.inJustDecodeBounds = true;
		String fileName = getFileName();

		//
		// 画像ファイルを読み取り
		//
		BitmapFactory.decodeFile(fileName, options);
		final int width  =
				getContext().getResources().getDimensionPixelSize(idResW);
		final int height =
				getContext().getResources().getDimensionPixelSize(idResH);
		options.inSampleSize =
						calculateInSampleSize(options, width, height);
		options.inJustDecodeBounds = false;
		
		return options;
	}
	
	/**
     * 画像 取得.
     * @return 画像
     */
    public abstract Bitmap getBitmap();

    /**
     * 画像 取得.
     * @param idResW 画像横幅
     * @param idResH 画像縦幅
     * @return 画像
     */
    public abstract Bitmap getDefaultBitmap(final int idResW, final int idResH);

    /**
     * 画像 取得.
     * @param idResW 画像横幅
     * @param idResH 画像縦幅
     * @return 画像
     */
    public abstract Bitmap getNoImageBitmap(final int idResW, final int idResH);

}
