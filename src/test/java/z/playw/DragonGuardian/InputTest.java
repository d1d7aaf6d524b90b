/*
 * Checks the input helpers of MainCanvas on their own, with no emulator: slice splits a delimited
 * charset string into fields, translateKeyCode turns a device key code and game action into a
 * keyboard code, and getActionByPointer turns a touch point into an action character. typed sends
 * one translated key through a new PWAdvancedKeyboard, so the key tests see what the keyboard
 * itself would deliver.
 */
package z.playw.DragonGuardian;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import z.playw.j2me.util.PWAdvancedKeyboard;

/**
 * The rules the input rests on: MainCanvas.slice splitting the keyboard's charsets, and device
 * keys and touches becoming the keyboard's action characters.
 */
public class InputTest
{
	@Test
	public void sliceKeepsEmptyFieldsInPlace()
	{
		// An empty field between two delimiters becomes null, not "", so each field keeps its
		// position: "^^abc^def" gives four fields.
		assertArrayEquals(new String[] { null, null, "abc", "def" }, MainCanvas.slice("^^abc^def", '^'));
		// A trailing delimiter adds a last null field, giving three fields.
		assertArrayEquals(new String[] { "0", "1", null }, MainCanvas.slice("0^1^", '^'));
		assertArrayEquals(new String[] { "abc" }, MainCanvas.slice("abc", '^'));
		assertEquals(12, MainCanvas.slice(PWAdvancedKeyboard.EMPTY_CHARSET, '^').length);
	}

	static char typed(int keyCode, int gameAction)
	{
		// A new keyboard on each call, so no earlier press is left queued.
		PWAdvancedKeyboard keyboard = new PWAdvancedKeyboard(PWAdvancedKeyboard.EMPTY_CHARSET);
		keyboard.keyPressed(MainCanvas.translateKeyCode(keyCode, gameAction));
		// Returns NO_KEY when the press queued nothing, as with the unmapped code -20 below.
		return keyboard.hasMoreKeys ? keyboard.nextChar() : PWAdvancedKeyboard.NO_KEY;
	}

	@Test
	public void deviceKeysBecomeTheKeyboardsActions()
	{
		assertEquals(PWAdvancedKeyboard.LEFT_BUTTON, typed(MainCanvas.SOFT_KEY_LEFT, 0));
		assertEquals(PWAdvancedKeyboard.RIGHT_BUTTON, typed(MainCanvas.SOFT_KEY_RIGHT, 0));
		assertEquals(PWAdvancedKeyboard.UP_ARROW, typed(-1, Canvas.UP));
		assertEquals(PWAdvancedKeyboard.DOWN_ARROW, typed(-2, Canvas.DOWN));
		assertEquals(PWAdvancedKeyboard.LEFT_ARROW, typed(-3, Canvas.LEFT));
		assertEquals(PWAdvancedKeyboard.RIGHT_ARROW, typed(-4, Canvas.RIGHT));
		assertEquals(PWAdvancedKeyboard.FIRE_BUTTON, typed(-5, Canvas.FIRE));
		// a digit stays a digit even where the device gives it a game action
		assertEquals('2', typed(Canvas.KEY_NUM2, Canvas.UP));
		assertEquals('5', typed(Canvas.KEY_NUM5, Canvas.FIRE));
		assertEquals(PWAdvancedKeyboard.NO_KEY, typed(-20, 0));
	}

	@Test
	public void touchesAreTheSoftKeysAndTheKeypad()
	{
		// The bottom corners are the soft keys; elsewhere the screen acts as a keypad, with '1'
		// top left, '5' in the middle and '8' and '9' along the bottom.
		assertEquals(PWAdvancedKeyboard.LEFT_BUTTON, MainCanvas.getActionByPointer(10, 470));
		assertEquals(PWAdvancedKeyboard.RIGHT_BUTTON, MainCanvas.getActionByPointer(350, 470));
		assertEquals('1', MainCanvas.getActionByPointer(0, 0));
		assertEquals('5', MainCanvas.getActionByPointer(180, 240));
		assertEquals('8', MainCanvas.getActionByPointer(180, 470));
		assertEquals('9', MainCanvas.getActionByPointer(359, 400));
	}
}
