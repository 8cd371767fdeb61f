package g0

import com.calvifen.marmiton.androidApp.ui.recipe.RecipeAdapter
import com.calvifen.marmiton.shared.logic.recipe.RecipeRepository.RecipeSortOrder
import com.calvifen.marmiton.shared.logic.search.SearchRecipeFilterEntity
import com.calvifen.marmiton.shared.logic.search.SearchRecipeFilterEntity.FilterValueEntity

/**
 * The header row of the search results: whether a page is loading, the result count, the
 * selected filters and the sort order. [SearchResultHeaderViewHolder] shows it.
 */
class SearchResultsState(
    var loading: Boolean,
    var count: Int,
    var filters: Map<SearchRecipeFilterEntity, List<FilterValueEntity>>,
    var sort: RecipeSortOrder
) : RecipeAdapter.ListItem.HeaderItem()
