// Stand-in for the Paper server API: keeps a plug-in's lifecycle handlers until the host fires them.
package io.papermc.paper.plugin.lifecycle.event;

import java.util.ArrayList;
import java.util.List;

import io.papermc.paper.plugin.lifecycle.event.handler.LifecycleEventHandler;
import io.papermc.paper.plugin.lifecycle.event.types.LifecycleEventType;

public class LifecycleEventManager {
    private record Entry(LifecycleEventType<?> type, LifecycleEventHandler<?> handler) {
    }

    private final List<Entry> handlers = new ArrayList<>();

    public <E> void registerEventHandler(LifecycleEventType<E> eventType, LifecycleEventHandler<? super E> handler) {
        handlers.add(new Entry(eventType, handler));
    }

    @SuppressWarnings("unchecked")
    public <E> void fire(LifecycleEventType<E> eventType, E event) {
        for (Entry entry : handlers) {
            if (entry.type == eventType) ((LifecycleEventHandler<E>) entry.handler).run(event);
        }
    }
}
