/*
 * Moves a fixed number of actors from the front of a queue into the level's active bullet list,
 * launching each from a given point and facing; nothing moves unless the whole batch is available.
 */
package game;

import java.util.Vector;

public final class BatchTransfer
{
    private int count;

    public BatchTransfer(int count)
    {
        this.count = count;
    }

    public final boolean transfer(int x, int y, Vector queue, boolean flipped)
    {
        if(false == GameCanvas.timeoutFlag && queue.size() < 6)
        {
            GameCanvas.timeoutFlag = true;
        }
        if (queue.size() < count)
        {
            return false;
        }
        for (int i = 0; i < count; i++)
        {
            LevelScene.activeBullets.addElement(queue.elementAt(0));
            ((MovingActor) queue.elementAt(0)).launch(x, y, flipped);
            queue.removeElementAt(0);
        }
        return true;
    }
}
