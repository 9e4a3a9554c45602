/*
 * Extracts a link preview title and image URL from HTML already held in memory, using regular
 * expressions only, with no network access. Each meta tag carrying a name or property and a
 * content attribute is inspected for og:image and og:title. The page's title element is the
 * fallback when there is no og:title. A YouTube watch URL overrides the image with its thumbnail.
 * Results are stored in fields and delivered through pageLoaded2 on the main thread.
 */
package com.zalrebex.lordedex.utils;

import android.os.AsyncTask;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FetchWebsiteData2 extends AsyncTask<Void, Void, Void> {
    private String url;
    private String titleResult;
    private String imageResult;
    private String html;

    private OnFinishPageLoading2 pageLoading;

    public FetchWebsiteData2(String url, String html, OnFinishPageLoading2 pageLoading) {
        this.url = url;
        this.html = html;
        this.pageLoading = pageLoading;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        // Lazily matches the inside of one meta tag, from after "<meta" to just before its ">",
        // provided it mentions name or property and then content.
        String metaPattern = "(?<=<meta).+?(name|property).+?content.+?(?=>)";
        // Only double-quoted attribute values are recognised by these two patterns.
        String namePattern = "(?<=(name|property)=\").+?(?=\")";
        String contentPattern = "(?<=content=\").+?(?=\")";
        Pattern r = Pattern.compile(metaPattern);
        Matcher m = r.matcher(this.html);
        String name;
        String content;

        String title = null;
        String image = null;

        // Later matching tags overwrite earlier ones, so the last og:image and og:title in the
        // page win.
        while (m.find()) {
            String meta = this.html.substring(m.start(), m.end());
            Matcher nameMatcher = Pattern.compile(namePattern).matcher(meta);
            if (nameMatcher.find()) {
                name = meta.substring(nameMatcher.start(), nameMatcher.end());
            } else {
                name = null;
            }

            Matcher contentMatcher = Pattern.compile(contentPattern).matcher(meta);
            if (contentMatcher.find()) {
                content = meta.substring(contentMatcher.start(), contentMatcher.end());
                // Meta tags with content but no recognised name are ignored.
                if (name != null) {
                    if (name.trim().equals("og:image")) {
                        image = content;
                    } else if (name.trim().equals("og:title")) {
                        title = content;
                    }
                }
            }
        }

        if (title == null) {
            // Without DOTALL, "." does not cross line breaks, so only a title element on a single
            // line is found.
            r = Pattern.compile("(?<=<title>).+?(?=</title>)");
            m = r.matcher(this.html);
            if (m.find()) {
                title = this.html.substring(m.start(), m.end());
            }
        }

        r = Pattern.compile("(?<=https://www\\.youtube\\.com/watch\\?v=).+?(?=\\s|$)");
        m = r.matcher(url);
        if (m.find()) {
            String region = this.url.substring(m.start(), m.end());
            if (!region.trim().isEmpty()) {
                image = "https://img.youtube.com/vi/" + region + "/0.jpg";
            }
        }
        // Stored in fields so onPostExecute, on the main thread, can read what the background
        // thread produced.
        this.titleResult = title;
        this.imageResult = image;

        return null;
    }

    @Override
    protected void onPostExecute(Void avoid) {
        super.onPostExecute(avoid);
        // The second argument is the image URL, or null if none was found.
        pageLoading.pageLoaded2(titleResult, imageResult);
    }

    public interface OnFinishPageLoading2 {
        void pageLoaded2(String title, String url);
    }
}
