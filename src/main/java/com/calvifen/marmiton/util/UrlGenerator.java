package com.calvifen.marmiton.util;

import com.calvifen.cookingApps.common.MConfig;
import com.calvifen.marmiton.androidApp.MarmitonApplication;
import com.calvifen.marmiton.object.Ingredient;
import com.calvifen.marmiton.object.MarmitonUser;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

public class UrlGenerator {
    
    protected static final String urlRoot = MConfig.hosted("https://m.recipes.example/webservices/json.svc/");
    
    /**
     * Get dynamic URL from specified service name
     * @param service Name of the service
     * @return Final URL
     */
    private static URL generateUrlForService(String service) {
        URL url = null;
        
        String generatedUrl = urlRoot;
        
        generatedUrl += service;
        try {
            url = new URL(generatedUrl);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        
        return url;
    }
    
    /**
     * Get URL for app settings
     * @return Url link
     */
    
    public static String getAppSettings()
    {
        return MConfig.hosted("http://www.portal.example/world/mobile/appsettings.asp?appversion="+UrlGenerator.getAppVersion() + "&av=" + MarmitonApplication.getInstance().getVersionName());
    }
    
    public static URL getAppSettingsUrl() {
        URL url = null;
        try {
            url = new URL(MConfig.hosted("http://www.portal.example/world/mobile/appsettings.asp?appversion="+UrlGenerator.getAppVersion() + "&av=" + MarmitonApplication.getInstance().getVersionName()));
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return url;
    }
    
    /**
     * Get URL for the mobile site
     * @return Mobile site URL
     */
    public static String getMarmitonSite()
    {
        return MConfig.hosted("http://m.recipes.example");
    }
    
    public static String getMoreApp()
    {
        return MConfig.hosted("http://m.portal.example/applications/");
    }
    
    /**
     * Add application version code to URL
     * @return
     */
    private static String addAppVersion()
    {
        return "&appversion=" + UrlGenerator.getAppVersion();
    }
    
    /**
     * Add application version name to URL
     * @return
     */
    public static String addVersionNumber()
    {
        return "&VersionNumber=" + MarmitonApplication.getInstance().getVersionName();
    }
    
    /**
     * Get Application version number
     * @return
     */
    public static String getAppVersion()
    {
    	return "mmtansfrsas";
    }
    
    /**
     * Get new recipe pictures webservice URL
     * @return Web service URL
     */
    public static URL getPhotosRecipes() {
        return UrlGenerator.generateUrlForService("GetNewPicturesRecipeList?SiteId=1" + addAppVersion() + addVersionNumber());
    }
    
    /**
     * Get last recipes published
     * @return Web service URL
     */
    
    public static URL getLastRecipes() {
        return UrlGenerator.generateUrlForService("GetNewRecipeList?SiteId=1" + addAppVersion() + addVersionNumber());
    }
    
    /**
     * Get daily recipes published
     * @return Web service URL
     */
    
    public static URL getDailyRecipesURL() {
        return UrlGenerator.generateUrlForService("GetDailyRecipeHistory?SiteId=1" + addAppVersion() + addVersionNumber());
    }
    
    /**
     * Get user recipes published
     * @return Web service URL
     */
    public static URL getUserRecipesURL(String pseudo) {
    	try {
    		return UrlGenerator.generateUrlForService("GetRecipeListByPseudo?SiteId=1&Pseudo=" + URLEncoder.encode(pseudo, "UTF-8") + addAppVersion() + addVersionNumber());
    	} catch (UnsupportedEncodingException e) {
    		e.printStackTrace();
    		return null;
    	}
    }
    
    /**
     * Get top recipes
     * @return URL
     */
    public static URL getTopRecipes()
    {
        return UrlGenerator.generateUrlForService("GetTopInternautes?SiteId=1&TypeTop=all" + addAppVersion() + addVersionNumber());
    }
    
    /**
     * Get user informations
     * @param userLogin
     * @param userPassword
     * @return Web service URL
     */
    public static URL getSignIn(String userLogin, String userPassword)
    {
        URL url = null;
        try 
        {
            url = generateUrlForService("GetAuthentication?SiteId=1&UserLogin=" + URLEncoder.encode(userLogin, "UTF-8") + "&UserPassword=" + URLEncoder.encode(userPassword, "UTF-8") + addAppVersion() + addVersionNumber()); 
        } 
        catch (UnsupportedEncodingException e) 
        {
            e.printStackTrace();
        }
        
        return url;
    }
    
    /**
     * Get user informations with his Facebook id
     * @param idFacebook
     * @return Web service URL
     */
    public static URL getUser(long idFacebook)
    {
        return UrlGenerator.generateUrlForService("GetUser?SiteId=1" + addAppVersion() + addVersionNumber() + "&FacebookId=" + idFacebook);
    }
    
    /**
     * Get user informations with pseudo / password
     * @param pseudo
     * @param password
     * @return Web service URL
     */
    public static URL getUser(String pseudo, String password)
    {
        URL url = null;
		
		try {
			url = UrlGenerator.generateUrlForService("GetUser?SiteId=1"+ addAppVersion() + addVersionNumber() +"&UserLogin="+URLEncoder.encode(pseudo, "UTF-8")+"&UserPassword=" +URLEncoder.encode(password, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		return url;
    }
    
    /**
     * Get quick search recipes for a query
     * @param query Search query, URL encoded here
     * @return Complete URL
     */
    public static URL getQuickSearchRecipes(String query) {
        URL url = null;
        
        if ((query != null) && (!query.isEmpty())) {
            try {
                String queryEncoded = URLEncoder.encode(query, "UTF-8");
                
                url =  generateUrlForService("GetRecipeSearch?SiteId=1&Cost=0&Difficulty=0&Dishtype=0&KeyWord=" + queryEncoded + "&SearchType=5&Vegetarian=false&WithPhoto=false" + addAppVersion() + addVersionNumber());
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        
        return url;
    }
    
    /**
     * Get pictures list for the given recipe
     * @param recipeId
     * @return Web service URL
     */
    public static URL getPicturesForRecipe(int recipeId) {
        return generateUrlForService("GetRecipePicturesByRecipeId?SiteId=1&RecipeId=" + recipeId + addAppVersion() + addVersionNumber());
    }
    
    /**
     * Get great classics recipes
     * @return Web service URL
     */
    public static URL getGreatClassics(boolean paginationMode) {
        
        int itemsPerPage = 10;
        
        if (paginationMode) {
            itemsPerPage = 1000;
        }
        return UrlGenerator.generateUrlForService("GetMustRecipeList?SiteId=1&ItemsPerPage=" + itemsPerPage + "&StartIndex=1&random=true&withPicture=true" + addAppVersion() + addVersionNumber());
    }
    
    /**
     *  Get one great classic details
     * @param greatClassicId Great classic unique ID
     * @return Web service URL
     */
    public static URL getGreatClassicDetail(Integer greatClassicId) {
        return UrlGenerator.generateUrlForService("GetMustRecipeDetails?SiteId=1" + addAppVersion() + addVersionNumber() + "&mustId=" + greatClassicId);
    }
    
    /**
     * Report picture
     * @param pictureGuid
     * @return Web service URL
     */
    public static URL getReportPicture(String pictureGuid) {
        return generateUrlForService("ReportRecipePicture?SiteId=1&PictureGuid=" + pictureGuid + addAppVersion() + addVersionNumber());
    }
    
    /**
     * Gets cookbook recipes list URL from pseudo and password, null if one of them is null
     * @param pseudo
     * @param password
     * @return Web service URL
     */
    public static URL getCookbookURL(String pseudo, String password) { 
        URL url = null;

        
        if ((pseudo != null) && (password != null)) {
            try {
                String pseudoEncoded = URLEncoder.encode(pseudo, "UTF-8");
                String passwordEncoded = URLEncoder.encode(password, "UTF-8");
                
                url = UrlGenerator.generateUrlForService("GetCookbookByUserLogin?SiteId=1&UserLogin=" + pseudoEncoded + "&UserPassword=" + passwordEncoded + addAppVersion() + addVersionNumber());
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } 
        
        return url;
    }
    
    /**
     * Add pagination information to a base URL
     * @param baseUrl
     * @param startIndex
     * @param itemsPerPage
     * @return Web service URL
     */
    public static URL addIndexURL(String baseUrl, int startIndex, int itemsPerPage) {
        URL url = null;
        
        
        if (baseUrl != null) {
            try {
                url = new URL(baseUrl + "&startindex=" + startIndex + "&itemsperpage=" + itemsPerPage);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }
        return url;
    }
    
    /**
     * Get recipe details from its ID
     * @param recipeId ID of the recipe
     * @param pseudo Pseudo
     * @param password Password
     * @return Complete URL
     */
    public static URL getRecipeURL(int recipeId, String pseudo, String password) {
        URL url = null;
        
        String urlString = "GetRecipeById?SiteId=1" + addAppVersion() + "&RecipeId=" + recipeId + "&Random=false";
       
        if ((pseudo != null) && (password != null)) {
            try {
                String pseudoEncoded = URLEncoder.encode(pseudo, "UTF-8");
                String passwordEncoded = URLEncoder.encode(password, "UTF-8");
                
                urlString += "&UserLogin=" + pseudoEncoded + "&UserPassword=" + passwordEncoded ;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                
                return null;
            }
        }
       
        url = generateUrlForService(urlString);        
        return url;
    }
    
    /**
     * Get a random recipe
     * @return Web service URL
     */
    public static URL getRandomRecipe()
    {
        return UrlGenerator.generateUrlForService("GetRecipeById?SiteId=1" + addAppVersion() + addVersionNumber() + "&Random=true"); 
    }
    
    /**
     * Remove a recipe from cookbook
     * @param pseudo Pseudo 
     * @param pass Password
     * @param guidRecipe GUID of the recipe
     * @return Web service URL
     */
    public static URL getRemoveRecipe(String pseudo, String pass, String guidRecipe)
    {
        URL url = null;
        try {
        	// Encode strange character for the URL
			String encodedPseudo = URLEncoder.encode(pseudo, "UTF-8");
			String encodedPass = URLEncoder.encode(pass, "UTF-8");
			url = UrlGenerator.generateUrlForService("RemoveRecipeFromCookbook?SiteId=1&UserLogin="+encodedPseudo+"&UserPassword="+encodedPass+"&RecipeGuid=" + guidRecipe + addAppVersion() + addVersionNumber());
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
        
        return url;
        
    }
    
    /**
     * Add recipe ingredients to shopping list
     * @param pseudo Pseudo 
     * @param password Password
     * @param recipeId Recipe unique ID
     * @return Web service URL
     */
    public static URL getAddIngredients(String pseudo, String password, int recipeId)
    {
    	 URL url = null;
         try {
         	// Encode strange character for the URL
 			String encodedPseudo = URLEncoder.encode(pseudo, "UTF-8");
 			String encodedPass = URLEncoder.encode(password, "UTF-8");
 			url = UrlGenerator.generateUrlForService("AddIngredientsRecipeToShoppingList?SiteId=1&UserLogin="+encodedPseudo+"&UserPassword="+encodedPass+"&RecipeId=" + recipeId + addAppVersion() + addVersionNumber());
 		} catch (UnsupportedEncodingException e) {
 			e.printStackTrace();
 		}
         
         return url;
    }
    
    /**
     * Get shopping list
     * @param pseudo Pseudo
     * @param password Password
     * @return Web service URL
     */
    public static URL getShoppingList(String pseudo, String password)
    {
    	 URL url = null;
         try {
         	// Encode strange character for the URL
 			String encodedPseudo = URLEncoder.encode(pseudo, "UTF-8");
 			String encodedPass = URLEncoder.encode(password, "UTF-8");
 			url = UrlGenerator.generateUrlForService("GetShoppingList?SiteId=1&UserLogin="+encodedPseudo+"&UserPassword="+encodedPass + addAppVersion() + addVersionNumber());
 		} catch (UnsupportedEncodingException e) {
 			e.printStackTrace();
 		}
         
         return url;
    }
    
    /**
     * Get URL for user account unlinking with Facebook
     * @param guid User unique ID
     * @return Web service URL
     */
    public static URL getUnlinkAccountToFacebook(String guid) {
        
        return UrlGenerator.generateUrlForService("UnlinkAccountToFb?SiteId=1&UserId=" + guid + addAppVersion() + addVersionNumber());
    }
    
    /**
     * Create user account using given informations
     * @param user
     * @return URL
     */
    public static URL getCreateUser(MarmitonUser user)
    {
        URL url = null;
        
        try 
        {
            // Encode strange character for the URL
            String encodedPseudo = URLEncoder.encode(user.getPseudo(), "UTF-8");
            String encodedPassword = URLEncoder.encode(user.getPassword(), "UTF-8");
            String encodedMail = URLEncoder.encode(user.getEmail(), "UTF-8");
            String encodedFirstName = URLEncoder.encode(user.getFirstName(), "UTF-8");
            
            String finalUrl = "CreateUser?SiteId=1&UserLogin="+encodedPseudo+"&UserPassword="+encodedPassword+"&UserEmail="+encodedMail+"&Gender="+user.getGender()+"&FirstName="+encodedFirstName;
            
            if (user.getLastName() != null && !user.getLastName().equalsIgnoreCase(""))
            {
                finalUrl += "&LastName=" + URLEncoder.encode(user.getLastName(), "UTF-8");
            }
            if (user.getBirthday() != null && !user.getBirthday().equalsIgnoreCase(""))
            {
                finalUrl += "&BirthDate=" + URLEncoder.encode(user.getBirthday(), "UTF-8");
            }
            
            if (user.getAddress() != null && !user.getAddress().equalsIgnoreCase(""))
            {
                finalUrl += "&Address=" + URLEncoder.encode(user.getAddress(), "UTF-8");
            }
            
            if (user.getCity() != null && !user.getCity().equalsIgnoreCase(""))
            {
                finalUrl += "&City=" + URLEncoder.encode(user.getCity(), "UTF-8");
            }
            
            if (user.getCountryCode() != null && !user.getCountryCode().equalsIgnoreCase(""))
            {
                finalUrl += "&CountryCode=" + URLEncoder.encode(user.getCountryCode(), "UTF-8");
            }
            
            if (user.getPostalCode() != null && !user.getPostalCode().equalsIgnoreCase(""))
            {
                finalUrl += "&PostalCode=" + URLEncoder.encode(user.getPostalCode(), "UTF-8");
            }
            
            finalUrl += "&NbChildren=" + user.getNbChildrens();
            
            if (user.getIdFacebook() != 0)
            {
                finalUrl += "&FacebookId=" + user.getIdFacebook();
            }
            
            if (user.getGuid() != null && !user.getGuid().equalsIgnoreCase(""))
            {
                finalUrl += "&UserId=" + URLEncoder.encode(user.getGuid(), "UTF-8");
            }
            
            // Optin
            finalUrl += "&Optin=" + user.isOptin();
            
            url = UrlGenerator.generateUrlForService(finalUrl);
        } 
        catch (UnsupportedEncodingException e) 
        {
            e.printStackTrace();
        }
        return url;
    }
    
    /**
     * Update user account informations
     * @param user
     * @return URL
     */
    public static URL getUpdateUser(MarmitonUser user)
    {
        URL url = null;
        
        try 
        {
            // Encode strange character for the URL
            String encodedPseudo = URLEncoder.encode(user.getPseudo(), "UTF-8");
            String encodedPassword = URLEncoder.encode(user.getPassword(), "UTF-8");
            String encodedEmail = URLEncoder.encode(user.getEmail(), "UTF-8");
            String encodedFirstName = URLEncoder.encode(user.getFirstName(), "UTF-8");
            String encodedLastName = URLEncoder.encode(user.getLastName() != null ? user.getLastName() : "", "UTF-8");
            String encodedBirthday = URLEncoder.encode(user.getBirthday() != null ? user.getBirthday() : "", "UTF-8");
            String encodedAddress = URLEncoder.encode(user.getAddress() != null ? user.getAddress() : "", "UTF-8");
            String encodedCity = URLEncoder.encode(user.getCity() != null ? user.getCity() : "", "UTF-8");
            String encodedCountryCode = URLEncoder.encode(user.getCountryCode() != null ? user.getCountryCode() : "", "UTF-8");
            String encodedPostalCode = URLEncoder.encode(user.getPostalCode() != null ? user.getPostalCode() : "", "UTF-8");
            String encodedGuid = URLEncoder.encode(user.getGuid() != null ? user.getGuid() : "", "UTF-8");
            
            Long facebookId = (user.getIdFacebook() == 0 ? null : user.getIdFacebook());
            
            url = UrlGenerator.generateUrlForService("UpdateUser?SiteId=1&UserLogin="+encodedPseudo+"&UserPassword="+encodedPassword+"&UserEmail="+encodedEmail+"&Gender="+user.getGender()+"&FirstName="+encodedFirstName+"&LastName="+encodedLastName+"&BirthDate="+encodedBirthday+"&Address="+encodedAddress+"&City="+encodedCity+"&CountryCode="+encodedCountryCode+"&PostalCode="+encodedPostalCode+"&NbChildren="+user.getNbChildrens()+"&FacebookId="+facebookId+"&UserId="+encodedGuid+"&Optin="+user.isOptin());
        } 
        catch (UnsupportedEncodingException e) 
        {
            e.printStackTrace();
        }
        return url;
    }
    
    /**
     * Remove all ingredients from shopping list
     * @param pseudo Name
     * @param password Password
     * @return Web service URL
     */
    public static URL getRemoveAllIngredients(String pseudo, String password)
    {
        URL url = null;
        try {
        	// Encode strange character for the URL
			String encodedPseudo = URLEncoder.encode(pseudo, "UTF-8");
			String encodedPass = URLEncoder.encode(password, "UTF-8");
			url = UrlGenerator.generateUrlForService("RemoveAllIngredientsFromShoppingList?SiteId=1&UserLogin="+encodedPseudo+"&UserPassword="+encodedPass + addAppVersion() + addVersionNumber());
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
        
        return url;
    }
    
    /**
     * Remove selected ingredients from shopping list
     * @param pseudo Name
     * @param password Password
     * @param ingredients array list of ingredients unique IDs
     * @return Web service URL
     */
    public static URL getRemoveSelectedIngredients(String pseudo, String password, ArrayList<Ingredient> ingredients) 
    {
        URL url = null;
        try 
        {
            String encodedIngredientList = "";
            
            if (ingredients != null)
            {
                for (Ingredient ingredient : ingredients)
                {
                    encodedIngredientList += ingredient.getGuid() + ",";
                }
                if (!encodedIngredientList.isEmpty())
                {
                    encodedIngredientList = encodedIngredientList.substring(0, encodedIngredientList.length() - 1); // On enlève la virgule du dernier element
                }
                
                // Encode strange character for the URL
                String encodedPseudo = URLEncoder.encode(pseudo, "UTF-8");
                String encodedPass = URLEncoder.encode(password, "UTF-8");
                
                url = UrlGenerator.generateUrlForService("RemoveIngredientsFromShoppingList?SiteId=1&UserLogin="+encodedPseudo+"&UserPassword="+encodedPass+"&IngredientList="+encodedIngredientList + addAppVersion() + addVersionNumber());
            }
        } 
        catch (UnsupportedEncodingException e) 
        {
            e.printStackTrace();
        }
        
        return url;
    }

    /**
     * Add picture to a recipe
     * @param pseudo Pseudo
     * @param password Password
     * @param recipeId Recipe ID
     * @param fileName Picture file name
     * @return Web service URL
     */
    public static URL getAddRecipePicture(String pseudo, String password, int recipeId, String fileName)
    {
        URL url = null;
        try 
        {
            // Encode strange character for the URL
            String encodedPseudo = URLEncoder.encode(pseudo, "UTF-8");
            String encodedPass = URLEncoder.encode(password, "UTF-8");
            String encodedFileName = URLEncoder.encode(fileName, "UTF-8");
            url = UrlGenerator.generateUrlForService("AddRecipePicture?SiteId=1&UserLogin="+encodedPseudo+"&UserPassword="+encodedPass+"&RecipeId="+recipeId+"&FileName="+encodedFileName + addAppVersion() + addVersionNumber());
        } 
        catch (UnsupportedEncodingException e) 
        {
            e.printStackTrace();
        }
        
        return url;
    }
    
    /**
     * Add recipe to cookbook
     * @param pseudo Pseudo
     * @param password Password
     * @param comment Comment about recipe
     * @param tested Tested or not
     * @param recipeId Recipe unique ID
     * @param selectedDishType Selected dish type category GUID
     * @return Web service URL
     */
    public static URL getAddRecipeToCookbook(String pseudo, String password, String comment, boolean tested, int recipeId, String selectedDishType)
    {
        URL url = null;
        try 
        {
            // Encode strange character for the URL
            String encodedPseudo = URLEncoder.encode(pseudo, "UTF-8");
            String encodedPass = URLEncoder.encode(password, "UTF-8");
            String encodedComment = URLEncoder.encode(comment, "UTF-8");
            url = UrlGenerator.generateUrlForService("AddRecipeToCookbook?SiteId=1&UserLogin="+encodedPseudo+"&UserPassword="+encodedPass+"&IsTested="+tested+"&RecipeId="+recipeId+"&CategoryGuid="+selectedDishType+"&Comment="+encodedComment);
        } 
        catch (UnsupportedEncodingException e) 
        {
            e.printStackTrace();
        }
        
        return url;
    }

    /**
     * Set recipe review and rate
     * @param pseudo Pseudo
     * @param password Password
     * @param recipeId Unique recipe ID
     * @param rate Rate of the recipe
     * @param review Review about the recipe
     * @return Web service URL
     */
    public static URL getSetUserRecipeReview(String pseudo, String password, int recipeId, int rate, String review)
    {
        URL url = null;
        try 
        {
            // Encode strange character for the URL
            String encodedPseudo = URLEncoder.encode(pseudo, "UTF-8");
            String encodedPass = URLEncoder.encode(password, "UTF-8");
            String encodedReview = URLEncoder.encode(review, "UTF-8");
            
            url = UrlGenerator.generateUrlForService("SetUserRecipeReview?SiteId=1&UserLogin="+encodedPseudo+"&UserPassword="+encodedPass+"&RecipeId="+recipeId+"&Rate="+rate+"&Review="+encodedReview);
        } 
        catch (UnsupportedEncodingException e) 
        {
            e.printStackTrace();
        }
        
        return url;
    }

    /**
     * Set recipe review and rate
     * @param pseudo Pseudo
     * @param password Password
     * @param recipeId Unique recipe ID
     * @param rate Rate of the recipe
     * @param review Review about the recipe
     * @return Web service URL
     */
    public static URL getSetUserRecipeReview(String pseudo, String password, String recipeId, int rate, String review)
    {
        URL url = null;
        try 
        {
            // Encode strange character for the URL
            String encodedPseudo = URLEncoder.encode(pseudo, "UTF-8");
            String encodedPass = URLEncoder.encode(password, "UTF-8");
            String encodedReview = URLEncoder.encode(review, "UTF-8");
            
            url = UrlGenerator.generateUrlForService("SetUserRecipeReview?SiteId=1&UserLogin="+encodedPseudo+"&UserPassword="+encodedPass+"&RecipeId="+recipeId+"&Rate="+rate+"&Review="+encodedReview);
        } 
        catch (UnsupportedEncodingException e) 
        {
            e.printStackTrace();
        }
        
        return url;
    }    
    public static String getDeals(int offset) {
        StringBuilder sb = new StringBuilder(MConfig.hosted("http://m.portal.example/reloaded/api/deal/mmtansfrsas"));
    	sb.append("?page=");
    	sb.append(offset);
    	return sb.toString();
    }
    
    public static String getStoreRedirect() {
    	StringBuilder sb = new StringBuilder(MConfig.hosted("http://m.portal.example/world/mobile/urlredirect.asp"));
    	sb.append("?appversion=");
    	sb.append(UrlGenerator.getAppVersion());
    	sb.append(UrlGenerator.addVersionNumber());
    	return sb.toString();
    }
    
    public static String getDealSearch(int dealId) {
    	 StringBuilder sb = new StringBuilder(MConfig.hosted("http://m.portal.example/reloaded/api/dealsearch/mmtansfrsas"));
    	 sb.append("?dealID=");
    	 sb.append(dealId);
    	 return sb.toString();
    }

    public static String addHost(String query) {
        StringBuilder sb = new StringBuilder(urlRoot);
        
        sb.append(query);
        sb.append(addAppVersion());
        sb.append(addVersionNumber());
        
        return sb.toString();
    }
    
    public static String addIndex(int startIndex, int itemsPerPage) {
        StringBuilder sb = new StringBuilder();
        
        sb.append("&startindex=");
        sb.append(startIndex);
        sb.append("&itemsperpage=");
        sb.append(itemsPerPage);
        
        return sb.toString();
    }
    
    // Get the home webservice
    public static String getHome() {
        return addHost("GetHome?SiteId=1");
    }

    // Get lost password for email
    public static String getLostPassword(String mail) {
        try {
            return addHost("GetUserPassword?SiteId=1&UserEmail="+URLEncoder.encode(mail, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
    }
	
	// Get a recipe, with the user credentials if there is an active user
	public static String getRecipe(int recipeId) {
	    String query = "GetRecipeById?SiteId=1&RecipeId=" + recipeId + "&Random=false";
	    
		if (MarmitonApplication.getInstance().isAuthenticate()) {
		    try {
			    String mail = MarmitonApplication.getInstance().getUser_2().getPseudo();
			    String pass = MarmitonApplication.getInstance().getUser_2().getPassword();
				query += "&UserLogin=" + URLEncoder.encode(mail, "UTF-8") + "&UserPassword=" + URLEncoder.encode(pass, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				
				return null;
			}
		}
		
		return addHost(query);
	}
	
	// Get last reviews published for a given recipe
    public static String getComments(int recipeId, int startIndex, int itemsPerPage) {
        return addHost("GetLastRecipeReviews?SiteId=1&RecipeId=" + recipeId + addIndex(startIndex, itemsPerPage));
    }
	
    // Gets cookbook recipes list URL from pseudo and password, null if one of them is null
    public static String getCookbook(String pseudo, String password) {
        String result = null;
        
        if ((pseudo != null) && (password != null)) {
            try {
                String pseudoEncoded = URLEncoder.encode(pseudo, "UTF-8");
                String passwordEncoded = URLEncoder.encode(password, "UTF-8");
                
                result = addHost("GetCookbookByUserLogin?SiteId=1&UserLogin=" + pseudoEncoded + "&UserPassword=" + passwordEncoded);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } 
        
        return result;
    }
    
    public static String getDailyRecipes() {
        return addHost("GetDailyRecipeHistory?SiteId=1");
    }


    /**
     * The push server's URL saving this device's push topics (key to on/off) with its registration id and the
     * signed-in pseudo, if any.
     */
    public static URL getNotificationSettings(String registrationId, String pseudo, java.util.Map<String, Boolean> topics) {
        StringBuilder sb = new StringBuilder(MConfig.hosted("http://www.publisher.example/world/mobile/pushnotif/pushnotif_save.asp"));
        try {
            sb.append("?t=").append(URLEncoder.encode(registrationId != null ? registrationId : "", "UTF-8"));
            StringBuilder options = new StringBuilder();
            for (java.util.Map.Entry<String, Boolean> topic : topics.entrySet()) {
                options.append(options.length() > 0 ? "," : "").append(topic.getKey()).append(':').append(topic.getValue() ? "1" : "0");
            }
            sb.append("&o=").append(URLEncoder.encode(options.toString(), "UTF-8"));
            sb.append("&p=GCM");
            if (pseudo != null && !pseudo.isEmpty()) {
                sb.append("&u=").append(URLEncoder.encode(pseudo, "UTF-8"));
            }
            return new URL(sb.toString());
        } catch (UnsupportedEncodingException | MalformedURLException e) {
            e.printStackTrace();
            return null;
        }
    }
}
