package com.vellarex.calf.model;

/**
 * 扩展信息
 *
 */
public final class ExtendedInfo extends BaseInfo {
	/** 姓名 */
	private String name;
	
	public final String getName() {
		return name == null ? "" : name;
	}

	public final void setName(String name) {
		this.name = name;
	}
	
	/** 地址 */
	private String address;
	
	public final String getAddress() {
		return address == null ? "" : address;
	}

	public final void setAddress(String address) {
		this.address = address;
	}
	
	/** 电话 */
	private String phone;
	
	public final String getPhone() {
		return phone == null ? "" : phone;
	}

	public final void setPhone(String phone) {
		this.phone = phone;
	}
	
	/** 邮件 */
	private String email;
	
	public final String getEmail() {
		return email == null ? "" : email;
	}

	public final void setEmail(String email) {
		this.email = email;
	}
	
	/** 备注 */
	private String remark;
	
	public final String getRemark() {
		return remark == null ? "" : remark;
	}

	public final void setRemark(String remark) {
		this.remark = remark;
	}
}
