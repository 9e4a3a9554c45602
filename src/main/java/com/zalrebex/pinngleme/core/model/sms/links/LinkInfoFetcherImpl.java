/*
 * Fetches a link preview for a chat message in the background and reports it on the main thread.
 * Only links whose status is NEED_TO_GET_INFO are fetched, and only while the signalling service
 * reports online. The page is loaded with Jsoup, which supplies the title, the meta description
 * and the first og:image URL; that image is then downloaded and saved as a JPEG named after the
 * link. The link object is updated in place and written back to storage only if storage already
 * holds a link with the same URI. It is then passed with the downloaded bitmap to the callback.
 */
package com.zalrebex.pinngleme.core.model.sms.links;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.zalrebex.pinngleme.LordedexMeEngine;
import com.zalrebex.pinngleme.core.model.sms.links.enums.MessageLinkStatus;
import com.zalrebex.pinngleme.core.model.sms.links.interfaces.FetchURICallback;
import com.zalrebex.pinngleme.core.model.sms.links.interfaces.ILinkInfoFetcher;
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
import org.jsoup.select.Elements;

public class LinkInfoFetcherImpl implements ILinkInfoFetcher{
    /**
     * Created eagerly when the class loads; getInstance returns this one object.
     */
    private static LinkInfoFetcherImpl mInstance = new LinkInfoFetcherImpl();
    /**
     * Desktop browser user agent string sent with each page request.
     */
    private String UserAgent;

    private LinkInfoFetcherImpl() {
        this.UserAgent = "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/47.0.2526.106 Safari/537.36";

    }

    public static LinkInfoFetcherImpl getInstance() {
        return mInstance;
    }

    @Override
    public void FetchWebsiteDataFunction(final MessageLink _messageLink, final FetchURICallback _fetchURICallback) {
        // Nothing is pooled: each call runs on its own new thread.
        Thread th = new Thread(new Runnable() {

            @Override
            public void run() {
                Document doc;
                String title = null;
                String description = null;
                String imageUri = null;
                android.graphics.Bitmap myBitmap = null;
                // Any other status skips the network and goes straight to the storage update and
                // callback with a null bitmap.
                switch (_messageLink.getURIStatus()) {
                    case NEED_TO_GET_INFO:
                        if (LordedexMeEngine.getInstance().getSignallingService().isOnline()) {
                            try {
                                doc = Jsoup.connect(_messageLink.getUri()).userAgent(UserAgent).get();

                                title = doc.title();
                                description = doc.select("meta[name=description]").attr("content");
                                Elements metaOgImage = doc.select("meta[property=og:image]");
                                if (metaOgImage != null && metaOgImage.size() > 0) {
                                    imageUri = metaOgImage.first().attr("content");
                                }
                                // imageUri stays null when the page has no og:image tag, and the
                                // else branch then marks the link ready without an image.
                                if (imageUri != null) {
                                    try {
                                        // Prefer the smaller default thumbnail over the max-resolution one
                                        imageUri = imageUri.replace("maxresdefault.jpg", "default.jpg");
                                        URL url = new URL(imageUri);
                                        java.net.URLConnection urlConnection = url.openConnection();
                                        // Non-HTTP schemes such as file: are rejected through the
                                        // inner catch, which leaves the status unchanged; https
                                        // passes because its connection class extends
                                        // HttpURLConnection.
                                        if (!(urlConnection instanceof HttpURLConnection)) {
                                            throw new IOException("Unsupported image URL scheme");
                                        }
                                        HttpURLConnection connection = (HttpURLConnection) urlConnection;
                                        InputStream input = null;
                                        try {
                                            connection.setDoInput(true);
                                            connection.connect();
                                            input = connection.getInputStream();
                                            myBitmap = BitmapFactory.decodeStream(input, null, new BitmapFactory.Options());
                                        } finally {
                                            if (input != null) {
                                                input.close();
                                            }
                                            connection.disconnect();
                                        }
                                        // decodeStream returns null for data it cannot decode;
                                        // throwing here sends that case to the inner catch so the
                                        // status is not set ready.
                                        if (myBitmap == null) {
                                            throw new IOException("Unable to decode image");
                                        }
                                        File linkFolder = new File(LordedexMeStorageService.LINK_IMAGE_DIR);
                                        if (!linkFolder.exists()) {
                                            linkFolder.mkdirs();
                                        }
                                        // An earlier file with the same image name is overwritten.
                                        File image = new File(linkFolder, _messageLink.getImageName() + ".jpg");

                                        FileOutputStream out = new FileOutputStream(image);
                                        myBitmap.compress(android.graphics.Bitmap.CompressFormat.JPEG, 85, out);
                                        out.flush();
                                        out.close();
                                        // Reached only after the image is saved. Any failure
                                        // before this leaves the status at NEED_TO_GET_INFO, so a
                                        // later call fetches again.
                                        _messageLink.setURIStatus(MessageLinkStatus.WEB_INFO_IS_READY);
                                    } catch (IOException e) {
                                        LordedexMeLog.d(TAG, "image IOException  = " + e.toString());
                                    }
                                } else {
                                    _messageLink.setURIStatus(MessageLinkStatus.WEB_INFO_IS_READY);
                                }
                            } catch (IOException e) {
                                LordedexMeLog.d(TAG, "IOException  = " + e.toString());
                            }
                        } else {
                            // Offline: the status stays NEED_TO_GET_INFO so a later call fetches
                            // again.
                            _messageLink.setURIStatus(MessageLinkStatus.NEED_TO_GET_INFO);
                        }
                        // Runs on every path of this case, so being offline or a failed page load
                        // sets title and description to null, overwriting any earlier values.
                        _messageLink.setTitle(title);
                        _messageLink.setDescription(description);
                        break;
                    default:
                        break;
                }

                // The lookup by URI only guards the update; a link not yet stored is not inserted
                // here.
                MessageLink msgLink = LordedexMeEngine.getInstance().getStorageService().getMessageLink(_messageLink.getUri());
                if (msgLink != null) {
                    LordedexMeEngine.getInstance().getStorageService().updateMessageLink(_messageLink);
                }

                // Null unless an image was downloaded and decoded. If saving the file failed after
                // decoding, the bitmap is still passed even though the status was not set ready.
                final android.graphics.Bitmap finalMyBitmap = myBitmap;
                Handler mainHandler = new Handler(Looper.getMainLooper());

                // The callback runs on the main looper, after the storage update above has
                // finished.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        _fetchURICallback.callback(_messageLink, finalMyBitmap);
                    }
                });

            }
        });
        th.start();
    }
}
