/*
 * Graph object for a recipe, exposing id, URL and message through getter and setter pairs.
 */
package com.calvifen.marmiton.old.datas;

import com.facebook.model.GraphObject;

public interface RecipeGraphObject extends GraphObject {
 
	public String getId();
	public void setId(String id);
	
    public String getUrl();
    public void setUrl(String url);
   
    public String getMessage();
    public void setMessage(String message);
}
