package se.drarezo.pager.ui;

import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

/**
 * A component that takes part in creating and handling option and context menus.
 */
public interface IMenuComponent {
    /**
     * savedInstanceState may be null when nothing was saved.
     */
    void onCreate(Bundle savedInstanceState);
    void onPostCreate(Bundle savedInstanceState);

    /**
     * Returns true when this component consumed the item.
     */
    boolean onOptionsItemSelected(MenuItem item);
    boolean onCreateOptionsMenu(Menu menu);
    void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo);
}
