/*
 * Reads a USB device filter from an XML resource into vendor-id and product-id pairs. The
 * constructor opens the resource parser, hands it to parseFilterXml and closes it in every case.
 * Resource, parse and I/O failures are rethrown as the unchecked UsbDeviceFilterException, so no
 * half-built filter is ever returned. getFilterArray then hands out the stored pairs as rows of
 * two ints.
 */
package jp.co.selletor.tjetservice;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.util.AttributeSet;
import android.util.Xml;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * UsbDeviceでのフィルター取得機構.
 * リソースの.xmlからフィルター取得する
 */
public class TjetResourceUsbDeviceFilter implements IUsbDeviceFilter
{
	private final String CLASSNAME = this.getClass().getSimpleName(); 
	
	/** XMLからパースしたフィルターデータを格納するList. */
	private ArrayList<int[]> filterList;
	
	/**
	 * コンストラクタ
	 * @param context Context
	 * @param id フィルターXMLファイルのResourceId
	 * @throws UsbDeviceFilterException フィルター取得に失敗
	 */
	public TjetResourceUsbDeviceFilter(Context context, int id) throws UsbDeviceFilterException
	{
		TjetLog.i(CLASSNAME, "TjetResourceUsbDeviceFilter(id=" + id + ")");
		
		Resources res = context.getResources();
		XmlResourceParser parser = null;
		try
		{
			// If getXml or parsing fails, filterList stays unset, but the rethrow means no
			// instance is returned to call getFilterArray on.
			parser = res.getXml(id);
			filterList = parseFilterXml(parser);
		}
		catch (Resources.NotFoundException e)
		{
			throw new UsbDeviceFilterException("NotFoundException", e);
		}
		catch (XmlPullParserException e)
		{
			throw new UsbDeviceFilterException("XmlPullParserException", e);
		}
		catch (IOException e)
		{
			throw new UsbDeviceFilterException("IOException", e);
		}
		finally
		{
			if (parser != null) parser.close();
		}
	}

	/**
	 * フィルタXMLをパースしてリスト形式に変換
	 * @param parser XmlPullParser
	 * @return フィルターListの配列
	 * @throws XmlPullParserException
	 * @throws IOException
	 */
	private ArrayList<int[]> parseFilterXml(XmlPullParser parser) throws XmlPullParserException, IOException
	{
		TjetLog.i(CLASSNAME, "parseFilterXml() start.");
		
		ArrayList<int[]> filter = new ArrayList<int[]>();
		
		// Walks every parse event up to the end of the document. Only start tags named usb-device
		// add an entry, so other tags and their nesting are ignored and duplicate entries are
		// kept.
		for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next())
		{
			switch (event)
			{
			case XmlPullParser.START_TAG:
				String tagName = parser.getName();
				if ("usb-device".equals(tagName))
				{
					AttributeSet attr = Xml.asAttributeSet(parser);
					// A missing attribute becomes 0, so <usb-device vendor-id="1234"/> yields
					// {1234, 0}.
					int vid = attr.getAttributeIntValue(null, "vendor-id", 0);
					int pid = attr.getAttributeIntValue(null, "product-id", 0);
					
					TjetLog.d(CLASSNAME, "  found vid=" + vid + ", pid=" + pid);
					
					int[] devicepair = new int[]{vid, pid};
					filter.add(devicepair);
				}
				break;
			}
		}
		
		TjetLog.i(CLASSNAME, "parseFilterXml() end. filter.size=" + filter.size());
		
		return filter;
	}
	
	@Override
	public int[][] getFilterArray()
	{
		// Builds a new outer array on each call, but its rows are the same int arrays held in the
		// list.
		return filterList.toArray(new int[filterList.size()][]);
	}

}
