/*
 * Turns MenuItemModel trees into Android menus for three uses: a context menu and a popup menu
 * built from one display item's options, and a global menu built from any iterator of models. All
 * three go through addMenuOptions, which recurses into submenus, adds icon glyphs drawn with a
 * font asset, and stamps the display item id onto each leaf's intent.
 */
package se.drarezo.pager.ui.impl;

import android.app.Application;
import android.graphics.Typeface;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;

import androidx.appcompat.widget.PopupMenu;

import java.util.Iterator;
import java.util.List;

import javax.inject.Inject;

import se.drarezo.pager.R;
import se.drarezo.pager.models.DisplayItemModel;
import se.drarezo.pager.models.MenuItemModel;
import se.drarezo.ui.FontIconDrawable;

public class PagerMenuBuilder {

    private Application context;
    private Typeface iconFont;

    @Inject
    PagerMenuBuilder(Application context) {
        this.context = context;
        // The icon typeface is loaded from assets once per builder and reused for every icon.
        iconFont = Typeface.createFromAsset(context.getAssets(), "lasfont.ttf");
    }

    public void createContextMenu(ContextMenu menu, DisplayItemModel item) {
        menu.setHeaderTitle("Menu title");
        List<MenuItemModel> itemModels = item.getOptions();
        int id = (int) item.getId();
        addMenuOptions(menu, itemModels.iterator(), id);
    }

    public PopupMenu createPopupMenu(DisplayItemModel item, View view) {
        PopupMenu popupMenu = new PopupMenu(context, view);
        popupMenu.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        List<MenuItemModel> itemModels = item.getOptions();
        // The popup gets the same options and id as the context menu; it is returned without being
        // shown, so the caller has to call show().
        int id = (int) item.getId();

        addMenuOptions(popupMenu.getMenu(), itemModels.iterator(), id);
        return popupMenu;
    }

    public void createGlobalMenu(Menu menu, Iterator<MenuItemModel> itemModels) {
        // Global entries are stamped with display item id 0.
        addMenuOptions(menu, itemModels, 0);
    }

    private void addMenuOptions(Menu menu, Iterator<MenuItemModel> itemModels, int servermenuitemid) {
        while (itemModels.hasNext()) {
            MenuItemModel menuitems = itemModels.next();
            // A model with children becomes a submenu, and its children are added under it with
            // the same id; only leaves get icons and intents.
            if (menuitems.getOptions().size() > 0) {
                SubMenu submenu = menu.addSubMenu(menuitems.getText());
                addMenuOptions(submenu, menuitems.getOptions().iterator(), servermenuitemid);
            } else {
                MenuItem menuitem = menu.add(menuitems.getText());
                // Icons are drawn only for a non-null, non-empty glyph string.
                if (menuitems.getIcon() != null && menuitems.getIcon().length() > 0) {
                    FontIconDrawable icon = new FontIconDrawable(context, menuitems.getIcon(), iconFont);
                    icon.actionBarSize();

                    icon.colorRes(R.color.colorIcons);
                    menuitem.setIcon(icon);
                }

                if (menuitems.getIntent() != null) {
                    // The extra is written into the Intent held by the model itself before the
                    // menu item takes it.
                    menuitems.getIntent().putExtra("displayItemId", servermenuitemid);
                    menuitem.setIntent(menuitems.getIntent());
                }
            }
        }
    }
}
