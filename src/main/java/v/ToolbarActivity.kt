/*
 * Makes every activity built on it use the view with id toolbar as its support action bar. Each
 * setContentView variant attaches the layout and then runs initToolbar, so the toolbar is null
 * until content is set. Until then, getToolbar returns null and setHomeNavigation leaves the
 * navigation listener unset.
 */
package v

import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import com.calvifen.marmiton.activities.R
import com.calvifen.marmiton.androidApp.ui.BaseActivity

abstract class ToolbarActivity : BaseActivity() {

    private var toolbar: Toolbar? = null

    private fun initToolbar() {
        toolbar = findViewById(R.id.toolbar)
        // Fails at setContentView time with an AssertionError if the layout has no view with id
        // toolbar, instead of leaving a null toolbar.
        if (toolbar == null) {
            throw AssertionError("You must provide an activity with a toolbar (id: toolbar)")
        }

        setSupportActionBar(toolbar)
    }

    protected fun getToolbar(): Toolbar? = toolbar

    /**
     * Enables or disables home navigation on the toolbar;
     * a non-null [listener] replaces the default back navigation
     *
     * @param enable Tells whether we must enable or not home navigation
     */
    protected fun setHomeNavigation(enable: Boolean, listener: View.OnClickListener?) {
        if (supportActionBar != null) {
            supportActionBar?.setDisplayHomeAsUpEnabled(enable)
            supportActionBar?.setHomeButtonEnabled(enable)
        }
        if (enable) {
            toolbar?.setNavigationOnClickListener { onBackPressed() }
        } else {
            toolbar?.setNavigationOnClickListener(null)
        }
        // Applied last, so a non-null listener replaces the back-press handler, and it is
        // installed even when enable is false.
        listener?.let {
            toolbar?.setNavigationOnClickListener(it)
        }
    }

    override fun setContentView(layoutResID: Int) {
        // super must run first, because initToolbar looks up the toolbar in the newly attached
        // layout.
        super.setContentView(layoutResID)
        initToolbar()
    }

    override fun setContentView(view: View) {
        super.setContentView(view)
        initToolbar()
    }

    override fun setContentView(view: View, params: ViewGroup.LayoutParams) {
        super.setContentView(view, params)
        initToolbar()
    }

    fun setHomeUpEnabled(homeUpEnabled: Boolean) {
        // A null listener means enabling gives plain back-press navigation.
        setHomeNavigation(homeUpEnabled, null)
    }
}
