/*
 * Holds one piece of user advice read from a JSON object. The constructor reads the author, text
 * and rating fields through JSONDataExtractor, and the getters hand out copies. A missing author
 * or text comes back as an empty string and a missing rating as 0.
 */
package com.calvifen.cookingApps.datas;

import com.calvifen.cookingApps.common_core.utils.JSONDataExtractor;

import java.util.Date;

import org.json.JSONObject;

public class Advice {

    /* 
     * Attributes
     */
	protected String	author 			= null;
	protected Date		publicationDate = null;
	protected String 	content 		= null;
	protected Integer 	rate 			= null;
    
    /* 
     * Constructor
     */    
    public Advice(JSONObject jSon) {
    	author		= JSONDataExtractor.getJSONStringData(jSon, "author");
    	content 	= JSONDataExtractor.getJSONStringData(jSon, "text");
    	rate 		= JSONDataExtractor.getJSONIntData(jSon, "rating");
    }
    
    /* 
     * Getter
     */        
	public String getAuthor() {
        return (author == null) ? "" : new String(author);
    } 
	
	public Date getPublicationDate() {
        // Returns a new Date built from the stored milliseconds, so a caller changing it leaves
        // this advice untouched; null stays null.
        return (publicationDate == null) ? null : new Date(publicationDate.getTime());
    } 
	
	public String getContent() {
        return (content == null) ? new String() : new String(content);
    }   
	
	public Integer getRate() {
        return (rate == null) ? 0 : new Integer(rate);
    }
}
