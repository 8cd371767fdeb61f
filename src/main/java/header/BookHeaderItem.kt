package header

import com.calvifen.marmiton.androidApp.ui.recipe.RecipeAdapter
import com.calvifen.marmiton.shared.logic.resources.PictureEntity

/**
 * The header row of a book's recipe list: the book's title and picture, and the count of its
 * recipes once they are loaded (null until then).
 */
class BookHeaderItem(
    var recipesCount: Int?,
    val title: String?,
    val picture: PictureEntity?
) : RecipeAdapter.ListItem.HeaderItem()
