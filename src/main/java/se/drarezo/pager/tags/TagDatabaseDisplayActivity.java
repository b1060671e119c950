/*
 * Shows the tag database's entries as a plain one-line list. It copies them once in onCreate
 * through getAll, so later downloads are not reflected until the activity is created again. Each
 * row's text is whatever TagData.toString returns, as ArrayAdapter uses it.
 */
package se.drarezo.pager.tags;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

import javax.inject.Inject;

import se.drarezo.pager.PagerApplication;

/**
 * Lists all tags in the tag database.
 */
public class TagDatabaseDisplayActivity extends ListActivity {
    @Inject
    protected TagDatabase tagDatabase;

    private ArrayList<TagData> tags;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((PagerApplication) getApplication()).component().inject(this);

        // Falls back to an empty list when injection left the field null, so the adapter always
        // receives a non-null list.
        if (tagDatabase != null) {
            // Show all known tags.
            tags = tagDatabase.getAll();
        } else {
            // No tag database, show no tags.
            tags = new ArrayList<TagData>();
        }

        setListAdapter(new ArrayAdapter<TagData>(this,
                android.R.layout.simple_list_item_1,
                tags));
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // Only the default ListActivity handling runs, so tapping a row does nothing further.
        super.onListItemClick(l, v, position, id);
    }
}
