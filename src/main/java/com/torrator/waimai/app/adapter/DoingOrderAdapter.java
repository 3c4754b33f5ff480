/*
 * Feeds a list view of in-progress orders, one row per LocalOrder. getView builds each row from
 * scratch: it parses the order's item JSON, fills in shop, phone, address and remark, sums item
 * counts and prices, adds any delivery charge, and hands the items to a nested ShopDetailAdapter.
 * showTimeLine colours up to four progress stages from the order's state. A pair of ShowListener
 * objects lets the user expand or collapse the item detail.
 */
package com.torrator.waimai.app.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torrator.waimai.R;
import com.torrator.waimai.app.entity.LocalOrder;
import com.torrator.waimai.app.entity.OrderInfo;
import com.torrator.waimai.app.utils.ExpandAnimation;
import com.torrator.waimai.app.utils.JsonUtil;
import com.torrator.waimai.app.utils.PhoneUtil;
import com.torrator.waimai.app.utils.States;
import com.torrator.waimai.app.view.LdListView;

import java.util.ArrayList;
import java.util.List;

public class DoingOrderAdapter extends BaseAdapter {
	private Context mContext;
	private List<LocalOrder> mDatas;
	private LayoutInflater mInflater;

	/**
	 * This only swaps the list reference; call notifyDataSetChanged afterwards so the list queries
	 * getCount and getView again.
	 */
	public void setmDatas(List<LocalOrder> mDatas) {
		this.mDatas = mDatas;
	}

	public DoingOrderAdapter(Context mContext, List<LocalOrder> mDatas) {
		super();
		this.mContext = mContext;
		this.mDatas = mDatas;
		this.mInflater = (LayoutInflater) this.mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return mDatas.size();
	}

	@Override
	public Object getItem(int arg0) {
		return mDatas.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		// convertView is not reused, so every row is inflated fresh and starts from the layout's
		// default texts and visibilities; that is why the remark and charge sections only ever
		// need to be made visible, never hidden again.
		View view = mInflater.inflate(R.layout.item_my_doing_order, null);

		final ViewHolder holder = new ViewHolder();

		holder.tvShop = (TextView) view.findViewById(R.id.tv_doing_shopname);
		holder.tvPhone = (TextView) view.findViewById(R.id.tv_doing_phone);
		holder.tvOrderId = (TextView) view.findViewById(R.id.tv_doing_orderid);
		holder.tvTotal = (TextView) view
				.findViewById(R.id.tv_my_doing_order_total);
		holder.tvAddress = (TextView) view
				.findViewById(R.id.tv_my_doing_order_address);
		holder.lvInfo = (LdListView) view.findViewById(R.id.lv_info);
		holder.ivShow = (ImageButton) view.findViewById(R.id.iv_doing_show);
		holder.ivHide = (ImageButton) view.findViewById(R.id.iv_doing_hide);
		holder.lldetail = (LinearLayout) view.findViewById(R.id.ll_doing_detail);
		holder.tvItemTotalFen = (TextView) view
				.findViewById(R.id.tv_order_total_count);
		holder.tvItemTotalPrice = (TextView) view
				.findViewById(R.id.tv_order_all_price);
		holder.llRemark = (LinearLayout) view
				.findViewById(R.id.ll_remark);
		holder.tvRemark = (TextView) view
				.findViewById(R.id.tv_extra_msg_order_detail);
		holder.tvTotalCharge=(TextView)view.findViewById(R.id.tv_order_charge_price);
		holder.mllCharege=(LinearLayout)view.findViewById(R.id.ll_charge_info_detial);
		// The four description and time views and the seven state views are stored in on-screen
		// order, because showTimeLine addresses them by index.
		holder.stateDesc = new ArrayList<TextView>();
		holder.stateDesc.add((TextView)view.findViewById(R.id.doing_desc_1));
		holder.stateDesc.add((TextView)view.findViewById(R.id.doing_desc_2));
		holder.stateDesc.add((TextView)view.findViewById(R.id.doing_desc_3));
		holder.stateDesc.add((TextView)view.findViewById(R.id.doing_desc_4));
		
		holder.stateTime = new ArrayList<TextView>();
		holder.stateTime.add((TextView)view.findViewById(R.id.doing_time_1));
		holder.stateTime.add((TextView)view.findViewById(R.id.doing_time_2));
		holder.stateTime.add((TextView)view.findViewById(R.id.doing_time_3));
		holder.stateTime.add((TextView)view.findViewById(R.id.doing_time_4));
		
		holder.views = new ArrayList<View>();
		holder.views.add(view.findViewById(R.id.state_1));
		holder.views.add(view.findViewById(R.id.state_2));
		holder.views.add(view.findViewById(R.id.state_3));
		holder.views.add(view.findViewById(R.id.state_4));
		holder.views.add(view.findViewById(R.id.state_5));
		holder.views.add(view.findViewById(R.id.state_6));
		holder.views.add(view.findViewById(R.id.state_7));

		// The nested adapter starts with an empty list and receives the parsed items further down,
		// after the totals are computed.
		List<OrderInfo> detailDatas = new ArrayList<OrderInfo>();
		final ShopDetailAdapter detailAdpate = new ShopDetailAdapter(mContext,
				detailDatas);
		holder.lvInfo.setAdapter(detailAdpate);

		final LocalOrder order = mDatas.get(position);
		// tempdatas and tempOrderInfo are parsed from the same getOrderinfo string: the first
		// supplies the shop name and the totals loop, the second the null check and the nested
		// list.
		List<OrderInfo> tempdatas = JsonUtil.getOrderInfosFromJson(order
				.getOrderinfo());
		final String id = order.getOrderid();
		
		showTimeLine(holder.stateDesc, holder.stateTime, holder.views, order);

		// The shop name comes from the first item's food, so the order JSON must hold at least one
		// item.
		holder.tvShop.setText("餐馆:" + tempdatas.get(0).getFond().getShopname());
		// The phone number is underlined through HTML, and tapping it passes the number to
		// PhoneUtil.tell.
		holder.tvPhone.setText(Html.fromHtml("<u>"+order.getShopphone()+"</u>"));
		final String phone = order.getShopphone();
		holder.tvPhone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PhoneUtil.tell(mContext, phone);
			}
		});
		holder.tvOrderId.setText("单号:" + id);
		holder.tvAddress.setText("配送地址:" + order.getAddress());

		// The remark row appears only for a non-null, non-empty remark.
		if (!(order.getRemark()==null)&&!order.getRemark().equals(""))
		{
			holder.llRemark.setVisibility(View.VISIBLE);
			holder.tvRemark.setText("备注:"+order.getRemark());
		}

		List<OrderInfo> tempOrderInfo = JsonUtil
				.getOrderInfosFromJson(order.getOrderinfo());

		detailDatas.clear();
		int totalFen = 0;
		double allPrice = 0;
		if (tempOrderInfo != null) {

			// Each item adds its count to totalFen and count × unit price to allPrice; for
			// example, 2 × "12.5" plus 1 × "8" gives 3 份 and 33.0. A non-numeric price makes
			// parseDouble throw out of getView.
			for (OrderInfo myOrder : tempdatas) {
				totalFen += myOrder.getSum();
				allPrice += myOrder.getSum()
						* Double.parseDouble(myOrder.getFond().getPrice());
			}

			holder.tvItemTotalFen.setText(totalFen + "份");
			holder.tvItemTotalPrice.setText("￥" + allPrice);
			detailDatas = tempOrderInfo;
		}
		// This line shows the item-only totals; it is overwritten below when a positive delivery
		// charge is present.
		holder.tvTotal.setText("合计:" + totalFen + "份  " + allPrice + "元");

		// 处理外送费
		String chargeTemp=order.getTotalCharge();
		// A charge above zero reveals the charge row and adds the charge to both totals; for
		// example, 33.0 plus "3" shows 36.0. A zero, negative or unparsable charge leaves the
		// item-only totals, and the parse error is swallowed.
		if(chargeTemp!=null){
			try {
				double charge=Double.parseDouble(chargeTemp);
				if(charge>0){
					holder.mllCharege.setVisibility(View.VISIBLE);
					holder.tvTotalCharge.setText("￥"+order.getTotalCharge());
					double temptotal=allPrice+charge;
					holder.tvTotal.setText("合计:" + totalFen + "份  " + temptotal + "元");
					holder.tvItemTotalPrice.setText("￥" + temptotal);
				}
			} catch (Exception e) {
			}
		}

		// Gives the nested adapter the parsed list, or the cleared empty list when parsing
		// returned null, then redraws it.
		detailAdpate.setmDatas(detailDatas);
		detailAdpate.notifyDataSetChanged();

		// The two listeners share one detail layout with their roles swapped: clicking show hides
		// itself and reveals hide, and clicking hide does the reverse.
		holder.ivShow.setOnClickListener(new ShowListener(holder.lldetail,
				holder.ivShow, holder.ivHide));
		holder.ivHide.setOnClickListener(new ShowListener(holder.lldetail,
				holder.ivHide, holder.ivShow));

		view.setTag(holder);

		return view;
	}

	/**
	 * Keeps characters 5 to 15 of the timestamp string; null yields an empty string, and a string
	 * shorter than 16 characters throws StringIndexOutOfBoundsException.
	 */
	private String getTime(String time) {
		
		return time != null ? time.substring(5,16) : "";
	}

	class ShowListener implements View.OnClickListener {

		private LinearLayout detailLayout;
		private ImageButton buttonToHide;
		private ImageButton buttonToShow;

		public ShowListener(LinearLayout detailLayout, ImageButton buttonToHide,
				ImageButton buttonToShow) {
			this.detailLayout = detailLayout;
			this.buttonToHide = buttonToHide;
			this.buttonToShow = buttonToShow;
		}

		/**
		 * Only the button swap happens here; what the animation does to the layout, and what the
		 * value 200 means, is decided by ExpandAnimation.
		 */
		@Override
		public void onClick(View v) {
			buttonToHide.setVisibility(View.GONE);
			buttonToShow.setVisibility(View.VISIBLE);
			ExpandAnimation animation = new ExpandAnimation(detailLayout, 200);
			detailLayout.startAnimation(animation);
		}
	}

	/**
	 * Holds the row's views for setTag; because rows are not recycled, nothing here reads it back.
	 */
	static class ViewHolder {
		TextView tvShop;
		TextView tvPhone;
		TextView tvOrderId;
		TextView tvTotal;
		TextView tvAddress;
		LdListView lvInfo;
		ImageButton ivShow;
		ImageButton ivHide;
		LinearLayout lldetail;
		TextView mSubmitTime;
		TextView mSubmitOk;
		View mSubmitState;
		TextView tvItemTotalFen;
		TextView tvItemTotalPrice;
		LinearLayout llRemark;
		TextView tvRemark;
		TextView tvTotalCharge;
		LinearLayout mllCharege;
		List<TextView> stateDesc;
		List<TextView> stateTime;
		List<View> views;
	}
	
	/**
	 * Each stage check is independent, so a later state also paints every earlier stage whose
	 * condition it meets, relying on the ordering of the States constants. Stage two also fires
	 * for the shop-refused and service-cancelled states and relabels its description for them.
	 * Indices 1, 3 and 5 of views get the active line drawable, while 0, 2, 4 and 6 get the stage
	 * marker drawables.
	 */
	private void showTimeLine(List<TextView> stateDesc, List<TextView> stateTime, List<View> views, LocalOrder lo) {
		int state = lo.getState();
		if(state >= States.KEFU_CANCEL) {
			stateDesc.get(0).setTextColor(mContext.getResources().getColor(R.color.color_item_order_price));
			stateTime.get(0).setTextColor(mContext.getResources().getColor(R.color.color_item_order_price));
			stateTime.get(0).setText(getTime(lo.getStarttime()));
			views.get(0).setBackgroundResource(R.drawable.active_one);
		}
		if(state >= States.ORDER_SHOP_OK||state==States.ORDER_SHOP_NO||state==States.KEFU_CANCEL) {
			if(state==States.ORDER_SHOP_NO)
				stateDesc.get(1).setText("餐厅取消");
			else if(state==States.KEFU_CANCEL)
				stateDesc.get(1).setText("客服取消");
			stateDesc.get(1).setTextColor(mContext.getResources().getColor(R.color.color_item_order_price));
			stateTime.get(1).setTextColor(mContext.getResources().getColor(R.color.color_item_order_price));
			stateTime.get(1).setText(getTime(lo.getRespontime()));
			views.get(1).setBackgroundResource(R.drawable.time_line_active);
			views.get(2).setBackgroundResource(R.drawable.active_two);
		}
		if(state >= States.ORDER_DOING) {
			stateDesc.get(2).setTextColor(mContext.getResources().getColor(R.color.color_item_order_price));
			stateTime.get(2).setTextColor(mContext.getResources().getColor(R.color.color_item_order_price));
			stateTime.get(2).setText(getTime(lo.getDoingtime()));
			views.get(3).setBackgroundResource(R.drawable.time_line_active);
			views.get(4).setBackgroundResource(R.drawable.active_two);
		}
		if(state >= States.ORDER_FINISH) {
			stateDesc.get(3).setTextColor(mContext.getResources().getColor(R.color.color_item_order_price));
			stateTime.get(3).setTextColor(mContext.getResources().getColor(R.color.color_item_order_price));
			stateTime.get(3).setText(getTime(lo.getSuccesstime()));
			views.get(5).setBackgroundResource(R.drawable.time_line_active);
			views.get(6).setBackgroundResource(R.drawable.active_one_fan);
		}
	}
}
