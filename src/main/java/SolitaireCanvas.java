/*
 * Runs a Klondike-style solitaire on a full-screen MIDP canvas, with a splash, a main menu, a
 * theme choice and an end-of-game selector. keyPressed routes each key by mode flags, checked in
 * the order gameOver, onMenu, optionsActive. Only after those does it treat the key as a game move
 * on the shared piles Vector and the cursor fields. Game frames are built off screen: updateScreen
 * copies backImage (redrawn only when needsRedraw is set) and every pile onto frontImage, and
 * paint just draws frontImage. showSplash creates frontImage, so it must run before any drawing,
 * and startGame must shuffle before it deals.
 */
import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDletStateChangeException;

/*
 * Clase principal del canvas donde se dibuja todo el juego usando MIDP. Esta
 * clase ademas tiene que reconocer y manejar todas las teclas del juego.
 */
public final class SolitaireCanvas extends Canvas {
	// PRIVATE ATTRIBUTES.... ATRIBUTOS PRIVADOS DE USO INTERNO
	private Image frontImage;

	/**
	 * Slots are reused per screen. The menu uses 0 for the centred picture and 1 to 6 for buttons,
	 * the theme choice uses 0 to 2, and the end-of-game selector uses 0 for the card face and 1
	 * and 2 for the arrows. Each screen therefore reloads the slots it needs.
	 */
	private Image buttonImages[] = new Image[7];

	/*
	 * atributos usados para la interfaz grafica
	 */
	public int selectedIndex = 0;

	/**
	 * While set, keyPressed hands every key to handleGameOverKey before checking any other mode.
	 */
	public boolean gameOver = false;

	public Solitario midlet;

	/**
	 * Stays null until the first shuffleDeck, and updateScreen draws no piles while it is null.
	 */
	private Vector deck; // La baraja de cartas para barajear e iniciar el juego

	/**
	 * Indices 0 to 6 are tableau columns, 7 the stock, 8 the waste and 9 to 12 the foundations.
	 * While holding, one more pile at the end carries the cards being moved, and code reaches it
	 * as the last element.
	 */
	private Vector piles; // Los vectores donde se iran almacenando las cartas
							// durante la partida

	private int gcCounter = 0;

	/**
	 * Cards moved from stock to waste per FIRE on the stock; 3 except on the last deal of a pass.
	 */
	public int dealSize;

	/**
	 * Index into piles of the pile the hand cursor is on.
	 */
	public int cursorPile;

	/**
	 * Pixel position of the hand; every cursor move between piles recomputes it from the target
	 * pile's position and card count.
	 */
	public int cursorX;

	public int cursorY;

	/**
	 * Where the held pile is drawn: updateScreen copies grabX and grabY onto the last pile while
	 * holding.
	 */
	public int grabX;

	public int grabY;

	/**
	 * True exactly while a held pile sits at the end of piles; it also stops updateScreen from
	 * drawing the hand.
	 */
	public boolean holding;

	/**
	 * Set when more than one card was taken. Such a pile can only move among tableau columns with
	 * LEFT and RIGHT, and UP and DOWN ignore it.
	 */
	public boolean holdingMultiple;

	/**
	 * Set once the cursor moves while holding. FIRE without it, on pile 8 or below, first tries
	 * the foundations or returns the cards instead of dropping on the pile under the cursor.
	 */
	public boolean dragging;

	public boolean handOpen;

	/**
	 * When set, updateScreen skips drawing the stock; it is set on the last deal of a pass and
	 * cleared on the next deal.
	 */
	public boolean hideLast;

	/**
	 * Number of cards for the final deal of a pass: the stock's roundSize modulo 3, or 3 when that
	 * is 0.
	 */
	public int lastDealSize;

	private static Image instruc1Image;

	private static Image instruc2Image;

	private static Image instruc3Image;

	private static Image backMenuImage;

	private static Image openedHandImage;

	private static Image closedHandImage;

	private static Image cardBackImage;

	private static Image picaBigImage;

	private static Image trebolBigImage;

	private static Image romboBigImage;

	private static Image corazonBigImage;

	private static Image blackCardImage;

	private static Image redCardImage;

	/**
	 * Slots 0 to 12 come from b_ files, 13 to 25 from r_ files, and 26 to 29 are small suit
	 * images; getCardImage fills them on demand.
	 */
	private static Image cardImages[] = new Image[30];

	/**
	 * True when the cursor in a column sits below its last card (selectedCardIndex equal to the
	 * size), so the next step up is 38 pixels rather than 6.
	 */
	private boolean topCardFresh;

	/**
	 * Size of the pile under the cursor, cached whenever the cursor lands on it; DOWN and FIRE use
	 * it as the bound for selectedCardIndex.
	 */
	private int pileCardCount;

	/**
	 * Index of the card under the cursor within its pile; in a column it may equal the card count,
	 * meaning the space below the last card.
	 */
	private int selectedCardIndex;

	/**
	 * Deals from the stock allowed in this pass. It is recomputed as (stock + waste) / 3 at a pass
	 * end and raised by one when the pass leaves a remainder.
	 */
	public int cycleLimit;

	/**
	 * Deals made in the current pass; set to -1 at a pass end so the next FIRE on the stock is the
	 * zero-count deal that starts a new pass.
	 */
	public int cycleCount;

	/**
	 * While set, keys go to handleRootKey; choosing play clears it and hands keys to the theme
	 * choice.
	 */
	public boolean onMenu;

	/**
	 * Selected main menu button, from 3 to 8: 3 play, 4 and 5 the sound button shown off or on, 6
	 * ranking, 7 instructions, 8 exit. drawMenu shows buttonImages[menuState - 2], so 3 picks slot
	 * 1.
	 */
	private int menuState;

	/**
	 * When set, the next startGame skips the image preload and clears the flag again.
	 */
	public boolean skipInit;

	/**
	 * handleRootKey ignores every key unless this is set; showSplash sets it.
	 */
	public boolean menuActive;

	public boolean optionsActive;

	/**
	 * Theme chosen on the option screen, wrapped within 0 to 2 and stored into the midlet's theme
	 * on FIRE.
	 */
	public int optionIndex;

	public Image backImage;

	public Graphics backGraphics;

	/**
	 * Set when a game starts so the first updateScreen repaints backImage; cleared right after
	 * that repaint.
	 */
	public boolean needsRedraw;

	/**
	 * Builds the 13 empty piles at fixed pixel positions and puts the cursor on the stock; cards
	 * arrive only when startGame shuffles and deals.
	 */
	public SolitaireCanvas(Solitario midlet) {

		int pileIdx = 0;

		int rightPileIdx = 0;

		// Full screen is set first so the getWidth and getHeight read next give the whole display.
		this.setFullScreenMode(true);

		// An off-screen background the size of the screen, redrawn only when needsRedraw is set.
		backImage = Image.createImage(getWidth(), getHeight());

		backGraphics = backImage.getGraphics();

		this.dealSize = 3;

		this.holding = false;

		this.holdingMultiple = false;

		this.dragging = false;

		this.handOpen = true;

		this.hideLast = false;

		this.topCardFresh = true;

		this.pileCardCount = 0;

		this.selectedCardIndex = 0;

		this.skipInit = false;

		this.menuActive = false;

		this.optionsActive = false;

		this.optionIndex = 0;

		this.midlet = midlet;

		this.onMenu = true;

		this.midlet.playTrack(0);

		this.piles = new Vector();

		this.cycleCount = 0;

		// Bucle principal del bucle para crear las pilas
		for (int i = 0; i < 13; i++) {
			Pile pile;

			// Positions by index: columns 0 to 6 are type 1 at y 43 and x 3, 28, ... 153; 7 is
			// type 2 at (3, 3); 8 is type 3 at (30, 4); 9 to 12 are type 2 at y 3 and x 79, 104,
			// 129, 154.
			switch (i) {

			case 7:
				pile = new Pile(2);
				pile.setY(3);
				pile.setX(3);
				piles.addElement(pile);
				break;

			case 8:
				pile = new Pile(3);
				pile.setY(4);
				pile.setX(30);
				piles.addElement(pile);
				break;

			case 9:
				// Case 9 restarts the counter and falls through, so the four foundations get
				// offsets 0 to 3.
				rightPileIdx = 0;

			case 10:
			case 11:
			case 12:
				pile = new Pile(2);
				pile.setY(3);
				pile.setX(79 + rightPileIdx * 25);
				piles.addElement(pile);
				rightPileIdx++;
				break;
			case 0:
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
				pile = new Pile(1);
				pile.setY(43);
				pile.setX(3 + pileIdx * 25);
				piles.addElement(pile);
				pileIdx++;
			}
		}

		cursorPile = 7;
		cursorX = 5;
		cursorY = 15;
		grabX = 0;
		grabY = 0;
	}

	// Obtener la imagen del boton de menu
	public static Image getBackMenuImage() {
		// Loaded once and kept in the static field. If loading throws, the field stays null, null
		// is returned and the next call tries again; the other image getters follow the same
		// pattern.
		if (backMenuImage == null) {
			try {
				backMenuImage = Image.createImage("/back_menu.png");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return backMenuImage;
	}

	// Obtener la imagen de la carta frontal pequena
	public static Image getCardImage(int index) {
		// Valid indices run 0 to 29. Indices 0 to 12 load b_ with index + 1 (0 gives b_1), 13 to
		// 25 load r_ with index - 12 (13 gives r_1), and 26 to 29 load one small suit image each.
		if (cardImages[index] == null) {
			try {
				if (index < 0 || index >= 13) {
					if (index > 12 && index < 26) // rojo
						cardImages[index] = Image.createImage("/r_"
								+ (index - 12) + ".png");
					else
						switch (index) {
						case 26: // corazon
							cardImages[index] = Image
									.createImage("/corazon_small.png");
							break;
						case 27: // rombo
							cardImages[index] = Image
									.createImage("/rombo_small.png");
							break;
						case 28: // trebol
							cardImages[index] = Image
									.createImage("/trebol_small.png");
							break;
						case 29: // pica
							cardImages[index] = Image
									.createImage("/pica_small.png");
							break;
						}
				} // negro
				else
					cardImages[index] = Image.createImage("/b_" + (index + 1)
							+ ".png");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return cardImages[index];
	}

	// Reverso de la carta genérica
	public static Image getCardBackImage() {
		if (cardBackImage == null) {
			try {
				cardBackImage = Image.createImage("/fondocarta.png");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return cardBackImage;
	}

	// Imagen para cartas negras
	public static Image getBlackCardImage() {
		if (blackCardImage == null) {
			try {
				blackCardImage = Image.createImage("/black_card.png");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return blackCardImage;
	}

	// Imagen para cartas rojas
	public static Image getRedCardImage() {
		if (redCardImage == null) {
			try {
				redCardImage = Image.createImage("/red_card.png");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return redCardImage;
	}

	public static Image getPicaBigImage() {
		if (picaBigImage == null) {
			try {
				picaBigImage = Image.createImage("/pica_big.png");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return picaBigImage;
	}

	public static Image getTrebolBigImage() {
		if (trebolBigImage == null) {
			try {
				trebolBigImage = Image.createImage("/trebol_big.png");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return trebolBigImage;
	}

	public static Image getRomboBigImage() {
		if (romboBigImage == null) {
			try {
				romboBigImage = Image.createImage("/rombo_big.png");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return romboBigImage;
	}

	public static Image getCorazonBigImage() {
		if (corazonBigImage == null) {
			try {
				corazonBigImage = Image.createImage("/corazon_big.png");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return corazonBigImage;
	}

	// Imagen del cursor con la mano abierta
	private static Image getOpenedHandImage() {
		if (openedHandImage == null) {
			try {
				openedHandImage = Image.createImage("/opened_hand.png");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return openedHandImage;
	}

	public static Image getInstruc1Image() {
		if (instruc1Image == null) {
			try {
				instruc1Image = Image.createImage("/instruc1.png");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return instruc1Image;
	}

	public static Image getInstruc2Image() {
		if (instruc2Image == null) {
			try {
				instruc2Image = Image.createImage("/instruc2.png");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return instruc2Image;
	}

	public static Image getInstruc3Image() {
		if (instruc3Image == null) {
			try {
				instruc3Image = Image.createImage("/instruc3.png");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return instruc3Image;
	}

	private static Image getClosedHandImage() {
		if (closedHandImage == null) {
			try {
				closedHandImage = Image.createImage("/closed_hand.png");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return closedHandImage;
	}

	// Método para barajear el mazo de cartas
	public final void shuffleDeck() {
		// A new 52-card deck is built on every call, so repeated shuffles never reuse moved cards.
		// Agregar las 52 cartas de la baraja
		deck = new Vector();
		// Suits 0 to 3 and ranks 1 to 13 give the 52 cards.
		for (int i = 0; i < 4; i++)
			for (int j = 1; j < 14; j++)
				deck.addElement(new Card(i, j));

		// Generador de números aleatorios
		Random random = new Random();
		// Mezclar las cartas varias veces
		for (int j = 0; j < 4; j++)
			for (int i = 0; i < deck.size(); i++) {
				// Four passes. Each step removes the card at i and reinserts it at a random index
				// from 0 to 51. Index 51 is still valid because the Vector holds 51 elements after
				// the removal, so the size stays 52.
				Card tmp = (Card) deck.elementAt(i);
				deck.removeElementAt(i);
				int idx = Math.abs(random.nextInt()) % 52;
				deck.insertElementAt(tmp, idx);
			}
	}

	// Repartir las cartas a las pilas
	public final void dealCards() {
		// Counts cards taken from the shuffled deck; the stock later takes every card from this
		// index on.
		int dealt = 0;
		cursorPile = 7;
		cursorX = 5;
		cursorY = 15;
		// A new game keeps nothing of the last one: no held pile, a fresh stock pass
		piles.setSize(13);
		holding = false;
		holdingMultiple = false;
		hideLast = false;
		cycleCount = 0;
		dealSize = 3;
		for (int i = 0; i < 13; i++)
			((Pile) piles.elementAt(i)).cards.removeAllElements();

		Card tmp;
		// repartir las 52 cartas en 7 pilas/columnas/grupos con variable # de
		// cartas
		for (int i = 1; i < 8; i++)
			for (int j = i - 1; j < 7; j++) {
				// repartir carta
				tmp = (Card) deck.elementAt(dealt);
				dealt++;
				// añadir carta a pila
				((Pile) piles.elementAt(j)).addCard(tmp);
			}

		// repartir el resto en la pila del mazo
		for (; dealt < deck.size(); dealt++)
			((Pile) piles.elementAt(7)).addCard((Card) deck.elementAt(dealt));

		((Pile) piles.elementAt(7)).roundSize = ((Pile) piles.elementAt(7)).cards.size();
		// With 24 stock cards this gives 8 deals of 3 in the first pass.
		cycleLimit = ((Pile) piles.elementAt(7)).cards.size() / 3;

		// Only each column's top card is turned face up.
		for (int i = 0; i < 7; i++) {
			((Pile) piles.elementAt(i)).flipTop();
		}
	}

	// Método para refrescar y dibujar la pantalla
	public final void updateScreen() {
		// Crear un contexto gráfico
		Graphics g = frontImage.getGraphics();
		// Dibujar cosas en la pantalla
		if (needsRedraw) {
			// The table background is redrawn only on request, since drawing it loads three images
			// and makes several hundred image draws.
			drawBackground();
			needsRedraw = false;
		}
		g.drawImage(backImage, 0, 0, Graphics.TOP | Graphics.LEFT);
		// The held pile is moved to the grab point before drawing; being last in piles, it is
		// drawn over every other pile.
		if (holding) { // algo está siendo arrastrado
			((Pile) piles.elementAt(piles.size() - 1)).setX(grabX);
			((Pile) piles.elementAt(piles.size() - 1)).setY(grabY);
		}

		if (deck != null) {
			for (int i = 0; i < piles.size(); i++)
				if (i == 7 && hideLast)
					continue;
				else
					((Pile) piles.elementAt(i)).draw(g);
		}

		// Dibujar la mano del cursor
		if (!holding && handOpen)
			g.drawImage(getOpenedHandImage(), cursorX, cursorY, Graphics.TOP | Graphics.LEFT);
		if (!holding && !handOpen)
			g.drawImage(getClosedHandImage(), cursorX, cursorY, Graphics.TOP | Graphics.LEFT);
		g.setColor(0, 0, 0);
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
		// Score text is bottom-anchored one pixel past the screen's lower edge, centred on x 90.
		g.drawString(midlet.score + "", 90, getHeight() + 1, Graphics.BOTTOM | Graphics.HCENTER);
		// repintar la pantalla
		this.repaint();
		// serviceRepaints blocks until paint has run, so each frame is shown before the caller
		// goes on; the short sleeps in the FIRE animations depend on that.
		this.serviceRepaints();
	}

	/**
	 * Paints the table into backImage: a flat colour, a stack of card backs, column dividers,
	 * empty-slot outlines under the stock and foundations, and the menu label and icon at the
	 * bottom.
	 */
	private void drawBackground() {

		try {

			backGraphics.setColor(34, 106, 121);

			backGraphics.fillRect(0, 0, getWidth(), getHeight());

			Image dorsoImage = Image.createImage("/back_viewed.png");

			// Draws 20 copies 10 pixels apart across and 6 down, from (20, 6) to (50, 30), with
			// the copy at (50, 30) drawn last and so on top.
			for (int i = 4; i > 0; i--) {
				for (int j = 5; j > 0; j--) {
					backGraphics.drawImage(dorsoImage, 60 - (i * 10),
							36 - (j * 6), Graphics.TOP | Graphics.LEFT);
				}
			}

			Image divisorImage = Image.createImage("/separate.png");

			// Six dividers at x 26, 51, ... 151 separate the seven columns, each tiled 100 times
			// every 2 pixels from y 40.
			for (int i = 0; i < 6; i++) {
				for (int j = 0; j < 100; j++) {
					backGraphics.drawImage(divisorImage, 26 + (i * 25),
							40 + (j * 2), Graphics.TOP | Graphics.LEFT);
				}
			}

			Image posCardImage = Image.createImage("/posic_card.png");

			backGraphics.drawImage(posCardImage, 3, 3, Graphics.TOP | Graphics.LEFT);
			backGraphics.drawImage(posCardImage, 78, 3, Graphics.TOP | Graphics.LEFT);
			backGraphics.drawImage(posCardImage, 103, 3, Graphics.TOP | Graphics.LEFT);
			backGraphics.drawImage(posCardImage, 128, 3, Graphics.TOP | Graphics.LEFT);
			backGraphics.drawImage(posCardImage, 153, 3, Graphics.TOP | Graphics.LEFT);

		} catch (java.io.IOException e) {
			// A failed load skips the remaining images in the block, but the menu label and icon
			// below are still drawn.
			System.err.println("No se pudo cargar la imagen: " + e.toString());
		}

		backGraphics.setColor(255, 255, 255);

		backGraphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));

		backGraphics.drawString("menu", getWidth() - 3, getHeight() - 5, Graphics.BOTTOM | Graphics.RIGHT);

		backGraphics.drawImage(getBackMenuImage(), 2, getHeight() - 15, Graphics.TOP | Graphics.LEFT);
	}

	// Método para pintar al frontImage en el sistema
	public final void paint(Graphics g) {
		// Any exception is swallowed, such as frontImage still being null before showSplash has
		// run.
		try {
			g.drawImage(frontImage, getWidth() / 2, getHeight() / 2,
					Graphics.HCENTER | Graphics.VCENTER);
		} catch (Exception e) {
		}
	}

	/**
	 * Shows two splash screens of about three seconds each, then switches to the main menu with
	 * the play button selected; the calling thread is blocked throughout.
	 */
	public final void showSplash() {
		try {
			Thread.sleep(1L);
		} catch (InterruptedException e) {
			System.out.println(e.toString());
		}
		// frontImage is created here and used by every later screen.
		frontImage = Image.createImage(getWidth(), getHeight());
		Graphics g = frontImage.getGraphics();
		// fondo activo
		g.setColor(68, 83, 101);
		g.fillRect(0, 0, getWidth(), getHeight());
		try {
			buttonImages[0] = Image.createImage("/kit.png");
		} catch (IOException e) {
			e.printStackTrace();
		}
		g.drawImage(buttonImages[0], getWidth() / 2, getHeight() / 2,
				Graphics.HCENTER | Graphics.VCENTER);
		repaint();
		serviceRepaints();
		try {
			Runtime.getRuntime().gc();
			System.gc();
			Thread.sleep(3000L);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		g.setColor(68, 83, 101);
		g.fillRect(0, 0, getWidth(), getHeight());
		try {
			buttonImages[0] = Image.createImage("/mini_kit.png");
		} catch (IOException e) {
			e.printStackTrace();
		}
		g.drawImage(buttonImages[0], getWidth() / 2 - 45, getHeight() / 2 - 30,
				Graphics.HCENTER | Graphics.VCENTER);
		try {
			buttonImages[0] = Image.createImage("/mini_kitmaker.png");
		} catch (IOException e) {
			e.printStackTrace();
		}
		g.drawImage(buttonImages[0], getWidth() / 2 + 25, getHeight() / 2 - 30,
				Graphics.HCENTER | Graphics.VCENTER);
		g.setColor(255, 255, 255);
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE));
		g.drawString("www.games.example", getWidth() / 2, getHeight() / 2 + 45,
				Graphics.HCENTER | Graphics.BASELINE);
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
		g.drawString("info@games.example", getWidth() / 2, getHeight() / 2 + 60,
				Graphics.HCENTER | Graphics.BASELINE);
		repaint();
		serviceRepaints();
		try {
			Runtime.getRuntime().gc();
			System.gc();
			Thread.sleep(3000L);
			System.gc();
			Runtime.getRuntime().gc();
		} catch (InterruptedException e) {

			e.printStackTrace();
		}
		menuState = 3;
		onMenu = true;
		menuActive = true;
		loadMenuImages();
		drawMenu();
	}

	/**
	 * Each image has its own try, so a missing file leaves only that slot unfilled.
	 */
	private void loadMenuImages() {
		try {
			buttonImages[0] = Image.createImage("/croupier.png");
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			buttonImages[1] = Image.createImage("/jugar.png");
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			buttonImages[2] = Image.createImage("/sonidooff.png");
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			buttonImages[3] = Image.createImage("/sonidoon.png");
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			buttonImages[4] = Image.createImage("/ranking.png");
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			buttonImages[5] = Image.createImage("/instrucciones.png");
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			buttonImages[6] = Image.createImage("/salir.png");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Draws slot 0 centred and the selected button 76 pixels below the centre; with menuState 6
	 * that is slot 4.
	 */
	private void drawMenu() {
		Graphics g2 = frontImage.getGraphics();
		g2.setColor(68, 83, 101);
		g2.fillRect(0, 0, getWidth(), getHeight());
		int centerX = getWidth() / 2;
		int centerY = getHeight() / 2;
		int buttonX = centerX;
		int buttonY = centerY + 76;
		g2.drawImage(buttonImages[0], centerX, centerY, Graphics.HCENTER
				| Graphics.VCENTER);
		g2.drawImage(buttonImages[menuState - 2], buttonX, buttonY,
				Graphics.HCENTER | Graphics.VCENTER);
		repaint();
		serviceRepaints();
	}

	/**
	 * One try covers all three, so a failure leaves the later slots holding whatever images they
	 * had before.
	 */
	private void loadThemeImages() {
		try {
			buttonImages[0] = Image.createImage("/C1.png");
			buttonImages[1] = Image.createImage("/P1.png");
			buttonImages[2] = Image.createImage("/V1.png");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void drawThemeChoice() {
		Graphics g2 = frontImage.getGraphics();
		g2.setColor(255, 255, 255);
		g2.fillRect(0, 0, getWidth(), getHeight());
		int centerX = getWidth() / 2;
		int centerY = getHeight() / 2;
		g2.drawImage(buttonImages[optionIndex], centerX, centerY,
				Graphics.HCENTER | Graphics.VCENTER);
		repaint();
		serviceRepaints();
		// Every sixth redraw of this screen triggers a garbage collection.
		gcCounter++;
		if (gcCounter == 6) {
			gcCounter = 0;
			Runtime.getRuntime().gc();
			System.gc();
		}
	}

	/**
	 * Slot 0 is left for loadCardFace, which reloads it on each selector draw.
	 */
	private void loadSelectorImages() {
		try {
			buttonImages[1] = Image.createImage("/selector1.png");
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			buttonImages[2] = Image.createImage("/selector2.png");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void loadCardFace(int i) {

		// The prefix follows the theme and the number is i + 1, so theme 1 with i = 2 loads
		// /P3.png. A theme outside 0 to 2 leaves slot 0 as it was.
		switch (midlet.theme) {
		case 0:
			try {
				buttonImages[0] = Image.createImage("/C" + (i + 1) + ".png");
			} catch (IOException e) {
				e.printStackTrace();
			}
			break;
		case 1:
			try {
				buttonImages[0] = Image.createImage("/P" + (i + 1) + ".png");
			} catch (IOException e) {
				e.printStackTrace();
			}
			break;
		case 2:
			try {
				buttonImages[0] = Image.createImage("/V" + (i + 1) + ".png");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The centre shows the card face for selectedIndex, with the two selector images 80 pixels to
	 * its left and right.
	 */
	private void drawGameSelector() {
		Graphics g2 = frontImage.getGraphics();
		g2.setColor(255, 255, 255);
		g2.fillRect(0, 0, getWidth(), getHeight());
		int centerX = getWidth() / 2;
		int centerY = getHeight() / 2;
		int selectorLeftX = centerX - 80;
		int selectorRightX = centerX + 80;
		loadCardFace(selectedIndex);
		g2.drawImage(buttonImages[0], centerX, centerY, Graphics.HCENTER
				| Graphics.VCENTER);
		g2.drawImage(buttonImages[1], selectorLeftX, centerY, Graphics.HCENTER
				| Graphics.VCENTER);
		g2.drawImage(buttonImages[2], selectorRightX, centerY, Graphics.HCENTER
				| Graphics.VCENTER);
		repaint();
		serviceRepaints();
		Runtime.getRuntime().gc();
		System.gc();
	}

	private void handleGameOverKey(int keyCode) {
		int action = getGameAction(keyCode);
		switch (action) {
		case Canvas.LEFT:
			// LEFT from 0 wraps to 4 and RIGHT from 4 wraps to 0.
			if (selectedIndex == 0)
				selectedIndex = 4;
			else
				selectedIndex--;
			drawGameSelector();
			break;
		case Canvas.RIGHT:
			if (selectedIndex == 4)
				selectedIndex = 0;
			else
				selectedIndex++;
			drawGameSelector();
			break;
		case Canvas.FIRE:
			// Cleared before finishGame so later keys are no longer routed here.
			gameOver = false;

			midlet.finishGame();
			Runtime.getRuntime().gc();
			System.gc();
			break;
		}
	}

	private void startGame() {
		// Preloads every image the table uses except card slots 26 to 29, which getCardImage loads
		// when first needed.
		if (!skipInit) {
			// precargar las imagenes del juego
			getCorazonBigImage();
			getRomboBigImage();
			getCardBackImage();
			getBlackCardImage();
			getRedCardImage();
			getOpenedHandImage();
			getClosedHandImage();
			getBackMenuImage();
			getPicaBigImage();
			getTrebolBigImage();
			for (int i = 0; i < 26; i++)
				getCardImage(i);
		} else
			skipInit = false;
		System.gc();
		midlet.stopTrack(0);
		// Shuffling must come first because dealCards reads deck.
		shuffleDeck();
		dealCards();
		updateScreen();
	}

	private void handleRootKey(int keyCode) {
		// While menuActive is false, every key is ignored.
		if (menuActive) {
			switch (getGameAction(keyCode)) {

			case Canvas.LEFT:
				// LEFT and RIGHT walk a ring of 3, the sound button, 6, 7, 8 and back to 3. The
				// sound stop is 5 when sound is on and 4 when off, so the button shows the current
				// state.
				switch (menuState) {
				case 3:
					menuState = 8;
					break;
				case 4:
					menuState = 3;
					break;
				case 5:
					menuState = 3;
					break;
				case 6:
					if (midlet.soundEnabled) {
						menuState = 5;
						break;
					} else {
						menuState = 4;
						break;
					}
				case 7:
					menuState = 6;
					break;
				case 8:
					menuState = 7;
					break;
				}
				drawMenu();
				break;
			case Canvas.RIGHT:
				switch (menuState) {
				case 3:
					if (midlet.soundEnabled) {
						menuState = 5;
						break;
					} else {
						menuState = 4;
						break;
					}
				case 4:
					menuState = 6;
					break;
				case 5:
					menuState = 6;
					break;
				case 6:
					menuState = 7;
					break;
				case 7:
					menuState = 8;
					break;
				case 8:
					menuState = 3;
					break;
				}
				drawMenu();
				break;
			case Canvas.FIRE:
				switch (menuState) {

				case 3:
					// onMenu is cleared and optionsActive set, so the next keys go to
					// handleOptionKey.
					menuState = 3;
					onMenu = false;
					optionsActive = true;
					loadThemeImages();
					drawThemeChoice();
					break;
				case 4:
					// 4 and 5 toggle sound and swap to each other, so the shown button matches the
					// new setting.
					menuState = 5;
					midlet.soundEnabled = true;
					midlet.playTrack(0);
					drawMenu();
					break;
				case 5:
					menuState = 4;
					midlet.soundEnabled = false;
					midlet.stopTrack(0);
					drawMenu();
					break;
				case 6:
					midlet.showRanking();
					break;
				case 7:
					midlet.showInstructions();
					break;
				case 8:
					try {
						midlet.destroyApp(true);
					} catch (MIDletStateChangeException msce) {
						msce.printStackTrace();
					}
					break;
				}
				break;
			}
			return;
		}
	}

	private void handleOptionKey(int keyCode) {
		switch (getGameAction(keyCode)) {
		case Canvas.LEFT:
			// LEFT from 0 wraps to 2, and RIGHT from 2 wraps to 0.
			if (optionIndex != 0)
				optionIndex--;
			else
				optionIndex = 2;
			drawThemeChoice();
			break;

		case Canvas.RIGHT:
			if (optionIndex != 2)
				optionIndex++;
			else
				optionIndex = 0;
			drawThemeChoice();
			break;

		case Canvas.FIRE:
			midlet.theme = optionIndex;
			optionsActive = false;
			// needsRedraw makes the first game frame paint the table background.
			needsRedraw = true;
			startGame();
			break;
		}

	}

	public final void keyPressed(int keyCode) {
		// Each branch returns, so a key is handled by exactly one mode, tested in this order.
		if (gameOver) {
			handleGameOverKey(keyCode);
			return;
		}

		if (onMenu) {
			handleRootKey(keyCode);

			return;
		}

		if (optionsActive) {
			handleOptionKey(keyCode);

			return;
		}

		// teclas de menu del dispositivo
		if (keyCode == -7 || keyCode == -22 || keyCode == 22) {
			midlet.openMenu();

			return;
		}

		switch (getGameAction(keyCode)) {

		case Canvas.UP:

			if (!holding) {

				// Fetched before the range checks below, so cursorPile must already be a valid
				// index here.
				Pile column = (Pile) piles.elementAt(cursorPile);

				// The cursor jumps to the top row only when it cannot climb further in its column.
				// That is at index 0, or on the highest face-up card, where the card above is face
				// down and the cursor is not below the last card.
				if (cursorPile >= 0 && cursorPile < 7 && selectedCardIndex >= 0
						&& !holdingMultiple
						&& (selectedCardIndex == 0 || !topCardFresh
								&& !((Card) column.cards.elementAt(selectedCardIndex - 1)).faceUp)) {

					// subir a la fila superior
					if (cursorPile != 2) {
						// Columns 0 and 1 go to 7 and 8, column 2 also to 8, and columns 3 to 6 to
						// foundations 9 to 12 (4 goes to 10).
						if (cursorPile < 2)
							cursorPile += 7;
						else
							cursorPile += 6;
					} else
						cursorPile = 8;

					Pile p = (Pile) piles.elementAt(cursorPile);

					// Placement rules shared with LEFT and RIGHT. On the waste the hand sits 5
					// pixels per card to the right and selects the top card. On a foundation it
					// sits 1 pixel in and selects the top card. Elsewhere it sits 2 pixels in,
					// with the index one past the last card.
					if (p.type == 3) {
						cursorX = p.getX() + p.cards.size() * 5;
						selectedCardIndex = p.cards.size() - 1;
					} else if (cursorPile > 8 && cursorPile < 13) {
						cursorX = p.getX() + 1;
						selectedCardIndex = p.cards.size() - 1;
					} else {
						cursorX = p.getX() + 2;
						selectedCardIndex = p.cards.size();
					}

					// In a column the hand goes below the last card: with 3 cards at y 43 that is
					// 43 + 18 + 35 = 96.
					if (p.type == 1) {
						cursorY = p.getY() + p.cards.size() * 6 + 35;
					} else if (p.type == 2 || p.type == 3)
						cursorY = p.getY() + 12;
					pileCardCount = p.cards.size();
					topCardFresh = true;
					updateScreen();
				}

				// After a jump cursorPile is 7 or above, so this block only climbs within a
				// column. From below the last card it moves up 38 pixels onto that card; otherwise
				// it moves 6 pixels to the card above, if that card is face up.
				if (cursorPile >= 0 && cursorPile < 7) {
					if (selectedCardIndex > 0) {
						Pile p = (Pile) piles.elementAt(cursorPile);
						if (topCardFresh) {
							cursorY -= 38;
							topCardFresh = false;
							selectedCardIndex--;
						} else if (((Card) p.cards.elementAt(selectedCardIndex - 1)).faceUp) {
							cursorY -= 6;
							selectedCardIndex--;
						}
					}
					updateScreen();
				}

			} else {

				// A single held card goes up to a foundation: columns 3 to 6 go to 9 to 12, and
				// columns 0 to 2 go to 9.
				if (!holdingMultiple && cursorPile >= 0 && cursorPile < 8) {

					if (cursorPile > 2 && cursorPile < 8)
						cursorPile += 6;
					else if (cursorPile >= 0 && cursorPile < 3)
						cursorPile = 9;

					Pile p = (Pile) piles.elementAt(cursorPile);
					grabX = p.getX();

					// The drop point on a column is its top plus 6 pixels per card; a type 2 pile
					// uses its own top.
					if (p.type == 1)
						grabY = p.getY() + p.cards.size() * 6;
					else if (p.type == 2)
						grabY = p.getY();

					dragging = true;
					updateScreen();
				}
			}
			break;

		case Canvas.LEFT:

			if (!holding) {

				// Without cards the cursor walks all 13 piles in a ring, wrapping from 0 to 12.
				if (cursorPile == 0)
					cursorPile = 12;
				else
					cursorPile--;

				Pile p = (Pile) piles.elementAt(cursorPile);

				if (p.type == 3) {
					cursorX = p.getX() + p.cards.size() * 5;
					selectedCardIndex = p.cards.size() - 1;
				} else if (cursorPile > 8 && cursorPile < 13) {
					cursorX = p.getX() + 1;
					selectedCardIndex = p.cards.size() - 1;
				} else {
					cursorX = p.getX() + 2;
					selectedCardIndex = p.cards.size();
				}

				if (p.type == 1) {
					cursorY = p.getY() + p.cards.size() * 6 + 35;
				} else if (p.type == 2)
					cursorY = p.getY() + 12;
				topCardFresh = true;
				pileCardCount = p.cards.size();

			} else {

				boolean wrapped = false;

				// While holding, LEFT skips stock and waste. From 0 a multi-card pile wraps to
				// column 6 and a single card to foundation 12; from 8 or 9 it goes to column 6.
				switch (cursorPile) {
				case 0:
					if (holdingMultiple) {
						cursorPile = 6;
						wrapped = true;
					} else {
						cursorPile = 12;
						wrapped = true;
					}
					break;
				case 8:
				case 9:
					cursorPile = 6;
					wrapped = true;
					break;
				}

				if (!wrapped)
					cursorPile--;
				Pile p = (Pile) piles.elementAt(cursorPile);
				grabX = p.getX();

				if (p.type == 1)
					grabY = p.getY() + p.cards.size() * 6;
				else if (p.type == 2)
					grabY = p.getY();

				dragging = true;
			}
			updateScreen();
			break;

		case Canvas.RIGHT:

			if (!holding) {
				if (cursorPile == 12)
					cursorPile = 0;
				else
					cursorPile++;

				Pile p = (Pile) piles.elementAt(cursorPile);

				if (p.type == 3) {
					cursorX = p.getX() + p.cards.size() * 5;
					selectedCardIndex = p.cards.size() - 1;
				} else if (cursorPile > 8 && cursorPile < 13) {
					cursorX = p.getX() + 1;
					selectedCardIndex = p.cards.size() - 1;
				} else {
					cursorX = p.getX() + 2;
					selectedCardIndex = p.cards.size();
				}

				if (p.type == 1) {
					cursorY = p.getY() + p.cards.size() * 6 + 35;
				} else if (p.type == 2)
					cursorY = p.getY() + 12;
				pileCardCount = p.cards.size();
				topCardFresh = true;
				updateScreen();

			} else {

				boolean wrapped = false;

				// While holding, RIGHT from column 6 wraps to 0 for several cards or goes to
				// foundation 9 for one, and from 12 wraps to 0, so stock and waste are skipped.
				switch (cursorPile) {
				case 6:
					if (holdingMultiple) {
						cursorPile = 0;
						wrapped = true;
					} else {
						cursorPile = 9;
						wrapped = true;
					}
					break;
				case 12:
					cursorPile = 0;
					wrapped = true;
					break;

				}

				if (!wrapped)
					cursorPile++;

				Pile p = (Pile) piles.elementAt(cursorPile);
				grabX = p.getX();

				if (p.type == 1)
					grabY = p.getY() + p.cards.size() * 6;
				else if (p.type == 2)
					grabY = p.getY();

				dragging = true;
				updateScreen();
			}
			break;

		case Canvas.DOWN:

			if (!holding) {

				// In a column DOWN steps from the last card to the space below it (38 pixels), or
				// from a face-up card to the next one (6 pixels); it never leaves the column.
				if (cursorPile >= 0 && cursorPile < 7) {
					if (selectedCardIndex < pileCardCount && selectedCardIndex >= 0) {
						Pile p = (Pile) piles.elementAt(cursorPile);
						if (selectedCardIndex == pileCardCount - 1) {
							cursorY += 38;
							topCardFresh = true;
							selectedCardIndex++;
						} else if (((Card) p.cards.elementAt(selectedCardIndex)).faceUp) {
							cursorY += 6;
							selectedCardIndex++;
						}
					}
				} else if (cursorPile > 6 && cursorPile < 13) {

					// From the top row the cursor drops to a column, landing below its last card:
					// 7 to 0, 8 to 1, and foundations 9 to 12 to columns 3 to 6.
					if (cursorPile == 8)
						cursorX = 30;

					if (cursorPile > 8 && cursorPile < 13)
						cursorPile -= 6;
					else
						cursorPile -= 7;

					Pile p = (Pile) piles.elementAt(cursorPile);

					cursorY = p.getY() + p.cards.size() * 6 + 35;

					if (p.type == 3)
						cursorX = 58;

					selectedCardIndex = p.cards.size();
					pileCardCount = p.cards.size();
				}

				updateScreen();

			} else {

				// Only a single held card can come down, from the waste or a foundation, using the
				// same mapping as without cards.
				if (!holdingMultiple && cursorPile >= 8 && cursorPile < 13) {

					if (cursorPile > 8 && cursorPile < 13)
						cursorPile -= 6;
					else if (cursorPile == 8)
						cursorPile -= 7;

					Pile p = (Pile) piles.elementAt(cursorPile);
					grabX = p.getX();

					if (p.type == 1)
						grabY = p.getY() + p.cards.size() * 6;
					else if (p.type == 2)
						grabY = p.getY();

					dragging = true;
					updateScreen();
				}
			}
			break;

		case Canvas.FIRE:

			if (!holding) {

				// This block handles FIRE on every pile except the stock; the stock falls through
				// to the deal code after it.
				if (cursorPile >= 0 && cursorPile < 7 || cursorPile == 8
						|| cursorPile > 8 && cursorPile < 13) {

					// Below the last card, FIRE first lifts the hand 38 pixels onto that card, in
					// two 19-pixel steps 60 ms apart.
					if (topCardFresh && cursorPile >= 0 && cursorPile < 7
							&& selectedCardIndex > 0) {
						topCardFresh = false;
						selectedCardIndex--;
						cursorY -= 19;
						updateScreen();
						try {
							Thread.sleep(60L);
						} catch (InterruptedException e) {
							System.out.println(e.toString());
						}
						cursorY -= 19;
						updateScreen();
						try {
							Thread.sleep(60L);
						} catch (InterruptedException e) {
							System.out.println(e.toString());
						}
					}

					if (selectedCardIndex >= 0 && selectedCardIndex < pileCardCount) {
						Pile p = (Pile) piles.elementAt(cursorPile);
						Card card = (Card) p.cards.elementAt(selectedCardIndex);
						// A face-up card is picked up together with every card above it: splitFrom
						// makes the held pile, which records its origin and goes at the end of
						// piles.
						if (card.faceUp) {
							handOpen = false;
							updateScreen();
							try {
								Thread.sleep(60L);
							} catch (InterruptedException e) {
								System.out.println(e.toString());
							}
							handOpen = true;
							Pile held = p.splitFrom(selectedCardIndex);
							held.origin = cursorPile;
							piles.addElement(held);
							holding = true;
							// Taking from the waste lowers its drawnCount, and an emptied waste is
							// reported to the stock.
							if (p.type == 3) {
								if (p.drawnCount > 0)
									p.drawnCount--;
								if (p.cards.size() == 0)
									((Pile) piles.elementAt(7)).handleEmptyWaste(p);
								grabX = cursorX - 5;
								grabY = cursorY - 5;
							} else if (cursorPile > 8 && cursorPile < 13) {
								grabX = cursorX - 1;
								grabY = cursorY - 8;
							} else {
								grabX = p.getX();
								grabY = cursorY;
							}
							// Several cards set holdingMultiple, which restricts where they can be
							// carried.
							if (held.cards.size() > 1)
								holdingMultiple = true;
							else
								holdingMultiple = false;
							dragging = false;
							updateScreen();

						} else {

							// A face-down selection turns the column's top card for 5 points, then
							// the hand moves back below the last card in two 19-pixel steps.
							p.flipTop();
							midlet.score += 5;
							handOpen = false;
							updateScreen();
							try {
								Thread.sleep(60L);
							} catch (InterruptedException e) {
								System.out.println(e.toString());
							}
							selectedCardIndex = p.cards.size();
							pileCardCount = p.cards.size();
							handOpen = true;
							topCardFresh = true;
							cursorY += 19;
							updateScreen();
							try {
								Thread.sleep(50L);
							} catch (InterruptedException e) {
								System.out.println(e.toString());
							}
							cursorY += 19;
							updateScreen();
						}
					}
					break;
				}

				if (cursorPile != 7)
					break;

				// sacar cartas del mazo
				handOpen = false;
				updateScreen();
				try {
					Thread.sleep(60L);
				} catch (InterruptedException e) {
					System.out.println(e.toString());
				}

				// An empty waste means a new pass starts. The stock's roundSize modulo 3 becomes
				// the last deal's size, and a remainder adds one deal: with 23 cards cycleLimit 7
				// becomes 8, giving seven deals of 3 and one of 2.
				if (((Pile) piles.elementAt(8)).cards.size() == 0) {

					int remainder = ((Pile) piles.elementAt(7)).roundSize % 3;
					if (remainder != 0) {
						lastDealSize = remainder;
						cycleLimit++;
					} else
						lastDealSize = 3;
				}
				cycleCount++;
				// On the last deal of a pass the deal size is reduced to the remainder stored in
				// lastDealSize.
				if (cycleCount == cycleLimit)
					dealSize = lastDealSize;
				Pile stock = (Pile) piles.elementAt(7);
				Pile waste = (Pile) piles.elementAt(8);
				// The zero-count deal opens a pass after the previous one ended, and roundSize is
				// re-read from the stock size it leaves.
				if (cycleCount != 0)
					stock.dealTo(waste, dealSize);
				else {
					stock.dealTo(waste, 0);
					stock.roundSize = stock.cards.size();
				}
				// At the end of a pass the stock is hidden and the next pass's deal count is taken
				// from all cards in stock and waste. Setting cycleCount to -1 makes the next FIRE
				// the zero-count deal.
				if (cycleCount == cycleLimit) {
					hideLast = true;
					cycleLimit = (((Pile) piles.elementAt(7)).cards.size() + ((Pile) piles
							.elementAt(8)).cards.size()) / 3;
					cycleCount = -1;
				} else {
					hideLast = false;
					dealSize = 3;
				}
				handOpen = true;

			} else { // else si estas sosteniendo alguna carta

				// FIRE again without moving the held pile: a single card is offered to the
				// foundations, and otherwise the cards go back where they came from.
				if (!dragging && (cursorPile <= 8 || cursorPile >= 13)) {

					// toma la ultima pila de la lista (la pila temporal que
					// sostienes)
					Pile currentPile = (Pile) piles.elementAt(piles.size() - 1);

					if (currentPile.cards.size() == 1) {
						// intentar colocar la carta en alguna pila de salida
						boolean unplaced = true;

						// Foundations are tried from 9 to 12, and the first to accept the card
						// takes it for 10 points. The cursor then returns to the source pile,
						// which is cursorPile because the cursor has not moved.
						for (int i = 9; i < 13 && unplaced; i++) {
							Pile p = (Pile) piles.elementAt(i);
							if (p.tryPlace(currentPile)) {
								midlet.score += 10;
								piles.removeElementAt(piles.size() - 1);
								unplaced = false;
								dragging = false;
								holding = false;
								currentPile = (Pile) piles.elementAt(cursorPile);
								pileCardCount = currentPile.cards.size();
								if (currentPile.type == 3) {
									selectedCardIndex = currentPile.cards.size() - 1;
									cursorX = currentPile.getX()
											+ (currentPile.cards.size() - currentPile.drawnCount) * 5;
									cursorY = currentPile.getY() + 10;
								} else {
									selectedCardIndex = currentPile.cards.size();
									cursorX = currentPile.getX();
									cursorY = currentPile.getY() + currentPile.cards.size() * 6 + 35;
								}
								topCardFresh = true;
								if (currentPile.type == 3)
									repaint(currentPile.getX() - 2, currentPile.getY() - 3, 40, 50);
								else
									repaint(currentPile.getX() - 6, currentPile.getY() - 3, 38, 150);
								updateScreen();
								// Four full foundations of 13 cards end the game and open the
								// selector.
								if (((Pile) piles.elementAt(9)).cards.size() == 13)
									if (((Pile) piles.elementAt(10)).cards.size() == 13)
										if (((Pile) piles.elementAt(11)).cards.size() == 13)
											if (((Pile) piles.elementAt(12)).cards.size() == 13) {
												selectedIndex = 0;
												gameOver = true;
												loadSelectorImages();
												drawGameSelector();
											}
							}
							// Runs on every pass of the loop, on whatever currentPile then refers
							// to: the held pile or, after a placement, the source pile.
							currentPile.touched = true;
						}

						// unplaced is false only when a foundation accepted the card; otherwise the
						// card falls through to be returned to its origin pile.
						if (!unplaced)
							break;

						// recoger la pila que habias tomado anteriormente
						Pile p = (Pile) piles.elementAt(currentPile.origin);
						p.addPile(currentPile); // Nos devuelve el array de la carta al
												// lugar de origen
						piles.removeElementAt(piles.size() - 1);
						holding = false;
						if (p.type == 3) { // llama a la stock, si el lugar de origen
											// fue la pila de cartas dadas
							Pile stock = (Pile) piles.elementAt(7);
							// Cards returned to the waste are also reported to the stock.
							stock.handleWasteReturn(p);
						}
					} else {
						// Se deja las cartas
						Pile place = (Pile) piles.elementAt(currentPile.origin);
						// Several cards are never auto-placed; they go back to their origin and
						// the cursor returns there.
						place.addPile(currentPile);
						piles.removeElementAt(piles.size() - 1);
						holding = false;
						holdingMultiple = false;
						cursorPile = currentPile.origin;
					}
				} else {
					Pile pile = (Pile) piles.elementAt(cursorPile);
					Pile held = (Pile) piles.elementAt(piles.size() - 1);
					// tryPlace decides acceptance; on success the score change depends on the
					// card's origin and the target type.
					if (pile.tryPlace(held)) {

						// Type 2 targets are the stock and the foundations; only the foundation
						// branch scores and moves the cursor onto the top card.
						if (pile.type == 2)
							if (cursorPile > 8 && cursorPile < 13) {
								// A card from a foundation already earned its points there
								if (held.origin < 9)
									midlet.score += 10;
								cursorX = pile.getX() + 1;
								cursorY = pile.getY() + 12;
								selectedCardIndex = pile.cards.size() - 1;
								pileCardCount = pile.cards.size();
							} else {
								cursorX = pile.getX() + 3;
								cursorY = pile.getY() + pile.cards.size() + 5;
								selectedCardIndex = pile.cards.size();
							}
						else {
							// Moving a card from a foundation to a column costs 20 points, floored
							// at 0, so 30 becomes 10 and 15 becomes 0. A card from the waste earns
							// 5.
							if (held.origin > 8 && held.origin < 13)
								if (midlet.score >= 20)
									midlet.score = midlet.score - 20;
								else
									midlet.score = 0;

							if (held.origin == 8)
								midlet.score += 5;

							cursorX = pile.getX();
							cursorY = pile.getY() + pile.cards.size() * 6 + 35;
							selectedCardIndex = pile.cards.size();

						}
						pileCardCount = pile.cards.size();

						dragging = false;
						holdingMultiple = false;
						holding = false;
						// The held pile is removed only after the cursor fields have been computed
						// from the target pile.
						piles.removeElementAt(piles.size() - 1);
						topCardFresh = true;
						if (((Pile) piles.elementAt(9)).cards.size() == 13)
							if (((Pile) piles.elementAt(10)).cards.size() == 13)
								if (((Pile) piles.elementAt(11)).cards.size() == 13)
									if (((Pile) piles.elementAt(12)).cards.size() == 13) {
										selectedIndex = 0;
										gameOver = true;
										loadSelectorImages();
										drawGameSelector();
									}
					} else {
						// Rejected cards return to their origin pile. For the waste, the stock is
						// told and the top-left area repainted, and the cursor moves back to the
						// origin.
						Pile currentPile = (Pile) this.piles.elementAt(held.origin);
						currentPile.addPile(held);
						Pile p = (Pile) piles.elementAt(7);
						if (currentPile.type == 3) {
							p.handleWasteReturn(currentPile);
							repaint(3, 3, 40, 40);
						}
						grabX = currentPile.getX();
						grabY = currentPile.getY() + currentPile.cards.size() * 6 + 35;
						piles.removeElementAt(piles.size() - 1);
						dragging = false;
						holding = false;
						holdingMultiple = false;
						cursorPile = held.origin;
					}
				}
			}

			updateScreen();
			break;
		}

		// Only game keys reach here, since menu, option and game-over keys return earlier; every
		// 40th of them triggers a garbage collection.
		gcCounter++;
		if (gcCounter == 40) {
			gcCounter = 0;
			Runtime.getRuntime().gc();
			System.gc();
		}
	}

}
