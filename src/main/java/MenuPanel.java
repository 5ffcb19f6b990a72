/*
 * Runs one falling-block board for a host screen: setup sizes the board from the images and the
 * screen, update advances input, gravity, collision, row clearing and timers once per frame, and
 * paint draws the curtain, board, piece, clear effects, bonus and header. The moving piece is four
 * cells kept in pixel coordinates, which movePiece shifts and resolveCollisions tests against the
 * board grid and locks into it, after which checkAndClearRows and createBrick start the next piece.
 * Each cleared row calls rowCleared, which scores and lowers a dimmed curtain by a tenth of the
 * board height, shared with host.hud. When the curtain reaches the bottom the board is emptied and
 * the next level starts through init. setup must run before update or paint, which do nothing until
 * it sets started.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * State lives in fields that update and paint both read and change; paint is not read-only, since
 * it advances the bonus animation and applies bonus pickups.
 */
class MenuPanel {
    /**
     * Only stores the host and the draw anchor; the board is unusable until setup runs, because
     * started stays false.
     */
    public MenuPanel(GameMenuScreen host_) {
        host = host_;
        anchor = Graphics.TOP | Graphics.LEFT;
        started = false;
    }

    /**
     * Takes the images and derives all geometry from the block image width, which is the brick
     * size; blocks and side must be non-null, while header and the four bonus images may be null.
     */
    public void setup(int w, int h, int level, Image blocks, Image border, Image side, Image header, Image bonus0, Image bonus1, Image bonus2, Image bonus3, Image extra) {
        blockImage = blocks;
        panelImage = border;
        sideImage = side;
        bonusImage0 = bonus0;
        bonusImage1 = bonus1;
        bonusImage2 = bonus2;
        bonusImage3 = bonus3;
        headerImage = header;
        extraImage = extra;
        // A null bonus image disables that bonus type; genBonus picks only among types whose flag
        // is set.
        hasBonus0 = bonusImage0 != null;
        hasBonus1 = bonusImage1 != null;
        hasBonus2 = bonusImage2 != null;
        hasBonus3 = bonusImage3 != null;
        // Block images are a vertical strip of square frames, so the width gives the brick size
        // and the height divided by it gives the colour count.
        brickSize = blockImage.getWidth();
        areaW = w;
        // The play area is h plus one and a half bricks tall, and screenY of minus one brick moves
        // the drawing up. Example: brickSize 16, h 200 gives areaH 224.
        areaH = h + (brickSize * 3 / 2);
        screenX = (host.screenWidth - areaW) / 2;
        screenY = -brickSize;
        // curtainOffsetY vertically centres h and only offsets the curtain fill in paint.
        curtainOffsetY = (host.screenHeight - h) / 2;
        // Board width is the whole number of bricks fitting in the screen width less two bricks
        // and screenX. Example: screen 240, areaW 176, brick 16 gives screenX 32 and (240 - 32 -
        // 32) / 16 = 11 columns, 176 pixels.
        w = brickSize * ((host.screenWidth - (brickSize << 1) - screenX) / brickSize);
        boardW = w;
        int headerH = headerImage == null ? 0 : headerImage.getHeight();
        // Board height is rounded down to whole bricks, then one brick is added back when the area
        // minus header is not a brick multiple. Example: h 200, header 20, brick 16: 180 / 16 = 11
        // rows, 176; 224 - 20 = 204 leaves 12, so boardH becomes 192.
        boardH = ((h - headerH) / brickSize) * brickSize;
        boardH = (areaH - headerH) % brickSize == 0 ? boardH : boardH + brickSize;
        // topY pushes the board down so its bottom meets the header; with the numbers above 224 -
        // 192 - 20 = 12. Without a header it is 0.
        topY = (headerH == 0 ? 0 : areaH - boardH - headerH);
        cols = boardW / brickSize;
        rows = boardH / brickSize;
        // Preview cell size is picked by the side panel width; for any other width spriteSize
        // keeps its earlier value.
        if (sideImage.getWidth() == 39)
            spriteSize = 8;
        if (sideImage.getWidth() == 32)
            spriteSize = 8;
        if (sideImage.getWidth() == 23)
            spriteSize = 5;
        // Cells hold UNFILLED or the pixel offset of a colour frame in blockImage; columnCountdown
        // has one countdown per column for the clear sweep.
        board = new int[rows][cols];
        columnCountdown = new int[cols];
        clearBoard();
        curRowPer = 2;
        smallBrick = brickSize >> 2;
        brickStateCount = blockImage.getHeight() / brickSize;
        // clearAnimLen equals the largest start value of columnCountdown (cols - 1 + 10), so the
        // clear ends when the last column's countdown is done; setting clearAnim to it marks no
        // clear running.
        clearAnimLen = cols - 1 + 10;
        clearAnim = clearAnimLen;
        rowDir = 0;
        // The bonus frame count comes from the first present bonus image, so all bonus images are
        // expected to share its height. With none present it stays 0 and no bonus is ever shown.
        if (hasBonus0)
            bonusStateCount = bonusImage0.getHeight() / brickSize;
        else if (hasBonus1)
            bonusStateCount = bonusImage1.getHeight() / brickSize;
        else if (hasBonus2)
            bonusStateCount = bonusImage2.getHeight() / brickSize;
        else if (hasBonus3)
            bonusStateCount = bonusImage3.getHeight() / brickSize;
        // bonusState equal to bonusStateCount means no bonus on the board; bonusBlinkCount at 4
        // means no speed bonus is active.
        bonusState = bonusStateCount;
        bonusBlinkCount = 4;
        this.level = level;
        score = 0;
        countdown = 59;
        scoreBonus = 0;
        bonusSpeed = 0;
        over = false;
        brickOut = false;
        // Bonuses appear after between one and four new pieces; see createBrick.
        nextBonus = nextRandom(4);
        timeCount = 0;
        // Each rowCleared lowers the curtain by a tenth of the board height. Example: boardH 192
        // gives 19 pixels, so the eleventh rowCleared reaches 209 and ends the level.
        speedDown = (boardH * 10) / 100;
        curtainY = 0;
        drawnCurtainY = 0;
        showMsgLevel = 0;
        showMsgBonus = 0;
        showMsgIncTr = 0;
        curRowClearNum = 0;
        // Seeded from the clock, so piece order differs between runs; it has to be set before
        // createBrick draws from nextRandom.
        seed = (int) System.currentTimeMillis();
        mTimeCount = 0;
        ticks = 0;
        // The speed chosen just below is replaced by init, which repeats the same choice for level
        // 1.
        createBrick(nextRandom(NUM_BRICK_TYPE), nextRandom(brickStateCount), true);
        gameState = GS_READY;
        if (areaH < 160) {
            speed = 1;
        } else {
            speed = 2;
        }
        init();
        // Until this point update and paint return at once.
        started = true;
        this.lock = false;
        mBusy = false;
        rowClear = false;
    }

    /**
     * Small generator kept in seed: multiply, add, then keep the low 15 bits, so the result lies
     * in 0 to max - 1 even when the clock seed was negative. Example: seed 0 gives 1103515245,
     * whose low 15 bits are 20077, and max 4 then yields 1. max 0 returns 0 instead of dividing by
     * zero.
     */
    public int nextRandom(int max) {
        if (max == 0) {
            return 0;
        }
        // The int product may overflow and wrap, which does not matter because only the low bits
        // survive the mask.
        seed *= 12345;
        seed += 1103515245;
        seed &= 0x7FFF;
        return seed % max;
    }

    /**
     * Called once per cleared row from clearRows: adds 10 points, restarts the countdown and
     * lowers the curtain by speedDown, copying the new depth to host.hud.
     */
    public void rowCleared() {
        score += 10;
        scoreBonus += 10;
        countdown = 59;
        curtainY += speedDown;
        host.hud.dropOffset = curtainY;
        host.hud.dropLimit = host.screenHeight - curtainY;
        // curRowClearNum above 1 means more than one full row was found in the current chain, so
        // these rows earn 10 more.
        if (curRowClearNum > 1) {
            score += 10;
            scoreBonus += 10;
        }
        // Once the curtain covers the board the level is done: the piece is hidden, the drawn
        // curtain jumps to full, and update starts emptying the board.
        if (curtainY >= boardH) {
            brickOut = true;
            host.hud.dropLimit = 0;
            drawnCurtainY = curtainY;
            showMsgLevel = 30;
            bonusState = bonusStateCount;
            gameState = GS_DONE;
        }
        playEffect(TONE_CHEER);
    }

    /**
     * Forces the curtain to the bottom, so the rowCleared that follows always ends the level.
     */
    public void onFire() {
        curtainY = boardH;
        rowCleared();
    }

    /**
     * Resets per-level state and picks the fall rate from level: speed is pixels added per gravity
     * step and curRowPer the frames between steps. Example: level 2 moves 3 pixels every third
     * frame, level 8 moves 5 pixels every second frame, levels above 8 move 4 pixels every frame.
     * Board and score are kept.
     */
    public void init() {
        brickOut = false;
        curtainY = 0;
        scoreBonus = 0;
        switch (level) {
            case 1:
                // Level 1 is slower on short play areas, matching the choice in setup.
                if (areaH < 160) {
                    speed = 1;
                } else {
                    speed = 2;
                }
                curRowPer = 2;
                break;
            case 2:
                speed = 3;
                curRowPer = 3;
                break;
            case 3:
                speed = 2;
                curRowPer = 1;
                break;
            case 4:
                speed = 3;
                curRowPer = 2;
                break;
            case 5:
                speed = 4;
                curRowPer = 3;
                break;
            case 6:
                speed = 4;
                curRowPer = 2;
                break;
            case 7:
                speed = 3;
                curRowPer = 1;
                break;
            case 8:
                speed = 5;
                curRowPer = 2;
                break;
            default:
                speed = 4;
                curRowPer = 1;
                break;
        }
        gameState = GS_READY;
    }

    public int getState() {
        return gameState;
    }

    /**
     * Curtain depth in pixels, not the animated edge drawnCurtainY.
     */
    public int getDropOffset() {
        return curtainY;
    }

    public int getScore() {
        return score;
    }

    public int getLevel() {
        return level;
    }

    public boolean isOver() {
        return over;
    }

    /**
     * Draws at most one status line, in a fixed priority order; each message counter drops by one
     * per call, so its value is a duration in paint calls. Ids refer to the host's string table.
     */
    public void drawMessage(Graphics g) {
        int str = -1;
        if (over) {
            str = 29;
        } else if (showMsgLevel > 0) {
            str = 30;
            showMsgLevel--;
        } else if (showMsgIncTr > 0) {
            str = 32;
            showMsgIncTr--;
        } else if (showMsgBonus > 0) {
            // Bonus messages are consecutive string ids, one per bonus type 0 to 3.
            str = 33 + bonusType;
            showMsgBonus--;
        }
        if (str != -1) {
            String txt = host.getString(str);
            // Text wider than the screen less the widths of strings 28 and 6 and 4 pixels is
            // skipped, not clipped; its counter still runs down.
            if (host.getStringWidth(txt, 1, false) > (host.screenWidth - host.getStringWidth(host.getString(28), 1, false) - host.getStringWidth(host.getString(6), 1, false) - 4)) {
                return;
            }
            // Centred in the play area, one line height plus 3 pixels above its bottom.
            host.drawText(g, txt, ((areaW - host.getStringWidth(txt, 1, false)) >> 1) + screenX, areaH - host.fontSHeight - 3 + screenY, 1, 16, 0, 0);
        }
    }

    /**
     * Spawns the active piece at the top; queueNext says whether to draw a new queued piece and
     * play the release tone. With queueNext false, as after a row clear, the same type spawns again
     * and the queued piece is kept. Does nothing once the game is over.
     */
    private void createBrick(int type, int c, boolean queueNext) {
        if (over) {
            return;
        }
        System.out.println("create block");
        int t = type;
        // Out-of-range types fall back to type 0.
        t = (t > NUM_BRICK_TYPE - 1 || t < 0) ? 0 : t;
        type = t;
        // the colour row is picked by the brick type
        c = (t >= brickStateCount || t < 0) ? 0 : t;
        typeIndex = type;
        // colorIndex is the pixel offset of the colour frame in the strip image, used both for
        // drawing and as the value stored in board.
        colorIndex = c * brickSize;
        if (queueNext) {
            nextType = nextRandom(NUM_BRICK_TYPE);
            nextColor = nextRandom(brickStateCount);
            hasNext = true;
        }
        // lock blocks soft drop until the drop key is released (see update), so a held key does
        // not carry into the new piece.
        lock = true;
        brickAX = colA[typeIndex][0] * brickSize;
        // Table entries 0 to 3 are the four cells of rotation 0; y starts 3 pixels above the grid
        // line.
        brickAY = rowA[typeIndex][0] * brickSize - 3;
        brickBX = colA[typeIndex][1] * brickSize;
        brickBY = rowA[typeIndex][1] * brickSize - 3;
        brickCX = colA[typeIndex][2] * brickSize;
        brickCY = rowA[typeIndex][2] * brickSize - 3;
        brickDX = colA[typeIndex][3] * brickSize;
        brickDY = rowA[typeIndex][3] * brickSize - 3;
        movX = 0;
        movY = 0;
        slideDistance = 0;
        // A negative vertical step of four bricks lifts the piece above the board on the first
        // movePiece. Example: brick 16 gives -64, so the piece starts about four bricks higher.
        fallStep = -(brickSize << 2);
        // Horizontal spawn offset: a quarter of the columns plus one, in pixels. Example: 10
        // columns of 16 pixels give (2 + 1) * 16 = 48, column 3.
        slideStep = ((cols >> 2) + 1) * brickSize;
        curRotNum = 0;
        lockDelay = 0;
        brickAX += slideStep;
        brickBX += slideStep;
        brickCX += slideStep;
        brickDX += slideStep;
        movX += slideStep;
        slideStep = 0;
        // When the countdown passes below 0 a bonus is placed and a new gap of 0 to 3 further
        // pieces is drawn.
        nextBonus--;
        if (nextBonus < 0) {
            genBonus();
            nextBonus = nextRandom(4);
        }
        // Runs one movement and collision step right away so the new cells get grid positions.
        movePiece();
        if (queueNext) {
            playEffect(TONE_RELEASE);
        }
    }

    /**
     * Moves the piece one frame: adds the horizontal slideStep and the vertical fallStep to all
     * four cells and the origin, then calls resolveCollisions. Does nothing while a row clear is
     * animating.
     */
    private void movePiece() {
        System.out.println("brickAY " + brickAY);
        if (rowClear) {
            return;
        }
        // A horizontal slide is over when slideDistance is back at 0, so a new one may begin.
        if (mBusy && slideDistance == 0) {
            mBusy = false;
        }
        // Gravity acts only every curRowPer frames; bonusSpeed is -1, 0 or 1 from a speed bonus.
        if ((mTimeCount % curRowPer) == 0) {
            fallStep += speed + bonusSpeed;
        }
        // Capping the step at one brick keeps the piece from passing a row in a single frame; a
        // soft drop sets fallStep just below this so it lands on the cap.
        fallStep = (fallStep > brickSize) ? brickSize : fallStep;
        // slideDistance accumulates the pixels slid so far and is held within one brick.
        slideDistance += slideStep;
        if (slideDistance > brickSize) {
            slideStep += brickSize - slideDistance;
            slideDistance = brickSize;
        } else if (slideDistance < -brickSize) {
            slideStep -= slideDistance + brickSize;
            slideDistance = -brickSize;
        }
        // The origin before this frame's move is saved so moveBack can undo the horizontal part.
        prevMovX = movX;
        prevMovY = movY;
        // While the lock delay counts, gravity is paused.
        if (lockDelay > 0) {
            fallStep = 0;
        }
        brickAX += slideStep;
        brickAY += fallStep;
        brickBX += slideStep;
        brickBY += fallStep;
        brickCX += slideStep;
        brickCY += fallStep;
        brickDX += slideStep;
        brickDY += fallStep;
        movX += slideStep;
        movY += fallStep;
        resolveCollisions();
        // A slide stops on reaching a whole brick. Example: brick 16, step 4: slideDistance 4, 8,
        // 12, 16, and at 16 the step is cleared, so one press moves one column over four frames; a
        // blocked slide, which resets slideDistance to 0, also ends here.
        if ((slideDistance % brickSize) == 0) {
            slideStep = 0;
            slideDistance = 0;
        }
        // The vertical step is used up each frame; only gravity or a soft drop sets it again.
        fallStep = 0;
    }

    /**
     * Rotates the piece a quarter turn about its origin using the next rotation's cells plus its
     * rotA shift, then moves it back inside the walls. Refused while the lock delay is counting.
     */
    private void rotate() {
        if (lockDelay > 0) {
            return;
        }
        curRotNum++;
        curRotNum &= 0x03;
        // colA and rowA hold four cells per rotation (index rotation * 4 + cell) and rotA one x, y
        // pair per rotation (index rotation * 2).
        int cellBase = curRotNum << 2;
        int shiftBase = curRotNum << 1;
        brickAX = movX + ((colA[typeIndex][0 + cellBase] * brickSize) + (rotA[typeIndex][0 + shiftBase] * brickSize));
        brickAY = movY + ((rowA[typeIndex][0 + cellBase] * brickSize) + (rotA[typeIndex][0 + shiftBase + 1] * brickSize));
        brickBX = movX + ((colA[typeIndex][1 + cellBase] * brickSize) + (rotA[typeIndex][0 + shiftBase] * brickSize));
        brickBY = movY + ((rowA[typeIndex][1 + cellBase] * brickSize) + (rotA[typeIndex][0 + shiftBase + 1] * brickSize));
        brickCX = movX + ((colA[typeIndex][2 + cellBase] * brickSize) + (rotA[typeIndex][0 + shiftBase] * brickSize));
        brickCY = movY + ((rowA[typeIndex][2 + cellBase] * brickSize) + (rotA[typeIndex][0 + shiftBase + 1] * brickSize));
        brickDX = movX + ((colA[typeIndex][3 + cellBase] * brickSize) + (rotA[typeIndex][0 + shiftBase] * brickSize));
        brickDY = movY + ((rowA[typeIndex][3 + cellBase] * brickSize) + (rotA[typeIndex][0 + shiftBase + 1] * brickSize));
        // Wall kick: one brick right off the left wall, or one brick left off the right wall; type
        // 0, whose table spans four columns when flat, moves two.
        int c = boardW - brickSize;
        int s = 1;
        if (brickAX < 0 || brickBX < 0 || brickCX < 0 || brickDX < 0) {
            brickAX += brickSize;
            brickBX += brickSize;
            brickCX += brickSize;
            brickDX += brickSize;
        } else if (brickAX > c || brickBX > c || brickCX > c || brickDX > c) {
            if (typeIndex == 0)
                s = 2;
            brickAX -= brickSize * s;
            brickBX -= brickSize * s;
            brickCX -= brickSize * s;
            brickDX -= brickSize * s;
        }
        // a blocked rotation is undone by rotating the remaining three quarters
        if (!autoRotate && spinAndCheckFailed()) {
            System.out.println("rotate bacvk");
            // autoRotate keeps the three inner calls from testing and recursing, so four quarter
            // turns always bring curRotNum back to its starting value.
            autoRotate = true;
            rotate();
            rotate();
            rotate();
            autoRotate = false;
        }
    }

    /**
     * Resolves collisions after a move and locks the piece. Cells are tested at both rounded-down
     * and rounded-up grid positions, because mid-slide or mid-fall a cell can overlap two columns
     * or two rows. A blocked slide is undone, a cell overlapping a filled column on its right is
     * pulled back to its column line, and a resting piece is locked after a ten-frame delay.
     */
    private void resolveCollisions() {
        // Leaving the board sideways undoes the slide.
        if (brickAX < 0 || brickBX < 0 || brickCX < 0 || brickDX < 0) {
            moveBack();
        }
        int t = boardW - brickSize;
        if (brickAX > t || brickBX > t || brickCX > t || brickDX > t) {
            moveBack();
        }
        // Rounded-down grid cells, with negative rows clamped to 0 so pieces still above the board
        // test row 0.
        brickAGridX = brickAX / brickSize;
        brickBGridX = brickBX / brickSize;
        brickCGridX = brickCX / brickSize;
        brickDGridX = brickDX / brickSize;
        brickAGridY = brickAY / brickSize;
        brickBGridY = brickBY / brickSize;
        brickCGridY = brickCY / brickSize;
        brickDGridY = brickDY / brickSize;
        brickAGridY = brickAGridY < 0 ? 0 : brickAGridY;
        brickBGridY = brickBGridY < 0 ? 0 : brickBGridY;
        brickCGridY = brickCGridY < 0 ? 0 : brickCGridY;
        brickDGridY = brickDGridY < 0 ? 0 : brickDGridY;
        // Rounded-up row for each cell, clamped into the board, catches a cell that has fallen
        // partly into the next row.
        int rowAGridYAdj = (brickAY + brickSize - 1) / brickSize;
        int rowBGridYAdj = (brickBY + brickSize - 1) / brickSize;
        int rowCGridYAdj = (brickCY + brickSize - 1) / brickSize;
        int rowDGridYAdj = (brickDY + brickSize - 1) / brickSize;
        rowAGridYAdj = rowAGridYAdj < 0 ? 0 : rowAGridYAdj;
        rowBGridYAdj = rowBGridYAdj < 0 ? 0 : rowBGridYAdj;
        rowCGridYAdj = rowCGridYAdj < 0 ? 0 : rowCGridYAdj;
        rowDGridYAdj = rowDGridYAdj < 0 ? 0 : rowDGridYAdj;
        rowAGridYAdj = rowAGridYAdj >= rows ? rows - 1 : rowAGridYAdj;
        rowBGridYAdj = rowBGridYAdj >= rows ? rows - 1 : rowBGridYAdj;
        rowCGridYAdj = rowCGridYAdj >= rows ? rows - 1 : rowCGridYAdj;
        rowDGridYAdj = rowDGridYAdj >= rows ? rows - 1 : rowDGridYAdj;
        // Any cell meeting a filled cell in its rounded-down column undoes the slide.
        if (board[brickAGridY][brickAGridX] == UNFILLED && board[rowAGridYAdj][brickAGridX] == UNFILLED) {
            if (board[brickBGridY][brickBGridX] == UNFILLED && board[rowBGridYAdj][brickBGridX] == UNFILLED) {
                if (board[brickCGridY][brickCGridX] == UNFILLED && board[rowCGridYAdj][brickCGridX] == UNFILLED) {
                    if (board[brickDGridY][brickDGridX] == UNFILLED && board[rowDGridYAdj][brickDGridX] == UNFILLED) {
                    } else {
                        moveBack();
                    }
                }
                else {
                    moveBack();
                }
            }
            else {
                moveBack();
            }
        } else {
            moveBack();
        }
        // Retest with rounded-up columns; a hit pulls the piece left by that cell's pixels past
        // its column line. Example: x 52 with brick 16 gives 52 % 16 = 4, moving the piece back to
        // 48.
        brickAGridX = (brickAX + brickSize - 1) / brickSize;
        brickBGridX = (brickBX + brickSize - 1) / brickSize;
        brickCGridX = (brickCX + brickSize - 1) / brickSize;
        brickDGridX = (brickDX + brickSize - 1) / brickSize;
        if (board[brickAGridY][brickAGridX] == UNFILLED && board[rowAGridYAdj][brickAGridX] == UNFILLED) {
            if (board[brickBGridY][brickBGridX] == UNFILLED && board[rowBGridYAdj][brickBGridX] == UNFILLED) {
                if (board[brickCGridY][brickCGridX] == UNFILLED && board[rowCGridYAdj][brickCGridX] == UNFILLED) {
                    if (board[brickDGridY][brickDGridX] == UNFILLED && board[rowDGridYAdj][brickDGridX] == UNFILLED) {
                    } else {
                        applyNewMove(brickDX % brickSize);
                    }
                } else {
                    applyNewMove(brickCX % brickSize);
                }
            } else {
                applyNewMove(brickBX % brickSize);
            }
        } else {
            applyNewMove(brickAX % brickSize);
        }
        brickAGridX = brickAX / brickSize;
        brickBGridX = brickBX / brickSize;
        brickCGridX = brickCX / brickSize;
        brickDGridX = brickDX / brickSize;
        brickAGridY = brickAY / brickSize;
        brickBGridY = brickBY / brickSize;
        brickCGridY = brickCY / brickSize;
        brickDGridY = brickDY / brickSize;
        brickAGridY = brickAGridY < 0 ? 0 : brickAGridY;
        brickBGridY = brickBGridY < 0 ? 0 : brickBGridY;
        brickCGridY = brickCGridY < 0 ? 0 : brickCGridY;
        brickDGridY = brickDGridY < 0 ? 0 : brickDGridY;
        // A cell in the last row, or clamped there, starts the lock delay: the piece is snapped to
        // its row line for nine frames and locked on the tenth, when its cells are written to
        // board, full rows are checked and the queued piece spawns.
        t = rows - 1;
        if (brickAGridY >= t || brickBGridY >= t || brickCGridY >= t || brickDGridY >= t) {
            if (lockDelay++ > 8) {
                lockDelay = 0;
                board[brickAGridY][brickAGridX] = colorIndex;
                board[brickBGridY][brickBGridX] = colorIndex;
                board[brickCGridY][brickCGridX] = colorIndex;
                board[brickDGridY][brickDGridX] = colorIndex;
                checkAndClearRows();
                createBrick(nextType, nextColor, true);
            } else {
                brickAY = brickAGridY * brickSize;
                brickBY = brickBGridY * brickSize;
                brickCY = brickCGridY * brickSize;
                brickDY = brickDGridY * brickSize;
            }
            return;
        }
        // Otherwise the piece keeps falling while every cell below is empty; when something is
        // below, lockDelay counts frames, and since the post-increment lets old values 0 to 8 pass,
        // the piece locks on the tenth blocked frame.
        if (board[brickAGridY + 1][brickAGridX] == UNFILLED && board[brickBGridY + 1][brickBGridX] == UNFILLED && board[brickCGridY + 1][brickCGridX] == UNFILLED && board[brickDGridY + 1][brickDGridX] == UNFILLED || lockDelay++ <= 8) {
            // While the delay runs the piece is held on its row line, and a slide that leaves all
            // cells below free is undone.
            if (lockDelay > 0) {
                if ((board[brickAGridY + 1][brickAGridX] == UNFILLED && board[brickBGridY + 1][brickBGridX] == UNFILLED && board[brickCGridY + 1][brickCGridX] == UNFILLED && board[brickDGridY + 1][brickDGridX] == UNFILLED)) {
                    moveBack();
                }
                brickAGridX = (brickAX + brickSize - 1) / brickSize;
                brickBGridX = (brickBX + brickSize - 1) / brickSize;
                brickCGridX = (brickCX + brickSize - 1) / brickSize;
                brickDGridX = (brickDX + brickSize - 1) / brickSize;
                if (board[brickAGridY + 1][brickAGridX] == UNFILLED && board[brickBGridY + 1][brickBGridX] == UNFILLED && board[brickCGridY + 1][brickCGridX] == UNFILLED && board[brickDGridY + 1][brickDGridX] == UNFILLED) {
                    moveBack();
                }
                brickAY = brickAGridY * brickSize;
                brickBY = brickBGridY * brickSize;
                brickCY = brickCGridY * brickSize;
                brickDY = brickDGridY * brickSize;
            }
        } else {
            lockDelay = 0;
            // Locking stores the colour offset, not a flag, so paint can draw each cell in its
            // colour.
            board[brickAGridY][brickAGridX] = colorIndex;
            board[brickBGridY][brickBGridX] = colorIndex;
            board[brickCGridY][brickCGridX] = colorIndex;
            board[brickDGridY][brickDGridX] = colorIndex;
            // A piece locked with any cell in row 0 ends the game.
            if ((brickAGridY == 0 || brickBGridY == 0) || (brickCGridY == 0 || brickDGridY == 0)) {
                over = true;
                gameState = GS_OVER;
            }
            checkAndClearRows();
            createBrick(nextType, nextColor, true);
        }
    }

    /**
     * True when any rotated cell is off either side, at or below the last row's pixel range,
     * outside the columns or on a filled cell. It overwrites the brick grid fields as a side
     * effect, which resolveCollisions recomputes before using them.
     */
    private boolean spinAndCheckFailed() {
        if (brickAX < 0 || brickBX < 0 || brickCX < 0 || brickDX < 0) return true;
        int t = boardW - brickSize;
        if (brickAX > t || brickBX > t || brickCX > t || brickDX > t) return true;
        int t1 = boardH - brickSize;
        if (brickAY < t1 && brickBY < t1 && brickCY < t1 && brickDY < t1) {
        } else {
            return true;
        }
        brickAGridX = brickAX / brickSize;
        brickAGridY = brickAY / brickSize;
        brickBGridX = brickBX / brickSize;
        brickBGridY = brickBY / brickSize;
        brickCGridX = brickCX / brickSize;
        brickCGridY = brickCY / brickSize;
        brickDGridX = brickDX / brickSize;
        brickDGridY = brickDY / brickSize;
        if (brickAGridX < 0 || brickAGridX > cols - 1) return true;
        if (brickBGridX < 0 || brickBGridX > cols - 1) return true;
        if (brickCGridX < 0 || brickCGridX > cols - 1) return true;
        if (brickDGridX < 0 || brickDGridX > cols - 1) return true;


        brickAGridY = brickAGridY < 0 ? 0 : brickAGridY;
        brickBGridY = brickBGridY < 0 ? 0 : brickBGridY;
        brickCGridY = brickCGridY < 0 ? 0 : brickCGridY;
        brickDGridY = brickDGridY < 0 ? 0 : brickDGridY;
        if (board[brickAGridY][brickAGridX] != UNFILLED) return true;
        if (board[brickBGridY][brickBGridX] != UNFILLED) return true;
        if (board[brickCGridY][brickCGridX] != UNFILLED) return true;
        if (board[brickDGridY][brickDGridX] != UNFILLED) return true;

        return false;
    }

    /**
     * Undoes this frame's horizontal move, since prevMovX holds movX from before the move.
     */
    private void moveBack() {
        applyNewMove(movX - prevMovX);
    }

    /**
     * Shifts the four cells and the origin left by moveLen, or right when it is negative, and ends
     * the current slide by clearing slideDistance; it returns early when the saved origin x is 0
     * and movX is positive.
     */
    private void applyNewMove(int moveLen) {
        if (prevMovX == 0 && movX > 0) {
            return;
        }
        prevMovX = moveLen;
        brickAX -= prevMovX;
        brickBX -= prevMovX;
        brickCX -= prevMovX;
        brickDX -= prevMovX;
        movX -= prevMovX;
        prevMovX = 0;
        slideDistance = 0;
    }

    private boolean canFall() {
        if (brickAY < 0 || brickBY < 0 || brickCY < 0 || brickDY < 0) {
            return true;
        }
        brickAGridX = brickAX / brickSize;
        brickAGridY = brickAY / brickSize;
        brickBGridX = brickBX / brickSize;
        brickBGridY = brickBY / brickSize;
        brickCGridX = brickCX / brickSize;
        brickCGridY = brickCY / brickSize;
        brickDGridX = brickDX / brickSize;
        brickDGridY = brickDY / brickSize;
        if (brickAGridX + 1 >= cols) {
            return true;
        }
        if (board[brickAGridY][brickAGridX + 1] != UNFILLED) {
            return true;
        }
        if (board[brickAGridY + 1][brickAGridX + 1] != UNFILLED) {
            return true;
        }
        if (brickBGridX + 1 >= cols) {
            return true;
        }
        if (board[brickBGridY][brickBGridX + 1] != UNFILLED) {
            return true;
        }
        if (board[brickBGridY + 1][brickBGridX + 1] != UNFILLED) {
            return true;
        }
        if (brickCGridX + 1 >= cols) {
            return true;
        }
        if (board[brickCGridY][brickCGridX + 1] != UNFILLED) {
            return true;
        }
        if (board[brickCGridY + 1][brickCGridX + 1] != UNFILLED) {
            return true;
        }
        if (brickDGridX + 1 >= cols) {
            return true;
        }
        if (board[brickDGridY][brickDGridX + 1] != UNFILLED) {
            return true;
        }
        if (board[brickDGridY + 1][brickDGridX + 1] != UNFILLED) {
            return true;
        }
        return false;
    }

    /**
     * Marks every cell empty; board must already be allocated with rows and cols.
     */
    private void clearBoard() {
        for (int i = 0; i < rows; i++) {
            for (int j = 0; j < cols; j++) {
                board[i][j] = UNFILLED;
            }
        }

    }

    /**
     * Draws the side panel with the queued piece preview and the level, countdown and score, each
     * centred on the panel. Vertical positions are fixed per side image width and stay 0 for other
     * widths. The clip height reads headerImage directly, so a header image is needed here.
     */
    public void drawHud(Graphics g) {
        int leftPx = host.screenWidth - (boardW + screenX) - sideImage.getWidth();

        g.setClip(0, 0, host.screenWidth, areaH - headerImage.getHeight() + screenY);
        int baseY = 0;
        // Substituting leftPx gives x = boardW + screenX, so the panel starts at the board's right
        // edge.
        g.drawImage(sideImage, host.screenWidth - sideImage.getWidth() - leftPx, baseY, anchor);

        int nextBrickX = host.screenWidth - (sideImage.getWidth()) - leftPx;
        int nextBrickY = 0;
        int levelY = 0, countdownY = 0, scoreY = 0;
        if (sideImage.getWidth() == 39) {
            nextBrickY = 22;
            levelY = 92;
            countdownY = 146;
            scoreY = 200;
            nextBrickX += 12;
        }
        if (sideImage.getWidth() == 32) {
            nextBrickY = 4;
            levelY = 65;
            countdownY = 104;
            scoreY = 143;
            nextBrickX += 7;
        }
        if (sideImage.getWidth() == 23) {
            nextBrickY = 3;
            levelY = 38;
            countdownY = 64;
            scoreY = 90;
            nextBrickX += 7;
        }
        // Shifts the preview per type: type 0 half a cell right, type 1 one cell down, the rest
        // half a cell down.
        switch (nextType) {
            case 0:
                nextBrickX += (spriteSize >> 1);
                break;
            case 1:
                nextBrickY += spriteSize;
                break;
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                nextBrickY += (spriteSize >> 1);
                break;
        }
        drawShape(g, nextBrickX, nextBrickY + baseY);

        g.setColor(host.shadowColor);

        // By the same substitution this is the panel's middle, screenX + boardW + half the panel
        // width.
        int txtX = host.screenWidth - (sideImage.getWidth() >> 1) - leftPx;
        if (sideImage.getWidth() == 32) {
            txtX -= 2;
        }

        String txt = null;

        // Host flag 6 shows a dash instead of the level number.
        if (host.getOption(6) == 0) {
            txt = Integer.toString(level);
        } else {
            txt = "-";
        }
        host.drawText(g, txt, txtX - (host.getStringWidth(txt, 1, false) >> 1), levelY + baseY, 1, 16, 0, 0);

        txt = Integer.toString(countdown);

        host.drawText(g, txt, txtX - (host.getStringWidth(txt, 1, false) >> 1), countdownY + baseY, 1, 16, 0, 0);

        txt = Integer.toString(score);

        host.drawText(g, txt, txtX - (host.getStringWidth(txt, 1, false) >> 1), scoreY + baseY, 1, 16, 0, 0);
    }

    /**
     * Draws the four cells of the active piece; each is clipped to one brick and the strip image
     * is raised by colorIndex so only that colour's frame shows. Hidden once the level is done.
     */
    private void drawPiece(Graphics g) {
        if (brickOut) {
            return;
        }
        g.setClip(brickAX + screenX, topY + brickAY + screenY, brickSize, brickSize);
        g.drawImage(blockImage, brickAX + screenX, topY + brickAY - (colorIndex) + screenY, anchor);
        g.setClip(brickBX + screenX, topY + brickBY + screenY, brickSize, brickSize);
        g.drawImage(blockImage, brickBX + screenX, topY + brickBY - (colorIndex) + screenY, anchor);
        g.setClip(brickCX + screenX, topY + brickCY + screenY, brickSize, brickSize);
        g.drawImage(blockImage, brickCX + screenX, topY + brickCY - (colorIndex) + screenY, anchor);
        g.setClip(brickDX + screenX, topY + brickDY + screenY, brickSize, brickSize);
        g.drawImage(blockImage, brickDX + screenX, topY + brickDY - (colorIndex) + screenY, anchor);
    }

    /**
     * Draws the queued piece in rotation 0, with cells scaled from brickSize to spriteSize.
     */
    private void drawShape(Graphics g, int sx, int sy) {
        int xOffA = colA[nextType][0] * spriteSize;
        int yOffA = rowA[nextType][0] * spriteSize;
        int xOffB = colA[nextType][1] * spriteSize;
        int yOffB = rowA[nextType][1] * spriteSize;
        int xOffC = colA[nextType][2] * spriteSize;
        int yOffC = rowA[nextType][2] * spriteSize;
        int xOffD = colA[nextType][3] * spriteSize;
        int yOffD = rowA[nextType][3] * spriteSize;
        drawBlock(g, sx + xOffA, sy + yOffA);
        drawBlock(g, sx + xOffB, sy + yOffB);
        drawBlock(g, sx + xOffC, sy + yOffC);
        drawBlock(g, sx + xOffD, sy + yOffD);
    }

    /**
     * Filled square with an outline; the lines end at x + spriteSize, so the outline reaches one
     * pixel past the fill on the right and bottom.
     */
    private void drawBlock(Graphics g, int x, int y) {
        g.setColor(host.cursorColor);
        g.fillRect(x, y, spriteSize, spriteSize);
        g.setColor(host.cursorFrameColor);
        g.drawLine(x, y, x + spriteSize, y);
        g.drawLine(x, y, x, y + spriteSize);
        g.drawLine(x + spriteSize, y, x + spriteSize, y + spriteSize);
        g.drawLine(x, y + spriteSize, x + spriteSize, y + spriteSize);

    }


    /**
     * Scans for full rows and, if any, starts the clear animation; a later, lower full row
     * overwrites lineToBeClearPixelY, so the lowest is cleared first and clearRows calls back here
     * for the rest.
     */
    private void checkAndClearRows() {
        int i = 0;
        int j;
        for (i = 0; i < rows; i++) {
            for (j = 0; j < cols; j++) {
                if (board[i][j] == UNFILLED) {
                    break;
                }
                // Reaching the last column without a break means the row has no empty cell.
                if (j == cols - 1) {
                    clearAnim = 0;
                    lineToBeClearPixelY = i * brickSize;
                    // Counts full rows found since the last scan that found none; rowCleared adds
                    // extra points once this is above 1.
                    curRowClearNum++;
                    rowClear = true;
                }
            }
        }
        if (clearAnim == 0) {
            // New particle offsets for each column: four particles, one per diagonal direction,
            // each coordinate 3 plus host.random(4) pixels per step, with the sign fixing the
            // quadrant.
            clearStarSpriteOffset = new int[cols][4][2];
            // The sweep direction alternates with every clear.
            if (rowDir == 0) {
                rowDir = 1;
            } else {
                rowDir = 0;
            }



            for (int m = 0; m < cols; m++) {
                // Staggered start values: column m starts at m + 10 and only shows particles once
                // its count is below 10, so columns start one frame apart. Example: 10 columns
                // give 10 to 19.
                columnCountdown[m] = m + 10;

                // A
                clearStarSpriteOffset[m][0][0] = host.random(4) + 3;
                clearStarSpriteOffset[m][0][1] = -(host.random(4) + 3);

                // B
                clearStarSpriteOffset[m][1][0] = -(host.random(4) + 3);
                clearStarSpriteOffset[m][1][1] = -(host.random(4) + 3);

                // C
                clearStarSpriteOffset[m][2][0] = -(host.random(4) + 3);
                clearStarSpriteOffset[m][2][1] = (host.random(4) + 3);

                // D
                clearStarSpriteOffset[m][3][0] = (host.random(4) + 3);
                clearStarSpriteOffset[m][3][1] = (host.random(4) + 3);

            }
            // Reversing the values makes the sweep start at the right edge.
            if (rowDir == 1) {
                int[] tmp = new int[columnCountdown.length];
                for (int m = 0; m < cols; m++) {
                    tmp[m] = columnCountdown[m];
                }
                for (int m = 0; m < cols; m++) {
                    columnCountdown[m] = tmp[cols - 1 - m];
                }
            }
        }
        // No new full row was found, so the chain is over and the count restarts.
        if (clearAnim != 0) {
            curRowClearNum = 0;
        }
    }

    /**
     * Removes the row chosen by checkAndClearRows by copying every row above it down one, scores
     * it through rowCleared, then looks for further full rows, which starts the next clear if one
     * remains.
     */
    private void clearRows() {
        int y = lineToBeClearPixelY / brickSize;
        for (int row = y; row > 0; row--) {
            for (int col = 0; col < cols; col++) {
                board[row][col] = board[row - 1][col];
            }
        }
        rowCleared();
        checkAndClearRows();
    }

    /**
     * Places a bonus on a random empty cell whose upper neighbour is empty too, trying at most
     * cols positions; skipped while a clear animation runs.
     */
    private void genBonus() {
        if (clearAnim < clearAnimLen) {
            return;
        }
        int tries = cols;
        while (tries > 0) {
            bonusX = nextRandom(cols - 1);
            // Rows 0 to 3 are never picked, so the cell above always exists; columns run from 0 to
            // cols - 2.
            bonusY = 4 + nextRandom(rows - 4);
            if (board[bonusY][bonusX] == UNFILLED
                    && board[bonusY - 1][bonusX] == UNFILLED) {
                break;
            }
            tries--;
        }
        if (tries <= 0) {
            return;
        }
        int i = 0;
        int[] ints = new int[4];
        if (hasBonus0) {
            ints[i++] = 0;
        }
        if (hasBonus1) {
            ints[i++] = 1;
        }
        if (hasBonus2) {
            ints[i++] = 2;
        }
        if (hasBonus3) {
            ints[i++] = 3;
        }
        if (i == 0) {
            return;
        }
        // The type is drawn evenly from the bonus types that have images.
        bonusType = ints[nextRandom(i)];
        // Grid position becomes pixels for drawing and bonusHit.
        bonusX *= brickSize;
        bonusY *= brickSize;
        bonusAge = 0;
        // bonusState 0 makes the bonus visible; update expires it by age in ticks.
        bonusState = 0;
    }

    /**
     * True when the bonus cell's horizontal centre lies strictly inside a piece cell and its top
     * edge within that cell's rows. Example: brick 16, bonusX 32 gives centre 40, which a cell
     * with x from 25 to 39 hits.
     */
    private boolean bonusHit() {
        int y = bonusY;
        // The local bonusX is the centre and shadows the field.
        int bonusX = this.bonusX + (brickSize >> 1);
        if ((bonusX > brickAX && bonusX < brickAX + brickSize) && (y >= brickAY && y <= brickAY + brickSize - 1)) {
            return true;
        }
        if ((bonusX > brickBX && bonusX < brickBX + brickSize) && (y >= brickBY && y <= brickBY + brickSize - 1)) {
            return true;
        }
        if ((bonusX > brickCX && bonusX < brickCX + brickSize) && (y >= brickCY && y <= brickCY + brickSize - 1)) {
            return true;
        }
        return (bonusX > brickDX && bonusX < brickDX + brickSize) && (y >= brickDY && y <= brickDY + brickSize - 1);
    }

    /**
     * One frame of play. Keys are the host's pressed states: 1 or 7 slide left, 2 or 8 right, 3,
     * 5, 6 or 10 rotate, 4 or 9 drop, and 5 also ends the pause between levels. Returns false only
     * on a frame with a rotation key; before setup it returns true.
     */
    public boolean update(boolean k1, boolean k2, boolean k3, boolean k4, boolean k5, boolean k6, boolean k7, boolean k8, boolean k9, boolean k10) {
        if (!started) {
            return true;
        }
        // The drawn curtain edge follows curtainY by 2 pixels a frame.
        drawnCurtainY += 2;
        if (drawnCurtainY > curtainY) {
            drawnCurtainY = curtainY;
        }
        // Counts the sweep down until the column that finishes last reaches 0.
        if (rowDir == 0) {
            if (columnCountdown[cols - 1] != 0) {
                for (int i = 0; i < cols; i++) {
                    columnCountdown[i]--;
                }
            }
        } else {
            if (columnCountdown[0] != 0) {
                for (int i = 0; i < cols; i++) {
                    columnCountdown[i]--;
                }
            }
        }
        // When the clear animation ends the row is removed and the current piece type respawns;
        // rowClear is dropped only afterwards, so createBrick's movement step is skipped.
        if (clearAnim < clearAnimLen) {
            clearAnim++;
            if (clearAnim == clearAnimLen) {
                clearRows();
                createBrick(typeIndex, colorIndex, false);
                rowClear = false;
            }
        }
        this.key1 = k1;
        this.key2 = k2;
        this.key3 = k3;
        this.key4 = k4;
        this.key5 = k5;
        this.key6 = k6;
        this.key7 = k7;
        this.key8 = k8;
        this.key9 = k9;
        this.key10 = k10;
        keyGot = true;
        // 25 frames make one tick, the unit of the countdown and bonus timers.
        mTimeCount++;
        if (mTimeCount >= 25) {
            mTimeCount = 0;
            ticks++;
        }
        // Level done: one filled cell is erased per frame, each erase restarting the wait, and
        // once the board is empty the next level starts after 10000 ticks or on key5.
        if (brickOut) {
            for (int i = 0; i < rows; i++) {
                for (int j = 0; j < cols; j++) {
                    if (board[i][j] != UNFILLED) {
                        board[i][j] = UNFILLED;
                        timeCount = ticks;
                        return keyGot;
                    }
                }
            }
            if (ticks - timeCount > 10000 || this.key5) {
                this.level += 1;
                init();
                return keyGot;
            }
            return keyGot;
        }
        // Input and gravity wait until the clear sweep has finished.
        if ((rowDir == 0 && columnCountdown[cols - 1] > 0) || (rowDir == 1 && columnCountdown[0] > 0)) {
            return keyGot;
        }
        if (over) {
            return keyGot;
        }
        // lock, set on spawn, stays on only while a drop key (key4 or key9) is still held.
        if (this.lock == true) {
            this.lock = this.key4 || this.key9;
        }
        // A slide starts only when none is running, and left wins over right.
        if (!mBusy && (this.key1 || this.key7) && slideDistance == 0) {
            slideStep = -smallBrick;
            mBusy = true;
        } else if (!mBusy && (this.key2 || this.key8) && slideDistance == 0) {
            slideStep = smallBrick;
            mBusy = true;
        } else if (this.key3 || this.key5 || this.key10 || this.key6) {
            rotate();
            keyGot = false;
        } else if ((this.key4 || this.key9) && this.lock == false) {
            // Soft drop: with gravity added in movePiece this reaches the one-brick cap, e.g.
            // brick 16 and speed 2 give 14 + 2 = 16; on frames without gravity the step is 14.
            fallStep = brickSize - speed;
        }
        movePiece();
        // Once per tick: step the countdown, costing 10 points (never below 0) and showing a
        // message for 15 paint calls when it runs out; hide a bonus on its sixth tick; end a speed
        // bonus after 4 ticks.
        if (ticks > timeCount) {
            timeCount = ticks;
            countdown--;
            if (countdown < 1) {
                countdown = 59;
                score -= 10;
                scoreBonus -= 10;
                score = score < 0 ? 0 : score;
                scoreBonus = scoreBonus < 0 ? 0 : scoreBonus;
                showMsgIncTr = 15;
            }
            if (bonusState < bonusStateCount) {
                bonusAge++;
                if (bonusAge > 5) {
                    bonusState = bonusStateCount;
                }
            }
            if (bonusBlinkCount < 4) {
                bonusBlinkCount++;
                if (bonusBlinkCount == 4) {
                    bonusSpeed = 0;
                }
            }
        }
        return keyGot;
    }

    /**
     * Draws one frame: curtain, host background, the piece unless a clear is running, the board,
     * clear particles, the bonus and the header.
     */
    public void paint(Graphics g) {
        if (!started) {
            return;
        }
        g.setColor(host.shadowColor);
        g.setClip(0, 0 + curtainOffsetY, host.screenWidth, host.screenHeight);
        // Curtain band between the drawn edge drawnCurtainY and the target curtainY; its height is
        // 0 once caught up.
        g.fillRect(0, drawnCurtainY + curtainOffsetY, areaW, curtainY - drawnCurtainY);
        host.hud.drawBackground(g);
        if (clearAnim >= clearAnimLen) {
            drawPiece(g);
        }
        for (int i = 0; i < rows; i++) {
            for (int j = 0; j < cols; j++) {
                if (board[i][j] != UNFILLED) {
                    // moveX and moveY shake the board by an offset chosen in the previous frame's
                    // particle pass and are reset after the board is drawn.
                    g.setClip(j * brickSize + screenX + moveX, topY + i * brickSize + screenY + moveY, brickSize, brickSize);
                    // During the sweep, cells of the clearing row are hidden once their column's
                    // count is below 10, when its particles appear.
                    if (((rowDir == 0 && columnCountdown[cols - 1] > 0) || (rowDir == 1 && columnCountdown[0] > 0)) && columnCountdown[j] < 10 && lineToBeClearPixelY / brickSize == i) {
                    } else {
                        g.drawImage(blockImage, j * brickSize + screenX + moveX, topY + i * brickSize - board[i][j] + screenY + moveY, anchor);
                    }
                }
            }
        }
        moveX = 0;
        moveY = 0;
        if ((rowDir == 0 && columnCountdown[cols - 1] > 0) || (rowDir == 1 && columnCountdown[0] > 0)) {
            g.setColor(host.shadowColor);
            g.setClip(0, 0, areaW, areaH);
            int y, spriteOff, starSpriteOffX, starSpriteOffY;
            for (int m = 0; m < cols; m++) {
                // An even column reaching count 9 picks a new shake offset, host.random(5) -
                // 2 on each axis.
                if (columnCountdown[m] == 9 && m % 2 == 0) {
                    moveX = host.random(5) - 2;
                    moveY = host.random(5) - 2;
                }
                if (columnCountdown[m] >= 0 && columnCountdown[m] < 10) {
                    y = lineToBeClearPixelY;
                    spriteOff = m * brickSize;
                    for (int n = 0; n < 4; n++) {
                        // Particles fly out and shrink as the count falls: distance is offset
                        // times (10 - count), size is two thirds of a brick times count / 10.
                        // Example: brick 16, count 9: one offset out, 10 * 9 / 10 = 9 pixels wide;
                        // at 0 the size is 0.
                        starSpriteOffX = clearStarSpriteOffset[m][n][0] * (10 - columnCountdown[m]);
                        starSpriteOffY = clearStarSpriteOffset[m][n][1] * (10 - columnCountdown[m]);
                        g.fillRect(spriteOff + screenX + starSpriteOffX, topY + y + screenY + starSpriteOffY, ((brickSize * 2 / 3) * columnCountdown[m] / 10), (((brickSize * 2 / 3) * columnCountdown[m] / 10)));
                    }
                }
            }
        }
        if (bonusState < bonusStateCount) {
            // The bonus image is a vertical strip of frames and bonusState picks the frame.
            g.setClip(bonusX + screenX, topY + bonusY + screenY, brickSize, brickSize);
            switch (bonusType) {
                case BONUS_BLINK_BRICK:
                    g.drawImage(bonusImage0, bonusX + screenX,
                            topY + bonusY - bonusState * brickSize + screenY,
                            anchor);
                    break;
                case BONUS_DIVE_BRICK:
                    g.drawImage(bonusImage1, bonusX + screenX,
                            topY + bonusY - bonusState * brickSize + screenY,
                            anchor);
                    break;
                case BONUS_SCORE:
                    g.drawImage(bonusImage2, bonusX + screenX,
                            topY + bonusY - bonusState * brickSize + screenY,
                            anchor);
                    break;
                case BONUS_TIME:
                    g.drawImage(bonusImage3, bonusX + screenX,
                            topY + bonusY - bonusState * brickSize + screenY,
                            anchor);
                    break;
            }
            // The frame wraps, so the bonus keeps looping until update hides it or a piece hits
            // it.
            bonusState++;
            if (bonusState == bonusStateCount) {
                bonusState = 0;
            }
            // A hit applies the effect: the first two types change each gravity step by -1 or +1
            // for 4 ticks, the third adds 100 points, the fourth restarts the countdown; then the
            // bonus is removed and its message shown for 15 calls.
            if (bonusHit()) {
                switch (bonusType) {
                    case BONUS_BLINK_BRICK:
                        bonusSpeed = -1;
                        bonusBlinkCount = 0;
                        break;
                    case BONUS_DIVE_BRICK:
                        bonusSpeed = 1;
                        bonusBlinkCount = 0;
                        break;
                    case BONUS_SCORE:
                        score += 100;
                        break;
                    case BONUS_TIME:
                        countdown = 59;
                        break;
                }
                bonusState = bonusStateCount;
                showMsgBonus = 15;
                playEffect(TONE_PACMAN);
            }
        }

        g.setClip(0, 0, host.screenWidth, host.screenHeight);

        // The header is drawn last, over the board, on a 50-pixel band of the frame colour.
        if (headerImage != null) {
            int y = areaH - headerImage.getHeight() + screenY;
            {
                g.setClip(0, 0, host.screenWidth, host.screenHeight);

                g.setColor(host.frameColor);
                g.fillRect(0, y, host.screenWidth, 50);
                g.drawImage(headerImage, 0, y, anchor);
            }
        }

    }

    /**
     * Triggers the host object matching the tone id, only when host.soundType is 2 and music is
     * on.
     */
    public void playEffect(int id) {
        if (host.soundType == 2 && host.soundEnabled) {
            if (id == TONE_PACMAN) {
                host.bonusSound.play();
            }
            if (id == TONE_CHEER) {
                host.rowSound.play();
            }
            if (id == TONE_RELEASE) {
                host.blockSound.play();
            }
        }
    }

    private GameMenuScreen host;

    /**
     * Key states copied from the last update call.
     */
    public boolean key1;
    public boolean key2;
    public boolean key3;
    public boolean key4;
    public boolean key5;
    /**
     * update's return value.
     */
    public boolean keyGot;
    /**
     * Soft drop is disabled while set, from spawn until the drop key is released.
     */
    public boolean lock;
    /**
     * Set while a horizontal slide is running.
     */
    public boolean mBusy;
    public boolean key6;
    public boolean key7;
    public boolean key8;
    public boolean key9;
    public boolean key10;

    private Image blockImage;
    private Image panelImage;
    private Image sideImage;
    private Image bonusImage0;
    private Image bonusImage1;
    private Image bonusImage2;
    private Image bonusImage3;
    private Image headerImage;
    private Image extraImage;

    /**
     * State of nextRandom; after the first call it always holds 0 to 32767.
     */
    private int seed;
    private int areaW, areaH, boardH, rows, cols;
    public int boardW;
    private int screenX;
    private int screenY;
    /**
     * Vertical offset used only for the curtain fill.
     */
    private int curtainOffsetY;
    private int brickSize;
    private int brickStateCount;
    private int spriteSize;
    /**
     * Pixel offset from the area top to board row 0.
     */
    private int topY;
    private int typeIndex;
    /**
     * Pixel offset of the piece's colour frame, also the value written into board on lock.
     */
    private int colorIndex;
    private int nextType;
    private int nextColor;
    private int nextBonus;
    /**
     * Counts frames up to clearAnimLen; below it a clear is running.
     */
    private int clearAnim;
    private int clearAnimLen;
    /**
     * 0 sweeps from the left, 1 from the right.
     */
    private int rowDir;
    public int score;
    private int scoreBonus;
    private int level;
    /**
     * Countdown from 59, one step per tick.
     */
    private int countdown;
    /**
     * Pixels of fall per gravity step.
     */
    private int speed;
    /**
     * Pixels slid per frame, a quarter brick.
     */
    private int smallBrick;
    private int speedDown;
    /**
     * Curtain depth in pixels; drawnCurtainY is its drawn edge, which follows at 2 pixels a frame.
     */
    private int curtainY;
    private int drawnCurtainY;
    private int showMsgLevel;
    private int showMsgIncTr;
    private int showMsgBonus;
    private int curRowClearNum;
    /**
     * Vertical step for the current frame; mTimeCount counts frames within the current tick.
     */
    private int fallStep;
    private int mTimeCount;
    /**
     * Elapsed 25-frame ticks; timeCount is the tick of the last countdown step or, between levels,
     * of the last erase.
     */
    private long ticks;
    private long timeCount;
    private int gameState;
    private int anchor;
    /**
     * Board shake offsets for the next paint.
     */
    private int moveX, moveY;

    public static final int LABEL_Y = 55;
    public static final int BORDER = 5;
    public static final int LABEL_OFFSET = -8;

    /**
     * Pixel positions of the four piece cells relative to the board's top-left corner.
     */
    private int brickAX, brickAY, brickBX, brickBY, brickCX, brickCY, brickDX, brickDY;
    /**
     * Origin saved before the current move, for moveBack.
     */
    private int prevMovX, prevMovY;
    private int brickAGridX, brickAGridY, brickBGridX, brickBGridY, brickCGridX, brickCGridY, brickDGridX, brickDGridY;
    /**
     * movX, movY: piece origin in pixels; slideDistance: pixels slid so far; slideStep: pixels slid
     * per frame; curRowPer: frames between gravity steps; curRotNum: rotation 0 to 3; lockDelay:
     * lock delay frames.
     */
    private int movX, movY, slideDistance, slideStep, curRowPer, curRotNum, lockDelay;
    /**
     * Pixel y of the row being cleared.
     */
    private int lineToBeClearPixelY;

    private int bonusType;
    private int bonusX, bonusY;
    /**
     * -1, 0 or 1 added to each gravity step.
     */
    private int bonusSpeed;
    /**
     * Equal to bonusStateCount when no bonus is shown.
     */
    private int bonusState;
    private int bonusStateCount;
    private int bonusAge;
    /**
     * Ticks since a speed bonus; 4 or more means none is active.
     */
    private int bonusBlinkCount;
    private boolean hasBonus0;
    private boolean hasBonus1;
    private boolean hasBonus2;
    private boolean hasBonus3;

    /**
     * Set while rotate undoes a blocked rotation, to stop recursion.
     */
    private boolean autoRotate;
    private boolean hasNext;
    private boolean over, brickOut, started, rowClear;

    /**
     * board[row][col]: UNFILLED or a colour frame offset.
     */
    private int[][] board;
    /**
     * Per-column clear countdown.
     */
    private int[] columnCountdown;
    /**
     * [column][particle][x or y] offsets per step.
     */
    private int[][][] clearStarSpriteOffset;

    private static final int NUM_BRICK_TYPE = 7;
    private static final int TONE_PACMAN = 0;
    private static final int TONE_CHEER = 1;
    private static final int TONE_RELEASE = 2;
    /**
     * Empty cell marker; colour offsets are never negative, so -1 cannot clash with one.
     */
    private static final int UNFILLED = -1;

    private static final int BONUS_BLINK_BRICK = 0;
    private static final int BONUS_DIVE_BRICK = 1;
    private static final int BONUS_SCORE = 2;
    private static final int BONUS_TIME = 3;

    private final static int GS_READY = 0;
    private final static int GS_DONE = 1;
    private final static int GS_OVER = 2;

    /**
     * Cell columns per type, four rotations of four cells each, index rotation * 4 + cell.
     */
    private static final int[][] colA = {
            {0, 0, 0, 0, 0, 1, 2, 3, 0, 0, 0, 0, 0, 1, 2, 3},
            {0, 1, 1, 0, 0, 1, 1, 0, 0, 1, 1, 0, 0, 1, 1, 0},
            {0, 0, 0, 1, 0, 1, 2, 2, 0, 1, 1, 1, 0, 1, 2, 0},
            {1, 1, 1, 0, 0, 1, 2, 2, 0, 0, 0, 1, 0, 1, 2, 0},
            {0, 0, 0, 1, 0, 1, 2, 1, 1, 0, 1, 1, 0, 1, 2, 1},
            {0, 0, 1, 1, 0, 1, 1, 2, 0, 0, 1, 1, 0, 1, 1, 2},
            {1, 0, 1, 0, 2, 1, 1, 0, 1, 0, 1, 0, 2, 1, 1, 0},
    };

    /**
     * Cell rows, laid out the same way as colA.
     */
    private static final int[][] rowA = {
            {0, 1, 2, 3, 0, 0, 0, 0, 0, 1, 2, 3, 0, 0, 0, 0},
            {0, 0, 1, 1, 0, 0, 1, 1, 0, 0, 1, 1, 0, 0, 1, 1},
            {0, 1, 2, 2, 2, 2, 2, 1, 0, 0, 1, 2, 1, 1, 1, 2},
            {0, 1, 2, 2, 1, 1, 1, 2, 0, 1, 2, 0, 2, 2, 2, 1},
            {0, 1, 2, 1, 1, 1, 1, 0, 0, 1, 2, 1, 1, 1, 1, 2},
            {0, 1, 1, 2, 1, 1, 0, 0, 0, 1, 1, 2, 1, 1, 0, 0},
            {0, 1, 1, 2, 1, 1, 0, 0, 0, 1, 1, 2, 1, 1, 0, 0},
    };

    /**
     * Per-rotation x, y shift in bricks, index rotation * 2; only types 0 and 4 shift.
     */
    private static final int[][] rotA = {
            {0, 0, -1, 2, 0, 0, -1, 2},
            {0, 0, 0, 0, 0, 0, 0, 0},
            {0, 0, 0, 0, 0, 0, 0, 0},
            {0, 0, 0, 0, 0, 0, 0, 0},
            {0, 0, -1, 0, -1, 0, -1, 0},
            {0, 0, 0, 0, 0, 0, 0, 0},
            {0, 0, 0, 0, 0, 0, 0, 0},
    };
}
