/*
 * Shows a finished order, passed in the list extra as a LocalOrder, with its dishes and totals,
 * and posts the user's four star ratings as a comment. onCreate parses the order's JSON dish list,
 * binds the views and an empty adapter, then fills them in initData. The submit button reads the
 * rating bars and sends them with the order and shop ids. A dialog shows while the request runs,
 * and a toast reports the server's reply code.
 */
package com.torrator.waimai.app.myorder;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.torrator.waimai.BaseActivity;
import com.torrator.waimai.R;
import com.torrator.waimai.app.adapter.ShopDetailAdapter;
import com.torrator.waimai.app.api.AppClient;
import com.torrator.waimai.app.entity.LocalOrder;
import com.torrator.waimai.app.entity.OrderInfo;
import com.torrator.waimai.app.entity.URLs;
import com.torrator.waimai.app.utils.JsonUtil;
import com.torrator.waimai.app.view.LdListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

public class DetailAndDiscActivity extends BaseActivity {

	private ShopDetailAdapter detailAdpate;

	private LinearLayout llCharge;
	private RatingBar mRbTaste, mRbHygienism, mRbSpeed, mRbAttitude;

	private List<OrderInfo> detailDatas;

	private TextView mTvTotal, mTvTotalFen, mTvTotalPrice;

	private TextView mTvShop, mTvOrderId, mTvFinishTime, mTvAddress, mTvRemark,
			mTvTotalCharge;

	private LocalOrder mLocalOrder;

	private LdListView mListView;
	private List<OrderInfo> mInfoData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detailanddisc_layout);
		initDialog();
		// initData skips all filling when the parsed dish list is null, leaving the layout's empty
		// views.
		mLocalOrder = (LocalOrder) getIntent().getSerializableExtra("list");
		mInfoData = JsonUtil.getOrderInfosFromJson(mLocalOrder.getOrderinfo());
		// Views and the adapter must exist before initData replaces the adapter's list.
		initTextView();
		initRationBar();
		getRationValue();
		initData();
	}

	private void initTextView() {
		llCharge = (LinearLayout) findViewById(R.id.ll_charge_info_disc);

		mTvTotalCharge = (TextView) findViewById(R.id.tv_disc_charge_price);

		mTvShop = (TextView) findViewById(R.id.tv_disc_shopname);
		mTvOrderId = (TextView) findViewById(R.id.tv_disc_orderid);
		mTvFinishTime = (TextView) findViewById(R.id.tv_disc_finish_time);
		mTvAddress = (TextView) findViewById(R.id.tv_disc_address);
		mTvRemark = (TextView) findViewById(R.id.tv_disc_extra_msg);

		mTvTotal = (TextView) findViewById(R.id.tv_disc_total);
		mTvTotalFen = (TextView) findViewById(R.id.tv_disc_total_count);
		mTvTotalPrice = (TextView) findViewById(R.id.tv_disc_all_price);

		mListView = (LdListView) findViewById(R.id.lv_disc_info);
		detailDatas = new ArrayList<OrderInfo>();
		detailAdpate = new ShopDetailAdapter(this, detailDatas);
		mListView.setAdapter(detailAdpate);
	}

	private void initData() {
		if (mInfoData != null) {
			detailDatas.clear();
			// The adapter's empty starting list is swapped for the parsed one rather than filled
			// from it.
			detailDatas = mInfoData;
			detailAdpate.setmDatas(detailDatas);
			detailAdpate.notifyDataSetChanged();

			// The shop name is taken from the first dish only.
			mTvShop.setText("餐馆:" + mInfoData.get(0).getFond().getShopname());
			mTvOrderId.setText("单号:" + mLocalOrder.getOrderid());
			mTvFinishTime.setText("完成时间:" + mLocalOrder.getSuccesstime());
			mTvAddress.setText("配送地址:" + mLocalOrder.getAddress());
			mTvRemark.setText("备注:" + mLocalOrder.getRemark());

			// Example: 2 of a dish priced "3.5" and 1 priced "10" give totalFen 3 and allPrice
			// 2*3.5 + 1*10 = 17.0, shown as 合计:3份  17.0元.
			int totalFen = 0;
			double allPrice = 0;
			for (OrderInfo myOrder : mInfoData) {
				totalFen += myOrder.getSum();
				allPrice += myOrder.getSum()
						* Double.parseDouble(myOrder.getFond().getPrice());
			}
			mTvTotal.setText("合计:" + totalFen + "份  " + allPrice + "元");

			// The delivery charge is added only when it parses to a number above 0. With "2", the
			// total becomes 19.0元 and the charge row appears. Null, 0 or unparsable text keeps the
			// dish-only total and leaves the charge row as the layout set it.
			String chargeTemp = mLocalOrder.getTotalCharge();
			if (chargeTemp != null) {
				try {
					double charge = Double.parseDouble(chargeTemp);
					if (charge > 0) {
						mTvTotal.setText("合计:" + totalFen + "份  "
								+ (allPrice + charge) + "元");
						mTvTotalFen.setText(totalFen + "份");
						mTvTotalPrice.setText("￥" + (allPrice + charge));
						llCharge.setVisibility(View.VISIBLE);
						mTvTotalCharge.setText("￥"+mLocalOrder.getTotalCharge());
					}
				} catch (Exception e) {
				}
			}
		}
	}

	private void initRationBar() {
		mRbTaste = (RatingBar) findViewById(R.id.rating_disc_taste);
		mRbHygienism = (RatingBar) findViewById(R.id.rating_disc_hygienism);
		mRbSpeed = (RatingBar) findViewById(R.id.rating_disc_speed);
		mRbAttitude = (RatingBar) findViewById(R.id.rating_disc_attitude);
	}

	private void getRationValue() {
	}

	public void btnClick(View view) {
		finish();
	}

	public void btnSubmit(View view) {
		submiteData();
	}

	private void submiteData() {
		RequestParams params = new RequestParams();
		params.put("orderid", mLocalOrder.getOrderid());
		params.put("shopid", mLocalOrder.getShopId() + "");
		// Ratings are sent as float strings, so 4 stars goes as 4.0.
		params.put("taste", mRbTaste.getRating() + "");
		params.put("hygienism", mRbHygienism.getRating() + "");
		params.put("speed", mRbSpeed.getRating() + "");
		params.put("attitude", mRbAttitude.getRating() + "");
		AppClient.post(new URLs().getURLComment(), params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onStart() {
						showDialog();
						super.onStart();
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						System.out.println("content : " + content);
						// The body is a status code: 200 means the comment was saved, 900 means
						// this order was already rated, and anything else is shown as a failure.
						if (content.equals("200")) {
							Toast.makeText(DetailAndDiscActivity.this, "评论成功",
									Toast.LENGTH_SHORT).show();
						} else if(content.equals("900")){
							Toast.makeText(DetailAndDiscActivity.this,
									"您已经评论过了", Toast.LENGTH_SHORT).show();
						}else{
							Toast.makeText(DetailAndDiscActivity.this, "评论失败",
									Toast.LENGTH_SHORT).show();
						}
						super.onSuccess(statusCode, content);
					}

					@Override
					public void onFinish() {
						// Dismisses the dialog from onStart once the request ends, whether it
						// succeeded or failed.
						dismissDialog();
						super.onFinish();
					}
				});
	}
}
