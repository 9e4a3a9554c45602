/*
 * Runs ImageCompressorCalleble jobs on a single worker thread and blocks the caller until each
 * result arrives. It then puts the returned bitmap into the ChannelsSearchAdapter rows that match
 * the JID. Because both methods wait on Future.get, calling them from the main thread stalls it
 * for the whole decode, scale and file write.
 */
package com.zalrebex.lordedex.utils;

import com.zalrebex.lordedex.adapter.ChannelsSearchAdapter;
import com.zalrebex.pinngleme.core.model.sms.links.JIDBitmap;
import com.zalrebex.pinngleme.core.services.impl.LordedexMeStorageService;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class ImageCompressorBitmap {

    /**
     * One thread, so submitted jobs run one at a time in submission order.
     */
    private static ExecutorService executors = Executors.newFixedThreadPool(1);
    private static final String path = LordedexMeStorageService.GROUP_CHAT_DIR;
    private static final String imgNAME = "/avatar.png";
    private static final String imgNAMECompressed = "/avatar_compressed.jpg";

    /**
     * Submits one job, then scans every adapter row; an empty adapter means the result is never
     * awaited.
     */
    public static void compressImgAddToAdapter(final String jid, ChannelsSearchAdapter adapter) {

        ImageCompressorCalleble calleble = new ImageCompressorCalleble(jid);
        final Future<JIDBitmap> bitmap = executors.submit(calleble);

        for (int i = 0; i < adapter.getCount(); i++) {
            JIDBitmap jidBitmap = new JIDBitmap(jid);
            try {
                // Only the first iteration blocks; later calls to get return the same completed
                // result.
                jidBitmap = bitmap.get();
            } catch (InterruptedException e) {
                e.printStackTrace();
                // Restores the interrupt flag and abandons the scan.
                Thread.currentThread().interrupt();
                return;
            } catch (ExecutionException e) {
                e.printStackTrace();
                return;
            }
            // Row names are compared case-insensitively with the JID, so every matching row
            // receives the bitmap.
            if (jidBitmap.getBitmap() != null && adapter.getItem(i).getName().equalsIgnoreCase(jidBitmap.getJID())) {
                adapter.addImg(i, jidBitmap.getBitmap());
            }
        }
    }

    public static void compressImg(final int position, final String jid, ChannelsSearchAdapter adapter) {

        ImageCompressorCalleble calleble = new ImageCompressorCalleble(jid);
        Future<JIDBitmap> bitmap = executors.submit(calleble);

        // Used unchanged if waiting fails, and the checks below then decide whether anything is
        // added.
        JIDBitmap jidBitmap = new JIDBitmap(jid);
        try {
            jidBitmap = bitmap.get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        // Adds the image at the caller's position only if the result belongs to the requested JID.
        if (jidBitmap.getBitmap() != null && jid.equalsIgnoreCase(jidBitmap.getJID())) {
            adapter.addImg(position, jidBitmap.getBitmap());
        }

    }
}
