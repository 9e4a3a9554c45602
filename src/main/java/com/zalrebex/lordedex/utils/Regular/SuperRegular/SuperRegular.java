/*
 * Turns a plain string into a styled result by splitting it into tagged parts. getSuperMessage
 * wraps the whole text in one NORM part, lets the setRegular hook run regularCheck passes that cut
 * matches into new parts, rejoins the parts while recording offsets, then calls formatting and one
 * of the two linkify hooks in that order. Parts and results are created reflectively from the
 * Class objects given to the constructor.
 */
package com.zalrebex.lordedex.utils.Regular.SuperRegular;

import android.text.SpannableString;
import android.widget.TextView;

import com.zalrebex.lordedex.utils.Regular.SuperRegular.Items.FormPartSentence;
import com.zalrebex.lordedex.utils.Regular.SuperRegular.Items.ResultMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class SuperRegular<SM extends ResultMessage, FPS extends FormPartSentence> {

    /**
     * Used with newInstance, so these types need an accessible no-argument constructor.
     */
    private Class<SM> smClass;
    private Class<FPS> fpsClass;

    protected final String NORM_FORMATTING = "NORM";

    public SuperRegular(Class<SM> smClass, Class<FPS> fpsClass) {
        this.smClass = smClass;
        this.fpsClass = fpsClass;
    }

    protected void setRegular(List<FPS> formPartSentenceList, boolean isPreview, TextView textView) {
    }

    /**
     * Splits every non-null, non-empty part around each match of pattern: text before and after a
     * match keeps the part's old tag, and the match becomes a part built by getCutFormPartSentence
     * with the given tag. Parts without a match are left as they are. Parts of any tag are
     * scanned, so a later pass can cut pieces made by an earlier one.
     */
    protected final void regularCheck(Pattern pattern, String tag, List<FPS> formPartSentenceList, boolean isPreview) {
        for (int i = 0; i < formPartSentenceList.size(); i++) {
            FormPartSentence formPartSentence = formPartSentenceList.get(i);
            if (formPartSentence == null) continue;
            String text = formPartSentence.getPart();
            if (text == null || text.isEmpty()) continue;
            Matcher match = pattern.matcher(text);
            boolean firstRemove = true;
            int lastEnd = 0;
            while (match.find()) {
                if (firstRemove) {
                    // The original part is removed only once a match exists; new pieces are then
                    // inserted at i, and each i++ moves past the piece just added.
                    formPartSentenceList.remove(i);
                    firstRemove = false;
                }
                int start = match.start();
                int end = match.end();
                if (!text.substring(lastEnd, start).isEmpty()) {
                    formPartSentenceList.add(i++, getFPS(text.substring(lastEnd, start), formPartSentence.getTag()));
                }
                if (!text.substring(start, end).isEmpty()) {
                    formPartSentenceList.add(i++, getCutFormPartSentence(text, start, end, tag, isPreview));
                }
                lastEnd = end;
            }
            if (!firstRemove && !text.substring(lastEnd).isEmpty()) {
                formPartSentenceList.add(i++, getFPS(text.substring(lastEnd), formPartSentence.getTag()));
            }
            // Example: parts ["a XY b"], match XY at 2..4: remove index 0, insert "a " (i=1), the
            // cut part (i=2), " b" (i=3); i-- plus the loop's i++ resumes at 3, so the new pieces
            // are not rescanned.
            if (!firstRemove) i--;
        }
    }

    protected FPS getCutFormPartSentence(String text, int start, int end, String tag, boolean isPreview) {
        return getFPS(text, tag);
    }

    protected SM formatting(List<FPS> formPartSentenceList, SpannableString message, boolean isPreview) {
        return getSM(message);
    }

    /**
     * Returns null if reflection fails; regularCheck skips null entries.
     */
    private FPS getFPS(String part, String tag) {
        try {
            FPS fps = fpsClass.newInstance();
            fps.setPart(part);
            fps.setTag(tag);
            return fps;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }
        return null;
    }

    private SM getSM(SpannableString message) {
        try {
            SM sm = smClass.newInstance();
            sm.setMessage(message);
            return sm;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }
        return null;
    }

    public final SM getSuperMessage(String message, boolean isPreview, TextView textView) {
        List<FPS> fps = new ArrayList<>();
        if (message == null) return null;
        FPS normC = getFPS(message, NORM_FORMATTING);
        if (normC == null) return null;
        fps.add(normC);
        setRegular(fps, isPreview, textView);
        // Offsets come from the rebuilt string, not the input, because cut parts may change
        // length; formatting must place spans by getStart.
        StringBuilder builder = new StringBuilder();
        for (FPS f : fps) {
            f.setStart(builder.length());
            builder.append(f.getPart());
        }
        message = builder.toString();
        SM sm = formatting(fps, new SpannableString(message), isPreview);
        if (isPreview) {
            return previewLinkify(textView, sm);
        } else {
            return notPreviewLinkify(textView, sm);
        }
    }

    protected SM previewLinkify(TextView textView, SM sm) {
        return sm;
    }

    protected SM notPreviewLinkify(TextView textView, SM sm) {
        return sm;
    }
}
