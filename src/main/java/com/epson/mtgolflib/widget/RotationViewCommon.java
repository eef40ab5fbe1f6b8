/*
 * Holds the indicator angle and builds the color stops for the gradient indicator line drawn by
 * the rotation graph.
 */
package com.epson.mtgolflib.widget;

import android.content.res.Resources;

import com.epson.mtgolflib.R;

/**
 * 回転角度Viewの共通処理
 */
final class RotationViewCommon {
	// ****** 公開定数 ****** //

    // 角度線の角度値
    static final float INDICATOR_ANGLE = 50.0f;

	// ****** プライベートコンストラクタ ****** //
	private RotationViewCommon() { }

	// ****** 公開メソッド ****** //
    /**
     * 角度線のグラデーションカラーを取得する
     * @param resources Resources
     * @return 角度線のグラデーションカラー配列
     */
    static int[] getDegLineShaderColors(Resources resources) {
        // Alpha byte 0x80 in the top eight bits, which gives about half opacity.
        int alpha50 = 0x80 << 24;

        int secondaryA = resources.getColor(R.color.secondarya);
        int color50 = secondaryA & 0xffffff | alpha50;

        // グラデーションの両端のカラーを取得
        int colorStart = resources.getColor(R.color.secondarya) & 0xffffff;
        int colorEnd = resources.getColor(R.color.secondarya) & 0xffffff;

        // With no positions given, LinearGradient spaces the ten stops evenly, so the line fades
        // in over its first ninth and out over its last ninth.
        int[] ret = new int[10];

        // 両端を透明、中間を半透明にする
        ret[0] = colorStart;
        ret[1] = color50;
        ret[2] = color50;
        ret[3] = color50;
        ret[4] = color50;
        ret[5] = color50;

        ret[6] = color50;
        ret[7] = color50;
        ret[8] = color50;
        ret[9] = colorEnd;

        return ret;
    }
}
