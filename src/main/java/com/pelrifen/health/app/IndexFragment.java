/*
 * Builds and drives the app's home screen fragment. init looks up views in the host activity and
 * wires the ad switcher, the city picker, the header shortcuts and the scroll listener. It then
 * starts background tasks for the function buttons and a pending-case tip. loadButton lays out the
 * button grid, then either queries or reuses the attached modules. setAttachVisibility shows those
 * modules and starts news paging when the news block is among them. News pages come back into
 * addNews, guarded by the newsLoad and newsLast flags and the cursor kept in loadNewsMap.
 */
package com.pelrifen.health.app;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.appcompat.widget.AppCompatButton;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.pelrifen.health.asyncTask.AttachTask;
import com.pelrifen.health.asyncTask.IndexLoadAdTask;
import com.pelrifen.health.asyncTask.IndexLoadButtonTask;
import com.pelrifen.health.asyncTask.LoadNewsTask;
import com.pelrifen.health.asyncTask.QueryTipTask;
import com.pelrifen.health.bean.Attach;
import com.pelrifen.health.bean.Button;
import com.pelrifen.health.bean.IndexAd;
import com.pelrifen.health.bean.News;
import com.pelrifen.health.common.Global;
import com.pelrifen.health.listener.IndexAdOnTouchListener;
import com.pelrifen.health.listener.IndexLocationListener;
import com.pelrifen.health.listener.ScrollViewListener;
import com.pelrifen.health.sharepreference.SPModel;
import com.pelrifen.health.utils.MKAppUtil;
import com.pelrifen.health.view.AdImgVeiw;
import com.pelrifen.health.view.FunButton;
import com.pelrifen.health.view.MKScrollView;
import com.pelrifen.health.view.NewsItem;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

/**
 * Receives LoadNewsTask results, which arrive as a call to addNews with each fetched page.
 */
public class IndexFragment extends AbstractFragment implements LoadNewsTask.NewsLoaderCallbacks {

    private static int REQUEST_CS = 2;  //客服 请求码
    private static int REQUEST_MESSAGE = 1;  //消息 请求码
    /**
     * Has no initializer, so its value is 0, the request code that onActivityResult handles as a
     * city pick.
     */
    private static int REQUEST_SELECT_CITY; //选择城市 请求码


    //是否已经使用定位查询过
    private boolean location = false;

    //资讯正在加载
    private boolean newsLoad;
    //最后一页
    private boolean newsLast;
    //资讯加载分页参数
    private LinkedHashMap<String, String> loadNewsMap = new LinkedHashMap<>();
    //分页大小
    private int pagesize = 5;

    //资讯区域
    private LinearLayout newsView;
    //城市显示
    private TextView locationView;

    /**
     * Fallback city, replaced in init by a saved province and later by a picked city.
     */
    private String city = "重庆市";

    //广告view
    private ImageSwitcher imageSwitcher;

    private ProgressBar progressBar;

    //广告触摸滑动事件
    private IndexAdOnTouchListener adOnTouchListener;

    //功能按钮
    private List<Button> buttonList;

    //首页附加模块
    private List<Attach> attaches;

    //加载完按钮列表后操作
    private Set<AfterButtonListLoad> afterButtonListLoadSet = new HashSet<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; init finds views through getActivity(), so they must already
        // be in the activity's hierarchy when it runs.
        View view = inflater.inflate(R.layout.fragment_index, null);
        return view;
    }

    @Override
    public void init() {
        // A saved province overrides the default city.
        if (!SPModel.getProvince().equals(""))
            city = SPModel.getProvince();

        // The paging cursor starts blank with a page size of 5; addNews replaces addtime and
        // infoid with the values of the last item shown.
        loadNewsMap.put("addtime", "");
        loadNewsMap.put("infoid", "");
        loadNewsMap.put("pagesize", String.valueOf(pagesize));

        progressBar = getActivity().findViewById(R.id.image_progressbar);

        imageSwitcher = getActivity().findViewById(R.id.index_images_switcher);
        // Each view the switcher creates is a black-backed ImageView stretched to the screen width
        // and 180dp tall.
        imageSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                ImageView imageView  = new ImageView(getActivity());
                imageView.setBackgroundColor(0xFF000000);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                imageView.setLayoutParams(new FrameLayout.LayoutParams(new Double(Global.CURRENT_SCREEN_WIDTH).intValue(), MKAppUtil.dpTopx(180)));
                return imageView;
            }
        });


        // Holds the switcher and the indicator views added by addADGroupBut, and reports the
        // current ad to the click handler below.
        adOnTouchListener = new IndexAdOnTouchListener(imageSwitcher, getActivity().getApplication());

        HorizontalScrollView adHorizontalScrollView = getActivity().findViewById(R.id.index_images_switcher_h);
        adHorizontalScrollView.setOnTouchListener(adOnTouchListener);

        // Placeholder image until an ad drawable arrives through imageSwitcherDrawable.
        imageSwitcher.setImageResource(R.drawable.index_gg_default);
        imageSwitcher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click goes to whichever ad the swipe listener currently reports; nothing
                // happens when it reports none.
                AdImgVeiw adImgVeiw = adOnTouchListener.getCurrAd();
                if (adImgVeiw != null) {
                    adImgVeiw.click();
                }
            }
        });

        imageSwitcher.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Records the press position for the swipe listener; returning false leaves the
                // event unconsumed, so the click handler above still fires.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    adOnTouchListener.setDownX(event.getX());
                }
                return false;
            }
        });

        locationView = getActivity().findViewById(R.id.location);
        if (!SPModel.getProvince().equals("")) {
            locationView.setText(SPModel.getProvince());
        }

        locationView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SelectCityActivity.class);
                // The result comes back to onActivityResult under code 0.
                startActivityForResult(intent, REQUEST_SELECT_CITY);
            }
        });

        newsView = getActivity().findViewById(R.id.index_jkzx_layout);

        //自定义滚动监听
        MKScrollView scrollView = getActivity().findViewById(R.id.content_scroll);
        scrollView.setListener(new ScrollViewListener() {
            @Override
            public void onScrollChanged(ScrollView scrollView, int x, int y, int oldx, int oldy) {
                // Loads the next page only when the news block is visible, the scroll has reached
                // the bottom, and no load is running or finished. Example: content 2000px,
                // viewport 800px and y 1200 give 2000 <= 2000, so a page is requested.
                if (newsView.getVisibility() == View.VISIBLE
                        && scrollView.getChildAt(0).getMeasuredHeight() <= scrollView.getHeight() + y
                        && !newsLoad && !newsLast) {
                    scrollScreenLoadNews();
                }
            }
        });

        ImageView imageView = getActivity().findViewById(R.id.index_head_mess_view);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), MessageActivity.class);
                startActivityForResult(intent, REQUEST_MESSAGE);
            }
        });

        View chat = getActivity().findViewById(R.id.index_head_cs_view);
        chat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MKAppUtil.openCustomService(getActivity());
            }
        });


        RelativeLayout zyLinear = (RelativeLayout) getActivity().findViewById(R.id.index_zx_zymy_view);
        zyLinear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), FunctionActivity.class);
                intent.putExtra("url", Global.SERVICE_PAGE_URL + Global.INDEX_ZX_ZYWZ_URL);
                intent.putExtra("title", "中医在线咨询");
                getActivity().startActivityForResult(intent, 10);
            }
        });


        TextView newsAll = (TextView) newsView.findViewById(R.id.newsAll);
        // Arrow icon on the right of the all-news link, bounded to 15 by 12 dp with 3dp padding.
        Drawable newsAllRight = getResources().getDrawable(R.drawable.icon_index_news_all);
        newsAllRight.setBounds(0, 0, MKAppUtil.dpTopx(15), MKAppUtil.dpTopx(12));
        newsAll.setCompoundDrawables(null, null, newsAllRight, null);
        newsAll.setCompoundDrawablePadding(MKAppUtil.dpTopx(3));
        newsAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), AllNewsActivity.class);
                getActivity().startActivityForResult(intent, 999);
            }
        });

        // Both tasks run concurrently on the shared thread pool rather than on AsyncTask's serial
        // default executor.
        new IndexLoadButtonTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this);
        new QueryTipTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this);
    }

    /**
     * First-page load, used when the news block is shown; unlike scrollScreenLoadNews it also
     * shows the inline spinner. newsLoad is set before the task starts so the scroll listener
     * cannot start a second load.
     */
    public void loadNews() {
        ProgressBar load = newsView.findViewById(R.id.load_news_progress);
        load.setVisibility(View.VISIBLE);
        newsLoad = true;
        new LoadNewsTask(this).execute(loadNewsMap);
    }

    @Override
    public void addNews(List<News> newsList) {
        // Clearing newsLoad lets the scroll listener request again, unless this page turns out to
        // be the last.
        newsLoad = false;
        ProgressBar load = newsView.findViewById(R.id.load_news_progress);
        load.setVisibility(View.GONE);
        TextView tip = newsView.findViewById(R.id.news_tip);
        tip.setVisibility(View.VISIBLE);
        // A null or empty page ends paging for good.
        if (newsList == null || newsList.size() <= 0) {
            newsLast = true;
            tip.setText("没有更多了");
            return;
        }
        News news = null;
        LinearLayout newsLayout = newsView.findViewById(R.id.index_news_layout);
        for(int i = 0; i < newsList.size(); i++) {
            news = newsList.get(i);
            NewsItem item = new NewsItem(getActivity(), news);
            newsLayout.addView(item);
        }
        // The last item's addtime and infoid become the cursor for the next request.
        loadNewsMap.put("addtime", news.getAddtime());
        loadNewsMap.put("infoid", news.getInfoid());
        // A short page means the end: with pagesize 5, a page of 3 sets newsLast, while a page of
        // 5 keeps paging.
        if (pagesize != newsList.size()) {
            newsLast = true;
            tip.setText("没有更多了");
        } else {
            tip.setText("上拉加载更多");
        }
    }

    public void progressBarVisibility(int visibility) {
    }


    public void scrollScreenLoadNews() {
        // Set before the task starts so further scroll events ignore the bottom until addNews
        // clears it.
        newsLoad = true;
        new LoadNewsTask(IndexFragment.this).execute(loadNewsMap);
    }

    public void addFunButtonLinear(LinearLayout layout) {
        LinearLayout funLinear = getActivity().findViewById(R.id.funLinear);
        funLinear.addView(layout);
    }

    /**
     * Hides both the consultation and news sections, then shows only the views the given attaches
     * resolve to; an attach whose view is null is skipped.
     */
    public void setAttachVisibility(List<Attach> attaches) {
        View zxLayout = getActivity().findViewById(R.id.index_zx_layout);
        zxLayout.setVisibility(View.GONE);

        View jkzxLayout = getActivity().findViewById(R.id.index_jkzx_layout);
        jkzxLayout.setVisibility(View.GONE);

        this.attaches = attaches;

        for (Attach attach : attaches) {
            View view = attach.getAttachView(getActivity());
            if(view != null) {
                view.setVisibility(View.VISIBLE);

                // The news block is matched by view id, and showing it triggers the first page
                // load.
                if(newsView.getId() == view.getId()) {
                    loadNews();
                }
            }
        }
    }
    /**
     * @desp:开启定位
     */
    public void location() throws Exception {
        // Once the flag has been set, through setLocation or a city pick, no further request
        // starts; this method itself leaves the flag unset.
        if (location)
            return;

        AMapLocationClient mapLocationClient;
        mapLocationClient = new AMapLocationClient(getActivity().getApplicationContext());
        mapLocationClient.setLocationListener(new IndexLocationListener(this));

        AMapLocationClientOption locationOption = new AMapLocationClientOption();

        // Asks for a single, latest, high-accuracy fix with address data, delivered to an
        // IndexLocationListener that holds this fragment.
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);

        locationOption.setOnceLocationLatest(true);

        locationOption.setNeedAddress(true);

        mapLocationClient.setLocationOption(locationOption);

        Log.d("定位开启", "location: ");

        mapLocationClient.startLocation();
    }

    public void addADGroupBut(IndexAd ad) {
        AdImgVeiw adImgVeiw = new AdImgVeiw(this, ad);
        // Each ad gets an indicator with 3px side margins in the img_group_but row and is
        // registered with the swipe listener.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        layoutParams.rightMargin = 3;
        layoutParams.leftMargin = 3;
        adImgVeiw.setBackgroundResource(R.drawable.page_indicator_unfocused);
        LinearLayout imgGroupBut = (LinearLayout) getActivity().findViewById(R.id.img_group_but);
        imgGroupBut.addView(adImgVeiw, layoutParams);
        adOnTouchListener.addAdImg(adImgVeiw);
    }

    public void clearIndexAD() {
        LinearLayout imgGroupBut = (LinearLayout) getActivity().findViewById(R.id.img_group_but);
        // Resets only when indicators exist, so a call with no ads keeps whatever image is shown.
        if(imgGroupBut.getChildCount() > 0) {
            imgGroupBut.removeAllViews();
            adOnTouchListener.clearImage();

            imageSwitcher.setImageResource(R.drawable.index_gg_default);
        }
    }

    public void setADGroupButV(int visibility) {
        getActivity().findViewById(R.id.img_group_but).setVisibility(visibility);
    }

    public void imageSwitcherDrawable(Drawable drawable) {
        progressBarVisibility(View.GONE);
        imageSwitcher.setImageDrawable(drawable);
    }

    public void setLocation(boolean location) {
        this.location = location;
    }

    public TextView getLocationView() {
        return (TextView) getActivity().findViewById(R.id.location);
    }

    public IndexAdOnTouchListener getAdOnTouchListener() {
        return adOnTouchListener;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Acts only on result code 0 that comes with a data intent.
        if(resultCode == 0) {
            if(data == null){
                return;
            }
            switch (requestCode) {
                //选择城市
                case 0:
                    // City pick: updates the label, saves the province, marks location as done so
                    // automatic location is skipped, and reloads ads for the new city.
                    String result = data.getStringExtra("result");
                    locationView.setText(result);
                    city = result;
                    SPModel.setProvince(city);
                    location = true;
                    new IndexLoadAdTask(city).execute(this);
                    return;
                case 1:
                    //按返回的按钮列表重新加载功能按钮
                    String buttonJson = data.getStringExtra("buttonJson");
                    // Code 1 returns the button list as JSON. A 全 部 entry linking to
                    // CustomFunAreaActivity is appended; since it is last, loadButton gives it the
                    // index_qb image and hides it.
                    List<Button> buttonList =  new Gson().fromJson(buttonJson, new TypeToken<List<Button>>(){}.getType());
                    Button button = new Button();
                    button.setTag("全 部");
                    button.setLinktype("1");
                    button.setLinkurl("CustomFunAreaActivity");
                    buttonList.add(button);
                    loadButton(buttonList, false);
                    return;
            }
        }
    }

    /**
     * Rebuilds the function grid in rows of INDEX_FUNCTION_COLUMN buttons and publishes the list
     * in Global.indexButtons. It then refreshes the attached modules and runs the registered
     * callbacks; a null list is ignored. When query is true the attaches are fetched with
     * AttachTask; when false the stored ones are reused.
     */
    public void loadButton(List<Button> buttonList, boolean query) {
        if(buttonList == null) {
            return;
        }
        this.buttonList = buttonList;
        Global.indexButtons = buttonList;
        Global.INDEX_FUNCTION_COLUMN = getResources().getInteger(R.integer.INDEX_FUNCTION_COLUMN);
        clearButton();
        FunButton button = null;
        LinearLayout linearLayout = null;
        for(int i = 0; i < buttonList.size(); i ++) {
            // A new row starts at every multiple of the column count: with 4 columns and 7
            // buttons, rows start at indices 0 and 4.
            if(i % Global.INDEX_FUNCTION_COLUMN == 0) {
                //创建线性布局

                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                linearLayout = new LinearLayout(getActivity());
                linearLayout.setWeightSum(Global.INDEX_FUNCTION_COLUMN);
                linearLayout.setBackgroundResource(R.color.colorPrimary);
                linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                linearLayout.setLayoutParams(layoutParams);
                addFunButtonLinear(linearLayout);
            }

            button = new FunButton(this, buttonList.get(i));
            linearLayout.addView(button);
        }
        // The last button gets the index_qb image and is made invisible, so it still takes up its
        // slot.
        button.setBitmapDrawable((BitmapDrawable) getResources().getDrawable(R.drawable.index_qb));
        button.setVisibility(View.INVISIBLE);

        // A final row holding only that hidden button is hidden as well; with 4 columns and 5
        // buttons the second row disappears.
        if(linearLayout.getChildCount() == 1) {
            linearLayout.setVisibility(View.GONE);
        }

        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT,
                1);
        // Pads the last row with blank weighted buttons so every cell keeps an equal width: 7
        // buttons in 4 columns get one filler.
        while(linearLayout.getChildCount() < Global.INDEX_FUNCTION_COLUMN) {
            AppCompatButton emptyButton = new AppCompatButton(getActivity());
            emptyButton.setLayoutParams(buttonParams);
            MKAppUtil.setViewBackground(emptyButton, null);
            linearLayout.addView(emptyButton);
        }

        if (query) {
            new AttachTask().execute(this);
        } else {
            setAttachVisibility(attaches);
        }

        // Callbacks run after every rebuild, including reloads from onActivityResult.
        afterButtonListLoadSet.forEach(AfterButtonListLoad::run);
    }

    private void clearButton() {
        LinearLayout funLinear = getActivity().findViewById(R.id.funLinear);
        funLinear.removeAllViews();

    }

    public String getButtonsJson() {
        // With no list yet, an empty one is stored and serialized as [].
        if(buttonList == null) {
            buttonList = new ArrayList<>();
        }
        return new Gson().toJson(buttonList);
    }

    public List<Button> getButtonList() {
        return this.buttonList;
    }

    /**
     * Kept in a set, so registering the same instance twice runs it once; onDestroy empties the
     * set.
     */
    public void addAfterButtonList(AfterButtonListLoad afterButtonLoad) {
        this.afterButtonListLoadSet.add(afterButtonLoad);
    }

    public ImageSwitcher getImageSwitcher() {
        return imageSwitcher;
    }

    /**
     * Asks whether to open the pending claim case. Confirming opens FunctionActivity at
     * SERVICE_URL plus url, and its result returns under code 10.
     */
    public void tip(final String url) {
        AlertDialog.Builder builder= new AlertDialog.Builder(getActivity());
        builder.setMessage("亲，您在拍照理赔中有问题案件未处理，是否前往处理！");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Intent intent = new Intent(getContext(), FunctionActivity.class);
                intent.putExtra("url", Global.SERVICE_URL + url);
                intent.putExtra("title", "理赔进度查询");
                startActivityForResult(intent, 10);
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Once the callbacks are dropped here, a fragment created later must register its own
        // again.
        afterButtonListLoadSet.clear();
        adOnTouchListener.stopPay();
    }

    /**
     * Hook run at the end of each loadButton call, registered through addAfterButtonList.
     */
    interface AfterButtonListLoad {
        void run();
    }
}
