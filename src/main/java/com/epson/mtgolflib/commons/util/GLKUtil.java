/*
 * Static helpers for 3- and 4-element float vectors, quaternions, and 3x3 and 4x4 matrices stored
 * column-major, the layout android.opengl.Matrix uses. Most methods first compare array lengths
 * with the length constants and return null, or 0 for the dot product, when they differ, instead
 * of throwing; a null array still throws on its length. Each result is a new array, so inputs are
 * never modified. For rotations, matrix4MakeWithQuaternion normalizes through quaternionNormalize
 * and quaternionLength and builds a 4x4 rotation; matrix4GetMatrix3 cuts out its 3x3 part, which
 * matrix3MultiplyVector3 can then apply to a point.
 */
package com.epson.mtgolflib.commons.util;

import android.opengl.Matrix;

public final class GLKUtil {
    /**
     * Expected array sizes; the length-checked helpers reject any input whose length differs from
     * these.
     */
    public static final int VECTOR3_LENGTH = 3;
    public static final int VECTOR4_LENGTH = 4;
    public static final int MATRIX3_LENGTH = 9;
    public static final int MATRIX4_LENGTH = 16;

    private GLKUtil() {
    }

    /**
     * Returns a new scaled copy, or null when the array does not hold exactly three elements.
     */
    public static float[] vector3MultiplyScalar(final float[] vector, final float scalarValue) {
        float[] ret = null;

        if (VECTOR3_LENGTH == vector.length) {
            ret = new float[VECTOR3_LENGTH];
            ret[0] = vector[0] * scalarValue;
            ret[1] = vector[1] * scalarValue;
            ret[2] = vector[2] * scalarValue;
        }

        return ret;
    }

    public static float[] vector3Add(final float[] vector1, final float[] vector2) {
        float[] ret = null;

        if (VECTOR3_LENGTH == vector1.length && VECTOR3_LENGTH == vector2.length) {
            ret = new float[VECTOR3_LENGTH];
            ret[0] = vector1[0] + vector2[0];
            ret[1] = vector1[1] + vector2[1];
            ret[2] = vector1[2] + vector2[2];
        }

        return ret;
    }

    /**
     * 3次元ベクトルの減算を実行する。
     * @param vector1
     * @param vector2
     * @return ベクトルの減算結果。
     * vector1 - vector2 なので注意。<br>
     * 一方のベクトルが不正な場合はnullが返却される。
     */
    public static float[] vector3Subtract(final float[] vector1, final float[] vector2) {
        float[] ret = null;

        if (VECTOR3_LENGTH == vector1.length && VECTOR3_LENGTH == vector2.length) {
            ret = new float[VECTOR3_LENGTH];
            ret[0] = vector1[0] - vector2[0];
            ret[1] = vector1[1] - vector2[1];
            ret[2] = vector1[2] - vector2[2];
        }

        return ret;
    }

    /**
     * 3次元ベクトルの外積を計算する。
     * @param vector1
     * @param vector2
     * @return 外積。引数が不正な場合はnullが返却される。
     */
    public static float[] vector3CrossProduct(final float[] vector1, final float[] vector2) {
        float[] ret = null;

        if (VECTOR3_LENGTH == vector1.length && VECTOR3_LENGTH == vector2.length) {
            ret = new float[VECTOR3_LENGTH];
            // Standard right-handed cross product; for example, (1,0,0) x (0,1,0) gives (0*0-0*1,
            // 0*0-1*0, 1*1-0*0) = (0,0,1).
            ret[0] = vector1[1] * vector2[2] - vector1[2] * vector2[1];
            ret[1] = vector1[2] * vector2[0] - vector1[0] * vector2[2];
            ret[2] = vector1[0] * vector2[1] - vector1[1] * vector2[0];
        }

        return ret;
    }

    /**
     * 3次元ベクトルの内積を計算する。<br>
     * @param vector1
     * @param vector2
     * @return 内積。引数が不正な場合は0が返却される。
     */
    public static float vector3DotProduct(final float[] vector1, final float[] vector2) {
        // The 0 returned for wrong-sized input cannot be told apart from the 0 of two
        // perpendicular vectors.
        float ret = 0;

        if (VECTOR3_LENGTH == vector1.length && VECTOR3_LENGTH == vector2.length) {
            ret = vector1[0] * vector2[0] + vector1[1] * vector2[1] + vector1[2] * vector2[2];
        }

        return ret;
    }

    /**
     * 3次元ベクトルの長さを1に正規化する。<br>
     * @param vector
     * @return 正規化ベクトル。引数が不正な場合はnullが返却される。
     */
    public static float[] vector3Normalize(final float[] vector) {
        float[] ret = null;

        if (VECTOR3_LENGTH == vector.length) {
            float vectorLen = vector3Length(vector);
            // For a zero-length vector, rate stays 0, so the result is (0,0,0) rather than NaN;
            // (3,0,4) has length 5, rate 0.2, and gives (0.6,0,0.8).
            float rate = 0;
            if (vectorLen != 0) {
                rate = 1 / vectorLen;
            }

            ret = new float[VECTOR3_LENGTH];

            ret[0] = vector[0] * rate;
            ret[1] = vector[1] * rate;
            ret[2] = vector[2] * rate;
        }

        return ret;
    }

    /**
     * The angle is in degrees. Columns are stored one after another, so applying this with
     * matrix3MultiplyVector3 at 90 degrees turns (0,1,0) into (0, cos, sin), which is about
     * (0,0,1).
     */
    public static float[] getRotationXMatrix3(final float angle) {
        float cosA = (float) Math.cos(Math.toRadians(angle));
        float sinA = (float) Math.sin(Math.toRadians(angle));
        float[] ret = new float[MATRIX3_LENGTH];

        ret[0] = 1;
        ret[1] = 0;
        ret[2] = 0;

        ret[3] = 0;
        ret[4] = cosA;
        ret[5] = sinA;

        ret[6] = 0;
        ret[7] = -sinA;
        ret[8] = cosA;
        return ret;
    }

    public static float[] matrix3MultiplyVector3(final float[] matrix3, final float[] vector3) {
        float[] ret = null;

        if (MATRIX3_LENGTH == matrix3.length
                && VECTOR3_LENGTH == vector3.length) {

            ret = new float[VECTOR3_LENGTH];
            // Column-major product: element i of the result sums matrix3[i], matrix3[i+3] and
            // matrix3[i+6], weighted by the vector components.
            ret[0] = matrix3[0] * vector3[0] + matrix3[3] * vector3[1] + matrix3[6]
                    * vector3[2];
            ret[1] = matrix3[1] * vector3[0] + matrix3[4] * vector3[1] + matrix3[7]
                    * vector3[2];
            ret[2] = matrix3[2] * vector3[0] + matrix3[5] * vector3[1] + matrix3[8]
                    * vector3[2];
        }
        return ret;
    }

    /**
     * 3次元ベクトルの長さを計算する <br>
     * @param vector
     * @return 3次元ベクトルの長さ。<br>
     * 軸ベクトルが原点に存在する場合は0が返却される。<br>
     */
    public static float vector3Length(final float[] vector) {
        // There is no length check here: a shorter array throws ArrayIndexOutOfBoundsException,
        // and a longer one has only its first three entries used.
        return (float) Math.sqrt(vector[0] * vector[0] + vector[1] * vector[1]
                + vector[2] * vector[2]);
    }

    /**
     * 4次元ベクトルの長さを計算する <br>
     * @param vector
     * @return 4次元ベクトルの長さ。<br>
     * 軸ベクトルが原点に存在する場合は0が返却される。<br>
     */
    public static float vector4Length(final float[] vector) {
        return (float) Math.sqrt(vector[0] * vector[0] + vector[1] * vector[1]
                + vector[2] * vector[2] + vector[3] * vector[3]);
    }

    public static float[] vector4MultiplyScalar(final float[] vector, final float scalarValue) {
        float[] ret = null;

        if (VECTOR4_LENGTH == vector.length) {
            ret = new float[VECTOR4_LENGTH];
            ret[0] = vector[0] * scalarValue;
            ret[1] = vector[1] * scalarValue;
            ret[2] = vector[2] * scalarValue;
            ret[3] = vector[3] * scalarValue;
        }
        return ret;
    }

    /**
     * 4次元ベクトルの減算を実行する。
     * @param vector1
     * @param vector2
     * @return ベクトルの減算実行結果。(vector1 - vector2) <br>
     * 引数が不正な場合はnullが返却される。
     */
    public static float[] vector4Substract(final float[] vector1, final float[] vector2) {
        float[] ret = null;

        if (VECTOR4_LENGTH == vector1.length && VECTOR4_LENGTH == vector2.length) {
            ret = new float[VECTOR4_LENGTH];
            ret[0] = vector1[0] - vector2[0];
            ret[1] = vector1[1] - vector2[1];
            ret[2] = vector1[2] - vector2[2];
            ret[3] = vector1[3] - vector2[3];
        }
        return ret;
    }

    public static float[] matrix4MultiplyVector3(final float[] matrix4, final float[] vector3) {
        float[] ret = null;

        if (MATRIX4_LENGTH == matrix4.length && VECTOR3_LENGTH == vector3.length) {
            // tmpV4[3] stays 0, so the translation column (entries 12 to 14) adds nothing, and
            // only the rotation and scale part acts on the vector.
            float[] tmpM4 = new float[VECTOR4_LENGTH];
            float[] tmpV4 = new float[VECTOR4_LENGTH];

            tmpV4[0] = vector3[0];
            tmpV4[1] = vector3[1];
            tmpV4[2] = vector3[2];

            // multiplyMV writes the column-major product matrix4 * tmpV4 into tmpM4; only its x, y
            // and z are kept.
            Matrix.multiplyMV(tmpM4, 0, matrix4, 0, tmpV4, 0);
            ret = new float[VECTOR3_LENGTH];

            ret[0] = tmpM4[0];
            ret[1] = tmpM4[1];
            ret[2] = tmpM4[2];
        }

        return ret;
    }

    public static float[] matrix4MakeWithQuaternion(final float[] quaternion) {
        // Normalizing first keeps the result a pure rotation for non-unit input. A zero quaternion
        // normalizes to all zeros, and every term below then becomes 0, so the result is the
        // identity matrix.
        float[] normalizedQuaternion = quaternionNormalize(quaternion);

        float ix = normalizedQuaternion[0];
        float iy = normalizedQuaternion[1];
        float iz = normalizedQuaternion[2];
        float iw = normalizedQuaternion[3];

        // Components are read as (x, y, z, w) with w last. The doubled values give the usual 2xy,
        // 2wz and similar terms; for (0,0,0,1) all of them are 0 and the identity results.
        float tx = ix + ix;
        float ty = iy + iy;
        float tz = iz + iz;
        float twx = tx * iw;
        float twy = ty * iw;
        float twz = tz * iw;
        float txx = tx * ix;
        float txy = ty * ix;
        float txz = tz * ix;
        float tyy = ty * iy;
        float tyz = tz * iy;
        float tzz = tz * iz;

        float[] retMatrix = {
                (1 - tyy - tzz), (txy + twz), (txz - twy), 0f,
                (txy - twz), (1 - txx - tzz), (tyz + twx), 0f,
                (txz + twy), (tyz - twx), (1 - txx - tyy), 0f,
                0f, 0f, 0f, 1f,
                };

        return retMatrix;
    }

    /**
     * 4次元クォータニオンを正規化する。
     * @param quaternion 正規化するクォータニオン。
     * @return 正規化されたクォータニオン
     */
    public static float[] quaternionNormalize(final float[] quaternion) {
        float[] ret = null;

        float len = quaternionLength(quaternion);
        float rate = 0f;
        // A zero-length quaternion leaves rate at 0, so all four output components become 0.
        if (len != 0) {
            rate = 1 / len;
        }

        ret = new float[VECTOR4_LENGTH];
        ret[0] = quaternion[0] * rate;
        ret[1] = quaternion[1] * rate;
        ret[2] = quaternion[2] * rate;
        ret[3] = quaternion[3] * rate;

        return ret;
    }

    /**
     * 4次元クォータニオンの長さを取得する。<br>
     * @param quaternion 対象のクォータニオン。
     * @return クォータニオンの長さ
     */
    public static float quaternionLength(final float[] quaternion) {
        return (float) Math.sqrt(quaternion[0] * quaternion[0] + quaternion[1] * quaternion[1]
                + quaternion[2] * quaternion[2] + quaternion[3] * quaternion[3]);
    }

    /**
     * Copies the upper-left 3x3 block column by column and skips the fourth row (indexes 3, 7, 11)
     * and the translation column (12 to 15).
     */
    public static float[] matrix4GetMatrix3(final float[] matrix4) {
        float[] ret = null;

        if (MATRIX4_LENGTH == matrix4.length) {
            ret = new float[MATRIX3_LENGTH];

            ret[0] = matrix4[0];
            ret[1] = matrix4[1];
            ret[2] = matrix4[2];

            ret[3] = matrix4[4];
            ret[4] = matrix4[5];
            ret[5] = matrix4[6];

            ret[6] = matrix4[8];
            ret[7] = matrix4[9];
            ret[8] = matrix4[10];

        }

        return ret;
    }
}
