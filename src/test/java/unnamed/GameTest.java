/*
 * Plays the game that MicroEmulator's headless host runs in this JVM by calling the canvas's
 * keyPressed directly and then polling its static fields until an expected state appears.
 * startMidlet starts the emulator once and keeps the canvas and board in static fields that every
 * test shares. settle runs before each test: it waits for the last test's animations to end, then
 * resets the seed, level, score, clock, selection and special flags. layout then rewrites gem
 * kinds in place, swap drives the cursor, and waitFor with settled or a field check is how every
 * test waits for the game thread.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.HashSet;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.app.Headless;
import org.microemu.device.impl.DeviceImpl;

import com.veldazo.viewddp.GmMain;

/**
 * Drives the MIDlet that MicroEmulator's headless host starts in this JVM, through its keys.
 * The base layout, kind (column + 2 * row) % 4, holds no line and no move; each test changes a
 * few cells (column, row, kind), with kind 5 for the gems it lines up. The board's Random is
 * seeded before each test, so the gems that fall in are the same on every run.
 */
public class GameTest {
    /**
     * Negative key codes passed straight to keyPressed; the tests also press 48 and 49, which lie
     * outside these five.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;
    static BrickGameCanvas canvas;
    static Board board;
    /**
     * Captured before any test rewrites the board, so j1 checks the board as the game dealt it.
     */
    static boolean lineAtStart;

    @BeforeClass
    public static void startMidlet() {
        // ExitTest also calls this directly, and the guard keeps the emulator to one start per
        // JVM.
        if (canvas != null)
            return;
        System.setProperty("java.awt.headless", "true");
        // The test reads GmMain's static fields, so the MIDlet must be loaded by the same system
        // class loader as the test classes.
        Headless.main(new String[] {"--appclassloader", "system", "--resizableDevice", "640", "526", "com.veldazo.viewddp.GmMain"});
        canvas = GmMain.canvas;
        board = canvas.board;
        lineAtStart = hasLine();
    }

    @Before
    public void settle() {
        // Rewriting cells while a refill or removal from the last test still runs would let the
        // game overwrite the new layout.
        waitFor(GameTest::settled);
        board.random = new Random(3);
        BrickGameCanvas.level = 1;
        BrickGameCanvas.levelScore = 0;
        BrickGameCanvas.elapsedMs = 0;
        canvas.selecting = false;
        board.hintShown = false;
        // layout changes only kinds, so a special left by j6 or a later test would explode in the
        // next test's line unless cleared here.
        for (Gem[] column : board.grid)
            for (Gem gem : column)
                gem.special = false;
    }

    /**
     * Polls every millisecond (1,000,000 ns), and the assertion fails the test once 15 s have
     * passed without the condition.
     */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            LockSupport.parkNanos(1000000);
        }
    }

    /**
     * A null cell is a removed gem not yet refilled, and a gem that has not arrived is still
     * falling.
     */
    static boolean settled() {
        if (BrickGameCanvas.gameState != 2 || BrickGameCanvas.swapping || BrickGameCanvas.swapPending
                || BrickGameCanvas.refillPending || board.checkPending || board.animFrame != 0 || !board.boardStable)
            return false;
        for (Gem[] column : board.grid)
            for (Gem gem : column)
                if (gem == null || !gem.arrived)
                    return false;
        return true;
    }

    /**
     * Cells come as triples. In the base layout row 0 is 0,1,2,3,0,1,2 and row 1 is 2,3,0,1,2,3,0:
     * row neighbours differ by 1 and column neighbours by 2 mod 4. layout(0,0,5, 1,0,5, 2,1,5)
     * sets three cells to 5, and swapping (2,1) with (2,0) then lines up columns 0–2 of row 0.
     */
    static void layout(int... cells) {
        for (int c = 0; c < 7; c++)
            for (int r = 0; r < 7; r++)
                board.grid[c][r].kind = (c + 2 * r) % 4;
        for (int i = 0; i < cells.length; i += 3)
            board.grid[cells[i]][cells[i + 1]].kind = cells[i + 2];
    }

    /**
     * One loop checks both directions by swapping the indices: grid[a][b..b+2] is a vertical run
     * in column a, and grid[b..b+2][a] is a horizontal run in row a. Any longer line contains a
     * run of three.
     */
    static boolean hasLine() {
        for (int a = 0; a < 7; a++)
            for (int b = 0; b < 5; b++)
                if (board.grid[a][b].kind == board.grid[a][b + 1].kind && board.grid[a][b].kind == board.grid[a][b + 2].kind
                        || board.grid[b][a].kind == board.grid[b + 1][a].kind && board.grid[b][a].kind == board.grid[b + 2][a].kind)
                    return true;
        return false;
    }

    /** True once the screen shows the image's top left pixel at x + 1, y + 1. */
    static boolean shown(Image image, int x, int y) {
        int[] drawn = new int[1], screen = new int[1];
        // Reads the image's pixel at (1, 1). If the image is drawn at x, y, that pixel lands on
        // screen at x + 1, y + 1.
        image.getRGB(drawn, 0, 1, 1, 1, 1, 1);
        DeviceImpl.getEmulatorContext().getDisplayComponent().getDisplayImage().getRGB(screen, 0, 1, x + 1, y + 1, 1, 1);
        // Alpha is masked off on both sides, so only the RGB colours are compared.
        return (drawn[0] & 0xffffff) == (screen[0] & 0xffffff);
    }

    /**
     * keyPressed runs on the test thread, so each key has taken effect when press returns.
     */
    static void press(int... keys) {
        for (int key : keys)
            canvas.keyPressed(key);
    }

    /**
     * Moves only right and down, so reaching a cell to the left or above relies on the wrap that
     * j2 checks; without the wrap these loops would never end.
     */
    static void cursorTo(int column, int row) {
        while (BrickGameCanvas.cursorCol != column)
            press(RIGHT);
        while (BrickGameCanvas.cursorRow != row)
            press(DOWN);
    }

    static void swap(int column, int row, int column2, int row2) {
        cursorTo(column, row);
        press(FIRE);
        cursorTo(column2, row2);
        press(FIRE);
    }

    /** Swaps, then returns the score of the first removal once it is counted. */
    static int scoreOfSwap(int column, int row, int column2, int row2) {
        int before = BrickGameCanvas.totalScore;
        swap(column, row, column2, row2);
        // Waits for the first change of the total, so a swap that scores nothing would time out
        // here.
        waitFor(() -> BrickGameCanvas.totalScore != before);
        return BrickGameCanvas.totalScore - before;
    }

    @Test
    public void j1StartShowsAFullBoardWithNoLineAndTheClockRuns() {
        assertSame(canvas, Display.getDisplay(GmMain.instance).getCurrent());
        assertNotNull(BrickGameCanvas.bombImages[5]);
        assertFalse(lineAtStart);
        waitFor(() -> shown(canvas.bgTop, 0, 0));
        long elapsed = BrickGameCanvas.elapsedMs;
        waitFor(() -> BrickGameCanvas.elapsedMs > elapsed + 200);
    }

    @Test
    public void j2CursorMovesAndWrapsAtTheEdges() {
        cursorTo(0, 0);
        press(LEFT);
        assertEquals(6, BrickGameCanvas.cursorCol);
        press(UP, UP);
        assertEquals(5, BrickGameCanvas.cursorRow);
        press(RIGHT, DOWN, DOWN);
        assertEquals(0, BrickGameCanvas.cursorCol);
        assertEquals(0, BrickGameCanvas.cursorRow);
    }

    @Test
    public void j3FireSelectsDeselectsAndMovesTheSelectionToAFarCell() {
        cursorTo(1, 1);
        press(FIRE);
        assertTrue(canvas.selecting);
        assertSame(board.grid[1][1], BrickGameCanvas.selected);
        press(FIRE);
        assertFalse(canvas.selecting);
        press(FIRE);
        cursorTo(3, 2);
        press(FIRE);
        assertTrue(canvas.selecting);
        assertSame(board.grid[3][2], BrickGameCanvas.selected);
        assertEquals(3, BrickGameCanvas.selCol);
        assertFalse(BrickGameCanvas.swapping);
    }

    @Test
    public void j4SwapRemovesALineAndRefillsOrGoesBack() {
        // Swapping kinds 0 and 1 in row 0 makes no line: column 0 becomes 1,2,0 and column 1
        // becomes 0,3,1. So the gems go back and end at their own cells and pixels.
        layout();
        Gem first = board.grid[0][0], second = board.grid[1][0];
        swap(0, 0, 1, 0);
        assertTrue(BrickGameCanvas.swapping);
        waitFor(GameTest::settled);
        assertSame(first, board.grid[0][0]);
        assertSame(second, board.grid[1][0]);
        assertEquals(BrickGameCanvas.boardX, first.pixelX);

        layout(0, 0, 5, 1, 0, 5, 2, 1, 5);
        swap(2, 1, 2, 0);
        waitFor(() -> board.grid[1][0] == null);
        waitFor(GameTest::settled);
        assertNotEquals(5, board.grid[0][0].kind);
        assertFalse(hasLine());

        // A gem moved one row reports arrival only on its fourth advance(20).
        Gem moving = new Gem(0, 0, 0);
        moving.moveTo(0, 1);
        assertFalse(moving.advance(20));
        moving.advance(20);
        moving.advance(20);
        assertTrue(moving.advance(20));
    }

    @Test
    public void j5ThreeGemsScore45AndGiveBackTime() {
        layout(0, 0, 5, 1, 0, 5, 2, 1, 5);
        BrickGameCanvas.elapsedMs = 50000;
        assertEquals(45, scoreOfSwap(2, 1, 2, 0));
        assertEquals(45, BrickGameCanvas.levelScore);
        // The bar's width is the integer 45 * 370 / 2000 = 8.
        waitFor(() -> canvas.scoreBarWidth == 45 * 370 / 2000);
        // The clock stood at 50000 before the swap, so staying below 49000 means the line gave
        // back more than a second.
        assertTrue(BrickGameCanvas.elapsedMs < 49000);
    }

    @Test
    public void j6FourInALineMakesASpecialThatALaterLineExplodes() {
        // Row 0 holds 5 at columns 0, 1 and 3, so moving (2,1) up makes four in a row. The special
        // is expected at column 2, where the moved gem lands.
        layout(0, 0, 5, 1, 0, 5, 3, 0, 5, 2, 1, 5);
        assertEquals(84, scoreOfSwap(2, 1, 2, 0));
        Gem bomb = board.grid[2][0];
        assertTrue(bomb.special);
        waitFor(GameTest::settled);
        assertSame(bomb, board.grid[2][0]);

        // Row 0 columns 2–4 become a line that includes the special at (2,0), and its blast
        // reaches (1,1) and (3,1) below it.
        layout(2, 0, 5, 3, 0, 5, 4, 1, 5);
        swap(4, 1, 4, 0);
        waitFor(() -> board.grid[1][1] == null);
        assertNull(board.grid[3][1]);
    }

    @Test
    public void j7HintFramesAMoveAndCosts10Seconds() {
        layout(0, 0, 5, 1, 0, 5, 2, 1, 5);
        press(49);
        assertTrue(board.hintShown);
        assertEquals(2, board.hintCol);
        assertEquals(1, board.hintRow);
        assertEquals(2, board.hint2Col);
        assertEquals(0, board.hint2Row);
        assertTrue(BrickGameCanvas.elapsedMs >= 10000);
    }

    @Test
    public void j8ShuffleKeepsTheGemsCosts20SecondsOnceIn10() {
        // shuffleTime is cleared so that the first shuffle is the one that costs time.
        canvas.shuffleTime = 0;
        Set<Gem> before = gems();
        press(48);
        assertEquals(before, gems());
        assertTrue(BrickGameCanvas.elapsedMs >= 20000);
        waitFor(GameTest::settled);
        assertFalse(hasLine());
        long elapsed = BrickGameCanvas.elapsedMs;
        press(48);
        // The second shuffle, straight after the first, adds under 5 s and starts no check.
        assertTrue(BrickGameCanvas.elapsedMs < elapsed + 5000);
        assertFalse(board.checkPending);
    }

    static Set<Gem> gems() {
        Set<Gem> gems = new HashSet<Gem>();
        for (Gem[] column : board.grid)
            for (Gem gem : column)
                gems.add(gem);
        // All 49 cells must hold distinct gems, so a shuffle that dropped or copied a gem shows up
        // here.
        assertEquals(49, gems.size());
        return gems;
    }

    @Test
    public void j9TimeUpShowsTheResultAndRestartBeginsLevel1() {
        BrickGameCanvas.elapsedMs = 95000;
        // Stage 3 is reached at 95 s; the result screen is reached at 120.5 s.
        waitFor(() -> canvas.timeStage == 3);
        BrickGameCanvas.level = 3;
        BrickGameCanvas.totalScore = 500;
        BrickGameCanvas.elapsedMs = 120500;
        waitFor(() -> BrickGameCanvas.gameState == 7);
        press(FIRE);
        assertEquals(2, BrickGameCanvas.gameState);
        assertEquals(1, BrickGameCanvas.level);
        assertEquals(0, BrickGameCanvas.totalScore);
        assertTrue(BrickGameCanvas.elapsedMs < 1000);
    }

    @Test
    public void j10ReachingTwiceTheTargetPassesTheLevelAndNextPlaysIt() {
        BrickGameCanvas.level = 4;
        int total = BrickGameCanvas.totalScore;
        BrickGameCanvas.levelScore = 3200;
        waitFor(() -> BrickGameCanvas.gameState == 5);
        assertEquals(5, BrickGameCanvas.level);
        assertEquals(0, BrickGameCanvas.levelScore);
        assertTrue(BrickGameCanvas.totalScore > total);
        press(FIRE);
        waitFor(GameTest::settled);
        assertEquals(5, BrickGameCanvas.level);
        int most = 0;
        for (Gem[] column : board.grid)
            for (Gem gem : column)
                most = Math.max(most, gem.kind);
        // The base layout uses kinds 0–3 only, so a 4 after refilling shows that level 5 deals a
        // fifth kind.
        assertEquals(4, most);
    }

    @Test
    public void j11PassingLevel10WinsAndRestartReturnsToLevel1() {
        BrickGameCanvas.totalScore = 99990;
        BrickGameCanvas.level = 10;
        BrickGameCanvas.levelScore = 4800;
        waitFor(() -> BrickGameCanvas.gameState == 6);
        // Waits until the win image is on screen before FIRE is pressed.
        waitFor(() -> shown(canvas.win, 99, 101));
        press(FIRE);
        assertEquals(2, BrickGameCanvas.gameState);
        assertEquals(1, BrickGameCanvas.level);
        assertEquals(0, BrickGameCanvas.totalScore);
    }

    @Test
    public void fiveInALineScores111AndCrossingLinesMakeASpecial() {
        layout(0, 0, 5, 1, 0, 5, 3, 0, 5, 4, 0, 5, 2, 1, 5);
        assertEquals(111, scoreOfSwap(2, 1, 2, 0));
        waitFor(GameTest::settled);
        // Moving (3,2) into (2,2) lines up row 2 at columns 0–2 and column 2 at rows 2–4. These
        // five gems cross at (2,2), where the special is expected.
        layout(0, 2, 5, 1, 2, 5, 2, 3, 5, 2, 4, 5, 3, 2, 5);
        assertEquals(111, scoreOfSwap(3, 2, 2, 2));
        assertTrue(board.grid[2][2].special);
    }

    @Test
    public void aSpecialSetsOffASpecialBesideIt() {
        // The line in row 0 holds the special at (1,0). Its blast reaches the special at (2,1),
        // whose own blast clears (2,2) and (3,2).
        layout(1, 0, 5, 2, 0, 5, 3, 1, 5);
        board.grid[1][0].special = true;
        board.grid[2][1].special = true;
        swap(3, 1, 3, 0);
        waitFor(() -> board.grid[2][2] == null);
        assertNull(board.grid[3][2]);
    }

    @Test
    public void hintWithNoMoveShuffles() {
        // The base layout has no move, so key 49 shuffles instead of showing a hint.
        layout();
        Gem[] row = new Gem[7];
        for (int c = 0; c < 7; c++)
            row[c] = board.grid[c][0];
        press(49);
        assertFalse(board.hintShown);
        assertTrue(board.checkPending);
        int moved = 0;
        for (int c = 0; c < 7; c++)
            if (row[c] != board.grid[c][0])
                moved++;
        assertTrue(moved > 0);
        waitFor(GameTest::settled);
    }

    @Test
    public void keysAreIgnoredWhileASwapOrARemovalRuns() {
        layout(0, 0, 5, 1, 0, 5, 2, 1, 5);
        swap(2, 1, 2, 0);
        // The swap is still running, so RIGHT and FIRE must leave the cursor at column 2 with
        // nothing selected.
        press(RIGHT, FIRE);
        assertEquals(2, BrickGameCanvas.cursorCol);
        assertFalse(canvas.selecting);
        waitFor(() -> board.animFrame > 0);
        press(DOWN, 49);
        assertEquals(0, BrickGameCanvas.cursorRow);
        assertFalse(board.hintShown);
    }
}
