/*
 * Lets the user pick a city from one long scrolling column: a hot-city group first, then groups
 * keyed by the first letter of each city name. Each group starts with a title row, and the last
 * lettered group is padded with blank rows. A side column of index letters scrolls to a group's
 * title; a scroll listener moves a floating header and highlights the current index letter.
 * Tapping a city returns its name as the result and finishes. init() must fill groupList,
 * titleList and linkTitleMap before initIndex() and scrolling read them.
 */
package com.pelrifen.health.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pelrifen.health.common.Global;
import com.pelrifen.health.listener.ScrollViewListener;
import com.pelrifen.health.utils.CNFirstLetterUtil;
import com.pelrifen.health.utils.MKAppUtil;
import com.pelrifen.health.view.MKScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 选择城市
 */
public class SelectCityActivity extends TitleActivity {
    /**
     * Sets both the order of groups in the column and the side index; a group whose key is not
     * listed here is built but never added to the screen.
     */
    String[] abc_index = {"热","A","B","C","D","E"
            ,"F","G","H","J","K","L","M","N","P",
            "Q","R","S","T","W","X","Y","Z"};
    /**
     * Maps a letter to its rows, and element 0 of each list is always the group's title view.
     */
    Map<String,List<TextView>> groupList;
    /**
     * Title views in display order; the scroll listener compares their Y positions with the scroll
     * offset.
     */
    private List<TextView> titleList=new ArrayList<>();
    private IndexLinkTitle cuttent;
    /**
     * Pairs each shown group's title view with its index letter view; the index part is only set
     * later in createIndexView().
     */
    private Map<String, IndexLinkTitle> linkTitleMap;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityManager.getAppManager().addActivity(this);
        setContentView(R.layout.activity_select_city);
        init();
        initScroll();
    }


    public void init(){
        bar.show();
        menu.setVisibility(View.INVISIBLE);
        title.setText("选择城市");

        linkTitleMap = new HashMap<String, IndexLinkTitle>();
        groupList = new HashMap<String,List<TextView>>();

        int listHeight=MKAppUtil.dpTopx(40);
        int titleHeight=MKAppUtil.dpTopx(30);

        String[] hotCity=getResources().getStringArray(R.array.hot_city);
        List<TextView> tv_hotCity=new ArrayList<>();
        tv_hotCity.add(createTextView(this,"热门城市",true,titleHeight));//加入标题
        for(String str:hotCity){
            tv_hotCity.add(createTextView(this,str,false,listHeight));
        }

        groupList.put("热",tv_hotCity);

        String[] citys=getResources().getStringArray(R.array.city);
        for(String city:citys){
            // Groups by the first character of the city name, converted to a letter by
            // CNFirstLetterUtil.
            char firstLetter=city.charAt(0);
            String letter= String.valueOf(CNFirstLetterUtil.getFirstLetter(firstLetter));

            List<TextView> groupTextView=groupList.get(letter);
            // The first city of a letter creates the group with its title row, so every group
            // starts with its title.
            if(groupTextView==null){
                groupTextView=new ArrayList<>();
                TextView tv_title=createTextView(this,letter,true,titleHeight);//创建一个标题

                groupTextView.add(tv_title);
                groupList.put(letter,groupTextView);
            }
            groupTextView.add(createTextView(this,city,false,listHeight));
        }



        // Walks from the end down to index 1, skipping the hot group, to find the last group
        // present; padding only that group lets its title scroll to the top.
        for(int i=abc_index.length-1;i>0;i--){//填充上面的可用高度
            List<TextView> tv=groupList.get(abc_index[i]);
            if(tv==null){
                continue;
            }
            //填充剩下的高度
            int addCount=new Double(Global.CURRENT_SCREEN_HEIGHT/MKAppUtil.dpTopx(40)).intValue() - 2;
            for(int size=tv.size();size<addCount;size++){
                tv.add(createTextView(this," ",false,listHeight));
            }
            break;
        }

        LinearLayout listView= (LinearLayout) findViewById(R.id.listView);
        for(String str:abc_index){
            List<TextView> gList=groupList.get(str);
            if(gList==null){
                continue;
            }
            for(TextView tv:gList){
                listView.addView(tv);
            }
            // The group's title row goes into titleList and linkTitleMap in the same abc_index
            // order as the rows are added.
            titleList.add(gList.get(0));
            IndexLinkTitle indexLinkTitle= new IndexLinkTitle(gList.get(0));
            linkTitleMap.put(str,indexLinkTitle);

        }

        // Must run after linkTitleMap is filled, because createIndexView() writes the index view
        // into its entries.
        initIndex();
    }


    /**
     * 初始化索引
     */
    public void initIndex(){
        LinearLayout layout= (LinearLayout) this.findViewById(R.id.abc_index);


        TextView indexHot=createIndexView(abc_index[0]);
        // The hot entry gets weight 1.6 against 1.0 for each letter, so it is taller in the index
        // column.
        indexHot.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT,1.6f));
        indexHot.setGravity(Gravity.CENTER);
        layout.addView(indexHot);

        for(int i=1;i<abc_index.length;i++){
            TextView tv=createIndexView(abc_index[i]);
            layout.addView(tv);
        }

    }



    private TextView createIndexView(String letter){
        LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT,1.0f);

        TextView view=new TextView(this);
        view.setLayoutParams(lp);
        view.setText(letter);
        if(Global.CURRENT_SCREEN_HEIGHT<=860d){
            view.setTextSize(14f);
        }else{
            view.setTextSize(18f);
        }
        // Only letters with a group become black and clickable; the rest stay in the title colour
        // and do nothing.
        if(groupList.get(letter)!=null) {
            view.setTextColor(view.getResources().getColor(android.R.color.black));
            linkTitleMap.get(letter).index=view;
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TextView view=(TextView) v;

                    IndexLinkTitle indexLinkTitle=linkTitleMap.get(view.getText());
                    MKScrollView mkScrollView= (MKScrollView) findViewById(R.id.scrollView);

                    // The title's Y inside the list is used as the scroll offset, which puts that
                    // group's title at the top.
                    mkScrollView.scrollTo(0,new Float(indexLinkTitle.title.getY()).intValue());
                }
            });
        }else{//不可点击
            view.setTextColor(view.getResources().getColor(R.color.city_title));
        }
        view.setGravity(Gravity.CENTER);

        return view;
    }


    /**
     * 创建一个TextView
     */
    private TextView createTextView(Context context,String title,boolean title_flag,int viewHeight){
        LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,viewHeight);
        lp.bottomMargin=1;
        TextView city_text=new TextView(context);
        city_text.setText(title);
        city_text.setLayoutParams(lp);
        city_text.setTextSize(title_flag?14F:16F);
        city_text.setPadding(MKAppUtil.dpTopx(10),0,0,0);//与左侧显示十个dp
        int textColor=title_flag?R.color.city_title:android.R.color.black;
        city_text.setTextColor(city_text.getResources().getColor(textColor));
        city_text.setGravity(Gravity.CENTER_VERTICAL);
        if(title_flag){
            city_text.setBackgroundResource(R.color.city_title_back);
        }else{
            city_text.setBackgroundResource(R.color.colorPrimary);
            city_text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TextView view=(TextView) v;
                    // Blank padding rows ignore taps instead of returning an empty city.
                    if(" ".equals(view.getText())){//如果只是一个格子的话
                        return;
                    }
                    Intent intent=new Intent();
                    intent.putExtra("result", view.getText());
                    // The chosen city name is returned under "result" with result code 0.
                    setResult(0,intent);
                    finish();
                }
            });
        }
        return city_text;
    }

    /**
     * 设置listView滑动的时候头部需要变动
     */
    public void initScroll(){

        final TextView topTitle= (TextView) findViewById(R.id.topTitle);
        MKScrollView mkScrollView= (MKScrollView) findViewById(R.id.scrollView);
        mkScrollView.setListener(new ScrollViewListener() {
            @Override
            public void onScrollChanged(ScrollView scrollView, int x, int y, int oldx, int oldy) {
                int i=0;
                for(;i<titleList.size();i++){
                    TextView textView=titleList.get(i);
                    // While y is within 30dp above title i, that title pushes up the floating
                    // header, which still shows the previous group. Example: title Y 1000, 30dp as
                    // 90 px, y 950 gives header Y 1000-950-90 = -40.
                    if(y>=(textView.getY()-MKAppUtil.dpTopx(30))&&y<textView.getY()){
                        if(i>0) {
                            topTitle.setText(titleList.get(i - 1).getText());
                        }else{
                            topTitle.setText(titleList.get(0).getText());//默认为热点
                        }
                        topTitle.setY(textView.getY()-y-MKAppUtil.dpTopx(30));
                        break;
                    }else if(i<titleList.size()-1&&y>=textView.getY()&&y<(titleList.get(i+1).getY()-MKAppUtil.dpTopx(30))){
                        topTitle.setText(textView.getText());
                        topTitle.setY(0f);
                        break;
                    }

                }

                // If no branch matched, i equals titleList.size() and the highlight is left as it
                // was. In the push-up case the highlight already moves to group i while the header
                // still shows group i-1.
                if(i==0){
                    setCuttentIndex(linkTitleMap.get("热"));
                }else if(i<titleList.size()){
                    setCuttentIndex(linkTitleMap.get(titleList.get(i).getText()));
                }
            }
        });
    }

    /**
     * Puts the previous index letter back to colorPrimaryDark, then marks the new one with the
     * button colour, so only one letter is highlighted at a time.
     */
    public void setCuttentIndex(IndexLinkTitle index){
        if(cuttent!=null){
            cuttent.index.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
        }
        cuttent=index;
        cuttent.index.setTextColor(getResources().getColor(R.color.button));
    }

}
