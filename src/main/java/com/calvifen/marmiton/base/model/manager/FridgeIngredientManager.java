/*
 * Suggests fridge ingredients whose name matches a typed filter, querying the ingredient DAO
 * directly on the caller's thread and returning at most six results.
 */
package com.calvifen.marmiton.base.model.manager;

import android.content.Context;

import com.calvifen.marmiton.base.model.database.DatabaseManager;
import com.calvifen.marmiton.base.model.entity.FridgeIngredient;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FridgeIngredientManager extends ThreadManager
{
	/**
	 * Returns an empty list for a null context; if a query throws SQLException, it returns
	 * whatever was collected before the failure.
	 */
	public static List<FridgeIngredient> getIngredientListFiltered(Context context, String nameFilter)
	{
		List<FridgeIngredient> result = new ArrayList<>();

		if(context != null)
		{
			Dao<FridgeIngredient, String> ingredientDao = DatabaseManager.getInstance(context).getFridgeIngredientDao();

			try
			{
				// Names starting with the filter first, then names containing it
				List<FridgeIngredient> regularResult = ingredientDao.query(ingredientDao.queryBuilder().limit(Long.valueOf(3L)).orderBy("name", true).where().like("name", String.format(Locale.ROOT, "%s%%", nameFilter)).prepare());

				if(regularResult != null)
				{
					result.addAll(regularResult);
				}

				// The pattern %filter% also matches the prefix hits, so with filter "to" a name
				// like "tomato" can come back from both queries. removeAll, which relies on
				// FridgeIngredient's equals, drops such repeats, but each repeat still used one of
				// the three slots, so this query can add fewer than three.
				List<FridgeIngredient> impregnatedResult = ingredientDao.query(ingredientDao.queryBuilder().limit(Long.valueOf(3L)).orderBy("name", true).where().like("name", String.format(Locale.ROOT, "%%%s%%", nameFilter)).prepare());

				if(impregnatedResult != null)
				{
					impregnatedResult.removeAll(result);
					result.addAll(impregnatedResult);
				}
			}
			catch(SQLException exception)
			{
				exception.printStackTrace();
			}
		}

		return result;
	}
}
