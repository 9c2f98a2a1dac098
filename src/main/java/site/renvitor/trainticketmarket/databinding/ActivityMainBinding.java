/*
 * Holds typed references to the six buttons of the activity_main layout, whose root is a
 * ScrollView. inflate builds the layout and always ends in bind. bind finds each button by id, and
 * it either returns a fully filled binding or throws, naming the first button it could not find.
 * The fields are public and final, and they point at the views in the tree returned by getRoot.
 */
package site.renvitor.trainticketmarket.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import site.renvitor.trainticketmarket.R;

public final class ActivityMainBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Button btnAr;

  @NonNull
  public final Button btnContinue;

  @NonNull
  public final Button btnEn;

  @NonNull
  public final Button btnFa;

  @NonNull
  public final Button btnPassenger;

  @NonNull
  public final Button btnSeller;

  private ActivityMainBinding(@NonNull ScrollView rootView, @NonNull Button btnAr,
      @NonNull Button btnContinue, @NonNull Button btnEn, @NonNull Button btnFa,
      @NonNull Button btnPassenger, @NonNull Button btnSeller) {
    this.rootView = rootView;
    this.btnAr = btnAr;
    this.btnContinue = btnContinue;
    this.btnEn = btnEn;
    this.btnFa = btnFa;
    this.btnPassenger = btnPassenger;
    this.btnSeller = btnSeller;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    // This is the same ScrollView that bind received. Callers that attach the binding's UI use
    // this view, not any one button.
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument form with no parent and no attaching. The root comes back
    // detached, and its layout_ attributes are ignored.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching happens in a separate step because inflate with attachToRoot true would return the
    // parent, not this root.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Buttons found before a gap are discarded. For example, if btnEn is absent, btnAr and
    // btnContinue have already been found, but nothing is returned and the message names btnEn.
    missingId: {
      id = R.id.btnAr;
      Button btnAr = ViewBindings.findChildViewById(rootView, id);
      if (btnAr == null) {
        break missingId;
      }

      id = R.id.btnContinue;
      Button btnContinue = ViewBindings.findChildViewById(rootView, id);
      if (btnContinue == null) {
        break missingId;
      }

      id = R.id.btnEn;
      Button btnEn = ViewBindings.findChildViewById(rootView, id);
      if (btnEn == null) {
        break missingId;
      }

      id = R.id.btnFa;
      Button btnFa = ViewBindings.findChildViewById(rootView, id);
      if (btnFa == null) {
        break missingId;
      }

      id = R.id.btnPassenger;
      Button btnPassenger = ViewBindings.findChildViewById(rootView, id);
      if (btnPassenger == null) {
        break missingId;
      }

      id = R.id.btnSeller;
      Button btnSeller = ViewBindings.findChildViewById(rootView, id);
      if (btnSeller == null) {
        break missingId;
      }

      // Reached only when all six lookups succeeded. The cast fails with ClassCastException if the
      // layout's root is not a ScrollView.
      return new ActivityMainBinding((ScrollView) rootView, btnAr, btnContinue, btnEn, btnFa,
          btnPassenger, btnSeller);
    }
    // id still holds the last id that was tried, which on this path is the missing one.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
