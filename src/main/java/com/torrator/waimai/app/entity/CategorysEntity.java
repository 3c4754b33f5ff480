/*
 * Immutable pair of a category's name and icon string, both fixed in the constructor.
 */
package com.torrator.waimai.app.entity;

// 分类菜单项：名称和图标
public class CategorysEntity {
	private String name;
	private String icon;

	public CategorysEntity(String name, String icon) {
		this.name = name;
		this.icon = icon;
	}

	public String getName() {
		return name;
	}

	public String getIcon() {
		return icon;
	}
}
