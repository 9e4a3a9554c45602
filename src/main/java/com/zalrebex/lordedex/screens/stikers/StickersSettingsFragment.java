/*
 * Lists the downloaded, non-fake sticker buckets that have an avatar file, in a ListView that
 * supports drag and tap. A tap flips the bucket's show flag and saves the bucket; a long press
 * starts a drag carrying a PassObject; dropping on the list panel moves the item from the source
 * adapter's list to the panel's adapter list. initItems must fill itemsList before the adapter is
 * created, because the adapter and the click handler both use that list.
 */
package com.zalrebex.lordedex.screens.stikers;

import android.content.ClipData;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zalrebex.lordedex.R;
import com.zalrebex.lordedex.extended.dragview.DragItem;
import com.zalrebex.lordedex.extended.dragview.LinearLayoutListView;
import com.zalrebex.lordedex.extended.dragview.PassObject;
import com.zalrebex.lordedex.screens.BaseScreen;
import com.zalrebex.pinngleme.core.model.sticker.Bucket;
import com.zalrebex.pinngleme.core.services.impl.LordedexMeStorageService;
import com.zalrebex.pinngleme.core.utils.LordedexMeFileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class StickersSettingsFragment extends BaseScreen {

    private static String TAG = StickersSettingsFragment.class.getCanonicalName();
    private LinearLayoutListView listArea;
    private ListView dragListView;
    /**
     * Shared with the adapter; the tap handler indexes it by the clicked position.
     */
    private List<DragItem> itemsList;
    private StickerSettingsListAdapter myItemsListAdapter;

    public StickersSettingsFragment() {
        super();
        setScreenType(SCREEN_TYPE.STICKERS_PREVIEW);
        setScreenId(TAG);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.stickers_settings_fragment, container, false);
        listArea = view.findViewById(R.id.list_panel);
        dragListView = view.findViewById(R.id.drag_list_view);
        // The panel receives drops, and is given the ListView so the drop handler can reach the
        // target adapter through it.
        listArea.setOnDragListener(myOnDragListener);
        listArea.setListView(dragListView);
        initItems();
        myItemsListAdapter = new StickerSettingsListAdapter(getActivity(), itemsList);
        dragListView.setAdapter(myItemsListAdapter);
        dragListView.setOnItemLongClickListener(myOnItemLongClickListener);
        dragListView.setOnItemClickListener(myOnItemClickListener);

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
    }
    /**
     * On a drop, the source adapter comes from the dragged view's parent ListView and the target
     * from the panel's ListView. The item is appended to the target only if it was removed from
     * the source, which prevents a copy. Within one list this moves the item to the end: dragging
     * A among A, B, C gives B, C, A.
     */
    View.OnDragListener myOnDragListener = new View.OnDragListener() {

        @Override
        public boolean onDrag(View v, DragEvent event) {
            int dragAction = event.getAction();

            switch (dragAction) {
                case DragEvent.ACTION_DROP:
                    PassObject pass = (PassObject) event.getLocalState();
                    View initView = pass.getView();
                    DragItem item = pass.getItem();
                    List<DragItem> sourceList = pass.getSrcList();

                    ListView oldParent = (ListView) initView.getParent();
                    StickerSettingsListAdapter fromAdapter = (StickerSettingsListAdapter) oldParent.getAdapter();
                    LinearLayoutListView newParent = (LinearLayoutListView) v;
                    StickerSettingsListAdapter toAdapter = (StickerSettingsListAdapter) newParent.getListView().getAdapter();
                    List<DragItem> targetList = toAdapter.getList();
                    if (removeItemToList(sourceList, item)) {
                        addItemToList(targetList, item);
                    }
                    fromAdapter.notifyDataSetChanged();
                    toAdapter.notifyDataSetChanged();
                    newParent.getListView().smoothScrollToPosition(toAdapter.getCount() - 1);
                case DragEvent.ACTION_DRAG_STARTED:

                    break;
                default:
                    break;
            }
            // Returning true for ACTION_DRAG_STARTED is what keeps the panel receiving later drag
            // events, including ACTION_DROP.
            return true;
        }
    };

    /**
     * The bucket is found by the id stored in the DragItem; the new show flag is mirrored into the
     * item so the row redraws, and the whole bucket is persisted.
     */
    private AdapterView.OnItemClickListener myOnItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Bucket bucket = getStickerService().getBucketByKey(itemsList.get(position).getBucketId());
            bucket.setShow(!bucket.isShow());
            itemsList.get(position).setIsShown(bucket.isShow());
            getStickerService().saveBucketWithAllData(bucket);
            myItemsListAdapter.notifyDataSetChanged();
        }
    };

    private boolean removeItemToList(List<DragItem> sourceList, DragItem item) {
        // Returns false when the item is not in the list, which the drop handler uses to skip the
        // add.
        return sourceList.remove(item);
    }

    private boolean addItemToList(List<DragItem> targetList, DragItem item) {
        return targetList.add(item);
    }

    /**
     * The PassObject carries the row view, item and the adapter's own list, so the drop handler
     * can find both source adapter and source list. The clip data is empty because the drop reads
     * only the local state.
     */
    AdapterView.OnItemLongClickListener myOnItemLongClickListener = new AdapterView.OnItemLongClickListener() {

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view,
                                       int position, long id) {

            DragItem item = (DragItem) parent.getItemAtPosition(position);
            StickerSettingsListAdapter adapter = (StickerSettingsListAdapter) parent.getAdapter();
            List<DragItem> list = adapter.getList();
            PassObject pass = new PassObject(view, item, list);
            view.startDrag(ClipData.newPlainText("", ""), new View.DragShadowBuilder(view), pass, 0);
            return true;
        }
    };


    /**
     * Keeps only buckets that are not fake, are downloaded and have an avatar at STICKERS_DIR plus
     * key plus density name plus "/other/avatar.png"; buckets without that file are left out. The
     * label is the key as text.
     */
    private void initItems() {
        itemsList = new ArrayList<DragItem>();
        List<Bucket> sickers = getStickerService().getAllBuckets();

        for (int i = 0; i < sickers.size(); i++) {

            boolean isFacke = sickers.get(i).isFake();
            boolean isDownloaded = sickers.get(i).isDownloaded();
            if (!isFacke && isDownloaded) {
                Bitmap icon;
                long id = sickers.get(i).getKey();
                String densityName = LordedexMeFileUtils.getDensityName(getActivity());
                File file = new File(LordedexMeStorageService.STICKERS_DIR + id + densityName + "/other/avatar.png");

                if(file.exists()) {
                    icon = BitmapFactory.decodeFile(file.getAbsolutePath());
                    DragItem dragItem = new DragItem(icon, "" + id);
                    boolean isShow = sickers.get(i).isShow();
                    // isShown is written only for hidden buckets, so shown buckets keep DragItem's
                    // own default.
                    if (!isShow) {
                        dragItem.setIsShown(false);
                    }
                    dragItem.setBucketId(sickers.get(i).getKey());
                    itemsList.add(dragItem);
                }
            }
        }
    }
}
