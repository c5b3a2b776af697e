package bratetia;

import app.game.GameCanvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class CardTable {
  public static String[] texts;
  public static boolean altRules;
  public static byte[] buffer;
  public static byte saveFlags;
  public static int[] valueTable;
  public static int counter;
  public static int subStage;
  public static int[] cardCounts;
  public static int[] nodeLinks;
  public static int cardsFlipped;
  public static int ox;
  public static int[] deckCards;
  public static int scale;
  public static int dataOffset;
  public static int variant;
  public static int backColor;
  public static int freeCells;
  public static int cursor;
  public static int mode;
  public static int deckTop;
  public static int points;
  public static int slotId;
  public static int bonusPoints;
  public static int targetX;
  public static int targetY;
  public static int[] drawQueue;
  public static int[] backupCells;
  public static int[] encodedDeltas;
  public static int bgColor;
  public static int pendingCount;
  public static int currentTick;
  public static boolean active;
  public static int cursorSlot2;
  public static int basePosX;
  public static int basePosY;
  public static int extraValue;
  public static int stage;
  public static final int[] fixedTable;
  public static int[] columnStarts;
  public static int lastTick;
  public static int gameFlag;
  public static Image barkingFrame0;
  public static Image barkingFrame1;
  public static Image[] backgrounds;
  public static Image cardBack2;
  public static Image blackNumbers;
  public static Image cardboard;
  public static Image colorNumbers;
  public static Image faceImage;
  public static Image[] frameImages;
  public static Image iconImage;
  public static Image cursorImage;
  public static Image cursorImage2;
  public static Image cardBack;
  public static Image backdrop;
  public static Image cardSprite;
  public static Image arrowImage;
  public static Image buttonImage;
  public static Image[] buttonImages;
  public static Image extraImage;
  public static Image overlayImage;
  public static Image panelImage;
  public static Image[] extraImages;
  public static Image gridImage2;
  public static Image pileImage;
  public static Image digitImage;
  public static Image bannerImage;
  public static Image gridImage;
  public static String caption;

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
      partWidth[0] += BodyCanvas.font.charWidth(parts[0].charAt(i));
    }
    
    partWidth[1] = 0;
    for (int i = 0; i < parts[1].length(); i ++) {
      partWidth[1] += BodyCanvas.font.charWidth(parts[1].charAt(i));
    }

    // Measure the width of the " / " separator
    
    partTotalWidth = 0;
    for (int i = 0; i < partString.length(); i ++) {
      partTotalWidth += BodyCanvas.font.charWidth(partString.charAt(i));
    }
    
    boxWidth = freeCells == 0
      ? partWidth[0] + 4
      : partWidth[1] + 4;
    
    boxX = freeCells == 0
      ? x - (partTotalWidth >> 1) - boxWidth + 2
      : x + (partTotalWidth >> 1) - 2
      ;

    g.setColor(0);
    g.drawRect(boxX, y + 0, boxWidth, boxHeight);
    
    drawStyledText(g, parts[0], x - (partTotalWidth >> 1) - partWidth[0] -4 + 4, y, 0x10 | 4, color);
    drawStyledText(g, partString, x, y, 0x10 | 1, color);
    drawStyledText(g, parts[1], x + (partTotalWidth >> 1) + 2, y, 0x10 | 4, color);
  }

  public static int indexOfBytes(byte buf[], byte key[]) {
    int i = 0;
    
    while (i < buf.length) {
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
      // Returns -9 when the chain ends before reaching j; when j is i itself the count is 1.
      if (nodeLinks[k + 2] == -9) {
        return -9;
      }
      
      k = nodeLinks[k + 2];
      l++;
    } while (j != k);
    
    return l;
  }
  
  public static int constrainTile(int i) {
    int m;
    int n;
    
    m = variant != 2 ? 59 : 52;
    n = 21;
    
    // Walks back links until the cell is a column header (0..21) or at or past the free cell range
    // at 3*m; m is 59 normally and 52 for variant 2.
    while (i > n && i < 3 * m) {
      i = nodeLinks[i + 1];
    }
    
    return i;
  }
  
  /**
   * Returns the last cell of the chain starting at i. In the non-2 variants, index 21 is the stock
   * and follows at most three forward links, stopping before currentTick. Negative indices are
   * passed through unchanged.
   */
  public static int checkAnimationState(int i) {
    if (i < 0) { return i; }
      
    if (variant != 2) {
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
        } else if (variant == 1 && currentTick == -9) {
          i = 0;
        } else {
          // -5 stands for an empty stock when no redeal is possible; variant 1 with currentTick at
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

    // -9 means no subsequence: no target is selected, or the target is the held source itself.
    if (cursor <= -1 || cursor == cursorSlot2) {
      return -9;
    }
    
    i = constrainTile(slot);
    
    // Only tableau columns (headers 0..18) can supply a run; the stock and free cells return -9.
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
    // Masking with 47 keeps the rank bits and bit 5 while dropping bit 4; XOR giving exactly 32
    // means the cursor card's rank is one above j's and bit 5 differs between the two, so the loop
    // walks back up the column until that pairing holds.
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
   * slot, updates slotId, and falls back to the previous cell.
   */
  public static int nextFreeSlot(int i, int j) {
    int k;
    
    k = columnStarts[slotId];
    
    // The condition only holds for i == 1 with j == 0.
    if (i == 1 && (i + j) == 1) {
      if (columnStarts[i] != -9) {
        slotId = i;
        return columnStarts[i];
      } else if (columnStarts[0] == -9) {
        for (int l = 6; l <= 12; l++) {
          if (columnStarts[l] != -9) {
            slotId = l;
            j = columnStarts[l];
            return j;
          }
        }
        
        for (int l = 2; l <= 5; l++) {
          if (columnStarts[l] != -9) {
            slotId = l;
            j = columnStarts[l];
            return j;
          }
        }
      } else {
        slotId = 0;
        return columnStarts[0];
      }
    }
    
    if (i >= 0 && i <= 5) {
      for (int l = 1; l <= 7; l++) {
        // Adding 6 before the modulo keeps the index non-negative when j is -1: (0+6-1)%6 = 5.
        i = (i + 6 + j) % 6;
        if (columnStarts[i] != -9) {
          slotId = i;
          j = columnStarts[i];
          return j;
        }
        
        // A zero step would test the same slot again, so it becomes +1 after the first try.
        if (j == 0) { 
          j++;
        }
      } 
      
      return k;
    } else if (i >= 6 && i <= 12) {
      for (int m = 1; m <= 8; m++) {
        i = (i - 6 + 7 + j) % 7 + 6;
        if (columnStarts[i] != -9) {
          slotId = i;
          j = columnStarts[i];
          return j;
        }
        
        if (j == 0) {
          j++;
        }
      }

      if (columnStarts[slotId] == -9) {
        if (columnStarts[0] != -9) {
          slotId = 0;
          return columnStarts[slotId];
        } else if (columnStarts[1] != -9) {
          slotId = 1;
          return columnStarts[slotId];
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
  
  /**
   * Fills columnStarts with the selectable targets for each stage; -9 marks an entry the cursor
   * skips. Stage 1 picks a source, stage 2 lists only the targets that accept the held card, and
   * stage 4 lists every column top plus the stock.
   */
  public static void buildSlotTable() {
    int[] slots = columnStarts;
    int slotIndex;
    
    slotIndex = -1;
    
    if (stage == 1) {
      if (currentTick == -9 && variant == 1) {
        slotIndex++;
        slots[slotIndex] = -9;
      } else {
        slotIndex++;
        slots[slotIndex] = -5;
      }
      
      // Stock
      if (deckTop != -9 && nodeLinks[deckTop] != -9) {
        slotIndex++;
        slots[slotIndex] = checkAnimationState(21);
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
        int top = checkAnimationState(column);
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
      int source = constrainTile(cursorSlot2);
      
      slotIndex++;
      slots[slotIndex] = -9;
      
      slotIndex++;
      slots[slotIndex] = source == 21 ? cursorSlot2 : -9;
      
      // Foundations that accept the held card
      for (int pile = 0; pile < 4; pile++) {
        // cursor is overwritten on each test because validateGridState reads the destination from
        // it. It is left holding the last column top.
        cursor = -(pile + 1);
        
        if (cursor == cursorSlot2 || validateGridState(false, source, cursor) == 1) {
          slotIndex++;
          slots[slotIndex] = -(pile + 1);
        } else {
          slotIndex++;
          slots[slotIndex] = -9;
        }
      }
      
      // Columns that accept the held card
      for (int column = 0; column <= 18; column += 3) {
        cursor = checkAnimationState(column);
        
        if (cursor == cursorSlot2 || validateGridState(false, source, column) == 1) {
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
        int top = checkAnimationState(column);
        slotIndex++;
        slots[slotIndex] = top;
      }
      
      int stock;
      
      if (variant == 1) {
        // Finds the stock card whose forward link is currentTick, the last card before the
        // turned-over part.
        for (stock = deckTop; stock != -9 && nodeLinks[stock + 2] != currentTick; stock = nodeLinks[stock + 2]);
        
      } else {
        stock = -9;
      }
      
      slotIndex++;
      slots[slotIndex] = stock;
      
      return;
    }
  }
  
  /**
   * Returns the foundation card with the lowest rank, or -1 when any foundation is still empty.
   */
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
  
  /**
   * Returns the first empty column header other than excepted, then the first empty free cell,
   * else -9.
   */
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
    
    k = constrainTile(i);
    
    if (k >= 0 && k <= 21) {
      l = countChain(k);
      
      if (j == 0) {
        basePosX = (k / 3) * 28 + 15;
        basePosY = 67 + l * 12;
        
        // A column whose last card would end below y=266 switches to the packed spacing from
        // computeChainScore.
        if ((basePosY + 24) > 266) {
          basePosY = computeChainScore(k);
        }
      } else {
        targetX = (k / 3) * 28 + 15;
        targetY = 67 + l * 12;
        
        if ((targetY + 24) > 266) {
          targetY = computeChainScore(k);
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
      // Foundations are encoded as -1..-4, so -1 lands at x=127 and -4 at 127+3*28=211.
      targetX = 127 + (-k - 1) * 28;
      targetY = 25;
      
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
    
    // The bound is (51+4)*3 = 165, so all four free cells are counted.
    for (int slot = 156; slot <= ((51 + extra) * 3); slot += 3) {
      if (nodeLinks[slot] == -9) {
        count++;
      }
    }
    
    return count;
  }
  
  /**
   * Works like nextFreeSlot but with two rows of eight slots, 0..7 and 8..15, each wrapping modulo
   * 8.
   */
  public static int nextSlot(int i, int j) {
    int k;
    
    k = columnStarts[slotId];
    
    if (i >= 0 && i <= 7) {
      for (int l = 1; l <= 9; l++) {
        i = (i + 8 + j) % 8;
        
        if (columnStarts[i] != -9) {
          slotId = i;
          j = columnStarts[i];
          return j;
        }
        
        // Here a zero step turns into -1 in the top row but into +1 in the bottom row.
        if (j == 0) {
          j--;
        }
      }
      
      j = k;
    } else if (i >= 8 && i <= 15) {
      for (int step = 1; step <= 9; step++) {
        i = (i + j) % 8 + 8;
        
        if (columnStarts[i] != -9) {
          slotId = i;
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
      return j = columnStarts[slotId];
    }
      
    for (int k = 12; k <= 15; k++) {
      if (columnStarts[k] != -9 && k != slotId) {
        j = columnStarts[k];
        return j;
      }
    }
    
    for (int l = 0; l <= 11; l++) {
      if (columnStarts[l] != -9 && l != slotId) {
        j = columnStarts[l];
        return j;
      }
    }
    
    j = columnStarts[slotId];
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
        return (new StringBuffer()).append(texts[36].substring(0, 9)).append(points).append(" ").append(texts[36].substring(9)).toString();
      }
      
      return (new StringBuffer()).append(texts[37].substring(0, 13)).append(points).append(" ").append(texts[37].substring(13)).toString();
    } 
    
    return texts[38];
  }
  
  public static void advanceAnimation() {
    // Deals one card per call until deckTop reaches 51, then clamps it and restores cursor from
    // cursorSlot2 if the cursor was left at -1.
    if (deckTop <= 50) {
      placeCardAt(4, 30);
      deckTop++;
      
      if (deckTop >= 51) {
        deckTop = 51;
        if (cursor == -1) {
          cursor = cursorSlot2;
        }
      }
    }
    
    if (deckTop >= 51) {
      deckTop = 51;
      if (cursor == -1) {
        cursor = cursorSlot2;
      }
    }
    
    cardsFlipped = 0;
    lastTick = Integer.MIN_VALUE;
  }
  
  public static int pickSecondarySlot() {
    int j;
    
    for (int k = 2; k <= 5; k++) {
      if (columnStarts[k] != -9 && k != slotId) {
        j = columnStarts[k];
        return j;
      }
    }
    
    for (int l = 6; l <= 12; l++) {
      if (columnStarts[l] != -9 && l != slotId) {
        return columnStarts[l];
      }
    }
    
    j = columnStarts[slotId];
    return j;
  }
  
  /**
   * Returns the vertical space a column needs, walking its links from i: 12 pixels for a card that
   * starts a run or breaks one, 6 for each further card of a run. A column of four cards in one
   * run gives 12+6+6 = 24.
   */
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
  
  /**
   * This is a Fisher-Yates shuffle in place. When buf is null, a new array 0..size-1 is built
   * first. randomInRange(0, i+1) must return a value from 0 to i.
   */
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
  
  public static void startNewGame2() {
    int deck[];
    int cells[];
    
    deck = shuffle((int[]) null, 52);
    
    cells = new int[104];
    
    if (!tryLoadSave()) {
      for (int card = 0; card < 52; card++) {
        // Only even cells are written, so each card uses two ints in this layout.
        cells[card << 1] = deck[card] + (deck[card] / 13) * 3;
      }
      
      nodeLinks = cells;
      columnStarts = new int[8];
      
      for (int slot = 1; slot < 8; slot += 2) {
        columnStarts[slot] = -1;
      }
      
      deckTop = 0;
      points = 0;
      
      dealCards2();
    }
    
    cursor = 0;
    cursorSlot2 = -1;
    lastTick = -1;
    gameFlag = 0;
    bgColor = 10944414;
    backColor = 233592;
    saveFlags = 0;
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

    // Rows are spaced 8 pixels apart instead of 14 once a pile holds more than 13 cards.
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

    buffer = new byte[ox * 3];
    source = dataOffset;
    header = source - 4;
    length = ox;

    destIndex = 0;
    while (destIndex < length) {
      for (ch = 0; ch < 3; ch++) {
        // Splits splashColor into R, G and B for ch 0, 1 and 2. The shift (2-ch)*8 gives 16, 8 and
        // 0.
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

    // The checksum covers the four bytes before dataOffset and the 3*ox colour bytes, and is
    // written right after them.
    writeIntBigEndian(bytes, header + length * 3 + 4, checksum(bytes, header, length * 3 + 4));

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
        // Each output channel is (splash - current)/divisor, kept to 8 bits. The division
        // truncates toward zero, so negative deltas round up.
        int current = encodedDeltas[i] >>> (ch << 3) & 0xff;
        int delta = (splashColor >>> (ch << 3) & 0xff) - current;
        delta /= divisor;
        deckCards[i] |= (delta & 0xff) << (ch << 3);
      }
    }
  }

  public static void loadImages2() {
    try {
      backgrounds = new Image[2];
      iconImage = Image.createImage("/res/redNumber.png");
      blackNumbers = Image.createImage("/res/blackNumber.png");
      colorNumbers = Image.createImage("/res/colorNum.png");
      cursorImage2 = Image.createImage("/res/hand.png");
      // The collection and short pause between batches give the heap a chance to free memory
      // before the larger images load.
      System.gc();
      
      try {
        Thread.sleep(10);
      } catch(InterruptedException e) {}
      
      
      frameImages = new Image[4];
      for (int i = 0; i < 4; i++) {
        frameImages[i] = Image.createImage("/res/flip" + i + ".png");
      }

      gridImage2 = Image.createImage("/res/pile1.png");
      pileImage = Image.createImage("/res/pile2.png");
      cardboard = Image.createImage("/res/cardboard.png");
      bannerImage = Image.createImage("/res/shadow.png");
      cardSprite = Image.createImage("/res/edge.png");
      cardBack2 = Image.createImage("/res/cardback1.png");
      cursorImage = Image.createImage("/res/cell1.png");
      faceImage = Image.createImage("/res/cardfaces_1a.png");
      arrowImage = Image.createImage("/res/fini_cycle.png");
      gridImage = Image.createImage("/res/score.png");
      digitImage = Image.createImage("/res/scoreNumber.png");
      backdrop = Image.createImage("/res/dollar.png");
      buttonImage = Image.createImage("/res/cmd.png");
      cardBack = Image.createImage("/res/dialog.png");
      barkingFrame0 = Image.createImage("/res/barking0.png");
      barkingFrame1 = Image.createImage("/res/barking1.png");
      buttonImages = new Image[3];
      buttonImages[0] = Image.createImage("/res/girl0.png");

      return;
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * The queue holds eight entries of six ints. A zero first value marks a free slot, so i must
   * never be 0, and a full queue drops the request.
   */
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
      // The fourth value stores an end point, k + l, instead of the length l.
      drawQueue[entry + 3] = k + l;
      drawQueue[entry + 4] = m;
      drawQueue[entry + 5] = n;
      break;
    }
  }

  public static void refreshLayout() {
    layoutCard(cursorSlot2, 0);
    layoutCard(cursor, 1);
    computeStepSize(56);
  }

  public static void resetGame() {
    stage = 0;
    cardsFlipped = 20;
    cursor = 0;
    slotId = 0;
    cursorSlot2 = -9;
    lastTick = 0;
    gameFlag = -9;
    columnStarts = null;
    backupCells = new int[5 * 35];
    bgColor = 15187706;
    backColor = 12021470;
    caption = getLabel(46, 1);
    bonusPoints = 0;
    altRules = false;
    setMenuState(0, 0);
  }
  
  public static void dealCards() {
    int    deck[] = shuffle((int[]) null, 52);
    cardCounts = new int[4];
    for (int i = 0; i < 4; i++) {
      cardCounts[i] = -1;
    }
      
    
    int lim = 4;
    
    // Each cell holds three ints: card code at +0, previous cell at +1, next cell at +2, with -9
    // marking an empty value. Columns start at cells 0, 3 ... 21, and the four extra cells after
    // the 52 cards are the free cells at 156..165.
    nodeLinks = new int[(52 + lim) * 3];
    int i = 0; int drawn = 0;
    
    while (i < 24) {
      int card = deck[drawn++];
      // encode the card as suit * 16 + rank
      
      nodeLinks[i++] = card + (card / 13) * 3;
      nodeLinks[i++] = -9;
      i++;
    }
    
    // The first four columns get six cards and the other four get five, 48 in all. With the 24
    // cells reserved above, drawn ends at 56, which is more than the 52 shuffled cards.
    for (int column = 0; column < 8; column++) {
      int card = deck[drawn++];
      nodeLinks[i++] = card + (card / 13) * 3;
      // Cell i+1 is the back link; the head card links back to the column header at column*3, and
      // that header's forward link is set to point at this card.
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
      // checkAnimationState.
      nodeLinks[i++] = -9;
    }
    
    for (int slot = 0; slot < lim; slot++) {
      nodeLinks[i++] = -9;
      nodeLinks[i++] = -9;
      nodeLinks[i++] = -9;
    }

    
    points = 0;
  }

  public static void beginMotion(boolean recolor, int fromX, int fromY, int toX, int toY, int step) {
    if (recolor) {
      applyBackground(bgColor);
    }

    basePosX = fromX;
    basePosY = fromY;
    targetX = toX;
    targetY = toY;

    // The step is derived from horizontal distance only. A step larger than the distance gives a
    // step size of 0.
    computeStepSize((targetX - basePosX) / step);
  }
}
