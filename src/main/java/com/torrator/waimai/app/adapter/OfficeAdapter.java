/*
 * Lists Office names as rows of item_layout and gives them grouped-list backgrounds. A single
 * office gets a fully rounded background, the first row a top cap, the last row a bottom cap, and
 * rows in between a plain rectangle. Each background depends on both the position and
 * datas.size(), so after setDatas the list has to be redrawn for edges to match.
 */
package com.torrator.waimai.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torrator.waimai.R;
import com.torrator.waimai.app.entity.Office;

import java.util.List;

public class OfficeAdapter extends BaseAdapter {
	private List<Office> datas;
	private Context context;
	private LayoutInflater flater;

	public void setDatas(List<Office> datas) {
		this.datas = datas;
	}

	public OfficeAdapter(Context context, List<Office> datas) {
		this.context = context;
		flater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.datas = datas;
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = flater.inflate(R.layout.item_layout, null);
		ViewHolder holder = new ViewHolder();
		holder.btnOffice = (TextView) view.findViewById(R.id.btn_item_office);

		holder.btnOffice.setText(datas.get(position).getOfficename());

		// The three size cases work like this. With one item, the row is fully rounded. With two
		// items, positions 0 and 1 get the top and bottom caps. With five items, positions 0 and 4
		// get caps and positions 1 to 3 get list_rect_selector.
		if (datas.size() == 1) {
			setBackgroundDrawable(view, R.drawable.list_round_selector);
		} else if (datas.size() == 2) {
			if (position == 0) {
				setBackgroundDrawable(view, R.drawable.list_top_selector);
			} else if (position == datas.size() - 1) {
				setBackgroundDrawable(view, R.drawable.list_bottom_selector);
			}
		} else {
			if (position == 0) {
				setBackgroundDrawable(view, R.drawable.list_top_selector);
			} else if (position == datas.size() - 1) {
				setBackgroundDrawable(view, R.drawable.list_bottom_selector);
			} else {
				setBackgroundDrawable(view, R.drawable.list_rect_selector);
			}
		}

		view.setTag(holder);

		return view;
	}

	/**
	 * Loads the drawable through the adapter's context resources and applies it with the
	 * deprecated background setter, which the annotation suppresses.
	 */
	@SuppressWarnings("deprecation")
	private void setBackgroundDrawable(View view, int resID) {
		view.setBackgroundDrawable(context.getResources().getDrawable(
				resID));
	}

	/**
	 * Holds the office name view and is attached as the row tag.
	 */
	static class ViewHolder {
		TextView btnOffice;
	}
}
