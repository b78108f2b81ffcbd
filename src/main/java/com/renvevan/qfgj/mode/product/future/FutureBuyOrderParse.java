package com.renvevan.qfgj.mode.product.future;

import org.json.JSONObject;

import unnamed.BaseParser;

/**
 * Parses only the head of a buy order response.
 */
public class FutureBuyOrderParse extends BaseParser {
    @Override
    public Object parse(JSONObject responseJSONObject) {
        FutureBuyOrder futureBuyOrder = new FutureBuyOrder();
        parseHead(responseJSONObject, futureBuyOrder);
        // Only the head is parsed, so p_id is never filled by this parser.
        return futureBuyOrder;
    }
}
