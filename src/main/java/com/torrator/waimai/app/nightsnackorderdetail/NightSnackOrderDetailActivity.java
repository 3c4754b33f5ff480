/*
 * Collects the receiver's name, phone, address and remark for the snack orders held in
 * AppContext.getInstance().mSnacks and posts them to the server as one order. initView prefills
 * the fields from the logged-in account, from the locally saved receiver string, from the device
 * number, or from the default address. A submit first passes the ten-minute repeat check in
 * onBtnClick, then validation in gotoSubmitOrder, then saving of the receiver string, and finally
 * request. On success, request splits the server's reply into one order id per shop, stores a
 * local order for each snack group, and opens MyOrderActivity with the order built last. The
 * submiting flag lets only one post run at a time.
 */
package com.torrator.waimai.app.nightsnackorderdetail;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.torrator.waimai.BaseActivity;
import com.torrator.waimai.R;
import com.torrator.waimai.app.AppContext;
import com.torrator.waimai.app.AppManager;
import com.torrator.waimai.app.api.AppClient;
import com.torrator.waimai.app.db.DBUtil;
import com.torrator.waimai.app.entity.LocalOrder;
import com.torrator.waimai.app.entity.OrderInfo;
import com.torrator.waimai.app.entity.ResponseMsg;
import com.torrator.waimai.app.entity.Restaurant;
import com.torrator.waimai.app.entity.URLs;
import com.torrator.waimai.app.entity.UserInfo;
import com.torrator.waimai.app.myorder.MyOrderActivity;
import com.torrator.waimai.app.orderinfo.OrderInfoActivity;
import com.torrator.waimai.app.utils.JsonUtil;
import com.torrator.waimai.app.utils.PhoneUtil;
import com.torrator.waimai.app.utils.States;
import com.torrator.waimai.app.utils.TimeUtil;
import com.torrator.waimai.app.utils.ToastUtil;
import com.torrator.waimai.app.view.addresscontainer.AddressItem;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class NightSnackOrderDetailActivity extends BaseActivity {

	/**
	 * Phone number of the logged-in account, sent as the "account" parameter; it stays "" for
	 * guests or when no account detail is stored.
	 */
	private String mAccount = "";
	private EditText mNameEt, mPhoneEt, mAddressEt, mRemarkEt;
	/**
	 * Set just before the post in request and cleared in both onFinish and onFailure, so a second
	 * tap while a post is running sends nothing.
	 */
	private boolean submiting = false;// 是否在提交中，以便防止重复点击提交过订单

	/**
	 * 初始化
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_detail_layout);
		// initDialog runs before anything can submit, because request's onStart calls showDialog.
		initDialog();
		init();
	}

	/**
	 * 初始化工作
	 */
	private void init() {
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with MobclickAgent.onPause below so the analytics library can time how long this
		// screen is shown.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * When TimeUtil.isWithinMinutes reports true for the last saved order start time and 10, the user
	 * must confirm before submitting. Choosing "否" closes the dialog and nothing is sent.
	 * Otherwise the order is submitted straight away.
	 */
	public void onBtnClick(View view) {
		if (TimeUtil.isWithinMinutes(DBUtil.getLastOrderStartTime(this), 10)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("提示");
			builder.setMessage("发现您在10分钟内下单两次了，是否要继续下单");
			builder.setPositiveButton("是", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					gotoSubmitOrder();
				}
			});
			builder.setNegativeButton("否", null);
			builder.create().show();
		} else {
			gotoSubmitOrder();
		}
	}

	/**
	 * 提交订单
	 */
	private void gotoSubmitOrder() {
		// Values are trimmed, so a field holding only spaces counts as empty in the checks below.
		String strName = mNameEt.getText().toString().trim();
		String strPhone = mPhoneEt.getText().toString().trim();
		String strAddress = mAddressEt.getText().toString().trim();
		String strRemark = mRemarkEt.getText().toString().trim();

		// Checks run in the order phone, name, address, and only the first failure is shown;
		// remark may be empty.
		if (!PhoneUtil.isPhoneNumberValid(strPhone)) {
			ToastUtil.showToast(this, R.string.check_phone_right_msg);
		} else if (TextUtils.isEmpty(strName)) {
			ToastUtil.showToast(this, "姓名不能为空");
		} else if (TextUtils.isEmpty(strAddress)) {
			ToastUtil.showToast(this, R.string.check_address_null_msg);
		} else {
			// The receiver string is saved before the post, so it is kept even when the post fails
			// or nothing is sent.
			saveUserInfo(strName, strPhone, strAddress, strRemark);
			request(strName, strPhone, strAddress, strRemark);
		}
	}

	/**
	 * 保存用户收货信息
	 * 数据结构为：姓名&电话&地址&备注，分别对应：收货人姓名、收货人电话、收货人地址和备注
	 * 
	 * @param strName
	 * @param strPhone
	 * @param strAddress
	 * @param strRemark
	 */
	private void saveUserInfo(String strName, String strPhone, String strAddress,
			String strRemark) {
		// Example: name "A", phone "123", address "B", empty remark gives "A&123&B&"; initView
		// splits this back into three parts because split drops the trailing empty piece.
		String temp = strName + "&" + strPhone + "&" + strAddress + "&"
				+ strRemark;

		AppContext.getInstance().setUserInfo(this, temp);
	}

	/**
	 * 提交订单
	 * 
	 * @param name
	 * @param phone
	 * @param address
	 * @param remark
	 */
	private void request(final String name, final String phone,
			final String address, final String remark) {
		// mSnacks holds one entry per shop group; when the JSON helper returns null, nothing is
		// posted and no message is shown.
		String info = JsonUtil.getJsonFromMyNightSnack(AppContext.getInstance().mSnacks);
		if(info != null) {
            RequestParams params = new RequestParams();
            params.put("account", mAccount);
            params.put("username", name);
            params.put("userphone", phone);
            params.put("address", address);
            params.put("remark", remark);
            params.put("orderinfo", info);
            // Shop and price fields go out as fixed values; the per-shop order ids come back in
            // the response instead.
            params.put("chargenumber", "0");
            params.put("shopid", "0");

            params.put("shopname", "夜宵专场");
            params.put("shoptype", "0");
            params.put("totalprice", "0");
            params.put("charge", "0");

            // The static flag from OrderInfoActivity is sent in its string form.
            params.put("pcharge", OrderInfoActivity.isPeopleToCharge + "");
            //添加一个唯一码字段
            String uniqueid = PhoneUtil.getUid(this);

            params.put("uniqueid", uniqueid);

            // Params are built on every call, but the post only starts when no earlier post is
            // still running.
            if (!submiting) {
                submiting = true;
                AppClient.post(new URLs().getUrlSubmitSnack(), params,
                        new AsyncHttpResponseHandler() {

                            @Override
                            public void onStart() {
                                showDialog();
                                super.onStart();
                            }

                            @Override
                            public void onSuccess(int statusCode, String content) {
                                // Any reply other than SUBMIT_FAIL counts as success.
                                if (!content.equals(ResponseMsg.SUBMIT_FAIL)) {// 222代表订单提交失败
                                    // 到我的订单页面
                                    int stateInt = States.ORDER_SUBMIT_OK;// 订单状态
                                    // A first-order reply has the form isfirst&<ids>; keeping only
                                    // the part after the first "&" turns "isfirst&[\"12-3456\"]"
                                    // into "[\"12-3456\"]".
                                    if(content.startsWith("isfirst")) {
                                    ToastUtil.showToast(NightSnackOrderDetailActivity.this, "您是第一回下单");
                                    content = content.split("&")[1];
                                    }
                                    LocalOrder newOrder = null;
                                    // Each snack group in mSnacks gets its own local order record,
                                    // matched to its shop's order id from the reply.
                                    for(int i = 0; i < AppContext.getInstance().mSnacks.size(); i ++) {
                                        int sum = 0;               // 本次订单的总数
                                        double totalPrice = 0;     // 本次订单的总价
                                        double needtochargeSum = 0;    // 需要收费的订单数目总和

                                        for(OrderInfo orderinfo : AppContext.getInstance().mSnacks.get(i).mFoods) {
                                            // sum counts items across every food in the group,
                                            // whatever their charge flag.
                                            sum += orderinfo.getSum();// 菜品数量加上

                                            if (orderinfo.getFond().getIscharge() == 1) {
                                                needtochargeSum += orderinfo.getSum();
                                            } else if (orderinfo.getFond().getIscharge() == 2) {

                                            }
                                            double tempPrice = Double.parseDouble(orderinfo
                                                    .getFond().getPrice());
                                            totalPrice += orderinfo.getSum() * tempPrice;
                                        }

                                        // Example: a group with 2 + 1 items gives 3 * 0.5 = 1.5,
                                        // stored as the string "1.5".
                                        double totalCharge = sum * 0.5;

                                        String foodinfo = JsonUtil
                                                .getJsonFromMyOrder(AppContext.getInstance().mSnacks
                                                        .get(i).mFoods);
                                        //商家id加上分割线，再加上订单id
                                        try {
                                            String orderid = null;
                                            // The reply is a JSON array of "shopid-orderid"
                                            // strings; with ["12-3456"] and a group whose
                                            // restaurant id is 12, orderid becomes "3456". If no
                                            // entry matches, orderid stays null, and if several
                                            // match, the last one wins.
                                            JSONArray orderidlist = new JSONArray(content);
                                            for (int m = 0; m < orderidlist.length(); m++) {
                                                String[] temp = orderidlist.getString(m).split("-");
                                                int shopid = Integer.valueOf(temp[0]);
                                                if (AppContext.getInstance().mSnacks.get(i).mRestaurant
                                                        .getId() == shopid) {
                                                    orderid = temp[1];
                                                }
                                            }
                                            // Start time and success time are both set to the
                                            // current time, and an empty string is passed in the
                                            // uniqueid slot.
                                            saveOrder(orderid, name, phone, address, remark,
                                                    foodinfo, stateInt,
                                                    TimeUtil.getNowTime(),
                                                    TimeUtil.getNowTime(),
                                                    "",
                                                    AppContext.getInstance().mSnacks
                                                            .get(i).mRestaurant
                                                            .getId(),
                                                    AppContext.getInstance().mSnacks
                                                            .get(i).mRestaurant
                                                            .getShopphone(),
                                                    totalCharge + "");

                                            // 传递本次的订单
                                            newOrder = LocalOrder.loadLocalOrder(
                                                    orderid,
                                                    name,
                                                    phone,
                                                    address,
                                                    remark,
                                                    foodinfo,
                                                    stateInt,
                                                    TimeUtil.getNowTime(),
                                                    "",
                                                    "",
                                                    TimeUtil.getNowTime(),
                                                    "",
                                                    AppContext.getInstance().mSnacks
                                                            .get(i).mRestaurant
                                                            .getId(),
                                                    AppContext.getInstance().mSnacks
                                                            .get(i).mRestaurant
                                                            .getShopphone(),
                                                    "",
                                                    totalCharge + "");
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    // newOrder is overwritten on each pass, so the Intent carries
                                    // the order built for the last group whose reply parsed; it is
                                    // null if no group got that far.
                                    Intent it = new Intent(NightSnackOrderDetailActivity.this,
                                            MyOrderActivity.class);

                                    it.putExtra("list", newOrder);
                                    //保留首页
                                    AppManager.getInstance().finishAllButMain();
                                    startActivity(it);
                                    finish();
                                    return;
                                } else {
                                    ToastUtil.showToast(NightSnackOrderDetailActivity.this, "下单失败，请稍后尝试");
                                }
                            }

                            @Override
                            public void onFinish() {
                                dismissDialog();
                                // Clearing the flag here, once the request is done, lets the user
                                // submit again after a failure reply.
                                submiting = false;
                                super.onFinish();
                            }

                            @Override
                            public void onFailure(Throwable error, String content) {
                                super.onFailure(error, content);
                                // The flag is cleared here as well as in onFinish.
                                submiting = false;
                            }
                        });
            }
        }
	}

	/**
	 * 初始化view
	 */
	private void initView() {
		// These fields are looked up only here, and gotoSubmitOrder reads them, so initView must
		// run before any submit.
		mNameEt = (EditText) findViewById(R.id.et_name_order_detail);
		mPhoneEt = (EditText) findViewById(R.id.et_phone_order_detail);
		mAddressEt = (EditText) findViewById(R.id.et_addree_order_detail);
		mRemarkEt = (EditText) findViewById(R.id.et_remark_order_detail);

		// A logged-in user gets name and phone from the stored account detail; a guest gets them
		// from the saved receiver string or from the device.
		boolean isLogin = AppContext.getInstance().isLogin(this, false);
		if (isLogin) {
			String infoTemp = AppContext.getInstance().getUserDetailInfo(
					this, "");
			if (!infoTemp.equals("")) {
				UserInfo userInfo = JsonUtil.getUserInfo(infoTemp);
				// 登录时姓名和电话直接采用登录账户的信息
				mAccount = userInfo.getPhone();
				mNameEt.setText(userInfo.getName());
			}

			// This runs even when no account detail is stored, which leaves the phone field empty.
			mPhoneEt.setText(mAccount);
        } else {

			String user = AppContext.getInstance().getUserInfo(this, "");
			if (!user.equals("")) {
				// Parts 0 to 2 are name, phone and address; a fourth part exists only when the
				// saved remark was not empty (see saveUserInfo).
				String[] temp = user.split("&");
				mNameEt.setText(temp[0]);
				mPhoneEt.setText(temp[1]);
				mAddressEt.setText(temp[2]);
				if (temp.length != 3) {
					mRemarkEt.setText(temp[3]);
				}
			} else {
				// 获取手机的电话号码
				mPhoneEt.setText(PhoneUtil.getPhoneNum(this));
			}
		}

		// 如果地址为空则使用默认地址
		if (mAddressEt.getText().toString().trim().equals("")) {
			// An empty address is filled first from the default address in the database, then from
			// the saved receiver string; that string is consulted for logged-in users only at this
			// point.
			AddressItem item = DBUtil.getDefaultAddress(this);
			if (item != null) {
				mAddressEt.setText(item.getAddress());
			} else {
				String user = AppContext.getInstance().getUserInfo(this, "");
				if (!user.equals("")) {
					String[] temp = user.split("&");
					mAddressEt.setText(temp[2]);
					if (temp.length != 3) {
						mRemarkEt.setText(temp[3]);
					}
				}
			}
		}
	}

	public void btnClick(View view) {
		// Closes this screen without submitting.
		finish();
	}

	/**
	 * 保存订单
	 * 
	 * @param orderid
	 * @param username
	 * @param userphone
	 * @param address
	 * @param remark
	 * @param orderinfo
	 * @param state
	 * @param starttime
	 * @param successtime
	 * @param uniqueid
	 * @param shopid
	 * @param shopphone
	 * @param totalCharge
	 */
	private void saveOrder(final String orderid, String username,
			String userphone, String address, String remark, String orderinfo,
			int state, String starttime, String successtime, String uniqueid,
			int shopid, String shopphone, String totalCharge) {
		// Passes an empty string for the field that comes just before totalCharge in
		// DBUtil.saveOrder.
		DBUtil.saveOrder(this, orderid, username, userphone, address, remark,
				orderinfo, state, starttime, successtime, uniqueid, shopid,
				shopphone, "", totalCharge);
	}

	/**
	 * 把菜品添加到常点菜品
	 */
	class AddToOftenFoodRunnable implements Runnable {
		private List<OrderInfo> foods;
		private Restaurant res;

		/**
		 * Stores the list and restaurant references as given, for use when run executes.
		 */
		public AddToOftenFoodRunnable(List<OrderInfo> foods, Restaurant res) {
			this.foods = foods;
			this.res = res;
		}

		@Override
		public void run() {
			// Adds the foods to the often-ordered list in the database, using this activity as the
			// context, on whatever thread calls run.
			DBUtil.addOftenFoods(NightSnackOrderDetailActivity.this, foods, res);
		}
	}

}
