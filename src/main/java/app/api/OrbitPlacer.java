/*
 * Wraps a SizedShapeFactory so that each shape it builds lands on a ring around the requested
 * point. The ring position depends on how many objects the GameBoard already holds.
 */
package app.api;

public class OrbitPlacer implements ShapeFactory {
   private SizedShapeFactory layout;
   private GameBoard turns;
   private int segments = 6;
   private float radius = 1.0F;
   private int angleOffset = 0;
   private double angle = 3.141592653589793D;

   public OrbitPlacer(SizedShapeFactory layout, GameBoard turns) {
      this.layout = layout;
      this.turns = turns;
   }

   // Places the shape on a circle around (x, y), stepping one segment per turn index.
   @Override
   public GameObject createShape(float x, float y, int i, int j, int k) {
      int turn = this.turns.objectCount();
      // Each object already on the board turns the angle by one segment. With 6 segments, offset 0
      // and angle π, a count of 0 gives φ = π and a count of 1 gives φ = 2π/3.
      double phi = this.angle - 6.283185307179586D / (double)this.segments * (double)(turn - this.angleOffset);
      double sin = Math.sin(phi);
      double cos = Math.cos(phi);
      // The shape is moved back by half its size so it sits around the ring point. With radius 1
      // and φ = π, x becomes x − 1 − height/2 + 0.5.
      x = x + (float)(cos * (double)this.radius) - this.layout.getHeight() / 2.0F + 0.5F;
      y = y + (float)(sin * (double)this.radius) - this.layout.getWidth() / 2.0F + 0.5F;
      return this.layout.createShape(x, y, i, j, k);
   }

   public void setSegments(int segments) {
      this.segments = segments;
   }

   public void setRadius(float radius) {
      this.radius = radius;
   }

   public void setAngle(double angle) {
      this.angle = angle;
   }
}
