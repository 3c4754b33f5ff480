/*
 * Lists recommendation entries, each shown as one line of text: a food name, or a restaurant name
 * when the entry carries no food. setDatas only swaps the backing list reference and does not
 * refresh the view itself.
 */
package com.torrator.waimai.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torrator.waimai.R;
import com.torrator.waimai.app.entity.Food;
import com.torrator.waimai.app.entity.Shake;

import java.util.List;

public class RecommendAdapter extends BaseAdapter {

	private List<Shake> datas;
	private LayoutInflater inflater;

	public void setDatas(List<Shake> datas) {
		this.datas = datas;
	}

	public RecommendAdapter(Context tcontext, List<Shake> tdatas) {
		this.datas = tdatas;
		inflater = (LayoutInflater) tcontext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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

	/**
	 * A new row is inflated on each call; an entry with a null food falls back to
	 * getRes().getShopname(), so such an entry needs a non-null restaurant.
	 */
	public View getView(int position, View tconvertView, ViewGroup parent) {
		HolderView holder = new HolderView();
		View view = inflater.inflate(R.layout.recommend, null);
		holder.tvName = (TextView) view.findViewById(R.id.recommendname);
		Food food = datas.get(position).getFood();
		if (food == null) {
			holder.tvName.setText(datas.get(position).getRes().getShopname());
		} else {
			holder.tvName.setText(food.getFoodname());
		}
		view.setTag(holder);
		return view;
	}

	static class HolderView {
		TextView tvName;
	}
}
