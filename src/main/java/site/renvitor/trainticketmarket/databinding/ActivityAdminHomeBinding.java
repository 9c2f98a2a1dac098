/*
 * Binds the views of the admin home layout to typed fields. inflate builds the view tree from the
 * layout resource and hands its root to bind, which can also be called on an existing tree. bind
 * looks up fourteen required children one at a time, in alphabetical order of field name: two
 * LinearLayout containers, a ProgressBar, a logout button, nine tab buttons and a title TextView.
 * Only when every lookup succeeds does it call the private constructor, so a returned binding
 * never holds a null field. The first failed lookup ends the search with a NullPointerException
 * that names that ID.
 */
package site.renvitor.trainticketmarket.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import site.renvitor.trainticketmarket.R;

public final class ActivityAdminHomeBinding implements ViewBinding {
  /**
   * Root of the inflated tree, exposed through getRoot; bind requires it to be a LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout adminContent;

  @NonNull
  public final ProgressBar adminProgress;

  @NonNull
  public final LinearLayout adminTabRow;

  @NonNull
  public final Button btnAdminLogout;

  @NonNull
  public final Button tabCards;

  @NonNull
  public final Button tabDeposits;

  @NonNull
  public final Button tabKyc;

  @NonNull
  public final Button tabPassengers;

  @NonNull
  public final Button tabPayments;

  @NonNull
  public final Button tabSellers;

  @NonNull
  public final Button tabSettings;

  @NonNull
  public final Button tabSupport;

  @NonNull
  public final Button tabWithdraws;

  @NonNull
  public final TextView txtAdminTitle;

  /**
   * This constructor is private, so bind is the only way to get an instance, and bind calls it
   * only after all fourteen lookups have returned non-null views.
   */
  private ActivityAdminHomeBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout adminContent, @NonNull ProgressBar adminProgress,
      @NonNull LinearLayout adminTabRow, @NonNull Button btnAdminLogout, @NonNull Button tabCards,
      @NonNull Button tabDeposits, @NonNull Button tabKyc, @NonNull Button tabPassengers,
      @NonNull Button tabPayments, @NonNull Button tabSellers, @NonNull Button tabSettings,
      @NonNull Button tabSupport, @NonNull Button tabWithdraws, @NonNull TextView txtAdminTitle) {
    this.rootView = rootView;
    this.adminContent = adminContent;
    this.adminProgress = adminProgress;
    this.adminTabRow = adminTabRow;
    this.btnAdminLogout = btnAdminLogout;
    this.tabCards = tabCards;
    this.tabDeposits = tabDeposits;
    this.tabKyc = tabKyc;
    this.tabPassengers = tabPassengers;
    this.tabPayments = tabPayments;
    this.tabSellers = tabSellers;
    this.tabSettings = tabSettings;
    this.tabSupport = tabSupport;
    this.tabWithdraws = tabWithdraws;
    this.txtAdminTitle = txtAdminTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAdminHomeBinding inflate(@NonNull LayoutInflater inflater) {
    // Passing a null parent means the root's own layout attributes are not resolved against any
    // container until the root is added to one.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAdminHomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so that layout params are generated for it, and attaching is left
    // to the step below. A true attachToParent with a null parent therefore fails in addView.
    View root = inflater.inflate(R.layout.activity_admin_home, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAdminHomeBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one is reported by its ID.
    int id;
    // A break from any check below jumps past the return to the exception, with id still holding
    // the ID that was not found.
    missingId: {
      id = R.id.adminContent;
      // The generic lookup is cast implicitly to the declared field type, so if the layout gives
      // adminContent a different view class, this throws ClassCastException rather than the
      // missing-view error.
      LinearLayout adminContent = ViewBindings.findChildViewById(rootView, id);
      if (adminContent == null) {
        break missingId;
      }

      id = R.id.adminProgress;
      ProgressBar adminProgress = ViewBindings.findChildViewById(rootView, id);
      if (adminProgress == null) {
        break missingId;
      }

      id = R.id.adminTabRow;
      LinearLayout adminTabRow = ViewBindings.findChildViewById(rootView, id);
      if (adminTabRow == null) {
        break missingId;
      }

      id = R.id.btnAdminLogout;
      Button btnAdminLogout = ViewBindings.findChildViewById(rootView, id);
      if (btnAdminLogout == null) {
        break missingId;
      }

      id = R.id.tabCards;
      Button tabCards = ViewBindings.findChildViewById(rootView, id);
      if (tabCards == null) {
        break missingId;
      }

      id = R.id.tabDeposits;
      Button tabDeposits = ViewBindings.findChildViewById(rootView, id);
      if (tabDeposits == null) {
        break missingId;
      }

      id = R.id.tabKyc;
      Button tabKyc = ViewBindings.findChildViewById(rootView, id);
      if (tabKyc == null) {
        break missingId;
      }

      id = R.id.tabPassengers;
      Button tabPassengers = ViewBindings.findChildViewById(rootView, id);
      if (tabPassengers == null) {
        break missingId;
      }

      id = R.id.tabPayments;
      Button tabPayments = ViewBindings.findChildViewById(rootView, id);
      if (tabPayments == null) {
        break missingId;
      }

      id = R.id.tabSellers;
      Button tabSellers = ViewBindings.findChildViewById(rootView, id);
      if (tabSellers == null) {
        break missingId;
      }

      id = R.id.tabSettings;
      Button tabSettings = ViewBindings.findChildViewById(rootView, id);
      if (tabSettings == null) {
        break missingId;
      }

      id = R.id.tabSupport;
      Button tabSupport = ViewBindings.findChildViewById(rootView, id);
      if (tabSupport == null) {
        break missingId;
      }

      id = R.id.tabWithdraws;
      Button tabWithdraws = ViewBindings.findChildViewById(rootView, id);
      if (tabWithdraws == null) {
        break missingId;
      }

      // Because the checks run in a fixed order, a layout missing both adminProgress and
      // txtAdminTitle reports only adminProgress. The second gap shows up only after the first is
      // fixed.
      id = R.id.txtAdminTitle;
      TextView txtAdminTitle = ViewBindings.findChildViewById(rootView, id);
      if (txtAdminTitle == null) {
        break missingId;
      }

      // The root is cast to LinearLayout here, so a root of any other view class throws
      // ClassCastException even after all children were found.
      return new ActivityAdminHomeBinding((LinearLayout) rootView, adminContent, adminProgress,
          adminTabRow, btnAdminLogout, tabCards, tabDeposits, tabKyc, tabPassengers, tabPayments,
          tabSellers, tabSettings, tabSupport, tabWithdraws, txtAdminTitle);
    }
    // For a missing Kyc tab, getResourceName returns the package:id/tabKyc form, which is added to
    // the end of the fixed message prefix.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
