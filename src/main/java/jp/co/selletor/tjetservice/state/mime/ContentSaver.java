/*
 * Writes received content to storage and registers it. saveContent and getAbsolutePath pick a
 * MimeTransfer handler from a MIME type and delegate to it, passing the stored context, so
 * setContext must run first. getSaveStream matches a content URI by prefix against a fixed table,
 * reads its row, and opens a FileOutputStream at a path that depends on the kind: a vCard or
 * bookmark file named after the row id, or the row's DATA path for media and files.
 * getOutPutStream opens a plain file and may widen its read permission. refresh asks the media
 * scanner to pick up new media.
 */
package jp.co.selletor.tjetservice.state.mime;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.Browser;
import android.provider.ContactsContract;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;

import jp.co.selletor.tjetservice.custom.Preferences;
import jp.co.selletor.tjetservice.state.TjetLog;

public class ContentSaver {
    private final String CLASSNAME = getClass().getSimpleName();

    private static ContentSaver instance = new ContentSaver();

    private Context context = null;
    /**
     * The index order is a contract shared with mColumns, indexOfUri and the switch cases in
     * getSaveStream and refresh: 0 contacts, 1 images, 2 video, 3 audio, 4 bookmarks, 5 files.
     * Reordering this array would send URIs to the wrong case.
     */
    private final static Uri[] mContentUri =
    {
             ContactsContract.Contacts.CONTENT_URI,
             MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
             MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
             MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
             Browser.BOOKMARKS_URI,
             MediaStore.Files.getContentUri("external")
    };
    /**
     * Column-name maps, one per mContentUri entry at the same index. Only the DATA key of entries
     * 1, 2, 3 and 5 is read in this class; contacts and bookmarks build their paths from _ID
     * instead.
     */
    private final static ArrayList<HashMap<String, String>> mColumns = new ArrayList<HashMap<String, String>>(){
        {
            add(new HashMap<String, String>()
            {
                {
                    put("NAME", "display_name");
                    put("MIME_TYPE", "text/x-vcard");
                }
            });
            add(new HashMap<String, String>()
            {
                {
                    put("DATA", MediaStore.Images.Media.DATA);
                    put("NAME", MediaStore.Images.Media.DISPLAY_NAME);
                    put("MIME_TYPE", MediaStore.Images.Media.MIME_TYPE);
                    put("SIZE", MediaStore.Images.Media.SIZE);
                }
            });
            add(new HashMap<String, String>()
            {
                {
                    put("DATA", MediaStore.Video.Media.DATA);
                    put("NAME", MediaStore.Video.Media.DISPLAY_NAME);
                    put("MIME_TYPE", MediaStore.Video.Media.MIME_TYPE);
                    put("SIZE", MediaStore.Video.Media.SIZE);
                }
            });
            add(new HashMap<String, String>()
            {
                {
                    put("DATA", MediaStore.Audio.Media.DATA);
                    put("NAME", MediaStore.Audio.Media.DISPLAY_NAME);
                    put("MIME_TYPE", MediaStore.Audio.Media.MIME_TYPE);
                    put("SIZE", MediaStore.Audio.Media.SIZE);
                }
            });
            add(new HashMap<String, String>()
            {
                {
                    put("BOOKMARK", Browser.BookmarkColumns.BOOKMARK);
                    put("URL", Browser.BookmarkColumns.URL);
                    put("TITLE", Browser.BookmarkColumns.TITLE);
                }
            });
            add(new HashMap<String, String>()
            {
                {
                    put("DATA", MediaStore.Files.FileColumns.DATA);
                    put("NAME", MediaStore.Files.FileColumns.DISPLAY_NAME);
                    put("MIME_TYPE", MediaStore.Files.FileColumns.MIME_TYPE);
                    put("SIZE", MediaStore.Files.FileColumns.SIZE);
                }
            });
        }
    };

    private ContentSaver()          //singleton
    {
    }

    public static ContentSaver getInstance()
    {
        TjetLog.i("ContentSaver", "getInstance()");
        return instance;
    }

    public void setContext(Context ctx)
    {
        context = ctx;
    }

    public Uri saveContent(TjetObjInfo objInfo, String absolutePath)
    {
        TjetLog.i(CLASSNAME, "saveContent(" + objInfo + ", " + absolutePath + ")");
        // The handler is chosen from objInfo's type, not from absolutePath.
        return MimeTransfer.create(objInfo.getType()).saveContent(objInfo, absolutePath, context);
    }

    public String getAbsolutePath(String filename, String mimeType)
    {
        return MimeTransfer.create(mimeType).getAbsolutePath(context, filename, mimeType);
    }

    public OutputStream getSaveStream(Uri targetUri) throws FileNotFoundException, IOException
    {
        TjetLog.i(CLASSNAME, "getSaveStream(" + targetUri + ")");
        OutputStream target = null;
        // A result of -1 skips the query, so the method returns null for unknown URIs, and also
        // when the query returns no row.
        int index = indexOfUri(targetUri);
        if(-1 != index)
        {
        // open the output stream
            String where = null; /* add nothing to original WHERE clause */
            ContentResolver resolver = context.getContentResolver();
            Cursor cursor = resolver.query(targetUri, null, where, null, null);
            try {
            if (cursor.moveToFirst())
            {
                HashMap<String, String> col = mColumns.get(index);
                switch(index){
                    case 0:
                        // A contact with _ID 42 maps to the external storage directory plus
                        // "/profiles/42.vcf".
                        String vCardFilesPath = Environment.getExternalStorageDirectory().getPath() + "/profiles/"
                                + cursor.getLong(cursor.getColumnIndex(ContactsContract.Contacts._ID)) + ".vcf";
                        target = new FileOutputStream(vCardFilesPath);
                        break;

                    case 1:
                    case 2:
                    case 3:
                    case 5:
                        // Media and file rows are written straight over the path held in their
                        // DATA column; FileOutputStream truncates an existing file.
                        target = new FileOutputStream(cursor.getString(cursor.getColumnIndex(col.get("DATA"))));
                        break;

                    case 4:
                        // Get the full path of bookmark
                        String bookMarkFilesPath = Environment.getExternalStorageDirectory().getPath() + "/bookmark/"
                                + cursor.getLong(cursor.getColumnIndex(Browser.BookmarkColumns._ID)) + ".bkm";
                        // A bookmark with _ID 7 maps to the external storage directory plus
                        // "/bookmark/7.bkm".
                        target = new FileOutputStream(bookMarkFilesPath);
                        break;

                    default:
                        break;
                }
            }
            } finally {
            // Runs even when FileOutputStream throws FileNotFoundException, which then propagates
            // to the caller.
            cursor.close();
            }
        }

        return target;
    }

    /**
     * Creates and open file OutputStream.
     *
     * @param path Absolute path name of the file to be created.
     * @return FileOutputStream object.
     *
     * @throws FileNotFoundException specified file not found<br>
     * @throws IOException I/O error occurs.
     */
    public OutputStream getOutPutStream(String path) throws FileNotFoundException, IOException
    {
        // Opening the stream first creates the file, so it exists before setReadable runs.
        OutputStream target = new FileOutputStream(path);

        // The mode is read afresh on each call; only value 2 widens permissions.
        Preferences pref = new Preferences();
        // 2: TOL mode
        if( 2 == pref.getPreference_INTENTOPT_MODE(context) )
        {
            TjetLog.i(CLASSNAME, "in TOL mode, need to add readable permission to content file.");
            // setReadable(true, false) grants read access to all users, not only the owner.
            File file = new File(path);
            /* add "r" mode*/
            file.setReadable(true,false);
        }
        return target;
    }

    public void fileDelete(String path) throws FileNotFoundException, IOException {
        File file = new File(path);
        file.delete();
    }

    public void refresh(Uri newAddedMedia)
    {
        int index = indexOfUri(newAddedMedia);
        // Only kinds 1, 2, 3 and 5 send a scan broadcast; contacts, bookmarks and unmatched URIs
        // (-1) do nothing.
        switch(index){
            case 1:
            case 2:
            case 3:
            case 5:
                // notify to gallery
                context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, newAddedMedia));
                break;

            default:
                break;
        }
    }

    private int indexOfUri(Uri targetUri){
        int index = -1;
        String str = targetUri.toString();
        // The first prefix match in array order wins: the images collection URI plus "/17" gives
        // 1, and no match leaves -1. Because this is a string prefix test, a collection URI
        // matches its own entry too.
        for(int i=0; i< mContentUri.length; i++){
            if(str.startsWith(mContentUri[i].toString())){
                index = i;
                break;
            }
        }

        return index;
    }

}
