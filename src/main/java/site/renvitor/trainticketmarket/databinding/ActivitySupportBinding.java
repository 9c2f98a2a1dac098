/*
 * Binds the support screen: two buttons, the subject and body inputs and the ticketsBox container
 * are looked up once from the activity_support layout and kept as public final fields beside the
 * ScrollView root. Both inflate methods end in bind, which checks all five ids in order and either
 * builds the binding or throws, naming the first missing id.
 */
package site.renvitor.trainticketmarket.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import site.renvitor.trainticketmarket.R;

public final class ActivitySupportBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Button btnCallSupport;

  @NonNull
  public final Button btnSendTicket;

  @NonNull
  public final EditText inputBody;

  @NonNull
  public final EditText inputSubject;

  @NonNull
  public final LinearLayout ticketsBox;

  private ActivitySupportBinding(@NonNull ScrollView rootView, @NonNull Button btnCallSupport,
      @NonNull Button btnSendTicket, @NonNull EditText inputBody, @NonNull EditText inputSubject,
      @NonNull LinearLayout ticketsBox) {
    this.rootView = rootView;
    this.btnCallSupport = btnCallSupport;
    this.btnSendTicket = btnSendTicket;
    this.inputBody = inputBody;
    this.inputSubject = inputSubject;
    this.ticketsBox = ticketsBox;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySupportBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySupportBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params here; attaching happens separately so bind always sees
    // the layout's own root.
    View root = inflater.inflate(R.layout.activity_support, parent, false);
    // When this is true, parent must be non-null, or addView throws a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySupportBinding bind(@NonNull View rootView) {
    // On the first missing view, id holds its resource id for the error message.
    int id;
    // Any failed lookup breaks out of this block to the error code below, and success returns from
    // inside it.
    missingId: {
      id = R.id.btnCallSupport;
      Button btnCallSupport = ViewBindings.findChildViewById(rootView, id);
      if (btnCallSupport == null) {
        break missingId;
      }

      id = R.id.btnSendTicket;
      Button btnSendTicket = ViewBindings.findChildViewById(rootView, id);
      if (btnSendTicket == null) {
        break missingId;
      }

      id = R.id.inputBody;
      EditText inputBody = ViewBindings.findChildViewById(rootView, id);
      if (inputBody == null) {
        break missingId;
      }

      id = R.id.inputSubject;
      EditText inputSubject = ViewBindings.findChildViewById(rootView, id);
      if (inputSubject == null) {
        break missingId;
      }

      // Last of five checks; if inputBody and ticketsBox were both missing, the error would
      // already have named inputBody.
      id = R.id.ticketsBox;
      LinearLayout ticketsBox = ViewBindings.findChildViewById(rootView, id);
      if (ticketsBox == null) {
        break missingId;
      }

      return new ActivitySupportBinding((ScrollView) rootView, btnCallSupport, btnSendTicket,
          inputBody, inputSubject, ticketsBox);
    }
    // Converts the id of the first missing view into its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
