/*
 * Runs a falling-block game as a MIDlet: a splash canvas gives way to a main menu list that leads
 * to the game canvas, a form listing the control keys and a form of high-score names. startApp
 * builds every screen once, and commandAction, the listener for all of them, switches the Display
 * and swaps the pause and resume commands on the game canvas. GameScreen keeps a 12 by 18 grid of
 * Block cells plus a current and a next part, and a GameThread calls DoGameStuff and repaint about
 * every 100 ms while the running flag is set. keyPressed only stores a key, which the next tick
 * passes to the current part's moveRot, and checkCol fixes a landed part into the grid and
 * promotes the next one. Each cleared row scores 100, and every 500 points shortens the fall
 * delay.
 */
package PrireRo;

import java.io.IOException;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;

public class PrireRo_2 extends MIDlet implements CommandListener {

    /**
     * Set in startApp and read by SplashScreen's timer task to switch screens; MainMenuList below
     * is read by that task in the same way.
     */
    Display display;
    /**
     * Built by createMainMenu; the order of its appends fixes the indexes that commandAction
     * reads.
     */
    List MainMenuList;
    private Form HelpForm;
    private Command HelpFormBackCommand;
    /**
     * commandAction has no branch that names this command, so pressing it reaches the same index
     * dispatch as selecting an item in the implicit list.
     */
    private Command chooseCommand;
    private Command exitMenuCommand;
    private GameScreen myGameScreen;
    /**
     * Besides the user's key, GameScreen.paint passes this command to commandAction itself to
     * leave the game-over screen.
     */
    private Command backGameCommand;
    /**
     * Only one of pause and resume is on the game canvas at a time; commandAction removes one and
     * adds the other on each switch.
     */
    private Command pauseGameCommand;
    private Command resumeGameCommand;
    private SplashScreen mySplashScreen;
    /**
     * Static, so the splash image is loaded at most once and kept after the splash is gone; it
     * stays null until a load succeeds.
     */
    private static Image image;
    /**
     * Three names, one form item each; startApp fills them before createHighScoreScreen copies
     * them into the form, so later changes to this array are not shown.
     */
    private String[] highScoreNames = new String[3];
    private int[] highScorePoints = new int[3];
    private javax.microedition.rms.RecordStore highScoreDB;
    private int numRecords;
    private Form HighScoreForm;
    /**
     * PrireRo MIDlet
     */
    public PrireRo_2() {
    }

    /**
     * Builds every screen up front and shows the splash first. MainMenuList is built right after
     * the splash is set current, ahead of the timer task that shows it. createHelpScreen must run
     * before createHighScoreScreen, which adds the back command that createHelpScreen makes, and
     * the game commands are made only once the game canvas exists.
     */
    public void startApp() {
        display = Display.getDisplay(this);
        mySplashScreen = createSplashScreen();
        display.setCurrent(mySplashScreen);
 
        createMainMenu();
        createHelpScreen();
        //shd be a method...
        for (int i = 0; i < 3; i++) {
            highScoreNames[i] = "ddaf";
            highScorePoints[i] = 3;
        }
        createHighScoreScreen();

        // The canvas takes its width and height in its constructor; its game starts only when it
        // becomes visible.
        myGameScreen = createGameScreen();
        // resumeGameCommand is created here but not added, so the canvas begins by offering only
        // back and pause.
        backGameCommand = new Command("back", Command.BACK, 0);
        pauseGameCommand = new Command("pause", Command.SCREEN, 1);
        resumeGameCommand = new Command("resume", Command.SCREEN, 1);
        myGameScreen.addCommand(backGameCommand);
        myGameScreen.addCommand(pauseGameCommand);
        myGameScreen.setCommandListener(this);
    }

    /**
     * Nothing is stopped here; the game loop runs only while the canvas's running flag is set,
     * which hideNotify clears when the canvas is hidden.
     */
    public void pauseApp() {
    }

    /**
     * Holds no resources to release; both exit paths in commandAction call it with true just
     * before notifyDestroyed.
     */
    public void destroyApp(boolean unconditional) {
    }

    /**
     * Single listener for the menu, the game canvas and both forms: it matches the sending
     * Displayable first, then the command. GameScreen.paint also calls it directly after a game
     * over, so it runs outside a user key press as well.
     */
    public void commandAction(Command c, Displayable d) {
        if (d == MainMenuList) {
            if (c == exitMenuCommand) {
                destroyApp(true);
                notifyDestroyed();
            } else {
                // Both the Choose command and the list's implicit select command land here, since
                // neither is exitMenuCommand.
                int index = MainMenuList.getSelectedIndex();
                // Indexes follow the append order in createMainMenu: 0 play, 1 help, 2 exit,
                // 3 high scores. Reordering the list means updating these.
                if (index == 2) {
                    destroyApp(true);
                    notifyDestroyed();
                }
                if (index == 0) {
                    // Showing the canvas calls its showNotify, which starts a new game from an
                    // empty grid every time.
                    display.setCurrent(myGameScreen);
                }
                if (index == 1) {
                    display.setCurrent(HelpForm);
                }
                if (index == 3) {
                    display.setCurrent(HighScoreForm);
                }
            }
        } else if (d == myGameScreen) {
            if (c == backGameCommand) {
                // Hiding the canvas calls hideNotify, which clears running and lets the game
                // thread end after its current tick.
                display.setCurrent(MainMenuList);
                // The next game starts running, so it offers pause again.
                myGameScreen.removeCommand(resumeGameCommand);
                myGameScreen.addCommand(pauseGameCommand);
            } else if (c == pauseGameCommand) {
                // When the game is running, clearing the flag makes GameThread leave its loop
                // after the current tick, and that thread's last repaint then draws the paused
                // label.
                if (myGameScreen.running) {
                    myGameScreen.running = false;
                } else {
                    myGameScreen.running = true;
                }
                // The canvas now offers resume in place of pause.
                myGameScreen.removeCommand(pauseGameCommand);
                myGameScreen.addCommand(resumeGameCommand);
            } else if (c == resumeGameCommand) {
                // The flag must be set before resume() starts the new thread, whose loop tests
                // running first and would end at once if it were still false.
                myGameScreen.running = true;
                myGameScreen.removeCommand(resumeGameCommand);
                myGameScreen.addCommand(pauseGameCommand);
                myGameScreen.resume();
            }
        }
        // HelpFormBackCommand is shared by the help and high-score forms, so the sending
        // Displayable decides which test matches; both lead back to the menu.
        if (d == HelpForm && c == HelpFormBackCommand) {
            display.setCurrent(MainMenuList);
        }
        if (d == HighScoreForm && c == HelpFormBackCommand) {
            display.setCurrent(MainMenuList);
        }
    }

    /**
     * In an IMPLICIT list, selecting an item sends List.SELECT_COMMAND to the listener, which
     * commandAction handles in its index branch.
     */
    public void createMainMenu() {
        MainMenuList = new List("Main Menu", List.IMPLICIT);
        MainMenuList.append("Play Game", null);
        MainMenuList.append("Help", null);
        MainMenuList.append("Exit", null);
        MainMenuList.append("High Scores", null);

        //Comados pro menu
        chooseCommand = new Command("Choose", Command.OK, 0);
        // Typed BACK, and commandAction tests it before reading the selected index, so it exits
        // whichever item is highlighted.
        exitMenuCommand = new Command("Exit", Command.BACK, 1);
        MainMenuList.addCommand(chooseCommand);
        MainMenuList.addCommand(exitMenuCommand);
        MainMenuList.setCommandListener(this);
    }

    /**
     * The listed keys match the key codes assigned in the GameScreen constructor.
     */
    public void createHelpScreen() {
        HelpForm = new Form(" - Prirero Help - ");
        HelpForm.append("Left : Key 4\n");
        HelpForm.append("Right : Key 6\n");
        HelpForm.append("Rotate #1 : Key 2\n");
        HelpForm.append("Rotate #2 : Key 8\n");
        HelpForm.append("Move down : Key 5\n");
        HelpForm.append("Drop part : Key 3\n");

        HelpFormBackCommand = new Command("back", Command.BACK, 1);
        HelpForm.addCommand(HelpFormBackCommand);
        HelpForm.setCommandListener(this);
    }

    /**
     * Each name becomes a separate form item, in array order, so the first name is shown at the
     * top.
     */
    public void createHighScoreScreen() {
        HighScoreForm = new Form(" - HighScores -");
        for (int i = 0; i < 3; i++) {
            HighScoreForm.append(highScoreNames[i]);
        }
        HighScoreForm.addCommand(HelpFormBackCommand);
        HighScoreForm.setCommandListener(this);

    }

    public SplashScreen createSplashScreen() {
        return new SplashScreen(this);
    }

    /**
     * Splash canvas: paints the image centred on white and, 1500 ms after it becomes visible,
     * replaces itself with the main menu. Its timer lives only while the canvas is shown.
     */
    static class SplashScreen extends Canvas {

        protected Timer splashtimer;
        protected TimerTask timertask;
        final PrireRo_2 midlet;

        SplashScreen(PrireRo_2 midlet) {
            this.midlet = midlet;
        }

        /**
         * Called each time the canvas becomes visible; each call makes a fresh Timer, so the 1500
         * ms wait starts over.
         */
        protected void showNotify() {
            startSplashTimer();
            repaint();
        }

        /**
         * Cancelling on hide ends the timer's thread whether or not the task has run; if the
         * splash is replaced before 1500 ms pass, the menu switch never happens.
         */
        protected void hideNotify() {
            stopSplashTimer();
        }

        protected void stopSplashTimer() {
            splashtimer.cancel();
        }

        /**
         * Overwrites splashtimer, so stopSplashTimer cancels only the timer made by the latest
         * showNotify.
         */
        protected void startSplashTimer() {
            splashtimer = new Timer();
            timertask = new TimerTask() {

                // Runs on the Timer's thread; setting the menu current hides the splash, whose
                // hideNotify then cancels this timer.
                public void run() {
                    midlet.display.setCurrent(midlet.MainMenuList);
                }
            };

            // A one-shot task, run once after 1500 ms.
            splashtimer.schedule(timertask, 1500);
        }

        /**
         * Clears to white, then draws the image centred. The image is loaded by the first paint
         * that finds it null, so after a failed load each later paint tries again.
         */
        protected void paint(javax.microedition.lcdui.Graphics g) {
            int width = getWidth();
            int height = getHeight();
            g.setColor(0xFFFFFF); //skutečně bílé
            g.fillRect(0, 0, width, height);
            if (image == null) {
                try {
                    image = Image.createImage("/PrireRo/resources/splash.png");
                } catch (IOException ex) {
                    image = null;
                }
            }
            // HCENTER|VCENTER anchors the image by its own centre: on a 176 by 208 canvas that
            // centre lands on (88, 104).
            g.drawImage(image, width / 2, height / 2, javax.microedition.lcdui.Graphics.HCENTER | javax.microedition.lcdui.Graphics.VCENTER);
        }
    }

    public GameScreen createGameScreen() {
        return new GameScreen(this);
    }

    /* Game Screen */
    static class GameScreen extends Canvas {

        /**
         * Read once in the constructor; paint places the score, pause label and preview from
         * these, while the well itself sits at fixed pixel positions.
         */
        protected int width;
        protected int height;
        /**
         * Shared between the UI thread (commandAction, showNotify, hideNotify) and GameThread: it
         * keeps the loop going and, when false, makes paint show the paused label.
         */
        private boolean running;
        /**
         * Target length of one tick in milliseconds; GameThread sleeps for whatever part of it the
         * tick did not use.
         */
        private final int DELAY;
        /**
         * The thread that should be running; any GameThread that finds a different value here
         * stops looping, so replacing it retires the old one.
         */
        private GameThread myGameThread;
        /**
         * Latest key code from keyPressed, 0 when none is pending. Only one key is held per tick:
         * a second press before DoGameStuff runs replaces the first.
         */
        private int key;
        /**
         * The well, indexed [column 0..11][row 0..17] with row 0 at the top; showNotify fills it
         * with fresh empty Blocks.
         */
        private Block[][] blocks;
        private int counterToMoveDown;
        /**
         * A fall happens when the pre-incremented counter exceeds this, so with 10 the part falls
         * every 11 ticks, about 1.1 s at a 100 ms tick.
         */
        private int MoveDownDelay;
        /**
         * curPart is the falling part; nextPart is drawn in the preview and becomes curPart when
         * checkCol lands the current one.
         */
        private TetPart curPart;
        private TetPart nextPart;
        /**
         * 0 while playing. moveOneDown sets it to 1 when a part is blocked at the top, and each
         * paint then counts it up until the game returns to the menu.
         */
        private int GameOverTimeOut;
        /**
         * Chooses the type of each new part; the colour comes from each part's own Random.
         */
        private Random mainRandom;
        private int score;
        /**
         * MIDP key codes compared with the code keyPressed stores.
         */
        private final int Key_Left;
        private final int Key_Right;
        private final int Key_RotateCW;
        private final int Key_RotateCCW;
        private final int Key_MoveOneDown;
        private final int Key_Drop;
        /**
         * Lets paint reach commandAction, backGameCommand and myGameScreen when a game ends.
         */
        private final PrireRo_2 midlet;

        /**
         * The grid array is allocated here but its cells are created in showNotify; running starts
         * false until showNotify sets it and starts the first thread.
         */
        GameScreen(PrireRo_2 midlet) {
            this.midlet = midlet;
            width = getWidth();
            height = getHeight();
            this.running = false;
            DELAY = 100;
            blocks = new Block[12][18];
            MoveDownDelay = 10;
            Key_Left = Canvas.KEY_NUM4;
            Key_Right = Canvas.KEY_NUM6;
            Key_RotateCW = Canvas.KEY_NUM2;
            Key_RotateCCW = Canvas.KEY_NUM8;
            Key_MoveOneDown = Canvas.KEY_NUM5;
            Key_Drop = Canvas.KEY_NUM3;
            mainRandom = new Random();
        }

        /**
         * Called whenever the canvas becomes visible, so every return from the menu resets the
         * grid, score, fall speed and both parts and starts a new game thread.
         */
        protected void showNotify() {
            counterToMoveDown = 0;
            for (int i = 0; i < 12; i++) {
                for (int j = 0; j < 18; j++) {
                    // Fresh Block objects every game, so no cell keeps its full flag from the
                    // previous one.
                    blocks[i][j] = new Block();
                }
            }
            this.running = true;
            GameOverTimeOut = 0;
            score = 0;
            // The fall speed returns to its starting value; only row clears lower it.
            MoveDownDelay = 10;
            curPart = createNewPart();
            nextPart = createNewPart();
            // A new thread for every showing; a thread left from an earlier game sees myGameThread
            // changed and stops.
            myGameThread = new GameThread(this);
            myGameThread.start();
        }

        /**
         * Continues the paused game without touching the grid, score or parts, unlike showNotify.
         * Callers must set running to true first.
         */
        protected void resume() {
            myGameThread = null;
            myGameThread = new GameThread(this);
            myGameThread.start();
        }

        /**
         * Leaving the canvas ends the loop; because showNotify resets everything, the game in
         * progress is lost when the canvas is shown again.
         */
        protected void hideNotify() {
            this.running = false;
        }

        /**
         * Runs on the UI thread and only records the code; the move itself is made on the game
         * thread in DoGameStuff, which sets key back to 0.
         */
        protected void keyPressed(int keycode) {
            key = keycode;
        }

        protected TetPart createNewPart() {
            // nextInt() >>> 1 drops the sign bit, so the value is 0 or more and % 6 gives 0..5,
            // and the default branch never runs. For example -7 >>> 1 is 2147483644, and that % 6
            // is 4, a Z2 part.
            switch ((mainRandom.nextInt() >>> 1) % 6) {
                case 0:
                    return new T_Part();
                case 1:
                    return new L_Part();
                case 2:
                    return new O_Part();
                case 3:
                    return new Z_Part();
                case 4:
                    return new Z2_Part();
                case 5:
                    return new I_Part();
                default:
                    return new T_Part();
            }
        }

        /**
         * One game tick. On a fall tick the part moves down first, then any pending key is
         * applied, then checkCol lands the part if nothing is free below, and last, full rows are
         * cleared. Other ticks only apply a pending key. moveOneDown checks nothing below; it
         * relies on the checkCol of the step before having left room.
         */
        protected void DoGameStuff() {


            // Pre-increment: with MoveDownDelay 10 the counter reaches 11 on the eleventh tick,
            // passes the test and is reset to 0.
            if (++counterToMoveDown > MoveDownDelay) {
                counterToMoveDown = 0;
                curPart.moveOneDown();

                if (key != 0) {
                    curPart.moveRot(key);
                }
                curPart.checkCol();
                // Cleared after use, so the same key is not applied again on the next tick.
                key = 0;

                // Rows are scanned top to bottom. A full row j is removed by copying each row
                // above it down one, column by column, and emptying row 0. Rows that move into j
                // were scanned already and are not full, so one pass clears every full row: with
                // rows 16 and 17 full, j = 16 pulls row 15 down, then j = 17 pulls everything down
                // again, for 200 points.
                for (int j = 0; j < 18; j++) {
                    if (blocks[0][j].full && blocks[1][j].full &&
                            blocks[2][j].full && blocks[3][j].full &&
                            blocks[4][j].full && blocks[5][j].full &&
                            blocks[6][j].full && blocks[7][j].full &&
                            blocks[8][j].full && blocks[9][j].full &&
                            blocks[10][j].full && blocks[11][j].full) {
                        for (int h = 0; h < 12; h++) {
                            for (int i = j; i > 0; i--) {
                                blocks[h][i].color = blocks[h][i - 1].color;
                                blocks[h][i].full = blocks[h][i - 1].full;
                            }
                            // Row 0 has no row above it, so it is only marked empty; its colour is
                            // left as is and is ignored while full is false.
                            blocks[h][0].full = false;
                        }
                        score += 100;
                        // Every 500 points the delay drops by one: 500 gives 9, 1000 gives 8, 4500
                        // gives 1 and 5000 gives 0. At 0 or below, the counter passes the test on
                        // every tick, so the part falls every tick.
                        if ((score % 500) == 0) {
                            MoveDownDelay = 10 - (score / 500);
                        }

                    }
                }
            } else if (key != 0) {
                // Between falls a pending key is applied at once, followed by the landing test, so
                // the next fall never moves the part into a full cell or past the floor.
                curPart.moveRot(key);
                curPart.checkCol();
                key = 0;
            }
        }

        /**
         * Draws either the game-over message or the playfield. GameOverTimeOut counts paints, not
         * ticks: starting from 1, the paint that raises it to 21 returns to the menu, 20 paints
         * after the game ended.
         */
        protected void paint(javax.microedition.lcdui.Graphics g) {
            g.setColor(255, 255, 255);
            g.fillRect(0, 0, width, height);
            if (GameOverTimeOut > 0) {
                GameOverTimeOut++;
                javax.microedition.lcdui.Font font = javax.microedition.lcdui.Font.getFont(javax.microedition.lcdui.Font.FACE_PROPORTIONAL, javax.microedition.lcdui.Font.STYLE_PLAIN, javax.microedition.lcdui.Font.SIZE_SMALL);

                g.setFont(font);
                g.setColor(0);
                g.drawString("Game over!", width / 2, height / 2 - 10, javax.microedition.lcdui.Graphics.TOP | javax.microedition.lcdui.Graphics.HCENTER);
                String str = "Score : " + Integer.toString(score);
                g.drawString(str, width / 2, height / 2 + 10, javax.microedition.lcdui.Graphics.TOP | javax.microedition.lcdui.Graphics.HCENTER);
                if (GameOverTimeOut > 20) {
                    // Cleared before leaving, so a paint that comes before the canvas is hidden
                    // draws the playfield instead of calling commandAction again.
                    GameOverTimeOut = 0;
                    // Acts like the back key: the menu is shown, which hides this canvas and stops
                    // the game thread.
                    midlet.commandAction(midlet.backGameCommand, midlet.myGameScreen);
                }
                // The playfield is not drawn while the message is up.
                return;
            }
            g.setColor(0, 0, 0);
            // The well is drawn at fixed pixels: cell (i, j) is a 5 pixel square at (10 + 5i, 5 +
            // 5j), so the 12 columns cover x 10..69 and the 18 rows y 5..94. The walls sit at x 9
            // and 70 and the floor at y 95.
            g.drawLine(9, 5, 9, 95);
            g.drawLine(10 + 60, 5, 10 + 60, 95);
            g.drawLine(10, 5 + 90, 10 + 60, 5 + 90);
            javax.microedition.lcdui.Font font = javax.microedition.lcdui.Font.getFont(javax.microedition.lcdui.Font.FACE_PROPORTIONAL, javax.microedition.lcdui.Font.STYLE_PLAIN, javax.microedition.lcdui.Font.SIZE_SMALL);

            g.setFont(font);

            //showing score
            g.drawString("Score:", width - 30, height / 3 - height / 4, javax.microedition.lcdui.Graphics.TOP | javax.microedition.lcdui.Graphics.HCENTER);
            g.drawString(Integer.toString(score), width - 30, height / 3 - height / 4 + 10, javax.microedition.lcdui.Graphics.TOP | javax.microedition.lcdui.Graphics.HCENTER);

            // While paused no tick repaints; the label appears through the last repaint GameThread
            // makes after leaving its loop.
            if (!this.running) {
                g.setColor(0xff0000);
                g.drawString("Game paused", width / 2 - 20, height / 2, javax.microedition.lcdui.Graphics.TOP | javax.microedition.lcdui.Graphics.HCENTER);
            }
            g.setColor(0);
            g.drawString("Next:", width - 30, height / 2 - 10, javax.microedition.lcdui.Graphics.TOP | javax.microedition.lcdui.Graphics.HCENTER);
            // The preview is a fixed sketch per part type with 5 pixel cells near (width - 30,
            // height / 2 + 5); it does not use nextPart's cell coordinates.
            g.setColor(nextPart.color);
            if (nextPart instanceof T_Part) {
                g.fillRect(width - 30, height / 2 + 5, 15, 5);
                g.fillRect(width - 30 + 5, height / 2 + 10, 5, 5);
            }
            if (nextPart instanceof L_Part) {
                g.fillRect(width - 30, height / 2 + 5, 15, 5);
                g.fillRect(width - 30 + 10, height / 2 + 10, 5, 5);
            }
            if (nextPart instanceof O_Part) {
                g.fillRect(width - 30, height / 2 + 5, 10, 10);
            }
            if (nextPart instanceof Z_Part) {
                g.fillRect(width - 30, height / 2 + 5, 10, 5);
                g.fillRect(width - 30 + 5, height / 2 + 10, 10, 5);
            }
            if (nextPart instanceof Z2_Part) {
                g.fillRect(width - 30 + 5, height / 2 + 5, 10, 5);
                g.fillRect(width - 30, height / 2 + 10, 10, 5);
            }
            if (nextPart instanceof I_Part) {
                g.fillRect(width - 30, height / 2 + 5, 20, 5);
            }


            for (int i = 0; i < 12; i++) {
                for (int j = 0; j < 18; j++) {
                    if (blocks[i][j].full) {
                        g.setColor(blocks[i][j].color);
                        // Cell (11, 17), the bottom right, is drawn at (65, 90).
                        g.fillRect(10 + i * 5, 5 + j * 5, 5, 5);
                    }
                }
            }
            if (curPart == null) {
                return;
            }
            g.setColor(curPart.color);

            // The falling part is drawn over the grid with the same cell-to-pixel mapping.
            for (int i = 0; i < 4; i++) {
                g.fillRect(10 + curPart.blocksX[i] * 5, 5 + curPart.blocksY[i] * 5, 5, 5);
            }
        }

        /**
         * Game loop thread; GameScreen makes a new one each time play starts or resumes.
         */
        public static class GameThread extends Thread {

            private final GameScreen screen;

            public GameThread(GameScreen screen) {
                this.screen = screen;
            }

            /**
             * Runs one tick per loop while running is true and this is still the screen's game
             * thread. Setting running to false, or starting a newer thread, ends it after its
             * current tick. Each tick sleeps for what is left of DELAY: a 30 ms tick sleeps 70 ms,
             * and a tick of 100 ms or more does not sleep.
             */
            public void run() {
                while (screen.running && screen.myGameThread == this) {
                    long time = System.currentTimeMillis();
                    screen.DoGameStuff();
                    screen.repaint();
                    time = System.currentTimeMillis() - time;
                    // An interrupted sleep is ignored and the loop goes on to the next tick.
                    try {
                        if (time < screen.DELAY) {
                            Thread.sleep(screen.DELAY - time);
                        }
                    } catch (Exception mainEx) {
                    }
                }
                // Only a thread stopped by the flag repaints; one replaced by a newer thread
                // leaves drawing to that thread.
                if (!screen.running) {
                    screen.repaint();
                }
            }
        }

        /**
         * Base of the falling parts. As an inner class it reaches the enclosing screen's grid,
         * curPart, nextPart and key constants directly. blocksX and blocksY hold the four cells as
         * column and row, and rotated holds the orientation in degrees; each subclass sets the
         * starting cells and implements moveRot.
         */
        abstract class TetPart {

            int color;
            int rotated;
            int[] blocksX = new int[4];
            int[] blocksY = new int[4];
            Random random;
            // The cells and orientation before the last turn, kept by saveTurn.
            int[] savedX = new int[4];
            int[] savedY = new int[4];
            int savedRotated;

            TetPart() {
                rotated = 0;
                random = new Random();
                // The same sign-dropping step as createNewPart: % 7 gives 0..6, so the default
                // branch never runs and each of the seven colours can be picked.
                switch ((random.nextInt() >>> 1) % 7) {
                    case 0:
                        color = 0x00FF00;
                        break;
                    case 1:
                        color = 0x0000FF;
                        break;
                    case 2:
                        color = 0xFFFF00;
                        break;
                    case 3:
                        color = 0xFF0000;
                        break;
                    case 4:
                        color = 0xFF00FF;
                        break;
                    case 5:
                        color = 0x00AA00;
                        break;
                    case 6:
                        color = 0x00AAFF;
                        break;
                    default:
                        color = 0x0000FF;
                        break;
                }
            }

            /**
             * Moves curPart, not necessarily this object, down one row. If any cell sits in row 0
             * while the grid cell in row 1 of that column is full, the game-over countdown starts,
             * unless it is already counting. The move still happens.
             */
            void moveOneDown() {
                if ((curPart.blocksY[0] == 0 && blocks[curPart.blocksX[0]][1].full) ||
                        (curPart.blocksY[1] == 0 && blocks[curPart.blocksX[1]][1].full) ||
                        (curPart.blocksY[2] == 0 && blocks[curPart.blocksX[2]][1].full) ||
                        (curPart.blocksY[3] == 0 && blocks[curPart.blocksX[3]][1].full)) {
                    // The game runs on under the game-over screen, and later parts stop at the top
                    // too. Restarting the count would keep that screen up for good.
                    if (GameOverTimeOut == 0) {
                        GameOverTimeOut = 1;
                    }
                }
                for (int i = 0; i < 4; i++) {
                    curPart.blocksY[i]++;
                }

            }

            /**
             * Lands curPart, not necessarily this object, when any cell is on row 17 or has a full
             * cell below it: the four cells are copied into the grid with the part's colour,
             * nextPart becomes curPart and a new nextPart is made. Returns false after landing and
             * true while every cell has room below.
             */
            boolean checkCol() {
                // The four row-17 tests come first, so the || stops before any blocks[x][18]
                // lookup.
                if (curPart.blocksY[0] == 17 || curPart.blocksY[1] == 17 ||
                        curPart.blocksY[2] == 17 || curPart.blocksY[3] == 17 ||
                        blocks[curPart.blocksX[0]][curPart.blocksY[0] + 1].full ||
                        blocks[curPart.blocksX[1]][curPart.blocksY[1] + 1].full ||
                        blocks[curPart.blocksX[2]][curPart.blocksY[2] + 1].full ||
                        blocks[curPart.blocksX[3]][curPart.blocksY[3] + 1].full) {
                    blocks[curPart.blocksX[0]][curPart.blocksY[0]].full = true;
                    blocks[curPart.blocksX[1]][curPart.blocksY[1]].full = true;
                    blocks[curPart.blocksX[2]][curPart.blocksY[2]].full = true;
                    blocks[curPart.blocksX[3]][curPart.blocksY[3]].full = true;
                    blocks[curPart.blocksX[0]][curPart.blocksY[0]].color = curPart.color;
                    blocks[curPart.blocksX[1]][curPart.blocksY[1]].color = curPart.color;
                    blocks[curPart.blocksX[2]][curPart.blocksY[2]].color = curPart.color;
                    blocks[curPart.blocksX[3]][curPart.blocksY[3]].color = curPart.color;
                    // From here curPart no longer refers to the landed part, so callers that loop
                    // on checkCol stop after this call.
                    curPart = nextPart;
                    nextPart = null;
                    nextPart = createNewPart();
                    return false;
                }
                return true;
            }

            /**
             * Records the cells and orientation before a turn, so undoBlockedTurn can put them
             * back.
             */
            void saveTurn() {
                System.arraycopy(blocksX, 0, savedX, 0, 4);
                System.arraycopy(blocksY, 0, savedY, 0, 4);
                savedRotated = rotated;
            }

            /**
             * Ends a turn. A cell above row 0, as a T turned in its first row has, moves the part
             * down one row, as the column loops do at the sides. If a cell then lies outside the
             * columns, below row 17 or on a full cell, the turn is undone.
             */
            void undoBlockedTurn() {
                for (int i = 0; i < 4; i++) {
                    // Each cell found above row 0 pushes the whole part down one row; cells are
                    // checked in index order, after earlier shifts.
                    if (blocksY[i] < 0) {
                        for (int j = 0; j < 4; j++) {
                            blocksY[j] = blocksY[j] + 1;
                        }
                    }
                }
                for (int i = 0; i < 4; i++) {
                    // The column and row limits are tested before the blocks lookup and || stops
                    // at the first true test, so a cell outside the columns or below row 17 is
                    // never used as an index.
                    if (blocksX[i] < 0 || blocksX[i] > 11 || blocksY[i] > 17 ||
                            blocks[blocksX[i]][blocksY[i]].full) {
                        // Both cells and rotated are put back, so a blocked turn leaves the part
                        // in its old orientation.
                        System.arraycopy(savedX, 0, blocksX, 0, 4);
                        System.arraycopy(savedY, 0, blocksY, 0, 4);
                        rotated = savedRotated;
                        return;
                    }
                }
            }

            abstract void moveRot(int key);
        }

        /**
         * One grid cell; its color matters only while full is true.
         */
        class Block {

            int color;
            boolean full;

            Block() {
                full = false;
            }
        }

        class T_Part extends TetPart {

            /**
             * Starts with cells 0 to 2 across row 0 at columns 5 to 7 and cell 3 below the middle
             * one.
             */
            T_Part() {
                super();
                blocksX[0] = 5;
                blocksY[0] = 0;
                blocksX[1] = 6;
                blocksY[1] = 0;
                blocksX[2] = 7;
                blocksY[2] = 0;
                blocksX[3] = 6;
                blocksY[3] = 1;
            }

            void moveRot(int key) {
                // Clockwise steps rotated through 0, 90, 180, 270. Each case rebuilds the other
                // cells around cell 1, which keeps its position unless undoBlockedTurn then moves
                // the part down into the grid.
                if (key == Key_RotateCW) {
                    saveTurn();
                    rotated += 90;
                    if (rotated == 360) {
                        rotated = 0;
                    }
                    switch (rotated) {
                        case 90:
                            blocksX[2] = blocksX[3];
                            blocksY[2] = blocksY[3];
                            blocksX[3] = blocksX[0];
                            blocksY[3] = blocksY[0];
                            blocksX[0] = blocksX[1];
                            blocksY[0] = blocksY[1] - 1;
                            break;
                        case 270:
                            blocksX[0] = blocksX[3];
                            blocksY[0] = blocksY[3];
                            blocksX[3] = blocksX[2];
                            blocksY[3] = blocksY[2];
                            blocksX[2] = blocksX[1];
                            blocksY[2] = blocksY[1] + 1;
                            break;
                        case 0:
                            blocksX[2] = blocksX[3];
                            blocksY[2] = blocksY[3];
                            blocksX[3] = blocksX[1];
                            blocksY[3] = blocksY[1] + 1;
                            blocksX[0] = blocksX[1] - 1;
                            blocksY[0] = blocksY[1];
                            break;
                        case 180:
                            blocksX[0] = blocksX[3];
                            blocksY[0] = blocksY[3];
                            blocksX[3] = blocksX[1];
                            blocksY[3] = blocksY[1] - 1;
                            blocksX[2] = blocksX[1] + 1;
                            blocksY[2] = blocksY[1];
                            break;
                    }
                    // Side shift: a cell left of column 0 moves the whole part one column right, a
                    // cell right of column 11 one column left. Each cell is checked once, in index
                    // order, after any earlier shifts.
                    for (int i = 0; i < 4; i++) {
                        if (blocksX[i] < 0) {
                            for (int j = 0; j < 4; j++) {
                                blocksX[j] = blocksX[j] + 1;
                            }
                        } else if (blocksX[i] > 11) {
                            for (int j = 0; j < 4; j++) {
                                blocksX[j] = blocksX[j] - 1;
                            }
                        }
                    }
                    // From the start state the clockwise turn gives (6, -1), (6, 0), (6, 1), (5,
                    // 0); this call then moves the part down to (6, 0), (6, 1), (6, 2), (5, 1) and
                    // keeps it if those cells are free.
                    undoBlockedTurn();

                } else if (key == Key_RotateCCW) {
                    saveTurn();
                    rotated -= 90;
                    if (rotated == -90) {
                        rotated = 270;
                    }
                    // Counter-clockwise from the start state reaches 270 by way of -90: the cells
                    // become (6, -1), (6, 0), (6, 1), (7, 0), and undoBlockedTurn moves them down
                    // one row.
                    switch (rotated) {
                        case 0:
                            blocksX[0]--;
                            blocksY[0]++;
                            blocksX[2]++;
                            blocksY[2]--;
                            blocksX[3]++;
                            blocksY[3]++;
                            break;
                        case 90:
                            blocksX[0]++;
                            blocksY[0]--;
                            blocksX[2]--;
                            blocksY[2]++;
                            blocksX[3]--;
                            blocksY[3]++;
                            break;
                        case 180:
                            blocksX[0]--;
                            blocksY[0]++;
                            blocksX[2]++;
                            blocksY[2]--;
                            blocksX[3]--;
                            blocksY[3]--;
                            break;
                        case 270:
                            blocksX[0]++;
                            blocksY[0]--;
                            blocksX[2]--;
                            blocksY[2]++;
                            blocksX[3]++;
                            blocksY[3]--;
                            break;
                    }
                    for (int i = 0; i < 4; i++) {
                        if (blocksX[i] < 0) {
                            for (int j = 0; j < 4; j++) {
                                blocksX[j] = blocksX[j] + 1;
                            }
                        } else if (blocksX[i] > 11) {
                            for (int j = 0; j < 4; j++) {
                                blocksX[j] = blocksX[j] - 1;
                            }
                        }
                    }
                    undoBlockedTurn();

                } else if (key == Key_Left) {
                    // The column-0 tests come first, so the neighbour lookups at x - 1 run only
                    // when every cell has a column to its left.
                    if (blocksX[0] != 0 && blocksX[1] != 0 &&
                            blocksX[2] != 0 && blocksX[3] != 0 &&
                            !blocks[blocksX[0] - 1][blocksY[0]].full &&
                            !blocks[blocksX[1] - 1][blocksY[1]].full &&
                            !blocks[blocksX[2] - 1][blocksY[2]].full &&
                            !blocks[blocksX[3] - 1][blocksY[3]].full) {
                        for (int i = 0; i < 4; i++) {
                            blocksX[i]--;
                        }
                    }
                } else if (key == Key_Right) {
                    // Mirror of the left move, bounded by column 11.
                    if (blocksX[0] != 11 && blocksX[1] != 11 &&
                            blocksX[2] != 11 && blocksX[3] != 11 &&
                            !blocks[blocksX[0] + 1][blocksY[0]].full &&
                            !blocks[blocksX[1] + 1][blocksY[1]].full &&
                            !blocks[blocksX[2] + 1][blocksY[2]].full &&
                            !blocks[blocksX[3] + 1][blocksY[3]].full) {
                        for (int i = 0; i < 4; i++) {
                            blocksX[i]++;
                        }
                    }
                } else if (key == Key_MoveOneDown) {
                    // Like the hard drop, it steps down only while checkCol finds room below, and
                    // lands the part where there is none.
                    if (checkCol()) {
                        moveOneDown();
                    }
                } else if (key == Key_Drop) {
                    // Steps down until checkCol lands the part; the landing call replaces curPart,
                    // returns false and ends the loop, and the checkCol in DoGameStuff then tests
                    // the new part.
                    while (checkCol()) {
                        moveOneDown();
                    }
                }

            }
        }

        class O_Part extends TetPart {

            /**
             * Starts as the square at columns 5 and 6, rows 0 and 1.
             */
            O_Part() {
                super();
                blocksX[0] = 5;
                blocksY[0] = 0;

                blocksX[1] = 6;
                blocksY[1] = 0;

                blocksX[2] = 5;
                blocksY[2] = 1;

                blocksX[3] = 6;
                blocksY[3] = 1;
            }

            /**
             * There is no turn branch, so both turn keys leave the square as it is.
             */
            void moveRot(int key) {

                if (key == Key_Left) {
                    if (blocksX[0] != 0 && blocksX[1] != 0 &&
                            blocksX[2] != 0 && blocksX[3] != 0 &&
                            !blocks[blocksX[0] - 1][blocksY[0]].full &&
                            !blocks[blocksX[1] - 1][blocksY[1]].full &&
                            !blocks[blocksX[2] - 1][blocksY[2]].full &&
                            !blocks[blocksX[3] - 1][blocksY[3]].full) {
                        for (int i = 0; i < 4; i++) {
                            blocksX[i]--;
                        }
                    }
                } else if (key == Key_Right) {
                    if (blocksX[0] != 11 && blocksX[1] != 11 &&
                            blocksX[2] != 11 && blocksX[3] != 11 &&
                            !blocks[blocksX[0] + 1][blocksY[0]].full &&
                            !blocks[blocksX[1] + 1][blocksY[1]].full &&
                            !blocks[blocksX[2] + 1][blocksY[2]].full &&
                            !blocks[blocksX[3] + 1][blocksY[3]].full) {
                        for (int i = 0; i < 4; i++) {
                            blocksX[i]++;
                        }
                    }
                } else if (key == Key_MoveOneDown) {
                    // One step down only while checkCol finds room below; where there is none,
                    // that call lands the square.
                    if (checkCol()) {
                        moveOneDown();
                    }
                } else if (key == Key_Drop) {
                    while (checkCol()) {
                        moveOneDown();
                    }
                }
            }
        }

        class L_Part extends TetPart {

            /**
             * Starts with row 0 at columns 5 to 7 and cell 3 below column 7.
             */
            L_Part() {
                super();
                blocksX[0] = 5;
                blocksY[0] = 0;
                blocksX[1] = 6;
                blocksY[1] = 0;
                blocksX[2] = 7;
                blocksY[2] = 0;
                blocksX[3] = 7;
                blocksY[3] = 1;
            }

            void moveRot(int key) {
                if (key == Key_RotateCW) {
                    saveTurn();
                    rotated += 90;
                    if (rotated == 360) {
                        rotated = 0;
                    }
                    // Each case moves cells by fixed offsets from the previous orientation. From
                    // the start, the clockwise turn to 90 gives (6, 0), (6, 1), (6, 2), (5, 2): a
                    // column with its foot to the left.
                    switch (rotated) {
                        case 90:
                            blocksX[0]++;
                            blocksY[1]++;
                            blocksX[2]--;
                            blocksY[2] += 2;
                            blocksX[3] -= 2;
                            blocksY[3]++;
                            break;
                        case 270:
                            blocksX[0]--;
                            blocksY[0]++;
                            blocksX[2]++;
                            blocksY[2]--;
                            blocksX[3] += 2;
                            break;
                        case 180:
                            blocksX[0]++;
                            blocksY[0]++;
                            blocksX[2]--;
                            blocksY[2]--;
                            blocksY[3] -= 2;
                            break;
                        case 0:
                            blocksX[0]--;
                            blocksY[0] -= 2;
                            blocksY[1]--;
                            blocksX[2]++;
                            blocksY[3]++;
                            break;
                    }

                    // Some turns move cell 3 two columns, so a part against a wall can need this
                    // shift back inside.
                    for (int i = 0; i < 4; i++) {
                        if (blocksX[i] < 0) {
                            for (int j = 0; j < 4; j++) {
                                blocksX[j] = blocksX[j] + 1;
                            }
                        } else if (blocksX[i] > 11) {
                            for (int j = 0; j < 4; j++) {
                                blocksX[j] = blocksX[j] - 1;
                            }
                        }
                    }
                    undoBlockedTurn();

                } else if (key == Key_RotateCCW) {
                    saveTurn();
                    rotated -= 90;
                    if (rotated == -90) {
                        rotated = 270;
                    }
                    // Turning counter-clockwise into a state applies the exact reverse of the
                    // clockwise step out of it: from 90, case 0 brings (6, 0), (6, 1), (6, 2), (5,
                    // 2) back to the start cells, so one turn each way returns the same cells when
                    // neither was shifted.
                    switch (rotated) {
                        case 0:
                            blocksX[0]--;
                            blocksY[1]--;
                            blocksX[2]++;
                            blocksY[2] -= 2;
                            blocksX[3] += 2;
                            blocksY[3]--;
                            break;
                        case 90:
                            blocksX[0]--;
                            blocksY[0]--;
                            blocksX[2]++;
                            blocksY[2]++;
                            blocksY[3] += 2;
                            break;
                        case 180:
                            blocksX[0]++;
                            blocksY[0]--;
                            blocksX[2]--;
                            blocksY[2]++;
                            blocksX[3] -= 2;
                            break;
                        case 270:
                            blocksX[0]++;
                            blocksY[0] += 2;
                            blocksY[1]++;
                            blocksX[2]--;
                            blocksY[3]--;
                            break;
                    }

                    for (int i = 0; i < 4; i++) {
                        if (blocksX[i] < 0) {
                            for (int j = 0; j < 4; j++) {
                                blocksX[j] = blocksX[j] + 1;
                            }
                        } else if (blocksX[i] > 11) {
                            for (int j = 0; j < 4; j++) {
                                blocksX[j] = blocksX[j] - 1;
                            }
                        }
                    }
                    undoBlockedTurn();

                } else if (key == Key_Left) {
                    if (blocksX[0] != 0 && blocksX[1] != 0 &&
                            blocksX[2] != 0 && blocksX[3] != 0 &&
                            !blocks[blocksX[0] - 1][blocksY[0]].full &&
                            !blocks[blocksX[1] - 1][blocksY[1]].full &&
                            !blocks[blocksX[2] - 1][blocksY[2]].full &&
                            !blocks[blocksX[3] - 1][blocksY[3]].full) {
                        for (int i = 0; i < 4; i++) {
                            blocksX[i]--;
                        }
                    }
                } else if (key == Key_Right) {
                    if (blocksX[0] != 11 && blocksX[1] != 11 &&
                            blocksX[2] != 11 && blocksX[3] != 11 &&
                            !blocks[blocksX[0] + 1][blocksY[0]].full &&
                            !blocks[blocksX[1] + 1][blocksY[1]].full &&
                            !blocks[blocksX[2] + 1][blocksY[2]].full &&
                            !blocks[blocksX[3] + 1][blocksY[3]].full) {
                        for (int i = 0; i < 4; i++) {
                            blocksX[i]++;
                        }
                    }
                } else if (key == Key_MoveOneDown) {
                    if (checkCol()) {
                        moveOneDown();
                    }
                } else if (key == Key_Drop) {
                    while (checkCol()) {
                        moveOneDown();
                    }
                }

            }
        }

        class Z_Part extends TetPart {

            /**
             * Starts with (5, 0), (6, 0) on top and (6, 1), (7, 1) below.
             */
            Z_Part() {
                super();
                blocksX[0] = 5;
                blocksY[0] = 0;
                blocksX[1] = 6;
                blocksY[1] = 0;
                blocksX[2] = 6;
                blocksY[2] = 1;
                blocksX[3] = 7;
                blocksY[3] = 1;
            }

            void moveRot(int key) {
                // Both turn keys toggle between two states: rotated goes from 0 to 90 and, on
                // reaching 180, back to 0. From the start the turn gives (6, 0), (6, 1), (5, 1),
                // (5, 2), and the next turn applies the exact reverse offsets.
                if (key == Key_RotateCW || key == Key_RotateCCW) {
                    saveTurn();
                    rotated += 90;
                    if (rotated == 180) {
                        rotated = 0;
                    }
                    switch (rotated) {
                        case 0:
                            blocksX[0]--;
                            blocksY[1]--;
                            blocksX[2]++;
                            blocksX[3] += 2;
                            blocksY[3] -= 1;
                            break;
                        case 90:
                            blocksX[0]++;
                            blocksY[1]++;
                            blocksX[2]--;
                            blocksX[3] -= 2;
                            blocksY[3] += 1;
                            break;
                    }

                    for (int i = 0; i < 4; i++) {
                        if (blocksX[i] < 0) {
                            for (int j = 0; j < 4; j++) {
                                blocksX[j] = blocksX[j] + 1;
                            }
                        } else if (blocksX[i] > 11) {
                            for (int j = 0; j < 4; j++) {
                                blocksX[j] = blocksX[j] - 1;
                            }
                        }
                    }
                    undoBlockedTurn();

                } else if (key == Key_Left) {
                    if (blocksX[0] != 0 && blocksX[1] != 0 &&
                            blocksX[2] != 0 && blocksX[3] != 0 &&
                            !blocks[blocksX[0] - 1][blocksY[0]].full &&
                            !blocks[blocksX[1] - 1][blocksY[1]].full &&
                            !blocks[blocksX[2] - 1][blocksY[2]].full &&
                            !blocks[blocksX[3] - 1][blocksY[3]].full) {
                        for (int i = 0; i < 4; i++) {
                            blocksX[i]--;
                        }
                    }
                } else if (key == Key_Right) {
                    if (blocksX[0] != 11 && blocksX[1] != 11 &&
                            blocksX[2] != 11 && blocksX[3] != 11 &&
                            !blocks[blocksX[0] + 1][blocksY[0]].full &&
                            !blocks[blocksX[1] + 1][blocksY[1]].full &&
                            !blocks[blocksX[2] + 1][blocksY[2]].full &&
                            !blocks[blocksX[3] + 1][blocksY[3]].full) {
                        for (int i = 0; i < 4; i++) {
                            blocksX[i]++;
                        }
                    }
                } else if (key == Key_MoveOneDown) {
                    if (checkCol()) {
                        moveOneDown();
                    }
                } else if (key == Key_Drop) {
                    while (checkCol()) {
                        moveOneDown();
                    }
                }

            }
        }

        class Z2_Part extends TetPart {

            /**
             * Mirror of the Z part: (6, 0), (7, 0) on top and (5, 1), (6, 1) below.
             */
            Z2_Part() {
                super();
                blocksX[0] = 5;
                blocksY[0] = 1;
                blocksX[1] = 6;
                blocksY[1] = 1;
                blocksX[2] = 6;
                blocksY[2] = 0;
                blocksX[3] = 7;
                blocksY[3] = 0;
            }

            void moveRot(int key) {
                // Toggles as the Z part does; from the start the turn gives (5, 0), (5, 1), (6,
                // 1), (6, 2), and case 0 applies the reverse offsets.
                if (key == Key_RotateCW || key == Key_RotateCCW) {
                    saveTurn();
                    rotated += 90;
                    if (rotated == 180) {
                        rotated = 0;
                    }
                    switch (rotated) {
                        case 0:
                            blocksY[0] += 1;
                            blocksX[1] += 1;
                            blocksY[2] -= 1;
                            blocksX[3] += 1;
                            blocksY[3] -= 2;
                            break;
                        case 90:
                            blocksY[0] -= 1;
                            blocksX[1] -= 1;
                            blocksY[2] += 1;
                            blocksX[3] -= 1;
                            blocksY[3] += 2;
                            break;
                    }

                    for (int i = 0; i < 4; i++) {
                        if (blocksX[i] < 0) {
                            for (int j = 0; j < 4; j++) {
                                blocksX[j] = blocksX[j] + 1;
                            }
                        } else if (blocksX[i] > 11) {
                            for (int j = 0; j < 4; j++) {
                                blocksX[j] = blocksX[j] - 1;
                            }
                        }
                    }
                    undoBlockedTurn();


                } else if (key == Key_Left) {
                    if (blocksX[0] != 0 && blocksX[1] != 0 &&
                            blocksX[2] != 0 && blocksX[3] != 0 &&
                            !blocks[blocksX[0] - 1][blocksY[0]].full &&
                            !blocks[blocksX[1] - 1][blocksY[1]].full &&
                            !blocks[blocksX[2] - 1][blocksY[2]].full &&
                            !blocks[blocksX[3] - 1][blocksY[3]].full) {
                        for (int i = 0; i < 4; i++) {
                            blocksX[i]--;
                        }
                    }
                } else if (key == Key_Right) {
                    if (blocksX[0] != 11 && blocksX[1] != 11 &&
                            blocksX[2] != 11 && blocksX[3] != 11 &&
                            !blocks[blocksX[0] + 1][blocksY[0]].full &&
                            !blocks[blocksX[1] + 1][blocksY[1]].full &&
                            !blocks[blocksX[2] + 1][blocksY[2]].full &&
                            !blocks[blocksX[3] + 1][blocksY[3]].full) {
                        for (int i = 0; i < 4; i++) {
                            blocksX[i]++;
                        }
                    }
                } else if (key == Key_MoveOneDown) {
                    if (checkCol()) {
                        moveOneDown();
                    }
                } else if (key == Key_Drop) {
                    while (checkCol()) {
                        moveOneDown();
                    }
                }

            }
        }

        class I_Part extends TetPart {

            /**
             * Starts as a row of four at columns 4 to 7 in row 0.
             */
            I_Part() {
                super();
                blocksX[0] = 4;
                blocksY[0] = 0;
                blocksX[1] = 5;
                blocksY[1] = 0;
                blocksX[2] = 6;
                blocksY[2] = 0;
                blocksX[3] = 7;
                blocksY[3] = 0;
            }

            void moveRot(int key) {
                // Two states again. From the start the turn gives column 5, rows 0 to 3; turning
                // back moves cell 3 up three rows and two columns right to rebuild the row.
                if (key == Key_RotateCW || key == Key_RotateCCW) {
                    saveTurn();
                    rotated += 90;
                    if (rotated == 180) {
                        rotated = 0;
                    }
                    switch (rotated) {
                        case 0:
                            blocksX[0]--;
                            blocksY[1]--;
                            blocksX[2]++;
                            blocksY[2] -= 2;
                            blocksX[3] += 2;
                            blocksY[3] -= 3;
                            break;
                        case 90:
                            blocksX[0]++;
                            blocksY[1]++;
                            blocksX[2]--;
                            blocksY[2] += 2;
                            blocksX[3] -= 2;
                            blocksY[3] += 3;
                            break;
                    }

                    for (int i = 0; i < 4; i++) {
                        if (blocksX[i] < 0) {
                            for (int j = 0; j < 4; j++) {
                                blocksX[j] = blocksX[j] + 1;
                            }
                        } else if (blocksX[i] > 11) {
                            for (int j = 0; j < 4; j++) {
                                blocksX[j] = blocksX[j] - 1;
                            }
                        }
                    }
                    undoBlockedTurn();


                } else if (key == Key_Left) {
                    if (blocksX[0] != 0 && blocksX[1] != 0 &&
                            blocksX[2] != 0 && blocksX[3] != 0 &&
                            !blocks[blocksX[0] - 1][blocksY[0]].full &&
                            !blocks[blocksX[1] - 1][blocksY[1]].full &&
                            !blocks[blocksX[2] - 1][blocksY[2]].full &&
                            !blocks[blocksX[3] - 1][blocksY[3]].full) {
                        for (int i = 0; i < 4; i++) {
                            blocksX[i]--;
                        }
                    }
                } else if (key == Key_Right) {
                    if (blocksX[0] != 11 && blocksX[1] != 11 &&
                            blocksX[2] != 11 && blocksX[3] != 11 &&
                            !blocks[blocksX[0] + 1][blocksY[0]].full &&
                            !blocks[blocksX[1] + 1][blocksY[1]].full &&
                            !blocks[blocksX[2] + 1][blocksY[2]].full &&
                            !blocks[blocksX[3] + 1][blocksY[3]].full) {
                        for (int i = 0; i < 4; i++) {
                            blocksX[i]++;
                        }
                    }
                } else if (key == Key_MoveOneDown) {
                    if (checkCol()) {
                        moveOneDown();
                    }
                } else if (key == Key_Drop) {
                    while (checkCol()) {
                        moveOneDown();
                    }
                }

            }
        }
    }
}
