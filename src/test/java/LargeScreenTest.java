import javax.microedition.lcdui.Image;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * The table and the menu bar on a phone with a larger screen than the usual 176 by 220.
 */
public class LargeScreenTest {

    @Test(timeout = 60000)
    public void theTableAndTheMenuBarWorkOn240By320() throws Exception {
        Solitario midlet = Phone.start("--resizableDevice", "240", "320");
        Phone.deal();
        // The board fills the whole 320-pixel height.
        assertEquals(320, midlet.board.getHeight());
        // The menu button at the bottom left comes from the board's background
        Image screen = Image.createImage(240, 320);
        midlet.board.paint(screen.getGraphics());
        int[] shown = new int[1];
        int[] button = new int[1];
        // Pixel (4, 307) must equal pixel (2, 2) of the image, which holds when it is drawn at x
        // 2, 15 px above the bottom edge.
        screen.getRGB(shown, 0, 1, 4, 320 - 13, 1, 1);
        Image.createImage("/back_menu.png").getRGB(button, 0, 1, 2, 2, 1, 1);
        assertEquals(button[0], shown[0]);
        Phone.press(Phone.MENU);
        Phone.press(Phone.RIGHT);
        // On this screen RIGHT from the first item gives 2, and LEFT then gives 3.
        assertEquals(2, Phone.item());
        Phone.press(Phone.LEFT);
        assertEquals(3, Phone.item());
    }
}
