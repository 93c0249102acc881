/*
 * Fetches the news feed text through TrainRssApi, parses it as JSON into GeneralUpdatesResponse
 * with one shared Gson instance, and hands back its update list.
 */
package com.cylevik.israeltrain.serverApi;

import com.google.gson.Gson;
import com.cylevik.israeltrain.models.GeneralUpdatesResponse;
import com.cylevik.israeltrain.models.UpdateInfo;

import java.util.Collections;
import java.util.List;

/**
 * Fetches the train news from the RSS server and parses them.
 */
public class LocalServer {
    private static Gson gson = new Gson();

    /**
     * Gives an empty list when parsing yields null, as when the feed call returned "" on a non-200
     * status, and gives null when any exception is thrown.
     */
    public static List<UpdateInfo> getTrainNews() {
        try {
            String updates = TrainRssApi.getNewsRss();
            GeneralUpdatesResponse generalUpdatesResponse = gson.fromJson(updates, GeneralUpdatesResponse.class);
            if (generalUpdatesResponse != null) {
                return generalUpdatesResponse.getUpdateInfoList();
            } else {
                return Collections.emptyList();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
