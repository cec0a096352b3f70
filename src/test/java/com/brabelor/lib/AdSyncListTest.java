package com.brabelor.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.ixlefen.stub.AdServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdSyncListTest {

    @Test
    public void listClosesWhenTheAdvertisingIdChangedSinceTheSessionSavedIt() throws Exception {
        AdServer.start(); // before CSyncApi reads its host, for the tests that follow in this JVM
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        BrabelorSession.init(host);
        BrabelorSession.setUserId("7");
        BrabelorSession.showAdsyncList(host, "Free points");
        Intent started = shadowOf(host).getNextStartedActivity();

        AdSyncList list = Robolectric.buildActivity(AdSyncList.class, started.putExtra("com.brabelor.advertising_id", "reset-id")).create().get();
        assertTrue(list.isFinishing());
        assertEquals("속성변경으로 광고가 종료됩니다", ShadowToast.getTextOfLatestToast());
    }
}
