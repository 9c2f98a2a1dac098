/*
 * Binds the dialog layout R.layout.dialog_raja_quote_picker to typed, non-null view references,
 * following the same inflate, bind and constructor path as the other binding. inflate inflates
 * without attaching, optionally adds the root to a parent, and calls bind. bind looks up each
 * child by ID, stops at the first one missing and throws with its name. rajaQuoteRoot is not
 * looked up at all: it is the root view itself, so it and getRoot refer to the same LinearLayout.
 */
package site.renvitor.trainticketmarket.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import site.renvitor.trainticketmarket.R;

/**
 * Instances come only from bind; the private constructor receives views already checked for null.
 */
public final class DialogRajaQuotePickerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout rajaCeilingBox;

  @NonNull
  public final LinearLayout rajaMetaRow;

  @NonNull
  public final LinearLayout rajaQuoteList;

  /**
   * Holds the same object as rootView, because bind assigns the cast root here instead of
   * searching for a child.
   */
  @NonNull
  public final LinearLayout rajaQuoteRoot;

  /**
   * Typed ScrollView, unlike the other containers, so a view of another type with this ID fails
   * the lookup's cast.
   */
  @NonNull
  public final ScrollView rajaQuoteScroll;

  @NonNull
  public final LinearLayout rajaRangeBox;

  @NonNull
  public final TextView txtRajaCeilingValue;

  @NonNull
  public final TextView txtRajaPickerHint;

  @NonNull
  public final TextView txtRajaRangeValue;

  private DialogRajaQuotePickerBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout rajaCeilingBox, @NonNull LinearLayout rajaMetaRow,
      @NonNull LinearLayout rajaQuoteList, @NonNull LinearLayout rajaQuoteRoot,
      @NonNull ScrollView rajaQuoteScroll, @NonNull LinearLayout rajaRangeBox,
      @NonNull TextView txtRajaCeilingValue, @NonNull TextView txtRajaPickerHint,
      @NonNull TextView txtRajaRangeValue) {
    this.rootView = rootView;
    this.rajaCeilingBox = rajaCeilingBox;
    this.rajaMetaRow = rajaMetaRow;
    this.rajaQuoteList = rajaQuoteList;
    this.rajaQuoteRoot = rajaQuoteRoot;
    this.rajaQuoteScroll = rajaQuoteScroll;
    this.rajaRangeBox = rajaRangeBox;
    this.txtRajaCeilingValue = txtRajaCeilingValue;
    this.txtRajaPickerHint = txtRajaPickerHint;
    this.txtRajaRangeValue = txtRajaRangeValue;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogRajaQuotePickerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogRajaQuotePickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so that the inflated root, not the parent, is returned and bound; a
    // non-null parent still supplies layout params.
    View root = inflater.inflate(R.layout.dialog_raja_quote_picker, parent, false);
    if (attachToParent) {
      // Only safe with a non-null parent, since addView is called on it directly.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogRajaQuotePickerBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing child view; its ID is reported below.
    int id;
    // id holds the ID of the lookup in progress, so a break leaves it naming the missing view for
    // the message below.
    missingId: {
      id = R.id.rajaCeilingBox;
      LinearLayout rajaCeilingBox = ViewBindings.findChildViewById(rootView, id);
      if (rajaCeilingBox == null) {
        break missingId;
      }

      id = R.id.rajaMetaRow;
      LinearLayout rajaMetaRow = ViewBindings.findChildViewById(rootView, id);
      if (rajaMetaRow == null) {
        break missingId;
      }

      id = R.id.rajaQuoteList;
      LinearLayout rajaQuoteList = ViewBindings.findChildViewById(rootView, id);
      if (rajaQuoteList == null) {
        break missingId;
      }

      // No lookup or null check here: findChildViewById searches only below the root, so the
      // root's own ID could never be found that way. A root that is not a LinearLayout fails with
      // ClassCastException at this cast, before the remaining lookups run.
      LinearLayout rajaQuoteRoot = (LinearLayout) rootView;

      id = R.id.rajaQuoteScroll;
      ScrollView rajaQuoteScroll = ViewBindings.findChildViewById(rootView, id);
      if (rajaQuoteScroll == null) {
        break missingId;
      }

      id = R.id.rajaRangeBox;
      LinearLayout rajaRangeBox = ViewBindings.findChildViewById(rootView, id);
      if (rajaRangeBox == null) {
        break missingId;
      }

      id = R.id.txtRajaCeilingValue;
      TextView txtRajaCeilingValue = ViewBindings.findChildViewById(rootView, id);
      if (txtRajaCeilingValue == null) {
        break missingId;
      }

      id = R.id.txtRajaPickerHint;
      TextView txtRajaPickerHint = ViewBindings.findChildViewById(rootView, id);
      if (txtRajaPickerHint == null) {
        break missingId;
      }

      id = R.id.txtRajaRangeValue;
      TextView txtRajaRangeValue = ViewBindings.findChildViewById(rootView, id);
      if (txtRajaRangeValue == null) {
        break missingId;
      }

      // The cast root is passed twice, once as rootView and once as rajaQuoteRoot, matching the
      // constructor's parameter order.
      return new DialogRajaQuotePickerBinding((LinearLayout) rootView, rajaCeilingBox, rajaMetaRow,
          rajaQuoteList, rajaQuoteRoot, rajaQuoteScroll, rajaRangeBox, txtRajaCeilingValue,
          txtRajaPickerHint, txtRajaRangeValue);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // Only the first missing ID in lookup order is reported, for example
    // "site.renvitor.trainticketmarket:id/rajaQuoteList".
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
