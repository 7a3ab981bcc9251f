/*
 * Abstract ImageView that shows its drawable only where a mask bitmap from the subclass is opaque.
 * onDraw draws the drawable, stretched to the view, into an offscreen layer. It then draws the
 * mask over it with DST_IN, which keeps the drawable's pixels scaled by the mask's alpha, and
 * merges the layer back. The mask comes from createMask and is cached; it is rebuilt after a size
 * change or when it is found recycled.
 */
package io.dcloud.dzyx.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Xfermode;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

public abstract class MaskImageView extends ImageView {
    private static final Xfermode maskXfermode;

    static {
        maskXfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
    }

    private Bitmap cachedMask;
    private Paint paint;

    public MaskImageView(Context context) {
        super(context);
    }

    public MaskImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MaskImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Dropping the mask makes createMask run again at the next draw, for the new size.
        cachedMask = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {

        Drawable drawable = getDrawable();

        if (drawable == null) {
            return;
        }
        // Saved before the layer, so the catch block can undo the layer if drawing fails partway.
        int saveCount = canvas.getSaveCount();
        try {

            if (paint == null) {
                paint = new Paint();
                paint.setFilterBitmap(false);
                paint.setXfermode(maskXfermode);

            }

            // The separate layer limits DST_IN to the drawable alone; without it, the mask would
            // also cut into whatever the canvas already held behind the view.
            int sc = canvas.saveLayer(0f, 0f, getWidth(), getHeight(), null,
                    Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG
                            | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG
                            | Canvas.FULL_COLOR_LAYER_SAVE_FLAG
                            | Canvas.CLIP_TO_LAYER_SAVE_FLAG);

            drawable.setBounds(0, 0, getWidth(), getHeight());
            drawable.draw(canvas);

            // The mask is built once and reused until it is recycled or the view is resized. It is
            // drawn unscaled at 0,0.
            if (cachedMask == null || cachedMask.isRecycled()) {
                cachedMask = createMask();
            }

            canvas.drawBitmap(cachedMask, 0f, 0f, paint);

            canvas.restoreToCount(sc);


        } catch (Exception ex) {
            StringBuilder sb =
                    new StringBuilder("Attempting to draw with recycled bitmap. View ID = ");
            Log.e("MaskImageView", sb.toString(), ex);
            canvas.restoreToCount(saveCount);
        }
    }

    public abstract Bitmap createMask();
}
