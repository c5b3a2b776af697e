package bratetia;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class CardTable {
    public static Image[] buttonImages;
    public static Image cardBack2;
    public static int freeCells, deckTop;
    public static int menuSelection;
    public static  int defaultChoice;
    public static Image backgroundImage2;
    public static int[] nodeLinks;
    public static final int[] cardOrder;
    public static int[] cardCounts;


    public static int stage;
    public static int currentSlot;
    public static Image frameImage;
    public static Image gridImage2;
    public static Image butterImage;
    public static int[] columnStarts;
    public static Image[] tileImages;
    public static Image[] backgrounds;
    public static Image cursorImage;
    public static Image faceImage;
    public static Image digitImage;
    public static Image arrowImage;
    public static int arrowSide;
    public static Image[] buttonImages2;
    public static Image bannerImage;
    public static boolean compact;
    public static int bgColor;
    public static Image backdrop;
    public static int cursorSlot2;
    public static short cardHeight;
    public static int chainHead, cursor, headLinkIndex;
    public static int basePosX, basePosY, offsetX, offsetY, targetX, targetY;
    public static int lastTick, pageIndex, screenId, animFrame, flipFlag, maxCursor;
    public static int currentTick;
    public static int maxIndex, gameFlag;
    public static String[] texts;
    public static String caption;
    public static int[] animQueue;


    public static boolean loaded;


    public static void drawSlotColumn(Graphics g,  int x, int y, int dragSlotIdx)
    {
        for (int  colIdx = 0; colIdx < 7; colIdx++) {
            int idx;
            idx = colIdx * 3;
            // Columns are nodes of three ints in nodeLinks: value at idx, face-down count at idx +
            // 1, link at idx + 2; column c starts at node c*3.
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
                d=12434877;

            drawSlotFrame(g, (x + colOffset),(y + y2), d, 1);

            if (len > 0) {
                // The first len - 1 face-down nodes are drawn as backs; the last one is handled
                // below because it may be the end of the chain.
                for (int zz=0; zz<len-1;zz++) {
                    drawSlot(g, (x + colOffset),(y + y2), 24, -9, -9);
                    idx = nodeLinks[(idx + 2)];
                    y2 += spacing;
                }

                // A column made only of face-down nodes ends here; stage 5 leaves its last back
                // undrawn.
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
                // Bits 0-3 of a node value are the index passed as the face argument and bits 4-5
                // the kind; -9 in the value slot marks an empty node, and -9 in the link slot (idx
                // + 2) ends the chain.
                int xi = nodeLinks[idx]&0xF;

                int j;
                j= ((nodeLinks[idx]&48)>>4);

                if (stage==3) {
                    if (idx==chainHead)
                        break;
                }

                drawSlot(g, (x + colOffset),(y + y2), 24, xi, j);
                idx = nodeLinks[(idx + 2)];

                // When squashed, only the first face-up step gets full card height; every later
                // one overlaps at the 6-pixel spacing so the column stays above y = 266.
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
                if (!(idx==chainHead&&cursorSlot2!=chainHead)) {

                    int xi = nodeLinks[idx]&0xF;

                    int j;

                    j= ((nodeLinks[idx]&48)>>4);

                    // Bit 8 in the kind argument marks the selected node and bit 4 marks a node
                    // other than the one stored in columnStarts during stage 2.
                    if (idx==cursorSlot2)
                        j|=8;

                    if (columnStarts[colIdx+6]!=idx&&stage==2)
                        j|=4;

                    // In stage 3 the selected node is drawn by drawSelection instead, so it is
                    // left out here.
                    if (stage==3&&idx==cursorSlot2)
                        continue;

                    drawSlot(g, (x + colOffset),(y + y2), 24, xi, j);

                }

            if (stage==2&&dragSlotIdx==idx) {
                if (idx!=cursorSlot2)
                    drawCursor(g, (x + colOffset-3),(y + y2-3));
            }
            if (idx==cursor)
                drawSelector(g, (x + colOffset),(y + y2), false);
        }
    }
    public static void drawMenu(Graphics g)
    {
        // The selected top entry jiggles by frameCount & 3, so the side images shift by 0 to 3
        // pixels.
        int plc=menuSelection==0?(GameScreen.frameCount&3):0;
        int jk= plc;
        int offsetNegative = 0;
        int offsetPositive = 0;


        int li= compact?30-10:30;
        int rc = compact ? 5:4;


        g.setClip(0, 0, 240, 266);
        g.drawImage(frameImage, 0, 0, 4 | 16);
        g.drawImage(butterImage, 73, 114, 4 | 16);
        g.setColor(menuSelection==0?666515:16777215);
        g.drawString(texts[1+defaultChoice], 120, 120, 17);
        g.setClip(0, 0, 240, 266);


        for (int row= 1; row<rc+1; row++) {
            // Row 2 is never drawn, so the row==2 text on the next line is never appended and
            // later rows move up by one line.
            if(row==2) continue;

            g.setColor(menuSelection==row?666515:16777215);
            g.drawString((texts[59+row-1]) + (row==2?texts[63+(1^flipFlag)]:""), 120, 131+li*(row+(row>2 ? -1:0)+0), 17);

        }

        // A nonzero lastTick slides one side image and is moved one step toward zero on each
        // frame.
        if (lastTick>0) {
            offsetPositive= --lastTick;
            jk=0;
        }
        else if (lastTick<0) {
            offsetNegative= ++lastTick;
            plc=0;
        }
        g.drawImage(backgrounds[0], 60-plc+offsetNegative, 117, 4|16);
        g.drawImage(backgrounds[1], 167+jk+offsetPositive, 117, 4|16);
    }
    public static void drawBorder(Graphics g)
    {
        g.setColor(16777215);
        g.drawRect(1, 1, 237, 263);
        g.drawRect(2, 2, 235, 261);
    }
    public static void drawBackground(Graphics g)
    {
        if(backgroundImage2!=null) g.drawImage(backgroundImage2, 0, 0, 4|16);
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
        if (suit_color==12434877)
        {
            g.drawImage(bannerImage, x - 1, y - 1, 4 | 16);
            if (cardType==0)
                g.drawImage(faceImage, (x - 1), (y + 0), 4 | 16);
        }
        else
        {
            if (cardType==0)
            {
                g.drawImage(gridImage2, (x - 1), (y - 1), 4 | 16);
                g.drawImage(faceImage, (x - 1), (y + 0), 4 | 16);
            }
            else
                g.drawImage(cursorImage, (x - 1), (y - 1), 4 | 16);
        }

    }



    public static void drawScrollMarkers(Graphics g,  int y, int arrowOffset, int cursorPos, int itemCount)
    {
        int displacement = 0, animJitter=GameScreen.frameCount&3;
        g.setColor(16777215);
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
        int itemCount = animQueue.length>>1;
        String itemText = GameState.appName;
        boolean hasNext = true;

        // Example with 23 lines and pageIndex 10: this shows "2/3".
        drawStyledText(g, new StringBuffer().append(pageIndex / 10 + 1).append("/").append((itemCount-1)/10 + 1).toString(), 120, 261, 1 | 0x20, 0);

        if (pageIndex / 10 + 1 == (itemCount-1)/10 + 1)
            hasNext = false;
        drawPagedText(g, itemText, 12,32,4|16);
        drawLabel(g,  texts[21],  hasNext ? texts[23] : (String) null, 5, 262, 235, 262);
    }

    // draws the digits right-aligned at x; a leading '-' or '+' is taken from the sign image
    public static void drawDigits(Graphics g,  String text, int x, int y)
    {

        int j = text.length() - 1;
        int i;

        // Index 0 is left for the block below, which may hold a sign instead of a digit.
        for (i = j; i > 0; i--) {
            int q = x - (j - i) * 6;
            g.setClip(q, y, 5, 7);
            // digitImage is a strip of 5-pixel glyphs for '0' to '9'; shifting it left by digit*5
            // under a 5x7 clip shows one digit.
            g.drawImage(digitImage, q - ((int) text.charAt(i) - 48) * 5, y, 4 | 16);
        }

        {
            int q = x - (j - i) * 6;
            g.setClip(q, y, 5, 7);
            // 45 is '-' and 43 is '+'; both are cut from the backdrop image.
            if (text.charAt(i) == 45) {
                g.drawImage(backdrop, q - 5, y - 2, 4 | 16);
            } else if (text.charAt(i) == 43) {
                g.drawImage(backdrop, q - 9, y - 1, 4 | 16);
            } else {
                g.drawImage(digitImage, q - ((int) text.charAt(i) - 48) * 5, y,
                        4 | 16);
            }
        }

        g.setClip(0, 0, 240, 266);
    }
    public static void drawSlotStrip(Graphics g,  int x, int y)
    {
        int val1 = -9, cardSize=24,nn;
        g.setClip(0, 0, 240, 266);
        if (currentTick!=-9&&nodeLinks[currentTick]!=-9)
            for (int a = 0, b = (animFrame - 1)/8; a <= b; a++)
                drawSlot(g, (x + (a<<1)),y, cardSize, -9, -9);
        else
        {
            drawSlotFrame(g, x,y, -9, 1);
            {
                if (arrowSide==1)
                {
                    g.setClip(x+0, y+5, 15, 13);
                    g.drawImage(arrowImage, (x+0), (y+5), 4 | 16);
                }
                else
                {
                    g.setClip(x+0, y+5, 15, 13);
                    g.drawImage(arrowImage, (x-15+0), (y+5), 4 | 16);
                }
            }
        }

        // The strip shows 3 cards when arrowSide is 0 and 1 card otherwise.
        int card_size = 0 + (arrowSide == 0 ? 2 : 0) + 1;

        if (cursor==-5)
            if (columnStarts[0]!=-9)
                drawSelector(g, x,y, false);


        int index = (stage==6?headLinkIndex:deckTop);
        if (index!=-9&&nodeLinks[index]!=-9)
        {

            int i35 = 0;
            {
                if (stage==6)
                {
                    while (true) {
                        if (i35 >= card_size || index == -9 || index == deckTop || !(nodeLinks[(index + 2)]!=-9))
                            break;
                        drawSlot(g, (x + 31+i35*10),y, cardSize, (nodeLinks[index]&0xF), ((nodeLinks[index]&48)>>4));
                        index = nodeLinks[(index + 2)];
                        ++i35;
                    }
                }
                else
                {
                    while (true) {
                        // Stops one card early so the last card can be drawn below with its
                        // selection marks, and never walks onto currentTick.
                        if (i35 >= card_size - 1 || !(nodeLinks[(index + 2)]!=-9) || !(nodeLinks[(index + 2)]!=currentTick))
                            break;
                        int i = nodeLinks[index]&0xF;
                        {
                            int j = ((nodeLinks[index]&48)>>4);
                            if (stage==2&&columnStarts[1]!=index)
                                j|=4;
                            drawSlot(g, (x + 31+i35*10), y, cardSize, i, j);
                        }

                        index= nodeLinks[(index+2)];
                        ++i35;
                    }
                }

            }

            if (stage!=6)
            {
                int i = nodeLinks[index]&0xF;
                int j = ((nodeLinks[index]&48)>>4);

                if (!(stage==3&&cursorSlot2==index))
                {
                    if (index==cursorSlot2)
                        j|=8;
                    if (stage==2&&columnStarts[1]!=index)
                        j|=4;
                    drawSlot(g, (x + 31+i35*10), y, cardSize, i, j);
                    if (index==cursor)
                        drawSelector(g, (x + 31+i35*10), y, false);
                }
            }
        }


        if (stage==6)
        {
            int j = deckTop;
            if (j!=-9)
            {
                for (int i35 = 0; i35 < card_size; i35++, j = nodeLinks[(j + 2)])
                {
                    if (j==currentTick||j==-9)
                        break;

                    int i = nodeLinks[j]&0xF;
                    int k = ((nodeLinks[j]&48)>>4);

                    // During the stage 6 animation the cards left behind are redrawn at their old
                    // spots until the moving card has passed them.
                    if (basePosX + offsetX>=(x) + 31&&i35==0)
                        drawSlot(g, ((x) + 31),(basePosY), 24, i, k);
                    else if (basePosX + offsetX>=(x) + 31 + 10&&i35==1)
                        drawSlot(g, ((x) + 31 + 10),(basePosY), 24, i, k);
                    drawSlot(g, (basePosX + offsetX),(basePosY), 24, i, k);
                }
                nn = (basePosX + offsetX);
                drawSelector(g, nn, basePosY, false);
            }
        }

    }


    public static void drawPanel(Graphics g)
    {
        if (stage!=7&&stage!=0)
        {
            drawFreeCells(g, 112,24, freeCells, 13, 2);
            drawSlotStrip(g, 25,24);
            drawSlotColumn(g,  25, 67, freeCells);

            if (stage==1||stage==2||stage==6)
                drawSelector(g, 0, 0, true);
            if (stage==8)
            {
                g.setClip(0, 0, 240, 266);
                drawDialog(g, buttonImages[0], caption, 72, 116);
            }
        }
        else if (stage==0)
        {
            g.setClip(0, 0, 240, 266);
            drawDialog(g, buttonImages[0], caption, 72, 116);
        }
        else if (stage==7)
        {
            g.setClip(0, 0, 240, 266);
            drawDialog(g, buttonImages[freeCells==1?1:2], caption, 72, 116);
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
                    // Each bit from 8 up also toggles the matching bit of cardHeight as a side
                    // effect of drawing.
                    cardHeight ^= 1 << j;
                    w=240;
                    h=34;
                    x=0;
                    y=25;
                } else {
                    w=28;
                    h=207;
                    // Bits 0-7 are columns 28 pixels wide starting at x = 13; bit 3, for example,
                    // fills from x = 97.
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
            g.drawImage(tileImages[0], 0,0,0x10|0x4);

        }
        else if (backgroundImage2!=null)
            g.drawImage(backgroundImage2, 0,0, 4|16);

        else
        {
            g.setColor(bgColor);
            g.fillRect(0, 0, 240, 266);
        }

        g.setColor(16777215);
        if (stage==0||stage==7)
            return;

    }


    public static void drawPagedText(Graphics g, String text, int x, int y, int anchor)
    {
        int index = pageIndex, j=0 , n=10;
        // animQueue holds [start, end) pairs into the text, one pair per line; at most 10 lines
        // from pageIndex are drawn.
        while (j < n&&index<=((animQueue.length)>>1)-1)
        {
            int off1 = animQueue[(index<<1)];
            int off2 = animQueue[(index<<1)+1];
            String pageText = text.substring((off1), (off2));
            drawStyledText(g, pageText, x, y + j*20, anchor, 0);

            j++;
            index++;
        }
        int pageNumber = pageIndex/10 + 1;
        int pageCount = ((animQueue.length>>1)-1)/10 + 1;

    }
    public static void drawLines(Graphics g, String text, int x, int y, int anchor)
    {
        // Starts half the block height above y, so the lines are centred on y.
        int drawY = y - 20*((animQueue.length)>>2), lineHeight = 20;

        g.setColor(0);
        for (int j=0;j<animQueue.length; j+=2)
            drawStyledText(g, text.substring((animQueue[j]), (animQueue[(j+1)])), x, drawY + ((j>>1)) * lineHeight+0, anchor, 0);
    }




    public static void drawBoard(Graphics g)
    {

        if (stage!=0&&stage!=7)
            drawStatusBar(g);
        if (stage==0)
        {
            drawDialog(g, buttonImages[0], caption, 72, 116);
            return;
        }
        if (stage==7)
        {
            drawPopups(g);

            if (GameScreen.frameCount-lastTick>12)
            {
                int buttonIndex = (freeCells==0?2:1);
                drawDialog(g, buttonImages[buttonIndex], caption, 72, 116);
                return;
            }
        }

        for (int I=0; I<28;I++)
        {
            int II= (I<<1);

            if (cardCounts[(II+1)]<0)
                continue;

            // currentSlot packs two node offsets, the high 16 bits and the low 16 bits; the cards
            // at either offset are drawn as backs or hidden because they are moving.
            int i=0x36+II, off1 =(currentSlot>>16&0xFFFF), off2 =(currentSlot&0xFFFF);
            if ((off1!=II)&&(off2!=II))
                drawSlot(g, nodeLinks[i], nodeLinks[i + 1], 24, (cardCounts[(II+1)]==1?(cardCounts[II]&0xF):-9), ((cardCounts[II])>>4));
            else if (stage!=5)
                drawSlot(g, nodeLinks[i], nodeLinks[i + 1], 24, -9, ((cardCounts[II])>>4));
        }

        {
            int cardSize=24;
            // Draws one back per card left beyond deckTop, two pixels apart; with deckTop = 40,
            // i35 runs from 20 to 30, which gives 11 backs.
            for (int i35 = (31- (52-deckTop-1)); i35 < 31; i35++)
            {
                drawSlot(g, 52+(i35<<1), 190, cardSize, -9, 0);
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

            if (!advanceWait())
                drawSlot(g, (basePosX + offsetX),(basePosY + offsetY), 24, (cardCounts[((deckTop)<<1)]&0xF), (cardCounts[((deckTop)<<1)]>>4));

            else
            {

                drawSlot(g, targetX,targetY, 24, (cardCounts[((deckTop)<<1)]&0xF), (cardCounts[((deckTop)<<1)]>>4));
                // -2147450880 is 0x80008000, the value currentSlot holds when no move is pending,
                // so no column is selected then.
                if (currentSlot!=-2147450880)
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
            if (tickPause())
            {
                if ((currentSlot>>16)>=0)
                {
                    {
                        // Setting the top bit and clearing the high offset keeps only the low
                        // offset as the next target; 637 resets currentSlot once the high half is
                        // negative.
                        currentSlot|=0x80000000;
                        currentSlot&=0x8000FFFF;
                        if (currentSlot!=-2147450880)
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
                    currentSlot=-2147450880;
                    g.drawImage(cardBack2, basePosX,basePosY, 0x10|0x4);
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
        String[] strings = splitOn(GameState.appName, '\n', 1);

        g.setColor(16777215);
        g.fillRect(4, 25, 232, 2);

        // skip empty sections
        for (int zz=0; zz<=4 && (strings[pageIndex].equals("")||strings[pageIndex].equals("\n")); zz++) {
            pageIndex= pageIndex+1&3;
        }

        String[] strings2= splitOn(strings[pageIndex], '|', 0);
        String otext = null;
        int L2 = 0;
        maxIndex = 0;
        g.setClip(4, 35, 232, 195);
        int i = 0;

        while (L2 < strings2.length)
        {
            // Sections 1 and 2 are tables of "rank:name:value" rows; the other sections are
            // wrapped prose.
            if (pageIndex!=1&&pageIndex!=2)
            {
                int[] breaks = wrapText(strings2[L2], 215, 0);
                int k = 0;
                while (k < breaks.length)
                {
                    int drawY=35+i*13-maxCursor*20;
                    // Lines outside the 35 to 228 band are counted in maxIndex instead of being
                    // drawn; the scroll position is maxCursor*20 pixels.
                    if (drawY>=229) { maxIndex++; offset--;}
                    else if (drawY<35) { maxIndex--; offset++;}
                    else drawStyledText(g, strings2[L2].substring(breaks[k], breaks[k+1]), 120, drawY, 0x10|1, 0);
                    k+=2;
                    i++;
                }
                i--;
            }
            else if (L2==0)
            {
                i--;
            }
            else
            {
                int cpos=GameScreen.frameCount%200;
                int cinc=0;
                nn=57;
                String[] fields= splitOn(strings2[L2], ':', 0);
                // A row with fewer than three fields stops drawing the whole page, so the title,
                // headers and markers are skipped.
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
                                // Example with "1234567890" (10 digits): this keeps "1" and
                                // appends "B", and n3 becomes 2.
                                fields[2] = new StringBuffer().append(fields[2].substring(0, n3 -9)).append("B").toString();
                                n3-=8;
                            }
                            else if (n3>6) {
                                fields[2] = new StringBuffer().append(fields[2].substring(0, n3 -6)).append("M").toString();
                                n3-=5;
                            }
                            else if (n3>3) {
                                fields[2] = new StringBuffer().append(fields[2].substring(0, n3 -3)).append("K").toString();
                                n3-=2;
                            }
                        }

                        nmax= 10-n3;
                    }

                    // names that do not fit scroll for a while, then get cut with "..."
                    if (nmax<fields[1].length()) {
                        if (cpos>150) {
                            fields[1] = new StringBuffer().append(fields[1].substring(0, nmax)).append("...").toString();
                            g.setClip(4, 35, 232, 195);
                        }
                        else if (drawY+13<230) {
                            // Overlong names scroll left by cinc pixels per frame for the first
                            // 150 of every 200 frames, then are shown cut with "...".
                            cinc=(nmax*10)/150;
                            if (cinc==0)
                                cinc=1;
                            g.setClip(nn, drawY, nmax*10+2, 13);

                            // Once the scroll has passed the end of the name plus three
                            // characters, it stops and shows the cut name.
                            if (cinc*cpos>(fields[1].length()+3-nmax)*10) {
                                cinc=0;
                                fields[1] = new StringBuffer().append(fields[1].substring(0, nmax)).append("...").toString();
                                g.setClip(4, 35, 232, 195);
                            }
                        }
                    }
                    drawStyledText(g,  fields[1],nn-cpos*cinc,drawY, 0x10|4, 0);
                    g.setClip(4, 35, 232, 195);
                    drawStyledText(g,  fields[0],5,drawY, 0x10|4, 0);
                    drawStyledText(g,  fields[2],235,drawY, 0x10|8, 0);
                }
            }
            L2++;
            i++;
        }

        g.setClip(0, 0, 240, 266);
        int lineCount;
        if (pageIndex!=1&&pageIndex!=2)
        {
            drawStyledText(g, texts[31], 120, 8, 1|0x10, 0);
            // Nine lines fit in the view, so lineCount is how many lines lie beyond the first
            // screen; table pages add one for the header row.
            lineCount = i-9;
        }
        else
        {
            drawStyledText(g, strings2[0], 120, 8, 1|0x10, 0);
            String[] headers = splitOn(texts[56], '|', 0);
            drawStyledText(g, headers[0], 5, 35, 0x10|4, 0);
            drawStyledText(g, headers[1], nn, 35, 0x10|4, 0);
            drawStyledText(g, headers[2], 235, 35, 0x10|8, 0);
            lineCount = i-9+1;
        }

        drawScrollMarkers(g, 35, 10, maxCursor +1, lineCount);

        drawLabel(g,  texts[18],  texts[23], 5, 262, 235, 262);
    }
}
