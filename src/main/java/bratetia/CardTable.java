package bratetia;

import app.game.GameCanvas;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotOpenException;

// Card table state: loading saved games and images, cursor and card placement, and the move search.
public class CardTable {
	public static GameState menu;
	/**
	 * Caption strings read by loadWords from /words.txt. Menus, dialogs, help pages and popups all
	 * pick their text by a fixed index into this array, so reordering the file changes what every
	 * screen shows.
	 */
	public static String[] texts;
	/**
	 * Arms the stall count in updateTimer. resetKlondikeGame starts it true only in mode 0, where
	 * it stays true until the stock chain at node 21 is empty. Modes 1 and 2 switch it on when
	 * updateTimer first sees a stuck position and off again when play frees up.
	 */
	public static boolean altRules;
	/**
	 * Selects the five-row main menu with 20-pixel rows instead of four rows of 30; runMenuAction
	 * then shifts the meaning of rows 2 and above. loadGameState sets it false.
	 */
	public static boolean compact;
	public static boolean optionEnabled;
	/**
	 * Per-palette-entry shifts built by decodeDeltas, three signed bytes per entry in red, green,
	 * blue order, which applyDelta adds to the PNG palette.
	 */
	public static byte[] buffer;
	/**
	 * Penalty bits. Bit 0 marks a help move or a forced removal made since the last snapshot;
	 * saveSnapshot shifts it up to bit 1, and undo keeps bit 1 while clearing bit 0. Any set bit
	 * lowers the win bonus from 1000 to 500.
	 */
	public static byte cursorRow;
	public static byte[] recordData;
	public static ScoreSubmitter scoreSubmitter;
	public static int[] scores;
	public static String recordPrefix = "a";
	public static Form form;
	/**
	 * Frame stamp that timed screens and stages compare against GameScreen.frameCount. drawMenu
	 * instead counts it toward zero as the slide offset of the side arrows, and the loading screen
	 * stores the frame number in it.
	 */
	public static int lastTick;
	public static int moveTarget;
	/**
	 * In modes 0 to 2 during stage 2, this is the drop target first offered by pickSecondarySlot
	 * or pickAlternateSlot, passed to the draw methods as the place to outline. setMenuState(7,
	 * index) stores the result index here (1 for a win), which picks the face shown in the result
	 * dialog.
	 */
	public static int dealState;
	/**
	 * In modes 0 to 2, the top card code of each of the four foundations, or a negative marker
	 * when the foundation is empty (-1 to -4 in modes 0 and 1, -1 in mode 2). In mode 3, 52 pairs:
	 * the card code at 2n and its state at 2n + 1, where -1 means removed, 0 face down and 1 face
	 * up.
	 */
	public static int[] cardCounts;
	// Card nodes: value, previous link and next link per entry.
	public static int[] nodeLinks;
	/**
	 * The waste group shown before the last stock turn. advanceCursor saves the old deckTop here
	 * so that drawSlotStrip can keep drawing it while the new cards fly in stage 6.
	 */
	public static int headLinkIndex;
	/**
	 * Palette entry count: the PLTE chunk length divided by 3.
	 */
	public static int deltaCount;
	public static int[] deckCards;
	public static int dy;
	/**
	 * Index in imageBytes of the first palette byte, just past the PLTE type tag.
	 */
	public static int dataOffset;
	/**
	 * Game being played, 0 to 4. setScreen(0) sets -9 for the main menu, which the help screen
	 * uses to decide where Back leads.
	 */
	public static int gameMode;
	/**
	 * Key action waiting for this frame, -9 when none; updateScreen resets it to -9 after every
	 * frame. Codes used here: 6 and 1 step forward and back, 5 and 2 go right and left, 101 and
	 * 103 fire, 102 is menu, 104 deal or draw, 105 help and 106 undo.
	 */
	public static int inputAction;
	public static int menuSelection;
	/**
	 * Zero-based rank of the player's own score; screen 17 shows it plus one.
	 */
	public static int dealtCount;
	public static int hoverIndex;
	/**
	 * Hand cursor position last recorded by drawSelector, 12 pixels below the top of the card it
	 * points at.
	 */
	public static int cursorX;
	public static int cursorY;
	/**
	 * Start point of the current motion. Drawing adds offsetX and offsetY to it until
	 * stepAnimation reports the motion done, after which targetX and targetY are used.
	 */
	public static int basePosX;
	/**
	 * What the hand points at, in each mode's own terms. In modes 0 to 2 it is a node index or -1
	 * to -4 for a foundation, with -5 for the stock button in modes 0 and 1. In mode 3 it is an
	 * index into columnStarts, or -1 for the stock. In mode 4 it is a column 0 to 3, or -1 for the
	 * deck.
	 */
	public static int cursor;
	/**
	 * In mode 3, both the round number (saveRecord stores it incremented and restartGame zeroes
	 * it) and the amount cardsFlipped grows by on each play.
	 */
	public static int bonus;
	/**
	 * Mode 4: how many deck cards have been dealt, 0 to 52. Mode 3: the cardCounts pair of the
	 * current waste card, from 28 up to 51. Modes 0 and 1: the first node of the last stock turn
	 * on the waste, or -9 when the waste is empty.
	 */
	public static int deckTop;
	public static int scoreSum;
	public static int points;
	/**
	 * Extra total saved with each game and added to totalBonus when a round is counted;
	 * setGameMode resets it to 0.
	 */
	public static int bonusScore;
	/**
	 * Modes 0 to 2: the index in columnStarts of the entry under the cursor, kept so cursor
	 * searches can start from it. Mode 3: two pending flips packed as slot offsets in the high and
	 * low halves, where 0x8000 in a half means none, so 0x80008000 is the idle value. Mode 4: the
	 * column remembered while the cursor sits on the deck.
	 */
	public static int currentSlot;
	/**
	 * Stall counter in updateTimer. Once it reaches the mode's limit (12, or 4 while armed, in
	 * mode 0; 6 in mode 1; 8 in mode 2) the "no more moves" stage 8 opens. Foundation moves and
	 * waste moves count it back down.
	 */
	public static int bonusPoints;
	/**
	 * Steps left in the current motion. stepAnimation counts it down to 1, and drawFrame divides
	 * it by dx to pick the flip image.
	 */
	public static int animFrames;
	public static int dealCount;
	/**
	 * Up to eight popups of six ints each: type (0 free, 1 number, 2 sprite), number, current
	 * frame, last frame, x and y.
	 */
	public static int[] drawQueue;
	/**
	 * Mode 2 move kind returned by canMoveTo (1 to 7), which advanceMove carries out step by step.
	 */
	public static int actionType;
	public static int defaultChoice;
	public static int[] totalPoints;
	public static int screenId;
	public static int[] totalBonus;
	public static int firstPicked;
	public static int offsetX;
	public static int pageIndex;
	public static int maxCursor;
	public static int offsetY;
	public static int[] lineBreaks;
	public static int scale = 0;
	public static int[] encodedDeltas;
	public static int bgColor;
	public static int maxIndex;
	public static int roundScore;
	public static int dealPhase;
	public static int basePosY;
	public static int cardLimit;
	public static int currentTick;
	public static int helpTopic;
	public static boolean loaded;
	public static int backColor;
	public static int chainHead;
	public static int selectedSlot;
	public static int frameTime;
	public static int stepCount;
	public static int fromIndex;
	public static int viewMode;
	public static int menuLevel;
	public static int stage;
	public static final int[] cardRowMap = {
		6, 19, 32, 45, 12, 25, 38, 51, 5, 4,
		3, 2, 1, 0, 18, 17, 16, 15, 14, 13,
		31, 30, 29, 28, 27, 26, 44, 43, 42, 41,
		40, 39, 11, 10, 9, 8, 7, 24, 23, 22,
		21, 20, 37, 36, 35, 34, 33, 50, 49, 48,
		47, 46
	};
	public static final int[] cardOffsets;
	public static final int[] cardOrder = {
		12, 50, 25, 22, 10, 38, 34, 23, 35, 51,
		33, 36, 48, 47, 11, 19, 49, 8, 7, 46,
		24, 45, 9, 21, 20, 6, 32, 37, 0, 13,
		26, 39, 1, 14, 27, 40, 2, 15, 28, 41,
		3, 16, 29, 42, 4, 17, 30, 43, 5, 18,
		31, 44
	};
	public static int[] columnStarts;
	public static int flagWord;
	public static int tickCount;
	public static int lastAction;
	public static Image backgroundImage;
	public static Image okImage;
	public static Image digitImage;
	public static Image[] backgrounds;
	public static Image cardboard;
	public static Image cycleImage;
	public static Image titleImage0;
	public static Image shadowImage;
	public static Image faceImage;
	public static Image colorNumbers;
	public static Image[] sideIcons;
	public static Image blackNumbers;
	public static Image scoreImage;
	public static Image pileImage1;
	public static Image spinImage;
	public static Image dollarImage;
	public static Image cellImage;
	public static Image handImage;
	public static Image[] girlImages;
	public static Image backgroundImage2;
	public static Image logoImage;
	public static Image backImage;
	public static Image menuImage;
	public static Image[] flipImages;
	public static Image[] soundImages;
	public static Image footer;
	public static Image buttonImage;
	public static Image redNumbers;
	public static Image titleImage1;
	public static Image edgeImage;
	public static Image planeSprite;
	public static Image dialogImage;
	public static Image cardBack;
	public static Image[] sprites;
	public static Image titleImage;
	public static Image overlayImage;
	public static short[] gamesPlayed;
	public static short cardHeight;
	public static String caption;
	public static String nullCaption = null;
	public static String[] entryNames;
	public static int[] entryValues;
    public static int cardsFlipped;
    public static int targetX;
    public static int targetY;
    public static int soundFlag;
    public static int gameFlag;
    public static Image butterImage;
    public static Image[] buttonImages2;
    public static Image pileImage2;
    public static int animFrame;
  public static int[] valueTable;
  public static int counter;
  public static int subStage;
  public static int mode;
  public static int[] backupCells;
  public static int pendingCount;
  public static boolean active;
  public static int extraValue;
  public static Image barkingFrame0;
  public static Image barkingFrame1;
  public static Image extraImage;
  public static Image panelImage;
  public static Image[] extraImages;
    public static int dx;
    public static byte[] imageBytes;
    public static int[] crcTable;
    public static int toneIndex;
    public static int vibrationMode;
    public static int musicOff;
    public static int flipCount = 0;
    public static int scratchValue;
    public static int sequenceStep;


	static {
		backColor = 0;
		form = null;
		roundScore = 0;
		entryNames = new String[6];
		entryValues = new int[6];
		dealtCount = 0;
		planeSprite = null;
		backgroundImage = null;
		scoreSubmitter = null;
		offsetY = 0;
		cardOffsets = null;
	}


    // Returns pairs of start and end offsets, one pair per wrapped line.
    public static int[] wrapText(String text, int maxWidth, int startY) {
        int[] breaks = new int[10240];
        int i = 0;
        int count = 0;
        int length = text.length();
        StringBuffer tmp = new StringBuffer();
        lines: while (true) {
            int overflow = 0;
            int remaining = maxWidth;
            if (i >= length) {
                break;
            }
            breaks[count++] = i;
            char c = text.charAt(i);
            while (true) {
                if (c != '~' && c != '|') {
                    tmp.delete(0, tmp.length());
                    tmp.append(c);
                    remaining -= GameScreen.font.stringWidth(tmp.toString());
                    if (remaining >= 0) {
                        if (++i >= length) {
                            breaks[count++] = i;
                            break;
                        }
                        c = text.charAt(i);
                        continue;
                    }
                    overflow = 1;
                }
                if (overflow != 0) {
                    int bt = i;
                    while (text.charAt(i) != ' ') {
                        i--;
                        if (i <= breaks[count - 1]) {
                            i = bt;
                            break;
                        }
                    }
                    if (text.charAt(i) == ' ') {
                        i++;
                    }
                }
                breaks[count++] = i;
                if (overflow == 0) {
                    i++;
                }
                continue lines;
            }
            break;
        }
        int[] result = new int[count];
        for (int slot = 0; slot < count; slot++) {
            result[slot] = breaks[slot];
        }
        return result;
    }


    public static void unlinkCard(int node) {
        nodeLinks[node] = -9;
        nodeLinks[nodeLinks[node + 1] + 2] = nodeLinks[node + 2];
        if (nodeLinks[node + 2] != -9) {
            nodeLinks[nodeLinks[node + 2] + 1] = nodeLinks[node + 1];
        }
        nodeLinks[node + 1] = -9;
        nodeLinks[node + 2] = -9;
    }


    // A column's top card may go when another column shows a higher card of the same suit.
    public static boolean tryRemoveCard(int column, boolean apply) {
        int[] tops = new int[4];
        boolean removable = false;
        if (columnStarts[column << 1] != 0) {
            tops[3] = -1;
            tops[2] = -1;
            tops[1] = -1;
            tops[0] = -1;
            int topRank = nodeLinks[getCardAt(column << 1) << 1] & 0xf;
            for (int c = 0; c < 4; c++) {
                if (columnStarts[c << 1] != 0) {
                    tops[c] = nodeLinks[getCardAt(c << 1) << 1];
                }
            }
            int swap = tops[column];
            tops[column] = tops[0];
            tops[0] = swap;
            int value = previousColumn(tops[0] & 0xf);
            for (int k = 1; k <= 3; k++) {
                if (tops[k] != -1 && (tops[0] >> 4 == tops[k] >> 4 && value < previousColumn(tops[k] & 0xf))) {
                    removable = true;
                    break;
                }
            }
            if (apply && (removable || inputAction == 105 && topRank != 0)) {
                decrementPile(column);
                if (removable) {
                    cardsFlipped = 5;
                    points += cardsFlipped;
                    queueDraw(2, 0, GameScreen.frameCount, 5, 27 + column * 54 - 4, 76 + columnStarts[column << 1] * 14 + 6);
                    queueDraw(1, cardsFlipped, GameScreen.frameCount, 5, 150, 243);
                    cursorRow <<= cursorRow & 1;
                } else {
                    queueDraw(1, -100, GameScreen.frameCount, 5, 150, 243);
                    cardsFlipped = -100;
                    points += cardsFlipped;
                    cursorRow |= 1;
                }
                // For a removal, flagWord holds only the column index, unlike the packed four-byte
                // record written by tryPlayCard.
                flagWord = 0 | column;
                removable = true;
            }
            return removable;
        }
        return removable;
    }


    public static void tryPlayCard() {
        int from = columnStarts[cursor] << 1;
        int to = deckTop << 1;
        int card = cardCounts[from];
        int target = cardCounts[to];
        int distance = GameCanvas.abs((card & 0xf) - (target & 0xf));
        if (distance == 1 || distance == 12) {
            cardCounts[from + 1] = -1;
            chainHead = target;
            cardCounts[to] = card;
            gameFlag = 0;
            cardsFlipped += bonus;
            if (from >> 1 <= 2) {
                gameFlag += 50;
            }
            // cardsFlipped grows by bonus on each successful play, so a chain of plays scores more
            // and more.
            gameFlag += cardsFlipped;
            points += gameFlag;
            queueDraw(1, gameFlag, GameScreen.frameCount, 5, 150, 243);
            flagWord = 0;
            flagWord = (card & 0xff) << 24 | (target & 0xff) << 16 | (from & 0xff) << 8 | to & 0xff;
            pickUpCardAt(from);
            rebuildDeck();
        }
    }


    public static void drawAcesUpBoard(Graphics g) {
        int backCount = 52 - deckTop;
        int ty = 0;
        int selectorX = 0;
        int selectorY = 0;
        if (stage != 0 && stage != 7) {
            drawStatusBar(g);
        }
        if (stage == 0) {
            drawDialog(g, girlImages[0], caption, 72, 116);
            return;
        }
        if (stage == 7) {
            drawPopups(g);
            if (GameScreen.frameCount - lastTick > 12) {
                drawDialog(g, girlImages[dealState == 0 ? 2 : 1], caption, 72, 116);
                return;
            }
        }
        if (stage == 6) {
            backCount += 2;
        }
        for (int n = 0; n < backCount; n += 2) {
            drawSlot(g, 24 + n + 52 - backCount, 28, 24, -9, 0);
        }
        if (cursor == -1 && stage != 7) {
            drawSelector(g, 74, 28, true);
        }
        for (int idx = 0; idx < 4; idx++) {
            int offs = 14;
            int a = idx << 1;
            int colX = 27 + idx * 54;
            int offy = 76;
            drawSlotFrame(g, colX, offy, -9, 0);
            if (columnStarts[a] != 0) {
                int e = 0;
                int node = columnStarts[a + 1];
                int cur = stage == 6 && chainHead <= idx || stage == 3 && chainHead == idx ? columnStarts[a] - 1 : columnStarts[a];
                if (cur > 13) {
                    offs = 8;
                }
                while (e < cur) {
                    ty = offy + e * offs;
                    int flags = nodeLinks[node << 1] >> 4;
                    if (selectedSlot == idx && e == columnStarts[a] - 1) {
                        flags |= 4;
                    }
                    drawSlot(g, colX, ty, 24, nodeLinks[node << 1] & 0xf, flags);
                    e++;
                    node = nodeLinks[(node << 1) + 1];
                }
            } else {
                ty = offy;
            }
            if (cursor == idx) {
                selectorX = colX;
                selectorY = ty;
            }
        }
        if (cursor != -1 && stage != 6 && stage != 3) {
            drawSelector(g, selectorX, selectorY, true);
        }
        if (stage == 6) {
            int card = getCardAt(chainHead << 1);
            int cardFlags = nodeLinks[card << 1] >> 4;
            if (!stepAnimation()) {
                drawSlot(g, basePosX + offsetX, basePosY + offsetY, 24, nodeLinks[card << 1] & 0xf, cardFlags);
            } else {
                drawSlot(g, targetX, targetY, 24, nodeLinks[card << 1] & 0xf, cardFlags);
                if (chainHead < 3) {
                    enterDialog(++chainHead);
                } else {
                    chainHead++;
                }
            }
        } else if (stage == 3) {
            int card = getCardAt(chainHead << 1);
            int cardFlags = nodeLinks[card << 1] >> 4;
            if (!stepAnimation()) {
                drawSlot(g, basePosX + offsetX, basePosY + offsetY, 24, nodeLinks[card << 1] & 0xf, cardFlags);
            } else {
                drawSlot(g, targetX, targetY, 24, nodeLinks[card << 1] & 0xf, cardFlags);
            }
        }
        if (stage != 3 && stage != 6) {
            drawPopups(g);
        }
    }


    // Blinking highlight around a target slot.
    public static void drawCursor(Graphics g, int x, int y) {
        g.setClip(x, y, 22, 30);
        if ((GameScreen.frameCount & 7) >> 1 != 0) {
            g.drawImage(edgeImage, x, y, Graphics.LEFT | Graphics.TOP);
        }
    }


    public static void drawLabel(Graphics g, String str1, String str2, int x, int y, int w, int h) {
    }


    public static void drawSlot(Graphics g, int x, int y, int width, int rank, int flags) {
        g.setClip(0, 0, 240, 266);
        if (rank != -9) {
            g.drawImage(cardboard, x - 1, y - 1, Graphics.LEFT | Graphics.TOP);
            if ((flags & 4) >> 2 == 1) {
                g.drawImage(shadowImage, x - 1, y - 1, Graphics.LEFT | Graphics.TOP);
            }
            if ((flags & 8) >> 3 == 1) {
                g.drawImage(edgeImage, x - 3, y - 3, Graphics.LEFT | Graphics.TOP);
            }
            int suit = flags & 3;
            if (rank >= 10) {
                g.setClip(x + 1, y + 9, 14, 14);
                g.drawImage(faceImage, x + 1 - 14 * (rank - 10), y + 9, Graphics.LEFT | Graphics.TOP);
            }
            g.setClip(x + 7, y + 1, 8, 8);
            g.drawImage(colorNumbers, x + 7 - 8 * suit, y + 1, Graphics.LEFT | Graphics.TOP);
            g.setClip(x + 1, y + 1, 7, 7);
            g.drawImage(suit < 2 ? redNumbers : blackNumbers, x + 1 - 7 * rank, y + 1, Graphics.LEFT | Graphics.TOP);
        } else {
            g.drawImage(cardBack, x - 1, y - 1, Graphics.LEFT | Graphics.TOP);
        }
    }


    public static void drawScore(Graphics g) {
        drawStyledText(g, texts[30] + (1200 - GameState.mode) / 10, 6, 6, Graphics.LEFT | Graphics.TOP, 0);
        drawLabel(g, texts[22], null, 5, 262, 235, 262);
    }


    public static void drawSelector(Graphics g, int x, int y, boolean visible) {
        if (x != 0 && y != 0) {
            cursorX = x;
            cursorY = y + 12;
        }
        if (visible) {
            g.setClip(0, 0, 240, 266);
            g.drawImage(handImage, cursorX, cursorY, Graphics.LEFT | Graphics.TOP);
        }
    }


    public static void drawInfoText(Graphics g) {
        int[] cutText = wrapText(texts[55], 215, 0);
        for (int i = 0; i < cutText.length; i += 2) {
            drawStyledText(g, texts[55].substring(cutText[i], cutText[i + 1]), 120, 113 + (i >> 1) * 20, Graphics.HCENTER | Graphics.TOP, 0);
        }
    }


    public static void drawFreeCells(Graphics g, int x, int y, int over, int space, int offs) {
        int cellListOffset = gameMode == 2 ? 12 : 2;
        int cardWidth = 24;
        g.setClip(0, 0, 240, 266);
        for (int i = 0; i < 4; i++) {
            g.setClip(0, 0, 240, 266);
            int colour = -9;
            if (stage == 2 && columnStarts[i + offs] != -(i + 1)) {
                colour = GameUtil.COLOR_BDBDBD;
            }
            drawSlotFrame(g, x + i * (space + 16), y, colour, 0);
            if (cardCounts[i] >= 0 && (stage != 3 || selectedSlot != -(i + 1))) {
                int card = cardCounts[i];
                int rank = card & 0xf;
                int flags = (card & 0x30) >> 4;
                if (-(i + 1) == selectedSlot && stage == 2) {
                    flags |= 8;
                }
                if (stage == 2 && columnStarts[i + cellListOffset] != -(i + 1)) {
                    flags |= 4;
                }
                drawSlot(g, x + i * (space + 16), y, cardWidth, rank, flags);
            }
            if (cursor == -(i + 1)) {
                drawSelector(g, x + i * (space + 16), y, false);
            }
            if (stage == 2 && over == -(i + 1) && -(i + 1) != selectedSlot) {
                drawCursor(g, x + i * (space + 16) - 3, y - 3);
            }
        }
    }


    public static void drawGame(Graphics g) {
        if (stage != 7 && stage != 0) {
            drawFreeCells(g, 127, 25, dealState, 12, 12);
            drawFoundations(g, 15, 25, dealState);
            drawTableau(g, 15, 60, dealState);
            if (stage == 1 || stage == 2) {
                drawSelector(g, 0, 0, true);
            }
            if (stage == 8) {
                g.setClip(0, 0, 240, 266);
                drawDialog(g, girlImages[0], caption, 72, 116);
            }
        } else if (stage == 0) {
            drawDialog(g, girlImages[0], caption, 72, 116);
        } else if (stage == 7) {
            g.setClip(0, 0, 240, 266);
            drawDialog(g, girlImages[dealState == 1 ? 1 : 2], caption, 72, 116);
        }
        if (stage == 3 && animFrames > 1) {
            drawCursorCard(g);
        }
        g.setClip(0, 0, 240, 266);
        drawPopups(g);
        if (stage != 0 && stage != 7) {
            drawStatusBar(g);
        }
    }


    public static void drawTableau(Graphics g, int x, int y, int over) {
        int columnCount = 0;
        int startY = y;
        int stacked = 0;
        for (int col = 0; col < 8; col++) {
            int node = col * 3;
            g.setClip(0, 0, 240, 266);
            int colX = col * 28;
            int height = 0;
            int linked = 0;
            drawSlotFrame(g, x + colX, y + height, -9, 1);
            int compact = 0;
            for (; nodeLinks[node + 2] != -9 && nodeLinks[node] != -9; node = nodeLinks[node + 2]) {
                height += 12;
            }
            if (y + height + 48 > 266) {
                compact = 1;
            }
            int offset = 0;
            int n;
            for (n = col * 3; nodeLinks[n + 2] != -9 && nodeLinks[n] != -9; n = nodeLinks[n + 2]) {
                drawSlot(g, x + colX, y + offset, 24, nodeLinks[n] & 0xf, (nodeLinks[n] & 0x30) >> 4);
                if (compact != 0) {
                    int next = nodeLinks[n + 2];
                    if (next != -9 && nodeLinks[next] != -9) {
                        // Consecutive cards of a run overlap more tightly.
                        if ((nodeLinks[n] & 0x2f ^ nodeLinks[next] + 1 & 0x2f) == 32) {
                            if (linked == 0) {
                                linked = 1;
                                offset += 12;
                            } else {
                                offset += 6;
                            }
                        } else {
                            linked = 0;
                            offset += 12;
                        }
                    }
                } else {
                    offset += 12;
                }
            }
            if (nodeLinks[n] != -9 && (stage != 3 || stage == 3 && n != selectedSlot)) {
                int rank = nodeLinks[n] & 0xf;
                int flags = (nodeLinks[n] & 0x30) >> 4;
                if (n == selectedSlot) {
                    flags |= 8;
                }
                if (stage == 2 && columnStarts[col] != n) {
                    flags |= 4;
                }
                drawSlot(g, x + colX, y + offset, 24, rank, flags);
            }
            if (stage == 2 && over == n && n != selectedSlot) {
                drawCursor(g, x + colX - 3, y + offset - 3);
            }
            if (n == cursor) {
                drawSelector(g, x + colX, y + offset, false);
            }
        }
    }


    public static void drawFoundations(Graphics g, int x, int y, int over) {
        int j = 24;
        g.setClip(0, 0, 240, 266);
        int node = 156;
        for (int i = 0; i < 4; i++) {
            g.setClip(0, 0, 240, 266);
            int c = -9;
            if (stage == 2 && columnStarts[i + 8] != node) {
                c = GameUtil.COLOR_BDBDBD;
            }
            drawSlotFrame(g, x + i * 28, y, c, 1);
            if (nodeLinks[node] != -9 && (stage != 3 || stage == 3 && node != selectedSlot)) {
                int card = nodeLinks[node];
                int rank = card & 0xf;
                int flags = (card & 0x30) >> 4;
                if (node == selectedSlot) {
                    flags |= 8;
                } else if (stage == 2) {
                    flags |= 4;
                }
                drawSlot(g, x + i * 28, y, j, rank, flags);
            }
            if (stage == 2 && over == node && node != selectedSlot) {
                drawCursor(g, x + i * 28 - 3, y - 3);
            }
            if (cursor == node) {
                drawSelector(g, x + i * 28, y, false);
            }
            node += 3;
        }
    }


    public static void drawStatusBar(Graphics g) {
        String text = "" + points;
        if (gameMode == 1) {
            g.setClip(100, 253, 5, 11);
            g.drawImage(dollarImage, 100, 253, Graphics.LEFT | Graphics.TOP);
        } else {
            g.setClip(0, 0, 240, 266);
            g.drawImage(scoreImage, 85, 265, Graphics.LEFT | Graphics.BOTTOM);
        }
        drawDigits(g, text, 150, 256);
    }


    public static void drawMainMenu(Graphics g) {
        int y = 5;
        for (int c = 0; c < 3; c++) {
            int[] cutText = wrapText(texts[32 + c], 215, 0);
            for (int i = 0; i < cutText.length; i += 2) {
                // Only the two option lines below the title can be highlighted, so selection index
                // menuSelection maps to text index menuSelection + 1.
                if (c == menuSelection + 1) {
                    g.setColor(backColor);
                    g.fillRect(3, y + 20, 233, 23);
                }
                drawStyledText(g, texts[32 + c].substring(cutText[i], cutText[i + 1]), c > 0 ? 12 : 120, c > 0 ? y + 20 : y,
                        Graphics.TOP | (c > 0 ? Graphics.LEFT : Graphics.HCENTER), 0);
                y += 20;
            }
        }
        drawLabel(g, texts[18], texts[19], 5, 262, 235, 262);
    }


    public static void drawLevelMenu(Graphics g) {
        int sp = pageIndex << 5;
        g.setColor(backColor);
        int selected = menuSelection;
        if (menuSelection > 7) {}
        g.fillRect(21, 28 + selected * 23, 198, 23);
        g.setColor(GameUtil.COLOR_WHITE);
        for (int e = 0; e <= maxIndex; e++) {
            drawStyledText(g, texts[e], 120, 30 + e * 23, Graphics.HCENTER | Graphics.TOP, 0);
        }
        drawLabel(g, texts[18], texts[19], 5, 262, 235, 262);
    }


    public static void drawPager(Graphics g) {
        drawLabel(g, texts[23], texts[18], 11, 262, 229, 262);
        drawStyledText(g, "<    " + texts[helpTopic] + "    >", 120, 11, Graphics.HCENTER | Graphics.TOP, 0);
        drawStyledText(g,
                (pageIndex / 10 + 1) + "/" + (((lineBreaks.length >> 1) - 1) / 10 + 1),
                120, 261, Graphics.HCENTER | Graphics.BOTTOM, 0);
        drawPagedText(g, texts[helpTopic + 9], helpTopic + 9 == 17 ? 120 : 12, 32, helpTopic + 9 == 17 ? Graphics.HCENTER | Graphics.TOP : Graphics.LEFT | Graphics.TOP);
    }


    public static void drawOptionsMenu(Graphics g) {
        int textStyle = 1;
        int y = 0;
        int x = 0;
        int layout = maxIndex == 5 ? 0 : 1;
        g.setColor(backColor);
        g.fillRect(x + 21,
                y + 30 + (menuSelection + (menuSelection > 2 ? -1 : 0) + (menuSelection > 4 ? -1 : 0)) * 23 - (menuSelection > 0 && firstPicked == 1 ? 23 : 0), 198, 23);
        drawLabel(g, texts[20], texts[19], 5, 262, 235, 262);
        for (int row = 0; row < 6; row++) {
            if ((row != 0 || firstPicked != 1) && row != 2 && row != 4) {
                int height = row;
                if (row > 0 && firstPicked == 1) {
                    height--;
                }
                if (row > 2) {
                    height--;
                }
                if (row > 4) {
                    height--;
                }
                g.setColor(row == menuSelection ? 0xffff00 : GameUtil.COLOR_WHITE);
                // Row 2 is skipped above, so the suffix chosen by soundFlag is never shown.
                drawStyledText(g, texts[24 + row] + (row == 2 ? texts[63 + (soundFlag ^ 1)] : ""),
                        120, y + 30 + height * 23, Graphics.HCENTER | Graphics.TOP, textStyle);
            }
        }
    }


	public static short packShort(int hi, int lo) {
		return (short)((hi & 255) << 8 | lo & 255);
	}


	public static int packArgb(int alpha, int red, int green, int blue) {
		return (alpha & 255) << 24 | (red & 255) << 16 | (green & 255) << 8 | blue & 255;
	}


	public static void addValue(int value, int pile) {
		int pos = pile << 1;
		if (columnStarts[pos] == 0) columnStarts[pos + 1] = value;
		else nodeLinks[(getCardAt(pos) << 1) + 1] = value;
		columnStarts[pos]++;
	}


	public static void dealAcesUpRow() {
		if (deckTop >= 52) return;
		for (int col = 0; col < 4; col++) {
			addValue(deckTop++, col);
			if (columnStarts[col << 1] == 1 && (nodeLinks[getCardAt(col << 1) << 1] & 15) == 0) {
				points += 25;
				queueDraw(1, 25, GameScreen.frameCount, 5, 150, 243);
				queueDraw(2, 0, GameScreen.frameCount, 5, 27 + col * 54 - 4, 76 + columnStarts[col << 1] * 14 + 6);
			}
		}
		flagWord = 0x40000000;
		chainHead = 0;
		enterDialog(chainHead);
	}


	public static void matchTriples() {
		int minIndex = 0;
		for (int col = 0; col < 4; col++) {
			if (cardCounts[col] < 0) {
				minIndex = col;
				break;
			}
			if ((cardCounts[minIndex] & 15) > (cardCounts[col] & 15)) minIndex = col;
		}
		int target = cardCounts[minIndex] < 0 ? -1 : cardCounts[minIndex];
		int last = 21;
		int pos = 0;
		while (pos <= last) {
			int count = nodeLinks[pos + 1];
			if (nodeLinks[pos] != -9 && (target + 1 == nodeLinks[pos] || target == -1 && (nodeLinks[pos] & 15) == 0)) {
				cardCounts[minIndex] = nodeLinks[pos];
				if (nodeLinks[pos + 1] > 0 && gameMode != 2) nodeLinks[pos + 1]--;
				if (nodeLinks[pos + 2] != -9) {
					int slot = nodeLinks[pos + 2];
					nodeLinks[pos] = nodeLinks[nodeLinks[pos + 2]];
					nodeLinks[pos + 2] = nodeLinks[nodeLinks[pos + 2] + 2];
					if (nodeLinks[pos + 2] != -9) nodeLinks[nodeLinks[pos + 2] + 1] = pos;
					nodeLinks[slot] = -9;
					nodeLinks[slot + 1] = -9;
					nodeLinks[slot + 2] = -9;
				} else {
					nodeLinks[pos] = -9;
					nodeLinks[pos + 1] = -9;
				}
				return;
			}
			int link = nodeLinks[pos + 2];
			int depth = 2;
			while (true) {
				if (link == -9) {
					pos += 3;
					break;
				}
				if (target + 1 == nodeLinks[link] || target == -1 && (nodeLinks[link] & 15) == 0) {
					cardCounts[minIndex] = nodeLinks[link];
					if (gameMode != 2 && depth <= count + 1) nodeLinks[pos + 1]--;
					int prev = nodeLinks[link + 1];
					nodeLinks[prev + 2] = nodeLinks[link + 2];
					int next = nodeLinks[link + 2];
					if (next != -9) nodeLinks[next + 1] = nodeLinks[link + 1];
					nodeLinks[link] = -9;
					nodeLinks[link + 1] = -9;
					nodeLinks[link + 2] = -9;
					return;
				}
				depth++;
				link = nodeLinks[link + 2];
			}
		}
		if (gameMode == 2)
			for (int slot = 156; slot <= 165; slot += 3) {
				if (nodeLinks[slot] == -9) continue;
				if (target + 1 == nodeLinks[slot] || target == -1 && (nodeLinks[slot] & 15) == 0) {
					cardCounts[minIndex] = nodeLinks[slot];
					nodeLinks[slot] = -9;
					nodeLinks[slot + 1] = -9;
					nodeLinks[slot + 2] = -9;
					return;
				}
			}
	}


	public static void updateTimer() {
		if (gameMode == 0) {
			if (altRules) {
				if (currentTick == -9) {
					if (countChain(21) == 0) {
						altRules = false;
						return;
					}
					if (bonusPoints >= 4) {
						bonusPoints = 0;
						setMenuState(8, 0);
					} else bonusPoints++;
				}
			} else if (bonusPoints == 12) {
				bonusPoints = 0;
				setMenuState(8, 0);
			} else bonusPoints++;
		} else if (gameMode == 1) {
			if (currentTick == -9) {
				if (!hasPair()) {
					setMenuState(7, 0);
					return;
				}
				if (!altRules) {
					altRules = true;
					bonusPoints = 0;
				} else if (bonusPoints == 6) {
					bonusPoints = 0;
					setMenuState(8, 0);
				} else bonusPoints++;
			} else {
				altRules = false;
				bonusPoints = 0;
			}
		} else if (gameMode == 2) {
			int empty = countEmptySlots();
			if (empty <= 1) {
				if (!altRules) {
					altRules = true;
					bonusPoints = 0;
				} else if (bonusPoints == 8) {
					bonusPoints = 0;
					setMenuState(8, 0);
				} else if (actionType == 6 || (empty == 0 && actionType != 7)) bonusPoints++;
			} else altRules = false;
		}
	}


	public static boolean hasPair() {
		// tryMove is probed through selectedSlot and cursor. Both are restored on every return path
		// so the player's selection is left unchanged.
		int savedSelectedSlot = selectedSlot;
		int savedCursor = cursor;
		if (gameMode == 1)
			for (int first = 1; first < 13; first++) {
				int normalized;
				// Entry 1 (the waste top) and entries 6 to 12 are normalized before testing, while
				// the foundations 2 to 5 are used as they are. Only mode 1 searches at all; other
				// modes return false.
				if (first == 1 || first >= 6 && first <= 12) {
					selectedSlot = columnStarts[first];
					normalized = columnHeadOf(columnStarts[first]);
				} else selectedSlot = normalized = columnStarts[first];
				if (columnStarts[first] != -9)
					for (int second = 1; second < 13; second++) {
						if (columnStarts[second] != -9 && second != first) {
							cursor = columnStarts[second];
							if (tryMove(false, normalized, cursor) != 0) {
								selectedSlot = savedSelectedSlot;
								cursor = savedCursor;
								return true;
							}
						}
					}
			}
		selectedSlot = savedSelectedSlot;
		cursor = savedCursor;
		return false;
	}


	public static void rebuildDeck() {
		int base = 0;
		int spare = 0;
		int count = 0;
		int[] slots = new int[10];
		for (int slot = 0; slot < 28; slot++) {
			base = slot << 1;
			int pair = slot * 3;
			if (cardCounts[base + 1] >= 0) {
				if (slot <= 17 && cardCounts[(nodeLinks[pair + 1] << 1) + 1] == -1 && cardCounts[(nodeLinks[pair + 2] << 1) + 1] == -1 || slot > 17) {
					if (slot <= 17 && cardCounts[base + 1] == 0 && stage == 4) {
						if (currentSlot == 0x80008000) currentSlot = base << 16 | 0x8000;
						else {
							currentSlot &= ~0xFFFF;
							currentSlot |= base & 0xFFFF;
						}
					}
					slots[count++] = slot;
					cardCounts[base + 1] = 1;
				} else cardCounts[base + 1] = 0;
			}
		}
		int[] sorted = new int[count];
		for (int slot = 0; slot < count; slot++) sorted[slot] = slots[slot];
		for (int pass = 0; pass < count - 1; pass++) {
			int swapped = 0;
			for (int j = count - 1 - 1; j >= pass; j--)
				if (nodeLinks[54 + sorted[j + 1] * 2] < nodeLinks[54 + sorted[j] * 2]) {
					base = sorted[j + 1];
					sorted[j + 1] = sorted[j];
					sorted[j] = base;
					swapped = 1;
				}
			if (swapped == 0) break;
		}
		if (columnStarts != null) base = columnStarts.length;
		columnStarts = sorted;
		int length = columnStarts.length;
		if (length < base) {
			cursor -= base - length;
			if (cursor < 0) cursor = 0;
		}
	}


	public static int findTriple(int value) {
		for (int i = 24; i < 156; i += 3)
			if (nodeLinks[i] == value && nodeLinks[i + 1] == value && nodeLinks[i + 2] == value) return i;
		return -9;
	}


	public static int findSlotValue(int value) {
		for (int i = 24; i < 177; i += 3)
			if (nodeLinks[i] == value) return i;
		return -9;
	}


	public static void saveRecord() {
		try {
			byte[] record = new byte[1];
			record[0] = 0;
			if (gameMode == 3) {
				record = new byte[8];
				writeInt(record, 0, points);
				writeInt(record, 4, ++bonus);
			}
			BrateTiaMIDlet.recordStore.setRecord(gameMode + 1, record, 0, record.length);
		} catch (RecordStoreFullException e) {
		} catch (RecordStoreException e) {
		}
	}


	public static void resetStats() {
		for (int i = 0; i < 5; i++) {
			gamesPlayed[i] = 0;
			totalPoints[i] = 0;
			totalBonus[i] = 0;
			saveHighScores();
		}
	}


	public static int checksum(byte[] data, int offset, int length) {
		return ~crcUpdate(-1, data, offset, length);
	}

	// Feeds length bytes from offset into a CRC-32 register, using the table buildCrcTable made.
	public static int crcUpdate(int crc, byte[] data, int offset, int length) {
		int c = crc;
		for (int n = offset; n < offset + length; n++) c = crcTable[(c ^ data[n]) & 0xFF] ^ (c >>> 8);
		return c;
	}


	public static void setGameMode(int mode, int flag) {
		gameMode = mode;
		cursorRow = 0;
		firstPicked = 0;
		bonusScore = 0;
		GameScreen.frameCount = 0;
		switch (mode) {
			case 0:
			case 1:
				loadCardBack(1);
				if (!loadSaveData()) initBoard();
				resetKlondikeGame();
				break;
			case 2:
				loadCardBack(1);
				if (!loadSaveData()) dealCards();
				resetGame();
				break;
			case 3:
				loadCardBack(2);
				startNewGame();
				break;
			case 4:
				loadCardBack(3);
				startAcesUpGame();
				break;
		}
	}


	// Adds factor times the stored deltas to each 3-byte entry, then rewrites the trailing checksum.
	public static void applyDelta(byte[] data, int factor) {
		int pos = dataOffset;
		int start = pos - 4;
		int count = deltaCount;
		int i = 0;
		while (i < count) {
			for (int j = 0; j < 3; j++) {
				data[pos + j] = (byte)(data[pos + j] + factor * buffer[i * 3 + j]);
			}
			i++;
			pos += 3;
		}
		writeInt(data, start + count * 3 + 4, checksum(data, start, count * 3 + 4));
	}


	public static void mixKeys(int factor) {
		for (int i = 0; i < encodedDeltas.length; i++) {
			int key = deckCards[i];
			int result = 0;
			for (int j = 2; j >= 0; j--) {
				result |= ((byte)((byte)(encodedDeltas[i] >>> (j << 3) & 255) + (byte)(key >>> (j << 3) & 255) * factor) & 255) << (j << 3);
			}
			encodedDeltas[i] = result;
		}
	}


	public static void setScreen(int screen, int value) {
		if (screenId == 2) {
			logoImage = null;
			sleepMillis(10);
		}
		if (screenId == 0 && screen != 0 && screen != 8) {
			menuImage = null;
			sleepMillis(10);
		}
		if (screen == 14) {
			lineBreaks = wrapText(GameState.message, 215, 0);
			maxCursor = ((lineBreaks.length >> 1) - 1) / 10 + 1;
			pageIndex = 0;
		}
		screenId = screen;
		menuSelection = 0;
		switch (screen) {
			case 0:
				// The menu image is loaded before the commands change, since that repaints at once.
				backgrounds[0] = null;
				try {
					menuImage = Image.createImage("/res/main.png");
				} catch (IOException e) {
				}
				GameScreen.removeCommands();
				BrateTiaMIDlet.screen.addCommand(GameScreen.cmdConfirm);
				maxIndex = compact ? 5 : 4;
				gameMode = -9;
				lastTick = 0;
				drawQueue = null;
				break;
			case 1:
				lastTick = 0;
				planeSprite = null;
				try {
					logoImage = Image.createImage("/res/logo.png");
					System.gc();
					try {
						Thread.sleep(10L);
					} catch (InterruptedException e) {
					}
				} catch (Exception ex) {
				}
				break;
			case 2:
				lastTick = GameScreen.frameCount;
				beginMotion(false, -36, 192, 30, 192, 2);
				caption = texts[35];
				lineBreaks = wrapText(caption, 127, 0);
				break;
			case 3:
				cursorX = -9;
				cursorY = -9;
				releaseImageData(backgroundImage2);
				try {
					backgrounds[0] = Image.createImage("/res/bk" + value + ".png");
					System.gc();
				} catch (IOException e) {
				}
				setGameMode(value, 0);
				break;
			case 5:
				maxIndex = 8;
				GameScreen.removeCommands();
				BrateTiaMIDlet.screen.addCommand(GameScreen.cmdMenuRight);
				BrateTiaMIDlet.screen.addCommand(GameScreen.cmdConfirm);
				break;
			case 6:
				lineBreaks = wrapText(texts[value + 9], 215, 0);
				maxCursor = ((lineBreaks.length >> 1) - 1) / 10;
				pageIndex = 0;
				helpTopic = value;
				GameScreen.removeCommands();
				BrateTiaMIDlet.screen.addCommand(GameScreen.cmdNextStep);
				BrateTiaMIDlet.screen.addCommand(GameScreen.cmdMenuLeft);
				break;
			case 7:
				GameScreen.removeCommands();
				BrateTiaMIDlet.screen.addCommand(GameScreen.cmdConfirm);
				BrateTiaMIDlet.screen.addCommand(GameScreen.cmdMenuRight);
				girlImages[1] = null;
				girlImages[2] = null;
				sleepMillis(10);
				loadBackground(bgColor);
				lastTick = GameScreen.frameCount;
				maxIndex = 5;
				if (value == 1 && firstPicked == 0) {
					firstPicked = value;
					// When the round did not come from 7, points go into the mode's total and both
					// records are saved. Coming from 7, a positive score also counts one game and
					// adds the bonus before the restart.
					if (fromIndex != 7) {
						totalPoints[gameMode] += points;
						points = 0;
						saveRecord();
						saveHighScores();
					} else {
						if (points > 0) {
							totalBonus[gameMode] += bonusScore;
							totalPoints[gameMode] += points;
							gamesPlayed[gameMode]++;
							saveHighScores();
						}
						bonusScore = 0;
						restartGame();
						fromIndex = -9;
					}
				} else if (value == 0) saveGame();
				if (firstPicked == 1) menuSelection = 1;
				break;
			case 8:
				menuSelection = 1;
				pageIndex = value;
				beginMotion(false, 30, 266, 30, 182, 2);
				lineBreaks = wrapText(caption = texts[57], 133, 0);
				GameScreen.removeCommands();
				BrateTiaMIDlet.screen.addCommand(GameScreen.cmdConfirm);
				break;
			case 10:
				BrateTiaMIDlet.idle(value);
				break;
			case 11:
				GameScreen.removeCommands();
				break;
			case 12:
				pageIndex = 0;
				maxCursor = 0;
				menuSelection = 0;
				maxIndex = 0;
				break;
			case 13:
				maxIndex = 2;
				break;
			case 15:
				GameScreen.removeCommands();
				BrateTiaMIDlet.screen.addCommand(GameScreen.cmdMenuRight);
				break;
			case 17:
				GameScreen.frameCount = 0;
				scoreSubmitter = null;
				backgroundImage = GameCanvas.loadImage("back.png");
				GameScreen.removeCommands();
				BrateTiaMIDlet.screen.addCommand(GameScreen.cmdMenuRight);
				break;
			case 18:
				GameScreen.frameCount = 0;
				planeSprite = GameCanvas.loadImage("plane.png");
				break;
			case 19:
				GameScreen.frameCount = 0;
				footer = GameCanvas.loadImage("footer.png");
				break;
		}
	}


	public static void setMenuState(int state, int index) {
		if (stage == 0 && state != 0) {
			releaseImageData(backgroundImage2);
			lineBreaks = null;
			caption = null;
		}
		stage = state;
		switch (state) {
			case 0:
				lastTick = GameScreen.frameCount;
				beginMotion(true, fromIndex == 7 ? 30 : -36, 182, 30, 182, 2);
				lineBreaks = wrapText(caption, 127, 0);
				GameScreen.removeCommands();
				break;
			case 1:
				BrateTiaMIDlet.screen.addCommand(GameScreen.cmdConfirm);
				BrateTiaMIDlet.screen.addCommand(GameScreen.cmdMenuRight);
				if (gameMode != 2) {
					buildSlotTable();
					cursor = nextFreeSlot(currentSlot, 0);
				} else {
					dealPhase = 0;
					if (currentSlot >= 12) currentSlot -= 5;
					buildStacks();
					cursor = nextSlot(currentSlot, 0);
					if (cursor == -9 && currentSlot >= 8) {
						currentSlot -= 8;
						cursor = nextSlot(currentSlot, 0);
					}
				}
				updateTimer();
				selectedSlot = -9;
				chainHead = -9;
				lastTick = GameScreen.frameCount;
				break;
			case 2:
				selectedSlot = cursor;
				if (gameMode != 2) {
					buildSlotTable();
					dealState = pickSecondarySlot();
				} else {
					buildStacks();
					dealState = pickAlternateSlot(false);
				}
				cursor = selectedSlot;
				if (GameScreen.frameCount - lastTick < 4) {
					if (gameMode != 2) {
						if (findMovableCard(false)) {
							saveSnapshot();
							setMenuState(3, 0);
						}
					} else if ((actionType = findMove(false)) != 0) {
						saveSnapshot();
						setMenuState(3, 0);
					}
				} else lastTick = GameScreen.frameCount;
				break;
			case 4:
				if (gameMode == 2) buildStacks();
				else buildSlotTable();
				break;
			case 5:
				selectCard(4, cursor);
				break;
			case 3:
				if (gameMode == 2) {
					columnStarts = null;
					if (dealPhase <= 1) refreshLayout();
				} else {
					chainHead = computeSubsequence(selectedSlot);
					updateHighlight();
				}
				break;
			case 6:
				positionSelection();
				break;
			case 7:
				try {
					girlImages[1] = Image.createImage("/res/girl1.png");
					girlImages[2] = Image.createImage("/res/girl2.png");
				} catch (IOException e) {
				}
				beginMotion(true, -36, 182, 30, 182, 2);
				lastTick = GameScreen.frameCount;
				lineBreaks = wrapText(caption = getMovesText(index), 127, 0);
				dealState = index;
				GameScreen.removeCommands();
				BrateTiaMIDlet.screen.addCommand(GameScreen.cmdConfirm);
				break;
			case 8:
				menuSelection = 1;
				lastTick = GameScreen.frameCount;
				beginMotion(true, 30, 266, 30, 182, 2);
				lineBreaks = wrapText(caption = texts[gameMode == 1 ? 51 : 50], 127, 0);
				BrateTiaMIDlet.screen.removeCommand(GameScreen.cmdConfirm);
				break;
		}
	}



    public static void drawSlotColumn(Graphics g,  int x, int y, int dragSlotIdx)
    {
        for (int  colIdx = 0; colIdx < 7; colIdx++) {
            int idx;
            idx = colIdx * 3;
            int baseLen = nodeLinks[idx + 1];
            int y2 = 0;
            int len = nodeLinks[idx + 1];
            int cardCount = countChain(idx);
            int card_height=12;
            int spacing= 6;
            int tableBottom = 266;
            // squash the column when it would run past the bottom of the table
            int squash = ((( y + baseLen * spacing + (cardCount - len) * card_height) + 48) > tableBottom? 1 : 0);
            int  done=1;
            int colOffset=colIdx*29;


            g.setClip(0,0,240, tableBottom);


            int d=-9;

            if (stage==2 && columnStarts[colIdx+6]!=idx)
                d=GameUtil.COLOR_BDBDBD;

            drawSlotFrame(g, (x + colOffset),(y + y2), d, 1);

            if (len > 0) {
                for (int back=0; back<len-1;back++) {
                    drawSlot(g, (x + colOffset),(y + y2), 24, -9, -9);
                    idx = nodeLinks[(idx + 2)];
                    y2 += spacing;
                }

                if (nodeLinks[(idx + 2)]==-9) {
                    if (stage!=5)
                        drawSlot(g, (x + colOffset),(y + y2), 24, -9, -9);
                    continue;
                }

                drawSlot(g, (x + colOffset),(y + y2), 24, -9, -9);
                idx = nodeLinks[(idx + 2)];
                y2 += spacing;
            }

            while ((nodeLinks[idx + 2]!=-9) && (nodeLinks[idx] != -9)) {
                int rank = nodeLinks[idx]&0xF;

                int j;
                j= ((nodeLinks[idx]&48)>>4);

                if (stage==3) {
                    if (idx==chainHead)
                        break;
                }

                drawSlot(g, (x + colOffset),(y + y2), 24, rank, j);
                idx = nodeLinks[(idx + 2)];

                if (squash != 0) {
                    if (done==1) {
                        done=0;
                        y2 += card_height;
                    }
                    else y2+=spacing;
                }
                else y2 += card_height;
            }

            if (nodeLinks[idx]!=-9)
                if (!(idx==chainHead&&selectedSlot!=chainHead)) {

                    int rank = nodeLinks[idx]&0xF;

                    int j;

                    j= ((nodeLinks[idx]&48)>>4);

                    if (idx==selectedSlot)
                        j|=8;

                    if (columnStarts[colIdx+6]!=idx&&stage==2)
                        j|=4;

                    if (stage==3&&idx==selectedSlot)
                        continue;

                    drawSlot(g, (x + colOffset),(y + y2), 24, rank, j);

                }

            if (stage==2&&dragSlotIdx==idx) {
                if (idx!=selectedSlot)
                    drawCursor(g, (x + colOffset-3),(y + y2-3));
            }
            if (idx==cursor)
                drawSelector(g, (x + colOffset),(y + y2), false);
        }
    }

    public static void drawMenu(Graphics g)
    {
        int leftJiggle=menuSelection==0?(GameScreen.frameCount&3):0;
        int rightJiggle= leftJiggle;
        int offsetNegative = 0;
        int offsetPositive = 0;


        int lineHeight= compact?30-10:30;
        int rowCount = compact ? 5:4;


        g.setClip(0, 0, 240, 266);
        g.drawImage(menuImage, 0, 0, Graphics.LEFT | Graphics.TOP);
        g.drawImage(butterImage, 73, 114, Graphics.LEFT | Graphics.TOP);
        g.setColor(menuSelection==0?0xa2b93:GameUtil.COLOR_WHITE);
        g.drawString(texts[1+defaultChoice], 120, 120, Graphics.HCENTER | Graphics.TOP);
        g.setClip(0, 0, 240, 266);


        for (int row= 1; row<rowCount+1; row++) {
            if(row==2) continue;

            g.setColor(menuSelection==row?0xa2b93:GameUtil.COLOR_WHITE);
            g.drawString((texts[59+row-1]) + (row==2?texts[63+(1^soundFlag)]:""), 120, 131+lineHeight*(row+(row>2 ? -1:0)), Graphics.HCENTER | Graphics.TOP);

        }

        if (lastTick>0) {
            offsetPositive= --lastTick;
            rightJiggle=0;
        }
        else if (lastTick<0) {
            offsetNegative= ++lastTick;
            leftJiggle=0;
        }
        g.drawImage(sideIcons[0], 60-leftJiggle+offsetNegative, 117, Graphics.LEFT | Graphics.TOP);
        g.drawImage(sideIcons[1], 167+rightJiggle+offsetPositive, 117, Graphics.LEFT | Graphics.TOP);
    }

    public static void drawBorder(Graphics g)
    {
        g.setColor(GameUtil.COLOR_WHITE);
        g.drawRect(1, 1, 237, 263);
        g.drawRect(2, 2, 235, 261);
    }

    public static void drawBackground(Graphics g)
    {
        if(backgroundImage2!=null) g.drawImage(backgroundImage2, 0, 0, Graphics.LEFT | Graphics.TOP);
        else
        {
            g.setColor(bgColor);
            g.fillRect(0, 0, 240, 266);
        }
        drawBorder(g);
    }



    public static void drawSlotFrame(Graphics g,  int x, int y, int suit_color, int cardType)
    {
        g.setClip(x - 1, y - 1, 18,26);
        if (suit_color==GameUtil.COLOR_BDBDBD)
        {
            g.drawImage(shadowImage, x - 1, y - 1, Graphics.LEFT | Graphics.TOP);
            if (cardType==0)
                g.drawImage(pileImage2, (x - 1), y, Graphics.LEFT | Graphics.TOP);
        }
        else
        {
            if (cardType==0)
            {
                g.drawImage(pileImage1, (x - 1), (y - 1), Graphics.LEFT | Graphics.TOP);
                g.drawImage(pileImage2, (x - 1), y, Graphics.LEFT | Graphics.TOP);
            }
            else
                g.drawImage(cellImage, (x - 1), (y - 1), Graphics.LEFT | Graphics.TOP);
        }

    }




    public static void drawScrollMarkers(Graphics g,  int y, int arrowOffset, int cursorPos, int itemCount)
    {
        int displacement = 0, animJitter=GameScreen.frameCount&3;
        g.setColor(GameUtil.COLOR_WHITE);
        if (cursorPos > 1)
        {
            g.drawLine(120, (y - 10-animJitter), (117), (y - 10 + 2-animJitter));
            g.drawLine(120, (y - 10-animJitter), (123), (y - 10 + 2-animJitter));
        }
        if (cursorPos < itemCount)
        {
            arrowOffset++;
            g.drawLine(120, (y + arrowOffset*20 + 2+animJitter-10), (117), (y + arrowOffset*20 + animJitter-10));
            g.drawLine(120, (y + arrowOffset*20 + 2+animJitter-10), (123), (y + arrowOffset*20 + animJitter-10));
        }
    }

    public static void drawPageIndicator(Graphics g)
    {
        int itemCount = lineBreaks.length>>1;
        String itemText = GameState.message;
        boolean hasNext = true;

        drawStyledText(g, (pageIndex / 10 + 1) + "/" + ((itemCount-1)/10 + 1), 120, 261, Graphics.HCENTER | Graphics.BOTTOM, 0);

        if (pageIndex / 10 + 1 == (itemCount-1)/10 + 1)
            hasNext = false;
        drawPagedText(g, itemText, 12,32,Graphics.LEFT | Graphics.TOP);
        drawLabel(g,  texts[21],  hasNext ? texts[23] : null, 5, 262, 235, 262);
    }


    // draws the digits right-aligned at x; a leading '-' or '+' is taken from the sign image
    public static void drawDigits(Graphics g,  String text, int x, int y)
    {

        int j = text.length() - 1;
        int i;

        for (i = j; i > 0; i--) {
            int q = x - (j - i) * 6;
            g.setClip(q, y, 5, 7);
            g.drawImage(digitImage, q - (text.charAt(i) - '0') * 5, y, Graphics.LEFT | Graphics.TOP);
        }

        {
            int q = x - (j - i) * 6;
            g.setClip(q, y, 5, 7);
            // '-' and '+' are both cut from dollarImage.
            if (text.charAt(i) == '-') {
                g.drawImage(dollarImage, q - 5, y - 2, Graphics.LEFT | Graphics.TOP);
            } else if (text.charAt(i) == '+') {
                g.drawImage(dollarImage, q - 9, y - 1, Graphics.LEFT | Graphics.TOP);
            } else {
                g.drawImage(digitImage, q - (text.charAt(i) - '0') * 5, y,
                        Graphics.LEFT | Graphics.TOP);
            }
        }

        g.setClip(0, 0, 240, 266);
    }

    public static void drawSlotStrip(Graphics g,  int x, int y)
    {
        int val1 = -9, cardSize=24,selectorX;
        g.setClip(0, 0, 240, 266);
        if (currentTick!=-9&&nodeLinks[currentTick]!=-9)
            for (int a = 0, b = (animFrame - 1)/8; a <= b; a++)
                drawSlot(g, (x + (a<<1)),y, cardSize, -9, -9);
        else
        {
            drawSlotFrame(g, x,y, -9, 1);
            {
                if (gameMode==1)
                {
                    g.setClip(x, y+5, 15, 13);
                    g.drawImage(cycleImage, x, (y+5), Graphics.LEFT | Graphics.TOP);
                }
                else
                {
                    g.setClip(x, y+5, 15, 13);
                    g.drawImage(cycleImage, (x-15), (y+5), Graphics.LEFT | Graphics.TOP);
                }
            }
        }

        // The strip shows 3 cards when gameMode is 0 and 1 card otherwise.
        int card_size = (gameMode == 0 ? 2 : 0) + 1;

        if (cursor==-5)
            if (columnStarts[0]!=-9)
                drawSelector(g, x,y, false);


        int index = (stage==6?headLinkIndex:deckTop);
        if (index!=-9&&nodeLinks[index]!=-9)
        {

            int drawn = 0;
            {
                if (stage==6)
                {
                    while (true) {
                        if (drawn >= card_size || index == -9 || index == deckTop || !(nodeLinks[(index + 2)]!=-9))
                            break;
                        drawSlot(g, (x + 31+drawn*10),y, cardSize, (nodeLinks[index]&0xF), ((nodeLinks[index]&48)>>4));
                        index = nodeLinks[(index + 2)];
                        ++drawn;
                    }
                }
                else
                {
                    while (true) {
                        if (drawn >= card_size - 1 || !(nodeLinks[(index + 2)]!=-9) || !(nodeLinks[(index + 2)]!=currentTick))
                            break;
                        int i = nodeLinks[index]&0xF;
                        {
                            int j = ((nodeLinks[index]&48)>>4);
                            if (stage==2&&columnStarts[1]!=index)
                                j|=4;
                            drawSlot(g, (x + 31+drawn*10), y, cardSize, i, j);
                        }

                        index= nodeLinks[(index+2)];
                        ++drawn;
                    }
                }

            }

            if (stage!=6)
            {
                int i = nodeLinks[index]&0xF;
                int j = ((nodeLinks[index]&48)>>4);

                if (!(stage==3&&selectedSlot==index))
                {
                    if (index==selectedSlot)
                        j|=8;
                    if (stage==2&&columnStarts[1]!=index)
                        j|=4;
                    drawSlot(g, (x + 31+drawn*10), y, cardSize, i, j);
                    if (index==cursor)
                        drawSelector(g, (x + 31+drawn*10), y, false);
                }
            }
        }


        if (stage==6)
        {
            int j = deckTop;
            if (j!=-9)
            {
                for (int drawn = 0; drawn < card_size; drawn++, j = nodeLinks[(j + 2)])
                {
                    if (j==currentTick||j==-9)
                        break;

                    int i = nodeLinks[j]&0xF;
                    int k = ((nodeLinks[j]&48)>>4);

                    if (basePosX + offsetX>=(x) + 31&&drawn==0)
                        drawSlot(g, ((x) + 31),(basePosY), 24, i, k);
                    else if (basePosX + offsetX>=(x) + 31 + 10&&drawn==1)
                        drawSlot(g, ((x) + 31 + 10),(basePosY), 24, i, k);
                    drawSlot(g, (basePosX + offsetX),(basePosY), 24, i, k);
                }
                selectorX = (basePosX + offsetX);
                drawSelector(g, selectorX, basePosY, false);
            }
        }

    }



    public static void drawPanel(Graphics g)
    {
        if (stage!=7&&stage!=0)
        {
            drawFreeCells(g, 112,24, dealState, 13, 2);
            drawSlotStrip(g, 25,24);
            drawSlotColumn(g,  25, 67, dealState);

            if (stage==1||stage==2||stage==6)
                drawSelector(g, 0, 0, true);
            if (stage==8)
            {
                g.setClip(0, 0, 240, 266);
                drawDialog(g, girlImages[0], caption, 72, 116);
            }
        }
        else if (stage==0)
        {
            g.setClip(0, 0, 240, 266);
            drawDialog(g, girlImages[0], caption, 72, 116);
        }
        else if (stage==7)
        {
            g.setClip(0, 0, 240, 266);
            drawDialog(g, girlImages[dealState==1?1:2], caption, 72, 116);
        }

        if (stage==3)
            drawSelection(g);
        else if (stage==5)
            drawFrame(g);

        drawPopups(g);

        if (stage!=0&&stage!=7)
            drawStatusBar(g);
    }


    public static void drawStyledText(Graphics g,  String text, int x, int y, int appearance, int n)
    {

        g.setFont(GameScreen.font);
        g.drawString(text, x, y, appearance);

    }

    public static void drawFlagBars(Graphics g,  int flag)
    {
        for (int j = 0; j < 16; j++) {
            if ((flag >>> j & 1) == 1) {
                int w,h;
                int x,y;
                if (j >= 8) {
                    cardHeight ^= 1 << j;
                    w=240;
                    h=34;
                    x=0;
                    y=25;
                } else {
                    w=28;
                    h=207;
                    x= j * w + 15 - 2;
                    y = 58;
                }

                g.fillRect(x, y, w, h);
            }
        }
    }


    public static void drawBackdrop(Graphics g)
    {

        if ((stage!=0&&stage!=7)) {
            g.drawImage(backgrounds[0], 0,0,Graphics.LEFT | Graphics.TOP);

        }
        else if (backgroundImage2!=null)
            g.drawImage(backgroundImage2, 0,0, Graphics.LEFT | Graphics.TOP);

        else
        {
            g.setColor(bgColor);
            g.fillRect(0, 0, 240, 266);
        }

        g.setColor(GameUtil.COLOR_WHITE);
        if (stage==0||stage==7)
            return;

    }



    public static void drawPagedText(Graphics g, String text, int x, int y, int anchor)
    {
        int index = pageIndex, j=0 , n=10;
        // lineBreaks holds [start, end) pairs into the text, one pair per line; at most 10 lines
        // from pageIndex are drawn.
        while (j < n&&index<=((lineBreaks.length)>>1)-1)
        {
            int off1 = lineBreaks[(index<<1)];
            int off2 = lineBreaks[(index<<1)+1];
            String pageText = text.substring((off1), (off2));
            drawStyledText(g, pageText, x, y + j*20, anchor, 0);

            j++;
            index++;
        }
        int pageNumber = pageIndex/10 + 1;
        int pageCount = ((lineBreaks.length>>1)-1)/10 + 1;

    }

    public static void drawLines(Graphics g, String text, int x, int y, int anchor)
    {
        int drawY = y - 20*((lineBreaks.length)>>2), lineHeight = 20;

        g.setColor(0);
        for (int j=0;j<lineBreaks.length; j+=2)
            drawStyledText(g, text.substring((lineBreaks[j]), (lineBreaks[(j+1)])), x, drawY + (j>>1) * lineHeight, anchor, 0);
    }





    public static void drawBoard(Graphics g)
    {

        if (stage!=0&&stage!=7)
            drawStatusBar(g);
        if (stage==0)
        {
            drawDialog(g, girlImages[0], caption, 72, 116);
            return;
        }
        if (stage==7)
        {
            drawPopups(g);

            if (GameScreen.frameCount-lastTick>12)
            {
                int buttonIndex = (dealState==0?2:1);
                drawDialog(g, girlImages[buttonIndex], caption, 72, 116);
                return;
            }
        }

        for (int slot=0; slot<28;slot++)
        {
            int base= (slot<<1);

            if (cardCounts[(base+1)]<0)
                continue;

            int i=0x36+base, off1 =(currentSlot>>16&0xFFFF), off2 =(currentSlot&0xFFFF);
            if ((off1!=base)&&(off2!=base))
                drawSlot(g, nodeLinks[i], nodeLinks[i + 1], 24, (cardCounts[(base+1)]==1?(cardCounts[base]&0xF):-9), ((cardCounts[base])>>4));
            else if (stage!=5)
                drawSlot(g, nodeLinks[i], nodeLinks[i + 1], 24, -9, ((cardCounts[base])>>4));
        }

        {
            int cardSize=24;
            // Draws one back per card left beyond deckTop, two pixels apart; with deckTop = 40,
            // back runs from 20 to 30, which gives 11 backs.
            for (int back = (31- (52-deckTop-1)); back < 31; back++)
            {
                drawSlot(g, 52+(back<<1), 190, cardSize, -9, 0);
            }
        }


        if ((stage==4))
            drawSlot(g, 112,130, 24, (chainHead&0xF), (chainHead>>4));
        else if (stage==6)
            drawSlot(g, 112,130, 24, (cardCounts[((deckTop-1)<<1)]&0xF), (cardCounts[((deckTop-1)<<1)]>>4));
        else
            drawSlot(g, 112,130, 24, (cardCounts[((deckTop)<<1)]&0xF), (cardCounts[((deckTop)<<1)]>>4));


        if (stage!=7)
        {
            if (cursor!=-1&&columnStarts.length!=0)
            {
                int i = 0x36+(columnStarts[cursor]<<1);
                drawSelector(g, nodeLinks[i], nodeLinks[i+1], true);
            }
            else
                drawSelector(g, 112,190, true);
        }


        if (stage==4||stage==6)
        {

            if (!stepAnimation())
                drawSlot(g, (basePosX + offsetX),(basePosY + offsetY), 24, (cardCounts[((deckTop)<<1)]&0xF), (cardCounts[((deckTop)<<1)]>>4));

            else
            {

                drawSlot(g, targetX,targetY, 24, (cardCounts[((deckTop)<<1)]&0xF), (cardCounts[((deckTop)<<1)]>>4));
                // 0x80008000 is the value currentSlot holds when no move is pending,
                // so no column is selected then.
                if (currentSlot!=0x80008000)
                {

                    int anim = 4;

                    {
                        int n = (currentSlot>>16);
                        int nn = n+0x36;
                        selectColumn(anim, nn);
                    }
                }
            }
        }

        if (stage==5)
        {
            drawFrame(g);
            if (stepAnimation())
            {
                if ((currentSlot>>16)>=0)
                {
                    {
                        currentSlot|=0x80000000;
                        currentSlot&=0x8000FFFF;
                        if (currentSlot!=0x80008000)
                        {
                            int anim = 4;

                            {
                                int n = ((currentSlot)&0xFFFF);
                                int nn = n+0x36;
                                selectColumn(anim, nn);
                            }
                        }
                    }
                }
                else
                {
                    currentSlot=0x80008000;
                    g.drawImage(cardBack, basePosX,basePosY, Graphics.LEFT | Graphics.TOP);
                }

            }
        }


        drawPopups(g);
    }



    public static void drawMessage(Graphics g)
    {
        int nn= 57;
        int offset=0;
        int j = 0;
        String[] strings = splitOn(GameState.message, '\n', 1);

        g.setColor(GameUtil.COLOR_WHITE);
        g.fillRect(4, 25, 232, 2);

        // skip empty sections
        for (int zz=0; zz<=4 && (strings[pageIndex].equals("")||strings[pageIndex].equals("\n")); zz++) {
            pageIndex= pageIndex+1&3;
        }

        String[] strings2= splitOn(strings[pageIndex], '|', 0);
        String otext = null;
        int row = 0;
        maxIndex = 0;
        g.setClip(4, 35, 232, 195);
        int i = 0;

        while (row < strings2.length)
        {
            if (pageIndex!=1&&pageIndex!=2)
            {
                int[] breaks = wrapText(strings2[row], 215, 0);
                int k = 0;
                while (k < breaks.length)
                {
                    int drawY=35+i*13-maxCursor*20;
                    if (drawY>=229) { maxIndex++; offset--;}
                    else if (drawY<35) { maxIndex--; offset++;}
                    else drawStyledText(g, strings2[row].substring(breaks[k], breaks[k+1]), 120, drawY, Graphics.HCENTER | Graphics.TOP, 0);
                    k+=2;
                    i++;
                }
                i--;
            }
            else if (row==0)
            {
                i--;
            }
            else
            {
                int scrollFrame=GameScreen.frameCount%200;
                int scrollStep=0;
                nn=57;
                String[] fields= splitOn(strings2[row], ':', 0);
                if (fields.length<3)
                    return;
                int n1=fields[0].length();
                fields[1].length();
                int n3=fields[2].length();

                int drawY=51+i*13-maxCursor*20;
                if (drawY>=229) { maxIndex++; offset--;}
                else if (drawY<35) { maxIndex--; offset++;}
                else {
                    int nmax;

                    if (n1>5) {
                        nmax= 15-n1-n3;
                        nn=5+n1*10+2;
                    }
                    else {
                        // shorten long numbers with a B, M or K suffix
                        if (n3>5) {
                            if (n3>9) {
                                fields[2] = fields[2].substring(0, n3 -9) + "B";
                                n3-=8;
                            }
                            else if (n3>6) {
                                fields[2] = fields[2].substring(0, n3 -6) + "M";
                                n3-=5;
                            }
                            else if (n3>3) {
                                fields[2] = fields[2].substring(0, n3 -3) + "K";
                                n3-=2;
                            }
                        }

                        nmax= 10-n3;
                    }

                    // names that do not fit scroll for a while, then get cut with "..."
                    if (nmax<fields[1].length()) {
                        if (scrollFrame>150) {
                            fields[1] = fields[1].substring(0, nmax) + "...";
                            g.setClip(4, 35, 232, 195);
                        }
                        else if (drawY+13<230) {
                            // Overlong names scroll left by scrollStep pixels per frame for the first
                            // 150 of every 200 frames, then are shown cut with "...".
                            scrollStep=(nmax*10)/150;
                            if (scrollStep==0)
                                scrollStep=1;
                            g.setClip(nn, drawY, nmax*10+2, 13);

                            if (scrollStep*scrollFrame>(fields[1].length()+3-nmax)*10) {
                                scrollStep=0;
                                fields[1] = fields[1].substring(0, nmax) + "...";
                                g.setClip(4, 35, 232, 195);
                            }
                        }
                    }
                    drawStyledText(g,  fields[1],nn-scrollFrame*scrollStep,drawY, Graphics.LEFT | Graphics.TOP, 0);
                    g.setClip(4, 35, 232, 195);
                    drawStyledText(g,  fields[0],5,drawY, Graphics.LEFT | Graphics.TOP, 0);
                    drawStyledText(g,  fields[2],235,drawY, Graphics.RIGHT | Graphics.TOP, 0);
                }
            }
            row++;
            i++;
        }

        g.setClip(0, 0, 240, 266);
        int lineCount;
        if (pageIndex!=1&&pageIndex!=2)
        {
            drawStyledText(g, texts[31], 120, 8, Graphics.HCENTER | Graphics.TOP, 0);
            lineCount = i-9;
        }
        else
        {
            drawStyledText(g, strings2[0], 120, 8, Graphics.HCENTER | Graphics.TOP, 0);
            String[] headers = splitOn(texts[56], '|', 0);
            drawStyledText(g, headers[0], 5, 35, Graphics.LEFT | Graphics.TOP, 0);
            drawStyledText(g, headers[1], nn, 35, Graphics.LEFT | Graphics.TOP, 0);
            drawStyledText(g, headers[2], 235, 35, Graphics.RIGHT | Graphics.TOP, 0);
            lineCount = i-9+1;
        }

        drawScrollMarkers(g, 35, 10, maxCursor +1, lineCount);

        drawLabel(g,  texts[18],  texts[23], 5, 262, 235, 262);
    }


  public static void drawScoreBox(Graphics g, int x, int y, int color) {
    String parts[] = splitOn(texts[58], '|', 0);    
    int partWidth[] = new int[2];
    String partString = " / ";
        
    int partTotalWidth;
    int boxWidth;
    int boxHeight;
    int boxX;
    
    boxHeight = 22;
    
    // Measure the width of each part
    
    partWidth[0] = 0;
    for (int i = 0; i < parts[0].length(); i ++) {
      partWidth[0] += GameScreen.font.charWidth(parts[0].charAt(i));
    }
    
    partWidth[1] = 0;
    for (int i = 0; i < parts[1].length(); i ++) {
      partWidth[1] += GameScreen.font.charWidth(parts[1].charAt(i));
    }

    // Measure the width of the " / " separator
    
    partTotalWidth = 0;
    for (int i = 0; i < partString.length(); i ++) {
      partTotalWidth += GameScreen.font.charWidth(partString.charAt(i));
    }
    
    boxWidth = menuSelection == 0
      ? partWidth[0] + 4
      : partWidth[1] + 4;
    
    boxX = menuSelection == 0
      ? x - (partTotalWidth >> 1) - boxWidth + 2
      : x + (partTotalWidth >> 1) - 2
      ;

    g.setColor(0);
    g.drawRect(boxX, y, boxWidth, boxHeight);
    
    drawStyledText(g, parts[0], x - (partTotalWidth >> 1) - partWidth[0] -4 + 4, y, Graphics.LEFT | Graphics.TOP, color);
    drawStyledText(g, partString, x, y, Graphics.HCENTER | Graphics.TOP, color);
    drawStyledText(g, parts[1], x + (partTotalWidth >> 1) + 2, y, Graphics.LEFT | Graphics.TOP, color);
  }


  public static int indexOfBytes(byte buf[], byte key[]) {
    int i = 0;
    
    while (i + key.length <= buf.length) {
      int k = 0;
      
      do {
        if (buf[i + k] != key[k]) {
          break;
        }
        
        if (++k == key.length) {
          return i;
        }
      } while (true);
      
      i++;
    }
    
    return -1;
  }


  public static int stepsBetween(int i, int j) {
    int k;
    int l;
    
    k = i;
    l = 1;
    
    if (j == k) {
      return l;
    }
  
    do {
      if (nodeLinks[k + 2] == -9) {
        return -9;
      }
      
      k = nodeLinks[k + 2];
      l++;
    } while (j != k);
    
    return l;
  }

  
  public static int columnHeadOf(int i) {
    int m;
    int n;
    
    m = gameMode != 2 ? 59 : 52;
    n = 21;
    
    // Walks back links until the cell is a column header (0..21) or at or past the free cell range
    // at 3*m; m is 59 normally and 52 for gameMode 2.
    while (i > n && i < 3 * m) {
      i = nodeLinks[i + 1];
    }
    
    return i;
  }

  
  public static int topCardOf(int i) {
    if (i < 0) { return i; }
      
    if (gameMode != 2) {
      if (i == 21) {
        int top = deckTop;
        if (top != -9) {
          // Follow the stock chain at most three links
          for (int k = 0; k < 3; k++) {
            if (nodeLinks[top + 2] != -9) {
              if (nodeLinks[top + 2] != currentTick) {
                top = nodeLinks[top + 2];
              } else {
                break;
              }
            } else {
              break;
            }
          }
          i = top;
        } else if (gameMode == 1 && currentTick == -9) {
          i = 0;
        } else {
          // -5 stands for an empty stock when no redeal is possible; gameMode 1 with currentTick at
          // -9 gives 0 instead.
          i = -5;
        }
        return i;
      }
      
      while (nodeLinks[i + 2] != -9) {
        i = nodeLinks[i + 2];
      }
      return i;
    }
    
    if (i >= 0 && i <= 21) {
      while (nodeLinks[i + 2] != -9) {
          i = nodeLinks[i + 2];
      }
    }
    
    return i;
  }

  
  public static int computeSubsequence(int slot) {
    int i; // constrained slot
    int j; // card at the current slot
    int k; // card at the cursor slot

    if (cursor <= -1 || cursor == selectedSlot) {
      return -9;
    }
    
    i = columnHeadOf(slot);
    
    if (i >= 0 && i <= 18) {
      j = nodeLinks[slot];
    } else {
      return -9;
    }
    
    if (nodeLinks[cursor] == -9) {
      // cursor slot is empty: walk back to the king
      while ((j & 0xf) != 12) {
        slot = nodeLinks[slot + 1];
        j = nodeLinks[slot];
      }
      return slot;
    }
    
    k = nodeLinks[cursor];
    while (((k & 47) ^ (j + 1 & 47)) != 32) {
      slot = nodeLinks[slot + 1];
      j = nodeLinks[slot];
    }
      
    return slot;
  }

  
  public static int countChain(int i) {
    int j;
    
    j = 0;
    while (i != -9 && nodeLinks[i] != -9) {
      i = nodeLinks[i + 2];
      j++;
    }
    
    return j;
  }

  
  /**
   * i is the current slot index and j is the step direction, -1, 0 or +1. Top-row slots 0..5 wrap
   * modulo 6 and column slots 6..12 wrap modulo 7. It returns the cell of the first non-empty
   * slot, updates currentSlot, and falls back to the previous cell.
   */
  public static int nextFreeSlot(int i, int j) {
    int k;
    
    k = columnStarts[currentSlot];
    
    if (i == 1 && (i + j) == 1) {
      if (columnStarts[i] != -9) {
        currentSlot = i;
        return columnStarts[i];
      } else if (columnStarts[0] == -9) {
        for (int l = 6; l <= 12; l++) {
          if (columnStarts[l] != -9) {
            currentSlot = l;
            j = columnStarts[l];
            return j;
          }
        }
        
        for (int l = 2; l <= 5; l++) {
          if (columnStarts[l] != -9) {
            currentSlot = l;
            j = columnStarts[l];
            return j;
          }
        }
      } else {
        currentSlot = 0;
        return columnStarts[0];
      }
    }
    
    if (i >= 0 && i <= 5) {
      for (int l = 1; l <= 7; l++) {
        i = (i + 6 + j) % 6;
        if (columnStarts[i] != -9) {
          currentSlot = i;
          j = columnStarts[i];
          return j;
        }
        
        if (j == 0) { 
          j++;
        }
      } 
      
      return k;
    } else if (i >= 6 && i <= 12) {
      for (int m = 1; m <= 8; m++) {
        i = (i - 6 + 7 + j) % 7 + 6;
        if (columnStarts[i] != -9) {
          currentSlot = i;
          j = columnStarts[i];
          return j;
        }
        
        if (j == 0) {
          j++;
        }
      }

      if (columnStarts[currentSlot] == -9) {
        if (columnStarts[0] != -9) {
          currentSlot = 0;
          return columnStarts[currentSlot];
        } else if (columnStarts[1] != -9) {
          currentSlot = 1;
          return columnStarts[currentSlot];
        }
      }
      
      return k;   
    }
    
    return k;
  }

  
  public static int findCellIndex(int i) {
    for (int j = 0; j < 13; j++) {
      if (columnStarts[j] == i) {
        return j;
      }
    }
    
    return -9;
  }

  
  public static void buildSlotTable() {
    int[] slots = columnStarts;
    int slotIndex;
    
    slotIndex = -1;
    
    if (stage == 1) {
      if (currentTick == -9 && gameMode == 1) {
        slotIndex++;
        slots[slotIndex] = -9;
      } else {
        slotIndex++;
        slots[slotIndex] = -5;
      }
      
      // Stock
      if (deckTop != -9 && nodeLinks[deckTop] != -9) {
        slotIndex++;
        slots[slotIndex] = topCardOf(21);
      } else {
        slotIndex++;
        slots[slotIndex] = -9;
      }
      
      // Foundations
      for (int pile = 0; pile < 4; pile++) {
        if (cardCounts[pile] >= 0) {
          slotIndex++;
          slots[slotIndex] = -(pile + 1);
        } else {
          slotIndex++;
          slots[slotIndex] = -9;
        }
      }
      
      // Column tops
      for (int column = 0; column <= 18; column += 3) {
        int top = topCardOf(column);
        if (nodeLinks[top] != -9) {
          slotIndex++;
          slots[slotIndex] = top;
        } else {
          slotIndex++;
          slots[slotIndex] = -9;
        }
      }
      
      return;
    } else if (stage == 2) {
      int source = columnHeadOf(selectedSlot);
      
      slotIndex++;
      slots[slotIndex] = -9;
      
      slotIndex++;
      slots[slotIndex] = source == 21 ? selectedSlot : -9;
      
      // Foundations that accept the held card
      for (int pile = 0; pile < 4; pile++) {
        // cursor is overwritten on each test because tryMove reads the destination from
        // it. It is left holding the last column top.
        cursor = -(pile + 1);
        
        if (cursor == selectedSlot || tryMove(false, source, cursor) == 1) {
          slotIndex++;
          slots[slotIndex] = -(pile + 1);
        } else {
          slotIndex++;
          slots[slotIndex] = -9;
        }
      }
      
      // Columns that accept the held card
      for (int column = 0; column <= 18; column += 3) {
        cursor = topCardOf(column);
        
        if (cursor == selectedSlot || tryMove(false, source, column) == 1) {
          slotIndex++;
          slots[slotIndex] = cursor;
        } else {
          slotIndex++;
          slots[slotIndex] = -9;
        }
      }
      
      return;
    } else if (stage == 4) {
      for (int column = 0; column <= 18; column += 3) {
        int top = topCardOf(column);
        slotIndex++;
        slots[slotIndex] = top;
      }
      
      int stock;
      
      if (gameMode == 1) {
        for (stock = deckTop; stock != -9 && nodeLinks[stock + 2] != currentTick; stock = nodeLinks[stock + 2]);
        
      } else {
        stock = -9;
      }
      
      slotIndex++;
      slots[slotIndex] = stock;
      
      return;
    }
  }

  
  public static int lowestFoundation() {
    int lowest;

    if (cardCounts[0] <= -1) {
      return -1;
    }
    
    lowest = cardCounts[0];
    for (int i = 1; i < 4; i++) {
      if (cardCounts[i] < 0) {
        return -1;
      }
      
      if ((lowest & 0xf) > (cardCounts[i] & 0xf)) {
        lowest = cardCounts[i];
      }
    }
    
    return lowest;
  }

  
  public static int findEmptySlot(int excepted) {
    int last;
    
    last = 165;
    
    for (int j = 0; j <= 21; j += 3) {
      if (nodeLinks[j] == -9) {
        if (j != excepted) {
          return j;
        }
      }
    }
    
    for (int slot = 156; slot <= last; slot += 3) {
      if (nodeLinks[slot] == -9) {
        return slot;
      }
    }
    
    return -9;
  }

  
  public static void layoutCard(int i, int j) {
    int k;
    int l;
    
    k = columnHeadOf(i);
    
    if (k >= 0 && k <= 21) {
      l = countChain(k);
      
      if (j == 0) {
        basePosX = (k / 3) * 28 + 15;
        basePosY = 67 + l * 12;
        
        if ((basePosY + 24) > 266) {
          basePosY = 67 + computeChainScore(k);
        }
      } else {
        targetX = (k / 3) * 28 + 15;
        targetY = 67 + l * 12;
        
        if ((targetY + 24) > 266) {
          targetY = 67 + computeChainScore(k);
        }
      }
      
      return;
    } else if (k >= 156 && k <= 165) {
      l = (k - 156) / 3;
      
      if (j == 0) {
        basePosX = 15 + l * 28;
        basePosY = 25;
      } else {
        targetX = 15 + l * 28;
        targetY = 25;
      }
      
      return;
    } else {
      if (j == 0) {
        basePosX = 127 + (-k - 1) * 28;
        basePosY = 25;
      } else {
        targetX = 127 + (-k - 1) * 28;
        targetY = 25;
      }
      
      return;
    }
  }

  
  public static int countEmptySlots() {
    int count;
    int extra;
    
    count = 0;
    extra = 4;
    
    for (int j = 0; j <= 21; j += 3) {
      if (nodeLinks[j] == -9 && cursor != j) {
        count++;
      }
    }
    
    for (int slot = 156; slot <= ((51 + extra) * 3); slot += 3) {
      if (nodeLinks[slot] == -9) {
        count++;
      }
    }
    
    return count;
  }

  
  public static int nextSlot(int i, int j) {
    int k;
    
    k = columnStarts[currentSlot];
    
    if (i >= 0 && i <= 7) {
      for (int l = 1; l <= 9; l++) {
        i = (i + 8 + j) % 8;
        
        if (columnStarts[i] != -9) {
          currentSlot = i;
          j = columnStarts[i];
          return j;
        }
        
        if (j == 0) {
          j--;
        }
      }
      
      j = k;
    } else if (i >= 8 && i <= 15) {
      for (int step = 1; step <= 9; step++) {
        i = (i + j) % 8 + 8;
        
        if (columnStarts[i] != -9) {
          currentSlot = i;
          j = columnStarts[i];
          return j;
        }
        
        if (j == 0) {
          j++;
        }
      }
      
      j = k;
    } else {
      j = k;
    }
    
    return j;
  }

  
  public static int findSlotIndex(int i) {
    
    for (int j = 0; j < 16; j++) {
      if (columnStarts[j] == i) {
        return j;
      }
    }
    
    return -9;
  }

  
  public static int pickAlternateSlot(boolean redraw) {
    int j;
    
    if (redraw) {
      return j = columnStarts[currentSlot];
    }
      
    for (int k = 12; k <= 15; k++) {
      if (columnStarts[k] != -9 && k != currentSlot) {
        j = columnStarts[k];
        return j;
      }
    }
    
    for (int l = 0; l <= 11; l++) {
      if (columnStarts[l] != -9 && l != currentSlot) {
        j = columnStarts[l];
        return j;
      }
    }
    
    j = columnStarts[currentSlot];
    return j;
  }

  
  public static String getLabel(int i, int j) {
    int k;
    
    k = GameCanvas.randomInRange(0, j + 1);
    
    if (k == j) {
      return texts[39];
    }  else {
      return texts[i + k];
    }
  }

  
  public static String getMovesText(int i) {
    if (points > 0) {
      if (i == 1) {
        return texts[36].substring(0, 9) + points + " " + texts[36].substring(9);
      }
      
      return texts[37].substring(0, 13) + points + " " + texts[37].substring(13);
    } 
    
    return texts[38];
  }

  
  public static void advanceAnimation() {
    // Deals one card per call until deckTop reaches 51, then clamps it and restores cursor from
    // selectedSlot if the cursor was left at -1.
    if (deckTop <= 50) {
      placeCardAt(4, 30);
      deckTop++;
      
      if (deckTop >= 51) {
        deckTop = 51;
        if (cursor == -1) {
          cursor = selectedSlot;
        }
      }
    }
    
    if (deckTop >= 51) {
      deckTop = 51;
      if (cursor == -1) {
        cursor = selectedSlot;
      }
    }
    
    cardsFlipped = 0;
    flagWord = Integer.MIN_VALUE;
  }

  
  public static int pickSecondarySlot() {
    int j;
    
    for (int k = 2; k <= 5; k++) {
      if (columnStarts[k] != -9 && k != currentSlot) {
        j = columnStarts[k];
        return j;
      }
    }
    
    for (int l = 6; l <= 12; l++) {
      if (columnStarts[l] != -9 && l != currentSlot) {
        return columnStarts[l];
      }
    }
    
    j = columnStarts[currentSlot];
    return j;
  }

  
  public static int computeChainScore(int i) {
    boolean continuous;
    int k;
    
    continuous = false;
    k = 0;
    
    while (nodeLinks[i + 2] != -9) {
      if (nodeLinks[i] == -9) {
        return k;
      }
      
      int l = nodeLinks[i + 2];
      
      if (l == -9) {
        break;
      }
      
      if (nodeLinks[l] == -9) {
        break;
      }
      
      // Cards in sequence are packed tighter than the first one of a run
      if (((nodeLinks[i] & 47) ^ (nodeLinks[l] + 1 & 47)) == 32) {
        if (!continuous) {
          continuous = true;
          k += 12;
        } else {
          k += 6;
        }
      } else {
        continuous = false;
        k += 12;
      }
      
      i = nodeLinks[i + 2];
    }
    
    return k;
  }

  
  public static int[] shuffle(int buf[], int size) {
    int i;
    int j;
    int k;
    
    if (buf == null) {
      buf = new int[size];
      
      i = 0;
      while (i < size) {
        buf[i] = i++;
      }
    }
    
    i = size;
    while (i > 0) {
      i--;
      j = GameCanvas.randomInRange(0, i+1);
      k = buf[i];
      buf[i] = buf[j];
      buf[j] = k;
    }
    
    return buf;
  }

  
  public static void startAcesUpGame() {
    int deck[];
    int cells[];
    
    deck = shuffle(null, 52);
    
    cells = new int[104];
    
    if (!loadSaveData()) {
      for (int card = 0; card < 52; card++) {
        cells[card << 1] = deck[card] + (deck[card] / 13) * 3;
      }
      
      nodeLinks = cells;
      columnStarts = new int[8];
      
      for (int slot = 1; slot < 8; slot += 2) {
        columnStarts[slot] = -1;
      }
      
      deckTop = 0;
      points = 0;
      
      dealAcesUpRow();
    }
    
    cursor = 0;
    selectedSlot = -1;
    flagWord = -1;
    gameFlag = 0;
    bgColor = GameUtil.COLOR_A6FF9E;
    backColor = GameUtil.COLOR_039078;
    cursorRow = 0;
    caption = getLabel(49, 1);
    
    setMenuState(0, 0);
  }

  
  public static void enterDialog(int i) {
    basePosX = 74;
    basePosY = 28;
    
    layoutPile(i);
    computeStepSize(37);
    
    stage = 6;
  }

  
  public static void setupCardMove(int srcPile, int dstPile) {
    int srcY;
    int rowOffset;
    
    srcY = 76;

    rowOffset = columnStarts[srcPile << 1] > 13 ? 8 : 14;
    basePosX = 27 + srcPile * 54;
    basePosY = srcY + columnStarts[srcPile << 1] * rowOffset;
    
    layoutPile(dstPile);
    computeStepSize(32);

    stage = 3;
  }

  
  public static void decodeDeltas(
    byte bytes[],
    int divisor,
    int spriteDepth,
    int splashColor
  ) {
    int    redOffset = 0;
    int    source;
    int    header;
    int    length;
    int    destIndex;
    int    ch;
    int    color;
    int    delta;

    buffer = new byte[deltaCount * 3];
    source = dataOffset;
    header = source - 4;
    length = deltaCount;

    destIndex = 0;
    while (destIndex < length) {
      for (ch = 0; ch < 3; ch++) {
        color = splashColor >>> (2 - ch << 3) & 255;
        color -= bytes[source + ch] & 255;
        delta = color / divisor;
        delta *= spriteDepth;

        buffer[redOffset + ch] = (byte) delta;
      }

      redOffset += 3;
      destIndex++;
      source += 3;
    }

    writeInt(bytes, header + length * 3 + 4, checksum(bytes, header, length * 3 + 4));

    scale = spriteDepth / divisor;
  }

  
  public static void decodeColors(
    int divisor,
    int unusedBase,
    int splashColor
  ) {
    deckCards = new int[encodedDeltas.length];

    for (int i = 0; i < encodedDeltas.length; i++) {
      deckCards[i] = 0;

      for (int ch = 2; ch >= 0; ch--) {
        int current = encodedDeltas[i] >>> (ch << 3) & 0xff;
        int delta = (splashColor >>> (ch << 3) & 0xff) - current;
        delta /= divisor;
        deckCards[i] |= (delta & 0xff) << (ch << 3);
      }
    }
  }


  public static void loadCardImages() {
    try {
      backgrounds = new Image[2];
      redNumbers = Image.createImage("/res/redNumber.png");
      blackNumbers = Image.createImage("/res/blackNumber.png");
      colorNumbers = Image.createImage("/res/colorNum.png");
      handImage = Image.createImage("/res/hand.png");
      System.gc();
      
      try {
        Thread.sleep(10);
      } catch(InterruptedException e) {}
      
      
      flipImages = new Image[4];
      for (int i = 0; i < 4; i++) {
        flipImages[i] = Image.createImage("/res/flip" + i + ".png");
      }

      pileImage1 = Image.createImage("/res/pile1.png");
      pileImage2 = Image.createImage("/res/pile2.png");
      cardboard = Image.createImage("/res/cardboard.png");
      shadowImage = Image.createImage("/res/shadow.png");
      edgeImage = Image.createImage("/res/edge.png");
      cardBack = Image.createImage("/res/cardback1.png");
      cellImage = Image.createImage("/res/cell1.png");
      faceImage = Image.createImage("/res/cardfaces_1a.png");
      cycleImage = Image.createImage("/res/fini_cycle.png");
      scoreImage = Image.createImage("/res/score.png");
      digitImage = Image.createImage("/res/scoreNumber.png");
      dollarImage = Image.createImage("/res/dollar.png");
      buttonImage = Image.createImage("/res/cmd.png");
      dialogImage = Image.createImage("/res/dialog.png");
      barkingFrame0 = Image.createImage("/res/barking0.png");
      barkingFrame1 = Image.createImage("/res/barking1.png");
      girlImages = new Image[3];
      girlImages[0] = Image.createImage("/res/girl0.png");

      return;
    } catch (Exception e) {
      e.printStackTrace();
    }
  }


  public static void queueDraw(int i, int j, int k, int l, int m, int n) {
    if (drawQueue == null) {
      drawQueue = new int[48];
    }

    // Take the first free entry of six values
    for (int entry = 0; entry < 48;) {
      if (drawQueue[entry] != 0) {
        entry += 6;
        continue;
      }

      drawQueue[entry] = i;
      drawQueue[entry + 1] = j;
      drawQueue[entry + 2] = k;
      drawQueue[entry + 3] = k + l;
      drawQueue[entry + 4] = m;
      drawQueue[entry + 5] = n;
      break;
    }
  }


  public static void refreshLayout() {
    layoutCard(selectedSlot, 0);
    layoutCard(cursor, 1);
    computeStepSize(56);
  }


  public static void resetGame() {
    stage = 0;
    cardsFlipped = 20;
    cursor = 0;
    currentSlot = 0;
    selectedSlot = -9;
    flagWord = 0;
    gameFlag = -9;
    columnStarts = null;
    backupCells = new int[5 * 35];
    bgColor = GameUtil.COLOR_E7BEFA;
    backColor = GameUtil.COLOR_B76EDE;
    caption = getLabel(46, 1);
    bonusPoints = 0;
    altRules = false;
    setMenuState(0, 0);
  }

  
  public static void dealCards() {
    int    deck[] = shuffle(null, 52);
    cardCounts = new int[4];
    for (int i = 0; i < 4; i++) {
      cardCounts[i] = -1;
    }
      
    
    int cellCount = 4;
    
    nodeLinks = new int[(52 + cellCount) * 3];
    int i = 0; int drawn = 0;
    
    while (i < 24) {
      int card = deck[drawn++];
      // encode the card as suit * 16 + rank
      
      nodeLinks[i++] = card + (card / 13) * 3;
      nodeLinks[i++] = -9;
      i++;
    }
    
    for (int column = 0; column < 8; column++) {
      int card = deck[drawn++];
      nodeLinks[i++] = card + (card / 13) * 3;
      nodeLinks[i] =(column * 3);

      nodeLinks[nodeLinks[i] + 2] = i - 1;
      i++;
      
      for (int row = 0; row <(column < 4 ? 5: 4); row++) {
        i++;
          
        card = deck[drawn++];
        nodeLinks[i++] = card + (card / 13) * 3;
        nodeLinks[i] =(i - 4);
          
        nodeLinks[nodeLinks[i] + 2] = i - 1;
          
        i++;
      }
    
      // The last card's forward link is -9, which ends the chain walked by countChain and
      // topCardOf.
      nodeLinks[i++] = -9;
    }
    
    for (int slot = 0; slot < cellCount; slot++) {
      nodeLinks[i++] = -9;
      nodeLinks[i++] = -9;
      nodeLinks[i++] = -9;
    }

    
    points = 0;
  }


  public static void beginMotion(boolean recolor, int fromX, int fromY, int toX, int toY, int step) {
    if (recolor) {
      loadBackground(bgColor);
    }

    basePosX = fromX;
    basePosY = fromY;
    targetX = toX;
    targetY = toY;

    computeStepSize((targetX - basePosX) / step);
  }


    public static byte[] loadResourceBytes(String path) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        String chunkName = "PLTE";
        InputStream resourceAsStream = path.getClass().getResourceAsStream(path);
        try {
            int read;
            while ((read = resourceAsStream.read()) != -1) {
                stream.write(read);
            }
            resourceAsStream.close();
        }
        catch (IOException e) {
            // empty catch block
        }
        imageBytes = stream.toByteArray();
        Object discarded = null;
        System.gc();
        buildCrcTable();
        // The PNG chunk length sits in the 4 bytes before the "PLTE" type tag, and each palette
        // entry is 3 bytes (RGB). A 48-byte palette gives deltaCount 16.
        dataOffset = indexOfBytes(imageBytes, chunkName.getBytes());
        deltaCount = readInt(imageBytes, dataOffset - 4) / 3;
        dataOffset += 4;
        return imageBytes;
    }


    public static void applyImage(Image image, int value) {
    }


    public static void loadGameState() {
        byte[] recordData = new byte[]{0};
        toneIndex = -9;
        defaultChoice = 0;
        loadWords();
        System.gc();
        try {
            Thread.sleep(10L);
        }
        catch (InterruptedException e) {
            // empty catch block
        }
        compact = false;
        menu = new GameState();
        vibrationMode = 1;
        musicOff = -9;
        try {
            recordData = BrateTiaMIDlet.recordStore.getRecord(6);
        }
        catch (RecordStoreException e) {
            // empty catch block
        }
        loaded = (recordData[0] & 1) == 1;
        totalPoints = new int[5];
        totalBonus = new int[5];
        gamesPlayed = new short[5];
        byte[] scoreData = null;
        try {
            scoreData = BrateTiaMIDlet.recordStore.getRecord(7);
        }
        catch (RecordStoreException e) {
            // empty catch block
        }
        for (int i = 0; i < 5; ++i) {
            int offset1;
            if (scoreData.length == 1) {
                saveHighScores();
                break;
            }
            totalPoints[i] = packArgb(scoreData[i << 2], scoreData[(i << 2) + 1], scoreData[(i << 2) + 2], scoreData[(i << 2) + 3]);
            totalBonus[i] = packArgb(scoreData[20 + (i << 2)], scoreData[20 + (i << 2) + 1], scoreData[20 + (i << 2) + 2], scoreData[20 + (i << 2) + 3]);
            gamesPlayed[i] = packShort(scoreData[offset1 = 40 + (i << 1)], scoreData[offset1 + 1]);
        }
        bgColor = GameUtil.COLOR_058672;
        backColor = GameUtil.COLOR_B8C806;
    }


    public static void allocateCardImages(int count) {
        buttonImages2 = new Image[count << 1];
        System.gc();
    }


    public static void loadMenuImages() {
        try {
            menuImage = Image.createImage("/res/main.png");
            titleImage0 = Image.createImage("/res/title0.png");
            titleImage1 = Image.createImage("/res/title1.png");
            butterImage = Image.createImage("/res/butter.png");
            soundImages = new Image[4];
            for (int i = 0; i < 4; ++i) {
                soundImages[i] = Image.createImage("/res/sound" + i + ".png");
            }
            allocateCardImages(4);
            sideIcons = new Image[2];
            sideIcons[0] = Image.createImage("/res/icoL.png");
            sideIcons[1] = Image.createImage("/res/icoR.png");
            okImage = Image.createImage("/res/ok.png");
        }
        catch (Exception ex) {
            return;
        }
    }


    public static void loadBackground(int shade) {
        imageBytes = loadResourceBytes("/res/bk" + gameMode + ".png");
        decodeDeltas(imageBytes, 30, 20, shade);
        applyDelta(imageBytes, 1);
        backgroundImage2 = Image.createImage(imageBytes, 0, imageBytes.length);
    }


    public static void positionSelection() {
        int card = deckTop;
        basePosX = 25;
        basePosY = 24;
        targetY = 24;
        int count = gameMode == 0 ? 3 : 1;
        for (int i = 0; i < count && card != currentTick; ++i) {
            targetX = 56 + i * 10;
            card = nodeLinks[card + 2];
        }
        computeStepSize(16);
    }

    public static void updateHighlight() {
        int slot = columnHeadOf(selectedSlot);
        int cursorPos = columnHeadOf(cursor);
        if (slot >= 0 && slot <= 18) {
            int offset = nodeLinks[slot + 1];
            if (offset < 0) {
                offset = 0;
            }
            basePosX = slot / 3 * 29 + 25;
            boolean wrap = 67 + offset * 6 + (countChain(slot) - offset) * 12 + 48 > 266;
            int steps = chainHead != -9 ? stepsBetween(slot, chainHead) - offset : countChain(slot) - offset;
            if (steps > 0) {
                --steps;
            }
            if (wrap) {
                basePosY = offset * 6 + steps * 6 + 67;
            } else {
                basePosY = offset * 6 + steps * 12 + 67;
            }
        } else if (slot == 21) {
            int card = deckTop;
            int count = 0;
            while (nodeLinks[card + 2] != -9 && nodeLinks[card + 2] != currentTick) {
                card = nodeLinks[card + 2];
                ++count;
            }
            basePosX = 56 + count * 10;
            basePosY = 24 + count;
        } else {
            basePosX = 112 + (-slot - 1) * 29;
            basePosY = 24;
        }
        targetX = basePosX;
        targetY = basePosY;
        if (cursorPos >= 0 && cursorPos <= 18) {
            int offset = nodeLinks[cursorPos + 1];
            if (offset < 0) {
                offset = 0;
            }
            boolean wrap = 67 + offset * 6 + (countChain(cursorPos) - offset) * 12 + 48 > 266;
            targetX = cursorPos / 3 * 29 + 25;
            int steps = countChain(cursorPos) - offset;
            if (wrap) {
                targetY = offset * 6 + steps * 6 + 67;
            } else {
                targetY = offset * 6 + steps * 12 + 67;
            }
        } else if (cursorPos >= -4 && cursorPos <= -1) {
            targetX = 112 + (-cursorPos - 1) * 29;
            targetY = 24;
        }
        computeStepSize(58);
    }


    public static void selectCard(int frame, int index) {
        animFrames = frame;
        dx = frame / 4;
        basePosX = index / 3 * 29 + 25;
        basePosY = (nodeLinks[index + 1] - 1) * 6 + 67;
    }


    public static void resetKlondikeGame() {
        columnStarts = new int[13];
        for (int i = 0; i < 13; ++i) {
            columnStarts[i] = -9;
        }
        stage = 0;
        cardsFlipped = gameMode == 0 ? 20 : 5;
        currentSlot = 6;
        cursor = columnStarts[currentSlot];
        selectedSlot = -9;
        dealState = -9;
        dealPhase = 0;
        flagWord = 0;
        gameFlag = -9;
        backupCells = new int[188];
        bgColor = gameMode == 0 ? GameUtil.COLOR_F7B1B4 : GameUtil.COLOR_F08E2C;
        backColor = gameMode == 0 ? GameUtil.COLOR_D44461 : GameUtil.COLOR_E46F00;
        if (gameMode == 0) {
            caption = getLabel(40, 4);
        } else {
            caption = getLabel(44, 2);
        }
        bonusPoints = 0;
        altRules = gameMode == 0;
        setMenuState(0, 0);
    }


    public static void pickUpCardAt(int index) {
        int slot = 54 + index;
        basePosX = nodeLinks[slot];
        basePosY = nodeLinks[slot + 1];
        setDefaultTarget();
        computeStepSize(27);
        stage = 4;
    }


    public static void placeCardAt(int slot, int column) {
        basePosX = 52 + column * 2;
        basePosY = 190;
        setDefaultTarget();
        computeStepSize(27);
        stage = 6;
    }


    public static void selectColumn(int frame, int index) {
        animFrames = frame;
        dx = frame / 4;
        basePosX = nodeLinks[index];
        basePosY = nodeLinks[index + 1];
        stage = 5;
    }


    public static void startNewGame() {
        GameScreen.dispatchState(0, 0, null);
        if (!loadSaveData()) {
            int[] deck = shuffle(null, 52);
            int[] doubled = new int[104];
            for (int i = 0; i < 52; ++i) {
                doubled[i << 1] = deck[i] + deck[i] / 13 * 3;
            }
            cardCounts = doubled;
            deckTop = 28;
            if (bonus == 0) {
                bonus = 1;
            }
        }
        currentSlot = 0x80008000;
        bgColor = GameUtil.COLOR_95BBF8;
        backColor = GameUtil.COLOR_3661C4;
        rebuildDeck();
        cardsFlipped = 0;
        gameFlag = 0;
        cursor = 0;
        if (bonus == 1) {
            caption = getLabel(47, 2);
        } else {
            caption = texts[48];
        }
        setMenuState(0, 0);
    }


    public static void writeInt(byte[] data, int offset, int value) {
        data[offset] = (byte)(value >> 24 & 0xFF);
        data[offset + 1] = (byte)(value >> 16 & 0xFF);
        data[offset + 2] = (byte)(value >> 8 & 0xFF);
        data[offset + 3] = (byte)(value & 0xFF);
    }


    public static int tryMove(boolean apply, int fromSlot, int toSlot) {
        int result = 0;
        int src = fromSlot == -9 ? columnHeadOf(selectedSlot) : fromSlot;
        int dst = toSlot == -9 ? columnHeadOf(cursor) : toSlot;
        int savedSlot = selectedSlot;
        if (src == 21) {
            int value = nodeLinks[selectedSlot];
            if (dst >= -4 && dst <= -1) {
                int other = cardCounts[-(cursor + 1)];
                if (other >= -4 && other <= -1) {
                    if ((value & 0xF) == 0) {
                        if (apply) {
                            moveDrawnToFoundation();
                        }
                        result = 1;
                    }
                } else if (other + 1 == value) {
                    if (apply) {
                        moveDrawnToFoundation();
                    }
                    result = 1;
                }
            } else if (nodeLinks[cursor] == -9) {
                if ((value & 0xF) == 12) {
                    if (apply) {
                        moveDrawnToEmpty();
                    }
                    result = 1;
                }
            } else if ((nodeLinks[cursor] & 0x2F ^ value + 1 & 0x2F) == 32) {
                if (apply) {
                    moveDrawnToColumn();
                }
                result = 1;
            }
        } else if (src >= -4 && src <= -1) {
            int value = cardCounts[-(selectedSlot + 1)];
            if (dst >= -4 && dst <= -1) {
                int other = cardCounts[-(cursor + 1)];
                if (other >= -4 && other <= -1 && (value & 0xF) == 0) {
                    if (apply) {
                        cardCounts[-(cursor + 1)] = cardCounts[-(selectedSlot + 1)];
                        cardCounts[-(selectedSlot + 1)] = selectedSlot;
                    }
                    result = 1;
                }
            } else if (nodeLinks[cursor] == -9) {
                if ((value & 0xF) == 12) {
                    if (apply) {
                        moveFoundationToEmpty();
                    }
                    result = 1;
                }
            } else if ((nodeLinks[cursor] & 0x2F ^ value + 1 & 0x2F) == 32) {
                if (apply) {
                    moveFoundationToColumn();
                }
                result = 1;
            }
        } else if (src >= 0 && src <= 18) {
            if (dst >= -4 && dst <= -1) {
                int value = nodeLinks[selectedSlot];
                int other = cardCounts[-(cursor + 1)];
                if (other >= -4 && other <= -1) {
                    if ((value & 0xF) == 0) {
                        if (apply) {
                            moveCardToFoundation();
                        }
                        result = 1;
                    }
                } else if (other + 1 == value) {
                    if (apply) {
                        moveCardToFoundation();
                    }
                    result = 1;
                }
            } else {
                // This is the number of face-up cards in the source column. The loop walks down
                // them looking for one that fits, moving selectedSlot as it goes.
                int value = countChain(src) - nodeLinks[src + 1];
                if (nodeLinks[cursor] == -9) {
                    while (value > 0) {
                        if ((nodeLinks[selectedSlot] & 0xF) == 12) {
                            if (apply) {
                                moveCardToEmpty();
                            }
                            result = 1;
                            break;
                        }
                        selectedSlot = nodeLinks[selectedSlot + 1];
                        --value;
                    }
                } else {
                    int other = nodeLinks[cursor];
                    while (value > 0) {
                        if ((other & 0x2F ^ nodeLinks[selectedSlot] + 1 & 0x2F) == 32) {
                            if (apply) {
                                moveCardToColumn();
                            }
                            result = 1;
                            break;
                        }
                        selectedSlot = nodeLinks[selectedSlot + 1];
                        --value;
                    }
                }
            }
        }
        // selectedSlot is walked inside the loops above, so it is restored here. Callers that only
        // probe (apply false) see no change.
        selectedSlot = savedSlot;
        if (apply) {
            if (src <= -1 && src >= -4) {
                setMenuState(1, 0);
            } else {
                setMenuState(4, 0);
            }
        }
        return result;
    }


    public static int countOpenFoundations() {
        int count = 0;
        for (int i = 0; i < 4; ++i) {
            if (cardCounts[i] < 0) continue;
            ++count;
        }
        return count;
    }


    public static boolean findMovableCard(boolean apply) {
        int savedCursor = cursor;
        int slot = columnHeadOf(selectedSlot);
        cursor = -1;
        while (true) {
            if (cursor < -4) {
                if (apply) break;
                cursor = pickSecondarySlot();
                if (cursor == -9 || savedCursor == cursor) break;
                return true;
            }
            if (tryMove(false, slot, cursor) != 0) {
                return true;
            }
            --cursor;
        }
        cursor = selectedSlot;
        return false;
    }


    public static int autoMoveToFoundation() {
        int min = -1;
        int slot = columnHeadOf(cursor);
        if ((min = lowestFoundation()) != -1) {
            min &= 0xF;
        }
        if (gameMode == 2) {
            for (int i = 0; i < 12; ++i) {
                selectedSlot = columnStarts[i];
                if (nodeLinks[selectedSlot] == -9 || (actionType = findMove(true)) == 0 || (nodeLinks[selectedSlot] & 0xF) - min > 2) continue;
                return 1;
            }
        } else {
            for (int i = 0; i < 8; ++i) {
                selectedSlot = columnStarts[i];
                if (selectedSlot == -9 || nodeLinks[selectedSlot] == -9 || !findMovableCard(true) || (nodeLinks[selectedSlot] & 0xF) - min > 2) continue;
                return 1;
            }
        }
        cursor = topCardOf(slot);
        return 0;
    }

    public static boolean checkWin() {
        for (int i = 0; i < 4; ++i) {
            if ((cardCounts[i] & 0xF) == 12) continue;
            dealState = 0;
            return false;
        }
        int amount;
        if (gameMode == 1) {
            points += 15000;
            amount = 15000;
        } else {
            // Game type 1 scores a fixed 15000. The others score 1000, or 500 when cursorRow is
            // set.
            amount = cursorRow != 0 ? 500 : 1000;
            points += amount;
        }
        drawQueue[0] = 0;
        queueDraw(1, amount, GameScreen.frameCount, 5, 150, 233);
        return true;
    }


    public static int findMove(boolean apply) {
        int result = 0;
        int savedCursor = cursor;
        cursor = -1;
        while (true) {
            if (cursor < -4) {
                if (!apply) {
                    cursor = pickAlternateSlot(apply);
                    if (savedCursor != cursor) {
                        result = canMoveTo(false);
                    }
                }
                if (result != 0) break;
                cursor = savedCursor;
                break;
            }
            if ((result = canMoveTo(false)) == 0) {
                --cursor;
                continue;
            }
            break;
        }
        return result;
    }


    public static int canMoveTo(boolean apply) {
        int result = 0;
        int savedSlot = selectedSlot;
        if (cursor >= -4 && cursor <= -1) {
            int value = nodeLinks[selectedSlot];
            int other = cardCounts[-(cursor + 1)];
            if (other == -1) {
                value &= 0xF;
            }
            if (other + 1 == value) {
                result = selectedSlot >= 0 && selectedSlot <= 21 || selectedSlot >= 156 && selectedSlot <= 165 ? 3 : 7;
            }
        } else if (nodeLinks[cursor] == -9) {
            int value = nodeLinks[selectedSlot];
            if (selectedSlot >= 0 && selectedSlot <= 21 || selectedSlot >= 156 && selectedSlot <= 165) {
                result = 4;
            } else {
                int count = 1;
                if (apply && cursor < 156) {
                    int next = nodeLinks[savedSlot + 1];
                    int nextValue = nodeLinks[next];
                    int freeSlots = countEmptySlots();
                    // count the linked run that can move onto the empty column
                    while ((nextValue & 0x2F ^ value + 1 & 0x2F) == 32 && count <= freeSlots && cursor < 156) {
                        ++count;
                        value = nextValue;
                        if (nodeLinks[next + 1] == -9) break;
                        next = nodeLinks[next + 1];
                        nextValue = nodeLinks[next];
                    }
                    dealPhase = count;
                    return 2;
                }
                result = 6;
            }
        } else if (nodeLinks[cursor] != -9 && cursor < 156) {
            int next;
            int value = nodeLinks[selectedSlot];
            int below = nodeLinks[cursor];
            if (selectedSlot >= 0 && selectedSlot <= 21 || selectedSlot >= 156 && selectedSlot <= 165) {
                if ((below & 0x2F ^ value + 1 & 0x2F) == 32) {
                    result = 5;
                }
            } else {
                int count = 1;
                if ((below & 0x2F ^ value + 1 & 0x2F) != 32) {
                    next = nodeLinks[savedSlot + 1];
                    int nextValue = nodeLinks[next];
                    int freeSlots = countEmptySlots();
                    while ((nextValue & 0x2F ^ value + 1 & 0x2F) == 32 && count <= freeSlots) {
                        value = nextValue;
                        ++count;
                        if ((below & 0x2F ^ value + 1 & 0x2F) == 32) {
                            dealPhase = count;
                            result = 1;
                            break;
                        }
                        if (nodeLinks[next + 1] == -9) break;
                        next = nodeLinks[next + 1];
                        nextValue = nodeLinks[next];
                    }
                } else {
                    dealPhase = count;
                    result = 1;
                }
            }
        }
        return result;
    }


    public static boolean isDeckDone() {
        int deckIndex = deckTop << 1;
        if (deckTop != 51) {
            return false;
        }
        for (int i = 0; i < columnStarts.length; ++i) {
            int other = columnStarts[i] << 1;
            int diff = GameCanvas.abs((cardCounts[other] & 0xF) - (cardCounts[deckIndex] & 0xF));
            if (diff == 1 || diff == 12) {
                return false;
            }
        }
        return true;
    }

    public static boolean allSlotsEmpty() {
        // The odd entries of all 28 slots are checked. The table is empty when every one
        // holds -1.
        for (int i = 0; i < 56; i += 2) {
            if (cardCounts[i + 1] == -1) continue;
            return false;
        }
        return true;
    }


    public static boolean loadSaveData() {
        byte[] b = null;
        int bi = 0;
        int extraCards = 4;
        try {
            b = BrateTiaMIDlet.recordStore.getRecord(gameMode + 1);
        }
        catch (RecordStoreException e) {
            // empty catch block
        }
        if (b.length == 1) {
            bonus = b[bi];
            return false;
        }
        if (gameMode == 3 && b.length == 8) {
            points = packArgb(b[bi], b[bi + 1], b[bi + 2], b[bi + 3]);
            bonus = packArgb(b[bi + 4], b[bi + 5], b[bi + 6], b[bi + 7]);
            return false;
        }
        switch (gameMode) {
            case 0:
            case 1: {
                extraCards = 7;
            }
            case 2: {
                nodeLinks = new int[(52 + extraCards) * 3];
                cardCounts = new int[4];
                for (bi = 0; bi < (52 + extraCards) * 3; ++bi) {
                    nodeLinks[bi] = (b[bi] & 0xFF) - 10;
                }
                for (int i = 0; i < 4; ++i, ++bi) {
                    cardCounts[i] = (b[bi] & 0xFF) - 10;
                }
                if (gameMode != 2) {
                    currentTick = (b[bi++] & 0xFF) - 10;
                    deckTop = (b[bi++] & 0xFF) - 10;
                    headLinkIndex = (b[bi++] & 0xFF) - 10;
                    animFrame = (b[bi++] & 0xFF) - 10;
                }
                points = packArgb(b[bi], b[bi + 1], b[bi + 2], b[bi + 3]);
                break;
            }
            case 3: {
                cardCounts = new int[104];
                for (bi = 0; bi < 104; ++bi) {
                    cardCounts[bi] = (b[bi] & 0xFF) - 10;
                }
                deckTop = packArgb(b[bi], b[bi + 1], b[bi + 2], b[bi + 3]);
                bi += 4;
                points = packArgb(b[bi], b[bi + 1], b[bi + 2], b[bi + 3]);
                bi += 4;
                bonus = packArgb(b[bi], b[bi + 1], b[bi + 2], b[bi + 3]);
                break;
            }
            case 4: {
                nodeLinks = new int[104];
                columnStarts = new int[8];
                for (bi = 0; bi < 104; ++bi) {
                    nodeLinks[bi] = (b[bi] & 0xFF) - 10;
                }
                for (int i = 0; i < 8; ++i, ++bi) {
                    columnStarts[i] = (b[bi] & 0xFF) - 10;
                }
                deckTop = packArgb(b[bi], b[bi + 1], b[bi + 2], b[bi + 3]);
                bi += 4;
                points = packArgb(b[bi], b[bi + 1], b[bi + 2], b[bi + 3]);
            }
        }
        bi += 4;
        bonusScore = packArgb(b[bi], b[bi + 1], b[bi + 2], b[bi + 3]);
        b = null;
        System.gc();
        return true;
    }


    public static void showScreen(int screen) {
        switch (screen) {
            case 4: {
                loadGameState();
                break;
            }
            case 8: {
                loadCardImages();
                break;
            }
            case 12: {
                loadMenuImages();
            }
        }
    }


    public static void loadWords() {
        StringTable dict = new StringTable();
        texts = dict.loadLines("/words.txt", 70, 0);
    }


    public static int getCardAt(int index) {
        int card = columnStarts[index + 1];
        for (int i = 0; i < columnStarts[index] - 1; ++i) {
            card = nodeLinks[(card << 1) + 1];
        }
        return card;
    }


    public static int previousColumn(int column) {
        if (--column < 0) {
            column = 12;
        }
        return column;
    }


    public static void buildCrcTable() {
        crcTable = new int[256];
        for (int i = 0; i < 256; ++i) {
            int c = i;
            for (int k = 0; k < 8; ++k) {
                if ((c & 1) == 1) {
                    c = 0xEDB88320 ^ c >>> 1;
                    continue;
                }
                c >>>= 1;
            }
            crcTable[i] = c;
        }
    }


    public static void moveStack(int moveFrom, int moveTo) {
        if (columnStarts[moveFrom << 1] > 0) {
            if ((nodeLinks[getCardAt(moveFrom << 1) << 1] & 0xf) == 0) {
                if (columnStarts[moveTo << 1] == 0 && columnStarts[moveFrom << 1] > 1) {
                    points += 25;
                    queueDraw(1, 25, GameScreen.frameCount, 5, 150, 233);
                    queueDraw(2, 0, GameScreen.frameCount, 5, 27 + moveTo * 54 - 4,
                            76 + columnStarts[moveTo << 1] * 14 + 6);
                } else if (columnStarts[moveTo << 1] != 0 && columnStarts[moveFrom << 1] == 1) {
                    points -= 25;
                }
            }
            addValue(getCardAt(moveFrom << 1), moveTo);
            decrementPile(moveFrom);
            flagWord = 0x80000000 | (moveFrom & 0xff) << 8 | moveTo & 0xff;
            chainHead = moveTo;
            setupCardMove(moveFrom, moveTo);
        }
    }


    public static void updateCursorByAction() {
        if (inputAction == 5) {
            cursor = nextFreeSlot(currentSlot, 1);
        } else if (inputAction == 2) {
            cursor = nextFreeSlot(currentSlot, -1);
        } else if (inputAction == 1 || inputAction == 6) {
            if (currentSlot == 0) {
                cursor = nextFreeSlot(12, 1);
            } else if (currentSlot == 1) {
                cursor = nextFreeSlot(6, 1);
            } else if (currentSlot >= 2 && currentSlot <= 5) {
                cursor = nextFreeSlot(currentSlot + 7 - 1, 1);
            } else if (currentSlot >= 6 && currentSlot <= 8) {
                cursor = nextFreeSlot(currentSlot - 5, -1);
            } else if (currentSlot >= 9 && currentSlot <= 11) {
                cursor = nextFreeSlot(currentSlot - 6, -1);
            } else if (currentSlot == 12) {
                cursor = nextFreeSlot(0, -1);
            }
        }
    }


    public static void moveFoundationToColumn() {
        int count = countOpenFoundations();
        int node = findSlotValue(-9);
        nodeLinks[node] = cardCounts[-(selectedSlot + 1)];
        nodeLinks[node + 1] = cursor;
        nodeLinks[node + 2] = -9;
        nodeLinks[cursor + 2] = node;
        if ((cardCounts[-(selectedSlot + 1)] & 0xf) == 0) {
            cardCounts[-(selectedSlot + 1)] = selectedSlot;
            if (gameMode == 0 && count == 4) {
                points -= 250;
                queueDraw(1, -250, GameScreen.frameCount, 5, 150, 233);
            }
        } else {
            cardCounts[-(selectedSlot + 1)]--;
        }
        points -= cardsFlipped;
        queueDraw(1, -cardsFlipped, GameScreen.frameCount, 5, 150, 243);
    }


    public static void moveFoundationToEmpty() {
        int count = countOpenFoundations();
        nodeLinks[cursor] = cardCounts[-(selectedSlot + 1)];
        nodeLinks[cursor + 1] = 0;
        nodeLinks[cursor + 2] = -9;
        if ((cardCounts[-(selectedSlot + 1)] & 0xf) == 0) {
            cardCounts[-(selectedSlot + 1)] = selectedSlot;
            if (gameMode == 0 && count == 4) {
                points -= 250;
                queueDraw(1, -250, GameScreen.frameCount, 5, 150, 233);
            }
        } else {
            cardCounts[-(selectedSlot + 1)]--;
        }
        points -= cardsFlipped;
        queueDraw(1, -cardsFlipped, GameScreen.frameCount, 5, 150, 243);
    }


    /**
     * Performs one step of a multi-frame move each call; dealPhase counts down across calls and
     * the move ends with setMenuState(4, 0).
     */
    public static void advanceMove() {
        switch (actionType) {
            case 1:
                if (dealPhase > 1) {
                    if (columnStarts == null) {
                        // Sized once on the first step to hold dealPhase - 1 parked cards; a later
                        // step reuses the same array.
                        columnStarts = new int[dealPhase - 1];
                    }
                    int slot = findEmptySlot(-9);
                    columnStarts[dealPhase - 2] = slot;
                    nodeLinks[slot] = nodeLinks[selectedSlot];
                    nodeLinks[selectedSlot] = -9;
                    selectedSlot = nodeLinks[selectedSlot + 1];
                    dealPhase--;
                    break;
                }
                if (dealPhase == 1) {
                    if (selectedSlot > 21 && selectedSlot < 156) {
                        nodeLinks[cursor + 2] = selectedSlot;
                        nodeLinks[nodeLinks[selectedSlot + 1] + 2] = -9;
                        nodeLinks[nodeLinks[cursor + 2] + 1] = cursor;
                        cursor = nodeLinks[cursor + 2];
                    } else {
                        int node = findTriple(-9);
                        nodeLinks[node] = nodeLinks[selectedSlot];
                        nodeLinks[node + 2] = nodeLinks[selectedSlot + 2];
                        // As in move type 2, only parked cards leave a live node below.
                        if (columnStarts != null) nodeLinks[nodeLinks[node + 2] + 1] = node;
                        nodeLinks[node + 1] = cursor;
                        nodeLinks[cursor + 2] = node;
                        cursor = node;
                        nodeLinks[selectedSlot] = -9;
                        nodeLinks[selectedSlot + 1] = -9;
                        nodeLinks[selectedSlot + 2] = -9;
                    }
                    dealPhase--;
                    break;
                }
                if (dealPhase <= 0) {
                    if (columnStarts != null) {
                        int last = columnStarts.length - 1;
                        // With 3 parked cards, last is 2, so dealPhase 0, -1 and -2 restore them
                        // and -3 finishes the move.
                        if (dealPhase >= -last) {
                            cursor = nodeLinks[cursor + 2];
                            nodeLinks[cursor] = nodeLinks[columnStarts[-dealPhase]];
                            nodeLinks[columnStarts[-dealPhase]] = -9;
                            dealPhase--;
                            break;
                        }
                        columnStarts = null;
                        setMenuState(4, 0);
                        break;
                    }
                    setMenuState(4, 0);
                }
                break;
            case 2:
                if (dealPhase > 1) {
                    if (columnStarts == null) {
                        columnStarts = new int[dealPhase - 1];
                    }
                    int slot = findEmptySlot(cursor);
                    columnStarts[dealPhase - 2] = slot;
                    nodeLinks[slot] = nodeLinks[selectedSlot];
                    nodeLinks[selectedSlot] = -9;
                    selectedSlot = nodeLinks[selectedSlot + 1];
                    dealPhase--;
                    break;
                }
                if (dealPhase == 1) {
                    nodeLinks[cursor] = nodeLinks[selectedSlot];
                    nodeLinks[cursor + 2] = nodeLinks[selectedSlot + 2];
                    if (columnStarts != null) {
                        nodeLinks[nodeLinks[cursor + 2] + 1] = cursor;
                    }
                    if (selectedSlot > 21 && selectedSlot < 156) {
                        nodeLinks[nodeLinks[selectedSlot + 1] + 2] = -9;
                    }
                    nodeLinks[selectedSlot] = -9;
                    nodeLinks[selectedSlot + 2] = -9;
                    nodeLinks[selectedSlot + 1] = -9;
                    dealPhase--;
                    break;
                }
                if (dealPhase <= 0) {
                    if (columnStarts != null) {
                        int last = columnStarts.length - 1;
                        if (dealPhase >= -last) {
                            cursor = nodeLinks[cursor + 2];
                            nodeLinks[cursor] = nodeLinks[columnStarts[-dealPhase]];
                            nodeLinks[columnStarts[-dealPhase]] = -9;
                            dealPhase--;
                            break;
                        }
                        columnStarts = null;
                        setMenuState(4, 0);
                        break;
                    }
                    setMenuState(4, 0);
                }
                break;
            case 3:
                {
                    queueDraw(2, 0, GameScreen.frameCount, 5, (-cursor - 1) * 29 - 4 + 127, 31);
                    int count = countOpenFoundations();
                    cardCounts[-(cursor + 1)] = nodeLinks[selectedSlot];
                    nodeLinks[selectedSlot] = -9;
                    nodeLinks[selectedSlot + 1] = -9;
                    nodeLinks[selectedSlot + 2] = -9;
                    cursor = selectedSlot;
                    setMenuState(4, 0);
                    if (count < countOpenFoundations() && count == 3) {
                        points += 250;
                        queueDraw(1, 250, GameScreen.frameCount, 5, 150, 233);
                    }
                    points += cardsFlipped;
                    queueDraw(1, cardsFlipped, GameScreen.frameCount, 5, 150, 243);
                    break;
                }
            case 4:
                nodeLinks[cursor] = nodeLinks[selectedSlot];
                nodeLinks[selectedSlot] = -9;
                nodeLinks[selectedSlot + 2] = -9;
                nodeLinks[cursor + 2] = -9;
                setMenuState(4, 0);
                break;
            case 5:
                {
                    int node = findTriple(-9);
                    nodeLinks[node] = nodeLinks[selectedSlot];
                    nodeLinks[node + 1] = cursor;
                    nodeLinks[node + 2] = -9;
                    nodeLinks[cursor + 2] = node;
                    nodeLinks[selectedSlot] = -9;
                    cursor = node;
                    setMenuState(4, 0);
                    break;
                }
            case 6:
                nodeLinks[cursor] = nodeLinks[selectedSlot];
                nodeLinks[selectedSlot] = -9;
                nodeLinks[nodeLinks[selectedSlot + 1] + 2] = -9;
                nodeLinks[selectedSlot + 1] = -9;
                tick();
                setMenuState(4, 0);
                break;
            case 7:
                {
                    queueDraw(2, 0, GameScreen.frameCount, 5, (-cursor - 1) * 29 - 4 + 127, 31);
                    int count = countOpenFoundations();
                    cardCounts[-(cursor + 1)] = nodeLinks[selectedSlot];
                    nodeLinks[selectedSlot] = -9;
                    cursor = nodeLinks[selectedSlot + 1];
                    nodeLinks[nodeLinks[selectedSlot + 1] + 2] = -9;
                    nodeLinks[selectedSlot + 1] = -9;
                    nodeLinks[selectedSlot + 2] = -9;
                    setMenuState(4, 0);
                    if (count < countOpenFoundations() && count == 3) {
                        points += 250;
                        queueDraw(1, 250, GameScreen.frameCount, 5, 150, 233);
                    }
                    points += cardsFlipped;
                    queueDraw(1, cardsFlipped, GameScreen.frameCount, 5, 150, 243);
                    break;
                }
            default:
                break;
        }
    }


    public static void updateCursorByPosition() {
        if (inputAction == 5) {
            cursor = nextSlot(currentSlot, 1);
        } else if (inputAction == 2) {
            cursor = nextSlot(currentSlot, -1);
        } else if (inputAction == 1 || inputAction == 6) {
            if (currentSlot >= 0 && currentSlot <= 3) {
                cursor = nextSlot(currentSlot + 9, -1);
            } else if (currentSlot >= 4 && currentSlot <= 7) {
                cursor = nextSlot(currentSlot + 7, 1);
            } else if (currentSlot >= 8 && currentSlot <= 11) {
                cursor = nextSlot(currentSlot - 7, -1);
            } else if (currentSlot >= 12 && currentSlot <= 15) {
                cursor = nextSlot(currentSlot - 9, 1);
            }
        }
    }


    public static void moveCardToFoundation() {
        int count = countOpenFoundations();
        cardCounts[-(cursor + 1)] = nodeLinks[selectedSlot];
        if (selectedSlot >= 0 && selectedSlot <= 18) {
            nodeLinks[selectedSlot] = -9;
        } else {
            unlinkCard(selectedSlot);
        }
        // countOpenFoundations is read before and after the placement so the four-foundation bonus is
        // given only on the transition from 3 to 4.
        if (gameMode == 0 && count < countOpenFoundations() && count == 3) {
            points += 250;
            queueDraw(1, 250, GameScreen.frameCount, 5, 150, 233);
        }
        points += cardsFlipped;
        queueDraw(1, cardsFlipped, GameScreen.frameCount, 5, 150, 243);
        queueDraw(2, 0, GameScreen.frameCount, 5, (-cursor - 1) * 29 - 4 + 112, 30);
        if (gameMode == 0) {
            if (bonusPoints > 0) {
                bonusPoints--;
            }
        } else if (altRules) {
            bonusPoints -= 2;
        }
    }


    public static void moveCardToColumn() {
        if (selectedSlot >= 0 && selectedSlot <= 18) {
            int node = findSlotValue(-9);
            nodeLinks[cursor + 2] = node;
            nodeLinks[node] = nodeLinks[selectedSlot];
            nodeLinks[node + 1] = cursor;
            if (nodeLinks[selectedSlot + 2] != -9) {
                nodeLinks[nodeLinks[selectedSlot + 2] + 1] = node;
            }
            nodeLinks[node + 2] = nodeLinks[selectedSlot + 2];
            nodeLinks[selectedSlot] = -9;
            nodeLinks[selectedSlot + 2] = -9;
        } else {
            nodeLinks[cursor + 2] = selectedSlot;
            nodeLinks[nodeLinks[selectedSlot + 1] + 2] = -9;
            nodeLinks[selectedSlot + 1] = cursor;
        }
    }


    public static void moveCardToEmpty() {
        nodeLinks[cursor] = nodeLinks[selectedSlot];
        nodeLinks[cursor + 1] = 0;
        nodeLinks[cursor + 2] = nodeLinks[selectedSlot + 2];
        if (nodeLinks[selectedSlot + 2] != -9) {
            nodeLinks[nodeLinks[selectedSlot + 2] + 1] = cursor;
        }
        if (selectedSlot > 18) {
            nodeLinks[nodeLinks[selectedSlot + 1] + 2] = -9;
        }
        nodeLinks[selectedSlot] = -9;
        nodeLinks[selectedSlot + 1] = 0;
        nodeLinks[selectedSlot + 2] = -9;
    }


    public static void moveDrawnToFoundation() {
        int count = countOpenFoundations();
        // Slot 21 is the drawn card on top; when currentTick holds another card it is promoted into
        // slot 21 so the draw pile keeps a visible top.
        if (selectedSlot == 21) {
            cardCounts[-(cursor + 1)] = nodeLinks[selectedSlot];
            nodeLinks[selectedSlot + 1] = 0;
            if (currentTick != -9) {
                nodeLinks[selectedSlot] = nodeLinks[currentTick];
                nodeLinks[selectedSlot + 2] = nodeLinks[currentTick + 2];
                nodeLinks[currentTick] = -9;
                nodeLinks[currentTick + 1] = -9;
                nodeLinks[currentTick + 2] = -9;
                if (nodeLinks[selectedSlot + 2] != -9) {
                    nodeLinks[nodeLinks[selectedSlot + 2] + 1] = selectedSlot;
                }
                currentTick = 21;
            } else {
                nodeLinks[selectedSlot] = -9;
                nodeLinks[selectedSlot + 2] = -9;
                nodeLinks[selectedSlot + 1] = -9;
            }
            deckTop = -9;
        } else {
            cardCounts[-(cursor + 1)] = nodeLinks[selectedSlot];
            if (deckTop == selectedSlot) {
                deckTop = nodeLinks[deckTop + 1];
            }
            unlinkCard(selectedSlot);
        }
        if (gameMode == 0 && count < countOpenFoundations() && count == 3) {
            points += 250;
            queueDraw(1, 250, GameScreen.frameCount, 5, 150, 233);
        }
        points += cardsFlipped;
        queueDraw(1, cardsFlipped, GameScreen.frameCount, 5, 150, 243);
        queueDraw(2, 0, GameScreen.frameCount, 5, (-cursor - 1) * 29 - 4 + 112, 30);
        if (gameMode == 0) {
            if (bonusPoints > 0) {
                bonusPoints--;
            }
        } else if (altRules) {
            bonusPoints -= 2;
        }
    }


    public static void moveDrawnToColumn() {
        if (selectedSlot == 21) {
            int card = nodeLinks[selectedSlot];
            if (currentTick != -9) {
                nodeLinks[selectedSlot] = nodeLinks[currentTick];
                nodeLinks[selectedSlot + 1] = 0;
                nodeLinks[selectedSlot + 2] = nodeLinks[currentTick + 2];
                nodeLinks[currentTick] = -9;
                nodeLinks[currentTick + 1] = -9;
                nodeLinks[currentTick + 2] = -9;
                if (nodeLinks[selectedSlot + 2] != -9) {
                    nodeLinks[nodeLinks[selectedSlot + 2] + 1] = selectedSlot;
                }
                currentTick = 21;
            } else {
                nodeLinks[selectedSlot] = -9;
                nodeLinks[selectedSlot + 2] = -9;
                nodeLinks[selectedSlot + 1] = -9;
            }
            int node = findSlotValue(-9);
            nodeLinks[node] = card;
            nodeLinks[node + 1] = cursor;
            nodeLinks[node + 2] = -9;
            nodeLinks[cursor + 2] = node;
            deckTop = -9;
        } else {
            if (deckTop == selectedSlot) {
                deckTop = nodeLinks[deckTop + 1];
            }
            nodeLinks[nodeLinks[selectedSlot + 1] + 2] = nodeLinks[selectedSlot + 2];
            if (nodeLinks[selectedSlot + 2] != -9) {
                nodeLinks[nodeLinks[selectedSlot + 2] + 1] = nodeLinks[selectedSlot + 1];
            }
            nodeLinks[cursor + 2] = selectedSlot;
            nodeLinks[selectedSlot + 1] = cursor;
            nodeLinks[selectedSlot + 2] = -9;
        }
        if (gameMode == 0) {
            if (bonusPoints > 0) {
                bonusPoints--;
            }
        } else if (altRules) {
            bonusPoints--;
        }
    }


    public static void moveDrawnToEmpty() {
        if (selectedSlot == 21) {
            nodeLinks[cursor] = nodeLinks[selectedSlot];
            nodeLinks[cursor + 1] = 0;
            nodeLinks[cursor + 2] = -9;
            if (currentTick != -9) {
                nodeLinks[selectedSlot] = nodeLinks[currentTick];
                nodeLinks[selectedSlot + 1] = 0;
                nodeLinks[selectedSlot + 2] = nodeLinks[currentTick + 2];
                nodeLinks[currentTick] = -9;
                nodeLinks[currentTick + 1] = -9;
                nodeLinks[currentTick + 2] = -9;
                if (nodeLinks[selectedSlot + 2] != -9) {
                    nodeLinks[nodeLinks[selectedSlot + 2] + 1] = selectedSlot;
                }
                currentTick = 21;
            } else {
                nodeLinks[selectedSlot] = -9;
                nodeLinks[selectedSlot + 2] = -9;
                nodeLinks[selectedSlot + 1] = -9;
            }
            deckTop = -9;
        } else {
            if (deckTop == selectedSlot) {
                deckTop = nodeLinks[deckTop + 1];
            }
            nodeLinks[nodeLinks[selectedSlot + 1] + 2] = nodeLinks[selectedSlot + 2];
            if (nodeLinks[selectedSlot + 2] != -9) {
                nodeLinks[nodeLinks[selectedSlot + 2] + 1] = nodeLinks[selectedSlot + 1];
            }
            nodeLinks[cursor] = nodeLinks[selectedSlot];
            nodeLinks[cursor + 1] = 0;
            nodeLinks[cursor + 2] = -9;
            nodeLinks[selectedSlot] = -9;
            nodeLinks[selectedSlot + 1] = -9;
            nodeLinks[selectedSlot + 2] = -9;
        }
        if (gameMode == 0) {
            if (bonusPoints > 0) {
                bonusPoints--;
            }
        } else if (altRules) {
            bonusPoints -= 2;
        }
    }


    // returns true once the animation has no frames left
    public static boolean stepAnimation() {
        if (animFrames > 1) {
            animFrames--;
            offsetX += dx;
            offsetY += dy;
            return false;
        }
        return true;
    }


    public static void paintScene(Graphics g) {
        drawBackdrop(g);
        switch (gameMode) {
            case 0:
                drawPanel(g);
                break;
            case 1:
                drawPanel(g);
                break;
            case 2:
                drawGame(g);
                break;
            case 3:
                drawBoard(g);
                break;
            case 4:
                drawAcesUpBoard(g);
                break;
            default :
                break;
        }
    }


    public static void paintPage(Graphics g) {
        switch (screenId) {
            case 0 :
                drawMenu(g);
                return;
            case 1 :
                g.drawImage(logoImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                return;
            case 2 :
                g.drawImage(menuImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                drawDialog(g, girlImages[0], caption, 72, 161);
                return;
            case 3 :
                paintScene(g);
                return;
            case 8 :
                if (pageIndex == 2) {
                    if (backgroundImage2 != null) {
                        g.drawImage(backgroundImage2, 0, 0, Graphics.TOP | Graphics.LEFT);
                    } else {
                        g.setColor(bgColor);
                        g.fillRect(0, 0, 240, 266);
                    }
                }
                g.setClip(0, 0, 240, 266);
                drawDialog(g, girlImages[0], caption, 124, 116);
                drawScoreBox(g, 133, 136, 0);
                return;
            case 15 :
                g.setColor(0);
                g.fillRect(0, 0, 240, 266);
                g.setColor(GameUtil.COLOR_WHITE);
                drawInfoText(g);
                drawLabel(g, "", texts[21], 5, 262, 235, 262);
                return;
            case 16 :
                g.setColor(0);
                g.fillRect(0, 0, 240, 266);
                g.setColor(GameUtil.COLOR_WHITE);
                g.drawString(texts[30], 120, 133, Graphics.TOP | Graphics.HCENTER);
                return;
            case 17 :
                {
                    g.setFont(GameScreen.font);
                    g.setColor(0);
                    g.fillRect(0, 0, 240, 266);
                    g.setColor(GameUtil.COLOR_WHITE);
                    g.drawString(texts[31], 120, 10, Graphics.TOP | Graphics.HCENTER);
                    g.drawLine(0, 55, 240, 55);
                    g.drawString(texts[67], 10, 30, Graphics.TOP | Graphics.LEFT);
                    g.drawString(texts[68], 70, 30, Graphics.TOP | Graphics.LEFT);
                    g.drawString(texts[69], 160, 30, Graphics.TOP | Graphics.LEFT);
                    try {
                        int phase = GameScreen.frameCount % 96;
                        if (phase <= 16) {
                            phase = 0;
                        } else if (phase > 16 && phase <= 48) {
                            phase -= 16;
                        } else if (phase > 48 && phase <= 64) {
                            phase = 32;
                        } else if (phase > 64) {
                            phase -= 32;
                        }
                        // text that is too wide scrolls back and forth inside its clip
                        int scroll = phase < 32 ? -phase : phase - 64;
                        int row;
                        for (row = 0; row < 5; row++) {
                            g.setClip(0, 0, 240, 266);
                            g.drawString((row + 1) + "", 10, 60 + row * 20, Graphics.TOP | Graphics.LEFT);
                            g.setClip(70, 60 + row * 20, 60, 20);
                            int labelWidth = GameScreen.font.stringWidth(entryNames[row]);
                            int labelShift = labelWidth <= 60 ? 0 : scroll * (labelWidth - 60) / 60;
                            g.drawString(entryNames[row], 70 + labelShift, 60 + row * 20,
                                    Graphics.TOP | Graphics.LEFT);
                            g.setClip(160, 60 + row * 20, 65, 20);
                            int scoreWidth = GameScreen.font.stringWidth(String.valueOf(entryValues[row]));
                            int scoreShift = scoreWidth < 60 ? 0 : scroll * (scoreWidth - 60) / 60;
                            g.drawString(entryValues[row] + "", 160 + scoreShift, 60 + row * 20,
                                    Graphics.TOP | Graphics.LEFT);
                        }
                        g.setClip(0, 0, 240, 266);
                        g.drawString("您的分数:", 10, 160, Graphics.TOP | Graphics.LEFT);
                        g.setClip(10, 190, 60, 20);
                        int rankWidth = GameScreen.font.stringWidth((dealtCount + 1) + "");
                        int rankShift = rankWidth <= 20 ? 0 : scroll * (rankWidth - 20) / 20;
                        g.drawString((dealtCount + 1) + "", 10 + rankShift, 190, Graphics.TOP | Graphics.LEFT);
                        g.setClip(0, 0, 1000, 1000);
                        int labelWidth = GameScreen.font.stringWidth(entryNames[5]);
                        int labelShift = labelWidth <= 60 ? 0 : scroll * (labelWidth - 60) / 60;
                        g.drawString(entryNames[5], 70 + labelShift, 190, Graphics.TOP | Graphics.LEFT);
                        // Here row is 5 after the loop, so this measures entryValues[5], the entry
                        // drawn below.
                        int scoreWidth = GameScreen.font.stringWidth(String.valueOf(entryValues[row]));
                        int scoreShift = scoreWidth < 60 ? 0 : scroll * (scoreWidth - 60) / 60;
                        g.setClip(160, 190, 60, 20);
                        g.drawString(entryValues[5] + "", 160 + scoreShift, 190, Graphics.TOP | Graphics.LEFT);
                        return;
                    } catch (Exception ex) {
                    }
                    return;
                }
            case 18 :
                g.setClip(0, 0, 240, 266);
                g.setColor(0);
                g.fillRect(0, 0, 240, 266);
                g.setColor(0xffd200);
                g.fillRect(0, 133, GameScreen.frameCount * 240 / 20, 3);
                if (lastTick == 19) {
                    g.fillRect(0, 133, lastTick * 240, 3);
                }
                g.drawImage(planeSprite, GameScreen.frameCount * 240 / 20 - 3,
                        133 - planeSprite.getHeight() / 2 + 2, Graphics.LEFT | Graphics.TOP);
                return;
            case 19 :
                g.setClip(0, 0, 1000, 1000);
                g.setColor(0);
                g.fillRect(0, 0, 240, 266);
                try {
                    g.drawImage(footer, 120, 133 - footer.getHeight() / 2,
                            Graphics.HCENTER | Graphics.TOP);
                } catch (Exception ex) {
                    System.out.println("ex" + ex.toString());
                }
                return;
            default :
                drawBackground(g);
                switch (screenId) {
                    case 0 :
                        drawMenu(g);
                        break;
                    case 5 :
                        drawLevelMenu(g);
                        break;
                    case 6 :
                        drawPager(g);
                        break;
                    case 7 :
                        drawOptionsMenu(g);
                        return;
                    case 9 :
                        drawInfoText(g);
                        break;
                    case 11 :
                        drawScore(g);
                        break;
                    case 12 :
                        drawMessage(g);
                        break;
                    case 13 :
                        drawMainMenu(g);
                        break;
                    case 14 :
                        drawPageIndicator(g);
                        break;
                    default :
                        break;
                }
                return;
        }
    }


    public static int pow(int base, int index) {
        int result = 1;
        while (--index >= 0) {
            result *= base;
        }
        return result;
    }


    public static void initBoard()
    {
        int i;
        int j;

        // Entries are triples: a card code followed by two links, -9 meaning no link.
        nodeLinks = new int[177];

        cardCounts = new int[4];

        int[] deck = shuffle(null, 52);

        int i1 = 0;

        for (i = 0; i <= 7; ++i) {
            // Rank goes in the low four bits, suit above them.
            nodeLinks[3*i+0] = deck[i1] + (deck[i1] / 13) * 3;
            nodeLinks[3*i+1] = i == 7 ? 3 * 8 : i;
            nodeLinks[3*i+2] = -9;

            i1++;

            if(i != 0)
            {
                int count = i;
                nodeLinks[3*i+2] = (count * (count-1)/2) * 3 + 3 * 8;
                int bound = nodeLinks[3*i+1] == 3 * 8 ? nodeLinks[3*i+1] - 1 : nodeLinks[3*i+1];
                int current = nodeLinks[3*i+2];

                for (j = 1; j <= bound; ++j) {
                    nodeLinks[current+0] = deck[i1] + (deck[i1] / 13) * 3;
                    nodeLinks[current+1] = j == 1 ? 3 * i : current - 3;
                    nodeLinks[current+2] = j == bound ? -9 : current+3;

                    current += 3;
                    ++i1;
                }
            }
        }

        for(i = 156; i <= 174; ) {
            nodeLinks[i+0] = -9;
            i++;

            nodeLinks[i+0] = -9;
            i++;

            nodeLinks[i+0] = -9;
            i++;
        }

        // Negative counts from -1 to -4 mark the four foundation piles as empty; selectedSlot
        // values -1 to -4 index this array through -selectedSlot-1.
        cardCounts[0] = -1;
        cardCounts[1] = -2;
        cardCounts[2] = -3;
        cardCounts[3] = -4;

        points = gameMode == 1 ? -52 : 0;

        currentTick = 3 * 7;
        deckTop = -9;

        headLinkIndex = -9;
        animFrame = 3 * 8;
    }


    public static void saveSnapshot()
    {
        flagWord = 1;

        if(gameMode == 2)
        {
            System.arraycopy(nodeLinks, 0, backupCells, 0, 3 * 7 * 8);
            System.arraycopy(cardCounts, 0, backupCells, 3 * 7 * 8, cardCounts.length);

            backupCells[backupCells.length - 3] = selectedSlot == -9 ? cursor : selectedSlot;
            backupCells[backupCells.length - 2] = points;
            backupCells[backupCells.length - 1] = bonusPoints;
        }
        else
        {
            System.arraycopy(nodeLinks, 0, backupCells, 0, 177);
            System.arraycopy(cardCounts, 0, backupCells, 177, cardCounts.length);

            backupCells[181] = currentTick;
            backupCells[182] = deckTop;
            backupCells[183] = headLinkIndex;
            backupCells[184] = animFrame;

            backupCells[185] = stage == 2 ? selectedSlot : cursor;
            backupCells[186] = points;

            backupCells[187] = altRules ? bonusPoints : 0;
        }

        cursorRow <<= cursorRow & 1;
    }


    public static int readInt(byte[] data, int i)
    {
        return ((data[i] & 255) << 24) + ((data[i+1] & 255) << 16) + ((data[i+2] & 255) << 8) + ((data[i+3] & 255) * 1);
    }


    public static void advanceCursor()
    {
        int step = gameMode == 0 ? 3 : 1;

        headLinkIndex = deckTop;
        deckTop = currentTick;

        if(currentTick == -9)
        {
            currentTick = nodeLinks[3 * 7] == -9 ? -9 : 3 * 7;

            animFrame = countChain(3 * 7);
        }
        else
        {
            for(int k = 0; k < step; ++k)
            {
                if(currentTick == -9) break;

                if(nodeLinks[currentTick] == -9) break;

                currentTick = nodeLinks[currentTick+2];
                animFrame--;
            }
        }

        if(columnHeadOf(cursor) == 3 * 7)
            if(deckTop != -9)
            {
                int i1;
                i1 = deckTop;

                while (nodeLinks[i1+2] != currentTick && nodeLinks[i1+2] != -9)
                    i1 = nodeLinks[i1+2];

                cursor = i1;
            }
            else
                cursor = topCardOf(0);
    }


    public static void tick()
    {

    }


    public static void releaseImageData(Image image)
    {
        imageBytes = null;
        buffer = null;

        if(image != null)
            if(backgroundImage2 == image)
                backgroundImage2 = null;

        System.gc();
    }


    public static void releaseScratchData(Image image)
    {
        encodedDeltas = null;
        deckCards = null;

        if(image != null)
            if(backgroundImage2 == image)
                backgroundImage2 = null;

        System.gc();
    }


    public static void sleepMillis(int i)
    {
        System.gc();

        try
        {
            Thread.sleep(i);
        }
        catch(InterruptedException ex) {}
    }


    public static void loadCardBack(int index)
    {
        cardBack = null;
        System.gc();

        try
        {
            // A load failure is ignored, so cardBack stays null and drawFrame must not be reached
            // with i == 4 in that case.
            cardBack = Image.createImage("/res/cardback" + index + ".png");
        }
        catch(Exception ex) {}
    }


    public static void decrementPile(int index)
    {
        final int i = index * 2;
        columnStarts[i]--;

        if(columnStarts[i] < 0)
        {
            columnStarts[i] = 0;
            columnStarts[i + 1] = -1;
        }
    }


    public static void drawPopups(Graphics graphics)
    {
        if(drawQueue == null) return;

        for(int i = 0; i < 8 * 6; i += 6)
        {
            if(drawQueue[i] == 1)
            {
                String text = "" + drawQueue[i + 1];
                if(drawQueue[i + 1] > 0)
                    text = "+" + text;

                drawDigits(graphics, text, drawQueue[i + 4], drawQueue[i + 5]);
            }
            else if (drawQueue[i] == 2)
            {
                graphics.drawImage(barkingFrame0, drawQueue[i + 4], drawQueue[i + 5], Graphics.TOP | Graphics.LEFT);
                graphics.drawImage(barkingFrame1, drawQueue[i + 4], drawQueue[i + 5] - 5, Graphics.TOP | Graphics.LEFT);
            }
        }

        updateAnimations();
    }


    public static void drawCursorCard(Graphics graphics)
    {
        int i1 = nodeLinks[selectedSlot] & 15;
        int j1 = (nodeLinks[selectedSlot] & 48) >> 4;

        drawSlot(graphics, basePosX + offsetX, basePosY + offsetY, 24, i1, j1);
    }


    public static void drawDialog(Graphics graphics, Image image, String s, int i, int j)
    {
        if(stepAnimation())
        {
            graphics.drawImage(image, 15*2, screenId == 2 ? 192 : 182, Graphics.TOP | Graphics.LEFT);
            graphics.drawImage(dialogImage, 31*2+1, screenId == 2 ? 50 * 2 : 55, Graphics.TOP | Graphics.LEFT);

            drawLines(graphics, s, i, j, screenId == 8 ? Graphics.TOP | Graphics.HCENTER : Graphics.TOP | Graphics.LEFT);
        }
        else
        {
            graphics.drawImage(image, basePosX + offsetX, basePosY + offsetY, Graphics.TOP | Graphics.LEFT);
        }
    }


    public static void drawFrame(Graphics graphics)
    {
        // animFrames / dx selects the frame; the value 4 shows the loaded card back instead of
        // flipImages.
        int i = animFrames / dx;

        graphics.setClip(0, 0, 240, 266);

        if(i == 4)
            graphics.drawImage(cardBack, basePosX, basePosY, Graphics.TOP | Graphics.LEFT);
        else
            graphics.drawImage(flipImages[i], basePosX, basePosY, Graphics.TOP | Graphics.LEFT);
    }


    public static void drawSelection(Graphics graphics)
    {
        if(selectedSlot >= -4 && selectedSlot <= -1)
        {
            int i1 = cardCounts[-selectedSlot - 1] & 15;
            int j1 = (cardCounts[-selectedSlot - 1] & 48) >> 4;

            if(i1 - 1 >= 0)
                drawSlot(graphics, basePosX, basePosY, 24, i1 - 1, j1);

            drawSlot(graphics, basePosX + offsetX, basePosY + offsetY, 24, i1, j1);
        }
        else
        {
            if(selectedSlot == deckTop && nodeLinks[deckTop + 1] != -9 && deckTop != 3 * 7)
            {
                int i1 = nodeLinks[nodeLinks[deckTop + 1]] & 15;
                int j1 = (nodeLinks[nodeLinks[deckTop + 1]] & 48) >> 4;

                drawSlot(graphics, basePosX, basePosY, 24, i1, j1);
            }

            if (chainHead != -9)
            {
                int y = basePosY;
                int k1 = chainHead;

                while( k1 != - 9)
                {
                    int i1 = nodeLinks[k1] & 15;
                    int j2 = (nodeLinks[k1] & 48) >> 4;

                    drawSlot(graphics, basePosX + offsetX, y + offsetY, 24, i1, j2);

                    k1 = nodeLinks[k1+2];
                    y += (2 * (24 / 4));
                }
            }
            else {
                int i1 = nodeLinks[selectedSlot] & 15;
                int j1 = (nodeLinks[selectedSlot] & 48) >> 4;

                drawSlot(graphics, basePosX + offsetX, basePosY + offsetY, 24, i1, j1);
            }
        }
    }


    public static void restartGame()
    {
        if(gameMode == 3)
        {
            points = 0;
            bonus = 0;
        }

        saveRecord();
        setScreen(3, gameMode);
    }


    public static void saveHighScores()
    {
        byte[] args = new byte[50];

        for(int i = 0; i < 5; i++)
        {
            writeInt(args, i * 4, totalPoints[i]);
            writeInt(args, 4*5 + i * 4, totalBonus[i]);
            writeShort(args, 4*5+4*5 + i * 2, gamesPlayed[i]);
        }

        try
        {
            BrateTiaMIDlet.recordStore.setRecord(6+1, args, 0, args.length);
        }
        catch(InvalidRecordIDException ex) {}
        catch(RecordStoreNotOpenException ex) {}
        catch(RecordStoreException ex) {}

        args = null;
        System.gc();
    }


    public static void saveGame()
    {
        int i;
        byte[] args = null;
        int count = 4;
        int add = 0;

        // Values are stored offset by 10 so that -9 fits into a byte.
        switch(gameMode)
        {
            case 0:
            case 1:
                count = 7;
                add = 4;

            case 2:
                args = new byte[(52 + count) * 3 + 4 + add + 8];

                for(i = 0; i < (52 + count) * 3; i++)
                {
                    args[i] = (byte) ((nodeLinks[i] + 10) & 0xff);
                }

                for(int j = 0; j < 4; ++j, ++i)
                {
                    args[i] = (byte) ((cardCounts[j] + 10) & 0xff);
                }

                if (gameMode != 2)
                {
                    args[i++] = (byte)((currentTick + 10) & 0xff);
                    args[i++] = (byte)((deckTop + 10) & 0xff);
                    args[i++] = (byte)((headLinkIndex + 10) & 0xff);
                    args[i++] = (byte)((animFrame + 10) & 0xff);
                }

                writeInt(args, i, points);
                break;

            case 3:
                args = new byte[120];

                for(i = 0; i < 104; i++)
                {
                    args[i] = (byte) ((cardCounts[i] + 10) & 0xff);
                }

                writeInt(args, i, deckTop);
                i += 4;
                writeInt(args, i, points);
                i += 4;
                writeInt(args, i, bonus);
                break;

            case 4:
                args = new byte[124];

                for(i = 0; i < 104; i++)
                {
                    args[i] = (byte) ((nodeLinks[i] + 10) & 0xff);
                }

                for(int j = 0; j < 8; i++, j++)
                {
                    args[i] = (byte) ((columnStarts[j] + 10) & 0xff);
                }

                writeInt(args, i, deckTop);
                i += 4;
                writeInt(args, i, points);
                break;


            default:
                i = 0;
        }

        i += 4;
        writeInt(args, i, bonusScore);

        try
        {
            BrateTiaMIDlet.recordStore.setRecord(gameMode + 1, args, 0, args.length);
        }
        catch(RecordStoreFullException ex) {}
        catch(RecordStoreException ex) {}

        args = null;
        System.gc();
    }


    public static void saveSettings()
    {
        byte[] args = {0};

        // Bit 1 holds soundFlag and bit 0 is always 0.
        args[0] = (byte)(soundFlag & 1);
        args[0] = (byte)(args[0] << 1);
        args[0] |= false ? 1 : 0;

        try {
            BrateTiaMIDlet.recordStore.setRecord(6, args, 0, 1);
        }
        catch(RecordStoreFullException ex) {}
        catch(RecordStoreException ex) {}
    }


    public static void layoutPile(int pile)
    {
        int top = 76;
        int step = columnStarts[(pile * 2)] > 13 ? 8 : 14;

        targetX = 27 + pile * 54;
        targetY = top + (columnStarts[(pile * 2)] - 1) * step;
    }


    public static void buildStacks()
    {
        columnStarts = new int[16];
        int savedCursor = cursor;
        int index = 0;


        for(int k = 0; k <= 3*7; k++, k++, k++, index++)
        {
            int root = topCardOf(k);

            if(stage == 1)
            {
                if(nodeLinks[root] == -9)
                    columnStarts[index] = -9;
                else
                    columnStarts[index] = root;
            }
            else if(stage == 4)
            {
                columnStarts[index] = root;

            }
            else if(stage == 2)
            {
                cursor = root;

                if(selectedSlot == cursor || canMoveTo(false) != 0)
                    columnStarts[index] = cursor;
                else
                    columnStarts[index] = -9;
            }
        }

        for(int k = 156; k <= 165; k++, k++, k++, index++)
        {
            if(stage == 1)
            {
                if(nodeLinks[k] == -9)
                    columnStarts[index] = -9;
                else
                    columnStarts[index] = k;
            }
            else if(stage == 4)
            {
                columnStarts[index] = k;
            }
            else if(stage == 2)
            {
                cursor = k;

                if(selectedSlot == k || canMoveTo(false) != 0)
                    columnStarts[index] = k;
                else
                    columnStarts[index] = -9;
            }
        }

        for(int j = 0; j < 4; j++, index++)
            if(stage == 2)
            {
                cursor = -(j+1);

                if(canMoveTo(false) != 0)
                    columnStarts[index] = cursor;
                else
                    columnStarts[index] = -9;
            }
            else
            {
                columnStarts[index] = -9;
            }

        cursor = savedCursor;
    }


    public static void computeStepSize(int speed)
    {
        int distX = targetX - basePosX;
        int distY = targetY - basePosY;

        if(GameCanvas.abs(distX) > GameCanvas.abs(distY))
        {
            // The larger axis moves half of speed per frame, and the step count comes from
            // it. The smaller axis gets the distance divided by that count. Example: distance 100
            // with a speed of 8 moves 4 per frame over 25 frames.
            offsetX = dx = distX > 0 ? speed >> 1 : -speed >> 1;

            if(dx == 0)
                dx++;

            animFrames = (targetX - basePosX) / dx == 0? 1 : (targetX - basePosX) / dx;

            offsetY = dy = (targetY - basePosY) / animFrames;
        }
        else if(GameCanvas.abs(distX) < GameCanvas.abs(distY))
        {
            offsetY = dy = distY > 0 ? speed >> 1 : -speed >> 1;

            if(dy == 0)
                dy++;

            animFrames = (targetY - basePosY) / dy == 0 ? 1 : (targetY - basePosY) / dy;

            offsetX = dx = (targetX - basePosX) / animFrames;
        }
        else
        {
            offsetX = dx = distX > 0 ? speed >> 1 : -speed >> 1;
            offsetY = dy = distY > 0 ? speed >> 1 : -speed >> 1;

            if(dy == 0) dy++;

            animFrames = (targetY - basePosY) / dy == 0 ? 1 : (targetY - basePosY) / dy;
        }
    }


    public static void setDefaultTarget()
    {
        targetX = 112;
        targetY = 130;
    }


    public static void writeShort(byte[] data, int i, short value)
    {
        data[i] = (byte)(value >> 8 & 255);
        data[i+1] = (byte)(value & 255);
    }


    public static String[] splitOn(String text, char delim, int start)
    {
        int count = 0;
        int count2 = 0;

        for(int k = start; k < text.length(); k++)
            if(text.charAt(k) == delim)
                count++;



        String[] out = new String[count+1];

        int str = start;

        int idx = 0;

        for(; idx <= (count-1); idx++) {
            while(text.charAt(str++) != delim) ;

            out[idx] = text.substring(count2, str-1);
            count2 = str;
        }

        out[idx] = text.substring(count2, text.length());

        return out;
    }


    public static void runMenuAction()
    {
        int action = menuSelection;
        boolean k = false;

        if(compact)
            if(menuSelection > 2)
            {
                action--;
            }
            else if(action == 2)
            {
                action = 5;
                k = true;
            }

        switch(action)
        {
            default:
                break;

            case 0:
                setScreen(3, defaultChoice);
                break;
            case 1:
                sequenceStep = 0;
                submitScore();
                break;

            case 2:
            {
                buttonImages2[compact ? 2 : 1] = soundImages[soundFlag];

                buttonImages2[compact ? 7 : 5] = soundImages[soundFlag + 2];
                break;
            }
            case 3:
                setScreen(5, 0);
                break;

            case 4:
                if(k)
                    setScreen(-1, 0);
                else
                    setScreen(8, 3);

                break;

            case 5:
                setScreen(-1, 0);
                break;
        }
    }


    /**
     * Shows the ranking form: the player's name and the total of all games' scores, with OK and
     * back; the MIDlet handles both.
     */
    public static void submitScore()
    {
        int total = 0;
        for (int i = 0; i < 5; i++)
            total += totalPoints[i];
        if (form == null)
        {
            form = new Form(texts[59]);
            BrateTiaMIDlet.nameField = new TextField(texts[68], GameState.playerName, 16, TextField.ANY);
            BrateTiaMIDlet.scoreField = new TextField(texts[69], null, 10, TextField.UNEDITABLE);
            form.append(BrateTiaMIDlet.nameField);
            form.append(BrateTiaMIDlet.scoreField);
            form.addCommand(GameScreen.cmdConfirm);
            form.addCommand(GameScreen.cmdMenuRight);
            form.setCommandListener(BrateTiaMIDlet.midlet);
        }
        BrateTiaMIDlet.scoreField.setString(String.valueOf(total));
        BrateTiaMIDlet.display.setCurrent(form);
    }

    public static void undoMove()
    {
        if(flagWord != -1 && gameFlag == 0)
        {
            switch(flagWord >> 30)
            {
                case -2:
                    moveStack(flagWord & 255, (flagWord >> 8) & 255);

                    break;
                case 0:
                    points -= cardsFlipped;

                    cursorRow &= 2;

                    columnStarts[flagWord << 1]++;

                    break;
                case 1:
                    for(int i = 0; i < 4; i++)
                    {
                        if(columnStarts[2 * i] == 1 && (nodeLinks[getCardAt(2 * i) << 1] & 15) == 0)
                            points -= 25;
                        columnStarts[2*i]--;
                    }

                    deckTop -= 4;
                    break;
            }
            flagWord = -1;
        }
    }


    public static void restoreSnapshot()
    {
        if(flagWord != 0)
        {
            System.arraycopy(backupCells, 0, nodeLinks, 0, 3 * 7 * 8);
            System.arraycopy(backupCells, 3 * 7 * 8, cardCounts, 0, cardCounts.length);

            cursor = backupCells[backupCells.length - 3];
            points = backupCells[backupCells.length - 2];
            bonusPoints = backupCells[backupCells.length - 1];

            flagWord = 0;
            cursorRow &= 2;
        }
    }


    public static void restoreFullSnapshot()
    {
        if(!(flagWord == 0))
        {
            System.arraycopy(backupCells, 0, nodeLinks, 0, 177);
            System.arraycopy(backupCells, 177, cardCounts, 0, cardCounts.length);

            currentTick = backupCells[181];
            deckTop = backupCells[182];
            headLinkIndex = backupCells[183];
            animFrame = backupCells[184];

            cursor = backupCells[185];
            points = backupCells[186];
            bonusPoints = backupCells[187];

            flagWord = 0;

            cursorRow &= 2;
        }
    }


    public static void applyOperation()
    {
        if(flagWord != 0)
        {
            switch(flagWord >>> 31)
            {
                case 0:
                    cardCounts[flagWord & 255] = (flagWord >> 16) & 255;
                    cardCounts[((flagWord >> 8) & 255) + 1] = 0;
                    cardCounts[(flagWord >> 8) & 255] = (flagWord >> 24) & 255;

                    cardsFlipped -= bonus;

                    points -= gameFlag;

                    rebuildDeck();

                    break;
                case 1:
                    deckTop--;

                    if(deckTop < 28)
                    {
                        deckTop = 28;
                    }

                    break;
            }
            flagWord = 0;
        }
    }


    public static void handleKey()
    {

        if(stage == 0)
        {
            if(GameScreen.frameCount - lastTick >= 40 || inputAction != -9)
            {
                stage = -9;
                GameScreen.removeCommands();
                BrateTiaMIDlet.screen.addCommand(GameScreen.cmdConfirm);
                BrateTiaMIDlet.screen.addCommand(GameScreen.cmdMenuRight);
                releaseImageData(backgroundImage2);
                lineBreaks = null;
                caption = null;
            }

            return;
        }


        if(stage == 7)
        {
            if(GameScreen.frameCount - lastTick >= 52 || inputAction == 102 || inputAction != -9 && GameScreen.frameCount - lastTick >= 12)
                setScreen(7, 1);

            return;
        }

        if(deckTop >= 52 && stage == -9 && gameFlag == 0)
        {
            if(columnStarts[0] == 1 && columnStarts[2] == 1 && columnStarts[4] == 1 && columnStarts[6] == 1 &&
                    (nodeLinks[columnStarts[1] << 1] & 15) == 0 && (nodeLinks[columnStarts[3] << 1] & 15) == 0 && (nodeLinks[columnStarts[5] << 1] & 15) == 0 && (nodeLinks[columnStarts[7] << 1] & 15) == 0)
            {
                gameFlag = 1;

                points += cursorRow != 0 ? 500 : 1000;

                queueDraw(1, cursorRow != 0 ? 500 : 1000, GameScreen.frameCount, 5, 150, 233);
                setMenuState(7, 1);
                sleepMillis(10);
                lastTick -= 12;
                return;
            }

            if(columnStarts[0] != 0 && columnStarts[2] != 0 && columnStarts[4] != 0 && columnStarts[6] != 0 &&
                    !tryRemoveCard(0, false) && !tryRemoveCard(1, false) && !tryRemoveCard(2, false) && !tryRemoveCard(3, false))
            {
                setMenuState(7, 0);
                sleepMillis(10);
                return;
            }

        }

        if(inputAction == -9 || stage != -9)
        {
            return;
        }

        if(inputAction == 104)
        {
            dealAcesUpRow();
            selectedSlot = -1;
            cursor = 0;
        }
        else if(inputAction == 101 || inputAction == 105 || inputAction == 103)
        {
            if (cursor != -1)
            {

                if (selectedSlot == -1)
                {
                    if(columnStarts[cursor << 1] > 0 && !tryRemoveCard(cursor, true))
                    {
                        selectedSlot = cursor;
                    }
                }
                else
                {
                    if (columnStarts[cursor << 1] == 0)
                    {
                        moveStack(selectedSlot, cursor);
                    }

                    selectedSlot = -1;
                }

            }
            else if (inputAction != 105)
            {
                dealAcesUpRow();
                selectedSlot = -1;

                if (cursor == -1 && deckTop >= 52)
                    cursor = currentSlot;
            }
        }
        else if(inputAction == 106)
        {
            undoMove();
            selectedSlot = -1;
        }
        else if(deckTop < 52 && (inputAction == 1 || inputAction == 6))
        {
            if (cursor != -1)
            {
                currentSlot = cursor;
                cursor = -1;
            }
            else
                cursor = currentSlot;

            selectedSlot = -1;
        }
        else if(inputAction == 2 || inputAction == 5)
        {
            int i1 = selectedSlot == -1 ? cursor : selectedSlot;

            // Steps one column left or right, wrapping over the four columns.
            final int inc = (inputAction << 1) & 3 ^ 3;

            do
            {
                cursor = (cursor + inc) & 3;
            }
            while(((selectedSlot != -1) ^ (columnStarts[cursor << 1] <= 0)) && i1 != cursor);
        }
        else if(inputAction == 102)
        {
            setScreen(7, 0);
        }
    }


    public static boolean isSupported()
    {
        return true;
    }


    public static void updateAnimations()
    {
        if(drawQueue == null)
            return;

        for(int k = 0; k < 8 * 6; k += 6)
        {
            if(drawQueue[k] != 0)
            {
                if(drawQueue[k + 2] <= drawQueue[k + 3])
                {
                    drawQueue[k + 5] -= 5;
                    drawQueue[k + 2]++;
                }
                else
                {
                    drawQueue[k] = 0;
                }
            }
        }
    }


    /**
     * The per-frame controller, called by GameScreen.tick before each repaint: moves between
     * screens, reads the pending inputAction and consumes it at the end of the frame.
     */
    public static void updateScreen() {
        boolean fire = inputAction == 101 || inputAction == 103;
        switch (screenId) {
            case 18:
                // The loading bar follows the frame counter; showScreen loads at frames 4, 8 and 12.
                lastTick = GameScreen.frameCount;
                showScreen(lastTick);
                if (lastTick >= 20) setScreen(19, 0);
                break;
            case 19:
                if (GameScreen.frameCount >= 20) setScreen(1, 0);
                break;
            case 1:
                if (++lastTick >= 20) setScreen(2, 0);
                break;
            case 2:
                if (GameScreen.frameCount - lastTick >= 40 || inputAction != -9) setScreen(0, 0);
                break;
            case 0:
                // Rows 0, 1, 3 and 4; row 2 is never drawn. Row 0 steps through the five games.
                if (inputAction == 1 || inputAction == 6) {
                    do menuSelection = (menuSelection + (inputAction == 6 ? 1 : maxIndex)) % (maxIndex + 1);
                    while (menuSelection == 2);
                } else if (menuSelection == 0 && (inputAction == 2 || inputAction == 5)) {
                    defaultChoice = (defaultChoice + (inputAction == 5 ? 1 : 4)) % 5;
                    lastTick = inputAction == 5 ? 4 : -4;
                } else if (fire) runMenuAction();
                break;
            case 5:
                if (inputAction == 1 || inputAction == 6) menuSelection = (menuSelection + (inputAction == 6 ? 1 : maxIndex)) % (maxIndex + 1);
                else if (fire) setScreen(6, menuSelection);
                else if (inputAction == 102) {
                    // gameMode is -9 only when help was opened from the main menu.
                    if (gameMode == -9) setScreen(0, 0);
                    else setScreen(7, 2);
                }
                break;
            case 6:
                // pageIndex is the first line shown, ten lines a page.
                if (inputAction == 6 || inputAction == 102) {
                    if (pageIndex < maxCursor * 10) pageIndex += 10;
                } else if (inputAction == 1) {
                    if (pageIndex > 0) pageIndex -= 10;
                } else if (inputAction == 2 || inputAction == 5) setScreen(6, (helpTopic + (inputAction == 5 ? 1 : 8)) % 9);
                else if (inputAction == 103) setScreen(5, 0);
                break;
            case 7:
                // Rows 2 and 4 are never drawn, and row 0 (resume) is hidden once the round is over.
                if (inputAction == 1 || inputAction == 6) {
                    do menuSelection = (menuSelection + (inputAction == 6 ? 1 : 5)) % 6;
                    while (menuSelection == 2 || menuSelection == 4 || menuSelection == 0 && firstPicked == 1);
                } else if (fire) {
                    if (menuSelection == 0) setScreen(3, gameMode);
                    else if (menuSelection == 1) {
                        if (firstPicked == 0) {
                            fromIndex = 7;
                            setScreen(7, 1);
                        } else setScreen(3, gameMode);
                    } else if (menuSelection == 3) setScreen(5, 0);
                    else if (menuSelection == 5) setScreen(8, 2);
                } else if (inputAction == 102 && firstPicked == 0) setScreen(3, gameMode);
                break;
            case 8:
                // pageIndex is 3 when asked from the main menu (exit) and 2 from the in-game menu.
                if (inputAction == 2) menuSelection = 0;
                else if (inputAction == 5) menuSelection = 1;
                else if (fire) {
                    if (menuSelection == 0) setScreen(pageIndex == 3 ? -1 : 0, 0);
                    else if (pageIndex == 3) setScreen(0, 0);
                    else setScreen(7, 2);
                }
                break;
            case 3:
                if (gameMode == 4) {
                    // Paint deals four cards in stage 6 and flies a moved card in stage 3; both end
                    // here, before the next paint.
                    if (stage == 6 && chainHead > 3 || stage == 3 && animFrames <= 1) stage = -9;
                    handleKey();
                } else if (gameMode == 3) handlePeaks();
                else handleSolitaire();
                break;
            case 14:
            case 17:
                if (inputAction == 102 || inputAction == 103) setScreen(0, 0);
                break;
        }
        if (screenId == -1) {
            BrateTiaMIDlet.shutdownGame();
            BrateTiaMIDlet.midlet.destroyApp(true);
        }
        inputAction = -9;
    }

    /**
     * Screen 3 in modes 0 to 2. Stage 1 picks a source, 2 a target, 3 makes the move, 4 follows
     * it, 5 flips a column's card, 6 turns the stock, 7 shows the result and 8 "no more moves".
     */
    public static void handleSolitaire() {
        boolean fire = inputAction == 101 || inputAction == 103;
        int wait = GameScreen.frameCount - lastTick;
        switch (stage) {
            case 0:
                if (wait >= 40 || inputAction != -9) setMenuState(1, 0);
                return;
            case 7:
                // The result dialog closes as in the other modes.
                handleKey();
                return;
            case 8:
                if (inputAction == 102) setScreen(7, 0);
                else if (inputAction != -9 || wait >= 40) setMenuState(1, 0);
                return;
            case 3:
                if (stepAnimation()) {
                    if (gameMode != 2) tryMove(true, -9, -9);
                    else advanceMove();
                }
                return;
            case 5:
                // The flipped card is no longer counted as face down.
                if (stepAnimation()) {
                    nodeLinks[cursor + 1]--;
                    setMenuState(4, 0);
                }
                return;
            case 6:
                if (stepAnimation()) setMenuState(1, 0);
                return;
            case 4:
                // A column left with face-down cards only flips its next card first.
                if (gameMode != 2)
                    for (int c = 0; c <= 18; c += 3)
                        if (nodeLinks[c + 1] > 0 && countChain(c) <= nodeLinks[c + 1]) {
                            cursor = c;
                            setMenuState(5, 0);
                            return;
                        }
                if (autoMoveToFoundation() != 0) setMenuState(3, 0);
                else if (checkWin()) setMenuState(7, 1);
                else setMenuState(1, 0);
                return;
        }
        if (inputAction == 102) {
            setScreen(7, 0);
            return;
        }
        if (inputAction == 106) {
            // Undo, then put the cursor back on the restored selection.
            if (gameMode != 2) restoreFullSnapshot();
            else restoreSnapshot();
            int c = cursor;
            setMenuState(1, 0);
            int i = gameMode != 2 ? findCellIndex(c) : findSlotIndex(c);
            if (i != -9) {
                currentSlot = i;
                cursor = c;
            }
            return;
        }
        if (gameMode != 2) updateCursorByAction();
        else updateCursorByPosition();
        if (stage == 1) {
            if (inputAction == 105) {
                // The help move costs the full win bonus.
                saveSnapshot();
                matchTriples();
                cursorRow |= 1;
                setMenuState(4, 0);
            } else if (gameMode != 2 && columnStarts[0] == -5 && (inputAction == 104 || fire && cursor == -5)) {
                saveSnapshot();
                advanceCursor();
                // A recycled stock has no turn to animate.
                if (deckTop != -9) setMenuState(6, 0);
                else setMenuState(1, 0);
            } else if (fire && cursor != -9) setMenuState(2, 0);
        } else if (fire) {
            if (cursor == selectedSlot) {
                // Fire on the source again: a double tap moves it, a slower one deselects it.
                setMenuState(2, 0);
                if (stage == 2) setMenuState(1, 0);
            } else if (gameMode != 2 || (actionType = canMoveTo(true)) != 0) {
                saveSnapshot();
                setMenuState(3, 0);
            }
        }
    }

    /**
     * Screen 3 in mode 3, in the play stage -9: plays a card one rank from the waste card, draws
     * from the stock and undoes either; paint runs the flight and flip stages 4 to 6.
     */
    public static void handlePeaks() {
        boolean fire = inputAction == 101 || inputAction == 103;
        if (stage == 0 || stage == 7) {
            // The intro caption and the result dialog end as in mode 4.
            handleKey();
            return;
        }
        if (stage == 4 || stage == 5 || stage == 6) {
            // Wait until paint has finished the flight and every pending flip.
            if (animFrames > 1 || currentSlot != 0x80008000) return;
            stage = -9;
        }
        if (allSlotsEmpty()) {
            setMenuState(7, 1);
            return;
        }
        if (isDeckDone()) {
            setMenuState(7, 0);
            return;
        }
        if (inputAction == -9) return;
        if (inputAction == 102) setScreen(7, 0);
        else if (inputAction == 106) applyOperation();
        else if (inputAction == 104 || fire && cursor == -1) {
            if (deckTop <= 50) advanceAnimation();
        } else if (fire) tryPlayCard();
        else if (deckTop < 51 && (inputAction == 1 || inputAction == 6)) {
            // Up and down move between the stock and the playable cards.
            if (cursor != -1) {
                selectedSlot = cursor;
                cursor = -1;
            } else if (columnStarts.length != 0) cursor = Math.min(selectedSlot, columnStarts.length - 1);
        } else if ((inputAction == 2 || inputAction == 5) && cursor != -1)
            cursor = (cursor + (inputAction == 5 ? 1 : columnStarts.length - 1)) % columnStarts.length;
    }
}
