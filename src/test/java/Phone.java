import java.lang.reflect.Field;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Runs the MIDlet in MicroEmulator, once per test JVM, and presses its keys as the phone does.
 */
final class Phone {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, MENU = -7;

    static Solitario midlet;

    // Options for the emulator, such as a screen size, come before the MIDlet's name
    static Solitario start(String... options) {
        // Only the first call starts the emulator; later options are ignored, so a test that needs
        // other options or ends the MIDlet runs in its own JVM.
        if (midlet == null) {
            String[] args = new String[options.length + 2];
            System.arraycopy(options, 0, args, 0, options.length);
            // The MIDlet's class name must come last, after every option.
            args[options.length] = "--usesystemclassloader";
            args[options.length + 1] = "Solitario";
            Headless.main(args);
            midlet = (Solitario) MIDletBridge.getCurrentMIDlet();
        }
        return midlet;
    }

    static Displayable shown() {
        return Display.getDisplay(midlet).getCurrent();
    }

    static MenuCanvas menu() {
        return (MenuCanvas) field(midlet, "menu");
    }

    // Each key goes to the screen shown; the menu bar takes keys once it has slid up
    static void press(int... keys) {
        for (int key : keys) {
            if (shown() == menu()) {
                // Waits up to 100 times 20 ms, 2 s in all, until the bar is ready and has risen at
                // least 40 px above the bottom, unless it is an overlay.
                for (int i = 0; i < 100 && !menu().overlayMode
                        && (!menu().ready || menu().menuY > menu().getHeight() - 40); i++) {
                    sleep(20);
                }
                menu().keyPressed(key);
            } else {
                midlet.board.keyPressed(key);
            }
            // The phone shows a new screen once its event queue gets to it
            CountDownLatch handled = new CountDownLatch(1);
            Display.getDisplay(midlet).callSerially(handled::countDown);
            try {
                assertTrue(handled.await(5, TimeUnit.SECONDS));
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    // The item selected on the menu bar, when it is shown, else on the title
    static int item() {
        // The board's menuState is not public, so it is read by reflection.
        return shown() == menu() ? menu().menuState : (Integer) field(midlet.board, "menuState");
    }

    // Presses RIGHT on the title or the menu bar until the item is selected
    static void select(int item) {
        // Six presses are enough to go round the five items of either the title or the menu bar.
        for (int i = 0; i < 6 && item() != item; i++) {
            press(RIGHT);
        }
        assertEquals(item, item());
    }

    // A fresh table: play and the first theme from the title, else a new game
    static void deal() {
        if (midlet.board.onMenu) {
            // Play on the title, then FIRE again for the first theme.
            select(3);
            press(FIRE, FIRE);
        } else {
            midlet.score = 0;
            midlet.restartGame();
        }
        assertFalse(midlet.board.onMenu);
    }

    static Vector piles() {
        return (Vector) field(midlet.board, "piles");
    }

    static Pile pile(int i) {
        return (Pile) piles().elementAt(i);
    }

    // Moves a card to place i of pile p, swapping it with the card there; each place keeps its face
    static void put(int p, int i, int suit, int rank) {
        for (int q = 0; q < 13; q++) {
            Vector from = pile(q).cards;
            for (int j = 0; j < from.size(); j++) {
                Card card = (Card) from.elementAt(j);
                if (card.suit == suit && card.rank == rank) {
                    // Both cards swap faces as well as places, so each place keeps its face and
                    // the deck stays whole; a card that is not found changes nothing.
                    Card other = (Card) pile(p).cards.elementAt(i);
                    boolean up = other.faceUp;
                    other.faceUp = card.faceUp;
                    card.faceUp = up;
                    from.setElementAt(other, j);
                    pile(p).cards.setElementAt(card, i);
                    return;
                }
            }
        }
    }

    // The table holds the 52 cards, each once
    static void assertFullDeck() {
        boolean[] seen = new boolean[52];
        int count = 0;
        for (int p = 0; p < piles().size(); p++) {
            for (int i = 0; i < pile(p).cards.size(); i++) {
                Card card = (Card) pile(p).cards.elementAt(i);
                // One slot per card, such as the king of spades at 3*13+13-1 = 51.
                assertFalse(seen[card.suit * 13 + card.rank - 1]);
                seen[card.suit * 13 + card.rank - 1] = true;
                count++;
            }
        }
        assertEquals(52, count);
    }

    static void assertCard(int suit, int rank, Object card) {
        // Suit and rank are compared as one number, so the failure message shows both cards.
        assertEquals(suit * 13 + rank, ((Card) card).suit * 13 + ((Card) card).rank);
        assertTrue(((Card) card).faceUp);
    }

    static Object field(Object owner, String name) {
        try {
            Field f = owner.getClass().getDeclaredField(name);
            // Needed to read the private fields of the MIDlet and the board.
            f.setAccessible(true);
            return f.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
