package cat.playful.sounds.events;

/**
 * Asks the main screen to close its open search field.
 */
public class EventCloseActionView {
}
