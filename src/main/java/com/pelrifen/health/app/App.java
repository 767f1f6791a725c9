/*
 * Application class whose onCreate sets up the universal image loader, the image picker and
 * SPModel. It also keeps static references to the app context and the main thread for use
 * anywhere. Setup of the QQ share SDK, the map SDK and the X5 web core is kept in initEnvironment,
 * which callers invoke explicitly and which runs at most once.
 */
package com.pelrifen.health.app;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.CoordType;
import com.baidu.mapapi.SDKInitializer;
import com.pelrifen.health.loader.UILImageLoader;
import com.pelrifen.health.sharepreference.SPModel;
import com.lqr.imagepicker.ImagePicker;
import com.lqr.imagepicker.view.CropImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.tauth.Tencent;

public class App extends Application {
    private static Context mContext;
    private static Thread mMainThread;
    private static long mMainThreadId;
    private static Looper mMainThreadLooper;
    private static Handler mHandler;

    /**
     * Guards initEnvironment, so calls after the first return at once.
     */
    private static boolean isEnvironmentInitial = false;

    public static Context getContext() {
        return mContext;
    }

    /**
     * Must run after onCreate, because it uses the context stored there.
     */
    public static void initEnvironment() {
        if (isEnvironmentInitial) {
            return;
        }
        isEnvironmentInitial = true;

        Context context = getContext();

        //QQ分享隐私政策声明
        Tencent.setIsPermissionGranted(true);

        //百度地图
        SDKInitializer.setAgreePrivacy(context,true);
        SDKInitializer.initialize(context);
        //设置使用的坐标类型
        SDKInitializer.setCoordType(CoordType.BD09LL);

        /**
         * 初始化腾讯浏览服务的内核
         */
        QbSdk.initX5Environment(context,  new QbSdk.PreInitCallback() {
            @Override
            public void onCoreInitFinished() {
            }
            /**
             * 预初始化结束
             * @param isX5 是否使用X5内核
             */
            @Override
            public void onViewInitFinished(boolean isX5) {
                System.out.println("=============================x5 加载结果 "+isX5);
            }
        });
    }


    @Override
    public void onCreate() {
        super.onCreate();

        initUniversalImageLoader();

        initImagePicker();

        // Stores the application context in mContext and hands it to SPModel in one step.
        SPModel.newInstance(mContext = getApplicationContext());

        // Created on the main thread during onCreate, so it is bound to the main looper and posted
        // work runs there.
        mHandler = new Handler();
        mMainThread = Thread.currentThread();
        // The OS thread id from Process, not the Java Thread id.
        mMainThreadId = android.os.Process.myTid();
        mMainThreadLooper = getMainLooper();
    }

    private void initUniversalImageLoader() {
        //图片加载库
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
    }

    private void initImagePicker() {
        ImagePicker imagePicker = ImagePicker.getInstance();
        imagePicker.setImageLoader(new UILImageLoader());   //设置图片加载器
        imagePicker.setShowCamera(false);  //不显示拍照按钮
        imagePicker.setCrop(true);        //允许裁剪
        imagePicker.setSaveRectangle(true); //是否按矩形区域保存
        imagePicker.setSelectLimit(6);    //选中数量限制
        imagePicker.setStyle(CropImageView.Style.RECTANGLE);  //裁剪框的形状
        imagePicker.setFocusWidth(800);   //裁剪框的宽度。单位像素
        imagePicker.setFocusHeight(800);  //裁剪框的高度。单位像素
        imagePicker.setOutPutX(1000);//保存文件的宽度。单位像素
        imagePicker.setOutPutY(1000);//保存文件的高度。单位像素
    }

    public static Handler getHandler() {
        return mHandler;
    }

    public static Thread getMainThread() {
        return mMainThread;
    }

    public static long getMainThreadId() {
        return mMainThreadId;
    }

    public static Looper getMainThreadLooper() {
        return mMainThreadLooper;
    }
}
