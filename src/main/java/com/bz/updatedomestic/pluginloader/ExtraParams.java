/*
 * Holds one static game identifier that any code can read or reassign.
 */
package com.bz.updatedomestic.pluginloader;

/*@desc: 游戏的ID
 */
public class ExtraParams {
    /**
     * Not final, so an assignment anywhere changes it for every reader.
     */
    public static String gameId = "YOUR_GAME_ID";
}
