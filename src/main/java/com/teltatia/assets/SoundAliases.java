/*
 * Holds a two-column table from game event names to numbered audio base names, and the lookup that
 * both players run before matching loaded files.
 */
package com.teltatia.assets;

public class SoundAliases
{
    /**
     * Several rows share a second column, e.g. catch_coin and catch_gem both give music29, and
     * depth and shoot both give music4.
     */
    public static String[][] table =
        {
            {"bgm_danger", "music37"},
            {"bgm_game0", "music36"},
            {"bgm_game1", "music35"},
            {"bgm_heart", "music34"},
            {"bgm_menu", "music33"},
            {"bgm_roll", "music32"},
            {"bomb", "music31"},
            {"button", "music30"},
            {"catch_coin", "music29"},
            {"catch_gem", "music29"},
            {"changeball", "music27"},
            {"clearsame", "music26"},
            {"collision", "music25"},
            {"collision2", "music24"},
            {"colorcloud", "music23"},
            {"combo", "music22"},
            {"depth", "music4"},
            {"depth1", "music41"},
            {"depth2", "music42"},
            {"depth3", "music43"},
            {"depth4", "music44"},
            {"depth5", "music45"},
            {"door_closing", "music16"},
            {"door_opening", "music15"},
            {"fail", "music14"},
            {"gap", "music13"},
            {"lightning", "music12"},
            {"path", "music11"},
            {"propaim", "music10"},
            {"propback", "music9"},
            {"propfast", "music8"},
            {"proppause", "music7"},
            {"proppop", "music6"},
            {"propslow", "music5"},
            {"shoot", "music4"},
            {"staradd", "music3"},
            {"stone_close", "music2"},
            {"vic", "music1"},
        };

    /**
     * Compares the name with every cell of every row and returns that row's second cell. A base
     * name that is in the table therefore maps to itself, a later matching row overrides an
     * earlier one, and no match returns "". E.g. "vic" gives "music1", and "music1" gives "music1"
     * too.
     */
    public static String lookup(final String[][] table, final String file) {
        String res = "";
        for(int i=0; i<table.length; i++)
        {
            for(int j=0; j<table[i].length; j++)
            {
                if(table[i][j].equals(file))
                {
                    res = table[i][1];
                }
            }
        }
        return res;
    }
}
