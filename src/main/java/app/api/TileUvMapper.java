/*
 * Remaps a shape's texture coordinates into one tile of an atlas divided into tilesX by tilesY
 * tiles. The tile comes from the shape's type id modulo the tile count, counting tiles left to
 * right, then top to bottom. Each coordinate is scaled into the tile and clamped inside it, pulled
 * in from the edges by 0.5 divided by the inset values. Results go into one reused buffer, so a
 * returned array is overwritten by the next call.
 */
package app.api;

public class TileUvMapper implements PositionTransformer 
{
  private int tilesX = 1;
  private int tilesY = 1;
  private int insetX;
  private int insetY;
  private float[] uvBuffer;
  private Object bufferLock = new Object();

  @Override
  public synchronized float[] transformPosition(GameObject inst, float[] uvs) 
  {
    int id = inst.getTypeId();
    // setTiles must leave both counts at least 1, since the product is used as a divisor.
    int tileCount = tilesX * tilesY;

    id = (id % tileCount);
    // A single-tile atlas returns the caller's array itself, not the shared buffer.
    if (tilesX == 1 && tilesY == 1)
      return uvs;

    // With tilesX = 4, tilesY = 2 and type id 13, id becomes 13 % 8 = 5, so tileX = 1 and tileY =
    // 1.
    float tileX = id % tilesX;
    float tileY = id / tilesX;
    // The buffer only grows, so it may be longer than uvs; only the first uvs.length entries
    // belong to this result.
    float[] result = ensureBuffer(uvs.length);
    // An inset of zero or less leaves the coordinates clamped to the bare tile edges.
    float insetUStart = (insetX > 0) ? 0.5f / insetX : 0f;
    float insetVStart = 0f;
    if (insetY > 0)
    {
      insetVStart = 0.5f / insetY;
    }

    for (int i = 0; i < uvs.length; i += 2) {
 
      float u = uvs[i] + tileX;

      float tileUStart = tileX / tilesX;
      float tileUEnd = (tileX + 1.0f) / tilesX;
      float clampedStart = tileUStart + insetUStart;
      float clampedEnd = tileUEnd - insetUStart;
      // Continuing the example, u = 0.5 becomes (0.5 + 1) / 4 = 0.375, inside the tile's range of
      // 0.25 to 0.5; with insetX = 256 those bounds tighten by 0.5 / 256, about 0.00195, on each
      // side.
      result[i] = Math.max(clampedStart, Math.min(clampedEnd, u / tilesX));
      float v = uvs[i + 1] + tileY;

      float tileVStart = tileY / tilesY;
      float tileVEnd = (1.0f + tileY) / tilesY;

      clampedStart = (tileVStart + insetVStart);
      clampedEnd = (tileVEnd - insetVStart);
      // v = 1 in tile row 1 of 2 maps to (1 + 1) / 2 = 1.0, then is clamped to 1.0 minus the
      // vertical inset.
      result[i + 1] = Math.max(clampedStart, Math.min(clampedEnd, v / tilesY));
    }

    return result;
  }

protected float[] ensureBuffer(int necessaryLength) {
  synchronized (bufferLock) {
    if (uvBuffer == null || uvBuffer.length < necessaryLength)
      uvBuffer = new float[necessaryLength];
    return uvBuffer;
  }
}
 

  public void setTiles(int x, int y)
  {
    tilesX = x;
    tilesY = y;
  }

  public void setInset(int px, int py)
  {
    insetX = px;
    insetY = py;
  }
}
