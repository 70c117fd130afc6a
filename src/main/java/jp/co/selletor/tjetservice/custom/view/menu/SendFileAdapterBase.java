/*
 * Base list adapter for the file items to be sent. Checked-state handling and building the
 * thumbnail load request are left to subclasses. The shared code starts thumbnail loads through
 * AsyncTaskManager and frees bitmaps, using the BitmapLoaderBase attached to each ImageView to
 * tell whether the view still shows the same position.
 */
package jp.co.selletor.tjetservice.custom.view.menu;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import java.util.List;

/**
 * 送信するファイルを管理するアダプター
 *
 */
public abstract class SendFileAdapterBase extends ArrayAdapter<SendFileItemBase> {

    protected abstract AsyncTaskManager.AsyncTaskEventItem getAsyncTaskEventItem(int reqNo, SendFileItemBase item,
        ImageView imageView);

    /**
     * チェックされたアイテムのUriを取得
     *
     * @return チェックされたアイテムのUri
     */
    public abstract List<Uri> getCheckedItem();

    public abstract void setCheckedByKey(Object key, boolean check);

    public abstract void setCheckedAll(boolean check);

    private final LayoutInflater inflater;

    public SendFileAdapterBase(Context context, int resource, List<SendFileItemBase> objects) {
        super(context, resource, objects);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    protected LayoutInflater getLayoutInflater() {
        return inflater;
    }

    /**
     * 画像の読み込みを開始
     */
    protected void requestBitmapLoad(ImageView imageView, int reqNo) {
        BitmapLoaderBase loader = BitmapLoaderBase.getBitmapLoader(imageView);

        if (loader != null) {
            // A reused row view may still carry a loader for another position. That loader is
            // cancelled before a new request is made. A loader already serving reqNo is kept, so
            // no image is loaded twice.
            if (loader.isRequested(reqNo)) {
                // 画像リソースがViewに紐づいているの場合は何もしない
                return;
            }
            // 画像リソースが別のViewに紐づいている
            AsyncTaskManager.cancel(loader);
        }

        // reqNo is used as the adapter position of the item whose thumbnail is loaded.
        SendFileItemBase item = getItem(reqNo);
        AsyncTaskManager.AsyncTaskEventItem request = getAsyncTaskEventItem(reqNo, item, imageView);
        AsyncTaskManager.request(request);
    }

    /**
     * 対象のImageViewに設定されているBitmapのリサイクル
     */
    protected static void recycleImageView(ImageView imageView, int reqNo) {
        BitmapLoaderBase loader = BitmapLoaderBase.getBitmapLoader(imageView);

        // 画像リソースがViewに紐づいているの場合は何もしない
        if (loader == null || !loader.isRequested(reqNo)) {
            if (loader != null) {
                // 画像リソースが別のViewに紐づいている
                loader.recycleImageView();
            }
        }
    }
}
