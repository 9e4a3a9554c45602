/*
 * Shows a file-browser listing in a RecyclerView, one row per LordedexMeFileInfo, and reports row
 * clicks to a listener set with setOnItemListener. Folders get a folder icon and no size. Files
 * get a readable size and an icon picked from their file type. The entry marked as going to the
 * parent is drawn as a folder named ".../". setData and clear each change the held list and then
 * refresh everything.
 */
package com.zalrebex.lordedex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalrebex.lordedex.R;
import com.zalrebex.lordedex.utils.UIUtils;
import com.zalrebex.pinngleme.core.enums.FileExtensionType;
import com.zalrebex.pinngleme.core.model.sms.LordedexMeFileInfo;
import com.zalrebex.pinngleme.core.utils.LordedexMeFileUtils;

import java.util.ArrayList;

public class FileListRecycleAdapter extends RecyclerView.Adapter<FileListRecycleAdapter.FileListRecycleHolder> {
    private final LayoutInflater inflater;
    private Context mContext;
    private ArrayList<LordedexMeFileInfo> filesList;

    private OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(LordedexMeFileInfo item);
    }

    /**
     * These fields hold the most recently created holder and view; onBindViewHolder uses its own
     * holder parameter, which hides this field.
     */
    FileListRecycleHolder holder;
    View view;

    public FileListRecycleAdapter(Context context, ArrayList<LordedexMeFileInfo> filesList) {
        this.mContext = context;
        this.filesList = filesList;
        inflater = LayoutInflater.from(mContext);
    }

    @Override
    public FileListRecycleHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        view = inflater.inflate(R.layout.file_explorer_item, parent, false);
        holder = new FileListRecycleHolder(view);
        return holder;
    }


    @Override
    public void onBindViewHolder(FileListRecycleHolder holder, int position) {

        final LordedexMeFileInfo fileInfo = filesList.get(position);
        holder.fileName.setText(fileInfo.getFileName());
        // The size view is hidden or shown on both branches because a recycled row may have been
        // used for the other kind of entry.
        if (fileInfo.isFolder()) {
            holder.fileSize.setVisibility(View.GONE);
            holder.fileIcon.setImageResource(R.drawable.folder);
        } else {
            holder.fileSize.setVisibility(View.VISIBLE);
            String fSize = LordedexMeFileUtils.humanReadableByteCount(fileInfo.getFileSize(), false);
            holder.fileSize.setText(fSize);
            FileExtensionType fileExtensionType = LordedexMeFileUtils.getFileExtensionType(fileInfo.getFileType());
            UIUtils.setFileBackgroundByType(holder.fileIcon, fileExtensionType);
        }

        // This runs after the folder or file branch, so the parent entry's icon and name override
        // whatever that branch set.
        if (fileInfo.isGoToParent()) {
            holder.fileIcon.setImageResource(R.drawable.folder);
            holder.fileName.setText(".../");
        }

        // A new listener is attached on every bind so that a recycled row reports the item it now
        // shows; setOnItemListener must be called before any row is clicked.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(fileInfo);
            }
        });
        holder.itemView.invalidate();
    }

    @Override
    public int getItemCount() {
        return filesList.size();
    }

    public void setData(ArrayList<LordedexMeFileInfo> data) {
        // The given list is stored as it is, not copied, so a later clear() empties the caller's
        // list too.
        this.filesList = data;
        FileListRecycleAdapter.this.notifyDataSetChanged();
    }

    public void clear() {
        filesList.clear();
        FileListRecycleAdapter.this.notifyDataSetChanged();
    }

    /**
     * The id is a list position, the same value getItemId returns.
     */
    public LordedexMeFileInfo getItemById(int id) {
        return filesList.get(id);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    class FileListRecycleHolder extends RecyclerView.ViewHolder {
        private TextView fileName;
        private TextView fileSize;
        private ImageView fileIcon;

        public FileListRecycleHolder(View itemView) {
            super(itemView);
            fileIcon = (ImageView) itemView.findViewById(R.id.file_icon);
            fileName = (TextView) itemView.findViewById(R.id.file_name);
            fileSize = (TextView) itemView.findViewById(R.id.file_size);
        }
    }

    public void setOnItemListener(OnItemClickListener listener) {
        this.listener = listener;
    }
}
