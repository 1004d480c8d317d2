/*
 * Advances through a list of orders from pos and returns the next position.
 */
package app.combat;

import java.util.ArrayList;

import app.api.UnitOrder;

public interface ListStepper {

	int step(ArrayList<UnitOrder> events, int pos);
}
