/*
 * Drives the front-end screens chosen by GameEngine.screenId: a sound on/off prompt, the animated
 * main menu, help and about text boxes, a sound options box and rising scroll-text screens.
 * keyPressed, paint and update each switch on that same screenId, so a screen number must be
 * handled consistently in all three. The main menu runs a small state machine in screenState,
 * stepped by update and drawn by paint. The text screens share the static scrollItems and
 * scrollIndex, which are cleared when a screen opens and rebuilt lazily on its next paint.
 */
import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public class MainMenuScreen implements GameScreen {
	GameCanvas canvas;
	/**
	 * Text that drawStoryScreen and drawCreditsScroll wrap on their first paint after the wipe.
	 */
	static String storyText = null;
	int lineSpacing = 14;
	int padding;
	/**
	 * Parallel arrays read with one shared index by loadMusicEntry; when musicNames is null or
	 * empty, menu item 5 exits instead.
	 */
	static String[] musicNames = null;
	static String[] musicFiles = null;
	static String[] musicInfos = null;
	Image musicTitleImage = null;
	String musicName = "";
	int musicPanelY = 0;
	String[] musicLines = null;
	/**
	 * Set by getInstance and cleared by release.
	 */
	static MainMenuScreen instance = null;
	Image menuRwImage = null;
	Image mainMenuImage = null;
	Image titleImage = null;
	Image menuTextImage = null;
	Animation zhuanAnim = null;
	Image bgImage;
	Image frameImage;
	Image cursorImage = null;
	Image iconImage = null;
	int introOffsetX = 0;
	int introOffsetY = 0;
	int sweepX = 0;
	int menuIndex = 0;
	int mainX = 0;
	int mainY = 0;
	/**
	 * x of menuRwImage during the intro, moved in steps of 10.
	 */
	int menuSlideX = 0;
	/**
	 * x passed to zhuanAnim.draw, which moves opposite to menuSlideX.
	 */
	int slideEndX = 0;
	int animY = 0;
	/**
	 * Counts updates in screenState 5, and drawFlash fills white only on even counts.
	 */
	int fadeCounter = 0;
	boolean soundOn = false;
	/**
	 * Shared frame counter that wraps to 0 after 1000, so bob offsets such as globalTick / 6 % 2
	 * toggle between 0 and 1.
	 */
	static int globalTick = 0;
	int titleY = 0;
	int menuOffsetY = 0;
	/**
	 * Main menu phase, run in the order 1, 2, 5, 3, 4; only 4 accepts menu keys.
	 */
	int screenState = 0;
	int selectedItem = 0;
	/**
	 * Wrapped lines of the current text screen; null means wrap again on the next paint.
	 */
	static String[] scrollItems = null;
	static int scrollIndex = 0;
	/**
	 * Paints left in the opening wipe of the scroll screens, counted down from 10 to -1.
	 */
	int wipeCounter;
	/**
	 * y of the first scrolled line; it drops 2 per paint, and -9999 forces the screen to end.
	 */
	int scrollY;
	/**
	 * Selected row of the sound options box: 0 is the music toggle and 1 is return.
	 */
	static int optionSel = 0;
	int flashTick = 0;
	int blinkTick = 0;
	int itemCount = 6;
	/**
	 * screenId restored when help or about closes.
	 */
	static int savedScreen = 0;
	int zhuanFrame = 0;

	public MainMenuScreen(GameCanvas canvas) {
		this.canvas = canvas;
		// A seventh item, case 6 in handleMainKey, exists only when the link is enabled.
		if (GameCanvas.showLink) {
			this.itemCount = 7;
		}

	}

	/**
	 * Creates one shared screen on first call; after release, the next call builds a fresh one.
	 */
	public static MainMenuScreen getInstance(GameCanvas gameCanvas) {
		if (instance == null) {
			instance = new MainMenuScreen(gameCanvas);
		}

		return instance;
	}

	public void start() {
	}

	public void stop() {
	}

	void initMainMenu() {
		this.selectedItem = 0;
		this.screenState = 0;
		this.titleY = this.canvas.getHeight() / 2;
		this.titleImage = ImageUtil.loadImage(this.titleImage, "/mainmenu/title.png");
		this.menuTextImage = ImageUtil.loadImage(this.menuTextImage, "/mainmenu/menutext.png");
		this.menuRwImage = ImageUtil.loadImage(this.menuRwImage, "/mainmenu/menurw.png");
		this.zhuanAnim = new Animation("/mainmenu/zhuan.ani");
		this.mainMenuImage = ImageUtil.loadImage(this.mainMenuImage, "/mainmenu/mainMenu.png");
		this.menuOffsetY = 0;
		this.flashTick = 0;
		this.fadeCounter = 0;
		this.screenState = 1;
		this.animY = this.canvas.getWidth() / 3 * 2;
		this.mainY = 0;
		// Example with a 240-pixel canvas: animY is 160, slideEndX starts at 360, and menuSlideX
		// starts at -120 minus half the width of menuRwImage.
		this.slideEndX = this.canvas.getWidth() / 2 * 3;
		this.menuSlideX = -this.canvas.getWidth() / 2 - this.menuRwImage.getWidth() / 2;
		if (GameEngine.musicOn) {
			GameEngine.music.playTrack(1);
		} else {
			GameEngine.music.stop();
		}

	}

	/**
	 * Keys for help and about: confirm and soft keys restore savedScreen, down keys move
	 * scrollIndex forward and wrap to 0 after the last line, and up keys wrap from 0 to the last
	 * line. Nothing moves until a paint has filled scrollItems.
	 */
	static void handleScrollListKey(int key) {
		switch (key) {
			case -7:
			case -6:
			case -5:
			case 53:
				GameEngine.screenId = savedScreen;
				break;
			case -2:
			case 56:
				if (scrollItems != null) {
					++scrollIndex;
					if (scrollIndex > scrollItems.length - 1) {
						scrollIndex = 0;
					}
				}
				break;
			case -1:
			case 50:
				if (scrollItems != null) {
					--scrollIndex;
					if (scrollIndex < 0) {
						scrollIndex = scrollItems.length - 1;
					}
				}
		}

	}

	public void keyPressed(int key) {
		switch (GameEngine.screenId) {
			case 0:
				this.handleSoundPromptKey(key);
				break;
			case 21:
				this.handleMainKey(key);
				break;
			case 77:
			case 81:
			case 82:
				this.handleScrollKey(key);
				break;
			case 78:
			case 79:
				handleScrollListKey(key);
				break;
			case 80:
				handleSoundOptionKey(key);
		}

	}

	/**
	 * Setting scrollY to -9999 makes the next paint skip drawing, and the end test then passes.
	 * Example: with 20 lines of 16 pixels the test is scrollY < 5 - 320 = -315, which -10001
	 * meets.
	 */
	void handleScrollKey(int key) {
		switch (key) {
			case -7:
			case -6:
			case -5:
			case 53:
				this.scrollY = -9999;
		}

	}

	/**
	 * applyState must run first, because the cast below needs canvas.screen to be a GameEngine by
	 * then.
	 */
	void enterGame() {
		this.canvas.state = 10;
		this.canvas.applyState();
		((GameEngine) this.canvas.screen).continueGame();
	}

	void handleMainKey(int key) {
		// Before the menu is interactive, any key skips the intro and goes straight to state 4.
		if (this.screenState != 4) {
			this.resetMenu();
		} else {
			switch (key) {
				case -6:
				case -5:
				case 53:
					switch (this.selectedItem) {
						case 0:
							this.hasSaveRecord();
							GameEngine.gameMode = 0;
							this.openStory();
							break;
						case 1:
							// Continuing needs at least one stored record; otherwise the key does
							// nothing.
							if (this.hasSaveRecord()) {
								this.enterGame();
							}
							break;
						case 2:
							openOptionsFrom(GameEngine.screenId);
							break;
						case 3:
							this.openAbout();
							break;
						case 4:
							openHelp();
							break;
						case 5:
							// With no music entries this item exits the application.
							if (musicNames == null || musicNames.length <= 0) {
								this.canvas.exit();
								return;
							}

							this.loadMusicEntry();
							break;
						case 6:
							try {
								this.canvas.midlet.platformRequest(GameCanvas.linkUrl);
							} catch (ConnectionNotFoundException e) {
							}
					}
					break;
				// Next-item keys wrap to 0, and previous-item keys wrap to itemCount - 1.
				case -4:
				case -2:
				case 54:
				case 56:
					++this.selectedItem;
					if (this.selectedItem >= this.itemCount) {
						this.selectedItem = 0;
					}
					break;
				case -3:
				case -1:
				case 50:
				case 52:
					--this.selectedItem;
					if (this.selectedItem < 0) {
						this.selectedItem = this.itemCount - 1;
					}
			}

		}
	}

	/**
	 * Opens, creating it if absent, the store named appName plus "Game" and reports whether it
	 * holds any record; any exception counts as no save.
	 */
	boolean hasSaveRecord() {
		try {
			RecordStore store = RecordStore.openRecordStore(GameCanvas.appName + "Game", true);
			if (store.getNumRecords() > 0) {
				store.closeRecordStore();
				return true;
			}

			store.closeRecordStore();
		} catch (Exception e) {
		}

		return false;
	}

	public void keyReleased(int key) {
	}

	/**
	 * Serves screens 81 and 82: a short wipe, then storyText, wrapped on the first paint after it,
	 * rising 2 pixels per paint inside a clip below a 5-pixel band. When the last line passes the
	 * top, the list is cleared and the canvas gets state 1 with nextState 21.
	 */
	void drawCreditsScroll(Graphics g) {
		int color = g.getColor();
		g.setColor(0, 0, 0);
		g.fillRect(0, 0, this.canvas.getWidth(), this.canvas.getHeight());
		int lineHeight = GameCanvas.font.getHeight();
		int textWidth = this.canvas.getWidth() - 10;
		int columns = this.canvas.getWidth() / 10;
		if (this.canvas.getWidth() % 10 != 0) {
			++columns;
		}

		int top = 5;
		if (this.wipeCounter >= 0) {
			// Wipe phase: black strips every 10 pixels, each wipeCounter wide, over the top band;
			// starting from 10 it lasts 11 paints.
			for (int column = 0; column < columns; ++column) {
				g.fillRect(column * 10, 0, this.wipeCounter, top);
			}

			--this.wipeCounter;
		} else {
			int viewHeight = this.canvas.getHeight() - top;
			if (scrollItems == null) {
				scrollItems = ImageUtil.wrapText(storyText, textWidth, GameEngine.canvas);
				scrollIndex = 0;
				this.scrollY = this.canvas.getHeight();
			}

			int left = this.canvas.getWidth() - textWidth >> 1;
			// Drawing is skipped after scrollY was forced to -9999, but the end test below still
			// runs.
			if (this.scrollY > -900) {
				g.setClip(0, top, this.canvas.getWidth(), viewHeight);
				g.setColor(255, 255, 255);

				for (int line = 0; line < scrollItems.length; ++line) {
					// Only lines within one line height of the visible area are drawn.
					if (this.scrollY + line * lineHeight > top - lineHeight && this.scrollY + line * lineHeight < this.canvas.getHeight() + lineHeight) {
						g.drawString(scrollItems[scrollIndex + line], left, this.scrollY + line * lineHeight, 0);
					}
				}

				g.setClip(0, 0, this.canvas.getWidth(), this.canvas.getHeight());
			}

			this.scrollY -= 2;
			// Ends once the last line is above the band, that is when scrollY < top - lines *
			// lineHeight.
			if (this.scrollY < top - scrollItems.length * lineHeight) {
				scrollItems = null;
				this.canvas.state = 1;
				this.canvas.nextState = 21;
			}

			GameEngine.drawSoftKeys(g, true, true);
			g.setColor(color);
		}
	}

	/**
	 * Same wipe-then-scroll screen as drawCreditsScroll, but on finishing it only sets
	 * canvas.state to 0.
	 */
	void drawStoryScreen(Graphics g) {
		int color = g.getColor();
		g.setColor(0, 0, 0);
		g.fillRect(0, 0, this.canvas.getWidth(), this.canvas.getHeight());
		int lineHeight = GameCanvas.font.getHeight();
		int textWidth = this.canvas.getWidth() - 10;
		int columns = this.canvas.getWidth() / 10;
		if (this.canvas.getWidth() % 10 != 0) {
			++columns;
		}

		int top = 5;
		if (this.wipeCounter >= 0) {
			for (int column = 0; column < columns; ++column) {
				g.fillRect(column * 10, 0, this.wipeCounter, top);
			}

			--this.wipeCounter;
		} else {
			int viewHeight = this.canvas.getHeight() - top;
			// A null list means a fresh screen: wrap to the width minus 10 and start the text just
			// below the canvas.
			if (scrollItems == null) {
				scrollItems = ImageUtil.wrapText(storyText, textWidth, GameEngine.canvas);
				scrollIndex = 0;
				this.scrollY = this.canvas.getHeight();
			}

			int left = this.canvas.getWidth() - textWidth >> 1;
			if (this.scrollY > -900) {
				g.setClip(0, top, this.canvas.getWidth(), viewHeight);
				g.setColor(255, 255, 255);

				for (int line = 0; line < scrollItems.length; ++line) {
					if (this.scrollY + line * lineHeight > top - lineHeight && this.scrollY + line * lineHeight < this.canvas.getHeight() + lineHeight) {
						g.drawString(scrollItems[scrollIndex + line], left, this.scrollY + line * lineHeight, 0);
					}
				}

				g.setClip(0, 0, this.canvas.getWidth(), this.canvas.getHeight());
			}

			this.scrollY -= 2;
			if (this.scrollY < top - scrollItems.length * lineHeight) {
				scrollItems = null;
				this.canvas.state = 0;
			}

			GameEngine.drawSoftKeys(g, true, true);
			g.setColor(color);
		}
	}

	/**
	 * Remembers the caller and switches to 78; clearing scrollItems makes drawScrollList wrap the
	 * new text.
	 */
	static void openHelp() {
		savedScreen = GameEngine.screenId;
		GameEngine.scrollText = GameCanvas.helpText;
		GameEngine.screenId = 78;
		scrollItems = null;
	}

	/**
	 * Same as openHelp, but shows aboutText on screen 79.
	 */
	void openAbout() {
		savedScreen = GameEngine.screenId;
		GameEngine.scrollText = GameCanvas.aboutText;
		GameEngine.screenId = 79;
		scrollItems = null;
	}

	/**
	 * Paints help or about in a box inset 5 pixels from each edge; only the panel colour arguments
	 * differ between 78 and 79.
	 */
	static void drawScrollList(Graphics g) {
		int boxHeight = GameEngine.canvas.getHeight() - 10;
		int boxWidth = GameEngine.canvas.getWidth() - 10;
		int boxX = GameEngine.canvas.getWidth() - boxWidth >> 1;
		int boxY = GameEngine.canvas.getHeight() - boxHeight >> 1;
		int lineHeight = GameCanvas.font.getHeight();
		if (GameEngine.screenId == 78) {
			GameEngine.drawPanel(g, boxX, boxY, boxWidth, boxHeight, 0, 0, 100, -1, -1, 200, 3, 2, true);
		} else {
			GameEngine.drawPanel(g, boxX, boxY, boxWidth, boxHeight, 100, 0, 0, 200, -1, -1, 3, 2, true);
		}

		if (scrollItems == null) {
			scrollItems = ImageUtil.wrapText(GameEngine.scrollText, boxWidth - 10, GameEngine.canvas);
			scrollIndex = 0;
		}

		// Arrows appear only when text lies above or below, and they shift one pixel every 6
		// ticks.
		if (scrollIndex > 0) {
			ImageUtil.drawFrame(GameEngine.canvas, g, GameEngine.arrowUpDownImage, boxX + (boxWidth - 14 >> 1), boxY + globalTick / 6 % 2, 14, 8, 0);
		}

		if (scrollIndex < scrollItems.length - 1) {
			ImageUtil.drawFrame(GameEngine.canvas, g, GameEngine.arrowUpDownImage, boxX + (boxWidth - 14 >> 1), boxY + boxHeight - 8 - globalTick / 6 % 2, 14, 8, 1);
		}

		// Only whole lines fit, and half the leftover height centers them. Example: boxHeight 198
		// and lineHeight 16 give 12 lines and 3 spare pixels, so the text starts 1 pixel lower.
		int visibleLines = (boxHeight - 3) / lineHeight;
		int spare = boxHeight - 3 - visibleLines * lineHeight;
		g.setColor(255, 255, 255);

		for (int line = 0; line < visibleLines; ++line) {
			if (scrollIndex + line < scrollItems.length) {
				ImageUtil.drawText(GameEngine.canvas, g, scrollItems[scrollIndex + line], boxX + 5, boxY + 3 + line * lineHeight + spare / 2, 0);
			}
		}

		GameEngine.drawSoftKeys(g, true, true);
	}

	/**
	 * Unlisted ids paint nothing here.
	 */
	public void paint(Graphics g) {
		switch (GameEngine.screenId) {
			case 0:
				this.drawSoundPrompt(g);
				break;
			case 7:
				GameEngine.drawProgress(g);
				break;
			case 8:
				GameEngine.drawProgress(g);
				break;
			case 21:
				this.drawMainMenu(g);
				break;
			case 77:
				this.drawStoryScreen(g);
				break;
			case 78:
			case 79:
				drawScrollList(g);
				break;
			case 80:
				drawSoundOptions(g);
				break;
			case 81:
			case 82:
				this.drawCreditsScroll(g);
		}

	}

	/**
	 * State 1 draws menuRwImage mirrored (transform 2 is TRANS_MIRROR) at menuSlideX.
	 */
	void drawSlideIn(Graphics g) {
		g.drawRegion(this.menuRwImage, 0, 0, this.menuRwImage.getWidth(), this.menuRwImage.getHeight(), javax.microedition.lcdui.game.Sprite.TRANS_MIRROR, this.menuSlideX, this.mainY, 0);
		this.zhuanAnim.draw(g, this.slideEndX, this.animY, 0, this.zhuanFrame, false);
	}

	/**
	 * Nothing is drawn while a popup is active; otherwise the background is centered and
	 * screenState picks the overlay.
	 */
	void drawMainMenu(Graphics g) {
		if (!GameEngine.isPopupActive()) {
			int color = g.getColor();
			g.drawImage(this.mainMenuImage, (this.canvas.getWidth() - this.mainMenuImage.getWidth()) / 2, (this.canvas.getHeight() - this.mainMenuImage.getHeight()) / 2, 0);
			switch (this.screenState) {
				case 1:
					this.drawSlideIn(g);
					break;
				case 2:
					this.drawSlideOut(g);
					break;
				case 3:
					this.drawTitle(g);
					break;
				case 4:
					this.drawMainMenuItems(g);
					break;
				case 5:
					this.drawFlash(g);
			}

			g.setColor(color);
		}
	}

	/**
	 * The label is drawn 30 pixels above the bottom, with height 27 and selectedItem as the frame
	 * argument, between two arrows that bob with blinkTick.
	 */
	void drawMainMenuItems(Graphics g) {
		this.zhuanAnim.draw(g, this.slideEndX, this.animY, 0, this.zhuanFrame, true);
		g.drawImage(this.menuRwImage, this.menuSlideX, this.mainY, 0);
		g.drawImage(this.titleImage, 5, 5, 0);
		int top = this.canvas.getHeight() - 30;
		int left = this.canvas.getWidth() - this.menuTextImage.getWidth() >> 1;
		ImageUtil.drawFrame(this.canvas, g, GameEngine.arrowLeftRightImage, left - 5 - 8 - this.blinkTick / 6 % 2, top + 5, 8, 14, 0);
		ImageUtil.drawFrame(this.canvas, g, this.menuTextImage, left, top, this.menuTextImage.getWidth(), 27, this.selectedItem);
		ImageUtil.drawFrame(this.canvas, g, GameEngine.arrowLeftRightImage, left + this.menuTextImage.getWidth() + 5 + this.blinkTick / 6 % 2, top + 5, 8, 14, 1);
	}

	void drawFlash(Graphics g) {
		if (this.fadeCounter % 2 == 0) {
			int color = g.getColor();
			g.setColor(255, 255, 255);
			g.fillRect(0, 0, this.canvas.getWidth(), this.canvas.getHeight());
			g.setColor(color);
		}

	}

	void drawSlideOut(Graphics g) {
		this.zhuanAnim.draw(g, this.slideEndX, this.animY, 0, this.zhuanFrame, true);
		g.drawImage(this.menuRwImage, this.menuSlideX, this.mainY, 0);
	}

	void drawTitle(Graphics g) {
		g.drawImage(this.titleImage, 5, 5, 0);
	}

	/**
	 * Drops the images and shared text and clears instance so getInstance rebuilds the screen;
	 * System.gc asks the VM to reclaim them.
	 */
	public void release() {
		this.menuTextImage = null;
		this.menuRwImage = null;
		this.mainMenuImage = null;
		this.titleImage = null;
		this.zhuanAnim = null;
		scrollItems = null;
		instance = null;
		System.gc();
	}

	public void pause() {
	}

	/**
	 * Runs in state 2: moves menuSlideX left and slideEndX right by 10. menuSlideX is clamped at
	 * 20, and slideEndX is pulled back to width/2 + 10 once it passes width/2 + 20. When both sit
	 * at those values, the flash state 5 begins.
	 */
	void slideOutStep() {
		this.menuSlideX -= 10;
		this.slideEndX += 10;
		if (this.slideEndX > this.canvas.getWidth() / 2 + 20) {
			this.slideEndX = this.canvas.getWidth() / 2 + 10;
		}

		if (this.menuSlideX < 20) {
			this.menuSlideX = 20;
		}

		if (this.menuSlideX == 20 && this.slideEndX == this.canvas.getWidth() / 2 + 10) {
			this.screenState = 5;
		}

	}

	/**
	 * Once fadeCounter passes 10, state 3 begins with menuOffsetY reset to 0.
	 */
	void flashStep() {
		++this.fadeCounter;
		if (this.fadeCounter > 10) {
			this.screenState = 3;
			this.menuOffsetY = 0;
		}

	}

	/**
	 * Starting from the 0 set by flashStep, the first call gives 5, which is above -68, so state 3
	 * lasts one update.
	 */
	void dropStep() {
		this.menuOffsetY += 5;
		if (this.menuOffsetY > -68) {
			this.menuOffsetY = -68;
			this.screenState = 4;
		}

	}

	/**
	 * Runs in state 1: moves menuSlideX right and slideEndX left by 10 until menuSlideX passes
	 * width/2 plus half of menuRwImage height. Then state 2 starts with fixed animY and mainY,
	 * which are smaller on canvases narrower than 200.
	 */
	void slideInStep() {
		this.menuSlideX += 10;
		this.slideEndX -= 10;
		if (this.menuSlideX > this.canvas.getWidth() / 2 + this.menuRwImage.getHeight() / 2) {
			this.screenState = 2;
			this.animY = 130;
			this.mainY = 100;
			if (this.canvas.getWidth() < 200) {
				this.mainY = 25;
				this.animY = 100;
			}
		}

	}

	/**
	 * zhuanFrame is reset when it reaches getFrameCount(0), so paint only sees 0 up to count - 1.
	 */
	void updateAnim() {
		++this.blinkTick;
		++this.zhuanFrame;
		if (this.blinkTick > 1000) {
			this.blinkTick = 0;
		}

		switch (this.screenState) {
			case 1:
				this.slideInStep();
				break;
			case 2:
				this.slideOutStep();
				break;
			case 3:
				this.dropStep();
				break;
			case 5:
				this.flashStep();
		}

		if (this.zhuanFrame == this.zhuanAnim.getFrameCount(0)) {
			this.zhuanFrame = 0;
		}

	}

	public void update() {
		++globalTick;
		if (globalTick > 1000) {
			globalTick = 0;
		}

		switch (GameEngine.screenId) {
			case 7:
				GameEngine.updateLoading();
				break;
			case 8:
				GameEngine.updateSaving();
				break;
			case 21:
				this.updateAnim();
				break;
			case 80:
				++GameEngine.optionTick;
				if (GameEngine.optionTick > 1000) {
					GameEngine.optionTick = 0;
				}
		}

	}

	/**
	 * Black screen with a centered question and three labels at the bottom left, right and center;
	 * handleSoundPromptKey turns music on for -6 and off for -7, -5 or 53.
	 */
	void drawSoundPrompt(Graphics g) {
		g.setColor(0, 0, 0);
		g.fillRect(0, 0, this.canvas.getWidth(), this.canvas.getHeight());
		g.setColor(255, 255, 255);
		int lineHeight = GameCanvas.font.getHeight();
		String text = "\u662F\u5426\u5F00\u542F\u97F3\u4E50\uFF1F";
		g.drawString(text, this.canvas.getWidth() - GameCanvas.font.stringWidth(text) >> 1, this.canvas.getHeight() - lineHeight >> 1, 0);
		text = "\u662F";
		g.drawString(text, 0, this.canvas.getHeight() - lineHeight, 0);
		text = "\u5426";
		g.drawString(text, this.canvas.getWidth() - GameCanvas.font.stringWidth(text), this.canvas.getHeight() - lineHeight, 0);
		text = "\u9ED8\u8BA4\u5426";
		g.drawString(text, this.canvas.getWidth() - GameCanvas.font.stringWidth(text) >> 1, this.canvas.getHeight() - lineHeight, 0);
	}

	/**
	 * initMainMenu sets state 1, so the intro plays from the start.
	 */
	void startMainMenu() {
		this.initMainMenu();
		GameEngine.screenId = 21;
	}

	/**
	 * Reloads through startMainMenu, then sets positions directly, with menuOffsetY -68 and state
	 * 4, so the menu works at once.
	 */
	void resetMenu() {
		this.startMainMenu();
		this.menuIndex = 0;
		this.menuSlideX = 20;
		this.slideEndX = this.canvas.getWidth() / 2 + 20;
		this.animY = 130;
		this.mainY = 100;
		if (this.canvas.getWidth() < 200) {
			this.mainY = 25;
			this.animY = 100;
		}

		this.menuOffsetY = -68;
		this.screenState = 4;
	}

	/**
	 * Screen 0 is the sound prompt in keyPressed and paint.
	 */
	void openSoundPrompt() {
		GameEngine.screenId = 0;
	}
	/**
	 * A 140-pixel box with two rows; the arrows around the on/off label show only while row 0 is
	 * selected, and the pointer moves one line height per optionSel.
	 */
	static void drawSoundOptions(Graphics g) {
		int color = g.getColor();
		int boxWidth = 140;
		int lineHeight = GameCanvas.font.getHeight();
		int boxHeight = lineHeight * 2 + 10;
		int boxX = GameEngine.canvas.getWidth() - boxWidth >> 1;
		int boxY = GameEngine.canvas.getHeight() - boxHeight >> 1;
		GameEngine.drawPanel(g, boxX, boxY, boxWidth, boxHeight, 100, 0, 0, 250, -1, -1, 3, 2, true);
		int x = boxX + 20;
		g.setColor(255, 255, 255);
		g.drawString("\u97F3\u4E50", x, boxY + 5, 0);
		x += 70;
		if (optionSel == 0) {
			ImageUtil.drawFrame(GameEngine.canvas, g, GameEngine.arrowLeftRightImage, x + GameEngine.optionTick / 5 % 2, boxY + 5 + (lineHeight - GameEngine.arrowLeftRightImage.getHeight() >> 1), 8, 14, 0);
		}

		x += 10;
		String label;
		if (GameEngine.musicOn) {
			label = "\u5F00\u542F";
		} else {
			label = "\u5173\u95ED";
		}

		g.drawString(label, x, boxY + 5, 0);
		x += GameCanvas.font.stringWidth(label);
		x += 2;
		if (optionSel == 0) {
			ImageUtil.drawFrame(GameEngine.canvas, g, GameEngine.arrowLeftRightImage, x - GameEngine.optionTick / 5 % 2, boxY + 5 + (lineHeight - GameEngine.arrowLeftRightImage.getHeight() >> 1), 8, 14, 1);
		}

		label = "\u8FD4\u56DE";
		g.drawString(label, boxX + 20, boxY + 5 + lineHeight, 0);
		g.drawImage(GameEngine.pointerImage, boxX + 3 + GameEngine.optionTick / 5 % 2, boxY + 5 + (lineHeight - GameEngine.pointerImage.getHeight() >> 1) + optionSel * lineHeight, 0);
		GameEngine.drawSoftKeys(g, true, true);
		g.setColor(color);
	}

	/**
	 * returnScreen is where the -7 key or the return row goes back to.
	 */
	static void openOptionsFrom(int returnScreen) {
		GameEngine.returnScreen = returnScreen;
		optionSel = 0;
		GameEngine.screenId = 80;
	}

	/**
	 * On row 0, the confirm, left and right keys each flip musicOn and start or stop music to
	 * match; on row 1, confirm returns.
	 */
	static void handleSoundOptionKey(int key) {
		switch (key) {
			case -7:
				GameEngine.screenId = GameEngine.returnScreen;
				break;
			case -6:
			case -5:
			case 53:
				switch (optionSel) {
					case 0:
						GameEngine.musicOn = !GameEngine.musicOn;
						if (GameEngine.musicOn) {
							GameEngine.music.playTrack(-1);
						} else {
							GameEngine.music.stop();
						}
						break;
					case 1:
						GameEngine.screenId = GameEngine.returnScreen;
				}
				break;
			case -4:
			case 54:
				switch (optionSel) {
					case 0:
						GameEngine.musicOn = !GameEngine.musicOn;
						if (GameEngine.musicOn) {
							GameEngine.music.playTrack(-1);
						} else {
							GameEngine.music.stop();
						}
				}
				break;
			case -3:
			case 52:
				switch (optionSel) {
					case 0:
						GameEngine.musicOn = !GameEngine.musicOn;
						if (GameEngine.musicOn) {
							GameEngine.music.playTrack(-1);
						} else {
							GameEngine.music.stop();
						}
				}
				break;
			case -2:
			case 56:
				++optionSel;
				if (optionSel > 1) {
					optionSel = 0;
				}
				break;
			case -1:
			case 50:
				--optionSel;
				if (optionSel < 0) {
					optionSel = 1;
				}
		}

	}

	void handleSoundPromptKey(int key) {
		switch (key) {
			case -7:
			case -5:
			case 53:
				GameEngine.musicOn = false;
				this.startMainMenu();
				break;
			case -6:
				GameEngine.musicOn = true;
				this.startMainMenu();
		}

	}

	/**
	 * Each opener resets scrollItems, scrollY and the 10-paint wipe so its screen starts fresh.
	 */
	void openCredits() {
		GameEngine.screenId = 82;
		scrollItems = null;
		this.scrollY = 0;
		this.wipeCounter = 10;
	}

	void closeToStart() {
		GameEngine.screenId = 1;
		scrollItems = null;
		this.scrollY = 0;
		this.wipeCounter = 10;
	}

	void openStory() {
		GameEngine.screenId = 77;
		scrollItems = null;
		this.scrollY = 0;
		this.wipeCounter = 10;
	}

	/**
	 * Picks a random entry, and the same index reads all three arrays, so musicFiles and
	 * musicInfos must be at least as long as musicNames.
	 */
	void loadMusicEntry() {
		int index = ImageUtil.randomInt(GameEngine.random, musicNames.length);
		this.musicPanelY = this.canvas.getHeight();
		this.musicTitleImage = ImageUtil.loadImage(this.musicTitleImage, musicNames[index]);
		this.musicName = musicFiles[index];
		this.musicLines = ImageUtil.wrapText(musicInfos[index], this.canvas.getWidth() - 10, GameEngine.canvas);
		GameEngine.screenId = 93;
	}
}
