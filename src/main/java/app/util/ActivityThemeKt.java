/*
 * Maps an int colour to a theme style resource through a fixed switch table. Before that lookup,
 * it picks either a caller-given colour or the configured theme colour. themeIdForActivity is the
 * entry point and may read the colour from AppUtils.getConfig; themeIdForColor then matches that
 * exact int value against its cases and returns the matching ThemeStyles constant. Any value that
 * is not listed falls through to one fixed fallback theme, so the lookup never fails for an
 * unknown colour.
 */
package app.util;

import android.app.Activity;

import org.jetbrains.annotations.NotNull;

import app.theme.ThemeStyles;
import kotlin.jvm.internal.Intrinsics;

/**
 * Holds only static methods and no fields; results depend solely on the arguments and, in
 * themeIdForActivity, on the stored config.
 */
public final class ActivityThemeKt {

	/**
	 * Returns the theme whose case value equals color exactly, with no nearest-colour matching, so
	 * a colour one unit away from a listed value gets the fallback theme. Example: -43230 returns
	 * AppTheme_FF5722, while -43231 is unlisted and returns AppTheme_F57C00.
	 */
	public static final int themeIdForColor(@NotNull Activity activity, int color) {
		// activity is only null-checked and is not read afterwards; the chosen theme depends on
		// color alone. A null activity throws before the switch runs, and the message carries the
		// parameter label.
		Intrinsics.checkNotNullParameter(activity, "$this$getThemeId");
		// Case values are signed 32-bit ints. Written as two's complement hex, each listed value
		// has FF in its top byte, and its low 24 bits equal the suffix of the returned constant
		// name; for example, -43230 is 0xFFFF5722 and returns AppTheme_FF5722.
		switch (color) {
			// Because a top byte other than FF never matches, a value such as 16733986
			// (0x00FF5722, the same low bits as this case) is unlisted and returns the fallback.
			case -43230: return ThemeStyles.AppTheme_FF5722;
			case -37120: return ThemeStyles.AppTheme_FF6F00;
			case -36797: return ThemeStyles.AppTheme_FF7043;
			case -30107: return ThemeStyles.AppTheme_FF8A65;
			case -28928: return ThemeStyles.AppTheme_FF8F00;
			case -26624: return ThemeStyles.AppTheme_FF9800;
			case -24576: return ThemeStyles.AppTheme_FFA000;
			case -22746: return ThemeStyles.AppTheme_FFA726;
			case -21615: return ThemeStyles.AppTheme_FFAB91;
			case -19712: return ThemeStyles.AppTheme_FFB300;
			case -18611: return ThemeStyles.AppTheme_FFB74D;
			// -16777216 is 0xFF000000, the most negative value in the table; nothing below it is
			// listed.
			case -16777216: return ThemeStyles.AppTheme_000000;
			case -16757440: return ThemeStyles.AppTheme_004D40;
			case -16752540: return ThemeStyles.AppTheme_006064;
			case -16750244: return ThemeStyles.AppTheme_00695C;
			case -16746133: return ThemeStyles.AppTheme_00796B;
			case -16743537: return ThemeStyles.AppTheme_00838F;
			case -16742021: return ThemeStyles.AppTheme_00897B;
			case -16738680: return ThemeStyles.AppTheme_009688;
			case -16738393: return ThemeStyles.AppTheme_0097A7;
			case -16732991: return ThemeStyles.AppTheme_00ACC1;
			case -16728876: return ThemeStyles.AppTheme_00BCD4;
			case -16689253: return ThemeStyles.AppTheme_01579B;
			case -16615491: return ThemeStyles.AppTheme_0277BD;
			case -16611119: return ThemeStyles.AppTheme_0288D1;
			case -16540699: return ThemeStyles.AppTheme_039BE5;
			case -16537100: return ThemeStyles.AppTheme_03A9F4;
			// Cases are not in numeric order (this -16121 sits among values near -16.5 million).
			// Java dispatches by value, so order has no effect, and the compiler rejects a
			// repeated label, so each value maps to exactly one theme.
			case -16121: return ThemeStyles.AppTheme_FFC107;
			case -15906911: return ThemeStyles.AppTheme_0D47A1;
			case -15374912: return ThemeStyles.AppTheme_1565C0;
			case -15108398: return ThemeStyles.AppTheme_1976D2;
			case -15064194: return ThemeStyles.AppTheme_1A237E;
			case -14983648: return ThemeStyles.AppTheme_1B5E20;
			case -14776091: return ThemeStyles.AppTheme_1E88E5;
			case -14575885: return ThemeStyles.AppTheme_2196F3;
			case -14273992: return ThemeStyles.AppTheme_263238;
			case -14244198: return ThemeStyles.AppTheme_26A69A;
			case -14235942: return ThemeStyles.AppTheme_26C6DA;
			case -14142061: return ThemeStyles.AppTheme_283593;
			case -14043396: return ThemeStyles.AppTheme_29B6FC;
			case -13730510: return ThemeStyles.AppTheme_2E7D32;
			case -13615201: return ThemeStyles.AppTheme_303F9F;
			case -13558894: return ThemeStyles.AppTheme_311B92;
			case -13407970: return ThemeStyles.AppTheme_33691E;
			case -13184: return ThemeStyles.AppTheme_FFCC80;
			case -13154481: return ThemeStyles.AppTheme_37474F;
			case -13124: return ThemeStyles.AppTheme_FFCCBC;
			case -13070788: return ThemeStyles.AppTheme_388E3C;
			case -13022805: return ThemeStyles.AppTheme_3949AB;
			case -12846: return ThemeStyles.AppTheme_FFCDD2;
			case -12703965: return ThemeStyles.AppTheme_3E2723;
			case -12627531: return ThemeStyles.AppTheme_3F51B5;
			case -12434878: return ThemeStyles.AppTheme_424242;
			case -12409355: return ThemeStyles.AppTheme_42A5F5;
			case -12345273: return ThemeStyles.AppTheme_43A047;
			case -12245088: return ThemeStyles.AppTheme_4527A0;
			case -12232092: return ThemeStyles.AppTheme_455A64;
			case -11922292: return ThemeStyles.AppTheme_4A148C;
			case -11751600: return ThemeStyles.AppTheme_4CAF50;
			case -11684180: return ThemeStyles.AppTheme_4DB6AC;
			case -11677471: return ThemeStyles.AppTheme_4DD0E1;
			case -11652050: return ThemeStyles.AppTheme_4E342E;
			case -11549705: return ThemeStyles.AppTheme_4FC3F7;
			case -11457112: return ThemeStyles.AppTheme_512DA8;
			case -11243910: return ThemeStyles.AppTheme_546E7A;
			case -11171025: return ThemeStyles.AppTheme_558B2F;
			case -10929: return ThemeStyles.AppTheme_FFD54F;
			case -10720320: return ThemeStyles.AppTheme_5C6BC0;
			case -10665929: return ThemeStyles.AppTheme_5D4037;
			case -10603087: return ThemeStyles.AppTheme_5E35B1;
			case -10453621: return ThemeStyles.AppTheme_607D8B;
			case -10395295: return ThemeStyles.AppTheme_616161;
			case -10177034: return ThemeStyles.AppTheme_64B5F6;
			case -10044566: return ThemeStyles.AppTheme_66BB6A;
			case -10011977: return ThemeStyles.AppTheme_673AB7;
			case -9920712: return ThemeStyles.AppTheme_689F38;
			case -9823334: return ThemeStyles.AppTheme_6A1B9A;
			case -9614271: return ThemeStyles.AppTheme_6D4C41;
			case -9079435: return ThemeStyles.AppTheme_757575;
			case -8875876: return ThemeStyles.AppTheme_78909C;
			case -8825528: return ThemeStyles.AppTheme_795548;
			case -8812853: return ThemeStyles.AppTheme_7986CB;
			case -8708190: return ThemeStyles.AppTheme_7B1FA2;
			case -8604862: return ThemeStyles.AppTheme_7CB342;
			case -8497214: return ThemeStyles.AppTheme_7E57C2;
			case -8336444: return ThemeStyles.AppTheme_80CBC4;
			case -8331542: return ThemeStyles.AppTheme_80DEEA;
			case -8271996: return ThemeStyles.AppTheme_81C784;
			case -8268550: return ThemeStyles.AppTheme_81D4FA;
			case -8227049: return ThemeStyles.AppTheme_827717;
			case -8062: return ThemeStyles.AppTheme_FFE082;
			case -7860657: return ThemeStyles.AppTheme_880E4F;
			case -7617718: return ThemeStyles.AppTheme_8BC34A;
			case -7508381: return ThemeStyles.AppTheme_8D6E63;
			case -7461718: return ThemeStyles.AppTheme_8E24AA;
			case -7297874: return ThemeStyles.AppTheme_90A4AE;
			case -7288071: return ThemeStyles.AppTheme_90CAF9;
			case -6982195: return ThemeStyles.AppTheme_9575CD;
			case -6543440: return ThemeStyles.AppTheme_9C27B0;
			case -6501275: return ThemeStyles.AppTheme_9CCC65;
			case -6382300: return ThemeStyles.AppTheme_9E9D24;
			case -6381922: return ThemeStyles.AppTheme_9E9E9E;
			case -6313766: return ThemeStyles.AppTheme_9FA8DA;
			case -6190977: return ThemeStyles.AppTheme_A1887F;
			case -5983189: return ThemeStyles.AppTheme_A4B42B;
			case -5908825: return ThemeStyles.AppTheme_A5D6A7;
			case -5552196: return ThemeStyles.AppTheme_AB47BC;
			case -5434281: return ThemeStyles.AppTheme_AD1457;
			case -5319295: return ThemeStyles.AppTheme_AED581;
			case -5317: return ThemeStyles.AppTheme_FFEB3B;
			case -5194043: return ThemeStyles.AppTheme_B0BEC5;
			case -5054501: return ThemeStyles.AppTheme_B2DFDB;
			case -5051406: return ThemeStyles.AppTheme_B2EBF2;
			case -5005861: return ThemeStyles.AppTheme_B39DDB;
			case -4987396: return ThemeStyles.AppTheme_B3E5FC;
			case -4941: return ThemeStyles.AppTheme_FFECB3;
			case -4776932: return ThemeStyles.AppTheme_B71C1C;
			case -4560696: return ThemeStyles.AppTheme_BA68C8;
			case -4520: return ThemeStyles.AppTheme_FFEE58;
			case -4464901: return ThemeStyles.AppTheme_BBDEFB;
			case -4412764: return ThemeStyles.AppTheme_BCAAA4;
			case -4342339: return ThemeStyles.AppTheme_BDBDBD;
			case -4246004: return ThemeStyles.AppTheme_BF360C;
			case -4142541: return ThemeStyles.AppTheme_C0CA33;
			case -4056997: return ThemeStyles.AppTheme_C2185B;
			case -3814679: return ThemeStyles.AppTheme_C5CAE9;
			case -3808859: return ThemeStyles.AppTheme_C5E1A5;
			case -3790808: return ThemeStyles.AppTheme_C62828;
			case -3722: return ThemeStyles.AppTheme_FFF176;
			case -3610935: return ThemeStyles.AppTheme_C8E6C9;
			case -3285959: return ThemeStyles.AppTheme_CDDC39;
			case -3238952: return ThemeStyles.AppTheme_CE93D8;
			case -3155748: return ThemeStyles.AppTheme_CFD8DC;
			case -3029783: return ThemeStyles.AppTheme_D1C4E9;
			case -2937041: return ThemeStyles.AppTheme_D32F2F;
			case -2825897: return ThemeStyles.AppTheme_D4E157;
			case -2672: return ThemeStyles.AppTheme_FFF590;
			case -2634552: return ThemeStyles.AppTheme_D7CCC8;
			case -2614432: return ThemeStyles.AppTheme_D81B60;
			case -2604267: return ThemeStyles.AppTheme_D84315;
			case -2300043: return ThemeStyles.AppTheme_DCE775;
			case -2298424: return ThemeStyles.AppTheme_DCEDC8;
			case -2039584: return ThemeStyles.AppTheme_E0E0E0;
			case -1982745: return ThemeStyles.AppTheme_E1BEE7;
			case -1754827: return ThemeStyles.AppTheme_E53935;
			case -1739917: return ThemeStyles.AppTheme_E57373;
			case -1684967: return ThemeStyles.AppTheme_E64A19;
			case -1683200: return ThemeStyles.AppTheme_E65100;
			case -1642852: return ThemeStyles.AppTheme_E6EE9C;
			case -1596: return ThemeStyles.AppTheme_FFF9C4;
			case -1499549: return ThemeStyles.AppTheme_E91E63;
			case -1294214: return ThemeStyles.AppTheme_EC407A;
			case -1118482: return ThemeStyles.AppTheme_EEEEEE;
			case -1092784: return ThemeStyles.AppTheme_EF5350;
			case -1086464: return ThemeStyles.AppTheme_EF6C00;
			case -1074534: return ThemeStyles.AppTheme_EF9A9A;
			case -1023342: return ThemeStyles.AppTheme_F06292;
			case -985917: return ThemeStyles.AppTheme_F0F4C3;
			case -8014: return ThemeStyles.AppTheme_FFE0B2;
			case -769226: return ThemeStyles.AppTheme_F44336;
			case -765666: return ThemeStyles.AppTheme_F4511E;
			case -749647: return ThemeStyles.AppTheme_F48FB1;
			// -689152 (0xFFF57C00) returns the same constant as default, so a caller cannot tell
			// this exact match from an unlisted colour by the result alone.
			case -689152: return ThemeStyles.AppTheme_F57C00;
			case -688361: return ThemeStyles.AppTheme_F57F17;
			case -476208: return ThemeStyles.AppTheme_F8BBD0;
			case -415707: return ThemeStyles.AppTheme_F9A825;
			case -291840: return ThemeStyles.AppTheme_FB8C00;
			case -278483: return ThemeStyles.AppTheme_FBC02D;
			case -141259: return ThemeStyles.AppTheme_FDD835;
			// Adding a colour needs both a new case here and a matching ThemeStyles constant;
			// without the case, the new theme is never returned.
			case -13784: return ThemeStyles.AppTheme_FFCA28;
			// -1 is 0xFFFFFFFF, the largest value in the table, and returns AppTheme_FFFFFF.
			case -1: return ThemeStyles.AppTheme_FFFFFF;
			// Every value not matched above lands here, including 0 and every non-negative int,
			// since all listed cases are negative.
			default: return ThemeStyles.AppTheme_F57C00;
		}
	}

    /**
     * Chooses which colour to look up: when bit value 1 of mask is set, the colour stored in
     * AppUtils.getConfig(activity) replaces the color argument; unused is never read.
     */
    public static int themeIdForActivity(Activity activity, int color, int mask, Object unused) {
        // Example: mask 1 or 3 uses getThemeColor() and ignores color, while mask 0 or 2 passes
        // color straight through, so color -1 with mask 0 gives AppTheme_FFFFFF. The config is
        // read only when the bit is set.
        return themeIdForColor(activity, (mask & 1) != 0 ? AppUtils.getConfig(activity).getThemeColor() : color);
    }
}
