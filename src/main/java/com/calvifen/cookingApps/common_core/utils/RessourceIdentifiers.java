package com.calvifen.cookingApps.common_core.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;

import com.calvifen.cookingApps.adapter.ExtraMenuListAdapterElem;

import java.util.ArrayList;
import java.util.Locale;

/**
 * This class will help us gather every resources linked to a particular sub-application<br>
 * We will avoid having configuration logics or part of it in non-common part
 *
 *
 */
public abstract class RessourceIdentifiers {

    //------------------------------------------------------//
    //-------------- Launch Activity Ressources ------------//
    //------------------------------------------------------//

    /**
     * Return splash screen image view identifier
     * @return the int value of the image view for the splash screen
     */
    public abstract int getSplashScreenImageViewId();

    //------------------------------------------------------//
    //--------------- Home Activity Ressources -------------//
    //------------------------------------------------------//

    /**
     * Return shutDown confirm message identifier
     * @return int value
     */
    public abstract int getShutOrOpenIdentifier();

    /**
     * Return home class name
     * @return Class value
     */
    public abstract Class<?> getHomeClass();

    /**
     * Get the home menu identifier
     * @return int value
     */
    public abstract int getHomeMenuIdentifier();

    /**
     * Get home cells text color identifier
     * @return int value
     */
    public int getHomeCellMainTextColor() {
        // Despite the javadoc, this is a color int, not a resource id: Color.BLACK is 0xFF000000,
        // fully opaque. Apply it as a color rather than passing it to a resource lookup.
        return Color.BLACK;
    }

    /**
     * Get the identifier for secondary color text for home cell
     * @return int value of the color
     */
    public int getHomeCellSubTextColor() {
        // Color.DKGRAY is the opaque color int 0xFF444444, not a resource id.
        return Color.DKGRAY;
    }

    /**
     * Get the random text color identifier
     * @return int value
     */
    public int getMainRandomTextColor() {
        // Opaque ARGB color: alpha 255, red 162, green 68, blue 91 packs to 0xFFA2445B. The same
        // literal is repeated in getSubRandomTextColor() and
        // getRecipeListHeaderBackgroundColorIdentifier(), so overriding one leaves the others
        // unchanged.
        return Color.argb(255, 162, 68, 91);
    }

    /**
     * Get the random text color identifier
     * @return int value
     */
    public int getSubRandomTextColor() {
        // Same 0xFFA2445B as getMainRandomTextColor(), but in a separate method, so each can be
        // overridden independently.
        return Color.argb(255, 162, 68, 91);
    }


    /**
     * Get the Main home Cell color
     * @return int value
     */
    public int getMainHomeCellTextColor() {
        // Color int 0xFF963A4F: alpha 255, red 150, green 58, blue 79.
        return Color.argb(255, 150, 58, 79);
    }

    /**
     * Get home cell background drawable identifier
     * @return int value
     */
    public abstract int getHomeSearchCellBackgroundDrawableIdentifier();

    /**
     * Get home search presentation text color
     * @return int value
     */
    public int getHomeSearchCellPresentationTextColor() {
        // Color int 0xFF000000, not a resource id.
        return Color.BLACK;
    }

    /**
     * Get home search hint string identifier
     * @return int value
     */
    public abstract int getHomeSearchCellHintStringIdentifier();

    /**
     * Get background of 2 last recipes cell identifier
     * @return int value
     */
    public abstract int getLastRecipeCellBackgroundDrawableIdentifier();

    /**
     * Get last recipe cell background drawable identifier
     * @return int value
     */
    public abstract int getLastRecipeCellBackgroundDrawableArrowIdentifier();

    /**
     * Get last recipe string identifier
     * @return int value
     */
    public abstract int getLastRecipeStringIdentifier();

    /**
     * Get last recipe string color identifier
     * @return int value
     */
    public int getLastRecipeStringColor() {
        // Color.WHITE, 0xFFFFFFFF. Paired with getLastRecipeStringShadowColor(), whose default 0
        // leaves this text without a visible shadow.
        return Color.WHITE;
    }

    /**
     * Get the last recipe shadow color Identifier
     * @return int value
     */
    public int getLastRecipeStringShadowColor() {
        // 0 as a color int is fully transparent (alpha 0), so the default shadow draws nothing
        // unless a subclass overrides this.
        return 0;
    }

    /**
     * Get random cell background drawable identifier
     * @return int value
     */
    public abstract int getRandomCellBackgroundDrawableIdentifier();

    /**
     * Get the random picture drawable identifier
     * @return int value
     */
    public abstract int getRandomPictureDrawableIdentifier();

    /**
     * Get search background identifier
     * @return int value
     */
    public abstract int getSearchButtonBackgroundIdentifier();

    /**
     * Get search botton text identifier
     * @return int value
     */
    public abstract int getAdvancedSearchButtonTextLabelIdentifier();

    /**
     * Get the advanced search activity class
     * @return Class value
     */
    public abstract Class<?> getAdvancedSearchClass();

    /**
     * Get footer background drawable identifier
     * @return int value
     */
    public abstract int getFooterBackgroundDrawableIdentifier();

    /**
     * Get footer string color
     * @return int value
     */
    public int getFooterTextViewColor() {
        // Color.DKGRAY, 0xFF444444; the same default as getHomeCellSubTextColor(), but returned by
        // a separate method.
        return Color.DKGRAY;
    }

    //------------------------------------------------------//
    //------------- Recipe Screen Ressources ---------------//
    //------------------------------------------------------//

    // override and return false to not use the common core action bar
    public boolean shouldUseCommonCoreActionBar() {
        return true;
    }

    /**
     * Get a boolean indicating whether is not a sticky banner (static on top of the screen) or a vertical banner
     * @return boolean
     */
    public boolean isStickyBanner() {
        return false;
    }

    /**
     * returns the drawable id of the default thumbnail background
     * @return a resource id
     */
    public abstract int getThumbnailBackgroundIdentifier();

    /**
     * Get the common Core Action bar background color drawable
     */
    public abstract int getActionBarDrawableBackground();


    /**
     * Get the recipe screen menu id
     * @return int value
     */
    public abstract int getRecipeMenuIdentifier();
    
    
    /**
     * Get the classin charge of displaying the recipe
     * @return Class value
     */
    public abstract Class<?> getRecipeClass();
    
    /**
     * Class of the activity that should be called when clicking on a recipe 
     * in the list of recipes (in HomeActivity or whatever is in charge of 
     * listing the recipes)
     * @return Class value
     */
    public abstract Class<?> getRecipeListActivityClass();
    
    /**
     * Return the identifier for share with string
     * @return int value
     */
    public abstract int getShareWithStringIdentifier();
    
    /**
     * Return the comments label string identifier
     * @return int value
     */
    public abstract int getCommentsStringIdentifier();
    
    /**
     * Return the identifier for same recipes string
     * @return int value
     */
    public abstract int getSameRecipesStringIdentifier();
    
    /**
     * Return default thumbnail drawable identifier
     * @return int value
     */
    public abstract int getDefaultThumbnailPhotoDrawableId();
    
    /**
     * Return text color use by Expandable List Header Group
     * @return int color
     */
    public abstract int getHistoricalExpandHeaderListGroupIdentifier();
    
    /**
     * Get the nomatter string identifier
     * @return int value
     */
    public abstract int getNoMatterStringIdentifier();
    
    /**
     * Get int value of recipe background cell
     * @return int value
     */
    public abstract int getRecipeBackgroundCellDrawableIdentifier();

    /**
     * These four cookbook identifiers are abstract with no default, so every subclass must supply
     * them.
     */
    public abstract int getDrawableIdentifierForAddToMyCookbook();
    public abstract int getDrawableIdentifierForDeleteFromMyCookbook();
    public abstract int getRemoveRecipeToMyCookbookStringIdentifier();
    public abstract int getRemoveRecipeToMyCookbookFailedStringIdentifier();
    
    //------------------------------------------------------//
    //------------- Recipe list Ressources -----------------//
    //------------------------------------------------------//
    
    /**
     ** Return the header drawable identifier
     * @return int resource id
     */
    public abstract int getRecipeListHeaderBackgroundIdentifier();

    /**
     * Get the recipe list header background color
     * @return int value
     */
    public int getRecipeListHeaderBackgroundColorIdentifier() {
        // Despite the Identifier suffix, this returns the color int 0xFFA2445B, not a resource id.
        return Color.argb(255, 162, 68, 91);
    }
    
    /**
     * Get the MoreRecipeText String Identifier
     * @return int value
     */
    public abstract int getMoreRecipeTextStringIdentifier();
    
    /**
     * Get the nor recipe in cat string identifier
     * @return int value
     */
    public abstract int getNoRecipeInCatStringIdentifier();
    
    /**
     * Get the ok String Identifier
     * @return int value
     */
    public abstract int getOkStringIdentifier();

    /**
     * Gets the icon identfiier for the "no recipe in the conditions/matching" zone
     * @return int value
     */
    public abstract int getNoLogDrawableIdentifier();
    
    /**
     * Get the recipe list header text color
     * @return int value
     */
    public int getRecipeListHeaderTextViewColor() {
        // Color.WHITE as a color int. The shadow color below is a separate override.
        return Color.WHITE;
    }
    
    /**
     * Get the recipe list header text shadow color
     * @return int value
     */
    public int getRecipeListHeaderTextViewShadowColor() {
        // Color int 0xFFA23A09: alpha 255, red 162, green 58, blue 9.
        return Color.argb(255, 162, 58, 9);
    }

    
    //------------------------------------------------------//
    //------------- Dialogs Ressources -----------------//
    //------------------------------------------------------//
    
    public abstract int getNetworkErrorStringIdentifier();
    public abstract int getTextViewDialogStringIdentifier();
    public abstract int getInternalErrorStringIdentifier();
    public abstract int getLoadingPleaseWaitStringIdentifier();

    
    //------------------------------------------------------//
    //------------------------- Video ----------------------//
    //------------------------------------------------------//

    /**
     * Indicates whether the app should have a video label or not
     * @return identifier to the video string that represents the label
     * 0 for no video label
     */
    public int getAssociatedVideoStringIdentifier() {
        // 0 is never a valid Android resource id, which is what lets it serve as the no-label
        // marker without clashing with a real string.
        return 0;
    }
    
    /**
     * Get video class name
     * @return Class value
     */
    public abstract Class<?> getVideoClass();
    
    /**
     * Get video length
     * @return int value
     */
    public int getVideoLengthStringIdentifier() {
        // Defaults to 0 like the video label id, so a subclass without videos can leave it alone,
        // and callers can test for 0 instead of resolving a resource.
        return 0;
    }
    
    
//------------------------------------------------------//
//----------------------- Identicate -------------------//
//------------------------------------------------------//
    
    public abstract int getPseudoTextIdentifier();
    public abstract int getIdentificateTextStringIdentifier();
    public abstract int getConnectionDescriptionIdentifier();
    public abstract int getPasswordTextIdentifier();
    public abstract int getIdentificateStringIdentifier();
    public abstract int getConnectionButtonTextIdentifier();
    public abstract int getEditTextBackgroundIdentifier(); // A revoir !!!!!!
    /**
     * Both of these return the color int 0xFF000000, not resource ids, despite their names.
     */
    public int getPseudoTextColorIdentifier(){ return Color.BLACK; }
    public int getPasswordTextColorIdentifier(){ return Color.BLACK; }
    
//------------------------------------------------------//
//----------------------- My Ingredients -----------------//
//------------------------------------------------------//
    
    public abstract Class<?> getMyIngredientsClass();
    public abstract int getMyIngredientsStringIdentifier();
    public abstract int getDeleteAllIngredientsStringIdentifier();
    public abstract int getIngredientsAddedStringIdentifier();
    public abstract int getNoIngredientsInListStringIdentifier();
    public abstract int getAddLocalIngredientStringIdentifier();
    public abstract int getDeleteCheckedIngredientsStringIdentifier();
    public abstract int getDeleteStringIdentifier();
    public abstract int getAllMyRecipesStringIdentifier();
    public abstract int getPicturesOfRecipesStringIdentifier();
    public abstract int getRemoveToMyRecipeStringIdentifier();
    public abstract int getMyPersonnalIngredientsStringId(); //TODO delete ?
    public abstract int getRecipeAddToMyCookbookkMenuButtonIdentifier();
    public abstract int getAddToMyRecipeStringIdentifier(); // A revoir !!!!!!!!
    public abstract int getAddToMyRecipesSpinnerStringIdentifier();  // A revoir !!!!!!!
    public abstract int getAddToMyRecipeCheckboxStringIdentifier();
    public abstract int getYourChoiceStringIdentifier();
    public abstract int getAddToMyRecipeEditTextStringIdentifier(); // A revoir !!!!!!!
    /**
     * Color int 0xFF93AD44 (alpha 255, red 147, green 173, blue 68). The recipe name and
     * your-choice label colors below repeat the same literal, so each must be overridden
     * separately.
     */
    public int getAddToMyRecipeEditTextStringColorIdentifier(){ return Color.argb(255, 147, 173, 68); }
    public abstract int getNameOfRecipeStringIdentifier();
    public int getNameOfRecipeStringColorIdentifier(){ return Color.argb(255, 147, 173, 68); }
    public abstract int getYourChoiceLabelStringIdentifier();
    public int getYourChoiceLabelStringColorIdentifier(){ return Color.argb(255, 147, 173, 68); }
    public abstract int getMyRecipeBackgroundSpinnerHeaderDrawableIdentifier();
    public abstract int getDrawableForUnselectedIngredient();
    public abstract int getDrawableIdentifierForSelectedIngredient();
    public abstract int getIngredientsDeleteDrawableIdentifier();
    public abstract int getIngredientsDeleteTextColor();
    public abstract int getIngredientsDeleteTextIdentifier();
    public abstract int getMyIngredientSectionHeaderColor();
    public abstract int getMyRecipeBackgroundHeaderDrawableIdentifier();
    public abstract int getMyRecipeHeaderLabelIdentifier();
    /**
     * Color.WHITE, 0xFFFFFFFF, as a color int.
     */
    public int getMyRecipeHeaderLabelTextColor(){ return Color.WHITE; }
    /**
     * 0 is a fully transparent color, so by default the header label has no visible shadow.
     */
    public int getMyRecipeHeaderLabelShadowTextColor(){ return 0; }

    
//--------------------------------------------//
//----------------- HOME_MENU ----------------//
//--------------------------------------------//

    public abstract Class<?> getMyRecipesClass();
    public abstract int getAddNewLocalIngredientsDrawableButtonIdentifier();
    
//--------------------------------------------//
//----------------- Recipe List --------------//
//--------------------------------------------//

    /**
     * Get the recipeAsList String identifier
     * @return int value
     */
    public abstract int getRecipesStringIdentifier();
    
    /**
     * Get related recipes string identifier.
     * This identifier point to a string which value correspond to the label indicating related recipes
     * @return int value
     */
    public abstract int getRelatedRecipesStringIdentifier();
   
//--------------------------------------------//
//----------------- ExtraMenu ----------------//
//--------------------------------------------//
    
    public abstract Class<?> getExtraMenuClass();
    public abstract int getExtraMenuIconIdentifier();
    public abstract int getExtraMenuEditTextDrawableBackground();
    /**
     * Color.GRAY is the opaque color int 0xFF888888.
     */
    public int getExtraMenuTextViewColor(){ return Color.GRAY; }
    /**
     * Typeface.DEFAULT_BOLD is a static system typeface, so every call returns the same shared
     * object.
     */
    public Typeface getExtraMenuTextViewTypeface(){ return Typeface.DEFAULT_BOLD; }
    public abstract ArrayList<ExtraMenuListAdapterElem> getExtraMenuGridComponent(Context context);
    
//--------------------------------------------//
//------ Preference and DialogPreference -----//
//--------------------------------------------//
    
    public String getPrefNameString(){ return null; }
    /**
     * The default 0 is not a resource id, and getPrefNameString() defaults to null, so both mean
     * unset unless a subclass overrides them.
     */
    public int getCountryIndexStringIdentifier(){ return 0; }
    
//------------------------------------------------------//
//----------------------------- Costs ------------------//
//------------------------------------------------------//
    
    /**
     * Get arrays of costs identifier
     * @return int value
     */
    public abstract int getCostNamesArrayIdentifier();

    /**
     * Get cost of recipe string identifier
     * @return int value
     */
    public abstract int getCostNameArrayIdentifier();
    
  //--------------------------------------------//
  //---------------- Other things --------------//
  //--------------------------------------------//
    
    public abstract Locale getLocale();
    public abstract String getMainPackageName();
    public abstract int getIconIdentifier();
    public abstract Class<?> getHistoricalClass();
    public abstract int getHistoricalPresentationTitleIdentifier();
    public abstract int getHistoricalPresentationTextIdentifier();
    public abstract int getHomeInnerRecipeCacheIdentifier();
    
  //--------------------------------------------//
  //-------- Notifications - connection --------//
  //--------------------------------------------//
  
    public abstract int getConnectionOKStringIdentifier();
    public abstract int getNotificationConnectionStringIdentifier();
    public abstract int getLoginPasswordErrorIdentifier();
    
    public abstract int getDisconnectionStringIdentifier();
    public abstract int getDisconnectionMsgStringIdentifier();
    public abstract int getDisconnectionOkStringIdentifier();
    public abstract int getNotificationDisconnectionStringIdentifier();

    //--------------------------------------------//
    //----- Acknowledge String Identifiers -------//
    //--------------------------------------------//
    
    public abstract int getYouHaveAddedARecipe();
    public abstract int getCommentAddedStringIdentifier();
    public abstract int getCommentNotAddedStringIdentifier();
    public abstract int getTooShortCommentStringIdentifier();
    public abstract int getTooLongCommentStringIdentifier();
    public abstract int getCancelStringIdentifier();

    
    //--------------------------------------------//
    //----- Split Difficulty and duration --------//
    //--------------------------------------------//
    
    public abstract int getDifficultyTextviewLabelIdentifier();
    public abstract int getPriceTextviewLabelIdentifier();
    public abstract int getLevelNamesArrayIdentifier();
    
    //--------------------------------------------//
    //--------------- Vote --------------//
    //--------------------------------------------//

    public abstract int getVoteStringIdentifier();
    public abstract int getVotesStringIdentifier();
    public abstract int getRateValueArrayIdentifier();
    
    //--------------------------------------------//
    //--------------- Deletion prob --------------//
    //--------------------------------------------//
    
    public abstract int getDeletionProbStringIdentifier();
    
    //--------------------------------------------//
    //--------------- Statistics ------------------//
    //--------------------------------------------//
    
    public abstract String getCountryIdentifier();

    //--------------------------------------------//
    //--------------- DayOfRecipe ---------------//
    //--------------------------------------------//
    
    public abstract int getDayOfRecipeStringIdentifier();
    
    //--------------------------------------------//
    //---------------- No Internet connexion --------------//
    //--------------------------------------------//
    
    public abstract int getNoInternetConnectionStringIdentifier();
    
    //--------------------------------------------//
    //---------------- Home Shake Menu --------------//
    //--------------------------------------------//
    
    public abstract int getHomeShakeMenuButtonIdentifier();
    public abstract int getDiscoverRandomRecipeStringIdentifier();
    public abstract int getNoResultSearchCellStringIdentifier();
    
    //--------------------------------------------//
    //---------------- Recipe shaker --------------//
    //--------------------------------------------//
    
    public abstract int getRecipeShakeMenuButtonIdentifier();
    
//-----------------------------------------------//
//----------------- Shaker  ---------------------//
//-----------------------------------------------//

    public abstract int getRawShakerSoundIdentifier();
    public abstract int getShakeOnStringIdentifier();
    public abstract int getShakeOffStringIdentifier();
    public abstract int getRecipeShakeSoundMenuIdentifier();
    public abstract int getActivateShakerSoundStringIdentifier();
    public abstract int getCutShakerSoundStringIdentifier();
    public abstract int getShakeYourIphoneStringIdentifier();
    
//-----------------------------------------------------//
//----------------- ActionBar And Pref  ---------------//
//-----------------------------------------------------//

    public abstract int getAppNameStringIdentifier();
       
    
//-----------------------------------------------//
//----------------- Advanced search  ------------//
//-----------------------------------------------//

    public abstract int getDishTypeTextviewLabelIdentifier();
    public abstract int getDishTypeKeyArrayIdentifier();
    public abstract int getDishTypeArrayIdentifier();
    
    public abstract int getPhotoCheckBoxTextLabelIdentifier(); //  associé au drawable getPictNotePlusIdentifierDrawableIdentifier  
    public abstract int getVegetarianCheckBoxTextLabelIdentifier();
    
    
    /**
     * Unlike the 0 defaults used elsewhere in this class, the unused marker here is -1, so a test
     * for 0 alone will not recognise it.
     */
    public abstract int getByIngredientsRadioButtonText(); // -1 if it is not use
    public abstract int getByTitleRadioButtonText(); 
    
    
    public abstract int getSearchIconIdentifier();
    
    /**
     * This one also uses -1, not 0, to mean not used, so check for -1 before treating the value as
     * a drawable id.
     */
    public abstract int getPictNotePlusIdentifierDrawableIdentifier(); // -1 if it is not use
    /**
     * Color int 0xFF913C51: alpha 255, red 145, green 60, blue 81.
     */
    public int getAdvancedSearchTextColorIdentifier(){ return Color.argb(255, 145, 60, 81); }
    /**
     * Color.WHITE as a color int; spinner text stays white unless a subclass overrides it.
     */
    public int getSpinnerTextColor(){ return Color.WHITE; }
    public abstract int getSearch2BasBackgroundIdentifier();
    public abstract int getSearch2BackgroundIdentifier();
    
//-----------------------------------------------//
//----------------- My Identifiers  ------------//
//-----------------------------------------------//
    protected static RessourceIdentifiers instance = null;

    /**
     * Returns the shared subclass instance, or null until a subclass assigns the protected
     * instance field and again after freeInstance(). ShakeListener checks for null only in its
     * constructor; its other calls dereference the result directly, so those paths depend on an
     * instance having been set first.
     */
    public static RessourceIdentifiers getMyResourceIdentifiers(){
        return instance;
    }

    /**
     * Clears the shared instance; every later getMyResourceIdentifiers() call returns null until a
     * subclass assigns instance again.
     */
    public static void freeInstance() {
        instance = null;
    }

//-----------------------------------------------//
//-------------------- AGOF  --------------------//
//-----------------------------------------------//

    public  void agofSendStartOfApplication(  Context ctx ){
    }

    /**
     * Like agofSendStartOfApplication, the agof hooks have empty bodies, so calling them does
     * nothing unless a subclass overrides them.
     */
    public void agofSendApplicationOnBackground( Context ctx ){
    }

    public void agofSendApplicationOnForeground( Context ctx ){
    }

    public  void agofSendApplicationClosed(  Context ctx ){
    }


    //--------------------------------------------//
    //------------------ GCM ---------------------//
    //--------------------------------------------//

    public int getNotificationCatsArrayIdentifier(){ return 0; }
    /**
     * The notification ids in this section default to 0 and the strings to null, meaning not
     * configured. Only getMessageReceiverClass() is abstract and must be supplied by every
     * subclass.
     */
    public int getNotificationCatsKeyArrayIdentifier(){ return 0; }
    public int getNotificationDialogTitleIdentifier(){ return 0; }
    public int getNotificationShortTextRecipe(){ return 0; }
    public int getNotificationShortTextDeals(){ return 0; }
    public int getNotificationShortTextNews(){ return 0; }
    /**
     * Returns null unless a subclass overrides it, so anything built from this value has to handle
     * the null default.
     */
    public String getSenderID(){ return null; }
    public String getNotificationAuthString(){ return null; }
    public int getErrorWhileRegistrationNotificationString(){ return 0; }
    public abstract Class<?> getMessageReceiverClass();
    public int getIcon25Identifier(){ return 0; }
    /**
     * The only string in this section with a non-null default; a subclass that needs a different
     * value must override it.
     */
    public String getXitiSubdomainString(){ return "logc180"; }
    public String getXitiSiteIdString(){ return null; }
    public String getGAIdString(){ return null; }

    /**
     * Returns null, not an empty array, unless overridden, so callers that iterate the keys must
     * check for null first.
     */
    public String[] getSmartKeys() { return null;  }

    /**
     * Advertising is off by default; a subclass has to override this and return true to enable it.
     */
    public boolean displayAdvertisement(){ return false; }

    public int getNotificationSubCatsArrayIdentifier(){ return  0; }

}
