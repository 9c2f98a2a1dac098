/*
 * Holds direct references to the views of the seller KYC screen, so callers reach them without
 * repeated lookups. A caller either inflates the activity_seller_kyc layout through one of the two
 * inflate methods or passes an already inflated tree to bind. Both routes end in bind, which looks
 * up all 39 child views in a fixed order and hands them to the private constructor. The result
 * exposes each view as a public final field and the ScrollView root through getRoot. If any id is
 * absent from the tree, no binding is created and bind throws instead.
 */
package site.renvitor.trainticketmarket.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import site.renvitor.trainticketmarket.R;

/**
 * Instances come only from bind, because the constructor is private, so every binding that exists
 * has passed all of bind's lookups.
 */
public final class ActivitySellerKycBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot; bind casts the given root to ScrollView, so a layout
   * whose top element is another type fails there with a ClassCastException.
   */
  @NonNull
  private final ScrollView rootView;

  /**
   * The public view fields are final and non-null once the object exists, since bind refuses to
   * construct it unless every lookup succeeded; callers need no null checks on them.
   */
  @NonNull
  public final Button btnKycStart;

  @NonNull
  public final Button btnKycSubmit;

  @NonNull
  public final Button btnOpenCamera;

  @NonNull
  public final Button btnPickIdPhoto;

  @NonNull
  public final Button btnPickVideo;

  @NonNull
  public final Button btnSaveAgency;

  @NonNull
  public final EditText inputAgency;

  @NonNull
  public final EditText inputAgencyAddress;

  @NonNull
  public final EditText inputAgencyCity;

  /**
   * Bound alongside the separate day, month and year fields below; all four ids must be present in
   * the layout for bind to succeed.
   */
  @NonNull
  public final EditText inputKycBirthDate;

  @NonNull
  public final EditText inputKycBirthDay;

  @NonNull
  public final EditText inputKycBirthMonth;

  @NonNull
  public final EditText inputKycBirthYear;

  @NonNull
  public final EditText inputKycFather;

  @NonNull
  public final EditText inputKycFullName;

  @NonNull
  public final EditText inputKycNationalId;

  /**
   * The three container and progress views here are bound like the input fields and are checked
   * the same way in bind.
   */
  @NonNull
  public final LinearLayout kycEditBox;

  @NonNull
  public final ProgressBar kycProgress;

  @NonNull
  public final LinearLayout kycStatusRow;

  @NonNull
  public final TextView txtAccountHeader;

  @NonNull
  public final TextView txtAgencyCode;

  @NonNull
  public final TextView txtChallenge;

  @NonNull
  public final TextView txtGuarantee;

  @NonNull
  public final TextView txtIdPhotoStatus;

  @NonNull
  public final TextView txtKycBadge;

  @NonNull
  public final TextView txtKycPendingBanner;

  @NonNull
  public final TextView txtKycStatus;

  @NonNull
  public final TextView txtKycUpload;

  @NonNull
  public final TextView txtVerifiedAddress;

  @NonNull
  public final TextView txtVerifiedAgency;

  @NonNull
  public final TextView txtVerifiedBirth;

  @NonNull
  public final TextView txtVerifiedCity;

  @NonNull
  public final TextView txtVerifiedFather;

  @NonNull
  public final TextView txtVerifiedFullName;

  @NonNull
  public final TextView txtVerifiedIdPhoto;

  @NonNull
  public final TextView txtVerifiedNationalId;

  @NonNull
  public final TextView txtVerifiedPhone;

  @NonNull
  public final TextView txtVerifiedTitle;

  @NonNull
  public final LinearLayout verifiedIdentityBox;

  /**
   * Only stores views already found and checked by bind and does no lookup or validation of its
   * own; arguments must follow the parameter order exactly, because swapping two of the same type
   * would compile but wire the wrong view.
   */
  private ActivitySellerKycBinding(@NonNull ScrollView rootView, @NonNull Button btnKycStart,
      @NonNull Button btnKycSubmit, @NonNull Button btnOpenCamera, @NonNull Button btnPickIdPhoto,
      @NonNull Button btnPickVideo, @NonNull Button btnSaveAgency, @NonNull EditText inputAgency,
      @NonNull EditText inputAgencyAddress, @NonNull EditText inputAgencyCity,
      @NonNull EditText inputKycBirthDate, @NonNull EditText inputKycBirthDay,
      @NonNull EditText inputKycBirthMonth, @NonNull EditText inputKycBirthYear,
      @NonNull EditText inputKycFather, @NonNull EditText inputKycFullName,
      @NonNull EditText inputKycNationalId, @NonNull LinearLayout kycEditBox,
      @NonNull ProgressBar kycProgress, @NonNull LinearLayout kycStatusRow,
      @NonNull TextView txtAccountHeader, @NonNull TextView txtAgencyCode,
      @NonNull TextView txtChallenge, @NonNull TextView txtGuarantee,
      @NonNull TextView txtIdPhotoStatus, @NonNull TextView txtKycBadge,
      @NonNull TextView txtKycPendingBanner, @NonNull TextView txtKycStatus,
      @NonNull TextView txtKycUpload, @NonNull TextView txtVerifiedAddress,
      @NonNull TextView txtVerifiedAgency, @NonNull TextView txtVerifiedBirth,
      @NonNull TextView txtVerifiedCity, @NonNull TextView txtVerifiedFather,
      @NonNull TextView txtVerifiedFullName, @NonNull TextView txtVerifiedIdPhoto,
      @NonNull TextView txtVerifiedNationalId, @NonNull TextView txtVerifiedPhone,
      @NonNull TextView txtVerifiedTitle, @NonNull LinearLayout verifiedIdentityBox) {
    this.rootView = rootView;
    this.btnKycStart = btnKycStart;
    this.btnKycSubmit = btnKycSubmit;
    this.btnOpenCamera = btnOpenCamera;
    this.btnPickIdPhoto = btnPickIdPhoto;
    this.btnPickVideo = btnPickVideo;
    this.btnSaveAgency = btnSaveAgency;
    this.inputAgency = inputAgency;
    this.inputAgencyAddress = inputAgencyAddress;
    this.inputAgencyCity = inputAgencyCity;
    this.inputKycBirthDate = inputKycBirthDate;
    this.inputKycBirthDay = inputKycBirthDay;
    this.inputKycBirthMonth = inputKycBirthMonth;
    this.inputKycBirthYear = inputKycBirthYear;
    this.inputKycFather = inputKycFather;
    this.inputKycFullName = inputKycFullName;
    this.inputKycNationalId = inputKycNationalId;
    this.kycEditBox = kycEditBox;
    this.kycProgress = kycProgress;
    this.kycStatusRow = kycStatusRow;
    this.txtAccountHeader = txtAccountHeader;
    this.txtAgencyCode = txtAgencyCode;
    this.txtChallenge = txtChallenge;
    this.txtGuarantee = txtGuarantee;
    this.txtIdPhotoStatus = txtIdPhotoStatus;
    this.txtKycBadge = txtKycBadge;
    this.txtKycPendingBanner = txtKycPendingBanner;
    this.txtKycStatus = txtKycStatus;
    this.txtKycUpload = txtKycUpload;
    this.txtVerifiedAddress = txtVerifiedAddress;
    this.txtVerifiedAgency = txtVerifiedAgency;
    this.txtVerifiedBirth = txtVerifiedBirth;
    this.txtVerifiedCity = txtVerifiedCity;
    this.txtVerifiedFather = txtVerifiedFather;
    this.txtVerifiedFullName = txtVerifiedFullName;
    this.txtVerifiedIdPhoto = txtVerifiedIdPhoto;
    this.txtVerifiedNationalId = txtVerifiedNationalId;
    this.txtVerifiedPhone = txtVerifiedPhone;
    this.txtVerifiedTitle = txtVerifiedTitle;
    this.verifiedIdentityBox = verifiedIdentityBox;
  }

  /**
   * Returns the same ScrollView object that was given to bind, the top of the bound tree.
   */
  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and without attaching, so the root gets no layout params from a
   * container.
   */
  @NonNull
  public static ActivitySellerKycBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySellerKycBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while forcing attachToRoot to false lets the parent supply layout params for
    // the root without adding it yet. Attaching is done separately below so that bind always
    // receives the layout's own root; LayoutInflater returns the parent instead when it attaches.
    View root = inflater.inflate(R.layout.activity_seller_kyc, parent, false);
    // A true attachToParent with a null parent fails with a NullPointerException at addView, so
    // callers asking to attach must supply a parent.
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding happens after attaching, so on a missing view the root has already been added to the
    // parent when the exception is thrown.
    return bind(root);
  }

  /**
   * Works on any tree inflated from this layout. Each id is searched under rootView with
   * ViewBindings.findChildViewById and checked in a fixed order, and the first absent one stops
   * the search.
   */
  @NonNull
  public static ActivitySellerKycBinding bind(@NonNull View rootView) {
    // On the first missing view, id holds its resource id for the error message.
    int id;
    // The labeled block lets any failed lookup jump past the constructor call to the error code
    // after the block, while the success path returns from inside it. The code after the block
    // therefore runs only when a view is missing.
    missingId: {
      // id is set before each lookup, so when a break happens it still names the view that was not
      // found.
      id = R.id.btnKycStart;
      Button btnKycStart = ViewBindings.findChildViewById(rootView, id);
      // A null here means no view with this id exists under rootView. Checks stop at the first
      // such id, so if several are missing only the earliest in this order is reported.
      if (btnKycStart == null) {
        break missingId;
      }

      id = R.id.btnKycSubmit;
      Button btnKycSubmit = ViewBindings.findChildViewById(rootView, id);
      if (btnKycSubmit == null) {
        break missingId;
      }

      id = R.id.btnOpenCamera;
      Button btnOpenCamera = ViewBindings.findChildViewById(rootView, id);
      if (btnOpenCamera == null) {
        break missingId;
      }

      id = R.id.btnPickIdPhoto;
      Button btnPickIdPhoto = ViewBindings.findChildViewById(rootView, id);
      if (btnPickIdPhoto == null) {
        break missingId;
      }

      id = R.id.btnPickVideo;
      Button btnPickVideo = ViewBindings.findChildViewById(rootView, id);
      if (btnPickVideo == null) {
        break missingId;
      }

      id = R.id.btnSaveAgency;
      Button btnSaveAgency = ViewBindings.findChildViewById(rootView, id);
      if (btnSaveAgency == null) {
        break missingId;
      }

      id = R.id.inputAgency;
      EditText inputAgency = ViewBindings.findChildViewById(rootView, id);
      if (inputAgency == null) {
        break missingId;
      }

      id = R.id.inputAgencyAddress;
      EditText inputAgencyAddress = ViewBindings.findChildViewById(rootView, id);
      if (inputAgencyAddress == null) {
        break missingId;
      }

      id = R.id.inputAgencyCity;
      EditText inputAgencyCity = ViewBindings.findChildViewById(rootView, id);
      if (inputAgencyCity == null) {
        break missingId;
      }

      // For example, if both inputKycBirthDate and txtKycBadge were absent, the break happens here
      // and the error names inputKycBirthDate; txtKycBadge is never searched.
      id = R.id.inputKycBirthDate;
      EditText inputKycBirthDate = ViewBindings.findChildViewById(rootView, id);
      if (inputKycBirthDate == null) {
        break missingId;
      }

      id = R.id.inputKycBirthDay;
      EditText inputKycBirthDay = ViewBindings.findChildViewById(rootView, id);
      if (inputKycBirthDay == null) {
        break missingId;
      }

      id = R.id.inputKycBirthMonth;
      EditText inputKycBirthMonth = ViewBindings.findChildViewById(rootView, id);
      if (inputKycBirthMonth == null) {
        break missingId;
      }

      id = R.id.inputKycBirthYear;
      EditText inputKycBirthYear = ViewBindings.findChildViewById(rootView, id);
      if (inputKycBirthYear == null) {
        break missingId;
      }

      id = R.id.inputKycFather;
      EditText inputKycFather = ViewBindings.findChildViewById(rootView, id);
      if (inputKycFather == null) {
        break missingId;
      }

      id = R.id.inputKycFullName;
      EditText inputKycFullName = ViewBindings.findChildViewById(rootView, id);
      if (inputKycFullName == null) {
        break missingId;
      }

      id = R.id.inputKycNationalId;
      EditText inputKycNationalId = ViewBindings.findChildViewById(rootView, id);
      if (inputKycNationalId == null) {
        break missingId;
      }

      id = R.id.kycEditBox;
      LinearLayout kycEditBox = ViewBindings.findChildViewById(rootView, id);
      if (kycEditBox == null) {
        break missingId;
      }

      // Each lookup is typed by the local variable it is assigned to. A view found under this id
      // but of another class fails with a ClassCastException at the assignment rather than taking
      // the missing-view path.
      id = R.id.kycProgress;
      ProgressBar kycProgress = ViewBindings.findChildViewById(rootView, id);
      if (kycProgress == null) {
        break missingId;
      }

      id = R.id.kycStatusRow;
      LinearLayout kycStatusRow = ViewBindings.findChildViewById(rootView, id);
      if (kycStatusRow == null) {
        break missingId;
      }

      id = R.id.txtAccountHeader;
      TextView txtAccountHeader = ViewBindings.findChildViewById(rootView, id);
      if (txtAccountHeader == null) {
        break missingId;
      }

      id = R.id.txtAgencyCode;
      TextView txtAgencyCode = ViewBindings.findChildViewById(rootView, id);
      if (txtAgencyCode == null) {
        break missingId;
      }

      id = R.id.txtChallenge;
      TextView txtChallenge = ViewBindings.findChildViewById(rootView, id);
      if (txtChallenge == null) {
        break missingId;
      }

      id = R.id.txtGuarantee;
      TextView txtGuarantee = ViewBindings.findChildViewById(rootView, id);
      if (txtGuarantee == null) {
        break missingId;
      }

      id = R.id.txtIdPhotoStatus;
      TextView txtIdPhotoStatus = ViewBindings.findChildViewById(rootView, id);
      if (txtIdPhotoStatus == null) {
        break missingId;
      }

      id = R.id.txtKycBadge;
      TextView txtKycBadge = ViewBindings.findChildViewById(rootView, id);
      if (txtKycBadge == null) {
        break missingId;
      }

      id = R.id.txtKycPendingBanner;
      TextView txtKycPendingBanner = ViewBindings.findChildViewById(rootView, id);
      if (txtKycPendingBanner == null) {
        break missingId;
      }

      id = R.id.txtKycStatus;
      TextView txtKycStatus = ViewBindings.findChildViewById(rootView, id);
      if (txtKycStatus == null) {
        break missingId;
      }

      id = R.id.txtKycUpload;
      TextView txtKycUpload = ViewBindings.findChildViewById(rootView, id);
      if (txtKycUpload == null) {
        break missingId;
      }

      id = R.id.txtVerifiedAddress;
      TextView txtVerifiedAddress = ViewBindings.findChildViewById(rootView, id);
      if (txtVerifiedAddress == null) {
        break missingId;
      }

      id = R.id.txtVerifiedAgency;
      TextView txtVerifiedAgency = ViewBindings.findChildViewById(rootView, id);
      if (txtVerifiedAgency == null) {
        break missingId;
      }

      id = R.id.txtVerifiedBirth;
      TextView txtVerifiedBirth = ViewBindings.findChildViewById(rootView, id);
      if (txtVerifiedBirth == null) {
        break missingId;
      }

      id = R.id.txtVerifiedCity;
      TextView txtVerifiedCity = ViewBindings.findChildViewById(rootView, id);
      if (txtVerifiedCity == null) {
        break missingId;
      }

      id = R.id.txtVerifiedFather;
      TextView txtVerifiedFather = ViewBindings.findChildViewById(rootView, id);
      if (txtVerifiedFather == null) {
        break missingId;
      }

      id = R.id.txtVerifiedFullName;
      TextView txtVerifiedFullName = ViewBindings.findChildViewById(rootView, id);
      if (txtVerifiedFullName == null) {
        break missingId;
      }

      id = R.id.txtVerifiedIdPhoto;
      TextView txtVerifiedIdPhoto = ViewBindings.findChildViewById(rootView, id);
      if (txtVerifiedIdPhoto == null) {
        break missingId;
      }

      id = R.id.txtVerifiedNationalId;
      TextView txtVerifiedNationalId = ViewBindings.findChildViewById(rootView, id);
      if (txtVerifiedNationalId == null) {
        break missingId;
      }

      id = R.id.txtVerifiedPhone;
      TextView txtVerifiedPhone = ViewBindings.findChildViewById(rootView, id);
      if (txtVerifiedPhone == null) {
        break missingId;
      }

      id = R.id.txtVerifiedTitle;
      TextView txtVerifiedTitle = ViewBindings.findChildViewById(rootView, id);
      if (txtVerifiedTitle == null) {
        break missingId;
      }

      // Last of the 39 lookups; once this check passes, every field of the binding will be
      // non-null.
      id = R.id.verifiedIdentityBox;
      LinearLayout verifiedIdentityBox = ViewBindings.findChildViewById(rootView, id);
      if (verifiedIdentityBox == null) {
        break missingId;
      }

      // rootView is cast only here, after all lookups succeed, so a tree missing a view reports
      // the missing id even when its root is also not a ScrollView.
      return new ActivitySellerKycBinding((ScrollView) rootView, btnKycStart, btnKycSubmit,
          btnOpenCamera, btnPickIdPhoto, btnPickVideo, btnSaveAgency, inputAgency, inputAgencyAddress,
          inputAgencyCity, inputKycBirthDate, inputKycBirthDay, inputKycBirthMonth, inputKycBirthYear,
          inputKycFather, inputKycFullName, inputKycNationalId, kycEditBox, kycProgress,
          kycStatusRow, txtAccountHeader, txtAgencyCode, txtChallenge, txtGuarantee,
          txtIdPhotoStatus, txtKycBadge, txtKycPendingBanner, txtKycStatus, txtKycUpload,
          txtVerifiedAddress, txtVerifiedAgency, txtVerifiedBirth, txtVerifiedCity, txtVerifiedFather,
          txtVerifiedFullName, txtVerifiedIdPhoto, txtVerifiedNationalId, txtVerifiedPhone,
          txtVerifiedTitle, verifiedIdentityBox);
    }
    // Reached only through a break. getResourceName turns the numeric id into its
    // package:type/entry form, so an absent btnKycStart yields a name ending in id/btnKycStart and
    // the message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    // The failure is an unchecked exception, so callers need no try block, and a partly bound
    // layout is never returned.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
