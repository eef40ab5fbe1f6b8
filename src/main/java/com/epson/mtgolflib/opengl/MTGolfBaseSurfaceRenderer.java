/*
 * Draws golf-swing scenes with OpenGL ES 2.0 and leaves each concrete screen to a subclass, which
 * supplies the frame range and draws the frame. onSurfaceCreated builds the meshes for the ball,
 * the floor tiles, two clubs and the head and grip paths, then compiles five shader programs into
 * mShaderList; the draw helpers read those programs back by SHADER_CLASS. Swing samples from
 * SwingAnalysisResultInfo are mapped into scene axes, mirrored for left-handed players through
 * mSign, and multiplied by DATA_SCALE. In compare mode a second "target" swing is offset so that
 * both impacts land on the same shared index. Load and build failures are sent to the
 * INotifyProcessState listener instead of being thrown.
 */
package com.epson.mtgolflib.opengl;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.epson.mtgolflib.commons.CommonParameter.ATTRIBUTE_INDEX;
import com.epson.mtgolflib.commons.CommonParameter.FOCUS_SWING;
import com.epson.mtgolflib.commons.CommonParameter.SHADER_CLASS;
import com.epson.mtgolflib.commons.CommonParameter.UNIFORM_INDEX;
import com.epson.mtgolflib.commons.util.GLKUtil;
import com.epson.mtgolflib.commons.util.UnitConverterUtil;
import com.epson.mtgolflib.dto.GLBufferData;
import com.epson.mtgolflib.dto.GLShaderInfo;
import com.epson.mtgolflib.dto.SwingAnalysisResultInfo;
import com.epson.mtgolflib.exception.OpenGLFatalException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * MTGolf解析・データ閲覧描画の親クラス<br/>
 */
public abstract class MTGolfBaseSurfaceRenderer implements GLTextureView.Renderer {

	/**
	 * Line width given to every head and grip path mesh built by createHeadPathMesh and
	 * createGripPathMesh.
	 */
	protected static final float CURRENT_DATA_PATH_THICKNESS = 3.0f;
	
	protected static final float PROJECTION_FOV = 65.0f;
	protected static final float PROJECTION_NEAR_PLANE = 0.1f;
	protected static final float PROJECTION_FAR_PLANE = 400.0f;
	
	/**
	 * Each floor tile is TILE_SIZE wide, with TILE_SPACE between tiles and TILE_NUMBER tiles on
	 * each side of the origin, so the floor is 14 by 14 tiles.
	 */
	protected static final float TILE_SIZE = 20.0f;
	protected static final int TILE_NUMBER = 7;
	protected static final float TILE_SPACE = 1.0f;
	
	/**
	 * Uniform values that drawFloorTiles passes to the gradation shader, together with
	 * TILE_BASE_COLOR and TILE_CONVERT_COEFFICIENT.
	 */
	protected static final float TILE_TRANSPARENCY = 0.4f;
	
	// タイルの基準色
	protected static final float TILE_BASE_COLOR = 0.5f;
	
	// タイル全体の頂点数
	protected static final int TILE_NUM_VERTICES = ((TILE_NUMBER * 2) * (TILE_NUMBER * 2)) * 6;
	
	// タイルのグラデーション変換係数
	protected static final float TILE_CONVERT_COEFFICIENT = 0.002f;
	
	/**
	 * Ball offset applied in the centre frame by drawBall; X is multiplied by getSign() so the
	 * ball follows the mirrored layout for a left-handed swing.
	 */
	protected static final float BALL_POS_X = 0.0f;
	protected static final float BALL_POS_Y = 1.0f;
	protected static final float BALL_POS_Z = 0.6f;
	/**
	 * Multiplies every coordinate of the loaded ball mesh in createSphereMesh, so the asset's
	 * sphere is shrunk to 0.64008 of its stored size.
	 */
	protected static final float BALL_SCALE = 0.64008f;
	
	/**
	 * Starting RGBA of the target marks. drawTargetMark clones it and raises the alpha by
	 * TARGET_MARK_GRADATION for each mark.
	 */
	protected static final float[] TARGET_MARK_COLOR = { 0.0f, 0.0f, 0.0f, 0.1f };
	/**
	 * With 5 marks, 15 long and 3 apart, the marks cover X from -51 to 51 and the middle one is
	 * centred on 0.
	 */
	protected static final int   TARGET_MARK_NUMBER   = 5;
	protected static final float TARGET_MARK_LENGTH   = 15.0f;
	protected static final float TARGET_MARK_SPACE    = 3.0f;

	/**
	 * Added to the alpha after each mark, so five marks get alpha 0.1, 0.15, 0.2, 0.25 and 0.3.
	 */
	protected static final float TARGET_MARK_GRADATION = 0.05f;
	
	protected static final float BALL_POSITION[] = { BALL_POS_X, BALL_POS_Y, BALL_POS_Z };
	
	protected static final float[] DATA_PATH_COLOR_BACK               = { 0.0627451f, 0.52156866f, 1.0f,   1.0f  }; //BLUE
	protected static final float[] DATA_PATH_COLOR_DOWN               = { 0.023529412f, 0.2627451f, 0.41960785f,  1.0f  }; //dark BLUE
	protected static final float[] DATA_PATH_COLOR_FOLLOW_THROUGH     = { 0.7882353f, 0.9098039f, 0.9882353f, 1.0f  }; //WHITE BLUE
	protected static final float[] DATA_PATH_COLOR_BACK_TARGET        = { 1.0f, 0.25490198f, 0.0f,  0.75f }; //RED
	protected static final float[] DATA_PATH_COLOR_DOWN_TARGET        = { 0.49803922f, 0.1254902f, 0.0f,  0.75f }; //dark RED
	protected static final float[] DATA_PATH_COLOR_FOLLOW_THROUGH_TARGET = { 1.0f, 0.8509804f, 0.8f,    0.75f }; //WHITE RED

	protected static final float[] CLEAR_COLOR = { 0.0f, 0.0f, 0.0f, 0.0f };
	
	/**
	 * Factor from swing-data units to scene units. Head and grip positions, centre positions and
	 * the club model scale are all multiplied by 30.
	 */
	protected static final float DATA_SCALE = 30.0f;
	protected static final float MODEL_SCALE = DATA_SCALE;
	
	// 正面から見た際にX軸方向に0度回転させる値
	protected static final float FRONTVIEW_XROTATOIN = 0.0f;
	
	// 中心位置
	protected static final float[] CENTER_POSITION_DRIVER = { 0.0f, 1.0f, -0.8f };
	/**
	 * multiplyCenterOffset subtracts these centres after scaling by DATA_SCALE; the iron centre
	 * (0, 1, -0.5) becomes a translation of (0, -30, 15), and the driver's becomes (0, -30, 24).
	 */
	protected static final float[] CENTER_POSITION_IRON   = { 0.0f, 1.0f, -0.5f };
	
	// グリッドの横幅
	protected static final float GRID_WIDTH = 100.0f;
	// グリッドの原点からのオフセット
	protected static final float GRID_OFFSET = -0.8f;
	
	/**
	 * Shader assets are found at "Shaders/<name>.vsh" and "Shaders/<name>.fsh" under the app's
	 * assets.
	 */
	protected static final String ROOT_PATH_SHADER_FILE   = "Shaders";
	
	protected static final double PI_4 = Math.PI/4.0;
	protected static final double PI_2 = Math.PI/2.0;
	
	protected static final int ARGB_A = 3;
	protected static final int ARGB_B = 2;
	protected static final int ARGB_G = 1;
	protected static final int ARGB_R = 0;
	
	protected static final String EXTENSION_VERTEX_SHADER   = ".vsh";
	protected static final String EXTENSION_FRAGMENT_SHADER = ".fsh";
	
	protected static final String FILE_COLOR_SHADER = "ColorShader";
	protected static final String FILE_LIGHT_SHADER = "LightShader";
	protected static final String FILE_POINT_SHADER = "PointShader";
	protected static final String FILE_GRADATION_SHADER = "GradationShader";
	protected static final String FILE_LIGHTX_COLOR_SHADER = "LightXColorShader";
	
	// ゴルフボールのデータファイル
	protected static final String FILE_MTGOLF_SPHERE_DATA = "MTGolfBallData.obj";
	
	// クラブの選択
	protected enum CLUB_TYPE {
		WOOD,
		IRON
	};
	
	// クラブのシャフトの種類
	protected enum SHAFT_TYPE {
		STEEL,
		CARBON
	};
	
	// 色(R, G, B, α)
	private static final float[] CLUB_COLOR_FACE_WOOD        = { 0.83137256f, 0.83137256f, 0.83137256f, 1.0f };
	private static final float[] CLUB_COLOR_FACE_IRON        = { 0.5529412f, 0.5529412f, 0.5529412f, 1.0f };
	private static final float[] CLUB_COLOR_HEAD_WOOD        = { 0.2509804f, 0.2509804f, 0.2509804f, 1.0f };
	private static final float[] CLUB_COLOR_HEAD_IRON        = { 0.83137256f, 0.83137256f, 0.83137256f, 1.0f };
	private static final float[] CLUB_COLOR_GRIP             = { 0.050980393f, 0.050980393f, 0.050980393f, 1.0f };
	private static final float[] CLUB_COLOR_SHAFT_STEEL      = { 0.83137256f, 0.83137256f, 0.83137256f, 1.0f };
	private static final float[] CLUB_COLOR_SHAFT_CARBON     = { 0.3764706f, 0.3764706f, 0.3764706f, 1.0f };
	/**
	 * The _TARGET colours repeat the source colours with alpha 0.6, so a compared target club is
	 * drawn see-through with the blending set up in onSurfaceCreated.
	 */
	private static final float[] CLUB_COLOR_FACE_WOOD_TARGET ={ 0.83137256f, 0.83137256f, 0.83137256f, 0.6f };
	private static final float[] CLUB_COLOR_FACE_IRON_TARGET ={ 0.5529412f, 0.5529412f, 0.5529412f, 0.6f };
	private static final float[] CLUB_COLOR_HEAD_WOOD_TARGET ={ 0.2509804f, 0.2509804f, 0.2509804f, 0.6f };
	private static final float[] CLUB_COLOR_HEAD_IRON_TARGET ={ 0.83137256f, 0.83137256f, 0.83137256f, 0.6f };
	private static final float[] CLUB_COLOR_GRIP_TARGET      ={ 0.050980393f, 0.050980393f, 0.050980393f, 0.6f };
	private static final float[] CLUB_COLOR_SHAFT_STEEL_TARGET ={ 0.83137256f, 0.83137256f, 0.83137256f, 0.6f };
	private static final float[] CLUB_COLOR_SHAFT_CARBON_TARGET = { 0.3764706f, 0.3764706f, 0.3764706f, 0.6f };
	

	//////////////////////////////////////////////////////////////////////////////
	// 変数
	//////////////////////////////////////////////////////////////////////////////
	private Context mContext;
	/**
	 * Surface size in pixels, stored by onSurfaceChanged for subclasses; it stays 0 until the
	 * first size change arrives.
	 */
	private float   mWidth;
	private float   mHeight;
	/**
	 * Filled by loadShaders only after all five programs have loaded. Until then every
	 * getXxxShader() returns null.
	 */
	private Map<SHADER_CLASS, GLShaderInfo> mShaderList;
	
	/**
	 * The source club and the compared target club. They differ only in focus, and the focus picks
	 * the opaque or the translucent colour set.
	 */
	private ClubMesh mClub;
	private ClubMesh mTargetClub;
	
	/**
	 * GL meshes built in onSurfaceCreated. The path meshes stay null when no swing data was set
	 * before the surface was created or recreated.
	 */
	private StaticMesh mSphere;
	private StaticMesh mFloorTiles;
	private StaticMesh mHeadPath;
	private StaticMesh mGripPath;
	
	/**
	 * Current frame chosen by setSwingIndex. It is never above drawFinishIndex(), and in compare
	 * mode drawIndex turns it into a per-swing frame.
	 */
	private int mIndex;

	// スイング解析情報
	private SwingAnalysisResultInfo mSwingDataInfo;
	
	/**
	 * 1 for a right-handed swing and -1 for a left-handed one. It is multiplied into X
	 * coordinates, quaternion X and offsets to mirror the scene.
	 */
	private int  mSign;
	
	// 比較時
	private boolean   mIsCompare;
	
	// 比較スイング
	private int  mSrcOffset;
	/**
	 * Frame shifts that line up the two impacts in compare mode. setTargetSwingDataInfo sets them,
	 * and setCompare(false) resets them to 0.
	 */
	private int  mTargetOffset;
	
	private StaticMesh mTargetHeadPath;
	private StaticMesh mTargetGripPath;
	private SwingAnalysisResultInfo mTargetSwingDataInfo;
	
	// 編集フォーカス
	private FOCUS_SWING mFocus;
	
	// 進捗監視Interface
	private INotifyProcessState mNotifyInterface;
	
	/**
	 * オブジェクト通知public Interface<br/>
	 */
	public interface INotifyProcessState {
		/**
		 * Called from the catch blocks of the build and load methods, so a failure reaches the
		 * listener instead of ending the GL thread with an exception.
		 */
		void notifyError(OpenGLFatalException e);
		void notifyRecreatedDrawObject();
	}
	
	/**
	 * コンストラクタ<br/>
	 */
	public MTGolfBaseSurfaceRenderer(final Context context) {
		// コンテキスト
		mContext = context;
		
		// シェーダ
		mShaderList = new LinkedHashMap<SHADER_CLASS, GLShaderInfo>();
		
		// Defaults are frame 0, no offset and a right-handed layout. Call setSwingHand before the
		// surface is created or before recreateDrawObject, because the club files are chosen from
		// the sign.
		mIndex = 0;
		mSrcOffset = 0;
		mSign = 1; // 右打ちに設定
		
		mFocus = FOCUS_SWING.NONE;
		
		// クラブ
		mClub = new ClubMesh();
		// The focus set here only decides the colour set in the getXxxColor methods; the source
		// club uses the opaque colours.
		mClub.setClubFocus(FOCUS_SWING.SOURCE);
		mTargetClub = new ClubMesh();
		mTargetClub.setClubFocus(FOCUS_SWING.TARGET);
	}
	
	/**
	 * OpenGLサーフェイス作成時に呼び出す<br/>
	 */
	@Override
	public void onSurfaceCreated(final GL10 unused, final EGLConfig config) {
		
		// Meshes are built before loadShaders, but the club type, sign, club length and swing data
		// must already be set, because buildClubObject and the path builders read them here.
		try {
			// 描画データの生成
			mSphere = createSphereMesh();
			mFloorTiles = createFloorTileMesh(TILE_SIZE, TILE_NUMBER, TILE_SPACE);
			
			mClub.buildClubObject();
			
			// Paths are built only for swings that are already present; later data needs
			// recreateDrawObject.
			if (mSwingDataInfo != null) {
				mHeadPath = createHeadPathMesh(mSwingDataInfo);
				mGripPath = createGripPathMesh(mSwingDataInfo);
			}
			
			mTargetClub.buildClubObject();
			
			if (mTargetSwingDataInfo != null) {
				mTargetHeadPath = createHeadPathMesh(mTargetSwingDataInfo);
				mTargetGripPath = createGripPathMesh(mTargetSwingDataInfo);
			}
		
			// シェーダのロード
			loadShaders();
			
			// Z値比較の有効化
			GLES20.glEnable(GLES20.GL_DEPTH_TEST);
			// Back faces are culled, so the winding order of every mesh and quad decides whether
			// it shows. This is why drawTargetMark reorders vertices when the layout is mirrored.
			GLES20.glEnable(GLES20.GL_CULL_FACE);
			
			// アルファブレンド有効化
			GLES20.glEnable(GLES20.GL_BLEND);
			// Standard alpha blending, which the translucent target club, the tiles and the target
			// marks rely on.
			GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
			
			GLES20.glClearColor(CLEAR_COLOR[0], CLEAR_COLOR[1], CLEAR_COLOR[2], CLEAR_COLOR[3]);
			
		} catch (OpenGLFatalException e) {
			// Without a listener the error is dropped and the renderer goes on with whatever
			// meshes or shaders were built before the failure.
			if (mNotifyInterface != null) {
				mNotifyInterface.notifyError(e);
			}
		}
	}
	
	/**
	 * OpenGLサーフェイス変更時に呼び出す<br/>
	 */
	@Override
    public void onSurfaceChanged(final GL10 unused, final int width, final int height) {
		
		// 画面のサイズを保持する
		mWidth  = width;
		mHeight = height;
    }
	
	/**
	 * OpenGLの描画更新時に呼び出す<br/>
	 */
	@Override
	public void onDrawFrame(final GL10 unused) {
		
		// The base frame only clears the screen; subclasses draw the scene after this.
		GLES20.glClear(GLES20.GL_DEPTH_BUFFER_BIT | GLES20.GL_COLOR_BUFFER_BIT);
	}
	
	/**
	 * オブジェクトの再作成<br/>
	 */
	public void recreateDrawObject() {
		
		// Rebuilds the clubs and paths so that a new hand, club type, length or swing takes
		// effect. The ball, floor and shaders are kept. The listener is told only after every
		// rebuild.
		mClub.buildClubObject();
		
		if (mSwingDataInfo != null) {
			mHeadPath = createHeadPathMesh(mSwingDataInfo);
			mGripPath = createGripPathMesh(mSwingDataInfo);
		}
		
		mTargetClub.buildClubObject();
		
		if (mTargetSwingDataInfo != null) {
			mTargetHeadPath = createHeadPathMesh(mTargetSwingDataInfo);
			mTargetGripPath = createGripPathMesh(mTargetSwingDataInfo);
		}
		
		if (mNotifyInterface != null) {
			mNotifyInterface.notifyRecreatedDrawObject();
		}
	}
	
	/**
	 * OpenGLシェーダを読み込む<br/>
	 */
	private void loadShaders() throws OpenGLFatalException {
		
		// Each program gets the shared "position" attribute and MVP uniform from loadShader. Here
		// the extra locations each shader needs are added: colour and point size, normal data,
		// gradation parameters or a base colour.
		GLShaderInfo loadShader = null;
		
		// ColorShader
		loadShader = loadShader(SHADER_CLASS.COLOR_SHADER);
		
		// The colour shader also looks up "pointSize"; when a program has no such uniform,
		// glGetUniformLocation returns -1.
		loadShader.setUniform(UNIFORM_INDEX.UNIFORM_COLOR,
				GLES20.glGetUniformLocation(loadShader.getProgram(), "color"));
		loadShader.setUniform( UNIFORM_INDEX.UNIFORM_POINNT_SIZE,
				GLES20.glGetUniformLocation(loadShader.getProgram(),  "pointSize") );
		
		GLShaderInfo loadColorShader = loadShader;
		
		// LightShader読み込み
		loadShader = loadShader(SHADER_CLASS.LIGHT_SHADER);
		// Light shader: normal attribute and normal-matrix uniform, used by drawBall.
		loadShader.setAttribute(ATTRIBUTE_INDEX.ATTRIB_NORMAL,
				GLES20.glGetAttribLocation(loadShader.getProgram(), "normal"));
		loadShader.setUniform(UNIFORM_INDEX.UNIFORM_NORMAL_MATRIX, 
				GLES20.glGetUniformLocation(loadShader.getProgram(), "normalMatrix"));
		
		GLShaderInfo loadLightShader = loadShader;
		
		// PointShader
		loadShader = loadShader(SHADER_CLASS.POINT_SHADER);
		loadShader.setUniform(UNIFORM_INDEX.UNIFORM_COLOR,
				GLES20.glGetUniformLocation(loadShader.getProgram(), "color"));
		loadShader.setUniform( UNIFORM_INDEX.UNIFORM_POINNT_SIZE,
				GLES20.glGetUniformLocation(loadShader.getProgram(), "pointSize") ); 
		
		GLShaderInfo loadPointShader = loadShader;
		
		// GradationShader
		loadShader = loadShader(SHADER_CLASS.GRADATION_SHADER);
		// Gradation shader: uniforms fed by drawFloorTiles with the 3x3 model-view matrix and the
		// TILE_* values.
		loadShader.setUniform(UNIFORM_INDEX.UNIFORM_MODELVIEW_MATRIX,
				GLES20.glGetUniformLocation(loadShader.getProgram(), "modelViewMatrix"));
		loadShader.setUniform(UNIFORM_INDEX.UNIFORM_BASE_COLOR,
				GLES20.glGetUniformLocation(loadShader.getProgram(), "baseColor"));
		loadShader.setUniform(UNIFORM_INDEX.UNIFORM_TRANSPARENCY,
				GLES20.glGetUniformLocation(loadShader.getProgram(), "transparency"));
		loadShader.setUniform(UNIFORM_INDEX.UNIFORM_CONVERT_COEFFICIENT,
				GLES20.glGetUniformLocation(loadShader.getProgram(), "convertCoefficient"));
		
		GLShaderInfo loadGradationShader = loadShader;
		
		// クラブ用
		loadShader = loadShader(SHADER_CLASS.LIGHTX_COLOR_SHADER);
		// Shader used for the club parts: it is lit like LightShader and also takes a per-part
		// RGBA in "baseColor4".
		loadShader.setAttribute(ATTRIBUTE_INDEX.ATTRIB_NORMAL,
				GLES20.glGetAttribLocation(loadShader.getProgram(), "normal"));
		loadShader.setUniform(UNIFORM_INDEX.UNIFORM_NORMAL_MATRIX,
				GLES20.glGetUniformLocation(loadShader.getProgram(), "normalMatrix"));
		loadShader.setUniform(UNIFORM_INDEX.UNIFORM_BASE_COLOR4,
				GLES20.glGetUniformLocation(loadShader.getProgram(), "baseColor4"));
		
		GLShaderInfo loadLightXColorShader = loadShader;
		
		// The map is written only after all five loads succeed. An exception from any loadShader
		// leaves mShaderList as it was.
		mShaderList.put(SHADER_CLASS.COLOR_SHADER, loadColorShader);
		mShaderList.put(SHADER_CLASS.LIGHT_SHADER, loadLightShader);
		mShaderList.put(SHADER_CLASS.POINT_SHADER, loadPointShader);
		mShaderList.put(SHADER_CLASS.GRADATION_SHADER, loadGradationShader);
		mShaderList.put(SHADER_CLASS.LIGHTX_COLOR_SHADER, loadLightXColorShader);
	}
	
	/**
	 * シェーダーコードを読み込む<br/>
	 * @param shaderClass
	 * @return
	 * @throws OpenGLFatalException
	 */
	private GLShaderInfo loadShader(final SHADER_CLASS shaderClass) throws OpenGLFatalException {
		
		// Builds the path without an extension; the ".vsh" and ".fsh" suffixes are added for the
		// two compile calls.
		StringBuilder sourceFilePath = new StringBuilder();
		sourceFilePath.append(ROOT_PATH_SHADER_FILE).append("/");

		if (SHADER_CLASS.COLOR_SHADER == shaderClass) {  
			sourceFilePath.append(FILE_COLOR_SHADER);
		}
		else if (SHADER_CLASS.LIGHT_SHADER == shaderClass) {
			sourceFilePath.append(FILE_LIGHT_SHADER);
		}
		else if(SHADER_CLASS.POINT_SHADER == shaderClass) {
			sourceFilePath.append(FILE_POINT_SHADER);
		}
		else if(SHADER_CLASS.GRADATION_SHADER == shaderClass) {
			sourceFilePath.append(FILE_GRADATION_SHADER);
		}
		else if (SHADER_CLASS.LIGHTX_COLOR_SHADER == shaderClass) {
			sourceFilePath.append(FILE_LIGHTX_COLOR_SHADER);
		}
		
		// Shaderの情報を生成
		GLShaderInfo shaderInfo = new GLShaderInfo();

		// These start at 0 so the catch block deletes only the shaders that were actually created.
		int vertShader = 0;
		int fragShader = 0;
		try {
			// The program is created first so the catch block can delete it when compile or link
			// fails.
			shaderInfo.setProgram(GLES20.glCreateProgram());
	
			// 頂点シェーダーとフラグメントシェーダーをコンパイル
			vertShader = compaileShader(GLES20.GL_VERTEX_SHADER,sourceFilePath.toString() + EXTENSION_VERTEX_SHADER);
			fragShader = compaileShader(GLES20.GL_FRAGMENT_SHADER,sourceFilePath.toString() + EXTENSION_FRAGMENT_SHADER);
	
			// シェーダをプログラムにアタッチ
			GLES20.glAttachShader(shaderInfo.getProgram(), vertShader);
			GLES20.glAttachShader(shaderInfo.getProgram(), fragShader);
			
			// シェーダのリンク
			linkProgram(shaderInfo.getProgram());
			
			// シェーダからアトリビュート変数の場所を取得
			shaderInfo.setAttribute(ATTRIBUTE_INDEX.ATTRIB_VERTEX, GLES20.glGetAttribLocation(shaderInfo.getProgram(), "position"));
	
			// 頂点Attributeのバインディングを設定
			GLES20.glBindAttribLocation(shaderInfo.getProgram(),
					shaderInfo.getAttribute(ATTRIBUTE_INDEX.ATTRIB_VERTEX), "position");
	
		} catch (OpenGLFatalException e) {
			// コンパイル済みのシェーダーを削除してエラーをthrowする
			if (vertShader != 0) {
				// On a failed compile or link, the shader objects and the program created so far
				// are released before rethrowing, so each failure leaks no GL objects.
				GLES20.glDeleteShader(vertShader);
			}
			if (fragShader != 0) {
				GLES20.glDeleteShader(fragShader);
			}
			if (shaderInfo.getProgram() != 0) {
				GLES20.glDeleteProgram(shaderInfo.getProgram());
			}
			throw e;	// 例外発行
		}
		// Shaderから各種パラメータの場所を取得して保持
		shaderInfo.setUniform(UNIFORM_INDEX.UNIFORM_MODELVIEWPROJECTION_MATRIX,
				GLES20.glGetUniformLocation(shaderInfo.getProgram(), "modelViewProjectionMatrix"));
	
		// 作業用に使い終えたシェーダを削除する.
		GLES20.glDeleteShader(vertShader);
		// Deleting the shaders after a successful link only marks them for deletion; while they
		// are attached to the linked program, GL keeps them.
		GLES20.glDeleteShader(fragShader);
		
		return shaderInfo;
	}
	
	/**
	 * シェーダをコンパイルする<br/>
	 * @param shaderType
	 * @param sourceFilePath
	 * @return
	 */
	private int compaileShader(final int shaderType, final String sourceFilePath) throws OpenGLFatalException {

		// ファイルからシェーダーコードを読み込む
		String source = null;
		// Reads the shader text from the app assets. IO errors while opening, reading or closing
		// are rethrown as OpenGLFatalException.
		BufferedReader br = null;
		try {
			br = new BufferedReader(new InputStreamReader(mContext.getAssets().open(sourceFilePath)));

			// テキストファイルからシェーダーコードを読み込む.
			StringBuilder sb = new StringBuilder();
			String line = null;
			while ((line = br.readLine()) != null) {
				// readLine drops line endings, so "\n" is added back; without it, line-based GLSL
				// such as #directives and // comments would run into the next line.
				sb.append(line).append("\n");
			}
			source = sb.toString();
		}    
		catch (IOException e) {
			throw new OpenGLFatalException(e.getMessage());
		}
		finally {
			if (br != null) {
				try {
					br.close();
					br = null;
				}
				catch (IOException e) {
					throw new OpenGLFatalException(e.getMessage());
				}
			}
		}

		// 読み込んだコードからシェーダーオブジェクトを生成.
		int shader = GLES20.glCreateShader(shaderType);
		// glCreateShader returns 0 when it cannot create a shader object, and that is treated as
		// fatal.
		if (shader == 0) {
			// エラーをthrow
			throw new OpenGLFatalException(GLES20.glGetShaderInfoLog(shader));
		}

		// シェーダーコードをGPUにコンパイルさせる.
		GLES20.glShaderSource(shader, source);
		GLES20.glCompileShader(shader);

		// コンパイルが成功しているかチェックする.
		int[] compiled = new int[1];
		GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
		// A zero COMPILE_STATUS means the GLSL failed to compile; the compiler's info log becomes
		// the exception message.
		if (compiled[0] == 0) {
			// エラーをthrow
			throw new OpenGLFatalException(GLES20.glGetShaderInfoLog(shader));
		}

		return shader;        
	}
	
	/**
	 * シェーダをリンクする<br/>
	 * @param program
	 */
	private void linkProgram(final int program) throws OpenGLFatalException  {

		// プログラムをリンクする.
		GLES20.glLinkProgram(program);

		// リンクが成功しているかチェックする.
	
		int[] linkStatus = new int[1];
		// Any link status other than GL_TRUE is fatal, and the program info log is reported.
		GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linkStatus, 0);
		if (linkStatus[0] != GLES20.GL_TRUE) {
			// エラーをthrow
			throw new OpenGLFatalException(GLES20.glGetProgramInfoLog(program));
		}
	}
	
	/**
	 * クラブ作成<br/>
	 * @param clubDataFile
	 * @return
	 */
	protected StaticMesh createClubMesh(final String clubDataFile) {
		
		// Loads "Data/<clubDataFile>" as a triangle mesh with normals. It returns null after a
		// load failure, which is reported to the listener.
		StaticMesh mClub = null;
		
		try {
			String clubPath = "Data/" + clubDataFile;
			GLBufferData dataInfo = loadDrawData(clubPath);
			float [] vertsData = dataInfo.getVertsData();
			// The vertex count is the number of floats divided by 3, since the data holds packed
			// XYZ triples.
			mClub = new StaticMesh(vertsData,	dataInfo.getNormalsData(),
					vertsData.length/3, GLES20.GL_TRIANGLES);

		} catch (OpenGLFatalException e) {
			if (mNotifyInterface != null) {
				mNotifyInterface.notifyError(e);
			}
		}
		return mClub;
	}

	/**
	 * ボール作成<br/>
	 * @return
	 */
	private StaticMesh createSphereMesh() {
		
		StaticMesh mSphere = null;
		try {
			String ballPath = "Data/" + FILE_MTGOLF_SPHERE_DATA;
			GLBufferData dataInfo = loadDrawData(ballPath);
			float [] vertsData = dataInfo.getVertsData();
			
			// Scales positions only; the normals are left as they are, so lighting keeps
			// unit-length normals.
			for (int i = 0; i < vertsData.length; i += 1) {
				vertsData[i] *= BALL_SCALE;
			}
			
			mSphere = new StaticMesh( vertsData,
										dataInfo.getNormalsData(),
										vertsData.length/3,
										GLES20.GL_TRIANGLES);
		}
		catch (OpenGLFatalException e) {
			if (mNotifyInterface != null) {
				mNotifyInterface.notifyError(e);
			}
		}
		
		return mSphere;
	}
	
	/**
	 * フロアタイル作成<br/>
	 * @param size
	 * @param number
	 * @param space
	 * @return
	 */
	private StaticMesh createFloorTileMesh(final float size, final int number, final float space) {
		
		// 頂点のバッファ設定
		float verts[] = new float[TILE_NUM_VERTICES * 3];
		
		// Each tile takes 6 vertices (two triangles) of 3 floats, so the array holds 1176
		// vertices, or 3528 floats.
		float startX;
		float startZ;
		
		// The grid runs over 2 × number rows and columns, here 14 × 14, with y as the row along Z
		// and x as the column along X.
		for(int y = 0; y < number * 2; y++) {
			
			// startX is reset at the start of each row. With size 20, number 7 and space 1 it is
			// -(140 + 6.5) = -146.5, and the last column starts at -146.5 + 13 × 21 = 126.5 and
			// ends at 146.5, so the grid is centred on the origin.
			startX = -(size*number + space*((float)number - 1.0f + 0.5f));
			// Uses the reset startX, so row y starts at -146.5 + 21 × y on Z, the same spacing as
			// the columns.
			startZ = startX + (size + space) * (float) y;
			
			for(int x = 0; x < number * 2; x++) {
				
				// Offset of this tile's 18 floats, row-major: 18 per column and 18 × 14 per row.
				int p = x * 18 + y * 18 * number * 2;
				
				// First triangle: (x0, z0), (x0, z0+size), (x0+size, z0), all at height 0.
				verts[p + 0] = startX;
				verts[p + 1] = 0.0f;
				verts[p + 2] = startZ;
				
				verts[p + 3] = startX;
				verts[p + 4] = 0.0f;
				verts[p + 5] = startZ + (size);
				
				verts[p + 6] = startX + (size);
				verts[p + 7] = 0.0f;
				verts[p + 8] = startZ;
				
				// Second triangle reuses the shared edge, from (x0+size, z0) to (x0, z0+size), and
				// ends at the far corner (x0+size, z0+size).
				verts[p + 9]  = verts[p + 6];
				verts[p + 10] = verts[p + 7];
				verts[p + 11] = verts[p + 8];
				
				verts[p + 12] = verts[p + 3];
				verts[p + 13] = verts[p + 4];
				verts[p + 14] = verts[p + 5];
				
				verts[p + 15] = (startX + (size));
				verts[p + 16] = 0.0f;
				verts[p + 17] = (startZ + (size));
				
				// Steps to the next column, one tile width plus one gap (21 units).
				startX += (size + space);
			}
		}
		
		// No normals are passed; the gradation shader needs only positions.
		StaticMesh mFloorTiles = new StaticMesh(verts, null, TILE_NUM_VERTICES,
				GLES20.GL_TRIANGLES);
		
		return mFloorTiles;
	}
	
	/**
	 * 頭のパス作成<br/>
	 * @param swingDataInfo
	 * @return
	 */
	private StaticMesh createHeadPathMesh(final SwingAnalysisResultInfo swingDataInfo) {
		
		// 頂点のバッファ設定
		int numVerts = swingDataInfo.getFinishIndex() + 1;
		// One vertex per frame from 0 through the finish index, so the finish index must be a
		// valid index into the head position data, since each position is dereferenced.
		float verts[] = new float[numVerts * 3];
		
		// Each sample is mapped to scene axes by getHeadPosition (mirrored X, Y and Z swapped) and
		// then scaled by DATA_SCALE.
		for(int i = 0; i < numVerts; i++) {
			float pos[] = getHeadPosition(swingDataInfo, i);
			verts[i * 3 + 0] = pos[0] * DATA_SCALE;
			verts[i * 3 + 1] = pos[1] * DATA_SCALE;
			verts[i * 3 + 2] = pos[2] * DATA_SCALE;
		}
		
		// Drawn as one connected line through the frames in time order.
		StaticMesh mHeadPath = new StaticMesh(verts, null, numVerts, GLES20.GL_LINE_STRIP);
		
		mHeadPath.setLineWidth(CURRENT_DATA_PATH_THICKNESS);
		return mHeadPath;
	}
	
	/**
	 * グリップしたパス作成<br/>
	 * @param swingDataInfo
	 * @return
	 */
	private StaticMesh createGripPathMesh(final SwingAnalysisResultInfo swingDataInfo) {
		
		// 頂点のバッファ設定
		int numVerts = swingDataInfo.getFinishIndex() + 1;
		// Built the same way as the head path, using grip samples for frames 0 through the finish
		// index.
		float verts[] = new float[numVerts * 3];
		
		for(int i = 0; i < numVerts; i++) {
			
			float pos[] = getGripPosition(swingDataInfo, i);
			
			verts[i * 3 + 0] = pos[0] * DATA_SCALE;
			verts[i * 3 + 1] = pos[1] * DATA_SCALE;
			verts[i * 3 + 2] = pos[2] * DATA_SCALE;
		}
		
		StaticMesh mGripPath = new StaticMesh(verts, null, numVerts, GLES20.GL_LINE_STRIP);
		
		mGripPath.setLineWidth(CURRENT_DATA_PATH_THICKNESS);
		return mGripPath;
	}
	
	/**
	 * ボール描画<br/>
	 * @param viewMatrix
	 * @param projectionMatrix
	 */
	protected void drawBall(final float[] viewMatrix, final float[] projectionMatrix) {
		
		// The ball is placed in the same centre frame as the source club, so its position depends
		// on mClub's type (wood or iron).
		float[] ballMatrix = multiplyCenterOffset(matrix4Identity(), mClub.getClubType());
		
		float[] translationMatrix = matrix4Identity();
		float[] modelViewMatrix = matrix4Identity();
		float[] modelViewProjectionMatrix = matrix4Identity();
		
		// translateM multiplies the offset on the right, so it is applied in the centre frame. For
		// a wood, (0, -30, 24) plus (0, 1, 0.6) gives a ball translation of (0, -29, 24.6); the
		// ball offset is not scaled by DATA_SCALE.
		Matrix.translateM(translationMatrix, 0, ballMatrix, 0,
				BALL_POSITION[0] * getSign(), BALL_POSITION[1], BALL_POSITION[2]);
		
		// Model-view = view × model, then MVP = projection × model-view, in the column-major order
		// used by android.opengl.Matrix.
		Matrix.multiplyMM(modelViewMatrix, 0, viewMatrix, 0, translationMatrix, 0);
		Matrix.multiplyMM(modelViewProjectionMatrix, 0, projectionMatrix, 0, modelViewMatrix, 0);

		GLShaderInfo lightShader = getLightShader();
		
		Integer uniformGLModelViewProjectMatrix = 
				lightShader.getUniform(UNIFORM_INDEX.UNIFORM_MODELVIEWPROJECTION_MATRIX);
		Integer uniformGLNormalMatrix = 
				lightShader.getUniform(UNIFORM_INDEX.UNIFORM_NORMAL_MATRIX);
		
		// The program must be current before the glUniform calls, because uniforms are set on the
		// current program.
		GLES20.glUseProgram(lightShader.getProgram());
		
		GLES20.glUniformMatrix4fv(uniformGLModelViewProjectMatrix, 1, false,
				FloatBuffer.wrap(modelViewProjectionMatrix));
		// The normal matrix is the upper-left 3×3 of the model-view matrix, which is enough here
		// because the ball transform only translates.
		GLES20.glUniformMatrix3fv(uniformGLNormalMatrix, 1, false,
				FloatBuffer.wrap(GLKUtil.matrix4GetMatrix3(modelViewMatrix)));
		
		// Clears the mesh colour before drawing with the light shader.
		mSphere.clearColor();
		mSphere.draw(lightShader);
	}
	
	/**
	 * フロアタイル描画<br/>
	 * @param shader
	 * @param mvp
	 * @param modelViewMatrix
	 */
	protected void drawFloorTiles(final GLShaderInfo shader, final float[] mvp, final float[] modelViewMatrix) {
		
		// Expects the gradation shader, since it sets the MODELVIEW, BASE_COLOR, TRANSPARENCY and
		// CONVERT_COEFFICIENT uniforms that loadShaders looks up only for that program.
		GLES20.glUseProgram(shader.getProgram());
		
		Integer uniformGLModelViewProjectionMatrix =
				shader.getUniform(UNIFORM_INDEX.UNIFORM_MODELVIEWPROJECTION_MATRIX);
		GLES20.glUniformMatrix4fv(uniformGLModelViewProjectionMatrix, 1, false,
				FloatBuffer.wrap(mvp));
		
		Integer uniformGLModelViewMatrix =
				shader.getUniform(UNIFORM_INDEX.UNIFORM_MODELVIEW_MATRIX);
		// The 3×3 part of the model-view matrix is sent to the "modelViewMatrix" uniform as a
		// mat3.
		float mvMatrix3[] = GLKUtil.matrix4GetMatrix3(modelViewMatrix);
		GLES20.glUniformMatrix3fv(uniformGLModelViewMatrix, 1, false,
				FloatBuffer.wrap(mvMatrix3));
		GLES20.glUniform1f(shader.getUniform(UNIFORM_INDEX.UNIFORM_BASE_COLOR), TILE_BASE_COLOR);
		GLES20.glUniform1f(shader.getUniform(UNIFORM_INDEX.UNIFORM_TRANSPARENCY), TILE_TRANSPARENCY);
		GLES20.glUniform1f(shader.getUniform(UNIFORM_INDEX.UNIFORM_CONVERT_COEFFICIENT), TILE_CONVERT_COEFFICIENT);
		
		mFloorTiles.draw(shader);
	}
	
	/**
	 * 的描画<br/>
	 * @param shader
	 * @param mvp
	 * @param number
	 * @param length
	 * @param space
	 */
	protected void drawTargetMark(final GLShaderInfo shader, final float[] mvp, final int number,
			final float length, final float space) {
		
		// Each call draws `number` flat marks on the ground plane (Y = 0), laid out along X and
		// mirrored for a left-handed swing.
		GLES20.glUseProgram(shader.getProgram());
		
		Integer uniformGLModelViewProjectMatrix =
				shader.getUniform(UNIFORM_INDEX.UNIFORM_MODELVIEWPROJECTION_MATRIX);
		GLES20.glUniformMatrix4fv(uniformGLModelViewProjectMatrix, 1, false,
				FloatBuffer.wrap(mvp));
		
		// Depth testing is off while the marks are drawn so that they are not hidden by the floor
		// at the same height; it is switched back on at the end.
		GLES20.glDisable(GLES20.GL_DEPTH_TEST);
		
		// Number of marks on each side of the middle one; 5 gives 2.
		int numberBeforeAndAfter = Math.abs((number - 1) / 2);
		
		// Cloned because the alpha is raised inside the loop, and the shared static colour must
		// not change.
		float color[] = TARGET_MARK_COLOR.clone();
		// For sign 1, number 5, length 15 and space 3: v1.x = -51, v2.x = v3.x = v5... that is,
		// v2.x = -36, v3.x = -36, v4.x = -21, v5.x = -51, v6.x = -36; Z takes the values -15, 0
		// and 15, so each mark is a pointed shape 30 long along X.
		float v1[] = {getSign() * (-length * (numberBeforeAndAfter + 1) - numberBeforeAndAfter * space), 0.0f, -length};
		float v2[] = {v1[0] + getSign() * length, 0.0f, 0.0f};
		float v3[] = {v2[0], 0.0f, -length};
		float v4[] = {v2[0] + getSign() * length, 0.0f, 0.0f};
		float v5[] = {v1[0], 0.0f, length};
		float v6[] = {v3[0], 0.0f, length};
		Integer uniformGLColor =
				getColorShader().getUniform(UNIFORM_INDEX.UNIFORM_COLOR);
		
		float transX;
		
		// Each pass draws one mark as two quads and then moves all six vertices by length + space
		// (18), so with five marks the middle one runs from -15 to 15.
		for (int i = 0; i < number; i++) {
			GLES20.glUniform4fv(uniformGLColor, 1, FloatBuffer.wrap(color));
			
			// A mirrored layout flips the winding, so the left-handed branch passes the vertices
			// in a different order; with face culling on, winding decides whether a quad is drawn.
			if (getSign() == 1) {
				drawQuadKeepOrder(v1, v2, v3, v4);
				drawQuadKeepOrder(v5, v6, v2, v4);
			}
			else {
				drawQuadKeepOrder(v4, v2, v3, v1);
				drawQuadKeepOrder(v4, v6, v2, v5);
			}
			
			transX = getSign() * (length + space);
			v1[0] += transX;
			v2[0] += transX;
			v3[0] += transX;
			v4[0] += transX;
			v5[0] += transX;
			v6[0] += transX;
			
			// Raises the alpha of each later mark by 0.05.
			color[3] += TARGET_MARK_GRADATION;
		}
		
		GLES20.glEnable(GLES20.GL_DEPTH_TEST);
	}
	
	/**
	 * クラブ描画<br/>
	 * @param club
	 * @param swingDataInfo
	 * @param viewMatrix
	 * @param projectionMatrix
	 * @param timeIndex
	 */
	protected void drawClub(final ClubMesh club, final SwingAnalysisResultInfo swingDataInfo, 
									final float[] viewMatrix, final float[] projectionMatrix,
									final int timeIndex) {
		
		// 変換行列
		float [] matrix = matrix4Identity();
		
		// モデル変換行列
		float [] constantMatrix = { MODEL_SCALE, 0.0f, 0.0f, 0.0f,
									0.0f, MODEL_SCALE, 0.0f, 0.0f,
									0.0f, 0.0f, MODEL_SCALE, 0.0f, 
									0.0f, 0.0f, 0.0f, 1.0f };
		
		// オフセット行列
		float [] offsetMatrix = { 1.0f, 0.0f, 0.0f, 0.0f,
								   0.0f, 1.0f, 0.0f, 0.0f,
								   0.0f, 0.0f, 1.0f, 0.0f,
								   getSign() * club.mModelOffset[0], club.mModelOffset[1], club.mModelOffset[2], 1.0f };
		
		// 変換行列の算出
		float [] processMatrix = matrix4Identity();
		// Model matrix = offset × scale: the club mesh is scaled by 30, then moved by its mirrored
		// model offset in the translation column (elements 12–14).
		Matrix.multiplyMM(processMatrix, 0, offsetMatrix, 0, constantMatrix, 0);
		Matrix.multiplyMM(matrix, 0, processMatrix, 0, matrix4Identity(), 0);
		
		// 体の向き
		float qu[] = getQuaternion(swingDataInfo, timeIndex);
		// Club rotation at this frame from the swing quaternion, remapped into scene axes by
		// getQuaternion.
		float [] stageMatrix = GLKUtil.matrix4MakeWithQuaternion(qu);
		
		float[] baseQu = { 0.0f, 0.0f, 0.0f, 1.0f };
		float [] baseMatrix = GLKUtil.matrix4MakeWithQuaternion(baseQu);

		// 体の向き用Matrix作成
		float [] qua = swingDataInfo.getQuaternionAddress();
		float []baseBodyQu = new float[4];


		// Same component remap as getQuaternion, [sign·q1, q3, -q2, q0], applied to the quaternion
		// from getQuaternionAddress.
		baseBodyQu[0]=  qua[1] * getSign();
		baseBodyQu[1]=  qua[3] * (1);
		baseBodyQu[2]= -qua[2] * 1;
		baseBodyQu[3]=  qua[0];
		
		float []baseBodyMatrix = GLKUtil.matrix4MakeWithQuaternion(baseBodyQu);

		// Column-major matrix whose only nonzero element is column 0, row 2. Multiplying by it
		// copies column 2 of baseBodyMatrix (the rotated Z axis) into column 0 of the result.
		float []baseBodyYMatrix = 
						{0.0f, 0.0f, 1.0f, 0.0f, 
						0.0f, 0.0f, 0.0f, 0.0f,
						0.0f, 0.0f, 0.0f, 0.0f, 
						0.0f, 0.0f, 0.0f, 0.0f};
		
		float [] baseRotateMatrix = matrix4Identity();
		Matrix.multiplyMM(baseRotateMatrix, 0, baseBodyMatrix, 0, baseBodyYMatrix, 0);
		// Angle of that rotated Z axis around the scene X axis, atan2(y, z) in degrees. For
		// example, an axis of (0, 1, 1) gives 45.
		float baseRotate = (float) Math.toDegrees(Math.atan2(baseRotateMatrix[1], baseRotateMatrix[2]));
		
		// Left-handed: the transpose (the inverse of the rotation) of the frame rotation is
		// multiplied by the body rotation plus a +baseRotate turn about X. Right-handed: the frame
		// rotation is multiplied by the inverse body rotation plus a -baseRotate turn about X.
		if (getSign() == -1) {
			Matrix.rotateM(baseMatrix, 0, baseRotate, 1.0f, 0.0f, 0.0f);
			float[] baseMatrixWork = matrix4Identity();
			Matrix.multiplyMM(baseMatrixWork, 0, baseBodyMatrix, 0, baseMatrix, 0);
			
			float[] stageMatrixWork = matrix4Identity();
			Matrix.transposeM(stageMatrixWork, 0, stageMatrix, 0);
			Matrix.multiplyMM(stageMatrix, 0, stageMatrixWork, 0, baseMatrixWork, 0);
		}
		else {
			Matrix.rotateM(baseMatrix, 0, -baseRotate, 1.0f, 0.0f, 0.0f);
			float[] baseBodyMatrixWork = matrix4Identity();
			float[] baseMatrixWork = matrix4Identity();
			Matrix.transposeM(baseBodyMatrixWork, 0, baseBodyMatrix, 0);
			Matrix.multiplyMM(baseMatrixWork, 0, baseBodyMatrixWork, 0, baseMatrix, 0);
			float[] stageMatrixWork = matrix4Identity();
			Matrix.multiplyMM(stageMatrixWork, 0, stageMatrix, 0, baseMatrixWork, 0);
			stageMatrix = (float[]) stageMatrixWork.clone();
		}

		
		// x軸周りに90度回転
		Matrix.rotateM(stageMatrix, 0, (float) Math.toDegrees(PI_2), 1.0f, 0.0f, 0.0f);
		
		// ヘッド位置の設定
		float [] posMatrix = matrix4Identity();
		// After a further 90° turn about X, the rotation's translation column is overwritten with
		// the head position at this frame, scaled to scene units, so the club pivots at the head.
		float pos[] = getHeadPosition(swingDataInfo, timeIndex);
		stageMatrix[3 * 4 + 0] = pos[0] * DATA_SCALE;
		stageMatrix[3 * 4 + 1] = pos[1] * DATA_SCALE;
		stageMatrix[3 * 4 + 2] = pos[2] * DATA_SCALE;
		// posMatrix = head placement × model matrix: the model is scaled and offset first, then
		// rotated and moved to the head.
		Matrix.multiplyMM(posMatrix, 0, stageMatrix, 0, matrix, 0);
		
		// 中央座標系の設立
		float [] centerMatrix;
		
		// The face detail view centres on the head plus a face offset (Z -0.8 for both club types,
		// X mirrored). Every other view subtracts the club-type centre through
		// multiplyCenterOffset.
		if( this instanceof AnalysisDetailFaceSurfaceRenderer ) {
			
			centerMatrix = (float[]) posMatrix.clone();
			centerMatrix[ 3 * 4 + 0 ] += getSign() * club.mModelOffsetFace[ 0 ];
			centerMatrix[ 3 * 4 + 1 ] += 1         * club.mModelOffsetFace[ 1 ];
			centerMatrix[ 3 * 4 + 2 ] += 1         * club.mModelOffsetFace[ 2 ];
		}
		else {
			// The source club's type decides the centre offset even when the target club is drawn,
			// so both clubs share one centre frame.
			centerMatrix = multiplyCenterOffset(posMatrix, mClub.getClubType());
		}
		
		float[] bakMatrix = matrix4Identity();
		float[] mvpMatrix = matrix4Identity();
		// bakMatrix is the head's model-view matrix and mvpMatrix its MVP. The shaft and grip
		// matrices below are built from these two.
		Matrix.multiplyMM(bakMatrix, 0, viewMatrix, 0, centerMatrix, 0);
		Matrix.multiplyMM(mvpMatrix, 0, projectionMatrix, 0, bakMatrix, 0);
		
		// モデルビュー計算
		float [] shaftTransMatrix = matrix4Identity();
		float [] shaftMatrix = matrix4Identity();
		float [] shaftMVMatrix = matrix4Identity();
		float [] shaftMVPMatrix = matrix4Identity();
		
		// Undoes the model offset in model units: the offset is dividing by DATA_SCALE because it
		// is applied before the ×30 scale. With the current zero offsets this is the identity.
		Matrix.translateM(shaftTransMatrix, 0, -getSign() * club.mModelOffset[0] / DATA_SCALE,
				-club.mModelOffset[1] / DATA_SCALE, -club.mModelOffset[2] / DATA_SCALE);
		Matrix.multiplyMM(shaftMatrix, 0, shaftTransMatrix, 0, matrix4Identity(), 0);
		
		Matrix.multiplyMM(shaftMVMatrix, 0, bakMatrix, 0, shaftMatrix, 0);
		Matrix.multiplyMM(shaftMVPMatrix, 0, mvpMatrix, 0, shaftMatrix, 0);
		
		float [] gripTransMatrix = matrix4Identity();
		float [] gripPosMatrix= matrix4Identity();
		float [] gripMVMatrix = matrix4Identity();
		float [] gripMVPMatrix= matrix4Identity();
		
		// Moves the grip mesh along the shaft by mGripOffset, which buildShaftMesh computes from
		// the club length, so a longer club puts the grip higher.
		Matrix.translateM(gripTransMatrix, 0, club.mGripOffset[0], club.mGripOffset[1],
				club.mGripOffset[2]);
		Matrix.multiplyMM(gripPosMatrix, 0, gripTransMatrix, 0, matrix4Identity(), 0);
		Matrix.multiplyMM(gripMVMatrix, 0, bakMatrix, 0, gripPosMatrix, 0);
		// Head transforms are passed as the head matrices, shaft transforms for the shaft and
		// disk, and grip transforms for the grip.
		Matrix.multiplyMM(gripMVPMatrix, 0, mvpMatrix, 0, gripPosMatrix, 0);
		
		// クラブの描画
		club.drawClub(shaftMVPMatrix, shaftMVMatrix, mvpMatrix, bakMatrix, gripMVPMatrix, gripMVMatrix);
	}
	
	/**
	 * 頂点順を保持したquadを描画<br/>
	 * @param vertex1
	 * @param vertex2
	 * @param vertex3
	 * @param vertex4
	 */
	protected void drawQuadKeepOrder(final float[] vertex1, final float[] vertex2,
			final float[] vertex3, final float[] vertex4) {
		
		// 4頂点分の座標
		float tverts[] = new float[12];
		// Copies the four points in the order given, so the caller controls the winding.
		tverts[0] = vertex1[0];
		tverts[1] = vertex1[1];
		tverts[2] = vertex1[2];
		tverts[3] = vertex2[0];
		tverts[4] = vertex2[1];
		tverts[5] = vertex2[2];
		tverts[6] = vertex3[0];
		tverts[7] = vertex3[1];
		tverts[8] = vertex3[2];
		tverts[9] = vertex4[0];
		tverts[10] = vertex4[1];
		tverts[11] = vertex4[2];
		
		// The data is copied into a direct buffer because client-side attribute arrays in GLES20
		// must be direct buffers.
		FloatBuffer vertsData = nativeOrderFloatBuffer(tverts);
		
		// Unbinding any VBO makes glVertexAttribPointer read from the client buffer given below
		// instead of an offset into a bound buffer.
		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
		GLShaderInfo colorShader = getColorShader();
		GLES20.glVertexAttribPointer(
				colorShader.getAttribute(ATTRIBUTE_INDEX.ATTRIB_VERTEX).intValue(),
				3, GLES20.GL_FLOAT, false, 0, vertsData);
		// Uses the colour shader's position attribute. The caller must already have made a program
		// current and set the colour, as drawTargetMark does.
		GLES20.glDrawArrays(5, 0, tverts.length / 3);
	}
	
	/**
	 * ポイント描画<br/>
	 * @param points
	 * @param numPoints
	 */
	protected void drawPoints(final float[] points, final int numPoints) {
		
		// Draws numPoints points from packed XYZ data with the point shader's position attribute;
		// numPoints must not be larger than points.length / 3.
		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
		
		Integer attribvertex =
				getPointShader().getAttribute(ATTRIBUTE_INDEX.ATTRIB_VERTEX);
		
		GLES20.glVertexAttribPointer(attribvertex.intValue(),
				3,
				GLES20.GL_FLOAT, false, 0, nativeOrderFloatBuffer(points));
		
		GLES20.glDrawArrays(GLES20.GL_POINTS, 0, numPoints);
	}
	
	/**
	 * Draws a triangle with its tip at point1 and its base centred 5 × radius along normal, 2 ×
	 * radius wide across normal × upVector. For normal (0,0,1), up (0,1,0) and radius 1, the base
	 * is at z+5 from x-1 to x+1.
	 */
	protected void drawTriangleOnPoint(final float[] point1, final float[] normal,
			final float[] upVector, final float radius) {
		
		// The base direction is the unit cross product of normal and upVector, so the two vectors
		// must not be parallel.
		float normalNormalize[] = GLKUtil.vector3Normalize(
				GLKUtil.vector3CrossProduct(normal, upVector));
		float midPoint[] = GLKUtil.vector3Add(point1,
				GLKUtil.vector3MultiplyScalar(normal, 5.0f * radius));
		float point2[] = GLKUtil.vector3Add(midPoint,
				GLKUtil.vector3MultiplyScalar(normalNormalize, 1.0f * radius));
		float point3[] = GLKUtil.vector3Add(midPoint,
				GLKUtil.vector3MultiplyScalar(normalNormalize, -1.0f * radius));
		
		drawTriangle(point1, point2, point3);
	}
	
	protected void drawTriangle(final float[] vertex1, final float[] vertex2, final float[] vertex3) {
		
		// Packs three XYZ points into one array for a single GL_TRIANGLES draw with the colour
		// shader's position attribute; the caller sets the program and colour.
		float verts[] = new float[9];
		verts[0] = vertex1[0];
		verts[1] = vertex1[1];
		verts[2] = vertex1[2];
		verts[3] = vertex2[0];
		verts[4] = vertex2[1];
		verts[5] = vertex2[2];
		verts[6] = vertex3[0];
		verts[7] = vertex3[1];
		verts[8] = vertex3[2];
		
		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
		Integer attribvertex =
				getColorShader().getAttribute(ATTRIBUTE_INDEX.ATTRIB_VERTEX);
		
		GLES20.glVertexAttribPointer(attribvertex.intValue(),
				3,
				GLES20.GL_FLOAT, false, 0, nativeOrderFloatBuffer(verts));
		
		GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, verts.length / 3);
	}
	
	/**
	 * 中央座標系の算出<br/>
	 * @param modelMatrix
	 * @param clubType
	 * @return
	 */
	protected float[] multiplyCenterOffset(final float[] modelMatrix, final CLUB_TYPE clubType) {
		
		// The centre translation is premultiplied (T × model), so it is applied in scene space
		// after the model's own transform. A wood moves by (0, -30, 24); any type other than WOOD
		// uses the iron centre, (0, -30, 15).
		float[] centerMatrix = matrix4Identity();
		float[] processMatrix = matrix4Identity();
		
		if (clubType == CLUB_TYPE.WOOD) {
			Matrix.translateM(processMatrix, 0, matrix4Identity(), 0,
					-CENTER_POSITION_DRIVER[0] * DATA_SCALE,
					-CENTER_POSITION_DRIVER[1] * DATA_SCALE,
					-CENTER_POSITION_DRIVER[2] * DATA_SCALE);
		}
		else {
			Matrix.translateM(processMatrix, 0, matrix4Identity(), 0,
					-CENTER_POSITION_IRON[0] * DATA_SCALE,
					-CENTER_POSITION_IRON[1] * DATA_SCALE,
					-CENTER_POSITION_IRON[2] * DATA_SCALE);
		}
		
		Matrix.multiplyMM(centerMatrix, 0, processMatrix, 0, modelMatrix, 0);
		return centerMatrix;
	}
	
	/**
	 * ヘッドポジション<br/>
	 * @param swingDataInfo
	 * @param timeIndex
	 * @return
	 */
	protected float[] getHeadPosition(final SwingAnalysisResultInfo swingDataInfo, final int timeIndex) {
		
		// Maps a stored sample (x, y, z) to scene axes (sign·x, z, -y). It returns null when the
		// data is missing or timeIndex is outside 0 .. length-1.
		float[] ret = null;
		float[][] headPosition = swingDataInfo.getHeadPosition();
		
		if (headPosition != null) {
			if (timeIndex >= 0 && timeIndex < headPosition.length) {
				ret = new float[]{(getSign()) * headPosition[timeIndex][0],
								headPosition[timeIndex][2], -headPosition[timeIndex][1]};
			}
		}
		return ret;
	}
	
	/**
	 * グリップポジション<br/>
	 * @param swingDataInfo
	 * @param timeIndex
	 * @return
	 */
	protected float[] getGripPosition(final SwingAnalysisResultInfo swingDataInfo, final int timeIndex) {
		// Same axis mapping and range check as getHeadPosition, for grip samples.
		float[] ret = null;
		
		float[][] gripPosition = swingDataInfo.getGripPosition();
		if (gripPosition != null) {
			if ((timeIndex >= 0) && (timeIndex < gripPosition.length)) {
				ret = new float[] {(getSign() * gripPosition[timeIndex][0]), gripPosition[timeIndex][2],
						-gripPosition[timeIndex][1]};
			}
		}
		return ret;
	}
	
	/**
	 * クオータニオン<br/>
	 * @param swingDataInfo
	 * @param timeIndex
	 * @return
	 */
	private float[] getQuaternion(final SwingAnalysisResultInfo swingDataInfo, final int timeIndex) {

		// Remaps a stored quaternion to [sign·q1, q3, -q2, q0], the axis swap used for positions
		// with element 0 moved last. It returns null outside the data range.
		float[] qu = null;
		
		float[][] quaternion = swingDataInfo.getQuaternion();
		
		if (quaternion != null) {
			if (timeIndex >= 0 && timeIndex < quaternion.length) {
				qu = new float[]{(getSign() * quaternion[timeIndex][1]),
						quaternion[timeIndex][3], -quaternion[timeIndex][2], quaternion[timeIndex][0]};
			}
		}
		
		return qu;
	}
	
	/**
	 * OpenGLバッファ設定<br/>
	 * @param a
	 * @return
	 */
	protected FloatBuffer nativeOrderFloatBuffer(final float[] a) {
		
		// Four bytes per float. The buffer is allocated direct and given native byte order, as the
		// GL vertex pointer calls need.
		ByteBuffer byteBuffer = ByteBuffer.allocateDirect(4 * a.length);
		byteBuffer.order(ByteOrder.nativeOrder());
		
		FloatBuffer floatBuffer = byteBuffer.asFloatBuffer();
		floatBuffer.put(a);
		// Rewinds after put so GL reads from the first float.
		floatBuffer.position(0);
		
		return floatBuffer;
	}
	
	/**
	 * 単位行列作成<br/>
	 * @return
	 */
	protected float[] matrix4Identity() {
		
		// Returns a new array on each call, so callers may change the result without affecting
		// anyone else.
		return new float[] { 1.0f, 0.0f, 0.0f, 0.0f, 
							 0.0f, 1.0f, 0.0f, 0.0f,
							 0.0f, 0.0f, 1.0f, 0.0f, 
							 0.0f, 0.0f, 0.0f, 1.0f };
	}
	
	/**
	 * 描画データ読み込み<br/>
	 * @param filePath
	 * @return
	 */
	protected GLBufferData loadDrawData(final String filePath) throws OpenGLFatalException {
		
		// Asset files hold a Java-serialized GLBufferData. IO and class-lookup errors both become
		// OpenGLFatalException.
		GLBufferData dataInfo = null;
		InputStream is = null;
		ObjectInputStream ois = null;
		
		try {
			// 描画データをファイルから読み取り
			is = getContext().getAssets().open(filePath);
			ois = new ObjectInputStream(is);
			dataInfo = (GLBufferData) ois.readObject();
		} catch (IOException e) {
			throw  new OpenGLFatalException(e.getMessage());
		} catch (ClassNotFoundException e) {
			throw new OpenGLFatalException(e.getMessage());
		} finally {
			try {
				// Closing the ObjectInputStream also closes the asset stream under it, so the raw
				// stream is closed directly only when the object stream was never built.
				if (ois != null) {
					ois.close();
				}
				else if (is != null) {
					is.close();
				}
			}
			catch (IOException e) {
				// クローズ失敗は読み込み結果に影響しない
			}
		}
		
		return dataInfo;
	}
	
	/**
	 * コンテキスト取得<br/>
	 * @return
	 */
	protected Context getContext() {
		return mContext;
	}
	
	/**
	 * クラブの取得<br/>
	 * @return
	 */
	protected ClubMesh getClub() {
		return mClub;
	}
	protected ClubMesh getTargetClub() {
		return mTargetClub;
	}
	
	/**
	 * ヘッドパス<br/>
	 * @return
	 */
	protected StaticMesh getHeadPath() {
		return mHeadPath;
	}
	
	/**
	 * グリップパス<br/>
	 * @return
	 */
	protected StaticMesh getGripPath() {
		return mGripPath;
	}
	
	/**
	 * 幅<br/>
	 * @return
	 */
	protected float getWidth() {
		return mWidth;
	}
	
	/**
	 * 高さ<br/>
	 * @return
	 */
	protected float getHeight() {
		return mHeight;
	}
	
	/**
	 * シェーダー情報<br/>
	 * @param shaderType
	 * @return
	 */
	protected GLShaderInfo getShader(final SHADER_CLASS shaderType) {
		return mShaderList.get(shaderType);
	}
	
	protected GLShaderInfo getColorShader() {
		return mShaderList.get(SHADER_CLASS.COLOR_SHADER);
	}
	
	protected GLShaderInfo getLightShader() {
		return mShaderList.get(SHADER_CLASS.LIGHT_SHADER);
	}
	
	protected GLShaderInfo getPointShader() {
		return mShaderList.get(SHADER_CLASS.POINT_SHADER);
	}
	
	protected GLShaderInfo getGradationShader() {
		return mShaderList.get(SHADER_CLASS.GRADATION_SHADER);
	}
	
	protected GLShaderInfo getLightXColorShader() {
		return mShaderList.get(SHADER_CLASS.LIGHTX_COLOR_SHADER);
	}
	
	/**
	 * Values above drawFinishIndex() are clamped to it. There is no lower bound, so a negative
	 * index is kept.
	 */
	public void setSwingIndex(final int index) {
		
		if (index <= drawFinishIndex()) {
			mIndex = index;
		}
		else {
			mIndex = drawFinishIndex();
		}
	}
	
	public int getSwingIndex() {
		return mIndex;
	}
	
	protected int getSrcOffset() {
		return mSrcOffset;
	}
	
	protected int getTargetOffset() {
		return mTargetOffset;
	}
	
	/**
	 * スイングインデックス<br/>
	 * @param swingDataInfo
	 * @param offset
	 * @return
	 */
	protected int drawIndex(final SwingAnalysisResultInfo swingDataInfo, final int offset) {
		
		// Outside compare mode the current index is returned unchanged for either swing.
		int ret = mIndex;
		
		if (isCompared()) {
			
			// indexOffset is the smaller shifted first frame of the two swings. Adding it makes
			// shared index 0 match the earliest shifted start.
			int indexOffset = Math.min(firstFrameIndex(mSwingDataInfo) + mSrcOffset,
					firstFrameIndex(mTargetSwingDataInfo) + mTargetOffset);
			
			// The result is clamped to the swing's own first..last frames. Example: source first
			// 10, offset 0 and impact 110; target first 5, offset 25 and impact 85. Then
			// indexOffset = min(10, 30) = 10, and at mIndex 100 the source shows 110 and the
			// target 100 + 10 - 25 = 85, both at impact.
			ret = Math.max(mIndex + indexOffset - offset, firstFrameIndex(swingDataInfo));
			ret = Math.min(ret, lastFrameIndex(swingDataInfo));
		}
		return ret;
	}
	
	/**
	 * スイングの設定<br/>
	 * @param isRightHand
	 */
	public void setSwingHand(final boolean isRightHand) {
		// Only sets the sign; clubs and paths built earlier keep their old mirroring until
		// recreateDrawObject or a new surface.
		if (isRightHand) {
			mSign =  1;
		}
		else {
			mSign = -1;
		}
	}
	
	protected int getSign() {
		return mSign;
	}
	
	public void setClubLength(final float clubLength) {
		mClub.setClubLength(clubLength);
	}
	
	protected float getClubLength() {
		return mClub.getClubLength();
	}
	
	public void setTargetClubLength(final float clubLength) {
		mTargetClub.setClubLength(clubLength);
	}
	
	protected float getTargetClubLength() {
		return mTargetClub.getClubLength();
	}
	
	public void setClubType(final int clubType) {
		// Codes of 500 and above select IRON and all lower codes select WOOD, which also sets the
		// model and face offsets.
		if (clubType >= 500) {
			mClub.setClubType(CLUB_TYPE.IRON);
		}
		else {
			mClub.setClubType(CLUB_TYPE.WOOD);
		}
	}
	
	public void setTargetClubType(final int clubType) {
		if (clubType >= 500) {
			mTargetClub.setClubType(CLUB_TYPE.IRON);
		}
		else {
			mTargetClub.setClubType(CLUB_TYPE.WOOD);
		}
	}
	
	public void setShaftType(final int shaftType) {
		// Only code 10 selects STEEL and any other value gives CARBON, which changes only the
		// shaft colour.
		if (shaftType == 10) {
			mClub.setShaftType(SHAFT_TYPE.STEEL);
		}
		else {
			mClub.setShaftType(SHAFT_TYPE.CARBON);
		}
	}
	
	public void setTargetShaftType(final int shaftType) {
		if (shaftType == 10) {
			mTargetClub.setShaftType(SHAFT_TYPE.STEEL);
		}
		else {
			mTargetClub.setShaftType(SHAFT_TYPE.CARBON);
		}
	}
	
	protected CLUB_TYPE getClubType() {
		return mClub.getClubType();
	}
	
	protected CLUB_TYPE getTargetClubType() {
		return mTargetClub.getClubType();
	}
	
	/**
	 * Stored only; the path meshes for this swing are built in onSurfaceCreated or
	 * recreateDrawObject.
	 */
	public void setSwingDataInfo(final SwingAnalysisResultInfo swingDataInfo) {
		mSwingDataInfo = swingDataInfo;
	}
	
	protected SwingAnalysisResultInfo getSwingDataInfo() {
		return mSwingDataInfo;
	}
	
	protected StaticMesh getTargetHeadPath() {
		return mTargetHeadPath;
	}
	
	protected StaticMesh getTargetGripPath() {
		return mTargetGripPath;
	}
	
	public void setCompare(final boolean isCompare) {
		
		mIsCompare = isCompare;
		
		// Leaving compare mode clears the focus and both offsets, so drawIndex and later draws
		// behave as for a single swing.
		if (mIsCompare == false) {
			mFocus = FOCUS_SWING.NONE;

			mSrcOffset = 0;
			mTargetOffset = 0;
		}
	}
	
	protected boolean isCompared() {
		return mIsCompare;
	}
	
	public void setTargetSwingDataInfo(final SwingAnalysisResultInfo swingDataInfo) {
		
		mTargetSwingDataInfo = swingDataInfo;
		
		// The alignment offsets are computed only when compare mode is already on and the source
		// swing is set, so setCompare(true) and setSwingDataInfo must be called before this
		// setter.
		if (mIsCompare) {
			
			if (mTargetSwingDataInfo != null && mSwingDataInfo != null) {
				
				int srcFirstFrameIndex = firstFrameIndex(mSwingDataInfo);
				int srcImpactIndex     = mSwingDataInfo.getImpactIndex();
				int srcBeforeCount     = Math.max(srcImpactIndex - srcFirstFrameIndex, 0);
				// Impact index, raised to at least the first frame: first + max(impact - first, 0)
				// equals max(impact, first).
				int srcImpactIndexOffset = srcFirstFrameIndex + srcBeforeCount;
				
				int targetFirstFrameIndex = firstFrameIndex(mTargetSwingDataInfo);
				int targetImpactIndex     = mTargetSwingDataInfo.getImpactIndex();
				int targetBeforeCount     = Math.max(targetImpactIndex - targetFirstFrameIndex, 0);
				int targetImpactIndexOffset = targetFirstFrameIndex + targetBeforeCount;
				
				// The swing whose impact comes earlier is shifted forward by the difference and
				// the other keeps 0. With impacts 110 and 85, the target offset is 25.
				if (srcImpactIndexOffset > targetImpactIndexOffset) {
					mSrcOffset    = 0;
					mTargetOffset = srcImpactIndexOffset - targetImpactIndexOffset;
				}
				else {
					mSrcOffset    = targetImpactIndexOffset - srcImpactIndexOffset;
					mTargetOffset = 0;
				}
			}
		}
	}
	
	protected SwingAnalysisResultInfo getTargetSwingDataInfo() {
		return mTargetSwingDataInfo;
	}
	
	/**
	 * フォーカス設定<br/>
	 * @param focus
	 */
	public void setFocus(final FOCUS_SWING focus) {
		mFocus = focus;
	}

	protected FOCUS_SWING getFocus() {
		return mFocus;
	}
	
	public void setINotifyProcessState(final INotifyProcessState iNotify) {
		mNotifyInterface = iNotify;
	}

	/**
	 * Subclasses give the valid frame range of a swing; drawIndex clamps to it.
	 */
	public abstract int firstFrameIndex(final SwingAnalysisResultInfo swingInfo);
	public abstract int lastFrameIndex(final SwingAnalysisResultInfo swingInfo);
    /**
     * Upper limit used by setSwingIndex.
     */
    public abstract int drawFinishIndex();
    
	/**
	 * クラブのメッシュ<br/>
	 */
	protected final class ClubMesh {
		
		// ファイルのプレフィックス
		private static final String FILE_MTGOLF_CLUB_DATA_R_PREFIX = "MTGolfClubData_R_";
		/**
		 * The club asset name is "Data/" + prefix + part + ".obj". The prefix depends on club type
		 * and hand, and the part is Head, Face or Grip.
		 */
		private static final String FILE_MTGOLF_CLUB_DATA_L_PREFIX = "MTGolfClubData_L_";
		private static final String FILE_MTGOLF_IRON_DATA_R_PREFIX = "MTGolfIronData_R_";
		private static final String FILE_MTGOLF_IRON_DATA_L_PREFIX = "MTGolfIronData_L_";
		private static final String FILE_MTGOLF_DATA_EXTENSION     = ".obj";
		
		// ファイル名
		private static final String FILE_MTGOLF_HEAD_DATA = "Head";
		private static final String FILE_MTGOLF_FACE_DATA = "Face";
		private static final String FILE_MTGOLF_GRIP_DATA = "Grip";
		
		// クラブ、各種モデルパラメータ
		private static final float MODEL_SHAFT_GRIP_LENGTH_W=  0.270f;
		/**
		 * Lengths in metres along the shaft axis: the shaft starts this far above the head and
		 * stops at club length minus the grip length.
		 */
		private static final float MODEL_SHAFT_HEAD_LENGTH_W=  0.034641f;
		/**
		 * 16 sides around the shaft, and 32 rim steps for the shaft's bottom cap.
		 */
		private static final int   MODEL_SHAFT_DIVISION=  16;
		private static final int   MODEL_SHAFT_BOTTOM_DISK_DIVISION=  32;
		/**
		 * The shaft tapers from radius 0.007366 at the top to 0.0052 at the head end.
		 */
		private static final float MODEL_SHAFT_RADIUS=  0.007366f;
		private static final float MODEL_SHAFT_RADIUS_END=  0.0052f;
	    /**
	     * Reference model lengths in metres. The grip is moved by the converted club length minus
	     * this value.
	     */
	    private static final float MODEL_CLUB_LENGTH_W=  1.16078f;
		private static final float MODEL_SHAFT_GRIP_LENGTH_I=  0.270f;
		private static final float MODEL_SHAFT_HEAD_LENGTH_I=  0.049000f;
	    private static final float MODEL_CLUB_LENGTH_I=  0.95758f;

		/**
		 * Model offsets are all zero, so the offset and the matching undo in drawClub currently
		 * have no effect.
		 */
		private static final float MODEL_X_OFFSET_WOOD=  0.0f;
		private static final float MODEL_Y_OFFSET_WOOD=  0.0f;
		private static final float MODEL_Z_OFFSET_WOOD=  0.0f;
		private static final float MODEL_X_OFFSET_IRON=  0.0f;
		private static final float MODEL_Y_OFFSET_IRON=  0.0f;
		private static final float MODEL_Z_OFFSET_IRON=  0.0f;
		private static final float MODEL_X_OFFSET_WOOD_FACE=  0.0f;
		private static final float MODEL_Y_OFFSET_WOOD_FACE=  0.0f;
		/**
		 * Face-view centre offset, added unscaled to the translation in drawClub for
		 * AnalysisDetailFaceSurfaceRenderer.
		 */
		private static final float MODEL_Z_OFFSET_WOOD_FACE=  -0.8f;
		private static final float MODEL_X_OFFSET_IRON_FACE=  0.0f;
		private static final float MODEL_Y_OFFSET_IRON_FACE=  0.0f;
		private static final float MODEL_Z_OFFSET_IRON_FACE=  -0.8f;
		
		/**
		 * mClubType is null until setClubType runs. In that case buildClubObject takes the iron
		 * branch for file names, and buildShaftMesh uses wood lengths.
		 */
		private CLUB_TYPE mClubType;
		private FOCUS_SWING mClubFocus;
		private SHAFT_TYPE mShaftType;
		
		private StaticMesh mClubHead;
		private StaticMesh mClubFace;
		private StaticMesh mClubGrip;
		private StaticMesh mClubShaft;
		private StaticMesh mShaftBottomDisk;
		
		/**
		 * Club length passed through UnitConverterUtil.convertInchToMeter. It sets the shaft top
		 * and grip offset when buildShaftMesh runs.
		 */
		private float mClubLength;
		
		// model offset
		private float[] mModelOffset;
		/**
		 * Each array is allocated once, and setClubType and buildShaftMesh overwrite its values in
		 * place.
		 */
		private float[] mModelOffsetFace;
		private float[] mGripOffset;
		
		public ClubMesh() {
			mModelOffset = new float[3];
			mModelOffsetFace = new float[3];
			mGripOffset = new float[3];
		}
		
		/**
		 * Rebuilds the shaft, bottom disk and the three loaded parts from the current type, sign
		 * and length. On a load failure, parts loaded before it are kept and later ones stay as
		 * they were.
		 */
		private void buildClubObject() {
			
			// ClubObjectの構築
			String fileNamePrefix = "Data/";
			// Picks the asset prefix: the R files for sign 1 and the L files otherwise, club files
			// for WOOD and iron files for any other type.
			if (mClubType == CLUB_TYPE.WOOD) {
				if (getSign() == 1) {
					fileNamePrefix += FILE_MTGOLF_CLUB_DATA_R_PREFIX;
				}
				else {
					fileNamePrefix += FILE_MTGOLF_CLUB_DATA_L_PREFIX;
				}
			}
			else {
				if (getSign() == 1) {
					fileNamePrefix += FILE_MTGOLF_IRON_DATA_R_PREFIX;
				}
				else {
					fileNamePrefix += FILE_MTGOLF_IRON_DATA_L_PREFIX;
				}
			}
			
			// The shaft is built first, from constants and the length, so it and the grip offset
			// are updated even when a part file fails to load.
			try {
				// シャフトのメッシュの作成
				buildShaftMesh();
				
				// ヘッドを作成
				GLBufferData clubHeadData = loadDrawData(
						fileNamePrefix + FILE_MTGOLF_HEAD_DATA +
						FILE_MTGOLF_DATA_EXTENSION);
				// Vertex count is floats / 3, as for the other loaded meshes.
				float [] verts = clubHeadData.getVertsData();
				mClubHead = new StaticMesh(	verts,
											clubHeadData.getNormalsData(),
											verts.length/3,
											GLES20.GL_TRIANGLES);
				// フェースの作成
				GLBufferData clubFaceData = loadDrawData(
				    		fileNamePrefix + FILE_MTGOLF_FACE_DATA + 
				    FILE_MTGOLF_DATA_EXTENSION);
				verts = clubFaceData.getVertsData();
				mClubFace = new StaticMesh(	verts,
											clubFaceData.getNormalsData(),
											verts.length/3,
											GLES20.GL_TRIANGLES);
				
				// グリップの作成
				GLBufferData clubGripData = loadDrawData(
					fileNamePrefix + FILE_MTGOLF_GRIP_DATA +
					FILE_MTGOLF_DATA_EXTENSION);
				verts = clubGripData.getVertsData();
				mClubGrip = new StaticMesh(	verts,
											clubGripData.getNormalsData(), verts.length/3,
											GLES20.GL_TRIANGLES);
			} catch (OpenGLFatalException e) {
				// A failed part load goes to the outer renderer's listener; without one it is
				// ignored.
				if (mNotifyInterface != null) {
					mNotifyInterface.notifyError(e);
				}
			}
		}
		
		/**
		 * Stores the type and copies the matching model and face offsets, so drawClub's offsets
		 * always follow the last type set.
		 */
		private void setClubType(final CLUB_TYPE clubType) {
			
			mClubType = clubType;
			
			if (clubType == CLUB_TYPE.WOOD) {
				mModelOffset[0] = MODEL_X_OFFSET_WOOD;
				mModelOffset[1] = MODEL_Y_OFFSET_WOOD;
				mModelOffset[2] = MODEL_Z_OFFSET_WOOD;
				mModelOffsetFace[0] = MODEL_X_OFFSET_WOOD_FACE;
				mModelOffsetFace[1] = MODEL_Y_OFFSET_WOOD_FACE;
				mModelOffsetFace[2] = MODEL_Z_OFFSET_WOOD_FACE;
			}
			else {
				mModelOffset[0] = MODEL_X_OFFSET_IRON;
				mModelOffset[1] = MODEL_Y_OFFSET_IRON;
				mModelOffset[2] = MODEL_Z_OFFSET_IRON;
				mModelOffsetFace[0] = MODEL_X_OFFSET_IRON_FACE;
				mModelOffsetFace[1] = MODEL_Y_OFFSET_IRON_FACE;
				mModelOffsetFace[2] = MODEL_Z_OFFSET_IRON_FACE;
			}
		}
		
		private void setShaftType(final SHAFT_TYPE shaftType) {
			mShaftType = shaftType;
		}
		
		private CLUB_TYPE getClubType() {
			return mClubType;
		}
		
		private void setClubLength(final float clubLength) {
			mClubLength = clubLength;
		}
		
		private float getClubLength() {
			return mClubLength;
		}
		
		private void setClubFocus(final FOCUS_SWING clubFocus) {
			mClubFocus = clubFocus;
		}
		
		/**
		 * シャフトのメッシュを作成するメソッド<br/>
		 */
		private void buildShaftMesh() {
			
			// 17 vertex pairs of XYZ: 16 pairs around the shaft plus one closing pair.
			float [] verts = new float[( MODEL_SHAFT_DIVISION + 1 ) * 2 * 3];
			float [] normals = new float[( MODEL_SHAFT_DIVISION + 1 ) * 2 * 3];
			
			float modelGripLength = MODEL_SHAFT_GRIP_LENGTH_W;
			float modelHeadLength = MODEL_SHAFT_HEAD_LENGTH_W;
			if (mClubType == CLUB_TYPE.IRON) {
				modelGripLength = MODEL_SHAFT_GRIP_LENGTH_I;
				modelHeadLength = MODEL_SHAFT_HEAD_LENGTH_I;
			}
			
			// For a wood the shaft runs from Y = 0.034641 to the converted length minus 0.270 m.
			float shaftSole = modelHeadLength;
			float shaftTop = UnitConverterUtil.convertInchToMeter(mClubLength) - modelGripLength;
			
			// Each step writes a bottom vertex (thin radius at shaftSole) and then a top vertex
			// (thick radius at shaftTop), so the triangle strip alternates between the two rings.
			for (int i = 0; i < MODEL_SHAFT_DIVISION; i++) {
				
				// 2π / 16, that is 22.5° per side.
				double angularPitch = 2.0 * Math.PI / MODEL_SHAFT_DIVISION;
				float angle = (float) (angularPitch * i);
				
				verts[i * 6 + 0] = MODEL_SHAFT_RADIUS_END * (float) Math.cos(angle);
				verts[i * 6 + 1] = shaftSole;
				verts[i * 6 + 2] = MODEL_SHAFT_RADIUS_END * (float) Math.sin(angle);
				
				verts[i * 6 + 3] = MODEL_SHAFT_RADIUS * (float) Math.cos(angle);
				verts[i * 6 + 4] = shaftTop;
				verts[i * 6 + 5] = MODEL_SHAFT_RADIUS * (float) Math.sin(angle);
			}
			
			// Vertices 32 and 33 repeat vertices 0 and 1, closing the strip around the shaft.
			verts[(MODEL_SHAFT_DIVISION * 2 +0)*3 +0] = verts[0];
			verts[(MODEL_SHAFT_DIVISION * 2 +0)*3 +1] = verts[1];
			verts[(MODEL_SHAFT_DIVISION * 2 +0)*3 +2] = verts[2];
			verts[(MODEL_SHAFT_DIVISION * 2 +1)*3 +0] = verts[3];
			verts[(MODEL_SHAFT_DIVISION * 2 +1)*3 +1] = verts[4];
			verts[(MODEL_SHAFT_DIVISION * 2 +1)*3 +2] = verts[5];
			
			// Normals are the radial direction (x, 0, z) normalized and ignore the taper.
			for (int i = 0; i < MODEL_SHAFT_DIVISION * 2 + 2; i++) {
				
				float originPoint[] = {verts[i * 3 + 0], 0, verts[i * 3 + 2]};
				originPoint = GLKUtil.vector3Normalize(originPoint);
				
				normals[i * 3 + 0] = originPoint[0];
				normals[i * 3 + 1] = originPoint[1];
				normals[i * 3 + 2] = originPoint[2];
			}
			
			// 34 vertices drawn as a triangle strip.
			mClubShaft = new StaticMesh(verts, normals, MODEL_SHAFT_DIVISION * 2 + 2,
					GLES20.GL_TRIANGLE_STRIP);
			
			// シャフト底面のメッシュ
			buildShaftMeshDisk( shaftSole );
			
			// グリップ
			float modelClubLength = MODEL_CLUB_LENGTH_W;
			if (mClubType == CLUB_TYPE.IRON) {
				modelClubLength = MODEL_CLUB_LENGTH_I;
			}
			
			mGripOffset[0] = 0;
			// Grip offset along Y in model metres. A wood with a converted length of 1.0 gets 1.0
			// - 1.16078 = -0.16078.
			mGripOffset[1] = UnitConverterUtil.convertInchToMeter(mClubLength) - modelClubLength;
			mGripOffset[2] = 0;
		}
		
		// 中心点と円周を一周して閉じる頂点からなるシャフト底面
		private final void buildShaftMeshDisk(final float shaftSole) {

			// One centre vertex plus 33 rim vertices, 34 in all.
			float [] vertsDisk = new float[( MODEL_SHAFT_BOTTOM_DISK_DIVISION + 2 ) * 3];
			float [] normalsDisk = new float[( MODEL_SHAFT_BOTTOM_DISK_DIVISION + 2 ) * 3];
			
			vertsDisk[0] = 0;
			vertsDisk[1] = shaftSole;
			vertsDisk[2] = 0;
			
			for( int i = 1; i < (MODEL_SHAFT_BOTTOM_DISK_DIVISION + 2); i++ ){
				// (π/2) / (32/4) = π/16 (11.25°). Rim vertex i sits at (i-1)·π/16, so the last
				// one, at 2π, closes the fan on the first.
				double angularPitch = PI_2 / ( MODEL_SHAFT_BOTTOM_DISK_DIVISION / 4 );
				float angle = (float) (angularPitch * ( i - 1 ));
				vertsDisk[i*3+0] = MODEL_SHAFT_RADIUS_END * (float)Math.cos( angle );
				vertsDisk[i*3+1] = shaftSole;
				vertsDisk[i*3+2] = MODEL_SHAFT_RADIUS_END * (float)Math.sin( angle );
			}

			// Every disk normal points along +Y.
			for( int i = 0; i < (MODEL_SHAFT_BOTTOM_DISK_DIVISION + 2); i++ ){
				normalsDisk[ i * 3 + 0 ] = 0;
				normalsDisk[ i * 3 + 1 ] = 1;
				normalsDisk[ i * 3 + 2 ] = 0;
			}

			mShaftBottomDisk = new StaticMesh(vertsDisk, normalsDisk, MODEL_SHAFT_BOTTOM_DISK_DIVISION + 2,
					GLES20.GL_TRIANGLE_FAN);
		}

		/*
		メッシュを描画する<br/>
		@param shaftMVPMatrix
		@param shaftMVMatrix
		@param headMVPMatrix
		@param headMVMatrix
		@param gripMVPMatrix
		@param gripMVMatrix
		*/
		private void drawClub(final float[] shaftMVPMatrix, final float[] shaftMVMatrix,
							final float[] headMVPMatrix, final float[] headMVMatrix,
							final float[] gripMVPMatrix, final float[] gripMVMatrix) {
			
			// Grip, shaft, disk and head are drawn with the lit colour shader, each part with its
			// own matrices and colour. The face is drawn last with the plain colour shader.
			GLES20.glUseProgram(getLightXColorShader().getProgram());
			
			Integer uniformGLModelViewProjectionMatrix =
					getLightXColorShader().getUniform(UNIFORM_INDEX.UNIFORM_MODELVIEWPROJECTION_MATRIX);
			Integer uniformGLNormalMatrix =
					getLightXColorShader().getUniform(UNIFORM_INDEX.UNIFORM_NORMAL_MATRIX);
			Integer uniformGLBaseColor4 =
					getLightXColorShader().getUniform(UNIFORM_INDEX.UNIFORM_BASE_COLOR4);
			
			// グリップの描画
			GLES20.glUniformMatrix4fv(uniformGLModelViewProjectionMatrix, 1, false, gripMVPMatrix, 0);
			GLES20.glUniformMatrix3fv(uniformGLNormalMatrix, 1, false, GLKUtil.matrix4GetMatrix3(gripMVMatrix), 0);
			GLES20.glUniform4fv(uniformGLBaseColor4, 1, FloatBuffer.wrap(getGripColor()));
			mClubGrip.clearColor();
			mClubGrip.draw(getLightXColorShader());
			
			// シャフトの描画
			GLES20.glUniformMatrix4fv(uniformGLModelViewProjectionMatrix, 1, false, shaftMVPMatrix, 0);
			GLES20.glUniformMatrix3fv(uniformGLNormalMatrix, 1, false, GLKUtil.matrix4GetMatrix3(shaftMVMatrix), 0);
			GLES20.glUniform4fv(uniformGLBaseColor4, 1, FloatBuffer.wrap(getShaftColor()));
			mClubShaft.clearColor();
			mClubShaft.draw(getLightXColorShader());
			
			// シャフトの底の部分を描画
			mShaftBottomDisk.clearColor();
			// The disk sets no uniforms of its own, so it is drawn with the shaft's matrices and
			// colour.
			mShaftBottomDisk.draw(getLightXColorShader());
			
			// ヘッドの描画
			GLES20.glUniformMatrix4fv(uniformGLModelViewProjectionMatrix, 1, false, headMVPMatrix, 0);
			GLES20.glUniformMatrix3fv(uniformGLNormalMatrix, 1, false, GLKUtil.matrix4GetMatrix3(headMVMatrix), 0);
			GLES20.glUniform4fv(uniformGLBaseColor4, 1, FloatBuffer.wrap(getHeadColor()));
			mClubHead.clearColor();
			mClubHead.draw(getLightXColorShader());
			
			// フェイスを描画
			Integer uniformGLModelViewProjectionMatrixCS =
					getColorShader().getUniform(UNIFORM_INDEX.UNIFORM_MODELVIEWPROJECTION_MATRIX);
			// The program is switched before the face's MVP uniform is set, because uniforms apply
			// to the current program. The face uses the head's MVP so it stays on the head.
			GLES20.glUseProgram(getColorShader().getProgram());
			GLES20.glUniformMatrix4fv(uniformGLModelViewProjectionMatrixCS, 1, false, headMVPMatrix, 0);
			// The face colour goes through the mesh's setColor instead of a shader uniform.
			mClubFace.setColor(getFaceColor());
			mClubFace.draw(getColorShader());
		}
		
		/**
		 * シャフトの色<br/>
		 * @return
		 */
		private float[] getShaftColor() {
			
			// SOURCE focus gives the opaque colours. Any other focus, including TARGET, gives the
			// 0.6-alpha set; the shaft type chooses carbon or steel.
			float[] shaftColor = null;
			
			if (mClubFocus == FOCUS_SWING.SOURCE) {
				if (mShaftType == SHAFT_TYPE.CARBON) {
					shaftColor = CLUB_COLOR_SHAFT_CARBON;
				}
				else {
					shaftColor = CLUB_COLOR_SHAFT_STEEL;
				}
			}
			else {
				if (mShaftType == SHAFT_TYPE.CARBON) {
					shaftColor = CLUB_COLOR_SHAFT_CARBON_TARGET;
				}
				else {
					shaftColor = CLUB_COLOR_SHAFT_STEEL_TARGET;
				}
			}
			return shaftColor;
		}
		
		/**
		 * ヘッドの色<br/>
		 * @return
		 */
		private float[] getHeadColor() {
			
			// Head colour depends on focus and on whether the type is IRON. Any other type uses
			// the wood colours.
			float[] headColor = null;
			
			if (mClubFocus == FOCUS_SWING.SOURCE) {
				if (mClubType == CLUB_TYPE.IRON) {
					headColor = CLUB_COLOR_HEAD_IRON;
				}
				else {
					headColor = CLUB_COLOR_HEAD_WOOD;
				}
			}
			else {
				if (mClubType == CLUB_TYPE.IRON) {
					headColor = CLUB_COLOR_HEAD_IRON_TARGET;
				}
				else {
					headColor = CLUB_COLOR_HEAD_WOOD_TARGET;
				}
			}
			
			return headColor;
		}
		
		/**
		 * フェイスの色<br/>
		 * @return float[]
		 */
		private float[] getFaceColor() {
			
			// Same choice as the head colour, using the face colour table.
			float[] faceColor = null;
			
			if (mClubFocus == FOCUS_SWING.SOURCE) {
				if (mClubType == CLUB_TYPE.IRON) {
					faceColor = CLUB_COLOR_FACE_IRON;
				}
				else {
					faceColor = CLUB_COLOR_FACE_WOOD;
				}
			}
			else {
				if (mClubType == CLUB_TYPE.IRON) {
					faceColor = CLUB_COLOR_FACE_IRON_TARGET;
				}
				else {
					faceColor = CLUB_COLOR_FACE_WOOD_TARGET;
				}
			}
			
			return faceColor;
		}
		
		/**
		 * グリップの色<br/>
		 * @return float[]
		 */
		private float[] getGripColor() {
			
			// The grip colour depends only on focus.
			float[] gripColor = null;
			
			if (mClubFocus == FOCUS_SWING.SOURCE) {
				gripColor = CLUB_COLOR_GRIP;
			}
			else {
				gripColor = CLUB_COLOR_GRIP_TARGET;
			}
			return gripColor;
		}

	} // End class ClubMesh

}
