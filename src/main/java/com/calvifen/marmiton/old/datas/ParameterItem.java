package com.calvifen.marmiton.old.datas;

import com.calvifen.marmiton.enums.ParameterEnum;

/**
 * A row of the settings screen: the preference key it sets, its title and description, whether it is on, and
 * what kind of setting it is (a notification topic, the shaker, the shaker's sound).
 */
public class ParameterItem {
	private final String key;
	private final String title;
	private final String description;
	private boolean checked;
	private final ParameterEnum parameterType;

	public ParameterItem(String key, String title, String description, boolean checked, ParameterEnum parameterType) {
		this.key = key;
		this.title = title;
		this.description = description;
		this.checked = checked;
		this.parameterType = parameterType;
	}

	public String getKey() {
		return key;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public ParameterEnum getParameterType() {
		return parameterType;
	}
}
