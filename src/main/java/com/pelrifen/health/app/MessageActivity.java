/*
 * Shows the user's messages as a list that grows page by page. init sets the title, derives a page
 * size from the screen height, starts the first load and listens for scrolling to the bottom to
 * start the next one. loadMessage takes each page, appends its items and stores the last message's
 * sequence id, add time and info id in pageInfo, the same map passed to every load. The request
 * flag limits loading to one page at a time, and last stops loading once a short or empty page
 * arrives.
 */
package com.pelrifen.health.app;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pelrifen.health.asyncTask.LoadMessageTask;
import com.pelrifen.health.bean.Message;
import com.pelrifen.health.common.Global;
import com.pelrifen.health.listener.ScrollViewListener;
import com.pelrifen.health.utils.MKAppUtil;
import com.pelrifen.health.view.MKScrollView;
import com.pelrifen.health.view.MessageItem;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * 消息
 *
 */
public class MessageActivity extends TitleActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityManager.getAppManager().addActivity(this);
		setContentView(R.layout.activity_message);
		init();
	}



	private LinkedHashMap pageInfo =new LinkedHashMap();

	private int pagesize;

	/**
	 * 信息控件
	 */
	private TextView mesTip;

	/**
	 * 是否最后一页
	 */
	private boolean last;

	/**
	 * 是否正在请求
	 */
	private boolean request;

	@SuppressLint("SetTextI18n")
	public void init(){
		bar.show();
		menu.setVisibility(View.INVISIBLE);
		title.setText("我的消息");

		pageInfo.put("sequenceid","");
		pageInfo.put("addtime","");
		pageInfo.put("infoid","");

		 // Enough 51 dp rows to fill the screen, plus four. For a 1920 px screen where 51 dp is
		 // 153 px, 1920 / 153 truncates to 12, giving 16.
		 pagesize = new Double((Global.CURRENT_SCREEN_HEIGHT/MKAppUtil.dpTopx(51))).intValue()+4;

		pageInfo.put("pagesize",pagesize+"");
		mesTip = findViewById(R.id.not_mess);

		MKScrollView contentScroll = findViewById(R.id.content_scroll);
		contentScroll.setListener(new ScrollViewListener() {
			@Override
			public void onScrollChanged(ScrollView scrollView, int x, int y, int oldx, int oldy) {
				View view = scrollView.getChildAt(0);
				// 滚动到底部时加载下一页
				if ((view.getMeasuredHeight() <= scrollView.getHeight() + y)) {

					if(!request&&!last){
						request=true;
						new LoadMessageTask(MessageActivity.this).execute(pageInfo);
					}

				}

			}
		});
		// Set before the first load so a scroll event during it cannot start a second request.
		request=true;
		new LoadMessageTask(this).execute(pageInfo);
	}


	public void loadMessage(List<Message> messages){

		request=false;
		// A null or empty page ends paging. Otherwise, with pagesize 16, a page of 16 leaves
		// paging open while a page of 10 marks the last one.
		if(messages==null ||messages.size()==0){
			mesTip.setText("没有更多了");
			last=true;
			return;
		}
		//判断是否是最后
		if(messages.size()==pagesize){
			mesTip.setText("上拉查看更多");
		}else {
			mesTip.setText("没有更多了");
			last=true;
		}
		//添加消息列表
		LinearLayout mess_all = findViewById(R.id.message_all);
		for(Message m:messages){
			MessageItem item = new MessageItem(this,m);
			mess_all.addView(item);
		}
		//设置页码信息
		Message message = messages.get(messages.size()-1);
		pageInfo.put("sequenceid",message.getSequenceid());
		pageInfo.put("addtime",message.getAddtime());
		pageInfo.put("infoid",message.getInfoid());

	}

}
