/*
 * Binds the admin login layout's views to typed fields. inflate builds the view tree and passes
 * its root to bind. bind looks up four required children in a fixed order and builds the binding
 * only if all four exist; otherwise it throws a NullPointerException naming the first missing ID.
 * The root must be a ScrollView.
 */
package site.renvitor.trainticketmarket.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import site.renvitor.trainticketmarket.R;

public final class ActivityAdminLoginBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final TextView adminLoginMsg;

  @NonNull
  public final Button btnAdminLogin;

  @NonNull
  public final EditText inputAdminPass;

  @NonNull
  public final EditText inputAdminPhone;

  /**
   * This constructor is private and reached only from bind after every lookup has succeeded, so
   * none of the fields is ever null.
   */
  private ActivityAdminLoginBinding(@NonNull ScrollView rootView, @NonNull TextView adminLoginMsg,
      @NonNull Button btnAdminLogin, @NonNull EditText inputAdminPass,
      @NonNull EditText inputAdminPhone) {
    this.rootView = rootView;
    this.adminLoginMsg = adminLoginMsg;
    this.btnAdminLogin = btnAdminLogin;
    this.inputAdminPass = inputAdminPass;
    this.inputAdminPhone = inputAdminPhone;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAdminLoginBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAdminLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only to generate the root's layout params; attaching happens in the next
    // step, so a true attachToParent needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_admin_login, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAdminLoginBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one is reported by its ID.
    int id;
    // Lookups run in field-name order and stop at the first null. For example, if inputAdminPass
    // and inputAdminPhone are both missing, the error names inputAdminPass.
    missingId: {
      id = R.id.adminLoginMsg;
      TextView adminLoginMsg = ViewBindings.findChildViewById(rootView, id);
      if (adminLoginMsg == null) {
        break missingId;
      }

      id = R.id.btnAdminLogin;
      Button btnAdminLogin = ViewBindings.findChildViewById(rootView, id);
      if (btnAdminLogin == null) {
        break missingId;
      }

      id = R.id.inputAdminPass;
      EditText inputAdminPass = ViewBindings.findChildViewById(rootView, id);
      if (inputAdminPass == null) {
        break missingId;
      }

      id = R.id.inputAdminPhone;
      EditText inputAdminPhone = ViewBindings.findChildViewById(rootView, id);
      if (inputAdminPhone == null) {
        break missingId;
      }

      // This cast fails with ClassCastException if bind gets a root that is not a ScrollView.
      return new ActivityAdminLoginBinding((ScrollView) rootView, adminLoginMsg, btnAdminLogin,
          inputAdminPass, inputAdminPhone);
    }
    // The message holds the full package:type/entry resource name of the ID that failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
