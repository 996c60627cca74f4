package com.renrolia.offroad;

import javax.microedition.lcdui.Graphics;

import unnamed.FixedPointSqrt;
import unnamed.PathFinder;
import unnamed.RandomUtil;
import unnamed.TextRenderer;

public final class Car {
	private static int[] speedStep = { 0, 100, 24 }; // speed change per frame; index 1 is used.
	private static short decelRate = 128; // speed lost on each steering step.
	
	// Crash related.
	private static int fastSpeed = 8000;
	private static int mediumSpeed = 4000;
	private static int zoomFactor = 20; // higher values increase the crash initial velocity.

	// Geometry.
	private static byte halfWidth = 10;
	private static byte bodyLength = 20;

	// Speed limit for each car.
	public static int[] topSpeeds = { 2304 << 2, 2560 << 2, 2176 << 2 };

	// Attributes.
	private static int cameraBandNear; // distance above the center used for cameraMinY.
	private static int cameraBandFar; // distance below the center used for cameraMaxY.
	private static GameScreens track;
	public static int started = 0; // Race started.
	private static long lastCollisionTime = 0; // last time car collided with an object.
	private static int worldX = 0; // world X coordinate of the center of the car.
	public static int worldY = 0; // world Y coordinate of the center of the car.
	private static int heading = 0;
	public static int speed = 0; // speed of car.
	private static int driftCount = 0; // counts steering steps.
	private static int dirX = 0, dirY = 0;
	private static int moveX = 0, moveY = 0; // movement speed and direction of car.
	private static int cosHeading = 0, sinHeading = 0; // cosine and sine of car heading.
	private static int normX = 0, normY = 0; // normalized movement direction.
	private static int headingWeight = 0; // weight of the heading direction.
	private static int slideWeight = 0; // weight of the previous movement direction.
	private static int accel = 0; // increase of headingWeight per frame.
	private static int slideDecay = 0; // decrease of slideWeight per frame.
	private static boolean turningLeft = false, turningRight = false; // true if user is turning.
	public static boolean coasting;
	private static byte crashState = 0; // >0 after hitting a crash object.
	private static boolean respawning = false;
	private static boolean respawnPending = false;
	private static boolean soundMuted = false;
	private static boolean headingWeightRising; // true while headingWeight is still rising.

	private static int state = 0; // car state: 0 bounce back, 1 and 2 spin, 3 crash, 4 normal.
	private static int stateEndFrame = 0;
	private static int lastSegment = 0; // pathfinding last visited segment.
	private PathFinder pathFinder = null; // path finder.
	private static int savedHeading = 0; // heading when last on a track segment.
	private static int respawnTime = 0;
	private static int blinkFrame = 0;
	private static boolean hitRearRight = false;
	private static boolean hitFrontLeft = false;
	private static boolean hitRearLeft = false;
	private static boolean hitFrontRight = false;
	private static boolean hitCenter = false; // car hit something with it's center.
	private static boolean hitLeftEdge = false; // car hit something with it's left edge.
	private static boolean hitRightEdge = false; // car hit something with it's right edge.
	private static boolean hitFinish = false, offTrack = false;
	private static short cellType;
	private static int cellIndex;

	// Track checkpoint;
	public static boolean finished = false; // true when player completed the race.
	public static short nextCheckpoint = 4; // index of the next checkpoint in the wallSegments array.
	private static short checkpointAlert; // when set to >0, a checkpoint was passed.
	private static int curLap = 0;
	private static short finishAlert;

	// Vehicle corner relative to center.
	private static int rearLeftRelX2, rearLeftRelY2;
	private static int rearRightRelX2, rearRightRelY2;
	private static int frontLeftRelX2, frontLeftRelY2;
	private static int frontRightRelX2, frontRightRelY2;

	// Vehicle's corners relative to map.
	private static int rearLeftX, rearLeftY;
	private static int rearRightX, rearRightY;
	private static int frontLeftX, frontLeftY;
	private static int frontRightX, frontRightY;
	private static int centerX, centerY;
	private static int leftEdgeX, leftEdgeY;
	private static int rightEdgeX, rightEdgeY;

	// Vehicle events.
	private static int[] eventTypes;
	private static int[] eventPositions;
	private static long[] eventTimes;
	private static int eventHead;
	private static int[] sfxTimes;
	private static long[] sfxTimes2;

	// Vehicle mud/oil.
	private static int[] wheelsX; // left wheel recent positions.
	private static int[] wheelsY; // right wheel recent positions.
	private static int left = -1;
	private static int right = -1;

	// Vehicle fuel.
	public static int fuel; // fuel left in the car.

	// Vehicle damage counters.
	private static int damageA;
	private static int damageB;
	private static int damageC;
	private static int[] damageLimits = { 120, 100, 140 }; // damage limit for each car.

	// Damage past the car's limit: the race is lost.
	public static boolean wrecked;

	// Vehicle camera.
	private static short lookAheadX;
	private static short lookAheadY;
	public static int timeValue;
	public static int spriteSet;
	private static int steerTick; // steering step counter.
	private static int cameraMinY; // when the center goes above it, wrongWay is cleared.
	private static int cameraMaxY; // when the center goes below it, wrongWay is set.
	public static boolean wrongWay = false; // true after the car moved down past cameraMaxY.
	private static int launchX;
	private static int launchY;
	private int dx;
	private int dy;
	private long inertiaX;
	private long inertiaY;

	// Constructor.
	public Car(int xPos, int yPos, int hdgAngle, GameScreens trackRenderer, boolean shadow) {
		// Initialize vars.
		started = 0;
		lastCollisionTime = 0;
		worldX = 0;
		worldY = 0;
		heading = 0;
		speed = 0;
		driftCount = 0;
		dirX = 0;
		dirY = 0;
		moveX = 0;
		moveY = 0;
		cosHeading = 0;
		sinHeading = 0;
		normX = 0;
		normY = 0;
		headingWeight = 0;
		slideWeight = 0;
		accel = 0;
		slideDecay = 0;
		turningLeft = false;
		turningRight = false;
		coasting = true;
		crashState = 0;
		respawning = false;
		respawnPending = false;
		soundMuted = false;
		headingWeightRising = true;
		state = 0;
		stateEndFrame = 0;
		lastSegment = 0;
		pathFinder = null;
		savedHeading = 0;
		respawnTime = 0;
		blinkFrame = 0;
		damageA = 0;
		damageB = 0;
		damageC = 0;
		wrecked = false;
		fuel = 1200;
		coasting = true;
		speed = 0;
		moveX = 0;
		moveY = 0;
		speed = 0;
		dirX = 0;
		dirY = 0;
		slideWeight = 0;
		headingWeight = 0;
		turningLeft = false;
		turningRight = false;
		steerTick = 0;
		respawning = false;
		state = 4;
		crashState = 0;
		cosHeading = 0;
		sinHeading = 0;
		launchX = 0;
		launchY = 0;
		normX = 0;
		normY = 0;
		clearHits();

		// Update world position.
		worldX = xPos << 10;
		worldY = yPos << 10;
		updateViewport(worldX, worldY);

		// Initialize attributes.
		heading = 0;
		track = trackRenderer;
		started = 0; // race not started yet.
		finished = false;
		state = 4;
		accel = 12;
		slideDecay = 12;

		// Event sounds.
		soundMuted = false;
		eventPositions = new int[30];
		eventTimes = new long[15];
		eventTypes = new int[15];
		sfxTimes = new int[10];
		sfxTimes2 = new long[10];
		wheelsX = new int[80];
		wheelsY = new int[80];

		// Init stuff.
		for (int i = 0; i < 15; i++) {
			eventTimes[i] = -1;
			eventTypes[i] = 0;
		}
		for (int i = 0; i < 10; i++) {
			sfxTimes[i] = 0;
			sfxTimes2[i] = -1;
		}
		eventHead = 0;

		// Compute corners.
		computeRelativeCorners();
		computeScreenCorners();

		fuel = 1200;

		// Other.
		wrecked = false;
		moveX = 0;
		moveY = 0;

		// Camera region values.
		cameraBandNear = bodyLength << 1;
		cameraBandFar = bodyLength * 10;
		updateCameraLimits();

		// Initialize pathfinder.
		pathFinder = new PathFinder(10, 1);
	}

	/**
	 * Both limits are rebuilt around the current centerY, so computeScreenCorners must run first.
	 */
	private static void updateCameraLimits() {
		cameraMinY = centerY - cameraBandNear;
		cameraMaxY = centerY + cameraBandFar;
		wrongWay = false;
	}

	/**
	 * Turns a position with 10 fractional bits into the top-left corner of a 240 by 400 view
	 * centred on it. worldX 307200 (300 pixels) gives cameraX 180.
	 */
	private static void updateViewport(int x, int y) {
		int cx = x >> 10;
		int cy = y >> 10;
		GameScreens.cameraX = (short) (cx - 120);
		GameScreens.cameraY = (short) (cy - 200);
	}

	/**
	 * Each press restarts both blend weights from the tables at Game.weather. The decay and rise
	 * in update then run again from there.
	 */
	public static void startTurningRight() {
		headingWeight = Game.headingWeights[Game.weather];
		slideWeight = Game.slideWeights[Game.weather];
		turningRight = true;
	}

	public static void startTurningLeft() {
		headingWeight = Game.headingWeights[Game.weather];
		slideWeight = Game.slideWeights[Game.weather];
		turningLeft = true;
	}

	/**
	 * Resetting steerTick makes the next press turn on its first update.
	 */
	public static void stopTurning() {
		turningLeft = false;
		turningRight = false;
		steerTick = 0;
	}

	// Update position and state.
	public final void update() {
		// If it's respawning, check if it can stop blinking.
		if (respawning) {
			followCamera();

			if (respawning && respawnTime < Game.frame) {
				respawning = false;
			}

			moveX = moveY = 0;
		} else if (!hitRearRight && !hitFrontLeft && !hitFrontRight && !hitRearLeft && !hitCenter && !hitLeftEdge && !hitRightEdge) {
			// Did not hit anything, update position.
			if (state == 4 && crashState == 0) {
				// Respawn after being off the track for a while.
				if (respawnPending && respawnTime < Game.frame) {
					respawnPending = false;
					respawn();
				}

				// Reset collision flags.
				clearHits();

				// Update car rect bounds.
				int index = GameScreens.firstObjIndex;
				computeScreenCorners();

				// Check map objects.
				while (index <= GameScreens.lastObjIndex && !hitRearRight && !hitRearLeft && !hitFrontLeft && !hitFrontRight && !hitCenter && !hitLeftEdge && !hitRightEdge) {
					// Cache object and data.
					cellType = GameScreens.objectData[index];
					cellIndex = index;

					// Check if it's a valid.
					if (isSolidCell(cellType)) {
						// Get map coordinates of current object.
						short coordX = GameScreens.objectData[index + GameScreens.xField];
						short coordY = GameScreens.objectData[index + GameScreens.yField];

						// Check if it's within the zone.
						if (coordY > GameScreens.cameraY - GameScreens.viewMargin
								&& coordY < GameScreens.cameraY + GameScreens.mapPixelHeight + GameScreens.viewMargin) {
							// Get object tile size.
							int width = GameScreens.getObjectWidth(GameScreens.objectData[index]);
							int height = GameScreens.getObjectExtent(GameScreens.objectData[index]);

							hitRearLeft = rectOverlaps(rearLeftX, rearLeftY, coordX, coordY, width, height);
							hitFrontLeft = rectOverlaps(frontLeftX, frontLeftY, coordX, coordY, width, height);
							hitRearRight = rectOverlaps(rearRightX, rearRightY, coordX, coordY, width, height);
							hitFrontRight = rectOverlaps(frontRightX, frontRightY, coordX, coordY, width, height);
							hitCenter = rectOverlaps(centerX, centerY, coordX, coordY, width, height);
							hitLeftEdge = rectOverlaps(leftEdgeX, leftEdgeY, coordX, coordY, width, height);
							hitRightEdge = rectOverlaps(rightEdgeX, rightEdgeY, coordX, coordY, width, height);
						}
					}

					index += GameScreens.stride;
				}

				// Check if a side of the car crosses the next checkpoint line.
				short cpX1 = GameScreens.wallSegments[nextCheckpoint];
				short cpY1 = GameScreens.wallSegments[nextCheckpoint + 1];
				short cpX2 = GameScreens.wallSegments[nextCheckpoint + 2];
				short cpY2 = GameScreens.wallSegments[nextCheckpoint + 3];
				boolean crossed;
				if (segmentsIntersect(rearLeftX << 10, rearLeftY << 10, frontLeftX << 10, frontLeftY << 10,
						cpX1 << 10, cpY1 << 10, cpX2 << 10, cpY2 << 10)) {
					addEvent(9, frontLeftX, frontLeftY, Game.frameTime);
					crossed = true;
				} else if (segmentsIntersect(rearRightX << 10, rearRightY << 10, frontRightX << 10, frontRightY << 10,
						cpX1 << 10, cpY1 << 10, cpX2 << 10, cpY2 << 10)) {
					addEvent(9, frontRightX, frontRightY, Game.frameTime);
					crossed = true;
				} else {
					crossed = false;
				}
				hitFinish = crossed;

				// checkpointAlert stays above zero for 60 paints after a crossing, so straddling
				// the line for several updates reports it once. paint counts it down while showing
				// the message.
				if (crossed && checkpointAlert <= 0) {
					Game.updatePlace(Game.frame, nextCheckpoint / 4);
					if (Game.playerPlace == 1) {
						GameScreens.setCheckpointColor(nextCheckpoint / 4, 0x00FF00);
					} else {
						GameScreens.setCheckpointColor(nextCheckpoint / 4, 0xFF0000);
					}

					// The line at length - 4 ends the race instead of advancing.
					if (nextCheckpoint == GameScreens.wallSegments.length - 4) {
						finished = true;
					} else {
						nextCheckpoint += 4;
						checkpointAlert = 60;
					}
				}

				// Find the track segments under each corner.
				int missing = 0;
				int[] segments = new int[4];
				segments[0] = findNearestSegment(rearLeftX, rearLeftY);
				segments[1] = findNearestSegment(rearRightX, rearRightY);
				segments[2] = findNearestSegment(frontRightX, frontRightY);
				segments[3] = findNearestSegment(frontLeftX, frontLeftY);
				// Any corner on the track saves the heading for respawn. A segment is appended to
				// the path only when it differs from the last one recorded, so resting on one
				// segment adds no repeats.
				for (int k = 0; k < segments.length; k++) {
					if (segments[k] != -1) {
						if (segments[k] != lastSegment) {
							lastSegment = segments[k];
							pathFinder.addSegment(lastSegment);
						}
						savedHeading = heading;
					}
				}

				// Check the edge lines of those segments.
				offTrack = false;
				for (int k = 0; k < segments.length; k++) {
					if (segments[k] != -1) {
						short type = GameScreens.tileIds[segments[k]];
						short segX = GameScreens.tileIds[segments[k] + GameScreens.xField];
						short segY = GameScreens.tileIds[segments[k] + GameScreens.yField];
						// Line lists are flat x, y pairs forming a polyline. Each step of 2 joins
						// one point to the next, and stopping at length - 2 keeps j + 3 in bounds.
						// A list of fewer than two points adds no edge, and scanning stops at the
						// first crossing.
						for (int j = 0; j < Game.obstacleData[type].length - 2 && !offTrack; j += 2) {
							offTrack = lineHitsRoad(segX + Game.obstacleData[type][j], segY + Game.obstacleData[type][j + 1],
									segX + Game.obstacleData[type][j + 2], segY + Game.obstacleData[type][j + 3]);
						}
						for (int j = 0; j < Game.checkpointData[type].length - 2 && !offTrack; j += 2) {
							offTrack = offTrack || lineHitsRoad(segX + Game.checkpointData[type][j], segY + Game.checkpointData[type][j + 1],
									segX + Game.checkpointData[type][j + 2], segY + Game.checkpointData[type][j + 3]);
						}
						for (int j = 0; j < Game.boostData[type].length - 2 && !offTrack; j += 2) {
							offTrack = offTrack || lineHitsRoad(segX + Game.boostData[type][j], segY + Game.boostData[type][j + 1],
									segX + Game.boostData[type][j + 2], segY + Game.boostData[type][j + 3]);
						}
					} else {
						missing++;
					}
				}

				// Schedule a respawn when no corner is on the track.
				if (missing == segments.length && !respawnPending) {
					respawnTime = Game.frame + 20;
					respawnPending = true;
				} else if (missing < segments.length) {
					respawnPending = false;
				}

				// Steering.
				if (turningLeft && speed > 0) {
					// steerTick cycles 0, 1, 2. While a turn is held, heading moves 15 degrees and
					// speed drops by decelRate (128) once every three updates. Heading stays a
					// multiple of 15 in 0..345 if it starts as one, and the angle table below
					// depends on that.
					if (steerTick == 0) {
						if ((heading -= 15) < 0) heading = 360 + heading;
						if ((speed -= decelRate) < 0) speed = 0;
						driftCount++;
					}
					if (++steerTick > 2) steerTick = 0;
				} else if (turningRight && speed > 0) {
					if (steerTick == 0) {
						heading = (heading + 15) % 360;
						if ((speed -= decelRate) < 0) speed = 0;
						driftCount++;
					} else {
						driftCount = 0;
					}
					if (++steerTick > 2) steerTick = 0;
				}

				cosHeading = FixedPointSqrt.cos(heading);
				sinHeading = FixedPointSqrt.sin(heading);

				int moveLen;
				// A zero length keeps the raw vector, so a stopped car blends with zeros.
				if ((moveLen = length(moveX, moveY)) > 0) {
					normX = (moveX << 10) / moveLen;
					normY = (moveY << 10) / moveLen;
				} else {
					normX = moveX;
					normY = moveY;
				}

				// Slow down when touching the track edges.
				if (offTrack) {
					cosHeading /= 2;
					sinHeading /= 2;
				}

				// Blend heading and previous movement direction.
				dirX = headingWeight * cosHeading + slideWeight * normX >> 10;
				dirY = headingWeight * sinHeading + slideWeight * normY >> 10;

				// slideWeight falls by 12 per update while above 300. headingWeight rises by 12
				// per update until it reaches 700; from 400 that takes 25 updates. headingWeightRising is
				// true only during this rise, and it gates the steering event below.
				if (slideWeight > 300) slideWeight -= slideDecay;
				if (headingWeight < 700) {
					headingWeight += accel;
					headingWeightRising = true;
				} else {
					headingWeightRising = false;
				}

				int dirLen;
				if ((dirLen = length(dirX, dirY)) > 0) {
					dirX = (dirX << 10) / dirLen;
					dirY = (dirY << 10) / dirLen;
				} else {
					dirX = dirLen;
					dirY = dirLen;
				}

				// Speed changes by speedStep[1] (100) per update. The caps are 9216, 10240 and
				// 8704 by car, so top speed is reached from rest in 88 to 103 updates.
				if (coasting) {
					if ((speed -= speedStep[1]) < 0) speed = 0;
				} else if ((speed += speedStep[1]) > topSpeeds[Game.selectedCar]) {
					speed = topSpeeds[Game.selectedCar];
				}

				// dir is 1024 per unit, so dirX 1024 at speed 9216 moves 9216.
				moveX = dirX * speed >> 10;
				moveY = dirY * speed >> 10;
			} else {
				// Check current vehicle state.
				if (state == 0) // colliding with some object head on.
				{
					moveX = launchX;
					moveY = launchY;
				} else if (state == 1) // impact to the left.
				{
					moveX = launchX / 2;
					moveY = launchY / 2;
					heading -= 25;
					if (heading < 0) heading += 360;

					addEvent(3, frontRightX + Game.randomInt(10),
							frontRightY + Game.randomInt(10), Game.frameTime);
				} else if (state == 2) // impact to the right.
				{
					moveX = launchX / 2;
					moveY = launchY / 2;
					heading = (heading + 25) % 360;
					addEvent(3, frontLeftX + Game.randomInt(10),
							frontLeftY + Game.randomInt(10), Game.frameTime);
				} else if (state == 3) // crash.
				{
					addEvent(3, rearLeftX + Game.randomInt(10),
							rearLeftY + Game.randomInt(10), Game.frameTime);
				} else if (crashState > 0) // just crashed.
				{
					// crashState is cleared only here, once 1000 has passed on the clock stored in
					// lastCollisionTime. Until then paint shows the collision frames.
					if (lastCollisionTime + 1000 <= Game.frameTime) // update only after 1 sec.
					{
						crashState = 0; // can hit again.
					}
				}

				// If time ran out, switch back to normal state.
				if (stateEndFrame < Game.frame) {
					if (state == 3) respawn();
					state = 4; // normal.
				}
			}
		} else {
			// If it hit something, adjust position and state.
			if (cellType >= 15 && cellType <= 20) {
				crashState = 1;
				lastCollisionTime = Game.frameTime;
			} else if (cellType == 45) // fuel box.
			{
				// Adding maxFuel before clamping always refills to 1200. Writing -1 over the type
				// removes the box, since isSolidCell rejects -1.
				int maxFuel = 1200;
				fuel += maxFuel;
				if (fuel > maxFuel) fuel = maxFuel;
				GameScreens.fuelLevel = fuel * 100 / maxFuel;
				GameScreens.objectData[cellIndex] = -1;
			} else {
				// Hit something, update position and state.
				if (hitRearRight && hitRearLeft) {
					if (started >= 0) {
						// Responses grade by speed. Above fastSpeed (8000) the car crash-spins for
						// 20 frames; above mediumSpeed (4000) it bounces sideways for 14;
						// otherwise it bounces straight back for 7. Each response also adds
						// damage.
						if (speed > fastSpeed) {
							crashSpin();
							addRandomDamage();
						} else if (speed > mediumSpeed) {
							bounceSide();
							addRandomDamage();
						} else {
							bounceBack();
							addRandomDamage();
						}
					}
				} else if (hitRearRight) {
					if (speed > fastSpeed) {
						crashSpin();
						addRandomDamage();
					} else if (speed > mediumSpeed) {
						bounceSide();
						addRandomDamage();
					} else {
						bounceBack();
						addRandomDamage();
					}
				} else if (hitRearLeft) {
					if (speed > fastSpeed) {
						crashSpin();
						addRandomDamage();
					} else if (speed > mediumSpeed) {
						bounceSide();
						addRandomDamage();
					} else {
						bounceBack();
						addRandomDamage();
					}
				} else if (hitFrontLeft && hitFrontRight) {
					// Front hits stop the car and launch it along the heading, scaled by
					// zoomFactor (20). Above 4000 it spins as state 1 or 2 for 14 frames;
					// otherwise it bounces as state 0 for 7.
					if (speed > mediumSpeed) {
						launchX = cosHeading * zoomFactor;
						launchY = sinHeading * zoomFactor;
						speed = 0;
						state = 1;
						stateEndFrame = Game.frame + 14;
						hitFrontLeft = false;
						hitFrontRight = false;
					} else {
						launchX = cosHeading * zoomFactor;
						launchY = sinHeading * zoomFactor;
						speed = 0;
						state = 0;
						stateEndFrame = Game.frame + 7;
					}
				} else if (hitFrontLeft) {
					if (speed > mediumSpeed) {
						launchX = cosHeading * zoomFactor;
						launchY = sinHeading * zoomFactor;
						speed = 0;
						state = 1;
						stateEndFrame = Game.frame + 14;
					} else {
						launchX = cosHeading * zoomFactor;
						launchY = sinHeading * zoomFactor;
						speed = 0;
						state = 0;
						stateEndFrame = Game.frame + 7;
					}
				} else if (hitFrontRight) {
					if (speed > mediumSpeed) {
						launchX = cosHeading * zoomFactor;
						launchY = sinHeading * zoomFactor;
						speed = 0;
						state = 2;
						stateEndFrame = Game.frame + 14;
					} else {
						launchX = cosHeading * zoomFactor;
						launchY = sinHeading * zoomFactor;
						speed = 0;
						state = 0;
						stateEndFrame = Game.frame + 7;
					}
				}
			}

			clearHits();
		}

		// Move car according to surface speed vector.
		dx = offsetX(-1 * moveX, -1 * moveY, 0);
		dy = offsetY(-1 * moveX, -1 * moveY, 0) << 1;

		// Redirect the movement along a fixed screen angle for the current heading.
		if (headingWeight > 250 && stateEndFrame < Game.frame) {
			// Compute angle of movement.
			int mag = length(dx, dy);

			int angle = 0;
			switch (heading) {
				case 0:
					angle = 26;
					break;
				case 15:
					angle = 40;
					break;
				case 30:
					angle = 62;
					break;
				case 45:
					angle = 90;
					break;
				case 60:
					angle = 119;
					break;
				case 75:
					angle = 140;
					break;
				case 90:
					angle = 154;
					break;
				case 105:
					angle = 164;
					break;
				case 120:
					angle = 173;
					break;
				case 135:
					angle = 180;
					break;
				case 150:
					angle = 188;
					break;
				case 165:
					angle = 196;
					break;
				case 180:
					angle = 206;
					break;
				case 195:
					angle = 220;
					break;
				case 210:
					angle = 241;
					break;
				case 225:
					angle = 270;
					break;
				case 240:
					angle = 298;
					break;
				case 255:
					angle = 319;
					break;
				case 270:
					angle = 334;
					break;
				case 285:
					angle = 344;
					break;
				case 300:
					angle = 352;
					break;
				case 315:
					angle = 0;
					break;
				case 330:
					angle = 7;
					break;
				case 345:
					angle = 15;
					break;
			}

			// Adjust car speed angle to match heading.
			dx = -(mag * FixedPointSqrt.cos(angle) >> 10);
			dy = -(mag * FixedPointSqrt.sin(angle) >> 10);
		}

		// Update car position.
		worldX += dx;
		worldY += dy;

		computeRelativeCorners();

		// centerY before the move, kept to tell which way the car went.
		int oldCenterY = centerY;
		computeScreenCorners();

		// Move the limit on the side the car is moving towards.
		int deltaY = oldCenterY - centerY;
		if (deltaY < 0) cameraMinY = centerY - cameraBandNear;
		else if (deltaY > 0) cameraMaxY = centerY + cameraBandFar;

		if (centerY < cameraMinY) wrongWay = false;
		else if (centerY > cameraMaxY) wrongWay = true;

		// Add a steering event.
		if (headingWeightRising && (turningLeft || turningRight) && started > 0) {
			addEvent(
					3,
					((frontRightX + frontLeftX) >> 1)
					+ Game.randomInt(15),
					((frontRightY + frontLeftY) >> 1) + Game.randomInt(15),
					Game.frameTime);
		}

		// Update camera.
		followCamera();
	}

	public static void enableCoasting() {
		coasting = true;
	}

	public static void disableCoasting() {
		coasting = false;
	}

	/**
	 * Tests the rectangle x1, y1 with width x2 and height y2 against nearby objects. Only
	 * hitRearLeft carries the result, and the scan stops at the first overlap.
	 */
	private void checkHitSegment(int x1, int y1, int x2, int y2) {
		// Reset collision flags.
		clearHits();

		// Update car rect bounds.
		int index = GameScreens.firstObjIndex;
		computeScreenCorners();

		// Check map objects.
		while (index <= GameScreens.lastObjIndex && !hitRearRight && !hitRearLeft && !hitFrontLeft && !hitFrontRight && !hitCenter && !hitLeftEdge && !hitRightEdge) {
			// Cache object and data.
			cellType = GameScreens.objectData[index];
			cellIndex = index;

			// Check if it's a valid.
			if (isSolidCell(cellType)) {
				// Get map coordinates of current object.
				short coordX = GameScreens.objectData[index
				                                 + GameScreens.xField];
				short coordY = GameScreens.objectData[index
				                                 + GameScreens.yField];

				// Check if it's within the zone.
				if (coordY > GameScreens.cameraY
						- GameScreens.viewMargin
						&& coordY < GameScreens.cameraY
						+ GameScreens.mapPixelHeight
						+ GameScreens.viewMargin) {
					hitRearLeft = GameScreens.rectsOverlap(x1, y1, x2, y2, coordX, coordY,
							GameScreens.getObjectWidth(GameScreens.objectData[index]),
							GameScreens.getObjectExtent(GameScreens.objectData[index]));
				}
			}

			index += GameScreens.stride;
		}
	}

	private static boolean isSolidCell(int cell) {
		return (cell != -1 && cell != 6 && cell != 26 && (cell < 21 || cell > 27) && cell < 46);
	}

	/**
	 * Edges are inclusive: a point exactly on the right or bottom edge overlaps.
	 */
	private static boolean rectOverlaps(int x, int y, int px, int py, int pw, int ph) {
		if (x >= px && y >= py && x <= px + pw && y <= py + ph) {
			return true;
		}

		return false;
	}

	/**
	 * Ring buffer of 15 events. Each slot's position takes two ints, hence eventHead << 1 into the
	 * 30-int array. Once full, the oldest slot is overwritten; nothing is recorded while
	 * soundMuted.
	 */
	private static void addEvent(int type, int x, int y, long time) {
		if (!soundMuted) {
			eventTypes[eventHead] = type;
			eventPositions[eventHead << 1] = x;
			eventPositions[(eventHead << 1) + 1] = y;
			eventTimes[eventHead] = time;

			// Advance position for next event.
			if (++eventHead >= 15) eventHead = 0;
		}
	}

	/**
	 * Tests the car's four sides, in pixels, against one edge line. The first side that crosses
	 * records an event at its midpoint or front corner and returns.
	 */
	private boolean lineHitsRoad(int x3, int y3, int x4, int y4) {
		// Check rear side.
		if (segmentsIntersect(
				rearLeftX << 10, rearLeftY << 10,
				rearRightX << 10, rearRightY << 10,
				x3 << 10, y3 << 10, x4 << 10, y4 << 10)) {
			addEvent(9, (rearLeftX + rearRightX) / 2, (rearLeftY + rearRightY) / 2, Game.frameTime);
			return true;
		}

		// Check left side.
		if (segmentsIntersect(
				rearLeftX << 10, rearLeftY << 10,
				frontLeftX << 10, frontLeftY << 10,
				x3 << 10, y3 << 10, x4 << 10, y4 << 10)) {
			addEvent(9, frontLeftX, frontLeftY, Game.frameTime);
			return true;
		}

		// Check right side.
		if (segmentsIntersect(
				rearRightX << 10, rearRightY << 10,
				frontRightX << 10, frontRightY << 10,
				x3 << 10, y3 << 10, x4 << 10, y4 << 10)) {
			addEvent(9, frontRightX, frontRightY, Game.frameTime);
			return true;
		}

		// Check front side.
		if (segmentsIntersect(
				frontLeftX << 10, frontLeftY << 10,
				frontRightX << 10, frontRightY << 10,
				x3 << 10, y3 << 10, x4 << 10, y4 << 10)) {
			addEvent(9, (frontLeftX + frontRightX) / 2, (frontLeftY + frontRightY) / 2, Game.frameTime);
			return true;
		}

		return false;
	}

	private static void clearHits() {
		hitRearRight = false;
		hitRearLeft = false;
		hitFrontLeft = false;
		hitFrontRight = false;
		hitCenter = false;
		hitLeftEdge = false;
		hitRightEdge = false;
	}

	/**
	 * The bounces reverse the last move vector and stop the car.
	 */
	private static void bounceBack() {
		Game.bounceCount++;
		launchX = -moveX;
		launchY = -moveY;
		speed = 0;
		state = 0;
		stateEndFrame = Game.frame + 7;
	}

	private static void bounceSide() {
		Game.bounceCount++;
		launchX = -moveX;
		launchY = -moveY;
		speed = 0;
		state = 2;
		stateEndFrame = Game.frame + 14;
	}

	/**
	 * The spin keeps the move vector and speed, so the car slides on through state 3.
	 */
	private static void crashSpin() {
		Game.spinCount++;
		launchX = moveX;
		launchY = moveY;
		state = 3;
		lastCollisionTime = Game.frameTime;
		stateEndFrame = Game.frame + 20;
	}

	/**
	 * When worldY exceeds trackMinY, the car goes to the midpoint of the start line with its start
	 * angle. Otherwise it walks the recorded path from the first segment until a segment centre is
	 * free of objects, then takes savedHeading. Camera limits are reset after the move so they use
	 * the new centerY.
	 */
	public final void respawn() {
		respawning = true;
		state = 4;
		respawnTime = Game.frame + 15;
		speed = 0;
		started = 1;

		if (worldY > GameScreens.getTrackMinY() << 10) {
			int centerX = (GameScreens.wallSegments[0] + GameScreens.wallSegments[2]) / 2;
			int centerY = (GameScreens.wallSegments[1] + GameScreens.wallSegments[3]) / 2;
			short startAngle = GameScreens.trackStartAngles[Game.trackIndex];

			worldX = centerX << 10;
			worldY = centerY << 10;
			heading = startAngle;
			computeScreenCorners();
		} else {
			// Initiate path finding.
			int index = 0;
			boolean hit = true;
			// Repeats until a tested spot has no overlap; index rises by one for each blocked
			// spot.
			while (hit) {
				System.out.println("index: " + index);
				int ptsegment = pathFinder.getSegment(index);
				short segmentType = GameScreens.tileIds[ptsegment];

				// Place the car at the center of the segment.
				worldX = (GameScreens.tileIds[(ptsegment + GameScreens.xField)] + GameScreens.tileWidths[segmentType] / 2) << 10;
				worldY = (GameScreens.tileIds[(ptsegment + GameScreens.yField)] + GameScreens.tileHeights[segmentType] / 2) << 10;
				computeScreenCorners();

				// Check if it's hit anything while on the new coordinates.
				int[] curRect = { 0, 0, 0, 0 };
				// The probe box spans 4 * halfWidth + 1 = 41 pixels across, around the segment
				// centre; a centre X of 100 gives x 80 and width 41.
				curRect[0] = ((worldX) >> 10) - (halfWidth << 1);
				curRect[1] = ((worldY) >> 10) - (halfWidth << 1);
				curRect[2] = ((worldX) >> 10) + (halfWidth << 1);
				curRect[2] = curRect[2] - curRect[0] + 1;
				curRect[3] = ((worldY) >> 10) + (halfWidth << 1);
				curRect[3] = curRect[3] - curRect[1] + 1;
				checkHitSegment(curRect[0], curRect[1], curRect[2], curRect[3]);

				// If it hit something, try the next path.
				hit = (hitRearRight || hitRearLeft || hitFrontLeft || hitFrontRight || hitCenter || hitLeftEdge || hitRightEdge);

				if (hit) index++;
			}
			heading = savedHeading;
		}

		updateCameraLimits();
		updateViewport(worldX, worldY);

		// A jump can cross many tiles, more than followCamera's one-tile scroll handles, so the
		// map buffer is redrawn.
		GameScreens.updateMapView();
		GameScreens.updateObjectRange();
	}

	/**
	 * Returns the start of the tileIds record whose tile rectangle contains the point, or -1.
	 * Only records between the indexes found for the point minus and plus twice the scroll range,
	 * on the scroll axis, are tested. A negative start is clamped to 0.
	 */
	private static int findNearestSegment(int x, int y) {
		boolean contains = false;
		int index = 0;
		if (GameScreens.scrollMode == 1) {
			// Find start/off locations.
			int start = Game.findIndex(GameScreens.tileIds, GameScreens.xField, GameScreens.stride, x - (GameScreens.viewRangeX << 1));
			int off = Game.findIndex(GameScreens.tileIds, GameScreens.xField, GameScreens.stride, x + (GameScreens.viewRangeX << 1));
			if (start < 0) start = 0;
			index = start;

			// Check for retangle containment.
			while (index <= off && !contains) {
				contains = Game.isPointInRect(x, y, 
						GameScreens.tileIds[index + GameScreens.xField], 
						GameScreens.tileIds[index + GameScreens.yField],
						GameScreens.tileWidths[GameScreens.tileIds[index]], 
						GameScreens.tileHeights[GameScreens.tileIds[index]]);

				if (!contains) index += GameScreens.stride;
			}

			if (!contains) index = -1;
		} else {
			// Find start/off locations.
			int start = Game.findIndex(GameScreens.tileIds, GameScreens.yField, GameScreens.stride, y - (GameScreens.viewRangeY << 1));
			int off = Game.findIndex(GameScreens.tileIds, GameScreens.yField, GameScreens.stride, y + (GameScreens.viewRangeY << 1));
			if (start < 0) start = 0;
			index = start;

			// Check for retangle containment.
			while (index <= off && !contains) {
				contains = Game.isPointInRect(x, y, 
						GameScreens.tileIds[index + GameScreens.xField],
						GameScreens.tileIds[index + GameScreens.yField], 
						GameScreens.tileWidths[GameScreens.tileIds[index]], 
						GameScreens.tileHeights[GameScreens.tileIds[index]]);

				if (!contains) index += GameScreens.stride;
			}

			if (!contains) index = -1;
		}

		return index;
	}

	/**
	 * The camera offset moves toward a look-ahead point by at most maxCameraStep pixels per call.
	 * Outside state 4 the target is 0, so the view recentres on the car. A step of 30 with
	 * maxCameraStep 10 gives dampFactor 10240 / 30 = 341 and a move of 30 * 341 >> 10 = 9.
	 */
	private void followCamera() {
		int x1 = (int) inertiaX;
		int y1 = (int) inertiaY;
		int x2 = worldX >> 10;
		int y2 = worldY >> 10;

		// Look ahead in the heading direction while driving normally.
		if (state == 4) {
			lookAheadX = (short) (FixedPointSqrt.cos(heading - 135) * GameScreens.lookAheadDistance >> 10);
			lookAheadY = (short) (FixedPointSqrt.sin(heading - 135) * GameScreens.lookAheadDistance >> 10);
		} else {
			lookAheadX = 0;
			lookAheadY = 0;
		}

		int stepX = lookAheadX - x1;
		int stepY = lookAheadY - y1;

		// Movement vector size.
		int vecLen = length(stepX << 10, stepY << 10) >> 10;

		// Limit the camera step to maxCameraStep.
		if (vecLen > GameScreens.maxCameraStep) {
			int dampFactor = (GameScreens.maxCameraStep << 10) / vecLen;

			inertiaX = x1 + ((stepX * dampFactor) >> 10);
			inertiaY = y1 + ((stepY * dampFactor) >> 10);
		}
		// If not, advance camera inertia to target position.
		else {
			inertiaX = lookAheadX;
			inertiaY = lookAheadY;
		}

		// Update the scroll position.
		GameScreens.cameraX = (short) (x2 - 120 + inertiaX);
		GameScreens.cameraY = (short) (y2 - 200 + inertiaY);

		GameScreens.offsetX = (short) (GameScreens.cameraX - GameScreens.baseX);
		GameScreens.offsetY = (short) (GameScreens.cameraY - GameScreens.baseY);

		// Check map navigation.
		// Going up.
		if (GameScreens.offsetY < 0) {
			GameScreens.scrollMapUp();

			GameScreens.baseY -= GameScreens.tileSize;
			GameScreens.offsetY = (short) (GameScreens.cameraY - GameScreens.baseY);
		} // Going down. 
		else if (GameScreens.offsetY >= GameScreens.tileSize) {
			GameScreens.scrollMapDown();

			GameScreens.baseY += GameScreens.tileSize;
			GameScreens.offsetY = (short) (GameScreens.cameraY - GameScreens.baseY);
		}

		// Going left.
		if (GameScreens.offsetX < 0) {
			GameScreens.scrollMapLeft();

			GameScreens.baseX -= GameScreens.tileSize;
			GameScreens.offsetX = (short) (GameScreens.cameraX - GameScreens.baseX);
		} // Going right. 
		else if (GameScreens.offsetX >= GameScreens.tileSize) {
			GameScreens.scrollMapRight();

			GameScreens.baseX += GameScreens.tileSize;
			GameScreens.offsetX = (short) (GameScreens.cameraX - GameScreens.baseX);
		}
	}

	/**
	 * Inputs are pixel coordinates shifted left by 10, so 1024 is one pixel, and a segment counts
	 * as vertical when its ends differ by less than that in X. The slope shifts run in int, so a Y
	 * difference must stay below 2048 pixels to keep the shifted value in range.
	 */
	private static boolean segmentsIntersect(int x1, int y1, int x2, int y2, int x3, int y3, int x4, int y4) {
		// If both segments are vertical lines, check them individually.
		if (Math.abs(x2 - x1) < 1024 && Math.abs(x4 - x3) < 1024) {
			if (Math.abs(x4 - x1) < 1024) {
				// Check if the bounding boxes overlap.
				int minX1 = Math.min(x1, x2);
				int minY1 = Math.min(y1, y2);
				int width1 = Math.max(x1, x2) - minX1;
				int height1 = Math.max(y1, y2) - minY1;
				int minX2 = Math.min(x3, x4);
				int minY2 = Math.min(y3, y4);
				return GameScreens.rectsOverlap(minX1, minY1, width1, height1, minX2, minY2,
						Math.max(x3, x4) - minX2, Math.max(y3, y4) - minY2);
			} else {
				return false; // parallel.
			}
		} // First segment is vertical: compute Y of the second one at its X.
		else if (Math.abs(x2 - x1) < 1024) {
			// The divisor is at least 1024 here, because only the first segment took the vertical
			// branch.
			long m2 = ((y4 - y3) << 10) / (x4 - x3);
			long yi = m2 * ((long)x1 - x3);
			yi >>= 10;
			yi += y3;

			if (Math.min(x1, x2) <= x1 && x1 <= Math.max(x1, x2) &&
				Math.min(y1, y2) <= yi && yi <= Math.max(y1, y2) &&
				Math.min(x3, x4) <= x1 && x1 <= Math.max(x3, x4) && 
				Math.min(y3, y4) <= yi && yi <= Math.max(y3, y4)) { 
				return true;
			}

			return false;
		}
		// Second segment is vertical: compute Y of the first one at its X.
		else if (Math.abs(x4 - x3) < 1024) {
			// The divisor is at least 1024 here, because only the second segment took the vertical
			// branch.
			long m1 = ((y2 - y1) << 10) / (x2 - x1);
			long yi = m1 * ((long)x3 - x1);
			yi >>= 10;
			yi += y1;

			if (Math.min(x1, x2) <= x3 && x3 <= Math.max(x1, x2) &&
				Math.min(y1, y2) <= yi && yi <= Math.max(y1, y2) &&
				Math.min(x3, x4) <= x3 && x3 <= Math.max(x3, x4) && 
				Math.min(y3, y4) <= yi && yi <= Math.max(y3, y4)) { 
				return true;
			}

			return false;
		} else {
			// Compute slope.
			long m1 = ((y2 - y1) << 10) / (x2 - x1);
			long m2 = ((y4 - y3) << 10) / (x4 - x3);

			// Check if parallel.
			if (m1 == m2) {
				// Check if same line.
				int m3 = (y3 - y1);
				int m4 = (x3 - x1);
				if (m3 == (m1 * m4) >> 10) {
					// Check if the bounding boxes overlap.
					int minX1 = Math.min(x1, x2);
					int minY1 = Math.min(y1, y2);
					int width1 = Math.max(x1, x2) - minX1;
					int height1 = Math.max(y1, y2) - minY1;
					int minX2 = Math.min(x3, x4);
					int minY2 = Math.min(y3, y4);
					return GameScreens.rectsOverlap(minX1, minY1, width1, height1, minX2, minY2,
							Math.max(x3, x4) - minX2, Math.max(y3, y4) - minY2);
				} else {
					return false; // parallel.
				}
			} else {
				// Compute intersection of both lines.
				long v = (y3 - y1) + ((m1 * x1) >> 10) - ((m2 * x3) >> 10);
				// m1 - m2 is nonzero here, since equal slopes went to the parallel branch.
				long xi = (v << 10) / (m1 - m2);
				long yi = m1 * (xi - x1);
				yi >>= 10;
				yi += y1;

				// Check if the intersection lies on both segments.
				return (Math.min(x1, x2) <= xi && xi <= Math.max(x1, x2) &&
						Math.min(y1, y2) <= yi && yi <= Math.max(y1, y2) &&
						Math.min(x3, x4) <= xi && xi <= Math.max(x3, x4) && 
						Math.min(y3, y4) <= yi && yi <= Math.max(y3, y4));
			}
		}
	}

	/**
	 * A component under 32 contributes nothing, since its square shifted right by 10 is zero.
	 */
	private static int length(long x, long y) {
		return (int)FixedPointSqrt.fixedSqrt((x*x >> 10)+(y*y >> 10));
	}

	/**
	 * Front corners sit 15 pixels ahead (bodyLength - 5) and rear corners 20 behind, 10 to each
	 * side, all rotated by heading.
	 */
	private void computeRelativeCorners() {
		// Rotate the corner offsets by the heading.
		int dx = bodyLength-5;
		int dy = -halfWidth;
		frontLeftRelX2 = rotateX(dx, dy, heading, 0, 0);
		frontLeftRelY2 = rotateY(dx, dy, heading, 0, 0);
		dx = bodyLength-5;
		dy = halfWidth;
		frontRightRelX2 = rotateX(dx, dy, heading, 0, 0);
		frontRightRelY2 = rotateY(dx, dy, heading, 0, 0);
		dx = -bodyLength;
		dy = halfWidth;
		rearRightRelX2 = rotateX(dx, dy, heading, 0, 0);
		rearRightRelY2 = rotateY(dx, dy, heading, 0, 0);
		dx = -bodyLength;
		dy = -halfWidth;
		rearLeftRelX2 = rotateX(dx, dy, heading, 0, 0);
		rearLeftRelY2 = rotateY(dx, dy, heading, 0, 0);
	}

	public static void setHeading(int heading) {
		Car.heading = heading;
	}

	private static int rotateX(int x, int y, int hdgAngle, int dx, int dy) {
		return ((x * FixedPointSqrt.cos(hdgAngle) - y * FixedPointSqrt.sin(hdgAngle)) >> 10);
	}

	private static int rotateY(int x, int y, int hdgAngle, int dx, int dy) {
		return ((y * FixedPointSqrt.cos(hdgAngle) + x * FixedPointSqrt.sin(hdgAngle)) >> 10);
	}

	private void computeScreenCorners() {
		// Get corners coordinates.
		rearLeftX = offsetX(rearLeftRelX2, rearLeftRelY2, 0) + (worldX >> 10);
		rearLeftY = offsetY(rearLeftRelX2, rearLeftRelY2, 0) + (worldY >> 10);
		rearRightX = offsetX(rearRightRelX2, rearRightRelY2, 0) + (worldX >> 10);
		rearRightY = offsetY(rearRightRelX2, rearRightRelY2, 0) + (worldY >> 10);
		frontLeftX = offsetX(frontLeftRelX2, frontLeftRelY2, 0) + (worldX >> 10);
		frontLeftY = offsetY(frontLeftRelX2, frontLeftRelY2, 0) + (worldY >> 10);
		frontRightX = offsetX(frontRightRelX2, frontRightRelY2, 0) + (worldX >> 10);
		frontRightY = offsetY(frontRightRelX2, frontRightRelY2, 0) + (worldY >> 10);

		// Get center coordinates.
		centerX = worldX >> 10;
		centerY = worldY >> 10;
		// The edge points sit halfWidth left and right of the centre in screen X and ignore
		// heading.
		leftEdgeX = centerX - halfWidth;
		leftEdgeY = centerY;
		rightEdgeX = centerX + halfWidth;
		rightEdgeY = centerY;
	}

	private static int offsetX(int x, int y, int z) {
		// Compute coordinates.
		return (((x - y) * FixedPointSqrt.cos(26)) >> 10);
	}

	private static int offsetY(int x, int y, int z) {
		// Compute coordinates.
		return (((y + x) * FixedPointSqrt.sin(26)) >> 10);
	}

	public final void paint(Graphics g) // frame.
	{
		// Set graphics clip.
		g.setClip(0, 0, 240, 400);

		// Draw mud/oil.
		// Left wheel.
		if (left != -1) {
			if (left != 0) drawSkid(g, wrap(0, wheelsX), wrap(left - 4, wheelsX));
			if (left != 0) drawSkid(g, wrap(left, wheelsX), wrap(-4, wheelsX));
		}

		// Right wheel.
		if (right != -1) {
			if (right != 0) drawSkid(g, wrap(0, wheelsY), wrap(right - 4, wheelsX));
			if (right != 0) drawSkid(g, wrap(right, wheelsY), wrap(-4, wheelsX));
		}

		// Draw car.

		// Compute sprite rotation module and color.
		int rotFrame;
		g.setColor(0xFF);
		// Frames come 24 per turn of the car (360 / 15). Straight is 4 + heading / 15, a left turn
		// adds 24 and a right turn adds 48; heading 90 gives 10, 34 or 58. While respawning, the
		// car is hidden when blinkFrame is 0 to 5, six paints in every ten.
		if (state == 3) rotFrame = 76;
		else if (crashState > 0) {
			if (heading > 45 && heading < 135) rotFrame = 2;
			else if (heading < 45 || heading > 315) rotFrame = 83;
			else rotFrame = 0;
		} else if (turningLeft) {
			// Hidden on blink frames while respawning.
			if (respawning && (!respawning || blinkFrame <= 5)) rotFrame = -1;
			else rotFrame = 4 + 24 + (heading / 15);
		} else if (turningRight) {
			if (respawning && (!respawning || blinkFrame <= 5)) rotFrame = -1;
			else rotFrame = 28 + 24 + (heading / 15);
		} else {
			if (respawning && (!respawning || blinkFrame <= 5)) rotFrame = -1;
			else rotFrame = 4 + (heading / 15);
		}

		// Draw car sprite.
		if (rotFrame == 2 || rotFrame == 83) {
			GameScreens.lqaResources[spriteSet].paintAnimated(g, rotFrame, Game.frameTime - lastCollisionTime, (centerX - GameScreens.cameraX), (centerY - GameScreens.cameraY), false, 0);
		} else {
			// Not respawning, or respawning but will show sprite.
			if (rotFrame != -1) {
				GameScreens.lqaResources[spriteSet].paintAnimated(g, rotFrame, Game.frameTime, (centerX - GameScreens.cameraX), (centerY - GameScreens.cameraY), true, 0);
			}
		}

		// Blink when respawning.
		blinkFrame = (blinkFrame + 1) % 10;

		if (checkpointAlert > 0) {
			// Draw checkpoint message.
			TextRenderer.drawString(g, 1, Game.texts[68] + " " + GameScreens.formatTime(timeValue), 120, 106, 17, -1);
			TextRenderer.drawString(g, 1, Game.texts[48] + " " + Game.playerPlace, 120, 106 + GameScreens.lineHeight, 17, -1);

			checkpointAlert--;
		}

		if (finishAlert > 0) {
			// Draw flag.
			GameScreens.lqaResources[11].paintAnimated(g, GameScreens.checkpointSegments[0], Game.frameTime, 120, 106, true, 0);
			finishAlert--;
		}
	}

	/**
	 * -4 maps to the last four-int entry, e.g. 76 for 80 ints.
	 */
	private static int wrap(int number, int[] arr) {
		// Check for wrap.
		return (number == -4 ? arr.length - 4 : number);
	}

	/**
	 * Walks from endPos in steps of 4, wrapping at 80, up to curPos. Entries with X of 0 or less
	 * are skipped without breaking the line. Stored points are offset by the camera plus tileSize.
	 */
	private static void drawSkid(Graphics g, int endPos, int curPos) {
		// Draw mud/oil. Handle wrapping at data limit. Move indexes 4
		// positions each time because they are stored as [x1,y1,x2,y2].
		int leftX1 = wheelsX[endPos] - (GameScreens.cameraX + GameScreens.tileSize);
		int leftY1 = wheelsX[endPos + 1] - (GameScreens.cameraY + GameScreens.tileSize);
		int leftX2 = wheelsX[endPos + 2] - (GameScreens.cameraX + GameScreens.tileSize);
		int leftY2 = wheelsX[endPos + 3] - (GameScreens.cameraY + GameScreens.tileSize);

		// Draw segments.
		g.setColor(0);
		int pos = endPos + 4;
		for (int i = pos % 80; i != curPos; i = pos % 80) {
			if (wheelsX[i] > 0) {
				int leftXN1 = wheelsX[i] - (GameScreens.cameraX + GameScreens.tileSize);
				int leftYN1 = wheelsX[i + 1] - (GameScreens.cameraY + GameScreens.tileSize);
				int leftXN2 = wheelsX[i + 2] - (GameScreens.cameraX + GameScreens.tileSize);
				int leftYN2 = wheelsX[i + 3] - (GameScreens.cameraY + GameScreens.tileSize);
				g.drawLine(leftX1, leftY1, leftXN1, leftYN1);
				g.drawLine(leftX2, leftY2, leftXN2, leftYN2);
				leftX1 = leftXN1;
				leftY1 = leftYN1;
				leftX2 = leftXN2;
				leftY2 = leftYN2;
			}

			pos += 4;
		}
	}

	public static void consumeFuel(int amount) {
		--fuel;
		if (fuel < 0) {
			fuel = 0;
		}
		// fuelLevel is a percentage of 1200: fuel 600 gives 50.
		GameScreens.fuelLevel = fuel * 100 / (1200);
	}

	/**
	 * One of three counters gains nextInt(30, 60); damageA feeds damageLevelA and damageC feeds
	 * damageLevelC. Once the updated counter passes 120, 100 or 140 by car, the car is wrecked;
	 * it is not cleared here.
	 */
	private static void addRandomDamage() {
		int type = RandomUtil.nextInt(0, 2);
		int fixedValue = RandomUtil.nextInt(30, 60);

		int counter = 0;

		switch (type) {
			case 0:
				counter = (damageA += fixedValue);
				GameScreens.damageLevelA = classify(damageA);
				break;
			case 1:
				counter = (damageB += fixedValue);
				GameScreens.damageLevelB = classify(damageB);
				break;
			case 2:
				counter = (damageC += fixedValue);
				GameScreens.damageLevelC = classify(damageC);
				break;
		}

		// The car is wrecked once the counter passes the car's limit.
		if (counter > damageLimits[Game.selectedCar]) wrecked = true;
	}

	/**
	 * Under 33 gives 0, 33 to 66 gives 1, and 67 up gives 2; 45 gives 1.
	 */
	private static int classify(int counter) {
		return (counter < 33 ? 0 : (counter < 67 ? 1 : 2));
	}
}
