/*
 * Shows a list of items fetched in the background, with four filter buttons above it and ad
 * banners in a header. onCreate builds the view and the four-button list, then starts the
 * subclass's RequestTask. endOperation is the RequestTaskDelegate callback: it stores the result
 * in items, fills the list and creates the top banner. Each filter button handler then rebuilds
 * the adapter from items, filtered through getContentInCat, and reloads the banner and
 * interstitial. Subclasses supply the texts, filter keys, adapter, task and filtering. onResume,
 * onRestart and onPause use application-wide background flags to choose which interstitial page to
 * request.
 */
package com.calvifen.marmiton.old.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.MenuItemCompat;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.calvifen.cookingApps.common_core.utils.AnalyticsTracker;
import com.calvifen.marmiton.androidApp.MarmitonApplication;
import com.calvifen.cookingApps.background_task.RequestTask;
import com.calvifen.cookingApps.datas.BannerView;
import com.calvifen.marmiton.activities.R;
import com.calvifen.marmiton.old.common.MCommon;
import com.calvifen.marmiton.old.component.MarmitonListActivity;
import com.calvifen.marmiton.old.utils.MarmitonRessourceIdentifiers;
import com.smartadserver.android.library.SASInterstitialView;
import com.smartadserver.android.library.model.SASAdElement;
import com.smartadserver.android.library.ui.SASAdView;

import java.util.ArrayList;

/**
 * Classe de base de type LIST qui gère l'affichage de listes de recette au
 * travers de boutons de sélection (tout, faciles, moyennes...).
 */
public abstract class MarmitonCategoryListActivity extends MarmitonListActivity implements RequestTask.RequestTaskDelegate {

    /**
     * Full-screen ad view, created in onCreate and released in onDestroy. Each ad reload requests
     * it with the normal page id or the wake-up page id, depending on useLauchWakeUp.
     */
    private SASInterstitialView interstitialView;

    /**
     * La tache qui permet de récupérer les contenus.
     */
    protected RequestTask task = null;

    /**
     * La barre de chargement.
     */
    protected ProgressBar pBar = null;

    /**
     * Le filtre actuel sélectionné par l'utilisateur (tout, faciles,
     * moyennes...).
     */
    protected String filterString = null;

    /**
     * Set by onSelectButton to whatever filterString holds at that moment. Callers assign
     * filterString first, so after a button press the two fields hold the same value.
     */
    protected String lastFilterString = null;

    /**
     * Le layout contenant la liste correspondant au filtre choisi.
     */
    protected LinearLayout linearLayout = null;

    /**
     * Le layout d'absence de contenu.
     */
    protected LinearLayout noContent = null;

    /**
     * La liste d'items quelconque que l'on souhaite afficher. Le contenu de
     * cette liste peut--être modifié par les filtres choisis.
     */
    protected ArrayList<?> items = null;

    /**
     * Les 4 boutons permettant de sélectionner la catégorie de liste voulue.
     */
    protected ArrayList<Button> buttons = null;

    /**
     * Le smart view utilisé dans l'application.
     */
    protected BannerView mBannerView = null;

    /**
     * Le SmartAdResponseHAndler utilisé dans l'application.
     */
    protected SASAdView.AdResponseHandler topBannerResponseHandler = null;

    /**
     * True after onRestart only when the shared MCommon background flag was set and no banner ad
     * had been opened.
     */
    protected boolean fromBackground = false;

    /**
     * Container that the banner is added to in endOperation. Its visibility follows the banner's
     * load result.
     */
    protected LinearLayout headerMasterLayout = null;

    /**
     * Refreshed in each onResume from advertisementHasBeenOpened().
     */
    protected boolean clickOnSmartAdvertisement = false;

    // Utiliser la page "wake up" pour le prochain interstitiel
    private boolean useLauchWakeUp = false;

    // ************* INTIALISATION / DESTRUCTION *************** //

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The super call must come first so that the support action bar and list view exist before
        // they are used below.
        super.onCreate(savedInstanceState);
        interstitialView = new SASInterstitialView(this);
        // Called only for its side effects; the return value is not used.
        MarmitonRessourceIdentifiers.getMyResourceIdentifiers();
        // Et on affiche le bon layout
        setContentView(R.layout.marmiton_filter_list);

        // On récupère le layout
        linearLayout = (LinearLayout) findViewById(R.id.marmiton_filter_list_main_layout);

        // On charge le layout d'absence de contenu
        noContent = (LinearLayout) findViewById(R.id.marmiton_filter_list_no_content);
        // The abstract text getters are called here, during the base onCreate. A subclass must be
        // able to answer them before its own onCreate code after super has run.
        TextView tmpTV = (TextView) noContent.findViewById(R.id.marmiton_filter_list_no_content_textview);
        tmpTV.setText(getNoContentText());

        headerMasterLayout = (LinearLayout) findViewById(R.id.header_view_layout_filter_list);

        // The list order is all, second, third, fourth, matching the button handlers. The first
        // button keeps its text from the layout, while the other three take their text from the
        // subclass.
        buttons = new ArrayList<Button>();

        Button tmpButton = (Button) findViewById(R.id.marmiton_filter_list_button_all);
        buttons.add(tmpButton);

        tmpButton = (Button) findViewById(R.id.marmiton_filter_list_button_easy);
        tmpButton.setText(getSndButtonText());
        buttons.add(tmpButton);

        Button tmpButtonMiddle = (Button) findViewById(R.id.marmiton_filter_list_button_middle);
        tmpButtonMiddle.setText(getThirdButtonText());
        buttons.add(tmpButtonMiddle);

        Button tmpButtonSemiPro = (Button) findViewById(R.id.marmiton_filter_list_button_semi_pro);
        tmpButtonSemiPro.setText(getFourthButtonText());
        buttons.add(tmpButtonSemiPro);

        // Titre de la barre d'action
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The title comes from the subclass. The up arrow is enabled just above.
        setTitle(getActionBarTitle());

        // On charge la barre de téléchargement
        pBar = (ProgressBar) findViewById(R.id.marmiton_filter_list_progress_bar);

        // Le filtre initial est celui sur la première catégorie
        filterString = "all";

        // On lance la récupération des informations
        task = getTask();
        // A null task means nothing is fetched: the progress bar stays visible and endOperation
        // never runs.
        if (task != null) {
            task.execute();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The item id 0 is what onOptionsItemSelected matches to open the advanced search. The
        // title is empty, so only the search icon shows.
        MenuItem it = menu.add(Menu.NONE, 0, Menu.NONE, "");
        it.setIcon(R.drawable.icon_search);
        MenuItemCompat.setShowAsAction(it, MenuItem.SHOW_AS_ACTION_IF_ROOM);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent = null;
        switch (item.getItemId()) {

        // Id 0 is the search item added in onCreateOptionsMenu.
        case 0: {
            // Ouverture de la recherche avancée
            intent = new Intent(this, MarmitonAdvancedSearchActivity.class);
            // Opens the search screen with a slide-in animation.
            MCommon.pushIntentWithAnimation(this, intent, R.anim.push_right_in, com.calvifen.common.sharing.R.anim.push_right_out);
        }
            break;
        default:
            break;
        }
        // Always defers to super, even after opening the search, so other items such as the
        // home-up arrow are still handled there.
        return super.onOptionsItemSelected(item);
    };

    @Override
    public boolean onKeyUp(int keyCode, @NonNull KeyEvent event) {
        // Stays false for the search key, so that key opens the search screen and still reports
        // the event as unhandled.
        boolean handled = false;

        // The banner sees every key release before this screen does.
        if (mBannerView != null)
            mBannerView.onKeyUp(keyCode, event);

        Intent intent = null;

        if (keyCode == KeyEvent.KEYCODE_SEARCH) {
            // Ouverture de la recherche avancée
            intent = new Intent(this, MarmitonAdvancedSearchActivity.class);
            MCommon.pushIntentWithAnimation(this, intent, 0, 0);
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back finishes the screen with no exit animation and consumes the event.
            this.finish();
            this.overridePendingTransition(0, 0);
            handled = true;
        } else {
            handled = super.onKeyUp(keyCode, event);
        }
        return handled;
    };

    /**
     * Modifie le contenu de la listview courante.
     */
    @SuppressWarnings("unchecked")
    protected void resetAdapterWithContentsArray(ArrayList<?> array) {
        // The old adapter is detached first, so the previous list disappears even when the new
        // array is null.
        getListView().setAdapter(null);

        // Only null shows the no-content layout. A non-null empty list still shows the list view,
        // just with no rows.
        if (array != null) {
            noContent.setVisibility(View.GONE);
            getListView().setVisibility(View.VISIBLE);

            @SuppressWarnings("rawtypes")
            ArrayAdapter<?> ll = getArrayAdapter(this, 0, array);
            getListView().setAdapter(ll);
        }

        // Si il n'y a aucun résultat pour la recherche
        else {
            getListView().setVisibility(View.GONE);
            noContent.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Permet de modifier le bouton sélectionné.
     */
    protected void onSelectButton(Button selectedButton) {
        // On récupère l'état précédent du filtre
        if (!filterString.equals(lastFilterString)) {
            // This runs before the loop, so it records the filter as the caller has already set
            // it.
            lastFilterString = filterString;
        }

        // On parcourt la liste des boutons pour les modifier
        for (Button tmpB : buttons) {
            // The button matched by identity gets the "on" background and white text. Every other
            // button gets "off" and black, so exactly one looks selected if selectedButton is in
            // the list.
            tmpB.setBackgroundResource(tmpB == selectedButton ? R.drawable.menu_on : R.drawable.menu_off);
            tmpB.setTextColor(tmpB == selectedButton ? Color.WHITE : Color.BLACK);
        }
    }

    /**
     * Lors de la destruction de l'écran.
     */
    @Override
    protected void onDestroy() {
        // The banner and the interstitial are released, and a running task is cancelled with
        // interruption, before the references are cleared. This keeps a late endOperation from
        // working on this screen.
        if (mBannerView != null)
            mBannerView.onDestroy();
        if (task != null)
            task.cancel(true);

        if (interstitialView != null) {
            interstitialView.onDestroy();
        }

        // Libération des références
        task = null;
        pBar = null;
        filterString = null;
        linearLayout = null;
        noContent = null;
        // The adapter is detached before items is cleared, so the list never draws from an emptied
        // array.
        getListView().setAdapter(null);
        if (items != null)
            items.clear();
        items = null;
        if (buttons != null)
            buttons.clear();
        buttons = null;

        // super.onDestroy runs last, after this screen's own cleanup.
        super.onDestroy();
    }

    // ************ GESTION DES BOUTONS DE CATEGORIE ****************//

    public void onPushTechnicButtonAll(View v) {

        // Acts only when the filter actually changes. Pressing the selected button again does
        // nothing, so it fires no new ad or analytics hit.
        if (this.filterString == null || !this.filterString.equals("all")) {
            this.filterString = "all";
            onSelectButton((Button) v);
            // "all" shows the unfiltered items as they are, with no call to getContentInCat.
            resetAdapterWithContentsArray(items);
            loadSmartAd();
            // Banner and interstitial reloads are skipped until endOperation has created the
            // banner and set smartInfo.
            if (mBannerView != null && smartInfo != null) {
                AnalyticsTracker.sendScreen(this, "top-recipes");
                mBannerView.loadAd(smartInfo.getSiteId(), smartInfo.getPageId(), smartInfo.getFormatTop(), smartInfo.isMaster(), smartInfo.getTarget(),
                        topBannerResponseHandler);

                // The master flag is passed to the banner request and then cleared, so a true
                // value is sent only once.
                if (smartInfo.isMaster())
                    smartInfo.setMaster(false);

                // useLauchWakeUp chooses the wake-up page id for one request only; it is reset
                // right after. For example, a flag set true in onResume sends the wake-up page
                // once, and later filter presses send the normal page id.
                interstitialView.loadAd(smartInfo.getSiteId(), useLauchWakeUp ? smartInfo.getPageIdWakeUp() : smartInfo.getPageId(), smartInfo.getFormatInterstitial(),
                        false, smartInfo.getTarget(), null);
                useLauchWakeUp = false;
                loadNetMetrix(smartInfo);
            }
        }

    }

    /**
     * Same flow as the "all" button, but the list comes from getContentInCat with the second
     * filter key.
     */
    public void onPushTechnicButtonEasy(View v) {
        if (this.filterString == null || !this.filterString.equals(getSecondFilterString())) {
            this.filterString = getSecondFilterString();
            onSelectButton((Button) v);
            // A null result from getContentInCat switches to the no-content layout.
            resetAdapterWithContentsArray(getContentInCat(this.filterString, items));
            loadSmartAd();
            if (mBannerView != null && smartInfo != null) {

                AnalyticsTracker.sendScreen(this, "top-recipes");
                mBannerView.loadAd(smartInfo.getSiteId(), smartInfo.getPageId(), smartInfo.getFormatTop(), smartInfo.isMaster(), smartInfo.getTarget(),
                        topBannerResponseHandler);

                if (smartInfo.isMaster())
                    smartInfo.setMaster(false);

                interstitialView.loadAd(smartInfo.getSiteId(), useLauchWakeUp ? smartInfo.getPageIdWakeUp() : smartInfo.getPageId(), smartInfo.getFormatInterstitial(),
                        false, smartInfo.getTarget(), null);
                useLauchWakeUp = false;
                loadNetMetrix(smartInfo);
            }
        }
    }

    /**
     * Third filter, handled the same way as the second.
     */
    public void onPushTechnicButtonMiddle(View v) {
        if (this.filterString == null || !this.filterString.equals(getThirdFilterString())) {
            this.filterString = getThirdFilterString();
            onSelectButton((Button) v);
            resetAdapterWithContentsArray(getContentInCat(this.filterString, items));
            loadSmartAd();
            if (mBannerView != null && smartInfo != null) {
                AnalyticsTracker.sendScreen(this, "top-recipes");
                mBannerView.loadAd(smartInfo.getSiteId(), smartInfo.getPageId(), smartInfo.getFormatTop(), smartInfo.isMaster(), smartInfo.getTarget(),
                        topBannerResponseHandler);

                if (smartInfo.isMaster())
                    smartInfo.setMaster(false);

                interstitialView.loadAd(smartInfo.getSiteId(), useLauchWakeUp ? smartInfo.getPageIdWakeUp() : smartInfo.getPageId(), smartInfo.getFormatInterstitial(),
                        false, smartInfo.getTarget(), null);
                useLauchWakeUp = false;
                loadNetMetrix(smartInfo);
            }
        }
    }

    /**
     * Fourth filter, handled the same way as the second.
     */
    public void onPushTechnicButtonSemiPro(View v) {
        if (this.filterString == null || !this.filterString.equals(getFourthFilterString())) {
            this.filterString = getFourthFilterString();
            onSelectButton((Button) v);
            resetAdapterWithContentsArray(getContentInCat(this.filterString, items));
            loadSmartAd();
            if (mBannerView != null && smartInfo != null) {
                AnalyticsTracker.sendScreen(this, "top-recipes");
                mBannerView.loadAd(smartInfo.getSiteId(), smartInfo.getPageId(), smartInfo.getFormatTop(), smartInfo.isMaster(), smartInfo.getTarget(),
                        topBannerResponseHandler);

                if (smartInfo.isMaster())
                    smartInfo.setMaster(false);

                interstitialView.loadAd(smartInfo.getSiteId(), useLauchWakeUp ? smartInfo.getPageIdWakeUp() : smartInfo.getPageId(), smartInfo.getFormatInterstitial(),
                        false, smartInfo.getTarget(), null);
                useLauchWakeUp = false;
                loadNetMetrix(smartInfo);
            }
        }
    }

    protected boolean advertisementHasBeenOpened() {
        // Returns false when no banner has been created yet.
        return (mBannerView != null && mBannerView.isAdWasOpened());
    }

    // *********  RECUPERATION DES INFORMATIONS DISTANTES *********

    /**
     * Récupération du contenu général
     */
    @Override
    @SuppressWarnings("unchecked")
    public void endOperation(RequestTask requestTask) {
        // Cleared first so that a failed request leaves items null. The filter buttons would then
        // rebuild from null and show the no-content layout.
        items = null;

        // Une fois les opérations sur les catégories réalisées
        // On descend les données
        if (requestTask == null || (items = (ArrayList<String>) requestTask.getContent()) == null) {
            // A null task gives the generic internal error message. A task with null content shows
            // its own exception message.
            String exception = requestTask == null ? getString(R.string.internal_error) : requestTask.getMsgException();
            Toast.makeText(this, exception, Toast.LENGTH_SHORT).show();
        } else {
            // On affiche la liste
            getListView().setAdapter(getArrayAdapter(this, 0, items));

            // SmartAdserver init
            mBannerView = new BannerView(this);

            // The banner callbacks move their work onto the UI thread with runOnUiThread, because
            // views may only be changed there. A successful load reveals the header and the
            // banner. A failure hides the header and makes the banner invisible.
            topBannerResponseHandler = new SASAdView.AdResponseHandler() {

                @Override
                public void adLoadingCompleted(SASAdElement adElement) {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            if (mBannerView != null) {
                                headerMasterLayout.setVisibility(View.VISIBLE);
                                mBannerView.setVisibility(View.VISIBLE);
                            }

                        }
                    });

                }

                @Override
                public void adLoadingFailed(Exception exception) {

                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            if (mBannerView != null) {
                                headerMasterLayout.setVisibility(View.GONE);
                                mBannerView.setVisibility(View.INVISIBLE);
                            }

                        }
                    });

                }
            };

            // The banner height is 50 dp converted to pixels for this screen. For example, with a
            // density factor of 2 it becomes 100 px.
            int topbanneHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics());
            mBannerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, topbanneHeight));
            mBannerView.addStateChangeListener(new SASAdView.OnStateChangeListener() {
                @Override
                public void onStateChanged(SASAdView.StateChangeEvent stateChangeEvent) {
                    switch (stateChangeEvent.getType()) {
                    default:

                        break;
                    }
                }
            });

            // The banner is added only once, here. Later reloads reuse this same view.
            headerMasterLayout.addView(mBannerView);

            // Récupération des informations smart
            smartInfo = requestTask.getSmartAdInformationObject();
            // The first banner request after the data arrives is sent as master; the master
            // handling below clears the flag afterwards.
            smartInfo.setMaster(true);
            loadSmartAd();
            try {
                if (mBannerView != null) {
                    // The header stays hidden until adLoadingCompleted shows it, so a failed ad
                    // never leaves an empty gap.
                    headerMasterLayout.setVisibility(View.GONE);
                    mBannerView.setVisibility(View.GONE);
                }
                if (mBannerView != null && smartInfo != null) {
                    mBannerView.loadAd(smartInfo.getSiteId(), smartInfo.getPageId(), smartInfo.getFormatTop(), smartInfo.isMaster(), smartInfo.getTarget(),
                            topBannerResponseHandler);

                    if (smartInfo.isMaster())
                        smartInfo.setMaster(false);

                    interstitialView.loadAd(smartInfo.getSiteId(), useLauchWakeUp ? smartInfo.getPageIdWakeUp() : smartInfo.getPageId(), smartInfo.getFormatInterstitial(),
                            false, smartInfo.getTarget(), null);

                    useLauchWakeUp = false;
                    loadNetMetrix(smartInfo);
                }
            } catch (NullPointerException e1) {
                // A NullPointerException during ad setup is only printed. The list is still shown
                // just below.
                e1.printStackTrace();
            }
            // L'affichage de l'interface n'est donc possible qu'après
            linearLayout.setVisibility(View.VISIBLE);
        }
        // Both outcomes clear the task reference and hide the progress bar.
        task = null;
        if (pBar != null) {
            pBar.setVisibility(View.GONE);
        }
    }


    @Override
    protected void onResume() {
        // Set to false when startActivityForResult is set, so the metrics call is skipped for that
        // resume.
        boolean callNetmetrix = true;
        
        if (startActivityForResult)
            callNetmetrix = false;
            
        MarmitonApplication app = (MarmitonApplication) getApplicationContext();
        boolean wakeUpIntersticial = app != null && app.isApplicationInBackground() ? true : false;
        boolean launchIntersticial = app != null && app.isApplicationLaunched() ? true : false;

        // The wake-up page is chosen unless the app is marked launched and not in the background.
        // Launched and in the foreground gives false; coming back from the background, or not
        // marked launched, gives true.
        useLauchWakeUp = launchIntersticial && !wakeUpIntersticial ? false : true;
        // Assumes the application context is a non-null MarmitonApplication.
        app.setApplicationInBackground(false);

        super.onResume();
        // Read after super.onResume, so it reflects whether the banner ad was opened while this
        // screen was away.
        clickOnSmartAdvertisement = advertisementHasBeenOpened();
        if (mBannerView != null) {
            // The banner is hidden again and reloaded on every resume. The response handler shows
            // it once an ad arrives.
            headerMasterLayout.setVisibility(View.GONE);
            mBannerView.setVisibility(View.GONE);
        }
        if (mBannerView != null && smartInfo != null) {

            mBannerView.loadAd(smartInfo.getSiteId(), smartInfo.getPageId(), smartInfo.getFormatTop(), smartInfo.isMaster(), smartInfo.getTarget(), topBannerResponseHandler);

            if (smartInfo.isMaster())
                smartInfo.setMaster(false);

            interstitialView.loadAd(smartInfo.getSiteId(), useLauchWakeUp ? smartInfo.getPageIdWakeUp() : smartInfo.getPageId(), smartInfo.getFormatInterstitial(),
                    false, smartInfo.getTarget(), null);
            useLauchWakeUp = false;
            if (callNetmetrix)
                loadNetMetrix(smartInfo);
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Runs on every pause. The paired flag is reset in onRestart.
        MCommon.handleApplicationClosing(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // si et seulement si l'utilisateur était sur une autre app avant et qu'il n'a pas ouvert de pub
        fromBackground = MCommon.applicationOnBackground && !MarmitonCategoryListActivity.this.advertisementHasBeenOpened();

        // The shared flag is cleared once consumed, so a later restart is not treated as coming
        // back from the background unless it is set again.
        MCommon.applicationOnBackground = false;
    }

    /**
     * Modifier le layout d'absence de contenu
     */
    protected abstract String getNoContentText();

    /**
     * Renvoie la chaîne du second bouton (vide si pas affiché).
     */
    protected abstract String getSndButtonText();

    /**
     * Renvoie la chaîne du troisième bouton (vide si pas affiché).
     */
    protected abstract String getThirdButtonText();

    /**
     * Renvoie la chaîne du quatrième bouton (vide si pas affiché).
     */
    protected abstract String getFourthButtonText();


    /**
     * Modifier le filtre de second filtre
     */
    protected abstract String getSecondFilterString();

    /**
     * Modifier le filtre de troisième filtre
     */
    protected abstract String getThirdFilterString();

    /**
     * Modifier le filtre de quatrième filtre
     */
    protected abstract String getFourthFilterString();

    /**
     * Renvoie le titre de l'activité.
     */
    protected abstract String getActionBarTitle();

    /**
     * Renvoie l'adapter de la liste affichée.
     */
    protected abstract ArrayAdapter<?> getArrayAdapter(Context context, int list_item, ArrayList<?> items);

    /**
     * Renvoie la tache qui permet de récupérer le contenu de la liste.
     */
    protected abstract RequestTask getTask();

    /**
     * Modifier le contenu pour cette catégorie
     */
    protected abstract ArrayList<?> getContentInCat(String catString, ArrayList<?> contents);
}
