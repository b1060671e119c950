/*
 * Resolves inflated layouts to their binding classes for three data-bound screens: beacon adding,
 * login confirmation and the tag login prompt. A framework layout id is first mapped to a small
 * local constant, and the root view's tag string is checked against the expected layout tag before
 * the matching binding is constructed. InnerLayoutIdLookup does the reverse mapping, from tag to
 * layout id, and InnerBrLookup turns BR ids back into variable names. Lookups for other layouts
 * return null or 0, and collectDependencies lets the binding framework consult the library's own
 * mapper for those.
 */
package se.drarezo.pager;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import se.drarezo.pager.databinding.BeaconAddingBindingImpl;
import se.drarezo.pager.databinding.ConfirmLoginBindingImpl;
import se.drarezo.pager.databinding.SecTagLoginPromptBindingImpl;

public class DataBinderMapperImpl extends DataBinderMapper {
  private static final int LAYOUT_ACTIVITYBEACONADDING = 1;

  private static final int LAYOUT_ACTIVITYCONFIRMLOGIN = 2;

  private static final int LAYOUT_ACTIVITYLOGINSECTAG = 3;

  /**
   * The local constants start at 1 because SparseIntArray.get returns 0 for a missing key, so 0
   * can mean "not one of these three layouts".
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(3);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(se.drarezo.pager.R.layout.activity_beacon_adding, LAYOUT_ACTIVITYBEACONADDING);
    INTERNAL_LAYOUT_ID_LOOKUP.put(se.drarezo.pager.R.layout.activity_confirm_login, LAYOUT_ACTIVITYCONFIRMLOGIN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(se.drarezo.pager.R.layout.activity_login_sectag, LAYOUT_ACTIVITYLOGINSECTAG);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    // For example, a layout id not added in the static block reads as 0, skips the switch and
    // returns null.
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYBEACONADDING: {
          // The tag must match exactly. A root tagged for another layout or variant throws instead
          // of building a binding against the wrong view tree.
          if ("layout/activity_beacon_adding_0".equals(tag)) {
            return new BeaconAddingBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_beacon_adding is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYCONFIRMLOGIN: {
          if ("layout/activity_confirm_login_0".equals(tag)) {
            return new ConfirmLoginBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_confirm_login is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYLOGINSECTAG: {
          if ("layout/activity_login_sectag_0".equals(tag)) {
            return new SecTagLoginPromptBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_login_sectag is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // A null or empty array returns null at once. For a known layout, the first view's tag is only
    // checked for presence, and the method then returns null.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // A null tag and an unknown tag both yield 0, the same "not found" value as the SparseIntArray
    // lookup.
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // SparseArray.get gives null for any id other than 0 and 1.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    // The only dependency registered is the androidx base-adapters mapper.
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(2);

    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "viewModel");
    }
  }

  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(3);

    static {
      sKeys.put("layout/activity_beacon_adding_0", se.drarezo.pager.R.layout.activity_beacon_adding);
      sKeys.put("layout/activity_confirm_login_0", se.drarezo.pager.R.layout.activity_confirm_login);
      sKeys.put("layout/activity_login_sectag_0", se.drarezo.pager.R.layout.activity_login_sectag);
    }
  }
}
