/*
 * Runs the settings screen: it shows the size of the app's files directory, lets the user empty
 * it, and logs out. logout is static so other activities can end the session the same way. It
 * clears the global login state and the stored timeout, then opens LoginActivity.
 */
package com.pelrifen.health.app;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrifen.health.common.Global;
import com.pelrifen.health.utils.FileCacheUtils;

public class SettingsActivity extends TitleActivity {
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityManager.getAppManager().addActivity(this);
		setContentView(R.layout.activity_settings);
		init();
	}
	
	public void init() {
		menu.setVisibility(View.INVISIBLE);
		title.setText("设置");
		bar.show();
		setcachesize();
		findViewById(R.id.clear_case).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The size label is refreshed right after deleting so it shows what remains.
				FileCacheUtils.deleteFolderFile(getApplicationContext().getFilesDir().getAbsolutePath(), true);
				setcachesize();
				
				Toast toast = Toast.makeText(SettingsActivity.this,"清除缓存成功", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				
			}
		});
		
		Button logout = (Button)findViewById(R.id.logout);
		logout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				logout(SettingsActivity.this) ;
			}
		});
	}
	
	/**
	 * Only the activity passed in is finished here.
	 */
	public static void logout(Activity activity) {
		Global.LOGIN_INFO = null;
		Global.appListCookie = null;
		Global.appCookie = null;
		SharedPreferences sharedPreferences = activity.getSharedPreferences("LoginActivity", Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		// Only this key is removed; other entries under the LoginActivity preferences remain.
		editor.remove("mk_login_outtime");
		// commit writes synchronously, so the key is gone before LoginActivity starts.
		editor.commit();
		activity.startActivity(new Intent(activity, LoginActivity.class));
		activity.finish();
	}
	
	public void setcachesize() {
		try {
			TextView case_size = (TextView)findViewById(R.id.case_size);
			String cachesize = FileCacheUtils.getCacheSize(getApplicationContext().getFilesDir());
			
			case_size.setText(cachesize);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
