package com.veltadex.flippershell;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.view.View;

// Draws the flip between two views: the "from" view turns away about the vertical axis, then the
// "to" view turns in, both pushed back by up to the given depth.
public class SurfaceAnimator extends SurfaceView {
	public static final int DIRECTION_LEFT_TO_RIGHT = 1;
	public static final int DIRECTION_RIGHT_TO_LEFT = -1;

	/**
	 * 50 frames a second.
	 */
	private static final int FRAME_TIME = 20;	// ms

	public interface AnimationCompletedListener {
		void OnAnimationCompleted();
	}

	private int mWidth;
	private int mHeight;
	private Bitmap mFromBitmap;
	private Bitmap mToBitmap;

	public SurfaceAnimator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	// Sets the size of the frames drawn by the next animation.
	public void Reset(int width, int height) {
		mWidth = width;
		mHeight = height;
		mFromBitmap = null;
		mToBitmap = null;
	}

	// Runs the flip over time ms, then calls the listener on the UI thread.
	public void Animate(View from, View to, final int time, final int depth, final int direction,
			final AnimationCompletedListener listener) {
		// Both snapshots are taken on the calling thread, before the drawing thread starts.
		mFromBitmap = Snapshot(from);
		mToBitmap = Snapshot(to);
		final Handler handler = new Handler(Looper.getMainLooper());

		new Thread() {
			public void run() {
				// A time of 300 gives 15 frames; any time under 20 still gives one. Frame i draws
				// progress i / frames, so the last frame is at exactly 1.
				int frames = Math.max(1, time / FRAME_TIME);
				for (int i = 1; i <= frames; i++) {
					DrawFrame((float) i / frames, depth, direction);
					try {
						Thread.sleep(FRAME_TIME);
					} catch (InterruptedException e) {
						// An interrupt ends the frames early, but the listener still runs.
						break;
					}
				}
				// The listener runs on the main looper whatever thread called Animate.
				handler.post(new Runnable() {
					public void run() {
						listener.OnAnimationCompleted();
					}
				});
			}
		}.start();
	}

	private Bitmap Snapshot(View v) {
		if (mWidth <= 0 || mHeight <= 0)
			return null;
		Bitmap b = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		return b;
	}

	// progress runs from 0 to 1; a frame for which the holder gives no canvas is skipped.
	private void DrawFrame(float progress, int depth, int direction) {
		Canvas canvas = getHolder().lockCanvas();
		if (canvas == null)
			return;
		canvas.drawColor(Color.BLACK);

		// At exactly 0.5 the "to" view is drawn, at -90 degrees, edge on.
		boolean turningAway = progress < 0.5f;
		Bitmap b = turningAway ? mFromBitmap : mToBitmap;
		if (b != null) {
			// 0 to 90 degrees for the view turning away, then -90 to 0 for the one turning in
			float angle = direction * (turningAway ? progress : progress - 1) * 180;
			Camera camera = new Camera();
			// The push back follows a sine, nothing at either end and the full depth at 0.5, when
			// the views are edge on.
			camera.translate(0, 0, depth * (float) Math.sin(Math.PI * progress));
			camera.rotateY(angle);
			Matrix matrix = new Matrix();
			camera.getMatrix(matrix);
			// Turns about the bitmap's centre: the centre is moved to the origin, the camera
			// applied, then moved back.
			matrix.preTranslate(-mWidth / 2f, -mHeight / 2f);
			matrix.postTranslate(mWidth / 2f, mHeight / 2f);
			canvas.drawBitmap(b, matrix, null);
		}
		// Posted even when no bitmap was drawn, so a missing snapshot shows a black frame.
		getHolder().unlockCanvasAndPost(canvas);
	}
}
