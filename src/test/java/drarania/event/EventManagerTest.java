/*
 * Checks that EventManager lets a listener remove itself from inside onChange without skipping the
 * others. The first event reaches both listeners in the order they were added, the second reaches
 * only the remaining one, and after clearAll none are notified.
 */
package drarania.event;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class EventManagerTest {

    @Test
    void aListenerMayRemoveItselfInOnChangeAndTheOthersAreStillNotified() {
        EventManager manager = new EventManager();
        List<String> seen = new ArrayList<String>();
        manager.addListener(new ChangeListener() {
            public void onChange(ChangeEvent ev) {
                seen.add("once " + ev.getSource());
                // The removal happens in the middle of notifyListeners, while the second listener
                // has not yet been called for this event.
                manager.removeListener(this);
            }
        });
        manager.addListener(new ChangeListener() {
            public void onChange(ChangeEvent ev) {
                seen.add("always " + ev.getSource());
            }
        });

        manager.notifyListeners(new ChangeEvent("connecting"));
        manager.notifyListeners(new ChangeEvent("connected"));
        manager.clearAll();
        manager.notifyListeners(new ChangeEvent("disconnected"));

        // "once" precedes "always" for the first event, so listeners run in the order added;
        // "disconnected" is absent because clearAll removed everyone.
        assertEquals(List.of("once connecting", "always connecting", "always connected"), seen);
    }
}
