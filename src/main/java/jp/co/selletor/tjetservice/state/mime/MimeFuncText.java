/*
 * Text handler that overrides only saveContent, so saved text goes through the inherited
 * saveContentCommon with the external files collection URI.
 */
package jp.co.selletor.tjetservice.state.mime;

import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;

import jp.co.selletor.tjetservice.state.TjetLog;

public class MimeFuncText extends MimeTransfer {
    private final String CLASSNAME = this.getClass().getSimpleName();

    public Uri saveContent(TjetObjInfo objInfo, String absolutePath, Context context) {
        TjetLog.i(CLASSNAME, "saveContent(" + objInfo + ", " + absolutePath + ")");

        return saveContentCommon(objInfo, absolutePath, context, MediaStore.Files.getContentUri("external"));	// create database entry
    }
}
