/*
 * Builds a FutureFeedBackStatus from a feedback response after reading its head fields. The map is
 * created only when the response has at least one key, and one Status is put for each object
 * value. A process, state or detail value that cannot be read as an integer throws, and the base
 * parser's result is returned instead.
 */
package com.renvevan.qfgj.mode.product.future;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.BaseParser;

/**
 * Collects every response key holding an object into status, with fields missing from an item left at 0.
 */
public class FutureFeedBackStatusParse extends BaseParser {
    @Override
    public Object parse(JSONObject responseJSONObject) {
        FutureFeedBackStatus o = new FutureFeedBackStatus();
        parseHead(responseJSONObject, o);
        Iterator<?> iterator = responseJSONObject.keys();
        // An empty response leaves status null, so code reading status needs a null check.
        if (iterator.hasNext()) {
            o.status = new HashMap<String, FutureFeedBackStatus.Status>();
        }
        try {
            while (iterator.hasNext()) {
                String key = (String) iterator.next();
                FutureFeedBackStatus.Status status = new FutureFeedBackStatus.Status();
                // Head fields such as error_code are not objects and are passed over.
                JSONObject jsonObject2 = responseJSONObject.optJSONObject(key);
                if (jsonObject2 != null) {
                    if (jsonObject2.has("process")) {
                        // getInt accepts numeric strings such as "3" but throws on text such as
                        // "abc", abandoning the map built so far.
                        status.process = jsonObject2.getInt("process");
                    }
                    if (jsonObject2.has("state")) {
                        status.state = jsonObject2.getInt("state");
                    }
                    if (jsonObject2.has("detail")) {
                        status.detail = jsonObject2.getInt("detail");
                    }
                    // A JSONObject holds each key once, so each key yields at most one map entry.
                    o.status.put(key, status);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
            return super.parse(responseJSONObject);
        }
        return o;
    }
}
