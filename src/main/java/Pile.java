import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/*
 * A pile of the table: type 1 a column (and the cards being held), 2 the
 * stock or a foundation, 3 the waste.
 */
public final class Pile {
	public Vector cards = new Vector();

	public int type;

	public int origin; // pile the held cards came from

	public int drawnCount; // waste: cards of the last deal still shown fanned

	public int roundSize; // stock: its size at the start of a pass

	public boolean touched;

	private int x;

	private int y;

	public Pile(int type) {
		this.type = type;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public void setX(int x) {
		this.x = x;
	}

	public void setY(int y) {
		this.y = y;
	}

	private Card top() {
		// Vector.lastElement throws on an empty pile, so callers check for cards first.
		return (Card) cards.lastElement();
	}

	// Moves the top card onto another pile, turned as given
	private void moveTop(Pile to, boolean up) {
		Card card = top();
		cards.removeElementAt(cards.size() - 1);
		card.faceUp = up;
		to.cards.addElement(card);
	}

	public void addCard(Card card) {
		cards.addElement(card);
	}

	public void flipTop() {
		if (!cards.isEmpty())
			top().faceUp = true;
	}

	// Takes the cards from index i to the top off this pile, as the held pile
	public Pile splitFrom(int i) {
		Pile held = new Pile(1);
		// Each removal shifts the next card down to index i, so i stays fixed and the held pile
		// keeps the order from bottom to top.
		while (cards.size() > i) {
			held.cards.addElement(cards.elementAt(i));
			cards.removeElementAt(i);
		}
		return held;
	}

	public void addPile(Pile other) {
		for (int i = 0; i < other.cards.size(); i++)
			cards.addElement(other.cards.elementAt(i));
	}

	/*
	 * Puts the held cards here when the rules allow: a column takes a king when
	 * empty, else a card of the other colour one rank below its face-up top; a
	 * foundation takes a single card, an ace when empty, else the next rank of
	 * its suit.
	 */
	public boolean tryPlace(Pile other) {
		// firstElement throws on an empty Vector, so the held pile must hold at least one card.
		// Only this lead card is checked against the top.
		Card lead = (Card) other.cards.firstElement();
		boolean fits;
		if (type == 1)
			fits = cards.isEmpty() ? lead.rank == 13 : top().faceUp
					&& top().isRed() != lead.isRed() && top().rank == lead.rank + 1;
		else if (type == 2)
			fits = other.cards.size() == 1 && (cards.isEmpty() ? lead.rank == 1
					: top().suit == lead.suit && top().rank + 1 == lead.rank);
		else
			fits = false;
		// The held pile keeps its own cards after being appended here; the caller drops it.
		if (fits)
			addPile(other);
		return fits;
	}

	/*
	 * Deals up to n cards face up onto the waste; with n 0 the whole waste goes
	 * back face down, so that the next pass deals the same cards in order.
	 */
	public void dealTo(Pile waste, int n) {
		// Taking from the waste's top puts its first-dealt card back on the stock's top, so the
		// next pass deals the same cards in the same order.
		if (n == 0)
			while (!waste.cards.isEmpty())
				waste.moveTop(this, false);
		// Reset before dealing, so a short stock gives a smaller fan: with 2 cards left and n 3,
		// drawnCount ends at 2.
		waste.drawnCount = 0;
		while (waste.drawnCount < n && !cards.isEmpty()) {
			moveTop(waste, true);
			waste.drawnCount++;
		}
	}

	// The waste's last card was taken: the stock turns its top card onto it
	public void handleEmptyWaste(Pile waste) {
		if (!cards.isEmpty()) {
			moveTop(waste, true);
			waste.drawnCount = 1;
		}
	}

	// A held card went back onto the waste: the fan shows it again
	public void handleWasteReturn(Pile waste) {
		// Capped at the waste size, so a return onto a one-card waste keeps the fan at 1.
		waste.drawnCount = Math.min(waste.drawnCount + 1, waste.cards.size());
	}

	/*
	 * A column draws its cards 6 px apart downwards, the stock and the
	 * foundations their top card, the waste the card beneath its fan and the
	 * fan 5 px apart to the right.
	 */
	public void draw(Graphics g) {
		int n = cards.size();
		if (type == 1)
			for (int i = 0; i < n; i++)
				drawCard(g, (Card) cards.elementAt(i), x, y + i * 6);
		else if (type == 2 && n > 0)
			drawCard(g, top(), x, y);
		else if (type == 3) {
			// Index of the first fanned card. With 10 cards and drawnCount 3, first is 7: card 6
			// is drawn at x, and cards 7, 8 and 9 at x, x+5 and x+10.
			int first = n - Math.min(drawnCount, n);
			for (int i = Math.max(first - 1, 0); i < n; i++)
				drawCard(g, (Card) cards.elementAt(i), x + Math.max(i - first, 0) * 5, y);
		}
	}

	private static void drawCard(Graphics g, Card card, int x, int y) {
		if (!card.faceUp) {
			g.drawImage(SolitaireCanvas.getCardBackImage(), x, y, Graphics.TOP | Graphics.LEFT);
			return;
		}
		boolean red = card.isRed();
		Image bigSuit;
		switch (card.suit) {
		case 0:
			bigSuit = SolitaireCanvas.getCorazonBigImage();
			break;
		case 1:
			bigSuit = SolitaireCanvas.getRomboBigImage();
			break;
		case 2:
			bigSuit = SolitaireCanvas.getTrebolBigImage();
			break;
		default:
			bigSuit = SolitaireCanvas.getPicaBigImage();
		}
		g.drawImage(red ? SolitaireCanvas.getRedCardImage() : SolitaireCanvas.getBlackCardImage(), x, y, Graphics.TOP | Graphics.LEFT);
		// Black ranks use images 0 to 12 and red ranks 13 to 25, so a red queen gives 24; suit
		// marks follow at 26 to 29.
		g.drawImage(SolitaireCanvas.getCardImage(red ? 12 + card.rank : card.rank - 1), x + 2, y + 1, Graphics.TOP | Graphics.LEFT);
		g.drawImage(SolitaireCanvas.getCardImage(26 + card.suit), x + 15, y + 1, Graphics.TOP | Graphics.LEFT);
		g.drawImage(bigSuit, x + 11, y + 21, Graphics.HCENTER | Graphics.VCENTER);
	}
}
