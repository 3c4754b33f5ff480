/*
 * Collects the customer's name, phone, address and remark, validates them, and posts the current
 * cart to the order URL as form parameters. Totals arrive as intent extras from OrderInfoActivity.
 * The item list, restaurant and people-delivery flag are read at submit time from AppContext and
 * from the static OrderInfoActivity.isPeopleToCharge. A click runs onBtnClick, which may ask for
 * confirmation; gotoSubmitOrder then validates the form, saves it locally and calls request. On a
 * successful response the order is stored in the local database, frequent foods are recorded on a
 * background thread, and the app jumps to MyOrderActivity with the new order.
 */
package com.torrator.waimai.app.orderdetail;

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

import java.util.ArrayList;
import java.util.List;

/**
 * 订单详情
 */
public class OrderDetailActivity extends BaseActivity
{

	private EditText mNameEt;

	private EditText mPhoneEt;

	private EditText mAddressEt;

	private EditText mRemarkEt;

	/**
	 * Food-only subtotal from the previous screen, sent as totalprice; the delivery fee is kept
	 * separately in mTotalCharge.
	 */
	private double mTotalMoney;

	/**
	 * Delivery fee from the previous screen; when it is 0 or less, the charge parameter is left
	 * out of the request.
	 */
	private double mTotalCharge;

	/**
	 * Account phone of a logged-in user, filled in initView; it stays empty for guests and is sent
	 * as-is in the account parameter.
	 */
	private String mAccount = "";
	
	/**
	 * Quantity of cart items that count toward the per-item delivery fee, as computed by
	 * OrderInfoActivity.count().
	 */
	private double mChargenumber;
	
	/**
	 * True while a post is in flight, so a second tap cannot send the same order twice; onFinish
	 * or onFailure clears it.
	 */
	private boolean submiting = false;
	
	/**
	 * Snapshot of the cart taken when the request is built; after success the frequent-foods
	 * thread reuses it, so it matches what was posted.
	 */
	private  List<OrderInfo> myOrders;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_detail_layout);
		Intent temp = getIntent();
		// Missing extras default to 0, so opening this screen without them posts a zero total.
		mTotalMoney = temp.getDoubleExtra("totalmoney", 0);
		mTotalCharge = temp.getDoubleExtra("totalcharge", 0);
		mChargenumber=temp.getDoubleExtra("chargenumber", 0);
		initDialog();
		init();
	}

	private void init()
	{

		initView();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * onClick method.
	 * 
	 * @param view
	 */
	public void onBtnClick(View view)
	{

		// Warns before a second order within 10 minutes of the last stored order's start time;
		// answering 是 continues, while 否 only closes the dialog without submitting.
		if (TimeUtil.isWithinMinutes(DBUtil.getLastOrderStartTime(this), 10))
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("提示");
			builder.setMessage("发现您在10分钟内下单两次了，是否要继续下单");
			builder.setPositiveButton("是", new DialogInterface.OnClickListener()
			{

				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					gotoSubmitOrder();
				}
			});
			builder.setNegativeButton("否", null);
			builder.create().show();

		} else
		{
			gotoSubmitOrder();
		}
	}

	private void gotoSubmitOrder()
	{

		String strName = mNameEt.getText().toString().trim();
		String strPhone = mPhoneEt.getText().toString().trim();
		String strAddress = mAddressEt.getText().toString().trim();
		String strRemark = mRemarkEt.getText().toString().trim();
		// Checks run in a fixed order (phone, then name, then address), and only the first failure
		// is toasted; the remark may be empty.
		if (!PhoneUtil.isPhoneNumberValid(strPhone))
		{
			ToastUtil.showToast(this, R.string.check_phone_right_msg);
		} else if (TextUtils.isEmpty(strName))
		{
			ToastUtil.showToast(this, "姓名不能为空");
		} else if (TextUtils.isEmpty(strAddress))
		{
			ToastUtil.showToast(this, R.string.check_address_null_msg);
		} else
		{
			// 保存姓名，电话，地址到本地
			saveUserInfo(strName, strPhone, strAddress, strRemark);
			// 请求接口
			request(strName, strPhone, strAddress, strRemark);
		}
	}

	private void saveUserInfo(String strName, String strPhone,
			String strAddress, String strRemark)
	{
		// Joined with & into one string that initView splits back by index: 0 name, 1 phone, 2
		// address, 3 remark.
		String temp = strName + "&" + strPhone + "&" + strAddress + "&"
				+ strRemark;
		AppContext.getInstance().setUserInfo(this, temp);
	}

	private void request(String name, String phone, String address,
			String remark)
	{
		
		//订单的列表显示中的所有订单
		
		 myOrders = new ArrayList<OrderInfo>(
				AppContext.getInstance().getMyOrder().values());
		// When the JSON conversion returns null, nothing is posted and no message is shown.
		String info = JsonUtil.getJsonFromMyOrder(myOrders);
		if (info != null)
		{
			RequestParams params = new RequestParams();
			params.put("account", mAccount);
			params.put("username", name);
			params.put("userphone", phone);
			params.put("address", address);
			params.put("remark", remark);
			params.put("orderinfo", info);
			// Numbers are sent in their Java string form, e.g. 3.0 rather than 3.
			params.put("chargenumber", mChargenumber+"");
			params.put("shopid", AppContext.getInstance().getRestaurant().getId()
					+ "");
			params.put("shopname", AppContext.getInstance().getRestaurant()
					.getShopname());
			params.put("shoptype", AppContext.getInstance().getRestaurant()
					.getShoptype()
					+ "");
			params.put("totalprice", mTotalMoney + "");
			if (mTotalCharge > 0)
			{
				params.put("charge", mTotalCharge + "");
			}
			// Reads the static flag last set by OrderInfoActivity.count(): 1 when the cart has any
			// item with ischarge 2, otherwise 0.
			params.put("pcharge", OrderInfoActivity.isPeopleToCharge + "");
			String uniqueid = PhoneUtil.getUid(this);
			params.put("uniqueid", uniqueid);
			
			// The flag is set before posting, so a repeat tap during the request is ignored.
			if(!submiting){
				submiting = true;
				AppClient.post(new URLs().getURLOrder(), params, new AsyncHttpResponseHandler()
				{
					
					@Override
					public void onStart() {
						showDialog();
						super.onStart();
					}
	
					@Override
					public void onSuccess(int statusCode, String content)
					{
						// Any reply other than the failure marker is treated as success and
						// carries the new order id.
						if (content.equals(ResponseMsg.SUBMIT_FAIL))
						{
							ToastUtil.showToast(OrderDetailActivity.this,
									"下单失败，请稍后尝试");
						} else
						{
							// 将订单详情的内容保存
							int stateInt = States.ORDER_SUBMIT_OK;
							// A first-time customer gets a reply such as isfirst&123; the part
							// after & is the order id, so content becomes 123.
							if (content.startsWith("isfirst")){
								ToastUtil.showToast(OrderDetailActivity.this, "您是第一回下单");
								String[] contentArray = content.split("&");
								content = contentArray[1];
							}
							
							// 下单成功，将东西加到常点中
							new Thread(new AddToOftenFoodRunnable(myOrders, AppContext.getInstance().getRestaurant())).start();
	
							// Start and success times are both set to now, and an empty unique id
							// is stored with the order.
							saveOrder(content, name, phone, address, remark,
									info, stateInt, TimeUtil.getNowTime(),
									TimeUtil.getNowTime(), "", AppContext
											.getInstance().getRestaurant()
											.getId(), mTotalCharge + "");
	
							// Builds the same order as an in-memory LocalOrder, so the order list
							// can receive it without reading it back from the database.
							LocalOrder newOrder = LocalOrder.loadLocalOrder(
									content, name, phone, address, remark,
									info, stateInt, TimeUtil.getNowTime(), "",
									"", TimeUtil.getNowTime(), "", AppContext
											.getInstance().getRestaurant()
											.getId(), AppContext.getInstance()
											.getRestaurant().getShopphone(),
									"", mTotalCharge + "");
	
							// 跳转到订单列表
							Intent it = new Intent(OrderDetailActivity.this,
									MyOrderActivity.class);
							it.putExtra("list", newOrder);
							// 关闭除首页外的其他所有Activity
							AppManager.getInstance().finishAllButMain();
							// Going back from the order list then returns to the home screen
							// instead of the cart or this form.
							startActivity(it);
							finish();
						}
					}
					
					@Override
					public void onFinish() {
						dismissDialog();
						// Cleared here as well as in onFailure, so a new attempt is possible after
						// any outcome.
						submiting = false;
						super.onFinish();
					}
					
					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						submiting = false;
					}
				});
			}
			
		}
	}

	private void initView()
	{

		mNameEt = (EditText) findViewById(R.id.et_name_order_detail);
		mPhoneEt = (EditText) findViewById(R.id.et_phone_order_detail);
		mAddressEt = (EditText) findViewById(R.id.et_addree_order_detail);
		mRemarkEt = (EditText) findViewById(R.id.et_remark_order_detail);

		// 判断是否已经登录，若已登录，则把相关信息填充进去
		boolean isLogin = AppContext.getInstance().isLogin(this, false);
		// A logged-in user gets the account phone and name from the stored JSON details; the
		// address is left for the default-address step below.
		if (isLogin)
		{
			String infoTemp = AppContext.getInstance().getUserDetailInfo(this,
					"");
			if (!infoTemp.equals(""))
			{
				UserInfo userInfo = JsonUtil.getUserInfo(infoTemp);
				mAccount = userInfo.getPhone();
				mNameEt.setText(userInfo.getName());
			}
			// Set even when no details were stored, which leaves the phone field empty.
			mPhoneEt.setText(mAccount);
		} else
		{
			// Guests get the & string saved by saveUserInfo. With an empty remark, e.g. n&p&a&,
			// split drops the trailing empty part and returns 3 elements, which is why the length
			// check guards temp[3].
			String user = AppContext.getInstance().getUserInfo(this, "");
			if (!user.equals(""))
			{
				String[] temp = user.split("&");
				mNameEt.setText(temp[0]);
				mPhoneEt.setText(temp[1]);
				mAddressEt.setText(temp[2]);
				if (temp.length != 3)
				{
					mRemarkEt.setText(temp[3]);
				}
			}
			else
			{
				// With no saved info, the device's own phone number is tried as the starting
				// value.
				mPhoneEt.setText(PhoneUtil.getPhoneNum(this));
			}
		}
		
		// Fills the address if it is still blank: first from the default address in the database,
		// then from the saved & string.
		if (mAddressEt.getText().toString().trim().equals(""))
		{
			// 去读取数据库，填充默认地址
			AddressItem item = DBUtil.getDefaultAddress(this);
			if (item != null)
			{
				mAddressEt.setText(item.getAddress());
			}
			else{
				// For logged-in users this is the first time the saved string is read, since the
				// branch above skipped it.
				String user = AppContext.getInstance().getUserInfo(this, "");
				if (!user.equals(""))
				{
					String[] temp = user.split("&");
					mAddressEt.setText(temp[2]);
					if (temp.length != 3)
					{
						mRemarkEt.setText(temp[3]);
					}
				}
			}
		}
	}

	/**
	 * Closes the form without saving; details are stored locally only on a valid submit.
	 */
	public void btnClick(View view)
	{
		finish();
	}

	/**
	 * Adds the restaurant phone from AppContext and an empty field before delegating to
	 * DBUtil.saveOrder.
	 */
	private void saveOrder(String orderid, String username, String userphone,
			String address, String remark, String orderinfo, int state,
			String starttime, String successtime, String uniqueid, int shopid,
			String totalCharge)
	{
		DBUtil.saveOrder(this, orderid, username, userphone, address, remark,
				orderinfo, state, starttime, successtime, uniqueid, shopid,
				AppContext.getInstance().getRestaurant().getShopphone(), "",
				totalCharge);
	}
	
	/**
	 * Copies the submitted items and restaurant into the frequent-foods store off the main thread;
	 * as an inner class it holds the activity, which serves as the context.
	 */
	class AddToOftenFoodRunnable implements Runnable{
		
		private List<OrderInfo> foods;
		
		private Restaurant res;
		
		public AddToOftenFoodRunnable(List<OrderInfo> orders,Restaurant res){
			this.foods = orders;
			this.res = res;
		}

		@Override
		public void run() {
			DBUtil.addOftenFoods(OrderDetailActivity.this, foods,res);
		}
		
	}
}
