/*
 * Binds the views of the home layout to typed fields. inflate builds the view tree from the layout
 * resource and passes its root to bind, which also works on a tree inflated elsewhere. bind looks
 * up thirteen required children in alphabetical order, among them a Material BottomNavigationView,
 * a FrameLayout, three LinearLayout rows or banners, two buttons and six TextViews. It calls the
 * private constructor only after every lookup has succeeded, so no field of a returned binding is
 * null. Otherwise it throws a NullPointerException naming the first missing ID, and the root must
 * be a LinearLayout.
 */
package site.renvitor.trainticketmarket.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import site.renvitor.trainticketmarket.R;

public final class ActivityHomeBinding implements ViewBinding {
  /**
   * Root of the inflated tree; it is not among the thirteen looked-up children and is reached only
   * through getRoot.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final BottomNavigationView bottomNav;

  @NonNull
  public final Button btnPromoOpen;

  @NonNull
  public final Button btnUpdateApp;

  @NonNull
  public final FrameLayout contentFrame;

  @NonNull
  public final LinearLayout kycStatusRow;

  @NonNull
  public final LinearLayout promoBanner;

  @NonNull
  public final TextView txtAccountHeader;

  @NonNull
  public final TextView txtKycBadge;

  @NonNull
  public final TextView txtPinnedRefundPolicy;

  @NonNull
  public final TextView txtPromoMsg;

  @NonNull
  public final TextView txtSellerPointsHeader;

  @NonNull
  public final TextView txtUpdateMsg;

  @NonNull
  public final LinearLayout updateBanner;

  /**
   * This constructor is private, so only bind creates instances, and it does so only once all
   * thirteen views have been found.
   */
  private ActivityHomeBinding(@NonNull LinearLayout rootView,
      @NonNull BottomNavigationView bottomNav, @NonNull Button btnPromoOpen,
      @NonNull Button btnUpdateApp, @NonNull FrameLayout contentFrame,
      @NonNull LinearLayout kycStatusRow, @NonNull LinearLayout promoBanner,
      @NonNull TextView txtAccountHeader, @NonNull TextView txtKycBadge,
      @NonNull TextView txtPinnedRefundPolicy, @NonNull TextView txtPromoMsg,
      @NonNull TextView txtSellerPointsHeader, @NonNull TextView txtUpdateMsg,
      @NonNull LinearLayout updateBanner) {
    this.rootView = rootView;
    this.bottomNav = bottomNav;
    this.btnPromoOpen = btnPromoOpen;
    this.btnUpdateApp = btnUpdateApp;
    this.contentFrame = contentFrame;
    this.kycStatusRow = kycStatusRow;
    this.promoBanner = promoBanner;
    this.txtAccountHeader = txtAccountHeader;
    this.txtKycBadge = txtKycBadge;
    this.txtPinnedRefundPolicy = txtPinnedRefundPolicy;
    this.txtPromoMsg = txtPromoMsg;
    this.txtSellerPointsHeader = txtSellerPointsHeader;
    this.txtUpdateMsg = txtUpdateMsg;
    this.updateBanner = updateBanner;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityHomeBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent leaves the root's layout attributes unresolved until the root is added to a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityHomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent serves only to build the root's layout params, and attaching is done by the next
    // step. A true attachToParent therefore needs a non-null parent or addView throws.
    View root = inflater.inflate(R.layout.activity_home, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityHomeBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one is reported by its ID.
    int id;
    // A break from any check below skips the constructor and leaves id set to the view that was
    // not found, which the exception then names.
    missingId: {
      id = R.id.bottomNav;
      // The result is cast to the Material BottomNavigationView type on assignment, so the layout
      // must declare that class or a subclass, or a ClassCastException is thrown.
      BottomNavigationView bottomNav = ViewBindings.findChildViewById(rootView, id);
      if (bottomNav == null) {
        break missingId;
      }

      id = R.id.btnPromoOpen;
      Button btnPromoOpen = ViewBindings.findChildViewById(rootView, id);
      if (btnPromoOpen == null) {
        break missingId;
      }

      id = R.id.btnUpdateApp;
      Button btnUpdateApp = ViewBindings.findChildViewById(rootView, id);
      if (btnUpdateApp == null) {
        break missingId;
      }

      id = R.id.contentFrame;
      FrameLayout contentFrame = ViewBindings.findChildViewById(rootView, id);
      if (contentFrame == null) {
        break missingId;
      }

      id = R.id.kycStatusRow;
      LinearLayout kycStatusRow = ViewBindings.findChildViewById(rootView, id);
      if (kycStatusRow == null) {
        break missingId;
      }

      id = R.id.promoBanner;
      LinearLayout promoBanner = ViewBindings.findChildViewById(rootView, id);
      if (promoBanner == null) {
        break missingId;
      }

      id = R.id.txtAccountHeader;
      TextView txtAccountHeader = ViewBindings.findChildViewById(rootView, id);
      if (txtAccountHeader == null) {
        break missingId;
      }

      id = R.id.txtKycBadge;
      TextView txtKycBadge = ViewBindings.findChildViewById(rootView, id);
      if (txtKycBadge == null) {
        break missingId;
      }

      id = R.id.txtPinnedRefundPolicy;
      TextView txtPinnedRefundPolicy = ViewBindings.findChildViewById(rootView, id);
      if (txtPinnedRefundPolicy == null) {
        break missingId;
      }

      id = R.id.txtPromoMsg;
      TextView txtPromoMsg = ViewBindings.findChildViewById(rootView, id);
      if (txtPromoMsg == null) {
        break missingId;
      }

      id = R.id.txtSellerPointsHeader;
      TextView txtSellerPointsHeader = ViewBindings.findChildViewById(rootView, id);
      if (txtSellerPointsHeader == null) {
        break missingId;
      }

      id = R.id.txtUpdateMsg;
      TextView txtUpdateMsg = ViewBindings.findChildViewById(rootView, id);
      if (txtUpdateMsg == null) {
        break missingId;
      }

      // updateBanner is checked last, so it is reported only when all twelve earlier lookups
      // succeed. If promoBanner is also missing, promoBanner is named instead.
      id = R.id.updateBanner;
      LinearLayout updateBanner = ViewBindings.findChildViewById(rootView, id);
      if (updateBanner == null) {
        break missingId;
      }

      // This cast throws ClassCastException for a root that is not a LinearLayout, even when all
      // children were found.
      return new ActivityHomeBinding((LinearLayout) rootView, bottomNav, btnPromoOpen,
          btnUpdateApp, contentFrame, kycStatusRow, promoBanner, txtAccountHeader, txtKycBadge,
          txtPinnedRefundPolicy, txtPromoMsg, txtSellerPointsHeader, txtUpdateMsg, updateBanner);
    }
    // getResourceName gives the package:type/entry form. For example, a missing contentFrame
    // produces a message ending in :id/contentFrame.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
