package com.jalrenor.utils;

import org.json.JSONObject;

import java.util.Map;

/**
 * Turns the field map a MapCallback fills into stored text: a JSON object.
 */
public class MapSerializer {

    public static String serialize(Map<String, Object> map) {
        return new JSONObject(map).toString();
    }
}
