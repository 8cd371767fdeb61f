/*
 * Binds the profile_settings_activity screen under a ConstraintLayout root. It holds a toolbar
 * with its AppBarLayout and five rows (cgu, confidentiality, legal notice, privacy, report), each
 * made of a ConstraintLayout, an icon, a text and a divider. Two switch rows for newsletter and
 * notification each have a text and a divider, and there are a delete-account text, a version text
 * and a nested BottomSheetBinding for the bottom alert bar. The inflate overloads feed bind, which
 * resolves every view by id in one pass and either returns a fully populated holder or throws
 * naming the first missing id.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calvifen.marmiton.activities.R;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.switchmaterial.SwitchMaterial;

public final class ProfileSettingsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Holds the nested binding built from the bottom_alert_bar view; the view itself is not kept as
   * a separate field.
   */
  @NonNull
  public final BottomSheetBinding bottomAlertBar;

  /**
   * Each of the five rows keeps its container, icon, text and divider together in field order,
   * while bind finds them grouped by view kind instead.
   */
  @NonNull
  public final ConstraintLayout cguLayout;

  @NonNull
  public final ImageView cguIcon;

  @NonNull
  public final TextView cguText;

  /**
   * Dividers are held as plain View, since bind only checks that a view with the id exists.
   */
  @NonNull
  public final View cguDivider;

  @NonNull
  public final ConstraintLayout confidentialityLayout;

  @NonNull
  public final ImageView confidentialityIcon;

  @NonNull
  public final TextView confidentialityText;

  @NonNull
  public final View confidentialityDivider;

  @NonNull
  public final ConstraintLayout legalNoticeLayout;

  @NonNull
  public final ImageView legalNoticeIcon;

  @NonNull
  public final TextView legalNoticeText;

  @NonNull
  public final View legalNoticeDivider;

  @NonNull
  public final ConstraintLayout privacyLayout;

  @NonNull
  public final ImageView privacyIcon;

  @NonNull
  public final TextView privacyText;

  @NonNull
  public final View privacyDivider;

  @NonNull
  public final ConstraintLayout reportLayout;

  @NonNull
  public final ImageView reportIcon;

  @NonNull
  public final TextView reportText;

  @NonNull
  public final View reportDivider;

  /**
   * Unlike the rows around it, the delete-account entry has only a text view, with no container,
   * icon or divider of its own.
   */
  @NonNull
  public final TextView deleteAccountText;

  /**
   * The newsletter and notification rows use a SwitchMaterial in place of the container and icon
   * of the other rows.
   */
  @NonNull
  public final SwitchMaterial newsletterSwitch;

  @NonNull
  public final TextView newsletterText;

  @NonNull
  public final View newsletterDivider;

  @NonNull
  public final SwitchMaterial notificationSwitch;

  @NonNull
  public final TextView notificationText;

  @NonNull
  public final View notificationDivider;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final AppBarLayout toolbarLayout;

  @NonNull
  public final TextView versionText;

  /**
   * Parameter order mirrors the field order, not the order bind finds views in; adding a view
   * means adding a field, a parameter, an assignment and a lookup, and matching its position in
   * the call at the end of bind.
   */
  private ProfileSettingsBinding(@NonNull ConstraintLayout rootView,
      @NonNull BottomSheetBinding bottomAlertBar, @NonNull ConstraintLayout cguLayout,
      @NonNull ImageView cguIcon, @NonNull TextView cguText, @NonNull View cguDivider,
      @NonNull ConstraintLayout confidentialityLayout, @NonNull ImageView confidentialityIcon,
      @NonNull TextView confidentialityText, @NonNull View confidentialityDivider,
      @NonNull ConstraintLayout legalNoticeLayout, @NonNull ImageView legalNoticeIcon,
      @NonNull TextView legalNoticeText, @NonNull View legalNoticeDivider,
      @NonNull ConstraintLayout privacyLayout, @NonNull ImageView privacyIcon,
      @NonNull TextView privacyText, @NonNull View privacyDivider,
      @NonNull ConstraintLayout reportLayout, @NonNull ImageView reportIcon,
      @NonNull TextView reportText, @NonNull View reportDivider,
      @NonNull TextView deleteAccountText, @NonNull SwitchMaterial newsletterSwitch,
      @NonNull TextView newsletterText, @NonNull View newsletterDivider,
      @NonNull SwitchMaterial notificationSwitch, @NonNull TextView notificationText,
      @NonNull View notificationDivider, @NonNull Toolbar toolbar,
      @NonNull AppBarLayout toolbarLayout, @NonNull TextView versionText) {
    this.rootView = rootView;
    this.bottomAlertBar = bottomAlertBar;
    this.cguLayout = cguLayout;
    this.cguIcon = cguIcon;
    this.cguText = cguText;
    this.cguDivider = cguDivider;
    this.confidentialityLayout = confidentialityLayout;
    this.confidentialityIcon = confidentialityIcon;
    this.confidentialityText = confidentialityText;
    this.confidentialityDivider = confidentialityDivider;
    this.legalNoticeLayout = legalNoticeLayout;
    this.legalNoticeIcon = legalNoticeIcon;
    this.legalNoticeText = legalNoticeText;
    this.legalNoticeDivider = legalNoticeDivider;
    this.privacyLayout = privacyLayout;
    this.privacyIcon = privacyIcon;
    this.privacyText = privacyText;
    this.privacyDivider = privacyDivider;
    this.reportLayout = reportLayout;
    this.reportIcon = reportIcon;
    this.reportText = reportText;
    this.reportDivider = reportDivider;
    this.deleteAccountText = deleteAccountText;
    this.newsletterSwitch = newsletterSwitch;
    this.newsletterText = newsletterText;
    this.newsletterDivider = newsletterDivider;
    this.notificationSwitch = notificationSwitch;
    this.notificationText = notificationText;
    this.notificationDivider = notificationDivider;
    this.toolbar = toolbar;
    this.toolbarLayout = toolbarLayout;
    this.versionText = versionText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the ConstraintLayout type produced by the cast in bind, so callers need no cast of
    // their own.
    return rootView;
  }

  @NonNull
  public static ProfileSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attaching, leaving the root without container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ProfileSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params here; attaching happens below, so attachToParent true
    // requires a non-null parent.
    View root = inflater.inflate(R.layout.profile_settings_activity, parent, false);
    if (attachToParent) {
      // Added after inflation so the root keeps the layout params it was inflated against.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProfileSettingsBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that the first missing view can be reported by name.
    int id;
    missingId: {
      // The alert bar is resolved first, so a layout lacking both it and any row view reports
      // bottom_alert_bar.
      id = R.id.bottom_alert_bar;
      // Kept as a plain View because it only serves as the root handed to the nested binding.
      View bottomAlertBar = ViewBindings.findChildViewById(rootView, id);
      if (bottomAlertBar == null) {
        break missingId;
      }
      // Only the wrapper is kept; if BottomSheetBinding.bind throws, that exception escapes bind
      // and the remaining lookups never run.
      BottomSheetBinding bottomAlertBarBinding = BottomSheetBinding.bind(bottomAlertBar);

      // The five row containers come next, in the order clCGU, clConfidentiality, clLegalNotice,
      // clPrivacy, clReport; the icons follow in the same row order.
      id = R.id.clCGU;
      ConstraintLayout cguLayout = ViewBindings.findChildViewById(rootView, id);
      if (cguLayout == null) {
        break missingId;
      }

      id = R.id.clConfidentiality;
      ConstraintLayout confidentialityLayout = ViewBindings.findChildViewById(rootView, id);
      if (confidentialityLayout == null) {
        break missingId;
      }

      id = R.id.clLegalNotice;
      ConstraintLayout legalNoticeLayout = ViewBindings.findChildViewById(rootView, id);
      if (legalNoticeLayout == null) {
        break missingId;
      }

      id = R.id.clPrivacy;
      ConstraintLayout privacyLayout = ViewBindings.findChildViewById(rootView, id);
      if (privacyLayout == null) {
        break missingId;
      }

      id = R.id.clReport;
      ConstraintLayout reportLayout = ViewBindings.findChildViewById(rootView, id);
      if (reportLayout == null) {
        break missingId;
      }

      id = R.id.ivCGU;
      ImageView cguIcon = ViewBindings.findChildViewById(rootView, id);
      if (cguIcon == null) {
        break missingId;
      }

      id = R.id.ivConfidentiality;
      ImageView confidentialityIcon = ViewBindings.findChildViewById(rootView, id);
      if (confidentialityIcon == null) {
        break missingId;
      }

      id = R.id.ivLegalNotice;
      ImageView legalNoticeIcon = ViewBindings.findChildViewById(rootView, id);
      if (legalNoticeIcon == null) {
        break missingId;
      }

      id = R.id.ivPrivacy;
      ImageView privacyIcon = ViewBindings.findChildViewById(rootView, id);
      if (privacyIcon == null) {
        break missingId;
      }

      id = R.id.ivReport;
      ImageView reportIcon = ViewBindings.findChildViewById(rootView, id);
      if (reportIcon == null) {
        break missingId;
      }

      // Switches are looked up after all icons and before the toolbar pair, which decides which id
      // the error names when several are absent.
      id = R.id.sNewsletter;
      SwitchMaterial newsletterSwitch = ViewBindings.findChildViewById(rootView, id);
      if (newsletterSwitch == null) {
        break missingId;
      }

      id = R.id.sNotification;
      SwitchMaterial notificationSwitch = ViewBindings.findChildViewById(rootView, id);
      if (notificationSwitch == null) {
        break missingId;
      }

      // toolbar and toolbarLayout are separate lookups from the root; the Toolbar is not searched
      // for inside the AppBarLayout, so both ids just need to exist somewhere below the root.
      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.toolbarLayout;
      AppBarLayout toolbarLayout = ViewBindings.findChildViewById(rootView, id);
      if (toolbarLayout == null) {
        break missingId;
      }

      // Text views are resolved next, including tvDeleteAccount and tvVersion, which have no
      // matching container or divider.
      id = R.id.tvCGU;
      TextView cguText = ViewBindings.findChildViewById(rootView, id);
      if (cguText == null) {
        break missingId;
      }

      id = R.id.tvConfidentiality;
      TextView confidentialityText = ViewBindings.findChildViewById(rootView, id);
      if (confidentialityText == null) {
        break missingId;
      }

      id = R.id.tvDeleteAccount;
      TextView deleteAccountText = ViewBindings.findChildViewById(rootView, id);
      if (deleteAccountText == null) {
        break missingId;
      }

      id = R.id.tvLegalNotice;
      TextView legalNoticeText = ViewBindings.findChildViewById(rootView, id);
      if (legalNoticeText == null) {
        break missingId;
      }

      id = R.id.tvNewsletter;
      TextView newsletterText = ViewBindings.findChildViewById(rootView, id);
      if (newsletterText == null) {
        break missingId;
      }

      id = R.id.tvNotification;
      TextView notificationText = ViewBindings.findChildViewById(rootView, id);
      if (notificationText == null) {
        break missingId;
      }

      id = R.id.tvPrivacy;
      TextView privacyText = ViewBindings.findChildViewById(rootView, id);
      if (privacyText == null) {
        break missingId;
      }

      id = R.id.tvReport;
      TextView reportText = ViewBindings.findChildViewById(rootView, id);
      if (reportText == null) {
        break missingId;
      }

      id = R.id.tvVersion;
      TextView versionText = ViewBindings.findChildViewById(rootView, id);
      if (versionText == null) {
        break missingId;
      }

      // Dividers are checked last; a layout that lost only vDividerReport passes all 30 earlier
      // lookups before failing on this final one.
      id = R.id.vDividerCGU;
      View cguDivider = ViewBindings.findChildViewById(rootView, id);
      if (cguDivider == null) {
        break missingId;
      }

      id = R.id.vDividerConfidentiality;
      View confidentialityDivider = ViewBindings.findChildViewById(rootView, id);
      if (confidentialityDivider == null) {
        break missingId;
      }

      id = R.id.vDividerLegalNotice;
      View legalNoticeDivider = ViewBindings.findChildViewById(rootView, id);
      if (legalNoticeDivider == null) {
        break missingId;
      }

      id = R.id.vDividerNewsletter;
      View newsletterDivider = ViewBindings.findChildViewById(rootView, id);
      if (newsletterDivider == null) {
        break missingId;
      }

      id = R.id.vDividerNotification;
      View notificationDivider = ViewBindings.findChildViewById(rootView, id);
      if (notificationDivider == null) {
        break missingId;
      }

      id = R.id.vDividerPrivacy;
      View privacyDivider = ViewBindings.findChildViewById(rootView, id);
      if (privacyDivider == null) {
        break missingId;
      }

      id = R.id.vDividerReport;
      View reportDivider = ViewBindings.findChildViewById(rootView, id);
      if (reportDivider == null) {
        break missingId;
      }

      // The cast requires a ConstraintLayout root; the arguments must stay aligned with the
      // constructor parameters, where a swapped pair of same-typed views, such as two TextViews,
      // would still compile but land in the wrong fields.
      return new ProfileSettingsBinding((ConstraintLayout) rootView, bottomAlertBarBinding,
          cguLayout, cguIcon, cguText, cguDivider, confidentialityLayout, confidentialityIcon,
          confidentialityText, confidentialityDivider, legalNoticeLayout, legalNoticeIcon,
          legalNoticeText, legalNoticeDivider, privacyLayout, privacyIcon, privacyText,
          privacyDivider, reportLayout, reportIcon, reportText, reportDivider, deleteAccountText,
          newsletterSwitch, newsletterText, newsletterDivider, notificationSwitch, notificationText,
          notificationDivider, toolbar, toolbarLayout, versionText);
    }
    // Reached only by a break; id still holds the failed lookup, so a missing tvVersion yields a
    // message ending in its resource name, id/tvVersion.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
