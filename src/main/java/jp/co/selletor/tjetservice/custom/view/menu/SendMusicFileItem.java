/*
 * Models one row of a music list drawn from the device's audio media store: either a header row or
 * an item row whose id, content URI, title and file path come from a cursor. Each row's key is a
 * SendMusicHeaderInfo holding artist, album and a MomentType. Equality, hashing and ordering of
 * rows all go through that key. The moment type picks whether the album or the artist field groups
 * and sorts rows, and setKey swaps in a copy of the key with a new type. Thumbnail bitmaps are
 * decoded once into static fields and scaled to a fresh bitmap on each request.
 */
package jp.co.selletor.tjetservice.custom.view.menu;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio.Media;

import java.io.File;

import jp.co.selletor.tjetservice.TjetLog;
import jp.co.selletor.transferjetutility.R;

/**
 *
 * 送信する音楽データ情報のクラス.<br />
 * モーメント種別とIDはkey(SendFileItemBaseのそのフィールド)で管理すること。
 *
 */
public class SendMusicFileItem extends SendFileItemBase  implements
		Comparable<SendMusicFileItem> {

	/**
	 * Tag passed to every debug log call in this class.
	 */
	private static final String TAG = SendMusicFileItem.class.getSimpleName();

	private Context context;
	private final ItemType type;
	private long id;
	private Uri uri;
	private String title;
	private String filename;

	/**
	 * Both bitmaps are static, so they are shared by all instances. The first instance to ask
	 * decodes them with its own context, and later calls only scale them.
	 */
	private static Bitmap bitmapDefault = null;
	private static Bitmap bitmapNoImage = null;

	/**
	 * カーソルからモーメントのヘッダ情報を取得する。<br />
	 * ★注意★<br />
	 * カーソルの位置変更は行わない
	 *
	 * @param id
	 * @param cursor
	 * @param type
	 * @return
	 */
	public static HeaderInfo<MomentType> getHeaderInfo(final long id,
			final Cursor cursor, final MomentType type) {

		// Reads the artist and album at the cursor's current position, so the caller must move the
		// cursor first. Null column values become "" and a null type becomes ALBUM inside the
		// SendMusicHeaderInfo constructor.
		final String artist = cursor.getString(cursor
				.getColumnIndex(Media.ARTIST));
		final String album = cursor.getString(cursor
				.getColumnIndex(Media.ALBUM));

		return new SendMusicHeaderInfo(id, artist, album, type);
	}

	/**
	 * 入力情報からモーメント情報を構築する
	 *
	 * @param context
	 * @param typeKeyStr
	 */
	public SendMusicFileItem(Context context, Object typeKeyStr /*カスタムキー型のオブジェクト*/ ) {

		// Header rows are built without a cursor, so id stays 0 and uri, title and filename stay
		// null.
		super(typeKeyStr /*カスタムキー型のオブジェクト*/,false);

		type = ItemType.HEADER;

		this.context = context;
	}

	/**
	 * 入力情報からファイル情報を構築する
	 * @param context
	 * @param typeKeyStr
	 * @param cursor
	 */
	public SendMusicFileItem(Context context, Object typeKeyStr, Cursor cursor) {

		super(typeKeyStr,false);

		//アイテム数カウントアップ
		incItemCount(typeKeyStr);

		type = ItemType.ITEM;

		this.context = context;

		// The id column is looked up with getColumnIndexOrThrow, so a cursor without _ID throws
		// IllegalArgumentException. Title and data use getColumnIndex instead.
		id = cursor.getLong(cursor.getColumnIndexOrThrow(Media._ID));

		// Appends the row id to the external audio content URI; for example, id 42 gives that base
		// URI followed by "/42".
		uri = ContentUris.withAppendedId(
				MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);
		// Falls back to Uri.EMPTY so that getUri does not return null for an item row.
		if (uri == null) {
			uri = Uri.EMPTY;
		}

		// A null title is stored as "", and getTitle later replaces an empty title with the file
		// name.
		title = cursor.getString(cursor.getColumnIndex(Media.TITLE));
		if (title == null) {
			title = "";
		}
		// Media.DATA holds the file's full path. Null becomes "", so getFileName and
		// getSimpleFilename return "" instead of failing.
		filename = cursor.getString(cursor.getColumnIndex(Media.DATA));
		if (filename == null) {
			filename = "";
		}
		TjetLog.d(TAG, "コンストラクタ");
	}

	/**
	 * アイテムのデフォルトBitmapを取得する
	 * @param height
	 * @param width
	 * @return
	 */
	@Override
	public Bitmap getDefaultBitmap(int height,int width){
		// Decoded only on the first call; later calls reuse the static bitmap.
		if(bitmapDefault == null){
			bitmapDefault = BitmapFactory.decodeResource(context.getResources(), R.drawable.img_list_thum_music);
		}

		// Returns a new scaled bitmap each time and leaves the cached original unchanged. Note
		// that width comes before height here, unlike the parameter order.
		Bitmap bitdef = Bitmap.createScaledBitmap(bitmapDefault, width, height, false);

		return bitdef;
	}

	/**
	 * アイテムのno imageBitmapを取得する
	 * @param height
	 * @param width
	 * @return
	 */
	@Override
	public Bitmap getNoImageBitmap(int height,int width){
		// Loaded from the same drawable as the default bitmap, so both images look alike.
		if(bitmapNoImage == null){
			bitmapNoImage = BitmapFactory.decodeResource(context.getResources(), R.drawable.img_list_thum_music);
		}

		Bitmap bitnoimg = Bitmap.createScaledBitmap(bitmapNoImage, width, height, false);

		return bitnoimg;
	}

	/**
	 * アイテムのBitmapを取得する
	 * @return
	 */
	@Override
	public Bitmap getBitmap(){
		// Delegates to getAlbumArtwork.
		return getAlbumArtwork();
	}

	/**
	 * ヘッダのキーを最新の状態にリペアする(モーメント種別の変更するときに使用する).<br />
	 * kindは{@link SendMusicHeaderInfo#createHeaderInfoByMomentType(MomentType)}を使用すること。<br />
	 * 上記メソッドのモーメント種別に変更されるが id と filename は変わらない
	 *
	 * @param key
	 */
	@Override
	public void setKey(Object key) {

		// Only a MomentType is accepted, and anything else throws. The current key must already be
		// a SendMusicHeaderInfo, otherwise the cast below fails.
		if (!(key instanceof MomentType)) {
			throw new RuntimeException("unexpected key-type");
		}
		// ★注意★：ここでのキーは モーメント種別 により変更される。
		final SendMusicHeaderInfo headerOld = (SendMusicHeaderInfo)getKey();
		// The new key keeps id, artist and album but is built by the public constructor, so its
		// isHeader is false even if the old key was a header key.
		final SendMusicHeaderInfo headerNew = headerOld.createHeaderInfoByMomentType((MomentType)key);

		super.setKey(headerNew);
	}

	/**
	 * ファイル名(フルパス)を取得する
	 *
	 * @return
	 */
	@Override
	public String getFileName() {
		return filename;
	}

	/**
	 * uriを取得する
	 * @return
	 */
	@Override
	public Uri getUri(){
		return uri;
	}

	/**
	 * IDを取得する
	 * @return
	 */
	@Override
	public long getId() {
		return id;
	}

	/**
	 * 音楽タイトルを取得する
	 *
	 * @return
	 */
	public String getTitle() {
		// An empty or null title falls back to the file name without its directory. For example,
		// title "" with filename "/sdcard/Music/a.mp3" gives "a.mp3".
		return (title == null) ? getSimpleFilename()
				: (title.length() == 0) ? getSimpleFilename() : title;
	}

	/**
	 * アーティストを取得する
	 *
	 * @return
	 */
	public String getArtist() {
		// Artist and album are read from the key, not from fields of this item.
		return ((SendMusicHeaderInfo)getKey()).getArtist();
	}

	/**
	 * アルバムを取得する
	 *
	 * @return
	 */
	public String getAlbum() {
		return ((SendMusicHeaderInfo)getKey()).getAlbum();
	}

	/**
	 * ファイル名を取得する
	 *
	 * @return
	 */
	public String getFilename() {
		return filename;
	}

	/**
	 * 簡易ファイル名を取得する
	 *
	 * @return
	 */
	public String getSimpleFilename() {
		// File.getName returns the part after the last separator; an empty filename gives "".
		return new File(filename).getName();
	}

	/**
	 * タイプが{@link ItemType#HEADER}かどうかを取得する
	 *
	 * @return
	 */
	public boolean isHeader() {
		return ItemType.HEADER == type;
	}

	/**
	 * タイプが{@link ItemType#ITEM}かどうかを取得する
	 *
	 * @return
	 */
	public boolean isItem() {
		return ItemType.ITEM == type;
	}

	/**
	 * Row order is the key order, so sorting follows the album or artist rules in
	 * SendMusicHeaderInfo.compareTo.
	 */
	@Override
	public int compareTo(SendMusicFileItem _obj) {
		final SendMusicHeaderInfo delegator = (SendMusicHeaderInfo)getKey();
		final SendMusicHeaderInfo delegate = (SendMusicHeaderInfo)_obj.getKey();
		return delegator.compareTo(delegate);
	}

	@Override
	public Context getContext() {
		return context;
	}

	/**
	 * 種別
	 *
	 */
	enum ItemType {
		/** ヘッダ情報 */
		HEADER,
		/** アイテム情報 */
		ITEM
	}

	/**
	 * Selects which field, album or artist, rows are grouped and ordered by.
	 */
	public enum MomentType {
		/** アーティスト */
		ARTIST,
		/** アルバム */
		ALBUM
	};

	/**
	 *
	 * ＜概要＞
	 * 音楽データ表示用ヘッダ情報
	 *
	 */
	public static class SendMusicHeaderInfo implements
			HeaderInfo<MomentType> {

		/**
		 * After construction id is never null (default 0), and artist and album are never null
		 * (default "").
		 */
		private final Long id;
		private final String artist;
		private final String album;

		private MomentType type;
		/**
		 * Compared as a Boolean in compareTo, where false sorts before true, so within one group
		 * the item keys come before the header key.
		 */
		private final Boolean isHeader;

		/**
		 * 親からの変更用コンストラクタ<br />
		 *
		 * @param id
		 * @param artist
		 * @param album
		 * @param type
		 * @param isHeader
		 */
		private SendMusicHeaderInfo(final Long id, final String artist,
				final String album, final MomentType type, final boolean isHeader) {
			// The only constructor that can set isHeader to true; createHeaderByHeaderInfo uses
			// it.
			this.id = (id == null) ? 0L : id;
			this.artist = (artist == null) ? "" : artist;
			this.album = (album == null) ? "" : album;
			this.type = (type == null) ? MomentType.ALBUM : type;
			this.isHeader = isHeader;
		}

		/**
		 * コンストラクタ
		 *
		 * @param id
		 * @param artist
		 * @param album
		 * @param type
		 */
		public SendMusicHeaderInfo(final Long id, final String artist,
				final String album, final MomentType type) {
			this.id = (id == null) ? 0L : id;
			this.artist = (artist == null) ? "" : artist;
			this.album = (album == null) ? "" : album;
			this.type = (type == null) ? MomentType.ALBUM : type;
			this.isHeader = false;
		}

		/* (非 Javadoc)
		 * @see HeaderInfo#createHeaderByHeaderInfo()
		 */
		@Override
		public HeaderInfo<MomentType> createHeaderByHeaderInfo() {
			// The header copy has id 0 and isHeader true, and keeps this key's artist, album and
			// type.
			return new SendMusicHeaderInfo(0L, artist, album, this.type, true);
		}

		/* (非 Javadoc)
		 * @see HeaderInfo#createHeaderInfoByMomentType(MomentType)
		 */
		@Override
		public SendMusicHeaderInfo createHeaderInfoByMomentType(
				final MomentType type) {
			// Built through the public constructor, so the copy's isHeader is always false.
			return new SendMusicHeaderInfo(this.id, this.artist, this.album,
					type);
		}

		@Override
		public int hashCode() {
			// Hashes only the grouping field picked by type, which matches equals. Two ALBUM keys
			// with album "A" but different artists get the same hash.
			int hash = 31;
			if (MomentType.ALBUM.equals(this.type)) {
				hash += this.album.hashCode();
			} else {
				hash += this.artist.hashCode();
			}
			return hash;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (!(obj instanceof SendMusicHeaderInfo))
				return false;
			SendMusicHeaderInfo other = (SendMusicHeaderInfo) obj;
			boolean result = false;
			// Only the grouping field and the type are compared; id and isHeader are ignored. A
			// header key and an item key with the same album and type ALBUM are therefore equal.
			if(MomentType.ALBUM.equals(this.type)){
				if(!album.equals(other.album)){
					result = false;
				}else if(type == null){
					result = other.type == null;
				}else{
					result = type.equals(other.type);
				}
			} else {
				if(!artist.equals(other.artist)){
					result = false;
				}else if(type == null){
					result = other.type == null;
				}else{
					result = type.equals(other.type);
				}
			}
			return result;
		}

		@Override
		public int compareTo(HeaderInfo<MomentType> _obj) {
			final SendMusicHeaderInfo delegator = this;
			final SendMusicHeaderInfo delegate = (SendMusicHeaderInfo)_obj;
			// Overwritten on every path below.
			int ret = Integer.MAX_VALUE;

			// ヘッダを比較する
			final int album = delegator.album.compareTo(delegate.album);
			final int artist = delegator.artist.compareTo(delegate.artist);
			final int header = delegator.isHeader.compareTo(delegate.isHeader);

			// 同じグループ内ではヘッダ有無の比較結果を使う
			if (MomentType.ALBUM.equals(delegator.type)) {
				// With type ALBUM, albums "A" and "B" give a negative result. With the same album,
				// an item compared to a header gives false.compareTo(true), which is -1, so the
				// item comes first.
				ret = (album == 0) ? header : album;
			} else if (MomentType.ARTIST.equals(delegator.type)) {
				ret = (artist == 0) ? header : artist;
			} else {
				ret = 0;
			}
			return ret;
		}

		@Override
		public String toString() {
			// The string includes hashCode, which shows the grouping hash used by collections.
			return "id=" + id + ", artist=" + artist + ", album=" + album + ", type="
					+ type + ", isHeader=" + isHeader +", hashCode=" + hashCode();
		}

		@Override
		public MomentType getMomentType() {
			return type;
		}

		public Long getId() {
			return id;
		}

		public String getArtist() {
			return artist;
		}

		public String getAlbum() {
			return album;
		}

		/* (非 Javadoc)
		 * @see HeaderInfo#getMomentString()
		 */
		@Override
		public String getMomentString() {
			return getMomentString(this.type);
		}

		/* (非 Javadoc)
		 * @see HeaderInfo#getMomentString(java.lang.Object)
		 */
		@Override
		public String getMomentString(MomentType type) {
			// Returns "" for a null type.
			if (MomentType.ALBUM.equals(type)) {
				return this.album;
			} else if (MomentType.ARTIST.equals(type)) {
				return this.artist;
			} else {
				return "";
			}
		}
	}
}
