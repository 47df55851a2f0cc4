/*
 * A menu bar slides up over the solitaire board and lets the player scroll through a ring of
 * labels: sound on or off, ranking, instructions, exit and new game. The same canvas also draws a
 * full-screen page for the three instruction images or the ranking table when overlayMode is set.
 * Solitario starts a new thread on run() each time the menu opens; run raises the bar and sets
 * ready. From then on keyPressed drives the slide loops and the actions on the caller's thread.
 * paint draws from the shared fields, and hideMenu stores the ring position back into the midlet
 * so the next session resumes there.
 */
import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * Label codes used across the class are 0 and 1 for the two sound labels, then 2, 3, 4 and 6; code
 * 5 is only a drawSelector selector for the separator image and is never a menu state.
 */
public final class MenuCanvas extends GameCanvas implements Runnable {

    /**
     * Shared with the game: the menu reads soundEnabled, score and board from it, and reads and
     * writes the saved ring position there.
     */
    public Solitario midlet;

    /**
     * Static so the arrow images load once and are shared by every instance; each one stays null
     * if its resource fails to load.
     */
    public static Image blackRightImage;
    public static Image whiteRightImage;
    public static Image blackLeftImage;
    public static Image whiteLeftImage;

    /**
     * overlayMode picks the full-screen page over the bottom bar, and instructionsShown or
     * rankingShown then picks which page paint draws.
     */
    public boolean overlayMode, instructionsShown, rankingShown;
    public int menuX;
    /**
     * Top edge of the bar; getHeight() - 15 is the lowered position and run raises it to
     * getHeight() - 47.
     */
    public int menuY;
    /**
     * X of the center label's center; it rests at getWidth() / 2 and moves only during a slide.
     */
    public int slideX;
    /**
     * Counts steps of the current slide; paint shows the white arrow on odd counts, so the pressed
     * arrow blinks.
     */
    public int frameCounter;
    /**
     * menuState is the center label, previousState is drawn to its left and nextState to its
     * right.
     */
    public int menuState;
    public int previousState;
    public int nextState;
    /**
     * Instruction page 1, 2 or 3; paint shows page 3 for any other value.
     */
    public int instructionPage;
    /**
     * Repaint rectangle for the page-change animation; it starts as a zero-size box centered on
     * the screen and grows in animateTransition.
     */
    public int clipX;
    public int clipY;
    public int clipW;
    public int clipH;

    /**
     * Ten slots are allocated, but paint and the ranking code only use indices 1 to 6.
     */
    public String[] rankNames;
    public int[] rankScores;

    /**
     * Set by run once the bar is fully raised and cleared by hideMenu; until then keyPressed
     * ignores everything except the close keys.
     */
    public boolean ready = false;
    public boolean movingRight;
    public boolean movingLeft;
    /**
     * Lets paint draw the board once behind the bar after run's full repaint, so the later partial
     * repaints only redraw the bar.
     */
    public boolean boardNeedsPaint = false;
    public boolean transitioning = false;
    /**
     * Label strip loaded on first use by drawSelector, together with separatorImage.
     */
    public Image menuImage;
    public Image separatorImage;

    /**
     * Returns the cached image and loads it on the first call. On IOException the trace is printed
     * and null is returned, so the next call tries to load it again.
     */
    private static Image loadBlackRightImage() {
        if (blackRightImage == null) {
            try {
                blackRightImage = Image.createImage("/der_negra.png");
            } catch (IOException err) {
                err.printStackTrace();
            }
        }
        return blackRightImage;
    }

    /**
     * Same lazy pattern; paint uses this image on odd frames while sliding right.
     */
    private static Image loadWhiteRightImage() {
        if (whiteRightImage == null) {
            try {
                whiteRightImage = Image.createImage("/der_blanca.png");
            } catch (IOException err) {
                err.printStackTrace();
            }
        }
        return whiteRightImage;
    }

    /**
     * Same lazy pattern; paint uses this image for the left arrow when it is not blinking.
     */
    private static Image loadBlackLeftImage() {
        if (blackLeftImage == null) {
            try {
                blackLeftImage = Image.createImage("/izq_negra.png");
            } catch (IOException err) {
                err.printStackTrace();
            }
        }
        return blackLeftImage;
    }

    /**
     * Same lazy pattern; paint uses this image on odd frames while sliding left.
     */
    private static Image loadWhiteLeftImage() {
        if (whiteLeftImage == null) {
            try {
                whiteLeftImage = Image.createImage("/izq_blanca.png");
            } catch (IOException err) {
                err.printStackTrace();
            }
        }
        return whiteLeftImage;
    }

    /**
     * Pixel width of each label, used to place the separators and neighbours half a width away
     * from the center. For example, state 3 gives 100, so the neighbours start at slideX ± 60.
     * Code 5 and any unlisted code give 0.
     */
    private static int getStepWidth(int state) {
        int width = 0;
        switch (state) {
            case 0:
                width = 83;
                break;
            case 1:
                width = 92;
                break;
            case 2:
                width = 66;
                break;
            case 3:
                width = 100;
                break;
            case 4:
                width = 46;
                break;
            case 6:
                width = 65;
                break;
        }
        return width;
    }

    /**
     * selector picks the label's vertical offset inside the menu image strip; the clip of 17
     * pixels at 20+y shows just that label. part 0 draws the label centered, 1 right-aligned to
     * the left of x, and 2 left-aligned to the right of x.
     */
    private void drawSelector(int selector, Graphics graphics, int x, int y, int part) {
        // Loaded lazily; if it fails, menuImage stays null and every later call tries again.
        if (menuImage == null) {
            try {
                menuImage = Image.createImage("/menu_int_110x17.png");
            } catch (IOException err) {
                err.printStackTrace();
            }
        }
        graphics.setClip(0, 20 + y, 176, 17);
        switch (selector) {
            case 0:
                if (part == 0) {
                    graphics.drawImage(menuImage, x, 37 + y, Graphics.HCENTER | Graphics.VCENTER);
                }
                if (part == 1) {
                    graphics.drawImage(menuImage, x + 10, 37 + y, Graphics.RIGHT | Graphics.VCENTER);
                }
                if (part == 2) {
                    graphics.drawImage(menuImage, x - 10, 37 + y, Graphics.LEFT | Graphics.VCENTER);
                    return;
                }
                return;
            case 1:
                if (part == 0) {
                    graphics.drawImage(menuImage, x, 20 + y, Graphics.HCENTER | Graphics.VCENTER);
                }
                if (part == 1) {
                    graphics.drawImage(menuImage, x + 10, 20 + y, Graphics.RIGHT | Graphics.VCENTER);
                }
                if (part == 2) {
                    graphics.drawImage(menuImage, x - 10, 20 + y, Graphics.LEFT | Graphics.VCENTER);
                    return;
                }
                return;
            case 2:
                if (part == 0) {
                    graphics.drawImage(menuImage, x, 3 + y, Graphics.HCENTER | Graphics.VCENTER);
                }
                if (part == 1) {
                    graphics.drawImage(menuImage, x + 20, 3 + y, Graphics.RIGHT | Graphics.VCENTER);
                }
                if (part == 2) {
                    graphics.drawImage(menuImage, x - 20, 3 + y, Graphics.LEFT | Graphics.VCENTER);
                    return;
                }
                return;
            case 3:
                if (part == 0) {
                    graphics.drawImage(menuImage, x, 54 + y, Graphics.HCENTER | Graphics.VCENTER);
                }
                if (part == 1) {
                    graphics.drawImage(menuImage, x, 54 + y, Graphics.RIGHT | Graphics.VCENTER);
                }
                if (part == 2) {
                    graphics.drawImage(menuImage, x, 54 + y, Graphics.LEFT | Graphics.VCENTER);
                    return;
                }
                return;
            case 4:
                if (part == 0) {
                    graphics.drawImage(menuImage, x, -14 + y, Graphics.HCENTER | Graphics.VCENTER);
                }
                if (part == 1) {
                    graphics.drawImage(menuImage, x + 30, -14 + y, Graphics.RIGHT | Graphics.VCENTER);
                }
                if (part == 2) {
                    graphics.drawImage(menuImage, x - 30, -14 + y, Graphics.LEFT | Graphics.VCENTER);
                    return;
                }
                return;
            // Separator case: part 0 draws nothing, so the separator only ever appears beside the
            // center label.
            case 5:
                if (separatorImage == null) {
                    try {
                        separatorImage = Image.createImage("/separador.png");
                    } catch (IOException err) {
                        err.printStackTrace();
                    }
                }
                if (part == 1) {
                    graphics.drawImage(separatorImage, x, 27 + y, Graphics.RIGHT | Graphics.VCENTER);
                }
                if (part == 2) {
                    graphics.drawImage(separatorImage, x, 27 + y, Graphics.LEFT | Graphics.VCENTER);
                    return;
                }
                return;
            case 6:
                if (part == 0) {
                    graphics.drawImage(menuImage, x, 71 + y, Graphics.HCENTER | Graphics.VCENTER);
                }
                if (part == 1) {
                    graphics.drawImage(menuImage, x + 20, 71 + y, Graphics.RIGHT | Graphics.VCENTER);
                }
                if (part == 2) {
                    graphics.drawImage(menuImage, x - 20, 71 + y, Graphics.LEFT | Graphics.VCENTER);
                    return;
                }
                return;
        }
    }

    /**
     * Reads the saved ring position from the midlet, so the midlet must set savedMenuState,
     * savedPreviousState and savedNextState before constructing this canvas.
     */
    public MenuCanvas(Solitario midlet) {
        // Passing false keeps the normal keyPressed callbacks, which this class relies on.
        super(false);
        this.rankNames = new String[10];
        this.rankScores = new int[10];
        this.setFullScreenMode(true);
        this.midlet = midlet;
        instructionPage = 1;
        // Page-animation start box is centered on the screen (69,99 on a 176x208 screen), with
        // zero width and height.
        clipX = (getWidth() - 38) / 2;
        clipY = (getHeight() - 10) / 2;
        clipW = 0;
        clipH = 0;
        // Starts lowered so run can raise it.
        menuY = getHeight() - 15;
        movingRight = false;
        movingLeft = false;
        slideX = getWidth() / 2;
        menuState = this.midlet.savedMenuState;
        previousState = this.midlet.savedPreviousState;
        nextState = this.midlet.savedNextState;
    }

    /**
     * Runs on the thread the midlet starts for each menu session. It restores the saved position,
     * does one full repaint so the board is drawn, then raises the bar by 8 pixels every 10 ms
     * while it is below getHeight() - 40. From getHeight() - 15 that takes four steps (-23, -31,
     * -39, -47), so the bar ends at getHeight() - 47.
     */
    public final void run() {
        boardNeedsPaint = true;
        menuY = getHeight() - 15;
        movingRight = false;
        movingLeft = false;
        menuState = midlet.savedMenuState;
        previousState = midlet.savedPreviousState;
        nextState = midlet.savedNextState;
        slideX = getWidth() / 2;
        repaint();
        serviceRepaints();
        while (menuY > getHeight() - 40) {
            menuY -= 8;
            // Only the 50-pixel band around the bar is repainted, so the board is not redrawn on
            // each step.
            repaint(0, menuY - 2, getWidth(), 50);
            serviceRepaints();
            try {
                Thread.sleep(10);
            } catch (InterruptedException err) {
                System.out.println(err.toString());
            }
        }
        ready = true;
    }

    /**
     * Runs on the key thread until the box is large enough. Each 60 ms it repaints the box, so the
     * new page appears inside a rectangle that grows by 5 pixels on each side. On a 176x208 screen
     * clipX goes 69 to 19 in 10 steps and clipY goes 99 to 34 in 13 steps. After that the box is
     * reset for the next page change.
     */
    private void animateTransition() {
        while (transitioning) {
            repaint(clipX, clipY, clipW, clipH);
            serviceRepaints();
            try {
                Thread.sleep(60);
            } catch (InterruptedException err) {
                err.printStackTrace();
            }
            // Each axis stops growing on its own, so the box may keep growing in one direction
            // after the other has stopped.
            if (clipX > 20) {
                clipX -= 5;
                clipW += 10;
            }
            if (clipY > 35) {
                clipY -= 5;
                clipH += 10;
            }
            if (clipX <= 20 && clipY <= 35) {
                transitioning = false;
                clipX = (getWidth() - 38) / 2;
                clipY = (getHeight() - 10) / 2;
                clipW = 0;
                clipH = 0;
            }
        }
    }

    /**
     * Moves labels 15 pixels per step. At 17 pixels right of center (105 on a 176 wide screen) the
     * center item changes to the next one in the cycle 6, 4, 3, 2, sound (0 or 1) and back to 6,
     * and slideX is moved back by half of both widths so the new label lines up. The loop stops
     * once slideX is back at screen center after a change.
     */
    private void slideForward() {
        // Stops the loop from ending at the starting center position before any label has changed.
        boolean updated = false;
        // Resetting the counter makes the blink start with the black arrow.
        frameCounter = 0;
        while (movingRight) {
            frameCounter++;
            slideX += 15;
            if (slideX >= getWidth() / 2 + 17) {
                slideX = getWidth() / 2 + 17;
                // Removing half of the old width, then (below) half of the new width, keeps the
                // spacing. For example, 3 to 2 on a 176-pixel screen gives 105 - 50 - 33 = 22,
                // then steps of 15 reach 97, which is clamped to 88.
                slideX -= getStepWidth(menuState) / 2;
                switch (menuState) {
                    case 0:
                    case 1:
                        menuState = 6;
                        previousState = 4;
                        // The right neighbour of the new-game label shows whichever sound label
                        // matches the current setting.
                        if (midlet.soundEnabled) {
                            nextState = 0;
                            break;
                        } else {
                            nextState = 1;
                            break;
                        }
                    case 2:
                        menuState = midlet.soundEnabled ? 0 : 1;
                        previousState = 6;
                        nextState = 2;
                        break;
                    case 3:
                        menuState = 2;
                        nextState = 3;
                        previousState = midlet.soundEnabled ? 0 : 1;
                        break;
                    case 4:
                        menuState = 3;
                        previousState = 2;
                        nextState = 4;
                        break;
                    case 6:
                        menuState = 4;
                        previousState = 3;
                        nextState = 6;
                        break;
                }
                slideX -= getStepWidth(menuState) / 2;
                updated = true;
            }
            // Clamps to the exact center so the resting position does not drift by leftover steps.
            if (slideX >= getWidth() / 2 && updated) {
                slideX = getWidth() / 2;
                movingRight = false;
            }
            // Each step repaints only the bar band and waits for the paint before sleeping 2 ms,
            // so the slide blocks the key thread until it finishes.
            repaint(0, menuY - 2, getWidth(), 50);
            serviceRepaints();
            try {
                Thread.sleep(2);
            } catch (InterruptedException err) {
                System.out.println(err.toString());
            }
        }
    }

    /**
     * The mirror of slideForward. Crossing 13 pixels left of center (75) moves the cycle the other
     * way, and the stop test is at or below center.
     */
    private void slideBackward() {
        // Same role as in slideForward: without it the first step could end the slide before any
        // label changes.
        boolean updated = false;
        frameCounter = 0;
        while (movingLeft) {
            frameCounter++;
            slideX -= 15;
            if (slideX <= getWidth() / 2 - 13) {
                // Adding half of the old width and half of the new width. For example, 3 to 4 on a
                // 176-pixel screen: 73 + 50 + 23 = 146, then 131, 116, 101 and 86, which is
                // clamped to 88.
                slideX += getStepWidth(menuState) / 2;
                switch (menuState) {
                    // The ring runs the other way here: sound to 2, 3, 4, 6 and back to sound.
                    case 0:
                    case 1:
                        menuState = 2;
                        previousState = midlet.soundEnabled ? 0 : 1;
                        nextState = 3;
                        break;
                    case 2:
                        menuState = 3;
                        previousState = 2;
                        nextState = 4;
                        break;
                    case 3:
                        menuState = 4;
                        previousState = 3;
                        nextState = 6;
                        break;
                    case 4:
                        menuState = 6;
                        previousState = 4;
                        if (midlet.soundEnabled) {
                            nextState = 0;
                            break;
                        } else {
                            nextState = 1;
                            break;
                        }
                    case 6:
                        menuState = midlet.soundEnabled ? 0 : 1;
                        previousState = 6;
                        nextState = 2;
                        break;
                }
                slideX += getStepWidth(menuState) / 2;
                updated = true;
            }
            if (slideX <= getWidth() / 2 && updated) {
                slideX = getWidth() / 2;
                movingLeft = false;
            }
            repaint(0, menuY - 2, getWidth(), 50);
            serviceRepaints();
            try {
                Thread.sleep(2);
            } catch (InterruptedException err) {
                System.out.println(err.toString());
            }
        }
    }

    /**
     * Draws either the full-screen page or the bottom bar. The bar branch relies on the board
     * having been painted once before, because partial repaints only cover the bar band.
     */
    public final void paint(Graphics graphics) {
        if (overlayMode) {
            // With overlayMode set but neither page flag set, nothing is drawn.
            if (instructionsShown || rankingShown) {
                graphics.setColor(62, 194, 222);
                graphics.fillRect(0, 0, getWidth(), getHeight());
                graphics.setColor(146, 239, 255);
                graphics.fillRect(15, 0, getWidth() - 65, getHeight());
                graphics.setColor(34, 106, 121);
                graphics.drawLine(20, 30, getWidth() - 65, 30);
                graphics.drawLine(20, 32, getWidth() - 65, 32);
                graphics.drawLine(20, 34, getWidth() - 65, 34);
                graphics.drawLine(20, getHeight() - 46, getWidth() - 65, getHeight() - 46);
                graphics.drawLine(20, getHeight() - 44, getWidth() - 65, getHeight() - 44);
                graphics.drawLine(20, getHeight() - 42, getWidth() - 65, getHeight() - 42);
                graphics.fillRect(0, getHeight() - 28, getWidth(), 2);
                graphics.fillRect(0, getHeight() - 25, getWidth(), 25);
                graphics.setColor(255, 255, 255);
                graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
                graphics.drawString("exit", getWidth() - 20, getHeight() - 20, Graphics.TOP | Graphics.RIGHT);
                if (instructionsShown) {
                    graphics.setColor(34, 106, 121);
                    // Small marker above the bottom band; DOWN moves to the next page.
                    graphics.fillTriangle(62, getHeight() - 38, 70, getHeight() - 38, 66, getHeight() - 34);
                    graphics.drawString("INSTRUCTIONS", 20, 28, Graphics.BOTTOM | Graphics.LEFT);
                    graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
                    if (instructionPage == 1) {
                        graphics.drawImage(SolitaireCanvas.getInstruc1Image(), 23, 40, Graphics.TOP | Graphics.LEFT);
                    } else if (instructionPage == 2) {
                        graphics.drawImage(SolitaireCanvas.getInstruc2Image(), 23, 40, Graphics.TOP | Graphics.LEFT);
                    } else {
                        graphics.drawImage(SolitaireCanvas.getInstruc3Image(), 23, 40, Graphics.TOP | Graphics.LEFT);
                    }
                }
                if (rankingShown) {
                    graphics.setColor(34, 106, 121);
                    graphics.drawString("RANKING", 20, 28, Graphics.BOTTOM | Graphics.LEFT);
                    graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
                    // Ranking rows 1 to 6 are drawn 13 pixels apart from y = 49; empty slots are
                    // skipped.
                    for (int i = 1; i < 7; i++) {
                        if (rankNames[i] != null) {
                            graphics.drawString(rankNames[i], 23, 36 + i * 13, Graphics.TOP | Graphics.LEFT);
                            graphics.drawString(rankScores[i] + "", 90, 36 + i * 13, Graphics.TOP | Graphics.LEFT);
                        }
                    }
                }
            }
        } else {
            if (boardNeedsPaint) {
                midlet.board.paint(graphics);
                boardNeedsPaint = false;
            }
            try {
                graphics.setColor(34, 106, 121);
                // Fills from 10 pixels above the bar to the bottom, so a lowering bar leaves no
                // leftover pixels behind.
                graphics.fillRect(0, menuY - 10, getWidth(), getHeight());
                // The image is loaded again on every bar paint; an IOException skips both the
                // pattern and the bar background image.
                Image separatorImg = Image.createImage("/separate.png");
                for (int i = 0; i < 6; i++) {
                    for (int j = 0; j < 40; j++) {
                        graphics.drawImage(separatorImg, 26 + i * 25, 120 + j * 2, Graphics.TOP | Graphics.LEFT);
                    }
                }
                graphics.drawImage(SolitaireCanvas.getBackMenuImage(), 2, menuY, Graphics.TOP | Graphics.LEFT);
            } catch (IOException err) {
                err.printStackTrace();
            }
            graphics.setColor(0, 0, 0);
            graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
            // The score is drawn before the labels, at x = 90 in the bar.
            graphics.drawString(midlet.score + "", 90, menuY + 16, Graphics.BOTTOM | Graphics.HCENTER);
            // Order matters: the center label, then the left separator and neighbour, then the
            // right ones. Each neighbour sits 10 pixels beyond half the center width, plus the
            // part offset inside drawSelector.
            drawSelector(menuState, graphics, slideX, menuY, 0);
            drawSelector(5, graphics, slideX - getStepWidth(menuState) / 2 - 5, menuY, 1);
            drawSelector(previousState, graphics, slideX - getStepWidth(menuState) / 2 - 10, menuY, 1);
            drawSelector(5, graphics, slideX + getStepWidth(menuState) / 2 + 5, menuY, 2);
            drawSelector(nextState, graphics, slideX + getStepWidth(menuState) / 2 + 10, menuY, 2);
            // The arrows are clipped to the bar, at fixed x positions 173 and 7 for a 176-pixel
            // wide layout.
            graphics.setClip(0, menuY, 176, 50);
            graphics.drawImage((movingRight && frameCounter % 2 == 1) ? loadWhiteRightImage() : loadBlackRightImage(), 173, menuY + 26, Graphics.HCENTER | Graphics.VCENTER);
            graphics.drawImage((movingLeft && frameCounter % 2 == 1) ? loadWhiteLeftImage() : loadBlackLeftImage(), 7, menuY + 26, Graphics.HCENTER | Graphics.VCENTER);
        }
    }

    /**
     * Clears ready first so keys stop acting, and saves the ring position so the next run resumes
     * it. It then lowers the bar by 10 pixels every 10 ms on the caller's thread. From getHeight()
     * - 47 it repaints at -47, -37, -27 and -17, and stops at -7.
     */
    private void hideMenu() {
        ready = false;
        midlet.savedMenuState = menuState;
        midlet.savedPreviousState = previousState;
        midlet.savedNextState = nextState;
        while (menuY < getHeight() - 15) {
            // Starting the region 10 pixels above menuY covers the strip the bar has just left.
            repaint(0, menuY - 10, getWidth(), 50);
            serviceRepaints();
            try {
                Thread.sleep(10);
            } catch (InterruptedException err) {
                System.out.println(err.toString());
            }
            menuY += 10;
        }
        Runtime.getRuntime().gc();
        System.gc();
    }

    public final void keyPressed(int key) {
        // On the full-screen page only the close keys and DOWN do anything.
        if (overlayMode) {
            // key codes that close the current screen
            if (key == -7 || key == -22 || key == 22) {
                // The bar is lowered before the midlet switches screens.
                hideMenu();
                midlet.resumeGame();
                Runtime.getRuntime().gc();
                System.gc();
                return;
            }
            switch (getGameAction(key)) {
                case DOWN:
                    if (instructionsShown) {
                        transitioning = true;
                        // Pages cycle 1, 2, 3, 1; the new page appears through the growing repaint
                        // box.
                        instructionPage = instructionPage == 1 ? 2 : (instructionPage == 2) ? 3 : 1;
                        animateTransition();
                        break;
                    }
                    break;
            }
            return;
        }
        // Close keys work even while the bar is still rising, before ready is set.
        if (key == -7 || key == -22 || key == 22) {
            hideMenu();
            midlet.backToBoard();
            return;
        }
        if (ready) {
            switch (getGameAction(key)) {
                case LEFT:
                    movingLeft = true;
                    slideBackward();
                    break;
                case RIGHT:
                    movingRight = true;
                    slideForward();
                    break;
                case FIRE:
                    switch (menuState) {
                        case 0:
                            // Flipping between 0 and 1 swaps the center label and the midlet's
                            // sound flag together. The neighbours keep their values, which already
                            // point past the sound label.
                            menuState = 1;
                            midlet.soundEnabled = false;
                            repaint(0, menuY - 2, getWidth(), 50);
                            serviceRepaints();
                            break;
                        case 1:
                            menuState = 0;
                            midlet.soundEnabled = true;
                            repaint(0, menuY - 2, getWidth(), 50);
                            serviceRepaints();
                            break;
                        case 2:
                            // returnToMenu makes the later resumeGame take its short path back to
                            // the board without music or a board reset.
                            midlet.returnToMenu = true;
                            midlet.showRanking();
                            break;
                        case 3:
                            midlet.returnToMenu = true;
                            midlet.showInstructions();
                            break;
                        case 4:
                            try {
                                midlet.destroyApp(true);
                            } catch (MIDletStateChangeException err) {
                                err.printStackTrace();
                            }
                            break;
                        case 6:
                            // Score is cleared before the new deal.
                            midlet.score = 0;
                            midlet.restartGame();
                            break;
                    }
                    break;
            }
        }
    }
}
