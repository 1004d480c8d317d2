/*
 * Scores a target at the grid point (x, y) as an integer cost.
 */
package app.api;

public interface CostFunction {
   int evaluate(Target target, int x, int y);
}
