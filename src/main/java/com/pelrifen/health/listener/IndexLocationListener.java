/*
 * Handles AMap location results for IndexFragment, reacting only when the reported province
 * differs from the last one seen. On each new province it shows the saved province and loads its
 * ads, then saves the located province if none was stored, or opens a popup asking whether to
 * switch when they differ. The Yes button saves, shows and loads ads for the located province;
 * both buttons dismiss the popup and clear switchPanel, and the dismiss listener restores the
 * window dimmed while it shows. A failed fix logs the error and calls GpsUtil.gpsDisOpen.
 */
package com.pelrifen.health.listener;

import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.pelrifen.health.R;
import com.pelrifen.health.app.IndexFragment;
import com.pelrifen.health.asyncTask.IndexLoadAdTask;
import com.pelrifen.health.common.Global;
import com.pelrifen.health.sharepreference.SPModel;
import com.pelrifen.health.utils.GpsUtil;

/**
 * 首页定位
 */
public class IndexLocationListener implements AMapLocationListener {
    private String TAG = "IndexLocationListener";
    private IndexFragment activity;
    /**
     * Starts empty so the first fix with a non-empty province passes the repeat check.
     */
    private String lastProvince = "";
    /**
     * Non-null while the switch popup is open; later fixes only replace its location instead of
     * opening a second popup.
     */
    private SwitchPanel switchPanel = null;

    public IndexLocationListener(IndexFragment activity) {
        this.activity = activity;
    }

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        Log.d(TAG, "高德地图定位返回" + amapLocation);
        // 定位完成的回调接口 amapLocation
        if (amapLocation != null) {
            // AMap reports success with error code 0.
            if (amapLocation.getErrorCode() == 0) {
                if (lastProvince.equals(amapLocation.getProvince())) {
                    return;
                }
                lastProvince = amapLocation.getProvince();
                activity.setLocation(true);
                // 原城市如果非空,先按原城市显示并加载广告
                if (SPModel.getProvince() != null && !SPModel.getProvince().equals("")) {
                    activity.getLocationView().setText(SPModel.getProvince());
                    IndexLoadAdTask adTask = new IndexLoadAdTask(SPModel.getProvince());
                    adTask.execute(activity);
                }
                // A stored province that differs from the located one prompts the user instead of
                // switching silently.
                if (SPModel.getProvince() != null && !SPModel.getProvince().equals("") && !SPModel.getProvince().equals(amapLocation.getProvince())) {
                    isSwitchCity(amapLocation);
                } else {
                    // Only an empty stored province is overwritten: stored "" and located X saves
                    // X, shows it and loads X's ads. A matching province needs nothing more.
                    if (SPModel.getProvince().equals("")) {
                        SPModel.setProvince(amapLocation.getProvince());
                        activity.getLocationView().setText(amapLocation.getProvince());

                        IndexLoadAdTask adTask = new IndexLoadAdTask(amapLocation.getProvince());
                        adTask.execute(activity);
                    }
                }

            } else {
                //记录错误码和错误信息
                Log.d(TAG, "高德地图定位失败(errorCode:" + amapLocation.getErrorCode() + ";errorInfo:" + amapLocation.getErrorInfo() + ")");
                //打开GPS开关
                GpsUtil.gpsDisOpen(activity.getActivity());
            }
        } else {
            System.out.println("-------------定位结束失败 ");
        }
    }

    private void isSwitchCity(AMapLocation aMapLocation) {
        if (switchPanel != null) {
            // Reusing the open panel means Yes applies the newest location: fixes A then B while
            // it is open gives B.
            switchPanel.aMapLocation = aMapLocation;
        } else {
            switchPanel = new SwitchPanel();
            switchPanel.aMapLocation = aMapLocation;
            showSwitchCity();
        }
    }

    private void showSwitchCity() {
        View popContent = LayoutInflater.from(activity.getContext()).inflate(R.layout.iscity, null);
        TextView yes = (TextView) popContent.findViewById(R.id.yes);
        TextView no = (TextView) popContent.findViewById(R.id.no);

        final PopupWindow popup = new PopupWindow(activity.getContext());
        popup.setContentView(popContent);
        //设置宽度
        popup.setWidth(Global.ALERT_WIDTH);
        popup.setBackgroundDrawable(null);
        //设置自适应高度
        popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Centred in the window that holds the location label.
        popup.showAtLocation(activity.getLocationView(), Gravity.CENTER, 0, 0);
        //背景变暗
        WindowManager.LayoutParams wl = activity.getActivity().getWindow().getAttributes();
        // Dims the window to half opacity; onDismiss sets it back to 1.
        wl.alpha = 0.5f;
        activity.getActivity().getWindow().setAttributes(wl);
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at click time so the most recent location wins.
                AMapLocation aMapLocation = switchPanel.aMapLocation;
                SPModel.setProvince(aMapLocation.getProvince());
                activity.getLocationView().setText(aMapLocation.getProvince());
                IndexLoadAdTask adTask = new IndexLoadAdTask(aMapLocation.getProvince());
                adTask.execute(activity);
                popup.dismiss();
                // Clearing the panel lets a later fix with another province open a new popup; a
                // repeat of the same province is still filtered by lastProvince.
                switchPanel = null;
            }
        });
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
                switchPanel = null;
            }
        });
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                //恢复背景亮度
                WindowManager.LayoutParams wl = activity.getActivity().getWindow().getAttributes();
                wl.alpha = 1f;
                activity.getActivity().getWindow().setAttributes(wl);
            }
        });
    }

    /**
     * Mutable holder for the location awaiting the user's answer, shared by the listener and the
     * Yes handler.
     */
    static class SwitchPanel {
        AMapLocation aMapLocation;
    }
}
