// 替身: InfiniteIndicator (cn.lightsky.infiniteindicator) 的轮播页基类
package cn.lightsky.infiniteindicator.slideview;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

public abstract class BaseSliderView {
    protected final Context context;
    protected String url;
    protected ScaleType scaleType = ScaleType.Fit;
    private OnSliderClickListener onSliderClickListener;
    private final Bundle bundle = new Bundle();

    protected BaseSliderView(Context context) {
        this.context = context;
    }

    public BaseSliderView image(String url) {
        this.url = url;
        return this;
    }

    public BaseSliderView setScaleType(ScaleType scaleType) {
        this.scaleType = scaleType;
        return this;
    }

    public BaseSliderView setOnSliderClickListener(OnSliderClickListener l) {
        this.onSliderClickListener = l;
        return this;
    }

    /** 调用方放入的附加数据 */
    public Bundle getBundle() {
        return bundle;
    }

    /** 生成本页的视图, 点击时回调监听 */
    public View getView() {
        View v = createView();
        v.setOnClickListener(view -> {
            if (onSliderClickListener != null) {
                onSliderClickListener.onSliderClick(this);
            }
        });
        return v;
    }

    protected abstract View createView();

    public enum ScaleType {
        Fit
    }

    public interface OnSliderClickListener {
        void onSliderClick(BaseSliderView slider);
    }
}
