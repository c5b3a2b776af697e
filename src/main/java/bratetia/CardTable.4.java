package bratetia;

import app.game.GameCanvas;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStoreException;

// Card table state: loading saved games and images, cursor and card placement, and the move search.
public class CardTable {
    public static final int[] cardRowMap;
    public static GameState menu;
    public static Image[] backgrounds;
    public static Image backgroundImage2;
    public static int dx;
    public static Image borderImage;
    public static Image[] buttonImages2;
    public static Image cardSprite;
    public static Image backImage;
    public static Image rowImage;
    public static Image iconImage;
    public static Image[] rankImages;
    public static Image[] tileImages;
    public static Image frameImage;
    public static String[] texts;
    public static Image arrowImage2;
    public static byte[] buffer;
    public static byte[] imageBytes;
    public static Image backdrop;
    public static int[] crcTable;
    public static int stage;
    public static int animFrames;
    public static Image cardBack;
    public static int dataOffset;
    public static Image cardBack2;
    public static int frameCount;
    public static int[] columnStarts;
    public static Image butterImage;
    public static Image cursorImage;

    public static byte[] loadResourceBytes(String path) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        String chunkName = "PLTE";
        InputStream resourceAsStream = path.getClass().getResourceAsStream(path);
        try {
            int read;
            while ((read = resourceAsStream.read()) != -1) {
                stream.write(read);
            }
        }
        catch (IOException e) {
            // empty catch block
        }
        // A read error ends the loop early and keeps whatever bytes were read. A missing resource
        // makes getResourceAsStream return null, and the read then throws.
        imageBytes = stream.toByteArray();
        Object discarded = null;
        System.gc();
        // The CRC table is built before any palette edit, because a changed chunk needs its CRC
        // recomputed or image decoding may reject the PNG.
        buildCrcTable();
        // The PNG chunk length sits in the 4 bytes before the "PLTE" type tag, and each palette
        // entry is 3 bytes (RGB). A 48-byte palette gives frameCount 16.
        dataOffset = indexOfBytes(imageBytes, chunkName.getBytes());
        frameCount = CardTable.readInt(imageBytes, dataOffset - 4) / 3;
        // This skips the 4-byte type tag so dataOffset points at the first palette byte, where the
        // colour patches are written.
        dataOffset += 4;
        return imageBytes;
    }

    public static void applyImage(Image image, int value) {
    }

    public static int dealState;
    public static int dealCount;
    public static boolean compact;
    public static int bonus;
    public static int points;
    public static int[] nodeLinks;
    public static int chainHead;
    public static int deckTop;
    public static int[] cardCounts;
    public static int[] deckCards;
    public static int headLinkIndex;
    public static int currentTick;
    public static int animFrame;
    public static int basePosX;
    public static int basePosY;
    public static int offsetY;
    public static int targetX;
    public static int targetY;
    public static int bonusScore;
    public static int defaultChoice;
    public static boolean loaded;
    public static String[] labels;
    public static String caption;
    public static int loadCount;
    public static int toneIndex;
    public static int vibrationMode;
    public static int musicOff;
    public static int[] scores;
    public static int[] moves;
    public static short[] times;

    public static void loadGameState() {
        byte[] recordData = new byte[]{0};
        CardTable.toneIndex = -9;
        defaultChoice = 0;
        CardTable.loadWords();
        System.gc();
        try {
            Thread.sleep(10L);
        }
        catch (InterruptedException e) {
            // empty catch block
        }
        compact = false;
        menu = new GameState();
        CardTable.vibrationMode = 1;
        CardTable.musicOff = -9;
        try {
            recordData = BrateTiaMIDlet.recordStore.getRecord(6);
        }
        catch (RecordStoreException e) {
            // empty catch block
        }
        // Bit 0 of record 6 is the saved on/off flag. If reading fails, the one-byte default {0}
        // leaves it false.
        loaded = (recordData[0] & 1) == 1;
        CardTable.scores = new int[5];
        CardTable.moves = new int[5];
        CardTable.times = new short[5];
        byte[] scoreData = null;
        try {
            scoreData = BrateTiaMIDlet.recordStore.getRecord(7);
        }
        catch (RecordStoreException e) {
            // empty catch block
        }
        for (int i = 0; i < 5; ++i) {
            int offset1;
            // A 1-byte score record means no table exists yet, so a fresh one is written and the
            // arrays keep their zeros.
            if (scoreData.length == 1) {
                CardTable.saveHighScores();
                break;
            }
            // Record 7 layout: five 4-byte scores at 0..19, five 4-byte move counts at 20..39,
            // then five 2-byte times at 40..49.
            CardTable.scores[i] = CardTable.packArgb(scoreData[i << 2], scoreData[(i << 2) + 1], scoreData[(i << 2) + 2], scoreData[(i << 2) + 3]);
            CardTable.moves[i] = CardTable.packArgb(scoreData[20 + (i << 2)], scoreData[20 + (i << 2) + 1], scoreData[20 + (i << 2) + 2], scoreData[20 + (i << 2) + 3]);
            CardTable.times[i] = CardTable.packShort(scoreData[offset1 = 40 + (i << 1)], scoreData[offset1 + 1]);
        }
        bgColor = 362098;
        backColor = 12109830;
    }

    public static void allocateCardImages(int count) {
        // Two images are reserved per requested entry.
        buttonImages2 = new Image[count << 1];
        System.gc();
    }

    public static void loadImages() {
        try {
            CardTable.frameImage = Image.createImage("/res/main.png");
            CardTable.arrowImage2 = Image.createImage("/res/title0.png");
            CardTable.rowImage = Image.createImage("/res/title1.png");
            CardTable.butterImage = Image.createImage("/res/butter.png");
            CardTable.rankImages = new Image[4];
            for (int i = 0; i < 4; ++i) {
                CardTable.rankImages[i] = Image.createImage("/res/sound" + i + ".png");
            }
            CardTable.allocateCardImages(4);
            CardTable.tileImages = new Image[2];
            CardTable.tileImages[0] = Image.createImage("/res/icoL.png");
            CardTable.tileImages[1] = Image.createImage("/res/icoR.png");
            CardTable.borderImage = Image.createImage("/res/ok.png");
        }
        catch (Exception ex) {
            // Any failed load stops the rest; images already loaded are kept and the others stay
            // null.
            return;
        }
    }

    public static void loadBackground(int shade) {
        // The background is chosen by game type, then its palette is patched in place before
        // decoding.
        imageBytes = CardTable.loadResourceBytes("/res/bk" + CardTable.loadCount + ".png");
        CardTable.decodeDeltas(imageBytes, 30, 20, shade);
        CardTable.applyDelta(imageBytes, 1);
        CardTable.backgroundImage2 = Image.createImage(imageBytes, 0, imageBytes.length);
    }

    public static void positionSelection() {
        int card = deckTop;
        basePosX = 25;
        basePosY = 24;
        targetY = 24;
        int count = CardTable.loadCount == 0 ? 3 : 1;
        // Game type 0 fans up to 3 drawn cards, the others 1. The walk stops early at currentTick.
        for (int i = 0; i < count && card != currentTick; ++i) {
            CardTable.targetX = 56 + i * 10;
            card = nodeLinks[card + 2];
        }
        CardTable.computeStepSize(16);
    }

    public static int cursor;
    public static int cursorSlot2;
    public static int bonusPoints;
    public static boolean altRules;
    public static int firstPicked;
    public static int cardsFlipped;
    public static int currentSlot;
    public static int dealPhase;
    public static int flagWord;
    public static int[] backupCells;
    public static void updateHighlight() {
        int slot = CardTable.normalizeIndex(cursorSlot2);
        int cursorPos = CardTable.normalizeIndex(cursor);
        if (slot >= 0 && slot <= 18) {
            int offset = nodeLinks[slot + 1];
            if (offset < 0) {
                offset = 0;
            }
            CardTable.basePosX = slot / 3 * 29 + 25;
            // A column that would pass y 266 (its top at 67, plus 48 for the last card) is drawn
            // with 6-pixel steps instead of 12. With 0 hidden and 14 open cards, 67+168+48 = 283,
            // so it is compacted.
            boolean wrap = 67 + offset * 6 + (CardTable.countChain(slot) - offset) * 12 + 48 > 266;
            // While a drag chain is active, the offset is measured to the chain head rather than
            // to the column end.
            int steps = CardTable.chainHead != -9 ? CardTable.stepsBetween(slot, CardTable.chainHead) - offset : CardTable.countChain(slot) - offset;
            if (steps > 0) {
                --steps;
            }
            if (wrap) {
                CardTable.basePosY = offset * 6 + steps * 6 + 67;
            } else {
                CardTable.basePosY = offset * 6 + steps * 12 + 67;
            }
        } else if (slot == 21) {
            int card = CardTable.deckTop;
            int count = 0;
            // This walks the drawn cards from deckTop to the visible top; each card is drawn 10
            // pixels right and 1 pixel lower.
            while (nodeLinks[card + 2] != -9 && nodeLinks[card + 2] != CardTable.currentTick) {
                card = nodeLinks[card + 2];
                ++count;
            }
            CardTable.basePosX = 56 + count * 10;
            CardTable.basePosY = 24 + count;
        } else {
            // Foundation -1 is at x 112, and each further foundation is 29 pixels right.
            CardTable.basePosX = 112 + (-slot - 1) * 29;
            CardTable.basePosY = 24;
        }
        CardTable.targetX = CardTable.basePosX;
        CardTable.targetY = CardTable.basePosY;
        if (cursorPos >= 0 && cursorPos <= 18) {
            int offset = nodeLinks[cursorPos + 1];
            if (offset < 0) {
                offset = 0;
            }
            boolean wrap = 67 + offset * 6 + (CardTable.countChain(cursorPos) - offset) * 12 + 48 > 266;
            CardTable.targetX = cursorPos / 3 * 29 + 25;
            int steps = CardTable.countChain(cursorPos) - offset;
            if (wrap) {
                CardTable.targetY = offset * 6 + steps * 6 + 67;
            } else {
                CardTable.targetY = offset * 6 + steps * 12 + 67;
            }
        } else if (cursorPos >= -4 && cursorPos <= -1) {
            CardTable.targetX = 112 + (-cursorPos - 1) * 29;
            CardTable.targetY = 24;
        }
        CardTable.computeStepSize(58);
    }

    public static void selectCard(int frame, int index) {
        CardTable.animFrames = frame;
        CardTable.dx = frame / 4;
        CardTable.basePosX = index / 3 * 29 + 25;
        // Hidden cards stack 6 pixels apart from y 67; nodeLinks[index+1] is the count, so the
        // last hidden card sits at (n-1)*6.
        CardTable.basePosY = (CardTable.nodeLinks[index + 1] - 1) * 6 + 67;
    }

    public static void resetGame2() {
        CardTable.columnStarts = new int[13];
        for (int i = 0; i < 13; ++i) {
            // -9 marks a column with no start card.
            CardTable.columnStarts[i] = -9;
        }
        CardTable.stage = 0;
        CardTable.cardsFlipped = CardTable.loadCount == 0 ? 20 : 5;
        CardTable.currentSlot = 6;
        // This is always -9 here, because columnStarts was just cleared.
        CardTable.cursor = CardTable.columnStarts[CardTable.currentSlot];
        CardTable.cursorSlot2 = -9;
        CardTable.dealState = -9;
        CardTable.dealPhase = 0;
        CardTable.flagWord = 0;
        CardTable.gameFlag = -9;
        CardTable.backupCells = new int[188];
        CardTable.bgColor = CardTable.loadCount == 0 ? 16232884 : 15765036;
        CardTable.backColor = CardTable.loadCount == 0 ? 13911137 : 14970624;
        if (CardTable.loadCount == 0) {
            CardTable.caption = CardTable.getLabel(40, 4);
        } else {
            CardTable.caption = CardTable.getLabel(44, 2);
        }
        CardTable.bonusPoints = 0;
        CardTable.altRules = CardTable.loadCount == 0;
        CardTable.setMenuState(0, 0);
    }

    public static void pickUpCardAt(int index) {
        int slot = 54 + index;
        CardTable.basePosX = CardTable.nodeLinks[slot];
        CardTable.basePosY = CardTable.nodeLinks[slot + 1];
        CardTable.setDefaultTarget();
        CardTable.computeStepSize(27);
        CardTable.stage = 4;
    }

    public static void placeCardAt(int slot, int column) {
        CardTable.basePosX = 52 + column * 2;
        CardTable.basePosY = 190;
        CardTable.setDefaultTarget();
        CardTable.computeStepSize(27);
        CardTable.stage = 6;
    }

    public static void selectColumn(int frame, int index) {
        CardTable.animFrames = frame;
        CardTable.dx = frame / 4;
        CardTable.basePosX = CardTable.nodeLinks[index];
        CardTable.basePosY = CardTable.nodeLinks[index + 1];
        CardTable.stage = 5;
    }

    public static void startNewGame() {
        GameScreen.dispatchState(0, 0, null);
        if (!CardTable.loadSaveData()) {
            int[] deck = CardTable.shuffle(null, 52);
            int[] doubled = new int[104];
            for (int i = 0; i < 52; ++i) {
                // This spreads the suits 16 apart so the low 4 bits hold the rank (0..12) and bits
                // 4 and 5 hold the suit. Card 27 becomes 27 + 2*3 = 33 = 0x21, which is suit 2,
                // rank 1. Only even slots are filled; odd slots stay 0.
                doubled[i << 1] = deck[i] + deck[i] / 13 * 3;
            }
            CardTable.cardCounts = doubled;
            CardTable.deckTop = 28;
            if (CardTable.bonus == 0) {
                CardTable.bonus = 1;
            }
        }
        CardTable.currentSlot = -2147450880;
        CardTable.bgColor = 9812984;
        CardTable.backColor = 3563972;
        CardTable.rebuildDeck();
        CardTable.cardsFlipped = 0;
        CardTable.gameFlag = 0;
        CardTable.cursor = 0;
        if (CardTable.bonus == 1) {
            CardTable.caption = CardTable.getLabel(47, 2);
        } else {
            CardTable.caption = texts[48];
        }
        CardTable.setMenuState(0, 0);
    }

    /**
     * Writes the value big-endian, matching packArgb's read order. 0x01020304 becomes bytes 01 02
     * 03 04.
     */
    public static void writeInt(byte[] data, int offset, int value) {
        data[offset] = (byte)(value >> 24 & 0xFF);
        data[offset + 1] = (byte)(value >> 16 & 0xFF);
        data[offset + 2] = (byte)(value >> 8 & 0xFF);
        data[offset + 3] = (byte)(value & 0xFF);
    }

    /**
     * Returns 1 if the move from src to dst is legal and 0 if not. The move is performed only when
     * apply is true; fromSlot/toSlot of -9 mean the current cursors are used.
     */
    public static int tryMove(boolean apply, int fromSlot, int toSlot) {
        int result = 0;
        int src = fromSlot == -9 ? CardTable.normalizeIndex(cursorSlot2) : fromSlot;
        int dst = toSlot == -9 ? CardTable.normalizeIndex(cursor) : toSlot;
        int savedSlot = CardTable.cursorSlot2;
        if (src == 21) {
            int value = CardTable.nodeLinks[CardTable.cursorSlot2];
            if (dst >= -4 && dst <= -1) {
                // Foundation cursors -1..-4 map to cardCounts 0..3. A value still in -4..-1 means
                // the foundation is empty and holds its own slot id.
                int other = CardTable.cardCounts[-(CardTable.cursor + 1)];
                if (other >= -4 && other <= -1) {
                    // Only rank 0 may start an empty foundation. Otherwise the card must be
                    // exactly one above the foundation top (other + 1 == value).
                    if ((value & 0xF) == 0) {
                        if (apply) {
                            CardTable.pickUpCard();
                        }
                        result = 1;
                    }
                } else if (other + 1 == value) {
                    if (apply) {
                        CardTable.pickUpCard();
                    }
                    result = 1;
                }
            } else if (CardTable.nodeLinks[CardTable.cursor] == -9) {
                // Only rank 12 may go onto an empty column. -9 is the empty or no-link marker
                // throughout nodeLinks.
                if ((value & 0xF) == 12) {
                    if (apply) {
                        CardTable.dropCard();
                    }
                    result = 1;
                }
            } else if ((CardTable.nodeLinks[CardTable.cursor] & 0x2F ^ value + 1 & 0x2F) == 32) {
                if (apply) {
                    CardTable.returnCard();
                }
                result = 1;
            }
        } else if (src >= -4 && src <= -1) {
            int value = CardTable.cardCounts[-(CardTable.cursorSlot2 + 1)];
            if (dst >= -4 && dst <= -1) {
                int other = CardTable.cardCounts[-(CardTable.cursor + 1)];
                if (other >= -4 && other <= -1 && (value & 0xF) == 0) {
                    if (apply) {
                        CardTable.cardCounts[-(CardTable.cursor + 1)] = CardTable.cardCounts[-(CardTable.cursorSlot2 + 1)];
                        // The emptied foundation gets its own negative slot id back, restoring the
                        // empty marker that the other checks test for.
                        CardTable.cardCounts[-(CardTable.cursorSlot2 + 1)] = CardTable.cursorSlot2;
                    }
                    result = 1;
                }
            } else if (CardTable.nodeLinks[CardTable.cursor] == -9) {
                if ((value & 0xF) == 12) {
                    if (apply) {
                        CardTable.moveToEmptyColumn();
                    }
                    result = 1;
                }
            } else if ((CardTable.nodeLinks[CardTable.cursor] & 0x2F ^ value + 1 & 0x2F) == 32) {
                if (apply) {
                    CardTable.pushTopCard();
                }
                result = 1;
            }
        } else if (src >= 0 && src <= 18) {
            if (dst >= -4 && dst <= -1) {
                int value = CardTable.nodeLinks[CardTable.cursorSlot2];
                int other = CardTable.cardCounts[-(CardTable.cursor + 1)];
                if (other >= -4 && other <= -1) {
                    if ((value & 0xF) == 0) {
                        if (apply) {
                            CardTable.discardCard();
                        }
                        result = 1;
                    }
                } else if (other + 1 == value) {
                    if (apply) {
                        CardTable.discardCard();
                    }
                    result = 1;
                }
            } else {
                // This is the number of face-up cards in the source column. The loop walks down
                // them looking for one that fits, moving cursorSlot2 as it goes.
                int value = CardTable.countChain(src) - CardTable.nodeLinks[src + 1];
                if (CardTable.nodeLinks[CardTable.cursor] == -9) {
                    while (value > 0) {
                        if ((CardTable.nodeLinks[CardTable.cursorSlot2] & 0xF) == 12) {
                            if (apply) {
                                CardTable.removeCard();
                            }
                            result = 1;
                            break;
                        }
                        CardTable.cursorSlot2 = CardTable.nodeLinks[CardTable.cursorSlot2 + 1];
                        --value;
                    }
                } else {
                    int other = CardTable.nodeLinks[CardTable.cursor];
                    while (value > 0) {
                        if ((other & 0x2F ^ CardTable.nodeLinks[CardTable.cursorSlot2] + 1 & 0x2F) == 32) {
                            if (apply) {
                                CardTable.insertCard();
                            }
                            result = 1;
                            break;
                        }
                        CardTable.cursorSlot2 = CardTable.nodeLinks[CardTable.cursorSlot2 + 1];
                        --value;
                    }
                }
            }
        }
        // cursorSlot2 is walked inside the loops above, so it is restored here. Callers that only
        // probe (apply false) see no change.
        CardTable.cursorSlot2 = savedSlot;
        if (apply) {
            if (src <= -1 && src >= -4) {
                CardTable.setMenuState(1, 0);
            } else {
                CardTable.setMenuState(4, 0);
            }
        }
        return result;
    }

    public static int countOpenFoundations() {
        int count = 0;
        for (int i = 0; i < 4; ++i) {
            if (CardTable.cardCounts[i] < 0) continue;
            ++count;
        }
        return count;
    }

    public static boolean findMovableCard(boolean apply) {
        int savedCursor = CardTable.cursor;
        int slot = CardTable.normalizeIndex(cursorSlot2);
        CardTable.cursor = -1;
        while (true) {
            // The foundations are tried from -1 down to -4. After -4, probe mode falls back to
            // pickSecondarySlot unless that gives -9 or the starting cursor.
            if (CardTable.cursor < -4) {
                if (apply) break;
                CardTable.cursor = CardTable.pickSecondarySlot();
                if (CardTable.cursor == -9 || savedCursor == CardTable.cursor) break;
                return true;
            }
            if (CardTable.tryMove(false, slot, CardTable.cursor) != 0) {
                return true;
            }
            --CardTable.cursor;
        }
        CardTable.cursor = CardTable.cursorSlot2;
        return false;
    }

    public static int autoMoveToFoundation() {
        int min = -1;
        int slot = CardTable.normalizeIndex(CardTable.cursor);
        if ((min = CardTable.lowestFoundation()) != -1) {
            min &= 0xF;
        }
        if (CardTable.loadCount == 2) {
            for (int i = 0; i < 12; ++i) {
                CardTable.cursorSlot2 = CardTable.columnStarts[i];
                // A card is sent up only if it is at most 2 ranks above the lowest foundation.
                // This keeps low cards available for building on the tableau.
                if (CardTable.nodeLinks[CardTable.cursorSlot2] == -9 || (CardTable.actionType = CardTable.findMove(true)) == 0 || (CardTable.nodeLinks[CardTable.cursorSlot2] & 0xF) - min > 2) continue;
                return 1;
            }
        } else {
            for (int i = 0; i < 8; ++i) {
                CardTable.cursorSlot2 = CardTable.columnStarts[i];
                // Columns whose start or top card is -9 are skipped. findMovableCard(true) only
                // probes the foundations.
                if (CardTable.cursorSlot2 == -9 || CardTable.nodeLinks[CardTable.cursorSlot2] == -9 || !CardTable.findMovableCard(true) || (CardTable.nodeLinks[CardTable.cursorSlot2] & 0xF) - min > 2) continue;
                return 1;
            }
        }
        // No automatic move was found, so the cursor is put back on the column it started from.
        CardTable.cursor = CardTable.resolveRoot(slot);
        return 0;
    }

    public static byte modeByte;
    public static int[] drawQueue;
    public static int actionType;
    public static boolean checkWin() {
        for (int i = 0; i < 4; ++i) {
            // The game is won only when all four foundations show rank 12. Any other state resets
            // dealState to 0.
            if ((CardTable.cardCounts[i] & 0xF) == 12) continue;
            CardTable.dealState = 0;
            return false;
        }
        int amount;
        if (CardTable.loadCount == 1) {
            CardTable.points += 15000;
            amount = 15000;
        } else {
            // Game type 1 scores a fixed 15000. The others score 1000, or 500 when modeByte is
            // set.
            amount = CardTable.modeByte != 0 ? 500 : 1000;
            CardTable.points += amount;
        }
        CardTable.drawQueue[0] = 0;
        CardTable.queueDraw(1, amount, GameScreen.frameCount, 5, 150, 233);
        return true;
    }

    public static int findMove(boolean apply) {
        int result = 0;
        int savedCursor = CardTable.cursor;
        CardTable.cursor = -1;
        while (true) {
            // In apply mode no alternate slot is tried, and the cursor is restored when no
            // foundation fits.
            if (CardTable.cursor < -4) {
                if (!apply) {
                    CardTable.cursor = CardTable.pickAlternateSlot(apply);
                    if (savedCursor != CardTable.cursor) {
                        result = CardTable.canMoveTo(false);
                    }
                }
                if (result != 0) break;
                CardTable.cursor = savedCursor;
                break;
            }
            if ((result = CardTable.canMoveTo(false)) == 0) {
                --CardTable.cursor;
                continue;
            }
            break;
        }
        return result;
    }

    /**
     * Returns 0 when the move is not legal, otherwise a code that depends on the source slot range
     * and whether the target is a foundation, an empty column or a card. Codes 1 and 2 also set
     * dealPhase.
     */
    public static int canMoveTo(boolean apply) {
        int result = 0;
        int savedSlot = CardTable.cursorSlot2;
        if (CardTable.cursor >= -4 && CardTable.cursor <= -1) {
            int value = CardTable.nodeLinks[CardTable.cursorSlot2];
            int other = CardTable.cardCounts[-(CardTable.cursor + 1)];
            // An empty foundation holds -1, so only the rank bits are compared. This lets an ace
            // of any suit (rank 0) match -1 + 1.
            if (other == -1) {
                value &= 0xF;
            }
            if (other + 1 == value) {
                // Cards from slots 0..21 or 156..165 move singly (result 3). Other slots give 7.
                // Callers branch on these codes, so keep them distinct.
                result = CardTable.cursorSlot2 >= 0 && CardTable.cursorSlot2 <= 21 || CardTable.cursorSlot2 >= 156 && CardTable.cursorSlot2 <= 165 ? 3 : 7;
            }
        } else if (CardTable.nodeLinks[CardTable.cursor] == -9) {
            int value = CardTable.nodeLinks[CardTable.cursorSlot2];
            if (CardTable.cursorSlot2 >= 0 && CardTable.cursorSlot2 <= 21 || CardTable.cursorSlot2 >= 156 && CardTable.cursorSlot2 <= 165) {
                result = 4;
            } else {
                int count = 1;
                if (apply && CardTable.cursor < 156) {
                    int next = CardTable.nodeLinks[savedSlot + 1];
                    int nextValue = CardTable.nodeLinks[next];
                    int freeSlots = CardTable.countEmptySlots();
                    // count the linked run that can move onto the empty column
                    while ((nextValue & 0x2F ^ value + 1 & 0x2F) == 32 && count <= freeSlots && CardTable.cursor < 156) {
                        ++count;
                        value = nextValue;
                        if (CardTable.nodeLinks[next + 1] == -9) break;
                        next = CardTable.nodeLinks[next + 1];
                        nextValue = CardTable.nodeLinks[next];
                    }
                    CardTable.dealPhase = count;
                    return 2;
                }
                result = 6;
            }
        } else if (CardTable.nodeLinks[CardTable.cursor] != -9 && CardTable.cursor < 156) {
            int next;
            int value = CardTable.nodeLinks[CardTable.cursorSlot2];
            int below = CardTable.nodeLinks[CardTable.cursor];
            if (CardTable.cursorSlot2 >= 0 && CardTable.cursorSlot2 <= 21 || CardTable.cursorSlot2 >= 156 && CardTable.cursorSlot2 <= 165) {
                if ((below & 0x2F ^ value + 1 & 0x2F) == 32) {
                    result = 5;
                }
            } else {
                int count = 1;
                if ((below & 0x2F ^ value + 1 & 0x2F) != 32) {
                    next = CardTable.nodeLinks[savedSlot + 1];
                    int nextValue = CardTable.nodeLinks[next];
                    int freeSlots = CardTable.countEmptySlots();
                    // This searches for the deepest card in the run that fits onto "below",
                    // stopping at the free-slot limit. dealPhase receives the number of cards to
                    // move.
                    while ((nextValue & 0x2F ^ value + 1 & 0x2F) == 32 && count <= freeSlots) {
                        value = nextValue;
                        ++count;
                        if ((below & 0x2F ^ value + 1 & 0x2F) == 32) {
                            CardTable.dealPhase = count;
                            result = 1;
                            break;
                        }
                        if (CardTable.nodeLinks[next + 1] == -9) break;
                        next = CardTable.nodeLinks[next + 1];
                        nextValue = CardTable.nodeLinks[next];
                    }
                } else {
                    CardTable.dealPhase = count;
                    result = 1;
                }
            }
        }
        return result;
    }

    public static boolean isDeckDone() {
        int deckIndex = CardTable.deckTop << 1;
        // The deck counts as done only at deckTop 51 with no column card a rank neighbour of it. A
        // difference of 12 covers the rank-0/rank-12 wrap, so 0 and 12 are adjacent.
        if (CardTable.deckTop != 51) {
            return false;
        }
        for (int i = 0; i < CardTable.columnStarts.length; ++i) {
            int other = CardTable.columnStarts[i] << 1;
            int diff = GameCanvas.abs((CardTable.cardCounts[other] & 0xF) - (CardTable.cardCounts[deckIndex] & 0xF));
            if (diff == 1 || diff == 12) {
                return false;
            }
        }
        return true;
    }

    public static int gameFlag;
    public static int bgColor;
    public static int backColor;
    public static boolean allSlotsEmpty() {
        // Only the odd entries of the first 54 are checked. The table is empty when every one
        // holds -1.
        for (int i = 0; i < 54; i += 2) {
            if (CardTable.cardCounts[i + 1] == -1) continue;
            return false;
        }
        return true;
    }

    public static boolean loadSaveData() {
        byte[] b = null;
        int bi = 0;
        int extraCards = 4;
        try {
            b = BrateTiaMIDlet.recordStore.getRecord(CardTable.loadCount + 1);
        }
        catch (RecordStoreException e) {
            // empty catch block
        }
        // A 1-byte record means no game is saved. The byte carries only the bonus value, so a new
        // deal is made.
        if (b.length == 1) {
            CardTable.bonus = b[bi];
            return false;
        }
        if (CardTable.loadCount == 3 && b.length == 8) {
            CardTable.points = CardTable.packArgb(b[bi], b[bi + 1], b[bi + 2], b[bi + 3]);
            CardTable.bonus = CardTable.packArgb(b[bi + 4], b[bi + 5], b[bi + 6], b[bi + 7]);
            return false;
        }
        switch (CardTable.loadCount) {
            case 0:
            case 1: {
                // This falls through into case 2 on purpose. Types 0 and 1 share the layout of
                // type 2 but hold 7 extra cards instead of 4.
                extraCards = 7;
            }
            case 2: {
                CardTable.nodeLinks = new int[(52 + extraCards) * 3];
                CardTable.cardCounts = new int[4];
                for (bi = 0; bi < (52 + extraCards) * 3; ++bi) {
                    // Every stored byte is the value plus 10, so the -9 marker is saved as 1 and
                    // values up to 245 fit in an unsigned byte.
                    CardTable.nodeLinks[bi] = (b[bi] & 0xFF) - 10;
                }
                for (int i = 0; i < 4; ++i, ++bi) {
                    CardTable.cardCounts[i] = (b[bi] & 0xFF) - 10;
                }
                if (CardTable.loadCount != 2) {
                    CardTable.currentTick = (b[bi++] & 0xFF) - 10;
                    CardTable.deckTop = (b[bi++] & 0xFF) - 10;
                    CardTable.headLinkIndex = (b[bi++] & 0xFF) - 10;
                    CardTable.animFrame = (b[bi++] & 0xFF) - 10;
                }
                CardTable.points = CardTable.packArgb(b[bi], b[bi + 1], b[bi + 2], b[bi + 3]);
                break;
            }
            case 3: {
                CardTable.cardCounts = new int[104];
                for (bi = 0; bi < 104; ++bi) {
                    CardTable.cardCounts[bi] = (b[bi] & 0xFF) - 10;
                }
                CardTable.deckTop = CardTable.packArgb(b[bi], b[bi + 1], b[bi + 2], b[bi + 3]);
                bi += 4;
                CardTable.points = CardTable.packArgb(b[bi], b[bi + 1], b[bi + 2], b[bi + 3]);
                bi += 4;
                CardTable.bonus = CardTable.packArgb(b[bi], b[bi + 1], b[bi + 2], b[bi + 3]);
                break;
            }
            case 4: {
                CardTable.nodeLinks = new int[104];
                CardTable.columnStarts = new int[8];
                for (bi = 0; bi < 104; ++bi) {
                    CardTable.nodeLinks[bi] = (b[bi] & 0xFF) - 10;
                }
                for (int i = 0; i < 8; ++i, ++bi) {
                    CardTable.columnStarts[i] = (b[bi] & 0xFF) - 10;
                }
                CardTable.deckTop = CardTable.packArgb(b[bi], b[bi + 1], b[bi + 2], b[bi + 3]);
                bi += 4;
                CardTable.points = CardTable.packArgb(b[bi], b[bi + 1], b[bi + 2], b[bi + 3]);
            }
        }
        // This skips the points int read in each case. The bonusScore int follows it in every
        // layout.
        bi += 4;
        CardTable.bonusScore = CardTable.packArgb(b[bi], b[bi + 1], b[bi + 2], b[bi + 3]);
        b = null;
        System.gc();
        return true;
    }

    public static void showScreen(int screen) {
        switch (screen) {
            case 4: {
                CardTable.loadGameState();
                break;
            }
            case 8: {
                CardTable.loadImages2();
                break;
            }
            case 12: {
                CardTable.loadImages();
            }
        }
    }

    public static void loadWords() {
        StringTable dict = new StringTable();
        CardTable.texts = dict.loadLines("/words.txt", 70, 0);
    }

    public static int getCardAt(int index) {
        int card = CardTable.columnStarts[index + 1];
        // columnStarts[index] is used as a depth and columnStarts[index+1] as the first card. The
        // loop follows the odd-index links depth-1 times.
        for (int i = 0; i < CardTable.columnStarts[index] - 1; ++i) {
            card = CardTable.nodeLinks[(card << 1) + 1];
        }
        return card;
    }

    public static int previousColumn(int column) {
        // This wraps column 0 back to 12, giving 13 columns in a cycle.
        if (--column < 0) {
            column = 12;
        }
        return column;
    }

    /**
     * This is the standard reflected CRC-32 table (polynomial 0xEDB88320) that PNG uses for chunk
     * checksums. Entry i is the CRC of the single byte i.
     */
    public static void buildCrcTable() {
        CardTable.crcTable = new int[256];
        for (int i = 0; i < 256; ++i) {
            int c = i;
            for (int k = 0; k < 8; ++k) {
                if ((c & 1) == 1) {
                    c = 0xEDB88320 ^ c >>> 1;
                    continue;
                }
                c >>>= 1;
            }
            CardTable.crcTable[i] = c;
        }
    }
}
