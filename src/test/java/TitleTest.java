/*
 * Drives the title menu by keys through Phone and checks the selected item, the sound flag and the
 * pages that open over the board. All the tests share the one MIDlet that Phone.start runs, so
 * each test first selects its item from wherever the last test left off.
 */
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The title menu: 3 play, 4 and 5 sound off and on, 6 ranking, 7 instructions, 8 exit.
 */
public class TitleTest {

    static Solitario midlet;

    @BeforeClass
    public static void start() {
        midlet = Phone.start();
        assertTrue(midlet.board.onMenu && midlet.board.menuActive);
    }

    @Test
    public void leftAndRightStepThroughTheItems() {
        Phone.select(3);
        // With sound on, RIGHT skips item 4 and wraps from 8 back to 3.
        for (int item : new int[] {5, 6, 7, 8, 3}) {
            Phone.press(Phone.RIGHT);
            assertEquals(item, Phone.item());
        }
        for (int item : new int[] {8, 7, 6, 5, 3}) {
            Phone.press(Phone.LEFT);
            assertEquals(item, Phone.item());
        }
    }

    @Test
    public void soundButtonTurnsTheMusicOffAndOn() {
        Phone.select(5);
        Phone.press(Phone.FIRE);
        assertFalse(midlet.soundEnabled);
        // The sound button's item number follows the sound state: 4 while sound is off and 5 while
        // it is on.
        assertEquals(4, Phone.item());
        Phone.press(Phone.FIRE);
        assertTrue(midlet.soundEnabled);
        assertEquals(5, Phone.item());
    }

    @Test
    public void rankingAndInstructionPagesOpenAndClose() {
        Phone.select(6);
        Phone.press(Phone.FIRE);
        assertSame(Phone.menu(), Phone.shown());
        assertTrue(Phone.menu().rankingShown);
        Phone.press(Phone.MENU);
        assertSame(midlet.board, Phone.shown());

        Phone.select(7);
        Phone.press(Phone.FIRE);
        assertTrue(Phone.menu().instructionsShown);
        // DOWN steps through instruction pages 2 and 3, then wraps to page 1.
        for (int page : new int[] {2, 3, 1}) {
            Phone.press(Phone.DOWN);
            assertEquals(page, Phone.menu().instructionPage);
        }
        Phone.press(Phone.MENU);
        assertSame(midlet.board, Phone.shown());
        assertEquals(7, Phone.item());
    }
}
