/*
 * A fluent builder: each setter records a setting and returns this, and build copies the settings
 * into final locals, so later setter calls never change a transformation already built. The
 * returned Picasso Transformation paints the source through a clamped bitmap shader into a new
 * ARGB bitmap of the same size. If a border width is set, it then strokes a border on top.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.widget.ImageView;

import com.squareup.picasso.Transformation;

/**
 * Builds a Picasso transformation that clips the image to an oval or a rounded rectangle, with an
 * optional black border. The result keeps the source size, so the scale type only enters the key.
 */
public class RoundedImageTransformBuilder {
    /**
     * The defaults give a plain rectangle with no border: zero width and zero corner radius.
     */
    private float borderWidth = 0;
    private float cornerRadius = 0;
    private ImageView.ScaleType scaleType = ImageView.ScaleType.FIT_CENTER;
    private boolean oval = false;

    public RoundedImageTransformBuilder setBorderWidth(float width) {
        this.borderWidth = width;
        return this;
    }

    public RoundedImageTransformBuilder setCornerRadius(float radius) {
        this.cornerRadius = radius;
        return this;
    }

    public RoundedImageTransformBuilder setScaleType(ImageView.ScaleType scaleType) {
        this.scaleType = scaleType;
        return this;
    }

    public RoundedImageTransformBuilder setOval(boolean oval) {
        this.oval = oval;
        return this;
    }

    public Transformation build() {
        // The anonymous class captures these copies, so the builder can be reused with other
        // settings without affecting earlier results.
        final float border = borderWidth;
        final float radius = cornerRadius;
        final ImageView.ScaleType type = scaleType;
        final boolean isOval = oval;
        return new Transformation() {
            @Override
            public Bitmap transform(Bitmap source) {
                // ARGB_8888 keeps an alpha channel, so pixels outside the oval or the rounded
                // corners stay transparent.
                Bitmap output = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(output);
                RectF rect = new RectF(0, 0, source.getWidth(), source.getHeight());

                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                // The shape never goes past the bitmap's bounds, so the image is drawn at 1:1 with
                // no scaling, and CLAMP never has to extend it.
                paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
                drawShape(canvas, rect, paint);

                if (border > 0) {
                    Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    borderPaint.setStyle(Paint.Style.STROKE);
                    borderPaint.setStrokeWidth(border);
                    borderPaint.setColor(Color.BLACK);
                    // The stroke is centred on its path, so the path is inset by half the width.
                    rect.inset(border / 2, border / 2);
                    // For example, width 4 on a 100 by 100 image insets the rect to 2 through 98,
                    // so the stroke spans 0 to 4 and 96 to 100, flush with the edges.
                    drawShape(canvas, rect, borderPaint);
                }

                // The source is recycled because output takes its place, so nothing may use source
                // after transform returns.
                source.recycle();
                return output;
            }

            private void drawShape(Canvas canvas, RectF rect, Paint paint) {
                if (isOval) {
                    canvas.drawOval(rect, paint);
                } else {
                    // Radius 0 draws a plain rectangle. The same radius is used for x and y, so
                    // the corners are circular arcs.
                    canvas.drawRoundRect(rect, radius, radius, paint);
                }
            }

            @Override
            public String key() {
                // Picasso caches by this key, so every setting appears in it, including the scale
                // type that the drawing ignores. For example, border 2 and radius 8 give
                // rounded(border=2.0,radius=8.0,scale=FIT_CENTER,oval=false).
                return "rounded(border=" + border + ",radius=" + radius + ",scale=" + type + ",oval=" + isOval + ")";
            }
        };
    }
}
