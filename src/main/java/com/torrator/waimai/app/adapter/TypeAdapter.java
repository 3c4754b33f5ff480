/*
 * Shows category names as rows and shades the currently chosen one with the type_item_press
 * colour. The isFoodType flag picks where the current choice comes from: FoodActivity.nowType,
 * compared with the row text, or BeginOrderActivity.nowType, an int code mapped to a fixed label.
 */
package com.torrator.waimai.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torrator.waimai.R;
import com.torrator.waimai.app.food.FoodActivity;
import com.torrator.waimai.app.order.BeginOrderActivity;

import java.util.List;

public class TypeAdapter extends BaseAdapter {
	private Context context;
	private List<String> datas;
	private LayoutInflater inflater;
	private boolean isFoodType;

	public TypeAdapter(Context tContext, List<String> tlist, boolean isFoodType) {
		this.context = tContext;
		this.datas = tlist;
		inflater = LayoutInflater.from(context);
		this.isFoodType = isFoodType;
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
		ViewHolder vh = new ViewHolder();
		View view = inflater.inflate(R.layout.item_type, null);
		vh.tvName = (TextView) view.findViewById(R.id.type_name);
		vh.tvName.setText(datas.get(position));
		// Food mode matches the row text by string equality, so every row whose label equals
		// nowType is shaded if labels repeat.
		if (isFoodType) {
			if (FoodActivity.nowType.equals(datas.get(position))) {
				view.setBackgroundResource(R.color.type_item_press);
			}
		} else {
			// Codes 0 to 3 map to "全部", "快餐", "饮品" and "粉面"; for example, code 2 shades only the
			// row reading "饮品", and any other code shades nothing.
			switch (BeginOrderActivity.nowType) {

			case 0:
				if (datas.get(position).equals("全部")) {
					view.setBackgroundResource(R.color.type_item_press);
				}
				break;
			case 1:
				if (datas.get(position).equals("快餐")) {
					view.setBackgroundResource(R.color.type_item_press);
				}
				break;
			case 2:
				if (datas.get(position).equals("饮品")) {
					view.setBackgroundResource(R.color.type_item_press);
				}
				break;
			case 3:
				if (datas.get(position).equals("粉面")) {
					view.setBackgroundResource(R.color.type_item_press);
				}
				break;
			}
		}

		view.setTag(vh);
		return view;
	}

	static class ViewHolder {
		TextView tvName;
	}
}
