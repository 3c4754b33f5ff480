/*
 * Shows nearby schools and office buildings as clickable coloured tags and returns the chosen
 * place to the caller. onCreate posts the cached location, or 0,0 when there is none, to the
 * office URL. The reply is split by type into an office list and a school list, and each list
 * fills its own FlowLayout. Tapping a section title collapses it, and expanding one section
 * collapses the other. Tapping a tag returns its coordinates and name as the activity result; when
 * the activity was launched with tag "main", it also stores the place as the current location and
 * opens BeginOrderActivity before finishing.
 */
package com.torrator.waimai.app.orderdetail;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torrator.waimai.BaseActivity;
import com.torrator.waimai.BaseConfig;
import com.torrator.waimai.R;
import com.torrator.waimai.activity.Main;
import com.torrator.waimai.app.AppContext;
import com.torrator.waimai.app.api.AppClient;
import com.torrator.waimai.app.entity.MyLocation;
import com.torrator.waimai.app.entity.Office;
import com.torrator.waimai.app.entity.ResponseMsg;
import com.torrator.waimai.app.entity.URLs;
import com.torrator.waimai.app.order.BeginOrderActivity;
import com.torrator.waimai.app.utils.JsonUtil;
import com.torrator.waimai.app.view.FlowLayout;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 选择学校和所有写字楼/公寓界面
 */
public class OfficeActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {
	private List<Office> mSchoolDatas;
	private List<Office> mOfficeDatas;
	private FlowLayout mFlowSchool;
	private FlowLayout mFlowOffice;
	private MyLocation mMyLocation;
	private LinearLayout mTitleSchool;
	private LinearLayout mTitleOffice;
	private ImageView ivSchoolTag, ivOfficeTag;                                   // 当前tag的状态，是显示还是隐藏
	private TextView tvSchoolName, tvOfficeName;
	/**
	 * Ten tag backgrounds; getTagBg only yields indices 0 to 4, so tags only ever use the first
	 * five.
	 */
	private static int[] TAG_BG = { R.drawable.tag_one_bg, R.drawable.tag_two_bg, R.drawable.tag_three_bg,
			R.drawable.tag_four_bg, R.drawable.tag_five_bg, R.drawable.tag_six_bg, R.drawable.tag_seven_bg,
			R.drawable.tag_eight_bg, R.drawable.tag_night_bg, R.drawable.tag_ten_bg };

	/**
	 * Both sections start expanded; each flag records whether its FlowLayout should show, and only
	 * the two handle methods change it.
	 */
	private boolean isSchoolsOpen = true;
	private boolean isOfficeOpen = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.office_layout);
		mMyLocation = AppContext.getInstance().getLocation();
		// init must run before request, because the reply handler writes into the lists and
		// FlowLayouts that init creates and looks up.
		init();
		initDialog();
		request();
	}

	private void init() {
		initDatas();
		initFlowlayout();
		initTitleView();

	}

	private void initFlowlayout() {
		mFlowSchool = (FlowLayout) findViewById(R.id.flow_school_office);
		mFlowOffice = (FlowLayout) findViewById(R.id.flow_office_office);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void initDatas() {
		mOfficeDatas = new ArrayList<Office>();
		mSchoolDatas = new ArrayList<Office>();
	}

	private void initTitleView() {
		// 学校和写字楼
		mTitleSchool = (LinearLayout) findViewById(R.id.ll_schools_title);
		mTitleOffice = (LinearLayout) findViewById(R.id.ll_office_title);
		// 代表状态的tag
		ivSchoolTag = (ImageView) findViewById(R.id.iv_school_tag_state);
		ivOfficeTag = (ImageView) findViewById(R.id.iv_office_tag_state);
		// 显示的名字
		tvSchoolName = (TextView) findViewById(R.id.tv_school_name);
		tvOfficeName = (TextView) findViewById(R.id.tv_office_name);
	}

	public void titleClick(View view) {
		// Only the two title bars are handled; clicks from any other id are ignored.
		switch (view.getId()) {
		case R.id.ll_office_title:
			handleOfficeTags();
			break;
		case R.id.ll_schools_title:
			handleSchoolTags();
			break;
		}
	}

	/*
	 * 处理写字楼的点击标题事件
	 */
	private void handleOfficeTags() {
		// Collapsing hides the tags, swaps the icon to the add image and switches the title to its
		// closed colours.
		if (isOfficeOpen) {
			mFlowOffice.setVisibility(View.GONE);
			ivOfficeTag.setBackgroundResource(R.drawable.add_office);
			mTitleOffice.setBackgroundResource(R.drawable.where_am_i_close_bg);
			tvOfficeName.setTextColor(getResources().getColor(R.color.where_title_close_color));
			isOfficeOpen = false;
		} else {
			// Expanding shows the tags only if there are any, so an empty section stays hidden
			// even though its title looks open.
			if (mOfficeDatas.size() > 0) {
				mFlowOffice.setVisibility(View.VISIBLE);
			}
			// Forcing the school flag to true makes handleSchoolTags take its collapsing branch,
			// so opening offices closes schools; that branch calls nothing back, which ends the
			// mutual calls.
			isSchoolsOpen = true;
			handleSchoolTags();
			ivOfficeTag.setBackgroundResource(R.drawable.jian_office);
			mTitleOffice.setBackgroundResource(R.drawable.where_am_i_open_bg);
			tvOfficeName.setTextColor(getResources().getColor(R.color.where_title_open_color));
			isOfficeOpen = true;
		}
	}

	/*
	 * 处理学校的点击标题事件
	 */
	private void handleSchoolTags() {
		if (isSchoolsOpen) {
			mFlowSchool.setVisibility(View.GONE);
			ivSchoolTag.setBackgroundResource(R.drawable.add_office);
			mTitleSchool.setBackgroundResource(R.drawable.where_am_i_close_bg);
			tvSchoolName.setTextColor(getResources().getColor(R.color.where_title_close_color));
			isSchoolsOpen = false;
		} else {
			if (mSchoolDatas.size() > 0) {
				mFlowSchool.setVisibility(View.VISIBLE);
			}
			// Mirrors handleOfficeTags: forcing the office flag to true makes the call collapse
			// the office section, so at most one section is open after an expand.
			isOfficeOpen = true;
			handleOfficeTags();
			ivSchoolTag.setBackgroundResource(R.drawable.jian_office);
			mTitleSchool.setBackgroundResource(R.drawable.where_am_i_open_bg);
			tvSchoolName.setTextColor(getResources().getColor(R.color.where_title_open_color));
			isSchoolsOpen = true;
		}
	}

	public void btnClick(View view) {
		finish();
	}

	private void request() {
		RequestParams params = new RequestParams();
		// Without a location the request is still sent, with 0 for both coordinates.
		if (mMyLocation == null) {
			params.put("longitude", "0");
			params.put("latitude", "0");
		} else {
			params.put("longitude", mMyLocation.getLongitude() + "");
			params.put("latitude", mMyLocation.getLatitude() + "");
		}
		params.put("distance", "1000");

		AppClient.post(new URLs().getURLOffice(), params, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				showDialog();
				super.onStart();
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				// A NO_DATA reply or a null parse result leaves both lists and layouts as they
				// were.
				if (!content.equals(ResponseMsg.NO_DATA)) {
					List<Office> temp = JsonUtil.getOffices(content);
					if (temp != null) {
						rebuildDatas(temp);
					}
				}
				super.onSuccess(statusCode, content);
			}

			@Override
			public void onFinish() {
				dismissDialog();
				super.onFinish();
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
			}
		});
	}

	// 重新构建数据集
	private void rebuildDatas(List<Office> datas) {
		// Type 0 goes to the office list and any other type to schools; for example, types [0, 1,
		// 2] give one office and two schools.
		mOfficeDatas.clear();
		mSchoolDatas.clear();
		for (Office office : datas) {
			if (office.getType() == 0) {
				mOfficeDatas.add(office);
			} else {
				mSchoolDatas.add(office);
			}
		}
		// 添加标签
		showOfficeTag();
		// Tags are added before visibility is set, and each FlowLayout is shown only when its list
		// is non-empty, whatever the expanded flags say.
		showSchoolTag();

		// 当其中有一个为空时，该flowlayout隐藏
		if (mOfficeDatas.size() == 0) {
			mFlowOffice.setVisibility(View.GONE);
		} else {
			mFlowOffice.setVisibility(View.VISIBLE);
		}

		if (mSchoolDatas.size() == 0) {
			mFlowSchool.setVisibility(View.GONE);
		} else {
			mFlowSchool.setVisibility(View.VISIBLE);
		}
	}

	private void showOfficeTag() {
		for (int i = 0; i < mOfficeDatas.size(); i++) {
			mFlowOffice.addView(createTag(mOfficeDatas.get(i)));
		}
	}

	private void showSchoolTag() {
		for (int i = 0; i < mSchoolDatas.size(); i++) {
			mFlowSchool.addView(createTag(mSchoolDatas.get(i)));
		}
	}

	private TextView createTag(Office office) {
		TextView tv = new TextView(this);
		// The text size is in sp by default, while the padding values are in pixels.
		tv.setTextSize(18);
		tv.setText(office.getOfficename());
		tv.setTextColor(getResources().getColor(R.color.white));
		tv.setBackgroundResource(TAG_BG[getTagBg()]);
		tv.setPadding(15, 8, 15, 8);
		tv.setFocusable(true);
		// The Office is stored as the view's tag so onClick can get it back without an index.
		tv.setTag(office);
		tv.setOnClickListener(this);
		return tv;
	}

	// 随机获取一个背景
	private int getTagBg() {
		Random rand = new Random();
		// nextInt(10) gives 0 to 9, and % 5 folds that to 0 to 4; for example, 7 gives 2, which
		// picks tag_three_bg.
		return rand.nextInt(10) % 5;
	}

	/**
	 * flowlayout的点击事件
	 */
	@Override
	public void onClick(View v) {
		Main.isShowing = false;
		Office office = (Office) v.getTag();
		Intent it = new Intent();
		it.putExtra("longitude", office.getLongitude());
		it.putExtra("latitude", office.getLatitude());
		it.putExtra("address", office.getOfficename());
		// The result is set before finish so the caller receives the place under the keys
		// longitude, latitude and address.
		setResult(RESULT_OK, it);

		/*
		 * 从供始订单进来，当点击之后，跳转一次
		 */
		String theTag = getIntent().getStringExtra("tag");
		// Only a launch whose extra "tag" equals "main" also replaces the app-wide location with
		// this place and opens BeginOrderActivity; any other caller just gets the result.
		if (theTag != null && theTag.equals("main")) {
			// 修改定位的判断为false
			BaseConfig.IS_STILL_GET_LOCATION = false;
			// 初始化定位
			MyLocation myLocation = new MyLocation();
			myLocation.setAddress(office.getOfficename());
			// The office coordinates go through Double.valueOf before they are stored in the new
			// MyLocation.
			myLocation.setLatitude(Double.valueOf(office.getLatitude()));
			myLocation.setLongitude(Double.valueOf(office.getLongitude()));
			AppContext.getInstance().setLocation(myLocation);
			// 开始开单子
			startActivity(new Intent(OfficeActivity.this, BeginOrderActivity.class));
		}
		finish();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long arg3) {
		Main.isShowing = false;
		// Same flow as onClick, but the office is taken from the office list by position, so only
		// entries of type 0 can be reached this way.
		Office office = mOfficeDatas.get(position);
		Intent it = new Intent();
		it.putExtra("longitude", office.getLongitude());
		it.putExtra("latitude", office.getLatitude());
		it.putExtra("address", office.getOfficename());
		setResult(RESULT_OK, it);

		/*
		 * 从供始订单进来，当点击之后，跳转一次
		 */
		String theTag = getIntent().getStringExtra("tag");
		if (theTag != null && theTag.equals("main")) {
			// 修改定位的判断为false
			BaseConfig.IS_STILL_GET_LOCATION = false;
			
			// 初始化定位
			MyLocation myLocation = new MyLocation();
			myLocation.setAddress(office.getOfficename());
			myLocation.setLatitude(Double.valueOf(office.getLatitude()));
			myLocation.setLongitude(Double.valueOf(office.getLongitude()));
			AppContext.getInstance().setLocation(myLocation);

			// 开始开单子
			startActivity(new Intent(OfficeActivity.this, BeginOrderActivity.class));
		}
		finish();
	}

}
