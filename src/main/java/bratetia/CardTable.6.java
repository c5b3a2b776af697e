package bratetia;

import core.common.util.MathUtil;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotOpenException;

public class CardTable
{

    public static boolean compact;

    public static byte cursorRow;
    public static int points;
    public static int targetX;
    public static int targetY;
    public static int gameFlag;
    public static int basePosX;
    public static int basePosY;
    public static int screenId;
    public static int dx;
    public static int fadeStep;
    public static int dealCount;
    public static int cursor;
    public static int cardsFlipped;
    public static int bonus;
    public static int offsetX;
    public static int offsetY;
    public static int inputAction;
    public static int stage;
    public static int currentTick;
    public static int animFrame;
    public static int cursorSlot2;
    public static int[] nodeLinks;
    public static int[] cardCounts;
    public static int[] columnStarts;
    public static int headLinkIndex;
    public static int deckTop;
    public static int chainHead;
    public static int currentSlot;
    public static int flipFlag;
    public static int animFrames;
    public static int[] backupCells;
    public static int flagWord;
    public static int extraValue;
    public static int scratchValue;

    public static byte[] buffer;
    public static Image[] buttonImages;
    public static String[] texts;
    public static byte[] imageBytes;
    public static Image gridImage2;
    public static Image backgroundImage2;
    public static Image backdrop;
    public static Image[] buttonImages2;
    public static Image faceImage;
    public static Image cardSprite;
    public static int[] drawQueue;
    public static Image cardBack;
    public static Image cardBack2;
    public static Image[] frameImages;
    public static Image barkingFrame0;
    public static Image barkingFrame1;
    public static Image buttonImage;
    public static Image backgroundImage;
    public static int defaultChoice;
    public static Image[] rankImages;
    public static short[] cardWidths;
    public static int dataOffset;
    public static int lastTick;
    public static int[] encodedDeltas;
    public static int freeCells;
    public static boolean altRules;

    public static int[] bestTimes;
    public static int[] bestMoves;
    public static short cardHeight;
    public static int[] animQueue;
    public static int bonusPoints;
    public static String caption;
    public static int bonusScore;
    public static int[] deckCards;
    public static int sequenceStep;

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
                // Column i's run starts after the runs of columns 1..i-1, which take i*(i-1)/2
                // triples in total, placed after the first 24 cells. Example: i=3 gives
                // (3*2/2)*3+24 = 33.
                nodeLinks[3*i+2] = (count * (count-1)/2) * 3 + 3 * 8;
                // Only the column whose second cell holds 24 is shortened by one: i=7 would give 7
                // hidden cards, so it gets 6, which keeps the deal at 52 cards.
                int bound = nodeLinks[3*i+1] == 3 * 8 ? nodeLinks[3*i+1] - 1 : nodeLinks[3*i+1];
                int current = nodeLinks[3*i+2];

                for (j = 1; j <= bound; ++j) {
                    nodeLinks[current+0] = deck[i1] + (deck[i1] / 13) * 3;
                    // The first card under a column points back to that column's head triple at
                    // 3*i; each later card points back to the previous triple.
                    nodeLinks[current+1] = j == 1 ? 3 * i : current - 3;
                    nodeLinks[current+2] = j == bound ? -9 : current+3;

                    current += 3;
                    ++i1;
                }
            }
        }

        // Cells 156 to 176 are cleared three at a time, so the loop runs seven times and ends with
        // i at 177, the size of nodeLinks.
        for(i = 156; i <= 174; ) {
            nodeLinks[i+0] = -9;
            i++;

            nodeLinks[i+0] = -9;
            i++;

            nodeLinks[i+0] = -9;
            i++;
        }

        // Negative counts from -1 to -4 mark the four foundation piles as empty; cursorSlot2
        // values -1 to -4 index this array through -cursorSlot2-1.
        cardCounts[0] = -1;
        cardCounts[1] = -2;
        cardCounts[2] = -3;
        cardCounts[3] = -4;

        // Deal mode 1 starts the score at -52, so each card moved out of the deal pays back one
        // point.
        points = dealCount == 1 ? -52 : 0;

        currentTick = 3 * 7;
        deckTop = -9;

        headLinkIndex = -9;
        animFrame = 3 * 8;
    }

    public static void saveSnapshot()
    {
        // flagWord set to 1 marks that a snapshot exists; the restore methods act only while it is
        // not 0.
        flagWord = 1;

        if(dealCount == 2)
        {
            // Mode 2 keeps the first 168 link cells, then the four pile counts, and the cursor,
            // points and bonus in the last three backup cells. restoreSnapshot reads back the same
            // layout.
            System.arraycopy(nodeLinks, 0, backupCells, 0, 3 * 7 * 8);
            System.arraycopy(cardCounts, 0, backupCells, 3 * 7 * 8, cardCounts.length);

            backupCells[backupCells.length - 3] = cursorSlot2 == -9 ? cursor : cursorSlot2;
            backupCells[backupCells.length - 2] = points;
            backupCells[backupCells.length - 1] = bonusPoints;
        }
        else
        {
            // The other modes copy all 177 cells and use fixed slots 181 to 187;
            // restoreFullSnapshot reads them back from the same positions.
            System.arraycopy(nodeLinks, 0, backupCells, 0, 177);
            System.arraycopy(cardCounts, 0, backupCells, 177, cardCounts.length);

            backupCells[181] = currentTick;
            backupCells[182] = deckTop;
            backupCells[183] = headLinkIndex;
            backupCells[184] = animFrame;

            backupCells[185] = stage == 2 ? cursorSlot2 : cursor;
            backupCells[186] = points;

            backupCells[187] = altRules ? bonusPoints : 0;
        }

        // This doubles cursorRow only when its low bit is set, shifting 1 to 2; the restores then
        // keep only bit 2 with cursorRow &= 2.
        cursorRow <<= cursorRow & 1;
    }

    public static int readInt(byte[] data, int i)
    {
        // Reads four bytes as a big-endian int; the & 255 masks stop sign extension of each byte.
        // Needs i+3 to be inside data.
        return ((data[i] & 255) << 24) + ((data[i+1] & 255) << 16) + ((data[i+2] & 255) << 8) + ((data[i+3] & 255) * 1);
    }

    public static void advanceCursor()
    {
        // Deal mode 0 turns three cards per step, every other mode turns one.
        int step = dealCount == 0 ? 3 : 1;

        headLinkIndex = deckTop;
        deckTop = currentTick;

        // When the stock is empty, it restarts from the stock head at 21, and animFrame is set
        // again from the length of that chain.
        if(currentTick == -9)
        {
            currentTick = nodeLinks[3 * 7] == -9 ? -9 : 3 * 7;

            animFrame = countChain(3 * 7);
        }
        else
        {
            for(int k = 0; k < step; ++k)
            {
                // The loop stops early when the chain ends, so fewer than step cards may turn.
                if(currentTick == -9) break;

                if(nodeLinks[currentTick] == -9) break;

                currentTick = nodeLinks[currentTick+2];
                animFrame--;
            }
        }

        // When the cursor sits on the stock, it moves to the last shown card before currentTick,
        // or to the first column when nothing has been turned.
        if(normalizeIndex(cursor) == 3 * 7)
            if(deckTop != -9)
            {
                int i1;
                i1 = deckTop;

                while (nodeLinks[i1+2] != currentTick && nodeLinks[i1+2] != -9)
                    i1 = nodeLinks[i1+2];

                cursor = i1;
            }
            else
                cursor = resolveRoot(0);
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

        // The references are cleared before System.gc() so that the memory can be reclaimed in
        // this pass.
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
        cardBack2 = null;
        System.gc();

        try
        {
            // A load failure is ignored, so cardBack2 stays null and drawFrame must not be reached
            // with i == 4 in that case.
            cardBack2 = Image.createImage("/res/cardback" + index + ".png");
        }
        catch(Exception ex) {}
    }

    public static void decrementPile(int index)
    {
        final int i = index * 2;
        columnStarts[i]--;

        // When a pile count drops below zero it is held at 0, and its paired entry is set to -1.
        if(columnStarts[i] < 0)
        {
            columnStarts[i] = 0;
            columnStarts[i + 1] = -1;
        }
    }

    public static void drawPopups(Graphics graphics)
    {
        if(drawQueue == null) return;

        // drawQueue holds eight six-int records: type, value, current frame, last frame, x, y.
        // Type 1 draws a signed number and type 2 draws the two frames.
        for(int i = 0; i < 8 * 6; i += 6)
        {
            if(drawQueue[i] == 1)
            {
                String text = "" + drawQueue[i + 1];
                // Only positive values get a plus sign; negative values already carry their minus
                // sign from the conversion.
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
        // The low four bits hold the rank and bits 4 and 5 the suit, matching the encoding used in
        // initBoard.
        int i1 = nodeLinks[cursorSlot2] & 15;
        int j1 = (nodeLinks[cursorSlot2] & 48) >> 4;

        drawSlot(graphics, basePosX + offsetX, basePosY + offsetY, 24, i1, j1);
    }

    public static void drawDialog(Graphics graphics, Image image, String s, int i, int j)
    {
        if(tickAnimation())
        {
            graphics.drawImage(image, 15*2, screenId == 2 ? 192 : 182, Graphics.TOP | Graphics.LEFT);
            graphics.drawImage(cardBack, 31*2+1, screenId == 2 ? 50 * 2 : 55, Graphics.TOP | Graphics.LEFT);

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
        // frameImages.
        int i = animFrames / dx;

        graphics.setClip(0, 0, 240, 266);

        if(i == 4)
            graphics.drawImage(cardBack2, basePosX, basePosY, Graphics.TOP | Graphics.LEFT);
        else
            graphics.drawImage(frameImages[i], basePosX, basePosY, Graphics.TOP | Graphics.LEFT);
    }

    public static void drawSelection(Graphics graphics)
    {
        // Values -1 to -4 select a foundation pile. The card under its top card, rank-1, is drawn
        // at the old position so the pile does not look empty while moving.
        if(cursorSlot2 >= -4 && cursorSlot2 <= -1)
        {
            int i1 = cardCounts[-cursorSlot2 - 1] & 15;
            int j1 = (cardCounts[-cursorSlot2 - 1] & 48) >> 4;

            if(i1 - 1 >= 0)
                drawSlot(graphics, basePosX, basePosY, 24, i1 - 1, j1);

            drawSlot(graphics, basePosX + offsetX, basePosY + offsetY, 24, i1, j1);
        }
        else
        {
            // When dragging from the stock, the card that will be exposed is drawn in place; the
            // stock head at 21 is skipped.
            if(cursorSlot2 == deckTop && nodeLinks[deckTop + 1] != -9 && deckTop != 3 * 7)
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
                    // Each card of a dragged run is drawn 12 pixels below the one above it.
                    y += (2 * (24 / 4));
                }
            }
            else {
                int i1 = nodeLinks[cursorSlot2] & 15;
                int j1 = (nodeLinks[cursorSlot2] & 48) >> 4;

                drawSlot(graphics, basePosX + offsetX, basePosY + offsetY, 24, i1, j1);
            }
        }
    }

    public static void restartGame()
    {
        if(dealCount == 3)
        {
            points = 0;
            bonus = 0;
        }

        saveRecord();
        setScreen(3, dealCount);
    }

    public static void saveHighScores()
    {
        // The layout is five best times (20 bytes), five best move counts (20 bytes) and five
        // shorts (10 bytes), 50 bytes in all, kept in record 7.
        byte[] args = new byte[50];

        for(int i = 0; i < 5; i++)
        {
            writeInt(args, i * 4, bestTimes[i]);
            writeInt(args, 4*5 + i * 4, bestMoves[i]);
            writeShort(args, 4*5+4*5 + i * 2, cardWidths[i]);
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
        switch(dealCount)
        {
            case 0:
            case 1:
                count = 7;
                add = 4;

            case 2:
                // The size is the triples, four pile bytes, the optional state, then two ints.
                // Example for mode 0: 59*3+4+4+8 = 193.
                args = new byte[(52 + count) * 3 + 4 + add + 8];

                for(i = 0; i < (52 + count) * 3; i++)
                {
                    args[i] = (byte) ((nodeLinks[i] + 10) & 0xff);
                }

                for(int j = 0; j < 4; ++j, ++i)
                {
                    args[i] = (byte) ((cardCounts[j] + 10) & 0xff);
                }

                if (dealCount != 2)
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

        // This skips past the int written last, so bonusScore lands in the final four bytes. For
        // the default case args stays null.
        i += 4;
        writeInt(args, i, bonusScore);

        try
        {
            // Each deal mode writes to its own record, numbered dealCount+1.
            BrateTiaMIDlet.recordStore.setRecord(dealCount + 1, args, 0, args.length);
        }
        catch(RecordStoreFullException ex) {}
        catch(RecordStoreException ex) {}

        args = null;
        System.gc();
    }

    public static void saveSettings()
    {
        byte[] args = {0};

        // Bit 1 holds flipFlag and bit 0 is always 0.
        args[0] = (byte)(flipFlag & 1);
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
        // Piles deeper than 13 cards use an 8-pixel step instead of 14 so they fit on the screen.
        int step = columnStarts[(pile * 2)] > 13 ? 8 : 14;

        targetX = 27 + pile * 54;
        targetY = top + (columnStarts[(pile * 2)] - 1) * step;
    }

    public static void buildStacks()
    {
        columnStarts = new int[16];
        int savedCursor = cursor;
        int index = 0;


        // The first eight entries come from the roots of the column heads at 0, 3, ..., 21, the
        // next four from the cells 156 to 165, and the last four from the foundations.
        for(int k = 0; k <= 3*7; k++, k++, k++, index++)
        {
            int root = resolveRoot(k);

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
                // canMoveTo reads cursor, so each candidate is put there in turn and the saved
                // cursor is put back afterwards.
                cursor = root;

                if(cursorSlot2 == cursor || canMoveTo(false) != 0)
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

                if(cursorSlot2 == k || canMoveTo(false) != 0)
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

    public static void computeStepSize(int dx_finalAim)
    {
        int dxx = targetX - basePosX;
        int dyy = targetY - basePosY;

        if(MathUtil.abs(dxx) > MathUtil.abs(dyy))
        {
            // The larger axis moves half of dx_finalAim per frame, and the step count comes from
            // it. The smaller axis gets the distance divided by that count. Example: distance 100
            // with an aim of 8 moves 4 per frame over 25 frames.
            offsetX = dx = dxx > 0 ? dx_finalAim >> 1 : -dx_finalAim >> 1;

            // A step of zero is raised to one to avoid a division by zero below.
            if(dx == 0)
                dx++;

            // At least one frame is used even when the distance is shorter than a step.
            animFrames = (targetX - basePosX) / dx == 0? 1 : (targetX - basePosX) / dx;

            offsetY = fadeStep = (targetY - basePosY) / animFrames;
        }
        else if(MathUtil.abs(dxx) < MathUtil.abs(dyy))
        {
            offsetY = fadeStep = dyy > 0 ? dx_finalAim >> 1 : -dx_finalAim >> 1;

            if(fadeStep == 0)
                fadeStep++;

            animFrames = (targetY - basePosY) / fadeStep == 0 ? 1 : (targetY - basePosY) / fadeStep;

            offsetX = dx = (targetX - basePosX) / animFrames;
        }
        else
        {
            offsetX = dx = dxx > 0 ? dx_finalAim >> 1 : -dx_finalAim >> 1;
            offsetY = fadeStep = dyy > 0 ? dx_finalAim >> 1 : -dx_finalAim >> 1;

            if(fadeStep == 0) fadeStep++;

            animFrames = (targetY - basePosY) / fadeStep == 0 ? 1 : (targetY - basePosY) / fadeStep;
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

        // Each piece runs up to a delimiter and the last piece takes the rest. The first piece
        // begins at 0, not at start, because count2 starts at 0.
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
        int action = freeCells;
        boolean k = false;

        // In compact layout the entries above 2 move down by one. Entry 2 becomes the exit action,
        // and k marks that case for entry 4.
        if(compact)
            if(freeCells > 2)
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
                buttonImages2[compact ? 2 : 1] = rankImages[flipFlag];

                buttonImages2[compact ? 7 : 5] = rankImages[flipFlag + 2];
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

    public static void undoMove()
    {
        if(flagWord != -1 && gameFlag == 0)
        {
            // The top two bits select the kind of undo. -2 is a stack move with source and target
            // in the two low bytes.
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
                        // Taking back a single card of rank 0 from a pile also takes back its 25
                        // points.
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
            // An unsigned shift gives 0 or 1, so only the sign bit selects the case.
            switch(flagWord >>> 31)
            {
                case 0:
                    // The byte fields of flagWord hold the pile indices and counts to restore.
                    cardCounts[flagWord & 255] = (flagWord >> 16) & 255;
                    cardCounts[((flagWord >> 8) & 255) + 1] = 0;
                    cardCounts[(flagWord >> 8) & 255] = (flagWord >> 24) & 255;

                    cardsFlipped -= bonus;

                    points -= gameFlag;

                    rebuildDeck();

                    break;
                case 1:
                    deckTop--;

                    // deckTop is never lowered below 28.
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
            // The intro screen ends after 40 frames or on any input.
            if(Mainmenu.frameCount - lastTick >= 40 || inputAction != -9)
            {
                stage = -9;
                Mainmenu.removeCommands();
                ((Displayable) BrateTiaMIDlet.canvas).addCommand(Mainmenu.cmdConfirm);
                ((Displayable) BrateTiaMIDlet.canvas).addCommand(Mainmenu.cmdMenuRight);
                releaseImageData(backgroundImage2);
                animQueue = null;
                caption = null;
            }

            return;
        }


        if(stage == 7)
        {
            // The end screen closes after 52 frames, on input 102 at once, or on any other input
            // after 12 frames.
            if(Mainmenu.frameCount - lastTick >= 52 || inputAction == 102 || inputAction != -9 && Mainmenu.frameCount - lastTick >= 12)
                setScreen(7, 1);

            return;
        }

        if(deckTop >= 52 && stage == -9 && gameFlag == 0)
        {
            // The game is won when each of the four piles holds exactly one card and that card has
            // rank 0.
            if(columnStarts[0] == 1 && columnStarts[2] == 1 && columnStarts[4] == 1 && columnStarts[6] == 1 &&
                    (nodeLinks[columnStarts[1] << 1] & 15) == 0 && (nodeLinks[columnStarts[3] << 1] & 15) == 0 && (nodeLinks[columnStarts[5] << 1] & 15) == 0 && (nodeLinks[columnStarts[7] << 1] & 15) == 0)
            {
                gameFlag = 1;

                // Winning adds 1000 points, or 500 when cursorRow is not zero.
                points += cursorRow != 0 ? 500 : 1000;

                queueDraw(1, cursorRow != 0 ? 500 : 1000, Mainmenu.frameCount, 5, 150, 233);
                setMenuState(7, 1);
                sleepMillis(10);
                // Moving lastTick back 12 frames lets the end screen accept input at once.
                lastTick -= 12;
                return;
            }

            // The game is lost when no pile is empty and none of the four can select a card.
            if(columnStarts[0] != 0 && columnStarts[2] != 0 && columnStarts[4] != 0 && columnStarts[6] != 0 &&
                    !trySelectCard(0, false) && !trySelectCard(1, false) && !trySelectCard(2, false) && !trySelectCard(3, false))
            {
                setMenuState(7, 0);
                sleepMillis(10);
                return;
            }

        }

        // Input is handled only in the play stage and only when an action is pending.
        if(inputAction == -9 || stage != -9)
        {
            return;
        }

        if(inputAction == 104)
        {
            openRecordStore();
            cursorSlot2 = -1;
            cursor = 0;
        }
        else if(inputAction == 101 || inputAction == 105 || inputAction == 103)
        {
            if (cursor != -1)
            {

                if (cursorSlot2 == -1)
                {
                    if(columnStarts[cursor << 1] > 0 && !trySelectCard(cursor, true))
                    {
                        cursorSlot2 = cursor;
                    }
                }
                else
                {
                    if (columnStarts[cursor << 1] == 0)
                    {
                        moveStack(cursorSlot2, cursor);
                    }

                    cursorSlot2 = -1;
                }

            }
            else if (inputAction != 105)
            {
                openRecordStore();
                cursorSlot2 = -1;

                if (cursor == -1 && deckTop >= 52)
                    cursor = currentSlot;
            }
        }
        else if(inputAction == 106)
        {
            undoMove();
            cursorSlot2 = -1;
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

            cursorSlot2 = -1;
        }
        else if(inputAction == 2 || inputAction == 5)
        {
            int i1 = cursorSlot2 == -1 ? cursor : cursorSlot2;

            // Steps one column left or right, wrapping over the four columns.
            final int inc = (inputAction << 1) & 3 ^ 3;

            // The loop looks for the next pile that is empty while a card is held, or not empty
            // otherwise. It stops when it comes back to the starting pile.
            do
            {
                cursor = (cursor + inc) & 3;
            }
            while(((cursorSlot2 != -1) ^ (columnStarts[cursor << 1] <= 0)) && i1 != cursor);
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
                // Each popup rises 5 pixels per frame until its last frame and is then cleared.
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

}
