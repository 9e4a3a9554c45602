package com.zalrebex.lordedex.adapter.new_holders;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zalrebex.lordedex.Engine;
import com.zalrebex.lordedex.R;
import com.zalrebex.lordedex.adapter.new_adapters.NewConversationRecyclerViewAdapter;
import com.zalrebex.lordedex.swipe.conversation.ConversationView;
import com.zalrebex.lordedex.utils.ResoursesUtils;
import com.zalrebex.pinngleme.core.enums.FileExtensionType;
import com.zalrebex.pinngleme.core.services.aws.interfaces.AwsEventCallback;
import com.zalrebex.pinngleme.core.utils.LordedexMeFileUtils;
import com.zalrebex.pinngleme.core.utils.LordedexMeLog;

import java.util.Locale;

public class FileChatMessageViewHolder extends ChatMessageViewHolder {
    private final String TAG = this.getClass().getSimpleName();

    private View voiceView;
    private ImageView voiceFileIcon;
    private ImageView voicePlayBtn;
    private SeekBar voiceSeekBar;
    private TextView voiceSongName;
    private TextView voiceMessageDuration;
    private ProgressBar voiceFileProgressBar;
    private ViewGroup fileView;
    private ImageView fileIcon;
    private TextView fileName;
    private TextView filesize;
    private RelativeLayout fileLoadLayout;
    private ImageView fileDownloadIcon;
    private ImageView fileReloadIcon;
    private ProgressBar fileProgressBar;
    private AwsEventCallback awsEventCallback;

    private FileChatMessageViewHolder(Context context, View view, ConversationView conversationView, NewConversationRecyclerViewAdapter adapter) {
        super(context, view, conversationView, adapter);

        LayoutInflater inflater = LayoutInflater.from(context);
        voiceView = inflater.inflate(R.layout.message_view_voice, (ViewGroup) null, true);
        voiceView.setVisibility(View.GONE);
        voiceFileIcon = voiceView.findViewById(R.id.outgoing_file_status_image);
        voicePlayBtn = voiceView.findViewById(R.id.voice_play_button);
        voiceSeekBar = voiceView.findViewById(R.id.player_seek_bar);
        voiceSongName = voiceView.findViewById(R.id.song_name);
        voiceMessageDuration = voiceView.findViewById(R.id.message_duration);
        voiceFileProgressBar = voiceView.findViewById(R.id.file_progress_bar);

        fileView = (ViewGroup) inflater.inflate(R.layout.message_view_constraint_file, (ViewGroup) null, true);
        fileView.setVisibility(View.GONE);
        fileIcon = fileView.findViewById(R.id.outgoing_file_status_image);
        fileName = fileView.findViewById(R.id.file_name);
        filesize = fileView.findViewById(R.id.file_size);
        fileLoadLayout = fileView.findViewById(R.id.file_progress_container);
        fileDownloadIcon = fileView.findViewById(R.id.download_icon);
        fileReloadIcon = fileView.findViewById(R.id.reload_button_incomming);
        fileProgressBar = fileView.findViewById(R.id.file_progress_bar);

        contentContainer.addView(voiceView);
        contentContainer.addView(fileView);
    }

    public static FileChatMessageViewHolder newInstance(ViewGroup parent, ConversationView conversationView, NewConversationRecyclerViewAdapter adapter) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.message_view_base, null, false);
        view.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        return new FileChatMessageViewHolder(parent.getContext(), view, conversationView, adapter);
    }


    @Override
    void initContent() {
        if (lordedexMeMessage.getLordedexMeFileInfo() == null) {
            Log.e("", "");
            initFileView(R.drawable.unknown_file);
        }else {
            FileExtensionType type = LordedexMeFileUtils.getFileExtensionType(lordedexMeMessage.getLordedexMeFileInfo().getFileType());
            switch (type) {
                case GIF:
                case JPG:
                case PNG:
                    initFileView(R.drawable.image);
                    break;
                case AUDIO:
                    initAudioView();
                    break;
                case PDF:
                    initFileView(R.drawable.pdf_file_msg);
                    break;
                case DOC:
                    initFileView(R.drawable.doc_file_msg);
                    break;
                case PPT:
                    initFileView(R.drawable.ppt_file_msg);
                    break;
                case XLS:
                    initFileView(R.drawable.xls_file_msg);
                    break;
                case DOCX:
                    initFileView(R.drawable.doc_file_msg);
                    break;
                case PPTX:
                    initFileView(R.drawable.ppt_file_msg);
                    break;
                case XLSX:
                    initFileView(R.drawable.xls_file_msg);
                    break;
                case CSV:
                    initFileView(R.drawable.csv_file_msg);
                    break;
                case RTF:
                    initFileView(R.drawable.rtf_file_msg);
                    break;
                case TXT:
                    initFileView(R.drawable.txt);
                    break;
                case BPM:
                    initFileView(R.drawable.unknown_file);
                    break;
                case UNKNOWN:
                    if (lordedexMeMessage.isMP3File()) {
                        initAudioView();
                    } else {
                        initFileView(R.drawable.unknown_file);
                    }
                    break;
                case UNSUPPORTED_DOCUMENT:
                    if (lordedexMeMessage.isMP3File()) {
                        initAudioView();
                    } else {
                        initFileView(R.drawable.unknown_file);
                    }
                    break;
                default:
                    if (lordedexMeMessage.isMP3File()) {
                        initAudioView();
                    } else {
                        initFileView(R.drawable.unknown_file);
                    }
                    break;
            }
        }
    }

    private void initAudioView(){
        fileView.setVisibility(View.GONE);
        voiceView.setVisibility(View.VISIBLE);
        voiceFileIcon.setImageDrawable(ResoursesUtils.getDrawable(fileIcon.getContext(), R.drawable.mp3));
        voiceSeekBar.setVisibility(View.GONE);
        voiceSongName.setText(lordedexMeMessage.getFileName());
        float fileSize = (float) lordedexMeMessage.getFileSize() / (1000 * 1000);
        String size = String.format(Locale.getDefault(), "%.2f %s", fileSize, voiceMessageDuration.getContext().getString(R.string.megabait_text));
        voiceMessageDuration.setText(size);
        contentContainer.setOnClickListener(v -> playMusic());
        setUploadDownLoadAudioFileView(voiceFileProgressBar, voicePlayBtn);
    }

    private void initFileView(int image){
        voiceView.setVisibility(View.GONE);
        fileView.setVisibility(View.VISIBLE);
        fileIcon.setImageDrawable(ResoursesUtils.getDrawable(fileIcon.getContext(), image));
        fileName.setText(lordedexMeMessage.getMsg());
        float fileSize = (float) lordedexMeMessage.getFileSize() / (1000 * 1000);
        String size = String.format(Locale.getDefault(), "%.2f %s", fileSize, filesize.getContext().getString(R.string.megabait_text));
        filesize.setText(size);

        fileDownloadIcon.setOnClickListener(loadBtnListener(fileProgressBar, fileReloadIcon));
        fileReloadIcon.setOnClickListener(loadBtnListener(fileProgressBar, fileReloadIcon));
        LordedexMeLog.e(TAG, "initFileView()");
        LordedexMeLog.e(TAG, "status : " + lordedexMeMessage.getMsgStatus() + " " + lordedexMeMessage.getFileTransferId());
        contentContainer.setOnClickListener(v -> {
            if (statusIsFailed()) {
                loadFile(fileProgressBar, fileReloadIcon);
            } else {
                view.openFile(lordedexMeMessage);
            }
        });
        setUploadDownLoadFileView(fileLoadLayout, fileDownloadIcon, fileProgressBar, fileReloadIcon);
    }

    private void setUploadDownLoadAudioFileView(ProgressBar dLoadProgressBar, ImageView downloadIcon) {
        switch(lordedexMeMessage.getMsgStatus()) {
            case -4:
                dLoadProgressBar.setVisibility(View.GONE);
                downloadIcon.setVisibility(View.VISIBLE);
                break;
            case -2:
                downloadIcon.setVisibility(View.GONE);
                dLoadProgressBar.setVisibility(View.VISIBLE);
                break;
            case -1:
            case 0:
            case 1:
            case 2:
                dLoadProgressBar.setVisibility(View.GONE);
                downloadIcon.setVisibility(View.VISIBLE);
                break;
        }
    }

    private void setUploadDownLoadFileView(RelativeLayout fileLoadLayout,ImageView downloadIcon, ProgressBar dLoadProgressBar, ImageView reloadIcon) {
        switch(lordedexMeMessage.getMsgStatus()) {
            case -4:
                dLoadProgressBar.setVisibility(View.GONE);
                downloadIcon.setVisibility(View.GONE);
                fileLoadLayout.setVisibility(View.VISIBLE);
                reloadIcon.setVisibility(View.VISIBLE);
                break;
            case -3:
                dLoadProgressBar.setVisibility(View.GONE);
                reloadIcon.setVisibility(View.GONE);
                fileLoadLayout.setVisibility(View.VISIBLE);
                downloadIcon.setVisibility(View.VISIBLE);
                break;
            case -2:
                downloadIcon.setVisibility(View.GONE);
                reloadIcon.setVisibility(View.GONE);
                fileLoadLayout.setVisibility(View.VISIBLE);
                dLoadProgressBar.setVisibility(View.VISIBLE);
                break;
            case -1:
            case 0:
            case 1:
            case 2:
                dLoadProgressBar.setVisibility(View.GONE);
                fileLoadLayout.setVisibility(View.GONE);
                reloadIcon.setVisibility(View.GONE);
                break;
        }
    }

    private View.OnClickListener loadBtnListener(ProgressBar dLoadProgressBar, ImageView reloadIcon) {
        return v -> loadFile(dLoadProgressBar, reloadIcon);
    }

    private void loadFile(ProgressBar dLoadProgressBar, ImageView reloadIcon) {
        if (statusIsFailed()) {
            if (Engine.getInstance().getSignallingService().isRegistered()) {
                reloadIcon.setVisibility(View.GONE);
                dLoadProgressBar.setVisibility(View.VISIBLE);
                Engine.getInstance().getMessagingService().downloadFile(lordedexMeMessage, awsEventCallback);
            }
        }
    }

    private void playMusic() {
        view.playMusic(lordedexMeMessage);
    }

    private Boolean statusIsFailed() {
        return  lordedexMeMessage.getMsgStatus() == -4 || lordedexMeMessage.getMsgStatus() == -3;
    }
}
