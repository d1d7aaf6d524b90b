package game;

/**
 * The progress of the level's story: each step is a stage that has been cleared.
 */
public final class GameController {
	private static GameController instance;
	public int stage;

	/**
	 * Created on first use and then kept for the whole run.
	 */
	public static GameController getInstance() {
		if (instance == null) {
			instance = new GameController();
		}
		return instance;
	}

	public final void advance() {
		stage++;
	}
}
