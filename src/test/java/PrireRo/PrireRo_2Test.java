/*
 * Tests the PrireRo_2 MIDlet by starting it in MicroEmulator's headless host and driving its menu,
 * help and score forms, game screen and exit through commandAction calls. The MIDlet, the first
 * screen the host showed and the GameScreen found by play() are static and shared by all tests.
 * Name order runs t1 first, while the splash can still be checked, and t9 last, because exit ends
 * the MIDlet. Game tests pause the game thread, then call keyPressed and DoGameStuff on the test
 * thread and read or set private fields by reflection, so each tick is exact. After every test,
 * backToMenu returns to the main menu.
 */
package PrireRo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Drives the MIDlet as MicroEmulator's headless host runs it. Exit ends the MIDlet, so its test
 * sorts last.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PrireRo_2Test {

    /**
     * Upper bound for every polling loop. Each loop ends as soon as its condition holds, so the
     * bound only costs time when a test is about to fail.
     */
    private static final long BOUND_MS = 30000;
    /**
     * Replaced in t9 by a second started MIDlet once the first has exited.
     */
    private static PrireRo_2 midlet;
    /**
     * Captured once in startInHost and checked in t1, since later screens replace the host's
     * current screen.
     */
    private static Displayable firstScreen;
    /**
     * Null until the first play(), which reads it from the MIDlet's myGameScreen field.
     */
    private static PrireRo_2.GameScreen screen;

    @BeforeClass
    public static void startInHost() throws Exception {
        // The host starts the MIDlet itself; the bridge then hands back that running instance.
        midlet = startMidlet();
        // The host shows the first screen on its own event thread.
        long end = System.currentTimeMillis() + BOUND_MS;
        // If no screen appears within the bound, firstScreen stays null and t1 fails instead of
        // this setup.
        while ((firstScreen = midlet.display.getCurrent()) == null && System.currentTimeMillis() < end) {
            Thread.sleep(1);
        }
    }

    /** Leaves the game or a form, so that each test starts from the menu even after a failure. */
    @After
    public void backToMenu() throws Exception {
        // The menu or no screen needs no step back. The game screen takes backGameCommand, and any
        // form takes the help form's back command.
        Displayable current = midlet.display.getCurrent();
        if (current != null && current == screen) {
            back();
        } else if (current instanceof Form) {
            back(current);
        }
    }

    private static PrireRo_2 startMidlet() {
        // Set before the host starts, so that no display window is needed.
        System.setProperty("java.awt.headless", "true");
        // Loading the MIDlet through the system class loader makes it the same class the test
        // sees, so the cast below succeeds.
        Headless.main(new String[] {"--appclassloader", "system", "PrireRo.PrireRo_2"});
        return (PrireRo_2) MIDletBridge.getCurrentMIDlet();
    }

    /**
     * getDeclaredField looks only at the object's runtime class, not its superclasses, and throws
     * NoSuchFieldException if the name is not declared there.
     */
    private static Object get(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    private static void set(Object owner, String name, Object value) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(owner, value);
    }

    private static Command command(Object owner, String name) throws Exception {
        return (Command) get(owner, name);
    }

    private static Vector commandsOf(Displayable displayable) throws Exception {
        // Reads the Displayable's own command list through its non-public getCommands method, so
        // tests can see which of pause or resume is offered.
        Method getCommands = Displayable.class.getDeclaredMethod("getCommands");
        getCommands.setAccessible(true);
        return (Vector) getCommands.invoke(displayable);
    }

    private static void waitFor(Displayable expected) throws Exception {
        long end = System.currentTimeMillis() + BOUND_MS;
        // Polls every 20 ms. The assertion after the loop turns a timeout into a clear failure.
        while (midlet.display.getCurrent() != expected && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertSame(expected, midlet.display.getCurrent());
    }

    private static void select(int index) throws Exception {
        // Sets the selection first, because the MIDlet reads the selected index when it handles
        // SELECT_COMMAND. Indexes follow the menu order checked in t2: 0 Play Game, 1 Help, 2
        // Exit, 3 High Scores.
        midlet.MainMenuList.setSelectedIndex(index, true);
        midlet.commandAction(List.SELECT_COMMAND, midlet.MainMenuList);
    }

    private static Thread gameThread() throws Exception {
        return (Thread) get(screen, "myGameThread");
    }

    private static boolean running() throws Exception {
        return ((Boolean) get(screen, "running")).booleanValue();
    }

    private static int liveGameThreads() {
        int count = 0;
        // Ten spare slots cover threads started between activeCount and enumerate, which silently
        // drops any threads past the array's end.
        Thread[] threads = new Thread[Thread.activeCount() + 10];
        int n = Thread.enumerate(threads);
        for (int i = 0; i < n; i++) {
            // Counts only GameThread instances that are still alive, so finished threads from
            // earlier games are ignored.
            if (threads[i] instanceof PrireRo_2.GameScreen.GameThread && threads[i].isAlive()) {
                count++;
            }
        }
        return count;
    }

    /** Play Game from the menu, and wait until the game thread runs. */
    private static void play() throws Exception {
        waitFor(midlet.MainMenuList);
        // Read before selecting, because waitFor(screen) needs the object the menu will show.
        screen = (PrireRo_2.GameScreen) get(midlet, "myGameScreen");
        select(0);
        waitFor(screen);
        long end = System.currentTimeMillis() + BOUND_MS;
        // Waits for the running flag and a live thread together, so a pause sent next finds a
        // thread to stop.
        while (!(running() && gameThread() != null && gameThread().isAlive())
                && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertTrue(gameThread().isAlive());
    }

    /** Play Game, then pause it, so that the test runs the ticks itself. */
    private static void playPaused() throws Exception {
        play();
        midlet.commandAction(command(midlet, "pauseGameCommand"), screen);
        // Joining until the thread ends makes sure no game thread runs DoGameStuff alongside the
        // test's own ticks.
        gameThread().join(BOUND_MS);
        assertFalse(gameThread().isAlive());
    }

    private static void back() throws Exception {
        midlet.commandAction(command(midlet, "backGameCommand"), screen);
        waitFor(midlet.MainMenuList);
    }

    /** Back on a form: both share the help form's back command. */
    private static void back(Displayable form) throws Exception {
        midlet.commandAction(command(midlet, "HelpFormBackCommand"), form);
        waitFor(midlet.MainMenuList);
    }

    /** One tick between falls, which applies the key alone. */
    private static void key(int keyCode) throws Exception {
        set(screen, "counterToMoveDown", Integer.valueOf(0));
        // With counterToMoveDown at 0, this tick does not reach MoveDownDelay, so the part does
        // not fall.
        screen.keyPressed(keyCode);
        screen.DoGameStuff();
    }

    /** One falling tick: the part moves down, the key applies, then landing and full rows. */
    private static void fallingTick(int keyCode) throws Exception {
        set(screen, "counterToMoveDown", get(screen, "MoveDownDelay"));
        // counterToMoveDown is set to MoveDownDelay, so this tick makes the part fall one row.
        screen.keyPressed(keyCode);
        screen.DoGameStuff();
    }

    /**
     * Installs the given part as the falling part and returns it, so the test can read its block
     * coordinates.
     */
    private static PrireRo_2.GameScreen.TetPart current(PrireRo_2.GameScreen.TetPart part) throws Exception {
        set(screen, "curPart", part);
        return part;
    }

    private static PrireRo_2.GameScreen.Block[][] grid() throws Exception {
        return (PrireRo_2.GameScreen.Block[][]) get(screen, "blocks");
    }

    private static int score() throws Exception {
        return ((Integer) get(screen, "score")).intValue();
    }

    /** Empties the grid but for the bottom row, open in columns 4 to 7 where an I part lands. */
    private static void bottomRowOpenForI() throws Exception {
        // The grid is 12 columns by 18 rows, indexed [column][row], with row 17 at the bottom.
        for (int column = 0; column < 12; column++) {
            for (int row = 0; row < 18; row++) {
                grid()[column][row].full = row == 17 && (column < 4 || column > 7);
            }
        }
        current(screen.new I_Part());
    }

    @Test
    public void t1_startShowsSplashThenMainMenu() throws Exception {
        assertTrue(firstScreen instanceof PrireRo_2.SplashScreen);
        waitFor(midlet.MainMenuList);
    }

    @Test
    public void t2_mainMenuListsItsItemsAndPlayGameShowsTheGame() throws Exception {
        waitFor(midlet.MainMenuList);
        String[] items = {"Play Game", "Help", "Exit", "High Scores"};
        assertEquals(items.length, midlet.MainMenuList.size());
        for (int i = 0; i < items.length; i++) {
            assertEquals(items[i], midlet.MainMenuList.getString(i));
        }
        // Help and High Scores are opened from the menu in their own tests, and Exit last.
        play();
        back();
    }

    @Test
    public void t3_helpListsTheSixKeysAndBackReturnsToMenu() throws Exception {
        waitFor(midlet.MainMenuList);
        Form help = (Form) get(midlet, "HelpForm");
        select(1);
        waitFor(help);
        String[] keys = {"Key 4", "Key 6", "Key 2", "Key 8", "Key 5", "Key 3"};
        assertEquals(keys.length, help.size());
        for (int i = 0; i < keys.length; i++) {
            // indexOf must be above 0, so each key's text has to follow some leading text in its
            // item.
            assertTrue(((StringItem) help.get(i)).getText().indexOf(keys[i]) > 0);
        }
        back(help);
    }

    @Test
    public void t4_highScoresListsTheThreeNamesAndBackReturnsToMenu() throws Exception {
        waitFor(midlet.MainMenuList);
        Form scores = (Form) get(midlet, "HighScoreForm");
        select(3);
        waitFor(scores);
        // Only the first three names are compared, matching the three items the form must hold.
        String[] names = (String[]) get(midlet, "highScoreNames");
        assertEquals(3, scores.size());
        for (int i = 0; i < 3; i++) {
            assertEquals(names[i], ((StringItem) scores.get(i)).getText());
        }
        back(scores);
    }

    @Test
    public void t5_gameMovesTurnsDropsAndClearsRows() throws Exception {
        playPaused();
        PrireRo_2.GameScreen.TetPart part = current(screen.new T_Part());
        PrireRo_2.GameScreen.TetPart next = screen.new O_Part();
        set(screen, "nextPart", next);
        key(Canvas.KEY_NUM4);
        // The T starts at columns {5, 6, 7, 6}, so one step left gives {4, 5, 6, 5}.
        assertArrayEquals(new int[] {4, 5, 6, 5}, part.blocksX);
        key(Canvas.KEY_NUM6);
        assertArrayEquals(new int[] {5, 6, 7, 6}, part.blocksX);
        // Turned in its first row, the T moves down one row to stay inside the grid.
        key(Canvas.KEY_NUM2);
        assertArrayEquals(new int[] {6, 6, 6, 5}, part.blocksX);
        assertArrayEquals(new int[] {0, 1, 2, 1}, part.blocksY);
        key(Canvas.KEY_NUM8);
        assertArrayEquals(new int[] {5, 6, 7, 6}, part.blocksX);
        // Turning back lays the T flat again one row lower than it started, at rows {1, 1, 1, 2}.
        assertArrayEquals(new int[] {1, 1, 1, 2}, part.blocksY);
        key(Canvas.KEY_NUM5);
        // Key 5 moves the part down exactly one row.
        assertArrayEquals(new int[] {2, 2, 2, 3}, part.blocksY);
        key(Canvas.KEY_NUM3);
        // Key 3 drops the part as far as it goes, so its lowest block ends in row 17 and the part
        // lands there.
        assertArrayEquals(new int[] {16, 16, 16, 17}, part.blocksY);
        assertTrue(grid()[5][16].full && grid()[6][16].full && grid()[7][16].full && grid()[6][17].full);
        assertSame(next, get(screen, "curPart"));
        assertTrue(get(screen, "nextPart") != null && get(screen, "nextPart") != next);

        bottomRowOpenForI();
        fallingTick(Canvas.KEY_NUM3);
        assertEquals(100, score());
        // One cleared row from a score of 0 gives 100 points. That is below 500, so the delay
        // stays at the starting 10.
        assertEquals(10, ((Integer) get(screen, "MoveDownDelay")).intValue());
    }

    @Test
    public void t6_pauseStopsTheThreadAndResumeRunsIt() throws Exception {
        playPaused();
        assertFalse(running());
        Command resume = command(midlet, "resumeGameCommand");
        Command pause = command(midlet, "pauseGameCommand");
        // While paused, the screen offers resume and not pause. Resuming swaps them back and
        // starts the thread again.
        assertTrue(commandsOf(screen).contains(resume));
        assertFalse(commandsOf(screen).contains(pause));
        midlet.commandAction(resume, screen);
        assertTrue(running());
        assertTrue(gameThread().isAlive());
        assertTrue(commandsOf(screen).contains(pause));
        assertFalse(commandsOf(screen).contains(resume));
    }

    @Test
    public void t7_backEndsTheGameAndPlayAgainRunsOneThread() throws Exception {
        playPaused();
        back();
        play();
        Thread thread = gameThread();
        back();
        thread.join(BOUND_MS);
        assertFalse(thread.isAlive());
        play();
        // Exactly one live GameThread shows that each earlier game's thread ended before the new
        // one began.
        assertEquals(1, liveGameThreads());
        // A game left while paused starts again running and offers pause, not resume.
        assertTrue(commandsOf(screen).contains(command(midlet, "pauseGameCommand")));
        assertFalse(commandsOf(screen).contains(command(midlet, "resumeGameCommand")));
    }

    @Test
    public void t8a_movesAndTurnsStopAtWallsFloorAndFullCells() throws Exception {
        playPaused();
        PrireRo_2.GameScreen.TetPart part = current(screen.new O_Part());
        for (int i = 0; i < 8; i++) {
            key(Canvas.KEY_NUM4);
        }
        // Eight steps left from column 5 stop at column 0, so the O sits in columns 0 and 1.
        assertArrayEquals(new int[] {0, 1, 0, 1}, part.blocksX);
        grid()[2][1].full = true;
        key(Canvas.KEY_NUM6);
        // The full cell at column 2, row 1 blocks the step right, which shows the O covers row 1.
        assertArrayEquals(new int[] {0, 1, 0, 1}, part.blocksX);

        // Slid over a full cell between falls, the part lands there at once.
        grid()[2][1].full = false;
        grid()[2][2].full = true;
        key(Canvas.KEY_NUM6);
        assertTrue(grid()[1][1].full && grid()[2][1].full);
        // A step down on a falling tick stops at the floor.
        part = current(screen.new O_Part());
        part.blocksX = new int[] {8, 9, 8, 9};
        part.blocksY = new int[] {15, 15, 16, 16};
        // The falling tick moves the O from rows 15–16 to rows 16–17. Key 5 would then take it
        // below row 17, so the part lands instead.
        fallingTick(Canvas.KEY_NUM5);
        assertTrue(grid()[8][16].full && grid()[9][17].full);
        // A turn that would reach below the floor is not made.
        part = current(screen.new I_Part());
        part.blocksY = new int[] {15, 15, 15, 15};
        key(Canvas.KEY_NUM2);
        assertArrayEquals(new int[] {15, 15, 15, 15}, part.blocksY);
        assertEquals(0, part.rotated);
    }

    @Test
    public void t8b_clearedRowDropsTheRowsAboveAndEvery500PointsSpeedsUp() throws Exception {
        playPaused();
        bottomRowOpenForI();
        // One full cell in row 16 shows how the rows above a cleared row move down.
        grid()[0][16].full = true;
        set(screen, "score", Integer.valueOf(400));
        fallingTick(Canvas.KEY_NUM3);
        assertEquals(500, score());
        assertTrue(grid()[0][17].full);
        // Row 17 is cleared and row 16 moves into it, so column 0 is full in row 17 only and
        // column 1 is empty.
        assertFalse(grid()[0][16].full || grid()[1][17].full);
        assertEquals(9, ((Integer) get(screen, "MoveDownDelay")).intValue());
        back();
        play();
        // A new game starts again with a delay of 10.
        assertEquals(10, ((Integer) get(screen, "MoveDownDelay")).intValue());
    }

    @Test
    public void t8c_partStoppedAtTheTopEndsTheGameAndReturnsToMenu() throws Exception {
        playPaused();
        current(screen.new O_Part());
        // Rows 1 to 17 full but for the last column: every later part stops at the top as well.
        for (int column = 0; column < 11; column++) {
            for (int row = 1; row < 18; row++) {
                // Column 11 stays open, so no row is complete and nothing is cleared when the O
                // lands at the top.
                grid()[column][row].full = true;
            }
        }
        // Key code 0 stands for no key, so the tick only moves the part down and lands it.
        fallingTick(0);
        assertTrue(((Integer) get(screen, "GameOverTimeOut")).intValue() > 0);
        // Resuming restarts the game thread, which runs out the game-over timeout, returns to the
        // menu and ends.
        midlet.commandAction(command(midlet, "resumeGameCommand"), screen);
        Thread thread = gameThread();
        waitFor(midlet.MainMenuList);
        thread.join(BOUND_MS);
        assertFalse(thread.isAlive());
    }

    @Test
    public void t8d_tPartTurnedAFullCircleEitherWayStandsWhereItStarted() throws Exception {
        playPaused();
        int[] keys = {Canvas.KEY_NUM2, Canvas.KEY_NUM8};
        for (int k = 0; k < keys.length; k++) {
            PrireRo_2.GameScreen.TetPart part = current(screen.new T_Part());
            // Moving down one row first leaves room to turn, so no turn needs the shift made in
            // t5.
            key(Canvas.KEY_NUM5);
            for (int i = 0; i < 4; i++) {
                key(keys[k]);
            }
            // Four quarter turns either way bring the T back to where it started.
            assertArrayEquals(new int[] {5, 6, 7, 6}, part.blocksX);
            assertArrayEquals(new int[] {1, 1, 1, 2}, part.blocksY);
        }
    }

    @Test
    public void t9_exitItemAndExitCommandEndTheMidlet() throws Exception {
        waitFor(midlet.MainMenuList);
        // Choosing Exit ends the MIDlet, so the bridge no longer reports it as current.
        select(2);
        assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
        // A second MIDlet is started so that the exit command can be checked on its own.
        midlet = startMidlet();
        waitFor(midlet.MainMenuList);
        midlet.commandAction(command(midlet, "exitMenuCommand"), midlet.MainMenuList);
        assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
    }
}
