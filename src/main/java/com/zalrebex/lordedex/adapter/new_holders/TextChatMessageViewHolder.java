/*
 * Binds a text message into the shared message layout and, when the text contains a link, shows a
 * link preview made of a title and an image. initContent parses the message with RegularWithLink,
 * then picks preview sources in order: the title stored in the message's extra field, a local
 * image file, and a remote image URL. Only when none of these produced a preview does it look for
 * cached metadata on disk and then fetch it over the network. The preview views are looked up
 * lazily and cached in fields; clear and the load-failure path set those fields back to null, so
 * the next use finds the views again. Fetch results are written back into the message, stored on a
 * background thread and handed to the conversation view.
 */
package com.zalrebex.lordedex.adapter.new_holders;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrebex.lordedex.Engine;
import com.zalrebex.lordedex.R;
import com.zalrebex.lordedex.adapter.new_adapters.NewConversationRecyclerViewAdapter;
import com.zalrebex.lordedex.swipe.conversation.ConversationView;
import com.zalrebex.lordedex.utils.FetchWebsiteData;
import com.zalrebex.lordedex.utils.Regular.SuperRegularLinkSmile.Items.ResultMessageWithLink;
import com.zalrebex.lordedex.utils.Regular.SuperRegularLinkSmile.RegularWithLink;
import com.zalrebex.lordedex.utils.ResoursesUtils;
import com.zalrebex.pinngleme.LordedexMeApplication;
import com.zalrebex.pinngleme.core.model.sms.LordedexMeMessage;
import com.zalrebex.pinngleme.core.services.impl.LordedexMeStorageService;
import com.zalrebex.pinngleme.core.utils.LordedexMeLog;
import com.zalrebex.pinngleme.core.utils.LordedexMeStringUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextChatMessageViewHolder extends ChatMessageViewHolder {

    public static final String TAG = TextChatMessageViewHolder.class.getCanonicalName();

    /**
     * Inflates the base message layout without attaching it to the parent, so it is given explicit
     * full-width, wrap-content frame parameters before the holder is built with the parent's
     * context.
     */
    public static TextChatMessageViewHolder newInstance(ViewGroup parent,
                                                        ConversationView conversationView,
                                                        NewConversationRecyclerViewAdapter adapter) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.message_view_base, null, false);
        view.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new TextChatMessageViewHolder(parent.getContext(), view, conversationView, adapter);
    }

    private TextView messageText;

    /**
     * Colours and visibility of the message text are set up only when the superclass supplied a
     * content container; initContent repeats the same null check before it touches messageText.
     */
    private TextChatMessageViewHolder(Context context, View itemView,
                                      ConversationView conversationView,
                                      NewConversationRecyclerViewAdapter adapter) {
        super(context, itemView, conversationView, adapter);
        if (contentContainer != null) {
            messageText = contentContainer.findViewById(R.id.content_container_layout_message);
            messageText.setTextColor(ResoursesUtils.getColor(messageText.getContext(), R.color.color_black));
            messageText.setLinkTextColor(ResoursesUtils.getColor(messageText.getContext(), R.color.link_color));
            messageText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Called on each bind. A null superMessage, a missing link, or status 1 or -4 ends the bind
     * with no preview. Otherwise the title and image are taken from stored data, and the network
     * path runs only when neither was stored.
     */
    @Override
    public void initContent() {
        if (contentContainer != null) {
            LordedexMeLog.d(TAG, "initContent, for text message, by adapter pos = " + getAdapterPosition());
            configureTextViewLayoutParams(messageText);

            // Each bind first hides the preview and resets hasPreview, because a holder reused for
            // another message may still show the previous message's title and image.
            removeUrlPreview();
            hasPreview = false;
            final LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) messageText.getLayoutParams();
            layoutParams.gravity = Gravity.START;
            messageText.setLayoutParams(layoutParams);

            // getSuperMessage also receives messageText, and only the link URL of its result is
            // used here.
            ResultMessageWithLink superMessage = new RegularWithLink(view).getSuperMessage(lordedexMeMessage.getMsg(), false, messageText);
            // setMetaDataInternet sets status 1 just before it starts a fetch, so a message whose
            // fetch is still running shows no preview; status -4 is handled the same way.
            if (superMessage == null ||
                    superMessage.getLinkUrl() == null ||
                    lordedexMeMessage.getPreviewUrlStatus() == 1 ||
                    lordedexMeMessage.getPreviewUrlStatus() == -4) {
                removeUrlPreview();
                return;
            }

            // A stored title is shown at once, and the image branches below still run, so the
            // title and image can come from different sources.
            if (lordedexMeMessage.getExtra() != null) {
                setTitleWithOutSave(lordedexMeMessage.getExtra(), superMessage.getLinkUrl());
                hasPreview = true;
            }

            // The local file is preferred. If it no longer exists, the remote URL is used instead;
            // with no remote URL only the image is hidden and the title shown above stays.
            if (lordedexMeMessage.getPreviewUrlLocal() != null) {
                File localImageFile = new File(lordedexMeMessage.getPreviewUrlLocal());
                if (localImageFile.exists()) {
                    setImage(localImageFile, superMessage.getLinkUrl());
                    hasPreview = true;
                } else if (lordedexMeMessage.getPreviewUrlRemote() == null) {
                    removeImgPreview();
                } else {
                    setImage(lordedexMeMessage.getPreviewUrlRemote(), superMessage.getLinkUrl());
                    hasPreview = true;
                }
            } else if (lordedexMeMessage.getPreviewUrlRemote() != null) {
                setImage(lordedexMeMessage.getPreviewUrlRemote(), superMessage.getLinkUrl());
                hasPreview = true;
            } else if (!hasPreview) {
                String url = superMessage.getLinkUrl();
                if (url == null || url.trim().isEmpty()) {
                    removeUrlPreview();
                } else {
                    thisUrl = LordedexMeStringUtils.validateUrlWithHttp(url);
                    loadLinkInfo(LordedexMeStringUtils.validateUrlWithHttp(url));
                }
            }
        }
    }

    private String thisUrl = null;

    /**
     * Set to true whenever initContent shows a title or an image, and read there to decide whether
     * to fall through to loadLinkInfo.
     */
    private boolean hasPreview = false;

    /**
     * Hides only the image view, looking it up first if an earlier clear set the field to null.
     */
    private void removeImgPreview() {
        if (urlPreviewImage == null) {
            urlPreviewImage = contentContainer.findViewById(R.id.content_container_layout_image);
        }
        urlPreviewImage.setVisibility(View.GONE);
    }

    /**
     * Hides both preview views but leaves their text, images and click listeners in place; the
     * fields keep their references.
     */
    private void removeUrlPreview() {
        if (urlPreviewTitle == null) {
            urlPreviewTitle = contentContainer.findViewById(R.id.content_container_layout_title);
        }
        urlPreviewTitle.setVisibility(View.GONE);

        if (urlPreviewImage == null) {
            urlPreviewImage = contentContainer.findViewById(R.id.content_container_layout_image);
        }
        urlPreviewImage.setVisibility(View.GONE);
    }

    private ImageView urlPreviewImage = null;
    private TextView urlPreviewTitle = null;

    /**
     * Tries the disk cache first and goes to the network only when the cache lookup reports a
     * miss.
     */
    private void loadLinkInfo(String url) {
        if (setMetaDataStorage(url)) {
            return;
        }
        LordedexMeLog.d(TAG, "loadLinkInfo, meta data into internet, by url = " + url);
        setMetaDataInternet(url);
    }

    /**
     * A cache hit needs a non-blank title in the message's extra field and an existing file named
     * after the message id. For msgId 42 the path is LINK_IMAGE_DIR + "42.jpg", joined with no
     * separator of its own. On a hit, both views are filled and true is returned.
     */
    private boolean setMetaDataStorage(String url) {
        String title = lordedexMeMessage.getExtra();
        boolean titleLoaded = title != null && !title.trim().isEmpty();
        String filePath = LordedexMeStorageService.LINK_IMAGE_DIR + lordedexMeMessage.getMsgId() + ".jpg";
        File file = new File(filePath);
        boolean imageLoaded = file.exists();
        if (titleLoaded && imageLoaded) {
            LordedexMeLog.d(TAG, "loadLinkInfo, meta data into storage, by url = " + url);
            urlPreviewTitle = contentContainer.findViewById(R.id.content_container_layout_title);
            configureTextViewLayoutParams(urlPreviewTitle);
            setTitleWithOutSave(title, url);

            urlPreviewImage = contentContainer.findViewById(R.id.content_container_layout_image);
            configureImageViewUrlLayoutParams(urlPreviewImage);
            setImage(file, url);
            return true;
        }
        return false;
    }

    /**
     * Does nothing while offline or while the status is already 1. Writing status 1 before the
     * task starts keeps a second bind from launching another fetch for the same message, and makes
     * initContent hide that message's preview until the callback changes the status.
     */
    private void setMetaDataInternet(final String url) {
        urlPreviewTitle = contentContainer.findViewById(R.id.content_container_layout_title);
        configureTextViewLayoutParams(urlPreviewTitle);

        urlPreviewImage = contentContainer.findViewById(R.id.content_container_layout_image);

        if (Engine.getInstance().getNetworkService().isOnline() && lordedexMeMessage.getPreviewUrlStatus() != 1) {
            lordedexMeMessage.setPreviewUrlStatus(1);

            // On result, the title, status and remote image go into the message the fetch was
            // started for, and are shown only while this holder still shows that message. The
            // message is then persisted on a new thread and the view is asked to refresh it.
            final LordedexMeMessage message = lordedexMeMessage;
            FetchWebsiteData task = new FetchWebsiteData(message.getMsgId(), url, (title, description, image) -> {
                File MEDIA_DIR = new File(LordedexMeStorageService.LINK_IMAGE_DIR);
                if (!MEDIA_DIR.exists()) {
                    MEDIA_DIR.mkdirs();
                }
                // Reuses an image file already saved under the message id as the local preview
                // path; the callback itself writes no file.
                File file = new File(MEDIA_DIR, message.getMsgId() + ".jpg");
                if (file.exists()) {
                    message.setPreviewUrlLocal(file.getAbsolutePath());
                }

                // The status becomes 2 when a title arrived and -2 otherwise; neither value stops
                // initContent the way 1 does. The remote image URL is stored whether or not a
                // title came back.
                if (title != null) {
                    message.setExtra(title);
                    message.setPreviewUrlStatus(2);
                } else {
                    message.setPreviewUrlStatus(-2);
                }

                if (image != null) {
                    message.setPreviewUrlRemote(image);
                }

                if (lordedexMeMessage == message) {
                    setMetaData(image, title, url);
                }
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Engine.getInstance().getStorageService().updateMessageStatus(message);
                    }
                }).start();

                view.updateMessage(message);
            });

            task.executeOnExecutor(LordedexMeApplication.getInstance().getExecutorSticker());
        }
    }

    /**
     * Receives fetch results only for the message still bound. The decoded title replaces the raw
     * title the callback already wrote into extra, because setTitleWithSave stores the text it
     * displays.
     */
    private void setMetaData(String image, String title, final String url) {
        if (title != null) {
            // decode the HTML apostrophe entity "&#39;"
            title = title.replaceAll("\\u0026#39;", "'");
            setTitleWithSave(title, url);
        }

        if (image != null) {
            setImage(image, url);
        }
    }

    /**
     * Writes the text into extra only when a title view was found and filled, so without a title
     * view the stored title is left as it was.
     */
    private void setTitleWithSave(String text, String url) {
        if (setTitleWithOutSave(text, url)) {
            lordedexMeMessage.setExtra(text);
        }
    }

    /**
     * Returns whether the title is now shown. Tapping the title opens the link through
     * OpenBrowserByUrl. When the layout has no title view, false is returned.
     */
    private boolean setTitleWithOutSave(String text, String url) {
        if (urlPreviewTitle == null) {
            urlPreviewTitle = contentContainer.findViewById(R.id.content_container_layout_title);
        }
        if (urlPreviewTitle != null) {
            configureTextViewLayoutParams(urlPreviewTitle);
            urlPreviewTitle.setVisibility(View.VISIBLE);
            urlPreviewTitle.setText(text);
            urlPreviewTitle.setOnClickListener(new OpenBrowserByUrl(url));
            return true;
        } else {
            titleClear();
            return false;
        }
    }

    /**
     * Loads a remote image scaled with fitCenter and skips the load when the holder has no
     * context. Glide is bound to the application context, so the request does not follow an
     * activity's lifecycle.
     */
    private void setImageFromUrl(String o) {
        if (context == null) {
            return;
        }
        Glide.with(LordedexMeApplication.getContext())
                .load(o)
                .priority(Priority.HIGH)
                .fitCenter()
                .into(urlPreviewImage);
    }

    /**
     * Loads a local file without fitCenter and without the context check used for URLs.
     */
    private void setImageFromFile(File o) {
        Glide.with(LordedexMeApplication.getContext())
                .load(o)
                .priority(Priority.HIGH)
                .into(urlPreviewImage);
    }

    /**
     * Accepts a File or a String URL. Any other type still makes the view visible and sets the
     * click listener, but loads nothing. Tapping the image opens the link, not the image.
     */
    private void setImage(Object o, String url) {
        if (urlPreviewImage == null) {
            urlPreviewImage = contentContainer.findViewById(R.id.content_container_layout_image);
        }
        configureImageViewUrlLayoutParams(urlPreviewImage);
        urlPreviewImage.setVisibility(View.VISIBLE);

        urlPreviewImage.setOnClickListener(new OpenBrowserByUrl(url));

        if (o instanceof File) {
            setImageFromFile((File) o);
        } else if (o instanceof String) {
            setImageFromUrl((String) o);
        }

    }

    /**
     * Returning false from both callbacks lets Glide continue its normal handling of the target. A
     * failure hides the image view and drops its reference. A success saves the drawable when save
     * is true and contentUrl contains neither google.com nor Google.com.
     */
    private RequestListener<Drawable> getImageLoader(final String contentUrl, final boolean save) {
        return new RequestListener<Drawable>() {

            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                imageClear();
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                Pattern pattern = Pattern.compile("google\\.com|Google\\.com");
                Matcher matcher = pattern.matcher(contentUrl);
                if (save && !matcher.find()) {
                    saveImageFile(resource);
                }
                return false;
            }
        };
    }

    /**
     * Writes the drawable to the message-id file in LINK_IMAGE_DIR, the same name that the cache
     * lookup and the fetch callback check for, using WEBP at quality 85. I/O errors are only
     * printed.
     */
    private void saveImageFile(Drawable resource) {
        try {
            File MEDIA_DIR = new File(LordedexMeStorageService.LINK_IMAGE_DIR);
            if (!MEDIA_DIR.exists()) {
                MEDIA_DIR.mkdirs();
            }

            File file = new File(MEDIA_DIR, lordedexMeMessage.getMsgId() + ".jpg");
            FileOutputStream out = new FileOutputStream(file);
            Bitmap bitmap = drawableToBitmap(resource);
            if (bitmap != null) {
                bitmap.compress(Bitmap.CompressFormat.WEBP, 85, out);
            }
            out.flush();
            out.close();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the backing bitmap of a BitmapDrawable when it has one. Otherwise it draws into a
     * new ARGB_8888 bitmap of the intrinsic size, or a 1x1 bitmap when either size is zero or
     * negative; a colour drawable, for example, reports -1 and becomes a single pixel.
     */
    private Bitmap drawableToBitmap(Drawable drawable) {

        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bd = (BitmapDrawable) drawable;
            if (bd.getBitmap() != null) {
                return bd.getBitmap();
            }
        }

        Bitmap bitmap;

        if (drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        } else {
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);

        return bitmap;
    }

    /**
     * Setting the field to null makes the next title use look the view up again.
     */
    private void titleClear() {
        if (urlPreviewTitle != null) {
            urlPreviewTitle.setText("");
            urlPreviewTitle.setVisibility(View.GONE);
            urlPreviewTitle = null;
        }
    }

    /**
     * Cancels any Glide request on the image view, using the holder's context or else the view's
     * own. Exceptions are only printed, and the finally block hides the view and drops the
     * reference in every case.
     */
    private void imageClear() {
        if (urlPreviewImage != null) {
            try {
                Context c = context == null ? urlPreviewImage.getContext() : context;
                if (c != null) {
                    Glide.with(c).clear(urlPreviewImage);
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (Exception e1) {
                e1.printStackTrace();
            } finally {
                urlPreviewImage.setVisibility(View.GONE);
                urlPreviewImage = null;
            }
        }
    }

    /**
     * Resets both preview views; afterwards both fields are null until the views are looked up
     * again.
     */
    public void clear() {
        imageClear();
        titleClear();
    }

}
