package shared.ui.actionscontentview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Container of an actions panel (first child) under a content panel (last child). Showing the
 * actions slides the content aside by the panel's width; a horizontal swipe or toggleActions
 * switches between the two states, and the listener hears of each change.
 */
public class ActionsContentView extends FrameLayout {
    private static final long ANIMATION_DURATION = 250;

    public interface OnActionsContentListener {
        void onContentStateChanged(ActionsContentView view, boolean isContentShown);

        void onContentStateInAction(ActionsContentView view, boolean isContentStateInAction);

        void onContentStateScrolling(ActionsContentView view, float offset, float openPercent);
    }

    /**
     * Decides whether touches reach the content panel's own views.
     */
    public class ContentController {
        private boolean ignoreTouchEvents;

        public void setIgnoreTouchEvents(boolean ignoreTouchEvents) {
            this.ignoreTouchEvents = ignoreTouchEvents;
        }
    }

    private final ContentController contentController = new ContentController();
    private final List<View> touchDisabledViews = new ArrayList<>();
    private final Rect hitRect = new Rect();
    private final int touchSlop;
    private OnActionsContentListener listener;
    private boolean swipingEnabled = true;
    private boolean actionsShown;
    private boolean dragging;
    private boolean swipeBlocked;
    private float downX;
    private float downY;
    private ValueAnimator animator;

    public ActionsContentView(Context context) {
        this(context, null);
    }

    public ActionsContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnActionsContentListener(OnActionsContentListener listener) {
        this.listener = listener;
    }

    public ContentController getContentController() {
        return contentController;
    }

    public void setSwipingEnabled(boolean swipingEnabled) {
        this.swipingEnabled = swipingEnabled;
    }

    /**
     * A swipe that starts on one of these views is left to them. Null views are skipped.
     */
    public void setTouchDisabledView(View... views) {
        touchDisabledViews.clear();
        for (View view : views) {
            if (view != null) {
                touchDisabledViews.add(view);
            }
        }
    }

    public boolean isActionsShown() {
        return actionsShown;
    }

    public void toggleActions() {
        actionsShown = !actionsShown;
        View content = getContentView();
        float target = actionsShown ? getActionsWidth() : 0;
        if (animator != null) {
            animator.cancel();
        }
        if (content == null || content.getTranslationX() == target) {
            notifyStateChanged();
            return;
        }
        animator = ValueAnimator.ofFloat(content.getTranslationX(), target);
        animator.setDuration(ANIMATION_DURATION);
        animator.addUpdateListener(animation -> {
            float offset = (float) animation.getAnimatedValue();
            content.setTranslationX(offset);
            if (listener != null) {
                float width = getActionsWidth();
                listener.onContentStateScrolling(this, offset, width == 0 ? 0 : offset / width);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (listener != null) {
                    listener.onContentStateInAction(ActionsContentView.this, true);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (listener != null) {
                    listener.onContentStateInAction(ActionsContentView.this, false);
                }
                notifyStateChanged();
            }
        });
        animator.start();
    }

    private void notifyStateChanged() {
        if (listener != null) {
            listener.onContentStateChanged(this, !actionsShown);
        }
    }

    private View getContentView() {
        return getChildCount() > 1 ? getChildAt(getChildCount() - 1) : null;
    }

    private float getActionsWidth() {
        return getChildCount() > 1 ? getChildAt(0).getWidth() : 0;
    }

    private boolean isOnTouchDisabledView(MotionEvent event) {
        for (View view : touchDisabledViews) {
            if (view.isShown()) {
                int[] location = new int[2];
                view.getLocationOnScreen(location);
                hitRect.set(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
                if (hitRect.contains((int) event.getRawX(), (int) event.getRawY())) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                dragging = false;
                swipeBlocked = isOnTouchDisabledView(event);
                return contentController.ignoreTouchEvents;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - downX;
                float dy = event.getY() - downY;
                if (swipingEnabled && !swipeBlocked && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
                    dragging = true;
                }
                return dragging || contentController.ignoreTouchEvents;
            default:
                return contentController.ignoreTouchEvents;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - downX;
                if (swipingEnabled && !swipeBlocked && Math.abs(dx) > touchSlop) {
                    dragging = true;
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    float distance = event.getX() - downX;
                    // A swipe to the right opens the actions, one to the left brings the content back.
                    if ((distance > 0) != actionsShown) {
                        toggleActions();
                    }
                }
                dragging = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                return true;
            default:
                return true;
        }
    }
}
