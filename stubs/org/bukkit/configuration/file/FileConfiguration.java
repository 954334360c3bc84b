// Stand-in for the Paper API's org.bukkit.configuration.file.FileConfiguration: a root section
// that is saved to and loaded from a file.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;

import org.bukkit.configuration.ConfigurationSection;

public abstract class FileConfiguration extends ConfigurationSection {

    public abstract void save(File file) throws IOException;
}
