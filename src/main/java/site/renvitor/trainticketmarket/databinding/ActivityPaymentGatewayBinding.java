/*
 * Holds typed references to the 25 views of the activity_payment_gateway layout, whose root is a
 * ScrollView. These are buttons, texts, an image, a progress bar and one LinearLayout row.
 * Creation always goes through bind, either directly or after inflate builds the layout. bind
 * resolves the ids one by one in field order before it calls the private constructor. Because of
 * that order, a binding never exists with some views missing, and a failure reports only the first
 * absent id. Callers read the public final fields; nothing here changes the views.
 */
package site.renvitor.trainticketmarket.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import site.renvitor.trainticketmarket.R;

public final class ActivityPaymentGatewayBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Button btnCancelReservationPay;

  @NonNull
  public final Button btnChangePayReceipt;

  @NonNull
  public final Button btnClearPayReceipt;

  @NonNull
  public final Button btnConfirmPay;

  @NonNull
  public final Button btnCopyAmount;

  @NonNull
  public final Button btnCopyCard;

  @NonNull
  public final Button btnCopySheba;

  @NonNull
  public final Button btnPickPayReceipt;

  @NonNull
  public final Button btnRetryUnique;

  /**
   * Declared as ImageView, so the view under this id must be an ImageView or a subclass of it.
   */
  @NonNull
  public final ImageView imgPayReceipt;

  /**
   * Typed as ProgressBar. Callers get its progress and visibility methods without casting.
   */
  @NonNull
  public final ProgressBar payProgress;

  /**
   * A LinearLayout, not a single widget. Its child views are reached through this container, since
   * they have no fields of their own here.
   */
  @NonNull
  public final LinearLayout receiptActionRow;

  @NonNull
  public final TextView txtGatewayTitle;

  @NonNull
  public final TextView txtGatewayVersion;

  @NonNull
  public final TextView txtPayAmount;

  @NonNull
  public final TextView txtPayBaseAmount;

  @NonNull
  public final TextView txtPayCard;

  @NonNull
  public final TextView txtPayDeadline;

  @NonNull
  public final TextView txtPayHint;

  @NonNull
  public final TextView txtPayOwner;

  @NonNull
  public final TextView txtPayReceipt;

  @NonNull
  public final TextView txtPaySheba;

  /**
   * A separate view from txtPaySheba with its own id. Both are required, so a layout that keeps
   * only one of them fails in bind.
   */
  @NonNull
  public final TextView txtPayShebaLabel;

  @NonNull
  public final TextView txtReceiptReviewStatus;

  @NonNull
  public final TextView txtUniqueBadge;

  private ActivityPaymentGatewayBinding(@NonNull ScrollView rootView,
      @NonNull Button btnCancelReservationPay, @NonNull Button btnChangePayReceipt,
      @NonNull Button btnClearPayReceipt, @NonNull Button btnConfirmPay,
      @NonNull Button btnCopyAmount, @NonNull Button btnCopyCard, @NonNull Button btnCopySheba,
      @NonNull Button btnPickPayReceipt, @NonNull Button btnRetryUnique,
      @NonNull ImageView imgPayReceipt, @NonNull ProgressBar payProgress,
      @NonNull LinearLayout receiptActionRow, @NonNull TextView txtGatewayTitle,
      @NonNull TextView txtGatewayVersion, @NonNull TextView txtPayAmount,
      @NonNull TextView txtPayBaseAmount, @NonNull TextView txtPayCard,
      @NonNull TextView txtPayDeadline, @NonNull TextView txtPayHint, @NonNull TextView txtPayOwner,
      @NonNull TextView txtPayReceipt, @NonNull TextView txtPaySheba,
      @NonNull TextView txtPayShebaLabel, @NonNull TextView txtReceiptReviewStatus,
      @NonNull TextView txtUniqueBadge) {
    // Arguments are assigned to the fields of the same name. The parameter order must match the
    // call in bind, because many parameters share the type Button or TextView and a swapped pair
    // would still compile.
    this.rootView = rootView;
    this.btnCancelReservationPay = btnCancelReservationPay;
    this.btnChangePayReceipt = btnChangePayReceipt;
    this.btnClearPayReceipt = btnClearPayReceipt;
    this.btnConfirmPay = btnConfirmPay;
    this.btnCopyAmount = btnCopyAmount;
    this.btnCopyCard = btnCopyCard;
    this.btnCopySheba = btnCopySheba;
    this.btnPickPayReceipt = btnPickPayReceipt;
    this.btnRetryUnique = btnRetryUnique;
    this.imgPayReceipt = imgPayReceipt;
    this.payProgress = payProgress;
    this.receiptActionRow = receiptActionRow;
    this.txtGatewayTitle = txtGatewayTitle;
    this.txtGatewayVersion = txtGatewayVersion;
    this.txtPayAmount = txtPayAmount;
    this.txtPayBaseAmount = txtPayBaseAmount;
    this.txtPayCard = txtPayCard;
    this.txtPayDeadline = txtPayDeadline;
    this.txtPayHint = txtPayHint;
    this.txtPayOwner = txtPayOwner;
    this.txtPayReceipt = txtPayReceipt;
    this.txtPaySheba = txtPaySheba;
    this.txtPayShebaLabel = txtPayShebaLabel;
    this.txtReceiptReviewStatus = txtReceiptReviewStatus;
    this.txtUniqueBadge = txtUniqueBadge;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    // Returns the ScrollView passed to bind. It is the top of the tree that holds every field
    // below.
    return rootView;
  }

  @NonNull
  public static ActivityPaymentGatewayBinding inflate(@NonNull LayoutInflater inflater) {
    // Builds the layout with no parent and no attaching. The root's layout_ attributes are then
    // ignored, and the caller must add getRoot to a container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPaymentGatewayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false here even when attachToParent is true. Inflating with true would
    // return the parent, and bind needs the root. A non-null parent still gives the root its
    // LayoutParams.
    View root = inflater.inflate(R.layout.activity_payment_gateway, parent, false);
    if (attachToParent) {
      // parent must be non-null whenever attachToParent is true, or this line throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPaymentGatewayBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each lookup stores its id first and then breaks out on null, so control reaches the throw
    // below with id naming the failed view. Views already found are dropped. For example, if
    // txtPayHint and txtPayOwner are both absent, the block stops at txtPayHint, the message names
    // only txtPayHint, and txtPayOwner and the later lookups never run.
    missingId: {
      id = R.id.btnCancelReservationPay;
      Button btnCancelReservationPay = ViewBindings.findChildViewById(rootView, id);
      if (btnCancelReservationPay == null) {
        break missingId;
      }

      id = R.id.btnChangePayReceipt;
      Button btnChangePayReceipt = ViewBindings.findChildViewById(rootView, id);
      if (btnChangePayReceipt == null) {
        break missingId;
      }

      id = R.id.btnClearPayReceipt;
      Button btnClearPayReceipt = ViewBindings.findChildViewById(rootView, id);
      if (btnClearPayReceipt == null) {
        break missingId;
      }

      id = R.id.btnConfirmPay;
      Button btnConfirmPay = ViewBindings.findChildViewById(rootView, id);
      if (btnConfirmPay == null) {
        break missingId;
      }

      id = R.id.btnCopyAmount;
      Button btnCopyAmount = ViewBindings.findChildViewById(rootView, id);
      if (btnCopyAmount == null) {
        break missingId;
      }

      id = R.id.btnCopyCard;
      Button btnCopyCard = ViewBindings.findChildViewById(rootView, id);
      if (btnCopyCard == null) {
        break missingId;
      }

      id = R.id.btnCopySheba;
      Button btnCopySheba = ViewBindings.findChildViewById(rootView, id);
      if (btnCopySheba == null) {
        break missingId;
      }

      id = R.id.btnPickPayReceipt;
      Button btnPickPayReceipt = ViewBindings.findChildViewById(rootView, id);
      if (btnPickPayReceipt == null) {
        break missingId;
      }

      id = R.id.btnRetryUnique;
      Button btnRetryUnique = ViewBindings.findChildViewById(rootView, id);
      if (btnRetryUnique == null) {
        break missingId;
      }

      id = R.id.imgPayReceipt;
      // findChildViewById returns a value of the type it is assigned to. A view with this id but
      // of another class throws ClassCastException on this line instead of taking the null branch.
      ImageView imgPayReceipt = ViewBindings.findChildViewById(rootView, id);
      if (imgPayReceipt == null) {
        break missingId;
      }

      id = R.id.payProgress;
      ProgressBar payProgress = ViewBindings.findChildViewById(rootView, id);
      if (payProgress == null) {
        break missingId;
      }

      id = R.id.receiptActionRow;
      // The lookup type must match the layout. If receiptActionRow were some other ViewGroup, this
      // assignment would throw ClassCastException rather than break.
      LinearLayout receiptActionRow = ViewBindings.findChildViewById(rootView, id);
      if (receiptActionRow == null) {
        break missingId;
      }

      id = R.id.txtGatewayTitle;
      TextView txtGatewayTitle = ViewBindings.findChildViewById(rootView, id);
      if (txtGatewayTitle == null) {
        break missingId;
      }

      id = R.id.txtGatewayVersion;
      TextView txtGatewayVersion = ViewBindings.findChildViewById(rootView, id);
      if (txtGatewayVersion == null) {
        break missingId;
      }

      id = R.id.txtPayAmount;
      TextView txtPayAmount = ViewBindings.findChildViewById(rootView, id);
      if (txtPayAmount == null) {
        break missingId;
      }

      id = R.id.txtPayBaseAmount;
      TextView txtPayBaseAmount = ViewBindings.findChildViewById(rootView, id);
      if (txtPayBaseAmount == null) {
        break missingId;
      }

      id = R.id.txtPayCard;
      TextView txtPayCard = ViewBindings.findChildViewById(rootView, id);
      if (txtPayCard == null) {
        break missingId;
      }

      id = R.id.txtPayDeadline;
      TextView txtPayDeadline = ViewBindings.findChildViewById(rootView, id);
      if (txtPayDeadline == null) {
        break missingId;
      }

      id = R.id.txtPayHint;
      TextView txtPayHint = ViewBindings.findChildViewById(rootView, id);
      if (txtPayHint == null) {
        break missingId;
      }

      id = R.id.txtPayOwner;
      TextView txtPayOwner = ViewBindings.findChildViewById(rootView, id);
      if (txtPayOwner == null) {
        break missingId;
      }

      id = R.id.txtPayReceipt;
      TextView txtPayReceipt = ViewBindings.findChildViewById(rootView, id);
      if (txtPayReceipt == null) {
        break missingId;
      }

      id = R.id.txtPaySheba;
      TextView txtPaySheba = ViewBindings.findChildViewById(rootView, id);
      if (txtPaySheba == null) {
        break missingId;
      }

      id = R.id.txtPayShebaLabel;
      TextView txtPayShebaLabel = ViewBindings.findChildViewById(rootView, id);
      if (txtPayShebaLabel == null) {
        break missingId;
      }

      id = R.id.txtReceiptReviewStatus;
      TextView txtReceiptReviewStatus = ViewBindings.findChildViewById(rootView, id);
      if (txtReceiptReviewStatus == null) {
        break missingId;
      }

      // This is the last of the 25 checks. Only when it passes can construction go ahead.
      id = R.id.txtUniqueBadge;
      TextView txtUniqueBadge = ViewBindings.findChildViewById(rootView, id);
      if (txtUniqueBadge == null) {
        break missingId;
      }

      // The ScrollView cast runs only after every child was found. If the layout's root is of
      // another type, ClassCastException is thrown here rather than the missing-view exception.
      return new ActivityPaymentGatewayBinding((ScrollView) rootView, btnCancelReservationPay,
          btnChangePayReceipt, btnClearPayReceipt, btnConfirmPay, btnCopyAmount, btnCopyCard,
          btnCopySheba, btnPickPayReceipt, btnRetryUnique, imgPayReceipt, payProgress,
          receiptActionRow, txtGatewayTitle, txtGatewayVersion, txtPayAmount, txtPayBaseAmount,
          txtPayCard, txtPayDeadline, txtPayHint, txtPayOwner, txtPayReceipt, txtPaySheba,
          txtPayShebaLabel, txtReceiptReviewStatus, txtUniqueBadge);
    }
    // getResourceName converts the stored id into a readable package:type/entry name for the
    // message. The exception type is NullPointerException even though nothing was dereferenced.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
