package com.calvifen.marmiton.base.model.manager;

import android.content.Context;

import com.calvifen.marmiton.base.model.database.DatabaseManager;
import com.calvifen.marmiton.base.model.entity.FridgeIngredient;
import com.j256.ormlite.dao.f;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FridgeIngredientManager extends ThreadManager
{
	public static List<FridgeIngredient> getIngredientListFiltered(Context context, String nameFilter)
	{
		List<FridgeIngredient> result = new ArrayList<>();

		if(context != null)
		{
			f<FridgeIngredient, String> ingredientDao = DatabaseManager.getInstance(context).getFridgeIngredientDao();

			try
			{
				// Names starting with the filter first, then names containing it
				List<FridgeIngredient> regularResult = ingredientDao.a(ingredientDao.c().a(Long.valueOf(3L)).a("name", true).i().c("name", String.format(Locale.ROOT, "%s%%", nameFilter)).c());

				if(regularResult != null)
				{
					result.addAll(regularResult);
				}

				List<FridgeIngredient> impregnatedResult = ingredientDao.a(ingredientDao.c().a(Long.valueOf(3L)).a("name", true).i().c("name", String.format(Locale.ROOT, "%%%s%%", nameFilter)).c());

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
