/*
 * Maps MIME type strings to the fully qualified names of handler classes in this package, using a
 * static table filled once when the class is loaded. get returns the class name for a type and
 * uses the "application/octet-stream" entry for any type that is not a key. MimeTransfer.create
 * loads the returned name by reflection, so every value here must name a loadable class. Keys are
 * matched as exact strings, so case, spacing and any parameters all count.
 */
package jp.co.selletor.tjetservice.state.mime;

import java.util.HashMap;

import jp.co.selletor.tjetservice.state.TjetLog;

/*****************************************************************************************************
 * 用途：MIME種別別機能設定クラス
 *****************************************************************************************************/
public final class MimeToFunc{
	
	//! @var (class var) MIME種別IF
	static HashMap<String, String> mimemap = new HashMap<String, String>();
	static {
		// image
		mimemap.put("image/jpeg", "jp.co.selletor.tjetservice.state.mime.MimeFuncImage");
		// Every image type goes to the same image handler; adding a format only needs another key,
		// as long as the handler can deal with it.
		mimemap.put("image/jpg", "jp.co.selletor.tjetservice.state.mime.MimeFuncImage");
		mimemap.put("image/gif", "jp.co.selletor.tjetservice.state.mime.MimeFuncImage");
		mimemap.put("image/png", "jp.co.selletor.tjetservice.state.mime.MimeFuncImage");
		mimemap.put("image/x-ms-bmp", "jp.co.selletor.tjetservice.state.mime.MimeFuncImage");
		mimemap.put("image/vnd.wap.wbmp", "jp.co.selletor.tjetservice.state.mime.MimeFuncImage");
		mimemap.put("image/webp", "jp.co.selletor.tjetservice.state.mime.MimeFuncImage");
		
		// video
		mimemap.put("video/mpeg", "jp.co.selletor.tjetservice.state.mime.MimeFuncVideo");
		// The video subtypes, including container formats such as Matroska, WebM and MPEG
		// transport streams, all share one video handler.
		mimemap.put("video/mp4", "jp.co.selletor.tjetservice.state.mime.MimeFuncVideo");
		mimemap.put("video/3gpp", "jp.co.selletor.tjetservice.state.mime.MimeFuncVideo");
		mimemap.put("video/3gpp2", "jp.co.selletor.tjetservice.state.mime.MimeFuncVideo");
		mimemap.put("video/x-matroska", "jp.co.selletor.tjetservice.state.mime.MimeFuncVideo");
		mimemap.put("video/webm", "jp.co.selletor.tjetservice.state.mime.MimeFuncVideo");
		mimemap.put("video/mp2ts", "jp.co.selletor.tjetservice.state.mime.MimeFuncVideo");
		mimemap.put("video/avi", "jp.co.selletor.tjetservice.state.mime.MimeFuncVideo");
		mimemap.put("video/x-ms-wmv", "jp.co.selletor.tjetservice.state.mime.MimeFuncVideo");
		mimemap.put("video/x-ms-asf", "jp.co.selletor.tjetservice.state.mime.MimeFuncVideo");
		mimemap.put("video/mp2p", "jp.co.selletor.tjetservice.state.mime.MimeFuncVideo");
		
		// audio
		mimemap.put("audio/mpeg", "jp.co.selletor.tjetservice.state.mime.MimeFuncAudio");
		// The audio handler also receives "application/ogg" despite its application prefix, so Ogg
		// content is handled as audio whichever of the two types a provider reports.
		mimemap.put("audio/mp4", "jp.co.selletor.tjetservice.state.mime.MimeFuncAudio");
		mimemap.put("audio/x-wav", "jp.co.selletor.tjetservice.state.mime.MimeFuncAudio");
		mimemap.put("audio/amr", "jp.co.selletor.tjetservice.state.mime.MimeFuncAudio");
		mimemap.put("audio/amr-wb", "jp.co.selletor.tjetservice.state.mime.MimeFuncAudio");
		mimemap.put("audio/ogg", "jp.co.selletor.tjetservice.state.mime.MimeFuncAudio");
		mimemap.put("application/ogg", "jp.co.selletor.tjetservice.state.mime.MimeFuncAudio");
		mimemap.put("audio/aac", "jp.co.selletor.tjetservice.state.mime.MimeFuncAudio");
		mimemap.put("audio/aac-adts", "jp.co.selletor.tjetservice.state.mime.MimeFuncAudio");
		mimemap.put("audio/x-matroska", "jp.co.selletor.tjetservice.state.mime.MimeFuncAudio");
		mimemap.put("audio/mp3", "jp.co.selletor.tjetservice.state.mime.MimeFuncAudio");
		mimemap.put("audio/wav", "jp.co.selletor.tjetservice.state.mime.MimeFuncAudio");
		mimemap.put("audio/flac", "jp.co.selletor.tjetservice.state.mime.MimeFuncAudio");
		mimemap.put("audio/midi", "jp.co.selletor.tjetservice.state.mime.MimeFuncAudio");
		mimemap.put("audio/sp-midi", "jp.co.selletor.tjetservice.state.mime.MimeFuncAudio");
		mimemap.put("audio/imelody", "jp.co.selletor.tjetservice.state.mime.MimeFuncAudio");

		// playlist
		mimemap.put("audio/x-mpegurl", "jp.co.selletor.tjetservice.state.mime.MimeFuncAudio");
		// Playlist types get no handler of their own and are routed to the audio handler.
		mimemap.put("application/x-mpegurl", "jp.co.selletor.tjetservice.state.mime.MimeFuncAudio");
		mimemap.put("audio/x-scpls", "jp.co.selletor.tjetservice.state.mime.MimeFuncAudio");
		mimemap.put("audio/mpegurl", "jp.co.selletor.tjetservice.state.mime.MimeFuncAudio");
		mimemap.put("application/vnd.ms-wpl", "jp.co.selletor.tjetservice.state.mime.MimeFuncAudio");
		mimemap.put("application/vnd.apple.mpegurl", "jp.co.selletor.tjetservice.state.mime.MimeFuncAudio");
		
		
		// text/vcard
		mimemap.put("text/x-vcard", "jp.co.selletor.tjetservice.state.mime.MimeFuncVcard");
		
		// special text
		mimemap.put("text/plain", "jp.co.selletor.tjetservice.state.mime.MimeFuncText");
		// Both plain text and HTML use the text handler; vCard ("text/x-vcard") has its own class
		// above and does not fall through to it.
		mimemap.put("text/html", "jp.co.selletor.tjetservice.state.mime.MimeFuncText");
		
		// application
		mimemap.put("application/pdf", "jp.co.selletor.tjetservice.state.mime.MimeFuncOctetStream");
		mimemap.put("application/x-shockwave-flash", "jp.co.selletor.tjetservice.state.mime.MimeFuncOctetStream");
		mimemap.put("application/vnd.rn-realmedia", "jp.co.selletor.tjetservice.state.mime.MimeFuncOctetStream");
		
		// Archives are mapped explicitly to the octet-stream handler, so they behave the same as
		// types that have no entry at all.
		mimemap.put("application/x-zip-compressed", "jp.co.selletor.tjetservice.state.mime.MimeFuncOctetStream");
		mimemap.put("application/x-lzh-compressed", "jp.co.selletor.tjetservice.state.mime.MimeFuncOctetStream");
		mimemap.put("application/x-gzip", "jp.co.selletor.tjetservice.state.mime.MimeFuncOctetStream");
		mimemap.put("application/x-bz2-compressed", "jp.co.selletor.tjetservice.state.mime.MimeFuncOctetStream");
		mimemap.put("application/x-compress", "jp.co.selletor.tjetservice.state.mime.MimeFuncOctetStream");
		mimemap.put("application/x-cab-compressed", "jp.co.selletor.tjetservice.state.mime.MimeFuncOctetStream");
		mimemap.put("application/x-stuffit", "jp.co.selletor.tjetservice.state.mime.MimeFuncOctetStream");
		mimemap.put("application/x-tar", "jp.co.selletor.tjetservice.state.mime.MimeFuncOctetStream");
		
		// office
		mimemap.put("application/ms-download", "jp.co.selletor.tjetservice.state.mime.MimeFuncOctetStream");
		// Spelling variants such as "ms-word" and "msword" each need their own key because the
		// lookup does no normalisation.
		mimemap.put("application/ms-word", "jp.co.selletor.tjetservice.state.mime.MimeFuncOctetStream");			// Word
		mimemap.put("application/msword", "jp.co.selletor.tjetservice.state.mime.MimeFuncOctetStream");			// Word
		mimemap.put("application/ms-excel", "jp.co.selletor.tjetservice.state.mime.MimeFuncOctetStream");			// Excel
		mimemap.put("application/vnd.ms-excel", "jp.co.selletor.tjetservice.state.mime.MimeFuncOctetStream");		// Excel
		mimemap.put("application/ms-access", "jp.co.selletor.tjetservice.state.mime.MimeFuncOctetStream");			// Access
		mimemap.put("application/ms-powerpoint", "jp.co.selletor.tjetservice.state.mime.MimeFuncOctetStream");		// PowerPoint
		mimemap.put("application/mspowerpoint", "jp.co.selletor.tjetservice.state.mime.MimeFuncOctetStream");		// PowerPoint

		mimemap.put("application/zip", "jp.co.selletor.tjetservice.state.mime.MimeFuncOctetStream");
		// get reads this entry as its fallback for unknown types; if the key is removed or
		// renamed, get returns null for every type not listed.
		mimemap.put("application/octet-stream", "jp.co.selletor.tjetservice.state.mime.MimeFuncOctetStream");				// application catch-all
		
	}

	
	/*************************************************************************************************
	 * メソッド名：get
	 * 関数概要：MIME種別を受け取り対応するMimeFuncを返す
	 *************************************************************************************************/
	public String get(String mimeType){
		// Stays null only if the table lacks both the requested key and the octet-stream fallback
		// key.
		String function = null;
		
		// HashMap accepts a null key, and none was stored, so a null mimeType goes to the fallback
		// branch. Case matters too: "IMAGE/JPEG" or "image/jpeg; q=1" are not found and resolve to
		// the octet-stream handler.
		if (mimemap.containsKey(mimeType)){
			TjetLog.i("MimeToFunc.get", "Function = " 
										+ mimemap.get(mimeType));
			function = mimemap.get(mimeType);
		}else{
			TjetLog.i("MimeToFunc.get", "Function Not Found -> octet-stream");
			function = mimemap.get("application/octet-stream");
		}
		
		return function;
	}
}
