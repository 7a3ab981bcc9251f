/*
 * Extension module for the chat input area that offers only an image plugin for every conversation
 * type. It builds a new single-item list on each call, and emoticon tabs stay the default ones.
 */
package io.dcloud.dzyx.view;

import io.rong.imkit.DefaultExtensionModule;
import io.rong.imkit.plugin.ImagePlugin;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.List;

/**
 * 只需要图片插件
 */
public class ImageExtensionModule extends DefaultExtensionModule {

    @Override
    public List getPluginModules(Conversation.ConversationType type) {
        List pluginModules = new ArrayList();
        //只需要图片插件
        pluginModules.add(new ImagePlugin());
        return pluginModules;
    }


    //当需要自定义表情时，此方法返回 List<EmoticonTab> 类型表情的列表
    @Override
    public List getEmoticonTabs() {
        return super.getEmoticonTabs();
    }

}
