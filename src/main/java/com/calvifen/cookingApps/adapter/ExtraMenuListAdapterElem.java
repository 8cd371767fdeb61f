package com.calvifen.cookingApps.adapter;

/**
 * One extra menu entry: a title string resource id, a drawable resource id and its status, all set
 * only in the constructor.
 */
public class ExtraMenuListAdapterElem {
	/**
	 * The different status of an element of the extra menu list (home, users' recipes,
	 * historical recipes, connection and ingredients).
	 */
	public enum ExtraMenuListAdapterElemStatus{
		HOME,
		MY_RECIPES, 
		HISTORICAL,
		CONNECTION,
		INGREDIENTS;
	};
	
	/**
	 * Int Identifier of the title of the cell.
	 */
	private int titleIdentifier = 0;
	/**
	 * Int Identifier of the drawable of the cell.
	 */
	private int drawableIdentifier = 0;
	/**
	 * The status of the cell (see ExtraMenuListAdapterElemStatus for more information).
	 */
	private ExtraMenuListAdapterElemStatus status = null;
	
	/**
	 * 
	 * @param _title The string identifier of the title of the cell.
	 * @param _drawable The drawable identifier of the cell.
	 * @param s the status of the element (see ExtraMenuListAdapterElemStatus).
	 */
	public ExtraMenuListAdapterElem(int _title,int _drawable,ExtraMenuListAdapterElemStatus s)
	{
		// Both ids are used directly as resources by ExtraMenuListAdapter, so they must be valid
		// string and drawable identifiers.
		this.titleIdentifier = _title;
		this.drawableIdentifier = _drawable;
		this.status = s;
	}//EOF constructor ExtraMenuListAdapterElem
	
	/**
	 * 
	 * @return the title of the current cell.
	 */
	public int getTitle()
	{
		return this.titleIdentifier;
	}//EOF getTitle
	
	/**
	 * 
	 * @return the drawable of the current cell.
	 */
	public int getDrawable()
	{
		return this.drawableIdentifier;
	}//EOF getDrawable
	
	/**
	 * 
	 * @return the status of the current item.
	 */
	public ExtraMenuListAdapterElemStatus getStatus()
	{
		return this.status;
	}//EOF getStatus

}//EOF Class ExtraMenuListAdapterElem
