/*
 * Handles vCards. getContent opens the URI's data through the content resolver. cursorToObjInfo
 * measures the size by reading the whole stream and builds a TjetObjInfo with a generated "TJet"
 * file name and the inherited transMimeType. saveContent passes the external files collection URI
 * to the inherited saveContentCommon.
 */
package jp.co.selletor.tjetservice.state.mime;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import jp.co.selletor.tjetservice.state.TjetLog;

public class MimeFuncVcard extends MimeTransfer {
    private final String CLASSNAME = this.getClass().getSimpleName();

    public InputStream getContent(Uri targetUri, Context context) throws FileNotFoundException{
        TjetLog.i(CLASSNAME, "getContent(" + targetUri + ")");
        ContentResolver resolver = context.getContentResolver();
        return resolver.openInputStream(targetUri);        // open an input stream on the content pointed by URI
    }

    public Uri saveContent(TjetObjInfo objInfo, String absolutePath, Context context){
        TjetLog.i(CLASSNAME, "saveContent(" + objInfo + ", " + absolutePath + ")");
        return saveContentCommon(objInfo, absolutePath, context, MediaStore.Files.getContentUri("external"));    // create database entry
    }

    protected TjetObjInfo cursorToObjInfo(Uri targetUri, Cursor cursor, ContentResolver resolver) {
        TjetObjInfo objInfo = null;
        if(cursor.moveToFirst()) {
            Long size = 0L;
            // The size is counted by reading the whole stream in 8192-byte chunks: a 20000-byte
            // card adds 8192, 8192 and 3616. If opening fails the size stays 0, and a read error
            // keeps what was counted so far; in both cases the object info is still built.
            try {
                // get the file size
                InputStream in = resolver.openInputStream(targetUri);
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    size += n;
                }
                in.close();
            } catch (FileNotFoundException e) {
                TjetLog.e(CLASSNAME, "openInputStream FileNotFoundException.", e);
            } catch (IOException e) {
                TjetLog.e(CLASSNAME, "openInputStream IOException.", e);
            }
            // The name comes from the "TJet" prefix and the "vcf" extension, not from the
            // contact's data.
            String fileName = TransferJetFileName.getDtName("TJet", "vcf");
            TjetLog.i(CLASSNAME, "targetName=" + fileName + ", mimeType=" + transMimeType);
            objInfo = new TjetObjInfo((byte) 2, size.longValue(), fileName, transMimeType, targetUri);
            cursor.close();
        }
        return objInfo;
    }
}
