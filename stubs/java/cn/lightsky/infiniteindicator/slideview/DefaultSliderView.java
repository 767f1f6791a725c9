// 替身: InfiniteIndicator (cn.lightsky.infiniteindicator) 的图片轮播页, 用 Glide 加载图片
package cn.lightsky.infiniteindicator.slideview;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

public class DefaultSliderView extends BaseSliderView {

    public DefaultSliderView(Context context) {
        super(context);
    }

    @Override
    protected View createView() {
        ImageView iv = new ImageView(context);
        iv.setScaleType(ImageView.ScaleType.FIT_XY);
        if (url != null) {
            Glide.with(context.getApplicationContext()).load(url).into(iv);
        }
        return iv;
    }
}
