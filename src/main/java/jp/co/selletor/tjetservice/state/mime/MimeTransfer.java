/*
 * Base class for MIME-specific content handlers. create finds a MIME type (derived from a URI by
 * UriToMime, or passed in), asks MimeToFunc for the handler class name and instantiates it by
 * reflection, using MimeFuncOctetStream when that fails. Both create overloads write the type into
 * the static transMimeType, which pathToObjInfo and cursorToObjInfo later copy into TjetObjInfo.
 * create must therefore run before getObjInfo, and the most recent call to create decides the type
 * seen by every instance. getContent opens the data for sending, getAbsolutePath picks a save path
 * with a unique, length-limited name, and subclasses supply saveContent.
 */
package jp.co.selletor.tjetservice.state.mime;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

import jp.co.selletor.tjetservice.custom.Preferences;
import jp.co.selletor.tjetservice.state.TjetLog;
import jp.co.selletor.tjetservice.state.UnsupportedFileException;

/*****************************************************************************************************
 * 用途：One of MIME(and protocol) based Content interfaces.
 * その他：Each TransferJetObject should specify its MIME, Protocol,
 *         such as "text/plain", "content://", "file://", and "http://".
 *****************************************************************************************************/
public abstract class MimeTransfer {
	/**
	 * Static and shared across all instances; each create call overwrites it, so objects built
	 * later report the type from the latest create.
	 */
	static String transMimeType = null;
	
	/**
	 * Single static Preferences instance that every handler uses to read the save-folder setting.
	 */
	private static Preferences intentOpt_Pref = new Preferences();

	Uri contentsUri = null;
	
	/*************************************************************************************************
	 * 関数概要：Content URIから対応するMimeFuncを返す
	 *************************************************************************************************/
	public static MimeTransfer create(Uri uri, Context context){
		TjetLog.i("MimeTransfer", "create(uri, context)");
		// The type is resolved before transMimeType is set; if the provider query fails,
		// UnsupportedFileException propagates and the static field keeps its earlier value.
		String mime = UriToMime(uri, context);
		
		MimeToFunc m2f = new MimeToFunc();
		Class c;
		// Set before the class lookup so that fallback instances also see the resolved type.
		transMimeType = mime;

		try {
			// With the octet-stream key present, get never returns null; an unknown type such as
			// "model/x-foo" loads the MimeFuncOctetStream class by name.
			c = Class.forName(m2f.get(mime));										// MIMETypeに対応するFunctionのクラスを取得する
			TjetLog.i("MimeTransfer", "create() MimeFunction="+m2f.get(mime));
		} catch (ClassNotFoundException e) {
			TjetLog.e("MimeTransfer", "create() ClassNotFoundException:", e);		// 失敗したらoctet-streamを使う
			return new MimeFuncOctetStream();
		}
	
		MimeTransfer instance;
		try {		
			// Each class named in MimeToFunc must extend MimeTransfer and have an accessible
			// no-argument constructor. Otherwise newInstance fails and the catch blocks below
			// substitute MimeFuncOctetStream.
			instance = (MimeTransfer)c.newInstance();								// クラスのインスタンスを生成して返す
		} catch (InstantiationException e) {
			TjetLog.i("MimeTransfer", "create() InstantiationException:", e);
			instance = new MimeFuncOctetStream();		// インスタンス生成でNGの場合もoctet-streamを使う
		} catch (IllegalAccessException e) {
			TjetLog.e("MimeTransfer", "create() IllegalAccessException:", e);
			instance = new MimeFuncOctetStream();
		}
		
		return instance;
	}
	
	
	/*************************************************************************************************
	 * 関数概要：MIMETypeから対応するMimeFuncを返す
	 *************************************************************************************************/
	public static MimeTransfer create(String mime){
		// Same reflective lookup as the URI overload, but the caller supplies the MIME type
		// directly; a null or unlisted type resolves to the octet-stream handler.
		TjetLog.i("MimeTransfer", "create(mime)");
		Class c;
		transMimeType = mime;
		MimeToFunc m2f = new MimeToFunc();	
		
		try {
			c = Class.forName(m2f.get(mime));											// MIMETypeに対応するFunctionのクラスを取得する
			TjetLog.i("MimeTransfer", "create(mime) MimeFunction="+m2f.get(mime));
		} catch (ClassNotFoundException e) {
			TjetLog.e("MimeTransfer", "create(mime) ClassNotFoundException:", e);							// 失敗したらoctet-streamを使う
			return new MimeFuncOctetStream();
		}
		
		MimeTransfer instance;
		try {
			instance = (MimeTransfer)c.newInstance();									// クラスのインスタンスを生成して返す
		} catch (InstantiationException e) {
			TjetLog.i("MimeTransfer", "create(mime) InstantiationException:", e);			// インスタンス生成でNGの場合もoctet-streamを使う
			instance = new MimeFuncOctetStream();
		} catch (IllegalAccessException e) {
			TjetLog.e("MimeTransfer", "create(mime) IllegalAccessException:", e);							// 失敗したらoctet-streamを使う
			instance = new MimeFuncOctetStream();
		}

		return instance;
	}
	
	
	/*************************************************************************************************
	 * 関数概要：ContentURIからMIMETypeを返す
	 *************************************************************************************************/
	private static String UriToMime(Uri targetUri, Context context){
		// Resolves in a fixed order: a null URI gives octet-stream; the contacts authority gives
		// vCard; otherwise the provider's mime_type column, then the file extension, then a
		// contacts-URI prefix test, and finally octet-stream. Every path that does not throw
		// returns a non-null type.
		TjetLog.i("MimeTransfer", "UriToMime()");
		String MIME_TYPE = null;

		if (targetUri == null) {
			MIME_TYPE = "application/octet-stream";
		} else {
			String authority = targetUri.getAuthority();
			TjetLog.i("MimeTransfer","targetUri.getAuthority()="+authority);
			
			if ((null != authority) && (authority != "") && authority.equals("com.android.contacts")) {
				MIME_TYPE = "text/x-vcard";
				TjetLog.i("MimeTransfer", "MIME_TYPE="+MIME_TYPE);				
				
			} else {
				Cursor cursor = null;
				ContentResolver cr = context.getContentResolver();
				try {
					TjetLog.i("MimeTransfer", "uri="+targetUri);
					// A null projection returns all columns; only the first row's MIME_TYPE column
					// is used.
					cursor = cr.query(
					    targetUri, 
					    null, 
					    null, 
					    null,  
					    null );
					if (cursor != null) {
						if (cursor.moveToFirst()) {
							// A provider without a mime_type column leaves MIME_TYPE null, so the
							// extension fallback below runs.
							int mimeColumn = cursor.getColumnIndex(MediaStore.MediaColumns.MIME_TYPE);
							MIME_TYPE = (mimeColumn >= 0) ? cursor.getString(mimeColumn) : null;
							
							TjetLog.i("MimeTransfer", "MIME_TYPE="+MIME_TYPE);
							// An empty string is treated like a missing value so that the
							// extension lookup still runs.
							if (MIME_TYPE != null && !MIME_TYPE.isEmpty()) {
								// ok
							} else {
								MIME_TYPE = null;
							}
						}
					}
				} catch (Exception e) {
					TjetLog.w("MimeTransfer", "query("+targetUri+") or get MIME-Type failed.", e);
					// Any provider failure becomes UnsupportedFileException; the finally block
					// still closes the cursor before it propagates.
					throw new UnsupportedFileException();
				} finally {
			    	if (cursor != null) {
						cursor.close();
					}
				}
			
				if (MIME_TYPE == null) {
					// MIMEが取れない場合はファイル名の拡張子から判定する
					TjetLog.i("MimeTransfer", "targetUri.getLastPathSegment()");
					String fileName = targetUri.getLastPathSegment();
					
					TjetLog.i("MimeTransfer", "targetUri.getLastPathSegment()="+fileName);
					
					if (fileName != null) {
						// getLastPathSegment returns a decoded segment, so an encoded slash comes
						// back as "/". For example, "a%2Fb.mp3" becomes "a/b.mp3", and only
						// "b.mp3" is kept.
						String fileNamePathSplit[] = fileName.split("/");
						String lastName = fileNamePathSplit[fileNamePathSplit.length-1];
						String buf="";
						try {
							{
							/*
							 * WebBrowseでURLがURLエンコードされてない場合、
							 * 文字列''+'は、''%20'に変換しない.
							 * 文字列'-'は、uriから取得する時点で''%2d'に変換される.
							 * よってURLエンコード時に、文字列'-'を'%2d'に変換し、文字列'+'を'%20'に変換する.
							 */
							buf = URLEncoder.encode(lastName, "UTF-8");
							
							// URLEncoder leaves "-" alone and turns spaces into "+". For example,
							// "my song-1.mp3" encodes to "my+song-1.mp3", and these replacements
							// turn it into "my%20song%2d1.mp3". getFileExtensionFromUrl then
							// returns "mp3".
							buf = buf.replace("-", "%2d");
							buf = buf.replace("+", "%20");
							}
						} catch (UnsupportedEncodingException e1) {
							// On failure the whole decoded segment, not lastName, is used for the
							// extension lookup.
							buf = fileName;	
							TjetLog.i("MimeTransfer", "Exception(UnsupportedEncodingException) URLEncoder.encode()");
						}
						TjetLog.i("MimeTransfer", "Encoded fileName = " + buf);
						String extension = MimeTypeMap.getFileExtensionFromUrl(buf);
						// MimeTypeMap keys are lower case, and Locale.US keeps the lower-casing
						// independent of the device language. For example, "PHOTO.JPG" gives
						// "jpg", which maps to "image/jpeg".
						extension = extension.toLowerCase(Locale.US);
						// Returns null for an unknown or empty extension, which leaves the later
						// fallbacks to decide.
						MIME_TYPE = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
						TjetLog.i("MimeTransfer", "MIME_TYPE="+MIME_TYPE+"Extention="+extension);
					}
				}
				
				String stringUri = targetUri.toString();
				if (MIME_TYPE == null) {
					// Contact URIs whose provider gave no MIME type and that have no usable
					// extension are still sent as vCards.
					if (stringUri.startsWith(ContactsContract.Contacts.CONTENT_URI.toString())) {
						MIME_TYPE = "text/x-vcard";
						TjetLog.i("MimeTransfer", "MIME_TYPE="+MIME_TYPE);
					}
					else if (targetUri.getAuthority() == "com.android.contacts") {
						MIME_TYPE = "text/x-vcard";		
						TjetLog.i("MimeTransfer", "MIME_TYPE="+MIME_TYPE);
					}
				}
				
				if (MIME_TYPE == null) {
					// Last resort: the content is sent as opaque binary through the octet-stream
					// mapping.
					MIME_TYPE = "application/octet-stream";
					TjetLog.i("MimeTransfer", "MIME_TYPE="+MIME_TYPE);
				}
		    }
		}
		
		return MIME_TYPE;
	}
	
	
	/**
	 * Each MIME-specific subclass stores received data in its own way; saveContentCommon below
	 * only turns a path into a file URI.
	 */
	public abstract Uri saveContent(TjetObjInfo objInfo, String absolutePath, Context context);

	/*************************************************************************************************
	 * 関数概要：GetFile
	 *************************************************************************************************/
	public InputStream getContent(Uri targetUri, Context context)
														throws FileNotFoundException, IOException {
		InputStream content = null;
		
		// A null URI returns null. File and content schemes are opened through the
		// ContentResolver. Any other scheme sends the URI text itself as the data, encoded with
		// the default charset, which matches the size that uriToObjInfo computes.
		if ((targetUri != null)&&(targetUri.toString() != "")){
			ContentResolver content_resolver = context.getContentResolver();
			
			/* Content URI on file system */
			/* content URI with vnd.android.cursor.item/ */
			if (("file".equals(targetUri.getScheme())) || "content".equals(targetUri.getScheme())){ /* content URI on Android */
				content = content_resolver.openInputStream(targetUri);
			} else{
				// 上記以外の場合(URI文字列そのものをファイルデータとする)
				content = new ByteArrayInputStream(targetUri.toString().getBytes());	// uri文字列をバイトストリーム化
			}
		} 

		return content;
	}

	
	/*************************************************************************************************
	 * 関数概要：ContentURIからTjetObjInfo を取得
	 * 引数 
	 * ・targetUri：コンテントのURI
	 * ・ContentResolve：Uri解決するためのContentResolver
	 * 　その他：
	 *・queryでカーソルが取れる場合はカーソルから、
	 *  file URIの場合はパスから、それ以外はURI文字列から取得する。
	 *************************************************************************************************/
	public TjetObjInfo getObjInfo(Uri targetUri, ContentResolver resolver) {
		  // Chooses a source for the metadata: provider rows first, then the path for file URIs,
		  // then the URI text. A null URI yields a placeholder with size 0 and an empty name and
		  // type. A query exception is turned into UnsupportedFileException.
		  TjetObjInfo objInfo = null;

		  if ((targetUri != null)&&(targetUri.toString() != "")){
		  	TjetLog.i("getObjInfo start", "uri = " + targetUri.toString());
		  	
		  	Cursor cursor = null;
		  	
		  	try {
		  		cursor = resolver.query(targetUri, null, null, null, null);
		  	} catch (Exception e) {
		  		TjetLog.w("MimeTransfer", "query("+targetUri+") failed.", e);
				throw new UnsupportedFileException();
		  	}
		  	
		  	if (cursor != null) {
		  		TjetLog.i("getObjInfo", "From ContentResolver");
		  		try {
		  			objInfo = cursorToObjInfo(targetUri, cursor, resolver);
		  		} finally {
		  			// The finally block closes the cursor even if cursorToObjInfo throws;
		  			// cursorToObjInfo also closes it on its own normal paths.
		  			cursor.close();
		  		}
		  	} else {
		  		if ("file".equals(targetUri.getScheme())){
			  		TjetLog.i("getObjInfo", "From file extention");
		  			objInfo = pathToObjInfo(targetUri, resolver);				
		  		} else {
		  			// "file" 以外の場合(URI文字列自身をファイルにするイメージ)
			  		TjetLog.i("getObjInfo", "From uri string");
		  			objInfo =  uriToObjInfo(targetUri);
		  		}
		  	}
			TjetLog.i("getObjInfo", "getObjInfo exit objInfo=" + objInfo);
		  }else{
			  objInfo = new TjetObjInfo((byte)2, 0L, "", "", targetUri);
		  }
		  
		  return objInfo;
	}

	/*************************************************************************************************
	 * メソッド名：pathToObjInfo
	 * 詳細 ContentURIからTjetObjInfoを取得する
	 * 引数 ContentURIがfileのときに使う
	 *************************************************************************************************/
	protected TjetObjInfo pathToObjInfo(Uri targetUri, ContentResolver resolver) {
		// Used when the provider returns no cursor for a file URI. The name is the last element of
		// the path, the size comes from the asset descriptor and the type comes from
		// transMimeType. Returns null when the file cannot be opened or an IOException occurs
		// before the object is built.
		TjetObjInfo objInfo = null;
		
		fileExist:{
			try {
				String path = targetUri.getPath();	
				// パスの最後の要素をファイル名とする
				String pathSplit[] = path.split("/");
				TjetLog.i("getObjInfo", "path=" + path);
			    
			    	String targetName = pathSplit[pathSplit.length-1];
				TjetLog.i("getObjInfo", "targetName=" + targetName + ", mimeType="+transMimeType);
	
				AssetFileDescriptor afd = null;
				try {
					afd = resolver.openAssetFileDescriptor(targetUri, "r");
					// getLength can report AssetFileDescriptor.UNKNOWN_LENGTH (-1), and the value
					// is stored without a check.
					objInfo = new TjetObjInfo((byte)2, 
											afd.getLength(),
											targetName,
											transMimeType,
											targetUri,
											path);
				} catch (FileNotFoundException e) {
					TjetLog.e("getObjInfo", "open failed.", e);
					// The labelled break skips straight to the return with objInfo still null; the
					// finally block still runs first.
					break fileExist;
				} finally {
					if (afd!=null) {
						// If close throws, the outer catch logs the error, but objInfo has already
						// been built, so it is still returned.
						afd.close();
					}
				}
			} catch (IOException e) {
				TjetLog.e("getObjInfo", "getFileObjInfo() IOException:", e);
			}
		}
		return objInfo;
	}
 
	/*************************************************************************************************
	 * 関数概要：cursorToObjInfo
	 * 詳細：ContentURIからTjetObjInfoを取得する。
	 * 引数：Uri targetUri：コンテントのURI
	 * 引数：Cursor cursor：カーソル
	 * 引数：ContentResolver resolver：コンテントリゾルバ
	 * 戻り値：objInfo：TjetObjInfo
	 *************************************************************************************************/
	protected TjetObjInfo cursorToObjInfo(Uri targetUri, Cursor cursor, ContentResolver resolver) {

		// Reads only the first row; an empty cursor yields null. The path comes from the _data
		// column and the size from the file on disk. If _data is null, the display name and SIZE
		// column are used instead, but only when the content stream reports available bytes.
		TjetObjInfo objInfo = null;

		String path = null;
		long size = 0;
		
	  	if (cursor.moveToFirst())
		{
			try {
				path = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA)); // path
				if (path == null) {
					// Thrown so that control reaches the display-name fallback in the catch block
					// below.
					throw new IllegalStateException("_data is null");
				}
				try {
					File fl = new File(path);
					// File.length returns 0 for a missing file, so a stale _data path gives size 0
					// rather than an error.
					size = fl.length(); // length
				} catch (Exception e) {
					TjetLog.e("cursorToObjInfo", "Error Exception "+e);
					cursor.close();
					// A failure to read the file length ends up here, and the method returns null.
					return objInfo;
				}
			} catch (IllegalStateException e) {
				TjetLog.e("cursorToObjInfo", "cursorToObjInfo() IllegalStateException:", e);
				
				// _dataが取れない場合は表示名とサイズ列を使う
				path = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME)); // filename
				
				InputStream content = null;
				try {
					content = resolver.openInputStream(targetUri);

					int availablelen = content.available();
					if (availablelen == 0) {
						TjetLog.e("cursorToObjInfo", "cursorToObjInfo() throw Exception:", e);
						// Rethrowing lands in the catch(e2) block below, so content that reports
						// zero available bytes makes the method return null.
						throw e;
					}else{
						// The size is taken from the provider's SIZE column, not from the stream,
						// which is opened only to check that data is readable.
						size = cursor.getLong(cursor.getColumnIndex(MediaStore.MediaColumns.SIZE));
						content.close();
					}

				} catch (Exception e2) {
					TjetLog.e("cursorToObjInfo", "Error Exception "+e);
					if (content != null) {
						try {
							content.close();
						} catch (IOException e3) {
							TjetLog.e("cursorToObjInfo", "close failed "+e3);
						}
					}
					cursor.close();
					return objInfo;
				}
			}

			// When path holds a display name without "/", the split returns the whole name
			// unchanged.
			String fileNamePathSplit[] = path.split("/");
	    	String fileName = fileNamePathSplit[fileNamePathSplit.length-1];
			TjetLog.i("cursorToObjInfo", " path=" + path + ", targetName=" + fileName
					+ ", mimeType=" + transMimeType
					+ ", size=" + size);
		    objInfo = new TjetObjInfo((byte)2,   //!-- その他
					    size,
					    fileName,
					    transMimeType,
					    targetUri,
					    path);
		    cursor.close();
		}

		return objInfo;
	}

	/*************************************************************************************************
	 * メソッド名：uriToObjInfo
	 * 詳細     ：ContentURIからTjetObjInfoを取得する
	 * 引数    ：ContentURI そのものを転送データとしたいときに使う
	 *************************************************************************************************/
	protected TjetObjInfo uriToObjInfo(Uri targetUri) {
		TjetObjInfo objInfo = null;

		// The generated name and text/plain type describe the URI string itself as the payload.
		// The size is its byte count, so a 20-character ASCII URI gives size 20, matching what
		// getContent streams for non-file, non-content schemes.
		String targetName = TransferJetFileName.getDtName("TJet", "txt");
		String mimeType = "text/plain";
		long size = targetUri.toString().getBytes().length;
		objInfo = new TjetObjInfo((byte)2,
				size, 
				targetName,
				mimeType,
				targetUri );

		TjetLog.i("uriToObjInfo",
						"targetName=" + targetName
						+ ", mimeType=" + mimeType
						+ "(" + transMimeType + "), size=" + size);

		return objInfo;
	}
	
	/*************************************************************************************************
	 * 関数概要：getAbsolutePath
	 * 引数
	 * ・Context context			：コンテキスト
	 * ・String filename			：ファイル名
	 * ・String mimeType			：MIMETYPE
	 * 戻り値文字列：absolutePath		：絶対パス名
	 *************************************************************************************************/
	public String getAbsolutePath(Context context,
										String filename, String mimeType) {
		File saveDir;
		
		String pref = intentOpt_Pref.getPreference_INTENTOPT_SAVEFOLDER(context);
		// A preference starting with "/" is used as an absolute directory. Otherwise it is passed
		// as a public-directory type name. A null filename is replaced in both branches.
		if (filename==null) {
			filename = "QUERY_FAILED";
		}
		if (pref.startsWith("/")) {
			saveDir = new File(pref);
		} else {
			saveDir = Environment.getExternalStoragePublicDirectory(pref);			
		}
		// If the save folder preference is "Download", the directory is the public Download
		// folder; if it is "/sdcard/tj", that path is used directly.
		return getAbsolutePathCommon(filename, mimeType, saveDir);
	}

	public Uri saveContentCommon(TjetObjInfo objInfo, String absolutePath, Context context, Uri uri){
		// Only builds a file: URI for the chosen path; nothing is written here.
		Uri saveUri = Uri.fromFile(new File(absolutePath));
		TjetLog.i("saveContentCommon", "saveUri=" + saveUri.toString());
		return saveUri;
	}

	public String getAbsolutePathCommon(String filename, String mimeType, File saveDir) {
		String absolutePath;
		
		char point = '.';
		
		// A missing folder is created. A plain file at that path, or a failed mkdirs, makes the
		// method return null.
		if ((!saveDir.exists() || !saveDir.isDirectory())
		   && !saveDir.mkdirs()){
			TjetLog.e("getAbsolutePath",
							" mkdirs err. return null. " + saveDir.getAbsolutePath());
			absolutePath = null;
			
		}else{
			
			// パスの最後の要素のみをファイル名とする
			filename = new File(filename).getName();
			int idx = filename.lastIndexOf(point);
			// Splits at the last dot. "photo.jpg" gives "photo" and "jpg", "README" gives "README"
			// and "", and ".bashrc" (dot at index 0) gives "" and "bashrc".
			String baseFileName = (idx >= 0) ? filename.substring(0, idx) : filename; 
			String extFileName = (idx >= 0) ? filename.substring(idx + 1) : ""; 
			if(extFileName.equals("") && idx > 0){
				// A name ending in a dot, such as "name.", gets "." as its extension so that the
				// trailing dot is not lost.
				extFileName = ".";
			}
	
			// The base name and extension are passed separately along with the directory; an empty
			// result counts as failure.
			String createFileName = TransferJetFileName.getNameDupChk(baseFileName, extFileName, saveDir.getAbsolutePath()); //extFileName
	
			if (createFileName == ""){
				TjetLog.e("getAbsolutePath", " createFileName err. return null");
								
				absolutePath = null;
			} else{
					TjetLog.d("getAbsolutePath", " length = " + createFileName.getBytes().length);
	
					// The limit is counted in bytes of the default encoding, not in characters, so
					// names with multi-byte characters reach it sooner.
					if (createFileName.getBytes().length > 255){
						
						TjetLog.i("getAbsolutePath", "filename is over 255Bytes");
						// 拡張子を残してベース名を1文字ずつ短くする
						int j = (idx >= 0) ? idx : filename.length();
						// Trims the base name one character at a time from the original name until
						// base, dot and extension fit in 252 bytes. For example, with "jpg" the
						// base may keep at most 248 bytes.
						while (baseFileName.getBytes().length + 1 + extFileName.getBytes().length > (255-3)){
							j--;
							baseFileName = filename.substring(0, j);
						}

						createFileName = TransferJetFileName.getNameDupChk(baseFileName, extFileName, saveDir.getAbsolutePath()); //extFileName

						
						// The name is checked again after the second duplicate check, because that
						// step can make it longer than the trimmed base.
						if (createFileName.getBytes().length > 255){
							TjetLog.e("getAbsolutePath",
														" createFileName retry err. return null filename = " + createFileName);
							return null;
						}
					}
		
					File getFile = new File(saveDir, createFileName);
					// Rejects any name whose canonical parent is not exactly saveDir, for example
					// one that resolves through a link to another directory.
					if (!isInDirectory(saveDir, getFile)) {
						TjetLog.e("getAbsolutePath", " createFileName err. return null");
						return null;
					}
					absolutePath = getFile.getAbsolutePath();
					TjetLog.i("getAbsolutePath", " Exit absolutePath=" + absolutePath);
			}
		}
	
		return absolutePath;
	}

	/**
	 * Compares canonical forms so that links and ".." are resolved first; if canonicalisation
	 * fails, the result is false and the caller returns null.
	 */
	private static boolean isInDirectory(File dir, File file) {
		try {
			File parent = file.getCanonicalFile().getParentFile();
			return parent != null && parent.equals(dir.getCanonicalFile());
		} catch (IOException e) {
			return false;
		}
	}
}
