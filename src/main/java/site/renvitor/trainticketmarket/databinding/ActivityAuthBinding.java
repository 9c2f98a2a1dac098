/*
 * Binds the auth layout's views to typed fields. inflate builds the view tree from the layout
 * resource and passes the root to bind. bind resolves twelve required children in alphabetical
 * order: a message label, two action buttons, four text inputs, a logo image, an OTP hint, an OTP
 * container and two tab buttons. Only once all of them are found does it call the private
 * constructor, so each public field is non-null. Otherwise it throws a NullPointerException naming
 * the first missing ID, and the root has to be a ScrollView.
 */
package site.renvitor.trainticketmarket.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import site.renvitor.trainticketmarket.R;

public final class ActivityAuthBinding implements ViewBinding {
  /**
   * Root of the tree, held privately and returned by getRoot; the twelve public fields are views
   * found beneath it.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final TextView authMsg;

  @NonNull
  public final Button btnPrimary;

  @NonNull
  public final Button btnResend;

  @NonNull
  public final EditText inputEmail;

  @NonNull
  public final EditText inputName;

  @NonNull
  public final EditText inputOtp;

  @NonNull
  public final EditText inputPhone;

  @NonNull
  public final ImageView logo;

  @NonNull
  public final TextView otpHint;

  @NonNull
  public final LinearLayout otpWrap;

  @NonNull
  public final Button tabLogin;

  @NonNull
  public final Button tabRegister;

  /**
   * This constructor is private, so instances come only from bind, which calls it after all twelve
   * lookups have returned views.
   */
  private ActivityAuthBinding(@NonNull ScrollView rootView, @NonNull TextView authMsg,
      @NonNull Button btnPrimary, @NonNull Button btnResend, @NonNull EditText inputEmail,
      @NonNull EditText inputName, @NonNull EditText inputOtp, @NonNull EditText inputPhone,
      @NonNull ImageView logo, @NonNull TextView otpHint, @NonNull LinearLayout otpWrap,
      @NonNull Button tabLogin, @NonNull Button tabRegister) {
    this.rootView = rootView;
    this.authMsg = authMsg;
    this.btnPrimary = btnPrimary;
    this.btnResend = btnResend;
    this.inputEmail = inputEmail;
    this.inputName = inputName;
    this.inputOtp = inputOtp;
    this.inputPhone = inputPhone;
    this.logo = logo;
    this.otpHint = otpHint;
    this.otpWrap = otpWrap;
    this.tabLogin = tabLogin;
    this.tabRegister = tabRegister;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAuthBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means any layout attributes on the root element are not resolved until the
    // root is placed into a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAuthBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only for layout-param generation, and the attach step below is
    // separate. Calling this with attachToParent true and a null parent fails in addView.
    View root = inflater.inflate(R.layout.activity_auth, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAuthBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one is reported by its ID.
    int id;
    // Any failed check breaks out of this block with id left at the ID that was not found, and the
    // exception below reports that ID.
    missingId: {
      id = R.id.authMsg;
      TextView authMsg = ViewBindings.findChildViewById(rootView, id);
      if (authMsg == null) {
        break missingId;
      }

      id = R.id.btnPrimary;
      Button btnPrimary = ViewBindings.findChildViewById(rootView, id);
      if (btnPrimary == null) {
        break missingId;
      }

      id = R.id.btnResend;
      Button btnResend = ViewBindings.findChildViewById(rootView, id);
      if (btnResend == null) {
        break missingId;
      }

      id = R.id.inputEmail;
      EditText inputEmail = ViewBindings.findChildViewById(rootView, id);
      if (inputEmail == null) {
        break missingId;
      }

      id = R.id.inputName;
      EditText inputName = ViewBindings.findChildViewById(rootView, id);
      if (inputName == null) {
        break missingId;
      }

      id = R.id.inputOtp;
      EditText inputOtp = ViewBindings.findChildViewById(rootView, id);
      if (inputOtp == null) {
        break missingId;
      }

      id = R.id.inputPhone;
      EditText inputPhone = ViewBindings.findChildViewById(rootView, id);
      if (inputPhone == null) {
        break missingId;
      }

      id = R.id.logo;
      ImageView logo = ViewBindings.findChildViewById(rootView, id);
      if (logo == null) {
        break missingId;
      }

      id = R.id.otpHint;
      TextView otpHint = ViewBindings.findChildViewById(rootView, id);
      if (otpHint == null) {
        break missingId;
      }

      id = R.id.otpWrap;
      // The lookup's result is cast to LinearLayout on assignment, so an otpWrap declared as
      // another view class throws ClassCastException instead of the missing-view error.
      LinearLayout otpWrap = ViewBindings.findChildViewById(rootView, id);
      if (otpWrap == null) {
        break missingId;
      }

      id = R.id.tabLogin;
      Button tabLogin = ViewBindings.findChildViewById(rootView, id);
      if (tabLogin == null) {
        break missingId;
      }

      id = R.id.tabRegister;
      Button tabRegister = ViewBindings.findChildViewById(rootView, id);
      if (tabRegister == null) {
        break missingId;
      }

      // Casting the root to ScrollView fails with ClassCastException if bind is given any other
      // kind of root, even when all children exist.
      return new ActivityAuthBinding((ScrollView) rootView, authMsg, btnPrimary, btnResend,
          inputEmail, inputName, inputOtp, inputPhone, logo, otpHint, otpWrap, tabLogin,
          tabRegister);
    }
    // With inputOtp absent, for instance, the message ends in the full resource name
    // package:id/inputOtp, and any later missing views, such as the tabs, go unreported.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
