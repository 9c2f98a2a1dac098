/*
 * Binds the item_admin_row layout to typed fields: a LinearLayout root, a nested LinearLayout, two
 * Buttons and two TextViews. The inflate overloads create the layout and then delegate to bind.
 * bind resolves the five child ids in the order they are declared, using a labeled block, and
 * throws a NullPointerException naming the first id that is absent. The binding holds no listeners
 * or other state.
 */
package site.renvitor.trainticketmarket.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import site.renvitor.trainticketmarket.R;

public final class ItemAdminRowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Bound as its own field, apart from btnAdminNo and btnAdminOk. Where those buttons sit in the
   * hierarchy does not affect their lookup, which searches the whole tree under the root.
   */
  @NonNull
  public final LinearLayout adminRowActions;

  @NonNull
  public final Button btnAdminNo;

  @NonNull
  public final Button btnAdminOk;

  @NonNull
  public final TextView txtAdminRowBody;

  @NonNull
  public final TextView txtAdminRowTitle;

  /**
   * Private; bind is its only caller and passes only views it has checked for null.
   */
  private ItemAdminRowBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout adminRowActions, @NonNull Button btnAdminNo,
      @NonNull Button btnAdminOk, @NonNull TextView txtAdminRowBody,
      @NonNull TextView txtAdminRowTitle) {
    this.rootView = rootView;
    this.adminRowActions = adminRowActions;
    this.btnAdminNo = btnAdminNo;
    this.btnAdminOk = btnAdminOk;
    this.txtAdminRowBody = txtAdminRowBody;
    this.txtAdminRowTitle = txtAdminRowTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemAdminRowBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attachment, so the root gets no layout parameters
    // derived from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemAdminRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the inflated row as the returned view even when a parent is supplied.
    // Attaching happens next, and then parent must be non-null.
    View root = inflater.inflate(R.layout.item_admin_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemAdminRowBinding bind(@NonNull View rootView) {
    int id;
    // For example, with adminRowActions present but btnAdminNo absent, the second check breaks
    // with id set to R.id.btnAdminNo and the remaining three lookups are skipped.
    missingId: {
      id = R.id.adminRowActions;
      LinearLayout adminRowActions = ViewBindings.findChildViewById(rootView, id);
      if (adminRowActions == null) {
        break missingId;
      }

      id = R.id.btnAdminNo;
      Button btnAdminNo = ViewBindings.findChildViewById(rootView, id);
      if (btnAdminNo == null) {
        break missingId;
      }

      id = R.id.btnAdminOk;
      Button btnAdminOk = ViewBindings.findChildViewById(rootView, id);
      if (btnAdminOk == null) {
        break missingId;
      }

      id = R.id.txtAdminRowBody;
      TextView txtAdminRowBody = ViewBindings.findChildViewById(rootView, id);
      if (txtAdminRowBody == null) {
        break missingId;
      }

      id = R.id.txtAdminRowTitle;
      TextView txtAdminRowTitle = ViewBindings.findChildViewById(rootView, id);
      if (txtAdminRowTitle == null) {
        break missingId;
      }

      // The root is cast to LinearLayout only here, after every child check has passed; a root of
      // another type throws ClassCastException.
      return new ItemAdminRowBinding((LinearLayout) rootView, adminRowActions, btnAdminNo,
          btnAdminOk, txtAdminRowBody, txtAdminRowTitle);
    }
    // For example, a missing confirm button is named
    // "site.renvitor.trainticketmarket:id/btnAdminOk".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
