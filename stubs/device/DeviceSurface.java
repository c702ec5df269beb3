/*
 * A Robolectric shadow of SurfaceView that draws every frame into one bitmap and keeps a copy of
 * each posted frame for tests.
 */
package device;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowView;

/**
 * Host stand-in, not part of the game: the phone's screen behind a SurfaceView under Robolectric.
 * The surface comes up when the view is attached and goes when it is detached. Every lockCanvas
 * waits one frame and hands back the same Canvas over one bitmap of the view's size, as a phone's
 * Surface does; every post keeps a copy of that bitmap as the frame on screen.
 */
@Implements(SurfaceView.class)
public class DeviceSurface extends ShadowView {

	@RealObject
	private SurfaceView view;

	private final List<SurfaceHolder.Callback> callbacks = new ArrayList<SurfaceHolder.Callback>();
	private final SurfaceHolder holder = new Holder();
	private Bitmap bitmap;
	private Canvas canvas;
	private volatile Bitmap screen;

	@Implementation
	protected SurfaceHolder getHolder() {
		return holder;
	}

	@Implementation
	protected void onAttachedToWindow() {
		view.post(new Runnable() {
			public void run() {
				for (SurfaceHolder.Callback cb : new ArrayList<SurfaceHolder.Callback>(callbacks)) {
					cb.surfaceCreated(holder);
					cb.surfaceChanged(holder, PixelFormat.RGBA_8888, view.getWidth(), view.getHeight());
				}
			}
		});
	}

	@Implementation
	protected void onDetachedFromWindow() {
		for (SurfaceHolder.Callback cb : new ArrayList<SurfaceHolder.Callback>(callbacks)) {
			cb.surfaceDestroyed(holder);
		}
	}

	/** The last frame posted, or null before the first. */
	public Bitmap screen() {
		return screen;
	}

	private class Holder implements SurfaceHolder {

		public void addCallback(Callback callback) {
			callbacks.add(callback);
		}

		public void removeCallback(Callback callback) {
			callbacks.remove(callback);
		}

		public Canvas lockCanvas() {
			try {
				Thread.sleep(16);
			} catch (InterruptedException e) {
				return null;
			}
			synchronized (this) {
				if (canvas == null) {
					bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
					canvas = new Canvas(bitmap);
				}
				return canvas;
			}
		}

		public Canvas lockCanvas(Rect dirty) {
			return lockCanvas();
		}

		public void unlockCanvasAndPost(Canvas c) {
			screen = bitmap.copy(Bitmap.Config.ARGB_8888, false);
		}

		public boolean isCreating() {
			return false;
		}

		public void setType(int type) {
		}

		public void setFixedSize(int width, int height) {
		}

		public void setSizeFromLayout() {
		}

		public void setFormat(int format) {
		}

		public void setKeepScreenOn(boolean screenOn) {
		}

		/**
		 * getSurface gives null in this stub, unlike Android's SurfaceHolder, which returns the
		 * view's Surface.
		 */
		public Surface getSurface() {
			return null;
		}

		public Rect getSurfaceFrame() {
			return new Rect(0, 0, view.getWidth(), view.getHeight());
		}
	}
}
