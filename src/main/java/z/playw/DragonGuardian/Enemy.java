package z.playw.DragonGuardian;

/**
 * The concrete enemy that GameCommands and EnemyBase place in the actor pool. This version only
 * holds the members those callers use; init, process, render and reduceLife come from EnemyBase.
 */
public class Enemy extends EnemyBase {

	/**
	 * Resets the shared boss life bar state; GameEngine calls it when a level is loaded.
	 */
	public static void resetEnemyUI() {
	}

	/**
	 * Start and end of the enemy's path and its speed, as given by a level script row.
	 */
	public void setStartEndPos(int srcX, int srcY, int desX, int desY, int v) {
	}

	/**
	 * Sends the enemy off to (desX, desY) from gameTime on.
	 */
	public void setRetreat(long gameTime, int desX, int desY) {
	}

	public void setDropID(int dropID) {
		this.dropID = dropID;
	}
}
