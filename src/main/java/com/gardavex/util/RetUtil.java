/*
 * Parses JSON text with org.json and turns the checked JSONException into an unchecked
 * RuntimeException carrying only its message, so callers never get null back.
 */
package com.gardavex.util;

import org.json.JSONException;
import org.json.JSONObject;

public class RetUtil
{
    public static JSONObject str2Json(String jsonStr)
    {
        JSONObject result = null;
        try
        {
            result = new JSONObject(jsonStr);
        } catch (JSONException e)
        {
            e.printStackTrace();
            throw new RuntimeException(e.getMessage());
        }
        return result;
    }
}
