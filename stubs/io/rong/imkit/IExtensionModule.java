// Stand-in for Rong Cloud IMKit's IExtensionModule: a module adding plugins/emoticons to the input bar.
package io.rong.imkit;

import java.util.List;

import io.rong.imlib.model.Conversation;

public interface IExtensionModule {
    List getPluginModules(Conversation.ConversationType type);

    List getEmoticonTabs();
}
