package game;

/**
 * Script data for a Timeline. tracks and animations are indexed in parallel by track number.
 */
public final class LevelData
{
    public short length; // timeline length in frames
    public SpriteData[] tracks;
    public AnimationPlayer[] animations;
}
