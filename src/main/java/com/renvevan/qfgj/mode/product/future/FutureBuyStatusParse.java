/*
 * Reads a FutureBuyStatus from the first top-level key, other than error_code and error_msg, whose
 * value is an object holding integer process, state and detail. If no key qualifies, it returns
 * the base parser's result.
 */
package com.renvevan.qfgj.mode.product.future;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.BaseParser;

public class FutureBuyStatusParse extends BaseParser {
    @Override
    public Object parse(JSONObject responseJSONObject) {
        FutureBuyStatus futureBuyStatus = new FutureBuyStatus();
        Iterator<String> iterator = responseJSONObject.keys();
        String key;
        JSONObject itemJSONObject;
        while (iterator.hasNext()) {
            key = iterator.next();
            if (key.equals("error_code") || key.equals("error_msg")) {
                continue;
            }
            // A key whose value is not an object, or that lacks one of the three integers, is
            // skipped. Fields set before the failure stay on the object until the next successful
            // key overwrites them.
            try {
                // 只获取第一条数据
                itemJSONObject = responseJSONObject.getJSONObject(key);
                if (itemJSONObject != null) {
                    futureBuyStatus.process = itemJSONObject.getInt("process");
                    futureBuyStatus.state = itemJSONObject.getInt("state");
                    futureBuyStatus.detail = itemJSONObject.getInt("detail");
                }

            } catch (JSONException e) {
                e.printStackTrace();
                continue;
            }
            return futureBuyStatus;
        }
        return super.parse(responseJSONObject);
    }
}
