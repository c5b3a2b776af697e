package bratetia;

import app.game.GameCanvas;
import java.io.IOException;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;

public class Game {
	public static GameState menu;
	public static String[] texts;
	public static boolean altRules;
	public static boolean compact;
	public static boolean optionEnabled;
	public static byte[] buffer;
	public static byte cursorRow;
	public static byte[] recordData;
	public static ScoreSubmitter soundPlayer;
	public static int[] scores;
	public static String recordPrefix = "a";
	public static Form form;
	public static int lastTick;
	public static int moveTarget;
	public static int dealState;
	public static int[] cardCounts;
	public static int[] nodeLinks;
	public static int headLinkIndex;
	public static int deltaCount;
	public static int[] deckCards;
	public static int fadeStep;
	public static int dataOffset;
	public static int gameMode;
	public static int inputAction;
	public static int freeCells;
	public static int dealtCount;
	public static int hoverIndex;
	public static int cursorX;
	public static int cursorY;
	public static int basePosX;
	public static int cursor;
	public static int bonus;
	public static int deckTop;
	public static int scoreSum;
	public static int points;
	public static int bonusScore;
	public static int currentSlot;
	public static int bonusPoints;
	public static int animFrames;
	public static int dealCount;
	public static int[] drawQueue;
	public static int actionType;
	public static int defaultChoice;
	public static int[] labels;
	public static int[] bestTimes;
	public static int screenId;
	public static int[] bestMoves;
	public static int firstPicked;
	public static int offsetX;
	public static int pageIndex;
	public static int maxCursor;
	public static int offsetY;
	public static int[] animQueue;
	public static int scale = 0;
	public static int[] encodedDeltas;
	public static int bgColor;
	public static int maxIndex;
	public static int roundScore;
	public static int backupCells;
	public static int dealPhase;
	public static int basePosY;
	public static int cardLimit;
	public static int currentTick;
	public static int cursorSlot;
	public static boolean loaded;
	public static int backColor;
	public static int chainHead;
	public static int cursorSlot2;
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
	public static Image borderImage;
	public static Image digitImage;
	public static Image[] backgrounds;
	public static Image cardboard;
	public static Image arrowImage;
	public static Image arrowImage2;
	public static Image bannerImage;
	public static Image faceImage;
	public static Image colorNumbers;
	public static Image[] tileImages;
	public static Image blackNumbers;
	public static Image gridImage;
	public static Image gridImage2;
	public static Image spinImage;
	public static Image backdrop;
	public static Image cursorImage;
	public static Image cursorImage2;
	public static Image animFrame;
	public static Image[] buttonImages;
	public static Image backgroundImage2;
	public static Image cursorImage3;
	public static Image backImage;
	public static Image frameImage;
	public static Image[] frameImages;
	public static Image[] rankImages;
	public static Image footer;
	public static Image buttonImage;
	public static Image iconImage;
	public static Image rowImage;
	public static Image cardSprite;
	public static Image planeSprite;
	public static Image cardBack;
	public static Image cardBack2;
	public static Image[] sprites;
	public static Image titleImage;
	public static Image overlayImage;
	public static short[] cardWidths;
	public static short cardHeight;
	public static String caption;
	public static String nullCaption = null;
	public static String[] entryNames;
	public static int[] entryValues;

	static {
		backColor = 0;
		form = null;
		roundScore = 0;
		entryNames = new String[6];
		entryValues = new int[6];
		dealtCount = 0;
		planeSprite = null;
		backgroundImage = null;
		soundPlayer = null;
		offsetY = 0;
		cardOffsets = null;
	}

	public static short packShort(int hi, int lo) {
		return (short)((hi & 255) << 8 | lo & 255);
	}

	public static int packArgb(int alpha, int red, int green, int blue) {
		return (alpha & 255) << 24 | (red & 255) << 16 | (green & 255) << 8 | blue & 255;
	}

	/**
	 * columnStarts holds two ints per pile, a card count and then the first card. An empty pile
	 * takes the value as its head. Otherwise the value is written into the link field of the card
	 * returned by getCardAt.
	 */
	public static void addValue(int value, int pile) {
		int pos = pile << 1;
		if (columnStarts[pos] == 0) columnStarts[pos + 1] = value;
		else nodeLinks[(getCardAt(pos) << 1) + 1] = value;
		columnStarts[pos]++;
	}

	public static void dealCards2() {
		// Nothing is dealt once all 52 cards are used, so deckTop never passes 52.
		if (deckTop >= 52) return;
		for (int col = 0; col < 4; col++) {
			addValue(deckTop++, col);
			// Scores only when the pile held exactly one card after dealing and that card's low
			// nibble is zero.
			if (columnStarts[col << 1] == 1 && (nodeLinks[getCardAt(col << 1) << 1] & 15) == 0) {
				points += 25;
				queueDraw(1, 25, GameScreen.frameCount, 5, 150, 243);
				queueDraw(2, 0, GameScreen.frameCount, 5, 27 + col * 54 - 4, 76 + columnStarts[col << 1] * 14 + 6);
			}
		}
		// Sets only bit 30 before the dialog is entered.
		flagWord = 0x40000000;
		chainHead = 0;
		enterDialog(chainHead);
	}

	/**
	 * Takes the first column whose cardCounts entry is negative, otherwise the one with the lowest
	 * low nibble. It then searches nodeLinks for target + 1, or for any value with a zero low
	 * nibble when the column is empty. At most one card is moved per call.
	 */
	public static void matchTriples() {
		int minIndex = 0;
		for (int col = 0; col < 4; col++) {
			if (cardCounts[col] < 0) {
				minIndex = col;
				break;
			}
			if ((cardCounts[minIndex] & 15) > (cardCounts[col] & 15)) minIndex = col;
		}
		// A negative entry means the column is empty. It maps to -1, so only values with a zero
		// low nibble match.
		int target = cardCounts[minIndex] < 0 ? -1 : cardCounts[minIndex];
		int last = 21;
		int pos = 0;
		while (pos <= last) {
			// count is read before the head is unlinked. The chain loop below compares depth
			// against it, so the order matters.
			int count = nodeLinks[pos + 1];
			if (nodeLinks[pos] != -9 && (target + 1 == nodeLinks[pos] || target == -1 && (nodeLinks[pos] & 15) == 0)) {
				cardCounts[minIndex] = nodeLinks[pos];
				if (nodeLinks[pos + 1] > 0 && gameMode != 2) nodeLinks[pos + 1]--;
				// Heads are laid out as triples from 0 to 21: value, count, next link. If the
				// matched head has a successor, that successor's value and next link are copied
				// into the head and the successor's triple is cleared to -9, so the head slot is
				// never left empty while its chain has cards.
				if (nodeLinks[pos + 2] != -9) {
					int slot = nodeLinks[pos + 2];
					nodeLinks[pos] = nodeLinks[nodeLinks[pos + 2]];
					nodeLinks[pos + 2] = nodeLinks[nodeLinks[pos + 2] + 2];
					// Inside a chain, offset +1 holds the back link. The new successor's back link
					// is pointed at the head.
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
					// Depth starts at 2 for the first chained node. The head's count drops only
					// when the removed node lies within count + 1 of it, meaning it was one of the
					// counted cards.
					if (gameMode != 2 && depth <= count + 1) nodeLinks[pos + 1]--;
					int prev = nodeLinks[link + 1];
					// This is a standard doubly linked unlink: prev's next link skips the node,
					// then next's back link is pointed at prev.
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
		// Mode 2 also checks the four single slots at 156, 159, 162 and 165, but only after every
		// chain has missed.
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
				// In mode 0 with altRules set, the counter advances only on ticks equal to -9.
				// altRules is cleared once countChain(21) reports nothing.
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
				if (!hasPair()) setMenuState(7, 0);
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
		// tryMove is probed through cursorSlot2 and cursor. Both are restored on every return path
		// so the player's selection is left unchanged.
		int savedSlot2 = cursorSlot2;
		int savedCursor = cursor;
		if (gameMode == 1)
			for (int first = 1; first < 13; first++) {
				int normalized;
				// Entries 6 to 12 are normalized before testing, while 1 to 5 are used as they
				// are. Only mode 1 searches at all; other modes return false.
				if (first >= 6 && first <= 12) {
					cursorSlot2 = columnStarts[first];
					normalized = normalizeIndex(columnStarts[first]);
				} else cursorSlot2 = normalized = columnStarts[first];
				if (columnStarts[first] != -9)
					for (int second = 1; second < 13; second++) {
						if (columnStarts[second] != -9 && second != first) {
							cursor = columnStarts[second];
							if (tryMove(false, normalized, cursor) != 0) {
								cursorSlot2 = savedSlot2;
								cursor = savedCursor;
								return true;
							}
						}
					}
			}
		cursorSlot2 = savedSlot2;
		cursor = savedCursor;
		return false;
	}

	public static void rebuildDeck() {
		int base = 0;
		int spare = 0;
		int count = 0;
		int[] slots = new int[10];
		// Each of the 28 slots uses two cardCounts ints and three nodeLinks ints. Slots 0 to 17
		// are playable only when both cards linked at pair + 1 and pair + 2 are gone, marked by
		// -1. Slots above 17 are always playable.
		for (int slot = 0; slot < 28; slot++) {
			base = slot << 1;
			int pair = slot * 3;
			if (cardCounts[base + 1] >= 0) {
				// The flag is set to 1 for a playable slot and 0 for a blocked one. Slots whose
				// flag is already negative are skipped.
				if (slot <= 17 && cardCounts[(nodeLinks[pair + 1] << 1) + 1] == -1 && cardCounts[(nodeLinks[pair + 2] << 1) + 1] == -1 || slot > 17) {
					if (slot <= 17 && cardCounts[base + 1] == 0 && stage == 4) {
						// The magic value sets the sign bit plus 0x8000. On that first hit, the
						// slot's base goes in the high half; later hits replace only the low 16
						// bits.
						if (currentSlot == -2147450880) currentSlot = base << 16 | 0x8000;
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
		// A bubble sort by the key at nodeLinks[54 + slot * 2]. It stops after the first pass with
		// no swap.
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
		// base is reused to hold the old table length. If the new table is shorter, cursor moves
		// back by the difference and is clamped at 0.
		if (columnStarts != null) base = columnStarts.length;
		columnStarts = sorted;
		int length = columnStarts.length;
		if (length < base) {
			cursor -= base - length;
			if (cursor < 0) cursor = 0;
		}
	}

	public static int findTriple(int value) {
		// Scans triples from 24 up to 153 and returns the start index, or -9 when none is found.
		for (int i = 24; i < 156; i += 3)
			if (nodeLinks[i] == value && nodeLinks[i + 1] == value && nodeLinks[i + 2] == value) return i;
		return -9;
	}

	public static int findSlotValue(int value) {
		// Unlike findTriple, this range also covers the triples up to 174.
		for (int i = 24; i < 177; i += 3)
			if (nodeLinks[i] == value) return i;
		return -9;
	}

	public static void saveRecord() {
		try {
			byte[] record = new byte[1];
			record[0] = 0;
			// Every mode except 3 stores a one-byte zero record. Mode 3 stores points, then the
			// incremented bonus, in 8 bytes. The record id is gameMode + 1.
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
			// saveHighScores runs once per entry inside the loop, so it executes five times.
			int[] bestMoves = Game.bestMoves;
			int[] bestTimes = Game.bestTimes;
			cardWidths[i] = 0;
			bestTimes[i] = 0;
			bestMoves[i] = 0;
			saveHighScores();
		}
	}

	public static int checksum(byte[] data, int offset, int length) {
		// Starts the CRC register at all ones and inverts the result, the usual CRC-32 framing.
		return ~crcUpdate(-1, data, offset, length);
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
				// A stored game is resumed when loadSaveData succeeds. Otherwise a new board is
				// built.
				if (!loadSaveData()) initBoard();
				resetGame2();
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
				startNewGame2();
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
				// The byte cast wraps each sum modulo 256. Calling this with factor 1 and then -1
				// restores the original bytes.
				data[pos + j] = (byte)(data[pos + j] + factor * buffer[i * 3 + j]);
			}
			i++;
			pos += 3;
		}
		// The checksum covers the 4 bytes before dataOffset plus every 3-byte entry, and is stored
		// big-endian right after the last entry. With deltaCount 2 it covers 10 bytes and lands at
		// dataOffset + 6.
		writeIntBigEndian(data, start + count * 3 + 4, checksum(data, start, count * 3 + 4));
	}

	public static void mixKeys(int factor) {
		// Rewrites each entry's low three bytes, byte by byte: byte j of the entry gets byte j of
		// deckCards[i] times factor added, wrapping modulo 256 with no carry into the next byte.
		// The top byte of the result is always zero.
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
		// The images of the screen being left are dropped, with a short sleep, before any new ones
		// load, which keeps peak memory lower.
		if (screenId == 2) {
			cursorImage3 = null;
			sleepMillis(10);
		}
		if (screenId == 0 && screen != 0 && screen != 8) {
			frameImage = null;
			sleepMillis(10);
		}
		if (screen == 14) {
			animQueue = wrapText(GameState.appName, 215, 0);
			// Two ints per line and ten lines per page. With 23 lines this gives (23 - 1) / 10 + 1
			// = 3 pages. Screen 6 omits the + 1, so there maxCursor is the last page index.
			maxCursor = ((animQueue.length >> 1) - 1) / 10 + 1;
			pageIndex = 0;
		}
		screenId = screen;
		freeCells = 0;
		switch (screen) {
			case 0:
				GameScreen.removeCommands();
				BrateTiaMIDlet.screen.addCommand(GameScreen.cmdConfirm);
				backgrounds[0] = null;
				try {
					frameImage = Image.createImage("/res/main.png");
				} catch (IOException e) {
				}
				maxIndex = compact ? 5 : 4;
				gameMode = -9;
				lastTick = 0;
				drawQueue = null;
				break;
			case 1:
				lastTick = 0;
				planeSprite = null;
				try {
					cursorImage3 = Image.createImage("/res/logo.png");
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
				startMove(false, -36, 192, 30, 192, 2);
				Game.caption = texts[35];
				animQueue = wrapText(Game.caption, 127, 0);
				break;
			case 3:
				cursorX = -9;
				cursorY = -9;
				releaseImageData(backgroundImage2);
				try {
					backgrounds[0] = Image.createImage(new StringBuffer().append("/res/bk").append(value).append(".png").toString());
					System.gc();
				} catch (IOException e) {
				}
				setGameMode(value, 0);
				break;
			case 5:
				maxIndex = 8;
				BrateTiaMIDlet.screen.removeCommands();
				BrateTiaMIDlet.screen.addCommand(GameScreen.cmdMenuRight);
				BrateTiaMIDlet.screen.addCommand(GameScreen.cmdConfirm);
				break;
			case 6:
				animQueue = wrapText(texts[value + 9], 215, 0);
				maxCursor = ((animQueue.length >> 1) - 1) / 10;
				pageIndex = 0;
				cursorSlot = value;
				BrateTiaMIDlet.screen.removeCommands();
				BrateTiaMIDlet.screen.addCommand(GameScreen.cmdNextStep);
				BrateTiaMIDlet.screen.addCommand(GameScreen.cmdMenuLeft);
				break;
			case 7:
				BrateTiaMIDlet.screen.removeCommands();
				BrateTiaMIDlet.screen.addCommand(GameScreen.cmdConfirm);
				BrateTiaMIDlet.screen.addCommand(GameScreen.cmdMenuRight);
				buttonImages[1] = null;
				buttonImages[2] = null;
				sleepMillis(10);
				loadBackground(bgColor);
				lastTick = GameScreen.frameCount;
				maxIndex = 5;
				if (value == 1 && firstPicked == 0) {
					firstPicked = value;
					// When the round did not come from 7, points go into the mode's total and the
					// record is saved. Coming from 7, a positive score also counts one game and
					// adds the bonus before the restart.
					if (fromIndex != 7) {
						bestTimes[gameMode] += points;
						points = 0;
						saveRecord();
					} else {
						if (points > 0) {
							bestMoves[gameMode] += bonusScore;
							bestTimes[gameMode] += points;
							cardWidths[gameMode]++;
							saveHighScores();
						}
						bonusScore = 0;
						restartGame();
						fromIndex = -9;
					}
				} else if (value == 0) saveGame();
				if (firstPicked == 1) freeCells = 1;
				break;
			case 8:
				freeCells = 1;
				pageIndex = value;
				startMove(false, 30, 266, 30, 182, 2);
				animQueue = wrapText(Game.caption = texts[57], 133, 0);
				BrateTiaMIDlet.screen.removeCommands();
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
				freeCells = 0;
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
				soundPlayer = null;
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
				break;
		}
	}

	public static void setMenuState(int state, int index) {
		// Leaving stage 0 releases the caption resources of the previous dialog.
		if (Game.stage == 0 && state != 0) {
			releaseImageData(backgroundImage2);
			animQueue = null;
			Game.caption = null;
		}
		Game.stage = state;
		switch (state) {
			case 0:
				lastTick = GameScreen.frameCount;
				startMove(true, fromIndex == 7 ? 30 : -36, 182, 30, 182, 2);
				animQueue = wrapText(Game.caption, 127, 0);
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
					// Mode 2 pulls slots at 12 or above back by 5. If no slot follows, it retries
					// 8 lower.
					if (currentSlot >= 12) currentSlot -= 5;
					buildStacks();
					cursor = nextSlot(currentSlot, 0);
					if (cursor == -9 && currentSlot >= 8) {
						currentSlot -= 8;
						cursor = nextSlot(currentSlot, 0);
					}
				}
				updateTimer();
				cursorSlot2 = -9;
				chainHead = -9;
				lastTick = GameScreen.frameCount;
				break;
			case 2:
				cursorSlot2 = cursor;
				if (gameMode != 2) {
					buildSlotTable();
					Game.dealState = pickSecondarySlot();
				} else {
					buildStacks();
					Game.dealState = pickAlternateSlot(false);
				}
				cursor = cursorSlot2;
				// A second selection within 4 frames of the first is taken as a double tap and
				// makes the move at once. Otherwise lastTick restarts the window.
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
					chainHead = findSequenceEnd(cursorSlot2);
					updateHighlight();
				}
				break;
			case 6:
				positionSelection();
				break;
			case 7:
				try {
					buttonImages[1] = Image.createImage("/res/girl1.png");
					buttonImages[2] = Image.createImage("/res/girl2.png");
				} catch (IOException e) {
				}
				startMove(true, -36, 182, 30, 182, 2);
				lastTick = GameScreen.frameCount;
				animQueue = wrapText(Game.caption = getMovesText(index), 127, 0);
				Game.dealState = index;
				BrateTiaMIDlet.screen.removeCommands();
				BrateTiaMIDlet.screen.addCommand(GameScreen.cmdConfirm);
				break;
			case 8:
				freeCells = 1;
				lastTick = GameScreen.frameCount;
				startMove(true, 30, 266, 30, 182, 2);
				// Mode 1 shows text 51, every other mode text 50.
				animQueue = wrapText(Game.caption = texts[gameMode == 1 ? 51 : 50], 127, 0);
				BrateTiaMIDlet.screen.removeCommand(GameScreen.cmdConfirm);
				break;
		}
	}
}
