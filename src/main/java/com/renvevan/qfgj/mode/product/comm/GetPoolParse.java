/*
 * Builds a GetPool from a pool response. parseHead is applied first, then stock_code and
 * stock_name are copied from each object-valued top-level key into a single PoolInfo. Any read
 * failure drops the partly built result and returns the base parser's result instead.
 */
package com.renvevan.qfgj.mode.product.comm;

import com.renvevan.qfgj.product.comm.PoolInfo;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.BaseParser;

public class GetPoolParse extends BaseParser {
    @Override
    public Object parse(JSONObject responseJSONObject) {
        GetPool getPool = new GetPool();
        getPool.poolInfo = new PoolInfo();
        parseHead(responseJSONObject, getPool);
        Iterator<?> iterator = responseJSONObject.keys();
        try {
            while (iterator.hasNext()) {
                // getJSONObject throws when a key's value is not a JSON object, which sends the
                // whole parse to the fallback below.
                JSONObject itemJsonObject = responseJSONObject.getJSONObject((String) iterator
                        .next());
                if (itemJsonObject != null) {
                    // Every item writes into the same PoolInfo, so only the last item visited
                    // remains; a missing stock_code or stock_name throws.
                    getPool.poolInfo.stock_code = itemJsonObject.getString("stock_code");
                    getPool.poolInfo.stock_name = itemJsonObject.getString("stock_name");
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
            return super.parse(responseJSONObject);
        }
        return getPool;
    }

}
