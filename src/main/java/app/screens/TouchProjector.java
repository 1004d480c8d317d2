/*
 * Maps a screen touch point to x and y on the z = 0 plane of the map. mapPointInto combines the
 * stored projection with the given view-model matrix. computeRayDirection unprojects the touch at
 * two depths and takes their difference, and the ray from the first point is intersected with the
 * plane. The float arrays are reused scratch space, so calls allocate nothing except the PointF
 * made in mapPoint, and each call overwrites the previous results.
 */
package app.screens;

import android.graphics.PointF;
import android.opengl.Matrix;

import app.api.GameRenderer;
import app.api.PointMapper;

// Screen position to map (plane) coordinates.
public class TouchProjector implements PointMapper {
    /**
     * Scratch buffers for all calls; the nearPoint buffer and the returned rayDiff array are
     * overwritten by the next mapping.
     */
    private float[] viewProjection = new float[16];
    private float[] nearPoint = new float[4];
    private float[] farPoint = new float[4];
    private float[] rayDiff = new float[4];
    float[] inverseMatrix = new float[16];
    float[] ndcPoint = new float[4];
    float[] clipPoint = new float[4];

    private GameRenderer host;
    private float[] projection;
    private int[] viewport;

    public TouchProjector(float[] projection, GameRenderer host, int[] viewportWH) {
        this.host = host;
        this.projection = projection;
        viewport = viewportWH;
    }

    /**
     * Computes proj × modelview, inverts it, turns the window point into normalised device
     * coordinates, transforms it and divides by w. It returns false, leaving world untouched, when
     * the matrix cannot be inverted or w is zero.
     */
    private boolean unprojectPoint(float winX, float winY, float winZ, float[] modelview, int modelviewOffet, float[] proj,
                                   int projOffset, int[] view, int viewOffset, float[] world,
                                   int worldOffset) {
        float[] matrix = inverseMatrix;

        Matrix.multiplyMM(matrix, 0, proj, projOffset, modelview, modelviewOffet);
        if (!Matrix.invertM(matrix, 0, matrix, 0)) {
            return false;
        }

        float[] in = ndcPoint;
        in[0] = winX;
        in[1] = winY;
        in[2] = winZ;
        in[3] = 1.0f;

        // Transform from window coordinates to NDC.
        in[0] = (in[0] - view[viewOffset]) / view[viewOffset + 2];
        in[1] = (in[1] - view[viewOffset + 1]) / view[viewOffset + 3];
        // With viewport {0, 0, 1080, 1920}, winX 540 gives 540 / 1080 = 0.5 and then 0. winY 1440
        // gives 0.75 and then 0.5. winZ 0.9 gives 0.8.
        in[0] = in[0] * 2 - 1;
        in[1] = in[1] * 2 - 1;
        in[2] = in[2] * 2 - 1;

        float[] out = clipPoint;
        Matrix.multiplyMV(out, 0, matrix, 0, in, 0);
        if (out[3] == 0.0) {
            return false;
        }

        out[0] /= out[3];
        out[1] /= out[3];
        out[2] /= out[3];
        world[0 + worldOffset] = out[0];
        world[1 + worldOffset] = out[1];
        world[2 + worldOffset] = out[2];
        return true;
    }

    @Override
    public PointF mapPoint(Float x, Float y, float[] viewModel) {
        return mapPointInto(x, y, viewModel, new PointF());
    }

    @Override
    public PointF mapPointInto(Float x, Float y, float[] viewModel, PointF point) {
        // View projection relative to model.
        float[] viewProj = viewProjection;
        Matrix.multiplyMM(viewProj, 0, projection, 0, viewModel, 0);
        // Standard algorithm for calculating a world ray from a screen position.
        float[] p1 = nearPoint;
        // Fills the nearPoint buffer with the first unprojected point and returns the difference
        // between the two points as p2.
        float[] p2 = computeRayDirection(x, y, viewProj, nearPoint);
        // Ray-plane intersection: (x, y, 0).
        float k = -p1[2] / p2[2];
        // k scales the ray so that z becomes 0: p1.z + k·p2.z = 0. If p2.z is zero, the float
        // division gives infinity or NaN rather than throwing.
        float px = p1[0] + k * p2[0];
        float py = p1[1] + k * p2[1];

        point.x = px;
        point.y = py;
        return point;
    }

    public float[] computeRayDirection(float x, float y, float[] viewProj, float[] dir) {
        float[] nearPoint = dir;
        float[] farPoint = this.farPoint;
        float[] modelMatrix = host.getProjectionMatrix();
        // Y is flipped against viewport[3] because window coordinates count from the bottom while
        // touch coordinates count from the top. For example, y = 480 on a 1920-high viewport
        // becomes 1440. The boolean results are ignored, so after a failure the buffers keep their
        // earlier values.
        unprojectPoint(x, viewport[3] - y, 0.9f, viewProj, 0, modelMatrix, 0, viewport, 0, nearPoint, 0);
        unprojectPoint(x, viewport[3] - y, 0.2f, viewProj, 0, modelMatrix, 0, viewport, 0, farPoint, 0);
        if (nearPoint[3] != 0) {
            nearPoint[0] /= nearPoint[3];
            nearPoint[1] /= nearPoint[3];
            nearPoint[2] /= nearPoint[3];
            nearPoint[3] = 1;
        }
        if (farPoint[3] != 0) {
            farPoint[0] /= farPoint[3];
            farPoint[1] /= farPoint[3];
            farPoint[2] /= farPoint[3];
            farPoint[3] = 1;
        }
        float[] rayDiff = this.rayDiff;
        rayDiff[0] = nearPoint[0] - farPoint[0];
        rayDiff[1] = nearPoint[1] - farPoint[1];
        rayDiff[2] = nearPoint[2] - farPoint[2];
        rayDiff[3] = 1;
        return rayDiff;
    }
}
