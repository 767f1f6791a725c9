/*
 * Shows a fixed menu of four card actions and opens the matching screen, passing along the card
 * number and holder name from the incoming intent. title and image are parallel arrays, and
 * onCreate zips them into list. addmeun binds that list to the XlistView through a CommonAdapter,
 * and the item listener maps the tapped position to a screen.
 */
package com.pelrifen.health.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pelrifen.health.base.BaseActivity;
import com.pelrifen.health.common.CommonAdapter;
import com.pelrifen.health.common.ViewHolder;
import com.pelrifen.health.utils.ImageTools;
import com.pelrifen.health.view.XlistView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SetupActivity extends BaseActivity{
	
	private XlistView setuplist;
	
	private String cardNo;
	private String name;
	/**
	 * This order decides both the row order and the switch cases in the click listener; the same
	 * index in image must hold that row's icon.
	 */
	private String[] title = {"修改支付密码", "找回支付密码", "挂失", "解除关联"};
	private int[] image = {R.mipmap.updatepwd, R.mipmap.retrievepwd, R.mipmap.loss, R.mipmap.remove};
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView(R.layout.setup);
		setToptitle("设置");
		setuplist = (XlistView)findViewById(R.id.setuplist);
		// The loop runs over title, so image needs at least as many entries; each map carries the
		// keys that convert reads back.
		for (int i = 0; i < title.length; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("title", title[i]);
			map.put("image", image[i]);
			list.add(map);
		}
		addmeun();
		setuplist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent();
				// The extras are read from the fields at tap time, so assigning cardNo and name
				// after registering the listener still works.
				intent.putExtra("cardNo", cardNo);
				intent.putExtra("name", name);
				switch (position) {
					case 0:
						intent.setClass(SetupActivity.this, UpdatePaymentPwd.class);
						break;
					case 1:
						intent.setClass(SetupActivity.this, FindPaymentPwd.class);
						break;
					case 2:
						intent.setClass(SetupActivity.this, ReportActivity.class);
						break;
					case 3:
						intent.setClass(SetupActivity.this, RelieveActivity.class);
						break;
	
				}
				startActivity(intent);
			}
		});
		cardNo = getIntent().getStringExtra("cardNo");
		name = getIntent().getStringExtra("name");
	}

	private void addmeun() {
		CommonAdapter<Map<String, Object>> adapter = new CommonAdapter<Map<String,Object>>(this, list, R.layout.setupitem) {
			@Override
			public void convert(ViewHolder helper, Map<String, Object> item) {
				ImageView image = helper.getView(R.id.setupimage);
				ImageView rightimage = helper.getView(R.id.rightimage);
				// The icons are sized through ImageTools before Glide loads the drawable resource
				// id stored under "image".
				ImageTools.ImageWH(SetupActivity.this, 18, 1, 1, image, 0);
				ImageTools.ImageWH(SetupActivity.this, 28, 5, 7, rightimage, 0);
				
				TextView title = helper.getView(R.id.setuptitle);
				Glide.with(SetupActivity.this).load(((Integer)item.get("image")).intValue()).into(image);
				title.setText(item.get("title").toString());
			}
		};
		setuplist.setAdapter(adapter);
	}

	
	
}
