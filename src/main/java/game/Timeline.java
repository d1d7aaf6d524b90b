/*
 * Plays a scripted sequence of tracks, each a list of parts with start frames. update turns
 * elapsed time into a frame count at 70 ms per frame, steps each track to its next part when due,
 * and moves it along a straight path interpolated toward the next part's point. A track with
 * height 0 drives the camera and queues messages, while other tracks queue dialogs and are drawn
 * by draw at their path position. Queued text pages are opened from within update, bracketed by
 * pause and resume.
 */
package game;

import javax.microedition.lcdui.Graphics;

public final class Timeline
{
    public LevelData data;
    public int frame; // current frame, updated per game update
    public int duration; // total frame
    public int[] steps; // interpolated points per frame for each track
    public short[][][] frames; // interpolated path points for each track
    /**
     * Index of the part each track is in, or -1 until the track's first part starts.
     */
    public byte[] trackIndex;
    public short[] pathIndex; // current index into each track's path
    public int[] frameLength;
    public long startTime; // timer at timeline start
    public long pauseTime;
    /**
     * Paused time is subtracted from elapsed time in the frame formula.
     */
    public long totalPaused;
    /**
     * Text ids waiting for update to show; -1 means none.
     */
    public int pendingMessage;
    public int pendingDialog;
    public int textX;
    private int textY;
    public boolean paused;
    public GameCanvas game;

    public Timeline(LevelData data, int index, GameCanvas canvas)
    {
        pendingMessage = -1;
        pendingDialog = -1;
        textX = -1;
        textY = -1;

        game = canvas;
        this.data = data;
        // -1 marks the clock as not started, so the first update takes its time as frame 0.
        startTime = -1;
        duration = this.data.length;
        frame = -1;
        steps = new int[this.data.tracks.length];
        frames = new short[this.data.tracks.length][][];
        trackIndex = new byte[this.data.tracks.length];
        pathIndex = new short[this.data.tracks.length];
        frameLength = new int[this.data.tracks.length];

        for (int i = 0; i < trackIndex.length; i++)
        {
            trackIndex[i] = -1;
        }
        totalPaused = 0;
    }

    public final boolean update(long gameTime)
    {
        if (paused)
        {
            return true;
        }
        GameCanvas.session.buildVisibleList();
        if (startTime == -1)
        {
            startTime = gameTime;
        }
        // Frames are 70 ms apart: 1500 ms after the start with 200 ms paused gives 1300 / 70 =
        // frame 18.
        frame = (int) ((gameTime - (startTime + totalPaused)) / 70);

        for (int track = 0; track < data.tracks.length; track++)
        {
            // A track steps at most one part per update, so a track behind several start frames
            // catches up over successive updates.
            if (trackIndex[track] < data.tracks[track].parts.length - 1 && frame >= data.tracks[track].parts[trackIndex[track] + 1].startFrame)
            {
                trackIndex[track]++;
                if (data.tracks[track].height == 0)
                {
                    pendingMessage = data.tracks[track].parts[trackIndex[track]].textId;
                }
                else
                {
                    pendingDialog = data.tracks[track].parts[trackIndex[track]].textId;
                    textX = data.tracks[track].parts[trackIndex[track]].textX;
                    textY = data.tracks[track].parts[trackIndex[track]].textY;
                }
                // Path to the next key point
                if (trackIndex[track] < data.tracks[track].parts.length - 1)
                {
                    frames[track] = Interpolator.interpolate(data.tracks[track].parts[trackIndex[track]].x, data.tracks[track].parts[trackIndex[track]].y, data.tracks[track].parts[trackIndex[track] + 1].x, data.tracks[track].parts[trackIndex[track] + 1].y);
                    // The span in frames to the next part, over which advanceTrack spreads the
                    // path.
                    frameLength[track] = data.tracks[track].parts[trackIndex[track] + 1].startFrame - data.tracks[track].parts[trackIndex[track]].startFrame;
                    steps[track] = frames[track].length / (data.tracks[track].parts[trackIndex[track] + 1].startFrame - data.tracks[track].parts[trackIndex[track]].startFrame);
                }
                else
                {
                    // The last part holds its position as a one-point path.
                    frames[track] = new short[1][2];
                    frames[track][0][0] = (short) data.tracks[track].parts[trackIndex[track]].x;
                    frames[track][0][1] = (short) data.tracks[track].parts[trackIndex[track]].y;
                    steps[track] = 0;
                }
                pathIndex[track] = 0;
            }
            advanceTrack(data.tracks[track], track);
        }

        // Only positive ids open a page, so text id 0 is never shown.
        if (pendingMessage > 0)
        {
            pause(gameTime);
            TextViewer.showPageWithImage(
                    0, 4, GameCanvas.strings[pendingMessage].toCharArray(),
                    "".toCharArray(), GameCanvas.font, game, 48, textX, textY);
            resume(gameTime);
            pendingMessage = -1;
        }

        if (pendingDialog > 0)
        {
            pause(gameTime);
            int response = TextViewer.showPageWithImage(
                    0, 4, GameCanvas.strings[
                    pendingDialog].toCharArray(),
                    "".toCharArray(), GameCanvas.font, game, 48, textX, textY);
            resume(gameTime);

            if (response == 1) // jump to the end of the timeline
            {
                frame = duration;
            }

            textX = textY = pendingDialog = -1;

        }



        // Returns false once the frame reaches the duration, which a dialog answer of 1 forces at
        // once.
        if (frame >= duration)
        {
            return false;
        }
        return true;
    }

    private void advanceTrack(SpriteData track, int trackId)
    {
        // A track whose first part has not started has no path yet.
        if (trackIndex[trackId] == -1)
        {
            return;
        }

        if (trackIndex[trackId] == track.parts.length - 1)
        {
            pathIndex[trackId] = 0;
        }
        else
        {
            // The path index is linear in elapsed frames. For example, a 40-point path over 20
            // frames, 5 frames in, gives (5*39)/20 = 9. Past the next part's start frame (a track
            // still catching up) it stays at the path's end.
            pathIndex[trackId] = (short) (Math.min(frame - track.parts[trackIndex[trackId]].startFrame, frameLength[trackId]) * (frames[trackId].length - 1) / frameLength[trackId]);
        }

        if (track.height == 0)
        {
            // Center the camera on the track's position
            LevelScene.cameraX = frames[trackId][pathIndex[trackId]][0] - 180; // 180 is the half of 360 screen-width
            // Places the point 40 pixels below the top of the screen, or 150 for level type 1.
            LevelScene.cameraY = frames[trackId][pathIndex[trackId]][1] - 160 + 120;
            if (LevelScene.levelType == 1)
            {
                LevelScene.cameraY -= 110;
            }
            // Clamp the camera to the map

            if (LevelScene.cameraY > TileMap.getTileHeight() * (TileMap.mapHeight - 1) - 320)
            {
                // The lowest camera y keeps the 320-pixel view above the map's last tile row.
                LevelScene.cameraY = TileMap.getTileHeight() * (TileMap.mapHeight - 1) - 320;
            }
            if (LevelScene.cameraY < 0)
            {
                LevelScene.cameraY = 0;
            }
            if (LevelScene.cameraX < 0)
            {
                LevelScene.cameraX = 0;
            }
            // The right limit comes from the scene's scroll region, not the map width.
            if (LevelScene.cameraX + LevelScene.viewWidth > LevelScene.scrollX + LevelScene.scrollWidth)
            {
                LevelScene.cameraX = LevelScene.scrollX + LevelScene.scrollWidth - LevelScene.viewWidth;
            }

            // The final y sets the point at mid-screen, half of 320, and is only floored at 0.
            LevelScene.cameraY = frames[trackId][pathIndex[trackId]][1] - 160;
            if (LevelScene.cameraY < 0)
            {
               LevelScene.cameraY = 0;
            }
        }
    }

    public final void draw(Graphics g, int cameraX, int cameraY, long gameTime)
    {
        // Visible actors are drawn first, and only those with type above 17, so the tracks appear
        // over them.
        for (int i = 0; i < GameCanvas.session.visibleSprites.size(); i++)
        {
            Actor actor = (Actor) GameCanvas.session.visibleSprites.elementAt(i);
            System.out.println("actor.mType : " + actor.type);
            if (actor.type > 17)
            {
                actor.render(g, gameTime, LevelScene.cameraX, LevelScene.cameraY, LevelScene.viewWidth, LevelScene.viewHeight);
            }
        }

        for (int track = 0; track < data.tracks.length; track++)
        {
            // Only tracks that are not the camera, have started and have an animation are drawn; a
            // part animation of -1 draws nothing.
            if (data.tracks[track].height != 0 && trackIndex[track] > -1 && data.animations[track] != null)
            {
                // Any exception while drawing a track is ignored, and that track is skipped for
                // this frame.
                try
                {
                    if (data.tracks[track].parts[trackIndex[track]].animation != -1)
                    {
                        // Animation time uses the system clock, independent of the timeline's
                        // frame; flipped parts use transform 2.
                        data.animations[track].render(g, data.tracks[track].parts[trackIndex[track]].animation, System.currentTimeMillis(), frames[track][pathIndex[track]][0] * 1 - cameraX, frames[track][pathIndex[track]][1] - cameraY, data.tracks[track].parts[trackIndex[track]].flipped ? 2 : 0, true);
                    }
                }
                catch (Exception e)
                {
                }
            }
        }
    }

    private void pause(long time)
    {
        pauseTime = time;
        paused = true;
    }

    /**
     * Restarts the clock after a page opened while it was paused.
     */
    public final void resume()
    {
        if (paused)
        {
            resume(GameCanvas.session.gameTime);
        }
    }

    private void resume(long time)
    {
        // Adds the time since pause to totalPaused, so the frame formula leaves that span out.
        totalPaused += time - pauseTime;
        paused = false;
    }
}
