/*
 * Supplies this app's concrete values to the shared RessourceIdentifiers base class: Android
 * resource ids from R (strings, drawables, string arrays, menus, view ids and a raw sound), packed
 * ARGB colours, activity classes, a Locale and a few literal strings. One object is built lazily
 * by getInstance and returned through getMyResourceIdentifiers, so all callers share it. The
 * getters hold no state of their own and never change anything, so their order of calls does not
 * matter. Where this app has nothing to offer, a getter returns 0 or null instead of a resource or
 * class.
 */
package com.calvifen.marmiton.old.utils;

import android.content.Context;
import android.graphics.Color;

import com.calvifen.cookingApps.adapter.ExtraMenuListAdapterElem;
import com.calvifen.cookingApps.common_core.utils.RessourceIdentifiers;
import com.calvifen.marmiton.activities.HistoricalActivity;
import com.calvifen.marmiton.activities.HomeActivity;
import com.calvifen.marmiton.activities.R;
import com.calvifen.marmiton.activities.RecipeActivity;
import com.calvifen.marmiton.activities.RecipesListActivity;
import com.calvifen.marmiton.activities.VideoActivity;
import com.calvifen.marmiton.old.activities.MarmitonAdvancedSearchActivity;
import com.calvifen.marmiton.old.activities.MarmitonMessageReceivedActivity;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Each override maps one base getter to one value. The base signature fixes the kind of value each
 * returns (int id, colour int, Class, String, Locale or array), so a change here means editing a
 * single return expression.
 */
public class MarmitonRessourceIdentifiers extends com.calvifen.cookingApps.common_core.utils.RessourceIdentifiers {
	
	// singleton
	protected static synchronized RessourceIdentifiers getInstance() {
		// The instance field checked here is inherited, because this class declares no field of
		// its own. If some other code has already set it, that object is returned as it is and no
		// MarmitonRessourceIdentifiers is created.
		if (instance == null) {
			// Because the method is static synchronized, two threads making the first call at the
			// same time cannot both reach this line, so at most one object is built here.
			instance = new MarmitonRessourceIdentifiers();
		}
		// Later calls skip the creation step and return the same object, so every caller shares
		// one instance.
		return instance;
	}
	
	
	/**
	 * Sets this as RessourceIdentifiers unique instance and returns it...
	 **/
	public static RessourceIdentifiers getMyResourceIdentifiers() {
		// Public access point for the protected getInstance. It does nothing but delegate, and it
		// returns the base type, so callers only see the base class's methods.
		return getInstance();
	}
	

	@Override
	public int getLoginPasswordErrorIdentifier() {
		return R.string.login_password_error;
	}

	/**
	 * The result is a colour value, not a resource id, despite the method name. Color.BLACK is the
	 * packed int 0xFF000000, so a caller must apply it directly as a colour and not look it up in
	 * resources.
	 */
	@Override
	public int getAdvancedSearchTextColorIdentifier() {
		return Color.BLACK;
	}
	@Override
	public Class<?> getAdvancedSearchClass() {
		return MarmitonAdvancedSearchActivity.class;
	}

	/**
	 * Returns null, so no activity class is supplied for this entry.
	 */
	@Override
	public Class<?> getMyRecipesClass() {
		return null;
	}

	/**
	 * Color.argb packs alpha, red, green and blue into one int, one byte each. 0xFF, 238, 128 and
	 * 37 give 0xFF, 0xEE, 0x80 and 0x25, so the result is 0xFFEE8025, a fully opaque colour.
	 */
	@Override
	public int getRecipeListHeaderBackgroundColorIdentifier() {
		return Color.argb(0xFF, 238, 128, 37);
	}

	/**
	 * Packed the same way: 237, 108 and 6 are 0xED, 0x6C and 0x06, giving 0xFFED6C06.
	 */
	@Override
	public int getMainHomeCellTextColor() {
		return Color.argb(0xFF, 237, 108, 6);
	}

	@Override
	public int getSplashScreenImageViewId() {
		return R.drawable.splash;
	}

	@Override
	public Class<?> getHomeClass() {
		return HomeActivity.class;
	}

	@Override
	public Class<?> getRecipeListActivityClass() {
		return RecipesListActivity.class;
	}

	@Override
	public Class<?> getRecipeClass() {
		return RecipeActivity.class;
	}

	/**
	 * Null again, so no extra-menu activity is supplied. This matches getExtraMenuGridComponent,
	 * which also returns null.
	 */
	@Override
	public Class<?> getExtraMenuClass() {
		return null;
	}

	@Override
	public Class<?> getVideoClass() {
		return VideoActivity.class;
	}

	@Override
	public Class<?> getMessageReceiverClass() {
		return MarmitonMessageReceivedActivity.class;
	}

	@Override
	public int getMyPersonnalIngredientsStringId() {
		return R.string.my_personal_ingredients;
	}
	
	/**
	 * Null, so no ingredients activity class is given, even though the ingredient strings and
	 * drawables further down are defined.
	 */
	@Override
	public Class<?> getMyIngredientsClass() {
		return null;
	}

	@Override
	public int getLoadingPleaseWaitStringIdentifier() {
		return R.string.loading_please_wait;
	}

	@Override
	public int getIdentificateStringIdentifier() {
		return R.string.identificate;
	}

	@Override
	public int getIconIdentifier() {
		return R.drawable.icon;
	}

	@Override
	public int getIdentificateTextStringIdentifier() {
		return R.string.identificate_text;
	}


	@Override
	public int getActionBarDrawableBackground() {
		return R.drawable.img_header;
	}

	@Override
	public int getDayOfRecipeStringIdentifier() {
		return R.string.day_recipe;
	}

	@Override
	public int getPicturesOfRecipesStringIdentifier() {
		return R.string.pictures_of_recipes;
	}

	@Override
	public int getLastRecipeStringIdentifier() {
		return R.string.last_recipe;
	}

	@Override
	public int getShakeYourIphoneStringIdentifier() {
		return R.string.shake_your_iphone;
	}

	@Override
	public int getDiscoverRandomRecipeStringIdentifier() {
		return R.string.discover_random_recipe;
	}

	/**
	 * 0 is never a valid Android resource id, so this reports that there is no drawable for this
	 * slot.
	 */
	@Override
	public int getNoLogDrawableIdentifier() {
		return 0;
	}

	@Override
	public int getNotificationConnectionStringIdentifier() {
		return R.string.notification_connnection;
	}

	/**
	 * This is the only string id in the file taken from com.calvifen.common.R instead of this
	 * app's R class, so the app name comes from that other resource set.
	 */
	@Override
	public int getAppNameStringIdentifier() {
		return com.calvifen.common.R.string.app_name;
	}

	@Override
	public int getPictNotePlusIdentifierDrawableIdentifier() {
		return R.drawable.pict_note_plus;
	}

	@Override
	public int getNotificationDisconnectionStringIdentifier() {
		return R.string.notification_disconnection;
	}

	@Override
	public int getDefaultThumbnailPhotoDrawableId() {
		return R.drawable.img_default;
	}

	@Override
	public int getRandomPictureDrawableIdentifier() {
		return R.drawable.btn_hasard;
	}

	/**
	 * 0 again means no drawable; the random cell gets no background from here.
	 */
	@Override
	public int getRandomCellBackgroundDrawableIdentifier() {
		return 0;
	}

	@Override
	public int getLastRecipeCellBackgroundDrawableIdentifier() {
		return R.drawable.derniere_recette;
	}

	@Override
	public int getLastRecipeCellBackgroundDrawableArrowIdentifier() {
		return R.drawable.white_arrow;
	}

	@Override
	public int getHomeSearchCellHintStringIdentifier() {
		return R.string.home_search_cell_hint;
	}

	@Override
	public int getHomeSearchCellBackgroundDrawableIdentifier() {
		return R.drawable.search;
	}

	@Override
	public int getCommentsStringIdentifier() {
		return R.string.comments;
	}

	@Override
	public int getVoteStringIdentifier() {
		return R.string.vote;
	}

	@Override
	public int getVotesStringIdentifier() {
		return R.string.votes;
	}

	@Override
	public int getSameRecipesStringIdentifier() {
		return R.string.same_recipes;
	}

	@Override
	public int getRelatedRecipesStringIdentifier() {
		return R.string.related_recipes;
	}


	@Override
	public int getIngredientsAddedStringIdentifier() {
		return R.string.add_to_my_ingredients_ok;
	}

	/**
	 * Returns the same array id as getCostNameArrayIdentifier below, so both getters yield the
	 * same cost names.
	 */
	@Override
	public int getCostNamesArrayIdentifier() {
		return R.array.cost_names;
	}

	@Override
	public int getLevelNamesArrayIdentifier() {
		return R.array.level_names;
	}

	@Override
	public int getHomeInnerRecipeCacheIdentifier() {
		return R.string.home_inner_recipe_cache;
	}

	@Override
	public int getNetworkErrorStringIdentifier() {
		return R.string.network_error;
	}

	/**
	 * 0, so there is no header background resource. The header colour comes from
	 * getRecipeListHeaderBackgroundColorIdentifier instead.
	 */
	@Override
	public int getRecipeListHeaderBackgroundIdentifier() {
		return 0;
	}

	@Override
	public int getFooterBackgroundDrawableIdentifier() {
		return R.drawable.elements_plus;
	}

	@Override
	public int getMoreRecipeTextStringIdentifier() {
		return R.string.recipe_list_footer_text;
	}

	@Override
	public int getDishTypeArrayIdentifier() {
		return R.array.dish_type_value;
	}

	/**
	 * Returns a different array id from getDishTypeArrayIdentifier: dish_type_key here,
	 * dish_type_value there.
	 */
	@Override
	public int getDishTypeKeyArrayIdentifier() {
		return R.array.dish_type_key;
	}

	/**
	 * Same id as getCostNamesArrayIdentifier.
	 */
	@Override
	public int getCostNameArrayIdentifier() {
		return R.array.cost_names;
	}


	/*
	 *  Search
	 */

	@Override
	public int getNoMatterStringIdentifier() {
		return R.string.no_matter;
	}

	@Override
	public int getSearch2BackgroundIdentifier() {
		return R.drawable.bg_search_2;
	}

	@Override
	public int getSearch2BasBackgroundIdentifier() {
		return R.drawable.bg_search_2_bas;
	}

	@Override
	public int getSearchButtonBackgroundIdentifier() {
		return R.drawable.big_search;
	}

	/**
	 * 0, so no string id is supplied for this radio button label.
	 */
	@Override
	public int getByTitleRadioButtonText() {
		return 0;
	}

	/**
	 * 0 as well, so neither search-mode radio button label gets a string id from this class.
	 */
	@Override
	public int getByIngredientsRadioButtonText() {
		return 0;
	}


	@Override
	public int getDishTypeTextviewLabelIdentifier() {
		return R.string.dish_type;
	}

	@Override
	public int getPriceTextviewLabelIdentifier() {
		return R.string.cost;
	}

	@Override
	public int getDifficultyTextviewLabelIdentifier() {
		return R.string.difficulty;
	}

	@Override
	public int getVegetarianCheckBoxTextLabelIdentifier() {
		return R.string.vegetarian;
	}

	@Override
	public int getPhotoCheckBoxTextLabelIdentifier() {
		return R.string.with_photo;
	}

	@Override
	public int getAdvancedSearchButtonTextLabelIdentifier() {
		return R.string.search_bis;
	}
	
	@Override
	public int getNoResultSearchCellStringIdentifier() {
		return R.string.no_result_for_search;
	}

	@Override
	public int getNoRecipeInCatStringIdentifier() {
		return R.string.no_recipe_in_cat;
	}

	// my recipe activity
	@Override
	public int getMyRecipeBackgroundHeaderDrawableIdentifier() {
		return R.drawable.fond_titre_ombre;
	}

	@Override
	public int getMyRecipeHeaderLabelIdentifier() {
		return R.string.my_recipes;
	}

	@Override
	public int getAllMyRecipesStringIdentifier() {
		return R.string.all_my_recipes;
	}

	@Override
	public int getDeleteStringIdentifier() {
		return R.string.delete;
	}

	@Override
	public int getOkStringIdentifier() {
		return R.string.ok;
	}

	@Override
	public int getCancelStringIdentifier() {
		return R.string.cancel;
	}

	@Override
	public int getDeletionProbStringIdentifier() {
		return R.string.deletion_prob;
	}

	// connection activity
	@Override
	public int getPseudoTextIdentifier() {
		return R.string.pseudo;
	}

	@Override
	public int getPasswordTextIdentifier() {
		return R.string.password;
	}

	@Override
	public int getConnectionButtonTextIdentifier() {
		return R.string.connection_bis;
	}

	@Override
	public int getConnectionDescriptionIdentifier() {
		return R.string.connection_desc;
	}

	@Override
	public int getHistoricalExpandHeaderListGroupIdentifier() {
		// 0, so no resource is supplied for the historical list's group header.
		return 0;
	}

	
	@Override
	public int getHistoricalPresentationTextIdentifier() {
		return R.string.historical_presentation_text;
	}

	@Override
	public int getHistoricalPresentationTitleIdentifier() {
		return R.string.historical_presentation_title;
	}

	@Override
	public Class<?> getHistoricalClass() {
		return HistoricalActivity.class;
	}

	/**
	 * An R.menu id, which names a whole menu resource. It is a different kind of id from the R.id
	 * item ids returned by the shake and cookbook getters.
	 */
	@Override
	public int getRecipeMenuIdentifier() {
		return R.menu.recipe_menu;
	}

	@Override
	public int getHomeShakeMenuButtonIdentifier() {
		// An R.id value, which names a single item or view, not a menu resource.
		return R.id.home_shake_menu_button;
	}

	@Override
	public int getNameOfRecipeStringIdentifier() {
		return R.string.name_of_recipe;
	}

	@Override
	public int getAddToMyRecipesSpinnerStringIdentifier() {
		return R.string.add_to_my_recipe_category;
	}

	@Override
	public int getAddToMyRecipeCheckboxStringIdentifier() {
		return R.string.add_to_my_recipe_already_tested;
	}

	@Override
	public int getAddToMyRecipeEditTextStringIdentifier() {
		return R.string.add_to_my_recipe_comment;
	}

	@Override
	public int getYouHaveAddedARecipe() {
		return R.string.you_have_added;
	}

	@Override
	public int getInternalErrorStringIdentifier() {
		return R.string.internal_error;
	}

	@Override
	public int getRateValueArrayIdentifier() {
		return R.array.rate_value;
	}

	@Override
	public int getCommentAddedStringIdentifier() {
		return R.string.comment_added;
	}

	@Override
	public int getCommentNotAddedStringIdentifier() {
		return R.string.comment_not_added;
	}

	@Override
	public int getShareWithStringIdentifier() {
		return R.string.share_with;
	}

	/**
	 * An R.raw id, the only raw resource in this file.
	 */
	@Override
	public int getRawShakerSoundIdentifier() {
		return R.raw.shaker_sound;
	}

	@Override
	public int getActivateShakerSoundStringIdentifier() {
		return R.string.activate_shaker_sound;
	}

	@Override
	public int getCutShakerSoundStringIdentifier() {
		return R.string.cut_shaker_sound;
	}

	@Override
	public String getMainPackageName() {
		// The literal matches the package of the imported activity classes and of the R class used
		// throughout, so it has to change if that package is renamed.
		return "com.calvifen.marmiton.activities";
	}

	@Override
	public int getHomeMenuIdentifier() {
		return R.menu.home_menu;
	}

	@Override
	public int getShakeOffStringIdentifier() {
		return R.string.shake_off;
	}

	@Override
	public int getShakeOnStringIdentifier() {
		return R.string.shake_on;
	}

	/**
	 * This getter and the two after it all return R.id item ids. They are paired with the menu
	 * resources from getRecipeMenuIdentifier and getHomeMenuIdentifier.
	 */
	@Override
	public int getShutOrOpenIdentifier() {
		return R.id.shut_or_openSound;
	}

	@Override
	public int getRecipeShakeSoundMenuIdentifier() {
		return R.id.recipe_shake_sound;
	}

	@Override
	public int getRecipeShakeMenuButtonIdentifier() {
		return R.id.recipe_shake_menu_button;
	}


	/**
	 * Returns null rather than an empty list, and the Context argument is never read, so no grid
	 * items are supplied.
	 */
	@Override
	public ArrayList<ExtraMenuListAdapterElem> getExtraMenuGridComponent(Context ctx) {
		return null;
	}

	@Override
	public int getExtraMenuEditTextDrawableBackground() {
		return R.drawable.extra_search;
	}

	@Override
	public int getConnectionOKStringIdentifier() {
		return R.string.connection_ok;
	}

	@Override
	public int getDisconnectionOkStringIdentifier() {
		return R.string.disconnection_ok;
	}

	@Override
	public int getDisconnectionMsgStringIdentifier() {
		return R.string.disconnection_msg;
	}

	@Override
	public int getDisconnectionStringIdentifier() {
		return R.string.disconnection;
	}

	/**
	 * 0, so there is no extra-menu icon.
	 */
	@Override
	public int getExtraMenuIconIdentifier() {
		return 0;
	}

	/**
	 * 0, so there is no recipe cell background drawable.
	 */
	@Override
	public int getRecipeBackgroundCellDrawableIdentifier() {
		return 0;
	}

	@Override
	public int getSearchIconIdentifier() {
		return R.drawable.icon_search;
	}

	@Override
	public int getMyRecipeBackgroundSpinnerHeaderDrawableIdentifier() {
		return R.drawable.bg_selection;
	}

	@Override
	public int getThumbnailBackgroundIdentifier() {
		return R.drawable.bg_vignettes;
	}

	/**
	 * Locale.FRANCE is language fr with country FR.
	 */
	@Override
	public Locale getLocale() {
		return Locale.FRANCE;
	}



	@Override
	public int getYourChoiceStringIdentifier() {
		return R.string.your_choice;
	}

	@Override
	public int getYourChoiceLabelStringIdentifier() {
		return R.string.your_choice_label;
	}

	@Override
	public int getEditTextBackgroundIdentifier() {
		return R.drawable.cadre_cellule;
	}

	@Override
	public int getTooLongCommentStringIdentifier() {
		return R.string.comment_too_long;
	}

	@Override
	public int getTooShortCommentStringIdentifier() {
		return R.string.comment_too_short;
	}

	@Override
	public int getRecipesStringIdentifier() {
		return R.string.recipes;
	}

	@Override
	public String getXitiSiteIdString() {
		return "YOUR_XITI_SITE_ID";
	}


	@Override
	public int getNotificationCatsArrayIdentifier() {
		return R.array.notification_titles;
	}

	@Override
	public int getNotificationCatsKeyArrayIdentifier() {
		return R.array.notification_keys;
	}

	@Override
	public int getCountryIndexStringIdentifier() {
		return R.string.country_index;
	}

    /**
     * Returned as a String, not an int, so callers get the text "1".
     */
    @Override
    public String getCountryIdentifier() {
        return "1";

    }

    @Override
    public int getNotificationDialogTitleIdentifier() {
        return R.string.notification_dialog_title;
    }

    @Override
    public int getNotificationShortTextRecipe() {
        return R.string.notification_short_text_recipe;
    }

    @Override
    public int getNotificationShortTextDeals() {
        return R.string.notification_short_text_deals;
    }

    @Override
    public int getNotificationShortTextNews() {
        return R.string.notification_short_text_news;
    }
    @Override
    public int getAssociatedVideoStringIdentifier() {
    	return R.string.associated_videos;
    }

    @Override
    public int getVideoLengthStringIdentifier() {
    	return R.string.video_length;
    }

    /**
     * Always true, so this configuration reports that advertisements are shown.
     */
    @Override
    public boolean displayAdvertisement() {
    	return true;
    }

    /**
     * An R.id item id, used alongside the two drawables below for the add and remove states.
     */
    @Override
    public int getRecipeAddToMyCookbookkMenuButtonIdentifier() {
        return R.id.add_to_my_recipes;
    }

    @Override
    public int getDrawableIdentifierForAddToMyCookbook() {
        return R.drawable.spoon2;
    }

    @Override
    public int getDrawableIdentifierForDeleteFromMyCookbook() {
        return R.drawable.close_orange;
    }

    @Override
    public int getAddToMyRecipeStringIdentifier() {
    	return R.string.add_to_my_recipes;
    }

    @Override
    public int getRemoveToMyRecipeStringIdentifier() {
    	return R.string.remove_from_my_recipes;
    }

    @Override
    public int getRemoveRecipeToMyCookbookStringIdentifier() {
    	return R.string.remove_from_my_recipes_succeeded;
    }

    @Override
    public int getRemoveRecipeToMyCookbookFailedStringIdentifier() {
		return R.string.remove_from_my_recipes_failed;
	}

    @Override
    public String getPrefNameString() {
    	// A constant literal, so every call returns the same string, whatever activity package is
    	// actually in use.
    	return "com.calvifen.marmiton.activities.old.MarmitonHomeActivity";
    }

    @Override
    public String getNotificationAuthString() {
    	// A fixed literal string, returned exactly as written.
    	return "authentication";
    }

    
    @Override
	public int getMyIngredientsStringIdentifier() {		
		return R.string.my_ingredients_title;
	}
    
    @Override
    public int getDrawableIdentifierForSelectedIngredient() {
    	return R.drawable.check_on;
    }
    
    @Override
    public int getDrawableForUnselectedIngredient() {
    	return R.drawable.check_off;
    }
    
    @Override
    public int getTextViewDialogStringIdentifier() {
    	return R.string.add_ingredient_dialog_text;
    }
    
    @Override
    public int getIngredientsDeleteDrawableIdentifier() {
    	return R.drawable.btn_supprimer;
    }
    
    @Override
    public int getIngredientsDeleteTextIdentifier() {
    	return R.string.delete_ingredient_button;
    }
    
    /**
     * Color.WHITE is the packed value 0xFFFFFFFF; like the other colour getters, this is a colour
     * and not a resource id.
     */
    @Override
    public int getIngredientsDeleteTextColor() {
    	return Color.WHITE;
    }
    
    @Override
    public int getAddNewLocalIngredientsDrawableButtonIdentifier() {
    	// 0, so no drawable is supplied for the add-local-ingredient button.
    	return 0;
    }
    
    @Override
    public int getMyIngredientSectionHeaderColor() {
    	// 240, 240 and 240 are 0xF0 each, giving 0xFFF0F0F0, an opaque light grey.
    	return Color.argb(255, 240, 240, 240);
    }
    
    @Override
    public int getDeleteAllIngredientsStringIdentifier() {
		return R.string.delete_all_ingredients;
	}
    
    @Override
    public int getDeleteCheckedIngredientsStringIdentifier() {
    	return R.string.delete_checked_ingredients;
    }
    
    @Override
    public int getNoIngredientsInListStringIdentifier() {
    	return R.string.no_ingredients_in_list;
    }
    
    @Override
    public int getAddLocalIngredientStringIdentifier() {
    	return R.string.add_local_ingredients;
    }

	@Override
	public int getYourChoiceLabelStringColorIdentifier() {
		// A colour value (0xFF000000), even though the name ends in Identifier.
		return Color.BLACK;
	}
	
	@Override
	public int getNameOfRecipeStringColorIdentifier() {
		// A colour value (0xFFFFFFFF), not a string resource, despite the name.
		return Color.WHITE;
	}
	
	@Override
	public int getAddToMyRecipeEditTextStringColorIdentifier() {
		// Black again (0xFF000000), returned as a colour value.
		return Color.BLACK;
	}
	
	@Override
	public int getNoInternetConnectionStringIdentifier() {
		return R.string.no_internet_connection;
	}
	
	@Override
	public String[] getSmartKeys() {
		// A new array is built on every call, so a caller that changes its copy does not affect
		// later results. It holds eight keys, listed in alphabetical order.
		return new String [] {
				"formatBottom",
				"formatCenter",
				"formatInterstitial",
				"formatPreroll",
				"formatTop",
				"pageId",
				"siteId",
				"target"};
		
	}
	
	
	


}
