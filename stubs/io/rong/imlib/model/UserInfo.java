// Stand-in for Rong Cloud IMLib's UserInfo: id, name and portrait of a chat user.
// Nothing reads them back here (no chat server to show them to).
package io.rong.imlib.model;

import android.net.Uri;

public class UserInfo {

    public UserInfo(String userId, String name, Uri portraitUri) {
    }
}
