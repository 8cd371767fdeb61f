/*
 * Enumerates Facebook actions, each carrying an Open Graph path, empty for NONE, SHARE and
 * SHARE_PHOTO.
 */
package com.calvifen.marmiton.old.datas;

public enum FacebookAction
{
	NONE(""),
	SHARE(""),
	FANCY("me/marmiton_opengraph:fancy"),
	COOK("me/marmiton_opengraph:cook"),
	COMMENT("me/marmiton_opengraph:comment"),
	SHARE_PHOTO(""),
	LIKES("me/og.likes");
	
	
	protected String action; // URL de l'action Open Graph ou chaîne vide
	
	private FacebookAction(String urlAction) {
		action=urlAction;
	}    
	
	/**
	 * Yields the stored path, not the constant's name.
	 */
	public String toString() {
		return action;
	}
	
}
