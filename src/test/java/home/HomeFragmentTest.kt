package home

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.home.blocks.RecipeListViewHolder
import com.calvifen.marmiton.activities.R
import com.calvifen.marmiton.androidApp.ui.recipe.RecipeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import start.AppRunner
import testutil.TestServer

@RunWith(RobolectricTestRunner::class)
class HomeFragmentTest {
    /** The rows of the home list and the texts they show, scrolling down to each. */
    private fun AppRunner.Run.rows(list: RecyclerView) = (0 until list.adapter!!.itemCount).mapNotNull { i ->
        list.scrollToPosition(i)
        settle()
        list.findViewHolderForAdapterPosition(i)?.let { Triple(i, it, AppRunner.texts(it.itemView)) }
    }

    private fun List<String>.inOrder(vararg expected: String) =
        assertEquals(expected.toList(), filter { it in expected })

    @Test
    fun homeShowsTheCustomAndDiscoverBlocksInOrderAndARecipeTapOpensIt() {
        AppRunner.startServer()
        val account = TestServer.registerNewAccount()
        val run = AppRunner.start(AppRunner.intentFrom("NavigationActivity", null))
        val list = run.front().findViewById<RecyclerView>(R.id.recyclerView)

        // The "for me" tab: home/custom for the logged-in account.
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.tabEnd).performClick()
        run.settle()
        val custom = run.rows(list)
        custom.flatMap { it.third }
            .inOrder("Bonjour ${account.profile!!.username} !", "Vos préférences", "Pour vous", "Votre carnet est vide")
        // "Pour vous" draws its recipes.
        assertTrue(custom.single { "Pour vous" in it.third }.third.size > 1)

        // Back to the discover tab: home/discover.
        list.scrollToPosition(0)
        run.settle()
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.tabStart).performClick()
        run.settle()
        val rows = run.rows(list)
        rows.flatMap { it.third }.inOrder(
            "Bienvenue !", "Les mieux notées", "La recette du jour", "Notre sélection",
            "Le menu de la semaine", "Les ustensiles du moment", "De saison",
        )

        // The recipe of the day opens the recipe screen.
        val position = rows.single { it.second is RecipeListViewHolder }.first
        list.scrollToPosition(position)
        run.settle()
        val recipeItem = list.findViewHolderForAdapterPosition(position)!!.itemView.findViewById<View>(R.id.recipeItem)
        val title = recipeItem.findViewById<TextView>(R.id.tvTitle).text.toString()
        recipeItem.performClick()
        val recipe = run.settle()
        assertTrue(recipe is RecipeActivity)
        assertTrue(AppRunner.texts(recipe).contains(title))
    }
}
