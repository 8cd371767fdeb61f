/*
 * Supplies the kotlinx.serialization serializer for the sealed type HomeBlockEntity as a function
 * object. Each call builds a new SealedClassSerializer that names the base class and pairs every
 * listed subclass with its generated serializer.
 */
package com.calvifen.marmiton.shared.logic.home

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SealedClassSerializer

/**
 * The opt-in is needed because the SealedClassSerializer constructor is internal serialization
 * API.
 */
@OptIn(InternalSerializationApi::class)
internal object HomeBlockEntitySerializer : () -> KSerializer<HomeBlockEntity> {
    /**
     * The two arrays are matched by position, so the serializer at each index must belong to the
     * class at that same index. There are sixteen subclasses listed, and a subclass left out of
     * both lists cannot be encoded or decoded by this serializer.
     */
    override fun invoke(): KSerializer<HomeBlockEntity> = SealedClassSerializer("com.calvifen.marmiton.shared.logic.home.HomeBlockEntity", HomeBlockEntity::class, arrayOf(HomeBlockEntity.Ad::class, HomeBlockEntity.AddRecipeInBook::class, HomeBlockEntity.AskForLocation::class, HomeBlockEntity.DietPrefs::class, HomeBlockEntity.MarmitonWeek::class, HomeBlockEntity.MyWeek::class, HomeBlockEntity.Profile::class, HomeBlockEntity.Recipe::class, HomeBlockEntity.RecipesList::class, HomeBlockEntity.RecipesSlider::class, HomeBlockEntity.RecipesSuggestions::class, HomeBlockEntity.Selection::class, HomeBlockEntity.SkillMoves::class, HomeBlockEntity.Story::class, HomeBlockEntity.Utensils::class, HomeBlockEntity.Welcome::class), arrayOf(HomeBlockEntity.Ad.serializer(), HomeBlockEntity.AddRecipeInBook.serializer(), HomeBlockEntity.AskForLocation.serializer(), HomeBlockEntity.DietPrefs.serializer(), HomeBlockEntity.MarmitonWeek.serializer(), HomeBlockEntity.MyWeek.serializer(), HomeBlockEntity.Profile.serializer(), HomeBlockEntity.Recipe.serializer(), HomeBlockEntity.RecipesList.serializer(), HomeBlockEntity.RecipesSlider.serializer(), HomeBlockEntity.RecipesSuggestions.serializer(), HomeBlockEntity.Selection.serializer(), HomeBlockEntity.SkillMoves.serializer(), HomeBlockEntity.Story.serializer(), HomeBlockEntity.Utensils.serializer(), HomeBlockEntity.Welcome.serializer()))
}
