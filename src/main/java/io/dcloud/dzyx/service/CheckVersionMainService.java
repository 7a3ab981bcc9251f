/*
 * Handles the version-check library's response at startup. It opens the update dialog with the
 * server's url and content only when both "s" and "m" are 1, and stays silent in every other case.
 */
package io.dcloud.dzyx.service;

import com.allenliu.versionchecklib.core.AVersionService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主界面启动时的版本检查：解析 mySetAction_checkVesion 的返回，
 * 只有新版本（m=1）时弹出更新对话框，已是最新时不提示。
 */
public class CheckVersionMainService extends AVersionService {

    @Override
    public void onResponses(AVersionService service, String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.getInt("s") == 1 && jsonObject.getInt("m") == 1) {
                //有新版本
                service.showVersionDialog(jsonObject.getString("url"), "检测到新版本", jsonObject.getString("content"));
            }
        } catch (JSONException e) {
            // Malformed JSON or a missing field is only logged, so no dialog appears.
            e.printStackTrace();
        }
    }
}
