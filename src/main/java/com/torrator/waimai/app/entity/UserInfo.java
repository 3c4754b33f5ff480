/*
 * Record of a user's phone, password, name and type as strings, set and read through plain
 * accessors with no checks. PhoneUtil.isPhoneNumberValid can check the phone format.
 */
package com.torrator.waimai.app.entity;

public class UserInfo {
	private String phone;
	private String password;
	private String name;
	private String type;

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
