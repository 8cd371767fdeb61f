package com.calvifen.marmiton.androidApp.ui.recipe

import com.calvifen.marmiton.shared.logic.resources.PictureUrlEntity

/**
 * Header row of a recipes list (author or selection): its name, picture and, once the first page
 * came back, the total number of recipes. [RecipeHeaderViewHolder] shows it.
 */
class RecipesListHeaderItem(
    totalItemsCount: Int?,
    name: String?,
    urlPicture: PictureUrlEntity?
) : RecipeAdapter.ListItem.HeaderItem() {
    var count: Int? = totalItemsCount
        private set
    val title: String? = name
    val picture: PictureUrlEntity? = urlPicture

    fun setTotalItems(total: Int) {
        count = total
    }
}
