/*
 * Rounds the corners of an ImageView by clipping the canvas to a rounded rectangle the size of the
 * view and only then letting the normal image drawing run. The radius is read in the constructor
 * from the first entry of the styled attributes.
 */
package ralnetia.kr.alltourmap.RadiusImageView;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import ralnetia.kr.alltourmap.StyleableIds;

public class RadiusImageView extends ImageView {
    /**
     * The constructor always replaces this value, and it falls back to 0, not 45, when the
     * attribute is not set in the layout.
     */
    private float cornerRadius = 45;

    public RadiusImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        Resources.Theme theme = context.getTheme();

        TypedArray typedArray = theme.obtainStyledAttributes(attrs, StyleableIds.strokeAttrs, 0, 0);
        try {
            // Corner radius from the layout attributes; 0 when not set.
            cornerRadius = typedArray.getDimension(0, 0f);
        } finally {
            // Release the TypedArray so that it can be reused.
            typedArray.recycle();
        }
    }


    @Override
    protected void onDraw(Canvas canvas) {
        Path path = new Path();
        RectF rect = new RectF(0, 0, this.getWidth(), this.getHeight());
        path.addRoundRect(rect, cornerRadius, cornerRadius, Path.Direction.CW);
        // The clip has to be set before super.onDraw so that image pixels outside the rounded path
        // are never drawn; a radius of 0 gives square corners.
        canvas.clipPath(path);
        super.onDraw(canvas);
    }
}
