/*
 * Drives one enemy through a timed state machine. Each frame step runs only when the creature is
 * near its target, sends types 9, 10, 12 and 13 to chase and type 11 to think, then moves the five
 * effect slots toward the target. Each enter method calls saveState and sets state, animId,
 * animFrame, looping and stateStart, and most also zero speed and acceleration. Later frames take
 * animFrame == -1 as the end of a one-shot animation, and compare time with stateStart or
 * recoverStart for timed changes. chargeCost, chargeCostWithBonus and spend lower life and set
 * cost, which enterStrike and enterFlee show as a popup; render draws the body, the effect slots
 * and an overlay.
 */
package game;

import javax.microedition.lcdui.Graphics;

/**
 * Enemy whose behaviour is a state machine keyed on "state"; "type" picks the attack logic and
 * "kind" picks the row of GameConfig.stats used for speeds, ranges, life and costs.
 */
public class Creature extends Actor {
   /**
    * Set when the chase closes along x toward the wanted offset first; in state 1 it then lines up
    * on y once inside range. Cleared by enterIdle, enterBlock and enterAttack.
    */
   private boolean pursuing;
   /**
    * Set when the chase closes the y gap first and then moves along x; the respawn path sets it so
    * pursuit starts at once.
    */
   private boolean cornered;
   /**
    * Marks which of the five effect slots are active; spawnEffects sets them, and drawEffects
    * clears a slot when its one-shot animation ends.
    */
   private boolean[] slotUsed;
   /**
    * Time of the last effect launch, -1 before any; updateSlots keeps slots still for 100 ms after
    * it.
    */
   private long spawnTime;
   /**
    * World position of each effect slot, stepped 6 px per axis per frame by updateSlots.
    */
   private int[] targetX;
   private int[] targetY;
   /**
    * 0 while a slot travels and loops animation 0; 1 once it has touched the target and plays
    * animation 1 once.
    */
   private int[] slotPhase;
   /**
    * Per-slot offset from the target that updateSlots steers toward; initEffects sets every entry
    * to 0.
    */
   private int[] offsetX;
   private int[] offsetY;
   public AnimationPlayer[] effects;
   /**
    * Milliseconds the idle state waits before rolling for an attack, and the dodge state waits
    * before countering; set to 2000 by the constructor.
    */
   private long idleDelay;
   /**
    * Counts respawns started by updateBody; after one respawn, the next end of the body animation
    * finishes the creature in state 9.
    */
   private int retryCount;
   /**
    * Plays the guard-state body sequence in updateBody and is reset when the creature respawns.
    */
   public AnimationPlayer bodyAnim;
   /**
    * When true, the end of the counter animation (state 11) leads to cooldown (state 10) instead
    * of idle; cooldown clears it once recoverDelay has passed.
    */
   public boolean recovering;
   private long recoverDelay;
   private long recoverStart;
   /**
    * Amount last taken from life; enterStrike and enterFlee show it as a popup.
    */
   public int cost;
   /**
    * Row of GameConfig.stats picked from type in the constructor; column 0 is the x speed, 1 the y
    * speed, 2 and 3 the x ranges, 4 the y range, 5 to 7 life per tier.
    */
   int kind;
   /**
    * Records which x range tryStrike last matched (column 2 sets nearFront, column 3 sets
    * nearBack); enterAttack picks animation 3 or 8 from these.
    */
   private boolean nearFront;
   private boolean nearBack;
   /**
    * True from construction until tick sets it false (or true again on a stun); while paused and
    * not ready, render draws nothing and holds stateStart.
    */
   private boolean paused;
   private AnimationPlayer alertAnim;
   /**
    * isCounterable requires this; the dodge timer sets it again each time it fires the counter.
    */
   public boolean counterReady;

   public Creature() {
   }

   /**
    * Builds an enemy of the given type: kind is mapped from types 9 to 13, maxLife is read for the
    * current level tier, and the creature starts paused with full life.
    */
   public Creature(SpriteSheet sheet, int type) {
      this.type = type;
      this.sheet = sheet;
      this.bodyAnim = new AnimationPlayer(LevelScene.effectSheet);

      // slotAnims, slotPositions, slotTimers and slotReady are inherited; each slot starts at (-1,
      // -1) with timer 0 and ready.
      for(int i = 0; i < this.slotAnims.length; ++i) {
         this.slotPositions[i][0] = -1;
         this.slotPositions[i][1] = -1;
         this.slotTimers[i] = 0;
         this.slotReady[i] = true;
         this.slotAnims[i] = new AnimationPlayer(LevelScene.featherSheet);
      }

      this.initEffects();
      this.paused = true;
      this.idleDelay = 2000L;
      this.retryCount = 0;
      // Types outside 9 to 13 keep kind 0, the same stats row as type 10.
      switch(this.type) {
         case 9:
            this.kind = 3;
            break;
         case 10:
            this.kind = 0;
            break;
         case 11:
            this.kind = 5;
            break;
         case 12:
            this.kind = 1;
            break;
         case 13:
            this.kind = 2;
            break;
         default:
            break;
      }

      // higher levels read their life from later stat columns
      byte tier = 0;
      if (LevelScene.levelType > 4) {
         tier = 2;
      } else if (LevelScene.levelType > 2) {
         tier = 1;
      }

      // Tier 0, 1 or 2 selects column 5, 6 or 7: levelType 3 gives tier 1 and column 6, levelType
      // 5 gives tier 2 and column 7.
      this.maxLife = GameConfig.stats[this.kind][5 + tier];
      this.life = this.maxLife;
      this.recovering = false;
      this.recoverDelay = 1000L;
      this.recoverStart = 0L;
      this.active = true;
      this.alertAnim = new AnimationPlayer(LevelScene.stampSheet);
      this.counterReady = true;
   }

   /**
    * Ends the initial pause: params[2] == 1 sends the creature into the stunned state (12) and
    * keeps it paused, any other value unpauses it into idle; both record time as stateStart.
    */
   public final void tick(long time) {
      if (this.params[2] == 1) {
         this.paused = true;
         this.enterStunned(time);
      } else {
         this.paused = false;
         this.enterIdle(time);
      }

   }

   /**
    * Per-frame update that does nothing unless isNear reports the target close. Chasing types add
    * themselves to scene.hitList unless they have finished (state 9), which is where
    * computeAvoidance looks for neighbours.
    */
   public void step(long time, Actor target, int viewX, int viewY, int width, int height, LevelScene scene) {
      if (this.isNear(target, time)) {
         switch(this.type) {
            case 9:
            case 10:
            case 12:
            case 13:
               this.chase(time, target, scene);
               if (this.state != 9) {
                  scene.hitList.addElement(this);
               }
               break;
            case 11:
               this.think(time, target);
         }

         this.refreshBounds();
         // Effect slots move after the state update, against the target's current overlap
         // rectangle.
         this.updateSlots(target, time);
      }

   }

   /**
    * State machine for type 11: idle attacks at once when depleted, blocks when tryStrike hits, or
    * pursues. Block (13) leads to attack (2) when its animation ends, and attack launches the
    * effects and finishes in state 9.
    */
   public final void think(long time, Actor target) {
      switch(this.state) {
         case 0:
            this.faceTarget(target);
            if (this.isDepleted()) {
               this.enterAttack(time);
            } else if (this.tryStrike(target)) {
               this.enterBlock(time);
            } else {
               this.enterPursue(time);
            }
            break;
         case 1:
            this.faceTarget(target);
            // Closes the larger gap first: with an x gap of 40 and a y gap of 10 it stops vertical
            // motion and walks along x.
            if (Math.abs(this.y - target.y) <= Math.abs(this.x - target.x)) {
               this.setSpeedY(0);
               this.alignX(target);
            } else {
               this.setSpeedX(0);
               this.alignY(target);
            }

            if (this.tryStrike(target)) {
               this.setSpeedX(0);
               this.setSpeedY(0);
               this.enterBlock(time);
            }

            this.move();
            return;
         case 2:
            // When the attack animation ends the effects are launched and the state becomes 9;
            // render then stops drawing the body, but the effects keep moving and drawing.
            if (-1 == this.animFrame) {
               this.spawnEffects(target, time);
               this.state = 9;
            }

            return;
         case 3:
            this.faceTarget(target);
            if (-1 == this.animFrame) {
               this.enterIdle(time);
            }

            return;
         case 4:
         case 5:
         case 6:
         case 7:
         case 8:
         default:
            return;
         case 9:
            return;
         case 13:
            if (-1 == this.animFrame) {
               this.enterAttack(time);
            }

            return;
      }

   }

   /**
    * State machine for types 9, 10, 12 and 13; target must be a Hero because of the cast.
    * avoidance is the x offset from the hero this creature aims to hold, recomputed each frame so
    * that several chasers spread out.
    */
   public final void chase(long time, Actor target, LevelScene scene) {
      if (this.state != 9) {
         int avoidance = this.computeAvoidance(scene, (Hero)target);
         switch(this.state) {
            case 0:
               // savedState 14 is left by the respawn case below; the next idle frame turns
               // straight into pursuit with cornered set.
               if (this.savedState == 14) {
                  this.faceTarget(target);
                  this.cornered = true;
                  this.enterPursue(time);
                  return;
               } else {
                  // Within 8 px vertically but more than 5 px from the wanted x offset, it moves
                  // along x, backing off when the hero is closer than the offset's distance.
                  if (Math.abs(this.x - target.x - avoidance) > 5 && Math.abs(this.y - target.y) < 8) {
                     this.pursuing = true;
                     if (Math.abs(this.x - target.x) < Math.abs(avoidance)) {
                        this.enterRetreat(time);
                     } else {
                        this.enterPursue(time);
                     }
                     break;
                  }

                  this.faceTarget(target);
                  // After idleDelay it rolls each frame: the chance is 60 + 5 per levelType,
                  // capped at 90, so levelType 2 gives 70. In range it attacks; otherwise it
                  // pursues in one of the two movement modes at even odds. A failed roll keeps
                  // stateStart, so it rolls again next frame.
                  if (time - this.stateStart > this.idleDelay) {
                     int chance = 60 + LevelScene.levelType * 5 > 90 ? 90 : 60 + LevelScene.levelType * 5;
                     if (LevelScene.randomRange(1, 100) <= chance) {
                        if (this.tryStrike(target)) {
                           this.enterAttack(time);
                           return;
                        }

                        if (LevelScene.randomRange(1, 100) <= 50) {
                           this.pursuing = true;
                        } else {
                           this.cornered = true;
                        }

                        this.enterPursue(time);
                     }
                     return;
                  }
               }
               break;
            case 1:
               this.faceTarget(target);
               if (this.pursuing) {
                  // Falls back to column 3 when column 2 holds -1.
                  short range = GameConfig.stats[this.kind][2];
                  if (range == -1) {
                     range = GameConfig.stats[this.kind][3];
                  }

                  // At the wanted offset and inside range: stop along x and line up on y.
                  if (Math.abs(this.x - target.x) < range && Math.abs(this.x - target.x - avoidance) < 5) {
                     this.setSpeedX(0);
                     this.alignY(target);
                  } else if (Math.abs(this.x - target.x) < Math.abs(avoidance) && Math.abs(this.x - target.x - avoidance) < Math.abs(avoidance)) {
                     this.enterRetreat(time);
                  } else {
                     this.setSpeedY(0);
                     this.alignX(target);
                  }
               }

               if (this.cornered) {
                  // Lines up on y first; once within the column 4 y range it stops vertically and
                  // closes along x, or backs off if already too close.
                  if (Math.abs(this.y - target.y) < GameConfig.stats[this.kind][4]) {
                     this.setSpeedY(0);
                     if (Math.abs(this.x - target.x) < Math.abs(avoidance)) {
                        this.enterRetreat(time);
                     } else {
                        this.alignX(target);
                     }
                  } else {
                     this.alignY(target);
                  }
               }

               // Attacks only from within 5 px of the wanted offset; with both speeds zero and the
               // state still 1 it falls back to idle.
               if (this.tryStrike(target) && Math.abs(this.x - target.x - avoidance) < 5) {
                  this.setSpeedX(0);
                  this.setSpeedY(0);
                  this.enterAttack(time);
               } else if (this.speedX == 0 && this.speedY == 0 && this.state == 1) {
                  this.enterIdle(time);
               }

               this.move();
               return;
            // The attack state returns to idle when its animation ends; unlike type 11 it launches
            // no effects.
            case 2:
               this.faceTarget(target);
               if (-1 == this.animFrame) {
                  this.enterIdle(time);
               }
               break;
            case 3:
               this.faceTarget(target);
               if (-1 == this.animFrame) {
                  this.enterIdle(time);
               }

               this.move();
               return;
            case 4:
               // Guard state (4) calls spawnEffects every frame, which launches only when every
               // slot is free; updateBody drives this state's body sequence from render.
               this.spawnEffects(target, time);
               return;
            // Flee (5) slides at the speed enterFlee set and stops when move returns false; when
            // the animation ends a depleted creature enters guard, any other enters dodge (8).
            case 5:
               this.faceTarget(target);
               if (!this.move()) {
                  this.clearMotion();
               }

               if (-1 == this.animFrame) {
                  if (this.isDepleted()) {
                     this.enterGuard(time);
                     return;
                  }

                  if (0 == LevelScene.levelType) {
                     this.alertAnim.reset();
                  }

                  this.enterDodge(time);
               }
               break;
            // Retreat steps away from the hero at the column 0 x speed until the x gap reaches the
            // avoidance distance, then idles.
            case 7:
               this.faceTarget(target);
               if (Math.abs(this.x - target.x) < Math.abs(avoidance)) {
                  this.setSpeedY(0);
                  if (this.x > target.x) {
                     this.setSpeedX(GameConfig.stats[this.kind][0]);
                  } else if (this.x < target.x) {
                     this.setSpeedX(-GameConfig.stats[this.kind][0]);
                  }

                  this.move();
                  return;
               }

               this.enterIdle(time);
               break;
            case 8:
               // Dodge lasts idleDelay, during which isCounterable can report true; then it enters
               // the counter state (11).
               if (time - this.stateStart > this.idleDelay) {
                  this.enterCounter(time);
                  this.counterReady = true;
               }
               break;
            case 9:
            case 13:
            default:
               return;
            case 10:
               // Cooldown lasts recoverDelay (1000 ms) from recoverStart, which enterCooldown
               // sets.
               if (time - this.recoverStart > this.recoverDelay) {
                  this.recovering = false;
                  this.enterIdle(time);
               }
               break;
            case 11:
               // Counter animation finished: cooldown if recovering is set, otherwise idle.
               if (-1 == this.animFrame) {
                  if (this.recovering) {
                     this.enterCooldown(time);
                     return;
                  }

                  this.enterIdle(time);
                  return;
               }
               break;
            case 12:
               // The stunned state from tick lasts one animation, then idles.
               if (-1 == this.animFrame) {
                  this.enterIdle(time);
                  return;
               }
               break;
            // Respawn: places the creature below the view at horizontal screen centre with full
            // life, and marks it so the idle state pursues at once.
            case 14:
               this.savedState = 14;
               this.state = 0;
               // y is 1.5 body heights below cameraY + 320, the height drawEffects clips to, so
               // the creature starts below the clipped area.
               this.y = LevelScene.cameraY + 320 + this.height(time) * 3 / 2;
               this.x = LevelScene.cameraX + LevelScene.viewWidth / 2;
               this.life = this.maxLife;
         }

      }
   }

   /**
    * Sets the column 1 vertical speed toward the target and leaves speed unchanged when already
    * level.
    */
   private void alignY(Actor target) {
      if (this.y > target.y) {
         this.setSpeedY(-GameConfig.stats[this.kind][1]);
      } else if (this.y < target.y) {
         this.setSpeedY(GameConfig.stats[this.kind][1]);
      }

   }

   /**
    * Sets the column 0 horizontal speed toward the target and leaves speed unchanged when x is
    * equal.
    */
   private void alignX(Actor target) {
      if (this.x > target.x) {
         this.setSpeedX(-GameConfig.stats[this.kind][0]);
      } else if (this.x < target.x) {
         this.setSpeedX(GameConfig.stats[this.kind][0]);
      }

   }

   public final boolean isWithin(Actor target, int rangeX, int rangeY) {
      return Math.abs(this.x - target.x) < rangeX && Math.abs(this.y - target.y) < rangeY;
   }

   /**
    * Checks the column 2 x range first, then column 3, both against column 4 as y range. With
    * columns 2, 3 and 4 at 20, 40 and 10, an x gap of 30 and a y gap of 5 sets nearBack and
    * returns true. A miss leaves both flags as they were.
    */
   public final boolean tryStrike(Actor target) {
      if (Math.abs(this.x - target.x) < GameConfig.stats[this.kind][2] && Math.abs(this.y - target.y) < GameConfig.stats[this.kind][4]) {
         this.nearFront = true;
         this.nearBack = false;
         return true;
      } else if (Math.abs(this.x - target.x) < GameConfig.stats[this.kind][3] && Math.abs(this.y - target.y) < GameConfig.stats[this.kind][4]) {
         this.nearFront = false;
         this.nearBack = true;
         return true;
      } else {
         return false;
      }
   }

   /**
    * Allocates five effect slots, each free, in phase 0 at offset (0, 0), with its own player on
    * effectSheet.
    */
   private void initEffects() {
      this.spawnTime = -1L;
      this.targetX = new int[5];
      this.targetY = new int[5];
      this.slotPhase = new int[5];
      this.slotUsed = new boolean[5];
      this.offsetX = new int[5];
      this.offsetY = new int[5];
      this.effects = new AnimationPlayer[5];

      for(int i = 0; i < 5; ++i) {
         this.offsetX[i] = this.offsetY[i] = 0;
         this.slotUsed[i] = false;
         this.targetX[i] = this.targetY[i] = 0;
         this.slotPhase[i] = 0;
         this.effects[i] = new AnimationPlayer(LevelScene.effectSheet);
      }

   }

   /**
    * Launches all five slots together at random points around the creature's mid-height, rerolling
    * any point that lands inside the target's overlap rectangle, so each slot starts outside it.
    */
   private void spawnEffects(Actor target, long time) {
      short[] hitBox = target.overlapRect(time);

      // nothing is spawned while any effect slot is still in use
      int slot;
      for(slot = 0; slot < 5 && !this.slotUsed[slot]; ++slot) {
      }

      if (slot >= 5) {
         // Every slot is free here, so each gets a start point and all share one spawnTime.
         for(slot = 0; slot < 5; ++slot) {
            if (!this.slotUsed[slot]) {
               this.slotUsed[slot] = true;
               this.spawnTime = time;

               do {
                  // nextInt() % 30 lies between -29 and 29, so each start point is within 29 px of
                  // the creature on both axes.
                  this.targetX[slot] = this.x + LevelScene.random.nextInt() % 30;
                  this.targetY[slot] = this.y - (this.height(time) >> 1) + LevelScene.random.nextInt() % 30;
               } while(LevelScene.overlaps(target.x + hitBox[0], target.y + hitBox[1], hitBox[2], hitBox[3], this.targetX[slot], this.targetY[slot], 1, 1));
            }
         }

      }
   }

   /**
    * Moves each active slot 6 px per axis per frame toward the target's mid-height plus the slot
    * offset, once 100 ms have passed since launch. A phase 0 slot that touches the target
    * rectangle plays the kind's cue, switches to phase 1 and restarts its animation; phase 1 slots
    * keep following the target.
    */
   private void updateSlots(Actor target, long time) {
      short[] hitBox = target.overlapRect(time);

      for(int slot = 0; slot < 5; ++slot) {
         if (this.slotUsed[slot] && time - this.spawnTime > 100L) {
            if (this.slotPhase[slot] != 0 || !LevelScene.overlaps(target.x + hitBox[0], target.y + hitBox[1], hitBox[2], hitBox[3], this.targetX[slot], this.targetY[slot], 1, 1)) {
               int destX = this.offsetX[slot] + target.x;
               int destY = this.offsetY[slot] + target.y - (target.height(time) >> 1);
               // A gap under 6 px overshoots: a slot 4 px right of its destination moves to 2 px
               // left, then back to 4 px right on the next frame.
               if (this.targetX[slot] > destX) {
                  this.targetX[slot] -= 6;
               }

               if (this.targetX[slot] < destX) {
                  this.targetX[slot] += 6;
               }

               if (this.targetY[slot] > destY) {
                  this.targetY[slot] -= 6;
               }

               if (this.targetY[slot] < destY) {
                  this.targetY[slot] += 6;
               }
            } else {
               Hero.playCue(GameConfig.stats[this.kind][GameConfig.cueColumn]);
               this.slotPhase[slot] = 1;
               this.effects[slot].reset();
            }
         }
      }

   }

   /**
    * Phase 0 slots loop animation 0; phase 1 slots play animation 1 once, and when render returns
    * -1 the slot becomes free for spawnEffects again. The clip is reset to 360 x 320 before each
    * slot.
    */
   public final void drawEffects(Graphics graphics, long time, int viewX, int viewY) {
      for(int slot = 0; slot < 5; ++slot) {
         if (this.slotUsed[slot]) {
            graphics.setClip(0, 0, 360, 320);
            if (this.slotPhase[slot] == 0) {
               this.effects[slot].render(graphics, this.slotPhase[slot], time, this.targetX[slot] - viewX, this.targetY[slot] - viewY, 0, true);
            } else if (-1 == this.effects[slot].render(graphics, this.slotPhase[slot], time, this.targetX[slot] - viewX, this.targetY[slot] - viewY, 0, false)) {
               this.slotUsed[slot] = false;
               this.slotPhase[slot] = 0;
            }
         }
      }

   }

   public final void enterStunned(long time) {
      this.saveState();
      this.state = 12;
      this.animId = 9;
      this.animFrame = 0;
      this.looping = false;
      this.stateStart = time;
      this.setSpeedX(0);
      this.setSpeedY(0);
      this.setAccelX(0);
      this.setAccelY(0);
   }

   /**
    * Also clears both movement modes, so the next pursuit has to pick one again.
    */
   public void enterIdle(long time) {
      this.saveState();
      this.pursuing = false;
      this.cornered = false;
      this.state = 0;
      this.animId = 0;
      this.animFrame = 0;
      this.looping = true;
      this.stateStart = time;
      this.setSpeedX(0);
      this.setSpeedY(0);
      this.setAccelX(0);
      this.setAccelY(0);
   }

   public final void enterRetreat(long time) {
      this.saveState();
      this.state = 7;
      this.animId = 1;
      this.animFrame = 0;
      this.looping = true;
      this.stateStart = time;
      this.setSpeedX(0);
      this.setSpeedY(0);
      this.setAccelX(0);
      this.setAccelY(0);
   }

   public final void enterDodge(long time) {
      this.saveState();
      this.state = 8;
      this.animId = 4;
      this.animFrame = 0;
      this.looping = true;
      this.stateStart = time;
      this.setSpeedX(0);
      this.setSpeedY(0);
      this.setAccelX(0);
      this.setAccelY(0);
   }

   /**
    * Unlike the other enter methods, pursue keeps the current speed and acceleration; chase or
    * think sets the speeds on later frames.
    */
   public void enterPursue(long time) {
      this.saveState();
      this.state = 1;
      if (this.type == 11) {
         this.animId = 0;
      } else {
         this.animId = 1;
      }

      this.animFrame = 0;
      this.looping = true;
      this.stateStart = time;
   }

   /**
    * For types other than 11, animId stays whatever the previous state set.
    */
   public final void enterBlock(long time) {
      this.saveState();
      this.pursuing = false;
      this.cornered = false;
      this.state = 13;
      if (this.type == 11) {
         this.animId = 1;
      }

      this.animFrame = 0;
      this.looping = false;
      this.stateStart = time;
      this.setSpeedX(0);
      this.setSpeedY(0);
      this.setAccelX(0);
      this.setAccelY(0);
   }

   /**
    * Types other than 11 pick animation 3 or 8 from the last tryStrike hit; with neither flag set,
    * animId is left unchanged.
    */
   public final void enterAttack(long time) {
      this.saveState();
      this.pursuing = false;
      this.cornered = false;
      this.state = 2;
      if (this.type == 11) {
         this.animId = 2;
      } else if (this.nearFront) {
         this.animId = 3;
      } else if (this.nearBack) {
         this.animId = 8;
      }

      this.animFrame = 0;
      this.looping = false;
      this.stateStart = time;
      this.setSpeedX(0);
      this.setSpeedY(0);
      this.setAccelX(0);
      this.setAccelY(0);
   }

   /**
    * Clears recovering, so a later counter ends in idle, and starts a strike that does not loop.
    */
   public final void resetRecovery(long time) {
      this.recovering = false;
      this.enterStrike(time, false);
   }

   public final void enterStrike(long time, boolean loop) {
      this.saveState();
      this.state = 3;
      if (this.type == 11) {
         this.animId = 3;
      } else {
         this.animId = 2;
      }

      this.animFrame = 0;
      this.looping = loop;
      this.stateStart = time;
      this.setSpeedX(0);
      this.setSpeedY(0);
      this.setAccelX(0);
      this.setAccelY(0);
      // The popup shows cost at anchorY, raised by the height of the current enemyLifeSheet frame.
      this.spawnPopup(this.cost, this.x, this.anchorY(time) - LevelScene.enemyLifeSheet.frameHeight(LevelScene.enemyLifeSheet.frameAt(0, time, true)), time, null);
   }

   public final boolean isDepleted() {
      return this.life <= 0;
   }

   public final void chargeCost(Hero hero) {
      this.chargeCostWithBonus(hero, 0);
   }

   /**
    * Sets cost from the hero's attack and subtracts it from life. In the non-11 branch the
    * type-based cost is always overwritten by the stats-based cost below, so only the stats column
    * and the bonus take effect.
    */
   public final void chargeCostWithBonus(Hero hero, int bonus) {
      this.cost = 0;
      int power = hero.getPower();
      int total = power + bonus;
      // Hero state 11 uses a fixed column (4 of the cost tables, 13 of stats); other hero states
      // use column 1, or column 3 and stats column 12 when the hero state is 29.
      if (hero.state == 11) {
         switch(this.type) {
            case 14:
               this.cost = GameConfig.costsA[4];
               break;
            case 15:
               this.cost = GameConfig.costsB[4];
               break;
            case 17:
               this.cost = GameConfig.costsC[4];
               break;
            default:
               this.cost = GameConfig.stats[this.kind][13];
         }

         this.cost += total;
         this.life -= this.cost;
      } else {
         int costColumn = 29 == hero.state ? 3 : 1;
         int statColumn = 8;
         switch(this.type) {
            case 14:
               if (hero.charged) {
                  this.cost = 5 * GameConfig.costsA[costColumn];
               } else {
                  this.cost = GameConfig.costsA[costColumn];
               }
               break;
            case 15:
               if (hero.charged) {
                  this.cost = 5 * GameConfig.costsB[costColumn];
               } else {
                  this.cost = GameConfig.costsB[costColumn];
               }
               break;
            case 16:
            default:
               break;
            case 17:
               if (hero.charged) {
                  this.cost = 5 * GameConfig.costsC[costColumn];
               } else {
                  this.cost = GameConfig.costsC[costColumn];
               }
         }

         if (29 == hero.state) {
            statColumn = 12;
         }

         if (hero.charged) {
            // Charged hits scale with the combo: comboCount 2 and a stats value of 4 give (2 + 3)
            // * 4 = 20 before power and bonus are added.
            this.cost = (Hero.comboCount + 3) * GameConfig.stats[this.kind][statColumn];
         } else {
            this.cost = GameConfig.stats[this.kind][statColumn];
         }

         this.cost += total;
         this.life -= this.cost;
      }
   }

   /**
    * Charges a given amount directly, without the hero-based tables.
    */
   public final void spend(int amount) {
      this.cost = amount;
      this.life -= amount;
   }

   /**
    * Type 11 has no guard state and attacks instead; the others stop in state 4, whose body
    * sequence updateBody plays from render.
    */
   public void enterGuard(long time) {
      if (this.type == 11) {
         this.enterAttack(time);
      } else {
         this.saveState();
         this.state = 4;
         this.animId = 4;
         this.animFrame = 0;
         this.looping = false;
         this.stateStart = time;
         this.setSpeedX(0);
         this.setSpeedY(0);
         this.setAccelX(0);
         this.setAccelY(0);
      }
   }

   /**
    * Facing 2 with frame offset 2 when the target is to the left, otherwise facing 3 with offset
    * 0; equal x counts as the right.
    */
   public final void faceTarget(Actor target) {
      if (this.x > target.x) {
         this.facing = 2;
         this.frameOffset = 2;
      } else {
         this.facing = 3;
         this.frameOffset = 0;
      }

   }

   /**
    * Slides 4 px per frame away from the target it faces (facing 2 moves right) and shows the cost
    * popup; type 11 just idles.
    */
   public final void enterFlee(long time) {
      if (this.type == 11) {
         this.enterIdle(time);
      } else {
         this.saveState();
         this.state = 5;
         this.animId = 6;
         this.animFrame = 0;
         this.looping = false;
         this.stateStart = time;
         if (2 == this.facing) {
            this.setSpeedX(4);
         } else {
            this.setSpeedX(-4);
         }

         this.setSpeedY(0);
         this.setAccelX(0);
         this.setAccelY(0);
         this.spawnPopup(this.cost, this.x, this.anchorY(time) - LevelScene.enemyLifeSheet.frameHeight(LevelScene.enemyLifeSheet.frameAt(0, time, true)), time, null);
      }
   }

   /**
    * Records recoverStart as well as stateStart; chase state 10 measures the cooldown from it.
    */
   public void enterCooldown(long time) {
      this.saveState();
      this.state = 10;
      this.animId = 7;
      this.animFrame = 0;
      this.looping = true;
      this.stateStart = time;
      this.recoverStart = time;
      this.setSpeedX(0);
      this.setSpeedY(0);
      this.setAccelX(0);
      this.setAccelY(0);
   }

   public final void enterCounter(long time) {
      this.saveState();
      this.state = 11;
      this.animId = 5;
      this.animFrame = 0;
      this.looping = false;
      this.stateStart = time;
      this.setSpeedX(0);
      this.setSpeedY(0);
      this.setAccelX(0);
      this.setAccelY(0);
   }

   /**
    * True only within 10 px vertically and outside states 3, 4, 5 and 9; a type 11 creature in its
    * attack state is never reachable.
    */
   public boolean canReach(int targetY) {
      if (this.state == 2 && this.type == 11) {
         return false;
      } else if (this.state != 5 && this.state != 4 && this.state != 3 && this.state != 9 && Math.abs(targetY - this.y) < 10) {
         return true;
      } else {
         return false;
      }
   }

   /**
    * Integer scaling; for example, 30 life of 120 scales 100 to 25. maxLife must be nonzero.
    */
   public final int scaleByEnergy(int value) {
      return value * this.life / this.maxLife;
   }

   /**
    * Open only in dodge state (8) while counterReady is set and the hero is within 10 px on both
    * axes.
    */
   public final boolean isCounterable(Hero hero) {
      return 8 == this.state && this.counterReady && Math.abs(hero.y - this.y) < 10 && Math.abs(hero.x - this.x) < 10;
   }

   /**
    * Picks the x offset from the hero this creature should hold. The offsets of nearby hit-list
    * creatures are collected into scene.neighbourOffsets, and the chosen offset steps 20 px past any
    * neighbour it sits too close to. The result is clamped to the visible 360-px width.
    */
   public final int computeAvoidance(LevelScene scene, Hero hero) {
      int count = 0;
      // minOffset and maxOffset are the offsets of the 360 px view's left and right edges from the
      // hero, so clamping to them keeps the chosen x on screen.
      int minOffset = -hero.x + LevelScene.cameraX;
      int maxOffset = 360 + LevelScene.cameraX - hero.x;

      for(int i = 0; i < scene.hitList.size(); ++i) {
         Creature other = (Creature)scene.hitList.elementAt(i);
         short reach;
         if ((reach = GameConfig.stats[other.kind][3]) == -1) {
            reach = GameConfig.stats[other.kind][2];
         }

         // A neighbour counts when it is within this creature's column 4 y range of the hero and
         // within its own reach (column 3, falling back to column 2).
         if (Math.abs(other.y - hero.y) < GameConfig.stats[this.kind][4] && Math.abs(other.x - hero.x) < reach) {
            // scene.neighbourOffsets is used as shared scratch space and is overwritten on each call.
            scene.neighbourOffsets[count++] = other.x - hero.x;
         }
      }

      if (count > 0) {
         // sort the occupied offsets in ascending order
         for(int i = 0; i < count; ++i) {
            for(int j = i + 1; j < count; ++j) {
               if (scene.neighbourOffsets[i] > scene.neighbourOffsets[j]) {
                  int swap = scene.neighbourOffsets[j];
                  scene.neighbourOffsets[j] = scene.neighbourOffsets[i];
                  scene.neighbourOffsets[i] = swap;
               }
            }
         }
      }

      // The base offset is this creature's reach on its current side of the hero: reach 40 on the
      // left gives -40, which is then clamped to the view edges.
      boolean leftOfHero = this.x < hero.x;
      int offset;
      if ((offset = GameConfig.stats[this.kind][3]) == -1) {
         offset = GameConfig.stats[this.kind][2];
      }

      int maxReach = offset;
      if (leftOfHero) {
         offset = -offset;
      }

      if (offset < minOffset) {
         offset = minOffset;
      }

      if (offset > maxOffset) {
         offset = maxOffset;
      }

      if (count == 0) {
         return offset;
      } else if (!leftOfHero) {
         // On the right, a clash moves the offset to 20 below the neighbour and keeps stepping 20
         // lower while it is within 20 of the hero, then checks the next lower neighbour. Offset
         // 40 with a neighbour at 35 becomes 15, then -5, then -25.
         for(int i = count; Math.abs(offset - scene.neighbourOffsets[i - 1]) < 20; --i) {
            for(int base = scene.neighbourOffsets[i - 1]; Math.abs(offset = base - 20) < 20; base = offset) {
            }

            if (i <= 1) {
               break;
            }
         }
      } else {
         // Mirror of the right-side loop: a clash moves the offset to 20 above the neighbour,
         // stepping past the hero's ±20 zone, then checks the next higher neighbour.
         for(int i = 0; Math.abs(offset - scene.neighbourOffsets[i]) < 20; ++i) {
            for(int base = scene.neighbourOffsets[i]; Math.abs(offset = base + 20) < 20; base = offset) {
            }

            if (i >= count - 1) {
               break;
            }
         }
      }

      // An offset pushed past the reach becomes twice the reach toward the side with more room:
      // minOffset -100 and maxOffset 60 give -2 times the reach.
      if (Math.abs(offset) > maxReach) {
         return maxReach * 2 * (Math.abs(minOffset) > Math.abs(maxOffset) ? -1 : 1);
      }

      return offset;
   }

   /**
    * Plays the guard body sequence on bodyAnim (animation 9 on touch devices, 4 otherwise). The
    * first time it ends, the creature is sent to respawn state 14 with its slot arrays reset; the
    * next time, it finishes in state 9.
    */
   private void updateBody(Graphics graphics, long time, int viewX, int viewY) {
      byte animIndex = 0;
      if (LevelScene.isTouchDevice) {
         animIndex = 9;
      } else {
         animIndex = 4;
      }

      if (-1 == this.bodyAnim.render(graphics, animIndex, time, this.x - viewX, this.y - viewY, 0, false)) {
         if (this.retryCount < 1) {
            this.state = 14;
            if (this.bodyAnim != null) {
               this.bodyAnim.reset();

               for(int i = 0; i < this.slotAnims.length; ++i) {
                  this.slotPositions[i][0] = -1;
                  this.slotPositions[i][1] = -1;
                  this.slotTimers[i] = 0;
                  this.slotReady[i] = true;
               }
            }

            ++this.retryCount;
            return;
         }

         this.state = 9;
      }

   }

   /**
    * State 9 skips the body, but effects and the overlay still draw, so launched effects can
    * finish after the creature is done.
    */
   public void render(Graphics graphics, long time, int viewX, int viewY, int width, int height) {
      if (this.state != 9) {
         // While paused and not ready, stateStart is kept current so timed transitions do not fire
         // as soon as it unpauses.
         if (this.paused && !this.ready) {
            this.stateStart = time;
            return;
         }

         // Guard-state creatures other than type 11 draw through updateBody, which also moves them
         // on to respawn or state 9.
         if (this.state == 4 && this.type != 11) {
            this.updateBody(graphics, time, viewX, viewY);
         } else {
            super.render(graphics, time, viewX, viewY, width, height);
         }
      }

      this.drawEffects(graphics, time, viewX, viewY);
      this.renderOverlay(graphics, time, viewX, viewY, 200L);
   }
}
