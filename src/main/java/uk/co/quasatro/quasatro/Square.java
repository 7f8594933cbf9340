package uk.co.quasatro.quasatro;

import android.view.View;

/**
 * A square is one tile of a planet, with up to four corner nodes and an occupant: either a weapon turret or an asteroid.
 */
public class Square extends MapObject
{
	private Hull hull;
	private int rotation;
	private Node topLeftNode;
	private Node topRightNode;
	private Node bottomRightNode;
	private Node bottomLeftNode;
	private Turret occupant;
	private String spriteName;
	private String state;
	private int health;
	private Square upNeighbour;
	private Square downNeighbour;
	private Square rightNeighbour;
	private Square leftNeighbour;
	private int aimIndex;
	private int variant;
	private boolean repairable = true;
	private int maxHealth;
	private int pulseStep;
	private int pulseCount;
	private boolean invulnerable = false;

	private int aimSteps[];
	private int aimTurns[];

	/**
	 * Constructs an asteroid square object. Contains the position of the square, as well as the occupant.
	 * 
	 * @param x
	 *            The x coordinate of the square
	 * @param y
	 *            The y coordinate of the square
	 * @param occupant
	 *            The occupant of the square (asteroid only)
	 * @param planet
	 *            The planet the square belongs to
	 * @param gameState
	 *            A reference to the current GameState
	 * @param maxHealth
	 *            The starting and maximum health; 0 makes the asteroid invulnerable
	 */
	public Square(int x, int y, AsteroidAbility occupant, Design planet, GameState gameState, int maxHealth)
	{
		this.x = x;
		this.y = y;
		this.occupant = occupant;
		// Health 0 means invulnerable. 999 is only a placeholder, since damage never lowers health
		// here.
		if(maxHealth == 0)
		{
			invulnerable = true;
			this.health = 999;
			this.maxHealth = 999;
			spriteName = "asteroidi";
		}
		else
		{
			this.health = maxHealth;
			this.maxHealth = maxHealth;
			// Picks one of three asteroid sprites from the position, so neighbouring asteroids
			// differ; for example (2,3) gives asteroid3.
			spriteName = "asteroid" + ((Math.abs(x) + Math.abs(y)) % 3 + 1);
		}
		this.rotation = 0;
		this.planet = planet;
		this.state = "idle";
		hull = gameState.getBlockType("full");
		aimIndex = -1;
		GameLog.info("Square", "Asteroid created at: (" + x + "," + y + ")");
	}

	/**
	 * Constructs a square object. Contains the position of the square, the node associated with the square, the occupant, and the
	 * Planet that owns the square. The Node is specified along with the slot it goes in to ensure that it becomes a face of the
	 * Square.
	 * 
	 * @param x
	 *            The x coordinate of the square
	 * @param y
	 *            The y coordinate of the square
	 * @param node
	 *            The node on the square
	 * @param slotName
	 *            The slot name that the node goes in to
	 * @param occupant
	 *            The occupant of the square (weapon turret only)
	 * @param planet
	 *            The planet the square belongs to
	 * @param gameState
	 *            A reference to the current GameState
	 */
	public Square(int x, int y, Node node, String slotName, Turret occupant, Design planet, GameState gameState)
	{
		this.x = x;
		this.y = y;
		this.occupant = occupant;
		this.health = planet.getMaxHealth();
		this.rotation = 0;
		this.planet = planet;
		this.spriteName = "idle";
		this.state = "idle";
		// Hull variant 1 to 4 from the position, used in the hull animation name.
		variant = (Math.abs(x) + Math.abs(y)) % 4 + 1;

		if(slotName.equals("topLeftNode"))
		{
			this.topLeftNode = node;
			hull = gameState.getBlockType("etl");
		}
		else if(slotName.equals("topRightNode"))
		{
			this.topRightNode = node;
			hull = gameState.getBlockType("etr");
		}
		else if(slotName.equals("bottomRightNode"))
		{
			this.bottomRightNode = node;
			hull = gameState.getBlockType("ebr");
		}
		else if(slotName.equals("bottomLeftNode"))
		{
			this.bottomLeftNode = node;
			hull = gameState.getBlockType("ebl");
		}
		aimIndex = -1;
		GameLog.info("Square", "Square created at: (" + x + "," + y + ")");
	}

	/**
	 * Sets one of the nodes associated with the square.
	 * 
	 * @param node
	 *            The node to put on the Square
	 * @param slotName
	 *            The slot name to put the node in. Affects which sprite is used.
	 * @param gameState
	 *            A reference to the current GameState
	 */
	public final void setNode(Node node, String slotName, GameState gameState)
	{
		if(slotName.equals("topLeftNode"))
		{
			this.topLeftNode = node;
		}
		else if(slotName.equals("topRightNode"))
		{
			this.topRightNode = node;
		}
		else if(slotName.equals("bottomRightNode"))
		{
			this.bottomRightNode = node;
		}
		else if(slotName.equals("bottomLeftNode"))
		{
			this.bottomLeftNode = node;
		}
		refreshSprite(gameState);
	}

	/**
	 * Calculates the nodeMask for the Square based on the nodes present and the specified slot, as it would be if the specified slot
	 * node was on the square.
	 * 
	 * @param slot
	 *            The slot to assume a node is occupying
	 * @return The nodemask calculated, as an integer
	 */
	public final int getNodeMask(String slot)
	{
		// Four-digit mask, with one decimal digit per slot in the order top left, top right,
		// bottom right, bottom left. The slot is compared by reference, so only the same string
		// instance or a literal counts. Example: top left and bottom right present gives 1010.
		return 1000 * ((topLeftNode == null && !(slot == "topLeftNode")) ? 0 : 1) + 100 * ((topRightNode == null && !(slot == "topRightNode")) ? 0 : 1) + 10 * ((bottomRightNode == null && !(slot == "bottomRightNode")) ? 0 : 1) + ((bottomLeftNode == null && !(slot == "bottomLeftNode")) ? 0 : 1);
	}

	/**
	 * Refreshes the hull sprite and tracking angles after the nodes of the square change.
	 * 
	 * @param gameState
	 *            A reference to the current GameState
	 */
	private void refreshSprite(GameState gameState)
	{
		Hull oldBlockType = hull;
		hull = gameState.blockTypeForMask(getNodeMask(null));
		// Power cores and empty squares do not aim, so their aim index is left alone.
		if(occupant.getClass() != PowerCoreWeapon.class && occupant.getClass() != NoWeapon.class)
		{
			// Keeps the same angle on the new hull; if that hull has no matching angle, it falls
			// back to the first one.
			aimIndex = hull.findAngleNumber(oldBlockType.angleAt(aimIndex, occupant, planet), occupant, planet);
			if(aimIndex == -1) aimIndex = 0;
		}
	}

	/**
	 * Removes a node from a slot on the Square. Checks if the Square should now be entirely removed.
	 * 
	 * @param nodeName
	 *            The slot name of the node
	 * @param gameState
	 *            A reference to the current GameState
	 */
	public final void removeNode(String nodeName, GameState gameState)
	{
		boolean allNodesGone;
		if(nodeName.equals("topLeftNode"))
		{
			this.topLeftNode = null;
		}
		else if(nodeName.equals("topRightNode"))
		{
			this.topRightNode = null;
		}
		else if(nodeName.equals("bottomRightNode"))
		{
			this.bottomRightNode = null;
		}
		else if(nodeName.equals("bottomLeftNode"))
		{
			this.bottomLeftNode = null;
		}
		// True only when all four slots are empty; the square is then deleted rather than given a
		// new sprite.
		allNodesGone = (!(topLeftNode == null) || !(topRightNode == null) || !(bottomRightNode == null) || !(bottomLeftNode == null)) ? false : true;
		if(allNodesGone)
		{
			gameState.deleteObject(this);
		}
		else if(((!(topLeftNode == null) && !topLeftNode.isDestroyed()) || (!(topRightNode == null) && !topRightNode.isDestroyed()) || (!(bottomRightNode == null) && !bottomRightNode.isDestroyed()) || (!(bottomLeftNode == null) && !bottomLeftNode
				.isDestroyed())))
		{
			refreshSprite(gameState);
		}
	}

	public final void draw(com.b.font.Scene canvas, int cellSize, float scaleFactor, int xOffset, int yOffset)
	{
		// Pixel centre of the cell, relative to the view offset.
		int drawX = (int) (cellSize * (x + 0.5) - xOffset);
		int drawY = (int) (cellSize * (y + 0.5) - yOffset);
		if(occupant.getClass() != AsteroidAbility.class)
		{
			if(!isBroken())
			{
				// The animation key joins the hull name, the planet's string form and the variant.
				SpriteSet spriteFrames = GameData.getAnimation(hull.getName() + planet + variant);
				spriteFrames.frameAtTime(rotation).draw(canvas, drawX, drawY, scaleFactor, scaleFactor, 0);
				if(isLowHealth())
				{
					GameData.getAnimation(hull.getName() + "overlay").frameAtTime(rotation).draw(canvas, drawX, drawY, scaleFactor, scaleFactor, 0);
					occupant.draw(canvas, drawX, drawY, spriteName, planet, rotation, hull.angleAt(aimIndex, occupant, planet), scaleFactor, true, this);
				}
				else
				{
					occupant.draw(canvas, drawX, drawY, spriteName, planet, rotation, hull.angleAt(aimIndex, occupant, planet), scaleFactor, false, this);
				}
			}
			else
			{
				SpriteSet spriteFrames = GameData.getAnimation(hull.getName() + "broken");
				spriteFrames.frameAtTime(rotation).draw(canvas, drawX, drawY, scaleFactor, scaleFactor, 0);
			}
		}
		else
		{
			if(!invulnerable && health < 200)
			{
				// A damaged asteroid shrinks linearly to half size at 0 health. Example: at health
				// 100 the scale is multiplied by 0.75.
				scaleFactor *= 1.0f - 0.5f * (200.0f - health) / 200.0f;
			}
			SpriteSet spriteFrames = GameData.getAnimation(spriteName);
			spriteFrames.frameAtTime(rotation).draw(canvas, drawX, drawY, scaleFactor * 1.3f, scaleFactor * 1.3f, 0);
		}
	}

	@Override
	public final void drawNode(com.b.font.Scene canvas, int cellSize, float scaleFactor, float xOffset, float yOffset, SpriteAnimator animator, String colour, boolean aiming, int aimCode, GameState gameState)
	{
		int drawX = (int) (cellSize * (x + 0.5) - xOffset);
		int drawY = (int) (cellSize * (y + 0.5) - yOffset);
		animator.drawSprite(canvas, drawX, drawY, "square" + colour, scaleFactor, 0);
		if(occupant.isTargeting())
		{
			int angle = getAimFrame();
			// The aim path has one or two segments; aimTurns must be at least as long as aimSteps.
			if(aimSteps != null)
			{
				int segmentCount = aimSteps.length;
				int[] segmentX = new int[segmentCount];
				int[] segmentY = new int[segmentCount];

				segmentX[0] = (int) (x + Math.round(MathUtil.sinDegrees(angle) * aimSteps[0]));
				segmentY[0] = (int) (y - Math.round(MathUtil.cosDegrees(angle) * aimSteps[0]));
				if(segmentCount == 2)
				{
					segmentX[1] = (int) (segmentX[0] + Math.round(MathUtil.sinDegrees(aimTurns[0] + angle) * aimSteps[1]));
					segmentY[1] = (int) (segmentY[0] - Math.round(MathUtil.cosDegrees(aimTurns[0] + angle) * aimSteps[1]));
				}

				int[] segmentXPix = new int[segmentCount];
				int[] segmentYPix = new int[segmentCount];
				int segmentAngle = angle;
				for(int i = 0; i < segmentCount; i++)
				{
					if(i == 1)
					{
						segmentAngle = segmentAngle + aimTurns[0];
					}
					segmentXPix[i] = (int) (cellSize * (segmentX[i] + 0.5) - xOffset);
					segmentYPix[i] = (int) (cellSize * (segmentY[i] + 0.5) - yOffset);
					String segmentSpriteName;
					switch(aimTurns[i])
					{
						case -90:
							segmentSpriteName = "turn left";
							break;
						case 0:
							segmentSpriteName = "turn straight";
							break;
						case 90:
							segmentSpriteName = "turn right";
							break;
						default:
							segmentSpriteName = "turn straight";
					}
					// While aiming, aimCode names the dragged piece, which is hidden: 2 hides
					// the first segment, 3 the second and 4 the crosshair.
					if(!(aiming) || (aimCode != 2 && i == 0) || (aimCode != 3 && i == 1))
					{
						animator.drawSprite(canvas, segmentXPix[i], segmentYPix[i], segmentSpriteName, 1.0f, segmentAngle);
					}
				}

				// The value from calcFiringRange is used as the range in cells. The steps already taken
				// are subtracted, so the end marker lies beyond the last segment.
				int range = occupant.calcFiringRange(planet.getModulesFor(occupant), getNodeUpgrades());
				segmentAngle = angle;
				for(int i = 0; i < segmentCount; i++)
				{
					range = range - aimSteps[i];
					segmentAngle = segmentAngle + aimTurns[i];
				}

				if(!(aiming) || aimCode != 4)
				{
					animator.drawSprite(canvas, (int) (segmentXPix[segmentCount - 1] + MathUtil.sinDegrees(segmentAngle) * 150.0), (int) (segmentYPix[segmentCount - 1] - MathUtil.cosDegrees(segmentAngle) * 150.0), "aimcrosshair", 1.0f, angle);
				}
				animator.drawSprite(canvas, (int) (segmentXPix[segmentCount - 1] + MathUtil.sinDegrees(segmentAngle) * range * cellSize), (int) (segmentYPix[segmentCount - 1] - MathUtil.cosDegrees(segmentAngle) * range * cellSize), "aimrangeend", 1.0f, segmentAngle);
			}
			else
			{
				// Scaled by |sin| + |cos|, so diagonal aims reach further. Example: 45 degrees
				// gives about 1.41 times the range.
				int range = (int) ((Math.abs(MathUtil.sinDegrees(angle)) + Math.abs(MathUtil.cosDegrees(angle))) * occupant.calcFiringRange(planet.getModulesFor(occupant), getNodeUpgrades()) * cellSize);
				animator.drawSprite(canvas, (int) (drawX + MathUtil.sinDegrees(angle) * range), (int) (drawY - range * MathUtil.cosDegrees(angle)), "aimrangeend", 1.0f, angle);
				if(!(aiming))
				{
					animator.drawSprite(canvas, (int) (drawX + MathUtil.sinDegrees(angle) * 150.0), (int) (drawY - MathUtil.cosDegrees(angle) * 150.0), "aimcrosshair", 1.0f, angle);
				}
			}
		}
		else if(occupant == gameState.getLaserModule())
		{
			// Rotates the indicator half a turn every 4 seconds.
			int angle = animator.getElapsed() * 180 / 4000;
			float firingRange = occupant.calcFiringRange(planet.getModulesFor(occupant), getNodeUpgrades());
			// The indicator size is proportional to the value, with 204 matching the base scale.
			animator.drawSprite(canvas, drawX, drawY, "laser indicator", firingRange / 204 * scaleFactor, angle);
		}
	}

	/**
	 * Tells the occupant of a square to update.
	 * 
	 * @param time
	 *            The time elapsed since the last tick, in milliseconds
	 */
	public final void tick(long time)
	{
		occupant.onUpdate(this, time);
	}

	/**
	 * Produces the effects of an incoming projectile hitting the square. These include damage, health deduction, credits and scoring
	 * when it is an asteroid.
	 * 
	 * @param projectile
	 *            The projectile that hit the square
	 * @param gameState
	 *            A reference to the current GameState
	 */
	public final void takeDamage(Projectile projectile, GameState gameState)
	{
		// A player's own projectiles only do damage while friendlyFire is set
		if(!(TileUtils.friendlyFire) && planet == projectile.getPlanet())
		{
			// Do nothing, projectile does no damage.
		}
		else
		{
			Square source = projectile.getSource();
			Turret weaponType = projectile.getWeaponType();
			Design enemyPlanet = projectile.getPlanet();
			int newDamage;
			// The occupant's stat is subtracted from the projectile damage, and the result is
			// never below 0.
			newDamage = Math.max(projectile.getDamage() - occupant.calcArmour(planet.getModulesFor(occupant), getNodeUpgrades(), planet.getColour(),planet==gameState.getLocalPlayer()), 0);
			if(!(invulnerable))
			{
				health = health - newDamage;
				enemyPlanet.addScore(newDamage);
			}
			else
			{
				// An invulnerable square loses no health, and the halved damage still drives the
				// credits and the marker.
				newDamage = newDamage / 2;
			}
			if(occupant.getClass() == AsteroidAbility.class)
			{
				// Credits for hitting an asteroid come from the firing square's node upgrades and
				// the shooter's modules.
				int newCredits = (int) (newDamage * Turret.calcMultiplier(enemyPlanet.getModulesFor(weaponType), source.getNodeUpgrades()));
				enemyPlanet.earnCredits(newCredits);
				gameState.addMarker(projectile.getX(), projectile.getY(), "+" + newCredits, "yellow");
				if(enemyPlanet == gameState.getLocalPlayer())
				{
					// The pitch rises and the volume falls as credits grow, capped once credits
					// reach 500.
					float volume = enemyPlanet.getCredits() / 1000.0f;
					if(volume > 0.5)
					{
						volume = 0.5f;
					}
					SoundManager.playSoundScaled(SoundManager.moneySound, 1.0f - volume, 1.0f + volume);
				}
			}
			else
			{
				gameState.addMarker(projectile.getX(), projectile.getY(), "-" + newDamage, "red");
			}
			if(health <= 0)
			{
				if(occupant.getClass() != AsteroidAbility.class)
				{
					GameLog.info("Square", "Square destroyed, checking connections of adjacent squares.");
					gameState.breakSquare(this);
				}
				else
				{
					// An invulnerable asteroid is never removed.
					if(!invulnerable)
					{
						GameLog.info("Square", "Asteroid destroyed at (" + x + "," + y + ")");
						gameState.deleteObject(this);
					}
				}
				gameState.notifyHudChanged();
			}
		}

		for(Design player : gameState.getPlayers())
		{
			if(player.hasPlan())
			{
				player.getPlan().onProjectileEvent(this, projectile, gameState.neutralPlayer);
			}
		}

	}

	/**
	 * Repairs the square. This gives a visual repair effect, and changes the state of the square if needed. The square must be
	 * repairable; unless the force flag is set it must also be broken.
	 * 
	 * @param amount
	 *            The amount to repair the square by, in points of health
	 * @param gameState
	 *            A reference to the current GameState
	 * @param force
	 *            A boolean for whether the action of repairing should be forced or not
	 */
	public final void repair(int amount, GameState gameState, boolean force)
	{
		if(repairable)
		{
			if(force || isBroken())
			{
				health += amount;
				int maxHealth = planet.getMaxHealth();
				// When the heal is clamped to the maximum, no marker is shown.
				if(health > maxHealth)
				{
					health = maxHealth;
				}
				else
				{
					gameState.addMarker((int) ((x + 0.5) * gameState.getCellSize()), (int) ((y + 0.5) * gameState.getCellSize()), "+" + amount, "green");
				}
				// A broken square becomes idle again only once health reaches the planet's repair
				// threshold.
				if(isBroken() && health >= planet.getRepairThreshold())
				{
					state = "idle";
				}
				gameState.markDirty();
			}
		}
	}

	/**
	 * Gets the sprite frame number required to represent the current aim direction.
	 * 
	 * @return The number of the sprite frame representing the current aim direction of this square
	 */
	public final int getFrame()
	{
		return hull.angleAt(aimIndex, occupant, planet);
	}

	@Override
	public final Design getPlanet()
	{
		return planet;
	}

	public final void disableRepair()
	{
		repairable = false;
	}

	public final int getRotation()
	{
		return rotation;
	}

	public final void setRotation(int rotation)
	{
		this.rotation = rotation;
	}

	public final boolean isBroken()
	{
		// Compared by reference, so the state must be set from the same string literal.
		return state == "broken";
	}

	public final void setHealth(int health)
	{
		this.health = health;
	}

	public final Hull getHull()
	{
		return hull;
	}

	public final void setUpNeighbour(Square square)
	{
		upNeighbour = square;
	}

	public final void setDownNeighbour(Square square)
	{
		downNeighbour = square;
	}

	public final void setRightNeighbour(Square square)
	{
		rightNeighbour = square;
	}

	public final void setLeftNeighbour(Square square)
	{
		leftNeighbour = square;
	}

	public final Square[] getNeighbours()
	{
		// Order is up, right, down, left.
		return new Square[] { upNeighbour, rightNeighbour, downNeighbour, leftNeighbour };
	}

	public final Square getUpNeighbour()
	{
		return upNeighbour;
	}

	public final Square getDownNeighbour()
	{
		return downNeighbour;
	}

	public final Square getRightNeighbour()
	{
		return rightNeighbour;
	}

	public final Square getLeftNeighbour()
	{
		return leftNeighbour;
	}

	public final Node getBottomRightNode()
	{
		return bottomRightNode;
	}

	public final Node getBottomLeftNode()
	{
		return bottomLeftNode;
	}

	public final Node getTopRightNode()
	{
		return topRightNode;
	}

	public final Node getTopLeftNode()
	{
		return topLeftNode;
	}

	/**
	 * Replaces the Turret occupying this square, resetting aim and rotation.
	 * 
	 * @param occupant
	 *            The new Turret occupying this square
	 */
	public final void replaceOccupant(Turret occupant)
	{
		this.occupant = occupant;
		aimIndex = 0;
		rotation = 0;
		occupant.onBuild(this);
	}

	public final void setSpriteName(String spriteName)
	{
		this.spriteName = spriteName;
	}

	public final String getSpriteName()
	{
		return spriteName;
	}

	public final void setState(String state)
	{
		this.state = state;
	}

	public final Turret getOccupant()
	{
		return occupant;
	}

	public final int getHealth()
	{
		return health;
	}

	/**
	 * Advances the aim to the next angle of the hull.
	 */
	public final void updateAim()
	{
		aimIndex = hull.nextAngle(aimIndex, occupant, planet);
	}

	/**
	 * Starts the selling process of the square, resets its rotation and plays a sound for the weapon type.
	 * 
	 * @param gameState
	 *            A reference to the current GameState
	 */
	public final void startSell(GameState gameState)
	{
		if(spriteName != "sell" && spriteName != "build")
		{
			int soundIndex = 0;
			spriteName = "sell";
			rotation = 0;

			if(occupant.getName().equals("cannon"))
			{
				soundIndex = 0;
			}
			else if(occupant.getName().equals("launcher"))
			{
				soundIndex = 1;
			}
			else if(occupant.getName().equals("laser"))
			{
				soundIndex = 2;
			}

			if(planet == gameState.getLocalPlayer())
			{
				SoundManager.playSoundWithVolume(SoundManager.whirrSounds[soundIndex], 0.5f);
			}
			else
			{
				SoundManager.playSoundWithVolume(SoundManager.whirrSounds[soundIndex], 0.25f);
			}
		}
	}

	/**
	 * Completes a sell action, replaces the occupant with turret 0 and refunds the player with credits based on the square's health.
	 * 
	 * @param gameState
	 *            A reference to the current GameState
	 */
	public final void completeSell(GameState gameState)
	{
		// Refund is 75% of the calcCost value, scaled by the health fraction. Example: half
		// health with a cost of 200 gives 75.
		int newCredits = (int) (((float) health / (float) planet.getMaxHealth()) * 0.75 * occupant.calcCost(planet.getModulesFor(occupant), null));
		planet.earnCredits(newCredits);
		gameState.addMarker((int) ((x + 0.5) * gameState.getCellSize()), (int) ((y + 0.5) * gameState.getCellSize()), "+" + newCredits, "yellow");
		replaceOccupant(planet.getTurret(0));
		// Set after replaceOccupant, which sets it to 0, so the sold square reads as not aiming.
		aimIndex = -1;
		gameState.notifyHudChanged();
	}

	@Override
	public final void fire(GameState gameState, int weaponNumber)
	{
		occupant.onAction(this, weaponNumber);
	}

	/**
	 * Tries to buy and build the given turret on this square.
	 * 
	 * @param weaponNumber
	 *            The slot number that contains the turret
	 * @param gameState
	 *            A reference to the current GameState
	 * @return A boolean reporting whether a turret was built
	 */
	public final boolean buildWeapon(int weaponNumber, GameState gameState)
	{
		boolean built = false;
		Turret turret = planet.getTurret(weaponNumber);
		// The cost is charged before the null check, so a null turret for this slot still spends
		// credits.
		if(planet.spendCredits(turret.calcCost(planet.getModulesFor(turret), null)))
		{
			Turret weapon = planet.getTurret(weaponNumber);
			if(weapon != null)
			{
				replaceOccupant(weapon);
				gameState.notifyHudChanged();
				gameState.removeFinishedTriggers();
				if(planet == gameState.getLocalPlayer())
				{
					// Sounds are indexed from slot 1 upward, so weaponNumber must be at least 1.
					SoundManager.playSound(SoundManager.whirrSounds[weaponNumber - 1]);
					planet.incrementFireCount();
				}
				else
				{
					SoundManager.playSoundWithVolume(SoundManager.whirrSounds[weaponNumber - 1], 0.5f);
				}
				built = true;
			}
			else
			{
				GameLog.warn("Square", "Warning, a null weapon number was passed to buildWeapon()");
			}
		}
		else
		{
			if(planet == gameState.getLocalPlayer())
			{
				SoundManager.playSound(SoundManager.wrongSound);
				gameState.showToast(R.string.notEnoughMoney);
			}
		}
		return built;
	}

	@Override
	public final int getIconId()
	{
		return isBroken() ? R.drawable.context_broken : occupant.getContextImage();
	}

	@Override
	public final String getLabel()
	{
		return (!isBroken()) ? occupant.getDescription(this) : null;
	}

	@Override
	public final String describe(GameState gameState)
	{
		return (!isBroken()) ? occupant.describeStatus(this, gameState) : null;
	}

	@Override
	public final void updateHealthBar(TextProgressBar progressBar)
	{
		if(!invulnerable)
		{
			int max;
			if(occupant.getClass() == AsteroidAbility.class) max = maxHealth;
			else max = planet.getMaxHealth();
			int current = health;
			progressBar.setMax(max);
			progressBar.setProgress(current);
			progressBar.setText(current + "/" + max);
		}
		else
		{
			// Character 8734 is the infinity sign.
			progressBar.setText(Character.toString ((char) 8734));
			progressBar.setMax(100);
			progressBar.setProgress(100);
		}
		progressBar.setVisibility(View.VISIBLE);
	}

	@Override
	public final void updateProgressBar(TextProgressBar progressBar)
	{
		if(!isBroken())
		{
			occupant.bindProgress(progressBar, this);
		}
		else
		{
			progressBar.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public final void populateButtons(ContextButtons buttons)
	{
		if(!isBroken())
		{
			occupant.populateButtons(buttons, this);
		}
		else
		{
			buttons.hideButtons();
		}
	}

	/**
	 * Sets the aim direction in the form of the frame number.
	 * 
	 * @param aimFrame
	 *            The frame number of the aim direction we want to face
	 */
	public final void setAimIndex(int aimFrame)
	{
		aimIndex = aimFrame;
	}

	public final int getAimIndex()
	{
		return aimIndex;
	}

	public final int getAimFrame()
	{
		return hull.angleAt(aimIndex, occupant, planet);
	}

	public final boolean isAsteroid()
	{
		if(occupant.getClass() == AsteroidAbility.class)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	public final int getVariant()
	{
		return variant;
	}

	public final Node[] getNodes()
	{
		// Order is bottom right, top right, bottom left, top left, the same order as
		// getNodeUpgrades.
		return new Node[] { bottomRightNode, topRightNode, bottomLeftNode, topLeftNode };
	}

	public final Specialist[] getNodeUpgrades()
	{
		Specialist[] nodeUpgrades = new Specialist[4];
		if(!(bottomRightNode == null)) nodeUpgrades[0] = bottomRightNode.getWeapon();
		if(!(topRightNode == null)) nodeUpgrades[1] = topRightNode.getWeapon();
		if(!(bottomLeftNode == null)) nodeUpgrades[2] = bottomLeftNode.getWeapon();
		if(!(topLeftNode == null)) nodeUpgrades[3] = topLeftNode.getWeapon();
		return nodeUpgrades;
	}

	/**
	 * Sets the aiming direction for the square, based on the location of the specified pixel, relative to square centre.
	 * 
	 * @param xPixel
	 *            The x pixel coordinate to aim at
	 * @param yPixel
	 *            The y pixel coordinate to aim at
	 * @param cellSize
	 *            The size of a cell at this zoom level
	 */
	public final void aimAt(int xPixel, int yPixel, int cellSize)
	{
		if(occupant.isTargeting())
		{
			double adjustedX = xPixel - (x + 0.5) * cellSize;
			// Y is flipped so that up is positive for the angle calculation.
			double adjustedY = -(yPixel - (y + 0.5) * cellSize);
			int angle = MathUtil.angleDegrees(adjustedX, adjustedY);
			int newAimIndex = hull.nearestAngleNumber(angle, occupant, planet);
			// The clunk plays only when the snapped angle actually changes.
			if(newAimIndex != aimIndex)
			{
				SoundManager.playSoundWithVolume(SoundManager.aimClunkSound, 0.7f);
				aimIndex = newAimIndex;
			}
		}
	}

	public final boolean isLowHealth()
	{
		return health <= 40;
	}

	public final int[] getAimSteps()
	{
		return aimSteps;
	}

	public final int[] getAimTurns()
	{
		return aimTurns;
	}

	public final void setAimStep(int index, int steps)
	{
		aimSteps[index] = steps;
	}

	public final void setAimTurn(int index, int angle)
	{
		aimTurns[index] = angle;
	}

	public final void setAimSteps(int[] aimSteps)
	{
		this.aimSteps = aimSteps;
	}

	public final void setAimTurns(int[] aimTurns)
	{
		this.aimTurns = aimTurns;
	}

	public final boolean isInvulnerable()
	{
		return invulnerable;
	}

	public final int getPulseCount()
	{
		return pulseCount;
	}

	public final void setPulseCount(int pulseCount)
	{
		this.pulseCount = pulseCount;
	}

	public final int getPulseStep()
	{
		return pulseStep;
	}

	public final void setPulseStep(int pulseStep)
	{
		this.pulseStep = pulseStep;
	}

	public final boolean canRepair()
	{
		return repairable;
	}

}
