// Stand-in for the Paper server API: an online player. An op has every permission, others those
// that plugin.yml gives by default. A shown dialog is printed and kept until a button is pressed.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.Sound;
import org.bukkit.SoundCategory;
import org.bukkit.command.CommandSender;

import io.papermc.paper.dialog.Dialog;
import io.papermc.paper.registry.data.dialog.ActionButton;
import net.kyori.adventure.dialog.DialogLike;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

public class Player extends CommandSender {
    private final String name;
    private final UUID uniqueId;
    private final boolean op;
    private final Location location = new Location();
    private volatile boolean online = true;
    private volatile Dialog dialog;

    public Player(Server server, String name, boolean op) {
        super(server);
        this.name = name;
        this.op = op;
        this.uniqueId = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public String getName() {
        return name;
    }

    public UUID getUniqueId() {
        return uniqueId;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    @Override
    public boolean hasPermission(String permission) {
        // An op passes every check here, even one whose plugin.yml default is false, which Paper
        // denies to ops.
        return op || server.getDefaultPermissions().contains(permission);
    }

    public Location getLocation() {
        return location;
    }

    /**
     * Nothing plays: location, category, volume and pitch are ignored, and only the sound's name
     * is printed.
     */
    public void playSound(Location location, Sound sound, SoundCategory category, float volume, float pitch) {
        server.print(name, "(sound " + sound + ")");
    }

    @Override
    public void showDialog(DialogLike dialogLike) {
        Dialog shown = (Dialog) dialogLike;
        this.dialog = shown;
        StringBuilder sb = new StringBuilder("== " + plain(shown.base().title()) + " ==");
        shown.base().body().forEach(b -> sb.append('\n').append(plain(b.contents())));
        List<ActionButton> buttons = shown.type().buttons();
        for (int i = 0; i < buttons.size(); i++) sb.append("\n[").append(i + 1).append("] ").append(plain(buttons.get(i).label()));
        server.print(name, sb.toString());
    }

    @Override
    public void closeDialog() {
        dialog = null;
        server.print(name, "(dialog closed)");
    }

    /** The dialog on this player's screen, or null. */
    public Dialog getDialog() {
        return dialog;
    }

    /** Presses button n (from 1) of the dialog shown, as a click on the server thread. */
    public void clickButton(int n) {
        Dialog shown = dialog;
        if (shown == null || n < 1 || n > shown.type().buttons().size()) {
            server.print(name, "(no button " + n + ")");
            return;
        }
        server.callOnMain(() -> {
            // The response is passed as null here, where Paper hands the callback the dialog's
            // submitted values.
            shown.type().buttons().get(n - 1).action().callback().accept(null, this);
            return null;
        });
    }

    private static String plain(net.kyori.adventure.text.Component component) {
        return PlainTextComponentSerializer.plainText().serialize(component);
    }
}
