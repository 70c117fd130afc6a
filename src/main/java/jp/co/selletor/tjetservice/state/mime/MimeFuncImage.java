/*
 * Image handler that overrides only saveContent, so saved images go through the inherited
 * saveContentCommon with the images media collection URI.
 */
package jp.co.selletor.tjetservice.state.mime;

import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;

import jp.co.selletor.tjetservice.state.TjetLog;

public class MimeFuncImage extends MimeTransfer {
    public final String CLASSNAME = this.getClass().getSimpleName();

   public Uri saveContent(TjetObjInfo objInfo, String absolutePath, Context context)
    {
        TjetLog.i(CLASSNAME, "saveContent(" + objInfo + ", " + absolutePath + ")");
        return saveContentCommon(objInfo, absolutePath, context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);  // create database entry
    }

}
