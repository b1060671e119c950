package se.drarezo.pager.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * One row of the alarm list. id and sendingClient together identify it.
 */
public class DisplayItemModel implements Parcelable {
    private long id;
    private int sendingClient;
    private int priority;
    private int backgroundColor;
    private int foregroundColor;
    private String top;
    private String left;
    private String right;
    private String bottom;
    private String icon;
    // null means the default layout.
    private String layout;
    private final List<MenuItemModel> options = new ArrayList<>();

    public DisplayItemModel() {
    }

    protected DisplayItemModel(Parcel in) {
        id = in.readLong();
        sendingClient = in.readInt();
        priority = in.readInt();
        backgroundColor = in.readInt();
        foregroundColor = in.readInt();
        top = in.readString();
        left = in.readString();
        right = in.readString();
        bottom = in.readString();
        icon = in.readString();
        layout = in.readString();
        in.readTypedList(options, MenuItemModel.CREATOR);
    }

    public long getId() { return id; }

    public void setId(long value) { id = value; }

    public int getSendingClient() { return sendingClient; }

    public void setSendingClient(int value) { sendingClient = value; }

    public int getPriority() { return priority; }

    public void setPriority(int value) { priority = value; }

    public int getBackgroundColor() { return backgroundColor; }

    public void setBackgroundColor(int value) { backgroundColor = value; }

    public int getForegroundColor() { return foregroundColor; }

    public void setForegroundColor(int value) { foregroundColor = value; }

    public String getTop() { return top; }

    public void setTop(String value) { top = value; }

    public String getLeft() { return left; }

    public void setLeft(String value) { left = value; }

    public String getRight() { return right; }

    public void setRight(String value) { right = value; }

    public String getBottom() { return bottom; }

    public void setBottom(String value) { bottom = value; }

    public String getIcon() { return icon; }

    public void setIcon(String value) { icon = value; }

    public String getLayout() { return layout; }

    public void setLayout(String value) { layout = value; }

    public List<MenuItemModel> getOptions() { return options; }

    /**
     * A null option (an option that failed to map) is left out.
     */
    public void addOption(MenuItemModel option) {
        if (option != null) options.add(option);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeInt(sendingClient);
        dest.writeInt(priority);
        dest.writeInt(backgroundColor);
        dest.writeInt(foregroundColor);
        dest.writeString(top);
        dest.writeString(left);
        dest.writeString(right);
        dest.writeString(bottom);
        dest.writeString(icon);
        dest.writeString(layout);
        dest.writeTypedList(options);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DisplayItemModel> CREATOR = new Creator<DisplayItemModel>() {
        @Override
        public DisplayItemModel createFromParcel(Parcel in) {
            return new DisplayItemModel(in);
        }

        @Override
        public DisplayItemModel[] newArray(int size) {
            return new DisplayItemModel[size];
        }
    };
}
