// Stand-in for the Paper server API: base of the events the host fires.
package org.bukkit.event;

public abstract class Event {
}
