/*
 * Binds the views of the fragment_menu layout, whose root is a ScrollView, to typed final fields.
 * inflate creates that layout, adds it to a parent if asked, and passes the root to bind. bind
 * looks up each of the nineteen required child ids in turn. It then either builds the binding
 * through the private constructor or throws a NullPointerException naming the first id it could
 * not find, and the object holds no other state.
 */
package site.renvitor.trainticketmarket.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import site.renvitor.trainticketmarket.R;

public final class FragmentMenuBinding implements ViewBinding {
  /**
   * The root is typed ScrollView, which in Android takes at most one direct child. The ids bound
   * here are found by searching under the root, so each can sit at any depth below it.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Button btnAddAccount;

  @NonNull
  public final Button btnDownloadApp;

  @NonNull
  public final Button btnLangAr;

  @NonNull
  public final Button btnLangEn;

  @NonNull
  public final Button btnLangFa;

  @NonNull
  public final Button btnLogout;

  @NonNull
  public final Button btnProfile;

  @NonNull
  public final Button btnSellerKyc;

  @NonNull
  public final Button btnSupport;

  @NonNull
  public final Button btnSwitchAccount;

  @NonNull
  public final Button btnWallet;

  /**
   * contestTablesBox, sellerContestBox and topSellersList are bound as LinearLayout containers;
   * this class only stores them and neither adds nor removes their children.
   */
  @NonNull
  public final LinearLayout contestTablesBox;

  @NonNull
  public final LinearLayout sellerContestBox;

  @NonNull
  public final LinearLayout topSellersList;

  @NonNull
  public final TextView txtContestBanner;

  @NonNull
  public final TextView txtContestLeaders;

  @NonNull
  public final TextView txtMenuPoints;

  @NonNull
  public final TextView txtProfile;

  @NonNull
  public final TextView txtTopSellersTitle;

  /**
   * Reached only from bind, after every argument was found to be non-null; each field is assigned
   * exactly once here.
   */
  private FragmentMenuBinding(@NonNull ScrollView rootView, @NonNull Button btnAddAccount,
      @NonNull Button btnDownloadApp, @NonNull Button btnLangAr, @NonNull Button btnLangEn,
      @NonNull Button btnLangFa, @NonNull Button btnLogout, @NonNull Button btnProfile,
      @NonNull Button btnSellerKyc, @NonNull Button btnSupport, @NonNull Button btnSwitchAccount,
      @NonNull Button btnWallet, @NonNull LinearLayout contestTablesBox,
      @NonNull LinearLayout sellerContestBox, @NonNull LinearLayout topSellersList,
      @NonNull TextView txtContestBanner, @NonNull TextView txtContestLeaders,
      @NonNull TextView txtMenuPoints, @NonNull TextView txtProfile,
      @NonNull TextView txtTopSellersTitle) {
    this.rootView = rootView;
    this.btnAddAccount = btnAddAccount;
    this.btnDownloadApp = btnDownloadApp;
    this.btnLangAr = btnLangAr;
    this.btnLangEn = btnLangEn;
    this.btnLangFa = btnLangFa;
    this.btnLogout = btnLogout;
    this.btnProfile = btnProfile;
    this.btnSellerKyc = btnSellerKyc;
    this.btnSupport = btnSupport;
    this.btnSwitchAccount = btnSwitchAccount;
    this.btnWallet = btnWallet;
    this.contestTablesBox = contestTablesBox;
    this.sellerContestBox = sellerContestBox;
    this.topSellersList = topSellersList;
    this.txtContestBanner = txtContestBanner;
    this.txtContestLeaders = txtContestLeaders;
    this.txtMenuPoints = txtMenuPoints;
    this.txtProfile = txtProfile;
    this.txtTopSellersTitle = txtTopSellersTitle;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMenuBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root is inflated without layout parameters taken from a container, so
    // the caller supplies them when it adds the view.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false stops LayoutInflater from returning parent in place of the inflated ScrollView; the
    // parent still shapes the root's layout parameters.
    View root = inflater.inflate(R.layout.fragment_menu, parent, false);
    // When true, parent must be non-null. The view is added after inflation, so root stays the
    // same object that bind later casts.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMenuBinding bind(@NonNull View rootView) {
    // Lives outside the labeled block so the failing id is still available after the break.
    int id;
    // Lookups run in field order and leave the block at the first null. For example, if the three
    // language buttons are present but btnLogout is absent, id holds R.id.btnLogout at the break
    // and the thirteen lookups after it never run.
    missingId: {
      id = R.id.btnAddAccount;
      // The assignment target sets the expected class, so a view that carries this id but is not a
      // Button raises ClassCastException here.
      Button btnAddAccount = ViewBindings.findChildViewById(rootView, id);
      if (btnAddAccount == null) {
        break missingId;
      }

      id = R.id.btnDownloadApp;
      Button btnDownloadApp = ViewBindings.findChildViewById(rootView, id);
      if (btnDownloadApp == null) {
        break missingId;
      }

      id = R.id.btnLangAr;
      Button btnLangAr = ViewBindings.findChildViewById(rootView, id);
      if (btnLangAr == null) {
        break missingId;
      }

      id = R.id.btnLangEn;
      Button btnLangEn = ViewBindings.findChildViewById(rootView, id);
      if (btnLangEn == null) {
        break missingId;
      }

      id = R.id.btnLangFa;
      Button btnLangFa = ViewBindings.findChildViewById(rootView, id);
      if (btnLangFa == null) {
        break missingId;
      }

      id = R.id.btnLogout;
      Button btnLogout = ViewBindings.findChildViewById(rootView, id);
      if (btnLogout == null) {
        break missingId;
      }

      id = R.id.btnProfile;
      Button btnProfile = ViewBindings.findChildViewById(rootView, id);
      if (btnProfile == null) {
        break missingId;
      }

      id = R.id.btnSellerKyc;
      Button btnSellerKyc = ViewBindings.findChildViewById(rootView, id);
      if (btnSellerKyc == null) {
        break missingId;
      }

      id = R.id.btnSupport;
      Button btnSupport = ViewBindings.findChildViewById(rootView, id);
      if (btnSupport == null) {
        break missingId;
      }

      id = R.id.btnSwitchAccount;
      Button btnSwitchAccount = ViewBindings.findChildViewById(rootView, id);
      if (btnSwitchAccount == null) {
        break missingId;
      }

      id = R.id.btnWallet;
      Button btnWallet = ViewBindings.findChildViewById(rootView, id);
      if (btnWallet == null) {
        break missingId;
      }

      id = R.id.contestTablesBox;
      LinearLayout contestTablesBox = ViewBindings.findChildViewById(rootView, id);
      if (contestTablesBox == null) {
        break missingId;
      }

      id = R.id.sellerContestBox;
      LinearLayout sellerContestBox = ViewBindings.findChildViewById(rootView, id);
      if (sellerContestBox == null) {
        break missingId;
      }

      id = R.id.topSellersList;
      LinearLayout topSellersList = ViewBindings.findChildViewById(rootView, id);
      if (topSellersList == null) {
        break missingId;
      }

      id = R.id.txtContestBanner;
      TextView txtContestBanner = ViewBindings.findChildViewById(rootView, id);
      if (txtContestBanner == null) {
        break missingId;
      }

      id = R.id.txtContestLeaders;
      TextView txtContestLeaders = ViewBindings.findChildViewById(rootView, id);
      if (txtContestLeaders == null) {
        break missingId;
      }

      id = R.id.txtMenuPoints;
      TextView txtMenuPoints = ViewBindings.findChildViewById(rootView, id);
      if (txtMenuPoints == null) {
        break missingId;
      }

      id = R.id.txtProfile;
      TextView txtProfile = ViewBindings.findChildViewById(rootView, id);
      if (txtProfile == null) {
        break missingId;
      }

      id = R.id.txtTopSellersTitle;
      TextView txtTopSellersTitle = ViewBindings.findChildViewById(rootView, id);
      if (txtTopSellersTitle == null) {
        break missingId;
      }

      // The ScrollView cast is applied to the root only after all nineteen children have been
      // found.
      return new FragmentMenuBinding((ScrollView) rootView, btnAddAccount, btnDownloadApp,
          btnLangAr, btnLangEn, btnLangFa, btnLogout, btnProfile, btnSellerKyc, btnSupport,
          btnSwitchAccount, btnWallet, contestTablesBox, sellerContestBox, topSellersList,
          txtContestBanner, txtContestLeaders, txtMenuPoints, txtProfile, txtTopSellersTitle);
    }
    // For example, a missing btnWallet yields "site.renvitor.trainticketmarket:id/btnWallet" in
    // the message.
    String missingId = rootView.getResources().getResourceName(id);
    // The problem is reported when the binding is created, so no field of a returned binding is
    // null.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
