/*
 * Checks the two dynamic config managers. It covers loading the config shipped in the app, a
 * stored config winning only with a higher version, and locale keys overriding plain ones. It also
 * checks a refresh from a local backend that replaces, persists and announces the config, and a
 * download that cannot be parsed and leaves the config untouched.
 */
package com.misarel.gsp.android.config;

import static org.junit.Assert.*;

import android.app.Application;
import android.content.ComponentCallbacks2;

import com.misarel.gsp.android.AppTestBase;
import com.misarel.gsp.android.GspLocalStorage;
import com.sun.net.httpserver.HttpServer;
import com.unity3d.player.UnityPlayerActivity;

import backend.LocalBackend;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DynamicConfigTest extends AppTestBase {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void remoteRefreshFallsBackToHttpAndReplacesTheConfig() throws Exception {
        // The local backend holds a port for this test; stopping it in finally frees the port even
        // when an assertion fails.
        HttpServer backend = LocalBackend.start();
        try {
            // Copy-on-write, because the listener may add from the download thread while the test
            // thread reads the list.
            final List<Object> heard = new CopyOnWriteArrayList<>();
            GspDynamicConfigManager gsp = GspDynamicConfigManager.getInstance();
            gsp.addListener(heard::add);
            PaymentDynamicConfigManager payment = PaymentDynamicConfigManager.getInstance();
            // The start's fetch found no backend; back from the background, the managers fetch afresh.
            app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
            // Starting an activity after the background resumes the app, which starts the new
            // fetch.
            Robolectric.buildActivity(UnityPlayerActivity.class).setup();
            // Polls for up to ten seconds until the listener has heard and the payment config has
            // reached version 2.
            for (int i = 0; i < 100 && (heard.isEmpty() || payment.config.getVersion() < 2); i++) {
                Thread.sleep(100);
            }
            assertEquals("Welcome back", gsp.getAttribute("notice"));
            // Exactly one notification, carrying the new config object itself.
            assertEquals(List.of(gsp.config), heard);
            assertEquals("0.79", payment.getProductInfo(1, "coins_100", "price"));
            // The downloaded text is also saved in local storage, so it outlives a restart.
            assertTrue(GspLocalStorage.getStringValueByKey(app, GspLocalStorage.KEY.gsp_config_info).contains("Welcome back"));
        } finally {
            backend.stop(0);
        }
    }

    @Test
    public void storedConfigWinsOnlyWithAHigherVersion() {
        // A stored version 1 loses to the shipped config, while version 3 replaces it.
        GspLocalStorage.setStringValueByKey(app, GspLocalStorage.KEY.gsp_config_info, "{\"version\":\"1\",\"notice\":\"stored\"}");
        assertEquals("Welcome", new GspDynamicConfigManager(app).getAttribute("notice"));
        GspLocalStorage.setStringValueByKey(app, GspLocalStorage.KEY.gsp_config_info, "{\"version\":\"3\",\"notice\":\"stored\"}");
        assertEquals("stored", new GspDynamicConfigManager(app).getAttribute("notice"));
    }

    @Test
    public void unparsableDownloadKeepsTheConfigAndTellsNoOne() throws Exception {
        // Port 0 lets the system pick a free port, which is read back to build the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = "not json".getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            GspDynamicConfigManager gsp = GspDynamicConfigManager.getInstance();
            GspConfig before = gsp.config;
            // Any notification fails the test, so a bad download must not reach listeners.
            gsp.addListener(config -> fail("listener told of " + config));
            gsp.downloadConfigAndUpdate("http://127.0.0.1:" + server.getAddress().getPort() + "/", app);
            // The same object as before: the unparsable text did not replace the config.
            assertSame(before, gsp.config);
        } finally {
            server.stop(0);
        }
    }

    @Test
    @Config(qualifiers = "fr-rFR")
    public void localeKeyWinsOverThePlainKey() {
        // With the device set to French (France), the keys for fr_FR win over the plain ones.
        assertEquals("Bienvenue", GspDynamicConfigManager.getInstance().getAttribute("notice"));
        PaymentDynamicConfigManager payment = PaymentDynamicConfigManager.getInstance();
        assertEquals("Boutique", payment.getAttribute(1, "name"));
        assertEquals("100 pièces", payment.getProductInfo(1, "coins_100", "name"));
        // coins_500 has no French name, so the plain name is the fallback.
        assertEquals("500 coins", payment.getProductInfo(1, "coins_500", "name"));
    }

    @Test
    public void paymentConfigFromTheApk() {
        PaymentDynamicConfigManager payment = PaymentDynamicConfigManager.getInstance();
        // Only channel 1 is in the shipped config, so channel 2 gives null for attributes and
        // product ids.
        assertArrayEquals(new int[]{1}, payment.getChannels());
        assertEquals("Store", payment.getAttribute(1, "name"));
        assertNull(payment.getAttribute(2, "name"));
        assertEquals("100 coins", payment.getProductInfo(1, "coins_100", "name"));
        // A locale passed in picks that locale's entry whatever the device locale is.
        assertEquals("100 pièces", payment.getProductInfo(1, "coins_100", "name", "fr_FR"));
        // An unknown product gives null rather than an error.
        assertNull(payment.getProductInfo(1, "coins_999", "name"));
        assertEquals(java.util.Set.of("coins_100", "coins_500"), payment.getAllProductIdInfos(1));
        assertNull(payment.getAllProductIdInfos(2));
    }
}
