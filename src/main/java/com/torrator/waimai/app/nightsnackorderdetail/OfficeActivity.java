/*
 * Lets the user choose a company or school near the current location as the delivery place. On
 * create, it posts the location to the office URL, splits the returned places into companies (type
 * 0) and schools (any other type), and shows each place as a randomly colored tag in one of two
 * FlowLayouts. The two section titles act as an accordion: opening one section collapses the
 * other. Tapping a tag returns that place's coordinates and name as the activity result. When the
 * screen was launched with the extra tag "main", the place also becomes the app location and
 * BeginOrderActivity is opened.
 */
package com.torrator.waimai.app.nightsnackorderdetail;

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

public class OfficeActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {
	/**
	 * Rebuilt by rebuildDatas from each server reply; handleOfficeTags and handleSchoolTags read
	 * the sizes to decide whether a section may be shown.
	 */
	private List<Office> mOfficeDatas, mSchoolDatas;
	private MyLocation mMyLocation;

    /**
     * Both sections start marked open; each title handler flips its own flag and may force the
     * other section closed.
     */
    private boolean isSchoolsOpen = true;
    private boolean isOfficeOpen = true;
    private TextView tvOfficeName;
    private TextView tvSchoolName;
    private ImageView ivSchoolTag;
    private ImageView ivOfficeTag;
    private FlowLayout mFlowSchool;
    private FlowLayout mFlowOffice;
    private LinearLayout mTitleSchool;/**学校标题**/
    private LinearLayout mTitleOffice; /**公司标题**/

    /**
     * Ten tag backgrounds, picked by the index that getTagBg returns.
     */
    private static int[] TAG_BG = {
        R.drawable.tag_one_bg,
        R.drawable.tag_two_bg,
        R.drawable.tag_three_bg,
        R.drawable.tag_four_bg,
        R.drawable.tag_five_bg,
        R.drawable.tag_six_bg,
        R.drawable.tag_seven_bg,
        R.drawable.tag_eight_bg,
        R.drawable.tag_night_bg,
        R.drawable.tag_ten_bg
    };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.office_layout);
		mMyLocation = AppContext.getInstance().getLocation();
		// init must run before request, because the reply handler fills the lists and FlowLayouts
		// that init creates and looks up.
		init();
        // initDialog runs before request, because request's onStart calls showDialog.
        initDialog();
		request();
	}

	private void init() {
		initDatas();
        initFlowlayout();
        initTitleView();
	}

    private void initFlowlayout() {
        mFlowSchool =  (FlowLayout) findViewById(R.id.flow_school_office);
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
        mTitleSchool = (LinearLayout) findViewById(R.id.ll_schools_title);
        mTitleOffice = (LinearLayout) findViewById(R.id.ll_office_title);

        ivSchoolTag = (ImageView) findViewById(R.id.iv_school_tag_state);
        ivOfficeTag = (ImageView) findViewById(R.id.iv_office_tag_state);

        tvSchoolName = (TextView) findViewById(R.id.tv_school_name);
        tvOfficeName = (TextView) findViewById(R.id.tv_office_name);


    }

    /**
     * Click handler for the two title rows; it routes each click to the handler of the section
     * that was tapped.
     */
    public void titleClick(View view) {
        switch (view.getId()) {
            case R.id.ll_office_title:
                handleOfficeTags();
                break;
            case R.id.ll_schools_title:
                handleSchoolTags();
                break;
        }
    }
    /**
     * 处理公司的标签
     */
    private void handleOfficeTags() {
        // An open section is hidden and its title switched to the closed look.
        if(isOfficeOpen) {
            mFlowOffice.setVisibility(View.GONE);
            ivOfficeTag.setBackgroundResource(R.drawable.add_office);
            mTitleOffice.setBackgroundResource(R.drawable.where_am_i_close_bg);
            tvOfficeName.setTextColor(getResources().getColor(R.color.where_title_close_color));

            isOfficeOpen = false;
        }  else {
            if(mOfficeDatas.size() > 0) {
                mFlowOffice.setVisibility(View.VISIBLE);
            }
            // To open the company section, the school flag is forced to true so handleSchoolTags
            // takes its closing branch. Example: with the office section closed, one tap hides the
            // schools (isSchoolsOpen becomes false), then shows the offices. There is no loop,
            // because the nested call only closes.
            isSchoolsOpen = true;
            handleSchoolTags();

            ivOfficeTag.setBackgroundResource(R.drawable.jian_office);
            mTitleOffice.setBackgroundResource(R.drawable.where_am_i_open_bg);
            tvOfficeName.setTextColor(getResources().getColor(R.color.where_title_open_color));

            isOfficeOpen = true;
        }
    }

    /**
     * 处理学校
     */
    private void handleSchoolTags() {
        if(isSchoolsOpen) {
            mFlowSchool.setVisibility(View.GONE);
            ivSchoolTag.setBackgroundResource(R.drawable.add_office);
            mTitleSchool.setBackgroundResource(R.drawable.where_am_i_close_bg);
            tvSchoolName.setTextColor(getResources().getColor(R.color.where_title_close_color));


            isSchoolsOpen = false;
        }  else {
            // The FlowLayout is shown only when there is data, but the title still switches to the
            // open look.
            if(mSchoolDatas.size() > 0) {
                mFlowSchool.setVisibility(View.VISIBLE);
            }
            // Same accordion step as in handleOfficeTags: opening the schools first forces the
            // company section closed.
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
		// Without a known location, "0" is sent for both coordinates.
		if (mMyLocation == null) {
			params.put("longitude", "0");
			params.put("latitude", "0");
		} else {
            params.put("longitude", mMyLocation.getLongitude() + "");
			params.put("latitude", mMyLocation.getLatitude() + "");
		}
		// The search radius is sent as the fixed string "1000".
		params.put("distance", "1000");
		AppClient.post(new URLs().getURLOffice(), params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onStart() {
						showDialog();
						super.onStart();
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						// A NO_DATA reply, or a reply that getOffices cannot turn into a list,
						// leaves the lists and tags unchanged.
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

	/*
	 * type:0代表公司，其余代表学校
	 */
	private void rebuildDatas(List<Office> datas) {
		// Places with type 0 go to the company list and every other type goes to the school list,
		// so each place lands in exactly one list.
		mOfficeDatas.clear();
		mSchoolDatas.clear();
		for (Office office : datas) {
			if (office.getType() == 0) {
				mOfficeDatas.add(office);
			} else {
				mSchoolDatas.add(office);
			}
		}
        showOfficeTag();
        showSchoolTag();
		// Each section's visibility follows whether it got any places, whatever its open flag
		// says.
		if(mOfficeDatas.size() == 0) {
            mFlowOffice.setVisibility(View.GONE);
        } else {
            mFlowOffice.setVisibility(View.VISIBLE);
        }
	    if(mSchoolDatas.size() == 0) {
            mFlowSchool.setVisibility(View.GONE);
        } else {
            mFlowSchool.setVisibility(View.VISIBLE);
        }
	}

    /**
     * 展示学校标签
     */
    private void showSchoolTag() {
        for(int i = 0; i < mSchoolDatas.size(); i++){
            mFlowSchool.addView(createTag(mSchoolDatas.get(i)));
        }
    }

    /**
     * 展示公司标签
     */
    private void showOfficeTag() {
        for(int i = 0; i < mOfficeDatas.size(); i++) {
            mFlowOffice.addView(createTag(mOfficeDatas.get(i)));
        }
    }

    private TextView createTag(Office office) {
        TextView tv = new TextView(this);
        tv.setTextSize(18);
        tv.setText(office.getOfficename());
        tv.setTextColor(getResources().getColor(R.color.white));
        // setTextSize(18) is in sp, and the padding values are in pixels.
        tv.setBackgroundResource(TAG_BG[getTagBg()]);
        tv.setPadding(15, 8, 15, 8);
        tv.setFocusable(true);
        // The Office is stored on the view so onClick can read it back from the tapped tag.
        tv.setTag(office);
        tv.setOnClickListener(this);
        return tv;
    }

    /**
     * 随机产生标签背景
     */
    private int getTagBg() {
        Random random = new Random();
        // Returns an index from 0 to 4; for example, a draw of 7 gives 7 % 5 = 2.
        return random.nextInt(10) % 5;
    }

    @Override
    public void onClick(View v) {
        Main.isShowing = false;
        // The caller receives the longitude, latitude and name extras as the result, whatever the
        // launch tag was.
        Office office = (Office) v.getTag();
        Intent it = new Intent();
        it.putExtra("longitude", office.getLongitude());
        it.putExtra("latitude", office.getLatitude());
        it.putExtra("address", office.getOfficename());
        setResult(RESULT_OK, it);

        // Only a launch whose "tag" extra equals "main" also stores the place as the app location
        // and opens BeginOrderActivity; in every case, this screen then finishes.
        String theTag = this.getIntent().getStringExtra("tag");
        if (theTag != null && theTag.equals("main")) {
            BaseConfig.IS_STILL_GET_LOCATION = false;

            MyLocation myLocation = new MyLocation();
            myLocation.setAddress(office.getOfficename());
            myLocation.setLatitude(Double.valueOf(office.getLatitude()));
            myLocation.setLongitude(Double.valueOf(office.getLongitude()));
            AppContext.getInstance().setLocation(myLocation);
            startActivity(new Intent(this, BeginOrderActivity.class));
        }
        finish();
    }

    @Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Main.isShowing = false;
		// Takes the place from the company list by position, then does the same as onClick.
		Office office = mOfficeDatas.get(position);
        Intent it = new Intent();
        it.putExtra("longitude", office.getLongitude());
        it.putExtra("latitude", office.getLatitude());
        it.putExtra("address", office.getOfficename());
        setResult(RESULT_OK, it);

        String theTag = this.getIntent().getStringExtra("tag");
        if (theTag != null && theTag.equals("main")) {
            BaseConfig.IS_STILL_GET_LOCATION = false;

            MyLocation myLocation = new MyLocation();
            myLocation.setAddress(office.getOfficename());
            myLocation.setLatitude(Double.valueOf(office.getLatitude()));
            myLocation.setLongitude(Double.valueOf(office.getLongitude()));
            AppContext.getInstance().setLocation(myLocation);
            startActivity(new Intent(this, BeginOrderActivity.class));
        }
        finish();
	}

}
