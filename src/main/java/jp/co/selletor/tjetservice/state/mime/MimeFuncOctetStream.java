/*
 * Octet-stream handler that overrides only saveContent, passing the external files collection URI
 * to the inherited saveContentCommon, the same URI the text and vCard handlers use.
 */
package jp.co.selletor.tjetservice.state.mime;

import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;

import jp.co.selletor.tjetservice.state.TjetLog;

public class MimeFuncOctetStream extends MimeTransfer {
    private final String CLASSNAME = this.getClass().getSimpleName();

    public Uri saveContent(TjetObjInfo objInfo, String absolutePath, Context context)
    {
        TjetLog.i(CLASSNAME, "saveContent(" + objInfo + ", " + absolutePath + ")");
        return saveContentCommon(objInfo, absolutePath, context, MediaStore.Files.getContentUri("external"));
    }
}
