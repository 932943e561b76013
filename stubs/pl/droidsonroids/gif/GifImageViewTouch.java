// Stand-in for a zoomable GifImageView (not in the served gif library): PhotoView's attacher
// gives pinch/double-tap zoom and reports taps on the picture.
package pl.droidsonroids.gif;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import uk.co.senab.photoview.PhotoViewAttacher;

public class GifImageViewTouch extends GifImageView {

	private final PhotoViewAttacher mAttacher;

	public GifImageViewTouch(Context context, AttributeSet attrs) {
		super(context, attrs);
		mAttacher = new PhotoViewAttacher(this);
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// The attacher is null while ImageView's constructor sets android:src.
		if (mAttacher != null) {
			mAttacher.update();
		}
	}

	public void setOnPhotoTapListener(PhotoViewAttacher.OnPhotoTapListener listener) {
		mAttacher.setOnPhotoTapListener(listener);
	}
}
