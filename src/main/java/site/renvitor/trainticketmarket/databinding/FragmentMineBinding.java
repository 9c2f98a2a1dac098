/*
 * Binds the fragment_mine layout (a LinearLayout root, a ListView and a TextView) to final fields;
 * inflate builds the layout and hands its root to bind, which finds both children or throws a
 * NullPointerException naming the first one missing.
 */
package site.renvitor.trainticketmarket.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import site.renvitor.trainticketmarket.R;

public final class FragmentMineBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ListView listMine;

  @NonNull
  public final TextView txtMineTitle;

  private FragmentMineBinding(@NonNull LinearLayout rootView, @NonNull ListView listMine,
      @NonNull TextView txtMineTitle) {
    this.rootView = rootView;
    this.listMine = listMine;
    this.txtMineTitle = txtMineTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMineBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMineBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates against parent without attaching, so the returned view is the layout root, and adds
    // it afterwards only when asked; in that case parent must be non-null.
    View root = inflater.inflate(R.layout.fragment_mine, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMineBinding bind(@NonNull View rootView) {
    int id;
    // listMine is checked before txtMineTitle, so if both are absent the message names listMine.
    missingId: {
      id = R.id.listMine;
      ListView listMine = ViewBindings.findChildViewById(rootView, id);
      if (listMine == null) {
        break missingId;
      }

      id = R.id.txtMineTitle;
      TextView txtMineTitle = ViewBindings.findChildViewById(rootView, id);
      if (txtMineTitle == null) {
        break missingId;
      }

      // The cast to LinearLayout comes last and throws ClassCastException if the layout root is
      // another type.
      return new FragmentMineBinding((LinearLayout) rootView, listMine, txtMineTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
