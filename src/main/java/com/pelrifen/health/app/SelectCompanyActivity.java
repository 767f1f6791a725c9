/*
 * Lets the user pick a default company from a server list and save that choice. onCreate starts a
 * loader whose background request fills the RadioGroup in onLoadFinished, and textValue maps each
 * button's label back to its Company. The setting button turns the checked label into a Company
 * and runs SettingCompanyTask. That task posts the choice, updates Global.LOGIN_INFO and refreshes
 * the index buttons when the company id changed. The outcome reaches the user through handler as
 * an alert on the main thread.
 */
package com.pelrifen.health.app;

import android.app.LoaderManager;
import android.content.AsyncTaskLoader;
import android.content.Loader;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.pelrifen.health.asyncTask.IndexLoadButtonTask;
import com.pelrifen.health.bean.Company;
import com.pelrifen.health.bean.ResLogin;
import com.pelrifen.health.bean.ServerRes;
import com.pelrifen.health.common.Global;
import com.pelrifen.health.common.HttpClientServer;
import com.pelrifen.health.utils.MKAppUtil;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SelectCompanyActivity extends TitleActivity  implements LoaderManager.LoaderCallbacks<List<Company>> {

	/**
	 * Set only after a successful fetch; onStartLoading checks it so that a later restart of the
	 * loader keeps the delivered list instead of requesting again.
	 */
	private boolean loadData;
	private PopupWindow popupWindow;
	private RadioGroup group;
	/**
	 * Keyed by company name as shown on its button; a later company with the same name replaces
	 * the earlier entry, so both buttons then resolve to the later Company.
	 */
	private Map<String,Company> textValue;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityManager.getAppManager().addActivity(this);
		
		setContentView(R.layout.activity_select_company);
		textValue = new HashMap<String, Company>();
		menu.setVisibility(View.INVISIBLE);
		title.setText("设置");
		bar.show();
		group = (RadioGroup)findViewById(R.id.companyView);
		// Loader id 0 with no arguments; startLoading reaches onStartLoading, which forces the
		// first fetch.
		getLoaderManager().initLoader(0, null, this).startLoading();
		
		Button setting = (Button)findViewById(R.id.setting_company_button);
		setting.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// getCheckedRadioButtonId gives -1 when nothing is checked, and findViewById then
				// yields null, so the click is ignored.
				RadioButton radioButton = (RadioButton)findViewById(group.getCheckedRadioButtonId());
				if(radioButton==null){
					return;
				}
				Company castCompany = textValue.get(radioButton.getText());
				showProgress(true);
				new SettingCompanyTask(castCompany).execute();
			}
		});
		
	}

	@Override
	public Loader<List<Company>> onCreateLoader(int id, Bundle args) {
		AsyncTaskLoader<List<Company>> task = new AsyncTaskLoader<List<Company>>(this){
            @Override  
            protected void onStartLoading() {  
                super.onStartLoading();  
                // Without forceLoad an AsyncTaskLoader never runs loadInBackground; skipping it
                // after a success keeps the earlier result.
                if (!loadData) {  
                    forceLoad();  
                }  
            } 
    	    
			@Override
			public List<Company> loadInBackground() {
				try {
					HttpClientServer<ServerRes<Company>> loginServer = new HttpClientServer<ServerRes<Company>>(
							Global.SERVICE_URL + Global.QUERY_COMPANY_URL) {
					};
					Log.d("SettingsActivity", "获取保险公司列表地址:"
							+ Global.SERVICE_URL + Global.QUERY_COMPANY_URL);
					Map<String, String> parameters = new LinkedHashMap<String, String>();
					parameters.put("systype", Global.SYSTYPE);
					parameters.put("phone", Global.LOGIN_INFO.getPhone());
					ServerRes<Company> serverRes = loginServer
							.request(parameters, null);
					// An unsuccessful reply or an exception returns null, which onLoadFinished
					// treats as nothing to show, leaving the group as it was.
					if (serverRes.isSucc()) {
						loadData = true;
						return serverRes.getDatalist();
					} else {
						return null;
					}
				} catch (Exception e) {
					e.printStackTrace();
					return null;
				}

			}};
		return task;
	}

	 public class SettingCompanyTask extends AsyncTask<Void, Void,ResLogin> {
			
		 	Map<String, String> parameters;
		 	String msg;
		 	Company company;
			SettingCompanyTask(Company castCompany){
				parameters = new LinkedHashMap<String, String>();
				parameters.put("systype",Global.SYSTYPE);
				parameters.put("phone",Global.LOGIN_INFO.getPhone());
				parameters.put("companyid",castCompany.getCompanyid());
				parameters.put("enterpriseid",castCompany.getEnterpriseid());
				company = castCompany;
			}
			
			@Override
			protected ResLogin doInBackground(Void... params) {
				try {   
					HttpClientServer<ResLogin> settingServer = new HttpClientServer<ResLogin>(Global.SERVICE_URL+Global.SETTING_COMPANY_URL){};
					Log.d("SettingsActivity", "设置默认保险公司地址:"+Global.SERVICE_URL+Global.SETTING_COMPANY_URL);
					ResLogin rsLogin = settingServer.request(parameters,null);
					return rsLogin;
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Reached only when the request throws; a ResLogin carrying the failure text is
				// built locally so onPostExecute still has an object to read.
				return new ResLogin(true, "设置默认承保公司失败");
			}

			@Override
			protected void onPostExecute(ResLogin rsLogin) {
				showProgress(false);
				if(rsLogin.isSucc()){
					//修改logininfo信息
					boolean isChange = false;
					if(!rsLogin.getCompanyid().equals(Global.LOGIN_INFO.getCompanyid())){
						Global.LOGIN_INFO.setCompanyid(rsLogin.getCompanyid());
						isChange = true;
					}
					if(!rsLogin.getEnterpriseid().equals(Global.LOGIN_INFO.getEnterpriseid())){
						Global.LOGIN_INFO.setEnterpriseid(rsLogin.getEnterpriseid());
					}
					// Only a company id change triggers the index refresh; an enterprise id change
					// alone is stored without one.
					if(isChange){
						new Thread(){
							@Override
							public void run() {
								IndexLoadButtonTask task = new IndexLoadButtonTask();
								task.execute(Global.indexFragment);
							}
						}.start();
					}
					msg = "设置成功";
				}else{
					msg = rsLogin.getRettext();
				}
				
				// The message goes through handler, which belongs to the main thread, so the alert
				// is drawn there; msg was set above before this thread starts.
				new Thread(){

					@Override
					public void run() {
						Message message = new Message();
						Bundle data = new Bundle();
						data.putString("mes", msg);
						message.setData(data );
						handler.sendMessage(message);
					}
					
				}.start();
			
			}
			
		}
	 /**
	  * A Handler built with no arguments binds to the looper of the creating thread, here the main
	  * thread, so handleMessage may touch the UI.
	  */
	 final Handler handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				Bundle data = msg.getData();
				String mes = data.getString("mes");
				MKAppUtil.alert(SelectCompanyActivity.this, mes);
			}
		};
	 /**
	  * Rebuilds the group from scratch: old views are removed and the check cleared before one
	  * button per company is added.
	  */
	 public void onLoadFinished(Loader<List<Company>> loader, List<Company> companies) {
		if(companies!=null){
			group.removeAllViews();
			group.clearCheck();
			int id = 0;
			for(Company company:companies){
				textValue.put(company.getCompanyname(), company);
				RadioButton radioButton = new RadioButton(this);
				radioButton.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				radioButton.setText(company.getCompanyname());
				radioButton.setPadding(MKAppUtil.dpTopx(30), MKAppUtil.dpTopx(10), 0, MKAppUtil.dpTopx(10));
				// Button ids run 0, 1, 2… in list order, matching what check and the click handler
				// look up; for example, the third company gets id 2.
				radioButton.setId(id++);
				group.addView(radioButton);
				// If several companies are marked default, each check call moves the selection, so
				// the last one in the list stays checked.
				if(company.isDefault()){
					group.check(radioButton.getId());
				}
			}
		}
	}
	
	@Override
	public void onLoaderReset(Loader<List<Company>> loader) {
		
	}
	private void showProgress(final boolean show) {
		if(show){
			if(this.popupWindow==null){
				this.popupWindow = MKAppUtil.openProgressWindow(this, findViewById(R.id.activity_select_company));
			}else{
				this.popupWindow.showAtLocation((View) findViewById(R.id.activity_select_company), Gravity.CENTER, 0, 0);
			}
		}else{
			popupWindow.dismiss();
		}
	}
}
