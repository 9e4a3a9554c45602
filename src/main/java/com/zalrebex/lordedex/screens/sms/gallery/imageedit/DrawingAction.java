/*
 * Holds one drawing step, a path or a text with its size, colour, stroke width and kind, and lets
 * it be written to and rebuilt from a Parcel. writeToParcel and the Parcel constructor must handle
 * the fields in the same order, and CREATOR is what the framework calls to rebuild instances.
 */
package com.zalrebex.lordedex.screens.sms.gallery.imageedit;

import android.os.Parcel;
import android.os.Parcelable;

public class DrawingAction implements Parcelable {
    public ActionType actionType;

    public enum ActionType {
        DRAW,
        TEXT
    }

    public PathParcelable path;

    /**
     * Stays empty when the path constructor is used.
     */
    public String text = "";
    public int width;
    public int height;
    public int color;

    public float strokeWidth;


    protected DrawingAction(Parcel in) {
        // Reads fields in exactly the order writeToParcel writes them: path, color, width, height,
        // strokeWidth, text, action type; a change on one side must be mirrored on the other.
        path = in.readParcelable(PathParcelable.class.getClassLoader());
        color = in.readInt();
        width = in.readInt();
        height = in.readInt();
        strokeWidth = in.readFloat();
        text = in.readString();
        int tmpActionType = in.readInt();
        // -1 restores a null type; other values index ActionType by ordinal, so reordering its
        // constants changes how written values decode.
        actionType = tmpActionType == -1 ? null : ActionType.values()[tmpActionType];
    }

    public DrawingAction(PathParcelable path, int width, int height, int color, float strokeWidth, ActionType actionType) {
        this.path = path;
        this.width = width;
        this.height = height;
        this.color = color;
        this.strokeWidth = strokeWidth;
        this.actionType = actionType;
    }

    /**
     * Leaves path null; writeParcelable stores a null marker for it and readParcelable returns
     * null.
     */
    public DrawingAction(String text, int width, int height, int color, float strokeWidth, ActionType actionType) {
        this.text = text;
        this.width = width;
        this.height = height;
        this.color = color;
        this.strokeWidth = strokeWidth;
        this.actionType = actionType;
    }

    public PathParcelable getPath() {
        return path;
    }

    public void setPath(PathParcelable path) {
        this.path = path;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(path, flags);
        dest.writeInt(color);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeFloat(strokeWidth);
        dest.writeString(text);
        // Null is encoded as -1 because ordinals start at 0.
        dest.writeInt(actionType == null ? -1 : actionType.ordinal());
    }

    public static final Creator<DrawingAction> CREATOR = new Creator<DrawingAction>() {
        @Override
        public DrawingAction createFromParcel(Parcel in) {
            return new DrawingAction(in);
        }

        @Override
        public DrawingAction[] newArray(int size) {
            return new DrawingAction[size];
        }
    };
}
