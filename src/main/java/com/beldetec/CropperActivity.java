/*
 * Lets the user cut a square out of a picture and hands it back to the caller. onCreate decodes a
 * downscaled bitmap from one of two extras and hosts a CropView that keeps its frame in view
 * coordinates. Done maps that frame to bitmap pixels and publishes the crop through the static
 * field before finishing, since setResult passes no data Intent. If neither extra decodes, the
 * screen ends with RESULT_CANCELED before any button is wired.
 */
package com.beldetec;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.beldetec.util.ExceptionHandler;

import java.io.IOException;
import java.io.InputStream;

/**
 * Crop step of the photo pickers (request 33). It shows the picture named by the "uri" extra, or
 * by "imagepath" when that one cannot be read (each a file path or a content/file Uri string),
 * under a square frame that the user drags, and resizes from its lower right corner. Done returns
 * the part inside the frame in mProfileImage with RESULT_OK; Cancel returns RESULT_CANCELED.
 */
public class CropperActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * The last cropped picture. Callers write it to a file with ImageUtils.getFileImages.
     */
    public static Bitmap mProfileImage;
    /**
     * Longest side the picture is decoded to, so that camera photos fit in memory.
     */
    private static final int MAX_SIDE = 1600;
    private CropView cropView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cropper);
        // loadBitmap returns null for an absent or blank extra as well as an unreadable one, so
        // any of these falls through to "imagepath".
        Bitmap bitmap = loadBitmap(getIntent().getStringExtra("uri"));
        if (bitmap == null) {
            bitmap = loadBitmap(getIntent().getStringExtra("imagepath"));
        }
        if (bitmap == null) {
            // Returning here leaves cropView null, but no click can reach onClick because the
            // listeners are never set.
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        cropView = new CropView(this, bitmap);
        ((FrameLayout) findViewById(R.id.frame_crop)).addView(cropView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        findViewById(R.id.textView_crop_cancel).setOnClickListener(this);
        findViewById(R.id.textView_crop_done).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.textView_crop_done) {
            mProfileImage = cropView.getCroppedBitmap();
            setResult(RESULT_OK);
            finish();
        } else if (v.getId() == R.id.textView_crop_cancel) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    /**
     * Decodes the bounds first, then the picture halved as often as needed to fit MAX_SIDE.
     * Returns null for a missing or unreadable source.
     */
    private Bitmap loadBitmap(String source) {
        if (source == null || source.trim().length() == 0) {
            return null;
        }
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            // The first pass fills only outWidth and outHeight and allocates no pixels.
            bounds.inJustDecodeBounds = true;
            decode(source, bounds);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            // Example: a 4000x3000 photo tries sample sizes 1 and 2 (2000 is still above 1600) and
            // stops at 4, decoding about 1000x750. If the bounds could not be read, outWidth stays
            // negative, the loop is skipped and the second decode returns null.
            while (bounds.outWidth / options.inSampleSize > MAX_SIDE
                    || bounds.outHeight / options.inSampleSize > MAX_SIDE) {
                options.inSampleSize *= 2;
            }
            // decode is called again rather than reusing a stream, because a content stream
            // consumed by the first pass cannot be rewound.
            return decode(source, options);
        } catch (Exception e) {
            // Any failure, such as a missing file or a Uri the resolver cannot open, becomes null
            // so onCreate can try the other extra.
            ExceptionHandler.printStackTrace(e);
            return null;
        }
    }

    /**
     * A "content:" Uri is read through the content resolver; a "file:" Uri or a plain path is read
     * from the file.
     */
    private Bitmap decode(String source, BitmapFactory.Options options) throws IOException {
        if (source.startsWith("content:")) {
            InputStream inputStream = getContentResolver().openInputStream(Uri.parse(source));
            try {
                return BitmapFactory.decodeStream(inputStream, null, options);
            } finally {
                if (inputStream != null) {
                    inputStream.close();
                }
            }
        }
        String path = source.startsWith("file:") ? Uri.parse(source).getPath() : source;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Draws the picture fitted into the view, dims it outside the square frame, and moves the
     * frame with the finger. A touch near the frame's lower right corner resizes it instead. The
     * frame always stays square and inside the picture.
     */
    private static class CropView extends View {
        private final Bitmap bitmap;
        private final RectF imageRect = new RectF();
        private final RectF frame = new RectF();
        private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint shadePaint = new Paint();
        private final float handleSize;
        private final float minSide;
        /**
         * Decided on ACTION_DOWN and kept for the whole gesture, so a drag that leaves the corner
         * zone keeps resizing.
         */
        private boolean resizing;
        private float lastX, lastY;

        CropView(Context context, Bitmap bitmap) {
            super(context);
            this.bitmap = bitmap;
            float density = context.getResources().getDisplayMetrics().density;
            handleSize = 40 * density;
            minSide = 60 * density;
            framePaint.setStyle(Paint.Style.STROKE);
            framePaint.setStrokeWidth(2 * density);
            framePaint.setColor(Color.WHITE);
            shadePaint.setColor(Color.argb(140, 0, 0, 0));
        }

        /**
         * Fits the picture into the view and starts with a centred frame of 80% of its shorter
         * side.
         */
        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            // The smaller ratio fits the whole picture without distortion. Example: a 1080x1920
            // view and a 1000x750 bitmap give min(1.08, 2.56) = 1.08, so the picture shows at
            // 1080x810 with its top at (1920 - 810) / 2 = 555 and a starting frame side of 810 *
            // 0.8 = 648.
            float scale = Math.min((float) w / bitmap.getWidth(), (float) h / bitmap.getHeight());
            float imageWidth = bitmap.getWidth() * scale;
            float imageHeight = bitmap.getHeight() * scale;
            imageRect.set((w - imageWidth) / 2, (h - imageHeight) / 2, (w + imageWidth) / 2, (h + imageHeight) / 2);
            float side = Math.min(imageWidth, imageHeight) * 0.8f;
            // The frame is reset on every size change, so any re-layout discards the user's frame.
            frame.set(imageRect.centerX() - side / 2, imageRect.centerY() - side / 2,
                    imageRect.centerX() + side / 2, imageRect.centerY() + side / 2);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawBitmap(bitmap, null, imageRect, null);
            // Top and bottom bands span the picture's full width while the side bands cover only
            // the frame's height, so no area is dimmed twice.
            canvas.drawRect(imageRect.left, imageRect.top, imageRect.right, frame.top, shadePaint);
            canvas.drawRect(imageRect.left, frame.bottom, imageRect.right, imageRect.bottom, shadePaint);
            canvas.drawRect(imageRect.left, frame.top, frame.left, frame.bottom, shadePaint);
            canvas.drawRect(frame.right, frame.top, imageRect.right, frame.bottom, shadePaint);
            canvas.drawRect(frame, framePaint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            float x = event.getX();
            float y = event.getY();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Counts as a resize only within handleSize of the corner on both axes; a
                    // touch anywhere else, even outside the frame, drags it.
                    resizing = Math.abs(x - frame.right) < handleSize && Math.abs(y - frame.bottom) < handleSize;
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (resizing) {
                        // The larger reach keeps the frame square on diagonal moves. The minimum
                        // is applied before the edge limit, so the edge wins: with 100px left to
                        // the picture's edge and minSide 180, the side becomes 100.
                        float side = Math.max(x - frame.left, y - frame.top);
                        side = Math.max(side, minSide);
                        side = Math.min(side, Math.min(imageRect.right - frame.left, imageRect.bottom - frame.top));
                        frame.right = frame.left + side;
                        frame.bottom = frame.top + side;
                    } else {
                        // dx is clamped to the room left on each side. Example: frame.left 100,
                        // imageRect.left 80 and a finger step of -50 give max(-20, -50) = -20, so
                        // the frame stops at the picture's edge.
                        float dx = Math.max(imageRect.left - frame.left, Math.min(x - lastX, imageRect.right - frame.right));
                        float dy = Math.max(imageRect.top - frame.top, Math.min(y - lastY, imageRect.bottom - frame.bottom));
                        frame.offset(dx, dy);
                    }
                    invalidate();
                    break;
                default:
                    break;
            }
            lastX = x;
            lastY = y;
            // Consuming ACTION_DOWN is what lets the view receive the move events that follow.
            return true;
        }

        /**
         * Maps the frame back onto the picture. Before the view has been laid out it crops the
         * centred square of the picture.
         */
        Bitmap getCroppedBitmap() {
            // Before onSizeChanged imageRect is empty; this branch also keeps the division below
            // from using a zero width.
            if (imageRect.width() <= 0) {
                int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
                return Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2, (bitmap.getHeight() - side) / 2, side, side);
            }
            // One scale serves both axes because the picture keeps its aspect ratio on screen.
            // Example: a 1000px-wide bitmap shown 1080px wide gives 0.926, so a frame 216px from
            // the picture's left edge starts at bitmap column 200.
            float scale = bitmap.getWidth() / imageRect.width();
            int left = Math.max(0, Math.round((frame.left - imageRect.left) * scale));
            int top = Math.max(0, Math.round((frame.top - imageRect.top) * scale));
            int side = Math.round(frame.width() * scale);
            // Rounding can push the square a pixel past the bitmap's right or bottom edge, so the
            // side is cut to what remains, and kept at least 1 because createBitmap rejects a zero
            // size.
            side = Math.max(1, Math.min(side, Math.min(bitmap.getWidth() - left, bitmap.getHeight() - top)));
            return Bitmap.createBitmap(bitmap, left, top, side, side);
        }
    }
}
