package game;

/**
 * Sheets used outside a level; LevelScene loads them with its own sheets.
 */
public final class Assets {
	// Cut-scene dialog: animation 0 the frame, the others the portraits
	public static SpriteSheet heroAvatarSheet;
}
