package com.calvifen.marmiton.androidApp.ui.recipe

import android.content.Intent
import app.core.PresenterLocator
import com.calvifen.marmiton.shared.logic.recipe.RecipeEntity
import com.calvifen.marmiton.shared.logic.recipe.RecipeSelectionEntity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import start.AppRunner
import testutil.TestServer

@RunWith(RobolectricTestRunner::class)
class RecipesListActivityTest {
    private fun shows(intent: Intent, vararg texts: String) {
        val list = AppRunner.start(intent).front()
        TestServer.awaitMain { AppRunner.texts(list).containsAll(texts.toList()) }
    }

    @Test
    fun listsTheRecipesOfASelectionAndOfAnAuthor() {
        AppRunner.startServer()
        val context = RuntimeEnvironment.getApplication()
        val selection = TestServer.awaitResult<List<RecipeSelectionEntity>> { ok, ko ->
            PresenterLocator.getSearchPresenter().loadSelections(true, {}, ok, ko)
        }.getOrThrow().first { it.id == "s-apero" }
        shows(RecipesListActivity.fromSelection(context, selection), "Apéro entre amis", "Houmous express", "Gaspacho andalou")

        // The author of a recipe (its screen's author link): the brand's two recipes.
        val recipe = TestServer.awaitResult<RecipeEntity> { ok, ko ->
            PresenterLocator.getRecipePresenter().loadRecipeDetails("r9", true, null, {}, { r, _, _, _ -> ok(r) }, ko)
        }.getOrThrow()
        shows(RecipesListActivity.fromAuthor(context, recipe.author!!), "Maison Dupré", "Houmous express", "Limonade maison")
    }
}
