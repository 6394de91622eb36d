/*
 * Loads a photo into a view as a downsampled preview, lets the user place a square crop frame over
 * it, and cuts that frame from the full-size source. loadNow records the source's true size, so
 * frame, angle and all geometry are kept in full-size rotated source pixels. onDraw and
 * onTouchEvent convert to view pixels through scale and offsets that place recomputes on every
 * call. rotateImage turns the frame with the image, and cropNow decodes the source again at full
 * size and maps the frame back through the inverse rotation. Until a load succeeds, rotating,
 * drawing and touching do nothing.
 */
package com.valrivex.loveframes.cropimgViewLove;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

import com.valrivex.loveframes.cropimgViewLove.callback.CropCallback;
import com.valrivex.loveframes.cropimgViewLove.callback.CropLoadCallback;

import java.io.IOException;
import java.io.InputStream;

/**
 * Shows a photo, fitted inside the view's padding, under a square crop frame that the user moves by
 * dragging inside it and resizes by dragging a corner. The frame is kept in pixels of the source
 * image as currently rotated; everything outside it is dimmed.
 */
public class CropImageView extends AppCompatImageView {

    /** Shape of the crop frame; the frame is always square. */
    public enum CropMode { SQUARE }

    /** Quarter turns, clockwise for positive values. */
    public enum RotateDegrees {
        ROTATE_90D(90), ROTATE_M90D(-90);

        private final int value;

        RotateDegrees(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Both are negative so that drag can also hold corner indexes 0 to 3; drag >= 0 means a corner
     * is being dragged.
     */
    private static final int NONE = -2;
    private static final int MOVE = -1;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Path dimPath = new Path();
    private final RectF frame = new RectF();
    /**
     * Converts dp to pixels for the stroke width, handle radius, touch reach and minimum frame
     * side.
     */
    private final float density = getResources().getDisplayMetrics().density;
    private Uri sourceUri;
    private Bitmap bitmap;
    /**
     * sourceWidth and sourceHeight are the full-size dimensions, not the bitmap's, which may be
     * downsampled.
     */
    private int sourceWidth;
    private int sourceHeight;
    /**
     * Always 0, 90, 180 or 270 once rotateImage has normalised it.
     */
    private int angle;
    /**
     * scale is view pixels per source pixel; scale, offsetX and offsetY are set by place.
     */
    private float scale;
    private float offsetX;
    private float offsetY;
    private int drag = NONE;
    /**
     * Previous touch position in source pixels, used to get the move delta of each ACTION_MOVE.
     */
    private float lastX;
    private float lastY;

    public CropImageView(Context context) {
        super(context);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoadRequest load(Uri uri) {
        return new LoadRequest(this, uri);
    }

    /** The frame is always square, so SQUARE needs no change. */
    public void setCropMode(CropMode mode) {
    }

    /** Turns the image and its frame together; does nothing before an image is loaded. */
    public void rotateImage(RotateDegrees degrees) {
        if (bitmap == null) {
            return;
        }
        // The frame is mapped from the current orientation, using the sizes before angle changes.
        // For example, at angle 0 on a 4000x3000 source, turning 90 maps (x, y) to (3000 - y, x),
        // so a frame (500,0,3500,3000) becomes (0,500,3000,3500) inside the new 3000x4000 space.
        rotation(degrees.value, rotatedWidth(), rotatedHeight()).mapRect(frame);
        // Keeps the frame's edges on whole pixels after the matrix mapping.
        frame.set(Math.round(frame.left), Math.round(frame.top), Math.round(frame.right),
                Math.round(frame.bottom));
        // Adding 360 keeps the result non-negative: turning -90 from 0 gives (0 - 90 + 360) % 360
        // = 270.
        angle = (angle + degrees.value + 360) % 360;
        invalidate();
    }

    public CropRequest crop(Uri source) {
        return new CropRequest(this, source);
    }

    public SaveRequest save(Bitmap bitmap) {
        return new SaveRequest(getContext(), bitmap);
    }

    /** The frame in pixels of the rotated full-size source, or null before an image is loaded. */
    public RectF getActualCropRect() {
        // Returns a copy, so callers can't move the live frame.
        return bitmap == null ? null : new RectF(frame);
    }

    public Uri getSourceUri() {
        return sourceUri;
    }

    void loadNow(Uri uri, RectF initialFrame, int maxSide, CropLoadCallback callback) {
        Point size = new Point();
        Bitmap decoded;
        try {
            // On failure the callback is told and the view keeps its previous image, frame and
            // angle, because nothing is assigned before the decode succeeds.
            decoded = decode(uri, maxSide, size);
        } catch (IOException | RuntimeException | OutOfMemoryError e) {
            callback.onLoadError(e);
            return;
        }
        sourceUri = uri;
        bitmap = decoded;
        sourceWidth = size.x;
        sourceHeight = size.y;
        angle = 0;
        // The frame side comes from the full-size source, not the preview bitmap.
        float side = Math.min(sourceWidth, sourceHeight);
        if (initialFrame == null || initialFrame.isEmpty()) {
            frame.set(0, 0, side, side);
            // The frame is centred on the longer axis: a 4000x3000 source gives side 3000 at
            // offset (500, 0).
            frame.offset((sourceWidth - side) / 2, (sourceHeight - side) / 2);
        } else {
            // The side is the shorter side of the given rectangle, capped by the image, and the
            // frame is then pushed back inside. For example, (3500,100,4500,1100) on 4000x3000
            // gives side 1000 with left clamped to 3000 and top kept at 100.
            side = Math.min(side, Math.min(initialFrame.width(), initialFrame.height()));
            frame.set(0, 0, side, side);
            frame.offset(clamp(initialFrame.left, 0, sourceWidth - side),
                    clamp(initialFrame.top, 0, sourceHeight - side));
        }
        invalidate();
        // Called synchronously, so the callback runs before startLoad returns.
        callback.onLoaded();
    }

    void cropNow(Uri source, CropCallback callback) {
        Bitmap cropped;
        try {
            // maxSide 0 decodes at full size, and no size is needed because the bitmap gives it.
            Bitmap full = decode(source, 0, null);
            Matrix toSource = new Matrix();
            // Inverting the display rotation maps the frame from rotated coordinates back into the
            // unrotated source pixels the bitmap is cut from.
            rotation(angle, full.getWidth(), full.getHeight()).invert(toSource);
            RectF area = new RectF(frame);
            toSource.mapRect(area);
            Rect cut = new Rect();
            area.round(cut);
            // intersect clips the cut to the bitmap bounds; it returns false only when they don't
            // overlap at all.
            if (!cut.intersect(0, 0, full.getWidth(), full.getHeight())) {
                throw new IllegalStateException("Frame is outside " + source);
            }
            Matrix turn = new Matrix();
            // The saved angle is applied to the cut, so the result faces the way the user saw it.
            turn.setRotate(angle);
            cropped = Bitmap.createBitmap(full, cut.left, cut.top, cut.width(), cut.height(), turn,
                    true);
        } catch (IOException | RuntimeException | OutOfMemoryError e) {
            callback.onCropError(e);
            return;
        }
        callback.onCropped(cropped);
    }

    /**
     * Decodes uri, halving its size until its longest side is at most maxSide (0 = full size), and
     * puts its full size into size when given.
     */
    private Bitmap decode(Uri uri, int maxSide, Point size) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions and allocates no pixels.
        options.inJustDecodeBounds = true;
        decodeStream(uri, options);
        // Non-positive dimensions mean the stream could not be read as an image.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            throw new IOException("Not an image: " + uri);
        }
        if (size != null) {
            size.set(options.outWidth, options.outHeight);
        }
        options.inSampleSize = 1;
        // For example, a 4000x3000 image with maxSide 2048: 4000 > 2048 gives 2, then 4000/2 =
        // 2000 fits, so it is decoded at half size. With maxSide 0 the loop never runs.
        while (maxSide > 0
                && Math.max(options.outWidth, options.outHeight) / options.inSampleSize > maxSide) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap decoded = decodeStream(uri, options);
        if (decoded == null) {
            throw new IOException("Cannot decode " + uri);
        }
        return decoded;
    }

    private Bitmap decodeStream(Uri uri, BitmapFactory.Options options) throws IOException {
        // Each pass opens a new stream, because the bounds pass has already consumed the previous
        // one.
        InputStream in = getContext().getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("Cannot open " + uri);
        }
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            // The finally block closes the stream even when decoding throws.
            in.close();
        }
    }

    /** Maps a width x height image onto itself turned by degrees, kept at the origin. */
    private static Matrix rotation(int degrees, int width, int height) {
        Matrix matrix = new Matrix();
        matrix.setRotate(degrees);
        RectF bounds = new RectF(0, 0, width, height);
        matrix.mapRect(bounds);
        // Rotating about the origin pushes the bounds into negative coordinates; the translation
        // brings the top-left back to (0, 0). For 90 degrees on 4000x3000, the bounds become x
        // from -3000 to 0, so x is shifted by 3000.
        matrix.postTranslate(-bounds.left, -bounds.top);
        return matrix;
    }

    private int rotatedWidth() {
        // A quarter turn swaps width and height; 0 and 180 keep them.
        return angle % 180 == 0 ? sourceWidth : sourceHeight;
    }

    private int rotatedHeight() {
        return angle % 180 == 0 ? sourceHeight : sourceWidth;
    }

    private static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * Fits the rotated source inside the padding, keeping its aspect ratio, and centres it. For
     * example, 4000x3000 in a 1080x1920 view without padding gives scale min(0.27, 0.64) = 0.27,
     * offsetX 0 and offsetY (1920 - 810) / 2 = 555.
     */
    private void place() {
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        scale = Math.min(width / rotatedWidth(), height / rotatedHeight());
        offsetX = getPaddingLeft() + (width - rotatedWidth() * scale) / 2;
        offsetY = getPaddingTop() + (height - rotatedHeight() * scale) / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        place();
        Matrix matrix = rotation(angle, sourceWidth, sourceHeight);
        // The pre-scale runs first and maps preview bitmap pixels to source pixels; a 2000x1500
        // preview of a 4000x3000 source is scaled by 2 before rotation.
        matrix.preScale(sourceWidth / (float) bitmap.getWidth(),
                sourceHeight / (float) bitmap.getHeight());
        // The scale and offset are applied after rotation, taking rotated source pixels to view
        // pixels.
        matrix.postScale(scale, scale);
        matrix.postTranslate(offsetX, offsetY);
        canvas.drawBitmap(bitmap, matrix, paint);

        RectF shown = new RectF(offsetX + frame.left * scale, offsetY + frame.top * scale,
                offsetX + frame.right * scale, offsetY + frame.bottom * scale);
        dimPath.reset();
        // With even-odd filling the frame, which lies inside both rectangles, stays clear, so only
        // the image around it is dimmed.
        dimPath.setFillType(Path.FillType.EVEN_ODD);
        dimPath.addRect(offsetX, offsetY, offsetX + rotatedWidth() * scale,
                offsetY + rotatedHeight() * scale, Path.Direction.CW);
        dimPath.addRect(shown, Path.Direction.CW);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xAA000000);
        canvas.drawPath(dimPath, paint);
        paint.setColor(0xFFFFFFFF);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2 * density);
        canvas.drawRect(shown, paint);
        paint.setStyle(Paint.Style.FILL);
        // In the corner index, bit 0 selects the right edge and bit 1 the bottom edge.
        for (int corner = 0; corner < 4; corner++) {
            canvas.drawCircle((corner & 1) == 0 ? shown.left : shown.right,
                    (corner & 2) == 0 ? shown.top : shown.bottom, 6 * density, paint);
        }
    }

    /** Corners are 0 top-left, 1 top-right, 2 bottom-left, 3 bottom-right. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        // Recomputed here because layout or rotation may have changed since the last draw.
        place();
        // The touch is converted into rotated source pixels, the same space as frame.
        float x = (event.getX() - offsetX) / scale;
        float y = (event.getY() - offsetY) / scale;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Corners are checked after the inside test, so a handle wins even slightly
                // outside the frame; if several are in reach, the last one wins.
                drag = frame.contains(x, y) ? MOVE : NONE;
                // A 24 dp touch radius, converted into source pixels.
                float reach = 24 * density / scale;
                for (int corner = 0; corner < 4; corner++) {
                    float cornerX = (corner & 1) == 0 ? frame.left : frame.right;
                    float cornerY = (corner & 2) == 0 ? frame.top : frame.bottom;
                    if (Math.abs(x - cornerX) <= reach && Math.abs(y - cornerY) <= reach) {
                        drag = corner;
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (drag == MOVE) {
                    // Each move shifts the frame by the delta since the last event, clamped so the
                    // frame stays inside the image.
                    frame.offsetTo(clamp(frame.left + x - lastX, 0, rotatedWidth() - frame.width()),
                            clamp(frame.top + y - lastY, 0, rotatedHeight() - frame.height()));
                } else if (drag >= 0) {
                    resize(drag, x, y);
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Returns before lastX and lastY are updated, ending the gesture.
                drag = NONE;
                return true;
            default:
                break;
        }
        // Also set on ACTION_DOWN, so the first move's delta is measured from the down point.
        lastX = x;
        lastY = y;
        // Returning false for a down outside the frame and its corners means the view gets no
        // further events for that gesture.
        return drag != NONE;
    }

    /** Moves one corner towards (x, y), keeping the opposite corner fixed and the frame square. */
    private void resize(int corner, float x, float y) {
        // dirX and dirY are -1 for left or top corners, which grow towards smaller coordinates,
        // and +1 otherwise.
        int dirX = (corner & 1) == 0 ? -1 : 1;
        int dirY = (corner & 2) == 0 ? -1 : 1;
        float anchorX = dirX < 0 ? frame.right : frame.left;
        float anchorY = dirY < 0 ? frame.bottom : frame.top;
        // max is the room from the fixed corner to the image edge in the dragged direction on both
        // axes, so the square always fits.
        float max = Math.min(dirX > 0 ? rotatedWidth() - anchorX : anchorX,
                dirY > 0 ? rotatedHeight() - anchorY : anchorY);
        // The side is the larger projection of the drag, at least 48 dp (or max, when less room is
        // left) and at most max. For example, with the anchor at (1000,1000) in 4000x3000,
        // dragging the bottom-right corner to (1600,1400) gives max 2000 and side 600.
        float side = clamp(Math.max(dirX * (x - anchorX), dirY * (y - anchorY)),
                Math.min(48 * density / scale, max), max);
        float endX = anchorX + dirX * side;
        float endY = anchorY + dirY * side;
        // min and max order the edges, because the moved corner lies left of or above the anchor
        // for some corners.
        frame.set(Math.min(anchorX, endX), Math.min(anchorY, endY), Math.max(anchorX, endX),
                Math.max(anchorY, endY));
    }
}
