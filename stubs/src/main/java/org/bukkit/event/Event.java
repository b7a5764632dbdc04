/* Stand-in for the server API, not the real one. */
package org.bukkit.event;

// The real API keeps the cancelled flag in Cancellable; here every event carries it.
public abstract class Event {
  private boolean cancelled;

  public boolean isCancelled() {
    return cancelled;
  }

  public void setCancelled(boolean cancel) {
    cancelled = cancel;
  }
}
