package cat.playful.sounds.events;

public class EventSearchViewExpanded {

    /**
     * True when the search field has just opened, false when it has closed.
     */
    private boolean isExpanded;

    public EventSearchViewExpanded(boolean isExpanded) {
        this.isExpanded = isExpanded;
    }

    public boolean isExpanded() {
        return isExpanded;
    }
}
