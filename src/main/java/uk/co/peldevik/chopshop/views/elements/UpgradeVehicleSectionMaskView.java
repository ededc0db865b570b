/*
 * loadMap installs the areas and clears every mask; setAreaIsMasked then changes only the set of
 * masked indexes, and refreshPaths joins those areas into one path in image units. Each draw and
 * each tap maps image units to view pixels afresh through imageToView, so a change of layout or
 * image matrix is followed without rebuilding anything. Handlers are told of every tap that ends
 * on the view, hit or miss.
 */
package uk.co.peldevik.chopshop.views.elements;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * An image map over the upgrade mask image. Each area is a polygon given as "x1,y1,x2,y2,..." in
 * dp on the mask drawable at its intrinsic size (the same units as the crates), and is followed
 * when the image is scaled. The mask image is drawn, dimmed, only inside the masked areas, and a
 * tap reports the index of the area hit, or -1.
 */
public class UpgradeVehicleSectionMaskView extends AppCompatImageView
{
    public interface OnImageMapClickedHandler
    {
        /**
         * index is the area's position in the definition, or -1 when the tap hit no area.
         */
        void onImageMapClicked(int index, UpgradeVehicleSectionMaskView view);
    }

    /**
     * The areas and crate positions of one upgrade category, read from R.xml.upgrade_parts.
     */
    public static class MaskViewAreaDefinition
    {
        /**
         * Each array alternates x and y, in dp.
         */
        final List<float[]> areas = new ArrayList<>();
        public final List<Map<String, Integer>> crates = new ArrayList<>();

        public void addArea(String coords)
        {
            // The split drops blanks around commas, so " 10, 20 ,30,40 " gives 10,20,30,40; a
            // value that is not a number throws NumberFormatException, and an odd trailing value
            // is never drawn.
            String[] parts = coords.trim().split("\\s*,\\s*");
            float[] points = new float[parts.length];
            for (int i = 0; i < parts.length; i++)
            {
                points[i] = Float.parseFloat(parts[i]);
            }
            areas.add(points);
        }

        public void addCrate(int x, int y)
        {
            Map<String, Integer> crate = new HashMap<>();
            crate.put("x", x);
            crate.put("y", y);
            crates.add(crate);
        }
    }

    /**
     * Every handler is called on each tap, in the order added; none is ever removed.
     */
    private final List<OnImageMapClickedHandler> handlers = new ArrayList<>();
    /**
     * Indexes past the definition's area count are kept but never drawn.
     */
    private final Set<Integer> maskedAreas = new HashSet<>();
    private final Path maskedPath = new Path();
    private final Paint dimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private MaskViewAreaDefinition definition;

    public UpgradeVehicleSectionMaskView(Context context)
    {
        this(context, null);
    }

    public UpgradeVehicleSectionMaskView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        // Translucent black, drawn over the clipped image to dim it.
        dimPaint.setColor(0x66000000);
    }

    public void addOnImageMapClickedHandler(OnImageMapClickedHandler handler)
    {
        handlers.add(handler);
    }

    /**
     * Replaces the areas and clears every mask.
     */
    public void loadMap(MaskViewAreaDefinition definition)
    {
        this.definition = definition;
        maskedAreas.clear();
        refreshPaths();
    }

    public void setAreaIsMasked(int index, boolean isMasked)
    {
        // The set changes but nothing is redrawn until refreshPaths runs.
        if (isMasked)
        {
            maskedAreas.add(index);
        }
        else
        {
            maskedAreas.remove(index);
        }
    }

    /**
     * Rebuilds the masked outline after setAreaIsMasked calls, in image coordinates.
     */
    public void refreshPaths()
    {
        // Built again from nothing, so areas no longer masked drop out.
        maskedPath.reset();
        if (definition != null)
        {
            for (int i = 0; i < definition.areas.size(); i++)
            {
                if (maskedAreas.contains(i))
                {
                    maskedPath.addPath(areaPath(i));
                }
            }
        }
        invalidate();
    }

    private Path areaPath(int index)
    {
        float[] points = definition.areas.get(index);
        Path path = new Path();
        // Fewer than two numbers give a path with no points.
        for (int p = 0; p + 1 < points.length; p += 2)
        {
            if (p == 0)
            {
                path.moveTo(points[p], points[p + 1]);
            }
            else
            {
                path.lineTo(points[p], points[p + 1]);
            }
        }
        path.close();
        return path;
    }

    /**
     * Maps dp on the intrinsic image to this view's pixels, through the drawable's bounds and the
     * image matrix.
     */
    private Matrix imageToView()
    {
        Matrix matrix = new Matrix();
        Drawable drawable = getDrawable();
        float density = getResources().getDisplayMetrics().density;
        // Worked example: density 3 with bounds equal to the intrinsic size maps x=10dp to 30px;
        // an image matrix scaling by 0.5 gives 15, and 8px of left padding gives 23.
        if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0)
        {
            Rect bounds = drawable.getBounds();
            matrix.setScale(density * bounds.width() / drawable.getIntrinsicWidth(),
                    density * bounds.height() / drawable.getIntrinsicHeight());
        }
        else
        {
            // With no drawable or no intrinsic size, dp are only scaled by the density.
            matrix.setScale(density, density);
        }
        matrix.postConcat(getImageMatrix());
        // Padding comes after the image matrix, because ImageView draws the drawable offset by its
        // padding.
        matrix.postTranslate(getPaddingLeft(), getPaddingTop());
        return matrix;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        // With no area masked nothing is drawn at all, not even the image.
        if (maskedPath.isEmpty())
        {
            return;
        }

        Path path = new Path();
        maskedPath.transform(imageToView(), path);

        canvas.save();
        // The image is drawn only inside the clip and the dim paint covers the same outline;
        // restore lifts the clip for later drawing.
        canvas.clipPath(path);
        super.onDraw(canvas);
        canvas.drawPath(path, dimPaint);
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        if (event.getAction() == MotionEvent.ACTION_DOWN)
        {
            // Consuming the down is needed to receive the matching up.
            return true;
        }

        if (event.getAction() == MotionEvent.ACTION_UP)
        {
            int index = -1;
            if (definition != null)
            {
                Matrix matrix = imageToView();
                // The loop stops at the first hit, so where areas overlap the lower index wins.
                for (int i = 0; i < definition.areas.size() && index == -1; i++)
                {
                    Path path = new Path();
                    areaPath(i).transform(matrix, path);
                    RectF bounds = new RectF();
                    path.computeBounds(bounds, true);

                    Region region = new Region();
                    // Region.setPath needs a clip region; the bounds are widened with ceil on the
                    // right and bottom so the edge pixels stay inside, and the touch point is cut
                    // down to whole pixels.
                    region.setPath(path, new Region((int) bounds.left, (int) bounds.top, (int) Math.ceil(bounds.right), (int) Math.ceil(bounds.bottom)));
                    if (region.contains((int) event.getX(), (int) event.getY()))
                    {
                        index = i;
                    }
                }
            }

            // performClick lets any click listener and accessibility see the tap before the
            // handlers hear the index, -1 on a miss.
            performClick();
            for (OnImageMapClickedHandler handler : handlers)
            {
                handler.onImageMapClicked(index, this);
            }
            return true;
        }

        // Moves, cancels and other actions go to the image view's own handling.
        return super.onTouchEvent(event);
    }
}
