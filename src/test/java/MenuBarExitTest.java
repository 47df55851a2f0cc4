import org.junit.Test;

import org.microemu.MIDletBridge;

import static org.junit.Assert.assertNull;

/**
 * Exit on the menu bar over a game ends the MIDlet.
 */
public class MenuBarExitTest {

    @Test
    public void exitOnTheMenuBarEndsTheMidlet() {
        Solitario midlet = Phone.start();
        Phone.deal();
        Phone.press(Phone.MENU);
        Phone.select(4);
        // Pressed directly rather than through Phone.press, which afterwards waits on the
        // display's queue.
        Phone.menu().keyPressed(Phone.FIRE);
        assertNull(MIDletBridge.getMIDletContext(midlet));
    }
}
