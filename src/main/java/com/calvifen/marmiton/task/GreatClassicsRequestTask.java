/*
 * Runs the RequestTask base download in the background and turns the "items" array of its JSON
 * into GreatClassic objects, each given the Smart built from "adServer". Results are read
 * afterwards through getGreatClassics and getSmart. Both stay null when the JSON is missing or
 * lacks those parts.
 */
package com.calvifen.marmiton.task;

import android.content.Context;

import com.calvifen.common.object.Smart;
import com.calvifen.common.task.RequestTask;
import com.calvifen.common.task.RequestTaskListener;
import com.calvifen.marmiton.object.GreatClassic;

import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GreatClassicsRequestTask extends RequestTask {

	private ArrayList<GreatClassic> greatClassics;
    private Smart smart;
	
	
	
	public GreatClassicsRequestTask(Context _ctx,RequestTaskListener listener, URL url) {
		super(_ctx, listener, url);		
	}

	
	
	
	@Override
	protected Void doInBackground(Void... params) {
		super.doInBackground(params);
		
	try {
			
			if (jSon!=null) {
				
				JSONObject jsonData = jSon.getJSONObject("data");
                if(jsonData.has("adServer")){
                    JSONObject jsonSmart = jsonData.getJSONObject("adServer");
                    // Built before the loop so every GreatClassic receives the same instance; it
                    // stays null when "adServer" is absent.
                    smart = new Smart(jsonSmart);
                }
				JSONArray jsonArray = jsonData.getJSONArray("items");
				if (jsonArray!=null) {
					int lenght = jsonArray.length();
                    greatClassics = new ArrayList<GreatClassic>();
					for (int i=0;i<lenght;i++) {						
						JSONObject jsonGreatClassic = jsonArray.getJSONObject(i);
						GreatClassic greatClassic = new GreatClassic(jsonGreatClassic, smart);
                        greatClassics.add(greatClassic);
					}
				}
			}
	
		} catch(JSONException e) {
			e.printStackTrace();
		}
				
		return null;
	}

	public ArrayList<GreatClassic> getGreatClassics() {
		return greatClassics;
	}

    public Smart getSmart() {
        return smart;
    }

}
