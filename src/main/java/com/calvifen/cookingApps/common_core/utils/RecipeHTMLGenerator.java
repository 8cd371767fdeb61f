/*
 * Builds the HTML page shown for one recipe by reading an asset template and filling its "%@"
 * placeholders, in order, with fragments made from the Recipe. generateHtmlForRecipe is the entry
 * point: it reads the template, then calls the private helpers for level, cost, rating, comments,
 * similar recipes, related recipes and videos, each of which returns an HTML fragment or an empty
 * string. Helpers look up their labels through RessourceIdentifiers, and several drop or blank a
 * label when that lookup gives null. The static flag is shared by the rating and recipe-list
 * helpers. Generated links use the marmitonRecipe scheme so the hosting view can intercept taps.
 */
package com.calvifen.cookingApps.common_core.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import com.calvifen.android.world.converter.AufConverter;
import com.calvifen.cookingApps.common.MCommon;
import com.calvifen.cookingApps.datas.Advice;
import com.calvifen.cookingApps.datas.Recipe;
import com.calvifen.cookingApps.datas.Video;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.regex.Matcher;

public class RecipeHTMLGenerator {
	
	/**
	 * When true, rating rows are padded with "moins" images up to five; both rating helpers read
	 * it on each call, so changing it affects every page generated afterwards.
	 */
	public static boolean showVoteMoinsPictureInRecipeView = true;

	/**
	 * Returns null only when the template cannot be read; otherwise returns the filled template
	 * with the video block and a trailing spacer appended.
	 */
	public static String generateHtmlForRecipe(Recipe r, Context ctx){
		// récupération du fichier qui nous intéresse et de son contenu		
		String htmlContent = null;
		RessourceIdentifiers rId = RessourceIdentifiers.getMyResourceIdentifiers();	
		final AssetManager assetMgr = ctx.getResources().getAssets();
		// récupération du template de la recette
		InputStream is = null;
		// If opening or reading throws, htmlContent stays null and the finally block still closes
		// the stream when it was opened.
		try {
			is =  assetMgr.open("html/template_recipe.html");			

			final BufferedReader rd = new BufferedReader(new InputStreamReader(is, Charset.forName("UTF-8")));
			final StringBuilder sb = new StringBuilder();
			int cp;
			// read() returns -1 at end of stream; each other value is one UTF-16 char decoded from
			// UTF-8.
			while ((cp = rd.read()) != -1) {
			  sb.append((char) cp);
			}
			
			htmlContent = sb.toString();
			
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if(is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		// mise en place du contenu
		if(htmlContent == null) {
			// Without a template there is nowhere to put the fragments, so the caller gets null
			// instead of a partial page.
			return null;
		}
		// titre
		String title = TextUtils.htmlEncode(r.getTitle());
		// photo
		String photo = new String("<img class=\"recipePhoto\" src=\"file:///android_asset/img_defaut_photo.png\" />");
		String pictureURL			= r.getSmallURLPath();
		// The literal text "null" is treated like a missing URL, so the default asset image stays;
		// a real URL is also wrapped in a showfullscreen link.
		if(pictureURL != null && pictureURL.length() > 0 && !pictureURL.equalsIgnoreCase("null")) {
			photo = "<a href=\"marmitonRecipe://noserver/showfullscreen\"><img class=\"recipePhoto\" src=\"" + TextUtils.htmlEncode(pictureURL) + "\" /></a>";
		}

		// TODO : faire une méthode spécifique pour la mise en forme HTML
		// difficulté
		String level = "";
		// Without resource identifiers the label is empty, so level becomes a leading space plus
		// the level name.
		if(rId != null){
			level = ctx.getResources().getString(rId.getDifficultyTextviewLabelIdentifier());
		}
		// For example, level 2 picks the second entry of the level names list and appends it after
		// the label.
		level = level + " " + generateHtmlForLevel(ctx,r.getLevel());
		// prix
		String cost = "";
		if(rId != null){
			cost = ctx.getResources().getString(rId.getPriceTextviewLabelIdentifier());
		}
		cost = cost + " " + generateHtmlForCost(ctx,r.getCost());
		// votes
		String rate = generateHtmlForRateOfRecipe(ctx,r);
		// description
		String details = r.getRecipeTxt();
		// commentaires
		String comments = generateHtmlForCommentsOfRecipe(ctx,r);
		// recettes similaires
		String similarRecipes = generateHtmlForSimilarRecipesOfRecipe(ctx,r);
		// recettes associées
		String relatedRecipes = generateHtmlForRelatedRecipesOfRecipe(ctx,r);
		// video
		String videos = "";
		// Videos are rendered only when identifiers exist and they name a video class.
		if(rId != null && rId.getVideoClass() != null){
			videos = generateHtmlForAssociatedVideosOfRecipe(ctx,r);
		}
		
		// les valeurs sont insérées telles quelles, sans interprétation de '$' ou '\'
		htmlContent = htmlContent.replaceFirst("%@", Matcher.quoteReplacement(title));
		// Each replaceFirst consumes the leftmost remaining "%@", so the order of these calls must
		// match the placeholder order in the template.
		htmlContent = htmlContent.replaceFirst("%@", Matcher.quoteReplacement(photo));
		htmlContent = htmlContent.replaceFirst("%@", Matcher.quoteReplacement(level));
		htmlContent = htmlContent.replaceFirst("%@", Matcher.quoteReplacement(cost));
		htmlContent = htmlContent.replaceFirst("%@", Matcher.quoteReplacement(rate));
		// Unlike the title, the recipe text is not HTML-encoded, so any markup it holds is
		// rendered as HTML.
		htmlContent = htmlContent.replaceFirst("%@", Matcher.quoteReplacement(details));
		htmlContent = htmlContent.replaceFirst("%@", Matcher.quoteReplacement(comments));
		htmlContent = htmlContent.replaceFirst("%@", Matcher.quoteReplacement(similarRecipes));
		htmlContent = htmlContent.replaceFirst("%@", Matcher.quoteReplacement(relatedRecipes));
		// Blanks one further placeholder; the videos are not placed through a placeholder but
		// appended after the template's end.
		htmlContent = htmlContent.replaceFirst("%@", "");
		htmlContent +=  videos;
		htmlContent +=  "<div><div class=\"blankWhiteSpace\" /></div>";
		
		return htmlContent;
	} 	
	
	/**
	 * Maps a 1-based level to its name: null gives "-", and 0, negatives or values above the list
	 * size give an empty string; with three names, level 4 gives "".
	 */
	private static String generateHtmlForLevel(Context ctx, Integer lvl) {
		if(lvl == null) {
			return new String("-");
		}
		
		String levelName = new String();
		int lvlIntValue = lvl.intValue();
		ArrayList<String> lvls  = MCommon.getInstance(ctx).getLevelNames();
		if(lvlIntValue > 0 && lvlIntValue <= lvls.size()) {
			levelName = lvls.get(lvlIntValue-1);
		}
		
		return new String(levelName);
		
	}

	/**
	 * Same 1-based lookup as for the level, over the cost names list.
	 */
	private static String generateHtmlForCost(Context ctx, Integer cost) {
		if(cost == null) {
			return new String("-");
		}
		
		String costName = new String();
		ArrayList<String> costNames  = MCommon.getInstance(ctx).getCostName();
		if(cost.intValue() > 0 && cost.intValue() <= costNames.size()) {
			costName = costNames.get(cost.intValue()-1);
		}
		
		return new String(costName);
		
	}

	/**
	 * Builds the rating row: one "plus" image per point of average mark, optional "moins" padding,
	 * then the vote count with a singular or plural label; average 3 with 12 votes gives 3 plus, 2
	 * moins and "12 " plus the plural label. Returns an empty string when no average or no votes.
	 */
	private static String generateHtmlForRateOfRecipe(Context ctx, Recipe recipe) {
		RessourceIdentifiers rId = RessourceIdentifiers.getMyResourceIdentifiers();		
		String result = new String();
		
		Integer amount = recipe.getAmountOfRate();
		if(recipe.getAverageMark() != null && amount.intValue() > 0 ){
			int marmitons = 0;
			for(marmitons=0 ; marmitons<recipe.getAverageMark().intValue() ; marmitons++) {
				result += "<img src=\"file:///android_asset/pict_note_plus_css.png\" alt=\"+\" class=\"votePlus\"/>";
			}
			
			if(showVoteMoinsPictureInRecipeView) {
				// Continues counting from where the plus loop stopped, so the row totals five
				// images; an average of 5 or more adds none.
				for( ; marmitons < 5 ; marmitons++ ) {
					result += "<img src=\"file:///android_asset/pict_note_moins_css.png\" alt=\"-\" class=\"voteMoins\"/>";
				}
			}
			if(amount != null){
				// Exactly one vote uses the singular label; any other count uses the plural one.
				if(amount.intValue() == 1){
					result += "&#160;<span class=\"vote\">" + amount.toString() + " " + ctx.getString((rId!=null)?rId.getVoteStringIdentifier():0) + "</span>";
				}
				else {
					result += "&#160;<span class=\"vote\">" + amount.toString() + " " + ctx.getString((rId!=null)?rId.getVotesStringIdentifier():0) + "</span>";
				}
			}
		}
		

		return result;
	}

	/**
	 * Returns an empty string when there are no advices; otherwise a titled block with, for each
	 * advice, the encoded author, the rate out of 5, the date and the encoded content.
	 */
	private static String generateHtmlForCommentsOfRecipe(Context ctx, Recipe r) {
		
		RessourceIdentifiers rId = RessourceIdentifiers.getMyResourceIdentifiers();
		String result = new String();
		
		 ArrayList<Advice> advices = r.getAdvices();
		if(advices.size() > 0){
			// One formatter serves every advice in this call; it formats in the default locale and
			// time zone.
			SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");

			result	+= "<div class=\"blockComm\">";
			result	+= "<div class=\"commentTitle\">" + ctx.getString((rId!=null)?rId.getCommentsStringIdentifier():0) + "</div>";

			for(Iterator<Advice> itA = advices.iterator() ; itA.hasNext() ; ){
				Advice tmpAdvice = itA.next();
				result += "<div class=\"comment\">";
				// String.valueOf turns a null author into the text "null" before encoding.
				result += "<b>" + TextUtils.htmlEncode(String.valueOf(tmpAdvice.getAuthor())) + "</b><div class=\"pictoComm\"><span class=\"pictoComm\">" + tmpAdvice.getRate().toString() +  "/" + Integer.toString(5) + "</div></b>&#160;";
				tmpAdvice.getRate().intValue();
				Date d = tmpAdvice.getPublicationDate();
				String dateString;
				if(d != null) {
					dateString = sdf.format(d);
				} else {
					dateString = new String();
				}
				result +=  "<span class=\"commentDate\">" + dateString + "</span>";
				result += "<div>" + TextUtils.htmlEncode(String.valueOf(tmpAdvice.getContent())) + "</div>";				
				result += "</div>";
			}
			result += "</div>";
		}
		return result;
	}

	/**
	 * Shared renderer for the similar and related lists: classTitle is the CSS class of the
	 * heading and strTitle is inserted as is. Each recipe becomes a showrecipe/<identifier> link
	 * with thumbnail, encoded title, encoded dish type and rating images; an empty list gives an
	 * empty string.
	 */
	private static String generateHtmlForRecipes(Context ctx, ArrayList<Recipe> listOfRecipes, String classTitle, String strTitle) {
		String result = new String();
		if(listOfRecipes.size() > 0){
			result += "<div class=\"block\">";
			result += "<div class=\"" + classTitle + "\">" + strTitle + "</div>";
			for(Iterator<Recipe> rIterator = listOfRecipes.iterator() ; rIterator.hasNext() ; ){
				Recipe tmpRecipe = rIterator.next();
				result += "<a href=\"marmitonRecipe://noserver/showrecipe/"+ tmpRecipe.getIdentifier().toString() + "\" class=\"otherRecipe\">";

				String photo = new String("file:///android_asset/img_default.png");
				String smallPicturePathPicture = tmpRecipe.getVerySmallImageURL();
				// An empty thumbnail URL keeps the default asset image.
				if(smallPicturePathPicture.length() > 0) {
					photo = smallPicturePathPicture;
				}
				result += "<img class=\"otherRecipeImg\" src=\"" + TextUtils.htmlEncode(photo) + "\" />";
				result +=  "<div>";
				result += "<div class=\"otherRecipeTitle\">" + TextUtils.htmlEncode(String.valueOf(tmpRecipe.getTitle())) + "</div>";
				result += "<div class=\"recipeType\">" + TextUtils.htmlEncode(String.valueOf(tmpRecipe.getDishType())) +  "</div>";
				result += "<div>";
				// An average mark of 0 shows no rating images at all, not five "moins" images.
				if(tmpRecipe.getAverageMark() != 0){
					int rate = tmpRecipe.getAverageMark();
					int marmitons = 0;
					for(marmitons=0 ; marmitons<rate ; marmitons++ ){
						result += "<img src=\"file:///android_asset/pict_note_plus_css.png\" alt=\"+\" class=\"votePlus\"/>";
					}					

					if(showVoteMoinsPictureInRecipeView) {
						// Counts 5 - rate from zero, so rate 3 adds 2 images and a rate above 5
						// adds none.
						for(marmitons=0 ; marmitons<(5-rate) ; marmitons++ ){
							result += "<img src=\"file:///android_asset/pict_note_moins_css.png\" alt=\"-\" class=\"voteMoins\"/>";
						}
					}

				}
				result += "</div>";
				result += "</div>";
				result +=  "<div class=\"clr\"></div>";
				result += "</a>";
			}
			result += "</div>";
		}
		return new String(result);
	}

	/**
	 * With no identifiers this returns an empty string, whereas the related list still renders.
	 */
	private static String generateHtmlForSimilarRecipesOfRecipe(Context ctx, Recipe r) {
		RessourceIdentifiers rId = RessourceIdentifiers.getMyResourceIdentifiers();
		if(rId == null){
			return "";
		}
		return generateHtmlForRecipes(ctx, r.getSimilarRecipes(), "similarRecipeTitle", ctx.getString((rId!=null)?rId.getSameRecipesStringIdentifier():0));
	}

	private static String generateHtmlForRelatedRecipesOfRecipe(Context ctx, Recipe r) {
		RessourceIdentifiers rId = RessourceIdentifiers.getMyResourceIdentifiers();
		return generateHtmlForRecipes(ctx, r.getRelatedRecipes(), "relatedRecipeTitle", ctx.getString((rId!=null)?rId.getRelatedRecipesStringIdentifier():0));
	}

	/**
	 * Builds the associated-video block, reusing the similarRecipeTitle heading class. Each video
	 * becomes a showvideo link with its URL appended as is, a thumbnail or the default image, the
	 * encoded title, and the length label followed by the time in seconds formatted by
	 * AufConverter. No videos gives an empty string.
	 */
	private static String generateHtmlForAssociatedVideosOfRecipe(Context ctx, Recipe r) {
		String result = new String();

		RessourceIdentifiers rId = RessourceIdentifiers.getMyResourceIdentifiers();
		ArrayList<Video> videos = r.getAssociatedVideo();

		int associatedVideoStringIdentifier = 0;
		if(rId != null){
			associatedVideoStringIdentifier = rId.getAssociatedVideoStringIdentifier();
		}
		if(videos.size() > 0){
			result += "<div class=\"block\">";
			result += "<div class=\"similarRecipeTitle\">" + ctx.getString(associatedVideoStringIdentifier) + "</div>";
			for( Iterator<Video> vIterator = videos.iterator() ; vIterator.hasNext() ; ){
				Video tmpVideo = vIterator.next();
				result += "<a href=\"marmitonRecipe://noserver/showvideo/"+ tmpVideo.getVideoURL() + "\" class=\"otherRecipe\">";

				String photo = new String("file:///android_asset/img_default.png");
				String smallPicturePathPicture = tmpVideo.getThumbnailURL();
				if(smallPicturePathPicture.length() > 0) {
					photo = smallPicturePathPicture;
				}

				result += "<img class=\"otherRecipeImg\" src=\"" + TextUtils.htmlEncode(photo) + "\" />";
				result +=  "<div>";
				result += "<div class=\"otherRecipeTitle\">" + TextUtils.htmlEncode(String.valueOf(tmpVideo.getTitle())) + "</div>";
				result += "<div class=\"recipeType\">" + ctx.getString(rId.getVideoLengthStringIdentifier()) + " " + AufConverter.formatTimeInSecToString(tmpVideo.getTime())  +  "</div>";
				result += "</div>";
				result +=  "<div class=\"clr\"></div>";
				result += "</a>";
			}
			result += "</div>";
		}
		return result;
	}
}
