// Stand-in for the Bukkit 1.8.8 API (not the real one): hands each event to the @EventHandler methods that take its class.
package org.bukkit.plugin;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {
	private final List<Listener> listeners = new ArrayList<>();
	private final List<Method> handlers = new ArrayList<>();

	public void registerEvents(Listener listener, JavaPlugin plugin) {
		for (Method method : listener.getClass().getMethods())
			if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1) {
				listeners.add(listener);
				handlers.add(method);
			}
	}

	public void callEvent(Object event) {
		// Handlers run in registration order with no EventPriority, unlike Bukkit, which orders
		// them by priority.
		for (int i = 0; i < handlers.size(); i++)
			if (handlers.get(i).getParameterTypes()[0] == event.getClass())
				try {
					handlers.get(i).invoke(listeners.get(i), event);
				} catch (ReflectiveOperationException e) {
					System.out.println("Could not pass " + event.getClass().getSimpleName() + ": " + e.getCause());
				}
	}
}
