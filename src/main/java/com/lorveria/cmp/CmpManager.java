/*
 * Decides whether the consent screen may be shown and shows it. It also fetches the consent
 * configuration from the server, stores the choices made in the view and posts them back.
 * fetchCmpConfig sends the page id, IAB data and stored consents. On success, handleServerResponse
 * merges the returned config and consents, then calls startCmp with atLaunch when the context is
 * an Activity. startCmp runs the ordered checks of canDisplayCmp and either opens CmpView or
 * reports completion to the listener; the view's save callbacks write consentStore and schedule a
 * debounced sendConsents. The config field may stay null until the server answers, and
 * pendingOnDemand carries an onDemand request made in that window over to the next startCmp call.
 */
package com.lorveria.cmp;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import cmp.consent.CmpManagerStore;
import cmp.consent.CmpManagerUtils;
import cmp.consent.RegionListener;

import com.lorveria.LorveRia;
import com.lorveria.cmp.model.CmpConfig;
import com.lorveria.cmp.view.CmpView;
import com.lorveria.consents.ConsentsManager;
import com.lorveria.helper.LogManager;
import com.lorveria.helper.PrefsHelper;
import com.lorveria.iab.IabData;
import com.lorveria.network.ApiManager;

import app.device2.DeviceDataManager;
import app.device2.SdkSettings;

import cmpstate.CmpState;

import reporting.ApiError;

import scheduling.Debouncer;

import callbacks.ApiCallback;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class CmpManager {

  public final CmpState consentStore;
  public final ConsentsManager consentsManager;
  public LorveRia.CMPEventsHandler cmpEventsHandler;
  public CmpConfig config;
  /**
   * Set by scheduleCmpRequest and read only when the debounced sendConsents actually runs, so the
   * flag from the last scheduling call wins.
   */
  private boolean useConsentPageId = false;
  /**
   * Collapses several saves in quick succession into one sendConsents run.
   */
  private final Debouncer delayedHandler = new Debouncer(5000L);
  /**
   * Set when startCmp asks for onDemand before any config exists. The next startCmp call, such as
   * the atLaunch one from handleServerResponse, is turned into onDemand, and a failed fetch clears
   * it.
   */
  private boolean pendingOnDemand = false;
  private final RegionListener listener;
  private final ApiManager networkManager;

  public CmpManager(Context context, ConsentsManager consentsManager, ApiManager apiManager, RegionListener listener) {
    LogManager.log("CmpManager", "CmpManager init", LogManager.Level.DEBUG);
    this.consentsManager = consentsManager;
    this.config = CmpConfig.retrieved(context);
    this.consentStore = CmpState.load(context);
    this.networkManager = apiManager;
    this.listener = listener;
  }

  @Keep
  public enum CmpDisplayType {
    atLaunch,
    onDemand,
    settings;

    public String stringRepresentation() {
      switch (this) {
        case atLaunch:
          return "atLaunch";
        case onDemand:
          return "onDemand";
        case settings:
          return "settings";
        default:
          return "!valid CmpDisplayType";
      }
    }
  }

  // Start

  public boolean startCmp(Activity activity, CmpDisplayType type) {

    // Without a config an onDemand request cannot be evaluated, so it is remembered and false is
    // returned without notifying the listener or the events handler.
    if (config == null && type == CmpDisplayType.onDemand) {
      LogManager.log("CmpManager", "StartCmp wa called but we're waiting for Server consent config", LogManager.Level.DEBUG);
      pendingOnDemand = true; // if wrong, it'll be reset anyway later
      return false;
    }

    // A remembered onDemand request overrides the type of this call and is used only once. For
    // example, the atLaunch call made after the config arrives becomes onDemand.
    if (pendingOnDemand) {
      type = CmpDisplayType.onDemand;
      pendingOnDemand = false;
    }

    if (canDisplayCmp(activity, type)) {
      this.displayCmp(activity, type);
      return true;
    } else {
      // Completion is reported only for refused atLaunch and onDemand requests; a refused settings
      // request stays silent.
      if (type != CmpDisplayType.settings) {
        if (cmpEventsHandler != null) cmpEventsHandler.onCMPCompletion(false, null);
        listener.onCompletion(activity);
      }
      return false;
    }
  }

  // -------- GET CMP API ---------

  public void fetchCmpConfig(Context context, ApiManager apiManager){
    // Nothing is requested, and no completion fires, when the context is null, CMP is disabled, or
    // shouldGetCmp says no fetch is due.
    if (context != null && SdkSettings.isCmpEnabled(context)) {
      if (!CmpManagerUtils.INSTANCE.shouldGetCmp(context)) return;

      LogManager.log("CmpManager", "getCmpApi", LogManager.Level.DEBUG);

      // The page id stays null until a config has been loaded; the builder then leaves the key
      // out.
      String consentPageId = null;
      if (config != null) {
        consentPageId = config.getConsentPageId();
      }
      JSONObject mergeConsents = consentStore.getConsentsJson();
      JSONObject params = CmpRequestsBuilder.buildCmpParams(context, consentsManager.getIabData(), consentPageId, mergeConsents);

      // The callback from createCmpCallback drives the rest: success goes to handleServerResponse,
      // failure to a completion with an error.
      apiManager.postConsent(context, params, createCmpCallback());
    }
  }

  /**
   * Imports consents from older vendor and purpose JSON only when no consent list is stored yet;
   * with both inputs null nothing changes.
   */
  public void migrateCmp(Context context, @Nullable JSONObject previousVendors, @Nullable JSONObject previousPurposes) {

    String consentListObj = consentStore.consentList;
    LogManager.log("CMP Migration", "********* Migrate Cmp *************", LogManager.Level.INFO);
    LogManager.log("CMP Migration", " - Consent list existing -> return", LogManager.Level.INFO);

    if (consentListObj != null && !consentListObj.isEmpty()) {
      return;
    }

    LogManager.log("CMP Migration", consentListObj, LogManager.Level.VERBOSE);
    LogManager.log("CMP Migration", "Previous purpose", LogManager.Level.INFO);
    LogManager.log("CMP Migration", previousPurposes != null ? previousPurposes.toString() : " -- No --", LogManager.Level.INFO);
    LogManager.log("CMP Migration", "Previous vendors", LogManager.Level.INFO);
    LogManager.log("CMP Migration", previousVendors != null ? previousVendors.toString() : " -- No --", LogManager.Level.INFO);

    if (previousVendors != null || previousPurposes != null) {
      JSONObject merged = PrefsHelper.mergeJson(previousVendors, previousPurposes);
      // Existing consents are cleared before the merged list becomes the stored consent list.
      consentsManager.clearConsents(context);
      consentStore.consentList = merged.toString();
      consentStore.save(context);
    }
  }

  /**
   * Records whether the later post carries the config's page id and restarts the debounce, so
   * repeated calls end in a single sendConsents run.
   */
  public void scheduleCmpRequest(Context context, boolean usePageId) {
    this.useConsentPageId = usePageId;
    this.delayedHandler.setDelay(5L);
    this.delayedHandler.debounce(() -> this.runSendConsents(context));
  }

  /**
   * Resends only when consent has already been asked at least once.
   */
  public void resendConsents(Context context) {
    if (consentStore.consentAsked) {
      consentStore.resend(context);
    }
  }

  // === PRIVATE ===

  private void runSendConsents(Context context) {
    sendConsents(context);
  }

  private void displayCmp(Context context, final CmpDisplayType type) {

    final boolean isSettings = (type == CmpDisplayType.settings);

    // Runs before the view reads consentList, so the view receives the prepared state.
    consentStore.prepareForDisplay(context);

    CmpView.getInstance().display(context, isSettings, consentStore.consentList, config, cmpEventsHandler);

    // Routes both save paths of the shared view back to this manager's save methods.
    CmpView.getInstance().setListener(new CmpView.CmpViewListener() {
      @Override
      public void onViewSaved(String savedConsents, final String iabSaved, String vendorIds, String purposeIds, boolean externalAPI) {
        saveConsentsFromView(context, savedConsents, iabSaved, vendorIds, purposeIds, externalAPI);
      }

      @Override
      public void onSettingsSaved(Context context, String savedConsents, String savedPurposes, boolean externalAPI) {
        saveConsentsFromSettings(context, savedConsents, savedPurposes, externalAPI);
      }
    });
  }

  /**
   * The checks run in order and the first one that matches decides. SDK active, CMP enabled, a
   * loaded config and no view already showing are required for every type. If consent was never
   * set, true is returned right after the mode checks. Settings then always passes. Otherwise the
   * page id must have changed, the retry rule must pass when consent was asked before, and the
   * config must be complete and ask for consent.
   */
  private boolean canDisplayCmp(Activity activity, CmpDisplayType displaytype) {

    LogManager.log("CmpManager", " -> For display type : " + displaytype.stringRepresentation(), LogManager.Level.DEBUG);

    // Taken from the consent dates, not from consentStore.consentAsked.
    boolean neverAskedBefore = !consentsManager.dates.isConsentSet();

    if (!DeviceDataManager.isSdkActive(activity)) {
      LogManager.log("CmpManager", "- NOT SDK enabled => FALSE", LogManager.Level.DEBUG);
      return false;
    }

    if (!SdkSettings.isCmpEnabled(activity)) {
      LogManager.log("CmpManager", "- NOT Is CMP => FALSE", LogManager.Level.DEBUG);
      return false;
    }

    if (config == null) {
      LogManager.log("CmpManager", "- CMP conf == null => FALSE", LogManager.Level.DEBUG);
      return false;
    }

    if (CmpView.getInstance().isDisplaying()) {
      LogManager.log("CmpManager", "- CMP already displaying => FALSE", LogManager.Level.DEBUG);
      return false;
    }

    // onDemand needs the onDemand mode and, once consent exists, a config that asks again. For
    // example, in onDemand mode with consent set and shouldAskConsent false, the result is false.
    if (displaytype == CmpDisplayType.onDemand) {
      if (SdkSettings.getCmpMode(activity) != LorveRia.CmpMode.onDemand
          || (!neverAskedBefore && !config.getShouldAskConsent())) {
        LogManager.log("CmpManager", "- Demand CMP but not mode onDemand => FALSE", LogManager.Level.DEBUG);
        return false;
      }
    }

    // An atLaunch request outside atLaunch mode is refused only on the first run. With consent
    // already set it falls through to the page-id and retry checks.
    if (displaytype == CmpDisplayType.atLaunch) {
      if (SdkSettings.getCmpMode(activity) != LorveRia.CmpMode.atLaunch) {
        if (neverAskedBefore) {
          LogManager.log("CmpManager", "- at launch but not mode atLaunch && no retry since no consents yet => FALSE", LogManager.Level.DEBUG);
          return false;
        }
      }
    }

    if (neverAskedBefore) {
      LogManager.log("CmpManager", "- Consent not set => TRUE ", LogManager.Level.DEBUG);
      return true;
    }

    if (displaytype == CmpDisplayType.settings) {
      LogManager.log("CmpManager", "- settings => TRUE", LogManager.Level.DEBUG);
      return true;
    }

    boolean isConsentPageChanged = CmpManagerUtils.isConsentPageIdChanged(config, consentStore);
    if (!isConsentPageChanged) {
      LogManager.log("CmpManager", "- The ConsentPageId did not change => FALSE ", LogManager.Level.DEBUG);
      return false;
    }

    // When consent was asked before, a changed page id alone is not enough; the launch or day
    // threshold of shouldRetryCmp must also be met.
    if (consentStore.consentAsked && !shouldRetryCmp()) {
      LogManager.log("CmpManager", "- Consent already asked && Retry CMP not fulfilled => FALSE ", LogManager.Level.DEBUG);
      return false;
    }

    if (!config.checkConsentConfigContentOk()) {
      LogManager.log("CmpManager", "- isConsentConfigContent not OK => FALSE ", LogManager.Level.DEBUG);
      return false;
    }

    if (!config.getShouldAskConsent()) {
      LogManager.log("CmpManager", "- NOT shouldAskConsent => FALSE ", LogManager.Level.DEBUG);
      return false;
    }

    return true;
  }

  // ==== Save data from views ====


  private void saveConsentsFromView(Context context,
                                    final String consentString,
                                    String iabConsentString,
                                    String vendorsIds,
                                    String purposesIds,
                                    boolean viaExternalAPI) {

    // The listener is told before any state is written.
    listener.onConsentsUpdated(context, viaExternalAPI);

    // One timestamp feeds both the last consent time and the consent date, so the two match.
    long currenTimeMillis = new Date().getTime();

    consentStore.setVendorConsents(vendorsIds);
    consentStore.setPurposeConsents(purposesIds);
    consentStore.consentList = consentString;
    consentStore.consentAsked = true;
    consentStore.setLastConsentTime(currenTimeMillis);
    consentsManager.dates.setConsentDate(currenTimeMillis);
    consentsManager.dates.save(context);
    // Resetting the launch count restarts the launch threshold used by shouldRetryCmp.
    consentStore.setLaunchCount(0);

    // Saves through the external API keep the stored page id. Saves from the view record the
    // config's page id, which canDisplayCmp later checks through isConsentPageIdChanged.
    if (!viaExternalAPI) {
      consentStore.setConsentPageId(config.getConsentPageId());
    }

    consentStore.save(context);

    // The IAB string is replaced only when there is no config or the config does not lock it.
    if (config == null || config.getConsentStringLocked() == false) {
      consentsManager.updateIabConsentString(iabConsentString, context);
    }

    // storeCmpConsents
    CmpManagerStore.storeCmpConsents(context, consentString, consentsManager);

    // CMPEventsHandler onCMPConsentsChanged
    if (cmpEventsHandler != null) {
      // Fired after local storage is done and before the post to the server is scheduled.
      cmpEventsHandler.onCMPConsentsChanged();
    }

    // post consents API
    scheduleCmpRequest(context, viaExternalAPI);

  }

  private void saveConsentsFromSettings(Context context,
                                        String consentsString,
                                        String purposesIds,
                                        boolean viaExternalAPI) {

    // Compared with the view path, this path does not notify the listener, update the consent
    // dates, set consentAsked, set vendor consents, change the IAB string or fire
    // onCMPConsentsChanged.
    long currentTimeMillis = System.currentTimeMillis();
    consentStore.setLastConsentTime(currentTimeMillis);
    consentStore.setLaunchCount(0);
    consentStore.consentList = consentsString;
    consentStore.setPurposeConsents(purposesIds);

    if (!viaExternalAPI) {
      consentStore.setConsentPageId(config.getConsentPageId());
    }
    consentStore.save(context);
    CmpManagerStore.storeCmpConsents(context, consentsString, consentsManager);

    scheduleCmpRequest(context, viaExternalAPI);
  }

  // ====== SERVER CALL HANDLERS ======

  private ApiCallback createCmpCallback() {
    // onFailure is folded into onError with a null error, so both paths do the same cleanup.
    return new ApiCallback() {
      @Override
      public void onFailure(Context context) {
        onError(context, null);
      }

      @Override
      public void onError(Context context, ApiError error) {
        // The failed attempt time is recorded before anyone is notified.
        CmpManagerStore.INSTANCE.setLastCmpAttemptDate(context,new Date().getTime());

        if (cmpEventsHandler != null) {
          cmpEventsHandler.onCMPCompletion(false, new Error("[LorveRia] Cannot receive Cmp Configuration"));
        }
        listener.onCompletion(context);
        // Dropped so that a request made before the failure does not force a later startCmp into
        // onDemand.
        pendingOnDemand = false;
      }

      @Override
      public void onSuccess(Context context, JSONObject result) {
        handleServerResponse(context, result);
      }
    };
  }

  /**
   * The success time is recorded even for an empty body. With content, the config is updated first
   * so that the consents update and startCmp see the new values. startCmp runs only for an
   * Activity context.
   */
  private void handleServerResponse(Context context, JSONObject result) {

    CmpManagerStore.INSTANCE.recordCmpSuccess(context, new Date().getTime());

    if (result.length() > 0) {
      updateServerConsentConfig(context, result);
      updateConsentsFromResponse(context, result);
      consentsManager.updateConsents(context, ConsentsManager.loadConsents(context));
    }

    if (context instanceof Activity) {
      startCmp((Activity) context, CmpDisplayType.atLaunch);
    }
  }

  /**
   * Either threshold is enough. Example: minLaunches 3, minDays 2, launch count 1, last CMP 50
   * hours ago; 50h is more than 48h, so the result is true. With no recorded date, millisDif stays
   * 0 and the days test fails for any minDays of zero or more.
   */
  private boolean shouldRetryCmp() {

    LogManager.log("CmpManager", "    - Check Retry CMP Conditions ", LogManager.Level.DEBUG);

    long millisDif = 0;
    Long lastCmpDate = consentsManager.dates.getLastCmpDate();
    if (lastCmpDate != null) {
      millisDif = System.currentTimeMillis() - consentsManager.dates.getLastCmpDate();
    }
    long minDaysMillis = 0;
    if (config != null) {
      minDaysMillis = TimeUnit.DAYS.toMillis(config.getMinDays());
    }

    boolean overLaunchesThreshold = consentStore.getLaunchCount() >= config.getMinLaunches();
    boolean overDaysThreshold = millisDif > minDaysMillis;

    LogManager.log("CmpManager", "- isOverLaunchesThreshold: " + overLaunchesThreshold + " (" + consentStore.getLaunchCount() + " / " + config.getMinLaunches() + ")", LogManager.Level.DEBUG);
    // Integer division, so both hour figures are truncated.
    LogManager.log("CmpManager", "- isOverDaysThreshold: " + overDaysThreshold + " (" + millisDif / 1000 / 60 / 60 + "h / " + minDaysMillis / 1000 / 60 / 60 + "h)", LogManager.Level.DEBUG);

    return overLaunchesThreshold || overDaysThreshold;
  }

  // Parsing the GET CMP / Update consents

  private void updateConsentsFromResponse(Context context, JSONObject result) {
    // Missing keys leave the values null, as does a JSON error at or before a read. The resulting
    // list, null included, is still written to consentStore and replaces any stored list.
    String iabConsentString = null;
    String consentsList = null; // From JSON to string

    try {
      if (result.has("iab_consent_string")) {
        iabConsentString = result.getString("iab_consent_string");
      }
      if (result.has("consents_list")) {
        // consents_list must be a JSON object; only its string form is kept.
        consentsList = result.getJSONObject("consents_list").toString();
      }

    } catch (JSONException e) {
      LogManager.log("CmpManager", "Could not updateConsentsFromGetCmpResponse: " + e, LogManager.Level.ERROR);
    }

    consentStore.consentList = consentsList;
    consentStore.save(context);

    if (config == null || config.getConsentStringLocked() == false) {
      consentsManager.updateIabConsentString(iabConsentString, context);
    }

    CmpManagerStore.storeCmpConsents(context, consentsList, consentsManager);
  }



  /* --- Server Config Update --- */

  private void updateServerConsentConfig(Context context, JSONObject result) {

    LogManager.log("CmpManager", " ******* Update Server Consent Config ******", LogManager.Level.DEBUG);

    // A null result means the response has no usable config, and the current config is left as it
    // is.
    CmpConfig serverCmpConfig = CmpConfig.fromJSON(result);

    LogManager.log("CmpManager", "- serverConsentConfiguration != null: " + (serverCmpConfig != null) + "", LogManager.Level.DEBUG);

    if (serverCmpConfig == null) {
      return;
    }

    // The first config is taken whole; later ones are merged into the existing object through
    // updateFromJSON. Either way the result is saved.
    if (config == null) {
      config = serverCmpConfig;
    } else {
      config.updateFromJSON(result);
    }

    config.save(context);
  }

  /**
   * Reads useConsentPageId when the debounced run fires. An empty page id makes the builder leave
   * out consentPageId, and a null params object stops the post.
   */
  private void sendConsents(Context context) {
    IabData iab = consentsManager.getIabData();

    String pageIdParams = "";
    if (useConsentPageId) {
      pageIdParams = config.getConsentPageId();
    }
    JSONObject params = CmpRequestsBuilder.buildConsentsParams(context, iab, consentStore, pageIdParams);
    if (params == null) {
      LogManager.log("CmpManager", "Couldn't properly create JSON to store cmp data on the server", LogManager.Level.DEBUG);
      return;
    }
    // ids always holds the config's page id, whatever useConsentPageId says.
    String[] ids = {config.getConsentPageId()};
    // The callback only records whether the server accepted the post: true on success, false on
    // failure or error.
    final ApiCallback callback = new ApiCallback() {
      @Override
      public void onSuccess(Context context, JSONObject result) {
        consentStore.setConsentsSynced(context, true);
      }

      @Override
      public void onFailure(Context context) {
        consentStore.setConsentsSynced(context, false);
      }

      @Override
      public void onError(Context context, ApiError error) {
        consentStore.setConsentsSynced(context, false);
      }
    };

    networkManager.postConsents(context, params, ids, useConsentPageId, callback);
  }
}
