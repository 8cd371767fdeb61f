package com.calvifen.marmiton.base.model.entity;

import com.j256.ormlite.table.DatabaseTable;
import com.j256.ormlite.field.DatabaseField;

/**
 * Manages the link between an User and a Category
 */
@DatabaseTable
public class CategoryUser {

	/**
	 * This column name is the same string as Category.DATABASE_FIELD_NAME_ID, "category_id".
	 */
	private static final String CATEGORY_ID_FIELD_NAME = "category_id";
	private static final String USER_ID_FIELD_NAME = "user_id";

	/**
     * Generated unique numeric ID of this relation
     */
	@DatabaseField(generatedId = true)
	int id;

	/**
	 * Category field of the relation
	 */
	@DatabaseField(foreign = true, columnName = CATEGORY_ID_FIELD_NAME)
	Category category;

	/**
	 * User field of the relation
	 */
	@DatabaseField(foreign = true, columnName = USER_ID_FIELD_NAME)
	User user;

	/**
	 * No-argument constructor that is mandatory for OrmLite to allow you to
	 * create instances.
	 */
	public CategoryUser() {
		// all persisted classes must define a no-arg constructor with at least package visibility
	}

	/**
	 * Constructor
	 * 
	 * @param category
	 * @param user
	 */
	public CategoryUser(Category category, User user) {
		// Stores the pair as given. Nothing here checks either side for null.
		this.category = category;
		this.user = user;
	}
}
