/*
 * Keeps a single PagerState in memory and mirrors its site text and menu items to
 * SharedPreferences. start loads both values, stop writes them back, and getMenuItemArray turns
 * the stored menu JSON into model objects through the options loader. Because it is a startable
 * run by the pager service, changes made in between are persisted only when stop runs.
 */
package se.drarezo.pager.client;

import android.content.SharedPreferences;

import javax.inject.Inject;
import javax.inject.Singleton;

import se.drarezo.pager.models.MenuItemModel;

@Singleton
public class PagerStateProvider implements IStartable {
    private static final String SITE_NAME = "pagerStateSiteName";
    private static final String MENU_ITEMS = "pagerStateMenuItems";
    private PagerState pagerState;
    private SharedPreferences prefs;

    private OptionsJsonLoader optionsJsonLoader;

    @Inject
    public PagerStateProvider(SharedPreferences prefs, OptionsJsonLoader optionsJsonLoader) {
        this.prefs = prefs;
        this.optionsJsonLoader = optionsJsonLoader;
        pagerState = new PagerState();
    }

    public PagerState getPagerState() {
        return pagerState;
    }

    @Override
    public void start() {
        pagerState.setSiteText(prefs.getString(SITE_NAME, "BXO Pager"));
        pagerState.setMenuItems(prefs.getString(MENU_ITEMS, ""));
    }

    @Override
    public void stop() {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(SITE_NAME, pagerState.getSiteText());
        editor.putString(MENU_ITEMS, pagerState.getMenuItems());
        applySafely(editor);
    }

    /**
     * Prefers the asynchronous apply and falls back to the blocking commit only when apply is
     * missing at runtime, which shows up as NoSuchMethodError.
     */
    private void applySafely(SharedPreferences.Editor editor) {
        try {
            //use apply if available, otherwise fall back to poor old commit
            editor.apply();
        } catch (NoSuchMethodError ignored) {
            editor.commit();
        }
    }

    /**
     * Never returns null: a null or empty menu string, or a null result from the loader, yields an
     * empty array.
     */
    public MenuItemModel[] getMenuItemArray() {
        String menuItems = pagerState.getMenuItems();
        MenuItemModel[] menuItemArray = new MenuItemModel[0];
        if (menuItems != null && !menuItems.isEmpty()) {
            menuItemArray = optionsJsonLoader.deserializeMenuItemArray(menuItems);
        }
        if (menuItemArray == null) {
            menuItemArray = new MenuItemModel[0];
        }
        return menuItemArray;
    }
}
