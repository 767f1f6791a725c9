/*
 * Shows app buttons split into a user-chosen group and groups built per type name, lets the user
 * reorder the chosen group by dragging, and reports changes. The chosen group starts from the
 * "buttonJson" intent extra, and the other groups come from the layout and from init(List). The
 * menu button switches between edit() and editOver() followed by update(). update() sends the
 * chosen order, encoded by getCustonIdAll(), only when it differs from beforeIdAll. A drag needs
 * customGroupExchange() to get ACTION_DOWN first, which builds a hidden floating copy; edit() then
 * reveals it, and later moves are handled either by that method or by the scroll view listener it
 * installs.
 */
package com.pelrifen.health.app;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pelrifen.health.asyncTask.FunAreaTask;
import com.pelrifen.health.asyncTask.UpdateIndexButtonTask;
import com.pelrifen.health.bean.Button;
import com.pelrifen.health.utils.MKAppUtil;
import com.pelrifen.health.view.FunAreaButton;
import com.pelrifen.health.view.FunGroup;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CustomFunAreaActivity extends TitleActivity {

    /**
     * Shows the string stored under "mes" in each message's data bundle as an alert, with this
     * activity as context; UpdateIndexButtonTask is given this handler.
     */
    final Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            Bundle data = msg.getData();
            MKAppUtil.alert(CustomFunAreaActivity.this, data.getString("mes"));
        }

        ;
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityManager.getAppManager().addActivity(this);
        setContentView(R.layout.activity_custom_fun_area);
        // groups must exist before init() runs, because init adds the layout's groups to it.
        groups = new ArrayList<FunGroup>();
        init();
    }

    private void init() {
        title.setText("全部应用");
        bar.show();
        custonGroup = (FunGroup) findViewById(R.id.custon_group);
        String buttonJson = getIntent().getStringExtra("buttonJson");
        // Deserializes the extra as a JSON array of Button through a TypeToken, so Gson keeps the
        // element type.
        List<Button> gList = new Gson().fromJson(buttonJson, new TypeToken<List<Button>>() {
        }.getType());

        for (Button button : gList) {
            // Buttons without a home id are left out of the chosen group.
            if (button.getHomeid() == null) {
                continue;
            }
            FunAreaButton btn = new FunAreaButton(this, button);
            custonGroup.addButton(btn, false);
        }

        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.area_linear);

        // The loop starts at 1, so child 0 of area_linear is never added to groups and is not
        // switched by edit() or editOver().
        for (int i = 1; i < linearLayout.getChildCount(); i++) {
            groups.add((FunGroup) linearLayout.getChildAt(i));
        }

        // 获取按钮
        FunAreaTask task = new FunAreaTask();
        task.execute(this);

        // Kept in a field so that editOver() can restore this same listener after edit() replaces
        // it.
        menuClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                edit();
            }
        };

        menu.setOnClickListener(menuClick);
        // Baseline for update(): if the chosen order is the same when editing ends, no request is
        // sent.
        beforeIdAll = getCustonIdAll();
    }

    private View.OnClickListener menuClick;

    private PopupWindow popupWindow;

    /**
     * Groups buttons by type name in first-seen order. Each new name gets one FunGroup, which is
     * appended to the layout and to groups, and later buttons with that name join it; for example,
     * type names A, B, A give two groups, with A holding two buttons.
     */
    public void init(List<Button> buttons) {
        Map<String, FunGroup> typeNamesMap = new HashMap<String, FunGroup>();
        FunGroup funGroup;
        FunAreaButton funAreaButton;
        for (Button button : buttons) {
            funGroup = typeNamesMap.get(button.getTypename());
            if (funGroup == null) {
                funGroup = createGroup(button.getTypename());
                typeNamesMap.put(button.getTypename(), funGroup);
                groups.add(funGroup);
            }
            funAreaButton = new FunAreaButton(this, button);
            funGroup.addButton(funAreaButton, false);
        }
        beforeIdAll = getCustonIdAll();
    }

    /**
     * Appends a full-width, content-height group with a 10 dp top margin below the existing
     * children of area_linear.
     */
    public FunGroup createGroup(String name) {
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.area_linear);
        FunGroup group = new FunGroup(this, name, null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.topMargin = MKAppUtil.dpTopx(10);
        group.setLayoutParams(params);
        linearLayout.addView(group);

        return group;
    }

    public void edit() {
        // The chosen group's edit() gets null, while every other group's edit() gets the chosen
        // group's current buttons.
        custonGroup.edit(null);
        for (FunGroup group : groups) {
            group.edit(custonGroup.getButtons());
        }
        menu.setText("完成");
        // In edit mode the menu reads "完成"; a click leaves edit mode and then sends the new order
        // if it changed.
        menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editOver();
                update();
            }
        });

        // If customGroupExchange() already built a hidden floating copy on ACTION_DOWN, entering
        // edit mode shows that copy, hides the pressed button and enables dragging through
        // createMoveOver.
        if (moveButton != null) {
            funAreaButton.setVisibility(View.INVISIBLE);
            moveButton.setVisibility(View.VISIBLE);
            createMoveOver = true;
        }
        edit = true;
    }

    private List<FunGroup> groups;

    private FunGroup custonGroup;

    private boolean edit;

    private boolean createMoveOver;

    /**
     * Builds the order key by appending each chosen button's service id followed by "|". Ids 3
     * then 7 give "3|7|", swapping them gives "7|3|", and an empty group gives "", so any reorder
     * changes the key.
     */
    public String getCustonIdAll() {
        String result = "";
        List<FunAreaButton> buttons = custonGroup.getButtons();
        for (FunAreaButton button : buttons) {
            result = result + button.getServiceButtonId() + "|";
        }
        return result;
    }

    private String beforeIdAll;

    public void update() {
        String id = getCustonIdAll();
        // Equal keys mean nothing changed since the baseline, so neither the progress window nor
        // the request is started.
        if (id.equals(beforeIdAll)) {
            return;
        }
        showProgress(true);
        UpdateIndexButtonTask task = new UpdateIndexButtonTask(this, handler);
        task.execute(id);
    }

    public void editOver() {
        edit = false;
        createMoveOver = false;

        custonGroup.editOver();
        for (FunGroup group : groups) {
            group.editOver();
        }
        menu.setText("管理");
        menu.setOnClickListener(menuClick);
    }

    public void goCustonGroup(FunAreaButton funAreaButton) {
        custonGroup.addButton(funAreaButton, true);
    }

    public void setBeforeIdAll(String id) {
        beforeIdAll = id;
    }

    /**
     * Creates the progress window on the first show and re-shows the same window afterwards;
     * hiding calls dismiss on that window, so a show must come first.
     */
    public void showProgress(boolean show) {
        if (show) {
            if (popupWindow == null) {
                popupWindow = MKAppUtil.openProgressWindow(this, findViewById(R.id.activity_custom_fun_area));
            } else {
                popupWindow.showAtLocation((View) findViewById(R.id.activity_custom_fun_area), Gravity.CENTER, 0, 0);
            }
        } else {
            popupWindow.dismiss();
        }
    }

    @Override
    public void finish() {
        // Returns the chosen buttons as "buttonJson" with result code 0 only when not editing;
        // finishing during edit mode sets no result.
        if (!edit) {
            List<Button> buttons = new ArrayList<Button>();
            for (FunAreaButton button : custonGroup.getButtons()) {
                buttons.add(button.getButtonInfo());
            }

            Intent intent = new Intent();
            intent.putExtra("buttonJson", new Gson().toJson(buttons));
            setResult(0, intent);
        }
        super.finish();
    }

    /**
     * The button being dragged, or the last button it was swapped with; the ACTION_UP handling
     * makes it visible again.
     */
    FunAreaButton funAreaButton;

    float downX, downY, moveX, moveY;

    /**
     * Floating copy added to root during a drag, and null when no drag is in progress.
     */
    TextView moveButton;

    public boolean customGroupExchange(View v, MotionEvent event) {

        // Outside edit mode the event is left unconsumed and nothing is tracked.
        if (!edit) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Expects v to sit directly inside a FunAreaButton.
            funAreaButton = (FunAreaButton) v.getParent();

            FrameLayout rootLayout = (FrameLayout) findViewById(R.id.root);
            moveButton = new TextView(this);
            moveButton.setText(funAreaButton.getButtonInfo().getTag());
            // A 72 dp square copy with the button's tag, top drawable and a fixed background; it
            // is added as GONE so it stays hidden until edit() reveals it.
            moveButton.setLayoutParams(new FrameLayout.LayoutParams(MKAppUtil.dpTopx(72), MKAppUtil.dpTopx(72)));

            moveButton.setCompoundDrawables(null, funAreaButton.getTopDrawable(), null, null);
            moveButton.setBackgroundResource(R.drawable.custom_fun);

            moveButton.setGravity(Gravity.CENTER);
            moveButton.setTextSize(12);
            moveButton.setPadding(0, MKAppUtil.dpTopx(10), 0, 0);
            moveButton.setVisibility(View.GONE);
            rootLayout.addView(moveButton);

            // downX holds the touch offset inside the pressed view less 10 dp, so moveX = rawX -
            // downX keeps the copy at the same place under the finger; moveY is the view's top on
            // screen raised by 70 dp.
            downX = event.getX() - MKAppUtil.dpTopx(10);
            downY = event.getY();
            moveX = event.getRawX() - downX;
            moveY = event.getRawY() - event.getY() - MKAppUtil.dpTopx(70);

            moveButton.setX(moveX);
            moveButton.setY(moveY);


            ScrollView scrollView = (ScrollView) findViewById(R.id.ssssss);
            // Later events of the gesture may reach the scroll view instead. This listener repeats
            // the move and release handling using the scroll view's local coordinates and a 15 dp
            // vertical shift, and it consumes moves during a drag so the view does not scroll.
            scrollView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Any event other than a move during an active drag is passed on, except a
                    // release. A release removes the copy, clears the drag state, shows the
                    // tracked button and consumes the event.
                    if (!createMoveOver || event.getAction() != MotionEvent.ACTION_MOVE) {
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            FrameLayout rootLayout = (FrameLayout) findViewById(R.id.root);
                            rootLayout.removeView(moveButton);
                            moveButton = null;
                            createMoveOver = false;
                            if (funAreaButton != null) {
                                funAreaButton.setVisibility(View.VISIBLE);
                            }
                            return true;
                        }
                        return false;
                    }
                    moveX = event.getX() - downX;
                    moveY = event.getY() - downY + MKAppUtil.dpTopx(15);
                    moveButton.setX(moveX);
                    moveButton.setY(moveY);

                    // Hit test: each chosen button gets a 72 dp box that starts at its x within
                    // the group and at its window y less 80 dp. If dpTopx(80) is 160 and
                    // dpTopx(72) is 144, a button at window y 400 matches touch y from 240 to 384.
                    // The equals check skips the tracked button, and break limits each event to at
                    // most one swap.
                    for (FunAreaButton button : custonGroup.getButtons()) {
                        int[] viewLocation = new int[2];
                        button.getLocationInWindow(viewLocation);
                        float left = button.getX();
                        float right = left + MKAppUtil.dpTopx(72);
                        float top = viewLocation[1] - MKAppUtil.dpTopx(80);
                        float bottom = top + MKAppUtil.dpTopx(72);

                        float tX = event.getX();
                        float tY = event.getY();

                        if (tX >= left && tX <= right && tY >= top && tY <= bottom
                                && !funAreaButton.getButtonInfo().equals(button.getButtonInfo())) {
                            // moveSort gets the tracked button's index and the target's index; the
                            // tracked reference then becomes the target, so the next swap starts
                            // from that index.
                            custonGroup.moveSort(funAreaButton.getParentIndex(), button.getParentIndex());
                            funAreaButton = button;
                            break;
                        }
                    }
                    return true;
                }
            });
            // The press itself is not consumed here.
            return false;
        }

        // Same drag handling as the scroll view listener, but it uses raw screen coordinates
        // shifted up by 65 dp, both to place the copy and to run the hit test.
        if (createMoveOver && event.getAction() == MotionEvent.ACTION_MOVE) {
            moveX = event.getRawX() - downX;
            moveY = event.getRawY() - downY - MKAppUtil.dpTopx(65);
            moveButton.setX(moveX);
            moveButton.setY(moveY);

            for (FunAreaButton button : custonGroup.getButtons()) {
                int[] viewLocation = new int[2];
                button.getLocationInWindow(viewLocation);
                float left = button.getX();
                float right = left + MKAppUtil.dpTopx(72);
                float top = viewLocation[1] - MKAppUtil.dpTopx(80);
                float bottom = top + MKAppUtil.dpTopx(72);

                float tX = event.getRawX();
                float tY = event.getRawY() - MKAppUtil.dpTopx(65);

                if (tX >= left && tX <= right && tY >= top && tY <= bottom
                        && !funAreaButton.getButtonInfo().equals(button.getButtonInfo())) {
                    custonGroup.moveSort(funAreaButton.getParentIndex(), button.getParentIndex());
                    funAreaButton = button;
                    break;
                }
            }
            return true;
        }
        // A release ends the drag whether or not any move arrived, removing the copy and showing
        // the tracked button.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            FrameLayout rootLayout = (FrameLayout) findViewById(R.id.root);
            rootLayout.removeView(moveButton);
            moveButton = null;
            createMoveOver = false;
            if (funAreaButton != null) {
                funAreaButton.setVisibility(View.VISIBLE);
            }
        }
        return false;
    }
}
