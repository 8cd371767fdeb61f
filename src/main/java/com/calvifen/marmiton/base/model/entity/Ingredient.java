package com.calvifen.marmiton.base.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.calvifen.marmiton.base.helper.IntegerHelper;
import com.calvifen.marmiton.base.helper.JsonHelper;
import com.j256.ormlite.table.DatabaseTable;
import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Class contained all info about Ingredient for recipe
 *
 */
@DatabaseTable
public class Ingredient implements Parcelable, Serializable {

    /** Serial version used by Java Serializable  */
    private static final long serialVersionUID = 8259513273339102622L;

    /** Ingredient web service Json key for id */
    public static final String WS_KEY_INGREDIENT_ID = "id";
    /** Ingredient web service Json key for name */
    public static final String WS_KEY_INGREDIENT_NAME = "name";
    /** Ingredient ws Json key for quantity */
    public static final String WS_KEY_INGREDIENT_QUANTITY = "quantity";
    /** Ingredient web service Json key for unit */
    public static final String WS_KEY_INGREDIENT_UNIT = "unit";
    /**
     * Ingredient web service Json key for the plural form of the unit.
     */
    public static final String WS_KEY_INGREDIENT_UNIT_PLURAL = "unitplural";
    /** Ingredient web service Json key for position */
    public static final String WS_KEY_INGREDIENT_POSITION = "position";

    /*   Object info  */

    /** Value used for a quantity that is not valid */
    public static final int INVALID_QUANTITY = 0;

    /**
     * Field name for ORMlite database to represent the object global unique ID
     */
    public static final String DATABASE_FIELD_NAME_ID = "ingredient_id";
    /**
     * Field name for ORMLite database to represent foreign link to SubRecipe.
     */
    public static final String DATABASE_FOREIGN_FIELD_NAME = "subRecipe";


    /** Ingredient Global with values Ingredient id and position */
    @DatabaseField(columnName = DATABASE_FIELD_NAME_ID, canBeNull = false, id = true)
    private String ingredientId;

    /** Ingredient GUID */
    @DatabaseField
    private String guid;

    /** Ingredient name */
    @DatabaseField
    private String name;

    /** Ingredient quantity */
    @DatabaseField
    private String quantity;

    /** Ingredient quantity in numeric value */
    @DatabaseField
    private float quantityValue;

    /** Ingredient Unit */
    @DatabaseField
    private String unit;

    /** Ingredient Unit Plural*/
    @DatabaseField
    private String unitPlural;

    /** Link to sub recipe that contains this ingredient */
    @DatabaseField(foreign = true, foreignColumnName = "sub_recipe_id", canBeNull = false)
    private SubRecipe subRecipe;

    /** Ingredient position */
    @DatabaseField
    private int position;

    /* ********************* CONSTRUCTORS ********************* */
    /* ******************************************************** */

    /**
     * No-arg constructor for ORMLite database library
     */
    Ingredient() {
    }

    /**
     * Constructor use with Json from marmiton web service
     *
     * @param jsonIngredient ingredient part to convert to Java object
     * @param ingredientGUID is part of Ingredient global ID
     */
    public Ingredient(JSONObject jsonIngredient, String ingredientGUID) {
        // With a null JSON object, every field keeps its default and ingredientId stays null.
        if(jsonIngredient != null){

            position = JsonHelper.getJSONInt(jsonIngredient, WS_KEY_INGREDIENT_POSITION);
            // The database id combines the given GUID with the position. For example, "abc" with
            // position 3 gives "abc-3". Two ingredients with the same position under the same GUID
            // share an id, so position must be unique within one GUID.
            ingredientId = ingredientGUID + "-" + String.valueOf(position);
            quantity = JsonHelper.getJSONString(jsonIngredient, WS_KEY_INGREDIENT_QUANTITY);
            try {
                // quantityValue is set only when quantity parses as a number. Otherwise it keeps
                // 0, the value of INVALID_QUANTITY. A parse failure is caught and also leaves 0.
                if(IntegerHelper.isNumber(quantity)){
                    quantityValue = Float.parseFloat(quantity);
                }
            }catch (NumberFormatException e){
                e.printStackTrace();
            }

            unit = JsonHelper.getJSONString(jsonIngredient, WS_KEY_INGREDIENT_UNIT);
            unitPlural = JsonHelper.getJSONString(jsonIngredient, WS_KEY_INGREDIENT_UNIT_PLURAL);
            guid = JsonHelper.getJSONString(jsonIngredient, WS_KEY_INGREDIENT_ID);
            name = JsonHelper.getJSONString( jsonIngredient, WS_KEY_INGREDIENT_NAME);
        }
    }

    /**
     * private Constructor to instantiate Ingredient from Parcel.
     * @param in to retrieve Object information from
     */
    private Ingredient(Parcel in) {

        // retrieve classVariables from Parcel
        this.position = in.readInt();
        // Reads position first, then the strings, then quantityValue, in the exact order
        // writeToParcel writes them.
        this.ingredientId = in.readString();
        this.quantity = in.readString();
        this.unit = in.readString();
        this.unitPlural = in.readString();
        this.guid = in.readString();
        this.name = in.readString();
        this.quantityValue = in.readFloat();
    }

    public static final Creator<Ingredient> CREATOR = new Creator<Ingredient>() {
        public Ingredient createFromParcel(Parcel in) {
            return new Ingredient(in);
        }

        public Ingredient[] newArray(int size) {
            return new Ingredient[size];
        }
    };

    /* *************** Java methods *************** */
    /* ******************************************** */

    /**
     * {@inheritDoc}
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The write order must match the Parcel constructor's read order, starting with position.
        parcel.writeInt(position);
        parcel.writeString(ingredientId);
        parcel.writeString(quantity);
        parcel.writeString(unit);
        parcel.writeString(unitPlural);
        parcel.writeString(guid);
        parcel.writeString(name);
        parcel.writeFloat(quantityValue);

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        return "Ingredient{" +
                "guid='" + guid + '\'' +
                ", ingredientId='" + ingredientId + '\'' +
                ", name='" + name + '\'' +
                ", quantity='" + quantity + '\'' +
                ", unit='" + unit + '\'' +
                '}';
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public boolean equals(Object other) {
        boolean result = false;

        if (other == this) {
            result = true;
        } else if ((other != null) && (other instanceof Ingredient)) {
            Ingredient ingredientCompared = (Ingredient) other;

            // Equality depends only on ingredientId. Two ingredients that both have a null id are
            // equal.
            if(ingredientId != null){
                result = ingredientId.equals(ingredientCompared.ingredientId);
            } else {
                result = ingredientCompared.ingredientId == null;
            }
        }
        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode() {
        // A null id hashes to 0, which stays consistent with equals treating two null ids as
        // equal.
        return ingredientId != null ? ingredientId.hashCode() : 0;
    }

    /* *************** Getters/Setters *************** */
    /* *********************************************** */

    /**
     * Set sub recipe link.
     * @param  subRecipe that contains this ingredient
     */
    public void setSubRecipe(SubRecipe subRecipe) {
        this.subRecipe = subRecipe;
    }

    public String getName() {
        return name;
    }

    public String getQuantity() {
        return quantity;
    }

    public String getUnit() {
        return unit;
    }

    public String getUnitPlural() {
        return unitPlural;
    }

    public float getQuantityValue() {
        return quantityValue;
    }
}
