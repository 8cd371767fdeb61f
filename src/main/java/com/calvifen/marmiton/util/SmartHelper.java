package com.calvifen.marmiton.util;

import com.calvifen.common.object.Smart;

/**
 * {@link Class} {@link SmartHelper} Classe Statique retournant un {@link Smart} pré configurer page par page 
 */
public class SmartHelper {

	public static final String SMART_DEAL_PAGE = "499823";
	public static final String SMART_ADVANCED_SEARCH_PAGE = "322624";
	public static final String SMART_EQUIVALENCY_GUIDE_PAGE = "322628";
	public static final String SMART_OTHER_PAGE = "384652";
	
	/**
	 * Méthode permettant de créer un Smart avec un nom de page pour toutes les autres pages non prises en compte dans l'application
	 * @param page dans laquelle le Smart est appelé ex: SmartHelper.SMART_DEAL_PAGE
	 * @return Smart pré-configurer
	 */
	public static Smart createDefaultSmart(String page) {
		Smart smart = new Smart();
		smart.setSiteId(24255);
		smart.setPageIdWakeUp("322632");
		smart.setFormatInterstitial(7750);
		smart.setFormatCenter(7748);
		smart.setFormatPreroll(16231);
		smart.setFormatPostroll(23500);
		smart.setFormatSwipe(23499);
		smart.setFormatTop(7747);
		smart.setFormatPap(14);
		smart.setFormatAnalytics(22884);
		smart.setPageId(page);
		smart.setMaster(true);
		
		return smart;
	}

}
