/*
 * Builds each console's list of cheats by pairing row i of a fixed button table with the title and
 * description at index i of two string-array resources. getPs4Cheats and getXboxOneCheats differ
 * only in which table they hand to getCheats. The two tables line up cheat for cheat, so both
 * consoles share one set of titles. Each call reads the resources again and returns a new list.
 */
package com.ralvolio.games.model;

import android.content.Context;

import com.ralvolio.games.R;

import java.util.ArrayList;

import static com.ralvolio.games.model.ControllerButton.*;

/**
 * A cheat: its title, its description and the buttons in the order they are entered. Both consoles
 * share the titles and descriptions of R.array.cheat_titles and R.array.cheat_descriptions.
 */
public class Cheat {
    /**
     * Row i is the code of cheat i. Row order must follow cheat_titles and cheat_descriptions,
     * because getCheats pairs them by index alone. Rows run from 7 buttons (row 6) to 16 (row 7).
     */
    private static final ControllerButton[][] PS4_CODES = {
            {RIGHT, CROSS, RIGHT, LEFT, RIGHT, R1, RIGHT, LEFT, CROSS, TRIANGLE},
            {CIRCLE, L1, TRIANGLE, R2, CROSS, SQUARE, CIRCLE, RIGHT, SQUARE, L1, L1, L1},
            {R1, R1, CIRCLE, R2, RIGHT, LEFT, RIGHT, LEFT, RIGHT, LEFT},
            {R1, R1, CIRCLE, R2, LEFT, RIGHT, LEFT, RIGHT, LEFT, RIGHT},
            {TRIANGLE, R2, LEFT, L1, CROSS, RIGHT, TRIANGLE, DOWN, SQUARE, L1, L1, L1},
            {LEFT, LEFT, TRIANGLE, TRIANGLE, RIGHT, RIGHT, LEFT, RIGHT, SQUARE, R1, R2},
            {TRIANGLE, LEFT, RIGHT, RIGHT, L2, L1, SQUARE},
            {L1, L2, R1, R2, LEFT, RIGHT, LEFT, RIGHT, L1, L2, R1, R2, LEFT, RIGHT, LEFT, RIGHT},
    };
    /**
     * Same order as PS4_CODES, button for button: CROSS becomes A, CIRCLE becomes B, SQUARE
     * becomes X, TRIANGLE becomes Y, and L1, L2, R1 and R2 become LB, LT, RB and RT, while the
     * d-pad stays as it is.
     */
    private static final ControllerButton[][] XBOX_ONE_CODES = {
            {RIGHT, A, RIGHT, LEFT, RIGHT, RB, RIGHT, LEFT, A, Y},
            {B, LB, Y, RT, A, X, B, RIGHT, X, LB, LB, LB},
            {RB, RB, B, RT, RIGHT, LEFT, RIGHT, LEFT, RIGHT, LEFT},
            {RB, RB, B, RT, LEFT, RIGHT, LEFT, RIGHT, LEFT, RIGHT},
            {Y, RT, LEFT, LB, A, RIGHT, Y, DOWN, X, LB, LB, LB},
            {LEFT, LEFT, Y, Y, RIGHT, RIGHT, LEFT, RIGHT, X, RB, RT},
            {Y, LEFT, RIGHT, RIGHT, LT, LB, X},
            {LB, LT, RB, RT, LEFT, RIGHT, LEFT, RIGHT, LB, LT, RB, RT, LEFT, RIGHT, LEFT, RIGHT},
    };

    private final String title;
    private final String description;
    private final ControllerButton[] cheatCode;

    private Cheat(String title, String description, ControllerButton[] cheatCode) {
        this.title = title;
        this.description = description;
        this.cheatCode = cheatCode;
    }

    public static ArrayList<Cheat> getPs4Cheats(Context context) {
        return getCheats(context, PS4_CODES);
    }

    public static ArrayList<Cheat> getXboxOneCheats(Context context) {
        return getCheats(context, XBOX_ONE_CODES);
    }

    /**
     * The table sets the count: 8 rows give 8 cheats. Both string arrays need at least
     * codes.length entries, or the loop throws ArrayIndexOutOfBoundsException. Extra entries are
     * ignored.
     */
    private static ArrayList<Cheat> getCheats(Context context, ControllerButton[][] codes) {
        String[] titles = context.getResources().getStringArray(R.array.cheat_titles);
        String[] descriptions = context.getResources().getStringArray(R.array.cheat_descriptions);
        ArrayList<Cheat> cheats = new ArrayList<>();
        for (int i = 0; i < codes.length; i++) {
            cheats.add(new Cheat(titles[i], descriptions[i], codes[i]));
        }
        return cheats;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Returns the row of the static table itself, which every list shares, so callers must only
     * read it.
     */
    public ControllerButton[] getCheatCode() {
        return cheatCode;
    }
}
