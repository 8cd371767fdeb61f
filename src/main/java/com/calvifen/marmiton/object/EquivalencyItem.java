/*
 * Holds a named item with up to two equivalence strings read from JSON, plus a selected flag that
 * is not read from JSON and starts false.
 */
package com.calvifen.marmiton.object;

import com.calvifen.common.object.AbstractObject;

import java.util.ArrayList;

import org.json.JSONObject;

public class EquivalencyItem extends AbstractObject {
    private String name;
    private ArrayList<String> equivalencyList;
    private boolean selected = false;

    public EquivalencyItem(JSONObject json) {
        if (json != null) {
            // Only non-empty values go in, so the list holds zero, one or two entries; a null json
            // leaves the list itself null.
            equivalencyList = new ArrayList<>();
            name = getJSONStringData(json, "name");
            String equivalency = getJSONStringData(json, "equivalence1");
            if (equivalency != null && !equivalency.equals("")) {
                equivalencyList.add(equivalency);
            }
            equivalency = getJSONStringData(json, "equivalence2");
            if (equivalency != null && !equivalency.equals("")) {
                equivalencyList.add(equivalency);
            }

        }
    }

    public String getName() {
        return name;
    }

    public ArrayList<String> getEquivalencyList() {
        return equivalencyList;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isSelected() {
        return selected;
    }
}
