/*
 * Hosts the main screen. A bottom RadioGroup switches between a home fragment and an account
 * fragment, while two middle tabs open a popup of second-level menu entries built from the home
 * fragment's button list once that list has loaded. onCreate sets the layout, forwards name and
 * cardNo extras to the payment password screen, builds the tabs in init and, on every resume, logs
 * out when no login info is held. On each resume it also asks for missing runtime permissions
 * until one request is denied. Between onStart and onStop a network receiver tied to the home
 * fragment hears connectivity and location provider changes.
 */
package com.pelrifen.health.app;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import com.pelrifen.health.adapter.MenuAdapter;
import com.pelrifen.health.broadcastReceiver.NetworkBroadcastReceiver;
import com.pelrifen.health.common.Global;
import com.pelrifen.health.utils.MKAppUtil;
import com.pelrifen.health.view.MenuButton;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 主界面
 *
 */
public class MainActivity extends TitleActivity {
    /**
     * Log tag used for this activity's debug output.
     */
    private String TAG = "MainActivity";
    /**
     * 退出标志
     */
    private boolean isExit = false;
    /**
     * 主页
     */
    private IndexFragment indexFragment;
    /**
     * 用户
     */
    private AccountFragment userFragment;
    /**
     * 当前页
     */
    private AbstractFragment currFragment;
    /**
     * 当前底部按钮
     */
    RadioButton currontBottomBut;

    /**
     * 健康管理
     */
    private MenuAdapter healthAdapter;
    /**
     * 支付缴费
     */
    private MenuAdapter lifeAdapter;
    /**
     * 二级菜单浮窗
     */
    private PopupWindow popupWindow;
    // 网络改变广播
    private NetworkBroadcastReceiver receiver;
    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult, so only
     * the answer to this activity's own request is handled.
     */
    private static final int PERMISSON_REQUESTCODE = 0;

    /**
     * 需要进行检测的权限数组
     */
    protected String[] needPermissions = {
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE
    };
    /**
     * Stays true until a permission request comes back with a denial; after that onResume stops
     * asking, so the user is not prompted again on every resume.
     */
    private boolean isNeedCheck = true;
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		App.initEnvironment();

		// When both extras are non-empty, the password screen is opened on top with isBind false,
		// so it takes its set-password path rather than the bind path.
		String name=getIntent().getStringExtra("name");
		String cardNo=getIntent().getStringExtra("cardNo");
		if(!TextUtils.isEmpty(name)&&!TextUtils.isEmpty(cardNo)){
			Intent it=new Intent(this,PaymentPwdActivity.class);
			it.putExtra("name", name);
			it.putExtra("cardNo", cardNo);
			it.putExtra("isBind",false);
			it.putExtra("msg","设置成功");
			startActivity(it);
		}

		init();

		// The observer runs on every resume of this activity, not only the first, so
		// Global.LOGIN_INFO becoming null at any point sends the user through logout.
		getLifecycle().addObserver(new DefaultLifecycleObserver(){
			@Override
			public void onResume(@NonNull LifecycleOwner owner) {
				DefaultLifecycleObserver.super.onResume(owner);
				if(Global.LOGIN_INFO==null){
					SettingsActivity.logout(MainActivity.this);
				}
			}
		});
	}
    /**
     * The home fragment is created and made current first because updateFragment hides
     * currFragment, and the network receiver at the end is built around indexFragment.
     */
    public void init(){
        // 设置默认首页
        Global.indexFragment = indexFragment = new IndexFragment();
        currFragment = indexFragment;
        // The tag given here is the one updateFragment looks up later, so returning to home shows
        // this instance instead of adding a second one.
        getSupportFragmentManager().beginTransaction().replace(R.id.main_content, indexFragment, "indexFramentTAG").commit();

        // 底部选择按钮默认为主页
        currontBottomBut = (RadioButton)findViewById(R.id.index_bottom_menu_index);
        RadioGroup group = (RadioGroup)findViewById(R.id.main_bottom_menu);
        // 加载二级菜单
        indexFragment.addAfterButtonList(() -> {
            healthAdapter = new MenuAdapter(this, R.array.menu_jkgl, indexFragment.getButtonList());
            if(healthAdapter.getCount()==0){
                group.removeView(findViewById(R.id.index_bottom_menu_health));
            }
            lifeAdapter = new MenuAdapter(MainActivity.this, R.array.menu_pay, indexFragment.getButtonList());
            if(lifeAdapter.getCount()==0){
                group.removeView(findViewById(R.id.index_bottom_menu_life));
            }
        });
        // 调整按钮高度
        for(int i=0;i<group.getChildCount();i++){
            RadioButton button = (RadioButton) group.getChildAt(i);
            Drawable drawable = button.getCompoundDrawables()[1];
            drawable.setBounds(0, 0, MKAppUtil.dpTopx(22), MKAppUtil.dpTopx(22));
            button.setCompoundDrawables(null, drawable, null, null);
        }

        // 底部按钮选中观察者
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                // 置换图片
                currontBottomBut.setCompoundDrawables(null, bottomImg(currontBottomBut.getId(), false), null, null);
                currontBottomBut = (RadioButton)findViewById(checkedId);
                currontBottomBut.setCompoundDrawables(null, bottomImg(checkedId, true), null, null);
                // 切换fragment
                switch (checkedId) {
                    case R.id.index_bottom_menu_index:
                        updateFragment(indexFragment, "indexFramentTAG");
                        break;
                    case R.id.index_bottom_menu_health:
                        // The health and life tabs do not switch fragments; they open a popup
                        // anchored on the tapped button, using that tab's adapter.
                        open_buttom_menu(radioGroup.findViewById(checkedId),healthAdapter);
                        break;
                    case R.id.index_bottom_menu_life:
                        open_buttom_menu(radioGroup.findViewById(checkedId),lifeAdapter);
                        break;
                    case R.id.index_bottom_menu_user:
                        // The account fragment is created lazily on its first selection and reused
                        // after that.
                        if(userFragment==null){
                            userFragment= new AccountFragment();
                        }
                        updateFragment(userFragment, "userFragmentTAG");
                        break;
                }
            }
        });
        Log.d(TAG,"检测是否有网可用");
        // 网络状态发生变换的广播
        receiver = new NetworkBroadcastReceiver(indexFragment);
    }
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
    }

    /**
     * 动态更新Fragment
     * @param fg Fragment对象
     */
    public void updateFragment(AbstractFragment fg, String tag) {
        // Shows fg and hides the current page in one transaction, and selecting the page already
        // shown does nothing. A fragment is added under its tag the first time the manager has
        // none with that tag and only shown afterwards, so each page keeps its state while hidden.
        if(fg.equals(currFragment)) {
            return;
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if(getSupportFragmentManager().findFragmentByTag(tag)==null){
            ft.add(R.id.main_content, fg, tag);
        }else{
            ft.show(fg);
        }
        ft.hide(currFragment);
        currFragment = fg;
        ft.commit();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first back press only sets isExit and shows a hint, and a timer clears the flag
        // after 2000 ms. A second press inside that window closes all tracked activities and ends
        // the process, and any exception on this path ends it with status 1.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            try {
                if ( !isExit ) {
                    isExit = true;
                    Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                    // 两秒后重置退出标志
                    final Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            isExit = false;
                            timer.cancel();
                        }
                    }, 2000);
                } else {
                    ActivityManager.getAppManager().finishAllActivity();
                    finish();
                    System.exit(0);
                    ActivityManager.getAppManager().AppExit(MainActivity.this);
                }

            } catch (Exception e) {
                System.exit(1);
            }

        }
        return false;
    }

    @Override
    protected void onStart() {
        // The receiver built in init hears both connectivity changes and location provider
        // changes.
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);  //监听网络动作改变
        filter.addAction("android.location.PROVIDERS_CHANGED");     //监听位置动作改变
        registerReceiver(receiver, filter);
        super.onStart();
    }
    @Override
    protected void onStop() {
        unregisterReceiver(receiver);
        super.onStop();
    }

    @Override
    public void onResume(){
        super.onResume();
        // Every resume rechecks the listed permissions until a denial has turned isNeedCheck off.
        if(isNeedCheck){
            checkPermissions(needPermissions);
        }
    }

    /**
     * @param permissions
     *
     */
    private void checkPermissions(String... permissions) {
        // Only permissions from findDeniedPermissions are requested, and when that list is empty
        // nothing is asked.
        List<String> needRequestPermissionList = findDeniedPermissions(permissions);
        if (null != needRequestPermissionList
                && needRequestPermissionList.size() > 0) {
            ActivityCompat.requestPermissions(this,
                    needRequestPermissionList.toArray(
                            new String[needRequestPermissionList.size()]),
                    PERMISSON_REQUESTCODE);
        }
    }

    /**
     * 获取权限集中需要申请权限的列表
     *
     * @param permissions
     * @return
     *
     */
    private List<String> findDeniedPermissions(String[] permissions) {
        List<String> needRequestPermissionList = new ArrayList<String>();
        for (String perm : permissions) {
            // A permission is listed if it is not granted, or if the system says a rationale
            // should be shown, which covers a permission the user refused earlier.
            if (ContextCompat.checkSelfPermission(this,
                    perm) != PackageManager.PERMISSION_GRANTED
                    || ActivityCompat.shouldShowRequestPermissionRationale(
                    this, perm)) {
                needRequestPermissionList.add(perm);
            }
        }
        return needRequestPermissionList;
    }

    /**
     * 检测是否所有的权限都已经授权
     *
     * @param grantResults
     * @return
     *
     */
    private boolean verifyPermissions(int[] grantResults) {
        // Returns false at the first entry that is not granted; an empty array counts as all
        // granted, so no dialog follows it.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        if (requestCode == PERMISSON_REQUESTCODE) {
            // A denial shows the dialog and stops further automatic checks for the life of this
            // activity instance.
            if (!verifyPermissions(grantResults)) {
                showMissingPermissionDialog();
                isNeedCheck = false;
            }
        }
    }

    /**
     * 显示提示信息
     *
     */
    private void showMissingPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.notifyTitle);
        builder.setMessage(R.string.notifyMsg);

        // 拒绝, 退出应用
        builder.setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });

        builder.setPositiveButton(R.string.setting,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startAppSettings();
                    }
                });

        // The dialog cannot be dismissed with back or an outside tap, so the user must choose
        // either cancel, which finishes this activity, or settings.
        builder.setCancelable(false);

        builder.show();
    }

    /**
     *  启动应用的设置
     *
     */
    private void startAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package: URI opens the system settings on this app's own details page, where
        // permissions can be granted by hand.
        intent.setData(Uri.parse("package:" + getPackageName()));
        startActivity(intent);
    }

    /**
     * 底部图片
     * @param id
     * @param isChecked
     * @return
     */
    public Drawable bottomImg(int id,boolean isChecked){
        // Maps each tab id to its selected or plain icon and gives it the same 22 dp bounds used
        // in init, so swapped icons keep their size.
        int rId = 0;
        switch (id) {
            case R.id.index_bottom_menu_index:
                rId = isChecked? R.drawable.icon_tabbar_home_selected:R.drawable.icon_tabbar_home;
                break;
            case R.id.index_bottom_menu_health:
                rId = isChecked? R.drawable.icon_tabbar_health_selected:R.drawable.icon_tabbar_health;
                break;
            case R.id.index_bottom_menu_life:
                rId = isChecked? R.drawable.icon_tabbar_life_selected:R.drawable.icon_tabbar_life;
                break;
            case R.id.index_bottom_menu_user:
                rId = isChecked? R.drawable.icon_tabbar_user_selected:R.drawable.icon_tabbar_user;
                break;
        }
        Drawable img = getResources().getDrawable(rId);
        img.setBounds(0, 0, MKAppUtil.dpTopx(22), MKAppUtil.dpTopx(22));
        return img;
    }

    /**
     * 底部按钮弹窗
     * @param v
     */
    public void open_buttom_menu(View v,MenuAdapter adapter){
        // A null adapter means the home fragment's button list has not finished loading.
        if(adapter==null){
            Toast toast= Toast.makeText(this, "尚未加载完成", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            return;
        }
        ((RadioButton)v).setChecked(false);
        // 获取页面View，一定要在popupWindow.showAtLocation前计算宽高
        View contentView = getLayoutInflater().inflate(R.layout.menu_pay, null);

        ((ListView)contentView.findViewById(R.id.menu_pay_list)).setAdapter(adapter);

        // Measuring with 0, 0 passes UNSPECIFIED specs, which gives the content's natural size
        // before the popup exists.
        contentView.measure(0, 0);
        int popupWidth = contentView.getMeasuredWidth();
        // 获取View的高度
        int popupHeight = contentView.getMeasuredHeight();
        MenuButton button;
        // 计算按钮中的最大值
        for(int i = 0;i<adapter.getCount();i++){
            button = (MenuButton)adapter.getItem(i);
            button.measure(0, 0);
            if(button.getMeasuredWidth()+MKAppUtil.dpTopx(2)>popupWidth){
                popupWidth = button.getMeasuredWidth()+MKAppUtil.dpTopx(2);
            }
        }

        // The height is the measured content height multiplied by the number of menu entries.
        popupWindow = new PopupWindow(contentView, popupWidth, popupHeight*adapter.getCount());

        //设置动画效果
        popupWindow.setAnimationStyle(R.style.menu_anim);
        // 设置背景色

        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#F8F8F8")));
        // 设置焦点
        popupWindow.setFocusable(true);
        // 设置是否能在外部触摸
        popupWindow.setOutsideTouchable(true);
        popupWindow.update();
        // 获取控件的左边的绝对位置（左上角）
        int[] locations = new int[2];
        v.getLocationOnScreen(locations);
        // The x offset centres the popup over the tab. A tab at x 360 that is 180 px wide, with a
        // 240 px popup, gives 360 + 90 - 120 = 330. The y offset puts the popup's bottom 2 px
        // above the tab's top.
        popupWindow.showAtLocation(v, Gravity.NO_GRAVITY,locations[0]+ v.getWidth()/2 - popupWidth/2, locations[1] -popupWindow.getHeight()-2);
    }
    /**
     * 隐藏二级菜单浮窗
     */
    public void popupWindowDismiss(){
        // Does nothing when no popup has been built yet or when it is already closed.
        if(popupWindow!=null&&popupWindow.isShowing()){
            popupWindow.dismiss();
        }
    }
}
