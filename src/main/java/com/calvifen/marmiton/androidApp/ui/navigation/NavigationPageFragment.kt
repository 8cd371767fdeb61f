/*
 * Gives the bottom bar pages a common base, and builds and swaps them for NavigationActivity.
 * fragmentFor maps a Page to a new HomeFragment, SearchFragment or BookFragment. showPage replaces
 * the container with that fragment using a fade, and once the transaction commits it sets the
 * activity's toolbar from the page's titleRes. Each subclass reports its Screen through pageType,
 * which NavigationActivity.getScreen reads from the topmost fragment.
 */
package com.calvifen.marmiton.androidApp.ui.navigation

import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import v.ResultFragment
import app.bookfragment.BookFragment
import com.calvifen.marmiton.androidApp.ui.search.SearchFragment
import com.batch.android.R
import home.HomeFragment
import tracking.Screen

/**
 * Cette classe simplifie la gestion du menu du bas dans [NavigationActivity]
 */
abstract class NavigationPageFragment : ResultFragment() {

    companion object {

        /**
         * Builds a new instance on every call; no fragment is reused.
         */
        fun fragmentFor(page: NavigationActivity.Page): NavigationPageFragment {
            return when (page) {
                NavigationActivity.Page.HOME -> HomeFragment.createFragment()
                NavigationActivity.Page.SEARCH -> SearchFragment.build()
                NavigationActivity.Page.FAVORITES -> BookFragment.createInstance()
            }
        }

        fun showPage(
            activity: NavigationActivity,
            fragmentManager: FragmentManager,
            page: NavigationActivity.Page
        ) {
            // commit only schedules the transaction, so the title is changed in runOnCommit, after
            // the new fragment is in place.
            fragmentManager
                .beginTransaction()
                .replace(R.id.container, fragmentFor(page))
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                .runOnCommit { notifyPageShown(activity, page) }
                .commit()
        }

        private fun notifyPageShown(activity: NavigationActivity, page: NavigationActivity.Page) {
            activity.updateTitle(page.titleRes)
        }
    }

    /**
     * The screen this page reports to analytics.
     */
    abstract val pageType: Screen
}
