/*
 * Serializable bean of string fields: id, title, icon, url, type, description and order ID. Each
 * getter returns "" instead of null, so callers can use the result without checking. Setters store
 * whatever they get, null included, and type has a setter but no getter here.
 */
package com.vellarex.calf.model;

import java.io.Serializable;

/**
 * 基准信息
 *
 */
public class BaseInfo implements Serializable {
	/** ID */
	private String id;
	
	public final String getId() {
		return id == null ? "" : id;
	}

	public final void setId(String id) {
		this.id = id;
	}
	
	/** 标题 */
	private String title;
	
	public final String getTitle() {
		return title == null ? "" : title;
	}

	public final void setTitle(String title) {
		this.title = title;
	}
	
	/** 图标路径 */
	private String icon;
	
	public final String getIcon() {
		return icon == null ? "" : icon;
	}

	public final void setIcon(String icon) {
		this.icon = icon;
	}

	/** 路径 */
	private String url;
	
	public final String getUrl() {
		return url == null ? "" : url;
	}

	public final void setUrl(String url) {
		this.url = url;
	}
	
	/** 类型 */
	private String type;

	public final void setType(String type) {
		this.type = type;
	}
	
	/** 描述 */
	private String desc;
	
	public final String getDesc() {
		return desc == null ? "" : desc;
	}

	public final void setDesc(String desc) {
		this.desc = desc;
	}

	/** 订单ID */
	private String orderId;

	public final String getOrderId() {
		return orderId == null ? "" : orderId;
	}

	public final void setOrderId(String orderId) {
		this.orderId = orderId;
	}
}
