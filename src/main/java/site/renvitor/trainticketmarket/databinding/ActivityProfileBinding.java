/*
 * Holds typed references to the four views of the activity_profile layout, inside a ScrollView
 * root: one save button, one editable name field and two texts. inflate builds the layout and
 * passes the root to bind. bind finds all four views by id in order, and it either returns a
 * binding with every field set or throws naming the first one missing.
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

public final class ActivityProfileBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Button btnSaveProfile;

  /**
   * An EditText, unlike the two TextView fields. Callers can read the user's typed text through
   * it.
   */
  @NonNull
  public final EditText inputProfileName;

  @NonNull
  public final TextView txtProfileEmail;

  @NonNull
  public final TextView txtProfilePhone;

  private ActivityProfileBinding(@NonNull ScrollView rootView, @NonNull Button btnSaveProfile,
      @NonNull EditText inputProfileName, @NonNull TextView txtProfileEmail,
      @NonNull TextView txtProfilePhone) {
    this.rootView = rootView;
    this.btnSaveProfile = btnSaveProfile;
    this.inputProfileName = inputProfileName;
    this.txtProfileEmail = txtProfileEmail;
    this.txtProfilePhone = txtProfilePhone;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityProfileBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityProfileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the inflater returns the root itself. The parent only supplies
    // LayoutParams until the addView below.
    View root = inflater.inflate(R.layout.activity_profile, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityProfileBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      id = R.id.btnSaveProfile;
      Button btnSaveProfile = ViewBindings.findChildViewById(rootView, id);
      if (btnSaveProfile == null) {
        break missingId;
      }

      id = R.id.inputProfileName;
      // The lookup type must fit the layout. A plain TextView with this id would throw
      // ClassCastException here instead of breaking.
      EditText inputProfileName = ViewBindings.findChildViewById(rootView, id);
      if (inputProfileName == null) {
        break missingId;
      }

      id = R.id.txtProfileEmail;
      TextView txtProfileEmail = ViewBindings.findChildViewById(rootView, id);
      if (txtProfileEmail == null) {
        break missingId;
      }

      id = R.id.txtProfilePhone;
      TextView txtProfilePhone = ViewBindings.findChildViewById(rootView, id);
      if (txtProfilePhone == null) {
        break missingId;
      }

      // Reached only after all four lookups succeeded. The cast requires the layout root to be a
      // ScrollView.
      return new ActivityProfileBinding((ScrollView) rootView, btnSaveProfile, inputProfileName,
          txtProfileEmail, txtProfilePhone);
    }
    // id holds the id whose lookup returned null. For example, if only txtProfilePhone is absent,
    // the message names txtProfilePhone.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
