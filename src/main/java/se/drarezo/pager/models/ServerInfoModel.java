package se.drarezo.pager.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The status text one sending client shows in the status bar.
 */
public class ServerInfoModel implements Parcelable {
    private int sendingClient;
    private String statusText;

    public ServerInfoModel() {
    }

    protected ServerInfoModel(Parcel in) {
        sendingClient = in.readInt();
        statusText = in.readString();
    }

    public int getSendingClient() { return sendingClient; }

    public void setSendingClient(int value) { sendingClient = value; }

    public String getStatusText() { return statusText; }

    public void setStatusText(String value) { statusText = value; }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(sendingClient);
        dest.writeString(statusText);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ServerInfoModel> CREATOR = new Creator<ServerInfoModel>() {
        @Override
        public ServerInfoModel createFromParcel(Parcel in) {
            return new ServerInfoModel(in);
        }

        @Override
        public ServerInfoModel[] newArray(int size) {
            return new ServerInfoModel[size];
        }
    };
}
