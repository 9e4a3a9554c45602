/*
 * Static Android UI helpers that share no state apart from the public newline field. They cover
 * theme-derived sizes and list heights, property animators, display names built from profiles,
 * text measuring, clickable and emoji spans, button tints and file-type icons. They also handle
 * right-to-left text, password visibility, colours chosen by point type, duration text, and fields
 * pulled from JSON and tag-like message strings. setTextWithEmoji relies on setCentredSpan to swap
 * the parsed image spans for centred ones. The other helpers work independently and act directly
 * on the views or values passed in.
 */
package com.zalrebex.lordedex.utils;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Html;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import com.zalrebex.lordedex.R;
import com.zalrebex.lordedex.enums.PointEnum;
import com.zalrebex.lordedex.extended.CenteredImageSpan;
import com.zalrebex.lordedex.items.SmileGetterItem;
import com.zalrebex.pinngleme.LordedexMeApplication;
import com.zalrebex.pinngleme.core.enums.FileExtensionType;
import com.zalrebex.pinngleme.core.model.contact.Profile;
import com.zalrebex.pinngleme.core.model.sms.LordedexMeMessage;
import com.zalrebex.pinngleme.core.utils.LordedexMeFileUtils;
import com.zalrebex.pinngleme.core.utils.LordedexMeLog;
import com.zalrebex.pinngleme.core.utils.LordedexMeStringUtils;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class UIUtils {

    /**
     * Resolves actionBarSize from the theme. getDimension returns pixels, or 0 when the attribute
     * is missing, and the result is truncated to int. recycle returns the pooled TypedArray and
     * must follow the read.
     */
    public static int getToolbarHeight(Context context) {
        final TypedArray styledAttributes = context.getTheme().obtainStyledAttributes(
                new int[]{R.attr.actionBarSize});
        int toolbarHeight = (int) styledAttributes.getDimension(0, 0);
        styledAttributes.recycle();

        return toolbarHeight;
    }

    /**
     * Gives the list a fixed height equal to every row's measured height plus the dividers between
     * rows. Example: three 50px rows with a 2px divider give 150 + 2*2 = 154. An empty adapter
     * gives 0 because Math.max stops a negative divider count, and a null adapter leaves the list
     * unchanged.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }

        // A spec of size 0 and mode UNSPECIFIED lets each row measure at its natural size; the
        // height argument on the next call is the same unspecified spec.
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int totalHeight = 0;
        View view = null;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            // A null convertView makes the adapter inflate a fresh view for each row.
            view = listAdapter.getView(i, null, listView);
            if (view != null) {
                view.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
                totalHeight += view.getMeasuredHeight();
            }
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
        listView.requestLayout();
    }


    /**
     * Turns one full circle per second, repeating forever at constant speed; the caller must start
     * and cancel it.
     */
    public static ObjectAnimator rotationAnimator(View view) {
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view, "rotation", new float[]{0.0f, 360.0f});
        objectAnimator.setDuration(1000);
        objectAnimator.setRepeatCount(ValueAnimator.INFINITE);
        objectAnimator.setInterpolator(new LinearInterpolator());

        return objectAnimator;
    }

    /**
     * scaleX and scaleY share the same values, so the view scales uniformly.
     */
    public static ObjectAnimator scaleAnimation(View view, float fromValue, float toValue, long duration) {
        PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat("scaleX", fromValue, toValue);
        PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat("scaleY", fromValue, toValue);
        ObjectAnimator scaleAnimation = ObjectAnimator.ofPropertyValuesHolder(view, pvhX, pvhY);
        scaleAnimation.setDuration(duration);
        return scaleAnimation;
    }

    public static ObjectAnimator translateXAnimation(View view, float fromValue, float toValue, long duration) {
        PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat("translationX", fromValue, toValue);
        ObjectAnimator scaleAnimation = ObjectAnimator.ofPropertyValuesHolder(view, pvhX);
        scaleAnimation.setDuration(duration);
        return scaleAnimation;
    }

    public static ObjectAnimator fadeAnimation(View view, float fromValue, float toValue, long duration) {
        PropertyValuesHolder fadeAnimation = PropertyValuesHolder.ofFloat("alpha", fromValue, toValue);
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(view, fadeAnimation);
        animator.setDuration(duration);
        return animator;
    }

    /**
     * Joins first and last name with a space, or uses whichever part is present. It falls back to
     * number when the profile is null or the name holds only spaces. Example: first "Ann" and last
     * null give "Ann"; first "  " and last "" give "  ", which strips to empty and returns number.
     */
    public static String setNameByProfile(Profile objectData, String number) {
        String name = "";
        if (objectData != null) {
            String firstName = objectData.getFirstName();
            String lastName = objectData.getLastName();
            firstName = (firstName == null || firstName.isEmpty()) ? "" : firstName;
            if (lastName == null || lastName.isEmpty()) {
                name = firstName;
            } else if (firstName.isEmpty()) {
                name = lastName;
            } else {
                name = firstName + " " + lastName;
            }
            // Removes only space characters, so a name of tabs would not fall back to number.
            String trimmedName = name.replaceAll(" ", "");
            name = trimmedName.isEmpty() ? number : name;
        } else {
            name = number;
        }
        return name;
    }

    /**
     * Measures with a fresh default Paint, so the width reflects the default typeface at textSize
     * pixels, truncated to int; null or empty text gives 0.
     */
    public static int measureText(String text, float textSize) {
        int textWidth = 0;
        if (text != null && !text.isEmpty()) {
            Paint paint = new Paint();
            paint.setTextSize(textSize);
            textWidth = (int) paint.measureText(text, 0, text.length());
        }
        return textWidth;
    }

    public static int getListPreferredItemHeight(Activity activity) {
        TypedValue typedValue = new TypedValue();
        try {
            activity.getTheme().resolveAttribute(android.R.attr.listPreferredItemHeight, typedValue, true);
        } catch (Exception e) {
            activity.getTheme().resolveAttribute(android.R.attr.listPreferredItemHeight, typedValue, true);
        }
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // The display metrics turn the attribute's unit, such as dp, into pixels.
        int pixelHeight = (int) typedValue.getDimension(metrics);
        return pixelHeight;
    }

    /**
     * inJustDecodeBounds makes the decoder read only the image header without allocating a bitmap.
     * The returned array puts height first, then width.
     */
    public static int[] getResourceSizes(int resourceId, Context context) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(context.getResources(), resourceId, options);
        int imageHeight = options.outHeight;
        int imageWidth = options.outWidth;
        LordedexMeLog.d("dddddd", "h = " + imageHeight + " w = " + imageWidth);

        return new int[]{imageHeight, imageWidth};
    }


    /**
     * Drops one trailing occurrence of character, for example "name," with ',' becomes "name".
     * character is unboxed for the comparison, so it must be non-null whenever accName is
     * non-empty.
     */
    public static String removeLastCharacter(String accName, Character character) {
        if (accName != null && accName.length() > 0 && accName.charAt(accName.length() - 1) == character) {
            accName = accName.substring(0, accName.length() - 1);
        }
        return accName;
    }

    /**
     * Makes the first occurrence of prefix clickable and returns false when text or prefix is null
     * or prefix is absent, since indexOf then gives -1. LinkMovementMethod is needed for the span
     * to receive taps, and the transparent highlight hides the press colour.
     */
    public static boolean setSpannableTextView(TextView textView, String text, String prefix, ClickableSpan clickableSpan) {
        if (text == null || prefix == null) {
            return false;
        }
        int start = text.indexOf(prefix);
        int end = text.indexOf(prefix) + prefix.length();
        if (end < start || start < 0 || end < 0) {
            return false;
        }
        SpannableString SpanText = new SpannableString(text);
        SpanText.setSpan(clickableSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(SpanText);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setHighlightColor(Color.TRANSPARENT);

        return true;
    }

    /**
     * measure(0, 0) passes unspecified specs in both directions, so the width is that of unwrapped
     * text at a size given in pixels.
     */
    public static int getSpannedTextWidth(Spanned text, float textSize, Context ctx) {
        TextView tv = new TextView(ctx);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        tv.setText(text);
        tv.measure(0, 0);
        return tv.getMeasuredWidth();
    }

    /**
     * Platform line separator, "\n" on Android.
     */
    public static String newline = System.getProperty("line.separator");

    /**
     * Null or empty strings return false before the separator is searched.
     */
    public static boolean strContainsNewLine(String string) {
        if (TextUtils.isEmpty(string)) {
            return false;
        } else if (string.contains(newline)) {
            return true;
        }

        return false;
    }


    /**
     * Replaces each ImageSpan with a CenteredImageSpan over the same range, then removes the old
     * span. spanned must be a SpannableStringBuilder or the cast throws ClassCastException.
     * getSpans returns an array, so removing spans inside the loop does not disturb the iteration.
     */
    public static void setCentredSpan(StringBuilder htmlSpan, Spanned spanned) {
        int spanLength = htmlSpan.length();
        ImageSpan[] images = spanned.getSpans(0, spanLength, ImageSpan.class);
        for (ImageSpan imageSpan : images) {
            Drawable drawable = imageSpan.getDrawable();
            String source = imageSpan.getSource();
            CenteredImageSpan centeredImageSpan = new CenteredImageSpan(drawable, source);
            SpannableStringBuilder emojirTtext = (SpannableStringBuilder) spanned;
            emojirTtext.setSpan(centeredImageSpan, emojirTtext.getSpanStart(imageSpan), emojirTtext.getSpanEnd(imageSpan), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            emojirTtext.removeSpan(imageSpan);
        }
    }

    /**
     * When ChatUtils.parseEmojisResult returns true it has written HTML into htmlSpan. That HTML
     * is parsed with an image getter for the smileys and the images are centred. Otherwise the raw
     * text is set unchanged.
     */
    public static void setTextWithEmoji(TextView textView, CharSequence text) {
        StringBuilder htmlSpan = new StringBuilder();
        if (ChatUtils.parseEmojisResult(text.toString(), htmlSpan)) {
            Spanned spanned = Html.fromHtml(htmlSpan.toString(), new SmileGetterItem(LordedexMeApplication.getContext().getResources(), false), null);
            CharSequence render = spanned;
            setCentredSpan(htmlSpan, spanned);
            // A null parse result is replaced by the shared empty value, so the view is never
            // given null.
            textView.setText(render == null ? LordedexMeStringUtils.emptyValue() : render);
        } else {
            textView.setText(text);
        }
    }

    /**
     * Each EditText gets a filter that rejects the whole inserted chunk if any character is not a
     * letter or digit, plus a 30-character cap. Returning "" drops the chunk and returning null
     * accepts it. Example: pasting "ab-c" inserts nothing.
     */
    private void setfilters(EditText... editText) {
        InputFilter filter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

                for (int i = start; i < end; i++) {
                    if (!Character.isLetterOrDigit(source.charAt(i))) {
                        return "";
                    }
                }
                return null;
            }
        };
        for (EditText item : editText)
            item.setFilters(new InputFilter[]{filter, new InputFilter.LengthFilter(30)});
    }

    /**
     * ColorStateList picks the first matching state, so an enabled button gets enable and any
     * other state gets disable. On API 21 exactly, an AppCompatButton uses its support tint
     * setter; every other case goes through ViewCompat.
     */
    public static void setButtonTint(Button button, Context context, int enable, int disable) {
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_enabled}, // enabled
                new int[]{-android.R.attr.state_enabled}, // disabled
        };

        int[] colors = new int[]{
                ContextCompat.getColor(context, enable),
                ContextCompat.getColor(context, disable)
        };

        ColorStateList myList = new ColorStateList(states, colors);

        if ((Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) && (button instanceof AppCompatButton)) {
            ((AppCompatButton) button).setSupportBackgroundTintList(myList);
        } else {
            ViewCompat.setBackgroundTintList(button, myList);
        }
    }

    /**
     * The colour order is crossed: a pressed button shows disable and an unpressed one shows
     * enable.
     */
    public static void setButtonTintPressed(Button button, Context context, int enable, int disable) {
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_pressed}, // pressed
                new int[]{-android.R.attr.state_pressed}, // not pressed
        };

        int[] colors = new int[]{
                ContextCompat.getColor(context, disable),
                ContextCompat.getColor(context, enable)
        };

        ColorStateList myList = new ColorStateList(states, colors);

        if ((Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) && (button instanceof AppCompatButton)) {
            ((AppCompatButton) button).setSupportBackgroundTintList(myList);
        } else {
            ViewCompat.setBackgroundTintList(button, myList);
        }
    }

    /**
     * Sets the image source from the file type, with the four image formats sharing one drawable
     * and unlisted types getting the unknown icon. extension must be non-null, because switching
     * on a null enum throws NullPointerException.
     */
    public static void setFileBackgroundByType(ImageView view, FileExtensionType extension) {
        switch (extension) {
            case DOCX:
            case DOC:
                view.setImageResource(R.drawable.dox);
                break;
            case XLS:
            case XLSX:
                view.setImageResource(R.drawable.xls);
                break;
            case PPT:
            case PPTX:
                view.setImageResource(R.drawable.ppt);
                break;
            case TXT:
                view.setImageResource(R.drawable.txt);
                break;
            case PDF:
                view.setImageResource(R.drawable.pdf);
                break;
            case RTF:
                view.setImageResource(R.drawable.rtf);
                break;
            case AUDIO:
                view.setImageResource(R.drawable.mp3);
                break;
            case JPG:
                view.setImageResource(R.drawable.image);
                break;
            case PNG:
                view.setImageResource(R.drawable.image);
                break;
            case BPM:
                view.setImageResource(R.drawable.image);
                break;
            case GIF:
                view.setImageResource(R.drawable.image);
                break;
            case CSV:
                view.setImageResource(R.drawable.csv);
                break;
            default:
                view.setImageResource(R.drawable.unknown_file);
                break;
        }
    }

    /**
     * Sets the background rather than the image source. No image formats are listed here, so they
     * get the unknown-media drawable.
     */
    public static void setSharedFileBackgroundByType(ImageView view, FileExtensionType extension) {
        switch (extension) {
            case DOCX:
            case DOC:
                view.setBackgroundResource(R.drawable.doc_file_media);
                break;
            case XLS:
            case XLSX:
                view.setBackgroundResource(R.drawable.xls_file_media);
                break;
            case PPT:
            case PPTX:
                view.setBackgroundResource(R.drawable.ppt_file_media);
                break;
            case TXT:
                view.setBackgroundResource(R.drawable.txt_file_media);
                break;
            case PDF:
                view.setBackgroundResource(R.drawable.pdf_file_media);
                break;
            case RTF:
                view.setBackgroundResource(R.drawable.rtf_file_media);
                break;
            case AUDIO:
                view.setBackgroundResource(R.drawable.audio_msg_media);
                break;
            case CSV:
                view.setBackgroundResource(R.drawable.csv_file_media);
                break;
            default:
                view.setBackgroundResource(R.drawable.unknown_file_media);
                break;
        }
    }


    /**
     * Returns "" for a null type and the type's own string for UNKNOWN. Any other type returns the
     * fileName argument in upper case, so fileName must be non-null in that case.
     */
    public static String getFileExtensionName(FileExtensionType type, String fileName) {
        if (type == null) {
            return "";
        }

        String name = "";

        switch (type) {
            case UNKNOWN:
                name = FileExtensionType.UNKNOWN.getTypeStr();
                break;
            default:
                name = fileName.toUpperCase();
                break;
        }

        return name;
    }

    /**
     * Same mapping as the overload, but the type is derived from fileName by LordedexMeFileUtils.
     */
    public static String getFileExtensionName(String fileName) {
        FileExtensionType type = LordedexMeFileUtils.getFileExtensionType(fileName);

        String name = "";

        switch (type) {
            case UNKNOWN:
                name = FileExtensionType.UNKNOWN.getTypeStr();
                break;
            default:
                name = fileName.toUpperCase();
                break;
        }

        return name;
    }


    /**
     * Acts only on API 17 and above and only when the is_rtl resource is true; otherwise the
     * view's direction is left as it was.
     */
    public static void setUITextDirection(TextView textView) {
        if (textView == null) {
            return;
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return;
        }

        boolean isRTL = textView.getContext().getResources().getBoolean(R.bool.is_rtl);
        if (isRTL) {
            textView.setTextDirection(TextView.TEXT_DIRECTION_RTL);
        }
    }

    /**
     * Mirrors setUITextDirection but sets alignment to view start, which follows the resolved
     * layout direction.
     */
    public static void setUITextAlignment(TextView textView) {
        if (textView == null) {
            return;
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return;
        }

        boolean isRTL = textView.getContext().getResources().getBoolean(R.bool.is_rtl);
        if (isRTL) {
            textView.setTextAlignment(TextView.TEXT_ALIGNMENT_VIEW_START);
        }
    }

    /**
     * A null transformation shows plain text and a PasswordTransformationMethod masks it. The
     * typeface is forced to the default so both modes use the same font. The cursor is moved to
     * the end of the text after the change.
     */
    public static void setTransformationMethod(final EditText etPass, boolean isShow) {
        if (etPass == null) {
            return;
        }

        TransformationMethod method = isShow ? null : new PasswordTransformationMethod();
        etPass.setTypeface(Typeface.DEFAULT);
        etPass.setTransformationMethod(method);
        etPass.setSelection(etPass.getText().length());
    }

    /**
     * Alpha is passed straight to Color.argb, where 0 to 255 runs from transparent to opaque;
     * unlisted types get the same green as ACCEPT.
     */
    public static int getColourByType(int Alpha, PointEnum pointEnum) {
        switch (pointEnum) {
            case ACCEPT:
                return Color.argb(Alpha, 112, 190, 100);
            case DECLINE:
                return Color.argb(Alpha, 244, 67, 54);
            case CONTAINER:
                return Color.argb(Alpha, 255, 255, 255);
            case MESSAGE:
                return Color.argb(Alpha, 255, 255, 255);
            default:
                return Color.argb(Alpha, 112, 190, 100);
        }
    }

    /**
     * Colour for the icon drawn on top of the getColourByType fill. It is white for every listed
     * type except CONTAINER, and unlisted types fall back to green.
     */
    public static int getImageColourByType(int Alpha, PointEnum pointEnum) {
        switch (pointEnum) {
            case ACCEPT:
                return Color.argb(Alpha, 255, 255, 255);
            case DECLINE:
                return Color.argb(Alpha, 255, 255, 255);
            case CONTAINER:
                return Color.argb(Alpha, 70, 88, 110);
            case MESSAGE:
                return Color.argb(Alpha, 255, 255, 255);
            default:
                return Color.argb(Alpha, 112, 190, 100);
        }
    }

    /**
     * voiceDuration is a count of seconds in text form, and null or unparsable input counts as 0.
     * Example: "75" becomes 75 * 1000 = 75000 ms before formatting.
     */
    public static void setHumanReadableDuration(String voiceDuration, TextView view) {
        if (view == null) {
            return;
        }

        long duration = 0L;
        if (voiceDuration != null) {
            try {
                duration = Long.valueOf(voiceDuration);
            } catch (NumberFormatException e) {
                LordedexMeLog.e("UIUtils", "convert voice duration ex = " + e.toString());
            }
        }

        view.setText(DateTimeUtils.millisToShortDHMS(duration * 1000));
    }

    /**
     * msgInfo must parse to a JSON object or the cast throws. The file name is returned only when
     * fileType equals "mp3" ignoring case; otherwise the result is "".
     */
    public static String getFileNameIfMessageMP3 (LordedexMeMessage message) {
        JsonParser parser = new JsonParser();
        JsonObject o = (JsonObject)parser.parse(message.getMsgInfo());
        LordedexMeLog.d("SHARED_FILE getFileNameIfMessageMP3","\n file name: | " + o.get("fileName") + " | " + o.get("fileType") + " |\n\n");
        return o.get("fileType") != null && o.get("fileType").getAsString().equalsIgnoreCase("mp3") ? o.get("fileName").getAsString() : "";
    }

    /**
     * Example: for <link href="abc" text="hi" />, the first substring starts one past the tag
     * start and runs up to the quote before text. That gives link href="abc, and cutting after its
     * first quote leaves abc. Null input gives "", and indices out of range return the input
     * unchanged.
     */
    public static String getHrefFromXmlMSG (String xmlMSG) {
        try {
            String hrefString = "";
            if (xmlMSG != null) {
                hrefString = xmlMSG.substring(xmlMSG.indexOf("<link href=\"") + 1, xmlMSG.indexOf("\" text"));
                hrefString = hrefString.substring(hrefString.indexOf("\"") + 1);
            } else {
                return "";
            }

            return hrefString;
        } catch (StringIndexOutOfBoundsException e) {
            return xmlMSG;
        }
    }

    /**
     * Example: for <link href="abc" text="hi" />, the first cut gives text="hi and the part after
     * its last quote is hi. A literal "null" value becomes "", and indices out of range return the
     * input unchanged.
     */
    public static String getTextFromXmlMSG (String xmlMSG) {
        try {
            String messageStr = xmlMSG.substring(xmlMSG.indexOf("text=\""), xmlMSG.indexOf("\" />"));
            messageStr = messageStr.substring(messageStr.lastIndexOf("\"") + 1);

            if (messageStr.equalsIgnoreCase("null")) {
                return "";
            }

            return messageStr;
        } catch (StringIndexOutOfBoundsException e) {
            return xmlMSG;
        }
    }
}
