/*
 * Checks application startup and low-memory handling under Robolectric, using the shared StubTest
 * setup.
 */
package com.selveto.yicai;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

import com.igexin.sdk.PushManager;
import com.selveto.yicai.utils.LiveDataBus;
import com.taobao.weex.WXSDKEngine;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

import java.util.Arrays;

import io.dcloud.feature.sdk.DCUniMPSDK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AppTest extends StubTest {
    @Test
    public void startInitialisesSdkAndRegistersModule() {
        // Runs the tasks that startup has already queued.
        idleFor(0);
        // The SDK must report itself initialized, and UNI_Selveto must map to the Local module.
        assertTrue(DCUniMPSDK.getInstance().isInitialize());
        assertEquals(com.selveto.yicai.module.Local.class, WXSDKEngine.getModule("UNI_Selveto"));
        // Startup must leave 1 on the bus key "initializeOK".
        assertEquals(1, LiveDataBus.get().with("initializeOK").getValue());
        // Push is not started without a confirmed agreement, so there is no client id.
        assertNull(PushManager.getInstance().getClientid(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void startWithConfirmedAgreementStartsPush() {
        agreementConfirmed();
        // onCreate runs again after confirming, and this time it starts push.
        RuntimeEnvironment.getApplication().onCreate();
        assertNotNull(PushManager.getInstance().getClientid(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void lowMemoryKillsTheOtherAppProcessesOnly() {
        ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        // Fakes this process and a ":unimp0" process with pid 4242; only the second may be killed.
        shadowOf(am).setProcesses(Arrays.asList(new ActivityManager.RunningAppProcessInfo("com.selveto.yicai", Process.myPid(), null),
                new ActivityManager.RunningAppProcessInfo("com.selveto.yicai:unimp0", 4242, null)));
        RuntimeEnvironment.getApplication().onLowMemory();
        assertTrue(ShadowProcess.wasKilled(4242));
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
    }
}
