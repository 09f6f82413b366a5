/*
 * Receives a deep-link URI, records channel ids and identity cookies, then decides whether to show
 * the target page in its own WebView or hand it to another handler. processEntranceUri pulls a
 * target URL out of one of three URI shapes and passes it to dispatchUrl. dispatchUrl keeps
 * shop-server URLs; any other URL goes to an item view, the Kepler web-view service, a listed app
 * or CommonWebViewActivity, and a click event is logged for the marketplace cases. The window is
 * styled and the WebView built only when dispatchUrl keeps the URL, and the same dispatcher then
 * checks every link the page follows. The deeplinkToDetailPage flag is set on entry and cleared
 * for shop-server URLs; onResume uses it to close the activity once a handed-off page is done.
 */
package com.xiaomi.ad.ecom;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.kepler.jd.login.KeplerApiManager;
import com.xiaomi.ad.ecom.config.ServerConfig;
import com.xiaomi.ad.ecom.model.Const;
import com.xiaomi.ad.ecom.model.LogEvent;
import com.xiaomi.ad.ecom.util.Constants;
import com.xiaomi.ad.ecom.util.JsonUtil;
import com.xiaomi.ad.ecom.util.MLog;
import com.xiaomi.ad.ecom.util.Utils;
import com.xiaomi.ad.ecom.widget.TitleActionBar;
import com.xiaomi.adecom.R;
import com.xiaomi.analytics.Actions;
import com.xiaomi.analytics.Analytics;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Web view showing the shopping mall for electronic commerce.
 */
public class ShopMallsActivity extends Activity {
	/**
	 * Intent extra holding a color resource id, not a color value; it is resolved through
	 * getResources().getColor when the window is translucent.
	 */
	public static final String TRANSLUCENT_COLOR = "translucentColor";
	public static final String WINDOW_TRANSLUCENT = "windowTranslucent";
	private static final String TAG = ShopMallsActivity.class.getSimpleName();
	
	/** List of app package names that will be woken for open http/https urls */
	public static final List<String> APP_PACKAGENAME_WHITE_LIST = new ArrayList<String>() {};
	
	/**
	 * Assigned only in processWebView, so it stays null whenever the entrance URL was handed off
	 * instead of loaded here.
	 */
	private WebView myWebView;
	private TitleActionBar titleActionBar = null;
	/**
	 * True means this activity only forwarded the user elsewhere and should close when it comes
	 * back into view; dispatchUrl resets it for shop-server URLs.
	 */
	private boolean deeplinkToDetailPage = false;
	
	@Override
	protected void onResume() {
		super.onResume();
		// onResume also runs straight after onCreate, so a handed-off entrance closes the activity
		// at once. It stays open only when dispatchUrl cleared the flag for a shop-server URL.
		if (deeplinkToDetailPage) {
			MLog.i(TAG, "onResume after detail page (deeplink) finished, finish the shop mall acitivity.");
			finish();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed on key-down: it either steps back through the WebView history or closes
		// the activity when there is no history left.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (keyCode) {
				case KeyEvent.KEYCODE_BACK:
					if(myWebView.canGoBack()) {
						myWebView.goBack();
					} else {
						finish();
					}
					return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	// Hook the key back.
	@Override
	public void onBackPressed() {
		// Same history-first rule as onKeyDown, for paths that reach onBackPressed directly.
		if(myWebView.canGoBack()) {
			myWebView.goBack();
		} else {
			super.onBackPressed();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if ("debug".equalsIgnoreCase("release")) {
			MLog.setDebugOn();
		}
		// Config and Common are set up before anything else, because saveChannelParams and the
		// dispatch helpers read defaults and hosts from them.
		ServerConfig.initialize(getApplicationContext());
		Common.initialize(this);
		
		Intent intent = getIntent();
		String packageName = intent.getStringExtra("packageName");
		boolean translucent = intent.getBooleanExtra(WINDOW_TRANSLUCENT, false);
		Uri uri = intent.getData();
		// With no data URI there is nothing to open, so the activity closes without building any
		// UI.
		if (uri == null) {
			finish();
			return;
		}
		MLog.d(TAG, "Caller packageName: " + packageName + ", start intent with data uri: " + uri.toString());
		// Cookies and channel ids are stored before dispatch, because prepareLogEvent reads the
		// channel ids and the shop pages receive the cookies.
		setImeiCookie();
		setUsernameCookie();
		saveChannelParams(uri);
		processEntranceUri(uri, intent, translucent);
	}
	
	private void setActivityAndWebViewStyle(Intent intent, boolean translucent) {
		// requestWindowFeature must come before setContentView, which is why this method also
		// picks the layout.
		requestWindowFeature(Window.FEATURE_ACTION_BAR);
		if (translucent) {
			int color = intent.getIntExtra(TRANSLUCENT_COLOR, 0);
			// Both the status bar and the navigation bar are made translucent, and the content
			// pane gets the same color as the action bar so no seam shows.
			int flags = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
					| WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;
			Window window = getWindow();
			window.setFlags(flags, flags);
			setContentView(R.layout.com_xiaomi_ad_ecom_activity_webview_translucent);
			ColorDrawable colorDrawable = new ColorDrawable(getResources().getColor(color));
			getActionBar().setBackgroundDrawable(colorDrawable);
			// Set the content background color to same as action bar
			findViewById(R.id.content_pane).setBackgroundDrawable(colorDrawable);
		} else {
			setContentView(R.layout.com_xiaomi_ad_ecom_activity_webview);
			ColorDrawable colorDrawable = new ColorDrawable(getResources().getColor(
						R.color.com_xiaomi_ad_ecom_light_bright));
			getActionBar().setBackgroundDrawable(colorDrawable);
		}
		titleActionBar = new TitleActionBar(getActionBar(), true);
		titleActionBar.setTitle(R.string.com_xiaomi_ad_ecom_activity_name);
		// Light title text on a colored bar; the non-translucent bar gets dark text plus a black
		// close icon instead.
		if (translucent) {
			titleActionBar.setTitleTextColor(getResources()
					.getColor(R.color.com_xiaomi_ad_ecom_light_bright));
		} else {
			titleActionBar.setTitleTextColor(getResources()
					.getColor(R.color.com_xiaomi_ad_ecom_dark_ink));
			titleActionBar.setIcon(R.drawable.com_xiaomi_ad_ecom_action_bar_close_black);
		}
		
		// The WebView exists only after setContentView, so processWebView has to run last.
		processWebView();
	}
	
	private void saveChannelParams(Uri uri) {
		ServerConfig serverConfig = ServerConfig.getInstance();
		ChannelManager cm = ChannelManager.getInstance();
	    String cid = uri.getQueryParameter("cid");
	    MLog.d(TAG, "get channelId from uri:" + cid + ".");
	    // A missing or empty cid falls back to the server default; for example "...?subcid=7" uses
	    // the default cid and subcid "7".
	    if (cid == null || cid.length() == 0) {
	        cid = serverConfig.getDefaultCid();
	    }
	    cm.setMediaCid(cid);
	    
	    String subcid = uri.getQueryParameter("subcid");
	    MLog.d(TAG, "get sub channelId from uri:" + subcid + ".");
	    
	    if (subcid == null || subcid.length() == 0) {
	        subcid = serverConfig.getDefaultSubCid();
	    }
	    cm.setMediaSubCid(subcid);	
	}
	
	private void processEntranceUri(Uri uri, Intent intent, boolean translucent) {
		String uriPath = uri.getPath();
		String uriStr = uri.toString();
		MLog.d(TAG, "processEntranceUri uriStr:" + uriStr + ",uriPath:" + uriPath);
	    if(uriPath != null && uriPath.startsWith("/d/")) {
	    	deeplinkToDetailPage = true;
	        String url = uriStr.substring(uriStr.indexOf("/d/") + 3);
	        url = "http://"+url;
	        MLog.d(TAG,"deeplink url:"+url);
	        if (!dispatchUrl(this, url)) {
	        	setActivityAndWebViewStyle(intent, translucent);
		        myWebView.loadUrl(url);
	        }
	    } else if(uriPath != null && uriPath.equals("/d")) {
	    	deeplinkToDetailPage = true;
	        String urlparam = uri.getQueryParameter("url");
	        // See Base64.encodeToString(input, Base64.URL_SAFE|Base64.NO_WRAP);
	        String url = null;
	        if (urlparam != null) {
	        	try {
	        		url = new String(Base64.decode(urlparam, 10));
	        	} catch (IllegalArgumentException e) {
	        		MLog.e(TAG, "decode url param exception: ", e);
	        	}
	        }
	        // A missing parameter or failed decode leaves url null or empty, and the activity
	        // closes.
	        if (TextUtils.isEmpty(url)) {
	        	finish();
	        	return;
	        }
	        MLog.d(TAG,"deeplink url:"+url);
	        // If the decoded URL has a non-empty taobaoitemid query value, the item is opened
	        // directly and no click event is logged.
	        if (!TextUtils.isEmpty(url) && url.contains("taobaoitemid")) {
		        Uri taobaoUri=Uri.parse(url);
		        String itemId=taobaoUri.getQueryParameter("taobaoitemid");
		        if(!TextUtils.isEmpty(itemId)) {
		        	Common.showItemDetailById(this, itemId);
		        	return;
		        }
	        }
	        if (!dispatchUrl(this, url)) {
	        	setActivityAndWebViewStyle(intent, translucent);
		        myWebView.loadUrl(url);
	        }
	    } else {
	    	// Any other URI is opened as is when its scheme is http or https; otherwise only its
	    	// scheme is replaced with http.
	    	final String uriSchema = uri.getScheme();
	    	MLog.d(TAG, "intent uri schema: " + uriSchema);
	    	Uri newUri = ("http".equals(uriSchema) || "https".equals(uriSchema)) ?
	    			uri : uri.buildUpon().scheme("http").build();
	    	String url = newUri.toString();
	    	deeplinkToDetailPage = true;
	    	if (!dispatchUrl(this, url)) {
	    		setActivityAndWebViewStyle(intent, translucent);
	    		myWebView.loadUrl(url);
	    	}
	    }
        
	}
	
	private void processWebView() {
		myWebView = (WebView) findViewById(R.id.webview);
		WebSettings webSettings = myWebView.getSettings();
		// JavaScript is on and the Analytics object is exposed to pages under the name
		// "Analytics", so page scripts can call its public methods.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setUserAgentString(webSettings.getUserAgentString() + " XiaoMi/HybridView/");
		
		Analytics analytics = Analytics.getInstance(getApplicationContext());
		
		MLog.d(TAG, "before Analytics setDebugOn");
    	if("debug".equalsIgnoreCase("release")){
    		MLog.w(TAG, "Analytics setDebugOn");
    		analytics.setDebugOn(true);
    	}
    	
        myWebView.addJavascriptInterface(analytics, "Analytics");
		myWebView.setWebChromeClient(new WebChromeClient());
		// Route every url the page navigates to through dispatchUrl
		myWebView.setWebViewClient(new HybridWebViewClient(){
		    @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
		        MLog.d(TAG,"shouldOverrideUrlLoading "+url);
		        // dispatchUrl returns false only for shop-server URLs, so the WebView loads those
		        // itself and hands everything else off.
		        boolean result = dispatchUrl(view.getContext(),url);
		        WebView.HitTestResult hr = myWebView.getHitTestResult();
		        // Type 0 is WebView.HitTestResult.UNKNOWN_TYPE, meaning the navigation did not
		        // come from a recognised tapped element; it is only logged.
		        if (hr.getType() == 0) {
		            MLog.d(TAG, "HitTestResult=0, "+url);
		        }
		        return result;
		    }
		});
	}
	
	
	/**
	 * Returns false only when url is a shop-server URL. Every other path starts some activity and
	 * returns true, including a product-detail URL whose id is missing, which falls through to the
	 * later checks.
	 */
	private boolean dispatchUrl(Context context,String url) {
		MLog.d(TAG,"dispatchUrl "+url);
		boolean result = false;
        if (isEcomServerUrl(url)) {
        	// Load url here. doNothing.
        	deeplinkToDetailPage = false;
        } else {
            	LogEvent logEvent = prepareLogEvent();
            	// The detail-prefix test runs before the domain test, so an item URL with an
            	// open_iid or id opens the item view rather than the generic URL view.
            	if (isTaobaoProductDetailUrl(url)) {
            		String productId = getTaobaoProductId(url);
                    if (productId != null && productId.length() != 0) {
                        Common.showItemDetailById(this, productId);
                        uploadTaobaoEventWithProductId(logEvent, productId);
                        return true;
                    }
            	} else if (isTaobaoUrl(url)) {
                    Common.showTaobaoUrl(this, url);
                    uploadTaobaoEventWithProductUrl(logEvent, url);
                    return true;
            	}
            	if (isJingdongUrl(url)) {
                    // jingdong
                    String escapedUrl = url.replace("\\", "\\\\").replace("\"", "\\\"");
        			String strSdk = "{" +
        					"\"type\": " + "\"" + "4" + "\"" +
                    		",\"url\":" + "\"" + escapedUrl + "\"" + "}";

                    KeplerApiManager.getWebViewService().openWebViewPage(strSdk);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    result= true;
                    uploadJingdongEvent(logEvent, url);
                    return result;
                }
                Uri myUri = Uri.parse(url);                
                // Only default-category VIEW handlers are considered. The intent started
                // afterwards is a plain browsable VIEW, not one aimed at the matched package.
                List<ResolveInfo> rinfo = context.getPackageManager().queryIntentActivities(new Intent("android.intent.action.VIEW", myUri), PackageManager.MATCH_DEFAULT_ONLY);
                for (ResolveInfo resolveInfo : rinfo) {
                    String packageName = resolveInfo.activityInfo.packageName;
                    if (APP_PACKAGENAME_WHITE_LIST.contains(packageName)) {                        
                        final Intent intent = new Intent(Intent.ACTION_VIEW, myUri);
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        context.startActivity(intent);
                        return true;
                    }
                }
        
                // If no white-listed apps can respond url, open it in webview.
                startActivity(new Intent(this, CommonWebViewActivity.class).putExtra(
                        Intent.EXTRA_TEXT, url));
                result= true;            
        }
        return result;
	}
	
	private void uploadJingdongEvent(LogEvent logEvent, String url){
		logEvent.getAdvertiser().setAdvertiserName(Const.ADVERTISER_NAME_JINGDONG);
        // The product id comes from Common.getJingdongItemId, and the full URL is logged alongside
        // it.
        String productId = Common.getJingdongItemId(url);
        logEvent.getProduct().setProductId(productId);
        logEvent.getProduct().setProductUrl(url);
        logEvent.getAction().setActionType(Const.ACTION_TYPE_CLICK);
        logEvent.getAction().setActionTime(Long.toString(System.currentTimeMillis()));
        trackEvent(logEvent);
	}
	
	private void uploadTaobaoEventWithProductUrl(LogEvent logEvent, String productUrl) {
	    logEvent.getProduct().setProductUrl(productUrl);
        setLogEventForTaobaoAdvertiser(logEvent);
        trackEvent(logEvent);
	}
	
	private void uploadTaobaoEventWithProductId(LogEvent logEvent, String productId) {
	    // Ids that Common.isTaobaoNumIiid accepts go in productId; all other ids, such as an
	    // open_iid, go in productId2.
	    if (Common.isTaobaoNumIiid(productId)) {
	        logEvent.getProduct().setProductId(productId);
        	} else {
        	    logEvent.getProduct().setProductId2(productId);
            }
	    setLogEventForTaobaoAdvertiser(logEvent);
        trackEvent(logEvent);
	}
	/**
	 * Sends the event as JSON under param "cl", with "v" and a timestamp "t". The tracker is
	 * chosen by the config key mapped from the current media cid.
	 */
	private void trackEvent(LogEvent logEvent){
		   try {
			   String mediaChannelId=ChannelManager.getInstance().getMediaCid();
			   String configKey=Constants.ChannelConfigKeyMap.get(mediaChannelId);
			   String logEventStr=JsonUtil.toJsonString(logEvent);
			   MLog.w(TAG, "mediaChannelId:"+mediaChannelId+",configKey:"+configKey+",eventStr="+logEventStr);
			   Analytics analytics = Analytics.getInstance(getApplicationContext());
			   
			   MLog.d(TAG, "befor trackEvent Analytics setDebugOn");
		    	if("debug".equalsIgnoreCase("release")){
		    		MLog.w(TAG, "trackEvent Analytics setDebugOn");
		    		MLog.d(TAG, "trackEvent Analytics setDebugOn ddddd");
		    		analytics.setDebugOn(true);
		    	}
			   
			   analytics.getTracker(configKey)
				.track(Actions.newAdAction("AdEcom")
				.addParam("v", "v1.0")
				.addParam("t", System.currentTimeMillis())
				.addParam("cl", logEventStr));
		   }catch(Exception ex) {
			   MLog.e(TAG,"track event exception: ",ex);
		   }
	}
	
	
	private void setLogEventForTaobaoAdvertiser(LogEvent logEvent) {
	    logEvent.getAdvertiser().setAdvertiserName(Const.ADVERTISER_NAME_TAOBAO);
        logEvent.getAdvertiser().setAlimamaTaokePid(ChannelManager.getInstance().getAlimamaPid());
        logEvent.getAction().setActionType(Const.ACTION_TYPE_CLICK);
        logEvent.getAction().setActionTime(Long.toString(System.currentTimeMillis()));
	}
	
	private String getTaobaoProductId(String url) {
	    String productId = null;
	    Map<String, String> params = Common.getUrlParams(url);
        // open_iid wins over id when both are present; with neither, null is returned and the
        // caller falls through to the other checks.
        if (params.containsKey("open_iid")) {
            productId = params.get("open_iid");
        } else if (params.containsKey("id")) {
            productId = params.get("id");
        } else {
            return null;
        }
        return productId;
	}
	
	/**
	 * Fills the user and media parts shared by every click event; the caller adds advertiser,
	 * product and action details.
	 */
	private LogEvent prepareLogEvent() {
		LogEvent logEvent = new LogEvent();
        logEvent.getUser().setImeimd5(Utils.getHashedImei(this));
        logEvent.getUser().setMid(Utils.getXiaomiId(this));  //小米账号ID
        ChannelManager cm = ChannelManager.getInstance();
        logEvent.getMedia().setCid(cm.getMediaCid());
        logEvent.getMedia().setSubcid(cm.getMediaSubCid());
        return logEvent;
	}
	
	
	private void setImeiCookie() {
		String imei = Utils.getHashedImei(this);
		String idPrefix = "imeimd5";
		String cookieValue = idPrefix + "=" + imei;
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		// Stored for Common.HOST_IN_USE only, so these ids reach only the shop server's pages.
		cookieManager.setCookie(Common.HOST_IN_USE, cookieValue);
	}
	
	private void setUsernameCookie() {
		String username = Utils.getXiaomiId(this);
		String idPrefix = "userName";
		String cookieValue = idPrefix + "=" + username;
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		cookieManager.setCookie(Common.HOST_IN_USE, cookieValue);
	}
	
	
	
	
	/**
	 * Matches the live host plus two fixed hosts; see hasUrlPrefix for how a prefix must end.
	 */
	static boolean isEcomServerUrl(String url) {
		MLog.d(TAG, "host in use: " + Common.HOST_IN_USE+",host staging :http://test.shop.example");
		return hasUrlPrefix(url, Common.HOST_IN_USE) || hasUrlPrefix(url, "http://test.shop.example") || hasUrlPrefix(url, "http://shop.example");
	}

	private static boolean hasUrlPrefix(String url, String prefix) {
		if (url == null || prefix == null || !url.startsWith(prefix)) {
			return false;
		}
		if (url.length() == prefix.length() || prefix.endsWith("/")) {
			return true;
		}
		char next = url.charAt(prefix.length());
		return next == '/' || next == '?' || next == '#';
	}


	

	
	private boolean isTaobaoUrl(String url) {
		// True for taobao and tmall domains.
	    String reverseDomain = Common.getUrlReversedDomain(url);
	    // Matches by reversed domain, so "m.tmall.com" becomes "com.tmall.m" and passes.
	    return reverseDomain.startsWith("com.taobao.") || reverseDomain.startsWith("com.tmall.");
	}
	
	private boolean isTaobaoProductDetailUrl(String url) {
	    // A plain string-prefix test on the configured item URL, with no boundary check like
	    // hasUrlPrefix.
	    final String urlPrefix = ServerConfig.getInstance().getTaobaoUrlPrefixItem();
	    return url.startsWith(urlPrefix);
	}
	
	private boolean isJingdongUrl(String url) {
        String reverseDomain = Common.getUrlReversedDomain(url);
        return reverseDomain.startsWith("com.jd.") || reverseDomain.startsWith("com.jd.");
    }
	
	private boolean isJingdongProductDetailUrl(String url) {
	    final String urlPrefix = ServerConfig.getInstance().getJingdongUrlPrefixItem(); 
        return url.startsWith(urlPrefix);
    }
}
