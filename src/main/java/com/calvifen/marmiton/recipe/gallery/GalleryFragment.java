/*
 * Shows a recipe's pictures in a full-screen swipeable pager, with a toolbar title counter, bottom
 * next and close controls, and share, save and report actions for the picture on screen. Page
 * changes in the pager drive most of the class. They update the counter, swap the bottom controls
 * and the toolbar menu near the end, record the deepest page for an analytics event sent on pause,
 * and fetch more pictures once the user is within four pages of the end. The code treats the last
 * two adapter positions as pages after the pictures. Reaching the last one leaves the gallery
 * through the hosting ContentActivity.
 */
package com.calvifen.marmiton.recipe.gallery;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvifen.common.smart.fragments.SmartFragmentV4;
import com.calvifen.common.smart.object.SmartAdViewReference;
import com.calvifen.common.smart.object.SmartInfo;
import com.calvifen.marmiton.base.R;
import com.calvifen.marmiton.base.helper.ActivityStarter;
import com.calvifen.marmiton.base.helper.AnimationUtil;
import com.calvifen.marmiton.base.helper.LoadManager;
import com.calvifen.marmiton.base.helper.Log;
import com.calvifen.marmiton.base.helper.PictureHelper;
import com.calvifen.marmiton.base.helper.SnackHelper;
import com.calvifen.marmiton.base.helper.analytics.DMPHelper;
import com.calvifen.marmiton.base.helper.analytics.GAHelper;
import com.calvifen.marmiton.base.helper.analytics.SmartAdServerProvider;
import com.calvifen.marmiton.base.model.WS.request.ShareRequest;
import com.calvifen.marmiton.base.model.WS.response.BooleanResponse;
import com.calvifen.marmiton.base.model.WS.response.MarmitonResponse2;
import com.calvifen.marmiton.base.model.entity.Picture;
import com.calvifen.marmiton.base.model.manager.PictureManager;
import com.calvifen.marmiton.base.model.manager.ThreadManager;
import com.calvifen.marmiton.recipe.content.ContentActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Arguments and view state are kept in fields so that the pager listener, menu callbacks and
 * network listeners all read the same pictures list, position and flags.
 */
public class GalleryFragment extends SmartFragmentV4 {

    private static final String FRAGMENT_GALLERY_PICTURES        = "gallery_pictures";
    private static final String FRAGMENT_GALLERY_RECIPE_URL     = "gallery_recipe_url";
    private static final String FRAGMENT_GALLERY_RECIPE_TITLE   = "gallery_recipe_title";
    private static final String FRAGMENT_GALLERY_RECIPE_DISH_TYPE = "gallery_recipe_dish_type";
    private static final String FRAGMENT_GALLERY_RECIPE_ID      = "gallery_recipe_id";
    private static final String FRAGMENT_GALLERY_POSITION       = "gallery_position";
    private static final String FRAGMENT_GALLERY_TOTAL_ITEMS    = "gallery_total_items";
    public static final String  FRAGMENT_TAG                    = "gallery_pictures";

    private GalleryAdapter adapter;
    private ViewPager viewPager;
    /**
     * 1-based number of the furthest page selected so far; it only grows and feeds the
     * scroll-depth event in onPause.
     */
    private int deepestPageNumber;
    /**
     * Set when the menu was built before the adapter existed; setupPager then invalidates the menu
     * again so the correct items appear.
     */
    private boolean needUpdateToolbarItem;

    private View contentView;
    private Toolbar toolbar;
    private FrameLayout nextLayout;
    private TextView nextTextView;
    private TextView closeTextView;
    private ImageView nextImageView;
    private TextView titleTextView;

    private int recipeId;
    private String recipeUrl;
    private String recipeTitle;
    private String recipeDishType;
    private ArrayList<Picture> pictures;
    /**
     * Load state for the paging request, compared against LoadManager constants; only
     * LOAD_IN_PROGRESS blocks a new request.
     */
    private int loadPicture;
    private ThreadManager.ManagerListener<Picture> listenerPicture;
    private ThreadManager.BooleanManagerListener listenerReport;
    /**
     * Page to open first. updatePictures overwrites it with the current page, remapped, before
     * rebuilding the pager.
     */
    private int position;
    /**
     * Total picture count shown in the title; a fetch response fills it only while it is still 0.
     */
    private int totalItems;

    /**
     * Set once the user leaves the gallery (close button or last page) so that onStop gives the
     * options menu back to the activity.
     */
    private boolean reloadToolbarItem;

    public GalleryFragment() {
    }

    /**
     * Everything goes through the arguments Bundle, so the fragment can be rebuilt after
     * recreation from the same values; pictures must be Parcelable for putParcelableArrayList.
     */
    public static GalleryFragment newInstance(ArrayList<Picture> pictures, int currentPosition, int recipeId, String recipeTitle, String recipeUrl, String recipeDishType, int totalItems) {
        GalleryFragment fragment = new GalleryFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList(FRAGMENT_GALLERY_PICTURES, pictures);
        args.putString(FRAGMENT_GALLERY_RECIPE_URL, recipeUrl);
        args.putString(FRAGMENT_GALLERY_RECIPE_TITLE, recipeTitle);
        args.putString(FRAGMENT_GALLERY_RECIPE_DISH_TYPE, recipeDishType);
        args.putInt(FRAGMENT_GALLERY_RECIPE_ID, recipeId);
        args.putInt(FRAGMENT_GALLERY_POSITION, currentPosition);
        args.putInt(FRAGMENT_GALLERY_TOTAL_ITEMS, totalItems);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("MARMITON", "Fragment - onCreate - (" + getClass().getSimpleName() + ")");
        // Read arguments
        Bundle args = getArguments();
        if (args != null) {
            pictures = args.getParcelableArrayList(FRAGMENT_GALLERY_PICTURES);
            recipeUrl = args.getString(FRAGMENT_GALLERY_RECIPE_URL);
            recipeTitle = args.getString(FRAGMENT_GALLERY_RECIPE_TITLE);
            recipeDishType = args.getString(FRAGMENT_GALLERY_RECIPE_DISH_TYPE);
            recipeId = args.getInt(FRAGMENT_GALLERY_RECIPE_ID);
            position = args.getInt(FRAGMENT_GALLERY_POSITION);
            totalItems = args.getInt(FRAGMENT_GALLERY_TOTAL_ITEMS);
        }
        // A missing list becomes empty so that size(), contains() and addAll() elsewhere never
        // need a null check.
        if (pictures == null)
            pictures = new ArrayList<>();

        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        Log.d("MARMITON", "Fragment - onCreateView - (" + this.getClass().getSimpleName() + ")");
        // Get view
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_gallery, container, false);
            if (contentView == null)
                return null;

            viewPager = (ViewPager) contentView.findViewById(R.id.pager_gallery);
            toolbar = (Toolbar) contentView.findViewById(R.id.toolbar);
            closeTextView = (TextView) contentView.findViewById(R.id.text_close);
            nextTextView = (TextView) contentView.findViewById(R.id.text_next);
            nextImageView = (ImageView) contentView.findViewById(R.id.image_next);
            nextLayout = (FrameLayout) contentView.findViewById(R.id.layout_next);
            titleTextView = (TextView) contentView.findViewById(R.id.toolbar_title);
        }

        return contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.d("MARMITON", "Fragment - onViewCreated - (" + getClass().getSimpleName() + ")");
        // setupView needs the widgets found in onCreateView, so it runs here rather than in
        // onCreate.
        AnimationUtil.animateFadeIn(viewPager);
        setupView();
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d("MARMITON", "Fragment - onPause - (" + getClass().getSimpleName() + ")");

        // Reports scroll depth against the picture count. For example, with 10 pictures (adapter
        // count 12) and page 5 as the deepest reached, the label is "to-page-4-over-10".
        GAHelper.sendEvent(getContext(),
                "diaporama",
                "statistics",
                "did-scroll-content",
                String.format(Locale.getDefault(), "to-page-%d-over-%d", deepestPageNumber - 1, adapter.getCount() - 2));
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d("MARMITON", "Fragment - onStop - (" + getClass().getSimpleName() + ")");
        // Dropping this fragment's menu and invalidating lets the activity rebuild its own menu
        // once the gallery has been left.
        if (reloadToolbarItem) {
            setHasOptionsMenu(false);
            if (getActivity() != null)
                getActivity().invalidateOptionsMenu();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Items already in the menu are hidden first, so that only the gallery's items show while
        // it is on screen. On the last page nothing is inflated, so the menu stays empty.
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item != null)
                item.setVisible(false);
        }
        // The menu can be requested before setupPager runs; the flag makes setupPager ask for it
        // again.
        if (adapter == null) {
            needUpdateToolbarItem = true;
            return ;
        }
        // Picture pages get the share, save and report menu, and the page just before last gets
        // the take-picture menu. For example, with adapter count 12, pages 0–9 show the first menu
        // and page 10 shows the second.
        if (viewPager.getCurrentItem() < adapter.getCount() - 2)
            inflater.inflate(R.menu.menu_gallery_picture, menu);
        else if (viewPager.getCurrentItem() == adapter.getCount() - 2)
            inflater.inflate(R.menu.menu_gallery_take_picture, menu);

        needUpdateToolbarItem = false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_share) {
            onShareClick();
            return true;
        } else if (id == R.id.menu_save) {
            onSaveImage();
            return true;
        } else if (id == R.id.menu_take_picture) {
            // Opening the post-picture screen needs only the recipe id; nothing is refreshed here
            // when it returns.
            if (getActivity() != null)
                ActivityStarter.startPostPictureActivity(getActivity(), recipeId);
            return true;
        } else if (id == R.id.menu_alert) {
            showAlertDialog();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    // ------------------------------- Setup ----------------------------------

    private void setupView() {
        // Order matters: setupPager creates the adapter before setupToolbar invalidates the menu,
        // so onCreateOptionsMenu can choose items from the real page count.
        setupPager();
        setupToolbar();
        setupBottomButton();
        setupAnimation();
    }

    private void setupBottomButton() {
        nextTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Advances one page with smooth scrolling, and does nothing when already on the
                // last adapter position.
                int iTmpPosition = viewPager.getCurrentItem() + 1;
                if (iTmpPosition < adapter.getCount())
                    viewPager.setCurrentItem(iTmpPosition, true);
            }
        });

        closeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The content is hidden only when the exit animation ends, and only then is the
                // host asked to hide this inner fragment, so the animation stays visible.
                Animation outAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.anim_translate_up_and_fade_out);
                outAnimation.setAnimationListener(new AnimationUtil.AnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        if (contentView != null)
                            contentView.setVisibility(View.INVISIBLE);

                        // Marks the gallery as left so onStop restores the activity menu.
                        reloadToolbarItem = true;
                        if (getActivity() != null && getActivity() instanceof ContentActivity) {
                            ((ContentActivity) getActivity()).hideInnerFragment(false);
                        }
                    }
                });
                contentView.startAnimation(outAnimation);
            }
        });
    }

    /**
     * Hides the "next" label after its slide-up fade, so it stays hidden once the animation ends.
     */
    private void animateOutNext() {
        Animation outAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.anim_translate_up_and_fade_out);
        outAnimation.setAnimationListener(new AnimationUtil.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                if (nextTextView != null)
                    nextTextView.setVisibility(View.INVISIBLE);
            }
        });
        nextTextView.startAnimation(outAnimation);
    }

    /**
     * Counterpart of animateOutNext: the label is made visible again after sliding down and fading
     * in.
     */
    private void animateInNext() {
        Animation inAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.anim_translate_down_and_fade_in);
        inAnimation.setAnimationListener(new AnimationUtil.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                if (nextTextView != null)
                    nextTextView.setVisibility(View.VISIBLE);
            }
        });
        nextTextView.startAnimation(inAnimation);
    }

    /**
     * Close-button animations mirror the next-label ones, but in the opposite direction, so the
     * two controls swap places near the end of the gallery.
     */
    private void animateOutClose() {
        Animation outAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.anim_translate_down_and_fade_out);
        outAnimation.setAnimationListener(new AnimationUtil.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                if (closeTextView != null)
                    closeTextView.setVisibility(View.INVISIBLE);
            }
        });
        closeTextView.startAnimation(outAnimation);
    }

    private void animateInClose() {
        Animation inAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.anim_translate_up_and_fade_in);
        inAnimation.setAnimationListener(new AnimationUtil.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                if (closeTextView != null)
                    closeTextView.setVisibility(View.VISIBLE);
            }
        });
        closeTextView.startAnimation(inAnimation);
    }

    /**
     * Endless bounce of the "next" arrow. Each up animation starts a down animation, whose end
     * calls this method again. The loop runs for as long as the animations keep ending.
     */
    private void setupAnimation() {
        Animation inAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.anim_translate_up);
        inAnimation.setAnimationListener(new AnimationUtil.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                Animation outAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.anim_translate_down);
                outAnimation.setAnimationListener(new AnimationUtil.AnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        setupAnimation();
                    }
                });
                nextImageView.startAnimation(outAnimation);
            }
        });
        nextImageView.startAnimation(inAnimation);
    }

    private void setupPager() {
        // A fresh adapter is built from the current list each time. updatePictures relies on this
        // to rebuild the pager after the list changes.
        adapter = new GalleryAdapter(getChildFragmentManager(), pictures);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            // Last selected page. It starts at 0 for each new listener and lets onPageSelected
            // tell a move back from the take-picture page apart from other arrivals on count - 3.
            int previousPage;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Leave the gallery on the last page, refresh the menu near the end
                int count = adapter.getCount();
                // position is the page at the left of the scroll. It equals count - 1 only once
                // the last page fills the screen, and that counts as leaving the gallery.
                if (position == count - 1) {
                    reloadToolbarItem = true;
                    if (getActivity() != null && getActivity() instanceof ContentActivity)
                        ((ContentActivity) getActivity()).hideInnerFragment(false);
                } else if (position == count - 2) {
                    // Near the end, the menu is rebuilt so the switch between the picture menu and
                    // the take-picture menu follows the user in both directions.
                    invalidateOptionsMenu();
                } else if (position == count - 3)
                    invalidateOptionsMenu();

                // Update title
                if (!isAdded())
                    return;
                // The current number is capped at the picture count, and the total is the larger
                // of the loaded and reported counts. For example, with 10 loaded and 25 reported,
                // page 2 gives 3 and 25, and trailing page 10 gives 10 and 25.
                titleTextView.setText(String.format(
                        getString(R.string.x_photo_of_x),
                        Math.min(position + 1, pictures.size()),
                        Math.max(pictures.size(), totalItems)));
            }

            @Override
            public void onPageSelected(int position) {
                // Screen analytics fire on every selection, so each picture viewed counts as one
                // gallery screen.
                GAHelper.sendGalleryScreen(getContext(), recipeId, null);
                DMPHelper.sendGalleryScreen(getContext());

                // Update view widget visibility
                final int count = adapter.getCount();
                // With adapter count 12: selecting page 10 swaps "next" for "close", coming back
                // from 10 to 9 swaps them back, and reaching 11 fades out the toolbar and bottom
                // bar.
                if (position == count - 2) {
                    animateOutNext();
                    animateInClose();
                } else if (position == count - 3 && previousPage == count - 2) {
                    animateInNext();
                    animateOutClose();
                } else if (position == count - 1) {
                    AnimationUtil.animateFadeOut(toolbar);
                    AnimationUtil.animateFadeOut(nextLayout);
                }

                // Set the current position as the deepest position
                if (position + 1 > deepestPageNumber)
                    deepestPageNumber = position + 1;

                previousPage = position;

                // Prefetch starts four pages before the end; with adapter count 12, this means any
                // page from 8 on. requestPicture itself ignores calls made while a load is
                // running.
                if (adapter != null && position >= adapter.getCount() - 4)
                    requestPicture();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Moving to item 0 on a pager already at 0 does not call onPageSelected, so the screen
        // events for the first page are sent here instead.
        if (position == 0) {
            GAHelper.sendGalleryScreen(getContext(), recipeId, null);
            DMPHelper.sendGalleryScreen(getContext());
        }

        // Selecting the page after the listener is attached means onPageSelected fires for any
        // starting page other than 0.
        viewPager.setCurrentItem(position);

        if (needUpdateToolbarItem)
            invalidateOptionsMenu();
    }

    private void setupToolbar() {
        // The gallery's own toolbar becomes the activity's action bar, so the menu built in
        // onCreateOptionsMenu appears on it.
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        if (activity == null)
            return;
        activity.setSupportActionBar(toolbar);
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null)
            actionBar.setDisplayHomeAsUpEnabled(true);
        invalidateOptionsMenu();
    }

    /**
     * The invalidate is posted to the main looper, so it runs after the current pager callback.
     * The activity is read again at run time because the fragment may have been detached by then.
     */
    private void invalidateOptionsMenu() {
        // Invalidate toolbar menu on Main Thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Activity activity = getActivity();
                if (activity != null)
                    activity.invalidateOptionsMenu();
            }
        });
    }

    // ----------------------------- Public ----------------------------------

    public void updatePictures(ArrayList<Picture> pictures) {
        int adapterCount = 0;
        if (adapter != null)
            adapterCount = adapter.getCount();

        if (viewPager != null) {
            viewPager.clearOnPageChangeListeners();
            position = viewPager.getCurrentItem();
            // The trailing pages are remapped against the new list: last becomes pictures.size() +
            // 1 and before-last becomes pictures.size(). This keeps the user on the same trailing
            // page when the new adapter has two pages beyond the pictures. For example, with 10
            // old and 14 new pictures, old page 11 becomes 15.
            if (adapterCount != 0)
                if (position == adapterCount - 1)
                    position = pictures.size() + 1;
                else if (position == adapterCount - 2)
                    position = pictures.size();
                else
                    position = viewPager.getCurrentItem();
        }

        this.pictures = pictures;

        setupPager();
    }

    // ----------------------------- Requests ---------------------------------

    private void requestPicture() {
        // 16: loading, 33: success, 64: failure
        if (loadPicture == LoadManager.LOAD_IN_PROGRESS)
            return;
        loadPicture = LoadManager.LOAD_IN_PROGRESS;
        if (listenerPicture == null) {
            // The listener is created once and reused on later calls; it is also kept in a field,
            // so it stays reachable while a request runs.
            listenerPicture = new ThreadManager.ManagerListener<Picture>() {
                @Override
                public void onLoadSuccess(MarmitonResponse2<Picture> response) {
                    // Success stores LOAD_NO_MORE. That value does not block later calls, so a
                    // further page scroll near the end requests again from the new offset.
                    loadPicture = LoadManager.LOAD_NO_MORE;
                    if (totalItems == 0)
                        totalItems = response.getTotalItems();
                    // Add datas
                    ArrayList<Picture> tmpPictures = new ArrayList<>();
                    // Pictures already present, as decided by contains and therefore by
                    // Picture.equals, are skipped, so overlapping pages from the server do not
                    // show twice.
                    for (Picture picture : response.getItems())
                        if (!pictures.contains(picture))
                            tmpPictures.add(picture);

                    if (adapter != null)
                        synchronized (adapter) {
                            GalleryFragment.this.pictures.addAll(tmpPictures);
                            adapter.notifyDataSetChanged();
                        }
                }

                @Override
                public void onLoadError(int codeError) {
                    loadPicture = LoadManager.LOAD_ERROR;
                }
            };
        }

        PictureManager.getPicture(getContext(), pictures.size(), recipeId, listenerPicture);
    }

    // ----------------------------- Listeners ---------------------------------

    public void onShareClick() {
        // Share is allowed only on a picture page: the index must fall inside the list and before
        // the two trailing pages.
        if (adapter == null || viewPager == null || viewPager.getCurrentItem() >= pictures.size()
                || viewPager.getCurrentItem() >= adapter.getCount() - 2)
            return;
        Picture currentPicture = pictures.get(viewPager.getCurrentItem());

        final String imageURL = PictureHelper.getBaseUrlImage(currentPicture);

        if (currentPicture != null) {
            new ShareRequest(getActivity(),
                    null,
                    recipeTitle,
                    recipeUrl,
                    imageURL)
                    .startSharing();
        }
    }

    private void onSaveImage() {
        // Both storage permissions are requested together, with request code 6, if either is
        // missing. The save itself happens only on a later tap, once both are granted.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
            ActivityCompat.requestPermissions(getActivity(), new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 6);
        else if (viewPager != null && adapter != null && recipeTitle != null) {
            // Check if the current match with a Picture fragment
            int position = viewPager.getCurrentItem();
            // The bitmap comes from the live PictureFragment for this page. If the page is not a
            // picture, or its image has not loaded yet, nothing is saved.
            Fragment fragment = adapter.getFragment(position);
            if (fragment == null || !(fragment instanceof PictureFragment))
                return;
            Bitmap imageToSave = ((PictureFragment) fragment).getBitmap();
            if (imageToSave == null)
                return;

            // Path to external storage
            String root = Environment.getExternalStorageDirectory().toString();

            // Create Marmiton folder
            File myDir = new File(root + "/Marmiton");
            //noinspection ResultOfMethodCallIgnored
            myDir.mkdirs();

            // Replace any previous image with the same name
            String fname = "Image-" + recipeTitle.replaceAll(" ", "_").replaceAll("[^A-Za-z0-9_]", "") + ".jpg";
            File file = new File(myDir, fname);
            // An existing file is deleted first; if the delete fails, the save is abandoned rather
            // than writing over it.
            if (file.exists() && !file.delete())
                return;

            // Launch image compression
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(file);
                // Quality 100 is the highest JPEG setting. The success snackbar shows only if the
                // write and flush did not throw.
                imageToSave.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.flush();
                SnackHelper.snackDark(getContext(), contentView, R.string.success_save_image);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // The stream is closed in finally so that the file handle is released even when
                // compress or flush throws.
                try {
                    if (out != null)
                        out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void showAlertDialog() {
        if (viewPager == null)
            return;
        // The page is captured when the dialog opens, so the report targets the picture shown
        // then, even if the user swipes before confirming.
        final int position = viewPager.getCurrentItem();

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setMessage(R.string.not_a_valid_picture);
        builder.setNegativeButton(getString(R.string.cancel), null);
        builder.setPositiveButton(getString(R.string.report), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The check is repeated on click because the report can only target a picture
                // page; trailing pages have no picture to report.
                if (pictures == null || position >= pictures.size())
                    return;
                requestReport(pictures.get(position).getGuid());
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    // ----------------------------- Requests ----------------------------------

    private void requestReport(final String guid) {
        // Kept in listenerReport: the manager holds its listener weakly.
        PictureManager.postReportPicture(getContext(), guid, listenerReport = new ThreadManager.BooleanManagerListener() {
            @Override
            public void onLoadSuccess(BooleanResponse response) {
                SnackHelper.snackDark(getContext(), contentView, R.string.success_report_picture);
            }

            @Override
            public void onLoadError(int codeError) {
                // The retry action calls requestReport again with the same guid, which replaces
                // the stored listener with a new one.
                SnackHelper.snackRed(getContext(), contentView, R.string.error_oh_no, R.string.retry, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        requestReport(guid);
                    }
                 });
            }
        });
    }

    // ----------------------------- Getter & Setter ----------------------------------

    public String getRecipeDishType() {
        return recipeDishType;
    }

    /**
     * Only the field is replaced; the adapter and pager are not rebuilt here, unlike in
     * updatePictures.
     */
    public void setPictures(ArrayList<Picture> pictures) {
        this.pictures = pictures;
    }

    public int getRecipeId() {
        return recipeId;
    }

    @Override
    public SmartInfo getSmartInfo() {
        // Ad info is built from the shared provider using two empty arguments.
        return SmartAdServerProvider.getInstance(getContext()).createSmart("", "");
    }

    @Override
    public SmartAdViewReference[] getSmartViewReferences() {
        // An empty array means this fragment registers no ad views.
        return new SmartAdViewReference[0];
    }
}
