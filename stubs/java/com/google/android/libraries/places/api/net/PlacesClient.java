// Stand-in for Google Places' client: the current place is the device's last known location (the newest of
// the enabled providers') with the address Android's Geocoder gives for it; the autocomplete predictions are
// the addresses Android's Geocoder finds for the query (place id "latitude,longitude").
package com.google.android.libraries.places.api.net;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.Task;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.model.PlaceLikelihood;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class PlacesClient {
    private static final int NOT_FOUND = 9011;
    private static final int NETWORK_ERROR = 7;
    private final Context context;
    private final Locale locale;

    public PlacesClient(Context context, Locale locale) {
        this.context = context;
        this.locale = locale;
    }

    @SuppressLint("MissingPermission")
    public Task<FindCurrentPlaceResponse> findCurrentPlace(FindCurrentPlaceRequest request) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location newest = null;
        for (String provider : manager.getProviders(true)) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (newest == null || location.getTime() > newest.getTime())) newest = location;
        }
        if (newest == null) return Task.forException(new ApiException(NOT_FOUND, "No current location"));
        String address = null;
        try {
            List<Address> found = new Geocoder(context, locale).getFromLocation(newest.getLatitude(), newest.getLongitude(), 1);
            if (found != null && !found.isEmpty()) address = found.get(0).getAddressLine(0);
        } catch (IOException e) {
            return Task.forException(new ApiException(NETWORK_ERROR, e.getMessage()));
        }
        Place place = new Place(new LatLng(newest.getLatitude(), newest.getLongitude()), address);
        return Task.forResult(new FindCurrentPlaceResponse(Collections.singletonList(new PlaceLikelihood(place, 1.0))));
    }

    public Task<FindAutocompletePredictionsResponse> findAutocompletePredictions(FindAutocompletePredictionsRequest request) {
        List<AutocompletePrediction> predictions = new ArrayList<>();
        try {
            List<Address> found = new Geocoder(context, locale).getFromLocationName(request.getQuery(), 5);
            for (Address address : found == null ? Collections.<Address>emptyList() : found) {
                if (address.getMaxAddressLineIndex() < 0) continue;
                predictions.add(new AutocompletePrediction(address.getLatitude() + "," + address.getLongitude(), address.getAddressLine(0)));
            }
        } catch (IOException e) {
            return Task.forException(new ApiException(NETWORK_ERROR, e.getMessage()));
        }
        return Task.forResult(new FindAutocompletePredictionsResponse(predictions));
    }
}
