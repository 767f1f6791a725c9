/*
 * A tile that wraps a text button with a downloaded top icon and, while editing, a small corner
 * image button whose drawable (add, sub or select) also records what a tap on the tile does.
 * Outside edit mode a tap opens an in-app activity found by class name or a web page screen, and a
 * long press asks the hosting CustomFunAreaActivity to start editing. While editing, add builds a
 * copy of this tile marked sub, links the copy back to this tile through resource and hands it to
 * the activity, and sub asks the parent FunGroup to remove the tile. exchange swaps the shown
 * content of two tiles, so a group can reorder by moving content while the views stay in place.
 * setParent must be called before a long press, add or sub.
 */
package com.pelrifen.health.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TableRow;

import androidx.appcompat.widget.AppCompatButton;

import com.pelrifen.health.R;
import com.pelrifen.health.app.CustomFunAreaActivity;
import com.pelrifen.health.app.FunctionActivity;
import com.pelrifen.health.app.TitleActivity;
import com.pelrifen.health.asyncTask.DownloadImg;
import com.pelrifen.health.asyncTask.IDownloadImage;
import com.pelrifen.health.bean.Button;
import com.pelrifen.health.common.Global;
import com.pelrifen.health.utils.MKAppUtil;

public class FunAreaButton extends FrameLayout implements IDownloadImage{
    private AppCompatButton button;
    /**
     * The tile this one was copied from; add sets it on the copy, and FunGroup.removeButton uses
     * it to set that source tile's icon back to add.
     */
    private FunAreaButton resource;
    private Button buttonInfo;
    private FunGroup parent;
    private ImageButton imageButton;
    /**
     * Hash of the home id, returned by getId; a copy and its source share it, and FunGroup
     * compares tiles only by this value.
     */
    private int id;
    /**
     * True from edit until editOver; while true, a tap on the main button runs click instead of
     * opening a page.
     */
    private boolean edit;
    /**
     * Position of this tile in the parent's list, set by FunGroup and lowered by subIndex when a
     * tile before it is removed.
     */
    private int parentIndex;
    /**
     * Drawable resource id that doubles as the tile's edit state; click acts only on add or sub,
     * so select makes taps do nothing.
     */
    private int imageButtonIcon;
    private Context context;
    /**
     * Set during exchange so setImageButtonIcon skips its fade animation.
     */
    private boolean imageButtonStop;
    private static String TAG = FunAreaButton.class.getSimpleName();

    public FunAreaButton(Context context, Button buttonInfo) {
        super(context);
        this.context = context;
        this.buttonInfo = buttonInfo;
        init();
    }

    /**
     * Does not call init, so button, buttonInfo and id stay unset.
     */
    public FunAreaButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FunAreaButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    public void init() {
        // The home id must be non-null, since its hashCode is taken here.
        this.id = buttonInfo.getHomeid().hashCode();
        this.button = new AppCompatButton(getContext());
        this.button.setText(buttonInfo.getTag());
        this.button.setTextSize(12);
        MKAppUtil.setViewBackground(this.button,null);
        this.button.setGravity(Gravity.CENTER);
        TableRow.LayoutParams linearParams = new TableRow.LayoutParams(MKAppUtil.dpTopx(72),
                MKAppUtil.dpTopx(72));
        linearParams.bottomMargin = MKAppUtil.dpTopx(10);
        // Splits the width left over after each column's 74 dp and the 20 dp of row padding from
        // FunGroup.createRow into equal side margins; e.g. a 1080 px width, 4 columns that convert
        // to 888 px and 20 dp that converts to 60 px give (1080 - 888 - 60) / 8 = 16 px per side.
        linearParams.rightMargin = new Double((Global.CURRENT_SCREEN_WIDTH - MKAppUtil.dpTopx(
                Global.INDEX_FUNCTION_COLUMN * 74) - MKAppUtil.dpTopx(20)) /
                (Global.INDEX_FUNCTION_COLUMN * 2)).intValue();
        linearParams.leftMargin = linearParams.rightMargin;
        this.setLayoutParams(linearParams);
        this.button.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ((CustomFunAreaActivity)parent.getContext()).edit();
                return true;
            }
        });
        this.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(edit) {
                    click();
                } else {
                    Intent intent = null;
                    // Link type "1" names a class in the app package, loaded by reflection; any
                    // failure shows an alert, logs the name and starts nothing.
                    if ("1".equals(buttonInfo.getLinktype())) {
                        try {
                            intent = new Intent(context,
                                    Class.forName("com.pelrifen.health.app."+buttonInfo.getLinkurl()));
                        } catch (Exception e) {
                            MKAppUtil.alert(context, "当前版本不支持此功能，请到应用市场下载新的版本");
                            Log.e(TAG, "com.pelrifen.health.app."+buttonInfo.getLinkurl() + "类加载失败");
                            return;
                        }
                    } else {
                        intent = new Intent(context, FunctionActivity.class);
                        intent.putExtra("url",MKAppUtil.getHttpUrl(Global.SERVICE_PAGE_URL,
                                buttonInfo.getLinkurl()));
                        intent.putExtra("title",buttonInfo.getTag());
                    }
                    ((TitleActivity)context).startActivityForResult(intent, 10);
                }
            }
        });
        this.addView(button);
        String url = null;
        // Screens at least 1920 px tall get the 3x icon, all others the 2x one; a null url leaves
        // the button text-only.
        if(Global.CURRENT_SCREEN_HEIGHT >= 1920.0) {
            url = buttonInfo.getDefaulticon3x();
        } else {
            url = buttonInfo.getDefaulticon2x();
        }
        final String downloadurl = url;
        if(downloadurl != null) {
            DownloadImg downloadImg = new DownloadImg(this) {
                @Override
                protected void onPostExecute(Bitmap bitmap) {
                    // onPostExecute runs on the main thread, so the drawable can be applied to the
                    // view directly.
                    FunAreaButton.this.setBitmapDrawable(new BitmapDrawable(bitmap));
                }
            };
            // execute runs on AsyncTask's serial executor, so tile icons download one after
            // another.
            downloadImg.execute(Global.INDEX_AD_IMG_URL + downloadurl);
        }
    }

    public void edit(int icon) {
        edit = true;
        // Fixed tiles always show select whatever icon is passed, so click ignores them and they
        // can't be added or removed.
        if(buttonInfo.isFixed()) {
            this.imageButtonIcon = R.drawable.select;
        } else {
            this.imageButtonIcon = icon;
        }
        // The corner button is built on the first edit and only shown again on later ones.
        if(imageButton == null) {
            imageButton = new ImageButton(getContext());
            imageButton.setImageResource(imageButtonIcon);
            imageButton.setScaleType(ImageView.ScaleType.CENTER_CROP);
            FrameLayout.LayoutParams linearParams = new FrameLayout.LayoutParams(MKAppUtil.dpTopx(15),
                    MKAppUtil.dpTopx(15));
            // A 15 dp square pinned to the top-right corner, 4 dp in from the top and right edges.
            linearParams.setMargins(0,MKAppUtil.dpTopx(4),MKAppUtil.dpTopx(4),0);
            linearParams.gravity =  Gravity.RIGHT;
            imageButton.setLayoutParams(linearParams);
            imageButton.setPadding(0,0,0,0);
            MKAppUtil.setViewBackground(imageButton, null);
            imageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    click();
                }
            });
            // The main button has its own elevation, so without a higher Z the corner icon could
            // be drawn beneath it.
            imageButton.setTranslationZ(10);
            this.addView(imageButton);
        } else {
            imageButton.setVisibility(View.VISIBLE);
        }
        this.setBackgroundResource(R.drawable.custom_fun);
    }

    /**
     * Only add and sub do anything; select does nothing.
     */
    private void click() {
        if(imageButtonIcon == R.drawable.add) {
            add();
        } else if (imageButtonIcon == R.drawable.sub) {
            sub();
        }
    }

    /**
     * Switches this tile to select first so the same entry can't be added twice while its copy is
     * in the custom group.
     */
    public void add() {
        imageButtonIcon = R.drawable.select;
        imageButton.setImageResource(imageButtonIcon);
        FunAreaButton areaButton = new FunAreaButton(getContext(), buttonInfo);
        areaButton.edit(R.drawable.sub);
        areaButton.setResource(this);
        ((CustomFunAreaActivity)parent.getContext()).goCustonGroup(areaButton);
    }

    /**
     * FunGroup.removeButton also resets the source tile, found through resource, to add.
     */
    public void sub() {
        parent.removeButton(this);
    }

    public void setParent(FunGroup parent) {
        this.parent = parent;
    }

    @Override
    public int getId() {
        return id;
    }

    public FunAreaButton getResource() {
        return resource;
    }

    /**
     * Also takes the id from the source's home id, so the copy keeps matching its source; resource
     * must be non-null.
     */
    public void setResource(FunAreaButton resource) {
        this.resource = resource;
        this.id = resource.getButtonInfo().getHomeid().hashCode();
    }

    /**
     * Fixed tiles are forced to select; the new icon fades in from 0.1 to full alpha over 700 ms
     * unless exchange has set the stop flag, and with no corner button yet only the field changes.
     */
    public void setImageButtonIcon(int icon) {
        if(buttonInfo.isFixed()) {
            this.imageButtonIcon = R.drawable.select;
        } else {
            this.imageButtonIcon = icon;
        }
        if(imageButton != null && !imageButtonStop) {
            AlphaAnimation alphaAnimation = new AlphaAnimation(0.1f, 1.0f);
            alphaAnimation.setDuration(700);
            imageButton.setAnimation(alphaAnimation);
            imageButton.setImageResource(imageButtonIcon);
        }
    }

    /**
     * Requires edit to have run at least once, since the corner button is created there.
     */
    public void editOver() {
        MKAppUtil.setViewBackground(this, null);
        imageButton.setVisibility(GONE);
        edit = false;
    }

    public String getServiceButtonId() {
        return buttonInfo.getHomeid();
    }

    public Button getButtonInfo() {
        return buttonInfo;
    }

    @Override
    public void setBitmapDrawable(BitmapDrawable bitmapDrawable) {
        bitmapDrawable.setBounds(0, 0, MKAppUtil.dpTopx(28), MKAppUtil.dpTopx(28));
        this.button.setCompoundDrawables(null, bitmapDrawable, null, null);
        this.button.setPadding(0,MKAppUtil.dpTopx(10),0,MKAppUtil.dpTopx(5));
    }

    public int getImageButtonIcon() {
        return imageButtonIcon;
    }

    public void setButtonInfo(Button buttonInfo) {
        this.buttonInfo = buttonInfo;
    }

    @Override
    public void setOnTouchListener(View.OnTouchListener onTouchListener) {
        this.button.setOnTouchListener(onTouchListener);
    }

    public Drawable getTopDrawable() {
        // Index 1 is the top slot in the left, top, right, bottom order.
        return button.getCompoundDrawables()[1];
    }

    public void setTopDrawable(Drawable topDrawable) {
        button.setCompoundDrawables(null, topDrawable,null, null);
    }

    public void setButtonText(String text) {
        button.setText(text);
    }

    public ImageButton getImageButton() {
        return imageButton;
    }

    /**
     * This tile takes areaButton's resource, info, icon and top drawable and becomes invisible,
     * while areaButton takes this tile's old values and becomes visible, so the hidden slot moves
     * along with the dragged content; both tiles must have a corner button from edit.
     */
    public void exchange(FunAreaButton areaButton) {
        imageButtonStop = true;
        areaButton.setImageButtonStop(true);
        FunAreaButton resource = this.resource;
        int imageButtonIcon = this.imageButtonIcon;
        Button buttonInfo = this.buttonInfo;
        Drawable topDrawable = getTopDrawable();
        this.resource = areaButton.getResource();
        this.buttonInfo = areaButton.getButtonInfo();
        this.imageButtonIcon = areaButton.getImageButtonIcon();
        this.imageButton.setImageResource(this.imageButtonIcon);
        this.button.setText(this.buttonInfo.getTag());
        this.button.setCompoundDrawables(null, areaButton.getTopDrawable(), null, null);
        this.setVisibility(INVISIBLE);
        // The id follows the content, so a later id lookup in FunGroup finds the tile now showing
        // that entry.
        this.id = this.buttonInfo.getHomeid().hashCode();
        areaButton.setResource(resource);
        areaButton.setButtonInfo(buttonInfo);
        areaButton.setTopDrawable(topDrawable);
        areaButton.setButtonText(buttonInfo.getTag());
        areaButton.setVisibility(VISIBLE);
        // The stop flag is still set, so this only updates the field and the fixed-tile rule; the
        // next line sets the image without animation.
        areaButton.setImageButtonIcon(imageButtonIcon);
        areaButton.getImageButton().setImageResource(imageButtonIcon);
        imageButtonStop = false;
        areaButton.setImageButtonStop(false);
    }

    public int getParentIndex() {
        return parentIndex;
    }

    public void setParentIndex(int parentIndex) {
        this.parentIndex = parentIndex;
    }

    public void subIndex() {
        this.parentIndex--;
    }

    public boolean isImageButtonStop() {
        return imageButtonStop;
    }

    public void setImageButtonStop(boolean imageButtonStop) {
        this.imageButtonStop = imageButtonStop;
    }

    @Override
    public int getIWidth() {
        return 0;
    }

    @Override
    public int getIHeight() {
        return 0;
    }
}
