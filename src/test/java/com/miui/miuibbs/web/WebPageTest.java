/*
 * Covers how web links open. An outside URL loads in the app's own web page. The signed-in
 * account's cookies are set for the forum's pages but not for an outside host. A forum topic link
 * from outside passes through the middleware screen to the topic screen with its tid. A mall link
 * opens the mall screen, which sends a product on another site to the mall's own web page. Each
 * test starts the server first and reads the URL each WebView last loaded to show where a link
 * went.
 */
package com.miui.miuibbs.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.miui.miuibbs.AppHost;
import com.miui.miuibbs.ForumViewActivity;
import com.miui.miuibbs.R;
import com.miui.miuibbs.activity.CommonWebViewActivity;
import com.miui.miuibbs.activity.MiddlewareActivity;
import com.miui.miuibbs.util.ActionUtil;
import com.miui.miuibbs.util.UriUtil;
import com.xiaomi.ad.ecom.ChannelManager;
import com.xiaomi.ad.ecom.ShopMallsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebPageTest {

    @Test
    public void anOutsideLinkOpensTheInAppWebPage() {
        AppHost.startServer();
        Activity main = AppHost.mainScreen();
        String url = "http://news.example.org/today.html";
        ActionUtil.viewUrl(main, url);
        Activity page = AppHost.next(main);
        assertEquals(CommonWebViewActivity.class, page.getClass());
        WebView web = (WebView) page.findViewById(R.id.content_view);
        // The URL must reach the WebView unchanged.
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void theAccountsCookiesGoToTheForumsPagesAlone() {
        AppHost.startServer();
        Activity main = AppHost.mainScreen();
        // Signing in before the pages open gives the account cookies that the check below looks
        // for.
        AppHost.signIn("Alice", "secret");
        String outside = "http://news.example.org/today.html";
        // Built with UriUtil so the address uses the forum's own host.
        String forum = UriUtil.buildUri("/app2/h5/download").toString();
        for (String url : new String[] {outside, forum}) {
            ActionUtil.viewUrl(main, url);
            // Each pass opens a new page from main, so both URLs are loaded in turn.
            WebView web = (WebView) AppHost.next(main).findViewById(R.id.content_view);
            assertEquals(url, shadowOf(web).getLastLoadedUrl());
        }
        // The outside host gets no cookie at all while the forum address gets some.
        assertNull(CookieManager.getInstance().getCookie(outside));
        assertNotNull(CookieManager.getInstance().getCookie(forum));
    }

    @Test
    public void aForumLinkFromOutsideOpensItsTopic() {
        AppHost.startServer();
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.forum.example/forum.php?mod=viewthread&tid=5004"))
                .setPackage(AppHost.app().getPackageName());
        Activity middle = AppHost.start(link);
        assertEquals(MiddlewareActivity.class, middle.getClass());
        // The middleware screen only routes: it starts the topic screen and finishes itself.
        assertTrue(middle.isFinishing());
        // The started intent is read from the application's record of started activities, so the
        // topic screen itself is never created here.
        Intent opened = shadowOf(AppHost.app()).getNextStartedActivity();
        assertEquals(ForumViewActivity.class.getName(), opened.getComponent().getClassName());
        // The tid comes from the link's tid query parameter, 5004 here.
        assertEquals("5004", opened.getStringExtra("tid"));
    }

    @Test
    public void theMallOpensFromItsLink() {
        AppHost.startServer();
        Activity main = AppHost.mainScreen();
        String url = "http://shop.example/views/shop.jsp";
        ActionUtil.viewUrl(main, url);
        Activity mall = AppHost.next(main);
        assertEquals(ShopMallsActivity.class, mall.getClass());
        // The mall's views come from the com.xiaomi.adecom resources, so its ids are read from
        // that R class.
        WebView web = (WebView) mall.findViewById(com.xiaomi.adecom.R.id.webview);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        assertTrue(AppHost.texts(mall).toString(), AppHost.texts(mall).contains("Shop"));
        // The link names no channel, so the one from the mall's config (the stand-in's) is used.
        assertEquals("2001", ChannelManager.getInstance().getMediaCid());

        // a product on another site opens in the mall's own web page, without the analytics object
        String product = "http://news.example.org/item.html";
        // A true return means the mall's client handled the link by starting its own web page
        // instead of loading it in this WebView.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, product));
        Activity page = AppHost.next(mall);
        assertEquals(com.xiaomi.ad.ecom.CommonWebViewActivity.class, page.getClass());
        WebView productWeb = (WebView) page.findViewById(com.xiaomi.adecom.R.id.webview);
        assertEquals(product, shadowOf(productWeb).getLastLoadedUrl());
        assertNull(shadowOf(productWeb).getJavascriptInterface("Analytics"));
    }
}
