/*
 * Turns key events into characters for text entry. In direct mode pressKey and releaseKey push
 * each character with a press (0) or release (1) flag into a 60-entry ring queue that readNext
 * drains. In multi-tap mode number keys cycle through the characters of a '^'-separated table and
 * edit text in place. pressKey, releaseKey, readNext and clearBuffer are synchronized, so key
 * events and the reader can run on different threads. text starts null and must be assigned before
 * multi-tap input arrives.
 */
package game;

import z.playw.template.Mid;

public final class MultiTapKeypad {
   public byte keyMode;
   public char currentChar;
   /**
    * Digit of the last multi-tap key; -1 before any press, so the first press always starts a new
    * character.
    */
   private int lastCycleKey = -1;
   public boolean pressEnabled = true;
   public boolean releaseEnabled = true;
   /**
    * True while readIndex has not caught up with writeIndex; readNext returns '\b' when it is
    * false.
    */
   public boolean hasPending = false;
   public StringBuffer text;
   /**
    * Ten rows, one per digit key; * and # map to 10 and 11, which cycleCharacter ignores because
    * they fall outside the table.
    */
   private char[][] cycleTable;
   private short readIndex;
   private short writeIndex;
   private byte[] modeQueue;
   private char[] charQueue;
   private boolean multitap = false;
   private int maxLength = 0;
   private int cycleIndex = 0;
   private long lastKeyTime;

   public MultiTapKeypad(String table) {
      this.parseTable(table);
   }

   /**
    * Splits the table on '^' into one row per digit key; a null part gives an empty row, so that
    * key adds nothing in multi-tap mode.
    */
   private void parseTable(String table) {
      char[][] keys = new char[10][];
      String[] parts = GameCanvas.splitString(table, '^');

      for(int i = 0; i < keys.length; ++i) {
         String part;
         if ((part = parts[i]) != null) {
            keys[i] = new char[part.length()];

            for(int j = 0; j < part.length(); ++j) {
               keys[i][j] = part.charAt(j);
            }
         } else {
            keys[i] = new char[0];
         }
      }

      this.initTable(keys, 60);
      this.multitap = false;
      this.cycleIndex = 0;
      this.text = null;
   }

   /**
    * Drops all unread entries by moving the read index to the write index.
    */
   public final synchronized void clearBuffer() {
      this.readIndex = this.writeIndex;
      this.hasPending = false;
   }

   private void initTable(char[][] table, int capacity) {
      this.cycleTable = table;
      this.writeIndex = 0;
      this.readIndex = 0;
      this.modeQueue = new byte[capacity];
      this.charQueue = new char[capacity];
      this.hasPending = false;
   }

   /**
    * Returns '\b' when the queue is empty; keyMode records whether the char came from a key press
    * (0) or a key release (1).
    */
   public final synchronized char readNext() {
      if (!this.hasPending) {
         return '\b';
      } else {
         this.keyMode = this.modeQueue[this.readIndex];
         this.currentChar = this.charQueue[this.readIndex];
         this.advanceRead();
         return this.currentChar;
      }
   }

   /**
    * In direct mode digits, * and # become their own characters through keyToDigit; other codes
    * use Mid.getKeyChar, and a '\b' result drops the key.
    */
   public final synchronized void pressKey(int keyCode) {
      if (this.pressEnabled) {
         if (this.multitap) {
            this.handleMultitap(keyCode);
         } else {
            int digit;
            char ch;
            if ((digit = keyToDigit(keyCode)) != -1) {
               ch = "0123456789*#".charAt(digit);
            } else {
               char mapped;
               if ((mapped = Mid.getKeyChar(keyCode)) == '\b') {
                  return;
               }

               ch = mapped;
            }

            this.enqueue((byte)0, ch);
         }
      }
   }

   public final synchronized void releaseKey(int keyCode) {
      // Releases are queued only in direct mode; multi-tap input ignores them.
      if (this.releaseEnabled & !this.multitap) {
         int digit;
         char ch;
         if ((digit = keyToDigit(keyCode)) != -1) {
            ch = "0123456789*#".charAt(digit);
         } else {
            char mapped;
            if ((mapped = Mid.getKeyChar(keyCode)) == '\b') {
               return;
            }

            ch = mapped;
         }

         this.enqueue((byte)1, ch);
      }
   }

   private synchronized void handleMultitap(int keyCode) {
      int digit;
      if ((digit = keyToDigit(keyCode)) != -1) {
         this.cycleCharacter(digit);
      } else {
         char mapped;
         if ((mapped = Mid.getKeyChar(keyCode)) != '\b') {
            this.enqueue((byte)0, mapped);
         }

      }
   }

   /**
    * A different key, a pause of 1000 ms or more, or a one-character row starts a new character at
    * index 0; otherwise the last character is replaced by the next one in the row, wrapping. A row
    * "abc" pressed three times quickly gives 'c', and a fourth time 'a'. At maxLength the last
    * character is dropped first, so the length stays at maxLength.
    */
   private void cycleCharacter(int digit) {
      long now = System.currentTimeMillis();
      if (digit >= 0 && digit < this.cycleTable.length && this.cycleTable[digit].length > 0) {
         if (digit != this.lastCycleKey || this.lastKeyTime + 1000L <= now || this.cycleTable[digit].length <= 1) {
            this.cycleIndex = 0;
            if (this.text.length() >= this.maxLength) {
               this.text.deleteCharAt(this.maxLength - 1);
            }
         } else {
            // same key pressed again quickly: replace the last character with the next one
            this.backspace();
            this.cycleIndex = (this.cycleIndex + 1) % this.cycleTable[digit].length;
         }

         this.text.append(this.cycleTable[digit][this.cycleIndex]);
         this.lastKeyTime = now;
         this.lastCycleKey = digit;
      }
   }

   /**
    * Maps the codes of '0' to '9' to 0 to 9, '*' to 10 and '#' to 11, each the index of that
    * character in "0123456789*#"; any other code gives -1.
    */
   private static int keyToDigit(int keyCode) {
      switch(keyCode) {
         case 35:
            return 11;
         case 42:
            return 10;
         case 48:
            return 0;
         case 49:
            return 1;
         case 50:
            return 2;
         case 51:
            return 3;
         case 52:
            return 4;
         case 53:
            return 5;
         case 54:
            return 6;
         case 55:
            return 7;
         case 56:
            return 8;
         case 57:
            return 9;
         default:
            return -1;
      }
   }

   private void backspace() {
      if (this.text.length() > 0) {
         this.text.deleteCharAt(this.text.length() - 1);
      }

   }

   /**
    * Writes at writeIndex and wraps to 0 at the queue length; the synchronized key handlers call
    * it while holding the lock.
    */
   public final void enqueue(byte mode, char ch) {
      this.modeQueue[this.writeIndex] = mode;
      this.charQueue[this.writeIndex] = ch;
      ++this.writeIndex;
      if (this.writeIndex == this.charQueue.length) {
         this.writeIndex = 0;
      }

      this.hasPending = true;
   }

   /**
    * Wraps like enqueue and clears hasPending once the reader reaches the writer.
    */
   private void advanceRead() {
      ++this.readIndex;
      if (this.readIndex == this.charQueue.length) {
         this.readIndex = 0;
      }

      this.hasPending = this.readIndex != this.writeIndex;
   }
}
