/*
 * Builds restaurant list rows showing the name, rating stars, a bucketed distance label,
 * minimum-order text, average delivery time and a logo loaded through ImageUtil. Opening time,
 * checked with TimeUtil.isOpenTime, and online state decide whether a closed badge appears. They
 * also decide whether the distance text is replaced by a status message.
 */
package com.torrator.waimai.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.torrator.waimai.R;
import com.torrator.waimai.app.entity.Restaurant;
import com.torrator.waimai.app.utils.ImageUtil;
import com.torrator.waimai.app.utils.TimeUtil;

import java.util.List;

public class RestaurantAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflater;

	private ImageUtil imageUtil;
	private List<Restaurant> datas;

	public void setDatas(List<Restaurant> datas) {
		this.datas = datas;
	}

	public RestaurantAdapter(Context context, List<Restaurant> datas) {
		this.mContext = context;
		this.datas = datas;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// One ImageUtil instance is created here and reused to load every row's logo.
		imageUtil = new ImageUtil(context, "torrator/Cache/pic/banner",
				R.drawable.no_pic, R.drawable.no_pic, 480, 487, 0);
	}

	public int getCount() {
		return datas.size();
	}

	public Object getItem(int position) {
		return datas.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = new ViewHolder();
		View v = mInflater.inflate(R.layout.item_restaurant_layout,
				null);
		holder.ivLogo = (ImageView) v
				.findViewById(R.id.iv_logo_item_lv_begin_order);
		holder.ivNoTime = (ImageView) v
				.findViewById(R.id.iv_no_time_item_lv_begin_order);
		holder.tvName = (TextView) v
				.findViewById(R.id.tv_name_item_lv_begin_order);
		holder.tvDistance = (TextView) v
				.findViewById(R.id.tv_distance_item_lv_begin_order);
		holder.tvLimit = (TextView) v
				.findViewById(R.id.tv_limit_item_lv_begin_order);
		holder.tvAverageTime = (TextView) v
				.findViewById(R.id.tv_averagetime_item_lv_begin_order);
		holder.llFrame=(LinearLayout) v.findViewById(R.id.rest_item_frame);
		
		/*评分*/
		holder.ratingBar=(RatingBar) v.findViewById(R.id.ratingBar);
		Restaurant rest = datas.get(position);
		holder.tvName.setText(rest.getShopname());
		
		// The score is applied only when it is non-empty, and it must be integer text because
		// Integer.parseInt throws on anything else; the number sets how many stars are shown.
		if(rest.getMyscore()!=null&&!rest.getMyscore().equals("")){
			holder.ratingBar.setNumStars(Integer.parseInt(rest.getMyscore()));
		}
		
		String dis;
		// Distance in metres is bucketed into labels, for example 500 or less gives "500米内", 1200
		// gives "1.5公里内", and anything above 1500 gives "2公里内".
		if(rest.getDistance()<=500){
			dis="500米内";
		}else if(rest.getDistance()>500&&rest.getDistance()<=1000){
			dis="1公里内";
		}else if(rest.getDistance()>1000&&rest.getDistance()<=1500){
			dis="1.5公里内";
		}else{
			dis="2公里内";
		}
		// With a limit, the limit goes into tvLimit and the distance moves to tvDistance; without
		// one, the distance label takes tvLimit's place.
		if(rest.getLimit()!=null&&!rest.getLimit().equals("")){
			holder.tvLimit.setText(rest.getLimit());
			holder.tvDistance.setText("距离："+dis);
		}else{
			holder.tvLimit.setText("距离："+dis);
		}
		holder.tvAverageTime.setText("平均"+rest.getAveragetime()+"分送达");
		imageUtil.display("http://www.takeout.example:8080/shop/"+rest.getShoplogo(),holder.ivLogo);
		
		// The badge shows when the shop is outside opening time or offline; the two checks below
		// then overwrite tvDistance, and the offline check runs last so its message wins when both
		// apply.
		if(!TimeUtil.isOpenTime(rest.getOpentime())||!rest.isIsonline()){
			holder.ivNoTime.setBackgroundResource(R.drawable.out_of_time);
			holder.ivNoTime.setVisibility(View.VISIBLE);
		}
		if(!TimeUtil.isOpenTime(rest.getOpentime())){
			holder.tvDistance.setText("不在送餐时间");
		}
		//不在线显示
		if(!rest.isIsonline()){
			holder.tvDistance.setText("餐厅不在线");
		}
		v.setTag(holder);
		return v;
	}

	static class ViewHolder {
		ImageView ivLogo;
		ImageView ivNoTime;
		TextView tvName;
		TextView tvDistance;
		TextView tvLimit;
		TextView tvAverageTime;
		LinearLayout llFrame;
		RatingBar ratingBar;
	}
}
