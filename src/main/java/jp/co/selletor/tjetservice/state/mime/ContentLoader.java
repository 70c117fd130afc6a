/*
 * Keeps one shared queue of content URIs that are waiting to be sent, and answers questions about
 * a URI by handing it to the MimeTransfer handler that MimeTransfer.create picks for it. Both
 * addObjectToList overloads append URIs and skip duplicates, and getObjectUri removes them from
 * the front in the order they were added. getContent and getObjInfo use the stored context, so
 * setContext must run first. The static getMimeTypeFromFilename maps a file extension to a MIME
 * type. getOwnerVCardUri rebuilds a contact URI from an id that another package keeps in its
 * shared preferences.
 */
package jp.co.selletor.tjetservice.state.mime;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Browser;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;

import jp.co.selletor.tjetservice.state.TjetLog;

public class ContentLoader {
    /**
     * Log tag taken from the runtime class name.
     */
    private final String CLASSNAME = getClass().getSimpleName();

    private static final int DEFAULT_OBJLIST_SIZE = 5;

    /**
     * Created eagerly when the class loads, so every caller shares this one context and queue.
     */
    private static ContentLoader instance = new ContentLoader();

    /**
     * Stays null until setContext runs; until then getContent and getObjInfo cannot reach a
     * resolver, and getOwnerVCardUri returns null.
     */
    private Context context = null;
    /**
     * Pending URIs in insertion order; both add overloads keep it free of duplicates, and 5 is
     * only the starting capacity, not a limit.
     */
    private ArrayList<Uri> objList = new ArrayList<Uri>(DEFAULT_OBJLIST_SIZE);
    /**
     * Only entry 0, the contacts URI, is read in this class, by getOwnerVCardUri.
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

    private ContentLoader()     //singleton
    {
    }

    public static ContentLoader getInstance()
    {
        TjetLog.i("ContentLoader", "getInstance()");
        return instance;
    }

    public void setContext(Context ctx)
    {
        context = ctx;
    }

    public void addObjectToList(Uri objectUri)
    {
        TjetLog.i(CLASSNAME, "addObjectToList(" + objectUri + ")");
        // Duplicate test uses Uri.equals over the whole list, so adding a URI that is already
        // queued changes neither the contents nor the order.
        if(objList.contains(objectUri))
        {
            TjetLog.w(CLASSNAME, objectUri + " is alreay in list.");
        }
        else
        {
            objList.add(objectUri);
        }
        TjetLog.d(CLASSNAME, "Now objList has " + objList.size() + "objects.");
    }

    public void addObjectToList(ArrayList<Uri> uriList)
    {
        TjetLog.i(CLASSNAME, "addObjectToList(uriList)");
        // Each element is checked against the list as it grows, so duplicates inside uriList are
        // dropped too: [a, b, a] adds only a and b.
        for (Uri obj : uriList)
        {
            TjetLog.d(CLASSNAME, "|" + obj);
            if(objList.contains(obj))
            {
                TjetLog.w(CLASSNAME, obj + " is alreay in list.");
            }
            else
            {
                objList.add(obj);
            }
        }
        TjetLog.d(CLASSNAME, "Now objList has " + objList.size() + "objects.");
    }

    public void clearObjectList()
    {
        objList.clear();
        TjetLog.i(CLASSNAME, "clearObjectList(): now objList is empty.");
    }

    public int getObjectNum()
    {
        int objNum = objList.size();
        TjetLog.i(CLASSNAME, "getObjectNum() objNum=" + objNum);
        return objNum;
    }

    public Uri getObjectUri()
    {
        TjetLog.i(CLASSNAME, "getObjectUri()");
        Uri obj = null;
        if (objList.size() > 0)
        {
            // Removing index 0 hands URIs out first in, first out; once the list is empty the
            // method returns null.
            obj = objList.remove(0);
            TjetLog.i(CLASSNAME, "next:" + obj + ", list remains " + objList.size());
        }
        return obj;
    }

    public InputStream getContent(Uri targetUri) throws FileNotFoundException, IOException
    {
        TjetLog.i(CLASSNAME, "getContent(" + targetUri + ")");
        // The handler is chosen from the URI and context, and the same handler then opens the
        // stream.
        return MimeTransfer.create(targetUri, context).getContent(targetUri, context);
    }

    public TjetObjInfo getObjInfo(Uri targetUri)
    {
        TjetLog.i(CLASSNAME, "getObjInfo(" + targetUri + ")");
        ContentResolver resolver = context.getContentResolver();
        // Get TjetObjInfo from URI
        return MimeTransfer.create(targetUri, context).getObjInfo(targetUri, resolver);
    }

    /**
     * Returns transfer mime type by filename's postfix.<br>
     *
     * @param filename File Name of transfer object.
     * @return Transfer MIME Type String. If can not get mime type from <code>filename</code>,
     *         it returns <code>null</code>.
     */
    public static String getMimeTypeFromFilename(String filename)
    {
        String mimeType = null;
        if(filename != null){
            // lastIndexOf means only the last suffix counts: "a.tar.gz" gives "gz". A name with no
            // dot leaves extention null, so the method logs a warning and returns null.
            int dotindex = filename.lastIndexOf('.');

            String extention = null;
            if (dotindex >= 0)
                extention = filename.substring(dotindex + 1);

            if(extention != null){
                // convert to lower character
            	extention = extention.toLowerCase(Locale.US);
                mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extention);
                // Fallbacks apply only when the platform map has no entry: "bkm" and "vcf" get
                // fixed types, and anything else becomes octet-stream. Any name containing a dot
                // therefore gets a non-null type.
                if(mimeType == null){
                    if(extention.equals("bkm")){
                        mimeType = "html/BookMark";
                    }
                    else if(extention.equals("vcf")){
                        mimeType = "text/x-vcard";
                    }
                    else {
                        mimeType = "application/octet-stream";
                    }
                }
                TjetLog.i("ContentLoader", "getMimeTypeFromFilename():extention="
                        + "\"" + extention + "\", MIME-TYPE="+  "\"" + mimeType + "\".");
            }
            else{
                TjetLog.w("ContentLoader", "cannot get extention from "
                        + "\"" + filename + "\".");
            }
        }

        return mimeType;
    }

    public void fileDelete(String path) throws FileNotFoundException, IOException {
        File file = new File(path);
        file.delete();
    }

    /**
     * @return the Uri of the VCardFile, which is stored in SmartShare
     */
    public Uri getOwnerVCardUri()
    {
        Uri ownerInfoUri = null;
        String strValue = null;
        if(null != context){
	        Context ownerInfoContext;
			try {
				// Reads shared preferences that belong to another installed package. If that
				// package is absent, NameNotFoundException is caught, strValue stays null, and the
				// method returns null.
				ownerInfoContext = context.createPackageContext("jp.co.selletor.SmartShare",
						Context.CONTEXT_IGNORE_SECURITY);
				// MODE_MULTI_PROCESS makes the preferences reload from the file that the other
				// process writes.
				SharedPreferences sp = ownerInfoContext.getSharedPreferences("ownerInfo",
							Context.MODE_MULTI_PROCESS);
		    	strValue = sp.getString("ownerUri", null);

			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}

	    	TjetLog.d(CLASSNAME, "Ownerinfo URI = " + strValue);

	    	// Generate the URI
	    	if(strValue != null){
	    		Uri smartShareUri = Uri.parse(strValue);
	    		// parseId reads the last path segment as a number. A stored URI ending in "/42"
	    		// gives infoID 42 and the result is the contacts CONTENT_URI plus "/42"; the
	    		// stored URI's authority and path are discarded.
	    		long infoID = ContentUris.parseId(smartShareUri);	// get the _id, which is the trailing number of uri
	            ownerInfoUri = ContentUris.withAppendedId(mContentUri[0], infoID);
	    	}
        }
        return ownerInfoUri;
    }
}
