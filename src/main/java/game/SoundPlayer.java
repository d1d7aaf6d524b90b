/*
 * Plays at most one audio clip at a time from byte arrays loaded in advance. load derives a MIME
 * type from the file extension, stores the bytes in the next free slot and returns that slot id.
 * play(id) stops and closes any current Player, builds a new one from the stored bytes, realizes
 * and prefetches it, then starts it. All state is static and shared; the arrays are created by the
 * constructor, so load, an instance method, only runs after getInstance has created them.
 */
package game;

import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

// 音乐播放器 — 同一时刻只播放一段音频, 新的播放会替换旧的
public final class SoundPlayer {
	private static SoundPlayer instance;
	public static int count = 0;
	private static int currentIndex;	    // 当前播放 id
	public static int LOOPING_ONE = 1;
	public static int LOOPING_TWO = 2;
	public static byte[][] sounds;
	private static Player player;	//本地播放声音
	public static int nextId = 0;	//音频编号
	
	public static String[] mimeTypes; 
	private SoundPlayer() {
		sounds = new byte[2][];			//只存声音数据
		mimeTypes = new String[2];
		currentIndex = -1;
	}

	public static SoundPlayer getInstance() {
		if (instance == null) {
			instance = new SoundPlayer();
		}
		return instance;
	}
	
	/**
	 * 播放音乐
	 * @param id 音乐ID; 不在 0..1 范围内时忽略
	 */
	public final void play(int id) {
		if (id < 0 || id >= 2) {
			return;
		}

		// 同一首音乐仍在播放器中时直接继续播放
		if (id == currentIndex && (id == LOOPING_ONE || id == LOOPING_TWO)) {
			if (player != null) {
				try {
					player.start();
				} catch (Exception except) {
					player.close();
					player = null;
					except.printStackTrace();
				}
				return;
			}
		}

		//停止任何声音
		stopPlayer();
		// 初始化声音
		ByteArrayInputStream is = null;
		if ((sounds[id] != null)) {
			try {
				is = new ByteArrayInputStream(sounds[id]);
			} catch (Exception e) {
				e.printStackTrace();
			}	
			// 开始播放
			try {
				player = Manager.createPlayer(is,
						mimeTypes[id]);
				// 播放, 预加载后再开始
				int playerState = player.getState();
				// A player fresh from createPlayer is normally UNREALIZED; realize and then
				// prefetch bring it to a state ready to start.
				switch (playerState) {
				case Player.UNREALIZED:
					player.realize();
					player.prefetch();
					break;
				case Player.REALIZED:
					player.prefetch();
					break;
				}
				player.start();
				// The id is recorded only after start succeeds.
				currentIndex = id;
			} catch (Exception e) {
				if (player != null) {
					player.close();
				}
				player = null;
				e.printStackTrace();
			}
		}
	}
	
	// 停止播放
	public final void stop() {
		stopPlayer();
	}
	
	// 停止并释放播放器
	private static void stopPlayer() {
		if (player != null) {
			try {
				player.stop();
				player.close();
				player = null;
			} catch (Exception e) {
				player = null;
				e.printStackTrace();
			}
		}
		// Reset even when no player exists, so the next play of any id rebuilds its player.
		currentIndex = -1;
	}
	

	/**
	 * Ids are handed out in sequence from nextId, starting at 0.
	 */
	public final int load(String uri) {
		prepare(uri, nextId++);
		// 返回分配给该资源的编号
		return nextId - 1;
	}

	/**
	 * 预加载资源
	 * @param fileName 资源文件名, 按扩展名确定 MIME 类型
	 * @param id 资源id
	 */
	private static void prepare(String fileName, int id) {
		// The extension is lowercased: ".MID" maps to "audio/midi", while ".wav" becomes
		// "audio/wav".
		String type = fileName.substring(fileName.lastIndexOf('.')).toLowerCase();
		mimeTypes[id] = (type.equals(".mid")) ? "audio/midi" : 
			      			     new StringBuffer().append("audio/").append(
			      			    		 type.substring(1)).toString();
		// Other extensions still get a MIME type but no bytes, so play on their id finds null and
		// does nothing.
		if (type.equals(".wav")
				|| type.equals(".amr")
				|| type.equals(".mid")) {
			// 读取字节
				sounds[id] = Resources.getInstance().readBytes(fileName);
		}
	}
}
