/*
 * A titled section that lays out FunAreaButton tiles in a TableLayout, a new row every
 * Global.INDEX_FUNCTION_COLUMN tiles. The buttons list mirrors display order, and each tile's
 * parentIndex is kept equal to its list position as tiles are added, removed or reordered. A group
 * flagged as custom area by its XML attribute holds the user's chosen tiles, shown with sub and
 * draggable; other groups show add or select depending on whether a tile with the same id is in
 * the custom list. addButton appends, removeButton deletes and reflows later tiles, and moveSort
 * reorders by exchanging tile content. The column count is a shared static that construction may
 * lower for every group.
 */
package com.pelrifen.health.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;

import com.pelrifen.health.app.CustomFunAreaActivity;
import com.pelrifen.health.app.R;
import com.pelrifen.health.bean.Button;
import com.pelrifen.health.common.Global;
import com.pelrifen.health.utils.MKAppUtil;

import java.util.ArrayList;
import java.util.List;

public class FunGroup extends LinearLayout{
    private TableLayout tab;
    /**
     * Set only from the XML attribute; the list-based constructor leaves it false.
     */
    private boolean customArea;
    private List<FunAreaButton> buttons;
    /**
     * The row that receives the next appended tile; removeButton resets it to the table's last
     * row.
     */
    private TableRow lastRow;

    @Override
    public void buildDrawingCache() {
        super.buildDrawingCache();
    }

    public FunGroup(Context context,String titleName, List<Button> buttonList) {
        super(context);
        init(titleName, buttonList);
    }

    public FunGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Title and custom flag come from XML attributes; the array is recycled before init, which
        // starts with no tiles.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FunGroup);
        customArea = a.getBoolean(R.styleable.FunGroup_fg_custom_area,false);
        String titleName = a.getString(R.styleable.FunGroup_fg_title);
        a.recycle();
        init(titleName, null);
    }

    /**
     * Does not call init, so tab and buttons stay null.
     */
    public FunGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void init(String titleName, List<Button> buttonList) {
        buttons = new ArrayList<>();
        this.setOrientation(LinearLayout.VERTICAL);
        // Drawables and colours use the full package name because the imported R supplies only the
        // styleable ids.
        this.setBackgroundResource(com.pelrifen.health.R.color.colorPrimary);
        TextView title = new TextView(getContext());
        title.setText(titleName);
        title.setTextSize(16);
        title.setPadding(MKAppUtil.dpTopx(10), MKAppUtil.dpTopx(20),0, MKAppUtil.dpTopx(20));
        title.setTextColor(getResources().getColor(com.pelrifen.health.R.color.colorPrimaryDark));
        title.setLayoutParams(new LinearLayoutCompat.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        this.addView(title);
        TableLayout.LayoutParams layoutParams = new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams
                .WRAP_CONTENT);
        tab = new TableLayout(getContext());
        tab.setLayoutParams(layoutParams);
        tab.setStretchAllColumns(false);
        this.addView(tab);
        // Same side-margin formula as FunAreaButton; under 5 dp the shared column count drops by
        // one, which changes layout for all groups and tiles built afterwards, including this
        // group's tiles just below.
        int margin = new Double((Global.CURRENT_SCREEN_WIDTH - MKAppUtil.dpTopx(
                Global.INDEX_FUNCTION_COLUMN * 74) - MKAppUtil.dpTopx(20)) / (Global.INDEX_FUNCTION_COLUMN * 2)).intValue();
        if(MKAppUtil.pxTodp(margin) < 5) {
            Global.INDEX_FUNCTION_COLUMN--;
        }
        if(buttonList != null) {
            for (int i = 0; i < buttonList.size(); i++) {
                // With 4 columns, items 0, 4 and 8 each start a new row.
                if (i % Global.INDEX_FUNCTION_COLUMN == 0) {
                    lastRow = createRow();
                    tab.addView(lastRow);
                }
                FunAreaButton button = new FunAreaButton(getContext(), buttonList.get(i));
                button.setParent(this);
                button.setParentIndex(buttons.size());
                lastRow.addView(button);
                buttons.add(button);
            }
        }
    }

    private TableRow createRow() {
        TableRow row = new TableRow(getContext());
        row.setPadding(MKAppUtil.dpTopx(10),0,MKAppUtil.dpTopx(10),0);
        return row;
    }

    public void edit(List<FunAreaButton> funAreaButtons) {
        for(FunAreaButton button : buttons) {
            int icon = com.pelrifen.health.R.drawable.add;
            // In normal groups a tile whose id matches a custom-area tile is linked as that tile's
            // source and shown as select; funAreaButtons must be non-null here.
            if(!customArea) {
                for (FunAreaButton areaButton : funAreaButtons) {
                    if (areaButton.getId() == button.getId()) {
                        areaButton.setResource(button);
                        icon = com.pelrifen.health.R.drawable.select;
                        break;
                    }
                }
            } else {
                // Every tile in the custom group gets sub.
                icon = com.pelrifen.health.R.drawable.sub;
            }
            button.edit(icon);
        }
    }

    public List<FunAreaButton> getButtons() {
        return buttons;
    }

    public void addButton(FunAreaButton areaButton, boolean scale) {
        if(scale) {
            // Grows from nothing to 110 % around its centre over 200 ms.
            android.view.animation.Animation animation = new ScaleAnimation(0, 1.1f, 0, 1.1f,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            animation.setDuration(200);
            areaButton.setAnimation(animation);
        }
        // A new row is started when none exists yet or the last one already holds a full set of
        // columns.
        if(lastRow == null || lastRow.getChildCount() == Global.INDEX_FUNCTION_COLUMN) {
            lastRow = createRow();
            tab.addView(lastRow);
        }
        lastRow.addView(areaButton);
        areaButton.setParentIndex(buttons.size());
        buttons.add(areaButton);
        areaButton.setParent(this);
        // Drag events from custom-area tiles go to the activity; FunAreaButton attaches this
        // listener to its inner button.
        if(customArea) {
            areaButton.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    return ((CustomFunAreaActivity)getContext()).customGroupExchange(view,motionEvent);
                }
            });
        }
    }

    /**
     * Removes the first tile with the same id, pulls every later tile out, lowers their
     * parentIndex, drops emptied rows, then re-appends the pulled tiles row by row; e.g. with 4
     * columns and rows [0 1 2 3][4 5], removing 1 leaves [0 2 3 4][5].
     */
    public void removeButton(FunAreaButton button) {
        boolean remove = false;
        List<View> removeViews = new ArrayList<>();
        // indices only advance when nothing was removed at the current position
        for(int i = 0; i < tab.getChildCount(); ) {
            TableRow row = (TableRow)tab.getChildAt(i);
            for(int j = 0; j < row.getChildCount(); ) {
                FunAreaButton button1 = (FunAreaButton)row.getChildAt(j);
                if(!remove && button1.getId() == button.getId()) {
                    if(button.getResource() != null) {
                        // The matching tile in another group goes back to add so it can be chosen
                        // again.
                        button.getResource().setImageButtonIcon(com.pelrifen.health.R.drawable.add);
                    }
                    remove = true;
                    ScaleAnimation animation = new ScaleAnimation(1, 0, 1, 0,
                            Animation.RELATIVE_TO_SELF, 0.5f,
                            Animation.RELATIVE_TO_SELF, 0.5f);
                    animation.setDuration(200);
                    button.startAnimation(animation);
                    row.removeView(button);
                    buttons.remove(button);
                    // Removing a child shifts the next one into position j, so j is not advanced.
                    continue;
                } else if(remove) {
                    View v = row.getChildAt(j);
                    row.removeView(v);
                    if (v instanceof FunAreaButton) {
                        FunAreaButton button2 = (FunAreaButton) v;
                        button2.subIndex();
                    }
                    removeViews.add(v);
                    continue;
                }
                j++;
            }
            if(row.getChildCount() == 0) {
                tab.removeView(row);
                continue;
            }
            i++;
        }
        // getChildAt returns null for index -1 when the table is empty, and a fresh row is created
        // then.
        lastRow = (TableRow) tab.getChildAt(tab.getChildCount() - 1);
        if(lastRow == null) {
            lastRow = createRow();
            tab.addView(lastRow);
        }
        for(View v : removeViews) {
            if(lastRow.getChildCount() == Global.INDEX_FUNCTION_COLUMN) {
                lastRow = createRow();
                tab.addView(lastRow);
            }
            lastRow.addView(v);
        }
    }

    public void editOver() {
        for(FunAreaButton button : buttons) {
            button.editOver();
        }
    }

    /**
     * Shifts content one slot at a time through exchange, so views and parentIndex stay put; e.g.
     * A B C from 0 to 2 gives B C A, and from 2 to 0 gives C A B, the moved content's slot left
     * invisible in both cases.
     */
    public void moveSort(int fromIncludeIndex,int toExcludeIndex) {
        if(fromIncludeIndex < toExcludeIndex) {
            for(int i = fromIncludeIndex; i < toExcludeIndex; i++) {
                FunAreaButton button = buttons.get(i);
                buttons.get(i + 1).exchange(button);
            }
        } else {
            for(int i = fromIncludeIndex; i > toExcludeIndex; i--) {
                FunAreaButton button = buttons.get(i);
                FunAreaButton temp = buttons.get(i - 1);
                temp.exchange(button);
            }
        }
    }

    public boolean isCustomArea() {
        return customArea;
    }

}
