package z.playw.DragonGuardian;

import z.playw.j2me.graphics.ColRect;

/**
 * A bonus pickup. It bounces inside the play area while its life lasts, and is then freed once it
 * drifts off screen.
 */
public class GameBonus extends GameActor {
	public static final int P = 0;

	/**
	 * While a super attack is running, life stops counting down.
	 */
	public void beginNotify(long gameTime, int type) {
		isInSupperAtt = true;
	}

	public void endNotify(long gameTime, int type) {
		isInSupperAtt = false;
	}

	private boolean isInSupperAtt = false;

	/**
	 * 奖励.
	 *
	 * @param gameTime a <code>long</code> value
	 * @param type     an <code>int</code> value
	 */
	public void init(long gameTime, int type) {
		setInUse(true);
		// Life acts as a lifetime in milliseconds and is reduced by the frame time every frame.
		setLife(20000);
		setAnimation(MainCanvas.getGameEngine().bonusPif);
		setType(type);
		switch (getType()) {

			case P:
				setRenderContent(0, true, gameTime);
				break;
			default:
				break;
		}
		//初始化速度
		int speed = CMath.getRandNumber(-3, 3);
		if (speed > 0) {
			speed += 1;
		} else {
			speed -= 1;
		}
		setVx(speed);
		speed = CMath.getRandNumber(-3, 3);
		if (speed > 0) {
			speed += 1;
		} else {
			speed -= 1;
		}
		setVy(speed);
	}


	/**
	 * 处理
	 *
	 * @param gameTime   a <code>long</code> value
	 * @param actorPool  a <code>GameActor[]</code> value
	 * @param gameEngine a <code>GameEngine</code> value
	 */
	public void process(long gameTime, GameActor[] actorPool, GameEngine gameEngine) {
		if (isStopProcessing()) {
			return;
		}
		if (!isInSupperAtt) {
			setLife(getLife() - (int) MainCanvas.getGameEngine().getCurFrameTime());
		}

		ColRect crBonus = getColRect(gameTime, 0);

		//和主角的碰撞,一旦碰撞到主角,就自动消失


		crSelf.Copy(getX(), getY(), getColRect(gameTime, 0));
		// Only the centre quarter of the player's rectangle counts as contact: it is halved, then
		// shifted by half its new size. Pickups need a closer touch than the full box.
		crOther.Copy(MainCanvas.getGameEngine().getPlayer().getX(), MainCanvas.getGameEngine().getPlayer().getY(), MainCanvas.getGameEngine().getPlayer().getColRect(gameTime, 0));
		crOther.w >>= 1;
		crOther.h >>= 1;
		crOther.x+=crOther.w >> 1;
		crOther.y+=crOther.h >> 1;
		if (ColRect.RectIntersect(crSelf,crOther)
				&& !MainCanvas.getGameEngine().getPlayer().isPlayerDead()) {
			switch (getType()){

				case P:{
					MainCanvas.getGameEngine().getPlayer().increaseBulletLevel(gameTime);
				}break;
			}
			//如果自身和主角有碰撞,就消失掉
			this.setInUse(false);
		} else {
			// Walls bounce the bonus only while it is alive. After that it flies out and is freed
			// once it is wholly outside the play area.
			if (getLife() > 0) {
				if (getX() - (crBonus.w >> 1) < 0) {
					setX(0 + (crBonus.w >> 1));
					setVx(-getVx());
				} else if (getX() + (crBonus.w >> 1) > 360) {
					setX(360 - (crBonus.w >> 1));
					setVx(-getVx());
				}
				if (getY() - (crBonus.h >> 1) < 36) {
					setY(36 + (crBonus.h >> 1));
					setVy(-getVy());
				} else if (getY() + (crBonus.h >> 1) > 480) {
					setY(480 - (crBonus.h >> 1));
					setVy(-getVy());
				}
			}
			// Adds fixed-point velocity directly to the fixed-point position. No clamping happens
			// after the move.
			x += vx;//不用界限,超出一下也没有关系
			y += vy;
			if (getLife() <= 0) {
				//如果看不见了,就直接删除
				if (getX() + (crBonus.w >> 1) < 0 ||
					getX() - (crBonus.w >> 1) > 360) {
					this.setInUse(false);
				}
				if (getY() + (crBonus.h >> 1) < 36 ||
					getY() - (crBonus.h >> 1) > 480) {
					this.setInUse(false);
				}
			}
		}


	}

	public void reduceLife(int reducePoint, int type, ColRect rc, long gametime) {
	}

}
