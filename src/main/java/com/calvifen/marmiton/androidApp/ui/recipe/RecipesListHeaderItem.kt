package com.calvifen.marmiton.androidApp.ui.recipe

import com.calvifen.marmiton.shared.logic.resources.PictureUrlEntity

/**
 * The header row of a recipe list: the list's name and picture, and the count of its recipes once
 * they are loaded (null until then).
 */
class RecipesListHeaderItem(
    var totalItemsCount: Int?,
    val name: String?,
    val urlPicture: PictureUrlEntity?
) : RecipeAdapter.ListItem.HeaderItem()
