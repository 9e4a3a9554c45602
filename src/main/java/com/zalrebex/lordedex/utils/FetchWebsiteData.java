/*
 * Downloads a web page with Jsoup and builds a link preview from it: the page title, the meta
 * description, and an image URL. The task saves that image under the link image directory, named
 * by the message id. The image URL is chosen in this order: the first og:image tag, else the first
 * non-SVG img source. A YouTube thumbnail replaces either one when the URL contains "youtube" and
 * "v=". All fields are filled in doInBackground and read in onPostExecute, so the callback fires
 * on the main thread even after a failure, with whatever values were set, possibly null.
 */
package com.zalrebex.lordedex.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.zalrebex.pinngleme.core.services.impl.LordedexMeStorageService;
import com.zalrebex.pinngleme.core.utils.LordedexMeLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class FetchWebsiteData extends AsyncTask<Void, Void, Void> {
    private final String webUrl;
    private final String messageId;
    private String websiteDescription;
    private String websiteTitle;
    private String imgurl;
    private OnFinishPageLoading pageLoading;
    /**
     * Log tag for IllegalArgumentException; the image-download failure log uses a literal tag
     * instead.
     */
    private String TAG = FetchWebsiteData.class.getSimpleName();
    /**
     * Receives the preview; its third argument is the chosen image URL, not the page URL.
     */
    public interface OnFinishPageLoading {
        void pageLoaded(String title, String description, String url);
    }

    public FetchWebsiteData(String messageId, String webUrl, OnFinishPageLoading pageLoading) {
        this.messageId = messageId;
        this.webUrl = webUrl;
        this.pageLoading = pageLoading;

    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            // Fetches with a 10 second timeout and a desktop browser user agent; network and HTTP
            // errors surface as IOException and are caught below, leaving every field null.
            Document doc = Jsoup.connect(webUrl).timeout(10000).userAgent("Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/47.0.2526.106 Safari/537.36").get();
            websiteTitle = doc.title();
            // Elements.attr gives the content of the first matching tag that has one, or an empty
            // string when there is no description tag.
            websiteDescription = doc.select("meta[name=description]").attr("content");
            Elements ele = doc.select("meta[property=og:image]");
            if (ele != null) {
                if (ele.size() > 0) {
                    imgurl = ele.first().attr("content");
                }
            }
            // The img fallback runs only when og:image was absent; an og:image tag with empty
            // content leaves imgurl as "" and skips it.
            if (imgurl == null) {
                ele = doc.select("img");
                if (ele != null) {
                    for (int i = 0; i < ele.size(); i++) {
                        Element e = ele.get(i);
                        // absUrl resolves a relative src against the page URL and returns an empty
                        // string when it cannot, which the next check rejects.
                        String s = e.absUrl("src");
                        if (s != null && !s.isEmpty()) {
                            // SVG sources are skipped because BitmapFactory cannot decode vector
                            // files.
                            if (!s.endsWith(".svg")) {
                                imgurl = s;
                                // Pushing i past the end stops the loop at the first usable
                                // source, like a break.
                                i = ele.size();
                            }
                        }
                    }
                }
            }
            if (webUrl.contains("youtube")) {
                if (webUrl.contains("v=")) {
                    int q[] = getIndexesOfString(webUrl,"v=");
                    try {
                        imgurl = "https://img.youtube.com/vi/" + webUrl.substring(q[0]+2, q[1]) + "/0.jpg";
                    } catch (Exception e) {
                        imgurl = null;
                    }
                }
            }
            if (imgurl != null) {
                HttpURLConnection connection = null;
                InputStream input = null;
                FileOutputStream os = null;
                try {
                    // Maps a maximum-resolution YouTube thumbnail name to the default-size one
                    // before downloading.
                    String strImg = imgurl.replace("maxresdefault.jpg", "default.jpg");
                    URL url = new URL(strImg);
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setDoInput(true);
                    connection.connect();
                    input = connection.getInputStream();
                    // decodeStream returns null for data it cannot decode; the output file is
                    // still created but left empty in that case.
                    Bitmap myBitmap = BitmapFactory.decodeStream(input, null, new BitmapFactory.Options());
                    File file = new File(LordedexMeStorageService.LINK_IMAGE_DIR);
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                    // The file name depends only on messageId, so a second preview for the same
                    // message overwrites the first.
                    file = new File(file, messageId + ".jpg");
                    os = new FileOutputStream(file);
                    if (myBitmap != null) {
                        // Encoded as WEBP at quality 85, even though the file name ends in .jpg.
                        myBitmap.compress(Bitmap.CompressFormat.WEBP, 85, os);
                    }
                    os.flush();
                    // The finally block closes the stream again; closing a FileOutputStream twice
                    // has no effect.
                    os.close();
                } catch (Exception e) {
                    // Image download failures are only logged; title, description and imgurl still
                    // reach the callback.
                    com.zalrebex.pinngleme.core.utils.LordedexMeLog.e("FetchWebsiteData", e.getMessage());
                } finally {
                    if (os != null) {
                        try { os.close(); } catch (IOException ignored) { }
                    }
                    if (input != null) {
                        try { input.close(); } catch (IOException ignored) { }
                    }
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            // Jsoup.connect throws IllegalArgumentException for a malformed URL.
            LordedexMeLog.e(TAG, e.getMessage());
        }
        return null;
    }


    @Override
    protected void onPostExecute(Void avoid) {
        super.onPostExecute(avoid);
        // Runs on the main thread; pageLoading must be non-null.
        pageLoading.pageLoaded(websiteTitle, websiteDescription, imgurl);
    }

    // Returns the start of "find" and the exclusive end of its value (next '&' or end of string)
    private int[] getIndexesOfString(String source, String find){
        int ret[] = new int[2];
        ret[0] = source.indexOf(find);
        ret[1] = source.indexOf("&", ret[0]);
        int sourceLength = source.length();
        // With no "&" after the match, indexOf returns -1, so the end becomes the string length;
        // for "...watch?v=abc" the value runs to the end of the string.
        if (ret[1] < ret[0]) {
            ret[1] = sourceLength;
        }
        return ret;
    }
}
