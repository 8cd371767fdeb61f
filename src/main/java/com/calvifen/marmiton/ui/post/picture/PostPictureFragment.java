/*
 * Drives a screen that takes a recipe photo with the camera or from a picked image, applies a
 * GPUImage filter and an optional zoom crop, then uploads the picture and saves a copy to external
 * storage. The live preview renders through a GLSurfaceView that GPUImage owns. A capture or pick
 * is decoded off the UI thread, fitted to the surface, filtered into captureBitmap and shown in a
 * TouchImageView, while the raw decode is cached in app files so that later filter switches start
 * from it. A lock-guarded pending flag makes readers of that cache or of captureBitmap wait for
 * the decode to finish. postPictureState switches between the camera and upload screens, and
 * pictureFrom records where the shown picture came from so undo can return to the preview.
 */
package com.calvifen.marmiton.ui.post.picture;

import android.Manifest;
import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.annotation.IntDef;
import android.support.annotation.NonNull;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvifen.marmiton.base.R;
import com.calvifen.marmiton.base.controller.AbstractActivity;
import com.calvifen.marmiton.base.controller.NoSmartFragment;
import com.calvifen.marmiton.base.helper.ActivityStarter;
import com.calvifen.marmiton.base.helper.AnimationUtil;
import com.calvifen.marmiton.base.helper.CameraHelper;
import com.calvifen.marmiton.base.helper.DimensionUtil;
import com.calvifen.marmiton.base.helper.Log;
import com.calvifen.marmiton.base.helper.PictureFilterHelper;
import com.calvifen.marmiton.base.helper.SnackHelper;
import com.calvifen.marmiton.base.helper.analytics.GAHelper;
import com.calvifen.marmiton.base.model.WS.response.BooleanResponse;
import com.calvifen.marmiton.base.model.entity.FilterPicture;
import com.calvifen.marmiton.base.model.manager.PictureManager;
import com.calvifen.marmiton.base.model.manager.ThreadManager;
import com.calvifen.marmiton.base.model.manager.UserManager;
import com.calvifen.marmiton.base.view.PostPictureOverlayView;
import com.calvifen.marmiton.base.view.StrokeView;
import com.calvifen.marmiton.base.view.TouchImageView;
import com.calvifen.marmiton.base.view.layoutmanager.MarmitonLinearLayoutManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * Registers itself as the SurfaceHolder callback in setupCamera, so surfaceChanged is what first
 * configures the camera and starts the preview once the surface has a size.
 */
public class PostPictureFragment extends NoSmartFragment implements SurfaceHolder.Callback {
    /**
     * MIME type used for both picker intents and for the share intent.
     */
    public static final String MIME_TYPE_IMAGE = "image/jpeg";
    /**
     * Values of pictureFrom: NONE while the live preview is shown, CAMERA after a capture
     * (onFilterBitmapClick rotates only this kind), PICKER after a picked image.
     */
    public static final int POST_PICTURE_FROM_NONE = 1;
    public static final int POST_PICTURE_FROM_CAMERA = 2;
    public static final int POST_PICTURE_FROM_PICKER = 3;
    /**
     * Values of postPictureState: CAMERA for the capture and filter screen, UPLOAD once validation
     * starts the upload overlay; the menu, back and home handling branch on it.
     */
    public static final int POST_PICTURE_CAMERA = 1;
    public static final int POST_PICTURE_UPLOAD = 2;
    /**
     * Selectors for showAlertDialogForPermission, which maps each one to a message and to a
     * request code (16 camera, 20 read, 17 save, 18 share, 19 filter) that
     * onRequestPermissionsResult routes back to the blocked action.
     */
    public static final int PERMISSION_MISSING_CAMERA = 1;
    public static final int PERMISSION_MISSING_READ = 2;
    public static final int PERMISSION_MISSING_WRITE_FOR_IMAGE_SAVE = 3;
    public static final int PERMISSION_MISSING_WRITE_FOR_IMAGE_SHARE = 4;
    public static final int PERMISSION_MISSING_WRITE_FOR_FILTER = 5;
    /**
     * Whether the viewfinder, grid and info text are shown. The grid menu item toggles it, and
     * every animation that hides or restores these views checks it so a grid the user turned off
     * is not faded back in.
     */
    private boolean grid = true;
    /**
     * True while the filter strip is slid into view; it changes only when a slide animation ends.
     */
    private boolean hasFilterVisible = true;
    @PictureFrom
    private int pictureFrom = POST_PICTURE_FROM_NONE;
    /**
     * Set by the filter button click and cleared in the slide listeners, so a click during a slide
     * is ignored.
     */
    private boolean animatingFilter;
    /**
     * Guards the split and merge of the capture button against overlap; split clears it when
     * either half finishes expanding, merge when the valid half finishes collapsing.
     */
    private boolean animatingActionButton;
    /**
     * Degrees computed in setCameraDisplayOrientation; used for the preview orientation, for
     * GPUImage camera setup and to rotate captured camera frames.
     */
    private int rotationCamera;
    /**
     * Set by the upload success callback; decides whether home on the upload screen finishes with
     * RESULT_OK or goes back to the camera screen.
     */
    private boolean hasUploaded = false;
    /**
     * Recipe the picture is posted for; read from the arguments, 0 when absent.
     */
    private int recipeId;
    @PostPictureState
    private int postPictureState = POST_PICTURE_CAMERA;

    /**
     * Filter applied both to the live preview and to shown pictures. It stays null until the first
     * switch or undo sets it, and while null a capture is shown unfiltered.
     */
    private GPUImageFilter mFilter;

    /**
     * Last filter tapped in the strip; only its name is used, to tag the upload analytics event.
     */
    private FilterPicture selectedFilter = null;
    private FilterAdapter adapter;
    private MarmitonLinearLayoutManager layoutManager;

    private CoordinatorLayout mainLayout;
    private Toolbar toolbar;
    private GLSurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;
    private ImageView captureButton;
    private TextView captureTextView;
    private StrokeView storageBackgroundButton;
    private ImageView storageButton;
    private TextView storageTextView;
    private TextView undoTextView;
    private View undoView;
    private TextView validTextView;
    private View validView;
    private StrokeView filterBackgroundButton;
    private ImageView filterButton;
    private TextView filterTextView;
    private LinearLayout validUndoLayout;
    private FrameLayout filterLayout;
    private LinearLayout cameraLayout;
    private ImageView viewfinderImageView;
    private TextView infoTextView;
    private RecyclerView filterRecyclerView;
    /**
     * The fitted, rotated and filtered picture on screen. Non-null means a capture or pick is
     * shown, which stops surfaceChanged and onResume from restarting the preview; startPreview
     * sets it back to null.
     */
    private Bitmap captureBitmap;
    private GPUImage mGPUImage;
    private Camera camera;
    /**
     * True once initPreview has set parameters on the current camera; startPreview does nothing
     * without it. onCameraPause resets it so the reopened camera is configured again.
     */
    private boolean cameraConfigured = false;
    /**
     * True while the camera preview runs. Capture needs it and clears it before takePicture, so a
     * second tap cannot start another capture.
     */
    private boolean inPreview = false;
    /**
     * Last surface size from surfaceChanged, reused to configure a camera reopened in onResume or
     * after the camera permission is granted.
     */
    private int cameraWidth;
    private int cameraHeight;
    /**
     * Feature flags read once in setupCamera; hasFlashlight hides the menu item, hasAutofocus
     * gates the focus mode choice in initPreview.
     */
    private boolean hasFlashlight;
    private boolean hasAutofocus;
    /**
     * Requested torch state; switched off when a picture is taken and reapplied to a reopened
     * camera in onResume.
     */
    private boolean flashlight;
    /**
     * Built once in setupCamera and passed to every takePicture call.
     */
    private Camera.PictureCallback jpegCallback;
    /**
     * Inflated once and kept, so a later onCreateView returns the same hierarchy without repeating
     * the view lookups.
     */
    private View contentView;
    private FrameLayout toolLayout;
    private FrameLayout gridLayout;
    private RelativeLayout uploadLayout;
    private PostPictureOverlayView overlayUploadView;
    private TextView stateUploadTextView;
    private RelativeLayout finishUploadLayout;
    private TextView descriptionUploadTextView;
    private TextView actionUploadTextView;
    private TextView backRecipeTextView;
    /**
     * Twice the state text height, measured after the first layout. The upload texts start pushed
     * down by it, and the in and out animations translate by minus and plus this value.
     */
    private int deltaTranslationToAnimate;
    /**
     * Created lazily on the first upload attempt and reused by retries.
     */
    private ThreadManager.BooleanManagerListener postListener;
    private TouchImageView validationImageView;
    /**
     * Filter held while the storage permission dialog is up; a granted request 19 applies it.
     */
    private GPUImageFilter filterToSwitch;
    /**
     * Set only when onCameraPause actually released a camera; onResume uses it to choose between
     * reopening and simply restarting the preview.
     */
    private boolean cameraReleasedOnPause;
    /**
     * Lock and flag that pair a background decode of a capture or pick with its readers. The flag
     * is set on the UI thread before the work is submitted, cleared in the work's finally block,
     * and waitForRawImageWrite blocks while it is set.
     */
    private final Object rawImageLock = new Object();
    private boolean rawImageWritePending;

    /**
     * Source-only IntDef restricting the argument of showAlertDialogForPermission to the five
     * PERMISSION_MISSING values.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({PERMISSION_MISSING_CAMERA, PERMISSION_MISSING_READ, PERMISSION_MISSING_WRITE_FOR_IMAGE_SAVE, PERMISSION_MISSING_WRITE_FOR_IMAGE_SHARE, PERMISSION_MISSING_WRITE_FOR_FILTER})
    public @interface PermissionMissingFor {
    }

    /**
     * Source-only IntDef for the two screen states held in postPictureState.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({POST_PICTURE_CAMERA, POST_PICTURE_UPLOAD})
    public @interface PostPictureState {
    }

    /**
     * Source-only IntDef for the three origins held in pictureFrom.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({POST_PICTURE_FROM_NONE, POST_PICTURE_FROM_CAMERA, POST_PICTURE_FROM_PICKER})
    public @interface PictureFrom {
    }

    /**
     * Stores the recipe id under recipe_id; onCreate reads it back with the same key.
     */
    static PostPictureFragment newInstance(int recipeId) {
        PostPictureFragment postPictureFragment = new PostPictureFragment();
        Bundle args = new Bundle();
        args.putInt("recipe_id", recipeId);
        postPictureFragment.setArguments(args);
        return postPictureFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("MARMITON", "Fragment - onCreate - (" + getClass().getSimpleName() + ")");
        // Needed for onCreateOptionsMenu and onOptionsItemSelected to be called for the flashlight
        // and grid items.
        setHasOptionsMenu(true);
        Bundle bundle = getArguments();
        if (bundle != null) {
            this.recipeId = bundle.getInt("recipe_id", 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        Log.d("MARMITON", "Fragment - onCreateView - (" + getClass().getSimpleName() + ")");
        // Reuses the kept hierarchy; inflation and lookups happen only the first time.
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_post_picture, container, false);
            if (contentView == null) {
                return null;
            } else {
                surfaceView = (GLSurfaceView) contentView.findViewById(R.id.surfaceview);
                // GPUImage is bound to the GL surface here, before onCameraCreate hands it the
                // camera and before any filter is set on it.
                mGPUImage = new GPUImage(getContext());
                mGPUImage.setGLSurfaceView(surfaceView);
                captureButton = (ImageView) contentView.findViewById(R.id.button_capture);
                captureTextView = (TextView) contentView.findViewById(R.id.text_capture);
                storageBackgroundButton = (StrokeView) contentView.findViewById(R.id.button_storage_background);
                storageButton = (ImageView) contentView.findViewById(R.id.button_storage);
                storageTextView = (TextView) contentView.findViewById(R.id.text_storage);
                undoTextView = (TextView) contentView.findViewById(R.id.text_undo);
                undoView = contentView.findViewById(R.id.view_undo);
                validTextView = (TextView) contentView.findViewById(R.id.text_validate);
                validView = contentView.findViewById(R.id.view_validate);
                filterBackgroundButton = (StrokeView) contentView.findViewById(R.id.button_filter_background);
                filterButton = (ImageView) contentView.findViewById(R.id.button_filter);
                filterTextView = (TextView) contentView.findViewById(R.id.text_filter);
                toolbar = (Toolbar) contentView.findViewById(R.id.toolbar);
                validUndoLayout = (LinearLayout) contentView.findViewById(R.id.layout_valid_undo);
                filterLayout = (FrameLayout) contentView.findViewById(R.id.layout_filter);
                cameraLayout = (LinearLayout) contentView.findViewById(R.id.layout_camera);
                viewfinderImageView = (ImageView) contentView.findViewById(R.id.image_viewfinder);
                infoTextView = (TextView) contentView.findViewById(R.id.text_info);
                filterRecyclerView = (RecyclerView) contentView.findViewById(R.id.recyclerview_filter);
                toolLayout = (FrameLayout) contentView.findViewById(R.id.layout_tool);
                gridLayout = (FrameLayout) contentView.findViewById(R.id.layout_grid);
                uploadLayout = (RelativeLayout) contentView.findViewById(R.id.layout_upload);
                overlayUploadView = (PostPictureOverlayView) contentView.findViewById(R.id.layout_upload_overlay);
                stateUploadTextView = (TextView) contentView.findViewById(R.id.text_upload_state);
                finishUploadLayout = (RelativeLayout) contentView.findViewById(R.id.layout_upload_finish);
                descriptionUploadTextView = (TextView) contentView.findViewById(R.id.text_upload_description);
                actionUploadTextView = (TextView) contentView.findViewById(R.id.text_upload_action);
                backRecipeTextView = (TextView) contentView.findViewById(R.id.text_upload_back);
                validationImageView = (TouchImageView) contentView.findViewById(R.id.image_validation);
                mainLayout = (CoordinatorLayout) contentView.findViewById(R.id.layout_main);

            }
        }

        return contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.d("MARMITON", "Fragment - onViewCreated - (" + getClass().getSimpleName() + ")");
        ((AbstractActivity) getActivity()).setupToolbar(toolbar, true, false);

        // Order matters: the buttons are wired first, setupCamera then opens the camera and
        // creates surfaceHolder and jpegCallback that surfaceChanged and capture rely on, and
        // setupFilter posts its adapter setup so it runs after this callback returns.
        setupBottomLayout();
        setupCamera();
        setupUploadLayout();

        setupFilter();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("MARMITON", "Fragment - onResume - (" + getClass().getSimpleName() + ")");

        if (cameraReleasedOnPause) {
            // The camera released in onCameraPause is opened and configured again. The surface
            // visibility is kept, since a captured or picked picture may be shown instead.
            cameraReleasedOnPause = false;
            int surfaceVisibility = surfaceView.getVisibility();
            onCameraCreate();
            surfaceView.setVisibility(surfaceVisibility);
            // Parameters are applied again because onCameraPause reset cameraConfigured; inPreview
            // is then forced false so it only reads true if startPreview below really starts.
            initPreview(cameraWidth, cameraHeight);
            inPreview = false;
            // The torch choice made before the pause is pushed to the new camera instance.
            if (camera != null && hasFlashlight && flashlight) {
                CameraHelper.updateFlashlight(camera, flashlight);
            }
            // With a capture or pick on screen the preview stays stopped until undo.
            if (pictureFrom == POST_PICTURE_FROM_NONE) {
                startPreview();
            }
        } else if (captureBitmap == null && camera != null && inPreview) {
            // Restart the preview only if no picture has been captured
            startPreview();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d("MARMITON", "Fragment - onPause - (" + getClass().getSimpleName() + ")");
        // Releases the camera so other apps can open it while this screen is hidden.
        onCameraPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("MARMITON", "Fragment - onDestroy - (" + getClass().getSimpleName() + ")");
        onCameraDestroy();
    }

    /**
     * Stops and releases the camera and clears cameraConfigured so initPreview configures the next
     * instance; inPreview is left unchanged. With no camera open nothing happens,
     * cameraReleasedOnPause stays false, and onResume takes its other branch.
     */
    private void onCameraPause() {
        // The camera is released on pause and opened again in onResume.
        if (camera != null) {
            if (inPreview) {
                camera.stopPreview();
                if (surfaceHolder != null) {
                    surfaceHolder.removeCallback(this);
                }
            }
            camera.release();
            camera = null;
            cameraConfigured = false;
            cameraReleasedOnPause = true;
        }
    }

    /**
     * Releases any camera still open and clears inPreview. After onCameraPause has run, camera is
     * already null and only inPreview is reset.
     */
    private void onCameraDestroy() {
        if (camera != null) {
            if (inPreview) {
                camera.stopPreview();
            }
            camera.release();
            camera = null;
        }

        inPreview = false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("MARMITON", "Fragment - onActivityResult - (" + getClass().getSimpleName() + ")");

        // Request 15 comes from the user screen started when UserManager reports no connected
        // user; 21 comes from the image chooser started in onReadBitmapFromExternalStorage.
        switch (requestCode) {
            case 15:
                // A cancelled user screen shows a red snackbar whose retry starts it again with
                // the same codes; RESULT_OK carries on with the upload that was interrupted.
                if (resultCode == Activity.RESULT_CANCELED) {
                    SnackHelper.snackRed(getContext(), mainLayout, R.string.error_no_user,
                            R.string.retry, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    ActivityStarter.startUserActivity(PostPictureFragment.this, 15, 5);
                                }
                            });
                } else if (resultCode == Activity.RESULT_OK) {
                    onUploadPictureClick();
                }
                break;
            case 21:
                if (resultCode == Activity.RESULT_OK) {
                    // The buttons split once the picked content has been opened.

                    pictureFrom = POST_PICTURE_FROM_PICKER;
                    // The view is blanked, its zoom reset and the surface hidden before the decode
                    // starts, so the previous picture or preview is not shown meanwhile.
                    validationImageView.setImageDrawable(new ColorDrawable(Color.BLACK));
                    validationImageView.resetZoom();
                    surfaceView.setVisibility(View.INVISIBLE);
                    validationImageView.setVisibility(View.VISIBLE);
                    validationImageView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

                    // Set on the UI thread before the work is submitted, so an upload or filter
                    // switch issued right after already waits for this decode.
                    setRawImageWritePending(true);
                    ThreadManager.submitRunnable(new Runnable() {

                        @Override
                        public void run() {
                            InputStream imageStream = null;

                            try {
                                // Runs on a worker thread; a content URI that cannot be opened
                                // lands in the FileNotFoundException branch.
                                imageStream = getActivity().getContentResolver().openInputStream(data.getData());
                                // The split animation touches views, so it is posted to the UI
                                // thread once the stream has opened.
                                ThreadManager.submitOnUIThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        animateSplitButton();
                                    }
                                });
                                Bitmap selectedImage = BitmapFactory.decodeStream(imageStream);

                                // Decoded at full size; onFilterBitmapClick fits, filters and
                                // posts it to the image view from this worker thread.
                                onFilterBitmapClick(selectedImage);
                                // The unscaled picked image is cached so that later filter
                                // switches start from it.
                                writeRawImageToCache(selectedImage);
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                                // The content could not be opened, so the live preview comes back.
                                ThreadManager.submitOnUIThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        validationImageView.setVisibility(View.INVISIBLE);
                                        surfaceView.setVisibility(View.VISIBLE);
                                        pictureFrom = POST_PICTURE_FROM_NONE;
                                        startPreview();
                                    }
                                });
                            } finally {
                                // Cleared in finally so waiters are released whether the decode
                                // succeeded or failed.
                                setRawImageWritePending(false);
                                if (imageStream != null) {
                                    try {
                                        imageStream.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    });
                } else {
                    // A cancelled pick restarts the preview, since the chooser launch had cleared
                    // inPreview.
                    startPreview();
                }
                break;
            default:
                break;
        }
    }

    /**
     * In the upload state the overlay ripples out first and the activity finishes when the
     * animation ends; otherwise it finishes at once. Both paths report RESULT_CANCELED, even after
     * a successful upload.
     */
    public void onBackPressed() {
        // Listener call when back button is pressed
        if (postPictureState == POST_PICTURE_UPLOAD) {
            overlayUploadView.startRippleOutAnimation(new AnimationUtil.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    // If the back button is pressed => RESULT_CANCEL
                    Activity activity = getActivity();
                    // The animation ends asynchronously, so the fragment may already be detached
                    // and getActivity can return null.
                    if (activity != null) {
                        activity.setResult(Activity.RESULT_CANCELED);
                        activity.finish();
                    }
                }
            });
        } else {
            // If the back button is pressed => RESULT_CANCEL
            Activity activity = getActivity();
            if (activity != null) {
                activity.setResult(Activity.RESULT_CANCELED);
                activity.finish();
            }
        }
    }

    /**
     * Manage permission for CAMERA, READ_EXTERNAL_STORAGE and WRITE_EXTERNAL_STORAGE.
     *
     * @param requestCode  The request code passed in requestPermissions.
     * @param permissions  The requested permissions. Never null.
     * @param grantResults The grant results for the corresponding permissions
     *                     which is either {@link android.content.pm.PackageManager#PERMISSION_GRANTED}
     *                     or {@link android.content.pm.PackageManager#PERMISSION_DENIED}. Never null.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the first result is checked. For requests 17 to 20, which ask READ and WRITE
        // together, that is the READ result; a denial does nothing further.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            switch (requestCode) {
                // Request 16 comes from the camera dialog or from onCameraCreate. The camera is
                // opened, the tap-to-ask listener set in setupCamera removed, and the preview
                // configured with the stored surface size.
                case 16:
                    onCameraCreate();
                    surfaceView.setOnClickListener(null);

                    initPreview(cameraWidth, cameraHeight);
                    startPreview();
                    break;

                // Request 17 retries saving the picture as currently shown, zoom crop included.
                case 17:
                    onWriteBitmapToExternalStorage(getTouchImageViewBitmap());
                    break;

                case 18:
                    onShareBitmapClick();
                    break;

                // Request 19 applies the filter stashed when the dialog was shown.
                case 19:
                    switchFilterTo(filterToSwitch);
                    break;

                case 20:
                    onReadBitmapFromExternalStorage();
                    break;

                default:
                    break;
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Runs again after each invalidateOptionsMenu, which the code calls whenever
        // postPictureState changes.
        inflater.inflate(R.menu.menu_post_picture, menu);
        MenuItem flashlightMenuItem = menu.findItem(R.id.menu_flashlight);
        MenuItem gridMenuItem = menu.findItem(R.id.menu_grid);

        if (postPictureState == POST_PICTURE_UPLOAD) {
            // Hide the grid & flashlight button
            flashlightMenuItem.setVisible(false);
            gridMenuItem.setVisible(false);
        }

        // Hide the flashlight button if there is no flashlight
        if (!hasFlashlight) {
            // Checked separately from the state, so the item stays hidden on devices without a
            // flashlight in either state.
            flashlightMenuItem.setVisible(false);
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int itemId = item.getItemId();
        boolean result = true;
        if (itemId == android.R.id.home) {
            // Home on the upload screen slides the result views away and ripples the overlay out.
            // When the ripple ends, a finished upload closes the activity with RESULT_OK;
            // otherwise the camera screen is restored, zoom re-enabled, the toolbar look reset and
            // the menu rebuilt so grid and flashlight return.
            if (postPictureState == POST_PICTURE_UPLOAD) {
                animateOutSuccessOrErrorView();

                overlayUploadView.startRippleOutAnimation(new AnimationUtil.AnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        if (hasUploaded) {
                            Activity activity = getActivity();
                            if (activity != null) {
                                activity.setResult(Activity.RESULT_OK);
                                activity.finish();
                            }
                        } else {
                            uploadLayout.setVisibility(View.INVISIBLE);
                            validationImageView.setEnabled(true);
                            postPictureState = POST_PICTURE_CAMERA;
                            toolbar.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.gradient_bottom_top));
                            toolbar.setNavigationIcon(R.drawable.vd_dra_ic_navbar_close_white);
                            getActivity().invalidateOptionsMenu();
                        }
                    }
                });
            } else {
                // If the home button is pressed outside of the upload screen
                Activity activity = getActivity();
                if (activity != null) {
                    activity.setResult(Activity.RESULT_CANCELED);
                    activity.finish();
                }
            }
        } else {
            if (itemId == R.id.menu_flashlight) {
                // Toggle the flashlight
                if (hasFlashlight) {
                    // The new state goes straight to the camera; a null camera is passed on to
                    // CameraHelper as it is.
                    flashlight = !flashlight;
                    CameraHelper.updateFlashlight(camera, flashlight);
                }
            } else if (itemId == R.id.menu_grid) {
                // Grid, info text and viewfinder are faded together, and grid records the choice
                // for the other animations.
                if (grid) {
                    AnimationUtil.animateFadeOut(viewfinderImageView);
                    AnimationUtil.animateFadeOut(gridLayout);
                    AnimationUtil.animateFadeOut(infoTextView);
                    grid = false;
                } else {
                    AnimationUtil.animateFadeIn(gridLayout);
                    AnimationUtil.animateFadeIn(infoTextView);
                    AnimationUtil.animateFadeIn(viewfinderImageView);
                    grid = true;
                }
            }
            // Only non-home items reach the superclass; home always returns true.
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    /**
     * Only rows inside the visible range have holders to animate, so each position is checked
     * against it first. The previous row's tick, opacity and stroke views fade in and the new
     * row's fade out.
     */
    private void animateChangeFilter(int oldPosition, int newPosition) {
        int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
        int lastVisibleItem = layoutManager.findLastVisibleItemPosition();

        if (firstVisibleItem <= oldPosition && oldPosition <= lastVisibleItem) {
            FilterAdapter.FilterViewHolder oldHolder = (FilterAdapter.FilterViewHolder) filterRecyclerView.findViewHolderForLayoutPosition(oldPosition);

            AnimationUtil.animateFadeIn(oldHolder.tickImageView);
            AnimationUtil.animateFadeIn(oldHolder.opacityImageView);
            AnimationUtil.animateFadeIn(oldHolder.strokeView);
        }

        if (firstVisibleItem <= newPosition && newPosition <= lastVisibleItem) {

            FilterAdapter.FilterViewHolder newHolder = (FilterAdapter.FilterViewHolder) filterRecyclerView.findViewHolderForLayoutPosition(newPosition);

            AnimationUtil.animateFadeOut(newHolder.tickImageView);
            AnimationUtil.animateFadeOut(newHolder.opacityImageView);
            AnimationUtil.animateFadeOut(newHolder.strokeView);
        }
    }

    /**
     * Builds the six filters in display order. Position 0 is a plain GPUImageFilter named with the
     * normal string, which onUploadPictureClick compares against to report an unfiltered upload.
     */
    private void setupFilter() {
        final ArrayList<FilterPicture> filterList = new ArrayList<>();
        filterList.add(new FilterPicture(getString(R.string.normal), com.calvifen.marmiton.ui.R.drawable.filter_img_original, new GPUImageFilter()));
        filterList.add(new FilterPicture(getString(R.string.sweet), com.calvifen.marmiton.ui.R.drawable.filter_img_1, PictureFilterHelper.createSweetFilter()));
        filterList.add(new FilterPicture(getString(R.string.creamy), com.calvifen.marmiton.ui.R.drawable.filter_img_2, PictureFilterHelper.createCreamyFilter()));
        filterList.add(new FilterPicture(getString(R.string.acid), com.calvifen.marmiton.ui.R.drawable.filter_img_3, PictureFilterHelper.createAcidFilter()));
        filterList.add(new FilterPicture(getString(R.string.spicy), com.calvifen.marmiton.ui.R.drawable.filter_img_4, PictureFilterHelper.createSpicyFilter()));
        filterList.add(new FilterPicture(getString(R.string.mellowness), com.calvifen.marmiton.ui.R.drawable.filter_img_5, PictureFilterHelper.createMellownessFilter()));

        if (filterRecyclerView != null) {
            // Posted to the main looper, so it runs after onViewCreated returns; until then
            // layoutManager and adapter are null.
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    layoutManager = new MarmitonLinearLayoutManager(getContext(),
                            LinearLayoutManager.HORIZONTAL, false);
                    filterRecyclerView.setHasFixedSize(true);
                    filterRecyclerView.setLayoutManager(layoutManager);
                    adapter = new FilterAdapter(filterList, new FilterAdapter.FilterListener() {

                        @Override
                        public void onFilterClick(View view, FilterPicture filterPicture, int oldPosition, int newPosition) {
                            // switchFilterTo ignores a filter whose class equals the current one.
                            // The reset call therefore moves away from any non-plain filter, and
                            // the chosen one then applies unless it is itself a plain
                            // GPUImageFilter. This runs on the UI thread, and with a picture shown
                            // each effective switch re-reads the cache, waiting for any pending
                            // decode.
                            selectedFilter = filterPicture;
                            switchFilterTo(new GPUImageFilter()); // Set standard filter so that removing effects
                            switchFilterTo(filterPicture.getFilter());
                            animateChangeFilter(oldPosition, newPosition);
                        }
                    });
                    filterRecyclerView.setAdapter(adapter);
                }
            });
        }
    }

    /**
     * Both listeners fire once after layout and remove themselves, because sizes are only known
     * then.
     */
    private void setupUploadLayout() {
        if (cameraLayout != null && cameraLayout.getViewTreeObserver().isAlive()) {
            cameraLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {
                    if (cameraLayout.getViewTreeObserver().isAlive()) {
                        cameraLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }

                    // The ripple is centred on the camera layout; for a 1080x1920 layout it
                    // centres at (540, 960).
                    overlayUploadView.setCenterView(cameraLayout.getWidth() / 2, cameraLayout.getHeight() / 2);
                }
            });
        }

        if (stateUploadTextView != null && stateUploadTextView.getViewTreeObserver().isAlive()) {
            stateUploadTextView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {
                    if (stateUploadTextView.getViewTreeObserver().isAlive()) {
                        stateUploadTextView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                    // See animateInSuccessOrErrorView() and animateOutSuccessOrErrorView()
                    deltaTranslationToAnimate = stateUploadTextView.getHeight() * 2;
                    // Example: a 48 px state text gives 96, so both views start 96 px below their
                    // layout position until the load animation lifts them.
                    finishUploadLayout.setTranslationY(deltaTranslationToAnimate);
                    stateUploadTextView.setTranslationY(deltaTranslationToAnimate);
                }
            });
        }
    }

    private void setupBottomLayout() {

        captureButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Without the camera permission a tap only shows the dialog; with it, the capture
                // is requested and the button split starts at once.
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA)
                        != PackageManager.PERMISSION_GRANTED) {
                    showAlertDialogForPermission(PERMISSION_MISSING_CAMERA);
                } else {
                    onCapturePictureClick();
                    animateSplitButton();
                }
            }
        });

        // Leaves after a finished upload: result views slide away, the overlay ripples out, then
        // the activity finishes with RESULT_OK.
        backRecipeTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                animateOutSuccessOrErrorView();

                overlayUploadView.startRippleOutAnimation(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        Activity activity = getActivity();
                        if (activity != null) {
                            activity.setResult(Activity.RESULT_OK);
                            activity.finish();
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }
        });

        storageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onReadBitmapFromExternalStorage();
            }
        });

        // Uploads only for a connected user; otherwise the user screen is started with request 15,
        // whose RESULT_OK resumes the upload in onActivityResult.
        validTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (UserManager.getInstance().isConnected() == true) {
                    onUploadPictureClick();
                } else {
                    ActivityStarter.startUserActivity(PostPictureFragment.this, 15, 5);
                }
            }
        });

        // For a camera picture the preview restarts only if it is not already running. For a
        // picked picture inPreview is forced false and the surface shown first, because the pick
        // had hidden it. In both cases GPUImage gets mFilter back, a plain one if none was chosen,
        // then pictureFrom returns to NONE and the buttons merge.
        undoTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (pictureFrom == POST_PICTURE_FROM_CAMERA) {
                    if (!inPreview) {
                        validationImageView.setVisibility(View.INVISIBLE);

                        startPreview();
                        if (mFilter == null) {
                            mFilter = new GPUImageFilter();
                        }
                        mGPUImage.setFilter(mFilter);
                    }
                } else if (pictureFrom == POST_PICTURE_FROM_PICKER) {
                    validationImageView.setVisibility(View.INVISIBLE);
                    inPreview = false;
                    surfaceView.setVisibility(View.VISIBLE);
                    startPreview();
                    if (mFilter == null) {
                        mFilter = new GPUImageFilter();
                    }
                    mGPUImage.setFilter(mFilter);
                }

                pictureFrom = POST_PICTURE_FROM_NONE;

                animateMergeButton();
            }
        });

        // Once the filter strip is laid out, the info text is lifted by the strip's height, the
        // same amount animateInFilter and animateOutFilter move it.
        if (filterLayout.getViewTreeObserver().isAlive()) {
            filterLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {
                    if (filterLayout.getViewTreeObserver().isAlive()) {
                        filterLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }

                    infoTextView.setTranslationY(-filterLayout.getHeight());
                }
            });
        }

        // Ignored during a slide; otherwise toggles the strip based on hasFilterVisible.
        filterButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!animatingFilter) {
                    animatingFilter = true;

                    if (hasFilterVisible) {
                        animateOutFilter();
                    } else {
                        animateInFilter();
                    }
                }
            }
        });

        // Shows a thumbnail of the last saved picture on the storage button, using the file name
        // written by onWriteBitmapToExternalStorage. inSampleSize 8 decodes an eighth of each
        // side, so a 4000x3000 file becomes 500x375.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            SharedPreferences preferences = getContext().getSharedPreferences("com.calvifen.marmiton", Context.MODE_PRIVATE);
            String lastFileName = preferences.getString("post_picture_last_save_name", null);
            if (!TextUtils.isEmpty(lastFileName)) {
                String filePath = Environment.getExternalStorageDirectory().toString();
                File mainDir = new File(filePath + "/marmiton");
                File lastSavedFile = new File(mainDir, lastFileName);
                if (lastSavedFile.exists()) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inSampleSize = 8;
                    options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                    Bitmap bitmap = BitmapFactory.decodeFile(lastSavedFile.getAbsolutePath(), options);
                    storageButton.setImageBitmap(bitmap);
                }
            }
        }
    }

    /**
     * Without a camera the surface is removed. Without permission a dialog is shown, and taps on
     * the surface ask again while permission is still missing; request 16 later removes that
     * listener.
     */
    private void setupCamera() {
        if (CameraHelper.hasCamera(getContext())) {
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA)
                    == PackageManager.PERMISSION_GRANTED) {
                onCameraCreate();
            } else {
                showAlertDialogForPermission(PERMISSION_MISSING_CAMERA);
                surfaceView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA)
                                != PackageManager.PERMISSION_GRANTED) {
                            showAlertDialogForPermission(PERMISSION_MISSING_CAMERA);
                        }
                    }
                });
            }
        } else {
            surfaceView.setVisibility(View.GONE);
        }
        // Read whether or not the camera opened, so the menu and initPreview can rely on them.
        hasFlashlight = CameraHelper.hasFlashlight(getContext());
        hasAutofocus = CameraHelper.hasAutofocus(getContext());

        // Registering the callback is what later triggers surfaceChanged, initPreview and the
        // first startPreview.
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        // Callback receiving the taken picture, which is then filtered and cached
        jpegCallback = new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(final byte[] data, Camera camera) {
                // Ignored when the fragment's camera field is null, as after onCameraPause or
                // onCameraDestroy released it.
                if (PostPictureFragment.this.camera != null) {
                    // CAMERA is set before decoding so onFilterBitmapClick rotates the frame by
                    // rotationCamera.
                    pictureFrom = POST_PICTURE_FROM_CAMERA;
                    validationImageView.setImageDrawable(new ColorDrawable(Color.BLACK));
                    validationImageView.setVisibility(View.VISIBLE);
                    validationImageView.resetZoom();
                    surfaceView.setVisibility(View.INVISIBLE);
                    validationImageView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                    GAHelper.sendScreen(getContext(), "add-photo-preview", null);

                    // Same pending-flag pattern as the pick path: set here, cleared in finally
                    // after the filtered picture is posted and the raw frame cached.
                    setRawImageWritePending(true);
                    ThreadManager.submitRunnable(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                BitmapFactory.Options options = new BitmapFactory.Options();
                                options.inJustDecodeBounds = false;
                                Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);

                                onFilterBitmapClick(bitmap);
                                writeRawImageToCache(bitmap);
                            } finally {
                                setRawImageWritePending(false);
                            }
                        }
                    });
                }
            }
        };
    }

    /**
     * Enters the upload state: disables zoom on the picture, fades the camera controls, and
     * ripples the overlay in. When the ripple ends, the loading text slides up and the first
     * attempt starts, which also saves a copy to storage.
     */
    private void updateLoadUploadLayout() {
        postPictureState = POST_PICTURE_UPLOAD;

        uploadLayout.setVisibility(View.VISIBLE);
        validationImageView.setEnabled(false);

        animateOutCameraView();
        // Animate visibility for next layout
        overlayUploadView.startRippleInAnimation(new AnimationUtil.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                animateInLoadView();
                animateCircleAndRequest(false);
            }
        });
    }

    /**
     * When the circle animation finishes, the success texts and icon slide in and the action
     * becomes sharing the picture. The action label is set at once, before the animation ends.
     */
    private void updateSuccessUploadLayout() {
        overlayUploadView.finishCircleAnimation(new AnimationUtil.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                descriptionUploadTextView.setText(R.string.soon_online_share);
                stateUploadTextView.setText(R.string.picture_receive);
                viewfinderImageView.setImageResource(R.drawable.vd_dra_ic_photopicker_upload_good);
                animateInSuccessOrErrorView();

                actionUploadTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onShareBitmapClick();
                    }
                });
            }
        });

        actionUploadTextView.setText(R.string.i_share_my_picture);
    }

    /**
     * When the circle finishes, the error texts, red overlay and icon appear; the action retries
     * with isRetry true so no second copy is saved.
     */
    private void updateErrorUploadLayout() {
        overlayUploadView.finishCircleAnimation(new AnimationUtil.AnimationListener() {
            @Override public void onAnimationEnd(Animation animation) {
                descriptionUploadTextView.setText(R.string.picture_not_sent);
                stateUploadTextView.setText(R.string.picture_problem);
                actionUploadTextView.setText(R.string.retry_upload);

                overlayUploadView.startRedColorAnimation(null);

                viewfinderImageView.setImageResource(R.drawable.vd_dra_ic_photopicker_upload_error);
                animateInSuccessOrErrorView();

                actionUploadTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        animateRetry();
                        animateCircleAndRequest(true);
                    }
                });
            }
        });
    }

    /**
     * The worker first gets the shown picture, waiting for any pending decode and applying the
     * zoom crop, then posts it named Photo-yyyy-MM-dd-HH-mm-ss.jpg. On the first attempt only, the
     * same bitmap is then saved to external storage from the UI thread.
     */
    private void animateCircleAndRequest(final boolean isRetry) {
        overlayUploadView.startCircleAnimation();
        stateUploadTextView.setText(R.string.picture_uploading);

        // Created once and shared by the first attempt and all retries, so the success flag and
        // layouts are driven by one listener.
        if (postListener == null) {
            postListener = new ThreadManager.BooleanManagerListener() {
                @Override public void onLoadSuccess(BooleanResponse booleanResponse) {
                    hasUploaded = true;
                    updateSuccessUploadLayout();
                }

                @Override public void onLoadError(int error) {
                    updateErrorUploadLayout();
                }
            };
        }

        ThreadManager.submitRunnable(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = getTouchImageViewBitmap();
                String fileName = String.format("Photo-%1$s.jpg",
                        new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.getDefault()).format(new Date()));
                PictureManager.postPicture(getContext(), recipeId, bitmap, fileName, postListener);
                if (!isRetry) {
                    ThreadManager.submitOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            onWriteBitmapToExternalStorage(bitmap);
                        }
                    });
                }
            }
        });
    }

    /**
     * Translate filter so that appearing.
     */
    private void animateInFilter() {
        // Skipped when already visible; also called after each capture or pick to bring the strip
        // back, and then clears animatingFilter when it ends.
        if (!hasFilterVisible) {
            AnimationUtil.animateFadeIn(filterRecyclerView);
            // Translate content
            AnimationUtil.animateTranslateY(filterLayout, -filterLayout.getHeight(), new AnimationUtil.AnimatorListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    animatingFilter = false;
                    hasFilterVisible = true;
                }
            });
            AnimationUtil.animateTranslateY(infoTextView, -filterLayout.getHeight());
        }
    }

    /**
     * Translate filter so that disappearing.
     */
    private void animateOutFilter() {
        // Skipped when already hidden; the strip slides down by its own height and the info text
        // follows.
        if (hasFilterVisible) {
            AnimationUtil.animateFadeOut(filterRecyclerView);
            // Translate content
            AnimationUtil.animateTranslateY(filterLayout, filterLayout.getHeight(), new AnimationUtil.AnimatorListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    animatingFilter = false;
                    hasFilterVisible = false;
                }
            });
            AnimationUtil.animateTranslateY(infoTextView, filterLayout.getHeight());
        }
    }

    /**
     * Grid views are faded only if shown, so a hidden grid is not touched.
     */
    private void animateOutCameraView() {
        AnimationUtil.animateFadeOut(filterLayout);
        AnimationUtil.animateFadeOut(toolLayout);
        if (grid) {
            AnimationUtil.animateFadeOut(infoTextView);
            AnimationUtil.animateFadeOut(viewfinderImageView);
            AnimationUtil.animateFadeOut(gridLayout);
        }
    }

    /**
     * Lifts the state text by the offset it was pushed down in setupUploadLayout.
     */
    private void animateInLoadView() {
        AnimationUtil.animateFadeIn(stateUploadTextView);
        AnimationUtil.animateTranslateY(stateUploadTextView, -deltaTranslationToAnimate);
    }

    /**
     * Slides the result block up by the same offset it was pushed down.
     */
    private void animateInSuccessOrErrorView() {
        // Animate and change state for next layout
        AnimationUtil.animateFadeIn(viewfinderImageView);
        AnimationUtil.animateFadeIn(finishUploadLayout);
        AnimationUtil.animateTranslateY(finishUploadLayout, -deltaTranslationToAnimate);
    }

    /**
     * Undoes the upload screen. The viewfinder icon fades out, switches back to the target image,
     * and fades in again only if the grid is on; result texts slide back down by the offset and
     * the camera controls return.
     */
    private void animateOutSuccessOrErrorView() {
        // Reset visibility
        AnimationUtil.animateFadeOut(viewfinderImageView, new AnimationUtil.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                viewfinderImageView.setImageResource(R.drawable.vd_dra_ic_photopicker_target);

                if (grid) {
                    AnimationUtil.animateFadeIn(viewfinderImageView);
                }
            }
        });

        AnimationUtil.animateFadeOut(stateUploadTextView);
        AnimationUtil.animateTranslateY(stateUploadTextView, deltaTranslationToAnimate);

        AnimationUtil.animateFadeOut(finishUploadLayout);
        AnimationUtil.animateTranslateY(finishUploadLayout, deltaTranslationToAnimate);

        AnimationUtil.animateFadeIn(filterLayout);

        AnimationUtil.animateFadeIn(toolLayout);

        if (grid) {
            AnimationUtil.animateFadeIn(infoTextView);
            AnimationUtil.animateFadeIn(gridLayout);
        }
    }

    /**
     * Hides only the result block and icon; the state text stays up for the new attempt.
     */
    private void animateRetry() {
        // Animate and change state for next layout
        AnimationUtil.animateFadeOut(viewfinderImageView);
        AnimationUtil.animateFadeOut(finishUploadLayout);
        AnimationUtil.animateTranslateY(finishUploadLayout, deltaTranslationToAnimate);
    }

    /**
     * Animate the capture button so that splitting into redo and valid button.
     */
    private void animateSplitButton() {
        // Once the capture button fades out, undo and valid each grow from the centre to half the
        // parent width. Filter and storage buttons slide outward by their widths, and grid views
        // fade if shown.
        if (!animatingActionButton) {
            animatingActionButton = true;
            if (captureButton != null) {
                if (validUndoLayout != null) {
                    validUndoLayout.setVisibility(View.VISIBLE);
                }
                undoView.setVisibility(View.VISIBLE);
                validView.setVisibility(View.VISIBLE);
                AnimationUtil.animateFadeOut(captureTextView);
                AnimationUtil.animateFadeOut(captureButton, new AnimationUtil.AnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        if (undoView != null) {
                            AnimationUtil.animateFadeIn(undoView);
                            animateWidthExpandToLeft(undoView, new AnimationUtil.AnimationListener() {

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    animatingActionButton = false;

                                    if (undoTextView != null) {
                                        AnimationUtil.animateFadeIn(undoTextView);
                                    }
                                }
                            });
                        }
                        if (validView != null) {
                            AnimationUtil.animateFadeIn(validView);
                            animateWidthExpandToRight(validView, new AnimationUtil.AnimationListener() {

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    animatingActionButton = false;

                                    if (validTextView != null) {
                                        AnimationUtil.animateFadeIn(validTextView);
                                    }
                                }
                            });
                        }
                    }
                });
            }

            // Filter button
            AnimationUtil.animateFadeOut(filterButton);
            AnimationUtil.animateFadeOut(filterTextView);
            AnimationUtil.animateFadeOut(filterBackgroundButton);
            // Filter controls slide right and storage controls left by their own widths;
            // animateMergeButton translates by the opposite amounts.
            AnimationUtil.animateTranslateX(filterButton, filterButton.getWidth());
            AnimationUtil.animateTranslateX(filterBackgroundButton, filterBackgroundButton.getWidth());

            // Storage button
            AnimationUtil.animateFadeOut(storageButton);
            AnimationUtil.animateFadeOut(storageTextView);
            AnimationUtil.animateFadeOut(storageBackgroundButton);
            AnimationUtil.animateTranslateX(storageButton, -storageButton.getWidth());
            AnimationUtil.animateTranslateX(storageBackgroundButton, -storageBackgroundButton.getWidth());

            // Menu items which are hidden
            AnimationUtil.animateFadeOut(contentView.findViewById(R.id.menu_grid));
            AnimationUtil.animateFadeOut(contentView.findViewById(R.id.menu_flashlight));

            // Grid if visible
            if (grid) {
                AnimationUtil.animateFadeOut(viewfinderImageView);
                AnimationUtil.animateFadeOut(infoTextView);
                AnimationUtil.animateFadeOut(gridLayout);
            }

            // If flashlight is enabled
            if (hasFlashlight && flashlight) {
                flashlight = false;
                CameraHelper.updateFlashlight(camera, flashlight);
            }
        }
    }

    /**
     * Animate the capture button so that merging.
     */
    private void animateMergeButton() {
        // Reverses animateSplitButton: both halves shrink to 44 dp at the centre, the capture
        // button fades back in, and the side buttons slide back by their widths.
        if (!animatingActionButton) {
            animatingActionButton = true;
            // Cancel button

            AnimationUtil.animateFadeOut(undoTextView);
            animateWidthCollapseFromLeft(undoView, new AnimationUtil.AnimationListener() {

                @Override
                public void onAnimationEnd(Animation animation) {
                    undoView.setVisibility(View.INVISIBLE);
                }
            });

            // Valid button
            AnimationUtil.animateFadeOut(validTextView);
            animateWidthCollapseFromRight(validView, new AnimationUtil.AnimationListener() {

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (captureButton != null) {
                        AnimationUtil.animateFadeIn(captureTextView);
                        AnimationUtil.animateFadeIn(captureButton, new AnimationUtil.AnimationListener() {

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                validView.setVisibility(View.INVISIBLE);
                            }
                        });
                    }

                    animatingActionButton = false;
                }
            });

            // Filter button
            AnimationUtil.animateFadeIn(filterButton);
            AnimationUtil.animateFadeIn(filterTextView);
            AnimationUtil.animateFadeIn(filterBackgroundButton);
            AnimationUtil.animateTranslateX(filterButton, -filterButton.getWidth());
            AnimationUtil.animateTranslateX(filterBackgroundButton, -filterBackgroundButton.getWidth());

            // Storage button
            AnimationUtil.animateFadeIn(storageButton);
            AnimationUtil.animateFadeIn(storageTextView);
            AnimationUtil.animateFadeIn(storageBackgroundButton);
            AnimationUtil.animateTranslateX(storageButton, storageButton.getWidth());
            AnimationUtil.animateTranslateX(storageBackgroundButton, storageBackgroundButton.getWidth());

            // Menu items which were hidden
            AnimationUtil.animateFadeIn(contentView.findViewById(R.id.menu_grid));
            AnimationUtil.animateFadeIn(contentView.findViewById(R.id.menu_flashlight));

            // Grid if visible
            if (grid) {
                AnimationUtil.animateFadeIn(viewfinderImageView);
                AnimationUtil.animateFadeIn(infoTextView);
                AnimationUtil.animateFadeIn(gridLayout);
            }
        }
    }

    /**
     * Animate width so that expanding to left.
     */
    private void animateWidthExpandToLeft(final View view, Animation.AnimationListener animationListener) {
        // Starts as a square as tall as the parent and grows to half the parent width minus 8 dp
        // while moving to x = 0. Example: parent 1000x120 px at density 2 gives 120 growing to 484
        // px; at interpolated time 0.5 the width is 302.
        final int TOTAL_DURATION = 300;
        final int endWidth = (int) ((((FrameLayout) view.getParent()).getWidth() / 2.f) - DimensionUtil.convertDpToPx(getContext(), 8.f));
        final int beginWidth = (((FrameLayout) view.getParent()).getHeight());

        final float beginX = view.getX();
        final float endX = 0.f;

        // Set new width for changing size
        view.getLayoutParams().width = beginWidth;
        view.setVisibility(View.VISIBLE);
        // Need this - Correction for width
        view.requestLayout();

        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation transformation) {
                // Position and width are interpolated linearly with the same fraction and laid out
                // again each frame.
                float translationXNextFrame = beginX + (endX - beginX) * (interpolatedTime);
                float newWidth = beginWidth + (endWidth - beginWidth) * interpolatedTime;

                view.getLayoutParams().width = (int) newWidth;

                view.setX(translationXNextFrame);

                // Need this - Correction for width
                view.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                // Tells the framework the animation changes the view's bounds.
                return true;
            }
        };
        animation.setAnimationListener(animationListener);
        animation.setDuration(TOTAL_DURATION);

        view.startAnimation(animation);
    }

    /**
     * Animate width so that collapsing to center.
     */
    private void animateWidthCollapseFromLeft(final View view, Animation.AnimationListener animationListener) {
        // Shrinks from the current width to 44 dp while moving from x = 0 to the parent centre
        // minus 22 dp, leaving it centred. Example: a 1000 px parent at density 2 gives width 88
        // and end x 456, spanning 456 to 544.
        final int TOTAL_DURATION = 300;
        final int endWidth = (int) DimensionUtil.convertDpToPx(getContext(), 44.f);
        final int beginWidth = (view.getWidth());

        final float beginX = 0.f;
        final float endX = ((FrameLayout) view.getParent()).getWidth() / 2.f - DimensionUtil.convertDpToPx(getContext(), 22.f);

        // Set new width for changing size
        view.getLayoutParams().width = beginWidth;
        view.setVisibility(View.VISIBLE);
        // Need this - Correction for width
        view.requestLayout();

        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation transformation) {
                float translationXNextFrame = beginX + (endX - beginX) * (interpolatedTime);
                float newWidth = beginWidth + (endWidth - beginWidth) * interpolatedTime;

                view.getLayoutParams().width = (int) newWidth;

                view.setX(translationXNextFrame);

                // Need this - Correction for width
                view.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        animation.setAnimationListener(animationListener);
        animation.setDuration(TOTAL_DURATION);

        view.startAnimation(animation);
    }

    /**
     * Animate width so that expanding to right.
     */
    private void animateWidthExpandToRight(final View view, Animation.AnimationListener animationListener) {
        // Mirrors the left expansion, ending 8 dp plus half the starting width to the right of
        // where it began. Example: parent 1000x120 at density 2 with beginX 440 gives endX 440 +
        // 16 + 60 = 516, width 120 to 484.
        final int TOTAL_DURATION = 300;
        final int endWidth = (int) ((((FrameLayout) view.getParent()).getWidth() / 2.f) - DimensionUtil.convertDpToPx(getContext(), 8.f));
        final int beginWidth = (((FrameLayout) view.getParent()).getHeight());

        final float beginX = view.getX();
        final float endX = beginX + DimensionUtil.convertDpToPx(getContext(), 8.f) + (beginWidth / 2.f);

        // Set new width for changing size
        view.getLayoutParams().width = beginWidth;
        view.setVisibility(View.VISIBLE);
        // Need this - Correction for width
        view.requestLayout();

        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation transformation) {
                float translationXNextFrame = beginX + (endX - beginX) * (interpolatedTime);
                float newWidth = beginWidth + (endWidth - beginWidth) * interpolatedTime;

                view.getLayoutParams().width = (int) newWidth;

                view.setX(translationXNextFrame);

                // Need this - Correction for width
                view.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        animation.setAnimationListener(animationListener);
        animation.setDuration(TOTAL_DURATION);

        view.startAnimation(animation);
    }

    /**
     * Animate width so that collapsing to center.
     */
    private void animateWidthCollapseFromRight(final View view, Animation.AnimationListener animationListener) {
        // Ends at the same centred 44 dp box as the left collapse, so both halves meet where the
        // capture button reappears.
        final int TOTAL_DURATION = 300;
        final int endWidth = (int) DimensionUtil.convertDpToPx(getContext(), 44.f);
        final int beginWidth = (view.getWidth());

        final float beginX = view.getX();
        final float endX = ((FrameLayout) view.getParent()).getWidth() / 2.f - DimensionUtil.convertDpToPx(getContext(), 22.f);

        // Set new width for changing size
        view.getLayoutParams().width = beginWidth;
        view.setVisibility(View.VISIBLE);
        // Need this - Correction for width
        view.requestLayout();

        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation transformation) {
                float translationXNextFrame = beginX + (endX - beginX) * interpolatedTime;
                float newWidth = beginWidth + (endWidth - beginWidth) * interpolatedTime;

                view.getLayoutParams().width = (int) newWidth;
                view.setX(translationXNextFrame);

                view.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        animation.setAnimationListener(animationListener);
        animation.setDuration(TOTAL_DURATION);

        view.startAnimation(animation);
    }

    /**
     * The toolbar becomes transparent with a grey close icon, and the menu is rebuilt so
     * onCreateOptionsMenu hides grid and flashlight in the upload state.
     */
    private void onUploadPictureClick() {
        updateLoadUploadLayout();
        toolbar.setBackground(null);
        toolbar.setNavigationIcon(R.drawable.vd_dra_ic_navbar_close_grey);
        getActivity().invalidateOptionsMenu();

        // First category: add-photo-preview / secondCategory: statistics / action: did-send-picture
        if(selectedFilter != null && selectedFilter.getName() != null && !selectedFilter.getName().equals(getString(R.string.normal))) {
            GAHelper.sendEvent(getContext(), "add-photo-preview", "statistics", "did-send-picture",
                    String.format(Locale.getDefault(), "with_filter-%s", selectedFilter.getName()));
        }
        else {
            GAHelper.sendEvent(getContext(), "add-photo-preview", "statistics", "did-send-picture", "without_filter");
        }
    }

    /**
     * Shows a cancel-or-authorize dialog. Authorize requests the permissions under the code
     * matching the selector; cancel does nothing more. An unknown selector returns without showing
     * anything.
     */
    private void showAlertDialogForPermission(@PermissionMissingFor int permissionMissingFor) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        DialogInterface.OnClickListener onClickListener;

        builder.setNegativeButton(getString(R.string.cancel), null);

        switch (permissionMissingFor) {
            case PERMISSION_MISSING_CAMERA:
                builder.setMessage(R.string.no_permission_found_for_camera);
                onClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        requestPermissions(new String[]{Manifest.permission.CAMERA}, 16);
                    }
                };
                break;
            case PERMISSION_MISSING_READ:
                builder.setMessage(R.string.no_permission_found_for_external_storage);
                onClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 20);
                    }
                };
                break;
            case PERMISSION_MISSING_WRITE_FOR_IMAGE_SAVE:
                builder.setMessage(R.string.no_permission_found_for_write_external_storage_to_save);
                onClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 17);
                    }
                };
                break;
            case PERMISSION_MISSING_WRITE_FOR_IMAGE_SHARE:
                builder.setMessage(R.string.no_permission_found_for_write_external_storage_to_share);
                onClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 18);
                    }
                };
                break;
            case PERMISSION_MISSING_WRITE_FOR_FILTER:
                builder.setMessage(R.string.no_permission_found_for_write_external_storage_to_filter);
                onClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 19);
                    }
                };
                break;
            default:
                return;
        }

        builder.setPositiveButton(getString(R.string.authorize), onClickListener);
        builder.create().show();
    }

    /**
     * Capture picture.
     */
    private void onCapturePictureClick() {
        // Only acts while the preview runs, and clears inPreview before takePicture so repeated
        // taps are ignored; in continuous-picture focus mode a failing takePicture is caught and
        // logged.
        if (inPreview) {
            if (camera.getParameters().getFocusMode().equals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                try {
                    inPreview = false;
                    camera.takePicture(null, null, jpegCallback);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            } else {
                inPreview = false;
                if (camera != null) {
                    camera.takePicture(null, null, jpegCallback);
                }
            }
        }
    }

    /**
     * Offers a chooser with GET_CONTENT plus a gallery PICK as an extra choice; the result comes
     * back as request 21. inPreview is cleared although the preview itself is not stopped here.
     */
    private void onReadBitmapFromExternalStorage() {
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            showAlertDialogForPermission(PERMISSION_MISSING_READ);
        } else {
            Intent getContent = new Intent(Intent.ACTION_GET_CONTENT);
            getContent.setType(MIME_TYPE_IMAGE);

            Intent pick = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            pick.setType(MIME_TYPE_IMAGE);

            Intent chooserIntent = Intent.createChooser(getContent, getString(R.string.read_image));
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{pick});
            startActivityForResult(chooserIntent, 21);

            inPreview = false;
        }
    }

    /**
     * Inserts the shown picture into the media store under a date-only name and shares the
     * returned URI. A null result from insertImage is treated as missing write permission.
     */
    private void onShareBitmapClick() {
        Bitmap bitmap = getTouchImageViewBitmap();
        String fileName = String.format("Photo-%1$s.jpg",
                new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date()));
        String insertionResult = MediaStore.Images.Media.insertImage(getActivity().getContentResolver(), bitmap, fileName, null);

        if (insertionResult == null) {
            showAlertDialogForPermission(PERMISSION_MISSING_WRITE_FOR_IMAGE_SHARE);
        } else {
            Uri uri = Uri.parse(insertionResult);
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
            sendIntent.setType(MIME_TYPE_IMAGE);
            startActivity(sendIntent);
        }
    }

    /**
     * Fits the bitmap to the surface by width, or by height if the width fit would be too tall.
     * Example: surface 1080x1920 and a 4000x3000 frame give scale 0.27, height 810 < 1920, so
     * 1080x810; a 1000x3000 image gives 3240 >= 1920, so 640x1920. A camera frame at 90 degrees
     * then becomes 810x1080.
     */
    private void onFilterBitmapClick(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float scaleFactor = (float) surfaceView.getMeasuredWidth() / width;
        Matrix m = null;

        if (pictureFrom == POST_PICTURE_FROM_CAMERA) {
            m = new Matrix();
            m.postRotate(rotationCamera);
        }

        if (height * scaleFactor < surfaceView.getMeasuredHeight()) {
            width = surfaceView.getMeasuredWidth();
            height = (int) (height * scaleFactor);
        } else {
            width = (int) (width * ((float) surfaceView.getMeasuredHeight() / height));
            height = surfaceView.getMeasuredHeight();
        }

        Bitmap newBitmap = Bitmap.createScaledBitmap(bitmap, width, height, false);
        // A null matrix gives a plain copy, and the fit above uses the dimensions before rotation.
        // The result, filtered below, becomes captureBitmap, which startPreview clears and onResume
        // checks.
        captureBitmap = Bitmap.createBitmap(newBitmap, 0, 0, newBitmap.getWidth(), newBitmap.getHeight(), m, true);

        if (mFilter != null) {
            List<GPUImageFilter> filters = new ArrayList<>();

            filters.add(mFilter);

            // The filtered result replaces captureBitmap before it is posted, so uploads and
            // shares get the filtered picture.
            GPUImage.getBitmapForMultipleFilters(captureBitmap, filters, new GPUImage.ResponseListener<Bitmap>() {
                @Override
                public void response(Bitmap entry) {
                    captureBitmap = entry;
                    postBitmapCaptured(entry);
                }
            });
        } else {
            postBitmapCaptured(captureBitmap);
        }
    }

    /**
     * Post the captured bitmap onto the imageview
     */
    private void postBitmapCaptured(final Bitmap bitmap) {

        // Called from worker threads, so the view update and the strip slide-in are posted to the
        // UI thread.
        ThreadManager.submitOnUIThread(new Runnable() {
            @Override
            public void run() {
                validationImageView.setImageBitmap(bitmap);
                animateInFilter();
            }
        });
    }

    /**
     * Returning the cropped bitmap of touch image view
     *
     * @return The captured bitmap as shown, rotated and filtered, cropped to the zoomed area
     */
    private Bitmap getTouchImageViewBitmap() {
        // Waits for a capture or pick still being decoded and filtered, so the picture shown is
        // taken.
        waitForRawImageWrite();
        Bitmap bitmap = captureBitmap;

        // Without zoom the shown bitmap itself is returned, which is null if nothing has been
        // captured or picked.
        if (validationImageView.isZoomed()) {
            // Return only cropped picture
            RectF rectF = validationImageView.getZoomedRect();
            int widthBitmap = bitmap.getWidth();
            int heightBitmap = bitmap.getHeight();
            // The zoomed rectangle is in fractions of the image, so it scales to the bitmap
            // whatever its resolution. Example: (0.25, 0.25, 0.75, 0.75) on 800x600
            // crops x=200, y=150, 400x300.
            rectF.set(rectF.left * widthBitmap, rectF.top * heightBitmap,
                    rectF.right * widthBitmap, rectF.bottom * heightBitmap);
            bitmap = Bitmap.createBitmap(bitmap, (int) rectF.left, (int) rectF.top,
                    (int) rectF.width(), (int) rectF.height());
        }
        return bitmap;
    }

    /**
     * @param file Must be a directory
     */
    private File createFile(File file) {
        // Example: if Photo-D.jpg and Photo-D(1).jpg already exist for the day D, Photo-D(2).jpg
        // is returned.
        String postFixDate = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
        String fileName = String.format("Photo-%1$s.jpg", postFixDate);
        file = new File(file, fileName);

        int i = 0;
        while (file.exists()) {
            fileName = String.format(Locale.getDefault(), "Photo-%1$s(%2$d).jpg", postFixDate, ++i);
            // getParent keeps the directory while the numbered name changes.
            file = new File(file.getParent(), fileName);

            // If too many files exist, delete and reuse the last candidate name
            if (i > 30) {
                file.delete();
                break;
            }
        }

        return file;
    }

    /**
     * notifyAll wakes every waiter so each rechecks the flag after a change.
     */
    private void setRawImageWritePending(boolean pending) {
        synchronized (rawImageLock) {
            rawImageWritePending = pending;
            rawImageLock.notifyAll();
        }
    }

    /**
     * The loop rechecks the flag after each wake-up. An interrupt restores the thread's interrupt
     * flag and returns without waiting further.
     */
    private void waitForRawImageWrite() {
        synchronized (rawImageLock) {
            while (rawImageWritePending) {
                try {
                    rawImageLock.wait();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
    }

    /**
     * Decodes the raw image cached by the last capture or pick; returns null when no cache exists
     * yet or decoding runs out of memory.
     */
    private Bitmap readRawImageToCache() {
        // Waits for a capture or pick still being written, so its file is read whole.
        waitForRawImageWrite();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap bitmap = null;

        // Same file name as writeRawImageToCache, in the app's private files directory; each
        // capture or pick overwrites it.
        File file = new File(getActivity().getFilesDir(), "photo");
        FileInputStream fileInputStream = null;
        try {
            fileInputStream = new FileInputStream(file);
            bitmap = BitmapFactory.decodeStream(fileInputStream);
        } catch (FileNotFoundException | OutOfMemoryError e) {
            e.printStackTrace();
        } finally {
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return bitmap;
    }

    private void writeRawImageToCache(Bitmap bitmap) {
        File file = new File(getActivity().getFilesDir(), "photo");
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(file);
            // Quality 100 JPEG, overwriting any earlier cache.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
            fileOutputStream.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Without write permission the save dialog is shown; request 17 later saves the current
     * picture. A null bitmap is skipped, and the write runs on a low-priority thread.
     */
    private void onWriteBitmapToExternalStorage(final Bitmap bitmap) {
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            showAlertDialogForPermission(PERMISSION_MISSING_WRITE_FOR_IMAGE_SAVE);
        } else {
            if (bitmap != null) {
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        String filePath = Environment.getExternalStorageDirectory().toString();
                        File mainDir = new File(filePath + "/marmiton");
                        mainDir.mkdirs();
                        File file = createFile(mainDir);
                        FileOutputStream outputStream = null;
                        try {
                            outputStream = new FileOutputStream(file);
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                            outputStream.flush();
                            outputStream.close();

                            // The name is stored only after the write succeeded, so
                            // setupBottomLayout later shows a thumbnail of a complete file.
                            SharedPreferences.Editor editor = getContext().getSharedPreferences("com.calvifen.marmiton", Context.MODE_PRIVATE).edit();
                            editor.putString("post_picture_last_save_name", file.getName());
                            editor.apply();
                        } catch (IOException ex) {
                            ex.printStackTrace();
                        } finally {
                            if (outputStream != null) {
                                try {
                                    outputStream.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                });

                ThreadManager.submitThreadWithLowPriority(thread);
            }
        }
    }

    /**
     * Check external storage permissions before applying a filter.
     */
    private void switchFilterTo(final GPUImageFilter mFilter) {
        // Needs both storage permissions, since filtering a shown picture reads the raw cache.
        // Without them the filter is stashed for request 19.
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                showAlertDialogForPermission(PERMISSION_MISSING_WRITE_FOR_FILTER);
                filterToSwitch = mFilter;
        } else {
            // Applies only when no filter is set yet or the new one has a different class; a null
            // argument is ignored once a filter exists.
            if (this.mFilter == null
                    || (mFilter != null && !this.mFilter.getClass().equals(mFilter.getClass()))) {
                this.mFilter = mFilter;
                // The live preview just re-renders with the new filter; a shown picture is rebuilt
                // from the cached raw image, which waits for any pending decode.
                if (surfaceView.getVisibility() == View.VISIBLE) {
                    mGPUImage.setFilter(this.mFilter);
                    surfaceView.requestRender();
                } else {
                    Bitmap bitmap = readRawImageToCache();
                    if (bitmap != null) {
                        onFilterBitmapClick(bitmap);
                    }
                }
            }
        }
    }

    /**
     * Without permission it only requests it under code 16, whose grant calls back here. Failures
     * to open the camera are caught and logged, leaving camera as it was.
     */
    private void onCameraCreate() {
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, 16);
        } else {
            try {
                surfaceView.setVisibility(View.VISIBLE);
                int cameraId = -1;
                int numCameras = Camera.getNumberOfCameras();

                boolean isFrontCamera = false;
                int frontId = -1;

                if (numCameras > 0) {
                    // Prefer the back camera, fall back on the last front camera found
                    for (int i = 0; i < numCameras; i++) {
                        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
                        Camera.getCameraInfo(i, cameraInfo);

                        if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                            isFrontCamera = true;
                            frontId = i;
                        } else if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                            isFrontCamera = false;
                            cameraId = i;
                            break;
                        }
                    }

                    if (cameraId != -1) {
                        camera = Camera.open(cameraId);
                        setCameraDisplayOrientation(cameraId, camera);
                    } else if (frontId != -1) {
                        camera = Camera.open(frontId);

                        setCameraDisplayOrientation(frontId, camera);
                    }

                    // GPUImage gets the rotation just computed, so the preview on the GL surface
                    // matches the display orientation.
                    mGPUImage.setUpCamera(camera, rotationCamera, isFrontCamera, false);
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Combines the sensor orientation with the display rotation. Example: a back camera at 90 with
     * display rotation 0 gives (90 - 0 + 360) % 360 = 90; a front camera at 270 with rotation 90
     * gives (270 + 90) % 360 = 0, mirrored to (360 - 0) % 360 = 0.
     */
    private void setCameraDisplayOrientation(int cameraId, @NonNull Camera camera) {
        if (this.camera != null) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(cameraId, info);
            int rotation = getActivity().getWindowManager().getDefaultDisplay().getRotation();
            int degrees = 0;
            switch (rotation) {
                case Surface.ROTATION_0:
                    degrees = 0;
                    break;
                case Surface.ROTATION_90:
                    degrees = 90;
                    break;
                case Surface.ROTATION_180:
                    degrees = 180;
                    break;
                case Surface.ROTATION_270:
                    degrees = 270;
                    break;
            }

            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                rotationCamera = (info.orientation + degrees) % 360;
                rotationCamera = (360 - rotationCamera) % 360;
            } else {
                rotationCamera = (info.orientation - degrees + 360) % 360;
            }

            camera.setDisplayOrientation(rotationCamera);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, final int width, final int height) {
        // The size is kept for reopening the camera in onResume or after a permission grant.
        cameraWidth = width;
        cameraHeight = height;
        initPreview(width, height);

        // The preview starts only when no capture or pick is on screen.
        if (captureBitmap == null) {
            startPreview();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // no - operation
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // no - operation
    }

    /**
     * Configures a camera only once per instance and only when the surface exists.
     * Continuous-picture focus is preferred over auto, and onCapturePictureClick reads the chosen
     * mode. If no size fits or setParameters throws, cameraConfigured stays false and startPreview
     * does nothing.
     */
    private void initPreview(int width, int height) {
        if (camera != null && surfaceHolder.getSurface() != null) {
            if (!cameraConfigured) {
                Camera.Parameters parameters = camera.getParameters();
                Camera.Size size = getBestPreviewSize(width, height, parameters);
                if (size != null) {
                    parameters.setPreviewSize(size.width, size.height);
                    if (hasAutofocus) {
                        List<String> supportedFocusModes = parameters.getSupportedFocusModes();
                        if (supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                        } else if (supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                        }
                    }
                    try {
                        camera.setParameters(parameters);
                        cameraConfigured = true;
                    } catch (Exception e) {
                        android.util.Log.e("MARMITON", "An error occured while setting up the camera parameters", e);
                    }
                }
            }
        }
    }

    private void startPreview() {
        // Clearing captureBitmap first marks that no picture is shown, even when the camera is not
        // ready to preview.
        if (captureBitmap != null) {
            captureBitmap = null;
            validationImageView.setImageBitmap(null);
        }
        if (cameraConfigured && camera != null) {
            validationImageView.setVisibility(View.INVISIBLE);
            surfaceView.setVisibility(View.VISIBLE);
            camera.startPreview();
            mGPUImage.requestRender();
            inPreview = true;
        }
    }

    /**
     * Picks the largest supported preview size that fits within both dimensions, or null if none
     * fits. Example: for a 1920x1080 surface and sizes 1280x720, 1920x1080 and 2560x1440, the last
     * is too big and 1920x1080 wins by area.
     */
    private Camera.Size getBestPreviewSize(int width, int height, Camera.Parameters parameters) {
        Camera.Size result = null;

        for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
            if (size.width <= width && size.height <= height) {
                if (result == null) {
                    result = size;
                } else {
                    int resultArea = result.width * result.height;
                    int newArea = size.width * size.height;

                    if (newArea > resultArea) {
                        result = size;
                    }
                }
            }
        }

        return result;
    }
}
