/*
 * Runs the gem-swapping puzzle screen: keyboard input, the game loop and all drawing into the
 * GameCanvas off-screen buffer. start() loads the images, builds and resets the Board, and
 * launches a thread that loops in run(). Each frame, run() updates the time stage, checks for
 * time-up, renders via paint(), and then lets Board.trySwap judge a finished swap, moving the gems
 * back if it fails. keyPressed() moves the cursor and selection and starts swap animations that
 * paint() advances frame by frame. Most state is static so Board, Gem and GmMain can read it;
 * gameState 2 is play, nextLevel() sets 5 or 6, and timeUp() sets 7.
 */
package unnamed;

import com.veldazo.viewddp.GmMain;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public final class BrickGameCanvas extends GameCanvas
  implements Runnable {
	 
    /**
     * Graphics of the GameCanvas off-screen buffer; every draw method writes here and
     * renderFrame() makes it visible with flushGraphics().
     */
    public Graphics screen = getGraphics();
    /**
     * Screen mode read by paint() and keyPressed(): 2 while playing, 5 after nextLevel(), 6 once
     * level passes 10, 7 after timeUp().
     */
    public static int gameState;
    public Thread thread;
    public Board board;
    public Image bgTop;
    public Image bgBottom;
    public Image passImage;
    public Image overImage;
    public Image win;
    public Image nextImage;
    public Image exit1;
    public Image restart1;
    public Image exit2;
    public Image restart2;
    public Image totalScoreImage;
    public Image toll;
    public Image toll1;
    public Image toll2;
    public Image toll3;
    public Image num;
    public Image msg1;
    public Image msg2;
    public Image timeBg;
    public Image timeBar1;
    public Image timeBar2;
    public Image timeBar3;
    public Image scoreBg;
    public Image scoreBar;
    /**
     * Image fields are static so other classes can draw gems from them.
     */
    public static Image deleteIcon;
    public static Image brick1;
    public static Image brick2;
    public static Image brick3;
    public static Image brick4;
    public static Image brick5;
    public static Image brick6;
    /**
     * Filled by loadImages() from the brick image files; the slot index plus one is the file
     * number.
     */
    public static Image[] brickImages;
    public static Image bomb1;
    public static Image bomb2;
    public static Image bomb3;
    public static Image bomb4;
    public static Image bomb5;
    public static Image bomb6;
    public static Image[] bombImages;
    /**
     * Stage of the timer graphic, 1 to 3, stepped by run() from elapsedMs and passed to
     * drawTimer().
     */
    public int timeStage;
    /**
     * Board geometry in pixels: a cell at column c and row r has its top-left corner at (boardX +
     * c*cellSize, boardY + r*cellSize).
     */
    public static int cellSize;
    public static int boardX;
    public static int boardY;
    /**
     * Visible height of the time bar, out of 142 pixels, recomputed by drawTimer() on every frame.
     */
    public int barHeight;
    public int scoreBarWidth;
    /**
     * Points scored in the current level; drawScoreBar() scales it against twice that level's
     * target. It is zeroed by nextLevel() and resetGame().
     */
    public static int levelScore;
    public static int gainedScore;
    public static int totalScore;
    public static int level;
    /**
     * Gem picked first in a swap; dragged is the gem at the cursor that it trades places with.
     */
    public static Gem selected;
    public static Gem dragged;
    /**
     * Cursor cell, and the cell it held before the last key press; rows and columns wrap within 0
     * to 6.
     */
    public static int cursorCol;
    public static int cursorRow;
    public static int prevCursorCol;
    public static int prevCursorRow;
    /**
     * Cell of the current selection, and the cell whose selection frame drawSelection() must still
     * erase.
     */
    public static int selCol;
    public static int selRow;
    public static int prevSelCol;
    public static int prevSelRow;
    /**
     * Blink phase of the cursor, flipped on every drawCursor() call.
     */
    public boolean cursorVisible;
    /**
     * When true, paint() redraws the full background once and clears the flag.
     */
    public boolean needBackground;
    /**
     * True while a gem is selected and the game is waiting for the cell to swap it with.
     */
    public boolean selecting;
    public boolean prevSelDirty;
    /**
     * Swap sequence: swapping while gems move, swapPending once they land and await trySwap(),
     * swapReverting while a rejected swap slides back.
     */
    public static boolean swapping;
    public static boolean swapPending;
    public static boolean swapReverting;
    /**
     * Set outside this class; run() answers it with board.refillColumns() after the frame is
     * drawn.
     */
    public static boolean refillPending;
    public static long startTime;
    /**
     * Play time used, in milliseconds. run() adds wall time only in state 2, shuffles add 20000
     * and hints add 10000. 120000 ends the level.
     */
    public static long elapsedMs;
    /**
     * Time of the last shuffle; 0 means no shuffle yet in this level, which lets the first one
     * through at once.
     */
    public long shuffleTime;
    /**
     * Score target for each level, indexed by level - 1.
     */
    public static int levelTargets[];
    /**
     * Screen position of each level's badge on the top background, indexed by level - 1.
     */
    public static int levelPositions[][];
    /**
     * Which button on an end screen is highlighted: always one is 1 and the other 0. The value
     * picks row 0 or row 1 (35 pixels down) of the button image strip.
     */
    public int topSelected;
    public int bottomSelected;
    /**
     * Frame, 0 to 2, of the animated badge; tollReverse gives the direction it is stepping in.
     */
    public int tollFrame;
    public int timerFrame;
    /**
     * Set by run() once 10000 ms have passed since shuffleTime; drawTimer() and the shuffle key
     * both check it.
     */
    public boolean shuffleReady;
    public boolean tollReverse;

    /**
     * Sets up per-instance counters and full-screen mode. Images, the Board and the thread are not
     * created until start().
     */
    public BrickGameCanvas(GmMain mainMidlet)    
    {
    	 // False keeps key events delivered to keyPressed(), which does all input handling.
    	 super(false);
        timeStage = 1;
        shuffleTime = 0L;
        topSelected = 1;
        bottomSelected = 0;
        tollFrame = 0;
        timerFrame = 0;
        shuffleReady = true;
        tollReverse = false;
        needBackground = true;
        setFullScreenMode(true);
        
        new SpecialGem();
        
    }

    /**
     * Images must be loaded and the board reset before the thread starts, because the first run()
     * frame paints in state 2. startTime is stamped last.
     */
    public final void start()
    {
        loadImages();
        board = new Board();
        board.reset();
        gameState = 2;
        thread = new Thread(this);
        thread.start();
        startTime = System.currentTimeMillis();
    }
    
    private void loadImages()
    {
        // All images share one try, so a failed load leaves that image and every later one null,
        // and the failure is only printed.
        try
        {
            bgTop = Image.createImage("/bg1.png");
            bgBottom = Image.createImage("/bg2.png");
            passImage = Image.createImage("/pass.png");
            overImage = Image.createImage("/over.png");
            win = Image.createImage("/win.png");
            nextImage = Image.createImage("/next.png");
            exit1 = Image.createImage("/exit1.png");
            restart1 = Image.createImage("/restart1.png");
            exit2 = Image.createImage("/exit2.png");
            restart2 = Image.createImage("/restart2.png");
            totalScoreImage = Image.createImage("/totalscore.png");
            toll = Image.createImage("/toll.png");
            toll1 = Image.createImage("/toll1.png");
            toll2 = Image.createImage("/toll2.png");
            toll3 = Image.createImage("/toll3.png");
            num = Image.createImage("/num.png");
            msg1 = Image.createImage("/msg1.png");
            msg2 = Image.createImage("/msg2.png");
            deleteIcon = Image.createImage("/delete.png");
            timeBg = Image.createImage("/timebg.png");
            timeBar1 = Image.createImage("/timebar1.png");
            timeBar2 = Image.createImage("/timebar2.png");
            timeBar3 = Image.createImage("/timebar3.png");
            scoreBg = Image.createImage("/scorebg.png");
            scoreBar = Image.createImage("/scorebar.png");
            // Fills the array slots, not the brick1 to brick6 or bomb1 to bomb6 fields; the files
            // are named from 1 upward, e.g. slot 0 loads "/brick1.png".
            for (int i = 0; i < brickImages.length; i++)
                brickImages[i] = Image.createImage("/brick" + (i + 1) + ".png");

            for (int i = 0; i < bombImages.length; i++)
                bombImages[i] = Image.createImage("/bomb" + (i + 1) + ".png");

            System.out.println("Load Image Over!!");
        }
        catch(IOException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Called from renderFrame() with the buffer Graphics, so g and screen draw to the same
     * surface. Play-state drawing relies on earlier frames staying in the buffer and redraws only
     * clipped regions.
     */
    public final void paint(Graphics g)
    {
        switch(gameState)
        {
        case 2:
            if(needBackground)
            {
                resetClip();
                drawBackground();
                needBackground = false;
            }
            // Timer, score bar and badge repaint their own clipped areas on every frame, so they
            // refresh without a full background redraw.
            drawTimer(timeStage);
            drawScoreBar();
            animateToll();
            // Animates a swap. Both gems' old cells are cleared before advance(15) moves them, so
            // no trail is left. On arrival the gems are committed to the board at their new cells
            // and the result is left to run().
            if(swapping)
            {
                clearSwapCells(selected.prevX, selected.prevY, dragged.prevX, dragged.prevY);
                selected.advance(15);
                dragged.advance(15);
                if(selected.arrived && dragged.arrived)
                    if(!swapReverting)
                    {
                        board.setGem(selected, cursorCol, cursorRow);
                        board.setGem(dragged, selCol, selRow);
                        swapping = false;
                        swapPending = true;
                    } else
                    {
                        board.setGem(selected, selCol, selRow);
                        board.setGem(dragged, cursorCol, cursorRow);
                        swapping = false;
                        swapReverting = false;
                        board.boardStable = true;
                    }
            }
           
        	// The cursor and selection frames are drawn after the board, so they lie on top of the
        	// gems.
        	board.paint(g);
            drawCursor();
            if(selecting)
                drawSelection();
            break;

        case 5:
            resetClip();
            g.setColor(0);
            g.fillRect(boardX, boardY, 400, 400);
            g.drawImage(passImage, 99, 101, 0);
            g.drawImage(totalScoreImage, 188, 207, 0);
            // Draws totalScore right-aligned from a 22-pixel-wide digit strip; digit d is taken
            // from x = d*22. Example: 3482 takes the four-digit branch and draws 3, 4, 8, 2 at x
            // 208, 233, 258, 283. Values of 100000 or more lose their leading digits.
            if(totalScore >= 10000)
            {
                g.drawRegion(num, totalScore % 100000 / 10000 * 22, 0, 22, 26, 0, 183, 258, 0);
                g.drawRegion(num, totalScore % 10000 / 1000 * 22, 0, 22, 26, 0, 208, 258, 0);
                g.drawRegion(num, totalScore % 1000 / 100 * 22, 0, 22, 26, 0, 233, 258, 0);
                g.drawRegion(num, totalScore % 100 / 10 * 22, 0, 22, 26, 0, 258, 258, 0);
                g.drawRegion(num, totalScore % 10 * 22, 0, 22, 26, 0, 283, 258, 0);
            } else
            if(totalScore >= 1000)
            {
                g.drawRegion(num, totalScore % 10000 / 1000 * 22, 0, 22, 26, 0, 208, 258, 0);
                g.drawRegion(num, totalScore % 1000 / 100 * 22, 0, 22, 26, 0, 233, 258, 0);
                g.drawRegion(num, totalScore % 100 / 10 * 22, 0, 22, 26, 0, 258, 258, 0);
                g.drawRegion(num, totalScore % 10 * 22, 0, 22, 26, 0, 283, 258, 0);
            } else
            if(totalScore >= 100)
            {
                g.drawRegion(num, totalScore % 1000 / 100 * 22, 0, 22, 26, 0, 208, 258, 0);
                g.drawRegion(num, totalScore % 100 / 10 * 22, 0, 22, 26, 0, 233, 258, 0);
                g.drawRegion(num, totalScore % 10 * 22, 0, 22, 26, 0, 258, 258, 0);
            } else
            {
                if(totalScore >= 10)
                    g.drawRegion(num, totalScore % 100 / 10 * 22, 0, 22, 26, 0, 208, 258, 0);
                g.drawRegion(num, totalScore % 10 * 22, 0, 22, 26, 0, 233, 258, 0);
            }
            // Button strips are 35 pixels per row, so the highlight flag picks which row is shown
            // for each button.
            g.drawRegion(nextImage, 0, 35 * topSelected, 129, 35, 0, 73, 356, 0);
            g.drawRegion(exit2, 0, 35 * bottomSelected, 129, 35, 0, 268, 356, 0);
            break;

        // Same layout as state 5, but with the final image and a restart button in place of next.
        case 6:
            resetClip();
            g.setColor(0);
            g.fillRect(boardX, boardY, 400, 400);
            g.drawImage(win, 99, 101, 0);
            g.drawImage(totalScoreImage, 188, 207, 0);
            if(totalScore >= 10000)
            {
                g.drawRegion(num, totalScore % 100000 / 10000 * 22, 0, 22, 26, 0, 183, 258, 0);
                g.drawRegion(num, totalScore % 10000 / 1000 * 22, 0, 22, 26, 0, 208, 258, 0);
                g.drawRegion(num, totalScore % 1000 / 100 * 22, 0, 22, 26, 0, 233, 258, 0);
                g.drawRegion(num, totalScore % 100 / 10 * 22, 0, 22, 26, 0, 258, 258, 0);
                g.drawRegion(num, totalScore % 10 * 22, 0, 22, 26, 0, 283, 258, 0);
            } else
            if(totalScore >= 1000)
            {
                g.drawRegion(num, totalScore % 10000 / 1000 * 22, 0, 22, 26, 0, 208, 258, 0);
                g.drawRegion(num, totalScore % 1000 / 100 * 22, 0, 22, 26, 0, 233, 258, 0);
                g.drawRegion(num, totalScore % 100 / 10 * 22, 0, 22, 26, 0, 258, 258, 0);
                g.drawRegion(num, totalScore % 10 * 22, 0, 22, 26, 0, 283, 258, 0);
            } else
            if(totalScore >= 100)
            {
                g.drawRegion(num, totalScore % 1000 / 100 * 22, 0, 22, 26, 0, 208, 258, 0);
                g.drawRegion(num, totalScore % 100 / 10 * 22, 0, 22, 26, 0, 233, 258, 0);
                g.drawRegion(num, totalScore % 10 * 22, 0, 22, 26, 0, 258, 258, 0);
            } else
            {
                if(totalScore >= 10)
                    g.drawRegion(num, totalScore % 100 / 10 * 22, 0, 22, 26, 0, 208, 258, 0);
                g.drawRegion(num, totalScore % 10 * 22, 0, 22, 26, 0, 233, 258, 0);
            }
            g.drawRegion(restart2, 0, 35 * topSelected, 129, 35, 0, 73, 356, 0);
            g.drawRegion(exit2, 0, 35 * bottomSelected, 129, 35, 0, 268, 356, 0);
            break;

        // State 7 also redraws the timer background and both hint messages, because the end panel
        // does not cover that corner.
        case 7:
            resetClip();
            g.setColor(0);
            g.fillRect(boardX, boardY, 400, 400);
            g.drawImage(overImage, 99, 101, 0);
            g.drawImage(totalScoreImage, 188, 207, 0);
            if(totalScore >= 10000)
            {
                g.drawRegion(num, totalScore % 100000 / 10000 * 22, 0, 22, 26, 0, 183, 258, 0);
                g.drawRegion(num, totalScore % 10000 / 1000 * 22, 0, 22, 26, 0, 208, 258, 0);
                g.drawRegion(num, totalScore % 1000 / 100 * 22, 0, 22, 26, 0, 233, 258, 0);
                g.drawRegion(num, totalScore % 100 / 10 * 22, 0, 22, 26, 0, 258, 258, 0);
                g.drawRegion(num, totalScore % 10 * 22, 0, 22, 26, 0, 283, 258, 0);
            } else
            if(totalScore >= 1000)
            {
                g.drawRegion(num, totalScore % 10000 / 1000 * 22, 0, 22, 26, 0, 208, 258, 0);
                g.drawRegion(num, totalScore % 1000 / 100 * 22, 0, 22, 26, 0, 233, 258, 0);
                g.drawRegion(num, totalScore % 100 / 10 * 22, 0, 22, 26, 0, 258, 258, 0);
                g.drawRegion(num, totalScore % 10 * 22, 0, 22, 26, 0, 283, 258, 0);
            } else
            if(totalScore >= 100)
            {
                g.drawRegion(num, totalScore % 1000 / 100 * 22, 0, 22, 26, 0, 208, 258, 0);
                g.drawRegion(num, totalScore % 100 / 10 * 22, 0, 22, 26, 0, 233, 258, 0);
                g.drawRegion(num, totalScore % 10 * 22, 0, 22, 26, 0, 258, 258, 0);
            } else
            {
                if(totalScore >= 10)
                    g.drawRegion(num, totalScore % 100 / 10 * 22, 0, 22, 26, 0, 208, 258, 0);
                g.drawRegion(num, totalScore % 10 * 22, 0, 22, 26, 0, 233, 258, 0);
            }
            g.drawRegion(restart1, 0, 35 * topSelected, 129, 35, 0, 73, 356, 0);
            g.drawRegion(exit1, 0, 35 * bottomSelected, 129, 35, 0, 268, 356, 0);
            g.drawImage(timeBg, 478, 289, 0);
            g.drawImage(msg1, 511, 344, 0);
            g.drawImage(msg2, 511, 365, 0);
            break;
        }
    }

    /**
     * Full background in two halves, the second starting at y 263.
     */
    private void drawBackground()
    {
        screen.drawImage(bgTop, 0, 0, 0);
        screen.drawImage(bgBottom, 0, 263, 0);
    }

    /**
     * Clips each cell before filling it, so the fill cannot spread past the cell even if cellSize
     * changes.
     */
    private void clearSwapCells(int fromX, int fromY, int toX, int toY)
    {
        screen.setColor(0);
        screen.setClip(fromX, fromY, cellSize, cellSize);
        screen.fillRect(fromX, fromY, cellSize, cellSize);
        screen.setClip(toX, toY, cellSize, cellSize);
        screen.fillRect(toX, toY, cellSize, cellSize);
    }
 
    // 游戏定时器
    private void drawTimer(int stage)
    {
        switch(stage)
        {
        case 1:
            screen.setClip(478, 289, 142, 142);
            screen.drawImage(timeBg, 478, 289, 0);
            barHeight = (120000 - (int)elapsedMs) * 142 / 120000;
            screen.setClip(478, 289 + (142 - barHeight), 142, barHeight);
            screen.drawImage(timeBar1, 478, 289, 0);
            break;

        case 2:
            screen.setClip(478, 289, 142, 142);
            screen.drawImage(timeBg, 478, 289, 0);
            barHeight = (120000 - (int)elapsedMs) * 142 / 120000;
            screen.setClip(478, 289 + (142 - barHeight), 142, barHeight);
            screen.drawImage(timeBar2, 478, 360, 0);
            break;

        case 3:
            screen.setClip(478, 289, 142, 142);
            screen.drawImage(timeBg, 478, 289, 0);
            barHeight = (120000 - (int)elapsedMs) * 142 / 120000;
            // Stage 3 shows one of two 124-pixel frames of timeBar3, alternated by timerFrame on
            // each call.
            screen.setClip(487, 289 + (142 - barHeight), 124, barHeight);
            screen.drawRegion(timeBar3, 124 * timerFrame, 0, 124, 36, 0, 487, 395, 0);
            timerFrame++;
            timerFrame %= 2;
            break;
        }
        // The first message is always redrawn; msg2 only while a shuffle is allowed, which matches
        // the NUM0 test.
        screen.setClip(478, 289, 142, 142);
        screen.drawImage(msg1, 511, 344, 0);
        if(shuffleTime == 0L || shuffleReady)
            screen.drawImage(msg2, 511, 365, 0);
    }

    /**
     * The bar is full at twice the level target. Example: level 1 with target 1000 and levelScore
     * 1000 gives width 1000*370/2000 = 185, green add 95 and blue cut 43, so the colour moves as
     * the score rises.
     */
    public final void drawScoreBar()
    {
    	//计算分数条的各参数
        int grnColor = levelScore*190/( 2*levelTargets[level-1] );
        int redBlueColor = levelScore*87/( 2*levelTargets[level-1] );
        scoreBarWidth = levelScore*370/( 2*levelTargets[level-1] );
       if(scoreBarWidth > 370)
       {
    	   scoreBarWidth = 370;
       }
       if(grnColor > 190)
       {
    	   grnColor = 190;
       }
       if(redBlueColor > 87)
       {
    	   redBlueColor = 87;
       }
       screen.setClip(62, 479, 384, 44);
       screen.drawImage(scoreBg, 69, 484, 0);
       screen.setColor(255, 63+grnColor, 95-redBlueColor);
       // The fill starts at 69 + (370 - width), so the bar grows from the right end toward the
       // left.
       screen.fillRect(69+(370-scoreBarWidth), 484, scoreBarWidth, 17);
       screen.drawImage(scoreBar, 62, 479, 0);
       // Clears the total-score area by redrawing the top background inside a clip before drawing
       // the digits.
       screen.setClip(492, 223, 126, 30);
       screen.drawImage(bgTop, 0, 0, 0);
       //绘制总分数
       if(totalScore >= 10000)
       {
           screen.drawRegion(num, totalScore % 100000 / 10000 * 22, 0, 22, 26, 0, 492, 223, 0);
           screen.drawRegion(num, totalScore % 10000 / 1000 * 22, 0, 22, 26, 0, 517, 223, 0);
           screen.drawRegion(num, totalScore % 1000 / 100 * 22, 0, 22, 26, 0, 542, 223, 0);
           screen.drawRegion(num, totalScore % 100 / 10 * 22, 0, 22, 26, 0, 567, 223, 0);
           screen.drawRegion(num, totalScore % 10 * 22, 0, 22, 26, 0, 592, 223, 0);
       } else
       if(totalScore >= 1000)
       {
           screen.drawRegion(num, totalScore % 10000 / 1000 * 22, 0, 22, 26, 0, 517, 223, 0);
           screen.drawRegion(num, totalScore % 1000 / 100 * 22, 0, 22, 26, 0, 542, 223, 0);
           screen.drawRegion(num, totalScore % 100 / 10 * 22, 0, 22, 26, 0, 567, 223, 0);
           screen.drawRegion(num, totalScore % 10 * 22, 0, 22, 26, 0, 592, 223, 0);
       } else
       if(totalScore >= 100)
       {
           screen.drawRegion(num, totalScore % 1000 / 100 * 22, 0, 22, 26, 0, 517, 223, 0);
           screen.drawRegion(num, totalScore % 100 / 10 * 22, 0, 22, 26, 0, 542, 223, 0);
           screen.drawRegion(num, totalScore % 10 * 22, 0, 22, 26, 0, 567, 223, 0);
       } else
       {
           if(totalScore >= 10)
           {
               screen.drawRegion(num, totalScore % 100 / 10 * 22, 0, 22, 26, 0, 517, 223, 0);
           }
           screen.drawRegion(num, totalScore % 10 * 22, 0, 22, 26, 0, 542, 223, 0);
       }
    }

    /**
     * Repaints the current level's badge with one frame of the toll strip after restoring the
     * background under it. Levels 7 to 9 draw at the listed position; the others are offset by 5
     * pixels.
     */
    private void animateToll()
    {
        if(level >= 7 && level < 10)
        {
            if(level >= 7)
            {
                screen.setClip(levelPositions[level - 1][0], levelPositions[level - 1][1], 21, 21);
                screen.drawImage(bgTop, 0, 0, 0);
                screen.drawRegion(toll, 21 * tollFrame, 0, 21, 21, 0, levelPositions[level - 1][0], levelPositions[level - 1][1], 0);
            }
        } else
        {
            screen.setClip(levelPositions[level - 1][0] + 5, levelPositions[level - 1][1] + 5, 21, 21);
            screen.drawImage(bgTop, 0, 0, 0);
            screen.drawRegion(toll, 21 * tollFrame, 0, 21, 21, 0, levelPositions[level - 1][0] + 5, levelPositions[level - 1][1] + 5, 0);
        }
        // Ping-pong stepping: starting at 0 going forward, the frames run 0, 1, 2, 1, 0, 1. The
        // direction flips whenever the frame reaches 0 or 2.
        if(tollReverse)
        {
            tollFrame--;
        } else
        {
            tollFrame++;
        }
        if(tollFrame == 0 || tollFrame == 2)
            tollReverse = !tollReverse;
    }

    /**
     * Called by nextLevel() before level is incremented, so it stamps the final badge for the
     * level just completed. toll1 is used below 7, toll2 for 7 to 9 and toll3 otherwise.
     */
    private void drawLevelBadge()
    {
        resetClip();
        if(level < 7)
        {
            screen.drawImage(toll1, levelPositions[level - 1][0], levelPositions[level - 1][1], 0);
        } else
        if(level < 10 && level >= 7)
            screen.drawImage(toll2, levelPositions[level - 1][0], levelPositions[level - 1][1], 0);
        else
            screen.drawImage(toll3, levelPositions[level - 1][0], levelPositions[level - 1][1], 0);
    }

    /**
     * Two nested one-pixel rectangles inside the cursor cell. The colour alternates on each call,
     * which makes the cursor blink at the frame rate.
     */
    private void drawCursor()
    {
        screen.setClip(boardX + cursorCol * cellSize, boardY + cursorRow * cellSize, cellSize, cellSize);
        if(cursorVisible)
        {
            screen.setColor(65280);
            screen.drawRect(boardX + cursorCol * cellSize + 1, boardY + cursorRow * cellSize + 1, cellSize - 2, cellSize - 2);
            screen.drawRect(boardX + cursorCol * cellSize + 2, boardY + cursorRow * cellSize + 2, cellSize - 4, cellSize - 4);
            cursorVisible = false;
        } else
        {
            screen.setColor(255);
            screen.drawRect(boardX + cursorCol * cellSize + 1, boardY + cursorRow * cellSize + 1, cellSize - 2, cellSize - 2);
            screen.drawRect(boardX + cursorCol * cellSize + 2, boardY + cursorRow * cellSize + 2, cellSize - 4, cellSize - 4);
            cursorVisible = true;
        }
    }

    /**
     * Erases the old selection frame with colour 0 once, then redraws the current selection frame
     * on every frame.
     */
    private void drawSelection()
    {
        if(prevSelDirty)
        {
            screen.setClip(boardX + prevSelCol * cellSize, boardY + prevSelRow * cellSize, cellSize, cellSize);
            screen.setColor(0);
            screen.drawRect(boardX + prevSelCol * cellSize + 1, boardY + prevSelRow * cellSize + 1, cellSize - 2, cellSize - 2);
            screen.drawRect(boardX + prevSelCol * cellSize + 2, boardY + prevSelRow * cellSize + 2, cellSize - 4, cellSize - 4);
            prevSelDirty = false;
        }
        screen.setClip(boardX + selCol * cellSize, boardY + selRow * cellSize, cellSize, cellSize);
        screen.setColor(16711680);
        screen.drawRect(boardX + selCol * cellSize + 1, boardY + selRow * cellSize + 1, cellSize - 2, cellSize - 2);
        screen.drawRect(boardX + selCol * cellSize + 2, boardY + selRow * cellSize + 2, cellSize - 4, cellSize - 4);
    }

    /**
     * Clip covering the whole drawing area, 640 by 526.
     */
    private void resetClip()
    {
        screen.setClip(0, 0, 640, 526);
    }

    /**
     * One frame: draw everything into the buffer, then show it.
     */
    private void renderFrame()
    {
        paint(screen);
        flushGraphics();
    }

    public final void keyPressed(int keyCode)
    {
        switch(gameState)
        {
        default:
            break;

        case 2:
            // Board input is ignored while any swap, board check or board animation is in
            // progress, so the cursor cannot move under a moving gem.
            if(!swapping && !swapPending && !board.checkPending && board.animFrame == 0)
                switch(keyCode)
                {
                default:
                    break;

                case -2:
                    prevCursorCol = cursorCol;
                    prevCursorRow = cursorRow;
                    // Cursor moves wrap on a 7 by 7 grid: from row 6 the row becomes 0, and from
                    // row 0 it becomes 6.
                    if(cursorRow == 6)
                        cursorRow = 0;
                    else
                        cursorRow++;
                    break;

                case -1:
                    prevCursorCol = cursorCol;
                    prevCursorRow = cursorRow;
                    if(cursorRow == 0)
                        cursorRow = 6;
                    else
                        cursorRow--;
                    break;

                case -3:
                    prevCursorCol = cursorCol;
                    prevCursorRow = cursorRow;
                      if(cursorCol == 0)
                        cursorCol = 6;
                    else
                        cursorCol--;
                    break;

                case -4:
                    prevCursorCol = cursorCol;
                    prevCursorRow = cursorRow;
                      if(cursorCol == 6)
                        cursorCol = 0;
                    else
                        cursorCol++;
                    break;

                case Canvas.KEY_NUM0:
                    // A shuffle costs 20000 ms of play time. It is allowed on a stable board,
                    // either the first time or once 10000 ms have passed since the last one
                    // (shuffleReady is set in run()).
                    if(board.boardStable && (shuffleTime == 0L || shuffleReady))
                    {
                        board.hintShown = false;
                        shuffleReady = false;
                        shuffleTime = System.currentTimeMillis();
                        elapsedMs += 20000L;
                        board.shuffle();
                    }
                    break;

                case Canvas.KEY_NUM1:
                    if(board.boardStable)
                    {
                        elapsedMs += 10000L;
                        board.findHint();
                    }
                    break;
                    
                // The fire key either selects the cursor cell or completes a swap with the
                // selected gem.
                case -5:
                	{
                        prevCursorCol = cursorCol;
                        prevCursorRow = cursorRow;
                		if(selecting)
	                	{
	                		// True only for the same cell or an orthogonal neighbour. Example:
	                		// selected (2,3) and cursor (3,3) swap; cursor (3,4) is diagonal, so
	                		// that cell becomes the new selection instead.
	                		if( Math.abs(selCol-cursorCol)<=1 && Math.abs(selRow-cursorRow)<=1
	                				&& ( Math.abs(selRow-cursorRow)!=1 || Math.abs(selCol-cursorCol)!=1 ) )
	                		{
	                			// Pressing on the selected gem again deselects it; prevSelDirty
	                			// makes drawSelection() erase its frame.
	                			if( selCol==cursorCol && selRow==cursorRow )
	                			{
	                				selecting = false;
	                		        prevSelDirty = true;
	                		        selCol = cursorCol;		//这个操作有些很烦余.
                                    selRow = cursorRow;
                                    prevSelCol = selCol;
                                    prevSelRow = selRow;
	                                selected = null;
	                			}
	                			else 
	                			{
	                				// Starts the swap animation: each gem heads for the other's
	                				// cell. paint() moves them and commits the swap when they
	                				// arrive.
	                				selecting = false;
		                            dragged = board.getGem(cursorCol, cursorRow);
		                            selected.moveTo(cursorCol, cursorRow);
		                            dragged.moveTo(selCol, selRow);
		                            swapping = true;
	                			}
	                		}//当移动到相邻(不含对角)或自己时.
	                		else{
	                			if(board.hintShown) 
                                {	
	                				board.hintShown=false;
	                				Board.eraseHint(screen, board.hintCol, board.hintRow);
	                				Board.eraseHint(screen, board.hint2Col, board.hint2Row);
	                			}	
	                			prevSelDirty = true;
	                			selecting=true;
	                			prevSelCol = selCol;
	                		    prevSelRow = selRow;
	                		    selCol=cursorCol;
	                		    selRow=cursorRow;
	                		    selected = board.getGem(cursorCol, cursorRow);
	                		}
	                	}
	                	else 
	                	{
	                		// First selection. prevSel is set to the same cell, so there is no old
	                		// frame to erase.
	                		if(board.hintShown) 
                            {	
	                			board.hintShown=false;
	                			Board.eraseHint(screen, board.hintCol, board.hintRow);
	                			Board.eraseHint(screen, board.hint2Col, board.hint2Row);
	                		}	
	                		selecting = true;
	                		selCol = cursorCol;
	                		selRow = cursorRow;
	                		prevSelCol=selCol;
	                		prevSelRow=selRow;
	                		selected = board.getGem(cursorCol,cursorRow);
	                	}
                	}
                } 
            break;
                
       // State 5 end screen: the two key codes choose between the two buttons, and fire acts on
       // the highlighted one.
       case 5:
            switch(keyCode)
            {
                case -4:
                    topSelected = 0;
                    bottomSelected = 1;
                    break;

                case -3:
                    topSelected = 1;
                    bottomSelected = 0;
                    break;

                case -5:
                    // Next keeps level and totalScore, which nextLevel() already updated, and
                    // resetGame() starts play on the new level.
                    if(topSelected == 1)
                        resetGame();
                    if(bottomSelected == 1)
                        GmMain.exit();
                    break;
            }
            break;

        case 6:
            switch(keyCode)
            {
            case -4:
                topSelected = 0;
                bottomSelected = 1;
                break;

            case -3:
                topSelected = 1;
                bottomSelected = 0;
                break;

            case -5:
                // Restart returns to level 1 with a zero total and schedules a full background
                // redraw before resetting.
                if(topSelected == 1)
                {
                    startTime = System.currentTimeMillis();
                    level = 1;
                    totalScore = 0;
                    needBackground = true;
                    resetGame();
                }
                if(bottomSelected == 1)
                	GmMain.exit();
                break;
            }
            break;

        case 7:
            switch(keyCode)
            {
            case -4:
                topSelected = 0;
                bottomSelected = 1;
                break;

            case -3:
                topSelected = 1;
                bottomSelected = 0;
                break;

            case -5:
                if(topSelected == 1)
                {
                    startTime = System.currentTimeMillis();
                    level = 1;
                    totalScore = 0;
                    needBackground = true;
                    resetGame();
                }
                if(bottomSelected == 1)
                	GmMain.exit();
                break;
            }
            break;
        }
    }

    /**
     * Clears cursor, selection, timing, swap and end-screen state, resets the board and returns to
     * play. level and totalScore are left to the caller.
     */
    void resetGame()
    {
        cursorCol = 0;
        cursorRow = 0;
        prevCursorCol = 0;
        prevCursorRow = 0;
        selCol = 0;
        selRow = 0;
        elapsedMs = 0L;
        shuffleTime = 0L;
        selecting = false;
        swapping = false;
        swapPending = false;
        board.checkPending = false;
        topSelected = 1;
        bottomSelected = 0;
        tollReverse = false;
        tollFrame = 0;
        timerFrame = 0;
        levelScore = 0;
        board.reset();
        gameState = 2;
    }

    /**
     * Ends a level. Unused time is paid as a bonus: elapsedMs 80000 gives (120000 - 80000) / 200 *
     * 10 = 2000 points. Past level 10 the won state replaces the next-level state.
     */
    public static void nextLevel()
    {
        GmMain.canvas.drawLevelBadge();
        level++;
        int levelBonus = (int)((120000L - elapsedMs) / 200L * 10L);
        totalScore += levelBonus;
        levelScore = 0;
        gameState = 5;
        if(level > 10)
        {
            gameState = 6;
        }
    }

    /**
     * Reached from run() once elapsedMs passes 120000.
     */
    private static void timeUp()
    {
        gameState = 7;
    }

    //主循环：更新计时、绘制画面并处理交换结果
    public final void run()
    {
        do
        {
            long frameStart = System.currentTimeMillis();
            // Stages follow elapsedMs both ways: above 60000 gives stage 2 and above 90000 gives
            // stage 3. Lower values, e.g. after resetGame() zeroes the time, step back one stage
            // per check.
            if(elapsedMs > 60000L && timeStage == 1)
                timeStage = 2;
            else
            if(elapsedMs < 60000L && timeStage == 2)
                timeStage = 1;
            if(elapsedMs > 90000L && timeStage == 2)
                timeStage = 3;
            else
            if(elapsedMs < 90000L && timeStage == 3)
                timeStage = 2;
            // The gameState test keeps timeUp() from being called again while already in state 7.
            if(elapsedMs > 120000L && gameState != 7)
                timeUp();
            if(System.currentTimeMillis() - shuffleTime >= 10000L)
                shuffleReady = true;
            // Drawing happens before the swap check, so paint() has already committed a landed
            // swap to the board when trySwap() sees it.
            renderFrame();
            if(swapPending)
            {
                // After the commit, selCol/selRow holds the dragged gem and the cursor cell holds
                // the selected one.
                Gem second_selected = board.getGem(selCol, selRow);
                Gem first_selected = board.getGem(cursorCol, cursorRow);
                // A swap rejected by the board is animated back: the gems get their original
                // targets, their check marks are cleared, and swapReverting tells paint() to
                // restore them and mark the board stable.
                if(!board.trySwap(second_selected, first_selected))
                {
                    selected.moveTo(selCol, selRow);
                    dragged.moveTo(cursorCol, cursorRow);
                    selected.clearCheck();
                    dragged.clearCheck();
                    swapping = true;
                    swapReverting = true;
                }
                swapPending = false;
            }
            if(refillPending)
            {
                board.refillColumns();
                refillPending = false;
            }
            // Frame pacing: work under 30 ms pads the frame to about 70 ms, e.g. 10 ms of work
            // sleeps 60 ms; slower frames sleep a fixed 20 ms.
            long frameEnd = System.currentTimeMillis();
            try
            {
                if(frameEnd - frameStart < 30L)
                    Thread.sleep(70L - (frameEnd - frameStart));
                else
                    Thread.sleep(20L);
            }
            catch(InterruptedException e)
            {
                e.printStackTrace();
            }
            // Play time counts the whole frame including the sleep, and only in state 2, so end
            // screens do not use up time.
            if(gameState == 2)
                elapsedMs += System.currentTimeMillis() - frameStart;
        } while(true);
    }
   
    /**
     * Initial game state: level 1, cursor and selection at (0,0), no time used, 57-pixel cells
     * with the board at (37,44).
     */
    static 
    {
        cellSize = 57;
        boardX = 37;
        boardY = 44;
        levelScore = 0;
        gainedScore = 0;
        totalScore = 0;
        level = 1;
        cursorCol = 0;
        cursorRow = 0;
        prevCursorCol = 0;
        prevCursorRow = 0;
        selCol = 0;
        selRow = 0;
        prevSelCol = 0;
        prevSelRow = 0;
        elapsedMs = 0L;
        levelTargets = new int[] {
            1000, 1200, 1400, 1600, 1800, 2000, 2100, 2200, 2300, 2400
        };
        levelPositions = new int[][] {
            new int[] {
                498, 43
            }, new int[] {
                563, 43
            }, new int[] {
                592, 91
            }, new int[] {
                563, 149
            }, new int[] {
                498, 149
            }, new int[] {
                470, 91
            }, new int[] {
                539, 64
            }, new int[] {
                575, 123
            }, new int[] {
                502, 123
            }, new int[] {
                528, 93
            }
        };
    	startTime = 0L;
        brick1 = null;
        brick2 = null;
        brick3 = null;
        brick4 = null;
        brick5 = null;
        brick6 = null;
        // The arrays are built from still-null fields, so every slot starts null until
        // loadImages() fills it.
        brickImages = new Image[] {
            brick1, brick2, brick3, brick4, brick5, brick6
        };
        bomb1 = null;
        bomb2 = null;
        bomb3 = null;
        bomb4 = null;
        bomb5 = null;
        bomb6 = null;
        bombImages = new Image[] {
            bomb1, bomb2, bomb3, bomb4, bomb5, bomb6
        };
        selected = null;
        dragged = null;
        swapping = false;
        swapPending = false;
        swapReverting = false;
        refillPending = false;
    }
    
}
