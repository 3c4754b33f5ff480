/*
 * Shows sort options, each with a name and an icon resource id taken from its Sort entry.
 * Selection state is not kept in this adapter. Instead, the static BeginOrderActivity.sortcheck,
 * read by row position, decides which rows get the selected text colour and the check mark.
 */
package com.torrator.waimai.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrator.waimai.R;
import com.torrator.waimai.app.entity.Sort;
import com.torrator.waimai.app.order.BeginOrderActivity;

import java.util.List;

public class SortAdapter extends BaseAdapter {
	private Context context;
	private List<Sort> datas;
	private LayoutInflater inflater;

	public SortAdapter(Context tContext, List<Sort> tlist) {
		this.context = tContext;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.datas = tlist;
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
		ViewHolder viewholder = new ViewHolder();
		View view = inflater.inflate(R.layout.item_sort, null);
		viewholder.tvName = (TextView) view.findViewById(R.id.sort_name);
		viewholder.ivChecked = (ImageView) view.findViewById(R.id.icon_checked);
		viewholder.ivIcon=(ImageView) view.findViewById(R.id.iv_sort_icon);

		viewholder.tvName.setText(datas.get(position).getName());
		viewholder.ivIcon.setImageResource(datas.get(position).getImageid());
		// Only the selected case is styled; unselected rows keep the layout defaults because each
		// call inflates a new view, so no earlier highlight carries over.
		if (BeginOrderActivity.sortcheck.get(position)) {
			viewholder.tvName.setTextColor(context.getResources().getColor(
					R.color.color_type_selected));
			viewholder.ivChecked.setVisibility(View.VISIBLE);
		}
		view.setTag(viewholder);
		return view;
	}

	static class ViewHolder {
		TextView tvName;
		ImageView ivChecked;
		ImageView ivIcon;
	}
}
