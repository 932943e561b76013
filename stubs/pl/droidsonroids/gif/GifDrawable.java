// Stand-in for android-gif-drawable's GifDrawable (the served library's native decoder cannot load
// on a desktop JVM): the file's first frame decoded by BitmapFactory; where the platform's Movie
// decoder reads the GIF, its frames are played until stop().
package pl.droidsonroids.gif;

import java.io.File;
import java.io.IOException;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Movie;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

public class GifDrawable extends Drawable {

	private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private final long mStart = SystemClock.uptimeMillis();
	private Bitmap mBitmap;
	private Movie mMovie;
	private boolean mRunning = true;
	private int mTime;

	public GifDrawable(File file) throws IOException {
		mBitmap = BitmapFactory.decodeFile(file.getPath());
		if (mBitmap == null) {
			throw new IOException("cannot decode " + file);
		}
		mMovie = Movie.decodeFile(file.getPath());
		if (mMovie != null && (mMovie.duration() <= 0 || mMovie.width() <= 0 || mMovie.height() <= 0)) {
			mMovie = null;
		}
	}

	public void stop() {
		mRunning = false;
	}

	public void recycle() {
		mRunning = false;
		mMovie = null;
		if (mBitmap != null) {
			mBitmap.recycle();
			mBitmap = null;
		}
	}

	@Override
	public void draw(Canvas canvas) {
		Rect b = getBounds();
		if (mMovie != null) {
			if (mRunning) {
				// The time is taken modulo the duration, so the stub loops forever, whereas the
				// library stops after the loop count stored in the GIF.
				mTime = (int) ((SystemClock.uptimeMillis() - mStart) % mMovie.duration());
			}
			mMovie.setTime(mTime);
			canvas.save();
			canvas.translate(b.left, b.top);
			canvas.scale(b.width() / (float) mMovie.width(), b.height() / (float) mMovie.height());
			mMovie.draw(canvas, 0, 0, mPaint);
			canvas.restore();
			if (mRunning) {
				invalidateSelf();
			}
		} else if (mBitmap != null) {
			canvas.drawBitmap(mBitmap, null, b, mPaint);
		}
	}

	@Override
	public int getIntrinsicWidth() {
		return mBitmap == null ? -1 : mBitmap.getWidth();
	}

	@Override
	public int getIntrinsicHeight() {
		return mBitmap == null ? -1 : mBitmap.getHeight();
	}

	@Override
	public void setAlpha(int alpha) {
		mPaint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		mPaint.setColorFilter(cf);
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}
}
