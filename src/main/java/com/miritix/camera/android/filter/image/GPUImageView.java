package com.miritix.camera.android.filter.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.miritix.camera.android.filter.core.GPUImageFilter;
import com.miritix.camera.android.filter.core.GPUImageGaussianSelectiveBlurFilter;
import com.miritix.camera.android.filter.core.GPUImageTiltShiftFilter;
import com.miritix.camera.android.filter.renderer.GPUImageBase;
import jp.co.cyberagent.android.gpuimage.util.Rotation;
import com.miritix.camera.android.util.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.IntBuffer;
import java.util.concurrent.Semaphore;

/**
 * The Class GPUImageView.
 */
public class GPUImageView extends FrameLayout {

	/** The surface view. */
	protected GLSurfaceView surfaceView;

	/** The gpu image. */
	protected GPUImage gpuImage;

	private GPUImageFilter filter;

	/**
	 * When non-null, this overrides the inner surface view's measured size. It is set only while
	 * capture(int, int) runs.
	 */
	public ForceSize mForceSize = null;

	public static class ForceSize {
		int width;
		int height;

		public ForceSize(int width, int height) {
			this.width = width;
			this.height = height;
		}
	}

	// ratio of width to height; 0 keeps the measured size
	private float ratio = 0.0f;

	public GPUImageView(Context context) {
		super(context);
		initView(context, null);
	}

	public GPUImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context, attrs);
	}

	/**
	 * Inits the view.
	 */
	protected void initView(Context context, AttributeSet attrs) {
		surfaceView = new GPUImageGLSurfaceView(context, attrs);
		addView(surfaceView);
		gpuImage = new GPUImage(context);
		gpuImage.setGLSurfaceView(surfaceView);
	}

	public void removeSurfaceView() {
		removeView(surfaceView);
	}

	public void resetSurfaceView() {
		removeView(surfaceView);
		addView(surfaceView);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (gpuImage.isTouchEnabled()) {
			return gpuImage.handleTouchEvent(event);
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Fits the largest box of the given ratio inside the offered size. With 1080x1920 and
		// ratio 0.75, 1080 / 0.75 = 1440 < 1920, so the result is 1080x1440.
		if (ratio != 0.0f) {
			int width = MeasureSpec.getSize(widthMeasureSpec);
			int height = MeasureSpec.getSize(heightMeasureSpec);
			if (width / ratio < height) {
				height = Math.round(width / ratio);
			} else {
				width = Math.round(height * ratio);
			}

			super.onMeasure(
					MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	/**
	 * Surface view that honours mForceSize, so a capture can render at a size other than the
	 * layout's.
	 */
	public class GPUImageGLSurfaceView extends GLSurfaceView {

		public GPUImageGLSurfaceView(Context context) {
			super(context);
		}

		public GPUImageGLSurfaceView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			if (mForceSize != null) {
				super.onMeasure(MeasureSpec.makeMeasureSpec(mForceSize.width,
						MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(
						mForceSize.height, MeasureSpec.EXACTLY));
			} else {
				super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			}
		}

	}

	public GPUImage getGPUImage() {
		return gpuImage;
	}

	/**
	 * Sets the ratio of width to height.<br>
	 * Calls {@link GLSurfaceView#requestLayout()} and resets the image.
	 * 
	 * @param ratio
	 *            ratio of width to height
	 */
	public void setRatio(float ratio) {
		this.ratio = ratio;
		surfaceView.requestLayout();
		gpuImage.reset();
	}

	/**
	 * Set the scale type of GPUImage.
	 * 
	 * @param scaleType
	 *            the new scale type
	 */
	public void setScaleType(GPUImageBase.ScaleType scaleType) {
		gpuImage.setScaleType(scaleType);
	}

	public void setRotation(final Rotation rotation) {
		gpuImage.setRotation(rotation);
		requestRender();
	}

	/**
	 * Sets the filter.
	 * 
	 * @param filter
	 *            the new filter
	 */
	public void setFilter(GPUImageFilter filter) {
		this.filter = filter;
		gpuImage.setFilter(filter, false);
		requestRender();
	}

	/**
	 * Gets the filter.
	 * 
	 * @return the filter
	 */
	public GPUImageFilter getFilter() {
		return filter;
	}

	/**
	 * Sets the image on which the filter should be applied.
	 * 
	 * @param bitmap
	 *            the new image
	 */
	public void setImage(final Bitmap bitmap) {
		gpuImage.setBitmap(bitmap);
	}

	/**
	 * 仅设置bitmap，手动去渲染
	 * 
	 * @param bitmap
	 */
	public void setImageNotRenderer(final Bitmap bitmap) {
		gpuImage.setBitmapNoRender(bitmap);
	}

	/**
	 * Request the preview to be rendered again.
	 */
	public void requestRender() {
		surfaceView.requestRender();
	}

	/**
	 * Save current image with applied filter to Pictures. It will be stored on
	 * the default Picture folder on the phone below the given folderName and
	 * fileName. <br/>
	 * This method is async and will notify when the image was saved through the
	 * listener.
	 * 
	 * @param folderName
	 *            the folder name
	 * @param fileName
	 *            the file name
	 * @param listener
	 *            the listener
	 */
	public void saveToPictures(String folderName, String fileName,
			SaveCallback listener) {
		new SaveTask(folderName, fileName, listener).execute();
	}

	/**
	 * Save current image with applied filter to Pictures. It will be stored on
	 * the default Picture folder on the phone below the given folderName and
	 * fileName. <br/>
	 * This method is async and will notify when the image was saved through the
	 * listener.
	 * 
	 * @param folderName
	 *            the folder name
	 * @param fileName
	 *            the file name
	 * @param width
	 *            width of saved image
	 * @param height
	 *            height of saved image
	 * @param listener
	 *            the listener
	 */
	public void saveToPictures(String folderName, String fileName, int width,
			int height, SaveCallback listener) {
		new SaveTask(folderName, fileName, width, height, listener).execute();
	}

	/**
	 * Creates new bitmap based on current renderer size.
	 * 
	 * @see #capture(int, int)
	 * @return modified bitmap
	 * @throws InterruptedException
	 */
	public Bitmap capture() throws InterruptedException {
		// Reads back the next drawn frame at the surface's measured size. The caller blocks until
		// the queued read runs during a draw.
		final Semaphore readDone = new Semaphore(0);
		// Before layout these are 0, and Bitmap.createBitmap throws for a zero size.
		final int w = surfaceView.getMeasuredWidth();
		final int h = surfaceView.getMeasuredHeight();
		final int screenshot[] = new int[w * h];

		gpuImage.runOnDraw(new Runnable() {
			@Override
			public void run() {
				IntBuffer ib = IntBuffer.allocate(w * h);
				GLES20.glReadPixels(0, 0, w, h, GLES20.GL_RGBA,
						GLES20.GL_UNSIGNED_BYTE, ib);

				int[] pixelsArray = ib.array();

				// flip vertically, GL rows start at the bottom
				for (int i = 0; i < h; i++) {
					for (int j = 0; j < w; j++) {
						// GL rows start at the bottom. With h = 4, GL row 0 becomes bitmap row 3.
						screenshot[(h - i - 1) * w + j] = pixelsArray[i * w + j];
					}
				}
				readDone.release();
			}
		});

		requestRender();
		readDone.acquire();

		Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		// The pixel bytes are read as RGBA, which matches the ARGB_8888 in-memory byte order, so
		// no channel swap is needed.
		bmp.copyPixelsFromBuffer(IntBuffer.wrap(screenshot));
		return bmp;
	}

	/**
	 * Creates new bitmap with given size.<br>
	 * This temporarily resizes view's size and render to the new size.
	 * 
	 * @param width
	 *            bitmap width
	 * @param height
	 *            bitmap height
	 * @return modified bitmap
	 * @throws InterruptedException
	 *             if an error occurs
	 */
	public Bitmap capture(int width, int height) throws InterruptedException {
		// The semaphores below are released from callbacks on the UI thread, so calling this there
		// would block forever.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			throw new IllegalStateException(
					"Do not call this method from the UI thread!");
		}
		// The surface view uses this size on its next layout.
		mForceSize = new ForceSize(width, height);

		final Semaphore waiter = new Semaphore(0);

		// The listener is registered before the layout is requested so its release cannot be
		// missed. It removes itself, so it fires once.
		getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
							getViewTreeObserver().removeGlobalOnLayoutListener(
									this);
						} else {
							getViewTreeObserver().removeOnGlobalLayoutListener(
									this);
						}
						waiter.release();

					}
				});

		// Layout with new size
		post(new Runnable() {
			@Override
			public void run() {
				// Covers the surface while it is shown at the temporary size.
				addView(new LoadingView(getContext()));
				surfaceView.requestLayout();
			}
		});
		waiter.acquire();

		// Runs one frame
		gpuImage.runOnDraw(new Runnable() {
			@Override
			public void run() {
				waiter.release();
			}
		});
		requestRender();
		waiter.acquire();

		// Create bitmap
		Bitmap bmp = capture();

		// Cleared before the relayout, so the surface returns to its normal size.
		mForceSize = null;
		post(new Runnable() {
			@Override
			public void run() {
				surfaceView.requestLayout(); // Layout with previous size
			}
		});
		requestRender();
		postDelayed(new Runnable() {
			@Override
			public void run() {
				// Index 1 assumes the surface view is child 0 and the loading view is the only
				// other child.
				removeViewAt(1); // Remove loading view
			}
		}, 300);

		return bmp;
	}

	/**
	 * The Class LoadingView.
	 */
	private class LoadingView extends FrameLayout {

		/**
		 * Instantiates a new loading view.
		 *
		 * @param context
		 *            the context
		 */
		public LoadingView(Context context) {
			super(context);
			addProgressBar();
		}

		/**
		 * Adds the progress bar.
		 */
		private void addProgressBar() {
			ProgressBar progressBar = new ProgressBar(getContext());
			LayoutParams layoutParams = new LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
					Gravity.CENTER);
			progressBar.setLayoutParams(layoutParams);
			addView(progressBar);
		}

	}

	/**
	 * The Class SaveTask.
	 */
	private class SaveTask extends AsyncTask<Void, Void, Void> {

		/** The folder name. */
		private final String folderName;

		/** The file name. */
		private final String fileName;

		/** The width. **/
		private final int width;

		/** The height. **/
		private final int height;

		/** The listener. */
		private final SaveCallback listener;

		/** The handler. */
		private final Handler handler;

		/**
		 * Instantiates a new save task.
		 *
		 * @param folderName
		 *            the folder name
		 * @param fileName
		 *            the file name
		 * @param listener
		 *            the listener
		 */
		public SaveTask(String folderName, String fileName,
				SaveCallback listener) {
			// A width of 0 means "capture at the current size". The height is then ignored.
			this(folderName, fileName, 0, 0, listener);
		}

		/**
		 * Instantiates a new save task.
		 *
		 * @param folderName
		 *            the folder name
		 * @param fileName
		 *            the file name
		 * @param width
		 *            width of saved image
		 * @param height
		 *            height of saved image
		 * @param listener
		 *            the listener
		 */
		public SaveTask(String folderName, String fileName, int width,
				int height, SaveCallback listener) {
			this.folderName = folderName;
			this.fileName = fileName;
			this.width = width;
			this.height = height;
			this.listener = listener;
			// Created on the thread that builds the task, so onImageSaved is delivered on that
			// thread.
			handler = new Handler();
		}

		@Override
		protected Void doInBackground(Void... params) {
			Bitmap result = null;
			try {
				if (width != 0) {
					// Runs off the UI thread, as capture(int, int) requires.
					result = capture(width, height);
				} else {
					result = capture();
				}
				saveBitmap(folderName, fileName, result);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			return null;
		}

		/**
		 * Save bitmap.
		 *
		 * @param folderName
		 *            the folder name
		 * @param fileName
		 *            the file name
		 * @param bitmap
		 *            the bitmap
		 */
		private void saveBitmap(final String folderName,
				final String fileName, final Bitmap bitmap) {
			File path = Environment
					.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
			File file = new File(path, folderName + "/" + fileName);
			try {
				file.getParentFile().mkdirs();
				FileOutputStream out = new FileOutputStream(file);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
				out.close();

				// The callback fires only after the media scan completes, not when the file is
				// written.
				MediaScannerConnection.scanFile(getContext()
						.getApplicationContext(),
						new String[] { file.toString() }, null,
						new MediaScannerConnection.OnScanCompletedListener() {
							@Override
							public void onScanCompleted(String path,
									final Uri uri) {
								if (listener != null) {
									handler.post(new Runnable() {

										@Override
										public void run() {
											listener.onImageSaved(uri);
										}
									});
								}
							}
						});
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Callback invoked on the creating thread once a saved image has been
	 * scanned into the media store.
	 */
	public interface SaveCallback {

		/**
		 * On image saved.
		 *
		 * @param uri
		 *            the uri
		 */
		void onImageSaved(Uri uri);
	}

	public void onPause() {
		surfaceView.onPause();
	}

	public void onResume() {
		surfaceView.onResume();
	}

	public void setSelectiveBlurEnable(boolean enabled) {
		gpuImage.setSelectiveBlurEnabled(enabled);
	}

	public boolean isSelectiveBlurEnable() {
		return gpuImage.isSelectiveBlurEnabled();
	}

	public GPUImageGaussianSelectiveBlurFilter getSelectiveBlurFilter() {
		return gpuImage.getSelectiveBlurFilter();
	}

	public void setTiltShiftEnable(boolean enabled) {
		gpuImage.setTiltShiftEnabled(enabled);
	}

	public boolean isTiltShiftEnable() {
		return gpuImage.isTiltShiftEnabled();
	}

	public GPUImageTiltShiftFilter getTiltShiftFilter() {
		return gpuImage.getTiltShiftFilter();
	}

	public void setSelectiveBlurSize(float size) {
		gpuImage.setSelectiveBlurSize(size);
	}

	public void setTiltShiftBlurSize(float size) {
		gpuImage.setTiltShiftBlurSize(size);
	}

	public GPUImageFilter getNewFilterInstance(GPUImageFilter filter) {
		return gpuImage.getNewFilterInstance(filter);
	}

	public void destroy() {
		if (gpuImage != null) {
			gpuImage.destroy();
		}
	}

	/**
	 * Always false for this view.
	 */
	public boolean isOnlyBeautyFilter() {
		return false;
	}

}
