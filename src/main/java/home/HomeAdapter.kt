/*
 * Drives the home screen's RecyclerView list. setBlocks maps HomeBlockEntity values to HomeItem
 * wrappers behind a leading tabs row, and the showTabs methods swap in fixed lists built from the
 * shared tabs, spacer and footer items. Each HomeItem carries the view type that getItemViewType
 * reports, and onCreateViewHolder turns that type into a holder built with the matching binding
 * and click callback. The current tab is shared state: it picks the analytics Screen given to new
 * holders and the side that TabsHolder highlights, and setTab changes it, refreshes each tabs row
 * and reports the change to onTabSelected.
 */
package home

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.binding.AuthenticationItemBinding
import app.binding.DietPreferencesItemBinding
import app.binding.HomeAddRecipeInBookItemBinding
import app.binding.HomeAdItemBinding
import app.binding.HomeAskForLocationItemBinding
import app.binding.HomeLoaderItemBinding
import app.binding.HomeMarmitonWeekItemBinding
import app.binding.HomeRecipeItemBinding
import app.binding.HomeRecipesListItemBinding
import app.binding.HomeRecipesSliderItemBinding
import app.binding.HomeSelectionItemBinding
import app.binding.HomeTabsItemBinding
import app.binding.HomeUtensilsItemBinding
import app.binding.HomeWelcomeItemBinding
import app.home.blocks.AddRecipeInBookViewHolder
import app.home.blocks.AdViewHolder
import app.home.blocks.AskForLocationViewHolder
import app.home.blocks.DietPrefsViewHolder
import app.home.blocks.RecipeListHolder
import app.home.blocks.RecipeListViewHolder
import app.home.blocks.RecipeSliderHolder
import app.home.blocks.SelectionHolder
import app.home.blocks.UtensilListHolder
import app.home.blocks.WeekRecipesViewHolder
import app.home.blocks.WelcomeViewHolder
import app.list.SelectableListAdapter
import com.calvifen.marmiton.androidApp.component.TabsComponent
import com.calvifen.marmiton.shared.logic.home.HomeBlockEntity
import com.calvifen.marmiton.shared.logic.recipe.RecipeEntity
import com.calvifen.marmiton.shared.logic.recipe.RecipeSelectionEntity
import com.calvifen.marmiton.shared.logic.recipe.RecipeSummaryEntity
import io.didomi.sdk.Log
import tracking.AnalyticsDispatcher
import tracking.Screen

/**
 * Holders receive these callbacks when they are created. onLoginClicked and onRegisterClicked are
 * reached through the adapter reference that ButtonsHolder passes to its click handlers.
 */
class HomeAdapter(
    context: Context,
    private val onTabSelected : (tab : HomeTab) -> Unit,
    private val onRecipeClicked : (recipe : RecipeSummaryEntity) -> Unit,
    private val onAdClicked : (ad : HomeBlockEntity.Ad) -> Unit,
    val onLoginClicked : () -> Unit,
    val onRegisterClicked : () -> Unit,
    private val onAskForLocationClicked : () -> Unit,
    private val onAddRecipeInBookClicked : () -> Unit,
    private val onSelectionClicked : (recipe : RecipeSelectionEntity) -> Unit,
    private val onDietPreferenceClicked : () -> Unit,
    private val onUtensilClicked : (recipe : RecipeEntity.UtensilEntity) -> Unit
) : SelectableListAdapter<HomeAdapter.HomeItem, HomeAdapter.ItemViewHolder>(context) {

    /**
     * viewType ties each item to one case in onCreateViewHolder. TabsItem, SpacerItem and
     * FooterItem hold no data, so the adapter reuses one lazy instance of each.
     */
    sealed class HomeItem(val viewType : Int) {
        class TabsItem : HomeItem(ViewType.TABS)
        class SpacerItem : HomeItem(ViewType.SPACER)
        class FooterItem : HomeItem(ViewType.FOOTER)

        /**
         * Wraps one HomeBlockEntity with the Screen it was loaded for. Subclasses expose the typed
         * block to holders, except ProfileBlockItem, SkillMovesBlockItem and StoryBlockItem, which
         * keep it private.
         */
        sealed class BlockItem(viewType : Int, private val homeBlock : HomeBlockEntity, val screen : Screen) : HomeItem(viewType) {

            class AdBlockItem(val block : HomeBlockEntity.Ad, screen: Screen) : BlockItem(ViewType.AD, block, screen)
            class AddRecipeInBookItem(val block: HomeBlockEntity.AddRecipeInBook, screen: Screen): BlockItem(ViewType.ADD_RECIPE_IN_BOOK, block, screen)
            class AskForLocationItem(val block : HomeBlockEntity.AskForLocation, screen: Screen) : BlockItem(ViewType.ASK_FOR_LOCATION, block, screen)

            class DietPrefsItem(val block : HomeBlockEntity.DietPrefs, screen: Screen) : BlockItem(ViewType.DIET_PREFS, block, screen)
            class SelectionBlockItem(val block : HomeBlockEntity.Selection, screen: Screen) : BlockItem(ViewType.SELECTION, block, screen)
            class MarmitonWeekItem(val block: HomeBlockEntity.MarmitonWeek, screen: Screen) : BlockItem(ViewType.MARMITON_WEEK, block, screen)
            /**
             * PROFILE has no case in onCreateViewHolder, so this item is shown by an EmptyHolder
             * around a blank View. The same holds for SKILL_MOVES and STORY.
             */
            class ProfileBlockItem(private val block : HomeBlockEntity.Profile, screen: Screen) : BlockItem(ViewType.PROFILE, block, screen)

            class RecipeBlockItem(val block : HomeBlockEntity.Recipe, screen: Screen) : BlockItem(ViewType.RECIPE, block, screen)
            class RecipesListBlockItem(val block : HomeBlockEntity.RecipesList, screen: Screen) : BlockItem(ViewType.RECIPES_LIST, block, screen)
            class RecipesSliderBlockItem(val block : HomeBlockEntity.RecipesSlider, screen: Screen) : BlockItem(ViewType.RECIPES_SLIDER, block, screen)
            class RecipesSuggestionsBlockItem(val block : HomeBlockEntity.RecipesSuggestions, screen: Screen) : BlockItem(ViewType.RECIPES_SUGGESTIONS, block, screen)

            class SkillMovesBlockItem(private val block : HomeBlockEntity.SkillMoves, screen: Screen) : BlockItem(ViewType.SKILL_MOVES, block, screen)

            class StoryBlockItem(private val block : HomeBlockEntity.Story, screen: Screen) : BlockItem(ViewType.STORY, block, screen)
            class UtensilsBlockItem(val block : HomeBlockEntity.Utensils, screen: Screen) : BlockItem(ViewType.UTENSILS, block, screen)
            class WelcomeBlockItem(val block: HomeBlockEntity.Welcome, screen: Screen) : BlockItem(ViewType.WELCOME, block, screen)


            companion object BlockMapper {
                // Chooses the BlockItem subclass by the runtime type of the entity. A type with no
                // branch reaches else and throws; setBlocks catches this, so only that block is
                // dropped and the rest of the list still loads.
                fun map(homeBlock: HomeBlockEntity, screen: Screen): BlockItem {
                    return when(homeBlock) {
                        is HomeBlockEntity.Ad -> AdBlockItem(homeBlock, screen)
                        is HomeBlockEntity.DietPrefs -> DietPrefsItem(homeBlock, screen)
                        is HomeBlockEntity.MarmitonWeek -> MarmitonWeekItem(homeBlock, screen)
                        is HomeBlockEntity.Profile -> ProfileBlockItem(homeBlock, screen)
                        is HomeBlockEntity.Recipe -> RecipeBlockItem(homeBlock, screen)
                        is HomeBlockEntity.RecipesList -> RecipesListBlockItem(homeBlock, screen)
                        is HomeBlockEntity.RecipesSlider -> RecipesSliderBlockItem(homeBlock, screen)
                        is HomeBlockEntity.RecipesSuggestions -> RecipesSuggestionsBlockItem(homeBlock, screen)
                        is HomeBlockEntity.SkillMoves -> SkillMovesBlockItem(homeBlock, screen)
                        is HomeBlockEntity.Story -> StoryBlockItem(homeBlock, screen)
                        is HomeBlockEntity.Utensils -> UtensilsBlockItem(homeBlock, screen)
                        is HomeBlockEntity.Welcome -> WelcomeBlockItem(homeBlock, screen)
                        is HomeBlockEntity.AddRecipeInBook -> AddRecipeInBookItem(homeBlock, screen)
                        is HomeBlockEntity.AskForLocation -> AskForLocationItem(homeBlock, screen)
                        is HomeBlockEntity.Selection -> SelectionBlockItem(homeBlock, screen)
                        else -> {
                            throw Exception("Unsupported home block: $homeBlock")
                        }
                    }
                }
            }
        }
    }

    /**
     * Values must stay distinct, since onCreateViewHolder picks the holder from the number alone.
     * getItemViewType returns -1 for a position with no item, and -1 matches none of these values.
     */
    internal object ViewType {
        const val TABS = 1
        const val SPACER = 2
        const val FOOTER = 3

        const val AD = 4
        const val DIET_PREFS = 5
        const val MARMITON_WEEK = 6
        const val PROFILE = 8
        const val RECIPE = 9
        const val RECIPES_LIST = 10
        const val RECIPES_SLIDER = 11
        const val RECIPES_SUGGESTIONS = 12
        const val SKILL_MOVES = 13
        const val STORY = 14
        const val UTENSILS = 15
        const val WELCOME = 16
        const val ADD_RECIPE_IN_BOOK = 17
        const val ASK_FOR_LOCATION = 18
        const val SELECTION = 19
    }

    enum class HomeTab(private val label: String) {
        PUBLIC("PUBLIC"),
        CUSTOM("CUSTOM");
        /**
         * Returns the label passed to the constant, so PUBLIC gives "PUBLIC" and CUSTOM gives
         * "CUSTOM".
         */
        fun getScreen(): String { return label }
    }

    abstract class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The item is nullable because onBindViewHolder passes getItem's result unchecked. Holders
         * that need data check the type themselves, as TabsHolder does.
         */
        abstract fun bind(item: HomeItem?)
    }

    /**
     * The same instance is placed first in every list built by setBlocks and the showTabs methods,
     * so setTab's type filter finds it wherever it sits.
     */
    val headerItem by lazy {
        HomeItem.TabsItem()
    }

    val spacerItem by lazy {
        HomeItem.SpacerItem()
    }

    val footerItem by lazy {
        HomeItem.FooterItem()
    }

    /**
     * Starts on PUBLIC and changes only through setTab.
     */
    var tab = HomeTab.PUBLIC
        private set

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
       // The Screen is fixed when the holder is created. A holder recycled after a tab switch
       // keeps the Screen of the tab that was active when it was created.
       val screen = when(tab) {
            HomeTab.PUBLIC -> Screen.HOME_PUBLIC
            HomeTab.CUSTOM -> Screen.HOME_CUSTOM
        }
        return when(viewType) {
            ViewType.TABS -> TabsHolder(HomeTabsItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))
            ViewType.AD -> AdViewHolder(
                getContext(),
                this,
                HomeAdItemBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                ),
                onAdClicked
            )
            ViewType.DIET_PREFS -> DietPrefsViewHolder(
                getContext(),
                DietPreferencesItemBinding.inflate(LayoutInflater.from(parent.context), parent, false),
                onFillInPreferencesClicked = onDietPreferenceClicked
            )
            ViewType.MARMITON_WEEK -> WeekRecipesViewHolder(
                getContext(),
                HomeMarmitonWeekItemBinding.inflate(LayoutInflater.from(parent.context), parent, false),
                onRecipeClicked = onRecipeClicked, screen)
            // The spacer row uses the loader layout through FooterHolder, which binds nothing.
            ViewType.SPACER -> FooterHolder(HomeLoaderItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))
            ViewType.RECIPE -> RecipeListViewHolder(
                getContext(),
                HomeRecipeItemBinding.inflate(LayoutInflater.from(parent.context), parent, false),
                onRecipeClicked,
                screen = screen
            )
            // List and suggestion blocks share one holder type, and that holder receives no
            // Screen.
            ViewType.RECIPES_LIST, ViewType.RECIPES_SUGGESTIONS -> RecipeListHolder(
                getContext(),
                HomeRecipesListItemBinding.inflate(LayoutInflater.from(parent.context), parent, false),
                onRecipeClicked)
            ViewType.RECIPES_SLIDER -> RecipeSliderHolder(
               getContext(),
               HomeRecipesSliderItemBinding.inflate(LayoutInflater.from(parent.context), parent, false),
               onRecipeClicked = onRecipeClicked,
               screen = screen
            )
            // FOOTER shows the login and registration buttons. ButtonsHolder keeps the screen for
            // its analytics calls.
            ViewType.FOOTER -> ButtonsHolder(AuthenticationItemBinding.inflate(LayoutInflater.from(parent.context), parent, false), screen)
            ViewType.UTENSILS ->  UtensilListHolder(
                getContext(),
                HomeUtensilsItemBinding.inflate(LayoutInflater.from(parent.context), parent, false),
                onUtensilClicked = onUtensilClicked, screen = screen)
            ViewType.WELCOME ->  WelcomeViewHolder(HomeWelcomeItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))
            ViewType.ASK_FOR_LOCATION ->  AskForLocationViewHolder(getContext(), HomeAskForLocationItemBinding.inflate(LayoutInflater.from(parent.context), parent, false), onAskForLocationClicked = onAskForLocationClicked)
            ViewType.ADD_RECIPE_IN_BOOK ->  AddRecipeInBookViewHolder(getContext(), HomeAddRecipeInBookItemBinding.inflate(LayoutInflater.from(parent.context), parent, false), onAddRecipeInBookClicked)
            ViewType.SELECTION ->  SelectionHolder(getContext(), HomeSelectionItemBinding.inflate(LayoutInflater.from(parent.context), parent, false), onSelectionClicked = onSelectionClicked)
            else -> EmptyHolder(View(getContext()))
        }
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        val item = getItem(position)
        holder.bind(item)
    }

    fun setBlocks(blocks : List<HomeBlockEntity>,screen: Screen) {
        // destroyAds runs while the previous items, including any ad items, are still the
        // adapter's list, before setItems replaces them.
        destroyAds()
        // Failures are logged and skipped block by block. For example, with three blocks where the
        // second is unsupported, the list becomes the tabs item followed by the first and third
        // block items.
        val blockEntities = blocks.mapNotNull { entity ->
            try {
                HomeItem.BlockItem.BlockMapper.map(entity, screen)
            } catch (e: Exception) {
                Log.e("Fail to map home block", e)
                null
            }
        }
        // The tabs row always leads, and no spacer or footer is added here.
        val items = listOf(headerItem) + blockEntities
        setItems(items)
    }

    fun showTabsAndSpacer() {
        // Two rows: tabs first, then the spacer drawn with the loader layout.
        val items = listOf(
            headerItem,
            spacerItem
        )
        setItems(items)
    }

    fun showTabsAndFooter() {
        // Two rows: tabs first, then the login and registration footer.
        val items = listOf(headerItem, footerItem)
        setItems(items)
    }

    fun showTabsOnly() {
        setItems(listOf(headerItem))
    }

     /**
      * The JVM name selectTab keeps this function from clashing with the private setTab setter
      * that the tab property generates with the same signature.
      */
     @JvmName("selectTab")
     fun setTab(value: HomeTab) {
        // Selecting the tab that is already active does nothing: no row is notified and
        // onTabSelected is not called. This also stops the call that TabsHolder's listener makes
        // for the side already shown.
        if (tab != value) {
            tab = value
            // Refresh tabs
            getItems().withIndex()
                .filter { it.value is HomeItem.TabsItem }
                .forEach {
                    notifyItemChanged(it.index)
                }
            // Runs after the field and the tabs rows are updated, so the callback can read the new
            // value from tab.
            onTabSelected(value)
        }
    }

    override fun getItemViewType(position: Int): Int {
        // Positions with no item give -1, which falls through to EmptyHolder in
        // onCreateViewHolder.
        return getItem(position)?.viewType ?: -1
    }

    abstract class BaseHolder(itemView : View) : ItemViewHolder(itemView)

    inner class TabsHolder(private val binding: HomeTabsItemBinding) : ItemViewHolder(binding.root) {

        override fun bind(item: HomeItem?) {
            if(item is HomeItem.TabsItem) {
                // Maps START to PUBLIC and END to CUSTOM, the inverse of the mapping in the
                // listener below.
                binding.tabs.selectedTab = when(tab) {
                    HomeTab.PUBLIC -> TabsComponent.TabSide.START
                    HomeTab.CUSTOM -> TabsComponent.TabSide.END
                }
            }
        }

        init {
            // Set once per holder, so every user selection on any tabs row goes through setTab and
            // its equality check.
            binding.tabs.onTabSelectedListener = {
                val tab = when(it) {
                    TabsComponent.TabSide.START -> HomeTab.PUBLIC
                    TabsComponent.TabSide.END -> HomeTab.CUSTOM
                }
                setTab(tab)
            }
        }
    }

    private inner class EmptyHolder(itemView : View) : ItemViewHolder(itemView) {
        override fun bind(item : HomeItem?) {
        }
    }

    private inner class FooterHolder(binding: HomeLoaderItemBinding) : ItemViewHolder(binding.root) {
        override fun bind(item : HomeItem?) {
        }
    }

    /**
     * bind does nothing here. The click listeners set in init are this holder's only behaviour,
     * and both report the Screen chosen when the holder was created.
     */
    private inner class ButtonsHolder(private val binding : AuthenticationItemBinding,private val screen: Screen) : ItemViewHolder(binding.root) {
        override fun bind(item : HomeItem?) {
        }

        init {
            // Each listener passes this holder and the outer adapter, so the handler can read the
            // holder's screen and call the adapter's public callback.
            binding.connectionButton.setOnClickListener { onLoginButtonClick(this, this@HomeAdapter,it) }
            binding.registration.setOnClickListener { onRegisterButtonClick(this, this@HomeAdapter,it) }
        }

        /**
         * Records the home connection click before handing off to the login callback.
         */
        private fun onLoginButtonClick(holder: ButtonsHolder, adapter: HomeAdapter, view: View) {
            AnalyticsDispatcher.trackHomeConnection(holder.screen)
            adapter.onLoginClicked()
        }

        /**
         * Records the home registration click before handing off to the register callback.
         */
        private fun onRegisterButtonClick(holder: ButtonsHolder, adapter: HomeAdapter, view: View) {
            AnalyticsDispatcher.trackHomeRegistration(holder.screen)
            adapter.onRegisterClicked()
        }
    }

    /**
     * Removes every SpacerItem from the current items and leaves the tabs row and blocks in place;
     * if there are no spacers, nothing changes. filterIsInstance builds a separate list first, so
     * calling remove never changes the collection being iterated.
     */
    fun rebindSpacers() {
        getItems().filterIsInstance<HomeItem.SpacerItem>()
            .forEach {
                remove(it)
            }
    }

    companion object {
    }
}
