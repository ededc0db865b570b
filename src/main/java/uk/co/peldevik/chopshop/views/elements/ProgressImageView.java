package uk.co.peldevik.chopshop.views.elements;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import uk.co.peldevik.chopshop.R;

/**
 * A very simple image view implementation that clears the part of the image to the right of its
 * horizontal progress.
 */
public class ProgressImageView extends AppCompatImageView
{
  /**
   * Shared by all instances; CLEAR makes every pixel it touches fully transparent.
   */
  private static PorterDuffXfermode porterDuffXfermode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);

  private int horizontalProgress;

  private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

  public ProgressImageView(Context context) {
    this(context, null);
  }

  public ProgressImageView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public ProgressImageView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);

    TypedArray ta = context.getTheme().obtainStyledAttributes(attrs,
        R.styleable.ProgressImageView, 0, 0);
    // Defaults to 100, meaning fully drawn, when the attribute is absent.
    try {
      horizontalProgress = ta.getInt(R.styleable.ProgressImageView_pivHorizontalProgress, 100);
    }
    finally {
      ta.recycle();
    }
  }

  /**
   * Percent of the width left visible from the left edge; 100 or more draws the whole image.
   */
  public void setHorizontalProgress(int progress)
  {
    horizontalProgress = progress;
    invalidate();
  }

  @Override
  protected void onDraw(Canvas canvas)
  {
    // Drawing into an offscreen layer keeps CLEAR confined to this view's image instead of
    // punching through whatever lies beneath it.
    int saveCount = canvas.saveLayer(0, 0, getWidth(), getHeight(), null, Canvas.ALL_SAVE_FLAG);

    super.onDraw(canvas);

    if (horizontalProgress < 100) {
      // Set the paint's xfermode to our specific porter duff drawing mode and then clear a
      // rectangle over the unfilled part in order to give the appearance of an unfilled drawing.
      paint.setXfermode(porterDuffXfermode);

      int weHaventDrawnPercent = 100 - horizontalProgress;
      float widthF = (float) getWidth();
      // Example: width 200 and progress 30 leave 70% undrawn, so clearing runs from 200 - 2 * 70 =
      // 60 to 200. Negative progress starts left of 0 and clears everything.
      int startXCoordinate = (int) (widthF - ((widthF / 100) * weHaventDrawnPercent));
      Rect rect = new Rect(startXCoordinate, 0, (int) widthF, getHeight());

      canvas.drawRect(rect, paint);

      // Restore to previous non-porterduff drawing mode.
      paint.setXfermode(null);
    }

    // Composites the layer back; must pair with the saveLayer above.
    canvas.restoreToCount(saveCount);
  }
}
