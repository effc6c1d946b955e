/*
 * Converts between JSON and model objects through one lazily created Gson shared by every
 * synchronized method. parse reads the whole object as a BasicModel, then reparses its data member
 * as subClazz and stores it. convert maps one model to another class by a JSON round trip.
 */
package jp.selnedor.video.android.utils;

import com.google.gson.Gson;

import jp.selnedor.video.android.models.BasicModel;
import jp.selnedor.video.android.models.DataModel;

import org.json.JSONException;
import org.json.JSONObject;

public class GsUtil {

    private static Gson gson = null;

    private synchronized static Gson gson() {
        if (gson == null) {
            gson = new Gson();
        }
        return gson;
    }

    public synchronized static Object convert(DataModel datamodel, Class<?> clzz) {
        return gson().fromJson(gson().toJson(datamodel), clzz);
    }


    public synchronized static BasicModel parse(JSONObject msgs, Class<?> subClazz) {
        BasicModel model = gson().fromJson(msgs.toString(), BasicModel.class);

        JSONObject json;

        try {
            json = msgs.getJSONObject("data");
            DataModel data = (DataModel) gson().fromJson(json.toString(), subClazz);
            model.setData(data);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return model;
    }

    public synchronized static Object parseToClazz(JSONObject msgs, Class<?> clzz) {
        return gson().fromJson(msgs.toString(), clzz);
    }


    public synchronized static JSONObject toJson(Object msgs) {
        JSONObject json = null;
        try {
            json = new JSONObject(gson().toJson(msgs));
        } catch (JSONException ex) {
            ex.printStackTrace();
            json = new JSONObject();
        }
        return json;
    }

}
