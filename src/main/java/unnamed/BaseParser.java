/*
 * Base class for JSON response parsers: parse returns null unless overridden. parseHead copies
 * error_code and error_msg into a BaseRes, using 0 and a single space when a field is absent. A
 * field of the wrong type is logged and leaves the remaining fields unset, and a null entity is
 * skipped.
 */
package unnamed;

import com.renvevan.qfgj.comm.BaseRes;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseParser {
    public Object parse(JSONObject jsonObject) {
        return null;
    }

    public void parseHead(JSONObject jsonObject, BaseRes entity) {
        if(entity != null) {
            try {
                if(jsonObject.has("error_code")) {
                    entity.error_code = jsonObject.getInt("error_code");
                } else {
                    entity.error_code = 0;
                }

                if(jsonObject.has("error_msg")) {
                    entity.error_msg = jsonObject.getString("error_msg");
                } else {
                    entity.error_msg = " ";
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
