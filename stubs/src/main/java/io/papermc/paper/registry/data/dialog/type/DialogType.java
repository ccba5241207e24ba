// Stand-in for the Paper server API: the buttons of a dialog, in the order they are shown.
package io.papermc.paper.registry.data.dialog.type;

import java.util.List;

import io.papermc.paper.registry.data.dialog.ActionButton;

public record DialogType(List<ActionButton> buttons, int columns) {

    public static DialogType confirmation(ActionButton yesButton, ActionButton noButton) {
        // Paper returns a separate confirmation type holding yes and no buttons, not a column
        // list.
        return new DialogType(List.of(yesButton, noButton), 2);
    }

    public static MultiActionBuilder multiAction(List<ActionButton> actions) {
        return new MultiActionBuilder(actions);
    }

    public static final class MultiActionBuilder {
        private final List<ActionButton> actions;
        private int columns = 2;

        private MultiActionBuilder(List<ActionButton> actions) {
            this.actions = List.copyOf(actions);
        }

        public MultiActionBuilder columns(int columns) {
            this.columns = columns;
            return this;
        }

        public DialogType build() {
            return new DialogType(actions, columns);
        }
    }
}
