/*
 * Gives typed access to the views of the activity_request_detail layout so callers need not look
 * up each view by id. Control runs from either inflate overload, which inflates the layout,
 * through bind, which looks up every required view by id under a given root. bind then passes all
 * of them to the private constructor, which stores them in public final fields. A binding is only
 * built when all 67 lookups succeed and the root is a ScrollView. Otherwise bind stops at the
 * first missing id and throws a NullPointerException naming that resource. The binding holds only
 * references to views that already exist in the tree, so the fields and getRoot all point into the
 * same hierarchy that the caller shows.
 */
package site.renvitor.trainticketmarket.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import site.renvitor.trainticketmarket.R;

/**
 * Implements ViewBinding, whose contract is getRoot. Instances come only from bind, because the
 * constructor is private, so every binding has passed the full set of null checks.
 */
public final class ActivityRequestDetailBinding implements ViewBinding {
  /**
   * Kept private and typed as ScrollView; bind casts the root it receives to ScrollView before
   * construction, so getRoot can return the narrow type without a further cast.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Button btnAccept;

  @NonNull
  public final Button btnApproveTicket;

  @NonNull
  public final Button btnBoarded;

  @NonNull
  public final Button btnCancelDamage;

  @NonNull
  public final Button btnCancelReject;

  @NonNull
  public final Button btnCancelReservation;

  @NonNull
  public final Button btnCancelUnpaid;

  @NonNull
  public final Button btnConfirmDamage;

  @NonNull
  public final Button btnConfirmReject;

  @NonNull
  public final Button btnDamageReport;

  @NonNull
  public final Button btnDeliverDone;

  @NonNull
  public final Button btnPayNow;

  @NonNull
  public final Button btnPayWallet;

  @NonNull
  public final Button btnPickTicket;

  @NonNull
  public final Button btnRejectTicket;

  @NonNull
  public final Button btnSaveTicket;

  @NonNull
  public final Button btnSellerCancel;

  @NonNull
  public final Button btnSendReceipt;

  @NonNull
  public final Button btnViewTicketFull;

  /**
   * The LinearLayout fields follow the same rule as the buttons. Their declared type matches what
   * bind assigns, so calling a LinearLayout method needs no cast, but the layout's element for
   * this id must really be a LinearLayout.
   */
  @NonNull
  public final LinearLayout damageConfirmRow;

  @NonNull
  public final LinearLayout frameFees;

  @NonNull
  public final LinearLayout frameFlex;

  @NonNull
  public final LinearLayout frameNotes;

  @NonNull
  public final LinearLayout framePassengers;

  @NonNull
  public final LinearLayout framePriceNotes;

  @NonNull
  public final LinearLayout frameTrip;

  /**
   * Both image fields are filled from ImageView lookups; a view with this id but another class
   * would fail in bind with a ClassCastException rather than reach the missing-view message.
   */
  @NonNull
  public final ImageView imgTicket;

  @NonNull
  public final ImageView imgTicketView;

  /**
   * The EditText fields give callers typed access to editable text. The binding itself reads no
   * input; it only holds references to the views.
   */
  @NonNull
  public final EditText inputDepartureHour;

  @NonNull
  public final EditText inputDepartureMinute;

  @NonNull
  public final EditText inputReviewReason;

  @NonNull
  public final EditText inputTracking;

  @NonNull
  public final LinearLayout passengerPaxCards;

  @NonNull
  public final LinearLayout passengerPayBox;

  @NonNull
  public final LinearLayout passengerReviewBox;

  @NonNull
  public final LinearLayout passengerTicketBox;

  @NonNull
  public final LinearLayout rejectConfirmRow;

  @NonNull
  public final LinearLayout routeCard;

  @NonNull
  public final LinearLayout sellerDeliverBox;

  @NonNull
  public final LinearLayout sellerPassengerForms;

  /**
   * The TextView fields run to the end of the list. Like every other field, each one is set
   * exactly once and never reassigned, since the field is final.
   */
  @NonNull
  public final TextView txtAgencyStamp;

  @NonNull
  public final TextView txtBoardedHint;

  @NonNull
  public final TextView txtDeliverMsg;

  @NonNull
  public final TextView txtDetail;

  @NonNull
  public final TextView txtDisplayCode;

  @NonNull
  public final TextView txtExpertReviewTitle;

  @NonNull
  public final TextView txtFrameCabinTrain;

  @NonNull
  public final TextView txtFrameDeliverDeadline;

  @NonNull
  public final TextView txtFrameFees;

  @NonNull
  public final TextView txtFrameFlex;

  @NonNull
  public final TextView txtFrameNotes;

  @NonNull
  public final TextView txtFramePax;

  @NonNull
  public final TextView txtFramePaxBody;

  @NonNull
  public final TextView txtFramePaxTitle;

  @NonNull
  public final TextView txtFramePriceNotes;

  @NonNull
  public final TextView txtFrameTicketAmt;

  @NonNull
  public final TextView txtFrameTotal;

  @NonNull
  public final TextView txtPassengers;

  @NonNull
  public final TextView txtPayCountdown;

  @NonNull
  public final TextView txtRouteDate;

  @NonNull
  public final TextView txtRouteDest;

  @NonNull
  public final TextView txtRouteOrigin;

  @NonNull
  public final TextView txtStatusChip;

  @NonNull
  public final TextView txtTrackingCode;

  @NonNull
  public final TextView txtTrackingView;

  @NonNull
  public final TextView txtTripFarewell;

  @NonNull
  public final TextView txtVerifyStatus;

  /**
   * Private, so bind is the only way in. Every view parameter of one type sits beside others of
   * the same type, so two arguments passed in the wrong order still compile and silently wire the
   * wrong view to a field. The argument list in bind must keep this exact order.
   */
  private ActivityRequestDetailBinding(@NonNull ScrollView rootView, @NonNull Button btnAccept,
      @NonNull Button btnApproveTicket, @NonNull Button btnBoarded, @NonNull Button btnCancelDamage,
      @NonNull Button btnCancelReject, @NonNull Button btnCancelReservation,
      @NonNull Button btnCancelUnpaid, @NonNull Button btnConfirmDamage,
      @NonNull Button btnConfirmReject, @NonNull Button btnDamageReport,
      @NonNull Button btnDeliverDone, @NonNull Button btnPayNow, @NonNull Button btnPayWallet,
      @NonNull Button btnPickTicket, @NonNull Button btnRejectTicket, @NonNull Button btnSaveTicket,
      @NonNull Button btnSellerCancel, @NonNull Button btnSendReceipt,
      @NonNull Button btnViewTicketFull, @NonNull LinearLayout damageConfirmRow,
      @NonNull LinearLayout frameFees, @NonNull LinearLayout frameFlex,
      @NonNull LinearLayout frameNotes, @NonNull LinearLayout framePassengers,
      @NonNull LinearLayout framePriceNotes, @NonNull LinearLayout frameTrip,
      @NonNull ImageView imgTicket, @NonNull ImageView imgTicketView,
      @NonNull EditText inputDepartureHour, @NonNull EditText inputDepartureMinute,
      @NonNull EditText inputReviewReason, @NonNull EditText inputTracking,
      @NonNull LinearLayout passengerPaxCards, @NonNull LinearLayout passengerPayBox,
      @NonNull LinearLayout passengerReviewBox, @NonNull LinearLayout passengerTicketBox,
      @NonNull LinearLayout rejectConfirmRow, @NonNull LinearLayout routeCard,
      @NonNull LinearLayout sellerDeliverBox, @NonNull LinearLayout sellerPassengerForms,
      @NonNull TextView txtAgencyStamp, @NonNull TextView txtBoardedHint,
      @NonNull TextView txtDeliverMsg, @NonNull TextView txtDetail,
      @NonNull TextView txtDisplayCode, @NonNull TextView txtExpertReviewTitle,
      @NonNull TextView txtFrameCabinTrain, @NonNull TextView txtFrameDeliverDeadline,
      @NonNull TextView txtFrameFees, @NonNull TextView txtFrameFlex, @NonNull TextView txtFrameNotes,
      @NonNull TextView txtFramePax, @NonNull TextView txtFramePaxBody,
      @NonNull TextView txtFramePaxTitle, @NonNull TextView txtFramePriceNotes,
      @NonNull TextView txtFrameTicketAmt, @NonNull TextView txtFrameTotal,
      @NonNull TextView txtPassengers, @NonNull TextView txtPayCountdown,
      @NonNull TextView txtRouteDate, @NonNull TextView txtRouteDest,
      @NonNull TextView txtRouteOrigin, @NonNull TextView txtStatusChip,
      @NonNull TextView txtTrackingCode, @NonNull TextView txtTrackingView,
      @NonNull TextView txtTripFarewell, @NonNull TextView txtVerifyStatus) {
    // The root comes first. getRoot returns it, and a caller typically hands it to setContentView
    // or adds it to a container.
    this.rootView = rootView;
    // The remaining assignments copy each parameter into the field of the same name. Nothing else
    // runs here, so construction cannot fail once bind has checked every view.
    this.btnAccept = btnAccept;
    this.btnApproveTicket = btnApproveTicket;
    this.btnBoarded = btnBoarded;
    this.btnCancelDamage = btnCancelDamage;
    this.btnCancelReject = btnCancelReject;
    this.btnCancelReservation = btnCancelReservation;
    this.btnCancelUnpaid = btnCancelUnpaid;
    this.btnConfirmDamage = btnConfirmDamage;
    this.btnConfirmReject = btnConfirmReject;
    this.btnDamageReport = btnDamageReport;
    this.btnDeliverDone = btnDeliverDone;
    this.btnPayNow = btnPayNow;
    this.btnPayWallet = btnPayWallet;
    this.btnPickTicket = btnPickTicket;
    this.btnRejectTicket = btnRejectTicket;
    this.btnSaveTicket = btnSaveTicket;
    this.btnSellerCancel = btnSellerCancel;
    this.btnSendReceipt = btnSendReceipt;
    this.btnViewTicketFull = btnViewTicketFull;
    this.damageConfirmRow = damageConfirmRow;
    this.frameFees = frameFees;
    this.frameFlex = frameFlex;
    this.frameNotes = frameNotes;
    this.framePassengers = framePassengers;
    this.framePriceNotes = framePriceNotes;
    this.frameTrip = frameTrip;
    this.imgTicket = imgTicket;
    this.imgTicketView = imgTicketView;
    this.inputDepartureHour = inputDepartureHour;
    this.inputDepartureMinute = inputDepartureMinute;
    this.inputReviewReason = inputReviewReason;
    this.inputTracking = inputTracking;
    this.passengerPaxCards = passengerPaxCards;
    this.passengerPayBox = passengerPayBox;
    this.passengerReviewBox = passengerReviewBox;
    this.passengerTicketBox = passengerTicketBox;
    this.rejectConfirmRow = rejectConfirmRow;
    this.routeCard = routeCard;
    this.sellerDeliverBox = sellerDeliverBox;
    this.sellerPassengerForms = sellerPassengerForms;
    this.txtAgencyStamp = txtAgencyStamp;
    this.txtBoardedHint = txtBoardedHint;
    this.txtDeliverMsg = txtDeliverMsg;
    this.txtDetail = txtDetail;
    this.txtDisplayCode = txtDisplayCode;
    this.txtExpertReviewTitle = txtExpertReviewTitle;
    this.txtFrameCabinTrain = txtFrameCabinTrain;
    this.txtFrameDeliverDeadline = txtFrameDeliverDeadline;
    this.txtFrameFees = txtFrameFees;
    this.txtFrameFlex = txtFrameFlex;
    this.txtFrameNotes = txtFrameNotes;
    this.txtFramePax = txtFramePax;
    this.txtFramePaxBody = txtFramePaxBody;
    this.txtFramePaxTitle = txtFramePaxTitle;
    this.txtFramePriceNotes = txtFramePriceNotes;
    this.txtFrameTicketAmt = txtFrameTicketAmt;
    this.txtFrameTotal = txtFrameTotal;
    this.txtPassengers = txtPassengers;
    this.txtPayCountdown = txtPayCountdown;
    this.txtRouteDate = txtRouteDate;
    this.txtRouteDest = txtRouteDest;
    this.txtRouteOrigin = txtRouteOrigin;
    this.txtStatusChip = txtStatusChip;
    this.txtTrackingCode = txtTrackingCode;
    this.txtTrackingView = txtTrackingView;
    this.txtTripFarewell = txtTripFarewell;
    this.txtVerifyStatus = txtVerifyStatus;
  }

  /**
   * Returns the stored ScrollView, the same object bind received and cast. It is not a copy, so
   * changes made through it show in the live hierarchy.
   */
  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * Convenience overload for a root with no parent, such as one passed to setContentView. With a
   * null parent, LayoutInflater does not apply the layout parameters declared on the XML root,
   * because no parent exists to generate them.
   */
  @NonNull
  public static ActivityRequestDetailBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with parent null and attachToParent false, so the attach branch below is skipped
    // and the null parent is never dereferenced.
    return inflate(inflater, null, false);
  }

  /**
   * Inflates the layout and binds it in one step. A parent, when given, lets the inflater build
   * layout parameters fitting that parent's type. attachToParent decides whether the new root is
   * also added to it.
   */
  @NonNull
  public static ActivityRequestDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach. This means inflate returns the new layout root
    // itself, not the parent, so bind receives the layout's ScrollView either way. Attaching, when
    // wanted, is done by the next step.
    View root = inflater.inflate(R.layout.activity_request_detail, parent, false);
    // Precondition: attachToParent true needs a non-null parent. With parent null, addView is
    // called on null and throws a NullPointerException before any binding is made.
    if (attachToParent) {
      // Attaching after inflation uses the layout parameters the inflater already set from the
      // parent, so the result matches an attach done by the inflater itself.
      parent.addView(root);
    }
    // Binding happens after any attach, so a failure in bind leaves the root already added to the
    // parent.
    return bind(root);
  }

  /**
   * Looks up every required view under rootView and builds the binding. It works on any view tree
   * holding these ids, not only on one made by inflate. rootView itself must be a ScrollView for
   * the cast at the end to pass.
   */
  @NonNull
  public static ActivityRequestDetailBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so a missing view can be reported by resource name.
    int id;
    // Labelled block used as a forward goto: any break jumps past the constructor call to the code
    // after the block, which reports the failure. Without the label, each failed lookup would need
    // its own throw.
    missingId: {
      // Lookups run in a fixed order, and the first one to return null ends the search. For
      // example, if btnAccept is found but btnApproveTicket is not, id holds R.id.btnApproveTicket
      // at the break. The message then names that id even if later ids are missing too.
      id = R.id.btnAccept;
      // findChildViewById searches the views under rootView. Its return type is inferred from the
      // variable, so the cast to Button happens on this assignment.
      Button btnAccept = ViewBindings.findChildViewById(rootView, id);
      if (btnAccept == null) {
        break missingId;
      }

      // Each later step repeats the same pattern: set id, look up, break on null. When adding a
      // view, assign id before the lookup, or the report would name the previous resource.
      id = R.id.btnApproveTicket;
      Button btnApproveTicket = ViewBindings.findChildViewById(rootView, id);
      if (btnApproveTicket == null) {
        break missingId;
      }

      id = R.id.btnBoarded;
      Button btnBoarded = ViewBindings.findChildViewById(rootView, id);
      if (btnBoarded == null) {
        break missingId;
      }

      id = R.id.btnCancelDamage;
      Button btnCancelDamage = ViewBindings.findChildViewById(rootView, id);
      if (btnCancelDamage == null) {
        break missingId;
      }

      id = R.id.btnCancelReject;
      Button btnCancelReject = ViewBindings.findChildViewById(rootView, id);
      if (btnCancelReject == null) {
        break missingId;
      }

      id = R.id.btnCancelReservation;
      Button btnCancelReservation = ViewBindings.findChildViewById(rootView, id);
      if (btnCancelReservation == null) {
        break missingId;
      }

      id = R.id.btnCancelUnpaid;
      Button btnCancelUnpaid = ViewBindings.findChildViewById(rootView, id);
      if (btnCancelUnpaid == null) {
        break missingId;
      }

      id = R.id.btnConfirmDamage;
      Button btnConfirmDamage = ViewBindings.findChildViewById(rootView, id);
      if (btnConfirmDamage == null) {
        break missingId;
      }

      id = R.id.btnConfirmReject;
      Button btnConfirmReject = ViewBindings.findChildViewById(rootView, id);
      if (btnConfirmReject == null) {
        break missingId;
      }

      id = R.id.btnDamageReport;
      Button btnDamageReport = ViewBindings.findChildViewById(rootView, id);
      if (btnDamageReport == null) {
        break missingId;
      }

      // A null here means this id is absent under rootView, for example in an alternate layout
      // resource that leaves it out. Any id left out of the layout makes the whole bind fail, not
      // just this field.
      id = R.id.btnDeliverDone;
      Button btnDeliverDone = ViewBindings.findChildViewById(rootView, id);
      if (btnDeliverDone == null) {
        break missingId;
      }

      id = R.id.btnPayNow;
      Button btnPayNow = ViewBindings.findChildViewById(rootView, id);
      if (btnPayNow == null) {
        break missingId;
      }

      id = R.id.btnPayWallet;
      Button btnPayWallet = ViewBindings.findChildViewById(rootView, id);
      if (btnPayWallet == null) {
        break missingId;
      }

      id = R.id.btnPickTicket;
      Button btnPickTicket = ViewBindings.findChildViewById(rootView, id);
      if (btnPickTicket == null) {
        break missingId;
      }

      id = R.id.btnRejectTicket;
      Button btnRejectTicket = ViewBindings.findChildViewById(rootView, id);
      if (btnRejectTicket == null) {
        break missingId;
      }

      id = R.id.btnSaveTicket;
      Button btnSaveTicket = ViewBindings.findChildViewById(rootView, id);
      if (btnSaveTicket == null) {
        break missingId;
      }

      id = R.id.btnSellerCancel;
      Button btnSellerCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnSellerCancel == null) {
        break missingId;
      }

      id = R.id.btnSendReceipt;
      Button btnSendReceipt = ViewBindings.findChildViewById(rootView, id);
      if (btnSendReceipt == null) {
        break missingId;
      }

      id = R.id.btnViewTicketFull;
      Button btnViewTicketFull = ViewBindings.findChildViewById(rootView, id);
      if (btnViewTicketFull == null) {
        break missingId;
      }

      // Lookups move from buttons to LinearLayout containers. The type of each local must match
      // the field and the constructor parameter it feeds, or the constructor call fails to
      // compile.
      id = R.id.damageConfirmRow;
      LinearLayout damageConfirmRow = ViewBindings.findChildViewById(rootView, id);
      if (damageConfirmRow == null) {
        break missingId;
      }

      id = R.id.frameFees;
      LinearLayout frameFees = ViewBindings.findChildViewById(rootView, id);
      if (frameFees == null) {
        break missingId;
      }

      id = R.id.frameFlex;
      LinearLayout frameFlex = ViewBindings.findChildViewById(rootView, id);
      if (frameFlex == null) {
        break missingId;
      }

      id = R.id.frameNotes;
      LinearLayout frameNotes = ViewBindings.findChildViewById(rootView, id);
      if (frameNotes == null) {
        break missingId;
      }

      id = R.id.framePassengers;
      LinearLayout framePassengers = ViewBindings.findChildViewById(rootView, id);
      if (framePassengers == null) {
        break missingId;
      }

      id = R.id.framePriceNotes;
      LinearLayout framePriceNotes = ViewBindings.findChildViewById(rootView, id);
      if (framePriceNotes == null) {
        break missingId;
      }

      id = R.id.frameTrip;
      LinearLayout frameTrip = ViewBindings.findChildViewById(rootView, id);
      if (frameTrip == null) {
        break missingId;
      }

      // Image views are looked up here. Their position in this sequence only affects which missing
      // id is reported first, not the result when all are present.
      id = R.id.imgTicket;
      ImageView imgTicket = ViewBindings.findChildViewById(rootView, id);
      if (imgTicket == null) {
        break missingId;
      }

      id = R.id.imgTicketView;
      ImageView imgTicketView = ViewBindings.findChildViewById(rootView, id);
      if (imgTicketView == null) {
        break missingId;
      }

      // The EditText lookups come next. Like the others, each checks presence only. Whether the
      // field is enabled or visible does not matter to the binding.
      id = R.id.inputDepartureHour;
      EditText inputDepartureHour = ViewBindings.findChildViewById(rootView, id);
      if (inputDepartureHour == null) {
        break missingId;
      }

      id = R.id.inputDepartureMinute;
      EditText inputDepartureMinute = ViewBindings.findChildViewById(rootView, id);
      if (inputDepartureMinute == null) {
        break missingId;
      }

      id = R.id.inputReviewReason;
      EditText inputReviewReason = ViewBindings.findChildViewById(rootView, id);
      if (inputReviewReason == null) {
        break missingId;
      }

      id = R.id.inputTracking;
      EditText inputTracking = ViewBindings.findChildViewById(rootView, id);
      if (inputTracking == null) {
        break missingId;
      }

      // The container lookups resume here in the same alphabetical order, with no special handling
      // for parent and child views. A container and the views inside it are each found directly
      // under rootView.
      id = R.id.passengerPaxCards;
      LinearLayout passengerPaxCards = ViewBindings.findChildViewById(rootView, id);
      if (passengerPaxCards == null) {
        break missingId;
      }

      id = R.id.passengerPayBox;
      LinearLayout passengerPayBox = ViewBindings.findChildViewById(rootView, id);
      if (passengerPayBox == null) {
        break missingId;
      }

      id = R.id.passengerReviewBox;
      LinearLayout passengerReviewBox = ViewBindings.findChildViewById(rootView, id);
      if (passengerReviewBox == null) {
        break missingId;
      }

      id = R.id.passengerTicketBox;
      LinearLayout passengerTicketBox = ViewBindings.findChildViewById(rootView, id);
      if (passengerTicketBox == null) {
        break missingId;
      }

      id = R.id.rejectConfirmRow;
      LinearLayout rejectConfirmRow = ViewBindings.findChildViewById(rootView, id);
      if (rejectConfirmRow == null) {
        break missingId;
      }

      id = R.id.routeCard;
      LinearLayout routeCard = ViewBindings.findChildViewById(rootView, id);
      if (routeCard == null) {
        break missingId;
      }

      id = R.id.sellerDeliverBox;
      LinearLayout sellerDeliverBox = ViewBindings.findChildViewById(rootView, id);
      if (sellerDeliverBox == null) {
        break missingId;
      }

      id = R.id.sellerPassengerForms;
      LinearLayout sellerPassengerForms = ViewBindings.findChildViewById(rootView, id);
      if (sellerPassengerForms == null) {
        break missingId;
      }

      // The TextView lookups form the last and longest run. A failure here still throws only after
      // all earlier lookups have already succeeded.
      id = R.id.txtAgencyStamp;
      TextView txtAgencyStamp = ViewBindings.findChildViewById(rootView, id);
      if (txtAgencyStamp == null) {
        break missingId;
      }

      id = R.id.txtBoardedHint;
      TextView txtBoardedHint = ViewBindings.findChildViewById(rootView, id);
      if (txtBoardedHint == null) {
        break missingId;
      }

      id = R.id.txtDeliverMsg;
      TextView txtDeliverMsg = ViewBindings.findChildViewById(rootView, id);
      if (txtDeliverMsg == null) {
        break missingId;
      }

      id = R.id.txtDetail;
      TextView txtDetail = ViewBindings.findChildViewById(rootView, id);
      if (txtDetail == null) {
        break missingId;
      }

      id = R.id.txtDisplayCode;
      TextView txtDisplayCode = ViewBindings.findChildViewById(rootView, id);
      if (txtDisplayCode == null) {
        break missingId;
      }

      id = R.id.txtExpertReviewTitle;
      TextView txtExpertReviewTitle = ViewBindings.findChildViewById(rootView, id);
      if (txtExpertReviewTitle == null) {
        break missingId;
      }

      id = R.id.txtFrameCabinTrain;
      TextView txtFrameCabinTrain = ViewBindings.findChildViewById(rootView, id);
      if (txtFrameCabinTrain == null) {
        break missingId;
      }

      id = R.id.txtFrameDeliverDeadline;
      TextView txtFrameDeliverDeadline = ViewBindings.findChildViewById(rootView, id);
      if (txtFrameDeliverDeadline == null) {
        break missingId;
      }

      id = R.id.txtFrameFees;
      TextView txtFrameFees = ViewBindings.findChildViewById(rootView, id);
      if (txtFrameFees == null) {
        break missingId;
      }

      id = R.id.txtFrameFlex;
      TextView txtFrameFlex = ViewBindings.findChildViewById(rootView, id);
      if (txtFrameFlex == null) {
        break missingId;
      }

      id = R.id.txtFrameNotes;
      TextView txtFrameNotes = ViewBindings.findChildViewById(rootView, id);
      if (txtFrameNotes == null) {
        break missingId;
      }

      id = R.id.txtFramePax;
      TextView txtFramePax = ViewBindings.findChildViewById(rootView, id);
      if (txtFramePax == null) {
        break missingId;
      }

      id = R.id.txtFramePaxBody;
      TextView txtFramePaxBody = ViewBindings.findChildViewById(rootView, id);
      if (txtFramePaxBody == null) {
        break missingId;
      }

      id = R.id.txtFramePaxTitle;
      TextView txtFramePaxTitle = ViewBindings.findChildViewById(rootView, id);
      if (txtFramePaxTitle == null) {
        break missingId;
      }

      id = R.id.txtFramePriceNotes;
      TextView txtFramePriceNotes = ViewBindings.findChildViewById(rootView, id);
      if (txtFramePriceNotes == null) {
        break missingId;
      }

      id = R.id.txtFrameTicketAmt;
      TextView txtFrameTicketAmt = ViewBindings.findChildViewById(rootView, id);
      if (txtFrameTicketAmt == null) {
        break missingId;
      }

      id = R.id.txtFrameTotal;
      TextView txtFrameTotal = ViewBindings.findChildViewById(rootView, id);
      if (txtFrameTotal == null) {
        break missingId;
      }

      id = R.id.txtPassengers;
      TextView txtPassengers = ViewBindings.findChildViewById(rootView, id);
      if (txtPassengers == null) {
        break missingId;
      }

      id = R.id.txtPayCountdown;
      TextView txtPayCountdown = ViewBindings.findChildViewById(rootView, id);
      if (txtPayCountdown == null) {
        break missingId;
      }

      id = R.id.txtRouteDate;
      TextView txtRouteDate = ViewBindings.findChildViewById(rootView, id);
      if (txtRouteDate == null) {
        break missingId;
      }

      id = R.id.txtRouteDest;
      TextView txtRouteDest = ViewBindings.findChildViewById(rootView, id);
      if (txtRouteDest == null) {
        break missingId;
      }

      id = R.id.txtRouteOrigin;
      TextView txtRouteOrigin = ViewBindings.findChildViewById(rootView, id);
      if (txtRouteOrigin == null) {
        break missingId;
      }

      id = R.id.txtStatusChip;
      TextView txtStatusChip = ViewBindings.findChildViewById(rootView, id);
      if (txtStatusChip == null) {
        break missingId;
      }

      id = R.id.txtTrackingCode;
      TextView txtTrackingCode = ViewBindings.findChildViewById(rootView, id);
      if (txtTrackingCode == null) {
        break missingId;
      }

      id = R.id.txtTrackingView;
      TextView txtTrackingView = ViewBindings.findChildViewById(rootView, id);
      if (txtTrackingView == null) {
        break missingId;
      }

      id = R.id.txtTripFarewell;
      TextView txtTripFarewell = ViewBindings.findChildViewById(rootView, id);
      if (txtTripFarewell == null) {
        break missingId;
      }

      // Last lookup; passing this check means every required view exists, so control reaches the
      // constructor instead of leaving the block.
      id = R.id.txtVerifyStatus;
      TextView txtVerifyStatus = ViewBindings.findChildViewById(rootView, id);
      if (txtVerifyStatus == null) {
        break missingId;
      }

      // The cast of rootView to ScrollView happens only after all lookups pass, so a root of
      // another class throws ClassCastException, not the missing-view NullPointerException. The
      // argument order must match the constructor parameter for parameter.
      return new ActivityRequestDetailBinding((ScrollView) rootView, btnAccept, btnApproveTicket,
          btnBoarded, btnCancelDamage, btnCancelReject, btnCancelReservation, btnCancelUnpaid,
          btnConfirmDamage, btnConfirmReject, btnDamageReport, btnDeliverDone, btnPayNow,
          btnPayWallet, btnPickTicket, btnRejectTicket, btnSaveTicket, btnSellerCancel,
          btnSendReceipt, btnViewTicketFull, damageConfirmRow, frameFees, frameFlex, frameNotes,
          framePassengers, framePriceNotes, frameTrip, imgTicket, imgTicketView, inputDepartureHour,
          inputDepartureMinute, inputReviewReason, inputTracking, passengerPaxCards, passengerPayBox,
          passengerReviewBox, passengerTicketBox, rejectConfirmRow, routeCard, sellerDeliverBox,
          sellerPassengerForms, txtAgencyStamp, txtBoardedHint, txtDeliverMsg, txtDetail,
          txtDisplayCode, txtExpertReviewTitle, txtFrameCabinTrain, txtFrameDeliverDeadline,
          txtFrameFees, txtFrameFlex, txtFrameNotes, txtFramePax, txtFramePaxBody,
          txtFramePaxTitle, txtFramePriceNotes, txtFrameTicketAmt, txtFrameTotal, txtPassengers,
          txtPayCountdown, txtRouteDate, txtRouteDest, txtRouteOrigin, txtStatusChip,
          txtTrackingCode, txtTrackingView, txtTripFarewell, txtVerifyStatus);
    }
    // Reached only through a break, with id set to the failed lookup. getResourceName gives the
    // full name in package:type/entry form. If the id cannot be resolved it throws
    // Resources.NotFoundException instead.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown as NullPointerException, so a caller catching only that type sees missing views. The
    // message carries the resolved resource name, so the failing id can be found without a
    // debugger.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
