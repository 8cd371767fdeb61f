/*
 * Binds the video player screen: an alert bar included from a separate layout, a progress bar and
 * a Dailymotion PlayerWebView. inflate builds the screen layout and passes its root to bind. bind
 * resolves the included bar, binds it through BottomSheetBinding, then resolves the progress bar
 * and the player. The screen binding therefore holds a nested binding instead of a raw view for
 * the bar.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calvifen.marmiton.activities.R;
import com.dailymotion.android.player.sdk.PlayerWebView;

public final class VideoPlayerActivityBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * This field is a binding for the included layout rather than a View. Its children are reached
   * through this object's own fields.
   */
  @NonNull
  public final BottomSheetBinding bottomAlertBar;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final PlayerWebView videoPlayer;

  private VideoPlayerActivityBinding(@NonNull ConstraintLayout rootView,
      @NonNull BottomSheetBinding bottomAlertBar, @NonNull ProgressBar progressBar,
      @NonNull PlayerWebView videoPlayer) {
    this.rootView = rootView;
    this.bottomAlertBar = bottomAlertBar;
    this.progressBar = progressBar;
    this.videoPlayer = videoPlayer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static VideoPlayerActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // This form inflates with no parent or attachment, which suits an activity that sets the
    // returned root as its content view.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static VideoPlayerActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.video_player_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VideoPlayerActivityBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.bottom_alert_bar;
      // The included bar is first found as a plain View, so only its presence is checked here. Its
      // inner views are checked by the nested bind call below.
      View bottomAlertBar = ViewBindings.findChildViewById(rootView, id);
      if (bottomAlertBar == null) {
        break missingId;
      }
      // BottomSheetBinding.bind runs before the remaining lookups. Any exception it throws is not
      // caught here, so it propagates out of this method instead of going through the missing-id
      // path.
      BottomSheetBinding binding_bottomAlertBar = BottomSheetBinding.bind(bottomAlertBar);

      id = R.id.pbVideo;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.videoPlayer;
      PlayerWebView videoPlayer = ViewBindings.findChildViewById(rootView, id);
      if (videoPlayer == null) {
        break missingId;
      }

      return new VideoPlayerActivityBinding((ConstraintLayout) rootView, binding_bottomAlertBar,
          progressBar, videoPlayer);
    }
    // This path covers only the three ids assigned in this method: bottom_alert_bar, pbVideo and
    // videoPlayer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
