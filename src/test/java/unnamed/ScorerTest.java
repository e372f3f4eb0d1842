/*
 * Opens the Scorer from the main menu and drives its player list by keys, typing values into the
 * forms that open. After each step it compares the screen's shown text, up to "Menu", with the
 * expected title, names and scores.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import valsafen.ValsaFen;

public class ScorerTest {

	@Test
	public void addsRenamesScoresResetsAndDeletesPlayers() throws Exception {
		ValsaFen app = Emulator.start();
		Emulator.open(Emulator.mainMenu(), app.language.get(53));
		assertTrue(Emulator.waitFor(() -> Emulator.current() instanceof ScoreListScreen));
		ScoreListScreen scorer = (ScoreListScreen) Emulator.current();

		// the "Add new player" row adds "Player n" and stays on that row
		Emulator.press(Emulator.SELECT);
		Emulator.press('5');
		// SELECT and then '5' on the add row each add a player, giving two players plus the add
		// row.
		assertEquals(3, scorer.itemCount);
		assertEquals("Scorer\nPlayer 1\nPlayer 2\nAdd new player\n0\n0\n", Emulator.shown(scorer).split("Menu")[0]);

		// 7 adds, * subtracts, 5 renames; empty or wrong entries change nothing
		Emulator.press(Emulator.UP);
		Emulator.press('7');
		Emulator.enter("12", scorer);
		Emulator.press('*');
		Emulator.enter("5", scorer);
		Emulator.press('7');
		Emulator.enter("-", scorer);
		Emulator.press('*');
		Emulator.enter("", scorer);
		Emulator.press('5');
		Emulator.enter("", scorer);
		Emulator.press('5');
		Emulator.enter("Ann", scorer);
		assertTrue(Emulator.current() == scorer);
		// The scores give 12 - 5 = 7; the "-" and empty entries leave the score and name as they
		// were.
		assertEquals("Scorer\nPlayer 1\nAdd new player\nAnn\n0\n7\n", Emulator.shown(scorer).split("Menu")[0]);

		// menu: Delete player, Reset, Help
		Emulator.press(Emulator.SOFT_LEFT);
		Emulator.press(Emulator.DOWN);
		Emulator.press(Emulator.SELECT);
		// The second pop-up entry sets every score back to 0.
		assertEquals("Scorer\nPlayer 1\nAdd new player\nAnn\n0\n0\n", Emulator.shown(scorer).split("Menu")[0]);
		Emulator.press(Emulator.SOFT_LEFT);
		Emulator.press(Emulator.SELECT);
		// Deletes the selected player, Ann, leaving one player and the add row.
		assertEquals(2, scorer.itemCount);
		assertEquals("Scorer\nAdd new player\nPlayer 1\n0\n", Emulator.shown(scorer).split("Menu")[0]);
		Emulator.press(Emulator.SOFT_LEFT);
		// UP from the first pop-up entry goes to Help.
		Emulator.press(Emulator.UP);
		Emulator.press(Emulator.SELECT);
		assertTrue(Emulator.waitFor(() -> Emulator.current() instanceof HelpScreen));
		Emulator.press(Emulator.SOFT_RIGHT);
		assertTrue(Emulator.waitFor(() -> Emulator.current() == scorer));
		Emulator.press(Emulator.SOFT_RIGHT);
		assertTrue(Emulator.waitFor(() -> Emulator.current() instanceof MenuScreen));
	}
}
