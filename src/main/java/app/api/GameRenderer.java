/*
 * Draws a turn-based tile map game with OpenGL ES 2.0 and keeps its on-screen labels in step with
 * game actions. It builds one textured shader program when the surface is created, then draws an
 * ordered list of layers each frame: map tiles, player bases, armies, and the health, level,
 * bonus, damage and icon labels. Each layer uses either the camera view matrix or a fixed UI view
 * matrix. Unit creation, moves, undo, damage, healing and experience change a unit's state and
 * rebuild the matching labels. Calls must come in order: onSurfaceCreated and onSurfaceChanged
 * supply the program and mappers, setMapData and setArmies supply the map and units, and
 * advanceTurn builds the layers and enables drawing. The camera view and the map model matrix are
 * saved per map in SharedPreferences.
 */
package app.api;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.graphics.PointF;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import app.screens.TouchProjector;
import app.ui.FloatAnimation;
import app.units.BaseUnit;
import app.modifiers.BunkerModifier;
import app.modifiers.GrowthModifier;
import app.modifiers.ResetModifier;
import app.modifiers.ShieldModifier;
import app.modifiers.TextModifier;
import settings.DebugOptions;

public class GameRenderer implements GLSurfaceView.Renderer, UnitSource {
	/**
	 * Each of these arrays has entries for army indexes 0 and 1 only. updateBadgeLabels and
	 * updateDamageLabels read them by army index.
	 */
	private static final int[] 			labelTextures = {ResourceIds.playerLabelFirst, ResourceIds.playerLabelSecond};
	private static final int[] 			labelColors = new int[] { 0xFFFF767B, 0xFFFDF291 };
	private static final int[]			labelTextColors =  new int[] { 0xFF161616, 0xFF161616 };

	/**
	 * Full health given to every unit created by createUnitAt, and the cap that healUnit never
	 * exceeds.
	 */
	public static int defaultHealth = 100;
	/**
	 * Unit type ids that findWorkerUnit and findCityUnit look for when adding the worker and
	 * capital modifiers.
	 */
	public static int workerType = 6;
	public static int capitalType = 7;

	private MapData 					mapData;
	/**
	 * Tile layer whose matrix every other layer copies on creation or refresh, so nearly every
	 * update method needs it to exist first.
	 */
	private GameBoard 				mapDrawer;
	/**
	 * The armies group is handed to several layers through setArmies, so it is kept as one object
	 * and only its children are swapped.
	 */
	private LayerGroup 					armies, players;
	private ShapeLayer 					healthDrawer;
	private ArmyState 					selection;
	private GameBoard 				ownerLayer, statusIconLayer, iconLayer;
	private PointMapper 				cameraMapper, uiMapper;
	/**
	 * Makes onReady run once on the first drawn frame; releaseAll clears it so the next drawn
	 * frame calls onReady again.
	 */
	private boolean						readyNotified;
	private LayerGroup 					badgeLabels, damageLabels;
	private ShapeLayer					bonusText, levelText;
	private SkillIconLayer 				skillLayer;
	private BoardLayer 					cursorLayer;
	private OverlayLayer 				abilityIconLayer;
	private ShapeLayer 					coordinateText;
	private boolean						coordinatesShown;
	private GameBoard 				highlightLayer, siteMarkerLayer;
	/**
	 * Set by onSurfaceChanged when the mappers already existed, and consumed by the next drawn
	 * frame to run onSurfaceRecreated.
	 */
	private boolean						surfaceRecreated;
	private int 						programId;
	private boolean						drawEnabled;
	private int 						mvpMatrixLocation;
	private int 						positionLocation;
	private int 						texCoordLocation;
	private int 						textureLocation;
	/**
	 * savedViewLoaded is true when a stored view matrix was found; it skips both the default
	 * look-at in onSurfaceCreated and the centering on the first frame.
	 */
	private boolean						savedViewLoaded, redrawRequested;
	/**
	 * Volatile, so a write from any thread is seen by the drawing thread on its next frame.
	 */
	private volatile boolean			active = true;
	/**
	 * Serial handed to the next created unit; resetUnitSerials sets it back to 1.
	 */
	private int							nextUnitSerial = 1;
	private final int					playerTextureOffset = 4;
	/**
	 * Eight texture units, GL_TEXTURE4 to GL_TEXTURE11. updatePlayerLayers gives entry i to army
	 * i, so at most eight armies get base views.
	 */
	private final int[] 				textureUnits = {GLES20.GL_TEXTURE4, GLES20.GL_TEXTURE5, GLES20.GL_TEXTURE6, GLES20.GL_TEXTURE7, GLES20.GL_TEXTURE8, GLES20.GL_TEXTURE9, GLES20.GL_TEXTURE10, GLES20.GL_TEXTURE11};
	/**
	 * Layers whose isEmpty() is false use viewMatrix, which moveViewport and scaleView change; the
	 * other layers use uiViewMatrix, which stays at the default look-at.
	 */
	private float[] 					viewMatrix = new float[16], uiViewMatrix = new float[16];
	/**
	 * The array holds x, y, width and height. onSurfaceChanged writes the last two in place, and
	 * both TouchProjectors share the array, so they see each resize without being rebuilt.
	 */
	private int[] 						viewport = new int[] { 0, 0, 0, 0 };
	/**
	 * onSurfaceCreated passes these same eye, look and up values to setLookAtM as literals.
	 */
	private final float					eyeX = 0.0F, eyeY = 0.0F, eyeZ = 1.5F;
	private final float					lookX = 0.0F, lookY = 0.0F, lookZ = -5.0F;
	private final float					upX = 0.0F, upY = 1.0F, upZ = 0.0F;
	private boolean						initialized = false;
	private float[] 					projectionMatrix;
	/**
	 * setOverlay casts every entry to Sink and hands it each new overlay.
	 */
	private ArrayList<Object> 			pendingListeners;
	/**
	 * Draw order is list order, so with alpha blending later entries appear over earlier ones.
	 * Most access is synchronized on this list.
	 */
	private ArrayList<Layer>			renderables;
	private Controller 					host;
	private Runnable 					onReady, onSurfaceRecreated;
	private EglConfigChooser 	configChooser;
	private boolean						useMultisample;
	private MapOverlay		 			overlay;

	/**
	 * Only stores its arguments; GL objects are created later on the GL thread in
	 * onSurfaceCreated.
	 */
	public GameRenderer(Controller host, MapOverlay overlay, boolean useMultisample, EglConfigChooser configChooser, Runnable onReady, Runnable onSurfaceRecreated) {
		this.projectionMatrix = new float[16];
		this.pendingListeners = new ArrayList<Object>();
		this.renderables = new ArrayList<Layer>();
		this.host = host;
		this.onReady = onReady;
		this.onSurfaceRecreated = onSurfaceRecreated;
		this.configChooser = configChooser;
		this.useMultisample = useMultisample;
		this.overlay = overlay;
	}

	/**
	 * The first call builds the skill icon layer. If it exists but is not in renderables, as after
	 * releaseAll, it is reset and added again. Otherwise it is reset in place and shown. Every
	 * path rebinds the current armies and copies the map drawer's matrix and camera mapper, so
	 * mapDrawer and cameraMapper must be set first.
	 */
	private void updateSkillLayer() {
		if (skillLayer == null) {
			skillLayer = new SkillIconLayer(getActivity(), this, GLES20.GL_TEXTURE0, 0, 0);
			skillLayer.addTexture(ResourceIds.skillIcons);
			// A 2 by 2 atlas gives four cells; updateTileLayers uses cells 0 to 2, from mutation
			// values 1 to 3.
			skillLayer.setAtlasGrid(2, 2);
			// The ability layer uses the same quad size and offsets, so skill and ability icons
			// sit at the same spot in a cell.
			RectShapeFactory shapeFactory = new RectShapeFactory(0.2F, 0.2F, false, skillLayer.getMatrix(), cameraMapper);
			shapeFactory.setOffsetX(0.1F);
			shapeFactory.setOffsetY(0.45F);
			skillLayer.setShapeFactory(shapeFactory);
			skillLayer.setArmies(armies);
			addRenderable(skillLayer);
		} else if (!renderables.contains(skillLayer)) {
			skillLayer.reset();
			skillLayer.setArmies(armies);
			addRenderable(skillLayer);
		} else {
			skillLayer.setArmies(armies);
			skillLayer.reset();
			skillLayer.setVisible(true);
		}
		skillLayer.getMatrix().copyMatrixFrom(mapDrawer.getMatrix());
		skillLayer.setMapper(cameraMapper);
	}

	/**
	 * Builds, re-adds or resets the ability cursor layer by the same three cases as
	 * updateSkillLayer, with a single-cell atlas and 0.1 by 0.1 tiles.
	 */
	private void updateCursorLayer() {
		if (cursorLayer == null) {
			cursorLayer = new BoardLayer(getActivity(),
																			 this, GLES20.GL_TEXTURE0, 0, 0);
			cursorLayer.addTexture(ResourceIds.abilityCursor);
			cursorLayer.setAtlasGrid(1, 1);
			TileFactory shapeFactory = new TileFactory(0.1f, 0.1f, false, cursorLayer.getMatrix(), cameraMapper);
			cursorLayer.setShapeFactory(shapeFactory);
			cursorLayer.setArmies(armies);
			addRenderable(cursorLayer);
		} else if (!renderables.contains(cursorLayer)) {
			cursorLayer.reset();
			cursorLayer.setArmies(armies);
			addRenderable(cursorLayer);
		} else {
			cursorLayer.setArmies(armies);
			cursorLayer.reset();
			cursorLayer.setVisible(true);
		}
		cursorLayer.getMatrix().copyMatrixFrom(mapDrawer.getMatrix());
		cursorLayer.setMapper(cameraMapper);
	}

	/**
	 * Returns the first unit in list order with type capitalType, or null.
	 */
	private MovableUnit findCityUnit(ArmyState armyState) {
		return findUnitOfType(armyState, capitalType);
	}

	/**
	 * Builds the level label layer or adds it back. It is not reset when already listed, because
	 * refreshLevelText resets it and fills it again straight after.
	 */
	private void updateLevelText() {
		if (levelText == null) {
			levelText = new ShapeLayer(getActivity(), this, GLES20.GL_TEXTURE0, 0, 0);
			levelText.setAtlasGrid(1, 1);
			levelText.setLabelWidth(80);
			levelText.setLabelHeight(18);
			levelText.setTextAlign(Paint.Align.CENTER);
			levelText.setTextSize(18);
			levelText.setBold(true);
			levelText.setOutlineColor(0xFF171517);
			levelText.setPadding(10);
			levelText.setFormatter(new LabelProvider() {
				@Override
				public String getLabel(int value) {
					// A caret line sits above the number, so a value of 3 shows as "^" above "3".
					return "^\n" + Integer.toString(value);
				}
			});
			addRenderable(levelText);
		} else if (!renderables.contains(levelText)) {
			levelText.reset();
			addRenderable(levelText);
		}
		levelText.getMatrix().copyMatrixFrom(mapDrawer.getMatrix());
		refreshLevelText();
	}

	private MovableUnit findWorkerUnit(ArmyState armyState) {
		return findUnitOfType(armyState, workerType);
	}

	/**
	 * Scans the army's list in order and returns the first unit of the type, or null when none
	 * matches. Every object in the list is cast to MovableUnit.
	 */
	private MovableUnit findUnitOfType(ArmyState armyState, int unitType) {
		int totalUnits = armyState.objectCount();
		for (int index = 0; index < totalUnits; index++) {
			MovableUnit unit =  (MovableUnit) armyState.getObjectAt(index);
			if (unit.getTypeId() == unitType) {
				return unit;
			}
		}
		return null;
	}

	private Activity getActivity() {
		return host.getActivity();
	}

	/**
	 * The output color is the texel alone; the v_Color value from the vertex shader does not
	 * affect it.
	 */
	private int createFragmentShader() {
		final String fragmentShader =
				"precision mediump float;       \n"
				+ "varying vec4 v_Color;          \n"
				+ "uniform sampler2D u_Texture; \n"
				+ "varying vec2 v_TexCoordinate; \n"
				+ "void main()                    \n"
				+ "{                              \n"
				+ "//diffuse = diffuse * (1.0 / (1.0 + (0.10 * distance)));\n"
				+ "//diffuse = diffuse + 0.3;\n"
				+ "   gl_FragColor = texture2D(u_Texture, v_TexCoordinate); //(v_Color * diffuse * texture2D(u_Texture, v_TexCoordinate));     \n"
				+ "}\n";
		return compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentShader);
	}

	/**
	 * Throws only when no shader handle can be created. Compile status is not read here; a shader
	 * that failed to compile makes the link in linkProgram fail, which throws there.
	 */
	public static int compileShader( int type,  String source) {
		int shaderHandle = GLES20.glCreateShader( type );
		if( shaderHandle != 0 ) {
			// Pass in the shader source.
			GLES20.glShaderSource( shaderHandle, source );
			// Compile the shader.
			GLES20.glCompileShader( shaderHandle );
		}
		else {
			throw new RuntimeException("Error creating shader.");
		}
		return shaderHandle;
	}

	/**
	 * The attribute names must match the bindings in linkProgram and the lookups in
	 * fetchShaderLocations.
	 */
	private int createVertexShader() {
		final String vertexShader =
				"uniform mat4 u_MVPMatrix;      \n"		+ 		// A constant representing the combined model/view/projection matrix.
				"attribute vec4 a_Position;     \n"		+		// Per-vertex position information we will pass in.
				"attribute vec4 a_Color;        \n"		+		// Per-vertex color information we will pass in.
				"varying vec4 v_Color;          \n"		+		// This will be passed into the fragment shader.
				"attribute vec2 a_TexCoordinate;\n" 	+		// Per-vertex texture coordinate information we will pass in.
				"varying vec2 v_TexCoordinate;\n"		+ 		// This will be passed into the fragment shader.
				"void main()                    \n" 	+		// The entry point for our vertex shader.
				"{                              \n"		+
				"   v_Color = a_Color;          \n" 	+		// Pass the color through to the fragment shader.
				// Multiply the position by the matrix to get the final point position.
				"   gl_Position = u_MVPMatrix   \n" 	+
				"               * a_Position;   \n"     +
				// Pass through the texture coordinate.
				"   v_TexCoordinate = a_TexCoordinate;\n" +
				"}                              \n";
		return compileShader(GLES20.GL_VERTEX_SHADER, vertexShader);
	}

	/**
	 * Removes the skill and ability icons at the old cell (px, py) and places one for the unit at
	 * (m, n), chosen by the sign of its mutation. Values 1 to 3 pick skill atlas cell mutation -
	 * 1, so 2 gives cell 1. A negative value v picks the ability index
	 * OverlayLayer.getAbilityIndex(type, -v), which is skipped when below zero. Zero places no
	 * icon.
	 */
	private void updateTileLayers(final int px, final int py, final int m, final int n, UnitInstance nav) {
		// The mutation is narrowed to a byte before its sign and range are tested.
		final byte skill = (byte) nav.mutation;
		if (skillLayer != null) {
			skillLayer.onTap(px, py);
			if (skill > 0 && skill < 4) {
				skillLayer.createUnit(m, n, skill-1);
			}
		}
		if (abilityIconLayer != null) {
			abilityIconLayer.onTap(px, py);
			if (skill < 0) {
				int ability = OverlayLayer.getAbilityIndex(nav.type, -skill);
				if (ability >= 0) {
					abilityIconLayer.createUnit(m,  n,	ability);
				}
			}
		}
	}

	/**
	 * Puts one label on each cell, row by row. With no map data the layer is left empty after the
	 * reset.
	 */
	private void fillCoordinateText() {
		coordinateText.reset();
		if (mapData != null) {
			for (int row = 0; row < mapData.height; row++) {
				for (int column = 0; column < mapData.width; column++) {
					// the formatter decodes column and row from column * 100 + row
					coordinateText.createUnit(column, row, column * 100 + row);
				}
			}
		}
	}

	/**
	 * Shows every layer again; called at the end of advanceTurn after all layers are rebuilt.
	 */
	private void onResumeRenderables() {
		int cnt = renderables.size();
		for (int i = 0; i < cnt; i++) {
			Layer layer = renderables.get(i);
			layer.setVisible(true);
		}
	}

	/**
	 * Rebuilds the level labels from every unit of every army. A unit shows its serial when
	 * DebugOptions.showSerials is set, otherwise its level, and only values above zero get a
	 * label, so a unit at level 0 has none.
	 */
	private void refreshLevelText() {
		levelText.reset();
		int total = armies.size();
		for (int index = 0; index < total; index++) {
			GameBoard army = (ArmyState) armies.getChild(index);
			int units = army.objectCount();
			for (int unitIndex = 0; unitIndex < units; unitIndex++) {
				UnitInstance state = ((MovableUnit) army.getObjectAt(unitIndex)).state;
				int value;
				if (DebugOptions.showSerials) {
					value = state.serial;
				} else {
					value = state.getEffects();
				}
				if (value > 0) {
					levelText.createUnit(state.column, state.row, value);
				}
			}
		}
	}

	/**
	 * Marks each layer's pending changes for rebuilding under the list lock and clears
	 * redrawRequested, so the pass runs once per request.
	 */
	private void onFrameRenderables() {
		synchronized (renderables) {
			int cnt = renderables.size();
			for (int i = 0; i < cnt; i++) {
				Layer layer = renderables.get(i);
				layer.invalidatePending();
				redrawRequested = false;
			}
		}
	}

	/**
	 * Reads key0, key1 and so on into res until the first missing key, so stored entries must be
	 * numbered without gaps and res must be at least as long as their count. For "viewMatrix" with
	 * keys viewMatrix0 to viewMatrix15, all 16 entries are filled. Returns true when at least key0
	 * existed.
	 */
	private boolean readFloatPrefs(SharedPreferences prefs, String key, float[] res) {
		int idx = 0;
		while (true) {
			String newKey = key + Integer.toString(idx);
			if (!prefs.contains(newKey)) {
				break;
			}
			res[idx] = prefs.getFloat(newKey, 0);
			idx++;
		}
		return idx > 0;
	}

	/**
	 * Writes entry i under key + i, the naming that readFloatPrefs reads back.
	 */
	private void writeFloatPrefs(SharedPreferences.Editor ed, String key, float[] data) {
		for (int idx = 0; idx < data.length; idx++) {
			String newKey = key + Integer.toString(idx);
			ed.putFloat(newKey, data[idx]);
		}
	}

	/**
	 * The first call builds one base view per army. Army i gets texture unit textureUnits[i],
	 * sampler i + 4, its race and index drawable, and the overlay's sites for index i. If the
	 * group exists but was dropped from renderables, each view is reset, gets its sites again and
	 * the group is added back. Otherwise each view copies the current matrix and mapper, is reset
	 * and gets its sites again.
	 */
	private void updatePlayerLayers() {
		int i = 0;
		if (players == null) {
			int total = armies.size();
			PlayerMapView[] views = new PlayerMapView[total];
			for (; i < total; i++) {
				ArmyState armyState = (ArmyState) armies.getChild(i);
				// For race 1 and army index 0 the name is "bases_race1_turn0".
				String name = "bases_race" + armyState.getRace() + "_turn" + i;
				Context context = getActivity();
				// Android's getIdentifier returns 0 when no drawable has that name.
				int identifier = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
				// GL_TEXTURE4 + i and sampler i + 4 name the same unit; bindTexture relies on the
				// sampler value matching the active unit's index.
				PlayerMapView view = new PlayerMapView(context, this, textureUnits[i], i + 4, GLES20.GL_TEXTURE0, mapData, armyState.getPlayerId());
				view.getMatrix().copyMatrixFrom(mapDrawer.getMatrix());
				view.addTexture(identifier);
				view.setMapper(cameraMapper);
				view.setSites(overlay.shapes, i);
				view.setAtlasGrid(2, 2);
				views[i] = view;
				if (mapDrawer != null) {
					view.getMatrix().copyMatrixFrom(mapDrawer.getMatrix());
				}
			}
			addRenderable(players = new LayerGroup(views));
			return;
		}
		if (!renderables.contains(players)) {
			int total = players.size();
			for (; i < total; i++) {
				PlayerMapView view = (PlayerMapView) players.getChild(i);
				view.reset();
				view.setSites(overlay.shapes, i);
			}
			addRenderable(players);
			return;
		}
		int total = players.size();
		for (; i < total; i++) {
			GameBoard layer = (GameBoard) players.getChild(i);
			layer.getMatrix().copyMatrixFrom(mapDrawer.getMatrix());
			layer.setMapper(cameraMapper);
			layer.reset();
			((PlayerMapView) layer).setSites(overlay.shapes, i);
		}
	}

	/**
	 * Must run after linkProgram. GL returns -1 for any name that is not an active variable in the
	 * linked program.
	 */
	private void fetchShaderLocations() {
		mvpMatrixLocation = GLES20.glGetUniformLocation(programId, "u_MVPMatrix");
        positionLocation = GLES20.glGetAttribLocation(programId, "a_Position");
        texCoordLocation = GLES20.glGetAttribLocation(programId, "a_TexCoordinate");
        textureLocation = GLES20.glGetUniformLocation(programId, "u_Texture");
	}

	/**
	 * Each overlay site of the Bunker kind yields one BunkerModifier instance, and that same
	 * instance is added to every army.
	 */
	private void addBunkerMarkers() {
		ArrayList sites = overlay.shapes;
		int size = sites.size();
		for (int siteIndex = 0; siteIndex < size; siteIndex++) {
			MapCell cellA = (MapCell) sites.get(siteIndex);
			if (cellA.siteType == (byte) PlayerMapView.SiteType.Bunker.ordinal()) {
				BunkerModifier modifierA = new BunkerModifier(this, getActivity().getString(GameResourceIds.bunkerBonusLabel), 0, 1, cellA, mapData, 0);
				int total = armies.size();
				for (int index = 0; index < total; index++) {
					((ArmyState) armies.getChild(index)).addModifier(modifierA);
				}
			}
		}
	}

	/**
	 * The first call builds one badge label per army in that player's colors. The icon height is
	 * 50 for army 0 and 70 for the others, and the label width is that height plus 14, so 64 or
	 * 84. An existing group is added back without a reset; when already listed, only the matrices
	 * are refreshed.
	 */
	private void updateBadgeLabels() {
		int i = 0;
		if (badgeLabels == null) {
			ShapeLayer[] labels = new ShapeLayer[armies.size()];
			for (int index = 0; index < armies.size(); index++) {
				FlatLayer label = newTextSprite(GLES20.GL_TEXTURE0, 0, 0);
				label.setTextColor(labelTextColors[index]);
				label.setAtlasGrid(1, 1);
				label.setLabelHeight(114);
				label.setBold(true);
				label.setTextAlign(Paint.Align.CENTER);
				label.setTextSize(16);
				label.setBackgroundColor(labelColors[index]);
				int height;
				if (index == 0) {
					height = 50;
				} else {
					height = 70;
				}
				label.setIcon(labelTextures[index], false, 100, height);
				height += 14;
				label.setLabelWidth(height);
				label.setArmies(armies);
				label.getMatrix().copyMatrixFrom(mapDrawer.getMatrix());
				labels[index] = label;
			}
			addRenderable(badgeLabels = new LayerGroup(labels));
			return;
		}
		if (!renderables.contains(badgeLabels)) {
			addRenderable(badgeLabels);
			return;
		}
		int total = badgeLabels.size();
		for (; i < total; i++) {
			((ShapeLayer) badgeLabels.getChild(i)).getMatrix().copyMatrixFrom(mapDrawer.getMatrix());
		}
	}

	/**
	 * Builds the highlight layer on first use, from six frame textures on a 1 by 2 atlas and 4 by
	 * 2 quads shifted back by (1.5, 0.5). Later calls only add it back if needed and refresh its
	 * mapper and matrix.
	 */
	private void updateHighlightLayer() {
		if (highlightLayer == null) {
			highlightLayer = new GameBoard(getActivity(), this, GLES20.GL_TEXTURE0, 0, 0);
			highlightLayer.setAtlasGrid(1, 2);
			highlightLayer.addTexture(ResourceIds.highlightFrame1);
			highlightLayer.addTexture(ResourceIds.highlightFrame2);
			highlightLayer.addTexture(ResourceIds.highlightFrame3);
			highlightLayer.addTexture(ResourceIds.highlightFrame4);
			highlightLayer.addTexture(ResourceIds.highlightFrame5);
			highlightLayer.addTexture(ResourceIds.highlightFrame6);
			RectShapeFactory shapeFactory = new RectShapeFactory(4.0F, 2.0F, false, highlightLayer.getMatrix(), cameraMapper);
			shapeFactory.setOffsetX(-1.5F);
			shapeFactory.setOffsetY(-0.5F);
			highlightLayer.setShapeFactory(shapeFactory);
			addRenderable(highlightLayer);
		} else if (!renderables.contains(highlightLayer)) {
			addRenderable(highlightLayer);
		}
		highlightLayer.setMapper(cameraMapper);
		highlightLayer.getMatrix().copyMatrixFrom(mapDrawer.getMatrix());
	}

	private void useProgram() {
        GLES20.glUseProgram(programId);
	}

	/**
	 * Gives each army of race 2 a ShieldModifier with the localized label.
	 */
	private void addSpecialMarkers() {
		int playerCount = armies.size();
		for (int idx = 0; idx < playerCount; idx++) {
			ArmyState p = (ArmyState) armies.getChild(idx);
			if (p.getRace() == 2) {
				p.addModifier(new ShieldModifier(getActivity().getString(GameResourceIds.specialBonusLabel)));
			}
		}
	}

	/**
	 * Places one marker per overlay stroke, with the atlas cell taken from the hazard's kind
	 * ordinal. When strokes is null the layer is not reset and keeps what it held.
	 */
	private void fillSiteMarkers() {
		if (overlay.strokes != null) {
			siteMarkerLayer.reset();
			int size = overlay.strokes.size();
			for (int index = 0; index < size; index++) {
				Hazard marker = (Hazard) overlay.strokes.get(index);
				siteMarkerLayer.createUnit(marker.column, marker.row, marker.kind.ordinal());
			}
		}
	}

	/**
	 * A null unit is ignored. The tile index is column + row * width; on a map 10 wide, column 3
	 * and row 2 give index 23.
	 */
	private void updateFortressBonus(MovableUnit unit) {
		if (unit != null) {
			MapData map = mapData;
			// Uses the same row-major index as fillMapTiles. A label appears only on tiles of
			// value 15 whose unit type has a positive oil income (priority, the OilMoney key).
			if (map.mapData[unit.column + unit.row * map.width] == 15) {
				int bonus = unit.state.getStats().priority;
				if (bonus > 0) {
					bonusText.createUnit(unit.column, unit.row, bonus);
				}
			}
		}
	}

	/**
	 * For each army of race 2 that has a capital unit, adds two BaseUnit modifiers tied to the
	 * capital's state, with different numeric arguments.
	 */
	private void addUnitBadges() {
		int playerCount = armies.size();
		for (int idx = 0; idx < playerCount; idx++) {
			ArmyState p = (ArmyState) armies.getChild(idx);
			MovableUnit city = findCityUnit(p);
			if (city != null && p.getRace() == 2) {
				String msg = getActivity().getString(GameResourceIds.capitalBonusLabel);
				p.addModifier(new BaseUnit(msg, 0, 1, city.state, 30, 25, mapData, UnitClass.Any, 0, 0));
				p.addModifier(new BaseUnit(msg, 2, 2, city.state, 20, 20, mapData, UnitClass.Any, 0, 0));
			}
		}
	}

	/**
	 * Puts an owner marker on each overlay site flagged hidden that has a unit on it, then makes
	 * the owner layer visible.
	 */
	private void markOwnedSites(ArrayList sites) {
		int size = sites.size();
		for (int index = 0; index < size; index++) {
			MapCell cell = (MapCell) sites.get(index);
			if (cell.hidden) {
				markOwner(cell.column, cell.row);
			}
		}
		ownerLayer.setVisible(true);
	}

	/**
	 * Adds a TextModifier and a ResetModifier to each army; updateMarkers calls this on every
	 * advanceTurn.
	 */
	private void addPlayerMarkers() {
		int total = armies.size();
		for (int index = 0; index < total; index++) {
			ArmyState armyState = (ArmyState) armies.getChild(index);
			armyState.addModifier(new TextModifier(mapData, getActivity().getString(GameResourceIds.mapBonusLabel)));
			armyState.addModifier(new ResetModifier());
		}
	}

	/**
	 * For each army of race 2 that has a worker, adds two BaseUnit modifiers tied to the worker's
	 * state. It also adds a penalty modifier with -10 values to every army whose player id differs
	 * according to GameBoard.sameValue.
	 */
	private void addTerritoryMarkers() {
		int total = armies.size();
		for (int index = 0; index < total; index++) {
			ArmyState armyState = (ArmyState) armies.getChild(index);
			MovableUnit worker = findWorkerUnit(armyState);
			if (worker != null && armyState.getRace() == 2) {
				String msg = getActivity().getString(GameResourceIds.workerBonusLabel);
				armyState.addModifier(new BaseUnit(msg, 0, 1, worker.state, 20, 10, mapData, UnitClass.Any, 0, 0));
				armyState.addModifier(new BaseUnit(msg, 2, 2, worker.state, 10, 10, mapData, UnitClass.Any, 0, 0));
				for (int index2 = 0; index2 < total; index2++) {
					ArmyState armyState2 = (ArmyState) armies.getChild(index2);
					if (!app.screens.GameBoard.sameValue(armyState.getPlayerId(), armyState2.getPlayerId())) {
						armyState2.addModifier(new BaseUnit(getActivity().getString(GameResourceIds.enemyWorkerPenaltyLabel), 0, 3, worker.state, -10, -10, mapData, UnitClass.Any, 0, 0));
					}
				}
			}
		}
	}

	/**
	 * Adds one GrowthModifier to each army.
	 */
	private void addCapitalMarkers() {
		int total = armies.size();
		for (int index = 0; index < total; index++) {
			((ArmyState) armies.getChild(index)).addModifier(new GrowthModifier(this, getActivity().getString(GameResourceIds.growthBonusLabel)));
		}
	}

	/**
	 * Shorthand for addExperience with scaling by the unit's damage multiplier.
	 */
	private void addExperience(UnitInstance state, int amount) {
		addExperience(state, amount, true);
	}

	/**
	 * The first call builds one 64 by 64 damage label layer per army, in that player's colors. An
	 * existing group that is not listed is reset before being added back; in every later call the
	 * matrices are refreshed.
	 */
	private void updateDamageLabels() {
		int i = 0;
		if (damageLabels == null) {
			ShapeLayer[] labels = new ShapeLayer[armies.size()];
			for (int index = 0; index < armies.size(); index++) {
				FlatLayer label = newTextSprite(GLES20.GL_TEXTURE0, 0, 0);
				label.setTextColor(labelTextColors[index]);
				label.setAtlasGrid(1, 1);
				label.setLabelHeight(64);
				label.setBold(true);
				label.setTextAlign(Paint.Align.CENTER);
				label.setTextSize(36);
				label.setBackgroundColor(labelColors[index]);
				label.setLabelWidth(64);
				label.setArmies(armies);
				label.getMatrix().copyMatrixFrom(mapDrawer.getMatrix());
				labels[index] = label;
			}
			addRenderable(damageLabels = new LayerGroup(labels));
			return;
		}
		if (!renderables.contains(damageLabels)) {
			damageLabels.reset();
			addRenderable(damageLabels);
		}
		int total = damageLabels.size();
		for (; i < total; i++) {
			((ShapeLayer) damageLabels.getChild(i)).getMatrix().copyMatrixFrom(mapDrawer.getMatrix());
		}
	}

	/**
	 * Adds a floating "-damage" label on the target's cell in the damage layer of army
	 * playerIndex, and lets a tween lift it and then remove it. Nothing happens while the host has
	 * animation turned off. When labels are already stacked on that cell, the new one waits and
	 * travels further. A stack height of 2 gives a delay of 0.4, a duration of 1400 ms and a
	 * target of 1.9.
	 */
	private void showDamage(final MovableUnit unit, int playerIndex, int damage) {
		if (!host.isAnimationEnabled()) {
			return;
		}
		LayerGroup labels = damageLabels;
		float stackHeight;
		GameObject label;
		if (labels != null) {
			ShapeLayer layer = (ShapeLayer) labels.getChild(playerIndex);
			synchronized (layer) {
				// The stack height is read and the label added under the layer's lock, so no other
				// label can be counted in between.
				stackHeight = layer.getStackHeight(unit.getColumn(), unit.getRow()) * 0.2F;
				label = layer.createUnit(unit.getColumn(), unit.getRow(), -damage);
			}
		} else {
			label = null;
			stackHeight = 0.0F;
		}
		FloatAnimation tween = new FloatAnimation();
		tween.setDuration((int) (1000.0F * stackHeight) + 1000);
		tween.setFrom(0.0F);
		tween.setTo(1.5F + stackHeight);
		final float delay = stackHeight;
		final GameObject damageLabel = label;
		tween.setListener(new Sink() {
			float progress = 0.0F;

			@Override
			public void accept(Object value) {
				advance((Float) value);
			}

			public void advance(Float step) {
				// progress adds up each value the tween hands over, instead of taking the value as
				// the position itself.
				progress += step;
				float worldX = mapDrawer.toWorldX(unit.column, unit.row);
				float worldY = mapDrawer.toWorldY(unit.column, unit.row);
				// the label starts rising once the labels below it have moved away
				float rise = progress > delay ? progress - delay : 0.0F;
				damageLabel.setPosition(worldX, worldY + rise);
				damageLabels.setVisible(true);
			}
		});
		// When the tween ends the label is removed, so each damage label lives only as long as its
		// animation.
		tween.setEndListener(new Runnable() {
			private int labelX;
			private int labelY;

			{
				labelX = unit.getColumn();
				labelY = unit.getRow();
			}

			@Override
			public void run() {
				damageLabels.removeUnit(damageLabel);
			}
		});
		host.getAnimator().add(tween);
	}

	/**
	 * Builds the selection sprite on first use, as an ArmyState on texture unit 1 with a 2 by 2
	 * atlas. Later calls only add it back if needed. The matrix is refreshed each time.
	 */
	private void updateSelection() {
		ArmyState current = selection;
		if (current == null) {
			releaseIfUnused(current);
			selection = newPlayerSprite(GLES20.GL_TEXTURE1, 1, 0);
			selection.setAtlasGrid(2, 2);
			selection.addTexture(ResourceIds.selectionFrame);
			addRenderable(selection);
		} else if (!renderables.contains(current)) {
			addRenderable(selection);
		}
		selection.getMatrix().copyMatrixFrom(mapDrawer.getMatrix());
	}

	/**
	 * Builds the coordinate label layer without adding it to renderables; showCoordinates adds it.
	 */
	private void prepareCoordinateText() {
		if (coordinateText == null) {
			coordinateText = new ShapeLayer(getActivity(), this, GLES20.GL_TEXTURE0, 0, 0);
			coordinateText.setAtlasGrid(1, 1);
			coordinateText.setLabelWidth(80);
			coordinateText.setLabelHeight(64);
			coordinateText.setTextAlign(Paint.Align.CENTER);
			coordinateText.setTextSize(28);
			coordinateText.setTextColor(0xFFFFFFFF);
			coordinateText.setBold(true);
			coordinateText.setOutlineColor(0xFF000000);
			coordinateText.setFormatter(new LabelProvider() {
				@Override
				public String getLabel(int value) {
					// The value 203 gives column 2 and row 3, shown as "C4": the column becomes a
					// letter from 'A', and the row counts from 1.
					int column = value / 100;
					int row = value % 100;
					return String.valueOf((char) (column + 65)) + (row + 1);
				}
			});
		}
		coordinateText.getMatrix().copyMatrixFrom(mapDrawer.getMatrix());
		coordinateText.setMapper(cameraMapper);
	}

	/**
	 * Builds, re-adds or resets the ability icon layer by the same three cases as
	 * updateSkillLayer, using two textures on a 4 by 4 atlas.
	 */
	private void updateAbilityLayer() {
		if (abilityIconLayer == null) {
			abilityIconLayer = new OverlayLayer(getActivity(), this, GLES20.GL_TEXTURE0, 0, 0);
			abilityIconLayer.addTexture(ResourceIds.abilityIconsPrimary);
			abilityIconLayer.addTexture(ResourceIds.abilityIconsSecondary);
			abilityIconLayer.setAtlasGrid(4, 4);
			RectShapeFactory shapeFactory = new RectShapeFactory(0.2F, 0.2F, false, abilityIconLayer.getMatrix(), cameraMapper);
			shapeFactory.setOffsetX(0.1F);
			shapeFactory.setOffsetY(0.45F);
			abilityIconLayer.setShapeFactory(shapeFactory);
			abilityIconLayer.setArmies(armies);
			addRenderable(abilityIconLayer);
		} else if (!renderables.contains(abilityIconLayer)) {
			abilityIconLayer.reset();
			abilityIconLayer.setArmies(armies);
			addRenderable(abilityIconLayer);
		} else {
			abilityIconLayer.setArmies(armies);
			abilityIconLayer.reset();
			abilityIconLayer.setVisible(true);
		}
		abilityIconLayer.getMatrix().copyMatrixFrom(mapDrawer.getMatrix());
		abilityIconLayer.setMapper(cameraMapper);
	}

	/**
	 * Clears color and depth on every drawn frame. The coverage bit is added only when
	 * multisampling was requested and the config chooser reports coverage multisampling.
	 */
	private void clearScreen() {
        int flags = GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT;
        if (useMultisample && configChooser.usesCoverageMultisample()) {
            // GL_COVERAGE_BUFFER_BIT_NV
            flags |= 0x8000;
		}
		GLES20.glClear( flags );
	}

	/**
	 * Called from onDrawFrame just before onReady, once per ready cycle.
	 */
	private void onBeforeFrame() {

	}

	/**
	 * Builds, re-adds or resets the health label layer by the same three cases as
	 * updateSkillLayer. It has no formatter, so a label shows the plain number. It must exist
	 * before createUnitAt, moveUnit, applyDamage or healUnit run.
	 */
	private void updateHealthDrawer() {
		if (healthDrawer == null) {
			healthDrawer = new ShapeLayer(getActivity(), this, GLES20.GL_TEXTURE0, 0, 0);
			healthDrawer.setAtlasGrid(1, 1);
			healthDrawer.setLabelWidth(110);
			healthDrawer.setLabelHeight(64);
			healthDrawer.setTextAlign(Paint.Align.CENTER);
			healthDrawer.setTextSize(18);
			healthDrawer.setBold(true);
			healthDrawer.setOutlineColor(0xFF171517);
			healthDrawer.setArmies(armies);
			healthDrawer.setName("PlaersHealthDrawer");
			addRenderable(healthDrawer);
		} else if (!renderables.contains(healthDrawer)) {
			healthDrawer.reset();
			healthDrawer.setArmies(armies);
			addRenderable(healthDrawer);
		} else {
			healthDrawer.setArmies(armies);
			healthDrawer.reset();
			healthDrawer.setVisible(true);
		}
		healthDrawer.getMatrix().copyMatrixFrom(mapDrawer.getMatrix());
		healthDrawer.setMapper(cameraMapper);
	}

	/**
	 * Builds the terrain bonus layer or adds it back, then rebuilds every label through
	 * refreshBonusText.
	 */
	private void updateBonusText() {
		if (bonusText == null) {
			bonusText = new ShapeLayer(getActivity(), this, GLES20.GL_TEXTURE0, 0, 0);
			bonusText.setAtlasGrid(1, 1);
			bonusText.setLabelWidth(20);
			bonusText.setLabelHeight(64);
			bonusText.setTextAlign(Paint.Align.CENTER);
			bonusText.setTextSize(18);
			bonusText.setBold(true);
			bonusText.setOutlineColor(0xFF171517);
			bonusText.setFormatter(new LabelProvider() {
				@Override
				public String getLabel(int value) {
					// A triangle sign goes before the number, so 5 shows as "▲5".
					return "\u25b2" + Integer.toString(value);
				}
			});
			addRenderable(bonusText);
		} else if (!renderables.contains(bonusText)) {
			bonusText.reset();
			addRenderable(bonusText);
		}
		bonusText.getMatrix().copyMatrixFrom(mapDrawer.getMatrix());
		refreshBonusText();
	}

	/**
	 * Attribute locations 0, 1 and 2 are bound before linking, because GL applies such bindings
	 * only when the program is linked. A failed link deletes the program, and any zero program id
	 * then throws.
	 */
	private void linkProgram(int vert, int frag) {
		programId = GLES20.glCreateProgram();
		if (programId != 0) {
			// Bind the vertex shader to the program.
			GLES20.glAttachShader( programId, vert );
			// Bind the fragment shader to the program.
			GLES20.glAttachShader( programId, frag );
			// Bind attributes
			GLES20.glBindAttribLocation( programId, 0, "a_Position" );
			GLES20.glBindAttribLocation( programId, 1, "a_Color" );
			GLES20.glBindAttribLocation( programId, 2, "a_TexCoordinate" );
			// Link the two shaders together into a program
			GLES20.glLinkProgram( programId );
			// Get the link status
			final int[] linkStatus = new int[1];
			GLES20.glGetProgramiv( programId, GLES20.GL_LINK_STATUS, linkStatus, 0 );
			// If the link failed, delete the program
			if( linkStatus[0] == 0 ) {
				GLES20.glDeleteProgram( programId );
				programId = 0;
			}
		}
		if( programId == 0 ) {
			throw new RuntimeException( "Error creating program." );
		}
	}

	/**
	 * Builds, re-adds or resets the site marker layer, then fills it from the overlay strokes. It
	 * shares the map drawer's shape factory, so markers are placed and shaped like map tiles.
	 */
	private void updateSiteMarkerLayer() {
		GameBoard current = siteMarkerLayer;
		if (current == null) {
			releaseIfUnused(current);
			siteMarkerLayer = new GameBoard(host.getActivity(), this, GLES20.GL_TEXTURE0, 0, 0);
			siteMarkerLayer.addTexture(ResourceIds.siteMarkers);
			siteMarkerLayer.setAtlasGrid(1, 1);
			siteMarkerLayer.setShapeFactory(mapDrawer.getShapeFactory());
			addRenderable(siteMarkerLayer);
		} else if (!renderables.contains(current)) {
			siteMarkerLayer.reset();
			siteMarkerLayer.setShapeFactory(mapDrawer.getShapeFactory());
			addRenderable(siteMarkerLayer);
		} else {
			siteMarkerLayer.reset();
			siteMarkerLayer.setShapeFactory(mapDrawer.getShapeFactory());
		}
		fillSiteMarkers();
		siteMarkerLayer.setMapper(cameraMapper);
		siteMarkerLayer.getMatrix().copyMatrixFrom(mapDrawer.getMatrix());
	}

	/**
	 * Creates the map tile layer on first use, with two textures on a 4 by 4 atlas, and loads the
	 * saved view for the current overlay's map; that load needs mapDrawer to exist, because it
	 * fills its model matrix. A layer that exists but is not listed is reset and added back. The
	 * tiles are then rebuilt from mapData.
	 */
	private void updateMapDrawer() {
		GameBoard current = mapDrawer;
		if (current == null) {
			releaseIfUnused(current);
			mapDrawer = new GameBoard(host.getActivity(), this, GLES20.GL_TEXTURE0, 0, 0);
			mapDrawer.setAtlasGrid(4, 4);
			mapDrawer.setShapeFactory(new ShapeFactory() {
				@Override
				public GameObject createShape(float x, float y, int column, int row, int tile) {
					return new MapTile(x, y, column, row, tile);
				}
			});
			mapDrawer.addTexture(ResourceIds.mapTiles);
			mapDrawer.addTexture(ResourceIds.mapTilesOverlay);
			mapDrawer.setMapper(cameraMapper);
			mapDrawer.setName("MapDrawer");
			addRenderable(mapDrawer);
			loadViewSettings();
		}
		if (!renderables.contains(mapDrawer)) {
			mapDrawer.reset();
			addRenderable(mapDrawer);
		} else {
			mapDrawer.setMapper(cameraMapper);
		}
		fillMapTiles();
	}

	/**
	 * Appends the unit at the end of the current player's list, as the position equals its unit
	 * count.
	 */
	public MovableUnit createUnit(int x, int y, int type) {
		int playerIndex = host.getCurrentPlayerIndex();
		return createUnitAt(x, y, type, ((ArmyState) armies.getChild(playerIndex)).objectCount());
	}

	/**
	 * The unit is inserted at listPosition in the current player's list, with full health, no
	 * moves left this turn and no attack made, and the next serial. Credits are charged only when the host finds a
	 * cell at (x, y).
	 */
	public MovableUnit createUnitAt(int x, int y, int type, int listPosition) {
		int playerIndex = host.getCurrentPlayerIndex();
		final ArmyState activePlayer = (ArmyState) armies.getChild(playerIndex);
		final MovableUnit nav = (MovableUnit) activePlayer.addUnit(x, y, type,
																  listPosition);
		UnitInstance state = nav.state;
		state.health = GameRenderer.defaultHealth;
		state.column = x;
		state.row = y;
		state.movesLeft = 0;
		// -1 records that no target has been attacked yet.
		state.lastTarget = -1;
		state.owner = activePlayer.getPlayerId();
		nav.state.race = activePlayer.getRace();
		UnitInstance created = nav.state;
		created.type = type;
		// Each unit gets the next serial; the counter keeps rising until resetUnitSerials.
		created.serial = nextUnitSerial++;
		// host must be an app.screens.GameBoard for this cast to succeed.
		if (((app.screens.GameBoard) host).findCellAt(x, y) != null) {
			// The cost is taken from the army's attacks-this-turn counter; 12 with a cost of 5
			// leaves 7.
			activePlayer.setAttacksThisTurn(activePlayer.getAttacksThisTurn() - nav.state.getStats().cost);
		}
		healthDrawer.createUnit(x, y, nav.state.health);
		return nav;
	}

	/**
	 * Linear search over the armies; returns -1 when no army has the id or no armies are set.
	 */
	public int indexOfPlayer(final int targetId) {
		final int total = armies == null ? 0 : armies.size();
		for (int idx = 0; idx < total; idx++) {
			if (((ArmyState) armies.getChild(idx)).getPlayerId() == targetId) {
				return idx;
			}
		}
		return -1;
	}

	public FlatLayer newTextSprite(int texture, int square, int flags) {
		return new FlatLayer(getActivity(), this, texture, square, flags);
	}

	/**
	 * With layer true the sprite maps touches through the fixed UI view, otherwise through the
	 * camera.
	 */
	public CellOverlayView newAnimSprite(int texture, int square, int flags, boolean layer) {
		CellOverlayView created = new CellOverlayView(getActivity(), this, texture, square, flags);
		if (layer) {
			created.setMapper(uiMapper);
		} else {
			created.setMapper(cameraMapper);
		}
		return created;
	}

	/**
	 * Player sprites use an 8 by 8 atlas, 64 cells.
	 */
	public ArmyState newPlayerSprite(int texture, int program, int flags) {
		ArmyState created = new ArmyState(getActivity(), this, texture, program, flags, host);
		created.setAtlasGrid(8, 8);
		return created;
	}

	public boolean isCoordinatesShown() {
		return coordinatesShown;
	}

	public LayerGroup getPlayers() {
		return players;
	}

	public ArmyState getSelection() {
		return selection;
	}

	/**
	 * Builds the icon layer on first use, from sixteen frames on texture unit 4, with 4 by 4 quads
	 * shifted back by 1.5. This needs cameraMapper and mapDrawer. Later calls only add it back
	 * when missing; its matrix and mapper are not refreshed.
	 */
	public GameBoard getIconLayer() {
		if (iconLayer == null) {
			iconLayer = newLayerSprite( GLES20.GL_TEXTURE4, 4, 0);
			iconLayer.addTexture( ResourceIds.iconFrame0 );
			iconLayer.addTexture( ResourceIds.iconFrame1 );
			iconLayer.addTexture( ResourceIds.iconFrame2 );
			iconLayer.addTexture( ResourceIds.iconFrame3 );
			iconLayer.addTexture( ResourceIds.iconFrame4 );
			iconLayer.addTexture( ResourceIds.iconFrame5 );
			iconLayer.addTexture( ResourceIds.iconFrame6 );
			iconLayer.addTexture( ResourceIds.iconFrame7 );
			iconLayer.addTexture( ResourceIds.iconFrame8 );
			iconLayer.addTexture( ResourceIds.iconFrame9 );
			iconLayer.addTexture( ResourceIds.iconFrame10 );
			iconLayer.addTexture( ResourceIds.iconFrame11 );
			iconLayer.addTexture( ResourceIds.iconFrame12 );
			iconLayer.addTexture( ResourceIds.iconFrame13 );
			iconLayer.addTexture( ResourceIds.iconFrame14 );
			iconLayer.addTexture( ResourceIds.iconFrame15 );
			iconLayer.setAtlasGrid(1, 1);
			PointMapper mapper = getCameraMapper();
			iconLayer.setMapper(mapper);
			MeshBatch mat = iconLayer.getMatrix();
			mat.copyMatrixFrom(getMapDrawer().getMatrix());
			RectShapeFactory shapeFactory = new RectShapeFactory(4f, 4f, false, mat, mapper);
			shapeFactory.setOffsetX(-1.5f);
			shapeFactory.setOffsetY(-1.5f);
			iconLayer.setShapeFactory(shapeFactory);
			addRenderable(iconLayer);
		} else if (!renderables.contains(iconLayer)) {
			addRenderable(iconLayer);
		}
		return iconLayer;
	}

	public PointMapper getCameraMapper() {
		return cameraMapper;
	}

	/**
	 * Only layers drawn with the camera view move; layers whose isEmpty() is true stay fixed on
	 * screen.
	 */
	public void moveViewport(final float dx, final float dy) {
		Log.d("Strategium", "Moving started");
		synchronized (renderables) {
			int size = renderables.size();
			for (int idx = 0; idx < size; idx++) {
				Layer layer = renderables.get(idx);
				if (!layer.isEmpty()) {
					layer.moveBy(dx, dy);
				}
			}
		}
	}

	public GameBoard getHighlightLayer() {
		return highlightLayer;
	}

	public int getMvpMatrixLocation() {
		return mvpMatrixLocation;
	}

	/**
	 * Moves the host's selected unit from (px, py) to (m, n). beginMove runs before the position
	 * changes. Each label is removed at the old cell and added at the new one: the fortress bonus
	 * when leaving tile 15, the health label, and the level label when the level is above zero.
	 * Then the fortress bonus at the new cell, the cursor layer and the skill and ability icons
	 * are refreshed.
	 */
	public void moveUnit(int m, int n) {
		MovableUnit nav = host.getSelectedUnit();
		final int px = nav.column, py = nav.row;
		int playerTurn = host.getCurrentPlayerIndex();
		ArmyState sprt = (ArmyState) armies.getChild(playerTurn);
		host.beginMove(nav.state);
		if (mapData.terrainAt(px, py) == 15) {
			bonusText.onTap(px, py);
		}
		sprt.setUnitPosition(nav, m, n);
		healthDrawer.onTap(px, py);
		healthDrawer.createUnit(m, n, nav.state.health);
		int level = nav.state.getEffects();
		if (level > 0) {
			levelText.onTap(px, py);
			levelText.createUnit(m, n, level);
		}
		updateFortressBonus(nav);
		if (nav.state.getSubUnitCount() > 0) {
			redrawCursorLayer();
		}
		updateTileLayers(px, py, m, n, nav.state);
	}

	public PointMapper getUiMapper() {
		return uiMapper;
	}

	public void moveUnitTo(GameObject cell) {
		moveUnit(cell.getColumn(), cell.getRow());
	}

	public ShapeLayer getHealthDrawer() {
		return healthDrawer;
	}

	public MapData getMapData() {
		return mapData;
	}

	/**
	 * Builds or reattaches every layer, then shows them all and enables drawing. On first creation
	 * each layer is appended, so the order of these calls sets the draw order: armies cover the
	 * player bases and owner markers, and the labels and highlights cover the armies. It needs the
	 * map and armies set and the mappers from onSurfaceChanged. updateMarkers adds modifiers on
	 * every call.
	 */
	public void advanceTurn() {
		updatePlayerLayers();
		updateOwnerLayer();
		updateSelection();
		if (!renderables.contains(armies)) {
			addRenderable(armies);
		}
		updateSiteMarkerLayer();
		updateMarkers();
		updateHealthDrawer();
		updateBonusText();
		updateLevelText();
		updateSkillLayer();
		updateCursorLayer();
		updateAbilityLayer();
		updateBadgeLabels();
		updateDamageLabels();
		updateHighlightLayer();
		onResumeRenderables();
		setDrawEnabled(true);
	}

	public GameBoard getMapDrawer() {
		return mapDrawer;
	}

	/**
	 * Returns the map drawer's model matrix; saveViewSettings stores it and loadViewSettings fills
	 * it.
	 */
	public float[] getModelMatrix() {
		return mapDrawer.getModelMatrix();
	}

	/**
	 * Tiles of value 15 show the bonus of the unit standing there; an empty cell gives null, which
	 * updateFortressBonus ignores. Tiles of value 5 (mines) show the map-wide money per base.
	 */
	public void refreshBonusText() {
		bonusText.reset();
		// index follows row * width + column, the same layout as fillMapTiles.
		int index = 0;
		for (int row = 0; row < mapData.height; row++) {
			for (int column = 0; column < mapData.width; column++) {
				byte tile = mapData.mapData[index];
				if (tile == 15) {
					updateFortressBonus((MovableUnit) armies.hitTestUnit(column, row, null));
				} else if (tile == 5) {
					bonusText.createUnit(column, row, mapData.moneyPerBase);
				}
				index++;
			}
		}
	}

	/**
	 * Builds the status icon layer on first use, from twenty-three frames on texture unit 4 with
	 * the same quad size and offsets as the icon layer. When it is added back, its mapper and
	 * matrix are refreshed first.
	 */
	public GameBoard getStatusIconLayer() {
		if (statusIconLayer == null) {
			statusIconLayer = newLayerSprite(GLES20.GL_TEXTURE4, 4, 0);
			statusIconLayer.addTexture(ResourceIds.statusFrame0);
			statusIconLayer.addTexture(ResourceIds.statusFrame1);
			statusIconLayer.addTexture(ResourceIds.statusFrame2);
			statusIconLayer.addTexture(ResourceIds.statusFrame3);
			statusIconLayer.addTexture(ResourceIds.statusFrame4);
			statusIconLayer.addTexture(ResourceIds.statusFrame5);
			statusIconLayer.addTexture(ResourceIds.statusFrame6);
			statusIconLayer.addTexture(ResourceIds.statusFrame7);
			statusIconLayer.addTexture(ResourceIds.statusFrame8);
			statusIconLayer.addTexture(ResourceIds.statusFrame9);
			statusIconLayer.addTexture(ResourceIds.statusFrame10);
			statusIconLayer.addTexture(ResourceIds.statusFrame11);
			statusIconLayer.addTexture(ResourceIds.statusFrame12);
			statusIconLayer.addTexture(ResourceIds.statusFrame13);
			statusIconLayer.addTexture(ResourceIds.statusFrame14);
			statusIconLayer.addTexture(ResourceIds.statusFrame15);
			statusIconLayer.addTexture(ResourceIds.statusFrame16);
			statusIconLayer.addTexture(ResourceIds.statusFrame17);
			statusIconLayer.addTexture(ResourceIds.statusFrame18);
			statusIconLayer.addTexture(ResourceIds.statusFrame19);
			statusIconLayer.addTexture(ResourceIds.statusFrame20);
			statusIconLayer.addTexture(ResourceIds.statusFrame21);
			statusIconLayer.addTexture(ResourceIds.statusFrame22);
			statusIconLayer.setAtlasGrid(1, 1);
			statusIconLayer.setMapper(getCameraMapper());
			MeshBatch mat = statusIconLayer.getMatrix();
			mat.copyMatrixFrom(getMapDrawer().getMatrix());
			RectShapeFactory shapeFactory = new RectShapeFactory(4.0F, 4.0F, false, mat, getCameraMapper());
			shapeFactory.setOffsetX(-1.5F);
			shapeFactory.setOffsetY(-1.5F);
			statusIconLayer.setShapeFactory(shapeFactory);
			addRenderable(statusIconLayer);
		} else if (!renderables.contains(statusIconLayer)) {
			statusIconLayer.setMapper(getCameraMapper());
			statusIconLayer.getMatrix().copyMatrixFrom(getMapDrawer().getMatrix());
			addRenderable(statusIconLayer);
		}
		return statusIconLayer;
	}

	/**
	 * Makes the skill and ability icon layers visible if they exist.
	 */
	public void redrawSkillLayers() {
		if (skillLayer != null) {
			skillLayer.setVisible(true);
		}
		if (abilityIconLayer != null) {
			abilityIconLayer.setVisible(true);
		}
	}

	public boolean isInitialized() {
		return initialized;
	}

	public void redrawCursorLayer() {
		if (cursorLayer != null) {
			cursorLayer.setVisible(true);
		}
	}

	/**
	 * Linear search over the armies; returns -1 when none has the id or armies is null.
	 */
	public int findPlayerIndex(int targetId) {
		if (armies != null) {
			for (int idx = 0; idx < armies.size(); idx++) {
				if (((ArmyState) armies.getChild(idx)).getPlayerId() == targetId) {
					return idx;
				}
			}
		}
		return -1;
	}

	/**
	 * Does nothing until updateCursorLayer has built the cursor layer.
	 */
	public void setCursorTarget(MovableUnit unit) {
		if (cursorLayer != null) {
			cursorLayer.applyUnitEffects(unit);
		}
	}

	public LayerGroup getArmies() {
		return armies;
	}

	public int getPositionLocation() {
		return positionLocation;
	}

	/**
	 * Calls update on each listed layer without taking the list lock.
	 */
	public void resetRenderables() {
		int cnt = renderables.size();
		for (int i = 0; i < cnt; i++) {
			renderables.get(i).update();
		}
	}

	public float[] getProjectionMatrix() {
		return projectionMatrix;
	}

	public ShapeLayer getLevelText() {
		return levelText;
	}

	/**
	 * Takes the layer out of the draw list under the lock; its GL resources are not released.
	 */
	public void removeRenderable(GameBoard layer) {
		synchronized (renderables) {
			renderables.remove(layer);
		}
	}

	public Controller getHost() {
		return host;
	}

	public void resetUnitSerials() {
		nextUnitSerial = 1;
	}

	@Override
	public MapOverlay getOverlay() {
		return overlay;
	}

	public GameBoard getSiteMarkerLayer() {
		return siteMarkerLayer;
	}

	/**
	 * Scales the camera view in place, so calls add up: two calls with 0.5 give 0.25 overall.
	 * UI-fixed layers are unaffected.
	 */
	public void scaleView(float scale) {
		Matrix.scaleM(viewMatrix, 0, scale, scale, scale);
	}

	/**
	 * Converts a screen point through the camera mapper, using the map's model matrix.
	 */
	public PointF mapPoint(float x, float y) {
		return cameraMapper.mapPoint(x, y, getModelMatrix());
	}

	public int getTexCoordLocation() {
		return texCoordLocation;
	}

	/**
	 * For the shader to sample the bound texture, sampler must be the index of textureUnit:
	 * GL_TEXTURE0 + n goes with n.
	 */
	public int bindTexture(int textureUnit, int textureId, int sampler) {
		GLES20.glActiveTexture(textureUnit);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
		GLES20.glUniform1i(textureLocation, sampler);
		return textureId;
	}

	/**
	 * Frees GL resources only for a non-null layer that is not in the draw list.
	 */
	void releaseIfUnused(Layer disposable) {
		if (!renderables.contains(disposable) && disposable != null) {
			disposable.releaseGl();
		}
	}

	public int getTextureLocation() {
		return textureLocation;
	}

	public void setConfigChooser(EglConfigChooser configChooser) {
		this.configChooser = configChooser;
	}

	public float[] getViewMatrix() {
		return viewMatrix;
	}

	/**
	 * Adds value labels at (x, y) to two players' badge layers, chosen by army index;
	 * updateBadgeLabels must have run.
	 */
	public void updateBadges(int x, int y, int firstIndex, int firstValue, int secondIndex, int secondValue) {
		((ShapeLayer) badgeLabels.getChild(firstIndex)).createUnit(x, y, firstValue);
		((ShapeLayer) badgeLabels.getChild(secondIndex)).createUnit(x, y, secondValue);
	}

	/**
	 * Reads the per-map view matrix into viewMatrix and the model matrix into the map drawer's
	 * array. savedViewLoaded depends only on the view keys. Each camera-bound layer listed so far
	 * is then drawn once with that model matrix. updateMapDrawer calls this when it first creates
	 * the map drawer.
	 */
	public void loadViewSettings() {
		Context context = getActivity();
		SharedPreferences prefs = context.getSharedPreferences("GameView_" + overlay.mapId, Context.MODE_PRIVATE);
		savedViewLoaded = readFloatPrefs(prefs, "viewMatrix", viewMatrix);
		readFloatPrefs(prefs, "modelMatrix", mapDrawer.getModelMatrix());
		float[] model = mapDrawer.getModelMatrix();
		int size = renderables.size();
		for (int i = 0; i < size; i++) {
			Layer layer = renderables.get(i);
			if (!layer.isEmpty()) {
				layer.draw(model);
			}
		}
		Log.i("Strategium", "Load: Previous view settings parsed");
	}

	/**
	 * The layer is kept, so showCoordinates can reuse it.
	 */
	public void hideCoordinates() {
		if (coordinateText != null) {
			removeRenderable(coordinateText);
		}
		coordinatesShown = false;
	}

	/**
	 * Listeners stay in the list after being notified, so each later call notifies all of them
	 * again.
	 */
	public void setOverlay(MapOverlay overlay) {
		this.overlay = overlay;
		Iterator<Object> iterator = pendingListeners.iterator();
		// Each listener waiting for the game record receives the new one.
		while (iterator.hasNext()) {
			((Sink) iterator.next()).accept(overlay);
		}
	}

	/**
	 * Builds or resets the owner marker layer on a 2 by 2 atlas, refreshes its mapper and matrix,
	 * and marks the owners of the overlay's hidden sites. Those owners are found by hit testing
	 * the armies, so armies must be set.
	 */
	public void updateOwnerLayer() {
		if (ownerLayer == null) {
			ownerLayer = new GameBoard(getActivity(), this, GLES20.GL_TEXTURE0, 0, 0);
			ownerLayer.addTexture(ResourceIds.ownerMarkers);
			ownerLayer.setAtlasGrid(2, 2);
			addRenderable(ownerLayer);
		} else if (!renderables.contains(ownerLayer)) {
			ownerLayer.reset();
			addRenderable(ownerLayer);
		} else {
			ownerLayer.reset();
		}
		ownerLayer.setMapper(cameraMapper);
		ownerLayer.getMatrix().copyMatrixFrom(mapDrawer.getMatrix());
		markOwnedSites(overlay.shapes);
	}

	/**
	 * Updates the map tiles at once, creating the map drawer and loading the saved view on the
	 * first call.
	 */
	public void setMapData(MapData mapData) {
		this.mapData = mapData;
		if (mapDrawer != null) {
			mapDrawer.reset();
		}
		updateMapDrawer();
	}

	/**
	 * clear removes every key in the per-map file before writing, so no entry from an earlier save
	 * remains. commit writes synchronously. Nothing is saved while no map is set.
	 */
	public void saveViewSettings() {
		if (getMapData() != null) {
			SharedPreferences.Editor ed = getActivity().getSharedPreferences("GameView_" + overlay.mapId, Context.MODE_PRIVATE).edit();
			ed.clear();
			writeFloatPrefs(ed, "viewMatrix", getViewMatrix());
			writeFloatPrefs(ed, "modelMatrix", getModelMatrix());
			ed.commit();
		}
	}

	/**
	 * Rebuilds one tile per cell in row-major order, using the tile value as its atlas cell. On a
	 * map 4 wide, column 1 and row 2 read index 9.
	 */
	public void fillMapTiles() {
		if (mapData != null && mapDrawer != null) {
			mapDrawer.reset();
			int index = 0;
			for (int row = 0; row < mapData.height; row++) {
				for (int column = 0; column < mapData.width; column++) {
					mapDrawer.createUnit(column, row, mapData.mapData[index]);
					index++;
				}
			}
		}
	}

	/**
	 * The same group object is reused, so layers that were handed this group keep seeing the
	 * current armies. The map drawer must already exist.
	 */
	public LayerGroup setArmies(ArmyState[] armyStates) {
		if (armies == null) {
			armies = new LayerGroup(armyStates);
		} else {
			armies.clearChildren(false);
			armies.addChildren(armyStates);
		}
		int total = armies.size();
		for (int index = 0; index < total; index++) {
			ArmyState armyState = (ArmyState) armies.getChild(index);
			// Every army takes the map drawer's current matrix.
			armyState.getMatrix().copyMatrixFrom(mapDrawer.getMatrix());
		}
		return armies;
	}

	public void setDrawEnabled(boolean drawEnabled) {
		this.drawEnabled = drawEnabled;
	}

	public void setRedrawRequested(boolean redrawRequested) {
		this.redrawRequested = redrawRequested;
	}

	/**
	 * The labels are rebuilt on each call. A newly added layer goes to the end of the list, so it
	 * draws over everything else.
	 */
	public void showCoordinates() {
		prepareCoordinateText();
		fillCoordinateText();
		addRenderable(coordinateText);
		coordinatesShown = true;
	}

	/**
	 * The marker's atlas cell is the army index of the unit's owner, from indexOfPlayer; an empty
	 * cell gets no marker.
	 */
	public void markOwner(int x, int y) {
		MovableUnit unit = (MovableUnit) armies.hitTestUnit(x, y, null);
		if (unit != null) {
			int playerIndex = indexOfPlayer(unit.state.owner);
			ownerLayer.createUnit(x, y, playerIndex);
		}
	}

	/**
	 * A layer already listed is left where it is; a new one goes to the end and draws over the
	 * others.
	 */
	public void addRenderable(Layer created) {
		synchronized (renderables) {
			if (!renderables.contains(created)) {
				renderables.add(created);
			}
		}
	}

	public void clearOwner(int x, int y) {
		ownerLayer.onTap(x, y);
	}

	/**
	 * A new layer is placed just before the health labels, so those labels and every layer after
	 * them stay on top. Without a listed health layer, it is appended.
	 */
	public void insertRenderable(Layer created) {
		synchronized (renderables) {
			if (!renderables.contains(created)) {
				// keep new layers below the health labels
				int index;
				if (healthDrawer != null) {
					index = renderables.indexOf(healthDrawer);
				} else {
					index = -1;
				}
				if (index < 0) {
					renderables.add(created);
				} else {
					renderables.add(index, created);
				}
			}
		}
	}

	/**
	 * Lowers the target's health, never below 0, and shows the damage. Health 30 with damage 45
	 * gives 0, which removes the unit and clears its owner, level, fortress bonus, selection,
	 * badge and icon labels at its cell; the host then moves units from the target to the
	 * attacker. A survivor gets a new health label.
	 */
	public void applyDamage(MovableUnit target, int damage, MovableUnit attacker) {
		// The army index is taken before any removal, so the damage label uses the target owner's
		// color.
		int playerIndex = findPlayerIndex(target.state.owner);
		UnitInstance state = target.state;
		state.health = Math.max(0, state.health - damage);
		healthDrawer.onTap(target.column, target.row);
		if (target.state.health <= 0) {
			armies.removeUnit(target);
			clearOwner(target.column, target.row);
			levelText.onTap(target.column, target.row);
			if (mapData.terrainAt(target.column, target.row) == 15) {
				bonusText.onTap(target.column, target.row);
			}
			host.transferUnits(attacker, target);
			selection.onTap(target.column, target.row);
			badgeLabels.onTap(target.column, target.row);
			if (target.state.getSubUnitCount() > 0) {
				redrawCursorLayer();
			}
			if (target.state.mutation != 0) {
				if (skillLayer != null) {
					skillLayer.onTap(target.column, target.row);
				}
				if (abilityIconLayer != null) {
					abilityIconLayer.onTap(target.column, target.row);
				}
			}
		} else {
			healthDrawer.createUnit(target.getColumn(), target.getRow(), target.state.health);
		}
		showDamage(target, playerIndex, damage);
	}

	/**
	 * On the first drawn frame it runs onReady, then any surface-recreated callback and any
	 * requested redraw pass. With no saved view it centers on the middle tile and zooms out, only
	 * before the first frame, since initialized is set right after. It then clears, binds the
	 * program and draws every layer in list order with alpha blending. Any exception is logged and
	 * rethrown wrapped.
	 */
	@Override
	public void onDrawFrame(GL10 gl) {
		try {
			// Until advanceTurn enables drawing, frames do nothing at all, not even a clear. The same
			// holds while the renderer is inactive, e.g. during a replay fast-forward.
			if (drawEnabled && active) {
				if (!readyNotified) {
					onBeforeFrame();
					onReady.run();
					readyNotified = true;
				}
				if (surfaceRecreated) {
					surfaceRecreated = false;
					Runnable callback = onSurfaceRecreated;
					if (callback != null) {
						callback.run();
					}
				}
				if (redrawRequested) {
					onFrameRenderables();
				}
				if (!initialized && !savedViewLoaded) {
					// center the view on the middle of the map
					int centerX = mapData.width / 2;
					int centerY = mapData.height / 2;
					// The center cell must hold a MapTile for this cast and getCenter to succeed.
					float[] center = ((MapTile) mapDrawer.hitTestUnit(centerX, centerY, null)).getCenter();
					moveViewport(-center[0], -center[1]);
					scaleView(0.33F);
				}
				initialized = true;
				host.onFrameDone();
				clearScreen();
				useProgram();
				if (DebugOptions.showSerials) {
					refreshLevelText();
				}
				// Standard alpha blending, so transparent texels of higher layers let lower layers
				// show through.
				GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
				GLES20.glEnable(GLES20.GL_BLEND);
				synchronized (renderables) {
					int size = renderables.size();
					for (int i = 0; i < size; i++) {
						Layer layer = renderables.get(i);
						// Layers whose isEmpty() is true get the fixed UI view; the rest get the
						// camera view.
						layer.drawTransformed(layer.isEmpty() ? uiViewMatrix : viewMatrix, projectionMatrix);
					}
				}
				GLES20.glDisable(GLES20.GL_BLEND);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("Strategium", "Redrawing: " + e.getMessage());
			throw new RuntimeException(e);
		}
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		// Forcing a height of at least 1 keeps the aspect ratio below from dividing by zero.
		if (height == 0) {
			height = 1;
		}
		GLES20.glViewport(0, 0, width, height);
		viewport[2] = width;
		viewport[3] = height;
		// A recreated surface is reported only when the mappers already existed, that is on any
		// change after the first.
		surfaceRecreated = cameraMapper != null;
		if (cameraMapper == null) {
			cameraMapper = new TouchProjector(viewMatrix, this, viewport);
		}
		if (uiMapper == null) {
			uiMapper = new TouchProjector(uiViewMatrix, this, viewport);
		}
		if (mapDrawer != null) {
			mapDrawer.setMapper(cameraMapper);
		}
		float ratio = (float) width / height;
		// The frustum spans plus and minus the aspect ratio across and 1 to 10 in depth; a 1080 by
		// 1920 surface gives a ratio of 0.5625.
		Matrix.frustumM(projectionMatrix, 0, -ratio, ratio, -1.0F, 1.0F, 1.0F, 10.0F);
	}

	/**
	 * Sets the clear color, sets up the view matrices and builds, locates and binds the shader
	 * program. A saved camera view is kept, while the UI view always goes back to the default
	 * look-at.
	 */
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		GLES20.glClearColor(0.140625F, 0.140625F, 0.140625F, 1.0F);
		if (!savedViewLoaded) {
			Matrix.setLookAtM(viewMatrix, 0, 0.0F, 0.0F, 1.5F, 0.0F, 0.0F, -5.0F, 0.0F, 1.0F, 0.0F);
		}
		Matrix.setLookAtM(uiViewMatrix, 0, 0.0F, 0.0F, 1.5F, 0.0F, 0.0F, -5.0F, 0.0F, 1.0F, 0.0F);
		linkProgram(createVertexShader(), createFragmentShader());
		fetchShaderLocations();
		useProgram();
	}

	/**
	 * Moves the current player's unit from the order's start cell (targetX, targetY) to its end
	 * cell (endX, endY), and selects it on the host. A pending skill becomes the unit's mutation
	 * and is set back to -1 before the icons update, so the new icon appears. The existing health
	 * and level labels are moved rather than rebuilt. The fortress bonus is removed at the start
	 * cell and added at the end cell.
	 */
	public MovableUnit executeMove(UnitOrder order) {
		int playerTurn = host.getCurrentPlayerIndex();
		ArmyState sprt = (ArmyState) armies.getChild(playerTurn);
		MovableUnit nav = (MovableUnit) sprt.hitTestUnit(order.targetX, order.targetY, null);
		host.beginMove(nav.state);
		sprt.setUnitPosition(nav, order.endX, order.endY);
		host.selectUnit(nav);
		UnitInstance state = nav.state;
		int pending = state.pendingSkill;
		if (pending >= 0) {
			state.mutation = (byte) pending;
			state.pendingSkill = -1;
		}
		updateTileLayers(order.targetX, order.targetY, order.endX, order.endY, state);
		GameObject health = healthDrawer.hitTestUnit(order.targetX, order.targetY, null);
		healthDrawer.setPosition(order.endX, order.endY, health);
		GameObject level = levelText.hitTestUnit(order.targetX, order.targetY, null);
		if (level != null) {
			levelText.setPosition(order.endX, order.endY, level);
		}
		if (mapData.terrainAt(order.targetX, order.targetY) == 15) {
			bonusText.onTap(order.targetX, order.targetY);
		}
		updateFortressBonus(nav);
		return nav;
	}

	/**
	 * Adds experience and, for each full threshold of perLevel * 100 passed, a level, up to 99. At
	 * level 3 with perLevel 5 the threshold is 500; experience 1230 gives min(2, 96) = 2 levels,
	 * level 5 and 230 left over. Exactly 500 gives no level, because the test is strict. Scaled
	 * amounts are multiplied by the damage multiplier and truncated.
	 */
	public void addExperience(UnitInstance state, int amount, boolean scaled) {
		int level = state.getEffects();
		if (level < 99) {
			int gained = scaled ? (int) (amount * state.getStats().damageMultiplier) : amount;
			state.experience += gained;
			int perLevel = state.getStats().getLevelExperience();
			int experience = state.experience;
			int threshold = perLevel * 100;
			// A unit without a LearningPrice (perLevel 0) gains experience but no levels.
			if (threshold > 0 && experience > threshold) {
				int levels = Math.min(experience / threshold, 99 - level);
				int newLevel = state.getEffects() + levels;
				state.setLevel(newLevel);
				state.experience -= levels * perLevel * 100;
				// A unit at level 99 keeps no experience.
				if (newLevel >= 99) {
					state.experience = 0;
				}
				int x = state.column;
				int y = state.row;
				levelText.onTap(x, y);
				levelText.createUnit(x, y, newLevel);
			}
		}
	}

	/**
	 * Adds every army modifier in this order; advanceTurn calls it on each turn.
	 */
	public void updateMarkers() {
		addPlayerMarkers();
		addCapitalMarkers();
		addUnitBadges();
		addTerritoryMarkers();
		addSpecialMarkers();
		addBunkerMarkers();
	}

	/**
	 * The amount is multiplied by the opponent's per-level experience before scaling: 2 against an
	 * opponent with 5 gives 10.
	 */
	public void rewardExperience(MovableUnit unit, int amount, MovableUnit opponent) {
		addExperience(unit.state, amount * opponent.state.getStats().getLevelExperience());
	}

	/**
	 * A screenFixed sprite maps touches through the fixed UI view, otherwise through the camera.
	 */
	public BoardView newUnitSprite(int texture, int square, int flags, boolean screenFixed) {
		return new BoardView(getActivity(), this, texture, square, flags, screenFixed ? uiMapper : cameraMapper, host);
	}

	/**
	 * Releases every listed layer's GL resources and empties the list under the lock. The layer
	 * fields are kept, so the next advanceTurn takes the "not listed" branches and adds them back.
	 * onReady runs again on the next drawn frame.
	 */
	public void releaseAll() {
		synchronized (renderables) {
			int size = renderables.size();
			for (int i = 0; i < size; i++) {
				renderables.get(i).releaseGl();
			}
			renderables.clear();
		}
		readyNotified = false;
	}

	public void clearBadgeLabels() {
		// badgeLabels must exist, as updateBadgeLabels builds it.
		badgeLabels.reset();
	}

	public boolean containsRenderable(Layer layer) {
		return renderables.contains(layer);
	}

	public MeshBatch createMatrixHolder() {
		return new MeshBatch(this);
	}

	/**
	 * Switches drawing on or off; while off, frames draw nothing. Unlike drawEnabled it may be set
	 * before any map exists.
	 */
	public void setActive(boolean active) {
		this.active = active;
	}

	/**
	 * True while frames are drawn, so a redraw shows changes such as running animations.
	 */
	public boolean isAnimating() {
		return active && drawEnabled;
	}

	/**
	 * Adds amount to the unit's health, up to defaultHealth, the full health every unit starts
	 * with. With updateLabel the unit's health label shows the new value.
	 */
	public void healUnit(UnitInstance state, int amount, boolean updateLabel) {
		// Health 90 healed by 25 gives 100, not 115.
		state.health = Math.min(defaultHealth, state.health + amount);
		if (updateLabel) {
			healthDrawer.onTap(state.column, state.row);
			healthDrawer.createUnit(state.column, state.row, state.health);
		}
	}

	/**
	 * Reverses executeMove: the current player's unit at the move's end cell goes back to its
	 * start cell, and its labels and icons go with it. Returns the unit.
	 */
	public MovableUnit undoMove(UnitOrder move) {
		int playerTurn = host.getCurrentPlayerIndex();
		ArmyState sprt = (ArmyState) armies.getChild(playerTurn);
		MovableUnit nav = (MovableUnit) sprt.hitTestUnit(move.endX, move.endY, null);
		// The unit goes back to the move's start cell; the icons, health and level labels follow
		// it, and the fortress bonus is removed at the end cell and placed again for the start
		// cell.
		sprt.setUnitPosition(nav, move.targetX, move.targetY);
		updateTileLayers(move.endX, move.endY, move.targetX, move.targetY, nav.state);
		healthDrawer.setPosition(move.targetX, move.targetY, healthDrawer.hitTestUnit(move.endX, move.endY, null));
		levelText.setPosition(move.targetX, move.targetY, levelText.hitTestUnit(move.endX, move.endY, null));
		if (mapData.terrainAt(move.endX, move.endY) == 15) {
			bonusText.onTap(move.endX, move.endY);
		}
		updateFortressBonus(nav);
		return nav;
	}

	public void clearHighlights() {
		if (highlightLayer != null) {
			highlightLayer.reset();
		}
	}

	public void clearSelection() {
		if (selection != null) {
			selection.reset();
		}
	}

	/**
	 * After the game was loaded again from its start: unit serials count from 1, and every layer
	 * is rebuilt from the reloaded map and armies.
	 */
	public void resetState() {
		resetUnitSerials();
		advanceTurn();
	}

	/**
	 * The labels of the terrain bonus (fortress and map-wide tile bonus).
	 */
	public ShapeLayer getTerrainText() {
		return bonusText;
	}

	/**
	 * Plain tile layer on the given texture unit, used for the icon and status icon layers.
	 */
	public GameBoard newLayerSprite(int texture, int square, int flags) {
		return new GameBoard(getActivity(), this, texture, square, flags);
	}
}
