/*
 * Receives remote-video notifications from a native consumer proxy and turns them into renderer
 * draws and call events. Native callbacks arrive through a callback object that holds the consumer
 * weakly. Stream notifications mark video as on, stamp the time of the last frame and post draw
 * messages to a handler on a dedicated preview looper thread, which asks the renderer registered
 * for that stream id to draw. startPreview must run first: until its thread publishes mHandler,
 * every frame message is dropped. A watchdog thread, started by the first frame, reports a poor
 * connection after 6 s without frames and turns video off after 11 s, both as messages to the same
 * handler, which broadcasts invite events for the active session.
 */
package com.zalrebex.pinngleme.core.media;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zalrebex.pinngleme.LordedexMeApplication;
import com.zalrebex.pinngleme.LordedexMeEngine;
import com.zalrebex.pinngleme.core.NotificationCenter;
import com.zalrebex.pinngleme.core.events.LordedexMeInviteEventArgs;
import com.zalrebex.pinngleme.core.events.LordedexMeInviteEventTypes;
import com.zalrebex.pinngleme.core.events.LordedexMeMediaPluginEventArgs;
import com.zalrebex.pinngleme.core.events.LordedexMeMediaPluginEventTypes;
import com.zalrebex.pinngleme.core.media.video.NativeGL20RendererYUV;
import com.zalrebex.pinngleme.core.media.video.ParamAA;
import com.zalrebex.pinngleme.core.media.video.YUVFrame;
import com.zalrebex.pinngleme.core.signal.LordedexMeAVSession;
import com.zalrebex.pinngleme.core.utils.LordedexMeLog;
import com.zalrebex.pinngleme.core.wrapper.LordedexMeWrapper;
import com.zalrebex.pinngleme.core.wrapper.ProxyVideoConsumer;
import com.zalrebex.pinngleme.core.wrapper.ProxyVideoConsumerCallback;

import java.io.FileOutputStream;
import java.lang.ref.WeakReference;

/**
 * Pairs one native ProxyVideoConsumer with a static callback, a preview looper thread and a frame
 * watchdog; renderers are looked up per stream id in the shared NativeGLRenders registry, keyed by
 * the id as a string.
 */
public class LordedexMeProxyVideoConsumer extends LordedexMeProxyPlugin {
    /**
     * Tag name
     */
    protected static final String TAG = "CONFERANCE_CALL";
    
    /**
     * Internal proxy
     */
    private ProxyVideoConsumer mConsumer;
    
    /**
     * Renderer
     */
    private NativeGL20RendererYUV mRenderer;
    /**
     * Loaded from configuration in prepareCallback, defaulting to true when the key is unset.
     */
    private boolean mFullScreenRequired;
    
    /**
     * Looper
     */
    private Looper mLooper;
    
    /**
     * Handler
     */
    private MemberHandler mHandler;
    
    /**
     * Callback
     */
    private static MyProxyVideoConsumerCallback mCallback;
    /**
     * Wall-clock time of the latest frame notification; written on native callback threads and
     * read by the watchdog, which takes no lock on this object, hence volatile.
     */
    private volatile long lastVideoFrameTime;
    /**
     * The running watchdog, or null; bufferCopiedCallback starts one when null and the watchdog
     * nulls this just before it exits, so a later frame starts a fresh one.
     */
    private Thread videoWatchDog = null;
    
    /**
     * Milliseconds without frames before video is switched off; also the length of the watchdog's
     * first wait.
     */
    private final int VIDEO_OFF_TIME_OUT = 11000;
    private final int POOR_CONNECTION_TIME_OUT = 6000;
    /**
     * Message what codes for the handler; draw messages keep what 0, so they cannot match either
     * code.
     */
    private final int VIDEO_OFF = 1;
    /**
     * Marker placed in ParamAA.draw_frame rather than in Message.what.
     */
    private final int DRAW_FRAME = 33;
    private final int POOR_CONNECTION = 11;
    /**
     * Set when a POOR_CONNECTION message is handled and cleared by the next drawn frame after it
     * broadcasts recovery; only touched on the preview looper thread.
     */
    private boolean isPoorConnection = false; 
    /**
     * Constructor
     */
    public LordedexMeProxyVideoConsumer(ProxyVideoConsumer consumer){
        super(consumer);
        this.mConsumer = consumer;
        // mCallback is static, so each new consumer replaces it and isVideoOn, setVideoOff and the
        // handler's VIDEO_OFF path act on the newest instance's callback.
        mCallback = new MyProxyVideoConsumerCallback(this);
        this.mConsumer.setCallback(mCallback);
    }
    
    /**
     * Invalidates the object
     */
    @Override
    public void invalidate(){
        super.invalidate();
        // Requests a collection after the base class invalidation; the runtime is free to ignore
        // it.
        System.gc();
    }
    
    
    /**
     * Registers the renderer under its id if absent, replaces any earlier preview looper, then
     * blocks until the new PreviewThread has its looper and has re-registered the renderer.
     */
    public final void startPreview(Context context, NativeGL20RendererYUV nativeGL) {
        if (NativeGLRenders.getInstance().getmRenderer(String.valueOf(nativeGL.getId())) == null) {
            NativeGLRenders.getInstance().addRenderer(String.valueOf(nativeGL.getId()), nativeGL);
        }
        if (NativeGLRenders.getInstance().getmRenderer(String.valueOf(nativeGL.getId())) != null) {
            // Quitting the previous looper ends the earlier PreviewThread, which then sets
            // mHandler to null if it still holds that thread's handler. The new thread installs its own handler.
            if (mLooper != null) {
                this.mLooper.quit();
                this.mLooper = null;
            }
            
            Thread previewThread = new PreviewThread(this, context, nativeGL);
            previewThread.setPriority(Thread.MAX_PRIORITY);
            // Holding the thread's lock before start means its notify in run cannot fire until
            // this wait has released the lock, so the signal is never missed.
            synchronized (previewThread) {
                previewThread.start();
                try {
                    // After this returns the handler may still be unset for a moment, and frames
                    // arriving in that window are not posted.
                    previewThread.wait();
                } catch (InterruptedException e) {
                    LordedexMeLog.e(TAG, e.getMessage(), e);
                }
            }
        } else {
            LordedexMeLog.e(TAG, "Invalid state2");
        }
    }
    
    /**
     * Prepare callback
     */
    private int prepareCallback(int width, int height, int fps){
        LordedexMeLog.d(TAG, "prepareCallback("+width+","+height+","+fps+")");
        
        // prepareCallback always returns 0, so prepare always broadcasts PREPARED_OK.
        mFullScreenRequired = LordedexMeEngine.getInstance().getConfigurationService().getBoolean("GENERAL_FULL_SCREEN_VIDEO.com.beint.lordedex.core.c.b", true);
        mPrepared = true;
        return 0;
    }
    
    /**
     * Start callback
     */
    private int startCallback(){
        LordedexMeLog.d(TAG, "startCallback");

        // Always returns 0, so start broadcasts STARTED_OK.
        mStarted = true;
        return 0;
    }

    /**
     * Buffer copied callback
     */
    private int  bufferCopiedCallback(YUVFrame buffer, int streamId){
        synchronized(this){
            // Stamped before any other check, so even frames for unregistered streams or an
            // invalid consumer keep the watchdog from timing out.
            lastVideoFrameTime=System.currentTimeMillis();
        }
        
        // Also restarts the watchdog on the first frame after a timeout, since the watchdog clears
        // this field when it exits.
        if(videoWatchDog==null){
            videoWatchDog=new VideoWatchDogThread(this);
            videoWatchDog.start();
        }
        
        // mValid comes from the base class; once invalidated, frames are rejected with -1 but
        // still refresh the timestamp above.
        if(!mValid){
            LordedexMeLog.e(TAG, "Invalid state");
            return -1;
        }
        // A stream with no registered renderer is silently accepted with 0 and nothing is posted.
        if (NativeGLRenders.getInstance().getmRenderers().get(String.valueOf(streamId)) == null) {
            return 0;
        }
        
        // The handler is captured once, then the field is re-read under the handler's lock so
        // nothing is posted if PreviewThread cleared it meanwhile.
        MemberHandler handler = this.mHandler;
        if (handler != null) {
            synchronized(handler) {
                if (this.mHandler != null) {
                    if (buffer != null) {
                        Message message = handler.obtainMessage();
                        message.obj = buffer;
                        handler.sendMessage(message);
                    } else {
                        Message message = handler.obtainMessage();
                        // A null buffer, as videoHandler(int) passes, becomes a ParamAA carrying
                        // the DRAW_FRAME marker and the stream id, which handleMessage routes to
                        // drawFrame.
                        ParamAA paramAA = new ParamAA(DRAW_FRAME, streamId);
                        message.obj = paramAA;
                        handler.sendMessage(message);
                    }
                }
            }
        }
        
        return 0;
    }
    
    /**
     * Posts VIDEO_OFF, handled exactly like a watchdog timeout: video marked off and MEDIA_UPDATED
     * "false" broadcast when a session is active.
     */
    public void clearView() {
        if (this.mHandler != null) {
            mHandler.sendEmptyMessage(VIDEO_OFF);
        }
    }
    
    /**
     * Consume callback
     */
    private int consumeCallback(){
        // Only checks validity; returns 0 whenever the base class still marks the consumer valid.
        if(!mValid){
            LordedexMeLog.e(TAG, "Invalid state1");
            return -1;
        }
        
        if (NativeGLRenders.getInstance().getmRenderers().size() == 0) {
        }
        return 0;
    }
    
    /**
     * Pause callback
     */
    private int pauseCallback(){
        LordedexMeLog.d(TAG, "pauseCallback");
        
        // Always returns 0, so pause broadcasts PAUSED_OK.
        mPaused = true;
        return 0;
    }
    
    /**
     * Stop callback
     */
    public synchronized int stopCallback(){
        LordedexMeLog.d(TAG, "stopCallback");

        mStarted = false;
        
        if(mLooper != null){
            // Quitting ends Looper.loop in PreviewThread, which then drops mHandler if it is still
            // that thread's handler.
            mLooper.quit();
            mLooper = null;
        }
        
        return 0;
    }
    
    /**
     * Finds the renderer for the stream id and calls its drawFrame with null; the buffer argument
     * is not passed on, and an unknown id draws nothing.
     */
    synchronized private void drawFrame(YUVFrame buffer, String streamID) {
        NativeGL20RendererYUV lordedexMeGLRenderer = NativeGLRenders.getInstance().getmRenderer(streamID);
        
        if (lordedexMeGLRenderer != null) {
            lordedexMeGLRenderer.drawFrame(null);
        }
        
    }
    
    synchronized private void clearFrame(String streamID) {
        // Looks the renderer up twice through the registry; an unregistered stream id does
        // nothing.
        if (NativeGLRenders.getInstance().getmRenderer(streamID) != null) {
            NativeGLRenders.getInstance().getmRenderers().get(streamID).clearFrame();

        }
        
    }
    
    void broadcastInviteEvent(LordedexMeInviteEventArgs incomingEventArg) {
        // The invite event travels as a system broadcast with sipCode 0, and the same intent is
        // also posted through the in-process NotificationCenter below.
        Intent broadcast = new Intent("com.zalrebex.lordedex.ACTION_INVITE_EVENT");
        broadcast.putExtra(LordedexMeInviteEventArgs.EXTRA_EMBEDDED, incomingEventArg);
        broadcast.putExtra("sipCode", 0);
        LordedexMeApplication.getContext().sendBroadcast(broadcast);
        NotificationCenter.INSTANCE.postNotificationName(NotificationCenter.NotificationType.ACTION_INVITE_EVENT, broadcast);
    }
    
    public boolean isVideoOn() {
        // Reads the static callback, so the answer reflects the most recently constructed
        // consumer.
        return mCallback.isVideoOn();
    }
    
    public void setVideoOff() {
        // The flag is cleared even with no handler; the VIDEO_OFF message and the watchdog wake-up
        // happen only while a preview looper is running.
        mCallback.setVideoOff();
        if (this.mHandler != null) {
            mHandler.sendEmptyMessage(VIDEO_OFF);
            Thread watchDog = videoWatchDog;
            if(watchDog!=null)
                synchronized (watchDog) {
                    // Wakes the watchdog from its wait so it re-checks the frame gap immediately
                    // instead of sleeping out its timeout.
                    watchDog.notify();
                }
        }
    }
    
    public void initMedia() {
        // Registers the static callback as the wrapper's video handler, which is what routes the
        // videoHandler calls below to this consumer.
        LordedexMeWrapper.setVideoHandler(mCallback);
    }
    
    
    /**
     * Watches the gap since the last frame: reports a poor connection after
     * POOR_CONNECTION_TIME_OUT and turns the video off after VIDEO_OFF_TIME_OUT.
     */
    private static final class VideoWatchDogThread extends Thread{
        /**
         * Weak, so a pending watchdog does not keep the consumer alive before run takes its local
         * reference.
         */
        private WeakReference<LordedexMeProxyVideoConsumer> pinnglemeProxyVideoConsumer;
        
        public VideoWatchDogThread(LordedexMeProxyVideoConsumer pinnglemeProxyVideoConsumer){
            super("VideoConsumer VideoWatchDogThread");
            this.pinnglemeProxyVideoConsumer = new WeakReference<LordedexMeProxyVideoConsumer>(pinnglemeProxyVideoConsumer);
        }
        
        /**
         * Run
         */
        @Override
        public void run(){
            LordedexMeProxyVideoConsumer videoConsumer = this.pinnglemeProxyVideoConsumer.get();
            if (videoConsumer == null) {
                return ;
            }
            try {
                synchronized (this) {
                    // First wait lasts the full video-off timeout unless setVideoOff notifies
                    // earlier.
                    this.wait(videoConsumer.VIDEO_OFF_TIME_OUT);
                }
                while(true){
                    synchronized (this) {
                    // Example: last frame 7000 ms ago gives offTime 7000, which is past 6000 but
                    // not past 11000, so POOR_CONNECTION is posted and the thread waits 7001 ms;
                    // with no new frames the next check sees about 14001 and switches video off.
                    long offTime=(System.currentTimeMillis()-videoConsumer.lastVideoFrameTime);
                        if (offTime > videoConsumer.VIDEO_OFF_TIME_OUT) {
                            // Cleared before exiting so the next frame notification starts a new
                            // watchdog.
                            videoConsumer.videoWatchDog = null;
                            if (videoConsumer.mHandler != null ) {
                                videoConsumer.mHandler.sendEmptyMessage(videoConsumer.VIDEO_OFF);
                            }
                            return;
                            
                        }
                        // A negative gap, from the clock moving backwards, is treated as 11000,
                        // giving an 11001 ms wait; this also keeps wait from receiving a negative
                        // timeout, which it rejects.
                        offTime= offTime < 0? videoConsumer.VIDEO_OFF_TIME_OUT : offTime;
                        // While frames flow the gap stays small, for example 30 ms, so nothing is
                        // posted and the thread re-checks after 31 ms.
                        if (offTime < videoConsumer.VIDEO_OFF_TIME_OUT && offTime > videoConsumer.POOR_CONNECTION_TIME_OUT && videoConsumer.mHandler != null) {
                            videoConsumer.mHandler.sendEmptyMessage(videoConsumer.POOR_CONNECTION);
                        }
                        // The +1 keeps the timeout above zero, since wait(0) would block until
                        // notified.
                        this.wait(offTime+1);
                    }
                    
                }
            }
            catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Hosts the looper that runs MemberHandler; it holds the consumer strongly for as long as it
     * runs.
     */
    private static final class PreviewThread extends Thread {
        private LordedexMeProxyVideoConsumer pinnglemeProxyVideoConsumer;
        private Context context;
        private NativeGL20RendererYUV myNativeGL;
        
        public PreviewThread(LordedexMeProxyVideoConsumer pinnglemeProxyVideoConsumer, Context context, NativeGL20RendererYUV nativeGL) {
            super("VideoConsumer PreviewThread");
            this.pinnglemeProxyVideoConsumer = pinnglemeProxyVideoConsumer;
            this.context = context;
            this.myNativeGL = nativeGL;
            LordedexMeLog.i("startStopRemoteVideo__", " PreviewThread -  ");
        }
        
        @Override
        public void run() {
            LordedexMeLog.i("startStopRemoteVideo__", " PreviewThread - run  ");
            if (this.pinnglemeProxyVideoConsumer == null) {
                return ;
            }
            if (context == null) {
                return;
            }
            // The looper is published before the notify, so startPreview's caller can already quit
            // it through mLooper.
            Looper.prepare();
            this.pinnglemeProxyVideoConsumer.mLooper = Looper.myLooper();
            synchronized (this) {
                    // Removing and re-adding replaces whatever renderer was registered under this
                    // id with this thread's one.
                    NativeGLRenders.getInstance().removeRender(String.valueOf(myNativeGL.getId()));
                    NativeGLRenders.getInstance().addRenderer(String.valueOf(myNativeGL.getId()), myNativeGL);
                    this.notify();
            }
            
            // Create handler
            MemberHandler handler = new MemberHandler(this.pinnglemeProxyVideoConsumer);
            synchronized (this.pinnglemeProxyVideoConsumer) {
                // Published under the consumer lock, the same lock stopCallback and the clearing
                // step below use.
                this.pinnglemeProxyVideoConsumer.mHandler = handler;
            }
            
            // Loop until the looper is quit
            Looper.loop();
            
            // Destroy the handler
            synchronized (this.pinnglemeProxyVideoConsumer) {
                // Cleared only if no newer PreviewThread has installed its own handler in the
                // meantime.
                if (this.pinnglemeProxyVideoConsumer.mHandler == handler) {
                    this.pinnglemeProxyVideoConsumer.mHandler = null;
                }
            }
            
            LordedexMeLog.d(TAG, "VideoConsumer::Looper::exit");
        }
    }
    
    /**
     * Member handler
     */
    private static final class MemberHandler extends Handler{
        private LordedexMeProxyVideoConsumer pinnglemeProxyVideoConsumer;
        
        public MemberHandler(LordedexMeProxyVideoConsumer pinnglemeProxyVideoConsumer){
            this.pinnglemeProxyVideoConsumer = pinnglemeProxyVideoConsumer;
        }
        
        /**
         * Handle message
         */
        @Override
        public void handleMessage(Message message) {
            // Messages from sendEmptyMessage carry a null obj, so this cast yields null for
            // VIDEO_OFF and POOR_CONNECTION.
            ParamAA paramAA = (ParamAA) message.obj;
            
            LordedexMeLog.e("MemberHandler", "++ " + (pinnglemeProxyVideoConsumer == null));
            
            // Check this
            if (pinnglemeProxyVideoConsumer == null) {
                return ;
            }
            LordedexMeAVSession session = LordedexMeAVSession.getActiveSession();
            
            // Checked first, and returns even without an active session, so the flag is then left
            // unchanged.
            if (message.what == pinnglemeProxyVideoConsumer.VIDEO_OFF) {
                if (session != null) {
                    mCallback.setVideoOff();
                    this.pinnglemeProxyVideoConsumer.broadcastInviteEvent(new LordedexMeInviteEventArgs(session.getId(), LordedexMeInviteEventTypes.MEDIA_UPDATED, session.getMediaType(), "false"));
                }
                return;
            }
            
            // A draw after a poor-connection report first broadcasts POOR_CONNECTION "false" and
            // clears the flag, so recovery is announced once.
            if (paramAA != null && paramAA.draw_frame == pinnglemeProxyVideoConsumer.DRAW_FRAME) {
                if (pinnglemeProxyVideoConsumer.isPoorConnection && session != null) {
                    this.pinnglemeProxyVideoConsumer.broadcastInviteEvent(new LordedexMeInviteEventArgs(session.getId(), LordedexMeInviteEventTypes.POOR_CONNECTION, session.getMediaType(), "false"));
                    pinnglemeProxyVideoConsumer.isPoorConnection = false;
                }
                this.pinnglemeProxyVideoConsumer.drawFrame(null, String.valueOf(paramAA.vStreamId));
                return;
            }
            
            if (message.what == pinnglemeProxyVideoConsumer.POOR_CONNECTION) {
                if (session != null) {
                    // The flag is set only with an active session, so without one no recovery
                    // event follows later.
                    pinnglemeProxyVideoConsumer.isPoorConnection = true;
                    this.pinnglemeProxyVideoConsumer.broadcastInviteEvent(new LordedexMeInviteEventArgs(session.getId(), LordedexMeInviteEventTypes.POOR_CONNECTION, session.getMediaType(), "true"));
                }
                LordedexMeLog.i(TAG,"POOR_CONNECTION!!!!!!!!! broadcast");
                return;
            }
            
            // Reached by a ParamAA without the DRAW_FRAME marker; it is still drawn by its stream
            // id.
            if (paramAA != null) {
                this.pinnglemeProxyVideoConsumer.drawFrame(null, String.valueOf(paramAA.getvStreamId()));
            }else {
                LordedexMeLog.e("GET_RENDERS", "paramAA is null ");
            }
        }
    }
    
    @SuppressWarnings("unused")
    class Param {
        public int draw_frame;
        public int vStreamId;
        
    }

    /**
     * Receives native callbacks and forwards them to the consumer through a weak reference,
     * broadcasting media plugin events for each lifecycle step.
     */
    private static final class MyProxyVideoConsumerCallback extends ProxyVideoConsumerCallback {
        private WeakReference<LordedexMeProxyVideoConsumer> myConsumer;
        int frameIndex = 0;
        /**
         * True from the first frame notification with an active session until VIDEO_OFF or
         * setVideoOff clears it; it gates the MEDIA_UPDATED "true" broadcast so it fires once per
         * on period.
         */
        private boolean isVideoOn;

        
        public MyProxyVideoConsumerCallback(LordedexMeProxyVideoConsumer myConsumer) {
            this.myConsumer = new WeakReference<LordedexMeProxyVideoConsumer>(myConsumer);
            isVideoOn = false;
        }
        
        public boolean isVideoOn() {
            return this.isVideoOn;
        }
        
        public void setVideoOff() {
            isVideoOn=false;
        }
        
        /**
         * Prepare
         */
        @Override
        public int prepare(int width, int height, int fps){
            // Destroyed ?
            LordedexMeProxyVideoConsumer pinnglemeProxyVideoConsumer = myConsumer.get();
            // A collected consumer yields 0 and no event is broadcast.
            if(pinnglemeProxyVideoConsumer == null){
                return 0;
            }
            
            // Callback
            int ret = pinnglemeProxyVideoConsumer.prepareCallback(width, height, fps);
            
            // Broadcast event
            LordedexMeMediaPluginEventArgs pinnglemeEventArgs = new LordedexMeMediaPluginEventArgs(pinnglemeProxyVideoConsumer.mId, LordedexMeMediaType.Video, (ret==0) ? LordedexMeMediaPluginEventTypes.PREPARED_OK : LordedexMeMediaPluginEventTypes.PREPARED_NOK);
            // The event is tagged with the consumer's base-class id and the Video media type.
            LordedexMeMediaPluginEventArgs.broadcastEvent(pinnglemeEventArgs);
            
            return ret;
        }
        
        /**
         * Start
         */
        @Override
        public int start(){
            // Destroyed ?
            LordedexMeProxyVideoConsumer pinnglemeProxyVideoConsumer = myConsumer.get();
            if(pinnglemeProxyVideoConsumer == null){
                return 0;
            }
            
            // Callback
            int ret = pinnglemeProxyVideoConsumer.startCallback();
            
            // Broadcast event
            LordedexMeMediaPluginEventArgs pinnglemeEventArgs = new LordedexMeMediaPluginEventArgs(pinnglemeProxyVideoConsumer.mId, LordedexMeMediaType.Video, (ret==0) ? LordedexMeMediaPluginEventTypes.STARTED_OK : LordedexMeMediaPluginEventTypes.STARTED_NOK);
            LordedexMeMediaPluginEventArgs.broadcastEvent(pinnglemeEventArgs);
            
            return ret;
        }
        
        /**
         * Consume
         */
        @Override
        public int consume(){
            // Destroyed ?
            LordedexMeProxyVideoConsumer pinnglemeProxyVideoConsumer = myConsumer.get();
            // Once the consumer is collected, consume reports 0 without the validity check.
            if(pinnglemeProxyVideoConsumer == null){
                return 0;
            }
            
            // Callback
            return pinnglemeProxyVideoConsumer.consumeCallback();
        }

        public void savefile(byte[] buffer,String name){
            try {
                FileOutputStream fos = new FileOutputStream("/sdcard/tmp/"+name);
                fos.write(buffer);
                fos.close();
            }
            catch(Exception e) {
            }
        }
        
        @Override
        public void videoHandler(byte[] data, int decoderId, int timeStamp) {
            // Only raises the video-on event; this overload neither stamps the frame time nor
            // posts a draw.
            LordedexMeProxyVideoConsumer pinnglemeProxyVideoConsumer = myConsumer.get();
            if(pinnglemeProxyVideoConsumer == null )
            {
                return;
            }
            // Without an active session the flag stays false, so the next notification tries the
            // broadcast again.
            if (!isVideoOn) {
                LordedexMeAVSession session = LordedexMeAVSession.getActiveSession();
                if (session != null) {
                    pinnglemeProxyVideoConsumer.broadcastInviteEvent( new LordedexMeInviteEventArgs(session.getId(), LordedexMeInviteEventTypes.MEDIA_UPDATED, session.getMediaType(), "true"));
                    isVideoOn = true;
                }
            }
        }
        
        @Override
        public void videoHandler(int streamId) {
            LordedexMeLog.e("buffer_______||VIDEO_HANDLER"," first  "+streamId);
            LordedexMeProxyVideoConsumer pinnglemeProxyVideoConsumer = myConsumer.get();
            if(pinnglemeProxyVideoConsumer == null ){
                return ;
            }
            
            if (!isVideoOn) {
                LordedexMeAVSession session = LordedexMeAVSession.getActiveSession();
                if (session != null) {
                    pinnglemeProxyVideoConsumer.broadcastInviteEvent( new LordedexMeInviteEventArgs(session.getId(), LordedexMeInviteEventTypes.MEDIA_UPDATED, session.getMediaType(), "true"));
                    isVideoOn = true;
                }
            }
            // Passes a null buffer, which bufferCopiedCallback turns into a DRAW_FRAME message for
            // this stream.
            pinnglemeProxyVideoConsumer.bufferCopiedCallback(null, streamId);
        }
        
        /**
         * Pause
         */
        @Override
        public int pause(){
            // Destroyed ?
            LordedexMeProxyVideoConsumer pinnglemeProxyVideoConsumer = myConsumer.get();
            if(pinnglemeProxyVideoConsumer == null){
                return 0;
            }
            
            // Callback
            int ret = pinnglemeProxyVideoConsumer.pauseCallback();
            
            // Broadcast event
            LordedexMeMediaPluginEventArgs pinnglemeEventArgs = new LordedexMeMediaPluginEventArgs(pinnglemeProxyVideoConsumer.mId, LordedexMeMediaType.Video, (ret==0) ? LordedexMeMediaPluginEventTypes.PAUSED_OK : LordedexMeMediaPluginEventTypes.PAUSED_NOK);
            // Always PAUSED_OK, since pauseCallback only sets the paused flag and returns 0.
            LordedexMeMediaPluginEventArgs.broadcastEvent(pinnglemeEventArgs);
            
            return ret;
        }
        
        /**
         * Stop
         */
        @Override
        public int stop(){
            // Destroyed ?
            LordedexMeProxyVideoConsumer pinnglemeProxyVideoConsumer = myConsumer.get();
            if(pinnglemeProxyVideoConsumer == null){
                return 0;
            }
            
            // Callback
            int ret = pinnglemeProxyVideoConsumer.stopCallback();
            
            // Broadcast event
            LordedexMeMediaPluginEventArgs pinnglemeEventArgs = new LordedexMeMediaPluginEventArgs(pinnglemeProxyVideoConsumer.mId, LordedexMeMediaType.Video, (ret==0) ? LordedexMeMediaPluginEventTypes.STOPPED_OK : LordedexMeMediaPluginEventTypes.STOPPED_NOK);
            // Always STOPPED_OK; by this point stopCallback has already quit the preview looper.
            LordedexMeMediaPluginEventArgs.broadcastEvent(pinnglemeEventArgs);
            
            return ret;
        }
    }
}
