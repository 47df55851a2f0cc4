import org.junit.Test;

import org.microemu.MIDletBridge;

import static org.junit.Assert.assertNull;

/**
 * Exit on the title menu ends the MIDlet. Ending it leaves nothing to test, so this class runs
 * in a JVM of its own, as MenuBarExitTest does.
 */
public class ExitTest {

    @Test
    public void exitOnTheTitleEndsTheMidlet() {
        Solitario midlet = Phone.start();
        Phone.select(8);
        midlet.board.keyPressed(Phone.FIRE);
        // Here a null context means the MIDlet has ended.
        assertNull(MIDletBridge.getMIDletContext(midlet));
    }
}
