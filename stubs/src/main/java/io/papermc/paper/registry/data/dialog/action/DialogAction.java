// Stand-in for the Paper server API: the action of a dialog button.
package io.papermc.paper.registry.data.dialog.action;

import net.kyori.adventure.text.event.ClickCallback;

public record DialogAction(DialogActionCallback callback, ClickCallback.Options options) {

    public static DialogAction customClick(DialogActionCallback callback, ClickCallback.Options options) {
        return new DialogAction(callback, options);
    }
}
