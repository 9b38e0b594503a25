/*
 * Bitmap sizing helpers. decodeFile reads an image file with a subsampling factor chosen so that
 * it covers the requested box. createScaledBitmap resizes a bitmap to fit inside the box while
 * keeping its aspect ratio.
 */
package it.dortevio.mobile.plast18.manager;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/** Decodes and scales bitmaps to fit a requested size, keeping the aspect ratio. */
public class ScalingUtilities {

    /**
     * FIT is the only value, and both methods apply fit logic.
     */
    public enum ScalingLogic {
        FIT
    }

    public static Bitmap decodeFile(String path, int dstWidth, int dstHeight, ScalingLogic scalingLogic) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only decode fills outWidth and outHeight without allocating pixels, so the real
        // decode below can choose its sample size.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inJustDecodeBounds = false;
        float srcAspect = (float) options.outWidth / (float) options.outHeight;
        float dstAspect = (float) dstWidth / (float) dstHeight;
        // The side that limits the fit sets the factor. A 4000x3000 image (aspect 1.33) into
        // 800x800 (aspect 1) is wider, so 4000/800 gives 5. Math.max keeps the factor at 1 for
        // images smaller than the target.
        options.inSampleSize = Math.max(1, srcAspect > dstAspect ? options.outWidth / dstWidth : options.outHeight / dstHeight);
        return BitmapFactory.decodeFile(path, options);
    }

    public static Bitmap createScaledBitmap(Bitmap unscaledBitmap, int dstWidth, int dstHeight, ScalingLogic scalingLogic) {
        float srcAspect = (float) unscaledBitmap.getWidth() / (float) unscaledBitmap.getHeight();
        float dstAspect = (float) dstWidth / (float) dstHeight;
        // A source wider than the target keeps the target width and shrinks the height: 400x200
        // into 100x100 gives 100x50. Otherwise the height is kept and the width is derived.
        // Math.max keeps each side at least 1.
        if (srcAspect > dstAspect) {
            dstHeight = Math.max(1, (int) (dstWidth / srcAspect));
        } else {
            dstWidth = Math.max(1, (int) (dstHeight * srcAspect));
        }
        return Bitmap.createScaledBitmap(unscaledBitmap, dstWidth, dstHeight, true);
    }
}
