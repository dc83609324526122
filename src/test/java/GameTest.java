/*
 * The map, walking, saving, back to the menu, credits, the Walker states scripts use,
 * MonsterLoader, MusicPlayer and Stage, with the rules they rest on.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

public class GameTest {

    static GameCanvas canvas;

    @BeforeClass
    public static void startProgram() throws Exception {
        canvas = Phone.start();
    }

    @Test
    public void arrowKeysWalkThePlayerOneTileAsATaskWithTheViewFollowing() {
        GameEngine game = Phone.newGame();
        int viewX = game.viewX;
        Image image = Phone.paint();
        // The probe point is the middle of the player's 16-pixel tile on screen, found by
        // subtracting the view from the map position, and only the red part of the pixel is
        // tested.
        assertTrue(Phone.pixel(image, game.player.x - viewX + 8, game.player.y - game.viewY + 8) >> 16 > 150);
        Phone.keys(-4);
        assertEquals(1, GameEngine.gameState);
        assertNotNull(game.task);
        // This key arrives while gameState is 1, so GameEngine.keyPressed drops it; that is why
        // the player ends on row 2 and not one tile lower.
        Phone.keys(-2);
        Phone.ticks(5);
        assertEquals(3 * 16, game.player.x);
        assertEquals(2 * 16, game.player.y);
        // The view scrolls with the player, so after one tile east viewX has grown by exactly one
        // tile width, 16.
        assertEquals(viewX + 16, game.viewX);
        assertNull(game.task);
        assertEquals(0, GameEngine.gameState);
    }

    @Test
    public void wallsPitsTheMapEdgeAndOtherSpritesBlockAStep() {
        GameEngine game = Phone.newGame();
        assertTrue(game.isWalkable(3 * 16, 2 * 16));
        // A box at y 12 covers rows 0 and 1 of column 2. The later walk up to y 16 succeeds, so
        // row 1 is open and the block comes from row 0.
        assertFalse(game.isWalkable(2 * 16, 12));
        assertFalse(game.isWalkable(4 * 16, 10 * 16));
        // A negative x fails the bounds test before any layer is read.
        assertFalse(game.isWalkable(-4, 2 * 16));
        assertFalse(game.isWalkable(13 * 16, 10 * 16));
        game.sprites.addElement(new Walker(game, 3 * 16, 2 * 16, 0, 2, 16, 16, 1));
        // Direction 1 moves the box 4 pixels right, to x 36. It then overlaps the walker at x 48
        // (36 < 64 and 48 < 52), which sits at position 1 in sprites, so the result is 1 + 1.
        assertEquals(2, game.collisionAt(1, 4, 2 * 16, 2 * 16, game.player));
        // Moving 16 pixels left gives x 16, whose box ends at 32 and does not reach 48. The player
        // itself is skipped, so the result is 0.
        assertEquals(0, game.collisionAt(-1, 16, 2 * 16, 2 * 16, game.player));
        // isWalkable passes for the tile east, but collisionAt finds the added walker there, so no
        // task starts and gameState stays 0.
        Phone.keys(-4);
        assertEquals(0, GameEngine.gameState);
        Phone.keys(-1);
        Phone.ticks(5);
        // From y 16 the tile above is row 0, which the earlier check found blocked, so this second
        // step is refused.
        Phone.keys(-1);
        assertEquals(0, GameEngine.gameState);
        assertEquals(2 * 16, game.player.x);
        assertEquals(16, game.player.y);
    }

    @Test
    public void tileValuesAndSpecialCellsFollowTheMapFiles() {
        GameEngine game = Phone.newGame();
        TileMap map = game.map;
        assertEquals(320, map.width);
        assertEquals(24, map.columns);
        assertEquals(1, map.tileValueAt(-99));
        assertEquals(0, map.tileValueAt(0));
        assertEquals(0, map.tileValueAt(1));
        assertEquals(1, map.tileValueAt(2));
        assertEquals(1, map.tileValueAt(4));
        Image image = Image.createImage(16, 16);
        Graphics g = image.getGraphics();
        map.drawTile(g, 0, 0, -99);
        assertEquals(0x300030, Phone.pixel(image, 8, 8));
        map.drawTile(g, 0, 0, 2);
        assertEquals(0x6e6e6e, Phone.pixel(image, 8, 8));
        map.drawTile(g, 0, 0, -98);
        assertEquals(0x6e6e6e, Phone.pixel(image, 8, 8));
        map.drawLayers(g, 0, 0, 22, 17);
        assertEquals(0, Phone.pixel(image, 8, 8));
        map.drawTile(g, 0, 0, 2);
        // currentMapId is static and shared by every test, so it is set back before the assertion
        // can fail.
        GameEngine.currentMapId = 13;
        map.drawTile(g, 0, 0, -99);
        GameEngine.currentMapId = 1;
        assertEquals(0, Phone.pixel(image, 8, 8));
    }

    @Test
    public void leftSoftKeySavesTheTileAndShowsANoticeThatHoldsTheGame() throws Exception {
        GameEngine game = Phone.newGame();
        Phone.keys(-4);
        Phone.ticks(5);
        // The left soft key sets progressSteps to 1 and screenId to 8. The next tick therefore
        // runs updateSaving once instead of the map update.
        Phone.keys(-6);
        assertEquals(8, GameEngine.screenId);
        Phone.paint();
        canvas.tick();
        assertEquals(1, GameEngine.screenId);
        assertTrue(GameEngine.isPopupActive());
        assertTrue(GameEngine.isLocked());
        assertSame(game.player, game.frozenSprite);
        // The notice panel starts at x 10 with a 3-pixel border, so x 15 lies inside it and shows
        // the fill 0, 0, 100.
        assertEquals(0x000064, Phone.pixel(Phone.paint(), 15, 110));
        // gameState is 12 while the notice shows, so keyPressed ignores this step and x stays at 3
        // * 16.
        Phone.keys(-4);
        Phone.ticks(30);
        assertFalse(GameEngine.isLocked());
        assertNull(game.frozenSprite);
        assertEquals(3 * 16, game.player.x);
        RecordStore store = RecordStore.openRecordStore(GameCanvas.appName + "Game", false);
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
        store.closeRecordStore();
        // The record holds map id, column and row. Column 3 and row 2 are 48 / 16 and 32 / 16.
        assertEquals(1, in.readInt());
        assertEquals(3, in.readInt());
        assertEquals(2, in.readInt());
    }

    @Test
    public void rightSoftKeyGoesBackToTheMainMenu() {
        GameEngine game = Phone.newGame();
        Phone.keys(-7);
        assertEquals(1, canvas.state);
        assertEquals(21, canvas.nextState);
        canvas.tick();
        assertTrue(canvas.screen instanceof MainMenuScreen);
        // In the nextState 21 branch applyState sets no screenId itself, so this value is the one
        // startMainMenu leaves.
        assertEquals(21, GameEngine.screenId);
        assertNull(game.map.layers);
    }

    @Test
    public void creditsWipeRiseAndEndInTheMainMenu() {
        MainMenuScreen menu = Phone.menu();
        menu.openCredits();
        assertEquals(82, GameEngine.screenId);
        for (int i = 0; i < 12; i++) {
            Phone.paint();
        }
        assertEquals(ImageUtil.wrapText(MainMenuScreen.storyText, canvas.getWidth() - 10, canvas).length,
                MainMenuScreen.scrollItems.length);
        assertEquals(canvas.getHeight() - 2, menu.scrollY);
        // Only paint is called here, so the credits advance during painting. The bound of 200
        // stops the loop if state never changes.
        for (int i = 0; i < 200 && canvas.state == -1; i++) {
            Phone.paint();
        }
        assertEquals(1, canvas.state);
        canvas.tick();
        assertEquals(21, GameEngine.screenId);
        assertEquals(1, ((MainMenuScreen) canvas.screen).screenState);
    }

    @Test
    public void walkerScriptStatesCompleteTheirTasksAndResumeTheScript() {
        GameEngine game = Phone.newGame();
        Walker walker = new Walker(game, 5 * 16, 4 * 16, 0, 2, 16, 16, 1);
        game.sprites.addElement(walker);
        walker.state = 1;
        walker.stepSize = 2;
        walker.direction = 1;
        Phone.ticks(3);
        assertEquals(5 * 16 - 2, walker.x);
        GameEngine.gameState = 3;
        Phone.ticks(4);
        // With gameState 3 the walker does not move, so x keeps the value reached in the three
        // ticks before.
        assertEquals(5 * 16 - 2, walker.x);
        walker.x = 5 * 16;
        walker.state = 0;

        game.task = new Task(0, 1);
        GameEngine.gameState = 1;
        walker.waitFor(3, game.task);
        Phone.ticks(3);
        assertEquals(4, walker.state);
        // After three ticks the walker is in state 4. On this tick it ends the task, which clears
        // game.task through completeTask and sets gameState back to 0 through resumeScript.
        canvas.tick();
        assertEquals(0, walker.state);
        assertNull(game.task);
        assertEquals(0, GameEngine.gameState);

        game.task = new Task(0, 2);
        game.pause();
        walker.waitForEffect(game.task);
        // While the game is paused waitForEffect leaves the walker in state 0.
        assertEquals(0, walker.state);
        game.start();
        game.activeEffect = new Animation("/mainmenu/zhuan.ani");
        walker.waitForEffect(game.task);
        // State 10 lasts while the effect plays. The bound of 30 ticks keeps the loop finite.
        for (int i = 0; i < 30 && walker.state == 10; i++) {
            canvas.tick();
        }
        assertNull(game.activeEffect);
        assertNull(game.task);

        walker.direction = 0;
        walker.startSpinning();
        Phone.ticks(10);
        assertEquals(11, walker.state);
        assertEquals(2, walker.direction);

        walker.state = 0;
        walker.setPath(new int[][] {{3, 4}, {5, 6}});
        walker.moveToTarget(walker.x, walker.y);
        canvas.tick();
        // After one tick the target row already comes from the pair {5, 6}. The walk then ends on
        // the tile of the other pair, {3, 4}.
        assertEquals(6 * 16, walker.targetY);
        for (int i = 0; i < 60 && walker.state == 2; i++) {
            canvas.tick();
        }
        assertEquals(3 * 16, walker.x);
        assertEquals(4 * 16, walker.y);
        assertEquals(0, walker.state);
    }

    @Test
    public void monsterLoaderAnswersFromTheLoadedTable() {
        MonsterLoader loader = new MonsterLoader(null);
        Animation animation = loader.getAnimation(0);
        // Monster types 0 and 1 share one Animation instance, which has 8 actions.
        assertSame(animation, loader.getAnimation(1));
        assertEquals(8, animation.frames.length);
        int[] stats = loader.getStats(0);
        assertEquals(120, stats[0]);
        stats[0] = 1;
        // Writing into the returned array does not change the next result, so getStats hands out a
        // copy each time.
        assertEquals(120, loader.getStats(0)[0]);
        assertEquals(2, loader.getTier(0));
        assertEquals(0, loader.getTier(1));
        int[][] ranges = loader.getStatRanges(0);
        assertEquals(30, ranges[0][0]);
        assertEquals(35, ranges[0][1]);
        assertEquals(7, ranges[1][0]);
        assertEquals(10, ranges[1][1]);
    }

    @Test
    public void tierBandsAndStatRangeFloorsAndClamps() {
        MonsterLoader loader = new MonsterLoader(null);
        MonsterTable entry = MonsterTable.entries[1];
        int[] saved = entry.stats;
        try {
            // Each pair is a third stat and the tier expected for it. Tiers change at 60, 80 and
            // 95, and a value of 0 falls in tier 3.
            int[][] bands = {{59, 0}, {60, 1}, {79, 1}, {80, 2}, {94, 2}, {95, 3}, {0, 3}};
            for (int i = 0; i < bands.length; i++) {
                entry.stats = new int[] {99, 99, bands[i][0], 0, 0, 0, 0};
                assertEquals(bands[i][1], loader.getTier(1));
            }
            entry.stats = new int[] {8, 8, 8, 8, 8, 2, 200};
            assertEquals("5,10 5,10 4,10 4,10 3,18 3,12 50,80", ranges(loader));
            entry.stats = new int[] {400, 400, 400, 400, 400, 400, 400};
            // Stats of 400 give 100 as every low bound, with high bounds capped at 90 or 80.
            assertEquals("100,90 100,90 100,90 100,90 100,80 100,90 100,80", ranges(loader));
        } finally {
            // MonsterTable.entries is static and read by the other tests, so the real stats are
            // put back even when an assertion fails.
            entry.stats = saved;
        }
    }

    static String ranges(MonsterLoader loader) {
        int[][] ranges = loader.getStatRanges(1);
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < ranges.length; i++) {
            text.append(i == 0 ? "" : " ").append(ranges[i][0]).append(',').append(ranges[i][1]);
        }
        return text.toString();
    }

    @Test
    public void playTrackChoosesTheTrackAndSceneMusicReusesThePlayer() {
        MusicPlayer music = GameEngine.music;
        GameEngine.musicOn = false;
        music.currentTrack = -1;
        music.playTrack(2);
        // With musicOn false, playTrack changes nothing.
        assertEquals(-1, music.currentTrack);
        GameEngine.musicOn = true;
        music.playTrack(-1);
        // With no track chosen, -1 picks track 1. Once track 2 is chosen, -1 keeps track 2 and its
        // Player.
        assertEquals(1, music.currentTrack);
        music.playTrack(2);
        Player player = music.player;
        assertEquals(2, music.currentTrack);
        music.playTrack(-1);
        assertEquals(2, music.currentTrack);
        assertSame(player, music.player);
        music.playSceneMusic(1);
        assertSame(player, music.player);
        // Once the Player is dropped, playSceneMusic has to create a new one.
        music.player = null;
        music.playSceneMusic(1);
        assertNotNull(music.player);
        music.start();
        assertEquals(Player.STARTED, music.player.getState());
        music.stop();
        assertEquals(Player.PREFETCHED, music.player.getState());
        // musicOn is static; it is turned off again so that start in other tests plays no music.
        GameEngine.musicOn = false;
    }

    @Test
    public void findSkillReturnsTheFirstSkillWithTheIdOrNull() {
        Stage stage = new Stage();
        stage.skills = new Skill[3];
        for (int i = 0; i < 3; i++) {
            stage.skills[i] = new Skill();
            stage.skills[i].id = i == 0 ? 3 : 7;
        }
        // Skills 1 and 2 both have id 7, and the earlier one is returned. An id that matches no
        // skill gives null.
        assertSame(stage.skills[1], stage.findSkill(7));
        assertNull(stage.findSkill(9));
    }
}
