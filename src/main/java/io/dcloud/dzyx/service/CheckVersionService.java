/*
 * Handles the version-check library's response from a manual check. When "s" is 1, it opens the
 * update dialog if "m" is 1 and otherwise shows a short toast. Any other "s" value gives the user
 * no feedback.
 */
package io.dcloud.dzyx.service;

import android.widget.Toast;

import com.allenliu.versionchecklib.core.AVersionService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 关于页“检查更新”：解析 mySetAction_checkVesion 的返回，
 * 有新版本（m=1）时弹出更新对话框，已是最新（m=0）时提示。
 */
public class CheckVersionService extends AVersionService {

    @Override
    public void onResponses(AVersionService service, String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.getInt("s") == 1) {
                if (jsonObject.getInt("m") == 1) {
                    //有新版本
                    service.showVersionDialog(jsonObject.getString("url"), "检测到新版本", jsonObject.getString("content"));
                } else {
                    // Any value of m other than 1 reaches this toast, not only 0.
                    Toast.makeText(getApplicationContext(), "已是最新版本", Toast.LENGTH_SHORT).show();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
