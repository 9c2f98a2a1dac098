/*
 * Binds the views of the add-card layout to typed fields. Either overload of inflate builds the
 * view tree from the layout resource and passes its root to bind, or a caller can run bind
 * directly on a tree it already has. bind resolves six required children by ID in a fixed order
 * and calls the constructor only once all of them are found, so every public field is non-null
 * afterwards. If any child is missing it throws a NullPointerException naming the first missing
 * ID, and the root must be a LinearLayout.
 */
package site.renvitor.trainticketmarket.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import site.renvitor.trainticketmarket.R;

public final class ActivityAddCardBinding implements ViewBinding {
  /**
   * The inflated root is kept private and reached only through getRoot; the six public fields are
   * its descendants.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnPickPhoto;

  @NonNull
  public final Button btnSubmitCard;

  @NonNull
  public final ImageView imgIdPreview;

  @NonNull
  public final EditText inputCardNumber;

  @NonNull
  public final EditText inputOwner;

  @NonNull
  public final TextView txtPhoto;

  private ActivityAddCardBinding(@NonNull LinearLayout rootView, @NonNull Button btnPickPhoto,
      @NonNull Button btnSubmitCard, @NonNull ImageView imgIdPreview,
      @NonNull EditText inputCardNumber, @NonNull EditText inputOwner,
      @NonNull TextView txtPhoto) {
    this.rootView = rootView;
    this.btnPickPhoto = btnPickPhoto;
    this.btnSubmitCard = btnSubmitCard;
    this.imgIdPreview = imgIdPreview;
    this.inputCardNumber = inputCardNumber;
    this.inputOwner = inputOwner;
    this.txtPhoto = txtPhoto;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAddCardBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflater has no parent to generate layout params from, so layout
    // attributes on the root element take effect only once the view is added to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAddCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the root gets layout params that suit it; attaching always
    // happens separately below, so attachToParent true needs a non-null parent or addView throws.
    View root = inflater.inflate(R.layout.activity_add_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAddCardBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one is reported by its ID.
    int id;
    // Breaking out of this block skips the constructor and leaves id at the ID that just failed.
    // For example, if inputOwner and txtPhoto are both absent, the lookups stop at inputOwner, so
    // only inputOwner is reported.
    missingId: {
      id = R.id.btnPickPhoto;
      Button btnPickPhoto = ViewBindings.findChildViewById(rootView, id);
      if (btnPickPhoto == null) {
        break missingId;
      }

      id = R.id.btnSubmitCard;
      Button btnSubmitCard = ViewBindings.findChildViewById(rootView, id);
      if (btnSubmitCard == null) {
        break missingId;
      }

      id = R.id.imgIdPreview;
      ImageView imgIdPreview = ViewBindings.findChildViewById(rootView, id);
      if (imgIdPreview == null) {
        break missingId;
      }

      id = R.id.inputCardNumber;
      EditText inputCardNumber = ViewBindings.findChildViewById(rootView, id);
      if (inputCardNumber == null) {
        break missingId;
      }

      id = R.id.inputOwner;
      EditText inputOwner = ViewBindings.findChildViewById(rootView, id);
      if (inputOwner == null) {
        break missingId;
      }

      id = R.id.txtPhoto;
      TextView txtPhoto = ViewBindings.findChildViewById(rootView, id);
      if (txtPhoto == null) {
        break missingId;
      }

      // This cast throws ClassCastException when bind gets a root that is not a LinearLayout, even
      // if every child was found.
      return new ActivityAddCardBinding((LinearLayout) rootView, btnPickPhoto, btnSubmitCard,
          imgIdPreview, inputCardNumber, inputOwner, txtPhoto);
    }
    // getResourceName gives the full package:type/entry form, so a missing photo label yields a
    // message ending in :id/txtPhoto.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
