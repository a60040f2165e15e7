/*
 * Tests how the app answers events from the running mini-program and how RouteActivity handles
 * deep links, depending on a cached user and a confirmed agreement. Most cases first make XF run.
 * They then fire an event or a link and check the logged callback, the sent event or the started
 * activity.
 */
package com.selveto.yicai;

import android.content.Intent;
import android.net.Uri;

import com.igexin.sdk.PushManager;
import com.selveto.yicai.module.CacheCallBack;
import com.selveto.yicai.utils.ACache;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import io.dcloud.feature.sdk.DCUniMPSDK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Events of the running mini-program (BaseAct) and deep links (RouteActivity). */
public class EventsTest extends StubTest {
    private final DCUniMPSDK sdk = DCUniMPSDK.getInstance();

    @Before
    public void releasedApp() {
        // The XF www folder makes the mini-program count as released, so it can start.
        new File(sdk.getAppBasePath(RuntimeEnvironment.getApplication()), XF + "/www").mkdirs();
    }

    /**
     * A cached "{}" user makes LoginAct skip its form and start XF after one second.
     */
    private void startFromCachedUser() {
        ACache.get(RuntimeEnvironment.getApplication()).put(XF + "_USER", "{}");
        Robolectric.setupActivity(LoginAct.class);
        idleFor(1000);
        assertEquals(XF, sdk.getRuningAppid());
    }

    @Test
    public void getCidAndOpenUrlV1() {
        startFromCachedUser();
        PushManager.getInstance().initialize(RuntimeEnvironment.getApplication());
        // getCid must answer through the JS callback with the push client id.
        sdk.onUniMPEvent("getCid", null);
        assertTrue(logged("DCUniMPJSCallback", "invoke {\"cid\":\"" + PushManager.getInstance().getClientid(RuntimeEnvironment.getApplication())));
        // With empty jumpData, openURLV1 answers nothing. Once app_id and page are set, it answers
        // and empties jumpData.
        CacheCallBack.getInstance().jumpData.clear();
        sdk.onUniMPEvent("openURLV1", null);
        assertTrue(!logged("DCUniMPJSCallback", "invokeAndKeepAlive"));
        CacheCallBack.getInstance().jumpData.put("app_id", XF);
        CacheCallBack.getInstance().jumpData.put("page", "pages/order");
        sdk.onUniMPEvent("openURLV1", null);
        assertTrue(logged("DCUniMPJSCallback", "invokeAndKeepAlive {"));
        assertTrue(CacheCallBack.getInstance().jumpData.isEmpty());
    }

    @Test
    public void checkUpdateReportsNewAppThenNewWgt() {
        startFromCachedUser();
        // An app version of 60 is above the built-in 54, so checkUpdate reports type 2 with a url.
        // At 54 it reports type 1, and manifest.json appears in the www folder.
        server.appVersion = 60;
        sdk.onUniMPEvent("checkUpdate", null);
        await(() -> logged("DCUniMPSDK", "sendUniMPEvent checkUpdate {\"type\":2,\"url\":\"http"));
        server.appVersion = 54;
        sdk.onUniMPEvent("checkUpdate", null);
        await(() -> logged("DCUniMPSDK", "sendUniMPEvent checkUpdate {\"type\":1}"));
        assertTrue(new File(sdk.getAppBasePath(RuntimeEnvironment.getApplication()), XF + "/www/manifest.json").exists());
    }

    private RouteActivity route(String appid) {
        Uri link = Uri.parse("selveto://open?page=pages/order&app_id=" + appid);
        return Robolectric.buildActivity(RouteActivity.class, new Intent(Intent.ACTION_VIEW, link)).setup().get();
    }

    @Test
    public void launchesKeepTheCachedUserAndALinkToTheRunningAppSendsOpenUrl() {
        agreementConfirmed();
        ACache cache = ACache.get(RuntimeEnvironment.getApplication());
        cache.put(XF + "_USER", "{}");
        Robolectric.setupActivity(MainAct.class);
        // The first MainAct launch clears the cached user; the second keeps it and starts XF.
        assertNull(cache.getAsString(XF + "_USER"));
        cache.put(XF + "_USER", "{}");
        Robolectric.setupActivity(MainAct.class);
        assertEquals("{}", cache.getAsString(XF + "_USER"));
        await(() -> XF.equals(sdk.getRuningAppid()));
        // With XF running, the link finishes RouteActivity at once and forwards the page in an
        // openURL event.
        assertTrue(route(XF).isFinishing());
        assertTrue(logged("DCUniMPSDK", "sendUniMPEvent openURL {"));
        assertTrue(logged("DCUniMPSDK", "page=pages/order"));
    }

    @Test
    public void linkWithCachedUserKeepsJumpDataAndLaunches() {
        agreementConfirmed();
        ACache.get(RuntimeEnvironment.getApplication()).put(XF + "_USER", "{}");
        route(XF);
        // With a cached user but XF not yet running, the link keeps its query in jumpData for the
        // launch.
        assertEquals("pages/order", CacheCallBack.getInstance().jumpData.get("page"));
        await(() -> XF.equals(sdk.getRuningAppid()));
    }

    @Test
    public void linkWithoutUserOpensLoginAsSupplier() {
        // Without a cached user, a GF link opens LoginAct with appType 2 and finishes.
        RouteActivity act = route(GF);
        assertTrue(act.isFinishing());
        Intent login = shadowOf(act).getNextStartedActivity();
        assertEquals(LoginAct.class.getName(), login.getComponent().getClassName());
        assertEquals(2, login.getIntExtra("appType", 0));
    }
}
