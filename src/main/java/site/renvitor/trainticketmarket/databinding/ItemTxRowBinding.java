/*
 * Wraps the item_tx_row layout. bind finds four text views under a LinearLayout root and keeps
 * them in final fields; inflate builds that root first. A missing view stops construction with a
 * NullPointerException that names its ID.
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

public final class ItemTxRowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Set once by the constructor, which bind calls only after all four lookups succeed, so these
   * fields are never null on an instance.
   */
  @NonNull
  public final TextView txtTxAmount;

  @NonNull
  public final TextView txtTxDate;

  @NonNull
  public final TextView txtTxNote;

  @NonNull
  public final TextView txtTxTitle;

  private ItemTxRowBinding(@NonNull LinearLayout rootView, @NonNull TextView txtTxAmount,
      @NonNull TextView txtTxDate, @NonNull TextView txtTxNote, @NonNull TextView txtTxTitle) {
    this.rootView = rootView;
    this.txtTxAmount = txtTxAmount;
    this.txtTxDate = txtTxDate;
    this.txtTxNote = txtTxNote;
    this.txtTxTitle = txtTxTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemTxRowBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and nothing attached, so the root gets no layout parameters from a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemTxRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout parameters, and the view is attached by hand only when asked. In
    // that case parent must be non-null, or addView throws a NullPointerException.
    View root = inflater.inflate(R.layout.item_tx_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemTxRowBinding bind(@NonNull View rootView) {
    // Leaves the block with the ID of the first required view that is missing.
    int id;
    // For example, if txtTxNote is absent, the first two lookups succeed, id is left at
    // R.id.txtTxNote, and txtTxTitle is never searched.
    missingId: {
      id = R.id.txtTxAmount;
      TextView txtTxAmount = ViewBindings.findChildViewById(rootView, id);
      if (txtTxAmount == null) {
        break missingId;
      }

      id = R.id.txtTxDate;
      TextView txtTxDate = ViewBindings.findChildViewById(rootView, id);
      if (txtTxDate == null) {
        break missingId;
      }

      id = R.id.txtTxNote;
      TextView txtTxNote = ViewBindings.findChildViewById(rootView, id);
      if (txtTxNote == null) {
        break missingId;
      }

      id = R.id.txtTxTitle;
      TextView txtTxTitle = ViewBindings.findChildViewById(rootView, id);
      if (txtTxTitle == null) {
        break missingId;
      }

      return new ItemTxRowBinding((LinearLayout) rootView, txtTxAmount, txtTxDate, txtTxNote,
          txtTxTitle);
    }
    // Reached only through a break; getResourceName turns the ID into a name of the form
    // package:id/entry for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
