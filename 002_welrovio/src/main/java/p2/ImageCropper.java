package p2;

import android.graphics.Bitmap;

/**
 * Cuts a width x height area centred on a point out of a bitmap.
 */
public class ImageCropper {

    /**
     * keepSize moves an area that reaches past the bitmap back inside it; otherwise the area is
     * cut at the edges, and keepAspectRatio shrinks it around the centre with its proportions.
     * Returns null when nothing of the area lies on the bitmap.
     */
    public Bitmap crop(Bitmap bitmap, int bitmapWidth, int bitmapHeight, int centreX, int centreY,
                       int width, int height, boolean keepSize, boolean keepAspectRatio) {
        int left = centreX - width / 2;
        int top = centreY - height / 2;
        if (keepSize) {
            width = Math.min(width, bitmapWidth);
            height = Math.min(height, bitmapHeight);
            left = Math.max(0, Math.min(left, bitmapWidth - width));
            top = Math.max(0, Math.min(top, bitmapHeight - height));
        } else if (keepAspectRatio) {
            float scale = Math.min(1f, Math.min(
                    Math.min(centreX, bitmapWidth - centreX) / (width / 2f),
                    Math.min(centreY, bitmapHeight - centreY) / (height / 2f)));
            width = (int) (width * scale);
            height = (int) (height * scale);
            left = centreX - width / 2;
            top = centreY - height / 2;
        } else {
            int right = Math.min(bitmapWidth, left + width);
            int bottom = Math.min(bitmapHeight, top + height);
            left = Math.max(0, left);
            top = Math.max(0, top);
            width = right - left;
            height = bottom - top;
        }
        if (width <= 0 || height <= 0) return null;
        return Bitmap.createBitmap(bitmap, left, top, width, height);
    }
}
