package io.github.douglasjunior.androidSimpleTooltip;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * Stand-in for the SimpleTooltip library (io.github.douglasjunior.androidSimpleTooltip, not served
 * by Maven Central): a plain popup with the text in the given colours beside its anchor view,
 * without the arrow and animation; a touch dismisses it and calls the dismiss listener.
 */
public class SimpleTooltip {

    public interface OnDismissListener {
        void onDismiss(SimpleTooltip tooltip);
    }

    private final Builder builder;
    private final PopupWindow popupWindow;

    private SimpleTooltip(Builder builder) {
        this.builder = builder;
        TextView textView = new TextView(builder.context);
        textView.setText(builder.text);
        textView.setTextColor(builder.textColor);
        int padding = Math.round(8 * builder.context.getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);
        popupWindow = new PopupWindow(textView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        popupWindow.setBackgroundDrawable(new ColorDrawable(builder.backgroundColor));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        textView.setOnClickListener(v -> dismiss());
        popupWindow.setOnDismissListener(() -> {
            if (builder.onDismissListener != null) {
                builder.onDismissListener.onDismiss(SimpleTooltip.this);
            }
        });
    }

    public void show() {
        builder.anchorView.post(() -> {
            if (builder.anchorView.getWindowToken() != null) {
                popupWindow.showAsDropDown(builder.anchorView, 0, 0, builder.gravity);
            }
        });
    }

    public void dismiss() {
        popupWindow.dismiss();
    }

    public static class Builder {

        private final Context context;
        private View anchorView;
        private CharSequence text = "";
        private int gravity = Gravity.BOTTOM;
        private int textColor;
        private int backgroundColor;
        private OnDismissListener onDismissListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder anchorView(View anchorView) {
            this.anchorView = anchorView;
            return this;
        }

        public Builder text(CharSequence text) {
            this.text = text;
            return this;
        }

        public Builder gravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        /** Not animated here. */
        public Builder animated(boolean animated) {
            return this;
        }

        /** No overlay is drawn here. */
        public Builder transparentOverlay(boolean transparentOverlay) {
            return this;
        }

        public Builder textColor(int textColor) {
            this.textColor = textColor;
            return this;
        }

        public Builder backgroundColor(int backgroundColor) {
            this.backgroundColor = backgroundColor;
            return this;
        }

        /** No arrow is drawn here. */
        public Builder arrowColor(int arrowColor) {
            return this;
        }

        public Builder onDismissListener(OnDismissListener onDismissListener) {
            this.onDismissListener = onDismissListener;
            return this;
        }

        public SimpleTooltip build() {
            return new SimpleTooltip(this);
        }
    }
}
