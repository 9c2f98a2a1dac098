/*
 * Holds typed references to the views of the activity_kyc_record layout: a camera preview, a video
 * player, two texts and three buttons. Callers either use inflate, which builds the layout and
 * passes its root to bind, or call bind on a tree that already exists. bind looks up every
 * required child by id before it calls the private constructor, so a returned object never holds a
 * null field.
 */
package site.renvitor.trainticketmarket.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.view.PreviewView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import site.renvitor.trainticketmarket.R;

public final class ActivityKycRecordBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnRerecord;

  @NonNull
  public final Button btnToggleRecord;

  @NonNull
  public final Button btnUseRecording;

  /**
   * PreviewView is from the CameraX view library. The other views here are platform widgets.
   */
  @NonNull
  public final PreviewView previewView;

  @NonNull
  public final TextView txtRecordChallenge;

  @NonNull
  public final TextView txtRecordStatus;

  @NonNull
  public final VideoView videoPreview;

  private ActivityKycRecordBinding(@NonNull LinearLayout rootView, @NonNull Button btnRerecord,
      @NonNull Button btnToggleRecord, @NonNull Button btnUseRecording,
      @NonNull PreviewView previewView, @NonNull TextView txtRecordChallenge,
      @NonNull TextView txtRecordStatus, @NonNull VideoView videoPreview) {
    this.rootView = rootView;
    this.btnRerecord = btnRerecord;
    this.btnToggleRecord = btnToggleRecord;
    this.btnUseRecording = btnUseRecording;
    this.previewView = previewView;
    this.txtRecordChallenge = txtRecordChallenge;
    this.txtRecordStatus = txtRecordStatus;
    this.videoPreview = videoPreview;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityKycRecordBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, LayoutInflater has no parent to build LayoutParams from, so the root's
    // layout_ attributes are dropped.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityKycRecordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // False is passed even when attachToParent is true. When LayoutInflater.inflate attaches, it
    // returns the parent rather than the new root, and bind needs the root. The parent is still
    // used to build the root's LayoutParams.
    View root = inflater.inflate(R.layout.activity_kyc_record, parent, false);
    if (attachToParent) {
      // If attachToParent is true, parent must be non-null, or this call throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityKycRecordBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is set before each search, so a break leaves it naming the view that was absent. Lookups
    // run in field order and stop at the first gap. For example, if btnRerecord is found but
    // btnToggleRecord is not, the message names btnToggleRecord and the last five views are never
    // checked.
    missingId: {
      id = R.id.btnRerecord;
      Button btnRerecord = ViewBindings.findChildViewById(rootView, id);
      if (btnRerecord == null) {
        break missingId;
      }

      id = R.id.btnToggleRecord;
      Button btnToggleRecord = ViewBindings.findChildViewById(rootView, id);
      if (btnToggleRecord == null) {
        break missingId;
      }

      id = R.id.btnUseRecording;
      Button btnUseRecording = ViewBindings.findChildViewById(rootView, id);
      if (btnUseRecording == null) {
        break missingId;
      }

      id = R.id.previewView;
      PreviewView previewView = ViewBindings.findChildViewById(rootView, id);
      if (previewView == null) {
        break missingId;
      }

      id = R.id.txtRecordChallenge;
      TextView txtRecordChallenge = ViewBindings.findChildViewById(rootView, id);
      if (txtRecordChallenge == null) {
        break missingId;
      }

      id = R.id.txtRecordStatus;
      TextView txtRecordStatus = ViewBindings.findChildViewById(rootView, id);
      if (txtRecordStatus == null) {
        break missingId;
      }

      id = R.id.videoPreview;
      VideoView videoPreview = ViewBindings.findChildViewById(rootView, id);
      if (videoPreview == null) {
        break missingId;
      }

      // The cast requires the layout's top-level view to be a LinearLayout. Any other root type
      // throws ClassCastException.
      return new ActivityKycRecordBinding((LinearLayout) rootView, btnRerecord, btnToggleRecord,
          btnUseRecording, previewView, txtRecordChallenge, txtRecordStatus, videoPreview);
    }
    // getResourceName turns the numeric id into its package:type/entry name so the message is
    // readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
