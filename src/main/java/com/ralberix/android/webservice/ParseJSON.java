package com.ralberix.android.webservice;

import com.ralberix.android.model.MapDefinition;
import com.ralberix.android.model.gsonadapters.MapDefinitionAdapter;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * Gson set up as Model reads venues.json: server dates and polymorphic map definitions.
 */
public class ParseJSON {

    private static final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss")
            .registerTypeAdapter(MapDefinition.class, new MapDefinitionAdapter())
            .create();

    /**
     * Returns null for empty or malformed JSON.
     */
    public static <T> T parseObject(String json, Class<T> type) {
        try {
            return gson.fromJson(json, type);
        } catch (JsonParseException e) {
            return null;
        }
    }

    /**
     * Returns a mutable ArrayList, or null for empty or malformed JSON.
     */
    public static <T> List<T> parseList(String json, Class<T> type) {
        try {
            return gson.fromJson(json, TypeToken.getParameterized(ArrayList.class, type).getType());
        } catch (JsonParseException e) {
            return null;
        }
    }

    public static String toJson(Object object) {
        return gson.toJson(object);
    }
}
