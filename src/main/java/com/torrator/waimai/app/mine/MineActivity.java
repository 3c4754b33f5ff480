/*
 * Builds the account and settings screen as three LDContainer groups whose rows open the account,
 * password, address and about screens, check for updates or delete the app's private files. Two
 * background threads each post a Message to mHandler on the main thread: an update check started
 * once in onCreate, and a default-address query started on every onResume. The handler stores the
 * result in updateinfo or defaultAddress and then rebuilds all rows through initDataForContainer.
 * The order in which rows are added there is the index each click listener switches on, so the two
 * must change together.
 */
package com.torrator.waimai.app.mine;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.torrator.waimai.BaseActivity;
import com.torrator.waimai.R;
import com.torrator.waimai.app.AppContext;
import com.torrator.waimai.app.db.DBUtil;
import com.torrator.waimai.app.entity.UserInfo;
import com.torrator.waimai.app.user.AccoutActivity;
import com.torrator.waimai.app.user.AddressActivity;
import com.torrator.waimai.app.user.LoginActivity;
import com.torrator.waimai.app.user.PwdActivity;
import com.torrator.waimai.app.utils.IntentUtil;
import com.torrator.waimai.app.utils.JsonUtil;
import com.torrator.waimai.app.utils.SharedPreUtil;
import com.torrator.waimai.app.utils.UpdateManager;
import com.torrator.waimai.app.view.addresscontainer.AddressItem;
import com.torrator.waimai.app.view.ldcontainer.LDContainer;

import java.io.FileInputStream;

public class MineActivity extends BaseActivity{

	private LDContainer userContainer,appContainer,torratorContainer;
	
	private UserItenClickListener userListener;
	private AppItenClickListener appListener;
	private TorratorItenClickListener torratorListener;
	
	/**
	 * Refreshed on every rebuild of the rows; the user listener reads it to choose between the
	 * account screens and the login screen.
	 */
	private boolean isLogin = false;
	
	private UpdateManager myupdate;
	private Context mContext;
	
	/**
	 * Appended to the version row; it stays empty until the update check reports a newer version.
	 */
	private String updateinfo = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine_layout);
		mContext = this;
		init();
		myupdate = new UpdateManager(this);
		new Thread(new CheckUpdateRunnable()).start();
	}
	
	@Override
	protected void onResume() {
		// Runs on each resume so an address changed in AddressActivity shows when the user comes
		// back; the rows are only drawn once a worker message arrives.
		new Thread(new QueryAddessRunnable()).start();
		super.onResume();
	}

	private void init() {
		initContainer();
	}
	
	private void initContainer(){
		userListener = new UserItenClickListener();
		appListener = new AppItenClickListener();
		torratorListener = new TorratorItenClickListener();
		
		userContainer = (LDContainer) findViewById(R.id.user_container_mine);
		appContainer = (LDContainer)findViewById(R.id.app_container_mine);
		torratorContainer = (LDContainer)findViewById(R.id.torrator_container_mine);
	}

	/**
	 * Set only when a logged-in user's stored info is not empty; passed to AccoutActivity as the
	 * myphone extra.
	 */
	private String mPhone;
	private void initDataForContainer(){
		isLogin = AppContext.getInstance().isLogin(this, false);
		
		String strAccount = "";
		if(isLogin)
		{
			System.out.println("login");
			String strInfo = AppContext.getInstance().getUserDetailInfo(this, "");
			if(!strInfo.equals("")){
				UserInfo info = JsonUtil.getUserInfo(strInfo);
				strAccount = info.getPhone();
				mPhone = strAccount;
			}
		}else{
			System.out.println("未登录");
			strAccount = "您未登录";
		}
		
		String versionName = "";
		try {
			// The version name, a full-width space, then the update note, so the note 有新版本 follows
			// the name once an update was found.
			versionName = getApplication().getPackageManager().getPackageInfo(getPackageName(), 0).versionName+"　"+updateinfo;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		String cacheSize = getCacheSize();
		
		// Clearing first keeps rows from piling up, since this runs after every handler message
		// and after the cache is cleared.
		userContainer.clear();
		appContainer.clear();
		torratorContainer.clear();
		
		// Rows are added in this order: user rows 0 account, 1 password, 2 address; app rows 0
		// version, 1 cache size; then a single about row. The listeners below depend on these
		// indices.
		userContainer.addBasicItem(getResources().getString(R.string.account), strAccount);
		
		userContainer.addBasicItem(getResources().getString(R.string.change_pwd));
		userContainer.addBasicItem(getResources().getString(R.string.my_address), defaultAddress);
		appContainer.addBasicItem(getResources().getString(R.string.update_version),versionName);
		appContainer.addBasicItem(getResources().getString(R.string.function_info),cacheSize);
		torratorContainer.addBasicItem(getResources().getString(R.string.about_us));
		userContainer.setClickListener(userListener);
		appContainer.setClickListener(appListener);
		torratorContainer.setClickListener(torratorListener);
		
		userContainer.commit();
		appContainer.commit();
		torratorContainer.commit();
	}
	
	/**
	 * Sums available() over every file in the app's private files directory; a file that cannot be
	 * opened is printed and skipped, so the total covers only the readable files.
	 */
	private String getCacheSize(){
		String[] files = mContext.fileList();
		int totalSize = 0;
		for(String str : files){
			FileInputStream fs;
			try {
				fs = mContext.openFileInput(str);
				totalSize += fs.available();
				fs.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return FormetFileSize(totalSize);
	}
	/**
	 * Picks the largest unit the size reaches and divides in long arithmetic before the cast, so
	 * the fraction is dropped: 1536 gives 1536 / 1024 = 1, shown as 1.0K, and 500 gives 500.0B.
	 */
	public String FormetFileSize(long fileS) {
		String fileSizeString = "";
		if (fileS < 1024) {
			fileSizeString = (double) fileS +"B";
		} else if (fileS < 1048576) {
			fileSizeString =  (double) (fileS / 1024) + "K";
		} else if (fileS < 1073741824) {
			fileSizeString = (double) (fileS / 1048576)  + "M";
		} else {
			fileSizeString = (double) (fileS / 1073741824)+ "G";
		}
		return fileSizeString;
	}
	
	/**
	 * arg1 == 1 marks the update result and is tested first, because the address message leaves
	 * arg1 at 0. For address messages, what == -1 means no default address was stored.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			if(msg.arg1 == 1){
				boolean hasUpdate = (Boolean) msg.obj;
				if(hasUpdate)
					updateinfo = "有新版本";
			} else if(msg.what != -1) {
				defaultAddress = ((AddressItem)msg.obj).getAddress();
			} else {
				defaultAddress = "您未设置默认地址";
			}
			// Every message rebuilds all three groups with the latest fields, whichever worker
			// sent it.
			initDataForContainer();
		};
	};
	class CheckUpdateRunnable implements Runnable{
		@Override
		public void run() {
			// Runs off the main thread; the boolean goes back through mHandler so the UI is only
			// touched there.
			boolean isUpdate = myupdate.isUpdate();
			Message msg = new Message();
			msg.arg1 = 1;
			msg.obj = isUpdate;
			mHandler.sendMessage(msg);
		}
	}
	
	/**
	 * Uses a fresh UpdateManager when the version row is clicked, separate from myupdate, which
	 * the background check uses.
	 */
	private void checkUpdate(){
		UpdateManager manager = new UpdateManager(this);
		manager.checkUpdate();
	}
	private String defaultAddress;
	/**
	 * 返回按钮事件
	 * 
	 * @param view
	 */
	public void btnClick(View view) {
		finish();
	}
	
	/**
	 * 退出按钮
	 * @param view
	 */
	public void onBtnClick(View view){
		// Clears both the login flag and the stored user info, so the next isLogin and
		// getUserDetailInfo calls read a logged-out state.
		AppContext.getInstance().setIsLogin(this, false);
		AppContext.getInstance().setUserDetailInfo(this, "");
		finish();
	}
	
	private class UserItenClickListener implements LDContainer.ClickListener{
		@Override
		public void onClick(int index) {
			switch (index) {
			case 0:
				// Row 0 opens the account screen with the phone when logged in, and the login
				// screen otherwise; row 1 does the same for the password screen.
				if(isLogin){
					Intent it = new Intent(MineActivity.this, AccoutActivity.class);
					it.putExtra("myphone", mPhone);
					startActivity(it);	
				}
				else{
					Intent it = new Intent(MineActivity.this, LoginActivity.class);
					startActivity(it);
				}
				break;
			case 1:
				if(isLogin)
				startActivity(new Intent(MineActivity.this, PwdActivity.class));
				else{
					Intent it = new Intent(MineActivity.this, LoginActivity.class);
					startActivity(it);
				}
				break;
			case 2:
				startActivity(new Intent(MineActivity.this, AddressActivity.class));
				break;
			}
		}
	}
	
	private class AppItenClickListener implements LDContainer.ClickListener {

		@Override
		public void onClick(int index) {
			// Index 0 is the version row. Any other index deletes every private file, blanks the
			// saved location and rebuilds the rows so the new size shows.
			if(index != 0){
				String[] files = mContext.fileList();
				for(String str : files){
					mContext.deleteFile(str);
				}
				SharedPreUtil.saveString(MineActivity.this, "cache_config", Context.MODE_PRIVATE, "location", "");
				initDataForContainer();
			}
			else
				checkUpdate();
		}
	}
	
	private class TorratorItenClickListener implements LDContainer.ClickListener {

		@Override
		public void onClick(int index) {
			// The group holds one row, so any index opens the about screen.
			IntentUtil.rendTo(MineActivity.this, ReadMeActivity.class);
		}
	}
	
	
	class QueryAddessRunnable implements Runnable{
		@Override
		public void run() {
			// Read on a worker thread; a null result is sent as what = -1 with no obj.
			AddressItem item = DBUtil.getDefaultAddress(MineActivity.this);
			Message msg = new Message();
			if(item!=null){
				msg.what = 0;
				msg.obj = item;
			}else{
				msg.what = -1;
			}
			mHandler.sendMessage(msg);
		}
	}
}
