package se.drarezo.pager.models;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The alarm list's backing list. Used on the UI thread only.
 */
public class DisplayItemModelCollection extends ArrayList<DisplayItemModel> {

    /**
     * Makes this list equal to items, in the same order.
     */
    public void synchronize(DisplayItemModel[] items) {
        clear();
        addAll(Arrays.asList(items));
    }
}
