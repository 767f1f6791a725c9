/*
 * Plays a GIF resource by decoding it into a Movie and redrawing it continuously. On each draw
 * onDraw sets the movie time to the uptime elapsed since the first frame, modulo the duration,
 * then invalidates to request the next frame. setMovieResource must be called before anything
 * shows; until then the view measures like a plain View and draws nothing.
 */
package com.pelrifen.health.utils.loading;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * 播放GIF图片的控件
 */
public class MyGifView extends View {

    private Movie movie;
    private long movieStart;

    public MyGifView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Movie 需要软件绘制
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    /**
     * 设置要播放的GIF资源
     */
    public void setMovieResource(int resId) {
        // Resetting movieStart makes the new GIF start from its first frame on the next draw.
        movie = Movie.decodeStream(getResources().openRawResource(resId));
        movieStart = 0;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (movie != null) {
            setMeasuredDimension(movie.width(), movie.height());
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (movie == null) {
            return;
        }
        long now = SystemClock.uptimeMillis();
        if (movieStart == 0) {
            movieStart = now;
        }
        // A GIF reporting no duration loops over 1000 ms instead, which also avoids a modulo by
        // zero.
        int duration = movie.duration() > 0 ? movie.duration() : 1000;
        movie.setTime((int) ((now - movieStart) % duration));
        movie.draw(canvas, 0, 0);
        invalidate();
    }
}
