/*
 * Runs one level of a turn-based grid game on a 128×128 canvas. The player moves a cursor over a
 * 10×6 grid and places barrels, and one or two walkers answer each placement by stepping one cell
 * along a PathFinder route toward their nearest target. startLevel builds the grid, walkers,
 * targets and barrels, and allocates the image arrays that loadImages then fills, so it must run
 * first. Each repaint advances the game: an intro scroll and fall animation, then a cycle of
 * waiting for input, pathfinding and stepping driven by mode. A walker landing on a target shows
 * the game-over image; a walker whose solver reports zero steps ends the level.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class BarrelCanvas
extends Canvas
{
    /**
     * Set only when the player quits with the star key or raw code -6, just before control passes
     * back to midlet.canvas.
     */
    boolean quitRequested;
    private boolean paused;
    /**
     * Cleared by startLevel and by the level-over handoff; set true only once the game-over image
     * has run its course.
     */
    boolean gameOver;

    /**
     * nextLevel adds level - 1 to score after incrementing level, so finishing level 1 adds 1 and
     * finishing level 2 adds 2.
     */
    int score, level;

    //background scroll offsets
    private int bgPos, bgPosY;

    /**
     * Counts unpaused repaints since the level started; the intro scroll, fall animation, sprite
     * timing and the input gate all key off it.
     */
    int frameCount;

    /**
     * gameState is 0 while playing, 1 once a walker stands on a target and 2 once a walker is
     * done; endTimer counts frames spent in state 1 or 2.
     */
    private int endTimer, gameState;
    Image background, barrelImage, cursorImage, panelBg, gameOverImage, levelOverImage;
    private Image [] flashFrames;
    Image [] panelFrames;
    private Image [] scoreIcons;

    /**
     * The digit fields each hold their own digit once that key is pressed; after key 1 sets
     * cheatArmed, paint uses cheatTimer as a 10-frame window to check them.
     */
    private int cheatTimer, cheatArmed, digit2Pressed, digit3Pressed, digit4Pressed, digit5Pressed, digit6Pressed, digit7Pressed, digit8Pressed, digit9Pressed;
    /**
     * 0 waits for the player to place a barrel, 1 plans each walker's next cell, 2 animates the
     * step over four phases.
     */
    private byte mode;

    private int baseOffsetX = 0;
    private int barrelOffsetY = 22;

    private int flashOffsetX = -5, flashOffsetY = 30;

    private int manBackOffsetX = -7, manBackOffsetY = -18;

    /**
     * Indexed [column][row]: 0 empty, 3 barrel, 4 walker standing, 5 target, 40 walker mid-step,
     * 50 walker standing on a target.
     */
    int [][] cellState;
    private int [] startX, startY;

    /**
     * Unscrolled pixel position of each cell's sprite; bgPos and bgPosY are added when drawing.
     */
    int [][] cellX, cellY;
    private int [] barrelCols, barrelRows;

    /**
     * targetCols and targetRows are parallel arrays, one entry per target, both sized in
     * startLevel.
     */
    int [] targetCols;
    private int [] targetRows;
    /**
     * cursorCol runs 0 to 9 and cursorRow 0 to 5; keyPressed clamps both to these ranges.
     */
    private int cursorCol, cursorRow;

    private Random random;
    private Fama midlet;
    private Walker [] walkers;
    /**
     * Set when the landing animation on a target reaches its last frame, so it plays once.
     */
    boolean animDone;
    private int walkerCount;
    /**
     * Drives both the entry fall animation and the landing animation through animFrame % 21.
     */
    int animFrame;

    public BarrelCanvas(Fama midlet) {
	this.midlet = midlet;
	random = new Random();
    }

    /**
     * The image arrays used here are allocated by startLevel, so calling this before startLevel
     * fails on a null array.
     */
    final void loadImages() {
	background = GfxUtil.loadImage("/bg.png");
	barrelImage = GfxUtil.loadImage("/barrel.png");
	cursorImage = GfxUtil.loadImage("/flash3.png");
	panelBg = GfxUtil.loadImage("/panel/bg.png");

	for (int i = 0; i < flashFrames.length; i++)
	    flashFrames[i] = GfxUtil.loadImage("/flash" + i + ".png");
	for (int i = 0; i < panelFrames.length; i++) {
	    panelFrames[i] = GfxUtil.loadImage("/panel/" + i + ".png");
	    scoreIcons[i] = GfxUtil.loadImage("/sc/" + i + ".png");
	}

	gameOverImage = GfxUtil.loadImage("/go.png");
	levelOverImage = GfxUtil.loadImage("/levelover.png");
    }

    /**
     * Resets the per-level counters and mode. Cell, walker and barrel data stay untouched until
     * startLevel rebuilds them.
     */
    final void nextLevel() {	
	level++;
	gameState = frameCount = endTimer = 0;
	mode = 0;
	score += level - 1;
	animDone = false;
    }

    /**
     * Zeroing level makes the next startLevel begin at level 1.
     */
    final void resetGame() {
	level = gameState = frameCount = endTimer = score = 0;
	mode = 0;
	animDone = false;
    }

    /**
     * Rebuilds every per-level array from scratch, so each call gives a fresh random layout. Only
     * one or two walkers get start and target cells placed.
     */
    final void startLevel() {
	if (level == 0) level = 1;

	bgPos = -40;
	bgPosY = -20;
	moveDir = animFrame = frameCount = 0;
	gameOver = false;
	// One walker per menu choice past the first, so choice 0 gives one walker and choice 1 gives
	// two.
	walkerCount = midlet.menu.choice + 1;
	startX = new int [walkerCount];
	startY = new int [walkerCount];
	walkers = new Walker [walkerCount];
	// Math.abs(nextInt() % 3) lies in 0..2, so there are 2 to 4 targets; the barrel line below
	// gives 3 to 5 barrels the same way.
	targetCols = new int [Math.abs(random.nextInt() % 3) + 2];
	targetRows = new int [targetCols.length];
	barrelCols = new int [Math.abs(random.nextInt() % 3) + 3];
	barrelRows = new int [barrelCols.length];
	// The frame arrays are recreated on each call, so loadImages must run afterwards to fill them.
	flashFrames = new Image [3];
	cellX = new int [10][6]; cellY = new int [10][6];
	cellState = new int [10][6];
	panelFrames = new Image [10];
	scoreIcons = new Image [10];

	Cell [] target = new Cell [targetCols.length];

	/*the following blocks create start and target arrays*/
	if (walkerCount == 1) {
	    Cell  start;
	    // randomSpot is assigned to start and read in the same statement so the single start cell
	    // feeds both coordinate arrays.
	    startX[0] = (start = randomSpot()).col; startY[0] = start.row;

	    for (int i = 0; i < target.length; i++) {
		boolean keepLooking = true;
		do {
		    if (keepLooking) {
			// continue jumps to the while test with keepLooking still true, so a target too close
			// to the start is redrawn. A far enough target is then checked against earlier
			// targets, and any duplicate forces another draw.
			if (!isFarEnough((target[i] = randomSpot()), start)) continue;
			else {
			    keepLooking = false;
			    for (int k=0; k < i; k++)
				if (target[i].sameAs(target[k])) {
				    keepLooking = true;
				    break;
				}
			}
		    }
		} while (keepLooking);

		targetCols[i] = target[i].col; targetRows[i] = target[i].row;
		// Marking targets before starts and barrels keeps them visible to the barrel step, which
		// only fills empty cells.
		cellState[targetCols[i]][targetRows[i]] = 5;
	    }
	} else if (walkerCount == 2) {
	    Cell  start = randomSpot();
	    Cell  start2 = randomSpot();

	    while (start2.sameAs(start)) start2=randomSpot();
	    startX[0] = start.col; startY[0] = start.row;
	    startX[1] = start2.col; startY[1] = start2.row;

	    // Orders the starts by column with rows swapped along, so walker 0 gets the leftmost
	    // start. For starts (7,2) and (3,4), walker 0 gets (3,4).
	    for (int j = 0; j < walkerCount; j++) //sort start columns
		for (int k = j; k < walkerCount; k++)
		    if (startX[j] >= startX[k]) {
			int temp = startX[j];
			startX[j] = startX[k];
			startX[k] = temp;
			temp = startY[j];
			startY[j] = startY[k];
			startY[k] = temp;
		    }

	    for (int i = 0; i < target.length; i++) {
		boolean keepLooking = true;
		do {
		    if (keepLooking) {
			// With two walkers a target must pass isFarEnough against both starts before the
			// duplicate check runs.
			if (!(isFarEnough((target[i] = randomSpot()), start) && isFarEnough(target[i], start2))) continue;
			else {
			    keepLooking = false;
			    for (int k=0; k < i; k++)
				if (target[i].sameAs(target[k])) {
				    keepLooking = true;
				    break;
				}
			}
		    }
		} while (keepLooking);

		targetCols[i] = target[i].col; targetRows[i] = target[i].row;
		cellState[targetCols[i]][targetRows[i]] = 5;
	    }
	}

	/* initialize walkers*/
	for (int i = 0; i< walkerCount; i++) {
	    // Even-indexed walkers load the /man and /manb frame sets, odd-indexed ones the /wman and
	    // /wmanb sets.
	    walkers[i] = new Walker(this);
	    walkers[i].col = startX[i]; walkers[i].row = startY[i];
	    walkers[i].fallFrames = new Image [21];
	    walkers[i].manFrames = new Image [7]; walkers[i].manBackFrames = new Image [7];

	    if (i%2 == 0) {
		for (int j = 0; j < walkers[i].manFrames.length; j++) {
		    walkers[i].manFrames[j] = GfxUtil.loadImage("/man" + j + ".png");
		    walkers[i].manBackFrames[j] = GfxUtil.loadImage("/manb" + j + ".png");
		}
		for (int j = 0; j < walkers[i].fallFrames.length; j++)
		    walkers[i].fallFrames[j/2] = GfxUtil.loadImage("/male/" + (j/2) + ".png");
		for (int j=11; j < walkers[i].fallFrames.length; j++)
		    walkers[i].fallFrames[j] = GfxUtil.loadImage("/female/" + j + ".png");
	    } else {
		for (int j = 0; j < walkers[i].manFrames.length; j++) {
		    walkers[i].manFrames[j] = GfxUtil.loadImage("/wman" + j + ".png");
		    walkers[i].manBackFrames[j] = GfxUtil.loadImage("/wmanb" + j + ".png");
		}
		for (int j = 0; j < walkers[i].fallFrames.length; j++)
		    walkers[i].fallFrames[j] = GfxUtil.loadImage("/female/" + j + ".png");
	    }

	    walkers[i].distances = new int [targetCols.length];

	    // Start cells become 4 after targets are placed; isFarEnough keeps targets off starts, so
	    // no target is overwritten.
	    cellState[startX[i]][startY[i]] = 4;
	}

	//initialize object position arrays
	for (int a = 0; a < cellX.length; a++) {
	    for (int b = 0; b < cellX[0].length; b++) {
		if (a%2 == 0) {
		    cellX[a][b] = 22+15*b + (22*(a/2));
		    cellY[a][b] = 52-7*b + (11*(a/2));
		} else {
		    cellX[a][b] = 41+15*b + (22*(a/2));
		    cellY[a][b] = 53-7*b + (11*(a/2));
		}
	    }
	}

	//initialise barrel array & grid
	for (int i = 0; i < barrelCols.length; i++) {
	    // Same 0..9 and 0..5 ranges as randomSpot; two barrels may pick the same cell.
	    barrelCols[i] = Math.abs(random.nextInt() % 10);
	    barrelRows[i] = Math.abs(random.nextInt() % 6);
	}
	//sort barrel columns
	for (int i = 0; i < barrelCols.length; i++){
	    for (int j = i; j < barrelCols.length; j++) {
		if (barrelCols[i] >= barrelCols[j]) {
		    int temp = barrelCols[i];
		    barrelCols[i] = barrelCols[j];
		    barrelCols[j] = temp;
		}
	    }
	    // Only empty cells take a barrel, so starts and targets stay uncovered and repeated picks
	    // collapse into one barrel.
	    if (cellState[barrelCols[i]][barrelRows[i]] == 0)
		cellState[barrelCols[i]][barrelRows[i]] = 3;
	}
    }

    //game animation
    public final void paint(Graphics g) {
      
    // Every draw is clipped to the 128×128 game area.
    g.setClip(0,0,128,128);
      
      // While paused only the pause box is drawn and frameCount stops, so every timed effect
      // freezes.
      if (paused) {
	  g.setColor(0x000000); g.fillRect(5, 54, 118, 20);
	  midlet.fonts.setStyle(0);
	  midlet.fonts.draw(g, "Pause", 64, 55, Graphics.TOP|Graphics.HCENTER, 1);
      } else {

	  midlet.levels.setPalette(GfxUtil.palette);
      
	  // Advanced before any test, so the first painted frame sees frameCount 1.
	  frameCount++;

	  // Frames 1–14 move the background 70 pixels left from -40 to -110, frame 15 holds, and
	  // frames 16–29 move it back to -40. Input stays blocked until frame 31.
	  if (frameCount < 15) bgPos -= 5;
	  if (frameCount < 30 && frameCount > 15) bgPos += 5;

	  GfxUtil.clear(g);
	  GfxUtil.drawImage(g, background, bgPos, bgPosY, Graphics.TOP|Graphics.LEFT);

	  //draw cursor & flashing targets
	  for (int i = 0; i < cellX.length; i++) {
	      for (int j = 0; j < cellX[0].length; j++) {
	      
		  if (cellState[i][j] == 5) {
		      for (int k = 0; k < flashFrames.length; k++) {
			  // Shows one of the three flash frames per target, chosen by frameCount % 3.
			  if (frameCount%3 == k)
			      GfxUtil.drawImage(g, flashFrames[k], flashOffsetX+cellX[i][j]+bgPos, flashOffsetY+cellY[i][j]+bgPosY, Graphics.TOP|Graphics.LEFT);
		      }
		  }

		  // The cursor uses fixed offsets of -4 and +30 rather than the flash offsets.
		  if (cursorCol == i && cursorRow == j)         
		      GfxUtil.drawImage(g, cursorImage, -4+cellX[i][j]+bgPos, +30+cellY[i][j]+bgPosY, Graphics.TOP|Graphics.LEFT);
	    }
	  }

	  // animFrame grows only during the first 20 frames, so the entry fall runs once.
	  if (frameCount < 21) animFrame++;
	  //draw barrels and walker sprites
	  for (int i = 0; i < cellX.length; i++) {
	      for (int j = 0; j < cellX[0].length; j++) {

		  if (cellState[i][j] == 3)
		      GfxUtil.drawImage(g, barrelImage, cellX[i][j]+baseOffsetX+bgPos, cellY[i][j]+barrelOffsetY+bgPosY, Graphics.TOP|Graphics.LEFT);

		  for (int k = 0; k < walkers.length; k++) {

		      if (walkers[k].col == i && walkers[k].row == j) {

			  if (cellState[i][j] == 4) {
			      if (frameCount < 21) { //1st entry of walker
				  // Plays the fall frames in reverse: animFrame 1 draws fallFrames[19] and
				  // animFrame 20 draws fallFrames[0].
				  for (int m = walkers[k].fallFrames.length -1; m >= 0; m--) {
				      if (animFrame%21 == m)
					  GfxUtil.drawImage(g, walkers[k].fallFrames[20-m], cellX[walkers[k].col][walkers[k].row]+bgPos+manBackOffsetX, cellY[walkers[k].col][walkers[k].row]+bgPosY+manBackOffsetY, Graphics.TOP|Graphics.LEFT);
				  }
			      } else { // 2nd-nth entry (walking stance)
				  // A standing walker cycles manFrames or manBackFrames 0–2. Directions 2 to 5
				  // mirror a sprite instead of using separate art.
				  for (int m = 0; m < 3; m++) {
				      if ((walkers[k].frame)%3 == m) {
					  switch (walkers[k].direction) {
					  case 0:      			 
					      GfxUtil.drawImage(g, walkers[k].manFrames[m], cellX[walkers[k].col][walkers[k].row]+bgPos, cellY[walkers[k].col][walkers[k].row]+bgPosY, Graphics.TOP|Graphics.LEFT);
					      break;
					  case 1:
					      GfxUtil.drawImage(g, walkers[k].manBackFrames[m], cellX[walkers[k].col][walkers[k].row]+bgPos, cellY[walkers[k].col][walkers[k].row]+bgPosY, Graphics.TOP|Graphics.LEFT);
					      break;
					  case 2:
					  case 4:
					      Walker.drawFlipped(g, walkers[k].manBackFrames[m], cellX[walkers[k].col][walkers[k].row]+bgPos, cellY[walkers[k].col][walkers[k].row]+bgPosY, Graphics.TOP|Graphics.LEFT, Sprite.TRANS_MIRROR);
					      break;
					  case 3:					  					 	
					  case 5:					 					  
					      Walker.drawFlipped(g, walkers[k].manFrames[m], cellX[walkers[k].col][walkers[k].row]+bgPos, cellY[walkers[k].col][walkers[k].row]+bgPosY, Graphics.TOP|Graphics.LEFT, Sprite.TRANS_MIRROR);
					      break;
					  }
				      }
				  }
				  // The standing frame advances once every 10 repaints.
				  if (frameCount%10 == 0) {
				      walkers[k].frame++;}
			      }
			  } else if (cellState[i][j] == 50) { //walker reached a target
			      // animFrame also advances here, once per walker found on a target cell each
			      // frame, driving the landing animation.
			      animFrame++;
			      if (!animDone) {
				  for (int m = 0; m < walkers[k].fallFrames.length; m++) {
				      if (animFrame%21 == m)
					  GfxUtil.drawImage(g, walkers[k].fallFrames[m], cellX[walkers[k].col][walkers[k].row]+bgPos+manBackOffsetX, cellY[walkers[k].col][walkers[k].row]+bgPosY+manBackOffsetY, Graphics.TOP|Graphics.LEFT);
				      if (animFrame%21 == 20)
					  animDone = true;
				  }
			      }
			      // Any walker on a target puts the level into the lost state.
			      gameState = 1;
			  }
		      }
		  }
	      }
	  }

      //walker moving across grid
      for (int i = 0; i < walkers.length; i++) {
	  // Only a walker marked 40 by the planning step is drawn in motion.
	  if (cellState[walkers[i].col][walkers[i].row] == 40) {
	      cellState[walkers[i].col][walkers[i].row] = 40;

	      //direction from current cell to the next one
	      if (walkers[i].col == walkers[i].targetCol && walkers[i].row > walkers[i].targetRow) walkers[i].direction = 0;
	      else if (walkers[i].col == walkers[i].targetCol && walkers[i].row < walkers[i].targetRow) walkers[i].direction = 1;
	      else if (walkers[i].col%2 == 0) {
		  // Columns are staggered, so a diagonal move changes the row in opposite ways on even and
		  // odd columns. From an even column, moving to a higher column with a lower row is
		  // direction 3; from an odd column that move is direction 5 only when the row rises.
		  if (walkers[i].col < walkers[i].targetCol && walkers[i].row == walkers[i].targetRow) walkers[i].direction = 5;
		  else if (walkers[i].col > walkers[i].targetCol && walkers[i].row == walkers[i].targetRow) walkers[i].direction = 4;
		  else if (walkers[i].col > walkers[i].targetCol && walkers[i].row > walkers[i].targetRow) walkers[i].direction = 2;
		  else if (walkers[i].col < walkers[i].targetCol && walkers[i].row > walkers[i].targetRow) walkers[i].direction = 3;
	      } else if (walkers[i].col%2 != 0) {
		  if (walkers[i].col < walkers[i].targetCol && walkers[i].row == walkers[i].targetRow) walkers[i].direction = 3;
		  else if (walkers[i].col > walkers[i].targetCol && walkers[i].row == walkers[i].targetRow) walkers[i].direction = 2;
		  else if (walkers[i].col > walkers[i].targetCol && walkers[i].row < walkers[i].targetRow) walkers[i].direction = 4;
		  else if (walkers[i].col < walkers[i].targetCol && walkers[i].row < walkers[i].targetRow) walkers[i].direction = 5;
	      }

	      // Moving walkers use frames 3–6. phaseTimer picks the frame and scales the per-direction
	      // step offset, so phase 2 in direction 0 draws manFrames[5] at x - 2*stepX[0].
	      switch (walkers[i].direction) {
	      case 0:
		  for (int j = 3; j < walkers[i].manFrames.length; j++)
		      if (phaseTimer%4 == j-3)
			  GfxUtil.drawImage(g, walkers[i].manFrames[j], cellX[walkers[i].col][walkers[i].row] - walkers[i].stepX[0]*(j-3)+bgPos, cellY[walkers[i].col][walkers[i].row]+walkers[i].stepY[0]*(j-3)+bgPosY, Graphics.TOP|Graphics.LEFT);
		  break;
	      case 1:
		  for (int j = 3; j < walkers[i].manFrames.length; j++)
		      if (phaseTimer%4 == j-3)
			  GfxUtil.drawImage(g, walkers[i].manBackFrames[j], cellX[walkers[i].col][walkers[i].row]+walkers[i].stepX[1]*(j-3)+bgPos, cellY[walkers[i].col][walkers[i].row] - walkers[i].stepY[1]*(j-3)+bgPosY, Graphics.TOP|Graphics.LEFT);
		  break;
	      case 2:
		  for (int j = 3; j < walkers[i].manFrames.length; j++)
		      if (phaseTimer%4 == j-3)
			  Walker.drawFlipped(g, walkers[i].manBackFrames[j], cellX[walkers[i].col][walkers[i].row] - walkers[i].stepX[2]*(j-3)+bgPos, cellY[walkers[i].col][walkers[i].row] - walkers[i].stepY[2]*(j-3)+bgPosY, Graphics.TOP|Graphics.LEFT, Sprite.TRANS_MIRROR);
		  break;
	      case 3:
		  for (int j = 3; j < walkers[i].manFrames.length; j++)
		      if (phaseTimer%4 == j-3)
			  Walker.drawFlipped(g, walkers[i].manFrames[j], cellX[walkers[i].col][walkers[i].row] +walkers[i].stepX[3]*(j-3)+bgPos, cellY[walkers[i].col][walkers[i].row]+walkers[i].stepY[3]*(j-3)+bgPosY, Graphics.TOP|Graphics.LEFT, Sprite.TRANS_MIRROR);
		  break;
	      case 4:
		  for (int j = 3; j < walkers[i].manFrames.length; j++)
		      if (phaseTimer%4 == j-3)
			  Walker.drawFlipped(g, walkers[i].manBackFrames[j], cellX[walkers[i].col][walkers[i].row] - walkers[i].stepX[4]*(j-3)+bgPos, cellY[walkers[i].col][walkers[i].row] - walkers[i].stepY[4]*(j-3)+bgPosY, Graphics.TOP|Graphics.LEFT, Sprite.TRANS_MIRROR);
		  break;
	      case 5:
		  for (int j = 3; j < walkers[i].manFrames.length; j++)
		      if (phaseTimer%4 == j-3)
			  Walker.drawFlipped(g, walkers[i].manFrames[j], cellX[walkers[i].col][walkers[i].row] + walkers[i].stepX[5]*(j-3)+bgPos, cellY[walkers[i].col][walkers[i].row]+walkers[i].stepY[5]*(j-3)+bgPosY, Graphics.TOP|Graphics.LEFT, Sprite.TRANS_MIRROR);
		  break;
	      default:
		  break;
	      }

	      //last step of the move lands the walker on the next cell
	      if (phaseTimer + 1 >= 4) {
		  // When phaseTimer is 3 the walker commits to its next cell; the old cell empties and the
		  // new one becomes 50 if it was a target, otherwise 4. The cell leaves state 40, so this
		  // runs once per step.
		  cellState[walkers[i].col][walkers[i].row] = 0;
		  walkers[i].col = walkers[i].targetCol; walkers[i].row = walkers[i].targetRow;
		  if (cellState[walkers[i].col][walkers[i].row] == 5) {
		      cellState[walkers[i].col][walkers[i].row] = 50;
		  }
		  else {
		      cellState[walkers[i].col][walkers[i].row] = 4;
		  }
	      }
	  }

	  // done is set during planning when the closest target is zero steps away.
	  if (walkers[i].done == 1) gameState = 2; //walker reached a target, level over
	}
	
      //walker on target & level lost
	if (gameState == 1) {
	  // In the lost state nothing is shown for 9 frames, then the game-over image appears from
	  // frame 10 to 34. At exactly frame 35 control passes back to midlet.canvas.
	  endTimer++;

	  if (endTimer >= 10) {
	      if (endTimer < 35)                      
		  GfxUtil.drawImage(g, gameOverImage, 64, 64, Graphics.HCENTER|Graphics.VCENTER);
	      else if (endTimer == 35) {
		  gameOver = true;
		  // Both endings set screen 41, start a HighScoreThread with argument 4, set session.state
		  // to 2 and switch the display, in that order.
		  GameCanvas.screen = 41;
		  midlet.thread = new HighScoreThread(midlet, 4);
		  midlet.thread.start();
		  midlet.session.state = 2;

		  midlet.display.setCurrent(midlet.canvas);
	      }
	  }

	} else if (gameState == 2) {

	  // The level-over image shows for frames 1–29; at frame 30 nextLevel runs, which resets
	  // gameState to 0, so the handoff runs once.
	  endTimer++;

	  if (endTimer < 30)
	      GfxUtil.drawImage(g, levelOverImage, 64, 64, Graphics.HCENTER|Graphics.VCENTER);
	  else if (endTimer == 30) {
	      nextLevel();
	      gameOver = false;
	      GameCanvas.screen = 41;
	      midlet.thread = new HighScoreThread(midlet, 4);
	      midlet.thread.start();
	      midlet.session.state = 2;
	      midlet.display.setCurrent(midlet.canvas);
	  }
      }

	//walker pathfinding

	//clears the moving flags
	if (mode == 0) {
	    // Clearing moving lets every walker plan again after the next barrel is placed.
	    for (int i = 0; i < walkers.length; i++) walkers[i].moving = 0;

	    //finds the closest target and the next step towards it
	} else if (mode == 1) {
	    for (int i = 0; i < walkers.length; i++) {

		// Only walkers without a planned step are routed, so a walker already given its next cell
		// is skipped.
		if (walkers[i].moving == 0) {
		    walkers[i].solver = new PathFinder();
		    walkers[i].distances = new int [targetCols.length];
		    // 10000 is a sentinel above any step count the solver returns.
		    int shortestVal = 10000;

		    //barrels block the path
		    for (int a = 0; a < cellState.length; a++) {
			for (int b = 0; b < cellState[0].length; b++) {
			    // Only barrels block. Other walkers, targets and starts count as free cells.
			    if (cellState[a][b] == 3) walkers[i].solver.blocked[a][b] = 1;
			    else walkers[i].solver.blocked[a][b] = 0;
			}
		    }

		    walkers[i].solver.startCol = walkers[i].col;
		    walkers[i].solver.startRow = walkers[i].row;

		    // Solves once per target and keeps the smallest step count in shortestVal.
		    for (int k = 0; k < targetCols.length; k++) {
			walkers[i].solver.targetCol = targetCols[k];
			walkers[i].solver.targetRow = targetRows[k];
			walkers[i].solver.solve();
			walkers[i].distances[k] = walkers[i].solver.result.steps;
			if (walkers[i].distances[k] < shortestVal)
			    shortestVal = walkers[i].distances[k];
		    }

		    for (int k = 0; k < targetCols.length; k++) {
			if (shortestVal == walkers[i].distances[k]) {
			    // A zero-step result marks the walker done instead of moving it.
			    if (shortestVal == 0)
				walkers[i].done = 1;
			    else {
				walkers[i].solver.targetCol = targetCols[k];
				walkers[i].solver.targetRow = targetRows[k];
				// Solves again for the chosen target, since the previous loop left the solver
				// aimed at the last target.
				walkers[i].solver.solve();

				//last filled entry of the path
				int stepCol = 0;
				// The path is read from the end backwards. Entries from steps on are unused, and
				// the last used entry is the walker's next cell.
				for (int j = walkers[i].solver.result.pathCols.length-1; j >= 0; j--) {
				    // The first index below steps, counting down, is steps - 1. With steps 3 the
				    // next cell is pathCols[2].
				    if (j < walkers[i].solver.result.steps) {
					stepCol = walkers[i].solver.result.pathCols[j];
					break;
				    }
				}
				walkers[i].targetCol = stepCol;
				int stepRow = 0;
				for (int j = walkers[i].solver.result.pathRows.length-1; j >= 0; j--) {
				    if (j < walkers[i].solver.result.steps) {
					stepRow = walkers[i].solver.result.pathRows[j];
					break;
				    }
				}
				walkers[i].targetRow = stepRow;

				// The path arrays are zeroed so entries from this route cannot be read on a later
				// solve.
				for (int j = 0; j < walkers[i].solver.result.pathCols.length; j++) {
				    walkers[i].solver.result.pathCols[j] = 0;
				    walkers[i].solver.result.pathRows[j] = 0;
				}
				// Marking the cell 40 makes the next paint draw this walker stepping toward
				// targetCol and targetRow.
				walkers[i].moving = 1;
				cellState[walkers[i].col][walkers[i].row] = 40;
				// Resetting shortestVal stops a later target with the same distance from being
				// picked as well, so the first tied target wins.
				shortestVal = 10000;
			    }
			}
		    }
		}
		// Stepping starts once the last walker in the array has a planned move.
		if (walkers[walkers.length-1].moving == 1) mode = 2;
	    }
	     //walker steps to the next cell
	} else if (mode == 2) {
	    // phaseTimer advances every second frame, so a full step takes 8 frames, after which mode
	    // returns to 0 for the next barrel.
	    if (frameCount%2 == 0) {
		phaseTimer++;
		if (phaseTimer >= 4) {
		     mode = 0;
		     phaseTimer = 0;
		}
	    }
	}
	// panel drawing and scroll
	GfxUtil.drawImage(g, panelBg, 0, 0, Graphics.TOP|Graphics.LEFT);

	// The panel shows level at x 40 and score at x 100; the last argument to drawNumber differs, 2
	// for level and 3 for score.
	GfxUtil.drawNumber(g, panelFrames, 40, 2, Graphics.TOP|Graphics.LEFT,  5, level, 2);
	GfxUtil.drawNumber(g, panelFrames, 100, 2, Graphics.TOP|Graphics.LEFT, 5, score, 3);

	// Once armed, a run of keys 2 to 9 recorded within 10 frames pauses the game. If the window
	// passes first, arming and every recorded digit are cleared.
	if (cheatArmed == 1) {
	    cheatTimer++;
	    if (cheatTimer > 10) {
		cheatArmed=0;
		digit2Pressed = digit3Pressed = digit4Pressed = digit5Pressed = digit6Pressed = digit7Pressed = digit8Pressed = digit9Pressed = cheatTimer = 0;
	    }


	    if ((cheatTimer <= 10)
		&& digit2Pressed == 2 && digit3Pressed == 3 && digit4Pressed == 4
		&& digit5Pressed == 5 && digit6Pressed == 6 && digit7Pressed == 7
		&& digit8Pressed == 8 && digit9Pressed == 9) {

		paused = true; cheatTimer = 0; cheatArmed=0;
		digit2Pressed  = digit3Pressed  = digit4Pressed  = digit5Pressed = 0;
		digit6Pressed  = digit7Pressed  = digit8Pressed  = digit9Pressed = 0;
	    }
	}

	/*scroll screen under certain conditions*/
	switch (moveDir) {
	case 1:
	    // Scrolls the background 20 pixels whenever the cursor's screen x is at or below 20, or
	    // above 120. With the cursor on x 22 and bgPos -40, the screen x is -18, so bgPos goes to
	    // -20 and then 0, giving 22, where it stops. Placing a barrel sets direction 5, which
	    // never scrolls.
	    if (cellX[cursorCol][cursorRow]+bgPos <= 20) bgPos += 20;
	    else if (cellX[cursorCol][cursorRow]+bgPos > 120) bgPos -= 20;
	    break;
	case 2:
	    if (cellX[cursorCol][cursorRow]+bgPos <= 20) bgPos += 20;
	    else {
		if (cellX[cursorCol][cursorRow]+bgPos > 120) bgPos -= 20;
		else break;
	    }
	    break;
	case 3:
	    if (cellX[cursorCol][cursorRow]+bgPos <= 20) bgPos += 20;
	    else {
		if (cellX[cursorCol][cursorRow]+bgPos > 120) bgPos -= 20;
		else break;
	    }
	    break;
	case 4:
	    if (cellX[cursorCol][cursorRow]+bgPos <= 20) bgPos += 20;
	    else {
		if (cellX[cursorCol][cursorRow]+bgPos > 120) bgPos -= 20;
		else break;
	    }
	    break;
	case 5:
	    break;
	default:
	    break;
	}
      }
    }

    /**
     * Phase of the current step, 0 to 3, shared by the step drawing and the landing test.
     */
    private int phaseTimer;
    /**
     * Set by the arrow keys and cleared on release; paint scrolls toward the cursor while it is
     * nonzero.
     */
    private int moveDir;

    /**
     * Digit keys only record the sequence used to pause; every other key goes through the
     * game-action mapping and then the pause and quit checks.
     */
    public final void keyPressed(int keyCode) {

	switch (keyCode) {
	case Canvas.KEY_NUM2:
	    digit2Pressed = 2;
	    break;
	case Canvas.KEY_NUM3:
	    digit3Pressed = 3;
	    break;
	case Canvas.KEY_NUM4:
	    digit4Pressed = 4;
	    break;
	case Canvas.KEY_NUM5:
	    digit5Pressed = 5;
	    break;
	case Canvas.KEY_NUM6:
	    digit6Pressed = 6;
	    break;
	case Canvas.KEY_NUM7:
	    digit7Pressed = 7;
	    break;
	case Canvas.KEY_NUM8:
	    digit8Pressed = 8;
	    break;
	case Canvas.KEY_NUM9:
	    digit9Pressed = 9;
	    break;
	case Canvas.KEY_NUM0:
	    break;
	case Canvas.KEY_NUM1:
	    cheatArmed = 1;
	    break;
	default: { 
	
	    int gameAction = getGameAction(keyCode); 

	    switch (gameAction) {
	    case Canvas.LEFT:
		// Moves are accepted only while waiting for a barrel, after the intro scroll and while no
		// ending is running.
		if (mode == 0 && frameCount > 30 && gameState == 0) {
		    // Post-decrement tests the old value, so pressing LEFT at row 0 makes it -1 and the
		    // clamp restores 0. The other directions clamp the same way at 0, 9 and 5.
		    moveDir = 4; if (cursorRow-- <= 0) cursorRow = 0;
		} 
		break;
	    case Canvas.UP:
		if (mode == 0 && frameCount > 30 && gameState == 0) {
		    moveDir = 1; if (cursorCol-- <= 0) cursorCol = 0;
		} 
		break;
	    case Canvas.DOWN:
		if (mode == 0 && frameCount > 30 && gameState == 0) {
		    moveDir = 2; if (cursorCol++ >= 9) cursorCol = 9;
		} 
		break;
	    case Canvas.RIGHT:
		if (mode == 0 && frameCount > 30 && gameState == 0) {
		    if (cursorRow++ >= 5) cursorRow = 5; moveDir = 3;
		}
		break;
	    case Canvas.FIRE: 
		if (mode == 0 && frameCount > 30 && gameState == 0) {
		    moveDir = 5;
		    // A barrel goes only on an empty cell, and only then does planning start. Fire on a
		    // barrel, target or walker does nothing.
		    if (cellState[cursorCol][cursorRow] == 0) {
			cellState[cursorCol][cursorRow] = 3;
			mode = 1;
		    }
		}
		break;
	    default:
		break;
	    }
	
	    // Checked by raw key code after the game action, so pause and quit work in any mode or
	    // game state.
	    switch (keyCode) {
	    case Canvas.KEY_POUND:
	    case -7:
		paused = !paused;
		break;
	    case Canvas.KEY_STAR:
	    case -6:
		quitRequested = true;
		GameCanvas.screen = 4;
		midlet.thread = new HighScoreThread(midlet, 4);
		midlet.thread.start();
		midlet.session.state = 2;
		midlet.display.setCurrent(midlet.canvas);
		break;
	    default:
		break;
	    }

	    break; 
	}
	}
    }

    /**
     * Releasing a direction clears moveDir so scrolling stops.
     */
    public final void keyReleased(int keyCode) {
	int gameAction = getGameAction(keyCode);
	switch (gameAction) {
	case Canvas.LEFT:
	case Canvas.UP:
	case Canvas.DOWN:
	case Canvas.RIGHT:
	case Canvas.KEY_NUM2:
	case Canvas.KEY_NUM4:
	case Canvas.KEY_NUM6:
	case Canvas.KEY_NUM8:
	    moveDir = 0;
	    break;
	default:
	    break;
	}
    }

    /*checks that a cell differs from the given cell and lies more than 3 steps away from it*/
    private static boolean isFarEnough(Cell target, Cell start) {

	// A target on the start cell is always rejected.
	if (target.sameAs(start)) return false;

	int horzDist, vertDist;
	if ((horzDist = target.col - start.col) < 0) horzDist = -horzDist;
	if ((vertDist = target.row - start.row) < 0) vertDist = -vertDist;

	// Needs a Manhattan distance over 3. From start (2,1), target (4,3) gives 2+2 = 4 and passes,
	// while (3,2) gives 2 and fails.
	if (horzDist + vertDist > 3) return true;
	else return false;
    }

    /*returns random cell*/
    private Cell randomSpot() {
	// Columns fall in 0..9 and rows in 0..5 because Math.abs is applied after the remainder.
	Cell temp = new Cell(this);
	temp.col = Math.abs(random.nextInt() % 10);
	temp.row = Math.abs(random.nextInt() % 6);
	return temp;
    }
}
