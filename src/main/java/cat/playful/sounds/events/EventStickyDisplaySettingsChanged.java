package cat.playful.sounds.events;

/**
 * Posted sticky when a display setting changes, so sound lists that register later still lay
 * themselves out again.
 */
public class EventStickyDisplaySettingsChanged {
}
