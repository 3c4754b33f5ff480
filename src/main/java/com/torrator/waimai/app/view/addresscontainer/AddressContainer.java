/*
 * Vertical list of address rows built in two steps: addItem only queues AddressItem entries, and
 * commit inflates one row for each queued entry into the inner container, so nothing appears
 * before commit. Each row's delete button, edit button and default radio button report the row's
 * position, stored as the row view's tag, to the listeners set by setClickListener and
 * setDefaultChangeListener. clear empties both the queue and the shown rows. Calling commit twice
 * without clear adds every row again.
 */
package com.torrator.waimai.app.view.addresscontainer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.torrator.waimai.R;

import java.util.ArrayList;
import java.util.List;

public class AddressContainer extends LinearLayout {
	private List<AddressItem> mItemList;
	private LinearLayout mMainContainer;
	private LinearLayout mListContainer;
	private LayoutInflater mInflater;
	private OnAddressBtnItemListener mClickListener;
	private OnDefaultChangeListener mChangeListener;
	
	public AddressContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		mItemList = new ArrayList<AddressItem>();
		mInflater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The root is inflated without a parent, then added with FILL_PARENT params so it fills
		// this layout.
		mMainContainer=(LinearLayout)mInflater.inflate(R.layout.address_container, null);
		LayoutParams params=new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);   
		addView(mMainContainer,params);
		// Rows go into this inner container, not directly into this view, which is why clear
		// empties only this one.
		mListContainer=(LinearLayout)mMainContainer.findViewById(R.id.address_container);
	}
	public void addItem(int id,String address,boolean isDefault){
		mItemList.add(new AddressItem(id, address, isDefault));
	}
	public void addItem(AddressItem item){
		mItemList.add(item);
	}
	public void clear(){
		mItemList.clear();
		mListContainer.removeAllViews();
	}
	public void commit(){
		int index=0;
		for(AddressItem ai:mItemList){
			View itemView=mInflater.inflate(R.layout.address_item_layout, null);
			setupItem(itemView, ai,index);
			LayoutParams itemParams=new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			// Every row except the last gets a 20-pixel bottom margin. With three items, rows 0
			// and 1 get 20 and row 2 gets 0.
			if(index==mItemList.size()-1)
				itemParams.setMargins(0, 0, 0, 0);
			else
				itemParams.setMargins(0, 0, 0, 20);
			mListContainer.addView(itemView, itemParams);
			index++;
		}
	}
	private void setupItem(final View view,AddressItem item,int index){
		if(item.getAddress()!=null)
			((TextView)view.findViewById(R.id.tv_address_item)).setText(item.getAddress());
		RadioButton rbDefault=(RadioButton)view.findViewById(R.id.is_default_address_item);
		if(item.isDefault())
			System.out.println("item is true");
		// The checked state is set before the listener is attached at 507, so the initial state
		// does not fire a change.
		rbDefault.setChecked(item.isDefault());
		Button btnDel=(Button)view.findViewById(R.id.btn_del_address_item);
		Button btnEdite=(Button)view.findViewById(R.id.btn_edite_address_item);
		// The tag is the item's position in mItemList at commit time, so callbacks report list
		// order, not the item's id field.
		view.setTag(index);
		btnDel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener field is read at click time, so a listener set after commit still
				// receives clicks; with none set, the click is ignored.
				if(mClickListener!=null)
					mClickListener.onClick((Integer)view.getTag(), OnAddressBtnItemListener.Action_Del);
			}
		});
		btnEdite.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mClickListener!=null)
					mClickListener.onClick((Integer)view.getTag(), OnAddressBtnItemListener.Action_Edit);
			}
		});
		rbDefault.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// This fires for both checking and unchecking, and passes the new state as
				// isChecked.
				if(mChangeListener!=null)
					mChangeListener.change((Integer)view.getTag(), isChecked);
			}
		});
	}
	public void setClickListener(OnAddressBtnItemListener listener){
		mClickListener=listener;
	}
	public void setDefaultChangeListener(OnDefaultChangeListener listener){
		this.mChangeListener=listener;
	}
	/**
	 * 地址项按钮监听接口
	 */
	public interface OnAddressBtnItemListener{
		/**
		 * Action codes passed as the second onClick argument.
		 */
		public final static int Action_Edit=0;//编辑地址
		public final static int Action_Del=1;//删除地址
		/**
		 * 
		 * @param index 对应地址在列表中的序号
		 * @param action 操作类型
		 */
		public void onClick(int index,int action);
	}
	public interface OnDefaultChangeListener{
		public void change(int index,boolean isChecked);
	}
}
