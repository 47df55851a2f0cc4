/*
 * A card of the deck: suit 0 corazon, 1 rombo, 2 trebol, 3 pica, and rank 1
 * (ace) to 13 (king). Cards are made face down.
 */
public final class Card {
	public int suit;

	public int rank;

	public boolean faceUp;

	public Card(int suit, int rank) {
		this.suit = suit;
		this.rank = rank;
		this.faceUp = false;
	}

	// Corazon and rombo are red, trebol and pica black
	public boolean isRed() {
		// Colour rests on suits 0 and 1 being the red ones, so the suit order must stay.
		return suit < 2;
	}
}
