/*
 * Renders night-snack menu rows from a list of Food items, using the same item_menu_layout as the
 * regular menu. Each row shows the name, the sales count, a price string with '&' shown as '/',
 * and a hot icon when priority exceeds 1000. Foods whose danwei lists units also get up to four
 * unit buttons, each showing a unit with its matching price. Selection look and chosen-option text
 * are read from static collections indexed by row position. Those collections belong to the
 * night-snack screen or its search screen, so they must line up with mDatas.
 */
package com.torrator.waimai.app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torrator.waimai.R;
import com.torrator.waimai.app.entity.Food;
import com.torrator.waimai.app.nightsnack.NightSnackActivity;
import com.torrator.waimai.app.nightsnack.SearchFoodActivity;

import java.util.List;

/**
 * Menu adapter for night snacks. When fromMenu is true, selection state comes from NightSnackActivity;
 * when false, it comes from SearchFoodActivity.
 */
public class NightSnackAdapter extends BaseAdapter {
	private List<Food> mDatas;
	private LayoutInflater mInflater;
	private Context mContext;
	private boolean fromMenu = false;

	/**
	 * Replaces only the list reference, and the position-keyed selection collections are not
	 * adjusted to match.
	 */
	public void setmDatas(List<Food> mDatas) {
		this.mDatas = mDatas;
	}

	public NightSnackAdapter(Context context, List<Food> datas, boolean fromMenu) {
		mContext = context;
		mDatas = datas;
		this.fromMenu = fromMenu;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return mDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int id) {
		return id;
	}

	@Override
	public View getView(int positon, View convertView, ViewGroup parent) {
		ViewHolder holder = new ViewHolder();
		View view = mInflater.inflate(R.layout.item_menu_layout, null);
		holder.tvName = (TextView) view.findViewById(R.id.tv_name_menu);
		holder.tvCount = (TextView) view.findViewById(R.id.tv_count_menu);
		holder.tvPrice = (TextView) view.findViewById(R.id.tv_price_menu);
		holder.tvChooseWhat = (TextView) view
				.findViewById(R.id.tv_choose_what_menu);
		holder.foodinfoll = (LinearLayout) view
				.findViewById(R.id.ll_item_content_food);
		holder.ivHot = (ImageView) view.findViewById(R.id.ivhot);
		Food tempFood = mDatas.get(positon);
		holder.tvName.setText(tempFood.getFoodname());
		// The sales text is the sellcount resource string with the raw sell sum appended.
		holder.tvCount.setText(mContext.getResources().getString(
				R.string.sellcount)
				+ tempFood.getSellsum());
		holder.ivChecked = (ImageView) view
				.findViewById(R.id.iv_food_checked);

		String price = tempFood.getPrice();
		String danwei = tempFood.getDanwei();

		// Priority above 1000 reveals the hot icon; lower values leave the layout default
		// untouched.
		if (tempFood.getPriority() > 1000) {
			holder.ivHot.setVisibility(View.VISIBLE);
		}

		// Units and prices split on '&' and pair by index: danwei "cup&bowl" with price "6&9"
		// gives "cup(￥6)" and "bowl(￥9)". If price has fewer parts than danwei, reading arrPrice
		// fails.
		if (!TextUtils.isEmpty(danwei)) {
			holder.typell = (LinearLayout) view
					.findViewById(R.id.ll_item_type_food);

			String[] arrDanwei = danwei.split("&");
			String[] arrPrice = price.split("&");

			// Buttons exist only for indexes 0 through 3, so any unit after the fourth is not
			// shown.
			for (int i = 0; i < arrDanwei.length; i++) {
				if (i == 0) {
					holder.btnType1 = (Button) view
							.findViewById(R.id.btn_type_one_food);
					holder.btnType1.setText(arrDanwei[i] + "(￥" + arrPrice[i]
							+ ")");
					holder.btnType1.setVisibility(View.VISIBLE);

				}

				if (i == 1) {
					holder.btnType2 = (Button) view
							.findViewById(R.id.btn_type_two_food);
					holder.btnType2.setText(arrDanwei[i] + "(￥" + arrPrice[i]
							+ ")");
					holder.btnType2.setVisibility(View.VISIBLE);
				}
				if (i == 2) {
					holder.btnType3 = (Button) view
							.findViewById(R.id.btn_type_three_food);
					holder.btnType3.setText(arrDanwei[i] + "(￥" + arrPrice[i]
							+ ")");
					holder.btnType3.setVisibility(View.VISIBLE);
				}
				if (i == 3) {
					holder.btnType4 = (Button) view
							.findViewById(R.id.btn_type_four_food);
					holder.btnType4.setText(arrDanwei[i] + "(￥" + arrPrice[i]
							+ ")");
					holder.btnType4.setVisibility(View.VISIBLE);
				}

			}

		}

		// The summary price joins all unit prices with '/', for example "6/9" after the money
		// prefix.
		holder.tvPrice.setText(mContext.getResources()
				.getString(R.string.money)
				+ price.replace("&", "/"));
		// The flags are looked up by the same position as mDatas, so the chosen screen's
		// collection needs an entry for each displayed row.
		if (fromMenu) {
			if (NightSnackActivity.mSelTags.get(positon)) {
				// With units present, only the ll_item_content_food block is tinted; without
				// units, the whole row view is tinted.
				if (!TextUtils.isEmpty(danwei)) {
					holder.foodinfoll.setBackgroundResource(R.color.item_selected_color);
				} else {
					view.setBackgroundResource(R.color.item_selected_color);
				}
				
				holder.ivChecked.setVisibility(View.VISIBLE);
				String strChooseWhat = NightSnackActivity.mSelWhat
						.get(positon);
				// The chosen-option label is overwritten only with non-empty text.
				if (!TextUtils.isEmpty(strChooseWhat)) {
					holder.tvChooseWhat.setText(strChooseWhat);
				}
			} else {
				// Not selected means clearing the content block background and hiding the check
				// mark.
				holder.foodinfoll.setBackgroundResource(0);
				holder.ivChecked.setVisibility(View.GONE);
			}
		} else {
			// Mirrors the branch above using the night-snack search screen's static state.
			if (SearchFoodActivity.mSelTags.get(positon)) {
				if (!TextUtils.isEmpty(danwei)) {
					holder.foodinfoll.setBackgroundResource(R.color.item_selected_color);
				} else {
					view.setBackgroundResource(R.color.item_selected_color);
				}
				holder.ivChecked.setVisibility(View.VISIBLE);
				String strChooseWhat = SearchFoodActivity.mSelWhat
						.get(positon);
				if (!TextUtils.isEmpty(strChooseWhat)) {
					holder.tvChooseWhat.setText(strChooseWhat);
				}
			} else {
				holder.foodinfoll.setBackgroundResource(0);
				holder.ivChecked.setVisibility(View.GONE);
			}
		}

		view.setTag(holder);

		return view;
	}

	/**
	 * Widget cache stored as the row tag; unit buttons beyond the unit count stay as laid out.
	 */
	static class ViewHolder {
		TextView tvName;
		TextView tvCount;
		TextView tvPrice;
		TextView tvChooseWhat;
		ImageView ivChecked;
		LinearLayout typell;
		Button btnType1;
		Button btnType2;
		Button btnType3;
		Button btnType4;
		LinearLayout foodinfoll;
		ImageView ivHot;
	}
}
