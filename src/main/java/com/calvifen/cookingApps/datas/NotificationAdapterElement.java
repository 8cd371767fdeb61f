/*
 * Holds one row of a notification list: a title, a subtitle and a checked flag. Both strings are
 * copied in and out, so a null one throws in the constructor. Only the flag can change, through
 * updateIsCheckedValue.
 */
package com.calvifen.cookingApps.datas;

public class NotificationAdapterElement {
	
	/*
	 * Attributes
	 */
	protected String	title		= null;
	protected String	subTitle	= null;	
	protected boolean	isChecked	= false;
	
	
	public NotificationAdapterElement(String titleValue, String subTitleValue, boolean check_value) {
		title		= new String(titleValue);
		subTitle	= new String(subTitleValue);
		isChecked	= check_value;
	}
	
	public String getTitle() {
		return new String(title);
	}
	
	public String getSubTitle() {
		return new String(subTitle);
	}	
	
	public boolean getIsChecked() {
		return isChecked;
	}
	
	public void updateIsCheckedValue(boolean b) {
		this.isChecked = b;
	}
	
	
}
