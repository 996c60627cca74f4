/*
 * Draws every screen of the game on a fixed 128 by 128 canvas, and holds the resources and layout
 * values those screens use, all as static state. loadResource fills the sprite and image caches
 * and the menu string arrays by numeric id and kind. unloadResource drops them again, and the
 * drawing methods index those arrays directly, so each screen needs its resources loaded first.
 * For the race view, initMapBuffers builds a tile buffer two tiles wider and taller than the
 * screen, and redrawMapBuffer fills it through getTileAt. The scrollMap methods then shift it by
 * one tile and paint only the new row or column. drawGameScene blits that buffer at the camera's
 * sub-tile offset and layers objects, the car, weather, speedometer, fuel bar, track gauge and HUD
 * over it.
 */
package com.renrolia.offroad;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.BitmapFont;
import unnamed.FixedMath;

public final class Renderer {
	/**
	 * Set by the constructor; loadResource uses it to load tile data, so that path needs a
	 * Renderer to have been built first.
	 */
	private static Game game;

	/**
	 * Filled when image 46 loads; initSpeedometer and drawGameScene use them, so image 46 must be
	 * loaded before either runs.
	 */
	private static int speedometerHeight = 0;
	private static int speedometerWidth = 0;

	// Resources
	
	public static unnamed.Sprite[] sprites = new unnamed.Sprite[22];
	/**
	 * Sixty-one slots cover the PNG ids 0 to 60 handled in loadResource, including the six
	 * consecutive track images at 22 to 27.
	 */
	public static Image[] images = new Image[61];

	public static int rowHeight;
	public static int menuIndex;
	public static String statusText;
	public static String headerText;
	public static String[] menuItems;
	public static int selectedItem;
	public static String[] subItems;
	public static int focusIndex;
	public static String[] extraItems;
	public static int columnCount;
	public static int rowCount;
	private static String[] overlayItems;
	private static int arrowWidth = 20;
	/**
	 * 17 and 3 are the MIDP Graphics anchors TOP|HCENTER and HCENTER|VCENTER.
	 */
	private static int anchorTopCenter = 17;
	private static int anchorCentred = 3;
	private static short barHeight = 6;
	
	public static unnamed.Resources archive = null;
	
	private static Graphics mapGraphics;
	private static Graphics mapBackGraphics;
	private static int rowSpacing = 4;

	/**
	 * Tile edge in pixels. The two search ranges derived from it come to 128 and 160 pixels, and
	 * getTileAt doubles them again for its lookup window.
	 */
	public static short tileSize = 16;
	private static short emptyTile = 39;
	public static short searchRangeX = (short) (tileSize << 3);
	public static short searchRangeY = (short) (tileSize * 10);
	
	/**
	 * The tileset image (images[2]) is laid out eight tiles per row; drawTile turns a tile number
	 * into a row and column with this.
	 */
	private static short tilesPerRow = 8;
	/**
	 * objectData and objectPositions are flat arrays of three-value records: the type at
	 * typeOffset, x at xIndex and y at yIndex2; stride steps from one record to the next.
	 */
	public static short xIndex = 1;
	public static short yIndex2 = 2;
	public static short typeOffset = 0;
	public static short stride = 3;
	/**
	 * Used both as the distance beyond the screen edges within which objects are still drawn, and
	 * as the width and height of each object's clip box; the constructor replaces this initial 80
	 * with 64.
	 */
	public static short margin = (short) (tileSize * 5);
	/**
	 * Object and block types below this go to sprite 21, types from here up to 51 go to sprite 8
	 * with this value subtracted, and 52 upward go to sprite 9.
	 */
	private static short tileSetBreak = 27;
	public static short lastIndex = 0;
	/**
	 * When 1, visible-range lookups run along x and drawGameScene splits objects around the car's
	 * y; otherwise lookups run along y and objects are culled by x.
	 */
	public static short verticalMode = 0;
	
	/**
	 * objectData holds the tile blocks that getTileAt searches, objectPositions the objects
	 * drawGameScene paints. trackPoints holds four-value line segments (x1, y1, x2, y2), and
	 * checkpointLines holds five-value records whose last four values are line endpoints.
	 */
	public static short[] objectData = null;
	public static short[] objectPositions = null;
	public static short[] trackPoints = null;
	public static short[] checkpointLines = null;
	
	/**
	 * Inclusive record indices into objectPositions, set by updateVisibleRange and walked in steps
	 * of stride by drawGameScene.
	 */
	public static int firstVisibleIndex;
	public static int lastVisibleIndex;
	/**
	 * tileData[type] is a row-major grid of tile numbers with tileColumns[type] columns;
	 * tileWidths and tileHeights give the block's size in pixels, matching the world coordinates
	 * it is compared with.
	 */
	public static short[][] tileData = null;
	public static short[] tileColumns = null;
	public static short[] tileWidths = null;
	public static short[] tileHeights = null;
	
	/**
	 * Camera world position in pixels; the offsets are the camera modulo tileSize, set by
	 * redrawMapBuffer and used to shift the map buffer on screen.
	 */
	public static short cameraX;
	public static short cameraY;
	public static short cameraOffsetX;
	public static short cameraOffsetY;
	
	/**
	 * The constructor sets these to 51 (128 * 40 / 100, truncated) and 4 (128 / 32).
	 */
	public static short miniMapX;
	public static short miniMapY;
	/**
	 * Both come to 10 with 16-pixel tiles: eight visible tiles plus two spare for scrolling.
	 */
	private static int tilesAcross;
	private static int tilesDown;
	
	/**
	 * mapImage is the buffer drawn to screen; mapBackImage is a scratch copy the scroll methods
	 * read from, because MIDP does not allow drawing an image onto its own Graphics.
	 */
	private static Image mapImage;
	public static Image mapBackImage;
	
	/**
	 * 160 by 160 pixels and 100 tiles with the default tile size.
	 */
	private static short mapWidth;
	public static short mapHeight;
	private static short mapTileCount;
	
	/**
	 * World coordinates of the map buffer's top-left tile. Subtracting the Java remainder leaves a
	 * multiple of tileSize for negative cameras too.
	 */
	public static short worldTileX;
	public static short worldTileY;
	/**
	 * Twenty weather particles; sparkColor is a grey level, and sparkAngle is the drift direction
	 * in degrees, set once in initSparks.
	 */
	private static int[] sparkX;
	private static int[] sparkY;
	private static int[] sparkColor;
	private static int sparkAngle;
	
	/**
	 * x, y, width and height of the fuel bar box, filled by initSpeedometer.
	 */
	private static int[] fuelRect;
	/**
	 * Fill percentage of the fuel bar, 0 to 100; drawGameScene scales it to the bar's inner
	 * height.
	 */
	public static int speedPercent;
	private static int barColor;
	/**
	 * Triplets of x, y and colour, one per track segment, built by initGauge and drawn by
	 * drawGauge.
	 */
	private static int[] gaugePoints;
	private static int gaugePointCount;
	private static int gaugeClipX;
	private static int gaugeClipY;
	private static int gaugeClipWidth;
	private static int gaugeClipHeight;
	
	private static int hudX;
	private static int hudY;
	/**
	 * Replaced by the damage sprite's bounds in initHud; the 10 by 10 default only holds until
	 * then.
	 */
	private static int hudWidth = 10;
	private static int hudHeight = 10;
	private static int hudBaseX;
	/**
	 * Damage levels shown by the HUD; each picks a frame of sprite 20 at level * 3 plus a fixed
	 * slot of 0, 1 or 2.
	 */
	public static int fuelLevel;
	public static int scoreLevel;
	public static int speedLevel;
	private static int speedoX;
	private static int speedoY;
	public static int brakeIconX;
	public static int brakeIconY;
	public static int pauseIconX;
	public static int pauseIconY;
	public static boolean brakeVisible;
	public static long deadlineMs;
	/**
	 * Starting heading per track, indexed by Game.trackIndex in createRaceObject; six entries
	 * match the six track images.
	 */
	public static short[] finishAngles = { 90, 0, 0, 90, 0, 90 };
	/**
	 * Number of slider icons drawn for each of the three stats, indexed by focusIndex in
	 * drawCarInfoScreen.
	 */
	private static int[] rowOffsetsA = { 2, 3, 1 };
	private static int[] rowOffsetsB = { 2, 1, 3 };
	private static int[] rowOffsetsC = { 2, 1, 3 };
	public static int panelTop = 23;
	public static int listTop = 23;
	public static int portraitLeft;
	public static String titleText;
	/**
	 * Per-car speed shown on the dial at full speed; drawGameScene scales Race.speed against
	 * Race.maxSpeeds into this range.
	 */
	private static int[] maxDisplaySpeeds = { 140, 160, 120 };
	public static int portraitRight;
	/**
	 * Toggled by drawGameScene every fifth frame while the car is going the wrong way, so the
	 * warning flashes.
	 */
	private static boolean blinkVisible = true;
	public static int listY;
	public static int scrollStep;
	public static int listLineHeight;
	public static int listPadding;
	public static int arrowX;
	public static int arrowUpY;
	public static int arrowWidthValue;
	public static int arrowHeightValue;
	public static int arrowDownY;
	/**
	 * Shared by several screens for blinking, so switching screens carries the counter and phase
	 * over rather than restarting them.
	 */
	public static int blinkCounter = 0;
	public static boolean blinkOn = false;


	public Renderer(Game gameInstance) {
		game = gameInstance;
		archive = new unnamed.Resources();

		// Both dimensions are the same fixed 128, so this is 128.
		short screenSize = (short) Math.min(128, 128);
		miniMapX = (short) (screenSize * 40 / 100);
		miniMapY = (short) (screenSize / 32);
		
		margin = 64;
	}

	/**
	 * resourceType picks the family: 0 sprites, 1 images, 3 menu string sets, 4 level data.
	 * Sprites and images are cached in their arrays, and loading an id again is skipped. Menu sets
	 * are rebuilt on every call and reset the selection fields they touch.
	 */
	public static void loadResource(byte resourceId, byte resourceType) {
		new StringBuffer().append("   Load resource res=").append(resourceId).append(" type=").append(resourceType).toString();

		switch (resourceType) {
		// LQA resources
		case 0:
			// An id already in the cache is turned into -1, which the inner switch treats as
			// nothing to do.
			if (sprites[resourceId] != null) {
				new StringBuffer().append("     RES_CACHE: LQA resource number ").append(resourceId).append(" already loaded").toString();
				resourceId = -1;
			}
			switch (resourceId) {
			case -1:
				break;
			case 0:
				// The three car colours share one animation file with different images, and each
				// records which colour was chosen in Race.carColor.
				sprites[resourceId] = new unnamed.Sprite("carRed.kma", "carRed.png");
				Race.carColor = 0;
				break;
			case 1:
				sprites[resourceId] = new unnamed.Sprite("carRed.kma", "carYellow.png");
				Race.carColor = 1;
				break;
			case 2:
				sprites[resourceId] = new unnamed.Sprite("carRed.kma", "carBlue.png");
				Race.carColor = 2;
				break;
			case 3:
				sprites[resourceId] = new unnamed.Sprite("sombra.kma", "sombra.png");
				break;
			case 8:
				sprites[resourceId] = new unnamed.Sprite("obj_comunes.kma", "obj_comunes.png");
				break;
			case 9:
				sprites[resourceId] = new unnamed.Sprite(archive.loadData("publico.lqa"));
				break;
			case 10:
				sprites[resourceId] = new unnamed.Sprite("efectos.kma", "efectos.png");
				break;
			case 11:
				sprites[resourceId] = new unnamed.Sprite(archive.loadData("arrows.lqa"));
				break;
			case 18:
				sprites[resourceId] = new unnamed.Sprite("321go.kma", "321go.png");
				break;
			case 20:
				sprites[resourceId] = new unnamed.Sprite("carDamage.kma", "carDamage.png");
				break;
			// Map object sprites depend on Game.environment; any value other than 0, 1 or 2 leaves
			// the slot empty.
			case 21:
				// Objetos mapas
				if (Game.environment == 0)
					sprites[resourceId] = new unnamed.Sprite("obj_nieve.kma", "obj_nieve.png");
				else if (Game.environment == 1)
					sprites[resourceId] = new unnamed.Sprite("obj_desierto.kma", "obj_desierto.png");
				else if (Game.environment == 2)
					sprites[resourceId] = new unnamed.Sprite("obj_bosque.kma", "obj_bosque.png");
				break;
				
			default:
				new StringBuffer().append("ERRROR: Can't load LQA resource number ").append(resourceId).toString();
				break;
			}
			break;
		// PNG resources
		case 1:
			if (images[resourceId] != null) {
				new StringBuffer().append("      RES_CACHE: PNG resource number ").append(resourceId).append(" already loaded").toString();
				resourceId = -1;
			}

			switch (resourceId) {
			case -1:
				break;
			case 0:
				images[resourceId] = unnamed.Resources.loadImage("splash.png");
				break;
			case 1:
				images[resourceId] = unnamed.Resources.loadImage("cover.png");
				break;
			case 2:
				// This image is the tileset drawTile reads from, so it must match the environment
				// of the loaded level.
				if (Game.environment == 0) {
					images[resourceId] = unnamed.Resources.loadImage("mockup0.png");
				} else if (Game.environment == 1) {
					images[resourceId] = unnamed.Resources.loadImage("mockup1.png");
				} else if (Game.environment == 2) {
					images[resourceId] = unnamed.Resources.loadImage("mockup2.png");
				}
				break;
			case 3:
				images[resourceId] = unnamed.Resources.loadImage("menu_bg.png");
				break;
			case 16:
				images[resourceId] = unnamed.Resources.loadImage("selectCarRed.png");
				break;
			case 17:
				images[resourceId] = unnamed.Resources.loadImage("selectCarYellow.png");
				break;
			case 18:
				images[resourceId] = unnamed.Resources.loadImage("selectCarBlue.png");
				break;
			case 19:
				// The night overlay is made fainter with tintImage before it is cached.
				images[resourceId] = tintImage(unnamed.Resources.loadImage("night.png"), -50);
				break;
			case 20:
				// A blank mutable image the size of the screen.
				images[resourceId] = Image.createImage(128, 128);
				images[resourceId].getGraphics();
				break;
			case 21:
				images[resourceId] = unnamed.Resources.loadImage("flag_final.png");
				break;
			case 22:
				// One request fills slots 22 to 27, one image per track; the cache check above
				// tests only slot 22.
				for (int i = 0; i < 6; i++) {
					images[resourceId + i] = unnamed.Resources.loadImage("circuito" + i + ".png");
				}
				break;
			case 39:
				images[resourceId] = unnamed.Resources.loadImage("iconSelection.png");
				break;
			case 40:
				images[resourceId] = unnamed.Resources.loadImage("iconBack.png");
				break;
			case 41:
				images[resourceId] = unnamed.Resources.loadImage("iconSelect.png");
				break;
			case 42:
				images[resourceId] = unnamed.Resources.loadImage("iconPause.png");
				break;
			case 43:
				images[resourceId] = unnamed.Resources.loadImage("iconNext.png");
				break;
			case 44:
				images[resourceId] = unnamed.Resources.loadImage("menuButton.png");
				break;
			case 45:
				images[resourceId] = unnamed.Resources.loadImage("tittle.png");
				break;
			case 46:
				images[resourceId] = unnamed.Resources.loadImage("speedometer.png");
				// These sizes position the speedometer and its speed text; see initSpeedometer.
				speedometerWidth = images[resourceId].getWidth();
				speedometerHeight = images[resourceId].getHeight();
				break;
			case 47:
				images[resourceId] = unnamed.Resources.loadImage("cupChampionship.png");
				break;
			case 48:
				images[resourceId] = unnamed.Resources.loadImage("cupGold.png");
				break;
			case 49:
				images[resourceId] = unnamed.Resources.loadImage("cupSilver.png");
				break;
			case 50:
				images[resourceId] = unnamed.Resources.loadImage("cupBronze.png");
				break;
			case 51:
				images[resourceId] = unnamed.Resources.loadImage("brake.png");
				break;
			case 52:
				images[resourceId] = unnamed.Resources.loadImage("fuel_empty.png");
				break;
			case 53:
				images[resourceId] = unnamed.Resources.loadImage("carBroken.png");
				break;
			case 54:
				images[resourceId] = unnamed.Resources.loadImage("fuel_inside.png");
				break;
			case 55:
				images[resourceId] = unnamed.Resources.loadImage("fuel_outside.png");
				break;
			case 56:
				images[resourceId] = unnamed.Resources.loadImage("fuel_lines.png");
				break;
			case 57:
				images[resourceId] = unnamed.Resources.loadImage("iconLeft.png");
				break;
			case 58:
				images[resourceId] = unnamed.Resources.loadImage("wrong_way.png");
				break;
			case 59:
				images[resourceId] = unnamed.Resources.loadImage("arrowUp.png");
				arrowWidthValue = images[resourceId].getWidth();
				arrowHeightValue = images[resourceId].getHeight();
				// Centres the arrow horizontally; arrowUpY depends on rowHeight already being set
				// when this image loads.
				arrowX = (128 - arrowWidthValue) / 2;
				arrowUpY = rowHeight + 3;
				break;
			case 60:
				images[resourceId] = unnamed.Resources.loadImage("arrowDown.png");
				break;
			default:
				new StringBuffer().append("ERRROR: Can't load PNG resource number ").append(resourceId).toString();
				break;
			}
			break;
		// SSF resources (menu texts)
		case 3:
			// Text sets have no cache check; each call builds new arrays from Game.texts in the
			// current language.
			switch (resourceId) {
			case -1:
				break;
			case 0:
				menuItems = new String[] { Game.texts[4], Game.texts[36], Game.texts[8], Game.texts[9], Game.texts[10] };
				break;
			case 1:
				menuItems = new String[] { Game.texts[6], Game.texts[44] };
				break;
			case 2:
				// Set to 1 when this text set loads.
				portraitRight = 1;
				menuItems = new String[] { Game.texts[7], Game.texts[60] };
				subItems = new String[] { Game.texts[38], Game.texts[39] };
				extraItems = new String[] { Game.texts[61], Game.texts[62], Game.texts[63] };
				break;
			case 4:
				selectedItem = 0;
				focusIndex = 0;
				menuItems = new String[] { Game.texts[40] };
				subItems = new String[] { Game.texts[41], Game.texts[42], Game.texts[43] };
				break;
			case 5:
				selectedItem = 0;
				focusIndex = 0;
				
				columnCount = 0;
				rowCount = 0;
				menuItems = new String[] { Game.texts[44] };
				subItems = new String[6];
				for (int i = 0; i < subItems.length; i++) {
					subItems[i] = Game.texts[i + 18];
				}
				break;
			case 6:
				selectedItem = 0;
				menuItems = new String[] { Game.texts[11], Game.texts[52], Game.texts[7], Game.texts[53] };
				break;

			case 7:
				menuItems = new String[] { Game.texts[55], Game.texts[56] };
				break;
			case 8:
				selectedItem = 0;
				focusIndex = 0;
				menuItems = new String[] { Game.texts[60] };
				// The array is sized by the language count. The first three names are fixed, and
				// itemIndex advances past the fourth only when it exists, so the fifth name lands
				// at index 3 or 4.
				subItems = new String[Game.languageCount];
				subItems[0] = Game.texts[61];
				subItems[1] = Game.texts[62];
				subItems[2] = Game.texts[63];

				int itemIndex = 3;
				if (BitmapFont.hasFourthLanguage) {
					subItems[itemIndex++] = Game.texts[79];
				}

				if (BitmapFont.hasFifthLanguage) {
					subItems[itemIndex] = Game.texts[80];
				}
				break;
			case 9:
				menuItems = new String[] { Game.texts[38], Game.texts[39] };
				// The initial selection mirrors the current setting: item 0 when sound is on, item
				// 1 when off.
				if (Game.soundEnabled) {
					selectedItem = 0;
				} else {
					selectedItem = 1;
				}
				break;

			case 20:
				// With no saved state only one entry is offered; otherwise a second entry follows
				// it.
				if (Game.savedState == 0) {
					menuItems = new String[] { Game.texts[12] };
				} else {
					menuItems = new String[] { Game.texts[12], Game.texts[11] };
				}
				break;
			// subItems holds fifteen consecutive texts starting at 18, and overlayItems the first
			// six of those same texts.
			case 21:
				selectedItem = 0;
				focusIndex = 1;
				
				columnCount = 2;
				rowCount = 3;
				menuItems = new String[] { Game.texts[44] };
				subItems = new String[15];
				for (int i = 0; i < subItems.length; i++) {
					subItems[i] = Game.texts[i + 18];
				}

				overlayItems = new String[6];
				for (int i = 0; i < overlayItems.length; i++) {
					overlayItems[i] = Game.texts[i + 18];
				}
				break;
			default:
				new StringBuffer().append("ERRROR: Can't load SSF resource number ").append(resourceId).toString();
				break;
			}
			break;
		// Level data
		case 4:
			switch (resourceId) {
			case 0:
				// Builds the level file name from the track number, e.g. track 2 gives
				// "mapa2.lev".
				Game.loadLevel(new StringBuffer().append("mapa").append(Game.trackIndex).append(".lev").toString());

				// Weather 2 and 3 need the particle arrays allocated here, because updateSparks
				// and drawGameScene index them without a check.
				if (Game.weather == 2 || Game.weather == 3) {
					initSparks();
				}
				break;
			case 1:
				game.loadTileData();
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Scatters twenty particles over the screen; Math.abs folds any negative result of Game.random
	 * into the positive range. Weather 2 gets grey levels of at least 80; weather 3 gets full
	 * white.
	 */
	private static void initSparks() {
		sparkX = new int[20];
		sparkY = new int[20];
		sparkColor = new int[20];

		for (int i = 0; i < 20; i++) {
			sparkX[i] = Math.abs(Game.random(128));
			sparkY[i] = Math.abs(Game.random(128));

			if (Game.weather == 2) {
				sparkColor[i] = Math.abs(Game.random(155)) + 80;
			} else if (Game.weather == 3) {
				sparkColor[i] = 255;
			}
		}

		sparkAngle = 250;
	}

	/**
	 * Moves every particle one step along sparkAngle, 10 pixels for weather 2 and 5 for weather 3,
	 * using FixedMath values scaled by 1024. At 250 degrees the x step comes out near -4 and the y
	 * step near -10. Because y is subtracted, that moves each particle left and down the screen.
	 */
	public static void updateSparks() {
		int moveX = 0;
		int moveY = 0;

		if (Game.weather == 2) {
			moveX = (FixedMath.cos(sparkAngle) * 10) >> 10;
			moveY = (FixedMath.sin(sparkAngle) * 10) >> 10;
		} else if (Game.weather == 3) {
			moveX = (FixedMath.cos(sparkAngle) * 5) >> 10;
			moveY = (FixedMath.sin(sparkAngle) * 5) >> 10;
		}

		for (int i = 0; i < 20; i++) {
			sparkX[i] += moveX;
			sparkY[i] -= moveY;

			// A particle that has left past the left edge or below the bottom restarts above the
			// top at x 0 to 191, so particles drifting left also re-enter over the right part of
			// the screen.
			if (sparkX[i] <= -10 || sparkY[i] >= 128) {
				sparkX[i] = Math.abs(Game.random(192));
				sparkY[i] = -10;
			}
		}
	}

	/**
	 * Clears cache slots so the next loadResource call for the same id loads it again. Unloading a
	 * menu text set does nothing, and level data ids 0 and 1 drop the object arrays and the tile
	 * arrays.
	 */
	public static void unloadResource(byte resourceId, byte resourceType) {
		switch (resourceType) {
		// LQA resources
		case 0:
			sprites[resourceId] = null;
			break;
		// PNG resources
		case 1:
			images[resourceId] = null;
			break;
		// SSF resources
		case 3:
			break;
		// Level data
		case 4:
			switch (resourceId) {
			case 0:
				// Level objects
				objectData = null;
				objectPositions = null;
				trackPoints = null;
				checkpointLines = null;
				break;
			case 1:
				// Tile data
				tileData = null;
				tileColumns = null;
				tileWidths = null;
				tileHeights = null;
				// The raw tile arrays held by Game are released along with the per-block arrays
				// built from them.
				Game.rawTiles = null;
				Game.rawTileWidths = null;
				Game.rawTileHeights = null;
				break;
			}
			break;
		}
	}

	/**
	 * Paints one race frame in layers; later layers cover earlier ones, so the order of the blocks
	 * below is the draw order.
	 */
	public static void drawGameScene(Graphics graphics) {
		resetClip(graphics);
		graphics.setColor(0);
		graphics.fillRect(0, 0, 128, 128);

		graphics.setClip(0, 0, 128, 128);
		// Shifting by the sub-tile camera offset lines the 160-pixel buffer up with the camera;
		// anchor 20 is TOP|LEFT.
		graphics.drawImage(mapImage, -cameraOffsetX, -cameraOffsetY, 20);
		Graphics currentG = graphics;
		boolean raceDrawn = false;
		// In this mode objects above the car (y less than the car's pixel y, which is Race.carY
		// shifted down by 10) are drawn first. The car comes next, then objects at or below it, so
		// lower objects overlap the car.
		if (verticalMode == 1) {
			for (int i = firstVisibleIndex; i <= lastVisibleIndex; i += stride) {
				short objectY;

				if ((objectY = objectPositions[i + yIndex2]) > cameraY - margin && objectY < Race.carY >> 10) {
					drawObject(currentG, objectPositions[i], objectPositions[i + xIndex] - cameraX, objectPositions[i + yIndex2] - cameraY);
				}
			}

			Game.race.paint(currentG);
			raceDrawn = true;

			for (int i = firstVisibleIndex; i <= lastVisibleIndex; i += stride) {
				short objectY2 = objectPositions[i + yIndex2];

				if (objectY2 >= Race.carY >> 10 && objectY2 < cameraY + 128 + margin) {
					drawObject(currentG, objectPositions[i], objectPositions[i + xIndex] - cameraX, objectPositions[i + yIndex2] - cameraY);
				}
			}
		} else {
			// Types 15, 17, 18 and 20 are drawn first, beneath the car, wherever they are.
			for (int i = firstVisibleIndex; i <= lastVisibleIndex; i += stride) {
				short objectX = objectPositions[i + xIndex];
				short objectType = objectPositions[i];

				if (objectX > cameraX - margin && objectX < cameraX + 128 + margin && (objectType == 15 || objectType == 17 || objectType == 18 || objectType == 20)) {
					drawObject(currentG, objectPositions[i], objectPositions[i + xIndex] - cameraX, objectPositions[i + yIndex2] - cameraY);
				}
			}

			for (int i = firstVisibleIndex; i <= lastVisibleIndex; i += stride) {
				short objectX = objectPositions[i + xIndex];
				short objectType = objectPositions[i];

				// Remaining objects within the margin are drawn in array order. The car is painted
				// just before the first of them lying below the car's y, so the objects after it
				// can cover it.
				if (objectX > cameraX - margin && objectX < cameraX + 128 + margin && objectType != 15 && objectType != 17 && objectType != 18 && objectType != 20) {
					if (Race.carY >> 10 < objectPositions[i + yIndex2] && !raceDrawn) {
						Game.race.paint(currentG);
						raceDrawn = true;
					}

					drawObject(currentG, objectPositions[i], objectPositions[i + xIndex] - cameraX, objectPositions[i + yIndex2] - cameraY);
				}
			}
		}

		// If no object triggered it, the car is painted on top of everything drawn so far.
		if (!raceDrawn) {
			Game.race.paint(currentG);
		}

		if (Game.debug) {
			resetClip(graphics);
			graphics.setColor(16777215);

			// Debug overlay of the track segments, shifted by one extra tile as well as the
			// camera.
			for (int i = 0; i < trackPoints.length; i += 4) {
				graphics.drawLine(trackPoints[i] - (cameraX + tileSize), trackPoints[i + 1] - (cameraY + tileSize), trackPoints[i + 2] - (cameraX + tileSize), trackPoints[i + 3] - (cameraY + tileSize));
			}
		}

		if (Game.debug) {
			resetClip(graphics);
			graphics.setColor(16776960);

			for (int i = 0; i < checkpointLines.length; i += 5) {
				graphics.drawLine(checkpointLines[i + 1] - (cameraX + tileSize), checkpointLines[i + 2] - (cameraY + tileSize), checkpointLines[i + 3] - (cameraX + tileSize), checkpointLines[i + 4] - (cameraY + tileSize));
			}
		}

		if (Game.weather == 2 || Game.weather == 3) {
			Graphics rain = graphics;
			// Unary minus applies before the multiply, so dx has the opposite sign of the
			// particle's x step. At 250 degrees dx is about +3 and dy about -10, which draws each
			// streak back up and to the right, behind the particle's motion.
			int dx = -(FixedMath.cos(sparkAngle) * 10) >> 10;
			int dy = FixedMath.sin(sparkAngle) * 10 >> 10;

			rain.setClip(0, 0, 128, 128);

			for (int i = 0; i < 20; i++) {
				int color = sparkColor[i];
				rain.setColor(color, color, color);

				if (Game.weather == 2) {
					rain.drawLine(sparkX[i], sparkY[i], sparkX[i] + dx, sparkY[i] + dy);
				} else if (Game.weather == 3) {
					rain.fillArc(sparkX[i], sparkY[i], 4, 4, 0, 360);
				}
			}
		}

		// None of the speedometer is drawn in state 20.
		if (Game.state != 20) {
			graphics.setClip(0, 0, 128, 128);
			// Anchor 33 is BOTTOM|HCENTER, so the dial's bottom centre sits at (speedoX, speedoY),
			// the screen's bottom edge.
			graphics.drawImage(images[46], speedoX, speedoY, 33);

			// The speed number goes at the dial's right edge and its top edge.
			int speedTextX = speedoX + speedometerWidth / 2 + 0;
			int speedTextY = speedoY - speedometerHeight + 0;

			// The shown number scales Race.speed to the car's display maximum: car 0 at half of
			// its maximum speed shows 140 / 2 = 70.
			BitmapFont.drawString(graphics, 1, new StringBuffer().append("").append(maxDisplaySpeeds[Game.selectedCar] * Race.speed / Race.maxSpeeds[Game.selectedCar]).toString(), speedTextX, speedTextY, 20, -1);

			int needleLeft = speedoX;
			int needleTop = speedoY - 3;
			int dx = needleLeft;
			int dy = needleTop;

			Graphics needle = graphics;
			// The needle rests at 180 degrees (pointing left) and sweeps up to 170 degrees
			// clockwise at max speed. Its length is 13 pixels, the multiplier; the >> 10 undoes the
			// 1024 scale of the cos and sin values.
			int angle = 180;

			// Example: at half the maximum speed the sweep is 85, giving an angle of 95, close to
			// straight up.
			if (Race.speed > 0) {
				int needleSweep = 170 * Race.speed / Race.maxSpeeds[Game.selectedCar];
				angle = 180 - needleSweep;
			}

			int needleEndX = dx + (13 * FixedMath.cos(angle) >> 10);
			int needleEndY = dy + (13 * -FixedMath.sin(angle) >> 10);

			// The clip keeps the needle inside a 26 by 15 box around the pivot. The needle is
			// drawn as two white lines one pixel either side, with a red line over the middle,
			// giving a three-pixel needle with a white outline.
			needle.setClip(dx - 13, dy - 13, 26, 15);
			needle.setColor(16777215);
			needle.drawLine(dx - 1, dy, needleEndX - 1, needleEndY);
			needle.setColor(16777215);
			needle.drawLine(dx + 1, dy, needleEndX + 1, needleEndY);
			needle.setColor(16711680);
			needle.drawLine(dx, dy, needleEndX, needleEndY);
		}

		graphics.setClip(0, 0, 128, 128);
		BitmapFont.drawString(graphics, 1, formatTime(Game.raceTime), 76, 1, 20, -1);

		// During the countdown the sprite's animation time is the time since countdownStart, so it
		// plays from its start, centred on screen.
		if (Game.currentTime < Game.countdownStart + Game.countdownDuration) {
			sprites[18].paint(graphics, 0, Game.currentTime - Game.countdownStart, 64, 64, false, 0);
		}

		Graphics speedometer = graphics;
		// The fuel box is cleared to black and then filled from its bottom up. With the 12-pixel
		// box and speedPercent 50, the inner height of 10 gives a 5-pixel bar starting at y 7,
		// four pixels wide.
		graphics.setClip(fuelRect[0], fuelRect[1], fuelRect[2], fuelRect[3]);
		speedometer.setColor(0);
		speedometer.fillRect(fuelRect[0], fuelRect[1], fuelRect[2], fuelRect[3]);
		
		int barHeightPx = speedPercent * (fuelRect[3] - 2) / 100;
		speedometer.setColor(barColor);
		speedometer.fillRect(fuelRect[0] + 1, fuelRect[1] + 1 + (fuelRect[3] - 2 - barHeightPx), fuelRect[2] - 2, barHeightPx);
		
		speedometer.setClip(0, 0, 128, 128);
		// Labels the fuel bar with the first character of its text.
		BitmapFont.drawString(speedometer, 1, Game.texts[59].substring(0, 1), 1, 1, 20, -1);

		if (Race.wrongWay) {
			// The warning flips visibility each time frameCounter is a multiple of 5, so it
			// flashes while wrongWay stays set.
			if (Game.frameCounter % 5 == 0) {
				blinkVisible = !blinkVisible;
			}

			if (blinkVisible) {
				graphics.drawImage(images[58], 64, 89, 3);
			}
		}

		drawGauge(graphics);

		Graphics hud = graphics;
		// The clip limits all three frames to the HUD rectangle while they paint at hudBaseX.
		// Frames come in groups of three per level, so fuelLevel 2 shows frame 8.
		graphics.setClip(hudX, hudY, hudWidth, hudHeight);
		sprites[20].paintFrame(hud, speedLevel * 3, hudBaseX, hudY);
		sprites[20].paintFrame(hud, scoreLevel * 3 + 1, hudBaseX, hudY);
		sprites[20].paintFrame(hud, fuelLevel * 3 + 2, hudBaseX, hudY);

		Graphics lapTextG = graphics;
		graphics.setClip(0, 0, 128, 128);
		// Builds the first character of text 48, then ": ", then the lap out of 10; lap 3 gives
		// that character followed by ": 3/10".
		String placeText = new StringBuffer().append(Game.texts[48]).append(" ").toString();

		placeText = new StringBuffer().append(placeText.substring(0, 1)).append(": ").toString();
		placeText = new StringBuffer().append(placeText).append(Game.lap).append("/").append(10).toString();
		BitmapFont.drawString(lapTextG, 1, placeText, 84, 12, 20, -1);

		if (Game.state != 20) {
			graphics.setClip(0, 0, 128, 128);

			// Without a touch screen the pause image is drawn as the bottom-right soft key; with
			// one, it goes at the touch icon position, and the brake icon is added while
			// brakeVisible is set.
			if (!Game.touchScreen) {
				drawSelectButton(graphics, images[42]);
			} else {
				graphics.drawImage(images[42], pauseIconX, pauseIconY, 20);

				if (brakeVisible) {
					graphics.drawImage(images[51], brakeIconX, brakeIconY, 20);
				}
			}
		}
	}

	// Formats a tick count (20 ticks per second) as mm:ss:hh
	public static String formatTime(int ticks) {
	    // Example: 1234 ticks is 61 whole seconds, so 1 minute and 1 second with 14 ticks left
	    // over. Those become 70 hundredths, giving "01:01:70". A negative count is formatted from
	    // its absolute value with a leading "-", so -30 gives "-00:01:50".
	    boolean isNegative = false;
	    if (ticks < 0) {
	        isNegative = true;
	        ticks = Math.abs(ticks);
	    }

	    int time = ticks;

	    int val3 = time / 20;
	    int val2 = val3 % 60;
	    int val1 = val3 / 60;
	    int ms  = time % 20;

	    String valStr1 = "";
	    String valStr2 = "";
	    String valStr3 = "";

	    if (val1 < 10) {
	        valStr1 += "0";
	    }
	    valStr1 += val1;

	    if (val2 < 10) {
	        valStr2 += "0";
	    }
	    valStr2 += val2;

	    // Each tick is five hundredths, so this field only shows multiples of 5.
	    ms = ms * 5;
	    if (ms < 10) {
	        valStr3 += "0";
	    }
	    valStr3 += ms;

	    String out = "";
	 
	    out += valStr1 + ":" + valStr2 + ":" + valStr3;
	    if (isNegative) {
	        out = "-" + out;
	    }
	    return out;
	}

	// ******************************
	// * Draw screen
	// ******************************

	public static void drawInfoScreen(Graphics g) {
		clearBackground(g);
		String title = Game.texts[45];
		drawMessageScreen(g, title);
	}

	public static void drawHelpScreen(Graphics g) {
		clearBackground(g);
		String title = Game.texts[13];
		drawMessageScreen(g, title);
	}

	public static void drawLogoScreen(Graphics g) {
		drawFrameBackground(g);
		String title = Game.texts[0];
		drawMessageScreen(g, title);
	}

	public static void drawPauseScreen(Graphics g) {
		clearBackground(g);
		String title = Game.texts[37];
		drawMessageScreen(g, title);
	}

	/**
	 * Sizes both buffers from tileSize and paints the whole front buffer at once. cameraX and
	 * cameraY, the tile arrays and the tileset image (images[2]) must all be in place before this
	 * runs.
	 */
	public static void initMapBuffers() {
		tilesAcross = 128 / tileSize + 2;
		tilesDown = 128 / tileSize + 2;

		mapWidth = (short) (tilesAcross * tileSize);
		mapHeight = (short) (tilesDown * tileSize);
		mapTileCount = (short) (tilesAcross * tilesDown);

		mapImage = Image.createImage(mapWidth, mapHeight);
		mapGraphics = mapImage.getGraphics();

		mapBackImage = Image.createImage(mapWidth, mapHeight);
		mapBackGraphics = mapBackImage.getGraphics();

		redrawMapBuffer();
	}

	/**
	 * The clip is the 16 by 16 target cell. The whole tileset is drawn shifted so that only the
	 * wanted tile shows inside it. Tile 11, for example, sits at column 3, row 1, so the tileset
	 * is drawn 48 pixels left and 16 up.
	 */
	private static void drawTile(Graphics g, short tile, int x, int y) {

		int srcX = (tile % tilesPerRow) * tileSize;
		int srcY = (tile / tilesPerRow) * tileSize;

		g.setClip(x, y, tileSize, tileSize);
		g.drawImage(images[2], x - srcX, y - srcY, 20);

	}

	/**
	 * The clip box is margin pixels square from (x, y), so any part of an object beyond that is
	 * cut off. Type -1 draws nothing. Other types are routed by tileSetBreak, e.g. type 30 becomes
	 * frame 3 of sprite 8.
	 */
	private static void drawObject(Graphics g, short objectType, int x, int y) {


		g.setClip(x, y, margin, margin);

		if (objectType != -1) {
			if (objectType < tileSetBreak) {
				sprites[21].paint(g, objectType, Game.currentTime, x, y, true, 0);
			} else if (objectType < 52) {
				sprites[8].paint(g, objectType - tileSetBreak, Game.currentTime, x, y, true, 0);
			} else {
				sprites[9].paint(g, objectType - 52, Game.currentTime, x, y, true, 0);
			}
		}
	}

	/**
	 * Uses the same type ranges as drawObject to find the width of the matching sprite frame.
	 */
	public static int getTileWidth(short tile) {
		if (tile < tileSetBreak) { 
			return sprites[21].getWidth(tile, 0);
		} else if (tile < 52) {
			return sprites[8].getWidth(tile - tileSetBreak, 0);
		} else {
			return sprites[9].getWidth(tile - 52, 0);
		}
	}

	/**
	 * Offset plus size of the matching sprite entry, using the same ranges as getTileWidth.
	 */
	public static int getTileSpan(short tile) {
		if (tile < tileSetBreak) {
			return sprites[21].getOffset(tile) + sprites[21].getSize(tile);
		} else if (tile < 52) {
			return sprites[8].getOffset(tile - tileSetBreak) + sprites[8].getSize(tile - tileSetBreak);
		} else {
			return sprites[9].getOffset(tile - 52) + sprites[9].getSize(tile - 52);
		}
	}
	
	/**
	 * Snaps the buffer's origin to the tile grid at or before the camera, then repaints all 100
	 * cells. Example: cameraX 37 gives offset 5 and worldTileX 32. Cells go row by row, so cell 23
	 * is column 3, row 2, at buffer position (48, 32).
	 */
	public static void redrawMapBuffer() {
		cameraOffsetX = (short) (cameraX % tileSize);
		cameraOffsetY = (short) (cameraY % tileSize);

		worldTileX = (short) (cameraX - cameraOffsetX);
		worldTileY = (short) (cameraY - cameraOffsetY);

		for (short tileIndex = 0; tileIndex < mapTileCount; tileIndex++) {
			int tileX = (tileIndex % tilesAcross) * tileSize;
			int tileY = (tileIndex / tilesAcross) * tileSize;
			short tile = getTileAt(worldTileX + tileX, worldTileY + tileY);
			drawTile(mapGraphics, tile, tileX, tileY);
		}
	}

	/**
	 * For the camera having moved one tile right: copies the buffer aside, then redraws it 16
	 * pixels to the left with the last column clipped out. Finally it paints the new right column.
	 * The column's world x is taken from worldTileX before the shift, and worldTileX itself is not
	 * advanced here.
	 */
	public static void scrollMapLeft() {
		mapBackGraphics.drawImage(mapImage, 0, 0, 0);
		mapGraphics.setClip(0, 0, mapWidth - tileSize, mapHeight);
		mapGraphics.drawImage(mapBackImage, -tileSize, 0, 20);

		int nextTileX = worldTileX + mapWidth;
		int slotX = mapWidth - tileSize;

		for (int i = 0; i < tilesDown; i++) {
			int worldY = worldTileY + i * tileSize;
			int slotY = i * tileSize;
			short tile = getTileAt(nextTileX, worldY);
			drawTile(mapGraphics, tile, slotX, slotY);
		}
	}
	/**
	 * Mirror of scrollMapLeft: the buffer moves 16 pixels right, and the new left column comes
	 * from one tile before worldTileX.
	 */
	public static void scrollMapRight() {
		mapBackGraphics.drawImage(mapImage, 0, 0, 0);
		mapGraphics.setClip(tileSize, 0, mapWidth - tileSize, mapHeight);
		mapGraphics.drawImage(mapBackImage, tileSize, 0, 20);

		int nextTileX = worldTileX - tileSize;
		int slotX = 0;

		for (int i = 0; i < tilesDown; i++) {
			int worldY = worldTileY + i * tileSize;
			int slotY = i * tileSize;
			short tile = getTileAt(nextTileX, worldY);
			drawTile(mapGraphics, tile, slotX, slotY);
		}
	}

	/**
	 * Moves the buffer contents down one tile and paints a new top row from one tile above
	 * worldTileY, for a camera that moved up.
	 */
	public static void scrollMapDown() {
		mapBackGraphics.drawImage(mapImage, 0, 0, 0);
		mapGraphics.setClip(0, tileSize, mapWidth, mapHeight - tileSize);
		mapGraphics.drawImage(mapBackImage, 0, tileSize, 20);

		int nextTileY = worldTileY - tileSize;
		int slotY = 0;

		for (int i = 0; i < tilesAcross; i++) {
			int worldX = worldTileX + i * tileSize;
			int slotX = i * tileSize;
			short tile = getTileAt(worldX, nextTileY);
			drawTile(mapGraphics, tile, slotX, slotY);
		}
	}

	/**
	 * Moves the buffer contents up one tile and paints a new bottom row from the world row just
	 * past the buffer's current bottom.
	 */
	public static void scrollMapUp() {
		mapBackGraphics.drawImage(mapImage, 0, 0, 0);
		mapGraphics.setClip(0, 0, mapWidth, mapHeight - tileSize);
		mapGraphics.drawImage(mapBackImage, 0, -tileSize, 20);

		int nextTileY = worldTileY + mapHeight;
		int slotY = mapHeight - tileSize;

		for (int i = 0; i < tilesAcross; i++) {
			int worldX = worldTileX + i * tileSize;
			int slotX = i * tileSize;
			short tile = getTileAt(worldX, nextTileY);
			drawTile(mapGraphics, tile, slotX, slotY);
		}
	}

	/**
	 * Asks Game.findIndex for the record indices that bound a window reaching margin * 2 (128
	 * pixels) past each screen edge. The window is taken along x in vertical mode and along y
	 * otherwise.
	 */
	public static void updateVisibleRange() {
		if (verticalMode == 1) {
			firstVisibleIndex = Game.findIndex(objectPositions, xIndex, stride, cameraX - (margin << 1));
			lastVisibleIndex = Game.findIndex(objectPositions, xIndex, stride, cameraX + 128 + (margin << 1));
		} else {
			firstVisibleIndex = Game.findIndex(objectPositions, yIndex2, stride, cameraY - (margin << 1));
			lastVisibleIndex = Game.findIndex(objectPositions, yIndex2, stride, cameraY + 128 + (margin << 1));
		}
	}

	/**
	 * Looks up the tile at a world pixel. Only the block records between the indices findIndex
	 * returns for a window of twice the search range either side of the point are tested. The
	 * first block whose rectangle contains the point wins, and a point in no block gives
	 * emptyTile.
	 */
	private static short getTileAt(int x, int y) {
		boolean inBounds = false;
		short tile = 0;
		short objectX = 0;
		short objectY = 0;
		
		int scanIndex;
		
		if (verticalMode == 1) {
			int minIndex = Game.findIndex(objectData, xIndex, stride, x - (searchRangeX << 1));
			int maxIndex = Game.findIndex(objectData, xIndex, stride, x + (searchRangeX << 1));
			scanIndex = minIndex;
			while (scanIndex <= maxIndex && !inBounds) {
				short objectId = objectData[scanIndex];
				objectX = objectData[scanIndex + xIndex];
				objectY = objectData[scanIndex + yIndex2];

				short widthTile = tileWidths[objectId];
				short heightTile = tileHeights[objectId];

				if (objectX <= x && objectX + widthTile > x && objectY <= y && objectY + heightTile > y) {
					inBounds = true;
				} else {
					scanIndex += stride;
				}
			}
		} else {
			int minIndex = Game.findIndex(objectData, yIndex2, stride, y - (searchRangeY << 1));
			int maxIndex = Game.findIndex(objectData, yIndex2, stride, y + (searchRangeY << 1));
			scanIndex = minIndex;
			while (scanIndex <= maxIndex && !inBounds) {
				short objectId = objectData[scanIndex];
				objectX = objectData[scanIndex + xIndex];
				objectY = objectData[scanIndex + yIndex2];
				
				short widthTile = tileWidths[objectId];
				short heightTile = tileHeights[objectId];

				if (objectX <= x && objectX + widthTile > x && objectY <= y && objectY + heightTile > y) {
					inBounds = true;
				} else {
					scanIndex += stride;
				}
			}
		}
		
		if (inBounds) {
			short objectId = objectData[scanIndex];
			// The point's offset inside the block picks the cell. A block at (100, 200) with 4
			// columns, for example, maps (140, 236) to column 2, row 2, which is entry 10.
			int tileCol = (x - objectX) / tileSize;
			short columns = tileColumns[objectId];
			int tileRow = (y - objectY) / tileSize;
			tile = tileData[objectId][tileCol + columns * tileRow];
		} else {
			tile = emptyTile;
		}

		return tile;
	}

	/**
	 * The inequalities are strict, so rectangles that only share an edge do not count: (0, 0, 10,
	 * 10) and (10, 0, 10, 10) give false.
	 */
	public static boolean rectsOverlap(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
		if (y1 + h1 > y2 && y1 < y2 + h2 && x1 < x2 + w2 && x1 + w1 > x2) {
			return true;
		}

		return false;
	}

	public static void drawMenuScreen(Graphics g) {
		images[44].getWidth();
		images[39].getWidth();
		// Half a line of font 2, added to each row's y; rows are spaced rowHeight apart starting
		// at listTop.
		int padding = BitmapFont.getHeight(2) / 2;

		clearBackground(g);

		// States 31 and 33 also show titleText one row above the list.
		if (Game.state == 31 || Game.state == 33) {
			g.setClip(0, 0, 128, 128);
			BitmapFont.drawString(g, 0, titleText, 64, listTop - rowHeight, anchorTopCenter, -1);
		}

		for (int i = 0; i < menuItems.length; i++) {
			int offsetY = listTop + i * rowHeight + padding;
			g.setClip(0, 0, 128, 128);

			String label = menuItems[i];

			// Language 4 cuts labels to 15 characters so they fit the button width.
			if (Game.language == 4) {
				if (label.length() > 15) {
					label = label.substring(0, 15);
				}
			}

			// The selected row is drawn over the button image in font 3; other rows use font 2
			// with no button.
			if (i == selectedItem) {
				g.drawImage(images[44], 64, offsetY, anchorCentred);
				BitmapFont.drawString(g, 3, label, 64, offsetY, anchorCentred, -1);
			} else {
				BitmapFont.drawString(g, 2, label, 64, offsetY, anchorCentred, -1);
			}
		}

		g.setClip(0, 0, 128, 128);

		if (!Game.touchScreen && Game.state != 31) {
			drawBackButton(g, images[41]);
		}

		if (Game.state != 5) {
			drawSelectButton(g, images[40]);
		}
	}

	public static void drawStartScreen(Graphics g) {
		String subTitle;

		// After a won championship the subtitle flips between visible and blank every fourth call.
		if (Game.championshipWon) {
			if (blinkOn) {
				subTitle = Game.texts[74];
			} else {
				subTitle = "";
			}

			if (blinkCounter % 4 == 0) {
				blinkOn = !blinkOn;
			}

			blinkCounter++;
		} else {
			subTitle = Game.texts[75];
		}

		clearBackground(g);
		drawHeader(g, Game.texts[73], subTitle);

		g.setClip(0, 0, 128, 128);

		if (Game.championshipWon) {
			g.drawImage(images[47], 64, 64, 3);
		} else {
			// Shows Game.playerPosition, which drawBestTimesTable sets while it draws, so the
			// position shown is the one found by the last such draw.
			String result = new StringBuffer().append(Game.texts[76]).append(" ").append(String.valueOf(Game.playerPosition)).toString();
			BitmapFont.drawString(g, 1, result, 64, 64, 17, -1);
		}

		drawBackButton(g, images[43]);
	}

	public static void drawResultsTable(Graphics g) {
		String rankName = Game.texts[48];
		String nameName = Game.texts[46];
		String timeName = Game.texts[47];
		String pointsName = Game.texts[49];

		// Header labels are cut to the widths of their columns: 2, 6, 4 and 2 characters.
		if (rankName.length() > 2) {
			rankName = rankName.substring(0, 2);
		}

		if (nameName.length() > 6) {
			nameName = nameName.substring(0, 6);
		}

		if (timeName.length() > 4) {
			timeName = timeName.substring(0, 4);
		}

		if (pointsName.length() > 2) {
			pointsName = pointsName.substring(0, 2);
		}

		if (Game.language == 4) {
			if (rankName.length() > 2) {
				rankName = rankName.substring(0, 2);
			}
		}

		if (Game.language == 4) {
			if (pointsName.length() > 3) {
				pointsName = pointsName.substring(0, 3);
			}
		}

		clearBackground(g);
		drawHeader(g, Game.texts[50], "");

		BitmapFont.drawString(g, 1, rankName, 11, 12, 17, -1);
		BitmapFont.drawString(g, 1, nameName, 23, 12, 20, -1);
		BitmapFont.drawString(g, 1, timeName, 75, 12, 20, -1);
		BitmapFont.drawString(g, 1, pointsName, 113, 12, 17, -1);

		int offsetY = 12 + BitmapFont.getHeight(1);
		int gap = BitmapFont.getHeight(2);

		for (int i = 0; i < 8; i++) {
			String name;
			String time;
			String points;
			int position;
			int color;

			// Racer id 0 marks the player, whose row is drawn in font 2; the others use font 3.
			// Names come from text 24 plus the racer id.
			if (Game.raceResults[i][0] == 0) {
				color = 2;
			} else {
				color = 3;
			}

			position = i + 1;
			name = Game.texts[24 + Game.raceResults[i][0]];
			time = formatTime(Game.raceResults[i][1]);
			points = new StringBuffer().append("").append(Game.racePoints[i]).toString();

			if (name.length() > 7) {
				name = name.substring(0, 7);
			}

			// Times are at least 8 characters; the leading minute digit is dropped to keep 7.
			if (time.length() > 7) {
				time = time.substring(1, 8);
			}

			BitmapFont.drawString(g, color, new StringBuffer().append("").append(position).toString(), 11, offsetY + gap * i, 17, -1);
			BitmapFont.drawString(g, color, name, 23, offsetY + gap * i, 20, -1);
			BitmapFont.drawString(g, color, time, 75, offsetY + gap * i, 20, -1);
			BitmapFont.drawString(g, color, points, 113, offsetY + gap * i, 17, -1);
		}

		g.setClip(0, 0, 128, 128);
		drawBackButton(g, images[43]);
	}

	public static void drawPositionsTable(Graphics g) {
		String rankName = Game.texts[48];
		String nameName = Game.texts[46];
		String timeName = Game.texts[47];

		// Same layout as drawResultsTable without the points column, with the columns spread
		// wider.
		if (rankName.length() > 2) {
			rankName = rankName.substring(0, 2);
		}

		if (nameName.length() > 6) {
			nameName = nameName.substring(0, 6);
		}

		if (timeName.length() > 4) {
			timeName = timeName.substring(0, 4);
		}

		if (Game.language == 4) {
			if (rankName.length() > 2) {
				rankName = rankName.substring(0, 2);
			}
		}

		clearBackground(g);
		drawHeader(g, Game.texts[50], "");

		BitmapFont.drawString(g, 1, rankName, 16, 12, 17, -1);
		BitmapFont.drawString(g, 1, nameName, 32, 12, 20, -1);
		BitmapFont.drawString(g, 1, timeName, 96, 12, 20, -1);

		int offsetY = 12 + BitmapFont.getHeight(1);
		int gap = BitmapFont.getHeight(2);

		for (int i = 0; i < 8; i++) {
			String name;
			String time;
			int position;
			int color;

			if (Game.raceResults[i][0] == 0) {
				color = 2;
			} else {
				color = 3;
			}

			position = i + 1;
			name = Game.texts[24 + Game.raceResults[i][0]];
			time = formatTime(Game.raceResults[i][1]);

			if (name.length() > 7) {
				name = name.substring(0, 7);
			}

			if (time.length() > 7) {
				time = time.substring(1, 8);
			}

			BitmapFont.drawString(g, color, new StringBuffer().append("").append(position).toString(), 16, offsetY + gap * i, 17, -1);
			BitmapFont.drawString(g, color, name, 32, offsetY + gap * i, 20, -1);
			BitmapFont.drawString(g, color, time, 96, offsetY + gap * i, 20, -1);
		}

		g.setClip(0, 0, 128, 128);
		drawBackButton(g, images[43]);
	}

	/**
	 * Lists the eight standings with their points. Row i is drawn at 12 + gap * i, starting one
	 * line below the header labels at y 12.
	 */
	public static void drawBestTimesTable(Graphics g) {
		String rankName = Game.texts[48];
		String nameName = Game.texts[46];
		String pointsName = Game.texts[49];

		if (rankName.length() > 2) {
			rankName = rankName.substring(0, 2);
		}

		if (nameName.length() > 6) {
			nameName = nameName.substring(0, 6);
		}

		if (pointsName.length() > 2) {
			pointsName = pointsName.substring(0, 2);
		}

		clearBackground(g);
		drawHeader(g, Game.texts[6], "");

		if (Game.language == 4) {
			if (rankName.length() > 2) {
				rankName = rankName.substring(0, 2);
			}
		}

		if (Game.language == 4) {
			if (pointsName.length() > 3) {
				pointsName = pointsName.substring(0, 3);
			}
		}

		BitmapFont.drawString(g, 1, rankName, 12, 12, 17, -1);
		BitmapFont.drawString(g, 1, nameName, 25, 12, 20, -1);
		BitmapFont.drawString(g, 1, pointsName, 108, 12, 17, -1);

		int gap = BitmapFont.getHeight(2);

		for (int i = 1; i <= 8; i++) {
			String[] carInfo = Game.texts;
			String carName;
			int color;

			// Besides choosing the colour, records the player's rank in Game.playerPosition for
			// drawStartScreen.
			if (Game.standings[i - 1][0] == 0) {
				color = 2;
				Game.playerPosition = i;
			} else {
				color = 3;
			}

			BitmapFont.drawString(g, color, new StringBuffer().append("").append(i).toString(), 12, 12 + gap * i, 17, -1);

			carName = carInfo[24 + Game.standings[i - 1][0]];

			if (carName.length() > 6) {
				carName = carName.substring(0, 6);
			}

			BitmapFont.drawString(g, color, carName, 25, 12 + gap * i, 20, -1);
			BitmapFont.drawString(g, color, new StringBuffer().append("").append(Game.standings[i - 1][2]).toString(), 106, 12 + gap * i, 17, -1);
		}

		g.setClip(0, 0, 128, 128);
		drawBackButton(g, images[43]);
	}

	public static void drawCarSelectScreen(Graphics g) {
		String title;
		String subtitle;
		boolean showArrows;
		Image cupIcon;

		clearBackground(g);

		// Game mode 1 shows no scrolling arrows; the track image is picked by focusIndex from
		// images 22 to 27.
		if (Game.gameMode == 1) {
			title = Game.texts[6];
			subtitle = Game.texts[71];
			showArrows = false;
		} else {
			title = Game.texts[44];
			subtitle = Game.texts[72];
			showArrows = true;
		}

		drawHeader(g, title, subtitle);

		drawSelectionRow(g, 22, 32, showArrows);

		BitmapFont.drawString(g, 3, Game.texts[15], 64, 93, 17, -1);
		BitmapFont.drawString(g, 3, formatTime(Game.bestTimes[focusIndex]), 64, 101, 17, -1);

		// Trophy values 1, 2 and 3 map to images 48, 49 and 50; any other value draws no cup.
		switch (Game.trophies[focusIndex]) {
		case 1:
			cupIcon = images[48];
			break;
		case 2:
			cupIcon = images[49];
			break;
		case 3:
			cupIcon = images[50];
			break;
		default:
			cupIcon = null;
			break;
		}

		g.setClip(0, 0, 128, 128);

		if (cupIcon != null) {
			g.drawImage(cupIcon, 64, 120, anchorCentred);
		}

		g.setClip(0, 0, 128, 128);
		drawBackButton(g, images[41]);
		drawSelectButton(g, images[40]);
	}

	public static void drawCarInfoScreen(Graphics g, String title) {
		int carIndex;

		clearBackground(g);
		carIndex = Game.gameMode;
		drawHeader(g, title, Game.texts[14]);
		// Car images start at 16, so focusIndex picks among 16 to 18. The three slider rows take
		// their icon counts from the per-stat tables: focusIndex 1 gives 3, 1 and 1.
		drawSelectionRow(g, 16, 29, true);
		drawSliderRow(g, Game.texts[65], rowOffsetsA[focusIndex], 70);
		drawSliderRow(g, Game.texts[66], rowOffsetsB[focusIndex], 83);
		drawSliderRow(g, Game.texts[67], rowOffsetsC[focusIndex], 96);
		g.setClip(0, 0, 128, 128);
		drawBackButton(g, images[41]);
		drawSelectButton(g, images[40]);
	}

	/**
	 * Draws sliderValue copies of icon 39 side by side from x 72, vertically centred half a line
	 * of font 2 below y.
	 */
	private static void drawSliderRow(Graphics g, String label, int sliderValue, int y) {
		BitmapFont.drawString(g, 3, label, 55, y, 24, -1);

		int gap = BitmapFont.getHeight(2) / 2;
		int sliderWidth = images[39].getWidth();

		g.setClip(0, 0, 128, 128);

		for (int i = 0; i < sliderValue; i++) {
			g.drawImage(images[39], 72 + i * sliderWidth, y + gap, anchorCentred);
		}
	}

	/**
	 * Cuts the title and help line to 19 characters; languages above 2 allow the help line only
	 * 15.
	 */
	private static void drawHeader(Graphics g, String title, String help) {
		int lineHeight;

		if (title.length() > 19) {
			title = title.substring(0, 19);
		}

		if (help.length() > 19) {
			help = help.substring(0, 19);
		}

		BitmapFont.drawString(g, 0, title, 64, 4, 17, -1);

		if (Game.language > 2) {
			if (help.length() > 15) {
				help = help.substring(0, 15);
			}
		}

		resetClip(g);
		lineHeight = 15;
		BitmapFont.drawString(g, 1, help, 64, lineHeight, 17, -1);
	}

	/**
	 * Draws the focused picture, its arrows and its caption. It also stores the picture's
	 * rectangle (or a button-sized one when imageBase is -1) in Game's touch fields, so those
	 * values follow whatever was drawn last.
	 */
	private static void drawSelectionRow(Graphics g, int imageBase, int y, boolean showArrows) {
		int iconHeight = 0;
		String text;
		int textColor;
		int indicatorIndex;
		int imageIndex;
		int innerWidth;
		int midY;
		int leftX;
		int rightX;

		textColor = 2;

		if (Game.state == 30 || Game.state == 32) {
			textColor = 3;
		}


		if (imageBase != -1) {
			imageIndex = imageBase + focusIndex;
			iconHeight = images[imageIndex].getHeight();

			g.setClip(0, y, 128, iconHeight);
			g.drawImage(images[imageIndex], 64, y, 17);

			Game.touchLeft = (128 - images[imageIndex].getWidth()) / 2;
			Game.touchRight = 128 - Game.touchLeft;
			Game.touchTop = y;
			Game.touchBottom = y + images[imageIndex].getHeight();
		} else {
			Game.touchLeft = (128 - images[44].getWidth()) / 2;
			Game.touchRight = 128 - Game.touchLeft;
			Game.touchTop = y;
			Game.touchBottom = y + images[57].getHeight();
		}

		g.setClip(0, 0, 128, 128);

		text = subItems[focusIndex];

		if (showArrows && imageBase != -1) {
			innerWidth = Game.touchRight - Game.touchLeft;
			midY = y + iconHeight / 2;
			// Arrows sit a quarter of the side margin in from each edge: a 64-pixel picture leaves
			// 32 pixels a side, so the arrows land at x 16 and 112.
			leftX = (128 - innerWidth) / 4;
			rightX = 128 - leftX;

			g.drawImage(images[57], leftX, midY, 3);
			g.drawImage(images[43], rightX, midY, 3);
		}

		if (Game.state != 17) {

			if (Game.state == 43 || Game.state == 16) {
				// Cut the text before an opening parenthesis
				indicatorIndex = text.indexOf(40);

				if (indicatorIndex != -1) {
					// Cuts the caption before the opening parenthesis and also drops the character
					// just before it.
					text = text.substring(0, indicatorIndex - 1);
				}

				BitmapFont.drawString(g, textColor, text, 64, y + iconHeight + 3, 17, -1);
			} else {
				BitmapFont.drawString(g, textColor, text, 64, y + iconHeight + 3, 17, -1);
			}
		}
	}

	private static void drawBackButton(Graphics g, Image image) {
		// Anchor 36 is BOTTOM|LEFT, pinning the image three pixels in from the bottom-left corner.
		g.drawImage(image, 3, 125, 36);
	}

	private static void drawSelectButton(Graphics g, Image image) {
		// Anchor 40 is BOTTOM|RIGHT, pinning the image three pixels in from the bottom-right
		// corner.
		g.drawImage(image, 125, 125, 40);
	}

	private static void drawFrameBackground(Graphics g) {
		g.setClip(0, 0, 128, 128);
		g.setColor(0, 0, 0);
		g.fillRect(0, 0, 128, 128);
		g.setColor(16777215);
		// A width of 127 makes the outline cover pixels 0 to 127, the full screen edge.
		g.drawRect(0, 0, 127, 127);
	}

	public static void drawOptionsScreen(Graphics g, String header) {
		drawFrameBackground(g);

		BitmapFont.drawString(g, 1, header, 64, rowHeight / 2, anchorCentred, -1);
		g.setClip(0, 0, 128, 128);
		g.setColor(16777215);
		g.drawLine(3, 0 + rowHeight, 125, 0 + rowHeight);

		for (int i = 0; i < menuItems.length; i++) {
			String item;
			item = menuItems[i];
			// Matching is by reference to the Game.texts entries, so an item only gets its on/off
			// suffix when it is the very string taken from that slot.
			if (item == Game.texts[7]) {
				item = new StringBuffer().append(item).append(": ").toString();

				if (Game.soundEnabled) {
					item = new StringBuffer().append(item).append(Game.texts[38]).toString();
				} else {
					item = new StringBuffer().append(item).append(Game.texts[39]).toString();
				}
			} else if (item == Game.texts[82]) {
				item = new StringBuffer().append(item).append(": ").toString();

				if (Game.vibrationEnabled) {
					item = new StringBuffer().append(item).append(Game.texts[38]).toString();
				} else {
					item = new StringBuffer().append(item).append(Game.texts[39]).toString();
				}
			}

			if (i == selectedItem) {
				BitmapFont.drawString(g, 1, item, 64, listTop + i * rowHeight + rowHeight / 2, anchorCentred, -1);
			} else {
				BitmapFont.drawString(g, 3, item, 64, listTop + i * rowHeight + rowHeight / 2, anchorCentred, -1);
			}
		}

		g.setClip(0, 0, 128, 128);

		if (!Game.touchScreen) {
			drawBackButton(g, images[41]);
		}

		drawSelectButton(g, images[40]);
	}

	public static void drawSplashScreen(Graphics g) {
		clearBackground(g);
		g.drawImage(images[21], 64, 72, anchorCentred);
		BitmapFont.drawString(g, 1, Game.texts[70], 64, 47, anchorCentred, -1);

		if (Game.newRecord) {
			// The record line is hidden only on calls where the counter is a multiple of 20,
			// giving a brief blink.
			if (blinkCounter % 20 == 0) {
				blinkOn = false;
			} else {
				blinkOn = true;
			}

			blinkCounter++;

			if (blinkOn) {
				BitmapFont.drawString(g, 1, Game.texts[15], 64, 30, anchorCentred, -1);
			}
		}

		g.setClip(0, 0, 128, 128);
		drawBackButton(g, images[43]);
	}

	public static void drawListScreen(Graphics g, String title) {
		String[] visibleItems;
		int currentIndex;
		int endIndex;
		int keyIndex;

		drawFrameBackground(g);
		BitmapFont.drawString(g, 3, title, 64, rowHeight / 2, anchorCentred, -1);

		g.setClip(0, 0, 128, 128);
		g.setColor(16777215);
		g.drawLine(3, 0 + rowHeight, 125, 0 + rowHeight);

		currentIndex = Game.page * Game.linesPerPage;

		if (Game.page == Game.pageCount - 1) {
			if (Game.lineCount % Game.linesPerPage != 0) {
				endIndex = Game.lineCount % Game.linesPerPage + currentIndex;
				visibleItems = new String[Game.lineCount % Game.linesPerPage];
			} else {
				endIndex = currentIndex + Game.linesPerPage;
				visibleItems = new String[Game.linesPerPage];
			}
		} else {
			endIndex = currentIndex + Game.linesPerPage;
			visibleItems = new String[Game.linesPerPage];
		}

		keyIndex = 0;

		while (currentIndex < endIndex) {
			visibleItems[keyIndex] = Game.textLines[currentIndex];
			currentIndex++;
			keyIndex++;
		}

		// Reference comparison with text 9 chooses a layout centred on y 64; other lists start at
		// listY.
		if (headerText == Game.texts[9]) {
			BitmapFont.drawText(g, 3, visibleItems, 64, 64, listLineHeight, BitmapFont.getHeight(3), 17, 2, -1, true);
		} else {
			BitmapFont.drawText(g, 3, visibleItems, 64, listY, listLineHeight, BitmapFont.getHeight(3), 17, 16, -1, true);
		}

		// The arrows flash, toggling every fourth call. Up shows when there is an earlier page,
		// down when there is a later one.
		if (blinkOn) {
			if (Game.page > 0) {
				g.drawImage(images[59], arrowX, arrowUpY, 20);
			}

			if (Game.page < Game.pageCount - 1) {
				g.drawImage(images[60], arrowX, arrowDownY, 20);
			}
		}

		if (blinkCounter % 4 == 0) {
			blinkOn = !blinkOn;
		}

		blinkCounter++;
		g.setClip(0, 0, 128, 128);
		drawSelectButton(g, images[40]);
	}

	public static void drawMessageScreen(Graphics g, String msg) {
		String corner;
		String promptText;

		drawFrameBackground(g);

		String[] lines;
		lines = new String[] { msg };

		// The message blinks only when the next state is 40; otherwise it stays visible and the
		// shared blink state is forced on.
		if (Game.nextState == 40) {
			if (blinkCounter % 20 == 0) {
				blinkOn = false;
			} else {
				blinkOn = true;
			}

			blinkCounter++;
		} else {
			blinkOn = true;
		}

		if (blinkOn) {
			BitmapFont.drawText(g, 3, lines, 64, 64, 125, rowHeight, 17, 2, -1, true);
		}

		corner = Game.texts[1];
		promptText = Game.texts[2];
		// The two soft key labels are placed by Game's soft key positions, vertically centred on
		// each key.
		BitmapFont.drawString(g, 3, corner, Game.softKeyMargin, Game.leftSoftKeyY + Game.leftSoftKeyHeight / 2, 6, -1);
		BitmapFont.drawString(g, 3, promptText, 128 - Game.softKeyMargin, Game.rightSoftKeyY + Game.rightSoftKeyHeight / 2, 10, -1);
	}

	/**
	 * Chooses the backdrop by Game.state. State 20 repaints the full race scene, so screens drawn
	 * in that state appear over the running race.
	 */
	public static void clearBackground(Graphics g) {
		resetClip(g);

		switch (Game.state) {
		case 1:
			g.drawImage(images[3], 0, 0, 20);
			break;
		case 2:
			g.setColor(16777215);
			g.fillRect(0, 0, 128, 128);
			break;
		case 9:
		case 12:
		case 18:
		case 19:
		case 27:
		case 48:
			g.setColor(0, 0, 0);
			g.fillRect(0, 0, 128, 128);
			break;
		case 3:
		case 5:
		case 13:
		case 14:
		case 16:
		case 17:
		case 26:
		case 28:
		case 30:
		case 31:
		case 33:
		case 40:
		case 42:
		case 43:
		case 46:
		case 47:
		case 49:
			g.setClip(0, 0, 128, 128);
			g.drawImage(images[3], 0, 0, 20);
			break;
		case 20:
			drawGameScene(g);
			break;
		default:
			g.setColor(7342641);
			g.fillRect(0, 0, 128, 128);
			break;
		}
	}

	public static void drawCoverScreen(Graphics g) {
		g.drawImage(images[1], 64, 64, 3);
	}

	public static void drawSplashScreenStub(Graphics g) {
		clearBackground(g);
		g.drawImage(images[0], 64, 64, 3);
	}

	public static void drawProgressBar(Graphics g) {
		clearBackground(g);

		// Centres the loading text half a row above the bar.
		int cursorY = 64 - rowHeight / 2;
		BitmapFont.drawString(g, 2, Game.texts[3], 64, cursorY, 3, -1);

		g.setClip(25, 64, 77, barHeight + 1);
		g.setColor(16711677);
		// Fill width is the share of 76 pixels done, minus 2: 3 of 6 steps gives 36 pixels.
		g.fillRect(27, 66, Game.loadProgress * 76 / Game.loadSteps - 2, 3);
		g.setColor(14990592);
		g.drawRect(25, 64, 76, barHeight);
	}

	public static void drawResultScreen(Graphics g) {
		int iconHeight;
		int offsetY;
		int originalTitleY;

		images[44].getWidth();
		iconHeight = images[57].getHeight();
		images[39].getWidth();

		clearBackground(g);

		String title = Game.texts[60];
		originalTitleY = listTop;

		offsetY = originalTitleY;

		g.setClip(0, 0, 128, 128);
		BitmapFont.drawString(g, 0, title, 64, offsetY, 17, -1);

		offsetY += BitmapFont.getHeight(0);
		// The button row sits one font-0 line plus 90 percent of a font-2 line below the title.
		offsetY += BitmapFont.getHeight(2) * 90 / 100;

		g.drawImage(images[44], 64, offsetY, anchorCentred);
		Game.touchLeft = (128 - images[44].getWidth()) / 2;
		Game.touchRight = 128 - Game.touchLeft;
		// The touch area is the button's width and the left arrow icon's height, centred on the
		// button row.
		Game.touchTop = offsetY - iconHeight / 2;
		Game.touchBottom = offsetY + iconHeight / 2;

		BitmapFont.drawString(g, 3, subItems[focusIndex], 64, offsetY, anchorCentred, -1);

		g.setClip(0, 0, 128, 128);


		// When Game.selectable is false the select key image is shown; otherwise the back key
		// image is.
		if (!Game.selectable) {
			drawSelectButton(g, images[40]);
		} else {
			drawBackButton(g, images[41]);
		}
	}

	// Lowers the alpha of every visible pixel by 50
	private static Image tintImage(Image source, int adjustment) {
		int width;
		int height;
		int[] argb;
		int total;

		width = source.getWidth();
		height = source.getHeight();
		argb = new int[width * height];

		source.getRGB(argb, 0, width, 0, 0, width, height);

		total = width * height;

		for (int i = 0; i < total; i++) {
			// The arithmetic shift sign-extends the top byte, so any alpha of 128 or more comes
			// out negative here. Adding 256 brings it back to its true value, e.g. 0xFF becomes 255.
			int alpha = argb[i] >> 24;

			if (alpha < 0) {
				alpha += 256;
			}

			// Fully transparent pixels are left untouched; others drop by 50 and clamp at 0, so
			// alpha 255 becomes 205 and alpha 30 becomes 0.
			if (alpha > 0) {
				alpha -= 50;

				if (alpha < 0) {
					alpha = 0;
				}

				if (alpha > 255) {
					alpha = 255;
				}

				argb[i] = argb[i] & 0xFFFFFF | alpha << 24;
			}
		}

		// With processAlpha set to true the new image keeps the reduced alpha values.
		return Image.createRGBImage(argb, width, height, true);
	}

	private static void resetClip(Graphics g) {
		g.setClip(0, 0, 128, 128);
	}

	/**
	 * Builds one gauge marker per track segment, spaced evenly up a column at x 122 and centred
	 * vertically. At least two segments are needed, since the spacing divides by the count minus
	 * one. Example: 10 segments give a step of 51 / 9 = 5, a height of 46, a bottom at y 87 and a
	 * clip top at 42.
	 */
	public static void initGauge() {
		gaugePointCount = trackPoints.length / 4;
		int stepY = 51 / (gaugePointCount - 1);
		int heightPx = stepY * (gaugePointCount - 1) + 1;
		int yPos = (heightPx + 128) / 2;

		gaugeClipWidth = 10;
		gaugeClipHeight = heightPx;
		gaugeClipX = 117;
		gaugeClipY = yPos - gaugeClipHeight + 1;

		gaugePoints = new int[gaugePointCount * 3];

		for (int i = 0; i < gaugePointCount * 3; i += 3) {
			gaugePoints[i] = 122;
			gaugePoints[i + 1] = yPos;
			gaugePoints[i + 2] = 0;

			yPos -= stepY;
		}
		
		// The first marker, at the bottom, starts with its own colour; the rest start at 0 until
		// setGaugePointColor changes them.
		gaugePoints[2] = 65280;
	}

	/**
	 * index is the marker number, not the array offset; marker 2 writes entry 8.
	 */
	public static void setGaugePointColor(int index, int color) {
		gaugePoints[index * 3 + 2] = color;
	}

	/**
	 * Each marker is an 11-pixel horizontal tick in its own colour, joined to the previous one by
	 * a line that ends one pixel above it. The clip keeps everything inside the gauge column.
	 */
	private static void drawGauge(Graphics g) {
		int px = 0;
		int py = 0;

		g.setClip(gaugeClipX, gaugeClipY, gaugeClipWidth, gaugeClipHeight);

		for (int i = 0; i < gaugePointCount * 3; i += 3) {
			int x = gaugePoints[i];
			int y = gaugePoints[i + 1];

			g.setColor(gaugePoints[i + 2]);
			g.drawLine(x - 5, y, x + 5, y);

			if (i > 0) {
				g.drawLine(px, py - 1, x, y);
			}

			px = x;
			py = y;
		}
	}

	/**
	 * Needs sprite 20 loaded, since its bounds give the HUD size. hudX centres that width on
	 * screen: a width of 40 gives 84 - 40 = 44. The frames themselves are painted at hudBaseX.
	 */
	public static void initHud() {
		hudWidth = sprites[20].right - sprites[20].left;
		hudHeight = sprites[20].bottom - sprites[20].top;

		// hudX is the left edge of the HUD strip centred on the screen.
		int centerX = (128 + hudWidth) / 2;
		hudX = centerX - hudWidth;
		hudY = 1;
		hudBaseX = 52;

		speedLevel = 0;
		scoreLevel = 0;
		fuelLevel = 0;
	}

	public static void initSpeedometer() {
		// Half the dial width plus 3 puts the dial's left edge 3 pixels from the screen edge once
		// it is drawn centred on this x. This needs image 46 loaded, and images 42 and 51 for the
		// icon positions below.
		speedoX = speedometerWidth / 2 + 3;
		speedoY = 128;

		fuelRect = new int[4];
		// The fuel box is 6 by 12 pixels at (12, 1).
		fuelRect[3] = 12;
		fuelRect[2] = fuelRect[3] / 2;
		fuelRect[0] = 12;
		fuelRect[1] = 1;

		speedPercent = 100;
		barColor = 65280;

		if (Game.touchScreen) {
			brakeIconX = 64 - images[51].getWidth() / 2;
			brakeIconY = 128 - images[51].getHeight() - 1;
			brakeVisible = true;
			// Set one second past the current time.
			deadlineMs = Game.currentTime + 1000L;
		} else {
			brakeVisible = false;
		}

		pauseIconX = 128 - images[42].getWidth() - 3;
		pauseIconY = 18;

		if (Game.touchScreen) {
			images[42].getWidth();
		}
	}
	
	/**
	 * Places the car at the midpoint of the first track segment, e.g. (10, 20) to (30, 60) gives
	 * (20, 40). It then applies the starting heading for the current track.
	 */
	public static void createRaceObject() {
		int x1 = trackPoints[0];
		int y1 = trackPoints[1];
		int x2 = trackPoints[2];
		int y2 = trackPoints[3];
		int startX = (x1 + x2) / 2;
		int startY = (y1 + y2) / 2;
		short finishAngle = finishAngles[Game.trackIndex];

		Game.race = new Race(startX, startY, 0, Game.playerCar, false);
		Race.setAngle(finishAngle);
	}

	/**
	 * Smaller y of the first track segment's two endpoints.
	 */
	public static int getMinTrackY() {
		return Math.min(trackPoints[1], trackPoints[3]);
	}
}
