/*
 * Video handler that overrides only saveContent, passing the video media collection URI to the
 * inherited saveContentCommon; everything else comes from MimeTransfer.
 */
package jp.co.selletor.tjetservice.state.mime;

import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;

import jp.co.selletor.tjetservice.state.TjetLog;

public class MimeFuncVideo extends MimeTransfer {
private final String CLASSNAME = getClass().getSimpleName();
	

	public Uri saveContent(TjetObjInfo objInfo, String absolutePath, Context context){
		TjetLog.i(CLASSNAME, "saveContent(" + objInfo + ", " + absolutePath + ")");
		return saveContentCommon(objInfo, absolutePath, context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);	// create database entry
	}

}
