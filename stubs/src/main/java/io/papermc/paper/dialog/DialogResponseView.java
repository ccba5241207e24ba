// Stand-in for the Paper server API: the inputs of a dialog when a button is pressed (the
// plug-in's dialogs have none).
package io.papermc.paper.dialog;

public interface DialogResponseView {
}
