/*
 * Command-line tool that turns text model files for golf clubs and a ball into serialized
 * GLBufferData objects. main takes an input and an output directory and loads twelve club part
 * files with loadGLDrawData, which splits each file into vertex and normal values. It reads the
 * ball file with loadDrawData and splits those interleaved values into positions and normals
 * itself. Each result is written with Java serialization to its own .obj file in the output
 * directory. A read error in a club file ends the tool before any output, while a failure to write
 * one output is logged and the others are still written.
 */
package com.epson.mtgolf.tools;

import com.epson.mtgolflib.commons.util.LogUtil;
import com.epson.mtgolflib.dto.GLBufferData;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectOutputStream;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * GolfData情報を生成するツール。
 */
public final class CreateGolfDataObject {
    /** コンストラクタ。 */
    private CreateGolfDataObject() { }

    /**
     * メイン処理。
     * @param args 引数
     */
    public static void main(String[] args) {
        // Exactly two arguments are required; any other count only prints the usage line.
        if (args.length == 2) {
            // 入力フォルダ/ファイル名
            String inputFileFolder = args[0];
            // 出力フォルダ/ファイル名
            String outputFileFolder = args[1];
            String golfClubROutputFile = outputFileFolder + "/MTGolfClubData_R_Head.obj";

            String golfClubRFaceOutputFile = outputFileFolder + "/MTGolfClubData_R_Face.obj";

            String golfClubRGripOutputFile = outputFileFolder + "/MTGolfClubData_R_Grip.obj";

            String golfClubLOutputFile = outputFileFolder + "/MTGolfClubData_L_Head.obj";

            String golfClubLFaceOutputFile = outputFileFolder + "/MTGolfClubData_L_Face.obj";

            String golfClubLGripOutputFile = outputFileFolder + "/MTGolfClubData_L_Grip.obj";

            String golfIronROutputFile = outputFileFolder + "/MTGolfIronData_R_Head.obj";

            String golfIronRFaceOutputFile = outputFileFolder + "/MTGolfIronData_R_Face.obj";

            String golfIronRGripOutputFile = outputFileFolder + "/MTGolfIronData_R_Grip.obj";

            String golfIronLOutputFile = outputFileFolder + "/MTGolfIronData_L_Head.obj";

            String golfIronLFaceOutputFile = outputFileFolder + "/MTGolfIronData_L_Face.obj";

            String golfIronLGripOutputFile = outputFileFolder + "/MTGolfIronData_L_Grip.obj";

            String golfBallOutputFile = outputFileFolder + "/MTGolfBallData.obj";

            // All club part files are read before anything is written; an IOException becomes an
            // IllegalStateException inside loadGLDrawData, which stops the tool with no output
            // files created.
            GLBufferData clubR = loadGLDrawData(new File(inputFileFolder + "/clubDriver1R.dat"));
            GLBufferData clubRFace = loadGLDrawData(new File(inputFileFolder + "/clubDriver1R_face.dat"));
            GLBufferData clubRGrip = loadGLDrawData(new File(inputFileFolder + "/clubDriver1R_grip.dat"));
            GLBufferData clubL = loadGLDrawData(new File(inputFileFolder + "/clubDriver1L.dat"));
            GLBufferData clubLFace = loadGLDrawData(new File(inputFileFolder + "/clubDriver1L_face.dat"));
            GLBufferData clubLGrip = loadGLDrawData(new File(inputFileFolder + "/clubDriver1L_grip.dat"));

            GLBufferData ironR = loadGLDrawData(new File(inputFileFolder + "/clubIron6R.dat"));
            GLBufferData ironRFace = loadGLDrawData(new File(inputFileFolder + "/clubIron6R_face.dat"));
            GLBufferData ironRGrip = loadGLDrawData(new File(inputFileFolder + "/clubIron6R_grip.dat"));
            GLBufferData ironL = loadGLDrawData(new File(inputFileFolder + "/clubIron6L.dat"));
            GLBufferData ironLFace = loadGLDrawData(new File(inputFileFolder + "/clubIron6L_face.dat"));
            GLBufferData ironLGrip = loadGLDrawData(new File(inputFileFolder + "/clubIron6L_grip.dat"));

            GLBufferData golfBallDataInfo;
            golfBallDataInfo = new GLBufferData();
            File golfBallFile = new File(inputFileFolder + "/GolfBall.dat");
            float[] golfBallData = loadDrawData(golfBallFile);
            // 1頂点あたり位置XYZ・法線XYZの6要素を、位置と法線に半分ずつ振り分ける
            FloatBuffer golfBallVertsData = FloatBuffer.allocate(golfBallData.length / 2);
            FloatBuffer golfBallNormalsData = FloatBuffer.allocate(golfBallData.length / 2);
            // The loop steps by 6 and reads indices i to i+5, so the value count must be a
            // multiple of 6.
            for (int i = 0; i < golfBallData.length; i = i + 6) {
                golfBallVertsData.put(golfBallData[i + 0]);
                golfBallVertsData.put(golfBallData[i + 1]);
                golfBallVertsData.put(golfBallData[i + 2]);

                golfBallNormalsData.put(golfBallData[i + 3]);
                golfBallNormalsData.put(golfBallData[i + 4]);
                golfBallNormalsData.put(golfBallData[i + 5]);
            }
            // After the loop each buffer's position equals its capacity, so compact() moves
            // nothing and array() returns the whole backing array with the values in the order
            // they were put.
            golfBallDataInfo.setVertsData(golfBallVertsData.compact().array());
            golfBallDataInfo.setNormalsData(golfBallNormalsData.compact().array());

            // Keys are output paths and values the data to write; a HashMap has no fixed order, so
            // the files may be written in any order.
            Map<String, GLBufferData> map = new HashMap<String, GLBufferData>();
            map.put(golfClubROutputFile, clubR);
            map.put(golfClubRFaceOutputFile, clubRFace);
            map.put(golfClubRGripOutputFile, clubRGrip);
            map.put(golfClubLOutputFile, clubL);
            map.put(golfClubLFaceOutputFile, clubLFace);
            map.put(golfClubLGripOutputFile, clubLGrip);
            map.put(golfIronROutputFile, ironR);
            map.put(golfIronRFaceOutputFile, ironRFace);
            map.put(golfIronRGripOutputFile, ironRGrip);
            map.put(golfIronLOutputFile, ironL);
            map.put(golfIronLFaceOutputFile, ironLFace);
            map.put(golfIronLGripOutputFile, ironLGrip);
            map.put(golfBallOutputFile, golfBallDataInfo);

            for (Map.Entry<String, GLBufferData> entry : map.entrySet()) {
                // Each output gets its own stream, closed in finally; a failure on one file is
                // logged and the loop goes on to the next.
                ObjectOutputStream oos = null;
                try  {
                    oos = new ObjectOutputStream(new FileOutputStream(entry.getKey()));
                    // GLDataをファイル出力
                    oos.writeObject(entry.getValue());
                    // Printed only after writeObject returned without throwing.
                    System.out.println("出力に成功: "  + entry.getKey());
                } catch (Exception e) {
                    LogUtil.e("M-Tracer", e.getMessage(), e);
                } finally {
                    try {
                        if (oos != null) {
                            oos.close();
                        }
                    } catch (Exception e) {
                        LogUtil.e("M-Tracer", e.getMessage(), e);
                    }
                }
            }
        } else {
            System.out.println("Usage: java CreateGolfDataObject "
                    + "入力ディレクトリ "
                    + "出力ディレクトリ");
        }
    }

    /**
     * XYZ位置情報ファイルを読み、OpenGLのVBO形式に整えてクラブ情報を作成する。
     *
     * @param inputFile 入力ファイル
     * @return クラブ情報
     */
    private static GLBufferData loadGLDrawData(File inputFile) {
        GLBufferData glData = new GLBufferData();
        BufferedReader br = null;

        // Values go into vb until a line starting with "};" is seen; from then on every value goes
        // to nb, and any later "};" line is just skipped.
        ArrayList<Float> vb = new ArrayList<Float>();
        ArrayList<Float> nb = new ArrayList<Float>();

        ArrayList<Float> currentBuffer = vb;

        try {
            br = new BufferedReader(new InputStreamReader(new FileInputStream(inputFile)));
            String line = null;
            while ((line = br.readLine()) != null) {
                // "};" 以降は法線データ
                if (line.startsWith("};")) {
                    currentBuffer = nb;
                    continue;
                }

                // String.split drops trailing empty strings, so a line such as "0.5,1.0,-2.0,"
                // yields three fields; lines with fewer than three fields, including blank lines,
                // add nothing.
                String[] dataArray = line.split(",");
                if (dataArray.length >= 3) {
                    for (int i = 0; i < dataArray.length; i++) {
                        // Float.parseFloat ignores surrounding spaces but throws
                        // NumberFormatException on an empty or non-numeric field, as in
                        // "1.0,,2.0"; only IOException is caught, so that exception ends the tool.
                        currentBuffer.add(Float.parseFloat(dataArray[i]));
                    }
                }
            }
        } catch (IOException e) {
            LogUtil.e("M-Tracer", e.getMessage(), e);
            throw new IllegalStateException(e);
        } finally {
            try {
                if (br != null) {
                    br.close();
                }
            } catch (IOException e) {
                LogUtil.e("M-Tracer", e.getMessage(), e);
            }
        }

        // A read error stops the tool above, so no partial values are kept. An empty list becomes a
        // zero-length array.
        glData.setVertsData(toPrimitiveArray(vb));
        glData.setNormalsData(toPrimitiveArray(nb));
        return glData;
    }

    /**
     * リストからfloat配列へ変換。
     *
     * @param list 変換元リスト
     * @return float配列
     */
    private static float[] toPrimitiveArray(ArrayList<Float> list) {

        // Copies the boxed values into a primitive array of the same length and order; an empty
        // list gives a zero-length array.
        float[] ret = new float[list.size()];
        for (int i = 0; i < list.size(); i++) {
            ret[i] = list.get(i);
        }
        return ret;
    }

    /**
     * カンマ区切りの数値ファイルを読み、float配列に変換する。
     *
     * @param inputFile 入力ファイル
     * @return 読み込んだ数値の配列
     */
    private static float[] loadDrawData(File inputFile) {
        BufferedReader br = null;
        float[] fdata = null;
        try {
            br = new BufferedReader(new InputStreamReader(new FileInputStream(inputFile)));

            // Lines are joined with no separator, so values across a line break stay apart only if
            // the line ends with a comma: "1,2," and "3" join to "1,2,3", three values, while
            // "1,2" and "3" join to "1,23", two values.
            StringBuilder buff = new StringBuilder();
            String line = null;

            while ((line = br.readLine()) != null) {
              buff.append(line);
            }

            String[] dataList = buff.toString().split(",");

            fdata = new float[dataList.length];

            for (int i = 0; i < dataList.length; i++) {

                fdata[i] = Float.parseFloat(dataList[i]);
            }

        } catch (IOException e) {
            // On an IOException the error is logged and fdata keeps its null value, which is what
            // the method then returns.
            LogUtil.e("M-Tracer", e.getMessage(), e);
        } finally {
            try {
                if (br != null) {
                    br.close();
                }
            } catch (IOException e) {
                LogUtil.e("M-Tracer", e.getMessage(), e);
            }
        }
        return fdata;
    }

}
