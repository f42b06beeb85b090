/*
 * Process-wide state kept in public static fields: version, channel, user token and ID, raw
 * history and pending lists, and cloud config JSON. Every field starts empty or zero, and any code
 * may read or replace it.
 */
package com.vellarex.calf.base;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public final class GlobalConfig {
	/** 版本号 */
	public static int versionCode = 0;
	
	/** 版本名称 */
	public static String appName = "";
	
	/** 渠道号 */
	public static String channel = "";
	
	/** 用户令牌号 */
	public static String token = "";

	/** 历史记录 */
	public static ArrayList history=new ArrayList();
	
	/** 云配置数据 */
	public static JSONObject jsonData = new JSONObject();
	
	/** 用户ID */
	public static String userId = "";
	
	/** 待处理的请求 */
	public static List pendingList = new ArrayList();
	
	/**
	 * 设置云配置数据
	 * 
	 * @param tempJsonData 新的配置数据
	 */
	public static void setJsonData(JSONObject tempJsonData) {
		// The reference is replaced, not merged, so later reads see only the new object.
		jsonData = tempJsonData;
	}
}
