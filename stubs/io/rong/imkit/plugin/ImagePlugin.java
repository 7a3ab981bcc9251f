// Stand-in for Rong Cloud IMKit's ImagePlugin: the "send picture" entry of the chat input bar.
package io.rong.imkit.plugin;

public class ImagePlugin {
}
