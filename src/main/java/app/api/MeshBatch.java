/*
 * Packs many GameObject shapes into one set of position, index and texture-coordinate buffers and
 * draws them with a single indexed triangle call. draw runs the pipeline under the batch's lock.
 * fillBuffers measures and appends the shapes that pass an optional UnitPredicate. The upload
 * methods copy the buffers into GL buffer objects and point the host's shader attributes at them,
 * applyMatrices sets the host's MVP uniform, and drawElements issues the draw. The Java buffers,
 * the index scratch array and the GL buffer names persist between draws, so an unchanged shape
 * list can be redrawn without a rebuild.
 */
package app.api;

import android.opengl.GLES20;
import android.opengl.Matrix;

import com.badlogic.gdx.backends.android.AndroidGL20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;

public class MeshBatch {
    private ArrayList vertexSources;
    private ArrayList indexSources;
    private ArrayList texSources;
    private FloatBuffer vertexBuffer;
    /**
     * Reused scratch array for shifted indices. It only grows, so it can be longer than one
     * shape's index list.
     */
    private short[] indexScratch;
    private GameRenderer host;
    private PositionTransformer projector;
    private FloatBuffer texCoordBuffer;
    private ShortBuffer indexBuffer;
    /**
     * Whether bufferIds holds live GL buffer names. fillBuffers sets it and release clears it.
     */
    private boolean buffersCreated;
    /**
     * GL buffer names: [0] vertex positions, [1] triangle indices, [2] texture coordinates.
     */
    private final int[] bufferIds;
    /**
     * Model transform applied to every shape in the batch. It starts as identity and is changed by
     * translate, setModelMatrix and copyMatrixFrom.
     */
    private float[] modelMatrix;
    private float[] mvpMatrix;
    /**
     * A single AndroidGL20 shared by all batches, used for the draw call and the attribute-pointer
     * calls.
     */
    private static final AndroidGL20 gl;

    static {
        gl = new AndroidGL20();
    }

    public MeshBatch(GameRenderer host) {
        this.bufferIds = new int[3];
        this.vertexSources = new ArrayList();
        this.indexSources = new ArrayList();
        this.texSources = new ArrayList();
        this.modelMatrix = new float[16];
        this.mvpMatrix = new float[16];
        this.host = host;
        Matrix.setIdentityM(this.modelMatrix, 0);

    }

    /**
     * Appends one shape at the buffers' current positions, so the shapes must be appended in the
     * same order their data is meant to appear.
     */
    private void appendShape(GameObject obj, FloatBuffer vertices, ShortBuffer indices, FloatBuffer texCoords, PositionTransformer transformer) {
        float[] src = obj.getVertices();
        short[] srcIndices = obj.getIndices();
        float[] texture = this.getTexCoords(obj, transformer);
        short[] scratchIndices = this.ensureIndexArray(srcIndices.length);
        // Indices are shifted by the number of vertices already in the buffer.
        int baseIndex = vertices.position() / 3;

        // There are three floats per vertex, so after one rectangle of 12 floats the base is 4,
        // and indices 0,1,2,0,2,3 become 4,5,6,4,6,7.
        for(int i = 0, len = srcIndices.length; i < len; ++i) {
            scratchIndices[i] = (short) (srcIndices[i] + baseIndex);
        }

        vertices.put(src);
        indices.put(scratchIndices, 0, srcIndices.length);
        // getVertexCount counts floats (12 for a RectShape), so dividing by 3 and multiplying by 2
        // gives two texture floats per vertex: 8 for a rectangle.
        texCoords.put(texture, 0, obj.getVertexCount() / 3 * 2);
    }

    /**
     * Sizes are in shorts. The buffer is replaced only when it is too small; otherwise it is
     * rewound and reused. The limit is always set to size, so the upload and the draw count use
     * exactly this frame's data.
     */
    private void ensureIndexBuffer(int size) {
        if (this.indexBuffer == null || this.indexBuffer.capacity() < size) {
            // Direct native-order memory, which glBufferData reads outside the Java heap. Each
            // short takes 2 bytes.
            ByteBuffer bb = ByteBuffer.allocateDirect(size * 2);
            bb.order(ByteOrder.nativeOrder());
            this.indexBuffer = bb.asShortBuffer();

        } else {
            this.indexBuffer.position(0);

        }

        this.indexBuffer.limit(size);

    }

    /**
     * Follows the same grow-or-reuse rule as the index buffer, counted in floats of 4 bytes each.
     */
    private void ensureTexBuffer(int size) {
        if (this.texCoordBuffer == null || this.texCoordBuffer.capacity() < size) {
            ByteBuffer bb = ByteBuffer.allocateDirect(size * 4);
            bb.order(ByteOrder.nativeOrder());
            this.texCoordBuffer = bb.asFloatBuffer();

        } else {
            this.texCoordBuffer.position(0);

        }

        this.texCoordBuffer.limit(size);

    }

    /**
     * Follows the same grow-or-reuse rule, sized in floats from the summed getVertexCount values.
     */
    private void ensureVertexBuffer(int size) {
        if (this.vertexBuffer == null || this.vertexBuffer.capacity() < size) {
            ByteBuffer bb = ByteBuffer.allocateDirect(size * 4);
            bb.order(ByteOrder.nativeOrder());
            this.vertexBuffer = bb.asFloatBuffer();

        } else {
            this.vertexBuffer.position(0);

        }

        this.vertexBuffer.limit(size);

    }

    /**
     * Deletes the GL buffers and zeroes their names, and the next fillBuffers generates new ones
     * because buffersCreated is false. The Java buffers are only cleared (position 0, limit at
     * capacity), not freed, so their memory is kept.
     */
    public void release() {
        if (this.buffersCreated) {
            GLES20.glDeleteBuffers(this.bufferIds.length, this.bufferIds, 0);
            this.buffersCreated = false;
            this.bufferIds[0] = 0;
            this.bufferIds[1] = 0;
            this.bufferIds[2] = 0;

        }

        if (this.vertexBuffer != null) {

            this.vertexBuffer.clear();
        }

        if (this.texCoordBuffer != null) {

            this.texCoordBuffer.clear();
        }

        if (this.indexBuffer != null) {

            this.indexBuffer.clear();
        }

    }

    /**
     * Nothing is drawn for an empty shape list. The buffers are filled before upload, each
     * attribute pointer is set while its buffer is bound, and the matrix uniform is set before the
     * draw. The lock keeps two threads from interleaving on the shared buffers.
     */
    public void draw(float[] viewMatrix, float[] projectionMatrix, ArrayList shapes, boolean dirty, UnitPredicate filter, PositionTransformer transformer) {
        if (shapes.size() != 0) {
            synchronized (this) {

                this.fillBuffers(filter, dirty, shapes, transformer);
                this.uploadVertices();
                this.uploadIndices();
                this.uploadTexCoords();
                this.applyMatrices(viewMatrix, projectionMatrix);
                this.drawElements();
                this.unbindBuffers();

            }

        }
    }

    protected void drawElements() {

        try {

            // The index count is the index buffer's limit, and offset 0 reads from the element
            // buffer bound in uploadIndices.
            MeshBatch.gl.glDrawElements(GLES20.GL_TRIANGLES, this.indexBuffer.limit(), GLES20.GL_UNSIGNED_SHORT, 0);
        } catch (Exception e) {
            e.printStackTrace();

        }

    }

    /**
     * With rebuild false, the buffers keep their contents from the last rebuild and are only
     * rewound for upload, so a rebuild has to happen before the first draw.
     */
    protected void fillBuffers(UnitPredicate filter, boolean rebuild, ArrayList shapes, PositionTransformer transformer) {
        int vertexCount = 0;
        int indexCount = 0;
        PositionTransformer scale = transformer;
        int i;

        if (!this.buffersCreated) {
            synchronized (this) {

                // Generated once on first use, then kept until release.
                GLES20.glGenBuffers(3, this.bufferIds, 0);
                this.buffersCreated = true;

            }

        }

        if (rebuild) {
            this.vertexSources.clear();
            this.indexSources.clear();
            this.texSources.clear();

            // This first pass only sums sizes. It must apply the same filter as the second pass,
            // or the appended data would not fit the buffers. Both passes walk from the last shape
            // to the first, so later shapes come first in the buffers.
            for(i = shapes.size() - 1; i >= 0; --i) {
                GameObject shape = (GameObject)shapes.get(i);

                if (filter != null && !filter.matches(shape)) {
                    continue;
                }
                vertexCount += shape.getVertexCount();
                indexCount += shape.getIndexCount();

            }

            this.ensureVertexBuffer(vertexCount);
            this.ensureIndexBuffer(indexCount);
            // Two texture floats for every three position floats.
            this.ensureTexBuffer(vertexCount / 3 * 2);

            i = shapes.size() - 1;
            while (i >= 0) {
                GameObject shape = (GameObject) shapes.get(i);
                if (filter == null || filter.matches(shape)) {
                    this.appendShape(shape, this.vertexBuffer, this.indexBuffer, this.texCoordBuffer, scale);
                }
                --i;
            }
        }

        // Appending leaves each position at its end, and glBufferData reads from the current
        // position, so all three are rewound.
        this.vertexBuffer.position(0);
        this.indexBuffer.position(0);
        this.texCoordBuffer.position(0);

    }

    protected void applyMatrices(float[] viewMatrix, float[] projectionMatrix) {
        // The result is projection * view * model, in android.opengl.Matrix's column-major layout.
        // A temporary array is allocated on each call.
        float[] viewModel = new float[16];
        Matrix.multiplyMM(viewModel, 0, viewMatrix, 0, this.modelMatrix, 0);
        Matrix.multiplyMM(this.mvpMatrix, 0, projectionMatrix, 0, viewModel, 0);
        GLES20.glUniformMatrix4fv(host.getMvpMatrixLocation(), 1, false, this.mvpMatrix, 0);
    }

    protected void uploadVertices() {
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, this.bufferIds[0]);
        // The size in bytes is limit times 4 for floats, and stride 12 is three floats per
        // position.
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, this.vertexBuffer.limit() * 4, this.vertexBuffer, GLES20.GL_STATIC_DRAW);
        int position = host.getPositionLocation();
        GLES20.glEnableVertexAttribArray(position);
        MeshBatch.gl.glVertexAttribPointer(position, 3, GLES20.GL_FLOAT, false, 12, 0);

    }

    protected void uploadIndices() {
        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, this.bufferIds[1]);
        // Each short index takes 2 bytes.
        GLES20.glBufferData(GLES20.GL_ELEMENT_ARRAY_BUFFER, this.indexBuffer.limit() * 2, this.indexBuffer, GLES20.GL_STATIC_DRAW);
    }

    protected void uploadTexCoords() {
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, this.bufferIds[2]);
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, this.texCoordBuffer.limit() * 4, this.texCoordBuffer, GLES20.GL_STATIC_DRAW);
        int location = host.getTexCoordLocation();
        // Stride 8 is two floats per texture coordinate.
        MeshBatch.gl.glVertexAttribPointer(location, 2, GLES20.GL_FLOAT, false, 8, 0);
        GLES20.glEnableVertexAttribArray(location);

    }

    /**
     * Binding 0 leaves no buffer bound, so later GL calls elsewhere do not read from or write to
     * these buffers.
     */
    protected void unbindBuffers() {
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);
    }

    /**
     * Copies the other batch's model matrix values; the two arrays stay separate.
     */
    public void copyMatrixFrom(MeshBatch batch) {
        float[] src = batch.modelMatrix;
        System.arraycopy(src, 0, this.modelMatrix, 0, src.length);
    }

    /**
     * Returns the live array, so changes the caller makes affect the next draw.
     */
    public float[] getModelMatrix() {
        return this.modelMatrix;
    }

    protected short[] ensureIndexArray(int size) {
        if (this.indexScratch == null || this.indexScratch.length < size) {
            this.indexScratch = new short[size];
        }
        return this.indexScratch;
    }

    /**
     * An explicit transformer takes precedence over the stored projector. With neither, the
     * shape's own texture coordinates are used as they are.
     */
    protected float[] getTexCoords(GameObject shape, PositionTransformer transformer) {
        float[] texture = shape.getTexCoords();
        PositionTransformer t = transformer == null ? this.projector : transformer;
        if (t != null) {
            texture = t.transformPosition(shape, texture);
        }
        return texture;
    }

    public PositionTransformer getProjector() {
        return this.projector;
    }

    /**
     * Post-multiplies a translation into the model matrix, so repeated calls accumulate.
     */
    public void translate(float tx, float ty) {
        Matrix.translateM(this.modelMatrix, 0, tx, ty, 0f);
    }

    /**
     * Copies matrix.length values: an array longer than 16 throws, and a shorter one leaves the
     * rest of the old matrix in place.
     */
    public void setModelMatrix(float[] matrix) {
        System.arraycopy(matrix, 0, this.modelMatrix, 0, matrix.length);
    }

    public void setProjector(PositionTransformer transformer) {
        this.projector = transformer;
    }
}
