/*
 * Wraps the item_raja_quote_card layout. inflate creates the tree and passes it to bind, which
 * finds five children by ID and keeps them in final fields. The card itself is the root
 * LinearLayout. When any child is absent, the first one missing is named in a NullPointerException
 * and no instance is made.
 */
package site.renvitor.trainticketmarket.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import site.renvitor.trainticketmarket.R;

public final class ItemRajaQuoteCardBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView imgRajaSelected;

  /**
   * Typed as a plain View, so a view of any class with this ID satisfies bind.
   */
  @NonNull
  public final View rajaQuoteAccent;

  /**
   * Refers to the same object as rootView, so rajaQuoteCard and getRoot return one view.
   */
  @NonNull
  public final LinearLayout rajaQuoteCard;

  @NonNull
  public final TextView txtRajaCabin;

  @NonNull
  public final TextView txtRajaExtra;

  @NonNull
  public final TextView txtRajaUnitPrice;

  private ItemRajaQuoteCardBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView imgRajaSelected, @NonNull View rajaQuoteAccent,
      @NonNull LinearLayout rajaQuoteCard, @NonNull TextView txtRajaCabin,
      @NonNull TextView txtRajaExtra, @NonNull TextView txtRajaUnitPrice) {
    this.rootView = rootView;
    this.imgRajaSelected = imgRajaSelected;
    this.rajaQuoteAccent = rajaQuoteAccent;
    this.rajaQuoteCard = rajaQuoteCard;
    this.txtRajaCabin = txtRajaCabin;
    this.txtRajaExtra = txtRajaExtra;
    this.txtRajaUnitPrice = txtRajaUnitPrice;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemRajaQuoteCardBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and nothing attached, so the root gets no layout parameters from a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemRajaQuoteCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout parameters during inflation; the view is added by hand when
    // attachToParent is true, and then parent must not be null, or addView throws a
    // NullPointerException.
    View root = inflater.inflate(R.layout.item_raja_quote_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemRajaQuoteCardBinding bind(@NonNull View rootView) {
    // Leaves the block with the ID of the first required view that is missing.
    int id;
    // Each lookup first records its ID in id, so a break leaves the missing ID there. For example,
    // if txtRajaExtra is absent, the block ends with id equal to R.id.txtRajaExtra and
    // txtRajaUnitPrice is not searched.
    missingId: {
      id = R.id.imgRajaSelected;
      ImageView imgRajaSelected = ViewBindings.findChildViewById(rootView, id);
      if (imgRajaSelected == null) {
        break missingId;
      }

      id = R.id.rajaQuoteAccent;
      View rajaQuoteAccent = ViewBindings.findChildViewById(rootView, id);
      if (rajaQuoteAccent == null) {
        break missingId;
      }

      // The card is the root view itself.
      LinearLayout rajaQuoteCard = (LinearLayout) rootView;

      // Nothing is looked up for the card, so id is not changed for it. The cast above already
      // throws ClassCastException for a root that is not a LinearLayout, before txtRajaCabin is
      // searched.
      id = R.id.txtRajaCabin;
      TextView txtRajaCabin = ViewBindings.findChildViewById(rootView, id);
      if (txtRajaCabin == null) {
        break missingId;
      }

      id = R.id.txtRajaExtra;
      TextView txtRajaExtra = ViewBindings.findChildViewById(rootView, id);
      if (txtRajaExtra == null) {
        break missingId;
      }

      id = R.id.txtRajaUnitPrice;
      TextView txtRajaUnitPrice = ViewBindings.findChildViewById(rootView, id);
      if (txtRajaUnitPrice == null) {
        break missingId;
      }

      return new ItemRajaQuoteCardBinding((LinearLayout) rootView, imgRajaSelected, rajaQuoteAccent,
          rajaQuoteCard, txtRajaCabin, txtRajaExtra, txtRajaUnitPrice);
    }
    // Reached only by a break; getResourceName turns the ID into a name of the form
    // package:id/entry for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
