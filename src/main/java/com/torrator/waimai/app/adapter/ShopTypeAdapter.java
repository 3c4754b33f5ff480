/*
 * Lists shop type names, hiding each row's sort icon. Rows whose index is true in the shared
 * BeginOrderActivity.typecheck list get the selected text colour and a visible checked icon. That
 * list must have at least as many entries as the data.
 */
package com.torrator.waimai.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torrator.waimai.R;
import com.torrator.waimai.app.entity.ShopType;
import com.torrator.waimai.app.order.BeginOrderActivity;

import java.util.List;

/**
 * 商家类型, 选中的类型按BeginOrderActivity.typecheck标出
 */
public class ShopTypeAdapter extends BaseAdapter {
	private Context context;
	private List<ShopType> datas;
	private LayoutInflater inflater;

	public ShopTypeAdapter(Context tContext, List<ShopType> tlist) {
		this.context = tContext;
		this.datas = tlist;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * 替换数据, 之后调用notifyDataSetChanged
	 */
	public void setDatas(List<ShopType> datas) {
		this.datas = datas;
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

	public View getView(int position, View tconvertView, ViewGroup parent) {
		// A fresh row is inflated on every call and the convert view is ignored, so the checked
		// style never carries over from a recycled row.
		View view = inflater.inflate(R.layout.item_sort, null);
		TextView tvName = (TextView) view.findViewById(R.id.sort_name);
		tvName.setText(datas.get(position).getTypename());
		view.findViewById(R.id.iv_sort_icon).setVisibility(View.GONE);
		// Indexed by position, so typecheck must stay aligned with datas after setDatas.
		if (BeginOrderActivity.typecheck.get(position)) {
			tvName.setTextColor(context.getResources().getColor(R.color.color_type_selected));
			view.findViewById(R.id.icon_checked).setVisibility(View.VISIBLE);
		}
		return view;
	}
}
