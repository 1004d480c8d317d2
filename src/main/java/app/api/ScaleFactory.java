/*
 * Creates CallbackShape objects of one fixed size centred on a given point, and reports that size
 * to callers.
 */
package app.api;

import android.content.Context;
import android.graphics.PointF;

public class ScaleFactory implements SizedShapeFactory {
	private float scaleY = 1.0f;
	private float scaleX = 1.0f;
	private Context context;
	private PointF tempPoint = new PointF();
	private PointMapper viewport;
	private float tempValues[] = new float[4];
	private MeshBatch coordinator;

	public ScaleFactory(float w, float h, Context context, PointMapper viewport, MeshBatch coordinator) {
		scaleY = w;
		scaleX = h;
		this.context = context;
		this.viewport = viewport;
		this.coordinator = coordinator;
	}
	
	@Override
	public float getWidth() {
		return scaleX;
	}

	@Override
	public float getHeight() {
		return scaleY;
	}

	@Override
	public GameObject createShape(float cx, float cy, int count, int coordinateIndex,
			int rowIndex) {
		// Each shape gets the stored size, with scaleY passed to setRect before scaleX.
		CallbackShape batch = new CallbackShape(context, cx, cy, count, coordinateIndex, rowIndex);
		batch.setRect(cx, cy, scaleY, scaleX);
		return batch;
	}	
}
