// 替身: InfiniteIndicator (cn.lightsky.infiniteindicator) 的轮播图布局, 依次显示各页并在底部显示页码点
package cn.lightsky.infiniteindicator;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import cn.lightsky.infiniteindicator.slideview.BaseSliderView;

public class InfiniteIndicatorLayout extends FrameLayout {
    private static final long INTERVAL = 3000;
    private final List<BaseSliderView> sliders = new ArrayList<>();
    private final FrameLayout pageView;
    private final TextView indicator;
    private int current;
    private boolean infinite;

    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            if (sliders.size() > 1 && (infinite || current < sliders.size() - 1)) {
                show((current + 1) % sliders.size());
                postDelayed(this, INTERVAL);
            }
        }
    };

    public InfiniteIndicatorLayout(Context context) {
        this(context, null);
    }

    public InfiniteIndicatorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        pageView = new FrameLayout(context);
        addView(pageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicator = new TextView(context);
        indicator.setTextColor(Color.WHITE);
        addView(indicator, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
    }

    public void addSlider(BaseSliderView slider) {
        sliders.add(slider);
        if (sliders.size() == 1) {
            show(0);
        } else {
            showDots();
        }
    }

    public void removeSlider() {
        removeCallbacks(next);
        sliders.clear();
        pageView.removeAllViews();
        indicator.setText("");
        current = 0;
    }

    public void setInfinite(boolean infinite) {
        this.infinite = infinite;
    }

    public void startAutoScroll() {
        removeCallbacks(next);
        postDelayed(next, INTERVAL);
    }

    public void setIndicatorPosition(IndicatorPosition position) {
        ((LayoutParams) indicator.getLayoutParams()).gravity = position.gravity;
        indicator.requestLayout();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(next);
    }

    // 显示第 index 页
    private void show(int index) {
        current = index;
        pageView.removeAllViews();
        pageView.addView(sliders.get(index).getView(), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        showDots();
    }

    // 页码点, 当前页为实心
    private void showDots() {
        StringBuilder dots = new StringBuilder();
        for (int i = 0; i < sliders.size(); i++) {
            dots.append(i == current ? "●" : "○");
        }
        indicator.setText(dots);
    }

    public enum IndicatorPosition {
        Center_Bottom(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);

        final int gravity;

        IndicatorPosition(int gravity) {
            this.gravity = gravity;
        }
    }
}
