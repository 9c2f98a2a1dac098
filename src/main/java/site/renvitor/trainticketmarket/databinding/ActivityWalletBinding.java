/*
 * Binds the wallet screen's layout to typed, non-null view references. Either inflate overload
 * inflates R.layout.activity_wallet, optionally adds the root to a parent, and passes it to bind.
 * bind looks up each required child by ID in a fixed order and, only once all are found, hands
 * them to the private constructor, which stores them in final fields. getRoot returns the
 * ScrollView root the lookups ran against. If any ID is absent, bind throws NullPointerException
 * naming the first missing one, so no partly filled instance is ever returned.
 */
package site.renvitor.trainticketmarket.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import site.renvitor.trainticketmarket.R;

/**
 * Instances come only from bind, because the constructor is private, and every reference is fixed
 * for the life of the instance.
 */
public final class ActivityWalletBinding implements ViewBinding {
  /**
   * Set from the view passed to bind, cast to ScrollView there; a layout whose root is another
   * type makes bind fail with ClassCastException, but only after every child lookup has succeeded.
   */
  @NonNull
  private final ScrollView rootView;

  /**
   * This and each public view field below is non-null on any returned instance, because bind
   * reaches the constructor only after every lookup returned a view.
   */
  @NonNull
  public final Button btnAddCard;

  @NonNull
  public final Button btnDeposit;

  @NonNull
  public final Button btnPickDepositReceipt;

  @NonNull
  public final Button btnShowCards;

  @NonNull
  public final Button btnTxAll;

  @NonNull
  public final Button btnTxDeposits;

  @NonNull
  public final Button btnTxLocked;

  @NonNull
  public final Button btnTxWithdraws;

  @NonNull
  public final Button btnWithdraw;

  @NonNull
  public final LinearLayout cardsBox;

  @NonNull
  public final EditText inputAmount;

  @NonNull
  public final LinearLayout kycStatusRow;

  @NonNull
  public final TextView lblGuarantee;

  @NonNull
  public final TextView lblGuaranteeNote;

  @NonNull
  public final TextView lblUnreleased;

  @NonNull
  public final LinearLayout pendingDepositsBox;

  @NonNull
  public final LinearLayout txFilterRow;

  @NonNull
  public final LinearLayout txList;

  @NonNull
  public final TextView txtAccountHeader;

  @NonNull
  public final TextView txtAmountWords;

  @NonNull
  public final TextView txtAvailable;

  @NonNull
  public final TextView txtBalance;

  @NonNull
  public final TextView txtCards;

  @NonNull
  public final TextView txtDepositReceipt;

  @NonNull
  public final TextView txtGuaranteeLocked;

  @NonNull
  public final TextView txtKycBadge;

  @NonNull
  public final TextView txtPendingDepositsTitle;

  @NonNull
  public final TextView txtPlatformCard;

  @NonNull
  public final TextView txtSellerPoints;

  @NonNull
  public final TextView txtTransactions;

  @NonNull
  public final TextView txtUnreleased;

  @NonNull
  public final TextView txtWithdrawMin;

  @NonNull
  public final TextView txtWithdrawsTitle;

  @NonNull
  public final LinearLayout withdrawsBox;

  /**
   * Takes views that bind has already checked for null, in the same order as the field
   * declarations; it only stores them and does no checking of its own.
   */
  private ActivityWalletBinding(@NonNull ScrollView rootView, @NonNull Button btnAddCard,
      @NonNull Button btnDeposit, @NonNull Button btnPickDepositReceipt,
      @NonNull Button btnShowCards, @NonNull Button btnTxAll, @NonNull Button btnTxDeposits,
      @NonNull Button btnTxLocked, @NonNull Button btnTxWithdraws, @NonNull Button btnWithdraw,
      @NonNull LinearLayout cardsBox, @NonNull EditText inputAmount,
      @NonNull LinearLayout kycStatusRow, @NonNull TextView lblGuarantee,
      @NonNull TextView lblGuaranteeNote, @NonNull TextView lblUnreleased,
      @NonNull LinearLayout pendingDepositsBox, @NonNull LinearLayout txFilterRow,
      @NonNull LinearLayout txList, @NonNull TextView txtAccountHeader,
      @NonNull TextView txtAmountWords, @NonNull TextView txtAvailable, @NonNull TextView txtBalance,
      @NonNull TextView txtCards, @NonNull TextView txtDepositReceipt,
      @NonNull TextView txtGuaranteeLocked, @NonNull TextView txtKycBadge,
      @NonNull TextView txtPendingDepositsTitle, @NonNull TextView txtPlatformCard,
      @NonNull TextView txtSellerPoints, @NonNull TextView txtTransactions,
      @NonNull TextView txtUnreleased, @NonNull TextView txtWithdrawMin,
      @NonNull TextView txtWithdrawsTitle, @NonNull LinearLayout withdrawsBox) {
    this.rootView = rootView;
    this.btnAddCard = btnAddCard;
    this.btnDeposit = btnDeposit;
    this.btnPickDepositReceipt = btnPickDepositReceipt;
    this.btnShowCards = btnShowCards;
    this.btnTxAll = btnTxAll;
    this.btnTxDeposits = btnTxDeposits;
    this.btnTxLocked = btnTxLocked;
    this.btnTxWithdraws = btnTxWithdraws;
    this.btnWithdraw = btnWithdraw;
    this.cardsBox = cardsBox;
    this.inputAmount = inputAmount;
    this.kycStatusRow = kycStatusRow;
    this.lblGuarantee = lblGuarantee;
    this.lblGuaranteeNote = lblGuaranteeNote;
    this.lblUnreleased = lblUnreleased;
    this.pendingDepositsBox = pendingDepositsBox;
    this.txFilterRow = txFilterRow;
    this.txList = txList;
    this.txtAccountHeader = txtAccountHeader;
    this.txtAmountWords = txtAmountWords;
    this.txtAvailable = txtAvailable;
    this.txtBalance = txtBalance;
    this.txtCards = txtCards;
    this.txtDepositReceipt = txtDepositReceipt;
    this.txtGuaranteeLocked = txtGuaranteeLocked;
    this.txtKycBadge = txtKycBadge;
    this.txtPendingDepositsTitle = txtPendingDepositsTitle;
    this.txtPlatformCard = txtPlatformCard;
    this.txtSellerPoints = txtSellerPoints;
    this.txtTransactions = txtTransactions;
    this.txtUnreleased = txtUnreleased;
    this.txtWithdrawMin = txtWithdrawMin;
    this.txtWithdrawsTitle = txtWithdrawsTitle;
    this.withdrawsBox = withdrawsBox;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityWalletBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and false, so the root is inflated without layout params from any
    // parent and is left unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityWalletBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false even when attaching is requested, because LayoutInflater
    // returns the parent rather than the inflated root when attaching; bind needs the root itself.
    // A non-null parent still supplies the root's layout params.
    View root = inflater.inflate(R.layout.activity_wallet, parent, false);
    if (attachToParent) {
      // attachToParent true requires a non-null parent, since addView is called on it directly.
      parent.addView(root);
    }
    // bind runs after any attach, so the lookups search the same root whether or not it was added
    // to a parent.
    return bind(root);
  }

  @NonNull
  public static ActivityWalletBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing child view; its ID is reported below.
    int id;
    // id is set before each lookup so that, when a break leaves the block, it still holds the ID
    // whose lookup returned null, and the message after the block can name that view.
    missingId: {
      id = R.id.btnAddCard;
      // findChildViewById searches the root's descendants, not the root itself. Its generic result
      // is cast to the type of the local variable, so a view of another type carrying this ID
      // fails here with ClassCastException rather than returning null.
      Button btnAddCard = ViewBindings.findChildViewById(rootView, id);
      if (btnAddCard == null) {
        break missingId;
      }

      id = R.id.btnDeposit;
      Button btnDeposit = ViewBindings.findChildViewById(rootView, id);
      if (btnDeposit == null) {
        break missingId;
      }

      id = R.id.btnPickDepositReceipt;
      Button btnPickDepositReceipt = ViewBindings.findChildViewById(rootView, id);
      if (btnPickDepositReceipt == null) {
        break missingId;
      }

      id = R.id.btnShowCards;
      Button btnShowCards = ViewBindings.findChildViewById(rootView, id);
      if (btnShowCards == null) {
        break missingId;
      }

      id = R.id.btnTxAll;
      Button btnTxAll = ViewBindings.findChildViewById(rootView, id);
      if (btnTxAll == null) {
        break missingId;
      }

      id = R.id.btnTxDeposits;
      Button btnTxDeposits = ViewBindings.findChildViewById(rootView, id);
      if (btnTxDeposits == null) {
        break missingId;
      }

      id = R.id.btnTxLocked;
      Button btnTxLocked = ViewBindings.findChildViewById(rootView, id);
      if (btnTxLocked == null) {
        break missingId;
      }

      id = R.id.btnTxWithdraws;
      Button btnTxWithdraws = ViewBindings.findChildViewById(rootView, id);
      if (btnTxWithdraws == null) {
        break missingId;
      }

      id = R.id.btnWithdraw;
      Button btnWithdraw = ViewBindings.findChildViewById(rootView, id);
      if (btnWithdraw == null) {
        break missingId;
      }

      // Lookups run in alphabetical ID order, and that order decides which ID is reported when
      // several are absent: if both cardsBox and txList are missing, cardsBox is found missing
      // first and is the only one named.
      id = R.id.cardsBox;
      LinearLayout cardsBox = ViewBindings.findChildViewById(rootView, id);
      if (cardsBox == null) {
        break missingId;
      }

      // inputAmount is typed as EditText, so a plain TextView with this ID would not satisfy the
      // lookup's cast.
      id = R.id.inputAmount;
      EditText inputAmount = ViewBindings.findChildViewById(rootView, id);
      if (inputAmount == null) {
        break missingId;
      }

      id = R.id.kycStatusRow;
      LinearLayout kycStatusRow = ViewBindings.findChildViewById(rootView, id);
      if (kycStatusRow == null) {
        break missingId;
      }

      id = R.id.lblGuarantee;
      TextView lblGuarantee = ViewBindings.findChildViewById(rootView, id);
      if (lblGuarantee == null) {
        break missingId;
      }

      id = R.id.lblGuaranteeNote;
      TextView lblGuaranteeNote = ViewBindings.findChildViewById(rootView, id);
      if (lblGuaranteeNote == null) {
        break missingId;
      }

      id = R.id.lblUnreleased;
      TextView lblUnreleased = ViewBindings.findChildViewById(rootView, id);
      if (lblUnreleased == null) {
        break missingId;
      }

      id = R.id.pendingDepositsBox;
      LinearLayout pendingDepositsBox = ViewBindings.findChildViewById(rootView, id);
      if (pendingDepositsBox == null) {
        break missingId;
      }

      id = R.id.txFilterRow;
      LinearLayout txFilterRow = ViewBindings.findChildViewById(rootView, id);
      if (txFilterRow == null) {
        break missingId;
      }

      // txList is bound as a LinearLayout container; only its existence and type are checked here,
      // not its children.
      id = R.id.txList;
      LinearLayout txList = ViewBindings.findChildViewById(rootView, id);
      if (txList == null) {
        break missingId;
      }

      id = R.id.txtAccountHeader;
      TextView txtAccountHeader = ViewBindings.findChildViewById(rootView, id);
      if (txtAccountHeader == null) {
        break missingId;
      }

      id = R.id.txtAmountWords;
      TextView txtAmountWords = ViewBindings.findChildViewById(rootView, id);
      if (txtAmountWords == null) {
        break missingId;
      }

      id = R.id.txtAvailable;
      TextView txtAvailable = ViewBindings.findChildViewById(rootView, id);
      if (txtAvailable == null) {
        break missingId;
      }

      id = R.id.txtBalance;
      TextView txtBalance = ViewBindings.findChildViewById(rootView, id);
      if (txtBalance == null) {
        break missingId;
      }

      id = R.id.txtCards;
      TextView txtCards = ViewBindings.findChildViewById(rootView, id);
      if (txtCards == null) {
        break missingId;
      }

      id = R.id.txtDepositReceipt;
      TextView txtDepositReceipt = ViewBindings.findChildViewById(rootView, id);
      if (txtDepositReceipt == null) {
        break missingId;
      }

      id = R.id.txtGuaranteeLocked;
      TextView txtGuaranteeLocked = ViewBindings.findChildViewById(rootView, id);
      if (txtGuaranteeLocked == null) {
        break missingId;
      }

      id = R.id.txtKycBadge;
      TextView txtKycBadge = ViewBindings.findChildViewById(rootView, id);
      if (txtKycBadge == null) {
        break missingId;
      }

      id = R.id.txtPendingDepositsTitle;
      TextView txtPendingDepositsTitle = ViewBindings.findChildViewById(rootView, id);
      if (txtPendingDepositsTitle == null) {
        break missingId;
      }

      id = R.id.txtPlatformCard;
      TextView txtPlatformCard = ViewBindings.findChildViewById(rootView, id);
      if (txtPlatformCard == null) {
        break missingId;
      }

      id = R.id.txtSellerPoints;
      TextView txtSellerPoints = ViewBindings.findChildViewById(rootView, id);
      if (txtSellerPoints == null) {
        break missingId;
      }

      id = R.id.txtTransactions;
      TextView txtTransactions = ViewBindings.findChildViewById(rootView, id);
      if (txtTransactions == null) {
        break missingId;
      }

      id = R.id.txtUnreleased;
      TextView txtUnreleased = ViewBindings.findChildViewById(rootView, id);
      if (txtUnreleased == null) {
        break missingId;
      }

      id = R.id.txtWithdrawMin;
      TextView txtWithdrawMin = ViewBindings.findChildViewById(rootView, id);
      if (txtWithdrawMin == null) {
        break missingId;
      }

      id = R.id.txtWithdrawsTitle;
      TextView txtWithdrawsTitle = ViewBindings.findChildViewById(rootView, id);
      if (txtWithdrawsTitle == null) {
        break missingId;
      }

      // Last check in the block; falling through it means every required view was found.
      id = R.id.withdrawsBox;
      LinearLayout withdrawsBox = ViewBindings.findChildViewById(rootView, id);
      if (withdrawsBox == null) {
        break missingId;
      }

      // The same rootView object becomes the binding's root after a cast to ScrollView; arguments
      // follow the constructor's parameter order exactly, so a new view must be added in matching
      // positions in the fields, the constructor and this call.
      return new ActivityWalletBinding((ScrollView) rootView, btnAddCard, btnDeposit,
          btnPickDepositReceipt, btnShowCards, btnTxAll, btnTxDeposits, btnTxLocked, btnTxWithdraws,
          btnWithdraw, cardsBox, inputAmount, kycStatusRow, lblGuarantee, lblGuaranteeNote,
          lblUnreleased, pendingDepositsBox, txFilterRow, txList, txtAccountHeader, txtAmountWords,
          txtAvailable, txtBalance, txtCards, txtDepositReceipt, txtGuaranteeLocked, txtKycBadge,
          txtPendingDepositsTitle, txtPlatformCard, txtSellerPoints, txtTransactions, txtUnreleased,
          txtWithdrawMin, txtWithdrawsTitle, withdrawsBox);
    }
    // getResourceName gives the full "package:type/entry" form. For example, if btnDeposit is
    // absent, it returns "site.renvitor.trainticketmarket:id/btnDeposit".
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown unchecked, so inflate and bind declare no exception; a layout that loses one of these
    // IDs fails here at bind time instead of later when the field would be used.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
