/*
 * Builds an item from a JSON object in its constructor, mapping string codes to DrawerVirtualEnum
 * and DrawerSectionEnum values, prefixing colors with '#', parsing dates as UTC and downloading
 * the icon bitmap. Every key is optional. After construction the class exposes only getters, so an
 * instance never changes.
 */
package com.calvifen.marmiton.object;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.calvifen.marmiton.enums.DrawerSectionEnum;
import com.calvifen.marmiton.enums.DrawerVirtualEnum;

import java.io.InputStream;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class AppSettingsItem extends Item {

    private String tag;
    private int index;
    private DrawerVirtualEnum drawerVirtual;
    private String extra;
    private Bitmap icon;
    private int height;
    private String textColor;
    private String backgroundColor;
    /**
     * Both dates are null when their keys are absent, and hold the current time when the string
     * does not match the pattern.
     */
    private Calendar startDate;
    private Calendar endDate;
    private DrawerSectionEnum drawerSection;

    public AppSettingsItem(JSONObject json) {

        // Keys are read in order inside one try. A JSONException, such as "index" holding a
        // non-number, stops parsing and leaves that field and every later one at its default. A
        // null json leaves all fields at their defaults.
        try {
            if (json != null) {
                if (json.has("tag"))
                    tag = json.getString("tag");

                if (json.has("index"))
                    index = json.getInt("index");

                // Any kind string not listed, including an empty one, maps to EXTERNAL; when
                // "kind" is absent, drawerVirtual stays null.
                if (json.has("kind")) {
                    String kind = json.getString("kind");
                    switch (kind) {
                        case "recipe":
                            drawerVirtual = DrawerVirtualEnum.RECIPE;
                            break;

                        case "recipe_list":
                            drawerVirtual = DrawerVirtualEnum.RECIPE_LIST;
                            break;

                        case "deeplink":
                            drawerVirtual = DrawerVirtualEnum.DEEPLINK;

                            break;

                        case "light_webview":
                            drawerVirtual = DrawerVirtualEnum.LIGHT_WEBVIEW;
                            break;

                        case "full_webview":
                            drawerVirtual = DrawerVirtualEnum.FULL_WEBVIEW;
                            break;

                        case "activity":
                            drawerVirtual = DrawerVirtualEnum.ACTIVITY;
                            break;

                        default:
                            drawerVirtual = DrawerVirtualEnum.EXTERNAL;
                            break;
                    }
                }

                if (json.has("extra"))
                    extra = json.getString("extra");

                if (json.has("title"))
                    title = json.getString("title");

                // The download runs inside the constructor, so construction blocks until the
                // request ends; a failed download leaves icon null.
                if (json.has("icon"))
                    icon = getBitmap(json.getString("icon"));

                if (json.has("height"))
                    height = json.getInt("height");

                // Stored with a leading '#', so "FF0000" becomes "#FF0000"; an empty value, like a
                // missing key, leaves the color null.
                if (json.has("textColor")) {
                    String color = json.getString("textColor");
                    if (!color.equals("")) {
                        textColor = "#" + color;
                    }
                }
                if (json.has("backgroundColor")) {
                    String color = json.getString("backgroundColor");
                    if (!color.equals("")) {
                        backgroundColor = "#" + color;
                    }
                }

                if (json.has("startDate"))
                    startDate = formatDate(json.getString("startDate"));

                if (json.has("endDate"))
                    endDate = formatDate(json.getString("endDate"));

                // An unknown key falls back to MAIN; a section without "key", or no section at
                // all, leaves drawerSection null. A "section" value that is not an object throws
                // and ends parsing.
                if (json.has("section")) {
                    JSONObject jsonSection = json.getJSONObject("section");
                    if (jsonSection.has("key")) {
                        String key = jsonSection.getString("key");
                        switch (key) {
                            case "main":
                                drawerSection = DrawerSectionEnum.MAIN;
                                break;

                            case "video":
                                drawerSection = DrawerSectionEnum.VIDEO;
                                break;

                            case "account":
                                drawerSection = DrawerSectionEnum.ACCOUNT;
                                break;

                            case "services":
                                drawerSection = DrawerSectionEnum.SERVICES;
                                break;

                            default:
                                drawerSection = DrawerSectionEnum.MAIN;
                        }
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens a connection to url and decodes the whole response as an image. Any exception, such as
     * a malformed url or a network error, is logged and yields null, and BitmapFactory also
     * returns null for data it cannot decode. The stream is closed in finally, even when decoding
     * throws.
     */
    private Bitmap getBitmap(String url) {

        Bitmap bitmap = null;

        try {
            URL newurl = new URL(url);
            InputStream in = newurl.openConnection().getInputStream();
            try {
                bitmap = BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return bitmap;

    }

    /**
     * Returns the current time when parsing fails. The trailing Z stands for UTC, so the time is
     * read in UTC.
     */
    private Calendar formatDate(String date) {
        // Starts from the current time, which is what is returned when parsing fails.
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.getDefault());
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

        try {
            cal.setTime(sdf.parse(date));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return cal;
    }

    /**
     * @return the tag
     */
    public String getTag() {
        return tag;
    }

    /**
     * @return the index
     */
    public int getIndex() {
        return index;
    }

    /**
     * @return the drawerVirtual
     */
    public DrawerVirtualEnum getDrawerVirtual() {
        return drawerVirtual;
    }

    /**
     * @return the extra
     */
    public String getExtra() {
        return extra;
    }

    /**
     * @return the icon
     */
    public Bitmap getIcon() {
        return icon;
    }

    /**
     * @return the height
     */
    public int getHeight() {
        return height;
    }

    /**
     * @return the textColor
     */
    public String getTextColor() {
        return textColor;
    }

    /**
     * @return the endDate
     */
    public Calendar getEndDate() {
        return endDate;
    }

    /**
     * @return the startDate
     */
    public Calendar getStartDate() {
        return startDate;
    }

    /**
     * @return the backgroundColor
     */
    public String getBackgroundColor() {
        return backgroundColor;
    }

    /**
     * @return the drawerSection
     */
    public DrawerSectionEnum getDrawerSection() {
        return drawerSection;
    }

}
