package unnamed;

import com.google.gson.Gson;
import com.renvevan.qfgj.product.sfundb.assist.SfundbInfoRequest;

import org.json.JSONObject;

/**
 * Reads the fund list reply (group_list and childer_list) into a SfundbInfoRequest.
 */
public class JsonRequestParser extends BaseParser {
    @Override
    public Object parse(JSONObject jsonObject) {
        // Gson reads the body fields; parseHead is then applied to the same JSON and to this
        // result.
        SfundbInfoRequest request = new Gson().fromJson(jsonObject.toString(), SfundbInfoRequest.class);
        parseHead(jsonObject, request);
        return request;
    }
}
