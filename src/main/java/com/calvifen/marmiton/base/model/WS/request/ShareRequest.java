/*
 * Shares an item's title, link and, when it can be loaded, its photo through an Android chooser.
 * startSharing asks Glide for the photo as a bitmap and, whether the load succeeds or fails,
 * continues in shareWithBitmap, which saves the bitmap to the media store, builds one ACTION_SEND
 * intent per app that accepts images and opens a chooser over them. Context and listener are held
 * weakly, so nothing is shown once the caller is gone, but a listener still alive is told
 * onShareFinish at the end of each shareWithBitmap call.
 */
package com.calvifen.marmiton.base.model.WS.request;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Parcelable;
import android.provider.MediaStore;

import com.calvifen.marmiton.base.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ShareRequest {

    /**
     * Weak so a pending image load does not keep an Activity alive; each use checks get() again
     * because the referent can vanish between calls.
     */
    private WeakReference<Context> context;
    private WeakReference<ShareListener> listener;
    private String itemTitle = "";
    private String itemUrl   = "";
    private String photoUrl  = "";
    /**
     * Set only when a media store insert succeeds and never cleared, so it stays set across later
     * shares on the same instance.
     */
    private Uri screenshotUri;

    // ----->> CONSTRUCTOR <<-----

    public ShareRequest( Context context, ShareListener listener, String itemTitle, String itemUrl, String photoUrl ) {
        this.context = new WeakReference<Context>( context );
        this.listener = new WeakReference<ShareListener>( listener );
        this.itemTitle = itemTitle;
        this.photoUrl = photoUrl;
        this.itemUrl = itemUrl;
    }

    // ----->> METHODS <<-----

    public void startSharing() {
        // With no context or no photo URL the download is skipped and a text-only share runs at
        // once.
        if ( context != null && context.get() != null && photoUrl != null ) {
            Glide.with( context.get() )
                    .load( photoUrl )
                    .asBitmap()
                    .listener( new RequestListener<String, Bitmap>() {
                                   @Override
                                   public boolean onException( Exception e, String model, Target<Bitmap> target, boolean isFirstResource ) {
                                       // A failed load still shares, just without an image;
                                       // returning false leaves Glide's own target handling in
                                       // place.
                                       shareWithBitmap( null );
                                       return false;
                                   }

                                   @Override
                                   public boolean onResourceReady( Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource ) {
                                       shareWithBitmap( resource );
                                       return false;
                                   }
                               }
                    )
                    .into( 500, 500 );
        } else {
            shareWithBitmap( null );
        }
    }

    private void shareWithBitmap( Bitmap resource ) {
        if ( context != null && context.get() != null ) {
            /*
             * Save the bitmap in the media store so it can be attached
             */
            if ( resource != null ) {
                String pathImage;
                // insertImage stores the bitmap in the device gallery with an empty title and no
                // description and returns its content URI as a string, or null on failure, in
                // which case no image is attached.
                pathImage = MediaStore.Images.Media.insertImage( context.get().getContentResolver(), resource, "", null );
                if ( pathImage != null ) {
                    screenshotUri = Uri.parse( pathImage );
                }
            }
            /*
             * Build one share intent for each app able to share images
             */
            List<Intent> list_ShareIntents = new ArrayList<>();

            Intent intentTemp = new Intent( android.content.Intent.ACTION_SEND );
            intentTemp.setType( "image/*" );

            List<ResolveInfo> resolveInfoList = context.get().getPackageManager().queryIntentActivities( intentTemp, 0 );
            // When no app can receive images nothing is shown, but the listener below is still
            // notified.
            if ( !resolveInfoList.isEmpty() ) {
                for ( ResolveInfo resolveInfo : resolveInfoList ) {
                    Intent shareIntent = new Intent( android.content.Intent.ACTION_SEND );
                    shareIntent.setType( "image/*" );
                    shareIntent.putExtra( android.content.Intent.EXTRA_SUBJECT, itemTitle );
                    shareIntent.putExtra( android.content.Intent.EXTRA_TEXT, itemUrl );
                    if ( screenshotUri != null ) {
                        shareIntent.putExtra( android.content.Intent.EXTRA_STREAM, screenshotUri );
                    }
                    // Pinning each intent to one package makes every chooser entry launch that app
                    // directly.
                    shareIntent.setPackage( resolveInfo.activityInfo.packageName );
                    list_ShareIntents.add( shareIntent );
                }
                // The first intent becomes the chooser's main target and the rest go in as initial
                // intents; removing it first keeps it from appearing twice, for example three apps
                // give one main intent plus two initial ones.
                Intent chooserIntent = Intent.createChooser( list_ShareIntents.remove( 0 ), context.get().getString( R.string.share_with ) );
                chooserIntent.putExtra( android.content.Intent.EXTRA_INITIAL_INTENTS, list_ShareIntents.toArray( new Parcelable[]{} ) );
                context.get().startActivity( chooserIntent );
            }
        }
        // Runs whether or not a chooser was opened, so callers can end any waiting state on every
        // path.
        if ( listener != null && listener.get() != null ) {
            listener.get().onShareFinish();
        }
    }

    // ----->> LISTENER <<-----

    public interface ShareListener {
        void onShareFinish();
    }
}
