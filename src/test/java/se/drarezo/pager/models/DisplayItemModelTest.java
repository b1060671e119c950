/*
 * Tests display and menu item models. A DisplayItemModel with a nested option tree is written into
 * an Intent, sent through a Parcel and read back, and each field and option must match. A second
 * test checks that DisplayItemModelCollection.synchronize reorders the list to a given array.
 */
package se.drarezo.pager.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Intent;
import android.os.Parcel;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The plain Application replaces the app's own class, so the app's start-up code does not run for
 * these model tests.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DisplayItemModelTest {
    @Test
    public void itemWithNestedOptionsSurvivesAnIntent() {
        MenuItemModel call = new MenuItemModel();
        call.setText("Call");
        call.setIcon("\ue0b1");
        call.setIntent(new Intent("DIAL").putExtra("number", "555"));
        MenuItemModel more = new MenuItemModel();
        more.setText("More");
        more.setOptions(new MenuItemModel[]{call});
        DisplayItemModel item = new DisplayItemModel();
        item.setId(0x40000004L);
        item.setSendingClient(7);
        item.setPriority(121);
        item.setBackgroundColor(0xFFAA0000);
        item.setTop("Disconnected");
        item.setLayout("bottomDetail");
        item.addOption(more);
        // The null option is not counted: the copy ends up with one option.
        item.addOption(null);

        Parcel parcel = Parcel.obtain();
        new Intent().putExtra("newItems", new DisplayItemModel[]{item}).writeToParcel(parcel, 0);
        // Rewinds the parcel to read back what was written, as a receiving process would.
        parcel.setDataPosition(0);
        Intent received = Intent.CREATOR.createFromParcel(parcel);
        // Without the app's class loader, the bundle could not rebuild DisplayItemModel from the
        // parcel.
        received.setExtrasClassLoader(DisplayItemModel.class.getClassLoader());
        DisplayItemModel copy = (DisplayItemModel) received.getParcelableArrayExtra("newItems")[0];

        assertEquals(0x40000004L, copy.getId());
        assertEquals(7, copy.getSendingClient());
        assertEquals(121, copy.getPriority());
        assertEquals(0xFFAA0000, copy.getBackgroundColor());
        assertEquals("Disconnected", copy.getTop());
        // A field never set comes back null.
        assertNull(copy.getLeft());
        assertEquals("bottomDetail", copy.getLayout());
        assertEquals(1, copy.getOptions().size());
        MenuItemModel leaf = copy.getOptions().get(0).getOptions().get(0);
        assertEquals("Call", leaf.getText());
        assertEquals("\ue0b1", leaf.getIcon());
        assertEquals("555", leaf.getIntent().getStringExtra("number"));
        // A leaf without options comes back with an empty list, not null.
        assertEquals(0, leaf.getOptions().size());
    }

    @Test
    public void synchronizeMakesTheListEqualInOrder() {
        DisplayItemModel a = new DisplayItemModel(), b = new DisplayItemModel(), c = new DisplayItemModel();
        DisplayItemModelCollection list = new DisplayItemModelCollection();
        list.add(a);
        list.add(b);

        // From [a, b] to [c, a]: b is removed, c is inserted at the front and a is kept, so item
        // identity is compared, not just the count.
        list.synchronize(new DisplayItemModel[]{c, a});

        assertEquals(Arrays.asList(c, a), list);
    }
}
