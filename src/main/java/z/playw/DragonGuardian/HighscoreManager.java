/*
 * Declares an empty class with no fields or methods here.
 */
package z.playw.DragonGuardian;

public class HighscoreManager {
}
