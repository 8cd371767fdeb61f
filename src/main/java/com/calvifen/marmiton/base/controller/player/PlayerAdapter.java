/*
 * Pager adapter for the player screen. It keeps the video and recipe data given at construction
 * and builds up to two pages from it: the video page at position 0 and the recipe info page at
 * position 1. Pages that currently exist are tracked by position, so the owner can reach them
 * through getFragment.
 */
package com.calvifen.marmiton.base.controller.player;

import android.os.Parcelable;
import android.support.annotation.IntDef;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * PagerAdapter that manage the player fragment
 */
class PlayerAdapter extends FragmentStatePagerAdapter {

    private int startPosition = 0;
    private String recipeType;
    private String videoUrl;
    private String videoTitle;
    private String videoThumbnail;
    private int videoType;
    private int recipeId;
    private String recipeUrl;
    private boolean favorite;
    /**
     * Filled in getItem and cleared in destroyItem, so getFragment returns null for a page that
     * does not currently exist.
     */
    private SparseArray<Fragment> mPageReferenceMap = new SparseArray<>();

    PlayerAdapter(FragmentManager fm, String videoUrl, int videoType, int startPosition, String videoThumbnail, String videoTitle, int recipeId, String recipeType, String recipeUrl, boolean favorite) {
        super(fm);
        this.videoUrl = videoUrl;
        this.videoTitle = videoTitle;
        this.videoType = videoType;
        this.videoThumbnail = videoThumbnail;
        this.favorite = favorite;
        this.recipeId = recipeId;
        this.recipeType = recipeType;
        this.recipeUrl = recipeUrl;
        this.startPosition = startPosition;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        switch (position){
            case PlayerPosition.PLAYER_VIDEO:
                fragment = PlayerVideoFragment.newInstance(videoUrl, startPosition, videoType, videoThumbnail, videoTitle, recipeId, recipeType, recipeUrl, favorite, false);
                break;
            // Any position other than 0 gives the recipe info page, which needs only the recipe
            // id.
            default:
                fragment = PlayerRecipeInfoFragment.newInstance(recipeId);
                break;
        }
        mPageReferenceMap.put(position, fragment);
        return fragment;
    }

    @Override
    public int getCount() {
        // A recipe id of 0 means there is no recipe, so the pager has only the video page. For
        // example, recipeId 0 gives 1 page and recipeId 42 gives 2.
        return recipeId != 0 ? 2 : 1;
    }

    public Fragment getFragment(int key) {
        return mPageReferenceMap.get(key);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        mPageReferenceMap.remove(position);
    }

    @Override
    public Parcelable saveState() {
        // With null, the pager saves no page state, so on recreation the pages are built again
        // from the constructor data.
        return null;
    }

    @IntDef({PlayerPosition.PLAYER_VIDEO, PlayerPosition.PLAYER_RECIPE_INFO})
    @Retention(RetentionPolicy.SOURCE)
    @interface PlayerPosition {
        int PLAYER_VIDEO = 0;
        int PLAYER_RECIPE_INFO = 1;
    }
}
