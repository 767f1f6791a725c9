/*
 * Shows a map centred on the device's location and marks nearby agents on it, each with an icon
 * chosen by its trade number. Location fixes from the AMap location client go to the map's
 * my-location layer and to findAgent, and camera moves go to onCameraChangeFinish; both start a
 * LocAgentTask lookup when the position has moved far enough. loadAgent replaces all markers with
 * a new list. Marker clicks swap a marker between its normal and selected icon through the shared
 * beforeClickMarker, markerIcon and icon arrays. Clicking an info window hands the destination to
 * an installed navigation app.
 */
package com.pelrifen.health.app;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.UiSettings;
import com.amap.api.maps2d.model.BitmapDescriptor;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.MyLocationStyle;
import com.pelrifen.health.asyncTask.LocAgentTask;
import com.pelrifen.health.bean.Agent;
import com.pelrifen.health.utils.MKAppUtil;
import com.pelrifen.health.view.LocAgentSearchView;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own location source, location listener, marker and camera listener, and info window
 * adapter, so the map calls back into this one object for every event.
 */
public class LocAgentActivity extends AppCompatActivity implements
		LocationSource, AMapLocationListener, AMap.OnInfoWindowClickListener,
		AMap.OnMarkerClickListener, AMap.OnCameraChangeListener, AMap.InfoWindowAdapter {

	private MapView mapView;
	private AMap aMap;
	private OnLocationChangedListener mListener;
	private AMapLocationClient mlocationClient;
	private AMapLocationClientOption mLocationOption;
	private LocAgentSearchView searchView;

	/**
	 * The one marker shown as selected, or null; it must be restored to its normal icon before
	 * another marker is selected.
	 */
	private Marker beforeClickMarker;
	/**
	 * Last position used for a lookup, shared by findAgent, onCameraChangeFinish and the Baidu
	 * route start point.
	 */
	private LatLng locPosition;// 当前定位

	/**
	 * Maps each marker's position to its trade number so a marker can find its icon again; two
	 * agents at the same position share one entry, and the later one wins.
	 */
	Map<LatLng,Integer> markerIcon = new HashMap<LatLng,Integer>();
	/**
	 * Every marker currently on the map, kept so that loadAgent can remove them all.
	 */
	List<Marker> markerList = new ArrayList<Marker>();
	// 商家类型图标
	private BitmapDescriptor[] agentMark;
	private BitmapDescriptor[] agentMarkSelect;//选中状态

	final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
		}
	};
	private TextView title;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ActivityManager.getAppManager().addActivity(this);

		ActionBar bar = getSupportActionBar();
		bar.setCustomView(R.layout.title);
		bar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		Button btnBack = (Button) bar.getCustomView().findViewById(
				R.id.title_back);
		title = (TextView) bar.getCustomView().findViewById(R.id.title_str);
		Button btnMenu = (Button) bar.getCustomView().findViewById(
				R.id.title_menu);
		btnMenu.setVisibility(View.INVISIBLE);
		title.setText("附近网点");

		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// The layout must be set before findViewById can return the map view.
		setContentView(R.layout.activity_loc_agent);

		mapView = (MapView) findViewById(R.id.map);
		// The MapView needs its own lifecycle calls, starting with onCreate, before getMap in init
		// is used.
		mapView.onCreate(savedInstanceState);
		init();
		searchView = new LocAgentSearchView(LocAgentActivity.this);
		// The search view is placed inside the map view, so it draws over the map.
		mapView.addView(searchView);

		agentMark = new BitmapDescriptor[11];
		agentMark[0] = null;

		agentMark[1] = markerIcon(R.drawable.agent_01);
		agentMark[2] = markerIcon(R.drawable.agent_02);
		agentMark[3] = markerIcon(R.drawable.agent_03);
		agentMark[4] = markerIcon(R.drawable.agent_04);
		agentMark[5] = markerIcon(R.drawable.agent_05);
		agentMark[6] = markerIcon(R.drawable.agent_06);
		agentMark[7] = markerIcon(R.drawable.agent_07);
		agentMark[8] = markerIcon(R.drawable.agent_08);
		agentMark[9] = markerIcon(R.drawable.agent_09);
		agentMark[10] = markerIcon(R.drawable.agent_10);

		agentMarkSelect = new BitmapDescriptor[11];
		agentMarkSelect[0] = null;

		agentMarkSelect[1] = markerIcon(R.drawable.agent_01_select);
		agentMarkSelect[2] = markerIcon(R.drawable.agent_02_select);
		agentMarkSelect[3] = markerIcon(R.drawable.agent_03_select);
		agentMarkSelect[4] = markerIcon(R.drawable.agent_04_select);
		agentMarkSelect[5] = markerIcon(R.drawable.agent_05_select);
		agentMarkSelect[6] = markerIcon(R.drawable.agent_06_select);
		agentMarkSelect[7] = markerIcon(R.drawable.agent_07_select);
		agentMarkSelect[8] = markerIcon(R.drawable.agent_08_select);
		agentMarkSelect[9] = markerIcon(R.drawable.agent_09_select);
		agentMarkSelect[10] = markerIcon(R.drawable.agent_10_select);

	}

	private BitmapDescriptor markerIcon(int img) {
		return BitmapDescriptorFactory.fromResource(img);
	}

	/**
	 * 初始化AMap对象
	 */
	private void init() {
		if (aMap == null) {
			aMap = mapView.getMap();
			setUpMap();
		}
	}

	/**
	 * 设置一些amap的属性
	 */
	private void setUpMap() {

		MyLocationStyle myLocationStyle = new MyLocationStyle();
		myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.location_marker));// 设置小蓝点的图标
		myLocationStyle.radiusFillColor(Color.TRANSPARENT);// 设置圆形的填充颜色
		myLocationStyle.strokeColor(Color.TRANSPARENT);// 设置圆形的边框颜色
		aMap.setMyLocationStyle(myLocationStyle.anchor(0.5F,1.0F));

		aMap.setLocationSource(this);// 设置定位监听
		aMap.getUiSettings().setMyLocationButtonEnabled(true);// 设置默认定位按钮是否显示
		aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false

		aMap.moveCamera(CameraUpdateFactory.zoomTo(14));

		UiSettings settings = aMap.getUiSettings();
		settings.setScaleControlsEnabled(true);
		settings.setCompassEnabled(true); // 设置指南针是否显示

		aMap.setOnCameraChangeListener(this);// 视野范围改变监听

		aMap.setOnMarkerClickListener(this);// 标记反应监听器

		aMap.setOnInfoWindowClickListener(this);// 气球监听器
		aMap.setOnMapClickListener(new AMap.OnMapClickListener() {
			@Override
			public void onMapClick(LatLng latLng) {
				searchView.hideType();
				if(beforeClickMarker != null){
					// Tapping empty map closes the type list and returns any selected marker to
					// its normal icon.
					beforeClickMarker.setIcon(agentMark[markerIcon.get(beforeClickMarker.getPosition())]);
					beforeClickMarker.hideInfoWindow();
					beforeClickMarker = null;
				}

			}
		});
		aMap.setInfoWindowAdapter(this);

	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();

	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
		// Stops and destroys the location client on pause; the client field is nulled, so a later
		// activate builds a new one.
		deactivate();
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}

	@Override
	public void onCameraChange(CameraPosition cameraPosition) {
	}

	/**
	 * 地图发生变化
	 */
	@Override
	public void onCameraChangeFinish(CameraPosition cameraPosition) {

		LatLng newPostion = cameraPosition.target;
		// With no earlier position the distance is taken as 5, which is below 5000, so the first
		// camera change never starts a lookup. After that, panning 6 km from the last lookup point
		// starts one and moves locPosition there, while a 3 km pan does neither.
		float distence = this.locPosition == null ? 5L : AMapUtils
				.calculateLineDistance(this.locPosition, newPostion);
		if (distence >= 5000) {
			this.locPosition = newPostion;
			new LocAgentTask(this, null,null).execute(newPostion.latitude,
					newPostion.longitude);
		}
	}

	/**
	 * 定位成功后回调函数
	 */
	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		// A fix is passed on only while the map holds an active listener, that is, between
		// activate and deactivate.
		if (mListener != null && amapLocation != null) {
			if (amapLocation != null && amapLocation.getErrorCode() == 0) {
				mListener.onLocationChanged(amapLocation);// 显示系统小蓝点
				// Each successful fix also goes to findAgent, which decides whether it is far
				// enough away to need a new lookup.
				findAgent(amapLocation.getLatitude(), amapLocation.getLongitude());
			} else {
				Log.e("AmapErr", "定位失败," + amapLocation.getErrorCode() + ": "
						+ amapLocation.getErrorInfo());
			}
		}
	}

	/**
	 * 激活定位
	 */
	@Override
	public void activate(OnLocationChangedListener listener) {
		// The listener is replaced on every call, but a client is built and started only when none
		// exists, so repeat calls do not start a second client.
		mListener = listener;
		if (mlocationClient == null) {
			try {
				mlocationClient = new AMapLocationClient(this);
				mLocationOption = new AMapLocationClientOption();
				// 设置定位监听
				mlocationClient.setLocationListener(this);
				// 设置为高精度定位模式
				mLocationOption
						.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
				// 设置定位参数
				mLocationOption.setInterval(4000);
				mlocationClient.setLocationOption(mLocationOption);
				// 每隔固定时间发起一次定位请求
				mlocationClient.startLocation();
			} catch (Exception e) {
				// Any failure while building the client is rethrown unchecked, so it ends the
				// callback rather than being ignored.
				throw new RuntimeException(e);
			}
		}
	}

	/**
	 * 停止定位
	 */

	@Override
	public void deactivate() {
		mListener = null;
		if (mlocationClient != null) {
			mlocationClient.stopLocation();
			mlocationClient.onDestroy();
		}
		mlocationClient = null;
	}

	/**
	 * 读取附近的商家
	 * @param lat
	 * @param lon
	 */
	private void findAgent(double lat, double lon) {
		LatLng newPostion = new LatLng(lat, lon);
		// Unlike the camera path, the threshold here is 5 metres, and locPosition is updated even
		// when no lookup starts. So a first fix (distance taken as 5) always triggers a lookup,
		// and a fix 3 m away only moves the reference point.
		float distence = this.locPosition == null ? 5L : AMapUtils
				.calculateLineDistance(this.locPosition, newPostion);
		this.locPosition = newPostion;
		if (distence >= 5) {
			new LocAgentTask(this, null,null).execute(lat,
					lon);
		}
	}

	/**
	 * 读取商家信息后显示在地图上
	 * @param agents
	 */
	public void loadAgent(List<Agent> agents){

		// Clears the markers, the icon lookup and the selection together, so no stale marker can
		// be selected or restored afterwards.
		for(Marker mk : markerList){
			mk.remove();
		}
		markerList.clear();
		markerIcon.clear();
		beforeClickMarker = null;

		if (agents != null && agents.size() > 0) {

			for (Agent agent : agents) {
				addMarkersToMap(agent);
			}
			// Opens and then closes the first marker's info window; it runs only when the list is
			// non-empty, which keeps get(0) in range.
			markerList.get(0).showInfoWindow();
			markerList.get(0).hideInfoWindow();
		}

	}

	/**
	 * 商家显示到地图上
	 * @param agent
	 */
	private void addMarkersToMap(Agent agent) {

		// The trade number is parsed from text and used as an index into agentMark, so it must be
		// a number from 1 to 10.
		Integer tradeno = Integer.parseInt(agent.getTradeno());
		// Agent coordinates are converted by MKAppUtil.baiduToGD before being placed on the AMap
		// map.
		LatLng latlng = MKAppUtil.baiduToGD(new LatLng(new Double(agent
				.getShoplatl()), new Double(agent.getShoplongl())));
		String name = "";
		String remark ="";
		if(agent.getShortname() != null&&!agent.getShortname().equals("")){
			// Splits "Shop A地址:Road 1" into title "Shop A" and snippet "地址:Road 1". Text without
			// the marker gives one part and an empty snippet, and text with more than one marker
			// keeps only the first part.
			String[] nameArr = agent.getShortname().split("地址:");
			if(nameArr.length == 2){
				name = nameArr[0];
				remark = "地址:" + nameArr[1];
			}else{
				name = nameArr[0];
				remark = "";
			}
		}
		MarkerOptions markerOption = new MarkerOptions()
				.icon(agentMark[tradeno]).position(latlng).title(name)
				.snippet(remark).draggable(true);
		// The anchor (0.5, 1.0) puts the icon's bottom centre on the agent's position, matching
		// the my-location icon's anchor.
		Marker marker = aMap.addMarker(markerOption.anchor(0.5F, 1.0F));
		markerList.add(marker);
		// The key is read back from the marker rather than from latlng, so later lookups by
		// marker.getPosition() use the same value.
		markerIcon.put(marker.getPosition(), tradeno);
		
	}



	/**
	 * 消息窗点击事件
	 */
	@Override
	public void onInfoWindowClick(Marker marker) {
		searchView.hideType();
		// Prefers the AMap app, which takes the destination in AMap coordinates directly.
		// Otherwise it falls back to Baidu Map, converting both the current position and the
		// destination with gaodeToBD. If neither app is installed, it shows an alert.
		if(MKAppUtil.isInstallByRead("com.autonavi.minimap")){
			StringBuffer builder = new StringBuffer(
					"androidamap://navi?sourceApplication=示例应用&lat=");
			builder.append(marker.getPosition().latitude).append("&lon=")
					.append(marker.getPosition().longitude)
					.append("&dev=0&style=2");
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(builder
					.toString()));
			intent.setPackage("com.autonavi.minimap");
			startActivity(intent);
		}else if(MKAppUtil.isInstallByRead("com.baidu.BaiduMap")){
			// Uses locPosition as the route start, so it relies on a fix or lookup having already
			// set it.
			com.baidu.mapapi.model.LatLng fromPostion = MKAppUtil.gaodeToBD(this.locPosition);
			com.baidu.mapapi.model.LatLng endPostion = MKAppUtil.gaodeToBD(marker.getPosition());
			String url = getBaiduMapUri(String.valueOf(fromPostion.latitude),
					String.valueOf(fromPostion.longitude), "当前位置", String.valueOf(endPostion.latitude),
					String.valueOf(endPostion.longitude),"","","示例应用");
			try {
				Intent intent = Intent.parseUri(url, 0);
				startActivity(intent); //启动调用
			} catch (URISyntaxException e) {
				e.printStackTrace();
			}
		}else{
			MKAppUtil.alert(LocAgentActivity.this, "您尚未安装高德地图或百度地图，或安装版本过低，无法启动导航");
		}
	}


	/**
	 * Builds a Baidu Map driving-route intent URI by filling eight positional placeholders, origin
	 * then destination then region and source, in the order the parameters are given.
	 */
	public static String getBaiduMapUri(String origin_lat, String origin_lon,
									String origin_name,
									String dest_lat, String dest_lon,
									String dest_name, String region, String src) {

		String uri = String.format(
				"intent://map/direction?" +
						"origin=latlng:%1$s,%2$s|name:%3$s" +
						"&destination=latlng:%4$s,%5$s|name:%6$s&mode=driving" +
						"&region=%7$s" +
						"&src=%8$s#Intent;" +
						"scheme=bdapp;package=com.baidu.BaiduMap;end",
				origin_lat, origin_lon, origin_name,
				dest_lat, dest_lon, dest_name,
				region,
				src);

		return uri;
	}

	/**
	 * 标记点击事件
	 */
	@Override
	public boolean onMarkerClick(Marker clickedMarker) {
		searchView.hideType();
		// Restores the previous selection first, so at most one marker shows the selected icon and
		// an open info window.
		if(beforeClickMarker != null){
			beforeClickMarker.setIcon(agentMark[markerIcon.get(beforeClickMarker.getPosition())]);
			beforeClickMarker.hideInfoWindow();
		}
		beforeClickMarker = clickedMarker;
		beforeClickMarker.setIcon(agentMarkSelect[markerIcon.get(beforeClickMarker.getPosition())]);
		beforeClickMarker.showInfoWindow();
		// Returning true consumes the click, so the map's default handling does not run; the info
		// window was already shown above.
		return true;
	}

	public LatLng getLocPosition() {
		return locPosition;
	}

	public void setLocPosition(LatLng locPosition) {
		this.locPosition = locPosition;
	}

	public void setTitle(String title){
		this.title.setText(title);
	}

	@Override
	public View getInfoContents(Marker marker) {
		// Returning null here while getInfoWindow returns a view leaves the whole window drawn by
		// getInfoWindow.
		return null;
	}

	@Override
	public View getInfoWindow(Marker marker) {
		// A fresh view is inflated on each call and filled from the marker's title (name) and
		// snippet (address).
		View infoWindow = getLayoutInflater().inflate(
				R.layout.infowindow,null);
		TextView title = (TextView) infoWindow.findViewById(R.id.title);
		TextView adress = (TextView) infoWindow.findViewById(R.id.adress);
		title.setText(marker.getTitle());
		adress.setText(marker.getSnippet());
		return infoWindow;
	}

}
