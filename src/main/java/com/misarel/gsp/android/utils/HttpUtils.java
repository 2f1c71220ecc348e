/*
 * Blocking HTTP helpers built on HttpURLConnection. They can GET or POST a request and return the
 * body as a UTF-8 string, POST raw bytes and return only the status code, and download a body to a
 * file with optional gzip decoding and progress reporting. A further helper parses a query string
 * into a map. Every request method accepts only 2xx status codes and throws IOException otherwise.
 * The string and byte POST helpers also refuse a declared Content-Length of 10 MiB or more before
 * reading. getResponseString does the shared body reading, and stringAysnFromPost runs the form
 * POST in an AsyncTask.
 */
package com.misarel.gsp.android.utils;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

public class HttpUtils {

    private static String TAG = HttpUtils.class.getName();


    /**
     * Reads the whole stream as UTF-8 in 4096-char chunks. The input stream is closed in finally,
     * even when reading fails, so callers need not close it.
     */
    private static String getResponseString(InputStream inputStream) throws IOException {
        String responseContent = null;
        BufferedReader br = null;
        try {
            br = new BufferedReader(new InputStreamReader(inputStream, "utf-8"));
            StringBuilder sb = new StringBuilder();
            char[] buffer = new char[4096];
            int readCount;
            while ( (readCount = br.read(buffer)) != -1) {
                sb.append(buffer, 0, readCount);
            }
            responseContent = sb.toString();


        } finally {
            inputStream.close();
        }
        return responseContent;
    }


    public static String stringFromUrl(String url)
            throws IOException {
        URL u = new URL(url);
        HttpURLConnection httpUrlConnection = (HttpURLConnection) u.openConnection();
        httpUrlConnection.setRequestMethod("GET");
        httpUrlConnection.connect();
        int responseCode = httpUrlConnection.getResponseCode();
        // Only 2xx responses are read; any other code ends in an IOException that carries the
        // code.
        if (responseCode >= 200 && responseCode < 300) {
            final int maxContentLength = 10 * 1024 * 1024; // 10M
            int contentLength = httpUrlConnection.getContentLength();
            // getContentLength returns -1 when the length is unknown, which passes this check, so
            // only a declared length of 10 MiB or more is refused.
            if (contentLength < maxContentLength) {
                return getResponseString(httpUrlConnection.getInputStream());
            } else {
                throw new IOException("Response Content-Length too long");
            }
        } else {
            throw new IOException("Response status is " + responseCode + ", not correct");
        }
    }



    public static String stringFromPost(String url, Map<String, String> postParams)
            throws IOException {

        StringBuilder postDataBuilder = new StringBuilder();
        // Builds a form-style body in the map's iteration order. Values are URL-encoded and a null
        // value becomes empty, but keys are appended as given. For example, a -> "x y" and b ->
        // null gives a=x+y&b=.
        for (String k : postParams.keySet()) {
            if (postDataBuilder.length() != 0) {
                postDataBuilder.append("&");
            }

            String v = postParams.get(k);
            v = (v == null) ? "" : v;
            postDataBuilder.append(k).append("=").append(URLEncoder.encode(v, "utf-8"));
        }
        String postData = postDataBuilder.toString();

        URL u = new URL(url);
        HttpURLConnection httpUrlConnection = (HttpURLConnection) u.openConnection();
        httpUrlConnection.setRequestMethod("POST");
        httpUrlConnection.setDoInput(true);
        httpUrlConnection.setDoOutput(true);

        httpUrlConnection.setUseCaches(false);
        httpUrlConnection.setRequestProperty("User-Agent", "AHC");
        // getBytes() encodes the body in the platform default charset.
        byte[] out = postData.getBytes();
        // getOutputStream opens the connection, so every request property must be set before this
        // line. The later connect() call is then ignored.
        OutputStream os = httpUrlConnection.getOutputStream();
        os.write(out);

        httpUrlConnection.connect();

        int responseCode = httpUrlConnection.getResponseCode();
        if (responseCode >= 200 && responseCode < 300) {
            final int maxContentLength = 10 * 1024 * 1024; // 10M
            int contentLength = httpUrlConnection.getContentLength();
            if (contentLength < maxContentLength) {
                return getResponseString(httpUrlConnection.getInputStream());
            } else {
                throw new IOException("Response Content-Length too long");
            }
        } else {
            throw new IOException("Response status is " + responseCode + ", not correct");
        }
    }

    /**
     * Same flow as the map version, but postData is sent as the body unchanged.
     */
    public static String stringFromPost(String url, String postData)
            throws IOException {



        URL u = new URL(url);
        HttpURLConnection httpUrlConnection = (HttpURLConnection) u.openConnection();
        httpUrlConnection.setRequestMethod("POST");
        httpUrlConnection.setDoInput(true);
        httpUrlConnection.setDoOutput(true);

        httpUrlConnection.setUseCaches(false);
        httpUrlConnection.setRequestProperty("User-Agent", "AHC");
        byte[] out = postData.getBytes();
        OutputStream os = httpUrlConnection.getOutputStream();
        os.write(out);

        httpUrlConnection.connect();

        int responseCode = httpUrlConnection.getResponseCode();
        if (responseCode >= 200 && responseCode < 300) {
            final int maxContentLength = 10 * 1024 * 1024; // 10M
            int contentLength = httpUrlConnection.getContentLength();
            if (contentLength < maxContentLength) {
                return getResponseString(httpUrlConnection.getInputStream());
            } else {
                throw new IOException("Response Content-Length too long");
            }
        } else {
            throw new IOException("Response status is " + responseCode + ", not correct");
        }
    }


    /**
     * Posts raw bytes and returns the 2xx status code instead of a body.
     */
    public static int byteFromPost(String url, byte[] out)
            throws IOException {

        URL u = new URL(url);
        HttpURLConnection httpUrlConnection = (HttpURLConnection) u.openConnection();
        httpUrlConnection.setRequestMethod("POST");
        httpUrlConnection.setDoInput(true);
        httpUrlConnection.setDoOutput(true);

        httpUrlConnection.setUseCaches(false);
        httpUrlConnection.setRequestProperty("User-Agent", "AHC");

        OutputStream os = httpUrlConnection.getOutputStream();
        os.write(out);

        httpUrlConnection.connect();

        int responseCode = httpUrlConnection.getResponseCode();
        if (responseCode >= 200 && responseCode < 300) {
            final int maxContentLength = 10 * 1024 * 1024; // 10M
            int contentLength = httpUrlConnection.getContentLength();
            if (contentLength < maxContentLength) {
                // The body is closed without being read, since only the status code is returned.
                httpUrlConnection.getInputStream().close();
                return responseCode;
            } else {
                throw new IOException("Response Content-Length too long");
            }
        } else {
            throw new IOException("Response status is " + responseCode + ", not correct");
        }
    }


    /**
     * Runs the form POST through ContextUtils.executeTask as an AsyncTask and returns at once. The
     * result is only logged at DEBUG level, and failures are logged, never thrown.
     */
    public static void stringAysnFromPost(final String url, final Map<String, String> postParams){
        ContextUtils.executeTask(new AsyncTask<Void, Void, Void>(){

            @Override
            protected Void doInBackground(Void... params) {
                try{
                    String result = stringFromPost(url, postParams);
                    HeLog.d("url="+url+",postParams="+ postParams + ",stringAysnFromPost result="+result);
                }catch(Exception e){
                    HeLog.e("stringAysnFromPost", "Unable to send register track to ", e);
                }

                return null;
            }

        }, new Void[] {});
    }


    public static long downloadFromUrl(String url, String savePath)
            throws IOException {
        return downloadFromUrl(url, savePath, false, null);
    }

    public static long downloadFromUrl(String url, String savePath, ProgressListener listener)
            throws IOException {
        return downloadFromUrl(url, savePath, false, listener);
    }

    public static long downloadFromUrl(String url, String savePath, boolean supportGzip)
            throws IOException {
        return downloadFromUrl(url, savePath, supportGzip, null);
    }

    /**
     * Writes the body to savePath, replacing any existing file. With supportGzip the request asks
     * for gzip, and only a response actually marked with gzip Content-Encoding is decompressed;
     * otherwise bytes are copied as received.
     */
    public static long downloadFromUrl(String url, String savePath, boolean supportGzip, ProgressListener listener)
            throws IOException {

        URL u = new URL(url);
        HttpURLConnection httpUrlConnection = (HttpURLConnection) u.openConnection();
        httpUrlConnection.setRequestMethod("GET");
        if (supportGzip) {
            httpUrlConnection.setRequestProperty("Accept-Encoding", "gzip");
        }
        httpUrlConnection.connect();
        int responseCode = httpUrlConnection.getResponseCode();
        if (responseCode >= 200 && responseCode < 300) {
            InputStream is = httpUrlConnection.getInputStream();
            FileOutputStream fos = new FileOutputStream(savePath);

            boolean gzipDecodeSuccess = false;
            if (supportGzip) {
                String contentEncoding = httpUrlConnection.getContentEncoding();
                if (contentEncoding != null && contentEncoding.equalsIgnoreCase("gzip")) {
                    // decode gzip here
                    GZIPInputStream gzipInputStream = new GZIPInputStream(is);
                    // The listener is not called while decompressing; only the plain copy below
                    // reports progress.
                    int byteCount;
                    byte[] buffer = new byte[4096];
                    while ((byteCount = gzipInputStream.read(buffer)) > 0) {
                        fos.write(buffer, 0, byteCount);
                    }

                    gzipDecodeSuccess = true;
                    gzipInputStream.close();
                    is.close();
                }
            }

            // After every chunk, reports the running byte count and the server's Content-Length,
            // which is -1 when the length is unknown.
            if (!gzipDecodeSuccess) {
                byte[] buffer = new byte[4096];
                int readCount = 0;
                long totalCount = 0;
                while ( (readCount = is.read(buffer)) != -1) {
                    fos.write(buffer, 0, readCount);
                    totalCount += readCount;

                    if (listener != null) {
                        listener.update(totalCount, httpUrlConnection.getContentLength());
                    }
                }
            }

            // The returned value is the Content-Length header, not the bytes written: for a gzip
            // response it is the compressed size, and -1 when no length was sent.
            fos.close();

            //returning the response Content-Length
            return httpUrlConnection.getContentLength();

        } else {
            throw new IOException("Response status is " + responseCode + ", not correct");
        }
    }

    /**
     * Receives the bytes saved so far and the Content-Length, which may be -1.
     */
    public static interface ProgressListener {
        void update(long current, long total);
    }

    /**
     * Splits on & and then on the first = only, so a=1=2&b yields a -> 1=2 and b -> empty before
     * decoding. Both sides go through StringUtils.urlDecodeUtf8. A repeated key keeps its last
     * value, and null input gives null rather than an empty map.
     */
    public static Map<String, String> parseQuery(String s){
        if(s == null){
            return null;
        }

        String[] pairs = s.split("&");
        Map<String, String> res = new HashMap<String, String>(pairs.length);

        String[] kv;
        for(String pair : pairs){
            kv = pair.split("=", 2);
            res.put(StringUtils.urlDecodeUtf8(kv[0]), kv.length > 1 ? StringUtils.urlDecodeUtf8(kv[1])  :  "");
        }

        return res;
    }

}
