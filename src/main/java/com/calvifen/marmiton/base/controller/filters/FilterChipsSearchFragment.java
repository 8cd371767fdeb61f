/*
 * Full-height bottom-sheet dialog for searching ingredients. It loads shelves, flattens their
 * ingredients into one sorted list, and feeds them to a FilterChipsSearchAdapter driven by the
 * search field. Loading goes through requestIngredients, which blocks duplicate requests and
 * switches the animation handler between loading, error and content states. onPause cancels the
 * request, and onResume either shows loaded content or starts a load. A tapped result goes to the
 * registered OnIngredientValueSelectedListener and the sheet is then hidden, and hiding the sheet
 * dismisses the dialog and the keyboard.
 */
package com.calvifen.marmiton.base.controller.filters;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvifen.marmiton.base.R;
import com.calvifen.marmiton.base.controller.AbstractActivity;
import com.calvifen.marmiton.base.controller.ActionBottomSheetFragment;
import com.calvifen.marmiton.base.helper.LoadManager;
import com.calvifen.marmiton.base.helper.Log;
import com.calvifen.marmiton.base.helper.TypeFaceHelper;
import com.calvifen.marmiton.base.model.WS.response.MarmitonResponse2;
import com.calvifen.marmiton.base.model.entity.FridgeIngredient;
import com.calvifen.marmiton.base.model.entity.Shelf;
import com.calvifen.marmiton.base.model.manager.ShelfManager;
import com.calvifen.marmiton.base.model.manager.ThreadManager;
import com.calvifen.marmiton.base.view.layoutmanager.MarmitonLinearLayoutManager;

import java.util.ArrayList;
import java.util.Collections;

public class FilterChipsSearchFragment extends ActionBottomSheetFragment implements FilterChipsSearchAdapter.OnSearchIngredientValueSelectedListener {

    private final static String FRAGMENT_FILTER_VALUES = "filter_values";

    /**
     * Set when the dialog is first shown and null before then, which is why each close path falls
     * back to dismiss.
     */
    private BottomSheetBehavior bottomSheetBehavior;

    /**
     * Null until a load succeeds. Once it is non-null, requestIngredients does not load again.
     */
    private ArrayList<FridgeIngredient> ingredients;
    /**
     * Ingredients to exclude from search results, handed to the adapter when it is built.
     */
    private ArrayList<FridgeIngredient> selectedIngredientValues;

    /**
     * Holds a LoadManager state. LOAD_IN_PROGRESS blocks a second concurrent request.
     */
    private int loadIngredients;
    private FiltersAnimationHandler animationHandler;
    /**
     * Created once and reused for every request.
     */
    private ThreadManager.ManagerListener<Shelf> listenerShelves;

    private FilterChipsSearchAdapter adapter;

    private Toolbar toolbar;
    private TextView titleToolbarTextView;
    private ImageView loadingImageView;
    private View loadingLayout;
    private View errorLayout;
    private View contentLayout;
    private TextView refreshButton;

    private RecyclerView recyclerView;
    private TextView searchTextView;

    private View contentView;

    private OnIngredientValueSelectedListener onIngredientValueSelectedListener;

    public FilterChipsSearchFragment() {
        // required empty constructor
    }

    public static FilterChipsSearchFragment newInstance() {
        return new FilterChipsSearchFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        Log.d("MARMITON", "Fragment - onCreateView - (" + getClass().getSimpleName() + ")");

        // Views are kept across view recreation, so a later onCreateView returns the same views
        // instead of inflating and looking them up again.
        if (contentView == null) {
            // Inflate the layout for this fragment
            contentView = inflater.inflate(R.layout.fragment_filter_chips_search, container, false);
            if (contentView == null) {
                return null;
            }

            // views in the fragment
            toolbar = (Toolbar) contentView.findViewById(R.id.toolbar);
            titleToolbarTextView = (TextView) contentView.findViewById(R.id.toolbar_title);
            loadingLayout = contentView.findViewById(R.id.layout_loading);
            loadingImageView = (ImageView) contentView.findViewById(R.id.imageview_loading);
            errorLayout = contentView.findViewById(R.id.layout_error);
            refreshButton = (TextView) contentView.findViewById(R.id.button_refresh);
            // Retry from the error state. requestIngredients does nothing while a load is running
            // or after one has succeeded.
            refreshButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    requestIngredients(getContext());
                }
            });
            contentLayout = contentView.findViewById(R.id.layout_content);
            recyclerView = (RecyclerView) contentView.findViewById(R.id.filter_chips_search_recyclerview);
            searchTextView = (TextView) contentView.findViewById(R.id.textview_search_view);

            // The handler needs all four layouts, so it is created only after they have been
            // looked up.
            animationHandler = new FiltersAnimationHandler(loadingLayout, loadingImageView, errorLayout, contentLayout);
        }

        // Needed for onCreateOptionsMenu and onOptionsItemSelected to be called, including for the
        // home button.
        setHasOptionsMenu(true);

        return contentView;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);

        Log.d("MARMITON", "Fragment - onCreateDialog - (" + getClass().getSimpleName() + ")");

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {

                // Looks up the sheet container that the support design library's bottom sheet
                // dialog provides.
                final FrameLayout bottomSheet = (FrameLayout) ((BottomSheetDialog) dialogInterface).findViewById(android.support.design.R.id.design_bottom_sheet);

                final View parent = bottomSheet != null ? (View) bottomSheet.getParent() : null;
                if (parent != null) {
                    // The sheet is sized to its parent's height and peeks at that same height, so
                    // it opens fully expanded.
                    final int maxHeight = parent.getHeight();
                    final ViewGroup.LayoutParams layoutParams = bottomSheet.getLayoutParams();

                    layoutParams.height = maxHeight;
                    bottomSheet.setLayoutParams(layoutParams);

                    bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);

                    bottomSheetBehavior.setPeekHeight(maxHeight);
                    bottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                        @Override
                        public void onStateChanged(View bottomSheet, int newState) {
                            // Dragging the sheet away and the close actions that set STATE_HIDDEN
                            // both end here: the dialog is dismissed and the keyboard hidden.
                            if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                                FilterChipsSearchFragment.this.dismiss();
                                hideKeyboard();
                            }
                        }

                        @Override
                        public void onSlide(View bottomSheet, float slideOffset) {
                            // not used
                        }
                    });
                }

                // Called once the dialog is visible, when the focused search field can receive the
                // soft keyboard.
                showKeyboard();

                // Same state as after a successful load, applied only once ingredients have loaded.
                if (ingredients != null) {
                    animationHandler.switchToState(getContext(), FiltersAnimationHandler.FiltersState.FILTERS_STATE_CONTENT);
                }
            }
        });
        return dialog;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Log.d("MARMITON", "Fragment - onViewCreated - (" + getClass().getSimpleName() + ")");

        setupUI();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        Log.d("MARMITON", "Fragment - onAttach - (" + getClass().getSimpleName() + ")");

        // On first attach onCreateView has not run yet, so toolbar is still null here. setupUI
        // makes the same call once the views exist.
        if (context != null && context instanceof AbstractActivity) {
            ((AbstractActivity) context).setupToolbar(toolbar, true, true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        Log.d("MARMITON", "Fragment - onPause - (" + getClass().getSimpleName() + ")");
        // Stops the running shelf request. Resetting the state to LOAD_NONE lets onResume start a
        // new load, which LOAD_IN_PROGRESS would otherwise block.
        ShelfManager.cancelRequest(getContext());
        loadIngredients = LoadManager.LOAD_NONE;
    }

    @Override
    public void onResume() {
        super.onResume();

        Log.d("MARMITON", "Fragment - onResume - (" + getClass().getSimpleName() + ")");

        // A loaded list switches to content on the UI thread. An empty loaded list goes to
        // requestIngredients, which returns at once because ingredients is non-null.
        if (ingredients != null && !ingredients.isEmpty()) {
            ThreadManager.submitOnUIThread(new Runnable() {
                @Override
                public void run() {
                    if (animationHandler != null) {
                        animationHandler.switchToState(getContext(), FiltersAnimationHandler.FiltersState.FILTERS_STATE_CONTENT);
                    }
                }
            });
        } else {
            requestIngredients(getContext());
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Starts from an empty menu, then lets the superclass add its items.
        menu.clear();

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retValue;

        switch (item.getItemId()) {
            case android.R.id.home:
                // Hiding through the behavior triggers the sheet callback, which dismisses the
                // dialog and hides the keyboard. Before the dialog has been shown there is no
                // behavior, so the dialog is dismissed directly.
                if(bottomSheetBehavior != null) {
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                } else {
                    dismiss();
                }
                retValue = true;
                break;
            default:
                retValue = super.onOptionsItemSelected(item);
                break;
        }
        return retValue;
    }

    /**
     * Set up the search field and the toolbar.
     */
    private void setupUI() {
        TypeFaceHelper.setCustomFont(getContext(), searchTextView, 3);

        searchTextView.setHint(getContext().getString(R.string.filters_search));
        // Focus is taken here so that showKeyboard, run when the dialog shows, targets this field.
        searchTextView.requestFocus();

        if (toolbar != null) {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                ((AbstractActivity) activity).setupToolbar(toolbar, true, true);
            }
            // Same close path as the home menu item.
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(bottomSheetBehavior != null) {
                        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                    } else {
                        dismiss();
                    }
                }
            });

            titleToolbarTextView.setText(getString(R.string.filters_filter_chips_search_title));
        }
    }

    /**
     * Configure recycler view.
     */
    private void setupRecyclerView() {
        // Built only after a successful load, so ingredients is non-null. selectedIngredientValues
        // may still be null, and the filter then excludes nothing.
        adapter = new FilterChipsSearchAdapter(ingredients, selectedIngredientValues, this);
        MarmitonLinearLayoutManager layoutManager = new MarmitonLinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // Creates the filter and publishes an empty list, so no rows show until text is typed.
        adapter.getFilter().filter("");

        searchTextView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filters on every text change. Android's Filter runs performFiltering off the UI
                // thread and delivers the result through publishResults.
                adapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Show keyboard.
     */
    public void showKeyboard() {
        if (searchTextView != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.showSoftInput(searchTextView, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Hide keyboard.
     */
    public void hideKeyboard() {
        if (searchTextView != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(searchTextView.getWindowToken(), 0);
        }
    }

    /**
     * Register a callback to be invoked when a filter value is selected.
     *
     * @param onIngredientValueSelectedListener The callback that will be invoked
     */
    public void setOnIngredientValueSelectedListener(OnIngredientValueSelectedListener onIngredientValueSelectedListener) {
        this.onIngredientValueSelectedListener = onIngredientValueSelectedListener;
    }

    /**
     * Set ingredient selected in search.
     *
     * @param selectedIngredientValues List of ingredient selected in search
     */
    public void setSelectedIngredientValues(ArrayList<FridgeIngredient> selectedIngredientValues) {
        // Before the adapter exists the list is only stored, and setupRecyclerView uses it when it
        // builds the adapter. After that the list goes to the adapter, which forwards it to its
        // filter.
        this.selectedIngredientValues = selectedIngredientValues;
        if (adapter != null) {
            adapter.setSavedIngredientValues(this.selectedIngredientValues);
        }
    }

    /**
     * Request ingredients.
     *
     * @param context Android context
     */
    private void requestIngredients(Context context) {
        // Skips the request while one is in progress and once ingredients have loaded. After an
        // error ingredients is null again, so a retry goes through.
        if (loadIngredients == LoadManager.LOAD_IN_PROGRESS || ingredients != null) {
            return;
        }

        loadIngredients = LoadManager.LOAD_IN_PROGRESS;

        if (listenerShelves == null) {
            listenerShelves = new ThreadManager.ManagerListener<Shelf>() {

                @Override
                public void onLoadSuccess(final MarmitonResponse2<Shelf> marmitonResponse) {
                    ArrayList<Shelf> shelves = marmitonResponse.getItems();

                    // The steps run in this order because setupRecyclerView needs the list that
                    // setupData builds, and content is shown only once the adapter is attached.
                    loadIngredients = LoadManager.LOAD_SUCCESS;

                    setupData(shelves);

                    setupRecyclerView();

                    animationHandler.switchToState(getContext(), FiltersAnimationHandler.FiltersState.FILTERS_STATE_CONTENT);
                }

                @Override
                public void onLoadError(int errorCode) {
                    // Clearing ingredients keeps the guard in requestIngredients from blocking a
                    // later retry.
                    ingredients = null;

                    loadIngredients = LoadManager.LOAD_ERROR;

                    animationHandler.switchToState(getContext(), FiltersAnimationHandler.FiltersState.FILTERS_STATE_ERROR);
                }

            };
        }

        // Shows the loading state before the request starts.
        animationHandler.switchToState(getContext(), FiltersAnimationHandler.FiltersState.FILTERS_STATE_LOADING);

        ShelfManager.getShelves(context, listenerShelves);
    }

    private void setupData(ArrayList<Shelf> shelves) {
        // A null shelf list gives an empty, non-null ingredient list, so an empty response still
        // counts as loaded.
        ingredients = new ArrayList<>();
        if (shelves != null) {

            for (Shelf shelf : shelves) {
                for (FridgeIngredient ingredient : shelf.getIngredients()) {
                    ingredients.add(ingredient);
                }
            }
        }

        // Uses FridgeIngredient's natural ordering, and search results keep this order because the
        // filter walks the list in sequence.
        Collections.sort(ingredients);
    }

    @Override
    public void onSearchIngredientValueSelected(View view, FridgeIngredient ingredientValue) {
        // A null ingredient is not forwarded, but the sheet still closes.
        if (onIngredientValueSelectedListener != null && ingredientValue != null) {
            onIngredientValueSelectedListener.onIngredientValueSelected(this, ingredientValue);
        }
        if(bottomSheetBehavior != null) {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        } else {
            dismiss();
        }
    }


    /**
     * Callback interface.
     */
    public interface OnIngredientValueSelectedListener {
        /**
         * Called with this fragment and the tapped ingredient, before the sheet is hidden.
         */
        void onIngredientValueSelected(FilterChipsSearchFragment searchFragment, FridgeIngredient ingredientValue);
    }
}
