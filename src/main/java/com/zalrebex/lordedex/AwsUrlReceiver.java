/*
 * Broadcast receiver that takes a URL from the "aws_url" extra, shows it in a long toast, logs it,
 * and forwards it to the listener given at construction. Built with the no-argument constructor it
 * has no listener, so only the toast and log happen.
 */
package com.zalrebex.lordedex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.zalrebex.lordedex.screens.ExoPlayer.ExoPlayerActivity;
import com.zalrebex.pinngleme.core.utils.LordedexMeLog;

public final class AwsUrlReceiver extends BroadcastReceiver {

    private OnAwsUrlReceiverListener mAwsUrlReceiverListener;
    private Context mContext ;
    private String url;

    public AwsUrlReceiver() {
    }
    public AwsUrlReceiver(Context context,OnAwsUrlReceiverListener onAwsUrlReceiverListener) {
        this.mAwsUrlReceiverListener = onAwsUrlReceiverListener;
        this.mContext = context;
        this.url = "";
    }
    @Override public void onReceive(Context context, Intent intent) {

        Toast.makeText(context, "Обнаружено сообщение: " + intent.getStringExtra("aws_url"), Toast.LENGTH_LONG).show();
        // Each broadcast overwrites the stored url; a missing extra makes it null.
        url = intent.getStringExtra("aws_url");

            LordedexMeLog.d("aws_url_broad", url);
            if(mAwsUrlReceiverListener != null) {
                mAwsUrlReceiverListener.OnAwsUrlReady(url);
            }
    }
    /**
     * Opens the player screen with the URL under file_urlpath. FLAG_ACTIVITY_NEW_TASK allows
     * starting it from a receiver's context.
     */
    private void OpenExoPlayer(Context context ,String file_url){

        Intent exoplayeractivityIntent = new Intent(context, ExoPlayerActivity.class);
        exoplayeractivityIntent.putExtra ("file_urlpath",file_url);
        exoplayeractivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(exoplayeractivityIntent);
        return;
    }

    public interface OnAwsUrlReceiverListener {
        public void OnAwsUrlReady(String aws_url);
    }
}
