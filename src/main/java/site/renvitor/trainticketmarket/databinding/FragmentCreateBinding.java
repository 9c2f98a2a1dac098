/*
 * Binds the fragment_create layout to typed fields. Either inflate method inflates the layout and
 * passes its root to bind. bind looks up each required child view by id and hands all of them,
 * with the root cast to ScrollView, to the private constructor, which stores them in public final
 * fields. Callers then reach the controls through those fields and the root through getRoot. If
 * any id is not found, bind stops at that id and throws a NullPointerException that names it, so a
 * layout that drops one of these views fails at binding time rather than on first use.
 */
package site.renvitor.trainticketmarket.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import site.renvitor.trainticketmarket.R;

/** fragment_create 布局的 ViewBinding 类。 */
public final class FragmentCreateBinding implements ViewBinding {
  /** 当前布局文件对应的根视图对象。 */
  @NonNull
  private final ScrollView rootView;

  /** 减少成人人数的按钮。 */
  @NonNull
  public final Button btnAdultMinus;

  /** 增加成人人数的按钮。 */
  @NonNull
  public final Button btnAdultPlus;

  /** 查询价格的按钮。 */
  @NonNull
  public final MaterialButton btnCheckPrice;

  /** 减少儿童人数的按钮。 */
  @NonNull
  public final Button btnChildMinus;

  /** 增加儿童人数的按钮。 */
  @NonNull
  public final Button btnChildPlus;

  /** 清除已选收据图片的按钮。 */
  @NonNull
  public final Button btnClearReceipt;

  /** 选择收据图片的按钮。 */
  @NonNull
  public final Button btnPickReceipt;

  /** 提交请求的按钮。 */
  @NonNull
  public final Button btnSubmitRequest;

  /** 交换出发和到达站的按钮。 */
  @NonNull
  public final Button btnSwap;

  /**
   * Bound from R.id.cabin2. cabin2, cabin4, cabin6, cabinAll, cabinHall and cabinPrivate are six
   * independent CheckBox fields with no group in this class, so nothing here stops several of them
   * from being checked at once.
   */
  @NonNull
  public final CheckBox cabin2;

  @NonNull
  public final CheckBox cabin4;

  @NonNull
  public final CheckBox cabin6;

  @NonNull
  public final CheckBox cabinAll;

  @NonNull
  public final CheckBox cabinHall;

  @NonNull
  public final CheckBox cabinPrivate;

  /**
   * chkHurry and chkVeryHurry are separate CheckBox views, so this class does not keep them
   * mutually exclusive either.
   */
  @NonNull
  public final CheckBox chkHurry;

  @NonNull
  public final CheckBox chkVeryHurry;

  /**
   * Only the container is bound, so any child views added to it at runtime get no field in this
   * binding.
   */
  @NonNull
  public final LinearLayout dayStrip;

  /**
   * bind only checks that this RadioButton exists somewhere below the root, not that it sits
   * inside genderCabinGroup.
   */
  @NonNull
  public final RadioButton gcFamily;

  @NonNull
  public final RadioButton gcMen;

  @NonNull
  public final RadioButton gcWomen;

  @NonNull
  public final RadioGroup genderCabinGroup;

  @NonNull
  public final ImageView imgReceipt;

  @NonNull
  public final AutoCompleteTextView inputDest;

  @NonNull
  public final EditText inputNotes;

  @NonNull
  public final AutoCompleteTextView inputOrigin;

  @NonNull
  public final EditText inputPriceMax;

  @NonNull
  public final EditText inputPriceMin;

  /**
   * Like dayStrip, only the LinearLayout container is bound, and any rows placed in it are reached
   * through the container itself.
   */
  @NonNull
  public final LinearLayout passengerRows;

  /**
   * payCard and payWallet are looked up by their own ids, separately from payMethodGroup, so the
   * binding does not prove that they belong to that group.
   */
  @NonNull
  public final RadioButton payCard;

  @NonNull
  public final RadioGroup payMethodGroup;

  @NonNull
  public final RadioButton payWallet;

  /** 价格报价列表的容器。 */
  @NonNull
  public final LinearLayout priceQuotes;

  /**
   * Bound as a plain LinearLayout; imgReceipt and txtReceipt have their own fields, whether or not
   * they are nested inside it.
   */
  @NonNull
  public final LinearLayout receiptBox;

  /** 当前已选成人人数的文本显示区域。 */
  @NonNull
  public final TextView txtAdults;

  @NonNull
  public final TextView txtCabinAllHint;

  @NonNull
  public final TextView txtCardPayHint;

  @NonNull
  public final TextView txtChildren;

  /** 创建请求时的消息提示区。 */
  @NonNull
  public final TextView txtCreateMsg;

  @NonNull
  public final TextView txtFeePreview;

  @NonNull
  public final TextView txtForeignerHint;

  @NonNull
  public final TextView txtGenderCabinWarn;

  @NonNull
  public final TextView txtGoDate;

  @NonNull
  public final TextView txtPriceMaxWords;

  @NonNull
  public final TextView txtPriceMinWords;

  /** 价格查询的消息显示区域。 */
  @NonNull
  public final TextView txtPriceMsg;

  @NonNull
  public final TextView txtReceipt;

  @NonNull
  public final TextView txtSelectedPrice;

  @NonNull
  public final TextView txtWalletPayHint;

  /**
   * Only bind calls this private constructor, after every lookup has returned non-null, so the
   * constructor itself does no null checks. Its parameter order must match the argument order of
   * the call in bind exactly.
   */
  private FragmentCreateBinding(@NonNull ScrollView rootView, @NonNull Button btnAdultMinus,
      @NonNull Button btnAdultPlus, @NonNull MaterialButton btnCheckPrice,
      @NonNull Button btnChildMinus, @NonNull Button btnChildPlus,
      @NonNull Button btnClearReceipt, @NonNull Button btnPickReceipt,
      @NonNull Button btnSubmitRequest, @NonNull Button btnSwap, @NonNull CheckBox cabin2,
      @NonNull CheckBox cabin4, @NonNull CheckBox cabin6, @NonNull CheckBox cabinAll,
      @NonNull CheckBox cabinHall, @NonNull CheckBox cabinPrivate, @NonNull CheckBox chkHurry,
      @NonNull CheckBox chkVeryHurry, @NonNull LinearLayout dayStrip, @NonNull RadioButton gcFamily,
      @NonNull RadioButton gcMen, @NonNull RadioButton gcWomen,
      @NonNull RadioGroup genderCabinGroup, @NonNull ImageView imgReceipt,
      @NonNull AutoCompleteTextView inputDest, @NonNull EditText inputNotes,
      @NonNull AutoCompleteTextView inputOrigin, @NonNull EditText inputPriceMax,
      @NonNull EditText inputPriceMin, @NonNull LinearLayout passengerRows,
      @NonNull RadioButton payCard, @NonNull RadioGroup payMethodGroup,
      @NonNull RadioButton payWallet, @NonNull LinearLayout priceQuotes,
      @NonNull LinearLayout receiptBox, @NonNull TextView txtAdults,
      @NonNull TextView txtCabinAllHint, @NonNull TextView txtCardPayHint,
      @NonNull TextView txtChildren, @NonNull TextView txtCreateMsg, @NonNull TextView txtFeePreview,
      @NonNull TextView txtForeignerHint, @NonNull TextView txtGenderCabinWarn,
      @NonNull TextView txtGoDate, @NonNull TextView txtPriceMaxWords,
      @NonNull TextView txtPriceMinWords, @NonNull TextView txtPriceMsg,
      @NonNull TextView txtReceipt, @NonNull TextView txtSelectedPrice,
      @NonNull TextView txtWalletPayHint) {
    // Each field holds a reference to the view inside the inflated tree, not a copy, so changes
    // made through a field show on screen.
    this.rootView = rootView;
    this.btnAdultMinus = btnAdultMinus;
    this.btnAdultPlus = btnAdultPlus;
    this.btnCheckPrice = btnCheckPrice;
    this.btnChildMinus = btnChildMinus;
    this.btnChildPlus = btnChildPlus;
    this.btnClearReceipt = btnClearReceipt;
    this.btnPickReceipt = btnPickReceipt;
    this.btnSubmitRequest = btnSubmitRequest;
    this.btnSwap = btnSwap;
    this.cabin2 = cabin2;
    this.cabin4 = cabin4;
    this.cabin6 = cabin6;
    this.cabinAll = cabinAll;
    this.cabinHall = cabinHall;
    this.cabinPrivate = cabinPrivate;
    this.chkHurry = chkHurry;
    this.chkVeryHurry = chkVeryHurry;
    this.dayStrip = dayStrip;
    this.gcFamily = gcFamily;
    this.gcMen = gcMen;
    this.gcWomen = gcWomen;
    this.genderCabinGroup = genderCabinGroup;
    this.imgReceipt = imgReceipt;
    this.inputDest = inputDest;
    this.inputNotes = inputNotes;
    this.inputOrigin = inputOrigin;
    this.inputPriceMax = inputPriceMax;
    this.inputPriceMin = inputPriceMin;
    this.passengerRows = passengerRows;
    this.payCard = payCard;
    this.payMethodGroup = payMethodGroup;
    this.payWallet = payWallet;
    this.priceQuotes = priceQuotes;
    this.receiptBox = receiptBox;
    this.txtAdults = txtAdults;
    this.txtCabinAllHint = txtCabinAllHint;
    this.txtCardPayHint = txtCardPayHint;
    this.txtChildren = txtChildren;
    this.txtCreateMsg = txtCreateMsg;
    this.txtFeePreview = txtFeePreview;
    this.txtForeignerHint = txtForeignerHint;
    this.txtGenderCabinWarn = txtGenderCabinWarn;
    this.txtGoDate = txtGoDate;
    this.txtPriceMaxWords = txtPriceMaxWords;
    this.txtPriceMinWords = txtPriceMinWords;
    this.txtPriceMsg = txtPriceMsg;
    this.txtReceipt = txtReceipt;
    this.txtSelectedPrice = txtSelectedPrice;
    this.txtWalletPayHint = txtWalletPayHint;
  }

  /**
   * Narrows the return type of ViewBinding.getRoot from View to ScrollView, which bind guarantees
   * by its cast.
   */
  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * Passes a null parent and false, so the inflater has no parent from which to build layout
   * params for the root, and the root element's layout_ attributes are not applied.
   */
  @NonNull
  public static FragmentCreateBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Precondition: parent must be non-null whenever attachToParent is true, because a null parent
   * reaches parent.addView and throws a NullPointerException.
   */
  @NonNull
  public static FragmentCreateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attach set to false while still passing parent, so the inflater can
    // build layout params from it. This way the call returns the layout's own root rather than the
    // parent, which bind needs.
    View root = inflater.inflate(R.layout.fragment_create, parent, false);
    // The root is attached by hand after inflating. With attachToParent true, the returned binding
    // still wraps the layout root, not the parent.
    if (attachToParent) {
      parent.addView(root);
    }
    // Both inflate paths end here, so every binding goes through the same id checks.
    return bind(root);
  }

  /**
   * Fails fast: the first absent id ends the lookups, and only that id is reported, even if later
   * ones are also missing.
   */
  @NonNull
  public static FragmentCreateBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Each null check breaks out of this labeled block with id still set to the view just looked
    // up. This skips the constructor and lands on the error path after the block.
    missingId: {
      // id is set before each lookup so that, after a break, it names the view that was not found.
      id = R.id.btnAdultMinus;
      // findChildViewById searches the children of rootView, not rootView itself. Its generic
      // result is cast to Button on assignment, so a view of an incompatible class under this id
      // throws ClassCastException here rather than returning null.
      Button btnAdultMinus = ViewBindings.findChildViewById(rootView, id);
      if (btnAdultMinus == null) {
        break missingId;
      }

      id = R.id.btnAdultPlus;
      Button btnAdultPlus = ViewBindings.findChildViewById(rootView, id);
      if (btnAdultPlus == null) {
        break missingId;
      }

      // Declared as MaterialButton, so this id must refer to that class or a subclass, unlike the
      // plain Button lookups around it.
      id = R.id.btnCheckPrice;
      MaterialButton btnCheckPrice = ViewBindings.findChildViewById(rootView, id);
      if (btnCheckPrice == null) {
        break missingId;
      }

      id = R.id.btnChildMinus;
      Button btnChildMinus = ViewBindings.findChildViewById(rootView, id);
      if (btnChildMinus == null) {
        break missingId;
      }

      id = R.id.btnChildPlus;
      Button btnChildPlus = ViewBindings.findChildViewById(rootView, id);
      if (btnChildPlus == null) {
        break missingId;
      }

      id = R.id.btnClearReceipt;
      Button btnClearReceipt = ViewBindings.findChildViewById(rootView, id);
      if (btnClearReceipt == null) {
        break missingId;
      }

      id = R.id.btnPickReceipt;
      Button btnPickReceipt = ViewBindings.findChildViewById(rootView, id);
      if (btnPickReceipt == null) {
        break missingId;
      }

      id = R.id.btnSubmitRequest;
      Button btnSubmitRequest = ViewBindings.findChildViewById(rootView, id);
      if (btnSubmitRequest == null) {
        break missingId;
      }

      id = R.id.btnSwap;
      Button btnSwap = ViewBindings.findChildViewById(rootView, id);
      if (btnSwap == null) {
        break missingId;
      }

      // Lookups run in the same order as the fields are declared. When several ids are missing,
      // the one reported is the first in this order.
      id = R.id.cabin2;
      CheckBox cabin2 = ViewBindings.findChildViewById(rootView, id);
      if (cabin2 == null) {
        break missingId;
      }

      id = R.id.cabin4;
      CheckBox cabin4 = ViewBindings.findChildViewById(rootView, id);
      if (cabin4 == null) {
        break missingId;
      }

      id = R.id.cabin6;
      CheckBox cabin6 = ViewBindings.findChildViewById(rootView, id);
      if (cabin6 == null) {
        break missingId;
      }

      id = R.id.cabinAll;
      CheckBox cabinAll = ViewBindings.findChildViewById(rootView, id);
      if (cabinAll == null) {
        break missingId;
      }

      id = R.id.cabinHall;
      CheckBox cabinHall = ViewBindings.findChildViewById(rootView, id);
      if (cabinHall == null) {
        break missingId;
      }

      id = R.id.cabinPrivate;
      CheckBox cabinPrivate = ViewBindings.findChildViewById(rootView, id);
      if (cabinPrivate == null) {
        break missingId;
      }

      id = R.id.chkHurry;
      CheckBox chkHurry = ViewBindings.findChildViewById(rootView, id);
      if (chkHurry == null) {
        break missingId;
      }

      id = R.id.chkVeryHurry;
      CheckBox chkVeryHurry = ViewBindings.findChildViewById(rootView, id);
      if (chkVeryHurry == null) {
        break missingId;
      }

      id = R.id.dayStrip;
      LinearLayout dayStrip = ViewBindings.findChildViewById(rootView, id);
      if (dayStrip == null) {
        break missingId;
      }

      id = R.id.gcFamily;
      RadioButton gcFamily = ViewBindings.findChildViewById(rootView, id);
      if (gcFamily == null) {
        break missingId;
      }

      id = R.id.gcMen;
      RadioButton gcMen = ViewBindings.findChildViewById(rootView, id);
      if (gcMen == null) {
        break missingId;
      }

      id = R.id.gcWomen;
      RadioButton gcWomen = ViewBindings.findChildViewById(rootView, id);
      if (gcWomen == null) {
        break missingId;
      }

      // The RadioGroup is checked only for presence, like its buttons above; no checked state is
      // read or set during binding.
      id = R.id.genderCabinGroup;
      RadioGroup genderCabinGroup = ViewBindings.findChildViewById(rootView, id);
      if (genderCabinGroup == null) {
        break missingId;
      }

      id = R.id.imgReceipt;
      ImageView imgReceipt = ViewBindings.findChildViewById(rootView, id);
      if (imgReceipt == null) {
        break missingId;
      }

      // Declared as AutoCompleteTextView rather than EditText, so a plain EditText under this id
      // would fail the cast.
      id = R.id.inputDest;
      AutoCompleteTextView inputDest = ViewBindings.findChildViewById(rootView, id);
      if (inputDest == null) {
        break missingId;
      }

      id = R.id.inputNotes;
      EditText inputNotes = ViewBindings.findChildViewById(rootView, id);
      if (inputNotes == null) {
        break missingId;
      }

      id = R.id.inputOrigin;
      AutoCompleteTextView inputOrigin = ViewBindings.findChildViewById(rootView, id);
      if (inputOrigin == null) {
        break missingId;
      }

      id = R.id.inputPriceMax;
      EditText inputPriceMax = ViewBindings.findChildViewById(rootView, id);
      if (inputPriceMax == null) {
        break missingId;
      }

      id = R.id.inputPriceMin;
      EditText inputPriceMin = ViewBindings.findChildViewById(rootView, id);
      if (inputPriceMin == null) {
        break missingId;
      }

      // Same presence check as for dayStrip. A LinearLayout that exists but is empty passes, since
      // bind does not count children.
      id = R.id.passengerRows;
      LinearLayout passengerRows = ViewBindings.findChildViewById(rootView, id);
      if (passengerRows == null) {
        break missingId;
      }

      id = R.id.payCard;
      RadioButton payCard = ViewBindings.findChildViewById(rootView, id);
      if (payCard == null) {
        break missingId;
      }

      id = R.id.payMethodGroup;
      RadioGroup payMethodGroup = ViewBindings.findChildViewById(rootView, id);
      if (payMethodGroup == null) {
        break missingId;
      }

      id = R.id.payWallet;
      RadioButton payWallet = ViewBindings.findChildViewById(rootView, id);
      if (payWallet == null) {
        break missingId;
      }

      id = R.id.priceQuotes;
      LinearLayout priceQuotes = ViewBindings.findChildViewById(rootView, id);
      if (priceQuotes == null) {
        break missingId;
      }

      id = R.id.receiptBox;
      LinearLayout receiptBox = ViewBindings.findChildViewById(rootView, id);
      if (receiptBox == null) {
        break missingId;
      }

      // From here on every lookup is a TextView. Subclasses such as Button or EditText also
      // satisfy the cast.
      id = R.id.txtAdults;
      TextView txtAdults = ViewBindings.findChildViewById(rootView, id);
      if (txtAdults == null) {
        break missingId;
      }

      id = R.id.txtCabinAllHint;
      TextView txtCabinAllHint = ViewBindings.findChildViewById(rootView, id);
      if (txtCabinAllHint == null) {
        break missingId;
      }

      id = R.id.txtCardPayHint;
      TextView txtCardPayHint = ViewBindings.findChildViewById(rootView, id);
      if (txtCardPayHint == null) {
        break missingId;
      }

      id = R.id.txtChildren;
      TextView txtChildren = ViewBindings.findChildViewById(rootView, id);
      if (txtChildren == null) {
        break missingId;
      }

      id = R.id.txtCreateMsg;
      TextView txtCreateMsg = ViewBindings.findChildViewById(rootView, id);
      if (txtCreateMsg == null) {
        break missingId;
      }

      id = R.id.txtFeePreview;
      TextView txtFeePreview = ViewBindings.findChildViewById(rootView, id);
      if (txtFeePreview == null) {
        break missingId;
      }

      id = R.id.txtForeignerHint;
      TextView txtForeignerHint = ViewBindings.findChildViewById(rootView, id);
      if (txtForeignerHint == null) {
        break missingId;
      }

      id = R.id.txtGenderCabinWarn;
      TextView txtGenderCabinWarn = ViewBindings.findChildViewById(rootView, id);
      if (txtGenderCabinWarn == null) {
        break missingId;
      }

      id = R.id.txtGoDate;
      TextView txtGoDate = ViewBindings.findChildViewById(rootView, id);
      if (txtGoDate == null) {
        break missingId;
      }

      id = R.id.txtPriceMaxWords;
      TextView txtPriceMaxWords = ViewBindings.findChildViewById(rootView, id);
      if (txtPriceMaxWords == null) {
        break missingId;
      }

      id = R.id.txtPriceMinWords;
      TextView txtPriceMinWords = ViewBindings.findChildViewById(rootView, id);
      if (txtPriceMinWords == null) {
        break missingId;
      }

      id = R.id.txtPriceMsg;
      TextView txtPriceMsg = ViewBindings.findChildViewById(rootView, id);
      if (txtPriceMsg == null) {
        break missingId;
      }

      id = R.id.txtReceipt;
      TextView txtReceipt = ViewBindings.findChildViewById(rootView, id);
      if (txtReceipt == null) {
        break missingId;
      }

      id = R.id.txtSelectedPrice;
      TextView txtSelectedPrice = ViewBindings.findChildViewById(rootView, id);
      if (txtSelectedPrice == null) {
        break missingId;
      }

      // This is the last lookup. Reaching the return below means all forty-nine child views were
      // found.
      id = R.id.txtWalletPayHint;
      TextView txtWalletPayHint = ViewBindings.findChildViewById(rootView, id);
      if (txtWalletPayHint == null) {
        break missingId;
      }

      // The root is cast to ScrollView here, so binding a view whose top element is another class
      // throws ClassCastException, even when every child id was found.
      return new FragmentCreateBinding((ScrollView) rootView, btnAdultMinus, btnAdultPlus,
          btnCheckPrice, btnChildMinus, btnChildPlus, btnClearReceipt, btnPickReceipt,
          btnSubmitRequest, btnSwap, cabin2, cabin4, cabin6, cabinAll, cabinHall, cabinPrivate,
          chkHurry, chkVeryHurry, dayStrip, gcFamily, gcMen, gcWomen, genderCabinGroup, imgReceipt,
          inputDest, inputNotes, inputOrigin, inputPriceMax, inputPriceMin, passengerRows, payCard,
          payMethodGroup, payWallet, priceQuotes, receiptBox, txtAdults, txtCabinAllHint,
          txtCardPayHint, txtChildren, txtCreateMsg, txtFeePreview, txtForeignerHint,
          txtGenderCabinWarn, txtGoDate, txtPriceMaxWords, txtPriceMinWords, txtPriceMsg, txtReceipt,
          txtSelectedPrice, txtWalletPayHint);
    }
    // Reached only through a break, with id holding the missing view's id. getResourceName turns
    // it into the package:type/entry form, for example site.renvitor.trainticketmarket:id/btnSwap.
    String missingId = rootView.getResources().getResourceName(id);
    // The error is a NullPointerException carrying the resource name. For the example above, the
    // message reads Missing required view with ID: site.renvitor.trainticketmarket:id/btnSwap.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
