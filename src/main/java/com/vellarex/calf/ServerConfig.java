/*
 * Static server addresses for the app. The host comes from the calf.host system property or a
 * built-in default, and each URL is built by joining a base to a path. The useXServer methods
 * switch carrierName and host and then rebuild the non-final URL fields. Fields declared final,
 * plus httpBaseUrl, httpMsghtBaseUrl and advListUrl, are fixed at class initialization from the
 * first host and do not follow a switch.
 */
package com.vellarex.calf;

public final class ServerConfig {

	/** 已登录：LoginResponseCallback 登录成功时设，ExitDialogListener 退出时清 */
	public static boolean isLoggedIn = false;

	/**
	 * Static fields initialize top to bottom, so host is set here before any URL below reads it.
	 */
	public static String host = hostOr("server.example");
	/**
	 * Built once. updateUrlsForHost never reassigns it, so every URL derived from it keeps the
	 * first host.
	 */
	public static String httpBaseUrl = "http://" + host + ":8082";
	/**
	 * Copies the first host, which may already come from calf.host, so useDomainServer can restore
	 * it after a carrier switch.
	 */
	public final static String defaultHost = host;
	// 运营商名字
	public static String carrierName = "domain";
	/**
	 * Ends with "/", so paths joined to it start without a slash, for example "msght/register".
	 * httpBaseUrl has no trailing slash, so its paths start with "/".
	 */
	public static String httpsBaseUrl = "https://" + host + ":8083/";
	public static String httpMsghtBaseUrl = "http://" + host
			+ ":8082/msght/";
	/**
	 * Uses its own default rather than host. Once a switch happens, updateUrlsForHost rebuilds it
	 * from the current host, and it then ends at the port with no slash.
	 */
	public static String httpsGatewayUrl = "https://" + hostOr("203.0.113.1") + ":36081/";

	/**
	 * for update , http
	 */
	public static String updateFileUrlListUrl = "http://" + host + ":8082/download/android/fahuoquzheng/update/updateFileUrlList.jsp";

	/**
	 * 用户登录
	 */
	public static String loginUrl = httpsBaseUrl + "msght/car/login";

	/** 用户注册 */
	public static String registerUrl = httpsBaseUrl + "msght/register";

	/**
	 * 提交报错信息
	 */
	public static String addErrorUrl = httpsBaseUrl + "msght/uncheck/addError";

	/** 获取帐号信息 */
	public static String userInfoUrl = httpsBaseUrl + "msght/getUserInfo";

	/**
	 * 获取用户所有合同
	 */
	public static String contractListUrl = httpsBaseUrl
			+ "msght/deal/contract/getContractList";

	/**
	 * The caller appends the id itself, for example userInfoByIdUrl + userId, since the query ends
	 * in "user_id=".
	 */
	public static String userInfoByIdUrl = httpsBaseUrl
			+ "msght/info/infomgr/user_info?user_id=";
	public static String userCreditUrl = httpsBaseUrl + "msght/getUserCredit";
	/**
	 * Has its own host and is not rebuilt by updateUrlsForHost, so carrier switches never move it.
	 */
	public static String advListUrl = new StringBuilder("https://")
			.append(hostOr("203.0.113.4")).append(":").append("18083")
			.append("/msght/uncheck/adv/getAdvList").toString();

	// 关于我们
	public static String aboutUsUrl = new StringBuilder("http://")
			.append(host).append("/download/android/app/update/aboutUs1.jsp")
			.toString();

	/**
	 * 由keys获取系统禁用词语
	 */
	public static String disabledKeysUrl = httpsBaseUrl
			+ "msght/getDisabledbyKeys";

	/**
	 * These finals take httpsBaseUrl's value at class initialization and keep it after a carrier
	 * switch. They must stay below httpsBaseUrl, because reading it before its declaration is an
	 * illegal forward reference.
	 */
	public static final String saveCarInfoUrl = httpsBaseUrl
			+ "msght/deal/car/saveCarInfo";
	public static final String deleteCarUrl = httpsBaseUrl
			+ "msght/deal/car/deleteCar";
	public static final String getCarInfoUrl = httpsBaseUrl
			+ "msght/deal/car/getCarInfo";
	public static final String saveDriverInfoUrl = httpsBaseUrl
			+ "msght/deal/car/saveDriverInfo";
	public static final String deleteDriversUrl = httpsBaseUrl
			+ "msght/deal/car/deleteDrivers";
	public static final String getDriversUrl = httpsBaseUrl
			+ "msght/deal/car/getDrivers";

	/**
	 * Built on httpBaseUrl, so the path begins with "/" to separate it from the port.
	 */
	public static final String accessoryUploadUrl = httpBaseUrl
			+ "/msght/system/accessoryUpload";
	public static final String getPhotosUrl = httpsBaseUrl
			+ "msght/deal/car/getPhotos";
	public static final String deletePhotosUrl = httpsBaseUrl
			+ "msght/deal/car/deletePhotos";
	public static final String saveDriveTraceUrl = httpBaseUrl
			+ "/msght/deal/car/saveDriveTrace";
	public static final String getCarListUrl = httpBaseUrl
			+ "/msght/deal/car/getCarList";
	public static final String getGoodsInfoUrl = httpBaseUrl
			+ "/msght/deal/car/getGoodsInfo";
	public static final String getCarDetailUrl = httpBaseUrl
			+ "/msght/deal/car/getCarDetail";
	public static final String saveCarInfoHttpUrl = httpBaseUrl
			+ "/msght/deal/car/saveCarInfo";

	public static final String saveGoodsInfoUrl = httpBaseUrl
			+ "/msght/deal/car/saveGoodsInfo";
	public static final String getGoodsNoteInfoUrl = httpBaseUrl
			+ "/msght/deal/car/getGoodsNoteInfo";
	public static final String deleteCarInfoUrl = httpBaseUrl
			+ "/msght/deal/car/deleteCarInfo";
	public static final String getGoodsNoteListUrl = httpBaseUrl
			+ "/msght/deal/car/getGoodsNoteList";
	public static final String deleteGoodsNoteInfoUrl = httpBaseUrl
			+ "/msght/deal/car/deleteGoodsNoteInfo";

	public static final String checkCarPasswordUrl = httpsBaseUrl
			+ "msght/deal/car/checkCarPassword";
	public static final String resetCarPasswordUrl = httpsBaseUrl
			+ "msght/deal/car/reSetCarPwd";

	/**
	 * Each switch sets carrierName and host before calling updateUrlsForHost, which reads host.
	 * Calling it first would rebuild the URLs with the previous host.
	 */
	public static void useLiantongServer() {
		carrierName = "liantong";

		host = hostOr("203.0.113.1");
		updateUrlsForHost();
	}

	public static void useDianxinServer() {
		carrierName = "dianxin";

		host = hostOr("203.0.113.2");
		updateUrlsForHost();
	}

	public static void useYidongServer() {
		carrierName = "yidong";

		host = hostOr("203.0.113.3");
		updateUrlsForHost();
	}

	/**
	 * Restores the host captured at class initialization rather than reading calf.host again.
	 */
	public static void useDomainServer() {
		carrierName = "domain";

		host = defaultHost;
		updateUrlsForHost();
	}

	/** 系统属性 calf.host 设置时，所有服务器地址都指向它 */
	private static String hostOr(String defaultAddress) {
		// Returns defaultAddress only when the property is unset.
		return System.getProperty("calf.host", defaultAddress);
	}

	/**
	 * httpsBaseUrl is rebuilt first because most of the following URLs are concatenated from it;
	 * rebuilding them earlier would keep the old host. Only the fields assigned here change.
	 */
	private static void updateUrlsForHost() {
		httpsBaseUrl = "https://" + host + ":8083/";
		httpsGatewayUrl = "https://" + host + ":36081";

		// After a switch, this points to a different path on the host without an explicit port,
		// unlike the value set at initialization.
		updateFileUrlListUrl = new StringBuilder("http://").append(host)
				.append("/download/android/app/update/updateFileUrlList.jsp")
				.toString();
		loginUrl = httpsBaseUrl + "msght/car/login";
		registerUrl = httpsBaseUrl + "msght/register";
		addErrorUrl = httpsBaseUrl + "msght/uncheck/addError";
		userInfoUrl = httpsBaseUrl + "msght/getUserInfo";
		contractListUrl = httpsBaseUrl + "msght/deal/contract/getContractList";
		userInfoByIdUrl = httpsBaseUrl + "msght/info/infomgr/user_info?user_id=";
		userCreditUrl = httpsBaseUrl + "msght/getUserCredit";

		aboutUsUrl = new StringBuilder("http://").append(host)
				.append("/download/android/app/update/aboutUs1.jsp").toString();
		disabledKeysUrl = httpsBaseUrl + "msght/getDisabledbyKeys";
	}
}
