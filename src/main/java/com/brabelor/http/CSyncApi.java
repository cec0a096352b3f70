/*
 * Holds the ad server addresses and a lookup table from API action names to the PHP paths on that
 * server. API_HOST is https on the production host unless the "adsync.url" system property
 * supplies another value, while API_HOST_DEV is plain http on the dev host; HttpManager chooses
 * between the two. API_MAP is filled once by the static block when the class loads, so the names
 * and paths are ready before any caller reads them.
 */
package com.brabelor.http;

import java.util.HashMap;

public class CSyncApi {
	private static String hostName = "m.adserver.example";
	private static String hostNameDev = "dev.m.adserver.example";

	/**
	 * The property is read only during class initialization, so setting "adsync.url" afterwards
	 * does not change this value; the field is not final, so code can still assign it directly.
	 */
	public static String API_HOST = System.getProperty("adsync.url", "https://" + hostName);
	public static String API_HOST_DEV = "http://" + hostNameDev;

	public static boolean isTest = false;
	public static int API_PORT = -1;

	public static final String API_ACTION_COMPLETED = "action_completed"; // 체험완료
	public static final String API_CHECK_PUBLISH_STATE = "check_publish_state"; // 게재 체크
	public static final String API_GET_POINT = "get_point"; // 포인트
	public static final String API_WITHDRAW_POINT = "withdraw_point"; // 포인트 사용
	public static final String API_CHECK_POPUP_COUNT = "check_popup_count"; // 팝업 수
	public static final String API_CHECK_POPUP_AD = "check_popup_ad"; // 팝업 광고
	public static final String API_CHECK_AD_STATUS = "check_ad_status"; // CPI/CPC 광고 상태체크
	public static final String API_PUT_CPI = "ad_put_cpi"; // AD CPI 등록
	public static final String API_AD_LIST = "ad_list"; // 광고리스트
	public static final String API_GET_LOCK_AD = "get_lock_ad"; // 락스크린 광고 가져가기
	public static final String API_GET_CONTENT = "get_content"; // 광고 컨텐츠 정보 가져오기
	public static final String API_SET_OPEN = "set_open"; // 확산형 BNR AD Open 처리
	public static final String API_SET_CLICK = "set_click"; // 확산형 BNR AD 클릭 처리
	public static final String API_SET_EMULATOR = "set_emulator"; // 에뮬레이터 체크
	public static final String API_GET_CHECK = "get_check"; // 포인트 적립 체크


	/**
	 * Keys are the API_* names above and values are paths relative to the host. API_AD_LIST and
	 * API_GET_CHECK get no entry, so API_MAP.get returns null for them.
	 */
	public static final HashMap<String, String> API_MAP = new HashMap<String, String>();
	static {
	// API 이름별 URL 경로
		API_MAP.put(API_ACTION_COMPLETED, "/api_adv/action_completed.php");
		API_MAP.put(API_CHECK_PUBLISH_STATE, "/partner/check_publish_state.php");
		API_MAP.put(API_GET_POINT, "/partner/get_point.php");
		API_MAP.put(API_WITHDRAW_POINT, "/partner/withdraw_point.php");
		API_MAP.put(API_CHECK_POPUP_COUNT, "/partner/check_popup_count.php");
		API_MAP.put(API_CHECK_POPUP_AD, "/partner/check_popup_ad.php");
		API_MAP.put(API_CHECK_AD_STATUS, "/api_sdk/ad_chk.php");
		API_MAP.put(API_PUT_CPI, "/api_sdk/ad_put_cpi.php");
		API_MAP.put(API_GET_LOCK_AD, "/partner/get_lock_ad.php");
		API_MAP.put(API_GET_CONTENT, "/api_sdk/banner/get_content.php");
		API_MAP.put(API_SET_OPEN, "/api_sdk/banner/set_open.php");
		API_MAP.put(API_SET_CLICK, "/api_sdk/banner/set_click.php");
		API_MAP.put(API_SET_EMULATOR, "/api_sdk/set_emulator.php");

	}



}
