/* Stand-in for the Baidu Map SDK's SuggestionSearch: hands the keyword on to Android's Geocoder
 * (getFromLocationName) and answers its places, each with the place's name (feature name, else
 * its first address line), city (locality), district (sub-locality) and position; RESULT_NOT_FOUND
 * with no suggestions when it finds none or has no service. The Geocoder answers in the background;
 * the answer reaches the listener on the main looper. Not the vendor's code. */
package com.baidu.mapapi.search.sug;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SuggestionSearch {

    /** The most places one answer holds. */
    private static final int MAX_RESULTS = 10;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetSuggestionResultListener listener;
    private boolean destroyed;

    private SuggestionSearch() {
    }

    public static SuggestionSearch newInstance() {
        return new SuggestionSearch();
    }

    public void setOnGetSuggestionResultListener(OnGetSuggestionResultListener listener) {
        this.listener = listener;
    }

    public boolean requestSuggestion(final SuggestionSearchOption option) {
        Context context = SDKInitializer.context();
        if (context == null || option.keyword == null || option.keyword.trim().isEmpty() || !Geocoder.isPresent()) {
            answer(null);
            return true;
        }
        Geocoder geocoder = new Geocoder(context, Locale.CHINA);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            geocoder.getFromLocationName(option.keyword, MAX_RESULTS, new Geocoder.GeocodeListener() {
                @Override
                public void onGeocode(List<Address> places) {
                    answer(places);
                }

                @Override
                public void onError(String errorMessage) {
                    answer(null);
                }
            });
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    List<Address> places;
                    try {
                        places = geocoder.getFromLocationName(option.keyword, MAX_RESULTS);
                    } catch (IOException | RuntimeException e) {
                        // no geocoding service: nothing found
                        places = null;
                    }
                    answer(places);
                }
            }).start();
        }
        return true;
    }

    /** Hands the places found (null: none) to the listener on the main looper. */
    private void answer(final List<Address> places) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed || listener == null) {
                    return;
                }
                List<SuggestionResult.SuggestionInfo> found = suggestions(places);
                SuggestionResult result = new SuggestionResult(found.isEmpty() ? null : found);
                result.error = found.isEmpty() ? SearchResult.ERRORNO.RESULT_NOT_FOUND : SearchResult.ERRORNO.NO_ERROR;
                listener.onGetSuggestionResult(result);
            }
        });
    }

    private static List<SuggestionResult.SuggestionInfo> suggestions(List<Address> places) {
        List<SuggestionResult.SuggestionInfo> list = new ArrayList<>();
        if (places == null) {
            return list;
        }
        for (Address place : places) {
            if (!place.hasLatitude() || !place.hasLongitude()) {
                continue;
            }
            SuggestionResult.SuggestionInfo info = new SuggestionResult.SuggestionInfo();
            info.key = place.getFeatureName() != null ? place.getFeatureName()
                    : place.getMaxAddressLineIndex() >= 0 ? place.getAddressLine(0) : null;
            info.city = place.getLocality() == null ? "" : place.getLocality();
            info.district = place.getSubLocality() == null ? "" : place.getSubLocality();
            info.pt = new LatLng(place.getLatitude(), place.getLongitude());
            list.add(info);
        }
        return list;
    }

    public void destroy() {
        destroyed = true;
        listener = null;
    }
}
