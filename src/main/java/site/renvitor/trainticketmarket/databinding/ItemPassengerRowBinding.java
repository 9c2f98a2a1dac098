/*
 * Wraps the item_passenger_row layout. The root is created by inflate or passed in directly, and
 * bind looks up fourteen children by ID: text fields, a check box, a radio group with three
 * buttons, a title and a spinner. Each child is stored in a final public field on one instance.
 * The lookups run in a fixed order and stop at the first miss, which is reported as a
 * NullPointerException carrying that view's resource name. getRoot returns the same root, cast to
 * LinearLayout.
 */
package site.renvitor.trainticketmarket.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import site.renvitor.trainticketmarket.R;

public final class ItemPassengerRowBinding implements ViewBinding {
  /**
   * Holds the view given to bind, cast to LinearLayout, and is what getRoot returns.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Every public field is final and set only by the constructor, which bind reaches after all
   * fourteen lookups returned non-null, so none of them is null after construction.
   */
  @NonNull
  public final EditText paxBirthDate;

  @NonNull
  public final EditText paxBirthDay;

  @NonNull
  public final EditText paxBirthMonth;

  @NonNull
  public final EditText paxBirthYear;

  @NonNull
  public final EditText paxFirst;

  @NonNull
  public final CheckBox paxForeigner;

  /**
   * The three RadioButton fields and paxGenderGroup are found separately by ID; bind does not
   * check that the buttons sit inside the group.
   */
  @NonNull
  public final RadioButton paxGenderFemale;

  @NonNull
  public final RadioGroup paxGenderGroup;

  @NonNull
  public final RadioButton paxGenderMale;

  @NonNull
  public final RadioButton paxGenderUnset;

  @NonNull
  public final EditText paxLast;

  @NonNull
  public final EditText paxNational;

  @NonNull
  public final TextView paxTitle;

  @NonNull
  public final Spinner paxType;

  /**
   * Private, so bind is the only path to an instance and all fields are filled together.
   */
  private ItemPassengerRowBinding(@NonNull LinearLayout rootView, @NonNull EditText paxBirthDate,
      @NonNull EditText paxBirthDay, @NonNull EditText paxBirthMonth,
      @NonNull EditText paxBirthYear, @NonNull EditText paxFirst, @NonNull CheckBox paxForeigner,
      @NonNull RadioButton paxGenderFemale, @NonNull RadioGroup paxGenderGroup,
      @NonNull RadioButton paxGenderMale, @NonNull RadioButton paxGenderUnset,
      @NonNull EditText paxLast, @NonNull EditText paxNational, @NonNull TextView paxTitle,
      @NonNull Spinner paxType) {
    this.rootView = rootView;
    this.paxBirthDate = paxBirthDate;
    this.paxBirthDay = paxBirthDay;
    this.paxBirthMonth = paxBirthMonth;
    this.paxBirthYear = paxBirthYear;
    this.paxFirst = paxFirst;
    this.paxForeigner = paxForeigner;
    this.paxGenderFemale = paxGenderFemale;
    this.paxGenderGroup = paxGenderGroup;
    this.paxGenderMale = paxGenderMale;
    this.paxGenderUnset = paxGenderUnset;
    this.paxLast = paxLast;
    this.paxNational = paxNational;
    this.paxTitle = paxTitle;
    this.paxType = paxType;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemPassengerRowBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent and no attaching, so the root gets no layout parameters from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemPassengerRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed with attach set to false so the inflater can create matching layout
    // parameters, and the view is added afterwards only when attachToParent is true. In that case
    // parent must be non-null, or addView throws a NullPointerException.
    View root = inflater.inflate(R.layout.item_passenger_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemPassengerRowBinding bind(@NonNull View rootView) {
    // Leaves the block with the ID of the first required view that is missing.
    int id;
    // id is set just before each lookup, so after a break it names the missing view. For example,
    // if paxLast is absent, ten lookups succeed, the block is left with id equal to R.id.paxLast,
    // and paxNational, paxTitle and paxType are never searched.
    missingId: {
      id = R.id.paxBirthDate;
      EditText paxBirthDate = ViewBindings.findChildViewById(rootView, id);
      if (paxBirthDate == null) {
        break missingId;
      }

      id = R.id.paxBirthDay;
      EditText paxBirthDay = ViewBindings.findChildViewById(rootView, id);
      if (paxBirthDay == null) {
        break missingId;
      }

      id = R.id.paxBirthMonth;
      EditText paxBirthMonth = ViewBindings.findChildViewById(rootView, id);
      if (paxBirthMonth == null) {
        break missingId;
      }

      id = R.id.paxBirthYear;
      EditText paxBirthYear = ViewBindings.findChildViewById(rootView, id);
      if (paxBirthYear == null) {
        break missingId;
      }

      id = R.id.paxFirst;
      EditText paxFirst = ViewBindings.findChildViewById(rootView, id);
      if (paxFirst == null) {
        break missingId;
      }

      id = R.id.paxForeigner;
      CheckBox paxForeigner = ViewBindings.findChildViewById(rootView, id);
      if (paxForeigner == null) {
        break missingId;
      }

      id = R.id.paxGenderFemale;
      RadioButton paxGenderFemale = ViewBindings.findChildViewById(rootView, id);
      if (paxGenderFemale == null) {
        break missingId;
      }

      // The group is searched between the female and male buttons. A layout missing both
      // paxGenderGroup and paxGenderMale is therefore reported as missing the group.
      id = R.id.paxGenderGroup;
      RadioGroup paxGenderGroup = ViewBindings.findChildViewById(rootView, id);
      if (paxGenderGroup == null) {
        break missingId;
      }

      id = R.id.paxGenderMale;
      RadioButton paxGenderMale = ViewBindings.findChildViewById(rootView, id);
      if (paxGenderMale == null) {
        break missingId;
      }

      id = R.id.paxGenderUnset;
      RadioButton paxGenderUnset = ViewBindings.findChildViewById(rootView, id);
      if (paxGenderUnset == null) {
        break missingId;
      }

      id = R.id.paxLast;
      EditText paxLast = ViewBindings.findChildViewById(rootView, id);
      if (paxLast == null) {
        break missingId;
      }

      id = R.id.paxNational;
      EditText paxNational = ViewBindings.findChildViewById(rootView, id);
      if (paxNational == null) {
        break missingId;
      }

      id = R.id.paxTitle;
      TextView paxTitle = ViewBindings.findChildViewById(rootView, id);
      if (paxTitle == null) {
        break missingId;
      }

      id = R.id.paxType;
      Spinner paxType = ViewBindings.findChildViewById(rootView, id);
      if (paxType == null) {
        break missingId;
      }

      // The root is cast to LinearLayout only here, after every child has been found, so a root of
      // another type throws ClassCastException instead of the missing-view error.
      return new ItemPassengerRowBinding((LinearLayout) rootView, paxBirthDate, paxBirthDay,
          paxBirthMonth, paxBirthYear, paxFirst, paxForeigner, paxGenderFemale, paxGenderGroup,
          paxGenderMale, paxGenderUnset, paxLast, paxNational, paxTitle, paxType);
    }
    // Reached only by a break; getResourceName turns the ID into a name of the form
    // package:id/entry so the message shows which view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
