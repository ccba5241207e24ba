// Stand-in for the Paper server API: where a player stands (the host has no world, so it is empty).
package org.bukkit;

public class Location {
}
