package se.drarezo.pager.tags;

import java.util.ArrayList;

public interface ITagDatabase {
    TagData findTag(String serial);
    ArrayList<TagData> getAll();
    /**
     * latestVersion is taken as an int and nothing is returned.
     */
    void download(int latestVersion);
}
