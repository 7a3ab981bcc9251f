// Stand-in for lidong PhotoPicker's SelectModel: pick one image or several.
package com.lidong.photopicker;

public enum SelectModel {
    SINGLE, MULTI
}
