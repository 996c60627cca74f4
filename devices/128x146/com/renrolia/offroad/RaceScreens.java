/*
 * Loads and draws every screen of a racing game on a fixed 128x146 display. Images and animations
 * are cached in two static arrays indexed by resource id: loadResource fills them, unloadResource
 * clears them, and the drawing methods read them at fixed indexes, so each resource must be loaded
 * before a screen that uses it is drawn. During a race the tiled ground is kept in an off-screen
 * buffer with spare rows and columns. initBuffers and redrawBuffer fill that buffer, and the
 * scroll methods shift it one tile at a time. drawGame then lays map objects, the player car and
 * the HUD over it. Menus and tables read shared state such as screenId, texts and the selection
 * from GameState, and some write hit bounds back to it.
 */
package com.renrolia.offroad;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.LqaResource;
import unnamed.ResourceLoader;
import unnamed.TextRenderer;
import unnamed.Trig;

public final class RaceScreens
{
	/**
	 * Set by the constructor; read only by loadResource for type 4, id 1, which calls refresh on
	 * it.
	 */
	private static GameState owner;
	
	/**
	 * Filled when PNG 46 loads and zero until then, so initLayout and drawGame depend on that load
	 * having happened first.
	 */
	private static int speedoHeight = 0;
	private static int speedoWidth = 0;
		   
	/**
	 * Indexed by LQA resource id. A null slot means not loaded, and loadResource skips any slot
	 * that is already filled.
	 */
	public static LqaResource[] lqaResources = new LqaResource[22];
	/**
	 * Indexed by PNG resource id. Loading id 22 fills the six slots 22 to 27 at once.
	 */
	public static Image[] pngImages = new Image[61];
	
	static public int lineHeight;
	public static int pageIndex;
	public static String statusText;
	public static String pageTag;
	public static String[] menuItems;
	public static int selectedItem;
	public static String[] itemLabels;
	public static int carIndex;
	public static int slotB;
	public static int slotC;
	
	private static String[] extraLabels;

	/**
	 * MIDP anchor sums: 20 is TOP|LEFT, 17 is TOP|HCENTER and 3 is HCENTER|VCENTER.
	 */
	private static int anchorTopLeft = 20;
	private static int anchorTopCenter = 17;
	private static int anchorCenter = 3;

	/**
	 * Height of the loading bar outline drawn by drawProgressBar; its clip is one pixel taller so
	 * the bottom edge shows.
	 */
	private static short barHeight = 6;

	public static ResourceLoader resourceLoader = null;
	/**
	 * mapGraphics paints into scrollBuffer. bufferGraphics paints into scrollBufferAlt, which the
	 * scroll methods use as a temporary copy.
	 */
	private static Graphics mapGraphics;
	private static Graphics bufferGraphics;

	private static int iconCount = 4;

	/**
	 * With tileSize 16, viewRangeX is 128 and viewRangeY is 160. tileAt searches twice these
	 * distances around a point, so ±256 and ±320.
	 */
	public static short tileSize = 16;
	/**
	 * Tile id that tileAt returns for any point not covered by a map block.
	 */
	private static short blankTile = 39;
	public static short viewRangeX = (short) (tileSize << 3);
	public static short viewRangeY = (short) (tileSize * 10);

	/**
	 * The tile sheet in pngImages[2] holds 8 tiles per row, so tile id 19 sits at column 3, row 2,
	 * which is source pixel (48, 32).
	 */
	private static short tilesPerRow = 8;

	/**
	 * Each record in objectData and objectRecords is stride shorts long: type or block index at
	 * +0, x at +1 and y at +2.
	 */
	public static short xOffsetIndex = 1;
	public static short yOffsetIndex = 2;
	public static short optionFlag = 0;
	public static short stride = 3;
	/**
	 * The field starts at 80, but the constructor sets it to 64. It sets the object cull margin,
	 * the drawObject clip square and half the search margin in updateVisibleRange.
	 */
	public static short cullMargin = (short) (tileSize * 5);
	/**
	 * Object types below 27 come from LQA 21, types 27 to 51 from LQA 8 (minus 27), and types from
	 * 52 up from LQA 9 (minus 52).
	 */
	private static short firstObjectTile = 27;

	public static short carPosition = 0;
	/**
	 * When 1, the visible range and the tile search are keyed on x; otherwise they are keyed on y.
	 */
	public static short cameraMode = 0;
	/**
	 * objectData holds map blocks used by tileAt, and objectRecords holds the drawable objects.
	 * trackLines has 4 shorts per segment (x1, y1, x2, y2); trackLinesAlt has 5, and the first is
	 * skipped when drawing.
	 */
	public static short[] objectData = null;
	public static short[] objectRecords = null;
	public static short[] trackLines = null;
	public static short[] trackLinesAlt = null;
	/**
	 * Inclusive indexes into objectRecords, set by updateVisibleRange, that bound the loops in
	 * drawGame.
	 */
	public static int firstVisible;
	public static int lastVisible;
	/**
	 * tileMap[b] lists block b's tile ids row by row with row length tileWidths[b].
	 * objectWidths[b] and objectHeights[b] give the block's size in pixels.
	 */
	public static short[][] tileMap = null;
	public static short[] tileWidths = null;
	public static short[] objectWidths = null;
	public static short[] objectHeights = null; 			
	public static short cameraX;
	public static short cameraY;
	/**
	 * Camera offset inside its tile, from 0 to 15. The scroll buffer is drawn shifted left and up
	 * by this amount.
	 */
	public static short subTileX;
	public static short subTileY;
	public static short hudX;
	public static short hudY;
	private static int tilesWide;
	private static int tilesHigh;
	private static Image scrollBuffer;
	public static Image scrollBufferAlt;
	private static short bufferWidth;
	public static short bufferHeight;
	private static short bufferTiles;
	/**
	 * World coordinate of the buffer's top-left tile, which is the camera rounded down to a
	 * multiple of tileSize.
	 */
	public static short tileOriginX;
	public static short tileOriginY;

	/**
	 * Particle positions and alphas made by initParticles. hudRect is the fuel gauge rectangle (x,
	 * y, w, h) set by initLayout.
	 */
	private static int[]randomX, randomY,randomAlpha,hudRect;
	/**
	 * Fuel as a percentage from 0 to 100. It sets the filled height of the gauge in drawGame.
	 */
	public static int fuelLevel;
	private static int fuelColor;
	/**
	 * One triple (x, y, color) per track segment, built by initTrackLayout and drawn by drawGraph.
	 */
	private static int[]graphPoints;
	private static int segmentCount;
	private static int graphX, graphY, graphWidth, graphHeight, clipX, clipY, clipWidth=10, clipHeight=10, slotX;
	/**
	 * Damage level for each of the three slots. Each level picks a three-frame group in LQA 20.
	 */
	public static int boostA, boostB,boostC;
	private static int speedoX, speedoY;
	public static int brakeIconX, brakeIconY, pauseIconX, pauseIconY;
	public static boolean showBrake;
	public static long timerEnd;
	/**
	 * Start heading for each map, indexed by GameState.mapIndex, so it covers maps 0 to 5.
	 */
	public static short[] startAngles = { 90, 0, 0, 90, 0, 90 };
	/**
	 * Star counts shown by drawHeaderMenu for each of the three stat bars, indexed by carIndex
	 * from 0 to 2.
	 */
	private static int[] menuRowA = new int[] { 2, 3, 1 };
	private static int[] menuRowB = new int[] { 2, 1, 3 };
	private static int[] menuRowC = new int[] { 2, 1, 3 };
	public static int listY = 14;
	public static int menuY = 14;
	public static int labelX;
	public static String message;
	/**
	 * Displayed top speed for each vehicle. The speedometer shows speedScale * speed / maxSpeed,
	 * so vehicle 0 at full speed reads 140.
	 */
	private static int[] speedScale = new int[] { 140, 160, 120 };
	public static int trackIndex;
	/**
	 * Toggled every fifth frame while Car.showIndicator is set. It keeps its value between
	 * indicator spells.
	 */
	private static boolean blinkOn = true;
	public static int listTextY;
	public static int listIndex;
	public static int listSpacing;
	public static int listX;
	public static int arrowX;
	public static int arrowUpY;
	public static int arrowWidth;
	public static int arrowHeight;
	public static int arrowDownY;

	/**
	 * Shared by several screens to time blinking. Each screen sets its own on/off pattern from the
	 * counter.
	 */
	public static int blinkCounter = 0;
	public static boolean blinkState = false;

	/**
	 * The screen width (shorter side) here is 128, so hudX is 51 and hudY is 4. cullMargin is set to 64 here
	 * regardless of its field value.
	 */
	public RaceScreens(GameState screens)
	{
		owner = screens;
		// One loader is shared by the whole class; the LQA ids 9 and 11 read their raw bytes
		// through it.
		resourceLoader = new ResourceLoader();
		short minSide = (short) Math.min(128, 146);
		hudX = (short) (minSide * 40 / 100);
		hudY = (short) (minSide / 32);
		cullMargin = 64;
	}

	// type: 0 = LQA animation, 1 = PNG image, 3 = menu texts, 4 = level data
	public static void loadResource(byte resId, byte type)
	{
		new StringBuffer().append("   Load resource res=").append(resId).append(" type=").append(type).toString();

		// type selects the cache: 0 for LQA animations, 1 for PNG images, 3 for menu string sets
		// and 4 for level data. Any other type does nothing.
		switch (type)
		{
			case 0:
				// Setting resId to -1 sends a cached id to the empty case, so loading the same id
				// twice has no effect.
				if (lqaResources[resId] != null)
				{
					new StringBuffer().append("     RES_CACHE: LQA resource number ")
							.append(resId).append(" already loaded").toString();
					resId = -1;
				}

				switch (resId)
				{
					case -1:
						break;
					case 0:
						lqaResources[resId] = new LqaResource("carRed.kma",
								"carRed.png");
						// Cars 0 to 2 share one animation file with different sprite sheets, and
						// colorIndex records which sheet was used.
						Car.colorIndex = 0;
						break;
					case 1:
						lqaResources[resId] = new LqaResource("carRed.kma",
								"carYellow.png");
						Car.colorIndex = 1;
						break;
					case 2:
						lqaResources[resId] = new LqaResource("carRed.kma",
								"carBlue.png");
						Car.colorIndex = 2;
						break;
					case 3:
						lqaResources[resId] = new LqaResource("sombra.kma", "sombra.png");
						break;
					case 8:
						lqaResources[resId] = new LqaResource(
								"obj_comunes.kma", "obj_comunes.png");
						break;
					case 9:
						// Ids 9 and 11 are built from the raw bytes of one file rather than from a
						// kma/png pair.
						lqaResources[resId] = new LqaResource(resourceLoader.readBytes("publico.lqa"));
						break;
					case 10:
						lqaResources[resId] = new LqaResource("efectos.kma", "efectos.png");
						break;
					case 11:
						lqaResources[resId] = new LqaResource(resourceLoader.readBytes("arrows.lqa"));
						break;
					case 18:
						lqaResources[resId] = new LqaResource("321go.kma", "321go.png");
						break;
					case 20:
						lqaResources[resId] = new LqaResource("carDamage.kma",
								"carDamage.png");
						break;
					case 21:
						// The object sheet depends on the terrain. For any terrainType other than
						// 0, 1 or 2, slot 21 stays null.
						if (GameState.terrainType == 0)
						{
							lqaResources[resId] = new LqaResource(
									"obj_nieve.kma", "obj_nieve.png");
						} else
						if (GameState.terrainType == 1)
						{
							lqaResources[resId] = new LqaResource(
									"obj_desierto.kma", "obj_desierto.png");
						} else
						if (GameState.terrainType == 2)
						{
							lqaResources[resId] = new LqaResource(
									"obj_bosque.kma", "obj_bosque.png");
						}
						break;
					default:
						new StringBuffer().append("ERRROR: Can't load LQA resource number ")
								.append(resId).toString();
						break;
				}
				break;

			case 1:

				// Same cache rule as for LQA resources. Type 3 below has no such check and
				// rebuilds its arrays on every call.
				if (pngImages[resId] != null)
				{
					new StringBuffer().append("      RES_CACHE: PNG resource number ")
							.append(resId).append(" already loaded").toString();
					resId = -1;
				}

				switch (resId)
				{
					case -1:
						break;
	                case 0:
	                	pngImages[resId] = ResourceLoader.loadImage("splash.png");
	                    break;
	                case 1:
	                	pngImages[resId] = ResourceLoader.loadImage("cover.png");
	                    break;
					case 2:

						// Picks the tile sheet that drawTile copies from, chosen by terrain.
						if (GameState.terrainType == 0) {
							pngImages[resId] = ResourceLoader.loadImage("mockup0.png");
	                        break;
	                    }
						else {
	                        if (GameState.terrainType == 1) {
	                        	pngImages[resId] = ResourceLoader.loadImage("mockup1.png");
	                            break;
	                        }
	                        else {
	                            if (GameState.terrainType == 2) {
	                            	pngImages[resId] = ResourceLoader.loadImage("mockup2.png");
	                                break;

	                            }
	                        }
	                    }
	                    break;
					case 3:
						pngImages[resId] = ResourceLoader.loadImage("menu_bg.png");
						break;
	                case 16:
	                	pngImages[resId] = ResourceLoader.loadImage("selectCarRed.png");
	                    break;
	                case 17:
	                	pngImages[resId] = ResourceLoader.loadImage("selectCarYellow.png");
	                    break;
	                case 18:
	                	pngImages[resId] = ResourceLoader.loadImage("selectCarBlue.png");
	                    break;
					case 19:
						// Night overlay with every visible pixel made 50 alpha steps more
						// transparent by tintImage.
						pngImages[resId] = tintImage(ResourceLoader.loadImage("night.png"), -50);
						break;
					case 20:
						// A blank screen-sized mutable image.
						pngImages[resId] = Image.createImage(128, 146);
						pngImages[resId].getGraphics();
						break;
					case 21:
						pngImages[resId] = ResourceLoader.loadImage("flag_final.png");
						break;
					case 22:
						// Loads six track images into slots 22 to 27. Only slot 22 is checked by
						// the cache test.
						for (int cu = 0; cu < 6; cu++)
						{
							pngImages[resId + cu] = ResourceLoader.loadImage("circuito" + cu + ".png");
						}
						break;
					case 39:
						pngImages[resId] = ResourceLoader.loadImage("iconSelection.png");
						break;
					case 40:
						pngImages[resId] = ResourceLoader.loadImage("iconBack.png");
						break;
					case 41:
						pngImages[resId] = ResourceLoader.loadImage("iconSelect.png");
						break;
					case 42:
						pngImages[resId] = ResourceLoader.loadImage("iconPause.png");
						break;
					case 43:
						pngImages[resId] = ResourceLoader.loadImage("iconNext.png");
						break;
					case 44:
						pngImages[resId] = ResourceLoader.loadImage("menuButton.png");
						break;
					case 45:
						pngImages[resId] = ResourceLoader.loadImage("tittle.png");
						break;
					case 46:
						pngImages[resId] = ResourceLoader.loadImage("speedometer.png");
						// The size is kept so initLayout can place the gauge and drawGame can
						// place the speed text.
						speedoWidth = pngImages[resId].getWidth();
						speedoHeight = pngImages[resId].getHeight();
						break;
					case 47:
						pngImages[resId] = ResourceLoader.loadImage("cupChampionship.png");
						break;
					case 48:
						pngImages[resId] = ResourceLoader.loadImage("cupGold.png");
						break;
					case 49:
						pngImages[resId] = ResourceLoader.loadImage("cupSilver.png");
						break;
					case 50:
						pngImages[resId] = ResourceLoader.loadImage("cupBronze.png");
						break;
					case 51:
						pngImages[resId] = ResourceLoader.loadImage("brake.png");
						break;
					case 52:
						pngImages[resId] = ResourceLoader.loadImage("fuel_empty.png");
	                    break;
					case 53:
						pngImages[resId] = ResourceLoader.loadImage("carBroken.png");
						break;
					case 54:
						pngImages[resId] = ResourceLoader.loadImage("fuel_inside.png");
						break;
					case 55:
						pngImages[resId] = ResourceLoader.loadImage("fuel_outside.png");
						break;
					case 56:
						pngImages[resId] = ResourceLoader.loadImage("fuel_lines.png");
						break;
					case 57:
						pngImages[resId] = ResourceLoader.loadImage("iconLeft.png");
						break;
					case 58:
						pngImages[resId] = ResourceLoader.loadImage("wrong_way.png");
						break;
					case 59:
						pngImages[resId] = ResourceLoader.loadImage("arrowUp.png");
						// Centers the up arrow horizontally and places it just below the dialog
						// title line. It uses lineHeight as it stands at load time.
						arrowWidth = pngImages[resId].getWidth();
						arrowHeight = pngImages[resId].getHeight();
						arrowX = (128 - arrowWidth) / 2;
						arrowUpY = lineHeight + 3;
						break;
					case 60:
						pngImages[resId] = ResourceLoader.loadImage("arrowDown.png");
						break;
	                default:
	                    new StringBuffer().append("ERRROR: Can't load PNG resource number ")
	                    		.append(resId).toString();
                    	break;
				}
                break;
			case 3:
				// Type 3 builds the string arrays that the menu screens draw. Several cases also
				// reset the selection so a new menu starts on its first item.
				switch (resId)
				{
					case -1:
						break;
					case 0:
						menuItems = new String[]
								{
										GameState.texts[4],
										GameState.texts[36],
										GameState.texts[8],
										GameState.texts[9],
										GameState.texts[10]
								};
						break;
					case 1:
						menuItems = new String[]
								{
										GameState.texts[6],
										GameState.texts[44]
								};
						break;
					case 2:
						trackIndex = 0;
						menuItems = new String[]
								{
										GameState.texts[60]
								};
						itemLabels = new String[]
								{
										GameState.texts[61],
										GameState.texts[62],
										GameState.texts[63]
								};
						break;
					case 4:
						selectedItem = 0;
						carIndex = 0;
						menuItems = new String[]
								{
										GameState.texts[40]
								};
						itemLabels = new String[]
								{
										GameState.texts[41],
										GameState.texts[42],
										GameState.texts[43]
								};
						break;
					case 5:
						selectedItem = 0;
						carIndex = 0;
						slotB = 0;
						slotC = 0;
						menuItems = new String[]
								{
										GameState.texts[44]
								};
						itemLabels = new String[6];
						// Six labels taken from texts 18 to 23.
						for (int i = 0; i < itemLabels.length; i++)
						{
							itemLabels[i] = GameState.texts[i + 18];
						}
						break;
					case 6:
						selectedItem = 0;
						menuItems = new String[]
								{
										GameState.texts[11],
										GameState.texts[52],
										GameState.texts[53]
								};
						break;
					case 7:
						menuItems = new String[]
								{
										GameState.texts[55],
										GameState.texts[56]
								};
						break;
					case 8:
						selectedItem = 0;
						carIndex = 0;
						menuItems = new String[]
								{
										GameState.texts[60]
								};
						// The first three labels are fixed. Each font flag adds one more label:
						// with both flags, texts 79 and 80 land at indexes 3 and 4; with only
						// narrowFont, texts 80 goes to index 3. The array length comes from
						// GameState.labelCount.
						itemLabels = new String[GameState.labelCount];
						itemLabels[0] = GameState.texts[61];
						itemLabels[1] = GameState.texts[62];
						itemLabels[2] = GameState.texts[63];

						int level = 3;
						if (TextRenderer.wideFont)
						{
							itemLabels[3] = GameState.texts[79];
							level++;
						}
						if (TextRenderer.narrowFont)
						{
							itemLabels[level] = GameState.texts[80];
						}
						break;
					case 9:
						menuItems = new String[]
								{
										GameState.texts[38],
										GameState.texts[39]
								};
						// Preselects the item that matches the current flag: item 0 when it is on,
						// item 1 when it is off.
						if (GameState.optionFlagOn)
						{
							selectedItem = 0;
						} else
						{
							selectedItem = 1;
						}
						break;
					case 20:
						// With playerCount 0 the menu has only its first entry.
						if (GameState.playerCount == 0)
						{
							menuItems = new String[]
									{
											GameState.texts[12]
									};
						} else
						{
							menuItems = new String[]
									{
											GameState.texts[12],
											GameState.texts[11]
									};
						}
						break;
					case 21:
						selectedItem = 0;
						carIndex = 1;
						slotB = 2;
						slotC = 3;
						menuItems = new String[]
								{
										GameState.texts[44]
								};
						// Fifteen labels from texts 18 to 32, and a second array with the first
						// six of them.
						itemLabels = new String[15];
						for (int i = 0; i < itemLabels.length; i++)
						{
							itemLabels[i] = GameState.texts[i + 18];
						}
						extraLabels = new String[6];
						for (int i = 0; i < 6; i++)
						{
							extraLabels[i] = GameState.texts[i + 18];
						}
						break;
					default:
						new StringBuffer().append("ERRROR: Can't load SSF resource number ")
								.append(resId).toString();
						break;
				}
				break;

			case 4:

				// Id 0 loads the level file for the current map, so mapIndex 2 reads "mapa2.lev",
				// and makes particles for game types 2 and 3. Id 1 hands control back to the
				// owner.
				switch (resId)
				{
					case 0:
						GameState.loadMap("mapa" + GameState.mapIndex + ".lev");
						if (GameState.gameType == 2 || GameState.gameType == 3) {
							initParticles();
						}
						break;
					case 1:
						owner.refresh();
						break;
				}
				break;
		}
	}

	private static void initParticles()
	{

		// Makes twenty particles at random points on the 128x146 screen. Math.abs keeps positions
		// and alphas non-negative whatever sign randomInt returns.
		randomX = new int[20];
		randomY = new int[20];
		randomAlpha = new int[20];

		for (int i = 0; i < 20; i++)
		{

			randomX[i] = Math.abs(GameState.randomInt(128));
			randomY[i] = Math.abs(GameState.randomInt(146));

			if (GameState.gameType == 2)
			{
				// Game type 2 gets alphas of 80 plus a random amount, and type 3 gets fully opaque
				// particles. For other game types, alpha stays 0.
				randomAlpha[i] = Math.abs(GameState.randomInt(155)) + 80;
			} else
			if (GameState.gameType == 3)
			{
				randomAlpha[i] = 255;
			}
		}
	}

	public static void unloadResource(byte resId, byte type)
	{

		// Unloading only drops references. A later loadResource call with the same id loads the
		// resource again because the slot is null.
		switch (type)
		{
			case 1:
				pngImages[resId] = null;
				break;
			case 0:
				lqaResources[resId] = null;
				break;
			case 3:
				break;
			case 4:
				// Id 0 drops the object and track arrays. Id 1 drops the tile data along with the
				// map arrays held by GameState.
				switch (resId)
				{
					case 0:
						objectData = null;
						objectRecords = null;
						trackLines = null;
						trackLinesAlt = null;
						break;
					case 1:
						tileMap = null;
						tileWidths = null;
						objectWidths = null;
						objectHeights = null;
						GameState.mapData = null;
						GameState.mapWidths = null;
						GameState.mapName = null;
						break;
				}
			default:
				break;
		}
	}

	public static void drawGame(Graphics g)
	{
		// Clears the whole screen to black before anything else is painted.
		setDefaultClip(g);
		g.setColor(0x00000000);
		g.fillRect(0, 0, 128, 146);
		setDefaultClip(g);
		// The buffer's origin is the camera rounded down to a tile, so drawing it shifted by the
		// sub-tile offset lines the world up with the screen. For cameraX 37, subTileX is 5, and
		// buffer column 0 (world x 32) lands at screen x -5.
		g.drawImage(scrollBuffer, -subTileX, -subTileY, anchorTopLeft);

		boolean playerDrawn = false;
		int i;
		// In this mode, objects are split at the car's line, Car.cullY >> 10. Objects above it are
		// drawn first, then the car, then the rest, so nearer objects cover the car.
		if (cameraMode == 1)
		{
			// objects behind the car, then the car, then objects in front of it
			for (i = firstVisible; i <= lastVisible; i += stride)
			{

				int y = objectRecords[i + yOffsetIndex];

				// Takes objects from one margin above the camera down to the car's line.
				if (y > cameraY - cullMargin && y < Car.cullY >> 10)
				{

					drawObject(g, objectRecords[i],
							objectRecords[i + xOffsetIndex] - cameraX,
							objectRecords[i + yOffsetIndex] - cameraY);
				}
			}

			GameState.playerCar.draw(g);
			playerDrawn = true;

			for (i = firstVisible; i <= lastVisible; i += stride)
			{

				int y = objectRecords[i + yOffsetIndex];

				// Takes objects from the car's line down to one margin below the screen bottom.
				// With the first loop, this covers each y in the window exactly once.
				if (y >= Car.cullY >> 10 && y < cameraY + 146 + cullMargin)
				{
					drawObject(g, objectRecords[i],
							objectRecords[i + xOffsetIndex] - cameraX,
							objectRecords[i + yOffsetIndex] - cameraY);
				}
			}
		} else
		{
			// object types 15, 17, 18 and 20 lie flat and are always drawn first
			for (i = firstVisible; i <= lastVisible; i += stride)
			{
				int x = objectRecords[i + xOffsetIndex];
				int type = objectRecords[i];

				// Keeps objects within cullMargin of the screen horizontally. With cameraX 100 and
				// margin 64, x must lie strictly between 36 and 292.
				if (x > cameraX - cullMargin && x < cameraX + 128 + cullMargin)
				{
					if (type == 15 || type == 17 || type == 18
							|| type == 20)
					{
						drawObject(g, objectRecords[i],
								objectRecords[i + xOffsetIndex] - cameraX,
								objectRecords[i + yOffsetIndex] - cameraY);
					}
				}
			}

			for (i = firstVisible; i <= lastVisible; i += stride)
			{
				int x = objectRecords[i + xOffsetIndex];
				int type = objectRecords[i];

				if (x > cameraX - cullMargin && x < cameraX + 128 + cullMargin)
				{
					if (type != 15
							&& type != 17
							&& type != 18
							&& type != 20)
					{

						// The car is painted just before the first upright object below its line.
						// Painting follows record order, so the overlap is right only where the
						// records run in ascending y.
						if (Car.cullY >> 10 < objectRecords[i + yOffsetIndex]
							&& !playerDrawn)
						{
							GameState.playerCar.draw(g);
							playerDrawn = true;
						}
						drawObject(g, objectRecords[i],
								objectRecords[i + xOffsetIndex] - cameraX,
								objectRecords[i + yOffsetIndex] - cameraY);
					}
				}
			}
		}

		// Covers the case where no upright object below the car was found, so the car is still
		// drawn exactly once.
		if (!playerDrawn)
		{
			GameState.playerCar.draw(g);
		}

		// Debug overlay of the track segments. The extra tileSize offset is part of how these
		// coordinates are mapped to the screen.
		if (GameState.showTrackLines)
		{
			setDefaultClip(g);
			g.setColor(0x00ffffff);

			for (i = 0; i < trackLines.length; i += 4)
			{
				g.drawLine(trackLines[i] - (cameraX + tileSize),
						trackLines[i + 1] - (cameraY + tileSize),
						trackLines[i + 2] - (cameraX + tileSize),
						trackLines[i + 3] - (cameraY + tileSize));
			}
		}

		if (GameState.showTrackLines)
		{
			setDefaultClip(g);
			g.setColor(0x00ffff00);

			// Entries are five shorts long. Only the last four, the segment's end points, are
			// drawn.
			for (i = 0; i < trackLinesAlt.length; i += 5)
			{
				g.drawLine(
						trackLinesAlt[i + 1] - (cameraX + tileSize),
						trackLinesAlt[i + 2] - (cameraY + tileSize),
						trackLinesAlt[i + 3] - (cameraX + tileSize),
						trackLinesAlt[i + 4] - (cameraY + tileSize));
			}
		}

		//SPEEDOMETER
		if (GameState.screenId != 20)
		{
			// The speedometer group is skipped on screen 20.
			g.setClip(0, 0, 128, 146);

			// The image is anchored bottom-center at (speedoX, 146), so its bottom edge sits on
			// the screen's bottom. The speed number is placed at its right edge, level with its
			// top.
			g.drawImage(pngImages[46], speedoX, speedoY,
					Graphics.HCENTER + Graphics.BOTTOM);
			int centerX = speedoX + (speedoWidth / 2);
			TextRenderer.drawText(g, 1,
					"" + (speedScale[GameState.vehicleIndex] * Car.speed
							/ Car.maxSpeeds[GameState.vehicleIndex]),
					centerX, speedoY - speedoHeight, anchorTopLeft, -1);

			// Needle for speedometer:
			int startX = speedoX;
			int startY = speedoY - 3;
			int angle = 180;
			int length = 13;

			// At rest the needle points left at 180 degrees and sweeps clockwise up to 170
			// degrees. At half of max speed the angle is 95; at full speed it is 10.
			angle -= Car.speed > 0 ? 170 * Car.speed / Car.maxSpeeds[GameState.vehicleIndex]
					:0;
			// The >> 10 undoes Trig's fixed-point scale. Sine is negated because screen y grows
			// downward. At 180 degrees the end point is 13 px left of the pivot.
			int endX = startX + ((length * Trig.cos(angle)) >> 10);
			int endY = startY + ((length * -Trig.sin(angle)) >> 10);

			// Clips to a 26x15 box around the pivot, so the needle shows above the pivot and at
			// most 2 px below it.
			g.setClip(startX - length, startY - length, 2 * length, length + 2);
			g.setColor((0x00FFFFFF));
			// needle drawn three pixels wide
			g.drawLine(startX - 1, startY, endX - 1, endY);
			g.setColor((0x00FFFFFF));
			g.drawLine(startX + 1, startY, endX + 1, endY);
			g.setColor((0x00FF0000));
			g.drawLine(startX, startY, endX, endY);
		}
		g.setClip(0, 0,
				128, 146);
		TextRenderer.drawText(g, 1,
				formatTime(GameState.raceTime), 76, 2, anchorTopLeft, -1);

		// Plays the countdown animation only while elapsed time is inside the segment window. The
		// frame time is measured from segmentStart.
		if (GameState.elapsedTime < GameState.segmentStart
				+ GameState.segmentLength)
		{
			lqaResources[18].drawFrame(g, 0,
					GameState.elapsedTime - GameState.segmentStart, 64, 73, false, 0);
		}

		// fuel gauge
		g.setClip(hudRect[0], hudRect[1], hudRect[2], hudRect[3]);
		g.setColor(0);
		g.fillRect(hudRect[0], hudRect[1], hudRect[2], hudRect[3]);
		// The fill height is a percentage of the inner height. With height 14 and fuel at 50, fill
		// is 6 px, drawn upward from the bottom inside a 1 px border.
		int fill = fuelLevel * (hudRect[3] - 2) / 100;
		g.setColor(fuelColor);

		g.fillRect(hudRect[0] + 1, hudRect[1] + 1
				+ (hudRect[3] - 2) - fill, hudRect[2] - 2, fill);
		g.setClip(0, 0, 128, 146);
		// The first letter of texts[59] is drawn as the gauge label at the screen's left edge.
		TextRenderer.drawText(g, 1, GameState.texts[59].substring(0, 1), 1, 2,
				20, -1);

		if (Car.showIndicator)
		{
			if (GameState.frameCounter % 5 == 0)
			{
				blinkOn = !blinkOn;
			}
			if (blinkOn)
			{
				g.drawImage(pngImages[58], 64, 102,
						Graphics.HCENTER + Graphics.VCENTER);
			}
		}
		drawGraph(g);
		// Clips to the damage icon area set by initHud before the three slot frames are drawn.
		g.setClip(clipX, clipY, clipWidth, clipHeight);
		// Each damage frame group has three frames, one per slot. Frame boost*3 + k picks that
		// damage level's image for slot k.
		lqaResources[20].drawFrameAt(g, boostC * 3, slotX, clipY);
		lqaResources[20].drawFrameAt(g, boostB * 3 + 1, slotX, clipY);
		lqaResources[20].drawFrameAt(g, boostA * 3 + 2, slotX, clipY);
		g.setClip(0, 0, 128, 146);
		new StringBuffer().append(GameState.texts[48]).append(" ").toString();

		// The lap counter is hidden only on screen 20 once the race is over; the total is fixed at
		// 10 laps.
		if (GameState.screenId != 20 || !GameState.raceOver)
		{
			TextRenderer.drawText(g, 1,
				"" + GameState.currentLap + "/" + 10, 84, 11, anchorTopLeft, -1);
		}

		if (GameState.screenId != 20)
		{
			g.setClip(0, 0, 128, 146);
			// With keys, the pause icon goes in the OK corner. With touch, the pause and brake
			// icons go where initLayout placed them.
			if (!GameState.touchMode)
			{
				drawOkButton(g, pngImages[42]);
			} else
			{
				g.drawImage(pngImages[42], pauseIconX, pauseIconY, Graphics.LEFT + Graphics.TOP);
				if (showBrake)
				{
					g.drawImage(pngImages[51], brakeIconX, brakeIconY, Graphics.LEFT + Graphics.TOP);
				}
			}
		}
	}

	// time is counted in ticks of 1/20 s
	public static String formatTime(int ticks)
	{
		boolean negative = false;
		if (ticks < 0)
		{
			negative = true;
			ticks = Math.abs(ticks);
		}

		// Example: 1234 ticks is 61 s, so m is 1, s is 1 and cs is 14 * 5 = 70. That gives
		// "01:01:70", returned as "1:01:70". Hundredths come in steps of 5, so cs is never above
		// 95.
		int s = (ticks / 20) % 60;
		int m = (ticks / 20) / 60;
		int cs = (ticks % 20) * 5;

		String min;
		String sec;
		String cen;

		if (m < 10)
		{
			min = "0" + m;
		} else
		{
			min = "" + m;
		}

		if (s < 10)
		{
			sec = "0" + s;
		} else
		{
			sec = "" + s;
		}

		if (cs < 10)
		{
			cen = "0" + cs;
		} else
		{
			cen = "" + cs;
		}

		String sMin = "" + min;
		String sSec = "" + sec;
		String sCS = "" + cen;

		String mark = "";
		// A negative input is formatted from its absolute value with the sign added in front, so
		// -25 ticks gives "-0:01:25".
		if (negative)
		{
			mark = "-";
		}

		String timeStr = sMin + ":" + sSec + ":" + sCS;
		// This drops the leading minute digit and keeps the sign.
		String acTimeStr = mark.concat(timeStr.substring(1, timeStr.length()));
		return acTimeStr;
	}

	public static void drawTitle(Graphics g)
	{
		drawBackground(g);
		drawPopup(g, GameState.texts[45]);
	}

	public static void drawInfoScreen(Graphics g)
	{
		drawBackground(g);
		drawPopup(g, GameState.texts[13]);
	}

	public static void drawSplash(Graphics g)
	{
		clearDialog(g);
		drawPopup(g, GameState.texts[0]);
	}

	public static void drawNotice(Graphics g)
	{
		drawBackground(g);
		drawPopup(g, GameState.texts[37]);
	}

	public static void initBuffers()
	{
		// 128/16 + 2 gives 10 columns and 146/16 + 2 gives 11 rows, so both buffers are 160x176
		// and hold 110 tiles. Tile data and pngImages[2] must already be loaded because
		// redrawBuffer reads both.
		tilesWide = 128 / tileSize + 2;
		tilesHigh = 146 / tileSize + 2;
		bufferWidth = (short) (tilesWide * tileSize);
		bufferHeight = (short) (tilesHigh * tileSize);
		bufferTiles = (short) (tilesWide * tilesHigh);

		scrollBuffer = Image.createImage(bufferWidth, bufferHeight);
		mapGraphics = scrollBuffer.getGraphics();

		scrollBufferAlt = Image.createImage(bufferWidth, bufferHeight);
		bufferGraphics = scrollBufferAlt.getGraphics();

		redrawBuffer();
	}

	private static void drawTile(Graphics g, short tileId, int x, int y)
	{

		// Clips to the destination cell and draws the whole sheet shifted so that only the wanted
		// tile falls inside the clip.
		int srcCol = tileId % tilesPerRow;
		int srcRow = tileId / tilesPerRow;
		int srcX = srcCol * tileSize;
		int srcY = srcRow * tileSize;
		g.setClip(x, y, tileSize, tileSize);
		g.drawImage(pngImages[2], x - srcX, y - srcY, anchorTopLeft);
	}

	private static void drawObject(Graphics g, short type, int x, int y)
	{
		// The clip is a cullMargin square (64x64) at the object's top-left, so sprite pixels
		// farther than that from (x, y) are not drawn. A type of -1 marks an empty record.
		g.setClip(x, y, cullMargin, cullMargin);

		if (type == -1)
		{
			return;
		}

		if (type < firstObjectTile)
		{
			lqaResources[21].drawFrame(g, type,
					GameState.elapsedTime, x, y,
					true, 0);
		} else if (type < 52)
		{
			lqaResources[8].drawFrame(g, type - firstObjectTile,
					GameState.elapsedTime, x, y,
					true, 0);
		} else
		{
			lqaResources[9].drawFrame(g, type - 52,
					GameState.elapsedTime, x, y,
					true, 0);
		}
	}

	/**
	 * Uses the same three-way split by type as drawObject and returns the frame offset from the
	 * matching animation.
	 */
	public static int objectFrame(short rawIndex)
	{
		if (rawIndex < firstObjectTile)
		{
			return lqaResources[21].frameOffset(rawIndex, 0);
		}

		if (rawIndex < 52)
		{
			return lqaResources[8].frameOffset(rawIndex
					- firstObjectTile, 0);
		}

		return lqaResources[9].frameOffset(rawIndex - 52, 0);
	}

	/**
	 * Returns the sum of the frame's width and height, not either one alone, for the same three
	 * type ranges.
	 */
	public static int objectExtent(short rawIndex)
	{
		if (rawIndex < firstObjectTile)
		{
			return lqaResources[21].frameWidth(rawIndex)
					+ lqaResources[21].frameHeight(rawIndex);
		}

		if (rawIndex < 52)
		{
			return lqaResources[8].frameWidth(rawIndex
					- firstObjectTile)
					+ lqaResources[8].frameHeight(rawIndex
							- firstObjectTile);
		}

		return lqaResources[9].frameWidth(rawIndex - 52)
				+ lqaResources[9].frameHeight(rawIndex - 52);
	}

	public static void redrawBuffer()
	{
		// Splits the camera into a tile-aligned origin and a sub-tile offset. For cameraY 50,
		// subTileY is 2 and tileOriginY is 48.
		subTileX = (short) (cameraX % tileSize);
		subTileY = (short) (cameraY % tileSize);
		tileOriginX = (short) (cameraX - subTileX);
		tileOriginY = (short) (cameraY - subTileY);
		short t = 0;

		// Repaints every cell from the map, one tileAt lookup per cell, so it costs 110 searches.
		// The scroll methods repaint just one row or column.
		while (t < bufferTiles)
		{
			int col = t % tilesWide;
			int row = t / tilesWide;
			int dstX = col * tileSize;
			int dstY = row * tileSize;
			int srcX = tileOriginX + dstX;
			int srcY = tileOriginY + dstY;
			short tileId = tileAt(srcX, srcY);
			drawTile(mapGraphics, tileId, dstX, dstY);
			t = (short) (t + 1);
		}
	}

	public static void scrollRight()
	{
		// A Graphics object cannot draw its own image, so the buffer is copied to the spare image
		// first and then drawn back one tile to the left.
		bufferGraphics.drawImage(scrollBuffer, 0, 0, 0);
		// The clip leaves the last column free for new tiles. tileOriginX is not changed here, so
		// the new column is read one full buffer width past the current origin.
		mapGraphics.setClip(0, 0, bufferWidth - tileSize, bufferHeight);
		mapGraphics.drawImage(scrollBufferAlt, -tileSize, 0, anchorTopLeft);

		int srcX = tileOriginX + bufferWidth;
		int dstX = bufferWidth - tileSize;

		for (int row = 0; row < tilesHigh; row++)
		{
			int dstY = row * tileSize;
			int srcY = tileOriginY + dstY;
			short tileId = tileAt(srcX, srcY);
			drawTile(mapGraphics, tileId, dstX, dstY);
		}
	}

	public static void scrollLeft()
	{
		// Same copy step as scrollRight, but the image shifts one tile right and column 0 is
		// filled from one tile left of the origin.
		bufferGraphics.drawImage(scrollBuffer, 0, 0, 0);
		mapGraphics.setClip(tileSize, 0, bufferWidth - tileSize, bufferHeight);
		mapGraphics.drawImage(scrollBufferAlt, tileSize, 0, anchorTopLeft);

		int srcX = tileOriginX - tileSize;
		int dstX = 0;

		for (int row = 0; row < tilesHigh; row++)
		{
			int dstY = row * tileSize;
			int srcY = tileOriginY + dstY;
			short tileId = tileAt(srcX, srcY);
			drawTile(mapGraphics, tileId, dstX, dstY);
		}
	}

	public static void scrollUp()
	{
		// The image shifts one tile down and row 0 is filled from the map row just above the
		// origin.
		bufferGraphics.drawImage(scrollBuffer, 0, 0, 0);
		mapGraphics.setClip(0, tileSize, bufferWidth, bufferHeight - tileSize);
		mapGraphics.drawImage(scrollBufferAlt, 0, tileSize, anchorTopLeft);

		int srcY = tileOriginY - tileSize;
		int dstY = 0;

		for (int col = 0; col < tilesWide; col++)
		{
			int dstX = col * tileSize;
			int srcX = tileOriginX + dstX;
			short tileId = tileAt(srcX, srcY);
			drawTile(mapGraphics, tileId, dstX, dstY);
		}
	}

	public static void scrollDown()
	{
		// The image shifts one tile up and the last row is filled from one buffer height below the
		// origin.
		bufferGraphics.drawImage(scrollBuffer, 0, 0, 0);
		mapGraphics.setClip(0, 0, bufferWidth, bufferHeight - tileSize);
		mapGraphics.drawImage(scrollBufferAlt, 0, -tileSize, anchorTopLeft);

		int srcY = tileOriginY + bufferHeight;
		int dstY = bufferHeight - tileSize;

		for (int col = 0; col < tilesWide; col++)
		{
			int dstX = col * tileSize;
			int srcX = tileOriginX + dstX;
			short tileId = tileAt(srcX, srcY);
			drawTile(mapGraphics, tileId, dstX, dstY);
		}
	}

	public static void updateVisibleRange()
	{
		// Searches a window of twice cullMargin around the screen, on x in mode 1 and on y
		// otherwise. With cameraY 300 and margin 64, the y window runs from 172 to 574.
		if (cameraMode == 1)
		{
			firstVisible = GameState.findIndex(objectRecords, xOffsetIndex, stride, cameraX - (cullMargin << 1));
			lastVisible = GameState.findIndex(objectRecords, xOffsetIndex, stride, cameraX + 128 + (cullMargin << 1));
		} else
		{
			firstVisible = GameState.findIndex(objectRecords, yOffsetIndex, stride, cameraY - (cullMargin << 1));
			lastVisible = GameState.findIndex(objectRecords, yOffsetIndex, stride, cameraY + 146 + (cullMargin << 1));
		}
	}

	// finds the map block covering the world point and returns its tile there
	private static short tileAt(int worldX, int worldY)
	{
		
		short top;
		short sx = 0;
		short sy = 0;
		int i;
		if (cameraMode == 1)
		{

			// Narrows the block search to records within 2 * viewRangeX of the point, then tests
			// each block's rectangle.
			int startX = GameState.findIndex(objectData, xOffsetIndex,
					stride, worldX - (viewRangeX << 1));

			int endX = GameState.findIndex(objectData, xOffsetIndex,
					stride, worldX + (viewRangeX << 1));

			top = 0;

			for (i = startX; i <= endX; i += stride)
			{

				// The loop adds stride once more after a match before this check stops it, so i
				// ends one record past the block that matched.
				if (top != 0)
				{
					break;
				}

				short rawIndex = objectData[i];
				sx = objectData[i + xOffsetIndex];
				sy = objectData[i + yOffsetIndex];

				short extentW = objectWidths[rawIndex];
				short extentH = objectHeights[rawIndex];

				// The rectangle includes its left and top edges and excludes its right and bottom
				// edges. sx and sy keep the matching block's position because the loop stops right
				// after it.
				if (sx <= worldX && sx + extentW > worldX && sy <= worldY
						&& sy + extentH > worldY)
				{
					top = 1;
				}
			}
		} else
		{

			int startY = GameState.findIndex(objectData, yOffsetIndex,
					stride, worldY - (viewRangeY << 1));

			int endY = GameState.findIndex(objectData, yOffsetIndex,
					stride, worldY + (viewRangeY << 1));

			top = 0;

			for (i = startY; i <= endY; i += stride)
			{

				if (top != 0)
				{
					break;
				}

				short idx = objectData[i];
				sx = objectData[i + xOffsetIndex];
				sy = objectData[i + yOffsetIndex];

				short extentW = objectWidths[idx];
				short extentH = objectHeights[idx];

				if (sx <= worldX && sx + extentW > worldX && sy <= worldY
						&& sy + extentH > worldY)
				{
					top = 1;
				}
			}
		}

		// If the search window is empty or no block covers the point, blankTile is returned.
		if (top != 0)
		{
			// Steps back to the matching record.
			i -= stride;

			short idx = objectData[i];
			// Converts the offset inside the block into a tile index. A block at (64, 32) with a
			// row length of 5 maps point (100, 70) to column 2, row 2, which is index 12.
			int tileCol = (worldX - sx) / tileSize;
			int tilePitch = tileWidths[idx];
			int tileRow = (worldY - sy) / tileSize;
			short tileId = tileMap[idx][tileCol + tilePitch * tileRow];
			return tileId;
		}
		return blankTile;
	}

	public static boolean rectsOverlap(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2)
	{
		// Strict comparisons, so rectangles that only share an edge do not overlap. (0, 0, 10, 10)
		// and (10, 0, 5, 5) give false.
		return y1 + h1 > y2 && y1 < y2 + h2 && x1 < x2 + w2 && x1 + w1 > x2;
	}

	public static void drawSelectMenu(Graphics g)
	{
		pngImages[44].getWidth();
		pngImages[39].getWidth();
		int lineOffset = TextRenderer.fontHeight(2) / 2;
		drawBackground(g);

		// Screens 31 and 33 show the message line one row above the list.
		if (GameState.screenId == 31 || GameState.screenId == 33)
		{
			g.setClip(0, 0, 128, 146);
			TextRenderer.drawText(g, 0, message, 64, menuY - lineHeight,
					anchorTopCenter, -1);

		}

		for (int i = 0; i < menuItems.length; i++)
		{
			// Rows are lineHeight apart starting at menuY, with each center pushed down by half a
			// font-2 line.
			int rowY = menuY + i * lineHeight + lineOffset;

			g.setClip(0, 0, 128,
					146);
			String text = menuItems[i];

			if (GameState.difficulty == 4)
			{
				// At difficulty 4, items are cut to 15 characters.
				if (text.length() > 15)
				{
					text = text.substring(0, 15);
				}
			}

			// The selected row gets the button image behind it and font 3; other rows use font 2.
			if (i == selectedItem)
			{
				g.drawImage(pngImages[44], 64, rowY, anchorCenter);
				TextRenderer.drawText(g, 3, text, 64, rowY, anchorCenter, -1);
			} else
			{
				TextRenderer.drawText(g, 2, text, 64, rowY, anchorCenter, -1);
			}
		}

		g.setClip(0, 0, 128, 146);
		// The back icon is hidden in touch mode and on screen 31. The OK icon is hidden on screen
		// 5.
		if (!GameState.touchMode && GameState.screenId != 31)
		{
			drawBackButton(g, pngImages[41]);
		}
		if (GameState.screenId != 5)
		{
			drawOkButton(g, pngImages[40]);
		}
	}

	public static void drawBlinkPrompt(Graphics g)
	{
		String message2;

		if (GameState.bonusReady)
		{
			if (blinkState)
			{
				message2 = GameState.texts[74];
			} else
			{
				message2 = "";
			}

			// The flag flips whenever the counter is a multiple of 4, so the bonus text shows for
			// four calls and hides for four.
			if (blinkCounter % 4 == 0)
			{
				blinkState = !blinkState;
			}

			blinkCounter++;
		} else
		{
			message2 = GameState.texts[75];
		}
		drawBackground(g);
		drawTitledHeader(g, GameState.texts[73], message2);

		g.setClip(0, 0, 128, 146);
		if (GameState.bonusReady)
		{
			g.drawImage(pngImages[47], 64, 73, Graphics.HCENTER + Graphics.VCENTER);
		} else
		{
			TextRenderer.drawText(g, 1,
					GameState.texts[76] + " " + String.valueOf(GameState.playerPlace), 64, 73,
					anchorTopCenter, -1);

		}
		drawBackButton(g, pngImages[43]);

	}

	public static void drawRankingTable(Graphics g)
	{
		String positionLabel = GameState.texts[48];
		String nameLabel = GameState.texts[46];
		String timeLabel = GameState.texts[47];
		String pointsLabel = GameState.texts[49];
		String s1 = positionLabel;
		String s2 = nameLabel;
		String s3 = timeLabel;
		String s4 = pointsLabel;

		// Column headers are cut to fit the fixed columns at x 11, 23 and 75.
		if (positionLabel.length() > 2)
		{
			s1 = positionLabel.substring(0, 2);
		}
		if (nameLabel.length() > 6)
		{
			s2 = nameLabel.substring(0, 6);
		}
		if (timeLabel.length() > 4)
		{
			s3 = timeLabel.substring(0, 4);
		}
		if (pointsLabel.length() > 2)
		{
			s4 = pointsLabel.substring(0, 2);
		}
		if (GameState.difficulty == 4)
		{
			if (s1.length() > 2)
			{
				s1 = s1.substring(0, 2);
			}
		}
		if (GameState.difficulty == 4)
		{
			int len = s4.length();
			int order = 3;

			if (len > order)
			{
				s4.substring(0, order);
			}
		}

		drawBackground(g);
		drawTitledHeader(g, GameState.texts[50], "");
		int rowY = 14;

		TextRenderer.drawText(g, 1, s1, 11, rowY, anchorTopCenter, -1);

		TextRenderer.drawText(g, 1, s2, 23, rowY, anchorTopLeft, -1);

		TextRenderer.drawText(g, 1, s3, 75, rowY, anchorTopLeft, -1);

		rowY += TextRenderer.fontHeight(1);
		int itemHeight = TextRenderer.fontHeight(2);

		for (int row = 0; row < 8; row++)
		{

			int font;
			// Rows whose first column is 0 use font 2 and all others font 3. The name is texts[24
			// + id].
			if (GameState.rankTable[row][0] == 0)
			{
				font = 2;
			} else
			{
				font = 3;
			}

			String place = "" + (row + 1);
			String name = GameState.texts[24 + GameState.rankTable[row][0]];
			String time = formatTime(GameState.rankTable[row][1]);
			new StringBuffer().append("").append(GameState.rankScores[row]).toString();

			if (name.length() > 7) {
								name = name.substring(0, 7);
							}
			// Strings longer than seven characters lose their first character and are cut to six.
			if (time.length() > 7) {
								time = time.substring(1, 7);
							}

			TextRenderer.drawText(g, font, place, 11, rowY
					+ itemHeight * row, anchorTopCenter, -1);
			TextRenderer.drawText(g, font, name, 23, rowY
					+ itemHeight * row, anchorTopLeft, -1);
			TextRenderer.drawText(g, font, time, 75, rowY
					+ itemHeight * row, anchorTopLeft, -1);

		}

		g.setClip(0, 0,
				128, 146);
		drawBackButton(g, pngImages[43]);
	}


	/**
	 * Same table as drawRankingTable, with columns at x 16, 32 and 96 and no points header.
	 */
	public static void drawRankingTableNarrow(Graphics g)
	{
		String positionLabel = GameState.texts[48];
		String nameLabel = GameState.texts[46];
		String timeLabel = GameState.texts[47];
		String s1 = positionLabel;
		String s2 = nameLabel;
		String s3 = timeLabel;

		if (positionLabel.length() > 2)
		{
			s1 = positionLabel.substring(0, 2);
		}
		if (nameLabel.length() > 6)
		{
			s2 = nameLabel.substring(0, 6);
		}
		if (timeLabel.length() > 4)
		{
			s3 = timeLabel.substring(0, 4);
		}
		if (GameState.difficulty == 4)
		{
			if (s1.length() > 2)
			{
				s1 = s1.substring(0, 2);
			}
		}

		drawBackground(g);
		drawTitledHeader(g, GameState.texts[50], "");
		int rowY = 14;

		TextRenderer.drawText(g, 1, s1, 16, rowY, anchorTopCenter, -1);

		TextRenderer.drawText(g, 1, s2, 32, rowY, anchorTopLeft, -1);

		TextRenderer.drawText(g, 1, s3, 96, rowY, anchorTopLeft, -1);

		rowY += TextRenderer.fontHeight(1);
		int itemHeight = TextRenderer.fontHeight(2);

		for (int row = 0; row < 8; row++)
		{

			int font;
			if (GameState.rankTable[row][0] == 0)
			{
				font = 2;
			} else
			{
				font = 3;
			}

			String place = "" + (row + 1);
			String name = GameState.texts[24 + GameState.rankTable[row][0]];
			String time = formatTime(GameState.rankTable[row][1]);
			if (name.length() > 7)
			{
				name = name.substring(0, 7);
			}
			if (time.length() > 7)
			{
				time = time.substring(1, 7);
			}

			TextRenderer.drawText(g, font, place, 16, rowY + itemHeight
					* row, anchorTopCenter, -1);
			TextRenderer.drawText(g, font, name, 32, rowY + itemHeight
					* row, anchorTopLeft, -1);
			TextRenderer.drawText(g, font, time, 96, rowY + itemHeight
					* row, anchorTopLeft, -1);
		}

		g.setClip(0, 0, 128, 146);
		drawBackButton(g, pngImages[43]);
	}

	public static void drawRecordTable(Graphics g)
	{
		String positionLabel = GameState.texts[48];
		String nameLabel = GameState.texts[46];
		String pointsLabel = GameState.texts[49];
		String s1 = positionLabel;
		String s2 = nameLabel;
		String s3 = pointsLabel;

		if (positionLabel.length() > 2)
		{
			s1 = positionLabel.substring(0, 2);
		}
		if (nameLabel.length() > 6)
		{
			s2 = nameLabel.substring(0, 6);
		}
		if (pointsLabel.length() > 2)
		{
			s3 = pointsLabel.substring(0, 2);
		}

		drawBackground(g);
		drawTitledHeader(g, GameState.texts[6], "");

		if (GameState.difficulty == 4)
		{
			if (s1.length() > 2)
			{
				s1 = s1.substring(0, 2);
			}
		}
		if (GameState.difficulty == 4)
		{
			int len = s3.length();
			int order = 3;

			if (len > order)
			{
				s3 = s3.substring(0, 3);
			}
		}

		TextRenderer.drawText(g, 1, s1, 12, 14, anchorTopCenter, -1);
		TextRenderer.drawText(g, 1, s2, 25, 14, anchorTopLeft, -1);
		TextRenderer.drawText(g, 1, s3, 108, 14, anchorTopCenter, -1);

		int itemHeight = TextRenderer.fontHeight(2);

		// Rows are numbered from 1, so the first entry sits one line below the header at y 14.
		// Drawing also sets GameState.playerPlace to the last row whose id is 0.
		for (int row = 1; row <= 8; row++)
		{

			int font;
			if (GameState.recordTable[row - 1][0] == 0)
			{
				font = 2;
				GameState.playerPlace = row;
			} else
			{
				font = 3;
			}

			String place = "" + row;
			TextRenderer.drawText(g, font, place, 12, 14 + itemHeight * row,
					anchorTopCenter, -1);

			String name = GameState.texts[24
					+ GameState.recordTable[row - 1][0]];
			if (name.length() > 6)
			{
				name = name.substring(0, 6);
			}

			TextRenderer.drawText(g, font, name, 25, 14 + itemHeight * row,
					anchorTopLeft, -1);

			// The third column of each record is drawn as points, centered at x 106.
			String points = "" + GameState.recordTable[row - 1][2];
			TextRenderer.drawText(g, font, points, 106, 14 + itemHeight * row,
					anchorTopCenter, -1);
		}

		g.setClip(0, 0,
				128, 146);

		drawBackButton(g, pngImages[43]);
	}

	public static void drawCarSelect(Graphics g)
	{
		drawBackground(g);

		String title;

		String subtitle;

		boolean hasArrows;

		// Game mode 1 uses the championship title and hides the arrows. Other modes show the
		// arrows for choosing.
		if (GameState.gameMode == 1)
		{
			title = GameState.texts[6];
			subtitle = GameState.texts[71];
			hasArrows = false;
		} else
		{
			title = GameState.texts[44];
			subtitle = GameState.texts[72];
			hasArrows = true;
		}

		drawTitledHeader(g, title, subtitle);
		// Shows slot image 22 + carIndex, one of the six images loaded as id 22.
		drawSlotRow(g, 22, 36, hasArrows);

		TextRenderer.drawText(g, 3, GameState.texts[15], 64, 102, anchorTopCenter, -1);

		String bestTime = formatTime(GameState.bestTimes[carIndex]);
		TextRenderer.drawText(g, 3, bestTime, 64, 110, anchorTopCenter, -1);

		Image trophy;
		// Trophy levels 1 to 3 map to the gold, silver and bronze cups; any other value shows
		// none.
		switch (GameState.trophies[carIndex])
		{
			case 1:
				trophy = pngImages[48];
				break;
			case 2:
				trophy = pngImages[49];
				break;
			case 3:
				trophy = pngImages[50];
				break;
			default:
				trophy = null;
				break;
		}

		g.setClip(0, 0, 128, 146);

		if (trophy != null)
		{
			g.drawImage(trophy, 64, 134, anchorCenter);
		}

		g.setClip(0, 0, 128, 146);
		drawBackButton(g, pngImages[41]);
		drawOkButton(g, pngImages[40]);
	}

	public static void drawHeaderMenu(Graphics g, String title)
	{
		drawBackground(g);

		byte mode = GameState.gameMode;

		drawTitledHeader(g, title, GameState.texts[14]);
		// The slot image is 16 + carIndex, so carIndex must stay between 0 and 2 for both the
		// images and the three star tables.
		drawSlotRow(g, 16, 33, true);
		drawStatBar(g, GameState.texts[65], menuRowA[carIndex], 90);
		drawStatBar(g, GameState.texts[66], menuRowB[carIndex], 103);
		drawStatBar(g, GameState.texts[67], menuRowC[carIndex], 116);

		g.setClip(0, 0, 128, 146);
		drawBackButton(g, pngImages[41]);
		drawOkButton(g, pngImages[40]);
	}

	private static void drawStatBar(Graphics g, String label, int points, int y)
	{
		// Anchor 24 is TOP|RIGHT, so labels end at x 55. Stars start at x 72, each spaced by the
		// star image's width.
		TextRenderer.drawText(g, 3, label, 55, y, 24, -1);
		int barY = y + TextRenderer.fontHeight(2) / 2;

		int starW = pngImages[39].getWidth();
		g.setClip(0, 0, 128, 146);
		for (int p = 0; p < points; p++)
		{
			g.drawImage(pngImages[39], 72 + p * starW, barY,
					anchorCenter);
		}
	}

	private static void drawTitledHeader(Graphics g, String title, String subtitle)
	{
		// Title and subtitle are cut to 19 characters. When difficulty is above 2, the subtitle is
		// cut to 15.
		if (title.length() > 19)
		{
			title = title.substring(0, 19);
		}
		if (subtitle.length() > 19)
		{
			subtitle = subtitle.substring(0, 19);
		}
		TextRenderer.drawText(g, 0, title, 64, 4, anchorTopCenter, -1);
		
		if (GameState.difficulty > 2)
		{
			if (subtitle.length() > 15)
			{
				subtitle = subtitle.substring(0, 15);
			}
		}
		setDefaultClip(g);
		TextRenderer.drawText(g, 1, subtitle, 64, 17, anchorTopCenter, -1);
	}

	private static void drawSlotRow(Graphics g, int imageIdx, int y, boolean hasArrows)
	{
		int fontId = 2;

		int drawnHeight = 0;

		if (GameState.screenId == 30 || GameState.screenId == 32)
		{
			fontId = 3;
		}

		if (imageIdx != -1)
		{

			// Picks base + carIndex, except on screen 17, which always shows the base image.
			int imageRes = imageIdx + carIndex;
			if (GameState.screenId == 17)
			{
				imageRes = imageIdx;
			}
			int imageH = pngImages[imageRes].getHeight();
			drawnHeight = imageH;

			g.setClip(0, y, 128, imageH);
			g.drawImage(pngImages[imageRes], 64, y, anchorTopCenter);
			int imageW = pngImages[imageRes].getWidth();
			// Saves the image's horizontal span and vertical extent in GameState. With no image,
			// the button width and left-arrow height are used instead.
			GameState.selectLeft = (128 - imageW) / 2;
			GameState.selectRight = 128 - GameState.selectLeft;
			GameState.selectTop = y;
			GameState.selectBottom = y + pngImages[imageRes].getHeight();

		} else
		{
			int iconW = pngImages[44].getWidth();
			GameState.selectLeft = (128 - iconW) / 2;
			GameState.selectRight = 128 - GameState.selectLeft;
			GameState.selectTop = y;
			GameState.selectBottom = y + pngImages[57].getHeight();
		}

		g.setClip(0, 0, 128, 146);

		String label = itemLabels[carIndex];
		if (hasArrows && imageIdx != -1)
		{
			int slotWidth = GameState.selectRight - GameState.selectLeft;
			int rowCenter = y + drawnHeight / 2;
			// Puts each arrow halfway into the side margin. For an image 80 px wide, the margin is
			// 24, so the arrows sit at x 12 and 116.
			int leftArrowX = (128 - slotWidth) / 4;
			int rightArrowX = 128 - leftArrowX;

			g.drawImage(pngImages[57], leftArrowX, rowCenter, Graphics.HCENTER + Graphics.VCENTER);
			g.drawImage(pngImages[43], rightArrowX, rowCenter, Graphics.HCENTER + Graphics.VCENTER);
		}

		if (GameState.screenId == 17)
		{
			return;
		}

		if (GameState.screenId == 43 || GameState.screenId == 16)
		{

			// cut the label before an opening parenthesis
			int parenIdx = label.indexOf(40);
			if (parenIdx != -1)
			{
				// Also drops the character just before the parenthesis, so "Name (x)" becomes
				// "Name".
				label = label.substring(0, parenIdx - 1);
			}
			int textY = y + drawnHeight + 3;

			TextRenderer.drawText(g, fontId, label, 64, textY, anchorTopCenter, -1);
		} else
		{

			int textY = y + drawnHeight + 3;
			TextRenderer.drawText(g, fontId, label, 64, textY, anchorTopCenter, -1);
		}
	}

	private static void drawBackButton(Graphics g, Image backIcon)
	{
		// Anchor 36 is BOTTOM|LEFT, so the icon sits 3 px in from the bottom-left corner.
		g.drawImage(backIcon, 3, 143, 20 + 16);
	}

	private static void drawOkButton(Graphics g, Image okIcon)
	{
		// Anchor 40 is BOTTOM|RIGHT, so the icon sits 3 px in from the bottom-right corner.
		g.drawImage(okIcon, 125, 143, 20 + 20);
	}

	private static void clearDialog(Graphics g)
	{
		g.setClip(0, 0,
				128, 146);
		g.setColor(0, 0, 0);

		g.fillRect(0, 0, 128, 146);
		g.setColor(0x00FFFFFF);
		// The width and height are one less than the screen size because drawRect covers one extra
		// pixel on each axis, so the border runs along the screen's edges.
		g.drawRect(0, 0, 127, 145);
	}

	public static void drawDialog(Graphics g, String messageText)
	{
		clearDialog(g);
		TextRenderer.drawText(g, 1, messageText, 64, lineHeight / 2, anchorCenter,
				-1);
		g.setClip(0, 0, 128, 146);
		g.setColor(0x00FFFFFF);
		g.drawLine(3, lineHeight, 125, 0 + lineHeight);

		String item;
		for (int i = 0; i < menuItems.length; i++)
		{

			item = menuItems[i];

			// The test compares references, which matches because menu items hold the same String
			// objects as texts. Option items get ": " plus the on or off text.
			if (item == GameState.texts[7])
			{
				item = item + ": ";

				if (GameState.optionFlagOn)
				{
					item = item + GameState.texts[38];
				} else
				{
					item = item + GameState.texts[39];
				}
			} else if (item == GameState.texts[82])
			{
				item = item + ": ";
				if (GameState.vibrateOn)
				{
					item = item + GameState.texts[38];
				} else
				{
					item = item + GameState.texts[39];
				}
			}

			// The selected item uses font 1; the others use font 3.
			if (i == selectedItem)
			{
				TextRenderer.drawText(g, 1, item, 64, menuY + i * lineHeight
						+ lineHeight / 2, anchorCenter, -1);
			} else
			{
				TextRenderer.drawText(g, 3, item, 64, menuY + i * lineHeight
						+ lineHeight / 2, anchorCenter, -1);
			}
		}

		g.setClip(0, 0, 128, 146);
		if (!GameState.touchMode)
		{
			drawBackButton(g, pngImages[41]);
		}
		drawOkButton(g, pngImages[40]);
	}

	public static void drawLoadingScreen(Graphics g)
	{
		drawBackground(g);
		g.drawImage(pngImages[21], 64, 83, anchorCenter);
		TextRenderer.drawText(g, 1, GameState.texts[70], 64, 54, anchorCenter, -1);

		if (GameState.raceOver)
		{
			// Once the race is over, texts[15] is hidden on one call in every twenty.
			if (blinkCounter % 20 == 0)
			{
				blinkState = false;
			} else
			{
				blinkState = true;
			}
			blinkCounter++;
			if (blinkState)
			{
				TextRenderer.drawText(g, 1, GameState.texts[15], 64, 35, anchorCenter, -1);

			}
		}
		g.setClip(0, 0, 128, 146);
		drawBackButton(g, pngImages[43]);
	}

	public static void drawScrollDialog(Graphics g, String text)
	{
		int ii;
		clearDialog(g);
		TextRenderer.drawText(g, 3, text, 64, lineHeight / 2, anchorCenter, -1);

		g.setClip(0, 0, 128, 146);
		g.setColor(0x00FFFFFF);
		g.drawLine(3, 0 + lineHeight, 125, 0 + lineHeight);

		// Shows one page of GameState.itemList. With 7 items, 3 per page and 3 pages, page 2
		// starts at index 6 and holds 1 item.
		int startIndex = GameState.pageIndex * GameState.itemsPerPage;
		int endIndex;

		String[] temp;

		// the last page may be only partly filled
		if (GameState.pageIndex == GameState.pageCount - 1 && GameState.itemCount % GameState.itemsPerPage != 0)
		{
			endIndex = startIndex + GameState.itemCount % GameState.itemsPerPage;
			temp = new String[GameState.itemCount % GameState.itemsPerPage];
		} else
		{

			endIndex = startIndex + GameState.itemsPerPage;
			temp = new String[GameState.itemsPerPage];
		}

		ii = 0;

		for (int i = startIndex; i < endIndex; i++)
		{

			temp[ii] = GameState.itemList[i];
			ii++;
		}

		// A reference match on texts[9] centers the lines vertically on the screen; any other tag
		// lays them out from listTextY.
		if (pageTag == GameState.texts[9])
		{ 
			TextRenderer.drawLines(g, 3, temp, 64, 73, listSpacing,
					TextRenderer.fontHeight(3), anchorTopCenter, Graphics.VCENTER, -1, true);
		} else
		{ 
			TextRenderer.drawLines(g, 3, temp, 64, listTextY, listSpacing,
					TextRenderer.fontHeight(3), anchorTopCenter, Graphics.TOP, -1, true);
		}

		// The up arrow shows only when a previous page exists and the down arrow only when a next
		// page exists. Both blink four calls on and four off.
		if (blinkState)
		{

			if (GameState.pageIndex > 0)
			{
				g.drawImage(pngImages[59], arrowX, arrowUpY, anchorTopLeft);
			}
			if (GameState.pageIndex < (GameState.pageCount - 1))
			{
				g.drawImage(pngImages[60], arrowX, arrowDownY, anchorTopLeft);
			}
		}

		if (blinkCounter % 4 == 0)
		{
			blinkState = !blinkState;
		}

		blinkCounter++;
		g.setClip(0, 0, 128, 146);
		drawOkButton(g, pngImages[40]);
	}

	public static void drawPopup(Graphics g, String messageText)
	{
		clearDialog(g);
		// This local array shadows the field, so the shared menu is left unchanged.
		String[] menuItems = new String[]
				{
						messageText
				};

		// When the pending screen is 40, the message is hidden on one call in twenty; otherwise it
		// always shows.
		if (GameState.pendingScreen == 40)
		{
			if (blinkCounter % 20 == 0)
			{
				blinkState = false;
			} else
			{
				blinkState = true;
			}
			blinkCounter++;
		} else
		{
			blinkState = true;
		}

		if (blinkState)
		{
			TextRenderer.drawLines(g, 3, menuItems, 64, 73, 125, lineHeight, anchorTopCenter, Graphics.VCENTER, -1, true);
		}
		// Soft-key labels are placed using button positions held in GameState.
		TextRenderer.drawText(g, 3, GameState.texts[1], GameState.buttonLeftX, GameState.buttonTopY + (GameState.buttonHeight / 2), Graphics.VCENTER + Graphics.LEFT, -1);
		TextRenderer.drawText(g, 3, GameState.texts[2], 128 - GameState.buttonLeftX, GameState.buttonBottomY + (GameState.buttonBottomHeight / 2), Graphics.VCENTER + Graphics.RIGHT, -1);

	}

	public static void drawBackground(Graphics g)
	{
		setDefaultClip(g);
		// Each screen id picks a menu image, white, black, the full race frame (screen 20) or, for
		// any other id, a solid fill.
		switch (GameState.screenId)
		{
			case 1:
				g.drawImage(pngImages[3], 0, 0, anchorTopLeft);
				break;
			case 2:
				g.setColor(0x00FFFFFF);
				g.fillRect(0, 0,
						128, 146);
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
				g.setClip(0, 0,
						128, 146);
				g.drawImage(pngImages[3], 0, 0, anchorTopLeft);
				break;

			case 9:
			case 12:
			case 18:
			case 19:
			case 27:
			case 48:
				g.setColor(0, 0, 0);
				g.fillRect(0, 0,
						128, 146);
				break;
			case 20:
				drawGame(g);
				break;
			default:
				g.setColor(0x00700A31);
				g.fillRect(0, 0,
						128, 146);
				break;
		}
	}

	public static void drawLogo(Graphics g)
	{
		drawBackground(g);
		g.drawImage(pngImages[0], 64, 73, Graphics.HCENTER + Graphics.VCENTER);
	}

	public static void drawProgressBar(Graphics g)
	{
		drawBackground(g);
		TextRenderer.drawText(g, 2, GameState.texts[3], 64, 73 - lineHeight / 2,
				anchorCenter, -1);
		// The bar fills loadedAmount / totalAmount of 76 px, less 2. At 50 of 100 it is 36 px
		// wide, and totalAmount must not be zero.
		g.setClip(25, 73, 77, barHeight + 1);
		g.setColor(0x00FEFFFD);
		g.fillRect(27, 75, GameState.loadedAmount * 76
				/ GameState.totalAmount - 2, 3);
		g.setColor(0x00E4BD00);
		g.drawRect(25, 73, 76, barHeight);
	}

	public static void drawSplashImage(Graphics g)
	{
		g.drawImage(pngImages[1], 64, 73, Graphics.HCENTER + Graphics.VCENTER);
	}

	// shifts the alpha of every non-transparent pixel
	private static Image tintImage(Image src, int tint)
	{
		int w = src.getWidth();
		int h = src.getHeight();
		int[] rgb = new int[w * h];
		src.getRGB(rgb, 0, w, 0, 0, w, h);

		for (int i = 0; i < w * h; i++)
		{

			// The signed shift makes alphas of 128 and above negative, and adding 256 brings them
			// back into range. Alpha 0xFF therefore becomes 255, so with tint -50 an opaque pixel
			// ends at 205.
			int alpha = rgb[i] >> 24;
			if (alpha < 0)
			{
				alpha += 256;
			}

			// Pixels with alpha 0 are left alone, so a positive tint cannot reveal transparent
			// areas.
			if (alpha > 0)
			{
				alpha += tint;
				if (alpha < 0)
				{
					alpha = 0;
				}

				if (alpha > 255)
				{
					alpha = 255;
				}

				// Keeps the RGB bits and swaps in the clamped alpha. The result is a new image
				// created with alpha processing on.
				rgb[i] = (rgb[i] & 0x00FFFFFF) | (alpha << 24);
			}
		}

		return Image.createRGBImage(rgb, w, h, true);
	}

	private static void setDefaultClip(Graphics g)
	{
		g.setClip(0, 0,
				128, 146);
	}

	public static void initTrackLayout()
	{

		// Needs at least two segments because of the division. With 5 segments, dy is 14,
		// graphHeight is 57, startY is 101 and graphY is 45.
		segmentCount = trackLines.length / 4;
		int dy = 58 / (segmentCount - 1);
		graphHeight = 1 + dy * (segmentCount - 1);
		int startY = (graphHeight + 146) / 2;
		graphWidth = 10;
		graphX = 128 - 10 - 2;
		graphY = startY - graphHeight + 1;
		graphPoints = new int[3 * segmentCount];

		int y = startY;
		for (int i = 0; i < segmentCount * 3; i += 3)
		{

			// The points stand in a column at x 121, starting at startY and moving up by dy. Every
			// point starts black except the first, which is green.
			graphPoints[i] = 121;
			graphPoints[i + 1] = y;

			graphPoints[i + 2] = 0;

			y -= dy;
		}

		graphPoints[2] = 0x0000ff00;
	}

	public static void setSlotColor(int slot, int color)
	{
		// slot must be below segmentCount; slot k sets the color of the k-th triple.
		graphPoints[slot * 3 + 2] = color;
	}

	private static void drawGraph(Graphics g)
	{
		int prevX = 0;
		int prevY = 0;

		// Each point is an 11 px tick centered on its x. Each point after the first is joined to
		// the one before, ending one pixel above it, in the later point's color.
		g.setClip(graphX, graphY, graphWidth, graphHeight);

		for (int i = 0; i < segmentCount * 3; i += 3)
		{
			int x = graphPoints[i];
			int y = graphPoints[i + 1];

			g.setColor(graphPoints[i + 2]);
			g.drawLine(x - 5, y, x + 5, y);

			if (i > 0)
			{
				g.drawLine(prevX, prevY - 1, x, y);
			}

			prevX = x;
			prevY = y;
		}
	}

	public static void initHud()
	{
		// The clip size comes from the bounds of LQA 20, so that resource must be loaded first.
		// clipX centers the clip: width 24 gives (128 + 24) / 2 - 24 = 52.
		clipWidth = lqaResources[20].x2 - lqaResources[20].x1;
		clipHeight = lqaResources[20].y2 - lqaResources[20].y1;
		clipX = (128 + clipWidth) / 2 - clipWidth;
		clipY = 1;
		slotX = 52;
		boostA = 0;
		boostB = 0;
		boostC = 0;
	}

	public static void initLayout()
	{

		// The speedometer is anchored by its center, so this puts its left edge 3 px from the
		// screen edge. PNG 46 must be loaded first, or the width is 0.
		speedoX = speedoWidth / 2 + 3;
		speedoY = 146;

		hudRect = new int[4];
		// The fuel gauge is a 7x14 rectangle at (12, 2), starting full in the color 0x00FF00.
		hudRect[3] = 14;
		hudRect[2] = hudRect[3] / 2;
		hudRect[0] = 12;
		hudRect[1] = 2;
		fuelLevel = 100;
		fuelColor = '\uff00';

		if (GameState.touchMode)
		{
			// Brake icon:
			brakeIconX = 64 - pngImages[51].getWidth() / 2;
			brakeIconY = 146 - pngImages[51].getHeight() - 1;
			showBrake = true;
			timerEnd = GameState.elapsedTime + 1000L;
		} else
		{
			showBrake = false;
		}
		// Pause icon:
		pauseIconX = 128 - pngImages[42].getWidth() - 3;
		pauseIconY = 20;

		if (GameState.touchMode)
		{
			pngImages[42].getWidth();
		}
	}

	public static void createCar()
	{
		// The car starts at the midpoint of the first track segment: (10, 20) to (30, 20) gives
		// (20, 20).
		int x = (trackLines[0] + trackLines[2]) / 2;
		int y = (trackLines[1] + trackLines[3]) / 2;
		short startAngle = startAngles[GameState.mapIndex];

		GameState.playerCar = new Car(x, y, 0, GameState.gameCanvas, false);
		Car.setCarType(startAngle);
	}

	public static int trackMinY()
	{
		// Returns the smaller y of the first segment's two end points.
		return Math.min(trackLines[1], trackLines[3]);
	}

	public static void drawHighScore(Graphics g)
	{
		pngImages[44].getWidth();
		int itemH = pngImages[57].getHeight();
		pngImages[39].getWidth();

		drawBackground(g);

		String title = GameState.texts[60];

		int titleY = menuY;

		g.setClip(0, 0, 128,
				146);
		TextRenderer.drawText(g, 0, title, 64, titleY, anchorTopCenter, -1);
		// The single row sits below the title by one font-0 line plus 90% of a font-2 line. Its
		// hit bounds use the left arrow's height centered on that row.
		int rowY = titleY + TextRenderer.fontHeight(0);
		rowY += TextRenderer.fontHeight(2) * 90 / 100;

		g.drawImage(pngImages[44], 64, rowY - 2, anchorCenter);

		int imgW = pngImages[44].getWidth();
		GameState.selectLeft = (128 - imgW) / 2;
		GameState.selectRight = 128 - GameState.selectLeft;
		GameState.selectTop = rowY - itemH / 2;
		GameState.selectBottom = rowY + itemH / 2;

		TextRenderer.drawText(g, 3, itemLabels[carIndex], 64, rowY, anchorCenter, -1);

		g.setClip(0, 0, 128,
				146);
		// The OK icon shows until confirmOn is set; after that, the back icon shows instead.
		if (!GameState.confirmOn)
		{
			drawOkButton(g, pngImages[40]);
		} else
		{
			drawBackButton(g, pngImages[41]);
		}
	}
}
