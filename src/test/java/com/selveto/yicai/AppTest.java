package com.selveto.yicai;

import com.igexin.sdk.PushManager;
import com.selveto.yicai.utils.LiveDataBus;
import com.taobao.weex.WXSDKEngine;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import io.dcloud.feature.sdk.DCUniMPSDK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class AppTest extends StubTest {
    @Test
    public void startInitialisesSdkAndRegistersModule() {
        idleFor(0);
        assertTrue(DCUniMPSDK.getInstance().isInitialize());
        assertEquals(com.selveto.yicai.module.Local.class, WXSDKEngine.getModule("UNI_Selveto"));
        assertEquals(1, LiveDataBus.get().with("initializeOK").getValue());
        assertNull(PushManager.getInstance().getClientid(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void startWithConfirmedAgreementStartsPush() {
        agreementConfirmed();
        RuntimeEnvironment.getApplication().onCreate();
        assertNotNull(PushManager.getInstance().getClientid(RuntimeEnvironment.getApplication()));
    }
}
