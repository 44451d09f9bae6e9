/*
 * HTTP helpers built on OkHttp, with calls run through Firebase Performance instrumentation. Text
 * requests (GET, form POST, JSON POST, empty POST) all go through post(url, body, get), which
 * returns the body as a string. File downloads stream into a temp file and rename it into place,
 * reporting progress through DownloadListener. A shared OkHttpClient.Builder must be installed
 * with setClientbuilder before any request, and getClient builds a new client from it on each
 * call. getFileSize separately probes a URL's Content-Length through an instrumented
 * URLConnection.
 */
package it.taldalor.utility;

import android.content.Context;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Set;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import timber.log.Timber;

public class NetworkUtility {

    private static final String TAG = "NetworkUtility";
    private static final int TIMEOUT_CONNECTION = 30 * 1000;

    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * Shared by every request and null until setClientbuilder runs. Before that, the null builder
     * fails inside the request methods' catch blocks, so post returns "" and downloads return
     * false.
     */
    private static OkHttpClient.Builder client;

    /**
     * The same builder is returned, not a copy. Changes the caller makes to it later affect every
     * client built afterwards, because getClient builds on each call.
     */
    public static OkHttpClient.Builder setClientbuilder(OkHttpClient.Builder c) {
        client = c;
        return c;
    }

    /**
     * Builds a new OkHttpClient from the shared builder on each request.
     */
    public static OkHttpClient getClient(){
        return client.build();
    }

    public static String post(String requestURL) {
        return post(requestURL, null, false);
    }

    public static String get(String requestURL) {
        return get(requestURL, null);
    }

    /**
     * The map becomes query parameters of a GET. Values are URL-encoded as UTF-8, and keys are
     * appended as given.
     */
    public static String get(String requestURL, HashMap<String, String> queryParams) {
        if (queryParams != null) {

            if (!requestURL.contains("?")) {
                requestURL = requestURL + "?";
            }

            StringBuilder url = new StringBuilder(requestURL);

            Set keys = queryParams.keySet();
            for (Object key : keys) {
                String value = queryParams.get(key);
                // Entries with null values are left out of the query, as they are of the form.
                if (value == null)
                    continue;

                try {
                    url.append(key).append("=").append(URLEncoder.encode(value, "UTF-8")).append("&");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            // Drops the '&' after the last pair, when there is one.
            if (url.charAt(url.length() - 1) == '&')
                url.deleteCharAt(url.length() - 1);


            return post(url.toString(), null, true);
        }

        return post(requestURL, null, true);
    }

    public static String post(String requestURL, HashMap<String, String> postDataParams) {
        return post(requestURL, postDataParams, false);
    }

    public static String post(String requestURL, JSONObject postDataParams) {
        return post(requestURL, postDataParams, false);
    }

    /**
     * Single entry point for both verbs. When get is true it sends a GET and ignores body.
     * Otherwise a HashMap becomes a multipart form, a JSONObject a JSON body and anything else an
     * empty body. Any exception is logged and yields an empty string, so callers cannot tell a
     * failure from an empty response.
     */
    public static String post(String requestURL, Object body, boolean get) {
        String response;
        try {
            URL url = new URL(requestURL);
            Request request = null;

            if (!get) {

                // Each non-null entry becomes a form-data part, sent as multipart/form-data.
                if (body instanceof HashMap) {
                    MultipartBody.Builder formBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);

                    HashMap<String, String> params = (HashMap<String, String>) body;
                    Set keys = params.keySet();

                    for (Object key : keys) {
                        if (params.get(key) != null)
                            formBuilder.addFormDataPart((String) key, params.get(key));
                    }

                    request = new Request.Builder()

                            .url(url)
                            .post(formBuilder.build())
                            .build();
                } else if (body instanceof JSONObject) {

                    // Sent with the JSON media type declared above: application/json with UTF-8.
                    RequestBody jsonBody = RequestBody.create(JSON, ((JSONObject) body).toString());
                    request = new Request.Builder()

                            .url(url)
                            .post(jsonBody)
                            .build();
                } else {
                    // Without a map or a JSON object the POST goes with an empty body.
                    request = new Request.Builder()

                            .url(url)
                            .post(RequestBody.create(null, new byte[0]))
                            .build();
                }
            } else {
                request = new Request.Builder()
                        .url(url)
                        .get()
                        .build();
            }

            // The call runs synchronously on the calling thread, so it must not run on Android's
            // main thread. The status code is not checked here, so an error response's body text
            // is returned like a normal one.
            Response cResponse = FirebasePerfOkHttpClient.execute(getClient().newCall(request));

            ResponseBody responseBody = cResponse.body();

            // string() reads the whole body into memory.
            response = responseBody.string();
        } catch (Exception e) {
            // Logs the URL and the body's toString. The exception itself is not logged.
            Timber.e("Errore durante la chiamata " + requestURL + " params: [" + ((body != null) ? body.toString() : "") + "]");
            response = "";
        }
        return response;
    }

    /**
     * Downloads through a new temp file under the app's temp folder; see getTempFile.
     */
    public static boolean downloadFile(Context context, String str_url, String pathFile, boolean override) throws IOException {
        return downloadFile(getTempFile(context), str_url, pathFile, null, override);
    }

    public static boolean downloadFile(Context context, String str_url, String pathFile, DownloadListener downloadListener, boolean override) throws IOException {
        return downloadFile(getTempFile(context), str_url, pathFile, downloadListener, override);
    }

    public static boolean downloadFile(String pathFileTemp, String str_url, String pathFile) throws IOException {
        return NetworkUtility.downloadFile(pathFileTemp, str_url, pathFile, null, false);
    }

    public static boolean downloadFile(String pathFileTemp, String str_url, String pathFile, boolean override) throws IOException {
        return NetworkUtility.downloadFile(pathFileTemp, str_url, pathFile, null, override);
    }

    /**
     * Creates <filesDir>/temp/ when it is missing and returns its path with a trailing slash.
     */
    public static String getPathFolderTemp(Context context) {
        String pathFolder = context.getFilesDir() + "/temp/";

        File temp = new File(pathFolder);
        if (!temp.exists()) {
            temp.mkdirs();
        }

        return pathFolder;
    }

    /**
     * Names the temp file after the current time in milliseconds plus "_temp" inside the temp
     * folder.
     */
    public static String getTempFile(Context context) {
        return getPathFolderTemp(context) + System.currentTimeMillis() + "_temp";
    }

    /**
     * Reads only the Content-Length header. It returns -1 when that header is missing or the
     * connection throws an IOException.
     */
    public static long getFileSize(String str_url) {
        URLConnection connection = null;

        try {
            connection = (URLConnection) FirebasePerfUrlConnection.instrument(new URL(str_url).openConnection());
            connection.connect();
            String lengthOfFile = connection.getHeaderField("content-length");
            if (lengthOfFile != null)
                return Long.parseLong(lengthOfFile);
        } catch (IOException e) {
            Timber.e("getFileSize Error");
        } finally {
            // Only the headers are read; the connection is let go on every path.
            if (connection instanceof HttpURLConnection)
                ((HttpURLConnection) connection).disconnect();
        }

        return -1;
    }

    /**
     * Progress starts at 0 of 1. If the target exists and override is false, it reports 1 of 1 and
     * returns true without any network call.
     */
    private static boolean downloadFile(String pathFileTemp, String str_url, String pathFile, DownloadListener downloadListener, boolean override) throws IOException {
        if (downloadListener != null) {
            downloadListener.update(0, 1);
        }


        if (new File(pathFile).exists() && !override) {
            if (downloadListener != null) {
                downloadListener.update(1, 1);
            }

            return true;
        }

        Response response = null;
        OutputStream output = null;
        try {
            Request request = new Request.Builder()
                    .url(str_url)
                    .build();

            response = FirebasePerfOkHttpClient.execute(getClient().newCall(request));
            // An error status (such as not found) is a failed download, not the file.
            if (!response.isSuccessful())
                return false;
            ResponseBody body = response.body();

            // This is -1 when the server sends no length, and the listener then receives -1 as the
            // total.
            long length = body.contentLength();
            InputStream input = body.byteStream();
            // Output stream
            output = new FileOutputStream(pathFileTemp);

            byte[] data = new byte[1024];
            int count;

            int total = 0;
            // Copies in 1 KB chunks and reports the running byte count after each chunk.
            while ((count = input.read(data)) != -1) {
                output.write(data, 0, count);
                total += count;

                if (downloadListener != null) {
                    downloadListener.update(total, length);
                }
            }

            output.flush();
            output.close();
            input.close();

            // The file appears at pathFile only through this rename, after the whole body is
            // written, and the rename's result is returned.
            boolean res = new File(pathFileTemp).renameTo(new File(pathFile));

            Timber.d("Download file completato" + pathFile + ", URL: " + str_url);

            return res;
        } catch (FileNotFoundException fnfe) {
            throw fnfe;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        } finally {
            // Closed on every path, a failed read or write included (closing again does nothing).
            if (output != null)
                output.close();
            if (response != null)
                response.close();
        }
    }

    /**
     * progress is the bytes received so far and total is the body length, or -1 when unknown. The
     * 0-of-1 and 1-of-1 calls mark the start and a skipped download.
     */
    public interface DownloadListener {
        void update(int progress, long total);
    }
}
