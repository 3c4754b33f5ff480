/*
 * Adapter for a list of favourite foods: each row shows the Favorite's food name, shop name and
 * price, with the sales count filled in but hidden. Rows are inflated fresh on every getView call,
 * and convertView is not reused.
 */
package com.torrator.waimai.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torrator.waimai.R;
import com.torrator.waimai.app.entity.Favorite;
import com.torrator.waimai.app.entity.Food;

import java.util.List;

/**
 * @ClassName FavAdapter
 * @Description 收藏页面适配器
 * 
 */
public class FavAdapter extends BaseAdapter {

	private List<Favorite> datas;
	private LayoutInflater mInflater;
	private Context context;

	/**
	 * This only replaces the list reference; the list updates after notifyDataSetChanged is
	 * called.
	 */
	public void setDatas(List<Favorite> datas) {
		this.datas = datas;
	}

	public FavAdapter(Context context, List<Favorite> datas) {
		this.context = context;
		this.datas = datas;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// datas must be non-null; an empty list produces no rows.
		return datas.size();
	}

	@Override
	public Object getItem(int arg0) {
		return datas.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int position, View arg1, ViewGroup arg2) {

		final ViewHolder holder = new ViewHolder();
		final View view = mInflater.inflate(R.layout.item_fav_layout, null);
		holder.tvName = (TextView) view.findViewById(R.id.tv_name_fav);
		holder.tvShopName = (TextView) view.findViewById(R.id.tv_shop_name_fav);
		holder.tvCount = (TextView) view.findViewById(R.id.tv_count_fav);
		holder.tvPrice = (TextView) view.findViewById(R.id.tv_price_fav);

		Food food = datas.get(position).getFood();
		holder.tvName.setText(food.getFoodname());
		holder.tvShopName.setText("餐厅：" + food.getShopname());
		holder.tvCount.setText("销量：" + food.getSellsum());
		// The sales text is set before the view is hidden, so making the view visible again is
		// enough to show sales.
		holder.tvCount.setVisibility(View.GONE);
		holder.tvPrice.setText("￥" + food.getPrice());

		view.setTag(holder);
		return view;
	}

	static class ViewHolder {
		TextView tvName;
		TextView tvShopName;
		TextView tvCount;
		TextView tvPrice;
	}

}
