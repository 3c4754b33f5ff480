package com.torrator.waimai.app.view.ldcontainer;

/**
 * A list item whose clickability can be queried and set.
 */
public interface IListItem {
    /**
     * listItem是否可点击

     * @return 如果可点击,则return true;否则return false;
     */
    public boolean isClickable();

    /**
     * 设置listItem是否可点击
     *
     * @param clickable if true,setup listItem is clickable;else is not clickable.
     */
    public void setClickable(boolean clickable);

}
