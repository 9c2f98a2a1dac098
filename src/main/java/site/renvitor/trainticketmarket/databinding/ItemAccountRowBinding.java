/*
 * Binds the item_account_row layout, a LinearLayout holding three TextViews, to final fields. The
 * inflate overloads create the layout and pass its root to bind. bind looks up the name, phone and
 * role views in that order and either returns a binding or throws a NullPointerException for the
 * first id it cannot find. Each instance simply holds those four views and never changes them.
 */
package site.renvitor.trainticketmarket.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import site.renvitor.trainticketmarket.R;

public final class ItemAccountRowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView txtAccountName;

  @NonNull
  public final TextView txtAccountPhone;

  @NonNull
  public final TextView txtAccountRole;

  private ItemAccountRowBinding(@NonNull LinearLayout rootView,
      @NonNull TextView txtAccountName, @NonNull TextView txtAccountPhone,
      @NonNull TextView txtAccountRole) {
    this.rootView = rootView;
    this.txtAccountName = txtAccountName;
    this.txtAccountPhone = txtAccountPhone;
    this.txtAccountRole = txtAccountRole;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemAccountRowBinding inflate(@NonNull LayoutInflater inflater) {
    // Suits callers that attach the row themselves; no parent is passed, so the root gets no
    // layout parameters from a container at inflation.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemAccountRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the inflated row, not parent, is returned and bound.
    View root = inflater.inflate(R.layout.item_account_row, parent, false);
    // Attaching by hand requires a non-null parent when attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemAccountRowBinding bind(@NonNull View rootView) {
    int id;
    // Lookup order is name, phone, role. A break leaves id on the first missing view, and the ids
    // after it are not checked.
    missingId: {
      id = R.id.txtAccountName;
      TextView txtAccountName = ViewBindings.findChildViewById(rootView, id);
      if (txtAccountName == null) {
        break missingId;
      }

      id = R.id.txtAccountPhone;
      TextView txtAccountPhone = ViewBindings.findChildViewById(rootView, id);
      if (txtAccountPhone == null) {
        break missingId;
      }

      id = R.id.txtAccountRole;
      TextView txtAccountRole = ViewBindings.findChildViewById(rootView, id);
      if (txtAccountRole == null) {
        break missingId;
      }

      return new ItemAccountRowBinding((LinearLayout) rootView, txtAccountName, txtAccountPhone,
          txtAccountRole);
    }
    // For example, a missing phone view is reported as
    // "site.renvitor.trainticketmarket:id/txtAccountPhone".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
