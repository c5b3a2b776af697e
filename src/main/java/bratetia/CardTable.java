package bratetia;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import lib.core.util.MathUtil;

public class CardTable {
    public static String[] texts;
    public static byte penaltyFlags;
    public static Form form;
    public static int lastTick;
    public static int animFrames;
    public static int dealState;
    public static int[] cardCounts;
    // Card nodes: value, previous link and next link per entry.
    public static int[] nodeLinks;
    public static int bonus;
    public static int soundLevel;
    public static int backColor;
    public static int freeCells;
    public static int dealCount;
    public static int cursorX;
    public static int cursorY;
    public static int gameFlag;
    public static int cursor;
    public static int bonusStep;
    public static int deckTop;
    public static int points;
    public static int targetX;
    public static int targetY;
    public static int firstPicked;
    public static int flipFlag;
    public static int pageIndex;
    public static int[] animQueue;
    public static int maxIndex;
    public static int offsetX;
    public static int offsetY;
    public static int cursorSlot;
    public static int chainHead;
    public static int cursorSlot2;
    public static int basePosX;
    public static int basePosY;
    public static int stage;
    public static final int[] cardOrder;
    public static int[] columnStarts;
    public static int lastMove;
    public static int moveScore;
    public static Image butterImage;
    public static Image cardBack2;
    public static Image blackNumbers;
    public static Image cardboard;
    public static Image colorNumbers;
    public static Image backImage;
    public static Image iconImage;
    public static Image cursorImage2;
    public static Image backdrop;
    public static Image cardSprite;
    public static Image[] buttonImages;
    public static Image[] buttonImages2;
    public static Image bannerImage;
    public static Image gridImage;
    public static String caption;

    // Returns pairs of start and end offsets, one pair per wrapped line.
    public static int[] wrapText(String text, int maxWidth, int startY) {
        // Each break produces two entries, so this fixed buffer bounds the text to about 5120
        // lines; a longer text overflows it with an index exception.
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
                // '~' and '|' are never measured; they end the current line at once, and the
                // marker itself is skipped because i is advanced past it below.
                if (c != '~' && c != '|') {
                    tmp.delete(0, tmp.length());
                    tmp.append(c);
                    // Widths are measured one character at a time, so kerning between neighbours
                    // is ignored and a line can come out slightly narrower than a whole-string
                    // measurement.
                    remaining -= GameScreen.font.stringWidth(tmp.toString());
                    if (remaining >= 0) {
                        if (++i >= length) {
                            // Reaching the end of the text inside a line closes the last pair
                            // here; the outer loop then stops because i equals length.
                            breaks[count++] = i;
                            break;
                        }
                        c = text.charAt(i);
                        continue;
                    }
                    overflow = 1;
                }
                if (overflow != 0) {
                    // On overflow the break backs up to the last space after the line start; if
                    // there is none, the line is cut mid-word at the overflowing character.
                    int bt = i;
                    while (text.charAt(i) != ' ') {
                        i--;
                        // A line start is never crossed, so every line keeps at least its first
                        // character and wrapping always makes progress.
                        if (i <= breaks[count - 1]) {
                            i = bt;
                            break;
                        }
                    }
                    if (text.charAt(i) == ' ') {
                        // The space itself is dropped from both lines: it ends one substring and
                        // the next line starts after it.
                        i++;
                    }
                }
                breaks[count++] = i;
                // After a forced break the overflowing character begins the next line; after a '~'
                // or '|' marker the marker is skipped instead.
                if (overflow == 0) {
                    i++;
                }
                continue lines;
            }
            break;
        }
        // The result is trimmed so that its length is exactly twice the line count; callers step
        // through it in pairs.
        int[] result = new int[count];
        for (int slot = 0; slot < count; slot++) {
            result[slot] = breaks[slot];
        }
        return result;
    }

    public static void unlinkCard(int node) {
        // The node's value is cleared first, but its links are still read before they are
        // overwritten below.
        nodeLinks[node] = -9;
        // The previous link is dereferenced without a check, so this node must never be the first
        // in its chain; only the next link may be -9.
        nodeLinks[nodeLinks[node + 1] + 2] = nodeLinks[node + 2];
        if (nodeLinks[node + 2] != -9) {
            nodeLinks[nodeLinks[node + 2] + 1] = nodeLinks[node + 1];
        }
        // Both links are reset so the detached node cannot be walked back into a chain.
        nodeLinks[node + 1] = -9;
        nodeLinks[node + 2] = -9;
    }

    // A column's top card may go when another column shows a higher card of the same suit.
    public static boolean tryRemoveCard(int column, boolean apply) {
        int[] tops = new int[4];
        boolean removable = false;
        // An empty column can never give up a card and returns false without touching anything.
        if (columnStarts[column << 1] != 0) {
            tops[3] = -1;
            tops[2] = -1;
            tops[1] = -1;
            tops[0] = -1;
            // The top rank is read before the tops are swapped, so it always belongs to the
            // requested column.
            int topRank = nodeLinks[lastNodeOf(column << 1) << 1] & 0xf;
            for (int c = 0; c < 4; c++) {
                if (columnStarts[c << 1] != 0) {
                    tops[c] = nodeLinks[lastNodeOf(c << 1) << 1];
                }
            }
            // Swapping the requested column into slot 0 lets the loop below compare it against the
            // other three columns in any order.
            int swap = tops[column];
            tops[column] = tops[0];
            tops[0] = swap;
            int value = rankValue(tops[0] & 0xf);
            for (int k = 1; k <= 3; k++) {
                // The suit is the value shifted right by 4, and only cards of the same suit are
                // compared; empty columns stay at -1 and are skipped.
                if (tops[k] != -1 && (tops[0] >> 4 == tops[k] >> 4 && value < rankValue(tops[k] & 0xf))) {
                    removable = true;
                    break;
                }
            }
            // In mode 105 any non-empty top card with rank other than 0 may be removed even
            // without a legal match, at a cost of 100 points.
            if (apply && (removable || gameFlag == 105 && topRank != 0)) {
                removeTopCard(column);
                if (removable) {
                    bonus = 5;
                    points += bonus;
                    addScorePopup(2, 0, GameScreen.frameCount, 5, 27 + column * 54 - 4, 76 + columnStarts[column << 1] * 14 + 6);
                    addScorePopup(1, bonus, GameScreen.frameCount, 5, 150, 243);
                    // A legal removal doubles the penalty flags only when the previous removal was
                    // a penalty; otherwise the shift is by 0 and nothing changes.
                    penaltyFlags <<= penaltyFlags & 1;
                } else {
                    addScorePopup(1, -100, GameScreen.frameCount, 5, 150, 243);
                    bonus = -100;
                    points += bonus;
                    penaltyFlags |= 1;
                }
                // For a removal, lastMove holds only the column index, unlike the packed four-byte
                // record written by tryPlayCard.
                lastMove = 0 | column;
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
        int distance = MathUtil.abs((card & 0xf) - (target & 0xf));
        // Cards play when their ranks differ by one, and a distance of 12 lets the lowest and
        // highest ranks wrap around. For example, ranks 0 and 12 give |0 - 12| = 12.
        if (distance == 1 || distance == 12) {
            cardCounts[from + 1] = -1;
            chainHead = target;
            cardCounts[to] = card;
            moveScore = 0;
            bonus += bonusStep;
            // from is shifted left here, so from >> 1 recovers the column index; the first three
            // columns add 50 more points.
            if (from >> 1 <= 2) {
                moveScore += 50;
            }
            // bonus grows by bonusStep on each successful play, so a chain of plays scores more
            // and more.
            moveScore += bonus;
            points += moveScore;
            addScorePopup(1, moveScore, GameScreen.frameCount, 5, 150, 243);
            lastMove = 0;
            // The move is packed as card, target, source offset and destination offset, one byte
            // each from high to low, so each part must fit in 8 bits.
            lastMove = (card & 0xff) << 24 | (target & 0xff) << 16 | (from & 0xff) << 8 | to & 0xff;
            onCardPlayed(from);
            updateGameState();
        }
    }

    public static void drawBoard2(Graphics g) {
        // deckTop counts cards already used, so 52 - deckTop stacked backs are drawn, at two
        // pixels per step.
        int puff = 52 - deckTop;
        int ty = 0;
        int unfunk = 0;
        int idxg = 0;
        if (stage != 0 && stage != 7) {
            drawStatusBar(g);
        }
        if (stage == 0) {
            drawDialog(g, buttonImages[0], caption, 72, 116);
            return;
        }
        if (stage == 7) {
            drawPopups(g);
            // The result dialog appears only 12 frames after lastTick, so the final popups can
            // show first.
            if (GameScreen.frameCount - lastTick > 12) {
                drawDialog(g, buttonImages[dealState == 0 ? 2 : 1], caption, 72, 116);
                return;
            }
        }
        if (stage == 6) {
            puff += 2;
        }
        for (int n = 0; n < puff; n += 2) {
            drawSlot(g, 24 + n + 52 - puff, 28, 24, -9, 0);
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
                int pc = columnStarts[a + 1];
                // The card that is moving is left out of its column count, so it is drawn only
                // once, at its animated position.
                int cur = stage == 6 && chainHead <= idx || stage == 3 && chainHead == idx ? columnStarts[a] - 1 : columnStarts[a];
                // Columns taller than 13 cards overlap at 8 pixels instead of 14 so they stay on
                // screen.
                if (cur > 13) {
                    offs = 8;
                }
                while (e < cur) {
                    ty = offy + e * offs;
                    int ll = nodeLinks[pc << 1] >> 4;
                    if (cursorSlot2 == idx && e == columnStarts[a] - 1) {
                        // Bit 4 on the top card of the highlighted column draws the banner overlay
                        // in drawSlot.
                        ll |= 4;
                    }
                    drawSlot(g, colX, ty, 24, nodeLinks[pc << 1] & 0xf, ll);
                    e++;
                    pc = nodeLinks[(pc << 1) + 1];
                }
            } else {
                ty = offy;
            }
            if (cursor == idx) {
                unfunk = colX;
                idxg = ty;
            }
        }
        if (cursor != -1 && stage != 6 && stage != 3) {
            drawSelector(g, unfunk, idxg, true);
        }
        if (stage == 6) {
            int rc = lastNodeOf(chainHead << 1);
            int bm = nodeLinks[rc << 1] >> 4;
            if (!advanceWait()) {
                drawSlot(g, basePosX + offsetX, basePosY + offsetY, 24, nodeLinks[rc << 1] & 0xf, bm);
            } else {
                drawSlot(g, targetX, targetY, 24, nodeLinks[rc << 1] & 0xf, bm);
                // During the stage 6 deal the next column animates after each one lands; after the
                // fourth, chainHead just moves past 3 and stops.
                if (chainHead < 3) {
                    enterDialog(++chainHead);
                } else {
                    chainHead++;
                }
            }
        } else if (stage == 3) {
            int rc = lastNodeOf(chainHead << 1);
            int bm = nodeLinks[rc << 1] >> 4;
            if (!advanceWait()) {
                drawSlot(g, basePosX + offsetX, basePosY + offsetY, 24, nodeLinks[rc << 1] & 0xf, bm);
            } else {
                drawSlot(g, targetX, targetY, 24, nodeLinks[rc << 1] & 0xf, bm);
            }
        }
        if (stage != 3 && stage != 6) {
            drawPopups(g);
        }
    }

    // Blinking highlight around a target slot.
    public static void drawCursor(Graphics g, int x, int y) {
        g.setClip(x, y, 22, 30);
        // The highlight shows on two of every four-frame cycle, using frame bits 1 and 2.
        if ((GameScreen.frameCount & 7) >> 1 != 0) {
            g.drawImage(cardSprite, x, y, 0x10 | 4);
        }
    }

    public static void drawLabel(Graphics g, String str1, String str2, int x, int y, int w, int h) {
    }

    public static void drawSlot(Graphics g, int x, int y, int width, int rank, int flags) {
        g.setClip(0, 0, 240, 266);
        // A rank of -9 means an empty or face-down slot, and only the card back is drawn.
        if (rank != -9) {
            g.drawImage(cardboard, x - 1, y - 1, 0x10 | 4);
            if ((flags & 4) >> 2 == 1) {
                g.drawImage(bannerImage, x - 1, y - 1, 4 | 0x10);
            }
            if ((flags & 8) >> 3 == 1) {
                g.drawImage(cardSprite, x - 3, y - 3, 4 | 0x10);
            }
            int suit = flags & 3;
            // Ranks 10 and above also draw a 14-pixel picture taken from a strip indexed by rank -
            // 10.
            if (rank >= 10) {
                g.setClip(x + 1, y + 9, 14, 14);
                g.drawImage(backImage, x + 1 - 14 * (rank - 10), y + 9, 0x10 | 4);
            }
            g.setClip(x + 7, y + 1, 8, 8);
            g.drawImage(colorNumbers, x + 7 - 8 * suit, y + 1, 0x10 | 4);
            g.setClip(x + 1, y + 1, 7, 7);
            // Suits 0 and 1 use one rank glyph strip and suits 2 and 3 the other.
            g.drawImage(suit < 2 ? iconImage : blackNumbers, x + 1 - 7 * rank, y + 1, 0x10 | 4);
        } else {
            g.drawImage(cardBack2, x - 1, y - 1, 0x10 | 4);
        }
    }

    public static void drawScore(Graphics g) {
        drawStyledText(g, new StringBuffer().append(texts[30]).append((1200 - GameState.mode) / 10).toString(), 6, 6, 4 | 0x10, 0);
        drawLabel(g, texts[22], null, 5, 262, 235, 262);
    }

    public static void drawSelector(Graphics g, int row, int col, boolean cursor) {
        // Passing 0 for either coordinate keeps the stored cursor position, which lets drawGame
        // redraw the cursor where it was last set.
        if (row != 0 && col != 0) {
            cursorX = row + 0;
            // The pointer image is drawn 12 pixels below the given slot.
            cursorY = col + 12;
        }
        if (cursor) {
            g.setClip(0, 0, 240, 266);
            g.drawImage(cursorImage2, cursorX, cursorY, 0x10 | 4);
        }
    }

    public static void drawInfoText(Graphics g) {
        int[] cutText = wrapText(texts[55], 215, 0);
        for (int i = 0; i < cutText.length; i += 2) {
            drawStyledText(g, texts[55].substring(cutText[i], cutText[i + 1]), 120, 113 + i * 20, 0x10 | 1, 0);
        }
    }

    public static void drawFreeCells(Graphics g, int x, int y, int over, int space, int offs) {
        int ualt = soundLevel == 2 ? 12 : 2;
        int player = 24;
        g.setClip(0, 0, 240, 266);
        for (int i = 0; i < 4; i++) {
            g.setClip(0, 0, 240, 266);
            int colour = -9;
            if (stage == 2 && columnStarts[i + offs] != -(i + 1)) {
                colour = 0xbdbdbd;
            }
            drawSlotFrame(g, x + i * (space + 16), y, colour, 0);
            if (cardCounts[i] >= 0 && (stage != 3 || cursorSlot2 != -(i + 1))) {
                int card = cardCounts[i];
                int rank = card & 0xf;
                int flags = (card & 0x30) >> 4;
                if (-(i + 1) == cursorSlot2 && stage == 2) {
                    flags |= 8;
                }
                if (stage == 2 && columnStarts[i + ualt] != -(i + 1)) {
                    flags |= 4;
                }
                drawSlot(g, x + i * (space + 16), y, player, rank, flags);
            }
            if (cursor == -(i + 1)) {
                drawSelector(g, x + i * (space + 16), y, false);
            }
            if (stage == 2 && over == -(i + 1) && -(i + 1) != cursorSlot2) {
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
                drawDialog(g, buttonImages[0], caption, 72, 116);
            }
        } else if (stage == 0) {
            drawDialog(g, buttonImages[0], caption, 72, 116);
        } else if (stage == 7) {
            g.setClip(0, 0, 240, 266);
            drawDialog(g, buttonImages[dealState == 1 ? 1 : 2], caption, 72, 116);
        }
        if (stage == 3 && animFrames > 1) {
            drawMoveAnimation(g);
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
            // This first pass only measures the column height to decide whether it must be
            // compressed to fit the 266-pixel screen.
            for (; nodeLinks[node + 2] != -9 && nodeLinks[node] != -9; node = nodeLinks[node + 2]) {
                height += 12;
            }
            // 48 leaves room for the last card's full height below the stacked offsets.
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
            // The loop stops at the last linked node, so n is the bottom card, drawn here with its
            // highlight flags.
            if (nodeLinks[n] != -9 && (stage != 3 || stage == 3 && n != cursorSlot2)) {
                int rank = nodeLinks[n] & 0xf;
                int flags = (nodeLinks[n] & 0x30) >> 4;
                if (n == cursorSlot2) {
                    flags |= 8;
                }
                if (stage == 2 && columnStarts[col] != n) {
                    flags |= 4;
                }
                drawSlot(g, x + colX, y + offset, 24, rank, flags);
            }
            if (stage == 2 && over == n && n != cursorSlot2) {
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
        // The foundation nodes start at 156, the next offset after the 52 three-entry tableau
        // nodes; each foundation uses one node, three entries apart.
        int node = 156;
        for (int i4 = 0; i4 < 4; i4++) {
            g.setClip(0, 0, 240, 266);
            int c = -9;
            if (stage == 2 && columnStarts[i4 + 8] != node) {
                c = 0xbdbdbd;
            }
            drawSlotFrame(g, x + i4 * 28, y, c, 1);
            if (nodeLinks[node] != -9 && (stage != 3 || stage == 3 && node != cursorSlot2)) {
                int card = nodeLinks[node];
                int rank = card & 0xf;
                int flags = (card & 0x30) >> 4;
                if (node == cursorSlot2) {
                    flags |= 8;
                } else if (stage == 2) {
                    flags |= 4;
                }
                drawSlot(g, x + i4 * 28, y, j, rank, flags);
            }
            if (stage == 2 && over == node && node != cursorSlot2) {
                drawCursor(g, x + i4 * 28 - 3, y - 3);
            }
            if (cursor == node) {
                drawSelector(g, x + i4 * 28, y, false);
            }
            node += 3;
        }
    }

    public static void drawStatusBar(Graphics g) {
        String text = "" + points;
        if (soundLevel == 1) {
            g.setClip(100, 253, 5, 11);
            g.drawImage(backdrop, 100, 253, 0x10 | 4);
        } else {
            g.setClip(0, 0, 240, 266);
            g.drawImage(gridImage, 85, 265, 0x20 | 4);
        }
        drawDigits(g, text, 150, 256);
    }

    public static void drawMainMenu(Graphics g) {
        int y = 5;
        for (int c = 0; c < 3; c++) {
            int[] cutText = wrapText(texts[32 + c], 215, 0);
            for (int i = 0; i < cutText.length; i += 2) {
                // Only the two option lines below the title can be highlighted, so selection index
                // freeCells maps to text index freeCells + 1.
                if (c == freeCells + 1) {
                    g.setColor(backColor);
                    g.fillRect(3, y + 20, 233, 23);
                }
                drawStyledText(g, texts[32 + c].substring(cutText[i], cutText[i + 1]), c > 0 ? 12 : 120, c > 0 ? y + 20 : y,
                        0x10 | (c > 0 ? 4 : 1), 0);
                y += 20;
            }
        }
        drawLabel(g, texts[18], texts[19], 5, 262, 235, 262);
    }

    public static void drawLevelMenu(Graphics g) {
        int sp = pageIndex << 5;
        g.setColor(backColor);
        int selected = freeCells;
        if (freeCells > 7) {}
        g.fillRect(21, 28 + (selected + 0) * 23, 198, 23);
        g.setColor(0xffffff);
        for (int e = 0; e <= maxIndex; e++) {
            drawStyledText(g, texts[e + 0], 120, 30 + (e + 0) * 23, 0x10 | 1, 0);
        }
        drawLabel(g, texts[18], texts[19], 5, 262, 235, 262);
    }

    public static void drawPager(Graphics g) {
        drawLabel(g, texts[23], texts[18], 11, 262, 229, 262);
        drawStyledText(g, new StringBuffer().append("<    ").append(texts[cursorSlot]).append("    >").toString(), 120, 11, 17, 0);
        drawStyledText(g,
                new StringBuffer().append(pageIndex / 10 + 1).append("/").append(((animQueue.length >> 1) - 1) / 10 + 1).toString(),
                120, 261, 1 | 0x20, 0);
        drawPagedText(g, texts[cursorSlot + 9], cursorSlot + 9 == 17 ? 120 : 12, 32, cursorSlot + 9 == 17 ? 0x10 | 1 : 0x10 | 4);
    }

    public static void drawOptionsMenu(Graphics g) {
        int sdf = 1;
        int y = 0;
        int x = 0;
        int layout = maxIndex == 5 ? 0 : 1;
        g.setColor(backColor);
        // Hidden rows are left out of the highlight's position: rows 2 and 4 are never drawn, and
        // row 0 is hidden when firstPicked is 1.
        g.fillRect(x + 21,
                y + 30 + (freeCells + (freeCells > 2 ? -1 : 0) + (freeCells > 4 ? -1 : 0)) * 23 - (freeCells > 0 && firstPicked == 1 ? 23 : 0), 198, 23);
        drawLabel(g, texts[20], texts[19], 5, 262, 235, 262);
        for (int i2 = 0; i2 < 6; i2++) {
            if ((i2 != 0 || firstPicked != 1) && i2 != 2 && i2 != 4) {
                int height = i2;
                if (i2 > 0 && firstPicked == 1) {
                    height--;
                }
                if (i2 > 2) {
                    height--;
                }
                if (i2 > 4) {
                    height--;
                }
                g.setColor(i2 == freeCells ? 0xffff00 : 0xffffff);
                // Row 2 is skipped above, so the suffix chosen by flipFlag is never shown.
                drawStyledText(g, new StringBuffer().append(texts[24 + i2]).append(i2 == 2 ? texts[63 + (flipFlag ^ 1)] : "").toString(),
                        120, y + 30 + height * 23, 0x10 | 1, sdf);
            }
        }
    }
}
