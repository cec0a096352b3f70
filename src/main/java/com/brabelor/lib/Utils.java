/*
 * Bridges a web page in a WebView to native Android actions. The page navigates to a URL starting
 * with CMD_PREFIX; isAppCommand parses its ampersand-separated key=value pairs into mParams, and
 * doAlert then acts on the "action" value. Results go back to the page by loading javascript: URLs
 * into the shared WebView, and some actions store data in SharedPreferences. The Context and
 * WebView sit in static fields that the constructor sets and destroy clears, so the methods that
 * use them need a live instance between those two calls.
 */
package com.brabelor.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.webkit.WebView;
import android.widget.Toast;

import com.brabelor.http.api.BaseResult;

import java.io.UnsupportedEncodingException;
import java.net.NetworkInterface;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;

public class Utils {
	
	/**
	 * Marks a URL as an app command; isAppCommand strips it before splitting the rest into
	 * parameters.
	 */
	public static final String CMD_PREFIX = "app_cmd>"; 
	
	/**
	 * Static, so every instance shares the context and WebView passed to the most recent
	 * constructor call.
	 */
	private static Context context;
	private static WebView mWebView;
	/**
	 * Ad number set by the "set_ad" action or setAdNo and read back through getAdNo.
	 */
	private String mAdNo;

	/**
	 * Per-instance PackageManager, used only by isSystemPackage.
	 */
	private PackageManager pm;
	private static AdvertisingIdClient.AdInfo adInfo;
	private static String advertising_id;
	
	public Utils(Context context, PackageManager pm, WebView mWebView) {
		Utils.context = context;
		this.pm = pm;
        Utils.mWebView = mWebView;
	}
	
	/**
	 * Filled by isAppCommand and never cleared here, so a key missing from a later command keeps
	 * its earlier value.
	 */
	public Hashtable<String, String> mParams = new Hashtable<String,String>();
	
	/**
	 * Scales by densityDpi over the 160 dpi baseline and rounds, e.g. 10 dp at 480 dpi gives 10 *
	 * 3 = 30 px; it uses system resources, so it needs no context.
	 */
	public static int dpToPx(float dp) {
	    DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
	    return Math.round(dp * ((float) displayMetrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT));
	}
	
    /**
     * From M onward, reads the wlan0 MAC through the network interfaces and falls back to eth0
     * when that is empty; older versions ask WifiManager for the connection's MAC.
     */
    public static String getDeviceId(Context context) {
		String device_id = "";
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			device_id = getMACAddress("wlan0");
			if (device_id.isEmpty()) {
				device_id = getMACAddress("eth0");
			}
		} else {
			WifiManager wifiMan = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInf = wifiMan.getConnectionInfo();
            device_id = wifiInf.getMacAddress();
		}
		return device_id;
    }
	   
    /**
     * Returns the first interface whose name matches case-insensitively, or simply the first
     * interface when the name is null. Each byte is formatted as two upper-case hex digits joined
     * by colons, e.g. {0x0A, 0x1B} gives "0A:1B". It returns "" on no match, no hardware address,
     * or any exception.
     */
    public static String getMACAddress(String interfaceName) {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                if (interfaceName != null) {
                    if (!intf.getName().equalsIgnoreCase(interfaceName)) continue;
                }
                byte[] mac = intf.getHardwareAddress();
                if (mac==null) return "";
                StringBuilder buf = new StringBuilder();
                for (int idx=0; idx<mac.length; idx++)
                    buf.append(String.format("%02X:", mac[idx]));       
                // Drops the trailing colon left by the "%02X:" format.
                if (buf.length()>0) buf.deleteCharAt(buf.length()-1);
                return buf.toString();
            }
        } catch (Exception ex) { } // for now eat exceptions
        return "";
    }

	private void goMarket(String packageName) {
		String market_url = "market://details?id="+packageName;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(market_url));
        context.startActivity(intent);
	}

	/**
	 * A NameNotFoundException is the only signal for "not installed"; any found package counts as
	 * installed.
	 */
	private boolean isPackageInstalled(String packageName) {
        final PackageManager pm = context.getPackageManager();
        try {
			pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
        return true;
    }
    
    /**
     * Returns true when packageName equals any entry in the installed-package list from pm;
     * entries are not filtered by system flags.
     */
    private boolean isSystemPackage(String packageName) {
		LogUtil.d("isSystemPackage");

        final List<PackageInfo> appinfo = pm.getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);

        LogUtil.i("appinfo: " + appinfo);

        for(int nIndex=0 ; nIndex < appinfo.size() ; nIndex++){
            if(appinfo.get(nIndex).packageName.equals(packageName))
                return true;
        }

        return false;
    }
	
    /**
     * Shows nothing unless LogUtil reports debug mode. A positive result-open value shows the
     * server's code and message; otherwise it shows the code with a fixed contact message.
     */
    public static void showErrorToast(Context context, BaseResult baseRes) {
    	if (LogUtil.isDebug()) {
    		if (baseRes.getResultOpen() > 0) {
    			Toast.makeText(context, "[" + baseRes.getResultCode() + "] " + baseRes.getResultMesg(), Toast.LENGTH_SHORT).show();
    		} else {
    			Toast.makeText(context, "[" + baseRes.getResultCode() + "] 궁금한 사항이 있으면 help@company.example로 문의바랍니다.", Toast.LENGTH_SHORT).show();
    		}
    	}
    }
    
    //패키지 존재여부 확인
    public void InstalledAppCheck(final String packageName) {
    	// The result reaches the page as a true/false argument to its confirm_coupon function.
    	boolean isPkgExists = isSystemPackage(packageName);
        LogUtil.d("javascript:confirm_coupon("+isPkgExists+");");
		mWebView.loadUrl("javascript:confirm_coupon("+isPkgExists+");");
    }

    /**
     * Null or empty input yields ""; otherwise the decoded bytes become a String in the platform
     * default charset.
     */
    public String base64toString(String base64String) {
    	String result = "";
    	if (base64String != null && base64String.length() >= 1) {
        	byte[] bs = Base64.decode(base64String.getBytes(), Base64.DEFAULT);
        	result = new String(bs);
    	}
    	return result;
    }
    
    /**
     * After this, doAlert and showToast need a new instance to be constructed before use.
     */
    public void destroy() {
    	context = null;
        mWebView = null;
    }
    
    public void doAlert() {
    	
        // Relies on isAppCommand having filled mParams first; a missing or unrecognised action
        // does nothing.
        final String cmd = mParams.get("action");
        LogUtil.e("action=["+cmd+"]");
        
        if (cmd == null) return;
        
    	switch (cmd) {
    		// Casts the shared context to Activity, so this action requires the constructor to
    		// have received one.
    		case "close":
    			((Activity)context).finish();
    			break;

    		case "popopen":
    			String PN = mParams.get("pno");

    			LogUtil.d("doAlert>> popopen.pno: " + PN);

    			SharedPreferences PD = context.getSharedPreferences("PopupData", Context.MODE_PRIVATE); //PopupData기억장소에 불러오기 위한 준비 끝.
    			LogUtil.d("doAlert>> PopupData.PopupNo: " + PD.getString("PopupNo", null));

    			SharedPreferences.Editor editPD = PD.edit();
    			// Clearing the PopupData file leaves only the newest popup number stored.
    			editPD.clear();
    			editPD.remove("PopupNo");
    			editPD.putString("PopupNo", PN);
    			editPD.commit();
	    		break;
    			
    		case "popclose":
    			break;
    			
    		case "browse":
    			String url = mParams.get("url");
    			// The url parameter arrives Base64-encoded and is decoded before parsing.
    			String decodedUrl = base64toString(url);
    			Uri uri = Uri.parse(decodedUrl);
    			Intent browseIntent = new Intent(Intent.ACTION_VIEW, uri);
    		    try {
    		        context.startActivity(browseIntent);
    		    } catch (Exception e) {
    		    	// Only tstore: URLs get the not-installed alert; other launch failures are
    		    	// silently ignored.
    		    	if (decodedUrl.startsWith("tstore:")) {
	    	            AlertDialog.Builder alert_confirm = new AlertDialog.Builder(context);
	    	            alert_confirm.setTitle("알림").setMessage("티스토어가 설치되어 있지 않습니다.\n티스토어 설치 후 다시 하십시오")
	    	            					.setPositiveButton(android.R.string.ok, null);
	    	            alert_confirm.setCancelable(false);
	    	            AlertDialog alert = alert_confirm.create();
	    	    		alert.show();
    		    	}
    		    }
	    		break;
	    		
    		case "installed":
    			String package_name = mParams.get("package_name");
				InstalledAppCheck(package_name);
	    		break;

    		case "market":
		    	Intent goBrowser;
		    	goBrowser = new Intent(Intent.ACTION_VIEW);

    			String browse_url = mParams.get("url");
    	    	String browse_decodedUrl = base64toString(browse_url);
    	    	LogUtil.d("WebCommand " + String.format("market=> %s", browse_decodedUrl));
		    	if (browse_decodedUrl.startsWith("market://")) {
		            goBrowser.setData(Uri.parse(browse_decodedUrl));
			    	goBrowser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			    	context.startActivity(goBrowser);
		    	}
    			break;
    			
    		case "packadd":
				String package_name2 = mParams.get("package_name");
				
	        	SharedPreferences PL;
	        	
	        	PL = context.getSharedPreferences("PackageList", Context.MODE_PRIVATE); //PackageList기억장소에 불러오기 위한 준비 끝.
	        	ArrayList<String> list = new ArrayList<String>();
	        	
	        	// The list is stored as PL_size plus keys PN_0 to PN_(size-1). For example, with
	        	// size 2, entries PN_0 and PN_1 exist; the new name becomes PN_2 and size becomes
	        	// 3. Duplicates are not checked.
	        	int size = PL.getInt("PL_size", 0);
	        	
	        	for(int i = 0; i < size; i++) 
	        	{
	        		list.add(PL.getString("PN_" + i, null));
	        	}
	        	
	        	LogUtil.d("doAlert>> PackageList: " + list.toString());  ////list값 잘 왔는지 걸러주는 Check하는 놈
	        	
	        	list.add(package_name2);
	        	
	        	LogUtil.d("doAlert>> PackageList + package_name: " + list.toString());  ////list값 잘 왔는지 걸러주는 Check하는 놈
	        	
	        	SharedPreferences.Editor editPL = PL.edit();

	        	// The whole file is cleared and the full list rewritten, so indices stay
	        	// contiguous.
	        	editPL.clear();
	        	editPL.putInt("PL_size", list.size());

	        	for(int i = 0; i < list.size(); i++)
	        	{
	        		editPL.remove("PN_" + i);
	        		editPL.putString("PN_" + i, list.get(i));
	        	}
	        	editPL.commit();
	        	
	    		break;
    		    
    		case "advertising_id":
                Context appContext = context.getApplicationContext();
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
                // This local shadows the static field and reads the ID from default preferences;
                // an empty value means nothing is sent to the page.
                String advertising_id = prefs.getString("pref_key_adver_id", "");

    			LogUtil.d("case adid = " + advertising_id);
    			if (advertising_id.length() > 0) {
    				mWebView.loadUrl("javascript:setAdvertisingID('"+advertising_id+"');");
    			}
    			break;
    			
    		case "device_id":
    			Context appContext2 = context.getApplicationContext();
		    	String mDeviceId = getDeviceId(appContext2);
		    	
    			LogUtil.d("device_id: " + String.format("origin => %s", mDeviceId));
		    	try {
					// The MAC is encrypted with AES_Util, then URL-encoded so it can sit inside
					// the quoted JavaScript argument; any failure skips the callback.
					mDeviceId = URLEncoder.encode(AES_Util.encrypt(mDeviceId), "UTF-8");
    	    		LogUtil.e("device_id=["+mDeviceId+"]");
	    	    	mWebView.loadUrl("javascript:setDeviceID('"+mDeviceId+"');");
				} catch (Exception e) {
					e.printStackTrace();
				}
    			break;
    			
    		case "toast":
    			String text = "";
    			
    			try {
					// The text parameter is URL-decoded as UTF-8 before display.
					text = URLDecoder.decode(mParams.get("text"), "utf8");
	    			showToast(text);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

	    		break;
    			
    		case "clipboard":
    			// The ClipData-based ClipboardManager calls below require Honeycomb or later.
    			if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB)
    				break;
    			
    			String cbText = "";
    			try {
					cbText = URLDecoder.decode(mParams.get("text"), "utf8");
					
		    		ClipboardManager cm = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
		    		ClipData clipData = ClipData.newPlainText("text", cbText);
		    		cm.setPrimaryClip(clipData);
		    		
		    		showToast("클립보드에 복사되었습니다.");
    			} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
    			break;
    			
    		case "set_ad":
    			mAdNo = mParams.get("ad_no");
    			break;
    			
    		case "intent":
	    		String pkgname = mParams.get("package_name");
	    		// getLaunchIntentForPackage can return null, e.g. for a package with no launcher
	    		// activity; nothing starts then.
	    		if (isPackageInstalled(pkgname)) {
			        Intent appintent = context.getPackageManager().getLaunchIntentForPackage(pkgname);
			        if (appintent != null) context.startActivity(appintent);
	    		} else {
	    			goMarket(pkgname);
	    		}
    			
    			break;
    			
	    	case "onestore":
		    	String intentUrl = mParams.get("url");
		    	String decodedIntentUrl = base64toString(intentUrl);

		    	Intent intent = new Intent(Intent.ACTION_VIEW);
		    	if (decodedIntentUrl.startsWith("onestore://")) {
		    		intent.setData(Uri.parse(decodedIntentUrl));

	    		    try {
	    		        context.startActivity(intent);
	    		    } catch (Exception e) {

	    	            AlertDialog.Builder alert_confirm = new AlertDialog.Builder(context);
	    	            alert_confirm.setTitle("알림").setMessage("ONE 스토어 앱이 설치되어 있지 않습니다.\nONE 스토어 설치 후 다시 시도해 주세요.")
	    	            					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
	    	    							@Override
	    	    							public void onClick(DialogInterface dialog, int which) {
	    	    		    			        Intent goBrowser = new Intent(Intent.ACTION_VIEW, Uri.parse("http://m.onestore.co.kr"));
	    	    		    					context.startActivity(goBrowser);
	    	    							}
	    	            });
	    	            alert_confirm.setCancelable(false);
	    	            AlertDialog alert = alert_confirm.create();
	    	    		alert.show();
	    		    }
		    	}
	    		break;
    	}
    }
    
    public String getAdNo() {
    	return mAdNo;
    }
    
	public Hashtable<String, String> getParam() {
		return mParams;
	}
    
    /**
     * Returns true for any prefixed URL, even one with no pairs. For example,
     * "app_cmd>action=toast&text=Hi" stores action=toast and text=Hi. Pieces without '=' are
     * skipped, and for "k=a=b" only "a" is kept as the value.
     */
    public boolean isAppCommand(String url) {
    	if (url.startsWith(CMD_PREFIX) == false) return false;
    	
    	String query = url.substring(CMD_PREFIX.length());
	    String[] query_string = query.split("\\&"); 
	    for (int i=0; i < query_string.length; i++) { 
	    	String[] param = query_string[i].split("\\=");
	    	if (param.length >= 2) mParams.put(param[0], param[1]);
	    }
    	return true;
    }
    
    public void setAdNo(String adno) {
    	mAdNo = adno;
    }
    
	public void showToast(String text) {
		// Uses the application context so the toast does not depend on the activity.
		Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT).show();
	}

}
