import java.util.HashSet;
import java.util.Set;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The table, the menu bar over it and the end of a game, played by keys.
 */
public class GameTest {

    /**
     * Phone.start reuses one MIDlet per JVM, so each test begins with Phone.deal.
     */
    static Solitario midlet;

    @BeforeClass
    public static void start() {
        midlet = Phone.start();
    }

    static int size(int pile) {
        return Phone.pile(pile).cards.size();
    }

    // Deals from the stock n times; the stock stays shown until it is empty
    static void dealFromStock(int n) {
        for (int i = 0; i < n; i++) {
            int stock = size(7);
            Phone.press(Phone.FIRE);
            // Each FIRE deals three, or what is left, so 24 cards take 8 presses.
            assertEquals(Math.max(stock - 3, 0), size(7));
            // hideLast is true exactly when the stock has just run out.
            assertEquals(size(7) == 0, midlet.board.hideLast);
        }
    }

    @Test
    public void theTableIsDealtAndTheStockTurnsOver() {
        Phone.deal();
        for (int i = 0; i < 7; i++) {
            // Column i holds i+1 cards, with only its top card face up.
            assertEquals(i + 1, size(i));
            for (int j = 0; j < size(i); j++) {
                assertEquals(j == i, ((Card) Phone.pile(i).cards.elementAt(j)).faceUp);
            }
        }
        assertEquals(24, size(7));
        dealFromStock(8);
        assertEquals(24, size(8));
        assertEquals(3, Phone.pile(8).drawnCount);
        // With the stock empty, FIRE turns the whole waste back into a 24-card stock.
        Phone.press(Phone.FIRE);
        assertEquals(24, size(7));
        assertEquals(0, size(8));
        assertFalse(midlet.board.hideLast);
        Phone.assertFullDeck();
    }

    @Test
    public void cardsMoveAndScoreByTheRules() {
        Phone.deal();
        // Places count from the bottom, so place 21 of 24 is third from the top, dealt last of the
        // first three and left on top.
        Phone.put(7, 21, 0, 1); // the ace of hearts third from the stock's top
        Phone.put(7, 22, 3, 8); // eight of spades
        Phone.put(0, 0, 0, 9); // nine of hearts
        Phone.put(1, 0, 2, 2); // two of clubs, face down under the king of diamonds
        Phone.put(1, 1, 1, 13);
        Phone.put(2, 2, 2, 10); // ten of clubs
        Phone.press(Phone.FIRE, Phone.RIGHT, Phone.FIRE, Phone.FIRE); // waste's ace to a foundation
        Phone.assertCard(0, 1, Phone.pile(9).cards.lastElement());
        // A card to a foundation scores 10; a waste card to a column scores 5 (from 10 to 15).
        assertEquals(10, midlet.score);
        Phone.press(Phone.FIRE, Phone.DOWN, Phone.UP, Phone.FIRE); // the eight refused by the ace goes back
        Phone.assertCard(3, 8, Phone.pile(8).cards.lastElement());
        assertEquals(2, Phone.pile(8).drawnCount);
        assertEquals(10, midlet.score);
        Phone.press(Phone.FIRE, Phone.DOWN, Phone.LEFT, Phone.FIRE); // waste's eight onto the nine
        Phone.assertCard(3, 8, Phone.pile(0).cards.lastElement());
        assertEquals(15, midlet.score);
        assertEquals(1, Phone.pile(8).drawnCount); // the fan lost the one card it gave
        Phone.press(Phone.UP, Phone.UP, Phone.FIRE, Phone.RIGHT, Phone.RIGHT, Phone.FIRE); // both onto the ten
        assertEquals(0, size(0));
        assertEquals(5, size(2));
        Phone.assertCard(0, 9, Phone.pile(2).cards.elementAt(3));
        Phone.press(Phone.LEFT, Phone.FIRE, Phone.LEFT, Phone.FIRE); // the king to the empty column
        Phone.assertCard(1, 13, Phone.pile(0).cards.lastElement());
        Phone.press(Phone.RIGHT, Phone.FIRE); // turns the two over
        Phone.assertCard(2, 2, Phone.pile(1).cards.lastElement());
        // Turning the two over added 5 more.
        assertEquals(20, midlet.score);
        Phone.press(Phone.FIRE, Phone.RIGHT, Phone.FIRE); // the two onto the eight goes back
        assertFalse(midlet.board.holding);
        assertEquals(1, size(1));
        assertEquals(20, midlet.score);
        // Set so that the 20 taken by moving a card off a foundation shows: 25 goes to 5.
        midlet.score = 25;
        int[] foundationToColumn = {Phone.LEFT, Phone.LEFT, Phone.LEFT, Phone.LEFT, Phone.LEFT, Phone.FIRE,
                Phone.DOWN, Phone.LEFT, Phone.LEFT, Phone.FIRE};
        Phone.press(foundationToColumn); // the ace back onto the two
        Phone.assertCard(0, 1, Phone.pile(1).cards.lastElement());
        assertEquals(5, midlet.score);
        Phone.press(Phone.FIRE, Phone.FIRE); // up again
        assertEquals(15, midlet.score);
        // A card taken and put back on its own pile scores nothing either way.
        Phone.press(Phone.LEFT, Phone.LEFT, Phone.LEFT, Phone.LEFT, Phone.LEFT, Phone.FIRE, Phone.FIRE); // off and on again: no points
        Phone.assertCard(0, 1, Phone.pile(9).cards.lastElement());
        assertEquals(15, midlet.score);
        Phone.press(Phone.FIRE, Phone.DOWN, Phone.LEFT, Phone.LEFT, Phone.FIRE);
        // Taking 20 from 15 stops at 0, so the score does not go negative.
        assertEquals(0, midlet.score);
        Phone.assertFullDeck();
    }

    @Test
    public void theMenuBarSlidesThroughItsFiveItems() {
        Phone.deal();
        Phone.press(Phone.MENU);
        assertSame(Phone.menu(), Phone.shown());
        int first = Phone.item();
        for (int key : new int[] {Phone.RIGHT, Phone.LEFT}) {
            Set<Integer> items = new HashSet<>();
            for (int i = 0; i < 5; i++) {
                Phone.press(key);
                // Items 0 and 1 are counted as one, so five presses must give five distinct items
                // and come back to the first.
                items.add(Phone.item() == 1 ? 0 : Phone.item());
            }
            assertEquals(5, items.size());
            assertEquals(first, Phone.item());
        }
        Phone.press(Phone.MENU);
        assertSame(midlet.board, Phone.shown());
    }

    @Test
    public void theMenuBarItemsAct() {
        Phone.deal();
        // Deals first, so the new game at the end is seen turning the waste back into a 24-card
        // stock.
        dealFromStock(2);
        for (int page = 2; page < 4; page++) {
            Phone.press(Phone.MENU);
            Phone.select(page);
            Phone.press(Phone.FIRE);
            assertTrue(page == 2 ? Phone.menu().rankingShown : Phone.menu().instructionsShown);
            Phone.press(Phone.MENU);
            assertSame(midlet.board, Phone.shown());
            assertFalse(midlet.board.onMenu);
        }
        Phone.press(Phone.MENU);
        Phone.select(0);
        Phone.press(Phone.FIRE);
        assertFalse(midlet.soundEnabled);
        Phone.press(Phone.FIRE);
        assertTrue(midlet.soundEnabled);
        midlet.score = 40;
        Phone.select(6);
        Phone.press(Phone.FIRE);
        assertSame(midlet.board, Phone.shown());
        assertEquals(0, midlet.score);
        assertEquals(24, size(7));
        assertEquals(0, size(8));
    }

    @Test
    public void aNewGameStartsFromACleanTable() {
        Phone.deal();
        dealFromStock(4);
        // A card is held when the menu bar opens; the new game must drop it.
        Phone.press(Phone.RIGHT, Phone.FIRE, Phone.MENU); // the menu bar opened while holding a card
        assertTrue(midlet.board.holding);
        Phone.select(6);
        Phone.press(Phone.FIRE);
        assertFalse(midlet.board.holding);
        // 13 piles: seven columns, the stock at 7, the waste at 8 and the foundations at 9 to 12.
        assertEquals(13, Phone.piles().size());
        Phone.assertFullDeck();
        dealFromStock(8);
    }

    // Brings the table to one move from the end: the king of spades alone in the first column
    static void nearlyWon(int score) {
        Phone.deal();
        for (int p = 0; p < 13; p++) {
            Phone.pile(p).cards.removeAllElements();
        }
        for (int suit = 0; suit < 4; suit++) {
            for (int rank = 1; rank < 14; rank++) {
                Card card = new Card(suit, rank);
                card.faceUp = true;
                // Every card goes to its suit's foundation except the king of spades, which goes
                // to column 0.
                Phone.pile(suit == 3 && rank == 13 ? 0 : 9 + suit).addCard(card);
            }
        }
        midlet.score = score;
        Phone.press(Phone.DOWN, Phone.LEFT, Phone.RIGHT, Phone.FIRE, Phone.FIRE);
        assertTrue(midlet.board.gameOver);
    }

    @Test
    public void wonGamesGoIntoTheRanking() {
        nearlyWon(50);
        Phone.press(Phone.RIGHT, Phone.LEFT, Phone.LEFT);
        assertEquals(4, midlet.board.selectedIndex);
        Phone.press(Phone.FIRE);
        assertTrue(midlet.board.onMenu && midlet.board.menuActive);
        assertEquals(0, midlet.score);
        // 50 plus 10 for the last card to a foundation gives 60, in the ranking's place 1.
        assertEquals(60, Phone.menu().rankScores[1]);
        nearlyWon(20);
        Phone.press(Phone.FIRE);
        assertEquals(60, Phone.menu().rankScores[1]);
        // The second win of 20 plus 10 is 30 and comes in below 60.
        assertEquals(30, Phone.menu().rankScores[2]);
        assertTrue(Phone.menu().rankNames[2] != null);
    }
}
