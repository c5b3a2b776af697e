/*
 * Reports failed checks by printing them and routing an Exception to showException, which prints
 * its stack trace and puts an error Alert on the display. Only checkWithMessage numbers its
 * failures through assertCount; check reports a fixed "assert fail" message. The rest of the class
 * is a long list of int, boolean and String constants, each int name ending in its own value.
 */
package bratetia;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;

public class GameUtil {

    /**
     * On a false condition the count goes up first, so the third failed call prints and alerts
     * "ASSERT(3):" followed by msg; a true condition does nothing.
     */
    public static final void checkWithMessage(boolean condition, String msg) {
        if (!condition) {
            assertCount++;
            System.out.println("ASSERT(" + assertCount + "):" + msg);

            try {
                // The exception is thrown and caught here only so it carries a stack trace before
                // it goes to the alert.
                throw new Exception("ASSERT(" + assertCount + "):" + msg);
            } catch (Exception ex) {
                showException(ex);
            }
        }
    }

    /**
     * Unlike checkWithMessage, this neither counts nor numbers the failure; the alert text is
     * always the fixed "assert fail" message.
     */
    public static final void check(boolean condition) {
        if (!condition) {
            try {
                failAssert();
            } catch (Exception ex) {
                showException(ex);
            }
        }
    }
    /**
     * Counts only checkWithMessage failures; nothing in this class resets it.
     */
    public static int assertCount;

    /**
     * Throwing from a separate method puts this frame in the printed stack trace.
     */
    private static final void failAssert() throws Exception {
        throw new Exception("assert fail");
    }

    /**
     * Needs BrateTiaMIDlet.display to be set already, since the alert replaces whatever is on
     * screen.
     */
    public static void showException(Exception e) {
        // The stack trace goes to standard output before the alert appears; the alert shows
        // e.toString(), e.g. "java.lang.Exception: assert fail". With Display.setCurrent(Alert),
        // the screen that was showing comes back once the alert is dismissed.
        e.printStackTrace();
        Alert alert = new Alert("Exception", e.toString(), null, AlertType.ERROR);
        BrateTiaMIDlet.display.setCurrent(alert);
    }

    /**
     * Every constant from here on is a compile-time constant, so javac copies its value into each
     * class that reads it; after changing one, all users must be recompiled. Each int name ends in
     * its value, so a new value needs a new name too.
     */
    public static final int SETTING_12 = 12;
    public static final int SETTING_3 = 3;
    public static final int SETTING_4 = 4;
    public static final int SETTING_2 = 2;
    public static final int SETTING_6 = 6;
    public static final int SETTING_0 = 0;
    public static final int SETTING_1 = 1;
    /**
     * MODE_2 and MODE_0 further down form one family with values 0 and 2.
     */
    public static final int MODE_2 = 2;
    /**
     * Each COLOR_ value is a 24-bit 0xRRGGBB number written in decimal, as Graphics.setColor takes
     * it; here 8928067 = 0x88*65536 + 0x3B*256 + 0x43.
     */
    public static final int COLOR_883B43 = 8928067;
    public static final int COLOR_CA5E1B = 13262363;
    public static final int COLOR_A6FF9E = 10944414;
    public static final int COLOR_F08E2C = 15765036;
    public static final int COLOR_E7BEFA = 15187706;
    public static final int COLOR_F7B1B4 = 16232884;
    public static final int COLOR_95BBF8 = 9812984;
    public static final int COLOR_BDBDBD = 12434877;
    public static final int COLOR_058672 = 362098;
    public static final int COLOR_B8C806 = 12109830;
    public static final int COLOR_039078 = 233592;
    public static final int COLOR_E46F00 = 14970624;
    public static final int COLOR_B76EDE = 12021470;
    public static final int COLOR_D44461 = 13911137;
    public static final int COLOR_3661C4 = 3563972;
    /**
     * COLOR_WHITE, COLOR_FFFFFF and COLOR_WHITE_TEXT are all 16777215 (0xFFFFFF); LoadingCanvas
     * reads COLOR_WHITE for its white text and lines.
     */
    public static final int COLOR_WHITE = 16777215;
    public static final int COLOR_FFFFFF = 16777215;
    public static final int COLOR_D6BB2C = 14072620;
    public static final int COLOR_WHITE_TEXT = 16777215;
    /**
     * 1200 is the only DURATION_ value.
     */
    public static final int DURATION_1200 = 1200;
    /**
     * STATE_ values run from -2 to 6 plus 12, so code that uses them must allow negative states.
     */
    public static final int STATE_0 = 0;
    public static final int STATE_1 = 1;
    public static final int STATE_2 = 2;
    public static final int STATE_3 = 3;
    public static final int STATE_4 = 4;
    public static final int STATE_MINUS_1 = -1;
    public static final int STATE_5 = 5;
    public static final int STATE_6 = 6;
    public static final int STATE_MINUS_2 = -2;
    public static final int STATE_12 = 12;
    /**
     * LAYOUT_ values are 1, 2, 4, 8, 10, 16 and 54, declared out of order.
     */
    public static final int LAYOUT_1 = 1;
    public static final int LAYOUT_10 = 10;
    public static final int LAYOUT_2 = 2;
    public static final int LAYOUT_4 = 4;
    public static final int LAYOUT_54 = 54;
    public static final int LAYOUT_16 = 16;
    public static final int LAYOUT_8 = 8;
    /**
     * Every FLAG_ value but one is a single bit from 1 to 2048 and can be combined with |; FLAG_28
     * is three bits at once, 4 | 8 | 16, so it overlaps FLAG_4.
     */
    public static final int FLAG_4 = 4;
    public static final int FLAG_2 = 2;
    public static final int FLAG_64 = 64;
    public static final int FLAG_2048 = 2048;
    public static final int FLAG_32 = 32;
    public static final int FLAG_128 = 128;
    public static final int FLAG_1024 = 1024;
    public static final int FLAG_512 = 512;
    public static final int FLAG_256 = 256;
    public static final int FLAG_1 = 1;
    public static final int FLAG_28 = 28;
    /**
     * ACTION_ values are 0 to 4, 6 and 48; 48 is 32 + 16, two bits set.
     */
    public static final int ACTION_4 = 4;
    public static final int ACTION_1 = 1;
    public static final int ACTION_6 = 6;
    public static final int ACTION_3 = 3;
    public static final int ACTION_2 = 2;
    public static final int ACTION_48 = 48;
    public static final int ACTION_0 = 0;
    /**
     * DIRECTION_ values are 0, 1, 2, 4 and 5, with no 3.
     */
    public static final int DIRECTION_2 = 2;
    public static final int DIRECTION_0 = 0;
    public static final int DIRECTION_1 = 1;
    public static final int DIRECTION_4 = 4;
    public static final int DIRECTION_5 = 5;
    /**
     * INDEX_ offers 0 and -1.
     */
    public static final int MODE_0 = 0;
    public static final int INDEX_0 = 0;
    public static final int INDEX_MINUS_1 = -1;
    /**
     * POSITION_ mixes small values 0 to 13 with 20, 30, 156 and 168.
     */
    public static final int POSITION_0 = 0;
    public static final int POSITION_156 = 156;
    public static final int POSITION_30 = 30;
    public static final int POSITION_20 = 20;
    public static final int POSITION_9 = 9;
    public static final int POSITION_168 = 168;
    public static final int POSITION_8 = 8;
    public static final int POSITION_4 = 4;
    public static final int POSITION_3 = 3;
    public static final int POSITION_5 = 5;
    public static final int POSITION_2 = 2;
    public static final int POSITION_7 = 7;
    public static final int POSITION_1 = 1;
    public static final int POSITION_6 = 6;
    public static final int POSITION_11 = 11;
    public static final int POSITION_13 = 13;
    /**
     * SPRITE_ covers 0 to 10 and 15 to 19 with gaps, and -1.
     */
    public static final int SPRITE_6 = 6;
    public static final int SPRITE_7 = 7;
    public static final int SPRITE_10 = 10;
    public static final int SPRITE_9 = 9;
    public static final int SPRITE_18 = 18;
    public static final int SPRITE_1 = 1;
    public static final int SPRITE_16 = 16;
    public static final int SPRITE_17 = 17;
    public static final int SPRITE_19 = 19;
    public static final int SPRITE_0 = 0;
    public static final int SPRITE_5 = 5;
    public static final int SPRITE_4 = 4;
    public static final int SPRITE_15 = 15;
    public static final int SPRITE_8 = 8;
    public static final int SPRITE_MINUS_1 = -1;
    public static final int SPRITE_3 = 3;
    public static final int SPRITE_2 = 2;
    /**
     * TILE_ holds 0 to 9, 12 and 14.
     */
    public static final int TILE_8 = 8;
    public static final int TILE_0 = 0;
    public static final int TILE_4 = 4;
    public static final int TILE_6 = 6;
    public static final int TILE_9 = 9;
    public static final int TILE_3 = 3;
    public static final int TILE_1 = 1;
    public static final int TILE_5 = 5;
    public static final int TILE_2 = 2;
    public static final int TILE_7 = 7;
    public static final int TILE_12 = 12;
    public static final int TILE_14 = 14;
    /**
     * ITEM_ holds 0, 2, 3 and 70.
     */
    public static final int ITEM_3 = 3;
    public static final int ITEM_70 = 70;
    public static final int ITEM_0 = 0;
    public static final int ITEM_2 = 2;
    /**
     * SOUND_ holds 1, 2, 18 and 128.
     */
    public static final int SOUND_2 = 2;
    public static final int SOUND_1 = 1;
    public static final int SOUND_128 = 128;
    public static final int SOUND_18 = 18;
    public static final int SPEED_2 = 2;
    /**
     * A constant boolean, so any test on it is settled when the calling class is compiled.
     */
    public static final boolean FEATURE_DISABLED = false;
    /**
     * ROOM_ holds 2, 4, 6 and 9.
     */
    public static final int ROOM_2 = 2;
    public static final int ROOM_9 = 9;
    public static final int ROOM_6 = 6;
    public static final int ROOM_4 = 4;
    /**
     * PLAYER_ holds 0 to 3 and 6.
     */
    public static final int PLAYER_6 = 6;
    public static final int PLAYER_2 = 2;
    public static final int PLAYER_1 = 1;
    public static final int PLAYER_3 = 3;
    public static final int PLAYER_0 = 0;
    /**
     * COMMAND_ values are the seven consecutive numbers 101 to 107, declared out of order.
     */
    public static final int COMMAND_102 = 102;
    public static final int COMMAND_104 = 104;
    public static final int COMMAND_103 = 103;
    public static final int COMMAND_101 = 101;
    public static final int COMMAND_105 = 105;
    public static final int COMMAND_107 = 107;
    public static final int COMMAND_106 = 106;
    /**
     * HUD_ includes the negative value -4 next to 18, 20, 21 and 165.
     */
    public static final int HUD_18 = 18;
    public static final int HUD_MINUS_4 = -4;
    public static final int HUD_21 = 21;
    public static final int HUD_165 = 165;
    public static final int HUD_20 = 20;
    /**
     * SCORE_ holds 2, 3, 5 and 20.
     */
    public static final int SCORE_3 = 3;
    public static final int SCORE_20 = 20;
    public static final int SCORE_5 = 5;
    public static final int SCORE_2 = 2;
    public static final int BONUS_3 = 3;
    public static final int BONUS_1 = 1;
    public static final int LIVES_3 = 3;
    public static final int LIVES_4 = 4;
    /**
     * Chinese label text meaning "Your score:", inlined into its users like the int constants.
     */
    public static final String SCORE_LABEL = "您的分数:";
    public static final int LIVES_2 = 2;
    /**
     * RESULT_ holds 0, 1, 2, 5 and 8.
     */
    public static final int RESULT_2 = 2;
    public static final int RESULT_1 = 1;
    public static final int RESULT_0 = 0;
    public static final int RESULT_8 = 8;
    public static final int RESULT_5 = 5;
    public static final int TIMER_1 = 1;
    public static final int TIMER_2 = 2;
    /**
     * MOVE_ includes -9 next to 0 to 3 and 150.
     */
    public static final int MOVE_2 = 2;
    public static final int MOVE_150 = 150;
    public static final int MOVE_0 = 0;
    public static final int MOVE_MINUS_9 = -9;
    public static final int MOVE_3 = 3;
    public static final int MOVE_1 = 1;
    /**
     * JUMP_ holds 1, 11, 14, 15 and 17.
     */
    public static final int JUMP_1 = 1;
    public static final int JUMP_17 = 17;
    public static final int JUMP_14 = 14;
    public static final int JUMP_11 = 11;
    public static final int JUMP_15 = 15;
    public static final int FALL_1 = 1;
    public static final int FALL_2 = 2;
    /**
     * FRAME_ holds 1, 2, 4, 9, 12 and 27.
     */
    public static final int FRAME_1 = 1;
    public static final int FRAME_4 = 4;
    public static final int FRAME_2 = 2;
    public static final int FRAME_12 = 12;
    public static final int FRAME_9 = 9;
    public static final int FRAME_27 = 27;
    /**
     * ANIM_ covers every value from 0 to 16 except none missing below 17, plus 25 and 26.
     */
    public static final int ANIM_9 = 9;
    public static final int ANIM_10 = 10;
    public static final int ANIM_5 = 5;
    public static final int ANIM_11 = 11;
    public static final int ANIM_14 = 14;
    public static final int ANIM_2 = 2;
    public static final int ANIM_26 = 26;
    public static final int ANIM_1 = 1;
    public static final int ANIM_7 = 7;
    public static final int ANIM_13 = 13;
    public static final int ANIM_15 = 15;
    public static final int ANIM_25 = 25;
    public static final int ANIM_4 = 4;
    public static final int ANIM_3 = 3;
    public static final int ANIM_8 = 8;
    public static final int ANIM_6 = 6;
    public static final int ANIM_12 = 12;
    public static final int ANIM_0 = 0;
    public static final int ANIM_16 = 16;
    /**
     * IMAGE_ values lie between 0 and 67 with many gaps.
     */
    public static final int IMAGE_9 = 9;
    public static final int IMAGE_10 = 10;
    public static final int IMAGE_21 = 21;
    public static final int IMAGE_22 = 22;
    public static final int IMAGE_30 = 30;
    public static final int IMAGE_35 = 35;
    public static final int IMAGE_49 = 49;
    public static final int IMAGE_44 = 44;
    public static final int IMAGE_39 = 39;
    public static final int IMAGE_46 = 46;
    public static final int IMAGE_40 = 40;
    public static final int IMAGE_47 = 47;
    public static final int IMAGE_50 = 50;
    public static final int IMAGE_51 = 51;
    public static final int IMAGE_55 = 55;
    public static final int IMAGE_38 = 38;
    public static final int IMAGE_31 = 31;
    public static final int IMAGE_34 = 34;
    public static final int IMAGE_0 = 0;
    public static final int IMAGE_24 = 24;
    public static final int IMAGE_65 = 65;
    public static final int IMAGE_1 = 1;
    public static final int IMAGE_37 = 37;
    public static final int IMAGE_59 = 59;
    public static final int IMAGE_67 = 67;
    public static final int IMAGE_18 = 18;
    public static final int IMAGE_23 = 23;
    public static final int IMAGE_53 = 53;
    public static final int IMAGE_33 = 33;
    public static final int IMAGE_63 = 63;
    public static final int IMAGE_54 = 54;
    public static final int IMAGE_20 = 20;
    public static final int IMAGE_57 = 57;
    public static final int IMAGE_56 = 56;
    public static final int IMAGE_52 = 52;
    public static final int IMAGE_32 = 32;
    public static final int IMAGE_19 = 19;
    public static final int IMAGE_13 = 13;
    /**
     * GLYPH_ holds 0 to 4, 9, 10, 13, 36 and 58.
     */
    public static final int GLYPH_9 = 9;
    public static final int GLYPH_36 = 36;
    public static final int GLYPH_58 = 58;
    public static final int GLYPH_13 = 13;
    public static final int GLYPH_3 = 3;
    public static final int GLYPH_10 = 10;
    public static final int GLYPH_2 = 2;
    public static final int GLYPH_0 = 0;
    public static final int GLYPH_1 = 1;
    public static final int GLYPH_4 = 4;
    public static final int CURSOR_3 = 3;
    /**
     * The true counterpart of FEATURE_DISABLED, also fixed at compile time in every class that
     * reads it.
     */
    public static final boolean FEATURE_ENABLED = true;
    public static final int CURSOR_0 = 0;
    public static final int CURSOR_1 = 1;
    /**
     * ROW_ holds 0, 1, 4, 5 and 6.
     */
    public static final int ROW_1 = 1;
    public static final int ROW_4 = 4;
    public static final int ROW_5 = 5;
    public static final int ROW_0 = 0;
    public static final int ROW_6 = 6;
    /**
     * COLUMN_ holds 0 to 3 and 7 to 11.
     */
    public static final int COLUMN_1 = 1;
    public static final int COLUMN_2 = 2;
    public static final int COLUMN_3 = 3;
    public static final int COLUMN_0 = 0;
    public static final int COLUMN_11 = 11;
    public static final int COLUMN_9 = 9;
    public static final int COLUMN_7 = 7;
    public static final int COLUMN_8 = 8;
    public static final int COLUMN_10 = 10;
    /**
     * MARGIN_ holds 7, 20, 40 and 50.
     */
    public static final int MARGIN_7 = 7;
    public static final int MARGIN_50 = 50;
    public static final int MARGIN_40 = 40;
    public static final int MARGIN_20 = 20;
    /**
     * OFFSET_ holds 0, 1, 2, 6, 7, 25, 40 and 45.
     */
    public static final int OFFSET_7 = 7;
    public static final int OFFSET_6 = 6;
    public static final int OFFSET_2 = 2;
    public static final int OFFSET_1 = 1;
    public static final int OFFSET_45 = 45;
    public static final int OFFSET_0 = 0;
    public static final int OFFSET_40 = 40;
    public static final int OFFSET_25 = 25;
    /**
     * DELAY_ and INTERVAL_ below share the same two values, 1000 and 500.
     */
    public static final int DELAY_1000 = 1000;
    public static final int DELAY_500 = 500;
    public static final int INTERVAL_1000 = 1000;
    public static final int INTERVAL_500 = 500;
    /**
     * TIMEOUT_ holds 50 and 15000.
     */
    public static final int TIMEOUT_50 = 50;
    public static final int TIMEOUT_15000 = 15000;
    /**
     * BAR_ includes -2 and -5 next to small values and 21, 159 and 177.
     */
    public static final int BAR_5 = 5;
    public static final int BAR_3 = 3;
    public static final int BAR_MINUS_2 = -2;
    public static final int BAR_159 = 159;
    public static final int BAR_21 = 21;
    public static final int BAR_1 = 1;
    public static final int BAR_MINUS_5 = -5;
    public static final int BAR_177 = 177;
    public static final int BAR_4 = 4;
    public static final int BAR_0 = 0;
    /**
     * STEP_ gives the three signs -1, 0 and 1.
     */
    public static final int STEP_1 = 1;
    public static final int STEP_MINUS_1 = -1;
    public static final int STEP_0 = 0;
    /**
     * PANEL_ includes -3 next to 0 to 6, 52, 55 and 162.
     */
    public static final int PANEL_1 = 1;
    public static final int PANEL_6 = 6;
    public static final int PANEL_MINUS_3 = -3;
    public static final int PANEL_162 = 162;
    public static final int PANEL_55 = 55;
    public static final int PANEL_5 = 5;
    public static final int PANEL_52 = 52;
    public static final int PANEL_4 = 4;
    public static final int PANEL_2 = 2;
    public static final int PANEL_0 = 0;
    /**
     * PAGE_ holds 0, 1 and 3.
     */
    public static final int PAGE_1 = 1;
    public static final int PAGE_0 = 0;
    public static final int PAGE_3 = 3;
    /**
     * LABEL_ holds 0, 1 and the eight consecutive numbers 181 to 188.
     */
    public static final int LABEL_1 = 1;
    public static final int LABEL_187 = 187;
    public static final int LABEL_182 = 182;
    public static final int LABEL_185 = 185;
    public static final int LABEL_183 = 183;
    public static final int LABEL_188 = 188;
    public static final int LABEL_181 = 181;
    public static final int LABEL_186 = 186;
    public static final int LABEL_184 = 184;
    public static final int LABEL_0 = 0;
}
