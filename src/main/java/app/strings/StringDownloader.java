/*
 * Downloads a strings XML for one language and caches it as string/<language>/strings.xml under
 * the app's storage dir. The file is rewritten only when the server's Last-Modified header differs
 * from the value saved in SharedPreferences. The file on disk, fresh or cached, is then parsed by
 * StringsHandler into the StringStore. The HTTP call runs synchronously inside run, so this
 * Runnable belongs on a background thread.
 */
package app.strings;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import app.util.AppUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

import localization.StringStore;
import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class StringDownloader implements Runnable {

    public String url;
    public Context context;
    public String language;

    public StringDownloader(Context context, String url, String language) {
        this.url = url;
        this.context = context;
        this.language = language;
    }

    @Override
    public void run() {
        String lastModified;
        // A null url skips everything, including parsing any cached file.
        if (null != url) {
            OkHttpClient okHttpClient = new OkHttpClient();

            Request.Builder builder = new Request.Builder();
            builder.url(url);

            Request request = builder.build();
            Call httpClientCall = null;
            Response okHttpdResponse = null;
            File file = null;

            InputStream is = null;

            // Without a storage dir, file stays null: nothing is cached, and a changed response is
            // parsed straight from the body stream.
            String mainStorage = AppUtils.getStorageDir(context);

            if (mainStorage != null) {
                File stringsDir = new File(mainStorage + File.separator + "string" + File.separator);
                if (!stringsDir.exists()) {
                    stringsDir.mkdir();
                }
                // The language code names a subfolder, so each language keeps its own strings.xml.
                File stringsLanguageFolder = new File(stringsDir, File.separator + language);
                if (!stringsLanguageFolder.exists()) {
                    stringsLanguageFolder.mkdir();
                }
                file = new File(stringsLanguageFolder, File.separator + "strings.xml");
                // The write below happens only if the file exists, so an empty one is created
                // first; a failure here is only logged.
                if (!file.exists()) {
                    try {
                        file.createNewFile();
                    } catch (final IOException e) {
                        Log.e("DownloadStringRunnable", "" + e.getMessage());
                    }
                }
            }
            try {
                httpClientCall = okHttpClient.newCall(request);
                okHttpdResponse = httpClientCall.execute();
                // This header serves as the version stamp; a response without it is never written
                // to disk.
                lastModified = okHttpdResponse.headers().get("last-modified");
                if (null == lastModified) {
                    lastModified = null;
                }

                // For language "de" the key is "deversion".
                String key = language + "version";
                String modified = null;
                SharedPreferences pref = null;
                if (context != null) {
                    pref = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
                    modified = pref.getString(key, null);
                }

                // Rewrites only when the stamp changed; an equal stamp keeps the cached file, and
                // a missing stamp never overwrites it.
                if ((lastModified != null && !lastModified.equals(modified))) {
                    //replace file content
                    ResponseBody body = okHttpdResponse.body();
                    if (null != body) {
                        is = body.byteStream();
                    }
                    if (null != is && file != null) {
                        if (file.exists()) {
                            // Copies the body in 1024-byte chunks and closes the file even if
                            // reading throws.
                            FileOutputStream fo = new FileOutputStream(file);
                            try {
                                byte[] data = new byte[1024];
                                int count = 0;
                                while ((count = is.read(data)) != -1) {
                                    fo.write(data, 0, count);
                                }
                            } finally {
                                fo.close();
                            }
                        }
                    }
                    // Saved after the copy; if the copy throws, the catch skips this, so the next
                    // run downloads again.
                    if (pref != null) {
                        pref.edit().putString(key, lastModified).apply();
                    }
                }

            } catch (Exception e) {
                // Network and IO failures are only logged, and control goes on to parse whatever
                // file is on disk.
                Log.e("DownloadStringRunnable", "" + e.getMessage());
            }
            // When the file opens, parsing reads the disk copy rather than the network stream, so
            // an unchanged version still reloads the cached strings.
            if (file != null && file.exists()) {
                try {
                    is = new FileInputStream(file);
                } catch (Exception e) {
                    Log.e("DownloadStringRunnable", "" + e.getMessage());
                }
            }

            //parse
            if (is != null) {
                try {
                    SAXParserFactory factory = SAXParserFactory.newInstance();
                    // The file comes from the network: keep external entities unresolved where supported
                    try {
                        factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                        factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                    } catch (Exception ignored) {
                        // the parser does not offer these features
                    }
                    SAXParser parser = factory.newSAXParser();
                    // The handler writes into StringStore's shared strings map during the parse.
                    StringsHandler handler = new StringsHandler(StringStore.getInstance(context));
                    // A freshly created empty file makes this throw a SAXException, which is only
                    // logged.
                    parser.parse(is, handler);
                } catch (SAXException e) {
                    Log.e("DownloadStringRunnable", "SAXException  " + e.getMessage());
                } catch (ParserConfigurationException e) {
                    Log.e("DownloadStringRunnable", "ParserConfigurationException  " + e.getMessage());
                } catch (IOException e) {
                    Log.e("DownloadStringRunnable", "IOException   " + e.getMessage());
                } finally {
                    try {
                        // Runs after every parse outcome so the file or body stream is released.
                        is.close();
                    } catch (IOException e) {
                        Log.e("DownloadStringRunnable", "" + e.getMessage());
                    }
                }
            }
            // Closing the body releases the response, including when its body was never read.
            if (okHttpdResponse != null) {
                ResponseBody responseBody = okHttpdResponse.body();
                if (responseBody != null) {
                    responseBody.close();
                }
            }
        }


    }
}
