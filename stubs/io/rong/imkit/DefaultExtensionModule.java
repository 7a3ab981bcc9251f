// Stand-in for Rong Cloud IMKit's DefaultExtensionModule: image plugin, no emoticon tabs.
package io.rong.imkit;

import java.util.ArrayList;
import java.util.List;

import io.rong.imkit.plugin.ImagePlugin;
import io.rong.imlib.model.Conversation;

public class DefaultExtensionModule implements IExtensionModule {

    @Override
    public List getPluginModules(Conversation.ConversationType type) {
        List plugins = new ArrayList();
        plugins.add(new ImagePlugin());
        return plugins;
    }

    @Override
    public List getEmoticonTabs() {
        return new ArrayList();
    }
}
