/*
 * The start and loading, the sound prompt, the main menu and what its items open.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

// Runs after GameTest (Surefire's alphabetical order), with its methods by name, so that the exit
// test, whose MIDlet stays ended, comes last.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {

    /**
     * Made once by Phone.start and shared by every test, which all change the same static game
     * state, so each test relies on the ones that ran before it.
     */
    static GameCanvas canvas;

    @BeforeClass
    public static void startProgram() throws Exception {
        // Phone.start launches the program only on its first call and returns with the canvas loop
        // stopped, so ticks and paints happen only when a test asks.
        canvas = Phone.start();
    }

    @Test
    public void startShowsTheCanvasAndLoadsStepByStepIntoTheSoundPrompt() {
        assertSame(canvas, Display.getDisplay(canvas.midlet).getCurrent());
        assertEquals(176, canvas.getWidth());
        // Forces the loading screen back with 0 of 6 steps done, so three ticks can be measured
        // one at a time.
        GameEngine.screenId = 7;
        GameEngine.progress = 0;
        GameEngine.progressSteps = 6;
        // The bar is read along the row at half the canvas height.
        int bar = canvas.getHeight() / 2;
        int[] filled = new int[3];
        for (int step = 0; step < 3; step++) {
            Image image = Phone.paint();
            // Counts white pixels in a row from x 20; the cap of 140 keeps the scan bounded if the
            // bar never ends.
            while (filled[step] < 140 && Phone.pixel(image, 20 + filled[step], bar) == 0xffffff) {
                filled[step]++;
            }
            canvas.tick();
        }
        // A strictly growing width shows that each tick advances the bar.
        assertTrue(filled[0] < filled[1] && filled[1] < filled[2]);
        // Three more ticks finish steps 4 to 6, after which loading hands over to screen 0, the
        // sound prompt.
        Phone.ticks(3);
        assertEquals(0, GameEngine.screenId);
        assertEquals(2, AttackTypeLoader.attackTypes.length);
        assertEquals(255, AttackTypeLoader.attackTypes[0].red);
        assertEquals("/sprite/hero.ani", MonsterLoader.findMonster(1).path);
        assertEquals(2, MonsterTable.entries.length);
        assertEquals(1, TileMap.mapValues[0][1]);
        assertNotNull(GameEngine.pointerImage);
        assertTrue(MainMenuScreen.storyText.length() > 0);
        assertTrue(GameCanvas.helpText.length() > 0);
    }

    @Test
    public void soundPromptSetsMusicThenOpensTheMenu() {
        GameEngine.screenId = 0;
        // Set to -1 so that a 1 afterwards shows the prompt itself started a track.
        MusicPlayer.instance.currentTrack = -1;
        Phone.keys(-6);
        assertTrue(GameEngine.musicOn);
        assertEquals(21, GameEngine.screenId);
        assertEquals(1, MusicPlayer.instance.currentTrack);
        // Goes back to the prompt because key -6 already left it; key 53 then answers no and still
        // opens screen 21.
        GameEngine.screenId = 0;
        Phone.keys(53);
        assertFalse(GameEngine.musicOn);
        assertEquals(21, GameEngine.screenId);
    }

    @Test
    public void menuIntroRunsItsPhasesInOrderAndItemsWrap() {
        // State 1 with next state 21 is how the canvas opens the menu, so the intro plays from its
        // start.
        canvas.state = 1;
        canvas.nextState = 21;
        canvas.tick();
        MainMenuScreen menu = (MainMenuScreen) canvas.screen;
        Vector phases = new Vector();
        // Records each phase the first time it is seen, until phase 4 or 200 ticks; painting each
        // step lets phases that depend on drawing advance too.
        for (int i = 0; i < 200 && menu.screenState != 4; i++) {
            Integer phase = new Integer(menu.screenState);
            if (!phases.contains(phase)) {
                phases.addElement(phase);
            }
            canvas.tick();
            Phone.paint();
        }
        assertEquals("[1, 2, 5, 3]", phases.toString());
        // Up from item 0 wraps to the last item, 5; then -2 and 54 each move down once, 5 to 0 to
        // 1.
        Phone.keys(-1);
        assertEquals(5, menu.selectedItem);
        Phone.keys(-2, 54);
        assertEquals(1, menu.selectedItem);
        // Reopening through Phone.menu skips the intro with -5, landing straight in phase 4.
        menu = Phone.menu();
        assertEquals(4, menu.screenState);
    }

    @Test
    public void newGameScrollsTheStoryAndEndsOnMapOne() {
        Phone.menu();
        Phone.keys(-5);
        assertEquals(77, GameEngine.screenId);
        // Twelve paints let the story scroll far enough to fill several items.
        for (int i = 0; i < 12; i++) {
            Phone.paint();
        }
        assertTrue(MainMenuScreen.scrollItems.length > 1);
        // Key -7 cuts the story short; the canvas sits in state 0 until the next tick builds the
        // game.
        Phone.keys(-7);
        Phone.paint();
        assertEquals(0, canvas.state);
        canvas.tick();
        GameEngine game = (GameEngine) canvas.screen;
        assertEquals(1, GameEngine.screenId);
        assertEquals(1, GameEngine.currentMapId);
        assertEquals(GameEngine.START_COLUMN * 16, game.player.x);
    }

    @Test
    public void continueWithoutASaveDoesNothingAndWithOneEntersTheSavedTile() throws Exception {
        try {
            // Any failure, such as no store existing yet, is ignored; only its absence matters.
            RecordStore.deleteRecordStore(GameCanvas.appName + "Game");
        } catch (Exception e) {
        }
        MainMenuScreen menu = Phone.menu();
        // Down to item 1 and select; with no record the same menu stays open.
        Phone.keys(-2, -5);
        assertSame(menu, canvas.screen);
        assertEquals(21, GameEngine.screenId);
        RecordStore store = RecordStore.openRecordStore(GameCanvas.appName + "Game", true);
        // Three four-byte values 1, 9 and 3; the last two come back as tile column 9 and row 3,
        // times 16 pixels.
        byte[] record = {0, 0, 0, 1, 0, 0, 0, 9, 0, 0, 0, 3};
        store.addRecord(record, 0, record.length);
        store.closeRecordStore();
        Phone.keys(-5);
        GameEngine game = (GameEngine) canvas.screen;
        assertEquals(1, GameEngine.screenId);
        assertEquals(9 * 16, game.player.x);
        assertEquals(3 * 16, game.player.y);
    }

    @Test
    public void optionsToggleMusicMoveBetweenRowsAndReturn() {
        Phone.menu();
        // Starts with music off so the first -4 visibly turns it on.
        GameEngine.musicOn = false;
        Phone.keys(-2, -2, -5);
        assertEquals(80, GameEngine.screenId);
        Phone.keys(-4);
        assertTrue(GameEngine.musicOn);
        Phone.keys(52);
        assertFalse(GameEngine.musicOn);
        Phone.keys(-1);
        assertEquals(1, MainMenuScreen.optionSel);
        Phone.paint();
        Phone.keys(-5);
        assertEquals(21, GameEngine.screenId);
    }

    @Test
    public void aboutAndHelpShowTheirTextsInTheirPanelsAndScrollWithWrap() {
        Phone.menu();
        // Three moves right from item 0 reach item 3, the about screen 79.
        Phone.keys(-4, -4, -4, -5);
        assertEquals(79, GameEngine.screenId);
        // The about panel is drawn dark red at (8, 30); help below is dark blue.
        assertEquals(0x640000, Phone.pixel(Phone.paint(), 8, 30));
        int last = MainMenuScreen.scrollItems.length - 1;
        assertEquals(GameCanvas.aboutText.substring(0, 3), MainMenuScreen.scrollItems[0].substring(0, 3));
        // Up from index 0 wraps to the last item; down from there wraps back to 0.
        Phone.keys(-1);
        assertEquals(last, MainMenuScreen.scrollIndex);
        Phone.keys(-2);
        assertEquals(0, MainMenuScreen.scrollIndex);
        // Key -6 leaves about, -4 moves to item 4, and -5 opens help, screen 78.
        Phone.keys(-6, -4, -5);
        assertEquals(78, GameEngine.screenId);
        assertEquals(0x000064, Phone.pixel(Phone.paint(), 8, 30));
        Phone.keys(56);
        assertEquals(1, MainMenuScreen.scrollIndex);
        Phone.keys(-7);
        assertEquals(21, GameEngine.screenId);
    }

    @Test
    public void linkItemAsksThePhoneToOpenTheLink() throws Exception {
        final Vector shown = new Vector();
        Message.addListener(new MessageListener() {
            public void showMessage(int level, String title, String text, Throwable e) {
                shown.addElement(text);
            }
        });
        // A cleared instance makes Phone.menu build a new menu that includes the link item; the
        // flag is turned off once that menu exists.
        GameCanvas.showLink = true;
        GameCanvas.linkUrl = "http://localhost/";
        MainMenuScreen.instance = null;
        MainMenuScreen menu = Phone.menu();
        GameCanvas.showLink = false;
        Phone.keys(-1);
        assertEquals(6, menu.selectedItem);
        Phone.keys(-5);
        // Polls up to 50 times 20 ms for the message before failing.
        for (int i = 0; i < 50 && shown.isEmpty(); i++) {
            Thread.sleep(20);
        }
        menu.release();
        assertTrue(shown.toString().indexOf("http://localhost/") != -1);
    }

    @Test
    public void theExitItemEndsTheMidletWhenThereIsNoMusicList() {
        Phone.menu();
        // Up from item 0 wraps to exit; this test must run last since the MIDlet stays ended.
        Phone.keys(-1, -5);
        assertFalse(MIDletBridge.getCurrentMIDlet() == canvas.midlet);
    }
}
