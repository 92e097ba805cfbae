/*
 * Stand-in for android-gif-drawable's GifDrawable, whose native decoder cannot load on the JVM.
 * The renderer is not rebuilt: this shows the GIF's first frame, decoded by BitmapFactory, and
 * does not animate.
 */
package pl.droidsonroids.gif;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import java.io.IOException;
import java.io.InputStream;

public class GifDrawable extends BitmapDrawable {
    public GifDrawable(Resources res, int id) throws Resources.NotFoundException, IOException {
        super(res, decodeFirstFrame(res, id));
    }

    private static Bitmap decodeFirstFrame(Resources res, int id) throws IOException {
        InputStream in = res.openRawResource(id);
        try {
            return BitmapFactory.decodeStream(in);
        } finally {
            in.close();
        }
    }

    /** Nothing is animated, so the speed changes nothing. */
    public void setSpeed(float speed) {
    }

    public void recycle() {
        if (getBitmap() != null) {
            getBitmap().recycle();
        }
    }
}
