/*
 * Holds typed references to the views of the fragment_market layout, so callers reach each widget
 * through a field instead of a lookup. An instance comes from bind, either called on an existing
 * view or reached through the inflate overloads, which create the layout and pass its root to
 * bind. bind resolves each required id in a fixed order and stops at the first one it cannot find,
 * throwing a NullPointerException that names it. If every view is found, bind hands them all to
 * the private constructor, and the resulting fields are final and never reassigned.
 */
package site.renvitor.trainticketmarket.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import site.renvitor.trainticketmarket.R;

public final class FragmentMarketBinding implements ViewBinding {
  /**
   * Root of the layout, kept private and exposed through getRoot; bind fills it by casting the
   * view it was given to LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnCancelFilters;

  @NonNull
  public final Button btnEditFilters;

  @NonNull
  public final Button btnSaveFilters;

  @NonNull
  public final Button btnSearch;

  @NonNull
  public final CheckBox chkEnableRouteFilters;

  @NonNull
  public final CheckBox chkHurryOnly;

  @NonNull
  public final CheckBox chkVeryHurryOnly;

  @NonNull
  public final LinearLayout filterEditActions;

  @NonNull
  public final LinearLayout filterFieldsBox;

  @NonNull
  public final EditText inputFilterDate;

  /**
   * Typed as AutoCompleteTextView rather than EditText, so callers can attach a suggestions
   * adapter to it; inputFilterOrigin is typed the same way.
   */
  @NonNull
  public final AutoCompleteTextView inputFilterDest;

  @NonNull
  public final AutoCompleteTextView inputFilterOrigin;

  @NonNull
  public final EditText inputFilterPax;

  @NonNull
  public final EditText inputSearch;

  @NonNull
  public final LinearLayout legacyFilters;

  @NonNull
  public final ListView listMarket;

  @NonNull
  public final LinearLayout sellerFilterChecks;

  @NonNull
  public final LinearLayout sellerSearchRow;

  @NonNull
  public final Button tabActive;

  @NonNull
  public final Button tabFound;

  @NonNull
  public final Button tabHurry;

  @NonNull
  public final Button tabVeryHurry;

  @NonNull
  public final TextView txtEmpty;

  private FragmentMarketBinding(@NonNull LinearLayout rootView, @NonNull Button btnCancelFilters,
      @NonNull Button btnEditFilters, @NonNull Button btnSaveFilters, @NonNull Button btnSearch,
      @NonNull CheckBox chkEnableRouteFilters, @NonNull CheckBox chkHurryOnly,
      @NonNull CheckBox chkVeryHurryOnly, @NonNull LinearLayout filterEditActions,
      @NonNull LinearLayout filterFieldsBox, @NonNull EditText inputFilterDate,
      @NonNull AutoCompleteTextView inputFilterDest,
      @NonNull AutoCompleteTextView inputFilterOrigin, @NonNull EditText inputFilterPax,
      @NonNull EditText inputSearch, @NonNull LinearLayout legacyFilters,
      @NonNull ListView listMarket, @NonNull LinearLayout sellerFilterChecks,
      @NonNull LinearLayout sellerSearchRow, @NonNull Button tabActive, @NonNull Button tabFound,
      @NonNull Button tabHurry, @NonNull Button tabVeryHurry, @NonNull TextView txtEmpty) {
    this.rootView = rootView;
    this.btnCancelFilters = btnCancelFilters;
    this.btnEditFilters = btnEditFilters;
    this.btnSaveFilters = btnSaveFilters;
    this.btnSearch = btnSearch;
    this.chkEnableRouteFilters = chkEnableRouteFilters;
    this.chkHurryOnly = chkHurryOnly;
    this.chkVeryHurryOnly = chkVeryHurryOnly;
    this.filterEditActions = filterEditActions;
    this.filterFieldsBox = filterFieldsBox;
    this.inputFilterDate = inputFilterDate;
    this.inputFilterDest = inputFilterDest;
    this.inputFilterOrigin = inputFilterOrigin;
    this.inputFilterPax = inputFilterPax;
    this.inputSearch = inputSearch;
    this.legacyFilters = legacyFilters;
    this.listMarket = listMarket;
    this.sellerFilterChecks = sellerFilterChecks;
    this.sellerSearchRow = sellerSearchRow;
    this.tabActive = tabActive;
    this.tabFound = tabFound;
    this.tabHurry = tabHurry;
    this.tabVeryHurry = tabVeryHurry;
    this.txtEmpty = txtEmpty;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMarketBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent, so LayoutInflater does not turn the root's layout attributes into
    // LayoutParams; the caller supplies them, or gets the container's defaults, when it adds the
    // view later.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMarketBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed so the root's layout attributes become LayoutParams suited to it.
    // attachToRoot is false because, with true, LayoutInflater returns the parent instead of the
    // inflated view, and bind would then receive the wrong root.
    View root = inflater.inflate(R.layout.fragment_market, parent, false);
    // The root is attached by hand after inflation, so the local root still refers to the layout's
    // own top view. parent must be non-null whenever attachToParent is true, or addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMarketBinding bind(@NonNull View rootView) {
    // Declared outside the labeled block so that, after a break, it still holds the id of the
    // failed lookup when the error message is built.
    int id;
    // Each step sets id first and breaks out of this block on a null result, so the first absent
    // view in this order is the one reported and no later ids are checked. For example, if
    // btnCancelFilters is found and btnEditFilters is not, id equals R.id.btnEditFilters at the
    // break and the remaining twenty-one lookups are skipped.
    missingId: {
      id = R.id.btnCancelFilters;
      // The result's type comes from the variable it is assigned to, so a view that has this id
      // but is not a Button fails with ClassCastException here rather than with the missing-view
      // message.
      Button btnCancelFilters = ViewBindings.findChildViewById(rootView, id);
      if (btnCancelFilters == null) {
        break missingId;
      }

      id = R.id.btnEditFilters;
      Button btnEditFilters = ViewBindings.findChildViewById(rootView, id);
      if (btnEditFilters == null) {
        break missingId;
      }

      id = R.id.btnSaveFilters;
      Button btnSaveFilters = ViewBindings.findChildViewById(rootView, id);
      if (btnSaveFilters == null) {
        break missingId;
      }

      id = R.id.btnSearch;
      Button btnSearch = ViewBindings.findChildViewById(rootView, id);
      if (btnSearch == null) {
        break missingId;
      }

      id = R.id.chkEnableRouteFilters;
      CheckBox chkEnableRouteFilters = ViewBindings.findChildViewById(rootView, id);
      if (chkEnableRouteFilters == null) {
        break missingId;
      }

      id = R.id.chkHurryOnly;
      CheckBox chkHurryOnly = ViewBindings.findChildViewById(rootView, id);
      if (chkHurryOnly == null) {
        break missingId;
      }

      id = R.id.chkVeryHurryOnly;
      CheckBox chkVeryHurryOnly = ViewBindings.findChildViewById(rootView, id);
      if (chkVeryHurryOnly == null) {
        break missingId;
      }

      id = R.id.filterEditActions;
      LinearLayout filterEditActions = ViewBindings.findChildViewById(rootView, id);
      if (filterEditActions == null) {
        break missingId;
      }

      id = R.id.filterFieldsBox;
      LinearLayout filterFieldsBox = ViewBindings.findChildViewById(rootView, id);
      if (filterFieldsBox == null) {
        break missingId;
      }

      id = R.id.inputFilterDate;
      EditText inputFilterDate = ViewBindings.findChildViewById(rootView, id);
      if (inputFilterDate == null) {
        break missingId;
      }

      id = R.id.inputFilterDest;
      AutoCompleteTextView inputFilterDest = ViewBindings.findChildViewById(rootView, id);
      if (inputFilterDest == null) {
        break missingId;
      }

      id = R.id.inputFilterOrigin;
      AutoCompleteTextView inputFilterOrigin = ViewBindings.findChildViewById(rootView, id);
      if (inputFilterOrigin == null) {
        break missingId;
      }

      id = R.id.inputFilterPax;
      EditText inputFilterPax = ViewBindings.findChildViewById(rootView, id);
      if (inputFilterPax == null) {
        break missingId;
      }

      id = R.id.inputSearch;
      EditText inputSearch = ViewBindings.findChildViewById(rootView, id);
      if (inputSearch == null) {
        break missingId;
      }

      id = R.id.legacyFilters;
      LinearLayout legacyFilters = ViewBindings.findChildViewById(rootView, id);
      if (legacyFilters == null) {
        break missingId;
      }

      id = R.id.listMarket;
      ListView listMarket = ViewBindings.findChildViewById(rootView, id);
      if (listMarket == null) {
        break missingId;
      }

      id = R.id.sellerFilterChecks;
      LinearLayout sellerFilterChecks = ViewBindings.findChildViewById(rootView, id);
      if (sellerFilterChecks == null) {
        break missingId;
      }

      id = R.id.sellerSearchRow;
      LinearLayout sellerSearchRow = ViewBindings.findChildViewById(rootView, id);
      if (sellerSearchRow == null) {
        break missingId;
      }

      id = R.id.tabActive;
      Button tabActive = ViewBindings.findChildViewById(rootView, id);
      if (tabActive == null) {
        break missingId;
      }

      id = R.id.tabFound;
      Button tabFound = ViewBindings.findChildViewById(rootView, id);
      if (tabFound == null) {
        break missingId;
      }

      id = R.id.tabHurry;
      Button tabHurry = ViewBindings.findChildViewById(rootView, id);
      if (tabHurry == null) {
        break missingId;
      }

      id = R.id.tabVeryHurry;
      Button tabVeryHurry = ViewBindings.findChildViewById(rootView, id);
      if (tabVeryHurry == null) {
        break missingId;
      }

      id = R.id.txtEmpty;
      TextView txtEmpty = ViewBindings.findChildViewById(rootView, id);
      if (txtEmpty == null) {
        break missingId;
      }

      // By this point every lookup has succeeded. The root is cast to LinearLayout only now, so a
      // root of another type throws ClassCastException even after all the child checks pass.
      return new FragmentMarketBinding((LinearLayout) rootView, btnCancelFilters, btnEditFilters,
          btnSaveFilters, btnSearch, chkEnableRouteFilters, chkHurryOnly, chkVeryHurryOnly,
          filterEditActions, filterFieldsBox, inputFilterDate, inputFilterDest, inputFilterOrigin,
          inputFilterPax, inputSearch, legacyFilters, listMarket, sellerFilterChecks,
          sellerSearchRow, tabActive, tabFound, tabHurry, tabVeryHurry, txtEmpty);
    }
    // Turns the numeric id into its "package:type/entry" name. For example, a missing txtEmpty
    // gives "site.renvitor.trainticketmarket:id/txtEmpty" in the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning null keeps bind's @NonNull promise, and callers see a missing
    // view when the binding is created rather than on first use of a field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
