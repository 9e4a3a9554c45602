/*
 * Lets the user browse the external storage directory as a list and send a chosen file to the
 * current chat as a document. onCreateView lists the storage root and installs a click handler.
 * For a folder, that handler replaces the list with the folder's contents and updates the path
 * text; for a file, it calls sendFile and then back(). getDirList turns each directory entry into
 * a LordedexMeFileInfo, and sendFile serializes that object to JSON and attaches it to a document
 * message.
 */
package com.zalrebex.lordedex.screens.sms.gallery;

import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalrebex.lordedex.R;
import com.zalrebex.lordedex.adapter.FileListRecycleAdapter;
import com.zalrebex.lordedex.screens.BaseScreen;
import com.zalrebex.lordedex.screens.sms.gallery.interfaces.GalleryScreenManager;
import com.zalrebex.lordedex.utils.SimpleDividerItemDecoration;
import com.zalrebex.pinngleme.core.model.sms.LordedexMeConversation;
import com.zalrebex.pinngleme.core.model.sms.LordedexMeFileInfo;
import com.zalrebex.pinngleme.core.model.sms.LordedexMeMessage;
import com.zalrebex.pinngleme.core.services.impl.LordedexMeMessagingService;
import com.zalrebex.pinngleme.core.utils.LordedexMeLog;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class DocumentListFragment extends BaseScreen {

	final String MEDIA_PATH = Environment.getExternalStorageDirectory()
			.getPath() + "/";
	private static final String TAG = DocumentListFragment.class
			.getCanonicalName();
	private ListView fileThumbGrid;
	private RecyclerView fileListView;
	private FileListRecycleAdapter fileListRecycleAdapter;
	private FileListRecycleAdapter listAdapter;
	private ArrayList<LordedexMeFileInfo> fileList;
	private String rootPath;
	private String[] filePatterns = { ".docx", ".doc", ".rtf", ".pdf", ".csv",
			".txt", ".pptx", ".ppt", ".xls", ".xlsx" };

	private TextView currentPath;
	private GalleryScreenManager mScreenManager;

	public DocumentListFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.file_explorer, null);
		fileList = new ArrayList<>();
		currentPath = (TextView) view
				.findViewById(R.id.file_explorer_current_path);

		fileListView = (RecyclerView) view.findViewById(R.id.file_list);
		fileListView.setLayoutManager(new LinearLayoutManager(getContext()));
		LinearLayoutManager lm = new LinearLayoutManager(getContext());
		fileListView.addItemDecoration(new SimpleDividerItemDecoration(
				getActivity()));
		fileListRecycleAdapter = new FileListRecycleAdapter(getContext(),
				fileList);
		fileListView.setAdapter(fileListRecycleAdapter);
		rootPath = Environment.getExternalStorageDirectory().getPath();
		// Drops the leading slash and turns each separator into " > ", so "/storage/emulated/0"
		// reads "storage > emulated > 0".
		currentPath.setText(rootPath.substring(1).replaceAll("/", " > "));
		fileList = getDirList(rootPath);
		fileListRecycleAdapter.setData(fileList);
		fileListRecycleAdapter
				.setOnItemListener(new FileListRecycleAdapter.OnItemClickListener() {

					@Override
					public void onItemClick(LordedexMeFileInfo data) {
						if (data.isFolder()) {
							currentPath.setText(data.getFile().getPath()
									.substring(1).replaceAll("/", " > "));
							fileList.clear();
							fileListRecycleAdapter.clear();
							// Every folder except the root gets a synthetic "go back" entry,
							// marked as a folder and pointing at the parent, so tapping it goes
							// through the folder branch again. It is added before the sorted
							// listing, so it stays first.
							if (!data.getFilePath().equals(rootPath)) {
								LordedexMeFileInfo pnetInfo = new LordedexMeFileInfo();
								pnetInfo.setFileName("go back");
								pnetInfo.setFolder(true);
								pnetInfo.setGoToParent(true);
								pnetInfo.setFile(data.getFile().getParentFile());
								pnetInfo.setFilePath(data.getFile().getParent());
								fileList.add(pnetInfo);
							}
							fileList.addAll(getDirList(data.getFilePath()));
							fileListRecycleAdapter.setData(fileList);
						} else {
							// Any non-folder entry is sent at once, and the screen is closed
							// through back().
							sendFile(data);
							back();
						}
					}
				});

		return view;
	}

	/**
	 * Builds one entry per child of dir, recording file, name, path and length. Only entries for
	 * which setFolder returns false go through the name split.
	 */
	private ArrayList<LordedexMeFileInfo> getDirList(String dir) {
		ArrayList<LordedexMeFileInfo> dirList = new ArrayList<>();
		File f = new File(dir);
		File[] files = f.listFiles();
		// listFiles() returns null for unreadable directories
		if (files == null) {
			return dirList;
		}

		for (File file : files) {
			LordedexMeFileInfo fileInfo = new LordedexMeFileInfo();
			fileInfo.setFile(file);
			fileInfo.setFileName(file.getName());
			fileInfo.setFilePath(file.getPath());
			fileInfo.setFileSize(file.length());
			if (!fileInfo.setFolder(file.isDirectory())) {
				fileInfo.setFileName(file.getName());
				// The extension is split at the last dot only when that dot is not the first
				// character. For example, "report.final.pdf" becomes name "report.final" and type
				// "pdf", while ".nomedia" keeps its full name and gets no type.
				int index = file.getName().lastIndexOf(".");
				if (index > 0) {
					String fileName = file.getName().substring(0, index);
					String fileType = file.getName().substring(index + 1);
					fileInfo.setFileType(fileType);
					fileInfo.setFileName(fileName);
				}
			}
			dirList.add(fileInfo);
			Collections.sort(dirList, LordedexMeFileInfo.getCompByName());
		}
		// The returned list is ordered by LordedexMeFileInfo.getCompByName().
		return dirList;
	}

	/**
	 * Serialization runs before the chat check. Either a JSON failure or a missing current chat
	 * logs an error and returns without sending anything.
	 */
	private void sendFile(LordedexMeFileInfo fileInfo) {
		LordedexMeConversation chatData = getMessagingService().getCurrChat();
		LordedexMeMessage pnetMessage = null;
		ObjectMapper mapper = new ObjectMapper();
		String serialized;
		try {
			serialized = mapper.writeValueAsString(fileInfo);
		} catch (JsonProcessingException e) {
			LordedexMeLog.e(TAG, "cant serialize fileInfo !!!!");
			e.printStackTrace();
			return;
		}
		if (chatData == null) {
			LordedexMeLog.e(TAG, "chatData is null !!!!!!!!!!!!!!!!!");
			return;
		}
		// The message carries the file path, the full file name, the chat's JID and group flag,
		// and the JSON copy of fileInfo.
		pnetMessage = LordedexMeMessagingService.generateDocumentMessage(
				fileInfo.getFilePath(), fileInfo.getFullFileName(),
				chatData.getConversationJid(), chatData.isGroup(), serialized);
		getMessagingService().sendDocumentFile(pnetMessage);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	public void setScreenManager(GalleryScreenManager paramCreateGroupFragment) {
		this.mScreenManager = paramCreateGroupFragment;
	}

	public GalleryScreenManager getScreenManager() {
		return mScreenManager;
	}
}
