/*
 * Describes a hexagon that fills a unit square at a given position, drawn as four triangles fanned
 * from its top-middle corner. setPosition rebuilds the six corner vertices, and the fixed texture
 * coordinates give each corner a matching point of the texture. hitTest accepts any point within
 * the square's bounds.
 */
package app.api;

public class QuadShape extends GameObject
{
 

	/**
	 * Triangles (0,1,2), (0,2,3), (0,3,4) and (0,4,5) share corner 0 and together cover the
	 * hexagon.
	 */
	private static final short[] INDICES = 
	{ 0, 1, 2, 0, 2, 3, 0, 3, 4, 0, 4, 5 };

	private int lastIndex = -1;

	public QuadShape(float x, float y, int face, int type, int orientation)
	{
		super(face, type, orientation);
		setPosition(x, y);
		initTexCoords();
	}

 

	private void initTexCoords()
	{
		// Each pair is the u,v of the corner with the same index in vertices; v runs opposite to
		// y, so the top-middle corner at y offset 0 samples v = 1.
		float[] coords = new float[] 
				{ .5f, 1f, 1f,  .75f, 1f, .25f, .5f, 0f, 0f, .25f, 0f, .75f };
		texCoords = coords;
	}
	
	 
	private boolean isInside(float x, float y)
	{
		// Check if y is outside the bounds
		 
		if (!(y >= vertices[1] && y <= vertices[10])) 
			return false;
		// Check if x is outside the bounds
		if (!(x >= vertices[15] && x <= vertices[3]))
			return false;
		 
		// vertices[1] is the top corner's y and vertices[10] the bottom corner's, while
		// vertices[15] is a left corner's x and vertices[3] a right corner's, so the test covers
		// the whole unit square.
		return true;
	}
 
	@Override
	public int getIndexCount()
	{
		return INDICES.length;
	}

	@Override
	public int getVertexCount()
	{
		// Length of the float array, 18 for six corners of three coordinates each, not the number
		// of corners.
		return vertices.length;
	}

	@Override
	public short[] getIndices()
	{
		return INDICES;
	}

	@Override
	public void setPosition(float x, float y)
	{

		// With x = 2, y = 3 the corners are (2.5, 3), (3, 3.25), (3, 3.75), (2.5, 4), (2, 3.75)
		// and (2, 3.25), all at z = 0; each call allocates a fresh array.
		float centreX = x + .5f;
		float right = x + 1f;
		float quarterY = y + .25f;
		float threeQuarterY = y + .75f;
		float left = x + 0f;
		
		// six corners, starting at the top middle and going around
		vertices = new float[]
		{
				centreX, y + 0f, 0,
				right, quarterY, 0,
				right, threeQuarterY, 0,
				centreX, y + 1f, 0,
				left, threeQuarterY, 0,
				left, quarterY, 0,
		};
	 
	}


	@Override
	public boolean hitTest(float x, float y)
	{
		// Only the bounding square is tested, so a point outside the slanted edges near a square
		// corner, such as (x + 0.05, y + 0.02), still counts as a hit.
		if (!isInside(x, y))
			return false;

			return true; 

	}


}
