// Stand-in for the Paper server API: a configuration loaded from a file.
package org.bukkit.configuration.file;

import org.bukkit.configuration.ConfigurationSection;

public abstract class FileConfiguration extends ConfigurationSection {
}
