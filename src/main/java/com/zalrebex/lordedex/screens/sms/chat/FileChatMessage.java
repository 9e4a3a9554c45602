/*
 * Builds the chat row for a file attachment. initContent picks a layout from the attachment's file
 * type: AUDIO gets the voice layout with a play action, and every other type gets the generic file
 * layout with an icon chosen for that type. Both paths then set widget visibility from the
 * message's numeric status. For the statuses statusIsFailed accepts, -3 and -4, a row tap or the
 * download and reload icons request a new download through the messaging service. Otherwise a tap
 * hands the message to the view to open or play.
 */
package com.zalrebex.lordedex.screens.sms.chat;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zalrebex.lordedex.Engine;
import com.zalrebex.lordedex.R;
import com.zalrebex.lordedex.swipe.conversation.ConversationView;
import com.zalrebex.lordedex.utils.ResoursesUtils;
import com.zalrebex.pinngleme.core.enums.FileExtensionType;
import com.zalrebex.pinngleme.core.services.aws.interfaces.AwsEventCallback;
import com.zalrebex.pinngleme.core.utils.LordedexMeFileUtils;
import com.zalrebex.pinngleme.core.utils.LordedexMeLog;

import java.util.Locale;

class FileChatMessage extends ChatMessage {

    private final String TAG = getClass().getSimpleName();
    /**
     * Handed to the messaging service as the callback with each download request that loadFile
     * makes.
     */
    private AwsEventCallback awsEventCallback;

    FileChatMessage(Context context, ConversationView chatViewInterface) {
        super(context, chatViewInterface);
    }


    @Override
    void initContent() {
        // Without file info the type cannot be resolved, so the row falls back to the generic file
        // layout with the unknown-file icon and returns early.
        if (message.getLordedexMeFileInfo() == null) {
            Log.e("", "");
            initFileView(R.drawable.unknown_file);
            return;
        }

        // The type string is mapped to an enum, and only AUDIO leaves the generic file layout.
        // Several cases share one drawable: DOC and DOCX, PPT and PPTX, XLS and XLSX, and GIF, JPG
        // and PNG.
        FileExtensionType fileType = LordedexMeFileUtils.getFileExtensionType(message.getLordedexMeFileInfo().getFileType());
        switch (fileType) {
            case UNKNOWN:
                initFileView(R.drawable.unknown_file);
                break;
            case AUDIO:
                initAudioView();
                break;
            case BPM:
            case UNSUPPORTED_DOCUMENT:
                initFileView(R.drawable.unknown_file);
                break;
            case DOCX:
                initFileView(R.drawable.doc_file_msg);
                break;
            case RTF:
                initFileView(R.drawable.rtf_file_msg);
                break;
            case TXT:
                initFileView(R.drawable.txt);
                break;
            case CSV:
                initFileView(R.drawable.csv_file_msg);
                break;
            case DOC:
                initFileView(R.drawable.doc_file_msg);
                break;
            case PDF:
                initFileView(R.drawable.pdf_file_msg);
                break;
            case PPT:
                initFileView(R.drawable.ppt_file_msg);
                break;
            case PPTX:
                initFileView(R.drawable.ppt_file_msg);
                break;
            case XLS:
                initFileView(R.drawable.xls_file_msg);
                break;
            case XLSX:
                initFileView(R.drawable.xls_file_msg);
                break;
            case GIF:
            case JPG:
            case PNG:
                initFileView(R.drawable.image);
                break;
            default:
                initFileView(R.drawable.unknown_file);
                break;
        }
    }


    private void initAudioView() {
        LayoutInflater.from(contentContainer.getContext()).inflate(R.layout.message_view_voice, contentContainer, true);

        // The voice layout uses the same status-image id as the file layout, so both rows set
        // their type icon through that id.
        ImageView incommingStatusImage = contentContainer.findViewById(R.id.outgoing_file_status_image);
        ImageView playButton = contentContainer.findViewById(R.id.voice_play_button);
        SeekBar seekBar = contentContainer.findViewById(R.id.player_seek_bar);
        TextView songName = contentContainer.findViewById(R.id.song_name);
        TextView messageDuration = contentContainer.findViewById(R.id.message_duration);
        ProgressBar progressBar = contentContainer.findViewById(R.id.file_progress_bar);

        Context c = incommingStatusImage.getContext();
        incommingStatusImage.setImageDrawable(ResoursesUtils.getDrawable(c, R.drawable.mp3));


        // The seek bar is hidden, so the row shows only the name, the size and the play or spinner
        // control.
        seekBar.setVisibility(View.GONE);

        songName.setText(message.getFileName());

        // Size is shown in decimal megabytes to two places: 2,500,000 bytes divided by 1,000,000
        // gives 2.50. The default locale does the formatting, so the decimal separator may be a
        // comma.
        double fileSizeMbait = message.getFileSize() / 1000000f;
        messageDuration.setText(String.format(Locale.getDefault(), "%.2f %s", fileSizeMbait, messageDuration.getContext().getString(R.string.megabait_text)));

        // A tap anywhere on the row passes the message to the view for playback, whatever its
        // status.
        contentContainer.setOnClickListener(v -> playMusic());
        setUploadDownLoadAudioFileView(progressBar, playButton);
    }

    /**
     * Shared by every non-audio type. statusRes is the type icon drawable chosen in initContent.
     */
    private void initFileView(int statusRes) {
        LayoutInflater.from(contentContainer.getContext()).inflate(R.layout.message_view_file, contentContainer, true);

        ImageView incommingStatusImage = contentContainer.findViewById(R.id.outgoing_file_status_image);
        TextView msgText = contentContainer.findViewById(R.id.file_name);
        TextView messageDuration = contentContainer.findViewById(R.id.file_size);
        RelativeLayout progressContainer = contentContainer.findViewById(R.id.file_progress_container);
        ImageView downloadIcon = contentContainer.findViewById(R.id.download_icon);
        ImageView reloadButton = contentContainer.findViewById(R.id.reload_button_incomming);
        ProgressBar progressBar = contentContainer.findViewById(R.id.file_progress_bar);

        Context c = incommingStatusImage.getContext();
        incommingStatusImage.setImageDrawable(ResoursesUtils.getDrawable(c, statusRes));

        msgText.setText(message.getMsg());

        double fileSizeMbait = message.getFileSize() / 1000000f;
        messageDuration.setText(String.format(Locale.getDefault(), "%.2f %s", fileSizeMbait, messageDuration.getContext().getString(R.string.megabait_text)));
        // The download and reload icons share one action, loadFile, which does nothing unless the
        // status is -3 or -4.
        downloadIcon.setOnClickListener(loadBtnListener(progressBar, reloadButton));
        reloadButton.setOnClickListener(loadBtnListener(progressBar, reloadButton));

        LordedexMeLog.e(TAG, "initFileView()");
        LordedexMeLog.e(TAG, "status : " + message.getMsgStatus() + " " + message.getFileTransferId());

        contentContainer.invalidate();
        // A tap retries the download when statusIsFailed holds, and otherwise asks the view to
        // open the file.
        contentContainer.setOnClickListener(v -> {
            if (statusIsFailed()) {
                loadFile(progressBar, reloadButton);
            } else {
                view.openFile(message);
            }
        });
        // Visibility is applied after the listeners are attached. A status outside the handled
        // values leaves every view as it was inflated.
        setUploadDownLoadFileView(progressContainer, downloadIcon, progressBar, reloadButton);
    }

    /**
     * Chooses between the spinner and the play button: -2 shows the spinner, while -4 and -1
     * through 2 show the play button. Any other value, including -3, leaves both views as they
     * were inflated.
     */
    private void setUploadDownLoadAudioFileView(ProgressBar progressBar, ImageView playButton) {
        switch (message.getMsgStatus()) {
            case -2: {
                playButton.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                break;
            }
            case -4: {
                progressBar.setVisibility(View.GONE);
                playButton.setVisibility(View.VISIBLE);
                break;
            }
            case -1:
            case 0:
            case 1:
            case 2: {
                progressBar.setVisibility(View.GONE);
                playButton.setVisibility(View.VISIBLE);
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * Maps the status onto the progress area. -3 shows the download icon, -2 shows the spinner, -4
     * shows the reload button, and -1 through 2 hide the whole area. Each case touches only some
     * of the views, so the rest keep their current visibility.
     */
    private void setUploadDownLoadFileView(RelativeLayout progressContainer, ImageView downloadIcon, ProgressBar progressBar, ImageView reloadButton) {
        switch (message.getMsgStatus()) {
            case -3: {
                progressContainer.setVisibility(View.VISIBLE);
                downloadIcon.setVisibility(View.VISIBLE);
                break;
            }
            case -2: {
                downloadIcon.setVisibility(View.GONE);
                reloadButton.setVisibility(View.GONE);
                progressContainer.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                break;
            }
            case -1:
            case 0:
            case 1:
            case 2: {
                progressBar.setVisibility(View.GONE);
                progressContainer.setVisibility(View.GONE);
                reloadButton.setVisibility(View.GONE);
                break;
            }
            case -4: {
                progressBar.setVisibility(View.GONE);
                downloadIcon.setVisibility(View.GONE);
                progressContainer.setVisibility(View.VISIBLE);
                reloadButton.setVisibility(View.VISIBLE);
                break;
            }
            default: {
                break;
            }
        }
    }

    private View.OnClickListener loadBtnListener(ProgressBar progressBar, ImageView reloadButton) {
        return view -> loadFile(progressBar, reloadButton);
    }

    /**
     * Acts only for status -3 or -4. The spinner replaces the reload button before anything else
     * happens. A download is requested only while the signalling service reports that it is
     * registered; otherwise the spinner is shown and no request is made.
     */
    private void loadFile(ProgressBar progressBar, ImageView reloadButton) {
        if (statusIsFailed()) {
            reloadButton.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            if (Engine.getInstance().getSignallingService().isRegistered()) {
                Engine.getInstance().getMessagingService().downloadFile(message, awsEventCallback);
            }
        }
    }

    private void playMusic() {
        view.playMusic(message);
    }

    /**
     * Only -3 and -4 count. Both the row tap and loadFile branch on this result.
     */
    private Boolean statusIsFailed() {
        return message.getMsgStatus() == -4 || message.getMsgStatus() == -3;
    }
}
