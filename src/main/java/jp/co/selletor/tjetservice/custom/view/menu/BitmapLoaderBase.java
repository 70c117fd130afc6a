/*
 * Work item that fills one list thumbnail. The constructor tags the ImageView with the loader and
 * shows a default bitmap at once; the worker then stores the loaded bitmap through setResult.
 * Later, update draws that bitmap scaled, but only if the view is still tagged with a loader for
 * the same position. The view is held weakly, so a discarded row can be collected while a load is
 * still pending.
 */
package jp.co.selletor.tjetservice.custom.view.menu;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

import jp.co.selletor.tjetservice.TjetLog;
import jp.co.selletor.transferjetutility.R;

public abstract class BitmapLoaderBase implements AsyncTaskManager.AsyncTaskEventItem {

	private static final String TAG = BitmapLoaderBase.class.getSimpleName();

	private Context context;

	private final int position;

	private final SendFileItemBase item;

	private final WeakReference<ImageView> view;

	private Object result;

	public BitmapLoaderBase(final Context context, final int position, final SendFileItemBase item, final ImageView view) {
		this.context = context;

		this.position = position;

		this.item = item;

		this.view = new WeakReference<ImageView>(view);

		// The tag lets update and getBitmapLoader find which loader currently owns the view; a
		// later loader for a reused view overwrites it.
		view.setTag(this);

		// Measuring with UNSPECIFIED gives the view's natural size, which sizes the default bitmap
		// before any layout pass.
		view.measure(
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
				);

		final int height = view.getMeasuredHeight();
		final int width  = view.getMeasuredWidth();

		final Bitmap bitmap = item.getDefaultBitmap(height, width);

		view.setImageBitmap(bitmap);
	}

	public SendFileItemBase getItem() {
		return this.item;
	}

	public void update() {

		final ImageView imageView = this.view.get();
		if (null != imageView) {

			final BitmapLoaderBase loader = getBitmapLoader(imageView);

			// A reused view carries the newest loader's tag, so a result that belongs to a
			// different position is dropped here.
			if (null != loader && loader.isRequested(this.position)) {

				// A null result, for example when no listener ran or the load returned nothing,
				// shows the no-image bitmap instead.
				if (null == this.result) {

					final int height = imageView.getMeasuredHeight();
					final int width  = imageView.getMeasuredWidth();

					final Bitmap bitmap = this.item.getNoImageBitmap(height, width);

					imageView.setImageBitmap(bitmap);

				} else {

					final int height = imageView.getMeasuredHeight() ;
					final int width  = imageView.getMeasuredWidth() ;

					final Bitmap bmp = (Bitmap)this.result;
					final int imageHeightOrg = bmp.getHeight();
					final int imageWidthOrg  = bmp.getWidth();
					final double rate;

					// Fits the longer side. A 400x200 bitmap in a 130-wide view gives rate 0.325,
					// so it is drawn at 130x65; square and portrait images are fitted by height.
					if (imageWidthOrg > imageHeightOrg) {
						rate = (double) width / imageWidthOrg;
					} else {
						rate = (double) height / imageHeightOrg;
					}
					final int imageWidthNew  = (int)(imageWidthOrg  * rate);
					final int imageHeightNew = (int)(imageHeightOrg * rate);

					// result is cast to Bitmap, so onExecute must return a Bitmap or null.
					final Bitmap image = Bitmap.createScaledBitmap(bmp, imageWidthNew, imageHeightNew, false);
					imageView.setImageBitmap(image);

					final int color = this.context.getResources().getColor(R.color.translucent_background);
					imageView.setBackgroundColor(color);
				}
			}
		}
	}

	/**
	 * Detaches the bitmap from the view before recycling it, so the view never draws a recycled
	 * bitmap; nothing happens when no result was set.
	 */
	public void recycleImageView() {


		if (null != this.result) {
			final Bitmap bitmap = (Bitmap)this.result;
			final ImageView imageView = this.view.get();
			if (null != imageView) {
				imageView.setImageDrawable(null);
			}
			bitmap.recycle();

			TjetLog.d(TAG, "recycled bitmap image. [position=" + this.position + "]");
		}
	}

	public boolean isRequested(final int position) {

		if (this.position == position) {
			return true;
		} else {
			return false;
		}

	}

	/**
	 * Returns null for a null view or for a tag that is not a loader.
	 */
	public static BitmapLoaderBase getBitmapLoader(final ImageView imageView) {

		BitmapLoaderBase bl = null;

		if (null != imageView) {
			final Object object = imageView.getTag();
			if (null != object && object instanceof BitmapLoaderBase) {
				bl = (BitmapLoaderBase)object;
			}
		}

		return bl;
	}

	@Override
	public void setResult(final Object result) {
		this.result = result;
	}


	@Override
	public String toString() {
		return "uri=" + this.item.getUri().toString();
	}
}
