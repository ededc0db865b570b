// Stand-in for the ViewTooltip library (not served here): only the members this app calls. show() adds a rounded
// text bubble to the activity's window, centred above the target view (the only position and alignment used).
package com.github.florent37.viewtooltip;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.TextView;

public class ViewTooltip {
    public enum Position { TOP }

    public enum ALIGN { CENTER }

    public interface ListenerHide {
        void onHide(View view);
    }

    private final Activity activity;
    private final View target;
    private final TooltipView tooltipView;
    private boolean autoHide = true;
    private long duration = 4000;
    private boolean clickToHide;
    private boolean scrollToHide;

    private ViewTooltip(Activity activity, View target) {
        this.activity = activity;
        this.target = target;
        this.tooltipView = new TooltipView(activity, target);
    }

    public static ViewTooltip on(Activity activity, View view) {
        return new ViewTooltip(activity, view);
    }

    public static ViewTooltip on(View view) {
        Context context = view.getContext();
        while (!(context instanceof Activity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return new ViewTooltip((Activity) context, view);
    }

    public ViewTooltip autoHide(boolean autoHide, long duration) {
        this.autoHide = autoHide;
        this.duration = duration;
        return this;
    }

    public ViewTooltip clickToHide(boolean clickToHide) {
        this.clickToHide = clickToHide;
        return this;
    }

    public ViewTooltip scrollToHide(boolean scrollToHide) {
        this.scrollToHide = scrollToHide;
        return this;
    }

    public ViewTooltip corner(int corner) {
        tooltipView.background.setCornerRadius(corner);
        return this;
    }

    public ViewTooltip color(int color) {
        tooltipView.background.setColor(color);
        return this;
    }

    /**
     * The argument is ignored. show() always puts the bubble centred above the target, while the
     * library places it by the position given.
     */
    public ViewTooltip position(Position position) {
        return this;
    }

    /**
     * Ignored as well: the library aligns the bubble by this value, but here centring is fixed.
     */
    public ViewTooltip align(ALIGN align) {
        return this;
    }

    /** A text shadow of the given radius and colour; 0 radius means none. */
    public ViewTooltip shadow(int radius, int color) {
        tooltipView.setShadowLayer(radius, 0, 0, color);
        return this;
    }

    public ViewTooltip text(String text) {
        tooltipView.setText(text);
        return this;
    }

    public ViewTooltip textColor(int textColor) {
        tooltipView.setTextColor(textColor);
        return this;
    }

    public ViewTooltip onHide(ListenerHide listenerHide) {
        tooltipView.listenerHide = listenerHide;
        return this;
    }

    /**
     * Unlike the library, no pointing arrow is drawn; the bubble is plain text on a rounded
     * background.
     */
    public TooltipView show() {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        int widthSpec = decor.getWidth() > 0
            ? View.MeasureSpec.makeMeasureSpec(decor.getWidth(), View.MeasureSpec.AT_MOST)
            : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        tooltipView.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int[] targetPos = new int[2], decorPos = new int[2];
        target.getLocationOnScreen(targetPos);
        decor.getLocationOnScreen(decorPos);
        int width = tooltipView.getMeasuredWidth();
        int x = targetPos[0] - decorPos[0] + (target.getWidth() - width) / 2;
        tooltipView.setTranslationX(Math.max(0, decor.getWidth() > 0 ? Math.min(x, decor.getWidth() - width) : x));
        tooltipView.setTranslationY(targetPos[1] - decorPos[1] - tooltipView.getMeasuredHeight());
        decor.addView(tooltipView, new FrameLayout.LayoutParams(width, tooltipView.getMeasuredHeight()));

        if (clickToHide) tooltipView.setOnClickListener(v -> tooltipView.close());
        if (scrollToHide) {
            tooltipView.scrollListener = tooltipView::close;
            target.getViewTreeObserver().addOnScrollChangedListener(tooltipView.scrollListener);
        }
        if (autoHide) tooltipView.postDelayed(tooltipView::close, duration);
        return tooltipView;
    }

    public static class TooltipView extends TextView {
        final GradientDrawable background = new GradientDrawable();
        private final View target;
        ListenerHide listenerHide;
        ViewTreeObserver.OnScrollChangedListener scrollListener;

        TooltipView(Context context, View target) {
            super(context);
            this.target = target;
            int padH = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
            int padV = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics());
            setPadding(padH, padV, padH, padV);
            setBackground(background);
        }

        /** Fades the tooltip out, then removes it. */
        public void close() {
            if (getParent() == null) return;
            animate().alpha(0f).setDuration(200).withEndAction(this::remove);
        }

        public void closeNow() {
            remove();
        }

        /** Detaches the tooltip at once and tells the hide listener. */
        public void remove() {
            if (getParent() == null) return;
            animate().cancel();
            ((ViewGroup) getParent()).removeView(this);
            if (scrollListener != null && target.getViewTreeObserver().isAlive()) {
                target.getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
            }
            if (listenerHide != null) listenerHide.onHide(this);
        }
    }
}
