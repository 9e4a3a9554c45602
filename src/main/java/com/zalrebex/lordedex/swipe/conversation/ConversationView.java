/*
 * Declares the screen-side operations of the conversation feature, on top of MVPView. These cover
 * showing and updating message lists, selection state and the top menu. Other operations act on
 * one message: open, play, delete, forward, copy, reply, edit, report, share or save it. It also
 * loads message images into a given ImageView and opens links, locations and gallery content.
 */
package com.zalrebex.lordedex.swipe.conversation;

import android.widget.ImageView;

import com.zalrebex.lordedex.mvp.MVPView;
import com.zalrebex.pinngleme.core.model.sms.LordedexMeMessage;

import java.util.List;

public interface ConversationView extends MVPView {

    void showMessages(List<LordedexMeMessage> messages);

    void showMessage(List<LordedexMeMessage> lordedexMeMessages);

    void updateMessages(List<LordedexMeMessage> lordedexMeMessages);

    void updateConvertToChatMessages(LordedexMeMessage lordedexMeMessage);

    /**
     * The only update call that returns a value, a boolean the caller receives; the list-based
     * updates return nothing.
     */
    boolean updateMessage(LordedexMeMessage p);

    void openFile(LordedexMeMessage lordedexMeMessage);

    void playMusic(LordedexMeMessage lordedexMeMessage);

    /**
     * Both image loaders take the same message, target view and position, and differ only in the
     * image source.
     */
    void loadImageFromBase64(LordedexMeMessage lordedexMeMessage, ImageView iconLoader, int position);

    void loadImageFromDrawable(LordedexMeMessage lordedexMeMessage, ImageView iconLoader, int position);

    void playVideoLikeStreamFile(LordedexMeMessage lordedexMeMessage);

    void playStreamFile(LordedexMeMessage lordedexMeMessage);

    void showTopMenu(boolean show);

    void convertToChatMessages(List<LordedexMeMessage> lordedexMeMessages);

    void computeFunctionalityBasedOnTypes(List<LordedexMeMessage> lordedexMeMessages);

    /**
     * Receives the number of selected messages as a plain count.
     */
    void setSelectedMessagesCount(int selectedMessagesCount);

    void deleteMessage(LordedexMeMessage lordedexMeMessages);

    void forwardMessage(LordedexMeMessage lordedexMeMessages);

    void copyMessage(LordedexMeMessage lordedexMeMessages);

    void showMessageMenuDialog(LordedexMeMessage lordedexMeMessages);

    void showReportDialog(LordedexMeMessage lordedexMeMessages);

    void openLink(String link);

    void openLocation(String location);

    void replyMessage(LordedexMeMessage lordedexMeMessages);

    void editMessage(LordedexMeMessage lordedexMeMessages);

    void shareFile(LordedexMeMessage lordedexMeMessages);

    void saveFileToGallery(LordedexMeMessage lordedexMeMessages);

    void openContentInGallery(String owner, String content);

    void setBigImageViewPrivate(ImageView imageView);

    void linkClicked();

    void openInnerLink(String link);

}
