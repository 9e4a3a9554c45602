/*
 * Lists music files from the device's media store and sends the one the user taps into the current
 * chat as a document message. onCreateView wires the tap handler and starts getAudioFiles, which
 * queries the store on a worker thread and hands results back through the main-thread handler,
 * with a loading dialog shown meanwhile; cancelling that dialog leaves the screen. A tap refuses
 * files of 200 MiB or more, otherwise sendFile builds file info with addSongToList, serializes it
 * to JSON and passes the message to the messaging service, then the screen closes. The screen
 * manager must be set before the view is created for the title and bottom bar to change.
 */
package com.zalrebex.lordedex.screens.sms.gallery;

import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zalrebex.lordedex.R;
import com.zalrebex.lordedex.adapter.AudioFileListAdapter;
import com.zalrebex.lordedex.items.AudioItem;
import com.zalrebex.lordedex.screens.BaseScreen;
import com.zalrebex.lordedex.screens.sms.gallery.interfaces.GalleryScreenManager;
import com.zalrebex.lordedex.utils.ProgressDialogUtils;
import com.zalrebex.pinngleme.core.model.sms.LordedexMeConversation;
import com.zalrebex.pinngleme.core.model.sms.LordedexMeFileInfo;
import com.zalrebex.pinngleme.core.model.sms.LordedexMeMessage;
import com.zalrebex.pinngleme.core.services.impl.LordedexMeMessagingService;
import com.zalrebex.pinngleme.core.utils.LordedexMeLog;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class AudioFileListFragment extends BaseScreen {

    private static final String TAG = AudioFileListFragment.class.getCanonicalName();
    /**
     * List of audio rows; it gets its adapter only after the background query finishes, so there
     * are no rows to tap before listAdapter exists.
     */
    private ListView fileThumbGrid;
    /**
     * Supplied by the host through setScreenManager; when it is null, onCreateView skips the title
     * and bottom bar changes.
     */
    private GalleryScreenManager mScreenManager;
    private AudioFileListAdapter listAdapter;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View onRoot = inflater.inflate(R.layout.audio_file_list_fragment, null);

        fileThumbGrid = (ListView) onRoot.findViewById(R.id.audio_file_list);
        fileThumbGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                AudioItem audioItem = listAdapter.getItem(i);
                // The size arrives from the media store as text and is parsed here; the limit
                // 200*1024*1024 is 209,715,200 bytes, so a file of exactly that size is already
                // refused.
                long fileSize = Long.valueOf(audioItem.getFileSize());
                if (fileSize >= 200*1024*1024) {
                    showCustomAlertText("File is too big");
                    return;
                }
                // The file is sent and the screen closed at once, with no confirmation step.
                sendFile(audioItem);
                back();
            }
        });


        // Starts the asynchronous load; the list stays empty until the posted runnable sets the
        // adapter.
        getAudioFiles();

        if (getScreenManager() != null) {
            getScreenManager().setActionBarTitle(R.string.audio_title);
            getScreenManager().setBottomSelectionViewVisibility(false);
        }
        return onRoot;
    }

    private void getAudioFiles() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Dialog work is posted to the main looper because this runs on the worker thread
                // and views may only be touched on the UI thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        ProgressDialogUtils.showDialog(getActivity(), "", "Loading...", true, true, cancelListener);
                    }
                });
                // Column order matters: the loop below reads values by index 0 to 6, so reordering
                // this array would, for example, put the title into the artist field.
                String[] projection = { MediaStore.Audio.Media._ID, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DISPLAY_NAME, MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.SIZE };
                Cursor cursor;
                // Rows whose IS_MUSIC flag is zero are left out, and no sort order is requested.
                cursor = getActivity().getContentResolver().query(
                        MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                        projection,
                        MediaStore.Audio.Media.IS_MUSIC + " != 0",
                        null,
                        null);
                // Filled only on the worker thread and read by the posted runnable, which runs
                // after the loop ends.
                final List<AudioItem> arrayList = new ArrayList<>();
                while (cursor.moveToNext()) {
                    AudioItem audioItem = new AudioItem();
                    audioItem.setId(cursor.getString(0));
                    audioItem.setArtist(cursor.getString(1));
                    audioItem.setTitle(cursor.getString(2));
                    audioItem.setData(cursor.getString(3));
                    audioItem.setDisplayName(cursor.getString(4));
                    audioItem.setDuration(cursor.getString(5));
                    audioItem.setFileSize(cursor.getString(6));

                    arrayList.add(audioItem);
                }
                // Closed before the results are posted, as every value has already been copied
                // into AudioItem objects.
                cursor.close();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Adapter creation, binding and dialog dismissal run together on the main
                        // thread, so the dialog disappears only once the rows are ready.
                        listAdapter = new AudioFileListAdapter(getActivity(),arrayList);
                        fileThumbGrid.setAdapter(listAdapter);
                        ProgressDialogUtils.dismissCurrentDialog();
                    }
                });

            }
        });
        thread.start();
    }

    private void sendFile(AudioItem audioItem) {
        LordedexMeFileInfo currentSong = addSongToList(audioItem);
        // The open chat is the recipient; if there is none, the method logs and returns without
        // sending.
        LordedexMeConversation mChatData = getMessagingService().getCurrChat();

        String fileInfo=null;
        // The file info travels inside the message as JSON produced by Jackson; a serialization
        // failure returns before any message is built.
        ObjectMapper mapper = new ObjectMapper();
        try {
            fileInfo = mapper.writeValueAsString(currentSong);
        } catch (JsonProcessingException e) {
            LordedexMeLog.e(TAG, "cant serialize fileInfo !!!!");
            e.printStackTrace();
            return;
        }

        if (mChatData == null) {
            LordedexMeLog.e(TAG, "chatData is null !!!!!!!!!!!!!!!!!");
            return;
        }
        // Path and full file name come from the file info built above, so a row with no display
        // name is sent under its generated numeric name.
        LordedexMeMessage message = LordedexMeMessagingService.generateDocumentMessage(
                currentSong.getFilePath(),
                currentSong.getFullFileName(),
                mChatData.getConversationJid(),
                mChatData.isGroup(),
                fileInfo);

        getMessagingService().sendDocumentFile(message);

    }

    /**
     * Builds file info from a media row: the display name is split at its last dot into name and
     * extension, and path and size are copied across. Example: "song.mp3" gives "song" and "mp3",
     * "my.song.mp3" gives "my.song" and "mp3", while "song" or ".mp3" (dot at index 0) keep the
     * whole name with an empty type.
     */
    private LordedexMeFileInfo addSongToList(AudioItem audioItem) {
        LordedexMeFileInfo item = new LordedexMeFileInfo();

        String displayName = audioItem.getDisplayName();
        if (displayName == null) {
            Random random= new Random();
            int min = 1000;
            int max = 10000;
            // nextInt(10000) yields 0 to 9999, so generated names range from 1000.mp3 to
            // 10999.mp3; a draw of 3821 gives "4821.mp3".
            int i = random.nextInt(max) + min;
            displayName = i + ".mp3";
        }
        String fullName = displayName;
        int index = fullName.lastIndexOf(".");
        String fileName;
        String fileType;

        if (index > 0) {
            fileName = fullName.substring(0, index);
            fileType = fullName.substring(index + 1);
            item.setFileName(fileName);
            item.setFilePath(audioItem.getData());
            item.setFileSize(Long.valueOf(audioItem.getFileSize()));
            item.setFileType(fileType);
        } else {
            item.setFileName(fullName);
            item.setFilePath(audioItem.getData());
            item.setFileSize(Long.valueOf(audioItem.getFileSize()));
            item.setFileType("");
        }

        return item;
    }


    /**
     * Bound to the main looper so posts from the loading thread run on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Cancelling the loading dialog leaves this screen rather than staying on an empty list.
     */
    DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            back();
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public GalleryScreenManager getScreenManager() {
        return mScreenManager;
    }

    public void setScreenManager(GalleryScreenManager screenManager) {
        this.mScreenManager = screenManager;
    }

}
