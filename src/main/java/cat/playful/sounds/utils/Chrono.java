/*
 * Records a nanosecond start time from System.nanoTime whenever an instance is created.
 */
package cat.playful.sounds.utils;

public class Chrono {

    private Long startTime = System.nanoTime();

    public void print(String message) {
    }
}
