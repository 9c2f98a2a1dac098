/*
 * Wraps the item_market_row layout. The inflate overloads build the view tree and pass its root to
 * bind, which finds each required child by ID and keeps it in a final public field, so callers
 * reach every widget without searching again. The root is taken as a LinearLayout and returned by
 * getRoot. An instance exists only when all eleven children were found; otherwise bind throws a
 * NullPointerException naming the first ID it could not find.
 */
package site.renvitor.trainticketmarket.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import site.renvitor.trainticketmarket.R;

public final class ItemMarketRowBinding implements ViewBinding {
  /**
   * Same object as the view given to bind, narrowed by a cast; getRoot hands it back unchanged.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Each public view field is final and set once in the constructor, and bind calls the
   * constructor only after every lookup returned non-null, so none of these fields is null on a
   * live instance.
   */
  @NonNull
  public final Button btnRowPay;

  @NonNull
  public final Button btnRowReceipt;

  @NonNull
  public final LinearLayout rowPayActions;

  @NonNull
  public final TextView txtAmount;

  @NonNull
  public final TextView txtDest;

  @NonNull
  public final TextView txtHurryBadge;

  @NonNull
  public final TextView txtMeta;

  @NonNull
  public final TextView txtOrigin;

  @NonNull
  public final TextView txtRouteLine;

  @NonNull
  public final TextView txtStatus;

  @NonNull
  public final TextView txtStatusChip;

  /**
   * Private, so instances come only from bind, either directly or through the inflate overloads.
   */
  private ItemMarketRowBinding(@NonNull LinearLayout rootView, @NonNull Button btnRowPay,
      @NonNull Button btnRowReceipt, @NonNull LinearLayout rowPayActions,
      @NonNull TextView txtAmount, @NonNull TextView txtDest, @NonNull TextView txtHurryBadge,
      @NonNull TextView txtMeta, @NonNull TextView txtOrigin, @NonNull TextView txtRouteLine,
      @NonNull TextView txtStatus, @NonNull TextView txtStatusChip) {
    this.rootView = rootView;
    this.btnRowPay = btnRowPay;
    this.btnRowReceipt = btnRowReceipt;
    this.rowPayActions = rowPayActions;
    this.txtAmount = txtAmount;
    this.txtDest = txtDest;
    this.txtHurryBadge = txtHurryBadge;
    this.txtMeta = txtMeta;
    this.txtOrigin = txtOrigin;
    this.txtRouteLine = txtRouteLine;
    this.txtStatus = txtStatus;
    this.txtStatusChip = txtStatusChip;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemMarketRowBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and nothing attached, so the root gets no layout parameters from a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemMarketRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach set to false lets the inflater build layout parameters suited to
    // the parent without adding the view; the view is added by hand only when asked. When
    // attachToParent is true, parent must not be null, or addView throws a NullPointerException.
    View root = inflater.inflate(R.layout.item_market_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemMarketRowBinding bind(@NonNull View rootView) {
    // Leaves the block with the ID of the first required view that is missing.
    int id;
    // Each step writes the ID into id before its lookup, so a break leaves id holding the ID that
    // was not found. For example, if txtMeta is absent, six lookups succeed, the block ends with
    // id equal to R.id.txtMeta, and the four later views are never searched.
    missingId: {
      id = R.id.btnRowPay;
      Button btnRowPay = ViewBindings.findChildViewById(rootView, id);
      if (btnRowPay == null) {
        break missingId;
      }

      id = R.id.btnRowReceipt;
      Button btnRowReceipt = ViewBindings.findChildViewById(rootView, id);
      if (btnRowReceipt == null) {
        break missingId;
      }

      id = R.id.rowPayActions;
      LinearLayout rowPayActions = ViewBindings.findChildViewById(rootView, id);
      if (rowPayActions == null) {
        break missingId;
      }

      id = R.id.txtAmount;
      TextView txtAmount = ViewBindings.findChildViewById(rootView, id);
      if (txtAmount == null) {
        break missingId;
      }

      id = R.id.txtDest;
      TextView txtDest = ViewBindings.findChildViewById(rootView, id);
      if (txtDest == null) {
        break missingId;
      }

      id = R.id.txtHurryBadge;
      TextView txtHurryBadge = ViewBindings.findChildViewById(rootView, id);
      if (txtHurryBadge == null) {
        break missingId;
      }

      id = R.id.txtMeta;
      TextView txtMeta = ViewBindings.findChildViewById(rootView, id);
      if (txtMeta == null) {
        break missingId;
      }

      id = R.id.txtOrigin;
      TextView txtOrigin = ViewBindings.findChildViewById(rootView, id);
      if (txtOrigin == null) {
        break missingId;
      }

      id = R.id.txtRouteLine;
      TextView txtRouteLine = ViewBindings.findChildViewById(rootView, id);
      if (txtRouteLine == null) {
        break missingId;
      }

      id = R.id.txtStatus;
      TextView txtStatus = ViewBindings.findChildViewById(rootView, id);
      if (txtStatus == null) {
        break missingId;
      }

      id = R.id.txtStatusChip;
      TextView txtStatusChip = ViewBindings.findChildViewById(rootView, id);
      if (txtStatusChip == null) {
        break missingId;
      }

      // Casts the root to LinearLayout; a root of any other type throws ClassCastException here
      // even though every child was found.
      return new ItemMarketRowBinding((LinearLayout) rootView, btnRowPay, btnRowReceipt,
          rowPayActions, txtAmount, txtDest, txtHurryBadge, txtMeta, txtOrigin, txtRouteLine,
          txtStatus, txtStatusChip);
    }
    // Reached only through a break; getResourceName turns the numeric ID into a readable name of
    // the form package:id/entry for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
