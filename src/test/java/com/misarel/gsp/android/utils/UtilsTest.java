/*
 * Covers the utility classes with Robolectric's application: SecretUtils and DesPKCS7Encrypter
 * round trips and rejections, HttpUtils against an in-process HttpServer on a free loopback port,
 * FileUtils append and read, and settings read by GspResConfig and PropertiesUtils from the
 * shipped config. It also checks which HeLog levels reach the Android log, as captured by
 * ShadowLog.
 */
package com.misarel.gsp.android.utils;

import static org.junit.Assert.*;

import android.app.Application;

import com.misarel.gsp.android.AppTestBase;
import com.misarel.gsp.android.R;
import com.misarel.gsp.android.config.GspResConfig;
import com.misarel.gsp.android.dc.model.DcServerNode;
import com.misarel.gsp.android.exception.GspFormatException;
import com.sun.net.httpserver.HttpServer;
import com.utils.Config;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;
import java.util.zip.GZIPOutputStream;

public class UtilsTest extends AppTestBase {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void encryptionRoundTripsAndRefusesTheWrongKeyOrAlteredData() throws Exception {
        byte[] data = "score=42&level=7".getBytes(StandardCharsets.UTF_8);
        // Decrypting with the same key must give back the same bytes; with a different key decrypt
        // returns null rather than throwing.
        byte[] encrypted = SecretUtils.encrypt("secret", data);
        assertArrayEquals(data, SecretUtils.decrypt("secret", encrypted));
        assertNull(SecretUtils.decrypt("other", encrypted));
        // Flipping the low bit of ciphertext byte 20 must also make decrypt return null, not
        // altered plain text.
        encrypted[20] ^= 1;
        assertNull(SecretUtils.decrypt("secret", encrypted));

        // The base64 variants work on strings; "héllo" checks that non-ASCII text survives as
        // UTF-8, and input outside the base64 alphabet raises GspFormatException.
        String b64 = SecretUtils.encryptb64("secret", "héllo".getBytes(StandardCharsets.UTF_8));
        assertEquals("héllo", SecretUtils.decryptb64("secret", b64));
        assertThrows(GspFormatException.class, () -> SecretUtils.decryptb64("secret", "not*base64"));
        // getMD5Str returns the digest as 32 lowercase hex characters.
        assertEquals("9098b617171e5464c43a69093fed6963", SecretUtils.getMD5Str("abc"));

        // bytes that aren't text, and a block ending in 1 at the end of the cipher stream's 512-byte buffer
        byte[] binary = new byte[1000];
        Arrays.fill(binary, (byte) 0xFF);
        binary[495] = 1;
        assertArrayEquals(binary, SecretUtils.decrypt("secret", SecretUtils.encrypt("secret", binary)));

        // a stream that hands over one byte a read is encrypted whole
        DesPKCS7Encrypter encrypter = new DesPKCS7Encrypter(new byte[8], new byte[8]);
        ByteArrayOutputStream whole = new ByteArrayOutputStream();
        ByteArrayOutputStream trickled = new ByteArrayOutputStream();
        encrypter.encrypt(new ByteArrayInputStream(data), whole);
        // The override caps every read at one byte, so the encrypter must keep reading until end
        // of stream instead of taking a short read as the end.
        encrypter.encrypt(new ByteArrayInputStream(data) {
            @Override
            public synchronized int read(byte[] b, int off, int len) {
                return super.read(b, off, Math.min(len, 1));
            }
        }, trickled);
        // The same encrypter on the same data must give the same output, so any difference could
        // only come from how the reads were split.
        assertArrayEquals(whole.toByteArray(), trickled.toByteArray());
    }

    @Test
    public void httpRequestsAndDownloads() throws Exception {
        // A CopyOnWriteArrayList, because the handler adds from the server's threads while the
        // test reads.
        final List<String> received = new CopyOnWriteArrayList<>();
        // Port 0 lets the OS pick a free port, read back below to build the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            byte[] request = exchange.getRequestBody().readAllBytes();
            received.add(path + " " + new String(request, StandardCharsets.UTF_8));
            // /echo answers with the request body and any other path with "hello"; /gzip
            // compresses it and sets Content-Encoding, and /fail answers 500.
            byte[] body = path.equals("/echo") ? request : "hello".getBytes(StandardCharsets.UTF_8);
            if (path.equals("/gzip")) {
                ByteArrayOutputStream zipped = new ByteArrayOutputStream();
                try (GZIPOutputStream gzip = new GZIPOutputStream(zipped)) {
                    gzip.write(body);
                }
                body = zipped.toByteArray();
                exchange.getResponseHeaders().add("Content-Encoding", "gzip");
            }
            // The length sent is the final body length, after any gzip.
            exchange.sendResponseHeaders(path.equals("/fail") ? 500 : 200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            // A LinkedHashMap keeps a before b, so the form body is exactly a=1&b=x+y, with the
            // space encoded as +.
            Map<String, String> params = new LinkedHashMap<>();
            params.put("a", "1");
            params.put("b", "x y");
            assertEquals("hello", HttpUtils.stringFromUrl(url + "/text"));
            assertEquals("a=1&b=x+y", HttpUtils.stringFromPost(url + "/echo", params));
            assertEquals("raw", HttpUtils.stringFromPost(url + "/echo", "raw"));
            // byteFromPost returns the response status code.
            assertEquals(200, HttpUtils.byteFromPost(url + "/echo", new byte[]{1}));

            // The async post returns before the request is made; the loop waits up to 5 s for the
            // server to record it.
            HttpUtils.stringAysnFromPost(url + "/async", params);
            for (int i = 0; i < 50 && !received.contains("/async a=1&b=x+y"); i++) {
                Thread.sleep(100);
            }
            assertTrue(received.toString(), received.contains("/async a=1&b=x+y"));

            File file = new File(app.getCacheDir(), "download");
            // progress holds the last (current, total) the listener saw; for the 5-byte body both
            // end at 5, and the return value is the byte count.
            final long[] progress = new long[2];
            assertEquals(5, HttpUtils.downloadFromUrl(url + "/text", file.getPath(), (current, total) -> {
                progress[0] = current;
                progress[1] = total;
            }));
            assertArrayEquals(new long[]{5, 5}, progress);
            // With true the gzip body is unpacked before writing; the file then holds just
            // "hello", so this download replaced the first one's content rather than appending.
            HttpUtils.downloadFromUrl(url + "/gzip", file.getPath(), true);
            assertEquals("hello", FileUtils.readFilesFromCache(file.getPath()));

            // A 500 answer becomes an IOException in each of the three calls.
            assertThrows(IOException.class, () -> HttpUtils.stringFromUrl(url + "/fail"));
            assertThrows(IOException.class, () -> HttpUtils.byteFromPost(url + "/fail", new byte[]{1}));
            assertThrows(IOException.class, () -> HttpUtils.downloadFromUrl(url + "/fail", file.getPath()));
        } finally {
            server.stop(0);
        }

        // A key without = maps to an empty string and %20 decodes to a space; null input gives
        // null.
        Map<String, String> query = HttpUtils.parseQuery("a=1&b&c=x%20y");
        assertEquals(Map.of("a", "1", "b", "", "c", "x y"), query);
        assertNull(HttpUtils.parseQuery(null));
    }

    @Test
    public void filesAppendAndReadBack() throws Exception {
        // The parent directories don't exist yet; writeFilesToCache creates them and appends, so
        // two writes give "onetwo".
        File file = new File(app.getCacheDir(), "new/dir/note.txt");
        FileUtils.writeFilesToCache("one", file.getPath());
        FileUtils.writeFilesToCache("two", file.getPath());
        assertEquals("onetwo", FileUtils.readFilesFromCache(file.getPath()));
        assertArrayEquals("onetwo".getBytes(), FileUtils.readFileToBytes(file));
        File missing = new File(app.getCacheDir(), "missing");
        // Both read methods return null for a missing file rather than throwing.
        assertNull(FileUtils.readFileToBytes(missing));
        assertNull(FileUtils.readFilesFromCache(missing.getPath()));
    }

    @Test
    public void settingsComeFromTheShippedFiles() {
        // Values come from the shipped config and resources; a null class name and icon id 0 for
        // guest mean none is configured.
        assertEquals("signin", GspResConfig.getSDKCodes(app));
        assertEquals("10001", GspResConfig.getGspAppId(app));
        assertEquals(DcServerNode.OVERSEA, GspResConfig.getDcServerNode(app));
        assertEquals("http://127.0.0.1:18480", GspResConfig.getLogCenterHost(app));
        assertArrayEquals(new String[]{"guest"}, GspResConfig.getHeLoginPlatforms(app));
        assertNull(GspResConfig.getHeLoginPlatformClassName(app, "guest"));
        assertEquals(0, GspResConfig.getHeLoginPlatformIconId(app, "guest"));
        assertEquals("signin", PropertiesUtils.getPropertiesFromAssets(app).getProperty("sdk_codes"));

        // Before initProperties the singleton holds nothing: put returns false and get returns
        // null. Afterwards it holds the file's values and accepts new keys.
        PropertiesUtils properties = PropertiesUtils.getInstance();
        assertFalse(properties.putBasicConfigValue("key", "value"));
        assertNull(properties.getBasicConfigValue("gsp_app_id"));
        properties.initProperties(app);
        assertEquals("10001", properties.getBasicConfigValue("gsp_app_id"));
        assertTrue(properties.putBasicConfigValue("key", "value"));
        assertEquals("value", properties.getBasicConfigValue("key"));
        // The raw resource gives the same value as the assets file.
        assertEquals("10001", PropertiesUtils.getPropertiesFromRaw(app, R.raw.gsp_config).getProperty("gsp_app_id"));
    }

    @Test
    public void logLevelsFollowTheirFlags() {
        // With both flags off, d and i are dropped while w and v still reach the log; after both
        // flags are set, d and i are logged too.
        HeLog.d("debug off");
        HeLog.i("info off");
        HeLog.w("warn");
        HeLog.v("verbose");
        HeLog.setDebugMode(true);
        HeLog.setOnLog(true);
        HeLog.d("debug on");
        HeLog.i("info on");
        HeLog.setDebugMode(false);
        // Both flags are set back to false; e is still logged, under the he-games-<tag> tag.
        HeLog.setOnLog(false);
        HeLog.e("Test", "error", null);
        Config.LogD("engine");

        // ShadowLog keeps every Log call; each is turned into "tag:message" so whole lines can be
        // compared.
        List<String> logged = ShadowLog.getLogs().stream().map(log -> log.tag + ":" + log.msg).collect(Collectors.toList());
        assertTrue(logged.containsAll(List.of("he-games:warn", "he-games:verbose", "he-games:debug on",
                "he-games:info on", "he-games-Test:error", "UnityHeGame:engine")));
        assertFalse(logged.contains("he-games:debug off"));
        assertFalse(logged.contains("he-games:info off"));
    }
}
