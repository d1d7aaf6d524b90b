package game;

// 关键帧部件: 起始帧, 位置, 文字与动画
public final class Part {
	/**
	 * The keyframe at which this part's position, text and animation take effect.
	 */
	public int startFrame;
	public int x, y;
	public int textId;	// text shown when the part starts, 0 or less for none
	public int textX, textY;
	public int animation;	// -1 for none
	public boolean flipped;
}
