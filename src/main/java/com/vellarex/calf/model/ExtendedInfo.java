/*
 * Adds contact fields (name, address, phone, email, remark, car ID) to the base bean, plus goods
 * accessors that only forward to inherited ones. Because the two kinds share storage, one object
 * cannot hold both a title and a separate unloading address. Setting either side changes what the
 * other returns. The goods getters also inherit the base rule of returning "" for null.
 */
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

	/** 车辆ID */
	private String carId;

	public final String getCarId() {
		return carId == null ? "" : carId;
	}

	public final void setCarId(String carId) {
		this.carId = carId;
	}

	// 货物信息借用BaseInfo的字段：id为货物名称，url为装货地址，title为卸货地址，icon为更新时间

	public final String getGoodsName() {
		return getId();
	}

	public final void setGoodsName(String goodsName) {
		// Writes the inherited id, so calling setId later replaces the goods name, and
		// getGoodsName returns whatever id currently holds.
		setId(goodsName);
	}

	public final String getLoadAddress() {
		return getUrl();
	}

	public final void setLoadAddress(String loadAddress) {
		setUrl(loadAddress);
	}

	public final String getUnloadAddress() {
		return getTitle();
	}

	public final void setUnloadAddress(String unloadAddress) {
		setTitle(unloadAddress);
	}

	/** 更新时间：14位 yyyyMMddHHmmss，也是货物列表的分页游标 */
	public final String getUpdateTime() {
		// Reads the inherited icon field, so any code that sets an icon on this object overwrites
		// the update time and therefore the paging cursor.
		return getIcon();
	}

	public final void setUpdateTime(String updateTime) {
		setIcon(updateTime);
	}
}
