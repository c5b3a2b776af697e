package bratetia;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class CardTable {
    public static GameState menu;
    public static String[] texts;
    public static boolean altRules;
    public static byte[] buffer;
    public static Form form;
    public static int lastTick;
    public static int animFrames;
    public static int[] cardCounts;
    // node triples: [n] card value, [n + 1] previous node, [n + 2] next node
    public static int[] nodeLinks;
    public static int foundationPoints;
    public static int[] deckCards;
    public static int viewMode;
    public static int basePosX;
    public static int dealCount;
    public static int inputAction;
    public static int cursor;
    public static int markedSlot;
    public static int points;
    public static int currentSlot;
    public static int bonusPoints;
    public static int actionType;
    public static int screenId;
    public static int pageIndex;
    public static int flipCount = 0;
    public static int bgColor;
    public static int fadeStep;
    public static int stepCount;
    public static int offsetX;
    public static int offsetY;
    public static int spareSlot;
    public static boolean loaded;
    public static int chainHead;
    public static int sourceSlot;
    public static int deckTop;
    public static int stepX;
    public static int stepY;
    public static int dealPhase;
    public static int[] columnStarts;
    public static int flagWord;
    public static int stage;
    public static Image backImage;
    public static Image cursorImage;
    public static Image cursorImage3;
    public static Image cardSprite;
    public static Image[] buttonImages;
    public static Image backgroundImage2;
    public static Image buttonImage;
    public static Image footer;
    public static Image frameImage;
    public static Image planeSprite;
    public static short cardsFlipped;
    public static String caption;
    public static String[] labels;
    public static int[] scores;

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
        int count = countFoundations();
        int node = findEmptyCell(-9);
        // Foundations are indexed by negative slot numbers: slot -1 maps to cardCounts[0], slot -4
        // to cardCounts[3].
        nodeLinks[node] = cardCounts[-(sourceSlot + 1)];
        // The new node is appended below the cursor node, so the cursor must be the current last
        // node of the target column.
        nodeLinks[node + 1] = cursor;
        nodeLinks[node + 2] = -9;
        nodeLinks[cursor + 2] = node;
        // A low nibble of zero means the foundation's last card is leaving, so the entry is reset
        // to the negative slot number instead of being decremented.
        if ((cardCounts[-(sourceSlot + 1)] & 0xf) == 0) {
            cardCounts[-(sourceSlot + 1)] = sourceSlot;
            // Emptying a foundation while all four were counted undoes the 250-point bonus granted
            // when the fourth one was filled.
            if (viewMode == 0 && count == 4) {
                points -= 250;
                queueDraw(1, -250, GameScreen.frameCount, 5, 150, 233);
            }
        } else {
            // The card value steps down by one in its low nibble, exposing the next lower card of
            // the same foundation.
            cardCounts[-(sourceSlot + 1)]--;
        }
        points -= foundationPoints;
        queueDraw(1, -foundationPoints, GameScreen.frameCount, 5, 150, 243);
    }

    public static void moveFoundationToEmpty() {
        int count = countFoundations();
        // The cursor node itself becomes the card, with no previous node (0) and no next node
        // (-9).
        nodeLinks[cursor] = cardCounts[-(sourceSlot + 1)];
        nodeLinks[cursor + 1] = 0;
        nodeLinks[cursor + 2] = -9;
        if ((cardCounts[-(sourceSlot + 1)] & 0xf) == 0) {
            cardCounts[-(sourceSlot + 1)] = sourceSlot;
            if (viewMode == 0 && count == 4) {
                points -= 250;
                queueDraw(1, -250, GameScreen.frameCount, 5, 150, 233);
            }
        } else {
            cardCounts[-(sourceSlot + 1)]--;
        }
        points -= foundationPoints;
        queueDraw(1, -foundationPoints, GameScreen.frameCount, 5, 150, 243);
    }

    /**
     * Performs one step of a multi-frame move each call; stepCount counts down across calls and
     * the move ends with setState(4, 0).
     */
    public static void advanceMove() {
        switch (actionType) {
            case 1:
                // While more than one card remains, each upper card of the moving run is parked in
                // a spare cell and its index is recorded, filling columnStarts from the end.
                if (stepCount > 1) {
                    if (columnStarts == null) {
                        // Sized once on the first step to hold stepCount - 1 parked cards; a later
                        // step reuses the same array.
                        columnStarts = new int[stepCount - 1];
                    }
                    int slot = findEmptySlot(-9);
                    columnStarts[stepCount - 2] = slot;
                    nodeLinks[slot] = nodeLinks[sourceSlot];
                    nodeLinks[sourceSlot] = -9;
                    // Walks up the run through the previous link, so the next step parks the card
                    // above this one.
                    sourceSlot = nodeLinks[sourceSlot + 1];
                    stepCount--;
                    break;
                }
                if (stepCount == 1) {
                    // Nodes in 22..155 appear to be column cells that can be relinked in place;
                    // other source indexes are copied into a fresh node and cleared.
                    if (sourceSlot > 21 && sourceSlot < 156) {
                        nodeLinks[cursor + 2] = sourceSlot;
                        // The card's former parent must be cut loose before the node is hung under
                        // the cursor, otherwise two chains would share it.
                        nodeLinks[nodeLinks[sourceSlot + 1] + 2] = -9;
                        nodeLinks[nodeLinks[cursor + 2] + 1] = cursor;
                        cursor = nodeLinks[cursor + 2];
                    } else {
                        int node = findEmptyNode(-9);
                        nodeLinks[node] = nodeLinks[sourceSlot];
                        nodeLinks[node + 2] = nodeLinks[sourceSlot + 2];
                        nodeLinks[nodeLinks[node + 2] + 1] = node;
                        nodeLinks[node + 1] = cursor;
                        nodeLinks[cursor + 2] = node;
                        cursor = node;
                        nodeLinks[sourceSlot] = -9;
                        nodeLinks[sourceSlot + 1] = -9;
                        nodeLinks[sourceSlot + 2] = -9;
                    }
                    stepCount--;
                    break;
                }
                // Once the bottom card is placed, each further call pulls one parked card back
                // from columnStarts[0], [1], ... and hangs it below the new cursor.
                if (stepCount <= 0) {
                    if (columnStarts != null) {
                        int last = columnStarts.length - 1;
                        // With 3 parked cards, last is 2, so stepCount 0, -1 and -2 restore them
                        // and -3 finishes the move.
                        if (stepCount >= -last) {
                            cursor = nodeLinks[cursor + 2];
                            nodeLinks[cursor] = nodeLinks[columnStarts[-stepCount]];
                            nodeLinks[columnStarts[-stepCount]] = -9;
                            stepCount--;
                            break;
                        }
                        // Cleared so the next multi-card move allocates a fresh array of the right
                        // length.
                        columnStarts = null;
                        setState(4, 0);
                        break;
                    }
                    setState(4, 0);
                }
                break;
            case 2:
                if (stepCount > 1) {
                    if (columnStarts == null) {
                        columnStarts = new int[stepCount - 1];
                    }
                    int slot = findEmptySlot(cursor);
                    columnStarts[stepCount - 2] = slot;
                    nodeLinks[slot] = nodeLinks[sourceSlot];
                    nodeLinks[sourceSlot] = -9;
                    sourceSlot = nodeLinks[sourceSlot + 1];
                    stepCount--;
                    break;
                }
                if (stepCount == 1) {
                    nodeLinks[cursor] = nodeLinks[sourceSlot];
                    nodeLinks[cursor + 2] = nodeLinks[sourceSlot + 2];
                    // The back link is only fixed when parked cards exist, since only then does
                    // the copied next link lead to a live node.
                    if (columnStarts != null) {
                        nodeLinks[nodeLinks[cursor + 2] + 1] = cursor;
                    }
                    if (sourceSlot > 21 && sourceSlot < 156) {
                        nodeLinks[nodeLinks[sourceSlot + 1] + 2] = -9;
                    }
                    nodeLinks[sourceSlot] = -9;
                    nodeLinks[sourceSlot + 2] = -9;
                    nodeLinks[sourceSlot + 1] = -9;
                    stepCount--;
                    break;
                }
                if (stepCount <= 0) {
                    if (columnStarts != null) {
                        int last = columnStarts.length - 1;
                        if (stepCount >= -last) {
                            cursor = nodeLinks[cursor + 2];
                            nodeLinks[cursor] = nodeLinks[columnStarts[-stepCount]];
                            nodeLinks[columnStarts[-stepCount]] = -9;
                            stepCount--;
                            break;
                        }
                        columnStarts = null;
                        setState(4, 0);
                        break;
                    }
                    setState(4, 0);
                }
                break;
            case 3:
                {
                    queueDraw(2, 0, GameScreen.frameCount, 5, (-cursor - 1) * 29 - 4 + 127, 31);
                    int count = countFoundations();
                    // Foundation cards are stored in cardCounts rather than as nodes, so the
                    // source triple is fully cleared.
                    cardCounts[-(cursor + 1)] = nodeLinks[sourceSlot];
                    nodeLinks[sourceSlot] = -9;
                    nodeLinks[sourceSlot + 1] = -9;
                    nodeLinks[sourceSlot + 2] = -9;
                    cursor = sourceSlot;
                    setState(4, 0);
                    // Awards 250 only when this placement raised the filled-foundation count from
                    // 3 to 4.
                    if (count < countFoundations() && count == 3) {
                        points += 250;
                        queueDraw(1, 250, GameScreen.frameCount, 5, 150, 233);
                    }
                    points += foundationPoints;
                    queueDraw(1, foundationPoints, GameScreen.frameCount, 5, 150, 243);
                    break;
                }
            case 4:
                nodeLinks[cursor] = nodeLinks[sourceSlot];
                nodeLinks[sourceSlot] = -9;
                nodeLinks[sourceSlot + 2] = -9;
                nodeLinks[cursor + 2] = -9;
                setState(4, 0);
                break;
            case 5:
                {
                    int node = findEmptyNode(-9);
                    nodeLinks[node] = nodeLinks[sourceSlot];
                    nodeLinks[node + 1] = cursor;
                    nodeLinks[node + 2] = -9;
                    nodeLinks[cursor + 2] = node;
                    nodeLinks[sourceSlot] = -9;
                    cursor = node;
                    setState(4, 0);
                    break;
                }
            case 6:
                nodeLinks[cursor] = nodeLinks[sourceSlot];
                nodeLinks[sourceSlot] = -9;
                // Clears the parent's next link so the moved card no longer hangs below it.
                nodeLinks[nodeLinks[sourceSlot + 1] + 2] = -9;
                nodeLinks[sourceSlot + 1] = -9;
                refreshTable();
                setState(4, 0);
                break;
            case 7:
                {
                    queueDraw(2, 0, GameScreen.frameCount, 5, (-cursor - 1) * 29 - 4 + 127, 31);
                    int count = countFoundations();
                    cardCounts[-(cursor + 1)] = nodeLinks[sourceSlot];
                    nodeLinks[sourceSlot] = -9;
                    cursor = nodeLinks[sourceSlot + 1];
                    nodeLinks[nodeLinks[sourceSlot + 1] + 2] = -9;
                    nodeLinks[sourceSlot + 1] = -9;
                    nodeLinks[sourceSlot + 2] = -9;
                    setState(4, 0);
                    if (count < countFoundations() && count == 3) {
                        points += 250;
                        queueDraw(1, 250, GameScreen.frameCount, 5, 150, 233);
                    }
                    points += foundationPoints;
                    queueDraw(1, foundationPoints, GameScreen.frameCount, 5, 150, 243);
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
        int count = countFoundations();
        cardCounts[-(cursor + 1)] = nodeLinks[sourceSlot];
        // Slots 0..18 hold single cards without a parent link to repair, so only the value is
        // cleared; other slots are unlinked from their chain.
        if (sourceSlot >= 0 && sourceSlot <= 18) {
            nodeLinks[sourceSlot] = -9;
        } else {
            unlinkNode(sourceSlot);
        }
        // countFoundations is read before and after the placement so the four-foundation bonus is
        // given only on the transition from 3 to 4.
        if (viewMode == 0 && count < countFoundations() && count == 3) {
            points += 250;
            queueDraw(1, 250, GameScreen.frameCount, 5, 150, 233);
        }
        points += foundationPoints;
        queueDraw(1, foundationPoints, GameScreen.frameCount, 5, 150, 243);
        queueDraw(2, 0, GameScreen.frameCount, 5, (-cursor - 1) * 29 - 4 + 112, 30);
        // In view mode 0 the bonus counter only drops while positive; with altRules it drops by 2
        // per foundation move and may go negative.
        if (viewMode == 0) {
            if (bonusPoints > 0) {
                bonusPoints--;
            }
        } else if (altRules) {
            bonusPoints -= 2;
        }
    }

    public static void moveCardToColumn() {
        if (sourceSlot >= 0 && sourceSlot <= 18) {
            int node = findEmptyCell(-9);
            nodeLinks[cursor + 2] = node;
            nodeLinks[node] = nodeLinks[sourceSlot];
            nodeLinks[node + 1] = cursor;
            // A card with children brings them along, so the first child's back link is pointed at
            // the new node.
            if (nodeLinks[sourceSlot + 2] != -9) {
                nodeLinks[nodeLinks[sourceSlot + 2] + 1] = node;
            }
            nodeLinks[node + 2] = nodeLinks[sourceSlot + 2];
            nodeLinks[sourceSlot] = -9;
            nodeLinks[sourceSlot + 2] = -9;
        } else {
            // A column node is moved by relinking alone: it is hung under the cursor and its old
            // parent's next link is cleared.
            nodeLinks[cursor + 2] = sourceSlot;
            nodeLinks[nodeLinks[sourceSlot + 1] + 2] = -9;
            nodeLinks[sourceSlot + 1] = cursor;
        }
    }

    public static void moveCardToEmpty() {
        nodeLinks[cursor] = nodeLinks[sourceSlot];
        nodeLinks[cursor + 1] = 0;
        nodeLinks[cursor + 2] = nodeLinks[sourceSlot + 2];
        if (nodeLinks[sourceSlot + 2] != -9) {
            nodeLinks[nodeLinks[sourceSlot + 2] + 1] = cursor;
        }
        if (sourceSlot > 18) {
            nodeLinks[nodeLinks[sourceSlot + 1] + 2] = -9;
        }
        nodeLinks[sourceSlot] = -9;
        nodeLinks[sourceSlot + 1] = 0;
        nodeLinks[sourceSlot + 2] = -9;
    }

    public static void moveDrawnToFoundation() {
        int count = countFoundations();
        // Slot 21 is the drawn card on top; when spareSlot holds another card it is promoted into
        // slot 21 so the draw pile keeps a visible top.
        if (sourceSlot == 21) {
            cardCounts[-(cursor + 1)] = nodeLinks[sourceSlot];
            nodeLinks[sourceSlot + 1] = 0;
            if (spareSlot != -9) {
                nodeLinks[sourceSlot] = nodeLinks[spareSlot];
                nodeLinks[sourceSlot + 2] = nodeLinks[spareSlot + 2];
                nodeLinks[spareSlot] = -9;
                nodeLinks[spareSlot + 1] = -9;
                nodeLinks[spareSlot + 2] = -9;
                if (nodeLinks[sourceSlot + 2] != -9) {
                    nodeLinks[nodeLinks[sourceSlot + 2] + 1] = sourceSlot;
                }
                // After the promotion slot 21 again heads the spare chain.
                spareSlot = 21;
            } else {
                nodeLinks[sourceSlot] = -9;
                nodeLinks[sourceSlot + 2] = -9;
                nodeLinks[sourceSlot + 1] = -9;
            }
            // The marked card was the one just taken, so the marker is dropped.
            markedSlot = -9;
        } else {
            cardCounts[-(cursor + 1)] = nodeLinks[sourceSlot];
            // Moving the marked card shifts the marker to its previous node so it keeps pointing
            // at a live card.
            if (markedSlot == sourceSlot) {
                markedSlot = nodeLinks[markedSlot + 1];
            }
            unlinkNode(sourceSlot);
        }
        if (viewMode == 0 && count < countFoundations() && count == 3) {
            points += 250;
            queueDraw(1, 250, GameScreen.frameCount, 5, 150, 233);
        }
        points += foundationPoints;
        queueDraw(1, foundationPoints, GameScreen.frameCount, 5, 150, 243);
        queueDraw(2, 0, GameScreen.frameCount, 5, (-cursor - 1) * 29 - 4 + 112, 30);
        if (viewMode == 0) {
            if (bonusPoints > 0) {
                bonusPoints--;
            }
        } else if (altRules) {
            bonusPoints -= 2;
        }
    }

    public static void moveDrawnToColumn() {
        if (sourceSlot == 21) {
            // The value is saved before slot 21 is overwritten by the promoted spare card.
            int card = nodeLinks[sourceSlot];
            if (spareSlot != -9) {
                nodeLinks[sourceSlot] = nodeLinks[spareSlot];
                nodeLinks[sourceSlot + 1] = 0;
                nodeLinks[sourceSlot + 2] = nodeLinks[spareSlot + 2];
                nodeLinks[spareSlot] = -9;
                nodeLinks[spareSlot + 1] = -9;
                nodeLinks[spareSlot + 2] = -9;
                if (nodeLinks[sourceSlot + 2] != -9) {
                    nodeLinks[nodeLinks[sourceSlot + 2] + 1] = sourceSlot;
                }
                spareSlot = 21;
            } else {
                nodeLinks[sourceSlot] = -9;
                nodeLinks[sourceSlot + 2] = -9;
                nodeLinks[sourceSlot + 1] = -9;
            }
            int node = findEmptyCell(-9);
            nodeLinks[node] = card;
            nodeLinks[node + 1] = cursor;
            nodeLinks[node + 2] = -9;
            nodeLinks[cursor + 2] = node;
            markedSlot = -9;
        } else {
            if (markedSlot == sourceSlot) {
                markedSlot = nodeLinks[markedSlot + 1];
            }
            // Splices the node out of the middle of its chain: the parent's next link and the
            // child's previous link now skip it.
            nodeLinks[nodeLinks[sourceSlot + 1] + 2] = nodeLinks[sourceSlot + 2];
            if (nodeLinks[sourceSlot + 2] != -9) {
                nodeLinks[nodeLinks[sourceSlot + 2] + 1] = nodeLinks[sourceSlot + 1];
            }
            nodeLinks[cursor + 2] = sourceSlot;
            nodeLinks[sourceSlot + 1] = cursor;
            nodeLinks[sourceSlot + 2] = -9;
        }
        if (viewMode == 0) {
            if (bonusPoints > 0) {
                bonusPoints--;
            }
        } else if (altRules) {
            // Unlike the foundation and empty-column moves, this path takes only 1 under altRules.
            bonusPoints--;
        }
    }

    public static void moveDrawnToEmpty() {
        if (sourceSlot == 21) {
            nodeLinks[cursor] = nodeLinks[sourceSlot];
            nodeLinks[cursor + 1] = 0;
            nodeLinks[cursor + 2] = -9;
            if (spareSlot != -9) {
                nodeLinks[sourceSlot] = nodeLinks[spareSlot];
                nodeLinks[sourceSlot + 1] = 0;
                nodeLinks[sourceSlot + 2] = nodeLinks[spareSlot + 2];
                nodeLinks[spareSlot] = -9;
                nodeLinks[spareSlot + 1] = -9;
                nodeLinks[spareSlot + 2] = -9;
                if (nodeLinks[sourceSlot + 2] != -9) {
                    nodeLinks[nodeLinks[sourceSlot + 2] + 1] = sourceSlot;
                }
                spareSlot = 21;
            } else {
                nodeLinks[sourceSlot] = -9;
                nodeLinks[sourceSlot + 2] = -9;
                nodeLinks[sourceSlot + 1] = -9;
            }
            markedSlot = -9;
        } else {
            if (markedSlot == sourceSlot) {
                markedSlot = nodeLinks[markedSlot + 1];
            }
            nodeLinks[nodeLinks[sourceSlot + 1] + 2] = nodeLinks[sourceSlot + 2];
            if (nodeLinks[sourceSlot + 2] != -9) {
                nodeLinks[nodeLinks[sourceSlot + 2] + 1] = nodeLinks[sourceSlot + 1];
            }
            nodeLinks[cursor] = nodeLinks[sourceSlot];
            nodeLinks[cursor + 1] = 0;
            nodeLinks[cursor + 2] = -9;
            nodeLinks[sourceSlot] = -9;
            nodeLinks[sourceSlot + 1] = -9;
            nodeLinks[sourceSlot + 2] = -9;
        }
        if (viewMode == 0) {
            if (bonusPoints > 0) {
                bonusPoints--;
            }
        } else if (altRules) {
            bonusPoints -= 2;
        }
    }

    // returns true once the animation has no frames left
    public static boolean stepAnimation() {
        // The final frame applies no step, so a move of n frames advances the offset n - 1 times.
        if (animFrames > 1) {
            animFrames--;
            offsetX += stepX;
            offsetY += stepY;
            return false;
        }
        return true;
    }

    public static void paintScene(Graphics g) {
        drawBackdrop(g);
        switch (viewMode) {
            case 0:
                drawPanel(g);
                break;
            case 1:
                drawPanel(g);
                break;
            case 2:
                drawMainScreen(g);
                break;
            case 3:
                drawBoard(g);
                break;
            case 4:
                drawBoard2(g);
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
                g.drawImage(buttonImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                return;
            case 2 :
                g.drawImage(frameImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                drawDialog(g, buttonImages[0], caption, 72, 161);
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
                drawDialog(g, buttonImages[0], caption, 124, 116);
                drawScoreBox(g, 133, 136, 0);
                return;
            case 15 :
                g.setColor(0);
                g.fillRect(0, 0, 240, 266);
                g.setColor(0xffffff);
                drawCredits(g);
                drawLabel(g, "", texts[21], 5, 262, 235, 262);
                return;
            case 16 :
                g.setColor(0);
                g.fillRect(0, 0, 240, 266);
                g.setColor(0xffffff);
                g.drawString(texts[30], 120, 133, Graphics.TOP | Graphics.HCENTER);
                return;
            case 17 :
                {
                    g.setFont(GameScreen.font);
                    g.setColor(0);
                    g.fillRect(0, 0, 240, 266);
                    g.setColor(0xffffff);
                    g.drawString(texts[31], 120, 10, Graphics.TOP | Graphics.HCENTER);
                    g.drawLine(0, 55, 240, 55);
                    g.drawString(texts[67], 10, 30, Graphics.TOP | Graphics.LEFT);
                    g.drawString(texts[68], 70, 30, Graphics.TOP | Graphics.LEFT);
                    g.drawString(texts[69], 160, 30, Graphics.TOP | Graphics.LEFT);
                    // Any exception while drawing this table ends the paint quietly, leaving
                    // whatever was drawn so far.
                    try {
                        // A 96-frame cycle: hold at 0 for frames 0..16, ramp 1..32 over 17..48,
                        // hold at 32 over 49..64, ramp 33..64 over 65..95.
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
                            int labelWidth = GameScreen.font.stringWidth(labels[row]);
                            // Scales scroll to the overflow: a 120-pixel label overflows by 60 and
                            // shifts 1 pixel per scroll unit, reaching -32 at the far end.
                            int labelShift = labelWidth <= 60 ? 0 : scroll * (labelWidth - 60) / 60;
                            g.drawString(labels[row], 70 + labelShift, 60 + row * 20,
                                    Graphics.TOP | Graphics.LEFT);
                            g.setClip(160, 60 + row * 20, 65, 20);
                            int scoreWidth = GameScreen.font.stringWidth(String.valueOf(scores[row]));
                            // Uses < where the label check uses <=, so a score exactly 60 pixels
                            // wide also takes the scroll path, though its shift is then 0.
                            int scoreShift = scoreWidth < 60 ? 0 : scroll * (scoreWidth - 60) / 60;
                            g.drawString(scores[row] + "", 160 + scoreShift, 60 + row * 20,
                                    Graphics.TOP | Graphics.LEFT);
                        }
                        g.setClip(0, 0, 240, 266);
                        g.drawString("您的分数:", 10, 160, Graphics.TOP | Graphics.LEFT);
                        g.setClip(10, 190, 60, 20);
                        int rankWidth = GameScreen.font.stringWidth((dealCount + 1) + "");
                        int rankShift = rankWidth <= 20 ? 0 : scroll * (rankWidth - 20) / 20;
                        g.drawString((dealCount + 1) + "", 10 + rankShift, 190, Graphics.TOP | Graphics.LEFT);
                        // The clip is widened so the next label is drawn unclipped.
                        g.setClip(0, 0, 1000, 1000);
                        int labelWidth = GameScreen.font.stringWidth(labels[5]);
                        int labelShift = labelWidth <= 60 ? 0 : scroll * (labelWidth - 60) / 60;
                        g.drawString(labels[5], 70 + labelShift, 190, Graphics.TOP | Graphics.LEFT);
                        // Here row is 5 after the loop, so this measures scores[5], the entry
                        // drawn below.
                        int scoreWidth = GameScreen.font.stringWidth(String.valueOf(scores[row]));
                        int scoreShift = scoreWidth < 60 ? 0 : scroll * (scoreWidth - 60) / 60;
                        g.setClip(160, 190, 60, 20);
                        g.drawString(scores[5] + "", 160 + scoreShift, 190, Graphics.TOP | Graphics.LEFT);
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
                // The bar grows 12 pixels per frame: 240 pixels wide at frame 20.
                g.fillRect(0, 133, GameScreen.frameCount * 240 / 20, 3);
                if (lastTick == 19) {
                    // On the final tick the bar is forced full width, covering any rounding gap.
                    g.fillRect(0, 133, lastTick * 240, 3);
                }
                g.drawImage(planeSprite, GameScreen.frameCount * 240 / 20 - 3,
                        133 - planeSprite.getHeight() / 2 + 2, Graphics.LEFT | Graphics.TOP);
                return;
            case 19 :
                g.setClip(0, 0, 1000, 1000);
                g.setColor(0);
                g.fillRect(0, 0, 240, 266);
                // Any exception while drawing the footer is caught and printed so this screen
                // still returns normally.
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
                        drawCredits(g);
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
        int multe = 1;
        // Multiplies index times; an index of 0 or less returns 1, and large results overflow int
        // silently, e.g. pow(10, 3) = 1000.
        while (--index >= 0) {
            multe *= base;
        }
        return multe;
    }
}
