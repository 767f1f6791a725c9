/*
 * Builds an image-only guide pager. The constructor turns each entry of an image array resource
 * into a full-size page and adds a matching indicator dot to the activity's nav_group_but layout.
 * The last page is wrapped in a FrameLayout with an enter button that calls statMain on the
 * activity. The same object is the ViewPager's page-change listener and moves the focused dot.
 * Pages are created once and kept in pageList, so instantiateItem and destroyItem only attach and
 * detach them.
 */
package com.pelrifen.health.adapter;

import android.annotation.SuppressLint;
import android.content.res.TypedArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.pelrifen.health.R;
import com.pelrifen.health.app.NavigationActivity;

import java.util.ArrayList;
import java.util.List;

public class NavigationPagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {
	/**
	 * One view per image, in the order of the resource array. The last entry is the FrameLayout
	 * that holds inBut.
	 */
	private List<View> pageList = new ArrayList<View>();
	/**
	 * Index-aligned with pageList, so onPageSelected can find a page's dot by its position.
	 */
	private List<ImageView> groupBut = new ArrayList<ImageView>();
	
	private ImageButton inBut;
	/**
	 * The dot currently drawn as focused. It starts as the first dot.
	 */
	private ImageView currBut;
	
	@SuppressLint("RtlHardcoded")
	public NavigationPagerAdapter(final NavigationActivity context) {
		//获取图片
		TypedArray navPageImages = context.getResources().obtainTypedArray(
				R.array.nav_page_images);
		// At least one image is needed: with an empty array, groupBut.get(0) at the end of the
		// constructor throws.
		final int pageSize = navPageImages.length();
		
		//页面布局
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		//小圆层布局参数
		LinearLayout.LayoutParams groupLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// Three pixels on each side space the dots apart.
		groupLayoutParams.rightMargin = 3;
		groupLayoutParams.leftMargin = 3;


		for (int i = 0; i < pageSize; i++) {
			//page layout
			ImageView page = new ImageView(context);
			page.setLayoutParams(layoutParams);

			//page background
			page.setImageResource(navPageImages.getResourceId(i, 0));
			
			//最后一个图片配一个按钮
			if (i == pageSize - 1) {
				//页面布局
				FrameLayout view = new FrameLayout(context);
				view.setLayoutParams(layoutParams);
				//添加page
				view.addView(page);
				
				//按钮布局
				android.widget.FrameLayout.LayoutParams butLayout = new android.widget.FrameLayout.LayoutParams(
						android.widget.FrameLayout.LayoutParams.WRAP_CONTENT,
						android.widget.FrameLayout.LayoutParams.WRAP_CONTENT);
				butLayout.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
				// Places the button 260 pixels above the bottom edge, centred horizontally.
				butLayout.bottomMargin = 260;
				//进入主页按钮
				inBut = new ImageButton(context);
				inBut.setLayoutParams(butLayout);
				inBut.setImageResource(R.drawable.nav_page_in_but);
				inBut.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						context.statMain();
					}
				});
				// Added after the image, so it is drawn on top of it in the FrameLayout.
				view.addView(inBut);
				
				pageList.add(view);
			} else {
				pageList.add(page);
			}
			
			//add group
			ImageView group = new ImageView(context);
			group.setBackgroundResource(R.drawable.nav_page_unfocused);
			
			((LinearLayout)context.findViewById(R.id.nav_group_but)).addView(group, groupLayoutParams);
			
			groupBut.add(group);
		}
		// Released only after every resource id has been read.
		navPageImages.recycle();
		currBut = groupBut.get(0);
		currBut.setBackgroundResource(R.drawable.nav_page_focused);
	}
	
	@Override
	public void onPageScrollStateChanged(int arg0) {
		// Do nothing
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		// Do nothing
	}

	@Override
	public int getCount() {
		return pageList.size();
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView(pageList.get(position));
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// The view is inserted at child index 0 and is itself the returned key. isViewFromObject
		// compares the two by identity.
		container.addView(pageList.get(position), 0);
		return pageList.get(position);
	}

	@Override
	public void onPageSelected(int position) {
		//set group background
		currBut.setBackgroundResource(R.drawable.nav_page_unfocused);
		currBut = groupBut.get(position);
		currBut.setBackgroundResource(R.drawable.nav_page_focused);
		// The enter button is visible only on the last page. For example, with 4 images it shows
		// at position 3 and is gone at positions 0 to 2.
		if (position == pageList.size() - 1) {
			inBut.setVisibility(View.VISIBLE);
		} else {
			inBut.setVisibility(View.GONE);
		}
	}
}
