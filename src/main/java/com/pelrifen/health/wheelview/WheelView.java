/*
 * Draws a vertical list of strings centred on the selected item, five rows tall unless the parent
 * limits it, and lets a vertical drag move the selection. The drag adds up in offsetY. Each time
 * the offset passes half a row, the selection moves one step and the offset changes by a row.
 * Lifting or cancelling clears the offset, so the selected row settles back at the centre.
 * setItems supplies the list and the starting index, and getSelectedPosition reads the result.
 */
package com.pelrifen.health.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 竖直滚动的选择器，上下拖动切换选中项
 */
public class WheelView extends View {

    private static final int VISIBLE_COUNT = 5;//可见行数

    private List<String> items = new ArrayList<>();
    private int selectedPosition;
    private int itemHeight;
    private float offsetY;//拖动偏移
    private float lastY;
    private Paint paint;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        // Rows are 40dp tall and the text is 15dp, both scaled by the display density.
        itemHeight = (int) (40 * density);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(15 * density);
    }

    /**
     * @param items 选项
     * @param index 默认选中项
     */
    public void setItems(List<String> items, int index) {
        this.items = items;
        // Caps the index at the last item. An empty list gives -1, and a negative index is kept
        // unchanged.
        selectedPosition = Math.min(index, items.size() - 1);
        invalidate();
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(itemHeight * VISIBLE_COUNT, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerY = getHeight() / 2f;
        //选中行上下的分隔线
        paint.setColor(0xFFDDDDDD);
        canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, paint);
        canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, paint);
        for (int i = 0; i < items.size(); i++) {
            // Rows sit one itemHeight apart relative to the selection, shifted by the current
            // drag; e.g. with itemHeight 120 and selection 3, item 5 is drawn 240px below the
            // centre.
            float y = centerY + (i - selectedPosition) * itemHeight + offsetY;
            // Rows more than one row height beyond either edge are not drawn.
            if (y < -itemHeight || y > getHeight() + itemHeight) {
                continue;
            }
            paint.setColor(i == selectedPosition ? 0xFF333333 : 0xFFAAAAAA);
            // Subtracting half of ascent plus descent centres the glyphs vertically on y.
            canvas.drawText(items.get(i), getWidth() / 2f, y - (paint.ascent() + paint.descent()) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                offsetY += event.getY() - lastY;
                lastY = event.getY();
                //拖过半行即切换选中项
                while (offsetY > itemHeight / 2f && selectedPosition > 0) {
                    selectedPosition--;
                    offsetY -= itemHeight;
                }
                while (offsetY < -itemHeight / 2f && selectedPosition < items.size() - 1) {
                    selectedPosition++;
                    offsetY += itemHeight;
                }
                invalidate();
                break;
            // Covers UP, CANCEL and any other action; returning true keeps the whole gesture.
            default://抬起后回到选中行
                offsetY = 0;
                invalidate();
                break;
        }
        return true;
    }
}
