/*
 * Uploads one evidence photo for AddCarEvidenceActivity and moves its step sequence forward. index
 * is one-based: the description comes from photoTypeNames[index - 1], the text order id is index
 * itself, and the file path is photo.value. On status "0000" the first data entry becomes the key
 * of photoInfos.get(index), and sendStepMessage(index + 1) starts the next step. Every failure
 * path sends an empty message -1 to messageHandler.
 */
package com.vellarex.calf;

import android.util.Log;

import com.vellarex.calf.model.Option;
import com.vellarex.calf.util.HttpUploader;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class EvidencePhotoUploadThread extends Thread {

    final AddCarEvidenceActivity activity;

    private final Option photo;
    private final int index;

    EvidencePhotoUploadThread(AddCarEvidenceActivity activity, int index, Option photo) {
        this.activity = activity;
        this.index = index;
        this.photo = photo;
    }

    public void run() {
        try {
            Map<String, String> textMap = new HashMap<String, String>();
            textMap.put("photo_desc", activity.photoTypeNames[index - 1]);
            String _order_id = String.valueOf(index);
            textMap.put("_order_id", _order_id);

            Log.d("newinfo", "___________" + textMap.toString());
            String result = HttpUploader.uploadFile(textMap, photo.value,
                                                    ServerConfig.accessoryUploadUrl);
            Log.i("result", result);
            JSONObject resultJson = new JSONObject(result);
            if (resultJson.has("statusCode")) {
                String resultCode = resultJson.getString("statusCode");
                if (resultCode.equals("0000")) {
                    JSONArray array = resultJson.getJSONArray("data");
                    // photoInfos is indexed by index directly, while photoTypeNames uses index -
                    // 1. For index 1 that means photoTypeNames[0], photoInfos.get(1), then step 2.
                    Option info = (Option) activity.photoInfos.get(index);
                    info.key = array.get(0).toString();
                    activity.sendStepMessage(index + 1);
                } else activity.messageHandler.sendEmptyMessage(-1);
            } else activity.messageHandler.sendEmptyMessage(-1);
        } catch (JSONException e) {
            activity.messageHandler.sendEmptyMessage(-1);
            e.printStackTrace();
        }
    }
}
