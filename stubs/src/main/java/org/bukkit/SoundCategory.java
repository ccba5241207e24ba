// Stand-in for the Paper server API: the sound category the plug-in uses.
package org.bukkit;

public enum SoundCategory {
    PLAYERS
}
