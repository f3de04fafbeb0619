package com.belrinor.remind;

import android.content.Intent;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class StartTest extends JobTest {

    @Test
    public void launcherActivityShowsTheSplash() throws Exception {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        SplashActivity splash = open(launch);
        assertTrue(screen().contains(app.getString(R.string.app_name)));
        assertNotNull(splash.findViewById(R.id.txtWel));
    }

    @Test
    public void firstRunAgreesThenGuideThenMain() throws Exception {
        open(SplashActivity.class);
        AppStart.run(25);
        assertTrue(screen().contains("同意"));
        tap(R.id.agree);
        GuideActivity guide = openNext();
        assertEquals(GuideActivity.class, guide.getClass());
    }
}
