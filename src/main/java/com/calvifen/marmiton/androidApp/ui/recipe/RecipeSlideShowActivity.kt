/*
 * Shows a recipe's pictures full screen in a pager. The recipe's top pictures appear first, then
 * further pages are fetched from the recipe presenter as the user nears the end. pageNumber,
 * pictureLoadJob and allPicturesLoaded make sure only one page request runs at a time and that
 * loading stops after an empty page. The report menu item is shown only for reportable pictures,
 * and reporting deletes the picture through the presenter for logged-in users.
 */
package com.calvifen.marmiton.androidApp.ui.recipe

import account.AccountPresenter
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.viewpager2.widget.ViewPager2
import v.ToolbarActivity
import com.calvifen.marmiton.activities.R
import com.calvifen.marmiton.shared.logic.recipe.RecipeEntity
import com.calvifen.marmiton.shared.logic.resources.PictureEntity
import app.core.PresenterLocator
import app.binding.RecipeSlideShowActivityBinding
import app.ui.ErrorDialogs
import io.didomi.sdk.Log
import kotlinx.coroutines.Job
import app.recipe.RecipeViewModel
import tracking.Screen

class RecipeSlideShowActivity : ToolbarActivity() {

    companion object {
        /**
         * Prefix shared by the extra and state keys.
         */
        const val INTENT_EXTRAS = "RecipeSlideShowActivity"
        private const val EXTRA_RECIPE = "$INTENT_EXTRAS.EXTRA_RECIPE"
        private const val EXTRA_INDEX_PICTURE = "$INTENT_EXTRAS.EXTRA_INDEX_PICTURE"

        const val STATE_CURRENT_INDEX = "$INTENT_EXTRAS.STATE_CURRENT_INDEX"
        /**
         * Page size sent with each picture request.
         */
        const val MAX_PICTURES_PER_PAGE = 20
        /**
         * A new page is requested once the selected position is this close to the end of the
         * loaded items.
         */
        const val LOOK_AHEAD_TRIGGER = 3

        fun createIntent(context: Context, recipe: RecipeEntity, index: Int): Intent {

            val intent = Intent(context, RecipeSlideShowActivity::class.java)
            intent.putExtra(EXTRA_RECIPE, recipe)
            intent.putExtra(EXTRA_INDEX_PICTURE, index)

            return intent
        }
    }

    override fun getScreen(): Screen = Screen.RECIPE

    private var reportMenuItem: MenuItem? = null
    /**
     * The position to open at, taken from the saved state or the intent.
     */
    private var currentIndex: Int = 0
    /**
     * The last page requested. It is incremented before each request and decremented on failure.
     */
    private var pageNumber: Int = 0
    /**
     * Set when a page adds no new pictures, which stops all further requests.
     */
    private var allPicturesLoaded: Boolean = false

    private lateinit var binding: RecipeSlideShowActivityBinding
    /**
     * Kept so loadNextPictures can skip a request while one is still running.
     */
    private var pictureLoadJob: Job? = null

    private val pictureRepository: RecipeViewModel by lazy {
        PresenterLocator.getRecipePresenter()
    }

    private val tracker: AccountPresenter by lazy {
        PresenterLocator.getAccountPresenter()
    }

    private val adapter: PictureAdapter by lazy {
        PictureAdapter(this)
    }

    private val recipe: RecipeEntity by lazy {
        // The cast fails if the intent carries no recipe, so the screen must be opened through
        // createIntent.
        intent.extras?.get(EXTRA_RECIPE) as RecipeEntity
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = RecipeSlideShowActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setHomeUpEnabled(true)
        binding.vpRecipeSlideShow.adapter = adapter
        // The pager starts with the recipe's top pictures; the first fetched page is trimmed so
        // they are not shown twice.
        adapter.updatePictures(recipe.topPictures)
        binding.vpRecipeSlideShow.registerOnPageChangeCallback(object :
            ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                title =
                    getString(R.string.recipe_slideshow_page_format, position + 1, recipe.picturesCount)

                // For example, with 20 items loaded, selecting position 17 gives 3 and requests
                // the next page.
                if (adapter.itemCount - position <= LOOK_AHEAD_TRIGGER) {
                    loadNextPictures()
                }

                reportMenuItem?.run {
                    // The report item is shown only when the picture at this position is
                    // reportable.
                    isVisible = adapter.getItem(position)?.picture?.reportable ?: false
                }
            }
        })
        // The callback is registered before the position is set, so the first selection updates
        // the title and menu.
        restoreIndex(savedInstanceState)
        binding.vpRecipeSlideShow.setCurrentItem(currentIndex, false)
        // Requests page 1 at once, even if the selected position is far from the end.
        loadNextPictures()
    }

    private fun restoreIndex(savedInstanceState: Bundle?) {
        val intentIndex: Int = intent.getIntExtra(EXTRA_INDEX_PICTURE, 0)
        // A saved index takes precedence over the one in the intent.
        val savedIndex = savedInstanceState?.getInt(STATE_CURRENT_INDEX)
        currentIndex = savedIndex ?: intentIndex
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_slide_show, menu)
        reportMenuItem = menu?.findItem(R.id.menuReportImage)
        reportMenuItem?.run {
            isVisible = adapter.getItem(binding.vpRecipeSlideShow.currentItem)?.picture?.reportable ?: false
        }

        // Always returns true, so the menu is shown even when the report item is hidden.
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.menuReportImage -> {
                adapter.getItem(binding.vpRecipeSlideShow.currentItem)?.picture?.run {
                    showReportDialog(this)
                }

                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saves the pager position so restoreIndex can reopen at the same picture.
        outState.putInt(STATE_CURRENT_INDEX, binding.vpRecipeSlideShow.currentItem)
    }

    override fun onDestroy() {
        // Both presenters are released before the base class is destroyed.
        tracker.release()
        pictureRepository.release()

        super.onDestroy()
    }

    private fun loadNextPictures() {
        // Returns early while a request is running or after all pictures have loaded.
        if (pictureLoadJob?.isActive == true || allPicturesLoaded) {
            return
        }

        val recipeId = recipe.id
        pageNumber++
        pictureLoadJob = pictureRepository.loadRecipePictures(recipeId,
            pageNumber,
            MAX_PICTURES_PER_PAGE,
            {},
            { result ->
                val filteredPage = result.data?.let { currentPage ->
                    when {
                        // The first page starts with the pictures already shown from the recipe
                        result.page == 1 && recipe.topPictures.size <= currentPage.size ->
                            currentPage.subList(
                                recipe.topPictures.size,
                                currentPage.size
                            )
                        else ->
                            currentPage
                    }
                } ?: emptyList()

                // An empty page, or null data, ends loading and removes the adapter's
                // placeholders. Otherwise the pictures are added. For example, 5 top pictures and
                // a first page of 20 add 15.
                when {
                    filteredPage.isEmpty() -> {
                        allPicturesLoaded = true
                        adapter.removePlaceholders()
                    }
                    else -> {
                        adapter.updatePictures(filteredPage)
                    }
                }
            },
            { throwable: Throwable ->
                Log.e("Fail to load picture ", throwable)
                // Rolls back the page number so the next attempt asks for the same page.
                pageNumber--
                // allPicturesLoaded stays false, so nearing the end again requests the same page.
                ErrorDialogs.showErrorToast(this, throwable, getString(R.string.error_unknown))
            })
    }

    private fun showReportDialog(picture: PictureEntity) {
        AlertDialog.Builder(this)
            .setTitle(R.string.recipe_slideshow_report_title)
            .setMessage(R.string.recipe_slideshow_report_content)
            .setNegativeButton(R.string.recipe_slideshow_report_cancel, null)
            .setPositiveButton(R.string.recipe_slideshow_report_validate) { _, _ ->
                reportPicture(picture)
            }
            .create()
            .show()
    }

    private fun reportPicture(picture: PictureEntity) {
        // Login is checked only after the user confirms the report; logged-out users are sent to
        // login.
        if (tracker.isLoggedIn()) {
            pictureRepository.deletePicture(picture.id,
                { loading: Boolean ->
                    binding.pbLoadingPicture.visibility =
                        if (loading) View.VISIBLE else View.INVISIBLE
                },
                {
                    Toast.makeText(
                        this,
                        getString(R.string.recipe_report_picture_success),
                        Toast.LENGTH_SHORT
                    ).show()
                },
                { error: Throwable ->
                    ErrorDialogs.showErrorDialog(
                        this,
                        error,
                        getString(R.string.error_recipe_report_picture)
                    )
                })
        } else {
            requestLogin(false)
        }
    }
}
