/*
 * Turns an agreement-signing response into a SignAgreement holding one SignResult per top-level
 * key and a count of failed signings. Each key's object supplies result and agreement_id, with
 * optional error_code and error_msg. Any JSON error abandons the list and returns the base
 * parser's result.
 */
package com.renvevan.qfgj.mode.product.comm;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.BaseParser;

public class SignAgreementParse extends BaseParser {

    @Override
    public Object parse(JSONObject responseJSONObject) {
        SignAgreement o = new SignAgreement();
        o.signResult = new ArrayList<SignAgreement.SignResult>();
        // -1 marks a response with no keys at all; otherwise counting starts from 0.
        o.sign_fail = -1;
        try {
            Iterator<?> iterator = responseJSONObject.keys();
            if(iterator.hasNext()){
                o.sign_fail = 0;
            }
            while (iterator.hasNext()) {
                SignAgreement.SignResult signResult = new SignAgreement.SignResult();
                // Throws when a key's value is not an object, which also discards every SignResult
                // already added.
                JSONObject jsonObject2 = responseJSONObject.getJSONObject((String) iterator
                        .next());
                if (jsonObject2 != null) {
                    signResult.result = jsonObject2.getString("result");
                    // Any result other than Y, ignoring case, counts as a failure: results Y, n
                    // and F give sign_fail 2.
                    if(!"Y".equalsIgnoreCase(signResult.result)){
                        o.sign_fail = o.sign_fail +1;
                    }
                    signResult.agreement_id = jsonObject2.getString("agreement_id");
                    // Absent error fields get the defaults 0 and a single space, so callers always
                    // find non-null values here.
                    if(jsonObject2.has("error_code")){
                        signResult.error_code = jsonObject2.getInt("error_code");
                    }else{
                        signResult.error_code = 0;
                    }
                    if(jsonObject2.has("error_msg")){
                        signResult.error_msg = jsonObject2.getString("error_msg");
                    }else{
                        signResult.error_msg = " ";
                    }
                }
                o.signResult.add(signResult);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            return super.parse(responseJSONObject);
        }
        return o;
    }

}
