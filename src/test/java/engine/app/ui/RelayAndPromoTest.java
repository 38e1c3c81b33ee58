/*
 * Checks MapperActivity, which relays a notification tap to another screen, and
 * MoreFeatureActivity, a promo screen. relay() creates MapperActivity with a click intent and
 * returns the intent it started. The screen it picks depends on the click value, from_inhouse, and
 * a "fallback_activity" entry in "app_prefs". The promo test serves a generated PNG from a local
 * HttpServer and installs PicassoProvider. It then pumps the main looper until the banner shows,
 * and checks that a tap on the card opens the click URL and clears AppFlags.adShowing.
 */
package engine.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.ImageView;

import com.squareup.picasso.PicassoProvider;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;

import app.ids2.Ids;
import flags.AppFlags;

@RunWith(RobolectricTestRunner.class)
public class RelayAndPromoTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private Intent click(String value, String fromInhouse) {
        // Builds the extras a notification tap carries. A null fromInhouse still puts the key,
        // with a null value.
        return new Intent(app, MapperActivity.class).putExtra("click_type", "deeplink")
                .putExtra("click_value", value).putExtra("from_inhouse", fromInhouse).putExtra("PackageName", "com.app.autocallrecorder");
    }

    /** Starts the relay with the click and returns the screen it opened, or null. */
    private Intent relay(Intent click) {
        // Only create() runs, so the relay must start the next screen from onCreate alone.
        Robolectric.buildActivity(MapperActivity.class, click).create();
        // getNextStartedActivity removes the intent it returns, so each relay() call sees only the
        // start it caused, or null.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void relayOpensThePrimaryOrTheFallbackScreenWithTheClickExtras() {
        String primary = "com.app.engine.SplashActivity";
        Intent opened = relay(click("gcm_backup", "false"));
        assertEquals(primary, opened.getComponent().getClassName());
        assertEquals("deeplink", opened.getStringExtra("click_type"));
        assertEquals("gcm_backup", opened.getStringExtra("click_value"));
        assertEquals("com.app.autocallrecorder", opened.getStringExtra("PackageName"));
        // Exact equality: the relay must clear the task and start a new one, and any extra flag
        // fails the test.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, opened.getFlags());
        // Without a fallback screen, an app launch goes to the primary one too.
        assertEquals(primary, relay(click("gcm_applaunch", null)).getComponent().getClassName());

        app.getSharedPreferences("app_prefs", 0).edit().putString("fallback_activity", MoreFeatureActivity.class.getName()).commit();
        // With a fallback stored, the asserts trace the choice. gcm_applaunch with from_inhouse
        // "false" opens the fallback, and gcm_backup with "true" opens it too. gcm_backup with
        // "false" still opens the primary screen.
        opened = relay(click("gcm_applaunch", "false"));
        assertEquals(MoreFeatureActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("gcm_applaunch", opened.getStringExtra("click_value"));
        assertEquals(MoreFeatureActivity.class.getName(), relay(click("gcm_backup", "true")).getComponent().getClassName());
        assertEquals(primary, relay(click("gcm_backup", "false")).getComponent().getClassName());

        // An intent with no click extras makes the relay finish without starting anything.
        MapperActivity noClick = Robolectric.buildActivity(MapperActivity.class, new Intent(app, MapperActivity.class)).create().get();
        assertTrue(noClick.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void promoScreenShowsTheBannerAndATapOpensTheClickUrl() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 40×20 image. Its width is checked against the drawable below.
        Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // Port 0 lets the system choose a free port, which getAddress().getPort() reads back for
        // the banner URL.
        HttpServer images = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        images.createContext("/banner.png", exchange -> {
            // The declared length matches the bytes written, so the client reads the whole body.
            exchange.sendResponseHeaders(200, png.size());
            exchange.getResponseBody().write(png.toByteArray());
            exchange.close();
        });
        images.start();
        Intent start = new Intent(app, MoreFeatureActivity.class).putExtra("clickurl", "https://example.com/feature")
                .putExtra("bannerurl", "http://127.0.0.1:" + images.getAddress().getPort() + "/banner.png");
        // The system installs the provider that the manifest declares, which hands Picasso its context.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.app.autocallrecorder.com.squareup.picasso");
        // setup() runs the activity through create, start and resume, so the banner load has begun
        // by the time it returns.
        MoreFeatureActivity promo = Robolectric.buildActivity(MoreFeatureActivity.class, start).setup().get();
        ImageView image = promo.findViewById(Ids.bannerImage);
        // Picasso decodes on its own threads and hands results on in batches, after a delay of the clock.
        for (int i = 0; i < 300 && image.getDrawable() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        // Stopped before the asserts, so a failing assert does not leave the server running.
        images.stop(0);
        assertNotNull(image.getDrawable());
        assertEquals(40, image.getDrawable().getIntrinsicWidth());

        // Set to true first, so the final assert proves that the card's click reset it.
        AppFlags.adShowing = true;
        promo.findViewById(Ids.moreFeatureCard).performClick();
        Intent view = shadowOf(promo).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.com/feature", view.getDataString());
        assertFalse(AppFlags.adShowing);
    }
}
