package com.vellarex.calf.model;

import java.io.Serializable;

/**
 * 选项
 */
public final class Option implements Serializable {
	/** 是否启用 */
	public boolean enabled;
	
	/** 键 */
	public String key;
	
	/** 值 */
	public String value;
}
