/*
 * The MIDlet owns the board canvas and the menu canvas and switches the Display between them. It
 * also holds what both share: score, the sound flag, music players and the saved menu ring
 * position. Startup is gated by VservManager: startApp calls showAtStart unless
 * VservManager.startMainApp is set, and only then does startMainApp show the board.
 * constructorMainApp must fill board, menu and display first. Each menu session runs menu.run on a
 * new Thread, and finishGame records a win before returning through suspendGame and resumeGame.
 */
import java.io.InputStream;
import java.util.Calendar;
import java.util.Hashtable;

import javax.microedition.lcdui.Display;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class Solitario extends MIDlet {

    private Display display;
    public SolitaireCanvas board;
    private MenuCanvas menu;
    /**
     * Replaced each time the menu or an overlay page opens; each instance runs menu.run once.
     */
    public Thread thread;
    /**
     * Indexed by track number; only track 0 is ever created and started.
     */
    public Player[] players;
    /**
     * returnToMenu marks an overlay opened from the menu bar; pendingBoardShow makes the next
     * resumeGame go back through showBoard.
     */
    public boolean returnToMenu, soundEnabled, pendingBoardShow;
    public int score;
    public int theme;
    public int savedMenuState, savedPreviousState, savedNextState, stage;
    static Hashtable configHashTable;
    /**
     * Blocks a second startApp call from creating another VservManager while the first is pending.
     */
    static boolean isStartInstanceRunning = false;

    /**
     * Does nothing while sound is off. The player is built from the MIDI resource on the first
     * call and reused afterwards. Track numbers other than 0 start nothing, and any exception,
     * including an index beyond 3, is printed and ignored.
     */
    public final void playTrack(int track) {
        if (soundEnabled) {
            try {
                if (players[track] == null) {
                    switch (track) {
                        case 0:
                            InputStream inputStream = getClass().getResourceAsStream("/cancionMenu.midi");
                            players[track] = Manager.createPlayer(inputStream, "audio/midi");
                            break;
                    }
                }
                switch (track) {
                    case 0:
                        players[track].start();
                        break;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs whether or not sound is on, so music started earlier can still be stopped.
     */
    public final void stopTrack(int track) {
        try {
            if (players[track] != null) {
                switch (track) {
                    case 0:
                        players[track].stop();
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected final void startMainApp() throws MIDletStateChangeException {
        showBoard();
    }

    protected final void pauseMainApp() {
    }

    /**
     * Closing is handed to VservManager.showAtEnd with a fresh config table.
     */
    protected final void destroyMainApp(boolean unconditional) throws MIDletStateChangeException {
        configHashTable = new Hashtable();
        configHashTable.put("appId", "YOUR_APP_ID");
        new VservManager(this, configHashTable).showAtEnd();

    }

    public final void showBoard() {
        board.setFullScreenMode(true);
        Display.getDisplay(this).setCurrent(board);
        // Order: the board must be full-screen and current before the splash is shown on it.
        board.showSplash();
    }

    public final void restartGame() {
        Runtime.getRuntime().gc();
        System.gc();
        // Resets the bar to its lowered position so the next menu session rises from the bottom
        // again.
        menu.menuY = menu.getHeight() - 15;
        board.onMenu = false;
        // The deck is shuffled before dealing, and the board is made current before updateScreen
        // redraws it.
        board.shuffleDeck();
        board.dealCards();
        display.setCurrent(board);
        board.updateScreen();
    }

    public final void openMenu() {
        thread = new Thread(menu);
        // Bar mode; the thread's run then raises the bar.
        menu.overlayMode = false;
        display.setCurrent(menu);
        thread.start();
    }

    public final void backToBoard() {
        menu.menuY = menu.getHeight() - 15;
        display.setCurrent(board);
    }

    public final void resumeGame() {
        System.gc();
        // The next instructions visit always starts on page 1.
        menu.instructionPage  = 1;
        if (returnToMenu) {
            menu.menuY = menu.getHeight() - 15;
            returnToMenu = false;
        } else {
            // Coming back from a finished game or a suspend plays track 0, marks the board as on
            // its menu and, if pendingBoardShow is set, shows the board again with skipInit.
            playTrack(0);
            board.onMenu = true;
            if (pendingBoardShow) {
                board.skipInit = true;
                showBoard();
                pendingBoardShow = false;
                return;
            }
        }
        display.setCurrent(board);
    }

    public final void showInstructions() {
        Runtime.getRuntime().gc();
        System.gc();
        thread = new Thread(menu);
        menu.overlayMode  = true;
        menu.rankingShown = false;
        menu.instructionsShown = true;
        display.setCurrent(menu);
        // An explicit repaint is requested before run starts; showRanking does not make this call.
        menu.repaint();
        thread.start();
    }

    public final void showRanking() {
        Runtime.getRuntime().gc();
        System.gc();
        thread = new Thread(menu);
        menu.overlayMode = true;
        menu.rankingShown=true;
        menu.instructionsShown=false;
        display.setCurrent(menu);
        thread.start();
    }

    /**
     * All overlay flags are cleared and the menu position is saved. pendingBoardShow then sends
     * resumeGame through showBoard, and transitioning is cleared afterwards to stop any running
     * page animation.
     */
    public final void suspendGame() {
        menu.rankingShown = false;
        menu.instructionsShown = false;
        menu.overlayMode = true;
        savedMenuState = menu.menuState;
        savedPreviousState = menu.previousState;
        savedNextState = menu.nextState;
        pendingBoardShow = true;
        resumeGame();
        menu.transitioning = false;
    }

    /**
     * A won game's score goes into the ranking, slots 1 to 6 kept highest first and labelled with
     * the date of the win; a score below all six of a full ranking stays out. The score then
     * starts again at 0 and the title comes back.
     */
    public final void finishGame() {
        Calendar now = Calendar.getInstance();
        int slot = 1;
        // For example, with scores 90, 70 and 50 in slots 1 to 3 and a new score of 60, the loop
        // stops at slot 3. Slots 3 to 5 then shift down one place, and 60 goes into slot 3. A tie
        // goes above the equal score.
        while (slot < 7 && menu.rankNames[slot] != null && menu.rankScores[slot] > score) {
            slot++;
        }
        for (int i = 6; i > slot; i--) {
            menu.rankNames[i] = menu.rankNames[i - 1];
            menu.rankScores[i] = menu.rankScores[i - 1];
        }
        if (slot < 7) {
            menu.rankNames[slot] = now.get(Calendar.DAY_OF_MONTH) + "/" + (now.get(Calendar.MONTH) + 1)
                    + "/" + now.get(Calendar.YEAR);
            menu.rankScores[slot] = score;
        }
        score = 0;
        suspendGame();
    }

    /**
     * Pause is ignored until VservManager.startMainApp is set.
     */
    protected final void pauseApp() {
        if (!VservManager.startMainApp) {
            return;
        }
        pauseMainApp();
    }

    protected final void destroyApp(boolean unconditional) throws MIDletStateChangeException {
        destroyMainApp(unconditional);
    }

    /**
     * Must run before startMainApp, since showBoard and the menu methods use board, menu and
     * display without null checks. The saved positions 3, 2 and 4 become the menu's starting
     * state, previous state and next state.
     */
    public void constructorMainApp() {
        players = new Player[4];
        returnToMenu = false;
        soundEnabled = true;
        pendingBoardShow = false;
        stage = 0;
        score = 0;
        savedMenuState = 3;
        savedPreviousState = 2;
        savedNextState = 4;
        display = Display.getDisplay(this);
        // The menu is built before the board, and its constructor already reads savedMenuState to
        // savedNextState, so those are set first.
        menu = new MenuCanvas(this);
        board = new SolitaireCanvas(this);
    }

    /**
     * Once VservManager.startMainApp is set, every call resumes through startMainApp and
     * showBoard.
     */
    protected void startApp() throws MIDletStateChangeException {
        if (VservManager.startMainApp) {
            startMainApp();
            return;
        }
        if (isStartInstanceRunning) {
            return;
        }
        isStartInstanceRunning = true;
        configHashTable = new Hashtable();
        configHashTable.put("appId", "YOUR_APP_ID");
        new VservManager(this, configHashTable).showAtStart();
    }
}
