/*
 * Runs one level of a tile puzzle in which light sources are carried, turned, switched on and
 * pushed so that they light a tile grid, while the player must not linger in darkness. loadLevel
 * reads the map from a packed byte resource into tileMap. initLevelData then moves boxes, door
 * plates, NPCs, triggers and pickups out of the tile codes into parallel byte tables and builds a
 * half-tile collisionMap. Each board change made by tryMove, updateDoors or fireAction ends in
 * refreshBoxes, which traces rays through collisionMap to rebuild per-box influence grids, sums
 * them into each floor tile's light level, widens a dirty rectangle and gathers the dim tiles a
 * chaser may appear from. onTick advances timers, enemies, scripts and the dirty redraw; handleKey
 * and onKeyReleased set the keysHeld flags it reads; paint layers sprites over the ScrollBuffer
 * map around cameraPos.
 */
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Negative tileMap values are wall or object codes and non-negative values are light levels, with
 * 0 meaning dark; directions are numbered 1 right, 2 down, 3 left, 4 up throughout, matching
 * movePlayerFromKeys and the cone tests in traceLight.
 */
public final class PuzzleLevelCanvas extends Screen
{
	/**
	 * Set when the cheat sequence is completed in handleKey and consumed by updatePlayerMove on a
	 * tick where the player's Timeline reports a non-zero state; it is static, so initLevel clears
	 * it for every new level.
	 */
	private static boolean levelDone;
	private int blinkTimer;
	/**
	 * Flipped every 120 ms in level 14; paintPatrol uses it to flash the patrol point that erupts
	 * next.
	 */
	public boolean blinkOn;
	/**
	 * Counts up to 2000 ms in levels 12 and 14; reaching 2000 starts the level's scripted scene,
	 * and guard movement waits until then.
	 */
	private int phaseTimer;
	public boolean introShown;
	/**
	 * Hint progress for checkScriptTriggers; most checks test stage <= n, so a later hint can skip
	 * earlier ones but none is replayed, except in level 11, which drops back to 1 when a crate
	 * leaves the light.
	 */
	private byte stage;
	public byte pendingScene;
	private int hitCount = 0;
	/**
	 * crateOnGoalCount as it was before the latest recount, compared to decide whether the HUD
	 * must be redrawn.
	 */
	private byte prevCollected;
	public boolean needsRedraw;
	private Font font;
	private int fontHeight;
	/**
	 * Script state for levels 10, 12 and 14: 1 makes onTick run the save-data check, 2 runs the
	 * level branch once, and 3 to 8 and 100 to 105 are the steps of the ending sequence, each
	 * advanced once per tick.
	 */
	private byte scriptStep;
	private int hudHeight;
	/**
	 * Patrol point where level 14 places the next random-direction spark burst; it counts down
	 * from 8 and wraps back to 8 after 0.
	 */
	private byte patrolIndex;
	public static int viewHeight;
	/**
	 * 0 while no particle burst is live; otherwise the milliseconds since the burst, reset to 0
	 * once it passes 1500.
	 */
	private int particleTimer;
	/**
	 * Same scheme for sparks, with a lifetime of 1500 ms in level 14 and 4000 ms elsewhere.
	 */
	private int flashTimer;
	/**
	 * Level 12 pause after the guard fires; updateGuardChase skips guard movement until it falls
	 * to zero or below.
	 */
	private int cooldown;
	private byte patrolTargetCol;
	private byte patrolTargetRow;
	/**
	 * Brightest light seen so far on the level 5 goal's tile; each rise emits particles, and
	 * reaching 4 meets the level objective.
	 */
	private byte goalTileValue;
	/**
	 * Level 14 counts guard hits in it (6 ends the fight); level 12 reuses it for the brightest
	 * light seen under the guard.
	 */
	private byte killCount;
	/**
	 * Marks the level objective as met; showLevelResult reports success only when it is set, and
	 * in level 13 it also ends the level on the next tick.
	 */
	private boolean pendingDialog;
	private boolean patrolMoving;
	/**
	 * ResourceLoader string id of the hint drawn in the HUD; -666 means no hint.
	 */
	private int messageId;
	public byte boardCols;
	public byte boardRows;
	public byte lastScore = 0;
	/**
	 * Held-direction flags: 0 left, 1 right, 2 up, 3 down. movePlayerFromKeys reads them in that
	 * priority, and dialogs clear all four so a key released while a dialog is open does not keep
	 * the player walking.
	 */
	public boolean[] keysHeld;
	private boolean firstFrame;
	/**
	 * Row 0 holds the columns and row 1 the rows of nine points on a 3 by 3 grid, used by the
	 * guard in levels 12 and 14.
	 */
	private byte[][] patrolPath;
	private boolean[] directions;
	public boolean initPending;
	public boolean moveDirty;
	private boolean alive;
	public boolean hudPending;
	/**
	 * Key codes that handleKey must receive in order to complete the level.
	 */
	private byte[] cheatCode;
	private byte cheatIndex;
	private int monsterTimer;
	private int spawnTimer;
	/**
	 * Milliseconds the player has spent on dark tiles since the last roll; 0 means a new delay
	 * must be drawn, and leaving the dark pauses the count rather than resetting it.
	 */
	public int enemyMoveTimer;
	/**
	 * Random threshold for enemyMoveTimer; passing it costs one life.
	 */
	public int enemyDelay;
	private boolean flipPhase = false;
	/**
	 * Level 14 window in milliseconds after a guard hit during which further hits are ignored.
	 */
	private int spawnCooldown;
	private int animCounter = 0;
	/**
	 * Tile of the door most recently opened or closed; together with doorSwitched it makes
	 * updateBoxes relight nearby boxes and refreshBoardState widen the dirty area.
	 */
	private byte switchedDoorRow;
	private byte switchedDoorCol;
	private boolean doorSwitched;
	private byte startLives;
	private byte lives;
	private static Random random;
	private int particleColor;
	/**
	 * Static, so the map buffer belongs to the most recently built level; drawTiles and
	 * drawWrapped read tileMap through it.
	 */
	public static ScrollBuffer mapRenderer;
	/**
	 * Set when a block moves or a gate opens; tells updateBoxes to relight boxes around
	 * pushRow/pushCol and playerPrevRow/playerPrevCol, and refreshBoardState clears it after
	 * adding those tiles to the dirty area.
	 */
	private boolean boxMovedFlag;
	/**
	 * After a block push this pair holds the block's new tile, not the player's, because tryMove
	 * reuses it as the second tile the lighting must revisit.
	 */
	public byte playerPrevRow;
	public byte playerPrevCol;
	/**
	 * Number of valid entries at the front of spawnTiles.
	 */
	public int tileCount;
	private boolean bonusTriggered;
	/**
	 * 0 when idle; 1 or more while the hurt flash runs, advanced by elapsed time and reset after
	 * 350 ms, and damageLives ignores hits meanwhile.
	 */
	public int attackTimer;
	/**
	 * Eight entries with index 0 holding 0; its length caps every light value at 7.
	 */
	public static int[] levelPalette;
	public static int[][] playerSprites;
	public static int[][] enemySprites;
	public static int[] boxSprites;
	public static int[] switchSprites;
	public static int[] switchSpritesOn;
	public static int[] switchSpritesOff;
	public static int[] blockSprites;
	/**
	 * One column per box; row 0 row, 1 column, 2 light radius in tiles, 3 facing (0 lights in all
	 * directions, 1 to 4 a cone), 4 lit flag, 5 kind 0 to 5 decoded from the tile code in
	 * initLevelData.
	 */
	public byte[][] boxData;
	/**
	 * Rows 0 and 1 are the plate tile, rows 2 and 3 the door tile it drives, row 4 the open flag.
	 */
	public byte[][] doorData;
	/**
	 * Row 0 row, 1 column, 2 visited flag, 3 type: 0 to 17 is a dialog scene, 18 and 19 are
	 * crates, negative values are per-level special characters.
	 */
	public byte[][] npcData;
	/**
	 * Rows 0 and 1 are the tile, row 2 the fired flag, row 3 the scene code passed to
	 * triggerScene.
	 */
	public byte[][] triggerData;
	/**
	 * Rows 0 and 1 are the tile, row 2 the kind 0 to 4 that picks the sprite in paintPickups.
	 */
	public byte[][] pickupData;
	public byte boxCount;
	public byte npcCount;
	public byte triggerCount;
	public byte pickupCount;
	/**
	 * Bounds in milliseconds of the random darkness delay; updateEnemyTimers uses the cur pair
	 * instead while a box is carried.
	 */
	public int minDelay;
	public int maxDelay;
	public int curMinDelay;
	public int curMaxDelay;
	/**
	 * Enemy appearance odds per tick, compared against a random 0 to 99999 divided by the tick's
	 * elapsed milliseconds.
	 */
	public int spawnChance;
	/**
	 * Tile a block left, or a gate that opened, during the last move.
	 */
	private byte pushRow;
	private byte pushCol;
	private byte levelId;
	public boolean boardDirty;
	/**
	 * Index of the carried box, or -1; updateBoxes and tryMove briefly point it at another box so
	 * that only that box is relit.
	 */
	public byte selectedBox;
	/**
	 * Two by two half cells per tile holding wall and object codes; every place that opens or
	 * closes a tile in tileMap updates the four matching cells so that traceLight sees the same
	 * obstacles.
	 */
	public byte[][] collisionMap;
	/**
	 * Row and column pairs of dim tiles that touch darkness; capacity is 20 per box.
	 */
	public int[][] spawnTiles;
	public Timeline player;
	public Timeline chaser;
	public Timeline goal;
	public Timeline guard;
	public boolean enemyCaught;
	/**
	 * Scratch copy of a tile's light before refreshBoardState recomputes it, used to tell whether
	 * the tile changed.
	 */
	public byte tileSave;
	private byte keysCollected;
	private byte doorCount;
	/**
	 * Index 0 and 1 are the map pixel shown at the centre of the view; 2 and 3 keep the previous
	 * values so updateCamera can report whether it moved.
	 */
	public int[] cameraPos;
	/**
	 * One square grid per box, side 2 * radius - 1 and centred on the box, holding the light it
	 * adds to each tile it covers.
	 */
	public byte[][][] boxInfluence;
	private byte totalCrates;
	private byte crateOnGoalCount;
	public boolean showDialog;
	/**
	 * Set after a level result message; onTick leaves to screen 53 once that message has been
	 * shown.
	 */
	public boolean restartRequest = false;
	/**
	 * -1 while no scripted dialog runs; otherwise an index into stringIdTable whose lines onTick
	 * shows one at a time, dialogIndex being the next line.
	 */
	public byte dialogScene;
	public byte dialogIndex;
	public WrappedLabel[] dialogTexts;
	public ScrollableList dialogScreen;
	/**
	 * Tile rectangle that onTick redraws when boardDirty is set; a forced refresh empties it by
	 * putting the minimums at 99 and the maximums at 0.
	 */
	private byte dirtyMinRow;
	private byte dirtyMinCol;
	private byte dirtyMaxRow;
	private byte dirtyMaxCol;
	/**
	 * Per dialog scene, the ResourceLoader string ids of its lines in order.
	 */
	private int[][] stringIdTable;
	/**
	 * Rows: 0 x, 1 y, 2 x speed, 3 y speed in pixels per second, 4 to 6 sub-pixel remainders for
	 * x, y and gravity; one column per particle.
	 */
	private int[][] particles;
	/**
	 * Rows 0 to 5 as in particles, 7 animation frame offset 0 to 2, 8 dead flag, 9 harmful flag;
	 * row 6 is only ever cleared.
	 */
	private int[][] sparks;
	/**
	 * Indexed [row][column]; negative codes are walls, doors, blocks and objects, and values of 0
	 * or more are light levels that refreshBoardState rewrites.
	 */
	public byte[][] tileMap;

	/**
	 * Resets every per-level field and sets the difficulty for level id. It must run before
	 * loadLevel and initLevelData because the guard setup reads patrolPath and the ScrollBuffer is
	 * sized from viewHeight.
	 */
	private void initLevel(int id, byte startLives)
	{
		levelDone = false;
		// The delays shrink as levels advance, e.g. id 4 gives 1600 to 2400 ms in the dark before
		// a life is lost.
		minDelay = 2000 - id * 100;
		maxDelay = 3000 - id * 150;
		curMinDelay = minDelay;
		curMaxDelay = maxDelay;
		// spawnChance drives startEnemyMove; an id above 14 leaves it at its previous value, which
		// is 0 for a fresh instance.
		switch (id)
		{
			case 0:
				spawnChance = 0;
				break;

			case 1:
				spawnChance = 25;
				break;

			case 2:
				spawnChance = 25;
				break;

			case 3:
				spawnChance = 25;
				break;

			case 4:
				spawnChance = 25;
				break;

			case 5:
				spawnChance = 0;
				break;

			case 6:
				spawnChance = 25;
				break;

			case 7:
				spawnChance = 200;
				break;

			case 8:
				spawnChance = 50;
				break;

			case 9:
				spawnChance = 60;
				break;

			case 10:
				spawnChance = 70;
				break;

			case 11:
				spawnChance = 80;
				break;

			case 12:
				spawnChance = 0;
				break;

			case 13:
				spawnChance = 100;
				break;

			case 14:
				spawnChance = 0;
				break;

			default:
				break;
		}
		//levels without a chasing enemy practically never trigger the timer
		if (spawnChance == 0)
		{
			minDelay = 99999998;
			maxDelay = 99999999;
			curMinDelay = minDelay;
			curMaxDelay = maxDelay;
		}
		this.startLives = startLives;
		lives = this.startLives;
		levelId = (byte) id;
		keysHeld = new boolean[4];
		firstFrame = true;
		initPending = true;
		moveDirty = false;
		lives = this.startLives;
		boxMovedFlag = false;
		patrolMoving = false;
		bonusTriggered = false;
		enemyMoveTimer = 0;
		enemyDelay = 0;
		tileCount = 0;
		phaseTimer = 0;
		hitCount = 0;
		totalCrates = 0;
		cooldown = 0;
		crateOnGoalCount = 0;
		stage = 0;
		prevCollected = 0;
		goalTileValue = 0;
		killCount = 0;
		attackTimer = 0;
		boardDirty = false;
		showDialog = false;
		hudPending = false;
		dialogScene = -1;
		selectedBox = -1;
		enemyCaught = false;
		introShown = false;
		doorSwitched = false;
		cameraPos = new int[4];
		doorCount = 0;
		scriptStep = 0;
		monsterTimer = 0;
		spawnTimer = 0;
		dialogIndex = 0;
		messageId = -666;
		keysCollected = 0;
		spawnCooldown = 0;
		needsRedraw = true;
		pendingDialog = false;
		alive = true;
		particleTimer = 0;
		cheatIndex = 0;
		// handleKey compares each key press against these five codes in order.
		cheatCode = new byte[5];
		cheatCode[0] = 13;
		cheatCode[1] = 13;
		cheatCode[2] = 17;
		cheatCode[3] = 18;
		cheatCode[4] = 19;
		font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		fontHeight = font.getHeight();
		// Two text lines plus 10 pixels; e.g. a 13-pixel font gives a 36-pixel HUD, and a
		// 208-pixel screen then leaves a 172-pixel view.
		hudHeight = fontHeight * 2 + 10;
		viewHeight = Screen.screenHeight - hudHeight;
		// Kept even so viewHeight >> 1, used for centring throughout, splits it into equal halves.
		if (viewHeight % 2 != 0)
			viewHeight--;

		particles = new int[7][15]; //max 15 particles
		// Only these levels ever reach createSparks, so only they allocate spark storage.
		if (id == 5 || id == 12 || id == 14)
			sparks = new int[10][10];
		if (id == 12 || id == 14)
		{
			// Points sit at columns and rows 2, 8 and 14, six tiles apart, so from any point
			// guardChase can reach only its straight neighbours within its distance limit of 8.
			patrolPath = new byte[2][9];
			directions = new boolean[9];
			for (int i = 0; i < 9; i++)
				directions[i] = false;
			patrolPath[0][0] = 2;
			patrolPath[1][0] = 2;
			patrolPath[0][1] = 8;
			patrolPath[1][1] = 2;
			patrolPath[0][2] = 14;
			patrolPath[1][2] = 2;
			patrolPath[0][3] = 2;
			patrolPath[1][3] = 8;
			patrolPath[0][4] = 8;
			patrolPath[1][4] = 8;
			patrolPath[0][5] = 14;
			patrolPath[1][5] = 8;
			patrolPath[0][6] = 2;
			patrolPath[1][6] = 14;
			patrolPath[0][7] = 8;
			patrolPath[1][7] = 14;
			patrolPath[0][8] = 14;
			patrolPath[1][8] = 14;
			// Starts at the last point, index 8, counting down.
			patrolIndex = (byte) (patrolPath[0].length - 1);
		}
	}

	/**
	 * The call order matters: loadLevel sets the board size that ScrollBuffer needs, initLevelData
	 * needs the player Timeline and fills collisionMap, and only then can updateBoxes trace light.
	 */
	public PuzzleLevelCanvas(int id, byte startLives)
	{
		// Seeded from the game clock; the static Random is shared by particles, sparks, enemy
		// spawns and delays.
		random = new Random(GameCanvas.currentTime());
		initLevel(id, startLives);
		loadLevel(id);
		player = new Timeline((byte) 3, (byte) 0, 600, 100, 170, 400, true, this);
		chaser = new Timeline((byte) 2, (byte) 3, 200, 150, 100, 400, false, this);
		// 16-pixel tiles over the whole board, viewed through a window the screen's width and
		// viewHeight tall.
		mapRenderer = new ScrollBuffer(Screen.screenWidth, viewHeight, 16, 16, boardCols, boardRows, 1, 1, this);
		initLevelData(id);
		initPending = true;
		// initPending makes this first pass compute the influence of every box rather than one.
		updateBoxes(true);
		updateCamera();
		// Marks the area around the camera centre for drawing on the first frame.
		mapRenderer.markPointDirty(cameraPos[0], cameraPos[1]);
		hudPending = true;
	}

	/**
	 * Starts a 15-particle burst at a map pixel and resets particleTimer to 1 so updateParticles
	 * and paintParticles run for the next 1500 ms.
	 */
	private void createParticles(int x, int y, int baseSpeedX, int color)
	{
		particleTimer = 1; //if more than 0, particles are moved
		particleColor = color;
		for (byte i = 0; i < 15; i++)
		{
			particles[0][i] = x;
			particles[1][i] = y;
			particles[4][i] = 0; //remainder for x
			particles[5][i] = 0; //remainder for y
			particles[6][i] = 0; //remainder for gravity
			// Java's % keeps the sign, so x speed spreads from -6 to +6 around baseSpeedX.
			particles[2][i] = random.nextInt() % 7 + baseSpeedX; //velocity x
			// Always upward, between -30 and -49 pixels per second; updateParticles then adds 40
			// px/s of fall per second.
			particles[3][i] = -Math.abs(random.nextInt() % 20) - 30; //velocity y
		}
	}

	/**
	 * Emits 10 sparks from a map pixel and starts flashTimer. Type 2 sparks are harmless, type 1
	 * sparks are aimed at the player and do damage, and any other type does damage in a random
	 * direction.
	 */
	private void createSparks(int x, int y, int type, Timeline source)
	{
		if (GameCanvas.checkString10())
			return;
		flashTimer = 1;
		// Bias of 10 px/s per tile of offset; e.g. a player 5 columns right of the source adds 50,
		// so x speeds fall between 31 and 69.
		int moveX = (player.col - source.col) * 10;
		int moveY = (player.row - source.row) * 10;
		for (byte i = 0; i < 10; i++)
		{
			sparks[0][i] = x;
			sparks[1][i] = y;
			sparks[4][i] = 0; //remainder for x
			sparks[5][i] = 0; //remainder for y
			sparks[6][i] = 0;
			// Added to the base frame chosen in paintSparks.
			sparks[7][i] = Math.abs(random.nextInt() % 3); //random frame
			sparks[8][i] = 0; //still alive
			if (type == 2) //harmless burst
			{
				sparks[9][i] = 0;
				sparks[2][i] = random.nextInt() % 40;
				sparks[3][i] = random.nextInt() % 40;
			}
			else if (type == 1) //harmful, aimed towards the player
			{
				sparks[9][i] = 1;
				sparks[2][i] = random.nextInt() % 20 + moveX;
				sparks[3][i] = random.nextInt() % 20 + moveY;
			}
			else //harmful, random direction
			{
				sparks[9][i] = 1;
				sparks[2][i] = random.nextInt() % 80;
				sparks[3][i] = random.nextInt() % 80;
			}
		}
	}

	/**
	 * Resource item 24 stores levels back to back, each as a column count, a row count and then
	 * cols * rows tile bytes row by row. Earlier levels are skipped by size before the wanted one
	 * is copied into tileMap. Any exception is caught and ignored.
	 */
	private void loadLevel(int levelId)
	{
		int write = 0;
		try
		{
			byte[] read = (byte[]) ((Object[]) ResourceLoader.loadItem(24))[0];
			// For levelId 1, the first record's header is read and its cols * rows bytes are
			// skipped; then the second header sets the board size.
			for (int i = 0; i < levelId + 1; i++)
			{
				byte cols = read[write];
				write++;
				byte rows = read[write];
				write++;
				if (i == levelId)
				{
					boardCols = cols;
					boardRows = rows;
					tileMap = new byte[boardRows][boardCols];
					break;
				}
				write += cols * rows;
			}
			for (byte i = 0; i < boardRows; i++)
				for (byte j2 = 0; j2 < boardCols; j2++)
				{
					tileMap[i][j2] = read[write];
					write++;
				}
		}
		catch (Exception e)
		{
		}

		//string ids of the lines of every dialog scene
		stringIdTable = new int[52][];
		// The index is the scene number given to setDialogScene, either an NPC type 0 to 17 or a
		// tile code -20 to -26 mapped to 18 to 24.
		stringIdTable[0] = new int[] {0};
		stringIdTable[1] = new int[] {89, 90};
		stringIdTable[2] = new int[] {0};
		stringIdTable[3] = new int[] {91};
		stringIdTable[4] = new int[] {92, 93, 94};
		stringIdTable[5] = new int[] {0};
		stringIdTable[6] = new int[] {0};
		stringIdTable[7] = new int[] {95};
		stringIdTable[8] = new int[] {96, 97, 98};
		stringIdTable[9] = new int[] {99, 100};
		stringIdTable[10] = new int[] {101, 102, 103};
		stringIdTable[11] = new int[] {104, 105, 106, 107};
		stringIdTable[12] = new int[] {108, 109, 110};
		stringIdTable[13] = new int[] {111};
		stringIdTable[14] = new int[] {112};
		stringIdTable[15] = new int[] {113};
		stringIdTable[16] = new int[] {114};
		stringIdTable[17] = new int[] {115};
		stringIdTable[18] = new int[] {192};
		stringIdTable[19] = new int[] {193, 194};
		stringIdTable[20] = new int[] {195};
		stringIdTable[21] = new int[] {196, 197};
		stringIdTable[22] = new int[] {198, 199, 200};
		stringIdTable[23] = new int[] {201};
		stringIdTable[24] = new int[] {202};
		stringIdTable[25] = new int[] {131, 132, 133, 134, 135};
		stringIdTable[26] = new int[] {0};
		stringIdTable[27] = new int[] {136, 137, 138, 139, 140};
		stringIdTable[28] = new int[] {141};
		stringIdTable[29] = new int[] {142, 143, 144, 145};
		stringIdTable[30] = new int[] {146, 147, 148};
		stringIdTable[31] = new int[] {149};
		stringIdTable[32] = new int[] {150, 151};
		stringIdTable[33] = new int[] {152};
		stringIdTable[34] = new int[] {153, 154};
		stringIdTable[35] = new int[] {155, 156, 157, 158, 159, 160, 161};
		stringIdTable[36] = new int[] {162};
		stringIdTable[37] = new int[] {163};
		stringIdTable[38] = new int[] {164};
		stringIdTable[39] = new int[] {165};
		stringIdTable[40] = new int[] {166, 167};
		stringIdTable[41] = new int[] {0};
		stringIdTable[42] = new int[] {168, 169};
		stringIdTable[43] = new int[] {0};
		stringIdTable[44] = new int[] {170, 171};
		stringIdTable[45] = new int[] {0};
		stringIdTable[46] = new int[] {172};
		stringIdTable[47] = new int[] {173};
		stringIdTable[48] = new int[] {174, 175, 176, 177};
		stringIdTable[49] = new int[] {178, 179, 180, 181, 182, 183, 184, 185, 186, 187};
		stringIdTable[50] = new int[] {188, 189, 190};
		stringIdTable[51] = new int[] {191};
	}

	/**
	 * Relights the boxes, flags the dirty rectangle for the next tick, and recounts crates, whose
	 * score depends on the new light.
	 */
	private void refreshBoxes(boolean forced)
	{
		updateBoxes(forced);
		boardDirty = true;
		recountCrates();
	}

	public final boolean updateCamera()
	{
		// Keeps the camera centre inside the map so the view never shows past its edge; on a
		// 176-pixel-wide screen the centre x stays at 82 or more and at (boardCols - 1) * 16 - 82
		// or less, and the vertical bounds use viewHeight the same way.
		cameraPos[2] = cameraPos[0];
		cameraPos[3] = cameraPos[1];

		//X LOCK
		if (player.pixelX <= (Screen.screenWidth >> 1) - 8 + 2) //left locked
			cameraPos[0] = (Screen.screenWidth >> 1) - 8 + 2;
		else if (player.pixelX >= ((boardCols - 1) * 16) - (Screen.screenWidth >> 1) + 8 - 2) //right locked
			cameraPos[0] = ((boardCols - 1) * 16) - (Screen.screenWidth >> 1) + 8 - 2;
		else
			cameraPos[0] = player.pixelX;

		//Y LOCK
		if (player.pixelY <= (viewHeight >> 1) - 16 + 2) //up locked
			cameraPos[1] = (viewHeight >> 1) - 16 + 2;
		else if (player.pixelY >= ((boardRows - 1) * 16) - (viewHeight >> 1) + 8 - 2) //down locked
			cameraPos[1] = ((boardRows - 1) * 16) - (viewHeight >> 1) + 8 - 2;
		else
			cameraPos[1] = player.pixelY;
		// True only when the centre moved, so callers can skip a scroll.
		if (cameraPos[0] == cameraPos[2] && cameraPos[1] == cameraPos[3])
			return false;
		return true;
	}

	/**
	 * Marks as lit every kind-2 box that lies inside selectedBox's grid on a tile the grid lights.
	 * The first call recurses once from each box it lights, so light passes through up to two more
	 * boxes per call, and updateBoxes' loop carries it further in index order.
	 */
	private void linkBoxes(byte selectedBox, boolean all)
	{
		for (byte i = 0; i < boxCount; i++)
			if (boxData[5][i] == 2 && i != selectedBox)
			{
				// Top-left tile of the box's influence grid; e.g. radius 3 at row 5 starts at row
				// 3 and spans 5 rows.
				byte startRow = (byte) (boxData[0][selectedBox] - boxData[2][selectedBox] + 1);
				byte startCol = (byte) (boxData[1][selectedBox] - boxData[2][selectedBox] + 1);
				// The bounds test keeps the grid index in range before the influence value is
				// read.
				if (boxData[0][i] >= startRow && boxData[0][i] <= startRow + (boxData[2][selectedBox] << 1) - 2 && boxData[1][i] >= startCol && boxData[1][i] <= startCol + (boxData[2][selectedBox] << 1) - 2
						&& boxInfluence[selectedBox][boxData[0][i] - startRow][boxData[1][i] - startCol] > 0)
				{
					boxData[4][i] = 1;
					if (!all)
						linkBoxes(i, true);
				}
			}
	}

	/**
	 * Clears the lit flag of every kind-2 box so linkBoxes can rebuild the set from scratch.
	 */
	private void clearMovingBoxes()
	{
		for (byte i = 0; i < boxCount; i++)
			if (boxData[5][i] == 2)
				boxData[4][i] = 0;
	}

	/**
	 * Recomputes influence grids, then the lit set, then tile light. On the first pass it covers
	 * every box. After a move it covers only boxes whose radius square contains a tile the move
	 * changed, and otherwise only the carried box.
	 */
	public final void updateBoxes(boolean forced)
	{
		clearMovingBoxes();
		if (initPending)
		{
			initPending = false;
			for (byte i = 0; i < boxCount; i++)
				stepBox(i);
		}
		else if (moveDirty)
		{
			// Consumed here so the next call falls back to relighting the carried box only.
			moveDirty = false;
			for (byte i = 0; i < boxCount; i++)
			{
				// Each test covers the square from row - radius to row + radius around the box,
				// one tile wider than its grid, and requires the matching flag, so stale tiles
				// from an older move are ignored.
				if (playerPrevRow <= boxData[0][i] + boxData[2][i] && playerPrevRow >= boxData[0][i] - boxData[2][i] && playerPrevCol <= boxData[1][i] + boxData[2][i] && playerPrevCol >= boxData[1][i] - boxData[2][i] && boxMovedFlag)
					stepBox(i);
				else if (pushRow <= boxData[0][i] + boxData[2][i] && pushRow >= boxData[0][i] - boxData[2][i] && pushCol <= boxData[1][i] + boxData[2][i] && pushCol >= boxData[1][i] - boxData[2][i] && boxMovedFlag)
					stepBox(i);
				else if (switchedDoorRow <= boxData[0][i] + boxData[2][i] && switchedDoorRow >= boxData[0][i] - boxData[2][i] && switchedDoorCol <= boxData[1][i] + boxData[2][i] && switchedDoorCol >= boxData[1][i] - boxData[2][i] && doorSwitched)
					stepBox(i);
			}
		}
		else
			stepBox(selectedBox);

		// Repeats the pass from every lit box so that kind-2 boxes lit by others are marked before
		// tile light is summed.
		for (byte i = 0; i < boxCount; i++)
			if (boxData[4][i] == 1)
				linkBoxes(i, false);

		refreshBoardState(forced);
	}

	/**
	 * Rebuilds every floor tile's light from the lit boxes, grows the dirty rectangle around
	 * changed tiles and moved objects, and refills spawnTiles. forced starts a new rectangle;
	 * false lets it grow from one set by markDirty.
	 */
	private void refreshBoardState(boolean forced)
	{
		if (forced)
		{
			//reset the dirty area
			dirtyMinRow = 99;
			dirtyMinCol = 99;
			dirtyMaxRow = 0;
			dirtyMaxCol = 0;
		}
		// Tiles with negative codes are skipped, so walls and objects keep their codes and never
		// receive light.
		for (byte i = 0; i < boardRows; i++)
			for (byte j = 0; j < boardCols; j++)
				if (tileMap[i][j] > -1) //not a wall
				{
					tileSave = tileMap[i][j];
					tileMap[i][j] = 0;
					for (byte k = 0; k < boxCount; k++)
						if (boxData[4][k] == 1) //if lit
						{
							// Position of this tile inside box k's grid; e.g. tile (3,4) for a
							// radius-3 box at (5,5) maps to cell (0,1).
							byte startRow = (byte) (i - boxData[0][k] + boxData[2][k] - 1);
							byte startCol = (byte) (j - boxData[1][k] + boxData[2][k] - 1);
							if (startRow >= 0 && startRow < (boxData[2][k] << 1) - 1 && startCol >= 0 && startCol < (boxData[2][k] << 1) - 1)
								tileMap[i][j] += boxInfluence[k][startRow][startCol];
						}
					// Overlapping lights add up but never pass the brightest palette entry, 7.
					if (tileMap[i][j] > levelPalette.length - 1)
						tileMap[i][j] = (byte) (levelPalette.length - 1);
					// Only changed tiles widen the rectangle, which keeps the partial redraw
					// small.
					if (tileSave != tileMap[i][j]) //the tile value changed, extend the dirty area
					{
						if (i < dirtyMinRow)
							dirtyMinRow = i;
						else if (i > dirtyMaxRow)
							dirtyMaxRow = i;
						if (j < dirtyMinCol)
							dirtyMinCol = j;
						else if (j > dirtyMaxCol)
							dirtyMaxCol = j;
					}
				}
		// Adds the vacated tile and the block's or player's tile of the last push, with extra
		// margin rows and columns, since those tiles may change sprite without changing light.
		if (boxMovedFlag)
		{
			if (pushRow < dirtyMinRow)
				dirtyMinRow = pushRow;
			else if (pushRow > dirtyMaxRow)
				dirtyMaxRow = pushRow;
			if (pushCol < dirtyMinCol)
				dirtyMinCol = pushCol;
			else if (pushCol > dirtyMaxCol)
				dirtyMaxCol = pushCol;
			if (playerPrevRow < dirtyMinRow)
				dirtyMinRow = playerPrevRow;
			else if (playerPrevRow > dirtyMaxRow)
				dirtyMaxRow = playerPrevRow;
			if (playerPrevCol < dirtyMinCol)
				dirtyMinCol = playerPrevCol;
			else if (playerPrevCol > dirtyMaxCol)
				dirtyMaxCol = playerPrevCol;
			boxMovedFlag = false;
			if (dirtyMinRow > playerPrevRow - 2)
				dirtyMinRow--;
			if (dirtyMinCol == boardCols - 2)
				dirtyMinCol--;
			if (dirtyMaxRow < dirtyMinRow + 2 && playerPrevRow < pushRow)
				dirtyMaxRow = (byte) (dirtyMinRow + 2);
		}
		// Includes the row above the door as well as the door tile.
		if (doorSwitched)
		{
			doorSwitched = false;
			if (switchedDoorRow - 1 < dirtyMinRow)
				dirtyMinRow = (byte) (switchedDoorRow - 1);
			else if (switchedDoorRow > dirtyMaxRow)
				dirtyMaxRow = switchedDoorRow;
			if (switchedDoorCol < dirtyMinCol)
				dirtyMinCol = switchedDoorCol;
			else if (switchedDoorCol > dirtyMaxCol)
				dirtyMaxCol = switchedDoorCol;
		}
		// Ensures the rectangle spans at least two rows and two columns.
		if (dirtyMaxRow < dirtyMinRow + 1)
			dirtyMaxRow = (byte) (dirtyMinRow + 1);
		if (dirtyMaxCol < dirtyMinCol + 1)
			dirtyMaxCol = (byte) (dirtyMinCol + 1);
		//collect the dim tiles bordering dark ones, where the enemy can appear from
		byte spawnCount = 0;
		for (byte i = 0; i < boardRows; i++)
			for (byte j = 0; j < boardCols; j++)
			{
				// A tile qualifies when its light is exactly 1 and any neighbour is 0. Neighbours
				// are read without bounds checks, so such tiles must not lie on the map's outer
				// ring; entries stop at the array capacity.
				if (tileMap[i][j] == 1 && spawnCount != spawnTiles.length && (tileMap[i + 1][j] == 0 || tileMap[i - 1][j] == 0 || tileMap[i][j + 1] == 0 || tileMap[i][j - 1] == 0))
				{
					spawnTiles[spawnCount][0] = i;
					spawnTiles[spawnCount][1] = j;
					spawnCount++;
				}
			}
		// Count of valid spawn entries, read by startEnemyMove.
		tileCount = spawnCount;
	}

	/**
	 * Rebuilds one box's influence grid using its current facing.
	 */
	private void stepBox(byte selectedBox)
	{
		computeBoxInfluence(selectedBox, boxData[3][selectedBox]);
	}

	/**
	 * Possibly releases the chaser from a random spawn tile. divisor is the tick's elapsed time,
	 * so longer ticks raise the odds; e.g. 50 ms and spawnChance 25 needs a draw below 1250, about
	 * 1.25 percent.
	 */
	private void startEnemyMove(int divisor)
	{
		// A zero elapsed time would otherwise divide by zero.
		if (divisor == 0)
			divisor = 1;
		if (tileCount > 0 && Math.abs(random.nextInt() % 100000) / divisor < spawnChance)
		{
			// Picks one of the dim tiles touching darkness collected by refreshBoardState.
			int index = Math.abs(random.nextInt() % tileCount);
			chaser.col = (byte) spawnTiles[index][1];
			chaser.row = (byte) spawnTiles[index][0];
			// Tries up to five directions from a random start, taking the first dark neighbour as
			// the tile the chaser walks in from, so its direction points toward the spawn tile.
			int dir = Math.abs(random.nextInt() % 4);
			for (byte i = 0; i < 5; i++)
			{
				if (dir == 0 && tileMap[chaser.row + 1][chaser.col] == 0)
				{
					chaser.tileX = chaser.col;
					chaser.tileY = (byte) (chaser.row + 1);
					chaser.direction = 4;
					break;
				}
				if (dir == 1 && tileMap[chaser.row - 1][chaser.col] == 0)
				{
					chaser.tileX = chaser.col;
					chaser.tileY = (byte) (chaser.row - 1);
					chaser.direction = 2;
					break;
				}
				if (dir == 2 && tileMap[chaser.row][chaser.col + 1] == 0)
				{
					chaser.tileX = (byte) (chaser.col + 1);
					chaser.tileY = chaser.row;
					chaser.direction = 3;
					break;
				}
				if (dir == 3 && tileMap[chaser.row][chaser.col - 1] == 0)
				{
					chaser.tileX = (byte) (chaser.col - 1);
					chaser.tileY = chaser.row;
					chaser.direction = 1;
					break;
				}
				if (++dir == 4)
					dir = 0;
			}
			//let the monster out
			chaser.elapsed = 1;
			enemyCaught = false;
		}
	}

	/**
	 * Handles the darkness penalty and the hurt flash; returns at once when
	 * GameCanvas.checkString9() is true.
	 */
	private void updateEnemyTimers(int elapsed)
	{
		if (GameCanvas.checkString9())
			return;
		//standing in the dark: after a random delay the player gets hurt
		if (tileMap[player.row][player.col] == 0)
		{
			// The first dark tick rolls the delay; later dark ticks add time, and passing the
			// delay costs a life and starts a new roll.
			if (enemyMoveTimer == 0)
			{
				// % can be negative, so with bounds 1600 and 2400 the delay lands between 801 and
				// 2399 ms.
				if (selectedBox != -1)
					enemyDelay = curMinDelay + random.nextInt() % (curMaxDelay - curMinDelay);
				else
					enemyDelay = minDelay + random.nextInt() % (maxDelay - minDelay);
				enemyMoveTimer = 1;
			}
			else
			{
				enemyMoveTimer += elapsed;
				if (enemyMoveTimer > enemyDelay)
				{
					enemyMoveTimer = 0;
					damageLives(1);
				}
			}
		}
		// Death is checked only when the 350 ms hurt flash ends, so the flash plays before the
		// level hands over to screen 50.
		if (attackTimer > 0)
		{
			attackTimer += elapsed;
			if (attackTimer > 350)
			{
				attackTimer = 0;
				if (lives <= 0)
				{
					alive = false;
					Navigator.go(50, null);
				}
			}
		}
	}

	/**
	 * Applies damage only when no flash is running and the player is alive, giving about 350 ms of
	 * immunity after each hit.
	 */
	private void damageLives(int amount)
	{
		if (attackTimer == 0 && alive)
		{
			attackTimer = 1;
			needsRedraw = true;
			lives -= amount;
		}
	}

	/**
	 * Counts a guard hit in level 14 at most once per 350 ms and shows red particles; the sixth
	 * hit adds a harmless burst, and updateGuardChase then marks the objective.
	 */
	private void hitGuard()
	{
		if (spawnCooldown <= 0)
		{
			spawnCooldown = 350;
			createParticles(guard.pixelX, guard.pixelY, random.nextInt() % 20, 11141120);
			killCount++;
			// Only the exact value 6 triggers, so the burst happens once.
			if (killCount == 6)
				createSparks(guard.pixelX, guard.pixelY, 2, guard);
		}
	}

	/**
	 * Immediate loss on touching the goal creature or the guard; skips the hurt flash.
	 */
	private void gameOver()
	{
		lives = 0;
		needsRedraw = true;
		alive = false;
		Navigator.go(50, null);
	}

	/**
	 * Restores a third of the starting lives, rounded down, capped at the start value; e.g. start
	 * 9 and 8 left gives 9, while start 2 gives nothing.
	 */
	private void regainLife()
	{
		lives += startLives / 3;
		if (lives > startLives)
			lives = startLives;
	}

	/**
	 * State 1 means the chaser finished a step: it picks the next one unless enemyCaught ends the
	 * run. State 0 means it is idle, so the tick may release it again.
	 */
	private void updateEnemyMove(int elapsed)
	{
		int state;
		if ((state = chaser.advance(elapsed)) == 1 && !enemyCaught)
		{
			enemyChase();
			return;
		}
		if (state == 0)
			startEnemyMove(elapsed);
	}

	/**
	 * Keys are read only when the player Timeline is idle, so one tile step finishes before the
	 * next begins; on other ticks a pending cheat completion ends the level.
	 */
	private void updatePlayerMove(int elapsed)
	{
		if (player.advance(elapsed) == 0)
		{
			movePlayerFromKeys();
			return;
		}
		if (levelDone)
		{
			levelDone = false;
			endLevel();
		}
	}

	/**
	 * Shows the next line of the current scene in a scroll list sized to the text, at most
	 * screenHeight - 10 high, and picks a portrait from the speaker-name prefix.
	 */
	private void showDialogScene()
	{
		byte lineCount = (byte) stringIdTable[dialogScene].length;
		dialogTexts = new WrappedLabel[1];
		int portrait = -1;
		// Fixed prefixes are checked first, then names read from string resources, each allowing
		// an optional space before the colon except the one read from string 79.
		String line = ResourceLoader.getString(stringIdTable[dialogScene][dialogIndex]);
		//pick the speaker portrait from the line prefix
		if (line.startsWith("Thomas:") || line.startsWith("Thomas :"))
			portrait = 123;
		else if (line.startsWith("Nina:") || line.startsWith("Nina :"))
			portrait = 124;
		else if (line.startsWith("Susan:") || line.startsWith("Susan :"))
			portrait = 128;
		else if (line.startsWith("Helen:") || line.startsWith("Helen :"))
			portrait = 127;
		else if (line.startsWith(ResourceLoader.getString(82) + ":") || line.startsWith(ResourceLoader.getString(82) + " :"))
			portrait = 126;
		else if (line.startsWith(ResourceLoader.getString(79)))
			portrait = 122;
		else if (line.startsWith(ResourceLoader.getString(83) + ":") || line.startsWith(ResourceLoader.getString(83) + " :"))
			portrait = 125;
		else if (line.startsWith(ResourceLoader.getString(81) + ":") || line.startsWith(ResourceLoader.getString(81) + " :"))
			portrait = 121;
		else if (line.startsWith(ResourceLoader.getString(80) + ":") || line.startsWith(ResourceLoader.getString(80) + " :"))
			portrait = 120;
		if (portrait == -1)
			dialogTexts[0] = new WrappedLabel(line, 85 * Screen.screenWidth / 100, 0);
		else
			dialogTexts[0] = new WrappedLabel(line, 85 * Screen.screenWidth / 100, 0, portrait);
		if (dialogTexts[0].totalHeight > Screen.screenHeight - 10)
			dialogScreen = new ScrollableList(dialogTexts, Screen.screenHeight - 10, this, ResourceLoader.getString(14));
		else
			dialogScreen = new ScrollableList(dialogTexts, dialogTexts[0].totalHeight, this, ResourceLoader.getString(14));
		// Clearing dialogScene on the last line lets onTick resume gameplay on the next tick,
		// while dialogIndex still advances.
		if (dialogIndex == lineCount - 1)
			dialogScene = -1;
		dialogIndex++;
		Navigator.show(dialogScreen);
		needsRedraw = true;
		// Drops held directions so the player does not keep walking after the dialog.
		keysHeld[3] = keysHeld[2] = keysHeld[1] = keysHeld[0] = false;
	}

	/**
	 * Per-level script run after each attempted move: it sets the HUD hint, advances stage and
	 * sets pendingDialog when the level objective is met; returns at once when
	 * GameCanvas.checkString10() is true.
	 */
	private void checkScriptTriggers()
	{
		if (GameCanvas.checkString10())
			return;
		// Levels 1, 3, 6, 8 and 9 set pendingDialog on any move, so any level end there counts as
		// success; levels without a case never set it here.
		switch (levelId)
		{
			case 0:
				// Level 0 hints follow which NPCs have been visited, one step per call.
				pendingDialog = true;
				if (npcData[2][6] == 1 && stage == 0)
				{
					stage = 1;
					messageId = 47;
					needsRedraw = true;
					return;
				}
				if (npcData[2][5] == 1 && stage <= 1)
				{
					stage = 2;
					messageId = 48;
					needsRedraw = true;
					return;
				}
				if (npcData[2][3] == 1 && stage <= 2)
				{
					stage = 3;
					messageId = 49;
					needsRedraw = true;
					return;
				}
				if (npcData[2][2] == 1 && stage <= 3)
				{
					stage = 4;
					messageId = 50;
					needsRedraw = true;
					return;
				}
				if (npcData[2][0] == 1 && stage <= 4)
				{
					stage = 5;
					messageId = 51;
					needsRedraw = true;
					return;
				}
				if (npcData[2][4] == 1 && stage <= 5)
				{
					stage = 6;
					messageId = 52;
					needsRedraw = true;
					return;
				}
				break;

			case 1:
				pendingDialog = true;
				return;

			case 2:
				if (npcData[2][0] == 1 && stage == 0)
				{
					stage = 1;
					messageId = 53;
					needsRedraw = true;
					return;
				}
				// Also called from onTick while a dialog runs, so this fires right after the NPC 2
				// dialog's last line; npcCount drops to 3 so the fourth NPC is no longer drawn or
				// blocking, and the chaser is released from its tile.
				if (npcData[2][2] == 1 && npcCount == 4 && dialogScene == -1)
				{
					npcCount = 3;
					chaser.elapsed = 1;
					enemyCaught = false;
					chaser.col = npcData[1][3];
					chaser.row = npcData[0][3];
					chaser.tileX = npcData[1][3];
					chaser.tileY = npcData[0][3];
					pendingDialog = true;
					messageId = 46;
					needsRedraw = true;
					return;
				}
				break;

			case 3:
				pendingDialog = true;
				return;

			case 4:
				if (npcData[2][0] == 1 && stage == 0)
				{
					stage = 1;
					messageId = 54;
					needsRedraw = true;
					return;
				}
				if (npcData[2][4] == 1 && stage <= 1)
				{
					stage = 2;
					pendingDialog = true;
					messageId = 46;
					needsRedraw = true;
					return;
				}
				break;

			case 5:
				if (npcData[2][0] == 1 && stage == 0)
				{
					stage = 1;
					messageId = 55;
					needsRedraw = true;
					return;
				}
				break;

			case 6:
				pendingDialog = true;
				return;

			case 7:
				if (npcData[2][0] == 1 && stage == 0)
				{
					stage = 1;
					messageId = 56;
					needsRedraw = true;
				}
				// Has no return above, so the NPC hint and the trigger check can both apply in one
				// call.
				if (triggerData[2][0] == 1 && stage <= 2)
				{
					stage = 3;
					needsRedraw = true;
					pendingDialog = true;
					messageId = 46;
					return;
				}
				break;

			case 8:
				pendingDialog = true;
				return;

			case 9:
				pendingDialog = true;
				return;

			case 10:
				if (npcData[2][3] == 1 && stage == 0)
				{
					stage = 1;
					messageId = 58;
					needsRedraw = true;
					return;
				}
				if (npcData[2][0] == 1 && stage <= 1)
				{
					stage = 2;
					needsRedraw = true;
					scriptStep = 1;
					messageId = 46;
					pendingDialog = true;
					return;
				}
				break;

			case 11:
				if (npcData[2][3] == 1 && stage == 0)
				{
					stage = 1;
					messageId = 59;
					needsRedraw = true;
				}
				// Objective met while every crate sits on a tile with light above 1; the next
				// check undoes it if a crate later loses its light.
				if (crateOnGoalCount == totalCrates && stage <= 1)
				{
					stage = 2;
					pendingDialog = true;
					messageId = 46;
					needsRedraw = true;
					return;
				}
				if (crateOnGoalCount != totalCrates && stage == 2)
				{
					stage = 1;
					pendingDialog = false;
					messageId = 59;
					needsRedraw = true;
				}
				break;

			default:
				break;
		}
	}

	/**
	 * Moves live particles with integer math in thousandths of a pixel; after 1500 ms the timer
	 * resets to 0, which also stops painting.
	 */
	private void updateParticles(int elapsed)
	{
		particleTimer += elapsed;
		if (particleTimer > 1500)
		{
			particleTimer = 0;
			return;
		}
		for (byte i = 0; i < 15; i++)
		{
			// Gravity of 40 px/s per second, its remainder kept in row 6, so the y speed rises by
			// 2 over a 50 ms tick.
			particles[3][i] += (40 * elapsed + particles[6][i]) / 1000;
			// Carries the sub-pixel remainder; e.g. speed 10 over 30 ms ticks adds 300 each time,
			// so x moves one pixel on the fourth tick with 200 left.
			particles[0][i] += (particles[2][i] * elapsed + particles[4][i]) / 1000;
			particles[1][i] += (particles[3][i] * elapsed + particles[5][i]) / 1000;
			particles[4][i] = (particles[2][i] * elapsed + particles[4][i]) % 1000;
			particles[5][i] = (particles[3][i] * elapsed + particles[5][i]) % 1000;
			particles[6][i] = (40 * elapsed + particles[6][i]) % 1000;
		}
	}

	/**
	 * Moves live sparks, kills them on walls or at the map edge, and applies hits on the player
	 * and, in level 14, on the guard.
	 */
	private void updateSparks(int elapsed)
	{
		flashTimer += elapsed;
		int duration;
		if (levelId == 14)
			duration = 1500;
		else
			duration = 4000;
		if (flashTimer > duration)
		{
			flashTimer = 0;
			return;
		}
		for (byte i = 0; i < 10; i++)
		{
			// Dead sparks stay where they stopped and are no longer drawn.
			if (sparks[8][i] == 0)
			{
				sparks[0][i] += (sparks[2][i] * elapsed + sparks[4][i]) / 1000;
				sparks[1][i] += (sparks[3][i] * elapsed + sparks[5][i]) / 1000;
				sparks[4][i] = (sparks[2][i] * elapsed + sparks[4][i]) % 1000;
				sparks[5][i] = (sparks[3][i] * elapsed + sparks[5][i]) % 1000;
			}
			// A 7 by 7 pixel window centred on the player's position.
			if (sparks[8][i] == 0 && sparks[9][i] == 1 && sparks[0][i] >= player.pixelX - 3 && sparks[0][i] <= player.pixelX + 3 && sparks[1][i] >= player.pixelY - 3 && sparks[1][i] <= player.pixelY + 3) //harmful spark hit the player
			{
				sparks[8][i] = 1; //mark spark as dead
				// Spark damage grows with the level: 3 lives in level 14, 2 in level 12, 1
				// elsewhere.
				if (levelId == 14)
					damageLives(3);
				else if (levelId == 12)
					damageLives(2);
				else
					damageLives(1);
			}
			else if ((sparks[0][i] + 8) / 16 > 0 && (sparks[0][i] + 8) / 16 < boardCols && (sparks[1][i] + 8) / 16 > 0 && (sparks[1][i] + 8) / 16 < boardRows) //spark still inside map
			{
				// (pos + 8) / 16 rounds to the nearest tile; e.g. x 40 gives column 3. Row or
				// column 0 counts as outside.
				if (tileMap[(sparks[1][i] + 8) / 16][(sparks[0][i] + 8) / 16] < 0) //hit a wall
					sparks[8][i] = 1;
				else if (levelId == 14 && sparks[8][i] == 0 && sparks[9][i] == 1 && sparks[0][i] >= guard.pixelX - 8 && sparks[0][i] <= guard.pixelX + 8 && sparks[1][i] >= guard.pixelY - 8 && sparks[1][i] <= guard.pixelY + 8)
				{
					sparks[8][i] = 1;
					hitGuard();
				}
			}
			else //outside the level bounds
				sparks[8][i] = 1;
		}
	}

	/**
	 * Flips flipPhase about every 50 ms for the blinking of lit wall switches; returns at once
	 * when GameCanvas.checkString9() is true.
	 */
	private void updateBlink(int elapsed)
	{
		if (GameCanvas.checkString9())
			return;
		animCounter += elapsed;
		if (animCounter > 50)
		{
			flipPhase = !flipPhase;
			animCounter = 0;
		}
	}

	/**
	 * Level 5 goal creature: touching it within one tile ends the game, lighting its tile harder
	 * shows particles, light 4 or more meets the objective, and every 4.5 s it fires aimed sparks.
	 */
	private void updateGoal(int elapsed)
	{
		if (player.col >= goal.col - 1 && player.col <= goal.col + 1 && player.row >= goal.row - 1 && player.row <= goal.row + 1 && alive)
			gameOver();
		// Rewards each new maximum only, so the particles play once per level of light.
		if (tileMap[goal.row][goal.col] > goalTileValue)
		{
			goalTileValue = tileMap[goal.row][goal.col];
			createParticles(goal.pixelX, goal.pixelY, random.nextInt() % 20, 8947746);
			if (tileMap[goal.row][goal.col] >= 4)
			{
				createSparks(goal.pixelX, goal.pixelY, 2, goal);
				pendingDialog = true;
				needsRedraw = true;
				messageId = 46;
			}
		}
		monsterTimer += elapsed;
		if (monsterTimer > 4500)
		{
			createSparks(goal.pixelX, goal.pixelY, 1, goal);
			monsterTimer = 0;
		}
	}

	/**
	 * Level 12 and 14 guard logic. The guard moves between patrol points, kills on contact and
	 * fires sparks on a timer. Level 12 is won by lighting the guard's tile to 7; level 14 by six
	 * spark hits.
	 */
	private void updateGuardChase(int elapsed)
	{
		if (GameCanvas.checkString10())
			return;
		// The objective is met only after the last hit's 350 ms cooldown has run out.
		if (levelId == 14 && spawnCooldown > 0)
		{
			spawnCooldown -= elapsed;
			if (spawnCooldown <= 0 && killCount >= 6)
			{
				pendingDialog = true;
				needsRedraw = true;
			}
		}
		if (cooldown > 0)
			cooldown -= elapsed;
		if (cooldown <= 0)
		{
			// The first run picks a target without advancing the Timeline, so the guard starts
			// moving at once.
			if (firstFrame)
			{
				firstFrame = false;
				guardChase();
				return;
			}
			// State 1 means a tile step is done, so the next one is chosen.
			if (guard.advance(elapsed) == 1)
				guardChase();
			//kill player as soon as he overlaps the guard
			if (player.col >= guard.tileX - 1 && player.col <= guard.tileX + 1 && player.row >= guard.tileY - 1 && player.row <= guard.tileY + 1 && alive)
				gameOver();
			// Compares against the best light seen so far, so the burst happens once when the
			// guard's tile first reaches 7.
			if (levelId == 12 && tileMap[guard.row][guard.col] > killCount)
			{
				killCount = tileMap[guard.row][guard.col];
				if (tileMap[guard.row][guard.col] >= 7)
				{
					createSparks(guard.pixelX, guard.pixelY, 2, guard);
					pendingDialog = true;
					needsRedraw = true;
					messageId = 46;
				}
			}
			spawnTimer += elapsed;
			int interval;
			if (levelId == 14)
				interval = 2000;
			else
				interval = 4500;
			if (spawnTimer > interval)
			{
				if (levelId == 12)
					createSparks(guard.pixelX, guard.pixelY, 1, guard);
				else
				{
					// Level 14 eruptions follow the patrol points in reverse order, and
					// paintPatrol flashes the next one in advance.
					createSparks(patrolPath[0][patrolIndex] * 16, patrolPath[1][patrolIndex] * 16, 0, guard);
					patrolIndex--;
					if (patrolIndex == -1)
						patrolIndex = (byte) (patrolPath[0].length - 1);
				}
				spawnTimer = 0;
				if (levelId == 12)
					cooldown = 1000;
			}
		}
	}

	/**
	 * Per-frame update. It returns at once when GameCanvas.checkString10() is true. While a dialog
	 * scene is running it only shows the next line; otherwise it advances scripts, timers,
	 * enemies, the player, effects and the partial map redraw, then shows any queued message.
	 */
	public final void onTick(int elapsed)
	{
		if (GameCanvas.checkString10())
			return;
		// A gap over 1.5 s clears the keys so a key released during the pause is not treated as
		// still held.
		if (elapsed > 1500)
			keysHeld[3] = keysHeld[2] = keysHeld[1] = keysHeld[0] = false;

		// Level 0 plays scene 0 once before play starts, and paint keeps the screen black until
		// then.
		if (levelId == 0 && !introShown)
		{
			triggerScene((byte) 0);
			introShown = true;
		}

		// In level 13, triggerScene sets pendingDialog, so any scene there ends the level on the
		// next tick.
		if (levelId == 13 && pendingDialog)
		{
			endLevel();
			pendingDialog = false;
		}

		if (dialogScene == -1)
		{
			// The step-1 check runs once; screen 24 is shown when the matching save-data flag is
			// still 0.
			if (scriptStep == 1)
			{
				scriptStep = 2;
				if (GameCanvas.saveData[32] == 0 && levelId == 10)
					Navigator.go(24, this);
				else if (GameCanvas.saveData[33] == 0 && levelId == 12)
					Navigator.go(24, this);
			}
			if (levelId == 12 || levelId == 14)
			{
				if (levelId == 14)
				{
					blinkTimer += elapsed;
					if (blinkTimer >= 120)
					{
						blinkTimer = 0;
						blinkOn = !blinkOn;
					}
				}
				// After 2 s the level's opening scene plays and scriptStep 1 starts the save-data
				// check on the next tick.
				if ((levelId == 12 || levelId == 14) && phaseTimer < 2000)
				{
					phaseTimer += elapsed;
					if (phaseTimer >= 2000)
					{
						scriptStep = 1;
						if (levelId == 12)
							triggerScene((byte) 5);
						else
							triggerScene((byte) 10);
					}
				}
				// Level 12 takes one of two outcomes from save data: npcCount 2 hides the guard
				// and stops its chase, while npcCount 0 with scene 8 lets the guard hunt.
				if (levelId == 12 && !bonusTriggered && GameCanvas.saveData[33] == 1 && scriptStep == 2)
				{
					bonusTriggered = true;
					if (GameCanvas.saveData[31] == 1)
					{
						npcCount = 2;
						createSparks(guard.pixelX, guard.pixelY, 2, guard);
						needsRedraw = true;
						messageId = 61;
					}
					else
					{
						npcCount = 0;
						needsRedraw = true;
						messageId = 55;
						triggerScene((byte) 8);
					}
				}
				else if (levelId == 14 && !bonusTriggered && scriptStep == 2)
				{
					// Level 14 picks one of three ending paths from save data, steps 3, 4 or 5.
					// With neither flag set, scriptStep stays 2 and the fight continues.
					bonusTriggered = true;
					if (GameCanvas.saveData[30] == 1 && GameCanvas.saveData[31] == 1)
					{
						triggerScene((byte) 12);
						scriptStep = 3;
					}
					else if (GameCanvas.saveData[30] == 1)
					{
						triggerScene((byte) 12);
						scriptStep = 4;
						pendingDialog = true;
					}
					else if (GameCanvas.saveData[31] == 1)
					{
						triggerScene((byte) 13);
						scriptStep = 5;
						pendingDialog = true;
					}
				}
				else if (scriptStep == 3)
				{
					// Path 3 waits at step 6 until the fight sets pendingDialog, then plays scene
					// 21.
					scriptStep = 6;
					triggerScene((byte) 22);
					npcCount = 0;
				}
				else if (scriptStep == 4)
				{
					scriptStep = 7;
					triggerScene((byte) 13);
					npcCount = 1;
					npcData[0][0] = npcData[0][1];
					npcData[1][0] = npcData[1][1];
					npcData[2][0] = npcData[2][1];
					npcData[3][0] = npcData[3][1];
				}
				else if (scriptStep == 5)
				{
					triggerScene((byte) 11);
					scriptStep = 8;
				}
				else if (scriptStep == 6 && pendingDialog)
				{
					// Each path goes through one more scene, a final message and then screen 25;
					// paint keeps the view black from step 100 on.
					scriptStep = 100;
					triggerScene((byte) 21);
				}
				else if (scriptStep == 7)
				{
					scriptStep = 101;
					triggerScene((byte) 21);
				}
				else if (scriptStep == 8)
				{
					scriptStep = 102;
					npcCount = 0;
					triggerScene((byte) 14);
				}
				else if (scriptStep >= 100 && scriptStep <= 102)
				{
					if (scriptStep == 100)
						triggerScene((byte) 19);
					else if (scriptStep == 101)
						triggerScene((byte) 15);
					else if (scriptStep == 102)
						triggerScene((byte) 17);
					// Steps 100 to 102 each pick their closing scene and then join at 103.
					scriptStep = 103;
				}
				else if (scriptStep == 103)
				{
					showMessage(ResourceLoader.getString(33), -1);
					scriptStep = 104;
				}
				else if (scriptStep == 104)
				{
					scriptStep = 105;
					Navigator.go(25, this);
					alive = false;
				}
			}
			// Waits until the result message has been shown, since showDialog is handled at the
			// end of each tick.
			if (restartRequest && !showDialog)
			{
				restartRequest = false;
				Navigator.go(53, this);
			}

			// Darkness damage is applied before movement, and the player moves after the chaser
			// has stepped.
			if (particleTimer > 0)
				updateParticles(elapsed);
			updateEnemyTimers(elapsed);
			updateEnemyMove(elapsed);
			updatePlayerMove(elapsed);
			updateBlink(elapsed);
			// The goal creature stops once the objective is met.
			if (levelId == 5)
			{
				if (!pendingDialog)
					updateGoal(elapsed);
				if (flashTimer > 0)
					updateSparks(elapsed);
			}
			// The guard stays idle until the intro delay ends, while any dialog is pending, and
			// while npcCount is not 0.
			if (levelId == 12 || levelId == 14)
			{
				if (!pendingDialog && npcCount == 0 && phaseTimer >= 2000)
					updateGuardChase(elapsed);
				if (flashTimer > 0)
					updateSparks(elapsed);
			}
			if (boardDirty) //only redraw the dirty part of the map
			{
				int offX = 8;
				int offY = 8;
				if (dirtyMaxCol == boardCols - 1)
					offX = -7;
				if (dirtyMaxRow == boardRows - 1)
					offY = -7;
				// Converts the tile rectangle to map pixels with 16 pixels per tile and a one-tile
				// margin on the left and top. The far edge gets 8 more pixels, or ends 1 pixel
				// past the tile's coordinate at the map's last column or row.
				int startX = dirtyMinCol * 16 - 8 - 8;
				int startY = dirtyMinRow * 16 - 8 - 8;
				int endX = dirtyMaxCol * 16 + 8 + offX;
				int endY = dirtyMaxRow * 16 + 8 + offY;
				// Clamps to the visible window; e.g. camera x 100 on a 176-pixel screen keeps x
				// within 12 to 187.
				if (startY < cameraPos[1] - (viewHeight >> 1))
					startY = cameraPos[1] - (viewHeight >> 1);
				if (endY > cameraPos[1] + (viewHeight >> 1) - 1)
					endY = cameraPos[1] + (viewHeight >> 1) - 1;
				if (startX < cameraPos[0] - (Screen.screenWidth >> 1))
					startX = cameraPos[0] - (Screen.screenWidth >> 1);
				if (endX > cameraPos[0] + (Screen.screenWidth >> 1) - 1)
					endX = cameraPos[0] + (Screen.screenWidth >> 1) - 1;
				mapRenderer.drawTiles(ScrollBuffer.bufferGraphics, startX, startY, endX, endY, true);
				boardDirty = false;
			}
		}
		else
		{
			// Dialog lines run one per tick, with gameplay frozen until dialogScene returns to -1.
			showDialogScene();
			if (levelId == 2)
				checkScriptTriggers();
		}
		// Messages queued by showMessage during this tick are shown here, after the game state has
		// settled.
		if (showDialog)
		{
			Navigator.show(dialogScreen);
			showDialog = false;
			needsRedraw = true;
			keysHeld[3] = keysHeld[2] = keysHeld[1] = keysHeld[0] = false;
		}
	}

	/**
	 * One step of the chaser. It tries up to five directions from a random start and takes only
	 * floor tiles with light below 2 that no NPC or wall switch occupies. If no step is possible,
	 * it is trapped by light and the run ends.
	 */
	private void enemyChase()
	{
		chaser.tileX = chaser.col;
		chaser.tileY = chaser.row;
		int enemyPath = Math.abs(random.nextInt() % 4);
		for (byte i2 = 0; i2 < 5; i2++)
		{
			// Only dark or dim tiles are allowed, so light walls the chaser in.
			if (enemyPath == 0 && tileMap[chaser.row + 1][chaser.col] < 2 && tileMap[chaser.row + 1][chaser.col] > -1 && !isBlocked(chaser.col, chaser.row + 1))
			{
				chaser.row = (byte) (chaser.row + 1);
				chaser.direction = 2;
				break;
			}
			if (enemyPath == 1 && tileMap[chaser.row - 1][chaser.col] < 2 && tileMap[chaser.row - 1][chaser.col] > -1 && !isBlocked(chaser.col, chaser.row - 1))
			{
				chaser.row = (byte) (chaser.row - 1);
				chaser.direction = 4;
				break;
			}
			if (enemyPath == 2 && tileMap[chaser.row][chaser.col + 1] < 2 && tileMap[chaser.row][chaser.col + 1] > -1 && !isBlocked(chaser.col + 1, chaser.row))
			{
				chaser.col = (byte) (chaser.col + 1);
				chaser.direction = 1;
				break;
			}
			if (enemyPath == 3 && tileMap[chaser.row][chaser.col - 1] < 2 && tileMap[chaser.row][chaser.col - 1] > -1 && !isBlocked(chaser.col - 1, chaser.row))
			{
				chaser.col = (byte) (chaser.col - 1);
				chaser.direction = 3;
				break;
			}
			if (++enemyPath == 4)
				enemyPath = 0;
			// After the fifth attempt the chaser has nowhere to go; it stops, plays red particles
			// and counts a hit, and in level 7 the first trap awards a key.
			if (i2 == 4)
			{
				//no way to go, the enemy is trapped by the light
				enemyCaught = true;
				chaser.elapsed = 0;
				chaser.idleElapsed = 1;
				createParticles(chaser.pixelX, chaser.pixelY, random.nextInt() % 20, 11141120);
				hitCount++;
				if (hitCount == 1 && levelId == 7 && stage <= 1)
				{
					showMessage(ResourceLoader.getString(41), -1);
					keysCollected++;
					messageId = 57;
					stage = 2;
					needsRedraw = true;
				}
				return;
			}
		}
		// Stepping onto a dark tile ends the run, so updateEnemyMove stops choosing steps until
		// startEnemyMove releases it again.
		if (tileMap[chaser.row][chaser.col] == 0)
			enemyCaught = true;
		// Starts the step animation toward the new tile.
		chaser.elapsed = 2;
	}

	/**
	 * Moves the guard one tile per call. While a target is set it keeps its direction until it
	 * arrives; otherwise it picks, among patrol points 1 to 8 tiles away, the one nearest the
	 * player.
	 */
	private void guardChase()
	{
		guard.tileX = guard.col;
		guard.tileY = guard.row;
		// Direction 2 adds a row, 4 removes one, 1 adds a column and any other value removes one.
		if (patrolMoving)
		{
			if (guard.direction == 2)
				guard.row = (byte) (guard.row + 1);
			else if (guard.direction == 4)
				guard.row = (byte) (guard.row - 1);
			else if (guard.direction == 1)
				guard.col = (byte) (guard.col + 1);
			else
				guard.col = (byte) (guard.col - 1);
			if (guard.col == patrolTargetCol && guard.row == patrolTargetRow)
				patrolMoving = false;
			guard.elapsed = 2;
			return;
		}
		//among the reachable patrol points, pick the one closest to the player
		byte minDistance = 99;
		// Ties go to the lowest index; e.g. from (col 8, row 8) with the player at (13, 3), points
		// (8,2) and (14,8) are both 6 away, so (8,2) wins and the guard steps up.
		byte nearestPoint = 0;
		for (byte i = 0; i < patrolPath[0].length; i++)
		{
			directions[i] = false;
			byte result;
			// Distance 0 excludes the current point; the limit of 8 leaves only straight
			// neighbours 6 tiles away on the grid.
			if ((result = (byte) (Math.abs(guard.col - patrolPath[0][i]) + Math.abs(guard.row - patrolPath[1][i]))) <= 8 && result != 0)
			{
				directions[i] = true;
				byte distance;
				if ((distance = (byte) (Math.abs(player.col - patrolPath[0][i]) + Math.abs(player.row - patrolPath[1][i]))) < minDistance)
				{
					minDistance = distance;
					nearestPoint = i;
				}
			}
		}
		// Patrol neighbours share a row or column with the guard, so one axis-aligned step is
		// enough.
		if (guard.col == patrolPath[0][nearestPoint] && guard.row < patrolPath[1][nearestPoint])
		{
			guard.direction = 2;
			guard.row = (byte) (guard.row + 1);
		}
		else if (guard.col == patrolPath[0][nearestPoint] && guard.row > patrolPath[1][nearestPoint])
		{
			guard.direction = 4;
			guard.row = (byte) (guard.row - 1);
		}
		else if (guard.row == patrolPath[1][nearestPoint] && guard.col < patrolPath[0][nearestPoint])
		{
			guard.direction = 1;
			guard.col = (byte) (guard.col + 1);
		}
		else
		{
			guard.direction = 3;
			guard.col = (byte) (guard.col - 1);
		}
		patrolTargetCol = patrolPath[0][nearestPoint];
		patrolTargetRow = patrolPath[1][nearestPoint];
		patrolMoving = true;
		guard.elapsed = 2;
	}

	/**
	 * Tries one step per idle tick, with left over right over up over down, and runs the level
	 * script after each attempt even when the step fails.
	 */
	public final void movePlayerFromKeys()
	{
		if (keysHeld[0])
		{
			tryMove(-1, 0, 3);
			checkScriptTriggers();
		}
		else if (keysHeld[1])
		{
			tryMove(1, 0, 1);
			checkScriptTriggers();
		}
		else if (keysHeld[2])
		{
			tryMove(0, -1, 4);
			checkScriptTriggers();
		}
		else if (keysHeld[3])
		{
			tryMove(0, 1, 2);
			checkScriptTriggers();
		}
	}

	/**
	 * Opens a door whose plate holds a pushed block, the player or any box, and closes it
	 * otherwise. Every change updates tileMap and collisionMap together and flags the door tile
	 * for relighting.
	 */
	private void updateDoors()
	{
		for (byte j = 0; j < doorCount; j++)
		{
			// The player counts only when not carrying weight elsewhere; any box on the plate
			// counts, carried or not.
			boolean move = false;
			//a door stays open while its plate is pressed by the player, a box or a pushed block
			if (tileMap[doorData[0][j]][doorData[1][j]] == -7)
				move = true;
			else if (player.col != doorData[1][j] || player.row != doorData[0][j])
			{
				for (byte k = 0; k < boxCount; k++)
					if (doorData[0][j] == boxData[0][k] && doorData[1][j] == boxData[1][k])
					{
						move = true;
						break;
					}
			}
			else
				move = true;
			// Opening only on a state change avoids relighting on every step.
			if (move && doorData[4][j] == 0) //door opening
			{
				doorData[4][j] = 1;
				tileMap[doorData[2][j]][doorData[3][j]] = 0;
				collisionMap[doorData[2][j] * 2][doorData[3][j] * 2] = 0;
				collisionMap[doorData[2][j] * 2 + 1][doorData[3][j] * 2] = 0;
				collisionMap[doorData[2][j] * 2 + 1][doorData[3][j] * 2 + 1] = 0;
				collisionMap[doorData[2][j] * 2][doorData[3][j] * 2 + 1] = 0;
				moveDirty = true;
				switchedDoorRow = doorData[2][j];
				switchedDoorCol = doorData[3][j];
				doorSwitched = true;
			}
			else if (!move && doorData[4][j] == 1) //door closing
			{
				doorData[4][j] = 0;
				byte tile;
				// The closed door takes code -16 when a horizontal neighbour is a wall other than
				// a block, and -17 otherwise.
				if (tileMap[doorData[2][j]][doorData[3][j] + 1] < 0 && tileMap[doorData[2][j]][doorData[3][j] + 1] != -7 || tileMap[doorData[2][j]][doorData[3][j] - 1] < 0 && tileMap[doorData[2][j]][doorData[3][j] - 1] != -7)
					tile = -16;
				else
					tile = -17;
				tileMap[doorData[2][j]][doorData[3][j]] = tile;
				collisionMap[doorData[2][j] * 2][doorData[3][j] * 2] = tile;
				collisionMap[doorData[2][j] * 2 + 1][doorData[3][j] * 2] = tile;
				collisionMap[doorData[2][j] * 2 + 1][doorData[3][j] * 2 + 1] = tile;
				collisionMap[doorData[2][j] * 2][doorData[3][j] * 2 + 1] = tile;
				moveDirty = true;
				switchedDoorRow = doorData[2][j];
				switchedDoorCol = doorData[3][j];
				doorSwitched = true;
			}
		}
	}

	/**
	 * Queues the end-of-level message. With the objective met it plays sound 31, ends control,
	 * records the crate score and requests a restart; otherwise it shows string 37.
	 */
	private void showLevelResult(boolean selfTriggered)
	{
		if (pendingDialog)
		{
			if (Sound.isSoundOn())
				Sound.play(31, 1);
			alive = false;
			// The score is the number of crates in light.
			lastScore = crateOnGoalCount;
			restartRequest = true;
			// Adds a second line when the score beats the value stored in GameCanvas.saveData for
			// this level.
			if (GameCanvas.saveData[levelId] < lastScore && lastScore != 0)
			{
				showMessage(ResourceLoader.getString(35) + " " + lastScore + "/" + totalCrates + "\n" + lastScore + " " + ResourceLoader.getString(36), -1);
				return;
			}
			showMessage(ResourceLoader.getString(35) + " " + lastScore + "/" + totalCrates, -1);
			return;
		}
		showMessage(ResourceLoader.getString(37), -1);
	}

	/**
	 * Clears held keys first so no step follows the result message.
	 */
	private void endLevel()
	{
		keysHeld[3] = keysHeld[2] = keysHeld[1] = keysHeld[0] = false;
		showLevelResult(false);
	}

	/**
	 * True when an NPC or a kind-5 wall switch occupies the tile; floor codes are checked
	 * separately by callers.
	 */
	private boolean isBlocked(int col, int row)
	{
		for (byte i = 0; i < npcCount; i++)
			if (npcData[0][i] == row && npcData[1][i] == col)
				return true;
		for (byte i = 0; i < boxCount; i++)
			if (boxData[5][i] == 5 && boxData[0][i] == row && boxData[1][i] == col)
				return true;
		return false;
	}

	/**
	 * Handles one step toward (x, y) with candidDir as the matching facing. Bumping a non-walkable
	 * code interacts with it; otherwise the player walks, pushes or pulls a block, talks to an NPC
	 * or works a wall switch, and then triggers on the reached or bumped tile fire.
	 */
	private void tryMove(int x, int y, int candidDir)
	{
		// dir -1 turns a push into a pull, and blockX and blockY give the block's new offset from
		// the player, two tiles ahead when pushing.
		int dir = 1;
		int blockX = x + x;
		int blockY = y + y;
		boolean push = false;
		//a facing box is only turned, the player doesn't move
		if (selectedBox != -1 && boxData[3][selectedBox] != 0 && candidDir != player.direction)
		{
			// Turning a carried directional box with no step lets the player aim its light in
			// place.
			player.direction = (byte) candidDir;
			boxData[3][selectedBox] = player.direction;
			player.waitElapsed = 1;
			recountCrates();
			refreshBoxes(true);
			return;
		}
		// Any negative code except a block (-7) stops the step; the player only turns to face it.
		if (tileMap[player.row + y][player.col + x] <= -1 && tileMap[player.row + y][player.col + x] != -7) //bumping into something
		{
			push = true;
			if (candidDir != player.direction)
			{
				player.direction = (byte) candidDir;
				player.waitElapsed = 1;
			}

			// Codes -8 and -36 change into -11 and -37 when bumped, and only that tile is redrawn.
			if (tileMap[player.row + y][player.col + x] == -8)
			{
				tileMap[player.row + y][player.col + x] = -11;
				markDirty(player.col + x, player.row + y);
			}
			else if (tileMap[player.row + y][player.col + x] == -36)
			{
				tileMap[player.row + y][player.col + x] = -37;
				markDirty(player.col + x, player.row + y);
			}
			else if (tileMap[player.row + y][player.col + x] == -16 || tileMap[player.row + y][player.col + x] == -17)
			{
				showMessage(ResourceLoader.getString(38), -1);
			}
			else if (tileMap[player.row + y][player.col + x] == -9) //collect life
			{
				regainLife();
				tileMap[player.row + y][player.col + x] = -11;
				markDirty(player.col + x, player.row + y);
				showMessage(ResourceLoader.getString(40), -1);
			}
			else if (tileMap[player.row + y][player.col + x] == -10) //collect key
			{
				keysCollected++;
				needsRedraw = true;
				tileMap[player.row + y][player.col + x] = -11;
				markDirty(player.col + x, player.row + y);
				showMessage(ResourceLoader.getString(41), -1);
			}
			else if (tileMap[player.row + y][player.col + x] == -19 || tileMap[player.row + y][player.col + x] == -38)
			{
				// Blocked while a non-kind-0 box sits on the tile below.
				for (byte k = 0; k < boxCount; k++)
					if (boxData[0][k] == player.row + y + 1 && boxData[1][k] == player.col + x && boxData[5][k] != 0)
					{
						showMessage(ResourceLoader.getString(39), -1);
						return;
					}
				// An NPC standing on this tile drops one row unless a block is under it.
				for (byte k = 0; k < npcCount; k++)
					if (npcData[0][k] == player.row + y && npcData[1][k] == player.col + x)
					{
						if (tileMap[npcData[0][k] + 1][npcData[1][k]] == -7)
						{
							showMessage(ResourceLoader.getString(39), -1);
							return;
						}
						npcData[0][k]++; //falls down
						recountCrates();
						break;
					}
				if (tileMap[player.row + y][player.col + x] == -19)
					tileMap[player.row + y][player.col + x] = -11;
				else
					tileMap[player.row + y][player.col + x] = -37;
				markDirty(player.col + x, player.row + y);
				if (tileMap[player.row + y][player.col + x] == -11)
					showMessage(ResourceLoader.getString(44), -1);
				else
					showMessage(ResourceLoader.getString(45), -1);
			}
			else if (tileMap[player.row + y][player.col + x] <= -12 && tileMap[player.row + y][player.col + x] >= -15)
			{
				// Codes -12 to -15 open when bumped, and -14 and -15 use up a key.
				if (tileMap[player.row + y][player.col + x] == -14 || tileMap[player.row + y][player.col + x] == -15) //locked
				{
					if (keysCollected <= 0)
					{
						showMessage(ResourceLoader.getString(42), -1);
						return;
					}
					keysCollected--;
					needsRedraw = true;
					showMessage(ResourceLoader.getString(43), -1);
				}
				// Clearing both maps makes the tile walkable and transparent, and the
				// pushRow/boxMovedFlag route relights boxes near it.
				tileMap[player.row + y][player.col + x] = 0;
				collisionMap[(player.row + y) * 2][(player.col + x) * 2] = 0;
				collisionMap[(player.row + y) * 2 + 1][(player.col + x) * 2] = 0;
				collisionMap[(player.row + y) * 2 + 1][(player.col + x) * 2 + 1] = 0;
				collisionMap[(player.row + y) * 2][(player.col + x) * 2 + 1] = 0;
				moveDirty = true;
				pushRow = (byte) (player.row + y);
				pushCol = (byte) (player.col + x);
				playerPrevRow = player.row;
				playerPrevCol = player.col;
				boxMovedFlag = true;
				refreshBoxes(true);
			}
			else if (tileMap[player.row + y][player.col + x] <= -20 && tileMap[player.row + y][player.col + x] >= -26)
			{
				// Codes -20 to -26 map to dialog scenes 18 to 24; e.g. -22 becomes 20.
				setDialogScene((byte) (-tileMap[player.row + y][player.col + x] - 20 + 18));
			}
			else if (tileMap[player.row + y][player.col + x] == -100 || tileMap[player.row + y][player.col + x] == -101 || tileMap[player.row + y][player.col + x] == -102)
			{
				endLevel();
			}
			else if (tileMap[player.row + y][player.col + x] == -103)
			{
				// A border light opens only when the player stands on the tile it was moved to by
				// initLevelData; selectedBox briefly points at it so updateBoxes relights that box
				// alone.
				for (byte k = 0; k < boxCount; k++)
					if (boxData[5][k] == 4 && boxData[4][k] == 0 && boxData[0][k] == player.row && boxData[1][k] == player.col)
					{
						boxData[4][k] = 1;
						tileMap[player.row + y][player.col + x] = -105;
						markDirty(player.col + x, player.row + y);
						byte heldBox = selectedBox;
						selectedBox = k;
						// false keeps the dirty rectangle set by markDirty and grows it instead of
						// resetting it.
						refreshBoxes(false);
						selectedBox = heldBox;
						break;
					}
			}
			else if (tileMap[player.row + y][player.col + x] == -104)
			{
				for (byte k = 0; k < boxCount; k++)
					if (boxData[5][k] == 4 && boxData[4][k] == 0 && boxData[0][k] == player.row && boxData[1][k] == player.col)
					{
						boxData[4][k] = 1;
						tileMap[player.row + y][player.col + x] = -106;
						markDirty(player.col + x, player.row + y);
						byte heldBox = selectedBox;
						selectedBox = k;
						refreshBoxes(false);
						selectedBox = heldBox;
						break;
					}
			}
		}
		else //we're walking
		{
			//a block that can't be pushed further is pulled instead
			if (tileMap[player.row + y][player.col + x] == -7 && (tileMap[player.row + y + y][player.col + x + x] < 0 || isBlocked(player.col + x + x, player.row + y + y)))
			{
				// A block with no free tile beyond is pulled when the tile behind the player is
				// free; e.g. with the player at column 5 facing a block at 6 and a wall at 7, the
				// player steps to 4 and the block follows to 5.
				if (tileMap[player.row - y][player.col - x] < 0 || isBlocked(player.col - x, player.row - y))
					return;
				dir = -1;
				blockX = 0;
				blockY = 0;
			}
			// Walking into an NPC never moves the player; an unvisited NPC of type 17 or below
			// starts its dialog or its level-specific scene and is marked visited.
			for (byte i = 0; i < npcCount; i++)
				if (npcData[0][i] == player.row + y && npcData[1][i] == player.col + x)
				{
					if (npcData[2][i] == 0 && npcData[3][i] <= 17)
					{
						if (npcData[3][i] > -1)
						{
							setDialogScene(npcData[3][i]);
							npcData[2][i] = 1;
						}
						else if (levelId == 12)
						{
							triggerScene((byte) 7);
							npcData[2][0] = 1;
							npcData[2][1] = 1;
							messageId = 46;
							pendingDialog = true;
						}
						else if (levelId == 0)
						{
							triggerScene((byte) 23);
							npcData[2][i] = 1;
						}
						else if (levelId == 2)
						{
							triggerScene((byte) 24);
							npcData[2][i] = 1;
						}
						else if (levelId == 4 && npcData[3][i] == -8)
						{
							triggerScene((byte) 25);
							npcData[2][i] = 1;
						}
						else if (levelId == 4 && npcData[3][i] == -9)
						{
							triggerScene((byte) 26);
							npcData[2][i] = 1;
						}
						else if (levelId == 11)
						{
							triggerScene((byte) 4);
							npcData[2][i] = 1;
						}
					}
					if (candidDir != player.direction)
					{
						player.direction = (byte) candidDir;
						player.waitElapsed = 1;
					}
					return;
				}
			// A wall switch is switched on once and never off; the player only turns toward it.
			for (byte i = 0; i < boxCount; i++)
				if (boxData[5][i] == 5 && boxData[0][i] == player.row + y && boxData[1][i] == player.col + x)
				{
					if (boxData[4][i] == 0)
					{
						boxData[4][i] = 1;
						byte heldBox = selectedBox;
						selectedBox = i;
						refreshBoxes(true);
						selectedBox = heldBox;
					}
					if (candidDir != player.direction)
					{
						player.direction = (byte) candidDir;
						player.waitElapsed = 1;
					}
					return;
				}
			if (tileMap[player.row + y][player.col + x] == -7) //moving a block
			{
				// A block arriving on a door tile slides one tile further, so it never rests in a
				// doorway; the move is cancelled if another block is there.
				int slideX = 0;
				int slideY = 0;
				//a block arriving on a door plate slides one tile further
				for (byte k = 0; k < doorCount; k++)
					if (doorData[2][k] == player.row + blockY && doorData[3][k] == player.col + blockX)
					{
						slideX = x;
						slideY = y;
						if (tileMap[player.row + blockY + slideY][player.col + blockX + slideX] == -7)
							return;
						break;
					}
				// tileMap and collisionMap are updated together so the lighting trace sees the
				// block in its new place.
				tileMap[player.row + y][player.col + x] = 0;
				tileMap[player.row + blockY + slideY][player.col + blockX + slideX] = -7;
				collisionMap[(player.row + y) * 2][(player.col + x) * 2] = 0;
				collisionMap[(player.row + y) * 2 + 1][(player.col + x) * 2] = 0;
				collisionMap[(player.row + y) * 2 + 1][(player.col + x) * 2 + 1] = 0;
				collisionMap[(player.row + y) * 2][(player.col + x) * 2 + 1] = 0;
				collisionMap[(player.row + blockY + slideY) * 2][(player.col + blockX + slideX) * 2] = -7;
				collisionMap[(player.row + blockY + slideY) * 2 + 1][(player.col + blockX + slideX) * 2] = -7;
				collisionMap[(player.row + blockY + slideY) * 2 + 1][(player.col + blockX + slideX) * 2 + 1] = -7;
				collisionMap[(player.row + blockY + slideY) * 2][(player.col + blockX + slideX) * 2 + 1] = -7;
				moveDirty = true;
				// pushRow/pushCol get the tile the block left and playerPrevRow/playerPrevCol its
				// new tile, the two tiles whose light must be recomputed.
				pushRow = (byte) (player.row + y);
				pushCol = (byte) (player.col + x);
				playerPrevRow = (byte) (player.row + blockY + slideY);
				playerPrevCol = (byte) (player.col + blockX + slideX);
				boxMovedFlag = true;
			}
			// The old tile stays in tileX/tileY for the step animation and for paintMarker.
			player.tileX = player.col;
			player.tileY = player.row;
			player.col += x * dir;
			player.row += y * dir;
			player.elapsed = 1;
			// Facing follows the actual motion, so a pull faces away from the block.
			if (x == 1 && dir == 1)
				player.direction = 1;
			else if (x == 1 && dir == -1)
				player.direction = 3;
			else if (x == -1 && dir == 1)
				player.direction = 3;
			else if (x == -1 && dir == -1)
				player.direction = 1;
			else if (y == 1 && dir == 1)
				player.direction = 2;
			else if (y == 1 && dir == -1)
				player.direction = 4;
			else if (y == -1 && dir == 1)
				player.direction = 4;
			else if (y == -1 && dir == -1)
				player.direction = 2;
			// A carried box moves with the player, and a directional one turns to the walking
			// direction.
			if (selectedBox != -1)
			{
				boxData[0][selectedBox] = player.row;
				boxData[1][selectedBox] = player.col;
				if (boxData[3][selectedBox] != 0)
					boxData[3][selectedBox] = player.direction; //carried box faces the walking direction
			}
			// Plates are checked after the move so the new positions of the player, block and
			// carried box count.
			updateDoors();
			// Either branch relights whenever a box is carried or the move changed the board.
			if (selectedBox != -1 && !moveDirty)
				refreshBoxes(true);
			else if (moveDirty)
				refreshBoxes(true);
		}
		// Triggers fire once, on the player's new tile or, when bumping, on the bumped tile; level
		// 7's extra trigger on a wall code relies on the latter.
		for (byte k = 0; k < triggerCount; k++)
			if ((triggerData[0][k] == player.row && triggerData[1][k] == player.col || triggerData[0][k] == player.row + y && triggerData[1][k] == player.col + x && push) && triggerData[2][k] == 0)
			{
				triggerScene(triggerData[3][k]);
				triggerData[2][k] = 1;
			}
	}

	/**
	 * Builds a one-label scroll list at 85 percent of the screen width and queues it in
	 * showDialog; onTick shows it at the end of the tick. img -1 means no picture.
	 */
	private void showMessage(String message, int img)
	{
		showDialog = true;
		dialogTexts = new WrappedLabel[1];
		if (img == -1)
			dialogTexts[0] = new WrappedLabel(message, 85 * Screen.screenWidth / 100, 2);
		else
			dialogTexts[0] = new WrappedLabel(message, 85 * Screen.screenWidth / 100, 2, img);
		if (dialogTexts[0].totalHeight > Screen.screenHeight - 10)
		{
			dialogScreen = new ScrollableList(dialogTexts, Screen.screenHeight - 10, this, ResourceLoader.getString(14));
			return;
		}
		dialogScreen = new ScrollableList(dialogTexts, dialogTexts[0].totalHeight, this, ResourceLoader.getString(14));
	}

	/**
	 * Starts a scene at its first line; onTick then shows one line per tick until the scene ends.
	 * Returns at once when GameCanvas.checkString10() is true.
	 */
	private void setDialogScene(byte foundScene)
	{
		if (GameCanvas.checkString10())
			return;
		dialogScene = foundScene;
		dialogIndex = 0;
	}

	/**
	 * Sets the GameCanvas mode and transition flags, shows a black timer bar, stores the scene
	 * code in pendingScene and moves to screen 20 with this level as its argument. Returns at once
	 * when GameCanvas.checkString10() is true.
	 */
	private void triggerScene(byte code)
	{
		if (GameCanvas.checkString10())
			return;
		GameCanvas.mode = 2;
		GameCanvas.transitioning = true;
		ProgressItem loading;
		(loading = ProgressItem.createTimerBar(-1)).setColor(0);
		Navigator.show(loading);
		pendingScene = code;
		Navigator.go(20, this);
		if (levelId == 13)
			pendingDialog = true;
	}

	/**
	 * Counts crate NPCs (types 18 and 19) on tiles with light above 1, the same rule paintNpcs
	 * uses to draw a crate as lit, and asks for a HUD redraw when the count changes.
	 */
	private void recountCrates()
	{
		prevCollected = crateOnGoalCount;
		crateOnGoalCount = 0;
		for (byte k = 0; k < npcCount; k++)
			if (npcData[3][k] > 17 && tileMap[npcData[0][k]][npcData[1][k]] > 1)
				crateOnGoalCount++;
		if (crateOnGoalCount != prevCollected)
			needsRedraw = true;
	}

	/**
	 * Replaces the dirty rectangle with the 2 by 2 tiles starting at (x, y); a later non-forced
	 * refresh can only grow it.
	 */
	private void markDirty(int x, int y)
	{
		dirtyMinRow = (byte) y;
		dirtyMinCol = (byte) x;
		dirtyMaxRow = (byte) (dirtyMinRow + 1);
		dirtyMaxCol = (byte) (dirtyMinCol + 1);
		boardDirty = true;
	}

	/**
	 * Mirrors handleKey's key mapping so that releasing a key stops continuous walking.
	 */
	public final void onKeyReleased(int keyCode)
	{
		switch (keyCode)
		{
			case 1:
			case 12:
				keysHeld[2] = false;
				break;

			case 2:
			case 18:
				keysHeld[3] = false;
				break;

			case 3:
			case 14:
				keysHeld[0] = false;
				break;

			case 4:
			case 16:
				keysHeld[1] = false;
				break;

			default:
				break;
		}
	}

	/**
	 * Advances the cheat matcher and sets held directions; key 5 goes to screen 51 and keys 7 and
	 * 15 call fireAction, both only while alive.
	 */
	public final void handleKey(int keyCode)
	{
		//entering the cheat sequence completes the level
		if (keyCode == cheatCode[cheatIndex])
		{
			// A mismatching key restarts the match without counting itself, so 13, 13, 13, 17, 18,
			// 19 does not complete the sequence.
			cheatIndex++;
			if (cheatIndex == cheatCode.length)
			{
				cheatIndex = 0;
				// No effect in level 14; in levels 10 and 12 it shows screen 24 while the
				// save-data flag is 0, and otherwise it scores all crates and ends the level
				// through levelDone.
				if (levelId != 14)
				{
					if (GameCanvas.saveData[32] == 0 && levelId == 10)
						Navigator.go(24, this);
					else if (GameCanvas.saveData[33] == 0 && levelId == 12)
						Navigator.go(24, this);
					else
					{
						crateOnGoalCount = totalCrates;
						pendingDialog = true;
						levelDone = true;
					}
				}
			}
		}
		else
			cheatIndex = 0;

		switch (keyCode)
		{
			case 1:
			case 12:
				keysHeld[2] = true;
				break;

			case 2:
			case 18:
				keysHeld[3] = true;
				break;

			case 3:
			case 14:
				keysHeld[0] = true;
				break;

			case 4:
			case 16:
				keysHeld[1] = true;
				break;

			case 5:
				if (alive)
					Navigator.go(51, null);
				break;

			case 7:
			case 15:
				if (alive)
					fireAction();
				break;

			default:
				break;
		}
	}

	/**
	 * Toggles carrying. With nothing held it picks up the first kind 0 to 2 box on the player's
	 * tile, switching an unlit kind 0 or 1 box on and turning a directional box to the player's
	 * facing. With a box held it puts it down where it is, without relighting.
	 */
	public final void fireAction()
	{
		boolean changed = false;
		if (selectedBox == -1)
		{
			for (byte i = 0; i < boxCount; i++)
				if (boxData[0][i] == player.row && boxData[1][i] == player.col && boxData[5][i] < 3)
				{
					selectedBox = i;
					if ((boxData[5][selectedBox] == 0 || boxData[5][selectedBox] == 1) && boxData[4][selectedBox] == 0)
					{
						boxData[4][selectedBox] = 1;
						changed = true;
					}
					if (boxData[3][selectedBox] != player.direction && boxData[5][selectedBox] != 0)
					{
						boxData[3][selectedBox] = player.direction;
						changed = true;
					}
					break;
				}
			// Relights only when pickup changed a lit flag or facing.
			if (changed)
				refreshBoxes(true);
			return;
		}
		selectedBox = -1;
	}

	/**
	 * Redraws the HUD strip: a frame border, the crate score, key count, lives and the current
	 * hint. needsRedraw is cleared here, except on the first paint, which the constructor flags
	 * with hudPending.
	 */
	private void paintHud(Graphics g2)
	{
		font.stringWidth("aaa");
		if (hudPending)
			hudPending = false;
		else
			needsRedraw = false;
		g2.setClip(0, 0, Screen.screenWidth, Screen.screenHeight);
		g2.setFont(font);
		// Repeats frame 75 across the width, one more copy than fits fully so the right edge is
		// covered.
		for (byte i = 0; i < Screen.screenWidth / ResourceLoader.getFrameValue(75, 2) + 1; i++)
			ResourceLoader.drawFrame(i * ResourceLoader.getFrameValue(75, 2), viewHeight, 75, g2);
		String livesText = lives + "/" + startLives;
		g2.setColor(0);
		g2.fillRect(0, viewHeight + ResourceLoader.getFrameValue(75, 3), Screen.screenWidth, hudHeight);
		g2.setColor(13421772);
		ResourceLoader.drawFrame(10, Screen.screenHeight - fontHeight - 6, 93, g2);
		ResourceLoader.drawFrame(Screen.screenWidth / 2 - 3, Screen.screenHeight - fontHeight - 7, 77, g2);
		ResourceLoader.drawFrame(Screen.screenWidth - 13 - font.stringWidth(livesText), Screen.screenHeight - fontHeight - 6, 76, g2);
		g2.drawString(livesText, Screen.screenWidth - 4, Screen.screenHeight - fontHeight - 6, Graphics.BASELINE | Graphics.RIGHT);
		g2.drawString("" + keysCollected, Screen.screenWidth / 2 + 8, Screen.screenHeight - fontHeight - 6, Graphics.BASELINE | Graphics.LEFT);
		g2.drawString(crateOnGoalCount + "/" + totalCrates, 20, Screen.screenHeight - fontHeight - 6, Graphics.BASELINE | Graphics.LEFT);
		if (messageId != -666)
			g2.drawString(ResourceLoader.getString(messageId), Screen.screenWidth - 4, Screen.screenHeight - 4, Graphics.BOTTOM | Graphics.RIGHT);
		ResourceLoader.drawFrame(7, Screen.screenHeight - 8, 95, g2);
	}

	/**
	 * Door plates are drawn only while their tile has light, with paintShadow clipping them behind
	 * a wall below.
	 */
	private void paintDoors(Graphics g2)
	{
		for (byte i = 0; i < doorCount; i++)
			if (tileMap[doorData[0][i]][doorData[1][i]] > 0)
			{
				int px = doorData[1][i] * 16 - cameraPos[0] + (Screen.screenWidth >> 1);
				int py = doorData[0][i] * 16 - cameraPos[1] + (viewHeight >> 1);
				if (inView(px, py))
				{
					paintShadow(doorData[1][i], doorData[0][i], g2);
					ResourceLoader.drawFrame(px, py, 45, g2);
					g2.setClip(0, 0, Screen.screenWidth, viewHeight);
				}
			}
	}

	/**
	 * NPCs on unlit tiles stay hidden; crates choose a lit or unlit sprite by the same
	 * light-above-1 rule recountCrates counts.
	 */
	private void paintNpcs(Graphics g2)
	{
		for (byte i = 0; i < npcCount; i++)
			if (tileMap[npcData[0][i]][npcData[1][i]] > 0)
			{
				int px = npcData[1][i] * 16 - cameraPos[0] + (Screen.screenWidth >> 1);
				int py = npcData[0][i] * 16 - cameraPos[1] + (viewHeight >> 1);
				if (inView(px, py))
				{
					paintShadow(npcData[1][i], npcData[0][i], g2);
					if (npcData[3][i] == 18)
					{
						if (tileMap[npcData[0][i]][npcData[1][i]] > 1)
							ResourceLoader.drawFrame(px, py, 61, g2);
						else
							ResourceLoader.drawFrame(px, py, 60, g2);
					}
					else if (npcData[3][i] == 19)
					{
						if (tileMap[npcData[0][i]][npcData[1][i]] > 1)
							ResourceLoader.drawFrame(px, py, 69, g2);
						else
							ResourceLoader.drawFrame(px, py, 79, g2);
					}
					else
					{
						ResourceLoader.drawFrame(px, py, 98, g2);
						ResourceLoader.drawFrame(px, py, npcIconFrame(npcData[3][i]), g2);
					}
					g2.setClip(0, 0, Screen.screenWidth, viewHeight);
				}
			}
	}

	/**
	 * Picks the icon frame for a non-crate NPC type, with frame 66 for any type not listed.
	 */
	private int npcIconFrame(byte type)
	{
		if (type == -7 || type == 10 || type == 11 || type == -2)
			return 65;
		if (type == 4 || type == 7 || type == 9)
			return 68;
		if (type == -8)
			return 70;
		if (type == -9)
			return 80;
		if (type == -4)
			return 67;
		if (type == -1 || type == 12 || type == -3 || type == -5)
			return 69;
		return 66;
	}

	/**
	 * Each particle is a one-pixel dot in the burst colour, placed relative to the camera.
	 */
	private void paintParticles(Graphics g2)
	{
		for (byte i = 0; i < 15; i++)
		{
			g2.setColor(particleColor);
			g2.fillRect(particles[0][i] - cameraPos[0] + (Screen.screenWidth >> 1), particles[1][i] - cameraPos[1] + (viewHeight >> 1), 1, 1);
		}
	}

	/**
	 * Type 0, 1 or 2 selects the spark sprite base for levels 5, 12 and 14; dead sparks are
	 * skipped.
	 */
	private void paintSparks(Graphics g2, int type)
	{
		g2.setClip(0, 0, Screen.screenWidth, viewHeight);
		int frame;
		if (type == 0)
			frame = 130;
		else if (type == 1)
			frame = 136;
		else
			frame = 143;
		for (byte i = 0; i < 10; i++)
			if (sparks[8][i] == 0)
				ResourceLoader.drawFrame(sparks[0][i] - cameraPos[0] + (Screen.screenWidth >> 1), sparks[1][i] - cameraPos[1] + (viewHeight >> 1), frame + sparks[7][i], g2);
	}

	/**
	 * Pickups show only on lit tiles; kind 4 draws frames 83 and 82 together.
	 */
	private void paintPickups(Graphics g2)
	{
		for (byte i = 0; i < pickupCount; i++)
			if (tileMap[pickupData[0][i]][pickupData[1][i]] > 0)
			{
				int px = pickupData[1][i] * 16 - cameraPos[0] + (Screen.screenWidth >> 1);
				int py = pickupData[0][i] * 16 - cameraPos[1] + (viewHeight >> 1);
				if (inView(px, py))
				{
					paintShadow(pickupData[1][i], pickupData[0][i], g2);
					if (pickupData[2][i] == 0)
						ResourceLoader.drawFrame(px, py, 30, g2);
					else if (pickupData[2][i] == 1)
						ResourceLoader.drawFrame(px, py, 86, g2);
					else if (pickupData[2][i] == 2)
						ResourceLoader.drawFrame(px, py, 83, g2);
					else if (pickupData[2][i] == 3)
						ResourceLoader.drawFrame(px, py, 82, g2);
					else if (pickupData[2][i] == 4)
					{
						ResourceLoader.drawFrame(px, py, 83, g2);
						ResourceLoader.drawFrame(px, py, 82, g2);
					}
					g2.setClip(0, 0, Screen.screenWidth, viewHeight);
				}
			}
	}

	private void paintGoal(Graphics g2)
	{
		int px = goal.pixelX - cameraPos[0] + (Screen.screenWidth >> 1);
		int py = goal.pixelY - cameraPos[1] + (viewHeight >> 1);
		if (inView(px, py))
			ResourceLoader.drawFrame(px, py, 129, g2);
	}

	/**
	 * The guard is drawn only while its tile is lit, with a different sprite set in level 14.
	 */
	private void paintGuard(Graphics g2)
	{
		if (tileMap[guard.row][guard.col] > 0)
		{
			int px = guard.pixelX - cameraPos[0] + (Screen.screenWidth >> 1);
			int py = guard.pixelY - cameraPos[1] + (viewHeight >> 1);
			if (inView(px, py))
			{
				if (levelId == 14)
				{
					ResourceLoader.drawFrame(px, py, 139 + guard.frameIndex, g2);
					return;
				}
				ResourceLoader.drawFrame(px, py, 133 + guard.frameIndex, g2);
			}
		}
	}

	/**
	 * Draws all nine patrol points, flashing the one whose eruption comes next.
	 */
	private void paintPatrol(Graphics g2)
	{
		for (byte i = 0; i < 9; i++)
		{
			int px = patrolPath[0][i] * 16 - cameraPos[0] + (Screen.screenWidth >> 1);
			int py = patrolPath[1][i] * 16 - cameraPos[1] + (viewHeight >> 1);
			if (inView(px, py))
			{
				if (patrolIndex == i && blinkOn)
					ResourceLoader.drawFrame(px, py, 141, g2);
				else
					ResourceLoader.drawFrame(px, py, 142, g2);
			}
		}
	}

	/**
	 * Draws the level in back-to-front order so later sprites overlap earlier ones; the screen
	 * stays black during level 14's ending and before level 0's intro.
	 */
	public final void paint(Graphics g2)
	{
		if (levelId == 14 && scriptStep >= 100 || !introShown && levelId == 0)
		{
			g2.setColor(0);
			g2.fillRect(0, 0, Screen.screenWidth, Screen.screenHeight);
			return;
		}
		// The map comes first, then static objects, enemies and NPCs, creatures, the player, the
		// hurt flash and particles, with the HUD on top.
		paintMap(g2);
		paintDoors(g2);
		paintPickups(g2);
		paintBoxList(g2);
		paintEnemy(g2);
		paintNpcs(g2);
		if (levelId == 5 && !pendingDialog)
			paintGoal(g2);
		if (levelId == 5 && flashTimer > 0)
			paintSparks(g2, 0);
		if (levelId == 14)
			paintPatrol(g2);
		if ((levelId == 12 || levelId == 14) && !pendingDialog && npcCount != 2)
			paintGuard(g2);
		if (levelId == 12 && flashTimer > 0)
			paintSparks(g2, 1);
		else if (levelId == 14 && flashTimer > 0)
			paintSparks(g2, 2);
		paintPlayer(g2);
		paintAlert(g2);
		if (particleTimer > 0)
			paintParticles(g2);
		// The HUD is repainted only when flagged and this level is the current screen, or on the
		// first paint.
		if (needsRedraw && Navigator.current() instanceof PuzzleLevelCanvas || hudPending)
		{
			paintHud(g2);
			return;
		}
		// With a dialog list on top, only the spot under frame 95 in the HUD is blanked.
		if (Navigator.current() instanceof ScrollableList)
		{
			g2.setClip(0, 0, Screen.screenWidth, Screen.screenHeight);
			g2.setColor(0);
			g2.fillRect(7, Screen.screenHeight - 8, ResourceLoader.getFrameValue(95, 2), ResourceLoader.getFrameValue(95, 3)); //clear out the activity bubble
			g2.setClip(0, 0, Screen.screenWidth, viewHeight);
		}
	}

	/**
	 * Inclusive bounds on the sprite's anchor point, so a sprite whose anchor lies just off screen
	 * is skipped.
	 */
	private boolean inView(int x, int y)
	{
		if (x <= Screen.screenWidth && x >= 0 && y <= viewHeight && y >= 0)
			return true;
		return false;
	}

	/**
	 * Draws boxes that are not carried, on a lit tile or lit themselves; kinds 3 and 4 are never
	 * drawn here.
	 */
	private void paintBoxList(Graphics g2)
	{
		for (byte i = 0; i < boxCount; i++)
		{
			// Kind 0 and 1 sprites show their lit state, kind 2 uses its facing, and lit kind-5
			// switches alternate with flipPhase.
			if (boxData[5][i] != 3 && boxData[5][i] != 4 && (tileMap[boxData[0][i]][boxData[1][i]] > 0 || boxData[4][i] == 1) && selectedBox != i)
			{
				int px = boxData[1][i] * 16 - cameraPos[0] + (Screen.screenWidth >> 1);
				int py = boxData[0][i] * 16 - cameraPos[1] + (viewHeight >> 1);
				if (boxData[5][i] != 4)
					paintShadow(boxData[1][i], boxData[0][i], g2);
				if (inView(px, py))
				{
					if (boxData[5][i] == 0)
					{
						if (boxData[4][i] == 0)
							ResourceLoader.drawFrame(px, py, 92, g2);
						else
							ResourceLoader.drawFrame(px, py, 12, g2);
					}
					else if (boxData[5][i] == 1)
					{
						if (boxData[4][i] == 0)
							ResourceLoader.drawFrame(px, py, 91, g2);
						else
							ResourceLoader.drawFrame(px, py, blockSprites[boxData[3][i]], g2);
					}
					else if (boxData[5][i] == 2)
					{
						ResourceLoader.drawFrame(px, py, boxSprites[boxData[3][i]], g2);
					}
					else if (boxData[5][i] == 5) //wall switch
					{
						if (boxData[4][i] == 1)
						{
							if (flipPhase)
								ResourceLoader.drawFrame(px, py, switchSpritesOn[boxData[3][i]], g2);
							else
								ResourceLoader.drawFrame(px, py, switchSpritesOff[boxData[3][i]], g2);
						}
						else
							ResourceLoader.drawFrame(px, py, switchSprites[boxData[3][i]], g2);
					}
				}
				g2.setClip(0, 0, Screen.screenWidth, viewHeight);
			}
		}
	}

	/**
	 * Called only with a wall tile; redraws it over the player, clipped at 7 pixels below his
	 * position so he appears behind the wall.
	 */
	private void paintMarker(byte col, byte row, Graphics g2)
	{
		if (tileMap[row][col] < 0)
		{
			//redraw the wall in front of the player, clipped to his feet
			g2.setClip(0, 0, Screen.screenWidth, player.pixelY - cameraPos[1] + (viewHeight >> 1) + 7);
			ResourceLoader.drawFrame(col * 16 - cameraPos[0] + (Screen.screenWidth >> 1), row * 16 - cameraPos[1] + (viewHeight >> 1), ScrollBuffer.mapCodeToTile(tileMap[row][col]), g2);
		}
	}

	/**
	 * Clips the next sprite so that a wall directly below it covers it; the cut height comes from
	 * value 5 of that wall's frame, and without a wall below the clip is the whole view.
	 */
	private void paintShadow(byte col, byte row, Graphics g2)
	{
		if (tileMap[row + 1][col] < 0)
		{
			int val = ResourceLoader.getFrameValue(ScrollBuffer.mapCodeToTile(tileMap[row + 1][col]), 5);
			int pos;
			if ((pos = (row + 1) * 16 - cameraPos[1] + (viewHeight >> 1) - val) > viewHeight)
				g2.setClip(0, 0, Screen.screenWidth, viewHeight);
			else
				g2.setClip(0, 0, Screen.screenWidth, pos);
			return;
		}
		g2.setClip(0, 0, Screen.screenWidth, viewHeight);
	}

	/**
	 * Draws frame 98, then the player, with any carried box behind or in front of him depending on
	 * facing, and finally the walls below him so they overlap his feet.
	 */
	private void paintPlayer(Graphics g2)
	{
		ResourceLoader.drawFrame(player.pixelX - cameraPos[0] + (Screen.screenWidth >> 1), player.pixelY - cameraPos[1] + (viewHeight >> 1), 98, g2);
		boolean drawnBox = false;
		int px = player.pixelX - cameraPos[0] + (Screen.screenWidth >> 1);
		int py = player.pixelY - cameraPos[1] + (viewHeight >> 1);
		//boxes held behind the player are drawn before him
		if (selectedBox != -1 && player.direction == 4)
		{
			if (boxData[5][selectedBox] == 0)
				drawnBox = true;
			else if (boxData[5][selectedBox] == 1)
				drawnBox = true;
			else if (boxData[5][selectedBox] == 2)
			{
				ResourceLoader.drawFrame(px - 2, py - 8, boxSprites[boxData[3][selectedBox]], g2);
				drawnBox = true;
			}
		}
		else if (selectedBox != -1 && (player.direction == 1 || player.direction == 3) && boxData[5][selectedBox] == 1)
		{
			if (player.direction == 1)
				ResourceLoader.drawFrame(px + 0, py - 4, blockSprites[boxData[3][selectedBox]], g2);
			else
				ResourceLoader.drawFrame(px - 6, py - 4, blockSprites[boxData[3][selectedBox]], g2);
			drawnBox = true;
		}
		// An idle player uses frame 1 of his facing; a walking one uses the Timeline's animation
		// frame.
		if (player.elapsed == 0)
			ResourceLoader.drawFrame(player.pixelX - cameraPos[0] + (Screen.screenWidth >> 1), player.pixelY - cameraPos[1] + (viewHeight >> 1), playerSprites[player.direction][1], g2);
		else
			ResourceLoader.drawFrame(player.pixelX - cameraPos[0] + (Screen.screenWidth >> 1), player.pixelY - cameraPos[1] + (viewHeight >> 1), playerSprites[player.direction][player.frameIndex], g2);
		// Offsets depend on facing and box kind; e.g. a kind-2 box while facing right is drawn 5
		// pixels right. Facing up never reaches here, since that case was handled above.
		if (selectedBox != -1 && !drawnBox)
		{
			int offX = 0;
			int offY = 0;
			if (player.direction == 1)
			{
				if (boxData[5][selectedBox] == 0)
				{
					offX = 2;
					offY = -1;
				}
				else if (boxData[5][selectedBox] == 1)
				{
					offX = 0;
					offY = -4;
				}
				else if (boxData[5][selectedBox] == 2)
				{
					offX = 5;
					offY = 0;
				}
			}
			else if (player.direction == 2)
			{
				if (boxData[5][selectedBox] == 0)
				{
					offX = -1;
					offY = -2;
				}
				else if (boxData[5][selectedBox] == 1)
				{
					offX = -2;
					offY = -2;
				}
				else if (boxData[5][selectedBox] == 2)
				{
					offX = -1;
					offY = -2;
				}
			}
			else if (player.direction == 3)
			{
				if (boxData[5][selectedBox] == 0)
				{
					offX = -5;
					offY = -1;
				}
				else if (boxData[5][selectedBox] == 1)
				{
					offX = -6;
					offY = -4;
				}
				else if (boxData[5][selectedBox] == 2)
				{
					offX = -4;
					offY = 0;
				}
			}
			if (boxData[5][selectedBox] == 0)
				ResourceLoader.drawFrame(px + offX, py + offY, 12, g2);
			else if (boxData[5][selectedBox] == 1)
				ResourceLoader.drawFrame(px + offX, py + offY, blockSprites[boxData[3][selectedBox]], g2);
			else if (boxData[5][selectedBox] == 2)
				ResourceLoader.drawFrame(px + offX, py + offY, boxSprites[boxData[3][selectedBox]], g2);
		}
		// Covers the tiles below both the current and the previous position, a third tile when a
		// carried box sticks out to the right, and the tile two rows down.
		paintMarker(player.col, (byte) (player.row + 1), g2);
		paintMarker(player.tileX, (byte) (player.row + 1), g2);
		if (selectedBox != -1 && (boxData[5][selectedBox] == 0 || boxData[5][selectedBox] == 1) && player.direction == 1)
			paintMarker((byte) (player.col + 1), (byte) (player.row + 1), g2);
		else if (selectedBox != -1 && boxData[5][selectedBox] == 2 && (player.direction == 1 || player.direction == 2))
			paintMarker((byte) (player.col + 1), (byte) (player.row + 1), g2);
		if (player.row + 2 < boardRows)
			paintMarker(player.col, (byte) (player.row + 2), g2);
		g2.setClip(0, 0, Screen.screenWidth, viewHeight);
	}

	/**
	 * Idle chaser: it shows only the trapped animation, once idleElapsed is set; while walking it
	 * uses its direction and frame. Returns at once when GameCanvas.checkString9() is true.
	 */
	private void paintEnemy(Graphics g2)
	{
		if (GameCanvas.checkString9())
			return;
		int px = chaser.pixelX - cameraPos[0] + (Screen.screenWidth >> 1);
		int py = chaser.pixelY - cameraPos[1] + (viewHeight >> 1);
		if (inView(px, py))
		{
			paintShadow(chaser.col, chaser.row, g2);
			if (chaser.elapsed <= 1 && chaser.waitElapsed <= 1)
			{
				if (chaser.idleElapsed > 0)
					ResourceLoader.drawFrame(px, py, 31 + chaser.repeatIndex, g2);
			}
			else
				ResourceLoader.drawFrame(px, py, enemySprites[chaser.direction][chaser.frameIndex], g2);
			g2.setClip(0, 0, Screen.screenWidth, viewHeight);
		}
	}

	/**
	 * The hurt flash changes frame at 116 and 233 ms, a third of the 350 ms damage window each.
	 */
	private void paintAlert(Graphics g2)
	{
		if (attackTimer > 0)
		{
			int dimFrame;
			if (attackTimer < 116)
				dimFrame = 88;
			else if (attackTimer < 233)
				dimFrame = 85;
			else
				dimFrame = 84;
			ResourceLoader.drawFrame(player.pixelX - cameraPos[0] + (Screen.screenWidth >> 1), player.pixelY - cameraPos[1] + (viewHeight >> 1), dimFrame, g2);
		}
	}

	/**
	 * Draws the buffered map centred on the camera.
	 */
	private void paintMap(Graphics g2)
	{
		mapRenderer.drawWrapped(g2, cameraPos[0], cameraPos[1], 0);
	}

	/**
	 * Scans the map twice: first to count objects and size the tables, then to fill them and
	 * replace each object code with floor (0) or a special tile code. It also sets up sprite
	 * tables, palettes and the level's creature, and finally builds collisionMap.
	 */
	private void initLevelData(int id)
	{
		byte boxTotal = 0;
		byte doorTotal = 0;
		byte npcTotal = 0;
		byte triggerTotal = 0;
		byte pickupTotal = 0;
		//count the objects embedded in the map
		for (byte row = 0; row < boardRows; row++)
			for (byte col = 0; col < boardCols; col++)
			{
				// Codes 1 to 79 are light sources whose tens digit selects the kind and whose
				// units digit is the radius.
				if (tileMap[row][col] > 0 && tileMap[row][col] < 80)
					boxTotal++;
				else if (tileMap[row][col] == -99) //player start
				{
					player.col = col;
					player.row = row;
					player.pixelX = player.col * 16;
					player.pixelY = player.row * 16;
					tileMap[row][col] = 0;
				}
				else if (tileMap[row][col] == -18)
					doorTotal++;
				else if (tileMap[row][col] <= -41 && tileMap[row][col] >= -62)
					npcTotal++;
				else if (tileMap[row][col] <= -63 && tileMap[row][col] >= -74)
					triggerTotal++;
				else if (tileMap[row][col] <= -75 && tileMap[row][col] >= -79)
					pickupTotal++;
			}
		// Level 7 gets one extra trigger slot for the wall tile recorded during the second pass.
		if (id == 7)
			triggerTotal++;
		boxCount = boxTotal;
		doorCount = doorTotal;
		npcCount = npcTotal;
		triggerCount = triggerTotal;
		pickupCount = pickupTotal;
		boxInfluence = new byte[boxCount][][];
		// Twenty spawn slots per box.
		spawnTiles = new int[boxCount * 20][2];
		boxData = new byte[6][boxCount];
		doorData = new byte[5][doorCount];
		npcData = new byte[4][npcCount];
		triggerData = new byte[4][triggerCount];
		pickupData = new byte[3][pickupCount];
		byte boxIndex = 0;
		byte doorIndex = 0;
		byte npcIndex = 0;
		byte triggerIndex = 0;
		byte pickupIndex = 0;
		byte markRow = 0;
		byte markCol = 0;
		for (byte row = 0; row < boardRows; row++)
			for (byte col = 0; col < boardCols; col++)
			{
				if (tileMap[row][col] > 0 && tileMap[row][col] < 80)
				{
					boxData[0][boxIndex] = row;
					boxData[1][boxIndex] = col;
					// Codes under 10 are kind 0 with radius equal to the code; 10 to 19 are kind 1
					// facing right.
					if (tileMap[row][col] < 10)
					{
						boxData[2][boxIndex] = tileMap[row][col];
						boxData[3][boxIndex] = 0;
						boxData[4][boxIndex] = 0;
						boxData[5][boxIndex] = 0;
					}
					else if (tileMap[row][col] < 20)
					{
						boxData[2][boxIndex] = (byte) (tileMap[row][col] - 10);
						boxData[3][boxIndex] = 1;
						boxData[4][boxIndex] = 0;
						boxData[5][boxIndex] = 1;
					}
					else if (tileMap[row][col] < 60)
					{
						// Codes 20 to 59 are kind 2, with the tens digit setting the facing; e.g.
						// 34 gives radius 4 facing down.
						if (tileMap[row][col] < 30)
						{
							boxData[2][boxIndex] = (byte) (tileMap[row][col] - 20);
							boxData[3][boxIndex] = 1;
						}
						else if (tileMap[row][col] < 40)
						{
							boxData[2][boxIndex] = (byte) (tileMap[row][col] - 30);
							boxData[3][boxIndex] = 2;
						}
						else if (tileMap[row][col] < 50)
						{
							boxData[2][boxIndex] = (byte) (tileMap[row][col] - 40);
							boxData[3][boxIndex] = 3;
						}
						else if (tileMap[row][col] < 60)
						{
							boxData[2][boxIndex] = (byte) (tileMap[row][col] - 50);
							boxData[3][boxIndex] = 4;
						}
						boxData[4][boxIndex] = 0;
						boxData[5][boxIndex] = 2;
					}
					else if (tileMap[row][col] < 70)
					{
						// Codes 60 to 69 are kind 3, lit from the start and never drawn by
						// paintBoxList.
						boxData[2][boxIndex] = (byte) (tileMap[row][col] - 60);
						boxData[3][boxIndex] = 0;
						boxData[4][boxIndex] = 1;
						boxData[5][boxIndex] = 3;
					}
					else if (tileMap[row][col] < 80)
					{
						// Codes 70 to 79 on the border become kind-4 lights moved one tile inward,
						// facing into the board, with the border tile recoded -103 or -104 for
						// tryMove. Elsewhere they become kind-5 switches facing away from the
						// first adjacent wall, checked below, above, right, then left.
						boxData[2][boxIndex] = (byte) (tileMap[row][col] - 70);
						//lights on the border shine into the board, others are wall switches
						if (row == boardRows - 1)
						{
							boxData[3][boxIndex] = 4;
							boxData[5][boxIndex] = 4;
							boxData[0][boxIndex]--;
							tileMap[row][col] = -103;
						}
						else if (row == 0)
						{
							boxData[3][boxIndex] = 2;
							boxData[5][boxIndex] = 4;
							boxData[0][boxIndex]++;
							tileMap[row][col] = -103;
						}
						else if (col == boardCols - 1)
						{
							boxData[3][boxIndex] = 3;
							boxData[5][boxIndex] = 4;
							boxData[1][boxIndex]--;
							tileMap[row][col] = -104;
						}
						else if (col == 0)
						{
							boxData[3][boxIndex] = 1;
							boxData[5][boxIndex] = 4;
							boxData[1][boxIndex]++;
							tileMap[row][col] = -104;
						}
						else if (tileMap[row + 1][col] < 0)
						{
							boxData[3][boxIndex] = 4;
							boxData[5][boxIndex] = 5;
						}
						else if (tileMap[row - 1][col] < 0)
						{
							boxData[3][boxIndex] = 2;
							boxData[5][boxIndex] = 5;
						}
						else if (tileMap[row][col + 1] < 0)
						{
							boxData[3][boxIndex] = 3;
							boxData[5][boxIndex] = 5;
						}
						else if (tileMap[row][col - 1] < 0)
						{
							boxData[3][boxIndex] = 1;
							boxData[5][boxIndex] = 5;
						}
						boxData[4][boxIndex] = 0;
					}
					// Kind 4 keeps its border code; all other sources leave floor behind.
					if (boxData[5][boxIndex] != 4)
						tileMap[row][col] = 0;
					// e.g. radius 3 gives a 5 by 5 grid.
					boxInfluence[boxIndex] = new byte[boxData[2][boxIndex] * 2 - 1][boxData[2][boxIndex] * 2 - 1];
					boxIndex++;
				}
				else if (tileMap[row][col] == -18) //door plate, linked to the closest door
				{
					// Each plate is linked to the nearest door tile (-16 or -17) by
					// row-plus-column distance, the first found in row order on ties.
					byte nearest = 99;
					byte doorRow = 0;
					byte doorCol = 0;
					for (byte r2 = 0; r2 < boardRows; r2++)
						for (byte c2 = 0; c2 < boardCols; c2++)
						{
							byte dist;
							if ((tileMap[r2][c2] == -16 || tileMap[r2][c2] == -17) && (dist = (byte) (Math.abs(row - r2) + Math.abs(col - c2))) < nearest)
							{
								nearest = dist;
								doorRow = r2;
								doorCol = c2;
							}
						}
					doorData[0][doorIndex] = row;
					doorData[1][doorIndex] = col;
					doorData[2][doorIndex] = doorRow;
					doorData[3][doorIndex] = doorCol;
					doorData[4][doorIndex] = 0;
					doorIndex++;
					tileMap[row][col] = 0;
				}
				else if (tileMap[row][col] <= -41 && tileMap[row][col] >= -62)
				{
					npcData[0][npcIndex] = row;
					npcData[1][npcIndex] = col;
					npcData[2][npcIndex] = 0;
					// Characters at fixed tiles in some levels get negative special types instead
					// of the code-derived one.
					if (id == 11 && row == 7 && col == 3)
						npcData[3][npcIndex] = -1;
					else if (id == 12 && row == 7 && col == 9)
						npcData[3][npcIndex] = -2;
					else if (id == 12 && row == 8 && col == 9)
						npcData[3][npcIndex] = -3;
					else if (id == 14 && row == 7 && col == 9)
						npcData[3][npcIndex] = -4;
					else if (id == 14 && row == 8 && col == 9)
						npcData[3][npcIndex] = -5;
					else if (id == 0 && row == 7 && col == 3)
						npcData[3][npcIndex] = -6;
					else if (id == 2 && row == 15 && col == 14)
						npcData[3][npcIndex] = -7;
					else if (id == 4 && row == 3 && col == 23)
						npcData[3][npcIndex] = -8;
					else if (id == 4 && row == 11 && col == 24)
						npcData[3][npcIndex] = -9;
					else
						npcData[3][npcIndex] = (byte) (-tileMap[row][col] - 41);
					// Codes -59 to -62 become crates and count toward totalCrates; types 20 and 21
					// are folded into 18 and 19.
					if (npcData[3][npcIndex] > 17)
					{
						if (npcData[3][npcIndex] == 20)
							npcData[3][npcIndex] = 18;
						else if (npcData[3][npcIndex] == 21)
							npcData[3][npcIndex] = 19;
						totalCrates++;
					}
					npcIndex++;
					// Crates from -61 and -62 stand on tiles recoded -19 and -38, which tryMove
					// treats specially.
					if (tileMap[row][col] == -61)
						tileMap[row][col] = -19;
					else if (tileMap[row][col] == -62)
						tileMap[row][col] = -38;
					else
						tileMap[row][col] = 0;
				}
				else if (tileMap[row][col] <= -63 && tileMap[row][col] >= -74)
				{
					triggerData[0][triggerIndex] = row;
					triggerData[1][triggerIndex] = col;
					triggerData[2][triggerIndex] = 0;
					// Codes -63 to -74 give scene codes 0 to 11.
					triggerData[3][triggerIndex] = (byte) (-tileMap[row][col] - 63);
					triggerIndex++;
					tileMap[row][col] = 0;
				}
				else if (tileMap[row][col] <= -75 && tileMap[row][col] >= -79)
				{
					pickupData[0][pickupIndex] = row;
					pickupData[1][pickupIndex] = col;
					// Codes -75 to -79 give pickup kinds 0 to 4.
					pickupData[2][pickupIndex] = (byte) (-tileMap[row][col] - 75);
					pickupIndex++;
					tileMap[row][col] = 0;
				}
				else if (tileMap[row][col] == -32 && id == 7)
				{
					markRow = row;
					markCol = col;
				}
			}
		// The level 7 trigger uses scene code 2 and sits on the -32 wall tile, so it fires on a
		// bump; level 12 keeps only its first NPC.
		if (id == 7)
		{
			triggerData[0][triggerIndex] = markRow;
			triggerData[1][triggerIndex] = markCol;
			triggerData[2][triggerIndex] = 0;
			triggerData[3][triggerIndex] = 2;
		}
		else if (id == 12)
			npcCount = 1;
		// Sprite tables are indexed by facing 1 to 4, index 0 unused.
		switchSprites = new int[4];
		switchSprites[1] = 50;
		switchSprites[3] = 57;
		switchSpritesOn = new int[4];
		switchSpritesOn[1] = 52;
		switchSpritesOn[3] = 59;
		switchSpritesOff = new int[4];
		switchSpritesOff[1] = 51;
		switchSpritesOff[3] = 58;
		boxSprites = new int[5];
		boxSprites[1] = 27;
		boxSprites[2] = 29;
		boxSprites[3] = 28;
		boxSprites[4] = 26;
		blockSprites = new int[5];
		blockSprites[1] = 24;
		blockSprites[2] = 22;
		blockSprites[3] = 25;
		blockSprites[4] = 23;
		// Light level 0 maps to frame 0 and levels 1 to 7 map to a per-level-group tile set loaded
		// alongside.
		levelPalette = new int[8];
		levelPalette[0] = 0;
		ResourceLoader.loadItem(2);
		if (id == 0 || id == 1 || id == 4 || id == 6 || id == 13)
		{
			ResourceLoader.loadItem(3);
			levelPalette[1] = 103;
			levelPalette[2] = 105;
			levelPalette[3] = 100;
			levelPalette[4] = 104;
			levelPalette[5] = 102;
			levelPalette[6] = 101;
			levelPalette[7] = 99;
		}
		else if (id == 5 || id == 9 || id == 10 || id == 12)
		{
			ResourceLoader.loadItem(4);
			levelPalette[1] = 110;
			levelPalette[2] = 112;
			levelPalette[3] = 107;
			levelPalette[4] = 111;
			levelPalette[5] = 109;
			levelPalette[6] = 108;
			levelPalette[7] = 106;
		}
		else
		{
			ResourceLoader.loadItem(5);
			levelPalette[1] = 117;
			levelPalette[2] = 119;
			levelPalette[3] = 114;
			levelPalette[4] = 118;
			levelPalette[5] = 116;
			levelPalette[6] = 115;
			levelPalette[7] = 113;
		}
		// Level 5's goal creature sits at column 7, row 11; the guards of levels 12 and 14 start
		// at patrol point 4, the grid centre (8, 8).
		if (id == 5)
		{
			ResourceLoader.loadItem(7);
			goal = new Timeline((byte) 2, (byte) 3, 150, 150, 100, 400, false, this);
			goal.col = 7;
			goal.row = 11;
			goal.pixelX = goal.col * 16;
			goal.pixelY = goal.row * 16;
		}
		else if (id == 12)
		{
			ResourceLoader.loadItem(8);
			guard = new Timeline((byte) 3, (byte) 3, 900, 150, 100, 400, false, this);
			guard.elapsed = 1;
			guard.col = patrolPath[0][4];
			guard.row = patrolPath[1][4];
			guard.pixelX = guard.col * 16;
			guard.pixelY = guard.row * 16;
		}
		else if (id == 14)
		{
			ResourceLoader.loadItem(9);
			guard = new Timeline((byte) 2, (byte) 3, 900, 150, 100, 400, false, this);
			guard.elapsed = 1;
			guard.col = patrolPath[0][4];
			guard.row = patrolPath[1][4];
			guard.pixelX = guard.col * 16;
			guard.pixelY = guard.row * 16;
		}
		// Indexed [direction][frame] with frame 1 the standing pose used by paintPlayer.
		playerSprites = new int[5][3];
		playerSprites[1][0] = 7;
		playerSprites[1][1] = 8;
		playerSprites[1][2] = 64;
		playerSprites[2][0] = 5;
		playerSprites[2][1] = 63;
		playerSprites[2][2] = 6;
		playerSprites[3][0] = 2;
		playerSprites[3][1] = 11;
		playerSprites[3][2] = 44;
		playerSprites[4][0] = 3;
		playerSprites[4][1] = 4;
		playerSprites[4][2] = 62;
		enemySprites = new int[5][2];
		enemySprites[1][0] = 20;
		enemySprites[1][1] = 21;
		enemySprites[2][0] = 14;
		enemySprites[2][1] = 15;
		enemySprites[3][0] = 18;
		enemySprites[3][1] = 19;
		enemySprites[4][0] = 16;
		enemySprites[4][1] = 17;
		// Runs after all object codes are cleared, so only walls, blocks, doors and special tiles
		// reach collisionMap.
		buildCollisionMap();
	}

	/**
	 * Builds the half-tile copy of tileMap that traceLight walks; returns at once when
	 * GameCanvas.checkString9() is true. Light values written into tileMap later by
	 * refreshBoardState are never copied here.
	 */
	private void buildCollisionMap()
	{
		if (GameCanvas.checkString9())
			return;
		//half-tile resolution copy of the map, used for light tracing
		collisionMap = new byte[boardRows * 2][boardCols * 2];
		for (int i = 0; i < boardRows * 2; i++)
			for (int j = 0; j < boardCols * 2; j++)
				collisionMap[i][j] = 0;
		// Each non-zero tile code fills all four of its half cells.
		for (int i = 0; i < boardRows; i++)
			for (int j = 0; j < boardCols; j++)
				if (tileMap[i][j] != 0)
				{
					collisionMap[2 * i][2 * j] = tileMap[i][j];
					collisionMap[2 * i + 1][2 * j] = tileMap[i][j];
					collisionMap[2 * i + 1][2 * j + 1] = tileMap[i][j];
					collisionMap[2 * i][2 * j + 1] = tileMap[i][j];
				}
	}

	/**
	 * Rebuilds one box's grid. Each floor tile in range gets the average light reaching its four
	 * corners, with each corner traced from the matching half cell of the box's tile (facing 0) or
	 * the opposite one (directed lights). Light is capped at 7.
	 */
	private void computeBoxInfluence(byte box, byte facing)
	{
		byte col = boxData[1][box];
		byte row = boxData[0][box];
		byte radius = boxData[2][box];
		byte minCol;
		// The scan covers tiles from radius - 1 before the box to radius - 1 after it, clipped to
		// the board.
		if ((minCol = (byte) (col - radius + 1)) < 0)
			minCol = 0;
		byte maxCol;
		if ((maxCol = (byte) (col + radius)) > boardCols)
			maxCol = boardCols;
		byte minRow;
		if ((minRow = (byte) (row - radius + 1)) < 0)
			minRow = 0;
		byte maxRow;
		if ((maxRow = (byte) (row + radius)) > boardRows)
			maxRow = boardRows;
		// Zeroing first leaves walls and clipped-off cells at 0 light.
		for (byte i = 0; i < boxInfluence[box].length; i++)
			for (byte j = 0; j < boxInfluence[box][0].length; j++)
				boxInfluence[box][i][j] = 0;
		for (byte ty = minRow; ty < maxRow; ty++)
			for (byte tx = minCol; tx < maxCol; tx++)
				if (tileMap[ty][tx] > -1)
				{
					//sum the light reaching the four corners of the tile
					byte sum = 0;
					for (byte corner = 0; corner < 4; corner++)
					{
						byte dist;
						if (facing == 0)
						{
							if (corner == 0)
								dist = traceLight((byte) (ty << 1), (byte) (tx << 1), (byte) (boxData[0][box] << 1), (byte) (boxData[1][box] << 1), boxData[3][box], (byte) (boxData[2][box] << 1), boxData[5][box], box);
							else if (corner == 1)
								dist = traceLight((byte) ((ty << 1) + 1), (byte) (tx << 1), (byte) ((boxData[0][box] << 1) + 1), (byte) (boxData[1][box] << 1), boxData[3][box], (byte) (boxData[2][box] << 1), boxData[5][box], box);
							else if (corner == 2)
								dist = traceLight((byte) ((ty << 1) + 1), (byte) ((tx << 1) + 1), (byte) ((boxData[0][box] << 1) + 1), (byte) ((boxData[1][box] << 1) + 1), boxData[3][box], (byte) (boxData[2][box] << 1), boxData[5][box], box);
							else
								dist = traceLight((byte) (ty << 1), (byte) ((tx << 1) + 1), (byte) (boxData[0][box] << 1), (byte) ((boxData[1][box] << 1) + 1), boxData[3][box], (byte) (boxData[2][box] << 1), boxData[5][box], box);
						}
						else if (corner == 0)
							dist = traceLight((byte) (ty << 1), (byte) (tx << 1), (byte) ((boxData[0][box] << 1) + 1), (byte) ((boxData[1][box] << 1) + 1), boxData[3][box], (byte) (boxData[2][box] << 1), boxData[5][box], box);
						else if (corner == 1)
							dist = traceLight((byte) ((ty << 1) + 1), (byte) (tx << 1), (byte) (boxData[0][box] << 1), (byte) ((boxData[1][box] << 1) + 1), boxData[3][box], (byte) (boxData[2][box] << 1), boxData[5][box], box);
						else if (corner == 2)
							dist = traceLight((byte) ((ty << 1) + 1), (byte) ((tx << 1) + 1), (byte) (boxData[0][box] << 1), (byte) (boxData[1][box] << 1), boxData[3][box], (byte) (boxData[2][box] << 1), boxData[5][box], box);
						else
							dist = traceLight((byte) (ty << 1), (byte) ((tx << 1) + 1), (byte) ((boxData[0][box] << 1) + 1), (byte) (boxData[1][box] << 1), boxData[3][box], (byte) (boxData[2][box] << 1), boxData[5][box], box);
						// A corner within 2 * radius half cells gets radius minus half its
						// distance; e.g. radius 3 at (5,5) lights tile (5,6) with distance 2 at
						// each corner, so 2 each, summed to 8 and averaged to 2, while the box's
						// own tile gets 3.
						if (dist < boxData[2][box] << 1)
							sum += boxData[2][box] - (dist >> 1);
					}
					byte offCol = 0;
					byte offRow = 0;
					// Near the top or left edge the scan start is clipped, so this shift keeps
					// grid cells centred on the box; e.g. column 1 with radius 3 maps tile column
					// 0 to cell 1.
					if (boxData[1][box] < boxData[2][box] - 1)
						offCol = (byte) (boxData[2][box] - 1 - boxData[1][box]);
					if (boxData[0][box] < boxData[2][box] - 1)
						offRow = (byte) (boxData[2][box] - 1 - boxData[0][box]);
					byte cellRow = (byte) (ty - minRow + offRow);
					byte cellCol = (byte) (tx - minCol + offCol);
					boxInfluence[box][cellRow][cellCol] = (byte) (sum >> 2);
					if (boxInfluence[box][cellRow][cellCol] > levelPalette.length - 1)
						boxInfluence[box][cellRow][cellCol] = (byte) (levelPalette.length - 1);
				}
	}

	/**
	 * True when a half-cell coordinate lies in the given tile.
	 */
	private boolean sameCell(int halfRow, int halfCol, byte row, byte col)
	{
		if (halfRow >> 1 == row && halfCol >> 1 == col)
			return true;
		return false;
	}

	//distance the light travels from the source to the given half-tile, 100 if blocked
	private byte traceLight(byte fromRow, byte fromCol, byte srcRow, byte srcCol, byte facing, byte range, byte type, byte box)
	{
		// Works in half cells. Returns 100 when the target is outside the square range, outside a
		// directed light's cone, or hidden by an obstacle on the line from the source; otherwise
		// it returns the longer axis plus 40 percent of the shorter one.
		byte dRow = (byte) Math.abs(fromRow - srcRow);
		byte dCol = (byte) Math.abs(fromCol - srcCol);
		if (dRow <= range && dCol <= range)
		{
			// Kind 1 and kinds 4 and 5 use cone factor 2 and kind 2 uses 3; other kinds get 0.
			int spread = 0;
			if (type == 1)
				spread = 2;
			else if (type == 2)
				spread = 3;
			else if (type == 4 || type == 5)
				spread = 2;
			int stepRow = 0;
			int stepCol = 0;
			if (fromRow - srcRow > 0)
				stepRow = 1;
			else if (fromRow - srcRow < 0)
				stepRow = -1;
			if (fromCol - srcCol > 0)
				stepCol = 1;
			else if (fromCol - srcCol < 0)
				stepCol = -1;
			//directed lights only shine into their cone
			if (facing != 0)
			{
				// A target behind the light is rejected, as is one whose sideways offset times the
				// factor exceeds the forward offset; e.g. factor 2 passes 1 sideways and 2 forward
				// but rejects 2 sideways and 3 forward.
				if (facing == 1)
				{
					if (stepCol == -1)
						return 100;
					if (spread * dRow > dCol)
						return 100;
				}
				else if (facing == 2)
				{
					if (stepRow == -1)
						return 100;
					if (spread * dCol > dRow)
						return 100;
				}
				else if (facing == 3)
				{
					if (stepCol == 1)
						return 100;
					if (spread * dRow > dCol)
						return 100;
				}
				else
				{
					if (stepRow == 1)
						return 100;
					if (spread * dCol > dRow)
						return 100;
				}
			}
			if (dRow > dCol)
			{
				// Steps along the longer axis from the source; the target cell itself is never
				// tested, so an object only hides cells beyond it.
				for (byte i = 0; i < dRow; i++)
				{
					int cellRow = srcRow + i * stepRow;
					// The shorter axis advances by a 6-bit fixed-point slope; e.g. 4 rows and 2
					// columns give 32, so the column offsets are 0, 0, 1, 1.
					int cellCol = srcCol + (i * ((dCol << 6) / dRow) >> 6) * stepCol;
					if (collisionMap[cellRow][cellCol] < 0 && collisionMap[cellRow][cellCol] > -20)
					{
						// Codes -1 to -19 block, except that a kind-3 source lets light leave
						// through a block at the first step, or at the second step inside its own
						// tile. Codes -20 to -38 block only within one half cell of the target.
						if (collisionMap[cellRow][cellCol] != -7 || type != 3 || i != 0 && (i != 1 || !sameCell(cellRow, cellCol, boxData[0][box], boxData[1][box])))
							return 100;
					}
					else if (collisionMap[cellRow][cellCol] <= -20 && collisionMap[cellRow][cellCol] >= -38 && Math.abs(cellRow - fromRow) <= 1 && Math.abs(cellCol - fromCol) <= 1)
						return 100;
				}
				// e.g. 4 rows and 2 columns give 4 + 0 = 4.
				return (byte) (dRow + dCol * 40 / 100);
			}
			if (dRow < dCol)
			{
				for (byte i = 0; i < dCol; i++)
				{
					int cellRow = srcRow + (i * ((dRow << 6) / dCol) >> 6) * stepRow;
					int cellCol = srcCol + i * stepCol;
					if (collisionMap[cellRow][cellCol] < 0 && collisionMap[cellRow][cellCol] > -20)
					{
						if (collisionMap[cellRow][cellCol] != -7 || type != 3 || i != 0 && (i != 1 || !sameCell(cellRow, cellCol, boxData[0][box], boxData[1][box])))
							return 100;
					}
					else if (collisionMap[cellRow][cellCol] <= -20 && collisionMap[cellRow][cellCol] >= -38 && Math.abs(cellRow - fromRow) <= 1 && Math.abs(cellCol - fromCol) <= 1)
						return 100;
				}
				return (byte) (dCol + dRow * 40 / 100);
			}
			// Equal offsets, including the source cell itself, walk the exact diagonal; distance 0
			// comes back for the source cell.
			for (byte i = 0; i < dCol; i++)
			{
				int cellRow = srcRow + i * stepRow;
				int cellCol = srcCol + i * stepCol;
				if (collisionMap[cellRow][cellCol] < 0 && collisionMap[cellRow][cellCol] > -20)
				{
					if (collisionMap[cellRow][cellCol] != -7 || type != 3 || i != 0 && (i != 1 || !sameCell(cellRow, cellCol, boxData[0][box], boxData[1][box])))
						return 100;
				}
				else if (collisionMap[cellRow][cellCol] <= -20 && collisionMap[cellRow][cellCol] >= -38 && Math.abs(cellRow - fromRow) <= 1 && Math.abs(cellCol - fromCol) <= 1)
					return 100;
			}
			return (byte) (dCol + dRow * 40 / 100);
		}
		// Outside the square of side 2 * range half cells around the source, no light arrives.
		return 100;
	}
}
