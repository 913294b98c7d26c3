// Stand-in for the AMap POI search (com.amap.api.services.poisearch), a server that can't be had
// here. It really searches the small place list shipped as pois.txt (one place a line:
// name|address|city|district|lat|lng): by keyword (in name or address), by city, and within a
// SearchBound's radius (nearest first when asked). Pages count from 0. The page goes to
// onPoiSearched on the main looper with rCode 0, the success code the app's listeners test.
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Unlike the AMap SDK, whose searchPOIAsyn does its work off the calling thread, this
 * searchPOIAsyn reads pois.txt and filters, sorts and pages the places on the caller's thread, so
 * the caller waits for the whole search. Only the listener call is posted to the main looper, and
 * when no listener is set the search still runs but its page is dropped.
 */
public class PoiSearch {
    private static final int CODE_SUCCESS = 0;
    private static final int CODE_FAILED = 1;

    private final Query query;
    private SearchBound bound;
    private OnPoiSearchListener listener;

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemSearched(PoiItem item, int rCode);
    }

    public static class Query {
        private final String keyword;
        private final String city;
        private int pageSize = 20;
        private int pageNum;

        /** category: a place type; the shipped list has none, so it does not narrow the search. */
        public Query(String keyword, String category, String city) {
            this.keyword = keyword == null ? "" : keyword.trim().toLowerCase();
            this.city = city == null ? "" : city.trim();
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }
    }

    public static class SearchBound {
        private final LatLonPoint center;
        private final int radiusInMeters;
        private final boolean isDistanceSort;

        public SearchBound(LatLonPoint center, int radiusInMeters, boolean isDistanceSort) {
            this.center = center;
            this.radiusInMeters = radiusInMeters;
            this.isDistanceSort = isDistanceSort;
        }
    }

    public PoiSearch(Context context, Query query) {
        this.query = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    public void setBound(SearchBound bound) {
        this.bound = bound;
    }

    public void searchPOIAsyn() {
        PoiResult page;
        int rCode;
        try {
            page = search();
            rCode = CODE_SUCCESS;
        } catch (IOException e) {
            page = null;
            rCode = CODE_FAILED;
        }
        final PoiResult result = page;
        final int code = rCode;
        final OnPoiSearchListener target = listener;
        if (target == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                target.onPoiSearched(result, code);
            }
        });
    }

    private PoiResult search() throws IOException {
        List<PoiItem> found = new ArrayList<PoiItem>();
        for (String[] f : readPlaces()) {
            String name = f[0], address = f[1], city = f[2];
            if (!query.keyword.isEmpty() && !name.toLowerCase().contains(query.keyword)
                    && !address.toLowerCase().contains(query.keyword)) {
                continue;
            }
            if (!query.city.isEmpty() && !city.contains(query.city) && !query.city.contains(city)) {
                continue;
            }
            LatLonPoint point = new LatLonPoint(Double.parseDouble(f[4]), Double.parseDouble(f[5]));
            int distance = -1;
            if (bound != null) {
                distance = (int) AMapUtils.calculateLineDistance(
                        new LatLng(bound.center.getLatitude(), bound.center.getLongitude()),
                        new LatLng(point.getLatitude(), point.getLongitude()));
                if (distance > bound.radiusInMeters) {
                    continue;
                }
            }
            found.add(new PoiItem(name, address, city, f[3], point, distance));
        }
        if (bound != null && bound.isDistanceSort) {
            Collections.sort(found, new Comparator<PoiItem>() {
                @Override
                public int compare(PoiItem a, PoiItem b) {
                    return a.getDistance() - b.getDistance();
                }
            });
        }
        int pageSize = Math.max(1, query.pageSize);
        int from = Math.min(found.size(), query.pageNum * pageSize);
        int to = Math.min(found.size(), from + pageSize);
        int pageCount = (found.size() + pageSize - 1) / pageSize;
        return new PoiResult(query, new ArrayList<PoiItem>(found.subList(from, to)), pageCount);
    }

    private static List<String[]> readPlaces() throws IOException {
        InputStream in = PoiSearch.class.getResourceAsStream("/pois.txt");
        if (in == null) {
            throw new IOException("pois.txt is not on the class path");
        }
        List<String[]> places = new ArrayList<String[]>();
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                String[] fields = line.trim().split("\\|");
                if (!line.startsWith("#") && fields.length == 6) {
                    places.add(fields);
                }
            }
        } finally {
            reader.close();
        }
        return places;
    }
}
