package se.drarezo.pager.models;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A menu entry: a leaf carries an intent, an entry with options opens a sub menu.
 */
public class MenuItemModel implements Parcelable {
    private String text;
    private String icon;
    private Intent intent;
    private List<MenuItemModel> options = new ArrayList<>();

    public MenuItemModel() {
    }

    protected MenuItemModel(Parcel in) {
        text = in.readString();
        icon = in.readString();
        intent = in.readParcelable(Intent.class.getClassLoader());
        in.readTypedList(options, CREATOR);
    }

    public String getText() { return text; }

    public void setText(String value) { text = value; }

    public String getIcon() { return icon; }

    public void setIcon(String value) { icon = value; }

    public Intent getIntent() { return intent; }

    public void setIntent(Intent value) { intent = value; }

    public List<MenuItemModel> getOptions() { return options; }

    public void setOptions(MenuItemModel[] value) { options = new ArrayList<>(Arrays.asList(value)); }

    public void addOption(MenuItemModel option) { options.add(option); }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(text);
        dest.writeString(icon);
        dest.writeParcelable(intent, flags);
        dest.writeTypedList(options);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MenuItemModel> CREATOR = new Creator<MenuItemModel>() {
        @Override
        public MenuItemModel createFromParcel(Parcel in) {
            return new MenuItemModel(in);
        }

        @Override
        public MenuItemModel[] newArray(int size) {
            return new MenuItemModel[size];
        }
    };
}
