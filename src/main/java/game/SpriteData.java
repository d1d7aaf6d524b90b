package game;

// 精灵数据: 尺寸与部件
public final class SpriteData {
	/**
	 * Pixel size of the sprite.
	 */
	public int width;
	public int height;
	public Part[] parts;         // 部件数组
}
