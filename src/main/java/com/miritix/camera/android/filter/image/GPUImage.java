package com.miritix.camera.android.filter.image;

import android.content.Context;
import android.graphics.Bitmap;

import com.miritix.camera.android.filter.core.GPUImageFilter;
import com.miritix.camera.android.filter.renderer.BaseRenderer;
import com.miritix.camera.android.filter.renderer.GPUImageBase;
import com.miritix.camera.android.filter.support.BitmapRenderer;
import com.miritix.camera.android.filter.listener.FilterChangeListener;
import jp.co.cyberagent.android.gpuimage.util.Rotation;

import java.util.List;

/**
 * The main accessor for GPUImage functionality. This class helps to do common
 * tasks through a simple interface.
 */
public class GPUImage extends GPUImageBase {

	/**
	 * Kept so processBitmap can restore the displayed image. reset and setScaleType clear it.
	 */
	private Bitmap bitmap;

	/**
	 * Instantiates a new gPU image.
	 *
	 * @param context
	 *            the context
	 */
	public GPUImage(Context context) {
		super(context, false);
	}

	/**
	 * Sets the image on which the filter should be applied.
	 *
	 * @param bitmap
	 *            the new image
	 */
	public void setBitmap(final Bitmap bitmap) {
		this.bitmap = bitmap;
		((ImageRenderer) mRenderer).setImageBitmap(bitmap, false);
		requestRender();
	}

	/**
	 * No render is requested. The caller must call requestRender.
	 */
	public void setBitmapNoRender(final Bitmap bitmap) {
		this.bitmap = bitmap;
		((ImageRenderer) mRenderer).setImageBitmap(bitmap, false);
	}

	/**
	 * Creates the renderer.
	 *
	 * @param context
	 *            the context
	 * @return the base renderer
	 */
	@Override
	public BaseRenderer createRenderer(Context context) {
		return createImageRenderer(context);
	}

	/**
	 * Creates the image renderer.
	 * 
	 * @param context
	 *            the context
	 * @return the image renderer
	 */
	public ImageRenderer createImageRenderer(Context context) {
		return new ImageRenderer(mFilter);
	}

	/**
	 * Process current bitmap with current filter, return result Bitmap.<br>
	 * The size of Bitmap is equal to bitmap, which set before.
	 * 
	 * @return processed bitmap
	 */
	public Bitmap processCurrentBitmap() {
		return processBitmap(bitmap);
	}

	/**
	 * Process bitmap with current filter, return result Bitmap.
	 * 
	 * @param bitmap
	 *            source bitmap.
	 * @return processed bitmap
	 */
	public Bitmap processBitmap(Bitmap bitmap) {
		if (isTouchEnabled()) {
			disableTouch();
		}
		// The filter is shared with the on-screen renderer, so it is first destroyed on the GL
		// thread. requestRender is called while holding mFilter's monitor, so the GL task cannot
		// notify until wait() releases it, and the wakeup cannot be lost.
		if (mGlSurfaceView != null) {
			((ImageRenderer) mRenderer).deleteImage();
			// destroy the filter on the GL thread and wait for it
			((ImageRenderer) mRenderer).runOnDraw(new Runnable() {
				@Override
				public void run() {
					synchronized (mFilter) {
						mFilter.destroy();
						mFilter.notify();
					}
				}
			});
			synchronized (mFilter) {
				requestRender();
				try {
					mFilter.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

		// Renders offscreen at the bitmap's size. It keeps the live flips and scale type but uses
		// no rotation.
		ImageRenderer proxyRenderer = new ImageRenderer(mFilter);
		proxyRenderer.setFlipAndRotation(Rotation.NORMAL,
				((ImageRenderer) mRenderer).isFlipHorizontal(),
				((ImageRenderer) mRenderer).isFlipVertical());
		proxyRenderer.setScaleType(mScaleType);

		BitmapRenderer bmpRenderer = new BitmapRenderer(bitmap.getWidth(),
				bitmap.getHeight());

		bmpRenderer.setRenderer(proxyRenderer);

		proxyRenderer.setImageBitmap(bitmap, false);

		Bitmap result = bmpRenderer.getBitmap();

		// release proxyRenderer.
		mFilter.destroy();
		proxyRenderer.deleteImage();
		bmpRenderer.destroy();
		// switch back to real renderer.
		((ImageRenderer) mRenderer).switchFilter(mFilter, null);

		// restore bitmap.
		if (this.bitmap != null) {
			((ImageRenderer) mRenderer).setImageBitmap(this.bitmap, false);
		}
		requestRender();
		return result;
	}

	/**
	 * Apply a filter to a bitmap.
	 * 
	 * @param src
	 *            source Bitmap.
	 * @param filter
	 *            filter to apply.
	 * @return filtered Bitmap
	 */
	public Bitmap applyFilter(Bitmap src, GPUImageFilter filter) {
		// Output has the size of src. The given filter is destroyed afterwards.
		ImageRenderer renderer = new ImageRenderer(filter);
		renderer.setFlipAndRotation(Rotation.NORMAL,
				((ImageRenderer) mRenderer).isFlipHorizontal(),
				((ImageRenderer) mRenderer).isFlipVertical());
		renderer.setScaleType(mScaleType);
		BitmapRenderer bmpRenderer = new BitmapRenderer(src.getWidth(),
				src.getHeight());
		bmpRenderer.setRenderer(renderer);

		renderer.setImageBitmap(src, false);
		Bitmap result = bmpRenderer.getBitmap();

		filter.destroy();
		renderer.deleteImage();
		bmpRenderer.destroy();
		return result;
	}

	/**
	 * Only dst's width and height are used. Its pixels are not read.
	 */
	public Bitmap applySizedFilter(Bitmap src, Bitmap dst, GPUImageFilter filter) {
		ImageRenderer renderer = new ImageRenderer(filter);
		renderer.setFlipAndRotation(Rotation.NORMAL,
				((ImageRenderer) mRenderer).isFlipHorizontal(),
				((ImageRenderer) mRenderer).isFlipVertical());
		renderer.setScaleType(mScaleType);
		BitmapRenderer bmpRenderer = new BitmapRenderer(dst.getWidth(),
				dst.getHeight());
		bmpRenderer.setRenderer(renderer);

		renderer.setImageBitmap(src, false);
		Bitmap result = bmpRenderer.getBitmap();

		filter.destroy();
		renderer.deleteImage();
		bmpRenderer.destroy();
		return result;
	}

	/**
	 * Always renders fit-center, with no flips or rotation.
	 */
	public static Bitmap applyFilterFitCenter(Bitmap src, GPUImageFilter filter) {
		ImageRenderer renderer = new ImageRenderer(filter);
		renderer.setFlipAndRotation(Rotation.NORMAL, false, false);
		renderer.setScaleType(ScaleType.FIT_CENTER);
		BitmapRenderer bmpRenderer = new BitmapRenderer(src.getWidth(),
				src.getHeight());
		bmpRenderer.setRenderer(renderer);

		renderer.setImageBitmap(src, false);
		Bitmap result = bmpRenderer.getBitmap();

		filter.destroy();
		renderer.deleteImage();
		bmpRenderer.destroy();
		return result;
	}

	/**
	 * Apply a filter chain to a bitmap.<br>
	 * Use callback to process filtered Bitmap.<br>
	 * 
	 * @param bitmap
	 *            source Bitmap.
	 * @param filters
	 *            filters to apply.
	 * @param callback
	 *            callback
	 */
	public static void applyFilterChain(Bitmap bitmap,
			List<GPUImageFilter> filters, ResultCallback<Bitmap> callback) {
		// An empty list renders nothing and never calls the callback.
		if (filters.isEmpty()) {
			return;
		}
		ImageRenderer renderer = new ImageRenderer(filters.get(0));
		renderer.setImageBitmap(bitmap, false);

		BitmapRenderer bmpRenderer = new BitmapRenderer(bitmap.getWidth(),
				bitmap.getHeight());
		bmpRenderer.setRenderer(renderer);
		// Produces one bitmap per filter, in list order. Each filter is destroyed right after its
		// render.
		for (GPUImageFilter filter : filters) {
			renderer.switchFilter(filter, null);
			callback.onResult(bmpRenderer.getBitmap());
			filter.destroy();
		}
		renderer.deleteImage();
		bmpRenderer.destroy();
	}

	/**
	 * Applies a filter to a bitmap, returning the source bitmap if there is no
	 * filter or filtering fails.
	 * 
	 * @param bitmap
	 *            src bitmap
	 * @param filter
	 *            filter to apply
	 * @return processed bitmap.
	 */
	public static Bitmap applyFilterSafe(Bitmap bitmap, GPUImageFilter filter) {
		ImageRenderer renderer = new ImageRenderer(filter);
		renderer.setImageBitmap(bitmap, false);
		BitmapRenderer bmpRenderer = new BitmapRenderer(bitmap.getWidth(),
				bitmap.getHeight());
		// A null filter returns the very same bitmap instance.
		if (filter == null) {
			renderer.deleteImage();
			bmpRenderer.destroy();
			return bitmap;
		}
		try {
			bmpRenderer.setRenderer(renderer);
			renderer.switchFilter(filter, null);
			return bmpRenderer.getBitmap();
		} catch (Throwable e) {
			// Any failure returns the source bitmap. The finally block still destroys the filter.
			return bitmap;
		} finally {
			filter.destroy();
			renderer.deleteImage();
			bmpRenderer.destroy();
		}
	}

	/**
	 * Deletes the current image and requests a new render.
	 */
	public void reset() {
		((ImageRenderer) mRenderer).deleteImage();
		// 强制刷新预览
		bitmap = null;
		requestRender();
	}

	/**
	 * Receives the results of a filter chain.
	 * 
	 * @param <T>
	 *            the generic type
	 */
	public interface ResultCallback<T> {

		/**
		 * On result.
		 *
		 * @param r
		 *            the r
		 */
		void onResult(T r);
	}

	public void setScaleType(ScaleType scaleType) {
		this.mScaleType = scaleType;
		((ImageRenderer) mRenderer).setScaleType(mScaleType);
		// 强制刷新预览
		((ImageRenderer) mRenderer).deleteImage();
		// The image is dropped, so the caller has to set a bitmap again.
		bitmap = null;
		requestRender();
	}

	public void setRenderSizeListener(FilterChangeListener renderSizeListener) {
		if (mRenderer != null) {
			((ImageRenderer) mRenderer).setFilterChangeListener(renderSizeListener);
		}
	}

}
