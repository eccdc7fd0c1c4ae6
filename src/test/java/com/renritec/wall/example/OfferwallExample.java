/*
 * Runs the offerwall flow under Robolectric: it initializes the SDK, asks for the ad page,
 * launches the resulting WebActivity by hand, then prints its title bar text and the URL its
 * WebView last loaded.
 */
package com.renritec.wall.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.renritec.wall.R;
import com.renritec.wall.helper.AdPageHelper;
import com.renritec.wall.helper.JhlPageConfig;
import com.renritec.wall.helper.JhlSdk;
import com.renritec.wall.page.WebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The example host app, with Robolectric as Android: mvn test -Dtest=OfferwallExample
 */
@RunWith(RobolectricTestRunner.class)
public class OfferwallExample {

    @Test
    public void run() {
        Application app = RuntimeEnvironment.getApplication();
        JhlSdk.init(app, "demo-app-id", "demo-app-secret");
        JhlPageConfig.Builder builder = new JhlPageConfig.Builder("demo-user");
        builder.actionBarTitle = "Offerwall";
        AdPageHelper.openAdPage(builder.build());

        // Robolectric records started intents instead of launching them, so the activity is built
        // from this intent; the call returns null if nothing was started.
        Intent started = shadowOf(app).getNextStartedActivity();
        WebActivity page = Robolectric.buildActivity(WebActivity.class, started).setup().get();
        // Runs tasks queued on the main looper so work posted during setup has finished before the
        // views are read.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("title bar: " + ((TextView) page.findViewById(R.id.jhl_title)).getText());
        System.out.println("page URL:  " + shadowOf((WebView) page.findViewById(R.id.jhl_web_view)).getLastLoadedUrl());
    }
}
