/*
 * Turns recipe difficulty and cost values into localized labels from string resources.
 */
package app.ui

import android.content.Context
import com.calvifen.marmiton.activities.R
import com.calvifen.marmiton.shared.logic.recipe.RecipeEntity

/**
 * Both whens are exhaustive over their enum, so a new Difficulty or Cost value will not compile
 * until it is given a label.
 */
fun RecipeEntity.Difficulty.getDifficultyLabel(context: Context): String {
    val resId = when (this) {
        RecipeEntity.Difficulty.VERY_EASY -> R.string.difficulty_very_easy
        RecipeEntity.Difficulty.EASY -> R.string.difficulty_easy
        RecipeEntity.Difficulty.MEDIUM -> R.string.difficulty_medium
        RecipeEntity.Difficulty.HARD -> R.string.difficulty_hard
    }
    return context.getString(resId)
}

fun RecipeEntity.Cost.getCostLabel(context: Context): String {
    val resId = when (this) {
        RecipeEntity.Cost.CHEAP -> R.string.cost_cheap
        RecipeEntity.Cost.MEDIUM -> R.string.cost_medium
        RecipeEntity.Cost.EXPENSIVE -> R.string.cost_expensive
    }
    return context.getString(resId)
}
