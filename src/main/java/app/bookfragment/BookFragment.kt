/*
 * Hosts the favorites book page: when the account presenter reports no login it shows a sign-in
 * panel, and otherwise it shows a pager of book tabs. The sign-in buttons log an analytics event
 * and open the login or registration activity, and the result of either re-runs the visibility
 * check. The binding is inflated in onCreateView, and onViewCreated then wires the listeners, sets
 * visibility and builds the pager. onDestroy disposes the presenter.
 */
package app.bookfragment

import account.AccountPresenter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.StringRes
import androidx.viewpager2.adapter.FragmentStateAdapter
import app.binding.FavoritesFragmentBinding
import app.core.PresenterLocator
import v.ResultFragment
import app.ui.FragmentBuilder
import com.calvifen.marmiton.activities.R
import com.calvifen.marmiton.androidApp.ui.auth.LoginActivity
import com.calvifen.marmiton.androidApp.ui.auth.RegistrationActivity
import com.calvifen.marmiton.androidApp.ui.navigation.NavigationPageFragment
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import tracking.AnalyticsDispatcher
import tracking.Screen

class BookFragment : NavigationPageFragment() {

    /**
     * Assigned in onCreateView; reading it earlier throws because it is lateinit.
     */
    private lateinit var binding: FavoritesFragmentBinding

    private val viewModel: AccountPresenter by lazy { PresenterLocator.accountPresenter }
    /**
     * This list drives the adapter's page count, the tab titles and the starting page; with only
     * BOOKS there is exactly one page.
     */
    private val tabs = listOf(BookTab.BOOKS)

    // Shows the login prompt to anonymous users and the book to logged-in ones
    private fun updateVisibility() {
        val isLoggedIn = viewModel.isLoggedIn()
        binding.clAuthenticate.visibility = if (isLoggedIn) View.GONE else View.VISIBLE
        binding.clBook.visibility = if (isLoggedIn) View.VISIBLE else View.GONE
    }

    private fun onLoginClicked(v: View) {
        AnalyticsDispatcher.trackNotebookConnection()
        // The trailing lambda re-runs updateVisibility on the result, so a completed sign-in swaps
        // the prompt for the book.
        startForResult(LoginActivity.newIntent(requireContext()), "BookFragment.REQUEST_CODE_FAVORITES") {
            updateVisibility()
        }
    }

    private fun onRegisterClicked(v: View) {
        AnalyticsDispatcher.trackNotebookRegistration()
        // Uses the same request key and callback as login, so a registration result refreshes the
        // panels in the same way.
        startForResult(RegistrationActivity.createIntent(requireContext()), "BookFragment.REQUEST_CODE_FAVORITES") {
            updateVisibility()
        }
    }

    private fun setupPager() {
        with(binding) {
            // Swiping is disabled and the tab strip is hidden in onViewCreated, so the page
            // changes only from code.
            vpFavorites.isUserInputEnabled = false
            vpFavorites.adapter = TabsAdapter()

            TabLayoutMediator(tlFavorites, vpFavorites, this@BookFragment::configureTab).attach()
            // Selects the last tab; with tabs = [BOOKS], indexOf returns 0.
            vpFavorites.setCurrentItem(tabs.indexOf(tabs.last()))
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FavoritesFragmentBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroy() {
        viewModel.dispose()
        super.onDestroy()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        with(binding) {
            btnConnection.setOnClickListener(this@BookFragment::onLoginClicked)
            tvRegistration.setOnClickListener(this@BookFragment::onRegisterClicked)
            tlFavorites.visibility = View.GONE
        }
        updateVisibility()
        setupPager()
    }

    private fun configureTab(tab: TabLayout.Tab, position: Int) {
        // TabLayoutMediator calls this for each position; position indexes tabs, so it must stay
        // below tabs.size.
        tab.text = getString(tabs[position].titleRes)
    }

    override val pageType: Screen
        get() = Screen.BOOK

    private inner class TabsAdapter : FragmentStateAdapter(this@BookFragment) {
        override fun createFragment(position: Int): ResultFragment {
            // Each call invokes the tab's factory, which builds a new fragment instance for the
            // page.
            return tabs[position].factory.invoke()
        }

        override fun getItemCount(): Int {
            return tabs.size
        }
    }

    private enum class BookTab(@get:StringRes val titleRes: Int, val factory: () -> ResultFragment) {
        BOOKS(R.string.favorites_book, { FavoritesBookFragment.newInstance() })
    }

    companion object {
        fun createInstance(): BookFragment {
            return FragmentBuilder.of(BookFragment()).build()
        }
    }
}
