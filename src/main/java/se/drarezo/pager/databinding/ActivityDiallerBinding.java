/*
 * Binds the dialler layout, exposing twenty-one views under a LinearLayout root: twelve Buttons
 * named for the digits, hash and star, two ImageButtons for dial and delete, a TableLayout, five
 * TableRows and the number TextView. inflate creates the tree and hands it to bind, which looks up
 * every view by id in declaration order and aborts on the first absent one, so a returned binding
 * has all twenty-one fields non-null.
 */
package se.drarezo.pager.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import se.drarezo.pager.R;

public final class ActivityDiallerBinding implements ViewBinding {
  /**
   * getRoot returns this same instance, which is either the view inflate produced or the view
   * handed to bind.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * An ImageButton, as is buttonDialDelete, while the other keys are plain Buttons; the matching
   * lookups in bind are typed the same way.
   */
  @NonNull
  public final ImageButton buttonDial;

  @NonNull
  public final Button buttonDial0;

  @NonNull
  public final Button buttonDial1;

  @NonNull
  public final Button buttonDial2;

  @NonNull
  public final Button buttonDial3;

  @NonNull
  public final Button buttonDial4;

  @NonNull
  public final Button buttonDial5;

  @NonNull
  public final Button buttonDial6;

  @NonNull
  public final Button buttonDial7;

  @NonNull
  public final Button buttonDial8;

  @NonNull
  public final Button buttonDial9;

  @NonNull
  public final ImageButton buttonDialDelete;

  @NonNull
  public final Button buttonDialHash;

  @NonNull
  public final Button buttonDialStar;

  @NonNull
  public final TableLayout tableLayout1;

  @NonNull
  public final TableRow tableRow1;

  @NonNull
  public final TableRow tableRow2;

  @NonNull
  public final TableRow tableRow3;

  @NonNull
  public final TableRow tableRow4;

  @NonNull
  public final TableRow tableRow5;

  @NonNull
  public final TextView textViewDialNumber;

  /**
   * Private so a binding can only come from bind after every lookup has succeeded; parameters
   * follow the field order and are stored without further checks.
   */
  private ActivityDiallerBinding(@NonNull LinearLayout rootView, @NonNull ImageButton buttonDial,
      @NonNull Button buttonDial0, @NonNull Button buttonDial1, @NonNull Button buttonDial2,
      @NonNull Button buttonDial3, @NonNull Button buttonDial4, @NonNull Button buttonDial5,
      @NonNull Button buttonDial6, @NonNull Button buttonDial7, @NonNull Button buttonDial8,
      @NonNull Button buttonDial9, @NonNull ImageButton buttonDialDelete,
      @NonNull Button buttonDialHash, @NonNull Button buttonDialStar,
      @NonNull TableLayout tableLayout1, @NonNull TableRow tableRow1, @NonNull TableRow tableRow2,
      @NonNull TableRow tableRow3, @NonNull TableRow tableRow4, @NonNull TableRow tableRow5,
      @NonNull TextView textViewDialNumber) {
    this.rootView = rootView;
    this.buttonDial = buttonDial;
    this.buttonDial0 = buttonDial0;
    this.buttonDial1 = buttonDial1;
    this.buttonDial2 = buttonDial2;
    this.buttonDial3 = buttonDial3;
    this.buttonDial4 = buttonDial4;
    this.buttonDial5 = buttonDial5;
    this.buttonDial6 = buttonDial6;
    this.buttonDial7 = buttonDial7;
    this.buttonDial8 = buttonDial8;
    this.buttonDial9 = buttonDial9;
    this.buttonDialDelete = buttonDialDelete;
    this.buttonDialHash = buttonDialHash;
    this.buttonDialStar = buttonDialStar;
    this.tableLayout1 = tableLayout1;
    this.tableRow1 = tableRow1;
    this.tableRow2 = tableRow2;
    this.tableRow3 = tableRow3;
    this.tableRow4 = tableRow4;
    this.tableRow5 = tableRow5;
    this.textViewDialNumber = textViewDialNumber;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDiallerBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root element's layout attributes have no container to build layout
    // parameters from; use the three-argument form when the view will be placed in one.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDiallerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false in this call; attaching, when asked, happens next so that the inflated
    // view rather than the parent is bound.
    View root = inflater.inflate(R.layout.activity_dialler, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDiallerBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each step stores the id before calling findViewById, so when a break leaves this block id
    // names the first missing view. Lookups run in field order: buttonDial, digits 0 to 9, delete,
    // hash, star, the table, the rows, then the number TextView.
    missingId: {
      id = R.id.buttonDial;
      // findViewById searches rootView and its descendants; the result is cast to the declared
      // type, so a view of another type under this id throws ClassCastException instead of
      // breaking out.
      ImageButton buttonDial = rootView.findViewById(id);
      if (buttonDial == null) {
        break missingId;
      }

      id = R.id.buttonDial0;
      Button buttonDial0 = rootView.findViewById(id);
      if (buttonDial0 == null) {
        break missingId;
      }

      id = R.id.buttonDial1;
      Button buttonDial1 = rootView.findViewById(id);
      if (buttonDial1 == null) {
        break missingId;
      }

      id = R.id.buttonDial2;
      Button buttonDial2 = rootView.findViewById(id);
      if (buttonDial2 == null) {
        break missingId;
      }

      id = R.id.buttonDial3;
      Button buttonDial3 = rootView.findViewById(id);
      if (buttonDial3 == null) {
        break missingId;
      }

      id = R.id.buttonDial4;
      Button buttonDial4 = rootView.findViewById(id);
      if (buttonDial4 == null) {
        break missingId;
      }

      id = R.id.buttonDial5;
      Button buttonDial5 = rootView.findViewById(id);
      if (buttonDial5 == null) {
        break missingId;
      }

      id = R.id.buttonDial6;
      Button buttonDial6 = rootView.findViewById(id);
      if (buttonDial6 == null) {
        break missingId;
      }

      id = R.id.buttonDial7;
      Button buttonDial7 = rootView.findViewById(id);
      if (buttonDial7 == null) {
        break missingId;
      }

      id = R.id.buttonDial8;
      Button buttonDial8 = rootView.findViewById(id);
      if (buttonDial8 == null) {
        break missingId;
      }

      id = R.id.buttonDial9;
      Button buttonDial9 = rootView.findViewById(id);
      if (buttonDial9 == null) {
        break missingId;
      }

      id = R.id.buttonDialDelete;
      ImageButton buttonDialDelete = rootView.findViewById(id);
      if (buttonDialDelete == null) {
        break missingId;
      }

      id = R.id.buttonDialHash;
      Button buttonDialHash = rootView.findViewById(id);
      if (buttonDialHash == null) {
        break missingId;
      }

      id = R.id.buttonDialStar;
      Button buttonDialStar = rootView.findViewById(id);
      if (buttonDialStar == null) {
        break missingId;
      }

      // The table and its rows are searched from rootView directly, not from the table, so they
      // are found wherever they sit in the tree.
      id = R.id.tableLayout1;
      TableLayout tableLayout1 = rootView.findViewById(id);
      if (tableLayout1 == null) {
        break missingId;
      }

      id = R.id.tableRow1;
      TableRow tableRow1 = rootView.findViewById(id);
      if (tableRow1 == null) {
        break missingId;
      }

      id = R.id.tableRow2;
      TableRow tableRow2 = rootView.findViewById(id);
      if (tableRow2 == null) {
        break missingId;
      }

      id = R.id.tableRow3;
      TableRow tableRow3 = rootView.findViewById(id);
      if (tableRow3 == null) {
        break missingId;
      }

      id = R.id.tableRow4;
      TableRow tableRow4 = rootView.findViewById(id);
      if (tableRow4 == null) {
        break missingId;
      }

      id = R.id.tableRow5;
      TableRow tableRow5 = rootView.findViewById(id);
      if (tableRow5 == null) {
        break missingId;
      }

      id = R.id.textViewDialNumber;
      TextView textViewDialNumber = rootView.findViewById(id);
      if (textViewDialNumber == null) {
        break missingId;
      }

      // Only reached with all twenty-one views found; arguments are matched to the constructor by
      // position, and since many neighbours share the Button type a swap would still compile.
      return new ActivityDiallerBinding((LinearLayout) rootView, buttonDial, buttonDial0,
          buttonDial1, buttonDial2, buttonDial3, buttonDial4, buttonDial5, buttonDial6, buttonDial7,
          buttonDial8, buttonDial9, buttonDialDelete, buttonDialHash, buttonDialStar, tableLayout1,
          tableRow1, tableRow2, tableRow3, tableRow4, tableRow5, textViewDialNumber);
    }
    // Example: if buttonDialHash is missing, the buttons before it are found, id holds
    // R.id.buttonDialHash, and the NullPointerException reads "Missing required view with ID:
    // buttonDialHash".
    String missingId = rootView.getResources().getResourceEntryName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
