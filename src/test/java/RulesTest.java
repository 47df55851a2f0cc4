/*
 * Tests the rules of Pile on piles built directly, with no emulator running. The pile helper turns
 * each suit and rank pair into a face-up card, and rank reads the rank at an index. The tests call
 * tryPlace, dealTo, handleEmptyWaste and handleWasteReturn and then check the cards, their faces
 * and drawnCount.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The rules of the piles: where held cards may go, and how the stock deals onto the waste.
 */
public class RulesTest {

    // A pile of the given type holding face-up cards, each given as suit and rank
    static Pile pile(int type, int... cards) {
        Pile pile = new Pile(type);
        for (int i = 0; i < cards.length; i += 2) {
            Card card = new Card(cards[i], cards[i + 1]);
            card.faceUp = true;
            pile.addCard(card);
        }
        return pile;
    }

    static int rank(Pile pile, int i) {
        return ((Card) pile.cards.elementAt(i)).rank;
    }

    @Test
    public void columnsTakeKingsWhenEmptyElseTheOtherColourOneLower() {
        // tryPlace judges only the held pile's first card, so a king of spades carrying a queen of
        // hearts fits an empty column and both cards join it.
        assertTrue(pile(1).tryPlace(pile(1, 3, 13, 0, 12)));
        assertFalse(pile(1).tryPlace(pile(1, 0, 12)));
        Pile column = pile(1, 2, 9); // nine of clubs
        assertFalse(column.tryPlace(pile(1, 3, 8))); // same colour
        assertFalse(column.tryPlace(pile(1, 0, 7))); // two lower
        // The eight of diamonds is red on the black nine and 9 == 8 + 1, so both held cards join
        // and the column grows to 3.
        assertTrue(column.tryPlace(pile(1, 1, 8, 2, 7)));
        assertEquals(3, column.cards.size());
        ((Card) column.cards.lastElement()).faceUp = false;
        // The six of hearts would fit the black seven by colour and rank, but the seven is now
        // face down, so tryPlace refuses it.
        assertFalse(column.tryPlace(pile(1, 0, 6)));
        assertEquals(3, column.cards.size());
    }

    @Test
    public void foundationsTakeOneCardAnAceFirstThenTheSuitInOrder() {
        Pile foundation = pile(2);
        assertFalse(foundation.tryPlace(pile(1, 0, 2)));
        assertTrue(foundation.tryPlace(pile(1, 0, 1)));
        assertFalse(foundation.tryPlace(pile(1, 1, 2))); // other suit
        assertFalse(foundation.tryPlace(pile(1, 0, 3)));
        // A foundation takes only single cards, so this pile is refused even though its lead, the
        // two of hearts, is next in suit.
        assertFalse(foundation.tryPlace(pile(1, 0, 2, 3, 1))); // two cards
        assertTrue(foundation.tryPlace(pile(1, 0, 2)));
        assertEquals(2, foundation.cards.size());
    }

    @Test
    public void theStockDealsThreeAndTurnsTheWasteBackInOrder() {
        Pile stock = new Pile(2);
        for (int rank = 1; rank < 6; rank++) {
            stock.addCard(new Card(0, rank));
        }
        Pile waste = pile(3);
        // moveTop takes the stock's last card first, so the waste gets ranks 5, 4 and 3 in that
        // order, with the three at index 2.
        stock.dealTo(waste, 3);
        assertEquals(3, waste.drawnCount);
        assertEquals(3, rank(waste, 2));
        assertTrue(((Card) waste.cards.elementAt(2)).faceUp);
        stock.dealTo(waste, 3);
        assertEquals(2, waste.drawnCount);
        assertEquals(0, stock.cards.size());
        // n 0 moves the waste back card by card from its top, so the stock again holds ranks 1 to
        // 5 from the bottom, face down.
        stock.dealTo(waste, 0);
        assertEquals(0, waste.cards.size());
        assertFalse(((Card) stock.cards.lastElement()).faceUp);
        stock.dealTo(waste, 3);
        // The new pass deals 5, 4 and 3 again, in the same order as the first pass.
        assertEquals(5, rank(waste, 0));
        assertEquals(3, rank(waste, 2));
    }

    @Test
    public void theStockRefillsAnEmptiedWasteAndTheFanShowsReturnedCards() {
        Pile stock = new Pile(2);
        stock.addCard(new Card(1, 4));
        Pile waste = pile(3);
        stock.handleEmptyWaste(waste);
        assertEquals(1, waste.drawnCount);
        assertTrue(((Card) waste.cards.lastElement()).faceUp);
        // The stock is empty now, so the waste stays at one card.
        stock.handleEmptyWaste(waste);
        assertEquals(1, waste.cards.size());
        Pile held = waste.splitFrom(0);
        waste.drawnCount = 0;
        waste.addPile(held);
        // The returned card raises drawnCount from 0 to 1. A second return stays at 1 because the
        // count is capped by the waste's size.
        stock.handleWasteReturn(waste);
        assertEquals(1, waste.drawnCount);
        stock.handleWasteReturn(waste);
        assertEquals(1, waste.drawnCount);
    }
}
